/*
 * Contract for a pipeline config bean: template, agent label and project, plus building a bean
 * from YAML text.
 */
package com.belvefen.yaml;

import com.belvefen.yaml.common.ProjectBean;

public interface YamlBean {
    String getPipeline_template();

    void setPipeline_template(String pipeline_template);

    String getAgent_label();

    void setAgent_label(String agent_label);

    ProjectBean getProject();

    void setProject(ProjectBean project);
    YamlBean toYamlBean( String yaml);
}
