/*
 * Covers artifact endpoints that need build records, project membership, a git server or
 * Kubernetes. The artifact list is checked for each artifact's latest build result, and the
 * consumer list for the signed-in user's projects. Pushing a zip as a branch commit is checked
 * against a fresh clone, and starting artifacts is checked by the replica counts of the
 * deployments named "environment-artifact".
 */
package com.belvefen.project.web;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.BuildRecordParam;
import com.belvefen.build.service.IBuildService;

import io.fabric8.kubernetes.api.model.apps.DeploymentBuilder;
import io.fabric8.kubernetes.client.ConfigBuilder;
import io.fabric8.kubernetes.client.DefaultKubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockMultipartFile;

class ArtifactGitTest extends PlatformTest {

    /**
     * Build records are added through the service so their parameters are stored the way a real
     * build stores them.
     */
    @Autowired
    IBuildService buildService;

    /**
     * Inserts an enabled artifact (status 1) with the given type and buildable flag; the other
     * columns stay null.
     */
    private void row(String artifactId, String projectCode, int type, int buildable) {
        jdbc.update("INSERT INTO CP_ARTIFACT (artifact_id, project_code, artifact_type, status, buildable) VALUES (?, ?, ?, 1, ?)",
                artifactId, projectCode, type, buildable);
    }

    @Test
    void listWithLastBuildResult() throws Exception {
        // other-a is in a different project and must only appear once the list is filtered by
        // artifact id alone.
        row("lst-a", "lst", 1, 1);
        row("lst-b", "lst", 1, 1);
        row("other-a", "other", 1, 1);
        // lst-a gets a failed build and then a later successful one, so its last result must be
        // SUCCESS, taken from the newest create time.
        for (String[] build : new String[][]{{"FAILURE", "2024-01-01 10:00:00"}, {"SUCCESS", "2024-01-02 10:00:00"}}) {
            BuildRecordBean record = new BuildRecordBean();
            record.setProjectCode("lst");
            record.setArtifactId("lst-a");
            record.setBuildResult(build[0]);
            record.setCreateTime(Timestamp.valueOf(build[1]));
            BuildRecordParam param = new BuildRecordParam();
            param.setParamKey("dev_spaces");
            param.setParamValue("true");
            record.setBuildParam(List.of(param));
            buildService.addData(record);
        }
        // lst-b has no builds, so its lastBuildResult is absent rather than an empty object.
        mvc.perform(get("/artifact/list").param("projectCode", "lst"))
                .andExpect(jsonPath("$.data[*].artifactId", containsInAnyOrder("lst-a", "lst-b")))
                .andExpect(jsonPath("$.data[?(@.artifactId == 'lst-a')].lastBuildResult.buildResult").value("SUCCESS"))
                .andExpect(jsonPath("$.data[?(@.artifactId == 'lst-b')].lastBuildResult").doesNotExist());
        // Without projectCode, the artifactId "-a" matches part of the id across projects.
        mvc.perform(get("/artifact/list").param("artifactId", "-a"))
                .andExpect(jsonPath("$.data[*].artifactId", containsInAnyOrder("lst-a", "other-a")));
    }

    @Test
    void consumerArtifactsOfTheSignedInUser() throws Exception {
        // alice belongs only to csa and bob only to csb.
        jdbc.update("INSERT INTO CP_PROJECT (project_code, project_name, status) VALUES ('csa', 'Consumers A', 1), ('csb', 'Consumers B', 1)");
        jdbc.update("INSERT INTO CP_PROJECT_MEMBERS (member_id, project_code, user_id) VALUES ('m1', 'csa', 'alice'), ('m2', 'csb', 'bob')");
        // Of alice's artifacts, only type 3 is listed, so csa-api (type 1) is left out and the
        // project name is joined in.
        row("csa-web", "csa", 3, 1);
        row("csa-api", "csa", 1, 1);
        row("csb-web", "csb", 3, 1);
        mvc.perform(get("/artifact/listConsumerArtifact").with(user("alice")))
                .andExpect(jsonPath("$.data[*].artifactId", containsInAnyOrder("csa-web")))
                .andExpect(jsonPath("$.data[0].projectName").value("Consumers A"));
        mvc.perform(get("/artifact/listConsumerArtifact").with(user("bob")))
                .andExpect(jsonPath("$.data[*].artifactId", containsInAnyOrder("csb-web")));
    }

