/*
 * Holds the indication-of-interest display settings for one view: whether they are shown, which
 * validity filter applies with its two minute windows, and whether all brokers or only a chosen
 * list are used. loadLayout and saveLayout map every field to SettingsData keys built from a
 * prefix the caller gives. clone copies the broker list, so a copy can be edited without touching
 * the original. MMIOIPane reads these values to set up its controls and writes them back through
 * setViewOptionsToSettings.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MMIOIOptions implements Cloneable
{
	protected static final String DISPLAY_IOI_LID = "MMIOI_DisplayIOI";
	protected static final String VALID_UNTIL_LID = "MMIOI_ValidUntil";
	protected static final String MINUTES_LID = "MMIOI_Minutes";
	protected static final String RECENT_MINUTES_LID = "MMIOI_RecentMinutes";
	protected static final String BROKERS_LID = "MMIOI_Brokers";
	protected static final String NUMBER_OF_BROKERS_LID = "MMIOI_NumberOfBrokers";
	protected static final String BROKER_NAME_LID = "MMIOI_BrokerName";

	/**
	 * Values for validUntilType; the field's start value and loadLayout's default of 0 are both
	 * DISPLAY_ALL.
	 */
	public static final int DISPLAY_ALL = 0;
	public static final int DISPLAY_VALID = 1;
	public static final int DISPLAY_VALID_OR_RECENT = 2;
	public static final int DISPLAY_RECENT = 3;


	// General
	protected boolean displayIOI = false;


	// Valid until:
	protected int validUntilType = DISPLAY_ALL;
	/**
	 * MMIOIPane stores minutes for DISPLAY_VALID_OR_RECENT and recentMinutes for DISPLAY_RECENT; a
	 * value of 0 shows there as an empty field.
	 */
	protected int minutes = 0;
	protected int recentMinutes = 0;


	// Brokers
	protected boolean allBrokers = true;
	/**
	 * Kept even while allBrokers is true, so a saved choice survives switching to all brokers and
	 * back.
	 */
	protected List<String> selectedBrokers = new Vector<String>();

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies fields shallowly, so without the next line the copy and the original
		// would share one broker list and change each other.
		MMIOIOptions returnObject = (MMIOIOptions)super.clone();
		returnObject.selectedBrokers = MMIOIOptions.deepCloneList(selectedBrokers);

		return returnObject;
	}

	/**
	 * Copies the element references into a new Vector; the strings are shared, which is harmless
	 * because String is immutable. A null list throws NullPointerException from iterator().
	 */
	public static List<String> deepCloneList(List<String> inList)
	{
		List<String> outList = new Vector<String>();
		Iterator<String> iter = inList.iterator();

		while(iter.hasNext())
		{
			String string = iter.next();
			outList.add(string);
		}
		return outList;
	}


	public MMIOIOptions()
	{
	}

	public boolean isDisplayIOI()
	{
		return displayIOI;
	}

	public void setDisplayIOI(boolean displayIOI)
	{
		this.displayIOI = displayIOI;
	}

	public int getValidUntilType()
	{
		return validUntilType;
	}

	public void setValidUntilType(int validUntilType)
	{
		this.validUntilType = validUntilType;
	}

	public int getMinutes()
	{
		return minutes;
	}

	public void setMinutes(int minutes)
	{
		this.minutes = minutes;
	}

	public boolean isAllBrokers()
	{
		return allBrokers;
	}

	public void setAllBrokers(boolean allBrokers)
	{
		this.allBrokers = allBrokers;
	}

	/**
	 * Returns null, not an empty list, when allBrokers is true, so callers must check for null.
	 */
	public List<String> getSelectedBrokers()
	{
		List<String> brokers = null;

		if (allBrokers == false)
		{
			brokers = selectedBrokers;
		}

		return brokers;
	}

	/**
	 * Unlike getSelectedBrokers, this ignores allBrokers and always uses the stored names,
	 * wrapping each non-null name in an IOIFieldString with id 625; MMIOIPane.setUserBrokerList
	 * reads the names back from getData.
	 */
	public ArrayList<IOIField> getSelectedBrokerList() {
		ArrayList<IOIField> selectedBrokersList = new ArrayList<IOIField>();
		for (String brokerName : selectedBrokers) {
			if (brokerName != null) {
				IOIFieldString field = new IOIFieldString(625, brokerName);
				selectedBrokersList.add(field);
			}
		}
		return selectedBrokersList;
	}

	/**
	 * Stores the caller's list itself, so a later loadLayout clears and refills that same list.
	 */
	public void setSelectedBrokers(List<String> selectedBrokers)
	{
		this.selectedBrokers = selectedBrokers;
	}

	/**
	 * Broker names replace the contents of the list already held, and a missing name index is skipped.
	 * Flags and minutes default to the same values the fields start with.
	 */
	public void loadLayout(String name, SettingsData layout)
	{
		setDisplayIOI(layout.getBoolean(name + DISPLAY_IOI_LID, false));
		setValidUntilType(layout.getInt(name + VALID_UNTIL_LID, 0));
		setMinutes(layout.getInt(name + MINUTES_LID, 0));
		setRecentMinutes(layout.getInt(name + RECENT_MINUTES_LID, 0));
		setAllBrokers(layout.getBoolean(name + BROKERS_LID, true));
		int numOfBrokers = layout.getInt(name + NUMBER_OF_BROKERS_LID, 0);
		selectedBrokers.clear();
		for(int i = 0; i < numOfBrokers; ++i)
		{
			String brokerName = layout.get(name + BROKER_NAME_LID + i);
			if (brokerName != null)
			{
				selectedBrokers.add(brokerName);
			}
		}
	}

	/**
	 * Writes the same keys loadLayout reads, so a layout restores only under the same prefix; for
	 * example, prefix "MM1" gives "MM1MMIOI_BrokerName0" for the first broker.
	 */
	public void saveLayout(String name, SettingsData layout)
	{
		layout.putBoolean(name + DISPLAY_IOI_LID, isDisplayIOI());
		layout.putInt(name + VALID_UNTIL_LID, getValidUntilType());
		layout.putInt(name + MINUTES_LID, getMinutes());
		layout.putInt(name + RECENT_MINUTES_LID, getRecentMinutes());
		layout.putBoolean(name + BROKERS_LID, isAllBrokers());
		// Index keys left over from an earlier, longer list are not removed: after saving three
		// names and then one, keys 1 and 2 remain, but the count of 1 makes loadLayout read only
		// index 0.
		layout.putInt(name + NUMBER_OF_BROKERS_LID, selectedBrokers.size());
		for(int i = 0; i < selectedBrokers.size(); ++i)
		{
			layout.put(name + BROKER_NAME_LID + i, selectedBrokers.get(i));
		}
	}


	public int getRecentMinutes()
	{
		return recentMinutes;
	}


	public void setRecentMinutes(int recentMinutes)
	{
		this.recentMinutes = recentMinutes;
	}
}
