package com.rentazo.fa.data.oe.pending;

import java.util.List;

/**
 * The options of a market montage that decide which of the user's orders it shows and which of
 * them the user may change.
 */
public interface OEMMEntryFilterOptions {

    /** @return true to show orders at all */
    boolean isShowOrders();

    /** @return true when orders of the account are shown */
    boolean isValidAccount(String account);

    boolean isAllAccounts();

    void setAllAccounts(boolean allAccounts);

    /** @return the accounts whose orders are shown when not all are */
    List<String> getSelectedAccounts();

    void setSelectedAccounts(List<String> selectedAccounts);

    /** @return true to show the orders of every user, not only the selected ones */
    boolean isViewAllUsers();

    void setViewAllUsers(boolean allUsers);

    /** @return the users whose orders are shown when not all are */
    List<String> getSelectedViewUsers();

    void setSelectedViewUsers(List<String> selectedUsers);

    /** @return true when the user may change the orders of every user shown */
    boolean isEditAllUsers();

    void setEditAllUsers(boolean allUsers);

    /** @return the users whose orders may be changed when not all may */
    List<String> getSelectedEditUsers();

    void setSelectedEditUsers(List<String> selectedUsers);
}
