/*
 * Holds the settings for a Jenkins pipeline and its deployment: the template choice, the agent
 * label, and the project, Kubernetes, platform, product and nginx sections. Each section field
 * starts as a new object, so its getter returns a non-null value until a setter stores null.
 * YamlService does the text conversion both ways: toYamlBean parses YAML into this bean's runtime
 * class, and toString renders the current values as YAML.
 */
package com.belvefen.yaml.pagebean;

import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.YamlService;
import com.belvefen.yaml.common.K8SBean;
import com.belvefen.yaml.common.ProjectBean;

public class PageYamlBean implements YamlBean {
    //jenkins的jenkinsfile的选择模版
    private String pipeline_template = "";
    //jenkins选择那个agent节点
    private String agent_label = "jenkins-nodejs";

    //项目配置
    private ProjectBean project = new ProjectBean();
    //部署配置
    private K8SBean k8s = new K8SBean();
    //平台版本配置
    private PlatformBean platform=new PlatformBean();
    //个性化产品版本配置
    private ProductBean product=new ProductBean();
    //个性化nginx配置
    private NginxBean nginx=new NginxBean();

    @Override
    public String getPipeline_template() {
        return pipeline_template;
    }

    @Override
    public void setPipeline_template(String pipeline_template) {
        this.pipeline_template = pipeline_template;
    }

    @Override
    public String getAgent_label() {
        return agent_label;
    }

    @Override
    public void setAgent_label(String agent_label) {
        this.agent_label = agent_label;
    }


    @Override
    public ProjectBean getProject() {
        return project;
    }

    @Override
    public void setProject(ProjectBean project) {
        this.project = project;
    }

    public K8SBean getK8s() {
        return k8s;
    }

    public void setK8s(K8SBean k8s) {
        this.k8s = k8s;
    }

    public PlatformBean getPlatform() {
        return platform;
    }

    public void setPlatform(PlatformBean platform) {
        this.platform = platform;
    }

    public ProductBean getProduct() {
        return product;
    }

    public void setProduct(ProductBean product) {
        this.product = product;
    }

    public NginxBean getNginx() {
        return nginx;
    }

    public void setNginx(NginxBean nginx) {
        this.nginx = nginx;
    }

    /**
     * Reads no fields of this instance; it passes this.getClass(), so a subclass gets the YAML
     * parsed into its own type.
     */
    @Override
    public YamlBean toYamlBean(String yaml) {
        YamlService yamlService=new YamlService();
        return yamlService.getYamlBean(yaml,this.getClass());
    }

    /**
     * Returns the YAML rendering instead of a field list, so string concatenation or logging of
     * this bean emits YAML.
     */
    @Override
    public String toString() {
        YamlService yamlService=new YamlService();
        return yamlService.getYamlString(this);
    }
}
