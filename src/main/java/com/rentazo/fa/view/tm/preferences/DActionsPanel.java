/*
 * Shows one TMActionsPanel card per trade-manager view in a CardLayout, with a combo box of view
 * display names above it that switches the visible card. setViewDefaults, or reloadPanels, which
 * clears everything and then calls it, must run before the combo is used. That call stores the
 * toolbar view the combo listener searches and fills the cards, combo items and panelList.
 * Per-view panels are cached across reloads, while the account action panel is created anew on
 * each fill. getDefaults writes the values of every panel in panelList into a properties object.
 */
package com.rentazo.fa.view.tm.preferences;

import com.google.common.collect.Maps;
import com.rentazo.fa.data.tm.TMProperties;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.container.TMPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Displays a list of views, allowing the user to change the actions associated with each view.
 *
 */
public class DActionsPanel extends JPanel {

    private final CardLayout selectionLayout;
    private final JPanel selectedPanel;

    private final JPanel viewSelectionPanel;
    private final JComboBox viewSelection;
    private final List<TMActionsPanel> panelList;
    private TMToolbar.TMToolbarView cbView;


    /**
     * One actions panel per view type, kept across reloadPanels. Each call adds every view type's
     * panel to panelList once, whether it was created in this call or taken from the cache.
     */
    private final Map<TMView, TMActionsPanel> viewCache = Maps.newHashMap();

    public DActionsPanel(final String panelName) {
        super();
        super.setName(panelName);
        setLayout(new BorderLayout());
        selectionLayout = new CardLayout();
        selectedPanel = new JPanel(selectionLayout);
        panelList = new ArrayList<TMActionsPanel>();


        viewSelection = new JComboBox();
        viewSelection.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(final ItemEvent e) {
                // The card switch is deferred to a later event-queue task. Card names are view
                // display names, so the selected combo text is also the card key, and the account
                // action container is matched before the toolbar view's panels are searched.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        final String selectedItem = (String) viewSelection.getSelectedItem();

                        if (selectedItem.equals(TMView.TM_ACCOUNT_ACTION_CONTAINER.getDisplayName())) {
                            selectionLayout.show(selectedPanel, TMView.TM_ACCOUNT_ACTION_CONTAINER.getDisplayName());
                            return;
                        }

                        for (TMPanel viewPanel : cbView.getTMPanels()) {

                            if (viewPanel.getViewType().getDisplayName().equals(selectedItem)) {
                                selectionLayout.show(selectedPanel, viewPanel.getViewType().getDisplayName());
                                return;
                            }
                        }
                    }
                });
            }
        });
        viewSelectionPanel = new JPanel();

        viewSelectionPanel.setLayout(new BoxLayout(viewSelectionPanel, BoxLayout.X_AXIS));
        viewSelectionPanel.add(Box.createHorizontalGlue());
        viewSelectionPanel.add(viewSelection);
        viewSelectionPanel.add(Box.createHorizontalGlue());

        add(viewSelectionPanel, BorderLayout.NORTH);
        add(selectedPanel, BorderLayout.CENTER);
    }

    public boolean setViewDefaults(final TMToolbar.TMToolbarView cbView) {
        this.cbView = cbView;

        final Iterable<TMPanel> viewList = cbView.getTMPanels();
        final TMProperties defaults = cbView.getDefaults();
        final List<String> panelNames = new ArrayList<String>();

        for (final TMPanel viewPanel : viewList) {
            TMActionsPanel actionsPanel = viewCache.get(viewPanel.getViewType());

            if (actionsPanel == null) {
                actionsPanel = TMActionsPanel.createActionsPanel(viewPanel.getViewType(), defaults);
                viewCache.put(viewPanel.getViewType(), actionsPanel);
                panelList.add(actionsPanel);
            } else if (!panelList.contains(actionsPanel)) {
                panelList.add(actionsPanel);
            }
        }

        // Created fresh on every call and not cached, unlike the per-view panels; a null result is
        // skipped.
        TMActionsPanel accountActionPanel = TMActionsPanel.createActionsPanel(
                TMView.TM_ACCOUNT_ACTION_CONTAINER, defaults);

        if (accountActionPanel != null) {
            panelList.add(accountActionPanel);
        }

        // Overview, position details and position summary panels get no card or combo entry, but
        // they stay in panelList, so getDefaults still includes them.
        for (final TMActionsPanel actionPanel : panelList) {
            if (actionPanel.getViewType() != TMView.OVERVIEW
                    && actionPanel.getViewType() != TMView.POSITION_DETAILS
                    && actionPanel.getViewType() != TMView.POSITION_SUMMARY) {
                selectedPanel.add(actionPanel, actionPanel.getViewType().getDisplayName());
                panelNames.add(actionPanel.getViewType().getDisplayName());
            }
        }

        // Items are added only after every card exists, so the selection event fired by the first
        // addItem can find its card.
        for (String panelName : panelNames) {
            viewSelection.addItem(panelName);
        }

        // True when at least one actions panel was collected, even if all of them were kept out of
        // the combo.
        return panelList.size() > 0;
    }

    public void getDefaults(final TMProperties defaults) {

        for (final TMActionsPanel actionsPanel : panelList) {
            actionsPanel.getDefaults(defaults);
        }
    }

    /**
     * Clears the list, cards and items before refilling, but keeps viewCache, so existing per-view
     * panels and their edits are reused.
     */
    public boolean reloadPanels(final TMToolbar.TMToolbarView cbView) {
        panelList.clear();
        selectedPanel.removeAll();
        viewSelection.removeAllItems();
        return setViewDefaults(cbView);
    }

    public void setSelectedView(final TMPanel panel) {
        final String viewName = panel.getViewType().getDisplayName();
        // A non-editable JComboBox ignores an item it does not contain, so a view without a card
        // leaves the current selection unchanged.
        viewSelection.setSelectedItem(viewName);
    }
}
