/*
 * Keeps artifacts in the CP_ARTIFACT table in step with repositories on a git server, and also
 * serves artifact lists, build results, version history, branch lists, code pushes and deployment
 * scaling. addData inserts the row, creates the repository and stores its URL through updateData.
 * When the map names both artifactId and projectCode, updateData then grants every project member
 * from IMemberService access to that repository. listArtifactFullData joins each page of artifacts
 * to its build records from IBuildService in memory, and listArtifactVersionHistoryData folds flat
 * version rows into one entry per artifact. Code pushes go through GitOPService in a throwaway
 * local folder, and startArtifact scales deployments through K8SService.
 */
package com.belvefen.project.service.impl;

import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.IBuildService;
import com.belvefen.git.service.GitOPService;
import com.belvefen.gitserver.GitServiceException;
import com.belvefen.gitserver.IGitService;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.service.ValueMapList;
import com.belvefen.kubernetes.service.K8SService;
import com.belvefen.project.query.ArtifactQuery;
import com.belvefen.project.query.ArtifactVersionHistoryQuery;
import com.belvefen.project.query.ConsumerArtifactQuery;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.ArtifactVersionHistoryBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.project.service.IMemberService;
import com.belvefen.project.service.MemberBean;
import com.belvefen.properties.ProjectProperties;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * Artifacts are CP_ARTIFACT rows mirrored as repositories on the git server; DuplicateKeyException
 * is rethrown as GitServiceException so callers handle a single exception type.
 */
@Component
public class ArtifactServiceImpl extends DefaultService implements IArtifactService {
    private final Log log = LogFactory.getLog(this.getClass());

    @Autowired
    IMemberService memberService;

    @Autowired
    IGitService gitService;

    @Autowired
    GitOPService gitOPService;

    @Autowired
    K8SService k8SService;

    @Autowired
    ProjectProperties projectProperties;

    @Autowired
    IBuildService buildService;

    /**
     * @Description : 查看构件是否存在
     * */
    @Override
    public Boolean checkArtifact(Map paramMap) throws Exception {
        // Builds ArtifactQuery from the caller's filters and reports whether any row matches; no
        // git server call is made.
        QuerySupport query = super.getQuery(ArtifactQuery.class, paramMap);
        return super.exist(query);
    }

    @Transactional
    @Override
    public String addData(ValueMap valueMap) throws Exception {
        try {
            // The row goes in first, so a duplicate key stops here and is rethrown below as
            // GitServiceException before any repository is created.
            super.add("CP_ARTIFACT", valueMap, false);
            // 调用gitee接口写入数据
            String htmlUrl = gitService.createOrgRepos(valueMap.getValueAsString("projectCode"), valueMap.getValueAsString("artifactId"), valueMap.getValueAsString("artifactName"));
            // The URL returned by the git server is written back through updateData, which also
            // adds the project's members to the new repository, so one call leaves the row, the
            // repository and member access in place.
            valueMap.setValue("htmlUrl", htmlUrl);
            updateData(valueMap);
        } catch (GitServiceException e) {
            // Git errors are rethrown unchanged after logging, so a failed repository call or
            // member grant reaches the caller.
            log.debug(e.getMessage());
            throw e;
        } catch (DuplicateKeyException e) {
            log.error(e.getMessage());
            throw new GitServiceException(e.getMessage());
        }
        // 返回的htmlUrl值
        return valueMap.getValueAsString("htmlUrl");
    }

    @Override
    public String addReposMembers(String projectCode,String reposPath,List<MemberBean> members ) throws Exception {
        try {
            // Members are added one at a time in list order; the first failure ends the loop, and
            // members added before it stay on the repository. A null list throws
            // NullPointerException.
            for(int i=0;i<members.size();i++) {
                MemberBean memberBean = members.get(i);
                gitService.addOrgReposMember(projectCode,reposPath,memberBean);
            }
        } catch (GitServiceException e) {
            log.debug(e.getMessage());
            throw e;
        } catch (DuplicateKeyException e) {
            log.error(e.getMessage());
            throw new GitServiceException(e.getMessage());
        }
        // Always returns an empty string; success is signalled only by the absence of an
        // exception.
        return "";
    }

