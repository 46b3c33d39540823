/*
 * Receives the AlgoBatchEditInfo of a batch strategy edit once that edit has finished.
 */
package com.rentazo.fa.view.oe.algo;

public interface AlgoBatchEditCompleteListener
{
	public void batchEditComplete( AlgoBatchEditInfo batchEditInfo );
}
