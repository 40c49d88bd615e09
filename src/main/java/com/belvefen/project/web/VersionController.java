/*
 * Exposes HTTP endpoints under /version for the product versions of a project: a paged list with
 * optional filters, the latest version of one project, a paged version history, adding a version
 * with its description and dependencies, and a duplicate check. Each handler turns request
 * parameters or a JSON body into a parameter map or a VersionBean and delegates to the injected
 * IVersionService. It wraps the result in a JsonObject, or in a JsonPageObject for paged results.
 * Add and check both call checkVersion with productVersion and projectCode, and add stores nothing
 * when that call reports a duplicate.
 */
package com.belvefen.project.web;

import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMapList;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.json.JsonPageObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiJsonRequest;
import com.belvefen.kduck.web.swagger.ApiParamRequest;
import com.belvefen.project.service.IVersionService;
import com.belvefen.project.service.VersionBean;
import com.belvefen.project.service.VersionDependentBean;
import com.belvefen.project.service.VersionDescriptionBean;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/version")
@Api(tags = "产品版本管理")
@ModelResource("产品版本管理")
public class VersionController {
    /**
     * Every handler delegates its data access to this field, so it must be injected before any
     * request is served.
     */
    @Autowired
    IVersionService versionService;
    /**
     * Both filters are optional. The same Page instance is handed to the service and then to the
     * response wrapper, so the paging details reach the client together with the rows.
     */
    @GetMapping("/list")
    @ModelOperate(name = "产品版本列表")
    @ApiOperation(value = "产品版本列表")
    public JsonObject list(@ApiParam(value = "项目编码", example = "projectcode")
                               @RequestParam(value = "projectCode", required = false) String projectCode,
                           @ApiParam(value = "发布状态", defaultValue = "1", type = "int", allowableValues = "1,2")
                               @RequestParam(value = "isPublish", required = false) Integer isPublish,
                           @ApiIgnore("分页对象") Page page) {
        // Each key is set to whatever was bound, so an absent filter is still put into the map,
        // with a null value.
        Map<String, Object> paramMap = ParamMap.create("projectCode", projectCode).set("isPublish",isPublish).toMap();
        ValueMapList query = versionService.listData(page,paramMap);
        return new JsonPageObject(page, query);
    }

    /**
     * This overload of list needs projectCode. A missing projectCode is rejected during request
     * binding, before the method runs.
     */
    @GetMapping("/listLatest")
    @ModelOperate(name = "最新产品版本")
    @ApiOperation(value = "最新产品版本")
    public JsonObject list(@ApiParam(value = "项目编码", example = "projectcode")
                                @RequestParam("projectCode") String projectCode) {
        JsonObject jsonObject = new JsonObject();
        VersionBean versionBean = versionService.getDateByProjectCode(projectCode);
        // For a plain bean object, ObjectUtils.isEmpty is only true for null, so this branch means
        // the project has no version on record.
        if(ObjectUtils.isEmpty(versionBean)){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("没有配置相关的产品版本，请先维护。");
        }
        // Data is set on both paths, so a failure response still carries the empty result next to
        // its message.
        jsonObject.setData(versionBean);
        return jsonObject;
    }

    /**
     * Returns the version history of a single project, paged through the same Page instance that
     * the response wrapper receives.
     */
    @GetMapping("/listByProjectCode")
    @ModelOperate(name = "查看产品版本历史")
    @ApiOperation(value = "查看产品版本历史")
    public JsonObject list(@ApiParam(value = "项目编码", example = "projectcode")
                               @RequestParam("projectCode") String projectCode,
                           @ApiIgnore("分页对象") Page page) {
        ValueMapList datesByProjectCode = versionService.getDatesByProjectCode(page,projectCode);
        return new JsonPageObject(page, datesByProjectCode);
    }

    @PostMapping("/add")
    @ModelOperate(name = "添加产品版本")
    @ApiOperation(value = "添加产品版本")
    @ApiJsonRequest({
            @ApiField(name="projectCode",value="项目编码，仅可为小写字母和数字",required = true,example = "projectCode"),
            @ApiField(name="productVersion",value="版本号",example = "v0.0.1",required = true),
            @ApiField(name="description",value="版本描述",example = "版本描述"),
            @ApiField(name="dependents[].dependentArtifactId",value="依赖服务artifactId",required = true),
            @ApiField(name="dependents[].dependentType",value="依赖服务artifactTyp",required = true,example = "userID"),
            @ApiField(name="dependents[].dependentVersion",value="依赖版本",required = true,example = "sampleuser")})
    public JsonObject add(@RequestBody Map version) throws Exception {
        JsonObject jsonObject = new JsonObject();
        VersionBean versionBean = new VersionBean();
        versionBean.setProductVersion((String) version.get("productVersion"));
        versionBean.setProjectCode((String) version.get("projectCode"));
        // The description goes into its own bean, which is attached to the version. It is attached
        // even when the body has no description, in which case it holds null.
        VersionDescriptionBean versionDescriptionBean = new VersionDescriptionBean();
        versionDescriptionBean.setDescription((String) version.get("description"));
        versionBean.setVersionDescriptionBean(versionDescriptionBean);
        List dependents = (List) version.get("dependents");
        ArrayList<VersionDependentBean> versionDependentBeans = new ArrayList<>();
        // Each dependent keeps its order from the request. With an empty array the version is
        // stored with an empty dependency list.
        for (Object dependent : dependents) {
            versionDependentBeans.add(new VersionDependentBean((Map) dependent));
        }
        versionBean.setVersionDependentBean(versionDependentBeans);
        // The duplicate check is given productVersion and projectCode, as /check is. On success
        // the new version id is returned as data, and the code is left at the JsonObject default.
        Map<String, Object> paramMap = ParamMap.create("productVersion", versionBean.getProductVersion()).set("projectCode", versionBean.getProjectCode()).toMap();
        //版本检测
        Boolean isRepeat = versionService.checkVersion(paramMap);
        // On a duplicate, addData is never reached, so nothing is persisted and only the failure
        // code and message are returned.
        if(isRepeat){
            jsonObject.setMessage("版本号重复，请重新输入。");
            jsonObject.setCode(JsonObject.FAIL.getCode());
        }else {
            String versionId = versionService.addData(versionBean);
            jsonObject.setData(versionId);
        }
        return jsonObject;
    }

    /**
     * Runs the same duplicate query as add without storing anything. A response with the default
     * code and no data means the version number is free.
     */
    @PostMapping("/check")
    @ModelOperate(name = "检查项目版本")
    @ApiOperation(value = "检查项目版本")
    @ApiParamRequest({
            @ApiField(name="productVersion",value="版本号",required = true,example = "v0.0.1"),
            @ApiField(name="projectCode",value="项目编码，仅可为小写字母和数字",required = true,example = "projectCode")})
    public JsonObject check(@ApiParam(value = "版本号") @RequestParam(value = "productVersion")String productVersion,
                             @ApiParam(value = "项目编码") @RequestParam(value = "projectCode")String projectCode) throws Exception {
        JsonObject jsonObject = new JsonObject();
        Map<String,Object> paramMap = ParamMap.create("productVersion",productVersion).set("projectCode",projectCode).toMap();
        //版本检测
        Boolean isRepeat = versionService.checkVersion(paramMap);
        // For example, checking v0.0.1 for a project that already has v0.0.1 returns the failure
        // code. Any other version passes.
        if(isRepeat){
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("版本号重复，请重新输入。");
        }
        return jsonObject;
    }
}
