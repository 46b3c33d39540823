/*
 * Maps the approval status text in field 36955 of the order message to a localized label. Matching
 * ignores case, and COMP_DWN maps to the unavailable label. A missing field or any unrecognized
 * text yields an empty string rather than a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * Return the Target Approval Status string. This is a simple wrapper around getting the field value from the order message.
 */
public class TargetApprovalStatusCalculator extends AbstractCalculator
{
	/**
	 * Each label is fetched from the bundle once, at class initialization, using the keys below.
	 */
	private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

	private static final String ACCEPTED = TargetApprovalStatusCalculator.STRINGS.getString("target.status.accepted");
	private static final String ACTIVE = TargetApprovalStatusCalculator.STRINGS.getString("target.status.active");
	private static final String REJECTED = TargetApprovalStatusCalculator.STRINGS.getString("target.status.rejected");
	private static final String SUBMITTED = TargetApprovalStatusCalculator.STRINGS.getString("target.status.submitted");
	private static final String UNAVAILABLE = TargetApprovalStatusCalculator.STRINGS.getString("target.status.unavailable");

	@Override
	public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
	{
		String state = "";
		final String value = calculatorProvider.getOrderMessage().getString(36955);

		if (value == null)
		{
			// A missing field returns the same empty string as an unknown status, so callers
			// cannot tell the two cases apart.
			return CalculatorValues.stringValue(fid, state);
		}

		// Example: a value of rejected or REJECTED selects the REJECTED label either way. PENDING
		// matches no branch and leaves the state empty.
		if (value.equalsIgnoreCase("ACCEPTED"))
		{
			state = TargetApprovalStatusCalculator.ACCEPTED;
		}
		else if (value.equalsIgnoreCase("ACTIVE"))
		{
			state = TargetApprovalStatusCalculator.ACTIVE;
		}
		else if (value.equalsIgnoreCase("REJECTED"))
		{
			state = TargetApprovalStatusCalculator.REJECTED;
		}
		else if (value.equalsIgnoreCase("SUBMITTED"))
		{
			state = TargetApprovalStatusCalculator.SUBMITTED;
		}
		else if (value.equalsIgnoreCase("COMP_DWN"))
		{
			state = TargetApprovalStatusCalculator.UNAVAILABLE;
		}

		return CalculatorValues.stringValue(fid, state);
	}
}
