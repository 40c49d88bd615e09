/*
 * Stores and reads intermediate build-process results through the inherited generic service, and
 * every call is keyed by IBuildProcessResult.CODE. Writes take a ValueMap, and reads map rows into
 * BuildProcessResultBean. Listing builds a BuildProcessResultQuery from the caller's filters and
 * applies the page.
 */
package com.belvefen.build.service.impl;

import com.belvefen.build.query.BuildProcessResultQuery;
import com.belvefen.build.service.BuildProcessResultBean;
import com.belvefen.build.service.IBuildProcessResult;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMap;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class BuildProcessResultImpl extends DefaultService implements IBuildProcessResult {

    @Override
    public String addData(ValueMap valueMap) {
        super.add(IBuildProcessResult.CODE, valueMap);
        // The id is read back from the same map after the insert, so the method returns whatever
        // buildResultId the map holds once add returns.
        return valueMap.getValueAsString("buildResultId");
    }

    @Override
    public void updateData(ValueMap valueMap) {
        super.update(IBuildProcessResult.CODE, valueMap);
    }

    @Override
    public BuildProcessResultBean getData(String id) {
        return getForBean(IBuildProcessResult.CODE, id, BuildProcessResultBean::new);
    }

    @Override
    public List<BuildProcessResultBean> listData(Page page, Map paramMap) {
        QuerySupport query = super.getQuery(BuildProcessResultQuery.class, paramMap);
        return super.listForBean(query, page, BuildProcessResultBean::new);
    }
}
