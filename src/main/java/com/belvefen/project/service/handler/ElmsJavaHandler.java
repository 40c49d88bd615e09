/*
 * Supplies the Java-service steps that Handler.createArtifact calls in turn: it builds the
 * artifact ID and type from the form values, gives the group code "elms_java" and the ElmsJava
 * template service, then fills a JavaYamlBean. getYamlBean reads the artifactId that
 * initArtifactTypeAndArtifactID has already written into the ValueMap, so the two must run in that
 * order.
 */
package com.belvefen.project.service.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.templet.AbstractTempletService;
import com.belvefen.templet.ElmsJavaTempletService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.javabean.JavaYamlBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * @Description: Java YamlBean与TempletService的生成工厂
 */
@Component
public class ElmsJavaHandler extends Handler {
    /**
     * Every artifact from this handler gets the same type, whatever the form values are.
     */
    public final static Integer ARTIFACT_TYPT = ArtifactBean.TYPE_JAVA;

    @Autowired
    ElmsJavaTempletService templetService;

    /**
     * 返回TempletService
     *
     * @return
     */
    @Override
    protected AbstractTempletService getTempletService() {
        return this.templetService;
    }

    @Override
    protected String getArtifactGroupCode() {
        return "elms_java";
    }

    @Override
    protected void initArtifactTypeAndArtifactID( ValueMap valueMap) {
        // Example: projectCode "p1" and serivceName "svc" give artifactId "p1-svc". The key
        // serivceName is read exactly as written, so the form field must use that name.
        valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode") + "-" + valueMap.getValueAsString("serivceName"));
        valueMap.setValue("artifactType", ARTIFACT_TYPT);
    }

    /**
     * 返回YamlBean
     *
     * @param valueMap
     * @return
     */
    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        //返回JavaYamlBean
        JavaYamlBean javaYamlBean = new JavaYamlBean();
        //获取页面获取到的参数
        javaYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        javaYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        //引入的参数
        javaYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        // Example: jenkinsVersion "v2" gives the pipeline template "springboot_v2/jenkinsfile".
        javaYamlBean.setPipeline_template("springboot_" + valueMap.getValueAsString("jenkinsVersion") + "/jenkinsfile");
        // When persistenceEnabled is empty or missing, the bean keeps its default. Any text other
        // than "true" (case ignored) becomes false.
        if (StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
            javaYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        return javaYamlBean;
    }
}
