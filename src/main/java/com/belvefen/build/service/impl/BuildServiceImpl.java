/*
 * Saves build records with their key/value parameters and reads them back, grouping query rows
 * that share a record id. addData saves the record first, then reads recordId from the same map
 * and stamps it onto each parameter before batch-inserting them. listData runs a record query, and
 * duplicateRemoval merges consecutive rows with the same recordId into one bean carrying a
 * parameter list, so grouping depends on a record's rows arriving next to each other.
 */
package com.belvefen.build.service.impl;

import com.belvefen.build.query.BuildRecordQuery;
import com.belvefen.build.service.BuildRecordBean;
import com.belvefen.build.service.BuildRecordParam;
import com.belvefen.build.service.IBuildService;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Component
public class BuildServiceImpl extends DefaultService implements IBuildService {
    private final Log log = LogFactory.getLog(getClass());


    @Override
    public String addData(ValueMap valueMap) throws Exception {
        //保存构建记录
        super.add(IBuildService.CODE_RECORD, valueMap);

        //保存构建参数
        List<BuildRecordParam> buildParam = valueMap.getValueAsList("buildParam");

        // A missing parameter list is skipped here. The recordId is read only after super.add has
        // run.
        if (buildParam != null) {
            for (BuildRecordParam param : buildParam) {
                param.setRecordId(valueMap.getValueAsString("recordId"));
            }
        }

        // Only a non-empty list is batch-inserted, so a record without parameters stores just the
        // record row.
        List paramsToAdd = valueMap.getValueAsList("buildParam");
        if (!CollectionUtils.isEmpty(paramsToAdd)) {
            super.batchAdd(IBuildService.CODE_PARAM, paramsToAdd);
        }
        return valueMap.getValueAsString("recordId");
    }

    @Override
    public void updateData(ValueMap valueMap) throws Exception {
        super.update(IBuildService.CODE_RECORD, valueMap);
    }

    @Override
    public BuildRecordBean getData(String id) {
        // Loads the bare record by id. Unlike listData, no parameters are attached here.
        return super.getForBean(IBuildService.CODE_RECORD, id, BuildRecordBean::new);
    }

    @Override
    public List<BuildRecordBean> listData(Page page, Map paramMap) {
        QuerySupport query = super.getQuery(BuildRecordQuery.class, paramMap);
        List<BuildRecordBean> beans = super.listForBean(query, page, BuildRecordBean::new);

        // Rows are merged by recordId before returning, so the list can be shorter than the number
        // of rows the page fetched.
        return duplicateRemoval(beans);
    }

    /**
     * recode_id 去重
     */
    private List<BuildRecordBean> duplicateRemoval(List<BuildRecordBean> beans) {
        // An empty id means no group is open yet, so the first row takes the first branch below.
        String lastRecordId = "";
        BuildRecordBean lastRecord = null;

        ArrayList<BuildRecordBean> records = new ArrayList<>();
        for (BuildRecordBean record : beans) {
            // If a row's recordId is empty, lastRecordId is reset, so the next row always opens a
            // new group.
            if (StringUtils.isEmpty(lastRecordId)) {
                lastRecord = record;
                records.add(record);
                ArrayList<BuildRecordParam> buildRecordParams = new ArrayList<>();
                BuildRecordParam buildRecordParam = new BuildRecordParam();
                buildRecordParam.setParamKey((String) record.get("paramKey"));
                buildRecordParam.setParamValue((String) record.get("paramValue"));
                buildRecordParams.add(buildRecordParam);

                record.setBuildParam(buildRecordParams);
                lastRecordId = record.getRecordId();
                continue;
            }

            // A different id opens a new group. Only adjacent rows merge: ids A, A, B, A yield
            // three beans, A with two parameters, then B, then A.
            if (!lastRecordId.equals(record.getRecordId())) {
                lastRecord = record;
                records.add(record);
                ArrayList<BuildRecordParam> buildRecordParams = new ArrayList<>();
                BuildRecordParam buildRecordParam = new BuildRecordParam();
                buildRecordParam.setParamKey((String) record.get("paramKey"));
                buildRecordParam.setParamValue((String) record.get("paramValue"));
                buildRecordParams.add(buildRecordParam);

                record.setBuildParam(buildRecordParams);
                lastRecordId = record.getRecordId();
                continue;
            }

            // A repeated id appends this row's key and value to the kept bean's list, and the
            // row's own bean is dropped.
            List buildRecordParams = lastRecord.getBuildParam();
            BuildRecordParam buildRecordParam = new BuildRecordParam();
            buildRecordParam.setParamKey((String) record.get("paramKey"));
            buildRecordParam.setParamValue((String) record.get("paramValue"));
            buildRecordParams.add(buildRecordParam);
        }
        // Holds the first bean of each run, in query order.
        return records;
    }

}
