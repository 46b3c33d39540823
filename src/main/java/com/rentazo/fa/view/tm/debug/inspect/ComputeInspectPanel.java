/*
 * Inspect panel for compute mode that fills its whole area with a ComputeProfileEditor created for
 * the delegate panel's channel actor reference.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.debug.ComputeProfileEditor;

public class ComputeInspectPanel extends AbstractInspectPanel
{
    private final ComputeProfileEditor profileEditor;

    public ComputeInspectPanel(final TableTMPanel delegatePanel)
    {
        super(InspectDock.InspectMode.COMPUTE, delegatePanel);

        this.profileEditor = new ComputeProfileEditor(delegatePanel.getChannelRef());

        this.add(profileEditor, "dock center");
    }
}
