/*
 * Maps a click-trade type, market-data level and grid column name to a settings object that holds
 * the preference keys for left- and right-click actions on that column. settingsFor is the entry
 * point: it scans a fixed set of MLS instances and returns the one whose level and single column
 * name match. The base class methods then read OrderEntryDefaults using keys that subclasses
 * supply through abstract getters. An absent key makes a check false. The MLS variant overrides
 * the also-load and totals checks to return false without reading defaults.
 */
package com.rentazo.fa.clicktrading;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.oe.preferences.ClickTradingPrefsView;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.util.Set;

import static com.google.common.base.Optional.absent;
import static com.google.common.base.Preconditions.checkNotNull;

public abstract class ClickTradeSettings {

	/**
	 * Level I MLS preference keys, one left and one right per column. isDisabled passes them to
	 * OrderEntryDefaults.getProperty.
	 */
	public static final String CLICK_TRADING_LEFT_MLS_BID_COMBO = "click.trading.left.mls.bid.combo";
	public static final String CLICK_TRADING_LEFT_MLS_BSIZE_COMBO = "click.trading.left.mls.bsize.combo";
	public static final String CLICK_TRADING_LEFT_MLS_ASK_COMBO = "click.trading.left.mls.ask.combo";
	public static final String CLICK_TRADING_LEFT_MLS_ASIZE_COMBO = "click.trading.left.mls.asize.combo";
	public static final String CLICK_TRADING_LEFT_MLS_LAST_COMBO = "click.trading.left.mls.Last.combo";
	public static final String CLICK_TRADING_LEFT_MLS_LSIZE_COMBO = "click.trading.left.mls.lsize.combo";
	public static final String CLICK_TRADING_RIGHT_MLS_BID_COMBO = "click.trading.right.mls.bid.combo";
	public static final String CLICK_TRADING_RIGHT_MLS_BSIZE_COMBO = "click.trading.right.mls.bsize.combo";
	public static final String CLICK_TRADING_RIGHT_MLS_ASK_COMBO = "click.trading.right.mls.ask.combo";
	public static final String CLICK_TRADING_RIGHT_MLS_ASIZE_COMBO = "click.trading.right.mls.asize.combo";
	public static final String CLICK_TRADING_RIGHT_MLS_LAST_COMBO = "click.trading.right.mls.Last.combo";
	public static final String CLICK_TRADING_RIGHT_MLS_LSIZE_COMBO = "click.trading.right.mls.lsize.combo";

	/**
	 * Level II MLS preference keys. The Level II instances below are built from the bid, bsize,
	 * ask and asize pairs.
	 */
	public static final String CLICK_TRADING_LEFT_MLS_BID_COMBO_II = "click.trading.left.mls.bid.combo.ii";
	public static final String CLICK_TRADING_LEFT_MLS_BSIZE_COMBO_II = "click.trading.left.mls.bsize.combo.ii";
	public static final String CLICK_TRADING_LEFT_MLS_OTHER_BID_COMBO_II = "click.trading.left.mls.other.bid.combo.ii";
	public static final String CLICK_TRADING_LEFT_MLS_ASK_COMBO_II = "click.trading.left.mls.ask.combo.ii";
	public static final String CLICK_TRADING_LEFT_MLS_ASIZE_COMBO_II = "click.trading.left.mls.asize.combo.ii";
	public static final String CLICK_TRADING_LEFT_MLS_OTHER_ASK_COMBO_II = "click.trading.left.mls.other.ask.combo.ii";

	public static final String CLICK_TRADING_RIGHT_MLS_BID_COMBO_II = "click.trading.right.mls.bid.combo.ii";
	public static final String CLICK_TRADING_RIGHT_MLS_BSIZE_COMBO_II = "click.trading.right.mls.bsize.combo.ii";
	public static final String CLICK_TRADING_RIGHT_MLS_OTHER_BID_COMBO_II = "click.trading.right.mls.other.bid.combo.ii";
	public static final String CLICK_TRADING_RIGHT_MLS_ASK_COMBO_II = "click.trading.right.mls.ask.combo.ii";
	public static final String CLICK_TRADING_RIGHT_MLS_ASIZE_COMBO_II = "click.trading.right.mls.asize.combo.ii";
	public static final String CLICK_TRADING_RIGHT_MLS_OTHER_ASK_COMBO_II = "click.trading.right.mls.other.ask.combo.ii";

