/*
 * Shows a destination combo box and a strategy combo box for pairs orders, both filled from
 * PairsStrategyCache. Cache callbacks call resetDestinations on the Swing event thread, which
 * waits until the FIX XML cache reports its load complete, then rebuilds both lists and restores a
 * layout-supplied choice, else the previous choice, else the first item. User picks reach
 * itemStateChanged, which refreshes the strategy list when the destination changes, copies both
 * selections into lastSelectedDest and lastSelectedStrategy, and notifies the registered
 * StrategySelectionListeners. While the code itself changes the combos it sets suppressListeners,
 * saving and restoring the old value, so those changes never re-enter itemStateChanged. dispose
 * undoes the cache and item listener registrations made in the constructor.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXmlCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCacheListener;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class PairsStrategySelector extends JPanel implements ItemListener, PairsStrategyCacheListener {
    private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
    private static final String BROKER_LABEL = PairsStrategySelector.resources.getResourceString("PAIRS_Destination");
    private static final String STRATEGY_LABEL = PairsStrategySelector.resources.getResourceString("PAIRS_Strategy");

    /**
     * Values stored by loadLayout and applied by the next completed resetDestinations, where they
     * take priority over the previous selection; that reset then sets both back to null.
     */
    private String layoutDestination;
    private String layoutStrategy;

    /**
     * Snapshot of the two combo selections, refreshed by updateLastSelected, returned by the
     * getters and sent to listeners; initStrategiesForDestination also writes lastSelectedDest
     * directly.
     */
    private OEFieldDestination lastSelectedDest;
    private String lastSelectedStrategy;

    private JComboBox<OEFieldDestination> destCombo;
    private LAFFocusLabel destLabel = new LAFFocusLabel(PairsStrategySelector.BROKER_LABEL);
    private LAFFocusLabel strategyLabel = new LAFFocusLabel(PairsStrategySelector.STRATEGY_LABEL);
    private JComboBox<String> strategyCombo;

    private DestinationComboBox.DestinationColors destinationColors = new DestinationComboBox.DestinationColors();

    /**
     * When true, itemStateChanged returns at once; each method that sets it puts the earlier value
     * back in a finally block, so nested calls don't clear it too soon.
     */
    private boolean suppressListeners = false;

    private Vector<StrategySelectionListener> listeners = new Vector();
    /**
     * Chooses between getBrokers/getBroker and getBrokersPlus(false)/getBrokerPlus in the two
     * lookup helpers below.
     */
    private boolean useLegacyPairsOnly = false;

    public PairsStrategySelector(boolean legacyPairsOnly) {
        useLegacyPairsOnly = legacyPairsOnly;

        this.destCombo = new NJComboBox();
        this.destCombo.setMaximumRowCount(20);
        initDestColorRenderer();

        this.strategyCombo = new NJComboBox();
        this.strategyCombo.setMaximumRowCount(20);
        this.destLabel.setLabelFor(this.destCombo);
        this.strategyLabel.setLabelFor(this.strategyCombo);
        CellConstraints cell = new CellConstraints();
        // Columns 1 and 5 hold the labels and 3 and 7 the combos, each combo held between 120px
        // and 200px, with a 10dlu gap between the two label/combo pairs.
        JPanel panel = new JPanel(new FormLayout("default, 1dlu, fill:[120px,default, 200px], 10dlu, default, 1dlu, fill:[120px, default, 200px]", "default"));
        panel.add(this.destLabel, cell.xy(1, 1));
        panel.add(this.destCombo, cell.xy(3, 1));
        panel.add(this.strategyLabel, cell.xy(5, 1));
        panel.add(this.strategyCombo, cell.xy(7, 1));
        setLayout( new BorderLayout() );
        this.add( panel );
        this.destCombo.setName("monitored.pair.combo.broker");
        this.strategyCombo.setName("monitored.pair.combo.strategy");
        // Runs before the item listeners are attached, so the first fill never reaches
        // itemStateChanged; if the XML cache is not yet loaded it returns at once, and the combos
        // stay empty until a cache callback arrives.
        resetDestinations();
        this.destCombo.addItemListener(this);
        this.strategyCombo.addItemListener(this);
        PairsStrategyCache.addListener(this);

    }

    /**
     * The renderer shares destinationColors, whose destination list resetDestinations replaces on
     * every rebuild, so the colours follow the current list.
     */
    private void initDestColorRenderer() {
        DestinationComboBox.DestColorRenderer destRenderer = new DestinationComboBox.DestColorRenderer();
        destRenderer.setDestinationColors(destinationColors);
        destRenderer.setComboBox(destCombo);
        destCombo.setRenderer(destRenderer);
    }

    public JPanel getPanel() {
        return this;
    }


    public LAFFocusLabel getDestinationLabel() {
        return destLabel;
    }

    public LAFFocusLabel getStrategyLabel() {
        return strategyLabel;
    }

    public JComboBox getDestinationCombo() {
        return destCombo;
    }

    public JComboBox getStrategyCombo() {
        return strategyCombo;
    }

    /**
     * Undoes the registrations made in the constructor and drops every selection listener; the
     * panel still holds its last selections afterwards.
     */
    public void dispose() {
        PairsStrategyCache.removeListener(this);
        listeners.clear();
        if (destCombo != null) {
            destCombo.removeItemListener(this);
        }
        if (strategyCombo != null) {
            strategyCombo.removeItemListener(this);
        }    }

    //----------------------------------------------------------
    // Strategy Selection Listener
    //----------------------------------------------------------

    public interface StrategySelectionListener {
        /**
         * Receives the snapshot values, either of which may be null when nothing is selected.
         */
        public void brokerOrStrategyChanged(OEField destination, String strategy);
    }

    public void addStrategySelectionListener(StrategySelectionListener listener) {
        listeners.add(listener);
    }

    public void removeStrategySelectionListener(StrategySelectionListener listener) {
        listeners.remove(listener);
    }

    /**
     * Resends the stored snapshot as it stands; it does not first re-read the combos.
     */
    public void fireNotifyStrategySelectionListener() {
        notifyStrategySelectionListeners();
    }

    private void notifyStrategySelectionListeners() {
        for (StrategySelectionListener listener : listeners) {
            listener.brokerOrStrategyChanged(lastSelectedDest, lastSelectedStrategy);
        }
    }


    //----------------------------------------------------------
    // Cache Listener Logic
    //----------------------------------------------------------

    public void cacheUpdated() {
        // Both cache callbacks only schedule resetDestinations on the event thread; the check for
        // whether the XML load has finished is done there.
        SwingUtilities.invokeLater(() -> resetDestinations());
    }

    public void cacheUpdatedXMLLoadComplete(){
        SwingUtilities.invokeLater(() -> resetDestinations());
    }

    public void loadFrom( MonitoredPair mPair )
    {
        // The pair's exDest is used as the strategy name; a null pair clears both combos through
        // the two-argument overload, chosen by the Object cast.
        if ( mPair != null )
            loadFrom( mPair.getDest(), mPair.getExDest() );
        else
            loadFrom((Object)null, null);
    }

    /**
     * Accepts a display-name String or an OEField; null, an empty name or any other type clears
     * both combos. Listeners are not notified, but the snapshot is refreshed at the end, even
     * after an exception.
     */
    public void loadFrom(Object dest, String strategy) {
        boolean prev = suppressListeners;
        suppressListeners = true;
        try {

            String inDest = null;

            if (dest instanceof String)
                inDest = (String) dest;
            else if (dest instanceof OEField) {
                OEField field = (OEField) dest;
                inDest = field.getDisplayString();
            }

            if (inDest == null || inDest.length() == 0) {
                destCombo.setSelectedItem(null);
                strategyCombo.setSelectedItem(null);
            }
            else {
                OEFieldDestination selectedDest = (OEFieldDestination) destCombo.getSelectedItem();
                // The destination is only looked up and reselected when the name differs from the
                // current choice. Selecting null first makes the next call a real change, and
                // reading the combo back gives what it accepted: for a non-editable JComboBox, a
                // destination not in its list leaves the selection null.
                if (selectedDest == null || !inDest.equals(selectedDest.getDisplayString())) {
                    selectedDest = getDestination(inDest);
                    destCombo.setSelectedItem(null);
                    destCombo.setSelectedItem(selectedDest);
                    selectedDest = (OEFieldDestination) destCombo.getSelectedItem();
                }
                // Rebuilding the list selects its first strategy, so the selection is cleared
                // before applying the requested name; a name missing from the list leaves no
                // strategy selected.
                initStrategiesForDestination(selectedDest);
                strategyCombo.setSelectedItem(null);
                strategyCombo.setSelectedItem(strategy);
            }
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
        finally {
            suppressListeners = prev;
        }
        updateLastSelected();
    }

    /**
     * Not wrapped in suppressListeners: selecting null only produces DESELECTED events, which
     * itemStateChanged ignores, so listeners are not notified here.
     */
    public void clearSelections() {
        destCombo.setSelectedItem(null);
        strategyCombo.setSelectedItem(null);
        updateLastSelected();
    }

    private void updateLastSelected() {
        lastSelectedDest = (OEFieldDestination)destCombo.getSelectedItem();
        lastSelectedStrategy = (String)strategyCombo.getSelectedItem();
    }

    /**
     * Returns the snapshot, not the combo's live selection.
     */
    public OEFieldDestination getSelectedDestination()
    {
        return lastSelectedDest;
    }

    public String getSelectedStrategy()
    {
        return lastSelectedStrategy;
    }

    //----------------------------------------------------------
    // Item Listener Logic
    //----------------------------------------------------------

    public void itemStateChanged(ItemEvent evt) {
        if (suppressListeners)
            return;

        try {
            // A new selection fires a DESELECTED then a SELECTED event; handling only SELECTED
            // notifies once per change. A strategy change only refreshes the snapshot and
            // notifies; a destination change first rebuilds the strategy list, passing the current
            // strategy so it can be kept.
            if (evt.getStateChange() == ItemEvent.SELECTED) {
                Object src = evt.getSource();
                if (src == destCombo)
                    destinationSelected((OEFieldDestination) destCombo.getSelectedItem(), (String) strategyCombo.getSelectedItem());

                updateLastSelected();
                notifyStrategySelectionListeners();
            }
        }
        catch (Exception e) {
            StringOut.println(  "error handling broker/strategy selection" );
            StringOut.printException(e);
        }
    }

    /**
     * Picks the strategy after a destination change: keep the previous name if the new list has
     * it, else pick the only entry when there is exactly one, else none. With ["A","B"] and
     * previous "B" the result is "B"; with ["C"] and previous "B" it is "C"; with ["A","B"] and
     * previous "C" it is null.
     */
    private void destinationSelected(OEFieldDestination destination, String prevStrategyName) {
        boolean prev = suppressListeners;
        suppressListeners = true;
        try {
            String[] strategies = getStrategyNames(destination);
            if (strategies == null || strategies.length == 0)
                strategyCombo.setModel(new DefaultComboBoxModel());
            else {
                String selection = null;
                if (strategies.length == 1)
                    selection = strategies[0];
                if (prevStrategyName != null) {
                    for (String name : strategies) {
                        if (name.equals(prevStrategyName)) {
                            selection = prevStrategyName;
                            break;
                        }
                    }
                }
                strategyCombo.setModel(new DefaultComboBoxModel(strategies));
                strategyCombo.setSelectedItem(selection);
            }
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
        finally {
            suppressListeners = prev;
        }
    }

    /**
     * Only the two combos change; the labels and the panel's own enabled state stay as they are.
     */
    public void setEnabled(boolean isEnabled) {
        this.destCombo.setEnabled(isEnabled);
        this.strategyCombo.setEnabled(isEnabled);
    }

    /**
     * Does nothing until the XML cache has finished loading. Otherwise it rebuilds both lists and
     * picks each selection in order: layout value, then the previous selection, then the first
     * item, then null for an empty list. Listeners hear of it only if the result differs from the
     * selection held before the rebuild.
     */
    private void resetDestinations(){
        boolean isXMLLoadComplete = AlgoStrategyFixXmlCache.getInstance().isLoadComplete();
        if (isXMLLoadComplete) {
            debug("==== resetDestinations cacheUpdated XML Load Complete");
        } else {
            debug("==== resetDestinations cacheUpdated");
            return;
        }

        // don't let the itemStateChanged do its thing!
        boolean prev = suppressListeners;
        suppressListeners = true;
        try {
            OEFieldDestination currentDest;
            String currentStrategy;

            // trying to restore the original selections
            updateLastSelected();
            OEFieldDestination lastDest = lastSelectedDest;
            String lastStrategy = lastSelectedStrategy;
            OEFieldDestination initialDest = null;
            String initialStrategy = null;

            // Use the loaded layout first if available.  If not, keep previous selection
            boolean usingLayout = false;
            if (layoutDestination != null) {
                initialDest = getDestination(layoutDestination);
                // A layout destination counts only if the cache still resolves its name; otherwise
                // the previous destination is used.
                usingLayout = initialDest != null;
                if (usingLayout)
                    debug("==== resetDestinations has Found Layout dest " + layoutDestination);
                else
                    debug("==== resetDestinations has NOT Found Layout dest " + layoutDestination);
            }

            //... OK.... No Layout Destination
            // If we had a previous selection, let's try to setting that again
            if (initialDest == null) {
                initialDest = lastDest;
                if (initialDest != null)
                    debug("==== resetDestinations has previous selected dest " + initialDest.getDisplayString());
            }

            //... OK.... check for layout strategy
            if (layoutStrategy != null) {
                initialStrategy = layoutStrategy;
                if (initialStrategy != null)
                    debug("==== resetDestinations has Found Layout strategy " + layoutStrategy);
                else
                    debug("==== resetDestinations has NOT Found Layout strategy " + layoutStrategy);
            }

            //... OK.... No Layout Strategy so use previous selection, if available
            if (initialStrategy == null) {
                initialStrategy = lastStrategy;
                if (initialStrategy != null)
                    debug("==== resetDestinations has previous selected strategy " + initialStrategy);
            }

            // Start resetting comboboxes
            Vector<OEField> destList = getDestinations();
            // The colour list gets its own copy, separate from the Vector the new model holds.
            destinationColors.setDestinationList(new Vector(destList));

            // A DefaultComboBoxModel built from a non-empty Vector starts with its first element
            // selected; the loop below decides the real choice.
            destCombo.setModel(new DefaultComboBoxModel(destList));
            OEFieldDestination selectDest = null;
            if (initialDest != null) {
                debug("==== resetDestinations destination comboBox has " + destCombo.getItemCount());
                for (int i = 0; i < destCombo.getItemCount(); i++) {
                    OEFieldDestination item = destCombo.getItemAt(i);
                    if (item.equals(initialDest)) {
                        selectDest = initialDest;
                        break;
                    }
                }
            }

            // If we were unable to set the selected item, just select the first item
            if (selectDest == null) {
                if (destCombo.getItemCount() > 0)
                    selectDest = destCombo.getItemAt(0);
                debug("==== resetDestinations trying to select destination (selectDest) " + selectDest);
            } else
                debug("==== resetDestinations trying to select destination " + selectDest.getDisplayString());

            // Set the selected item to selectDest and update the strategies
            destCombo.setSelectedItem(selectDest);
            initStrategiesForDestination(selectDest);

            String selectStrategy = null;
            if (initialStrategy != null) {
                // Find the selected strategy
                debug("==== resetDestinations strategyCombo has " + strategyCombo.getItemCount());
                for (int i = 0; i < strategyCombo.getItemCount(); i++) {
                    String item = strategyCombo.getItemAt(i);
                    if (item.equals(initialStrategy)) {
                        selectStrategy = initialStrategy;
                        break;
                    }
                }
            }
            // For example, a layout strategy "X" with offered strategies ["A","B"] results in "A".
            if (selectStrategy == null) {
                // If we were unable to set the selected strategy, select the first one when there is any
                if (strategyCombo.getItemCount() > 0)
                    selectStrategy = strategyCombo.getItemAt(0);
            }

            debug("==== resetDestinations trying to select strategy " + selectStrategy );

            // Finally set the strategy
            strategyCombo.setSelectedItem(selectStrategy);

            // Clear the values passed in from the Layout Load
            if( isXMLLoadComplete ) {
                debug("==== resetDestinations clearing previous loadLayout dest/strategy");
                layoutDestination = null;
                layoutStrategy = null;
            }

            // Updated Last Selections
            updateLastSelected();
            currentDest = lastSelectedDest;
            currentStrategy = lastSelectedStrategy;

            // If we changed, fire to listeners
            if( !Util.equals(lastDest,currentDest) || !Util.equals(lastStrategy, currentStrategy))
                notifyStrategySelectionListeners();
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
        finally {
            suppressListeners = prev;
        }
    }

    /**
     * Only stores the values; they take effect on the next resetDestinations, which this method
     * does not start.
     */
    public void loadLayout(String Destination, String Strategy){
        StringOut.println("==== resetDestinations loadLayout dest " +Destination +" strategy "+Strategy );
        layoutDestination = Destination;
        layoutStrategy = Strategy;
    }

    /**
     * Each call copies the cache's collection into a new Vector for the model.
     */
    private Vector<OEField> getDestinations() {
        if ( useLegacyPairsOnly )
            return new Vector(PairsStrategyCache.getBrokers());
        else
            return new Vector(PairsStrategyCache.getBrokersPlus(false));
    }

    private OEFieldDestination getDestination( String displayName ) {
        if ( useLegacyPairsOnly )
            return PairsStrategyCache.getBroker(displayName);
        else
            return PairsStrategyCache.getBrokerPlus(displayName);
    }

    /**
     * Sets lastSelectedDest before the strategy snapshot is refreshed; a non-empty new model
     * starts with its first strategy selected, which callers then override.
     */
    private int initStrategiesForDestination(OEFieldDestination selectedDestination) {
        lastSelectedDest = selectedDestination;
        String[] strategies = getStrategyNames(selectedDestination);
        if (strategies == null || strategies.length == 0)
            strategyCombo.setModel(new DefaultComboBoxModel());
        else
            strategyCombo.setModel(new DefaultComboBoxModel(strategies));
        return strategies.length;
    }

    /**
     * The array keeps the iteration order of the cache's collection; a null destination is passed
     * to the cache unchanged.
     */
    private String[] getStrategyNames(OEFieldDestination destination){
        Collection<String> models = PairsStrategyCache.getStrategyNames(destination);
        String[] array =  new String[models.size()];
        return models.toArray(array);
    }

    /**
     * Has an empty body, so the debug messages in resetDestinations print nothing; only loadLayout
     * writes its message through StringOut.
     */
    private void debug( String text ) { }

}
