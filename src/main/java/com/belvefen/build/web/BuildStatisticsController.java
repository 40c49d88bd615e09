/*
 * Serves build metrics: three endpoints report last calendar month's figures for one project, and
 * one reports daily counts with an optional page size. The monthly endpoints share one pattern.
 * getMonth computes the previous month's first and last day as text bounds, the IBuildStatistics
 * query runs with them, and each result row is wrapped in an anonymous BuildStatisticsAdapter that
 * maps that query's columns onto a name and an integer value. When a query returns no rows,
 * addEmptyEntry adds one placeholder, so a monthly response list is never empty.
 */
package com.belvefen.build.web;

import com.belvefen.build.service.BuildStatisticsAdapter;
import com.belvefen.build.service.IBuildStatistics;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.service.ValueMapList;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiJsonRequest;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "构建过程度量")
@RequestMapping
public class BuildStatisticsController {

    @Autowired
    IBuildStatistics buildStatistics;

    /**
     *查看上月构建人员次数
     **/
    @GetMapping("/builderCountByMonth")
    @ApiOperation(value = "查看上月构建人统计")
    @ApiJsonRequest({
            @ApiField(name = "projectCode",value = "项目编码",required = true,paramType = "query")
    })
    public JsonObject builderCountByMonth(@RequestParam("projectCode")String projectCode) {

        String[] month = getMonth();
        // The bounds carry times, 00:00:00 on the first day and 23:59:59 on the last, so builds on
        // the month's final day fall inside the range.
        ValueMapList query = buildStatistics.builderCountByMonth(projectCode, month[0], month[1]);
        ArrayList<BuildStatisticsAdapter> statisticsList = new ArrayList<>();
        if (query.size() == 0) {
            addEmptyEntry(statisticsList);
        } else {
            for (ValueMap valueMap : query) {
                BuildStatisticsAdapter buildStatisticsAdapter = new BuildStatisticsAdapter(valueMap) {
                    @Override
                    public Integer getValue() {
                        // The count is read from the column named artifactId; its text must parse
                        // as a decimal integer, otherwise new Integer throws NumberFormatException
                        // and the request fails.
                        return new Integer(valueMap.getValueAsString("artifactId"));
                    }

                    @Override
                    public String getName() {
                        return valueMap.getValueAsString("builderUserName");
                    }

                };
                statisticsList.add(buildStatisticsAdapter);
            }
        }
        return new JsonObject(statisticsList);
    }

    private void addEmptyEntry(ArrayList<BuildStatisticsAdapter> statisticsList) {
        // The adapter gets a null map, which these overrides never touch; they return value 0 and
        // the name 无, so the caller sees one zero entry rather than an empty list.
        BuildStatisticsAdapter buildStatisticsAdapter = new BuildStatisticsAdapter(null) {

            @Override
            public Integer getValue() {
                return 0;
            }

            @Override
            public String getName() {
                return "无";
            }
        };
        statisticsList.add(buildStatisticsAdapter);
    }


    /**
     * 查看上个月构建次数
     */
    @GetMapping("/buildTotalByMonth")
    @ApiOperation(value = "上月构建次数")
    @ApiJsonRequest({
            @ApiField(name = "projectCode",value = "项目编码",required = true,paramType = "query")
    })
    public JsonObject buildTotalByMonth(@RequestParam("projectCode")String projectCode) {
        String[] month = getMonth();
        ValueMapList query = buildStatistics.buildTotalByMonth(projectCode, month[0], month[1]);
        ArrayList<BuildStatisticsAdapter> statisticsList = new ArrayList<>();
        if (query.size() == 0) {
            addEmptyEntry(statisticsList);
        } else {
            for (ValueMap valueMap : query) {
                BuildStatisticsAdapter buildStatisticsAdapter = new BuildStatisticsAdapter(valueMap) {
                    @Override
                    public Integer getValue() {
                        // Here the integer comes from the recordId column, under the same parsing
                        // rule as the builder count.
                        return new Integer(valueMap.getValueAsString("recordId"));
                    }

                    @Override
                    public String getName() {
                        String buildResult = valueMap.getValueAsString("buildResult");
                        String artifactId = valueMap.getValueAsString("artifactId");
                        String projectCode = valueMap.getValueAsString("projectCode");
                        // Strips the project prefix from the artifact name and appends the build
                        // result: artifactId projectcode-service, projectCode projectcode and
                        // buildResult SUCCESS give service-SUCCESS. replace removes every
                        // occurrence of the prefix, and a null artifactId column throws
                        // NullPointerException.
                        return artifactId.replace(projectCode + "-", "") + "-" + buildResult;
                    }

                    public String getResult(){
                        return valueMap.getValueAsString("buildResult");
                    }
                };
                statisticsList.add(buildStatisticsAdapter);
            }
        }
        return new JsonObject(statisticsList);
    }

