/*
 * Holds a table's column headers, a map from string keys to color groups, and an int message-type
 * value, set and read through plain accessors; the no-argument constructor leaves the array and
 * map null and the int zero.
 */
package com.rentazo.fa.view.ioi.notify;

import com.rentazo.fa.view.ioi.IOIFieldHeader;
import com.rentazo.fa.view.ioi.IOITablePanel;

import java.util.Map;

public class ClonedTableProperties
{
   private IOIFieldHeader[] columnList;
   private Map<String, IOITablePanel.ColorGroup> groupColors;
   private int msgTypes;
   
   public ClonedTableProperties()
   {
   }
   public void setColumnList(IOIFieldHeader[] columnList) {
		this.columnList = columnList;
		
	}
   public IOIFieldHeader[] getColumnList() {
		return columnList;
	}
public void setGroupColors(Map<String, IOITablePanel.ColorGroup> groupColors) {
	this.groupColors = groupColors;
	
}
public Map<String, IOITablePanel.ColorGroup> getGroupColors() {
	return groupColors;
}
public void setMsgTypes(int msgTypes) {
	this.msgTypes = msgTypes;
}
public int getMsgTypes() {
	return msgTypes;
}

}
