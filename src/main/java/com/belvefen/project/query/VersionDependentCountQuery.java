/*
 * Counts dependents per version: for the versions named under versionIDs it returns one row per
 * version_id, with the number of its dependent_id entries under the alias count.
 */
package com.belvefen.project.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder.ConditionType;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder.AggregateType;
import com.belvefen.kduck.utils.BeanDefUtils;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class VersionDependentCountQuery implements QueryCreator{

	@Override
	public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {
		
		BeanEntityDef dependentDef = beanDefDepository.getEntityDef("CP_version_dependent");
		SelectBuilder select = new SelectBuilder(dependentDef, paramMap);
		
		// Only versionId and dependentId are selected, so every column is either grouped
		// (version_id) or aggregated (dependent_id), as GROUP BY requires.
		select.bindFields("", BeanDefUtils.includeField(dependentDef.getFieldList(), new String[] {"versionId", "dependentId"}));
		select.bindAggregate("dependent_id", AggregateType.COUNT);

		// For example, versions A and B with three and one dependents give two rows: A with 3 and
		// B with 1.
		select.where().and("version_id", ConditionType.IN, "versionIDs", true).groupBy("version_id");
		select.bindAlias("dependent_id", "count");
		return select.build();
	}

}
