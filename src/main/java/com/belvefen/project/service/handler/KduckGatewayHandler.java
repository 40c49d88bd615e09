/*
 * Supplies the kduckGateway variant of the Handler hooks: a group code, the
 * KduckGatewayTempletService that builds the project, and ValueMap-driven setup.
 * initArtifactTypeAndArtifactID writes artifactId and artifactType into the map, and getYamlBean
 * reads that artifactId back, so the first must run before the second.
 */
package com.belvefen.project.service.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.templet.AbstractTempletService;
import com.belvefen.templet.KduckGatewayTempletService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.javabean.JavaYamlBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class KduckGatewayHandler extends Handler{

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Autowired
    KduckGatewayTempletService templetService;
    @Override
    protected String getArtifactGroupCode() {
        return "kduckGateway";
    }

    @Override
    protected AbstractTempletService getTempletService() {
        return this.templetService;
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // Builds artifactId as projectCode, a hyphen, then serivceName; for example "shop" and
        // "order" give "shop-order".
        valueMap.setValue("artifactId", (valueMap.getValueAsString("projectCode")+"-"+valueMap.getValueAsString("serivceName")));
        valueMap.setValue("artifactType",ARTIFACT_TYPT);
    }


    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        // With jenkinsVersion "2" the template path becomes "springboot_2/jenkinsfile".
        javaYamlBean.setPipeline_template("springboot_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile");
        // Persistence is set only when the value has non-blank text; otherwise the bean keeps its
        // own default. Boolean.valueOf yields true only for "true" in any case, so "yes" gives
        // false.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }

        return javaYamlBean;
    }
}
