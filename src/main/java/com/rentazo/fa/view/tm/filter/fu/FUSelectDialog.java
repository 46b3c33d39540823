/*
 * Backs an undecorated, modeless popup where the user ticks order-status checkboxes and commits
 * them as a set of FuFilter objects. Ticking a box changes only the checkbox; nothing is committed
 * until flushSelected runs, from the Close button or an outside caller. flushSelected rebuilds
 * selectedFilters from the ticked boxes, stores their joined description in filterText and hides
 * the dialog. setSelectedFilters works the other way: it loads filters into the set and then ticks
 * the matching boxes. For the ORDERS basket type the Active box is disabled, and incoming ACTIVE
 * filters are dropped.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.filter.resource.FUFilterBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class FUSelectDialog extends JDialog {

    private static final long serialVersionUID = 4728907765890756823L;

    private static final ResourceHandler stringHandler = Resource.getResource(FUFilterBundle.class);

    private static final String ASSIGNED = stringHandler.getResourceString("fu.filter.assigned.label");

    private static final String UNASSIGNED = stringHandler.getResourceString("fu.filter.unassigned.label");

    private static final String PENDING = stringHandler.getResourceString("fu.filter.pending.label");

    private static final String ACTIVE = stringHandler.getResourceString("fu.filter.active.label");

    private static final String CANCELED_WITH_FILLS = stringHandler.getResourceString("fu.filter.canceled.with.fills.label");

    private static final String CANCELED_NO_FILLS = stringHandler.getResourceString("fu.filter.canceled.no.fills.label");

    private static final String REJECTED = stringHandler.getResourceString("fu.filter.rejected.label");

    private static final String COMPLETED = stringHandler.getResourceString("fu.filter.completed.label");

    private static final String CLEAR = stringHandler.getResourceString("fu.filter.clear.label");

    private static final String CLOSE = stringHandler.getResourceString("fu.filter.close.label");

    private static final String SHOW_ONLY = stringHandler.getResourceString("fu.filter.show.only.label");

    /**
     * White header text and outline for the "show only" label panel.
     */
    private static final Color SEPARATOR_FG_COLOR = new Color(0xFF, 0xFF, 0xFF);

    /**
     * Dark colour used for the header background, the outline around the whole menu and the
     * rollover line on both buttons.
     */
    private static final Color SEPARATOR_BG_COLOR = new Color(0x45, 0x40, 0x38);

    /**
     * These checkboxes have package access, so code in this package can read or tick them
     * directly. Their selection is uncommitted state until flushSelected copies it into
     * selectedFilters.
     */
    final JCheckBox assigned;

    final JCheckBox unassigned;

    final JCheckBox pending;

    final JCheckBox active;

    final JCheckBox completed;

    final JCheckBox canceledWithFills;

    final JCheckBox canceledNoFills;

    final JCheckBox rejected;

    private final JButton close;

    private final JButton clear;

    private final BasketType basketType;

    /**
     * Holds the committed filters. CopyOnWriteArraySet iterates in insertion order, so
     * descriptions and lists built from it follow the order in which flushSelected or
     * setSelectedFilters added the filters.
     */
    private final Set<FuFilter> selectedFilters = new CopyOnWriteArraySet<FuFilter>();

    /**
     * Starts empty and is set only by flushSelected or an outside call to setFilterText;
     * setSelectedFilters leaves it unchanged.
     */
    private String filterText = "";

    public FUSelectDialog(final JFrame frame, final BasketType basketType) {
        super(frame);

        // Without decoration, and left modeless, the dialog behaves like a popup menu while the
        // owner frame stays usable.
        this.setUndecorated(true);
        this.setModalityType(Dialog.ModalityType.MODELESS);

        this.setLayout(new BorderLayout());

        this.assigned = new JCheckBox(ASSIGNED);
        this.unassigned = new JCheckBox(UNASSIGNED);
        this.pending = new JCheckBox(PENDING);
        this.active = new JCheckBox(ACTIVE);
        this.completed = new JCheckBox(COMPLETED);
        this.canceledWithFills = new JCheckBox(CANCELED_WITH_FILLS);
        this.canceledNoFills = new JCheckBox(CANCELED_NO_FILLS);
        this.rejected = new JCheckBox(REJECTED);

        this.basketType = basketType;

        // can't have an active order
        if (BasketType.ORDERS == basketType) {
            active.setEnabled(false);
        }

        this.clear = new JButton(CLEAR);
        clear.addActionListener(new FUSelectDialog.ClearActionListener());
        // The border is hidden until HiliteAdapter shows it on hover, so applyRolloverBorder's
        // line appears only while the pointer is over the button.
        clear.setBorderPainted(false);
        clear.setFocusPainted(false);
        clear.setContentAreaFilled(false);
        clear.setMargin(new Insets(1, 2, 2, 2));
        clear.addMouseListener(new HiliteAdapter());
        applyRolloverBorder(clear);

        this.close = new JButton(CLOSE);
        close.addActionListener(new FUSelectDialog.CloseActionListener());
        close.setBorderPainted(false);
        close.setFocusPainted(false);
        close.setContentAreaFilled(false);
        close.setMargin(new Insets(1, 1, 1, 1));
        close.addMouseListener(new HiliteAdapter());
        applyRolloverBorder(close);

        final JLabel label = new JLabel(SHOW_ONLY);
        label.setFont(LAFSettings.getDialogFont());
        // Giving the label the Close button's height makes the header row as tall as the button
        // rows.
        label.setPreferredSize(new Dimension(label.getPreferredSize().width, close.getPreferredSize().height));
        label.setForeground(SEPARATOR_FG_COLOR);
        label.setHorizontalTextPosition(JLabel.CENTER);
        final JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
        labelPanel.add(Box.createHorizontalGlue());
        labelPanel.add(label);
        labelPanel.add(Box.createHorizontalGlue());
        labelPanel.setBackground(SEPARATOR_BG_COLOR);
        labelPanel.setBorder(BorderFactory.createLineBorder(SEPARATOR_FG_COLOR));

        final JPanel clearPanel = new JPanel(new BorderLayout());
        clearPanel.setBackground(UIManager.getColor("PopupMenu.background"));
        clearPanel.add(clear, BorderLayout.CENTER);

        // Stacks the rows top to bottom: header, Clear, the two assignment boxes, the six status
        // boxes, then Close, with separators between groups.
        final JPanel menuPanel = new JPanel();
        menuPanel.setLayout(new BoxLayout(menuPanel, BoxLayout.Y_AXIS));
        menuPanel.add(labelPanel);
        menuPanel.add(new JPopupMenu.Separator());
        menuPanel.add(clearPanel);
        menuPanel.add(new JPopupMenu.Separator());
        menuPanel.add(createMenuPanel(assigned));
        menuPanel.add(createMenuPanel(unassigned));
        menuPanel.add(new JPopupMenu.Separator());
        menuPanel.add(createMenuPanel(pending));
        menuPanel.add(createMenuPanel(active));
        menuPanel.add(createMenuPanel(completed));
        menuPanel.add(createMenuPanel(canceledWithFills));
        menuPanel.add(createMenuPanel(canceledNoFills));
        menuPanel.add(createMenuPanel(rejected));
        menuPanel.add(new JPopupMenu.Separator());

        final JPanel closePanel = new JPanel(new BorderLayout());
        closePanel.setBackground(UIManager.getColor("PopupMenu.background"));
        closePanel.add(close, BorderLayout.CENTER);
        menuPanel.add(closePanel);

        menuPanel.setBorder(BorderFactory.createLineBorder(SEPARATOR_BG_COLOR));
        menuPanel.setBackground(UIManager.getColor("PopupMenu.background"));

        View.changeFontStatic(menuPanel, LAFSettings.getDialogFont());

        this.add(menuPanel, BorderLayout.CENTER);
    }

    /**
     * Wraps a checkbox in a horizontal box with trailing glue, which keeps the checkbox
     * left-aligned in the wider menu. It also gives the checkbox the look-and-feel's checkbox menu
     * item colours, so the rows look like a popup menu.
     */
    private JPanel createMenuPanel(JCheckBox button) {
        final Color fgColor = UIManager.getColor("CheckBoxMenuItem.foreground");
        button.setForeground(fgColor);
        final Color bgColor = UIManager.getColor("CheckBoxMenuItem.background");
        button.setBackground(bgColor);

        final JPanel panel = new JPanel();
        panel.setBackground(UIManager.getColor("PopupMenu.background"));
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(button);
        panel.add(Box.createHorizontalGlue());
        return panel;
    }

    /**
     * Closing commits the selection: flushSelected both rebuilds the filter set and hides the
     * dialog.
     */
    private class CloseActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            flushSelected();
        }

    }

    /**
     * Unticks all eight boxes but leaves selectedFilters and filterText alone; the change is
     * committed only on the next flushSelected. The event argument is never read, which lets
     * setSelectedFilters call this with null.
     */
    private class ClearActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            assigned.setSelected(false);
            unassigned.setSelected(false);
            pending.setSelected(false);
            active.setSelected(false);
            completed.setSelected(false);
            canceledWithFills.setSelected(false);
            canceledNoFills.setSelected(false);
            rejected.setSelected(false);
            rejected.setSelected(false);
        }

    }

    /**
     * Discards the previous selection and adds one new filter per ticked box. A disabled Active
     * box can still report selected if it was ticked before, so the check depends on isSelected,
     * not on whether the box is enabled.
     */
    public void flushSelected() {
        selectedFilters.clear();
        if (active.isSelected()) {
            final FuFilter filter = new ActiveFuFilter();
            selectedFilters.add(filter);
        }
        if (assigned.isSelected()) {
            final FuFilter filter = new AssignedFuFilter();
            selectedFilters.add(filter);
        }
        if (canceledWithFills.isSelected()) {
            final FuFilter filter = new CanceledWithFillsFuFilter();
            selectedFilters.add(filter);
        }
        if (canceledNoFills.isSelected()) {
            final FuFilter filter = new CanceledNoFillsFuFilter();
            selectedFilters.add(filter);
        }
        if (rejected.isSelected()) {
            final FuFilter filter = new RejectedFuFilter();
            selectedFilters.add(filter);
        }
        if (completed.isSelected()) {
            final FuFilter filter = new CompletedFuFilter();
            selectedFilters.add(filter);
        }
        if (pending.isSelected()) {
            final FuFilter filter = new PendingFuFilter();
            selectedFilters.add(filter);
        }
        if (unassigned.isSelected()) {
            final FuFilter filter = new UnassignedFuFilter();
            selectedFilters.add(filter);
        }
        // The description follows this method's check order, not the menu order. With Pending and
        // Active ticked, for example, the active label comes first, then a comma, then the pending
        // label. With nothing ticked the description is an empty string.
        final String description = FuFilter.getFilterDescription(selectedFilters);
        setFilterText(description);
        this.setVisible(false);
    }

    /**
     * Shows a button's border while the pointer is over it and hides it again on exit. It casts
     * the event source to JButton, so it must only be attached to buttons.
     */
    private static class HiliteAdapter extends MouseAdapter {

        @Override
        public void mouseEntered(MouseEvent e) {
            JButton button = (JButton) e.getSource();
            button.setBorderPainted(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            JButton button = (JButton) e.getSource();
            button.setBorderPainted(false);
        }
    }

    /**
     * Builds a compound border whose total thickness equals the button's current insets. The outer
     * empty border takes one pixel less on each side, and the 1-pixel line fills that gap, so the
     * button keeps its size when the border is painted. For example, insets 2,3,2,3 give an empty
     * border of 1,2,1,2 plus the line, which is 2,3,2,3 again.
     */
    public void applyRolloverBorder(JButton button) {
        Insets insets = button.getInsets();
        Border buttonBorder = BorderFactory.createEmptyBorder(insets.top - 1, insets.left - 1, insets.bottom - 1, insets.right - 1);
        Border buttonRolloverBorder = BorderFactory.createLineBorder(SEPARATOR_BG_COLOR);
        button.setBorder(BorderFactory.createCompoundBorder(buttonBorder, buttonRolloverBorder));
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Built from the committed set, not from filterText, so it reflects the last flushSelected or
     * setSelectedFilters even when filterText was set separately.
     */
    public List<String> getFilterTextList() {
        return FuFilter.getFilterDescriptions(selectedFilters);
    }

    /**
     * Returns a snapshot copy, so later changes to the set do not show through the returned list
     * and the list cannot be changed.
     */
    public List<FuFilter> getSelectedFilters() {
        return ImmutableList.copyOf(selectedFilters);
    }

    /**
     * A null or empty list leaves the set empty. After the clear below, every checkbox is
     * unticked.
     */
    public void setSelectedFilters(List<FuFilter> selectedFilters) {
        this.selectedFilters.clear();
        if (selectedFilters != null && !selectedFilters.isEmpty()) {
            for (FuFilter filter : selectedFilters) {
                if(BasketType.ORDERS == basketType && filter.getFuType() == FuType.ACTIVE){
                    continue;
                }
                this.selectedFilters.add(filter);
            }
        }
        // Unticking every box first matters because updateSelectedItems only ticks boxes. Without
        // it, boxes from an earlier selection would stay ticked.
        new ClearActionListener().actionPerformed(null);
        updateSelectedItems();
    }

    /**
     * Ticks the checkbox for each committed filter's FuType. All eight types have a case here, and
     * boxes that are already ticked stay ticked.
     */
    private void updateSelectedItems() {
        for(FuFilter filter : selectedFilters){
            switch (filter.getFuType()){
                case ASSIGNED:
                    assigned.setSelected(true);
                    break;
                case UNASSIGNED:
                    unassigned.setSelected(true);
                    break;
                case PENDING:
                    pending.setSelected(true);
                    break;
                case ACTIVE:
                    active.setSelected(true);
                    break;
                case CANCELED_WITH_FILLS:
                    canceledWithFills.setSelected(true);
                    break;
                case CANCELED_NO_FILLS:
                    canceledNoFills.setSelected(true);
                    break;
                case REJECTED:
                    rejected.setSelected(true);
                    break;
                case COMPLETED:
                    completed.setSelected(true);
                    break;
            }
        }
    }
}
