/*
 * Sets up a project from the ms-boot template: initTemp passes the "ms-boot" label and the
 * template's git path from projectProperties to the inherited initLocalRepos, and replace then
 * swaps placeholder coordinates for the caller's groupId and artifactId in the generated poms.
 */
package com.belvefen.templet;

import com.belvefen.yaml.YamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;

@Component
public class MSBootTempletService extends AbstractTempletService{

	@Override
	public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean)
			throws GitAPIException, IOException {
		return initLocalRepos(groupId, artifactId, "ms-boot", javaYamlBean,projectProperties.getGitRepository().getMsBootTempletGitPath());
	}

	@Override
	public void replace(File artifactPath,String groupId, String artifactId) throws IOException {
		// Expects a root pom plus service and webapp module poms under artifactPath; in each one,
		// "project-demo" becomes artifactId and "com.demo" becomes groupId.
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml", "project-demo", artifactId);
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml", "com.demo", groupId);
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml", "project-demo", artifactId);
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml", "com.demo", groupId);
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml", "project-demo", artifactId);
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml", "com.demo", groupId);
	}
}
