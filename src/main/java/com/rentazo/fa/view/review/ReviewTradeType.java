/*
 * Classifies an order, given as an order-entry message or a tree-table node, into a trade type
 * that records whether it counts as any future or any option. The message path asks the message's
 * own type predicates in a fixed order. The node path reads security-type field 245 when present
 * and otherwise the mask in field 681, with helper fields refining spreads, FX and plain orders.
 * Null input yields NONE on both paths.
 */
package com.rentazo.fa.view.review;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;

public enum ReviewTradeType
{
	EQUITY(false, false),
	OPTION(false, true),
	FUTURE(true, false),
	FUTURE_CALENDAR_SPREAD(true, false),
	FUTURE_CALENDAR_SPREAD_OUTRIGHT(true, false),
	FUTURE_OPTION(false, true),
	OPTION_STRATEGY(false, true),
	OPTION_HEDGE(false, true),
	FX(false, false),
	PAIRS(false, false),
	FX_SWAP(false, false),
	NONE(false, false),
	NOT_ORDER(false, false);

	private final boolean isAnyFuture;
	private final boolean isAnyOption;


	ReviewTradeType(boolean isAnyFuture, boolean isAnyOption)
	{
		this.isAnyFuture = isAnyFuture;
		this.isAnyOption = isAnyOption;
	}

	public boolean isAnyFuture()
	{
		return isAnyFuture;
	}

	public boolean isAnyOption()
	{
		return isAnyOption;
	}


	/**
	 * The first predicate that holds wins, so a message for which both isOption and isFuture are
	 * true is classed as OPTION. When none holds, field 245 equal to 3 gives EQUITY and anything
	 * else gives NOT_ORDER.
	 */
	public static final ReviewTradeType of(OEMessage message)
	{
		if (message == null)
		{
			return NONE;
		}
		else if (message.isOption())
		{
			return OPTION;
		}
		else if (message.isOptionStrategy())
		{
			return OPTION_STRATEGY;
		}
		else if (message.isOptionsHedgeOrder())
		{
			return OPTION_HEDGE;
		}
		else if (message.isFutureOption())
		{
			return FUTURE_OPTION;
		}
		else if (message.isFXSwapOrder())
		{
			return FX_SWAP;
		}
		else if (message.isPairsOrder())
		{
			return PAIRS;
		}
		else if (message.isFuture())
		{
			return FUTURE;
		}
		else if (message.isFutureSpread())
		{
			return FUTURE_CALENDAR_SPREAD;
		}
		else if (message.isFutureSpreadOutright())
		{
			return FUTURE_CALENDAR_SPREAD_OUTRIGHT;
		}
		else if (message.isFx())
		{
			return FX;
		}
		else if (isOrder(message))
		{
			return EQUITY;
		}
		else
		{
			return NOT_ORDER;
		}
	}

	public static final ReviewTradeType of(TreeTableNode node)
	{
		if (node == null)
		{
			return NONE;
		}
		else if (isSecurity(node))
		{
			return getSecurityType(node);
		}
		else
		{
            // The mask is compared by equality, not by bit tests, so a combined value such as 514
            // (2 plus 512) falls through to NOT_ORDER. An absent field 681 gives NONE.
            return node.getOEField(681)
				.map(field ->
				{
					final int mask = field.getDataAsInt();

					if (mask == 2)
					{
						return OPTION_STRATEGY;
					}
					else if (mask == 32768)
					{
						return OPTION_HEDGE;
					}
					else if (mask == 512)
					{
						return PAIRS;
					}
					else if (mask == 8192 &&
							node.findOEField(682) == null)
					{
						// Mask 8192 splits on field 682: when it is absent the result is a
						// calendar spread here, and when it is present the next branch returns the
						// outright.
						return FUTURE_CALENDAR_SPREAD;
					}
					else if (mask == 8192)
					{
						return FUTURE_CALENDAR_SPREAD_OUTRIGHT;
					}
					else if (mask == 16384)
					{
						// Field 1133 with value 3 marks an FX swap; a missing field or any other
						// value gives plain FX.
						final OEField fxType = node.findOEField(1133);

						if (fxType != null && fxType.getDataAsInt() == 3)
						{
							return FX_SWAP;
						}
						else
						{
							return FX;
						}
					}
					else if (mask == 1)
					{
						// Within mask 1, security value 4 gives NOT_ORDER, whereas getSecurityType
						// maps 4 to FUTURE_OPTION.
						final OEField securityType = node.findOEField(245);

						if (securityType == null)
						{
							return NOT_ORDER;
						}
						else
						{
							final int securityMask = securityType.getDataAsInt();

							if (securityMask == 2)
							{
								return OPTION;
							}
							else if (securityMask == 1)
							{
								return FUTURE;
							}
							else if (securityMask == 3)
							{
								return EQUITY;
							}
							else
							{
								return NOT_ORDER;
							}
						}
					}
					else
					{
						return NOT_ORDER;
					}
				})
                .orElse(NONE);
        }
	}

	private static final boolean isSecurity(Composite composite)
	{
		return composite.getOEField(245).isPresent();
	}

	/**
	 * Maps field 245 values 2, 1, 3 and 4 to OPTION, FUTURE, EQUITY and FUTURE_OPTION; other
	 * values or an absent field give NONE.
	 */
	private static final ReviewTradeType getSecurityType(Composite provider)
	{
        return provider.getOEField(245)
				.map(f ->
				{
					final int securityMask = f.getDataAsInt();

					if (securityMask == 2)
					{
						return ReviewTradeType.OPTION;
					}
					else if (securityMask == 1)
					{
						return ReviewTradeType.FUTURE;
					}
					else if (securityMask == 3)
					{
						return ReviewTradeType.EQUITY;
					}
					else if (securityMask == 4)
					{
						return ReviewTradeType.FUTURE_OPTION;
					}
					else
					{
						return NONE;
					}
				})
                .orElse(NONE);
        }

	private static final boolean isOrder(OEMessage message)
	{
		final OEField securityType = message.findField(245);

		if (securityType == null)
		{
			return false;
		}

		final int securityMask = securityType.getDataAsInt();

		return securityMask == 3;
	}
}
