/*
 * Backs a Swing table of layouts in which each row is one LayoutProperties, shown as a fast-load
 * checkbox, a name and a hot-key sequence. Rows live in layoutList, which is sorted by name,
 * ignoring case, when built from initial data or resorted, while additions append or insert
 * without sorting. Changes to the list or to a row fire the matching table event. Fast-load, add,
 * remove and selection changes also call each registered LayoutModelInterface in turn. Adding a
 * layout or assigning a key clears that key from one of the rows that hold it, and loading a
 * properties file stores a new settings entry with the master user and appends it as a row.
 */
package com.rentazo.fa.view.layout;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutProperties;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.layout.events.PropertiesLoaderListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class LayoutTableModel extends AbstractTableModel implements
        PropertiesLoaderListener {

    /**
     * The String resource bundle for this class
     */
    protected static final ResourceHandler theStringBundle = ResourceManager
            .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier
                            .getResourceLocationIdentifier());

    /**
     * Compared, ignoring case, against each row's display name in getValueAt so that this layout
     * shows under LOCKED_LAYOUT_DISPLAY_NAME instead.
     */
    public static final String LOCKED_LAYOUT_NAME = theStringBundle
            .getString("Locked_Layout_Name");
    public static final String LOCKED_LAYOUT_DISPLAY_NAME = theStringBundle
            .getString("Locked_Layout_Display_Name");

    /**
     * Row order in the table is the order of this list, so every index passed to the model is an
     * index into it.
     */
    protected List<LayoutProperties> layoutList;

    protected List<LayoutModelInterface> listenerList;

    public static final int COLUMN_FASTLOAD = 0;

    public static final int COLUMN_NAME = 1;

    public static final int COLUMN_KEYS = 2;

    public static final String COL_FASTLOAD = theStringBundle
            .getResourceString("Col_FastLoad");

    public static final String COL_NAME = theStringBundle
            .getResourceString("Col_Name");

    public static final String COL_HOTKEY = theStringBundle
            .getResourceString("Col_HotKey");

    /**
     * Positions match the COLUMN_ constants; getColumnName, getColumnClass and isCellEditable
     * index these arrays directly, so a column outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    private static final String[] columnNames = { COL_FASTLOAD, COL_NAME,
            COL_HOTKEY };

    /**
     * Declaring the first column as Boolean lets JTable's default renderer and editor show it as a
     * checkbox.
     */
    Class[] types = new Class[] { Boolean.class, String.class, String.class };

    /**
     * Only the fast-load column can be edited in the table; key sequences change through
     * setKeySequence and removeKeySequence instead.
     */
    boolean[] canEdit = new boolean[] { true, false, false };

    public LayoutTableModel() {
        super();

        this.layoutList = new ArrayList<LayoutProperties>();
        this.listenerList = new ArrayList<LayoutModelInterface>();
    }

    public LayoutTableModel(List<LayoutProperties> initialData) {
        this();
        // Copies the caller's list so that the sort below reorders only the model's own list.
        this.layoutList = new ArrayList<LayoutProperties>(initialData);
        sortLayoutList(this.layoutList);
        this.listenerList = new ArrayList<LayoutModelInterface>();
    }

    /**
     * Sorts the <code>layoutList</code> (sorted by layout name) and calls
     * <code>fireTableStructureChanged()</code>
     */
    public void resortLayoutList() {

        List<LayoutProperties> list = getLayoutList();
        sortLayoutList(list);
        fireTableStructureChanged();
    }

    /**
     * Sorts the given list in place by layout name, ignoring case; for example "beta", "Alpha",
     * "alpha2" become "Alpha", "alpha2", "beta", and names that differ only in case keep their
     * earlier order.
     */
    public void sortLayoutList(List<LayoutProperties> layoutList) {
        Collections.sort(layoutList,
                new Comparator<LayoutProperties>() {
                    public int compare(LayoutProperties o1,
                            LayoutProperties o2) {
                        return o1.getLayoutName().compareToIgnoreCase(
                                o2.getLayoutName());
                    }
                });
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it must fire the table
     * events itself.
     */
    public List<LayoutProperties> getLayoutList() {
        return this.layoutList;
    }

    public void addListener(LayoutModelInterface lmi) {
        this.listenerList.add(lmi);
    }

    public void removeListener(LayoutModelInterface lmi) {
        this.listenerList.remove(lmi);
    }

    public void notifyFastLoadChanged(LayoutProperties lp, boolean value) {
        // The size is read once before the loop and each listener is called in registration order.
        for (int x = 0, numItems = this.listenerList.size(); x < numItems; x++) {
            LayoutModelInterface lmi = this.listenerList.get(x);
            lmi.activateFastLoad(lp, value);
        }
    }

    public void notifyLayoutPropertiesRemoved(LayoutProperties lp) {
        for (int x = 0, numItems = this.listenerList.size(); x < numItems; x++) {
            LayoutModelInterface lmi = this.listenerList.get(x);
            lmi.removedLayoutProperty(lp);
        }
    }

    /**
     * Instruct all registered LayoutListeners to display the specified
     * message
     *
     * @param msg - Message to display
     */
    public void sendLayoutPropertiesMessage(String msg) {
        for (int x = 0, numItems = this.listenerList.size(); x < numItems; x++) {
            LayoutModelInterface lmi = this.listenerList.get(x);
            lmi.layoutMessage(msg);
        }
    }

    public void notifyLayoutPropertiesAdded(LayoutProperties lp) {
        for (int x = 0, numItems = this.listenerList.size(); x < numItems; x++) {
            LayoutModelInterface lmi = this.listenerList.get(x);
            lmi.addedLayoutProperty(lp);
        }
    }

    public void notifyLayoutSelectionChanged(LayoutProperties lp) {
        for (int x = 0, numItems = this.listenerList.size(); x < numItems; x++) {
            LayoutModelInterface lmi = this.listenerList.get(x);
            lmi.layoutSelected(lp);
        }
    }

    /**
     * Returns the number of columns of this model
     *
     * @return the <code>int</code> representing number of columns in an
     *         instance of this class
     */
    public int getColumnCount() {
        return columnNames.length;
    }

    public String getColumnName(int columnIndex) {
        return columnNames[columnIndex];
    }

    /**
     * Returns the number of rows contained in the current model - equal to
     * the number of items contained in the layoutList
     *
     * @return the <code>int</code> value of the number of items in the
     *         layoutList
     */
    public int getRowCount() {
        return this.layoutList.size();
    }

    /**
     * Returns the index of the first row whose layout name equals strKey ignoring case, skipping
     * null entries, or -1 when none matches.
     */
    public int findLayoutProperties(String strKey) {
        for (int x = 0; x < this.layoutList.size(); x++) {
            LayoutProperties lp = this.layoutList.get(x);
            if ((lp != null)
                    && (lp.getLayoutName().equalsIgnoreCase(strKey))) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Removes the specified row, <code>index</code>, from the layoutList
     * - also calls <code>notifyLayoutPropertiesRemoved</code> and
     * <code>fireTableRowsDeleted(...)</code>
     *
     * @param index
     *            the row number
     */
    public void removeRow(int index) {
        // An index out of range is ignored; otherwise the table hears of the deletion before the
        // listeners do.
        if (index >= 0 && this.layoutList.size() > index) {
            LayoutProperties lp = this.layoutList.remove(index);
            fireTableRowsDeleted(index, index);
            notifyLayoutPropertiesRemoved(lp);
        }
    }

    /**
     * Removes all specified rows, <code>rowSelected</code>, from the
     * layoutList - also calls <code>notifyLayoutPropertiesRemoved</code>
     * and <code>fireTableRowsDeleted(...)</code>
     *
     * @param rowSelected
     *            an <code>int[]</code> that contains all the row indices
     *            to delete
     */
    public void removeRows(int[] rowSelected) {
        int numRows = rowSelected.length;
        if (numRows <= 0) {
            return;
        }

        // The row objects are gathered before anything is removed, because removing by index one
        // at a time would shift the later indices onto the wrong rows.
        Vector<LayoutProperties> lpVector = new Vector<LayoutProperties>(numRows);
        for (int index = 0; index < numRows; index++) {
            LayoutProperties lp = this.layoutList.get(rowSelected[index]);
            lpVector.add(lp);
        }
        this.layoutList.removeAll(lpVector);

        for (Iterator iterator = lpVector.iterator(); iterator.hasNext();) {
            LayoutProperties lp = (LayoutProperties) iterator.next();
            notifyLayoutPropertiesRemoved(lp);
        }

        StringOut.println("-->Removing row " + rowSelected[0] + " to "
                + rowSelected[numRows - 1] + " inclusive<--");

        // One event per row, last first, so each index still names its row when it is reported.
        for (int index = numRows - 1; index >= 0; index--) {
            fireTableRowsDeleted(rowSelected[index], rowSelected[index]);
        }

    }

    /**
     * Set the layoutProperty at index <code>rowIndex</code> to
     * <code>theValue</code>
     *
     * @param theValue an <code>Object</code> - the new value for the specified cell
     * @param rowIndex an <code>int</code> - the row whose value is to be changed
     * @param columnIndex an <code>int</code> - the column whose value is to be change
     */
    public void setValueAt(Object theValue, int rowIndex, int columnIndex) {
        // The column index is not used: the type of theValue picks the field, a Boolean setting
        // fast-load and telling the listeners, a KeySequence setting the key; any other value
        // changes nothing but still fires a row update.
        if (rowIndex < 0 || rowIndex >= this.layoutList.size()) {
            return;
        }

        LayoutProperties props = getLayoutProperties(rowIndex);

        if (null != props) {
            if (theValue instanceof Boolean) {
                Boolean b = (Boolean) theValue;
                props.setFastLoad(b.booleanValue());
                notifyFastLoadChanged(props, b.booleanValue());
            } else if (theValue instanceof KeySequence) {
                props.setKeySequence((KeySequence) theValue);
            }
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }


    /**
     * No range check here; an invalid row makes getLayoutProperties return null, so nothing is
     * cleared or fired.
     */
    public void removeValueAt(int rowIndex, int columnIndex) {

        LayoutProperties lp = getLayoutProperties(rowIndex);
        if (null != lp) {
            lp.clearKeySequence();
            fireTableCellUpdated(rowIndex, columnIndex);
        }
    }

    public Object getValueAt(int rowIndex, int columnIndex) {

        // A negative row passes this test; getLayoutProperties then returns null and the "Null
        // value" line is printed. An unknown column also yields null.
        if (rowIndex < this.layoutList.size()) {
            LayoutProperties props = getLayoutProperties(rowIndex);

            if (null != props) {
                switch (columnIndex) {
                case COLUMN_FASTLOAD:
                    return props.getFastLoad();
                case COLUMN_NAME:
                    String lName = props.getDisplayLayoutName();
                    if(lName.equalsIgnoreCase(LOCKED_LAYOUT_NAME)) {
                        return LOCKED_LAYOUT_DISPLAY_NAME;
                    }
                    return lName;
                case COLUMN_KEYS:
                    return props.getKeySequence();
                }
            } else {
                System.out.println("Null value at " + rowIndex);
            }
        }
        return null;
    }

    public Class getColumnClass(int columnIndex) {
        return types[columnIndex];
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return canEdit[columnIndex];
    }

    /**
     * Catches the out-of-range exception and returns null, so callers test the result for null
     * instead of checking the index first.
     */
    public LayoutProperties getLayoutProperties(int selectedIndex) {
        LayoutProperties lp = null;
        try {
            lp = this.layoutList.get(selectedIndex);
        } catch (IndexOutOfBoundsException ioobe) {
            ioobe.printStackTrace();
        }
        return lp;
    }

    public Object[] getLayoutProperties() {
        // Returns a new array of the rows in their current order.
        return this.layoutList.toArray();
    }

    /**
     * Adds the layoutProperties to the layoutList - also
     * <code>fireTableRowsInserted(..)</code> and
     * <code>notifyLayoutPropertiesAdded(..)</code>
     *
     * @param layoutProperties the layout to add
     * @param index1 the position to insert it at
     */
    public void addLayoutProperties(LayoutProperties layoutProperties, int index1) {
        // The row is inserted at index1 and the duplicate check runs after the insert, but unlike
        // the appending overload its result is ignored and no warning is sent.
        this.layoutList.add(index1, layoutProperties);
        checkKeySequenceForDuplicates(layoutProperties);
        fireTableRowsInserted(index1, index1);
        notifyLayoutPropertiesAdded(layoutProperties);
    }

    public void addLayoutProperties(LayoutProperties layoutProperties) {
        this.layoutList.add(layoutProperties);
        // The new row is already last, so when it clashes it is the last holder of its key and has
        // its own key cleared; for example, with row 0 holding K and the new row 1 also holding K,
        // row 1 loses K and the warning names it.
        if (checkKeySequenceForDuplicates(layoutProperties)) {
            sendLayoutPropertiesMessage("Warning: Conflicting Key "
                    + "Sequence for layout "
                    + layoutProperties.getLayoutName());
        }
        fireTableRowsInserted(this.layoutList.size() - 1, this.layoutList
                .size() - 1);
        notifyLayoutPropertiesAdded(layoutProperties);
    }

    /**
     * Returns true only when a second holder of the same key existed and one of them, the last in
     * list order, had its key cleared.
     */
    public boolean checkKeySequenceForDuplicates(
            LayoutProperties layoutProperties) {
        boolean b = false;

        KeySequence ks = layoutProperties.getKeySequence();

        int duplicateRow = findFirstDuplicateKeySequence(ks);

        if (duplicateRow > -1) {
            removeKeySequence(duplicateRow);
            b = true;
        }

        return b;
    }

    public void setKeySequence(KeySequence ks, int selectedRow) {
        if (ks == null) {
            return;
        }

        if (selectedRow < 0 || selectedRow >= this.layoutList.size()) {
            return;
        }

        // The first row already holding ks loses it, even when that row is selectedRow itself, and
        // then setValueAt stores ks on selectedRow and fires the row update.
        int duplicateRow = getKeySequence(ks);

        if (duplicateRow > -1) {
            removeKeySequence(duplicateRow);
        }

        setValueAt(ks, selectedRow, COLUMN_KEYS);
    }

    /**
     * Counts rows whose key equals ks and returns the last matching index only when there are at
     * least two; rows 0, 2 and 3 holding K give 3, while a single holder gives -1.
     */
    public int findFirstDuplicateKeySequence(KeySequence ks) {
        int duplicateCount = 0;

        int numItems = this.layoutList.size();

        int duplicateRow = -1;
        for (int index = 0; index < numItems; index++) {
            LayoutProperties props = this.layoutList.get(index);
            KeySequence keySeq = props.getKeySequence();

            if (keySeq != null) {
                if (keySeq.equals(ks)) {
                    duplicateCount++;
                    duplicateRow = index;
                }
            }
        }

        if (duplicateCount > 1) {
            return duplicateRow;
        }

        return -1;
    }

    /**
     * Returns the index of the first row whose non-null key equals ks, or -1 when none does.
     */
    public int getKeySequence(KeySequence ks) {

        for (int x = 0, numItems = this.layoutList.size(); x < numItems; x++) {
            LayoutProperties props = this.layoutList.get(x);
            KeySequence keySeq = props.getKeySequence();

            if (null != keySeq) {
                if (keySeq.equals(ks)) {
                    return x;
                }
            }
        }
        return -1;
    }

    public void removeKeySequence(int selectedRow) {
        removeValueAt(selectedRow, LayoutTableModel.COLUMN_KEYS);
    }

    public void removeKeySequence(int[] rows) {
        // Each row is cleared independently through removeValueAt, which fires one cell update per
        // row.
        for (int x = 0, numRows = rows.length; x < numRows; x++) {
            removeValueAt(rows[x], LayoutTableModel.COLUMN_KEYS);
        }
    }

    public void selectionChanged(int firstIndex) {

        // A negative index means no selection and is ignored; an index past the end gets null from
        // getLayoutProperties, so no listener is told.
        if (firstIndex < 0) {
            return;
        }

        LayoutProperties lp = getLayoutProperties(firstIndex);
        if (null != lp) {
            notifyLayoutSelectionChanged(lp);
        }
    }

    public void propertiesFileLoaded(Properties props) {
        // Properties.getProperty returns null when the file has no "Name" entry, and that null is
        // passed on as the layout name.
        final String nameString = props.getProperty("Name");
        LayoutSettingsData lsd = new LayoutSettingsData(nameString, false);
        lsd.setProperties(props);

        // collection type 1 holds the layouts
        SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(1);

        sc.add(lsd);

        addLayoutProperties(new LayoutProperties(lsd));
    }
}
