package com.rentazo.fa.data.tm.targetmerge;

/**
 * Told by TargetMergeCollection when its merge groups have changed; the listener reads the new
 * groups with TargetMergeCollection.getTargetMergeGroupList().
 */
public interface TargetMergeGroupChanged {

    void targetMergeGroupChanged();
}
