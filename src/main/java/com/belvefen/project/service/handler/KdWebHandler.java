/*
 * Supplies the Handler steps for "kd" web artifacts and uses the KD template service. It builds a
 * platform-specific artifact ID and type, then fills a PageYamlBean with a pipeline template, a
 * nginx context path chosen by platform, the server URL and k8s persistence settings.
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
public class KdWebHandler extends Handler {

    @Autowired
    KDTempletService templetService;

    @Override
    protected AbstractTempletService getTempletService() {
        return this.templetService;
    }

    @Override
    protected String getArtifactGroupCode() {
        return "kd";
    }

    @Override
    protected void initArtifactTypeAndArtifactID( ValueMap valueMap) {
        // Example: "p1", "svc" and "consumer" give "p1-svc-consumer". Platforms other than "admin"
        // and "consumer", including null, are stored as TYPE_WECHAT.
        valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode") + "-" + valueMap.getValueAsString("serivceName") + "-" + valueMap.getValueAsString("platform"));
        if ("admin".equals(valueMap.getValueAsString("platform"))) {
            valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_ADMIN);
        } else if ("consumer".equals(valueMap.getValueAsString("platform"))) {
            valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_CONSUMER);
        } else {
            valueMap.setValue("artifactType", ArtifactBean.TYPE_WECHAT);
        }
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
        // Example: jenkinsVersion "v1" and platform "admin" give "kd_v1/jenkinsfile-admin", with
        // no "-for-project" suffix.
        pageYamlBean.setPipeline_template("kd_" + valueMap.getValueAsString("jenkinsVersion") + "/jenkinsfile-" + valueMap.getValueAsString("platform"));
        //获取页面获取到的参数
        if ("admin".equals(valueMap.getValueAsString("platform"))) {
            pageYamlBean.getNginx().setAdmin_context_path(valueMap.getValueAsString("adminContextPath"));
        } else if ("consumer".equals(valueMap.getValueAsString("platform"))) {
            pageYamlBean.getNginx().setConsumer_context_path(valueMap.getValueAsString("consumerContextPath"));
        } else if ("wechat".equals(valueMap.getValueAsString("platform"))) {
            pageYamlBean.getNginx().setConsumer_context_path(valueMap.getValueAsString("wechatContextPath"));
        }
        pageYamlBean.getNginx().setServer_url(valueMap.getValueAsString("serverUrl"));
        //引入的参数
        pageYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        if (StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
            pageYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        // The subpath from the form is used only when persistence is enabled and a subpath is
        // given, e.g. enabled "true" with subpath "data" gives "data". Otherwise the subpath is
        // "file".
        if (pageYamlBean.getK8s().getPersistence().getEnabled() && StringUtils.hasText(valueMap.getValueAsString("persistenceSubpath"))) {
            pageYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("persistenceSubpath"));
        } else {
            pageYamlBean.getK8s().getPersistence().setSubpath("file");
        }
        return pageYamlBean;
    }
}