	/**
	 * MLS_ASK and MLS_MID_ASK share ColumnData and both keys and differ only in column name, so a
	 * click on either column reads the same preferences.
	 */
	public static final ClickTradeSettings MLS_ASK = new ClickTradeSettingsMLS(Level.I, "Ask", ColumnData.ASK, CLICK_TRADING_LEFT_MLS_ASK_COMBO, CLICK_TRADING_RIGHT_MLS_ASK_COMBO);
	public static final ClickTradeSettings MLS_MID_ASK = new ClickTradeSettingsMLS(Level.I, "MidAsk MLS", ColumnData.ASK, CLICK_TRADING_LEFT_MLS_ASK_COMBO, CLICK_TRADING_RIGHT_MLS_ASK_COMBO);

	public static final ClickTradeSettings MLS_ASIZE = new ClickTradeSettingsMLS(Level.I, "ASize", ColumnData.ASIZE, CLICK_TRADING_LEFT_MLS_ASIZE_COMBO,
			CLICK_TRADING_RIGHT_MLS_ASIZE_COMBO);

	public static final ClickTradeSettings MLS_BID = new ClickTradeSettingsMLS(Level.I, "Bid", ColumnData.BID, CLICK_TRADING_LEFT_MLS_BID_COMBO, CLICK_TRADING_RIGHT_MLS_BID_COMBO);
	public static final ClickTradeSettings MLS_MID_BID = new ClickTradeSettingsMLS(Level.I, "MidBid MLS", ColumnData.BID, CLICK_TRADING_LEFT_MLS_BID_COMBO, CLICK_TRADING_RIGHT_MLS_BID_COMBO);

	public static final ClickTradeSettings MLS_BSIZE = new ClickTradeSettingsMLS(Level.I, "BSize", ColumnData.BSIZE, CLICK_TRADING_LEFT_MLS_BSIZE_COMBO,
			CLICK_TRADING_RIGHT_MLS_BSIZE_COMBO);

	public static final ClickTradeSettings MLS_ASK_II = new ClickTradeSettingsMLS(Level.II, "Ask", ColumnData.ASK, CLICK_TRADING_LEFT_MLS_ASK_COMBO_II,
			CLICK_TRADING_RIGHT_MLS_ASK_COMBO_II);

	public static final ClickTradeSettings MLS_ASIZE_II = new ClickTradeSettingsMLS(Level.II, "ASize", ColumnData.ASIZE, CLICK_TRADING_LEFT_MLS_ASIZE_COMBO_II,
			CLICK_TRADING_RIGHT_MLS_ASIZE_COMBO_II);

	public static final ClickTradeSettings MLS_BID_II = new ClickTradeSettingsMLS(Level.II, "Bid", ColumnData.BID, CLICK_TRADING_LEFT_MLS_BID_COMBO_II,
			CLICK_TRADING_RIGHT_MLS_BID_COMBO_II);

	public static final ClickTradeSettings MLS_BSIZE_II = new ClickTradeSettingsMLS(Level.II, "BSize", ColumnData.BSIZE, CLICK_TRADING_LEFT_MLS_BSIZE_COMBO_II,
			CLICK_TRADING_RIGHT_MLS_BSIZE_COMBO_II);

	/**
	 * Every instance has one column name, and no two instances share a level and a name. At most
	 * one entry can match in settingsFor, so iteration order does not change the result.
	 */
	private static final Set<ClickTradeSettings> SYNTHETIC_SETTINGS = ImmutableSet.of(MLS_ASIZE, MLS_ASIZE_II, MLS_ASK, MLS_MID_ASK, MLS_ASK_II, MLS_BID, MLS_MID_BID,
			MLS_BID_II, MLS_BSIZE, MLS_BSIZE_II);

