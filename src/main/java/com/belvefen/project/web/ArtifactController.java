/*
 * Serves the /artifact endpoints that check, list, update, start and push code for a project's
 * artifacts. Each handler copies request parameters into a ParamMap and delegates to
 * IArtifactService, or to JenkinsFilesImpl for build types, then wraps the result in a JsonObject.
 * Errors meant for the client are reported by setting the FAIL code and a message on that
 * JsonObject instead of raising an HTTP error; other exceptions propagate. Handlers that depend on
 * the caller read the current user from AuthUserHolder.
 */
package com.belvefen.project.web;

import com.belvefen.Utils;
import com.belvefen.gitserver.GitServiceException;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.security.principal.AuthUser;
import com.belvefen.kduck.security.principal.AuthUserHolder;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMapList;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiParamRequest;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.project.service.JenkinsFilesType;
import com.belvefen.project.service.impl.JenkinsFilesImpl;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/artifact")
@Api(tags = "工程管理")
@ModelResource("工程管理")
public class ArtifactController {

    @Autowired
    IArtifactService artifactService;

    @Autowired
    JenkinsFilesImpl jenkinsFilesImpl;

    /**
     * All three parameters are optional when binding, although the API docs mark two as required.
     * When every check passes, the fresh JsonObject is returned without its code being set here.
     */
    @PostMapping("/check")
    @ModelOperate(name = "检查工程参数")
    @ApiOperation("检查工程参数")
    @ApiParamRequest({
            @ApiField(name = "serivceName", value = "服务名", required = true, example = "项目名称"),
            @ApiField(name = "projectCode", value = "项目编码，仅可为小写字母和数字", required = true, example = "projectCode")
    })
    public JsonObject check(@ApiParam("serivceName")
                            @RequestParam(value = "serivceName", required = false)
                                    String serivceName,
                            @ApiParam("项目编码")
                            @RequestParam(value = "projectCode", required = false)
                                    String projectCode,
                            @ApiParam("表前缀") @RequestParam(value = "tablePrefix", required = false)
                                    String tablePrefix) throws Exception {

        JsonObject jsonObject = new JsonObject();

        //校验输入字符格式
        if (StringUtils.hasText(serivceName) &&
                !Utils.isLetterDigit(serivceName)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            // The failure message is Utils.CHECK_MESSAGES followed by the rejected name.
            jsonObject.setMessage(Utils.CHECK_MESSAGES + serivceName);
            return jsonObject;
        }

        // projectCode is always placed in the map. The other two filters are added only when they
        // have text, so checkArtifact sees just the checks that were asked for.
        ParamMap.Param param = ParamMap.create("projectCode", projectCode);
        if (StringUtils.hasText(serivceName)) {
            // The candidate artifactId joins the two codes with a hyphen; for example, projectCode
            // demo and serivceName api give demo-api.
            param.set("checkArtifactId", projectCode + "-" + serivceName);
        }
        if (StringUtils.hasText(tablePrefix)) {
            param.set("tablePrefix", tablePrefix);
        }


        //执行查询检查工程Id是否已存在
        Boolean checkArtifact = artifactService.checkArtifact(param.toMap());
        // A hit is reported against the service name first. The table-prefix message is used only
        // when no service name was given.
        if (checkArtifact && StringUtils.hasText(serivceName)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("输入的artifactaId重复： " + serivceName);
        } else if (checkArtifact && StringUtils.hasText(tablePrefix)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("输入的表前缀重复： " + tablePrefix);
        }
        return jsonObject;
    }

    @GetMapping("/get")
    public JsonObject getDate(String artifactID){
        ArtifactBean data = artifactService.getData(artifactID);
        return new JsonObject(data);
    }

