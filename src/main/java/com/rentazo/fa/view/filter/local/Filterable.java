/*
 * Declares the contract for objects that expose a LocalFilterTable.
 */
package com.rentazo.fa.view.filter.local;

public interface Filterable
{
    public LocalFilterTable getFilterTable();
}
