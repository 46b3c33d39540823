package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.NIntVector;
import com.rentazo.fa.data.SymbolData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Checks one basket entry before the basket is sent: the order message is built from a copy of
 * the entry, and every missing field or error becomes an order error of the entry's row. Nothing
 * is sent and the entry itself is left unchanged.
 */
public class BasketEntryValidateForExecutionFuture implements Callable<BasketExecutionException> {
    protected static final String ERRORS_MSG = "There are errors in the basket"; // $NON-NLS$

    protected final BasketEntry basketEntry;
    protected final String basketName;
    protected final String strategyCode;
    protected final int basketSize;
    protected final int rowIndex;
    protected final boolean dropMode;

    public BasketEntryValidateForExecutionFuture(BasketEntry basketEntry, String basketName, String strategyCode, int basketSize,
                                                 int rowIndex, boolean dropMode) {
        this.basketEntry = basketEntry;
        this.basketName = basketName;
        this.strategyCode = strategyCode;
        this.basketSize = basketSize;
        this.rowIndex = rowIndex;
        this.dropMode = dropMode;
    }

    /**
     * @return the row's errors, or null when the entry would make a valid order
     */
    @Override
    public BasketExecutionException call() {
        SymbolData symbolData = basketEntry.getSymbolDataBlocking();

        BasketEntry copy = (BasketEntry) basketEntry.clone();
        // the copy gets its own error lists, no parent to record a pending order with, and the
        // entry's symbol data
        copy.oeMissingFields = new NIntVector();
        copy.missingBasketFields = new ArrayList<String>();
        copy.oeErrors = new ArrayList<String>();
        copy.setParentEntry(null);
        OEBasketAttributeData symbolAttribute = copy.getAttribute(BasketConstants.SYMBOL);
        if ((symbolAttribute instanceof SymbolOEBAD) && (symbolData != null)) {
            ((SymbolOEBAD) symbolAttribute).setTempSymbolData(symbolData);
        }

        int orderSize = (int) copy.getAttributeDoubleValue(BasketConstants.ORDER_SIZE);
        if (orderSize == 0) {
            orderSize = NBasketEntryUtil.getTotalOrderSizeOrOrderSize(copy);
        }

        BasketExecutionException exception = null;
        try {
            copy.generateOEMessage(basketName, orderSize, basketName, strategyCode, (rowIndex + 1) + "/" + basketSize, dropMode);

            NIntVector missingFields = copy.getOEMissingFields();
            List<String> missingBasketFields = copy.getMissingBasketFields();
            List<String> errors = copy.getOEErrors();
            if ((missingFields.size() > 0) || !missingBasketFields.isEmpty() || !errors.isEmpty()) {
                exception = new BasketExecutionException(ERRORS_MSG);
                exception.addOrderError(rowIndex, missingFields);
                exception.addBasketFieldOrderError(rowIndex, missingBasketFields);
                exception.addOrderError(rowIndex, errors);
            }
        } finally {
            copy.removeListeners();
        }
        return exception;
    }
}
