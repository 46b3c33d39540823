package com.rentazo.fa.data.tm.service;

/**
 * What a {@link ServiceMessage} asks its receiver to do with its orders.
 */
public enum ServiceInstruction {
    /** Add the orders, or replace the ones held with them. */
    ADD,
    /** Apply the orders as changes to the ones held. */
    UPDATE,
    /** Remove the orders. */
    DELETE,
    /** Drop every order held. */
    CLEAR,
    /** A query starts. */
    QUERY_START,
    /** Nothing to do with the orders. */
    NONE
}
