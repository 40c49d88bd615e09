/*
 * Shared base for the Spring Boot integration tests. A static block starts the servers in StandIns
 * before the Spring context exists, and @DynamicPropertySource then passes their properties and a
 * fixed MariaDB URL into the context. Subclasses get MockMvc and JdbcTemplate, and a @BeforeEach
 * step empties the listed tables before each test. Helpers create a project with an artifact
 * through the web endpoints and sign requests in with HTTP Basic.
 */
package com.belvefen;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.stubs.servers.StandIns;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * Base of the tests: the program against the MariaDB database devops_test, with every stand-in of
 * stubs/servers started once per run on free ports. Each test starts from empty tables.
 */
@SpringBootTest
@AutoConfigureMockMvc
public abstract class PlatformTest {

    protected static final StandIns STAND_INS;

    private static final String REPOS;

    static {
        try {
            // Runs in the static initializer, which finishes before Spring can call the static
            // standIns method. The ports are therefore known when the properties are registered.
            STAND_INS = StandIns.start(true);
            // k8s/admin.conf is read from the class path: the test copy points at this run's port
            Path main = Paths.get(PlatformTest.class.getResource("/k8s/admin.conf").toURI());
            Path test = Paths.get(PlatformTest.class.getResource("/").toURI()).resolve("k8s/admin.conf");
            String conf = new String(Files.readAllBytes(main), StandardCharsets.UTF_8);
            // Creates the k8s directory under the class path root first, because Files.write does
            // not create missing parent directories.
            Files.createDirectories(test.getParent());
            Files.write(test, conf.replaceAll("127\\.0\\.0\\.1:\\d+",
                    "127.0.0.1:" + STAND_INS.getKubernetes().getPort()).getBytes(StandardCharsets.UTF_8));
            // A new temporary directory for each run is registered as
            // kduck.project.local-repos-path, so files stored by one run are not seen by the next.
            REPOS = Files.createTempDirectory("devops-test-repos").toString();
        } catch (Exception e) {
            // Any failure here makes class initialization fail, so the subclasses' tests error out
            // instead of running against a partial setup.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * The tables emptied before each test; any table missing from this list keeps its rows from
     * one test to the next.
     */
    private static final String[] TABLES = {"CP_PROJECT", "CP_PROJECT_MEMBERS", "CP_ARTIFACT",
            "CP_artifact_version_history", "CP_version", "CP_version_dependent", "CP_version_description",
            "CP_build_record", "CP_build_param", "CP_build_process_result", "CP_Middleware",
            "CP_project_middleware"};

    @Autowired
    protected MockMvc mvc;

    @Autowired
    protected JdbcTemplate jdbc;

    @DynamicPropertySource
    static void standIns(DynamicPropertyRegistry registry) {
        // Nothing here starts the database: a MariaDB must already listen on port 3306 with a
        // devops_test schema.
        registry.add("spring.datasource.url", () -> "jdbc:mariadb://127.0.0.1:3306/devops_test");
        registry.add("kduck.project.local-repos-path", () -> REPOS);
        // Registers every property StandIns reports, each as a supplier that returns the value
        // captured here.
        STAND_INS.springProperties().forEach((key, value) -> registry.add(key, () -> value));
    }

    @BeforeEach
    void emptyTables() {
        for (String table : TABLES) {
            // One plain DELETE per table, run in array order.
            jdbc.update("DELETE FROM " + table);
        }
    }

    /** Project {code} with its java artifact {code}-api, its repository holding master and PR-1; returns the html_url. */
    protected String artifact(String code) throws Exception {
        // Each step asserts code 0, so a failed setup stops the test at this point rather than at
        // a later check.
        mvc.perform(post("/project/add").param("projectCode", code).param("projectName", code).param("projectManager", "Zhang"))
                .andExpect(jsonPath("$.code").value(0));
        mvc.perform(post("/artifact/addjava").param("projectCode", code).param("serivceName", "api").param("groupId", "com.demo")
                        .param("jenkinsVersion", "1_2_0").param("persistenceEnabled", "false").param("healthPath", "actuator/health"))
                .andExpect(jsonPath("$.code").value(0));
        // The artifact id is the project code plus -api; for example, shop gives shop-api.
        return jdbc.queryForObject("SELECT html_url FROM CP_ARTIFACT WHERE artifact_id = ?", String.class, code + "-api");
    }

    /** Signs the request in with HTTP Basic as that account. */
    protected static RequestPostProcessor user(String account) {
        return request -> {
            // The password is always x, so only the account name varies; user("alice") sends Basic
            // followed by the Base64 of alice:x.
            request.addHeader("Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((account + ":x").getBytes(StandardCharsets.UTF_8)));
            return request;
        };
    }
}
