package com.rentazo.fa.view.properties.action;

import javax.swing.tree.TreeModel;

//
// A TreeModel that also describes its columns and gives access to
// the value of each node in each column.
//

public interface TreeTableModel extends TreeModel
{

    public int getColumnCount();

    public String getColumnName( int column );


    /**
     * Tells the table how to render and edit the values of this column.
     */
    public Class<?> getColumnClass( int column );


    public Object getValueAt( Object node, int column );


    public boolean isCellEditable( Object node, int column );


    public void setValueAt( Object aValue, Object node, int column );

    /**
     * Clears the value in one cell. Implementations may ignore columns that cannot be cleared.
     */
    public void removeValueAt(Object selectedNode, int selectedColumn);


}
