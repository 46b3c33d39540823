/*
 * Holds the display, filtering and permission settings of an order montage spinner view, and
 * stores them in and reads them from SettingsData. Per-layout values go through saveLayout and
 * loadLayout under keys prefixed by a layout name. The view and edit pick lists of users go
 * through saveAvailableUsers and loadAvailableUsers on the master user's settings instead.
 * isSelectable, isUserCancelable and isUserEditable combine the edit-all flag and the selected
 * edit users with flags on the entry's OEMessage to decide what the user may act on. clone gives
 * the copy its own list instances, so editing one copy's lists leaves the other's alone.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.pending.OEMMEntryFilterOptions;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;
import com.rentazo.fa.data.oe.pending.OEMontageEntryOptions;
import com.rentazo.fa.view.ImageUtil;

import java.awt.Color;
import java.util.List;
import java.util.Vector;

public class MMSpinnerOptions implements Cloneable, OEMMEntryFilterOptions, OEMontageEntryOptions
{
    /**
     * Key suffixes for per-layout values: loadLayout and saveLayout put the layout name in front,
     * and list items also get an index at the end, so one SettingsData can hold several named
     * layouts.
     */
    private static final String SHOW_ORDERS_LID         = "MMSOShowOrders";
    private static final String SHOW_HIDDEN_LID         = "MMSOShowHidden";
    private static final String SUPPRESS_HELD_LID       = "MMSOSuppressHeld";
    private static final String SUPPRESS_STOP_LID       = "MMSOSuppressStop";
    private static final String DISPLAY_LEAVES_LID      = "MMSODisplayLeaves";
    private static final String DISPLAY_ID_LID          = "MMSODisplayID";
    private static final String ALL_ACCOUNTS_LID        = "MMSOAllAccounts";
    private static final String NUMBER_OF_ACCOUNTS_LID  = "MMSONumberOfAccounts";
    private static final String ACCOUNT_NAME_LID        = "MMSOAccountName";
    /**
     * ALL_AVAILABLE_USERS_LID plus an index, and NUM_OF_AVAILABLE_USERS_LID, are written for both
     * the view list and the edit list; the two stay apart only because each list goes into its own
     * SettingsData, named by the constants below.
     */
    private static final String ALL_AVAILABLE_USERS_LID = "MMSOAllAvailableUsers";
    private static final String NUM_OF_AVAILABLE_USERS_LID = "MMSONumberOfAvailableUsers";
    private static final String VIEW_ALL_USERS_LID        = "MMSOAllUsers";
    private static final String EDIT_ALL_USERS_LID        = "MMSOEditAllUsers";
    private static final String VIEW_NUMBER_OF_USERS_LID  = "MMSONumberOfUsers";
    private static final String EDIT_NUMBER_OF_USERS_LID  = "MMSOEditNumberOfUsers";
    private static final String VIEW_USER_NAME_LID        = "MMSOUserName";
    private static final String EDIT_USER_NAME_LID        = "MMSOEditUserName";
    private static final String AUTO_SELECT_LID           = "MMSOAutoSelect";
    /**
     * Names of the two settings objects on the master user that hold the view and edit pick lists
     * of users.
     */
    public static final String VIEW_AVAILABLE_SPINNER_USERS = "MMAvailableSpinnerUsers";
    public static final String EDIT_AVAILABLE_SPINNER_USERS = "MMEditAvailableSpinnerUsers";
    public static final String SHOW_SPINNERS_LID            = "MMShowSpinners";
    public static final String SHOW_BUY_SELL_SPINNERS_LID   = "MMShowBuySellSpinners";
    public static final String DO_COLOR_ORDER_LID = "MMDoColor";
    public static final String BACKGROUND_COLOR_LID = "MMBColor";
    public static final String FOREGROUND_COLOR_LID = "MMFColor";

    /**
     * These defaults hold until loadLayout finds a stored value, because each read in loadLayout
     * passes the current value as its fallback.
     */
    private boolean showOrders = true;
    private boolean showHidden = false;
    private boolean suppressHeld = false;
    private boolean suppressStop = false;
    private boolean allAccounts = true;
    /**
     * Account names that isValidAccount consults, and only while allAccounts is false.
     */
    private List<String> selectedAccounts = new Vector<String>();
    private boolean viewAllUsers = true;
    private boolean editAllUsers = true;
    private List<String> viewAvailableUsers = new Vector<String>();
    private List<String> editAvailableUsers = new Vector<String>();
    private List<String> viewSelectedUsers= new Vector<String>();
    /**
     * Users whose orders the two-argument and one-argument isUserEditable accept when editAllUsers
     * is false.
     */
    private List<String> editSelectedUsers= new Vector<String>();
    private int displayIDType = 2;
    private boolean displayLeaves = true;
    private boolean showSpinners = true;
    private boolean showBuySellSpinners = false;
    private boolean doOrderColors = true;
    /**
     * Order colours are replaced by loadLayout only when the layout holds a stored background
     * colour.
     */
    private Color  orderBgColor = new Color(255,180, 0);
    private Color  orderFgColor = Color.BLACK;
    private boolean autoSelect = true;
    private boolean asianMontage = false;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly, so the list fields would still point at this
        // object's lists; the lines below give the copy new ones. The Color fields stay shared,
        // which is harmless because java.awt.Color is immutable.
        MMSpinnerOptions returnObject = (MMSpinnerOptions) super.clone();
        returnObject.selectedAccounts = deepCloneList(selectedAccounts);
        returnObject.viewSelectedUsers = deepCloneList(viewSelectedUsers);
        returnObject.editSelectedUsers = deepCloneList(editSelectedUsers);
        returnObject.viewAvailableUsers = deepCloneList(viewAvailableUsers);
        returnObject.editAvailableUsers = deepCloneList(editAvailableUsers);
        return returnObject;
    }

    /**
     * Copies the element references into a new Vector; since strings are immutable, the result
     * behaves as a full copy. A null inList throws NullPointerException from the loop.
     */
    public static List<String> deepCloneList(List<String> inList) {
        List<String> outList = new Vector<String>();
        for (String string : inList) {
            outList.add(string);
        }
        return outList;
    }

    /**
     * isUserCancelable.
     * Determines whether the passed entry may be cancelled by the user.
     * MLS orders are always cancelable; other orders only if the
     * user may edit them.
     *
     * @param currentEntry
     * @return boolean
     */
    public boolean isUserCancelable(MontageEntry currentEntry){
        // Entries that are not OEMontageEntry, and entries without a message, can never be
        // cancelled.
        if (!(currentEntry instanceof OEMontageEntry)){
            return false;
        }
        OEMontageEntry  entry = (OEMontageEntry)currentEntry;
        OEMessage message = entry.getMessage();
        if (message == null) {
            return false;
        }
        // MLS must be accepted here, before the edit check, because the two-argument
        // isUserEditable returns false for every MLS message.
        if (message.isMLS()){
            return true;
        }
        return isUserEditable(entry, message);
    }
    /**
     *  isSelectable
     *  ----
     *  The purpose of this predicate is to determine whether
     *  the passed <code>currentEntry<code> is selectable or not.
     *  We allow users to select orders they can edit only,
     *  but MLS orders can pass through.
     ****/
    public boolean isSelectable(MontageEntry currentEntry){
        // Applies exactly the same tests as isUserCancelable, so an entry is selectable exactly
        // when it is cancelable; if one rule must change, check whether the other should follow.
        if (!(currentEntry instanceof OEMontageEntry)){
            return false;
        }
        OEMontageEntry  entry = (OEMontageEntry)currentEntry;
        OEMessage message = entry.getMessage();
        if (message == null) {
            return false;
        }
        if (message.isMLS()){
            return true;
        }
        return isUserEditable(entry, message);
    }
    /**
     *  isUserEditable
     *  ----
     *  The purpose of this method is to determine whether
     *  the passed <code>currentEntry<code> is editable or not per user
     *  settings
     *
     ****/
    public boolean isUserEditable(MontageEntry currentEntry)
    {
        boolean    editable = false;
        OEMontageEntry oeMontageEntry = null;
        OEMessage      message = null;
        List<String>   userList = null;

        // Any entry that is not an OEMontageEntry leaves editable false.
        if (currentEntry instanceof OEMontageEntry) {

            oeMontageEntry = (OEMontageEntry) currentEntry;
            message        = oeMontageEntry.getMessage();
            // With edit-all on and a message present, the message's own canEdit decides. With
            // edit-all on but no message, control falls into the per-user branch, where the null
            // message keeps editable false.
            if (isEditAllUsers() && message != null){
                editable = message.canEdit();
            } else { // per user editable
                userList = this.getSelectedEditUsers();

                // userList is null only if setSelectedEditUsers was given null; the entry's user
                // name must appear in it, and canEdit must also be true.
                if (oeMontageEntry != null && userList != null) {
                    String userName = oeMontageEntry.getUserName();

                    if (userList.contains(userName) && message != null) {
                        editable = message.canEdit();
                    }
                }
            }
            // Checked last and only while editable is true, and editable can only become true with
            // a non-null message, so these calls never see null. This overload excludes message
            // type 512 but not pairs orders, while the two-argument overload excludes pairs orders
            // but not type 512.
            if (editable && // Excludes: FX/Swap, message type 512, done-away and MLS orders
                (message.isFXSwapOrder() || message.isMessageType(512) || message.isDoneAway() || message.isMLS())) {
                editable = false;
            }
        }
        return editable;
    }
    /**
     *  isUserEditable
     *  ----
     *  The purpose of this method is to determine whether
     *  the passed <code>entry<code> is editable or not per user
     *  settings
     *
     ****/
    public boolean isUserEditable(OEMontageEntry entry, OEMessage message) {
        List<String> userList;
        // message must be non-null, since it is used at once. The excluded order kinds are
        // rejected before any permission test.
        if (message.isFXSwapOrder() || message.isPairsOrder() ||
            message.isDoneAway()    || message.isMLS()) {
            return false;
        }
        // per user settings
        if (isEditAllUsers()) {
            return message.canEdit();
        }
        // In per-user mode the result is list membership alone, and canEdit is not consulted. For
        // example, user A in the list with canEdit false gives true here but false from the
        // one-argument overload.
        userList = getSelectedEditUsers();
        return ((userList != null) && userList.contains(entry.getUserName()));
    }
    /**
     * isShowOrders. True by default.
     * @return boolean of spinner options
     */
    @Override
    public boolean isShowOrders() {
        return showOrders;
    }
    /**
     * @return Returns the asianMontage.
     */
    @Override
    public boolean isAsianMontage()
    {
        return asianMontage;
    }
    /**
     * @param asianMontage The asianMontage to set.
     */
    public void setAsianMontage(boolean asianMontage)
    {
        this.asianMontage = asianMontage;
    }

    @Override
    public boolean isValidAccount(String account) {
        // With allAccounts true, every account, including null, is valid. With it false, null is
        // invalid and "X" is valid only if selectedAccounts contains "X".
        boolean validAccount = isAllAccounts();
        if (!validAccount && (account != null)) {
            validAccount = selectedAccounts.contains(account);
        }
        return validAccount;
    }

    /**
     * @param showOrders The showOrders to set.
     */
    public void setShowOrders(boolean showOrders) {
        this.showOrders = showOrders;
    }
    /**
     * @return Returns the showHiden.
     */
    public boolean isShowHiddden() {
        return showHidden;
    }
    /**
     * @param showHidden The showHidden to set.
     */
    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }
    /**
     * @return Returns the suppressHeld.
     */
    public boolean isHeldSuppressed() {
        return suppressHeld;
    }
    /**
     * @param suppressHeld The suppressHeld to set.
     */
    public void setHeldSuppressed(boolean suppressHeld) {
        this.suppressHeld = suppressHeld;
    }
    /**
     * @return Returns the suppressStop.
     */
    public boolean isStopSuppressed() {
        return suppressStop;
    }
    /**
     * @param suppressStop The suppressStop to set.
     */
    public void setStopSuppressed(boolean suppressStop) {
        this.suppressStop = suppressStop;
    }
    @Override
    public boolean isAllAccounts() {
        return allAccounts;
    }
    /**
     * @param allAccounts The allAccounts to set.
     */
    @Override
    public void setAllAccounts(boolean allAccounts) {
        this.allAccounts = allAccounts;
    }
    @Override
    public boolean isViewAllUsers() {
        return viewAllUsers;
    }
    /**
     * @param allUsers The allUsers to set.
     */
    @Override
    public void setViewAllUsers(boolean allUsers) {
        this.viewAllUsers = allUsers;
    }
    /**
     * @return Returns the allUsers.
     */
    @Override
    public boolean isEditAllUsers() {
        return editAllUsers;
    }
    /**
     * @param allUsers The allUsers to set.
     */
    @Override
    public void setEditAllUsers(boolean allUsers) {
        this.editAllUsers = allUsers;
    }
    /**
     * @return Returns the displayIDType.
     */
    @Override
    public int getDisplayIDType() {
        return displayIDType;
    }
    /**
     * @param displayIDType The displayIDType to set.
     */
    @Override
    public void setDisplayIDType(int displayIDType) {
        this.displayIDType = displayIDType;
    }
    /**
     * @return Returns the displayLeaves.
     */
    @Override
    public boolean isDisplayLeaves() {
        return displayLeaves;
    }
    /**
     * @param displayLeaves The displayLeaves to set.
     */
    @Override
    public void setDisplayLeaves(boolean displayLeaves) {
        this.displayLeaves = displayLeaves;
    }
    /**
     * @return Returns the showSpinners.
     */
    public boolean isShowSpinners() {
        return showSpinners;
    }
    /**
     * @param showSpinners The showSpinners to set.
     */
    public void setShowSpinners(boolean showSpinners) {
        this.showSpinners = showSpinners;
    }
    /**
     * @return Returns the showBuySellSpinners.
     */
    public boolean isShowBuySellSpinners() {
        return showBuySellSpinners;
    }
    /**
     * @param showBuySellSpinners The showBuySellSpinners to set.
     */
    public void setShowBuySellSpinners(boolean showBuySellSpinners) {
        this.showBuySellSpinners = showBuySellSpinners;
    }
    public void loadViewAvailableUsers(SettingsData layout) {
        // The count defaults to 0, so a missing count reads nothing. Null names are skipped, and
        // names already in the list are not added again, so loading twice adds no duplicates.
        int numOfUsers = layout.getInt(NUM_OF_AVAILABLE_USERS_LID, 0);
        for (int i = 0; i < numOfUsers; i++) {
            String userName = layout.get(ALL_AVAILABLE_USERS_LID+i);
            if (userName != null && !viewAvailableUsers.contains(userName)) {
                viewAvailableUsers.add(userName);
            }
        }
    }
    /**
     * Same reading as loadViewAvailableUsers, from the same key names, but into the edit list; the
     * caller supplies the edit settings object.
     */
    public void loadEditAvailableUsers(SettingsData layout) {
        int numOfUsers = layout.getInt(NUM_OF_AVAILABLE_USERS_LID, 0);
        for (int i = 0; i < numOfUsers; i++) {
            String userName = layout.get(ALL_AVAILABLE_USERS_LID+i);
            if (userName != null && !editAvailableUsers.contains(userName)) {
                editAvailableUsers.add(userName);
            }
        }
    }
    public void saveViewAvailableUsers(SettingsData layout) {
        List<String> users = getViewAvailableUsers();
        int numItems = users.size();
        // stamp counts only non-null names, so the written indices stay contiguous. For example,
        // ["a", null, "b"] writes "a" at index 0 and "b" at index 1 with a count of 2, which
        // matches the load loop reading indices 0 to count-1.
        int stamp = 0;
        for (int i = 0; i < numItems;) {
            String element;
            // i is advanced inside the get call, so the loop header has no update part.
            if ((element = users.get(i++)) != null) {
                layout.put(ALL_AVAILABLE_USERS_LID+stamp++, element);
            }
        }
        layout.putInt(NUM_OF_AVAILABLE_USERS_LID, stamp);
    }
    /**
     * Mirrors saveViewAvailableUsers for the edit list with identical key names; the two are kept
     * apart only by writing to different SettingsData objects.
     */
    public void saveEditAvailableUsers(SettingsData layout) {
        List<String> users = getEditAvailableUsers();
        int numItems = users.size();
        int stamp = 0;
        for (int i = 0; i < numItems;) {
            String element;
            if ((element = users.get(i++)) != null) {
                layout.put(ALL_AVAILABLE_USERS_LID+stamp++, element);
            }
        }
        layout.putInt(NUM_OF_AVAILABLE_USERS_LID, stamp);
    }
    public void loadAvailableUsers()
    {
        // Both lists are read from settings collection 0 of the master user, looked up by the
        // constant names. A missing settings object leaves its list unchanged, and loaded names
        // are added to what the lists already hold.
        DataSource            userData = UserData.getMasterUser();
        SettingsCollection    setCollection = userData.getSettingsCollection(0);
        SettingsData        settingsData = setCollection.get(MMSpinnerOptions.VIEW_AVAILABLE_SPINNER_USERS);
        if (settingsData != null) {
            loadViewAvailableUsers(settingsData);
        }
        settingsData = setCollection.get(MMSpinnerOptions.EDIT_AVAILABLE_SPINNER_USERS);
        if (settingsData != null) {
            loadEditAvailableUsers(settingsData);
        }
    }
    public void saveAvailableUsers()
    {
        // Each list is written into a new SettingsData named by its constant and saved through the
        // master user; the view list is saved before the edit list's object is built.
        SettingsData        availableUsersLayout = new SettingsData(0, MMSpinnerOptions.VIEW_AVAILABLE_SPINNER_USERS, true);
        saveViewAvailableUsers(availableUsersLayout);
        DataSource            userData = UserData.getMasterUser();
        userData.saveSetting(availableUsersLayout);
        availableUsersLayout = new SettingsData(0, MMSpinnerOptions.EDIT_AVAILABLE_SPINNER_USERS, true);
        saveEditAvailableUsers(availableUsersLayout);
        userData.saveSetting(availableUsersLayout);
    }
    public void loadLayout(String name, SettingsData layout) {
        // Each read passes the current value as its default, so a key missing from the layout
        // leaves that setting unchanged. Keys are the name plus a suffix, e.g. name "Main" gives
        // "MainMMSOShowOrders".
        setShowOrders(layout.getBoolean(name + SHOW_ORDERS_LID, isShowOrders()));
        setShowHidden(layout.getBoolean(name + SHOW_HIDDEN_LID, isShowHiddden()));
        setHeldSuppressed(layout.getBoolean(name + SUPPRESS_HELD_LID, isHeldSuppressed()));
        setStopSuppressed(layout.getBoolean(name + SUPPRESS_STOP_LID, isStopSuppressed()));
        setDisplayLeaves(layout.getBoolean(name + DISPLAY_LEAVES_LID, isDisplayLeaves()));
        setDisplayIDType(layout.getInt(name + DISPLAY_ID_LID, getDisplayIDType()));
        setAutoSelect(layout.getBoolean(name + AUTO_SELECT_LID, isAutoSelect()));

        // Accounts are stored as a count key plus one key per index; with name "Main" and a count
        // of 2, it reads "MainMMSOAccountName0" and "MainMMSOAccountName1". Non-null names are
        // added after whatever selectedAccounts already holds.
        setAllAccounts(layout.getBoolean(name + ALL_ACCOUNTS_LID, isAllAccounts()));
        int numOfAccounts = layout.getInt(name + NUMBER_OF_ACCOUNTS_LID, 0);
        for (int i = 0; i < numOfAccounts; i++) {
            String accountName = layout.get(name+ACCOUNT_NAME_LID+i);
            if (accountName != null) {
                selectedAccounts.add(accountName);
            }
        }

        setViewAllUsers(layout.getBoolean(name + VIEW_ALL_USERS_LID, isViewAllUsers()));
        setEditAllUsers(layout.getBoolean(name + EDIT_ALL_USERS_LID, isEditAllUsers()));
        // The view and edit user lists use the same count-then-index scheme with their own keys,
        // and each count defaults to 0.
        int numOfUsers = layout.getInt(name + VIEW_NUMBER_OF_USERS_LID, 0);

        for (int i = 0; i < numOfUsers; i++) {
            String userName = layout.get(name+VIEW_USER_NAME_LID+i);
            if (userName != null) {
                viewSelectedUsers.add(userName);
            }
        }

        numOfUsers = layout.getInt(name + EDIT_NUMBER_OF_USERS_LID, 0);
        for (int i = 0; i < numOfUsers; i++) {
            String userName = layout.get(name+EDIT_USER_NAME_LID+i);
            if (userName != null) {
                editSelectedUsers.add(userName);
            }
        }

        setShowSpinners(layout.getBoolean(name + SHOW_SPINNERS_LID, isShowSpinners()));
        setShowBuySellSpinners(layout.getBoolean(name + SHOW_BUY_SELL_SPINNERS_LID, isShowBuySellSpinners()));

        setDoOrderColors(layout.getBoolean(name + DO_COLOR_ORDER_LID, isDoOrderColors()));
        // Both colours come back null when their keys are absent.
        Color bg = getLayoutColor(name + BACKGROUND_COLOR_LID, layout, null);
        Color fg = getLayoutColor(name + FOREGROUND_COLOR_LID, layout, null);
        // Colours change only when a background was stored, so a stored foreground without a
        // background is ignored. A missing foreground is chosen from the background's luminosity.
        if (bg != null) {
            if (fg == null) {
                // find text color
                int currentLum = ImageUtil.getLuminosity(bg);
                // For example, a luminosity of 100 gives white text and 200 gives black; exactly
                // 128 gives black.
                if (currentLum < 128) { // if bg is dark - use white, otherwise - black
                    fg = Color.WHITE;
                } else {
                    fg = Color.BLACK;
                }
            }
            setOrderBackgroundColor(bg);
            setOrderForegroundColor(fg);
        }
    }

    private Color getLayoutColor(String lid, SettingsData layout, Color defaultColor){
        // Integer.MAX_VALUE marks a key that is not stored. new Color(rgb, true) takes alpha from
        // the top 8 bits, matching what getRGB wrote in setLayoutColor.
        int rgb = layout.getInt(lid, Integer.MAX_VALUE);
        if (rgb == Integer.MAX_VALUE) {
            return defaultColor;
        }
        return new Color(rgb, true);
    }

    /**
     * Writes the same keys, with the same name prefix, that loadLayout reads. Each list is written
     * as its size followed by items 0 to size-1.
     */
    public void saveLayout(String name, SettingsData layout) {
        layout.putBoolean(name + SHOW_ORDERS_LID, isShowOrders());
        layout.putBoolean(name + SHOW_HIDDEN_LID, isShowHiddden());
        layout.putBoolean(name + SUPPRESS_HELD_LID, isHeldSuppressed());
        layout.putBoolean(name + SUPPRESS_STOP_LID, isStopSuppressed());
        layout.putBoolean(name + DISPLAY_LEAVES_LID, isDisplayLeaves());
        layout.putInt(name + DISPLAY_ID_LID, getDisplayIDType());
        layout.putBoolean(name + AUTO_SELECT_LID, isAutoSelect());

        layout.putBoolean(name + ALL_ACCOUNTS_LID, isAllAccounts());
        layout.putInt(name + NUMBER_OF_ACCOUNTS_LID, selectedAccounts.size());
        for (int i = 0; i < selectedAccounts.size(); i++) {
            layout.put(name + ACCOUNT_NAME_LID + i, selectedAccounts.get(i));
        }

        layout.putBoolean(name + VIEW_ALL_USERS_LID, isViewAllUsers());
        layout.putBoolean(name + EDIT_ALL_USERS_LID, isEditAllUsers());
        layout.putInt(name + VIEW_NUMBER_OF_USERS_LID, viewSelectedUsers.size());
        for (int i = 0; i < viewSelectedUsers.size(); i++) {
            layout.put(name+VIEW_USER_NAME_LID + i, viewSelectedUsers.get(i));
        }

        layout.putInt(name + EDIT_NUMBER_OF_USERS_LID, editSelectedUsers.size());
        for (int i = 0; i < editSelectedUsers.size(); i++) {
            layout.put(name+EDIT_USER_NAME_LID + i, editSelectedUsers.get(i));
        }

        layout.putBoolean(name + SHOW_SPINNERS_LID, isShowSpinners());
        layout.putBoolean(name + SHOW_BUY_SELL_SPINNERS_LID, isShowBuySellSpinners());

        layout.putBoolean(name + DO_COLOR_ORDER_LID, isDoOrderColors());
        // Null colours are not written; on load, a missing background then leaves both current
        // colours in place.
        setLayoutColor(name + BACKGROUND_COLOR_LID, layout, getOrderBackgroundColor());
        setLayoutColor(name + FOREGROUND_COLOR_LID, layout, getOrderForegroundColor());
    }
    private void setLayoutColor(String lid, SettingsData layout, Color color){
        // getRGB packs alpha, red, green and blue into one int; for example, the default orange
        // (255,180,0) is stored as 0xFFFFB400.
        if (color != null) {
            layout.putInt(lid, color.getRGB());
        }
    }
    /**
     * @return Returns the availableUsers.
     */
    public List<String> getViewAvailableUsers() {
        // Returns the field itself rather than a copy, so a caller's changes alter these options
        // and what is later saved.
        return viewAvailableUsers;
    }
    /**
   * @return Returns the availableUsers.
   */
    public List<String> getEditAvailableUsers() {
        return editAvailableUsers;
    }
    /**
     * @return Returns the selectedAccounts.
     */
    @Override
    public List<String> getSelectedAccounts() {
        return selectedAccounts;
    }
    /**
     * @return Returns the selectedUsers.
     */
    @Override
    public List<String> getSelectedViewUsers() {
        return viewSelectedUsers;
    }
    /**
     * @return Returns the selectedUsers.
     */
    @Override
    public List<String> getSelectedEditUsers() {
        return editSelectedUsers;
    }
    /**
     * @param availableUsers The availableUsers to set.
     */
    public void setViewAvailableUsers(List<String> availableUsers) {
        // The setters keep the passed reference without copying. isUserEditable tolerates a null
        // edit list, but saveLayout, clone and the available-user savers call methods on these
        // lists directly.
        this.viewAvailableUsers = availableUsers;
    }
    /**
     * @param availableUsers The availableUsers to set.
     */
    public void setEditAvailableUsers(List<String> availableUsers) {
        this.editAvailableUsers = availableUsers;
    }
    /**
     * @param selectedAccounts The selectedAccounts to set.
     */
    @Override
    public void setSelectedAccounts(List<String> selectedAccounts) {
        this.selectedAccounts = selectedAccounts;
    }
    /**
     * @param selectedUsers The selectedUsers to set.
     */
    @Override
    public void setSelectedViewUsers(List<String> selectedUsers) {
        this.viewSelectedUsers = selectedUsers;
    }
    /**
     * @param selectedUsers The selectedUsers to set.
     */
    @Override
    public void setSelectedEditUsers(List<String> selectedUsers) {
        this.editSelectedUsers = selectedUsers;
    }

    /**
     * @return Returns the doOrderColors.
     */
    public boolean isDoOrderColors() {
        // Only stored and loaded here; loadLayout reads the colours whatever this flag holds.
        return doOrderColors;
    }
    /**
     * @param doColors The doOrderColors to set.
     */
    public void setDoOrderColors(boolean doColors) {
        this.doOrderColors = doColors;
    }
    /**
     * @return Returns the orderBgColor.
     */
    public Color getOrderBackgroundColor() {
        return orderBgColor;
    }
    /**
     * @param color The orderBgColor to set.
     */
    public void setOrderBackgroundColor(Color color) {
        // Accepts null, in which case saveLayout writes no background key.
        this.orderBgColor = color;
    }
    /**
     * @return Returns the orderFgColor.
     */
    public Color getOrderForegroundColor() {
        return orderFgColor;
    }
    /**
     * @param color The orderFgColor to set.
     */
    public void setOrderForegroundColor(Color color) {
        this.orderFgColor = color;
    }
    /**
     * @return Returns the autoSelect.
     */
    public boolean isAutoSelect() {
        return autoSelect;
    }
    /**
     * @param autoSelect The autoSelect to set.
     */
    public void setAutoSelect(boolean autoSelect) {
        this.autoSelect = autoSelect;
    }
}
