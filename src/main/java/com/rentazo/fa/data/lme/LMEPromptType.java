package com.rentazo.fa.data.lme;

/**
 * The kinds of LME prompt dates: tom (the next business day), cash (the second business day),
 * the three months date, the third Wednesday of a month, any other (daily or weekly) prompt
 * date, and none for a day that is no prompt date.
 */
public enum LMEPromptType {
    NONE,
    SINGLE,
    TOM,
    CASH,
    THREE_MONTH,
    THIRD_WED
}
