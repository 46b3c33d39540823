package com.rentazo.fa.view.oe.customTicket.cm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.ScaleUtil;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Defines a ticket format that contains 1 or more columns of labels which have one column each for the field component.
 */
public class CustomColumnTicket extends OECustomTicket
{
    private List<List<String>> columnKeys = new ArrayList<List<String>>();
    private Align labelAlignment = Align.LEFT;
    private Align labelPlacement = Align.LEFT;
    private boolean hasExpertPanel = false;

    /**
     * Create a data object to describe a custom column ticket layout.
     */
    public CustomColumnTicket()
    {
        // clearTicket() runs after the field initializers, so columnKeys already exists when it is
        // cleared here.
        super(LayoutType.COLUMN_LAYOUT);
        clearTicket(); // initialize this object with default field configurations
    }

    /**
     * Looks in every column first, then in the button bar keys, so a key in either place counts.
     */
    public boolean containsFieldKey(String fieldKey)
    {
        for (int x = 0; x < columnKeys.size(); x++)
        {
            List<String> keys = columnKeys.get(x);
            if (keys.contains(fieldKey))
            {
                return true;
            }
        }
        return containsButtonBarKey(fieldKey);
    }

    @SuppressWarnings({ "unchecked" })
    public Object clone()
    {
        CustomColumnTicket copy = (CustomColumnTicket) super.clone();
        if (copy != null)
        {
            // super.clone() copies the field reference, so without a new outer list the copy and
            // this ticket would share one column list. addColumnKeys(List) then copies each inner
            // list, so the columns are not shared either.
            copy.columnKeys = new ArrayList<List<String>>();
            for (int x = 0; x < columnKeys.size(); x++)
            {
                List<String> keys = columnKeys.get(x);
                copy.addColumnKeys(keys);
            }
        }
        return copy;
    }

    /**
     * Remove all keys from this object and set all properties to their default values, then set up default values for all the field
     * components in this ticket.
     */
    public void clearTicket()
    {
        super.clearTicket();
        // getColumnKeys() hands out the same inner lists, so emptying them here also empties any
        // inner list a caller got from it. The catch lets a list that refuses clear() be skipped.
        for (List<String> keys : columnKeys)
        {
            if (keys != null)
            {
                try
                {
                    keys.clear();
                }
                catch (UnsupportedOperationException uoe)
                {
                    // ignored
                }
            }
        }
        columnKeys.clear();
        labelAlignment = Align.LEFT;
        labelPlacement = Align.LEFT;
        hasExpertPanel = false;
    }

    /**
     * Set the number of columns of field components in this object.
     * 
     * @param count
     *            the number of column of field components in this object.
     */
    public void setColumnCount(int count)
    {
        // A negative count becomes 1, but 0 is allowed and removes every column.
        if (count < 0)
        {
            count = 1;
        }
        int countNow = getColumnCount();
        if (countNow < count)
        { // need to add columns that are not there yet
            for (int x = countNow; x < count; x++)
            {
                addColumnKeys(new ArrayList());
            }
        }
        else if (countNow > count)
        { // need to remove columns that are not needed any more
            // Removes from the end so lower indexes stay put. For example, going from 5 columns to
            // 3 removes index 4, then index 3.
            for (int x = countNow - 1; x >= count; x--)
            {
                columnKeys.remove(x);
            }
        }
    }

    /**
     * Return the number of columns of field components in this object.
     * 
     * @return the number of column of field components in this object.
     */
    public int getColumnCount()
    {
        return columnKeys.size();
    }

    /**
     * Return the column keys for all columns of field components in this layout object.
     * 
     * @return a list of keys for each column in the field area of this layout in order from lowest to highest column.
     */
    public List<List<String>> getColumnKeys()
    {
        // Only the outer list is new. The inner lists are this ticket's own, so changing one
        // changes the layout.
        return new ArrayList<List<String>>(columnKeys);
    }

    /**
     * Return the set of keys placed in the indicated column, in top to bottom order.
     * 
     * @param column
     *            the index of the column, starting at 0.
     * @return a list of keys for the fields in the specified column of the field area for this layout.
     */
    public List<String> getColumnKeys(int column)
    {
        // This is a full copy of one column. An index outside 0..getColumnCount()-1 throws.
        return new ArrayList<String>(columnKeys.get(column));
    }

