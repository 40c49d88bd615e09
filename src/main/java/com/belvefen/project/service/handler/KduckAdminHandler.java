/*
 * Supplies the Handler steps for the "kduck" group and shares KDTempletService with KdWebHandler.
 * It builds a platform-specific artifact ID and fills a PageYamlBean with admin-side settings,
 * whatever platform was chosen.
 */
package com.belvefen.project.service.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.templet.AbstractTempletService;
import com.belvefen.templet.KDTempletService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class KduckAdminHandler extends Handler {
    @Autowired
    KDTempletService kdTempletService;

    @Override
    protected String getArtifactGroupCode() {
        return "kduck";
    }

    @Override
    protected void initArtifactTypeAndArtifactID( ValueMap valueMap) {
        // Example: "p1", "svc" and "admin" give "p1-svc-admin". Any platform other than "admin",
        // including null, is typed PC_CONSUMER, so this group never yields TYPE_WECHAT.
        valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode") + "-" + valueMap.getValueAsString("serivceName") + "-" + valueMap.getValueAsString("platform"));
        if ("admin".equals(valueMap.getValueAsString("platform"))) {
            valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_ADMIN);
        } else {
            valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_CONSUMER);
        }
    }

    /**
     * 返回TempletService
     *
     * @return
     */
    @Override
    protected AbstractTempletService getTempletService() {
        return this.kdTempletService;
    }

    /**
     * 返回YamlBean
     *
     * @param
     * @return
     */
    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        //返回PageYamlBean
        PageYamlBean pageYamlBean = new PageYamlBean();
        pageYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        pageYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        // Example: jenkinsVersion "v3" and platform "admin" give
        // "kduck_v3/jenkinsfile-admin-for-project".
        pageYamlBean.setPipeline_template("kduck_" + valueMap.getValueAsString("jenkinsVersion") + "/jenkinsfile-" + valueMap.getValueAsString("platform") + "-for-project");
        //获取页面获取到的参数
        pageYamlBean.getNginx().setAdmin_context_path(valueMap.getValueAsString("adminContextPath"));
        pageYamlBean.getNginx().setServer_url(valueMap.getValueAsString("serverUrl"));
        pageYamlBean.getPlatform().setWeb_admin_version(valueMap.getValueAsString("webAdminVersion"));
        //引入的参数
        pageYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        if (StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
            pageYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        // persistenceSubpath is used only when persistence is enabled and the field has text. In
        // every other case the subpath becomes "file".
        if (pageYamlBean.getK8s().getPersistence().getEnabled() && StringUtils.hasText(valueMap.getValueAsString("persistenceSubpath"))) {
            pageYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("persistenceSubpath"));
        } else {
            pageYamlBean.getK8s().getPersistence().setSubpath("file");
        }
        return pageYamlBean;
    }
}
