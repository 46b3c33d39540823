/*
 * Produces the display text of an order's expiration. calculateExpire first tries a supplied
 * custom destination and then falls back to the order message's own term. A term of type 5 with an
 * end date-time field (111) is shown as that date-time, and every other term is shown by its own
 * display text. Whether the date-time is shown as a date only depends on the destination's flags
 * or the message's field 1303. The class also maps term integers to destination flag bits, and
 * getValidTerm uses that mapping to check a term against a destination.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Optional;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Calculates Expiration on demand when needed for display.
 */
public class ExpireCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // The component path never has a custom destination, so only the message-based expiration
        // is used. When the message has no term field, a null value is passed to
        // CalculatorValues.valueOf.
        final Optional<String> customDestinationOptional = Optional.absent();
        final Optional<String> termExpire = calculateExpire(calculatorProvider, customDestinationOptional);
        return CalculatorValues.valueOf(fid, termExpire.orNull());
    }

    /**
     * The custom-destination result wins when present; otherwise the message term decides. The
     * result is absent only when both lookups fail, for example when the message has no term
     * field.
     */
    public static Optional<String> calculateExpire(CalculatorProvider calculatorProvider, Optional<String> customDestination) {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        Optional<String> expireOptional = Optional.absent();
        if (customDestination.isPresent()) {
            expireOptional = calculateCustomExpire(message, customDestination.get());
        }
        // This is Guava's or(Optional) overload, so the message-based value is computed even when
        // the custom value is already present.
        return expireOptional.or(
            calculateMessageExpire(message));
    }

    /**
     * The custom path needs the end date-time field. Without it the result is absent and the
     * caller falls back to the message term.
     */
    public static Optional<String> calculateCustomExpire(final OrderMessage message, final String customDestination) {
        final OEFieldDateTime dateTimeEnd = findDateTimeEndField(message).orNull();
        if (dateTimeEnd != null) {
            return calculatedCustomTerm(customDestination, dateTimeEnd);
        }
        return Optional.absent();
    }

    /**
     * Maps from a term int to a destination flag int.
     * @param term mkt Term int.
     * @return destination flag.
     */
    public static int mapTermToFlag(int term) {
        // Any term not listed keeps the default 512, which is also the value for terms 5 and 46.
        // For example, term 7 gives 33554432, term 6 gives 512, and terms 3 and 10 both give 256.
        int flag = 512;
        switch (term){
            case 1:     flag = 128;         break;
            case 2:     flag = 131072;      break;
            case 3:     flag = 256;         break;
            case 4:     flag = 262144;      break;
            case 5:     flag = 512;         break;
            case 7:     flag = 33554432;    break;
            case 8:     flag = 16384;       break;
            case 9:     flag = 2048;        break;
            case 10:    flag = 256;         break;
            case 11:    flag = 524288;      break;
            case 46:    flag = 512;         break;
        }
        return flag;
    }

    public static boolean isTermAllowed(OEFieldDestination dest, final int term){
        boolean allowed = false;
        // Each listed term is checked against one of the destination's three flag sets. Terms 1–5,
        // 8 and 9 use allows, terms 7, 10 and 11 use allows2, and 46 uses allows3. For example,
        // term 7 calls dest.allows2(33554432). Any other term is never allowed and stays false
        // without consulting the destination.
        if((term== 1) ||
            (term== 2) ||
            (term== 3) ||
            (term== 4) ||
            (term== 5) ||
            (term== 8) ||
            (term== 9)){
            allowed = dest.allows(mapTermToFlag(term));
        }else if((term== 7) ||
            (term== 10) ||
            (term== 11)){
            allowed = dest.allows2(mapTermToFlag(term));
        }else if(term== 46){
            allowed = dest.allows3(mapTermToFlag(term));
        }
        return allowed;
    }

    /**
     * If the message term is not allowed by this destination, this method returns a default term.
     * @param message Order Message.
     * @param dest custom destination
     * @return valid term
     */
    public static OEFieldTerm getValidTerm(OrderMessage message, CalculatorValue dest){
        // A term field holding 0 is the fallback whenever the term, the destination name or the
        // destination lookup is missing, or when the term is not allowed.
        OEFieldTerm validTerm = new OEFieldTerm(0);
        OEFieldTerm mTerm = findTermField(message).orNull();
        if(mTerm==null){
            return validTerm;
        }
        String destination = null;
        if(dest!=null){
            destination = dest.getDisplayString();
        }else{
            // With no custom destination given, the destination name comes from message field 42.
            destination = message.getString(42);
        }
        if(destination==null){
            return validTerm;
        }
        OEFieldDestination mDest = locateOEFieldDestination(destination);
        if(mDest==null){
            return validTerm;
        }
        if(isTermAllowed(mDest,mTerm.getInteger())){
            validTerm = mTerm;
        }
        return validTerm;
    }

    private static OEFieldDestination locateOEFieldDestination(String destination) {
        OEDestinations oeDestinations= OEServerConnection.getDestinations();
        if (oeDestinations==null){
            return null;
        }
        return oeDestinations.findDestination(destination);
    }

    /**
     * For a term of type 5, the end date-time replaces the term's own text when present. If field
     * 1303 is a true boolean, only the date part is shown; otherwise the full date-time is shown.
     * Other term types return the term display string unchanged.
     */
    static Optional<String> calculateMessageExpire(final OrderMessage message) {
        final OEFieldTerm termField = findTermField(message).orNull();
        if (termField == null) {
            return Optional.absent();
        } else {
            final Optional<String> termDisplayOptional = Optional.of(termField.getDisplayString());
            final int termType = termField.getInteger();
            if (termType != 5) {
                return termDisplayOptional;
            } else {
                final OEFieldDateTime dateTimeEnd = findDateTimeEndField(message).orNull();
                if (dateTimeEnd == null) {
                    return termDisplayOptional;
                } else {
                    final OEFieldBoolean gtdOnly = message.getBoolean(1303);
                    if (gtdOnly != null && gtdOnly.getBoolean()) {
                        return Optional.of(dateTimeEnd.getDateDisplayString());
                    } else {
                        return Optional.of(dateTimeEnd.getDisplayString());
                    }
                }
            }
        }
    }

    static boolean isDesiredMessageType(final OrderMessage message) {
        final OEField type = message.getType();
        if (type != null) {
            if (type.getID() == 36896) {
                return true;
            }
        }
        return false;
    }

    /**
     * Field 31 counts as a term only if the stored long field is an OEFieldTerm; any other type
     * yields absent.
     */
    static Optional<OEFieldTerm> findTermField(final OrderMessage message) {
        final OEFieldLong termField = message.getLong(31);
        if (termField instanceof OEFieldTerm) {
            return Optional.of((OEFieldTerm) termField);
        } else {
            return Optional.absent();
        }
    }

    static Optional<OEFieldDateTime> findDateTimeEndField(final OrderMessage message) {
        final OEField field = message.findField(111);
        if (field instanceof OEFieldDateTime) {
            return Optional.of((OEFieldDateTime) field);
        } else {
            return Optional.absent();
        }
    }

    static Optional<OEFieldString> findDestinationField(final OrderMessage message) {
        final OEField field = message.findField(42);
        if (field instanceof OEFieldString) {
            return Optional.of((OEFieldString) field);
        } else {
            return Optional.absent();
        }
    }

    /**
     * This is the same date-only rule as calculatedCustomTerm, but it takes the destination name
     * from a string field and has no custom-destination fallback.
     */
    static Optional<String> calculateTerm(final OEFieldString destinationField, final OEFieldDateTime dateTimeEndField) {
        final OEDestinations oeDestinations = OEServerConnection.getDestinations();
        if (oeDestinations != null) {
            final OEFieldDestination oeFieldDestination = oeDestinations.findDestination(destinationField.getString());
            if (oeFieldDestination != null) {
                // The date is shown without time when the destination does not allow flag 512 (the
                // flag mapTermToFlag gives term 5) and its third flag set allows 8192.
                if (!oeFieldDestination.allows(512) && oeFieldDestination.allows3(8192)) {
                    return Optional.of(dateTimeEndField.getDateDisplayString());
                } else {
                    return Optional.of(dateTimeEndField.getDisplayString());
                }
            }
        }
        return Optional.absent();
    }

    static Optional<String> calculatedCustomTerm(final String destinationKey, final OEFieldDateTime dateTimeEnd) {
        final OEDestinations oeDestinations = OEServerConnection.getDestinations();
        if (oeDestinations != null) {
            OEFieldDestination oeFieldDestination = oeDestinations.findDestination(destinationKey);
            // A key that is not a known destination is tried as a custom destination, and that
            // custom destination's parent destination supplies the flags.
            if (oeFieldDestination == null) {
                final CustomDestination customDest = CustomDestinationUtils.findCustomDestination(destinationKey);
                if (customDest != null) {
                    oeFieldDestination = customDest.getParentDest();
                }
            }
            if (oeFieldDestination != null) {
                if (!oeFieldDestination.allows(512) && oeFieldDestination.allows3(8192)) {
                    return Optional.of(dateTimeEnd.getDateDisplayString());
                } else {
                    return Optional.of(dateTimeEnd.getDisplayString());
                }
            }
        }
        return Optional.absent();
    }
}
