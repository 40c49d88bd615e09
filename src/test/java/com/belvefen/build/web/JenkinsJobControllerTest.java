/*
 * Exercises the Jenkins job endpoints against a local Jenkins and git server. The first test lists
 * and refreshes an artifact's branch jobs, triggers a build as a signed-in user, reads and stops
 * its log, and checks the error paths. The second test sends Jenkins' build callbacks, in both
 * formats, for records that build created. It then checks that the result, cost, build number and
 * Base64-decoded versions are stored, and that bad or unknown record ids are rejected.
 */
package com.belvefen.build.web;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.stubs.servers.JenkinsStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.RefSpec;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.MediaType;

class JenkinsJobControllerTest extends PlatformTest {

    /** Builds PR-1 as alice for the dev environment; returns the id of the record still building. */
    private String build(String code) throws Exception {
        // Triggers PR-1 with prValue dev, then reads back the one record for this artifact that is
        // still building; queryForObject throws unless exactly one such row exists, so a second
        // call needs the first record finished by a callback first.
        mvc.perform(post("/buildJob/buildJob").with(user("alice")).param("projectCode", code).param("artifactId", code + "-api")
                        .param("jobName", "PR-1").param("artifactType", "1").param("prValue", "dev"))
                .andExpect(jsonPath("$.code").value(0));
        return jdbc.queryForObject("SELECT record_id FROM CP_build_record WHERE artifact_id = ? AND is_building = 1", String.class, code + "-api");
    }

