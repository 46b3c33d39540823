/*
 * Holds layout-wide display settings for one layout name (six flags, a multileg symbol style, an
 * account name field and a task banner behavior) and moves them to and from SettingsData.
 * Instances come only from the nested Builder, and the private constructor copies its values once,
 * so an instance never changes after build. globalPropertiesReader seeds a Builder with its
 * defaults and overlays stored values through loadLayout, while copyBuilder and
 * globalPropertiesWriter start from an existing instance through copy. saveLayout and loadLayout
 * share the key constants and store enums as ordinals or ids. isOverviewEnabled travels only
 * through copy and its setter and is neither saved nor loaded.
 */
package com.rentazo.fa.data.tm.layout;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.tm.MultilegSymbolType;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.fa.data.tm.template.TaskBannerBehavior;

public class GlobalProperties extends TMLayout {

	public static final boolean IS_SUMMARY_ENABLED_DEFAULT = false;
	public static final boolean IS_SHOW_TARGET_ORDERS_DEFAULT = true;
	public static final AccountField ACCOUNT_FIELD_DEFAULT = AccountField.SHORT_NAME;
	/**
	 * This key holds the isShowTargetOrders flag, both on save and on load.
	 */
	static final String MERGE_ORDERS_LID = "merge.orders";
	static final String LINK_ACCOUNT_LID = "link.account";

	static final String SUMMARY_ENABLED_LID = "summary.enabled";
	static final String SUMMARY_FILTER_LID = "summary.filter";
	static final String WAVE_ENABLED_LID = "wave.enabled";
	/**
	 * Holds the ordinal of multilegSymbolType, which loadLayout maps back as 0 to HEAD, 1 to LEG
	 * and 2 to HEADLEG.
	 */
	static final String CALENDAR_SYMBOL_LID = "calendar.symbol.type";
	/**
	 * Holds the ordinal of accountField, which the 0 to 2 switch in loadLayout reads back.
	 */
	static final String ACCOUNT_NAME_LID = "account.name.display";
	/**
	 * Holds the string from TaskBannerBehavior.getId, which loadLayout parses back with
	 * behaviorFrom.
	 */
	static final String TASK_BANNER_ENABLED_MAIN_LID = "task.banner.enabled.view.main";

	private final boolean isShowTargetOrders;
	private final boolean isLinkAccount;
	private final boolean isSummaryEnabled;
	private final boolean isWaveEnabled;
	private final boolean isOverviewEnabled;
	private final boolean isSummaryFilterEnabled;
	private final MultilegSymbolType multilegSymbolType;
	private final AccountField accountField;
	/**
	 * The constructor always replaces this AUTO_SHOW initializer with the Builder's value.
	 */
	private TaskBannerBehavior taskBannerBehavior = TaskBannerBehavior.AUTO_SHOW;

	/**
	 * Snapshots every Builder field, so later setter calls on the same Builder do not reach this
	 * instance; the layout name goes to TMLayout through super.
	 */
	private GlobalProperties(Builder builder) {
		super(builder.layoutName);
		isShowTargetOrders = builder.isShowTargetOrders;
		isLinkAccount = builder.isLinkAccount;
		isSummaryEnabled = builder.isSummaryEnabled;
		isWaveEnabled = builder.isWaveEnabled;
		isOverviewEnabled = builder.isOverviewEnabled;
		isSummaryFilterEnabled = builder.isSummaryFilter;
		multilegSymbolType = builder.multilegSymbolType;
		accountField = builder.accountField;
		taskBannerBehavior = builder.taskBannerBehavior;
	}

	public boolean isShowTargetOrders() {
		return isShowTargetOrders;
	}

	public boolean isLinkAccount() {
		return isLinkAccount;
	}

	public boolean isSummaryEnabled() {
		return isSummaryEnabled;
	}

	public boolean isSummaryFilterEnabled() {
		return isSummaryFilterEnabled;
	}

	public boolean isWaveEnabled() {
		return isWaveEnabled;
	}

	public boolean isOverviewEnabled() {
		return isOverviewEnabled;
	}

	public MultilegSymbolType getMultilegSymbolType() {
		return multilegSymbolType;
	}

	public AccountField getAccountField() {
		return accountField;
	}

	public TaskBannerBehavior getTaskBannerBehavior() {
		return taskBannerBehavior;
	}

