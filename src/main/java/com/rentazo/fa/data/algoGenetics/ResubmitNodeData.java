package com.rentazo.fa.data.algoGenetics;

import java.util.EnumSet;

/**
 * Data for the Resubmit node.
 */
public class ResubmitNodeData extends AGDataNode {

    /**
     * default constructor
     */
    public ResubmitNodeData() {
    }

    /**
     * Build the data for the Resubmit node
     *
     * @param name - the name of the node
     * @param type - the type of the node
     */
    public ResubmitNodeData(String name, AGNodeType type) {

        // The caller supplies the name and node type rather than having them fixed. This node adds
        // nothing to the action mask.
        super(name, type);
    }

    /**
     * @see com.rentazo.fa.data.algoGenetics.AGDataNode#initializeActionMask(java.util.EnumSet)
     */
    void initializeActionMask(EnumSet<AGNodeAction> actionMask) {
        //there's nothing to evaluate, or subscribe to
    }

}
