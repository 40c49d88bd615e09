/*
 * Serves as the base for a statistic entry built from a ValueMap; subclasses supply its numeric
 * value and display name.
 */
package com.belvefen.build.service;

import com.belvefen.kduck.service.ValueMap;

public abstract class BuildStatisticsAdapter {

    private ValueMap valueMap;

    public BuildStatisticsAdapter(ValueMap valueMap) {
        this.valueMap = valueMap;
    }

    public abstract Integer getValue();
    public abstract String getName();

}