    @Test
    void branchJobsBuildLogAndStop(@TempDir Path dir) throws Exception {
        // the new artifact's branch jobs are there without a refresh
        String htmlUrl = artifact("jkjobs");
        // Right after artifact creation, the list already holds the repository's master and PR-1
        // jobs, with no refresh needed.
        mvc.perform(get("/buildJob/listJobByArtifact").param("projectCode", "jkjobs").param("artifactId", "jkjobs-api")
                        .param("artifactType", "1"))
                .andExpect(jsonPath("$.data[*].jobName", containsInAnyOrder("master", "PR-1")))
                .andExpect(jsonPath("$.data[0].artifactId").value("jkjobs-api"));
        // a branch pushed later gets its job on refresh
        try (Git git = Git.cloneRepository().setURI(htmlUrl).setDirectory(dir.toFile()).call()) {
            // Pushes the cloned master commit to a new remote branch dev, which Jenkins does not
            // know yet.
            git.push().setRefSpecs(new RefSpec("refs/remotes/origin/master:refs/heads/dev")).call();
        }
        // The refresh reads the branches again, so the next list also has dev.
        mvc.perform(get("/buildJob/refreshJobByArtifact").param("projectCode", "jkjobs").param("artifactId", "jkjobs-api"))
                .andExpect(jsonPath("$.code").value(0));
        mvc.perform(get("/buildJob/listJobByArtifact").param("projectCode", "jkjobs").param("artifactId", "jkjobs-api")
                        .param("artifactType", "1"))
                .andExpect(jsonPath("$.data[*].jobName", containsInAnyOrder("dev", "master", "PR-1")));

        // the signed-in account's user details name the builder
        String recordId = build("jkjobs");
        // The stored record names alice from the signed-in user, starts at build number 1, is
        // still building, and the dev choice is stored as the single parameter dev_spaces.
        Map<String, Object> record = jdbc.queryForMap("SELECT * FROM CP_build_record WHERE record_id = ?", recordId);
        assertEquals("alice", record.get("builder_user_name"));
        assertEquals(1, record.get("build_number"));
        assertEquals(1, record.get("is_building"));
        assertEquals(List.of("dev_spaces"), jdbc.queryForList("SELECT param_key FROM CP_build_param WHERE record_id = ?", String.class, recordId));

        // The Jenkins log for build 1 shows the parameters the platform sent, including the record
        // id, which later links the callback back to this row.
        mvc.perform(post("/buildJob/viewJobLog").param("projectCode", "jkjobs").param("artifactId", "jkjobs-api")
                        .param("jobName", "PR-1").param("buildNumber", "1"))
                .andExpect(jsonPath("$.data", containsString("dev_spaces = true")))
                .andExpect(jsonPath("$.data", containsString("buildRecordId = " + recordId)));
        // Asking for a build number Jenkins does not have gives code -1 and a message rather than
        // an exception.
        mvc.perform(post("/buildJob/viewJobLog").param("projectCode", "jkjobs").param("artifactId", "jkjobs-api")
                        .param("jobName", "PR-1").param("buildNumber", "9"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("日志已过期"));

        // Stopping build 1 aborts it, and its log then ends with the aborted status.
        mvc.perform(post("/buildJob/stopJob").param("projectCode", "jkjobs").param("artifactId", "jkjobs-api")
                        .param("jobName", "PR-1").param("buildNumber", "1"))
                .andExpect(jsonPath("$.code").value(0));
        mvc.perform(post("/buildJob/viewJobLog").param("projectCode", "jkjobs").param("artifactId", "jkjobs-api")
                        .param("jobName", "PR-1").param("buildNumber", "1"))
                .andExpect(jsonPath("$.data", containsString("Finished: ABORTED")));
        // a branch with no job is a clear error
        assertThrows(IOException.class, () -> mvc.perform(post("/buildJob/buildJob").with(user("alice"))
                .param("projectCode", "jkjobs").param("artifactId", "jkjobs-api").param("jobName", "PR-9").param("artifactType", "1")));

        // The open endpoint passes through the version string reported by Jenkins.
        mvc.perform(get("/open/buildJob/getJenkinsVersion")).andExpect(jsonPath("$.data").value(JenkinsStandIn.VERSION));
    }

    @Test
    void callbacksStoreResultAndVersions() throws Exception {
        // Uses its own project code so the CP_artifact_version_history rows read by versions()
        // come only from this test.
        artifact("jkcall");
        String recordId = build("jkcall");
        // The v1 callback carries versions as Base64; "1.0.0\n" is stored as 1.0.0 with the line
        // break gone, and the admin_-prefixed keys add a version for a second artifact.
        mvc.perform(post("/open/buildJob/callbackBuild").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"buildRecordId\":\"" + recordId + "\",\"buildNumber\":1,\"buildVersion\":\"" + b64("1.0.0\n")
                                + "\",\"admin_buildVersion\":\"" + b64("2.0.0") + "\",\"admin_projectArtifactId\":\"jkcall-admin\"}"))
                .andExpect(jsonPath("$.code").value(0));
        // The callback finishes the record: result SUCCESS, no longer building, and cost and
        // completion date filled in.
        Map<String, Object> record = jdbc.queryForMap("SELECT * FROM CP_build_record WHERE record_id = ?", recordId);
        assertEquals("SUCCESS", record.get("build_result"));
        assertEquals(0, record.get("is_building"));
        assertNotNull(record.get("cost"));
        assertNotNull(record.get("complete_date"));
        assertEquals(List.of("jkcall-admin:2.0.0", "jkcall-api:1.0.0"), versions());

        // v2: the main artifact's version and each dependent's that has one
        String second = build("jkcall");
        // The v2 callback lists dependents in a version array; jkcall-lib is stored, while
        // jkcall-none has no buildVersion and adds no history row.
        mvc.perform(post("/open/buildJob/v2/callbackBuild").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"buildRecordId\":\"" + second + "\",\"buildNumber\":2,\"buildVersion\":\"" + b64("1.1.0")
                                + "\",\"version\":[{\"artifactId\":\"jkcall-lib\",\"buildVersion\":\"" + b64("3.0.0")
                                + "\"},{\"artifactId\":\"jkcall-none\"}]}"))
                .andExpect(jsonPath("$.code").value(0));
        // The callback's buildNumber replaces the one stored when the build was triggered.
        assertEquals(2, jdbc.queryForObject("SELECT build_number FROM CP_build_record WHERE record_id = ?", Integer.class, second));
        assertEquals(List.of("jkcall-admin:2.0.0", "jkcall-api:1.0.0", "jkcall-api:1.1.0", "jkcall-lib:3.0.0"), versions());

        // Both callback formats reject a body with no buildRecordId and an id with no record, each
        // with code -1 and its own message.
        for (String path : new String[]{"/open/buildJob/callbackBuild", "/open/buildJob/v2/callbackBuild"}) {
            mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content("{\"buildNumber\":1}"))
                    .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("构建编码为空"));
            mvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content("{\"buildRecordId\":\"nope\",\"buildNumber\":1}"))
                    .andExpect(jsonPath("$.message").value("未找到构建编码为:【nope】数据。"));
        }
    }

    /**
     * Returns "artifactId:version" pairs for project jkcall, sorted by that text so the list
     * comparisons do not depend on insert order.
     */
    private List<String> versions() {
        return jdbc.queryForList("SELECT CONCAT(artifact_id, ':', build_version) FROM CP_artifact_version_history"
                + " WHERE project_code = 'jkcall' ORDER BY 1", String.class);
    }

    /**
     * Encodes text as UTF-8 Base64, the form the callbacks expect for version fields.
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
