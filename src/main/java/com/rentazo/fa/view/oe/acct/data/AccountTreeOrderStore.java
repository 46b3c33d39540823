package com.rentazo.fa.view.oe.acct.data;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * User-arranged account tree order (drag reorder), persisted as one settings entry ("ACCOUNT_TREE_ORDER") of
 * type 0 in the master user's settings collection, with an encoded-string item.
 * <p>
 * For each parent node in the tree, the store records the explicit sibling order at that level: the parent's account
 * key maps to the ordered list of child account keys.
 * <p>
 * Listeners are fired whenever the order is replaced through {@link #setOrder}.
 */
public final class AccountTreeOrderStore {
  /**
   * Settings id (type 0).
   */
  private static final String SETTINGS_ID = "ACCOUNT_TREE_ORDER";
  /**
   * Sub-id for the encoded sibling-order map inside {@link #SETTINGS_ID}.
   */
  private static final String ORDER_KEY = "ACCOUNT_TREE_ORDER.siblingOrder";

  /**
   * Format: {@code v1}, then for each parent {@code ;<parent key>><child keys joined by ,>}, all keys URL-encoded.
   */
  private static final String FORMAT_VERSION = "v1";
  /**
   * Keys are URL-encoded before joining, so a ';', '>' or ',' inside a key is escaped and cannot
   * be mistaken for one of these separators.
   */
  private static final String ENTRY_SEPARATOR = ";";
  private static final String KEY_CHILDREN_SEPARATOR = ">";
  private static final String CHILD_SEPARATOR = ",";
  private static final String UTF8 = "UTF-8";

  /**
   * Fired when the account tree order is replaced. The order is full replacement only, there is no
   * removal/insertion granularity.
   */
  public interface AccountTreeOrderListener {
    void accountTreeOrderChanged();
  }

  /**
   * Eager singleton; the order lives in the master user's settings, so there is one store per
   * process.
   */
  private static final AccountTreeOrderStore INSTANCE = new AccountTreeOrderStore();

  /**
   * Copy-on-write lets fireOrderChanged iterate while listeners are added or removed; adding the
   * same listener twice keeps one copy.
   */
  private final CopyOnWriteArraySet<AccountTreeOrderListener> listeners = new CopyOnWriteArraySet<>();

  /**
   * parent account key to ordered child account keys.
   */
  private volatile Map<String, List<String>> order = Collections.emptyMap();
  /**
   * Stays false until the master user is available, so getOrder keeps retrying the load until it
   * succeeds.
   */
  private volatile boolean loaded = false;

  private AccountTreeOrderStore() {
  }

  public static AccountTreeOrderStore getInstance() {
    return INSTANCE;
  }

  public void addListener(AccountTreeOrderListener l) {
    if (l != null) {
      listeners.add(l);
    }
  }

  public void removeListener(AccountTreeOrderListener l) {
    if (l != null) {
      listeners.remove(l);
    }
  }

  /**
   * @return immutable snapshot of the persisted sibling order, loaded from the settings on first use
   */
  public Map<String, List<String>> getOrder() {
    // Cheap unsynchronized check; loadFromSettings re-checks under its lock, so concurrent first
    // reads load only once.
    if (!loaded) {
      loadFromSettings();
    }
    return order;
  }

  /**
   * @return true when no explicit order has been recorded, so {@link #getOrder()} returns an empty map
   */
  public boolean isEmpty() {
    return getOrder().isEmpty();
  }

  /**
   * Replace the order wholesale, persist it and notify the listeners.
   */
  public void setOrder(Map<String, List<String>> newOrder) {
    // The order is set before saving because saveToSettings encodes this field. Setting loaded
    // also stops a later lazy load from overwriting the new order. Listeners fire only after the
    // save attempt.
    this.order = copyOf(newOrder);
    loaded = true;
    saveToSettings();
    fireOrderChanged();
  }

  /**
   * Order the full set of level keys: the group keys as ordered by {@link #orderGroupKeys}, followed by the live
   * account keys in their given order.
   *
   * @param liveGroupKeysSortedByName live group keys in natural-sort order
   * @param liveAccountKeysSortedByName live account keys in natural-sort order (or null when absent)
   * @param storedRootPersistedGroupOrder the recorded key order for this level (null when never ordered)
   */
  public static List<String> orderLevelKeys(List<String> liveGroupKeysSortedByName, List<String> liveAccountKeysSortedByName, List<String> storedRootPersistedGroupOrder) {
    // Groups always come before accounts. Only groups follow the recorded order; accounts keep
    // their given order.
    List<String> ordered = new ArrayList<>(orderGroupKeys(liveGroupKeysSortedByName, storedRootPersistedGroupOrder));
    if (liveAccountKeysSortedByName != null) {
      ordered.addAll(liveAccountKeysSortedByName);
    }
    return ordered;
  }

  /**
   * Order just the live group keys at one level. Live keys that appear in the recorded order come first, in their
   * recorded order; the remaining live keys follow in their natural-sort order.
   *
   * @param liveGroupKeysSortedByName live group keys in natural-sort order, or null/empty when the level has no groups
   * @param recordedGroupOrder the ordered keys from the persisted order for this level (null when never ordered)
   * @return the group keys in display order
   */
  public static List<String> orderGroupKeys(List<String> liveGroupKeysSortedByName, List<String> recordedGroupOrder) {
    // Example: live [A, B, C] with recorded [C, X, A] gives [C, A, B]. X is not live, so it is
    // dropped, and B follows in name order.
    if (liveGroupKeysSortedByName == null || liveGroupKeysSortedByName.isEmpty()) {
      return Collections.emptyList();
    }
    List<String> ordered = new ArrayList<>(liveGroupKeysSortedByName.size());
    Set<String> placed = new HashSet<>();
    // apply the recorded order of the keys that are still live.
    if (recordedGroupOrder != null) {
      Set<String> live = new HashSet<>(liveGroupKeysSortedByName);
      for (String k : recordedGroupOrder) {
        // placed.add also collapses a key repeated in the recorded order, so it is placed only
        // once.
        if (live.contains(k) && placed.add(k)) {
          ordered.add(k);
        }
      }
    }
    // keys not present in the recorded order keep their live natural-sort order after the recorded ones
    for (String k : liveGroupKeysSortedByName) {
      if (placed.add(k)) {
        ordered.add(k);
      }
    }
    return ordered;
  }

  private void fireOrderChanged() {
    for (AccountTreeOrderListener l : listeners) {
      try {
        // A failing listener is logged and does not stop the remaining listeners from being
        // notified.
        l.accountTreeOrderChanged();
      } catch (Exception e) {
        StringOut.printException(e);
      }
    }
  }

  /**
   * Reconcile the persisted order against the live tree, level by level. For each recorded parent, its recorded
   * children are kept only if that parent key is present in {@code liveChildKeysByParent} <b>and</b> the child is one
   * of the parent's live children; parents that are absent from the live tree are dropped wholesale. When anything
   * was dropped the pruned order is stored and saved; listeners are not notified.
   */
  public void reconcileWithLiveTree(Map<String, ? extends Collection<String>> liveChildKeysByParent) {
    // With no live tree, nothing is pruned, so reconciling before the accounts arrive cannot wipe
    // the stored order.
    if (liveChildKeysByParent == null || liveChildKeysByParent.isEmpty()) {
      return;
    }
    // getOrder triggers the lazy load, so pruning works on the persisted order.
    Map<String, List<String>> storedRootOrder = getOrder();
    if (storedRootOrder.isEmpty()) {
      return;
    }
    // Insertion-ordered, so the pruned map keeps the stored map's iteration order.
    Map<String, List<String>> pruned = new LinkedHashMap<>();
    boolean changed = false;
    for (Map.Entry<String, List<String>> entry : storedRootOrder.entrySet()) {
      String parent = entry.getKey();
      // live children of the recorded parent
      Collection<String> liveChildren = liveChildKeysByParent.get(parent);
      if (liveChildren == null) {
        // live parent not found for recorded parent, so it is dropped
        changed = true;
        continue;
      }
      List<String> kept = new ArrayList<>(entry.getValue().size());
      for (String child : entry.getValue()) {
        if (liveChildren.contains(child)) {
          kept.add(child);
        } else {
          // child is no longer a live child of this parent, so it is pruned.
          changed = true; // child stale
        }
      }
      if (kept.isEmpty()) {
        //nothing was kept, so see if the child list was empty or
        //there was stale recorded order recorded
        changed = !entry.getValue().isEmpty() || changed;
        continue;
      }
      // matching parent and children found, so keep them.
      pruned.put(parent, Collections.unmodifiableList(kept));
    }
    if (!changed) {
      // nothing to prune / nothing to write
      return;
    }
    // Saved but not fired: the stored order is narrowed to the live tree, and listeners are not
    // told.
    order = Collections.unmodifiableMap(pruned);
    saveToSettings();
  }

  private static Map<String, List<String>> copyOf(Map<String, List<String>> src) {
    // A null or empty input clears the order to an empty map.
    if (src == null || src.isEmpty()) {
      return Collections.emptyMap();
    }
    Map<String, List<String>> copy = new LinkedHashMap<>();
    for (Map.Entry<String, List<String>> e : src.entrySet()) {
      // Entries with a null key or a null child list are skipped instead of stored.
      if (e.getKey() == null || e.getValue() == null) {
        continue;
      }
      // Each child list is copied, so later changes to the caller's lists do not reach the store.
      copy.put(e.getKey(), Collections.unmodifiableList(new ArrayList<>(e.getValue())));
    }
    return Collections.unmodifiableMap(copy);
  }

  //
  // Persistence mechanism
  //

  private synchronized void loadFromSettings() {
    // Re-check under the lock; another thread may have finished loading while this one waited.
    if (loaded) {
      return;
    }
    try {
      DataSource ds = UserData.getMasterUser();
      if (ds == null) {
        return;
      }
      SettingsData sd = ds.getSettingsCollection(0).get(SETTINGS_ID);
      if (sd != null) {
        // If the entry exists but has no stored string, decode turns null or blank input into an
        // empty order.
        order = decode(sd.get(ORDER_KEY));
      }
      // Only mark loaded once the user data was actually available, so a pre-login read doesn't latch the empty state
      // and silently never load the persisted order.
      loaded = true;
    } catch (Exception e) {
      StringOut.printException(e);
    }
  }

  private void saveToSettings() {
    try {
      DataSource ds = UserData.getMasterUser();
      // Without a master user nothing is persisted, but the in-memory order still stands.
      if (ds == null) {
        return;
      }
      SettingsData sd = ds.getSettingsCollection(0).get(SETTINGS_ID);
      if (sd == null) {
        // The first save creates the settings entry.
        sd = new SettingsData(0, SETTINGS_ID);
      }
      sd.put(ORDER_KEY, encode(order));
      ds.saveSetting(sd);
    } catch (Exception e) {
      StringOut.printException(e);
    }
  }

  /**
   * Pure serializer: {@code v1}, then for each parent with children {@code ;<parent key>><child keys joined by ,>},
   * all keys URL-encoded.
   */
  static String encode(Map<String, List<String>> order) {
    // Example: {P=[a, b], Q=[c]} encodes as "v1;P>a,b;Q>c". A parent with no children writes
    // nothing, and a null map gives just "v1".
    StringBuilder sb = new StringBuilder(FORMAT_VERSION);
    if (order == null) {
      return sb.toString();
    }
    for (Map.Entry<String, List<String>> e : order.entrySet()) {
      List<String> children = e.getValue();
      if (children == null || children.isEmpty()) {
        continue;
      }
      sb.append(ENTRY_SEPARATOR).append(urlEncode(e.getKey())).append(KEY_CHILDREN_SEPARATOR);
      for (int i = 0; i < children.size(); i++) {
        if (i > 0) {
          sb.append(CHILD_SEPARATOR);
        }
        sb.append(urlEncode(children.get(i)));
      }
    }
    return sb.toString();
  }

  /**
   * Pure, defensive deserializer, unknown version or malformed input yields an empty map rather than throwing.
   */
  static Map<String, List<String>> decode(String encoded) {
    if (encoded == null || encoded.trim().isEmpty()) {
      return Collections.emptyMap();
    }
    // Limit -1 keeps trailing empty parts. parts[0] must be exactly the version tag; anything else
    // yields an empty map.
    String[] parts = encoded.split(ENTRY_SEPARATOR, -1);
    if (parts.length == 0 || !FORMAT_VERSION.equals(parts[0].trim())) {
      return Collections.emptyMap();
    }
    // Parent entries are independent, so their order is not kept; only each child list carries
    // order.
    Map<String, List<String>> result = new HashMap<>();
    for (int i = 1; i < parts.length; i++) {
      String part = parts[i];
      if (part.isEmpty()) {
        continue;
      }
      // The first '>' ends the parent key. Encoded keys contain no raw '>', and a part without one
      // is skipped.
      int idx = part.indexOf(KEY_CHILDREN_SEPARATOR);
      if (idx < 0) {
        continue;
      }
      String parent = urlDecode(part.substring(0, idx));
      String childrenBlob = part.substring(idx + KEY_CHILDREN_SEPARATOR.length());
      if (childrenBlob.isEmpty()) {
        continue;
      }
      // Empty tokens, as in "a,,b", are ignored, and a parent left with no children is skipped.
      String[] childTokens = childrenBlob.split(CHILD_SEPARATOR, -1);
      List<String> children = new ArrayList<>(childTokens.length);
      for (String token : childTokens) {
        if (!token.isEmpty()) {
          children.add(urlDecode(token));
        }
      }
      if (!children.isEmpty()) {
        result.put(parent, Collections.unmodifiableList(children));
      }
    }
    return Collections.unmodifiableMap(result);
  }

  private static String urlEncode(String s) {
    try {
      // A null key is written as an empty string.
      return URLEncoder.encode(s == null ? "" : s, UTF8);
    } catch (UnsupportedEncodingException e) {
      return "";
    }
  }

  private static String urlDecode(String s) {
    try {
      // A malformed %-escape decodes to an empty string instead of throwing, so one bad token does
      // not fail the whole decode.
      return URLDecoder.decode(s == null ? "" : s, UTF8);
    } catch (UnsupportedEncodingException | IllegalArgumentException e) {
      return "";
    }
  }
}
