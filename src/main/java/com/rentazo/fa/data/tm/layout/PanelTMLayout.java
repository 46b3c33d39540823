/*
 * Reads the tab and basket data that older layouts keep in SettingsData, and stamps layouts with
 * the current version tag. The constructor compares the stored version tag with
 * CURRENT_LAYOUT_VERSION. Only an older tag, including an absent one, makes it parse tab
 * properties and basket keys; any other layout gets two empty immutable collections. Parsing walks
 * a count of portfolio types, each type's id and view count, then each view's index, id, title and
 * selected template, all through load helpers that return empty strings for views of non-legacy
 * layouts. TabProperty holds one parsed tab, and LayoutVersion parses and orders the dotted
 * version strings.
 */
package com.rentazo.fa.data.tm.layout;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.BasketKey;
import com.rentazo.fa.data.tm.portfolio.collection.PortfolioCollection;
import com.rentazo.fa.data.tm.template.TemplateKey;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class PanelTMLayout extends TMLayout implements TabLayout {

	private static final int MAJOR_VER = 2016;
	private static final int MINOR_VER = 1;
	private static final int MICRO_VER = 1;

	private static final int MAJOR_INDEX = 0;
	private static final int MINOR_INDEX = 1;
	private static final int MICRO_INDEX = 2;

	/**
	 * Dotted form of the three version parts; writeLayoutVersion stores this string, and it parses
	 * equal to CURRENT_LAYOUT_VERSION.
	 */
	private static final String TM_LID_VERSION = Joiner.on('.').join(MAJOR_VER, MINOR_VER, MICRO_VER);
	/**
	 * Reported when no tag is stored; it parses to 0.0.0, so an untagged layout counts as older
	 * than current.
	 */
	private static final String TM_LID_VERSION_NONE = Joiner.on('.').join(0, 0, 0);
	public static final String LEGACY_POSITION_KEY = "POSITION_SPLIT";

	/**
	 * Used as a raw key, not scoped by layout name, in both writeLayoutVersion and
	 * getLayoutVersionString.
	 */
	private static final String VERSION_TAG_LID = "tm.layout.version";
	private static final String PID_LID = "{portfolio_id.format=user_name~portfolio_name}";

	public static final LayoutVersion CURRENT_LAYOUT_VERSION = new LayoutVersion(MAJOR_VER, MINOR_VER, MICRO_VER);

	static final String NUM_PORTFOLIO_TYPE_LID = "NumPortfolioType";
	static final String PORTFOLIO_TYPE_KEY_LID = "PortfolioTypeKey";
	static final String NUM_PORTFOLIO_VIEWS_LID = "NumPortfolioViews";
	static final String TAB_TITLE_NAME_LID = "TabTitleName";
	static final String PORTFOLIO_INDEX_KEY_LID = "PortfolioViewIndex";

	public static final String COPY_SUFFIX = "#copy#";

	final SettingsData settingsData;
	final boolean isLegacy;
	final List<TabProperty> tabProperties;
	final Set<BasketKey> basketKeys;

	/**
	 * isLegacy is assigned before parsing because loadViewId, loadTabTitle and loadViewNumber
	 * check it. Read any earlier, the unassigned final field would be false and every tab would
	 * get empty ids and titles.
	 */
	public PanelTMLayout(String layoutName, SettingsData settingsData) {
		super(layoutName);
		this.settingsData = settingsData;
		this.isLegacy = isOlderLayoutVersion(settingsData);
		if (isLegacy) {
			this.tabProperties = parseLegacyTabProperties();
			this.basketKeys = loadBasketKeys();
		} else {
			this.tabProperties = ImmutableList.of();
			this.basketKeys = ImmutableSet.of();
		}
	}

	/**
	 * Builds one key per stored type id, and ImmutableSet drops duplicates by equals. For keys
	 * that carry a portfolio id, the shared PortfolioCollection is asked to cache that portfolio's
	 * name while loading.
	 */
	private Set<BasketKey> loadBasketKeys() {
		ImmutableSet.Builder<BasketKey> basketKeysBuilder = ImmutableSet.builder();
		final int numPortfolioTypes = loadNumPortfolioTypes();
		for (int typeIndex = 0; typeIndex < numPortfolioTypes; typeIndex++) {
			String typeId = loadTypeId(typeIndex);
			if (typeId != null) {
				BasketKey basketKey = BasketKey.fromString(typeId);
				basketKey.getPortfolioId().ifPresent((id) -> {
					PortfolioCollection.getInstance().cachePortfolioName(id);
				});
				basketKeysBuilder.add(basketKey);
			}
		}
		return basketKeysBuilder.build();
	}


	public String getSettingsDataName() { return settingsData.getName(); }
	@Override public List<TabProperty> getTabProperties() { return tabProperties; }
	@Override public SettingsData getSettingsData() { return settingsData; }
	@Override public Collection<BasketKey> getBasketKeys() { return basketKeys; }
	public boolean isLegacyLayout() { return isLegacy; }

	/**
	 * Reads a value by a key that TMLayout.lid builds from the layout name and the given id, with
	 * no default.
	 */
	public String getString(final String layoutId) {
		String key = TMLayout.lid(layoutName, layoutId);
		return settingsData.get(key);
	}

	/**
	 * Reads the tabs of every portfolio type stored in a legacy layout, sorted by basket key and tab index.
	 */
	private List<TabProperty> parseLegacyTabProperties() {

		List<TabProperty> tabBuilder = new ArrayList<>();

		final int numPortfolioTypes = loadNumPortfolioTypes();
		for (int typeIndex = 0; typeIndex < numPortfolioTypes; typeIndex++) {

			final String basketTypeId = loadTypeId(typeIndex);
			if (basketTypeId != null) {

				// Views of this type are read by position from 0 up to this count, which is 0 when
				// the key is absent.
				final int numViews = loadNumPortfolioTypeId(basketTypeId);
				for (int index = 0; index < numViews; index++) {
					// The stored tab index for this position, or the position itself when no index
					// is stored.
					final String tabIndex = loadViewNumber(basketTypeId, index);
					final String tabId = loadViewId(basketTypeId, tabIndex);
					final String tabName = Strings.nullToEmpty(loadTabTitle(tabId)).trim();
					// The selected template is stored per tab id; an absent or empty value yields
					// a tab without a template key.
					final String selectedTemplateKey = TMLayout.lid(layoutName, tabId, "template_selected");
					final String selectedTemplateId = settingsData.get(selectedTemplateKey);
					// NumberFormatException must be caught first because it is a subclass of
					// IllegalArgumentException. In both cases the tab is logged and skipped while
					// the rest still load; a stored index such as "a" fails Integer.valueOf here.
					try {
						TabProperty tabProperty = new TabProperty(Integer.valueOf(tabIndex), tabId, tabName, selectedTemplateId, BasketKey.fromString(basketTypeId));
						tabBuilder.add(tabProperty);
					}
					catch (NumberFormatException nfe) {
						StringOut.println("Failed to parse layout=" + layoutName);
						StringOut.printException(nfe);
					}
					catch (IllegalArgumentException iae) {
						StringOut.printException(iae);
					}
				}
			}
		}

		// Groups tabs by basket key order and sorts them by tab index within a key; for example,
		// tabs (A,2), (B,1), (A,0) end as (A,0), (A,2), (B,1).
		tabBuilder.sort((first, second) -> first.basketKey.equals(second.basketKey) ? Integer.compare(first.tabIndex, second.tabIndex) : first.basketKey.compareTo(second.basketKey));

		return ImmutableList.copyOf(tabBuilder);
	}

	/**
	 * A missing count reads as 0, so a layout without it yields no tabs and no basket keys.
	 */
	public int loadNumPortfolioTypes() {
		final String key = layoutId(NUM_PORTFOLIO_TYPE_LID);
		return settingsData.getInt(key, 0);
	}

	public void saveNumPortfolioTypes(int numPortfolioTypes) {
		final String key = layoutId(NUM_PORTFOLIO_TYPE_LID);
		settingsData.putInt(key, numPortfolioTypes);
	}

	/**
	 * Returns an empty string, not null, when no id is stored for this index.
	 */
	public String loadTypeId(int typeIndex) {
		final String key = layoutId(PORTFOLIO_TYPE_KEY_LID, String.valueOf(typeIndex));
		return settingsData.get(key, "");
	}

	public void saveTypeId(int typeIndex, String typeId) {
		final String key = layoutId(PORTFOLIO_TYPE_KEY_LID, String.valueOf(typeIndex));
		settingsData.put(key, typeId);
	}

	public int loadNumPortfolioTypeId(String typeId) {
		final String key = layoutId(typeId, NUM_PORTFOLIO_VIEWS_LID);
		return settingsData.getInt(key, 0);
	}

	public void saveNumPortfolioTypeId(String typeId, int size) {
		final String key = layoutId(typeId, NUM_PORTFOLIO_VIEWS_LID);
		settingsData.putInt(key, size);
	}

	/**
	 * Non-legacy layouts always get an empty string without reading settings; loadTabTitle and
	 * loadViewNumber below follow the same rule.
	 */
	public String loadViewId(String typeId, String viewNumber) {
		if (isLegacy) {
			final String key = layoutId(typeId, viewNumber);
			return settingsData.get(key, "");
		}
		else {
			return "";
		}
	}

	public String loadTabTitle(String viewId) {
		if (isLegacy) {
			final String key = layoutId(viewId, TAB_TITLE_NAME_LID);
			return settingsData.get(key, "");
		}
		else {
			return "";
		}
	}

	/**
	 * In legacy layouts a missing entry falls back to the position, so position 3 with no stored
	 * index gives "3".
	 */
	public String loadViewNumber(String typeId, int index) {
		if (isLegacy) {
			final String key = layoutId(typeId, PORTFOLIO_INDEX_KEY_LID, String.valueOf(index));
			return settingsData.get(key, String.valueOf(index));
		}
		else {
			return "";
		}
	}

	public void debugPrintProperties() { TMLayout.debugPrintProperties(layoutName, settingsData); }

	public static class TabProperty {

		public final int tabIndex;
		public final String tabId;
		public final String tabName;
		public final BasketKey basketKey;
		public final Optional<TemplateKey> templateKey; // only present for basket templates

		/**
		 * Null id and name become empty strings. A null or empty templateId leaves templateKey
		 * empty; any other value goes through TemplateKey.from, and its IllegalArgumentException
		 * reaches the caller.
		 */
		public TabProperty(int tabIndex, String tabId, String tabName, String templateId, BasketKey basketKey) throws IllegalArgumentException {
			this.tabIndex = tabIndex;
			this.tabId = Strings.nullToEmpty(tabId);
			this.tabName = Strings.nullToEmpty(tabName);
			this.templateKey = Strings.isNullOrEmpty(templateId) ? Optional.empty() : Optional.of(TemplateKey.from(templateId));
			this.basketKey = basketKey;
		}

		public boolean isTemplate() {
			return templateKey.isPresent();
		}

		public Optional<TemplateKey> getTemplateKey() {
			return templateKey;
		}

		/**
		 * Derived from the basket type alone; templateKey plays no part.
		 */
		public Optional<TemplateType> getTemplateType() {
			return TemplateType.fromBasketType(basketKey.getBasketType());
		}

		public BasketKey getBasketKey() {
			return basketKey;
		}

		public String getTabName() {
			return tabName;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("tabIndex", tabIndex)
					.add("tabId", tabId)
					.add("tabName", tabName)
					.add("basketKey", basketKey)
					.add("templateKey", templateKey)
					.add("isTabRename", isTabRename())
					.toString();
		}

		/**
		 * A name like "Orders #2" matches the default pattern and counts as not renamed, "My tab"
		 * counts as renamed, and an empty name is never a rename.
		 */
		public boolean isTabRename() {

			if (tabName.isEmpty()) {
				return false;
			}

			// tab rename is missing explicit indication in layout so lets check if the name matches default naming scheme
			if (tabName.matches(".+ #\\d+")) {
				return false;
			}
			return true;
		}

		public String getTabId() {
			return tabId;
		}
	}


	/**
	 * Stores the current version under the unscoped tag and sets the PID_LID flag under a key
	 * scoped by the layout's own name. Afterwards isCurrentLayoutVersion returns true, and a new
	 * PanelTMLayout on this data is not legacy.
	 */
	public static void writeLayoutVersion (SettingsData layout) {

		layout.put(VERSION_TAG_LID, TM_LID_VERSION);
		layout.putBoolean(TMLayout.lid(layout.getName(), PID_LID), true);
	}



	public static void loadLayout(final String layoutName, final SettingsData layout) {

		if (isCurrentLayoutVersion(layout)) {
			return;
		}
	}

	/**
	 * These three checks parse the stored tag afresh on each call.
	 */
	public static boolean isCurrentLayoutVersion(SettingsData settingsData) {
		return LayoutVersion.fromLayout(settingsData).equals(CURRENT_LAYOUT_VERSION);
	}

	public static boolean isOlderLayoutVersion(SettingsData settingsData) {
		return LayoutVersion.fromLayout(settingsData).compareTo(CURRENT_LAYOUT_VERSION) < 0;
	}

	public static boolean isNewerLayoutVersion(SettingsData settingsData) {
		return LayoutVersion.fromLayout(settingsData).compareTo(CURRENT_LAYOUT_VERSION) > 0;
	}

	/**
	 * Returns the raw stored tag, or 0.0.0 when none is stored.
	 */
	public static String getLayoutVersionString(SettingsData settingsData) {
		return settingsData.get(VERSION_TAG_LID, TM_LID_VERSION_NONE);
	}


	/**
	 * Layout version in major.minor.micro form, read from the layout's version tag.
	 */
	public static class LayoutVersion implements Comparable<LayoutVersion> {

		final int major;
		final int minor;
		final int micro;

		/**
		 * Missing or non-numeric parts stay 0, and parts past the third are ignored. "3" gives
		 * 3.0.0, "5.x.2" gives 5.0.2, and an empty string gives 0.0.0, since Splitter returns one
		 * empty token that fails Integer.valueOf.
		 */
		private LayoutVersion(final String layoutVersion) {
			int major = 0;
			int minor = 0;
			int micro = 0;
			List<String> tokens = Splitter.on('.').splitToList(layoutVersion);
			if (tokens.size() > 0) {
				try {
					major = Integer.valueOf(tokens.get(MAJOR_INDEX));
				} catch (NumberFormatException e) {}
			}
			if (tokens.size() > 1) {
				try {
					minor = Integer.valueOf(tokens.get(MINOR_INDEX));
				} catch (NumberFormatException e) {}
			}
			if (tokens.size() > 2) {
				try {
					micro = Integer.valueOf(tokens.get(MICRO_INDEX));
				} catch (NumberFormatException e) {}
			}
			this.major = major;
			this.minor = minor;
			this.micro = micro;
		}

		private LayoutVersion(int major, int minor, int micro) {
			this.major = major;
			this.minor = minor;
			this.micro = micro;
		}

		/**
		 * Compares the parts numerically in order, so 1.10.0 ranks above 1.9.5 even though a
		 * string comparison would put it below.
		 */
		@Override
		public int compareTo(LayoutVersion o) {
			int result = Integer.compare(major, o.major);
			if (result == 0) {
				result = Integer.compare(minor, o.minor);
			}
			if (result == 0) {
				result = Integer.compare(micro, o.micro);
			}
			return result;
		}

		/**
		 * Uses the same three parts as equals, so equal versions hash alike, and equality matches
		 * compareTo returning 0.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + major;
			result = prime * result + micro;
			result = prime * result + minor;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			LayoutVersion other = (LayoutVersion) obj;
			if (major != other.major) {
				return false;
			}
			if (micro != other.micro) {
				return false;
			}
			if (minor != other.minor) {
				return false;
			}
			return true;
		}

		static LayoutVersion fromLayout(SettingsData settingsData) {
			final String layoutVersion = PanelTMLayout.getLayoutVersionString(settingsData);
			return new LayoutVersion(layoutVersion);
		}
	}


}
