/*
 * Declares the remote member service reached as memberService. It offers add, delete, update and
 * get, where getData returns a ProjectBean. It also has two listData overloads: a paged one that
 * returns MemberBean entries and an unpaged one that returns a ValueMapList.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.service.ValueMapList;

import java.util.List;
import java.util.Map;

/**
 * 成员API
 */
@ProxyService(serviceName = "memberService")
public interface IMemberService {
	public static final String CODE_DEMO = "CP_PROJECT_MEMBERS";

	public String addData(ValueMap map) throws Exception;

	public void deleteData(String[] ids) throws Exception;

	public void updateData(ValueMap map);

	public ProjectBean getData(String id);

	/**
	 * The paged overload returns typed MemberBean entries, while the single-map overload below
	 * returns raw ValueMapList rows.
	 */
	public List<MemberBean> listData(Page page, Map params);

	/**
	 * 根据项目UUID获取项目成员信息
	 */
	public ValueMapList listData(Map valueMap);
}
