/*
 * Lists the middleware linked to a project. Rows of CP_project_middleware are left-joined to the
 * CP_Middleware entity on middlewareId and filtered by project code and by the middleware's status
 * and type. No ordering is applied.
 */
package com.belvefen.project.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;
import com.belvefen.kduck.utils.BeanDefUtils;
import com.belvefen.middleware.service.IMiddlewareService;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ProjectMiddlewareQuery implements QueryCreator{

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {
        BeanEntityDef middlewareEntityDef = beanDefDepository.getEntityDef(IMiddlewareService.CODE_DEMO);
        BeanEntityDef projectMiddlewareEntityDef = beanDefDepository.getEntityDef("CP_project_middleware");
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);
        // username, password and middlewareId are dropped from the middleware side, and type from
        // the link side, so the only type column selected is the middleware's.
        selectBuilder.bindFields("middleware",BeanDefUtils.excludeField(middlewareEntityDef.getFieldList(),"username","password","middlewareId"));
        selectBuilder.bindFields("projectMiddlewareDef",BeanDefUtils.excludeField(projectMiddlewareEntityDef.getFieldList(),"type"));
        // The left join keeps link rows that have no matching middleware, with NULL middleware
        // columns. A status or type condition in the WHERE clause removes such rows, since NULL
        // never equals a value.
        selectBuilder.from("projectMiddlewareDef", projectMiddlewareEntityDef)
                .leftJoinOn("middleware", middlewareEntityDef, "middlewareId")
                .where()
                .and("projectMiddlewareDef.project_code", ConditionBuilder.ConditionType.EQUALS, "projectCode")
                .and("middleware.status", ConditionBuilder.ConditionType.EQUALS, "status")
                .and("middleware.type", ConditionBuilder.ConditionType.EQUALS, "type");
        return selectBuilder.build();
    }
}
