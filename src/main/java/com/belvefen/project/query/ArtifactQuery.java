/*
 * Builds the artifact search query over CP_ARTIFACT. Every column except yourconfig is selected,
 * and the criteria keyed by paramMap entries are combined with AND. Rows come back newest first by
 * create_time, then by status ascending.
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
public class ArtifactQuery implements QueryCreator{

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {
        BeanEntityDef beanEntityDef = beanDefDepository.getEntityDef("CP_ARTIFACT");
        SelectBuilder selectBuilder = new SelectBuilder(beanEntityDef, paramMap);
        // Unlike the join queries, which pass an alias per table, the first argument here is
        // empty; yourconfig is the only field left out of the selection.
        selectBuilder.bindFields("",BeanDefUtils.excludeField(beanEntityDef.getFieldList(),new String[]{"yourconfig"}));
        // project_code and artifact_id each get two conditions: projectCode and checkArtifactId
        // match exactly, while likeProjectCode and artifactId match a substring. Since all
        // conditions are ANDed, projectCode abc with likeProjectCode b keeps abc rows, but
        // likeProjectCode x would leave none.
        selectBuilder.where("project_code", ConditionBuilder.ConditionType.EQUALS, "projectCode")
                .and("project_code",ConditionBuilder.ConditionType.CONTAINS, "likeProjectCode")
                .and("artifact_id", ConditionBuilder.ConditionType.CONTAINS, "artifactId")
                .and("artifact_type", ConditionBuilder.ConditionType.EQUALS, "artifactType")
                .and("status", ConditionBuilder.ConditionType.EQUALS, "status")
                .and("artifact_id", ConditionBuilder.ConditionType.EQUALS, "checkArtifactId")
                .and("buildable", ConditionBuilder.ConditionType.EQUALS, "buildable")
                .and("table_prefix", ConditionBuilder.ConditionType.EQUALS, "tablePrefix")
                .orderBy().desc("create_time").asc("status");
        return selectBuilder.build();
    }
}
