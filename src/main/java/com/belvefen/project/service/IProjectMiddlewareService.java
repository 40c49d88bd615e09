/*
 * Declares operations on ProjectMiddlewareBean records: add, update, get, paged listing, and
 * deletion by id, by project code, or by project code and type. Unlike the other service
 * interfaces here, it carries no ProxyService annotation.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

public interface IProjectMiddlewareService {

	public static final String CODE_DEMO = "CP_project_middleware";

	public String addData(ValueMap map) throws Exception;

	public void deleteData(String[] ids);

	void deleteDataByProjectCode(String projectCode) ;

	void deleteDataByType(String projectCode, Integer type) ;

	public void updateData(ValueMap map) throws Exception;

	public ProjectMiddlewareBean getData(String projectMiddlewareId);

	/**
	 * Reports whether any record exists for the project code.
	 */
	boolean haveDataByProjectCode(String projectCode);


	List<ProjectMiddlewareBean> listData(Page page, Map params);

	/**
	 * Returns the project's records grouped into lists under string keys.
	 */
	Map<String, List<ProjectMiddlewareBean>> listDataByProjectCode(String projectCode);

}
