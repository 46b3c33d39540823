/*
 * Keeps a set of message accounts indexed several ways at once: by account number, in a list
 * ordered by display name, in a list of editable accounts, and grouped by company. Every mutation
 * takes accountStateLock, updates all of these indexes together and then drops the cached
 * read-only snapshots, which the getters rebuild lazily on the next read. When the loader calls
 * setAccountInfoComplete, the lists are sorted and each registered listener receives a snapshot;
 * clear empties everything and tells listeners to discard it. Lookups by name scan the snapshot,
 * while lookups by display name binary-search a separately sorted copy.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class OEAccountCollection {
  /**
   * Orders accounts by display name via compareDisplayNames; addAccount only appends, so the lists
   * are in this order only after sortAccounts or updateAccount has run.
   */
  private static final Comparator<OEMessageAccount> COMPARATOR = new AccountDisplayNameComparator();
  /**
   * Typed on Object so that one comparator can sort accounts and also compare a plain String key
   * against accounts during binary search.
   */
  private static final Comparator<Object> DISPLAY_NAME_COMPARATOR = new AccountsComparater();

  /**
   * Keyed by the account number widened to long; an account whose number cannot be read is stored
   * under 0, and a later account with the same number replaces the earlier entry here while both
   * stay in accountList.
   */
  private final Map<Long, OEMessageAccount> accountNumberMap = new HashMap<Long, OEMessageAccount>();
  private final Object accountStateLock = new Object();
  private final List<OEMessageAccount> accountList = new ArrayList<OEMessageAccount>();
  private final List<String> companiesList = new ArrayList<String>();
  private final Map<String, List<OEMessageAccount>> companyAccountsMap = new HashMap<String, List<OEMessageAccount>>();
  /**
   * Holds only accounts that are neither read-only nor type-disabled, as judged once when each
   * account is added.
   */
  private final List<OEMessageAccount> accountListMinusReadOnly = new ArrayList<OEMessageAccount>();
  private final AtomicBoolean isAccountInfoComplete = new AtomicBoolean(false);
  private final CopyOnWriteArraySet<OEAccountCollectionListener> oeAccountCollectionListeners = new CopyOnWriteArraySet<OEAccountCollectionListener>();

  /**
   * Lazily built unmodifiable copies, where null means stale; each is a fresh copy, so a snapshot
   * a caller already holds is unaffected by later changes.
   */
  private List<OEMessageAccount> cachedAccountList;
  private List<OEMessageAccount> cachedAccountListMinusReadOnly;
  private List<String> cachedCompaniesList;
  private List<OEMessageAccount> cachedSortedByDisplayName;

  public interface OEAccountCollectionListener {
    void accountInfoComplete(List<OEMessageAccount> accounts);

    void accountInfoClear();
  }

  private static int getAccountNumber(OEMessageAccount account) {
    return safeGetAccountNumber(account);
  }

  protected void addAccount(OEMessageAccount pAccount) {
    synchronized (accountStateLock) {
      int accountNumber = getAccountNumber(pAccount);
      accountNumberMap.put((long) accountNumber, pAccount);
      accountList.add(pAccount);

      String company = safeGetCompany(pAccount);

      // Accounts without a readable company join the main lists but no company group.
      if (company != null) {
        // companiesList keeps first-seen order with no duplicates; contains is a linear scan.
        if (!companiesList.contains(company)) {
          companiesList.add(company);
        }
        List<OEMessageAccount> companyAccountList = companyAccountsMap.get(company);
        if (companyAccountList != null) {
          companyAccountList.add(pAccount);
        } else {
          companyAccountList = new ArrayList<OEMessageAccount>();
          companyAccountList.add(pAccount);
          companyAccountsMap.put(company, companyAccountList);
        }
      }

      if (isEligibleForMinusReadOnly(pAccount)) {
        accountListMinusReadOnly.add(pAccount);
      }
      // Must come after every index update so the next getter rebuilds from the new state.
      invalidateCaches();
    }
  }

  protected void removeAccount(OEMessageAccount pAccount) {
    synchronized (accountStateLock) {
      int accountNumber = getAccountNumber(pAccount);
      accountNumberMap.remove(Long.valueOf(accountNumber));
      accountList.remove(pAccount);
      accountListMinusReadOnly.remove(pAccount);
      // Runs after accountList.remove, so the scan inside no longer sees this account.
      removeCompanyIfNecessary(pAccount);
      invalidateCaches();
    }
  }

  private void removeCompanyIfNecessary(OEMessageAccount pAccount) {
    String company = safeGetCompany(pAccount);
    if (company == null) {
      return;
    }

    List<OEMessageAccount> companyAccountList = companyAccountsMap.get(company);
    if (companyAccountList != null) {
      companyAccountList.remove(pAccount);
      // A company whose group still holds other accounts stays registered.
      if (!companyAccountList.isEmpty()) {
        return;
      }
    }

    // Reached when the group is empty or missing; the company is dropped only if no remaining
    // account in accountList reports it.
    boolean remove = true;
    for (OEMessageAccount acct : accountList) {
      if (Objects.equals(company, safeGetCompany(acct))) {
        remove = false;
        break;
      }
    }

    if (remove) {
      companiesList.remove(company);
      companyAccountsMap.remove(company);
    }
  }

  public void clear() {
    synchronized (accountStateLock) {
      accountNumberMap.clear();
      accountList.clear();
      accountListMinusReadOnly.clear();
      companiesList.clear();
      companyAccountsMap.clear();
      invalidateCaches();
    }
    // Called after the lock is released, so listener code never runs while holding
    // accountStateLock.
    notifyAccountInfoClear();
  }

  public OEMessageAccount[] getArray() {
    synchronized (accountStateLock) {
      // Builds a fresh array under the lock on every call.
      return accountList.toArray(new OEMessageAccount[accountList.size()]);
    }
  }

  public Iterator<OEMessageAccount> iterator() {
    return getAccountList().iterator();
  }

  /**
   * The same cached instance is returned until the next mutation, so repeated calls are cheap, and
   * callers cannot modify it.
   */
  public List<OEMessageAccount> getAccountList() {
    synchronized (accountStateLock) {
      if (cachedAccountList == null) {
        cachedAccountList = Collections.unmodifiableList(new ArrayList<OEMessageAccount>(accountList));
      }
      return cachedAccountList;
    }
  }

  public List<OEMessageAccount> cloneAccountList() {
    return new ArrayList<OEMessageAccount>(getAccountList());
  }

  public List<OEMessageAccount> getAccountListMinusReadOnly() {
    synchronized (accountStateLock) {
      if (cachedAccountListMinusReadOnly == null) {
        cachedAccountListMinusReadOnly =
            Collections.unmodifiableList(new ArrayList<OEMessageAccount>(accountListMinusReadOnly));
      }
      return cachedAccountListMinusReadOnly;
    }
  }

  public List<String> getCompaniesList() {
    synchronized (accountStateLock) {
      if (cachedCompaniesList == null) {
        cachedCompaniesList = Collections.unmodifiableList(new ArrayList<String>(companiesList));
      }
      return cachedCompaniesList;
    }
  }

  public List<String> cloneCompaniesList() {
    return new ArrayList<String>(getCompaniesList());
  }

  /**
   * Builds a fresh Vector on every call, unlike getAccountList, which shares the cached list.
   */
  public Vector<OEMessageAccount> getAccountVector() {
    synchronized (accountStateLock) {
      return new Vector<OEMessageAccount>(accountList);
    }
  }

  public OEMessageAccount findAccount(long pAccountNumber) {
    synchronized (accountStateLock) {
      return accountNumberMap.get(pAccountNumber);
    }
  }

  public int size() {
    synchronized (accountStateLock) {
      return accountList.size();
    }
  }

  /**
   * getAndSet makes only the false-to-true transition sort and notify; repeat calls do nothing
   * until setAccountInfoIncomplete resets the flag.
   */
  public void setAccountInfoComplete() {
    if (!isAccountInfoComplete.getAndSet(true)) {
      sortAccounts();
      notifyAccountInfoComplete();
    }
  }

  public void setAccountInfoIncomplete() {
    isAccountInfoComplete.set(false);
  }

  public boolean getAccountInfoComplete() {
    return isAccountInfoComplete.get();
  }

  private void notifyAccountInfoComplete() {
    // Every listener receives the same immutable snapshot, taken once.
    List<OEMessageAccount> snapshot = getAccountList();
    for (OEAccountCollectionListener listener : oeAccountCollectionListeners) {
      listener.accountInfoComplete(snapshot);
    }
  }

  private void notifyAccountInfoClear() {
    for (OEAccountCollectionListener listener : oeAccountCollectionListeners) {
      listener.accountInfoClear();
    }
  }

  public void addOEAccountCollectionListener(OEAccountCollectionListener listener) {
    // add returns false for a listener already registered, so a new listener gets one immediate
    // accountInfoComplete callback when the data is already complete, while a duplicate
    // registration gets none.
    if (oeAccountCollectionListeners.add(listener) && isAccountInfoComplete.get()) {
      listener.accountInfoComplete(getAccountList());
    }
  }

  public void removeOEAccountCollectionListener(OEAccountCollectionListener listener) {
    oeAccountCollectionListeners.remove(listener);
  }

  protected void sortAccounts() {
    synchronized (accountStateLock) {
      accountList.sort(COMPARATOR);
      accountListMinusReadOnly.sort(COMPARATOR);
      invalidateCaches();
    }
  }

  /**
   * Despite the int parameter, this looks up by account number, not by position; getAccount(5)
   * returns the account numbered 5, or null.
   */
  public OEMessageAccount getAccount(int i) {
    return findAccount(i);
  }

  public OEMessageAccount getAccountByName(String accountName) {
    if (accountName == null) {
      return null;
    }
    // Linear scan in list order; the first case-insensitive match wins, and accounts whose name
    // cannot be read never match.
    for (Object element : getAccountList()) {
      OEMessageAccount messageAccount = (OEMessageAccount) element;
      String currentAccountName = safeGetAccountName(messageAccount);
      if (accountName.equalsIgnoreCase(currentAccountName)) {
        return messageAccount;
      }
    }
    return null;
  }

  public OEMessageAccount getAccountByDisplayName(String displayName) {
    if (displayName == null) {
      return null;
    }

    // Uses the display-name-sorted copy because binary search needs a list ordered by the same
    // comparator it searches with.
    return getAccountByDisplayName(displayName, getSortedAccountListSnapshot());
  }

  /**
   * The list passed in must be sorted by DISPLAY_NAME_COMPARATOR; otherwise binarySearch may miss
   * an account that is present.
   */
  protected OEMessageAccount getAccountByDisplayName(String displayName, List<OEMessageAccount> accountList) {
    if ((displayName == null) || (accountList == null) || accountList.isEmpty()) {
      return null;
    }

    int index = -1;
    try {
      // The String key is compared against accounts through toDisplayNameCandidate; a negative
      // result means no account has that display name.
      index = Collections.binarySearch(accountList, displayName, DISPLAY_NAME_COMPARATOR);
      if (index < 0) {
        return null;
      }

      OEMessageAccount account = accountList.get(index);
      String resolvedDisplayName = safeDisplayName(account);
      // Rechecks the hit against the requested name and logs both names, the index and the size if
      // they differ.
      if (compareDisplayNames(displayName, resolvedDisplayName) == 0) {
        return account;
      }

      StringOut.println("display-name lookup mismatch: requested='"
          + displayName
          + "' resolved='"
          + resolvedDisplayName
          + "' index="
          + index
          + " size="
          + accountList.size());
      return null;
    } catch (Exception ex) {
      StringOut.println("index = " + index);

      for (OEMessageAccount account : accountList) {
        StringOut.println("account " + safeDisplayName(account));
      }
      StringOut.stackTrace("binary search failed");
      ex.printStackTrace();
    }

    return null;
  }

  /**
   * Kept separate from accountList so that searching does not depend on whether sortAccounts has
   * run.
   */
  public List<OEMessageAccount> getSortedAccountListSnapshot() {
    synchronized (accountStateLock) {
      if (cachedSortedByDisplayName == null) {
        List<OEMessageAccount> sorted = new ArrayList<OEMessageAccount>(accountList);
        sorted.sort(DISPLAY_NAME_COMPARATOR);
        cachedSortedByDisplayName = Collections.unmodifiableList(sorted);
      }
      return cachedSortedByDisplayName;
    }
  }

  public boolean updateAccount(int id, OEMessage msg) {
    synchronized (accountStateLock) {
      OEMessageAccount account = accountNumberMap.get((long) id);
      if (account != null) {
        // Appending a message may change the display name, so both lists are re-sorted before the
        // caches are dropped.
        account.append(msg);
        accountList.sort(COMPARATOR);
        accountListMinusReadOnly.sort(COMPARATOR);
        invalidateCaches();
        return true;
      }
      return false;
    }
  }

  public boolean updateAccountField(int id, OEField newField) {
    synchronized (accountStateLock) {
      OEMessageAccount account = accountNumberMap.get((long) id);
      if (account != null) {
        // The field is replaced in place without re-sorting; only the caches are dropped.
        account.replaceField(newField);
        invalidateCaches();
        return true;
      }
      return false;
    }
  }

  public List<OEMessageAccount> getCompanyAccounts(String companyName) {
    if (companyName == null) {
      return null;
    }

    synchronized (accountStateLock) {
      List<OEMessageAccount> companyAccountList = companyAccountsMap.get(companyName);
      // Returns a copy so callers cannot change the group, and null rather than an empty list for
      // an unknown company.
      return (companyAccountList == null) ? null : new ArrayList<OEMessageAccount>(companyAccountList);
    }
  }

  private void invalidateCaches() {
    cachedAccountList = null;
    cachedAccountListMinusReadOnly = null;
    cachedCompaniesList = null;
    cachedSortedByDisplayName = null;
  }

  /**
   * Turns a null account or a throwing getter into 0, so such accounts share key 0 in
   * accountNumberMap.
   */
  private static int safeGetAccountNumber(OEMessageAccount account) {
    if (account == null) {
      return 0;
    }
    try {
      return account.getAccountNumber();
    } catch (Exception exception) {
      return 0;
    }
  }

  private static String safeGetAccountName(OEMessageAccount account) {
    if (account == null) {
      return null;
    }
    try {
      return account.getAccountName();
    } catch (Exception exception) {
      return null;
    }
  }

  private static String safeGetCompany(OEMessageAccount account) {
    if (account == null) {
      return null;
    }
    try {
      return account.getCompany();
    } catch (Exception exception) {
      return null;
    }
  }

  /**
   * A null account or a throwing check excludes the account.
   */
  private static boolean isEligibleForMinusReadOnly(OEMessageAccount account) {
    if (account == null) {
      return false;
    }
    try {
      return !account.isReadOnly() && !account.isTypeDisabled();
    } catch (Exception exception) {
      return false;
    }
  }

  private static String safeDisplayName(OEMessageAccount account) {
    if (account == null) {
      return null;
    }
    try {
      return account.getDisplayName();
    } catch (Exception ex) {
      return null;
    }
  }

  /**
   * Nulls sort first; otherwise case-insensitive order decides, and only names equal ignoring case
   * fall back to case-sensitive order. For "ABC" against "abc", compareToIgnoreCase gives 0, then
   * compareTo gives 65 - 97 = -32, so "ABC" sorts before "abc".
   */
  private static int compareDisplayNames(String s1, String s2) {
    if (Objects.equals(s1, s2)) {
      return 0;
    }
    if (s1 == null) {
      return -1;
    }
    if (s2 == null) {
      return 1;
    }

    int compareIgnoreCase = s1.compareToIgnoreCase(s2);
    if (compareIgnoreCase != 0) {
      return compareIgnoreCase;
    }
    return s1.compareTo(s2);
  }

  private static class AccountsComparater implements Comparator<Object> {
    /**
     * A String is used as it is and an account yields its display name; anything else becomes null
     * and so sorts first.
     */
    private static String toDisplayNameCandidate(Object value) {
      if (value instanceof String) {
        return (String) value;
      }
      if (value instanceof OEMessageAccount) {
        return safeDisplayName((OEMessageAccount) value);
      }
      return null;
    }

    @Override
    public int compare(Object o1, Object o2) {
      String s1 = toDisplayNameCandidate(o1);
      String s2 = toDisplayNameCandidate(o2);
      return compareDisplayNames(s1, s2);
    }
  }

  private static class AccountDisplayNameComparator implements Comparator<OEMessageAccount> {
    @Override
    public int compare(OEMessageAccount account1, OEMessageAccount account2) {
      return compareDisplayNames(safeDisplayName(account1), safeDisplayName(account2));
    }
  }
}
