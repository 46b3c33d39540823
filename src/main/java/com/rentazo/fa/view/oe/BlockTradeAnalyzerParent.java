package com.rentazo.fa.view.oe;

/**
 * An interface for parent windows that host a block trade analyzer.
 */
public interface BlockTradeAnalyzerParent {

}
