/*
 * An option ticket toolbar that adds nothing to OEToolBar; each constructor passes its arguments
 * unchanged to the matching superclass constructor.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEToolBar;

public class OptionTicketToolBar extends OEToolBar {

    public OptionTicketToolBar(final View parentView) {
        super(parentView);
    }

    public OptionTicketToolBar(final View parentView, final int expertOrientation, final boolean showAccount,
                               final boolean showExpertModeButton, final boolean showPinButton) {
        super(parentView, expertOrientation, showAccount, showExpertModeButton, showPinButton);
    }
}
