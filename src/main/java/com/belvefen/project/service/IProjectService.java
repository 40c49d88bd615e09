/*
 * Declares the remote project service reached as projectService. It validates, adds, updates,
 * deletes and fetches project records, where getData looks a record up by project code. It also
 * adds organisation members and offers two paged list operations.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

/**
 * 定义中间层服务接口 --项目信息API
 */
@ProxyService(serviceName = "projectService")
public interface IProjectService {
	
	public static final String CODE_DEMO = "CP_PROJECT";
	
	/**
	 * Enable flags use the same numbers, 1 and 2, as the artifact service.
	 */
	public static final Integer ENABLE = 1;

	public static final Integer UENABLE = 2;

	/**
	 * History flag values, 0 for no and 1 for yes.
	 */
	public static final Integer HISTORY_NO = 0;

	public static final Integer HISTORY_YES = 1;


	public Boolean checkProject(Map map) throws Exception;

	public String addData(ValueMap map) throws Exception;
	
	public String addOrgMembers(String orgPath, List<MemberBean> members) throws Exception;
	
	public void deleteData(String[] ids);
	
	public void updateData(ValueMap map) throws Exception;
	
	public ProjectBean getData(String projectCode);
	
	public List<ProjectBean> listData(Page page,Map params);

	/**
	 * A second paged list alongside listData; both take a Page and a raw Map of parameters.
	 */
	public List<ProjectBean> listDataAll(Page page,Map params);
	

}
