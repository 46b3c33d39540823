package com.rentazo.fa.data.oe.basket;

/**
 * An execution wave under a slice: the orders sent together, sharing one execution wave ID.
 */
public class ExecutionBasketEntryTreeNode extends BasketEntryTreeNode {
    protected String executionWaveID;

    public ExecutionBasketEntryTreeNode(String iD, String name) {
        super(iD, name);
    }

    public String getExecutionWaveID() {
        return executionWaveID;
    }

    public void setExecutionWaveID(String executionWaveID) {
        this.executionWaveID = executionWaveID;
    }
}
