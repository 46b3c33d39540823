/*
 * Builds a Swing preferences panel for editing two ordered lists of conditional colors, one for
 * rows and one for cells, for a given basket type. Each list is shown in a JList backed by a
 * private list model that holds rebuilt copies of the entries. Beside each list sits a column of
 * buttons: add, edit and delete are routed through this panel's actionPerformed by command string,
 * and the arrow buttons run inner actions that call reorderSelectedItem. Add and edit open a
 * ColorTMFields dialog whose OK action alone changes the model, while any dialog action closes its
 * window.
 */
package com.rentazo.fa.view.tm.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ArrowIcon;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Serves as the ActionListener for the six text buttons only; the four arrow buttons carry their
 * own Action objects and never reach actionPerformed here.
 */
public class TMConditionalColorPanel extends JPanel implements ActionListener {
    /**
     * The resource bundle is resolved once at class load, so every label below is fixed for the
     * life of the class.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String ROW_TITLE_STRING = STRINGS.getString("tm.conditionalcolors.rowtitle");
    private static final String CELL_TITLE_STRING = STRINGS.getString("tm.conditionalcolors.celltitle");
    private static final String ADD_BUTTON_STRING = STRINGS.getString("tm.conditionalcolors.addbutton");
    private static final String EDIT_BUTTON_STRING = STRINGS.getString("tm.conditionalcolors.editbutton");
    private static final String DEL_BUTTON_STRING = STRINGS.getString("tm.conditionalcolors.delbutton");

    /**
     * These command strings link each text button to a case in actionPerformed, so a value changed
     * here must change there too; two equal values would be rejected as duplicate case labels.
     */
    private static final String CMD_ROW_ADD = "cmd.row.add";
    private static final String CMD_ROW_EDIT = "cmd.row.edit";
    private static final String CMD_ROW_DEL = "cmd.row.del";
    private static final String CMD_CELL_ADD = "cmd.cell.add";
    private static final String CMD_CELL_EDIT = "cmd.cell.edit";
    private static final String CMD_CELL_DEL = "cmd.cell.del";
    /**
     * Float channels of 0.1 map to about 26 of 255; getLighter returns this for pure black,
     * because scaling black by any factor yields black again.
     */
    private static final Color LIGHTER_BLACK = new Color(0.1f, 0.1f, 0.1f);
    private JList<ConditionalColor> rowConditionsList;
    private JList<ConditionalColor> cellConditionsList;
    private JButton rowAddButton;
    private JButton rowEditButton;
    private JButton rowDelButton;
    private JButton rowUpButton;
    private JButton rowDownButton;
    private JButton cellAddButton;
    private JButton cellEditButton;
    private JButton cellDelButton;
    private JButton cellUpButton;
    private JButton cellDownButton;
    /**
     * Passed to every ColorTMFields editor, and it decides the isTarget default of newly added
     * entries.
     */
    private final BasketType basketType;

    /**
     * Both initial lists are copied entry by entry into new models, so later changes to the
     * caller's lists do not show here; a null list fails with NullPointerException when setColors
     * iterates it.
     */
    public TMConditionalColorPanel(BasketType basketType, String panelName,
            ArrayList<ConditionalColor> initialRowColors, ArrayList<ConditionalColor> initialCellColors) {
        super();
        this.basketType = basketType;
        setName(panelName);

        // initComponents later installs a FormLayout, so the final arrangement of the two sections
        // comes from there.
        BorderLayout layout = new BorderLayout(5, 5);
        setLayout(layout);
        this.initComponents(initialRowColors, initialCellColors);
    }

