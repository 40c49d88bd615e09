package com.belvefen.build.service;

import com.belvefen.kduck.remote.annotation.ProxyService;
import com.belvefen.kduck.service.Page;
import com.belvefen.kduck.service.ValueMapList;

@ProxyService(serviceName = "buildStatistics")
public interface IBuildStatistics {

    /**
     * Dates arrive as strings. builderCountByDay is paged and, unlike the others, takes a
     * branchName prefix instead of dates.
     */
    ValueMapList buildTotalByMonth(String projectCode, String startDate, String endDate);

    ValueMapList builderCountByMonth(String projectCode, String startDate, String endDate);

    ValueMapList buildMasterTotalByMonth(String projectCode, String startDate, String endDate);

    ValueMapList builderCountByDay(Page page, String projectCode, String branchName);
}
