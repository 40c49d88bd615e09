/*
 * Checks the artifact endpoints of project db1c against rows inserted directly: duplicate checks
 * on service name and table prefix, lookup by id, and a status update that must touch only one
 * artifact. It also checks the version listing, which groups history rows per artifact, and the
 * fixed group list.
 */
package com.belvefen.project.web;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;

import org.junit.jupiter.api.Test;

class ArtifactControllerTest extends PlatformTest {

    @Test
    void artifacts() throws Exception {
        // Membership for alice in db1c, so the status update below can be checked to change only
        // the artifact row.
        jdbc.update("INSERT INTO CP_PROJECT_MEMBERS (member_id, project_code, user_id, gitee_login) VALUES (?, ?, ?, ?)",
                "m1", "db1c", "alice", "alice");
        // db1c-api owns the prefix api_, and db1c-web has none, so web_ is free for the last
        // check.
        String artifact = "INSERT INTO CP_ARTIFACT (artifact_id, project_code, table_prefix, status, buildable) VALUES (?, ?, ?, ?, ?)";
        jdbc.update(artifact, "db1c-api", "db1c", "api_", 1, 1);
        jdbc.update(artifact, "db1c-web", "db1c", null, 1, 1);
        // Two versions of db1c-api, the later one inserted last, to check newest-first order.
        String history = "INSERT INTO CP_artifact_version_history (history_id, artifact_id, project_code, build_version, create_time) VALUES (?, ?, ?, ?, ?)";
        jdbc.update(history, "h1", "db1c-api", "db1c", "1.0.0", "2024-01-01 10:00:00");
        jdbc.update(history, "h2", "db1c-api", "db1c", "1.0.1", "2024-02-01 10:00:00");

        // The service name "api" is refused because db1c-api already exists in the project; the
        // message names the value that was sent.
        mvc.perform(post("/artifact/check").param("projectCode", "db1c").param("serivceName", "api"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("输入的artifactaId重复： api"));
        mvc.perform(post("/artifact/check").param("projectCode", "db1c").param("tablePrefix", "api_"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("输入的表前缀重复： api_"));
        // "ap" and "web_" match nothing exactly, so a name that is only a prefix of an existing
        // one passes.
        mvc.perform(post("/artifact/check").param("projectCode", "db1c").param("serivceName", "ap").param("tablePrefix", "web_"))
                .andExpect(jsonPath("$.code").value(0));

        mvc.perform(get("/artifact/get").param("artifactID", "db1c-api"))
                .andExpect(jsonPath("$.data.projectCode").value("db1c")).andExpect(jsonPath("$.data.tablePrefix").value("api_"));

        // no projectCode: only this artifact changes, no member is re-added anywhere
        mvc.perform(put("/artifact").param("artifactId", "db1c-api").param("status", "2"))
                .andExpect(jsonPath("$.code").value(0));
        // Only db1c-api takes status 2; db1c-web keeps 1.
        assertEquals(2, jdbc.queryForObject("SELECT status FROM CP_ARTIFACT WHERE artifact_id = ?", Integer.class, "db1c-api"));
        assertEquals(1, jdbc.queryForObject("SELECT status FROM CP_ARTIFACT WHERE artifact_id = ?", Integer.class, "db1c-web"));

        // one entry per artifact, newest version first; the artifact without versions is kept
        mvc.perform(get("/artifact/listArtifactVersion").param("projectCode", "db1c"))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].artifactId").value("db1c-web"))
                .andExpect(jsonPath("$.data[0].artifactVersionHistorys", hasSize(0)))
                .andExpect(jsonPath("$.data[1].artifactId").value("db1c-api"))
                .andExpect(jsonPath("$.data[1].artifactVersionHistorys[0].buildVersion").value("1.0.1"))
                .andExpect(jsonPath("$.data[1].artifactVersionHistorys[1].buildVersion").value("1.0.0"));

        // The first artifact group has the code com.belvefen and the name belvefen.
        mvc.perform(get("/artifact/getArtifaceGroups"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data[0].code").value("com.belvefen"))
                .andExpect(jsonPath("$.data[0].name").value("belvefen"));
    }
}
