package com.rentazo.fa.view.common.ui;

import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

/**
 * @param <Type> Object type to display in the table
 *
 * A javax.swing.table.TableModel which manages a list of objects
 * <ul>
 * <li>Uses an ArrayList as the internal implementation. There are no unique key restrictions</li>
 * <li>Columns are set from a list of column headers and a list of column property names</li>
 * <li>Reports isCellEditable on a by property basis</li>
 * <li>Provides default behavior for cell alignment</li>
 * <li>Fires table model events for delete, insert, and replace</li>
 * </ul>
 */
public abstract class ArrayListTableModel<Type> extends AbstractTableModel
{
	public static final String LINE_NUMBER_PROPERTY = "line-number";
	private final List<String> headerList = new ArrayList<String>();
	private final List<String> propertyList = new ArrayList<String>();
	private List<Type> objectList = new ArrayList<Type>();
	private boolean editableDefault = false;
	private Map<String, Boolean> editable = new HashMap<String, Boolean>();
	private Map<String, Class<?>> propClasses = new HashMap<String, Class<?>>();
	private int alignmentDefault = SwingConstants.LEFT;
	private Map<String, Integer> propAlignment = new HashMap<String, Integer>();

	/**
	 * Must be called by subclasses to clean up everything
	 */
	public void dispose() {
		//NOOP
	}
	
	/**
	 * Both lists are copied. The column count comes from headerList, so any column past the end of
	 * propertyList maps to a null property.
	 */
	public void setColumns(List<String> headerList, List<String> propertyList)
	{
		this.headerList.clear();
		this.headerList.addAll(headerList);
		this.propertyList.clear();
		this.propertyList.addAll(propertyList);
	}

	public void setDefaultEditable(boolean e)
	{
		editableDefault = e;
	}

	public void setEditable(String property, boolean e)
	{
		editable.put(property, e);
	}
	
	public void setDefaultAlignment(int align)
	{
		alignmentDefault = align;
	}
	
	public void setAlignment(String property, int align)
	{
		propAlignment.put(property, align);
	}
	
	public int getAlignment(String property)
	{
		Integer align = propAlignment.get(property);
		if (align != null)
		{
			return align;
		}
		return alignmentDefault;
	}

	public int getAlignment(int c)
	{
		return getAlignment(getColumnProperty(c));
	}
	
	public void setColumnClass(String property, Class<?> cls)
	{
		propClasses.put(property, cls);
	}

	public String getColumnProperty(int c)
	{
		if (c >= 0 && c < propertyList.size())
		{
			return propertyList.get(c);
		}
		return null;
	}
    
    /**
     * Returns the index of the first matching property. Returns -1 for a null name, an empty list
     * or no match.
     */
    public int getPropertyColumn(String columnPropertyName) {
		int rv = -1; 
		if (propertyList == null || propertyList.size() == 0 || columnPropertyName == null) {
			return rv; 
		}
		for (int x = 0; x < propertyList.size(); x++) {
			String property = propertyList.get(x);
			if (property != null) {
				if (property.equals(columnPropertyName)) {
					return x; 
				}
			}
		}
		return rv;
	}
    
	public void initColumnWidths(JTable table)
	{
		NSwingUtils.initColumnWidths(table, 20, 180);
	}

	/**
	 * Clearing fires one data-changed event and the add fires another, so listeners see two. A
	 * null or empty list leaves the model empty.
	 */
	public void setObjectList(List<Type> list)
	{
		clearObjectList();
		if ((list != null) && (list.size() > 0))
		{
			objectList.addAll(list);
		}
		super.fireTableDataChanged();
	}

	/**
	 * Appends to the caller's list without clearing it first. A null list is ignored.
	 */
	public void getObjectList(List<Type> returnList)
	{
		if (returnList != null)
		{
			returnList.addAll(objectList);
		}
	}
	
	/**
	 * IMPORTANT - Use with care!  Do not modify the list returned from this method.
	 * Avoid copying the list for performance reasons.  Subclasses only.
	 */
	protected List<Type> getObjectListNoCopy()
	{
		return objectList;
	}

	public int getObjectCount()
	{
		return objectList.size();
	}

	/**
	 * A negative or out-of-range index yields null rather than an exception. getValueAt passes
	 * that null on to getPropertyValue.
	 */
	public Type getObjectAt(int index)
	{
		if ((index >= 0) && (objectList != null) && (index < objectList.size()))
		{
			return objectList.get(index);
		}
		return null;
	}

	/**
	 * Unlike getObjectAt, these index-based methods do no range check, so a bad index throws from
	 * the List.
	 */
	public void replaceObject(int index, Type newObject)
	{
		objectList.set(index, newObject);
		super.fireTableRowsUpdated(index, index);
	}

