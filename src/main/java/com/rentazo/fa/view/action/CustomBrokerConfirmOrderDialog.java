/*
 * Shows a broker order-confirmation panel in a dialog with a held checkbox and Send and Cancel
 * buttons, and decides after each press whether the dialog stays open or closes. The constructor
 * builds the panel and button bar, restores the last remembered screen position, and registers a
 * listener for market-maker entry selections that pushes a price or size into the panel. Button
 * presses pass through an atomic guard so only one press is processed at a time. The work then
 * runs later on the event thread, notifies an optional external listener, and either re-enables
 * the dialog or records its position and disposes it.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.event.mm.MMEntrySelectedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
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
 * This dialog extends PackVerticalDialog to add the OK and Cancel buttons to the dialog, confirming an order
 * prior to sending.
 */
public class CustomBrokerConfirmOrderDialog extends PackVerticalDialog implements ActionListener {

   protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
         "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   protected static ResourceBundle actionStringBundle =
         ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

   /**
    * The Send label also serves as the action command, because a JButton's action command defaults
    * to its text; sendOrCancel compares the command with this label to tell Send from Cancel.
    */
   protected static final String OK_STRING = actionStringBundle.getString("BCOD_Send_Str");
   protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

   public static final String LOAD = null;

   /**
    * True while a Send is being processed; reset to false on Cancel, when the auto-borrow check is
    * declined, or when the order stays incomplete.
    */
   protected boolean okButtonClicked = false;

   protected JButton okButton;
   protected JButton cancelButton;
   protected HeldCheckBox heldCheckBox;
   protected ILFrame parentFrame;
   protected ActionListener listener;

   protected CustomBrokerConfirmOrderPanel brokerConfirmOrderPanel;

   /**
    * Shared by every instance, so a new dialog opens where the last closed one was showing.
    */
   protected static Point lastPosition;

   private OrderAction action;

   /**
    * Set by the first press and cleared only when the dialog stays open, so repeated or concurrent
    * presses are ignored until then.
    */
   private AtomicBoolean isActionHandled = new AtomicBoolean(false);

   public CustomBrokerConfirmOrderDialog(final ILFrame parentFrame, final String title, final OrderAction action) {
      super(parentFrame.getFrame(), title, false);
      this.parentFrame = parentFrame;
      this.action = action;
      okButton = new JButton(OK_STRING);
      cancelButton = new JButton(CANCEL_STRING);
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      heldCheckBox = new HeldCheckBox();

      getContentPane().setLayout(new BorderLayout());

      brokerConfirmOrderPanel = new CustomBrokerConfirmOrderPanel(this, okButton, heldCheckBox, action);
      getContentPane().add(brokerConfirmOrderPanel, BorderLayout.CENTER);

      final LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel();
      if (FeatureData.useClearingBroker()) {
         // Both layouts put the checkbox, Send and Cancel in columns 3, 5 and 7. The
         // clearing-broker layout adds a second growing column after them, which centres the group
         // instead of pushing it to the right.
         buttonPanel.setLayout(new FormLayout("5dlu, 0px:grow, default, 5dlu, default, 5dlu, default, 0px:grow, 5dlu",
               "3px, default, 1px"));
      } else {
         buttonPanel.setLayout(new FormLayout("5dlu, 0px:grow, default, 5dlu, default, 5dlu, default, 5dlu", "3px, default, 1px"));
      }
      CellConstraints cell = new CellConstraints();

      okButton.setOpaque(false);
      cancelButton.setOpaque(false);

      setNames();


      buttonPanel.add(heldCheckBox, cell.xy(3, 2));
      buttonPanel.add(okButton, cell.xy(5, 2));
      buttonPanel.add(cancelButton, cell.xy(7, 2));
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      // Packing first gives the dialog its final size before the default location is worked out
      // from it.
      pack();
      if (parentFrame != null) {
         setDefaultLocation(parentFrame.getFrame());
      } else {
         setDefaultLocation(null);
      }


      // Boolean.getBoolean is true only when the system property equals "true", ignoring case, so
      // remembering the position is on by default.
      if (lastPosition != null && !Boolean.getBoolean("disableRememberLastActionPosition")) {
         setLocation(lastPosition);
      }


      installKeyboardActions(okButton, cancelButton);

      setResizable(false);


      addWindowListener(new WindowAdapter() {
         public void windowOpened(WindowEvent e) {
            brokerConfirmOrderPanel.setDefaultFocusComponent();
         }

         // Closing the window clicks Cancel, so it follows the same guarded cancel path as the
         // button.
         public void windowClosing(WindowEvent e) {
            cancelButton.doClick();
         }
      });
      // The event name includes the parent frame's string form, so only selections made in that
      // frame reach this dialog.
      EventRegistry.addListener("MMEntrySelectedEvent" + parentFrame.toString(), new MMEntrySelectedListener(
            this));
   }

   public void dispose() {
      super.dispose();
      if (heldCheckBox != null) {
         heldCheckBox.dispose();
      }
   }

   public void requestFocus() {
      brokerConfirmOrderPanel.setDefaultFocusComponent();
   }

   public void repack() {
      pack();
   }

   public void actionPerformed(final ActionEvent e) {
      sendOrCancel(e);
   }

