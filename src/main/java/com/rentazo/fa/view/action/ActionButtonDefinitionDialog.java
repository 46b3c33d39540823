package com.rentazo.fa.view.action;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomSingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;
import com.rentazo.fa.view.layout.GlobalHotKeyManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Action button definition dialog.<br>
 * In the order ticket of the Fast acton panel, users can define action buttons by clicking
 * on the customize button which will bring up this dialog for users to enter their action button
 * definitions.  This class will pass the parameters to the ActionButtonDefinitionPanel
 * to display the action button properties to user.<p>
 */
public class ActionButtonDefinitionDialog extends NDialog implements ActionListener {
    /**
     * Declared before OK_STRING, CANCEL_STRING and TITLE because static fields initialize in
     * textual order, and those three read this bundle. Moving it below them would leave it null
     * when they run.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Defines all the action types accepted from a generic portfolio table.
     */
    public static final List<Class<?>> TM_PORTFOLIO_TYPES = ImmutableList.of(SingleLeggedOrderActionTM.class);
    /**
     * Defines all the action types accepted for a row.
     */
    public static final List<Class<?>> TM_ROW_TYPES = ImmutableList.of(
            SingleLeggedOrderAction.class,
            MultiOrderAction.class,
            ScaledOrderAction.class,
            BrokerAction.class,
            CustomBrokerAction.class,
            CustomSingleLeggedOrderAction.class,
            PopupTicketAction.class);
    /**
     * Defines all the action types accepted for an order.
     */
    public static final List<Class<?>> TM_ORDER_ACTION_TYPES = ImmutableList.of(
            OrderAction.class,
            SingleLeggedOrderActionTM.class,
            SingleLeggedOrderAction.class,
            MultiOrderAction.class,
            ScaledOrderAction.class,
            BrokerAction.class,
            CustomBrokerAction.class,
            CustomSingleLeggedOrderAction.class);

