/*
 * Keeps one process-wide set of per-company auto-borrow provider lists, filled from server
 * messages and searched by company id, company name, field or account.
 * initializeAutoBorrowCompanyList registers the shared listener once. After that, handleMessage
 * empties the set on message 7, and on message 1210 with a long type of 1 it builds a
 * CompanyAndAutoBorrowList and adds it. Types 0 and 2 only print begin and end markers. The lookup
 * overloads all end in the int or String search over the set, which returns the first match or
 * null. The set is written by handleMessage and read by every lookup.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.StringOut;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

@SuppressWarnings("unused")
public class OEAutoBorrowCompanyList implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    /**
     * masterList must be created before messageListener, because static initializers run in
     * textual order and the listener is built from it; swapping the two lines would hand the
     * listener null.
     */
    private static OEAutoBorrowCompanyList masterList = new OEAutoBorrowCompanyList();
    private static OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = OEMessageReceivedListener.newListener(masterList, masterList);
    /**
     * Guards the registration so that only the first call to initializeAutoBorrowCompanyList adds
     * the listener.
     */
    private static boolean initialized = false;
	
    /**
     * HashSet.add keeps the existing element, so a record that compares equal to a stored one is
     * dropped and the first copy stays.
     */
    private Set<CompanyAndAutoBorrowList> autoBorrowCompanyListSet = new HashSet<>();


    public static void initializeAutoBorrowCompanyList()
    {
        if( !initialized )
        {
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
            initialized = true;
        }
    }

    public static OEAutoBorrowCompanyList getMasterList()
    {
        return masterList;
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event)
    {
        OEMessage message = event.getMessage();
        if( message != null)
        {
            int id = message.getID();
            switch (id)
            {
                // Message 7 empties every stored list, so the next run of 1210 records starts from
                // an empty set.
                case 7:
                    clearLists();
                    break;
                case 1210:
                    OEField field = message.getType();
                    // A 1210 message whose type field is missing or not a long is ignored.
                    if (field instanceof OEFieldLong)
                    {
                        int msgType = ((OEFieldLong)field).getInteger();
                        switch(msgType)
                        {
                            case 0:
                                StringOut.println("---- BEGIN COMPANY AUTO BORROW DATA ----");
                                break;
                            // Only type 1 carries company data; types 0 and 2 just bracket a run
                            // of records in the log.
                            case 1:
                                CompanyAndAutoBorrowList newBorrowList = new CompanyAndAutoBorrowList(message);
                                StringOut.println(newBorrowList.toString());
                                autoBorrowCompanyListSet.add(newBorrowList);
                                break;
                            case 2:
                                StringOut.println("---- END COMPANY AUTO BORROW DATA ----");
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public void clearLists()
    {
        autoBorrowCompanyListSet.clear();
    }
    
    public Vector<OEAutoBorrowProvider> getAutoBorrowListForAccount(long accountID)
    {
        OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
        OEMessageAccount accountMessage = accountCollection.findAccount(accountID);

        if(accountMessage != null)
        {
            // Field 4354 holds the account's company, either as a long or as a string; the OEField
            // overload chooses the id search or the name search from its type.
            OEField field = accountMessage.findField(4354);
            return getAutoBorrowListForCompany(field);
        }
        // An account unknown to the collection gives null, the same as a company with no list.
        return null;
    }
	
    public Vector<OEAutoBorrowProvider> getAutoBorrowListForCompany(int companyID)
    {
        // HashSet iteration order is unspecified, so if two entries share an id, which one is
        // returned is not fixed.
        for (CompanyAndAutoBorrowList companyAutoBorrow : autoBorrowCompanyListSet) {
            if (companyAutoBorrow.getCompanyID() == companyID)
                return companyAutoBorrow.getAutoBorrowServiceList();
        }
        return null;
    }
    
    public Vector<OEAutoBorrowProvider> getAutoBorrowListForCompany(String companyName)
    {
        // A null or empty name returns null without searching; the comparison ignores case.
        if(companyName != null && !companyName.isEmpty())
        {
            for (CompanyAndAutoBorrowList companyAutoBorrow : autoBorrowCompanyListSet) {
                if (companyName.equalsIgnoreCase(companyAutoBorrow.getCompanyName()))
                    return companyAutoBorrow.getAutoBorrowServiceList();
            }
        }

        return null;
    }
    
    public Vector<OEAutoBorrowProvider> getAutoBorrowListForCompany(OEField company)
    {
        // instanceof is false for null, so a null field or any other field type falls through to
        // null.
        if ( company instanceof OEFieldLong ) {
            return getAutoBorrowListForCompany(((OEFieldLong) company).getInteger());
        }

        if ( company instanceof OEFieldString ) {
            return getAutoBorrowListForCompany(((OEFieldString) company).getDisplayString());
        }

        return null;
    }

    public Vector<OEAutoBorrowProvider> getAutoBorrowListForCompany(OEMessageAccount accountMessage)
    {
        if (accountMessage != null)
            return getAutoBorrowListForCompany(accountMessage.findField(4354));
        return null;
    }
    
    public int getDefaultProviderIDForCompany(OEMessageAccount accountMessage)
    {
        // Returns -1 when there is no list or the list is empty; otherwise it returns the first
        // provider's id, so a list [12, 7] gives 12.
        int defaultProvider = -1;
        Vector<OEAutoBorrowProvider> providers = getAutoBorrowListForCompany(accountMessage);

        if( providers != null && providers.size() > 0)
        {
            OEAutoBorrowProvider provider = providers.elementAt(0);
            defaultProvider = provider.getProviderID();
        }

        return defaultProvider;
    }

	public Vector<OEAutoBorrowProvider> getAllAutoBorrowLists()
	{
		// A provider offered by several companies is kept once, judged by
		// OEAutoBorrowProvider.equals (provider id plus display name).
		Set<OEAutoBorrowProvider> hashSet = new HashSet<>();
		for (CompanyAndAutoBorrowList companyAutoBorrow : autoBorrowCompanyListSet) {
			hashSet.addAll(companyAutoBorrow.getAutoBorrowServiceList());
		}
		Vector<OEAutoBorrowProvider> returnList = new Vector<>();
		for (OEAutoBorrowProvider borrowService : hashSet) {
			returnList.add(borrowService);
		}
		// Sorted ascending by provider id through compareTo.
		Collections.sort(returnList);
		return returnList;
	}

	public OEAutoBorrowProvider getAutoBorrowProvider(int providerId)
    {
    	OEAutoBorrowProvider returnProvider = null;

        // Stops at the first provider with the requested id, in set iteration order; returns null
        // if none matches.
        for (CompanyAndAutoBorrowList companyAutoBorrow : autoBorrowCompanyListSet) {
            Vector<OEAutoBorrowProvider> providers = companyAutoBorrow.getAutoBorrowServiceList();

            boolean found = false;
            for (OEAutoBorrowProvider provider : providers) {
                if (provider.getProviderID() == providerId) {
                    found = true;
                    returnProvider = provider;
                    break;
                }
            }

            if (found) {
                break;
            }
        }
    	
    	return returnProvider;
    }
}
