/*
 * Holds the rows of the strategy log table. Entries are appended one at a time, and an entry is
 * dropped if its sequence number has already been seen. Each cell is computed on request from the
 * stored entry: column 0 is the formatted time, column 1 is a node name looked up through the
 * owning panel's diagram, and column 2 is the entry text. Rows only grow, and every cell is
 * read-only.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.AGDataContainer;
import com.rentazo.fa.data.algoGenetics.AGLogEntry;
import com.rentazo.fa.data.algoGenetics.DestNodeData;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * is the model of the data displayed in the log table
 */
//  Begin class AGLogTableModel
class AGLogTableModel extends DefaultTableModel
{
	private static final long serialVersionUID = -1280146283030277223L;
    private final Vector<Long> keys = new Vector<Long>();
    private final ArrayList<AGLogEntry> entries = new ArrayList<AGLogEntry>();
    private final AGLogTablePanel tablePanel;
    /**
     * Formats only the time of day of each entry, in the default locale's long style.
     */
    private final DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.LONG);

    public AGLogTableModel(AGLogTablePanel tablePanel)
    {
        // The superclass is given 17 rows, but getRowCount is overridden to return the entry
        // count, so those rows never show.
        super(AGLogTablePanel.COLUMN_NAMES,17);
        this.tablePanel = tablePanel;
    }

    @Override
	public boolean isCellEditable(int row,int column){
        return false;
    }

    public int getRowCount(){
        int rowCount=0;
        // The field is assigned only after the superclass constructor returns, so this guards any
        // call made while that constructor runs.
        if (entries!=null){
            rowCount=entries.size();
        }
        return rowCount;
    }

    public Object getValueAt(int row,int column){

        // A row past the end yields an empty string rather than an exception; a column outside 0
        // to 2 yields null.
        if (entries.size()==0||row>=entries.size()) {
            return "";
        }else {
            AGLogEntry entry=entries.get(row);

            String retValue=null;

            switch (column){
                case 0:
                    retValue=dateFormat.format(entry.getDatetime());
                    break;
                case 1:
                    DefaultMutableTreeNode node=tablePanel.getDiagramPanel().getDataNode(entry.getNodeId());
                    if (node==null){
                        retValue=AGLogTablePanel.ERROR_NODE_DESC;
                    }else {
                        // The node name is chosen in order of increasing priority: the user
                        // object's toString, then a non-null user display text, then a destination
                        // node's display name.
                        String nodeName=node.getUserObject().toString();
                        if(node!=null&&node.getUserObject() instanceof AGDataContainer){
                            AGDataContainer dataContainer=(AGDataContainer)node.getUserObject();
                            String userText=dataContainer.getUserDisplayText();
                            if(userText!=null){
                                nodeName=userText;
                            }
                            if(dataContainer.getData() instanceof DestNodeData){
                                DestNodeData destNodeData=(DestNodeData)dataContainer.getData();
                                nodeName=destNodeData.getDisplayName();
                            }
                        }

                        retValue=nodeName;
                    }
                    break;
                case 2:
                    retValue=entry.getText();
                    break;

            }
            return retValue;
        }
    }
    
    public void addEntry(AGLogEntry entry)
    {
    	// A sequence number already in keys makes this call a no-op, so replayed history does not
    	// add duplicate rows.
    	if (!keys.contains(entry.getSeqNo()))
    	{
    		keys.add(entry.getSeqNo());
    		entries.add(entry);
            int rowIndex=entries.size()-1;
            // Listeners are told of exactly one new row, at the last index.
            fireTableRowsInserted(rowIndex, rowIndex);
    	}
    }
}
