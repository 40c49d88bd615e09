/*
 * Counts finished build records for one project between startDate and endDate, grouped by
 * build_result and artifact_id. The count runs over record_id in the build record entity, and rows
 * with a null build_result are skipped. Groups are ordered by build_result and then by record_id,
 * both descending.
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

@Component
public class BuildStatisticsCountQuery implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefContainer) {
        BeanEntityDef entityDef = beanDefContainer.getEntityDef(IBuildService.CODE_RECORD);
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);

        selectBuilder.bindAggregate("record_id", AggregateType.COUNT);
        selectBuilder.from("", entityDef).where()
                .and("build_result", ConditionType.IS_NOT_NULL)
                .and( "project_code", ConditionType.EQUALS, "projectCode")
                .and( "create_time", ConditionType.GREATER_OR_EQUALS, "startDate")
                .and( "create_time", ConditionType.LESS_OR_EQUALS, "endDate");
        // Each result row is one artifact under one outcome, so an artifact built with two
        // different build_result values yields two rows, each with its own count.
        selectBuilder.get()

                .groupBy("build_result", "artifact_id")
                .orderBy().desc("build_result").desc("record_id");
        return selectBuilder.build();
    }
}
