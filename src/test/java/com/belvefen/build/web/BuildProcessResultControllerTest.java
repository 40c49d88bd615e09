/*
 * Tests the build process result endpoints. Results are posted as JSON with a Base64 message to
 * /open/process/add and stored as files under the local repository path. They are then downloaded
 * from /open/process/download and listed from /process/list. Each test first adds a build record
 * for project shop and artifact shop-web through IBuildService and uses its id. Each test checks
 * both the JSON replies and the CP_build_process_result rows.
 */
package com.belvefen.build.web;

import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.belvefen.PlatformTest;
import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.IBuildService;
import com.belvefen.properties.ProjectProperties;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class BuildProcessResultControllerTest extends PlatformTest {

    @Autowired
    IBuildService buildService;

    @Autowired
    ProjectProperties projectProperties;

    /**
     * Returns the new record id. The result endpoint is expected to copy the artifact id shop-web
     * from this record into the stored result.
     */
    private String addRecord() throws Exception {
        BuildRecordBean record = new BuildRecordBean();
        record.setProjectCode("shop");
        record.setArtifactId("shop-web");
        return buildService.addData(record);
    }

    private ResultActions add(String json) throws Exception {
        return mvc.perform(post("/open/process/add").contentType(MediaType.APPLICATION_JSON).content(json));
    }

    @Test
    void addDownloadAndList() throws Exception {
        String recordId = addRecord();
        byte[] report = "tests: 3 passed".getBytes(StandardCharsets.UTF_8);
        // Expected prefix of resultPath: a slash, today's date in yyyy-MM-dd form, another slash,
        // then the record id.
        String path = "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + recordId;

        // The message carries the report bytes in Base64, and mimeType log is expected to become
        // the file extension that endsWith checks.
        add("{\"buildRecordId\":\"" + recordId + "\",\"processType\":\"INTERFACE_TEST\",\"result\":\"success\","
                + "\"mimeType\":\"log\",\"message\":\"" + Base64.getEncoder().encodeToString(report) + "\"}")
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.artifactId").value("shop-web"))
                .andExpect(jsonPath("$.data.resultPath", allOf(startsWith(path), endsWith(".log"))));
        // Checks how request fields map to columns: processType goes to result_type, result to
        // result_status, and mimeType to result_attchment_type.
        Map<String, Object> row = jdbc.queryForMap("SELECT build_result_id, result_path FROM CP_build_process_result"
                + " WHERE record_id = ? AND result_type = 'INTERFACE_TEST' AND result_status = 'success'"
                + " AND result_attchment_type = 'log' AND artifact_id = 'shop-web'", recordId);
        String resultId = (String) row.get("build_result_id");
        // result_path is appended directly to the local repository path, so it starts with a
        // slash. The file must hold the decoded report bytes unchanged.
        assertArrayEquals(report, Files.readAllBytes(Paths.get(projectProperties.getLocalReposPath() + row.get("result_path"))));
        // a second result of the same record, day and attachment type keeps the first one's file
        add("{\"buildRecordId\":\"" + recordId + "\",\"processType\":\"UNIT_TEST\",\"mimeType\":\"log\",\"message\":\"eA==\"}")
                .andExpect(jsonPath("$.code").value(0));

        // served as a download, not as a page
        mvc.perform(get("/open/process/download").param("buildResultId", resultId))
                .andExpect(content().contentType(MediaType.APPLICATION_OCTET_STREAM))
                .andExpect(header().string(HttpHeaders.CONTENT_DISPOSITION, startsWith("attachment")))
                .andExpect(content().bytes(report));

        // a repeated list keeps its count; another artifact's list is not the cached one
        for (int i = 0; i < 2; i++) {
            // Runs twice, and the second pass must show the same count of 2 and both types, so any
            // caching of the list must not change what is returned.
            mvc.perform(get("/process/list").param("recordId", recordId).with(user("alice")))
                    .andExpect(jsonPath("$.code").value(0))
                    .andExpect(jsonPath("$.page.count").value(2))
                    .andExpect(jsonPath("$.data[*].buildResultId", hasItem(resultId)))
                    .andExpect(jsonPath("$.data[*].resultType", containsInAnyOrder("INTERFACE_TEST", "UNIT_TEST")));
        }
        // Adding artifactId shop-api, which this record does not have, must return no rows.
        mvc.perform(get("/process/list").param("recordId", recordId).param("artifactId", "shop-api").with(user("alice")))
                .andExpect(jsonPath("$.data.length()").value(0));
    }

    @Test
    void addRefusesMissingFieldsAndPathInMimeType() throws Exception {
        String recordId = addRecord();
        // With buildRecordId missing, that error is reported first, before processType is checked.
        add("{\"processType\":\"INTERFACE_TEST\"}")
                .andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.message").value("构建编码为空"));
        add("{\"buildRecordId\":\"" + recordId + "\"}")
                .andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.message").value("过程类型为空"));
        // Both parent-path forms are refused. The second Java literal holds two backslashes, which
        // JSON decoding turns into one, so the server sees ..\x.
        for (String mimeType : new String[]{"../x", "..\\\\x"}) {
            add("{\"buildRecordId\":\"" + recordId + "\",\"processType\":\"UNIT_TEST\",\"mimeType\":\"" + mimeType
                    + "\",\"message\":\"eA==\"}")
                    .andExpect(jsonPath("$.code").value(-1))
                    .andExpect(jsonPath("$.message").value("附件类型不合法"));
        }
        // No rejected request may leave a row behind.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM CP_build_process_result", Integer.class));
    }
}
