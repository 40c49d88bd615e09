/*
 * Spring bean that builds a Java service from the spring-boot-demo template.
 * initArtifactTypeAndArtifactID puts artifactId and artifactType into the map, getYamlBean turns
 * map values into a JavaYamlBean, and replace renames the artifact and group tokens in the three
 * pom files. waitExtFile waits only for the base Java files. Unlike MsBootHandler it keeps no
 * fields and edits no application files.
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
public class SpringBootDemoHandler extends Handler {

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Override
    public String getArtifactGroupCode() {
        return "springbootDemo";
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // Example: projectCode shop and serivceName order give shop-order; getYamlBean reads this
        // artifactId back, so this step must come before it.
        valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode")+"-"+valueMap.getValueAsString("serivceName"));
        valueMap.setValue("artifactType", ARTIFACT_TYPT);
    }

    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        // jenkinsVersion 2 yields the pipeline template springboot_2/jenkinsfile.
        javaYamlBean.setPipeline_template("springboot_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile");
        javaYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("artifactId"));
        // A blank value leaves the default; otherwise only a case-insensitive true enables
        // persistence.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))){
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        return javaYamlBean;
    }

    @Override
    public File initTemp(String groupId,String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
        return initLocalRepos(groupId,artifactId, "spring-boot-demo",javaYamlBean, gitRepository.getSpringbootDemoTemplateGitPah());
    }

    @Override
    public void replace(File artifactPath,String groupId, String artifactId) throws IOException {
        // In each pom the token project-demo becomes artifactId and com.demo becomes groupId.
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
