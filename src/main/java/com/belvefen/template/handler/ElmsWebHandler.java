/*
 * Handler for the elms_web artifact group, which covers admin, consumer and wechat front ends. The
 * platform value decides the artifact type, which context path and product version go into the
 * PageYamlBean, and the pipeline template name. initTemp then reads that pipeline template name
 * back to pick the template repository. The two methods must therefore agree on the
 * jenkinsfile-admin and jenkinsfile-consumer markers.
 */
package com.belvefen.template.handler;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import java.io.File;
import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@Component
public class ElmsWebHandler extends Handler {

    @Override
    public String getArtifactGroupCode() {
        return "elms_web";
    }

    @Override
    protected void initArtifactTypeAndArtifactID(ValueMap valueMap) {
        // For example, shop, web and admin give shop-web-admin. Any platform other than admin or
        // consumer, null included, is typed TYPE_WECHAT.
        valueMap.setValue("artifactId", valueMap.getValueAsString("projectCode") + "-" + valueMap.getValueAsString("serivceName") + "-" + valueMap.getValueAsString("platform"));
        if("admin".equals(valueMap.getValueAsString("platform"))){
            valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_ADMIN);
        }else if("consumer".equals(valueMap.getValueAsString("platform"))){
            valueMap.setValue("artifactType", ArtifactBean.TYPE_PC_CONSUMER);
        }else{
            valueMap.setValue("artifactType", ArtifactBean.TYPE_WECHAT);
        }

    }

    @Override
    protected YamlBean getYamlBean(ValueMap valueMap) {
        PageYamlBean pageYamlBean = new PageYamlBean();
        pageYamlBean.getProject().setCode(valueMap.getValueAsString("projectCode"));
        pageYamlBean.getProject().setArtifactId(valueMap.getValueAsString("artifactId"));
        // For example, jenkinsVersion v3 and platform consumer give
        // elms_v3/jenkinsfile-consumer-for-project, which initTemp later matches on.
        pageYamlBean.setPipeline_template("elms_" + valueMap.getValueAsString("jenkinsVersion") + "/jenkinsfile-" + valueMap.getValueAsString("platform") + "-for-project");
        pageYamlBean.getNginx().setServer_url(valueMap.getValueAsString("serverUrl"));
        // This calls equals on the platform value, so platform must be non-null here. A platform
        // other than the three leaves the nginx context path and product version unset.
        if(valueMap.getValueAsString("platform").equals("admin")){
            pageYamlBean.getNginx().setAdmin_context_path(valueMap.getValueAsString("adminContextPath"));
            pageYamlBean.getProduct().setWeb_admin_version(valueMap.getValueAsString("webAdminVersion"));
        }else if(valueMap.getValueAsString("platform").equals("consumer")){
            pageYamlBean.getNginx().setConsumer_context_path(valueMap.getValueAsString("consumerContextPath"));
            pageYamlBean.getProduct().setWeb_consumer_version(valueMap.getValueAsString("webConsumerVersion"));
        }else if(valueMap.getValueAsString("platform").equals("wechat")){
            pageYamlBean.getNginx().setWechat_context_path(valueMap.getValueAsString("wechatContextPath"));
            pageYamlBean.getProduct().setWechat_version(valueMap.getValueAsString("wechatVersion"));
        }
        pageYamlBean.getK8s().setHealth_path(valueMap.getValueAsString("healthPath"));

        if(StringUtils.hasText(valueMap.getValueAsString("persistenceEnabled"))){
            pageYamlBean.getK8s().getPersistence().setEnabled(Boolean.valueOf(valueMap.getValueAsString("persistenceEnabled")));
        }
        // A custom subpath is used only when persistence ends up enabled and persistenceSubpath
        // has text; every other case falls back to file.
        if(pageYamlBean.getK8s().getPersistence().getEnabled() && StringUtils.hasText(valueMap.getValueAsString("persistenceSubpath"))){
            pageYamlBean.getK8s().getPersistence().setSubpath(valueMap.getValueAsString("persistenceSubpath"));
        }else{
            pageYamlBean.getK8s().getPersistence().setSubpath("file");
        }
        return pageYamlBean;
    }

    @Override
    public File initTemp(String groupId, String artifactId, YamlBean pageYamlBean) throws GitAPIException, IOException {
        File artifactPath = null;
        // admin uses cache elms-admin with getKdTemplateGitPath and consumer uses elms-portal.
        // Every other pipeline template, wechat included, uses elms-wechat.
        if(pageYamlBean.getPipeline_template().indexOf("jenkinsfile-admin") != -1){
            artifactPath = initLocalRepos(groupId, artifactId, "elms-admin", pageYamlBean, gitRepository.getKdTemplateGitPath());
        }else if(pageYamlBean.getPipeline_template().indexOf("jenkinsfile-consumer") != -1){
            artifactPath = initLocalRepos(groupId, artifactId, "elms-portal", pageYamlBean, gitRepository.getElmsPortalTemplateGitPath());
        }else{
            artifactPath = initLocalRepos(groupId, artifactId, "elms-wechat", pageYamlBean, gitRepository.getElmsWechatTemplateGitPath());
        }
        return artifactPath;
    }

    /**
     * Only project-demo in the root pom is rewritten, and groupId is not used by this handler.
     */
    @Override
    public void replace(File artifactPath, String groupId, String artifactId) throws IOException {
        //web application
        replacTextContent(artifactPath.getAbsolutePath()+File.separator+"pom.xml","project-demo", artifactId);
    }
}
