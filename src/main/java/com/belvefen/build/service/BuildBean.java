/*
 * Mutable holder for one build job and the outcome of its latest run, accessed only through plain
 * getters and setters with no validation. The fields are not linked to each other: hasRun,
 * lastNumber and lastResult are set separately, so callers must keep them consistent themselves.
 */
package com.belvefen.build.service;

public class BuildBean {
    private String projectCode;
    private String artifactId;//项目或platform
    private String artifactType;//构建类型 工程或平台
    private String jobName;
    private String lastResult;
    private boolean hasRun;//是否运行过
    /**
     * Boxed, so this is null until set and must not be unboxed before then.
     */
    private Integer lastNumber;
    private String buildUrl;

    public String getArtifactType() {
        return artifactType;
    }

    public void setArtifactType(String artifactType) {
        this.artifactType = artifactType;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public void setArtifactId(String artifactId) {
        this.artifactId = artifactId;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getBuildUrl() {
        return buildUrl;
    }

    public void setBuildUrl(String buildUrl) {
        this.buildUrl = buildUrl;
    }

    public Integer getLastNumber() {
        return lastNumber;
    }

    public void setLastNumber(Integer lastNumber) {
        this.lastNumber = lastNumber;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getLastResult() {
        return lastResult;
    }

    public void setLastResult(String lastResult) {
        this.lastResult = lastResult;
    }

    /**
     * Returns false until setHasRun(true) is called, because the field is a primitive.
     */
    public boolean isHasRun() {
        return hasRun;
    }

    public void setHasRun(boolean hasRun) {
        this.hasRun = hasRun;
    }
}
