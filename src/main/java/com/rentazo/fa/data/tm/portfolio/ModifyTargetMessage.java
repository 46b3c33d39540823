/*
 * Turns a modify or cancel request for a portfolio target into an order message and sends it to a
 * service. The nested Builder gathers the target's values in one of three ways: from a field
 * provider, from an existing order message, or from a bare target id. Its fluent setters can then
 * override any of them. build() passes the Builder to the private constructor, which at once
 * writes every value into an ImmutableOrderMessage.Builder, adds FX-rate, option and OATS fields,
 * and applies queued replace fields last. Because of this, later Builder changes reach the message
 * only through oats, which getOrderMessage() reads each time it builds the message that
 * sendToService() sends.
 */
package com.rentazo.fa.data.tm.portfolio;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldInstrumentType;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OatsOrderTimeCapture;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.tm.calculator.field.currency.TMCurrencies;
import com.rentazo.fa.resources.oe.CurrencyBundle;
import com.rentazo.util.StringOut;

import java.util.Date;
import java.util.List;

/**
 * The message content is fixed in the constructor; the Builder reference is kept because
 * addFXRateMessage and getOrderMessage still read from it after that.
 */
public class ModifyTargetMessage implements TargetMessage {
    /**
     * Field id from FieldIDList, passed to TMCurrencies.getExchangeRate as the field to use when
     * addFXRateMessage looks up the currency rate.
     */
    private static final FieldID LAST_FIELD = FieldIDList.get(116);

    /**
     * Mutable holder for every value the message carries. Most String fields default to empty, so
     * the constructor still writes them as empty strings. Fields left null by default (callPut,
     * the OATS instructions, orderOrigination, darkPoolObserver, optionData) are written only once
     * something sets them.
     */
    public static class Builder {

        /**
         * The only final value: every constructor must supply it, and the message constructor
         * always adds it as the first field after the type.
         */
        private final OEFieldLong portfolioId;
        private OEField account;
        private OEField currency;
        private OEField assignedUser;
        private OEFieldLong orderType;
        /**
         * Starts at 36911. cancel() sets 36914, and the provider constructor may copy a value from
         * the provider. A state of 36915 selects the original-versus-new shares logic there and,
         * with 36914, makes the message type 25.
         */
        private int targetState = 36911;
        /**
         * Written as a boolean under 36905 whether or not a provider supplied it, so the default
         * false is sent when none did.
         */
        private boolean accepted = false;
        private double price;
        private int shares;
        private int calcExposed;
        private int tradeType;
        private String targetDest = "";
        private String targetStrategy = "";
        private String targetParameters = "";
        private String tppComplianceParams = "";
        private String tppComplianceUuid = "";
        private String targetOption = "";
        private int underlierPosition;
        private String hedge = "";
        private String notes = "";
        private String externalNotes = "";
        private String allowableTargetDestinationList = "";
        private String shortLocate = "";
        private String clrBkrName = "";
        private String settleCcy = "";
        /**
         * Null means no settlement type; the message constructor then leaves field 1302 out.
         */
        private SettlementType settlementType = null;
        private String portfolioName = "";
        private String userData = "";
        private String userNameRef = "";
        private String strategyRef = "";
        private String subAccount = "";
        private String subAccountDisplay = "";
        private String customTargetField1 = "";
        private String customTargetField2 = "";
        private String customTargetField3 = "";
        private String customTargetField4 = "";
        private String customTargetField5 = "";
        private String urgencyWireValue = "";
        private String tradeRationale = "";
        private String reasonCode = "";
        private String userStrategy = "";
        private String portfolioRefId = "";
        private String manager = "";
        private String fund = "";
        private String expire = "";
        private Date expireDate = null;
        private OptionData optionData;
        private String callPut;
        private String oatsInstruction1;
        private String oatsInstruction2;
        private String oatsInstruction3;
        private String oatsInstruction4;
        private String oatsInstruction5;
        private String oatsInstruction6;
        private OEFieldDateTime receivedTime;
        private String orderOrigination;
        private String darkPoolObserver;
        private int securityType;
        private int instrumentType;
        private String symbol;
        /**
         * Either of these two flags forces message type 9, even when the target state is a cancel
         * state.
         */
        private boolean isModifyShares = false;
        private boolean isModifyPrice = false;
        /**
         * Stored by shouldValidateQtyPrice; the price and shares override happens in that method,
         * not when the message is built.
         */
        private boolean shouldValidateSharesPrice = false;
        /**
         * Applied only in getOrderMessage, after the order message is built, so it can rewrite
         * fields set by the constructor.
         */
        private OatsOrderTimeCapture oats = null;

        /**
         * Fields queued by replace(). They are applied after all other fields, including the
         * option and OATS ones, so each one overrides whatever was set before it.
         */
        private final List<OEField> replaceFields = Lists.newArrayList();

        /**
         * Minimal form: wraps the id in field 36903 and leaves account, currency, assigned user
         * and order type null, so the order type is never adjusted in the message.
         */
        public Builder(final long portfolioTargetId) {
            this.portfolioId = new OEFieldLong(36903, portfolioTargetId);
        }

