/*
 * Holds one product version of a project as entries in the inherited value map: its id, version
 * number, project code, creation time, publish flag, and a list of VersionDependentBean
 * dependencies. The matching VersionDescriptionBean is held differently, in an ordinary field with
 * its own getter and setter, so it is not one of the map's entries. The map entries come back as
 * strings, a date, an integer, or a list through the parent's typed getters.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class VersionBean extends ValueMap {

    public static int PUBLISH_YES;
    public static int PUBLISH_NO;

    /**
     * Kept outside the map, so anything that reads or copies the bean's map entries does not see
     * the description, and it has to be set and read through its own accessors.
     */
    private VersionDescriptionBean versionDescriptionBean;

    public VersionDescriptionBean getVersionDescriptionBean() {
        return versionDescriptionBean;
    }

    public void setVersionDescriptionBean(VersionDescriptionBean versionDescriptionBean) {
        this.versionDescriptionBean = versionDescriptionBean;
    }

    /** 版本标识*/
    public static final String VERSION_ID= "versionId";

    /** 版本号*/
    public static final String PRODUCT_VERSION= "productVersion";

    /** 项目标识*/
    public static final String PROJECT_CODE= "projectCode";

    /** 创建时间*/
    public static final String CREATE_TIME= "createTime";

    /** 是否发布*/
    public static final String IS_PUBLISH= "isPublish";

    /** 版本依赖*/
    public static final String VERSION_DEPENDENT_BEAN= "versionDependentBean";

    public VersionBean() {
    }

    /**
     * Builds the bean from a map of entries. The description field stays null here and has to be
     * set separately.
     */
    public VersionBean(Map<String, Object> beanMap) {
        super(beanMap);
    }

    public void setVersionId(String versionId) {
        super.setValue(VERSION_ID, versionId);
    }

    public String getVersionId() {
        return super.getValueAsString(VERSION_ID);
    }

    public void setProductVersion(String productVersion) {
        super.setValue(PRODUCT_VERSION, productVersion);
    }

    public String getProductVersion() {
        return super.getValueAsString(PRODUCT_VERSION);
    }

    public void setProjectCode(String projectCode) {
        super.setValue(PROJECT_CODE, projectCode);
    }

    public String getProjectCode() {
        return super.getValueAsString(PROJECT_CODE);
    }

    /**
     * The creation time is stored as a Date and read back through the parent's date getter.
     */
    public void setCreateTime(Date createTime) {
        super.setValue(CREATE_TIME, createTime);
    }

    public Date getCreateTime() {
        return super.getValueAsDate(CREATE_TIME);
    }

    public void setIsPublish(Integer isPublish) {
        super.setValue(IS_PUBLISH, isPublish);
    }

    public Integer getIsPublish() {
        return super.getValueAsInteger(IS_PUBLISH);
    }

    /**
     * The key and accessor names are singular, but the value is a whole list of dependency beans
     * stored under that one key.
     */
    public void setVersionDependentBean(List<VersionDependentBean> versionDependentBean) {
        super.setValue(VERSION_DEPENDENT_BEAN, versionDependentBean);
    }

    public List<VersionDependentBean> getVersionDependentBean() {
        return super.getValueAsList(VERSION_DEPENDENT_BEAN);
    }
}
