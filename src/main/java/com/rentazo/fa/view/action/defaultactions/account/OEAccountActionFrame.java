/*
 * Declares what an account action frame offers: named symbol, user, destination and account lists
 * and history date ranges, each added or removed by name, plus a request for order data and access
 * to the account tree view.
 */
package com.rentazo.fa.view.action.defaultactions.account;

import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.view.oe.OEAccountTreeView;

import java.util.Collection;
import java.util.Date;

public interface OEAccountActionFrame
{
  public void addSymbolList(String name, SymbolStringList symbols);

  public void removeSymbolList(String name);

  public void requestOrderData();

  public void addUserList(String name, Collection<String> users);

  public void removeUserList(String name);

  public void addDestinationList(String name, Collection<String> destinations);

  public void removeDestinationList(String name);

  public void addHistoryRange(String name, Date start, Date end);

  public void removeHistoryRange(String name);

  public void addAccountList(String name, Collection<String> accounts);

  /**
   * Unlike the other remove methods, this one also receives the account collection along with the
   * name.
   */
  public void removeAcountList(String name, Collection<String> accounts);

  public OEAccountTreeView getTreeView();

}