        public Builder(final OEFieldLong portfolioIdField) {
            this.portfolioId = portfolioIdField;
        }

        /**
         * Copies only the id, account, assigned user, symbol, price, shares and order type from an
         * existing message. Price and shares stay 0 when the message has no such field.
         */
        public Builder(final OrderMessage orderMessage) {
            this.portfolioId = orderMessage.getLong(36903);
            this.account = orderMessage.getLong(60);
            this.assignedUser = orderMessage.getOEFieldString(517);
            this.symbol = orderMessage.getString(19);

            final OEFieldDouble priceField = orderMessage.getDouble(61);
            if (priceField != null) {
                this.price = priceField.getDouble();
            }

            final OEFieldLong sharesField = orderMessage.getLong(22);
            if (sharesField != null) {
                this.shares = sharesField.getInteger();
            }

            this.orderType = orderMessage.getOEFieldLong(27);
        }

        /**
         * Copies every target value the provider offers. Each value is taken only when the
         * provider returns a non-null field, so a missing field keeps the Builder default (usually
         * an empty string or 0). Account, currency, assigned user, option data, callPut and order
         * type are copied as-is, even when null.
         */
        public Builder(final ModifyTargetFieldProvider fieldSet) {
            this.isModifyShares = false;
            this.isModifyPrice = false;
            this.shouldValidateSharesPrice = false;
            this.portfolioId = fieldSet.getTargetIdField();

            this.account = fieldSet.getAccountField();

            this.currency = fieldSet.getCurrencyField();
            this.assignedUser = fieldSet.getAssignedUserField();

            this.optionData = fieldSet.getOptionData();
            this.callPut = fieldSet.getCallPut();

            final OEFieldLong targetStateField = fieldSet.getTargetStateField();
            if (targetStateField != null) {
                this.targetState = targetStateField.getInteger();
            }

            final OEField targetOptionField = fieldSet.getTargetOptionField();
            if (targetOptionField != null) {
                this.targetOption = targetOptionField.getDisplayString();
            }

            final OEField underlierPosField = fieldSet.getUnderlierPositionField();
            if (underlierPosField != null) {
                this.underlierPosition = underlierPosField.getDataAsInt();
            }

            final OEField targetDestField = fieldSet.getTargetDestField();
            if (targetDestField != null) {
                this.targetDest = targetDestField.getDisplayString();
            }

            final OEField targetStrategyField = fieldSet.getTargetStrategyField();
            if (targetStrategyField != null) {
                this.targetStrategy = targetStrategyField.getDisplayString();
            }

            final OEField targetParametersField = fieldSet.getTargetParametersField();
            if (targetParametersField != null) {
                this.targetParameters = targetParametersField.getDisplayString();
            }

            final OEField tppComplianceParamsField = fieldSet.getTPPComplianceParamsField();
            if (tppComplianceParamsField != null) {
                this.tppComplianceParams = tppComplianceParamsField.getDisplayString();
            }

            final OEField tppComplianceUuidField = fieldSet.getTPPComplianceUuidField();
            if (tppComplianceUuidField != null) {
                this.tppComplianceUuid = tppComplianceUuidField.getDisplayString();
            }

            // A missing accepted field leaves accepted false, and that false is still written to
            // the message.
            final OEFieldBoolean acceptedStateField = fieldSet.getAcceptedField();
            if (acceptedStateField != null) {
                this.accepted = acceptedStateField.getBoolean();
            }

            // In state 36915 the provider's shares field must be non-null, since it is read before
            // any null check. Example: original shares 100 and new shares 150 take the new price
            // and shares and reset the state to 36911. New shares of 80 keep the original price
            // and 100 shares, and the state stays 36915.
            if (this.targetState == 36915) {
                if (fieldSet.getSharesField().getDataAsInt() > fieldSet.getOriginalShares()) {
                    // Update old values if we are validation off old shares/price.
                    // But new values are bigger than old ones.
                    final OEFieldDouble priceField = fieldSet.getPriceField();
                    if (priceField != null) {
                        this.price = priceField.getDouble();
                    }

                    final OEFieldLong sharesField = fieldSet.getSharesField();
                    if (sharesField != null) {
                        this.shares = sharesField.getInteger();
                    }
                    this.targetState = 36911;

                } else {
                    // Just use old values when we are trying to validate off old values.
                    this.price = fieldSet.getOriginalPrice();
                    // The provider's original shares are narrowed to int by this cast.
                    this.shares = (int) fieldSet.getOriginalShares();
                }
            } else {
                // For any other state the provider's current price and shares are used; when a
                // field is missing, the value stays 0.
                final OEFieldDouble priceField = fieldSet.getPriceField();
                if (priceField != null) {
                    this.price = priceField.getDouble();
                }

                final OEFieldLong sharesField = fieldSet.getSharesField();
                if (sharesField != null) {
                    this.shares = sharesField.getInteger();
                }
            }

            final OEFieldLong calcExposedField = fieldSet.getCalculatedExposedField();
            if (calcExposedField != null) {
                this.calcExposed = calcExposedField.getInteger();
            }

            final OEField hedgeField = fieldSet.getHedgeSymbolField();
            if (hedgeField != null) {
                this.hedge = hedgeField.getDisplayString();
            }

            final OEField notesField = fieldSet.getTargetInfoField();
            if (notesField != null) {
                this.notes = notesField.getDisplayString();
            }

            final OEField destinationListField = fieldSet.getAllowableTargetDestinationListField();
            if (destinationListField != null) {
                this.allowableTargetDestinationList = destinationListField.getDataAsString();
            }

            final OEField externalNotesField = fieldSet.getExternalNotesField();
            if (externalNotesField != null) {
                this.externalNotes = externalNotesField.getDisplayString();
            }

            final OEFieldPortfolioId portfolioId = fieldSet.getPortfolioIdField();
            // An invalid or missing portfolio id leaves the name empty, and an empty name is not
            // written to the message at all.
            if (portfolioId != null && portfolioId.isValid()) {
                this.portfolioName = portfolioId.getString().toUpperCase();
            }

            final OEFieldString clrBkrField = fieldSet.getClearingBrokerField();
            // The clearing broker is copied only while the clearing-broker feature is on;
            // otherwise the empty default is sent.
            if (clrBkrField != null && FeatureData.useClearingBroker()) {
                this.clrBkrName = clrBkrField.getDisplayString();
            }

            final OEFieldString subAccountField = fieldSet.getSubAccountField();
            // The sub-account follows the same rule as the clearing broker, gated by the
            // sub-accounts feature flag.
            if (subAccountField != null && OESubAccountsData.isFeatureEnabled()) {
                final String dispString = subAccountField.getDisplayString();
                this.subAccount = dispString;
            }

            final OEFieldString subAccountDisplayField = fieldSet.getSubAccountDisplayField();
            if (subAccountDisplayField != null) {
                String dispString = subAccountDisplayField.getDisplayString();
                // Strips one pair of enclosing brackets only when both are present: "[ABC]"
                // becomes "ABC" and "[]" becomes "", while "[ABC" is kept as is.
                if (dispString != null && dispString.startsWith("[") && dispString.endsWith("]")) {
                    // remove the square brackets surrounding the text
                    dispString = dispString.substring(1, dispString.length() - 1);
                }
                this.subAccountDisplay = dispString;
            }

            final OEField shortLocateField = fieldSet.getShortLocatedTextField();
            if (shortLocateField != null) {
                this.shortLocate = shortLocateField.getDisplayString();
            }

            final OEFieldString settleCcyField = fieldSet.getSettleCcyField();
            if (settleCcyField != null) {
                this.settleCcy = settleCcyField.getDisplayString();
            }

            final OEFieldLong settleTypeField = fieldSet.getSettlementTypeField();
            // A negative settlement value leaves settlementType null, so field 1302 is omitted
            // from the message.
            if (settleTypeField != null && settleTypeField.getDataAsInt() >= 0) {
                this.settlementType = SettlementType.fromValue(settleTypeField.getDataAsInt());
            }

            final OEField userDataField = fieldSet.getUserDataTextField();
            if (userDataField != null) {
                this.userData = userDataField.getDisplayString();
            }

            final OEField userNameRefField = fieldSet.getUserNameRefTextField();
            if (userNameRefField != null) {
                this.userNameRef = userNameRefField.getDisplayString();
            }

            final OEField strategyRefField = fieldSet.getStrategyRefTextField();
            if (strategyRefField != null) {
                this.strategyRef = strategyRefField.getDisplayString();
            }

            final OEFieldDateTime receivedTimeField = fieldSet.getReceivedTime();
            if (receivedTimeField != null) {
                // Keeps the field object itself, not its value; setOatsData later puts this exact
                // field into the message with replaceField.
                this.receivedTime = receivedTimeField;
            }

            final OEField customTargetField1Field = fieldSet.getCustomTargetField1();
            if (customTargetField1Field != null) {
                this.customTargetField1 = customTargetField1Field.getDisplayString();
            }

            final OEField customTargetField2Field = fieldSet.getCustomTargetField2();
            if (customTargetField2Field != null) {
                this.customTargetField2 = customTargetField2Field.getDisplayString();
            }

            final OEField customTargetField3Field = fieldSet.getCustomTargetField3();
            if (customTargetField3Field != null) {
                this.customTargetField3 = customTargetField3Field.getDisplayString();
            }

            final OEField customTargetField4Field = fieldSet.getCustomTargetField4();
            if (customTargetField4Field != null) {
                this.customTargetField4 = customTargetField4Field.getDisplayString();
            }

            final OEField customTargetField5Field = fieldSet.getCustomTargetField5();
            if (customTargetField5Field != null) {
                this.customTargetField5 = customTargetField5Field.getDisplayString();
            }

            final OEField urgencyField = fieldSet.getTargetUrgencyWireValue();
            if (urgencyField != null) {
                this.urgencyWireValue = urgencyField.getDataAsString();
            }

            final OEField tradeRationaleField = fieldSet.getTradeRationale();
            if (tradeRationaleField != null) {
                this.tradeRationale = tradeRationaleField.getDataAsString();
            }

            final OEField reasonCodeField = fieldSet.getReasonCode();
            if (reasonCodeField != null) {
                this.reasonCode = reasonCodeField.getDataAsString();
            }

            final OEField userStrategyField = fieldSet.getUserStrategy();
            if (userStrategyField != null) {
                this.userStrategy = userStrategyField.getDataAsString();
            }

            final OEField portfolioRefField = fieldSet.getPortfolioRef();
            if (portfolioRefField != null) {
                this.portfolioRefId = portfolioRefField.getDataAsString();
            }

            final OEField managerField = fieldSet.getManager();
            if (managerField != null) {
                this.manager = managerField.getDataAsString();
            }

            final OEField fundField = fieldSet.getFund();
            if (fundField != null) {
                this.fund = fundField.getDataAsString();
            }

            final OEField oats1Field = fieldSet.getOatsSpecial1();
            if (oats1Field != null) {
                this.oatsInstruction1 = oats1Field.getDisplayString();
            }

            final OEField oats2Field = fieldSet.getOatsSpecial2();
            if (oats2Field != null) {
                this.oatsInstruction2 = oats2Field.getDisplayString();
            }

            final OEField oats3Field = fieldSet.getOatsSpecial3();
            if (oats3Field != null) {
                this.oatsInstruction3 = oats3Field.getDisplayString();
            }

            final OEField oats4Field = fieldSet.getOatsSpecial4();
            if (oats4Field != null) {
                this.oatsInstruction4 = oats4Field.getDisplayString();
            }

            final OEField oats5Field = fieldSet.getOatsSpecial5();
            if (oats5Field != null) {
                this.oatsInstruction5 = oats5Field.getDisplayString();
            }

            final OEField oats6Field = fieldSet.getOatsSpecial6();
            if (oats6Field != null) {
                this.oatsInstruction6 = oats6Field.getDisplayString();
            }

            final OEField orderOriginationField = fieldSet.getOrderOrigination();
            if (orderOriginationField != null) {
                this.orderOrigination = orderOriginationField.getDisplayString();
            }

            final OEFieldString darkPoolObserverField = fieldSet.getDarkPoolObserver();
            if (darkPoolObserverField != null) {
                // Unlike the other text fields, this one is taken from toString() rather than from
                // the display string.
                this.darkPoolObserver = darkPoolObserverField.toString();
            }

            final OEFieldTradeType tradeTypeField = fieldSet.getTradeType();
            if (tradeTypeField != null) {
                this.tradeType = tradeTypeField.getInteger();
            }

            final OEFieldTerm fieldTerm = fieldSet.getExpireField();
            if (fieldTerm != null) {
                this.expire = fieldTerm.getDisplayString();
            }

            final OEFieldDateTime dateTimeField = fieldSet.getExpireDateField();
            if (dateTimeField != null) {
                this.expireDate = dateTimeField.getDate();
            }

            OEFieldLong longField = fieldSet.getSecurityTypeField();
            if (longField != null) {
                // The long security type is narrowed to int. The message constructor compares it
                // with 2 and 3 to choose the external-notes field.
                this.securityType = (int) longField.getLongInteger();
            }

            longField = fieldSet.getInstrumentTypeField();
            if (longField != null) {
                this.instrumentType = (int) longField.getLongInteger();
            }

            final OEFieldString symbolField = fieldSet.getSymbolField();
            if (symbolField != null) {
                this.symbol = symbolField.getString();
            }

            // Taken even when null. A null order type means the constructor neither switches nor
            // writes field 27.
            this.orderType = fieldSet.getOrderType();
        }

