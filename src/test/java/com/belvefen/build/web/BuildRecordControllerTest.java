/*
 * Tests the build record endpoints: the /buildJob/list listing with its filters and the folding of
 * build parameters into each record, the deploy environment list, and /buildJobTools/updateHistory
 * recomputing the completion columns. Records are created through IBuildService with chosen create
 * times, so the expected list order is known.
 */
package com.belvefen.build.web;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.BuildRecordParam;
import com.belvefen.build.service.IBuildService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class BuildRecordControllerTest extends PlatformTest {

    @Autowired
    IBuildService buildService;

    /**
     * Every record gets project shop, build result SUCCESS and IBuildService.BUILD_NONE. Each
     * params key gets the value key plus -value; for example, ENV gives ENV-value.
     */
    private String addRecord(String artifactId, String branch, String builder, String createTime, String... params)
            throws Exception {
        BuildRecordBean record = new BuildRecordBean();
        record.setProjectCode("shop");
        record.setArtifactId(artifactId);
        record.setBranchName(branch);
        record.setBuilderUserName(builder);
        record.setIsBuilding(IBuildService.BUILD_NONE);
        record.setBuildResult("SUCCESS");
        record.setCreateTime(Timestamp.valueOf(createTime));
        List<BuildRecordParam> list = new ArrayList<>();
        for (String key : params) {
            BuildRecordParam param = new BuildRecordParam();
            param.setParamKey(key);
            param.setParamValue(key + "-value");
            list.add(param);
        }
        record.setBuildParam(list);
        return buildService.addData(record);
    }

    @Test
    void listFoldsParamsAndFilters() throws Exception {
        String web = addRecord("shop-web", "master", "alice", "2024-01-02 10:00:00", "ENV", "TAG");
        String api = addRecord("shop-api", "dev", "bob", "2024-01-03 10:00:00", "ENV");
        // The newest record, with no parameters at all.
        addRecord("shop-none", "dev", "bob", "2024-01-04 10:00:00");

        // The expectations need a count of 3 but only two entries in data, with the newer api
        // record before web. The record without parameters is counted but not listed.
        mvc.perform(get("/buildJob/list").with(user("alice")))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.page.count").value(3))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].recordId").value(api))
                .andExpect(jsonPath("$.data[0].buildParam.length()").value(1))
                .andExpect(jsonPath("$.data[1].recordId").value(web))
                .andExpect(jsonPath("$.data[1].projectCode").value("shop"))
                .andExpect(jsonPath("$.data[1].buildParam[*].paramKey", containsInAnyOrder("ENV", "TAG")))
                .andExpect(jsonPath("$.data[1].buildParam[*].paramValue", containsInAnyOrder("ENV-value", "TAG-value")));

        // artifactId and builderUserName match on part of the value, so web finds shop-web and lic
        // finds alice. This request, like the next ones, sends no user.
        mvc.perform(get("/buildJob/list").param("artifactId", "web").param("projectCode", "shop")
                        .param("builderUserName", "lic").param("buildResult", "SUCCESS").param("isBuilding", "0"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].recordId").value(web));
        // branchName must match the whole value: dev finds the api record, but de, below, finds
        // nothing.
        mvc.perform(get("/buildJob/list").param("branchName", "dev"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].recordId").value(api));
        mvc.perform(get("/buildJob/list").param("branchName", "de"))
                .andExpect(jsonPath("$.data.length()").value(0));
    }

    @Test
    void deplyEnvlist() throws Exception {
        // Expects exactly the namespaces dev and test from the configuration, with 开发环境 as the
        // first one's description.
        mvc.perform(get("/buildJob/deplyEnvlist"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data[*].namespaces", containsInAnyOrder("dev", "test")))
                .andExpect(jsonPath("$.data[0].description").value("开发环境"));
    }

    @Test
    void updateHistoryRecomputesCompleteFields() throws Exception {
        String done = addRecord("shop-web", "master", "alice", "2024-03-01 10:00:00", "ENV");
        String running = addRecord("shop-web", "master", "alice", "2024-03-02 10:00:00", "ENV");
        // Sets every completion part to 1, so correct values afterwards can only come from
        // recomputation based on complete_date.
        jdbc.update("UPDATE CP_build_record SET complete_date = ?, complete_year = 1, complete_month = 1,"
                + " complete_day = 1, complete_week = 1 WHERE record_id = ?", "2024-03-15 18:30:00", done);

        // Both shop-web records come back, including the one with no complete_date.
        mvc.perform(get("/buildJobTools/updateHistory").param("artifactId", "shop-web"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.length()").value(2));

        // The expected week comes from a default-locale Calendar, so it follows the JVM's rules
        // for the first day of the week.
        Calendar expected = Calendar.getInstance();
        expected.setTime(Timestamp.valueOf("2024-03-15 18:30:00"));
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM CP_build_record WHERE record_id = ?", done);
        assertEquals(2024, row.get("complete_year"));
        // The month column is one-based, 3 for March, whereas Calendar.MONTH would give 2.
        assertEquals(3, row.get("complete_month"));
        assertEquals(15, row.get("complete_day"));
        assertEquals(expected.get(Calendar.WEEK_OF_YEAR), row.get("complete_week"));
        // The record without complete_date keeps a null complete_year.
        assertNull(jdbc.queryForMap("SELECT * FROM CP_build_record WHERE record_id = ?", running).get("complete_year"));
    }
}
