/*
 * Tracks which symbols each company may borrow easily, fed by order-entry messages, and answers
 * whether a symbol is hard to borrow. A single shared instance receives events through a listener
 * registered by initializeHardToBorrowList; handleMessage routes message ID 1079 to the
 * shortability handler and ID 7 to clearLists. Shortability messages form a sequence: type 5
 * rebuilds the per-company sets, type 0 selects a company into currentCompany, type 1 adds symbols
 * to it and type 2 ends the selection, so updates arriving without a prior start are dropped.
 * isHardToBorrow reads these sets by the company on an account, or across all companies when no
 * account is given.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class OEHardToBorrowList implements OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    /**
     * Declared before messageListener because static initializers run in textual order and the
     * listener is built from this instance.
     */
    private static OEHardToBorrowList masterList = new OEHardToBorrowList();
    private static OEMessageReceivedListener<OEMessageReceivedEvent> messageListener = OEMessageReceivedListener.newListener(masterList,masterList);

    private Set<SymbolAndExchange> easyToBorrowSet = new HashSet<SymbolAndExchange>();
    /**
     * Contains CompanyEasyToBorrowSet objects, one per company.
     */
    private Set<CompanyEasyToBorrowSet> easyToBorrowCompanySet = new HashSet<CompanyEasyToBorrowSet>();

    private static boolean initialized = false;

    /**
     * After the first call sets the flag, later calls do nothing, so the listener is not added
     * again.
     */
    public static void initializeHardToBorrowList()
    {
        if (!initialized)
        {
            EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
            initialized = true;
        }
    }

    public void handleMessage(OEMessageReceivedEvent event)
    {
        OEMessage message = event.getMessage();
        if (message != null)
        {
            int id = message.getID();
            switch (id)
            {
                case 1079:
                    handleShortabilityList3(message);
                    break;
                case 7:
                    clearLists();
                    break;
                default:
            }
        }
    }

    /**
     * Company chosen by the last type 0 message; it is shared across the messages of one sequence
     * and reset by type 2, or by a type 0 whose company field is absent or unknown.
     */
    private CompanyEasyToBorrowSet currentCompany = null;
    protected void handleShortabilityList3(OEMessage message)
    {
        OEField typeField = message.getType();
        if (typeField != null)                              
        {
            // The type field arrives as either a big-integer or a long field; any other field type
            // fails the cast.
            int typeInt = typeField instanceof OEFieldBigInteger ?
                    ((OEFieldBigInteger)typeField).getDataAsInt() :
                    ((OEFieldLong)typeField).getInteger();

            switch (typeInt)
            {
                case 0:    // start
                    // Only selects an existing company: getCompanySet returns null for an ID not
                    // created by a type 5 message, so the following updates are ignored.
                    OEField startCompany = message.findField(4354);
                    if (startCompany instanceof OEFieldLong)
                    {
                        int currentCompanyInt = ((OEFieldLong)startCompany).getInteger();
                        currentCompany = getCompanySet(currentCompanyInt);
                    } else {
                        currentCompany = null;
                    }
                    break;
                case 1:    // update
                    Iterator<OEField> iterator = message.findFieldsIterator(571);
                    while (iterator.hasNext())
                    {
                        try
                        {
                            OEFieldString symbolStringField = (OEFieldString) iterator.next();
                            if (symbolStringField != null)
                            {
                                String symbolPipedString = symbolStringField.getString();
                                // The field holds a piped symbology string; its exchange part must
                                // parse as an integer, otherwise the exception is printed and only
                                // this field is skipped.
                                SymbologyInfo symbologyInfo = new SymbologyInfo(symbolPipedString);
                                String symbolString = symbologyInfo.getSymbologySymbolString();
                                String exchangeString = symbologyInfo.getExchangeCode();
                                int exchange = Integer.parseInt(exchangeString);
                                SymbolAndExchange symbolAndExchange = new SymbolAndExchange(symbolString, exchange);
                                if (currentCompany != null)
                                {
                                    currentCompany.addSymbolAndExchange(symbolAndExchange);
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 2:    // end
                    currentCompany = null;
                    break;
                case 4:    // lots of ETB
                {
                    // Marks each listed company as all easy to borrow, which makes isHardToBorrow
                    // return false for it whatever its symbol set holds.
                    Iterator<OEField> companiesETB = message.findFieldsIterator(4354);
                    while (companiesETB.hasNext())
                    {
                        try
                        {
                            OEFieldLong companyID = (OEFieldLong) companiesETB.next();
                            if (companyID != null)
                            {
                                CompanyEasyToBorrowSet companySet = getCompanySet(companyID.getInteger());
                                companySet.setAllETB(true);
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case 5:    // all easy to borrow
                {
                    // Wipes every set first, then creates an empty set for each listed company ID;
                    // these are the only companies that later start and update messages can
                    // select.
                    clearLists();
                    Iterator<OEField> companies = message.findFieldsIterator(4354);
                    while (companies.hasNext())
                    {
                        try
                        {
                            OEFieldLong companyID = (OEFieldLong) companies.next();
                            if (companyID != null)
                            {
                                easyToBorrowCompanySet.add(new CompanyEasyToBorrowSet(companyID.getInteger()));
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                default:
            }
        }
    }

    protected void clearLists()
    {
        easyToBorrowSet.clear();
        easyToBorrowCompanySet.clear();
    }

    public boolean isHardToBorrow(SymbolData symbolData, OEMessageAccount accountMessage)
    {
        boolean hardToBorrow = false;
        // Falls back to the shared set, with allETB false, when the account has no company field
        // or the company is unknown.
        Set<SymbolAndExchange> etbSet = easyToBorrowSet;
        if (accountMessage != null)
        {
            OEField companyID = accountMessage.findField(4354);
            boolean allETB = false;
            if (companyID instanceof OEFieldLong)
            {
                int companyInt = ((OEFieldLong) companyID).getInteger();
                CompanyEasyToBorrowSet companySet = getCompanySet(companyInt);
                if (companySet != null)
                {
                    etbSet = companySet.getEasyToBorrowSet();
                    allETB = companySet.isAllETB();
                }
            }
            hardToBorrow = isHardToBorrow(symbolData.getRentazoSymbol(), symbolData.getExchangeInt(), etbSet, allETB);
        } else
        {
            // without an account, hard to borrow unless some company has it easy to borrow
            Iterator<CompanyEasyToBorrowSet> companies = easyToBorrowCompanySet.iterator();
            // With no account the symbol is hard to borrow unless some company holds it; the loop
            // stops at the first company that does. With no companies at all the answer stays
            // true.
            hardToBorrow = true;
            while (hardToBorrow && companies.hasNext())
            {
                CompanyEasyToBorrowSet company = companies.next();
                hardToBorrow = isHardToBorrow(symbolData.getRentazoSymbol(), symbolData.getExchangeInt(), company.getEasyToBorrowSet(), company.isAllETB());
            }
        }

        return hardToBorrow;
    }

    private boolean isHardToBorrow(String symbolString, int exchange, Set<SymbolAndExchange> etbSet, boolean allETB)
    {
        boolean hardToBorrow = false;
        // A company marked all easy never reports hard to borrow; otherwise the answer is absence
        // from the set, e.g. a set holding (XYZ, 1) gives false for (XYZ, 1) and true for (XYZ,
        // 2).
        if (!allETB)
        {
            hardToBorrow = !etbSet.contains(new SymbolAndExchange(symbolString, exchange));
        }

        return hardToBorrow;
    }

    /**
     * Linear scan over the company sets, returning the first with a matching ID, or null when none
     * matches.
     */
    private CompanyEasyToBorrowSet getCompanySet(int companyID)
    {
        Iterator<CompanyEasyToBorrowSet> companies = easyToBorrowCompanySet.iterator();
        while (companies.hasNext())
        {
            CompanyEasyToBorrowSet company = companies.next();
            if (company.getCompanyID() == companyID)
            {
                return company;
            }
        }

        return null;
    }

    public static OEHardToBorrowList getMasterList()
    {
        return masterList;
    }
}
