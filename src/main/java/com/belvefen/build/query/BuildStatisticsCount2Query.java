/*
 * Produces daily build totals. For each complete_year, complete_month and complete_day group, it
 * counts record_id and sums cost_millisecond from the build record entity. Rows are kept only if
 * they match the literal is_building value, the artifactType and projectCode entries, and the
 * branchName prefix. Days come back with the most recent first.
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
 * 1) 每日构建次数
 *
 */
@Component
public class BuildStatisticsCount2Query implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefContainer) {
        BeanEntityDef entityDef = beanDefContainer.getEntityDef(IBuildService.CODE_RECORD);
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);

        selectBuilder.bindAggregate("record_id", AggregateType.COUNT);
        selectBuilder.bindAggregate("cost_millisecond", AggregateType.SUM);
        // Unlike the other conditions, ${0} is an inline value rather than a paramMap key. It
        // compares is_building with 0, the value IBuildService defines as BUILD_NONE.
        selectBuilder.from("", entityDef).where()
                .and( "is_building", ConditionType.EQUALS, "${0}")
                .and( "artifact_type", ConditionType.EQUALS, "artifactType")
                .and( "project_code", ConditionType.EQUALS, "projectCode")
                .and( "branch_name", ConditionType.BEGIN_WITH, "branchName");
        // The three descending sorts run year, then month, then day, so 2 March sorts before 28
        // February of the same year.
        selectBuilder.get()

                .groupBy("complete_year", "complete_month", "complete_day")
                .orderBy().desc("complete_year").desc("complete_month").desc("complete_day");
        return selectBuilder.build();
    }
}
