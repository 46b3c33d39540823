/*
 * Holds one customer field definition for a single company as a mutable record: the company name
 * is fixed when it is built, and the rest is filled in by setters while the custom fields data is
 * read. Server codes for data type and usage become enum values when set, and the definitions of
 * multiple values are kept by their index.
 */
package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The definition of a customer field as a company's custom fields data gives it: ID, name,
 * types, colours, the windows that show it and the definitions of its values when it has several.
 * CustomerFieldID is built from it.
 */
public class CustomerFieldDataInfo
{
    private final String companyName;
    private int fieldID;
    private String fieldName;
    /**
     * Stays ValueNone until setDatatype is called; a code outside the enum's range also gives
     * ValueNone, so setDatatype(42) with the ten types leaves it ValueNone.
     */
    private CustomerFieldDataType dataType = CustomerFieldDataType.ValueNone;
    private CustomerFieldUsage usage = CustomerFieldUsage.BySymbol;
    private String action;
    private final List<String> supportedWindows = new ArrayList<>();
    private int pollInterval;
    private String fieldColor;
    private String symbolColor;
    private int symbolColorTier;
    private boolean restrictEdit;
    /**
     * Starts as an empty map, so toString prints {} before any restrictions arrive;
     * setRestrictions replaces this map and does not merge into it.
     */
    private Map<String, List<String>> restrictions = new HashMap<>();
    private final HashMap<Integer, CustomerFieldMultiValueDef> multiValues = new HashMap<>();

    public CustomerFieldDataInfo(String inCompanyName)
    {
        companyName = inCompanyName;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    /**
     * The server's field ID, without the offset of the customer field IDs.
     */
    public int getFieldID()
    {
        return fieldID;
    }

    public void setFieldID(int inFieldID)
    {
        fieldID = inFieldID;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String inFieldName)
    {
        fieldName = inFieldName;
    }

    public CustomerFieldDataType getDataType()
    {
        return dataType;
    }

    public void setDatatype(int inDataType)
    {
        // The code is the enum's position, so code 2 gives ValueDate and code 9 gives ValueMulti.
        dataType = CustomerFieldDataType.valueOf(inDataType);
    }

    public CustomerFieldUsage getUsage()
    {
        return usage;
    }

    public void setUsage(int inUsage)
    {
        usage = CustomerFieldUsage.valueOf(inUsage);
    }

    public String getAction()
    {
        return action;
    }

    public void setAction(String inAction)
    {
        action = inAction;
    }

    public List<String> getSupportedWindows()
    {
        // Returns the list itself, not a copy, so anything a caller adds or removes changes this
        // definition's windows.
        return supportedWindows;
    }

    public void addWindowName(String inWindowName)
    {
        supportedWindows.add(inWindowName);
    }

    public void setPollInterval(int inPollInterval)
    {
        pollInterval = inPollInterval;
    }

    public String getFieldColor()
    {
        return fieldColor;
    }

    public void setFieldColor(String inFieldColor)
    {
        fieldColor = inFieldColor;
    }

    public String getSymbolColor()
    {
        return symbolColor;
    }

    public void setSymbolColor(String inSymbolColor)
    {
        symbolColor = inSymbolColor;
    }

    public int getSymbolColorTier()
    {
        return symbolColorTier;
    }

    public void setSymbolColorTier(int inSymbolColorTier)
    {
        symbolColorTier = inSymbolColorTier;
    }

    public void setRestrictEdit(boolean inRestrictEdit)
    {
        restrictEdit = inRestrictEdit;
    }

    /**
     * The values each user may set, by user name.
     */
    public void setRestrictions(Map<String, List<String>> inRestrictions)
    {
        restrictions = inRestrictions;
    }

    public void addMultiValueDefinition(CustomerFieldMultiValueDef inDefinition)
    {
        // Keyed by the definition's own index: a second definition with the same index replaces
        // the first, so at most one is kept per index.
        multiValues.put(inDefinition.getIndex(), inDefinition);
    }

    public HashMap<Integer, CustomerFieldMultiValueDef> getMultiValues()
    {
        return multiValues;
    }

    @Override
    public String toString()
    {
        // Prints the identity, types, poll interval and restrictions only; action, windows,
        // colours and multiple values are left out.
        return "CustomerFieldDataInfo[" + companyName + ", " + fieldID + ", " + fieldName + ", " + dataType + ", " + usage
            + ", poll=" + pollInterval + ", restrictEdit=" + restrictEdit + ", restrictions=" + restrictions + "]";
    }
}
