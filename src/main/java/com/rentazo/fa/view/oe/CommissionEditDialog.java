/*
 * Shows a dialog for changing the commission on an existing order and sends the change to the
 * server. The constructor reads the order ID, account ID and account number from the given
 * message, builds the form, then packs and shows the dialog. initComponents chooses which of three
 * rate types starts selected and prefilled, using the order's own fields first and the account's
 * settings after that. On OK, actionPerformed commits the selected editor and sends a type-14848
 * message that carries one commission field. A background worker then waits and refreshes the
 * account frame given to setMMParentView, which stays null unless that method is called.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.ProgressMonitor;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wonderly.awt.Packer;

/**
 * The dialog is its own listener for the OK and Cancel buttons, and actionPerformed tells the two
 * apart by action command.
 */
public class CommissionEditDialog extends NDialog implements ActionListener {
   /**
    * The bundle is resolved once when the class loads, so every label string below is fixed for
    * the life of the class.
    */
   protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

   protected static final String SIDE_STRING = theStringBundle.getString("CED_SideStr");
   protected static final String SYMBOL_STRING = theStringBundle.getString("CED_SymbolStr");
   protected static final String ORDERID_STRING = theStringBundle.getString("CED_OrderIDStr");
   protected static final String ACCOUNT_STRING = theStringBundle.getString("CED_AccountStr");
   protected static final String FLAT_RATE_STRING = theStringBundle.getString("CED_FlatRateStr");
   protected static final String CENTS_PER_SHARE_STRING = theStringBundle.getString("CED_CentsShareStr");
   protected static final String BASIS_POINTS_STRING = theStringBundle.getString("CED_BasisPointsStr");
   protected static final String EDIT_COMM_BORDER_TITLE = theStringBundle.getString("CED_EditCommTitle");
   /**
    * OK_STRING is also the action command that actionPerformed checks to tell OK apart from
    * Cancel.
    */
   protected static final String OK_STRING = theStringBundle.getString("OK_Str");
   protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

   protected JRadioButton flatRateRB = new JRadioButton(FLAT_RATE_STRING);
   protected JRadioButton centsPerShareRB = new JRadioButton(CENTS_PER_SHARE_STRING);
   protected JRadioButton basisPointsRB = new JRadioButton(BASIS_POINTS_STRING);
   protected PriceIncrementEditor basisPointsSpinner;
   protected PriceIncrementEditor flatRateSpinner;
   protected PriceIncrementEditor centsPerShareSpinner;
   /**
    * The order being edited is only read here, and fields are copied out of it into the outgoing
    * edit message.
    */
   protected OEMessage message;
   protected String orderID;
   protected String accountID;
   /**
    * The field object is kept as is and added unchanged to the outgoing message, and when it is
    * null the OK handler logs a warning instead of sending.
    */
   protected OEFieldLong accountNumber = null;
   protected OEAccountFrame tabbedFrame = null;

   Logger log = LoggerFactory.getLogger("oe.edit.commission");

   public CommissionEditDialog(Container parent, String title, boolean modal, OEMessage message) {
      super(parent, title, modal);

      this.message = message;

      // Field 253 gives the default ID, which the block below may replace.
      this.orderID = OEUtil.getFieldDisplayString(message, 253);

      OEField field = message.findField(681);
      if (field != null) {
         // Only the bit with value 2 is tested, so values 2, 3 and 6 pass while 1 and 4 do not.
         int fieldValue = field.getDataAsInt();
         // child orders use the parent's ID
         if ((fieldValue & 2) == 2) {
            String parentID = OEUtil.getFieldDisplayString(message, 684);
            // If field 684 yields null, the ID from field 253 is kept.
            if (parentID != null) {
               this.orderID = parentID;
            }
         }
      }

      this.accountID = OEUtil.getFieldDisplayString(message, 24);
      this.accountNumber = message.getLong(60);

      // initComponents reads orderID and accountID into labels, so it must run after they are set,
      // and pack must follow it so the dialog is sized to the built components.
      initComponents();

      pack();

      if (parent != null) {
         setDefaultLocation(parent);
      }

      // Showing the dialog is the last step, so it appears fully built and placed.
      setVisible(true);
   }

