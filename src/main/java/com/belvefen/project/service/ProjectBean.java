/*
 * Holds one project as entries in the inherited value map: its name, code, manager, URL, status,
 * database options, a packaging-history flag, and two nested lists, one of MemberBean members and
 * one of artifacts. Scalar fields are stored under their key constants and read back through the
 * parent's string or integer getters. The two lists are stored as given and fetched through the
 * parent's list getter. Only the three database and history keys are public, so they are the ones
 * other code can use to reach the map by constant name.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

public class ProjectBean extends ValueMap {

	/**
	 * 项目表
	 */
	//项目名称
	private static final String PROJECT_NAME= "projectName";

	private static final String PROJECT_CODE= "projectCode";

	//项目负责人
	private static final String PROJECT_MANAGER= "projectManager";

	//项目成员
	private static final String MEMBERS= "members";

	private static final String URL= "url";

	//项目状态
	private static final String STATUS= "status";

	/**
	 * 项目下的制品
	 */
	private static final String ARTIFACTS = "artifacts";

	/**
	 * 是否创建数据库
	 */
	public static final String IS_CREATE_DB="isCreateDb";

	/**
	 * 数据库类型
	 */
	public static final String DATABASE_TYPE="databaseType";

	/**
	 * 是否有过打包
	 */
	public static final String IS_HISTORY = "isHistory";

    public ProjectBean() {
    }

    /**
     * Copies every entry of another value map. A null argument skips the copy, so the bean starts
     * as the no-argument constructor leaves it.
     */
    public ProjectBean(ValueMap beanValueMap) {
        if (beanValueMap != null)
            super.putAll(beanValueMap);
    }

    public ProjectBean(Map<String, Object> beanMap) {
        super(beanMap);
    }

    public void setProjectName(String projectName) {
        super.setValue(PROJECT_NAME, projectName);
    }

    public String getProjectName() {
        return super.getValueAsString(PROJECT_NAME);
    }

    public void setProjectCode(String projectCode) {
        super.setValue(PROJECT_CODE, projectCode);
    }

    public String getProjectCode() {
        return super.getValueAsString(PROJECT_CODE);
    }

    public void setProjectManager(String projectManager) {
        super.setValue(PROJECT_MANAGER, projectManager);
    }

    public String getProjectManager() {
        return super.getValueAsString(PROJECT_MANAGER);
    }

    /**
     * Stores the member list under the members key. getMembers hands it back through the parent's
     * list getter, typed as MemberBean.
     */
    public void setMembers(List<MemberBean> members) {
        super.setValue(MEMBERS, members);
    }

    public List<MemberBean> getMembers() {
        return super.getValueAsList(MEMBERS);
    }

    public void setUrl(String url) {
        super.setValue(URL, url);
    }

    public String getUrl() {
        return super.getValueAsString(URL);
    }

    /**
     * Status is an Integer, not a string, so it is read back through the parent's integer getter.
     */
    public void setStatus(Integer status) {
        super.setValue(STATUS, status);
    }

    public Integer getStatus() {
        return super.getValueAsInteger(STATUS);
    }

	/**
	 * 项目下的制品
	 */
	public void setArtifacts(List<ArtifactBean> artifacts) {
		// The artifact list shares the map with the scalar fields under its own key, just as
		// members does.
		super.setValue(ARTIFACTS, artifacts);
	}

	public List<ArtifactBean> getArtifacts() {
		return super.getValueAsList(ARTIFACTS);
	}

	/**
	 * isCreateDb and isHistory are Integer flags stored and read like status, and databaseType
	 * sits beside isCreateDb as a plain string.
	 */
	public void setIsCreateDb(Integer isCreateDb) {
		super.setValue(IS_CREATE_DB, isCreateDb);
	}

	public Integer getIsCreateDb() {
		return super.getValueAsInteger(IS_CREATE_DB);
	}

    public void setDatabaseType(String databaseType) {
        super.setValue(DATABASE_TYPE, databaseType);
    }

    public String getDatabaseType() {
        return super.getValueAsString(DATABASE_TYPE);
    }
    public void setIsHistory(Integer isHistory) {
        super.setValue(IS_HISTORY, isHistory);
    }

    public Integer getIsHistory() {
        return super.getValueAsInteger(IS_HISTORY);
    }
}
