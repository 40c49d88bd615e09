/*
 * Copies the kduck-admin template into a fresh artifact directory and renames project-demo to the
 * artifactId in the root pom.xml. The local gitOPService and projectProperties fields shadow the
 * ones the base class reads, so initTemp reaches the configured template path through super.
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
public class KduckTempletService extends AbstractTempletService {

    @Autowired
    GitOPService gitOPService;

    @Autowired
    ProjectProperties projectProperties;

    @Override
    public File initTemp(String groupId, String artifactId, YamlBean pageYamlBean) throws GitAPIException, IOException {

        return initLocalRepos( groupId,  artifactId,"kduck-admin", pageYamlBean, super.projectProperties.getGitRepository().getKduckAdminTempletGitPath());
    }
    @Override
    public void replace(File artifactPath,  String groupId, String artifactId) throws IOException {
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);

    }
}
