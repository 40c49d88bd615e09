/*
 * Exposes Jenkins build operations for one project artifact: refreshing its branch jobs, listing
 * them, starting a build, stopping a build, reading a build log and reporting the Jenkins version.
 * Each handler except the version query reads its inputs from a ValueMap of request parameters and
 * passes projectCode, artifactId, jobName and buildNumber on to JenkinsService. Only buildJob also
 * writes through IBuildService: it saves a build record before the Jenkins call and updates that
 * record with the returned build number afterwards. Responses are wrapped in JsonObject, with the
 * shared SUCCESS instance used for actions that return nothing.
 */
package com.belvefen.build.web;

import com.belvefen.build.service.BuildBean;
import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.BuildRecordParam;
import com.belvefen.build.service.IBuildService;
import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.kduck.security.principal.AuthUserHolder;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiParamRequest;
import com.belvefen.project.service.IArtifactService;
import com.offbytwo.jenkins.model.Job;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "构建任务管理")
@RequestMapping
@ModelResource("构建任务管理")
public class JenkinsJobController {

    @Autowired
    JenkinsService jenkinsService;
    @Autowired
    IBuildService buildService;
    @Autowired
    IArtifactService artifactService;


    /**
     * 刷新某一工程的所有分支任务
     **/
    @GetMapping("/buildJob/refreshJobByArtifact")
    @ModelOperate(name = "刷新某一工程的所有分支任务")
    @ApiOperation(value = "刷新某一工程的所有分支任务")
    @ApiParamRequest({
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode"),
            @ApiField(name = "artifactId", value = "工程名（artifactId）", required = true, example = "projectcode-service")
    })
    public JsonObject refreshArtifactJob(@ApiIgnore ValueMap valueMap
    ) throws IOException {
        // refresh takes projectCode before artifactId, whereas getFolderJobs below takes them the
        // other way round, so keep each order when editing either call.
        jenkinsService.refresh(valueMap.getValueAsString("projectCode"), valueMap.getValueAsString("artifactId"));
        return JsonObject.SUCCESS;
    }

    /**
     * 列出某一工程的所有分支任务
     */
    @GetMapping("/buildJob/listJobByArtifact")
    @ModelOperate(name = "列出某一工程的所有分支任务")
    @ApiOperation(value = "列出某一工程的所有分支任务")
    @ApiParamRequest({
            @ApiField(name = "buildUrl", value = "工作构建地址", required = true, example = "http://jenkinsUrl/job/projectcode/job/artifactid/"),
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode"),
            @ApiField(name = "artifactId", value = "工程名（artifactId）", required = true, example = "projectcode-service"),
            @ApiField(name = "artifactType", value = "工程类型", required = true, example = "1", allowableValues = "1,2,3,4", defaultValue = "1")
    })
    public JsonObject listArtifactJob(@ApiIgnore ValueMap valueMap
    ) throws IOException {
        // Only the job names, the map keys, are used; the Job values are ignored, and the list
        // follows the map's iteration order.
        Map<String, Job> folderJobs = jenkinsService.getFolderJobs(valueMap.getValueAsString("artifactId"), valueMap.getValueAsString("projectCode"));
        Iterator<Map.Entry<String, Job>> iterator = folderJobs.entrySet().iterator();
        ArrayList<Object> arrayList = new ArrayList<>();
        while (iterator.hasNext()) {
            Map.Entry<String, Job> next = iterator.next();
            BuildBean buildBean = new BuildBean();
            buildBean.setJobName(next.getKey());
            buildBean.setProjectCode(valueMap.getValueAsString("projectCode"));
            buildBean.setArtifactId(valueMap.getValueAsString("artifactId"));
            // artifactType is copied as the raw request string here, whereas buildJob reads it as
            // an integer.
            buildBean.setArtifactType(valueMap.getValueAsString("artifactType"));
            arrayList.add(buildBean);
        }
        return new JsonObject(arrayList);
    }

