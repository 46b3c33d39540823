package com.rentazo.fa.data.tm.targetmerge;

/**
 * Names shared by the target merging preferences and the merge collection: the settings the merge
 * groups are saved under and the feature that turns target merging on.
 */
public interface TargetMergingConstants {

    /** The user feature that enables target merging. */
    int TARGET_MERGING_FEATURE = 138;

    /** The settings that hold the merge groups. */
    String TARGET_MERGING_SETTINGS = "TARGET_MERGING_SETTINGS";

    /** The number of merge groups saved. */
    String TARGET_MERGING_GROUP_COUNT = "TargetMergingGroupCount";

    /** Prefix of a group's comma separated source accounts; the group's index follows it. */
    String ACCOUNTS_TO_BE_SCANNED = "AccountsToBeScanned_";

    /** Prefix of a group's destination account; the group's index follows it. */
    String DESTINATION_ACCOUNT = "DestinationAccount_";
}
