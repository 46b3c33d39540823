package com.rentazo.fa.data;

/**
 * An error the server returned for a customer field of a symbol, for one company.
 */
public class CustomerFieldError
{
    private final int error;
    private final String descriptionString;
    private final CustomerFieldCompanyID companyNameAndAggregationGroup;

    public CustomerFieldError(int inError, String inDescriptionString, CustomerFieldCompanyID inCompanyNameAndAggregationGroup)
    {
        error = inError;
        descriptionString = inDescriptionString;
        companyNameAndAggregationGroup = inCompanyNameAndAggregationGroup;
    }

    /**
     * 0 when there is no error.
     */
    public int getError()
    {
        return error;
    }

    public String getDescriptionString()
    {
        return descriptionString;
    }

    public CustomerFieldCompanyID getCompanyNameAndAggregationGroup()
    {
        return companyNameAndAggregationGroup;
    }
}
