/*
 * Implements ModifyTargetFieldProvider by looking each target field up in an
 * AbstractCalculatorProvider under a fixed numeric id, through the provider's typed accessors or
 * through getOEField with a cast. Nothing is cached: every call re-queries the provider, so
 * results follow whatever fields it holds at that moment. Most getters pass the provider's result
 * through unchanged, including null. A few add logic: they choose the notes id by security type,
 * filter the underlier position by type, synthesize an instrument type when none is stored, and
 * return constants for original shares and option data. Ids 22, 61, 717 and 36871 match the msgIds
 * of the shares, price, portfolio name and exposed columns in PortfolioSummaryField.
 */
package com.rentazo.fa.data.tm.portfolio;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldPutOrCall;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;

public class CalculatorModifyTargetFields implements ModifyTargetFieldProvider {


    private final AbstractCalculatorProvider calculatorProvider;

    /**
     * The provider must be non-null: it is stored without a check and dereferenced by every
     * getter.
     */
    public CalculatorModifyTargetFields(AbstractCalculatorProvider calculatorProvider) {
        this.calculatorProvider = calculatorProvider;
    }


    public OEFieldBoolean getAcceptedField() {
        return calculatorProvider.getOEFieldBoolean(36905);
    }

    @Override
    public OEFieldLong getAccountField() {
        return calculatorProvider.getOEFieldLong(60);
    }

    public OEFieldString getCurrencyField() {
        return calculatorProvider.getOEFieldString(348);
    }

    public OEFieldString getHedgeSymbolField() {
        return calculatorProvider.getOEFieldString(709);
    }

    @Override
    public OEFieldPortfolioId getPortfolioIdField() {
        // Going through getOEField and a cast means a field of another type stored under 717
        // raises ClassCastException, while a null result passes through the cast and is returned
        // as null; the other casting getters below behave the same way.
        return (OEFieldPortfolioId) calculatorProvider.getOEField(717);
    }

    public OEFieldLong getTargetIdField() {
        return calculatorProvider.getOEFieldLong(36903);
    }

    @Override
    public OEFieldDouble getPriceField() {
        return calculatorProvider.getOEFieldDouble(61);
    }

    @Override
    public OEFieldLong getSharesField() {
        return calculatorProvider.getOEFieldLong(22);
    }

    public OEFieldString getShortLocatedTextField() {
        return calculatorProvider.getOEFieldString(384);
    }

    @Override
    public OEFieldString getAssignedUserField() {
        return calculatorProvider.getOEFieldString(517);
    }

    public OEFieldString getTargetInfoField() {
        return calculatorProvider.getOEFieldString(45);
    }

    @Override
    public OEFieldString getAllowableTargetDestinationListField() {
        return calculatorProvider.getOEFieldString(1790);
    }

    @Override
    public OEFieldString getExternalNotesField() {
        OEFieldString field;
        // Picks the notes id from the security type: 2 or 3 reads 1321, any other value reads
        // 1320, and with no security type field it returns null without reading either. A security
        // type of 5, for example, returns the field under 1320.
        OEFieldLong securityTypeField = getSecurityTypeField();
        if (null != securityTypeField) {
            // The cast keeps only the low 32 bits of the long, and those bits alone decide the
            // branch.
            int securityType = (int) securityTypeField.getLongInteger();
            if (securityType == 2 || securityType == 3) {
                field = calculatorProvider.getOEFieldString(1321);
            } else {
                field = calculatorProvider.getOEFieldString(1320);
            }
        } else {
            field = null;
        }
        return field;
    }

    @Override
    public OEFieldString getTargetOptionField() {
        return calculatorProvider.getOEFieldString(36944);
    }

    public OEFieldCoverOrUnCover getUnderlierPositionField() {
        OEFieldCoverOrUnCover retField = null;
        // Read as a long field, then returned only if it is an OEFieldCoverOrUnCover; a plain
        // OEFieldLong or null gives null, so unlike the casting getters this one cannot throw
        // ClassCastException.
        OEFieldLong field = calculatorProvider.getOEFieldLong(395);
        if (field instanceof OEFieldCoverOrUnCover) {
            retField = (OEFieldCoverOrUnCover) field;
        }
        return retField;
    }

    public OEFieldLong getTargetStateField() {
        return calculatorProvider.getOEFieldLong(36904);
    }

    public OEFieldLong getCalculatedExposedField() {
        return calculatorProvider.getOEFieldLong(36871);
    }

    @Override
    public OEFieldString getUserDataTextField() {
        return calculatorProvider.getOEFieldString(104);
    }

    @Override
    public OEFieldString getOatsSpecial1() {
        return calculatorProvider.getOEFieldString(596);
    }

    @Override
    public OEFieldString getOatsSpecial2() {
        return calculatorProvider.getOEFieldString(597);
    }

    @Override
    public OEFieldString getOatsSpecial3() {
        return calculatorProvider.getOEFieldString(598);
    }

    @Override
    public OEFieldString getOatsSpecial4() {
        return calculatorProvider.getOEFieldString(599);
    }

    @Override
    public OEFieldString getOatsSpecial5() {
        return calculatorProvider.getOEFieldString(600);
    }

    @Override
    public OEFieldString getOatsSpecial6() {
        return calculatorProvider.getOEFieldString(601);
    }

    @Override
    public OEFieldDateTime getReceivedTime() {
        return calculatorProvider.getOEFieldDateTime(595);
    }

    @Override
    public OEFieldString getOrderOrigination() {
        return calculatorProvider.getOEFieldString(1227);
    }

    @Override
    public OEFieldString getUserNameRefTextField() {
        return calculatorProvider.getOEFieldString(891);
    }