    @Override
    public void deleteData(String[] ids) {

    }


    @Override
    public void updateData(ValueMap valueMap) throws Exception {
        try{
            // Without an artifactId the update is keyed on projectCode instead, and the member
            // step below is then skipped.
            if(!StringUtils.hasText(valueMap.getValueAsString("artifactId"))){
                super.update("CP_ARTIFACT", "projectCode", valueMap);
            }
            else{
                super.update("CP_ARTIFACT", valueMap);
            }
            // After an update naming both the artifact and its project, all members of the project
            // are added again to the repository named by artifactId, not just new ones.
            if(!StringUtils.hasText(valueMap.getValueAsString("artifactId")) || !StringUtils.hasText(valueMap.getValueAsString("projectCode"))){
                return;
            }
            // Members are looked up by projectCode with no page, so the project's whole member
            // list is passed on, including members the repository already has.
            Map<String, Object> memberParamMap = ParamMap.create("projectCode", valueMap.getValueAsString("projectCode")).toMap();
            List<MemberBean> memberBeans = memberService.listData(null, memberParamMap);
            addReposMembers(valueMap.getValueAsString("projectCode"),valueMap.getValueAsString("artifactId"),memberBeans);
        } catch (GitServiceException e) {
            log.debug(e.getMessage());
            throw e;
        } catch (DuplicateKeyException e) {
            log.error(e.getMessage());
            throw new GitServiceException(e.getMessage());
        }
    }

    @Override
    public ArtifactBean getData(String id) {
        // Reads one CP_ARTIFACT row by id into an ArtifactBean; branchList and pushArtifactCode
        // pass an artifactId here as that id.
        return super.getForBean("CP_ARTIFACT",id,ArtifactBean::new);
    }

    @Override
    public List<ArtifactBean> listDataNotPage(Map paramMap) {
        // Unpaged form of the ArtifactQuery listing; startArtifact uses it to pick the artifacts
        // to scale.
        return super.listForBean(super.getQuery(ArtifactQuery.class, paramMap), ArtifactBean::new);
    }

    @Override
    public List<ArtifactBean> listConsumerArtifact(Map<String, Object> paramMap) {
        // Same bean mapping as listDataNotPage, but the rows are chosen by ConsumerArtifactQuery.
        return super.listForBean(super.getQuery(ConsumerArtifactQuery.class, paramMap), ArtifactBean::new);
    }

    @Override
    public List<String> branchList(String artifactId) throws Exception {
        // The repository is addressed by the project code read from the artifact row plus the
        // artifactId as repository path, the same pair updateData hands to addReposMembers.
        return gitService.branchList(getData(artifactId).getProjectCode(), artifactId);
    }

    /**
     * Clones the artifact's repository on branchName into a fresh folder under localReposPath,
     * writes the zip's files over it and pushes them as userId's commit. Returns the push status,
     * or ERROR when any step fails; the folder is removed either way.
     */
    @Override
    public String pushArtifactCode(String userId, String artifactId, String branchName, InputStream zip) {
        // A random folder name gives each push its own working copy, so concurrent pushes to the
        // same artifact do not share a folder.
        File localPath = new File(projectProperties.getLocalReposPath(), "push-" + UUID.randomUUID());
        try {
            return gitOPService.pushZipToBranch(getData(artifactId).getHtmlUrl(), localPath.getAbsolutePath(), branchName, userId, zip);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            // Failures come back as the string ERROR rather than as an exception, so callers must
            // compare the result.
            return "ERROR";
        } finally {
            FileUtils.deleteQuietly(localPath);
        }
    }

    /**
     * Scales the deployment {environment}-{artifactId} in the environment's namespace to one
     * replica for each buildable artifact found, kept to artifactIds when some are given.
     */
    @Override
    public void startArtifact(String environment, Map paramMap, String[] artifactIds) {
        for (ArtifactBean artifactBean : listDataNotPage(paramMap)) {
            // A null artifactIds keeps every listed artifact, while an empty array keeps none. For
            // environment test and artifactId web, the deployment scaled is test-web.
            if (artifactIds == null || Arrays.asList(artifactIds).contains(artifactBean.getArtifactId())) {
                k8SService.scaleDeploy(environment, environment + "-" + artifactBean.getArtifactId(), 1);
            }
        }
    }