    @Test
    void branchesAndPush(@TempDir Path dir) throws Exception {
        // The new artifact's repository starts with master and PR-1, which the branch list gives
        // as both value and label.
        String htmlUrl = artifact("gitpush");
        mvc.perform(get("/artifact/listBranchList").param("artifactId", "gitpush-api"))
                .andExpect(jsonPath("$.data[*].value", containsInAnyOrder("master", "PR-1")))
                .andExpect(jsonPath("$.data[*].label", containsInAnyOrder("master", "PR-1")));

        // A zip with a root file and a nested one, to check that folders are unpacked and replace
        // the matching files.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("pom.xml"));
            zip.write("<project>pushed</project>".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("docs/notes.txt"));
            zip.write("notes".getBytes(StandardCharsets.UTF_8));
        }
        MockMultipartFile file = new MockMultipartFile("file", "code.zip", "application/zip", bytes.toByteArray());
        // Pushes the zip's files as a commit on PR-1, made by the signed-in user.
        mvc.perform(multipart("/artifact/pushArtifactCode").file(file).with(user("alice"))
                        .param("artifactId", "gitpush-api").param("branchName", "PR-1"))
                .andExpect(jsonPath("$.code").value(0));
        // Clones PR-1 as admin to see the commit exactly as the server holds it.
        try (Git git = Git.cloneRepository().setURI(htmlUrl).setBranch("PR-1").setDirectory(dir.toFile())
                .setCredentialsProvider(new UsernamePasswordCredentialsProvider("admin", "admin")).call()) {
            assertEquals("<project>pushed</project>", Files.readString(dir.resolve("pom.xml")));
            assertEquals("notes", Files.readString(dir.resolve("docs/notes.txt")));
            // the template's other files stay; the commit is alice's
            assertTrue(Files.isRegularFile(dir.resolve("service/pom.xml")));
            // The newest commit on the branch carries alice as its author.
            assertEquals("alice", git.log().setMaxCount(1).call().iterator().next().getAuthorIdent().getName());
        }

        // Without a signed-in user, the push is refused before anything is committed.
        mvc.perform(multipart("/artifact/pushArtifactCode").file(file).param("artifactId", "gitpush-api").param("branchName", "PR-1"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("当前操作人不能为空"));
        // Pushing to a branch that does not exist gives a failure message instead of creating the
        // branch.
        mvc.perform(multipart("/artifact/pushArtifactCode").file(file).with(user("alice"))
                        .param("artifactId", "gitpush-api").param("branchName", "nobranch"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("代码提交失败，请手动下载代码提交"));
    }

    @Test
    void startArtifactsScalesTheNamedDeployments() throws Exception {
        // sta-c has buildable 2, so starting "every buildable artifact" must not scale it.
        row("sta-a", "sta", 1, 1);
        row("sta-b", "sta", 1, 1);
        row("sta-c", "sta", 1, 2);
        try (KubernetesClient client = new DefaultKubernetesClient(new ConfigBuilder()
                .withMasterUrl("http://127.0.0.1:" + STAND_INS.getKubernetes().getPort()).build())) {
            // Deployments are named environment + "-" + artifact id and start at 0 replicas, so
            // each start shows up as a count of 1.
            for (String name : new String[]{"dev-sta-a", "dev-sta-b", "dev-sta-c"}) {
                client.apps().deployments().inNamespace("dev").create(new DeploymentBuilder().withNewMetadata().withName(name)
                        .endMetadata().withNewSpec().withReplicas(0).endSpec().build());
            }
            // Naming one artifact scales only dev-sta-a.
            mvc.perform(post("/artifact/startArtifacts").param("environment", "dev").param("projectCode", "sta")
                    .param("artifactList", "sta-a")).andExpect(jsonPath("$.code").value(0));
            assertEquals(List.of(1, 0, 0), replicas(client));
            // no list: every buildable artifact of the project
            mvc.perform(post("/artifact/startArtifacts").param("environment", "dev").param("projectCode", "sta")
                    .param("artifactList", " ")).andExpect(jsonPath("$.code").value(0));
            // A blank list starts every artifact whose buildable is 1: sta-b goes to 1, sta-a
            // stays at 1, and sta-c stays at 0.
            assertEquals(List.of(1, 1, 0), replicas(client));
            // the list left out, as the API allows
            client.apps().deployments().inNamespace("dev").withName("dev-sta-b").scale(0, false);
            // After dev-sta-b is set back to 0, leaving artifactList out acts like the blank list
            // and brings it back to 1.
            mvc.perform(post("/artifact/startArtifacts").param("environment", "dev").param("projectCode", "sta"))
                    .andExpect(jsonPath("$.code").value(0));
            assertEquals(List.of(1, 1, 0), replicas(client));
        }
    }

    /**
     * Reads the replica counts of dev-sta-a, b and c in that fixed order, to match the expected
     * lists.
     */
    private static List<Integer> replicas(KubernetesClient client) {
        return Stream.of("a", "b", "c").map(s -> client.apps().deployments().inNamespace("dev")
                .withName("dev-sta-" + s).get().getSpec().getReplicas()).collect(Collectors.toList());
    }
}
