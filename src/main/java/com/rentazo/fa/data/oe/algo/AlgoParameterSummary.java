package com.rentazo.fa.data.oe.algo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The parameters of a strategy as a view shows them, for summaries and the validation log: for
 * each, its label, displayed value, whether it is required and the component that edits it.
 */
public class AlgoParameterSummary {
    private final List<SummaryEntry> parameters = new ArrayList<SummaryEntry>();

    public static class SummaryEntry {
        private final Object key;
        private final String label;
        private final String displayValue;
        private final boolean required;
        private final JComponent focusComp;

        public SummaryEntry(Object key, String label, String displayValue, boolean required, JComponent focusComp) {
            this.key = key;
            this.label = label;
            this.displayValue = displayValue;
            this.required = required;
            this.focusComp = focusComp;
        }

        public Object getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getDisplayValue() {
            return displayValue;
        }

        public boolean isRequired() {
            return required;
        }

        /**
         * The component to focus when the parameter is to be edited.
         */
        public JComponent getFocusComp() {
            return focusComp;
        }
    }

    public void addParameter(Object key, String label, String displayValue, boolean required, JComponent focusComp) {
        parameters.add(new SummaryEntry(key, label, displayValue, required, focusComp));
    }

    public List<SummaryEntry> getParameters() {
        return parameters;
    }

    public void clear() {
        parameters.clear();
    }
}
