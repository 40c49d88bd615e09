/*
 * Stores project versions with their optional description and dependent rows, and reads versions
 * back with their dependents attached. Reads build a VersionQuery from a parameter map, then look
 * up dependents by each row's versionId. getDateByProjectCode and getDatesByProjectCode attach the
 * full dependent list per version. listData instead collapses rows per project and runs one count
 * query for all versions. addData writes the version first, then copies its versionId into the
 * description and the dependent rows before inserting them.
 */
package com.belvefen.project.service.impl;

import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.service.ValueMapList;
import com.belvefen.project.query.VersionDependentCountQuery;
import com.belvefen.project.query.VersionDependentQuery;
import com.belvefen.project.query.VersionQuery;
import com.belvefen.project.service.IVersionService;
import com.belvefen.project.service.VersionBean;
import com.belvefen.project.service.VersionDependentBean;
import com.belvefen.project.service.VersionDescriptionBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

@Component
public class VersionServiceImpl extends DefaultService implements IVersionService {
     private final Log log =  LogFactory.getLog(getClass());
    @Override
	public Boolean checkVersion(Map paramMap) throws Exception {
		   // Whether any row matches VersionQuery with the caller's parameters.
		   QuerySupport query = super.getQuery(VersionQuery.class, paramMap);
		   return  super.exist(query);
	}

	@Override
	@Transactional
	public String addData(ValueMap valueMap) throws Exception {
		// The version row is inserted first; versionId is read from valueMap afterwards and
		// stamped onto the child rows so they all refer to this version.
		super.add("CP_version", valueMap);
		// The caller must pass a VersionBean, otherwise this cast throws ClassCastException.
		VersionBean versionBean=(VersionBean)valueMap;
		if(!ObjectUtils.isEmpty(versionBean.getVersionDescriptionBean())){
			VersionDescriptionBean versionDescriptionBean=versionBean.getVersionDescriptionBean();
			versionDescriptionBean.setVersionId(valueMap.getValueAsString("versionId"));
			super.add("CP_version_description", versionDescriptionBean);
		}
		List<VersionDependentBean> versionDependentBean = valueMap.getValueAsList("versionDependentBean");
		for (VersionDependentBean versionDependent : versionDependentBean) {
			versionDependent.setVersionId(valueMap.getValueAsString("versionId"));
		}
		// Dependents are inserted in one batch under the same @Transactional boundary as the
		// version and description inserts.
		super.batchAdd("CP_version_dependent", versionDependentBean);
		return valueMap.getValueAsString("versionId");
	}

	@Override
    public void deleteData(String[] ids) {
    }

	@Override
	public void updateData(ValueMap valueMap) throws Exception {
	}

	@Override
	public VersionBean getData(String id) {
		return null;
	}

	@Override
	public VersionBean getDateByProjectCode(String projectCode) {
		// Stays null when the query returns no rows or the first row has no versionId, so callers
		// must check for null.
		VersionBean versionBean=null;
		Map<String, Object> paramMap=ParamMap.create("projectCode", projectCode).toMap();
		QuerySupport query = super.getQuery(VersionQuery.class, paramMap);
		ValueMapList listProjectVersion = super.list(query);
		// Only the first matching row is used; any further versions of the project are ignored
		// here.
		if(listProjectVersion.size()>0 && StringUtils.hasText(listProjectVersion.get(0).getValueAsString("versionId"))){
			ValueMap valueMap = listProjectVersion.get(0);
			String versionId = valueMap.getValueAsString("versionId");
			Map<String, Object> dependentParamMap=ParamMap.create("versionId", versionId).toMap();
			QuerySupport versionDependentQuery = super.getQuery(VersionDependentQuery.class, dependentParamMap);
			List<VersionDependentBean> versionDependentBeans = super.listForBean(versionDependentQuery, VersionDependentBean::new);
			// Dependents are stored on the row under versionDependentBean before it is wrapped, so
			// the bean carries them.
			valueMap.setValue("versionDependentBean", versionDependentBeans);
			versionBean=new VersionBean(valueMap);
		}
		return versionBean;
	}