        /**
         * Setting this or isModifyPrice to true makes the message type 9 regardless of
         * targetState.
         */
        public Builder isModifyShares(final boolean isModifyQuanity) {
            this.isModifyShares = isModifyQuanity;
            return this;
        }

        public Builder isModifyPrice(final boolean isModifyPrice) {
            this.isModifyPrice = isModifyPrice;
            return this;
        }

        /**
         * When the flag is true, it replaces price and shares with the provider's current fields
         * and resets the state to 36911. This undoes the original values the constructor keeps for
         * state 36915 when the new shares are not larger. When false, it only records the flag.
         * The provider is read only in the true case.
         */
        public Builder shouldValidateQtyPrice(final boolean shouldValidateSharesPrice, final ModifyTargetFieldProvider fieldSet) {
            this.shouldValidateSharesPrice = shouldValidateSharesPrice;
            if (this.shouldValidateSharesPrice) {
                final OEFieldDouble priceField = fieldSet.getPriceField();
                if (priceField != null) {
                    this.price = priceField.getDouble();
                }

                final OEFieldLong sharesField = fieldSet.getSharesField();
                if (sharesField != null) {
                    this.shares = sharesField.getInteger();
                }

                this.targetState = 36911;

            }

            return this;
        }

        /**
         * Exposes the shares resolved so far, including any state-36915 choice between original
         * and new shares.
         */
        public int getShares() {
            return this.shares;
        }

