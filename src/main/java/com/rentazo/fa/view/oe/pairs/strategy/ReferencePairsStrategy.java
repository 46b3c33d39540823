/*
 * Registers one attribute of each kind the pairs framework offers, a Yes/No combo box plus size,
 * price, amount, percent, integer and double spinners, followed by two leg attribute stubs. init
 * always reports success, and valueChanged ignores every attribute edit.
 */
package com.rentazo.fa.view.oe.pairs.strategy;

import com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy;
import com.rentazo.fa.view.oe.pairs.attributes.ComboBoxBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttributeStub;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;

public class ReferencePairsStrategy extends AbstractMultiLegStrategy {
	/**
	 * These two strings become the choices of the combo box built in init.
	 */
	String [] options = { "Yes", "No" }; //$NON-NLS-1$ //$NON-NLS-2$
	ComboBoxBasketAttribute comboBoxAttribute;
	SpinnerBasketAttribute	sizeAttribute;
	SpinnerBasketAttribute	priceAttribute;
	SpinnerBasketAttribute	amountAttribute;
	SpinnerBasketAttribute integerAttribute;
	SpinnerBasketAttribute doubleAttribute;
	SpinnerBasketAttribute percentAttribute;

	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy#init()
	 */
	@Override
	public boolean init() {
		ComboBoxBasketAttribute comboBoxAttribute = new ComboBoxBasketAttribute( getTicketId(), "ComboBox", options ); //$NON-NLS-1$
		SpinnerBasketAttribute sizeAttribute = new SpinnerBasketAttribute( getTicketId(), "Size", SpinnerBasketAttribute.Flavor.SIZE ); //$NON-NLS-1$
		SpinnerBasketAttribute priceAttribute = new SpinnerBasketAttribute( getTicketId(), "Price", SpinnerBasketAttribute.Flavor.PRICE ); //$NON-NLS-1$
		SpinnerBasketAttribute amountAttribute = new SpinnerBasketAttribute( getTicketId(), "Amount", SpinnerBasketAttribute.Flavor.AMOUNT ); //$NON-NLS-1$
		SpinnerBasketAttribute percentAttribute = new SpinnerBasketAttribute( getTicketId(), "Percent", SpinnerBasketAttribute.Flavor.PERCENT ); //$NON-NLS-1$
		SpinnerBasketAttribute doubleAttribute = new SpinnerBasketAttribute( getTicketId(), "Double", SpinnerBasketAttribute.Flavor.DOUBLE ); //$NON-NLS-1$
		SpinnerBasketAttribute integerAttribute = new SpinnerBasketAttribute( getTicketId(), "Integer", SpinnerBasketAttribute.Flavor.INTEGER ); //$NON-NLS-1$
		// Attributes are registered in a different order from their creation: percent comes before
		// integer, and integer before double.
		addBasketAttribute( comboBoxAttribute );
		addBasketAttribute( sizeAttribute );
		addBasketAttribute( priceAttribute );
		addBasketAttribute( amountAttribute );
		addBasketAttribute( percentAttribute );
		addBasketAttribute( integerAttribute );
		addBasketAttribute( doubleAttribute );

		// Both leg stub names carry a CR-LF pair between their two words, and each stub is built
		// with null as its second argument.
		addLegAttribute( new PairsLegAttributeStub( getTicketId(), null, "Order\r\nRatio" ) ); //$NON-NLS-1$
		addLegAttribute( new PairsLegAttributeStub( getTicketId(), null, "Price\r\nRatio" ) ); //$NON-NLS-1$
		return true;
	}


	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.oe.pairs.AbstractMultiLegStrategy#valueChanged(com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute)
	 */
	@Override
	public void valueChanged( PairsAttribute attr ) {
	}

}
