/*
 * Callback that receives the list of accounts chosen by a selection.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEMessageAccount;

import java.util.List;

public interface AccountSelectionListener
   {
   void accountSelected( List<OEMessageAccount> selectedAccounts );

   }
