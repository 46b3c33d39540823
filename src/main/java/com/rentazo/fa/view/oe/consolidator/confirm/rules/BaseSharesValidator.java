package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

/**
 * Checks a new share quantity against the limits read from a target order message. Subclasses
 * decide validity in isValid.
 */
public abstract class BaseSharesValidator {

    /**
     * <code>UNINITIALIZED_SHARE_COUNT</code> value, when error or exception occurs so we don't run the validation
     */
    public static int UNINITIALIZED_SHARE_COUNT = -1;
    /**
     * <code>shares</code> values of modified shares to check for validity
     */
    protected long shares;
    /**
     * <code>baseShares</code> value of current leaves on batch order.
     */
    protected long baseShares;
    /**
     * <code>targetShares</code> value in the shares attribute on the target
     */
    protected long targetShares;
    /**
     * <code>targetLeaves</code> value in the leaves attribute on the target
     */
    protected long targetLeaves;
    /**
     * <code>overfill</code> value in the overfill attribute on the target
     */
    protected long overfill;
    /**
     * <code>exposed</code> value in the exposed attribute on the target
     */
    protected Long exposed;
    /**
     * <code>mode</code> shows what type of order action you are attempting
     */
    protected int mode;

    /**
     * <code>orginalShares</code> target quantity minus target leaves.
     */
    protected long orginalShares;

    public BaseSharesValidator(OrderMessage targetMessage, long baseShares, long shares, int mode)
            throws ExposedQuantityUnavailableException {
        this.init(targetMessage, baseShares, shares, mode);

    }

    public BaseSharesValidator(OrderMessage targetMessage, long shares) throws ExposedQuantityUnavailableException {
        this.init(targetMessage, shares);
    }

    /**
     * Reads the target values from the message and initializes the validator.
     *
     * @param targetMessage
     * @param baseShares
     * @param shares
     * @param mode
     * @throws ExposedQuantityUnavailableException
     */
    private void init(OrderMessage targetMessage, long baseShares, long shares, int mode)
            throws ExposedQuantityUnavailableException {
        // A missing overfill field 36873 counts as 0.
        Long overfill = this.findIntegerValue(targetMessage, 36873);
        if (overfill == null) {
            overfill = 0L;
        }
        // A missing target quantity field 22 counts as 0.
        Long targetShares = this.findIntegerValue(targetMessage, 22);
        if (targetShares == null) {
            targetShares = 0L;
        }

        Long targetLeaves = this.getTargetLeaves(targetMessage);
        Long exposed = this.getExposed(targetMessage);

        // The part of the target already used. For example, a target of 1000 with 400 leaves gives
        // 600.
        long originalShares = targetShares - targetLeaves;
        this.init(baseShares, shares, targetShares, targetLeaves, overfill, exposed, originalShares, mode);
    }

    /**
     * Initializes the validator using the shares as base shares and mode 1.
     *
     * @param targetMessage
     * @param shares
     * @throws ExposedQuantityUnavailableException
     */
    private void init(OrderMessage targetMessage, long shares) throws ExposedQuantityUnavailableException {
        Long overfill = this.findIntegerValue(targetMessage, 36873);
        if (overfill == null) {
            overfill = 0L;
        }
        Long targetShares = this.findIntegerValue(targetMessage, 22);
        if (targetShares == null) {
            targetShares = 0L;
        }
        // This constructor path reads leaves only from field 36872. It does not use the fallback
        // chain in getTargetLeaves.
        Long targetLeaves = this.findIntegerValue(targetMessage, 36872);
        if (targetLeaves == null) {
            targetLeaves = 0L;
        }
        Long exposed = this.getExposed(targetMessage);

        long originalShares = targetShares - targetLeaves;
        // Base shares equal the new shares here and the mode is fixed at 1. With these values, no
        // mode-specific adjustment in a subclass applies.
        this.init(shares, shares, targetShares, targetLeaves, overfill, exposed, originalShares, 1);

    }

    /**
     * @param baseShares
     * @param shares
     * @param targetShares
     * @param targetLeaves
     * @param overfill
     * @param exposed
     * @param originalShares
     * @param mode
     */
    private void init(long baseShares, long shares, long targetShares, long targetLeaves, Long overfill,
                      Long exposed, long originalShares, int mode) {
        this.baseShares = baseShares;
        this.shares = shares;
        this.targetShares = targetShares;
        this.targetLeaves = targetLeaves;
        this.overfill = overfill;
        this.exposed = exposed;
        this.mode = mode;
        this.orginalShares = originalShares;
    }

