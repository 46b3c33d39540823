package com.rentazo.fa.view.globalgroup;

import com.rentazo.fa.data.GroupList;

/**
 * Told by a GlobalGroup when the symbols of its group list have been worked out again.
 */
public interface GlobalGroupResultListener {

    void updateGlobalGroup(GroupList groupList);
}
