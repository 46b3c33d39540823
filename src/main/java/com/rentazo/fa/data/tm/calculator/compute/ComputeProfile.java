package com.rentazo.fa.data.tm.calculator.compute;

import com.google.common.collect.ImmutableMap;

import java.util.EnumMap;
import java.util.Map;

/**
 * How often the trade manager computes again, from fastest to slowest: for each step of the
 * computation ({@link ProfileId}) the interval in milliseconds. The profile in force is named by
 * the system property "ComputeProfile"; the interval of one step can be overridden by the system
 * property "ComputeProfile." followed by the step's name.
 */
public enum ComputeProfile {
    FASTEST(0.25),
    FASTER(0.5),
    DEFAULT(1.0),
    SLOWER(2.0),
    SLOWEST(4.0);

    public static final String SYSTEM_PROPERTY = "ComputeProfile";

    /**
     * The steps of the computation that run on intervals of their own.
     */
    public enum ProfileId {
        SYMBOL_REFRESH("Symbol Refresh", 1000),
        SYMBOL_DELTA("Symbol Delta", 250),
        TIMED_CUSTOM("Timed Custom Fields", 1000),
        DETAILS_ROW("Details Rows", 250),
        DETAILS_COL("Details Columns", 500),
        DETAILS_VIEW("Details View", 250),
        DETAILS_CUSTOM("Details Custom Fields", 1000),
        SUMMARY_ROW("Summary Rows", 500),
        SUMMARY_COL("Summary Columns", 1000),
        SUMMARY_VIEW("Summary View", 500),
        SUMMARY_CUSTOM("Summary Custom Fields", 2000);

        private final String longName;
        private final long defaultInterval;

        ProfileId(String longName, long defaultInterval) {
            this.longName = longName;
            this.defaultInterval = defaultInterval;
        }

        public String getLongName() {
            return longName;
        }
    }

    private final ImmutableMap<ProfileId, Long> intervals;

    ComputeProfile(double factor) {
        Map<ProfileId, Long> map = new EnumMap<>(ProfileId.class);
        for (ProfileId profileId : ProfileId.values()) {
            map.put(profileId, Math.round(profileId.defaultInterval * factor));
        }
        this.intervals = ImmutableMap.copyOf(map);
    }

    /**
     * @return the interval of the step, in milliseconds
     */
    public long getInterval(ProfileId profileId) {
        return intervals.get(profileId);
    }

    /**
     * @return the profile the system property names, DEFAULT when it names none
     */
    public static ComputeProfile getSystemProfile() {
        String name = System.getProperty(SYSTEM_PROPERTY, DEFAULT.name());
        for (ComputeProfile profile : values()) {
            if (profile.name().equalsIgnoreCase(name.trim())) {
                return profile;
            }
        }
        return DEFAULT;
    }

    /**
     * @return the interval of the step in the system profile
     */
    public static long getSystemInterval(ProfileId profileId) {
        return getSystemProfile().getInterval(profileId);
    }

    /**
     * @return the interval the system property of the step sets, else the one of the system profile
     */
    public static long getSystemOrOverrideInterval(ProfileId profileId) {
        Long override = Long.getLong(SYSTEM_PROPERTY + "." + profileId.name());
        return override != null && override > 0 ? override : getSystemInterval(profileId);
    }

    /** @return the step computing the rows of views of the domain */
    public static ProfileId rowId(ComputeDomain computeDomain) {
        return computeDomain == ComputeDomain.SUMMARY ? ProfileId.SUMMARY_ROW : ProfileId.DETAILS_ROW;
    }

    /** @return the step computing the standard columns of views of the domain */
    public static ProfileId colId(ComputeDomain computeDomain) {
        return computeDomain == ComputeDomain.SUMMARY ? ProfileId.SUMMARY_COL : ProfileId.DETAILS_COL;
    }

    /** @return the step sending the computed rows to views of the domain */
    public static ProfileId viewId(ComputeDomain computeDomain) {
        return computeDomain == ComputeDomain.SUMMARY ? ProfileId.SUMMARY_VIEW : ProfileId.DETAILS_VIEW;
    }

    /** @return the step computing the custom columns of views of the domain */
    public static ProfileId customId(ComputeDomain computeDomain) {
        return computeDomain == ComputeDomain.SUMMARY ? ProfileId.SUMMARY_CUSTOM : ProfileId.DETAILS_CUSTOM;
    }
}
