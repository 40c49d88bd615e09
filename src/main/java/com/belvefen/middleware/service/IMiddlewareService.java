package com.belvefen.middleware.service;

import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

public interface IMiddlewareService {
    /**
     * 基础服务定义-比如：数据库，redis，mq
     */
    final static  String CODE_DEMO = "CP_Middleware";

    /**
     * 基础服务状态
     */
    final static Integer ENABLE = 1;
    /**
     * addData always stores ENABLE. Only updateData can set this value.
     */
    final static Integer UENABLE = 2;

    /**
     * The controller's type list and the list filter both take these values.
     */
    final static Integer TYPE_DATABASE = 1;
    final static Integer TYPE_REDIS = 2;
    final static Integer TYPE_RABBITMQ = 3;
    /**
     * 添加数据
     * @param valueMap
     * @return
     */
    String addData(ValueMap valueMap) throws Exception;

    /**
     * 删除数据
     * @param ids
     */
    void deleteData(String[] ids);

    /**
     * 修改数据
     * @param valueMap
     */
    void updateData(ValueMap valueMap) throws Exception;

    /**
     * 获取指定ID的数据
     * @param id
     * @return
     */
    MiddlewareBean getData(String id);

    /**
     * 获取数据列表
     * @param page
     * @param paramMap
     * @return
     */
    List<MiddlewareBean> listData(Page page , Map paramMap);

}