    /**
     * Add a set of keys to this ticket as another column.
     */
    public void addColumnKeys(List<String> columnKeys)
    {
        this.columnKeys.add(new ArrayList<String>(columnKeys));
    }

    /**
     * Replace the set of keys for the indicated column with these keys.
     * 
     * @param column
     *            the index of the column, starting at 0, to replace the keys of.
     */
    public void setColumnKeys(int column, List<String> columnKeys)
    {
        // The index must already exist. Otherwise remove() throws before anything changes. The new
        // list takes the same position.
        this.columnKeys.remove(column);
        this.columnKeys.add(column, new ArrayList<String>(columnKeys));
    }

    /**
     * Add a set of keys to this ticket as another column.
     */
    public void addColumnKeys(String[] columnKeys)
    {
        // Copies out of the Arrays.asList view, so the column can grow and no longer follows the
        // caller's array.
        List<String> keys = new ArrayList<String>(Arrays.asList(columnKeys));
        this.columnKeys.add(keys);
    }

    /**
     * Return the alignment for the label components in all columns of this layout.
     */
    public Align getLabelAlignment()
    {
        return labelAlignment;
    }

    /**
     * Set the alignment for the label components in all columns of this layout.
     */
    public void setLabelAlignment(Align labelAlignment)
    {
        // Stored as given. Layout and saving call methods on this value, so it must not be null.
        this.labelAlignment = labelAlignment;
    }

    /**
     * Return the placement for the label component in relationship to the field component for the components in all columns of this
     * layout.
     */
    public Align getLabelPlacement()
    {
        return labelPlacement;
    }

    /**
     * Set the placement in relation to the field component for the labels of any columns of components in this layout.
     * 
     * @param labelPlacement
     *            the placement for label components in this layout - Align.LEFT or Align.TOP.
     */
    public void setLabelPlacement(Align labelPlacement)
    {
        // Only TOP or LEFT is ever stored. Null or any other value becomes LEFT.
        if ((labelPlacement != null) && (labelPlacement == Align.TOP))
        {
            this.labelPlacement = Align.TOP;
        }
        else
        { // one of the two places wasn't passed in or wasn't passed in correctly, just make sure a valid value is set
            this.labelPlacement = Align.LEFT;
        }
    }

    public boolean isHasExpertPanel()
    {
        return hasExpertPanel;
    }

    public void setHasExpertPanel(boolean hasExpertPanel)
    {
        this.hasExpertPanel = hasExpertPanel;
    }

    public List<String> getDefaultFocusOrderKeys()
    {
        // Focus order is column by column, top to bottom in each, then the button bar keys. Spacer
        // and split keys are dropped at the end.
        ArrayList<String> defaultFocusOrderKeys = new ArrayList<String>();
        int columnCount = getColumnCount();
        for (int c = 0; c < columnCount; c++)
        {
            List<String> keys = getColumnKeys(c);
            defaultFocusOrderKeys.addAll(keys);
        }
        if (hasButtonBar())
        { // this ticket has a button bar, so add the keys that match the button bar
            List<String> keys = getButtonBarKeys();
            defaultFocusOrderKeys.addAll(keys);
        }
        removeSpacerAndSplitKeys(defaultFocusOrderKeys);
        return defaultFocusOrderKeys;
    }

    /**
     * Layout the components in this ticket in the configured layout style.
     * 
     * @param comps
     *            the map of configured field keys with the generated components for those fields as values
     * @return the panel containing the generated and configured components laid out as specified.
     */
    public JPanel layoutTicket(Map<String, OECustomTicketLayoutField> comps)
    {
        Align labelPlacement = getLabelPlacement();
        if ((labelPlacement != null) && (labelPlacement == Align.TOP))
        {
            return layoutTicketLabelsOnTop(comps);
        }
        return layoutTicketLabelsInFront(comps);
    }

