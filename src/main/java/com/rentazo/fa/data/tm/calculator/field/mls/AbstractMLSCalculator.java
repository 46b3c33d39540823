/*
 * Computes a per-leg value for an order in an MLS multileg and wraps it as a calculator value,
 * using one of two subclass hooks to get the number. For a component, it needs field 682 and
 * exactly one head symbol key. It turns field 682 into a zero-based leg index and then chooses the
 * strategy hook or the plain leg hook. For a composite, MLS heads always get a null value, and so
 * do pairs heads when the field asks for it; every other composite goes to the base class.
 */
package com.rentazo.fa.data.tm.calculator.field.mls;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.MLSOrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public abstract class AbstractMLSCalculator extends AbstractCalculator {

    /**
     * Returns the value for the zero-based leg index, read from the single head's symbol data. An
     * empty result becomes a null calculator value.
     */
    abstract Optional<Number> getLegValue(SymbolData symbolData, int legIndex);

    /**
     * Strategy hook. It receives the siblings, the head's symbol data, the provider's own symbol
     * data, the field 106 text and the order message.
     */
    abstract Optional<Number> getLegValueStrategy(Collection<CalculatorProvider> siblingMessages, SymbolData headSymbolData, SymbolData symbolData, String strategy, OrderMessage message, int legIndex);

    /**
     * Shared empty result; getMLSValue and the subclasses return it when there is no value, and
     * calculateComponentValue turns it into a null calculator value.
     */
    static final Optional<Number> NAN = Optional.empty();

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // A Double is formatted as a price against the provider's symbol data; any other Number
        // type goes through valueOf.
        return getMLSValue(calculatorProvider)
            .map(n -> n instanceof Double ? CalculatorValues.priceValue(fid, (Double) n, calculatorProvider.getSymbolData()) : CalculatorValues.valueOf(fid, n))
            .orElse(CalculatorValues.nullValue(fid));
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {

        // Both head checks return before the base class, so these composite rows never reach the
        // inherited calculation.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }

        if (compositeProvider.isHeadFor(Multileg.MLS)) {
            return CalculatorValues.nullValue(fid);
        }

        return super.calculateCompositeValue(fid, compositeProvider);
    }

    private Optional<Number> getMLSValue(CalculatorProvider calculatorProvider) {

        OrderMessage message = calculatorProvider.getOrderMessage();

        if (!Multileg.isMLS(message)) {
            return NAN;
        }

        OEFieldLong legNoField = message.getLong(682);
        if (legNoField == null) {
            return NAN;
        }

        List<CompleteSymbolKey> mlsHeads = calculatorProvider.getSymbolKeys(AbstractCalculatorProvider.SymbolDomain.HEAD);
        // Exactly one head is required. Zero heads or several heads give no value, because the leg
        // cannot be tied to a single parent.
        if (Iterables.isEmpty(mlsHeads) || Iterables.size(mlsHeads) > 1) {
            return NAN;
        }

        // Changes the leg number to a zero-based index: a field value of 2 gives legIndex 1.
        int legIndex = legNoField.getInteger() - 1;
        CompleteSymbolKey head = Iterables.getOnlyElement(mlsHeads);
        SymbolData symbolData = head.getSymbolData();

        String exDest;
        Optional<Number> retVal = NAN;

        exDest = getExDest(message.toOEMessage());
        // The strategy path needs sibling messages, which only MLSOrderCalculatorProvider
        // supplies. It gets the head's symbol data and the provider's own. Every other case reads
        // the head's leg value.
        if((exDest != null) && exDest.equals("PnL Neutral Difference") && (calculatorProvider instanceof  MLSOrderCalculatorProvider)) {
            retVal  = this.getLegValueStrategy(((MLSOrderCalculatorProvider) calculatorProvider).getSiblingMessages(), symbolData, calculatorProvider.getSymbolData(),exDest, message, legIndex);
        }else {
            retVal = getLegValue(symbolData, legIndex);
        }

        return retVal;
    }

    private String getExDest(OEMessage orderMessage){

        // The cast requires field 106 to be a string field when it is present. A null result sends
        // getMLSValue down the plain leg path.
        OEFieldString exDest = (OEFieldString) orderMessage.findField(106);
        if(exDest != null){
            return exDest.getDisplayString();
        }
        return null;
    }



}
