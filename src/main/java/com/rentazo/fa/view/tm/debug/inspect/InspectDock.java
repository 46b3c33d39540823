/*
 * Builds a debug dock that holds one InspectView per sub-panel of a SplitTMPanel, stacked in a
 * CardLayout. A combo box of the views' names picks which view is shown, and a row of toggle
 * buttons, one per InspectMode, picks what that view displays. The dock is its own ActionListener:
 * the combo box, the Update button and every toggle button route into actionPerformed. The
 * inspectMode field is the single mode shared by all views, so switching views keeps the current
 * mode, and Update reapplies it so the view reloads its data. discard tears down the views and
 * strips the Close button's listeners.
 */
package com.rentazo.fa.view.tm.debug.inspect;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.tm.container.SplitTMPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class InspectDock extends JPanel
        implements
            ActionListener {
    // ********************************************************************************
    private static final String CMD_SHOW_LEVEL2 = "cmd.show.level2";
    private static final String CMD_SHOW_STATS = "cmd.show.status";
    private static final String CMD_SHOW_INCOMPLETE = "cmd.show.incomplete";
    private static final String CMD_SHOW_CHANNEL = "cmd.show.channel";
    private static final String CMD_SHOW_QUERY = "cmd.show.query";
    private static final String CMD_SHOW_LOG = "cmd.show.log";
    private static final String CMD_SHOW_TICKET = "cmd.show.ticket";
    private static final String CMD_SHOW_SETTINGS = "cmd.show.settings";
    private static final String CMD_SHOW_COMPUTE = "cmd.show.compute";
    private static final String CMD_CLOSE = "cmd.close";
    private static final String CMD_REFRESH = "cmd.refresh";

    /**
     * Items are the views' names, which are also the card keys in cardPanel, so the selected
     * string picks both the card and the InspectView.
     */
    private final JComboBox<String> panelSelection;
    private final JPanel cardPanel;
    private final CardLayout cardLayout;

    private final JButton refresh = new JButton("Update");
    private final JButton close = new JButton("Close");

    private final JPanel mainPanel = new JPanel(new MigLayout("ins 0"));
    private final ButtonGroup navGroup = new ButtonGroup();

    /**
     * Starts at LEVEL2, matching the toggle that initNavButtons pre-selects, and carries over
     * whenever another view is chosen in the combo box.
     */
    private InspectMode inspectMode = InspectMode.LEVEL2;

    private final List<InspectView> inspectViews;

    // ********************************************************************************
    // region public InspectDock(final SplitTMPanel splitPanel)
    public InspectDock(final SplitTMPanel splitPanel) {

        setLayout(new BorderLayout());

        // One view per sub-panel, in getSubPanels order, copied into an ImmutableList so the set
        // of views is fixed once constructed.
        inspectViews = splitPanel.getSubPanels().stream().map(InspectView::new)
                .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));

        final List<String> panelNames = inspectViews.stream().map(v -> v.getName()).collect(Collectors.toList());

        // A JComboBox built from a non-empty array selects its first item, and the setInspectMode
        // call below reads that selection, so at least one sub-panel is needed.
        panelSelection = new JComboBox<>(panelNames.toArray(new String[panelNames.size()]));
        panelSelection.addActionListener(this);

        cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);

        // Each card is keyed by its view's name, which is the same string the combo box shows, so
        // cardLayout.show can switch by the selected item.
        inspectViews.stream().forEach(v -> cardPanel.add(v, v.getName()));

        refresh.setActionCommand(CMD_REFRESH);
        close.setActionCommand(CMD_CLOSE);

        // Only Update is wired to the dock. Close gets its listener from whoever obtains it
        // through getClose, so its CMD_CLOSE command never reaches actionPerformed here.
        refresh.addActionListener(this);

        final JPanel navPanel = initNavButtons();

        // Row one holds the selector, nav buttons, Update and Close; the card panel spans the next
        // row and takes the remaining space.
        mainPanel.add(panelSelection, "split 3");
        mainPanel.add(navPanel, "pushx, growx, ax left");
        mainPanel.add(refresh, "pushx");
        mainPanel.add(close, "wrap 1");
        mainPanel.add(cardPanel, "push, grow, spanx");

        // Called only after the combo box, the cards and navGroup exist, because it reads the
        // selected view and walks the group's buttons.
        setInspectMode(InspectMode.LEVEL2);

        add(mainPanel, BorderLayout.CENTER);

    }

    // endregion

    // ********************************************************************************
    private JPanel initNavButtons() {

        final JPanel navPanel = new JPanel(new MigLayout("ins 0"));

        for (final InspectMode inspectMode : InspectMode.values()) {
            // Every constant falls through to the shared default branch, so each mode gets exactly
            // one toggle button, in declaration order.
            switch (inspectMode) {
                case LEVEL2 :
                case STATS :
                case CHANNEL :
                case QUERY :
                case INCOMPLETE :
                case LOG :
                case TICKET :
                case SETTINGS:
                case COMPUTE:
                default :
                    // For example, LEVEL2 becomes the title "Level2" and INCOMPLETE becomes
                    // "Incomplete".
                    final String title = CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, inspectMode.toString());
                    final JToggleButton navButton = new JToggleButton(title);
                    navButton.setActionCommand(inspectMode.getActionCommand());
                    navButton.addActionListener(this);
                    navGroup.add(navButton);
                    // "sg" puts all toggles in one MigLayout size group so they share a width.
                    navPanel.add(navButton, "sg");

                    if (inspectMode == InspectMode.LEVEL2) {
                        navButton.setSelected(true);
                    }
                    break;
            }

        }

        return navPanel;
    }

    // ********************************************************************************
    @Override
    public void actionPerformed(final ActionEvent e) {
        // Switching views shows the new card and reapplies the shared mode to it, so the new view
        // opens on the same tab and refreshes that tab's data.
        if (Objects.equals(e.getSource(), panelSelection)) {
            final String selectedPanel = panelSelection.getSelectedItem().toString();
            cardLayout.show(cardPanel, selectedPanel);
            final InspectView inspectView = getSelectedInspectView();
            inspectView.setInspectMode(inspectMode);
            setNavSelection(inspectMode);
        } else if (e.getActionCommand().equals(CMD_REFRESH)) {
            final InspectView inspectView = getSelectedInspectView();
            inspectView.setInspectMode(inspectMode);
        } else {
            // Anything else is a nav toggle; its command maps back to a mode, and an unrecognised
            // command falls back to LEVEL2.
            setInspectMode(InspectMode.getInspectMode(e.getActionCommand()));
        }
    }

    /**
     * Stores the mode before applying it, so later view switches and Update clicks reuse it, then
     * syncs the toggle row for callers outside the button handler.
     */
    public void setInspectMode(final InspectMode inspectMode) {
        this.inspectMode = inspectMode;
        getSelectedInspectView().setInspectMode(inspectMode);
        setNavSelection(inspectMode);
    }

    /**
     * Buttons are matched by action command. Inside a ButtonGroup, selecting one deselects the
     * previous one, and setSelected fires no ActionEvent, so this does not loop back into
     * actionPerformed.
     */
    private void setNavSelection(final InspectMode inspectMode) {
        final Enumeration<AbstractButton> elements = navGroup.getElements();
        while (elements.hasMoreElements()) {
            final AbstractButton button = elements.nextElement();
            if (button.getActionCommand().equals(inspectMode.getActionCommand())) {
                button.setSelected(true);
                break;
            }
        }
    }

    /**
     * Exposes the button so the dock's owner can attach the close behaviour; discard later removes
     * whatever listeners were attached.
     */
    public JButton getClose() {
        return close;
    }

    // ********************************************************************************
    public enum InspectMode {
        /**
         * Each constant carries the action command set on its toggle; its name, via toString, is
         * also the card key InspectView switches to.
         */
        LEVEL2(CMD_SHOW_LEVEL2),
        STATS(CMD_SHOW_STATS),
        CHANNEL(CMD_SHOW_CHANNEL),
        QUERY(CMD_SHOW_QUERY),
        INCOMPLETE(CMD_SHOW_INCOMPLETE),
        LOG(CMD_SHOW_LOG),
        TICKET(CMD_SHOW_TICKET),
        SETTINGS(CMD_SHOW_SETTINGS),
        COMPUTE(CMD_SHOW_COMPUTE);

        final String actionCommand;

        InspectMode(final String actionCommand) {
            this.actionCommand = actionCommand;
        }

        String getActionCommand() {
            return actionCommand;
        }

        /**
         * Reverse of getActionCommand, used when a toggle fires. The LEVEL2 command and any
         * unknown command both yield LEVEL2.
         */
        static InspectMode getInspectMode(final String actionCommand) {
            final InspectMode result;
            switch (actionCommand) {
                case CMD_SHOW_STATS :
                    result = STATS;
                    break;
                case CMD_SHOW_INCOMPLETE :
                    result = INCOMPLETE;
                    break;
                case CMD_SHOW_CHANNEL :
                    result = CHANNEL;
                    break;
                case CMD_SHOW_QUERY :
                    result = QUERY;
                    break;
                case CMD_SHOW_LOG :
                    result = LOG;
                    break;
                case CMD_SHOW_TICKET :
                    result = TICKET;
                    break;
                case CMD_SHOW_SETTINGS :
                    result = SETTINGS;
                    break;
                case CMD_SHOW_COMPUTE :
                    result = COMPUTE;
                    break;
                case CMD_SHOW_LEVEL2 :
                default :
                    result = LEVEL2;
            }
            return result;
        }
    }

    // ********************************************************************************
    public void discard() {
        // getActionListeners returns an array, so removing each listener while looping over it
        // does not disturb the loop.
        removeAll();
        inspectViews.stream().forEach(i -> i.discard());
        final ActionListener[] actionListeners = close.getActionListeners();
        for (final ActionListener actionListener : actionListeners) {
            close.removeActionListener(actionListener);
        }
    }

    private InspectView getSelectedInspectView() {
        // Finds the view whose name equals the combo box's current item; if two views share a
        // name, either may be returned.
        final String selectedPanel = panelSelection.getSelectedItem().toString();

        return inspectViews.stream().filter(v -> v.getName().equals(selectedPanel)).findAny()
                .orElseThrow(() -> new IllegalStateException("Could not find matching inspectView for " + selectedPanel));
    }

}
