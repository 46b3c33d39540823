/*
 * Single-method callback type that AlgoStrategyView.createAlgoPanel accepts as its notifier.
 */
package com.rentazo.fa.view.action;

public interface OKButtonNotifier {
	public void notifyOKButton();
}
