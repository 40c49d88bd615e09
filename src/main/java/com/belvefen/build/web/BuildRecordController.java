/*
 * Handles build records by listing them with filters and by accepting callbacks when a build
 * finishes. A callback checks the record id and loads the record, then stamps the completion time
 * and cost. It asks Jenkins for the result of the reported build number and saves the record as no
 * longer building. Last, it stores Base64-encoded version strings as artifact version history. The
 * v2 callback also stores versions for the dependent modules listed in the body, and deploy
 * environments are read straight from the project properties.
 */
package com.belvefen.build.web;

import cn.hutool.core.date.BetweenFormater;
import cn.hutool.core.date.DateUnit;
import cn.hutool.core.date.DateUtil;

import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.IBuildService;
import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.json.JsonPageObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiJsonRequest;
import com.belvefen.project.service.ArtifactVersionHistoryBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.properties.DeployEnv;
import com.belvefen.properties.ProjectProperties;
import com.offbytwo.jenkins.model.Build;
import com.offbytwo.jenkins.model.Job;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Base64Utils;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "构建任务管理")
@RequestMapping
@ModelResource("构建任务管理")
public class BuildRecordController {

    @Autowired
    IBuildService buildService;
    @Autowired
    JenkinsService jenkinsService;
    @Autowired
    IArtifactService artifactService;
    @Autowired
    private ProjectProperties projectProperties;

    @GetMapping("/buildJob/list")
    @ModelOperate(name = "构建任务列表")
    @ApiOperation(value = "构建任务列表")
    public JsonObject list(@ApiParam(value = "工程名（artifactId）") @RequestParam(value = "artifactId", required = false) String artifactId,
                           @ApiParam(value = "项目编码") @RequestParam(value = "projectCode", required = false) String projectCode,
                           @ApiParam(value = "分支名") @RequestParam(value = "branchName", required = false) String branchName,
                           @ApiParam(value = "构建人") @RequestParam(value = "builderUserName", required = false) String builderUserName,
                           @ApiParam(value = "任务状态") @RequestParam(value = "isBuilding", required = false) Integer isBuilding,
                           @ApiParam(value = "构建结果") @RequestParam(value = "buildResult", required = false) String buildResult,
                           @ApiIgnore(value = "分页对象") Page page) {
        // Every filter is passed along even when absent, and how null filters are treated is left
        // to the query behind listData.
        Map<String, Object> paramMap =
                ParamMap.create("artifactId", artifactId).set("branchName", branchName).set("builderUserName", builderUserName)
                        .set("isBuilding", isBuilding).set("buildResult", buildResult).set("projectCode", projectCode)
                        .toMap();

        List<BuildRecordBean> query = buildService.listData(page, paramMap);
        return new JsonPageObject(page, query);
    }

    @PostMapping("/open/buildJob/callbackBuild")
    @ModelOperate(name = "更新构建任务状态")
    @ApiOperation(value = "更新构建任务状态")
    @ApiJsonRequest({@ApiField(name = "buildRecordId", value = "构建编码", required = false),
            @ApiField(name = "buildNumber", value = "构建号", required = true, dataType = "int"),
            @ApiField(name = "buildVersion", value = "版本号", required = false),
            @ApiField(name = "admin_buildVersion", value = "admin界面版本号", required = false),
            @ApiField(name = "admin_projectArtifactId", value = "admin界面工程标识", required = false)})
    @Deprecated
    public JsonObject callbackBuild(@RequestBody ValueMap valueMap) throws Exception{
        JsonObject jsonObject = new JsonObject();
        // An empty buildRecordId is answered with the FAIL code and a message instead of an
        // exception, and nothing is updated.
        if (ObjectUtils.isEmpty(valueMap.getValueAsString("buildRecordId"))){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("构建编码为空");
            return jsonObject;
        }
        BuildRecordBean data = buildService.getData(valueMap.getValueAsString("buildRecordId"));
        if (ObjectUtils.isEmpty(data)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("未找到构建编码为:【" + valueMap.getValueAsString("buildRecordId") +"】数据。");
            return jsonObject;
        }
        // The record is completed and saved before any version is stored, so a failed Jenkins
        // lookup throws here and no version history is written.
        updateRecordResult(valueMap.getValueAsInt("buildNumber"), data);

        String buildVersion = valueMap.getValueAsString("buildVersion");
        if (StringUtils.hasText(buildVersion)) {
            addArtifactVersion(data.getProjectCode(), buildVersion, data.getArtifactId());
        }
        String admin_buildVersion = valueMap.getValueAsString("admin_buildVersion");
        String admin_projectArtifactId = valueMap.getValueAsString("admin_projectArtifactId");
        // The admin version is stored only when the main buildVersion is also present, so an admin
        // pair sent alone is ignored. It is stored under the admin artifact id but with the
        // record's project code.
        if (StringUtils.hasText(admin_projectArtifactId) && StringUtils.hasText(admin_buildVersion) && StringUtils.hasText(buildVersion)) {
            addArtifactVersion(data.getProjectCode(), admin_buildVersion, admin_projectArtifactId);
        }
        return jsonObject;
    }