        public int getCalculatedExposed() {
            return this.calcExposed;
        }

        public Builder account(final OEField account) {
            this.account = account;
            return this;
        }

        public Builder price(final double price) {
            this.price = price;
            return this;
        }

        public Builder shares(final int shares) {
            this.shares = shares;
            return this;
        }

        public Builder calcExposed(final int calcExposed) {
            this.calcExposed = calcExposed;
            return this;
        }

        public Builder hedge(final String hedge) {
            this.hedge = hedge;
            return this;
        }

        public Builder notes(final String notes) {
            this.notes = notes;
            return this;
        }

        public Builder allowableTargetDestinationList(final String allowableDestinationList) {
            this.allowableTargetDestinationList = allowableDestinationList;
            return this;
        }

        public Builder externalNotes(final String externalNotes) {
            this.externalNotes = externalNotes;
            return this;
        }

        /**
         * Unlike the constructor, this actively clears the name to empty for a null or invalid id,
         * which drops field 717 from the message.
         */
        public Builder portfolioName(final OEFieldPortfolioId portfolioId) {

            if (portfolioId != null && portfolioId.isValid()) {
                this.portfolioName = portfolioId.getString().toUpperCase();
            } else {
                this.portfolioName = "";
            }
            return this;
        }

        public Builder clearingBroker(final String clrBkr) {
            this.clrBkrName = clrBkr;
            return this;
        }

