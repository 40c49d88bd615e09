/*
 * Supplies the msBoot variant of the Handler hooks, pairing the group code with
 * MSBootTempletService for project generation. initArtifactTypeAndArtifactID stores artifactId and
 * the Java artifact type in the shared ValueMap, and getYamlBean later copies that artifactId into
 * the JavaYamlBean, so the ID step has to come first.
 */
package com.belvefen.project.service.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.templet.AbstractTempletService;
import com.belvefen.templet.MSBootTempletService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.javabean.JavaYamlBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class MsBootHandler extends Handler{

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Autowired MSBootTempletService templetService;
    @Override
    protected String getArtifactGroupCode() {
        return "msBoot";
    }

    @Override
    protected AbstractTempletService getTempletService() {
        return this.templetService;
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // The ID joins projectCode and serivceName with a hyphen: "crm" plus "api" yields
        // "crm-api".
        valueMap.setValue("artifactId", (valueMap.getValueAsString("projectCode")+"-"+valueMap.getValueAsString("serivceName")));
        valueMap.setValue("artifactType",ARTIFACT_TYPT);
    }

    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        // The pipeline template is springboot_ followed by jenkinsVersion and /jenkinsfile; "3"
        // gives "springboot_3/jenkinsfile".
        javaYamlBean.setPipeline_template("springboot_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile");
        // Blank or missing text leaves the bean's persistence default untouched; any text other
        // than a case-insensitive "true" sets it to false.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }

        return javaYamlBean;
    }
}
