package com.rentazo.fa.view.oe.consolidator.confirm.columns;

import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;

/**
 * Description: Holds individual column display preference
 * Package Name: com.rentazo.fa.view.oe.consolidator.confirm.columns
 *
 *
 */

public class ColumnPreference
{
    private int columnId;
    private String columnName;
    private boolean selected;
    private boolean required;
    private Class<?> className;

    /**
     * Creates a new instance, initially not selected
     *
     * @param columnId
     * @param columnName
     */
    public ColumnPreference(int columnId, String columnName, Class<?> className)
    {
        this(columnId, columnName, false, className);
    }

    /**
     * Creates a new instance
     *
     * @param columnId
     * @param columnName
     * @param className the class of the column model represented by this preference
     * @param selected
     */
    public ColumnPreference(int columnId, String columnName, boolean selected, Class<?> className)
    {
        this.columnId = columnId;
        // A header from ConfirmResource takes precedence over the given name; a null or blank name
        // becomes "*". The name is therefore never null, so equals and hashCode cannot throw on
        // it.
        this.columnName = ConfirmResource.getColumnHeader(columnId) == null ? columnName == null
                || columnName.trim().length() == 0 ? "*" : columnName : ConfirmResource
                .getColumnHeader(columnId);
        this.selected = selected;
        this.className = className;
    }

    /**
     * Retrieves whether the preference is selected
     *
     * @return <code>true</code> if the preference is selected; otherwise <code>false
     */
    public boolean isSelected()
    {
        // Required columns always report selected, regardless of the stored flag.
        return isRequired() ? true : selected;
    }

    /**
     * Sets whether or not this preference is selected
     *
     * @param selected
     */
    public void setSelected(boolean selected)
    {
        this.selected = selected;
    }

    /**
     * Retrieves the name of the column
     *
     * @return the column name
     */
    public String getColumnName()
    {
        return columnName;
    }

    /**
     * Retrieves whether the column is required
     *
     * @return <code>true</code> if the column is required; otherwise <code>false
     */
    public boolean isRequired()
    {
        return required;
    }

    /**
     * Sets whether the column is required
     *
     * @param required
     */
    public void setRequired(boolean required)
    {
        this.required = required;
    }

    /**
     * Retrieves the column id for the object
     *
     * @return the column id
     */
    public int getColumnId()
    {
        return columnId;
    }

    /**
     * Returns the class name of the actionfieldcolumn model represented by this preference
     *
     * @return the column model class
     */
    public Class<?> getClassName()
    {
        return className;
    }

    /**
     * Retrieves a string representation of the preference
     *
     * @return a string representation
     */
    public String toString()
    {
        return getColumnName();
    }

    /**
     * Two preferences are equal if the names are equal
     *
     * @param other
     * @return <code>true</code> if the column names are equal; otherwise <code>false</code>
     */
    public boolean equals(Object other)
    {
        // Equality uses only the column name, so preferences with different ids but the same name
        // are equal; contains, remove and indexOf in the list code depend on this.
        if (other instanceof ColumnPreference)
        {
            ColumnPreference otherPreference = (ColumnPreference)other;
            return getColumnName().equals(otherPreference.getColumnName());
        }

        return false;
    }

    /**
     * Copies the preference object
     *
     * @return the new copy
     */
    public ColumnPreference copy()
    {
        // Passes isSelected(), so a copy of a required preference is stored as selected even if
        // its own flag was false.
        ColumnPreference pref = new ColumnPreference(getColumnId(), getColumnName(), isSelected(),
                getClassName());
        pref.setRequired(isRequired()); // not passed to constructor because it forces selection
        return pref;
    }

    public int hashCode()
    {
        // ensure entities are equal if they appear equal to equals()
        int result = 17;
        result = 31 * result + getColumnName().hashCode();
        return result;
    }
}
