/*
 * SSO variant of MsBootHandler that inherits its artifact id, yaml, replacement and wait logic
 * unchanged, differing only in reporting group code msSSO and cloning the template at the SSO git
 * path under the name ms-sso.
 */
package com.belvefen.template.handler;

import com.belvefen.project.service.ArtifactBean;
import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;

@Component
public class MsSSOHandler extends MsBootHandler {

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Override
    public String getArtifactGroupCode() {
        return "msSSO";
    }

    private final Log log = LogFactory.getLog(getClass());

    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
        return initLocalRepos(groupId,artifactId, "ms-sso",javaYamlBean, gitRepository.getMsSSOTemplateGitPath());
    }
}
