/*
 * Declares the remote artifact service, which callers reach by the service name artifactService
 * through the ProxyService annotation. It covers artifact records (check, add, delete, update, get
 * and list) and version-history records. It also covers repository membership, starting artifacts
 * in an environment, listing branches and pushing code as a zip stream. Records go in as a
 * ValueMap or raw Map and come back as ArtifactBean lists or a ValueMapList.
 */
package com.belvefen.project.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.service.ValueMapList;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

@ProxyService(serviceName = "artifactService")
public interface IArtifactService {
	
	public static final String CODE_DEMO = "CP_ARTIFACT";

	public static final String CODE_ARTIFACT_VERSION_HISTORY = "CP_artifact_version_history";
		
	/**
	 * The same numbers, 1 and 2, as ArtifactBean's buildable codes.
	 */
	public static final Integer ENABLE = 1;
	public static final Integer UENABLE = 2;

	public Boolean checkArtifact(Map map) throws Exception;
	
	public String addData(ValueMap map) throws Exception;
	
	public String addReposMembers(String projectCode, String reposPath, List<MemberBean> members) throws Exception;
	
	/**
	 * Takes an array of ids and declares no checked exception, unlike addData and updateData.
	 */
	public void deleteData(String[] ids);
	
	public void updateData(ValueMap map) throws Exception;
	
	public ArtifactBean getData(String artifactId);
	
	public List<ArtifactBean> listDataNotPage(Map params);
	
	public List<ArtifactBean> listArtifactFullData(Page page,Map params);

	public ValueMapList listArtifactVersionHistoryData(Map valueMap);

	/**
	 * 添加构件修改记录
	 */
	public String addArtifactVersionData(ValueMap data) throws Exception;
	
	/**
	 * The artifactIds array is passed through as given, and paramMap is an untyped map.
	 */
	public void startArtifact(String environment, Map paramMap, String[] artifactIds);
	
	public List<String> branchList(String artifactId) throws Exception;
	
	public String pushArtifactCode(String userId, String artifactId, String branchName, InputStream zip);

	public List<ArtifactBean> listConsumerArtifact(Map<String, Object> valueMap);
	
}
