package com.rentazo.fa.view.oe;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.NumberSpinner;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.HTMLMessagePane;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Abstract base for order-entry ticket views. It holds the static trade-button key lists per
 * security type, the click-trading helpers, the symbol-commit checks shown before send or other
 * actions, and the shared urgency helpers that subclasses wire into their own panels.
 */
public abstract class OEView
    extends View
    implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener,
            OrderTypeFilter, PackVertically
{

    private OrderEntryDefaults defaults = null;
    protected OEMasterView masterView = null;
    protected DRManager drManager = null;
    //--------------------------------------------------------------------------------------------
    protected LAFFocusLabel urgencyLabel = null;
    protected UrgencyComboBox urgencyComboBox = null;

    //--------------------------------------------------------------------------------------------
    // Trade button keys per security type
    //
    private static List<String> futuresTradeButtons = new ArrayList<String>();
    private static List<String> stockTradeButtons;
    private static List<String> optionTradeButtons;
    static int DR_TIMER_DELAY;

    // initialize static lists
    static {
        // static init futuresTradeButtons

        futuresTradeButtons.add("button.buy.sell");
        futuresTradeButtons.add("button.buy");
        futuresTradeButtons.add("button.buy.bid");
        futuresTradeButtons.add("button.buy.ask");
        futuresTradeButtons.add("button.buy.mkt");
        futuresTradeButtons.add("button.sell");
        futuresTradeButtons.add("button.sell.bid");
        futuresTradeButtons.add("button.sell.ask");
        futuresTradeButtons.add("button.sell.mkt");

        // static init stockTradeButtons

        stockTradeButtons = new ArrayList<String>();
        stockTradeButtons.add("button.send");
        stockTradeButtons.add("button.buy");
        stockTradeButtons.add("button.buy.bid");
        stockTradeButtons.add("button.buy.ask");
        stockTradeButtons.add("button.buy.mkt");
        stockTradeButtons.add("button.sell");
        stockTradeButtons.add("button.sell.bid");
        stockTradeButtons.add("button.sell.ask");
        stockTradeButtons.add("button.sell.mkt");
        stockTradeButtons.add("button.buycover");
        stockTradeButtons.add("button.buycover.bid");
        stockTradeButtons.add("button.buycover.ask");
        stockTradeButtons.add("button.buycover.mkt");
        stockTradeButtons.add("toggle.button.buycover");
        stockTradeButtons.add("button.sellshort");
        stockTradeButtons.add("button.sellshort.bid");
        stockTradeButtons.add("button.sellshort.ask");
        stockTradeButtons.add("button.sellshort.mkt");
        stockTradeButtons.add("toggle.button.sellshort");
        stockTradeButtons.add("button.ssx");

        // static init optionTradeButtons

        optionTradeButtons = new ArrayList<String>();
        optionTradeButtons.add("button.buy.sell");
        optionTradeButtons.add("button.send");
        optionTradeButtons.add("button.buy");
        optionTradeButtons.add("button.sell");
        optionTradeButtons.add("button.buy.bid");
        optionTradeButtons.add("button.buy.ask");
        optionTradeButtons.add("button.buy.mkt");
        optionTradeButtons.add("button.sell.bid");
        optionTradeButtons.add("button.sell.ask");
        optionTradeButtons.add("button.sell.mkt");
        optionTradeButtons.add("button.buy.open");
        optionTradeButtons.add("button.buy.close");
        optionTradeButtons.add("button.sell.open");
        optionTradeButtons.add("button.sell.close");
        optionTradeButtons.add("button.buy.bid.open");
        optionTradeButtons.add("button.buy.ask.open");
        optionTradeButtons.add("button.sell.bid.open");
        optionTradeButtons.add("button.sell.ask.open");
        optionTradeButtons.add("button.buy.bid.close");
        optionTradeButtons.add("button.buy.ask.close");
        optionTradeButtons.add("button.sell.bid.close");
        optionTradeButtons.add("button.sell.ask.close");

        //-----------------------------
        // Set DR timer delay
        //-----------------------------
        DR_TIMER_DELAY = 3000;
        // Integer.getInteger returns null when the DR_TIMER_DELAY system property is unset or not
        // a valid integer, so the 3000 default then stays. The value is read once, at class load.
        Integer VM_OPTION_DR_TIMER_DELAY = Integer.getInteger("DR_TIMER_DELAY");
        DR_TIMER_DELAY =  (VM_OPTION_DR_TIMER_DELAY != null)?VM_OPTION_DR_TIMER_DELAY:DR_TIMER_DELAY;

    }

    public int getSelectedTradeTypeIfOnlyOne()
    {
        // Always 0 here; subclasses may override.
        return( 0 );

    }

    /**
     * Security types other than futures, options and stock always give false.
     */
    private static boolean hasOnlyOneTradeButton(OECustomTicket customTicket)
    {
        String buttonKey = null;

        OECustomTicket.SecurityType securityType = customTicket.getSecurityType();
        if (OECustomTicket.SecurityType.FUTURES == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(futuresTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.OPTIONS == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(optionTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.STOCK == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(stockTradeButtons, customTicket);
        }

        return (buttonKey != null);
    }

    /**
     * Returns null when the ticket has zero or several trade keys, or when the keyed field has no
     * component holding a JButton. A change ticket always gets the change-order button, whichever
     * key was found.
     */
    public JButton getOneAndOnlyTradeButton(OECustomTicket customTicket,
            Map<String, OECustomTicketLayoutField> componentMap)
    {
        JButton button = null;
        String buttonKey = null;

        OECustomTicket.SecurityType securityType = customTicket.getSecurityType();
        if (OECustomTicket.SecurityType.FUTURES == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(futuresTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.OPTIONS == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(optionTradeButtons, customTicket);
        }
        else if (OECustomTicket.SecurityType.STOCK == securityType) {
            buttonKey = getOneAndOnlyTradeButtonKey(stockTradeButtons, customTicket);
        }

        if (buttonKey != null) {
            if (isChangeTicket())
                button = getChangeOrderButton(); // different ticket, different button
            else {
                OECustomTicketLayoutField layoutField = componentMap.get(buttonKey);
                if (layoutField != null) {
                    Component comp = layoutField.getFieldComponent(); // could be JButton or JPanel
                    if (comp != null) {
                        button = findJButton(comp);
                    }
                }
            }
        }

        return button;
    }

    /**
     * Returns a key only when exactly one key of the list is on the ticket. For example, only
     * "button.buy" present gives "button.buy", while "button.buy" plus "button.sell" gives null,
     * as does no key at all. List order changes which key is seen first but never the result.
     */
    private static String getOneAndOnlyTradeButtonKey(List<String> tradeButtonKeys, OECustomTicket customTicket)
    {
        String tradeButtonKey = null;

        for (String key : tradeButtonKeys) {
            if (!customTicket.containsFieldKey(key))
                continue;
            if (tradeButtonKey != null) { // discovered a second one -- not eligible
                tradeButtonKey = null;
                break;
            }
            tradeButtonKey = key; // discovered a possible only one -- could be invalidated by discoveries of later keys
        }

        return tradeButtonKey;
    }

    /**
     * Depth-first search that returns the first JButton in component order, or null when there is
     * none.
     */
    private static JButton findJButton(Component component)
    {
        if (component == null)
            return null;

        if (component instanceof JButton)
            return (JButton)component;

        if (component instanceof Container) {
            Component[] components = ((Container)component).getComponents();
            for (int i = 0; i < components.length; i++) {
                JButton button = findJButton(components[i]);
                if (button != null)
                    return button;
            }
        }

        return null;
    }

    //--------------------------------------------------------------------------------------------
    // Click Trading Methods
    //
    public boolean isClickTradingPushPinSelected()
    {
        // A market-maker parent frame takes precedence over the toolbar. With neither, push-pin
        // trading is off.
        if (mainFrame instanceof OEMMParentFrame) {
            OEMMParentFrame oeMMParentFrame = (OEMMParentFrame)mainFrame;
            OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
            return oeMMParentView.isPushPinSelected();
        }
        else if (getToolBar() != null) {
            return getToolBar().isPushPinSelected();
        }

        return false;
    }

    public void closingClickTradingWindow()
    {
        getSymbolTextField().setText(""); // clear the symbol display
        // Plugins get event 1 and then event 11, and only after the symbol text is cleared.
        notifyPlugins(this,
                new AutoPluginActionEvent(this, 1, null));
        notifyPlugins(this,
                new AutoPluginActionEvent(this, 11, null));
        clearAllPMSCompliancePlugin();
    }

    //--------------------------------------------------------------------------------------------

    /** Returns false and shows an error dialog if the spinner's last commit failed while it is enabled */
    protected boolean checkSpinnerLastCommitValid(NumberSpinner spinner, JLabel spinnerLabel,
            String defaultLabel)
    {
        boolean valid = true; // innocent until proven guilty
        // Reading the flag also resets it, so a failure that happens while the spinner is disabled
        // is dropped, not reported later.
        boolean commitFailed = spinner.getAndResetLastCommitFailed();
        if (commitFailed && spinner.isEnabled()) {
            valid = false;
            String spinnerName = null;
            if (spinnerLabel != null)
                spinnerName = spinnerLabel.getText().trim();

            if (spinnerName == null || spinnerName.length() == 0)
                spinnerName = defaultLabel; // use fall-back label

            // A label like "Qty:" is shown as "Qty". A label that is only ":" ends up empty and
            // falls back to defaultLabel, so defaultLabel must not be null whenever the label may
            // be missing or blank.
            if (spinnerName.endsWith(":"))
                spinnerName = spinnerName.substring(0, spinnerName.length() - 1);
            if (spinnerName.length() == 0)
                spinnerName = defaultLabel; // use fall-back label

            String errMsg =
                "An invalid " + spinnerName + " was detected\n\n" + "The field was reset to the last valid value. \n"
                    + "Please review and re-enter the value if needed. ";
            OEViewLogUtil.showErrorString(errMsg, this);
            spinner.requestFocusInWindow();
        }

        return valid;
    }

    public void revalidateLayoutForClickTrading()
    {
        // override in subclass if necessary
    }

    /**
     * Same check as isSymbolReadyForAction; only the warning text differs.
     */
    public boolean isSymbolReadyForSend()
    {
        OEView oeView = this;
        Object parent = getParentILFrame();

        boolean ready = verifySymbolTextIsCommitted(oeView, parent);
        if (!ready)
            showNotReadyMessage(oeView, true);

        return ready;
    }

    public boolean isSymbolReadyForAction()
    {
        OEView oeView = this;
        Object parent = getParentILFrame();

        boolean ready = verifySymbolTextIsCommitted(oeView, parent);
        if (!ready)
            showNotReadyMessage(oeView, false);

        return ready;
    }

    private static void showNotReadyMessage(Component parent, boolean forSend)
    {
        String htmlText = null;

        if (forSend) {
            htmlText =
                "<html><b>Symbol Error</b><p>The symbol typed or cycled was not complete.<p>"
                    + "You must always press [Enter] or [Tab] to resolve the symbol and "
                    + "<br>update the ticket fields with the default values for that symbol "
                    + "<br>before you send the order." + "<p>Please verify your order fields are correct and send the order again.</html>";
        }
        else {
            htmlText =
                "<html><b>Symbol Error</b><p>The symbol typed or cycled was not complete.<p>"
                    + "You must always press [Enter] or [Tab] to resolve the symbol and "
                    + "<br>update the ticket fields with the default values for that symbol "
                    + "<br>before performing other actions.</html>";
        }

        HTMLMessagePane htmlMessagePane = new HTMLMessagePane();
        htmlMessagePane.setText(htmlText);

        JOptionPane.showMessageDialog(parent, htmlMessagePane, "Symbol Error", JOptionPane.WARNING_MESSAGE);

        // The dialog shows HTML, and the log gets the same text as plain lines.
        StringOut.println(htmlToPlainText(htmlText)); // allow the error to get into the log files in a legible format
    }

    // Converts HTML to plain text.
    // This converter can also be used on plain text, i.e. it will not harm plain text. 

    public static String htmlToPlainText(String html)
    {
        String plain = html;

        //
        // here's the meat, cut it down all they way down to plain text
        //
        plain = plain.replace("<br>", "\n");
        plain = plain.replace("<p>", "\n");
        plain = plain.replaceAll("&nbsp;", " ");
        plain = plain.replaceAll("&emsp;", "   ");
        // no matter what tags are left - just delete them
        plain = plain.replaceAll("\\<.*?>", "");
        // remove any remaining HTML entities
        plain = plain.replaceAll("\\&.*?\\;", "");

        return plain;
    }

    /**
     * Ready only when a symbol is subscribed and every field still checked holds one of three
     * forms of it, compared ignoring case. The third form is the non-true display string with "r"
     * appended, so if getDisplaySymbolString(false) gives "IBM", then "ibm" and "IBMr" both pass.
     * Options tickets never check the parent field.
     */
    protected static boolean verifySymbolTextIsCommitted(OEView oeView, Object parent)
    {
        SymbolData sd = oeView.getSubscribedSymbolData();
        SymbolTextField ticketSymbolField = oeView.getSymbolTextField();

        SymbolTextField parentSymbolField = null;
        if (!(oeView instanceof OptionsTicket)) {
            if (parent instanceof OEMMParentFrame) {
                OEMMParentFrame parentFrame = (OEMMParentFrame)parent;
                parentSymbolField = parentFrame.getOEMMView().getSymbolTextFieldMM();
            }
            // When the parent frame returns this ticket's own field, it is dropped so the same
            // text is not checked twice.
            if (parentSymbolField == ticketSymbolField)
                parentSymbolField = null;
        }

        boolean ready = true;

        if (sd == null) {
            ready = false;
        }
        else {
            // compare actual symbol to fields' values
            String sdDisplaySymbol1 = sd.getDisplaySymbolString(true);
            String sdDisplaySymbol2 = sd.getDisplaySymbolString(false);
            String sdDisplaySymbol3 = sdDisplaySymbol2 + "r";

            if (ticketSymbolField != null) {
                String text = ticketSymbolField.getTextField().getText();
                if (!sdDisplaySymbol1.equalsIgnoreCase(text) && !sdDisplaySymbol2.equalsIgnoreCase(text)
                    && !sdDisplaySymbol3.equalsIgnoreCase(text)) {
                    ready = false;
                }
            }
            if (ready && parentSymbolField != null) {
                String text = parentSymbolField.getTextField().getText();
                if (!sdDisplaySymbol1.equalsIgnoreCase(text) && !sdDisplaySymbol2.equalsIgnoreCase(text)
                    && !sdDisplaySymbol3.equalsIgnoreCase(text)) {
                    ready = false;
                }
            }
        }

        return ready;
    }

    static protected boolean isAccountRejectOrdersNoTargets(OEMessageAccount accountMessage)
    {
        boolean reject = false;
        if (accountMessage != null) {
            int accountType = 0;
            try {
                accountType = accountMessage.getAccountType();
            }
            catch (Exception ex) {}
            // Tests the single bit 0x40000000 (bit 30). If getAccountType throws, the type stays
            // 0, and a null message never rejects.
            reject = (accountType & 0x40000000) != 0;
        }
        return reject;
    }

    protected void createTargetStateChanged(boolean createTargetSelected)
    {
        // do nothing here, implement in subclasses
    }

    public void setActiveSymbol(String subscribeStr)
    {
        // Writes to the master view's current ticket, not necessarily this one, so masterView must
        // be set.
        OESymbolTextField symbolTextField = masterView.getCurrentView().getSymbolTextField();
        if (symbolTextField != null) {
            symbolTextField.setText(subscribeStr);
        }
    }

    public void updateAdjTargetDefaults()
    {
        // do nothing here, implement in subclasses
    }

    //--------------------------------------------------------------------------------------------

    public static class ChangeOrderAdjTarget
        extends JPanel
    {

        private OEView view = null;
        private JCheckBox adjustTargetCheckBox = new JCheckBox(OrderEntryStrings.UPDATE_TARGET_WITH_CHANGE_ORDER);
        private boolean defaultUpdateTargetSelected = false;
        private boolean updateTargetPrefEnabled = false;
        private boolean isChangeOrder = false;
        private boolean hasTarget = false;

        public ChangeOrderAdjTarget(OEView view)
        {
            super();
            this.view = view;
            // Configure the checkbox
            adjustTargetCheckBox.setBorder(BorderFactory.createEmptyBorder());
            adjustTargetCheckBox.setMargin(new Insets(0, 0, 0, 0));
            // A 2px spacer row sits above the checkbox in row 2.
            setLayout(new FormLayout("left:default:grow", "2px, default"));
            add(adjustTargetCheckBox, "1,2");
            setVisible(false);
        }

        public void updateDefaults(OrderEntryDefaults defaults)
        {
            // The preference applies only where CompanyBrand.isSAC() is true. The checkbox
            // defaults to selected only when the preference is enabled.
            updateTargetPrefEnabled = CompanyBrand.isSAC()
                && defaults.getBooleanProperty(null, "tms.showAdjTargetSizeInChangeOrder", false);
            defaultUpdateTargetSelected =
                updateTargetPrefEnabled
                    && defaults.getBooleanProperty(null, "tms.updateTargetQTYPriceOrRefID", true);
            updateVisibleState();
        }

        public boolean isAdjustTargetSize()
        {
            // A hidden or disabled checkbox never counts as adjusting, even if it is still
            // selected.
            boolean adjustTarget =
                isChangeOrder && hasTarget && isVisible() && adjustTargetCheckBox.isEnabled()
                    && adjustTargetCheckBox.isSelected();
            return adjustTarget;
        }

        public void doChangeOrder(OEMessage message)
        {
            if (isAdjustTargetSize()) {
                // Field 1548 is either present and true or absent; it is never sent as false.
                message.replaceField(new OEFieldBoolean(1548, true));
            }
            else {
                // Leave the flag out when the target is not adjusted
                message.deleteField(1548);
            }
        }

        public void setOrderMessage(OEMessage message)
        {
            if (message == null) {
                hasTarget = false;
            }
            else {
                // A null message, or one without field 36903, hides the panel.
                hasTarget = message.getLong(36903) != null;
            }
            updateVisibleState();
        }

        public void setIsChangeOrder(boolean isChangeOrder)
        {
            this.isChangeOrder = isChangeOrder;
            updateVisibleState();
        }

        public void updateSize(int origOrderSize, int changeOrderSize)
        {
            revalidate();
            repaint();
        }

        private void updateVisibleState()
        {
            // Layout is redone and the checkbox reset only when visibility actually flips. A
            // user's choice therefore survives repeated updates while the panel stays visible, and
            // goes back to the default each time it reappears.
            boolean wasVisible = isVisible();
            boolean nowVisible = updateTargetPrefEnabled && isChangeOrder && hasTarget;
            setVisible(nowVisible);
            if (wasVisible != nowVisible) {
                invalidate();
                if (view != null) {
                    view.packVerticallyLater();
                }
                if (nowVisible) {
                    // Reset the selected state based on the default value
                    adjustTargetCheckBox.setSelected(defaultUpdateTargetSelected);
                }
            }
        }
    }

    /**
     * These getters return the shared static lists themselves, so changes made through them affect
     * every ticket and the one-button checks.
     */
    public static List<String> getFuturesTradeButtons()
    {
        return futuresTradeButtons;
    }

    public static List<String> getStockTradeButtons()
    {
        return stockTradeButtons;
    }

    public static List<String> getOptionTradeButtons()
    {
        return optionTradeButtons;
    }

    // urgency common methods
    // -----------------------------------------------------------------------------------------------------------
    /**
     * Create the urgency label and combo box when target urgency is allowed, and set the prototype for proper auto size.
     * CALLER MUST add the urgencyComboBox to the panel at his/her discretion
     */
    protected void initUrgencyFields()
    {
        // When urgency is not allowed, both fields stay null, and every urgency helper below then
        // does nothing or returns null.
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {

            urgencyLabel = new LAFFocusLabel("Urgency");
            urgencyComboBox = new UrgencyComboBox();
            // The prototype fixes the combo width to that text whatever the items are.
            urgencyComboBox.setPrototypeDisplayValue("mmmmmmmm");
            urgencyLabel.setLabelFor(urgencyComboBox);

        } // end if enabled
    }

    /**
     * Load the configured notes for the selected urgency into the special instructions field
     *
     * @param specialInstructionsField
     */
    protected void checkUrgencySpecialInstructions(SpecialHandlingInstructions specialInstructionsField)
    {
        if (urgencyComboBox != null && specialInstructionsField != null) {
            String urgency = urgencyComboBox.getUrgency();
            // An empty urgency is treated the same as no selection.
            if (!Strings.isNullOrEmpty(urgency)) {
                specialInstructionsField.loadConfiguredNotes(urgency);
            }
        } // end if 
    }

    /** Get the selected urgency (if any) */
    protected String getSelectedUrgency()
    {
        String selection = null;
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                selection = urgency;
            }
        } // end if
        return selection;

    }

    /** Get the configured default Special Instruction for the selected urgency */
    protected String getUrgencyDefaultSpecialInstruction()
    {
        String defaultOrderType = null;
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                defaultOrderType = OETargetUrgencyData.getDefaultSpecialInstruction(urgency);
            }
        } // end if        
        return defaultOrderType;
    }

    /** Set the configured default Special Instruction for the selected urgency, if any */
    protected void setUrgencyDefaultSpecialInstruction(SpecialHandlingInstructions specialInstructionsField)
    {
        if (urgencyComboBox != null && specialInstructionsField != null) {
            String defaultInstruction = getUrgencyDefaultSpecialInstruction();
            if (defaultInstruction != null) {
                specialInstructionsField.setInstructions(defaultInstruction);
            }
        }
    }

    /***
     * Removes the order types that the selected urgency does not allow from the given list.
     * 
     * @param orderTypeList
     ***/
    protected void checkUrgencyFilteredOrderTypes(List<OEFieldOrderType> orderTypeList)
    {
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                List<OEFieldOrderType> filter = OETargetUrgencyData.getOrderTypesAllowed(urgency);
                // A null or empty allowed list means no restriction, so the list is left
                // untouched.
                if (filter != null && !filter.isEmpty()) {
                    // Look at each order type in the unfiltered list and remove if it doesn't match the allowed order types for this urgency
                    for (int x = orderTypeList.size() - 1; x >= 0; x--) {

                        OEFieldOrderType orderType = orderTypeList.get(x);
                        if (!isOrderTypeAllowed(orderType, filter)) {
                            orderTypeList.remove(x);
                        }

                    }
                }
            }
        }
    }

    /** Get the configured default Order Type for the selected urgency */
    protected String getUrgencyDefaultOrderTypes()
    {
        String defaultOrderType = null;
        if (urgencyComboBox != null) {
            String urgency = urgencyComboBox.getUrgency();
            if (!Strings.isNullOrEmpty(urgency)) {
                defaultOrderType = OETargetUrgencyData.getDefaultOrderType(urgency);
            }
        } // end if        
        return defaultOrderType;
    }

    /** Set the configured default Order Type for the selected urgency, if any */
    protected void setUrgencyDefaultOrderType()
    {
        String defaultOrderType = getUrgencyDefaultOrderTypes();
        if (defaultOrderType != null) {
            OrderTypeComboBox cb = getOrderTypeCB();
            if (cb != null) {
                // The combo box must have a selection here, or the equals call fails.
                Object selected = cb.getSelectedItem();
                if (!selected.equals(defaultOrderType)) {
                    OEFieldOrderType urgencyDefaultOType = new OEFieldOrderType(defaultOrderType);
                    cb.setSelectedItem(urgencyDefaultOType);
                }
            }
        }
    }

    public String getDRUrgencyString()
    {
        String urgency = null; // null when the urgency combo box is not showing
        // isShowing is false when the box is hidden or not in a displayed window, so the result is
        // null even when an urgency is selected.
        if (urgencyComboBox != null && urgencyComboBox.isShowing()) {
            urgency = urgencyComboBox.getUrgency();
        }

        return( urgency );
    }

    public UrgencyComboBox getDRUrgency()
    {
        UrgencyComboBox comboBox = null; // null when the urgency combo box is not showing
        if (urgencyComboBox != null && urgencyComboBox.isShowing()) {
            comboBox = urgencyComboBox;
        }

        return( comboBox );
    }

    /**
     * Set the urgency combo box to match the given target's urgency.
     *
     * @param target New urgency will be set from this target.
     */
    protected void doTargetUrgencyOverride(NTarget target)
    {
        if (OECustomTargetTicketDefs.isAllowTargetUrgency() && target != null && urgencyComboBox != null) {
            String wireValue = target.getUrgencyWireValue();
            // An empty wire value, or one with no display mapping, leaves the current selection
            // unchanged.
            if (!Util.isEmpty(wireValue)) {
                String displayValue = UrgencyComboBox.getDisplayValue(wireValue);
                if (!Util.isEmpty(displayValue)) {
                    if (drManager != null) {
                        // Detaching drManager keeps this programmatic selection from reaching it
                        // as a user action.
                        urgencyComboBox.removeActionListener(drManager); // detach the DR listener while the selection changes
                    }
                    urgencyComboBox.setSelectedItem(displayValue);
                    if (drManager != null) {
                        urgencyComboBox.addActionListener(drManager); // reset listener when done
                    }
                }
            }
            return;
        } // end if
    }

}
