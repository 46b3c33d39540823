package com.rentazo.fa.view.algoGenetics.nodes;

import com.rentazo.fa.data.algoGenetics.AGDataNode;
import com.rentazo.fa.data.algoGenetics.AGNodeType;
import com.rentazo.fa.data.algoGenetics.DnaNodeData;

/**
 * A saved strategy sequence ("DNA string") shown as one node of the palette; its name is the
 * sequence's name.
 */
public class DnaNode extends AGViewNode {

    public DnaNode(String sequenceName) {
        super(new DnaNodeData(sequenceName, AGNodeType.DNA), "dna.png");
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