    @Override
    public List<ArtifactBean> listArtifactFullData(Page page, Map paramMap) {
        QuerySupport query = super.getQuery(ArtifactQuery.class, paramMap);
        List<ArtifactBean> beans = super.listForBean(query, page,ArtifactBean::new);
        // Collects the ids of the current page only, so the build lookup below is one query per
        // page rather than one per artifact.
        ArrayList artifactIds = new ArrayList();
        for(int i=0; i<beans.size(); i++){
            ArtifactBean artifactBean = beans.get(i);
            artifactIds.add(artifactBean.getArtifactId());
        }
        Map<String,Object> buildMap = ParamMap.create("artifactIds", artifactIds).toMap();
        List<BuildRecordBean> buildRecordBeans = buildService.listData(null, buildMap);
        for(int i=0; i<beans.size(); i++){
            ArtifactBean artifactBean = beans.get(i);
            for(int m=0; m<buildRecordBeans.size(); m++){
                BuildRecordBean buildRecordBean = buildRecordBeans.get(m);
                // Each artifact takes the first matching record in the order buildService returns
                // them, and an artifact already holding a result keeps it. With records A#3, B#1,
                // A#2 in that order, A gets A#3 and B gets B#1; an artifact with no record keeps
                // its empty result.
                if(ObjectUtils.isEmpty(artifactBean.getLastBuildResult()) && artifactBean.getArtifactId().equals(buildRecordBean.getArtifactId())){
                    artifactBean.setLastBuildResult(buildRecordBean);
                    break;
                }
            }
        }
        return beans;
    }

    /**
     * @Description :  查询版本号历史数据
     * */
    @Override
    public ValueMapList  listArtifactVersionHistoryData(Map paramMap) {
        QuerySupport query = super.getQuery(ArtifactVersionHistoryQuery.class, paramMap);
        ValueMapList artifactVersions = super.list(query);

        /* 重组成新的结构 */
        return duplicateRemoval(artifactVersions);
    }

    /**
     * @Description : 格式化数据
     * */
    private ValueMapList duplicateRemoval(ValueMapList artifactVersions) {
        ValueMapList valueMaps = new ValueMapList();
        ArrayList historyBeans = new ArrayList();
        String lastArtifactId = "";
        for(int i=0 ; i<artifactVersions.size() ; i++){
            // Rows with equal artifactIds must be next to each other: a new group starts whenever
            // the id differs from the previous row's, so the same id split by another id yields
            // two entries.
            if(!lastArtifactId.equals(artifactVersions.get(i).getValueAsString("artifactId"))){
                historyBeans = new ArrayList();
                lastArtifactId = artifactVersions.get(i).getValueAsString("artifactId");
                // The first row of a group is itself the result entry, modified in place, and
                // carries the shared list that later rows of the group fill.
                artifactVersions.get(i).setValue("artifactVersionHistorys", historyBeans);
                valueMaps.add(artifactVersions.get(i));
            }
            String buildVersion = artifactVersions.get(i).getValueAsString("buildVersion");
            // A row without a buildVersion still opens its entry but adds nothing to the list.
            // Rows (a,1.0), (a,1.1), (b,none) give two entries: a with [1.0, 1.1] and b with an
            // empty list.
            if(StringUtils.hasText(buildVersion)){
                ArtifactVersionHistoryBean artifactVersionHistoryBean = new ArtifactVersionHistoryBean();
                artifactVersionHistoryBean.setBuildVersion(buildVersion);
                historyBeans.add(artifactVersionHistoryBean);
            }
        }

        return valueMaps;
    }

    /**
     * @Description : 插入构件版本号数据
     * */
    @Override
    public String addArtifactVersionData(ValueMap valueMap) throws Exception {
        try {
            // Inserts one version row; unlike addData, no repository or member call is made.
            super.add("CP_artifact_version_history", valueMap);
        } catch (DuplicateKeyException e) {
            log.error(e.getMessage());
            throw new GitServiceException(e.getMessage());
        }
        // Returns the htmlUrl entry of valueMap, read after the insert.
        return valueMap.getValueAsString("htmlUrl");
    }
}
