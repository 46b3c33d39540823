/*
 * Swing panel that edits the options of an MMQuickSweepOptions: the global enable flag and, for
 * each stock exchange name, the override, totals-or-selection and bid/ask action choices. The
 * constructor collects the live prefs object for each exchange and a detached copy of it, and
 * fills the exchange combo with the live objects. Choosing an exchange refreshes the inner
 * controls from its prefs, and each control's listener writes straight back into the prefs of the
 * exchange currently shown. Turning quick sweep on turns off and locks the single-click price
 * update option of the owning MMOptionsPane. restoreOriginalSettings copies the snapshot back into
 * the live objects.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomSingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.data.properties.ExtendedPropertiesManager;
import com.rentazo.fa.view.common.ui.NTitledBorder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class MMQuickSweepOptionsPane extends JPanel implements ItemListener, ActionListener
{
    /**
     * Plugins are matched by exact class equality in the constructor, so a plugin whose class only
     * extends one of these is not offered.
     */
    private static final Class<?>[] ALLOWED_ACTIONS =
    { SingleLeggedOrderAction.class, BrokerAction.class, CustomBrokerAction.class,
            CustomSingleLeggedOrderAction.class };
    
    private final JCheckBox enableCheckBox = new JCheckBox("Enable Quick Sweep");
    private final JCheckBox overridePriceCheckBox = new JCheckBox("Override price with selected price");
    private final JCheckBox overrideQuantityCheckBox = new JCheckBox("Override quantity with selected quantity");
    
    private final JTextArea noteLabel = new JTextArea("Note: By enabling the Quick Sweep you will not be able to double-click to populate the price or quantity in an active confirmation window.  It will open a new confirmation window.");

    private final JLabel selectExchangeLabel = new JLabel(OrderEntryStrings.resourceHandler.getString("label.view.select.exchange"));
    private final JLabel bidActionLabel = new JLabel("BID Action:");
    private final JLabel askActionLabel = new JLabel("ASK Action:");
    
    private final JComboBox exchangeComboBox = new JComboBox();
    private final JComboBox bidActionComboBox = new JComboBox();
    private final JComboBox askActionComboBox = new JComboBox();

    private final JPanel innerPanel = new JPanel(new GridBagLayout());
    
    private final NTitledBorder titledBorder = new NTitledBorder("", 2);
    
    private final JRadioButton useTotalsRadioButton = new JRadioButton("Use totals");
    private final JRadioButton useSelectionRadioButton = new JRadioButton("Use selection");
    
    /**
     * Shared with the caller; edits made in this pane land directly in it or in the prefs objects
     * it holds.
     */
    protected MMQuickSweepOptions quickSweepOptions;

    /**
     * Live prefs taken from quickSweepOptions, one per stock exchange name in name-list order;
     * origExchangePrefs holds the copies at the same indexes.
     */
    private QuickSweepExchangePrefs[] exchangePrefs;
    // Copy of initialized values used to restore original settings
    private QuickSweepExchangePrefs[] origExchangePrefs;

    private boolean origQuickSweepActive;

    /**
     * Index 0 is a blank placeholder string and every later element is a NeoPluginDescription;
     * setSelectedID and both action combos rely on this layout.
     */
    private List<Object> actions;

    private MMOptionsPane viewOptionsPane;

    public MMQuickSweepOptionsPane(MMQuickSweepOptions quickSweepOptions, MMOptionsPane viewOptionsPane)
    {
        this.quickSweepOptions = quickSweepOptions;
        
        this.viewOptionsPane = viewOptionsPane;
        
        setBorder(new EmptyBorder(10, 10, 10, 10));
        
        setLayout(new GridBagLayout());
        
        String[] stockExchangeNames = OrderEntryDefaults.getSecuritiesAndExchangesNiceNamesForStocks();
        // Fetching through getQuickSweepExchangePrefs creates a map entry for each listed exchange
        // that had none, so all of them are saved later even if never edited.
        exchangePrefs = new QuickSweepExchangePrefs[stockExchangeNames.length];
        origExchangePrefs = new QuickSweepExchangePrefs[stockExchangeNames.length];
        for(int i = 0; i < stockExchangeNames.length; i++)
        {
            exchangePrefs[i] = quickSweepOptions.getQuickSweepExchangePrefs(stockExchangeNames[i]);
            // The snapshot is taken before any listener is attached, so it holds the values as
            // they were when the pane opened.
            origExchangePrefs[i] = new QuickSweepExchangePrefs(stockExchangeNames[i]);
            copyExchangePrefs(exchangePrefs[i], origExchangePrefs[i]);
        }
        origQuickSweepActive = quickSweepOptions.isQuickSweepActive();
        
        // set up text area
        noteLabel.setEditable(false);
        noteLabel.setLineWrap(true);
        noteLabel.setWrapStyleWord(true);
        noteLabel.setOpaque(false);
        noteLabel.setFont(enableCheckBox.getFont());

        // The combo holds the live prefs objects themselves, so getSelectedItem in the listeners
        // returns the entry to edit.
        exchangeComboBox.setModel(new DefaultComboBoxModel(exchangePrefs));
        
        DataSource userData = ExtendedPropertiesManager.getUserData();
        NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(userData);

        actions = new ArrayList<Object>();
        // The blank first item lets an action combo show that no action is chosen.
        actions.add(" ");
        for (NeoPluginDescription neoPluginDescription : pluginList)
        {
            for(Class<?> allowedAction : ALLOWED_ACTIONS)
            {
                if (neoPluginDescription.getPlugin().getClass().equals(allowedAction))
                {
                    actions.add(neoPluginDescription);
                }
            }
        }
        Object[] actionArray = new Object[actions.size()];
        actions.toArray(actionArray);
        
        // Both combos share one item array but get separate models, so their selections are
        // independent.
        bidActionComboBox.setModel(new DefaultComboBoxModel(actionArray));
        askActionComboBox.setModel(new DefaultComboBoxModel(actionArray));
        
        // Listeners are attached before changePanelOnExchangeSelection runs below, so a selection
        // it changes on an action combo reaches itemStateChanged and is written back into the
        // prefs.
        exchangeComboBox.addItemListener(this);
        bidActionComboBox.addItemListener(this);
        askActionComboBox.addItemListener(this);
        
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(useTotalsRadioButton);
        buttonGroup.add(useSelectionRadioButton);
        
        // This is only a starting pick for the group; changePanelOnExchangeSelection then sets
        // both buttons from the shown exchange's prefs.
        useTotalsRadioButton.setSelected(true);
        
        enableCheckBox.setSelected(quickSweepOptions.isQuickSweepActive());
        
        enableCheckBox.addActionListener(this);
        overridePriceCheckBox.addActionListener(this);
        overrideQuantityCheckBox.addActionListener(this);
        useTotalsRadioButton.addActionListener(this);
        useSelectionRadioButton.addActionListener(this);
        
        innerPanel.setBorder(titledBorder);
        
        // Rows start at -1 and use pre-increment so the first component lands in row 0; each
        // 40-pixel strut in column 0 indents the radio button beside it.
        int row = -1;
        innerPanel.add(overridePriceCheckBox, new GridBagConstraints(0, ++row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
        innerPanel.add(overrideQuantityCheckBox, new GridBagConstraints(0, ++row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 0, 0));
        
        innerPanel.add(Box.createHorizontalStrut(40), new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        innerPanel.add(useTotalsRadioButton, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        innerPanel.add(Box.createHorizontalStrut(40), new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        innerPanel.add(useSelectionRadioButton, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        innerPanel.add(bidActionLabel, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 10, 0, 0), 0, 0));
        innerPanel.add(bidActionComboBox, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 5, 0, 10), 0, 0));
        
        innerPanel.add(askActionLabel, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 10, 0, 0), 0, 0));
        innerPanel.add(askActionComboBox, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 10), 0, 0));
        
        // Vertical glue takes the spare height so the controls above stay packed at the top.
        innerPanel.add(Box.createVerticalGlue(), new GridBagConstraints(0, ++row, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        // The outer panel's rows are counted again from zero.
        row = -1;
        add(enableCheckBox, new GridBagConstraints(0, ++row, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        
        add(noteLabel, new GridBagConstraints(0, ++row, 2, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        
        add(selectExchangeLabel, new GridBagConstraints(0, ++row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        add(exchangeComboBox, new GridBagConstraints(1, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 0), 0, 0));
        
        add(innerPanel, new GridBagConstraints(0, ++row, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 0, 0, 0), 0, 0));
        
        // DefaultComboBoxModel built from a non-empty array selects its first element, so this
        // shows the first exchange; with no exchange names the selection is null and getName
        // throws NullPointerException.
        changePanelOnExchangeSelection();
        
        // An Asian montage view starts with quick sweep unchecked and locked off.
        if(viewOptionsPane.getViewOptions().isAsianMontageMM())
        {
            setQuickSweepDisabled(true);
        }
    }

    // Copies prefs from source into dest
    private void copyExchangePrefs(QuickSweepExchangePrefs source, QuickSweepExchangePrefs dest)
    {
        dest.setOverridePrice(source.isOverridePrice());
        dest.setOverrideQuantity(source.isOverrideQuantity());
        dest.setUseTotals(source.isUseTotals());
        dest.setUseSelection(source.isUseSelection());
        dest.setSelectedBidAction(source.getSelectedBidAction());
        dest.setSelectedAskAction(source.getSelectedAskAction());
    }

    // Resets exchange prefs and quick sweep flag back to original values
    public void restoreOriginalSettings()
    {
        quickSweepOptions.setQuickSweepActive(origQuickSweepActive);
        String[] stockExchangeNames = OrderEntryDefaults.getSecuritiesAndExchangesNiceNamesForStocks();
        for (int i = 0; i < stockExchangeNames.length; i++)
        {
            copyExchangePrefs(origExchangePrefs[i], exchangePrefs[i]);
        }
    }

    /**
     * Copies the shown exchange's prefs into every inner control; the radio buttons are enabled
     * only while quantity override is on.
     */
    private void changePanelOnExchangeSelection()
    {
        QuickSweepExchangePrefs exchangePrefs = (QuickSweepExchangePrefs) exchangeComboBox.getSelectedItem();
        titledBorder.setTitle(exchangePrefs.getName());
        
        overridePriceCheckBox.setSelected(exchangePrefs.isOverridePrice());
        boolean overrideQuantity = exchangePrefs.isOverrideQuantity();
        overrideQuantityCheckBox.setSelected(overrideQuantity);
        enableRadioButtons(overrideQuantity);
        
        useTotalsRadioButton.setSelected(exchangePrefs.isUseTotals());
        useSelectionRadioButton.setSelected(exchangePrefs.isUseSelection());
        
        setSelectedID(bidActionComboBox, exchangePrefs.getSelectedBidAction());
        setSelectedID(askActionComboBox, exchangePrefs.getSelectedAskAction());
        
        innerPanel.repaint();
    }

    /**
     * The search starts at index 1 to skip the placeholder, and an ID that matches no action, such
     * as the stored " ", leaves index 0 and shows the blank. With actions [" ", A, B] and B's ID,
     * index 2 is selected.
     */
    private void setSelectedID(JComboBox comboBox, String actionID)
    {
        int index = 0;
        
        for(int i = 1; i < actions.size(); i++)
        {
            NeoPluginDescription neoPluginDescription = (NeoPluginDescription) actions.get(i);
            if(neoPluginDescription.getID().equals(actionID))
            {
                index = i;
                break;
            }
        }
        comboBox.setSelectedIndex(index);
    }

    @Override
    public void itemStateChanged(ItemEvent itemEvent)
    {
        if(itemEvent.getSource() == exchangeComboBox)
        {
            changePanelOnExchangeSelection();
        }
        else if(itemEvent.getSource() == bidActionComboBox)
        {
            QuickSweepExchangePrefs qsExchangePrefs = (QuickSweepExchangePrefs) exchangeComboBox.getSelectedItem();
            
            Object selectedItem = bidActionComboBox.getSelectedItem();
            String actionID;
            if(selectedItem instanceof NeoPluginDescription)
            {
                NeoPluginDescription neoPluginDescription = (NeoPluginDescription) selectedItem;
                actionID = neoPluginDescription.getID();
            }
            else
            {
                // this only happens on the first item - which is a blank space
                actionID = " ";
            }
            
            qsExchangePrefs.setSelectedBidAction(actionID);
        }
        else if(itemEvent.getSource() == askActionComboBox)
        {
            QuickSweepExchangePrefs qsExchangePrefs = (QuickSweepExchangePrefs) exchangeComboBox.getSelectedItem();
            
            Object selectedItem = askActionComboBox.getSelectedItem();
            String actionID;
            if(selectedItem instanceof NeoPluginDescription)
            {
                NeoPluginDescription neoPluginDescription = (NeoPluginDescription) selectedItem;
                actionID = neoPluginDescription.getID();
            }
            else
            {
                // this only happens on the first item - which is a blank space
                actionID = " ";
            }
            
            qsExchangePrefs.setSelectedAskAction(actionID);
        }
    }

    private void enableRadioButtons(boolean choice)
    {
        useTotalsRadioButton.setEnabled(choice);
        useSelectionRadioButton.setEnabled(choice);
    }

    public boolean isQuickSweepEnabled()
    {
        return enableCheckBox.isSelected();
    }

    /**
     * Passing false only re-enables the checkbox and leaves its selection and the options as they
     * are. Passing true unchecks it and clears the flag. A programmatic setSelected fires no
     * ActionEvent, so the single-click update from actionPerformed is repeated here; with the
     * checkbox now unchecked, the owning pane's single-click control is re-enabled.
     */
    public void setQuickSweepDisabled(boolean disabled)
    {
        enableCheckBox.setEnabled(!disabled);
        if(disabled)
        {
            enableCheckBox.setSelected(false);

            quickSweepOptions.setQuickSweepActive(false);

            viewOptionsPane.singleClickPriceUpdateMMCB.setEnabled(!enableCheckBox.isSelected());
            viewOptionsPane.getViewOptions().setSingleClickPriceUpdateMMDisabled(!enableCheckBox.isSelected());
        }
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        // Every branch except the enable checkbox edits the exchange currently shown in the combo.
        QuickSweepExchangePrefs exchangePrefs = (QuickSweepExchangePrefs) exchangeComboBox.getSelectedItem();
        
        if(actionEvent.getSource() == overridePriceCheckBox)
        {
            exchangePrefs.setOverridePrice(overridePriceCheckBox.isSelected());
        }
        else if(actionEvent.getSource() == overrideQuantityCheckBox)
        {
            boolean choice = overrideQuantityCheckBox.isSelected();
            exchangePrefs.setOverrideQuantity(choice);
            
            enableRadioButtons(choice);
        }
        else if(actionEvent.getSource() == useTotalsRadioButton || 
                actionEvent.getSource() == useSelectionRadioButton)
        {
            // Both flags are read from the grouped buttons, so after a click exactly one of them
            // is true.
            exchangePrefs.setUseTotals(useTotalsRadioButton.isSelected());
            exchangePrefs.setUseSelection(useSelectionRadioButton.isSelected());
        }
        else if(actionEvent.getSource() == enableCheckBox)
        {
            // Quick sweep and single-click price update exclude each other: checking this unchecks
            // and locks the single-click option, and unchecking it unlocks that option but leaves
            // it unchecked.
            quickSweepOptions.setQuickSweepActive(enableCheckBox.isSelected());
            
            if(enableCheckBox.isSelected())
            {
                viewOptionsPane.singleClickPriceUpdateMMCB.setSelected(false);
                viewOptionsPane.getViewOptions().setSingleClickPriceUpdateMM(false);
            }

            viewOptionsPane.singleClickPriceUpdateMMCB.setEnabled(!enableCheckBox.isSelected());
            viewOptionsPane.getViewOptions().setSingleClickPriceUpdateMMDisabled(!enableCheckBox.isSelected());
        }
    }
}
