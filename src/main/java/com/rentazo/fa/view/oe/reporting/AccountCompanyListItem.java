/*
 * Wraps either an account or a company name as one entry of a selectable list and builds its
 * label. Each setter also sets the item type, so the setter called last decides which branch
 * getDisplayValue takes. The ALLCOMPANIESACCOUNTS type can only be chosen through setItemType, and
 * it shows a fixed label.
 */
package com.rentazo.fa.view.oe.reporting;

import com.rentazo.fa.data.oe.OEMessageAccount;

public class AccountCompanyListItem
   {
   private OEMessageAccount underlyingAccount = null;
   private String           underlyingCompany = "";
   /**
    * Starts as ACCOUNT. A setter or setItemType must be called before getDisplayValue, so the
    * branch taken finds its value set.
    */
   private ItemType         itemType          = ItemType.ACCOUNT;

   public enum ItemType
   {
      ACCOUNT, COMPANY, ALLCOMPANIESACCOUNTS
   }
   
   private final static String ALL_ACCOUNTS_DISPLAY_NAME = "All Companies and Accounts";
   
   public void setUnderlyingAcount( OEMessageAccount account )
   {
      this.underlyingAccount = account;
      this.itemType = ItemType.ACCOUNT;
   }

   public OEMessageAccount getUnderlyingAccount()
   {
      return underlyingAccount;
   }
   
   public void setUnderlyingCompany( String company)
   {
      this.underlyingCompany = company;
      this.itemType = ItemType.COMPANY;
   }
   
   public String getUnderlyingCompany()
   {
      return underlyingCompany;
   }
   
   /**
    * Prefixes the label with its kind; for example, company "X" gives "Company: X". The last case
    * needs no break.
    */
   public String getDisplayValue()
   {
      String value = "";
      switch ( itemType )
      {
         case ACCOUNT:
            value = "Account: " + underlyingAccount.getDisplayName();
            break;
   
         case COMPANY:
            value = "Company: " + underlyingCompany;
            break;
            
         case ALLCOMPANIESACCOUNTS:
            value = ALL_ACCOUNTS_DISPLAY_NAME;
      }
   
      return value;
   }

   public ItemType getItemType()
   {
      return itemType;
   }

   public void setItemType( ItemType itemType )
   {
      this.itemType = itemType;
   }
   }