   protected void initComponents() {
      JPanel mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

      JPanel infoPanel = new JPanel();
      JLabel symbolValueLabel = new JLabel(message.getSymbol());
      JLabel sideValueLabel = new JLabel(OEUtil.getFieldDisplayString(message, 26));
      JLabel orderIDValueLabel = new JLabel(this.orderID);
      JLabel accountValueLabel = new JLabel(this.accountID);

      // A bold copy of the default label font, with the same name and size, marks the value labels
      // apart from the captions.
      Font valueFont = symbolValueLabel.getFont();
      valueFont = new Font(valueFont.getName(), Font.BOLD, valueFont.getSize());
      symbolValueLabel.setFont(valueFont);
      sideValueLabel.setFont(valueFont);
      orderIDValueLabel.setFont(valueFont);
      accountValueLabel.setFont(valueFont);

      JLabel sideLabel = new JLabel(SIDE_STRING, SwingConstants.LEFT);
      JLabel symbolLabel = new JLabel(SYMBOL_STRING, SwingConstants.LEFT);
      JLabel orderIDLabel = new JLabel(ORDERID_STRING, SwingConstants.LEFT);
      JLabel accountLabel = new JLabel(ACCOUNT_STRING, SwingConstants.LEFT);

      Packer infoPanelPacker = new Packer(infoPanel);

      infoPanelPacker.add(sideLabel).gridx(0).gridy(0).fillx().inset(0, 0, 0, 5);
      infoPanelPacker.add(sideValueLabel).gridx(1).gridy(0).fillx();
      infoPanelPacker.add(symbolLabel).gridx(2).gridy(0).fillx().inset(0, 0, 0, 5);
      infoPanelPacker.add(symbolValueLabel).gridx(3).gridy(0).fillx();
      infoPanelPacker.add(orderIDLabel).gridx(0).gridy(1).fillx().inset(0, 0, 0, 5).pady(10);
      infoPanelPacker.add(orderIDValueLabel).gridx(1).gridy(1).fillx();
      infoPanelPacker.add(accountLabel).gridx(2).gridy(1).fillx().inset(0, 0, 0, 5);
      infoPanelPacker.add(accountValueLabel).gridx(3).gridy(1).fillx();
      // remainx lets the separator span the rest of the row below both columns.
      infoPanelPacker.add(new JSeparator()).gridx(0).gridy(2).remainx();

      // The group keeps at most one rate type selected, and actionPerformed reads exactly one of
      // the three buttons.
      ButtonGroup commButtonGroup = new ButtonGroup();
      commButtonGroup.add(this.flatRateRB);
      commButtonGroup.add(this.centsPerShareRB);
      commButtonGroup.add(this.basisPointsRB);

      // Each editor starts at 0.0 with a step of 0.01, and the branches below may overwrite that
      // start value.
      flatRateSpinner = new PriceIncrementEditor(0.0, false, 0.01, false);
      centsPerShareSpinner = new PriceIncrementEditor(0.0, false, 0.01, false);
      basisPointsSpinner = new PriceIncrementEditor(0.0, false, 0.01, false);

      // Focusing an editor's text field selects its radio button, so typing a rate also picks that
      // rate type.
      flatRateSpinner.getTextField().addFocusListener(new TextFieldFocusListener(this.flatRateRB));
      centsPerShareSpinner.getTextField().addFocusListener(new TextFieldFocusListener(this.centsPerShareRB));
      basisPointsSpinner.getTextField().addFocusListener(new TextFieldFocusListener(this.basisPointsRB));

      JPanel commPanel = new JPanel();
      Packer commPacker = new Packer(commPanel);
      commPacker.add(flatRateRB).gridx(0).gridy(0).fillx();
      commPacker.add(flatRateSpinner).gridx(1).gridy(0);
      commPacker.add(centsPerShareRB).gridx(0).gridy(1).fillx();
      commPacker.add(centsPerShareSpinner).gridx(1).gridy(1);
      commPacker.add(basisPointsRB).gridx(0).gridy(2).fillx();
      commPacker.add(basisPointsSpinner).gridx(1).gridy(2);

      // The order of checks is field 894, then a nonzero field 93, then field 92, then the
      // account. For example, a message with 93 = 0.0 and 92 = 1.5 opens on cents per share
      // showing 1.5.
      OEField basisPointsField = (OEFieldDouble) message.findField(894);
      OEFieldDouble commissionFieldDouble = (OEFieldDouble) message.findField(93);
      if (basisPointsField != null) {
         basisPointsRB.setSelected(true);
         basisPointsSpinner.setPrice(basisPointsField.getDataAsDouble());
      } else if ((commissionFieldDouble != null) && (commissionFieldDouble.getDataAsDouble() != 0.0)) {
         flatRateRB.setSelected(true);
         double flatFee = commissionFieldDouble.getDouble();
         flatRateSpinner.setPrice(flatFee);
      } else {
         commissionFieldDouble = (OEFieldDouble) message.findField(92);
         if (commissionFieldDouble != null) {
            centsPerShareRB.setSelected(true);
            double centsPerShare = commissionFieldDouble.getDouble();
            centsPerShareSpinner.setPrice(centsPerShare);
         } else {
            // fall back to the account's commission settings
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            OEFieldLong accountIDFieldLong = message.getLong(60);
            if (accountIDFieldLong != null) {
               // The account is looked up by the integer value of field 60 in the shared account
               // collection.
               int accountID = accountIDFieldLong.getInteger();
               OEMessageAccount messageAccount = accountCollection.getAccount(accountID);
               // Account field 199 equal to 201 selects flat rate, and any other value selects
               // cents per share. If field 199 is absent, no button is selected.
               OEField commTypeField = messageAccount.findField(199);
               if (commTypeField != null) {
                  OEFieldLong commTypeFieldLong = (OEFieldLong) commTypeField;
                  int commType = commTypeFieldLong.getInteger();
                  if (commType == 201) {
                     flatRateRB.setSelected(true);
                  } else {
                     centsPerShareRB.setSelected(true);
                  }
               }
               // Both editors are prefilled from account fields 201 and 200, whichever type was
               // selected.
               OEField flatFeeField = messageAccount.findField(201);
               if (flatFeeField != null) {
                  OEFieldDouble flatFeeFieldDouble = (OEFieldDouble) flatFeeField;
                  double flatFee = flatFeeFieldDouble.getDouble();
                  flatRateSpinner.setPrice(flatFee);
               }
               OEField centerPerShareField = messageAccount.findField(200);
               if (centerPerShareField != null) {
                  OEFieldDouble centsPerShareFieldDouble = (OEFieldDouble) centerPerShareField;
                  double centsPerShare = centsPerShareFieldDouble.getDouble();
                  centsPerShareSpinner.setPrice(centsPerShare);
               }
            } else {
               // Without an account number, flat rate is selected and its editor stays at 0.0.
               flatRateRB.setSelected(true);
            }
         }
      }

      mainPanel.add(infoPanel, BorderLayout.NORTH);
      mainPanel.add(commPanel, BorderLayout.SOUTH);

      getContentPane().add(mainPanel, BorderLayout.CENTER);
      // The OK and Cancel panel uses this dialog as its listener, which ties the buttons to
      // actionPerformed.
      getContentPane().add(createOkCancelButtonPanel(this, this), BorderLayout.SOUTH);
   }

