/*
 * Selects dependency rows from one table, filtered by the version id and publish flag taken from
 * paramMap.
 */
package com.belvefen.project.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder.ConditionType;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class VersionDependentQuery implements QueryCreator{

	@Override
	public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {

		BeanEntityDef dependentDef = beanDefDepository.getEntityDef("CP_version_dependent");
		SelectBuilder selectBuilder = new SelectBuilder(dependentDef, paramMap);
				
		// No orderBy is added, so the database returns rows in no guaranteed order, and callers
		// that need a sequence must sort them.
		selectBuilder.where()
					.and("version_id", ConditionType.EQUALS, "versionId")
					.and("is_publish", ConditionType.EQUALS, "isPublish")
				;
		
		return selectBuilder.build();
	}

}
