package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Description: Panel responsible for displaying available/selected columns/value each in a list /
 * rendering
 * Package Name: com.rentazo.fa.view.oe.consolidator.confirm.columns
 *
 *
 */

public class ColumnListPanel extends JPanel implements MouseListener
{
    // labels up, down, and filter indicators
    private final JList list = new JList(new ListDataModel());
    private final JLabel label = new JLabel();
    private final JButton upButton = createButton("Up");
    private final JButton downButton = createButton("Down");
    private final JLabel filterLabel = new JLabel("Filter");
    private final JTextField filterField = new JTextField();
    // only shown when allowing moving up and down
    private final JPanel buttonPanel = new JPanel();
    // only shown when allowing filtering behavior
    private final JPanel filterPanel = new JPanel();
    private final JScrollPane scrollPane = new JScrollPane();

    /**
     * The inverse of filter mode; it decides whether a double-click removes or adds the column.
     */
    private boolean isSelectedPanel;
    /**
     * Selection captured by getSelectedColumns and reapplied once by refresh, then cleared.
     */
    private Object[] selectedValues;

    /**
     * Creates a new instance
     */
    public ColumnListPanel()
    {
        this("Available");
    }

    /**
     * Creates a new instance.
     *
     * @param title
     */
    public ColumnListPanel(String title)
    {
        this(title, true);
    }

    /**
     * Creates a new instance.
     *
     * @param title
     * @param filterMode
     */
    public ColumnListPanel(String title, boolean filterMode)
    {
        // The layout must exist before setFilterMode runs, because setFilterMode checks which
        // south panel is already attached.
        initLayout();
        initEventListeners();

        setTitle(title);
        setFilterMode(filterMode);
    }

    private JButton createButton(String icon)
    {
        return new JButton(icon);
    }

    /**
     * Initialize the layout of the panel
     *
     */
    private void initLayout()
    {
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);

        filterPanel.setLayout(new BorderLayout(5, 0));
        // The filter row takes the text field's preferred size so the south area does not grow
        // taller than the field.
        filterPanel.setPreferredSize(filterField.getPreferredSize());
        filterPanel.add(filterLabel, BorderLayout.WEST);
        filterPanel.add(filterField, BorderLayout.CENTER);

        scrollPane.setViewportView(list);

        setLayout(new BorderLayout(5, 5));
        add(label, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        // Installs the filter panel by default; the constructor's own setFilterMode call then
        // keeps it or swaps in the buttons.
        setFilterMode(true);
        list.setCellRenderer(new ListRenderer());
        setBorder(new EmptyBorder(5, 5, 5, 5));
    }

    private void initEventListeners()
    {
        filterField.getDocument().addDocumentListener(new SearchListener());
        list.addMouseListener(this);
    }

    /**
     * Set whether we want the panel to show the filter field or the up&down buttons
     *
     * @param filterMode <code>true</code> to show the filter field; otherwise
     *            <code>false</code>
     */
    public void setFilterMode(boolean filterMode)
    {
        isSelectedPanel = !filterMode;

        JPanel panel = filterMode ? filterPanel : buttonPanel;
        JPanel other = filterMode ? buttonPanel : filterPanel;

        // If the requested panel is already shown, nothing is re-added; isSelectedPanel has still
        // been updated above.
        if (panel.getParent() == this)
            return;

        // Container.remove ignores a component that is not a child, so this also works on the
        // first call.
        remove(other);
        add(panel, BorderLayout.SOUTH);
    }

    /**
     * Sets the text for the label
     *
     * @param title the text to use as the label
     */
    public void setTitle(String title)
    {
        label.setText(title);
    }

    /**
     * Sets the data objects for the list panel. The data is assumed to contain objects that have an
     * equivalent toString method
     *
     * @param data the data to show in the panel
     */
    public void setData(List<ColumnPreference> data)
    {
        // JList.setModel clears the current selection; refresh restores it from selectedValues.
        list.setModel(new ListDataModel(data));
    }

    /**
     * Force the panel to refresh itself with newest state
     *
     */
    public void refresh()
    {
        // The saved selection is applied only once and then cleared, so later refreshes do not
        // reapply stale values.
        if (selectedValues != null)
        {
            // reselect whatever selection we had before preferences changed...
            list.setSelectedIndices(translateIndices(selectedValues));
            selectedValues = null;
        }

        revalidate();
        repaint();
    }

    /**
     * Maps saved values to indices in the current model. Lookup uses ColumnPreference.equals, i.e.
     * the column name; values no longer present are dropped, e.g. saved [A, B, C] with B gone
     * yields the indices of A and C.
     */
    private int[] translateIndices(Object[] values)
    {
        // Any other model gives an empty array, which leaves nothing selected.
        if (!(list.getModel() instanceof ListDataModel))
            return new int[0];

        ListDataModel model = (ListDataModel)list.getModel();
        ArrayList<Integer> indexList = new ArrayList<Integer>();

        for (Object obj : values)
        {
            int indx = model.indexOf(obj);

            if (indx != -1)
                indexList.add(indx);
        }

        int[] indices = new int[indexList.size()];
        for (int i = 0; i < indices.length; i++)
            indices[i] = (indexList.get(i)).intValue();

        return indices;
    }

    /**
     * Retrieves the down button
     *
     * @return the down button
     */
    public JButton getDownButton()
    {
        return downButton;
    }

    /**
     * Retrieves the up button
     *
     * @return the up button
     */
    public JButton getUpButton()
    {
        return upButton;
    }

