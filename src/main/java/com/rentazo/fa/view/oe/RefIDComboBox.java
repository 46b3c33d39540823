package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OERefIDsSymbolResolver;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * Combo of RefIDs where index 0 holds the first general entry, followed by any symbol-preferred
 * RefIDs from refIdBySymbol, then the rest of the list.
 */
public class RefIDComboBox extends NJComboBox<String>
{
	private static final long serialVersionUID = 1L;

	/**
	 * Used by containsRefID and rebuilt whenever the list is reloaded from OERefIDsData.
	 */
	private List<String> refIDList = null;
	private String[] refIDArray = null;

	// keyed by resolved symbol key, value is preferred RefID
	private HashMap<String, String> refIdBySymbol = new HashMap<String, String>();

	public RefIDComboBox()
	{
		this(true);
	}

	/**
	 * <p>
	 * Constructs a RefIDComboBox
	 * </p>
	 * 
	 * @param includeBlank
	 *          whether the RefID list includes a blank entry
	 */
	public RefIDComboBox(boolean includeBlank)
	{
		initDefaultRefIDList(includeBlank);

		setModel(new DefaultComboBoxModel<String>(refIDArray));
		setRenderer(new RefIDComboBoxRenderer());
		setName("field.refid");
		setMinimumSize(new Dimension(60, 16));
		// The prototype and the editor columns size the box for about eight characters, whatever
		// the item lengths.
		setPrototypeDisplayValue("mmmmmmmm");
		NSwingUtils.setComboBoxEditorColumns(this, 8);
		setEditable(OERefIDsData.isEditableCB());
		setAutoCompleteEnabled(true);

		// The tooltip shows the full selected text, since the box is narrow. A blank or null
		// selection clears it.
		addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Object selected = getSelectedItem();
				if (selected != null && selected.toString() != null && selected.toString().length() > 0)
				{
					setToolTipText(selected.toString());
				}
				else
				{
					setToolTipText(null);
				}
			}
		});

	}

	/**
	 * <p>
	 * Determine if the refID is contained within the RefIDComboBox
	 * </p>
	 * 
	 * @param inRefId
	 *          reference id
	 * @return boolean flag indicating whether refID is contained within the RefIDComboBox
	 */
	public boolean containsRefID(String inRefId)
	{
		// Matches current items ignoring case first, so "abc" finds a listed "ABC".
		String refId = fixupRefIDItem(inRefId);
		// Symbol-preferred RefIDs count as contained even when refIDList does not hold them.
		if (!refIdBySymbol.isEmpty() && refIdBySymbol.containsValue(refId))
		{
			return true;
		}

		return refIDList.contains(refId);
	}

	/**
	 * Re-set the combo-box editable property if it has been changed
	 * 
	 * @return true if the combo box is editable
	 */
	public boolean refreshEditable()
	{
		// Re-reads the setting on each call, so a changed preference takes effect without
		// rebuilding the box.
		setEditable(OERefIDsData.isEditableCB());
		return isEditableComboBox();
	}

	/**
	 * <p>
	 * initialize RefID LIst
	 * </p>
	 * 
	 * @param includeBlank
	 *          whether the RefID list includes a blank entry
	 */
	private void initDefaultRefIDList(boolean includeBlank)
	{
		refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile(includeBlank);
		ArrayList<String> list = new ArrayList<String>(refIDArray.length);
		list.addAll(Arrays.asList(refIDArray));
		refIDList = list;
	}

	public void updateDefaultRefIDList()
	{
		// removeAllItems also drops the symbol entries and clears refIdBySymbol.
		removeAllItems();

		refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();

		if (refIDArray != null && refIDArray.length > 0)
		{
			ArrayList<String> list = new ArrayList<String>(refIDArray.length);
			String defaultRefId = addRefIDItems(refIDArray, list);

			if (defaultRefId != null)
			{
				setSelectedRefID(defaultRefId);
			}

			refIDList = list;
		}
	}

	/**
	 * @param account
	 *          which will determine list of refIDs to show in selection list
	 * @param restoreSelected
	 *          if true, then don't reset selection to default on change of the account
	 */
	public void updateDefaultRefIDList(OEMessageAccount account, boolean restoreSelected)
	{
		if (!OERefIDsData.hasRefIdByAccount())
		{
			return;
		}

		// Read before removeAllItems, which loses the selection.
		String currentSelected = getSelectedRefID();

		removeAllItems();

		refIDArray = OERefIDsData.getRefIdByAccount(account);

		// An account with no RefIDs falls back to the full list.
		if (refIDArray == null || refIDArray.length <= 0)
		{
			refIDArray = OERefIDsData.getRefIDsIncludingOnesFromFile();
		}

		if (refIDArray != null && refIDArray.length > 0)
		{
			// This list holds trimmed names without the "*" marker, so containsRefID matches the
			// items actually added.
			ArrayList<String> list = new ArrayList<String>(refIDArray.length);
			String defaultRefId = addRefIDItems(refIDArray, list);

			refIDList = list;

			// The previous selection wins if it is still listed, then the starred default, then
			// OERefIDsData.getDefaultID(). Nothing is selected when the chosen one is not listed.
			if (restoreSelected && (currentSelected != null) && !currentSelected.trim().isEmpty() && containsRefID(currentSelected))
			{
				defaultRefId = currentSelected;
			}
			else if (defaultRefId == null || defaultRefId.isEmpty())
			{
				defaultRefId = OERefIDsData.getDefaultID();
			}

			if (containsRefID(defaultRefId))
			{
				setSelectedRefID(defaultRefId);
			}
		}

	}

	/**
	 * Adds each RefID, trimmed, to the combo box and to list, and returns the starred default or null.
	 */
	private String addRefIDItems(String[] ids, List<String> list)
	{
		String defaultRefId = null;
		for (String refId : ids)
		{
			// A leading "*" marks the default, e.g. " *ABC" becomes "ABC". If several entries
			// are starred, the last one wins.
			if (refId.trim().startsWith("*"))
			{
				defaultRefId = refId.replaceFirst("\\*", " ").trim();
				addItem(defaultRefId);
				list.add(defaultRefId);
			}
			else
			{
				addItem(refId.trim());
				list.add(refId.trim());
			}
		}
		return defaultRefId;
	}

	/**
	 * <p>
	 * Update default reference id list
	 * </p>
	 * 
	 * @param sd
	 *          the symbol whose preferred RefIDs are inserted
	 */
	public void updateDefaultRefIDList(SymbolData sd)
	{
		// Options take RefIDs for both the option and its underlier. Other symbols take at most
		// one.
		if (sd == null || !OERefIDsData.hasRefIdBySymbol())
		{
			nullOutRefIdBySymbol();
		}
		else if (sd.isAnyOption())
		{
			updateDefaultRefIDList(sd, OERefIDsData.getOptionUnderlier(sd));
		}
		else
		{
			String defaultRefIdBySymbol = OERefIDsData.getRefIdBySymbol(sd);
			if (defaultRefIdBySymbol == null)
			{
				nullOutRefIdBySymbol();
			}
			else
			{
				String inSymbolResolveKey = OERefIDsSymbolResolver.getResolveSymbolKey(sd);
				// Rebuilds unless the map holds exactly this symbol's key, so repeated calls for
				// the same symbol insert no duplicates. A size above one means option entries are
				// still shown.
				if (refIdBySymbol.isEmpty() || refIdBySymbol.size() > 1 || !refIdBySymbol.containsKey(inSymbolResolveKey))
				{
					nullOutRefIdBySymbol();
					refIdBySymbol.put(inSymbolResolveKey, defaultRefIdBySymbol);
					insertItemAt(defaultRefIdBySymbol, getSymbolRefIDStartIndex());
				}
			}
		}
	}

	public void updateDefaultRefIDList(SymbolData optionSymbol, SymbolData underlier)
	{
		int index = getSymbolRefIDStartIndex();

		if ((optionSymbol == null && underlier == null) || !OERefIDsData.hasRefIdBySymbol())
		{
			nullOutRefIdBySymbol();
		}
		else
		{
			String defaultRefIdByOptionSymbol = OERefIDsData.getRefIdBySymbol(optionSymbol);
			String defaultRefIdByUnderlier = OERefIDsData.getRefIdBySymbol(underlier);

			if (defaultRefIdByOptionSymbol == null && defaultRefIdByUnderlier == null)
			{
				nullOutRefIdBySymbol();
			}
			else
			{
				String inOptionSymbolResolveKey = OERefIDsSymbolResolver.getResolveSymbolKey(optionSymbol);
				String inUnderlierResolveKey = OERefIDsSymbolResolver.getResolveSymbolKey(underlier);

				// Previous symbol entries are always cleared first. The option RefID goes at index
				// 1 and the underlier RefID after it.
				nullOutRefIdBySymbol();

				if (defaultRefIdByOptionSymbol != null)
				{
					refIdBySymbol.put(inOptionSymbolResolveKey, defaultRefIdByOptionSymbol);
					insertItemAt(defaultRefIdByOptionSymbol, index);
					index++;
				}
				if (defaultRefIdByUnderlier != null)
				{
					refIdBySymbol.put(inUnderlierResolveKey, defaultRefIdByUnderlier);
					insertItemAt(defaultRefIdByUnderlier, index);
				}
			}
		}
	}

	/**
	 * <p>
	 * Retrieve selected RefID
	 * </p>
	 * 
	 * @return selected RefID
	 */
	public String getSelectedRefID()
	{
		String refID = null;
		// Non-String selections yield null, and strings are trimmed.
		Object item = super.getSelectedItem();
		if (item instanceof String)
		{
			refID = ((String) item).trim();
		}
		return refID;
	}

	private void nullOutRefIdBySymbol()
	{
		// Relies on the symbol entries filling the indexes from getSymbolRefIDStartIndex onward,
		// one per map entry. Removing at the same index shifts the next one into place. This must
		// run before clear, because the map size sets the count.
		if (!refIdBySymbol.isEmpty())
		{
			int index = getSymbolRefIDStartIndex();
			for (int count = 0; count < refIdBySymbol.size(); count++)
			{
				removeItemAt(index);
			}
		}

		refIdBySymbol.clear();
	}

	/**
	 * @return index to start inserting symbol-based items (currently its 1, thus after the first "generic" item in the list)
	 */
	private int getSymbolRefIDStartIndex()
	{
		// Index 0 stays reserved for the first general item.
		return 1;
	}

	/**
	 * <p>
	 * Set RefID for selected item
	 * </p>
	 * 
	 * @param refID
	 *          reference id
	 */
	public void setSelectedRefID(String refID)
	{
		this.setSelectedItem(refID);
	}

	/**
	 * <p>
	 * Set selected object
	 * </p>
	 * 
	 * @param item
	 *          Object
	 */
	@Override
	public void setSelectedItem(Object item)
	{
		// Maps the text to an existing item ignoring case, so the listed spelling is selected.
		// Unmatched text is selected as given.
		if (item == null)
			super.setSelectedItem(item);
		else
			super.setSelectedItem(fixupRefIDItem(item.toString()));
	}

	/**
	 * <p>
	 * Fix RefID item
	 * </p>
	 * 
	 * @param inItem
	 *          Reference ID object
	 * @return the item that already exists, or the one that was input
	 */
	private String fixupRefIDItem(String inItem)
	{
		if (inItem == null)
		{
			return null;
		}
		String foundItem = null;
		try
		{
			// Returns the first case-insensitive match. If there is none, or the scan throws, the
			// input is returned.
			for (int i = 0; i < this.getItemCount(); i++)
			{
				String item = this.getItemAt(i);
				if (inItem.equalsIgnoreCase(item))
				{
					foundItem = item;
					break;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException aioobe)
		{
			StringOut.println("can't select " + inItem);
		}
		if (foundItem == null)
		{
			foundItem = inItem;
		}
		return foundItem;

	}

	private class RefIDComboBoxRenderer extends DefaultListCellRenderer
	{
		private static final long serialVersionUID = 1L;

		Border dividerBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, LAFSettings.getTextFgColor()),
				BorderFactory.createEmptyBorder(1, 3, 1, 3));

		Border emptyBorder = BorderFactory.createEmptyBorder(1, 3, 1, 3);

		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			if (value instanceof String)
			{
				String str = (String) value;
				if (str.isEmpty())
				{
					// An empty string would render a collapsed cell, so a space keeps a
					// full-height row for the blank entry.
					value = " ";
				}
			}

			JComponent comp = (JComponent) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

			// The divider goes on the first item after the symbol block. For example, two symbol
			// entries at indexes 1 and 2 put it on index 3.
			if (index == (refIdBySymbol.size() + getSymbolRefIDStartIndex()) && !refIdBySymbol.isEmpty())
			{
				comp.setBorder(dividerBorder);
			}
			else
			{
				comp.setBorder(emptyBorder);
			}

			return comp;
		}

	}

	/**
	 * @see javax.swing.JComboBox#removeAllItems()
	 */
	@Override
	public void removeAllItems()
	{
		// Symbol entries are removed and the map cleared first, so the renderer and containsRefID
		// see no entries for items that are gone.
		nullOutRefIdBySymbol();
		super.removeAllItems();
	}

}