	@Override
	public ValueMapList getDatesByProjectCode(Page page, String projectCode) {
		Map<String, Object> paramMap=ParamMap.create("projectCode", projectCode).toMap();
		QuerySupport query = super.getQuery(VersionQuery.class, paramMap);
		// Paged query; dependents are then fetched with one VersionDependentQuery per returned
		// row.
		ValueMapList listProjectVersions = super.list(query, page);
		for (ValueMap valueMap:listProjectVersions) {
			String versionId = valueMap.getValueAsString("versionId");
			// A project without versions comes back as one row without versionId: no dependents.
			if(!StringUtils.hasText(versionId)){
				continue;
			}
			Map<String, Object> dependentParamMap=ParamMap.create("versionId", versionId).toMap();
			QuerySupport versionDependentQuery = super.getQuery(VersionDependentQuery.class, dependentParamMap);
			List<VersionDependentBean> versionDependentBeans = super.listForBean(versionDependentQuery, VersionDependentBean::new);
			valueMap.setValue("versionDependentBean", versionDependentBeans);
		}
		return listProjectVersions;
	}


	@Override
	public VersionDependentBean getDescription(String versionID) {
			
		return null;
	}
	
	

	@Override
	public ValueMapList listData(Page page, Map paramMap) {
		QuerySupport query = super.getQuery(VersionQuery.class, paramMap);
		ValueMapList projectVersions = super.list(query, page);
		ArrayList<String> versionIds = new ArrayList<>();
		// Paging happens before this step, so a page can hold fewer rows than its size after
		// duplicates are dropped.
		projectVersions=duplicateRemoval(projectVersions);
		for (ValueMap projectVersion : projectVersions) {
			if (StringUtils.hasText(projectVersion.getValueAsString("versionId"))) {
				versionIds.add(projectVersion.getValueAsString("versionId"));
			}
		}
		// All collected ids go into one count query rather than one query per version.
		Map<String, Object> dependentParamMap=ParamMap.create("versionIDs", versionIds).toMap();
		QuerySupport versionDependentCountQuery = super.getQuery(VersionDependentCountQuery.class, dependentParamMap);
		ValueMapList versionDependents = super.list(versionDependentCountQuery);
		for (ValueMap valueMap : projectVersions) {
			String versionID = valueMap.getValueAsString("versionId");
			// count is 0 unless the count query found a row for this version.
			if (versionDependents.size() != 0 && StringUtils.hasText(versionID)) {
				valueMap.setValue("count", 0);
				// Scans every count row; if several rows share this versionId, the last one's
				// count is the value kept.
				for (ValueMap versionDependent : versionDependents) {
					String parentVersionId = versionDependent.getValueAsString("versionId");
					if (versionID.equals(parentVersionId)) {
						Integer count = versionDependent.getValueAsInteger("count");
						valueMap.setValue("count", count);
					}
				}
				continue;
			}else {
				valueMap.setValue("count", 0);
			}
		}
		return projectVersions;
	}

	/**
	 * Keeps only the first row of each run of consecutive rows with the same projectCode. For
	 * example, projectCodes A, A, B, A yield A, B, A, because a duplicate that is not adjacent
	 * starts a new run. Input order therefore decides what survives.
	 */
	private ValueMapList duplicateRemoval(ValueMapList projectVersions) {
		String lastProjectCode="";
		ValueMapList valueMaps = new ValueMapList();
		for (ValueMap projectVersion : projectVersions) {
			// An empty last code means no comparison is possible. This holds for the first row,
			// and for any row after one whose projectCode was empty, so such a row is always kept.
			if(StringUtils.isEmpty(lastProjectCode)){
				valueMaps.add(projectVersion);
				lastProjectCode=projectVersion.getValueAsString("projectCode");
			}else {
				if(!lastProjectCode.equals(projectVersion.getValueAsString("projectCode"))){
					valueMaps.add(projectVersion);
					lastProjectCode=projectVersion.getValueAsString("projectCode");
				}
			}
		}
		return valueMaps;
	}


}