	/**
	 * Resolves settings for a click. For example, (MLS, Level.II, "Bid") returns MLS_BID_II. (MLS,
	 * Level.I, "Last") throws UnsupportedOperationException because no Last instance exists. Null
	 * arguments fail checkNotNull with NullPointerException, and any type other than MLS throws
	 * before the search.
	 */
	public static ClickTradeSettings settingsFor(final ClickTradeType type, final Level level, final String columnName) {
		checkNotNull(type);
		checkNotNull(level);
		checkNotNull(columnName);

		if (type != ClickTradeType.MLS) {
			throw new UnsupportedOperationException("only mls is implemented, the class for other types is available but not implemented");
		}

		for (final ClickTradeSettings settings : SYNTHETIC_SETTINGS) {
			if (settings.getLevel() == level && settings.matchesColumnName(columnName)) {
				return settings;
			}
		}

		throw new UnsupportedOperationException("setting unavailable for type-> " + type + " , level ->" + level + " column -> " + columnName);
	}

	/**
	 * Null defaults throw NullPointerException here. When the subclass reports no also-load key,
	 * the result is false.
	 */
	public boolean isAlsoLoad(final OrderEntryDefaults defaults, final MouseClick click) {
		checkNotNull(defaults);

		return findBooleanFor(defaults, getAlsoLoadValue(click));
	}

	/**
	 * Same flow as isAlsoLoad, but it uses the load-total key.
	 */
	public boolean isUseTotals(final OrderEntryDefaults defaults, final MouseClick click) {
		checkNotNull(defaults);

		return findBooleanFor(defaults, getLoadTotalValue(click));
	}

	/**
	 * Handles the optional key: absent returns false without touching defaults. Otherwise it reads
	 * the boolean property with false as the fallback.
	 */
	private boolean findBooleanFor(final OrderEntryDefaults defaults, final Optional<String> key) {
		if (!key.isPresent()) {
			return false;
		}

		return defaults.getBooleanProperty(null, key.get(), false);
	}

	/**
	 * Reads the click's button preference, falling back to ClickTradingPrefsView.DISABLED_STR when
	 * it is missing. It returns true only when that value equals ClickTradingUtil.DISABLED_STR.
	 */
	public boolean isDisabled(final OrderEntryDefaults defaults, final MouseClick click) {
		checkNotNull(defaults);

		final String property = defaults.getProperty(null, getClickButtonValue(click), ClickTradingPrefsView.DISABLED_STR);
		return ClickTradingUtil.DISABLED_STR.equals(property);
	}

	public abstract ClickTradeType getType();

	public abstract ColumnData getColumnData();

	public abstract Level getLevel();

	/**
	 * Returns the preference key for the given button, which isDisabled looks up. The two Optional
	 * getters below return absent when the variant has no such preference.
	 */
	public abstract String getClickButtonValue(MouseClick click);

	public abstract Optional<String> getAlsoLoadValue(MouseClick click);

	public abstract Optional<String> getLoadTotalValue(MouseClick click);

	public abstract Set<String> getAssociatedColumns();

	/**
	 * Exact, case-sensitive membership test against the subclass's column set.
	 */
	public boolean matchesColumnName(final String columnName) {
		return getAssociatedColumns().contains(columnName);
	}

	@Override
	public String toString() {
		// Built from the abstract getters, so the output reflects the concrete subclass's values.
		return MoreObjects.toStringHelper(ClickTradeSettings.class)
				.add("type", getType())
				.add("level", getLevel())
				.add("columns", getAssociatedColumns())
				.add("columnData", getColumnData())
				.toString();
	}

	/**
	 * MLS variant. The type is fixed to MLS and there is exactly one column per instance. Both
	 * button keys come from the constructor.
	 */
	private static class ClickTradeSettingsMLS extends ClickTradeSettings {

