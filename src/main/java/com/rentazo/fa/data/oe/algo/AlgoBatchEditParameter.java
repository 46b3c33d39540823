package com.rentazo.fa.data.oe.algo;

/**
 * One parameter offered for editing across several orders at once: its display name and the
 * strategy's parameter value object it stands for.
 */
public class AlgoBatchEditParameter {
    private final String displayName;
    private final Object parameter;

    public AlgoBatchEditParameter(String displayName, Object parameter) {
        this.displayName = displayName;
        this.parameter = parameter;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Object getParameter() {
        return parameter;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
