/*
 * Exposes HTTP endpoints under /artifact that create code projects from templates, plus one
 * endpoint that retries a repository creation and one that lists template groups. Each POST
 * endpoint receives its request fields as a ValueMap and passes the whole map to one injected
 * template handler's createArtifact, returning the handler's JsonObject unchanged. Three endpoints
 * (/addMsBoot, /addMsSSO, /addKDGateway) first call haveProjectMiddleware, which turns away
 * projects whose code has no base-service record. Two of those (/addMsBoot, /addKDGateway) then
 * pick between two handlers by matching the templateName field against each handler's group code.
 */
package com.belvefen.project.web;

import com.belvefen.kduck.service.ValueMap;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiParamRequest;
import com.belvefen.project.service.IArtifactService;
import com.belvefen.project.service.IProjectMiddlewareService;
import com.belvefen.properties.ProjectProperties;
import com.belvefen.template.handler.ElmsGatewayHandler;
import com.belvefen.template.handler.ElmsJavaHandler;
import com.belvefen.template.handler.ElmsWebHandler;
import com.belvefen.template.handler.KdWebHandler;
import com.belvefen.template.handler.KduckAdminHandler;
import com.belvefen.template.handler.KduckBootHandler;
import com.belvefen.template.handler.KduckGatewayHandler;
import com.belvefen.template.handler.MsBootHandler;
import com.belvefen.template.handler.MsGatewayHandler;
import com.belvefen.template.handler.MsSSOHandler;
import com.belvefen.template.handler.SpringBootDemoHandler;
import com.belvefen.template.handler.SpringBootHandler;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * 创建代码工程控制类
 */
@RestController
@RequestMapping("/artifact")
@Api(tags = "工程管理")
@ModelResource("工程管理")
public class CreateArtifactController {

    @Autowired
    private IArtifactService artifactService;

    /**
     * Template handler beans injected by Spring. Most endpoints below call exactly one of them,
     * while /addMsBoot and /addKDGateway choose between a pair at request time.
     */
    @Autowired
    private SpringBootHandler springBootHandler;
    @Autowired
    private KduckAdminHandler kduckAdminHandler;
    @Autowired
    private KdWebHandler kdWebHandler;
    @Autowired
    private MsBootHandler msBootHandler;
    @Autowired
    private KduckBootHandler kduckBootHandler;
    @Autowired
    private MsSSOHandler msSSOHandler;
    @Autowired
    private KduckGatewayHandler kduckGatewayHandler;
    @Autowired
    private MsGatewayHandler msGatewayHandler;

    @Autowired
    private ElmsGatewayHandler elmsGatewayHandler;

    @Autowired
    private SpringBootDemoHandler springBootDemoHandler;

    /**
     * Read only by getArtifaceGroup, which returns its configured groups as response data.
     */
    @Autowired
    private ProjectProperties projectProperties;
    /**
     * Used only by haveProjectMiddleware to check that a project code has base-service data before
     * some artifacts are created.
     */
    @Autowired
    private IProjectMiddlewareService projectMiddlewareService;
    @Autowired
    ElmsWebHandler elmsWebHandler;
    @Autowired
    ElmsJavaHandler elmsJavaHandler;

