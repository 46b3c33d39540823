package com.rentazo.fa.data.syntheticSymbol;

/**
 * The order ticket of a synthetic symbol strategy: a component that is given its destination and
 * strategy (exDest), builds its user interface, and is cleaned up when it is replaced.
 */
public interface SyntheticSymbolTicket
{
    String getDest();

    void setDest(String dest);

    String getExDest();

    void setExDest(String exDest);

    /**
     * Builds the ticket's user interface.
     *
     * @return true if the ticket can be executed
     */
    boolean buildUI();

    void cleanup();
}
