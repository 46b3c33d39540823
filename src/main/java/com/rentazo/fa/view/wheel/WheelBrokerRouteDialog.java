/*
 * Edits one wheel broker route: the user picks a destination and an algo strategy, fills in the
 * strategy's parameter panel, and Save validates and writes everything back into the route.
 * loadFrom fills the lists, selects the route's stored choices, locks matched ones behind
 * read-only labels and builds the parameter view; saveTo turns that view into parameter fields,
 * mapping rules and display strings. The isLoading flag silences the combo listeners during
 * loading, and the current* fields let the parameter view be rebuilt only when the choice changes.
 * The modeless constructor must be followed by editWheelDestination, whose listener gets code 0
 * after a valid Save and 2 otherwise.
 */
package com.rentazo.fa.view.wheel;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoParameterDataFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoStrategyFixXmlCache;
import com.rentazo.fa.data.oe.algo.fixatdl.FXAlgoUtil;
import com.rentazo.fa.data.oe.algo.fixatdl.ParameterValueFixXml;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterDateTimeT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterPriceT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.wheel.WheelBrokerRoute;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.algo.AlgoLogDialog;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing a Wheel Broker Route (destination, strategy and algo
 * parameters).
 */
public class WheelBrokerRouteDialog extends NDialog implements ActionListener
{
    private static final String WHEEL_STR = "Wheel";
    private static final String TITLE_STR = "Wheel Broker Route";
    private static final String DESTINATION_STR = "Broker Route - Destination";
    private static final String STRATEGY_STR = "Broker Route - Strategy";
    private static final String PARAMETERS_STR = "Customize Algo Parameters";
    private static final String SAVE_STR = "Save";
    private static final String CANCEL_STR = "Cancel";
    private static final String NO_PARAMETERS_STR = "No Algo Parameters";

    /**
     * One CellConstraints instance is reused for every add call; each xy call resets it and
     * returns the same object, which the add consumes at once, so sharing it is harmless.
     */
    private CellConstraints cell = new CellConstraints();

    private Container myparent;

    private JComboBox destinationComboBox;
    private AlgoStrategyComboBox strategyComboBox;

    private NLabel destinationReadOnlyLabel = new NLabel();
    private NLabel strategyReadOnlyLabel = new NLabel();

    /**
     * Shared with the destination renderer installed in initDestColorRenderer;
     * updateDestinationList hands this one object each new destination list, so the renderer sees
     * the update without being replaced.
     */
    private DestinationComboBox.DestinationColors destinationColors = new DestinationComboBox.DestinationColors();

    private JPanel mainPanel;
    private JPanel algoParametersMainPanel;

    private JButton okButton;
    private JButton cancelButton;
    /**
     * Reset to false at the start of every button action and set true only when Save passes
     * checkValid, so it reflects only the latest action.
     */
    private boolean okButtonClicked = false;
    /**
     * True while loadFrom sets combo selections in code; both combo listeners return at once while
     * it is set, so loading does not rebuild the strategy list or parameter view halfway.
     * initAlgoStrategyView also reads it to skip its own parameter load, because loadFrom loads
     * parameters itself at the end.
     */
    private AtomicBoolean isLoading = new AtomicBoolean(false);
    private Font dialogFont;

    /**
     * Destination and strategy names the current parameter view was built for, after
     * initAlgoStrategyView turns an empty or NONE strategy name into null; comparing against them
     * keeps a repeated selection from rebuilding the view and losing typed values.
     */
    private String currentDestName = null;
    private String currentStrategyName = null;
    /**
     * Strategy and view owned by this dialog: initAlgoStrategyView replaces them as a pair and
     * disposes the previous pair, and dispose releases the last one. Both are null when no
     * destination or strategy is chosen.
     */
    private AlgoStrategy currentAlgoStrategy = null;
    private AlgoStrategyView currentAlgoStrategyView = null;

    /**
     * The route being edited, which saveTo also writes into. After the modal constructor or
     * editWheelDestination it is not null until dispose, since a null argument is replaced by a
     * new empty route.
     */
    private WheelBrokerRoute wheelBrokerRoute;
    /**
     * Set only by editWheelDestination; when present, actionPerformed hands the route to it after
     * the dialog closes.
     */
    private RequestCompleteListener<WheelBrokerRoute> editCompleteListener;

    /**
     * The WheelBrokerRouteDialog constructor.
     *
     * @param parent           The parent Window.
     * @param wheelDisplayName the wheel display name text (may be null).
     * @param wheelBrokerRoute The broker route to edit (may be null).
     */
    public WheelBrokerRouteDialog(Window parent, String wheelDisplayName,
            WheelBrokerRoute wheelBrokerRoute, boolean isNew)
    {
        // Document modality blocks input to the other windows of the owner's document while this
        // dialog is shown.
        super(parent, TITLE_STR, Dialog.ModalityType.DOCUMENT_MODAL);
        this.myparent = parent;
        this.wheelBrokerRoute = wheelBrokerRoute;

        // A null route becomes a new empty one, so loadFrom and saveTo can always read and write
        // the field.
        if (this.wheelBrokerRoute == null)
        {
            this.wheelBrokerRoute = new WheelBrokerRoute();
        }

        dialogFont = LAFSettings.getThemeFont();
        initComponents(wheelDisplayName);
        initComponentNames();
        initListeners();
        View.changeFontStatic(getContentPane(), dialogFont);
        pack();
        setDefaultLocation(parent);
        setResizable(true);

        // Loading is posted to the event queue instead of running here, so it happens after
        // construction and the first pack; loadFrom packs again once the parameter panel is built.
        SwingUtilities.invokeLater(() -> loadFrom(this.wheelBrokerRoute));
    }

