/*
 * Checks the build statistics endpoints by inserting build rows straight into CP_build_record and
 * reading the JSON each endpoint returns. Monthly counts per builder, per artifact and result, and
 * per artifact on master are checked against rows from last month, and some rows are placed so
 * they must be left out. A separate test covers the per-day cost totals, with and without project,
 * branch and day-count filters. Each record gets its id from a counter field that addRecord
 * increments.
 */
package com.belvefen.build.web;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;

import java.time.LocalDate;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

class BuildStatisticsControllerTest extends PlatformTest {

    /**
     * Counter for record ids; it is incremented before use, so the first row inserted is r1 and
     * every later row gets a distinct id.
     */
    private int id;

    /**
     * Inserts one finished or running build row; the single time value fills create_time and
     * complete_date, and its year, month and day are split into the complete_* columns, so any
     * query by date parts sees the same moment.
     */
    private void addRecord(String project, String artifactId, String branch, String builder, String result,
                           int isBuilding, LocalDateTime time, long cost) {
        jdbc.update("INSERT INTO CP_build_record (record_id, project_code, artifact_id, branch_name, builder_user_name,"
                        + " build_result, is_building, create_time, complete_date, complete_year, complete_month,"
                        + " complete_day, cost_millisecond) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                "r" + ++id, project, artifactId, branch, builder, result, isBuilding, time, time, time.getYear(),
                time.getMonthValue(), time.getDayOfMonth(), cost);
    }

    /**
     * Adds a finished project "shop" row with cost 0, timed at noon on the first day of the
     * previous month; for example, run during the 15th of a month, it lands on the 1st of the
     * month before at 12:00.
     */
    private void addLastMonth(String artifactId, String branch, String builder, String result) {
        addRecord("shop", artifactId, branch, builder, result, 0,
                LocalDate.now().minusMonths(1).withDayOfMonth(1).atTime(12, 0), 0);
    }

    @Test
    void lastMonthCounts() throws Exception {
        // alice gets three shop builds last month: two on master that succeeded and one on dev
        // that failed.
        addLastMonth("shop-web", "master", "alice", "SUCCESS");
        addLastMonth("shop-web", "master", "alice", "SUCCESS");
        addLastMonth("shop-web", "dev", "alice", "FAILURE");
        // bob gets one successful master build, and one release build whose result is null, which
        // the expected counts below leave out.
        addLastMonth("shop-api", "master", "bob", "SUCCESS");
        addLastMonth("shop-api", "release", "bob", null);
        // Same project but this month, so the "ByMonth" endpoints must not count it.
        addRecord("shop", "shop-web", "master", "bob", "SUCCESS", 0, LocalDateTime.now(), 0);
        // Right month but project "mall", so filtering by projectCode "shop" must drop it.
        addRecord("mall", "mall-web", "master", "bob", "SUCCESS", 0,
                LocalDate.now().minusMonths(1).withDayOfMonth(1).atTime(12, 0), 0);

        // Per builder: alice 3, bob 1, because bob's null-result build and this month's build do
        // not count.
        mvc.perform(get("/builderCountByMonth").param("projectCode", "shop"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].name").value("alice"))
                .andExpect(jsonPath("$.data[0].value").value(3))
                .andExpect(jsonPath("$.data[1].name").value("bob"))
                .andExpect(jsonPath("$.data[1].value").value(1));
        // Per artifact and result, with the "shop-" prefix gone from the name: web-SUCCESS 2,
        // api-SUCCESS 1, web-FAILURE 1, sorted so that the larger count comes first; the null
        // result adds no entry.
        mvc.perform(get("/buildTotalByMonth").param("projectCode", "shop"))
                .andExpect(jsonPath("$.data.length()").value(3))
                .andExpect(jsonPath("$.data[0].name").value("web-SUCCESS"))
                .andExpect(jsonPath("$.data[0].value").value(2))
                .andExpect(jsonPath("$.data[1].name").value("api-SUCCESS"))
                .andExpect(jsonPath("$.data[1].value").value(1))
                .andExpect(jsonPath("$.data[2].name").value("web-FAILURE"));
        // Only master builds count here: web-master 2 and api-master 1; the dev and release rows
        // drop out.
        mvc.perform(get("/buildMasterTotalByMonth").param("projectCode", "shop"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].name").value("web-master"))
                .andExpect(jsonPath("$.data[0].value").value(2))
                .andExpect(jsonPath("$.data[1].name").value("api-master"))
                .andExpect(jsonPath("$.data[1].value").value(1));

        // For a project with no rows, each endpoint still answers code 0 with one placeholder
        // entry of value 0, not an empty list.
        for (String path : new String[]{"/builderCountByMonth", "/buildTotalByMonth", "/buildMasterTotalByMonth"}) {
            mvc.perform(get(path).param("projectCode", "none"))
                    .andExpect(jsonPath("$.code").value(0))
                    .andExpect(jsonPath("$.data.length()").value(1))
                    .andExpect(jsonPath("$.data[0].name").value("无"))
                    .andExpect(jsonPath("$.data[0].value").value(0));
        }
    }

    @Test
    void totalByDay() throws Exception {
        // A fixed day at 09:00, so the expected completeDay values of 20 and 19 do not depend on
        // when the test runs.
        LocalDateTime day = LocalDate.of(2024, 5, 20).atTime(9, 0);
        // Rows on the main day: master costs 100, master-fix costs 50 an hour later, dev costs
        // 1000, a still-building master row (null result) costs 1000, and a mall row costs 1000.
        addRecord("shop", "shop-web", "master", "alice", "SUCCESS", 0, day, 100);
        addRecord("shop", "shop-web", "master-fix", "alice", "SUCCESS", 0, day.plusHours(1), 50);
        addRecord("shop", "shop-web", "dev", "alice", "SUCCESS", 0, day, 1000);
        addRecord("shop", "shop-web", "master", "alice", null, 1, day, 1000);
        addRecord("mall", "mall-web", "master", "alice", "SUCCESS", 0, day, 1000);
        // One master row on each of the two previous days, with costs 7 and 9, so the num limit
        // has a third day to cut.
        addRecord("shop", "shop-web", "master", "alice", "SUCCESS", 0, day.minusDays(1), 7);
        addRecord("shop", "shop-web", "master", "alice", "SUCCESS", 0, day.minusDays(2), 9);

        // With project shop, branch master and num 2, only two days come back, newest first; day
        // 20 sums master and master-fix to 100 + 50 = 150, so the branch filter also matches
        // master-fix, and recordId holds the number of rows counted (2, then 1 on day 19).
        mvc.perform(get("/buildTotalByDay").param("projectCode", "shop").param("branchName", "master")
                        .param("num", "2"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].completeDay").value(20))
                .andExpect(jsonPath("$.data[0].recordId").value(2))
                .andExpect(jsonPath("$.data[0].costMillisecond").value(150))
                .andExpect(jsonPath("$.data[1].completeDay").value(19))
                .andExpect(jsonPath("$.data[1].recordId").value(1));
        // With no filters, all three seeded days appear, and the newest day's recordId rises from
        // 2 to 4 as rows from other branches or projects are now counted.
        mvc.perform(get("/buildTotalByDay"))
                .andExpect(jsonPath("$.data.length()").value(3))
                .andExpect(jsonPath("$.data[0].recordId").value(4));
    }
}
