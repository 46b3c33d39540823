/*
 * Defines the editable Expire column, id 31 by default, whose cells are edited by
 * ExpireComboBoxEditor wrapping one OETermComboBox owned by this header and drawn by
 * ExpireComboBoxRenderer. The column reports OETermComboBox as its class and has no popup menu.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.components;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.ExpireComboBoxEditor;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers.ExpireComboBoxRenderer;
import com.rentazo.fa.view.tm.field.TMFieldHeader;

import javax.swing.table.TableCellRenderer;

public class ExpireComboBoxFieldHeader extends TMFieldHeader
{
    public static final int ID = 31;
    /**
     * Created once for each header and passed to the editor, so every cell in this column is
     * edited with the same combo box.
     */
    private final OETermComboBox comboBox = new OETermComboBox(null);

    public ExpireComboBoxFieldHeader()
    {
        this(ID, "Expire");
    }

    public ExpireComboBoxFieldHeader(int id, String name)
    {
        super(TMField.createField(id, name));
        setCellEditor(new ExpireComboBoxEditor(comboBox));
    }

    public Class getColumnClass()
    {
        return OETermComboBox.class;
    }

    public NPopupMenu getPopupMenu()
    {
        return null;
    }

    public boolean isEditable()
    {
        return true;
    }

    public TableCellRenderer getRenderer()
    {
        // Each call returns a new renderer instance.
        return new ExpireComboBoxRenderer();
    }
}
