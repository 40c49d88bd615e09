/*
 * Builds a select over artifacts left-joined to their version history on artifactId, filtered by
 * project code, artifact id and buildable flag from paramMap. createQuery looks up both entity
 * definitions, binds the fields under the artifact and history aliases, and then adds the join,
 * conditions and ordering before build().
 */
package com.belvefen.project.query;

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
public class ArtifactVersionHistoryQuery implements QueryCreator{

	@Override
	public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {

		BeanEntityDef history = beanDefDepository.getEntityDef("CP_artifact_version_history");
		BeanEntityDef artifact = beanDefDepository.getEntityDef("CP_ARTIFACT");
		
		SelectBuilder select = new SelectBuilder(paramMap);
		
		select.bindFields("artifact", BeanDefUtils.includeField(artifact.getFieldList(), new String[] {"artifactId","projectCode","artifactType"}));
		// History's projectCode and artifactId are left out, so those values come only from the
		// artifact side of the join.
		select.bindFields("history", BeanDefUtils.excludeField(history.getFieldList(), new String[] {"projectCode","artifactId"}));

		select.from("artifact", artifact).leftJoinOn("history", history, "artifactId")
			.where()
			.and("artifact.project_code", ConditionType.EQUALS, "projectCode")
			.and("artifact.artifact_id", ConditionType.EQUALS, "artifactId")
			.and("artifact.buildable", ConditionType.EQUALS, "buildable")
			
			.orderBy().desc("artifact.artifact_id").desc("history.create_time");

		return select.build();
	}

}
