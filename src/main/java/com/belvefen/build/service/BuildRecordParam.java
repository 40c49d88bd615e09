/*
 * Typed view over a ValueMap that describes one parameter of a build record. Each setter stores
 * its string under a fixed key, and each getter reads it back through getValueAsString. The object
 * therefore stays an ordinary map that other ValueMap code can read.
 */
package com.belvefen.build.service;

import com.belvefen.kduck.service.ValueMap;

import java.util.Map;

public class BuildRecordParam extends ValueMap {
	/**
	 * Map keys used by the accessors below; renaming one changes which entries existing maps are
	 * read from.
	 */
	private static final String BUILD_PARAM_ID = "buildParamId";
	private static final String RECORD_ID = "recordId";
	private static final String PARAM_KEY = "paramKey";
	private static final String PARAM_VALUE = "paramValue";

	public BuildRecordParam() {
	}

	/**
	 * Copies all entries; a null argument gives an empty map instead of an exception.
	 */
	public BuildRecordParam(ValueMap valueMap) {
		if(valueMap != null) {
			super.putAll(valueMap);
		}
	}


	public BuildRecordParam(Map<String, Object> map) {
		super(map);
	}

	public void setBuildParamId(String buildParamId) {
		super.setValue(BUILD_PARAM_ID, buildParamId);
	}

	public String getBuildParamId() {
		return super.getValueAsString(BUILD_PARAM_ID);
	}

	public void setRecordId(String recordId) {
		super.setValue(RECORD_ID, recordId);
	}

	public String getRecordId() {
		return super.getValueAsString(RECORD_ID);
	}

	public void setParamKey(String paramKey) {
		super.setValue(PARAM_KEY, paramKey);
	}

	public String getParamKey() {
		return super.getValueAsString(PARAM_KEY);
	}

	public void setParamValue(String paramValue) {
		super.setValue(PARAM_VALUE, paramValue);
	}

	public String getParamValue() {
		return super.getValueAsString(PARAM_VALUE);
	}

}
