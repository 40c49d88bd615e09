/*
 * Copies the kduck-gateway template and renames it in the root, service and webapp pom.xml files.
 */
package com.belvefen.templet;

import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;

@Component
public class KduckGatewayTempletService extends AbstractTempletService {



    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {

        return initLocalRepos( groupId,  artifactId,"kduck-gateway", javaYamlBean,projectProperties.getGitRepository().getKduckGatewayTempletGitPath());
    }

    @Override
    public void replace(File artifactPath,  String groupId, String artifactId) throws IOException {
        // Each pom gets two passes, project-demo to artifactId and then the regex com.demo to
        // groupId; if the service or webapp pom is absent, FileReader throws and replace ends with
        // an IOException.
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","com.demo",groupId);
    }


}
