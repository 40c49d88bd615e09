/*
 * Builds the build-record listing by joining the build parameter table (alias param) to the build
 * record table (alias record) on recordId. Both entity definitions are resolved from the
 * BeanDefDepository through the IBuildService codes. The query selects every record field and
 * every parameter field except recordId and createTime. The optional filters read from paramMap
 * are ANDed, and rows are sorted by record.create_time, newest first.
 */
package com.belvefen.build.query;

import com.belvefen.build.service.IBuildService;
import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder.ConditionType;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;
import com.belvefen.kduck.utils.BeanDefUtils;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class BuildRecordQuery implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefContainer) {
        //获取构建记录的定义
        BeanEntityDef recordEntity = beanDefContainer.getEntityDef(IBuildService.CODE_RECORD);
        //获取参数定义
        BeanEntityDef paramEntity = beanDefContainer.getEntityDef(IBuildService.CODE_PARAM);
        //创建查询
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);
        // recordId and createTime are dropped from the param columns because the record alias
        // already selects fields under those names, so each name appears only once in a result
        // row.
        selectBuilder.bindFields("param", BeanDefUtils.excludeField(paramEntity.getFieldList(), "recordId", "createTime"));
        selectBuilder.bindFields("record", recordEntity.getFieldList());
        // artifact_id is filtered twice, with CONTAINS against artifactId and with IN against
        // artifactIds, so a caller can pass a fragment of an id or a list of whole ids.
        selectBuilder.from("param", paramEntity)
                .innerJoinOn("record", recordEntity, "recordId")
                .where()
                .and( "record.project_code", ConditionType.EQUALS, "projectCode")
                .and( "record.artifact_id", ConditionType.CONTAINS, "artifactId")
                .and( "record.branch_name", ConditionType.EQUALS, "branchName")
                .and( "record.builder_user_name", ConditionType.CONTAINS, "builderUserName")
                .and( "record.is_building", ConditionType.EQUALS, "isBuilding")
                .and( "record.build_result", ConditionType.EQUALS, "buildResult")
                .and( "record.artifact_id", ConditionType.IN, "artifactIds")
                .orderBy()
                .desc("record.create_time");
        return selectBuilder.build();
    }
}
