/*
 * Builds stock commission settings from an OEMessage by filling five groups held in the base
 * class: cents, flat fee, basis points, miscellaneous and min/max totals. Each group resets its
 * flag to false and its two amounts to 0, then looks up a boolean flag field. The minimum and
 * default doubles are read only when that flag field is present, even if it holds false. Field ids
 * are specific to stocks and are not consecutive within a group.
 */
package com.rentazo.allocationBunching.data.commission;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;

public class ABStocksCommissionData extends ABAbstractCommissionData
{
	private static final long serialVersionUID = 7818506601478326357L;

	public ABStocksCommissionData(OEMessage message)
	{
		super();
		// Called from the constructor, so every group is set before the object is used. A null
		// message fails at the first findField call.
		addItemsToBase(message);
	}

	@Override
	protected void addItemsToBase(OEMessage message)
	{
		this.addCentsData(message);
		this.addFlatFeeData(message);
		this.addBasisPointsData(message);
		this.addMiscData(message);
		this.addTotalsData(message);
	}

	private void addCentsData(OEMessage message)
	{
		// Resetting first keeps a missing flag field from leaving values from an earlier load.
		this.setUseCents(false);
		this.setCentsMin(0);
		this.setCentsDefault(0);

		// Each cast assumes the field has that type; a field with this id but another type throws
		// ClassCastException.
		OEFieldBoolean useCentsField = (OEFieldBoolean)message.findField(163);
		// Fields 178 and 183 are read only inside this check. For example, 163 = true with 178 =
		// 0.5 and no 183 gives useCents true, centsMin 0.5 and centsDefault 0.
		if (useCentsField != null)
		{
			this.setUseCents(useCentsField.getBoolean());

			OEFieldDouble minimumCentsField = (OEFieldDouble)message.findField(178);
			if (minimumCentsField != null)
			{
				this.setCentsMin(minimumCentsField.getDouble());
			}

			OEFieldDouble defaultCentsField = (OEFieldDouble)message.findField(183);
			if (defaultCentsField != null)
			{
				this.setCentsDefault(defaultCentsField.getDouble());
			}
		}
	}

	private void addFlatFeeData(OEMessage message)
	{
		this.setUseFlatFee(false);
		this.setFlatFeeMin(0);
		this.setFlatFeeDefault(0);

		OEFieldBoolean useFlatFeeField = (OEFieldBoolean)message.findField(184);
		// Flat fee is gated by field 184, with its amounts in fields 331 and 333.
		if (useFlatFeeField != null)
		{
			this.setUseFlatFee(useFlatFeeField.getBoolean());

			OEFieldDouble minimumFlatFeeField = (OEFieldDouble)message.findField(331);
			if (minimumFlatFeeField != null)
			{
				this.setFlatFeeMin(minimumFlatFeeField.getDouble());
			}

			OEFieldDouble defaultFlatFeeField = (OEFieldDouble)message.findField(333);
			if (defaultFlatFeeField != null)
			{
				this.setFlatFeeDefault(defaultFlatFeeField.getDouble());
			}
		}
	}

	private void addBasisPointsData(OEMessage message)
	{
		this.setUseBasisPoints(false);
		this.setBasisPointsMin(0);
		this.setBasisPointsDefault(0);

		OEFieldBoolean useBasisPointsField = (OEFieldBoolean)message.findField(871);
		// Basis points use fields 871, 872 and 873, gated in the same way.
		if (useBasisPointsField != null)
		{
			this.setUseBasisPoints(useBasisPointsField.getBoolean());

			OEFieldDouble minimumBasisPointsField = (OEFieldDouble)message.findField(872);
			if (minimumBasisPointsField != null)
			{
				this.setBasisPointsMin(minimumBasisPointsField.getDouble());
			}

			OEFieldDouble defaultBasisPointsField = (OEFieldDouble)message.findField(873);
			if (defaultBasisPointsField != null)
			{
				this.setBasisPointsDefault(defaultBasisPointsField.getDouble());
			}
		}
	}

	private void addMiscData(OEMessage message)
	{
		this.setUseMisc(false);
		this.setMiscMin(0);
		this.setMiscDefault(0);

		OEFieldBoolean useMiscField = (OEFieldBoolean)message.findField(334);
		// The misc group uses fields 334, 335 and 336, gated the same way.
		if (useMiscField != null)
		{
			this.setUseMisc(useMiscField.getBoolean());

			OEFieldDouble minimumMiscField = (OEFieldDouble)message.findField(335);
			if (minimumMiscField != null)
			{
				this.setMiscMin(minimumMiscField.getDouble());
			}

			OEFieldDouble defaultMiscField = (OEFieldDouble)message.findField(336);
			if (defaultMiscField != null)
			{
				this.setMiscDefault(defaultMiscField.getDouble());
			}
		}
	}

	private void addTotalsData(OEMessage message)
	{
		this.setUseMinMax(false);
		this.setMinimumTotal(0);
		this.setMaximumTotal(0);

		OEFieldBoolean useMinMaxTotalsField = (OEFieldBoolean)message.findField(547);
		// Totals are gated by field 547, with amounts in fields 551 and 552; a flag that is
		// present but false still loads both totals.
		if (useMinMaxTotalsField != null)
		{				
			this.setUseMinMax(useMinMaxTotalsField.getBoolean());

			OEFieldDouble minimumTotalField = (OEFieldDouble)message.findField(551);
			if (minimumTotalField != null)
			{
				this.setMinimumTotal(minimumTotalField.getDouble());
			}
			OEFieldDouble maximumTotalField = (OEFieldDouble)message.findField(552);
			if (maximumTotalField != null)
			{
				this.setMaximumTotal(maximumTotalField.getDouble());
			}
		}
	}
}
