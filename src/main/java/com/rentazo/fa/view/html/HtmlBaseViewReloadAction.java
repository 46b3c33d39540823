/*
 * Reloads the HTML view behind the triggering control, and does nothing when no view was resolved.
 */
package com.rentazo.fa.view.html;

import java.awt.event.ActionEvent;

public class HtmlBaseViewReloadAction extends HtmlBaseViewAction {
    @Override
    public void actionPerformed(ActionEvent evt) {
        super.actionPerformed(evt);
    }

    @Override
    public void handleActionPerformed(ActionEvent evt) {
        if(htmlView!=null)
            htmlView.reloadView();
    }
}
