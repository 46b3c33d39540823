package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.ILFieldID;

/**
 * A basket column: its id, title, column name, the prototype attribute that new cells are copied
 * from, an optional validator for imported text and the order message field it is sent as.
 * Fields sort by title, ignoring case.
 */
public class BasketTableField extends ILFieldID {
    protected String stringID;
    protected OEBasketAttributeDataID iD;
    protected String title;
    protected String columnName;
    protected OEBasketAttributeData attributeData;
    protected OEBADValidator validator;
    protected Integer oeMessageID;

    public BasketTableField(String stringID, OEBasketAttributeDataID iD, String title, OEBasketAttributeData attributeData) {
        this.stringID = stringID;
        this.iD = iD;
        this.title = title;
        this.attributeData = attributeData;
    }

    /**
     * A column showing an analytics field of the entry's symbol: id in the analytics domain, the
     * field's own string id and title, and a symbol-data cell as prototype.
     */
    public BasketTableField(FieldID fieldID) {
        this(fieldID.getStringID(),
             new OEBasketAttributeDataID(BasketConstants.ANALYTIC_DOMAIN, fieldID.getID()),
             fieldID.getTitle(),
             null);
        this.attributeData = new OEBasketSymbolDataAD(iD);
    }

    public String getStringID() {
        return stringID;
    }

    public OEBasketAttributeDataID getID() {
        return iD;
    }

    @Override
    public String getTitle() {
        return (title == null) ? "" : title;
    }

    /**
     * The name of the table column; the title unless a separate name was given.
     */
    public String getColumnName() {
        return (columnName != null) ? columnName : getTitle();
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public OEBADValidator getValidator() {
        return validator;
    }

    public void setValidator(OEBADValidator validator) {
        this.validator = validator;
    }

    public Integer getOEMessageID() {
        return oeMessageID;
    }

    public void setOEMessageID(Integer oeMessageID) {
        this.oeMessageID = oeMessageID;
    }

    public boolean isAnalyticField() {
        return (iD != null) && iD.isAnalyticField();
    }

    /**
     * A fresh copy of the column's prototype attribute, carrying this column's id; null when the
     * column has no prototype.
     */
    public OEBasketAttributeData createNewInstanceOfAD() {
        OEBasketAttributeData newAttribute = null;
        if (attributeData != null) {
            newAttribute = (OEBasketAttributeData) attributeData.clone();
            if (newAttribute != null) {
                newAttribute.setParentBasketEntry(null);
                if (newAttribute.getID() == null) {
                    newAttribute.setID(iD);
                }
            }
        }
        return newAttribute;
    }

    /**
     * By title, ignoring case; a String is compared as a title.
     */
    @Override
    public int compareTo(Object o) {
        String otherTitle = null;
        if (o instanceof ILFieldID) {
            otherTitle = ((ILFieldID) o).getTitle();
        } else if (o != null) {
            otherTitle = o.toString();
        }
        return (otherTitle == null) ? 1 : getTitle().compareToIgnoreCase(otherTitle);
    }

    @Override
    public boolean equals(Object o) {
        return (o instanceof BasketTableField) && (iD != null) && iD.equals(((BasketTableField) o).iD);
    }

    @Override
    public int hashCode() {
        return (iD == null) ? 0 : iD.hashCode();
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
