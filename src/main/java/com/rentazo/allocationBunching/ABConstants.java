/*
 * Supplies the allocation bunching labels, status texts and fee warnings as static strings, each
 * looked up once from the module's resource bundle when the class is first initialized. It also
 * groups the three allocation method labels in a fixed order and sets a cap on orders per
 * allocation. The class has no instances, so all members are used statically.
 */
package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.resources.AllocationBunchingBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

/**
 * Class for miscellaneous constants used by Allocation Bunching.
 */
public final class ABConstants
{
	/**
	 * The handler must stay above the string constants because static fields initialize in textual
	 * order and each constant calls it; declared later, it would still be null when they run.
	 */
	private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(
		AllocationBunchingBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	// constants
	public static final String CASH_ACCOUNT = resourceHandler.getResourceString("AccountCash");

	public static final String MARGIN_ACCOUNT = resourceHandler.getResourceString("AccountMargin");

	public static final String SHORT_ACCOUNT = resourceHandler.getResourceString("AccountShort");

	public static final String DVP_ACCOUNT = resourceHandler.getResourceString("AccountDVP");

	public static final String ALLOCATED_STATUS = resourceHandler.getResourceString("StatusAllocated");

	public static final String UNALLOCATED_STATUS = resourceHandler.getResourceString("StatusNotAllocated");

	public static final String CENTS_FEE_WARNING = resourceHandler.getResourceString("Warning_CentsPerShare");

	public static final String FLAT_FEE_WARNING = resourceHandler.getResourceString("Warning_FlatFee");

	public static final String BASIS_POINTS_WARNING = resourceHandler.getResourceString("Warning_BasisPoints");

	public static final String OTHER_FEE_WARNING = resourceHandler.getResourceString("Warning_OtherFee");

	public static final String COMMISSION_WARNING = resourceHandler.getResourceString("Warning_Commission");

	public static final String GENERAL_WARNING = resourceHandler.getResourceString("Warning_General");

	public static final String ACCOUNT_WARNING = resourceHandler.getResourceString("Warning_Account");

	public static final String COMMISSIONS_LABEL = resourceHandler.getResourceString("CommissionsLabel");

	public static final String AVGPRICE_METHOD = resourceHandler.getResourceString("avePriceMethod");

	public static final String PRORATA_METHOD = resourceHandler.getResourceString("proRataMethod");

	public static final String PRORATA_MANUAL = resourceHandler.getResourceString("proRataManual");

	/**
	 * Built from the three method labels above, which are already set because they are declared
	 * earlier.
	 */
	public static final String[] methodStrings = {AVGPRICE_METHOD, PRORATA_METHOD, PRORATA_MANUAL};

	public static final int MAX_ORDERS_PER_ALLOCATION = 1000;

	private ABConstants()
	{
		// Thrown so that even a reflective call cannot create an instance.
		throw new AssertionError();
	}
}
