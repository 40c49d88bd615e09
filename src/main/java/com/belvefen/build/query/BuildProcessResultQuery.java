/*
 * Builds the select query for build process results. It uses the entity definition registered
 * under IBuildProcessResult.CODE as its only table, filters by the artifactId and recordId entries
 * of paramMap, and sorts the newest create_time first.
 */
package com.belvefen.build.query;

import com.belvefen.build.service.IBuildProcessResult;
import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder.ConditionType;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class BuildProcessResultQuery implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefContainer) {
        //获取构件流程结果的定义作为根表
        BeanEntityDef processResultEntity = beanDefContainer.getEntityDef(IBuildProcessResult.CODE);
        //创建查询
        SelectBuilder selectBuilder = new SelectBuilder(processResultEntity, paramMap);
        // The third argument names the paramMap entry that supplies the compared value; it is not
        // a literal. The two conditions are joined with AND.
        selectBuilder.where().and( "artifact_id", ConditionType.EQUALS, "artifactId")
                .and( "record_id", ConditionType.EQUALS, "recordId")
                .orderBy().desc("create_time");
        return selectBuilder.build();
    }
}
