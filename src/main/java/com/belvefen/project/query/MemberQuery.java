/*
 * Selects project member rows from one table, filtered by project code and user id, limited to a
 * set of member ids, and sorted newest first.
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
public class MemberQuery implements QueryCreator{

	@Override
	public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {		
		BeanEntityDef memberDef = beanDefDepository.getEntityDef("CP_PROJECT_MEMBERS");
		SelectBuilder selectBuilder = new SelectBuilder(memberDef, paramMap);
				
		selectBuilder.where("project_code", ConditionType.EQUALS, "projectCode")
							.and("user_id", ConditionType.EQUALS, "userId")
							.and("member_id", ConditionType.IN, "memberId")
							.orderBy().desc("create_time");
				
		return selectBuilder.build();
	}

}
