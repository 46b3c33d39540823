/*
 * Holds the filter settings of one tab: a cont_short string, an exchange, a starting contract id,
 * a state string, a filter type, a quarterlies flag and two temporary string lists. The only
 * constructor sets every field except applyToPrefDefault, which starts false and changes only
 * through its setter. The constructor overwrites the field initializers, so passing null for a
 * string leaves that field null.
 */
package com.rentazo.fa.view.future.spreads;

import java.util.List;

public class FilterTabsState {

    /**
     * Marker values meant for the state field.
     */
    public static final String FILTER = "FILTER";
    public static final String NO_FILTER = "";

    // filter properties
    private String cont_short = "";
    private int exchange = 0;
    private String startContractID = "";
    private String state = NO_FILTER;

    /**
     * Both lists are stored by reference from the constructor and the setters, and either may be
     * null if null was passed.
     */
    private List<String> tempFilter_true_list;
    private List<String> tempFilter_false_list;
    private String filterType = "";
    private boolean quarterllies = false;
    private boolean applyToPrefDefault;

    /**
     * The argument order differs from the field order: state comes before quarterllies, and the
     * two lists come before filterType. Both lists are List<String>, so swapping them compiles
     * without error; pass the true list first and the false list second.
     */
    public FilterTabsState(String cont_short, int exchange, String startContractID, String state, boolean quarterllies, List<String> tempFilter_true_list, List<String> tempFilter_false_list, String filterType) {
        this.cont_short = cont_short;
        this.exchange = exchange;
        this.startContractID = startContractID;
        this.state = state;
        this.quarterllies = quarterllies;

        this.tempFilter_true_list = tempFilter_true_list;
        this.tempFilter_false_list = tempFilter_false_list;
        this.filterType = filterType;
    }

    public List<String> getTempFilter_true_list() {
        return tempFilter_true_list;
    }

    public void setTempFilter_true_list(List<String> tempFilter_true_list) {
        this.tempFilter_true_list = tempFilter_true_list;
    }

    public List<String> getTempFilter_false_list() {
        return tempFilter_false_list;
    }

    public void setTempFilter_false_list(List<String> tempFilter_false_list) {
        this.tempFilter_false_list = tempFilter_false_list;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public String getCont_short() {
        return cont_short;
    }

    public int getExchange() {
        return exchange;
    }

    public void setExchange(int exchange) {
        this.exchange = exchange;
    }

    public void setCont_short(String cont_short) {
        this.cont_short = cont_short;
    }

    public String getStartContractID() {
        return startContractID;
    }

    public void setStartContractID(String startContractID) {
        this.startContractID = startContractID;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isQuarterllies() {
        return quarterllies;
    }

    public void setQuarterllies(boolean quarterllies) {
        this.quarterllies = quarterllies;
    }

    public boolean isApplyToPrefDefault() {
        return applyToPrefDefault;
    }

    public void setApplyToPrefDefault(boolean applyToPrefDefault) {
        this.applyToPrefDefault = applyToPrefDefault;
    }
}
