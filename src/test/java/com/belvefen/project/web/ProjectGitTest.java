/*
 * Checks the side effects of project creation and membership outside the database, on the Gitee
 * API and on Jenkins. After each MockMvc call the test reads the Gitee v5 API through gitee(), the
 * Jenkins JSON API through http(), and the tables through jdbc. gitService supplies the host and
 * token, so the reads reach the same server the application writes to. The last test empties the
 * cached token and plants a refused refresh token, then expects creation to succeed, the refresh
 * token to be replaced and neither token to appear in captured output.
 */
package com.belvefen.project.web;

import static com.belvefen.project.web.CreateArtifactControllerTest.http;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.gitserver.IGitService;
import com.belvefen.kduck.cache.CacheHelper;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IArtifactService;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;

class ProjectGitTest extends PlatformTest {

    @Autowired
    IGitService gitService;

    @Autowired
    IArtifactService artifactService;

    /** GET on the Gitee stand-in's API with a token of the program's account. */
    private String gitee(String path) throws Exception {
        // The token travels as an access_token query parameter, so path must not already hold a
        // '?'.
        return http(gitService.getHost() + "/api/v5/" + path + "?access_token=" + gitService.getToken(), null);
    }

    private static String members(String login) {
        // Builds a one-member JSON array whose userId, userName and giteeLogin all equal the
        // login, with role member.
        return "[{\"userId\":\"" + login + "\",\"userName\":\"" + login + "\",\"giteeLogin\":\"" + login + "\",\"role\":\"member\"}]";
    }

    @Test
    void addProjects() throws Exception {
        // The answer's data is the organisation URL: the Git host plus "/" plus the project code.
        mvc.perform(post("/project/add").param("projectCode", "gtadd").param("projectName", "Git Add").param("projectManager", "Zhang"))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data").value(gitService.getHost() + "/gtadd"));
        assertTrue(gitee("orgs/gtadd").contains("\"name\":\"Git Add\""));
        // Creation must also leave a Jenkins folder named after the project code.
        assertTrue(http("http://127.0.0.1:" + STAND_INS.getJenkins().getPort() + "/job/gtadd/api/json", null).contains("Folder"));
        assertEquals(gitService.getHost() + "/gtadd", jdbc.queryForObject("SELECT url FROM CP_PROJECT WHERE project_code = 'gtadd'", String.class));

        // A repeated code fails with the database's duplicate-key text, so the refusal comes from
        // the table's constraint.
        mvc.perform(post("/project/add").param("projectCode", "gtadd").param("projectName", "Again").param("projectManager", "Li"))
                .andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.message", containsString("Duplicate entry")));

        mvc.perform(post("/project/addAndMembers").param("projectCode", "gtmem").param("projectName", "Git Members")
                        .param("projectManager", "Zhang").contentType(MediaType.APPLICATION_JSON).content(members("carol")))
                .andExpect(jsonPath("$.code").value(0));
        // The member joins the Gitee organisation with role member.
        assertTrue(gitee("orgs/gtmem/members").contains("{\"login\":\"carol\",\"role\":\"member\"}"));
        assertEquals("carol", jdbc.queryForObject("SELECT gitee_login FROM CP_PROJECT_MEMBERS WHERE project_code = 'gtmem'", String.class));
        assertTrue(http("http://127.0.0.1:" + STAND_INS.getJenkins().getPort() + "/job/gtmem/api/json", null).contains("Folder"));
    }

    @Test
    void addAndDeleteMembers() throws Exception {
        mvc.perform(post("/project/add").param("projectCode", "gtorg").param("projectName", "Org").param("projectManager", "Zhang"))
                .andExpect(jsonPath("$.code").value(0));
        // The artifact row gives the organisation a repository whose collaborators are checked
        // once members are added.
        ArtifactBean artifact = new ArtifactBean();
        artifact.setProjectCode("gtorg");
        artifact.setArtifactId("gtorg-api");
        artifactService.addData(artifact);

        // Two separate posts of one member each; the organisation list must then show them in
        // posting order.
        for (String login : new String[]{"dave", "erin"}) {
            mvc.perform(post("/project/addProjectMembers").param("projectCode", "gtorg")
                            .contentType(MediaType.APPLICATION_JSON).content(members(login)))
                    .andExpect(jsonPath("$.code").value(0));
        }
        assertTrue(gitee("orgs/gtorg/members").contains("{\"login\":\"dave\",\"role\":\"member\"},{\"login\":\"erin\",\"role\":\"member\"}"));
        // Added members are also expected as collaborators on the project's artifact repository.
        String collaborators = gitee("repos/gtorg/gtorg-api/collaborators");
        assertTrue(collaborators.contains("\"dave\"") && collaborators.contains("\"erin\""), collaborators);

        List<String> ids = jdbc.queryForList("SELECT member_id FROM CP_PROJECT_MEMBERS WHERE project_code = 'gtorg'", String.class);
        assertEquals(2, ids.size());
        // All ids go in one request as repeated memberIds parameters.
        mvc.perform(delete("/project/deleteMembers").param("memberIds", ids.toArray(new String[0])))
                .andExpect(jsonPath("$.code").value(0));
        String left = gitee("orgs/gtorg/members");
        assertFalse(left.contains("dave") || left.contains("erin"), left);
        // Counted over the whole table, so no member row of any project may remain.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM CP_PROJECT_MEMBERS", Integer.class));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void refusedRefreshTokenFallsBackToPasswordGrant(CapturedOutput output) throws Exception {
        // With no cached token the program must obtain one; the planted refresh token is one the
        // server refuses.
        CacheHelper.put("token", null);
        CacheHelper.put("refresh_token", "revoked");
        mvc.perform(post("/project/add").param("projectCode", "gttok").param("projectName", "Token").param("projectManager", "Zhang"))
                .andExpect(jsonPath("$.code").value(0));
        // A new refresh token must have been cached after the refused one.
        String refresh = (String) CacheHelper.get("refresh_token");
        assertNotEquals("revoked", refresh);
        // the tokens Gitee answers with stay out of the log
        assertFalse(output.getAll().contains((String) CacheHelper.get("token")) || output.getAll().contains(refresh));
    }
}
