/*
 * Declares the remote buildService contract for creating, updating, fetching and paging build
 * records, which it returns as BuildRecordBean instances.
 */
package com.belvefen.build.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

@ProxyService(serviceName = "buildService")
public interface IBuildService {

    /**
     * The query creators resolve these entity codes: CODE_RECORD gives the record table and
     * CODE_PARAM the parameter table that BuildRecordQuery joins to it on recordId.
     */
    String CODE_RECORD = "CP_build_record";

    String CODE_PARAM = "CP_build_param";

    Integer BUILD_RUNNING = 1;
    Integer BUILD_NONE = 0;

    /**
     * 新增数据
     *
     * @param valueMap
     */
    String addData(ValueMap valueMap) throws Exception;

    /**
     * 更新
     *
     * @param valueMap
     */
    void updateData(ValueMap valueMap) throws Exception;

    /**
     * 数据描述
     *
     * @param recordId
     * @return
     */
    BuildRecordBean getData(String recordId);

    /**
     * 数据描述列表
     *
     * @return
     */
    List<BuildRecordBean> listData(Page page, Map paramMap);

}
