package com.rentazo.fa.data.oe.positions;

/**
 * A view that asks the position service for its data again when told to.
 */
public interface PositionRequeryListener {

    /** asks for the data again */
    void initiateRequery();

    /** @param collectionID the query collection the view's data now comes from */
    void setCollectionID(int collectionID);
}
