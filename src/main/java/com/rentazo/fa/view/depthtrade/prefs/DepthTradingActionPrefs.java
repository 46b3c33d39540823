/*
 * Holds the action-button settings for a depth trading view: four edge visibility flags, four
 * swappable-type integers for the same edges, a placement style and two fonts. loadLayout reads
 * each value from a SettingsData under the tab name joined to a fixed key suffix, and saveLayout
 * writes the same keys, so one SettingsData can hold the settings for several tabs side by side.
 * loadLayout resets every field first, so a key missing from the layout gives the default value
 * rather than one left over from an earlier load. clone returns a shallow copy, so the copy and
 * the original share their Font objects.
 */
package com.rentazo.fa.view.depthtrade.prefs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.action.ActionButtonPanel;

import java.awt.Font;

public class DepthTradingActionPrefs implements Cloneable
{
	/**
	 * Key suffixes are joined straight onto the tab name with no separator; for example, tab
	 * "Depth1" stores the button font under "Depth1ActionButtonFont".
	 */
	private static final String ACTION_FONT_LID = "ActionButtonFont";

	private static final String ACTION_FONT_LIST_LID = "ActionButtonListFont";

	private static final String SHOW_LEFT_ACTION_LID = "ShowActionLeft";

	private static final String SHOW_RIGHT_ACTION_LID = "ShowActionRight";

	private static final String SHOW_TOP_ACTION_LID = "ShowActionTop";

	private static final String SHOW_BOTTOM_ACTION_LID = "ShowActionBottom";

	private static final String SWAPPABLE_LEFT_ACTION_LID = "SwappableActionLeft";

	private static final String SWAPPABLE_RIGHT_ACTION_LID = "SwappableActionRight";

	private static final String SWAPPABLE_TOP_ACTION_LID = "SwappableActionTop";

	private static final String SWAPPABLE_BOTTOM_ACTION_LID = "SwappableActionBottom";

	private static final String ACTION_PLACEMENT_STYLE_LID = "ActionPlacementStyle";

	private boolean showActionTop = false;

	private boolean showActionBottom = false;

	private boolean showActionRight = false;

	private boolean showActionLeft = false;
	/**
	 * Swappable values default to 0 and are stored and restored as given, with no range check.
	 */
	private int swappableActionTop = 0;
	private int swappableActionBottom = 0;
	private int swappableActionRight = 0;
	private int swappableActionLeft = 0;
	/**
	 * The preferences panel maps 1 to placement around the depth panel and any other value to the
	 * full window.
	 */
	private int actionPlacementStyle = 0;
	/**
	 * Both fonts start from the same ActionButtonPanel default.
	 */
	private Font actionButtonFont = ActionButtonPanel.getDefaultFont();
	private Font actionButtonListFont = ActionButtonPanel.getDefaultFont();

	/**
	 * Repeats the field initialisers, so a new field needs its default set in both places or
	 * loadLayout will not restore it.
	 */
	private void resetDefaults()
	{
		this.showActionTop = false;
		this.showActionBottom = false;
		this.showActionRight = false;
		this.showActionLeft = false;
		this.swappableActionTop = 0;
		this.swappableActionBottom = 0;
		this.swappableActionRight = 0;
		this.swappableActionLeft = 0;
		this.actionPlacementStyle = 0;
		this.actionButtonFont = ActionButtonPanel.getDefaultFont();
		this.actionButtonListFont = ActionButtonPanel.getDefaultFont();
	}

	public void loadLayout(String tabName, final SettingsData layout)
	{
		// The reset comes first so that the getter values passed as fallbacks below are the
		// defaults and not values from an earlier load.
		resetDefaults();
		actionPlacementStyle = layout.getInt(
			tabName + ACTION_PLACEMENT_STYLE_LID, 0);
		actionButtonFont = layout.getFont(tabName + ACTION_FONT_LID,
			getActionButtonFont());
		// The fallback is the button font that was just loaded, not the list font's default. If
		// only "ActionButtonFont" is stored, the list font takes that loaded font.
		actionButtonListFont = layout.getFont(tabName + ACTION_FONT_LIST_LID,
			getActionButtonFont());
		showActionLeft = layout.getBoolean(tabName + SHOW_LEFT_ACTION_LID,
			isShowActionLeft());
		showActionRight = layout.getBoolean(tabName + SHOW_RIGHT_ACTION_LID,
			isShowActionRight());
		showActionTop = layout.getBoolean(tabName + SHOW_TOP_ACTION_LID,
			isShowActionTop());
		showActionBottom = layout.getBoolean(tabName + SHOW_BOTTOM_ACTION_LID,
			isShowActionBottom());
		swappableActionLeft = layout.getInt(
			tabName + SWAPPABLE_LEFT_ACTION_LID, getSwappableActionLeft());
		swappableActionRight = layout.getInt(
			tabName + SWAPPABLE_RIGHT_ACTION_LID, getSwappableActionRight());
		swappableActionTop = layout.getInt(tabName + SWAPPABLE_TOP_ACTION_LID,
			getSwappableActionTop());
		swappableActionBottom = layout.getInt(
			tabName + SWAPPABLE_BOTTOM_ACTION_LID, getSwappableActionBottom());
	}

