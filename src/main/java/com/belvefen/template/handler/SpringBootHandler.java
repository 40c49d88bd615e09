/*
 * Spring bean that generates a plain Spring Boot service from the Java template, cloned under the
 * name project-demo. The artifact id is built from projectCode and serivceName and stored in the
 * map, where getYamlBean reads it back for the project and the persistence subpath. replace edits
 * only the root, service and webapp pom files, and waitExtFile waits only for the base Java files.
 * No per-environment or middleware settings are filled in.
 */
package com.belvefen.template.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.javabean.JavaYamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SpringBootHandler extends Handler {

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Override
    public String getArtifactGroupCode() {
        return "springboot";
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // Example: projectCode shop and serivceName order give shop-order; this must run before
        // getYamlBean, which reads artifactId from the map.
        valueMap.setValue("artifactId",valueMap.getValueAsString("projectCode")+"-"+valueMap.getValueAsString("serivceName"));
        valueMap.setValue("artifactType", ARTIFACT_TYPT);
    }

    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));

        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));

        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        javaYamlBean.setPipeline_template("springboot_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile");
        javaYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("artifactId"));
        // Blank leaves the bean's default; any other text goes through Boolean.valueOf, so only a
        // case-insensitive true enables persistence.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))){
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        return javaYamlBean;
    }

    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
        return initLocalRepos(groupId,artifactId, "project-demo",javaYamlBean, gitRepository.getJavaTemplateGitPath());
    }

    @Override
    public void replace(File artifactPath,String groupId, String artifactId) throws IOException {
        // project-demo is replaced by artifactId and com.demo by groupId in each of the three
        // poms.
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"service/pom.xml","com.demo",groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","project-demo",artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","com.demo",groupId);
    }

    @Override
    protected void waitExtFile(File artifact) {
        super.waitFileForJava(artifact);
    }
}
