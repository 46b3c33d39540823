/*
 * A modal Swing dialog that sends an auto-borrow locate through AutoBorrowMessageHandler, shows
 * its progress, and lets the user accept or decline the result. newLocate and amendLocate reset
 * the result fields, queue the send with invokeLater and then block in setVisible(true). The
 * handler reports back through the AutoBorrowStateObserver callbacks, which fill the result fields
 * and switch which buttons are visible. Only yesAction sets success to true, and every getter
 * returns its field only when success is true, so callers read results after the blocking call
 * returns.
 */
package com.rentazo.fa.view.autoborrow;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAutoBorrow;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.Dialog;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class AutoBorrowWaitDialog
   extends JDialog
   implements ActionListener, AutoBorrowStateObserver
{
   private static ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

   /**
    * Also used as a MessageFormat pattern in newLocate and amendLocate, filled with the provider's
    * display name.
    */
   private static final String DIALOG_TITLE = resources.getString("AB_WaitDialogTitle");
   private static final String CLOSE_STR = resources.getString("Close_Str");
   private static final String CANCEL_STR = resources.getString("Cancel_Str");
   private static final String YES_ACCEPT = resources.getString("AB_YesAccept");
   private static final String NO_CANCEL = resources.getString("AB_NoCancel");
   private static final String LOCATE_CANCELED = resources.getString("AB_LocateCanceled");

   private JPanel progressPanel = null;
   private JProgressBar progressBar = new JProgressBar();

   private JButton closeButton;
   private JButton cancelButton;
   private JButton yesButton;
   private JButton noButton;

   private JLabel messageArea;

   private AutoBorrowMessageHandler messageHandler = null;
   /**
    * Defaults read from AutoBorrowUtil at construction; every newLocate or amendLocate call
    * overwrites both with its own arguments.
    */
   private boolean acceptPartialLocate = AutoBorrowUtil.isAcceptPartialLocate();
   private boolean locateModeBoth = AutoBorrowUtil.isLocateModeBoth();

   /**
    * Copied from the request data in newLocate or amendLocate and reused by cancelAction to
    * address the cancel request.
    */
   private int providerID = -1;
   private int companyID = -1;

   // results
   private boolean success = false;
   /**
    * Written by the approve callbacks and read back only through the success-gated getters.
    */
   private String locateId = null;
   private String locateLoanReferenceId = null;
   private int locateQuantity = 0;
   private int locateRequestedQuantity = 0;
   private double locateRate = 0.0;


   public AutoBorrowWaitDialog(final Window parent, AutoBorrowMessageHandler messageHandler)
   {
      super(parent);

      this.messageHandler = messageHandler;

      setTitle(DIALOG_TITLE);
      // DOCUMENT_MODAL makes setVisible(true) block its caller until the dialog is hidden, which
      // newLocate and amendLocate rely on to return a result.
      setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
      // Hiding instead of disposing keeps the instance reusable; closing from the title bar leaves
      // success false, as the Close button does.
      setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);

      initComponents();
   }

   @Override
   public void dispose()
   {
      // Clears the stored reference id and quantity and drops the handler reference before the
      // window is released.
      setAutoLocate(null, -1);
      messageHandler = null;
      super.dispose();
   }

   private void initComponents()
   {
      // Overridden only to enable text antialiasing before the normal paint; the callbacks put
      // HTML text into this label.
      messageArea = new JLabel()
      {
         public void paint(Graphics g)
         {
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            super.paint(g);
         }
      };

      progressBar.setIndeterminate(true);

      closeButton = new JButton(CLOSE_STR);
      closeButton.addActionListener(this);
      closeButton.setVisible(false);

      cancelButton = new JButton(CANCEL_STR);
      cancelButton.addActionListener(this);

      yesButton = new JButton(YES_ACCEPT);
      yesButton.addActionListener(this);
      yesButton.setVisible(false);

      noButton = new JButton(NO_CANCEL);
      noButton.addActionListener(this);
      noButton.setVisible(false);

      CellConstraints cc = new CellConstraints();

      // Column 2 holds yesButton, while column 4 is shared by cancel, close and no; every
      // setButtonsVisible call shows at most one of those three, so they never overlap.
      JPanel buttonPanel = new JPanel(new FormLayout("default:grow, fill:[35dlu,default], 5dlu, fill:[35dlu,default], 8dlu",  //$NON-NLS-1$
                                                     "default"));  //$NON-NLS-1$

      // closeButton is shown after an error response
      buttonPanel.add(closeButton, cc.xy(4, 1));

      // cancelButton is used while waiting for a locate to return
      buttonPanel.add(cancelButton, cc.xy(4, 1)); // same location as closeButton

      // yesButton accepts an approved locate
      buttonPanel.add(yesButton, cc.xy(2, 1));

      // noButton cancels an approved locate
      buttonPanel.add(noButton, cc.xy(4, 1));  // same location as closeButton


      progressPanel = new JPanel(new FormLayout("10px:grow(10), 100px:grow(80), 10px:grow(10)",  //$NON-NLS-1$
                                                "default, 5dlu"));   //$NON-NLS-1$

      progressPanel.add(progressBar, cc.xy(2, 1));

      JPanel messagePanel = new JPanel(new FormLayout("5dlu, center:default:grow, 5dlu",  //$NON-NLS-1$
                                                      "top:default:grow"));   //$NON-NLS-1$

      messagePanel.add(messageArea, cc.xy(2, 1));

      JScrollPane messageScrollPane = new JScrollPane(messagePanel);
      messageScrollPane.setBorder(BorderFactory.createEmptyBorder());


      // The single column stays between 400px and 800px wide, and the message row is at least
      // 280px tall and takes any extra height.
      setLayout(new FormLayout("fill:[400px,default,800px]:grow",  //$NON-NLS-1$
                               "8dlu, default, fill:[280px,default]:grow, 5dlu, default, 5dlu"));  //$NON-NLS-1$

      add(progressPanel, cc.xy(1, 2));
      add(messageScrollPane, cc.xy(1, 3));
      add(buttonPanel, cc.xy(1, 5));
   }

   /**
    * Sends a new locate request and waits until the dialog is closed.
    *
    * @param acceptPartial
    * @param modeBoth
    * @param abData
    * @return true if the locate was accepted
    */
   public boolean newLocate(boolean acceptPartial, boolean modeBoth, final AutoBorrowData abData)
   {
      // The dialog is reused, so results from an earlier locate are cleared and a fresh locateId
      // is generated for this request.
      success = false;
      locateLoanReferenceId = null;
      locateQuantity = 0;
      locateId = AutoBorrowUtil.getUniqueLocateId();

      OEAutoBorrowProvider autoBorrowProvider = abData.getAutoBorrowProvider();

      if (autoBorrowProvider != null)
      {
         setTitle(MessageFormat.format(DIALOG_TITLE, autoBorrowProvider.getDisplayName()));
      }

      acceptPartialLocate = acceptPartial;
      locateModeBoth = modeBoth;

      progressBar.setIndeterminate(true);
      progressPanel.setVisible(true);
      messageArea.setText("");

      providerID = abData.getRequestedProviderId();
      companyID = abData.getCompanyId();

      setButtonsVisible(false, true, false, false);

      setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);    
      pack();
      ViewUtil.centerOnParent(getParent(), this);

      // send the request once the modal dialog is showing
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            messageHandler.newLocate(abData, locateId, acceptPartialLocate, locateModeBoth, AutoBorrowWaitDialog.this, null);
         }
      });

      setVisible(true);  // this never returns until dialog is closed

      // True only if the user pressed Yes after an approve; cancel, decline, close, shutdown and
      // every error path leave it false.
      return success;
   }

   /**
    * Sends an amended locate request and waits until the dialog is closed.
    *
    * @param acceptPartial
    * @param modeBoth
    * @param abData
    * @param quantity        the new quantity
    * @param lastLocateId
    * @param origLocateId
    * @return true if the locate was accepted
    */
   public boolean amendLocate(boolean acceptPartial, boolean modeBoth, final AutoBorrowData abData, final int quantity,
                              final String lastLocateId, final String origLocateId)
   {
      success = false;
      locateLoanReferenceId = null;
      locateQuantity = 0;
      // An amend also gets its own new locateId; lastLocateId and origLocateId are passed to the
      // handler alongside it.
      locateId = AutoBorrowUtil.getUniqueLocateId();

      OEAutoBorrowProvider autoBorrowProvider = abData.getAutoBorrowProvider();

      if (autoBorrowProvider != null)
      {
         setTitle(MessageFormat.format(DIALOG_TITLE, autoBorrowProvider.getDisplayName()));
      }

      acceptPartialLocate = acceptPartial;
      locateModeBoth = modeBoth;
      progressBar.setIndeterminate(true);
      progressPanel.setVisible(true);
      messageArea.setText("");
      providerID = abData.getRequestedProviderId();
      companyID = abData.getCompanyId();

      setButtonsVisible(false, true, false, false);

      setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);      
      pack();
      ViewUtil.centerOnParent(getParent(), this);

      // send the request once the modal dialog is showing
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            messageHandler.amendLocate(abData, quantity, locateId, lastLocateId, origLocateId, acceptPartialLocate, locateModeBoth, AutoBorrowWaitDialog.this, null);
         }
      });

      setVisible(true);  // this never returns until dialog is closed

      return success;
   }

   public String getLocateLoanReferenceId()
   {
      // Unless a locate was accepted, the getters return null, 0, -1 or 0.0 instead of the stored
      // values.
      return success ? locateLoanReferenceId : null;
   }

   public int getLocateQuantity()
   {
      return success ? locateQuantity : 0;
   }

   public String getLocateId()
   {
      return success ? locateId : null;
   }

   public int getProviderId()
   {
      return success ? providerID : -1;
   }

   /**
    * returns the quantity requested of a locate only if the locate was successful
    */
   public int getLocateRequestedQuantity()
   {
      return success ? locateRequestedQuantity : 0;
   }

   public double getLocateRate()
   {
      return success ? locateRate : 0.0;
   }

   public void actionPerformed(ActionEvent e)
   {
      Object src = e.getSource();

      if (src == closeButton)
      {
         closeAction();
      }
      else if (src == cancelButton)
      {
         cancelAction();
      }
      else if (src == yesButton)
      {
         yesAction();
      }
      else if (src == noButton)
      {
         noAction();
      }
   }

   private void closeAction()
   {
      setVisible(false);
   }

   private void cancelAction()
   {
      // locateId is null only before the first newLocate or amendLocate, so a cancel goes out for
      // the current request whenever one has started.
      if (locateId != null)
      {
         messageHandler.cancelRequest(locateId, null, providerID, null, null, companyID);
      }

      hideProgressBar();
      messageArea.setText(LOCATE_CANCELED);

      // Clears any approved reference and quantity so nothing survives a cancel; success stays
      // false and the blocked caller resumes.
      setAutoLocate(null, 0);
      setVisible(false);
   }

   private void yesAction()
   {
      // The only place success becomes true; the approve callback has already stored the reference
      // id, quantities and rate.
      success = true;
      setVisible(false);
   }

   /**
    * Declining an approved locate sends the same cancel request as cancelling while waiting.
    */
   private void noAction()
   {
      cancelAction();
   }

   private void setAutoLocate(String locateLoanReferenceId, int locateQuantity)
   {
      this.locateLoanReferenceId = locateLoanReferenceId;
      this.locateQuantity = locateQuantity;
   }

   /**
    * Stops the indeterminate animation and hides the panel; newLocate and amendLocate turn both
    * back on.
    */
   private void hideProgressBar()
   {
      progressBar.setIndeterminate(false);
      progressPanel.setVisible(false);
   }

   private void setButtonsVisible(boolean closeVisible, boolean cancelVisible, boolean yesVisible, boolean noVisible)
   {
      closeButton.setVisible(closeVisible);
      cancelButton.setVisible(cancelVisible);
      yesButton.setVisible(yesVisible);
      noButton.setVisible(noVisible);
   }

   /**
    * Replaces the text only; buttons, progress bar and results are left as they are.
    */
   public void logMessage(String htmlMessage, Object rfqId)
   {
      messageArea.setText(htmlMessage);
   }

   public void onNewLocateSend(OEMessageAutoBorrow request, Object customData)
   {
      // The progress bar keeps running, since only the send has happened and no response has
      // arrived yet.
      String htmlMessage = AutoBorrowUtil.HTMLMessageFactory.onSend(request);
      messageArea.setText(htmlMessage);
   }

   public void onFullApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
   {
      String htmlMessage = AutoBorrowUtil.HTMLMessageFactory.onFullApprove(request, response);

      // The rate arrives as text and is parsed here so getLocateRate can return a double.
      locateLoanReferenceId = response.getStockLoanReferenceId();
      locateQuantity = response.getAvailableQuantity();
      locateRequestedQuantity = response.getRequestedQuantity();
      locateRate = Double.parseDouble(response.getRate());
      setAutoLocate(locateLoanReferenceId, locateQuantity);

      hideProgressBar();
      messageArea.setText(htmlMessage);
      // Swaps Cancel for Yes and No, so the user must accept or decline the approved locate before
      // the dialog closes.
      setButtonsVisible(false, false, true, true);
   }

   /**
    * Handled like a full approve except for the message; the caller can compare getLocateQuantity
    * with getLocateRequestedQuantity to see how much was granted.
    */
   public void onPartialApprove(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
   {
      String htmlMessage = AutoBorrowUtil.HTMLMessageFactory.onPartialApprove(request, response);

      locateLoanReferenceId = response.getStockLoanReferenceId();
      locateQuantity = response.getAvailableQuantity();
      locateRequestedQuantity = response.getRequestedQuantity();
      locateRate = Double.parseDouble(response.getRate());

      setAutoLocate(locateLoanReferenceId, locateQuantity);

      hideProgressBar();
      messageArea.setText(htmlMessage);
      setButtonsVisible(false, false, true, true);
   }

   public void onRejected(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
   {
      // A rejection is shown like an error: results are cleared and only Close is offered.
      handleError(AutoBorrowUtil.HTMLMessageFactory.onRejected(request, response), customData);
   }

   public void onError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
   {
      handleError(AutoBorrowUtil.HTMLMessageFactory.onError(request, response), customData);
   }

   /**
    * cancelAction already hides the dialog right after sending the cancel, so nothing is left to
    * update here.
    */
   public void onCancelSend(OEMessageAutoBorrow request, Object customData)
   {
      // Not handling this message
   }

   public void onMissingFieldError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
   {
      handleError(AutoBorrowUtil.HTMLMessageFactory.onMissingFieldError(request, response), customData);
   }

   public void onRouterError(OEMessageAutoBorrow request, OEMessage response, Object customData)
   {
      handleError(AutoBorrowUtil.HTMLMessageFactory.onRouterError(request, response), customData);
   }

   public void onServiceError(OEMessageAutoBorrow request, OEMessage response, Object customData)
   {
      handleError(AutoBorrowUtil.HTMLMessageFactory.onServiceError(request, response), customData);
   }

   public void onUndeliverableError(OEMessageAutoBorrow request, OEMessageAutoBorrow response, Object customData)
   {
      handleError(AutoBorrowUtil.HTMLMessageFactory.onUndeliverableError(request, response), customData);
   }

   public void onShutdown(OEMessageAutoBorrow request, Object customData)
   {
      // handleError sets the text and buttons, then the dialog is hidden at once so the blocked
      // newLocate or amendLocate returns false.
      handleError("(shutdown)", customData);

      setVisible(false);
   }

   public void onValidateError(String msg, Object customData)
   {
      handleError(msg, customData);
   }

   /**
    * Shared failure path: it clears results, stops the progress bar, shows the message and leaves
    * Close as the only button, which hides the dialog with success false.
    */
   private void handleError(String htmlMessage, Object customData)
   {
      setAutoLocate(null, 0);

      hideProgressBar();
      messageArea.setText(htmlMessage);
      setButtonsVisible(true, false, false, false);
   }

   /**
    * Simulates a full approve response from the service, filling in test values.
    *
    * @param requestMessage
    * @param responseMessage
    * @param customData
    */
   public void onFullApproveTest(OEMessageAutoBorrow requestMessage, OEMessageAutoBorrow responseMessage, Object customData)
   {
      // Builds the results from the request alone, ignoring the response: the approved quantity
      // equals the requested quantity and the rate is fixed at 1.25. Yes and No are then offered
      // as for a real approve.
      locateLoanReferenceId = "TEST-" + requestMessage.getLocateId();
      locateQuantity = requestMessage.getRequestedQuantity();
      locateRequestedQuantity = requestMessage.getRequestedQuantity();
      locateRate = 1.25d;
      setAutoLocate(locateLoanReferenceId, locateQuantity);

      hideProgressBar();
      messageArea.setText("TEST ORDER, no service available, setting in test response values");
      setButtonsVisible(false, false, true, true);
   }
}