    private void initComponents(ArrayList<ConditionalColor> initialRowColors,
            ArrayList<ConditionalColor> initialCellColors) {
        // Create panel for the Rows Colors
        JPanel rowPanel = new JPanel(new BorderLayout());
        rowConditionsList = new JList<>(new ConditionalColorListModel(initialRowColors));
        rowConditionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        rowConditionsList.setCellRenderer(new ListboxColoredRenderer());

        // Preselecting the first entry lets edit, delete and the arrows act at once; an empty list
        // keeps selection index -1, which those handlers treat as "nothing selected".
        if (rowConditionsList.getModel().getSize() != 0) {
            rowConditionsList.setSelectedIndex(0);
        }
        JScrollPane rowScrollPane = new JScrollPane(rowConditionsList);
        rowScrollPane.setViewportView(rowConditionsList);

        JPanel rowButtonPanel = createRowButtonPanel();

        rowPanel.add(rowScrollPane, BorderLayout.CENTER);
        rowPanel.add(rowButtonPanel, BorderLayout.EAST);
        rowPanel.add(new JLabel(ROW_TITLE_STRING), BorderLayout.NORTH);

        // Create panel for Cell Colors
        JPanel cellPanel = new JPanel(new BorderLayout());
        cellConditionsList = new JList<>(new ConditionalColorListModel(initialCellColors));
        cellConditionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        cellConditionsList.setCellRenderer(new ListboxColoredRenderer());

        if (cellConditionsList.getModel().getSize() != 0) {
            cellConditionsList.setSelectedIndex(0);
        }
        JScrollPane cellScrollPane = new JScrollPane(cellConditionsList);

        JPanel cellButtonPanel = createCellButtonPanel();

        cellPanel.add(cellScrollPane, BorderLayout.CENTER);
        cellPanel.add(cellButtonPanel, BorderLayout.EAST);
        cellPanel.add(new JLabel(CELL_TITLE_STRING), BorderLayout.NORTH);

        // Three columns (4dlu margin, growing content, 4dlu margin) and five rows (margin, row
        // section, margin, cell section, margin); both content rows grow, so extra height is
        // shared between the two lists.
        FormLayout layout = new FormLayout("4dlu, default:grow, 4dlu",
                "4dlu, default:grow, 4dlu, default:grow, 4dlu");

        setLayout(layout);
        CellConstraints cc = new CellConstraints();
        add(rowPanel, cc.xy(2, 2));
        add(cellPanel, cc.xy(2, 4));
    }

    /**
     * GridLayout(0, 1) gives a single column with as many equal-height rows as buttons, 3 pixels
     * apart; the arrow buttons get zero margins so the icon fills the button.
     */
    private JPanel createRowButtonPanel() {
        rowAddButton = new JButton(ADD_BUTTON_STRING);
        rowAddButton.setActionCommand(CMD_ROW_ADD);
        rowAddButton.addActionListener(this);
        rowEditButton = new JButton(EDIT_BUTTON_STRING);
        rowEditButton.setActionCommand(CMD_ROW_EDIT);
        rowEditButton.addActionListener(this);
        rowDelButton = new JButton(DEL_BUTTON_STRING);
        rowDelButton.setActionCommand(CMD_ROW_DEL);
        rowDelButton.addActionListener(this);
        rowUpButton = new JButton(new RowUpAction());
        rowUpButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rowUpButton.setIcon(new ArrowIcon(SwingConstants.NORTH));
        rowDownButton = new JButton(new RowDownAction());
        rowDownButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        rowDownButton.setIcon(new ArrowIcon(SwingConstants.SOUTH));

        GridLayout layout = new GridLayout(0, 1);
        layout.setVgap(3);
        JPanel buttonPanel = new JPanel(layout);
        buttonPanel.add(rowAddButton);
        buttonPanel.add(rowEditButton);
        buttonPanel.add(rowDelButton);
        buttonPanel.add(rowUpButton);
        buttonPanel.add(rowDownButton);

        return buttonPanel;
    }

    /**
     * Mirrors createRowButtonPanel but wires the cell commands and cell move actions.
     */
    private JPanel createCellButtonPanel() {
        cellAddButton = new JButton(ADD_BUTTON_STRING);
        cellAddButton.setActionCommand(CMD_CELL_ADD);
        cellAddButton.addActionListener(this);
        cellEditButton = new JButton(EDIT_BUTTON_STRING);
        cellEditButton.setActionCommand(CMD_CELL_EDIT);
        cellEditButton.addActionListener(this);
        cellDelButton = new JButton(DEL_BUTTON_STRING);
        cellDelButton.setActionCommand(CMD_CELL_DEL);
        cellDelButton.addActionListener(this);
        cellUpButton = new JButton(new CellUpAction());
        cellUpButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cellUpButton.setIcon(new ArrowIcon(SwingConstants.NORTH));
        cellDownButton = new JButton(new CellDownAction());
        cellDownButton.setMargin(new java.awt.Insets(0, 0, 0, 0));
        cellDownButton.setIcon(new ArrowIcon(SwingConstants.SOUTH));

        GridLayout layout = new GridLayout(0, 1);
        layout.setVgap(3);
        JPanel buttonPanel = new JPanel(layout);
        buttonPanel.add(cellAddButton);
        buttonPanel.add(cellEditButton);
        buttonPanel.add(cellDelButton);
        buttonPanel.add(cellUpButton);
        buttonPanel.add(cellDownButton);

        return buttonPanel;
    }

