/*
 * Empty implementation of AccountModelListener in which every callback does nothing, so a listener
 * can extend it and override only the events it cares about.
 */
package com.rentazo.fa.view.oe.acct.data;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.account.AccountNode;

import java.util.Collection;

public class AccountModelAdapter implements AccountModelListener {

  public void accountQueryChanged(Collection<AccountNode> markedAccountNodes, Object source) {

  }

  public void accountsReceived(Collection<AccountNode> receivedAccountNodes) {
  }

  public void accountsCleared() {
  }

  public void userInfoReceived(OEMessage userInfoMessage) {
  }

  public void serverConnectionName(String serverConnectionName) {
  }

  public void updateSelectedAccounts(boolean bMakeUIElementVisible) {
  }
}
