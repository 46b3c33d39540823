/*
 * Keeps the account tree for an order-entry view. It builds group and account nodes from path
 * lists that an AccountProvider delivers, indexes every node by its concatenated path in a sorted
 * map, and serves the tree to a one-column tree table. Once the provider reports the sync
 * complete, it reorders children by a shared preferred order unless the connection keeps the tree
 * sorted, then applies either the subscriptions saved at the last clear or a waiting layout. Two
 * sets carry the state: highlighted nodes, which may include groups, and subscribed user accounts,
 * whose changes listeners are told about. Most mutations hop to the access thread through
 * InvokeSwing.now, while readers assert they already run there.
 */
package com.rentazo.fa.view.oe.acct.data;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldTreePath;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageAccountGroup;
import com.rentazo.fa.data.oe.OEMessageAccountRoot;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.account.AccountData;
import com.rentazo.fa.data.oe.account.AccountNode;
import com.rentazo.fa.data.oe.account.AccountNodeFactory;
import com.rentazo.fa.data.oe.account.AccountProvider;
import com.rentazo.fa.data.oe.account.AccountProviderListener;
import com.rentazo.fa.data.oe.account.NeoAccountProvider;
import com.rentazo.fa.data.oe.account.RootAccountNode;
import com.rentazo.fa.data.oe.account.UserAccountNode;
import com.rentazo.fa.data.oe.connection.SettingsDataHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.acct.AccountLayout;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconInfoProvider;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.StringOut;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class AccountModel extends NAbstractTreeTableModel implements AccountProviderListener
{
    static
    {
        // Registered once when the class loads, so any change to the shared order store reaches
        // every live model through broadcastPreferredChildOrder, whichever instance or other code
        // made the change.
        AccountTreeOrderStore.getInstance().addListener(AccountModel::broadcastPreferredChildOrder);
    }

    public static final String ROOT_NAME = OEMessageAccountRoot.ROOT_NAME;

    /**
     * Index of every node in the tree, root included, keyed by its full path. It is a TreeMap, so
     * iteration follows path order, and it is wrapped synchronized; lookups by name or number scan
     * its values in that order, so the first match in path order wins.
     */
    private final SortedMap<String, AccountNode> sortedAccounts = Collections.synchronizedSortedMap(Maps.<String, AccountNode>newTreeMap());
    /**
     * Nodes highlighted in the tree; unlike subscribedAccounts it may hold group nodes, which
     * setSelectedAccounts adds when all their children are highlighted.
     */
    private final CopyOnWriteArraySet<AccountNode> selectedAccounts = new CopyOnWriteArraySet<>();
    /**
     * User accounts currently queried; changes go through setQueryAccounts or a clear, and
     * listeners hear of them through notifyQueryAccountsChanged.
     */
    private final CopyOnWriteArraySet<UserAccountNode> subscribedAccounts = new CopyOnWriteArraySet<>();
    /**
     * Subscriptions captured by clearAccounts before the tree is rebuilt; setLayoutQueryAccounts
     * restores them and empties this set after the next sync completes.
     */
    private final CopyOnWriteArraySet<UserAccountNode> savedSubscribedAccounts = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AccountModelListener> listeners = new CopyOnWriteArraySet<>();
    private AccountProvider accountProvider;
    private AccountNode root = null;
    /**
     * Layout handed to loadLayout before the model was connected; accountsComplete applies it and
     * resets this to empty.
     */
    private Optional<SettingsData> waitingLayoutOptional = Optional.empty();
    private boolean accountSyncComplete = false;
    private OEMessage userInfo = null;
    private boolean isLegacyLayout = false;
    private String frameLID = "";
    private List<AccountLayout> accountLayouts = Lists.newArrayList();
    /**
     * Counter for getUniqueGroupName; it is never reset, so suggested numbers keep growing across
     * calls on the same model.
     */
    private int index = 0;
    private boolean isAcctLinked = false;
    private boolean isEditable = false;
    /**
     * Added as a listener by createAccountNodeFrom; it re-keys renamed groups in sortedAccounts
     * whenever accounts are delivered.
     */
    SortedAccountListUpdater sortedAccountListUpdater = new SortedAccountListUpdater();
    /**
     * Null until a connection message is available; once set it is cached until clearAccounts
     * resets it for the next rebuild.
     */
    private AtomicBoolean keepSorted = null;

    /**
     * Live instances; used to re-apply preferred account order to all open trees
     * when the preferred order changes.
     */
    private static final CopyOnWriteArraySet<AccountModel> LIVE_MODELS = new CopyOnWriteArraySet<>();

    /**
     * Each instance joins LIVE_MODELS here and leaves it only in dispose, so undisposed models
     * keep receiving preferred-order broadcasts.
     */
    public AccountModel()
    {
        LIVE_MODELS.add(this);
    }

    /**
     * Decides whether nodes are built sorted and the preferred order is skipped: true when the
     * connected user can build the account treeview or is a superuser or master user. With no
     * connection message yet it returns false without caching, so a later call can still read the
     * real rights.
     */
    private boolean isKeepSorted()
    {
        if (keepSorted == null)
        {
            OEConnected connected = OEServerConnectionImpl.getConnectedMessage();
            if (connected != null)
            {
                keepSorted = new AtomicBoolean((connected.canBuildAccountTreeview() || connected.isSuperuser() || connected.isMasteruser()));
                return keepSorted.get();
            }
            else
            {
                return false;
            }
        }
        else
        {
            return keepSorted.get();
        }
    }

    /**
     * Apply a new preferred account-tree order to every open model and repaint.
     */
    public void setPreferredChildOrder(Map<String, List<String>> preferredChildOrder)
    {
        // The store notifies its listeners, including the static one registered when the class
        // loads, which reorders every live model.
        AccountTreeOrderStore.getInstance().setOrder(preferredChildOrder);
    }

    private static void broadcastPreferredChildOrder()
    {
        // Runs the reorder on the access thread, where tree nodes are touched; a model with no
        // root or with a kept-sorted tree does nothing.
        InvokeSwing.now(() ->
        {
            for (AccountModel m : LIVE_MODELS)
            {
                m.applyPreferredChildOrderAndRefresh();
            }
        });
    }

    /**
     * A new-root event and a fresh accountsReceived round are sent only when some level actually
     * moved, so an unchanged order causes no repaint.
     */
    private void applyPreferredChildOrderAndRefresh()
    {
        if (this.root == null)
        {
            return;
        }

        if (!applyPreferredChildOrder())
        {
            return;
        }

        fireNewRoot();
        List<AccountNode> allAccounts = getAllAccounts();
        for (AccountModelListener listener : listeners)
        {
            listener.accountsReceived(allAccounts);
        }
    }

    private boolean applyPreferredChildOrder()
    {
        // Sorted trees ignore the preferred order; the return value tells callers whether any node
        // moved.
        if (this.root == null || isKeepSorted())
        {
            return false;
        }
        return reorderChildrenRecursively(this.root, AccountTreeOrderStore.getInstance().getOrder());
    }

    /**
     * Reorder the direct children of {@code node}, then its descendants, following the recorded preferred order.
     *
     * @return {@code true} if any level's order changed
     */
    private boolean reorderChildrenRecursively(AccountNode node, Map<String, List<String>> preferredOrder)
    {
        if (node == null)
        {
            return false;
        }

        boolean changed = false;

        // Levels with zero or one child have nothing to reorder here, but their children are still
        // visited below.
        int childCount = node.getChildCount();
        if (childCount > 1)
        {
            List<AccountNode> children = new ArrayList<>(childCount);
            for (int i = 0; i < childCount; i++)
            {
                children.add((AccountNode) node.getChildAt(i));
            }

            // Groups and accounts are split so orderLevelKeys can merge them as two runs together
            // with the recorded keys.
            List<AccountNode> groups = new ArrayList<>();
            List<AccountNode> accounts = new ArrayList<>();
            for (AccountNode child : children)
            {
                if (child.isGroup())
                {
                    groups.add(child);
                }
                else
                {
                    accounts.add(child);
                }
            }

            // The recorded order for this level is looked up by the node's group path; a null map
            // or a missing entry leaves only the alphabetical order.
            List<String> recordedKeys = preferredOrder == null ? null : preferredOrder.get(groupOrderKey(node));
            List<AccountNode> ordered = orderLevel(groups, accounts, recordedKeys);

            // Children are detached and reinserted only when the new sequence differs node by
            // node; appending at getChildCount keeps them in the ordered sequence.
            if (!ordered.equals(children))
            {
                for (AccountNode child : children)
                {
                    node.removeAccount(child);
                }
                for (AccountNode child : ordered)
                {
                    node.insertAccountNode(child, node.getChildCount());
                }
                changed = true;
            }
        }

        // Every child is visited after this level settles, groups and accounts alike, and a change
        // at any depth sets the result.
        for (int i = 0; i < node.getChildCount(); i++)
        {
            changed |= reorderChildrenRecursively((AccountNode) node.getChildAt(i), preferredOrder);
        }
        return changed;
    }

    /**
     * Order one level (alphabetical + recorded) and consume nodes identically keyed, so
     * same-named duplicates keep arity.
     */
    private List<AccountNode> orderLevel(List<AccountNode> groups, List<AccountNode> accounts, List<String> recordedKeys)
    {
        // Both lists are sorted in place before keys are taken, so the alphabetical runs passed to
        // orderLevelKeys and the queue order within one key agree.
        Collections.sort(groups, BY_DISPLAY_NAME);
        Collections.sort(accounts, BY_DISPLAY_NAME);

        // Nodes with the same key share one queue and are taken in sorted order; two groups both
        // shown as Alpha need the key G:Alpha to appear twice in the merged key list for both to
        // be placed.
        Map<String, Deque<AccountNode>> byKey = new LinkedHashMap<>();
        List<String> groupKeys = new ArrayList<>(groups.size());
        List<String> accountKeys = new ArrayList<>(accounts.size());
        for (AccountNode g : groups)
        {
            String k = childOrderKey(g);
            byKey.computeIfAbsent(k, x -> new ArrayDeque<>()).add(g);
            groupKeys.add(k);
        }
        for (AccountNode a : accounts)
        {
            String k = childOrderKey(a);
            byKey.computeIfAbsent(k, x -> new ArrayDeque<>()).add(a);
            accountKeys.add(k);
        }

        List<AccountNode> ordered = new ArrayList<>(groups.size() + accounts.size());
        // Each key in the merged list takes the next unused node with that key; keys with no node
        // left, such as stale recorded entries, are skipped.
        for (String k : AccountTreeOrderStore.orderLevelKeys(groupKeys, accountKeys, recordedKeys))
        {
            Deque<AccountNode> q = byKey.get(k);
            if (q != null && !q.isEmpty())
            {
                ordered.add(q.poll());
            }
        }

        // Example: two groups and three accounts need five placed nodes; any other count returns
        // the groups, then the accounts, each in alphabetical order.
        if (ordered.size() != groups.size() + accounts.size())
        {
            // Key-disjoint guarantees both sides merge to the same size; fall back if not.
            List<AccountNode> fallback = new ArrayList<>(groups);
            fallback.addAll(accounts);
            return fallback;
        }
        return ordered;
    }

    /**
     * Orders by display name ignoring case, then case-sensitively to break ties, treating a null
     * name as empty. For abc and ABC the first step ties and the second puts ABC first, since
     * upper-case letters have lower code points.
     */
    private static final Comparator<AccountNode> BY_DISPLAY_NAME = (a, b) ->
    {
        String an = a.getDisplayName() == null ? "" : a.getDisplayName();
        String bn = b.getDisplayName() == null ? "" : b.getDisplayName();
        int first = an.compareToIgnoreCase(bn);
        if (first != 0)
        {
            return first;
        }
        return an.compareTo(bn);
    };

    /**
     * Stable per-node key: type plus identity. Same per-parent alphabet used
     * by the prune step and the apply step, so they don't disagree.
     */
    private String childOrderKey(AccountNode node)
    {
        // Example: a group shown as Europe gives G:Europe and account 1234 gives A:1234; the
        // prefix keeps a group and an account with matching text apart.
        return node.isGroup() ? "G:" + node.getDisplayName() : "A:" + node.getAccountNumber();
    }

    /**
     * After a full sync, drop recorded entries whose named children no longer exist
     * on the server. Skipped while the tree has no children at all.
     */
    private void reconcilePreferredChildOrderWithServer()
    {
        // Runs only after a complete sync on an unsorted tree with something recorded, so a
        // partial tree never prunes recorded entries.
        if (!accountSyncComplete || root == null || isKeepSorted())
        {
            return;
        }
        if (AccountTreeOrderStore.getInstance().isEmpty())
        {
            return;
        }

        // Maps each visited node's group path to the keys of its direct children, in the same
        // format the reorder step uses.
        Map<String, Set<String>> liveChildKeysByParent = new HashMap<>();
        collectLiveChildKeys(root, liveChildKeysByParent);

        // If every level is empty the tree has no children at all, and pruning is skipped so an
        // empty sync cannot wipe the whole recorded order.
        boolean hasAnyAccount = false;
        for (Set<String> keys : liveChildKeysByParent.values())
        {
            if (!keys.isEmpty())
            {
                hasAnyAccount = true;
                break;
            }
        }
        if (!hasAnyAccount)
        {
            return;
        }

        AccountTreeOrderStore.getInstance().reconcileWithLiveTree(liveChildKeysByParent);
    }

    private void collectLiveChildKeys(AccountNode node, Map<String, Set<String>> out)
    {
        if (node == null)
        {
            return;
        }
        int childCount = node.getChildCount();
        // A set is stored even for a node with no children, so the store sees that level as
        // present but empty; the capacity is at least one.
        Set<String> keys = new HashSet<>(Math.max(childCount, 1));
        for (int i = 0; i < childCount; i++)
        {
            keys.add(childOrderKey((AccountNode) node.getChildAt(i)));
        }
        out.put(groupOrderKey(node), keys);

        // Only groups are descended into; account nodes contribute nothing beyond their key in the
        // parent's set.
        for (int i = 0; i < childCount; i++)
        {
            AccountNode child = (AccountNode) node.getChildAt(i);
            if (child.isGroup())
            {
                collectLiveChildKeys(child, out);
            }
        }
    }

    /**
     * Stable group path used as preferred-order lookup key. The root has no parent,
     * so its key is the empty string.
     */
    private String groupOrderKey(AccountNode node)
    {
        // Example: for the chain root, Funds, Europe the key of Europe is Funds~Europe and the key
        // of Funds is Funds; the root's own name never appears, since its key is empty.
        if (node == null || node.getParent() == null)
        {
            return "";
        }
        String parentKey = groupOrderKey((AccountNode) node.getParent());
        return parentKey.isEmpty() ? node.getDisplayName() : parentKey + "~" + node.getDisplayName();
    }

    private AccountNode getRootNode()
    {
        // Created lazily with the current keepSorted setting; clearAccounts nulls the field so the
        // next call builds a fresh root.
        if (root == null)
        {
            root = new RootAccountNode(isKeepSorted());
        }
        return root;
    }

    /**
     * Used by SortedAccountListUpdater to move a renamed group to its new full-path key.
     */
    private void enterGroupIntoSortedAccounts(String path, AccountNode node)
    {
        sortedAccounts.put(path, node);
    }

    private void removeGroupFromSortedAccounts(String path)
    {
        sortedAccounts.remove(path);
    }

    public void setAccountProvider(AccountProvider accountProvider)
    {
        // The provider is stored, listened to and subscribed in a single access-thread step, so
        // provider callbacks find this model already registered.
        InvokeSwing.now(() ->
        {
            this.accountProvider = accountProvider;
            this.accountProvider.addListener(this);
            this.accountProvider.subscribe();
        });
    }

    /**
     * Same as the one-argument form, except that with subscribeNow false no subscribe call is made
     * here.
     */
    public void setAccountProvider(AccountProvider accountProvider, boolean subscribeNow)
    {
        InvokeSwing.now(() ->
        {
            this.accountProvider = accountProvider;
            this.accountProvider.addListener(this);
            if (subscribeNow)
            {
                this.accountProvider.subscribe();
            }
        });
    }

    public void dispose()
    {
        // Leaves the preferred-order broadcast and releases the provider before clearing listeners
        // and node state; afterwards the provider field is null, so setAccountProvider is needed
        // before accounts can arrive again.
        InvokeSwing.now(() ->
        {
            LIVE_MODELS.remove(this);
            if (this.accountProvider != null)
            {
                this.accountProvider.removeListener(this);
                this.accountProvider.cleanup();
                this.accountProvider = null;
            }
            this.listeners.clear();
            this.accountLayouts.clear();
            this.subscribedAccounts.clear();
            this.sortedAccounts.clear();
        });
    }

    // if the root node is not provided, the ROOT_NAME is prepended
    private List<String> checkRootPath(List<String> currentPath)
    {

        // An empty path is passed through unchanged, and createAccountNodeFrom then makes no node
        // for it.
        if (currentPath.isEmpty())
        {
            return currentPath;
        }

        List<String> newPath = currentPath;
        String root = currentPath.get(0);

        // Example: Funds, A1 becomes ROOT_NAME, Funds, A1; a path already starting with ROOT_NAME
        // or ROOT_DISPLAY_NAME is kept as given.
        if (!root.equals(OEMessageAccountRoot.ROOT_NAME) && !root.equals(OEMessageAccountRoot.ROOT_DISPLAY_NAME))
        {
            newPath = ImmutableList.<String>builder()
                    .add(OEMessageAccountRoot.ROOT_NAME)
                    .addAll(currentPath)
                    .build();
        }

        return newPath;
    }

    private AccountNode createAccountNodeFrom(AccountData accountData)
    {
        // Adding the updater on each call adds it only once, since addAccountModelListener ignores
        // a listener already present; this also requires the access thread.
        addAccountModelListener(sortedAccountListUpdater);

        List<String> path = accountData.getPath();
        path = this.checkRootPath(path);

        AccountNode parent = getRootNode();

        AccountNode node = null;

        if (path.isEmpty())
        {
            return node;
        }

        int nameIndex = 0;
        int depthIndex = 0;
        final int lastIndex = path.size() - 1;
        StringBuilder builder = new StringBuilder();
        // Every element but the last is a group level. The builder concatenates names with no
        // separator, so each group's key is the joined names of the path so far.
        for (nameIndex = 0; nameIndex < lastIndex; nameIndex++)
        {
            String name = path.get(nameIndex);
            // A leading root display name is written into the key as ROOT_NAME, so paths given
            // either way map to the same keys.
            if ((nameIndex == 0) && name.equals(OEMessageAccountRoot.ROOT_DISPLAY_NAME))
            {
                builder.append(OEMessageAccountRoot.ROOT_NAME);
                continue;
            }
            builder.append(name);
            // A name equal to the root node's long name stays in the key but creates no group, so
            // the following levels attach directly under the root.
            if (name.equals(getRootNode().getLongName()))
            {
                continue;
            }
            // Existing groups are reused by key, so accounts that share a path prefix end up under
            // the same group node.
            AccountNode aGroup = sortedAccounts.get(builder.toString());
            if (null == aGroup)
            {
                aGroup = AccountNodeFactory.createGroupNode(depthIndex, name, builder.toString(), isKeepSorted());
                if (null != aGroup)
                {
                    sortedAccounts.put(aGroup.getFullPath(), aGroup);
                }
            }
            if (null != aGroup)
            {
                // The group is handed to its parent on every pass, including when it already
                // existed; depthIndex counts the levels actually placed and becomes the depth of
                // the next node.
                parent.addAccountNode(aGroup);
                parent = aGroup;
                depthIndex++;
            }
        }
        int nodeDepth = depthIndex;
        // Example: for ROOT_DISPLAY_NAME, Funds, A1 the group Funds gets key ROOT_NAME plus Funds
        // at depth 0, and A1 gets ROOT_NAME plus FundsA1 at depth 1.
        String nodeName = path.get(lastIndex);
        String nodePath = builder.append(nodeName).toString();

        // The last element becomes an account node for the first message account the data carries,
        // or a group node when it carries none.
        node = Streams.stream(accountData.getMessageAccount())
            .map(messageAccount -> AccountNodeFactory.createAccountNode(nodeDepth, messageAccount, nodePath, isKeepSorted()))
            .findFirst()
            .orElse(AccountNodeFactory.createGroupNode(nodeDepth, nodeName, nodePath, isKeepSorted()));
        if (null != node)
        {
            sortedAccounts.put(node.getFullPath(), node);
            parent.addAccountNode(node);
        }

        return node;
    }

    @Override
    public void addAccounts(Collection<AccountData> accounts)
    {
        // Callable from any thread; nodes are built on the access thread in the collection's
        // iteration order.
        InvokeSwing.now(() -> accounts.stream()
            .forEach(a -> createAccountNodeFrom(a)));
    }

    @Override
    public AccountNode addAccount(AccountData event)
    {
        // Runs on accessThread
        InvokeSwing.checkAccessThread();
        // Unlike addAccounts, this returns the new node, which is null for an empty path.
        return createAccountNodeFrom(event);
    }

    @Override
    public void clearAccounts()
    {
        InvokeSwing.now(() ->
        {
            // Only a clear made while the saved set is empty records subscriptions, so a second
            // clear before the next sync keeps the earlier set instead of an empty one.
            if (this.savedSubscribedAccounts.isEmpty())
            {
                this.savedSubscribedAccounts.addAll(this.subscribedAccounts);
            }
            // Listeners hear of the clear before the index and the subscriptions are emptied.
            this.notifyAccountsCleared();
            this.sortedAccounts.clear();
            this.subscribedAccounts.clear();
            this.root = null;
            // Reset before the new root is built, so it and every later node re-read the
            // connection.
            this.keepSorted = null;
            this.root = getRootNode();
            this.fireNewRoot();
            // The new root is entered in the index under its own full path, so getAllAccounts
            // reaches the whole tree through it.
            this.sortedAccounts.put(getRootNode().getFullPath(), getRootNode());
            // The reset flag makes isConnected false until accountsComplete runs again.
            this.accountSyncComplete = false;
            this.userInfo = null;
        });
    }

    @Override
    public void accountsComplete()
    {
        InvokeSwing.now(() ->
        {
            // The flag is set first because reconcilePreferredChildOrderWithServer returns early
            // without it; the reorder runs before pruning, so it still sees the full recorded
            // order.
            this.accountSyncComplete = true;
            applyPreferredChildOrder();
            reconcilePreferredChildOrderWithServer();
            this.fireNewRoot();
            List<AccountNode> allAccounts = getAllAccounts();
            for (AccountModelListener listener : this.listeners)
            {
                listener.accountsReceived(allAccounts);
            }
            // With selection disabled every account is queried; otherwise the saved subscriptions
            // or the waiting layout decide, and the waiting layout is cleared.
            if (this.isAccountsSelectionDisabled())
            {
                this.setQueryAccounts(this, allAccounts);
            }
            else
            {
                this.setLayoutQueryAccounts(this.waitingLayoutOptional);
                this.waitingLayoutOptional = Optional.empty();
            }
            // Listeners other than this model are asked to refresh their selection with the UI
            // made visible.
            this.notifyUpdateSelectedAccounts(this, true);
        });
    }

    public void refreshAccountsReceived()
    {
        // Like accountsComplete, but without pruning the recorded order or touching subscriptions
        // and layouts.
        InvokeSwing.now(() ->
        {
            this.accountSyncComplete = true;
            applyPreferredChildOrder();
            this.fireNewRoot();
            List<AccountNode> allAccounts = getAllAccounts();
            for (AccountModelListener listener : this.listeners)
            {
                listener.accountsReceived(allAccounts);
            }
        });
    }

    private void fireNewRoot()
    {
        // Wrapped in InvokeSwing.now so that callers off the access thread still fire the event
        // there.
        InvokeSwing.now(() -> modelSupport.fireNewRoot());
    }

    @Override
    public void setUserInfo(OEMessage userInfo)
    {
        // Stores the user info message and passes it to listeners on the access thread.
        InvokeSwing.now(() ->
        {
            this.userInfo = userInfo;
            this.notifyUserInfoReceived(this.userInfo);
        });
    }

    @Override
    public void setServerConnectionName(String serverConnectionName)
    {
        InvokeSwing.now(() -> this.notifyServerConnectionName(serverConnectionName));
    }

    public boolean isAccountSyncComplete()
    {
        InvokeSwing.checkAccessThread();
        return this.accountSyncComplete;
    }

    /**
     * Builds a group message from a snapshot of the subscribed set; the result is null when
     * nothing is subscribed.
     */
    public OEMessageAccountGroup getQueryAccountsAsMessage()
    {
        InvokeSwing.checkAccessThread();
        return getQueryAccountsAsMessage(ImmutableList.copyOf(this.subscribedAccounts));
    }

    public List<AccountNode> getQueryAccounts()
    {
        InvokeSwing.checkAccessThread();
        return ImmutableList.copyOf(this.subscribedAccounts);
    }

    /**
     * Checks the subscribed set, not the highlighted one, and matches on account number.
     */
    public boolean isAccountSelected(int acctNumber)
    {
        InvokeSwing.checkAccessThread();
        for (AccountNode node : this.subscribedAccounts)
        {
            if (node.getAccountNumber() == acctNumber)
            {
                return true;
            }
        }
        return false;
    }

    public boolean isAccountSelected(String displayName)
    {
        InvokeSwing.checkAccessThread();
        for (AccountNode node : this.subscribedAccounts)
        {
            if (node.getDisplayName().equals(displayName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only nodes whose account number is above zero, the leaves that
     * notifyQueryAccountsChanged subscribes when selection is disabled.
     */
    private ArrayList<AccountNode> getAllAccounts2()
    {
        List<AccountNode> allAccounts = getAllAccounts();
        ArrayList<AccountNode> leafAccounts = new ArrayList<>();
        Iterator<AccountNode> itr = allAccounts.iterator();
        while (itr.hasNext())
        {
            AccountNode node = itr.next();
            if (node.getAccountNumber() > 0)
            {
                leafAccounts.add(node);
            }
        }

        return leafAccounts;
    }

    /**
     * Walks a snapshot of the index in path order: groups and the root are expanded into their
     * non-group descendants, and other nodes are added as they are. The snapshot lets the index
     * change during the walk; the returned list is immutable.
     */
    public List<AccountNode> getAllAccounts()
    {
        InvokeSwing.checkAccessThread();
        List<AccountNode> allAccounts = new ArrayList<>();
        Iterator iterator = ImmutableList.copyOf(this.sortedAccounts.values()).iterator();
        AccountNode node;
        while (iterator.hasNext())
        {
            node = (AccountNode) iterator.next();
            if (node.isGroup() || node.isRoot())
            {
                allAccounts.addAll(_getAllAccounts(node));
            }
            else
            {
                allAccounts.add(node);
            }
        }
        return ImmutableList.copyOf(allAccounts);
    }

    /**
     * Group children are expanded recursively, and only non-group nodes are collected.
     */
    private List<AccountNode> _getAllAccounts(AccountNode parentNode)
    {
        InvokeSwing.checkAccessThread();
        List<AccountNode> allAccounts = new ArrayList<>();
        AccountNode node;
        for (AccountNode n : parentNode.getAccounts())
        {
            node = n;

            if (node.isGroup())
            {
                // When group nesting is too deep, this group's contents are left out instead of
                // walked.
                if (checkRecursion())
                {
                    allAccounts.addAll(_getAllAccounts(node));
                }
            }
            else
            {
                allAccounts.add(node);
            }
        }
        return allAccounts;
    }

    // Debug check to halt recursion
    private static boolean checkRecursion()
    {
        // Counts stack frames whose text names _getAllAccounts; more than 15 prints a warning and
        // a stack trace and returns false. The whole stack is captured on each group visited.
        final int maxEmbeddedGroups = 15;
        StackTraceElement[] stacktraceA = Thread.currentThread().getStackTrace();
        int count = 0;
        StackTraceElement elem = null;
        for (int ii = 0; ii < stacktraceA.length; ii++)
        {
            elem = stacktraceA[ii];
            if (elem.toString().contains("AccountModel._getAllAccounts"))
            {
                count++;
                if (count > maxEmbeddedGroups)
                {
                    StringOut.println("There is a recursion problem here, and we don't want to hang. maxEmbeddedGroups=" + maxEmbeddedGroups);
                    new Throwable().printStackTrace();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True when any node returned by getAllAccounts carries an account group message.
     */
    public boolean hasAccountGroups()
    {
        InvokeSwing.checkAccessThread();
        List<AccountNode> allNodes = getAllAccounts();
        for (AccountNode node : allNodes)
        {
            if (node.getMessage() instanceof OEMessageAccountGroup)
            {
                return true;
            }
        }
        return false;
    }

    public void deleteAccount(AccountNode node)
    {
        InvokeSwing.now(() ->
        {
            // The node leaves the index, the subscribed set and its parent, in that order;
            // selectedAccounts is not changed and no tree event is fired here.
            sortedAccounts.remove(node.getFullPath());
            subscribedAccounts.remove(node);
            node.removeFromParent();
        });
    }

    public void saveLayout(String frameLID, SettingsData layout)
    {
        InvokeSwing.now(() ->
        {
            // Groups whose direct accounts are all subscribed are saved along with every
            // subscribed account; the frameLID argument, not the field, names the saved layout.
            List<AccountNode> acctsToSave = determineGroupsWhereAllChildrenAreSubscribed();
            Iterator iterator = this.subscribedAccounts.iterator();
            AccountNode leafAcct;
            while (iterator.hasNext())
            {
                leafAcct = (AccountNode) iterator.next();
                acctsToSave.add(leafAcct);
            }

            AccountLayout.saveLayouts(frameLID, acctsToSave, layout);
        });
    }

    /**
     * Collects each group from getAllAccounts whose children all pass
     * areAllChildrenOfGroupSelected under the given depth rule.
     */
    public List<AccountNode> determineGroupsWhereAllChildrenAreSelected(boolean firstLevelChildrenOnly)
    {
        InvokeSwing.checkAccessThread();
        List<AccountNode> groupsFound = new ArrayList<>();

        List<AccountNode> allNodes = getAllAccounts();
        for (AccountNode node : allNodes)
        {
            if ((node.getMessage() instanceof OEMessageAccountGroup) && areAllChildrenOfGroupSelected(node, firstLevelChildrenOnly))
            {
                groupsFound.add(node);
            }
        }
        return groupsFound;
    }

    /**
     * Nodes without a group message never count as fully selected. Direct account children must be
     * in selectedAccounts, and a group with no children counts as fully selected.
     */
    public boolean areAllChildrenOfGroupSelected(AccountNode groupNode, boolean firstLevelChildrenOnly)
    {
        InvokeSwing.checkAccessThread();
        if (groupNode.getMessage() instanceof OEMessageAccountGroup)
        {
            AccountNode childNode;
            boolean allChildrenSelected = true;
            for (int r = 0; r < groupNode.getChildCount(); ++r)
            {
                childNode = (AccountNode) groupNode.getChildAt(r);
                if (childNode.getMessage() instanceof OEMessageAccountGroup)
                {
                    if (firstLevelChildrenOnly)
                    {
                        if (!childNode.isSelected() && childNode.getDisplayName().equals("Disabled Accounts"))
                        {
                            allChildrenSelected = false;
                            break;
                        }
                    }
                    else
                    {
                        if (!areAllChildrenOfGroupSelected(childNode, firstLevelChildrenOnly))
                        {
                            allChildrenSelected = false;
                            break;
                        }
                    }
                }
                else
                {
                    if (!this.selectedAccounts.contains(childNode))
                    {
                        allChildrenSelected = false;
                        break;
                    }
                }
            }
            return allChildrenSelected;
        }
        else
        {
            return false;
        }
    }


    /**
     * Only direct account children are checked here, because the first-level rule is always
     * passed.
     */
    public List<AccountNode> determineGroupsWhereAllChildrenAreSubscribed()
    {
        InvokeSwing.checkAccessThread();
        List<AccountNode> groupsFound = new ArrayList<>();

        List<AccountNode> allNodes = getAllAccounts();
        for (AccountNode node : allNodes)
        {
            if ((node.getMessage() instanceof OEMessageAccountGroup) && areAllChildrenOfGroupSubscribed(node, true))
            {
                groupsFound.add(node);
            }
        }
        return groupsFound;
    }

    /**
     * With firstLevelChildrenOnly true, child groups are not examined; otherwise each must be
     * fully subscribed too. Example: a group holding accounts 1 and 2 and a subgroup passes at
     * first level once 1 and 2 are subscribed.
     */
    public boolean areAllChildrenOfGroupSubscribed(AccountNode groupNode, boolean firstLevelChildrenOnly)
    {
        InvokeSwing.checkAccessThread();
        if (groupNode.getMessage() instanceof OEMessageAccountGroup)
        {
            AccountNode childNode;
            boolean allChildrenSelected = true;
            for (int r = 0; r < groupNode.getChildCount(); ++r)
            {
                childNode = (AccountNode) groupNode.getChildAt(r);
                if (childNode.getMessage() instanceof OEMessageAccountGroup)
                {
                    if (!firstLevelChildrenOnly)
                    {
                        if (!areAllChildrenOfGroupSubscribed(childNode, firstLevelChildrenOnly))
                        {
                            allChildrenSelected = false;
                            break;
                        }
                    }
                }
                else
                {
                    if (!this.subscribedAccounts.contains(childNode))
                    {
                        allChildrenSelected = false;
                        break;
                    }
                }
            }
            return allChildrenSelected;
        }
        else
        {
            return false;
        }
    }

    public void setFrameLID(String frameLID)
    {
        // Names the frame used when the waiting layout is turned into account layouts.
        InvokeSwing.now(() -> this.frameLID = frameLID);
    }

    public void loadLayout(SettingsData settingsData)
    {
        InvokeSwing.now(() ->
        {
            // The layout is kept even when not yet connected, and accountsComplete applies it
            // after the sync.
            this.waitingLayoutOptional = Optional.ofNullable(settingsData);
            if (!this.isConnected())
            {
                return;
            }

            // With selection disabled every account is queried and the stored layout is left
            // waiting.
            if (this.isAccountsSelectionDisabled())
            {
                this.setQueryAccounts(this, getAllAccounts());
                return;
            }
            else
            {
                this.setLayoutQueryAccounts(this.waitingLayoutOptional);
                this.waitingLayoutOptional = Optional.empty();
            }
        });
    }

    private void doLayoutQueryAccounts(List<AccountLayout> accountLayouts, boolean isLegacyLayout)
    {
        // An empty layout list changes nothing, leaving the current subscriptions in place.
        if (accountLayouts.isEmpty())
        {
            return;
        }

        if (isAccountsSelectionDisabled())
        {
            setQueryAccounts(this, getAllAccounts());
        }
        else
        {
            List<AccountNode> queryAccounts = Lists.newArrayList();
            for (AccountLayout accountLayout : accountLayouts)
            {
                int accountId = accountLayout.getAccountID();
                String treeNodeName = accountLayout.getTreeNodeName();

                // Entries with no tree node name, or an empty index, are skipped even if they
                // carry an account ID.
                if ((treeNodeName == null) || (sortedAccounts.size() <= 0))
                {
                    continue;
                }

                // The name is looked up as an index key; when that finds nothing the account ID is
                // tried, and any non-group node found is added once.
                AccountNode node = sortedAccounts.get(treeNodeName);

                if ((node == null) || !(node.getMessage() instanceof OEMessageAccountGroup))
                {
                    if (node == null)
                    {
                        node = findNodeByAccountNumber(accountId);
                    }
                    if ((node != null) && !queryAccounts.contains(node))
                    {
                        queryAccounts.add(node);
                    }
                    continue;
                }

                // For a group only its direct non-group children are added; nested groups are not
                // expanded.
                if (node != null)
                {
                    AccountNode childNode;
                    for (int r = 0; r < node.getChildCount(); ++r)
                    {
                        childNode = (AccountNode) node.getChildAt(r);
                        if ((childNode == null) || (childNode.getMessage() instanceof OEMessageAccountGroup) || queryAccounts.contains(childNode))
                        {
                            continue;
                        }

                        queryAccounts.add(childNode);
                    }
                }
            }
            // The list becomes both the subscriptions and the highlights, with groups highlighted
            // when their direct accounts are all in it; listeners refresh without forcing the UI
            // visible.
            setQueryAccounts(this, queryAccounts);
            setSelectedAccounts(this, queryAccounts, true);
            notifyUpdateSelectedAccounts(this, false);

        }
    }

    /**
     * First user-account node with the number in path order, or null; group nodes are never
     * returned.
     */
    public AccountNode findNodeByAccountNumber(int accountNumber)
    {
        InvokeSwing.checkAccessThread();
        return this.sortedAccounts.values().stream()
            .filter(n -> n instanceof UserAccountNode)
            .filter(n -> n.getAccountNumber() == accountNumber)
            .findFirst()
            .orElse(null);
    }

    /**
     * Matches display names exactly on every node, groups included, and returns the first in path
     * order or null.
     */
    public AccountNode findNodeByAccountName(String accountName)
    {
        InvokeSwing.checkAccessThread();
        Iterator<AccountNode> iterator = this.sortedAccounts.values().iterator();
        AccountNode foundNode = null;
        while (iterator.hasNext())
        {
            AccountNode accountNode = iterator.next();
            if (accountNode.getDisplayName().equals(accountName))
            {
                foundNode = accountNode;
                break;
            }
        }
        return foundNode;
    }

    /**
     * Scans the node values comparing each node's own full path, and returns the first match or
     * null.
     */
    public AccountNode findNodeByFullPath(String fullPath)
    {
        InvokeSwing.checkAccessThread();
        Collection<AccountNode> values = this.sortedAccounts.values();
        AccountNode foundNode = null;
        for (AccountNode accountNode : values)
        {
            if (accountNode.getFullPath().equals(fullPath))
            {
                foundNode = accountNode;
                break;
            }
        }
        return foundNode;
    }

    /**
     * Returns the messages of the subscribed accounts in set order, leaving out null messages, as
     * a new mutable list.
     */
    public Collection<OEMessageAccount> getQueryOEMessageAccounts()
    {
        InvokeSwing.checkAccessThread();
        List<OEMessageAccount> accounts = Lists.newArrayList();
        Set<UserAccountNode> markedAccounts = this.subscribedAccounts;
        for (AccountNode node : markedAccounts)
        {
            OEMessageAccount msgAccount = node.getMessage();
            if (msgAccount != null)
            {
                accounts.add(msgAccount);
            }
        }
        return accounts;
    }

    /**
     * Returns all OEMessageAccounts in the tree, regardless of whether or not they are currently subscribed.
     *
     * @return a Collection of OEMessageAccounts.
     */
    public Collection<OEMessageAccount> getAllOEMessageAccounts()
    {
        InvokeSwing.checkAccessThread();
        List<OEMessageAccount> accounts = Lists.newArrayList();

        for (AccountNode node : this.sortedAccounts.values())
        {
            // Every node's message is an OEMessageAccount, so group nodes contribute their group
            // messages too.
            OEMessageAccount msgAccount = node.getMessage();
            if (msgAccount != null)
            {
                accounts.add(msgAccount);
            }
        }
        return accounts;
    }

    /**
     * Returns the nodes in sortedAccounts whose account has a start-of-day position reconciliation problem.
     */
    public List<AccountNode> getAllAccountsWithPosReconProblems()
    {
        // Asks PosReconInfoProvider about every node in the index, groups and root included, and
        // skips nodes that have no message.
        InvokeSwing.checkAccessThread();
        List<AccountNode> retval = Lists.newArrayList();
        OEMessageAccount msgAccount;
        for (AccountNode node : this.sortedAccounts.values())
        {
            msgAccount = node.getMessage();
            if ((msgAccount != null) && PosReconInfoProvider.getInstance().hasSodReconProblem(msgAccount))
            {
                retval.add(node);
            }
        }
        return retval;
    }

    /**
     * Each notifier iterates a copy-on-write set, so a listener may add or remove listeners during
     * its callback without disturbing the loop.
     */
    private void notifyAccountsCleared()
    {
        for (AccountModelListener listener : this.listeners)
        {
            listener.accountsCleared();
        }
    }

    private void notifyServerConnectionName(String serverConnectionName)
    {
        for (AccountModelListener listener : this.listeners)
        {
            listener.serverConnectionName(serverConnectionName);
        }
    }

    private void notifyUserInfoReceived(OEMessage userInfoMessage)
    {
        for (AccountModelListener listener : this.listeners)
        {
            listener.userInfoReceived(userInfoMessage);
        }
    }

    private void notifyQueryAccountsChanged(Object source, Set<UserAccountNode> queryAccounts)
    {
        // When selection is disabled, the subscribed set is replaced by every leaf user account,
        // whatever the caller passed.
        boolean isAcctSelectionDisabled = isAccountsSelectionDisabled();
        if (isAcctSelectionDisabled)
        {
            this.subscribedAccounts.clear();
            List<UserAccountNode> leafAccounts = getAllAccounts2().stream()
                .map(n -> n instanceof UserAccountNode ? (UserAccountNode) n : null)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
            this.subscribedAccounts.addAll(leafAccounts);
        }

        // Listeners receive their own set copy; the listener equal to source is skipped, and a
        // null source reaches every listener.
        Set<AccountNode> queryAccountsCopy = queryAccounts.stream()
            .map(n -> (AccountNode) n)
            .collect(Collectors.toSet());
        for (AccountModelListener listener : this.listeners)
        {
            if (source == null || !listener.equals(source))
            {
                listener.accountQueryChanged(queryAccountsCopy, source);
            }
        }
    }

    private void notifyUpdateSelectedAccounts(Object source, boolean bMakeUIVisible)
    {
        for (AccountModelListener listener : this.listeners)
        {
            if (source == null || !listener.equals(source))
            {
                listener.updateSelectedAccounts(bMakeUIVisible);
            }
        }
    }

    public void clearQueryAccounts(Object source)
    {
        // Listeners receive accountsCleared and then an empty query change; the source is skipped
        // only for the second.
        InvokeSwing.now(() ->
        {
            this.subscribedAccounts.clear();

            notifyAccountsCleared();
            notifyQueryAccountsChanged(source, this.subscribedAccounts);
        });
    }

    public void clearQueryAccountsWithoutNotification(Object source)
    {
        // Empties the subscriptions without telling listeners; lastSentQueryAccounts is kept, so
        // accountSelectionChanged still compares against the last sent set.
        InvokeSwing.now(() -> this.subscribedAccounts.clear());
    }

    public void setQueryAccounts(Object source, Collection<AccountNode> queryAccounts)
    {
        // Non-user nodes such as groups are dropped before the hop, so only user accounts are
        // subscribed; the filtered list is immutable.
        List<UserAccountNode> userQueryAccounts = queryAccounts.stream()
            .map(n -> n instanceof UserAccountNode ? (UserAccountNode) n : null)
            .filter(Objects::nonNull)
            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
        InvokeSwing.now(() ->
        {
            // Recorded as the last sent set, so subscribeToSelectedAccounts can skip a repeat of
            // the same selection.
            this.lastSentQueryAccounts = userQueryAccounts;
            this.subscribedAccounts.clear();
            this.subscribedAccounts.addAll(userQueryAccounts);

            notifyQueryAccountsChanged(source, this.subscribedAccounts);
        });
    }

    private void setLayoutQueryAccounts(Optional<SettingsData> layoutOptional)
    {
        // Subscriptions saved by clearAccounts win over any layout. A saved node is kept when its
        // path is still a key or its account number still exists, and the saved node objects
        // themselves go into both sets. The saved set is then emptied, so the next sync uses the
        // layout.
        if (!this.savedSubscribedAccounts.isEmpty())
        {
            this.selectedAccounts.clear();
            List<AccountNode> queryAccounts = this.savedSubscribedAccounts.stream()
                .filter(n -> n instanceof UserAccountNode)
                .filter(
                    n -> this.sortedAccounts.containsKey(n.getFullPath())
                        || findNodeByAccountNumber(n.getAccountNumber()) != null
                )
                .collect(Collectors.toList());
            this.selectedAccounts.addAll(queryAccounts);
            this.setQueryAccounts(this, queryAccounts);
            this.savedSubscribedAccounts.clear();
        }
        else
        {
            if (layoutOptional.isPresent())
            {
                SettingsData settingsData = layoutOptional.get();
                // The layout is parsed for the current frameLID and kept in accountLayouts before
                // it is applied.
                this.isLegacyLayout = AccountLayout.isLegacyLayout(this.frameLID, settingsData.getName(), settingsData);
                this.accountLayouts = AccountLayout.createAccountLayouts(this.frameLID, settingsData.getName(), settingsData, this.isLegacyLayout);
                doLayoutQueryAccounts(this.accountLayouts, this.isLegacyLayout);
            }
        }
    }

    public void setQueryAccounts(Object source, OEMessageAccount messageAccount)
    {
        // A null message only logs a warning; nothing changes and listeners are not told.
        if (messageAccount == null)
        {
            StringOut.println("Warning<setQueryAccounts>: Received null OEMessageAccount from source=" + source);
            return;
        }

        InvokeSwing.now(() ->
        {
            // account number -> node carrying that account
            Map<Integer, AccountNode> accountIDs = sortedAccounts.values().stream()
                .filter(n -> n.getMessage() != null && n.getMessage().getOEFieldLong(60) != null)
                .collect(Collectors.toMap(n -> n.getMessage().getOEFieldLong(60).getInteger(), n -> n,
                    (first, second) -> first));
            // Each long field 60 in the message is mapped through the index built above, and
            // numbers with no node are dropped; when two nodes share a number, the first in path
            // order is used.
            Set<AccountNode> selectedAccounts = Streams.stream(messageAccount.getOEFields(Integer.valueOf(60)))
                .map(n -> n instanceof OEFieldLong ? (OEFieldLong) n : null)
                .filter(Objects::nonNull)
                .mapToInt(f -> f.getInteger())
                .boxed()
                .map(i -> accountIDs.get(i))
                .filter(Objects::nonNull)
                .collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
            setQueryAccounts(source, selectedAccounts);
        });
    }

    /**
     * Null and already-present listeners are ignored. The return is true when the sync has already
     * completed, so a listener added after it can tell it missed the accountsReceived round.
     */
    public boolean addAccountModelListener(AccountModelListener listener)
    {
        InvokeSwing.checkAccessThread();
        if (listener != null)
        {
            if (!this.listeners.contains(listener))
            {
                this.listeners.add(listener);
            }
        }
        return this.accountSyncComplete;
    }

    public void removeAccountModelListener(AccountModelListener listener)
    {
        InvokeSwing.now(() ->
        {
            if (listener != null)
            {
                this.listeners.remove(listener);
            }
        });
    }

    /**
     * Needs both an authenticated server connection and a completed account sync.
     */
    public boolean isConnected()
    {
        InvokeSwing.checkAccessThread();
        return OEServerConnection.isAuthenticated() && this.accountSyncComplete;
    }

    /**
     * Returns an immutable snapshot of the subscribed accounts' display names, in the set's
     * insertion order.
     */
    public List<String> getSubscribedAccountNames()
    {
        InvokeSwing.checkAccessThread();
        return this.subscribedAccounts.stream()
            .map(n -> n.getDisplayName())
            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    public List<Integer> getSubscribedAccountNumbers()
    {
        InvokeSwing.checkAccessThread();
        return this.subscribedAccounts.stream()
            .mapToInt(n -> n.getAccountNumber())
            .boxed()
            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    public Iterable<OEMessageAccount> getSubscribedAccountMessages()
    {
        InvokeSwing.checkAccessThread();
        return this.subscribedAccounts.stream()
            .map(n -> n.getMessage())
            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));
    }

    public void querySubscribedAccounts()
    {
        // Re-sends the current subscriptions to every listener, with a null source, only when
        // connected and something is subscribed.
        InvokeSwing.now(() ->
        {
            if (!this.isConnected())
            {
                return;
            }
            if (!this.subscribedAccounts.isEmpty())
            {
                notifyQueryAccountsChanged(null, this.subscribedAccounts);
            }
        });
    }

    /**
     * The structure event covers only the given path; listeners then receive the full account
     * list.
     */
    public void refreshListeners(TreePath tp)
    {
        InvokeSwing.now(() ->
        {
            modelSupport.fireTreeStructureChanged(tp);
            List<AccountNode> allAccounts = getAllAccounts();
            for (AccountModelListener listener : this.listeners)
            {
                listener.accountsReceived(allAccounts);
            }
        });
    }

    public void refreshListeners()
    {
        InvokeSwing.now(() ->
        {
            List<AccountNode> allAccounts = getAllAccounts();
            for (AccountModelListener listener : this.listeners)
            {
                listener.accountsReceived(allAccounts);
            }
        });
    }

    public void debugPrintAccountHeirarchy()
    {
        InvokeSwing.now(() ->
        {
            // Starts from the node stored under ROOT_NAME and prints one line per node below it.
            AccountNode root = this.sortedAccounts.get(ROOT_NAME);
            this.debugPrintChildren(root, 0);
        });
    }

    public void debugPrintChildren(AccountNode group, int startDepth)
    {
        InvokeSwing.now(() ->
        {
            // Each recursion level prints one more tab before its node's text.
            int depthCount = startDepth;
            for (int j = 0; j < depthCount; ++j)
            {
                System.out.print("\t");
            }
            System.out.print("- ");
            System.out.println(group.toString());

            AccountNode childGroup;
            int children = group.getChildCount();
            ++depthCount;
            for (int childIndex = 0; childIndex < children; ++childIndex)
            {
                childGroup = (AccountNode) group.getChildAt(childIndex);
                this.debugPrintChildren(childGroup, depthCount);
            }

        });
    }

    /**
     * The table has a single column, whose value for each node is its toString.
     */
    @Override
    public int getColumnCount()
    {
        InvokeSwing.checkAccessThread();
        return 1;
    }

    /**
     * The column index is ignored; any TreeNode is shown by its toString.
     */
    public Object getValueAt(Object node, int column)
    {
        InvokeSwing.checkAccessThread();
        TreeNode group = (TreeNode) node;
        return group.toString();
    }

    @Override
    public Object getChild(Object parent, int index)
    {
        InvokeSwing.checkAccessThread();
        TreeNode group = (TreeNode) parent;
        return group.getChildAt(index);
    }

    @Override
    public int getChildCount(Object parent)
    {
        InvokeSwing.checkAccessThread();
        TreeNode group = (TreeNode) parent;
        return group.getChildCount();
    }

    @Override
    public int getIndexOfChild(Object parent, Object child)
    {
        InvokeSwing.checkAccessThread();
        TreeNode group = (TreeNode) parent;
        return group.getIndex((AccountNode) child);
    }

    /**
     * Adds every non-group descendant of a group to the set; a non-group argument adds nothing.
     */
    private void recurseGroupForAccounts(AccountNode groupNode, Set<AccountNode> linkAccounts)
    {
        if (groupNode.isGroup())
        {
            int numChildren = groupNode.getChildCount();
            AccountNode child;
            for (int r = 0; r < numChildren; ++r)
            {
                child = (AccountNode) groupNode.getChildAt(r);
                if (child.isGroup())
                {
                    recurseGroupForAccounts(child, linkAccounts);
                }
                else
                {
                    linkAccounts.add(child);
                }
            }
        }
    }

    @Override
    public Object getRoot()
    {
        InvokeSwing.checkAccessThread();
        return getRootNode();
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {

        InvokeSwing.now(() ->
        {
            // A null path is ignored, and the last path element is the edited node.
            if (path == null)
            {
                return;
            }
            Object obj = path.getLastPathComponent();
            if (obj instanceof AccountNode)
            {
                AccountNode node = (AccountNode) obj;
                OEMessageAccount userObject = node.getMessage();
                // Group renames need a non-blank name that is unique among the root's direct
                // children, this node excluded; on success the node and its message are renamed
                // and every account below has its layout path re-sent.
                if (userObject instanceof OEMessageAccountGroup)
                {
                    // account group
                    if ((null != newValue) && (newValue.toString().trim().length() > 0) && this.isUnique(newValue.toString(), node))
                    {

                        node.setDisplayName(newValue.toString());
                        node.setLongName(newValue.toString());
                        ((OEMessageAccountGroup) userObject).setDisplayName(newValue.toString());
                        this.iterateChildren(node);
                    }
                }
                else
                {
                    if (Objects.nonNull(userObject))
                    {
                        // The server short-name change is tried first; if it throws, the trace is
                        // printed and the local rename still goes ahead.
                        try
                        {
                            OEServerConnection.changeAccountShortName(userObject.getAccountNumber(), newValue.toString());
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // account
                        node.setDisplayName(newValue.toString());
                        node.setLongName(newValue.toString());
                        userObject.setDisplayName(newValue.toString());
                    }
                }
                // Listeners receive the full list after any edit, including a rejected group name.
                this.refreshListeners();
            }
        });
    }

    private void iterateChildren(AccountNode node)
    {
        // Only leaf account nodes send a layout change; leaves that are groups or have no message
        // stop here.
        if (node.isLeaf())
        {
            OEMessageAccount userObject = node.getMessage();
            if ((userObject instanceof OEMessageAccountGroup) || (null == userObject))
            {
                return;
            }
            TreeNode parent = node.getParent();
            if (parent instanceof AccountNode)
            {
                // Errors are logged per account so the rest of the walk continues.
                try
                {
                    // The sent path is the parent's tree path plus the account name, and a failure
                    // is logged without stopping the walk.
                    TreePath path = new TreePath(((AccountNode) parent).getPath());
                    path = path.pathByAddingChild(userObject.getAccountName());
                    OEServerConnection.changeAccountLayout(userObject, new OEFieldTreePath(path));
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                }
            }
        }
        else
        {
            Enumeration<?> enumeration = node.children();
            while (enumeration.hasMoreElements())
            {
                Object obj = enumeration.nextElement();
                if (obj instanceof AccountNode)
                {
                    iterateChildren((AccountNode) obj);
                }
            }
        }
    }

    public String getUniqueGroupName()
    {
        InvokeSwing.checkAccessThread();
        String groupName;
        // Example: starting with index 0 and a root child named new group1, the first try is new
        // group1, then new group2 is returned and the counter stays at 2.
        String baseName = "new group";
        ++index;
        for (groupName = baseName + index; !this.isUnique(groupName, null); groupName = baseName + index)
        {
            ++index;
        }
        return groupName;
    }

    /**
     * Only the root's direct children are compared, ignoring case; ignoreMe lets a node keep its
     * own name.
     */
    public boolean isUnique(String nodeName, DefaultMutableTreeNode ignoreMe)
    {
        InvokeSwing.checkAccessThread();
        boolean isUnique = true;
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) this.getRoot();
        DefaultMutableTreeNode thisNode;
        for (int childCount = this.getChildCount(rootNode), i = 0; i < childCount; ++i)
        {
            thisNode = (DefaultMutableTreeNode) this.getChild(rootNode, i);
            if (thisNode.toString().equalsIgnoreCase(nodeName) && ((ignoreMe == null) || !ignoreMe.equals(thisNode)))
            {
                isUnique = false;
                break;
            }
        }
        return isUnique;
    }

    @Deprecated
    private void insertNodeInto(AccountNode child, AccountNode parent, int index)
    {
        // The index entry is removed before the insert and added after it, each time under the
        // full path read at that point, and the new tree path is sent to the server.
        InvokeSwing.checkAccessThread();
        this.sortedAccounts.remove(child.getFullPath());
        parent.insertAccountNode(child, index);
        this.sortedAccounts.put(child.getFullPath(), child);
        OEMessageAccount message = child.getMessage();
        if (null != message)
        {
            TreePath path = new TreePath(child.getPath());
            OEServerConnection.changeAccountLayout(message, new OEFieldTreePath(path));
        }
    }

    @Override
    public boolean isLeaf(Object obj)
    {
        InvokeSwing.checkAccessThread();
        AccountNode node = (AccountNode) obj;
        return node.isLeaf();
    }

    /**
     * Counts every indexed node, including the root and groups.
     */
    public int getSize()
    {
        InvokeSwing.checkAccessThread();
        return this.sortedAccounts.size();
    }

    public void setEditable(boolean editable)
    {
        InvokeSwing.now(() -> this.isEditable = editable);
    }

    public boolean isEditable()
    {
        InvokeSwing.checkAccessThread();
        return this.isEditable;
    }

    public void setLinked(boolean accountLinked)
    {
        InvokeSwing.now(() -> this.isAcctLinked = accountLinked);
    }

    public boolean isLinked()
    {
        InvokeSwing.checkAccessThread();
        return this.isAcctLinked;
    }

    public void sendAccountLinkMessage(Object source)
    {
        InvokeSwing.now(() ->
        {
            // Posts only while linking is on and a message was built; the event carries the source
            // as given.
            if (this.isAcctLinked)
            {
                OEMessage message = createAccountLinkMessage();
                if (message != null)
                {
                    UpdateReceivedEvent defaultEvent = new UpdateReceivedEvent(source, message);
                    EventRegistry.postEvent(OEViewUpdateListener.SELECT_ACCOUNT, defaultEvent);
                }
            }
        });
    }

    /**
     * @return an account-link message carrying the numbers of the subscribed accounts, or null if it
     * could not be built.  This message is then sent to other views that are linked to this model
     */
    private OEMessage createAccountLinkMessage()
    {
        // Any failure while building returns null, and sendAccountLinkMessage then posts nothing;
        // existing field 60 entries are removed first, so the message lists exactly the subscribed
        // numbers.
        try
        {
            OEMessage message = OEMessageFactory.createOEMessage(61716);
            message.addField(new OEFieldLong(65377, 1));
            message.deleteAllField(60);
            for (AccountNode node : this.subscribedAccounts)
            {
                message.addField(new OEFieldLong(60, node.getAccountNumber()));
            }
            return message;
        }
        catch (Exception e)
        {
        }
        return null;
    }

    public void handleCycledAccountSelect(OEMessage message, Object source)
    {
        InvokeSwing.now(() ->
        {

            List<OEField> accountIDs = null;
            List<OEField> accountNames = null;
            Set<AccountNode> linkAccounts = Sets.newHashSet();
            if (message != null)
            {
                accountIDs = message.findFieldsVector(60);
            }
            if ((accountIDs != null) && (accountIDs.size() != 0))
            {// If we have account IDs, use those
                AccountNode node;
                for (OEField field : accountIDs)
                {
                    // Null fields and unknown numbers are skipped; a group found here is expanded
                    // to its leaf accounts.
                    node = field == null ? null : this.findNodeByAccountNumber(field.getDataAsInt());
                    if (node == null)
                    {
                        continue;
                    }
                    if (node.isGroup())
                    {
                        this.recurseGroupForAccounts(node, linkAccounts);
                    }
                    else
                    {
                        linkAccounts.add(node);
                    }
                }
            }
            else
            {// If we don't have actual account IDs, use their names
                // Names are read from field 24 only when no field 60 entries exist; a null message
                // yields an empty selection.
                accountNames = message == null ? null : message.findFieldsVector(24);
                if (accountNames != null)
                {
                    for (OEField field : accountNames)
                    {
                        AccountNode node = this.findNodeByAccountName(field.getDataAsString());
                        if (node == null)
                        {
                            continue;
                        }
                        if (node.isGroup())
                        {
                            this.recurseGroupForAccounts(node, linkAccounts);
                        }
                        else
                        {
                            linkAccounts.add(node);
                        }
                    }
                }
            }
            // The collected accounts become both subscriptions and highlights, with groups
            // highlighted at every depth, and listeners other than source refresh without forcing
            // the UI visible.
            setQueryAccounts(source, linkAccounts);
            setSelectedAccounts(source, linkAccounts, false);

            this.notifyUpdateSelectedAccounts(source, false);
        });
    }

    /**
     * Reads the acctSelectionDisabled preference; any failure reading settings prints a warning
     * and returns false.
     */
    public static boolean isAccountsSelectionDisabled()
    {
        InvokeSwing.checkAccessThread();
        boolean retval = false;
        try
        {
            OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
            retval = oeDefaults.getBooleanProperty(null, "preference.defaults.acctSelectionDisabled", false);
        }
        catch (Exception e)
        {
            StringOut.println("unable to read user settings - using default set");
            e.printStackTrace();
        }
        return retval;
    }

    public AccountProvider getAccountProvider()
    {
        InvokeSwing.checkAccessThread();
        return accountProvider;
    }

    /**
     * These helpers change only the highlight set; subscriptions and listeners are untouched.
     */
    public void addSelectedAccount(Object source, AccountNode selectedAccount)
    {
        InvokeSwing.now(() -> this.selectedAccounts.add(selectedAccount));
    }

    public void removeSelectedAccount(Object source, AccountNode selectedAccount)
    {
        InvokeSwing.now(() -> this.selectedAccounts.remove(selectedAccount));
    }

    public void clearSelectedAccounts(Object source)
    {
        InvokeSwing.now(() -> this.selectedAccounts.clear());
    }

    public void setSelectedGroup(Object source, AccountNode node)
    {
        InvokeSwing.now(() -> this.selectedGroup = node);
    }

    public AccountNode getSelectedGroup()
    {
        InvokeSwing.checkAccessThread();
        return this.selectedGroup;
    }

    private final String DISABLED_ACCOUNTS = "Disabled Accounts";
    private AccountNode selectedGroup = null;

    /**
     * Replaces the highlight set, then adds every group whose children are all highlighted. The
     * selected group ends as the last such group in getAllAccounts order, or null when none
     * qualifies.
     */
    public void setSelectedAccounts(Object source, Collection<AccountNode> highlightAccounts, boolean firstLevelChildrenOnly)
    {
        InvokeSwing.now(() ->
        {
            this.selectedAccounts.clear();
            setSelectedGroup(source, null);
            for (AccountNode node : highlightAccounts)
            {
                this.selectedAccounts.add(node);
            }

            List<AccountNode> selectedGroups = determineGroupsWhereAllChildrenAreSelected(firstLevelChildrenOnly);
            for (AccountNode node : selectedGroups)
            {
                this.selectedAccounts.add(node);
                setSelectedGroup(source, node);
            }
        });
    }

    public void setSelectedAccountsString(Object source, Collection<String> list)
    {
        InvokeSwing.now(() ->
        {
            // Names are matched against display names; groups expand to their leaf accounts and
            // unknown names are skipped, so a null or empty list clears the subscriptions.
            Set<AccountNode> linkAccounts = Sets.newHashSet();
            if ((list != null) && (list.size() > 0))
            {
                AccountNode node;
                for (String name : list)
                {
                    node = findNodeByAccountName(name);
                    if ((node != null) && node.isGroup())
                    {
                        recurseGroupForAccounts(node, linkAccounts);
                    }
                    else
                    {
                        if (node != null)
                        {
                            linkAccounts.add(node);
                        }
                    }
                }
            }
            setQueryAccounts(source, linkAccounts);
            this.setSelectedAccounts(source, linkAccounts, false);

            this.notifyUpdateSelectedAccounts(source, false);

        });
    }

    public List<AccountNode> getSelectedAccounts()
    {
        InvokeSwing.checkAccessThread();
        List<AccountNode> nodes = Lists.newArrayList();
        Set<AccountNode> selectedAccounts = this.selectedAccounts;
        nodes.addAll(selectedAccounts);

        return nodes;
    }

    public void queryAccounts(Object source, boolean isLoadingLayout)
    {
        InvokeSwing.now(() ->
        {
            Set<AccountNode> queryAccounts = this.selectedAccounts;
            // selectedAccounts may hold groups; setQueryAccounts drops them. No link message is
            // sent while a layout is loading. The link message comes from this model, which is how
            // the frames that own it tell their own link message from another window's.
            setQueryAccounts(source, queryAccounts);
            if (!isLoadingLayout)
            {
                sendAccountLinkMessage(this);
            }
        });
    }

    public void subscribeToSelectedAccounts(Object source, boolean forceRefresh)
    {
        subscribeToSelectedAccounts(source, forceRefresh, false);
    }

    public void subscribeToSelectedAccounts(Object source, boolean forceRefresh, boolean isLoadingLayout)
    {
        // Queries only when connected and either forced or the highlight set differs from the last
        // sent subscriptions.
        if (isConnected() && (forceRefresh || accountSelectionChanged()))
        {
            queryAccounts(source, isLoadingLayout);
        }
    }

    // keep track of the last sent selected accounts, so we can check if they've change
    private Collection<UserAccountNode> lastSentQueryAccounts = null;

    private boolean accountSelectionChanged()
    {
        // Starts as changed and clears only when both sets contain each other, order aside; before
        // any query has been sent lastSentQueryAccounts is null, so the first call reports a
        // change.
        boolean isSelectionChanged = true;
        if ((lastSentQueryAccounts == null) && (selectedAccounts == null))
        {
            isSelectionChanged = false;
        }

        if ((lastSentQueryAccounts != null) && (selectedAccounts != null))
        {
            if (lastSentQueryAccounts.containsAll(selectedAccounts) && selectedAccounts.containsAll(lastSentQueryAccounts))
            {
                isSelectionChanged = false;
            }
        }
        return isSelectionChanged;
    }

    public static OEMessageAccountGroup createSelectedOEMessageAccount(Collection<AccountNode> selectedAccounts)
    {
        // Null or empty input gives null; a failure while adding fields is printed, and whatever
        // message was built so far is returned.
        if ((selectedAccounts == null) || selectedAccounts.isEmpty())
        {
            return null;
        }

        OEMessageAccountGroup msgAccount = null;
        try
        {
            msgAccount = new OEMessageAccountGroup("tm.selected.accounts");
            msgAccount.deleteAllField(60);
            for (AccountNode account : selectedAccounts)
            {
                msgAccount.addField(new OEFieldLong(60, account.getAccountNumber()));
            }
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
        return msgAccount;

    }

    /**
     * Builds a group message for every account that getAllAccounts returns, or null when there are
     * none.
     */
    public static OEMessageAccount createAllMessage(AccountModel accountModel)
    {
        return createSelectedOEMessageAccount(accountModel.getAllAccounts());
    }

    public static OEMessageAccount findOEMessageAccountForDisplay(AccountModel accountModel)
    {
        AccountNode grp = accountModel.getSelectedGroup();
        // Was a subgroup selected?
        if (grp != null)
        {
            return grp.getMessage();
        }

        // don't show any entitlements if more than one account is selected
        int size = accountModel.getSubscribedAccountNames().size();
        if (size > 1)
        {
            return accountModel.getQueryAccountsAsMessage();
        }
        // or display entitlements for the account if it's the only one selected
        else if (size == 1)
        {
            for (AccountNode node : accountModel.getQueryAccounts())
            {
                return node.getMessage();
            }
        }
        return null;
    }

    public static OEMessageAccountGroup getQueryAccountsAsMessage(Iterable<UserAccountNode> subscribedAccounts)
    {
        // Empty input gives null; each account number is added as a long field 60 after existing
        // ones are deleted, and any failure is printed and returns null.
        if (Iterables.isEmpty(subscribedAccounts))
        {
            return null;
        }

        try
        {
            OEMessageAccountGroup msgAccount = new OEMessageAccountGroup("Group...");
            msgAccount.deleteAllField(60);
            for (UserAccountNode node : subscribedAccounts)
            {
                msgAccount.addField(new OEFieldLong(60, node.getAccountNumber()));
            }
            return msgAccount;
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
        return null;
    }

    /**
     * Kept on the model's own listener set: after accounts are delivered, it re-keys groups whose
     * full path no longer ends with their long name.
     */
    private class SortedAccountListUpdater extends AccountModelAdapter
    {

        @Override
        public void accountsReceived(Collection<AccountNode> receivedAccountNodes)
        {
            try
            {
                String fullPath;
                AccountNode parentNode;
                for (AccountNode an : receivedAccountNodes)
                {
                    // Account number 0 marks the nodes handled here. Example: a group keyed
                    // ROOT_NAME plus Funds and renamed to Bonds gets its parent's path plus Bonds
                    // as its new path and index key.
                    if (an.getAccountNumber() == 0)
                    {
                        fullPath = an.getFullPath();
                        parentNode = (AccountNode) an.getParent();
                        if ((parentNode != null) && !fullPath.endsWith(an.getLongName()))
                        {
                            fullPath = parentNode.getFullPath() + an.getLongName();
                            removeGroupFromSortedAccounts(an.getFullPath());
                            an.setFullPath(fullPath);
                            enterGroupIntoSortedAccounts(fullPath, an);
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                // Errors are printed here so that they do not escape into the listener loop that
                // delivered the accounts.
                StringOut.printException(ex);
            }
        }
    }

    // manual test harness
    public static void main(String[] args)
    {
        // Logs in, builds a model, loads a default layout, prints tree and connection events, then
        // attaches a provider that subscribes at once.
        UserData loginUserData = new UserData(new CryptStore("<credential>"),
            new CryptStore("<credential>"), "examplefirm",
            "directfeed.example", 5600);
        loginUserData.login();
        UserData.setMasterUser(loginUserData);
        SettingsData settingsData = SettingsDataHelper.getInstance().requestGeneralSettingsData("testUserDefault");

        final AccountModel accountModel = new AccountModel();
        // The model is not connected yet, so this layout is only stored as waiting until the sync
        // completes.
        accountModel.loadLayout(settingsData);
        accountModel.addAccountModelListener(new AccountModelAdapter()
        {

            @Override
            public void accountsReceived(Collection<AccountNode> receivedAccountNodes)
            {
                accountModel.debugPrintAccountHeirarchy();
            }

            @Override
            public void serverConnectionName(String serverConnectionName)
            {
                System.out.println(serverConnectionName);
            }

            @Override
            public void userInfoReceived(OEMessage userInfoMessage)
            {
                System.out.println(userInfoMessage.toString(2));
            }
        });

        NeoAccountProvider ach = new NeoAccountProvider();
        ach.setSimpleOEConnection(new NeoAccountProvider.SimpleOEConnection("oetest.example", 9798,
            new CryptStore("<credential>"),
            new CryptStore("<credential>")));
        accountModel.setAccountProvider(ach);
    }
}
