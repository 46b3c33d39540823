/*
 * A filter panel for one column: a check-box list of FieldPredicate items with a search box,
 * toggles to show only checked items or open a compare panel, a clear button, and OK and Cancel
 * buttons. The owner fills it with setAllItems and then setCheckedItems, and attaches a listener
 * that receives OK_ACTION or CANCEL_ACTION. On OK the owner reads getCheckedList, and it must call
 * dispose to unregister the focus manager key dispatcher and list listeners. The compare panel
 * calls back through the ColumnFieldView methods to add or remove predicates, and an extra table
 * column lets the user delete compare-sourced predicates.
 */
package com.rentazo.fa.view.tm.filter;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.field.ColumnFieldProvider;
import com.rentazo.fa.data.tm.field.FormatColumnFieldProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.checkboxlist.CheckBoxList;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.common.FilterDocumentListener;
import com.rentazo.fa.view.tm.preferences.fields.TMFieldsKeyEventDispatcher;
import com.rentazo.fa.view.tm.preferences.fields.TMSearchPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.AbstractCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class ColumnFilterList extends JPanel implements CompareFilterPanel.ColumnFieldView {

    private static final Icon CHECK_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/greencheck.svg", 14);
    private static final Icon RED_X_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/redx.svg", 14);
    private static final Icon ADD_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gtabulartool.svg", 14);
    /**
     * Action commands the owner's listener uses to tell OK and Cancel apart.
     */
    public static final String OK_ACTION = "ok.action";
    public static final String CANCEL_ACTION = "cancel.action";
    private static final String CMD_REMOVE = "cmd.remove";

    private final CheckBoxList<FieldPredicate> checkBoxList = new CheckBoxList<>();
    private final JToggleButton addItems;
    private final JToggleButton showChecked;
    private final JButton clearChecked;
    private final JButton ok;
    private final JButton cancel;
    /**
     * The listener given to setActionListener, kept so dispose can detach it from both buttons.
     */
    private Optional<ActionListener> actionListener = Optional.empty();

    private final TMSearchPanel searchPanel = new TMSearchPanel();
    private final TMFieldsKeyEventDispatcher keyDispatcher;
    private final FilterDocumentListener<FieldPredicate> filterDocumentListener;
    private CompareFilterPanel comparePanel;
    private ColumnFieldProvider provider;

    public ColumnFilterList(ColumnFieldProvider provider) {
        this.provider = provider;
        // hidemode 3 lets the hidden compare panel take no space in the layout.
        setLayout(new MigLayout("hidemode 3, ins 0"));
        initList();
        // The compare panel gets this panel as its ColumnFieldView, so predicates it builds return
        // through addFieldPredicate and getColumnFieldProvider.
        comparePanel = new CompareFilterPanel(this);

        addItems = new JToggleButton(ADD_ICON);
        addItems.setOpaque(true);
        addItems.setBorderPainted(false);
        addItems.setFocusPainted(false);
        addItems.addActionListener(e -> {
            // The toggle's selected state alone drives compare panel visibility. The panel starts
            // hidden, so the toggle starts unselected to match.
            comparePanel.setVisible(addItems.isSelected());
        });

        showChecked = new JToggleButton(CHECK_ICON);
        showChecked.setOpaque(true);
        showChecked.setBorderPainted(false);
        showChecked.setFocusPainted(false);
        showChecked.setToolTipText("Show checked items");
        showChecked.addActionListener(e -> {
            // While selected, the list shows only checked predicates.
            checkBoxList.setCheckedFilterEnabled(showChecked.isSelected());
        });

        clearChecked = new JButton(RED_X_ICON);
        clearChecked.setOpaque(true);
        clearChecked.setBorderPainted(false);
        clearChecked.setFocusPainted(false);
        clearChecked.setToolTipText("Clear checked items");
        clearChecked.addActionListener(e -> {
            checkBoxList.clearChecked();
        });

        ok = new JButton("OK");
        ok.setActionCommand(OK_ACTION);
        cancel = new JButton("Cancel");
        cancel.setActionCommand(CANCEL_ACTION);
        JPanel okCancelPanel = new JPanel(new MigLayout());
        // The shared size group sg okcancel makes both buttons the same size, and pushx
        // right-aligns them.
        okCancelPanel.add(ok, "pushx, ax right, sg okcancel");
        okCancelPanel.add(cancel, "sg okcancel");

        JScrollPane scrollPane = new JScrollPane(checkBoxList.getComponent());
        scrollPane.getViewport().setBackground(LAFSettings.getTextBgColor());

        JPanel toolsPanel = new JPanel(new MigLayout("ins 1 0 0 0"));
        toolsPanel.add(addItems);
        toolsPanel.add(showChecked);
        toolsPanel.add(clearChecked);
        searchPanel.getTextComponent().setColumns(5);
        toolsPanel.add(searchPanel.getComponent(), "pushx, growx");
        add(toolsPanel, "pushx, growx, wrap");
        add(comparePanel, "push, grow, wrap");
        // The list takes the remaining center space, with OK and Cancel docked underneath.
        add(scrollPane, "dock center");
        add(okCancelPanel, "dock south");

        View.changeFontStatic(this, LAFSettings.getDialogFont());
        setComponentNames();

        keyDispatcher = new TMFieldsKeyEventDispatcher(this, searchPanel.getTextComponent());
        filterDocumentListener = new FilterDocumentListener<>(searchPanel.getTextComponent(), checkBoxList);
        // The dispatcher is registered with the current keyboard focus manager, not with this
        // panel, so it stays active until dispose removes it.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
        searchPanel.setInitialFocus();
        comparePanel.setVisible(false);
        // Preferred width is the laid-out minimum plus the search field's preferred width, giving
        // the search box extra room. Preferred height stays at the minimum.
        Dimension minSize = getMinimumSize();
        int prefWidth = minSize.width + searchPanel.getTextComponent().getPreferredSize().width;
        setPreferredSize(new Dimension(prefWidth, minSize.height));
    }

    private void initList() {
        RemoveRenderer removeRenderer = new RemoveRenderer();
        JTable table = checkBoxList.getComponent();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // The remove column gets model index equal to the current column count and width 10, and
        // one RemoveRenderer instance both renders and edits it.
        TableColumn tableColumn = new TableColumn(table.getColumnCount(), 10, removeRenderer, removeRenderer);
        table.addColumn(tableColumn);
    }

    public JButton getOKButton() {
        return ok;
    }

    public JButton getCancelButton() {
        return cancel;
    }

    public void setAllItems(Collection<FieldPredicate> items) {
        // Replaces every item. Check states for the new items are applied afterwards with
        // setCheckedItems.
        checkBoxList.clear();
        checkBoxList.addAll(items);
    }

    public void setCheckedItems(Collection<FieldPredicate> checkedItems) {
        // A null collection means there is nothing to check.
        if (checkedItems == null) {
            return;
        }

        for (FieldPredicate checkedItem : checkedItems) {
            checkBoxList.setChecked(checkedItem, true);
        }
    }

    public void clearCheckedItems(Collection<FieldPredicate> checkedItems) {
        for (FieldPredicate checkedItem : checkedItems) {
            checkBoxList.setChecked(checkedItem, false);
        }
    }

    public void setCheckedItem(FieldPredicate item, boolean isChecked) {
        checkBoxList.setChecked(item, isChecked);
    }

    private boolean disposed = false;

    public void dispose() {
        // Repeat calls return early, so the dispatcher and listeners are released only once.
        if (disposed) {
            return;
        }
        disposed = true;
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);
        filterDocumentListener.dispose();
        checkBoxList.dispose();
        if (actionListener.isPresent()) {
            ok.removeActionListener(actionListener.get());
            cancel.removeActionListener(actionListener.get());
            actionListener = Optional.empty();
        }
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void setInitialFocus() {
        searchPanel.setInitialFocus();
    }

    private void setComponentNames() {
        ok.setName("filter_checkbox_list.button.ok");
        cancel.setName("filter_checkbox_list.button.cancel");
        showChecked.setName("filter_checkbox_list.showChecked");
        clearChecked.setName("filter_checkbox_list.clearChecked");
        checkBoxList.getComponent().setName("filter_checkbox_list.checkBoxList");
    }

    public void doExternalClose() {
        // An outside close goes through the Cancel button, so the owner's listener sees
        // CANCEL_ACTION as if the user clicked it.
        cancel.doClick();
    }

    public void setActionListener(ActionListener actionListener) {
        // Each call adds the listener to both buttons and replaces the stored reference that
        // dispose uses to detach.
        this.actionListener = Optional.ofNullable(actionListener);
        ok.addActionListener(actionListener);
        cancel.addActionListener(actionListener);
    }

    public void removeActionListener(ActionListener actionListener) {
        this.actionListener = Optional.empty();
        ok.removeActionListener(actionListener);
        cancel.removeActionListener(actionListener);
    }

    public ImmutableList<FieldPredicate> getCheckedList() {
        // A copy, so later check changes in the list do not alter the returned value.
        return ImmutableList.copyOf(checkBoxList.getChecked());
    }

    @Override
    public ColumnFieldProvider getColumnFieldProvider() {
        return provider;
    }

    @Override
    public void addFieldPredicate(FieldPredicate fieldPredicate) {
        // Predicates from the compare panel are inserted at the top of the list and start checked.
        checkBoxList.add(0, fieldPredicate);
        checkBoxList.setChecked(fieldPredicate, true);
    }

    @Override
    public void removeFieldPredicate(FieldPredicate fieldPredicate) {
        checkBoxList.remove(fieldPredicate);
    }

    /**
     * One button serves as both renderer and editor for the remove column. Only predicates whose
     * data source is COMPARE get the red X icon; other rows show a blank button.
     */
    class RemoveRenderer extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {
        final JButton removeButton = new JButton();
        private Object editorValue = null;

        private RemoveRenderer() {
            removeButton.setActionCommand(CMD_REMOVE);
            removeButton.setFocusPainted(false);
            removeButton.setBorderPainted(false);
            removeButton.addActionListener(this);
        }

        @Override
        public Object getCellEditorValue() {
            return editorValue;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // editorValue is reset when each edit starts and set only for COMPARE predicates, so
            // clicking a blank button removes nothing.
            editorValue = null;
            Icon icon = null;

            if (value instanceof FieldPredicate) {
                FieldPredicate fieldPredicate = (FieldPredicate) value;

                if (fieldPredicate.getFilterDataSource() == FieldPredicate.FilterDataSource.COMPARE) {
                    icon = ViewDefaults.getRedXXSmall();
                    editorValue = value;
                }
            }

            removeButton.setText("");
            removeButton.setIcon(icon);
            return removeButton;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Icon icon = null;

            if (value instanceof FieldPredicate) {
                FieldPredicate fieldPredicate = (FieldPredicate) value;

                if (fieldPredicate.getFilterDataSource() == FieldPredicate.FilterDataSource.COMPARE) {
                    icon = ViewDefaults.getRedXXSmall();
                }
            }

            removeButton.setText("");
            removeButton.setIcon(icon);
            return removeButton;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Editing is stopped first, ending the table's edit session before the row list
            // changes.
            fireEditingStopped();

            switch (e.getActionCommand()) {
            case CMD_REMOVE:
                if (editorValue != null) {
                    // The predicate is removed from the list and also unchecked, so it drops out
                    // of the checked set.
                    checkBoxList.remove(editorValue);
                    if (editorValue instanceof FieldPredicate) {
                        checkBoxList.setChecked((FieldPredicate) editorValue, false);
                    }
                }

                break;
            }
        }
    }

    /**
     * Standalone demo that shows the panel in a frame with five sample predicates and marks two of
     * them for checking.
     */
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            LookAndFeelUtil.installLafNimbus();
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            TMField symbolField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-19");
            FormatColumnFieldProvider provider = new FormatColumnFieldProvider(symbolField);

            ColumnFilterList filterCheckBox = new ColumnFilterList(provider);
            frame.add(filterCheckBox, BorderLayout.CENTER);
            frame.setSize(400, 250);
            frame.setVisible(true);

            List<FieldPredicate> testItems = Stream.of("dog", "cat", "rooster", "mouse", "goat")
                .map(s -> new FieldPredicate.Builder(provider).leftOperand(s).build())
                .collect(ImmutableList.toImmutableList());
            List<FieldPredicate> checkedItems = Stream.of("cat", "mouse")
                .map(s -> new FieldPredicate.Builder(provider).leftOperand(s).build())
                .collect(ImmutableList.toImmutableList());

            filterCheckBox.setAllItems(testItems);
            filterCheckBox.setCheckedItems(checkedItems);
        });
    }
}