		private final Level level;
		private final ImmutableSet<String> columns;
		private final ColumnData columnData;
		private final String leftClickButtonValue;
		private final String rightClickButtonValue;

		/**
		 * ImmutableSet.of throws NullPointerException for a null column name. The other arguments
		 * are stored unchecked.
		 */
		private ClickTradeSettingsMLS(final Level level, final String column, final ColumnData columnData, final String leftClickButtonValue,
									  final String rightClickButtonValue) {
			this.level = level;
			this.columns = ImmutableSet.of(column);
			this.columnData = columnData;
			this.leftClickButtonValue = leftClickButtonValue;
			this.rightClickButtonValue = rightClickButtonValue;
		}

		@Override
		public Level getLevel() {
			return level;
		}

		@Override
		public ClickTradeType getType() {
			return ClickTradeType.MLS;
		}

		/**
		 * Returns false without consulting defaults, so the base class's null check on defaults is
		 * skipped for MLS settings.
		 */
		@Override
		public boolean isAlsoLoad(final OrderEntryDefaults defaults, final MouseClick click) {
			return false;
		}

		@Override
		public boolean isUseTotals(final OrderEntryDefaults defaults, final MouseClick click) {
			return false;
		}

		@Override
		public String getClickButtonValue(final MouseClick click) {
			// Only LEFT selects the left key. RIGHT, or any other value, selects the right key.
			return click == MouseClick.LEFT ? leftClickButtonValue : rightClickButtonValue;
		}

		@Override
		public Optional<String> getAlsoLoadValue(final MouseClick click) {
			return absent();
		}

		@Override
		public Optional<String> getLoadTotalValue(final MouseClick click) {
			return absent();
		}

		@Override
		public Set<String> getAssociatedColumns() {
			return columns;
		}

		@Override
		public ColumnData getColumnData() {
			return columnData;
		}

	}

	public static class ClickTradeSettingsLevelOneRegular extends ClickTradeSettings {

		private final ClickTradeType type;
		private final ColumnData columnData;
		private final Set<String> columns;
		private final String leftClickAlsoLoad;
		private final String rightClickAlsoLoad;
		private final String leftClickButtonValue;
		private final String rightClickButtonValue;

		/**
		 * The column set is stored as the passed reference, not copied.
		 */
		private ClickTradeSettingsLevelOneRegular(final ClickTradeType type, final ColumnData columnData, final Set<String> columns, final String leftClickAlsoLoad,
												  final String rightClickAlsoLoad, final String leftClickButtonValue, final String rightClickButtonValue) {
			this.type = type;
			this.columnData = columnData;
			this.columns = columns;
			this.leftClickAlsoLoad = leftClickAlsoLoad;
			this.rightClickAlsoLoad = rightClickAlsoLoad;
			this.leftClickButtonValue = leftClickButtonValue;
			this.rightClickButtonValue = rightClickButtonValue;
		}

		@Override
		public ClickTradeType getType() {
			return type;
		}

		@Override
		public Level getLevel() {
			return Level.I;
		}

		@Override
		public boolean isUseTotals(final OrderEntryDefaults defaults, final MouseClick click) {
			return false;
		}

		@Override
		public String getClickButtonValue(final MouseClick click) {
			return click == MouseClick.LEFT ? leftClickButtonValue : rightClickButtonValue;
		}

		@Override
		public Optional<String> getAlsoLoadValue(final MouseClick click) {
			// Optional.of throws NullPointerException if the chosen key is null. Because
			// isAlsoLoad is not overridden here, the inherited method reads defaults with this
			// key.
			return click == MouseClick.LEFT ? Optional.of(leftClickAlsoLoad) : Optional.of(rightClickAlsoLoad);
		}

		@Override
		public Optional<String> getLoadTotalValue(final MouseClick click) {
			return Optional.absent();
		}

		@Override
		public Set<String> getAssociatedColumns() {
			return columns;
		}

		@Override
		public ColumnData getColumnData() {
			return columnData;
		}

	}

}
