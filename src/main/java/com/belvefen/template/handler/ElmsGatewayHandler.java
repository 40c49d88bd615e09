/*
 * Handler for the elmsGateway artifact group. It names the artifact from the project code and
 * service name and builds a JavaYamlBean with project, Kubernetes and pipeline settings. It then
 * generates the project from the elms-gateway template and rewrites the template's artifact and
 * group ids in the root and webapp pom files. After the usual file waits it also waits for
 * webapp/pom.xml and service/pom.xml.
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
public class ElmsGatewayHandler extends Handler{

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Override
    public String getArtifactGroupCode() {
        return "elmsGateway";
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // For example, projectCode shop and serivceName gw give artifactId shop-gw. The key is
        // read exactly as spelled, serivceName.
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
        // The persistence subpath is always the artifactId. Enabled is only overridden when text
        // is given, and Boolean.valueOf turns anything other than true, in any letter case, into
        // false.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))){
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        return javaYamlBean;
    }

    @Override
    public File initTemp(String groupId, String artifactId, YamlBean javaYamlBean) throws GitAPIException, IOException {
        return initLocalRepos(groupId, artifactId, "elms-gateway", javaYamlBean,gitRepository.getElmsGatewayTemplateGitPah());
    }

    @Override
    public void replace(File artifactPath, String groupId, String artifactId) throws IOException {
        //web application
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","pd-elearning-gateway", artifactId);
        // Template ids are matched as regular expressions, so the dots in com.klxedu.ms match any
        // character.
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","com.klxedu.ms", groupId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","pd-elearning-gateway", artifactId);
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"webapp/pom.xml","com.klxedu.ms", groupId);
    }

    @Override
    protected void waitExtFile(File artifact) {
        // Adds the webapp and service pom waits after .gitignore and the root pom.xml have
        // appeared.
        super.waitFileForJava(artifact);
    }
}
