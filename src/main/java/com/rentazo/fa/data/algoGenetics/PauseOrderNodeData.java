package com.rentazo.fa.data.algoGenetics;

import java.util.EnumSet;

/**
 * Pause Order Node - an operator node for pausing the order.
 */
public class PauseOrderNodeData extends AGDataNode {
    public static final String NODE_NAME = "Pause Order";

    /**
     * Operator node that adds nothing to the action mask, so it requests no subscriptions and no
     * update-driven evaluation.
     */
    public PauseOrderNodeData () {
        super (NODE_NAME,AGNodeType.OPERATOR);
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#initializeActionMask(java.util.EnumSet)
     */
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
        //there's nothing to evaluate, or subscribe to
    }


}
