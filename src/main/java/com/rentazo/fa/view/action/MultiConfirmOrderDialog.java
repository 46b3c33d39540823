/*
 * Modeless confirmation dialog for a multi-order action. It hosts a MultiLegConfirmPanel that
 * shows and edits the action, and handles the Send and Cancel buttons in actionPerformed. On Send
 * it commits half-typed size or price text, validates and freezes the panel, and passes the event
 * to the registered listener if there is one. The dialog then closes when the action reports
 * completion, on Cancel, or when close-on-error applies; otherwise it unfreezes and restores the
 * action list. Placement depends on whether click trading launched the order, and the position at
 * close is kept in a static field that all instances share.
 */
package com.rentazo.fa.view.action;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.event.mm.MMEntrySelectedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.PackHorizontally;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.fa.view.util.ScreenBoundsUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.InvocationTargetException;
import java.util.EventObject;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

@SuppressWarnings( { "serial" })
public class MultiConfirmOrderDialog extends NiDialog implements ActionListener, WindowListener, PackVertically, PackHorizontally {
    public static final String LOAD = null;

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                                IdeaLinkResourceLocationIdentifier
                                                                                                        .getResourceLocationIdentifier());
    protected static ResourceBundle actionStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    // The button labels also serve as action commands: actionPerformed compares the event's
    // command with OK_STRING and CANCEL_STRING, so these strings decide which branch runs.
    protected static final String OK_STRING = actionStringBundle.getString("BCOD_Send_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    // Set true on Send, set false on Cancel, and set false again when the dialog stays open, so it
    // is still true only after a Send that closed the dialog.
    protected boolean okButtonClicked = false;
    protected MultiLegConfirmPanel multiLegConfirmPanel;
    protected ILFrame parentFrame;
    protected ActionListener listener;
    protected static boolean first = true;
    // Written from getLocationOnScreen when a dialog closes, and reused by the next dialog not
    // launched by click trading unless the system property disableRememberLastActionPosition is
    // true.
    protected static java.awt.Point lastPosition;
    private MultiOrderAction action;

    // Read from the action's attributes in the constructor; it selects mouse-based placement both
    // here and in repack.
    boolean launcedByClickTrading = false;
    
    // Holds the value under attribute key 61733 only when that value is a MouseEvent; when it is
    // null, placement falls back to the default location.
    MouseEvent mouseEvent = null;

    // The panel is built and the dialog packed before placement, so the deferred centering below
    // reads getBounds with the packed size.
    public MultiConfirmOrderDialog(ILFrame parent, String title, MultiOrderAction action) {
        super(parent.getFrame(), title, false);
        this.parentFrame = parent;

        getContentPane().setLayout(new BorderLayout());
        this.action = action;
        multiLegConfirmPanel = new MultiLegConfirmPanel(this, parent, false, action);
        getContentPane().add(multiLegConfirmPanel, BorderLayout.CENTER);
        pack();
        // A null attribute map leaves click trading off and the mouse event null, which leads to
        // the ordinary placement branch.
        OrderAttributes attributes = (OrderAttributes) action.getAttributes();
        if (attributes != null) {
            BooleanAttribute clickTradingAttr = (BooleanAttribute) attributes.get(65101);
            if (clickTradingAttr != null) {
                this.launcedByClickTrading = clickTradingAttr.getBoolean();
            }
            Object temp = attributes.get(61733);
            if (temp instanceof MouseEvent) {
                mouseEvent = (MouseEvent) temp;
            }
        }
        if (launcedByClickTrading) {
            // In the default MDI mode the dialog goes to the mouse position in the main frame's
            // content pane; getMousePosition returns null when the pointer is outside that pane,
            // and the default location is used instead.
            if (ILFrame.isDefaultMDI()) {
                Point mousePosition = ILFrame.getMainFrame().getContentPane().getMousePosition();
                if (mousePosition != null) {
                    setLocation(mousePosition);
                } else if (parentFrame != null) {
                    setDefaultLocation(parentFrame.getFrame());
                } else {
                    setDefaultLocation(null);
                }
            } else {
                // Outside MDI mode, placement runs later on the event queue, after the constructor
                // returns. If the order-entry defaults ask for centering, ClickTradingUtil
                // computes the point; otherwise the screen location of the click is used. With no
                // mouse event, the default location applies.
                javax.swing.SwingUtilities.invokeLater(() -> {
                    OrderEntryDefaults defaults = OESettingsData.getDefaults();
                    boolean centerOnScreen = ClickTradingUtil.isCenterOnScreen(defaults);
                    Point location = null;
                    if (mouseEvent != null) {
                        if (centerOnScreen) {
                            location = ClickTradingUtil.getCenterOnScreenPoint(getBounds(), mouseEvent);
                        } else {
                            location = mouseEvent.getLocationOnScreen();
                        }
                    }
                    if (location != null) {
                        setLocation(location);
                    } else {
                        if (parentFrame != null) {
                            setDefaultLocation(parentFrame.getFrame());
                        } else {
                            setDefaultLocation(null);
                        }
                    }
                });
            }
        } else {
            // Ordinary launches start at the default location relative to the parent frame, then
            // move to the remembered position if one exists.
            if (parentFrame != null) {
                setDefaultLocation(parentFrame.getFrame());
            } else {
                setDefaultLocation(null);
            }

            // Boolean.getBoolean reads a JVM system property, so starting with
            // -DdisableRememberLastActionPosition=true keeps every dialog at its default location.
            if (lastPosition != null && !Boolean.getBoolean("disableRememberLastActionPosition")) {
                setLocation(lastPosition);
            }
        }

        // The registration key includes the parent frame's string form, so only market-maker
        // selections raised for that frame reach this dialog; actionPerformed removes the
        // registration under the same key when the dialog closes.
        EventRegistry.addListener("MMEntrySelectedEvent" + parentFrame.toString(),
                                  new MMEntrySelectedListener(this));
        // Among the window callbacks only windowOpened does anything: it moves focus into the
        // panel.
        addWindowListener(this);
    }

    // Resizes to the preferred size and, when asked to recenter, places the dialog again. A
    // click-trading dialog is kept on screen around the click point, and nothing moves if it has
    // no mouse event. Other dialogs return to the default location only when no remembered
    // position is in use.
    public void repack(boolean recenter) {
        pack();
        if (recenter) {
            if (isLauncedByClickTrading()) {
                if (getMouseEvent() != null) {
                    ScreenBoundsUtil.checkScreenBoundsDialog(this, getMouseEvent().getLocationOnScreen());
                }
            } else if (lastPosition == null || Boolean.getBoolean("disableRememberLastActionPosition")) {
                if (parentFrame != null) {
                    setDefaultLocation(parentFrame.getFrame());
                } else {
                    setDefaultLocation(null);
                }
            }
        }
    }

    // Takes only the preferred height and keeps the current width, so a dialog the user widened
    // stays wide.
    public void packVertically() {
        Dimension current = getSize();
        Dimension pref = getPreferredSize();
        current.height = pref.height;
        setSize(current);
    }

    // With onlyIfWider true the width can only grow: current 500 with preferred 420 stays 500,
    // while preferred 620 gives 620. With false it always takes the preferred width.
    public void packHorizontally(boolean onlyIfWider) {
        Dimension current = getSize();
        Dimension pref = getPreferredSize();
        if (pref.width > current.width || !onlyIfWider) {
            current.width = pref.width;
            setSize(current);
        }
    }

    // Copies text still being typed in the size and price editors into their values before the
    // panel validates. Any exception is logged and ignored, so Send goes on.
    private void commitOverrideSpinners(ActionEvent e) {
        try {
            JComponent sizeComp = multiLegConfirmPanel.getOrderSizeComponent();
            if (sizeComp instanceof SizeIncrementEditor) {
                SizeIncrementEditor size = (SizeIncrementEditor) sizeComp;
                String editText = size.getCurrentEditValue();
                // Allow for 20k entry to override fields
                if (editText.matches("\\d*[mkMK]")) {
                    // Each suffix letter is replaced by three zeros, so "20k" becomes "20000"; m
                    // and M are handled the same way as k.
                    editText = editText.replaceAll("[mkMK]", "000");
                    size.setCurrentEditValue(editText);
                }
                String text = size.getText();
                int editTextNum = Util.parseInt(editText);
                int textNum = Util.parseInt(text);
                Object obj = size.getValue();
                // Text and committed value are compared as numbers. If they differ, the edit is
                // committed. If they are equal, a commit is forced only when Send was pressed by
                // key and the field is enabled, and the value captured before the commit is then
                // put back.
                if (textNum != editTextNum) {
                    size.commitEditNotEmpty();
                } else {
                    Object sourceObj = e.getSource();
                    if (sourceObj instanceof NColoredButton) {
                        // The user didn't commit/modify input field. So user should keep current field value.
                        // Test whether user clicked enter key on the button.
                        NColoredButton buttonComp = (NColoredButton) sourceObj;
                        if (buttonComp.isLastInputMethodKeyPress() && size.isEnabled()) {
                            size.commitEditNotEmpty();
                            size.setValue(obj);
                        }
                    }
                }
            }
            JComponent priceComp = multiLegConfirmPanel.getOrderPriceComponent();
            if (priceComp instanceof PriceIncrementEditor) {
                // If the order price component is not enabled it typically means
                // the order type is market and the multiline shows no values for the order price field.
                // In that case we don't need commit the type in the order price field.
                boolean isEnabled = priceComp.isEnabled();
                if (isEnabled) {
                    PriceIncrementEditor price = (PriceIncrementEditor) priceComp;
                    String editText = price.getCurrentEditValue();
                    String text = price.getText();
                    double editTextNum = Util.parseDouble(editText);
                    double textNum = Util.parseDouble(text);
                    // As with size, differing numbers commit the edit; equal numbers after a key
                    // press commit and then set the number parsed from the text.
                    if (textNum != editTextNum) {
                        price.commitEditNotEmpty();
                    } else {
                        Object sourceObj = e.getSource();
                        if (sourceObj instanceof NColoredButton) {
                            // Same check here for the order price field
                            NColoredButton buttonComp = (NColoredButton) sourceObj;
                            if (buttonComp.isLastInputMethodKeyPress()) {
                                price.commitEditNotEmpty();
                                price.setValue(editTextNum);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            StringOut.printException(ex);
        }
    }

    // The order of the Send steps matters: clear the abort state, commit pending text, validate,
    // then freeze the panel. Only after the listener has run does the method decide whether to
    // close.
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        if (OK_STRING.equals(command)) {
            action.clearAbort();
            // Commit any pending edits in the override spinners.
            commitOverrideSpinners(e);

            okButtonClicked = true;
            multiLegConfirmPanel.validateData();
            multiLegConfirmPanel.setFrozen(true);
        } else {
            multiLegConfirmPanel.notifyCanceled();
            okButtonClicked = false;

        }
        
        // createOriginalActionList is called only for Send and only when a listener is set, just
        // before the listener handles the event; if the order does not complete, the else branch
        // below restores that list.
        if (listener != null){
            if (okButtonClicked)
                action.createOriginalActionList();
            listener.actionPerformed(e);
        }
        // The setting is stored as text and parsed with Boolean.valueOf, so any value other than
        // "true" in any letter case counts as false.
        boolean closeOnError = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.closeonerror"));
        // Close on error only applies to SAC.
        if(!CompanyBrand.isSAC()) {
            closeOnError = false;
        }
        // On close the position is saved for the next dialog, the panel is cleaned up, the event
        // registration is removed and the dialog is disposed. getLocationOnScreen throws
        // IllegalComponentStateException when the dialog is not showing, and lastPosition then
        // stays unchanged.
        if (action.isOrderCompleted() || CANCEL_STRING.equals(command) || closeOnError) {
            String orderSentDebugString = ". Order was sent.";
            if (!action.isOrderCompleted()) {
                orderSentDebugString = ". Order was cancelled.";
            }
            try {
                lastPosition = getLocationOnScreen();
            } catch (java.awt.IllegalComponentStateException ex) {
                ex.printStackTrace();
            }
            multiLegConfirmPanel.cleanup();
            EventRegistry.removeListener("MMEntrySelectedEvent" + parentFrame.toString(), this);
            StringOut.println("Done with confirm dialog. Button selected: " + command + orderSentDebugString);
            dispose();
        } else {
            // Staying open after Send makes the dialog editable again: the flag is cleared, the
            // panel unfrozen and the action list restored, so the user can send again.
            okButtonClicked = false;
            multiLegConfirmPanel.setFrozen(false);
            action.restoreOriginalActionList();
        }
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    // Copies the panel's current edits into the given action; nothing happens while the panel is
    // null.
    public void updateValues(MultiOrderAction action) {
        if (multiLegConfirmPanel != null) {
            multiLegConfirmPanel.updateActionFromPanel(action);
        }
    }

    public void updateValues(SingleOrderAction action) {
        if (multiLegConfirmPanel != null) {
            multiLegConfirmPanel.updateActionFromPanel(action);
        }
    }

    // Builds "<display name> Confirm :<symbol>", for example "Buy Confirm :XYZ". The symbol is
    // appended only when attribute 65335 holds SymbolData, and a null action gives an empty title.
    public String getTitle(MultiOrderAction action) {
        String title = "";
        if (action != null) {
            title = action.getDisplayName();
            title += " Confirm :";
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    title += ((SymbolData) temp).getDisplaySymbolString();
                }
            }
        }
        return title;
    }

    public String getTitle(SingleOrderAction action) {
        String title = "";
        if (action != null) {
            title = action.getDisplayName();
            title += " Confirm :";
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    title += ((SymbolData) temp).getDisplaySymbolString();
                }
            }
        }
        return title;
    }

    // Refreshes the panel's fields from the action, then retitles the dialog with getTitle so the
    // shown symbol matches.
    public void updatePanel(MultiOrderAction action) {
        if (multiLegConfirmPanel != null) {
            multiLegConfirmPanel.updatePanelFromAction(action);
            setTitle(getTitle(action));
        }
    }

    public void updatePanel(SingleOrderAction action) {
        if (multiLegConfirmPanel != null) {
            multiLegConfirmPanel.updatePanelFromAction(action);
            setTitle(getTitle(action));
        }
    }

    public void windowOpened(WindowEvent e) {
        multiLegConfirmPanel.setDefaultFocusPanel();
    }

    public void windowClosing(WindowEvent e) {

    }

    public void windowClosed(WindowEvent e) {

    }

    public void windowIconified(WindowEvent e) {

    }

    public void windowDeiconified(WindowEvent e) {

    }

    public void windowActivated(WindowEvent e) {

    }

    public void windowDeactivated(WindowEvent e) {

    }

    public void selectLeg(int legNum) {
        multiLegConfirmPanel.selectLeg(legNum);
    }

    // Receives market-maker entry selections, possibly from a thread other than the event thread,
    // and applies them to the panel on the Swing event thread.
    class MMEntrySelectedListener extends EREventListener implements Runnable {

        protected MMEntrySelectedEvent event;

        public MMEntrySelectedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof MMEntrySelectedEvent) {
                doEvent((MMEntrySelectedEvent) event);
            }
        }

        /**
         * The event is kept in a field for run to read and cleared afterwards. invokeAndWait
         * blocks the caller until run finishes; an interruption or an exception thrown in run is
         * only printed.
         */
        public void doEvent(MMEntrySelectedEvent event) {
            this.event = event;
            try {
                EventQueue.invokeAndWait(this);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            }
            this.event = null;
        }

        @Override
        public void run() {
            // A size value is cast to int, so 250.7 becomes 250. A price is passed with true as
            // the second argument of setPrice.
            if (event != null) {
                boolean isPrice = event.isPrice();
                if (isPrice) { // price
                    double oldPrice = multiLegConfirmPanel.getPrice();
                    if (oldPrice != Double.MAX_VALUE) // only assign the value when an old price exists
                        multiLegConfirmPanel.setPrice(event.getValue(), true);
                } else { // size
                    multiLegConfirmPanel.setSize((int) event.getValue());
                }
            }
        }
    }

    // The listener receives each button event after the dialog's own handling and before the close
    // decision. Without a listener nothing is forwarded and createOriginalActionList is not
    // called.
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    // Shows the dialog over a bare ILFrame, trying the Windows look and feel first and ignoring
    // any failure to load it.
    public static void main(String[] args) {
        try {
            javax.swing.UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception ex) {}


        com.rentazo.fa.view.ILFrame frame = new com.rentazo.fa.view.ILFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        frame.setVisible(true);

        MultiConfirmOrderDialog multiConfirmOrderDialog = new MultiConfirmOrderDialog(frame, "Confirm Multi-Legged Order", null);
        multiConfirmOrderDialog.setVisible(true);
        if (multiConfirmOrderDialog.getOkButtonClicked()) {
        }
    }

    public void doCycledTargetIfNeeded() {
        multiLegConfirmPanel.doCycledTargetIfNeeded();
    }

    public SymbolData getSymbolData() {
        return multiLegConfirmPanel.getSymbolData();
    }

    public boolean isLauncedByClickTrading() {
        return launcedByClickTrading;
    }

    // repack uses this event's screen location to keep a click-trading dialog near the click.
    public MouseEvent getMouseEvent() {
        return this.mouseEvent;
    }
    
    public NeoAction getOrderAction() {
        return multiLegConfirmPanel.getOrderAction();
    }
}
