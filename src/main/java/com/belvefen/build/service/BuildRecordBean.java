/*
 * Holds one build record as a ValueMap, with typed accessors over fixed camelCase keys. These
 * cover the record itself, its timing values and its list of build parameters. Most keys are
 * private, but the keys for cost in milliseconds and for completion year, month, day and week are
 * public, so statistics code can read those entries by name. The three constructors create an
 * empty bean, copy another ValueMap, or wrap a plain Map.
 */
package com.belvefen.build.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class BuildRecordBean extends ValueMap{
    /**
     * These keys are private, so only the accessors below reach these entries. Renaming one
     * changes which map key an existing map must contain for the value to be read.
     */
    private static final String RECORD_ID = "recordId";
    private static final String BUILD_NUMBER = "buildNumber";
    private static final String PROJECT_CODE = "projectCode";
    private static final String ARTIFACT_ID = "artifactId";
    private static final String BRANCH_NAME = "branchName";
    private static final String BUILDER_USER_NAME = "builderUserName";
    private static final String BUILD_RESULT = "buildResult";
    private static final String CREATE_TIME = "createTime";
    private static final String COMPLETE_DATE = "completeDate";
    private static final String COST = "cost";
    private static final String IS_BUILDING = "isBuilding";
    private static final String ARTIFACT_TYPE = "artifactType";
    private static final String BUILD_PARAM = "buildParam";
    /**
     * These public keys correspond to the statistics columns. BuildStatisticsCount2Query sums
     * cost_millisecond and groups by complete_year, complete_month and complete_day, and these
     * names let callers read those values from a bean.
     */
    public static final String COST_MILLISECOND = "costMillisecond";
    public static final String COMPLETE_YEAR = "completeYear";
    public static final String COMPLETE_MONTH = "completeMonth";
    public static final String COMPLETE_DAY = "completeDay";
    public static final String COMPLETE_WEEK = "completeWeek";



    public BuildRecordBean() {}

    /**
     * Copies every entry of the given ValueMap with putAll. A null argument leaves the bean empty
     * instead of throwing.
     */
    public BuildRecordBean(ValueMap valueMap) {
        if(valueMap != null){
            super.putAll(valueMap);
        }
    }

    public BuildRecordBean(Map<String, Object> map) {
        super(map);
    }

    public void setRecordId(String recordId) {
        super.setValue(RECORD_ID, recordId);
    }

    public String getRecordId() {
        return super.getValueAsString(RECORD_ID);
    }

    public void setProjectCode(String projectCode) {
        super.setValue(PROJECT_CODE, projectCode);
    }

    public String getProjectCode() {
        return super.getValueAsString(PROJECT_CODE);
    }

    public void setArtifactId(String artifactId) {
        super.setValue(ARTIFACT_ID, artifactId);
    }

    public String getArtifactId() {
        return super.getValueAsString(ARTIFACT_ID);
    }

    public void setBranchName(String branchName) {
        super.setValue(BRANCH_NAME, branchName);
    }

    public String getBranchName() {
        return super.getValueAsString(BRANCH_NAME);
    }

    public void setBuilderUserName(String builderUserName) {
        super.setValue(BUILDER_USER_NAME, builderUserName);
    }

    public String getBuilderUserName() {
        return super.getValueAsString(BUILDER_USER_NAME);
    }

    public void setBuildResult(String buildResult) {
        super.setValue(BUILD_RESULT, buildResult);
    }

    public String getBuildResult() {
        return super.getValueAsString(BUILD_RESULT);
    }

    public void setBuildNumber(Integer buildNumber) {
        super.setValue(BUILD_NUMBER, buildNumber);
    }

    public Integer getBuildNumber() {
        return super.getValueAsInteger(BUILD_NUMBER);
    }

    public void setCompleteDate(Date completeDate) {
        super.setValue(COMPLETE_DATE, completeDate);
    }

    public Date getCompleteDate() {
        return super.getValueAsDate(COMPLETE_DATE);
    }

    /**
     * cost is kept as a String, separate from costMillisecond, which holds the duration as a Long.
     */
    public void setCost(String cost) {
        super.setValue(COST, cost);
    }

    public String getCost() {
        return super.getValueAsString(COST);
    }

    /**
     * IBuildService defines BUILD_RUNNING as 1 and BUILD_NONE as 0. BuildStatisticsCount2Query
     * counts only the rows whose is_building is 0.
     */
    public void setIsBuilding(Integer isBuilding) {
        super.setValue(IS_BUILDING, isBuilding);
    }

    public Integer getIsBuilding() {
        return super.getValueAsInteger(IS_BUILDING);
    }

    public void setCreateTime(Date createTime) {
        super.setValue(CREATE_TIME, createTime);
    }

    public Date getCreateTime() {
        return super.getValueAsDate(CREATE_TIME);
    }

    /**
     * The raw List type means the element types of the stored parameters are not checked when they
     * are set or read back.
     */
    public void setBuildParam(List buildParam) {
        super.setValue(BUILD_PARAM, buildParam);
    }

    public List getBuildParam() {
        return super.getValueAsList(BUILD_PARAM);
    }

    public void setArtifactType(Integer artifactType) {
        super.setValue(ARTIFACT_TYPE, artifactType);
    }

    public Integer getArtifactType() {
        return super.getValueAsInteger(ARTIFACT_TYPE);
    }

    /**
     * Using a Long lets a duration grow past the Integer limit of 2,147,483,647 milliseconds,
     * about 24.8 days, without overflowing. One hour is 3,600,000.
     */
    public void setCostMillisecond(Long value) {
        super.setValue(COST_MILLISECOND, value);
    }

    public Long getCostMillisecond() {
        return super.getValueAsLong(COST_MILLISECOND);
    }

    public void setCompleteYear(Integer value) {
        super.setValue(COMPLETE_YEAR, value);
    }

    public Integer getCompleteYear() {
        return super.getValueAsInteger(COMPLETE_YEAR);
    }

    public void setCompleteMonth(Integer value) {
        super.setValue(COMPLETE_MONTH, value);
    }

    public Integer getCompleteMonth() {
        return super.getValueAsInteger(COMPLETE_MONTH);
    }

    public void setCompleteDay(Integer value) {
        super.setValue(COMPLETE_DAY, value);
    }

    public Integer getCompleteDay() {
        return super.getValueAsInteger(COMPLETE_DAY);
    }

    public void setCompleteWeek(Integer value) {
        super.setValue(COMPLETE_WEEK, value);
    }

    public Integer getCompleteWeek() {
        return super.getValueAsInteger(COMPLETE_WEEK);
    }
}
