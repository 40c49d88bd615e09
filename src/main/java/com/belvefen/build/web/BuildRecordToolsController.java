/*
 * Backfills the split-out completion-date fields of stored build records. It lists the records
 * that match the optional artifactId and recordId filters, breaks each record's completion date
 * into year, month, day and week of year, and writes each changed record back one at a time. It
 * returns the whole list it read.
 */
package com.belvefen.build.web;

import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.IBuildService;
import com.belvefen.jenkins.service.JenkinsService;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.project.service.IArtifactService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "构建任务工具管理方法")
@RequestMapping
@ModelResource("构建任务工具管理方法")
public class BuildRecordToolsController {

    @Autowired
    IBuildService buildService;

    @Autowired
    JenkinsService jenkinsService;

    @Autowired
    IArtifactService artifactService;

    /**
     * 更新历史构建任务——v7.0
     **/
    @GetMapping("/buildJobTools/updateHistory")
    @ApiOperation(value = "更新历史构建任务——v7.0")
    public JsonObject list(
            @ApiParam(value = "工程名（artifactId）") @RequestParam(value = "artifactId", required = false) String artifactId
            , @ApiParam(value = "构建记录ID（recordId）") @RequestParam(value = "recordId", required = false) String recordId

    ) throws Exception {

        Map<String, Object> paramMap = ParamMap.create("artifactId", artifactId).set("recordId", recordId).toMap();
        // The filters are passed as a map whose values are null when a parameter is omitted; how
        // null filters are applied is decided by listData.
        List<BuildRecordBean> query = buildService.listData(null, paramMap);
        Iterator<BuildRecordBean> iterator = query.iterator();
        while (iterator.hasNext()) {
            BuildRecordBean next = iterator.next();
            // Records without a completion date are neither changed nor written, but they still
            // appear in the returned list.
            if (next.getCompleteDate() == null) {
                continue;
            }
            Calendar instance = Calendar.getInstance();
            instance.setTime(next.getCompleteDate());
            next.setCompleteYear(instance.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based, so January reads 0 and is stored as 1.
            next.setCompleteMonth(instance.get(Calendar.MONTH) + 1);
            next.setCompleteDay(instance.get(Calendar.DATE));
            // Week numbers follow the default locale's first-day-of-week and minimal-days rules,
            // so the same date can get a different week on a server with another locale.
            next.setCompleteWeek(instance.get(Calendar.WEEK_OF_YEAR));
            buildService.updateData(next);
        }
        return new JsonObject(query);
    }
}
