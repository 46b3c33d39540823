/*
 * Contract for views that expose their current column fields, all available column fields, and
 * their ID and name.
 */
package com.rentazo.fa.view.oe;

public interface OEFieldsView
{
    public Object[] getAllColumnFields();

    public Object[] getColumnFields();

    public String getViewID();

    public String getViewName();
}
