/*
 * Exposes the /project REST endpoints that validate, create, update and list projects and manage
 * their members. Each endpoint turns request parameters into a ProjectBean, a MemberBean list or a
 * ParamMap filter and hands it to the project, member or artifact service. Creating a project
 * calls projectService.addData and then jenkinsService.createFolder with the same code. Adding
 * members sends the same member list to every artifact of the project. Write endpoints catch
 * GitServiceException and report it as a FAIL code with the exception message, while any other
 * exception propagates. Read endpoints wrap service results in a JsonObject, or a JsonPageObject
 * for the paged list.
 */
package com.belvefen.project.web;

import com.belvefen.Utils;
import com.belvefen.gitserver.GitServiceException;
import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.security.principal.AuthUser;
import com.belvefen.kduck.security.principal.AuthUserHolder;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.json.JsonPageObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiJsonRequest;
import com.belvefen.kduck.web.swagger.ApiParamRequest;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.project.service.IMemberService;
import com.belvefen.project.service.IProjectService;
import com.belvefen.project.service.MemberBean;
import com.belvefen.project.service.ProjectBean;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 项目管理
 */
@RestController
@RequestMapping("/project")
@Api(tags = "项目管理")
@ModelResource("项目管理")
public class ProjectControlle {

    /**
     * Project service used by every endpoint except member deletion and the member list.
     */
    @Autowired
    IProjectService projectService;

    /**
     * Used only by member deletion and the member list.
     */
    @Autowired
    IMemberService memberService;

    /**
     * Artifact service: member additions are repeated for each artifact of the project, and status
     * updates pass the project code and status to it.
     */
    @Autowired
    IArtifactService artifactService;

    /**
     * Used by both add endpoints to create a folder named after the project code, after the
     * project has been saved.
     */
    @Autowired
    JenkinsService jenkinsService;