    @GetMapping("/list")
    @ModelOperate(name = "工程列表")
    @ApiOperation("工程列表")
    public JsonObject list(@ApiParam(value = "artifactId", example = "demo")
                           @RequestParam(value = "artifactId", required = false)
                                   String artifactId,
                           @ApiParam(value = "项目编码", example = "projectcode")
                           @RequestParam(value = "projectCode", required = false)
                                   String projectCode,
                           @ApiParam(value = "工作类型", defaultValue = "1", allowableValues = "1,2,3,4")
                           @RequestParam(value = "artifactType", required = false)
                                   String artifactType,
                           @ApiParam("项目状态")
                           @RequestParam(value = "status", required = false)
                                   String status,
                           @ApiIgnore("分页对象")
                                   Page page) {

        // Every filter is put into the map whether or not its parameter arrived. The full artifact
        // data is then fetched in one call.
        Map<String, Object> paramMap =
                ParamMap.create("artifactId", artifactId)
                        .set("projectCode", projectCode)
                        .set("artifactType", artifactType)
                        .set("status", status)
                        .toMap();
        //返回完整数据
        List<ArtifactBean> query = artifactService.listArtifactFullData(null, paramMap);


        return new JsonObject(query);
    }



    @GetMapping("/listArtifactVersion")
    @ModelOperate(name = "查看工程已发布版本")
    @ApiOperation("查看工程已发布版本")
    public JsonObject listArtifactVersion(@ApiParam(value = "项目编码", example = "projectcode")
                                          @RequestParam(value = "projectCode")
                                                  String projectCode) {

        // Here projectCode is required and is the only filter for the version history.
        Map<String, Object> paramMap = ParamMap.create("projectCode", projectCode).toMap();

        // The history comes back as a ValueMapList and is wrapped unchanged.
        ValueMapList artifactVersions = artifactService.listArtifactVersionHistoryData(paramMap);

        return new JsonObject(artifactVersions);
    }


