/*
 * Reports whether the logged-on user owns, is assigned to, or last modified an order, by comparing
 * the logon name with three user fields of the order.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Calculator to determine if the transport's user, assigned user or modifying user is the current user.
 */
public class CurrentUserCalculator extends AbstractCalculator
{		
	/**
	 * Order field IDs read for the comparison.
	 */
	private final Integer userName = 9;
	private final Integer assignedUser = 517;
	private final Integer modifyUser = 1590;
	
	@Override
	public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
	{		
        return CalculatorValues.booleanValue(field, isCurrentUser(calculatorProvider.getOrderMessage()));
	}
	
	private boolean isCurrentUser(OrderMessage orderMessage)
	{
		String currentUser = TargetUtil.getLogonUserName();
		// An empty logon name returns false before any comparison, because missing fields default
		// to "" and would otherwise match.
		if (currentUser.isEmpty())
		{
			return false;
		}
		// The match ignores case and any one of the three fields is enough; for example, "Trader1"
		// matches "TRADER1" in the assigned-user field.
		return currentUser.equalsIgnoreCase(OrderMessages.getString(orderMessage, userName, ""))
		|| currentUser.equalsIgnoreCase(OrderMessages.getString(orderMessage, assignedUser, ""))
		|| currentUser.equalsIgnoreCase(OrderMessages.getString(orderMessage, modifyUser, ""));
	}
}
