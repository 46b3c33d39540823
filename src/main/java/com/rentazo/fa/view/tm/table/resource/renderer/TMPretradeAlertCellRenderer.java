/*
 * Button renderer with a localized pretrade label and no icon; its enabled state follows only the
 * base rules.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

public class TMPretradeAlertCellRenderer extends TMButtonCellRenderer {

    private static final String PRETRADE = STRINGS.getResourceString("tm.pretrade.shortdescription");

    public TMPretradeAlertCellRenderer() {
        super(PRETRADE);
    }

}
