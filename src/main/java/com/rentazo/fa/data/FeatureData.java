/*
 * Wraps one user's list of enabled feature ids and answers whether a given feature is enabled.
 * Plain list membership is adjusted by special rules: feature 56 switches off market data, a
 * sorted table of deprecated ids, the master user's shared login and feature 190, the "classic"
 * and "pvb.enable" system properties, and CompanyBrand.isSAC(). The static tables and flags are
 * shared by all instances. Only the per-instance feature list differs between them.
 */
package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@SuppressWarnings("squid:S1104")
public class FeatureData {
	/**
	 * The ids from 9903 to 9911 get their own branches in isFeatureEnabled instead of a plain
	 * check on list membership.
	 */
	public static final int MLS_CHILD_ORDER = 9903;
	public static final int QW_LITE = 9904;
	public static final int CHARTS_LITE = 9905;
	public static final int THIRD_PRTY_LAAG = 9909;
	public static final int THIRD_PRTY_P72_PORTFOLIO = 9910;
	public static final int WHEEL_FEATURE_TMP = 9911;
	/**
	 * Read once when the class loads, so changing the property later has no effect. It decides
	 * whether feature 9 can be enabled.
	 */
	private static boolean classic = false;
	private final List<Integer> features;
	private static boolean doChildOrderView = true;

	/**
	 * featuresUseNetworkManager checks these ids.
	 */
	private static int[] featuresUsingNetworkManager = { 175, 66, 187 };

	/**
	 * Deprecated Features
	 */
	private static final int[] deprecatedFeatures = { 3, 22, 39, MLS_CHILD_ORDER, 40, 52 };

	static {
		// Boolean.getBoolean is true only when the property's value equals "true", ignoring case.
		classic = Boolean.getBoolean("classic");
	}

	protected static List<Integer> doesNotRequireMktData = new ArrayList<>();

	static {
		// These ids stay enabled when feature 56 turns market data off. contains on this list is a
		// linear scan.
		doesNotRequireMktData.add(53);
		doesNotRequireMktData.add(51);
		doesNotRequireMktData.add(45);
		doesNotRequireMktData.add(8);
		doesNotRequireMktData.add(50);
		doesNotRequireMktData.add(123);
		doesNotRequireMktData.add(22);
		doesNotRequireMktData.add(27);
		doesNotRequireMktData.add(29);
		doesNotRequireMktData.add(35);
		doesNotRequireMktData.add(44);
		doesNotRequireMktData.add(46);
		doesNotRequireMktData.add(48);
		doesNotRequireMktData.add(54);
		doesNotRequireMktData.add(55);
		doesNotRequireMktData.add(58);
		doesNotRequireMktData.add(59);
		doesNotRequireMktData.add(60);
		doesNotRequireMktData.add(62);
		doesNotRequireMktData.add(83);
		doesNotRequireMktData.add(1);
		doesNotRequireMktData.add(81);
		doesNotRequireMktData.add(85);
		doesNotRequireMktData.add(91);
		doesNotRequireMktData.add(92);
		doesNotRequireMktData.add(93);
		doesNotRequireMktData.add(95);
		doesNotRequireMktData.add(94);
		doesNotRequireMktData.add(99);
		doesNotRequireMktData.add(63);
		doesNotRequireMktData.add(121);
		doesNotRequireMktData.add(103);
		doesNotRequireMktData.add(109);
		doesNotRequireMktData.add(110);
		doesNotRequireMktData.add(113);
		doesNotRequireMktData.add(17);
		doesNotRequireMktData.add(18);
		doesNotRequireMktData.add(19);
		doesNotRequireMktData.add(209);
		doesNotRequireMktData.add(146);

		// sorted for binary search
		Arrays.sort(deprecatedFeatures);
	}

	/**
	 * Only Integer elements are kept. A Long 5L or a null is dropped, so feature 5 would then read
	 * as disabled. The result is unmodifiable, so later changes to featureList do not reach this
	 * object.
	 */
	FeatureData(final List<?> featureList) {
		if (featureList == null) {
			throw new IllegalArgumentException("featureList cannot be null");
		}
		// the list may hold arbitrary objects, so filter by Integer instances
		features = Collections.unmodifiableList(featureList.stream()
				.filter(Integer.class::isInstance)
				.map(Integer.class::cast)
				.collect(Collectors.toList()));
	}

