/*
 * Runs build statistics queries for a project. Each method packs its arguments into a parameter
 * map and lets the inherited service build the named query class from it. It then returns the rows
 * as a ValueMapList, whose layout comes from each query class. The three monthly methods share
 * projectCode, startDate and endDate and return every row, while the per-day method filters by
 * branch and is paged.
 */
package com.belvefen.build.service.impl;

import com.belvefen.build.query.BuildStatisticsBuilderQuery;
import com.belvefen.build.query.BuildStatisticsCount2Query;
import com.belvefen.build.query.BuildStatisticsCountQuery;
import com.belvefen.build.query.BuildStatisticsMasterQuery;
import com.belvefen.build.service.IBuildStatistics;
import com.belvefen.kduck.dao.ParamMap;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.service.DefaultService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMapList;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class BuildStatisticsImpl extends DefaultService implements IBuildStatistics {

    @Override
    public ValueMapList buildTotalByMonth(String projectCode, String startDate, String endDate) {
        // The dates pass through as the caller's strings and are neither parsed nor range-checked
        // here, so their format must suit the query class.
        Map<String, Object> paramMap =
                ParamMap.create("projectCode", projectCode).set("startDate", startDate).set("endDate", endDate).toMap();
        QuerySupport query = super.getQuery(BuildStatisticsCountQuery.class, paramMap);
        return super.list(query);
    }

    @Override
    public ValueMapList builderCountByMonth(String projectCode, String startDate, String endDate) {
        Map<String, Object> paramMap =
                ParamMap.create("projectCode", projectCode).set("startDate", startDate).set("endDate", endDate).toMap();
        QuerySupport query = super.getQuery(BuildStatisticsBuilderQuery.class, paramMap);
        return super.list(query);
    }

    @Override
    public ValueMapList buildMasterTotalByMonth(String projectCode, String startDate, String endDate) {
        Map<String, Object> paramMap =
                ParamMap.create("projectCode", projectCode).set("startDate", startDate).set("endDate", endDate).toMap();
        QuerySupport query = super.getQuery(BuildStatisticsMasterQuery.class, paramMap);
        return super.list(query);
    }

    @Override
    public ValueMapList builderCountByDay(Page page, String projectCode, String branchName) {
        Map<String, Object> paramMap =
                ParamMap.create("projectCode", projectCode).set("branchName", branchName).toMap();
        QuerySupport query = super.getQuery(BuildStatisticsCount2Query.class, paramMap);
        // Passing page limits the result to the requested page, unlike the unpaged list calls
        // above.
        return super.list(query, page);
    }

}
