/*
 * Supplies each field item's name as its only filter string, so text filtering over field items
 * matches against names alone.
 */
package com.rentazo.fa.view.tm.preferences;

import ca.odell.glazedlists.TextFilterator;

import com.rentazo.fa.view.tm.preferences.fields.TMFieldItem;

import java.util.List;

public class FieldTextFilterator implements TextFilterator<TMFieldItem> {

    @Override
    public void getFilterStrings( final List<String> baseList, final TMFieldItem element ) {
        final String name = element.getName();
        baseList.add( name );
    }
}
