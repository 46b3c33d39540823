package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;

/**
 * What a customer field request asked for: the field, the symbol (none for a symbol list) and
 * the company. It travels with the pending request so an error reply can be put on the symbol.
 */
public class CustomerFieldRequest
{
    private final int fieldIDInt;
    private final TSymInfo tSymInfo;
    private final String companyName;

    public CustomerFieldRequest(int inFieldIDInt, TSymInfo inTSymInfo, String inCompanyName)
    {
        fieldIDInt = inFieldIDInt;
        tSymInfo = inTSymInfo;
        companyName = inCompanyName;
    }

    public int getFieldIDInt()
    {
        return fieldIDInt;
    }

    public TSymInfo getTSymInfo()
    {
        return tSymInfo;
    }

    public String getCompanyName()
    {
        return companyName;
    }
}
