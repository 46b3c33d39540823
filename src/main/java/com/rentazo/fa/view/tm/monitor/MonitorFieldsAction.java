/*
 * Opens the column-selection dialog for the monitor table when a toolbar menu item fires this
 * action. A single MonitorTMFieldView wraps the panel and is passed both as the only view in the
 * list and as the preselected view.
 */
package com.rentazo.fa.view.tm.monitor;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.container.MonitorTMPanel;
import com.rentazo.fa.view.tm.preferences.fields.SelectTMFieldsContainer;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.util.Optional;

public class MonitorFieldsAction extends ViewAction
{
    /**
     * Created once in the constructor and reused on every click. It holds only the panel
     * reference, so it carries no state from one dialog to the next.
     */
    private final MonitorTMFieldView monitorFieldView;

    public MonitorFieldsAction(final MonitorTMPanel monitorPanel)
    {
        monitorFieldView = new MonitorTMFieldView(monitorPanel);
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
        final Object source = e.getSource();
        // Events from any other source are logged and ignored, so only NTBMenuItem clicks open the
        // dialog.
        if (!(source instanceof NTBMenuItem))
        {
            StringOut.println(getClass().getSimpleName() + " Warn: Unknown ActionEvent source " + source);
            return;
        }

        final NDialog dialog = SelectTMFieldsContainer.selectViewFields(monitorFieldView.getParentView(),
                ImmutableList.of(monitorFieldView), Optional.of(monitorFieldView));
        dialog.setVisible(true);
    }
}
