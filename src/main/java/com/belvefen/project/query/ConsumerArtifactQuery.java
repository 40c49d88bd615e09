/*
 * Lists artifacts from projects that a given user is a member of. CP_ARTIFACT is inner-joined with
 * CP_PROJECT_MEMBERS and CP_PROJECT on projectCode, filtered by member user_id and artifact type,
 * and ordered by create_time descending. The selection is narrowed to four artifact columns, the
 * project name and the member columns not excluded.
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
public class ConsumerArtifactQuery implements QueryCreator {

    @Override
    public QuerySupport createQuery(Map<String, Object> paramMap, BeanDefDepository beanDefDepository) {
        BeanEntityDef beanEntityDef = beanDefDepository.getEntityDef("CP_ARTIFACT");
        BeanEntityDef projectMembersEntityDef = beanDefDepository.getEntityDef("CP_PROJECT_MEMBERS");
        BeanEntityDef projectEntityDef = beanDefDepository.getEntityDef("CP_PROJECT");
        // Built without an entity definition because the tables come from the from and join calls
        // below, each under the alias used in bindFields.
        SelectBuilder selectBuilder = new SelectBuilder(paramMap);
        selectBuilder.bindFields("artifact", BeanDefUtils.includeField(beanEntityDef.getFieldList(),"projectCode","artifactId","artifactName","createTime"));
        selectBuilder.bindFields("projectMember", BeanDefUtils.excludeField(projectMembersEntityDef.getFieldList(),"createTime","role","giteeLogin","memberId","userName","userId"));
        selectBuilder.bindFields("project", BeanDefUtils.includeField(projectEntityDef.getFieldList(),"projectName"));
        // Inner joins drop artifacts whose project has no member row or no project row. The member
        // join repeats an artifact once per matching member, so the userId condition is what
        // limits rows to one user's memberships.
        selectBuilder.from("artifact", beanEntityDef)
                .innerJoinOn("projectMember", projectMembersEntityDef,"projectCode")
                .innerJoinOn("project", projectEntityDef,"projectCode")
                .where().and("projectMember.user_id", ConditionBuilder.ConditionType.EQUALS, "userId")
                .and("artifact.artifact_type", ConditionBuilder.ConditionType.EQUALS, "artifactType").orderBy().desc("create_time");
        return selectBuilder.build();
    }
}
