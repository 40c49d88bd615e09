/*
 * Supplies the springboot variant of the Handler hooks, backed by JavaTempletService, which copies
 * the project-demo template. The ValueMap is shared state: initArtifactTypeAndArtifactID writes
 * artifactId and artifactType into it, and getYamlBean reads artifactId, projectCode, healthPath,
 * jenkinsVersion and persistenceEnabled from it to fill the YAML bean.
 */
package com.belvefen.project.service.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.templet.AbstractTempletService;
import com.belvefen.templet.JavaTempletService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.javabean.JavaYamlBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class SpringBootHandler extends Handler{

    public static final Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Autowired
    JavaTempletService javaTempletService;
    @Override
    protected String getArtifactGroupCode() {
        return "springboot";
    }

    @Override
    protected AbstractTempletService getTempletService() {
        return this.javaTempletService;
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // Example: projectCode "erp" and serivceName "stock" produce artifactId "erp-stock".
        valueMap.setValue("artifactId", (valueMap.getValueAsString("projectCode")+"-"+valueMap.getValueAsString("serivceName")));
        valueMap.setValue("artifactType",ARTIFACT_TYPT);
    }


    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        // Reads the artifactId written by initArtifactTypeAndArtifactID, so that step must already
        // have run on this map.
        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        javaYamlBean.setPipeline_template("springboot_"+valueMap.getValueAsString("jenkinsVersion")+"/jenkinsfile");
        // Only non-blank text touches persistence; Boolean.valueOf maps "TRUE" or "true" to true
        // and every other text to false.
        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        return javaYamlBean;
    }
}
