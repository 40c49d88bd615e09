/*
 * Holds one build process result as a ValueMap, with typed getters and setters that read and write
 * entries under fixed keys. An existing map can be wrapped through the Map constructor. The key
 * constants are public, so other code can address the same entries directly.
 */
package com.belvefen.build.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Date;
import java.util.Map;

public class BuildProcessResultBean extends ValueMap {

    /**
     * These keys use the same names as the paramMap entries that BuildProcessResultQuery filters
     * on. For example, ARTIFACT_ID and RECORD_ID equal artifactId and recordId, so a bean's values
     * line up with those query parameters.
     */
    public static final String BUILD_RESULT_ID ="buildResultId";
    public static final String RECORD_ID ="recordId";
    public static final String RESULT_TYPE ="resultType";
    public static final String RESULT_STATUS ="resultStatus";
    public static final String CREATE_TIME ="createTime";
    public static final String RESULT_PATH ="resultPath";
    public static final String RESULT_ATTCHMENT_TYPE ="resultAttchmentType";
    public static final String ARTIFACT_ID ="artifactId";

	public BuildProcessResultBean() {}

	public BuildProcessResultBean(Map<String, Object> map) {
		super(map);
	}

    public void setBuildResultId(String buildResultId) {
        super.setValue(BUILD_RESULT_ID, buildResultId);
    }

    public String getBuildResultId() {
        return super.getValueAsString(BUILD_RESULT_ID);
    }

    public void setRecordId(String recordId) {
        super.setValue(RECORD_ID, recordId);
    }

    public String getRecordId() {
        return super.getValueAsString(RECORD_ID);
    }

    public void setResultType (String resultType){
        super.setValue(RESULT_TYPE, resultType);
    }

    public String getResultType() {
        return super.getValueAsString(RESULT_TYPE);
    }

    public void setResultStatus(String resultStatus) {
        super.setValue(RESULT_STATUS, resultStatus);
    }

    public String getResultStatus() {
        return super.getValueAsString(RESULT_STATUS);
    }

    /**
     * createTime is stored as a Date and read back through getValueAsDate. Every other entry in
     * this bean is read as a String.
     */
    public void setCreateTime(Date createTime) {
        super.setValue(CREATE_TIME, createTime);
    }

    public Date getCreateTime() {
        return super.getValueAsDate(CREATE_TIME);
    }

    public void setResultPath(String resultPath) {
        super.setValue(RESULT_PATH, resultPath);
    }

    public String getResultPath() {
        return super.getValueAsString(RESULT_PATH);
    }

    public void setResultAttchmentType(String resultAttchmentType) {
        super.setValue(RESULT_ATTCHMENT_TYPE, resultAttchmentType);
    }

    public String getResultAttchmentType() {
        return super.getValueAsString(RESULT_ATTCHMENT_TYPE);
    }

    public void setArtifactId(String artifactId) {
        super.setValue(ARTIFACT_ID, artifactId);
    }

    public String getArtifactId() {
        return super.getValueAsString(ARTIFACT_ID);
    }


}