    @PutMapping
    @ModelOperate(name = "更新工程状态")
    @ApiOperation("更新工程状态")
    @ApiParamRequest({
            @ApiField(name = "artifactId", value = "artifactId", required = true, example = "projectcode2-demo2"),
            @ApiField(name = "status", value = "状态码", required = true, example = "1", dataType = "int", allowableValues = "1,2", defaultValue = "1")
    })
    public JsonObject updateStatus(@RequestParam Integer status, @RequestParam String artifactId) throws Exception {
        JsonObject jsonObject = new JsonObject();

        try {
            ArtifactBean artifactBean = new ArtifactBean();
            if(!ObjectUtils.isEmpty(status)){
                artifactBean.setStatus(status);
            }
            artifactBean.setArtifactId(artifactId);
            artifactService.updateData(artifactBean);
            jsonObject.setCode(JsonObject.SUCCESS.getCode());
            // The same bean given to updateData is returned as the data.
            jsonObject.setData(artifactBean);

        } catch (GitServiceException e) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage(e.getMessage());
        }
        return jsonObject;
    }

    @GetMapping("/jenkinsfiles")
    @ModelOperate(name = "可使用的工程类型")
    @ApiOperation("可使用的工程类型")
    @ApiParamRequest({
            @ApiField(name = "versionType", value = "支持的工程构建类型", required = true,allowableValues ="kduck,elms,dangjian",defaultValue ="kduck",example = "kduck" )
    })
    public JsonObject listAvailableJenkinsFiles(@RequestParam String versionType) {
        // versionType is passed through unchecked; the allowable values listed in the API docs are
        // not enforced here.
        ArrayList<JenkinsFilesType> list = jenkinsFilesImpl.list(versionType);

        return new JsonObject(list);
    }

    @PostMapping("/startArtifacts")
    @ModelOperate(name = "批量启动项目下所有工程")
    @ApiOperation("批量启动项目下所有工程")
    @ApiParamRequest({
            @ApiField(name = "environment", value = "环境", required = true, example = "dev", defaultValue = "dev", allowableValues = "dev,preview"),
            @ApiField(name = "projectCode", value = "项目编码，仅可为小写字母和数字", required = true, example = "projectCode"),
            @ApiField(name = "artifactList", value = "工作编码集合，使用逗号分隔", required = false, example = "artifactId1,artifactId2")
    })
    public JsonObject startArtifacts(@RequestParam String environment, @RequestParam String projectCode, @RequestParam(required = false) String artifactList) {
        // The map selects only artifacts in the project flagged BUILDABLE_ENABLE. artifactIds,
        // when present, go to startArtifact as a separate argument.
        Map<String, Object> paramMap = ParamMap.create("projectCode", projectCode)
                .set("buildable", ArtifactBean.BUILDABLE_ENABLE)
                .toMap();
        String[] artifactIds = null;
        // An absent, blank or whitespace-only list leaves artifactIds null. Trimming affects only
        // the ends, so "a, b" yields "a" and " b".
        if (StringUtils.hasText(StringUtils.trimWhitespace(artifactList))) {
            // split keeps inner empty entries but drops trailing ones, so a,,b, yields a, an empty
            // string and b.
            artifactIds = StringUtils.trimWhitespace(artifactList).split(",");
        }

        artifactService.startArtifact(environment, paramMap, artifactIds);
        // The shared SUCCESS constant is returned once startArtifact returns; a failure there
        // propagates as an exception.
        return JsonObject.SUCCESS;
    }


    @GetMapping("/listConsumerArtifact")
    @ModelOperate(name = "Consumer工程列表")
    @ApiOperation("Consumer工程列表")
    public JsonObject listConsumerArtifact(@ApiParam(value = "项目编码", example = "projectcode")
                                           @RequestParam(value = "projectCode", required = false)
                                                   String projectCode) {

        // The listing is scoped to the current user's id from AuthUserHolder.
        AuthUser authUser = AuthUserHolder.getAuthUser();
        String userId = authUser.getUserId();

        // Besides the user, the filters fix the type to PC consumer artifacts with ENABLE status.
        // projectCode may be null.
        Map<String, Object> paramMap =
                ParamMap.create("projectCode", projectCode)
                        .set("userId", userId)
                        .set("artifactType", ArtifactBean.TYPE_PC_CONSUMER)
                        .set("status", IArtifactService.ENABLE)
                        .toMap();
        List<ArtifactBean> query = artifactService.listConsumerArtifact(paramMap);

        return new JsonObject(query);
    }


    @GetMapping("/listBranchList")
    @ModelOperate(name = "工程当前分支下拉选项")
    @ApiOperation("工程当前分支下拉选项")
    public JsonObject listBranchList(@ApiParam(value = "工程编码", example = "artifactId")
                                         @RequestParam(value = "artifactId", required = false)
                                                 String artifactId) throws Exception {
        // artifactId is optional here, so branchList may receive null.
        List<String> strings = artifactService.branchList(artifactId);
        // Each branch name becomes a map whose label and value are both that name; for example,
        // main gives label main and value main.
        List<Map> collect = strings.stream().map(item -> {
            Map<String, String> map = new HashMap<>();
            map.put("label", item);
            map.put("value", item);
            return map;
        }).collect(Collectors.toList());
        return new JsonObject(collect);
    }

    @PostMapping("/pushArtifactCode")
    @ApiOperation("提交工程代码到指定分支")
    public JsonObject pushArtifactCode(@ApiParam(value = "工程编码", example = "artifactId")
                                       @RequestParam("artifactId")
                                               String artifactId,
                                       @ApiParam(value = "分支名", example = "branchName")
                                       @RequestParam("branchName")
                                               String branchName,
                                       @ApiParam(value = "代码zip包", type = "file")
                                       @RequestParam("file")
                                               MultipartFile file) throws IOException {
        JsonObject jsonObject = new JsonObject();

        AuthUser authUser = AuthUserHolder.getAuthUser();

        // Without a current user, the handler returns FAIL before the uploaded file is read.
        if (ObjectUtils.isEmpty(authUser)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("当前操作人不能为空");
            return jsonObject;
        }

        // The upload's stream goes straight to pushArtifactCode with the user id. Only the exact
        // result ERROR sets FAIL; any other string leaves the response as created.
        String pushResult = artifactService.pushArtifactCode(authUser.getUserId(), artifactId, branchName, file.getInputStream());
        if ("ERROR".equals(pushResult)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("代码提交失败，请手动下载代码提交");
        }

        return jsonObject;
    }
}
