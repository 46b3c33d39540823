/*
 * Shows the FX order-defaults preferences page and writes its edits back. initGUI takes the forex
 * default set from the shared OrderEntryDefaults and builds its single editor through the factory.
 * It centers that editor and adds a button that opens CustomDefaultsDialog for the per-symbol
 * custom defaults vector. saveTo copies the editor's values into the same forex set and stores it
 * on the defaults. initGUI must run before getViewByName or saving, because view and forexSet are
 * null until then.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.FxOrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

public class FXOrderDefaultsView extends OrderDefaultsView {
    private static final long serialVersionUID = -7058906596069788995L;

    private final JPanel defaultsPanel = new JPanel();
    /**
     * Singleton factory that builds the editor for the forex default set.
     */
    private final transient FXOrderDefaultSetViewFactory defaultSetViewFactory;
    private Vector<CustomDefaultsSettings> customDefaultsSettingsVector;

    private OrderDefaultSetView view;
    private FxOrderDefaultSet forexSet = null;
    private JButton customDefaultsBtn = new JButton(
            OrderEntryStrings.CUSTOM_DEFAULT_SET_CUSTOM_DEFAULTS);

    public FXOrderDefaultsView(final OrderEntryDefaults defaults, final Vector<CustomDefaultsSettings> customDefaultsSettingsVector) {
        super(defaults, defaults.getForexDefaultSet());
        this.customDefaultsSettingsVector = customDefaultsSettingsVector;
        // The same security type is passed to CustomDefaultsDialog when it opens.
        securityType = 6;
        defaultSetViewFactory = FXOrderDefaultSetViewFactory.getInstance();
    }

    /**
     * The page has one editor, so the name is ignored; returns null before initGUI.
     */
    @Override
    public OrderDefaultSetView getViewByName(final String viewName) {
        return view;
    }

    /**
     * init gui for this view/displaystrategy
     */
    @Override
    public void initGUI() {
        final CellConstraints cell = new CellConstraints();

        forexSet = defaults.getForexDefaultSet();
        view = createOrderDefaultSetView(defaults, forexSet);
        view.setExchangeDefaultSets(null);

        defaultsPanel.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        defaultsPanel.setLayout(new BorderLayout());
        defaultsPanel.add(view, BorderLayout.CENTER);

        // The middle column is at least 500px or its default width, whichever is larger, and the
        // growing side gutters center it.
        final JPanel mainPanel = new JPanel(new FormLayout("5px:grow, fill:[500px,default], 5px:grow",
                "default"));
        mainPanel.add(defaultsPanel, cell.xy(2, 1));

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 0));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));

        customDefaultsBtn.setName("field.custom.defaults.fx");
        customDefaultsBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                final CustomDefaultsDialog customDefaultsDialog = new CustomDefaultsDialog(
                        FXOrderDefaultsView.this, defaults, customDefaultsSettingsVector, securityType);

                customDefaultsDialog.setDefaultLocation(FXOrderDefaultsView.this);
                customDefaultsDialog.setVisible(true);

                // The vector is replaced only after a save; closing the dialog any other way keeps
                // the previous entries.
                if (customDefaultsDialog.saveButtonClicked()) {
                    customDefaultsSettingsVector = customDefaultsDialog
                            .getCustomDefaultsSettingsVector(customDefaultsSettingsVector);
                }
            }
        });

        buttonPanel.add(customDefaultsBtn);
        add(buttonPanel, BorderLayout.SOUTH);
        changeFont(ViewDefaults.dialogFont);

        initPreferenceSearchTags();
    }

    @Override
    protected void saveModifiedOrderDefaultSets() {
        // The editor writes into the set fetched in initGUI, and that set is then stored back on
        // the defaults.
        view.saveTo(forexSet);
        defaults.setForexDefaultSet(forexSet);
    }

    protected OrderDefaultSetView createOrderDefaultSetView(
            final OrderEntryDefaults defaults, final OrderDefaultSet oeDefaultSet) {
        return defaultSetViewFactory.newOrderDefaultSetView(defaults, oeDefaultSet);
    }

    @Override
    public void itemStateChanged(final ItemEvent itemEvent) {
    }

    @Override
    public void saveTo(final OrderEntryDefaults defaults) {
        saveModifiedOrderDefaultSets();
    }
}
