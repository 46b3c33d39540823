package com.rentazo.fa.data.algoGenetics;

/**
 * The kind of an AlgoGenetics node. Conditions evaluate to true or false and branch on TRUE and
 * FALSE links; operators (start, stop, prompt, set variables...) act and carry on; destinations
 * send the order to a destination; DNA nodes hold a whole embedded sequence.
 */
public enum AGNodeType {
    CONDITION,
    OPERATOR,
    DEST,
    DNA
}