    /**
     * 构建任务
     **/
    @PostMapping("/buildJob/buildJob")
    @ModelOperate(name = "执行构建任务")
    @ApiOperation(value = "执行构建任务")
    @ApiParamRequest({
            @ApiField(name = "artifactId", value = "工程名（artifactId）", required = true, example = "projectcode-service"),
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode"),
            @ApiField(name = "jobName", value = "工程分支名", required = true, example = "PR-1"),
            @ApiField(name = "artifactType", value = "工程类型", required = true, example = "1", allowableValues = "1,2,3,4", defaultValue = "1"),
            @ApiField(name = "prValue", value = "部署环境"),
            @ApiField(name = "aliyunValue", value = "是否同步到阿里云")
    })
    public JsonObject buildJob(@ApiIgnore ValueMap valueMap
    ) throws Exception {
        // params is sent to Jenkins while buildParams records the same key-value pairs on the
        // build record; both branches below add to each list, so the stored parameters match what
        // is sent, apart from buildRecordId.
        Map<String, String> params = new HashMap<>();
        ArrayList<BuildRecordParam> buildParams = new ArrayList<>();
        // Only presence matters: any aliyunValue containing a non-whitespace character, whatever
        // it says, sets deploy_aliyun to true.
        if (StringUtils.hasText(valueMap.getValueAsString("aliyunValue"))) {
            params.put("deploy_aliyun", "true");
            BuildRecordParam buildRecordParam = new BuildRecordParam();
            buildRecordParam.setParamKey("deploy_aliyun");
            buildRecordParam.setParamValue("true");
            buildParams.add(buildRecordParam);
        }
        if (StringUtils.hasText(valueMap.getValueAsString("prValue"))) {
            // The environment name becomes part of the key, so prValue test sends
            // test_spaces=true.
            params.put(valueMap.getValueAsString("prValue") + "_spaces", "true");
            BuildRecordParam buildRecordParam = new BuildRecordParam();
            buildRecordParam.setParamKey(valueMap.getValueAsString("prValue") + "_spaces");
            buildRecordParam.setParamValue("true");
            buildParams.add(buildRecordParam);
        }
        BuildRecordBean buildRecordBean = new BuildRecordBean();
        // The builder name comes from the logged-in user's details, so this needs an authenticated
        // user in AuthUserHolder, and the cast expects the userName item to be a String.
        buildRecordBean.setBuilderUserName((String) AuthUserHolder.getAuthUser().getDetailsItem("userName"));
        buildRecordBean.setArtifactId(valueMap.getValueAsString("artifactId"));
        buildRecordBean.setBranchName(valueMap.getValueAsString("jobName"));
        buildRecordBean.setIsBuilding(IBuildService.BUILD_RUNNING);
        buildRecordBean.setProjectCode(valueMap.getValueAsString("projectCode"));
        buildRecordBean.setArtifactType(valueMap.getValueAsInteger("artifactType"));
        buildRecordBean.setBuildParam(buildParams);
        // The record is saved first because its generated id is passed to Jenkins as
        // buildRecordId; the build starts marked BUILD_RUNNING.
        String recordId = buildService.addData(buildRecordBean);
        params.put("buildRecordId", recordId);
        // If this call throws, the record added above stays stored as running with no build
        // number, since nothing here removes it.
        int buildNumber = jenkinsService.buildJob(valueMap.getValueAsString("projectCode"), valueMap.getValueAsString("jobName"), valueMap.getValueAsString("artifactId"), params);
        buildRecordBean.setBuildNumber(buildNumber);
        // A second write stores the build number Jenkins returned, which the stop and log
        // endpoints take as their buildNumber parameter.
        buildService.updateData(buildRecordBean);
        return JsonObject.SUCCESS;
    }

    /**
     * 停止任务
     **/
    @PostMapping("/buildJob/stopJob")
    @ModelOperate(name = "停止构建任务")
    @ApiOperation(value = "停止构建任务")
    @ApiParamRequest({
            @ApiField(name = "artifactId", value = "工程名（artifactId）", required = true, example = "projectcode-service"),
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode"),
            @ApiField(name = "jobName", value = "工程分支名", required = true, example = "PR-1"),
            @ApiField(name = "buildNumber", value = "构建序号", required = true, dataType = "int")
    })
    public JsonObject stopJob(@ApiIgnore ValueMap valueMap
    ) throws IOException {
        JsonObject jsonObject = new JsonObject();
        // The service's result text becomes the response message; the response code is not set
        // here.
        String stopResult = jenkinsService.stopJob(valueMap.getValueAsString("projectCode"), valueMap.getValueAsString("jobName"), valueMap.getValueAsString("artifactId"), valueMap.getValueAsInteger("buildNumber"));
        jsonObject.setMessage(stopResult);
        return jsonObject;
    }

    /**
     * 查看jenkins构建日志
     **/
    @PostMapping("/buildJob/viewJobLog")
    @ModelOperate(name = "查看构建日志")
    @ApiOperation(value = "查看构建日志")
    @ApiParamRequest({
            @ApiField(name = "artifactId", value = "工程名（artifactId）", required = true, example = "projectcode-service"),
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode"),
            @ApiField(name = "jobName", value = "工程分支名", required = true, example = "PR-1"),
            @ApiField(name = "buildNumber", value = "构建序号", required = true, dataType = "int")
    })
    public JsonObject viewJobLogs(@ApiIgnore ValueMap valueMap
    ) throws IOException {
        JsonObject jsonObject = new JsonObject();


        String jobLogs = jenkinsService.viewJobLogs(valueMap.getValueAsString("projectCode"), valueMap.getValueAsString("jobName"), valueMap.getValueAsString("artifactId"), valueMap.getValueAsInteger("buildNumber"));
        // ObjectUtils.isEmpty treats both null and an empty string as no log, and that case is
        // reported with the FAIL code and the message 日志已过期 instead of data.
        if (ObjectUtils.isEmpty(jobLogs)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("日志已过期");
        }else{
            jsonObject.setData(jobLogs);
        }

        return jsonObject;
    }

    /**
     * 查看jenkins版本
     **/
    @GetMapping("/open/buildJob/getJenkinsVersion")
    @ModelOperate(name = "查看构建服务版本")
    @ApiOperation(value = "查看构建服务版本")
    public JsonObject getJenkinsVersion() {
        // The version comes straight from JenkinsService and is returned as the response data.
        return new JsonObject(jenkinsService.getVersion());
    }

}
