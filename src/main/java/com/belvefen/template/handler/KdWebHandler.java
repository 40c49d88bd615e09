/*
 * Handler for the "kd" group, which creates web front-end artifacts for admin, consumer or wechat
 * platforms. It builds the artifact ID and type from the platform and writes page YAML with nginx,
 * health-check and persistence settings. It picks the template repository from the pipeline
 * template path and puts the artifactId into the project's pom.xml.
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
public class KdWebHandler extends Handler {

	@Override
	public String getArtifactGroupCode() {
		return "kd";
	}

	@Override
	protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
		// Example: projectCode "p1", serivceName "order" and platform "admin" give
		// "p1-order-admin".
		valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode")
				+"-"+valueMap.getValueAsString("serivceName")
				+"-"+valueMap.getValueAsString("platform"));
		
		if ("admin".equals(valueMap.getValueAsString("platform"))) {
			valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_ADMIN);
		}else if("consumer".equals(valueMap.getValueAsString("platform"))){
			valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_CONSUMER);
		}else {
			valueMap.setValue("artifactType", ArtifactBean.TYPE_WECHAT);
		}
	}

	@Override
	protected YamlBean getYamlBean(ValueMap valueMap) {
		PageYamlBean pageYamlBean = new PageYamlBean();
		pageYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
		pageYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
		// Example: jenkinsVersion "v2" and platform "admin" give "kd_v2/jenkinsfile-admin".
		// initTemp later matches on the "jenkinsfile-<platform>" part.
		pageYamlBean.setPipeline_template("kd_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile-"+valueMap.getValueAsString("platform"));
		if (valueMap.getValueAsString("platform").equals("admin")) {
			pageYamlBean.getNginx().setAdmin_context_path(valueMap.getValueAsString("adminContextPath"));
		}else if (valueMap.getValueAsString("platform").equals("consumer")){
			pageYamlBean.getNginx().setConsumer_context_path(valueMap.getValueAsString("consumerContextPath"));
		}else if (valueMap.getValueAsString("platform").equals("wechat")){
			// The wechat context path is stored in the consumer context-path field, since the bean
			// has only admin and consumer slots for this.
			pageYamlBean.getNginx().setConsumer_context_path(valueMap.getValueAsString("wechatContextPath"));
		}
		pageYamlBean.getNginx().setServer_url(valueMap.getValueAsString("serverUrl"));
		pageYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
		// The enabled flag changes only when text is given. Boolean.valueOf yields true only for
		// "true" in any case, so "yes" becomes false.
		if (StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
			pageYamlBean.getK8s().getPersistence()
			.setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
		}
		
		// A custom subpath is used only when persistence is on and a subpath is given; in every
		// other case the subpath is "file".
		if (pageYamlBean.getK8s().getPersistence().getEnabled() && StringUtils.hasText(valueMap.getValueAsString("persistenceSubpath"))) {
			pageYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("persistenceSubpath"));
		}else {
			pageYamlBean.getK8s().getPersistence().setSubpath("file");
		}
		return pageYamlBean;
	}
	
	@Override
	public File initTemp(String groupId, String artifactId, YamlBean pageYamlBean) throws GitAPIException, IOException  {
		File artifactPath = null;
		// The template is chosen by substring, so on retry the pipeline template stored in the
		// YAML decides it. Any template that matches neither admin nor consumer falls through to
		// the wechat repository.
		if (pageYamlBean.getPipeline_template().indexOf("jenkinsfile-admin") != -1) {
			artifactPath = initLocalRepos(groupId, artifactId, "pd-admin", pageYamlBean, gitRepository.getKdTemplateGitPath());
		}else if(pageYamlBean.getPipeline_template().indexOf("jenkinsfile-consumer") != -1) {
			artifactPath = initLocalRepos(groupId, artifactId, "kd-consumer", pageYamlBean, gitRepository.getKdConsumerTemplateGitPath());
		}else {
			artifactPath = initLocalRepos(groupId, artifactId, "kd-wechat", pageYamlBean, gitRepository.getElmsWechatTemplateGitPath());
		}
		return artifactPath;
	}

	@Override
	public void replace(File artifactPath, String groupId, String artifactId) throws IOException {
		// Only pom.xml is changed: each "project-demo" becomes the artifactId, and groupId is not
		// used.
		replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo", artifactId);
	}
}
