/*
 * Asks the user to confirm clearing, logs the question and the answer through StringOut, and on a
 * yes calls OEServerConnection.clearAccount once for each account number the AccountModel reports
 * as subscribed. The model and the view are set through setters after construction. Without a
 * model the action does nothing, and without a view the dialog gets no parent frame.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.oe.acct.data.AccountModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ClearAccountAction extends ViewAction {

  /**
   * Bundle strings are resolved once, when the class is initialised, and are used as prefixes for
   * the log lines written after each dialog.
   */
  private static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);
  private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
  private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
  private static final String YES_STR = resources.getResourceString("Yes_Str");
  private static final String NO_STR = resources.getResourceString("No_Str");

  private AccountModel accountModel;
  private View view;

  public ClearAccountAction() {
    putValue(NAME, "Clear Account");
  }

  public void setAccountModel(final AccountModel accountModel) {
    this.accountModel = accountModel;
  }

  public void setView(final View view) {
    this.view = view;
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    // With no model set, no dialog is shown and nothing is logged.
    if (this.accountModel != null) {
      final String question = OrderEntryStrings.resourceHandler.getString("message.clear.account.verify");
      JFrame parentFrame = null;
      // A null parent lets JOptionPane fall back to its default frame.
      if (this.view != null)
        parentFrame = this.view.getParentILFrame().getJFrame();
      final int returnValue = JOptionPane.showConfirmDialog(parentFrame, question,
          OrderEntryStrings.resourceHandler.getString("message.title.warning"), JOptionPane.YES_NO_OPTION,
          JOptionPane.WARNING_MESSAGE);

      StringOut.println(USER_VERIFICATION_PROMPT + question);
      // Any answer other than YES_OPTION, including closing the dialog with CLOSED_OPTION, is
      // logged with the no string.
      StringOut.println(USER_VERIFICATION_RESPONSE + ((returnValue == JOptionPane.YES_OPTION) ? YES_STR : NO_STR));

      if (returnValue == JOptionPane.YES_OPTION) {
        // The list is read only after confirmation; an empty list clears nothing.
        final List<Integer> accountNumbers = this.accountModel.getSubscribedAccountNumbers();
        for (final Integer accountNumber : accountNumbers)
          OEServerConnection.clearAccount(accountNumber);
      }
    }
  }
}
