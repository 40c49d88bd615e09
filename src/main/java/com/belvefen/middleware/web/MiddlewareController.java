/*
 * Exposes two read-only GET endpoints under /middleware. The first returns the fixed set of
 * middleware types as label/value pairs for selection. The second lists middleware records
 * filtered by type and status, with paging. Listing goes through IMiddlewareService.listData,
 * whose query matches type and status exactly, and the response wraps the results together with
 * the same Page.
 */
package com.belvefen.middleware.web;

import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.web.annotation.ModelOperate;
import com.belvefen.kduck.web.annotation.ModelResource;
import com.belvefen.kduck.web.json.JsonObject;
import com.belvefen.kduck.web.json.JsonPageObject;
import com.belvefen.middleware.service.IMiddlewareService;
import com.belvefen.middleware.service.MiddlewareBean;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

@RestController
@RequestMapping("/middleware")
@Api(tags = "基础服务管理")
@ModelResource(value = "基础服务管理")
public class MiddlewareController {
    /**
     * Injected by Spring; list is the only method that uses it.
     */
    @Autowired
    private IMiddlewareService middlewareService;

    @GetMapping("/getMiddlewareType")
    @ModelOperate(name = "获取基础服务类型")
    @ApiOperation(value = "获取基础服务类型")
    public JsonObject getMiddlewareType() {
        // Builds the choices in a fixed order: database 1, Redis 2, rabbitMQ 3. It uses the
        // interface constants so the values are exactly those the list endpoint's type filter
        // compares against.
        List<Map<String, Object>> types = new ArrayList<>();
        Map<String, Object> database = new HashMap<>();
        database.put("label", "数据库");
        database.put("value", IMiddlewareService.TYPE_DATABASE);
        types.add(database);
        Map<String, Object> redis = new HashMap<>();
        redis.put("label", "Redis");
        redis.put("value", IMiddlewareService.TYPE_REDIS);
        types.add(redis);
        Map<String, Object> rabbitMq = new HashMap<>();
        rabbitMq.put("label", "rabbitMQ");
        rabbitMq.put("value", IMiddlewareService.TYPE_RABBITMQ);
        types.add(rabbitMq);
        return new JsonObject(types);
    }

    @GetMapping("/list")
    @ModelOperate(name = "基础服务列表")
    @ApiOperation(value = "基础服务列表")
    public JsonObject list(
            @ApiParam(value = "基础服务类型", example = "1",allowableValues = "1,2,3") @RequestParam(value = "type",required = false) String type,
            @ApiParam(value = "基础服务状态",  allowableValues = "0,1") @RequestParam(value = "status",required = false) String status,
                                 @ApiIgnore("分页对象") Page page) {
       // Both request parameters are optional strings and go into the map under the keys type and
       // status, the names MiddlewareQuery reads. A request with ?type=2 therefore asks for Redis
       // entries.
       Map<String,Object> paramMap = ParamMap.create("type",type).set("status",status).toMap();
        List<MiddlewareBean> middlewareBeans = this.middlewareService.listData(page, paramMap);
        // The same Page instance handed to the service is wrapped with the results, so the
        // response carries that page alongside the beans.
        return new JsonPageObject(page, middlewareBeans);
    }
}
