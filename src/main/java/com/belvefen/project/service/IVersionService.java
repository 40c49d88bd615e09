/*
 * Declares the remote version service reached as versionService, with code constants for version,
 * version dependency and version description records. Besides check, add, delete, update and get
 * by id, it looks up one version or a paged ValueMapList by project code. It also fetches
 * description data for a version UUID as a VersionDependentBean.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.service.ValueMapList;

import java.util.Map;

@ProxyService(serviceName = "versionService")
public interface IVersionService {
	
	public static final String CODE_VERSION = "CP_version";
	
	public static final String CODE_VERSION_DEPENDENT = "CP_version_dependent";
	
	public static final String CODE_VERSION_DESCRIPTION = "CP_version_description";

	public Boolean checkVersion(Map map) throws Exception;
	
	public String addData(ValueMap map) throws Exception;
	
	public void deleteData(String[] ids);
	
	public void updateData(ValueMap map) throws Exception;
	
	public VersionBean getData(String versionId);
	
	public VersionBean getDateByProjectCode(String projectCode);
	
	public ValueMapList getDatesByProjectCode(Page pageable, String projectCode);
	
	/**
	 * Description data comes back as a VersionDependentBean, not a VersionBean.
	 */
	public VersionDependentBean getDescription(String versionUUID);
	
	public ValueMapList listData(Page page,Map valueMap);

	
}
