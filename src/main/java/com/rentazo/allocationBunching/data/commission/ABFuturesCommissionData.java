/*
 * Builds futures commission settings from an OEMessage by filling four groups held in the base
 * class: cents, flat fee, miscellaneous and min/max totals. Each group first resets its flag to
 * false and its two amounts to 0. It then reads a boolean field and, only if that field is
 * present, two double fields for minimum and default. No basis-point values are set here.
 */
package com.rentazo.allocationBunching.data.commission;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEMessage;

public class ABFuturesCommissionData extends ABAbstractCommissionData
{
	private static final long serialVersionUID = 5055000284317482845L;
	
	public ABFuturesCommissionData(OEMessage message)
	{
		super();
		// Runs during construction, so all four groups are filled before the object is returned.
		// The message must be non-null because each step calls findField on it.
		addItemsToBase(message);
	}
	
	@Override
	protected void addItemsToBase(OEMessage message)
	{
		this.addCentsData(message);
		this.addFlatFeeData(message);
		this.addMiscData(message);
		this.addTotalsData(message);
	}

	private void addCentsData(OEMessage message)
	{
		// Resetting first means a missing field leaves false or 0 rather than a value from an
		// earlier call.
		this.setUseCents(false);
		this.setCentsMin(0);
		this.setCentsDefault(0);

		// Each cast assumes the field has that type; a field with this id but another type makes
		// the cast throw ClassCastException.
		OEFieldBoolean useCentsField = (OEFieldBoolean)message.findField(1060);
		// Min and default are read whenever field 1060 is present, even when its value is false.
		// For example, 1060 = false with 1061 = 2.5 gives useCents false and centsMin 2.5, while
		// 1061 without 1060 leaves centsMin at 0.
		if (useCentsField != null)
		{
			this.setUseCents(useCentsField.getBoolean());
			
			OEFieldDouble minimumCentsField = (OEFieldDouble)message.findField(1061);
			if (minimumCentsField != null)
			{
				this.setCentsMin(minimumCentsField.getDouble());
			}
			OEFieldDouble defaultCentsField = (OEFieldDouble)message.findField(1062);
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

		OEFieldBoolean useFlatFeeField = (OEFieldBoolean)message.findField(1063);
		// Same rule as cents: fields 1064 and 1065 are read only when field 1063 exists.
		if (useFlatFeeField != null)
		{
			this.setUseFlatFee(useFlatFeeField.getBoolean());
			
			OEFieldDouble flatMinimumField = (OEFieldDouble)message.findField(1064);
			if (flatMinimumField != null)
			{
				this.setFlatFeeMin(flatMinimumField.getDouble());
			}
			OEFieldDouble flatDefaultField = (OEFieldDouble)message.findField(1065);
			if (flatDefaultField != null)
			{
				this.setFlatFeeDefault(flatDefaultField.getDouble());
			}
		}			
	}

	private void addMiscData(OEMessage message)
	{
		this.setUseMisc(false);
		this.setMiscMin(0);
		this.setMiscDefault(0);

		OEFieldBoolean useMiscField = (OEFieldBoolean)message.findField(1066);
		if (useMiscField != null)
		{
			this.setUseMisc(useMiscField.getBoolean());

			OEFieldDouble miscMinimumField = (OEFieldDouble)message.findField(1067);
			if (miscMinimumField != null)
			{
				this.setMiscMin(miscMinimumField.getDouble());
			}
			OEFieldDouble miscDefaultField = (OEFieldDouble)message.findField(1068);
			if (miscDefaultField != null)
			{
				this.setMiscDefault(miscDefaultField.getDouble());
			}
		}
	}

	private void addTotalsData(OEMessage message)
	{
		this.setUseMinMax(false);
		this.setMinimumTotal(0);
		this.setMaximumTotal(0);

		// Same pattern with fields 1069, 1070 and 1071; a flag that is present but false still
		// loads both totals.
		OEFieldBoolean useMinMaxTotalsField = (OEFieldBoolean)message.findField(1069);
		if (useMinMaxTotalsField != null)
		{
			this.setUseMinMax(useMinMaxTotalsField.getBoolean());
			OEFieldDouble minimumTotalField = (OEFieldDouble)message.findField(1070);
			if (minimumTotalField != null)
			{
				this.setMinimumTotal(minimumTotalField.getDouble());
			}
			OEFieldDouble maxTotalField = (OEFieldDouble)message.findField(1071);
			if (maxTotalField != null)
			{
				this.setMaximumTotal(maxTotalField.getDouble());
			}
		}
	}

}
