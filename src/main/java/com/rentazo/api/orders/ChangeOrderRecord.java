/*
 * Holds the changes to apply to an existing order: optional quantity, display size, prices,
 * reference, memo and algorithm parameters, alongside a message built when the record is
 * constructed. The boxed fields stay null until set, so an unset value can be told apart from an
 * explicit zero. The record is tied to an order through setOrderRecord, and that order also
 * supplies the record's unique key. Copies come from createCopy, clone or copyTo, which differ
 * only in whether the algorithm parameter map is duplicated or shared.
 */
package com.rentazo.api.orders;

import com.rentazo.api.BaseMessageRecord;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEMessageFactory;

import java.util.HashMap;

public class ChangeOrderRecord extends BaseMessageRecord {
    private Object customData = null;
    private Integer quantity = null;
    private Integer displaySize = null;
    private Double limitPrice = null;
    private Double stopPrice = null;
    private String referenceID = null;
    private String memo = null;
    private OrderStatusRecord orderRecord = null;

    /**
     * This record owns the map, except after a shallow copy, when two records hold the same map
     * instance.
     */
    private HashMap<String, Object> algoParmsMap = new HashMap<String, Object>();
    /**
     * Becomes true once setAlgoParmsMap replaces the whole map; clearAllAlgoParms leaves it as it
     * is, and copyTo copies the source's value.
     */
    private boolean allAlgoParms = false;

    public ChangeOrderRecord() {
        // Builds the message with factory type 23, then replaces its action field with action 9.
        oeMessage = OEMessageFactory.createOEMessage(23);
        oeMessage.replaceField(new OEFieldAction(9));
    }

    public Object getCustomData() {
        return customData;
    }

    public void setCustomData(Object customData) {
        this.customData = customData;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        // A negative value such as -5 is stored as 0, while null passes through and stays null;
        // setDisplaySize follows the same rule.
        if (quantity != null && quantity.intValue() < 0) {
            quantity = 0;
        }
        this.quantity = quantity;
    }

    public Integer getDisplaySize() {
        return displaySize;
    }

    public void setDisplaySize(Integer displaySize) {
        if (displaySize != null && displaySize.intValue() < 0) {
            displaySize = 0;
        }
        this.displaySize = displaySize;
    }

    public Double getLimitPrice() {
        return limitPrice;
    }

    public void setLimitPrice(Double limitPrice) {
        this.limitPrice = limitPrice;
    }

    public Double getStopPrice() {
        return stopPrice;
    }

    public void setStopPrice(Double stopPrice) {
        this.stopPrice = stopPrice;
    }

    public String getReferenceID() {
        return referenceID;
    }

    public void setReferenceID(String referenceID) {
        this.referenceID = referenceID;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    boolean isAllAlgoParms() {
        return allAlgoParms;
    }

    private void setAllAlgoParms(boolean allAlgoParms) {
        this.allAlgoParms = allAlgoParms;
    }

    /**
     * Sets the algorithmic parameters map for the order. This will
     * replace/overwrite all current parameter settings.
     *
     *  @param parmsMap the Map containing parameters
     */
    public void setAlgoParmsMap(HashMap<String, Object> parmsMap) {
        // The map is marked as fully replaced before the copy, so a null argument leaves an empty
        // map with the flag still set.
        allAlgoParms = true;
        algoParmsMap.clear();
        if (parmsMap != null) {
            // Entries are copied, so later changes to the caller's map do not reach this record.
            algoParmsMap.putAll(parmsMap);
        }
    }

    /**
     * Returns the algorithmic parameters map for the order.
     */
    public HashMap<String, Object> getAlgoParmsMap() {
        // Returns a new map on each call, so edits to it do not affect the record.
        return new HashMap<String, Object>(algoParmsMap);
    }

    /**
     * Returns the algorithmic parameter value to which the specified parameter name.
     *
     * @param parmName the parameter name whose associated value is to be returned
     * @return the value for the named parameter, <code>null</code> if not found
     */
    public Object getAlgoParmValue(String parmName) {
        return algoParmsMap.get(parmName);
    }

    /**
     * Sets the algorithmic parameter value to which the specified parameter name will be mapped.
     */
    public void setAlgoParmValue(String parmName, Object value) {
        // A null value is ignored rather than removing the name, so an existing entry cannot be
        // cleared through this method.
        if (value != null) {
            algoParmsMap.put(parmName, value);
        }
    }

    /**
     * Clears all of the algorithmic parameters from the associated map.
     */
    public void clearAllAlgoParms() {
        algoParmsMap.clear();
    }

    public OrderStatusRecord getOrderRecord() {
        return orderRecord;
    }

    public void setOrderRecord(OrderStatusRecord orderRecord) {
        this.orderRecord = orderRecord;
    }

    public boolean isNewRecord() {
        return false;
    }

    public void setOEMessage(Object obj) {
        super.setOEMessage(obj);
    }

    public Object getUniqueKey() {
        // Delegates to the linked order record, so setOrderRecord must be called with a non-null
        // record first or this throws NullPointerException.
        return orderRecord.getUniqueKey();
    }

    private Object cloneShallow() {
        ChangeOrderRecord copy = new ChangeOrderRecord();
        // The copy shares this record's algorithm parameter map.
        return copyTo(copy, false);
    }

    public Object clone() {
        ChangeOrderRecord copy = new ChangeOrderRecord();
        return copyTo(copy, true);
    }

    public Object createCopy(boolean deepCopy) {
        ChangeOrderRecord copy = null;
        if(deepCopy) {
            copy = (ChangeOrderRecord)clone();
        } else {
            copy = (ChangeOrderRecord)cloneShallow();
        }
        return copy;
    }

    public Object copyTo(Object other, boolean deepCopy) {
        // The cast throws ClassCastException if other is not a ChangeOrderRecord. In both modes
        // the copy shares the customData and orderRecord references; only the parameter map is
        // handled differently.
        ChangeOrderRecord copy = (ChangeOrderRecord)other;
        copy.setCustomData(customData);
        copy.setQuantity(quantity);
        copy.setDisplaySize(displaySize);
        copy.setLimitPrice(limitPrice);
        copy.setStopPrice(stopPrice);
        copy.setReferenceID(referenceID);
        copy.setMemo(memo);
        copy.setOrderRecord(orderRecord);

        if(deepCopy) {
            // setAlgoParmsMap copies the entries into the copy's own map and forces its
            // allAlgoParms to true.
            copy.setAlgoParmsMap(algoParmsMap);
        } else {
            // Both records now hold one map, so parameter edits on either show in the other.
            copy.algoParmsMap = algoParmsMap;
        }
        // This must run after the map step so that the source's flag replaces the true set by
        // setAlgoParmsMap.
        copy.setAllAlgoParms(allAlgoParms);

        return copy;
    }
}
