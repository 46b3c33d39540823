package com.rentazo.fa.data.tm.field.misc;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.Optional;

/**
 * The security types an order message carries in field 245, as the trade manager's message type
 * column names them.
 */
public enum SecurityType {

    FUTURE(OEMessageInfo.iOE_SECURITY_FUTURE),
    OPTION(OEMessageInfo.iOE_SECURITY_OPTION),
    STOCK(OEMessageInfo.iOE_SECURITY_STOCK),
    FUTURE_OPTION(OEMessageInfo.iOE_SECURITY_FUTURE_OPTION),
    PREFSYM(OEMessageInfo.iOE_SECURITY_PREFSYM),
    FOREX(OEMessageInfo.iOE_SECURITY_FOREX),
    TBOND(OEMessageInfo.iOE_SECURITY_TBOND);

    private final int value;

    SecurityType(int value) {
        this.value = value;
    }

    /**
     * @return the value of field 245 for this type
     */
    public int getValue() {
        return value;
    }

    /**
     * @return the type of the value, empty for a value no type has
     */
    public static Optional<SecurityType> fromValue(int value) {
        for (SecurityType securityType : values()) {
            if (securityType.value == value) {
                return Optional.of(securityType);
            }
        }
        return Optional.empty();
    }

    /**
     * @return the security type of the message, empty when it has none or an unknown one
     */
    public static Optional<SecurityType> getSecurityType(OrderMessage orderMessage) {
        final OEFieldLong field = orderMessage.getLong(OEMessageInfo.iOE_SECURITY_TYPE);
        return field == null ? Optional.empty() : fromValue(field.getInteger());
    }
}