   /**
    * The price comes from the first of fields 63, 61 and 62 that exists. If that field is not an
    * OEFieldDouble, the result is 0.0 and the later fields are not tried, and with none present
    * the result is also 0.0.
    */
   public double findPrice() {
      double price = 0.0;

      OEField field = message.findField(63);
      if (field == null) {
         field = message.findField(61);
      }
      if (field == null) {
         field = message.findField(62);
      }

      if ((field != null) && (field instanceof OEFieldDouble)) {
         price = ((OEFieldDouble) field).getDouble();
      }

      return price;
   }

   public void setMMParentView(OEAccountFrame tabbedFrame) {
      // Only the two tabbed frame types are kept as the refresh target, and any other frame,
      // including null, clears it.
      if (tabbedFrame instanceof OEAccountTabbedFrame || tabbedFrame instanceof OEAccountTabbedFrameZ) {
         this.tabbedFrame = tabbedFrame;
      } else {
         this.tabbedFrame = null;
      }

   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // Any command other than OK, including Cancel, only disposes the dialog.
      if (event.getActionCommand() == OK_STRING) {

         OEFieldDouble commissionFieldDouble = null;

         // commitEdit parses the typed text. On a ParseException the look and feel gives error
         // feedback and the method returns with the dialog still open so the value can be
         // corrected. The tags written here, 93, 92 and 894, are the same ones initComponents
         // reads.
         if (flatRateRB.isSelected()) {
            try {
               flatRateSpinner.commitEdit();
            }
            catch (ParseException e) {
               UIManager.getLookAndFeel().provideErrorFeedback(flatRateSpinner.getTextField());
               return;
            }
            double rate = flatRateSpinner.getDouble();
            commissionFieldDouble = new OEFieldDouble(93, rate);
         } else if (centsPerShareRB.isSelected()) {
            try {
               centsPerShareSpinner.commitEdit();
            }
            catch (ParseException e) {
               UIManager.getLookAndFeel().provideErrorFeedback(centsPerShareSpinner.getTextField());
               return;
            }
            double rate = centsPerShareSpinner.getDouble();
            commissionFieldDouble = new OEFieldDouble(92, rate);
         } else if (basisPointsRB.isSelected()) {
            try {
               basisPointsSpinner.commitEdit();
            }
            catch (ParseException e) {
               UIManager.getLookAndFeel().provideErrorFeedback(basisPointsSpinner.getTextField());
               return;
            }
            double rate = basisPointsSpinner.getDouble();
            commissionFieldDouble = new OEFieldDouble(894, rate);
         }

         // Field 51 is copied from the original order, and without it no commission is sent.
         OEFieldLong connectID = message.getLong(51);

         OEMessage editMessage = OEMessageFactory.createOEMessage(14848);

         // The order ID goes under tag 14862 and the account ID under tag 24.
         OEFieldString orderIDString = new OEFieldString(14862, orderID);
         OEFieldString accountIDString = new OEFieldString(24, accountID);

         // The message is sent only when the account number, the commission field and field 51 are
         // all present. If no rate type is selected, nothing is sent, yet the worker still runs
         // and the dialog still closes.
         if (accountNumber != null) {
            editMessage.addField(accountNumber);
            editMessage.addField(orderIDString);
            editMessage.addField(accountIDString);
            if ((commissionFieldDouble != null) && (connectID != null)) {
               editMessage.addField(connectID);
               editMessage.addField(commissionFieldDouble);
               log.debug(editMessage.toString(2));
               OEServerConnection.sendMessage(editMessage);
            }
         } else {
            StringOut.println("Warning : missing account number");
            log.debug("Warning : missing account number");
         }

         // show a progress monitor, then refresh the account window
         ProgressMonitorSwingWorker pmsw = new ProgressMonitorSwingWorker(this.tabbedFrame);
         pmsw.execute();

         // The dialog closes right after the worker starts, and the worker runs on independently
         // of it.
         dispose();
      } else
         dispose();
   }