        public Builder subAccount(final String subAccount) {
            this.subAccount = subAccount;
            return this;
        }

        public Builder subAccountDisplay(final String subAccountDisplay) {
            this.subAccountDisplay = subAccountDisplay;
            return this;
        }

        public Builder shortLocate(final String shortLocate) {
            this.shortLocate = shortLocate;
            return this;
        }

        public Builder settleCcy(final String settleCcy) {
            this.settleCcy = settleCcy;
            return this;
        }

        public Builder settlementType(final SettlementType settlementType) {
            this.settlementType = settlementType;
            return this;
        }

        /**
         * Sets state 36914, which gives message type 25 unless a modify flag is also set; in that
         * case the type is 9.
         */
        public Builder cancel() {
            this.targetState = 36914;
            return this;
        }

        public Builder targetOption(final String targetOption) {
            this.targetOption = targetOption;
            return this;
        }

        public Builder underlierPosition(final int underlierPos) {
            this.underlierPosition = underlierPos;
            return this;
        }

        public Builder targetDest(final String targetDest) {
            this.targetDest = targetDest;
            return this;
        }

        public Builder targetStrategy(final String targetStrategy) {
            this.targetStrategy = targetStrategy;
            return this;
        }

        public Builder targetParameters(final String targetParameters) {
            this.targetParameters = targetParameters;
            return this;
        }

        public Builder tppComplianceParam(final String tppComplianceParams) {
            this.tppComplianceParams = tppComplianceParams;
            return this;
        }

        public Builder tppComplianceUuid(final String tppComplianceUuid) {
            this.tppComplianceUuid = tppComplianceUuid;
            return this;
        }

        public Builder userData(final String userData) {
            this.userData = userData;
            return this;
        }

        /**
         * Despite its name, this only sets the security type. That value picks field 1321 or 1320
         * for the external notes and is written under 245.
         */
        public Builder getBuilderFromSecurityType(final int securityType) {
            this.securityType = securityType;
            return this;
        }

        public Builder userNameRef(final String userNameRef) {
            this.userNameRef = userNameRef;
            return this;
        }

        public Builder strategyRef(final String strategyRef) {
            this.strategyRef = strategyRef;
            return this;
        }

        public Builder customTargetField1(final String customTargetField1) {
            this.customTargetField1 = customTargetField1;
            return this;
        }

        public Builder customTargetField2(final String customTargetField2) {
            this.customTargetField2 = customTargetField2;
            return this;
        }

        public Builder customTargetField3(final String customTargetField3) {
            this.customTargetField3 = customTargetField3;
            return this;
        }

        public Builder customTargetField4(final String customTargetField4) {
            this.customTargetField4 = customTargetField4;
            return this;
        }

        public Builder customTargetField5(final String customTargetField5) {
            this.customTargetField5 = customTargetField5;
            return this;
        }

        public Builder setTargetUrgencyWireValue(final String value) {
            this.urgencyWireValue = value;
            return this;
        }

        public Builder setTradeRationale(final String value) {
            this.tradeRationale = value;
            return this;
        }

        public Builder setReasonCode(final String value) {
            this.reasonCode = value;
            return this;
        }

        public Builder setUserStrategy(final String value) {
            this.userStrategy = value;
            return this;
        }

        public Builder setPortfolioRefId(final String value) {
            this.portfolioRefId = value;
            return this;
        }

        public Builder setManager(final String value) {
            this.manager = value;
            return this;
        }