    /**
     * The WheelBrokerRouteDialog constructor (modeless).
     *
     * @param parent           The parent Window.
     * @param wheelDisplayName the wheel display name text (may be null).
     */
    public WheelBrokerRouteDialog(Window parent, String wheelDisplayName)
    {
        // This form neither packs, positions nor loads, and leaves the route unset;
        // editWheelDestination does those steps and must be called before the dialog is of use.
        super(parent, TITLE_STR, ModalityType.MODELESS);
        this.myparent = parent;
        dialogFont = LAFSettings.getThemeFont();
        initComponents(wheelDisplayName);
        initComponentNames();
        initListeners();
    }

    /**
     * Edit the Wheel Destination
     */
    public void editWheelDestination(final WheelBrokerRoute wheelBrokerRoute,
            RequestCompleteListener<WheelBrokerRoute> listener)
    {
        // The listener is kept for actionPerformed, which passes it the edited route once the
        // dialog has closed.
        this.wheelBrokerRoute = wheelBrokerRoute;
        this.editCompleteListener = listener;

        if (this.wheelBrokerRoute == null)
        {
            this.wheelBrokerRoute = new WheelBrokerRoute();
        }

        // Fonts are applied and the dialog packed and placed only now, because the modeless
        // constructor skipped these steps.
        View.changeFontStatic(getContentPane(), dialogFont);
        pack();
        setDefaultLocation(parent);
        setResizable(true);

        // Posted before setVisible; as the dialog is modeless, setVisible returns at once and the
        // load then runs later on the event thread.
        SwingUtilities.invokeLater(() -> loadFrom(this.wheelBrokerRoute));

        setVisible(true);
    }

    /**
     * Init the action and focus listeners.
     */
    private void initListeners()
    {
        installKeyboardActions(okButton, cancelButton);

        // when destination changes, update the strategy list
        destinationComboBox.addActionListener(ev -> {
            // Selections made in code by loadFrom must not rebuild the lists midway; loadFrom
            // calls updateStrategyList itself in the needed order.
            if (isLoading.get())
            {
                return;
            }

            // Without a destination set from the server connection no strategy list is rebuilt,
            // and the current one is left as it is.
            OEDestinations destinations = OEServerConnection.getDestinations();

            if (destinations != null)
            {
                updateStrategyList();
            }
        });

        // A new strategy choice rebuilds the parameter panel; initAlgoStrategyView does nothing if
        // the normalized names are unchanged.
        strategyComboBox.addActionListener(ev -> {
            if (isLoading.get())
            {
                return;
            }

            updateAlgoStrategyView();
        });
    }

    /**
     * Clean up
     */
    @Override
    public void dispose()
    {
        // The view is disposed before the strategy it was built from, the same order
        // initAlgoStrategyView uses when it drops a previous pair.
        if (currentAlgoStrategyView != null)
        {
            currentAlgoStrategyView.dispose();
            currentAlgoStrategyView = null;
        }

        if (currentAlgoStrategy != null)
        {
            currentAlgoStrategy.dispose();
            currentAlgoStrategy = null;
        }

        super.dispose();

        currentDestName = null;
        currentStrategyName = null;

        // The route and listener are cleared here, which is why actionPerformed copies both into
        // locals before calling dispose.
        wheelBrokerRoute = null;
        editCompleteListener = null;
    }

