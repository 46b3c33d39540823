package com.rentazo.fa.view.oe.pairs.strategy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The activation rule of the Pairs (Legacy) ticket's STATARB formula shows the rule that its
 * right-hand value and in/out of the money status are worked out by.
 */
class PairsLegacyActivationRuleTest
{
    /**
     * With leg 0 selling, the rule turns to >= and the ratio still multiplies leg 1, as the
     * right-hand value does (it showed "/", a rule the value did not follow).
     */
    @Test
    void statArbRuleOfASellingFirstLegMultipliesByTheRatio() throws Exception
    {
        List<String> shown = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            UBSPAIRSSTATARBStrategy strategy = new UBSPAIRSSTATARBStrategy();
            strategy.getActivationRulePanel();
            strategy.setCondition(false);
            shown.add(strategy.lblCondition1.getText());
            shown.add(strategy.lblOperator.getText());
        });
        assertEquals(List.of(">= (", "*"), shown);
    }
}
