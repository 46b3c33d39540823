/*
 * Declares typed access to an existing target's individual fields, returning the field wrapper
 * objects themselves rather than their values, except for getOriginalShares, getOriginalPrice,
 * getCallPut and getOptionData. CalculatorModifyTargetFields implements it by looking each field
 * up by id in a calculator provider. There most getters return null when the provider has no such
 * field, so callers need to check before use.
 */
package com.rentazo.fa.data.tm.portfolio;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;

public interface ModifyTargetFieldProvider {

    OEFieldLong getTargetIdField();

    OEFieldLong getAccountField();

    OEFieldString getCurrencyField();

    OEFieldString getAssignedUserField();

    OEFieldLong getTargetStateField();

    OEFieldBoolean getAcceptedField();

    OEFieldString getTargetDestField();

    OEFieldString getTargetStrategyField();

    OEFieldString getTargetParametersField();

    OEFieldString getTargetOptionField();

    OEFieldDouble getPriceField();

    OEFieldLong getSharesField();

    OEFieldLong getCalculatedExposedField();

    OEFieldString getHedgeSymbolField();

    OEFieldString getTargetInfoField();

    /**
     * May be null: the calculator implementation returns null when no security type field is
     * present.
     */
    OEFieldString getExternalNotesField();

    OEFieldPortfolioId getPortfolioIdField();

    OEFieldString getClearingBrokerField();

    OEFieldString getShortLocatedTextField();

    OEFieldString getSettleCcyField();

    OEFieldLong getSettlementTypeField();

    OEFieldString getUserDataTextField();

    OEFieldString getUserNameRefTextField();

    OEFieldString getStrategyRefTextField();

    OEFieldString getSubAccountField();

    OEFieldString getSubAccountDisplayField();

    OEFieldString getCustomTargetField1();

    OEFieldString getCustomTargetField2();

    OEFieldString getCustomTargetField3();

    OEFieldString getCustomTargetField4();

    OEFieldString getCustomTargetField5();


    OEFieldString getOatsSpecial1();

    OEFieldString getOatsSpecial2();

    OEFieldString getOatsSpecial3();

    OEFieldString getOatsSpecial4();

    OEFieldString getOatsSpecial5();

    OEFieldString getOatsSpecial6();

    OEFieldDateTime getReceivedTime();

    OEFieldString getOrderOrigination();

    OEFieldString getDarkPoolObserver();

    /**
     * In the calculator implementation this is the constant -1, and getOriginalPrice reads the
     * current price field rather than a value kept from before.
     */
    long getOriginalShares();

    double getOriginalPrice();

    /**
     * The calculator implementation always returns null.
     */
    OptionData getOptionData();

    String getCallPut();

    OEFieldTradeType getTradeType();

    OEFieldLong getOrderType();

    OEFieldTerm getExpireField();

    OEFieldDateTime getExpireDateField();

    OEFieldLong getSecurityTypeField();

    /**
     * The calculator implementation never returns null, falling back to a newly built field.
     */
    OEFieldLong getInstrumentTypeField();

    OEFieldString getSymbolField();

    /**
     * The calculator implementation returns null unless the stored field is of the cover/uncover
     * type.
     */
    OEFieldCoverOrUnCover getUnderlierPositionField();

    OEFieldString getTargetUrgencyWireValue();

    OEFieldString getTradeRationale();

    OEFieldString getUserStrategy();

    OEFieldString getReasonCode();

    OEFieldString getPortfolioRef();

    OEFieldString getManager();

    OEFieldString getFund();

    OEFieldString getAllowableTargetDestinationListField();

    OEFieldString getTPPComplianceParamsField();

    OEFieldString getTPPComplianceUuidField();
}