    /**
     * Init the dialog components.
     *
     * @param wheelName The wheel name shown in the header (may be null).
     */
    private void initComponents(String wheelName)
    {
        // Both buttons send their clicks to actionPerformed on this dialog, which tells them apart
        // by event source.
        okButton = new JButton(SAVE_STR);
        okButton.addActionListener(this);
        okButton.setOpaque(false);

        cancelButton = new JButton(CANCEL_STR);
        cancelButton.addActionListener(this);
        cancelButton.setOpaque(false);

        // combine ok & cancel buttons into one panel
        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanelNew(buttonList, false);

        // destination row
        NLabel destinationLabel = new NLabel(DESTINATION_STR);

        // strategy row
        NLabel strategyLabel = new NLabel(STRATEGY_STR);

        destinationComboBox = new NJComboBox<Object>();
        // The same prototype string on both combos fixes their preferred widths to that text
        // instead of to the longest item, so the two rows line up.
        destinationComboBox.setPrototypeDisplayValue("LARGE NAME 0123456789");
        destinationComboBox.setMaximumRowCount(15);

        // Installed before any model exists; the renderer reads colours from destinationColors,
        // which is filled later by updateDestinationList.
        initDestColorRenderer();

        strategyComboBox = new AlgoStrategyComboBox();

        // strategy combo should have same width of destination combo
        strategyComboBox.setPrototypeDisplayValue("LARGE NAME 0123456789");

        // Both combos start with no selection; their real lists arrive in loadFrom.
        destinationComboBox.setSelectedIndex(-1);

        strategyComboBox.setSelectedIndex(-1);

        // read-only labels
        destinationReadOnlyLabel.setFontStylePct(Font.PLAIN, 1.5);
        // The read-only labels share grid cells (4,1) and (4,3) with the combos; loadFrom makes
        // exactly one of each pair visible.
        destinationReadOnlyLabel.setVisible(false);

        strategyReadOnlyLabel.setFontStylePct(Font.PLAIN, 1.5);
        strategyReadOnlyLabel.setVisible(false);

        JPanel destSelectionPanel = new JPanel(
                new FormLayout("30dlu, left:default, 8dlu, left:default:grow, 5dlu", "default, 2dlu, default"));

        destSelectionPanel.add(destinationLabel, cell.xy(2, 1));
        destSelectionPanel.add(destinationComboBox, cell.xy(4, 1));
        destSelectionPanel.add(destinationReadOnlyLabel, cell.xy(4, 1));

        destSelectionPanel.add(strategyLabel, cell.xy(2, 3));
        destSelectionPanel.add(strategyComboBox, cell.xy(4, 3));
        destSelectionPanel.add(strategyReadOnlyLabel, cell.xy(4, 3));

        JPanel topPanel = null;

        // The header row is built only for a non-empty wheel name; otherwise the top panel has a
        // single row.
        if ((wheelName != null) && (!wheelName.isEmpty()))
        {
            String lowerWheelName = wheelName.toLowerCase();

            // wheel name field
            NLabel wheelNameField = new NLabel();
            wheelNameField.setFontStylePct(Font.BOLD, 1.2);

            // Names already beginning with "wheel" in any letter case are shown as given; others
            // get the prefix, so "Alpha" becomes "Wheel:  Alpha" while "Wheel Alpha" stays
            // unchanged.
            if (lowerWheelName.startsWith("wheel"))
            {
                wheelNameField.setText(wheelName);
            }
            else
            {
                wheelNameField.setText(WHEEL_STR + ":  " + wheelName);
            }

            JPanel wheelHeaderPanel = new JPanel(new FormLayout("default, 1dlu:grow", "default"));

            wheelHeaderPanel.add(wheelNameField, cell.xy(1, 1));

            topPanel = new JPanel(new FormLayout(
                    "0dlu, fill:default:grow, 5dlu", "default, 4dlu, default"));

            topPanel.add(wheelHeaderPanel, cell.xy(2, 1));
            topPanel.add(destSelectionPanel, cell.xy(2, 3, "F,C"));
        }
        else
        {
            topPanel = new JPanel(new FormLayout("0dlu, fill:default:grow, 5dlu", "default"));
            topPanel.add(destSelectionPanel, cell.xy(2, 1, "F,C"));
        }

        // Holds at most one strategy view panel, in cell (2,2); initAlgoStrategyView empties and
        // refills it.
        algoParametersMainPanel = new JPanel(new FormLayout(
                "0dlu, center:default:grow, 0dlu", "0dlu, center:default:grow, 0dlu"));

        // The bracketed sizes give the parameter area a minimum of 360 by 160 dialog units, so the
        // dialog keeps a steady size even when a strategy shows no parameters.
        JPanel algoPanel = new JPanel(new FormLayout(
                "5dlu, fill:[360dlu,default]:grow, 5dlu", "5dlu, fill:[160dlu,default]:grow, 5dlu"));

        algoPanel.add(algoParametersMainPanel, cell.xy(2, 2));
        algoPanel.setBorder(ViewUtil.getTitleBorder(PARAMETERS_STR));

        // Only the parameter row grows, so extra height from resizing goes to the parameter area
        // and not to the selection rows.
        mainPanel = new JPanel(
                new FormLayout("6dlu, fill:default:grow, 6dlu", "6dlu, default, 10dlu, fill:default:grow, 6dlu"));

        mainPanel.add(topPanel, cell.xy(2, 2));
        mainPanel.add(algoPanel, cell.xy(2, 4));

        // install into this window
        getContentPane().setLayout(new BorderLayout());
        // The buttons sit in the south so they stay at the bottom however tall the parameter panel
        // becomes.
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getContentPane().add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Init component names for testing and debugging.
     */
    private void initComponentNames()
    {
        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");
        destinationComboBox.setName("combo.destination");
        strategyComboBox.setName("combo.strategy");

        destinationReadOnlyLabel.setName("ro.field.destination");
        strategyReadOnlyLabel.setName("ro.field.strategy");
    }

    /**
     * Rebuilds the destination combo from the server's destinations: each non-empty name is kept
     * once, "JPMS-FLEX" is skipped, only names the FIX XML cache knows and that are not wheel
     * destinations are kept, and the result is sorted. With no destinations from the server the
     * combo gets an empty model.
     */
    private void updateDestinationList()
    {
        List<Object> destNameList = new ArrayList<Object>();
        OEDestinations destinations = OEServerConnection.getDestinations();

        if (destinations != null)
        {
            Enumeration<OEField> destinationsEnum = destinations.findDestinations();

            while (destinationsEnum.hasMoreElements())
            {
                // Each element is cast to a destination field; a null element is skipped.
                OEFieldDestination destField = (OEFieldDestination)destinationsEnum.nextElement();

                if (destField != null)
                {
                    String destName = destField.getDestination();

                    // A second field whose name is already listed is not checked again, so
                    // duplicates never reach the model.
                    if (destName != null && !destName.isEmpty()
                            && !destNameList.contains(destName))
                    {
                        // filtered-out destination
                        if ("JPMS-FLEX".equalsIgnoreCase(destName))
                        {
                            continue;
                        }

                        // exclude legacy destinations - check the XML
                        AlgoStrategyFixXmlCache fixcache = AlgoStrategyFixXmlCache.getInstance();

                        // Only destinations described by FIX XML can be chosen; among those, wheel
                        // destinations are dropped too, and non-XML ones are only logged.
                        if (fixcache.isFixXmlDestination(destField))
                        {
                            // filter out wheel destinations
                            if (!destField.isWheelDestination())
                            {
                                destNameList.add(destName);
                            }
                        }

                        else
                        {
                            StringOut.println("Destination " + destName
                                    + " is not a FIX XML destination - "
                                    + "legacy destinations are not allowed for the Wheel");
                        }
                    }
                }
            }
        }

        // sort the list
        Collections.sort(destNameList, new StringComparator());

        // A model built from an array selects its first item by default, which is why loadFrom
        // clears the selection right after calling this.
        destinationComboBox.setModel(new DefaultComboBoxModel<Object>(
                destNameList.toArray(new Object[destNameList.size()])));

        // Keeps the renderer's colours in step with the names actually listed.
        destinationColors.setDestinationList(destNameList);
    }

    /**
     * Install the custom destination renderer.
     */
    private void initDestColorRenderer()
    {
        DestinationComboBox.DestColorRenderer destRenderer = new DestinationComboBox.DestColorRenderer();
        destRenderer.setDestinationColors(destinationColors);
        destRenderer.setComboBox(destinationComboBox);

        destinationComboBox.setRenderer(destRenderer);
    }

    /**
     * Update the strategy list based on the selected destination.
     */
    private void updateStrategyList()
    {
        // With no destination chosen the combo is given a null list. The selection is cleared
        // first and the first strategy picked when any exist, so choosing a destination shows a
        // default strategy whenever one is offered.
        AlgoStrategyList list = null;

        String destName = getSelectedDestinationName();

        if ((destName != null) && !destName.isEmpty())
        {
            list = AlgoStrategyUtil.getStrategyList(destName, null, false, false);
        }

        strategyComboBox.setAlgoStrategyList(list);
        strategyComboBox.setSelectedIndex(-1);

        if (strategyComboBox.getItemCount() > 0)
        {
            strategyComboBox.setSelectedIndex(0);
        }
    }

    /**
     * Returns the selected destination name whether the model holds plain names or destination
     * fields; any other item, or no selection, yields null.
     */
    private String getSelectedDestinationName()
    {
        String name = null;
        // the selected item may be a name or a destination field
        Object destItem = destinationComboBox.getSelectedItem();

        if (destItem instanceof String)
        {
            name = (String)destItem;
        }
        else if (destItem instanceof OEFieldDestination)
        {
            name = ((OEFieldDestination)destItem).getDestination();
        }

        return name;
    }

    /**
     * Delegates to the strategy combo; null when nothing is selected.
     */
    private AlgoStrategy getSelectedAlgoStrategy()
    {
        return strategyComboBox.getSelectedStrategy();
    }

    /**
     * Check for valid settings before save.
     *
     * @return True if valid.
     */
    private boolean checkValid()
    {
        // A missing destination stops the save with a warning. A missing strategy does too, but
        // only when the combo offers strategies, so a destination without any strategy can still
        // be saved with an empty strategy.
        String destName = getSelectedDestinationName();

        if (destName == null)
        {
            JOptionPane.showMessageDialog(parent, "Please select a Destination", "Error",
                    JOptionPane.WARNING_MESSAGE);

            return false;
        }

        AlgoStrategy strategy = getSelectedAlgoStrategy();

        if (strategy == null && strategyComboBox.getItemCount() > 0)
        {
            JOptionPane.showMessageDialog(parent, "Please select a Broker Strategy", "Error",
                    JOptionPane.WARNING_MESSAGE);

            return false;
        }

        // Without a parameter view only the selection checks apply, so the result stays true.
        boolean isValid = true;

        // validate parameter values unless 'NONE'
        if (currentAlgoStrategyView != null)
        {
            // The view's inputs are first written into the strategy so the checks read what the
            // user typed.
            currentAlgoStrategyView.saveToStrategy();

            AlgoParameterDataFixXml data = (AlgoParameterDataFixXml)currentAlgoStrategy
                    .getAlgoParameterData();

            AlgoLog log = new AlgoLog();

            // Every required, non-constant parameter with a positive FIX tag needs a value; a
            // string that FXAlgoUtil treats as its null marker counts as missing. Each gap adds an
            // error to the log, and all of them are shown together in one log dialog.
            for (ParameterValueFixXml pvalue : data.getParameterValues())
            {
                if (pvalue.isRequired() && pvalue.getFixTagInt() > 0
                        && !pvalue.isConstant())
                {
                    Object value = pvalue.getParameterValue();

                    if (value instanceof String && FXAlgoUtil.isNullValueString((String)value))
                    {
                        value = null;
                    }

                    if (value == null)
                    {
                        isValid = false;

                        log.error("Missing value for required strategy field: "
                                + pvalue.getDisplayName(), null);
                    }
                }
            }

            if (log.hasErrors())
            {
                AlgoLogDialog.showLog(this, log);
            }
        }

        return isValid;
    }

    /**
     * Load the dialog from the specified broker route.
     *
     * @param wheelBrokerRoute The broker route to load from.
     */
    private void loadFrom(WheelBrokerRoute wheelBrokerRoute)
    {
        // Set inside try/finally so an exception while loading cannot leave the listeners silenced
        // for good.
        isLoading.set(true);

        try
        {
            updateDestinationList();

            // Cleared first because the new model already selected its first item; if the route's
            // name is not in the list, the non-editable combo then keeps no selection instead of
            // that first item.
            destinationComboBox.setSelectedIndex(-1);
            destinationComboBox.setSelectedItem(wheelBrokerRoute.getDestinationName());

            // The strategy list is rebuilt by hand because the destination listener ignores events
            // during loading; the route's strategy is then selected by name after clearing the
            // default first pick.
            updateStrategyList();
            strategyComboBox.setSelectedIndex(-1);
            strategyComboBox.setSelectedStrategy(wheelBrokerRoute.getStrategyName());

            // A stored choice found in its list is locked: its combo is hidden and disabled and a
            // read-only label shows the name. A new empty route matches nothing, so both combos
            // stay open for editing.
            boolean hasDest = destinationComboBox.getSelectedIndex() != -1;
            boolean hasStrategy = strategyComboBox.getSelectedIndex() != -1;

            // hide destination combo if a valid destination name was loaded from the route
            if (hasDest)
            {
                // The label prefers the algo destination's name; the route's stored display name
                // is the fallback when no algo destination is found.
                String destName = getSelectedDestinationName();
                AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(destName, null,
                        false);

                if (algoDest != null)
                {
                    destinationReadOnlyLabel.setText(algoDest.getName());
                }
                else
                {
                    destinationReadOnlyLabel.setText(wheelBrokerRoute.getDestinationDisplayName());
                }

                destinationReadOnlyLabel.invalidate();
            }

            if (hasStrategy)
            {
                // The route's unique display name wins, then the selected strategy's display name,
                // then the route's stored display text.
                String displayNameUnique = wheelBrokerRoute.getStrategyDisplayNameUnique();

                if (displayNameUnique != null && !displayNameUnique.isEmpty())
                {
                    strategyReadOnlyLabel.setText(displayNameUnique);
                }
                else
                {
                    AlgoStrategy algoStrategy = getSelectedAlgoStrategy();

                    if (algoStrategy != null)
                    {
                        strategyReadOnlyLabel.setText(algoStrategy.getDisplayName());
                    }
                    else
                    {
                        strategyReadOnlyLabel.setText(wheelBrokerRoute.getStrategyDisplay());
                    }
                }

                strategyReadOnlyLabel.invalidate();
            }

            destinationComboBox.setEnabled(!hasDest);
            strategyComboBox.setEnabled(!hasStrategy);

            destinationComboBox.setVisible(!hasDest);
            strategyComboBox.setVisible(!hasStrategy);

            destinationReadOnlyLabel.setVisible(hasDest);
            strategyReadOnlyLabel.setVisible(hasStrategy);

            // update the algo strategy view
            updateAlgoStrategyView();

            loadParameterView(wheelBrokerRoute);
        }
        finally
        {
            isLoading.set(false);
        }
    }

    /**
     * Load the parameter values from the broker route.
     *
     * @param wheelBrokerRoute
     */
    private void loadParameterView(WheelBrokerRoute wheelBrokerRoute)
    {
        // Only a view that shows parameters is filled; with no view, or one without parameters,
        // nothing is loaded.
        if ((currentAlgoStrategyView != null) && (currentAlgoStrategyView.hasAlgoParameters()))
        {
            AlgoParameterDataFixXml data = (AlgoParameterDataFixXml)currentAlgoStrategy
                    .getAlgoParameterData();

            List<String> xmlParameterFields = wheelBrokerRoute.getParameterFields();

            if (xmlParameterFields != null && !xmlParameterFields.isEmpty())
            {
                // Each stored parameter string becomes a tag 1097 string field in a scratch
                // message, the form data.loadFrom reads; saveTo collects the same tag from the
                // message the view writes, so loading and saving mirror each other.
                OEMessage message = OEMessageFactory.createOEMessage();

                for (String parameterStr : wheelBrokerRoute.getParameterFields())
                {
                    message.addField(new OEFieldString(1097, parameterStr));
                }

                data.loadFrom(message, false);
            }

            String controlState = wheelBrokerRoute.getParameterControlField();

            if (controlState != null && !controlState.isEmpty())
            {
                // The control state is applied after the field values; loadFromStrategy then
                // pushes the strategy's data into the view's controls.
                data.setControlStateString(controlState);
            }

            currentAlgoStrategyView.loadFromStrategy();
        }
    }

    /**
     * Save the dialog data to the specified broker route.
     *
     * @param wheelBrokerRoute The broker route to save to.
     */
    private void saveTo(WheelBrokerRoute wheelBrokerRoute)
    {
        // the selected strategy
        AlgoStrategy strategy = getSelectedAlgoStrategy();
        String strategyName;
        String strategyDisplayName;

        // No selected strategy, which checkValid allows only when the combo is empty, is saved as
        // an empty name and display name.
        if (strategy != null)
        {
            strategyName = strategy.getName();
            strategyDisplayName = strategy.getDisplayName();
        }
        else
        {
            strategyName = "";
            strategyDisplayName = "";
        }

        // A visible combo means the strategy was chosen here, so the unique display name from the
        // loaded route is cleared; a locked strategy keeps it, as loadFrom showed it in the
        // read-only label.
        if (strategyComboBox.isVisible())
        {
            wheelBrokerRoute.setStrategyName(strategyName);
            wheelBrokerRoute.setStrategyDisplayName(strategyDisplayName);

            // Display string has not readonly version
            wheelBrokerRoute.setStrategyDisplayNameUnique(null);
        }
        else
        {
            wheelBrokerRoute.setStrategyName(strategyName);

            // Display string has a readonly version
            wheelBrokerRoute.setStrategyDisplayName(strategyDisplayName);
        }

        // The destination is resolved the same way as for the parameter view, so a name with no
        // field of its own is stored under the first real name that offers the strategy; with no
        // match the chosen name is stored as both name and display.
        String destName = getSelectedDestinationName();
        OEFieldDestination destField = getOEFieldDestination(destName, strategyName);

        if (destField != null)
        {
            wheelBrokerRoute.setDestination(destField.getDestination(), destField.getDisplayString());
        }
        else
        {
            wheelBrokerRoute.setDestination(destName, destName);
        }

        // SAVE PARAMETERS
        // A strategy that is not locked may have changed, so the old parameters are dropped; a
        // locked one keeps them when no view could be built.
        if (strategyComboBox.isVisible())
        {
            wheelBrokerRoute.clearAllParameterFields();
        }

        // With a view present the stored fields are always rebuilt from it, whether or not the
        // strategy was locked.
        if (currentAlgoStrategyView != null)
        {
            currentAlgoStrategyView.saveToStrategy();

            AlgoParameterDataFixXml data = (AlgoParameterDataFixXml)currentAlgoStrategy
                    .getAlgoParameterData();

            OEMessage message = OEMessageFactory.createOEMessage();
            // The view writes its parameters into a scratch message; each tag 1097 field found
            // there becomes one stored parameter string.
            currentAlgoStrategyView.saveTo(message);

            // save the parameter fields
            wheelBrokerRoute.clearAllParameterFields();

            List<OEField> fields = message.findFieldsList(1097);

            if (fields != null && fields.size() > 0)
            {
                for (OEField field : fields)
                {
                    String fieldValue = field.getDataAsString();
                    wheelBrokerRoute.addParameterField(fieldValue);
                }
            }

            String controlState = data.getControlStateString();
            wheelBrokerRoute.setParameterControlField(controlState);

            // The start and end time parameters get mapping rules under keys 67003 and 67004
            // whenever getParameterMapping builds one, that is for date-time or price parameters
            // with a positive FIX tag.
            ParameterValueFixXml startParmValue = data.getStartTimeParameter();
            ParameterValueFixXml endParmValue = data.getEndTimeParameter();

            String startTimeMapping = getParameterMapping(startParmValue);
            String endTimeMapping = getParameterMapping(endParmValue);

            if (startTimeMapping != null)
            {
                wheelBrokerRoute.addParameterMappingRule(67003, startTimeMapping);
            }

            if (endTimeMapping != null)
            {
                wheelBrokerRoute.addParameterMappingRule(67004, endTimeMapping);
            }

            // Find percent-offset parameters and create mappings if
            // necessary
            for (ParameterValueFixXml pvalue : data.getParameterValues())
            {
                // Every price parameter whose value is a letter-prefixed offset also gets a rule,
                // keyed by its own FIX tag; plain prices give null and add nothing.
                ParameterT parameter = pvalue.getParameter();

                if (parameter instanceof ParameterPriceT)
                {
                    String priceOffsetMapping = getParameterMapping(pvalue);

                    if (priceOffsetMapping != null)
                    {
                        wheelBrokerRoute.addParameterMappingRule(parameter.getFixTag(), priceOffsetMapping);
                    }
                }
            }

            // THE DISPLAY STRING
            OEField field = message.findField(1307);

            // If the view wrote a tag 1307 field, its text becomes the route's parameter display
            // string.
            if (field != null)
            {
                String fieldValue = field.getDataAsString();
                wheelBrokerRoute.setParameterDisplayString(fieldValue);
            }

            // Create display-strings for start and end time
            String startTimeParameterDisplayString = getParameterDisplayString(data,
                    startParmValue);
            // Each time parameter's own display text is stored as a rule under the negated key,
            // -67003 or -67004. Example: start parameter StartTime with tag 9001 and display text
            // T gives "StartTime~9001=@ParameterDisplayString{T}". Non-empty text implies a
            // non-null parameter, since getParameterDisplayString returns "" for null.
            String endTimeParameterDisplayString = getParameterDisplayString(data, endParmValue);

            if ((startTimeParameterDisplayString != null) && !startTimeParameterDisplayString.isEmpty())
            {
                String fieldStr = startParmValue.getName() + "~"
                        + Integer.toString(startParmValue.getFixTagInt()) + "=";

                String format = fieldStr + "@" + "ParameterDisplayString" + "{"
                        + startTimeParameterDisplayString + "}";

                wheelBrokerRoute.addParameterMappingRule(-67003, format);
            }

            if ((endTimeParameterDisplayString != null) && !endTimeParameterDisplayString.isEmpty())
            {

                String fieldStr = endParmValue.getName() + "~"
                        + Integer.toString(endParmValue.getFixTagInt()) + "=";

                String format = fieldStr + "@" + "ParameterDisplayString" + "{"
                        + endTimeParameterDisplayString + "}";

                wheelBrokerRoute.addParameterMappingRule(-67004, format);
            }
        }
    }

    /**
     * Generate the parameter Display Name-value for use in the parameters display
     * string.
     *
     * @param data   AlgoParameterDataFixXml.
     * @param pvalue The parameter whose tag is included in the display string
     *               (generally the parameter start or end time).
     * @return The parameter string result.
     */
    private String getParameterDisplayString(AlgoParameterDataFixXml data,
            ParameterValueFixXml pvalue)
    {
        // Builds a one-tag set from the parameter's FIX tag and asks the data for display
        // name-value pairs with that set and the last flag false; the strategy then formats the
        // map. A null parameter or null result gives "", never null.
        String parameterStr = null;

        if (pvalue != null)
        {
            HashSet<Integer> includeTags = new HashSet<Integer>();
            includeTags.add(pvalue.getFixTag());

            Map<String, String> displayNameValueMap = data.getDisplayNameValueMap(false, false,
                    false, includeTags, false);

            parameterStr = currentAlgoStrategy.getParametersFieldString(displayNameValueMap);
        }

        return (parameterStr == null) ? "" : parameterStr;
    }

    /**
     * Generate all of the parameter Display Name-values for use in the parameters display
     * string.
     *
     * @param data        AlgoParameterDataFixXml.
     * @param excludeTags A set of fields tags to exclude from the display string
     *                    (generally those relating to the parameter start and end
     *                    times).
     * @return The parameter string result.
     */
    private String getParameterDisplayString(AlgoParameterDataFixXml data,
            HashSet<Integer> excludeTags)
    {
        // Same flow as the other overload but passes the set with the last flag true, the set
        // being documented as tags to leave out; a null result becomes "".
        String parameterStr = null;

        Map<String, String> displayNameValueMap = data.getDisplayNameValueMap(false, false, false,
                excludeTags, true);

        parameterStr = currentAlgoStrategy.getParametersFieldString(displayNameValueMap);

        return (parameterStr == null) ? "" : parameterStr;
    }

    private static String getParameterMapping(ParameterValueFixXml pvalue)
    {
        if (pvalue == null)
        {
            return null;
        }

        ParameterT parameter = pvalue.getParameter();

        if (parameter == null || !(parameter instanceof ParameterDateTimeT
                || parameter instanceof ParameterPriceT))
        {
            return null;
        }

        if ((pvalue.getFixTag() == null) || (pvalue.getFixTagInt() <= 0))
        {
            return null;
        }

        StringBuilder mapping = null;

        if (parameter instanceof ParameterDateTimeT)
        {
            ParameterDateTimeT pDateTime = (ParameterDateTimeT)parameter;
            String pname = parameter.getName();
            int fixtag = pvalue.getFixTagInt();
            String format = pDateTime.getFormatString();

            // The wire time zone's ID is used when the parameter has one, otherwise GMT. Example:
            // StartTime, tag 9001, format HH:mm:ss and no zone gives
            // "StartTime~9001=@FormatTime{HH:mm:ss|GMT}".
            String timezone = "GMT";
            TimeZone tz = pDateTime.getWireTimeZone();

            if (tz != null)
            {
                timezone = tz.getID();
            }

            mapping = new StringBuilder();
            mapping.append(pname).append("~").append(Integer.toString(fixtag)).append("=");

            // @FormatTime{format|zone}
            mapping.append("@FormatTime{").append(format).append("|").append(timezone).append("}");
        }

        else if (parameter instanceof ParameterPriceT)
        {
            // Only segregate offset mappings from regular price subtags
            Object value = pvalue.getParameterValue();

            // Only a non-empty string value whose first character is a letter counts as an offset;
            // numeric strings and non-string values give no rule.
            if (value instanceof String)
            {
                String priceStrValue = (String)value;

                if (priceStrValue.length() > 0)
                {
                    char ch = priceStrValue.charAt(0);

                    // Eg: A-123.45
                    // an offset value has a leading alpha character
                    // followed by the decimal value.
                    if (Character.isLetter(ch))
                    {
                        ParameterPriceT pPrice = (ParameterPriceT)parameter;
                        String pname = parameter.getName();
                        int fixtag = pvalue.getFixTagInt();

                        Integer precision = pPrice.getPrecision();

                        // A missing precision defaults to 10. Example: Limit, tag 9002, value
                        // A-123.45 and no precision gives "Limit~9002=@FormatPrice{ A-123.45|10
                        // }", keeping the spaces inside the braces.
                        if (precision == null)
                        {
                            precision = 10;
                        }

                        mapping = new StringBuilder();
                        mapping.append(pname).append("~").append(Integer.toString(fixtag)).append("=");

                        // @FormatPrice{ A-123.45 | 10 }
                        // @FormatPrice{ value|precision }
                        mapping.append("@FormatPrice{ ").append(priceStrValue).append("|")
                                .append(precision.toString()).append(" }");

                    }
                }
            }
        }

        return (mapping == null) ? null : mapping.toString();
    }

    /**
     * Update the algo strategy view based on dest & strategy change.
     */
    private void updateAlgoStrategyView()
    {
        // Rebuilds the parameter panel when the choice changed, then refreshes font and layout and
        // packs, so the dialog grows or shrinks to fit the new panel.
        String destName = getSelectedDestinationName();
        String strategyName = strategyComboBox.getSelectedStrategyName();

        initAlgoStrategyView(destName, strategyName);

        View.changeFontStatic(algoParametersMainPanel, dialogFont);
        algoParametersMainPanel.invalidate();

        mainPanel.invalidate();
        mainPanel.validate();
        pack();
        mainPanel.repaint();
    }

    /**
     * Init the algo strategy view based on the specified destination and strategy.
     *
     * @param destName
     * @param strategyName
     */
    private void initAlgoStrategyView(String destName, String strategyName)
    {
        // The destination field is looked up before the names are normalized; a field whose
        // display string is NONE is treated as no field.
        OEFieldDestination destinationField = getOEFieldDestination(destName, strategyName);

        if (destinationField != null)
        {
            String destDisplayName = destinationField.getDisplayString();

            if ((destDisplayName != null)
                    && destDisplayName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME))
            {
                destinationField = null;
            }
        }

        // An empty or NONE strategy name counts as no strategy and becomes null, which leads to no
        // parameter view; null stays null.
        if (strategyName != null && (strategyName.length() == 0
                || strategyName.equalsIgnoreCase(AlgoStrategyNone.NONE_NAME)))
        {
            strategyName = null;
        }

        // check if changed since last time
        String prevDestName = currentDestName;
        String prevStategyName = currentStrategyName;

        // isSameAsPrevious skips the rebuild when the names match what is shown; isSameAsOriginal
        // detects a return to the loaded route's names. Example: a route for DEST1 and VWAP
        // switched to TWAP and back to VWAP differs from the previous TWAP view but matches the
        // original, so its stored parameters are reloaded into the fresh VWAP view.
        boolean isSameAsPrevious = Util.isEqual(prevDestName, destName)
                && Util.isEqual(prevStategyName, strategyName);

        // see if we have reverted back to an old value (same as
        // loaded .. whether changed or not)
        boolean isSameAsOriginal = Util.isEqual(wheelBrokerRoute.getDestinationName(), destName)
                && Util.isEqual(wheelBrokerRoute.getStrategyName(), strategyName);

        if (!isSameAsPrevious)
        {
            currentDestName = destName;
            currentStrategyName = strategyName;

            // The old pair is kept aside and disposed only at the end, whichever branch runs.
            AlgoStrategy prevStrategy = currentAlgoStrategy;
            AlgoStrategyView prevStrategyView = currentAlgoStrategyView;

            // The panel is emptied before either branch, so a null choice leaves it blank.
            algoParametersMainPanel.removeAll();

            if (destName != null && strategyName != null)
            {
                currentAlgoStrategy = AlgoStrategyUtil.getAlgoStrategy(destinationField,
                        strategyName);
                currentAlgoStrategyView = AlgoStrategyView.getAlgoStrategyView(currentAlgoStrategy);

                if (currentAlgoStrategyView != null)
                {
                    // custom data for the template layout
                    Map<String, Object> customData = new HashMap<String, Object>();
                    customData.put("INCLUDE_LOGO_GRAPHIC", Boolean.FALSE);
                    customData.put("WHEEL_BROKER_ROUTE_TEMPLATE", Boolean.TRUE);

                    currentAlgoStrategyView.createAlgoPanel(AlgoStrategyView.ViewType.TEMPLATE, null, null,
                            customData);

                    // A view without parameters adds nothing to the panel.
                    if (currentAlgoStrategyView.hasAlgoParameters())
                    {
                        JPanel algoViewPanel = currentAlgoStrategyView.getAlgoPanel();

                        if (algoViewPanel != null)
                        {
                            algoParametersMainPanel.add(algoViewPanel, cell.xy(2, 2));
                        }
                    }

                    // Outside loading, a return to the route's own names reloads its stored
                    // parameters; during loading, loadFrom does this once at the end.
                    if (!isLoading.get() && isSameAsOriginal)
                    {
                        loadParameterView(wheelBrokerRoute);
                    }
                }
            }
            else
            {
                currentAlgoStrategy = null;
                currentAlgoStrategyView = null;
            }

            if (prevStrategyView != null)
            {
                prevStrategyView.dispose();
            }

            if (prevStrategy != null)
            {
                prevStrategy.dispose();
            }
        }
    }

