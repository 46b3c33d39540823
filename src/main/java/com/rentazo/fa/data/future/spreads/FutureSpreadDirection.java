package com.rentazo.fa.data.future.spreads;

/**
 * Which side of each leg a futures calendar spread's price is worked out from: the near leg's bid
 * or ask against the far leg's opposite side, taken near minus far or far minus near.
 */
public enum FutureSpreadDirection {
    NEAR_BID_FAR_ASK,
    NEAR_ASK_FAR_BID,
    FAR_BID_NEAR_ASK,
    FAR_ASK_NEAR_BID
}
