/*
 * Handler for the elms_java artifact group. It builds the same JavaYamlBean as the gateway
 * handler, but generates from the elms-java template and rewrites project-demo and com.demo. It
 * also fills two dependency placeholders in the root pom from the per-thread map that the caller
 * must supply.
 */
package com.belvefen.template.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.javabean.JavaYamlBean;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ElmsJavaHandler extends Handler {

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Override
    public String getArtifactGroupCode() {
        return "elms_java";
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // For example, projectCode shop and serivceName api give artifactId shop-api.
        valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode") + "-" + valueMap.getValueAsString("serivceName"));
        valueMap.setValue("artifactType", ARTIFACT_TYPT);
    }

    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        //公共
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        // For example, jenkinsVersion v2 gives springboot_v2/jenkinsfile.
        javaYamlBean.setPipeline_template("springboot_" + valueMap.getValueAsString("jenkinsVersion") + "/jenkinsfile");
        //程序服务持久设置
        javaYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("artifactId"));
        // Only overridden when text is given; any value other than true, in any letter case,
        // becomes false.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))){
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        return javaYamlBean;
    }

    @Override
    public File initTemp(String groupId, String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
        // Template cache directory elms-java under localReposPath.
        return initLocalRepos(groupId, artifactId, "elms-java", javaYamlBean, gitRepository.getElmsJavaTemplateGitPath());
    }

    @Override
    public void replace(File artifactPath, String groupId, String artifactId) throws IOException {
        //web application
        replacTextContent(artifactPath.getAbsolutePath() + File.separator + "pom.xml", "project-demo", artifactId);
        replacTextContent(artifactPath.getAbsolutePath() + File.separator + "pom.xml", "com.demo", groupId);
        replacTextContent(artifactPath.getAbsolutePath() + File.separator + "webapp/pom.xml", "project-demo", artifactId);
        replacTextContent(artifactPath.getAbsolutePath() + File.separator + "webapp/pom.xml", "com.demo", groupId);

        // The caller must have stored a map on this thread holding dependencyService and
        // dependencyVersion as strings. With no map this throws NullPointerException, and a
        // missing key passes null to replacTextContent, which throws as well.
        Map map = this.getThreadLocal().get();
        replacTextContent(artifactPath.getAbsolutePath() + File.separator + "pom.xml", "dependency-service", (String) map.get("dependencyService"));
        // These two placeholders are rewritten only in the root pom.xml, not in webapp/pom.xml.
        replacTextContent(artifactPath.getAbsolutePath() + File.separator + "pom.xml", "dependency-version", (String) map.get("dependencyVersion"));
    }

    @Override
    protected void waitExtFile(File artifact) {
        super.waitFileForJava(artifact);
    }
}
