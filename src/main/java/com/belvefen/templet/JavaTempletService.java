/*
 * Copies the project-demo template and renames it for the new artifact across three pom.xml files:
 * root, service and webapp.
 */
package com.belvefen.templet;

import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;

@Component
public class JavaTempletService extends AbstractTempletService {



    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {


        return initLocalRepos( groupId,  artifactId,"project-demo", javaYamlBean,projectProperties.getGitRepository().getJavaTempletGitPath());
    }

    @Override
    public void replace(File artifactPath,  String groupId, String artifactId) throws IOException {
        // In each pom the name "project-demo" becomes artifactId and the pattern "com.demo"
        // becomes groupId; with artifactId "shop-order" and groupId "com.shop", project-demo turns
        // into shop-order and com.demo into com.shop.
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","com.demo",groupId);
    }


}
