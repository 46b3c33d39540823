/*
 * Sets up a basket-style multi-leg order ticket in which each leg has an editable "Primary Leg"
 * flag and the price is hidden. Leg flags are loaded from a spread, and before messages are built,
 * validation needs a participation rate from 0.01 to 100 and allows at most one primary leg. The
 * parent message and every leg message have their order type and the field numbered 61 overwritten
 * with fixed values.
 */
package com.rentazo.fa.view.oe.mls.strategy.gs;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.BooleanLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;

public class GSMLSBasketStrategyTicket extends GSMLSBaseStrategyTicket
{
	
	public GSMLSBasketStrategyTicket()
	{
		super();
	}

	@Override
	public boolean init()
	{
		// Set before super.init so these flags already hold when the base initialisation runs.
		showPrice = false;
		isLegQtyEditable = true;

		return super.init();
	}

	@Override
	protected void addLegAttributesForStrategy()
	{
		BooleanLegAttribute primaryLegAttribute =
			new BooleanLegAttribute( super.getTicketId() , null, "Primary Leg", "True", "False");
		// Defaults to "False", so no leg starts out as primary.
		primaryLegAttribute.defaultValue( "False");
		primaryLegAttribute.oeId( getFixIdForTitle( "Primary Leg"));
		primaryLegAttribute.setEditable( true);
		primaryLegAttribute.setCanEditOnModify( true);
		addLegAttribute( primaryLegAttribute);
	}

	@Override
	protected void setLegAttributesForStrategy( MultiLegSpread spread, int leg)
	{
		PairsAttribute attr;

		attr = getAttr( leg, "Primary Leg");
		
		if ( attr != null)
		{
			// The spread stores this under the key "PrimaryLeg" with no space, while the ticket
			// attribute title has a space.
			attr.setValue( spread.getAttribute( leg, "PrimaryLeg"));
		}
	}

	@Override
	public void parentMessageCreated( OEMessage message)
	{
		// The base class builds the message first; the replacements after it override whatever the
		// base put in these fields.
		super.parentMessageCreated( message);
		message.replaceField( new OEFieldOrderType( 0));

		message.replaceField( new OEFieldDouble( 61 /*tagNumber*/, 0.00/*limitPrice*/));
	}

	@Override
	public void messageCreatedFromLeg( OEMessage legMessage)
	{
		super.messageCreatedFromLeg( legMessage);
		legMessage.replaceField( new OEFieldOrderType( 0));
		legMessage.replaceField( new OEFieldDouble( 61 /*tagNumber*/, 0.00/*limitPrice*/));
	}

	/**
	 * Both checks run even when the first fails, so up to two errors are appended and counted.
	 */
	@Override
	int validateStrategyParentAttributes( StringBuilder dlgTitle, StringBuilder dlgText)
	{
		int errorCount = 0;

		Double value = getAttr( "TargetParticipationRate").getDoubleValue();
		//  if it is less than .01 the value could only be bogus data so we'll make
		//  anything less than 0.01 an error.
		if (value == null || value < .01 || value > 100)
		{
			dlgTitle.append( "Target Participation Rate");
			dlgText.append( "Target Participation Rate is required and must be 0.01 to 100.<br/>");
			++errorCount;
		}

		int primaryLegCount = 0;
		
		for ( PairsLeg leg : getModel().getLegs())
		{
			int legIndex = leg.getLegNum();

			String primaryLegValue = getAttrStringValue( legIndex, "Primary Leg");
			
			// The comparison is case-sensitive and matches the "True" value given to the Primary
			// Leg attribute.
			if ( primaryLegValue != null && primaryLegValue.equals( "True"))
            {
                primaryLegCount++;
            }
		}
		
		// Only more than one primary leg is an error; having none passes.
		if ( primaryLegCount > 1)
		{
			dlgTitle.append( "Primary Leg");
			dlgText.append( "Can only have one leg selected as a Primary Leg.<br/>");
			++errorCount;
		}
		
		return errorCount;
	}

	@Override
	int validateStrategyLegAttributes( int legIndex, StringBuilder dlgTitle, StringBuilder dlgText)
	{
		// No errors are detected for one leg.
		return 0;
	}

	@Override
	public void defineFieldInteractions()
	{
        super.defineFieldInteractions();
	}

	@Override
	public void setOrdersIsCompleted()
	{
		super.setOrdersIsCompleted();
	}
}
