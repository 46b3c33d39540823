package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.spinnerkeys.SpinnerKeysViewOptions;
import com.rentazo.fa.view.spinnerkeys.preferences.SpinnerKeysPreferencesPanel;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.SplitTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;

import java.util.Objects;

/**
 * links the {@link TMView} enum to a {@link SpinnerKeysPreferencesPanel}
 */
public class TMSpinnerKeysPreferencesPanel extends SpinnerKeysPreferencesPanel {
    private static final long serialVersionUID = 2960604470437291646L;

    private final TMView viewType;


    /**
     * factory method for creating a {@link SpinnerKeysPreferencesPanel}for a given {@link TMPanel}
     *
     * @param panel the {@link TMPanel} for which the panel shall be created
     * @return the {@link TMSpinnerKeysPreferencesPanel} or null, if it cannot be created
     */
    public static TMSpinnerKeysPreferencesPanel createSpinnersKeysPreferencesPanel(final TMPanel panel) {
        // Only split panels can carry a details pane, so any other panel type gets no spinner-keys
        // preferences.
        if (!(panel instanceof SplitTMPanel)) {
            return null;
        }
        final SplitTMPanel splitPanel = (SplitTMPanel) panel;
        // Also null when the split panel has no details or they are not a DetailsTMPanel. The view
        // type comes from the outer split panel, not from the details pane.
        return splitPanel.getDetails()
                .map(d -> d instanceof DetailsTMPanel ? (DetailsTMPanel) d : null)
                .filter(Objects::nonNull)
                .map(b -> new TMSpinnerKeysPreferencesPanel(panel.getViewType(), b.getSpinnerKeysViewOptions()))
                .orElse(null);
    }

    /**
     * Ties the spinner-key options of one details pane to the view type it was created for.
     */
    public TMSpinnerKeysPreferencesPanel(TMView view, SpinnerKeysViewOptions options) {
        super(options);
        viewType = view;
    }


    public TMView getViewType() {
        return viewType;
    }

}
