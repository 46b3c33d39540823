/*
 * Reads a stored target's message fields through numbered lookups and turns them into either a
 * modify or a cancel request. The nested Builder wraps one TargetDataRecord and serves every
 * ModifyTargetFieldProvider getter from that record's OEMessage. It keeps only price and shares as
 * editable copies, seeded from the record. The calls must go in order: create the Builder, adjust
 * its values, call build(boolean), then sendTargetModify(). Every getter calls getOEMessage()
 * afresh rather than caching a field, so it reads whatever the record holds at the time of the
 * call.
 */
package com.rentazo.api.portfolio;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetMessage;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Build and send a target modify, or a target cancel, from a target data record.
 *
 * In operation, a builder is created from a target data record and its state modified by the
 * caller as appropriate. A modify or cancel is then sent from a build.
 */
public class TargetDataRecordModify {
    /**
     * Assigned from ModifyTargetMessage.Builder.build() in both constructor branches and never
     * changed afterwards; sendTargetModify still checks it for null before sending.
     */
    private ModifyTargetMessage targetModify;

    /**
     * Passed whole to ModifyTargetMessage.Builder, which can then pull any field it needs through
     * the provider getters below; only price and shares are supplied as explicit overrides.
     */
    public static class Builder implements ModifyTargetFieldProvider {

        /**
         * The single source for every getter; each getter casts getOEMessage() to OEMessage, so
         * the record must hold an OEMessage for any of them to work.
         */
        private final TargetDataRecord targetRecord;
        /**
         * Price and shares start as the record's values, or 0.0 and 0 when it has none. The modify
         * path always marks both as modified, so a value left unset is sent unchanged.
         */
        private double price;
        private int shares;
        private String expire = "";
        private Date expireDate = null;

        /**
         * Seeds the editable values from the record. For example, a record with price 12.5 and
         * shares 300 gives a builder that starts at 12.5 and 300. A record lacking either field
         * leaves that value at the Java default of 0.0 or 0.
         */
        public Builder(final TargetDataRecord targetRecord) {
            this.targetRecord = targetRecord;

            final OEFieldDouble priceField = getPriceField();
            if (priceField != null) {
                this.price = priceField.getDouble();
            }

            final OEFieldLong sharesField = getSharesField();
            if (sharesField != null) {
                this.shares = sharesField.getInteger();
            }
        }

        /**
         * The flag decides the branch in the private constructor; with true, any price or shares
         * set on this builder are ignored and only a cancel is built.
         */
        public TargetDataRecordModify build(final boolean cancelTarget) {
            return new TargetDataRecordModify(this, cancelTarget);
        }

        /**
         * Returns this so calls can be chained, as in new
         * Builder(record).price(10.25).shares(500).build(false).
         */
        public Builder price(final double price) {
            this.price = price;
            return this;
        }

        public double getPrice() {
            return this.price;
        }

        public Builder shares(final int shares) {
            this.shares = shares;
            return this;
        }

        public int getShares() {
            return this.shares;
        }

        public Builder setExpire(final String expire) {
            this.expire = expire;
            return this;
        }

        public String getExpire() {
            return this.expire;
        }

        public Builder setExpireDate(final Date expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        public Date getExpireDate() {
            return this.expireDate;
        }

        @Override
        public OEFieldLong getTargetIdField() {return ((OEMessage)this.targetRecord.getOEMessage()).getLong(36903);}

        @Override
        public OEFieldLong getAccountField() {return ((OEMessage)this.targetRecord.getOEMessage()).getLong(60);}

        @Override
        public OEFieldString getCurrencyField() {
            // Casting a null reference succeeds in Java, so if findField yields null for an absent
            // number, this and the similar getters return null rather than throwing.
            return (OEFieldString)((OEMessage)this.targetRecord.getOEMessage()).findField(348);
        }

        @Override
        public OEFieldString getAssignedUserField() {
            return (OEFieldString)((OEMessage)this.targetRecord.getOEMessage()).findField(517);
        }

        @Override
        public OEFieldLong getTargetStateField() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getLong(36904);
        }

        @Override
        public OEFieldBoolean getAcceptedField() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getBoolean(36905);
        }

