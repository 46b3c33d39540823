/*
 * Operator node with no editable inputs: it creates its data with the localized resubmit label and
 * the OPERATOR type, uses the resubmit icon, and returns getName() as its text.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGNodeType;
import com.rentazo.fa.data.algoGenetics.ResubmitNodeData;

public class ResubmitNode extends AGViewNode {

    public static final String RESUBMIT_STR = stringBundle.getString("RN_Resubmit");

    public ResubmitNode() {
        super(new ResubmitNodeData(RESUBMIT_STR, AGNodeType.OPERATOR), "resubmit.png");
    }

    @Override
    public String getText() {
        return getName();
    }

    @Override
    public void loadData(final AGDataNode dataNode) {
        // no params
    }

}
