/*
 * Combo box of order-slicing choices for the master user: a "no slicing" entry, each plugin name
 * in the user's complete slicing list, and a setup entry. The remembered choice is kept in its own
 * field, so selecting the setup entry opens the definition dialog and then returns to a real
 * choice instead of staying on setup. A registry listener rebuilds the items whenever that same
 * list object changes. With no master user at construction, the box stays empty and no listener is
 * registered.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListChangedEvent;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.plugin.strategy.slicing.OrderSlicingDefinitionDialog;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JComboBox;

public class OrderSliceStrategyComboBox extends JComboBox implements ItemListener {

    protected static ResourceBundle theStringBundle = ResourceBundle
            .getBundle(DefaultActionsLangBundle.class.getName());
    protected static final String NO_ORDERSLICING = theStringBundle
            .getString("OSDD_NoOrderSlicing");
    protected static final String ORDERSLICING_SETUP = theStringBundle
            .getString("OSDD_OrderSlicingSetup");
    /**
     * The last real choice; the setup entry is never stored here.
     */
    protected String currentOrderSlicingChoice;

    public OrderSliceStrategyComboBox() {
        addItemListener(this);
        if (UserData.getMasterUser() != null) {
            NeoPluginNamedList completeSlicingsList = NeoPluginNamedListCollection
                    .getCompleteOrderSlicingsList(UserData.getMasterUser());
            setOrderSlicingChoicesAndListeners(completeSlicingsList);
            EventRegistry.addListener("NeoPluginNamedListChangedEvent",
                    new OrderSlicingNamedListChangeListener(this));

        }
    }

    public void cleanup() {
        EventRegistry.removeListener("NeoPluginNamedListChangedEvent", this);
    }

    class OrderSlicingNamedListChangeListener extends EREventListener {
        public OrderSlicingNamedListChangeListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof NeoPluginNamedListChangedEvent) {
                doEvent((NeoPluginNamedListChangedEvent) event);
            }
        }

        public void doEvent(NeoPluginNamedListChangedEvent event) {
            // Identity comparison: only a change to the exact list object returned for the master
            // user triggers a rebuild.
            if (event.getNamedList() == NeoPluginNamedListCollection
                    .getCompleteOrderSlicingsList(UserData.getMasterUser())) {
                setOrderSlicingChoicesAndListeners(event.getNamedList());
            }
        }
    }

    /**
     * If the remembered choice is null or no longer names a plugin in the list, it falls back to
     * "no slicing" before the items are rebuilt.
     */
    protected void setOrderSlicingChoicesAndListeners(NeoPluginNamedList orderSlicingsList) {
        NeoPluginDescription selectedSlicingDescription = null;
        if (currentOrderSlicingChoice != null) {
            selectedSlicingDescription = orderSlicingsList
                    .findPluginFromName(currentOrderSlicingChoice);
        }
        if (selectedSlicingDescription == null) {
            setCurrentOrderSlicingChoice(NO_ORDERSLICING);
        }
        // For plugins A and B the items become: no slicing, A, B, setup.
        List<String> slicingChoices = new Vector<String>();
        slicingChoices.add(NO_ORDERSLICING);
        Iterator iter = orderSlicingsList.iterator();
        while (iter.hasNext()) {
            NeoPluginDescription plugin = (NeoPluginDescription) iter.next();
            slicingChoices.add(plugin.getName());
        }
        slicingChoices.add(ORDERSLICING_SETUP);
        // The array is sized for the plugins plus the two fixed entries.
        String[] choices = slicingChoices.toArray(new String[orderSlicingsList.size() + 2]);
        setNewSlices(choices);
    }

    public void setNewSlices(String[] choices) {
        // The choice is saved first because removing and adding items fires item events, and
        // itemStateChanged would overwrite the field; adding the first item, for example, selects
        // it and stores "no slicing".
        String choice = currentOrderSlicingChoice;
        removeAllItems();
        for (int i = 0; i < choices.length; i++) {
            // Null entries are skipped.
            if (choices[i] != null) {
                addItem(choices[i]);
            }
        }
        setCurrentOrderSlicingChoice(choice);
        setSelectedItem(choice);
    }

    public void setCurrentOrderSlicingChoice(String currentOrderSlicingChoice) {
        this.currentOrderSlicingChoice = currentOrderSlicingChoice;
    }

    /**
     * Opens the order slicing setup dialog when the setup entry is selected.
     *
     * @param e from ItemListener interface.
     */
    public void itemStateChanged(ItemEvent e) {
        String command = (String) e.getItem();
        // Deselection events are ignored; only a selection of the setup entry opens the dialog.
        if (e.getStateChange() == ItemEvent.SELECTED && ORDERSLICING_SETUP.equals(command)) {
            // Holds the current plugin's ID when there is one; it stays null for "no slicing" or a
            // name not found in the list.
            List<String> listOfOneOrZeroIDs = null;
            if (!getCurrentOrderSlicingChoice().equals(NO_ORDERSLICING)) {
                NeoPluginNamedList completeSlicingsList = NeoPluginNamedListCollection
                        .getCompleteOrderSlicingsList(UserData.getMasterUser());
                NeoPluginDescription pluginDescr = completeSlicingsList
                        .findPluginFromName(getCurrentOrderSlicingChoice());
                if (pluginDescr != null) {
                    listOfOneOrZeroIDs = new ArrayList<String>();
                    listOfOneOrZeroIDs.add(pluginDescr.getID());
                }
            }
            OrderSlicingDefinitionDialog dlog = new OrderSlicingDefinitionDialog(this,
                    listOfOneOrZeroIDs);
            // The dialog's result is read right after it is constructed. If it was cancelled, or
            // confirmed with no slicing chosen, the previous choice is selected again so the setup
            // entry does not remain selected.
            if (dlog.getOkButtonClicked()) {
                NeoPluginDescription selectedSlicing = dlog.getSelectedSlicing();
                if (selectedSlicing != null) {
                    // This selection fires another item event, which stores the same name through
                    // the branch below.
                    setSelectedItem(selectedSlicing.getName());
                    setCurrentOrderSlicingChoice(selectedSlicing.getName());
                } else {
                    setSelectedItem(getCurrentOrderSlicingChoice());
                }
            } else {
                setSelectedItem(getCurrentOrderSlicingChoice());
            }
        } else if (e.getStateChange() == ItemEvent.SELECTED && command != null) {
            setCurrentOrderSlicingChoice(command);
        }
    }

    /**
     * @return current order slicing choice
     */
    public String getCurrentOrderSlicingChoice() {
        return currentOrderSlicingChoice;
    }
}
