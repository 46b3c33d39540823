/*
 * Builds a filter panel for one table column: two icon buttons, a search field, a checkbox list of
 * the column's distinct values, and OK/Cancel buttons. Callers fill the list with
 * setFilterableData and pre-check entries with setSelectedFilterData. They attach an
 * ActionListener that receives OK_ACTION or CANCEL_ACTION, then read back getFilterList or
 * getConditionalString. In DEFAULT mode typing narrows the list by the search text; in CONDITIONAL
 * mode the field accepts only digits and > < ! = . and its text is read as one predicate. A key
 * dispatcher is registered with the global focus manager on construction, so dispose must be
 * called to remove it, fire CFS_CLOSE and drop all listeners.
 */
package com.rentazo.fa.view.common.ui;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.common.ui.checkboxlist.CheckBoxList;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.preferences.fields.TMFieldsKeyEventDispatcher;
import com.rentazo.fa.view.tm.preferences.fields.TMSearchPanel;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Optional;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ColumnFilterJTable {
    private static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
    private static final Icon CHECK_ICON = ViewDefaults.getGreenCheckSmall();
    private static final Icon RED_X_ICON = ViewDefaults.getRedXXSmall();
    /**
     * Action command on the OK button, so one shared ActionListener can tell OK from Cancel by the
     * event's command.
     */
    public static final String OK_ACTION = "ok.action";
    public static final String CANCEL_ACTION = "cancel.action";
    /**
     * Property name fired from dispose with old value false and new value true, reaching listeners
     * before they are all removed.
     */
    public static final String CFS_CLOSE = "cfs.do.close";

    /**
     * DEFAULT filters the checkbox list live by typed text; CONDITIONAL restricts typed characters
     * and never filters the list.
     */
    public enum FilterMode {
        DEFAULT, CONDITIONAL
    }

    private final JPanel fPanel;
    private final CheckBoxList<ColumnFilterPredicate> checkBoxList;
    private final JToggleButton showChecked;
    private final JButton clearChecked;
    private final JButton ok;
    private final JButton cancel;
    /**
     * Remembered so dispose can detach it from both buttons; only the most recently set listener
     * is kept here.
     */
    private Optional<ActionListener> actionListener = Optional.empty();
    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final TMSearchPanel searchPanel;
    private final TMFieldsKeyEventDispatcher keyDispatcher;
    private final FilterMode filterMode;
    /**
     * Column index stamped on every predicate this panel builds, both the list entries and the
     * conditional one.
     */
    private final int filterColumn;

    public ColumnFilterJTable(FilterMode filterMode, int filterColumn) {
        this.filterMode = filterMode;
        this.filterColumn = filterColumn;
        checkBoxList = new CheckBoxList<>();
        searchPanel = new TMSearchPanel();
        Color bg = Color.WHITE;
        Color fg = Color.BLACK;
        LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
        // Without a current theme the buttons keep the white background and black foreground set
        // above.
        if (theme != null) {
            bg = theme.getTextBgColor();
            fg = theme.getTextFgColor();
        }
        // hidemode 3 makes hidden components take no space, and ins 0 removes the panel's insets.
        fPanel = new JPanel(new MigLayout("hidemode 3, ins 0"));
        // Create button that displays checked items only.
        showChecked = new JToggleButton(CHECK_ICON);
        showChecked.setOpaque(true);
        showChecked.setBackground(bg);
        showChecked.setForeground(fg);
        showChecked.setBorderPainted(false);
        showChecked.setFocusPainted(false);
        showChecked.setToolTipText("Show checked items");
        showChecked.setPreferredSize(new Dimension(CHECK_ICON.getIconWidth(), CHECK_ICON.getIconHeight()));
        // While selected, the list shows only checked entries; deselecting shows all entries
        // again.
        showChecked.addActionListener(e -> checkBoxList.setCheckedFilterEnabled(showChecked.isSelected()));
        // Create button that clears checked items.
        clearChecked = new JButton(RED_X_ICON);
        clearChecked.setOpaque(true);
        clearChecked.setBackground(bg);
        clearChecked.setForeground(fg);
        clearChecked.setBorderPainted(false);
        clearChecked.setFocusPainted(false);
        clearChecked.setToolTipText("Clear checked items");
        clearChecked.setPreferredSize(new Dimension(RED_X_ICON.getIconWidth(), RED_X_ICON.getIconHeight()));
        clearChecked.addActionListener(e -> checkBoxList.clearChecked());

        ok = new JButton("OK");
        ok.setActionCommand(OK_ACTION);
        cancel = new JButton("Cancel");
        cancel.setActionCommand(CANCEL_ACTION);
        JScrollPane scrollPane = new JScrollPane(checkBoxList.getComponent());
        // split 3 puts both icon buttons and the search panel on one row; sg gives the two buttons
        // one size group and wmax caps each at 10 pixels over its preferred width.
        fPanel.add(showChecked, "gap 1 0 0 0, growy, pushy, wmax pref+10px, sg, split 3");
        fPanel.add(clearChecked, "gap 1 0 0 0, growy, pushy, wmax pref+10px, sg");
        // wrap 0 ends the row with no gap, so the list sits directly under the search field.
        fPanel.add(searchPanel.getComponent(), "growx, pushx, wrap 0");
        fPanel.add(scrollPane, "push, grow, wrap");
        // The ok and cancel tags let MigLayout order the two buttons by the platform's button
        // convention.
        fPanel.add(ok, "split 2, tag ok");
        fPanel.add(cancel, "tag cancel");

        // The dispatcher is added to the application-wide focus manager, so it stays active until
        // dispose removes it.
        keyDispatcher = new TMFieldsKeyEventDispatcher(getComponent(), searchPanel.getTextComponent());
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);

        searchPanel.setInitialFocus();
        searchPanel.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                char keyChar = e.getKeyChar();
                // Enter and Escape act as OK and Cancel from the search field; consuming the event
                // keeps the character out of the field.
                if (keyChar == KeyEvent.VK_ENTER) {
                    ok.doClick();
                    e.consume();
                } else if (keyChar == KeyEvent.VK_ESCAPE) {
                    cancel.doClick();
                    e.consume();
                } else if (filterMode == FilterMode.CONDITIONAL &&
                        // conditional mode only accepts digits and >, <, !, =, .
                        !Character.isDigit(keyChar) &&
                        keyChar != '>' &&
                        keyChar != '<' &&
                        keyChar != '!' &&
                        keyChar != '=' &&
                        keyChar != '.') {
                    // Consuming drops the character, so typing 'a' after ">5" leaves the field
                    // showing ">5".
                    e.consume();
                } else if (filterMode == FilterMode.DEFAULT) {
                    // keyTyped runs before the field applies the key, so the text is read
                    // afterwards to get what the field shows.
                    SwingUtilities.invokeLater(() -> checkBoxList.setFilterText(searchPanel.getText()));
                }
            }
        });
        setComponentNames();
    }

    /**
     * Set on the first dispose call; later calls return at once, so CFS_CLOSE fires only once.
     */
    private boolean disposed = false;
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        checkBoxList.dispose();
        // Fired before the listeners are removed below, so registered listeners still receive the
        // close event.
        support.firePropertyChange(CFS_CLOSE, false, true);

        // Only the listener remembered by setActionListener is detached; any added some other way
        // stay on the buttons.
        if (actionListener.isPresent()) {
            ok.removeActionListener(actionListener.get());
            cancel.removeActionListener(actionListener.get());
            actionListener = Optional.empty();
        }
        // Loops over an array snapshot, so removing each listener does not disturb the iteration.
        PropertyChangeListener[] listeners = support.getPropertyChangeListeners();
        for (PropertyChangeListener listener : listeners) {
            support.removePropertyChangeListener(listener);
        }
    }

    public void setInitialFocus() {
        searchPanel.setInitialFocus();
    }

    private void setComponentNames() {
        ok.setName("button.ok");
        cancel.setName("button.cancel");
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        support.addPropertyChangeListener(propertyChangeListener);
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        support.removePropertyChangeListener(propertyChangeListener);
    }

    public JPanel getComponent() {
        return fPanel;
    }

    public void autoSize() {
        // Sizes the panel to what its current content prefers, then revalidates so the children
        // are laid out at that size.
        fPanel.setSize(fPanel.getPreferredSize());
        fPanel.revalidate();
    }

    public void setLocation(int x, int y) {
        fPanel.setLocation(x, y);
    }

    public void setSize(int width, int height) {
        // Clamps each dimension to at least 10 pixels, so (4, 300) becomes (10, 300).
        if (width < 10) {
            width = 10;
        }
        if (height < 10) {
            height = 10;
        }
        Dimension dim = new Dimension(width, height);
        setSize(dim);
    }

    public void setSize(Dimension dim) {
        fPanel.setSize(dim);
        // Preferred size is set too, so a later autoSize returns this size instead of measuring
        // the content again.
        fPanel.setPreferredSize(dim);
        fPanel.revalidate();
    }

    /**
     * Each call adds the listener to both buttons without removing an earlier one, while only this
     * latest one is remembered for dispose.
     */
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = Optional.ofNullable(actionListener);
        ok.addActionListener(actionListener);
        cancel.addActionListener(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        // Forgets the remembered listener even when a different one is passed in.
        this.actionListener = Optional.empty();
        ok.removeActionListener(actionListener);
        cancel.removeActionListener(actionListener);
    }

    public void doExternalClose() {
        // Closing through Cancel means the ActionListener sees CANCEL_ACTION exactly as for a user
        // click.
        cancel.doClick();
    }

    public int getPreferredWidth() {
        // Revalidates so preferred sizes reflect current content; a list width of 150 and a search
        // width of 140 give max(150, 160) = 160.
        fPanel.revalidate();
        return Math.max(
                checkBoxList.getComponent().getPreferredSize().width,
                searchPanel.getComponent().getPreferredSize().width + 20
        );
    }

    public ImmutableList<ColumnFilterPredicate> getFilterList() {
        // The result is an immutable copy, so later checking or unchecking does not change it.
        return ImmutableList.copyOf(checkBoxList.getChecked());
    }

    public void setSelectedFilterData(List<ColumnFilterPredicate> filterData) {
        setSelectedData(filterData);
    }

    public void setSelectedConditionalString(String searchStr) {
        searchPanel.getTextComponent().setText(searchStr);
    }

    private void setSelectedData(Iterable<ColumnFilterPredicate> selectedData) {
        // Entries the list does not contain are skipped, so selections for values absent from the
        // current data are ignored.
        for (ColumnFilterPredicate fp : selectedData) {
            if (checkBoxList.contains(fp)) {
                checkBoxList.setChecked(fp, true);
            }
        }
    }

    public void setFilterableData(List<Object> data) {
        // Each value becomes a predicate built from its toString. The natural-order set sorts by
        // that string and drops equal strings, so values 10, 9, 10 become "10", "9".
        ImmutableSortedSet.Builder<ColumnFilterPredicate> fpBuilder = ImmutableSortedSet.naturalOrder();
        List<ColumnFilterPredicate> filterData = Lists.transform(data, new StringFilterDataFunction(filterColumn));
        fpBuilder.addAll(filterData);

        // Clearing first makes each call replace the entries; earlier checks are lost, so
        // setSelectedFilterData must come after this call.
        checkBoxList.clear();
        Iterables.addAll(checkBoxList, fpBuilder.build());
    }

    public FilterMode getFilterMode() {
        return filterMode;
    }

    /**
     * Wraps the raw search text, such as ">=5", as one predicate on this column without parsing
     * it.
     */
    public ColumnFilterPredicate getConditionalString() {
        return new ColumnFilterPredicate.Builder()
                .data(searchPanel.getText())
                .column(filterColumn)
                .build();
    }

    public int getFilterColumn() {
        return filterColumn;
    }

    /**
     * Used by setFilterableData to turn each cell value into a predicate on the given column
     * through its toString.
     */
    public static class StringFilterDataFunction implements Function<Object, ColumnFilterPredicate> {
        final int filterColumn;

        public StringFilterDataFunction(int filterColumn) {
            this.filterColumn = filterColumn;
        }

        @Override
        public ColumnFilterPredicate apply(Object object) {
            return new ColumnFilterPredicate.Builder()
                    .data(object.toString())
                    .column(filterColumn)
                    .build();
        }
    }
}
