/*
 * Callbacks for a supervisor view: account context updates, query start and results, context
 * changes, and adding, updating or removing single SuperData rows.
 */
package com.rentazo.fa.view.tm.supervisor;

import com.rentazo.fa.data.tm.context.AccountContext;

public interface SuperView {
    void updateAccountsEvent(AccountContext superContext);
    void queryStart();
    void queryComplete(Iterable<SuperData> result);
    void setContext(String contextStr, boolean uiDirty);
    void addOrUpdateData(SuperData data, SuperData sourceIfKnown);
    void removeData(SuperData data);
}
