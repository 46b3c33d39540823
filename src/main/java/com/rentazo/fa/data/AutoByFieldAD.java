package com.rentazo.fa.data;

/**
 * The value of a customer field the server fills automatically from a symbol list: for a
 * symbol it is whether the symbol is in the field's list of the company (the user's home company
 * unless another is asked for).
 */
public class AutoByFieldAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public AutoByFieldAD()
    {
    }

    public AutoByFieldAD(int inID)
    {
        super(inID);
    }

    public AutoByFieldAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    private CustomerFieldID getCustomerFieldID()
    {
        FieldID fieldID = getID() != null ? FieldIDList.get(getID().getAttributeID(), FieldIDList.CUSTOMER_DEFINED_FIELD_TYPE) : null;
        return (fieldID instanceof CustomerFieldID) ? (CustomerFieldID) fieldID : null;
    }

    /**
     * Whether the parent is in the field's list of the user's home company.
     */
    public boolean getBooleanValue()
    {
        CustomerFieldID customerFieldID = getCustomerFieldID();
        SymbolData symbolData = getParent();
        return customerFieldID != null && symbolData != null && customerFieldID.isInSymbolList(symbolData);
    }

    /**
     * The value for the company: whether the parent is in the company's list; null when the
     * company has no list for the field.
     */
    public SymbolAttributeData getAttributeData(CustomerFieldCompanyID inCompanyID)
    {
        CustomerFieldID customerFieldID = getCustomerFieldID();
        SymbolData symbolData = getParent();
        CustomerFieldCompanyID companyID = inCompanyID != null ? inCompanyID : UserData.getMasterUser().getHomeCompany();
        if (customerFieldID == null || symbolData == null || companyID == null || customerFieldID.getSymbolList(companyID) == null)
        {
            return null;
        }
        BooleanAD value = new BooleanAD(symbolData, getID().getAttributeID());
        value.setName(getName());
        value.setValue(customerFieldID.isInSymbolList(symbolData, companyID));
        return value;
    }

    @Override
    public Object getValue()
    {
        String text = Boolean.toString(getBooleanValue());
        if (!text.equals(super.getValue()))
        {
            super.setValue(text);
        }
        return text;
    }
}
