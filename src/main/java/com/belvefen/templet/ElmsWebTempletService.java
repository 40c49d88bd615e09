/*
 * Chooses one of three web templates from the YAML bean's pipeline template, copies it through the
 * base class, then rewrites only the root pom.xml artifact name. Its own gitOPService and
 * projectProperties fields shadow the base ones, so the base methods keep using the inherited
 * beans.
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
public class ElmsWebTempletService extends AbstractTempletService {

    @Autowired
    GitOPService gitOPService;

    @Autowired
    ProjectProperties projectProperties;

    @Override
    public File initTemp(String groupId, String artifactId, YamlBean pageYamlBean) throws GitAPIException, IOException {

        File artifactPath = null;

        // Admin is tested first, so a template containing both markers uses elms-admin, which
        // clones from the KD template path; anything matching neither marker falls through to
        // elms-wechat.
        if(pageYamlBean.getPipeline_template().indexOf("jenkinsfile-admin")!=-1){
            artifactPath = initLocalRepos( groupId,  artifactId,"elms-admin", pageYamlBean, super.projectProperties.getGitRepository().getKdTempletGitPath());
        }else if(pageYamlBean.getPipeline_template().indexOf("jenkinsfile-consumer")!=-1){
            artifactPath = initLocalRepos( groupId,  artifactId,"elms-portal", pageYamlBean, super.projectProperties.getGitRepository().getElmsPortalTempletGitPath());

        }else{
            artifactPath = initLocalRepos( groupId,  artifactId,"elms-wechat", pageYamlBean, super.projectProperties.getGitRepository().getElmsWechatTempletGitPath());
        }
        return artifactPath;
    }
    @Override
    public void replace(File artifactPath,  String groupId, String artifactId) throws IOException {
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);

    }
}
