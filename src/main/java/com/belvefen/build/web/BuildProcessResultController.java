/*
 * Exposes HTTP endpoints for intermediate build results. The add endpoint validates the body and
 * checks that the build record exists. It optionally writes a Base64 attachment to a dated file
 * under localReposPath, then saves the result row. The download endpoint streams that file back by
 * joining the same root with the stored relative path, and the listing endpoint caches each page
 * and its total.
 */
package com.belvefen.build.web;

import com.belvefen.build.service.BuildProcessResultBean;
import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.IBuildProcessResult;
import com.belvefen.build.service.IBuildService;
import com.belvefen.kduck.cache.CacheHelper;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.json.JsonPageObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiJsonRequest;
import com.belvefen.properties.ProjectProperties;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ContentDisposition;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.Base64Utils;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@Api(tags = "构建过程中间结果")
@RequestMapping
@ModelResource("构建过程中间结果")
public class BuildProcessResultController {

    /**
     * This is the storage service for result rows, and buildService is used only to look up the
     * referenced build record.
     */
    @Autowired
    private IBuildProcessResult buildProcessResult;
    @Autowired
    IBuildService buildService;
    /**
     * Supplies localReposPath, the root directory that attachment files are written under and read
     * from.
     */
    @Autowired
    ProjectProperties projectProperties;

    @PostMapping("/open/process/add")
    @ModelOperate(name = "增加中间结果")
    @ApiOperation(value = "增加中间结果")
    @ApiJsonRequest({@ApiField(name = "buildRecordId", value = "构建编码", required = true, dataType = "String"),
            @ApiField(name = "processType", value = "过程类型", required = true, example = "INTERFACE_TEST",
                    dataType = "String"),
            @ApiField(name = "result", value = "过程结果", dataType = "String", example = "success"),
            @ApiField(name = "message", value = "过程结果附件", dataType = "String"),
            @ApiField(name = "mimeType", value = "附件类型", dataType = "String")})
    public JsonObject add(@RequestBody ValueMap valueMap) throws Exception{
        JsonObject jsonObject = new JsonObject();
        if (ObjectUtils.isEmpty(valueMap.getValueAsString("buildRecordId"))){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("构建编码为空");
            return jsonObject;
        }
        if (ObjectUtils.isEmpty(valueMap.getValueAsString("processType"))){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("过程类型为空");
            return jsonObject;
        }
        // 附件类型会拼入文件路径，不允许包含路径分隔符
        String mimeType = valueMap.getValueAsString("mimeType");
        // Only path separators are rejected, and a null mimeType passes here and later falls back
        // to txt. For example, log is accepted while a/b is refused before any lookup.
        if (mimeType != null && (mimeType.contains("/") || mimeType.contains("\\"))){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("附件类型不合法");
            return jsonObject;
        }
        // The record must exist because the result copies its artifactId, and a missing record
        // ends the request with a message containing the given id.
        BuildRecordBean buildRecordBean = buildService.getData(valueMap.getValueAsString("buildRecordId"));
        if (ObjectUtils.isEmpty(buildRecordBean)){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("未找到构建编码为:【" + valueMap.getValueAsString("buildRecordId") +"】数据。");
            return jsonObject;
        }
        BuildProcessResultBean buildProcessResultBean = new BuildProcessResultBean();
        buildProcessResultBean.setArtifactId(buildRecordBean.getArtifactId());
        buildProcessResultBean.setRecordId(valueMap.getValueAsString("buildRecordId"));
        // A null, empty or whitespace-only mimeType becomes txt. Otherwise the untrimmed value is
        // kept and later used as the file extension.
        buildProcessResultBean.setResultAttchmentType(StringUtils.isEmpty(StringUtils.trimWhitespace(valueMap.getValueAsString("mimeType")))?"txt":valueMap.getValueAsString("mimeType"));
        buildProcessResultBean.setResultStatus(valueMap.getValueAsString("result"));
        buildProcessResultBean.setResultType(valueMap.getValueAsString("processType"));
        String message = valueMap.getValueAsString("message");
        // Without message text no file is written and resultPath is never set, and download
        // answers 404 when the stored path is null.
        if (StringUtils.hasText(message)){
            //当前日期
            Date date = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
            String nowDate = formatter.format(date);
            // Files are grouped into one directory per day, named by the yyyy-MM-dd pattern, which
            // is created with any missing parents on first use.
            File file = new File(projectProperties.getLocalReposPath()+File.separator+nowDate);
            if(!file.exists()){
                file.mkdirs();
            }
            // The stored path is relative to localReposPath and starts with a separator, so
            // download can simply append it to the root. With record r1 and type log on a Unix
            // system it has the form /yyyy-MM-dd/r1-<random UUID>.log, and the UUID keeps repeated
            // uploads for one record apart.
            buildProcessResultBean.setResultPath(File.separator+nowDate+File.separator+buildProcessResultBean.getRecordId()+"-"+UUID.randomUUID()+"."+buildProcessResultBean.getResultAttchmentType() );
            file = new File(projectProperties.getLocalReposPath()+buildProcessResultBean.getResultPath() );
            // The message must be Base64 text, and the decoded bytes are written unchanged, so
            // binary attachments can travel in the JSON body.
            byte[] attchmentBytes = Base64Utils.decodeFromString(message);
            OutputStream outputStream = new FileOutputStream(file);
            FileCopyUtils.copy(attchmentBytes,outputStream);
        }
        buildProcessResult.addData(buildProcessResultBean);
        jsonObject.setData(buildProcessResultBean);
        return jsonObject;
    }

