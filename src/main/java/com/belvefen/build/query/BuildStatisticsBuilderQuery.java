/*
 * Counts finished build records per builder for one project within a date window. A COUNT is bound
 * over artifact_id in the build record entity. Rows are kept only when build_result is not null
 * and create_time lies between startDate and endDate inclusive. The rows are then grouped by
 * builder_user_name and ordered descending by artifact_id.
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
 * 按构建人统计构建次数
 *
 */
@Component
public class BuildStatisticsBuilderQuery implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefContainer) {
        BeanEntityDef entityDef = beanDefContainer.getEntityDef(IBuildService.CODE_RECORD);
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);

        selectBuilder.bindAggregate("artifact_id", AggregateType.COUNT);
        // An empty alias is passed because only one table is queried, and every column below is
        // named unqualified.
        selectBuilder.from("", entityDef).where()
                .and("build_result", ConditionType.IS_NOT_NULL)
                .and( "project_code", ConditionType.EQUALS, "projectCode")
                .and( "create_time", ConditionType.GREATER_OR_EQUALS, "startDate")
                .and( "create_time", ConditionType.LESS_OR_EQUALS, "endDate");
        // Grouping and ordering are added through selectBuilder.get() after the where conditions
        // are set. Each builder_user_name becomes one result row.
        selectBuilder.get()

                .groupBy("builder_user_name")
                .orderBy().desc("artifact_id");
        return selectBuilder.build();
    }
}