	/**
	 * Create an instance with the given feature list
	 * 
	 * @param featureList - a valid feature list
	 * @return a FeatureData instance
	 * @throws IllegalArgumentException if the featureList parameter is null
	 */
	public static FeatureData createForTesting(final List<?> featureList) {

		return new FeatureData(featureList);
	}

	protected boolean containsFeature(final int featureID) {
		// Boxes the id and scans the list linearly.
		return features.contains(Integer.valueOf(featureID));
	}

	@Deprecated
	public boolean isFeatureListTampered() {
		return false;
	}

	public final boolean isDeprecatated(final int featureID) {
		// Arrays.binarySearch needs deprecatedFeatures sorted, which the static block does once at
		// class load.
		return Arrays.binarySearch(deprecatedFeatures, featureID) >= 0;
	}

	/**
	 * Ids of 0 or below are enabled without looking at the list. Any other id is first handled by
	 * the special-id branches, and the remaining ids fall through to list membership.
	 */
	public final boolean isFeatureEnabled(final int featureID) {

		// non-positive ids are always enabled
		if (featureID <= 0) {
			return true;
		}

		if (featureID == 133 && Boolean.getBoolean("pvb.enable")) {
			return true;
		}
		boolean result = false;

		if (featureID == MLS_CHILD_ORDER) {
			return doChildOrderView && containsFeature(104) && !isMarketDataDisabled() && !isDeprecatated(featureID);
		} else if (featureID == QW_LITE || featureID == CHARTS_LITE) {
			return true;
		} else if (featureID == THIRD_PRTY_LAAG && CompanyBrand.isSAC()) {

			return true;
		} else if (featureID == THIRD_PRTY_P72_PORTFOLIO && CompanyBrand.isSAC()) {
			return true;
		} else if (featureID == WHEEL_FEATURE_TMP) {
			return containsFeature(164) && !UserData.getMasterUser().isFeatureEnabled(190);
		} else {
			// If 32 is listed it takes the market-data branch below. Only when 32 is absent does
			// its own rule apply, enabling it when 21 is listed and market data is on.
			result = containsFeature(featureID);

			if (featureID == 66 || featureID == 90 || featureID == 175
					|| featureID == 170 || featureID == 187 || featureID == 205) {
				// These ids need list membership, a shared login, and a master user without
				// feature 190. The market-data check is not applied to them.
				result = result && isSingleSign() && !UserData.getMasterUser().isFeatureEnabled(190);
			} else if (result && featureID != 56) {
				// Market data is off when 56 is listed. In that case feature 44 stays enabled
				// because it is in doesNotRequireMktData, while an unlisted id such as 10 drops to
				// false.
				if (isMarketDataDisabled() && !doesNotRequireMktData.contains(featureID)) {
					result = false;
				}
				if (result && featureID == 9) {
					result = classic;
				}
			} else if (result && featureID == 183) {
				result = containsFeature(175) && containsFeature(104) && isSingleSign()
						&& !UserData.getMasterUser().isFeatureEnabled(190);
			} else if (featureID == 32) {
				result = containsFeature(21) && !isMarketDataDisabled();
			}
			// The deprecation check runs last. Feature 22 is therefore false even when listed,
			// although it is in doesNotRequireMktData.
			return result && !isDeprecatated(featureID);
		}
	}

	private boolean isSingleSign() {
		return UserData.getMasterUser().isSharedLogin();
	}

	public final boolean isMarketDataDisabled() {
		return containsFeature(56);
	}

	/** @return true if one of the features use the Network Manager */
	public final boolean featuresUseNetworkManager() {
		// Stops at the first of 175, 66 or 187 found in the list.
		boolean usesNM = false;
		for (int feature : featuresUsingNetworkManager) {
			if (containsFeature(feature)) {
				usesNM = true;
				break;
			}
		}
		return usesNM;
	}

	public static int[] getDeprecatedFeatures() {
		// Returns the internal array itself, sorted as {3, 22, 39, 40, 52, 9903}.
		return deprecatedFeatures;
	}

	/**
	 * Depends only on the master user's feature 191 or on CompanyBrand.isSAC(), not on any
	 * instance's list.
	 */
	public static final boolean useClearingBroker() {
		boolean clrBrokerValid = false;
		if (UserData.getMasterUser().isFeatureEnabled(191) || CompanyBrand.isSAC()) {
			clrBrokerValid = true;
		}
		return clrBrokerValid;
	}
}