    @GetMapping("/open/process/download")
    @ApiOperation(value = "下载或查看中间结果")
    @ApiJsonRequest(@ApiField(name = "buildResultId", value = "中间结果id", required = true, dataType = "String"))
    public void download(HttpServletResponse response, @RequestParam String buildResultId) throws UnsupportedEncodingException, FileNotFoundException {
        BuildProcessResultBean data = buildProcessResult.getData(buildResultId);
        // A missing row and a row saved without an attachment are both answered with 404 and no
        // body.
        if (data == null || data.getResultPath() == null) {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        response.setContentType(MediaType.APPLICATION_OCTET_STREAM_VALUE);
        File file = new File(projectProperties.getLocalReposPath()+data.getResultPath() );
        // The download name is the stored file name, made of the record id, the UUID and the
        // extension chosen at upload.
        response.setHeader(HttpHeaders.CONTENT_DISPOSITION, ContentDisposition.attachment().filename(file.getName()).build().toString());
        // A FileNotFoundException from opening the file propagates to the caller, while an
        // IOException during the copy below is wrapped in a RuntimeException.
        FileInputStream fileInputStream = new FileInputStream(file);

        try {
            FileCopyUtils.copy(fileInputStream,response.getOutputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @GetMapping("/process/list")
    @ApiOperation(value = "中间结果列表")
    public JsonObject list(@ApiParam(value = "工程名（artifactId）") @RequestParam(value = "artifactId", required = false) String artifactId,
                           @ApiParam(value = "构建编号") @RequestParam(value = "recordId", required = false) String recordId,
                           @ApiIgnore(value = "分页对象") Page page) {
        Map<String, Object> paramMap =
                ParamMap.create("artifactId", artifactId).set("recordId", recordId).toMap();

        // Every filter and page value goes into the key, so each combination is cached separately.
        // An absent filter appears as null, so artifactId app with no recordId on page 1 of size
        // 10 gives app:null:1:10.
        String cacheKey = artifactId + ":" + recordId + ":" + page.getCurrentPage() + ":" + page.getPageSize();
        List<BuildProcessResultBean> query = (List<BuildProcessResultBean>) CacheHelper.getByCacheName("codingplatform", cacheKey,List.class);
        Long count = CacheHelper.getByCacheName("codingplatform", cacheKey + ":count", Long.class);
        // The list and the count are cached under separate keys, and if either is missing the
        // query runs again, so a page is never served without its total.
        if (query == null || count == null) {
            query = buildProcessResult.listData(page, paramMap);
            CacheHelper.put("codingplatform", cacheKey, query, 120L);
            // The count is the total that listData left on page, and both entries are stored with
            // a lifetime value of 120.
            CacheHelper.put("codingplatform", cacheKey + ":count", page.getCount(), 120L);
        } else {
            // On a hit the cached total is put back onto page so that JsonPageObject reports the
            // same count as the original query.
            page.setCount(count);
        }
        return new JsonPageObject(page, query);
    }

}
