package com.rentazo.fa.view.oe.acct.data;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.account.AccountNode;

import java.util.Collection;

/**
 * Callbacks raised by the account model. A listener that needs only a few of these events can
 * extend AccountModelAdapter, which leaves every method empty, instead of implementing each one
 * here.
 */
public interface AccountModelListener {

  /**
   * Fired when the set of marked accounts changes.
   */
  public void accountQueryChanged(Collection<AccountNode> markedAccountNodes, Object source);

  /**
   * Fired when all the accounts are done loading for an individual data source
   */
  public void accountsReceived(Collection<AccountNode> receivedAccountNodes);

  /**
   * Fired when all the accounts for all sources are cleared from the account model.
   */
  public void accountsCleared();

  /**
   * Fired when user info message is received from a data source
   * @param userInfoMessage the received user info message
   */
  public void userInfoReceived(OEMessage userInfoMessage);

  /**
   * Fired when the connection name is established with a particular server
   */
  public void serverConnectionName(String serverConnectionName);

  /**
   * Asks listeners to update from the currently selected accounts in the account model.
   * @param bMakeUIElementVisible whether the UI element showing the selection should be made visible
   */
  public void updateSelectedAccounts(boolean bMakeUIElementVisible);
}