	/**
	 * Writes each value under its layout-scoped key and always returns true. The summary flag is
	 * written as false whatever isSummaryEnabled holds, so a layout saved here reloads with the
	 * summary off. Enums are written as ordinals, so a round trip holds only while the
	 * MultilegSymbolType and AccountField constant orders match the hand-written switches in
	 * Builder.loadLayout.
	 */
	public boolean saveLayout(final SettingsData layout) {
		layout.putBoolean(layoutId(MERGE_ORDERS_LID), isShowTargetOrders);
		layout.putBoolean(layoutId(LINK_ACCOUNT_LID), isLinkAccount);
		layout.putBoolean(layoutId(SUMMARY_FILTER_LID), isSummaryFilterEnabled);
		// orders summary is always stored as disabled
		layout.putBoolean(layoutId(SUMMARY_ENABLED_LID), false);
		layout.putBoolean(layoutId(WAVE_ENABLED_LID), isWaveEnabled);
		layout.putInt(layoutId(CALENDAR_SYMBOL_LID), multilegSymbolType.ordinal());
		layout.putInt(layoutId(ACCOUNT_NAME_LID), accountField.ordinal());
		layout.put(layoutId(TASK_BANNER_ENABLED_MAIN_LID), taskBannerBehavior.getId());
		return true;
	}

	/**
	 * Returns a Builder for the same layout name, preloaded with this instance's values, so a
	 * modified copy can be built from it.
	 */
	public Builder copyBuilder() {
		return new Builder(layoutName).copy(this);
	}


	/**
	 * Starts from the Builder defaults, so any boolean key missing from the stored layout keeps
	 * its default.
	 */
	public static GlobalProperties globalPropertiesReader(final String layoutName, final SettingsData layout) {
		return new Builder(layoutName)
				.loadLayout(layout)
				.build();
	}

	/**
	 * Copies every value of an existing instance into a Builder for the given layout name; that
	 * name, not the source's, scopes the keys that a later saveLayout uses.
	 */
	public static GlobalProperties globalPropertiesWriter(final String layoutName, final GlobalProperties globalProperties) {
		return new Builder(layoutName).copy(globalProperties)
				// orders summary is always written as disabled
				.setIsSummaryEnabled(false)
				.build();
	}

	/**
	 * Builds an instance with all Builder defaults and an empty layout name.
	 */
	public static GlobalProperties create() {
		return new GlobalProperties(new GlobalProperties.Builder());
	}

	public static Builder builder() {
		return new Builder("");
	}

	public static Builder builder(String layoutName) {
		return new Builder(layoutName);
	}

	/**
	 * Extends TMLayout so that its own layout name scopes the keys loadLayout reads. Defaults:
	 * show target orders, summary filter and overview on; summary, link account and wave off;
	 * AUTO_SHOW banner; MultilegSymbolType.getDefault(); short account name.
	 */
	public static class Builder extends TMLayout {
		private boolean isShowTargetOrders = IS_SHOW_TARGET_ORDERS_DEFAULT;
		private boolean isSummaryEnabled = IS_SUMMARY_ENABLED_DEFAULT;
		private boolean isLinkAccount = false;
		private boolean isWaveEnabled = false;
		private boolean isSummaryFilter = true;
		private boolean isOverviewEnabled = true;
		private TaskBannerBehavior taskBannerBehavior = TaskBannerBehavior.AUTO_SHOW;
		private MultilegSymbolType multilegSymbolType = MultilegSymbolType.getDefault();
		private AccountField accountField = ACCOUNT_FIELD_DEFAULT;

		public Builder() {
			super("");
		}

		public Builder(String layoutName) {
			super(layoutName);
		}

		public Builder setIsShowTargetOrders(boolean isShowTargetOrders) {
			this.isShowTargetOrders = isShowTargetOrders;
			return this;
		}

		public Builder setIsLinkAccount(boolean isLinkAccount) {
			this.isLinkAccount = isLinkAccount;
			return this;
		}

		public Builder setIsSummaryEnabled(boolean isSummaryEnabled) {
			this.isSummaryEnabled = isSummaryEnabled;
			return this;
		}

		public Builder setIsWaveEnabled(boolean isWaveEnabled) {
			this.isWaveEnabled = isWaveEnabled;
			return this;
		}

