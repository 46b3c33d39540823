/*
 * Shows a modeless send/cancel confirmation for one order, built from a confirm panel, a held
 * check box and two buttons in a form-layout button bar. Both buttons feed actionPerformed, which
 * uses an atomic flag so that one click is processed at a time and defers the real work to the
 * Swing event queue. Sending commits the panel's edits and can be undone by the auto-borrow check.
 * Afterwards the dialog either unfreezes for another try or saves its screen position, cleans up
 * and disposes. Market-maker entry selections for the same parent frame arrive through an event
 * registry listener and fill in the panel's price or size.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.orderlibrary.SecondaryNode;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.event.mm.MMEntrySelectedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NiDialog;
import com.rentazo.fa.view.common.ui.PackHorizontally;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Modeless dialog that confirms a single order
 * with send and cancel buttons and a held check box
 *
 */
@SuppressWarnings("serial")
public class CustomSingleConfirmOrderDialog extends NiDialog implements ActionListener, OrderLibrarySelector,
        PackVertically,
        PackHorizontally {
    protected static ResourceBundle theStringBundle =
            ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    protected static ResourceHandler mainStringBundle =
            ResourceManager.getResourceHandler(
                    "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Button labels double as action commands, since a JButton's command defaults to its text;
     * sendOrCancel compares against these constants to tell send from cancel.
     */
    protected static final String OK_STRING = theStringBundle.getString("BCOD_Send_Str");
    protected static final String CANCEL_STRING = mainStringBundle.getString("Cancel_Str");
    public static final String LOAD = null;

    /**
     * True while a send is being processed or has finished; reset to false whenever the dialog
     * stays open after a declined or incomplete send.
     */
    protected boolean okButtonClicked = false;
    protected JButton okButton;
    protected JButton cancelButton;
    protected HeldCheckBox heldCheckBox;
    protected ILFrame parentFrame;
    protected ActionListener listener;
    protected CustomSingleConfirmOrderPanel singleConfirmOrderPanel;
    /**
     * Static, so every instance shares it: the next dialog opens where the last closed one stood.
     */
    protected static Point lastPosition;

    private SymbolData symbolData;
    private Library library;
    private SingleOrderAction singleOrderAction;
    /**
     * Guards sendOrCancel so only one button action is processed until a path there resets it to
     * false.
     */
    private AtomicBoolean isActionHandled = new AtomicBoolean(false);
    
    public CustomSingleConfirmOrderDialog(ILFrame parentFrame,
                                    String title,
                                    SymbolData symbolData,
                                    SingleOrderAction action) {
        // The false flag makes the dialog modeless, so the parent frame stays usable while it is
        // open.
        super(parentFrame.getFrame(), title, false);

        this.singleOrderAction = action;
        this.parentFrame = parentFrame;
        this.symbolData = symbolData;

        okButton = new JButton(OK_STRING);
        cancelButton = new JButton(CANCEL_STRING);

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);

        this.heldCheckBox = new HeldCheckBox();

        getContentPane().setLayout(new BorderLayout());

        // Falls back to the server connection's order library and, if that is absent, to a new
        // library flagged ready, so getOrderLibraryAttributes always has a library to query.
        if(library == null) {
            library = OEServerConnection.getOrderLibrary();
            if (library == null) {
                library = new Library();
                library.setReady(true);
            }
        }

        singleConfirmOrderPanel = new CustomSingleConfirmOrderPanel(this, okButton, symbolData, action, this, heldCheckBox);
        getContentPane().add(singleConfirmOrderPanel, BorderLayout.CENTER);
        LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel();
        // The SAC layout adds a growing column after the buttons, which centres them between two
        // growing columns; the other layout has growth only on the left, which pushes them to the
        // right.
        if (CompanyBrand.isSAC()) {
    		buttonPanel.setLayout(new FormLayout(
	                "5dlu, 0px:grow, default, 5dlu, default, 5dlu, default, " + "0px:grow, 5dlu",
	                "3px, default, 1px"));
        } else {
        	buttonPanel.setLayout(new FormLayout(
        			"5dlu, 0px:grow, default, 5dlu, default, 5dlu, default, 5dlu",
        			"3px, default, 1px"));
        }
        
        CellConstraints cell = new CellConstraints();

        okButton.setOpaque(false);
        cancelButton.setOpaque(false);

        // Columns 3, 5 and 7 are the default-width columns in both layouts, and row 2 is the only
        // default-height row.
        buttonPanel.add(heldCheckBox, cell.xy(3, 2));
        buttonPanel.add(okButton, cell.xy(5, 2));
        buttonPanel.add(cancelButton, cell.xy(7, 2));
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        if (parentFrame != null) {
            setDefaultLocation(parentFrame.getFrame());
        } else {
            setDefaultLocation(null);
        }

        // A remembered position overrides the default one unless the system property
        // disableRememberLastActionPosition is set to true.
        if (lastPosition != null
                && !Boolean.getBoolean("disableRememberLastActionPosition")) {
            setLocation(lastPosition);
        }

        installKeyboardActions(okButton, cancelButton);
        setResizable(false);

        // Closing from the window frame is routed through the cancel button, so it takes the same
        // cancel path in sendOrCancel, flag guard included.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                singleConfirmOrderPanel.setDefaultFocusComponent();
            }

            public void windowClosing(WindowEvent e) {
                cancelButton.doClick();
            }
        });

        // The event name is suffixed with the parent frame's string form, so only selections from
        // that frame reach this dialog.
        EventRegistry.addListener("MMEntrySelectedEvent" + parentFrame.toString(),
                new MMEntrySelectedListener(this));
        nameComponents();
    }

    private void nameComponents() {
        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");
        heldCheckBox.setName("check.box.held");
    }

    public void dispose() {
        // The held check box is released after the window itself.
        super.dispose();
        if (heldCheckBox != null) {
            heldCheckBox.dispose();
        }
    }

    public void requestFocus() {
        singleConfirmOrderPanel.setDefaultFocusComponent();
    }

    public void repack() {
        pack();
    }
    /**
     * Forces the dialog to its preferred height
     */
    public void packVertically() {
        // Only the height changes; the current width is kept.
        Dimension current = getSize();
        Dimension pref = getPreferredSize();
        current.height = pref.height;
        setSize(current);
    }

    /**
     * Forces the dialog to its preferred width
     */
    public void packHorizontally(boolean onlyIfWider) {
        Dimension current = getSize();
        Dimension pref = getPreferredSize();

        // If the flag says to resize regardless
        // or if the new preferred width is wider than
        // the current width
        if (pref.width > current.width || !onlyIfWider) {
            // For example, with a current width of 300 and a preferred width of 280, onlyIfWider
            // true leaves the width alone, while false shrinks it to 280.
            current.width = pref.width;
            setSize(current);
        }
    }

    /**
     * Send or cancel the order
     */
    public void actionPerformed(ActionEvent e) {
        sendOrCancel(e);
    }

    /**
     * Send or cancel order 
     *
     * @param e event associated with action
     */
    private void sendOrCancel(final ActionEvent e) {
    	
    	// Compared with OK_STRING below; any other command, CANCEL_STRING included, is handled as
    	// a cancel.
    	final String command = e.getActionCommand();
    	
    	// Only the caller that flips the flag from false to true goes on; later clicks are logged
    	// and dropped until a path below resets the flag.
    	if(isActionHandled.compareAndSet(false, true)) {
	    	StringOut.println("CustomSingleConfirmOrderDialog - " + command + " action");
    	
    		// The work runs on a later turn of the event queue, so the flag must already be set
    		// here to block clicks that are queued in between.
    		SwingUtilities.invokeLater(new Runnable() {

	    		@Override
				public void run() {
			        if (OK_STRING.equals(command)) {
			            okButtonClicked = true;
			            // Freezing and committing happen before the auto-borrow check, so a
			            // declined confirmation has to unfreeze the panel and clear both flags to
			            // let the user retry.
			            singleConfirmOrderPanel.setFrozen(true);
			            singleConfirmOrderPanel.commitEdits();
			            if (!singleConfirmOrderPanel.confirmAutoBorrowSizeBeforeSend()) {
			            	isActionHandled.set(false);
			                okButtonClicked = false;
			                singleConfirmOrderPanel.setFrozen(false);
			                return;
			            }
			        } else {
			            singleConfirmOrderPanel.notifyCanceled();
			            okButtonClicked = false;
			        }
			
			
			        EventRegistry.removeListener("MMEntrySelectedEvent" + parentFrame.toString(),
			                CustomSingleConfirmOrderDialog.this);
			        if (listener != null) {
			            // The outer listener receives the original event before the completion
			            // check below reads the order state.
			            listener.actionPerformed(e);
			        }
			
			
			        // closeOnError is read from the oe.key.closeonerror default setting and counts
			        // only for the SAC brand; for any other brand it is forced to false.
			        boolean closeOnError =
			                Boolean.valueOf(
			                        OESettingsData.getDefaults().getProperty(null, "oe.key.closeonerror"));
			        
			        if(!CompanyBrand.isSAC())
			        {
			        	closeOnError = false;
			        }
			        
			        // The dialog stays open, unfrozen and ready for another click only when a send
			        // did not complete and closeOnError is off; a cancel, a completed order or
			        // closeOnError all lead to the closing branch.
			        if (((!singleOrderAction.isOrderCompleted()) &&
			                !CANCEL_STRING.equals(command)
			                && !closeOnError)) {
			        	
			        	isActionHandled.set(false);
			            okButtonClicked = false;
			            singleConfirmOrderPanel.setFrozen(false);
			            
			        } else {
			        	
			            String orderSentDebugString = ". Order was sent.";
			            if (!singleOrderAction.isOrderCompleted()) {
			                orderSentDebugString = ". Order was cancelled.";
			            }
			
			
			            if (isShowing()) // the screen location is only available while showing
			            {
			                // Saved in the shared static field so that the next dialog can reopen
			                // at this spot.
			                lastPosition = getLocationOnScreen();
			            }
			
			            singleConfirmOrderPanel.cleanup();
			            StringOut.println("Done with confirm dialog." +
			                    " Button selected: " + command +
			                    orderSentDebugString);
			            dispose();
			        }
			
	    		}
	    	});
    	} else {
	    	StringOut.println("CustomSingleConfirmOrderDialog - " + command + " action already handled!");
    	}
    }

    /**
     * Simulate a click on the send button
     */
    public void doButtonClicked() {
        // doClick fires the normal action path, so it is subject to the same one-at-a-time guard.
        okButton.doClick();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public void updateValues(SingleOrderAction action) {
        // Copies the panel's current values into the given action, and does nothing before the
        // panel exists.
        if (singleConfirmOrderPanel != null) {
            singleConfirmOrderPanel.updateActionFromPanel(action);
        }
    }

    public String getDisplaySymbolString(SingleOrderAction action) {
        // Returns null when the action, its attributes or the entry under key 65335 is missing, or
        // when that entry is not a SymbolData.
        String symbol = null;
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    symbol = ((SymbolData) temp).getDisplaySymbolString();
                }
            }
        }
        return symbol;
    }

    /**
     * Gets root symbol string from action and its attributes
     *
     * @param action the SingleOrderAction whose symbol is to be retrieved
     * @return the symbol string
     */
    @Deprecated
    public String getRootSymbolString(SingleOrderAction action) {
        // Same lookup as getDisplaySymbolString, but it returns the security ID.
        String symbol = null;
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    symbol = ((SymbolData) temp).getSecurityID();
                }
            }
        }
        return symbol;
    }

    
    /**
     * Gets subscribed symbol string from action and its attributes
     *
     * @param action the NeoAction whose symbol is to be retrieved
     * @return the symbol string
     */
    
    public String getSubScribeSymbolString(NeoAction action) {
        // Same lookup as getDisplaySymbolString, but it returns the subscribed symbol string.
        String symbol = null;
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
                Object temp = attributes.get(65335);
                if (temp instanceof SymbolData) {
                    symbol = ((SymbolData) temp).getSubscribedSymbolString();
                }
            }
        }
        return symbol;
    }

    
    /**
     * Gets subscribed symbol string from symbol data
     *
     * @param symbolData the symbol data whose symbol is to be retrieved
     * @return the symbol string
     */
    
    public String getSubScribeSymbolString(SymbolData symbolData) {
        String symbol = null;
        // Null symbol data gives null.
        if (symbolData != null) {
            symbol = symbolData.getSubscribedSymbolString();
        }
        return symbol;
    }

    public String getTitle(NeoAction action) {

        // Empty for a null action; otherwise the display name, the fixed text and the symbol are
        // joined, so a display name of Buy with symbol INTC gives "Buy Confirm :INTC".
        String title = "";
        if (action != null) {

            title = action.getDisplayName();
            // TODO need to localize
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
    public void updatePanel(NeoAction parentAction, SingleOrderAction action) {
        if (singleConfirmOrderPanel != null) {
            setTitle(getTitle(parentAction));
            String symbol = getDisplaySymbolString(action);
            // A missing symbol disables the send button; nothing in this method enables it again.
            if (symbol == null) {
                okButton.setEnabled(false);
            }
        }
    }


    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Registered in the constructor; passes registry events of the right type to the typed handler
     * and ignores all others.
     */
    class MMEntrySelectedListener extends EREventListener {
        public MMEntrySelectedListener(Object target) {
            super(target);
        }

        public void doEvent(EventObject event) {
            if (event instanceof MMEntrySelectedEvent) {
                doEvent((MMEntrySelectedEvent) event);
            }
        }

        public void doEvent(MMEntrySelectedEvent event) {
            boolean isPrice = event.isPrice();
            // A price selection sets the price; anything else sets the size, narrowed with an int
            // cast.
            if (isPrice) {
                singleConfirmOrderPanel.setPrice(event.getValue());
            } else {
                singleConfirmOrderPanel.setSize((int) event.getValue());
            }
        }
    }

    /**
     * used for testing
     */
    public static void main(String args[]) {
        try {
            // Look-and-feel failures are ignored, so the demo still runs with the default look.
            UIManager.setLookAndFeel
                    ("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
        }
        ILFrame frame = new ILFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        frame.setVisible(true);

        // Null symbol data and a null action open the dialog with no order behind it.
        CustomSingleConfirmOrderDialog brokerConfirmOrderDialog =
                new CustomSingleConfirmOrderDialog(
                        frame,
                        "Confirm order execution of Undefined for symbol: INTC",
                        null,
                        null);

        brokerConfirmOrderDialog.setVisible(true);
        if (brokerConfirmOrderDialog.getOkButtonClicked()) {
        }
    }

    public OrderAttributes getOrderLibraryAttributes() {
        OrderAttributes orderLibraryAttributes = null;

        // singleOrderAction is used directly here, so it must be non-null.
        PluginAttributes pAttributes = singleOrderAction.getAttributes();
        if (pAttributes instanceof OrderAttributes) {
            OrderAttributes orderAttributes = (OrderAttributes) pAttributes;
            // library name attribute
            StringAttribute libraryName =
                    (StringAttribute) orderAttributes.get(315);
            String destination = orderAttributes.getDestination();

            // Both the library name attribute (key 315) and the destination are needed; without
            // either one, or when the library has no matching node, the result is null.
            if (libraryName != null && destination != null) {
                SecondaryNode secondaryNode =
                        library.lookUpNode(libraryName.getString(),
                                destination);
                if (secondaryNode != null) {
                    orderLibraryAttributes = secondaryNode.getOrderAttributes();
                }
            }
        }

        return orderLibraryAttributes;
    }

    public void doCycledTargetIfNeeded() {
        singleConfirmOrderPanel.doCycledTargetIfNeeded();
    }

    public NeoAction getOrderAction() {
        return singleConfirmOrderPanel.getOrderAction();
    }


}