	public void saveLayout(String tabName, final SettingsData layout)
	{
		// Every key is written on each save, so values already stored under these keys are
		// overwritten for this tab.
		layout.putInt(tabName + ACTION_PLACEMENT_STYLE_LID, actionPlacementStyle);
		layout.putFont(tabName + ACTION_FONT_LID, getActionButtonFont());
		layout.putFont(tabName + ACTION_FONT_LIST_LID, getActionButtonListFont());
		layout.putBoolean(tabName + SHOW_LEFT_ACTION_LID, isShowActionLeft());
		layout.putBoolean(tabName + SHOW_RIGHT_ACTION_LID, isShowActionRight());
		layout.putBoolean(tabName + SHOW_TOP_ACTION_LID, isShowActionTop());
		layout.putBoolean(tabName + SHOW_BOTTOM_ACTION_LID, isShowActionBottom());
		layout.putInt(tabName + SWAPPABLE_LEFT_ACTION_LID,
			getSwappableActionLeft());
		layout.putInt(tabName + SWAPPABLE_RIGHT_ACTION_LID,
			getSwappableActionRight());
		layout.putInt(tabName + SWAPPABLE_TOP_ACTION_LID,
			getSwappableActionTop());
		layout.putInt(tabName + SWAPPABLE_BOTTOM_ACTION_LID,
			getSwappableActionBottom());
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// super.clone copies the boolean and int fields by value, but the two Font fields are
		// copied as references.
		DepthTradingActionPrefs returnObject = (DepthTradingActionPrefs)super.clone();
		return returnObject;
	}

	public boolean isShowActionTop()
	{
		return showActionTop;
	}

	public void setShowActionTop(boolean showActionTop)
	{
		this.showActionTop = showActionTop;
	}

	public boolean isShowActionBottom()
	{
		return showActionBottom;
	}

	public void setShowActionBottom(boolean showActionBottom)
	{
		this.showActionBottom = showActionBottom;
	}

	public boolean isShowActionRight()
	{
		return showActionRight;
	}

	public void setShowActionRight(boolean showActionRight)
	{
		this.showActionRight = showActionRight;
	}

	public boolean isShowActionLeft()
	{
		return showActionLeft;
	}

	public void setShowActionLeft(boolean showActionLeft)
	{
		this.showActionLeft = showActionLeft;
	}

	public int getSwappableActionTop()
	{
		return swappableActionTop;
	}

	public void setSwappableActionTop(int swappableActionTop)
	{
		this.swappableActionTop = swappableActionTop;
	}

	public int getSwappableActionBottom()
	{
		return swappableActionBottom;
	}

	public void setSwappableActionBottom(int swappableActionBottom)
	{
		this.swappableActionBottom = swappableActionBottom;
	}

	public int getSwappableActionRight()
	{
		return swappableActionRight;
	}

	public void setSwappableActionRight(int swappableActionRight)
	{
		this.swappableActionRight = swappableActionRight;
	}

	public int getSwappableActionLeft()
	{
		return swappableActionLeft;
	}

	public void setSwappableActionLeft(int swappableActionLeft)
	{
		this.swappableActionLeft = swappableActionLeft;
	}

	public int getActionPlacementStyle()
	{
		return actionPlacementStyle;
	}

	public void setActionPlacementStyle(int actionPlacementStyle)
	{
		this.actionPlacementStyle = actionPlacementStyle;
	}

	public Font getActionButtonFont()
	{
		return actionButtonFont;
	}

	public void setActionButtonFont(Font actionButtonFont)
	{
		this.actionButtonFont = actionButtonFont;
	}

	public Font getActionButtonListFont()
	{
		return actionButtonListFont;
	}

	public void setActionButtonListFont(Font actionButtonFont)
	{
		this.actionButtonListFont = actionButtonFont;
	}

}
