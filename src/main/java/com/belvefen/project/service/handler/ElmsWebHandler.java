/*
 * Supplies the Handler steps for web front-end artifacts in the "elms_web" group. It builds an
 * artifact ID that includes the platform, picks the artifact type from that platform, and fills a
 * PageYamlBean with nginx, product version and k8s settings that vary by platform.
 */
package com.belvefen.project.service.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.templet.AbstractTempletService;
import com.belvefen.templet.ElmsWebTempletService;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ElmsWebHandler extends Handler {

    @Autowired
    ElmsWebTempletService templetService;

    @Override
    protected String getArtifactGroupCode() {
        return "elms_web";
    }

    @Override
    protected void initArtifactTypeAndArtifactID( ValueMap valueMap) {
        // Example: "p1", "svc" and "admin" give "p1-svc-admin". Only "admin" and "consumer" get
        // their own types. Any other platform, including "wechat", an unknown value or null, is
        // stored as TYPE_WECHAT.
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
     * 返回TempletService
     *
     * @return
     */
    @Override
    protected AbstractTempletService getTempletService() {
        return this.templetService;
    }

    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        //返回PageYamlBean
        PageYamlBean pageYamlBean = new PageYamlBean();
        pageYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        pageYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        // Example: jenkinsVersion "v2" and platform "consumer" give
        // "elms_v2/jenkinsfile-consumer-for-project".
        pageYamlBean.setPipeline_template("elms_" + valueMap.getValueAsString("jenkinsVersion") + "/jenkinsfile-" + valueMap.getValueAsString("platform") + "-for-project");
        //获取页面获取到的参数
        pageYamlBean.getNginx().setServer_url(valueMap.getValueAsString("serverUrl"));
        // platform is dereferenced here, so a null platform throws NullPointerException. A
        // platform other than the three listed gets no context path or version, even though it was
        // typed as WECHAT above.
        if (valueMap.getValueAsString("platform").equals("admin")) {
            pageYamlBean.getNginx().setAdmin_context_path(valueMap.getValueAsString("adminContextPath"));
            pageYamlBean.getProduct().setWeb_admin_version(valueMap.getValueAsString("webAdminVersion"));
        } else if (valueMap.getValueAsString("platform").equals("consumer")) {
            pageYamlBean.getNginx().setConsumer_context_path(valueMap.getValueAsString("consumerContextPath"));
            pageYamlBean.getProduct().setWeb_consumer_version(valueMap.getValueAsString("webConsumerVersion"));
        } else if (valueMap.getValueAsString("platform").equals("wechat")) {
            // wechat values go into the consumer fields of the bean, because the bean has no
            // separate wechat fields.
            pageYamlBean.getNginx().setConsumer_context_path(valueMap.getValueAsString("wechatContextPath"));
            pageYamlBean.getProduct().setWeb_consumer_version(valueMap.getValueAsString("wechatVersion"));
        }
        //引入的参数
        pageYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));
        if (StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))) {
            pageYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        // A subpath is taken from the form only when persistence is enabled and a subpath is
        // given. Otherwise it is set to "file", e.g. enabled with an empty subpath gives "file".
        if (pageYamlBean.getK8s().getPersistence().getEnabled() && StringUtils.hasText(valueMap.getValueAsString("persistenceSubpath"))) {
            pageYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("persistenceSubpath"));
        } else {
            pageYamlBean.getK8s().getPersistence().setSubpath("file");
        }
        return pageYamlBean;
    }
}
