/*
 * Holds the description text of one version as map entries, along with its own id and the
 * versionId of the version it describes. VersionBean holds one of these in a plain field rather
 * than in its map.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Map;

public class VersionDescriptionBean extends ValueMap {

    /** 描述标识*/
    public static final String DESCRIPTION_ID= "descriptionId";

    /** 描述*/
    public static final String DESCRIPTION= "description";

    /** 版本标识*/
    public static final String VERSION_ID= "versionId";

    public VersionDescriptionBean() {
    }

    public VersionDescriptionBean(Map<String, Object> beanMap) {
        super(beanMap);
    }

    public void setDescriptionId(String descriptionId) {
        super.setValue(DESCRIPTION_ID, descriptionId);
    }

    public String getDescriptionId() {
        return super.getValueAsString(DESCRIPTION_ID);
    }

    public void setDescription(String description) {
        super.setValue(DESCRIPTION, description);
    }

    public String getDescription() {
        return super.getValueAsString(DESCRIPTION);
    }

    /**
     * Links this description to a version through that version's id string, under the same key
     * name VersionBean uses.
     */
    public void setVersionId(String versionId) {
        super.setValue(VERSION_ID, versionId);
    }

    public String getVersionId() {
        return super.getValueAsString(VERSION_ID);
    }
}
