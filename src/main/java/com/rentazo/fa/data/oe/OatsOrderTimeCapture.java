/*
 * Carries one order's receive timestamp, up to five free-text instructions and an origination
 * choice, and writes them into order messages or reads them back under fixed numeric field ids.
 * The doOatsReceivedTime flag gates everything. While it is false, addOATSMessages and
 * getOatsFields emit nothing, and modifyOATSFields strips the fields instead of writing them. The
 * timestamp starts as the server's current time, or as a fixed instant when a system property asks
 * for it, and callers may overwrite it. loadFrom refills the object from an OrderMessage and turns
 * the flag on only when the timestamp field is found, so loading and then calling modifyOATSFields
 * keeps the fields on messages that already had them.
 */
package com.rentazo.fa.data.oe;

import com.google.common.collect.ImmutableList;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Mutable holder whose fields are package-visible. Independent copies come from clone, which
 * copies every field's value.
 */
public class OatsOrderTimeCapture
        implements Cloneable {
    /**
     * getNowOfServer spells this same zone as a literal rather than using the constant, so the two
     * must change together.
     */
    public static final String OE_SERVER_TIME_ZONE = "America/New_York";
    private static final String DELIMITER = ", ";
    /**
     * Display text for the two origination choices. When fields are written, only an exact match
     * of BROKER_DEALER_STR yields 'W'; every other non-empty text yields 'F'. The comparisons
     * repeat this text as literals, so keep them in step with the constant.
     */
    public static final String CUSTOMER_FIRM_STR = "Customer/Firm (F)";
    public static final String BROKER_DEALER_STR = "Broker/Dealer (W)";
    /**
     * Master switch. When false, no fields are produced, and modifyOATSFields deletes them from
     * the message instead.
     */
    boolean doOatsReceivedTime = false;
    /**
     * Epoch milliseconds, set at construction, by loadFrom or by setOrderReceivedTime. It is
     * written to field 595 whenever fields are produced.
     */
    long orderReceivedTime;
    String specialInstruction1;
    String specialInstruction2;
    String specialInstruction3;
    String specialInstruction4;
    String specialInstruction5;
    /**
     * Defaults to the customer choice, which is written as 'F'.
     */
    String orderOrigination = CUSTOMER_FIRM_STR;

    @Override
    public Object clone() {
        OatsOrderTimeCapture oatsClone = new OatsOrderTimeCapture();
        oatsClone.doOatsReceivedTime = this.doOatsReceivedTime;
        oatsClone.orderReceivedTime = this.orderReceivedTime;
        oatsClone.specialInstruction1 = this.specialInstruction1;
        oatsClone.specialInstruction2 = this.specialInstruction2;
        oatsClone.specialInstruction3 = this.specialInstruction3;
        oatsClone.specialInstruction4 = this.specialInstruction4;
        oatsClone.specialInstruction5 = this.specialInstruction5;
        oatsClone.orderOrigination = this.orderOrigination;
        return oatsClone;
    }

    public boolean isDoOatsReceivedTime() {
        return this.doOatsReceivedTime;
    }

    public void setDoOatsReceivedTime(boolean doOatsReceivedTime) {
        this.doOatsReceivedTime = doOatsReceivedTime;
    }

    /**
     * Each new instance looks up the server time once. Use setOrderReceivedTime or loadFrom to
     * replace it.
     */
    public OatsOrderTimeCapture() {
        this.orderReceivedTime = getNowOfServer();
    }

    /**
     * Returns epoch milliseconds, taken either from the OEServerConnectionImpl best-guess clock or
     * from the fixed instant below. Boolean.getBoolean is true only when the system property of
     * that name equals "true", ignoring case, so an absent or other value takes the server clock.
     */
    public static long getNowOfServer() {
        // With "dontDoOatsNowTime" set, a fixed time is used instead of the server's current time
        if (Boolean.getBoolean("dontDoOatsNowTime")) {
            // The zone is set before the fields, so they are read as New York wall-clock time.
            // Calendar constants 11, 12, 13, 2, 5 and 1 are HOUR_OF_DAY, MINUTE, SECOND, MONTH,
            // DAY_OF_MONTH and YEAR. MONTH is zero-based, so the result is 08:00:00 on 23 June
            // 1963.
            Calendar receivedTime = Calendar.getInstance();
            receivedTime.setTimeZone(TimeZone.getTimeZone("America/New_York"));
            receivedTime.set(11, 8);
            receivedTime.set(12, 0);
            receivedTime.set(13, 0);
            receivedTime.set(2, 5);
            receivedTime.set(5, 23);
            receivedTime.set(1, 1963);
            return receivedTime.getTimeInMillis();
        }
        return OEServerConnectionImpl.getOEServerDateTimeBestGuess();
    }

    public long getOrderReceivedTime() {
        return this.orderReceivedTime;
    }

    public void setOrderReceivedTime(long orderReceivedTime) {
        this.orderReceivedTime = orderReceivedTime;
    }

    public String getSpecialInstruction1() {
        return this.specialInstruction1;
    }

    public void setSpecialInstruction1(String specialInstruction1) {
        this.specialInstruction1 = specialInstruction1;
    }

    public String getSpecialInstruction2() {
        return this.specialInstruction2;
    }

    public void setSpecialInstruction2(String specialInstruction2) {
        this.specialInstruction2 = specialInstruction2;
    }

    public String getSpecialInstruction3() {
        return this.specialInstruction3;
    }

    public void setSpecialInstruction3(String specialInstruction3) {
        this.specialInstruction3 = specialInstruction3;
    }

    public String getSpecialInstruction4() {
        return this.specialInstruction4;
    }

    public void setSpecialInstruction4(String specialInstruction4) {
        this.specialInstruction4 = specialInstruction4;
    }

    public String getSpecialInstruction5() {
        return this.specialInstruction5;
    }

    public void setSpecialInstruction5(String specialInstruction5) {
        this.specialInstruction5 = specialInstruction5;
    }

    public String getOrderOrigination() {
        return this.orderOrigination;
    }

    public void setOrderOrigination(String orderOrigination) {
        this.orderOrigination = orderOrigination;
    }

    /**
     * Joins the non-empty instructions in order 1 to 5 with a comma and a space, skipping null and
     * empty ones. For example, "A", null, "", "B", "C" gives "A, B, C", and all empty gives "".
     * This method ignores the doOatsReceivedTime flag.
     */
    public String getInstructionString() {
        StringBuilder instructionStringBuilder = new StringBuilder();
        if ((this.specialInstruction1 != null) &&
                (this.specialInstruction1.length() > 0)) {
            instructionStringBuilder.append(this.specialInstruction1);
        }
        if ((this.specialInstruction2 != null) &&
                (this.specialInstruction2.length() > 0)) {
            // A separator is added only once something is already in the builder, so no leading
            // comma appears when earlier instructions are empty.
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(this.specialInstruction2);
        }
        if ((this.specialInstruction3 != null) &&
                (this.specialInstruction3.length() > 0)) {
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(this.specialInstruction3);
        }
        if ((this.specialInstruction4 != null) &&
                (this.specialInstruction4.length() > 0)) {
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(this.specialInstruction4);
        }
        if ((this.specialInstruction5 != null) &&
                (this.specialInstruction5.length() > 0)) {
            if (instructionStringBuilder.length() > 0) {
                instructionStringBuilder.append(", ");
            }
            instructionStringBuilder.append(this.specialInstruction5);
        }
        return instructionStringBuilder.toString();
    }

    /**
     * Adds fields to the given message and returns that same object. While the flag is false, the
     * message comes back untouched. Instructions 1 to 5 go to ids 596 to 600, each only when
     * non-empty; then origination goes under 1227 and the received time under 595. For an
     * OrderMessage, modifyOATSFields is the path that also removes these fields when the flag is
     * off.
     */
    public OEMessage addOATSMessages(OEMessage message) {
        if (this.doOatsReceivedTime) {
            if ((this.specialInstruction1 != null) &&
                    (this.specialInstruction1.length() > 0)) {
                OEFieldString instructionFieldString = new OEFieldString(596,
                        this.specialInstruction1);
                message.addField(instructionFieldString);
            }
            if ((this.specialInstruction2 != null) &&
                    (this.specialInstruction2.length() > 0)) {
                OEFieldString instructionFieldString = new OEFieldString(597,
                        this.specialInstruction2);
                message.addField(instructionFieldString);
            }
            if ((this.specialInstruction3 != null) &&
                    (this.specialInstruction3.length() > 0)) {
                OEFieldString instructionFieldString = new OEFieldString(598,
                        this.specialInstruction3);
                message.addField(instructionFieldString);
            }
            if ((this.specialInstruction4 != null) &&
                    (this.specialInstruction4.length() > 0)) {
                OEFieldString instructionFieldString = new OEFieldString(599,
                        this.specialInstruction4);
                message.addField(instructionFieldString);
            }
            if ((this.specialInstruction5 != null) &&
                    (this.specialInstruction5.length() > 0)) {
                OEFieldString instructionFieldString = new OEFieldString(600,
                        this.specialInstruction5);
                message.addField(instructionFieldString);
            }
            if ((this.orderOrigination != null) &&
                    (this.orderOrigination.length() > 0)) {
                // Any non-empty origination other than the exact broker/dealer text, including
                // custom text, is sent as 'F'.
                char origination = 'F';
                if (this.orderOrigination.equals("Broker/Dealer (W)")) {
                    origination = 'W';
                }
                // The char is widened to its numeric character code for the long field.
                OEFieldLong orderOriginationLong = new OEFieldLong(1227,
                        origination);
                message.addField(orderOriginationLong);
            }
            // The calendar is loaded with orderReceivedTime and read straight back, so field 595
            // carries orderReceivedTime itself.
            Calendar rightNow = new GregorianCalendar();
            rightNow.setTimeInMillis(this.orderReceivedTime);
            OEFieldDateTime oeDateTimeField = new OEFieldDateTime(595,
                    rightNow.getTimeInMillis());

            message.addField(oeDateTimeField);
        }
        return message;
    }

    /**
     * Uses the same fields, conditions and order as addOATSMessages, but returns them as an
     * immutable list instead of adding them to a message. The list is empty when the flag is
     * false, so callers can iterate without checking the flag.
     */
    public Iterable<OEField> getOatsFields() {
        if (!this.doOatsReceivedTime) {
            return ImmutableList.of();
        }
        ImmutableList.Builder<OEField> builder = ImmutableList.builder();
        if ((this.specialInstruction1 != null) &&
                (this.specialInstruction1.length() > 0)) {
            OEFieldString instructionFieldString = new OEFieldString(596,
                    this.specialInstruction1);
            builder.add(instructionFieldString);
        }
        if ((this.specialInstruction2 != null) &&
                (this.specialInstruction2.length() > 0)) {
            OEFieldString instructionFieldString = new OEFieldString(597,
                    this.specialInstruction2);
            builder.add(instructionFieldString);
        }
        if ((this.specialInstruction3 != null) &&
                (this.specialInstruction3.length() > 0)) {
            OEFieldString instructionFieldString = new OEFieldString(598,
                    this.specialInstruction3);
            builder.add(instructionFieldString);
        }
        if ((this.specialInstruction4 != null) &&
                (this.specialInstruction4.length() > 0)) {
            OEFieldString instructionFieldString = new OEFieldString(599,
                    this.specialInstruction4);
            builder.add(instructionFieldString);
        }
        if ((this.specialInstruction5 != null) &&
                (this.specialInstruction5.length() > 0)) {
            OEFieldString instructionFieldString = new OEFieldString(600,
                    this.specialInstruction5);
            builder.add(instructionFieldString);
        }
        if ((this.orderOrigination != null) &&
                (this.orderOrigination.length() > 0)) {
            char origination = 'F';
            if (this.orderOrigination.equals("Broker/Dealer (W)")) {
                origination = 'W';
            }
            OEFieldLong orderOriginationLong = new OEFieldLong(1227,
                    origination);
            builder.add(orderOriginationLong);
        }
        Calendar rightNow = new GregorianCalendar();
        rightNow.setTimeInMillis(this.orderReceivedTime);
        OEFieldDateTime oeDateTimeField = new OEFieldDateTime(595,
                rightNow.getTimeInMillis());
        builder.add(oeDateTimeField);
        return builder.build();
    }

    /**
     * Unlike the two methods above, this writes an instruction whenever it is non-null, so an
     * empty string is written too, and an empty origination becomes 'F'. Each replaceOEField
     * result is reassigned because the next call, and finally the caller, must work on the message
     * it returns.
     */
    private OrderMessage addOATSFields(OrderMessage message) {
        if (this.specialInstruction1 != null) {
            OEFieldString instructionFieldString = new OEFieldString(596,
                    this.specialInstruction1);
            message = message.replaceOEField(instructionFieldString);
        }
        if (this.specialInstruction2 != null) {
            OEFieldString instructionFieldString = new OEFieldString(597,
                    this.specialInstruction2);
            message = message.replaceOEField(instructionFieldString);
        }
        if (this.specialInstruction3 != null) {
            OEFieldString instructionFieldString = new OEFieldString(598,
                    this.specialInstruction3);
            message = message.replaceOEField(instructionFieldString);
        }
        if (this.specialInstruction4 != null) {
            OEFieldString instructionFieldString = new OEFieldString(599,
                    this.specialInstruction4);
            message = message.replaceOEField(instructionFieldString);
        }
        if (this.specialInstruction5 != null) {
            OEFieldString instructionFieldString = new OEFieldString(600,
                    this.specialInstruction5);
            message = message.replaceOEField(instructionFieldString);
        }
        if (this.orderOrigination != null) {
            char origination = 'F';
            if (this.orderOrigination.equals("Broker/Dealer (W)")) {
                origination = 'W';
            }
            OEFieldLong orderOriginationLong = new OEFieldLong(1227,
                    origination);
            message = message.replaceOEField(orderOriginationLong);
        }
        Calendar rightNow = new GregorianCalendar();
        rightNow.setTimeInMillis(this.orderReceivedTime);
        OEFieldDateTime oeDateTimeField = new OEFieldDateTime(595,
                rightNow.getTimeInMillis());
        message = message.replaceOEField(oeDateTimeField);
        return message;
    }

    /**
     * Deletes every id that the writers use, so turning the flag off leaves none of these fields
     * behind, whatever their values were.
     */
    private OrderMessage removeOATSFields(OrderMessage message) {
        message = message.deleteOEFields(596);
        message = message.deleteOEFields(597);
        message = message.deleteOEFields(598);
        message = message.deleteOEFields(599);
        message = message.deleteOEFields(600);
        message = message.deleteOEFields(1227);
        message = message.deleteOEFields(595);
        return message;
    }

    /**
     * The flag alone decides between replacing the seven fields and deleting them. Callers must
     * keep the returned message.
     */
    public OrderMessage modifyOATSFields(OrderMessage message) {
        if (this.doOatsReceivedTime) {
            return addOATSFields(message);
        }
        return removeOATSFields(message);
    }

    /**
     * The flag is cleared first and set again only when field 595 is a date-time field. If that
     * field is absent, or the message is null, the time, instructions and origination keep their
     * earlier values.
     */
    public void loadFrom(OrderMessage message) {
        this.doOatsReceivedTime = false;
        if (message != null) {
            OEField field = message.findField(595);
            if ((field instanceof OEFieldDateTime)) {
                this.doOatsReceivedTime = true;
                OEFieldDateTime timeField = (OEFieldDateTime) field;
                this.orderReceivedTime = timeField.getTimeWithOETimeZone();

                // Each instruction takes whatever getString returns for its id, so earlier values
                // are overwritten even when the message lacks that id.
                this.specialInstruction1 = message.getString(596);
                this.specialInstruction2 = message.getString(597);
                this.specialInstruction3 = message.getString(598);
                this.specialInstruction4 = message.getString(599);
                this.specialInstruction5 = message.getString(600);


                // Reading is looser than writing. Origination becomes broker/dealer when field
                // 1227's text starts with anything but 'F', and stays customer when the field is
                // missing or empty.
                this.orderOrigination = CUSTOMER_FIRM_STR;
                String origination = message.getString(1227);
                if ((origination != null) &&
                        (origination.length() > 0) &&
                        (origination.charAt(0) != 'F')) {
                    this.orderOrigination = BROKER_DEALER_STR;
                }
            }
        }
    }
}
