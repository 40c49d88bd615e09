package com.belvefen.build.web;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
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

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.ResultActions;

class BuildProcessResultControllerTest extends PlatformTest {

    @Autowired
    IBuildService buildService;

    @Autowired
    ProjectProperties projectProperties;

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
        String path = "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/" + recordId + ".log";

        add("{\"buildRecordId\":\"" + recordId + "\",\"processType\":\"INTERFACE_TEST\",\"result\":\"success\","
                + "\"mimeType\":\"log\",\"message\":\"" + Base64.getEncoder().encodeToString(report) + "\"}")
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.data.artifactId").value("shop-web"))
                .andExpect(jsonPath("$.data.resultPath").value(path));
        assertArrayEquals(report, Files.readAllBytes(Paths.get(projectProperties.getLocalReposPath() + path)));
        String resultId = jdbc.queryForObject("SELECT build_result_id FROM CP_build_process_result"
                + " WHERE record_id = ? AND result_type = 'INTERFACE_TEST' AND result_status = 'success'"
                + " AND result_attchment_type = 'log' AND artifact_id = 'shop-web'", String.class, recordId);

        mvc.perform(get("/open/process/download").param("buildResultId", resultId))
                .andExpect(content().bytes(report));

        mvc.perform(get("/process/list").param("recordId", recordId).with(user("alice")))
                .andExpect(jsonPath("$.code").value(0))
                .andExpect(jsonPath("$.page.count").value(1))
                .andExpect(jsonPath("$.data[0].buildResultId").value(resultId))
                .andExpect(jsonPath("$.data[0].resultType").value("INTERFACE_TEST"));
    }

    @Test
    void addRefusesMissingFieldsAndPathInMimeType() throws Exception {
        String recordId = addRecord();
        add("{\"processType\":\"INTERFACE_TEST\"}")
                .andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.message").value("构建编码为空"));
        add("{\"buildRecordId\":\"" + recordId + "\"}")
                .andExpect(jsonPath("$.code").value(-1))
                .andExpect(jsonPath("$.message").value("过程类型为空"));
        for (String mimeType : new String[]{"../x", "..\\\\x"}) {
            add("{\"buildRecordId\":\"" + recordId + "\",\"processType\":\"UNIT_TEST\",\"mimeType\":\"" + mimeType
                    + "\",\"message\":\"eA==\"}")
                    .andExpect(jsonPath("$.code").value(-1))
                    .andExpect(jsonPath("$.message").value("附件类型不合法"));
        }
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM CP_build_process_result", Integer.class));
    }
}