    /**
     * This uses the same checks and completion as the first callback, and only the version
     * handling below differs.
     */
    @PostMapping("/open/buildJob/v2/callbackBuild")
    @ModelOperate(name = "更新构建任务状态_v2")
    @ApiOperation(value = "更新构建任务状态_v2")
    @ApiJsonRequest({@ApiField(name = "buildRecordId", value = "构建编码", required = false),
            @ApiField(name = "buildNumber", value = "构建号", required = true, dataType = "int"),
            @ApiField(name = "buildVersion", value = "版本号", required = false),
            @ApiField(name = "version[].artifactId", value = "工程标识", required = false),
            @ApiField(name = "version[].buildVersion", value = "版本号", required = false),
    })
    public JsonObject callbackBuildV2(@RequestBody ValueMap valueMap) throws Exception{
        JsonObject jsonObject = new JsonObject();
        if (ObjectUtils.isEmpty(valueMap.getValueAsString("buildRecordId"))){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("构建编码为空");
            return jsonObject;
        }
        BuildRecordBean data = buildService.getData(valueMap.getValueAsString("buildRecordId"));
        if (ObjectUtils.isEmpty(data)) {
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("未找到构建编码为:【" + valueMap.getValueAsString("buildRecordId") +"】数据。");
            return jsonObject;
        }

        updateRecordResult(valueMap.getValueAsInt("buildNumber"), data);

        String buildVersion = valueMap.getValueAsString("buildVersion");
        // Dependent module versions are handled only inside this branch, so they are ignored when
        // the main buildVersion is empty.
        if (StringUtils.hasText(buildVersion)) {
            //主模块的版本
            addArtifactVersion(data.getProjectCode(), buildVersion, data.getArtifactId());

            //依赖模块的版本
            List version = (List)valueMap.get("version");
            // Each element of version must be a map with artifactId and buildVersion keys, because
            // it is cast to Map below. Items with an empty buildVersion are skipped, while the
            // others are stored even without an artifactId.
            if(!CollectionUtils.isEmpty(version)){
                for (Object item:version) {
                    String itemVersion = ((Map<String,String>)item).get("buildVersion");
                    if(StringUtils.hasText(itemVersion)){
                        addArtifactVersion(data.getProjectCode(), itemVersion, ((Map<String,String>)item).get("artifactId"));
                    }
                }
            }
        }

        return jsonObject;
    }

    /**
     * Decodes the Base64 version with the platform default charset and trims the text, so
     * surrounding whitespace such as a trailing newline is not stored. The result is added as one
     * history row for the given artifact and project.
     */
    private void addArtifactVersion(String projectCode, String encodeVersion, String artifactId) throws Exception{
        byte[] buildVersionBytes = Base64Utils.decodeFromString(encodeVersion);
        String version = new String(buildVersionBytes).trim();
        ArtifactVersionHistoryBean artifactVersionHistoryBean = new ArtifactVersionHistoryBean();
        artifactVersionHistoryBean.setBuildVersion(version);
        artifactVersionHistoryBean.setArtifactId(artifactId);
        artifactVersionHistoryBean.setProjectCode(projectCode);
        artifactService.addArtifactVersionData(artifactVersionHistoryBean);
    }

    /**
     * Completion fields are set first, then the Jenkins build is read, and one updateData call
     * saves both, so nothing is saved if the job or build lookup fails.
     */
    private void updateRecordResult(int buildNumber, BuildRecordBean data) throws Exception{

        updateCompleteDate(data);
        // The job is found by the project code, branch and artifact id of the stored record, not
        // by values from the callback body.
        Job job = jenkinsService.getFolderJobs(data.getProjectCode(), data.getBranchName(), data.getArtifactId());
        Build build = job.details().getBuildByNumber(buildNumber);
        data.setBuildNumber(buildNumber);
        // The stored result is the name of the Jenkins result constant, for example SUCCESS or
        // FAILURE.
        data.setBuildResult(build.details().getResult().name());
        data.setIsBuilding(IBuildService.BUILD_NONE);
        buildService.updateData(data);

    }

    /**
     * Fills every completion field from one current time, so the date, the cost and the year,
     * month, day and week agree. The record's createTime must be set, since the span is measured
     * from it.
     */
    private void updateCompleteDate(BuildRecordBean data) {
        Date now = new Date();
        Date createTime = data.getCreateTime();
        // The span is in milliseconds, so a record created 65 seconds before the callback gives
        // 65000. This is stored as costMillisecond, and cost holds the same span as readable text
        // down to seconds.
        long between = DateUtil.between(createTime, now, DateUnit.MS);
        String formatBetween = DateUtil.formatBetween(between, BetweenFormater.Level.SECOND);
        data.setCompleteDate(now);
        data.setCost(formatBetween);
        data.setCostMillisecond(between);
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        data.setCompleteYear(cal.get(Calendar.YEAR));
        // Calendar months start at 0, so the +1 stores March as 3.
        data.setCompleteMonth(cal.get(Calendar.MONTH) + 1);
        data.setCompleteDay(cal.get(Calendar.DAY_OF_MONTH));
        // The week number follows the default locale's week rules, so the first day of a week and
        // week 1 of a year depend on the server locale.
        data.setCompleteWeek(cal.get(Calendar.WEEK_OF_YEAR));
    }

    @GetMapping("/buildJob/deplyEnvlist")
    @ApiOperation(value = "部署环境列表")
    public JsonObject deplyEnvlist() {
        // The environments come from configuration, not from the database, and are returned whole
        // without paging.
        List<DeployEnv> deployEnvList = projectProperties.getDeployEnvs();
        return new JsonObject(deployEnvList);
    }
}
