/*
 * Creates a project and a Java artifact with the git type set to aws, and checks what each call
 * returns. Project creation answers with a fixed CodeCommit marker and makes a Jenkins folder
 * named after the project. Artifact creation returns the repository URL under the CodeCommit repos
 * path, and assertArtifact then checks the stored remote, the git account and the generated pom.
 */
package com.belvefen.gitserver;

import static com.belvefen.project.web.CreateArtifactControllerTest.assertArtifact;
import static com.belvefen.project.web.CreateArtifactControllerTest.http;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.test.context.TestPropertySource;

/**
 * Setting the git type only for this class makes Spring start a context of its own with the
 * CodeCommit backend.
 */
@TestPropertySource(properties = "kduck.project.git.type=aws")
class AwsGitTypeTest extends PlatformTest {

    @Test
    void projectAndArtifactOnCodeCommit(@TempDir Path dir) throws Exception {
        // Base of every repository URL the CodeCommit backend hands out; the artifact's repository
        // is this base plus "awsp-api".
        String repos = STAND_INS.getCodeCommit().url() + "/v1/repos/";
        mvc.perform(post("/project/add").param("projectCode", "awsp").param("projectName", "Aws").param("projectManager", "Zhang"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data").value("aws-code-commit"));
        // Project creation also makes a Jenkins folder job for the project, which the job's JSON
        // shows by its Folder class.
        assertTrue(http("http://127.0.0.1:" + STAND_INS.getJenkins().getPort() + "/job/awsp/api/json", null).contains("Folder"));

        // The returned URL has no ".git", while the remote checked next adds ".git" and leaves out
        // the project code.
        mvc.perform(post("/artifact/addjava").param("projectCode", "awsp").param("serivceName", "api").param("groupId", "com.acme")
                        .param("jenkinsVersion", "1_2_0").param("healthPath", "actuator/health"))
                .andExpect(jsonPath("$.code").value(0)).andExpect(jsonPath("$.data").value(repos + "awsp-api"));
        // the project code is not put into the job's remote on CodeCommit
        assertArtifact(jdbc, dir, "awsp-api", repos + "awsp-api.git", "aws-admin", "pom.xml",
                "<artifactId>awsp-api</artifactId>", "<groupId>com.acme</groupId>");
    }
}
