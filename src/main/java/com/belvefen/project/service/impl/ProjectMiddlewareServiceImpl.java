/*
 * Stores and queries the middleware a project uses. Add, update, delete and get go to
 * DefaultService under the CODE_DEMO entity code, while list and existence checks build a
 * ProjectMiddlewareQuery from a parameter map. The two delete-by-filter methods list the matching
 * rows first and then delete them by id, so no delete is issued when nothing matches.
 * listDataByProjectCode regroups the enabled rows by environment.
 */
package com.belvefen.project.service.impl;

import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.middleware.service.IMiddlewareService;
import com.belvefen.project.query.ProjectMiddlewareQuery;
import com.belvefen.project.service.IProjectMiddlewareService;
import com.belvefen.project.service.ProjectMiddlewareBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Middleware a project uses, CP_project_middleware rows read through ProjectMiddlewareQuery.
 */
@Service
public class ProjectMiddlewareServiceImpl extends DefaultService implements IProjectMiddlewareService {

    @Override
    public String addData(ValueMap valueMap) throws Exception {
        // The key returned by DefaultService.add is turned into text with toString, so callers
        // receive the id as a String.
        Serializable id = super.add(IProjectMiddlewareService.CODE_DEMO, valueMap);
        return id.toString();
    }

    @Override
    public void deleteData(String[] ids) {
        super.delete(IProjectMiddlewareService.CODE_DEMO, ids);
    }

    @Override
    public void deleteDataByProjectCode(String projectCode) {
        // The filter carries projectCode alone, so rows are matched whatever their type.
        deleteFound(ParamMap.create("projectCode", projectCode).toMap());
    }

    @Override
    public void deleteDataByType(String projectCode, Integer type) {
        deleteFound(ParamMap.create("projectCode", projectCode).set("type", type).toMap());
    }

    /**
     * Lists with a null page, so every match is collected, then maps each bean to its id. The
     * length check skips the delete call when the list is empty.
     */
    private void deleteFound(Map<String, Object> paramMap) {
        String[] ids = listData(null, paramMap).stream().map(ProjectMiddlewareBean::getProjectMiddlewareId).toArray(String[]::new);
        if (ids.length > 0) {
            deleteData(ids);
        }
    }

    @Override
    public void updateData(ValueMap valueMap) throws Exception {
        super.update(IProjectMiddlewareService.CODE_DEMO, valueMap);
    }

    @Override
    public ProjectMiddlewareBean getData(String id) {
        return super.getForBean(IProjectMiddlewareService.CODE_DEMO, id, ProjectMiddlewareBean::new);
    }

    @Override
    public boolean haveDataByProjectCode(String projectCode) {
        // Builds the same query as listData with only projectCode set, then lets DefaultService
        // report whether any row matches, without loading beans.
        QuerySupport query = super.getQuery(ProjectMiddlewareQuery.class, ParamMap.create("projectCode", projectCode).toMap());
        return super.exist(query);
    }

    @Override
    public List<ProjectMiddlewareBean> listData(Page page, Map paramMap) {
        QuerySupport query = super.getQuery(ProjectMiddlewareQuery.class, paramMap);
        return super.listForBean(query, page, ProjectMiddlewareBean::new);
    }

    /**
     * The project's enabled rows keyed by each environment of their comma-separated useRange, so
     * a row used in "test,prod" is listed under both.
     */
    @Override
    public Map<String, List<ProjectMiddlewareBean>> listDataByProjectCode(String projectCode) {
        // Only rows whose status is IMiddlewareService.ENABLE are read.
        Map<String, Object> paramMap = ParamMap.create("projectCode", projectCode).set("status", IMiddlewareService.ENABLE).toMap();
        Map<String, List<ProjectMiddlewareBean>> result = new HashMap<>();
        for (ProjectMiddlewareBean bean : listData(null, paramMap)) {
            // Each environment name is trimmed, so a useRange of "test, prod" gives the keys test
            // and prod. A null useRange gives an empty array, so that bean appears under no key.
            for (String env : StringUtils.commaDelimitedListToStringArray(bean.getUseRange())) {
                // computeIfAbsent creates a list the first time a key appears, so the map holds
                // only environments that occur in some row.
                result.computeIfAbsent(env.trim(), k -> new ArrayList<>()).add(bean);
            }
        }
        return result;
    }
}
