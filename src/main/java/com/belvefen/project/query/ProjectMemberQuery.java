/*
 * Searches projects together with their membership rows. CP_PROJECT is inner-joined to
 * CP_PROJECT_MEMBERS on projectCode, every project column is selected plus the member columns not
 * excluded, and the project filters are ANDed with a member user_id match. Results sort by status
 * ascending, then create_time descending.
 */
package com.belvefen.project.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;
import com.belvefen.kduck.utils.BeanDefUtils;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ProjectMemberQuery implements QueryCreator{

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {
        BeanEntityDef projectEntityDef = beanDefDepository.getEntityDef("CP_PROJECT");
        BeanEntityDef projectMemberEntityDef = beanDefDepository.getEntityDef("CP_PROJECT_MEMBERS");
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);
        selectBuilder.bindFields("project",projectEntityDef.getFieldList());
        // Four member fields, among them createTime and role, are left out of the selection, while
        // every project field is kept.
        selectBuilder.bindFields("projectMember",BeanDefUtils.excludeField(projectMemberEntityDef.getFieldList(),"createTime","role","giteeLogin","memberId"));
        // Because of the inner join, a project without any member row never appears. A project
        // with three member rows matches three times before the userId condition narrows it to
        // that user's row.
        selectBuilder.from("project",projectEntityDef)
                .innerJoinOn("projectMember",projectMemberEntityDef,"projectCode")
                .where().and("project.project_code", ConditionBuilder.ConditionType.CONTAINS, "projectCode")
                .and("project.project_name", ConditionBuilder.ConditionType.CONTAINS, "projectName")
                .and("project.project_name", ConditionBuilder.ConditionType.EQUALS, "checkProjectName")
                .and("project.project_code", ConditionBuilder.ConditionType.EQUALS, "checkProjectCode")
                .and("project.project_manager", ConditionBuilder.ConditionType.CONTAINS, "projectManager")
                .and("project.status", ConditionBuilder.ConditionType.EQUALS, "status")
                .and("project.is_history", ConditionBuilder.ConditionType.EQUALS, "isHistory")
                .and("projectMember.user_id", ConditionBuilder.ConditionType.EQUALS, "userId")
                .orderBy().asc("status").desc("create_time");
        return selectBuilder.build();
    }
}
