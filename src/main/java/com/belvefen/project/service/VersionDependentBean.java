/*
 * Holds one dependency of a version as entries in the inherited value map: its own id, the id of
 * the artifact depended on, a dependency type, the required version, and the versionId of the
 * VersionBean it belongs to. All five values are strings stored under the public key constants.
 * VersionBean holds a list of these under its versionDependentBean key.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Map;

public class VersionDependentBean extends ValueMap {

    /** 依赖标识*/
    public static final String DEPENDENT_ID= "dependentId";

    /** 依赖制品id*/
    public static final String DEPENDENT_ARTIFACT_ID= "dependentArtifactId";

    /** 依赖类型*/
    public static final String DEPENDENT_TYPE= "dependentType";

    /** 依赖版本*/
    public static final String DEPENDENT_VERSION= "dependentVersion";

    /** 版本标识*/
    public static final String VERSION_ID= "versionId";

    public VersionDependentBean() {
    }

    public VersionDependentBean(Map<String, Object> beanMap) {
        super(beanMap);
    }

    /**
     * The required version of the dependency is kept as a plain string and is not parsed here.
     */
    public void setDependentVersion(String dependentVersion) {
        super.setValue(DEPENDENT_VERSION, dependentVersion);
    }

    public String getDependentVersion() {
        return super.getValueAsString(DEPENDENT_VERSION);
    }

    /**
     * versionId links this record back to a VersionBean and uses the same key name that
     * VersionBean uses for its own id.
     */
    public void setVersionId(String versionId) {
        super.setValue(VERSION_ID, versionId);
    }

    public String getVersionId() {
        return super.getValueAsString(VERSION_ID);
    }

    public void setDependentId(String dependentId) {
        super.setValue(DEPENDENT_ID, dependentId);
    }

    public String getDependentId() {
        return super.getValueAsString(DEPENDENT_ID);
    }

    public void setDependentType(String dependentType) {
        super.setValue(DEPENDENT_TYPE, dependentType);
    }

    public String getDependentType() {
        return super.getValueAsString(DEPENDENT_TYPE);
    }

    /**
     * This is the id of the artifact being depended on, separate from dependentId, which
     * identifies this dependency record itself.
     */
    public void setDependentArtifactId(String dependentArtifactId) {
        super.setValue(DEPENDENT_ARTIFACT_ID, dependentArtifactId);
    }

    public String getDependentArtifactId() {
        return super.getValueAsString(DEPENDENT_ARTIFACT_ID);
    }
}