    /**
     * Create a layout with each label immediately in front of its paired field in the same column.
     * 
     * @param comps
     *            the map of component keys to components build for those keys to be laid out within this panel.
     * @return A panel with all the labels and fields laid out in the order and configuration defined for this layout, as a panel.
     */
    public JPanel layoutTicketLabelsInFront(Map<String, OECustomTicketLayoutField> comps)
    {
        // The grid gets one row per key of the tallest column. Shorter columns leave their lower
        // rows empty.
        int maxRowCount = 0;
        int columnCount = getColumnCount();
        for (int c = 0; c < columnCount; c++)
        {
            List<String> keys = getColumnKeys(c);
            if (keys.size() > maxRowCount)
            {
                maxRowCount = keys.size();
            }
        }
        // The first column is 0px wide, so the first appended column is column 2. Each ticket
        // column then adds, in order, a 10dlu gap (except the first), a label column, an optional
        // 2dlu gap and a field column. With two columns that both have labels, the labels are in 2
        // and 6 and the fields in 4 and 8.
        FormLayout gridLayout = new FormLayout("0px");
        for (int r = 0; r < maxRowCount; r++)
        {
            gridLayout.appendRow(RowSpec.decode("default"));
        }

        JPanel gridPanel = new JPanel(gridLayout);
        CellConstraints cell = new CellConstraints();
        Align labelAlignment = getLabelAlignment();
        for (int c = 0; c < columnCount; c++)
        {
            List<String> keys = getColumnKeys(c);
            if (c > 0)
            { // add a space between this column and the one before it
                gridLayout.appendColumn(ColumnSpec.decode("10dlu"));
            }
            // add a label column and space in front of field columns
            gridLayout.appendColumn(ColumnSpec.decode(labelAlignment.getFormLayoutAlignment() + ":default"));
            // Read after appending, so this is the 1-based index of the label column just added.
            int labelColumn = gridLayout.getColumnCount();
            // look for any labels in this column, if there are none in this column don't add the spacing below
            boolean hasLabels = false;
            for (int r = 0; r < keys.size(); r++)
            {
                String key = keys.get(r);
                if ("spacer".equalsIgnoreCase(key))
                { // this is a spacer, not a field or label
                    // A spacer puts a blank label in the label column, so it counts as a label for
                    // the gap.
                    hasLabels = true;
                    break;
                }
                // Keys with no component in comps are skipped, leaving an empty cell in that row.
                OECustomTicketLayoutField layoutComponent = comps.get(key);
                if (layoutComponent != null)
                {
                    Component labelComp = layoutComponent.getLabelComponent();
                    if (labelComp != null)
                    { // we have a label, set the flag to have the extra spacing between labels and fields
                        hasLabels = true;
                        break;
                    }
                }
            }
            if (hasLabels)
            { // put in a sliver of empty space between the labels and their field components
                gridLayout.appendColumn(ColumnSpec.decode("2dlu"));
            }
            gridLayout.appendColumn(ColumnSpec.decode("fill:default")); // expand the field components as much as
                                                                         // possible
            int fieldColumn = gridLayout.getColumnCount();
            for (int r = 0; r < keys.size(); r++)
            {
                // FormLayout rows are 1-based.
                int layoutRow = r + 1;
                String key = keys.get(r);
                if ("spacer".equalsIgnoreCase(key))
                { // add a blank label just to take up space and keep rows in alignment
                    gridPanel.add(new JLabel(" "), cell.xy(labelColumn, layoutRow));
                }
                else
                {
                    OECustomTicketLayoutField layoutComponent = comps.get(key);
                    if (layoutComponent != null)
                    {
                        Component labelComp = layoutComponent.getLabelComponent();
                        Component fieldComp = layoutComponent.getFieldComponent();
                        if (labelComp != null)
                        { // we have a label, so add it
                            if (labelComp instanceof JPanel)
                            { // a label panel fills its whole cell horizontally and vertically
                                gridPanel.add(labelComp, cell.xy(labelColumn, layoutRow, "F,F"));
                            }
                            else
                            {
                                gridPanel.add(labelComp, cell.xy(labelColumn, layoutRow));
                            }
                        }
                        if (fieldComp != null)
                        { // we have a field component, so add it
                            if (fieldComp instanceof AbstractButton)
                            { // if it's a button/checkbox, wrap it in a panel with a minimum width so it only takes up
                                // as much space as it needs
                                int minw = ScaleUtil.deriveSize(60);
                                // Bounded width: at least minw pixels, where minw is 60 scaled by
                                // ScaleUtil, otherwise the button's preferred width.
                                JPanel innerButtonPanel = new JPanel(new FormLayout("fill:[" + minw + "px, default]",
                                        "fill:default:grow"));
                                innerButtonPanel.add(fieldComp, cell.xy(1, 1));
                                // Left and centered, so the button is not stretched across the
                                // whole field column.
                                gridPanel.add(innerButtonPanel, cell.xy(fieldColumn, layoutRow, "L,C"));
                            }
                            else
                            { // it's not a button, so just add the component directly
                                gridPanel.add(fieldComp, cell.xy(fieldColumn, layoutRow));
                            }
                        }
                    }
                }
            }
        }

        // A 3dlu row above the grid, with the grid taking all the remaining space.
        JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "3dlu, fill:default:grow"));
        mainPanel.add(gridPanel, cell.xy(1, 2));
        return mainPanel;
    }

    /**
     * Create a layout with each label directly above its associated field in each column.
     * 
     * @param comps
     *            the map of component keys to components build for those keys to be laid out within this panel.
     * @return A panel with all the labels and fields laid out in the order and configuration defined for this layout, as a panel.
     */
    private JPanel layoutTicketLabelsOnTop(Map<String, OECustomTicketLayoutField> comps)
    {
        int columnCount = getColumnCount();
        int maxRowCount = 0;
        for (int c = 0; c < columnCount; c++)
        {
            List<String> keys = getColumnKeys(c);
            if (keys.size() > maxRowCount)
            {
                maxRowCount = keys.size();
            }
        }
        FormLayout gridLayout = new FormLayout("0px");
        for (int r = 0; r < maxRowCount; r++)
        {
            // Each ticket row takes two layout rows, the content and a 2dlu gap below it.
            gridLayout.appendRow(RowSpec.decode("default"));
            gridLayout.appendRow(RowSpec.decode("2dlu"));
        }

        JPanel gridPanel = new JPanel(gridLayout);
        CellConstraints cell = new CellConstraints();
        for (int c = 0; c < columnCount; c++)
        {
            List<String> keys = getColumnKeys(c);
            if (c > 0)
            { // add a space between this column and the one before it
                gridLayout.appendColumn(ColumnSpec.decode("10dlu"));
            }
            // add a field column and space in front of field columns
            gridLayout.appendColumn(ColumnSpec.decode("fill:default")); // expand the field components as much as
                                                                         // possible
            int layoutColumn = gridLayout.getColumnCount();
            for (int r = 0; r < keys.size(); r++)
            {
                String key = keys.get(r);
                // Skips the gap rows. Ticket row 0 is layout row 1 and ticket row 2 is layout row
                // 5.
                int layoutRow = (r * 2) + 1;
                if ("spacer".equalsIgnoreCase(key))
                { // add a blank label just to take up space and keep rows in alignment
                    gridPanel.add(new JLabel(" "), cell.xy(layoutColumn, layoutRow));
                }
                else
                {
                    OECustomTicketLayoutField layoutComponent = comps.get(key);
                    if (layoutComponent != null)
                    {
                        // Label goes in row 1 and field in row 2. The 0px growing third row takes
                        // any extra height, so the pair stays at the top of the cell. The panel is
                        // added even if both components are null.
                        JPanel labelFieldPanel = new JPanel(new FormLayout("fill:default:grow", "default, default, 0px:grow"));
                        gridPanel.add(labelFieldPanel, cell.xy(layoutColumn, layoutRow));
                        Component labelComp = layoutComponent.getLabelComponent();
                        Component fieldComp = layoutComponent.getFieldComponent();
                        if (labelComp != null)
                        { // we have a label, so add it
                            if (labelComp instanceof JPanel)
                            { // a label panel fills its whole cell horizontally and vertically
                                labelFieldPanel.add(labelComp, cell.xy(1, 1, "F,F"));
                            }
                            else
                            {
                                labelFieldPanel.add(labelComp, cell.xy(1, 1));
                            }
                        }
                        if (fieldComp != null)
                        { // we have a field component, so add it
                            if (fieldComp instanceof AbstractButton)
                            { // if it's a button/checkbox, wrap it in a panel with a minimum width so it only takes up
                                // as much space as it needs
                                JPanel innerButtonPanel = new JPanel(new FormLayout("fill:[60px,default]",
                                        "fill:default:grow"));
                                innerButtonPanel.add(fieldComp, cell.xy(1, 1));
                                labelFieldPanel.add(innerButtonPanel, cell.xy(1, 2, "L,C"));
                            }
                            else
                            { // it's not a button, so just add the component directly
                                labelFieldPanel.add(fieldComp, cell.xy(1, 2));
                            }
                        }
                    }
                }
            }
        }

        JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "3dlu, fill:default:grow"));
        mainPanel.add(gridPanel, cell.xy(1, 2));
        return mainPanel;
    }

    /**
     * Load the details of this layout from the given location within this data object.
     * 
     * @param key
     *            the location within the data to retrieve the details for this custom ticket format from, if this format was
     *            previously saved.
     * @param data
     *            the underline data object where values are placed so as to be saved.
     * @return true when this format had previously been saved and is retrieved from the data object, or false when this format is a
     *         set of default settings.
     */
    public boolean loadFrom(String key, SettingsData data)
    {
        if (data == null)
        {
            return false;
        }
        // Returns false with no column data read if there is no data or the base settings were not
        // found.
        if (!super.loadFrom(key, data))
        {
            return false;
        }
        // Missing entries fall back to LEFT.
        String alignment = data.get(key + ".labelAlignment", Align.LEFT.getAlignKey());
        setLabelAlignment(Align.lookup(alignment));

        String placement = data.get(key + ".labelPlacement", Align.LEFT.getAlignKey());
        setLabelPlacement(Align.lookup(placement));

        // With no stored count, or a count of 0, no columns are added, but the load still reports
        // true.
        int columnCount = data.getInt(key + ".columnCount", -1);
        if (columnCount > 0)
        {
            // Columns are appended after any that already exist.
            for (int c = 0; c < columnCount; c++)
            {
                List<String> keys = new ArrayList<String>();
                int keyNotFoundCount = 0;
                // Scans component indexes until three misses in total. The counter never resets,
                // so the misses need not be consecutive. For example, with indexes 0, 1 and 3
                // stored, the scan hits 0 and 1, misses at 2, hits 3, then misses at 4 and 5 and
                // stops. Key 3 becomes the third entry, since gaps close up.
                for (int x = 0; keyNotFoundCount < 3; x++)
                {
                    String componentKey = data.get(key + ".column." + c + ".component." + x, null);
                    if (componentKey == null)
                    { // couldn't find this key, increment the "miss" counter
                        keyNotFoundCount++;
                    }
                    else
                    { // we found a key, add it to the column
                        keys.add(componentKey);
                    }
                }
                addColumnKeys(keys);
            }
        }
        return true;
    }

    /**
     * Place the details of this layout into the given data object and put it at the given location within it.
     * 
     * @param key
     *            the location within the data to save the details for this custom ticket format to.
     * @param data
     *            the underline data object where values are placed so as to be saved.
     */
    public void saveTo(String key, SettingsData data)
    {
        super.saveTo(key, data);
        Align alignment = getLabelAlignment();
        data.put(key + ".labelAlignment", alignment.getAlignKey());
        Align placement = getLabelPlacement();
        data.put(key + ".labelPlacement", placement.getAlignKey());
        int columnCount = getColumnCount();
        // The count is written even when it is 0. loadFrom then adds no columns.
        data.putInt(key + ".columnCount", columnCount);
        for (int c = 0; c < columnCount; c++)
        {
            List<String> keys = getColumnKeys(c);
            for (int x = 0; x < keys.size(); x++)
            {
                String componentKey = keys.get(x);
                // The x-th key is written at index x with no gaps, which matches the miss-counting
                // scan in loadFrom.
                data.put(key + ".column." + c + ".component." + x, componentKey);
            }
        }
    }
}
