/*
 * Keeps one colour preference per option type: foreground and background colours, an enable flag
 * and a display priority, seeded from a muted or a dark built-in palette. Each entry sits in both
 * a list, which gives the order, and a map keyed by option type id, which gives lookup; both hold
 * the same objects, so a change made through one is seen through the other. loadFrom resets every
 * entry, overlays the values found under prefix + settings key + suffix, and re-sorts the list by
 * priority; saveTo writes the same keys back. setColor copies values into the matching entry, and
 * clone builds independent copies of all entries.
 */
package com.rentazo.fa.view.laf.editor;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFConstants;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LAFOptionTypeColors implements LAFConstants, Cloneable {
	//Track color preferences per option type and priority
	private HashMap<Integer, LAFOptionTypeColor> optionTypeColorMap = new HashMap<Integer, LAFOptionTypeColor>();
	private List<LAFOptionTypeColor> colorList = new ArrayList<LAFOptionTypeColor>();
	
	public static class LAFOptionTypeColor implements Cloneable {
		private int optionTypeId;
		private String settingsKey;
		private String displayName;
		private String iconText;
		private boolean defaultEnable;
		private boolean enable;
		private int colorPriority;
		private int defaultPriority;

		private Color defaultFgColor;
		private Color defaultBgColor;
		
		private Color fgColor;
		private Color bgColor;
		
		/**
		 * fgColor and bgColor start null, so the getters return the defaults until an override is
		 * set; priority and enable start equal to their defaults.
		 */
		LAFOptionTypeColor(int optionTypeId, int colorPriority, String settingsKey, String displayName, String iconText, boolean defaultEnable, Color defatlFg, Color defaultBg) {
			this.optionTypeId = optionTypeId;
			this.defaultPriority = colorPriority;
			this.colorPriority = colorPriority;
			this.settingsKey = settingsKey;
			this.displayName = displayName;
			this.iconText = iconText;
			this.defaultEnable = defaultEnable;
			this.enable = defaultEnable;
			this.defaultFgColor = defatlFg;
			this.defaultBgColor = defaultBg;
		}

		/**
		 * Object.clone is shallow, so the copy shares the Color and String references, which is
		 * harmless because neither type can be changed; returns null if cloning fails.
		 */
		public LAFOptionTypeColor cloneCopy() {
			LAFOptionTypeColor copy = null;
			try {
				copy = (LAFOptionTypeColor) clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			return copy;
		}
		/**
		 * Clearing both overrides makes getFgColor and getBgColor fall back to the defaults again.
		 */
		public void resetDefaults() {
			this.bgColor = null;
			this.fgColor = null;
			this.colorPriority = this.defaultPriority;
			this.enable = this.defaultEnable;
		}

		public boolean isEnableColor() {
			return enable;
		}
		
		public void setEnableColor(boolean enableColor) {
			this.enable = enableColor;
		}
		
		/**
		 * A null override means "use the palette default"; the caller cannot tell which of the two
		 * it got.
		 */
		public Color getFgColor() {
			if (this.fgColor != null) return this.fgColor;
			return this.defaultFgColor;
		}
		public Color getBgColor() {
			if (this.bgColor != null) return this.bgColor;
			return this.defaultBgColor;
		}
		public void setFgColor(Color fgColor) {
			this.fgColor = fgColor;
		}
		public void setBgColor(Color bgColor) {
			this.bgColor = bgColor;
		}
		public int getOptionTypeId() {
			return optionTypeId;
		}
		public int getColorPriority() {
			return colorPriority;
		}
		public void setColorPriority(int colorPriority) {
			this.colorPriority = colorPriority;
		}
		public String getSettingsKey() {
			return settingsKey;
		}
		public String getDisplayName() {
			return displayName;
		}
		public String getIconText() {
			return iconText;
		}
		Color getDefaultFgColor() {
			return defaultFgColor;
		}
		Color getDefaultBgColor() {
			return defaultBgColor;
		}
		/**
		 * Copies colours, priorities and enable flags, but leaves optionTypeId, settingsKey,
		 * displayName and iconText as they are.
		 */
		public void copyFrom(LAFOptionTypeColor inColor) {
			this.bgColor = inColor.bgColor;
			this.fgColor = inColor.fgColor;
			
			this.defaultBgColor = inColor.defaultBgColor;
			this.defaultFgColor = inColor.defaultFgColor;
			this.defaultPriority = inColor.defaultPriority;
			this.colorPriority = inColor.colorPriority;
			this.defaultEnable = inColor.defaultEnable;
			this.enable = inColor.enable;
		}
	}
	/**
	 * A luminosity below 127 selects the dark palette: a result of 126 gives dark colours, while
	 * 127 gives the muted ones.
	 */
	public static LAFOptionTypeColors createThemeInstance(Color themePanelColor) {
		int lum = ImageUtil.getLuminosity(themePanelColor);
		boolean isDarkTheme = lum < 127;
		
		return new LAFOptionTypeColors(isDarkTheme);
	}
	
	public static LAFOptionTypeColors createNormalThemeInstance() {
		return new LAFOptionTypeColors(false);
	}
	public static LAFOptionTypeColors createDarkThemeInstance() {
		return new LAFOptionTypeColors(true);
	}
	public LAFOptionTypeColors() {
		initMutedThemeColors();
	}
	private LAFOptionTypeColors(boolean isDarkTheme) {
		if (isDarkTheme) {
			initDarkThemeColors();
		} else {
			initMutedThemeColors();
		}
	}

	/**
	 * Ids and priorities differ for the last three entries: Mini (id 7) gets priority 6, Jumbo (id
	 * 8) gets 7 and Other (id 6) gets 8, so the sorted list puts Other last.
	 */
	private void initMutedThemeColors() {
		colorList.clear();
		optionTypeColorMap.clear();
		// Standard is the only type disabled by default, in both palettes.
		initColor(new LAFOptionTypeColor(0, 0, ".optionType.standard", "Standard", "S", false, Color.BLACK, new Color(240,240,240)));
		initColor(new LAFOptionTypeColor(1, 1, ".optionType.weekly", "Weekly", "W", true, Color.BLACK, new Color(107,186,184)));
		initColor(new LAFOptionTypeColor(2, 2, ".optionType.quarterly", "Quarterly", "Q", true, Color.BLACK, new Color(192,149,200)));
		initColor(new LAFOptionTypeColor(3, 3, ".optionType.binary", "Binary", "B", true, Color.BLACK, new Color(133, 165, 210)));
		initColor(new LAFOptionTypeColor(4, 4, ".optionType.multi-deliver", "Multiple Delivery", "Mu", true, Color.BLACK, new Color(131,196,121)));
		
		initColor(new LAFOptionTypeColor(5, 5, ".optionType.vari-strip","Variance Strips", "VS", true, Color.BLACK, new Color(221,201,98)));
		initColor(new LAFOptionTypeColor(7, 6, ".optionType.mini", "Mini", "Mi", true, Color.BLACK, new Color(211,162,97)));
		initColor(new LAFOptionTypeColor(8, 7, ".optionType.jumbo", "Jumbo", "J", true, Color.BLACK, new Color(207,126,126)));
		initColor(new LAFOptionTypeColor(6, 8, ".optionType.other", "Other", "O", true, Color.BLACK, new Color(180,180,180)));
	}

	private void initDarkThemeColors() {
		colorList.clear();
		optionTypeColorMap.clear();
		initColor(new LAFOptionTypeColor(0, 0, ".optionType.standard", "Standard", "S", false, Color.BLACK, new Color(240,240,240)));
		initColor(new LAFOptionTypeColor(1, 1, ".optionType.weekly", "Weekly", "W", true, Color.WHITE, new Color(24,96,94)));
		initColor(new LAFOptionTypeColor(2, 2, ".optionType.quarterly", "Quarterly", "Q", true, Color.WHITE, new Color(99,62,107)));
		initColor(new LAFOptionTypeColor(3, 3, ".optionType.binary", "Binary", "B", true, Color.WHITE, new Color(38, 63, 114)));
		initColor(new LAFOptionTypeColor(4, 4, ".optionType.multi-deliver", "Multiple Delivery", "Mu", true, Color.WHITE, new Color(58,127,44)));
		
		initColor(new LAFOptionTypeColor(5, 5, ".optionType.vari-strip","Variance Strips", "VS", true, Color.WHITE, new Color(132,122,15)));
		initColor(new LAFOptionTypeColor(7, 6, ".optionType.mini", "Mini", "Mi", true, Color.WHITE, new Color(140,85,8)));
		initColor(new LAFOptionTypeColor(8, 7, ".optionType.jumbo", "Jumbo", "J", true, Color.WHITE, new Color(108,26,26)));
		initColor(new LAFOptionTypeColor(6, 8, ".optionType.other", "Other", "O", true, Color.WHITE, new Color(76,76,76)));
	}

	/**
	 * A second entry with an existing id would replace the map value but still be added to the
	 * list.
	 */
	private void initColor(LAFOptionTypeColor color) {
		colorList.add(color);
		optionTypeColorMap.put(color.getOptionTypeId(), color);
	}

	private void initColors(List<LAFOptionTypeColor> list) {
		colorList.clear();
		optionTypeColorMap.clear();
		for (LAFOptionTypeColor color: list) initColor(color);
	}
	
	/**
	 * The list is a sorted copy, but its entries are the live objects, so editing one changes this
	 * instance directly.
	 */
	public List<LAFOptionTypeColor> getList() {
		List<LAFOptionTypeColor> list = new ArrayList<LAFOptionTypeColor>(this.colorList);
		Collections.sort(list, new PriorityComparator());
		return list;
	}

    public void setColors(List<LAFOptionTypeColor> inColors) {
		for (LAFOptionTypeColor inColor: inColors) setColor(inColor);
	}
	
    /**
     * Entries are reset in place; the list is not re-sorted, so its order still reflects the old
     * priorities until loadFrom or getList sorts it.
     */
    public void resetDefaults() {
    	for (LAFOptionTypeColor item: colorList) {
			item.resetDefaults();
		}

    }
	public LAFOptionTypeColor getColorPref(int optionType) {
		return optionTypeColorMap.get(optionType);
	}

	public boolean isEnableColor(int optionType) {
		LAFOptionTypeColor colorItem = optionTypeColorMap.get(optionType);
		if (colorItem != null) {
			return colorItem.isEnableColor();
		}
		return false;
	}
	public Color getBgColor(int optionType) {
		LAFOptionTypeColor colorItem = optionTypeColorMap.get(optionType);
		if (colorItem != null) {
			return colorItem.getBgColor();
		}
		return null;
	}

	public Color getFgColor(int optionType) {
		LAFOptionTypeColor colorItem = optionTypeColorMap.get(optionType);
		if (colorItem != null) {
			return colorItem.getFgColor();
		}
		return null;
	}

	/**
	 * Ids not in the map are ignored. Passing the stored instance itself is skipped, since copying
	 * onto itself changes nothing. Because the getters return the effective colour, copying an
	 * entry that still uses its default turns that default into an explicit override.
	 */
	public void setColor(LAFOptionTypeColor inColor) {
		LAFOptionTypeColor colorItem = optionTypeColorMap.get(inColor.getOptionTypeId());
		if (colorItem != null && (colorItem != inColor)) {
			colorItem.setFgColor(inColor.getFgColor());
			colorItem.setBgColor(inColor.getBgColor());
			colorItem.setColorPriority(inColor.getColorPriority());
			colorItem.setEnableColor(inColor.isEnableColor());
		}
	}
	
	/**
	 * Resetting first means any key missing from settings reverts to its default rather than
	 * keeping a value from an earlier load. Always returns true.
	 */
	public boolean loadFrom(String prefix, SettingsData settings) {
		resetDefaults();
		for(LAFOptionTypeColor item: colorList) {
			Color fg = settings.getColor(prefix+item.getSettingsKey()+".fg", null);
			if (fg != null) {
				item.setFgColor(fg);
			}
			
			Color bg = settings.getColor(prefix+item.getSettingsKey()+".bg", null);
			if (bg != null) {
				item.setBgColor(bg);
			}

			// -1 marks "not stored", so a saved priority of -1 is never applied.
			int priority = settings.getInt(prefix+item.getSettingsKey() + ".priority", -1);
			if (priority != -1) {
				item.setColorPriority(priority);
			}
			
			// The containsKey check stops the fallback value true from enabling a type whose
			// default is disabled (Standard) when no value was saved.
			if (settings.containsKey(prefix+item.getSettingsKey()+".enableColor")) {
				boolean enableColor = settings.getBoolean(prefix+item.getSettingsKey()+".enableColor", true);
				item.setEnableColor(enableColor);
			}
		}
		// Only the list is re-sorted; the map is unaffected by order.
		Collections.sort(colorList, new PriorityComparator());
		return true;
	}
	
	/**
	 * The effective colours are written, so after a save the palette defaults become stored values
	 * and survive a later theme change.
	 */
	public void saveTo(String prefix, SettingsData settings) {
		for(LAFOptionTypeColor item: colorList) {
			settings.putColor(prefix+item.getSettingsKey() +".fg", item.getFgColor());
			settings.putColor(prefix+item.getSettingsKey() +".bg", item.getBgColor());
			
			settings.putInt(prefix+item.getSettingsKey()+".priority", item.getColorPriority());
			settings.putBoolean(prefix+item.getSettingsKey()+".enableColor", item.isEnableColor());
		}
		
	}

	
	/**
	 * The new instance first builds the muted palette, then initColors replaces it with the
	 * copies, so a dark-theme instance clones with its dark defaults intact. Returns null if any
	 * step throws.
	 */
	public Object clone() {
		LAFOptionTypeColors copy = null;
		try {
			ArrayList<LAFOptionTypeColor> copyList = new ArrayList<LAFOptionTypeColor>();
			for(LAFOptionTypeColor color: this.colorList) {
				LAFOptionTypeColor copyColor = color.cloneCopy();
				copyList.add(copyColor);
			}
			copy = new LAFOptionTypeColors();
			copy.initColors(copyList);
		} catch (Exception e) {
		}
		return copy;
	}
	
	/**
	 * Null entries sort first and equal priorities compare as 0; Collections.sort is stable, so
	 * entries with tied priorities keep their insertion order.
	 */
	private class PriorityComparator implements Comparator<LAFOptionTypeColor> {
		@Override
		public int compare(LAFOptionTypeColor o1, LAFOptionTypeColor o2) {
			if (o1 == null) {
				return (o2 == null ? 0 : -1);
			} else {
				if (o2 == null) return 1;
				int p1 = o1.getColorPriority();
				int p2 = o2.getColorPriority();
				if (p1 < p2) return -1;
				if (p1 > p2) return 1;
				return 0;
			}
		}
	}
}