    /**
     * Get the OE Destination Field for the specified name and strategy.
     *
     * @param destinationName The destination name.
     * @param strategyName    The strategy name.
     * @return The OE Destination Field, or null if doesn't exist.
     */
    private OEFieldDestination getOEFieldDestination(String destinationName, String strategyName)
    {
        // Uses the field found directly by name; failing that, walks the real names mapped to this
        // name and takes the first whose destination exists and offers the strategy. A null or
        // empty name, or no match, gives null.
        OEFieldDestination destField = null;

        if ((destinationName != null) && (!destinationName.isEmpty()))
        {
            String destName = destinationName;

            destField = AlgoStrategyUtil.getDestination(destName, null, false);

            // if it does not exist, try the real destination name using the
            // strategy to locate the best match

            if (destField == null)
            {
                // get a list of real destination matches (if any)
                List<String> realDestinationNames = OEDestinationNameMap.getRealName(destinationName);

                if ((realDestinationNames != null))
                {
                    OEDestinations destinations = OEServerConnection.getDestinations();

                    // The fallback search runs only while the server connection has a destination
                    // set.
                    if (destinations != null)
                    {
                        // find the best match using the strategy argument
                        for (String realName : realDestinationNames)
                        {
                            // see if the destination exists
                            OEFieldDestination realField = AlgoStrategyUtil.getDestination(realName,
                                    null, false);

                            if (realField != null)
                            {
                                // see if strategy matches this destination
                                AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(realField,
                                        strategyName);

                                if (strategy != null)
                                {
                                    destName = realName;
                                    destField = realField;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return destField;
    }

    /**
     * Whether or not the dialog is OK'd.
     */
    public boolean isOkButtonClicked()
    {
        // Read after the dialog closes; false after Cancel or before any button was pressed.
        return okButtonClicked;
    }

    /**
     * Handle the button events.
     *
     * @param e The ActionEvent fired when a button is clicked.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        Object source = e.getSource();
        // doClose starts true so Cancel, or any other source, closes at once; only a failed Save
        // keeps the dialog open.
        boolean doClose = true;

        okButtonClicked = false;

        if (source == okButton)
        {
            // if we fail, then remain open
            if (checkValid())
            {
                okButtonClicked = true;
                // saveTo runs only after checkValid passed; both write the view into the strategy
                // before reading it.
                saveTo(wheelBrokerRoute);

                // success - close the dialog
                doClose = true;
            }
            else
            {
                doClose = false;
            }
        }

        if (doClose)
        {
            // if async (has listener), fire back the results after the
            // dialog closes
            if (editCompleteListener != null)
            {
                // Copied into final locals because dispose below clears both fields before the
                // posted callback runs. The callback reads okButtonClicked when it runs, and
                // dispose leaves that field alone, so a save reports 0 and anything else 2.
                final RequestCompleteListener<WheelBrokerRoute> listener = editCompleteListener;
                final WheelBrokerRoute dest = wheelBrokerRoute;
                SwingUtilities.invokeLater(() -> listener.handleRequestComplete(dest,
                        okButtonClicked ? 0 : 2));
            }

            // close / dispose
            setVisible(false);
            dispose();
        }
    }
}
