/*
 * Caps a new share quantity at the target's total shares, comparing only the increase over base
 * shares in mode 9; -1 shares fail. Example: target 1000, base 400 and new 1300 pass in mode 9
 * (900) but fail otherwise.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.data.oe.OrderMessage;

public class TargetSharesMaxValidator extends BaseSharesValidator {

    public TargetSharesMaxValidator(OrderMessage targetMessage, long baseShares, long shares, int mode)
            throws ExposedQuantityUnavailableException {
        super(targetMessage, baseShares, shares, mode);
    }

    public TargetSharesMaxValidator(OrderMessage targetMessage, long shares) throws ExposedQuantityUnavailableException {
        super(targetMessage, shares);
    }

    public boolean isValid() {
        if (this.shares == UNINITIALIZED_SHARE_COUNT) {
            return this.shares >= 0;
        }
        long amountAbleToFill = this.targetShares;
        long adjustedShares = this.shares;
        if (this.mode == 9) {
            adjustedShares = this.shares - this.baseShares;
        }
        return adjustedShares <= amountAbleToFill;
    }
}
