/*
 * Holds one version-history record as entries in the inherited value map, keyed by the four public
 * name constants. Callers can read the record through the typed accessors or through those keys
 * directly. Each setter writes its value under its constant, and each getter reads it back through
 * the parent's string getter, so all four fields are strings.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Map;

public class ArtifactVersionHistoryBean extends ValueMap {
    /**
     * 历史id
     * */
    public static final String HISTORY_ID="historyId";

    /**
     * 构建版本
     * */
    public static final String BUILD_VERSION="buildVersion";

    /**
     * 制品id
     * */
    public static final String ARTIFACT_ID="artifactId";

    /**
     * 项目标识
     * */
    public static final String PROJECT_CODE="projectCode";

    public ArtifactVersionHistoryBean(){}

    /**
     * Wraps a ready map of field values through the parent constructor, and the accessors below
     * then read the entries stored under the constants above.
     */
    public ArtifactVersionHistoryBean(Map<String, Object> beanMap) {
        super(beanMap);
    }

    public void setHistoryId(String historyId) { super.setValue(HISTORY_ID, historyId); }

    public String getHistoryId() { return super.getValueAsString(HISTORY_ID); }

    public void setBuildVersion(String buildVersion) { super.setValue(BUILD_VERSION, buildVersion); }

    public String getBuildVersion() { return super.getValueAsString(BUILD_VERSION); }

    /**
     * The artifact id and project code tie a build version to one artifact of one project.
     */
    public void setArtifactId(String artifactId) { super.setValue(ARTIFACT_ID, artifactId); }

    public String getArtifactId() { return super.getValueAsString(ARTIFACT_ID); }

    public void setProjectCode(String projectCode) { super.setValue(PROJECT_CODE, projectCode); }

    public String getProjectCode() { return super.getValueAsString(PROJECT_CODE); }
}
