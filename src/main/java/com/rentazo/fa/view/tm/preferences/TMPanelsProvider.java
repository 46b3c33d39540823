/*
 * Lets callers get every TM panel and the focused one, and hide or destroy a given panel,
 * optionally with a docking window as its owner.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;

import java.util.Collection;
import java.util.Optional;

import net.infonode.docking.DockingWindow;

public interface TMPanelsProvider{
    Collection<TMPanel> getTMPanels();

    /**
     * hide or destroy panel
     * @param panel
     * @param owner
     */
    void hideOrDestroyPanel( final AbstractTMPanel panel, final Optional< DockingWindow> owner);

	TMPanel getFocusedTMPanel();
}
