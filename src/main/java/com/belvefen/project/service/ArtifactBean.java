/*
 * Wraps a ValueMap so that artifact records can be read and written through typed accessors. Each
 * setter stores its argument under a fixed string key. Each getter reads that key back through the
 * ValueMap converter for its type: string, integer, list or nested map. The class has no instance
 * fields, so every value lives in the inherited map, and whatever a constructor or putAll places
 * under a key is what the matching getter returns. Type and buildable codes are given as Integer
 * constants for callers to compare against.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

public class ArtifactBean extends ValueMap {
	
	/**
	 * Artifact type codes 1 to 6. The artifactType accessors below store and return a String, so
	 * comparing against these Integer codes needs a conversion.
	 */
	public static Integer TYPE_JAVA = 1;
	public static Integer TYPE_PC_ADMIN = 2;
	public static Integer TYPE_PC_CONSUMER = 3;
	public static Integer TYPE_ANDROID = 4;
	public static Integer TYPE_IOS = 5;
	public static Integer TYPE_WECHAT = 6;
	
	/**
	 * Codes for the buildable entry, 1 for enabled and 2 for not; getBuildable reads the entry
	 * back through the integer converter.
	 */
	public static Integer BUILDABLE_ENABLE = 1;
	public static Integer BUILDABLE_UNENABLE = 2;

	/**
	 * These keys are reachable only through the accessors, while the public keys further down can
	 * also be used by callers that read the map directly.
	 */
	private static final String ARTIFACT_ID = "artifactId";
	private static final String GROUP_ID = "groupId";
	private static final String ARTIFACT_TYPE = "artifactType";
	private static final String PROJECT_CODE = "projectCode";
	private static final String HTML_URL = "htmlUrl";
	private static final String STATUS = "status";
	private static final String BUILD_URL = "buildUrl";
	private static final String YOURCONFIG = "yourconfig";
	private static final String BUILDABLE = "buildable";

	public static final String BUILD_FILE_NAME = "buildFileName";
	/**
	 * 构件版本表
	 */
	public static final String ARTIFACT_VERSION_HISTORYS = "artifactVersionHistorys";

	public static final String LAST_BUILD_RESULT = "lastBuildResult";

	/**
	 * Reads the nested map under lastBuildResult through getValueAsValueMap and hands it back as a
	 * raw Map.
	 */
	public Map getLastBuildResult() {
		return super.getValueAsValueMap(LAST_BUILD_RESULT);
	}

	public void setLastBuildResult(Map lastBuildResult) {
		super.setValue(LAST_BUILD_RESULT, lastBuildResult);
	}

	public ArtifactBean() {
	}

	/**
	 * Copies every entry of the given map into this bean. A null argument leaves an empty bean
	 * instead of failing.
	 */
	public ArtifactBean(ValueMap valueMap){
		if(valueMap != null){
			super.putAll(valueMap);
		}
	}

	/**
	 * Delegates to the ValueMap constructor, so whether the given map is wrapped or copied is
	 * decided there.
	 */
	public ArtifactBean(Map<String,Object> map) {
		super(map);
	}

	public void setArtifactId(String artifactId) {
		super.setValue(ARTIFACT_ID, artifactId);
	}

	public String getArtifactId() {
		return super.getValueAsString(ARTIFACT_ID);
	}
	public void setGroupId(String groupId) {
		super.setValue(GROUP_ID, groupId);
	}

	public String getGroupId() {
		return super.getValueAsString(GROUP_ID);
	}
	public void setArtifactType(String artifactType) {
		super.setValue(ARTIFACT_TYPE, artifactType);
	}

	public String getArtifactType() {
		return super.getValueAsString(ARTIFACT_TYPE);
	}
	public void setProjectCode(String projectCode) {
		super.setValue(PROJECT_CODE, projectCode);
	}

	public String getProjectCode() {
		return super.getValueAsString(PROJECT_CODE);
	}
	public void setHtmlUrl(String htmlUrl) {
		super.setValue(HTML_URL, htmlUrl);
	}

	public String getHtmlUrl() {
		return super.getValueAsString(HTML_URL);
	}
	/**
	 * Status is stored as given and read back through the integer converter.
	 */
	public void setStatus(Integer status) {
		super.setValue(STATUS, status);
	}

	public Integer getStatus() {
		return super.getValueAsInteger(STATUS);
	}
	public void setBuildUrl(String buildUrl) {
		super.setValue(BUILD_URL, buildUrl);
	}

	public String getBuildUrl() {
		return super.getValueAsString(BUILD_URL);
	}
	public void setYourconfig(String yourconfig) {
		super.setValue(YOURCONFIG, yourconfig);
	}

	public String getYourconfig() {
		return super.getValueAsString(YOURCONFIG);
	}
	public void setBuildable(Integer buildable) {
		super.setValue(BUILDABLE, buildable);
	}

	public Integer getBuildable() {
		return super.getValueAsInteger(BUILDABLE);
	}

	public void setBuildFileName(String buildFileName) {
		super.setValue(BUILD_FILE_NAME, buildFileName);
	}

	public String getBuildFileName() {
		return super.getValueAsString(BUILD_FILE_NAME);
	}
	
	
	/**
	 * Stores the whole list as one value. The getter returns it through getValueAsList, so entries
	 * come back typed only as they were stored.
	 */
	public void setArtifactVersionHistorys(List<ArtifactVersionHistoryBean> artifactVersionHistorys){
		super.setValue(ARTIFACT_VERSION_HISTORYS, artifactVersionHistorys);
	}
	
	public List<ArtifactVersionHistoryBean> getArtifactVersionHistorys(){
		return super.getValueAsList(ARTIFACT_VERSION_HISTORYS);
	}
	
	/**
	 * 构建组织（groupId）
	 */
	public static final String ARTIFACT_GROUP = "artifactGroup";  
	
	/**
	 * artifactGroup is a separate key from groupId, so setting one leaves the other unchanged.
	 */
	public void setArtifactGroup(String artifactGroup){
		super.setValue(ARTIFACT_GROUP, artifactGroup);
	}
	
	public String getArtifactGroup(){
		return super.getValueAsString(ARTIFACT_GROUP);
	}
	
	/**
	 * 构件名称（artifactId）
	 */
	public static final String ARTIFACT_NAME = "artifactName";  
	
	/**
	 * artifactName is a separate key from artifactId, so the two are never kept in step by this
	 * bean.
	 */
	public void setArtifactName(String artifactName){
		super.setValue(ARTIFACT_NAME, artifactName);
	}
	
	public String getArtifactName(){
		return super.getValueAsString(ARTIFACT_NAME);
	}
	
	/**
	 * 表前缀
	 */
	public static final String TABLE_PREFIX = "tablePrefix";  
	
	/**
	 * The table prefix is kept as a plain string with no checks on its form.
	 */
	public void setTablePrefix(String tablePrefix){
		super.setValue(TABLE_PREFIX, tablePrefix);
	}
	
	public String getTablePrefix(){
		return super.getValueAsString(TABLE_PREFIX);
	}

}
