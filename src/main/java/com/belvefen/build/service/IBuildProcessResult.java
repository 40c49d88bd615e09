/*
 * Declares the remote buildProcessResult service for adding, updating, fetching and paging build
 * process results, taking ValueMap input and returning BuildProcessResultBean instances.
 */
package com.belvefen.build.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

/**
 * 构建流程结果
 * */
@ProxyService(serviceName = "buildProcessResult")
public interface IBuildProcessResult {

	/**
	 * BuildProcessResultQuery looks up this entity code in the BeanDefDepository to use as its
	 * root table.
	 */
	String CODE = "CP_build_process_result";

	/**
	 * 新增数据
	 *
	 * @param valueMap
	 */
	String addData(ValueMap valueMap) throws Exception;

	/**
	 * 更新
	 *
	 * @param valueMap
	 */
	void updateData(ValueMap valueMap) throws Exception;

	/**
	 * 数据描述
	 *
	 * @param buildResultId
	 * @return
	 */
	BuildProcessResultBean getData(String buildResultId);

	/**
	 * 数据描述列表
	 *
	 * @return
	 */
	List<BuildProcessResultBean> listData(Page page, Map paramMap);

}
