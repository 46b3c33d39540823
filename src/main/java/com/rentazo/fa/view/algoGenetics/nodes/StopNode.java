/*
 * Stop-step view node: starts with a fresh StopNodeData and its icon, shows its component name as
 * text, and loadData only replaces the data node.
 */
package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.StopNodeData;

public class StopNode extends AGViewNode {

    public StopNode() {
        super(new StopNodeData(), "cancel.png");
    }

    @Override
    public String getText() {
        return getName();
    }

    @Override
    public void loadData(AGDataNode dataNode) {
        setDataNode(dataNode);
    }
}
