package com.rentazo.fa.data.oe;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A destination the user defined: a named route to a server destination (its parent) with a
 * strategy and the strategy's parameter values preset.
 */
public class CustomDestination {

    private final String destName;
    private final OEFieldDestination parentDest;
    private final String strategy;
    private final String strategyDisplayName;
    private final boolean viewableParams;

    /** parameter values by parameter title, in the order added */
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * @param destName the custom destination's name
     * @param parentDest the server destination it routes to
     * @param strategy the strategy it sends orders with
     * @param strategyDisplayName the name the strategy is shown by
     * @param viewableParams true when the user may see the preset parameters
     */
    public CustomDestination(String destName, OEFieldDestination parentDest, String strategy, String strategyDisplayName,
            boolean viewableParams) {
        this.destName = destName;
        this.parentDest = parentDest;
        this.strategy = strategy;
        this.strategyDisplayName = strategyDisplayName;
        this.viewableParams = viewableParams;
    }

    public String getDestName() {
        return destName;
    }

    public OEFieldDestination getParentDest() {
        return parentDest;
    }

    public String getStrategy() {
        return strategy;
    }

    /** @return the strategy's display name, its name when it has none */
    public String getStrategyDisplayName() {
        return strategyDisplayName == null || strategyDisplayName.isEmpty() ? strategy : strategyDisplayName;
    }

    public boolean isViewableParams() {
        return viewableParams;
    }

    /** presets a parameter of the strategy */
    public void addParam(String title, String value) {
        params.put(title, value);
    }

    /** @return the preset value of the parameter of this title, ignoring case, or null */
    public String getParam(String title) {
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getKey().equalsIgnoreCase(title)) {
                return param.getValue();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return destName;
    }
}
