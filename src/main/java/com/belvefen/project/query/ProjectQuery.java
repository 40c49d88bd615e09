/*
 * Builds the plain project search over CP_PROJECT alone. It sorts by status ascending, then
 * create_time descending. As a single-table query it uses no aliases, so its conditions name bare
 * columns.
 */
package com.belvefen.project.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ProjectQuery implements QueryCreator{

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {
        BeanEntityDef beanEntityDef = beanDefDepository.getEntityDef("CP_PROJECT");
        // The two-argument constructor takes the entity definition itself, so no from call is
        // needed. All filters below are ANDed, so giving both projectName and checkProjectName
        // requires both to hold.
        SelectBuilder selectBuilder = new SelectBuilder(beanEntityDef, paramMap);
        // This mirrors the filters in ProjectMemberQuery without the member join, so each project
        // appears once. projectCode and projectName match a substring; checkProjectCode and
        // checkProjectName match exactly.
        selectBuilder.where("project_code", ConditionBuilder.ConditionType.CONTAINS, "projectCode")
                .and("project_name", ConditionBuilder.ConditionType.CONTAINS, "projectName")
                .and("project_name", ConditionBuilder.ConditionType.EQUALS, "checkProjectName")
                .and("project_code", ConditionBuilder.ConditionType.EQUALS, "checkProjectCode")
                .and("project_manager", ConditionBuilder.ConditionType.CONTAINS, "projectManager")
                .and("status", ConditionBuilder.ConditionType.EQUALS, "status")
                .and("is_history", ConditionBuilder.ConditionType.EQUALS, "isHistory")
                .orderBy().asc("status").desc("create_time");
        return selectBuilder.build();
    }

}
