/*
 * Lists projects with their versions by left-joining the project table to the version table on
 * projectCode. The result is narrowed by project code, history flag, publish flag and product
 * version, and sorted by version creation time with the newest first.
 */
package com.belvefen.project.query;

import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.ConditionBuilder.ConditionType;
import com.belvefen.kduck.dao.sqlbuilder.SelectBuilder;
import com.belvefen.kduck.utils.BeanDefUtils;
import com.belvefen.project.service.IProjectService;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class VersionQuery implements QueryCreator{

	@Override
	public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {

		BeanEntityDef versionDef = beanDefDepository.getEntityDef("CP_version");
		SelectBuilder selectBuilder = new SelectBuilder(paramMap, true);

		BeanEntityDef projectDef = beanDefDepository.getEntityDef("CP_PROJECT");

		// Project createTime and version projectCode are dropped, the latter because the project
		// side of the join already supplies the code.
		selectBuilder.bindFields("project", BeanDefUtils.excludeField(projectDef.getFieldList(), new String[] {"createTime"}));
		selectBuilder.bindFields("version", BeanDefUtils.excludeField(versionDef.getFieldList(), new String[] {"projectCode"}));

		selectBuilder.from("project", projectDef).leftJoinOn("version", versionDef, "projectCode")
			.where().and("project.project_code",ConditionType.EQUALS, "projectCode")
				.and("project.is_history", ConditionType.EQUALS, "${"+IProjectService.HISTORY_NO+"}")
				.and("version.is_publish", ConditionType.EQUALS, "isPublish")
				.and("version.product_version", ConditionType.EQUALS, "productVersion")
	
				.orderBy().desc("version.create_time")
				;					
				
		return selectBuilder.build();
	}

}
