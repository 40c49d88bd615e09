package com.belvefen.project.service;

/**
 * One entry of the Jenkinsfile list: the build type it serves and its version.
 */
public class JenkinsFilesType {

    private String versionType;
    private String version;

    public String getVersionType() {
        return versionType;
    }

    public void setVersionType(String versionType) {
        this.versionType = versionType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