		public Builder setIsOverviewEnabled(boolean isOverviewEnabled) {
			this.isOverviewEnabled = isOverviewEnabled;
			return this;
		}

		public Builder setIsSummaryFilter(boolean isSummaryFilter) {
			this.isSummaryFilter = isSummaryFilter;
			return this;
		}

		public Builder setMultilegSymbolType(MultilegSymbolType multilegSymbolType) {
			this.multilegSymbolType = multilegSymbolType;
			return this;
		}

		public Builder setAccountField(AccountField accountField) {
			this.accountField = accountField;
			return this;
		}

		public Builder setTaskBannerBehavior(TaskBannerBehavior taskBannerBehavior) {
			this.taskBannerBehavior = taskBannerBehavior;
			return this;
		}


		/**
		 * Overlays stored values onto the current Builder fields. Each boolean falls back to the
		 * value the Builder already holds, so setters called before this keep their effect when a
		 * key is absent. The task banner value is always replaced by the result of behaviorFrom,
		 * even when its key is missing.
		 */
		public Builder loadLayout(final SettingsData layout) {
			isLinkAccount = layout.getBoolean(layoutId(LINK_ACCOUNT_LID), isLinkAccount);
			isSummaryEnabled = layout.getBoolean(layoutId(SUMMARY_ENABLED_LID), isSummaryEnabled);
			isSummaryFilter = layout.getBoolean(layoutId(SUMMARY_FILTER_LID), isSummaryFilter);
			isWaveEnabled = layout.getBoolean(layoutId(WAVE_ENABLED_LID), isWaveEnabled);
			isShowTargetOrders = layout.getBoolean(layoutId(MERGE_ORDERS_LID), isShowTargetOrders);
			String taskBehaviorString = layout.get(layoutId(TASK_BANNER_ENABLED_MAIN_LID));
			taskBannerBehavior = TaskBannerBehavior.behaviorFrom(taskBehaviorString);

			// A missing key reads as 1 and gives MULTILEG_SYMBOL_LEG, which need not be
			// MultilegSymbolType.getDefault(). A number outside 0 to 2, such as 7, matches no case
			// and leaves the current value.
			final int calendarType = layout.getInt(layoutId(CALENDAR_SYMBOL_LID), 1);
			switch (calendarType) {
				case 0:
					multilegSymbolType = MultilegSymbolType.MULTILEG_SYMBOL_HEAD;
					break;
				case 1:
					multilegSymbolType = MultilegSymbolType.MULTILEG_SYMBOL_LEG;
					break;
				case 2:
					multilegSymbolType = MultilegSymbolType.MULTILEG_SYMBOL_HEADLEG;
					break;
			}

			// ACCOUNT_NAME_LID selects one of three account name options: Short Name, Long Name and A Number
			final int accountNameType = layout.getInt(layoutId(ACCOUNT_NAME_LID), 0);
			// A missing key reads as 0 and gives SHORT_NAME; numbers outside 0 to 2 leave
			// accountField as it was.
			switch (accountNameType) {
				case 0:
					accountField = AccountField.SHORT_NAME;
					break;
				case 1:
					accountField = AccountField.LONG_NAME;
					break;
				case 2:
					accountField = AccountField.ANUMBER;
					break;
			}

			return this;
		}

		/**
		 * Copies all nine values straight from the instance's private fields, overwriting earlier
		 * setter or loadLayout results; the Builder keeps its own layout name.
		 */
		public Builder copy(GlobalProperties globalProperties) {
			this.isLinkAccount = globalProperties.isLinkAccount;
			this.isSummaryEnabled = globalProperties.isSummaryEnabled;
			this.isSummaryFilter = globalProperties.isSummaryFilterEnabled;
			this.isWaveEnabled = globalProperties.isWaveEnabled;
			this.isOverviewEnabled = globalProperties.isOverviewEnabled;
			this.isShowTargetOrders = globalProperties.isShowTargetOrders;
			this.multilegSymbolType = globalProperties.multilegSymbolType;
			this.accountField = globalProperties.accountField;
			this.taskBannerBehavior = globalProperties.taskBannerBehavior;
			return this;
		}

		/**
		 * Each call makes a new, independent instance from the current field values.
		 */
		public GlobalProperties build() {
			return new GlobalProperties(this);
		}
	}
}