        public Builder setFund(final String value) {
            this.fund = value;
            return this;
        }

        public Builder setExpire(final String expire) {
            this.expire = expire;
            return this;
        }

        public Builder setExpireDate(final Date expireDate) {
            this.expireDate = expireDate;
            return this;
        }

        public Builder receivedTime(final OEFieldDateTime receivedTime) {
            this.receivedTime = receivedTime;
            return this;
        }

        public Builder oatsInstruction1(final String oatsInstruction1) {
            this.oatsInstruction1 = oatsInstruction1;
            return this;
        }

        public Builder oatsInstruction2(final String oatsInstruction2) {
            this.oatsInstruction2 = oatsInstruction2;
            return this;
        }

        public Builder oatsInstruction3(final String oatsInstruction3) {
            this.oatsInstruction3 = oatsInstruction3;
            return this;
        }

        public Builder oatsInstruction4(final String oatsInstruction4) {
            this.oatsInstruction4 = oatsInstruction4;
            return this;
        }

        public Builder oatsInstruction5(final String oatsInstruction5) {
            this.oatsInstruction5 = oatsInstruction5;
            return this;
        }

        public Builder oatsInstruction6(final String oatsInstruction6) {
            this.oatsInstruction6 = oatsInstruction6;
            return this;
        }

        public Builder orderOriginatiion(final String orderOrigination) {
            this.orderOrigination = orderOrigination;
            return this;
        }

        public Builder oats(final OatsOrderTimeCapture oats) {
            this.oats = oats;
            return this;
        }

        /**
         * Null fields are ignored. Non-null fields are queued in call order and applied in that
         * order after everything else.
         */
        public Builder replace(final OEField replaceField) {
            if (replaceField != null) {
                replaceFields.add(replaceField);
            }
            return this;
        }

        /**
         * The message is populated immediately, so Builder setters called after this have no
         * effect except oats.
         */
        public ModifyTargetMessage build() {
            return new ModifyTargetMessage(this);
        }

    }

    public static Builder builder(final long portfolioTargetId) {
        return new Builder(portfolioTargetId);
    }

    /**
     * Filled once by the constructor; getOrderMessage builds a new message from it on each call.
     */
    private final ImmutableOrderMessage.Builder orderMessageBuilder = ImmutableOrderMessage.builder();
    private final Builder builder;

