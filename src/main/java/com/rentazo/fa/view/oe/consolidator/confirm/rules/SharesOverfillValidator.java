/*
 * Checks a new share quantity against the room left on a target, which is overfill minus target
 * shares plus target leaves; done-away orders follow their own rules. The optional order message,
 * set only by the five-argument constructor, decides whether the done-away path applies (field 226
 * present) and whether exceeding the room is still allowed.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;

public class SharesOverfillValidator extends BaseSharesValidator {

    OEMessage orderMessage =null;

    public SharesOverfillValidator(OrderMessage targetMessage, long baseShares, long shares, int mode ,OEMessage orderMessage)
            throws ExposedQuantityUnavailableException {
        super(targetMessage, baseShares, shares, mode);
        this.orderMessage=orderMessage;
    }

    public SharesOverfillValidator(OrderMessage targetMessage, long baseShares, long shares, int mode)
            throws ExposedQuantityUnavailableException {
        super(targetMessage, baseShares, shares, mode);
    }

    public SharesOverfillValidator(OrderMessage targetMessage, long shares) throws ExposedQuantityUnavailableException {
        super(targetMessage, shares);

    }

    /**
     * Perform the Overfill calculation and validation.
     */
    public boolean isValid() {
        if (this.shares == UNINITIALIZED_SHARE_COUNT) {
            // shares is -1 here, so this always returns false.
            return this.shares >= 0;
        }
        boolean valid = true;

        if(isDoneAwayOrder()) {
            valid = this.isValidDoneAway();
        } else {
            long adjustedShares = this.shares;
            // Example: overfill 1200, target shares 1000 and leaves 300 give room 500.
            long sizeOverOriginalQuantity = this.overfill - this.targetShares;
            long amountAbleToFill = sizeOverOriginalQuantity + this.targetLeaves;
            // Modes 9 and 65114 check only the increase over the base shares: base 400 and new 800
            // give 400, within 500. In other modes, 800 exceeds the room.
            if (this.mode == 9) {
                adjustedShares = this.shares - this.baseShares;
            } else if (this.mode == 65114) {
                adjustedShares = this.shares - this.baseShares;
            }
            valid = adjustedShares <= amountAbleToFill;
            // check to see if order Msg wants to adjust target
            // size
            if (!valid && this.isAdjustTargetSizeForOrder(this.orderMessage)) {
                valid = true;    // for this case, any size is OK.
            }
        }
        return valid;
    }

    private boolean isDoneAwayOrder(){
        boolean isDoneAway = false;
        if(this.orderMessage!= null){
            OEField field = this.orderMessage.findField(226);
            isDoneAway = (field != null);
        }
        return isDoneAway;
    }

    private boolean isValidDoneAway(){
        boolean valid = true;
        if(this.orderMessage == null){
            return true;
        }

        long orderShares = this.shares;

        long doneAwayFills = 0;
        // Fills already on the order message (field 36, default 0) must not exceed the new
        // quantity.
        OEFieldLong fillsField = this.orderMessage.getLong(36);
        if(fillsField != null){
            doneAwayFills = fillsField.getLongInteger();
        }
        long overfillQty = this.overfill - this.targetShares;
        long amountAbleToFill = overfillQty + this.targetLeaves;
        // Mode 9 adds the base shares back to the room, so room 500 plus base 400 allows up to
        // 900. Mode 12 checks only the fills, and the adjust-target-size override is not consulted
        // on this path.
        if(this.mode == 9){
            amountAbleToFill = amountAbleToFill + this.baseShares;
            valid = orderShares <= amountAbleToFill;
            if(valid){
                valid = doneAwayFills <= orderShares;
            }
        } else if(this.mode == 12){
            valid = doneAwayFills <= orderShares;
        } else {
            valid = orderShares <= amountAbleToFill;
            if(valid){
                valid = doneAwayFills <= orderShares;
            }
        }
        return valid;
    }
}