	public void addObject(Type newObject)
	{
		insertObject(getRowCount(), newObject);
	}

	public void insertObject(int index, Type newObject)
	{
		objectList.add(index, newObject);
		super.fireTableRowsInserted(index, index);
	}

	public Type deleteObject(int index)
	{
		Type obj = objectList.remove(index);
		super.fireTableRowsDeleted(index, index);
		return obj;
	}

	/**
	 * Removes only the first element equal to obj. Equal duplicates stay in the list.
	 */
	public void deleteObject(Type obj)
	{
		int index = getObjectIndex(obj);
		if (index >= 0)
		{
			objectList.remove(index);
			super.fireTableRowsDeleted(index, index);
		}
	}
	
	/**
	 * Matches by equals. getObjectIndexByReference matches by identity instead, for lists holding
	 * distinct but equal objects.
	 */
	public int getObjectIndex(Type obj)
	{
		if (obj != null)
		{
			for (int counter = 0; counter < objectList.size(); counter++)
			{
				if (obj.equals(getObjectAt(counter)))
				{
					return counter;
				}
			}
		}
		return -1;
	}

	public int getObjectIndexByReference(Type obj)
	{
		if (obj != null)
		{
			for (int counter = 0; counter < objectList.size(); counter++)
			{
				if (obj == getObjectAt(counter))
				{
					return counter;
				}
			}
		}
		return -1;
	}

	public void clearObjectList()
	{
		objectList.clear();
		super.fireTableDataChanged();
	}

	/**
	 * A per-property setting wins over the default. The object itself is not consulted.
	 */
	public boolean isCellEditable(Type obj, String property)
	{
		Boolean rv = editable.get(property);
		return rv == null ? editableDefault : rv;
	}

	/**
	 * With no registered class, the class of the first non-null value in that column is used. The
	 * result can change as rows change, and falls back to Object when every value is null.
	 */
	public Class<?> getColumnClass(String property)
	{
		Class<?> rv = propClasses.get(property);
		if (rv == null && property != null)
		{
			for (int i = 0; i < getRowCount(); i++)
			{
				Object value = getInternalPropertyValue(getObjectAt(i), property);
				if (value != null)
				{
					rv = value.getClass();
					break;
				}
			}
		}
		if (rv == null) { rv = Object.class; }
		return rv;
	}

	protected Object getInternalPropertyValue(Type obj, String property)
	{
		return getPropertyValue(obj, property);
	}
	
	protected abstract Object getPropertyValue(Type obj, String property);

	protected abstract void setPropertyValue(Type obj, String property, Object value);

	public int getRowCount()
	{
		return getObjectCount();
	}

	public int getColumnCount()
	{
		return headerList.size();
	}

	public Class<?> getColumnClass(int c)
	{
		String property = getColumnProperty(c);
		return getColumnClass(property);
	}

	public String getColumnName(int c)
	{
		return headerList.get(c);
	}

	public Object getValueAt(int r, int c)
	{
		Type obj = getObjectAt(r);
		String property = getColumnProperty(c);
		
		if (LINE_NUMBER_PROPERTY.equals(property))
		{
			// we use the row where we are displayed NOT the row number in the actual data model which might not match up with
			//  our displayed row on a filtered list
			return Integer.toString(r+1);
		}
		
		return getInternalPropertyValue(obj, property);
	}

	public Object getValueAt(Type obj, int c)
	{
		String property = getColumnProperty(c);
		return getInternalPropertyValue(obj, property);
	}

	public void setValueAt(Object value, int r, int c)
	{
		Type obj = getObjectAt(r);
		String property = getColumnProperty(c);

		// Nothing is written when both the old and new values are null.
		Object o = getValueAt(obj, c);
		if ((o != null) || (value != null))
		{
			if (!Util.equals(o, value))
			{
				setPropertyValue(obj, property, value);
				super.fireTableRowsUpdated(r, r);
			}
			else
			{
				// Sometimes just updating the same value causes cell editor oddities. This forces a property change fire usually
				// do not change because if the arrayListTableModels are hooked to VOs and that VO is replaced in the list
				// comparison will return true and we should setProeprtyValue
				if (!(o instanceof String) && !(value instanceof String) &&
					!(o instanceof Number) && !(value instanceof Number) &&
					!(o instanceof Character) && !(value instanceof Character) &&
					!(o instanceof Boolean) && !(value instanceof Boolean))
				{
					// Equal values where either side is a String, Number, Character or Boolean are
					// skipped. Any other equal value is still written and its row update fired.
					setPropertyValue(obj, property, value);
					super.fireTableRowsUpdated(r, r);
				}
			}
		}
	}

	@Override
    public boolean isCellEditable(int r, int c)
	{
		Type obj = getObjectAt(r);
		String property = getColumnProperty(c);
		return isCellEditable(obj, property);
	}
}
