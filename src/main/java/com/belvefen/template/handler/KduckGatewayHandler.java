/*
 * Java gateway handler for the "kduck-gateway" group. It reuses MsBootHandler's steps and changes
 * only the group code and the template repository it clones.
 */
package com.belvefen.template.handler;

import com.belvefen.project.service.ArtifactBean;
import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;

@Component
public class KduckGatewayHandler extends MsBootHandler {

	public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;
	
	private static String CODE = "kduck-gateway";

	@Override
	public String getArtifactGroupCode() {
		return CODE;
	}
	
	@Override
	public File initTemp(String groupId, String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
		// The group code is also passed as the third initLocalRepos argument.
		return initLocalRepos(groupId, artifactId, CODE, javaYamlBean, gitRepository.getKduckGatewayTemplateGitPath());
	}
}
