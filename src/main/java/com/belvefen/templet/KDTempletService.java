/*
 * Picks one of three page templates by the marker in the YAML bean's pipeline template and builds
 * the project through the base class; only the root pom.xml gets the artifact name. The locally
 * declared gitOPService and projectProperties shadow the inherited fields, so the inherited
 * configuration is read through super.projectProperties.
 */
package com.belvefen.templet;

import com.belvefen.ProjectProperties;
import com.belvefen.git.service.GitOPService;
import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class KDTempletService extends AbstractTempletService {

    @Autowired GitOPService gitOPService;

    @Autowired ProjectProperties projectProperties;

    @Override
    public File initTemp(String groupId, String artifactId, YamlBean pageYamlBean) throws GitAPIException, IOException {
        File artifactPath = null;
        // With "jenkinsfile-admin" the pd-admin cache is used, and with "jenkinsfile-consumer"
        // kd-consumer; both clone from the KD template path. Everything else uses kd-wechat from
        // the wechat path.
        if(pageYamlBean.getPipeline_template().indexOf("jenkinsfile-admin")!=-1){
            artifactPath = initLocalRepos( groupId,  artifactId,"pd-admin", pageYamlBean, super.projectProperties.getGitRepository().getKdTempletGitPath());
        }else if(pageYamlBean.getPipeline_template().indexOf("jenkinsfile-consumer")!=-1){
            artifactPath = initLocalRepos( groupId,  artifactId,"kd-consumer", pageYamlBean, super.projectProperties.getGitRepository().getKdTempletGitPath());

        }else{
            artifactPath = initLocalRepos( groupId,  artifactId,"kd-wechat", pageYamlBean, super.projectProperties.getGitRepository().getElmsWechatTempletGitPath());
        }

        return artifactPath;
    }
    @Override
    public void replace(File artifactPath,  String groupId, String artifactId) throws IOException {
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);
    }
}
