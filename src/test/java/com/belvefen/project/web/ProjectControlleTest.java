/*
 * Runs one ordered flow over the project endpoints, where later steps rely on rows made earlier.
 * One project is created through /project/addAndMembers and a second is written straight into the
 * tables. Then the name and code check, lookup by code, paging, per-user listing and member
 * listing are queried. Last, a status change is checked on both the project row and its artifact
 * row.
 */
package com.belvefen.project.web;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.Utils;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class ProjectControlleTest extends PlatformTest {

    @Test
    void projects() throws Exception {
        // alice's project, its org and membership on the Gitee stand-in; bob's project only in the database
        mvc.perform(post("/project/addAndMembers").param("projectCode", "db1a").param("projectName", "Alpha")
                        .param("projectManager", "Zhang").contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"userId\":\"alice\",\"userName\":\"Alice\",\"giteeLogin\":\"alice\",\"role\":\"member\"}]"))
                .andExpect(jsonPath("$.code").value(0));
        // Inserted by SQL with status 2, so this project sorts after the enabled one in listAll.
        jdbc.update("INSERT INTO CP_PROJECT (project_code, project_name, status, is_history) VALUES (?, ?, ?, ?)", "db1b", "Beta", 2, 0);
        jdbc.update("INSERT INTO CP_PROJECT_MEMBERS (member_id, project_code, user_id) VALUES (?, ?, ?)", "m2", "db1b", "bob");
        jdbc.update("INSERT INTO CP_ARTIFACT (artifact_id, project_code, status) VALUES (?, ?, ?)", "db1a-api", "db1a", 1);

        // a free code; capitals; a taken name; a name or code that a taken one merely contains is free
        mvc.perform(post("/project/check").param("projectCode", "db1c")).andExpect(jsonPath("$.code").value(0));
        // DB1C is not taken, yet it is refused: the check rejects capitals, answering with
        // Utils.CHECK_MESSAGES followed by the code.
        mvc.perform(post("/project/check").param("projectCode", "DB1C"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value(Utils.CHECK_MESSAGES + "DB1C"));
        // An exact match of an existing name is refused.
        mvc.perform(post("/project/check").param("projectName", "Alpha"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("输入内容重复。"));
        // lph lies inside Alpha and db1 is a prefix of db1a, yet both pass, so only exact matches
        // count as taken.
        mvc.perform(post("/project/check").param("projectName", "lph")).andExpect(jsonPath("$.code").value(0));
        mvc.perform(post("/project/check").param("projectCode", "db1")).andExpect(jsonPath("$.code").value(0));

        // The lookup returns the project together with its member list.
        mvc.perform(get("/project/ById").param("projectCode", "db1a"))
                .andExpect(jsonPath("$.data.projectName").value("Alpha"))
                .andExpect(jsonPath("$.data.members[0].userId").value("alice"));

        // paged: enabled project first, the count covers both
        mvc.perform(get("/project/listAll").param("currentPage", "1").param("pageSize", "1"))
                .andExpect(jsonPath("$.page.count").value(2))
                .andExpect(jsonPath("$.data", hasSize(1)))
                .andExpect(jsonPath("$.data[0].projectCode").value("db1a"))
                .andExpect(jsonPath("$.data[0].members[0].giteeLogin").value("alice"))
                .andExpect(jsonPath("$.data[0].artifacts[0].artifactId").value("db1a-api"));

        // Only projects where the request's user is a member come back; db1b's only member is a
        // different user.
        mvc.perform(get("/project/list").with(user("alice")))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].projectCode").value("db1a"));

        // Members of db1a carry the userName sent at creation.
        mvc.perform(get("/project/listMembers").param("projectCode", "db1a"))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].userName").value("Alice"));

        // Setting status 2 on the project must also set its artifact rows to 2, as the two reads
        // below check.
        mvc.perform(put("/project").param("projectCode", "db1a").param("status", "2"))
                .andExpect(jsonPath("$.code").value(0));
        assertEquals(2, jdbc.queryForObject("SELECT status FROM CP_PROJECT WHERE project_code = ?", Integer.class, "db1a"));
        assertEquals(2, jdbc.queryForObject("SELECT status FROM CP_ARTIFACT WHERE artifact_id = ?", Integer.class, "db1a-api"));
    }
}
