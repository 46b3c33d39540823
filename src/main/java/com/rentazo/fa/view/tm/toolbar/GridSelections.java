/*
 * A holder class with no members, whose private constructor blocks creating instances.
 */
package com.rentazo.fa.view.tm.toolbar;

public class GridSelections
{
    private GridSelections()
    {
    }
}