   /**
    * doInBackground runs off the event thread and shows an indeterminate progress monitor, then
    * done closes the monitor and queues the account refresh.
    */
   class ProgressMonitorSwingWorker extends SwingWorker<Object, Object> {

      private OEAccountFrame parentFrame;
      ProgressMonitor progMon;

      public ProgressMonitorSwingWorker(OEAccountFrame parentFrame) {
         this.parentFrame = parentFrame;
      }

      @Override
      protected Object doInBackground() throws Exception {

         progMon = new ProgressMonitor(OEAccountFrame.getMainFrame(), "Sending Commission Update", 15);
         progMon.setIndeterminate();

         // The wait is a fixed 8000 ms, and the worker does not check whether the server applied
         // the change.
         Thread.sleep(8000);

         return null;
      }

      @Override
      protected void done() {
         progMon.close();

         // runs on the EDT
         SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
               // The refresh targets the dialog's tabbedFrame, which may be null if
               // setMMParentView was never called or was given another frame type.
               OERefreshAction action = new OERefreshAction();
               action.setMMParentView(tabbedFrame);
               action.actionPerformed(new ActionEvent(this, 0, "refresh account window"));
            }
         });
      }

   }

   /**
    * Used by initComponents to select a rate button when its editor's text field gains focus.
    */
   class TextFieldFocusListener extends FocusAdapter {
      protected JRadioButton button;

      public TextFieldFocusListener(JRadioButton button) {
         this.button = button;
      }

      @Override
      public void focusGained(FocusEvent e) {
         button.setSelected(true);
      }
   }
}
