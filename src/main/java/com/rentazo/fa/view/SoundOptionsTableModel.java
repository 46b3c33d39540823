package com.rentazo.fa.view;

import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.audio.Sound;

import java.io.File;

import javax.sound.sampled.LineListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table data for the SoundOptions settings.
 * 
 */
public class SoundOptionsTableModel
        extends AbstractTableModel {

    public static final String GLOBAL_SOUND_SETTINGS_STRING = "GlobalSoundSettings";
    /**
     * Column ID values for this model
     */
    public static final int ENABLE_COLUMN = 0;
    public static final int TYPE_COLUMN = 1;
    public static final int SOUND_NAME_COLUMN = 2;
    public static final int BROWSE_BUTTON_COLUMN = 3;
    public static final int DELETE_BUTTON_COLUMN = 4;
    public static final String ENABLE_STRING = "Enabled";
    public static final String TYPE_STRING = "Type";
    public static final String SOUND_STRING = "Sound File";
    public static final String BROWSE_STRING = "Browse";
    public static final String DELETE_STRING = "Delete";
    /**
     * Column header values for this model
     */
    public static final String columnNameList[] = {
            ENABLE_STRING,
            TYPE_STRING,
            SOUND_STRING,
            BROWSE_STRING,
            DELETE_STRING
    };
    /**
     * Group of sound options shown in this table
     */
    protected SoundOptionsGroup soundGroup;

    /**
     * Constructor for the given sound group
     */
    public SoundOptionsTableModel(SoundOptionsGroup group) {
        soundGroup = group;
    }

    /**
     * Returns the number of table columns
     *
     * @return int    the number of table columns
     */
    @Override
    public int getColumnCount() {
        // The column count follows columnNameList, so adding a column means adding a header and a
        // matching index.
        return columnNameList.length;
    }

    /**
     * Returns the number of table rows
     *
     * @return int    the number of table rows
     */
    @Override
    public int getRowCount() {
        // Rows follow the group's live list, with no copy taken.
        return soundGroup.getSoundOptionList().size();
    }

    /**
     * Returns the value at the given row and column
     *
     * @param rowIndex    a table row number
     * @param columnIndex a table column number
     * @return Object    data stored at the specified position
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object returnObject = null;

        // A row past the end yields null instead of throwing.
        if (rowIndex < soundGroup.getSoundOptionList().size()) {
            SoundOptions soundObject = soundGroup.getSoundOptionList().get(rowIndex);
            returnObject = soundObject.getValue(columnIndex);
        }

        return returnObject;
    }

    @Override
    public void setValueAt(Object aValue, int row, int column) {
        // Only the Enabled column is stored here; values for other columns are ignored by this
        // method.
        if ((column == ENABLE_COLUMN) && (aValue instanceof Boolean)) {
            SoundOptions soundObject = soundGroup.getSoundOptionList().get(row);
            soundObject.setEnabled((Boolean) aValue);
        }
    }

    /**
     * Returns the sound path associated with the entry at the row specified.
     *
     * @return file path for this sound option.
     */
    public String getSoundPath(int rowIndex) {
        // Returns an empty string when the row is past the end.
        String returnObject = "";

        if (rowIndex < soundGroup.getSoundOptionList().size()) {
            SoundOptions soundObject = soundGroup.getSoundOptionList().get(rowIndex);
            returnObject = soundObject.getFullSoundPath();
        }

        return returnObject;
    }

    /**
     * Returns the sound option at the row indicated.
     *
     * @return the sound option, or null if the row is out of range.
     */
    public SoundOptions getSoundOptionEntry(int row) {
        SoundOptions soundObject = null;

        // Negative rows, such as -1 for no selection, give null.
        if (row >= 0 && row < soundGroup.getSoundOptionList().size()) {
            soundObject = soundGroup.getSoundOptionList().get(row);
        }

        return soundObject;
    }

    /**
     * Does nothing when the option has no sound or no clip.
     */
    public void addLineListener(LineListener listener, int row) {
        SoundOptions object = soundGroup.getSoundOptionList().get(row);
        if (object.getSound() != null && object.getSound().getClip() != null)
            object.getSound().getClip().addLineListener(listener);
    }

    public void removeLineListener(LineListener listener, int row) {
        SoundOptions object = soundGroup.getSoundOptionList().get(row);
        if (object.getSound() != null && object.getSound().getClip() != null)
            object.getSound().getClip().removeLineListener(listener);
    }

    /**
     * Sets the sound option for the given index
     *
     * @param row the specified row
     */
    public void setSoundOption(File file, int row) {
        // Negative rows are ignored; a null file resets the option instead of setting a sound.
        if (row >= 0) {
            SoundOptions object = soundGroup.getSoundOptionList().get(row);
            if (file == null) {
                object.reset();
            } else {
                object.setSound(file);
            }
            // Signals that all rows changed, so the table re-reads every cell.
            fireTableDataChanged();
        }
    }

    /**
     * Returns the sound for the given index
     *
     * @param row the specified row
     */
    public Sound getSoundOption(int row) {
        Sound sound = null;
        if (row >= 0) {
            SoundOptions soundObject = soundGroup.getSoundOptionList().get(row);
            if (soundObject != null) {
                sound = soundObject.getSound();
            }
        }
        return sound;
    }

    /**
     * Returns the class to be considered for the column type
     *
     * @param columnIndex the specified column number
     * @return Class  the column class type for the specified column
     */
    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // Boolean makes JTable render and edit the Enabled column as a checkbox; all other columns
        // are treated as text.
        Class<?> returnClass = String.class;

        if (columnIndex == ENABLE_COLUMN) {
            returnClass = Boolean.class;
        }

        return (returnClass);
    }

    /**
     * Returns the column name for a specified column number
     *
     * @param columnIndex the specified column number
     * @return String the column header name
     */
    @Override
    public String getColumnName(int columnIndex) {
        String columnNameString = "";

        // A column past the end gets an empty header.
        if (columnIndex < columnNameList.length) {
            columnNameString = columnNameList[columnIndex];
        }

        return columnNameString;
    }

    /**
     * Determine if you can edit the given cell
     *
     * @param rowIndex    the specified row in the table
     * @param columnIndex the specified column in the table
     * @return boolean true if cell is editable otherwise false
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column except Type reports editable, including Browse and Delete.
        boolean isEditable = true;

        // the type column is not editable by the user
        if (columnIndex == TYPE_COLUMN) {
            isEditable = false;
        }

        return isEditable;
    }
}