    /**
     * Returns the model's own list rather than a copy, so a caller changing it changes the panel's
     * data without firing any list event to repaint the JList.
     */
    public List<ConditionalColor> getRowConditionalColors() {
        return ((ConditionalColorListModel) rowConditionsList.getModel()).getColors();
    }

    public List<ConditionalColor> getCellConditionalColors() {
        return ((ConditionalColorListModel) cellConditionsList.getModel()).getColors();
    }

    /**
     * Replaces every row entry with rebuilt copies of the given ones and notifies the list.
     */
    public void setRowConditionalColors(List<ConditionalColor> listColors) {
        ((ConditionalColorListModel) rowConditionsList.getModel()).setColors(listColors);
    }

    public void setCellConditionalColors(List<ConditionalColor> listColors) {
        ((ConditionalColorListModel) cellConditionsList.getModel()).setColors(listColors);
    }

    /**
     * Moves the selected entry by offset (-1 up, +1 down) and keeps it selected, so repeated
     * clicks keep moving the same entry. For size 3 and selection 1 with offset -1, newPosition is
     * 0; the entry is removed, inserted at 0 and selected. With selection 2 and offset +1,
     * newPosition 3 is not below 3, so nothing happens, as with no selection.
     */
    protected void reorderSelectedItem(JList<ConditionalColor> list, int offset) {
        ConditionalColorListModel lm = (ConditionalColorListModel) list.getModel();
        int size = lm.getSize();
        int selIndex = list.getSelectedIndex();
        int newPosition = selIndex + offset;

        if (selIndex >= 0 && newPosition >= 0 && newPosition < size) {
            ConditionalColor conditionalColor = list.getSelectedValue();
            // Removal comes first, so the insert index counts positions in the list that is one
            // shorter.
            lm.removeElementAt(selIndex);
            try {
                lm.insertElementAt(conditionalColor, newPosition);
            } catch (ArrayIndexOutOfBoundsException aioobe) {
                lm.addElement(conditionalColor);
            }

            // Reselecting by index is needed because the removal and insert do not carry the
            // selection along; ensureIndexIsVisible scrolls a long list to the moved entry.
            list.setSelectedIndex(newPosition);
            list.ensureIndexIsVisible(newPosition);
            list.repaint();
        }
    }

