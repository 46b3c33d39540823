/*
 * Extends the difference ticket for yield spreads. Leg quantities are editable but not enabled by
 * default. After a successful base init, the user is warned if the yield provider service is not
 * permissioned. The permission check is static, takes a parent component and can offer a cancel
 * choice. The ticket also adds a Qty interaction that computes the greatest common divisor of the
 * leg quantities, stores per-leg trade ratios and passes the divisor to the size field.
 */
package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.mlsyield.MLSYieldProviderJPM;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.fa.view.oe.pairs.FieldInteraction;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;

import java.awt.Component;

import javax.swing.JOptionPane;

public class JPMMLSYIELDDIFFERENCEStrategyTicket extends JPMMLSDIFFERENCEStrategyTicket
{
	@Override
	public boolean init()
	{
		// These flags are set before super.init, so the base initialisation sees them.
		this.isLegQtyEditable = true;
		this.isLegQtyDefaultEnabled = false;

		boolean status = super.init();
		// The warning is shown only when init succeeded, and it has no cancel option, so it cannot
		// change the returned status.
		if (status)
		{
			JPMMLSYIELDDIFFERENCEStrategyTicket.warnIfNoYieldServicePermissions(this, false);
		}
		return (status);
	}

	@Override
	public boolean isTicketValid()
	{
		return super.isTicketValid();
	}

	/**
	 * Returns false only when the provider is not permissioned, cancelling is allowed and the user
	 * picks anything but OK, including closing the dialog. With allowCancel false it always
	 * returns true, after a plain warning if one is needed.
	 */
	public static boolean warnIfNoYieldServicePermissions(Component parentComponent, boolean allowCancel)
	{
		boolean ok = true;

		// The permission is queried on every call and is not cached here.
		boolean isPermissioned = MLSYieldProviderJPM.isYieldProviderPermissioned();

		if (!isPermissioned)
		{
			String title = "User Configuration Warning";
			String message = "The JPM-MLS 'Yield Difference' strategy requires feature permissions \n" + "for the JPM Yield Provider service.  Yield values will not be available. ";

			if (!allowCancel)
			{
				JOptionPane.showMessageDialog(parentComponent, message, title, JOptionPane.WARNING_MESSAGE);
			}
			else
			{
				int selection = JOptionPane.showConfirmDialog(	parentComponent,
																message,
																title,
																JOptionPane.OK_CANCEL_OPTION,
																JOptionPane.WARNING_MESSAGE);

				if (selection != JOptionPane.OK_OPTION)
				{
					ok = false;
				}
			}
		}
		return (ok);
	}

	@Override
	public void defineFieldInteractions()
	{
		// The inherited field interactions are registered first, and the Qty interaction below is
		// appended after them.
		super.defineFieldInteractions();

		this.fieldInteractions.add(new FieldInteraction(FieldInteraction.Type.LEG, "Qty")
		{
			@Override
			public void setDerivedValues(PairsAttribute attr, PairsLeg leg)
			{
				// Runs only when no size change is in progress and exactly one edit is on the
				// stack.
				if (!JPMMLSYIELDDIFFERENCEStrategyTicket.this.isSizeChangeInProgress && JPMMLSYIELDDIFFERENCEStrategyTicket.this.stack.size() == 1)
				{
					// Calculate the Greatest Common Denominator (GCD) of the legs' indicated quantities
					int gcd = PairsAttribute.toIntegerValue(JPMMLSYIELDDIFFERENCEStrategyTicket.this.getModel(false).getLeg(0).getLegAttribute("Qty").getValue());
					for (int x = 1; x < JPMMLSYIELDDIFFERENCEStrategyTicket.this.getModel(false).getLegs().size(); x++)
					{
						int qty = PairsAttribute.toIntegerValue(JPMMLSYIELDDIFFERENCEStrategyTicket.this.getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
						gcd = OptionStrategyUtils.getGreatestCommonDenominator(gcd, qty);
					}

					// Subdivide each leg's quantity by the Greatest Common Denominator and store these
					JPMMLSYIELDDIFFERENCEStrategyTicket.this.minRatio = Double.MAX_VALUE;
					JPMMLSYIELDDIFFERENCEStrategyTicket.this.maxRatio = 0.0;
					int maxQty = 0;
					for (int x = 0; x < JPMMLSYIELDDIFFERENCEStrategyTicket.this.getModel(false).getLegs().size(); x++)
					{
						int qty = PairsAttribute.toIntegerValue(JPMMLSYIELDDIFFERENCEStrategyTicket.this.getModel(false).getLeg(x).getLegAttribute("Qty").getValue());
						// A divisor of 0 sets every ratio to 1 directly, whereas the inline ticket
						// divides by 1 in that case. Otherwise ratios are floored at 1. Example: a
						// divisor of 50 with quantities 150 and 50 gives ratios 3 and 1.
						int ratio = (gcd == 0) ? 1 : Math.max(qty / gcd, 1);
						JPMMLSYIELDDIFFERENCEStrategyTicket.this.minRatio = Math.min(JPMMLSYIELDDIFFERENCEStrategyTicket.this.minRatio, ratio);
						JPMMLSYIELDDIFFERENCEStrategyTicket.this.maxRatio = Math.max(JPMMLSYIELDDIFFERENCEStrategyTicket.this.maxRatio, ratio);
						JPMMLSYIELDDIFFERENCEStrategyTicket.this.getModel(false).getLeg(x).getLegAttribute("<html>Trade<br />Ratio</html>").setValue(ratio);
						maxQty = Math.max(maxQty, qty);
					}

					Log.put(this,
							4L,
								"leg: " + leg.getLegNum() + " shares changed to: " + attr.getValue() + ", min ratio: " + JPMMLSYIELDDIFFERENCEStrategyTicket.this.minRatio + ", max ratio: " + JPMMLSYIELDDIFFERENCEStrategyTicket.this.maxRatio + " GCD: " + gcd);
					int size = PairsAttribute.toIntegerValue(JPMMLSYIELDDIFFERENCEStrategyTicket.this.getModel(false).getLeg(leg.getRowIndex()).getLegAttribute("Qty").getValue());

					MultiLegEntity.getBigDecimal(size);
					size = ((Double) Math.max(JPMMLSYIELDDIFFERENCEStrategyTicket.this.maxRatio, JPMMLSYIELDDIFFERENCEStrategyTicket.this.minRatio)).intValue();

					// updateMinMax receives the largest leg quantity. The size field receives the
					// divisor, e.g. 50 for the legs above.
					JPMMLSYIELDDIFFERENCEStrategyTicket.this.updateMinMax(maxQty);
					JPMMLSYIELDDIFFERENCEStrategyTicket.this.sizeField.setValue(Double.valueOf(gcd));
				}
        	}
		});
	}
}
