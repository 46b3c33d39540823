/*
 * Supplies the English texts for the broker rules plugin as key-to-string pairs registered in
 * loadObjects, for example BRCP_BrokerRules, which BrokerRulesPlugin reads for its display name.
 * The loaded table lives in a static field, so every instance of the bundle shares one table
 * through the overridden getter and setter.
 */
package com.rentazo.fa.plugin.brokerRules.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Provides the text for BrokerRulesPlugin
 */
public class BrokerRulesStringBundle extends ClassResourceBundle
{
    /**
     * Static, so all instances read and write one shared table; it stays null until setObjectTable
     * is called.
     */
    protected static Hashtable<String, Object> objectTable;

    /**
     * @see ClassResourceBundle#getObjectTable()
     */
    @Override
    public Hashtable<String, Object> getObjectTable()
    {
        // Returns the shared static table, not a per-instance copy.
        return BrokerRulesStringBundle.objectTable;
    }

    /**
     * @see ClassResourceBundle#setObjectTable(java.util.Hashtable)
     */
    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable)
    {
        BrokerRulesStringBundle.objectTable = objectTable;
    }

    /**
     * @see ClassResourceBundle#loadObjects()
     */
    @Override
    protected void loadObjects()
    {
    // All keys share the BRCP_ prefix. Singular and plural wordings are separate entries, such as
    // BRCP_SubAccount and BRCP_SubAccounts, or BRCP_RestInAA and BRCP_RestInAAs.
    loadObject("BRCP_BrokerRules", "Broker Rules");
    loadObject("BRCP_TargetContains", "This Target contains");
    loadObject("BRCP_SubAccount", "sub account that has the following Allocations and Restrictions");
    loadObject("BRCP_SubAccounts", "sub accounts that have the following Allocations and Restrictions");
    loadObject("BRCP_AllocAccount", "Allocation Account");
    loadObject("BRCP_Shares", "shares");
    loadObject("BRCP_RestRoutes", "Restricted Routes");
    // Several texts are sentence fragments without a subject or object, such as BRCP_RestInAA, so
    // they read as complete only when joined with other text.
    loadObject("BRCP_Violation", "The order violates an account restriction.");
    loadObject("BRCP_RestInAA", "is restricted in Allocation Account");
    loadObject("BRCP_RestInAAs", "is restricted in Allocation Accounts");
    loadObject("BRCP_AllocsAndRests", "Account Allocations and Restrictions:");
    loadObject("BRCP_ContinueSending", "Would you like to continue SENDING the order?");
    loadObject("BRCP_NoRestsOnDest", "There are no restrictions on this destination.");
    loadObject("BRCP_NoAllocAccounts", "There are no allocation accounts in the selected target.");
    loadObject("BRCP_NoRests", "No Restricted Routes.");
    // These two texts end in a colon, as a lead-in to further text placed after them.
    loadObject("BRCP_FileNotFound", "Restricted Destinations properties file not found:");
    loadObject("BRCP_SyntaxError", "Syntax error in the Restricted Destinations properties file:");
    loadObject("BRCP_NoTarget", "No target is selected.");
    loadObject("BRCP_ConfirmTitle", "Confirm Broker Rules Violation");
    // The loaded and not-loaded texts form a pair of status messages under separate keys.
    loadObject("BRCP_BrokerRulesLoaded", "Broker rules loaded");
    loadObject("BRCP_BrokerRulesNotLoaded", "Broker rules not loaded");
    }
}
