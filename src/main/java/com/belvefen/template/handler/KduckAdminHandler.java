/*
 * Handler for the "kduck" group, which creates admin-style page artifacts from a single admin
 * template repository. It builds the ID and type from the platform and writes page YAML that
 * includes the web admin version, then puts the artifactId into pom.xml.
 */
package com.belvefen.template.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class KduckAdminHandler extends Handler {

	@Override
	public String getArtifactGroupCode() {
		return "kduck";
	}

	@Override
	protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
		// Example: "p1", "order" and "admin" give "p1-order-admin".
		valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode")
				+"-"+valueMap.getValueAsString("serivceName")
				+"-"+valueMap.getValueAsString("platform"));
		
		// Every platform other than "admin", including a missing one, is typed as PC consumer.
		if ("admin".equals(valueMap.getValueAsString("platform"))) {
			valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_ADMIN);
		}else {
			valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_CONSUMER);
		}
	}

	@Override
	protected YamlBean getYamlBean(ValueMap valueMap) {
		PageYamlBean pageYamlBean = new PageYamlBean();
		pageYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
		pageYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
		// Example: jenkinsVersion "v2" and platform "admin" give
		// "kduck_v2/jenkinsfile-admin-for-project".
		pageYamlBean.setPipeline_template("kduck_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile-"+valueMap.getValueAsString("platform")+"-for-project");
		// The admin context path is set whatever the platform is, unlike the per-platform choice
		// in KdWebHandler.
		pageYamlBean.getNginx().setAdmin_context_path(valueMap.getValueAsString("adminContextPath"));
		pageYamlBean.getNginx().setServer_url(valueMap.getValueAsString("serverUrl"));
		pageYamlBean.getPlatform().setWeb_admin_version(valueMap.getValueAsString("webAdminVersion"));
		pageYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
		if (StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
			pageYamlBean.getK8s().getPersistence()
			.setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
		}
		
		// The subpath falls back to "file" unless persistence is on and a subpath is given.
		if (pageYamlBean.getK8s().getPersistence().getEnabled() && StringUtils.hasText(valueMap.getValueAsString("persistenceSubpath"))) {
			pageYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("persistenceSubpath"));
		}else {
			pageYamlBean.getK8s().getPersistence().setSubpath("file");
		}
		return pageYamlBean;
	}
	
	@Override
	public File initTemp(String groupId, String artifactId, YamlBean pageYamlBean) throws GitAPIException, IOException  {
		// The same admin template repository is cloned for every platform value.
		return initLocalRepos(groupId, artifactId, "kduck-admin", pageYamlBean, gitRepository.getKduckAdminTemplateGitPath());
	}
	
	@Override
	public void replace(File artifactPath, String groupId, String artifactId) throws IOException {
		
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo", artifactId);
	}

}