    /**
     * The ApiParamRequest list documents the form fields for Swagger, while the ValueMap carries
     * them into the method. This method does not check that the fields marked required are
     * present, so any such check happens in the handler.
     */
    @PostMapping("/addkduck")
    @ModelOperate(name="添加kduck工程")
    @ApiOperation("添加kduck工程")
    @ApiParamRequest({
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="platform", value = "界面类型", required = true,example = "admin",allowableValues = "admin,consumer"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="webAdminVersion", value = "平台admin版本", required = true,example = "v0.0.16"),
            @ApiField(name ="serverUrl", value = "后端服务URL", required = true,example = "ms-webgate:80"),
            @ApiField(name ="adminContextPath", value = "admin_context_path", required = true,example = "/admin"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="persistenceSubpath", value = "本地存储目录", required = true,example = "file"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "admin/")
    })
    public JsonObject addKduckAdmin(@ApiIgnore ValueMap valueMap) throws Exception {
        // No base-service check is made here, unlike /addMsBoot, so a kduck admin project can be
        // created for a project code with no middleware record.
        return kduckAdminHandler.createArtifact(valueMap);
    }
    /**
     * Documents the same fields as /addkduck minus serivceName and webAdminVersion, and adds
     * consumerContextPath.
     */
    @PostMapping("/addkd")
    @ModelOperate(name="添加kd工程")
    @ApiOperation("添加kd工程")
    @ApiParamRequest({
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="platform", value = "界面类型", required = true,example = "admin",allowableValues = "admin,consumer"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "2_0_0"),
            @ApiField(name ="serverUrl", value = "后端服务URL", required = true,example = "ms-webgate:80"),
            @ApiField(name ="adminContextPath", value = "admin_context_path", required = true,example = "/admin"),
            @ApiField(name ="consumerContextPath", value = "consumer_context_path", required = true,example = "/consumer"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="persistenceSubpath", value = "本地存储目录", required = true,example = "file"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "admin/")
    })
    public JsonObject addKd(@ApiIgnore ValueMap valueMap) throws Exception {
        return kdWebHandler.createArtifact(valueMap);
    }
    /**
     * The documented field list is identical to /addkd; only the handler that receives the map
     * differs.
     */
    @PostMapping("/addElmsWeb")
    @ModelOperate(name="添加elmsWeb工程")
    @ApiOperation("添加elmsWeb工程")
    @ApiParamRequest({
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="platform", value = "界面类型", required = true,example = "admin",allowableValues = "admin,consumer"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "2_0_0"),
            @ApiField(name ="serverUrl", value = "后端服务URL", required = true,example = "ms-webgate:80"),
            @ApiField(name ="adminContextPath", value = "admin_context_path", required = true,example = "/admin"),
            @ApiField(name ="consumerContextPath", value = "consumer_context_path", required = true,example = "/consumer"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="persistenceSubpath", value = "本地存储目录", required = true,example = "file"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "admin/")
    })
    public JsonObject addElms(@ApiIgnore ValueMap valueMap) throws Exception {
        return elmsWebHandler.createArtifact(valueMap);
    }
    /**
     * Besides the common backend fields, this endpoint documents dependencyService and
     * dependencyVersion, which kdWebHandler's web endpoints do not.
     */
    @PostMapping("/addElmsJava")
    @ModelOperate(name="添加elmsJava工程")
    @ApiOperation("添加elmsJava工程")
    @ApiParamRequest({
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "actuator/health"),
            @ApiField(name ="dependencyService", value = "依赖服务名", required = true,example = "pd-elearning-statistical"),
            @ApiField(name ="dependencyVersion", value = "依赖服务版本", required = true,example = "1.0.7")
    })
    public JsonObject addElmsJava(@ApiIgnore ValueMap valueMap) throws Exception {
        return elmsJavaHandler.createArtifact(valueMap);
    }
    /**
     * Documents only the six common backend fields and delegates straight to the elms gateway
     * handler without a base-service check.
     */
    @PostMapping("/addElmsGateway")
    @ModelOperate(name="添加elmsGateway工程")
    @ApiOperation("添加elmsGateway工程")
    @ApiParamRequest({
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "actuator/health")
    })
    public JsonObject addElmsGatewayProject(@ApiIgnore ValueMap valueMap) throws Exception {
        return elmsGatewayHandler.createArtifact(valueMap);
    }

    /**
     * The templateName field selects the handler. For example, if templateName is "ms-boot" and
     * msBootHandler reports that group code, msBootHandler builds the project. A value matching
     * neither handler, such as "x", yields a FAIL response whose message names "x".
     */
    @PostMapping("/addMsBoot")
    @ModelOperate(name="添加应用平台微服务版工程")
    @ApiOperation("添加应用平台微服务版工程")
    @ApiParamRequest({
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "actuator/health"),
            @ApiField(name ="tablePrefix", value = "表前缀", required = true,example = "projectCode"),
            @ApiField(name ="artifactName", value = "服务中文名", required = true,example = "中文"),
            @ApiField(name ="templateName", value = "模板名", required = true,example = "ms-boot")
    })
    public JsonObject addMsBootProject(@ApiIgnore ValueMap valueMap) throws Exception {
        // The base-service check runs before any template lookup, so a project code without
        // middleware data gets that failure even when templateName is also invalid.
        JsonObject jsonObject = haveProjectMiddleware(valueMap);
        if (jsonObject != null) return jsonObject;
        // A missing templateName becomes null here. A value stored as something other than a
        // String would make this cast throw ClassCastException.
        String templateName = (String)valueMap.get("templateName");
        // Calling equals on the handler's group code rather than on templateName means a null
        // templateName compares false instead of throwing, as long as the handler's code itself is
        // non-null.
        if(msBootHandler.getArtifactGroupCode().equals(templateName)){
            return msBootHandler.createArtifact(valueMap);
        }
        // Checked only when the first handler did not match, so if both handlers ever reported the
        // same group code, msBootHandler would always win.
        if(kduckBootHandler.getArtifactGroupCode().equals(templateName)){
            return kduckBootHandler.createArtifact(valueMap);
        }
        // jsonObject is null at this point because haveProjectMiddleware passed, so a new failure
        // response is built.
        jsonObject = new JsonObject();
        // Only the code is copied from the shared FAIL constant; the message is set on this fresh
        // object, so the constant itself is not modified.
        jsonObject.setCode(JsonObject.FAIL.getCode());
        jsonObject.setMessage("未找到："+templateName+ " 的模板处理类");
        return jsonObject;
    }

    /**
     * Returns null when the project code has base-service data, meaning the caller may proceed.
     * Otherwise it returns a ready FAIL response that callers return as is. Callers must test the
     * result for null before doing any creation work.
     */
    @Nullable
    private JsonObject haveProjectMiddleware(@ApiIgnore ValueMap valueMap) {
        // projectCode is read as a string from the same map that the handler later receives, so
        // the check and the creation both use the same code.
        if(!projectMiddlewareService.haveDataByProjectCode(valueMap.getValueAsString("projectCode"))){
            JsonObject jsonObject = new JsonObject();
            jsonObject.setCode(JsonObject.FAIL.getCode());
            jsonObject.setMessage("未配置项目基础服务信息，请先到「项目列表」中「配置基础服务信息」再创建项目。");
            return jsonObject;
        }
        return null;
    }
    /**
     * Uses the same guard as /addMsBoot but has a single fixed handler, so no templateName is
     * needed.
     */
    @PostMapping("/addMsSSO")
    @ModelOperate(name="添加应用平台认证服务工程")
    @ApiOperation("添加应用平台认证服务工程")
    @ApiParamRequest({
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "actuator/health"),
    })
    public JsonObject addMsSSOProject(@ApiIgnore ValueMap valueMap) throws Exception {
        JsonObject jsonObject = haveProjectMiddleware(valueMap);
        if (jsonObject != null) return jsonObject;
        return msSSOHandler.createArtifact(valueMap);
    }
    /**
     * Documents the same six fields as /addjava but goes to the demo handler, and it skips the
     * base-service check.
     */
    @PostMapping("/addSpringBootDemo")
    @ModelOperate(name="添加SpringBoot微服务版工程")
    @ApiOperation("添加SpringBoot微服务版工程")
    @ApiParamRequest({
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "actuator/health")
    })
    public JsonObject addSpringBootDemo(@ApiIgnore ValueMap valueMap) throws Exception {
        return springBootDemoHandler.createArtifact(valueMap);
    }

    /**
     * The handler used here, springBootHandler, is also the one /retryGitRepo calls.
     */
    @PostMapping("/addjava")
    @ModelOperate(name="添加应用平台单机版工程")
    @ApiOperation("添加应用平台单机版工程")
    @ApiParamRequest({
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "actuator/health")
    })
    public JsonObject addJavaProject(@ApiIgnore ValueMap valueMap) throws Exception {
        return springBootHandler.createArtifact(valueMap);
    }

    /**
     * Mirrors /addMsBoot with the gateway pair. For example, templateName "kduck-gateway" goes to
     * kduckGatewayHandler if that is its group code, and any unmatched name returns a FAIL
     * response naming it.
     */
    @PostMapping("/addKDGateway")
    @ModelOperate(name="添加网关服务工程")
    @ApiOperation("添加网关服务工程")
    @ApiParamRequest({
            @ApiField(name ="serivceName", value = "服务名", required = true,example = "demo"),
            @ApiField(name ="projectCode", value = "项目编码", required = true,example = "projectCode"),
            @ApiField(name ="groupId", value = "groupId", required = true,example = "com.belvefen"),
            @ApiField(name ="jenkinsVersion", value = "jenkinsfile版本", required = true,example = "1_2_0"),
            @ApiField(name ="persistenceEnabled", value = "是否启动本地存储", required = true,example = "false",allowableValues = "true,false"),
            @ApiField(name ="healthPath", value = "健康检查地址", required = true,example = "actuator/health"),
            @ApiField(name ="templateName", value = "模板名", required = true,example = "kduck-gateway")
    })
    public JsonObject addKdGatewayProject(@ApiIgnore ValueMap valueMap) throws Exception {
        JsonObject jsonObject = haveProjectMiddleware(valueMap);
        if (jsonObject != null) return jsonObject;
        // Same cast and null behaviour as in addMsBootProject: a missing templateName falls
        // through to the failure response below.
        String templateName = (String)valueMap.get("templateName");
        // kduckGatewayHandler is tried first. msGatewayHandler is reached only when the name
        // differs from the kduck gateway code.
        if(kduckGatewayHandler.getArtifactGroupCode().equals(templateName)){
            return kduckGatewayHandler.createArtifact(valueMap);
        }
        if(msGatewayHandler.getArtifactGroupCode().equals(templateName)){
            return msGatewayHandler.createArtifact(valueMap);
        }
        // jsonObject is null here because the guard passed, so a new failure object is created
        // rather than modifying the guard's result.
        jsonObject = new JsonObject();
        jsonObject.setCode(JsonObject.FAIL.getCode());
        jsonObject.setMessage("未找到："+templateName + " 的模板处理类");
        return jsonObject;
    }

    @PostMapping("/retryGitRepo")
    @ModelOperate(name="重试创建javaGIT仓库")
    @ApiOperation("重试创建javaGIT仓库")
    @ApiParamRequest({
            @ApiField(name ="artifactId", value = "工程Id", required = true,example = "projectcode-servicename")
    })
    public JsonObject retryJavaProject(@RequestParam String artifactId) throws Exception {
        // Always delegates to springBootHandler, whichever template endpoint originally created
        // the artifact, and returns its response unchanged.
        return springBootHandler.retryArtifact(artifactId);
    }

    /**
     * A GET endpoint that only reads configuration: it makes no handler or service calls and needs
     * no parameters.
     */
    @GetMapping("/getArtifaceGroups")
    @ApiOperation("获取创建工作分组信息")
    public JsonObject getArtifaceGroup() throws Exception {
        JsonObject jsonObject = new JsonObject();
        // The groups come straight from ProjectProperties, so the list changes only through
        // configuration. Only data and code are set on the response; no message is set.
        jsonObject.setData(projectProperties.getArtifaceGroups());
        jsonObject.setCode(JsonObject.SUCCESS.getCode());
        return jsonObject;
    }
}
