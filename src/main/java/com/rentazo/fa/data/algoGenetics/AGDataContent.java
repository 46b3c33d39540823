package com.rentazo.fa.data.algoGenetics;

/**
 * One item of a node's property panel data: a node, a side marker, an AND/OR conjunction or a
 * nested group. Every item knows the root container of its vertex, which holds the symbol data
 * and test values its evaluation reads, and the evaluator that resolves variable references.
 */
public interface AGDataContent {

    void setVariableEvaluator(IVariableEvaluator resolver);

    AGDataContainer getRootContainer();

    void setRootContainer(AGDataContainer rootContainer);
}
