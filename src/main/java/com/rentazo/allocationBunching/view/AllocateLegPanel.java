/*
 * Thin subclass whose four constructors pass their arguments unchanged to the matching
 * AllocateLegBasePanel constructors and add no state or behavior. The overloads differ only in
 * whether isChangeMode and isIAP are supplied and in where isChangeMode sits in the parameter
 * list.
 */
package com.rentazo.allocationBunching.view;

import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * a panel for one leg of the allocation window.
 */
public class AllocateLegPanel extends AllocateLegBasePanel
{

	public AllocateLegPanel(AllocateAccountPanel parentPanel,
							ABCommissionMap commissionMap,
							int unallocShares,
							double averagePrice,
							boolean defaultTo0,
							boolean isChangeMode,
							OEMessage message,
							int legIndex,
							AllAccountsSelected listener)
	{
		super(parentPanel, commissionMap, unallocShares, averagePrice, defaultTo0, isChangeMode, message,
				legIndex, listener);
	}

	/**
	 * Takes neither isChangeMode nor isIAP and forwards to the base overload that also lacks both.
	 */
	public AllocateLegPanel(AllocateAccountPanel parentPanel,
							ABCommissionMap commissionMap,
							int unallocShares,
							double averagePrice,
							boolean defaultTo0,
							OEMessage legMessage,
							int legIndex,
							AllAccountsSelected listener)
	{
		super(parentPanel, commissionMap, unallocShares, averagePrice, defaultTo0, legMessage, legIndex,
				listener);
	}

	/**
	 * Here isChangeMode comes last, after isIAP, unlike the overload below, where it follows
	 * defaultTo0.
	 */
	public AllocateLegPanel(AllocateAccountPanel parentPanel,
							ABCommissionMap commissionMap,
							int unallocShares,
							double averagePrice,
							boolean defaultTo0,
							OEMessage legMessage,
							int legIndex,
							AllAccountsSelected listener,
							boolean isIAP,
							boolean isChangeMode)
	{
		super(parentPanel, commissionMap, unallocShares, averagePrice, defaultTo0, legMessage, legIndex,
				listener, isIAP, isChangeMode);
	}

	public AllocateLegPanel(AllocateAccountPanel parentPanel,
							ABCommissionMap commissionMap,
							int unallocShares,
							double averagePrice,
							boolean defaultTo0,
							boolean isChangeMode,
							OEMessage message,
							int legIndex,
							AllAccountsSelected listener,
							boolean isIAP)
	{
		super(parentPanel, commissionMap, unallocShares, averagePrice, defaultTo0, isChangeMode, message, legIndex,
				listener, isIAP);
	}
}