        @Override
        public OEFieldString getTargetOptionField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(36944);
        }

        @Override
        public OEFieldDouble getPriceField() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getDouble(61);
        }

        @Override
        public OEFieldLong getSharesField() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getLong(22);
        }

        @Override
        public OEFieldLong getCalculatedExposedField() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getLong(36871);
        }

        @Override
        public OEFieldString getHedgeSymbolField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(709);
        }

        @Override
        public OEFieldString getTargetInfoField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(45);
        }

        @Override
        public OEFieldString getAllowableTargetDestinationListField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1790);
        }

        /**
         * Returns null without reading either notes field when the record has no security type.
         * Otherwise the type picks the field: type 2 or 3 uses 1321, and any other type, for
         * example 1, uses 1320.
         */
        @Override
        public OEFieldString getExternalNotesField() {
            final OEFieldLong securityTypeField = getSecurityTypeField();
            if (securityTypeField != null) {
                // security types 2 and 3 read their notes from a separate field
                switch ((int)securityTypeField.getLongInteger()) {
                    case 2:
                    case 3:
                        return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1321);
                    default:
                        return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1320);
                }
            }

            return null;
        }

        @Override
        public OEFieldPortfolioId getPortfolioIdField() {
            return (OEFieldPortfolioId) ((OEMessage)this.targetRecord.getOEMessage()).findField(717);
        }

        @Override
        public OEFieldString getShortLocatedTextField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(384);
        }

        @Override
        public OEFieldString getUserDataTextField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(104);
        }

        @Override
        public OEFieldString getUserNameRefTextField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(891);
        }

        @Override
        public OEFieldString getStrategyRefTextField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1006);
        }

        @Override
        public OEFieldString getCustomTargetField1() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(280);
        }

        @Override
        public OEFieldString getCustomTargetField2() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(283);
        }

        @Override
        public OEFieldString getCustomTargetField3() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(284);
        }

        @Override
        public OEFieldString getCustomTargetField4() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(285);
        }

        @Override
        public OEFieldString getCustomTargetField5() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(286);
        }

        @Override
        public OEFieldString getOatsSpecial1() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(596);
        }

        @Override
        public OEFieldString getOatsSpecial2() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(597);
        }

        @Override
        public OEFieldString getOatsSpecial3() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(598);
        }

        @Override
        public OEFieldString getOatsSpecial4() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(599);
        }

        @Override
        public OEFieldString getOatsSpecial5() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(600);
        }

        @Override
        public OEFieldString getOatsSpecial6() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(601);
        }

        @Override
        public OEFieldDateTime getReceivedTime() {
            return (OEFieldDateTime) ((OEMessage)this.targetRecord.getOEMessage()).findField(595);
        }

        @Override
        public OEFieldString getOrderOrigination() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1227);
        }

        @Override
        public OEFieldString getDarkPoolObserver() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(790);
        }

        @Override
        public OEFieldLong getOrderType() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getOEFieldLong(27);
        }

        @Override
        public long getOriginalShares() {
            // Returns a fixed value and does not read the record's shares field, unlike
            // getOriginalPrice, which does read the record.
            return -1;
        }

        @Override
        public double getOriginalPrice() {
            // Reads the record's own price field, not the builder's price. For example, after
            // price(13.0) on a record priced at 12.5, the original price is still 12.5 while the
            // modify carries 13.0.
            return getPriceField().getDataAsDouble();
        }

        //not needed for originating the target modify
        @Override
        public OptionData getOptionData() {
            return null;
        }

        @Override
        public String getCallPut() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getString(378);
        }

        @Override
        public OEFieldTradeType getTradeType() {
            // The OEFieldLong returned by getLong is cast to OEFieldTradeType, so the field stored
            // under 26 must be of that subtype for the cast to succeed.
            return (OEFieldTradeType) ((OEMessage)this.targetRecord.getOEMessage()).getLong(26);
        }

        @Override
        public OEFieldTerm getExpireField() {
            return (OEFieldTerm) ((OEMessage)this.targetRecord.getOEMessage()).findField(31);
        }

        @Override
        public OEFieldDateTime getExpireDateField() {
            return (OEFieldDateTime) ((OEMessage)this.targetRecord.getOEMessage()).findField(111);
        }

        @Override
        public OEFieldLong getSecurityTypeField() {
            return ((OEMessage)this.targetRecord.getOEMessage()).getLong(245);
        }

        /**
         * Never returns null. When the message lacks the field, a new OEFieldLong with number 1344
         * and value 127 is made on each call; it is not added to the message, so repeated calls
         * return distinct objects.
         */
        @Override
        public OEFieldLong getInstrumentTypeField() {
            OEFieldLong entryField = ((OEMessage)this.targetRecord.getOEMessage()).getLong(1344);
            if (entryField == null) {
                entryField = new OEFieldLong(1344, 127);
            }
            return entryField;
        }

        @Override
        public OEFieldString getSymbolField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(19);
        }

        @Override
        public OEFieldCoverOrUnCover getUnderlierPositionField() {
            OEFieldCoverOrUnCover retField = null;
            // Unlike the plain casts elsewhere, the instanceof check means a field of another type
            // gives null instead of a ClassCastException, the same result as an absent field.
            final OEField field = ((OEMessage)this.targetRecord.getOEMessage()).findField(395);
            if (field instanceof OEFieldCoverOrUnCover) {
                retField = (OEFieldCoverOrUnCover) field;
            }

            return retField;
        }

        @Override
        public OEFieldString getTargetUrgencyWireValue() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(277);
        }

        @Override
        public OEFieldString getTradeRationale() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1666);
        }

        @Override
        public OEFieldString getUserStrategy() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1668);
        }

        @Override
        public OEFieldString getReasonCode() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1669);
        }

        @Override
        public OEFieldString getPortfolioRef() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1672);
        }

        @Override
        public OEFieldString getManager() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1667);
        }

        @Override
        public OEFieldString getFund() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1670);
        }

        @Override
        public OEFieldString getTargetDestField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(36969);
        }

        @Override
        public OEFieldString getTargetStrategyField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1640);
        }

        @Override
        public OEFieldString getTargetParametersField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1641);
        }

        @Override
        public OEFieldString getSettleCcyField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1216);
        }

        @Override
        public OEFieldLong getSettlementTypeField() {
            // Obtained through findField plus a cast rather than getLong, unlike the other
            // long-valued getters.
            return (OEFieldLong) ((OEMessage)this.targetRecord.getOEMessage()).findField(1302);
        }

        @Override
        public OEFieldString getClearingBrokerField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(826);
        }

        @Override
        public OEFieldString getSubAccountField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1327);
        }

        @Override
        public OEFieldString getSubAccountDisplayField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1829);
        }

        @Override
        public OEFieldString getTPPComplianceParamsField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1833);
        }

        @Override
        public OEFieldString getTPPComplianceUuidField() {
            return (OEFieldString) ((OEMessage)this.targetRecord.getOEMessage()).findField(1834);
        }

    }

    /**
     * Construct a target modify from a data record and new values in the builder. If a cancel is
     * desired, no modify is constructed and only a cancel issued.
     *
     * For a cancel, the received time from the record, if present, is replaced with the server's
     * current time.
     */
    private TargetDataRecordModify(final Builder builder, final boolean isCancel) {
        // Stays null when the record has no received time, and in that case the cancel branch
        // passes null to replace.
        OEFieldDateTime updatedOEDateTimeField = null;
        final OEFieldDateTime field = builder.getReceivedTime();
        if (field != null) {
            // The calendar is set and read back in the same millisecond value, so the new field
            // carries the server's current time exactly. It is built under 595, the same number
            // getReceivedTime looks up, so it matches the record's existing received-time field.
            Calendar rightNow = new GregorianCalendar();
            rightNow.setTimeInMillis(OatsOrderTimeCapture.getNowOfServer());
            updatedOEDateTimeField = new OEFieldDateTime(595, rightNow.getTimeInMillis());
        }

        // A cancel takes every other field from the provider getters and changes only the received
        // time; the builder's price and shares play no part here.
        if (isCancel) {
            targetModify = new ModifyTargetMessage.Builder(builder).cancel().replace(updatedOEDateTimeField).build();
        } else {
            // Both flags are set whether or not the caller changed anything. An untouched builder
            // from a record at 12.5 and 300 therefore sends a modify carrying 12.5 and 300.
            final ModifyTargetMessage.Builder modifyBuilder = new ModifyTargetMessage.Builder(builder).isModifyShares(true).isModifyPrice(true);

            // The builder's current values are applied after the flags, so whatever price(...) or
            // shares(...) last set is what the request carries.
            modifyBuilder.shares(builder.getShares());
            modifyBuilder.price(builder.getPrice());

            targetModify = modifyBuilder.build();
        }
    }

    /**
     * Does nothing when no message was built. Otherwise each call sends the same message again,
     * because nothing is cleared after sendToService returns.
     */
    public void sendTargetModify() {
        if (targetModify != null) {
            targetModify.sendToService();
        }
    }
}
