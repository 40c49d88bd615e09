/*
 * Manages project records in the CP_PROJECT table and ties each one to a Git organization and a
 * member list. Creating a project inserts the row, asks gitService for an organization, stores its
 * URL on the same map, then goes through updateData, which rewrites the row and registers every
 * member through memberService. Readers build a ProjectQuery or ProjectMemberQuery from the
 * caller's parameters, and the full listing also attaches members and artifacts to each project.
 * Duplicate-key failures on the write paths are logged and rethrown as GitServiceException, so
 * callers see that type for both Git and key conflicts.
 */
package com.belvefen.project.service.impl;

import com.belvefen.gitserver.GitServiceException;
import com.belvefen.gitserver.IGitService;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.project.query.ProjectMemberQuery;
import com.belvefen.project.query.ProjectQuery;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.project.service.IMemberService;
import com.belvefen.project.service.IProjectService;
import com.belvefen.project.service.MemberBean;
import com.belvefen.project.service.ProjectBean;

import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
public class ProjectServiceImpl extends DefaultService implements IProjectService {

    /**
     * Git failures are logged at debug level and duplicate-key failures at error level before
     * being rethrown.
     */
    private final Log log = LogFactory.getLog(getClass());

    @Autowired
    private IMemberService memberService;

    @Autowired
    private IGitService gitService;

    @Autowired
    private IArtifactService artifactService;

    @Override
    public Boolean checkProject(Map paramMap) throws Exception {
        QuerySupport query = getQuery(ProjectQuery.class, paramMap);
        return exist(query);
    }

    /**
     * Status is forced to ENABLE, overriding any value the caller supplied. Because the insert
     * comes first, an insert that throws never reaches createOrg. The organization is named from
     * projectName and projectCode, and its URL becomes both the stored url and the return value.
     * valueMap must be a ProjectBean for the cast in updateData.
     */
    @Transactional
    @Override
    public String addData(ValueMap valueMap) throws Exception {
        try {
            valueMap.setValue("status",IProjectService.ENABLE);
            add("CP_PROJECT", valueMap,false);
            String orgURL = gitService.createOrg(valueMap.getValueAsString("projectName"), valueMap.getValueAsString("projectCode"));
            valueMap.setValue("url",orgURL);
            updateData(valueMap);
        } catch (GitServiceException e) {
            log.debug(e.getMessage());
            throw e;
        }catch (DuplicateKeyException e){
            log.error(e.getMessage());
            throw new GitServiceException(e.getMessage());
        }

        return valueMap.getValueAsString("url");
    }

    /**
     * Each member's projectCode is overwritten with orgPath before memberService.addData runs. An
     * empty list adds nothing, and the result is always an empty string.
     */
    @Transactional
    @Override
    public String addOrgMembers(String orgPath,List<MemberBean> members) throws Exception {
        try {
            for (int i = 0; i < members.size(); i++) {
                MemberBean memberBean = members.get(i);
                memberBean.setProjectCode(orgPath);
                memberService.addData(memberBean);

            }
        } catch (GitServiceException e) {
            log.debug(e.getMessage());
            throw e;
        }catch (DuplicateKeyException e){
            log.error(e.getMessage());
            throw new GitServiceException(e.getMessage());
        }
        return "";
    }

    @Override
    public void deleteData(String[] ids) {

    }

    /**
     * The row update runs before members are added. valueMap must be a ProjectBean, since its
     * member list is read through a cast. A duplicate key from the update or from a member insert
     * surfaces as GitServiceException.
     */
    @Override
    public void updateData(ValueMap valueMap) throws Exception {
        try {
            update("CP_PROJECT",valueMap);
            ProjectBean projectBean=(ProjectBean)valueMap;
            addOrgMembers(valueMap.getValueAsString("projectCode"),projectBean.getMembers());
        } catch (GitServiceException e) {
            log.debug(e.getMessage());
            throw e;
        }catch (DuplicateKeyException e){
            log.error(e.getMessage());
            throw new GitServiceException(e.getMessage());
        }
    }

    /**
     * Members are fetched by projectCode with a null page and set on the loaded bean.
     */
    @Override
    public ProjectBean getData(String code) {
        ProjectBean projectBean=getForBean("CP_PROJECT",code,ProjectBean::new);
        Map<String, Object> param= ParamMap.create("projectCode",code).toMap();
        projectBean.setMembers(memberService.listData(null,param));
        return projectBean;
    }

    @Override
    public List<ProjectBean> listData(Page page, Map paramMap) {
        QuerySupport query=getQuery(ProjectMemberQuery.class,paramMap);
        return super.listForBean(query,page,ProjectBean::new);
    }

    /**
     * Unlike listData, each project on the page triggers two more lookups, members and artifacts
     * through listDataNotPage, so a page of 10 projects costs 21 queries.
     */
    @Override
    public List<ProjectBean> listDataAll(Page page, Map paramMap) {
        QuerySupport query = getQuery(ProjectQuery.class, paramMap);
        List<ProjectBean> projectBeans = super.listForBean(query, page, ProjectBean::new);
        for (int i = 0; i < projectBeans.size(); i++) {
            ProjectBean projectBean = projectBeans.get(i);
            Map<String, Object> memberParamMap = ParamMap.create("projectCode", projectBean.getProjectCode()).toMap();
            List<MemberBean> memberBeans = memberService.listData(null, memberParamMap);
            projectBean.setMembers(memberBeans);
            Map<String, Object> artifactParamMap = ParamMap.create("projectCode", projectBean.getProjectCode()).toMap();
            List<ArtifactBean> artifactBeans = artifactService.listDataNotPage(artifactParamMap);
            projectBean.setArtifacts(artifactBeans);
        }
        return projectBeans;
    }
}
