/*
 * Holds the state of one auto-roll row: a fixed start symbol, an end symbol that starts equal to
 * it and can be replaced, a fixed table and row position, and a contract index counter that can be
 * set or stepped up by one.
 */
package com.rentazo.fa.view.autoroll;

import com.rentazo.fa.data.SymbolData;

/**
 * Data holder class for auto roll expired futures rows
 *
 */
public class AutoRollExpiredFuturesData {

    private final SymbolData startSymbolData;

    private SymbolData endSymbolData = null;

    private final int tableNum;

    private final int rowNum;

    /**
     * Starts at 0; each incrementContractIndex call adds one, and setContractIndex overwrites it.
     */
    private int contractIndex = 0;

    public AutoRollExpiredFuturesData(SymbolData symbolData) {
        // Without a position, table and row are both -1.
        this(symbolData, -1, -1);
    }

    public AutoRollExpiredFuturesData(SymbolData symbolData, int tableNum, int rowNum) {
        this.startSymbolData = symbolData;
        // getEndSymbolData returns the start symbol until setEndSymbolData replaces it.
        this.endSymbolData = symbolData;
        this.tableNum = tableNum;
        this.rowNum = rowNum;
    }

    public SymbolData getStartSymbolData() {
        return this.startSymbolData;
    }

    public SymbolData getEndSymbolData() {
        return this.endSymbolData;
    }

    public void setEndSymbolData(SymbolData endSymbolData) {
        this.endSymbolData = endSymbolData;
    }

    public int getTableNum() {
        return this.tableNum;
    }

    public int getRowNum() {
        return this.rowNum;
    }

    public void setContractIndex(int contractIndex) {
        this.contractIndex = contractIndex;
    }

    public int getContractIndex() {
        return this.contractIndex;
    }

    public void incrementContractIndex() {
        this.contractIndex++;
    }
}