    /**
     * 检查项目参数
     *
     * @param projectName 项目名称
     * @throws Exception 异常
     */
    @PostMapping("/check")
    @ModelOperate(name = "检查项目参数")
    @ApiOperation("检查项目参数")
    @ApiParamRequest({
            @ApiField(name = "projectName", value = "项目名称", required = true, example = "项目名称"),
            @ApiField(name = "projectCode", value = "项目编码，仅可为小写字母和数字", required = true, example = "projectCode")
    })
    public JsonObject check(@ApiParam("项目名称") @RequestParam(value = "projectName", required = false) String projectName,
                            @ApiParam("项目编码") @RequestParam(value = "projectCode", required = false) String projectCode) throws Exception {
        JsonObject jsonObject = new JsonObject();
        // The service receives the name and code under the keys checkProjectName and
        // checkProjectCode; either may be null because both parameters are optional.
        Map<String, Object> paramMap = ParamMap.create("checkProjectName", projectName).set("checkProjectCode", projectCode).toMap();
        // A blank or missing code skips the format check and goes straight to the duplicate
        // lookup; a non-blank code that fails Utils.isLetterDigit returns FAIL with
        // Utils.CHECK_MESSAGES followed by the code, before any service call.
        if (StringUtils.hasText(projectCode) && !Utils.isLetterDigit(projectCode)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(Utils.CHECK_MESSAGES + projectCode);
            return jsonObject;
        }
        // A true result is reported as a duplicate with a FAIL code; a false result returns the
        // response without setting a code or message.
        Boolean checkProject = projectService.checkProject(paramMap);
        if (checkProject) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("输入内容重复。");
        }
        return jsonObject;
    }

    /**
     * 添加项目
     *
     * @throws Exception 异常
     */
    @PostMapping(value = "/add")
    @ModelOperate(name = "添加项目")
    @ApiOperation("添加项目")
    @ApiParamRequest({
            @ApiField(name = "projectName", value = "项目名称", required = true, example = "项目名称"),
            @ApiField(name = "projectCode", value = "项目编码，仅可为小写字母和数字", required = true, example = "projectCode"),
            @ApiField(name = "projectManager", value = "项目经理", example = "张三")
    })
    public JsonObject addData(@RequestParam String projectCode, @RequestParam String projectName,
                              @RequestParam String projectManager) throws Exception {
        JsonObject jsonObject = new JsonObject();
        // Same format check as in check, but the code is required here, so the check always runs
        // before anything is saved.
        if (!Utils.isLetterDigit(projectCode)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(Utils.CHECK_MESSAGES + projectCode);
            return jsonObject;
        }
        try {
            ProjectBean projectBean = new ProjectBean();
            projectBean.setProjectCode(projectCode);
            projectBean.setProjectManager(projectManager);
            projectBean.setProjectName(projectName);
            // New projects start as non-history, so the member-scoped list, which filters on
            // IProjectService.HISTORY_NO, includes them.
            projectBean.setIsHistory(IProjectService.HISTORY_NO);
            // The folder is created only after addData returns, so a failure in addData creates no
            // folder; the response data is the string addData returns.
            String result = projectService.addData(projectBean);
            jenkinsService.createFolder(projectCode);
            jsonObject.setCode(JsonObject.SUCCESS.getCode());
            jsonObject.setData(result);
        } catch (GitServiceException e) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 添加项目及成员
     *
     * @throws Exception 异常
     */
    @PostMapping(value = "/addAndMembers")
    @ModelOperate(name = "添加项目及成员")
    @ApiOperation("添加项目及成员")
    @ApiJsonRequest({
            @ApiField(name = "userName", value = "姓名", required = true),
            @ApiField(name = "userId", value = "用户ID", required = true, example = "userID"),
            @ApiField(name = "giteeLogin", value = "Gitee login", required = true, example = "demouser01"),
            @ApiField(name = "role", value = "角色", required = true, example = "member", defaultValue = "member", allowableValues = "admin,member"),
    })
    @ApiParamRequest({
            @ApiField(name = "projectName", value = "项目名称", required = true, example = "项目名称"),
            @ApiField(name = "projectCode", value = "项目编码，仅可为小写字母和数字", required = true, example = "projectCode"),
            @ApiField(name = "projectManager", value = "项目经理", example = "张三")
    })
    public JsonObject addDataAndMember(@RequestBody ArrayList<MemberBean> memberBeans, @RequestParam String projectCode,
                                       @RequestParam String projectName,
                                       @RequestParam String projectManager) throws Exception {
        JsonObject jsonObject = new JsonObject();
        // Same flow as addData, except the member list from the body is attached to the bean, so
        // the project and its members go to the service in one addData call.
        if (!Utils.isLetterDigit(projectCode)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(Utils.CHECK_MESSAGES + projectCode);
            return jsonObject;
        }
        try {
            ProjectBean projectBean = new ProjectBean();
            projectBean.setProjectCode(projectCode);
            projectBean.setProjectManager(projectManager);
            projectBean.setProjectName(projectName);
            projectBean.setIsHistory(IProjectService.HISTORY_NO);
            projectBean.setMembers(memberBeans);
            String result = projectService.addData(projectBean);
            jenkinsService.createFolder(projectCode);
            jsonObject.setCode(JsonObject.SUCCESS.getCode());
            jsonObject.setData(result);
        } catch (GitServiceException e) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 添加项目成员
     *
     * @throws Exception 异常
     */
    @PostMapping(value = "/addProjectMembers")
    @ModelOperate(name = "添加项目成员")
    @ApiOperation("添加项目成员")
    @ApiJsonRequest({
            @ApiField(name = "userName", value = "姓名", required = true),
            @ApiField(name = "userId", value = "用户ID", required = true, example = "userID"),
            @ApiField(name = "giteeLogin", value = "Gitee login", required = true, example = "demouser01"),
            @ApiField(name = "role", value = "角色", required = true, example = "member", defaultValue = "member", allowableValues = "admin,member"),
    })
    @ApiParamRequest(
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode2")
    )
    public JsonObject addOrgMembers(@RequestBody ArrayList<MemberBean> memberBeans,
                                    @RequestParam String projectCode) throws Exception {

        JsonObject jsonObject = new JsonObject();
        try {
            // Members are added at project level first, and the string this call returns becomes
            // the response data.
            String result = projectService.addOrgMembers(projectCode, memberBeans);
            Map<String, Object> paramMap = ParamMap.create("projectCode", projectCode).toMap();
            // Every artifact with this project code is fetched without paging, and the same member
            // list is added to each artifact's repository by artifact ID. With three artifacts,
            // addReposMembers runs three times; with none, only the project-level add happens.
            List<ArtifactBean> beans = artifactService.listDataNotPage(paramMap);
            for (int i = 0; i < beans.size(); i++) {
                ArtifactBean artifactBean = beans.get(i);
                artifactService.addReposMembers(projectCode, artifactBean.getArtifactId(), memberBeans);
            }
            jsonObject.setCode(JsonObject.SUCCESS.getCode());
            jsonObject.setData(result);
        } catch (GitServiceException e) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 删除项目成员
     *
     * @param ids 成员ID集合
     * @throws Exception 异常
     */
    @DeleteMapping(value = "/deleteMembers")
    @ModelOperate(name = "删除项目成员")
    @ApiOperation("删除项目成员")
    public JsonObject deleteOrgMembers(@ApiParam(name = "memberIds", value = "用户ID集合", example = "id1,id2", required = true)
                                       @RequestParam("memberIds") String[] ids) throws Exception {
        JsonObject jsonObject = new JsonObject();
        try {
            // Spring splits a comma-separated memberIds value such as id1,id2 into a two-element
            // array before it reaches deleteData.
            memberService.deleteData(ids);
            jsonObject.setCode(JsonObject.SUCCESS.getCode());
        } catch (GitServiceException e) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 查看项目
     *
     * @param code 项目编码
     * @return 项目信息
     */
    @GetMapping(value = "ById")
    @ModelOperate(name = "查看项目")
    @ApiOperation("查看项目")
    @ApiImplicitParams({
            @ApiImplicitParam(name = "projectCode", value = "项目编码", paramType = "query", required = true)
    })
    public JsonObject getData(@RequestParam("projectCode") String code) {
        // The bean from the service is returned as is, wrapped in a JsonObject.
        ProjectBean data = projectService.getData(code);
        return new JsonObject(data);
    }

    /**
     * 修改项目信息
     *
     * @param projectCode    项目编码
     * @param projectManager 项目经理
     */
    @PutMapping
    @ModelOperate(name = "修改项目信息及成员")
    @ApiOperation("修改项目信息及成员")
    @ApiParamRequest({
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode2"),
            @ApiField(name = "projectManager", value = "项目经理", example = "李四"),
            @ApiField(name = "status", value = "状态码", required = true, example = "1", dataType = "int", allowableValues = "1,2", defaultValue = "1")
    })
    public JsonObject updateData(@RequestParam(required = false) Integer status,
                                       @RequestParam String projectCode, @RequestParam(required = false) String projectManager) throws Exception {
        JsonObject jsonObject = new JsonObject();
        try {
            // Two partial beans are filled. The project bean gets the manager only when it is
            // non-blank and the status only when it is given; the artifact bean gets only the
            // status.
            ProjectBean projectBean = new ProjectBean();
            ArtifactBean artifactBean = new ArtifactBean();
            if (StringUtils.hasText(projectManager)) {
                projectBean.setProjectManager(projectManager);
            }
            // ObjectUtils.isEmpty on an Integer is true only for null, so a status of 0 would
            // still be copied to both beans.
            if (!ObjectUtils.isEmpty(status)) {
                projectBean.setStatus(status);
                artifactBean.setStatus(status);
            }
            projectBean.setProjectCode(projectCode);
            // The project is updated before the artifacts, so a GitServiceException from the
            // artifact update yields FAIL after the project update call has already run.
            projectService.updateData(projectBean);
            artifactBean.setProjectCode(projectCode);
            artifactService.updateData(artifactBean);
            jsonObject.setCode(JsonObject.SUCCESS.getCode());
            // The response data is this partial bean, holding only the fields set above, not the
            // record read back from storage.
            jsonObject.setData(projectBean);
        } catch (GitServiceException e) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(e.getMessage());
        }
        return jsonObject;
    }

    @GetMapping(value = "/listAll")
    @ModelOperate(name = "项目列表")
    @ApiOperation("项目列表")
    public JsonObject listAll(
            @ApiParam(value = "项目名称") @RequestParam(value = "projectName", required = false) String projectName,
            @ApiParam(value = "项目编码") @RequestParam(value = "projectCode", required = false) String projectCode,
            @ApiParam(value = "项目经理") @RequestParam(value = "projectManager", required = false) String projectManager,
            @ApiParam(value = "项目状态") @RequestParam(value = "status", required = false) String status,
            @ApiIgnore("分页对象") Page page) {
        // All four filters are optional and passed under their own names; status stays a String
        // here, unlike updateData, which takes an Integer.
        Map<String, Object> paramMap = ParamMap
                .create("projectName", projectName)
                .set("projectCode", projectCode)
                .set("projectManager", projectManager)
                .set("status", status)
                .toMap();

        // The injected Page goes to listDataAll together with the filters, and JsonPageObject
        // returns both the page and the rows.
        List<ProjectBean> query = projectService.listDataAll(page, paramMap);
        return new JsonPageObject(page, query);
    }

    @GetMapping(value = "/list")
    @ModelOperate(name = "项目列表-人员所在项目")
    @ApiOperation("项目列表-人员所在项目")
    public JsonObject list(
            @ApiParam(value = "项目名称") @RequestParam(value = "projectName", required = false) String projectName,
            @ApiParam(value = "项目编码") @RequestParam(value = "projectCode", required = false) String projectCode,
            @ApiParam(value = "项目经理") @RequestParam(value = "projectManager", required = false) String projectManager,
            @ApiParam(value = "项目状态") @RequestParam(value = "status", required = false) String status) {
        // Unlike listAll, the code filter is sent under checkProjectCode, and isHistory is always
        // set so history projects are excluded.
        ParamMap.Param param = ParamMap
                .create("projectName", projectName)
                .set("checkProjectCode", projectCode)
                .set("projectManager", projectManager)
                .set("status", status)
                //排除历史项目
                .set("isHistory", IProjectService.HISTORY_NO);
        // When a user is logged in, their ID is added as a userId filter; with no authenticated
        // user the filter is omitted and only the other conditions are sent.
        AuthUser authUser = AuthUserHolder.getAuthUser();
        if (!ObjectUtils.isEmpty(authUser)) {
            String userId = authUser.getUserId();
            param.set("userId", userId);
        }
        Map<String, Object> paramMap = param.toMap();
        // A null page is passed, and the rows come back as a plain list without paging data.
        List<ProjectBean> query = projectService.listData(null, paramMap);
        return new JsonObject(query);
    }

    @GetMapping(value = "/listMembers")
    @ModelOperate(name = "项目成员列表")
    @ApiOperation("项目成员列表")
    public JsonObject list(@ApiParam(value = "项目编码") @RequestParam(value = "projectCode", required = true) String projectCode) {
        // Shares its Java name with the project list but serves a separate path; members are
        // listed by project code alone, with a null page.
        Map<String, Object> paramMap = ParamMap
                .create("projectCode", projectCode)
                .toMap();
        List<MemberBean> query = memberService.listData(null, paramMap);
        return new JsonObject(query);
    }

}
