/*
 * Configures a multi-leg ticket that hides the spread price, activation rule and ticks-away
 * sections and lets leg quantities be edited. When one leg's Qty is edited, it computes the
 * greatest common divisor of all leg quantities and writes each leg's quantity divided by it as
 * that leg's trade ratio. It then passes the divisor to the size field and the largest quantity to
 * updateMinMax. A typed leg price is reparsed and reformatted in the leg symbol's price base.
 * After orders complete, every Qty cell is marked editable.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;

public class JPMMLSINLINEStrategyTicket extends JPMMLSBaseStrategyTicket
{
	@Override
	public boolean init()
	{
		// These flags are set before doOverrideSettings and super.init, so a subclass can adjust
		// them and the base init sees the final values.
		this.showPrice = false;
		this.showActivationRule = false;
		this.showTicksAway = false;
		this.isLegQtyEditable = true;

		doOverrideSettings();
		return super.init();
	}

	/**
	 * Hook for subclasses. It runs after the default flags above and before the base init, so an
	 * override can change any of them.
	 */
	protected void doOverrideSettings()
	{
	}

	@Override
	public void defineFieldInteractions()
	{
		super.defineFieldInteractions();

		this.fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Qty")
		{
			@Override
			public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
			{
				// Runs only when no size change is in progress and exactly one edit is on the
				// stack.
				if (!JPMMLSINLINEStrategyTicket.this.isSizeChangeInProgress && JPMMLSINLINEStrategyTicket.this.stack.size() == 1)
				{
					// Calculate the Greatest Common Denominator (GCD) of the legs' indicated quantities
					int gcd = PairsAttribute.toIntegerValue(JPMMLSINLINEStrategyTicket.this.getModel(false).getLeg(0).getLegAttribute("Qty").getValue());
					for (int x = 1; x < JPMMLSINLINEStrategyTicket.this.getModel(false).getLegs().size(); x++)
					{
						int qty = PairsAttribute.toIntegerValue(JPMMLSINLINEStrategyTicket.this.getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
						gcd = OptionStrategyUtils.getGreatestCommonDenominator(gcd, qty);
					}

					// Subdivide each leg's quantity by the Greatest Common Denominator and store these
					JPMMLSINLINEStrategyTicket.this.minRatio = Double.MAX_VALUE;
					JPMMLSINLINEStrategyTicket.this.maxRatio = 0.0;
					int maxQty = 0;
					for (int x = 0; x < JPMMLSINLINEStrategyTicket.this.getModel(false).getLegs().size(); x++)
					{
						int qty = PairsAttribute.toIntegerValue(JPMMLSINLINEStrategyTicket.this.getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
						// A divisor of 0 is replaced by 1, and ratios are floored at 1. Example: a
						// divisor of 100 with quantities 300 and 200 gives ratios 3 and 2.
						int ratio = Math.max(qty / (gcd == 0 ? 1 : gcd), 1);
						JPMMLSINLINEStrategyTicket.this.minRatio = Math.min(JPMMLSINLINEStrategyTicket.this.minRatio, ratio);
						JPMMLSINLINEStrategyTicket.this.maxRatio = Math.max(JPMMLSINLINEStrategyTicket.this.maxRatio, ratio);
						JPMMLSINLINEStrategyTicket.this.getModel(false).getLeg(x).getLegAttribute("<html>Trade<br />Ratio</html>").setValue(ratio);
						maxQty = Math.max(maxQty, qty);
					}

					Log.put(this,
							4L,
								"leg: " + leg.getLegNum() + " shares changed to: " + attr.getValue() + ", min ratio: " + JPMMLSINLINEStrategyTicket.this.minRatio + ", max ratio: " + JPMMLSINLINEStrategyTicket.this.maxRatio + " GCD: " + gcd);
					int size = PairsAttribute.toIntegerValue(JPMMLSINLINEStrategyTicket.this.getModel(false).getLeg(leg.getRowIndex()).getLegAttribute("Qty").getValue());

					MultiLegEntity.getBigDecimal(size);
					size = ((Double) Math.max(JPMMLSINLINEStrategyTicket.this.maxRatio, JPMMLSINLINEStrategyTicket.this.minRatio)).intValue();

					// updateMinMax receives the largest leg quantity, not a ratio. The size field
					// receives the divisor, e.g. 100 for the legs above.
					JPMMLSINLINEStrategyTicket.this.updateMinMax(maxQty);
					JPMMLSINLINEStrategyTicket.this.sizeField.setValue(Double.valueOf(gcd));
				}
        	}
		});

		this.fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "<html>Leg<br />Price</html>")
		{
			@Override
			public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
			{
				// Only reformat when a single cell is being edited
				if (JPMMLSINLINEStrategyTicket.this.stack.size() != 1)
				{
					return;
				}
				if (null != attr.getValue())
				{
					Object v = attr.getValue();
					// An empty string counts as no value, so a cleared cell is left as it is.
					if ((null != v) && v.toString().isEmpty())
					{
						v = null;
					}

					if (null != v)
					{
						try
						{
							UniversalNumberFormat nf = new UniversalNumberFormat();
							// Parsing and formatting use the leg symbol's server and display price
							// bases, so the typed text becomes that symbol's display form.
							nf.setPriceBases(leg.getSymbolData().getServerPriceBase(), leg.getSymbolData().getDisplayPriceBase());
							String in = v.toString().trim();
							Double d = nf.parse(in).doubleValue();
							String out = nf.format(d);

							// The attribute is written only when the formatted text differs, so an
							// already formatted value is not set again.
							if (!in.equalsIgnoreCase(out))
							{
								attr.setValue(out);
							}
						}
						catch (Exception e)
						{
							// Any parse or format failure clears the cell and logs the raw input.
							attr.setValue("");
							Log.err(this, "Unable to parse: '" + v + "'");
						}
					}
				}
			}
		});
	}

	@Override
	public void setOrdersIsCompleted()
	{
		// The base completion handling runs first, then each leg's Qty attribute is marked
		// editable.
		super.setOrdersIsCompleted();
		PairsModel model = this.getModel(false);
		for (int i = 0; i < model.getLegs().size(); i++)
		{
			PairsLeg leg = model.getLeg(i);
			for (PairsLegAttribute legAttribute : leg.getLegAttributes())
			{
				if (legAttribute.getName().equals("Qty"))
				{
					legAttribute.setEditable(true);
				}
			}
		}
	}
}
