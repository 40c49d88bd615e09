/*
 * Drives artifact creation end to end through MockMvc, then checks three places: the stored
 * CP_ARTIFACT row, the Git repository its html_url names, and the Jenkins job its build_url names.
 * Each createArtifact case first makes the project with project(code). It then seeds middleware
 * rows that the microservice templates read, and posts to one /artifact endpoint. The static
 * helpers http and assertArtifact do the checking over plain HTTP and JGit, and ProjectGitTest
 * imports http as well. retryGitRepo stores artifacts through IArtifactService, so that only the
 * repository-filling step goes through an endpoint.
 */
package com.belvefen.project.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.project.service.ArtifactBean;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.yaml.javabean.JavaYamlBean;
import com.belvefen.yaml.pagebean.PageYamlBean;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Ref;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.client.RestTemplate;

public class CreateArtifactControllerTest extends PlatformTest {

    /**
     * Used only by retryGitRepo, to store artifact rows without going through an /artifact
     * endpoint.
     */
    @Autowired
    IArtifactService artifactService;

    /**
     * Read only for the size of its converter list, before and after a request.
     */
    @Autowired
    RestTemplate restTemplate;

    /** The body of a GET, with an Authorization header when one is given. */
    public static String http(String url, String authorization) throws Exception {
        // Uses java.net rather than MockMvc because the repository and job URLs lead to servers
        // reached over the network, not into the MockMvc application.
        URLConnection connection = new URL(url).openConnection();
        // Every call in these tests passes null, so no header is sent.
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        // For an HTTP URL, getInputStream throws on an error status such as 404, so a missing job
        // fails the test with an exception rather than an empty body.
        try (InputStream in = connection.getInputStream()) {
            // The body is decoded as UTF-8 whatever charset the response declares.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The artifact's repository (html_url of its row) has master and PR-1 on one commit, whose file
     * holds texts; its Jenkins job (build_url) takes the repository from remote with credentials.
     */
    public static void assertArtifact(JdbcTemplate jdbc, Path dir, String artifactId, String remote, String credentials,
                                      String file, String... texts) throws Exception {
        // queryForMap throws unless exactly one row matches, so a missing or repeated artifact id
        // fails here.
        Map<String, Object> row = jdbc.queryForMap("SELECT html_url, build_url, status FROM CP_ARTIFACT WHERE artifact_id = ?", artifactId);
        // Status 1 is the value that disabling a project turns into 2 (see ProjectControlleTest).
        assertEquals(1, row.get("status"));
        // Lists the remote's refs without cloning; the map is keyed by full ref name such as
        // refs/heads/master.
        Map<String, Ref> refs = Git.lsRemoteRepository().setRemote((String) row.get("html_url")).callAsMap();
        // The message shows which refs do exist when PR-1 is absent.
        assertNotNull(refs.get("refs/heads/PR-1"), refs.toString());
        // Equal object ids mean both branches point at one commit.
        assertEquals(refs.get("refs/heads/master").getObjectId(), refs.get("refs/heads/PR-1").getObjectId());
        // The clone goes into the caller's temporary directory, which must be empty; close
        // releases the repository handle.
        Git.cloneRepository().setURI((String) row.get("html_url")).setDirectory(dir.toFile()).call().close();
        // file is a path relative to the repository root, e.g. webapp/pom.xml.
        String content = Files.readString(dir.resolve(file));
        for (String text : texts) {
            assertTrue(content.contains(text), text + " in " + content);
        }
        // build_url must end with '/', because config.xml is appended directly; Jenkins serves a
        // job's XML configuration at that path.
        String config = http(row.get("build_url") + "config.xml", null);
        // Both the SCM remote and the credentials id must appear as whole elements.
        assertTrue(config.contains("<remote>" + remote + "</remote>") && config.contains("<credentialsId>" + credentials + "</credentialsId>"), config);
    }

    /**
     * The code doubles as the project name; a JSON code of 0 means success.
     */
    private void project(String code) throws Exception {
        mvc.perform(post("/project/add").param("projectCode", code).param("projectName", code).param("projectManager", "Zhang"))
                .andExpect(jsonPath("$.code").value(0));
    }

    private void assertGiteeArtifact(Path dir, String code, String artifactId, String file, String... texts) throws Exception {
        assertArtifact(jdbc, dir, artifactId, "git@127.0.0.1:" + STAND_INS.getGitee().getPort() + ":" + code + "/" + artifactId + ".git",
                "gitee-admin", file, texts);
    }

    /**
     * Columns are: project code, endpoint, comma-separated name=value params, expected artifact
     * id, file, and '|'-separated texts. The ';' delimiter lets params keep their commas. Ids join
     * code, serivceName and platform, e.g. ckduck + ui + admin gives ckduck-ui-admin.
     */
    @ParameterizedTest(name = "{1} {2}")
    @CsvSource(delimiter = ';', value = {
            "ckduck; addkduck; serivceName=ui,platform=admin; ckduck-ui-admin; pom.xml; <artifactId>ckduck-ui-admin</artifactId>",
            "ckd; addkd; serivceName=ui,platform=consumer; ckd-ui-consumer; pom.xml; <artifactId>ckd-ui-consumer</artifactId>",
            "cweb; addElmsWeb; serivceName=ui,platform=admin; cweb-ui-admin; pom.xml; <artifactId>cweb-ui-admin</artifactId>",
            "cej; addElmsJava; serivceName=api,dependencyService=stats,dependencyVersion=1.0.7; cej-api; pom.xml;"
                    + " <artifactId>cej-api</artifactId>|<groupId>com.acme</groupId>|<artifactId>stats</artifactId>|<version>1.0.7</version>",
            "ceg; addElmsGateway; serivceName=gw; ceg-gw; webapp/pom.xml;"
                    + " <gateway.artifact-id>ceg-gw</gateway.artifact-id>|<gateway.group-id>com.acme</gateway.group-id>",
            "cms; addMsBoot; serivceName=svc,templateName=ms-boot,tablePrefix=tp; cms-svc; webapp/src/main/resources/application-dev.yml;"
                    + " name: cms-svc|url: jdbc:mysql://db1:3306/cms|username: dbu|host: rd1|port: 6380|ssl: true|service: svc|table-prefix: tp",
            "ckb; addMsBoot; serivceName=svc,templateName=kduck-boot,tablePrefix=tp; ckb-svc; webapp/src/main/resources/application-prod.yml;"
                    + " name: ckb-svc|url: jdbc:mysql://db1:3306/ckb|project: ckb",
            "csso; addMsSSO; serivceName=sso; csso-sso; webapp/src/main/resources/application.yml; name: csso-sso|url: jdbc:mysql://db1:3306/csso",
            "cdemo; addSpringBootDemo; serivceName=demo; cdemo-demo; service/pom.xml; <artifactId>cdemo-demo-service</artifactId>|<groupId>com.acme</groupId>",
            "cjava; addjava; serivceName=api; cjava-api; webapp/pom.xml; <artifactId>cjava-api-webapp</artifactId>|<groupId>com.acme</groupId>",
            "ckg; addKDGateway; serivceName=gw,templateName=kduck-gateway; ckg-gw; webapp/src/main/resources/application-test.yml; name: ckg-gw|host: rd1",
            "cmg; addKDGateway; serivceName=gw,templateName=ms-gateway; cmg-gw;"
                    + " webapp/src/main/resources/script/mysql/db/V202107261553__PR-1_init_gateway_tables_mysql.sql; CREATE TABLE cmg_gateway_route"})
    void createArtifact(String code, String endpoint, String params, String artifactId, String file, String texts, @TempDir Path dir) throws Exception {
        project(code);
        // the project's middleware, for the microservice templates
        jdbc.update("INSERT INTO CP_Middleware (middleware_id, host, port, is_ssl, type, status) VALUES"
                + " ('db1', 'db1', '3306', 2, 1, 1), ('rd1', 'rd1', '6380', 1, 2, 1)");
        // db1 serves all four ranges, while rd1 serves only dev and test, with an empty username.
        // So cms's application-dev.yml expects host rd1, port 6380 and ssl true, from rd1's is_ssl
        // 1. ckb's prod file is checked only for the database URL.
        jdbc.update("INSERT INTO CP_project_middleware (project_middleware_id, project_code, middleware_id, username, password, use_range)"
                + " VALUES ('pm1', ?, 'db1', 'dbu', 'dbp', 'dev,test,prod,local'), ('pm2', ?, 'rd1', '', 'rp', 'dev,test')", code, code);
        // Parameters every endpoint receives; the CSV params are added on top.
        MockHttpServletRequestBuilder request = post("/artifact/" + endpoint).param("projectCode", code).param("groupId", "com.acme")
                .param("jenkinsVersion", "1_2_0").param("persistenceEnabled", "false").param("healthPath", "actuator/health");
        // e.g. "serivceName=ui,platform=admin" adds serivceName=ui and platform=admin. A value
        // must hold no ',' or '=', and a pair without '=' throws ArrayIndexOutOfBoundsException.
        for (String param : params.split(",")) {
            request.param(param.split("=")[0], param.split("=")[1]);
        }
        mvc.perform(request).andExpect(jsonPath("$.code").value(0));
        // The '|' is escaped because split takes a regex, where a bare '|' would match the empty
        // string.
        assertGiteeArtifact(dir, code, artifactId, file, texts.split("\\|"));
    }

    @Test
    void duplicateArtifact() throws Exception {
        // Same id that addjava derives from cdup + api, inserted without any project row; the
        // endpoint must still answer -1 with the message below.
        jdbc.update("INSERT INTO CP_ARTIFACT (artifact_id, project_code, status) VALUES ('cdup-api', 'cdup', 1)");
        mvc.perform(post("/artifact/addjava").param("projectCode", "cdup").param("serivceName", "api").param("groupId", "com.acme")
                        .param("jenkinsVersion", "1_2_0").param("healthPath", "actuator/health"))
                .andExpect(jsonPath("$.code").value(-1)).andExpect(jsonPath("$.message").value("ArtifactId已存在"));
    }

    @Test
    void retryGitRepo(@TempDir Path dir) throws Exception {
        // an artifact whose repository was made but never filled, as after a git timeout
        project("cretry");
        // A Java artifact in group springboot with a default JavaYamlBean config. The retry is
        // expected to lay it out like the addSpringBootDemo case, with service/pom.xml naming
        // <artifactId>-service.
        ArtifactBean artifact = new ArtifactBean();
        artifact.setProjectCode("cretry");
        artifact.setArtifactId("cretry-api");
        artifact.setGroupId("com.acme");
        artifact.setArtifactType(String.valueOf(ArtifactBean.TYPE_JAVA));
        artifact.setArtifactGroup("springboot");
        artifact.setYourconfig(new JavaYamlBean().toString());
        // Stored through the service rather than an /artifact endpoint.
        artifactService.addData(artifact);

        mvc.perform(post("/artifact/retryGitRepo").param("artifactId", "cretry-api")).andExpect(jsonPath("$.code").value(0));
        assertGiteeArtifact(dir, "cretry", "cretry-api", "service/pom.xml", "<artifactId>cretry-api-service</artifactId>", "<groupId>com.acme</groupId>");

        // a wechat page of the web handler, its repository likewise never filled, is made from its stored page yaml
        PageYamlBean page = new PageYamlBean();
        // The stored page yaml carries only a pipeline template.
        page.setPipeline_template("elms_1_2_0/jenkinsfile-wechat-for-project");
        artifact = new ArtifactBean();
        artifact.setProjectCode("cretry");
        artifact.setArtifactId("cretry-ui-wechat");
        artifact.setArtifactType(String.valueOf(ArtifactBean.TYPE_WECHAT));
        artifact.setArtifactGroup("elms_web");
        artifact.setYourconfig(page.toString());
        artifactService.addData(artifact);
        mvc.perform(post("/artifact/retryGitRepo").param("artifactId", "cretry-ui-wechat")).andExpect(jsonPath("$.code").value(0));
        // A subdirectory is used because dir already holds the first clone, and JGit will not
        // clone into a non-empty directory.
        assertGiteeArtifact(dir.resolve("wechat"), "cretry", "cretry-ui-wechat", "pom.xml", "<artifactId>cretry-ui-wechat</artifactId>");
    }

    @Test
    void jenkinsfiles() throws Exception {
        // Counted before the request so the check below compares the same template's list.
        int converters = restTemplate.getMessageConverters().size();
        // versionType kduck must yield two entries, the second with version 2_0_0.
        mvc.perform(get("/artifact/jenkinsfiles").param("versionType", "kduck"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[1].version").value("2_0_0"));
        // the shared template gains no converter per request
        assertEquals(converters, restTemplate.getMessageConverters().size());
    }
}