    /**
     * Determine if any of the specified order types is accepted by actions.
     *
     * @param actionTypesAccepted a collection of action types to check for
     * @return true if any action type of TM_ORDER_ACTION_TYPES is contained in the specified collection
     */
    public static boolean isOrderTypeAccepted(Collection<Class<?>> actionTypesAccepted) {
        // Returns true on the first entry also present in the argument. An empty collection gives
        // false, and a null one throws. Class objects compare by identity, so a subclass of
        // OrderAction only matches if it is listed itself.
        for (Class<?> orderClass : TM_ORDER_ACTION_TYPES) {
            if (actionTypesAccepted.contains(orderClass)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determine whether or not any of the specified row types is accepted by actions.
     *
     * @param actionTypesAccepted a collection of action types to check for
     * @return true if any action type of TM_ROW_TYPES is contained in the specified collection
     */
    public static boolean isRowTypeAccepted(Collection<Class<?>> actionTypesAccepted) {
        // Same exact-class rule as isOrderTypeAccepted, applied to TM_ROW_TYPES. An empty
        // collection gives false.
        for (Class<?> orderClass : TM_ROW_TYPES) {
            if (actionTypesAccepted.contains(orderClass)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Determine whether or not any of the specified portfolio types is accepted by actions.
     *
     * @param actionTypesAccepted a collection of action types to check for
     * @return true if any action type of TM_PORTFOLIO_TYPES is contained in the specified collection
     */
    public static boolean isPortfolioTypeAccepted(Collection<Class<?>> actionTypesAccepted) {
        // Same exact-class rule, applied to TM_PORTFOLIO_TYPES. Only SingleLeggedOrderActionTM can
        // match.
        for (Class<?> orderClass : TM_PORTFOLIO_TYPES) {
            if (actionTypesAccepted.contains(orderClass)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A JButton's action command defaults to its text, so these localized labels double as the
     * commands tested in actionPerformed. Any non-OK command is treated as cancel.
     */
    protected final static String OK_STRING = theStringBundle.getString("OK_Str");
    protected final static String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected final static String TITLE = theStringBundle.getString("ABDD_Title");
    protected ActionButtonDefinitionPanel actionButtonDefinitionPanel;
    /**
     * Stays false for Cancel and for closing the window. It only becomes true after OK with a
     * non-empty button name.
     */
    protected boolean okButtonClicked = false;
    protected JButton okButton;

    /**
     * Creates action button definition dialog.
     *
     * @param parent              parent of this dialog
     * @param currentName         Name of this action button
     * @param requireConfirm      true if this action button requires confirmation
     * @param currentForeground   The foreground color of this action button
     * @param currentBackground   The background color of this action button
     * @param selectedActions     The actions defined for this action button as an array of strings representing the name of the actions
     * @param actionTypesAccepted actions accepted by this action button
     */
    public ActionButtonDefinitionDialog(Container parent,
                                        String currentName,
                                        boolean requireConfirm,
                                        Color currentForeground,
                                        Color currentBackground,
                                        Collection<String> selectedActions,
                                        Collection<Class<?>> actionTypesAccepted) {
        // Defaults to size, price and route not enabled and leveling off.
        this(parent,
                currentName,
                requireConfirm,
                currentForeground,
                currentBackground,
                selectedActions,
                actionTypesAccepted,
                SizeEnabled.SizeNotEnabled,
                PriceEnabled.PriceNotEnabled,
                RouteEnabled.RouteNotEnabled,
                false);
    }

    /**
     * Creates action button definition dialog.
     *
     * @param parent              parent of this dialog
     * @param currentName         Name of this action button
     * @param requireConfirm      true if this action button requires confirmation
     * @param currentForeground   The foreground color of this action button
     * @param currentBackground   The background color of this action button
     * @param selectedActions     The actions defined for this action button as an array of strings representing the name of the actions
     * @param actionTypesAccepted actions accepted by this action button
     * @param enableSize          true if changing size is allowed
     * @param enablePrice         true if changing price is allowed
     * @param enableRoute         true if changing route is allowed
     */
    public ActionButtonDefinitionDialog(Container parent,
                                        String currentName,
                                        boolean requireConfirm,
                                        Color currentForeground,
                                        Color currentBackground,
                                        Collection<String> selectedActions,
                                        Collection<Class<?>> actionTypesAccepted,
                                        SizeEnabled enableSize,
                                        PriceEnabled enablePrice,
                                        RouteEnabled enableRoute) {
        this(parent,
                currentName,
                requireConfirm,
                currentForeground,
                currentBackground,
                selectedActions,
                actionTypesAccepted,
                enableSize,
                enablePrice,
                enableRoute,
                false);
    }

    /**
     * Creates action button definition dialog.
     *
     * @param parent              parent of this dialog
     * @param currentName         Name of this action button
     * @param requireConfirm      true if this action button requires confirmation
     * @param currentForeground   The foreground color of this action button
     * @param currentBackground   The background color of this action button
     * @param selectedActions     The actions defined for this action button as an array of strings representing the name of the actions
     * @param actionTypesAccepted actions accepted by this action button
     * @param enableSize          true if changing size is allowed
     * @param enablePrice         true if changing price is allowed
     * @param enableRoute         true if changing route is allowed
     * @param enableLeveling      true if leveling is allowed
     */
    public ActionButtonDefinitionDialog(Container parent,
                                        String currentName,
                                        boolean requireConfirm,
                                        Color currentForeground,
                                        Color currentBackground,
                                        Collection<String> selectedActions,
                                        Collection<Class<?>> actionTypesAccepted,
                                        SizeEnabled enableSize,
                                        PriceEnabled enablePrice,
                                        RouteEnabled enableRoute,
                                        boolean enableLeveling) {
        // Each size percentage defaults to "100". They are kept as strings, as the panel takes
        // them.
        this(parent,
                currentName,
                requireConfirm,
                currentForeground,
                currentBackground,
                selectedActions,
                actionTypesAccepted,
                enableSize,
                enablePrice,
                enableRoute,
                enableLeveling,
                "100",
                "100",
                "100");
    }

    /**
     * Creates action button definition dialog.
     *
     * @param parent              parent of this dialog
     * @param currentName         Name of this action button
     * @param requireConfirm      true if this action button requires confirmation
     * @param currentForeground   The foreground color of this action button
     * @param currentBackground   The background color of this action button
     * @param selectedActions     The actions defined for this action button as an array of strings representing the name of the actions
     * @param actionTypesAccepted actions accepted by this action button
     * @param enableSize          true if changing size is allowed
     * @param enablePrice         true if changing price is allowed
     * @param enableRoute         true if changing route is allowed
     * @param enableLeveling      true if leveling is allowed
     * @param originalPct         percentage of original size
     * @param trueUpPct           percentage of trueup size
     * @param leavesPct           percentage of leaves size
     */
    public ActionButtonDefinitionDialog(Container parent,
                                        String currentName,
                                        boolean requireConfirm,
                                        Color currentForeground,
                                        Color currentBackground,
                                        Collection<String> selectedActions,
                                        Collection<Class<?>> actionTypesAccepted,
                                        SizeEnabled enableSize,
                                        PriceEnabled enablePrice,
                                        RouteEnabled enableRoute,
                                        boolean enableLeveling,
                                        String originalPct,
                                        String trueUpPct,
                                        String leavesPct) {
        // The dialog is modal and init ends with setVisible(true). This constructor therefore does
        // not return until the dialog is disposed, and callers read the getters only after it
        // returns.
        super(parent, TITLE, true);

        // Copies each argument into a fresh definition so both constructor styles share one init
        // path.
        ActionButtonDefinition actionDef = new ActionButtonDefinition();
        actionDef.setCurrentName(currentName);
        actionDef.setRequireConfirm(requireConfirm);
        actionDef.setCurrentForeground(currentForeground);
        actionDef.setCurrentBackground(currentBackground);
        actionDef.setSelectedActions(selectedActions);
        actionDef.setActionTypesAccepted(actionTypesAccepted);
        actionDef.setEnableSize(enableSize);
        actionDef.setEnablePrice(enablePrice);
        actionDef.setEnableRoute(enableRoute);
        actionDef.setEnableLeveling(enableLeveling);
        actionDef.setOriginalPct(originalPct);
        actionDef.setTrueUpPct(trueUpPct);
        actionDef.setLeavesPct(leavesPct);

        init(actionDef);
    }

    /**
     * Creates action button definition dialog.
     *
     * @param parent        parent of this dialog
     * @param actionDef     action button definition
     */
    public ActionButtonDefinitionDialog(Container parent,
                                        ActionButtonDefinition actionDef) {
        // Modal, like the other constructor. It returns only after the dialog closes.
        super(parent, TITLE, true);
        init(actionDef);
    }

    /**
     * Builds the content, sizes and places the dialog, then shows it. Everything must be in place
     * before setVisible, because that call blocks until the dialog is disposed.
     */
    private void init(ActionButtonDefinition actionDef) {
        okButton = new JButton(OK_STRING);
        JButton cancelButton = new JButton(CANCEL_STRING);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        getContentPane().setLayout(new BorderLayout());

        // okButton must exist before the panel is built because the panel receives it.
        actionButtonDefinitionPanel = new ActionButtonDefinitionPanel(parent, okButton, actionDef);
        actionButtonDefinitionPanel.adjustButton();
        getContentPane().add(actionButtonDefinitionPanel, BorderLayout.CENTER);

        actionButtonDefinitionPanel.showListPanelIfNeeded();

        okButton.setName("button.ok");                            //NOI18N
        cancelButton.setName("button.cancel");                    //NOI18N

        // Keeps the preferred width and replaces the height. At a scale of 1 the height is 400, or
        // 600 when an order type is accepted, and the width is the preferred width plus 60.
        Dimension dim = this.getPreferredSize();
        dim.height = ScaleUtil.deriveSize(400);
        if (isOrderTypeAccepted(actionDef.getActionTypesAccepted()))
            dim.height = dim.height + ScaleUtil.deriveSize(200);
        dim.width = dim.width + ScaleUtil.deriveSize(60);
        this.setSize(dim);
        setResizable(true);


        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // Keyboard actions are installed on the same OK and Cancel buttons that the listener
        // handles.
        setDefaultLocation(parent);
        installKeyboardActions(okButton, cancelButton);

        // Global hot keys are off while this dialog is open. They are turned back on both by
        // actionPerformed (OK or Cancel) and by this window-closing listener. Each exit path must
        // re-enable them, or they stay off after the dialog goes away.
        GlobalHotKeyManager.activateHotKeyListener(false);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                GlobalHotKeyManager.activateHotKeyListener(true);
            }
        });
        // Must stay the last step. It blocks here until dispose, so nothing after it would run
        // while the dialog is open.
        setVisible(true);
    }

    /**
     * Gets this action button's foreground color.
     *
     * @return foreground color.
     */
    public Color getButtonForeground() {
        // This and the getters below read from the panel, which stays referenced after dispose.
        // They give the values the user left in the dialog, whether OK or Cancel was pressed, so
        // callers check getOkButtonClicked first.
        return actionButtonDefinitionPanel.getButtonForeground();
    }

    /**
     * Gets this action button background color.
     *
     * @return background color.
     */
    public Color getButtonBackground() {
        return actionButtonDefinitionPanel.getButtonBackground();
    }

    /**
     * Gets this action button confirm option.
     *
     * @return true if confirmation is required.
     */
    public boolean isConfirmRequired() {
        return actionButtonDefinitionPanel.isConfirmRequired();
    }

    /**
     * Gets this action button confirm option.
     *
     * @return true if confirmation is required.
     */
    public boolean isConfirmRequired(int index) {
        // The index variants address one entry of a list action button, using the same positions
        // as getActionButtonListName.
        return actionButtonDefinitionPanel.isConfirmRequired(index);
    }

    /**
     * Gets action button leveling configuration.
     *
     * @return true if leveling is enabled.
     */
    public boolean isLevelingEnabled() {
        return actionButtonDefinitionPanel.isLevelingEnabled();
    }

    /**
     * Gets action button leveling configuration.
     *
     * @return true if leveling is enabled.
     */
    public boolean isLevelingEnabled(int index) {
        return actionButtonDefinitionPanel.isLevelingEnabled(index);
    }

    /**
     * Gets this action button enable size choice.
     *
     * @return the size enabling setting.
     */
    public SizeEnabled getSizeEnabled() {
        return actionButtonDefinitionPanel.getSizeEnabled();
    }

    /**
     * Gets this action button enable size choice.
     *
     * @return the size enabling setting.
     */
    public SizeEnabled getSizeEnabled(int index) {
        return actionButtonDefinitionPanel.getSizeEnabled(index);
    }

    /**
     * Gets percentage of original order size.
     *
     * @return percentage of original size
     */
    public String getOriginalPct(int index) {
        return actionButtonDefinitionPanel.getOriginalPct(index);
    }

    /**
     * Gets percentage of true up size.
     *
     * @return percentage of true up size
     */
    public String getTrueUpPct(int index) {
        return actionButtonDefinitionPanel.getTrueUpPct(index);
    }

    /**
     * Gets percentage of leaves size.
     *
     * @return percentage of leaves size
     */
    public String getLeavesPct(int index) {
        return actionButtonDefinitionPanel.getLeavesPct(index);
    }

    /**
     * Gets this action button enable price choice.
     *
     * @return the price enabling setting.
     */
    public PriceEnabled getPriceEnabled() {
        return actionButtonDefinitionPanel.getPriceEnabled();
    }

    /**
     * Gets this action button enable price choice.
     *
     * @return the price enabling setting.
     */
    public PriceEnabled getPriceEnabled(int index) {
        return actionButtonDefinitionPanel.getPriceEnabled(index);
    }

    /**
     * Gets this action button enable route choice.
     *
     * @return the route enabling setting.
     */
    public RouteEnabled getRouteEnabled() {
        return actionButtonDefinitionPanel.getRouteEnabled();
    }

    /**
     * Gets this action button enable route choice.
     *
     * @return the route enabling setting.
     */
    public RouteEnabled getRouteEnabled(int index) {
        return actionButtonDefinitionPanel.getRouteEnabled(index);
    }

    /**
     * Gets this action button spacer option.
     *
     * @return true if this button is a spacer.
     */
    public boolean isListButtonSpacer(int index) {
        return actionButtonDefinitionPanel.isButtonSpacer(index);
    }

    /**
     * Gets this action button name.
     *
     * @return button name.
     */
    public String getButtonName() {
        return actionButtonDefinitionPanel.getButtonName();
    }

    /**
     * Gets percentage of original order size.
     *
     * @return percentage of original size
     */
    public String getOriginalPct() {
        return actionButtonDefinitionPanel.getOriginalPct();
    }

    /**
     * Gets percentage of true up size.
     *
     * @return percentage of true up size
     */
    public String getTrueUpPct() {
        return actionButtonDefinitionPanel.getTrueUpPct();
    }

    /**
     * Gets percentage of leaves size.
     *
     * @return percentage of leaves size
     */
    public String getLeavesPct() {
        return actionButtonDefinitionPanel.getLeavesPct();
    }

    /**
     * Gets the list of actions defined for this action button.
     *
     * @return list of actions listed by their names.
     */
    public Object[] getSelectedActions() {
        return actionButtonDefinitionPanel.getSelectedActions();
    }

    /**
     * Gets action button list attribute.
     *
     * @return true if this button will display an action list
     */
    public boolean getIsActionButtonList() {
        return actionButtonDefinitionPanel.getIsActionButtonList();
    }

    /**
     * Gets the length of this list for a list action button
     *
     * @return length of action list.
     */
    public int getActioinButtonListLength() {
        return actionButtonDefinitionPanel.getActionButtonListLength();
    }

    /**
     * Gets the name of an action by index
     *
     * @return the name of the action button defined for this index
     */
    public String getActionButtonListName(int index) {
        return actionButtonDefinitionPanel.getActionButtonListName(index);
    }

    /**
     * Gets the list of actions defined for this action button.
     *
     * @return list of actions listed by their names.
     */
    public Object[] getActionButtonListActions(int index) {
        return actionButtonDefinitionPanel.getSelectedActions(index);
    }

    /**
     * Gets action button list attribute.
     *
     * @return true if this button will display an action list above the button
     */
    public boolean getActionButtonListOpenAbove() {
        return actionButtonDefinitionPanel.getListOpenAbove();
    }

    /**
     * Sets action button list attribute.
     *
     * @param openAbove true if this button will display an action list above the button
     */
    public void setActionButtonListOpenAbove(boolean openAbove) {
        actionButtonDefinitionPanel.setListOpenAbove(openAbove);
    }

    /**
     * Handles the OK and Cancel buttons.
     *
     * @param e Event associated with the action.
     */
    public void actionPerformed(ActionEvent e) {
        // OK with a null or empty button name shows an error and returns early. The dialog stays
        // open, okButtonClicked stays false, and hot keys stay off until a later OK, Cancel or
        // close. Cancel is never blocked by an empty name.
        String command = e.getActionCommand();
        boolean buttonTitleEmpty = Strings.isNullOrEmpty(getButtonName());
        if (buttonTitleEmpty && OK_STRING.equals(command)) {
            JOptionPane.showMessageDialog(this, "Please add a button title.", "Cannot create Action button", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Hot keys are saved only on OK, so Cancel discards hot key edits.
        if (OK_STRING.equals(command)) {
            okButtonClicked = true;
            actionButtonDefinitionPanel.saveHotKeys();
        } else {
            okButtonClicked = false;
        }
        // Re-enables hot keys before dispose. Dispose releases the modal wait in the constructor.
        GlobalHotKeyManager.activateHotKeyListener(true);
        this.dispose();
    }

    /**
     * Returns whether the OK button was clicked or not.
     *
     * @return <CODE>true</CODE> if the OK button was clicked, <CODE>false</CODE> otherwise.
     */
    public boolean getOkButtonClicked() {
        // False if the dialog was closed from the window frame, since that path never runs
        // actionPerformed.
        return okButtonClicked;
    }

}
