package com.belvefen.yaml.javabean;

import com.belvefen.yaml.YamlBean;
import com.belvefen.yaml.YamlService;
import com.belvefen.yaml.common.ProjectBean;

public class JavaYamlBean implements YamlBean {

    private String pipeline_template = "springboot_2_0_3/jenkinsfile";
    private String agent_label = "jenkins-maven";
    private ProjectBean project = new ProjectBean();
    private BuildBean build = new BuildBean();
    private JavaK8SBean k8s = new JavaK8SBean();
    private TomcatBean tomcat = new TomcatBean();

    public TomcatBean getTomcat() {
        return tomcat;
    }

    public void setTomcat(TomcatBean tomcat) {
        this.tomcat = tomcat;
    }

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

    public BuildBean getBuild() {
        return build;
    }

    public void setBuild(BuildBean build) {
        this.build = build;
    }

    public JavaK8SBean getK8s() {
        return k8s;
    }

    public void setK8s(JavaK8SBean k8s) {
        this.k8s = k8s;
    }

    @Override
    public YamlBean toYamlBean(String yaml) {
        YamlService yamlService = new YamlService();
        return yamlService.getYamlBean(yaml,this.getClass());
    }

    @Override
    public String toString(){
        YamlService yamlService = new YamlService();
        return yamlService.getYamlString(this);
    }
}
