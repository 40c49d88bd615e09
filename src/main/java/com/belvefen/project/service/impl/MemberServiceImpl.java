/*
 * Manages project membership, keeping each CP_PROJECT_MEMBERS row matched by a member of the git
 * server organisation named by its project code. addData calls repeatUser first, then inserts the
 * row and adds the organisation member. deleteData reads the rows' projectCode and giteeLogin,
 * removes each member from the organisation and deletes the rows only afterwards. The listData
 * methods give other services the member rows, as ArtifactServiceImpl does when granting
 * repository access.
 */
package com.belvefen.project.service.impl;

import com.belvefen.gitserver.GitServiceException;
import com.belvefen.gitserver.IGitService;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.service.ValueMapList;
import com.belvefen.kduck.utils.BeanDefUtils;
import com.belvefen.project.query.MemberQuery;
import com.belvefen.project.service.IMemberService;
import com.belvefen.project.service.MemberBean;
import com.belvefen.project.service.ProjectBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Project members are CP_PROJECT_MEMBERS rows mirrored as git server organisation members.
 */
@Component
public class MemberServiceImpl extends DefaultService implements IMemberService {
    private final Log log = LogFactory.getLog(this.getClass());

    @Autowired
    IGitService gitService;

    @Transactional
    @Override
    public String addData(ValueMap valueMap) throws Exception {
        // A user already in the project gets an empty string back with no insert and no git call,
        // so adding the same user twice leaves one row.
        if(repeatUser(valueMap.getValueAsString("projectCode"), valueMap.getValueAsString("userId"))){
            return "";
        }
        try {
            // The row is written before the organisation call; a git failure is logged and
            // rethrown.
            super.add("CP_PROJECT_MEMBERS", valueMap);
            // 调用gitee接口写入数据
            gitService.addOrgMember(valueMap.getValueAsString("projectCode"), valueMap);
        } catch (GitServiceException e) {
            log.debug(e.getMessage());
            throw e;
        }
        // 返回的memberId值
        return valueMap.getValueAsString("memberId");
    }


    /**
    * @Title: deleteData
    * @Description: 删除项目成员
    * */
    @Override
    public void deleteData(String[] ids) throws Exception {
        // 根据成员id获取projectCode giteeLogin
        Map<String,Object> paramMap = ParamMap.create("memberId", ids).toMap();
        QuerySupport querySupport = super.getQuery(MemberQuery.class, paramMap);
        // Only projectCode and giteeLogin are selected; each row is then handed to
        // deleteOrgMember.
        ValueMapList list = super.list(querySupport, fieldList -> BeanDefUtils.includeAliasField(fieldList, "projectCode", "giteeLogin"));
        List<Object> projectCodes =  list.getValueList("projectCode");
        try {
            for(int i=0; i<list.size(); i++){
                // Every member is removed from the organisation of the first row's projectCode.
                gitService.deleteOrgMember(projectCodes.get(0).toString(), list.get(i));
            }
            // Rows are deleted only after all organisation removals succeed; if one fails, no row
            // is deleted, but members removed before it stay removed.
            super.delete("CP_PROJECT_MEMBERS",ids);

        } catch (GitServiceException e) {
            log.debug(e.getMessage());
            throw e;
        }
    }

    /**
    * @Title: updateData
    * @Description: 暂无
    * */
    @Override
    public void updateData(ValueMap valueMap) {
    }

    /**
    * @Title: repeatUser
    * @Description: 用户重复
    * */
    public boolean repeatUser(String projectCode, String userId){
        Map<String,Object> paramMap = ParamMap.create("projectCode", projectCode).set("userId", userId).toMap();
        QuerySupport query = super.getQuery(MemberQuery.class, paramMap);

        // Only the userId column is fetched; any returned row means the pair already exists.
        ValueMapList list = super.list(query, fieldList -> BeanDefUtils.includeAliasField(fieldList, "userId"));
        List<Object> userIds = list.getValueList("userId");
        if(userIds.size() > 0){
            return true;
        }
        return false;
    }

    /**
    * @Title: getData
    * @Description: 暂无
    * */
    @Override
    public ProjectBean getData(String code) {
        return null;
    }

    /**
     * @Description :  获取成员表数据
     * */
    @Override
    public List<MemberBean> listData(Page page, Map paramMap) {
        QuerySupport query = super.getQuery(MemberQuery.class, paramMap);
        // page may be null; ArtifactServiceImpl.updateData passes null to get all members of a
        // project.
        return super.listForBean(query, page,MemberBean::new);
    }

    @Override
    public ValueMapList listData(Map paramMap) {
        QuerySupport query = super.getQuery(MemberQuery.class, paramMap);
        // Same MemberQuery filter as the bean form, but returns raw rows without paging.
        return super.list(query);
    }
}
