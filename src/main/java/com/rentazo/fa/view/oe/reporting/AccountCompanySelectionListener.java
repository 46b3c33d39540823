/*
 * Callback that receives the accounts and company names chosen in a combined selection.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEMessageAccount;

import java.util.List;

public interface AccountCompanySelectionListener
   {
   void accountCompanySelected( List<OEMessageAccount> selectedAccounts, List<String> selectedCompanies );
   }