    private ModifyTargetMessage(final Builder builder) {
        // Must be assigned before addFXRateMessage runs, because that method reads
        // builder.currency through this field rather than its parameter.
        this.builder = builder;
        int typeValue = 0;

        // Type precedence: either modify flag gives 9, otherwise state 36914 or 36915 gives 25,
        // and any other state gives 0. Example: cancel() together with isModifyPrice(true) yields
        // type 9.
        if (builder.isModifyShares || builder.isModifyPrice) {
            typeValue = 9;
        } else if (builder.targetState == 36914 || builder.targetState == 36915) {
            typeValue = 25;
        }

        final OEFieldLong type = new OEFieldLong(36898, typeValue);
        orderMessageBuilder.setType(type);

        orderMessageBuilder.addField(builder.portfolioId);

        orderMessageBuilder.addField(builder.account);

        orderMessageBuilder.addField(builder.currency);
        // The FX rate fields are only added when the currency resolves to something other than the
        // USD name.
        addFXRateMessage(builder.currency);

        orderMessageBuilder.addField(builder.assignedUser);

        // State, accepted flag, price and shares are always written, so a zero price or zero
        // shares goes out as 0 instead of being omitted.
        orderMessageBuilder.setInteger(36904, builder.targetState);
        orderMessageBuilder.setBoolean(36905, builder.accepted);
        orderMessageBuilder.setDouble(61, builder.price);

        orderMessageBuilder.setInteger(22, builder.shares);

        orderMessageBuilder.setString(709, builder.hedge);
        orderMessageBuilder.setString(45, builder.notes);
        orderMessageBuilder.setString(1790, builder.allowableTargetDestinationList);

        // order type: a price turns a market order into a limit order, no price turns it back into a market order
        if (builder.orderType != null) {
            // Example: price 10.5 with order type 0 writes 1; price 0 with order type 1 writes 0.
            // In every other case, including a null order type, field 27 is not written here at
            // all.
            if (builder.price != 0 && builder.orderType.getInteger() == 0) {
                orderMessageBuilder.setInteger(27, 1);
            } else if (builder.price == 0 && builder.orderType.getInteger() != 0) {
                orderMessageBuilder.setInteger(27, 0);
            }
        }

        // Security types 2 and 3 carry the external notes in field 1321; every other type,
        // including the default 0, uses field 1320.
        if (builder.securityType == 2 || builder.securityType == 3) {
            orderMessageBuilder.setString(1321, builder.externalNotes);
        } else {
            orderMessageBuilder.setString(1320, builder.externalNotes);
        }

        orderMessageBuilder.setString(36944, builder.targetOption);
        orderMessageBuilder.setString(384, builder.shortLocate);

        // This and the similar null checks below matter only when a setter passed null, since
        // these fields default to empty strings and are otherwise written even when empty.
        if (builder.clrBkrName != null) {
            orderMessageBuilder.setString(826, builder.clrBkrName);
        }

        orderMessageBuilder.setString(104, builder.userData);
        orderMessageBuilder.setString(891, builder.userNameRef);
        orderMessageBuilder.setString(1006, builder.strategyRef);
        orderMessageBuilder.setString(1327, builder.subAccount);
        orderMessageBuilder.setString(1829, builder.subAccountDisplay);

        orderMessageBuilder.setString(280, builder.customTargetField1);
        orderMessageBuilder.setString(283, builder.customTargetField2);
        orderMessageBuilder.setString(284, builder.customTargetField3);
        orderMessageBuilder.setString(285, builder.customTargetField4);
        orderMessageBuilder.setString(286, builder.customTargetField5);

        if (builder.settleCcy != null) {
            orderMessageBuilder.setString(1216, builder.settleCcy);
        }

        if (builder.settlementType != null) {
            orderMessageBuilder.setInteger(1302, builder.settlementType.getValue());
        }

        if (builder.urgencyWireValue != null) {
            orderMessageBuilder.setString(277, builder.urgencyWireValue);
        }

        if (builder.tradeRationale != null) {
            orderMessageBuilder.setString(1666, builder.tradeRationale);
        }

        if (builder.reasonCode != null) {
            orderMessageBuilder.setString(1669, builder.reasonCode);
        }

        if (builder.userStrategy != null) {
            orderMessageBuilder.setString(1668, builder.userStrategy);
        }

        if (builder.portfolioRefId != null) {
            orderMessageBuilder.setString(1672, builder.portfolioRefId);
        }

        if (builder.manager != null) {
            orderMessageBuilder.setString(1667, builder.manager);
        }

        if (builder.fund != null) {
            orderMessageBuilder.setString(1670, builder.fund);
        }

        // The term comes from the expire text. The expiry date field 111 is added only when a date
        // is set and the text is "GTD" in any case. When a date is set, the expire text must be
        // non-null because it is compared before the date is used.
        orderMessageBuilder.setInteger(31, OEFieldTerm.getTerm(builder.expire));
        if (builder.expireDate != null && builder.expire.equalsIgnoreCase("GTD")) {
            orderMessageBuilder.addField(new OEFieldDateTime(111, builder.expireDate));
        }
        orderMessageBuilder.setInteger(26, builder.tradeType);

        orderMessageBuilder.setString(19, builder.symbol);
        orderMessageBuilder.setInteger(245, builder.securityType);
        // Instrument type 127 is never written, but the default 0 is written when nothing set it.
        if (builder.instrumentType != 127) {
            orderMessageBuilder.addField(new OEFieldInstrumentType(builder.instrumentType));
        }

        // Written only for a non-empty name, so a blank or invalid portfolio leaves field 717 out.
        if (builder.portfolioName != null && !builder.portfolioName.isEmpty()) {
            orderMessageBuilder.setString(717, builder.portfolioName);
        }

        if (builder.targetDest != null) {
            orderMessageBuilder.setString(36969, builder.targetDest);
        }
        if (builder.targetStrategy != null) {
            orderMessageBuilder.setString(1640, builder.targetStrategy);
        }
        if (builder.targetParameters != null) {
            orderMessageBuilder.setString(1641, builder.targetParameters);
        }
        if (builder.tppComplianceParams != null) {
            orderMessageBuilder.setString(1833, builder.tppComplianceParams);
        }
        if (builder.tppComplianceUuid != null) {
            orderMessageBuilder.setString(1834, builder.tppComplianceUuid);
        }
        if (builder.darkPoolObserver != null) {
            orderMessageBuilder.setString(790, builder.darkPoolObserver);
        }

        // Option and OATS data come after the plain fields, and before the replace fields so those
        // can still override them.
        setOptionData(builder);

        setOatsData(builder);

        // Put replace fields in at the end so they become effective.
        for (final OEField replaceField : builder.replaceFields) {
            orderMessageBuilder.replaceField(replaceField);
        }

    }

    /**
     * Resolves the currency display name through CurrencyBundle, falling back to the USD name when
     * no currency is set or the lookup returns null. For any other currency it looks up the rate
     * to USD and adds it with field 515. A zero rate or a thrown exception only prints a warning,
     * and the message is built without FX fields.
     */
    private void addFXRateMessage(final OEField currency) {

        final String usdCurrencyName = CurrencyBundle.getCurrencyName("usd_key");

        String currencyName = usdCurrencyName;

        if (builder.currency != null) {
            final String currencyString = CurrencyBundle.getCurrencyName(builder.currency.getDataAsString());

            if (currencyString != null) {
                currencyName = currencyString;
            }
        }

        // The comparison ignores case, so a currency resolving to the USD name in any casing adds
        // no rate.
        if (currencyName != null && !currencyName.equalsIgnoreCase(usdCurrencyName)) {

            try {
                final double rate = TMCurrencies.getExchangeRate(currencyName, usdCurrencyName, LAST_FIELD);
                // A zero rate is treated as a failed lookup rather than written, so neither 514
                // nor 515 is added.
                if(rate != 0) {
                    orderMessageBuilder.addField(new OEFieldDouble(514, rate));
                    orderMessageBuilder.addField(new OEFieldLong(515, 77));
                } else {
                    StringOut.format("%s Returned exchange rate is zero(0).  symbolCurrency=%s, isBloomberg=%b%n", "Warning: Create target dOE_PRICE_FX_RATE failed.", currencyName, UserDataImpl.isBloombergConnected());
                }
            }
            catch (final Exception e) {
                StringOut.println("Warning: Create target dOE_PRICE_FX_RATE failed. Caused by exception=" + Strings.nullToEmpty(e.getMessage()));
            }
        }

    }

