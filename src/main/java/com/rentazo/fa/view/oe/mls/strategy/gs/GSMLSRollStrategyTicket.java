/*
 * Sets up a roll-style multi-leg order ticket with three editable leg attributes: a Complete flag,
 * an execution Style chosen from a fixed list, and a per-leg limit price. Complete and Style are
 * loaded from a spread, and this ticket adds no validation errors of its own. As in the basket
 * ticket, the parent message and every leg message have their order type and the field numbered 61
 * overwritten after the base class builds them.
 */
package com.rentazo.fa.view.oe.mls.strategy.gs;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.BooleanLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.FractionalPriceLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.StringLegAttribute;

public class GSMLSRollStrategyTicket extends GSMLSBaseStrategyTicket
{
	public GSMLSRollStrategyTicket()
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
		BooleanLegAttribute completeLegAttribute =
			new BooleanLegAttribute( super.getTicketId() , null, "Complete", "True", "False");
		// Legs start out marked complete.
		completeLegAttribute.defaultValue( "True");
		completeLegAttribute.oeId( getFixIdForTitle( "Complete"));
		completeLegAttribute.setEditable( true);
		completeLegAttribute.setCanEditOnModify( true);
		addLegAttribute( completeLegAttribute);

		// Only entries from the inherited EXEC_STYLE_DISPLAY_VALUES list are accepted, and
		// "Neutral" is the starting value.
		StringLegAttribute execStyleAttr =
			new StringLegAttribute( getTicketId(), null, "Style");
		execStyleAttr.setValue( "Neutral");
		execStyleAttr.oeId( getFixIdForTitle( "Style"));
		execStyleAttr.setAllowPopupHelpItemsOnly( true);
		execStyleAttr.setPopupHelp( EXEC_STYLE_DISPLAY_VALUES);
		execStyleAttr.setEditable( true);
		execStyleAttr.setCanEditOnModify( true);
		addLegAttribute( execStyleAttr);

		// The field id comes from the title "LegLimit", not from the displayed "Limit Price", so
		// the lookup key and the label differ. Type-ahead is off and the price starts empty.
		FractionalPriceLegAttribute legLimitPriceAttribute =
			new FractionalPriceLegAttribute( true, super.getTicketId(), null, "Limit Price", true, true);
		legLimitPriceAttribute.defaultValue( "");
		legLimitPriceAttribute.oeId( getFixIdForTitle( "LegLimit"));
		legLimitPriceAttribute.setUseTypeAhead( false);
		legLimitPriceAttribute.setEditable( true);
		legLimitPriceAttribute.setCanEditOnModify( true);
		addLegAttribute( legLimitPriceAttribute);
	}

	/**
	 * No parent-level checks exist for this strategy, so validation from here never reports an
	 * error.
	 */
	@Override
	int validateStrategyParentAttributes( StringBuilder dlgTitle, StringBuilder dlgText)
	{
		return 0;
	}

	@Override
	int validateStrategyLegAttributes( int legIndex, StringBuilder dlgTitle, StringBuilder dlgText)
	{
		// These are the errors detected for one leg.
		int errorCount = 0;
		int legNum = legIndex + 1;		// the error messages use a numbering starting at 1
		this.getAttr( legIndex, "Qty").getIntegerValue().intValue();

		PairsModel model = getModel( false);
		PairsLeg leg = model.getLeg( legIndex);
		leg.getSymbolData();

		return errorCount;
	}

	@Override
	protected void setLegAttributesForStrategy( MultiLegSpread spread, int leg)
	{
		PairsAttribute attr;

		// Only Complete and Style are read from the spread; Limit Price is not set here, so it
		// keeps its value or its empty default. Each attribute is skipped if the leg has no such
		// attribute.
		attr = getAttr( leg, "Complete");
		if ( attr != null)
		{
			attr.setValue( spread.getAttribute( leg, "Complete"));
		}

		attr = getAttr( leg, "Style");
		if ( attr != null)
		{
			attr.setValue( spread.getAttribute( leg, "Style"));
		}
	}

	@Override
	public void parentMessageCreated( OEMessage message)
	{
		// The base message is built first so that these two replacements are the final values.
		super.parentMessageCreated( message);
		message.replaceField( new OEFieldOrderType( 0));

		message.replaceField( new OEFieldDouble( 61 /*tagNumber*/, 0.00/*limitPrice*/));
	}

	@Override
	public void messageCreatedFromLeg( OEMessage legMessage)
	{
		// Same overrides as the parent, applied to each leg's message.
		super.messageCreatedFromLeg( legMessage);
		legMessage.replaceField( new OEFieldOrderType( 0));
		legMessage.replaceField( new OEFieldDouble( 61 /*tagNumber*/, 0.00/*limitPrice*/));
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