    /**
     * Gets the columns that are have been selected
     *
     * @return a List of ColumnPreference objects for each selected column
     */
    public List<ColumnPreference> getSelectedColumns()
    {
        // Besides returning the columns, this remembers the raw selection so the next refresh can
        // reselect the same columns after the data changes.
        Object[] values = list.getSelectedValues();

        // save values for later restoration
        this.selectedValues = values;

        List<ColumnPreference> cols = new ArrayList<ColumnPreference>();

        for (Object value : values)
        {
            // Selected values that are not ColumnPreference objects are left out of the result.
            if (value instanceof ColumnPreference)
                cols.add((ColumnPreference)value);
        }

        return cols;
    }

    /**
     * Wraps the given list directly, not a copy, and fires no list events itself; changes show
     * only through refresh or a new model.
     */
    private class ListDataModel extends DefaultListModel
    {
        private List<ColumnPreference> data;

        private ListDataModel()
        {
            this(null);
        }

        private ListDataModel(List<ColumnPreference> data)
        {
            // A null list becomes an empty one, so size and lookups never hit null.
            this.data = data == null ? new ArrayList<ColumnPreference>() : data;
        }

        public Object getElementAt(int index)
        {
            return data.get(index);
        }

        public int indexOf(Object obj)
        {
            return data.indexOf(obj);
        }

        public int getSize()
        {
            return data.size();
        }
    }

    private class ListRenderer extends DefaultListCellRenderer
    {
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus)
        {
            Component component = super.getListCellRendererComponent(list, value, index, isSelected,
                    cellHasFocus);

            // Only ColumnPreference values get the custom colors and font; anything else keeps the
            // default rendering.
            if (component instanceof JLabel && value instanceof ColumnPreference)
            {
                ColumnPreference pref = (ColumnPreference)value;

                // set the foreground color
                Color fore = isSelected ? getSelectedFore(pref) : getDefaultFore(pref);

                component.setForeground(fore);

                // make the font plain or italic
                Font font = component.getFont();
                // Required columns are drawn in italics, all others in plain.
                font = pref.isRequired() ? font.deriveFont(Font.ITALIC) : font.deriveFont(Font.PLAIN);

                ((JLabel)component).setFont(font);

                // set the background color
                Color bg = isSelected ? getSelectedBack(pref) : getDefaultBack(pref);

                component.setBackground(bg);
            }

            return component;
        }

        /**
         * Retrieves the selected foreground color to use in the renderer
         *
         * @param pref the column preference object
         * @return the selected foreground
         */
        private Color getSelectedFore(ColumnPreference pref)
        {
            return UIManager.getColor("List.selectionForeground");
        }

        /**
         * Retrieves the selected background color to use in the renderer
         *
         * @param pref the column preference object
         * @return the selected background
         */
        private Color getSelectedBack(ColumnPreference pref)
        {
            return UIManager.getColor("List.selectionBackground");
        }

        /**
         * Retrieves the default (non-selected) foreground color to use in the renderer
         *
         * @param pref the column preference object
         * @return the default (non-selected) foreground
         */
        private Color getDefaultFore(ColumnPreference pref)
        {
            Color color = UIManager.getColor("List.foreground");

            // if it's required, make it brighter than other items
            if (pref.isRequired())
                color = color.brighter();

            return color;
        }

        /**
         * Retrieves the default (non-selected) background color to use in the renderer
         *
         * @param pref the column preference object
         * @return the default (non-selected) background color
         */
        private Color getDefaultBack(ColumnPreference pref)
        {
            // Unselected required columns get a light gray background.
            return pref.isRequired() ? Color.LIGHT_GRAY : UIManager.getColor("List.background");
        }
    }

    /**
     * Event listeners for the search text field
     *
     */
    private class SearchListener implements DocumentListener
    {
        public void changedUpdate(DocumentEvent e)
        {
            updateSelection();
        }

        public void insertUpdate(DocumentEvent e)
        {
            updateSelection();
        }

        public void removeUpdate(DocumentEvent e)
        {
            updateSelection();
        }

        /**
         * Selects the first column in list order whose lower-cased name starts with the trimmed,
         * lower-cased filter, e.g. "pr" in [Side, Price, Prev Close] selects index 1.
         */
        private void updateSelection()
        {
            String text = filterField.getText().toLowerCase().trim();
            ListDataModel model = (ListDataModel)list.getModel();

            // An empty filter sets size to -1, so the loop is skipped and the selection is
            // cleared.
            int size = text.length() > 0 ? model.getSize() : -1;

            for (int i = 0; i < size; i++)
            {
                ColumnPreference pref = (ColumnPreference)model.getElementAt(i);
                String cName = pref.getColumnName().toLowerCase();

                if (cName.startsWith(text))
                {
                    list.setSelectedIndex(i);
                    return;
                }
            }

            list.clearSelection();
        }
    }

    /**
     * Double clicking on an item in the list is equivalent to clicking the add/remove buttons
     *
     */
    public void mouseClicked(MouseEvent mouseEvent)
    {
        // Only a left-button double-click acts; other clicks do nothing.
        if (mouseEvent.getClickCount() == 2 && mouseEvent.getButton() == MouseEvent.BUTTON1)
        {
            // The direct parent must be a ColumnSelectionPanel, or this cast throws
            // ClassCastException.
            ColumnSelectionPanel columnSelectionPanel = (ColumnSelectionPanel)getParent();

            // Double-clicking in the selected list removes the column; in the available list it
            // adds it.
            JButton button = isSelectedPanel ? columnSelectionPanel.getRemoveButton()
                    : columnSelectionPanel.getAddButton();
            button.doClick();
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }
}
