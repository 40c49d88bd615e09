/*
 * Creates a project and a Java artifact with the git type set to gogs. Project creation returns
 * the organisation URL on the Gogs server, and the organisation is then read back through the Gogs
 * API with the server's token. Artifact creation returns the repository page URL, and
 * assertArtifact checks the stored SSH-style remote, the git account and the generated pom.
 */
package com.belvefen.gitserver;

import static com.belvefen.project.web.CreateArtifactControllerTest.assertArtifact;
import static com.belvefen.project.web.CreateArtifactControllerTest.http;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.stubs.servers.GogsStandIn;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.context.TestPropertySource;

/**
 * Runs this class in a Spring context whose git type is gogs, kept apart from contexts that use
 * another backend.
 */
@TestPropertySource(properties = "kduck.project.git.type=gogs")
class GogsGitTypeTest extends PlatformTest {

    @Test
    void projectAndArtifactOnGogs(@TempDir Path dir) throws Exception {
        String gogs = STAND_INS.getGogs().url();
        // A project is created as a Gogs organisation, and its URL is the server URL plus the
        // project code.
        mvc.perform(post("/project/add").param("projectCode", "gogsp").param("projectName", "Gogs").param("projectManager", "Zhang"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data").value(gogs + "/gogsp"));
        // Reads the organisation back through the Gogs API, sending the token in a "token <value>"
        // Authorization header.
        assertTrue(http(gogs + "/api/v1/orgs/gogsp", "token " + GogsStandIn.TOKEN).contains("\"username\":\"gogsp\""));

        mvc.perform(post("/artifact/addjava").param("projectCode", "gogsp").param("serivceName", "api").param("groupId", "com.acme")
                        .param("jenkinsVersion", "1_2_0").param("healthPath", "actuator/health"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data").value(gogs + "/gogsp/gogsp-api"));
        // Unlike the web URL returned above, the stored job remote is an SSH-style address with
        // the server port and "project/artifact.git".
        assertArtifact(jdbc, dir, "gogsp-api", "git@127.0.0.1:" + STAND_INS.getGogs().getPort() + ":gogsp/gogsp-api.git",
                "gogs-admin", "pom.xml", "<artifactId>gogsp-api</artifactId>", "<groupId>com.acme</groupId>");
    }
}
