/*
 * Groups one session's filter state: an enable flag, an expiry filter count, a vector of
 * FilterObj, per-tab FilterTabsState entries, expiry filter settings and two string-keyed maps.
 * Both vectors start null, while the tab list and both maps start empty, so code reading the
 * vectors must handle null. Getters return the stored collections themselves, so a caller that
 * changes a returned collection changes this object's state.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.view.SpreadMatrixExpiryFiltersSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FilterSessionObj {

    private Vector<SpreadMatrixExpiryFiltersSettings> spreadMatrixExpiryFiltersSettingsVector = null;

    private boolean enableFilter = false;
    private int expiryFilterCount = 0;
    private Vector<FilterObj> filterObjVector = null;
    private List<FilterTabsState> filterTabsStateList = new ArrayList<FilterTabsState>();

    /**
     * Holds one Boolean per key here and one Integer per key in pricingModeMap. A missing key
     * makes get return null, and unboxing that into a primitive would throw a
     * NullPointerException.
     */
    private Map<String, Boolean> showCSizeMap = new HashMap<>();
    private Map<String, Integer> pricingModeMap = new HashMap<>();


    public Vector<FilterObj> getFilterObjVector() {
        return filterObjVector;
    }

    public void setFilterObjVector(Vector<FilterObj> filterObjVector) {
        this.filterObjVector = filterObjVector;
    }

    public List<FilterTabsState> getFilterTabsStateList() {
        return filterTabsStateList;
    }

    public void setFilterTabsStateList(List<FilterTabsState> filterTabsStateList) {
        this.filterTabsStateList = filterTabsStateList;
    }

    public Vector<SpreadMatrixExpiryFiltersSettings> getSpreadMatrixExpiryFiltersSettingsVector() {
        return spreadMatrixExpiryFiltersSettingsVector;
    }

    public void setSpreadMatrixExpiryFiltersSettingsVector(Vector<SpreadMatrixExpiryFiltersSettings> spreadMatrixExpiryFiltersSettingsVector) {
        this.spreadMatrixExpiryFiltersSettingsVector = spreadMatrixExpiryFiltersSettingsVector;
    }


    public boolean isEnableFilter() {
        return enableFilter;
    }

    public void setEnableFilter(boolean enableFilter) {
        this.enableFilter = enableFilter;
    }

    public int getExpiryFilterCount() {
        return expiryFilterCount;
    }

    public void setExpiryFilterCount(int expiryFilterCount) {
        this.expiryFilterCount = expiryFilterCount;
    }

    /**
     * Describes only the first FilterObj, so a vector of three entries prints just entry 0. A null
     * or empty vector gives the fixed text no_data_in_filterObjVector.
     */
    public String toString() {
        return (filterObjVector != null && !filterObjVector.isEmpty())
                ? filterObjVector.get(0).toString() : "no_data_in_filterObjVector";
    }

    public Map<String, Boolean> getShowCSizeMap() {
        return showCSizeMap;
    }

    /**
     * The setter accepts any map, including null, and after that getShowCSizeMap returns null
     * instead of an empty map.
     */
    public void setShowCSizeMap(Map<String, Boolean> showCSizeMap) {
        this.showCSizeMap = showCSizeMap;
    }

    public Map<String, Integer> getPricingModeMap() {
        return pricingModeMap;
    }

    public void setPricingModeMap(Map<String, Integer> pricingModeMap) {
        this.pricingModeMap = pricingModeMap;
    }
}
