/*
 * Serves the /projectMiddleware endpoints for a project's basic-service configurations. These
 * endpoints list the enabled configurations, replace all configurations of one type, and list the
 * environments a configuration may apply to. Replacement deletes the old rows for that project and
 * type first, then adds each submitted entry, all inside one transaction. The environment list is
 * built from the configured deploy environments, followed by fixed prod and local entries.
 */
package com.belvefen.project.web;

import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.swagger.ApiField;
import com.belvefen.kduck.web.swagger.ApiJsonRequest;
import com.belvefen.kduck.web.swagger.ApiParamRequest;
import com.belvefen.middleware.service.IMiddlewareService;
import com.belvefen.project.service.IProjectMiddlewareService;
import com.belvefen.project.service.ProjectMiddlewareBean;
import com.belvefen.properties.DeployEnv;
import com.belvefen.properties.ProjectProperties;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 项目基础服务配置
 */
@RestController
@RequestMapping("/projectMiddleware")
@Api(tags = "项目基础服务配置管理")
@ModelResource("项目基础服务配置管理")
public class ProjectMiddlewareControlle {

    @Autowired
    private IProjectMiddlewareService projectMiddlewareService;

    /**
     * Supplies the deploy environments that listEnv turns into label/value pairs.
     */
    @Autowired
    protected ProjectProperties projectProperties;

    /**
     * 获取项目基础服务配置列表
     */
    @GetMapping(value = "/list")
    @ModelOperate(name = "项目基础服务配置列表")
    @ApiOperation("项目基础服务配置列表")
    public JsonObject list(@ApiParam(value = "基础服务类型",type="int",example="1",allowableValues = "1,2,3")
                           @RequestParam(value = "type", required = false) Integer type,
                           @ApiParam(value = "项目编码") @RequestParam("projectCode") String projectCode) {
        // Only rows with status IMiddlewareService.ENABLE are requested; type is optional and may
        // be null, while projectCode is required.
        ParamMap.Param param = ParamMap.create("type", type).set("projectCode", projectCode)
                .set("status", IMiddlewareService.ENABLE);
        Map<String, Object> paramMap = param.toMap();
        List<ProjectMiddlewareBean> projectMiddlewareBeans = projectMiddlewareService.listData(null, paramMap);
        return new JsonObject(projectMiddlewareBeans);
    }

    /**
     * 添加项目基础服务配置
     */
    @Transactional
    @PostMapping("/addProjectMiddlewares")
    @ModelOperate(name = "添加项目基础服务配置")
    @ApiOperation("添加项目基础服务配置")
    @ApiJsonRequest({
            @ApiField(name = "projectMiddlewares[].middlewareId", value = "基础服务ID", example = "1", required = true),
            @ApiField(name = "projectMiddlewares[].middlewareId", value = "基础服务ID", example = "1", required = true),
            @ApiField(name = "projectMiddlewares[].username", value = "服务用户名", example = "userName", required = true),
            @ApiField(name = "projectMiddlewares[].password", value = "服务密码", example = "password", required = true),
            @ApiField(name = "projectMiddlewares[].vhost", value = "RabbitMQ vhost"),
            @ApiField(name = "projectMiddlewares[].useRange", value = "应用范围", required = true, example = "test,prod", defaultValue = "member", allowableValues = "local,dev,preview,bug,demo,test,prod"),
    })
    @ApiParamRequest({
            @ApiField(name = "projectCode", value = "项目编码", required = true, example = "projectcode"),
            @ApiField(name = "type", value = "基础服务类型", required = true, paramType = "int", example = "1", allowableValues = "1,2,3"),
    })
    public JsonObject addProjectMiddleware(@ApiParam(value = "项目编码") @RequestParam("projectCode") String projectCode,
                                           @ApiParam(value = "基础服务类型", type = "int", example = "1", allowableValues = "1,2,3")
                                           @RequestParam("type") Integer type,
                                           @RequestBody Map requestMap) {

        // The body is a raw map whose projectMiddlewares entry is cast to a List; each element of
        // that list is later cast to a Map to build a bean.
        List projectMiddlewares = (List) requestMap.get("projectMiddlewares");
        JsonObject jsonObject = new JsonObject();
        // A missing or empty list leaves existing configurations untouched and returns the new
        // JsonObject unchanged; only a non-empty list triggers the delete-then-add replacement.
        if (!CollectionUtils.isEmpty(projectMiddlewares)) {
            // All existing rows for this project code and type are removed before any new row is
            // added, so the submitted list replaces them rather than merging with them.
            projectMiddlewareService.deleteDataByType(projectCode, type);
            projectMiddlewares.forEach(projectMiddleware -> {
                ProjectMiddlewareBean projectMiddlewareBean = new ProjectMiddlewareBean((Map) projectMiddleware);
                // Entries without a middlewareId are skipped silently. For example, sending two
                // entries where only one has an ID deletes every row of that type and adds just
                // one.
                if (!ObjectUtils.isEmpty(projectMiddlewareBean.getMiddlewareId())) {
                    // The type and project code from the request parameters overwrite any values
                    // the bean took from the entry map.
                    projectMiddlewareBean.setType(type);
                    projectMiddlewareBean.setProjectCode(projectCode);
                    try {
                        // The lambda passed to forEach cannot throw checked exceptions, so any
                        // failure is wrapped in the unchecked IllegalStateException.
                        projectMiddlewareService.addData(projectMiddlewareBean);
                    } catch (Exception e) {
                        // Rolls back the delete above, so the old entries stay.
                        throw new IllegalStateException(e);
                    }
                }
            });
        }
        return jsonObject;
    }

    /**
     * 获取 应用使用范围，及 中间件使用范围
     */
    @GetMapping(value = "/listEvn")
    @ModelOperate(name = "获取应用使用范围")
    @ApiOperation("获取应用使用范围")
    public JsonObject listEnv() {
        List<DeployEnv> deployEnvs = projectProperties.getDeployEnvs();

        // The capacity is the configured count plus the two fixed entries added after the loop.
        // With three deploy environments the list holds five items, ending with prod and then
        // local.
        List<Map<String,String>> all = new ArrayList<>(deployEnvs.size()+2);

        for (DeployEnv deployEnv: deployEnvs){
            // Each environment becomes a label/value map, using its description as the label and
            // its namespaces string as the value.
            Map<String,String> env = new HashMap<>();
            env.put("label",deployEnv.getDescription());
            env.put("value",deployEnv.getNamespaces());
            all.add(env);
        }
        // prod and local are appended whatever the configuration holds, so they always come last,
        // in that order.
        Map<String,String> prod = new HashMap<>();
        prod.put("label","生产环境");
        prod.put("value","prod");
        all.add(prod);
        Map<String,String> local = new HashMap<>();
        local.put("label","本地环境");
        local.put("value","local");
        all.add(local);

        return new JsonObject(all);
    }
}
