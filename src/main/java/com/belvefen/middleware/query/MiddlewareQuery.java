/*
 * Builds the listing query for middleware records. It looks up the CP_Middleware entity definition
 * and filters the type and status columns by equality against the same-named paramMap keys.
 * Results sort by type ascending, then status descending. MiddlewareServiceImpl.listData obtains
 * it through getQuery, fed by the controller's type and status parameters.
 */
package com.belvefen.middleware.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;
import com.belvefen.middleware.service.IMiddlewareService;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class MiddlewareQuery implements QueryCreator{

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {
        BeanEntityDef beanEntityDef = beanDefDepository.getEntityDef(IMiddlewareService.CODE_DEMO);
        SelectBuilder selectBuilder = new SelectBuilder(beanEntityDef, paramMap);
        selectBuilder.where("type", ConditionBuilder.ConditionType.EQUALS, "type")
                .and("status", ConditionBuilder.ConditionType.EQUALS, "status")
                .orderBy().asc("type").desc("status");
        return selectBuilder.build();
    }
}
