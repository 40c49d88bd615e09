/*
 * Counts finished build records per artifact_id for branches whose name begins with master, within
 * one project and a startDate to endDate window on create_time. The count runs over record_id in
 * the build record entity, and groups are ordered by record_id descending.
 */
package com.belvefen.build.query;

import com.belvefen.build.service.IBuildService;
import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder.ConditionType;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder.AggregateType;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 3) master分支总构建构件
 *
 */
@Component
public class BuildStatisticsMasterQuery implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefContainer) {
        BeanEntityDef entityDef = beanDefContainer.getEntityDef(IBuildService.CODE_RECORD);
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);

        selectBuilder.bindAggregate("record_id", AggregateType.COUNT);
        // ${'master%'} is an inline value, not a paramMap key, so callers cannot change the
        // prefix. Any branch whose name begins with master, such as master-hotfix, is counted
        // along with master itself.
        selectBuilder.from("", entityDef).where()
                .and("build_result", ConditionType.IS_NOT_NULL)
                .and( "branch_name", ConditionType.BEGIN_WITH, "${'master%'}")
                .and( "project_code", ConditionType.EQUALS, "projectCode")
                .and( "create_time", ConditionType.GREATER_OR_EQUALS, "startDate")
                .and( "create_time", ConditionType.LESS_OR_EQUALS, "endDate");
        selectBuilder.get()
                .groupBy("artifact_id")
                .orderBy().desc("record_id");
        return selectBuilder.build();
    }
}