    /**
     * Method to get the target leaves
     *
     * @param message
     * @return the target leaves, or 0 if none found
     */
    protected Long getTargetLeaves(OrderMessage message) {
        // Leaves are looked up in order: field 36872, then field 37 if 36872 is missing. Field
        // 36877 is then used if the value is still missing or is zero. If none is found, leaves
        // are 0.
        Long targetLeaves = this.findIntegerValue(message, 36872);
        if (targetLeaves == null) {
            targetLeaves = this.findIntegerValue(message, 37);
        }
        if (targetLeaves == null || targetLeaves.longValue() == 0) {
            targetLeaves = this.findIntegerValue(message, 36877);
        }
        if (targetLeaves == null) {
            targetLeaves = 0L;
        }
        return targetLeaves;
    }

    /**
     * Method to get the exposed value
     *
     * @param message
     * @return the exposed value, or 0 if none found
     */
    protected Long getExposed(OrderMessage message) throws ExposedQuantityUnavailableException {
        // The code shown never throws here. A missing field 36871 gives 0, not an exception.
        Long calculatedExposed = this.findIntegerValue(message, 36871);
        if (calculatedExposed == null) {
            return 0L;
        }
        return calculatedExposed;
    }

    /**
     * @return whether the shares are valid.
     */
    public abstract boolean isValid();

    /**
     * Does the OrderMsg want to adjust the target size below orginal quantity?
     *
     * @param orderMessage Check the attribute in the batch message
     * @return boolean if you want to adjust target size
     */
    protected boolean isAdjustTargetSizeForOrder(OrderMessage orderMessage) {
        boolean isAdjustTargetSize = false;
        if (orderMessage != null) {
            // The flag is false when the message is null or flag 1548 is missing.
            Boolean value = orderMessage.getBooleanValue(1548);
            if (value != null) {
                isAdjustTargetSize = value.booleanValue();
            }
        }

        return isAdjustTargetSize;
    }

    /**
     * Method to convert an order attribute into a String.
     *
     * @param action order attribute that can be a string or StringAttribute object
     * @param key    int value of the key attribute
     * @return the attribute string associated with attribute key or null
     */
    protected String getStringAttribute(OrderAction action, int key) {
        Object obj = action.getAttributes().get(key);
        // A StringAttribute is unwrapped. Any other attribute is turned into text with toString.
        if (obj instanceof StringAttribute) {
            obj = ((StringAttribute) obj).getString();
        }
        return obj == null ? null : obj.toString();
    }

    /**
     * method to find an integer value from an OrderMessage.
     *
     * @param message OrderMessage to seach
     * @param key     int value of the key attribute
     * @return the integer value of the key, or null if not found
     */
    protected Long findIntegerValue(OrderMessage message, int key) {
        Long value = null;
        if (message != null) {
            OEField field = message.findField(key);
            // Only OEFieldLong fields count. A field of any other type under this key gives null,
            // the same as a missing field.
            if (field instanceof OEFieldLong) {
                value = ((OEFieldLong) field).getLongInteger();
            }
        }
        return value;
    }

    /**
     * Method to get the trade type side from the message
     *
     * @param action OrderAction containing side attribute
     * @return the side value
     */
    protected String getSide(OrderAction action) {
        String side = null;
        Object obj = action.getAttributes().get(26); // trade type (side)
        // Only an IntegerAttribute under key 26 gives a side. Any other attribute type gives null.
        if (obj instanceof IntegerAttribute) {
            Integer sideValue = ((IntegerAttribute) obj).getInteger();
            side = OEFieldTradeType.getDisplayString(false, false, sideValue.intValue());
        }
        return side;
    }

    protected Integer findIntegerValue(AbstractCalculatorProvider entry, int key) {
        Integer value = null;
        if (entry != null) {
            // Gives null if the key has no TM field or the provider has no long field for it.
            TMField fieldId = TMFields.getFieldByIntegerKey(key);
            if (fieldId != null) {
                OEFieldLong field = entry.getOEFieldLong(fieldId.getID());
                if (field != null) {
                    value = field.getInteger();
                }
            }
        }
        return value;
    }

    /**
     * @return Returns the overfill.
     */
    public long getOverfill() {
        return this.overfill;
    }
}