    /**
     * Up means toward index 0, hence the negative offset.
     */
    private class RowUpAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            reorderSelectedItem(rowConditionsList, -1);
        }
    }

    /**
     * Down means toward the end of the list, hence offset +1.
     */
    private class RowDownAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            reorderSelectedItem(rowConditionsList, 1);
        }
    }

    /**
     * Same as RowUpAction but for the cell list.
     */
    private class CellUpAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            reorderSelectedItem(cellConditionsList, -1);
        }
    }

    /**
     * Same as RowDownAction but for the cell list.
     */
    private class CellDownAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent e) {
            reorderSelectedItem(cellConditionsList, 1);
        }
    }

    /**
     * Keeps the entries in its own ArrayList; each mutator changes that list and then fires a
     * contents-changed event over the affected index so the JList repaints.
     */
    private static class ConditionalColorListModel extends AbstractListModel<ConditionalColor> {
        private ArrayList<ConditionalColor> colors = new ArrayList<>();

        // constructor
        private ConditionalColorListModel(ArrayList<ConditionalColor> data) {
            setColors(data);
        }

        @Override
        public ConditionalColor getElementAt(int index) {
            return colors.get(index);
        }

        /**
         * ArrayList.remove shifts later entries one place toward the front.
         */
        public void removeElementAt(int index) {
            colors.remove(index);
            fireContentsChanged(this, index, index);
        }

        /**
         * ArrayList.add at an index shifts the entry there and all later ones one place back;
         * index may equal the size, which appends.
         */
        public void insertElementAt(ConditionalColor conditionalColor, int index) {
            colors.add(index, conditionalColor);
            fireContentsChanged(conditionalColor, index, index);
        }

        public void addElement(ConditionalColor conditionalColor) {
            colors.add(conditionalColor);
            // The new entry sits at size - 1 after the add, so that one index is reported.
            fireContentsChanged(conditionalColor, colors.size() - 1, colors.size() - 1);
        }

        @Override
        public int getSize() {
            return colors.size();
        }

        public List<ConditionalColor> getColors() {
            return colors;
        }

        /**
         * Clears first and then rebuilds each entry through copyBuilder; for empty input the fired
         * range is 0 to -1. Passing the list returned by getColors empties it before the loop
         * reads it, leaving the model empty.
         */
        public void setColors(List<ConditionalColor> newColors) {
            colors.clear();
            for (ConditionalColor color : newColors) {
                ConditionalColor copied = ConditionalColor.copyBuilder(color).build();
                colors.add(copied);
            }
            fireContentsChanged(colors, 0, colors.size() - 1);
        }
    }

    /**
     * One opaque label is reused for every cell; each call resets text and colors, so no earlier
     * cell's state carries over.
     */
    public class ListboxColoredRenderer extends JLabel implements ListCellRenderer<ConditionalColor> {
        /**
         * Constructor.
         */
        public ListboxColoredRenderer() {
            super();
            setOpaque(true);
            setFont(LAFSettings.getDialogFont());
        }

        /**
         * Multiplies each RGB channel by scaleAmount and truncates, dropping any alpha: with 0.7,
         * (200, 100, 50) becomes (140, 70, 35), and null is treated as white, giving (178, 178,
         * 178). A factor above 1 can push a channel past 255, which the Color constructor rejects
         * with IllegalArgumentException.
         */
        public Color getLighter(Color c, float scaleAmount) {
            if (null == c) {
                c = Color.WHITE;
            }
            Color returnColor = new Color((int) (c.getRed() * scaleAmount),
                    (int) (c.getGreen() * scaleAmount), (int) (c.getBlue() * scaleAmount));
            if (c.equals(Color.BLACK)) {
                returnColor = LIGHTER_BLACK;
            }
            return returnColor;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends ConditionalColor> list,
                                                      ConditionalColor value, int index, boolean isSelected, boolean cellHasFocus) {
            // Selection is shown only by scaling the entry's own background by 0.7; the foreground
            // stays the entry's color in both states.
            setText(value.toString());
            if (isSelected) {
                setBackground(getLighter(value.getBgColor(), 0.7f));
            } else {
                setBackground(value.getBgColor());
            }
            setForeground(value.getFgColor());

            return this;
        }
    }

    /**
     * Dispatches the six text buttons by command string; a command with no case is ignored.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        switch (e.getActionCommand()) {
            case CMD_ROW_ADD:
                addRow();
                break;
            case CMD_ROW_EDIT:
                editRow();
                break;
            case CMD_ROW_DEL:
                deleteRow();
                break;
            case CMD_CELL_ADD:
                addCell();
                break;
            case CMD_CELL_EDIT:
                editCell();
                break;
            case CMD_CELL_DEL:
                deleteCell();
                break;
        }
    }

    /**
     * Seeds the editor with a row entry (isCell false, isOrder true, isTarget true only for
     * portfolio baskets) and appends the result to the row list on OK. The callback runs for every
     * dialog action and always closes the window holding the clicked component.
     */
    private void addRow() {
        ColorTMFields colorFields = new ColorTMFields(basketType);
        colorFields.setConditionalColor(new ConditionalColor.Builder()
                .isCell(false)
                .isTarget(BasketType.isPortfolioBasket(basketType))
                .isOrder(true)
                .build());

        NDialog dialog = ColorTMFields.createDialog(this, colorFields, e -> {
            if (e.getActionCommand().equals(NDialog.OK_STRING)) {
                ((ConditionalColorListModel) rowConditionsList.getModel())
                        .addElement(colorFields.getConditionalColor());
            }
            SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
        });

        dialog.setVisible(true);
    }

    /**
     * The index is captured before the dialog opens and used in the callback, so the edited entry
     * goes back into the same position.
     */
    private void editRow() {
        int selectedIndex = rowConditionsList.getSelectedIndex();
        if (selectedIndex < 0) {
            return;
        }

        ConditionalColor selectedColor = rowConditionsList.getSelectedValue();
        if (selectedColor == null) {
            return;
        }

        // The selected entry itself, not a rebuilt copy, is handed to the editor.
        ColorTMFields colorFields = new ColorTMFields(basketType);
        colorFields.setConditionalColor(selectedColor);

        NDialog dialog = ColorTMFields.createDialog(this, colorFields, e -> {
            // Removing and then inserting at the captured index replaces the entry in place; only
            // OK does this, so cancel leaves the list as it was.
            if (e.getActionCommand().equals(NDialog.OK_STRING)) {
                ConditionalColor editedConditionalColor = colorFields.getConditionalColor();
                ((ConditionalColorListModel) rowConditionsList.getModel()).removeElementAt(selectedIndex);
                ((ConditionalColorListModel) rowConditionsList.getModel()).insertElementAt(editedConditionalColor, selectedIndex);
            }
            SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
        });

        dialog.setVisible(true);
    }

    /**
     * Checks that the selection lies inside 0..size-1 before removing, then clears the selection
     * so edit, delete and the arrows do nothing until the user picks again.
     */
    private void deleteRow() {
        ConditionalColorListModel lm = (ConditionalColorListModel) rowConditionsList.getModel();
        int size = lm.getSize();
        int selIndex = rowConditionsList.getSelectedIndex();
        if (size > 0 && selIndex > -1 && selIndex < size) {
            lm.removeElementAt(selIndex);
            rowConditionsList.clearSelection();
        }
    }

    /**
     * Like addRow but seeds a cell entry (isCell true) and appends to the cell list.
     */
    private void addCell() {
        ColorTMFields colorFields = new ColorTMFields(basketType);
        colorFields.setConditionalColor(new ConditionalColor.Builder()
                .isCell(true)
                .isTarget(BasketType.isPortfolioBasket(basketType))
                .isOrder(true)
                .build());

        NDialog dialog = ColorTMFields.createDialog(this, colorFields, e -> {
            if (e.getActionCommand().equals(NDialog.OK_STRING)) {
                ((ConditionalColorListModel) cellConditionsList.getModel())
                        .addElement(colorFields.getConditionalColor());
            }
            SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
        });

        dialog.setVisible(true);
    }

    /**
     * Like editRow but for the cell list, with the same capture of the index before the dialog
     * opens.
     */
    private void editCell() {
        int selectedIndex = cellConditionsList.getSelectedIndex();
        if (selectedIndex < 0) {
            return;
        }

        ConditionalColor conditionalColor = cellConditionsList.getSelectedValue();
        if (conditionalColor == null) {
            return;
        }

        ColorTMFields colorFields = new ColorTMFields(basketType);
        colorFields.setConditionalColor(conditionalColor);

        NDialog dialog = ColorTMFields.createDialog(this, colorFields, e -> {
            if (e.getActionCommand().equals(NDialog.OK_STRING)) {
                ConditionalColor editedConditionalColor = colorFields.getConditionalColor();
                ((ConditionalColorListModel) cellConditionsList.getModel()).removeElementAt(selectedIndex);
                ((ConditionalColorListModel)cellConditionsList.getModel()).insertElementAt(editedConditionalColor, selectedIndex);
            }
            SwingUtilities.getWindowAncestor((Component) e.getSource()).dispose();
        });

        dialog.setVisible(true);
    }

    /**
     * Like deleteRow but removes from the cell list and clears its selection.
     */
    private void deleteCell() {
        ConditionalColorListModel lm = (ConditionalColorListModel) cellConditionsList.getModel();
        int size = lm.getSize();
        int selIndex = cellConditionsList.getSelectedIndex();
        if (size > 0 && selIndex > -1 && selIndex < size) {
            lm.removeElementAt(selIndex);
            cellConditionsList.clearSelection();
        }
    }
}