    /**
     * Adds the received time by replacing any existing field with the stored field object, then
     * writes OATS instructions 1 to 6 under 596 to 601 and the order origination under 1227. Each
     * value is written only when it is non-null, and all of them default to null.
     */
    private void setOatsData(final Builder builder) {
        if (builder.receivedTime != null) {
            orderMessageBuilder.replaceField(builder.receivedTime);
        }

        if (builder.oatsInstruction1 != null) {
            orderMessageBuilder.setString(596, builder.oatsInstruction1);
        }

        if (builder.oatsInstruction2 != null) {
            orderMessageBuilder.setString(597, builder.oatsInstruction2);
        }

        if (builder.oatsInstruction3 != null) {
            orderMessageBuilder.setString(598, builder.oatsInstruction3);
        }

        if (builder.oatsInstruction4 != null) {
            orderMessageBuilder.setString(599, builder.oatsInstruction4);
        }

        if (builder.oatsInstruction5 != null) {
            orderMessageBuilder.setString(600, builder.oatsInstruction5);
        }

        if (builder.oatsInstruction6 != null) {
            orderMessageBuilder.setString(601, builder.oatsInstruction6);
        }

        if (builder.orderOrigination != null) {
            orderMessageBuilder.setString(1227, builder.orderOrigination);
        }

    }

    /**
     * Does nothing without option data. Otherwise callPut must be non-null and the expire-day
     * string must have an integer from index 6 onward, or the parse and compare calls throw.
     */
    private void setOptionData(final Builder builder) {
        if (builder.optionData == null) {
            return;
        }

        /* Underlier symbol */
        final SymbolData underlierSymbolData = builder.optionData.getUnderlierSymbolData();
        // The underlier symbol field 388 is added only when both the symbol data and its symbol
        // string exist.
        if (underlierSymbolData != null) {
            final String rentazoSymbol = underlierSymbolData.getRentazoSymbol();
            if (rentazoSymbol != null) {
                orderMessageBuilder.addField(new OEFieldString(388, rentazoSymbol));
            }
        }

        /* Strike price */
        orderMessageBuilder.addField(new OEFieldDouble(379, builder.optionData.getStrikePrice()));

        /* Expire date */
        final String expireDate = builder.optionData.getExpireDayOEString();
        final String expireMMMYY = builder.optionData.getExpireMonthOEString(); // formatted "MMMyy"
        // The day of month is taken as everything from index 6 of the expire-day string and parsed
        // as an integer below; for example, a string whose characters from index 6 are "07" gives
        // 7.
        final String expireDD = expireDate.substring(6);

        // Any target option other than "open" in any case, including the empty default, is treated
        // as close; any callPut other than "call" is treated as put.
        final int optionOpenClose = builder.targetOption.equalsIgnoreCase("open") ? 0 : 1;
        final int optionCallPut = builder.callPut.equalsIgnoreCase("call") ? 1 : 0;

        // open is 0, close is 1
        orderMessageBuilder.setInteger(376, optionOpenClose);
        // call is 1, put is 0
        orderMessageBuilder.setInteger(378, optionCallPut);

        orderMessageBuilder.setString(836, expireDate);
        orderMessageBuilder.setString(377, expireMMMYY);

        orderMessageBuilder.setInteger(830, Integer.parseInt(expireDD));

        /* Underlier Position */
        final OEField field = OEFieldCoverOrUnCover.getUnderlierPosFieldFromValue(builder.underlierPosition);
        if (field != null) {
            orderMessageBuilder.replaceField(field);
        }

    }

    @Override
    public OrderMessage getOrderMessage() {
        // Each call builds a new message from the same populated builder, and oats, when set,
        // returns the message it sends in place of that one.
        OrderMessage orderMessage = this.orderMessageBuilder.build();
        if (builder.oats != null) {
            orderMessage = builder.oats.modifyOATSFields(orderMessage);
        }
        return orderMessage;
    }

    @Override
    public void sendToService() {
        // Sends to the fixed default service 1022.
        sendToService(1022);
    }

    public void sendToService(final int service) {
        // Builds the message again through getOrderMessage, so each send carries any OATS changes
        // made at that moment.
        OEServerConnection.sendMessage(getOrderMessage(), service);
    }

}