    /**
     * 上月master分支发布次数
     */
    @GetMapping("/buildMasterTotalByMonth")
    @ApiOperation(value = "上月master分支发布次数")
    @ApiJsonRequest({
            @ApiField(name = "projectCode",value = "项目编码",required = true,paramType = "query")
    })
    public JsonObject buildMasterTotalByMonth(@RequestParam("projectCode")String projectCode) {
        String[] month = getMonth();
        ValueMapList query = buildStatistics.buildMasterTotalByMonth(projectCode, month[0], month[1]);
        ArrayList<BuildStatisticsAdapter> statisticsList = new ArrayList<>();
        if (query.size() == 0) {
            addEmptyEntry(statisticsList);
        } else {
            for (ValueMap valueMap : query) {
                BuildStatisticsAdapter buildStatisticsAdapter = new BuildStatisticsAdapter(valueMap) {
                    @Override
                    public Integer getValue() {
                        return new Integer(valueMap.getValueAsString("recordId"));
                    }

                    @Override
                    public String getName() {
                        String branchName = valueMap.getValueAsString("branchName");
                        String artifactId = valueMap.getValueAsString("artifactId");
                        String projectCode = valueMap.getValueAsString("projectCode");
                        // Same naming as the monthly total, but the suffix is the branch, so
                        // artifact projectcode-service on branch master reads service-master.
                        return artifactId.replace(projectCode + "-", "") + "-" + branchName;
                    }

                    public String getResult(){
                        return valueMap.getValueAsString("buildResult");
                    }
                };
                statisticsList.add(buildStatisticsAdapter);
            }
        }
        return new JsonObject(statisticsList);
    }

    /**
     * 每日构建次数
     */
    @GetMapping("/buildTotalByDay")
    @ApiOperation(value = "每日构建次数")
    @ApiJsonRequest({
            @ApiField(name = "projectCode",value = "项目编码", required = false, paramType = "query"),
            @ApiField(name = "branchName",value = "分类名称",required = false,paramType = "query"),
            @ApiField(name = "num", value = "数据记录数", required = false, paramType = "query", defaultValue = "15", dataType = "int")
    })
    public JsonObject buildTotalByDay(
            @RequestParam(value = "projectCode", required = false)String projectCode
            ,@RequestParam(value = "branchName", required = false)String branchName
            ,@RequestParam(value = "num", required = false)Integer num) {
        Page page = new Page();
        // ObjectUtils.isEmpty on an Integer only tests for null, so any supplied number, including
        // 0 or a negative, becomes the page size; without num the Page keeps its own default.
        if (!  ObjectUtils.isEmpty(num)) {
            page.setPageSize(num);
        }
        // Unlike the monthly endpoints, the rows are returned unwrapped, and projectCode and
        // branchName are passed on even when null.
        ValueMapList valueMaps = buildStatistics.builderCountByDay(page,projectCode,branchName);
        return new JsonObject(valueMaps);
    }


    /**
     * [上月第一天, 上月最后一天]
     */
    private String[] getMonth() {
        String[] months = new String[2];
        Calendar instance = Calendar.getInstance();
        int year = instance.get(Calendar.YEAR);
        // In January this gives -1; the default lenient Calendar rolls set(year, -1, 1) back to
        // December 1 of the previous year, so the range still lands on last month.
        int month = instance.get(Calendar.MONTH)-1;
        // Only year, month and day are reset; the current time of day stays but is dropped by the
        // date-only format.
        instance.set(year, month, 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        months[0] = simpleDateFormat.format(instance.getTime());
        months[0] = months[0] + " 00:00:00";

        // getActualMaximum uses the month just set, so when run in March the previous month,
        // February, ends on the 28th, or on the 29th in a leap year.
        instance.set(Calendar.DATE, instance.getActualMaximum(Calendar.DATE));
        months[1] = simpleDateFormat.format(instance.getTime());
        months[1] = months[1] + " 23:59:59";
        return months;
    }

}
