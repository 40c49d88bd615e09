/*
 * Runs one ordered sequence over the version endpoints, starting from projects inserted by SQL.
 * /version/add stores a version with a description and two dependents. The rows in CP_version,
 * CP_version_description and CP_version_dependent are then read back using the id from the
 * response. That id is matched in the list, latest and by-project answers, with db1w as the
 * project that has no version. The sequence ends by adding the same version number under another
 * project.
 */
package com.belvefen.project.web;

import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;

import com.jayway.jsonpath.JsonPath;
import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

class VersionControllerTest extends PlatformTest {

    /**
     * Version v1.0.0 of db1v with one dependent each of types 1 and 2. replace("db1v", ...)
     * rewrites the project code and both dependent ids, e.g. db1v-api becomes db1x-api.
     */
    private static final String BODY = "{\"projectCode\":\"db1v\",\"productVersion\":\"v1.0.0\",\"description\":\"first\","
            + "\"dependents\":[{\"dependentArtifactId\":\"db1v-api\",\"dependentType\":\"1\",\"dependentVersion\":\"1.0\"},"
            + "{\"dependentArtifactId\":\"db1v-web\",\"dependentType\":\"2\",\"dependentVersion\":\"2.0\"}]}";

    @Test
    void versions() throws Exception {
        String project = "INSERT INTO CP_PROJECT (project_code, project_name, status, is_history) VALUES (?, ?, 1, 0)";
        jdbc.update(project, "db1v", "Versioned");
        jdbc.update(project, "db1w", "Unversioned");

        String answer = mvc.perform(post("/version/add").contentType(MediaType.APPLICATION_JSON).content(BODY))
                .andExpect(jsonPath("$.code").value(0)).andReturn().getResponse().getContentAsString();
        // $.data of the add answer is the new version id, as a String.
        String versionId = JsonPath.read(answer, "$.data");
        assertEquals("v1.0.0", jdbc.queryForObject("SELECT product_version FROM CP_version WHERE version_id = ? AND project_code = ?",
                String.class, versionId, "db1v"));
        assertEquals("first", jdbc.queryForObject("SELECT description FROM CP_version_description WHERE version_id = ?", String.class, versionId));
        assertEquals(2, jdbc.queryForObject("SELECT COUNT(*) FROM CP_version_dependent WHERE version_id = ?", Integer.class, versionId));
        // The same number in the same project is refused.
        mvc.perform(post("/version/add").contentType(MediaType.APPLICATION_JSON).content(BODY))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("版本号重复，请重新输入。"));

        mvc.perform(post("/version/check").param("productVersion", "v1.0.0").param("projectCode", "db1v"))
                .andExpect(jsonPath("$.code").value(-1));
        mvc.perform(post("/version/check").param("productVersion", "v2.0.0").param("projectCode", "db1v"))
                .andExpect(jsonPath("$.code").value(0));

        // count is the number of dependents per project: 2 for db1v, 0 for db1w.
        mvc.perform(get("/version/list"))
                .andExpect(jsonPath("$.data[?(@.projectCode == 'db1v')].count").value(2))
                .andExpect(jsonPath("$.data[?(@.projectCode == 'db1w')].count").value(0));
        // no version row among the listed projects: the dependent count runs with an empty IN
        mvc.perform(get("/version/list").param("projectCode", "db1w"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data[0].count").value(0));

        mvc.perform(get("/version/listLatest").param("projectCode", "db1v"))
                .andExpect(jsonPath("$.data.productVersion").value("v1.0.0"))
                .andExpect(jsonPath("$.data.versionDependentBean", hasSize(2)));
        // A project without any version answers -1 instead of an empty result.
        mvc.perform(get("/version/listLatest").param("projectCode", "db1w"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("没有配置相关的产品版本，请先维护。"));

        mvc.perform(get("/version/listByProjectCode").param("projectCode", "db1v"))
                .andExpect(jsonPath("$.page.count").value(1))
                .andExpect(jsonPath("$.data[0].versionId").value(versionId))
                .andExpect(jsonPath("$.data[0].versionDependentBean", hasSize(2)));
        // Neither a version id nor dependents come back for a project without versions.
        mvc.perform(get("/version/listByProjectCode").param("projectCode", "db1w"))
                .andExpect(jsonPath("$.data[0].versionId").doesNotExist())
                .andExpect(jsonPath("$.data[0].versionDependentBean").doesNotExist());

        // the same number in another project is no repeat
        jdbc.update(project, "db1x", "Other");
        // Accepted, so uniqueness of the version number holds only within one project.
        mvc.perform(post("/version/add").contentType(MediaType.APPLICATION_JSON).content(BODY.replace("db1v", "db1x")))
                .andExpect(jsonPath("$.code").value(0));
    }
}