   /**
    * For example, a double-click on Send: the first event wins compareAndSet, and the second is
    * logged as already handled. It stays blocked until the deferred task clears the flag.
    */
   private void sendOrCancel(ActionEvent e) {
      final String command = e.getActionCommand();
      if (isActionHandled.compareAndSet(false, true)) {
         StringOut.println("CustomBrokerConfirmOrderDialog - " + command + " action");
         SwingUtilities.invokeLater(() -> {
            if (OK_STRING.equals(command)) {
               action.clearAbort();
               okButtonClicked = true;
               brokerConfirmOrderPanel.setFrozen(true);
               // Edits are committed before the auto-borrow check so the check sees the values
               // just typed. If the check fails, the dialog is unfrozen and left open, and the
               // listener is not notified.
               brokerConfirmOrderPanel.commitEdits();
               if (!brokerConfirmOrderPanel.confirmAutoBorrowSizeBeforeSend()) {
                  isActionHandled.set(false);
                  okButtonClicked = false;
                  brokerConfirmOrderPanel.setFrozen(false);
                  return;
               }
            } else {
               brokerConfirmOrderPanel.notifyCanceled();
               okButtonClicked = false;
            }

            EventRegistry.removeListener("MMEntrySelectedEvent" + parentFrame.toString(), this);
            if (listener != null) {
               listener.actionPerformed(e);
            }
            // Boolean.valueOf is true only for the text "true", so a missing setting means false.
            boolean closeOnError = Boolean.valueOf((OESettingsData.getDefaults().getProperty(null,
                  "oe.key.closeonerror")));

            // Outside the SAC brand the close-on-error setting is ignored.
            if (!CompanyBrand.isSAC())
               closeOnError = false;

            // The dialog stays open only when Send left the order incomplete and close-on-error is
            // off. Cancel, a completed order, or close-on-error with a failed send all close it.
            if (!action.isOrderCompleted() && !CANCEL_STRING.equals(command) && !closeOnError) {
               isActionHandled.set(false);
               okButtonClicked = false;
               brokerConfirmOrderPanel.setFrozen(false);
            } else {
               // When close-on-error closes an incomplete send, this still logs the order as
               // cancelled.
               String orderSentDebugString = ". Order was sent.";

               if (!action.isOrderCompleted())
                  orderSentDebugString = ". Order was cancelled.";

               // getLocationOnScreen throws when the component is not showing, so the position is
               // saved only while it is visible.
               if (isShowing()) {
                  lastPosition = getLocationOnScreen();
               }
               brokerConfirmOrderPanel.cleanup();
               StringOut.println("Done with confirm dialog. Button selected: " + command + orderSentDebugString);
               dispose();
            }
         });
      } else {
         StringOut.println("CustomBrokerConfirmOrderDialog - " + command + " action already handled!");
      }
   }

   public boolean getOkButtonClicked() {
      return okButtonClicked;
   }

   /**
    * Copies the panel's current entries into the given action; does nothing before the panel
    * exists.
    */
   public void updateValues(CustomBrokerAction action) {
      if (brokerConfirmOrderPanel != null) {
         brokerConfirmOrderPanel.updateActionFromPanel(action);
      }
   }

   /**
    * Reads the SymbolData stored under key 65335 in the order attributes. Returns null when the
    * action, its attributes or that entry is missing, or the entry is another type.
    */
   public String getDisplaySymbolString(CustomBrokerAction action) {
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

   @Deprecated
   public String getRootSymbolString(final BrokerAction action) {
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
    * For example, display name "Buy" and symbol "INTC" give "Buy Confirm :INTC". Without a symbol
    * the title ends at the colon, and a null action gives an empty title.
    */
   public String getTitle(final BrokerAction action) {
      String title = "";
      if (action != null) {
         title = action.getDisplayName();
         title = title + " Confirm :";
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

   /**
    * Send is disabled when the action has no displayable symbol; this method never re-enables it.
    */
   public void updatePanel(CustomBrokerAction action) {
      if (brokerConfirmOrderPanel != null) {
         setTitle(getTitle(action));
         String symbol = getDisplaySymbolString(action);
         if (symbol == null) {
            okButton.setEnabled(false);
         }
      }
   }

   public void setListener(final ActionListener listener) {
      this.listener = listener;
   }

   /**
    * Price selections set the panel's price. Any other selection sets the size, with the value
    * truncated to an int, so 250.7 becomes 250.
    */
   class MMEntrySelectedListener extends EREventListener {
      public MMEntrySelectedListener(final Object target) {
         super(target);
      }

      public void doEvent(final EventObject event) {
         if (event instanceof MMEntrySelectedEvent) {
            doEvent((MMEntrySelectedEvent) event);
         }
      }

      public void doEvent(MMEntrySelectedEvent event) {
         boolean isPrice = event.isPrice();
         if (isPrice) {
            brokerConfirmOrderPanel.setPrice(event.getValue());
         } else {
            brokerConfirmOrderPanel.setSize((int) event.getValue());
         }
      }
   }

   /**
    * Standalone harness that opens the dialog over a new frame; a failure to set the Windows look
    * and feel is ignored.
    */
   public static void main(String ars[]) {
      try {
         UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
      } catch (Exception e) {
      }
      ILFrame frame = new ILFrame();
      frame.getContentPane().setLayout(new BorderLayout());
      frame.setSize(400, 500);
      frame.setVisible(true);
      final CustomBrokerConfirmOrderDialog brokerConfirmOrderDialog =
            new CustomBrokerConfirmOrderDialog(frame, "Confirm order execution of Undefined for symbol: INTC", null);
      brokerConfirmOrderDialog.setVisible(true);
      if (brokerConfirmOrderDialog.getOkButtonClicked()) {
      }
   }


   /**
    * Delegates to the panel.
    */
   public void doCycledTargetIfNeeded() {
      brokerConfirmOrderPanel.doCycledTargetIfNeeded();
   }

   /**
    * Gives the buttons fixed component names, so they can be found by name regardless of their
    * translated labels.
    */
   private void setNames() {
      if (okButton != null) {
         okButton.setName("button.send");
      }
      if (cancelButton != null) {
         cancelButton.setName("button.cancel");
      }
   }
}