    @Override
    public OEFieldString getStrategyRefTextField() {
        return calculatorProvider.getOEFieldString(1006);
    }

    @Override
    public OEFieldString getDarkPoolObserver() {
        return calculatorProvider.getOEFieldString(790);
    }

    public OEFieldString getCustomTargetField1() {
        return calculatorProvider.getOEFieldString(280);
    }

    public OEFieldString getCustomTargetField2() {
        return calculatorProvider.getOEFieldString(283);
    }

    public OEFieldString getCustomTargetField3() {
        return calculatorProvider.getOEFieldString(284);
    }

    public OEFieldString getCustomTargetField4() {
        return calculatorProvider.getOEFieldString(285);
    }

    public OEFieldString getCustomTargetField5() {
        return calculatorProvider.getOEFieldString(286);
    }

    @Override
    public long getOriginalShares() {
        // Fixed at -1 whatever the provider holds; this implementation reports no original share
        // count.
        return -1L;
    }

    @Override
    public double getOriginalPrice() {
        // Requires a non-null field under 61, since its value is read directly; the result is the
        // price as it is now, from the same field getPriceField returns.
        return calculatorProvider.getOEFieldDouble(61).getDataAsDouble();
    }

    public OEFieldTradeType getTradeType() {
        // Cast from the long accessor's result, so the field under 26 must be an OEFieldTradeType
        // or null.
        return (OEFieldTradeType) calculatorProvider.getOEFieldLong(26);
    }

    @Override
    public OEFieldTerm getExpireField() {
        return (OEFieldTerm) this.calculatorProvider.getOEField(31);
    }

    @Override
    public OEFieldDateTime getExpireDateField() {
        return (OEFieldDateTime) this.calculatorProvider.getOEField(111);
    }

    public OEFieldLong getSecurityTypeField() {
        return (OEFieldLong) this.calculatorProvider.getOEField(245);
    }

    @Override
    public OEFieldLong getInstrumentTypeField() {
        // Resolution order: the field stored under 1344; else a new field holding the symbol
        // data's TSymInfo type when symbol data and TSymInfo both exist; else a new field holding
        // 127. It therefore never returns null, and the fallback fields are new objects that this
        // method does not store in the provider.
        OEFieldLong entryField = (OEFieldLong) calculatorProvider.getOEField(1344);
        // getSymbolData() is called three times, so the null checks guard the final dereference
        // only if each call returns the same object.
        if (null == entryField && null != calculatorProvider.getSymbolData() && null != calculatorProvider.getSymbolData().getTSymInfo()) {
            entryField = new OEFieldLong(1344, calculatorProvider.getSymbolData().getTSymInfo().getType());
        }
        if (null == entryField) {
            entryField = new OEFieldLong(1344, 127);
        }
        return entryField;
    }

    public OEFieldString getSymbolField() {
        return calculatorProvider.getOEFieldString(19);
    }

    @Override
    public String getCallPut() {
        String callPut = null;
        // Returns the put/call field's string form, or null when the lookup under 378 yields null.
        OEFieldPutOrCall callPutField = (OEFieldPutOrCall) this.calculatorProvider.getOEField(378);
        if (null != callPutField) {
            callPut = callPutField.getDataAsString();
        }

        return callPut;
    }

    @Override
    public OptionData getOptionData() {
        // Always null; option details are not supplied by this implementation.
        return null;
    }

    public OEFieldLong getOrderType() {
        return calculatorProvider.getOEFieldLong(27);
    }

    public OEFieldString getTargetUrgencyWireValue() {
        return calculatorProvider.getOEFieldString(277);
    }

    public OEFieldString getTradeRationale() {
        return calculatorProvider.getOEFieldString(1666);
    }

    public OEFieldString getUserStrategy() {
        return calculatorProvider.getOEFieldString(1668);
    }

    public OEFieldString getReasonCode() {
        return calculatorProvider.getOEFieldString(1669);
    }

    public OEFieldString getPortfolioRef() {
        return calculatorProvider.getOEFieldString(1672);
    }

    @Override
    public OEFieldString getManager() {
        return calculatorProvider.getOEFieldString(1667);
    }

    @Override
    public OEFieldString getFund() {
        return calculatorProvider.getOEFieldString(1670);
    }

    public OEFieldString getTargetDestField() {
        return (OEFieldString) this.calculatorProvider.getOEField(36969);
    }

    public OEFieldString getTargetStrategyField() {
        return (OEFieldString) this.calculatorProvider.getOEField(1640);
    }

    public OEFieldString getTargetParametersField() {
        return (OEFieldString) this.calculatorProvider.getOEField(1641);
    }

    public OEFieldString getSettleCcyField() {
        return (OEFieldString) this.calculatorProvider.getOEField(1216);
    }

    @Override
    public OEFieldLong getSettlementTypeField() {
        return (OEFieldLong) this.calculatorProvider.getOEField(1302);
    }

    public OEFieldString getClearingBrokerField() {
        return (OEFieldString) this.calculatorProvider.getOEField(826);
    }

    public OEFieldString getSubAccountField() {
        return (OEFieldString) this.calculatorProvider.getOEField(1327);
    }

    public OEFieldString getSubAccountDisplayField() {
        return (OEFieldString) this.calculatorProvider.getOEField(1829);
    }

    public OEFieldString getTPPComplianceParamsField() {
        return (OEFieldString) this.calculatorProvider.getOEField(1833);
    }

    @Override
    public OEFieldString getTPPComplianceUuidField() {
        return (OEFieldString) this.calculatorProvider.getOEField(1834);
    }
}
