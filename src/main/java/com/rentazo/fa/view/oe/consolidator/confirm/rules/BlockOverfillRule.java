/*
 * Modification rule that checks quantity edits (key 22) on rows whose target message carries a
 * portfolio target id, using a shares validator chosen by the rule type. Key 61, all other keys
 * and non-portfolio targets always pass.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.rules;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;

import java.math.BigDecimal;

public class BlockOverfillRule implements ModifyOrderRule {

    public enum RuleType {
        OverFill, TargetShares
    }

    /**
     * Defaults to the overfill check when the no-argument constructor is used.
     */
    private RuleType ruleType = RuleType.OverFill;

    public BlockOverfillRule() {
    }

    public BlockOverfillRule(RuleType ruleType) {
        this.ruleType = ruleType;
    }

    public boolean validate(OrderConfirmRow order, int key, Object value) throws ExposedQuantityUnavailableException {
        if (key == 61) {
            return true;
        }
        if (key == 22) {
            int quantity = this.getNewSharesValue(value);
            OrderMessage targetMessage = order.getForwardingMessage().getOrderMessage();
            boolean isPortfolioTarget = TargetUtil.hasPortfolioTargetId(targetMessage);
            if (isPortfolioTarget) {
                int mode = order.getController().getMode();
                BigDecimal baseShares = order.getBaseShares();
                if (RuleType.OverFill.equals(this.ruleType)) {
                    // The four-argument constructor passes no order message, so the done-away
                    // branch and the adjust-target-size override are never reached from here.
                    return new SharesOverfillValidator(targetMessage, baseShares.longValue(), quantity, mode)
                            .isValid();
                }
                return new TargetSharesMaxValidator(targetMessage, baseShares.longValue(), quantity, mode).isValid();
            }

            return true;
        }
        return true;
    }

    private int getNewSharesValue(Object obj) {
        if (obj instanceof BigDecimal) {
            return ((BigDecimal) obj).intValue();
        }
        if (obj instanceof Double) {
            return ((Double) obj).intValue();
        }

        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }

        // An unsupported type becomes -1, which both validators treat as uninitialized and reject.
        // Fractional values are truncated, so 150.7 becomes 150.
        return -1;
    }
}
