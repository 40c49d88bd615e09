package com.belvefen.yaml.common;

public class ProjectBean {
    private String code;
    private String admin_git_url;
    private String artifactId;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getAdmin_git_url() {
        return admin_git_url;
    }

    public void setAdmin_git_url(String admin_git_url) {
        this.admin_git_url = admin_git_url;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifacId) {
        this.artifactId = artifacId;
    }
}
