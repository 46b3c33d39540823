/*
 * Keeps one static model of contingent order strategies for the whole process: a Swing tree whose
 * root holds top-level strategies, with child strategies, triggers and actions below them,
 * mirrored by key-indexed maps for each element kind and for the tree nodes. init must run first;
 * it builds the maps and tree, and on the client it also loads the saved layout from the master
 * user's settings and registers an order-event listener. Edits go through insertNodeInto,
 * removeNode and setNewKey, which keep tree and maps in step and notify listeners with the
 * top-level element. save writes the layout back to settings, and publish compresses a strategy's
 * XML and sends it to the order server as a new, replace or cancel message. StatusMinder folds
 * incoming order messages into per-order statuses, moves the strategy through allowed states and
 * records audit entries.
 */
package com.rentazo.fa.data.cos;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.eci.EconomicIndicator;
import com.rentazo.fa.data.eci.EconomicIndicatorCollection;
import com.rentazo.fa.data.eci.EconomicIndicatorField;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static and the constructor is private, so every caller shares the same maps,
 * tree, listeners and flags.
 */
public class COSModel {

    /**
     * Exactly two instances exist, created here, and callers compare them by identity, as init
     * does with type == Type.CLIENT.
     */
    public static class Type{

        private final String name;

        private Type(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public static final Type CLIENT = new Type("CLIENT");

        public static final Type SERVER = new Type("SERVER");
    }

    /**
     * Null until the first init, which stores its argument here; emptyTree passes this value back
     * into init so the rebuilt model keeps the same side.
     */
    static Type type = null;

    /**
     * Name of the settings entry holding the saved layout; init and emptyTree look up the same
     * text "COStrategy" as a literal.
     */
    public static final String LAYOUT_NAME = "COStrategy";
    /**
     * Placed in field 321 of every outgoing strategy message, both new orders and cancels.
     */
    public static final String STRATEGY_SERVER_ID = "COStrategy";
    /**
     * publish rejects a strategy whose compressed XML is this many bytes or more, so 7999 bytes is
     * sent and 8000 bytes throws BYTE_LIMIT_ERROR.
     */
    public static final int BYTE_LIMIT = 8000;
    public static final String BYTE_LIMIT_ERROR = "Strategy exceeds byte limit of " + BYTE_LIMIT;
    /**
     * StatusMinder reads this field from order messages as each child order's ID, and publish uses
     * it on a cancel message to carry CANCEL_ORDERS_STRING.
     */
    public static final int ORDER_FIELD_ID = 280;
    public static final String CANCEL_ORDERS_STRING = "CANCEL_CHILD_ORDERS";
    public static final String STATUS_MSG_PREFIX = "Status:";
    /**
     * populateIndicatorData skips any indicator field with this name when it builds the display
     * lists.
     */
    private static final String ECI_SYMBOL_DESCRIPTION = "DSPLY_NMLL";
    public static final String[] durationUnits = { "Seconds", "Minute(s)", "Hour(s)",
            "Day(s)", "GTC" };

    /**
     * Holder idiom: the JVM runs this class's static initializer only on the first read of one of
     * its fields, so indicator data is fetched only when an economic-indicator method is first
     * called, not when COSModel loads. The three lists are parallel, and index i in each describes
     * the same indicator and field pair.
     */
    private static class LazyInitializationHolder {

        private static final List<String> economicIndicators;

        private static final List<String> economicIndicatorSymbols;

        private static final List<String> economicIndicatorFieldIDs;

        static {
            // The lists must be assigned before populateIndicatorData runs, because that method
            // fills them while this class is still initializing on the same thread.
            economicIndicators = new ArrayList<String>();
            economicIndicatorSymbols = new ArrayList<String>();
            economicIndicatorFieldIDs = new ArrayList<String>();
            populateIndicatorData();
        }
    }

    /**
     * Parallel to marketDataAttributeIDs: the name at index i pairs with the ID at index i, so
     * "Bid Price" at index 3 maps to 35 and the blank first entry maps to -1.
     */
    private static final String[] marketData = { " ", "Last Price", "Last Size",
            "Bid Price", "Bid Size", "Ask Price", "Ask Size", "Open", "High", "Low",
            "Volume" };

    private static final int[] marketDataAttributeIDs = { -1, 116, 3842, 35, 112, 34, 103,
            111, 104, 108, 118 };

    /**
     * Key of the tree root in the nodes map; the root's user object is this string, not a strategy
     * element.
     */
    private static String rootKey = "{root}";

    /**
     * Null until initTree or loadLayout runs; while it is null, insertNodeInto and removeNode
     * leave the tree and maps untouched.
     */
    private static DefaultTreeModel rootModel = null;

    /**
     * Holds every strategy in the tree, top-level and child, keyed by element key; insertNodeInto,
     * removeNode and setNewKey keep it in step with nodes.
     */
    private static Map<String, COStrategy> strategies;

    private static Map<String, COSTrigger> triggers;

    private static Map<String, COSAction> actions;

    /**
     * One tree node per element key, plus the root under rootKey.
     */
    private static Map<String, DefaultMutableTreeNode> nodes;

    /**
     * Keyed by top-level strategy key; requestOrderData creates an entry for any top-level
     * strategy that lacks one.
     */
    private static Map<String, StatusMinder> statusMinders;

    /**
     * Keyed by strategy key; publish treats a strategy with no entry here as new and one with an
     * entry as a replace or cancel.
     */
    private static Map<String, OEMessage> targetOrders;

    /**
     * Maps an order ID to a strategy key; loadLayout fills it, and a strategy's entry is dropped
     * when StatusMinder sees it complete.
     */
    private static Map<String, String> targetOrdersMap;

    /**
     * Keyed by the entry's toString, so adding an entry whose string matches one already stored
     * leaves the stored entry in place.
     */
    private static Map<String, COStrategyAuditEntry> auditEntries;

    /**
     * A Vector, so each individual add and remove call is synchronized; notifyListeners walks it
     * with an iterator.
     */
    private static List<COStrategyElementListener> listeners = new Vector<COStrategyElementListener>();

    /**
     * Guards init against running twice; emptyTree clears it to force a rebuild.
     */
    private static boolean isInitialized = false;

    /**
     * Makes requestOrderData act once; it is cleared again only when a RuntimeException stops the
     * request loop.
     */
    private static boolean isOrderDataRequested = false;

    /**
     * While true, notifyListeners returns at once; deleteStrategy sets it for the duration of its
     * removal steps.
     */
    private static boolean blockNotifications = false;

    /**
     * One named logger per concern, so each kind of debug output can be switched on its own;
     * several methods also check whether eventLog or storeLog debug is enabled before writing
     * extra files.
     */
    static Logger evalLog = LoggerFactory.getLogger("ds.contingent.evaluate");

    static Logger modelLog = LoggerFactory.getLogger("ds.contingent.model");

    static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

    static Logger storeLog = LoggerFactory.getLogger("ds.contingent.store");

    static Logger msgLog = LoggerFactory.getLogger("ds.contingent.message");

    static Logger auditLog = LoggerFactory.getLogger("ds.contingent.audit");

    private COSModel() {
    }

    /**
     * Returns null when loading succeeded, when there was nothing to load, or when the model was
     * already initialized; otherwise returns the error text from loadLayout. A later call with a
     * different type is ignored until emptyTree clears the flag.
     */
    public static String init(Type t) {

        String retValue = null;

        if (!isInitialized()) {

            type = t;

            // Every map is replaced, so a re-init through emptyTree drops all elements that were
            // held before.
            strategies = new HashMap<String, COStrategy>();
            nodes = new HashMap<String, DefaultMutableTreeNode>();
            triggers = new HashMap<String, COSTrigger>();
            actions = new HashMap<String, COSAction>();
            statusMinders = new HashMap<String, StatusMinder>();
            targetOrders = new HashMap<String, OEMessage>();
            targetOrdersMap = new HashMap<String, String>();
            auditEntries = new HashMap<String, COStrategyAuditEntry>();

            // The empty tree exists even on the server or when no saved layout is found;
            // loadLayout replaces it with its own root.
            initTree();

            if (type == Type.CLIENT) {
                DataSource userData = UserData.getMasterUser();

                SettingsCollection settingsCollection = userData.getSettingsCollection(0);

                boolean deleteLayout = false;
                // With no saved setting, or one without properties, the client starts with an
                // empty tree and a null return.
                SettingsData sd = settingsCollection.get("COStrategy");

                if (sd != null) {

                    if (!deleteLayout && sd.getProperties() != null) {

                        // Writes a copy of the settings to a file only when storeLog debug is
                        // enabled.
                        echoSettingsToFile(sd);

                        retValue = loadLayout(sd.getProperties());
                    }
                }

                // The listener is given the current nodes map; a new listener is registered on
                // every client init, including re-inits from emptyTree.
                OEEventListener eventListener = new OEEventListener(nodes);
                EventRegistry.addListener("OEMessageReceivedEvent", eventListener);
            }

            isInitialized = true;
        }

        return retValue;
    }

    /**
     * This and the following getters return the live maps and iterators, so callers that change
     * them change the model directly, as StatusMinder does with the target-order maps.
     */
    public static Map<String, COStrategy> getStrategies() {
        return strategies;
    }

    public static Iterator<COStrategy> getStrategyIterator() {
        return strategies.values().iterator();
    }

    public static Map<String, DefaultMutableTreeNode> getNodes() {
        return nodes;
    }

    public static Iterator<DefaultMutableTreeNode> getNodeIterator() {
        return nodes.values().iterator();
    }

    public static Map<String, COSTrigger> getTriggers() {
        return triggers;
    }

    public static Iterator<COSTrigger> getTriggerIterator() {
        return triggers.values().iterator();
    }

    public static Map<String, COSAction> getActions() {
        return actions;
    }

    public static Iterator<COSAction> getActionIterator() {
        return actions.values().iterator();
    }

    public static Map<String, COStrategyAuditEntry> getAuditEntries() {
        return auditEntries;
    }

    public static Iterator<COStrategyAuditEntry> getAuditEntriesIterator() {
        return auditEntries.values().iterator();
    }

    public static Map<String, StatusMinder> getStatusMinders() {
        return statusMinders;
    }

    public static Iterator<StatusMinder> getStatusMinderIterator() {
        return statusMinders.values().iterator();
    }

    public static Map<String, OEMessage> getTargetOrders() {
        return targetOrders;
    }

    public static Iterator<OEMessage> getTargetOrderIterator() {
        return targetOrders.values().iterator();
    }

    public static Map<String, String> getTargetOrdersMap() {
        return targetOrdersMap;
    }

    public static Iterator<String> getTargetOrderMapIterator() {
        return targetOrdersMap.values().iterator();
    }

    public static DefaultMutableTreeNode getNode(String nodeKey) {
        return nodes.get(nodeKey);
    }

    /**
     * A null element stands for the root, so callers can pass a top-level strategy's missing
     * parent and get the root node.
     */
    public static DefaultMutableTreeNode getNode(COStrategyElement strategyElement) {
        DefaultMutableTreeNode node = null;
        if (strategyElement == null) {
            node = nodes.get(rootKey);
        } else {
            node = nodes.get(strategyElement.getKey());
        }
        return node;
    }

    /**
     * Files the element in its kind's map, wraps it in a new tree node and inserts that at
     * childNum under parentNode through the tree model, which fires the model's insert event. An
     * unsupported kind is logged and returns null without notifying. When rootModel is null
     * nothing is stored, but listeners are still notified and null is returned.
     */
    public static DefaultMutableTreeNode insertNodeInto(COStrategyElement se,
            DefaultMutableTreeNode parentNode, int childNum) {
        modelLog.debug("inserting node: " + se.getKey() + " at childNum: " + childNum);
        DefaultMutableTreeNode newNode = null;
        if (rootModel != null) {
            if (se instanceof COStrategy) {
                strategies.put(se.getKey(), (COStrategy) se);
            } else if (se instanceof COSTrigger) {
                triggers.put(se.getKey(), (COSTrigger) se);
            } else if (se instanceof COSAction) {
                actions.put(se.getKey(), (COSAction) se);
            } else {
                modelLog.error("Attempt to insert node of unsupported type: "
                        + se.getClass().getName());
                return null;
            }
            newNode = new DefaultMutableTreeNode(se);
            // childNum must lie between zero and the parent's current child count, or the tree
            // node's insert throws.
            rootModel.insertNodeInto(newNode, parentNode, childNum);
            nodes.put(se.getKey(), newNode);
        }
        // Listeners receive the top-level element of whatever was inserted, not the element
        // itself.
        notifyListeners(se);

        return newNode;
    }

    /**
     * Removes the element and its whole subtree from the tree and from every kind map, then
     * notifies listeners once for this element after its descendants are gone. Descendants are
     * removed by recursion, so each of them also triggers a notification unless blockNotifications
     * is set.
     */
    public static void removeNode(COStrategyElement se) {
        if (rootModel != null) {
            modelLog.debug("Removing node: " + se.getKey() + " as childNum= "
                    + se.getChildNum());

            // An element with no node is logged and left alone; its kind map is not touched in
            // that case.
            DefaultMutableTreeNode node = getNode(se.getKey());
            if (node == null) {
                modelLog.error("Model inconsistency, node not found for: " + se.getKey());
                return;
            }

            // Detaching first takes the subtree off the visible tree, while the children stay
            // attached to this node so the loop below can still reach them.
            rootModel.removeNodeFromParent(node);
            nodes.remove(se.getKey());
            if (se instanceof COStrategy) {
                strategies.remove(se.getKey());
            } else if (se instanceof COSTrigger) {
                triggers.remove(se.getKey());
            } else if (se instanceof COSAction) {
                actions.remove(se.getKey());
            }
            boolean hasChildren = true;
            // Each pass removes the current last child, because the recursive call detaches it
            // from this node; getLastChild throws NoSuchElementException once the node is
            // childless, and that ends the loop.
            while (hasChildren) {
                try {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) node
                            .getLastChild();
                    removeNode((COStrategyElement) childNode.getUserObject());
                } catch (NoSuchElementException ex) {
                    hasChildren = false;
                }
            }

            notifyListeners(se);
        }
    }

    /**
     * Re-keys an element and its entire subtree while keeping nodes and the kind maps consistent.
     * A child strategy gets newKey plus ":" and a letter suffix from its index under its parent
     * node, so the second child of a strategy re-keyed to "123" becomes "123:B". Triggers and
     * actions recompute their own key through setKey(). The element must already have a node,
     * since the node is read and reused.
     */
    private static void setNewKey(COStrategyElement strategyElement, String newKey) {

        String tmpKey = newKey;
        DefaultMutableTreeNode node = getNode(strategyElement.getKey());

        // Old entries are removed before the key changes because the old key is what indexes them
        // in the maps.
        nodes.remove(strategyElement.getKey());

        if (strategyElement instanceof COStrategy) {

            COStrategy strategy = (COStrategy) strategyElement;

            strategies.remove(strategy.getKey());
            // A strategy counts as top level when it has no parent or its parent is not a
            // strategy; it then takes newKey unchanged.
            if (strategy.getParent() == null || !(strategy.getParent() instanceof COStrategy)) {

                // strategy is top level
            } else {
                // The suffix comes from the node's position among its siblings, so reordering
                // siblings before a re-key changes the letters they receive.
                tmpKey = tmpKey
                        + ":"
                        + getChildStrategySuffix(node.getParent().getIndex(node));
            }
            strategy.setKey(tmpKey);
            strategies.put(strategy.getKey(), strategy);
        } else if (strategyElement instanceof COSTrigger) {

            COSTrigger trigger = (COSTrigger) strategyElement;

            triggers.remove(trigger.getKey());
            trigger.setKey();
            triggers.put(trigger.getKey(), trigger);
        } else if (strategyElement instanceof COSAction) {

            COSAction action = (COSAction) strategyElement;

            actions.remove(action.getKey());
            action.setKey();

            // Actions also have the strategy key written into their messages.
            action.putStrategyNameInMessages(tmpKey);

            actions.put(action.getKey(), action);
        }

        // The same tree node is kept and re-registered under the new key, so the tree shape and
        // the node's children are unchanged.
        node.setUserObject(strategyElement);
        nodes.put(strategyElement.getKey(), node);

        // Children receive tmpKey, so a grandchild under "123:B" becomes "123:B:A" when it is the
        // first child there.
        for (int i = 0; i < node.getChildCount(); i++) {

            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            setNewKey((COStrategyElement) child.getUserObject(), tmpKey);
        }
    }

    /**
     * Walks up the element's parent chain and passes the top-level element to every listener, so
     * any nested edit is reported as a change to the whole strategy. A null element is passed
     * through as null.
     */
    public static void notifyListeners(COStrategyElement strategyElement) {

        if (blockNotifications) {
            return;
        }

        COStrategyElement topElement = strategyElement;

        if (topElement != null) {
            while (topElement.getParent() != null) {
                topElement = topElement.getParent();
            }
            eventLog.debug("Notifying " + listeners.size() + " listener(s) of change to: "
                    + topElement.getKey());
        } else {
            eventLog.debug("Notifying " + listeners.size() + " listener(s) of null strategy.");
        }
        Iterator<COStrategyElementListener> listenerIterator = listeners.iterator();
        while (listenerIterator.hasNext()) {
            // An exception from one listener is logged, and the remaining listeners are still
            // called.
            try {
                COStrategyElementListener listener = listenerIterator
                        .next();
                listener.strategyElementChanged(topElement);
            } catch (Exception ex) {
                eventLog.warn("Exception notifying listener of strategyElement change", ex);
            }

        }
    }

    /**
     * Callers must pair a true call with a false one; while the flag is left true, every later
     * change goes unreported.
     */
    public static void setBlockNotifications(boolean b) {
        blockNotifications = b;
    }

    public static boolean isBlockNotifications() {
        return blockNotifications;
    }

    public static void addStrategyElementListener(COStrategyElementListener listener) {
        modelLog.debug("Adding listener: " + listener.toString());
        listeners.add(listener);
    }

    public static void removeStrategyElementListener(COStrategyElementListener listener) {
        modelLog.debug("Removing listener: " + listener.toString());
        listeners.remove(listener);
    }

    public static int getStrategyElementListenerCount() {
        return listeners.size();
    }

    /**
     * Registering the root under rootKey lets getNode(rootKey) and getNode(null) find it.
     */
    private static void initTree() {
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootKey);
        nodes.put(rootKey, rootNode);
        rootModel = new DefaultTreeModel(rootNode);
    }

    /**
     * Deletes the persisted layout setting, clears the initialized flag and runs init again with
     * the stored type, which replaces every map and the tree.
     */
    public static void emptyTree() {

        DataSource userData = UserData.getMasterUser();

        SettingsCollection settingsCollection = userData.getSettingsCollection(0);

        SettingsData sd = settingsCollection.get("COStrategy");
        if (sd != null) {
            userData.deleteSetting(sd);
        }

        isInitialized = false;

        init(type);
    }

    /**
     * Logs the tree and each map at debug level only, to compare the tree against the maps when
     * they disagree.
     */
    public static void dumpTreeToLog() {

        if (modelLog.isDebugEnabled()) {

            modelLog.debug("-- Tree - breadth first enumeration:");
            DefaultMutableTreeNode rootNode = nodes.get(rootKey);
            Enumeration<?> treeNodeEnumerator = rootNode.breadthFirstEnumeration();
            while (treeNodeEnumerator.hasMoreElements()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treeNodeEnumerator
                        .nextElement();
                // DefaultMutableTreeNode.getDepth gives the height of the subtree below the node,
                // not its level from the root.
                modelLog.debug("    " + node.toString() + " depth: " + node.getDepth()
                        + " childCount= " + node.getChildCount());
            }

            modelLog.debug("-- Nodes ---------------------------");
            Iterator<DefaultMutableTreeNode> nodeIterator = nodes.values().iterator();
            while (nodeIterator.hasNext()) {
                DefaultMutableTreeNode node = nodeIterator.next();
                if (node.getUserObject() instanceof COStrategyElement) {
                    COStrategyElement se = (COStrategyElement) node.getUserObject();
                    modelLog.debug("    " + se.getKey());
                } else {
                    modelLog.debug("    " + node.getUserObject());
                }
            }

            modelLog.debug("-- Strategies ---------------------");
            Iterator<COStrategy> strategyIterator = strategies.values().iterator();
            while (strategyIterator.hasNext()) {
                COStrategy s = strategyIterator.next();
                modelLog.debug("    " + s.getKey() + ", " + s.getName() + ", "
                        + s.getStatusCode() + ", sent? " + s.isSent());
            }

            modelLog.debug("-- Triggers------------------------");
            Iterator<COSTrigger> triggerIterator = triggers.values().iterator();
            while (triggerIterator.hasNext()) {
                COSTrigger t = triggerIterator.next();
                modelLog.debug("    " + t.getKey());
            }

            modelLog.debug("-- Actions-------------------------");
            Iterator<COSAction> actionIterator = actions.values().iterator();
            while (actionIterator.hasNext()) {
                COSAction a = actionIterator.next();
                modelLog.debug("    " + a.getKey());
            }
        }
    }

    /**
     * Rebuilds the whole layout setting from scratch, with keys prefixed by the master user's ID.
     * Each top-level strategy writes its own entries, then audit entries that are not marked
     * deleted are written with numbers from 0, and their total goes under "<user>:auditCount". Any
     * failure is logged and shown in a dialog, and nothing is rethrown to the caller.
     */
    public static void saveLayout() {

        DataSource userData = UserData.getMasterUser();

        SettingsData sd = new SettingsData(0, LAYOUT_NAME);
        // Deleting the old setting first means strategies removed since the last save do not
        // linger in storage.
        userData.deleteSetting(sd);
        String prefix = userData.getUserID();

        storeLog.debug("Saving settings data: " + LAYOUT_NAME + ", " + prefix);

        try {
            COStrategy s = null;
            DefaultMutableTreeNode node = null;
            DefaultMutableTreeNode rootNode = nodes.get(rootKey);

            // loadLayout reads this value back to know how many top-level entries to look for.
            sd.put(prefix + ":" + "rootChildCount",
                    String.valueOf(rootNode.getChildCount()));

            storeLog.debug(prefix + ":" + "rootChildCount= "
                    + String.valueOf(rootNode.getChildCount()));

            for (int i = 0; i < rootNode.getChildCount(); i++) {
                node = (DefaultMutableTreeNode) rootNode.getChildAt(i);
                // Every child of the root is cast to COStrategy, so only strategies may be
                // inserted directly under the root.
                s = (COStrategy) node.getUserObject();
                s.saveLayout(prefix, sd);
            }

            // count advances only for entries that are kept, so the saved numbers run 0 to count-1
            // with no gaps even when deleted entries are skipped; loadLayout stops at the first
            // number whose entry comes back with a zero timestamp.
            int count = 0;
            Iterator<COStrategyAuditEntry> auditEntryIterator = getAuditEntriesIterator();
            while (auditEntryIterator.hasNext()) {
                COStrategyAuditEntry entry = auditEntryIterator
                        .next();
                if (!entry.isDeleted()) {
                    entry.saveLayout(String.valueOf(count), sd);
                    count++;
                }
            }
            sd.put(prefix + ":" + "auditCount", String.valueOf(count));
            auditLog.debug("saved " + count + " audit entries");

            eventLog.debug("saved");
            userData.saveSetting(sd);

            echoSettingsToFile(sd);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                    "Error saving strategies.\r\n" + ex.getMessage());
            storeLog.error("Error saving layout", ex);
        }
    }

    /**
     * Replaces the tree root, then for each i below "<user>:rootChildCount" reads the strategy
     * name under "<user>:root:i" and its XML under "<user>:<name>", and parses that through
     * loadAsXML(String). A failing strategy adds a line to the returned text and loading moves on
     * to the next one. A missing or non-numeric count is caught by the outer handler. The result
     * is null when everything loaded, otherwise messages joined by CRLF.
     */
    public static String loadLayout(Properties props) {

        String retValue = null;

        try {
            String prefix = UserData.getMasterUser().getUserID() + ":";
            DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(rootKey);
            nodes.put(rootKey, rootNode);
            rootModel = new DefaultTreeModel(rootNode);

            int childCount = Integer.parseInt(props.getProperty(prefix + "rootChildCount"));

            storeLog.debug("Loading " + childCount + " strategy(s)");

            for (int i = 0; i < childCount; i++) {
                String strategyName = props.getProperty(prefix + "root" + ":" + i);
                if (strategyName != null) {
                    try {
                        COStrategy s = null;
                        String xmlString = props.getProperty(prefix + strategyName);
                        s = loadAsXML(xmlString);
                        // Recording the order ID lets incoming order messages be traced back to
                        // the strategy key.
                        if (s.getOrderID() != null) {
                            getTargetOrdersMap().put(s.getOrderID(), s.getKey());
                        }

                    } catch (Exception ex) {
                        String errMsg = "Error loading contingent order strategy: "
                                + strategyName;
                        if (retValue == null) {
                            retValue = errMsg;
                        } else {
                            retValue = retValue + "\r\n" + errMsg;
                        }
                        storeLog.error(errMsg, ex);
                    }
                }
            }

            int count = 0;
            // A missing auditCount throws here, after the strategies have loaded, and adds the
            // general error line to the result.
            int auditCount = Integer.parseInt(props.getProperty(prefix + "auditCount"));
            auditLog.debug("Loading " + auditCount + " audit entries");
            while (count < auditCount) {
                COStrategyAuditEntry entry = new COStrategyAuditEntry();
                entry.loadLayout(String.valueOf(count), props);
                // A zero timestamp ends the loop, so loading stops at the first such entry even
                // when auditCount is larger.
                if (entry.getTimestamp() != 0) {
                    // Entries are keyed by toString, so two loaded entries that print the same
                    // collapse into one.
                    auditEntries.put(entry.toString(), entry);
                    count++;
                } else {
                    break;
                }
            }
        } catch (Exception ex) {
            String errMsg = "Contingent Order Strategies: Error loading  preferences";
            if (retValue == null) {
                retValue = "Contingent Order Strategies: Error loading  preferences";
            } else {
                retValue = retValue
                        + "\r\nContingent Order Strategies: Error loading  preferences";
            }
            storeLog.error("Contingent Order Strategies: Error loading  preferences", ex);
        }

        // The tree is dumped after both success and failure, so the debug log shows exactly what
        // was loaded.
        dumpTreeToLog();

        return retValue;
    }

    private static String xmlFileName = "\\COSData.xml";

    // parser that resolves no external entities or DTDs
    private static SAXBuilder createSAXBuilder() {
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return saxBuilder;
    }

    /**
     * Writes a COSModel wrapper element carrying the user ID, the current time and the root's
     * child count, then the XML of each strategy found in a breadth-first walk whose parent is
     * null. An IOException is only logged; any other exception is also shown in a dialog.
     */
    public static void saveXML() {
        FileWriter fileWriter = null;
        String userName = UserData.getMasterUser().getUserID();
        DefaultMutableTreeNode node = getNode(rootKey);

        try {
            fileWriter = new FileWriter(xmlFileName);
            fileWriter
                    .write("<COSModel version=\"1.0\" username=\""
                            + userName
                            + "\" timestamp=\""
                            + new Date().toString()
                            + "\" childCount=\""
                            + node.getChildCount()
                            + "\">"
                            + "\r\n");
            String indent = "  ";
            // The walk starts at the root node, and the parent-null check below keeps child
            // strategies from being written on their own.
            Enumeration<?> e = node.breadthFirstEnumeration();
            while (e.hasMoreElements()) {
                node = (DefaultMutableTreeNode) e.nextElement();
                if (node.getUserObject() instanceof COStrategy) {
                    COStrategy s = (COStrategy) node.getUserObject();
                    if (s.getParent() == null) {
                        fileWriter.write(s.getAsXML(indent));
                        fileWriter.flush();
                    }
                }
            }
            fileWriter.write("</COSModel>" + "\r\n");
            fileWriter.flush();
        } catch (IOException ex) {
            modelLog.error("Error saving model as XML", ex);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(null,
                    "Error saving strategies.\r\n" + ex.getMessage());
            modelLog.error("Error saving XML", ex);
        }
        // The close runs in its own try after either path, so the file is closed whether or not
        // writing failed.
        try {
            if (fileWriter != null) {
                fileWriter.close();
                fileWriter = null;
            }
        } catch (IOException ex) {
            modelLog.error("Error closing xml data file", ex);
        }
    }

    /**
     * Any failure, including a missing file, reaches the caller as IllegalArgumentException
     * carrying only the cause's message.
     */
    public static void loadAsXML() throws IllegalArgumentException {

        try {
            File file = new File(xmlFileName);
            loadAsXML(file);
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    /**
     * Parses the file and loads each COStrategy child of the root element into a new strategy,
     * then re-keys it with setNewKey so it does not keep the key stored in the file. A
     * RuntimeException from one strategy is logged and that strategy is skipped; a parse failure
     * becomes IllegalArgumentException.
     */
    public static void loadAsXML(File file) throws IllegalArgumentException {

        try {

            SAXBuilder saxBuilder = createSAXBuilder();
            Document doc = saxBuilder.build(file);

            Element root = doc.getRootElement();
            List<?> children = root.getChildren();
            Iterator<?> iterator = children.iterator();

            while (iterator.hasNext()) {

                Object tmpObject = iterator.next();
                if (tmpObject instanceof Element) {
                    Element element = (Element) tmpObject;

                    if (element.getName().equals("COStrategy")) {

                        try {
                            COStrategy strategy = new COStrategy();
                            strategy.loadFromElement(element);

                            // loaded strategies get a fresh key
                            String newKey = "Test" + System.currentTimeMillis();
                            if (UserData.getMasterUser() != null) {
                                newKey = UserData.getMasterUser().getUserID()
                                        + System.currentTimeMillis();
                            }

                            // The key is the decimal text of a String hashCode, so it can be
                            // negative, such as "-1234567"; child strategies then take letter
                            // suffixes after it.
                            setNewKey(strategy, String.valueOf(newKey.hashCode()));

                        } catch (RuntimeException e) {
                            storeLog.debug("Unable to laod strategy from file", e);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
        dumpTreeToLog();
    }

    /**
     * Parses the text, checks that the root is COStrategy, and removes any existing node with the
     * same key, along with its subtree, before loading, so reloading a strategy replaces it rather
     * than adding a second copy. Every failure becomes IllegalArgumentException.
     */
    public static COStrategy loadAsXML(String xmlString) throws IllegalArgumentException {

        Element root = null;
        try {
            SAXBuilder saxBuilder = createSAXBuilder();
            Document doc = saxBuilder.build(new StringReader(xmlString));
            root = doc.getRootElement();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }

        if (!root.getName().equals("COStrategy")) {
            throw new IllegalArgumentException(
                    "Expecting document root to be a COStrategy element.");
        }

        COStrategy strategy = new COStrategy();
        try {
            // This parses the same text a second time only to read the key.
            String key = getStrategyKeyFromXML(xmlString);
            DefaultMutableTreeNode node = getNode(key);
            if (node != null) {
                removeNode((COStrategyElement) node.getUserObject());
            }
            strategy.loadFromElement(root);
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
        dumpTreeToLog();
        return strategy;
    }

    /**
     * Returns the text of the root's key child; when that child is missing, getChild returns null
     * and the call below throws NullPointerException, which loadAsXML(String) turns into
     * IllegalArgumentException.
     */
    public static String getStrategyKeyFromXML(String xmlString)
            throws IllegalArgumentException {

        Element root = null;
        try {
            SAXBuilder saxBuilder = createSAXBuilder();
            Document doc = saxBuilder.build(new StringReader(xmlString));
            root = doc.getRootElement();
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }

        if (!root.getName().equals("COStrategy")) {
            throw new IllegalArgumentException(
                    "Expecting document root to be a COStrategy element.");
        }

        return root.getChild("key").getValue();
    }

    /**
     * Removes the strategy's subtree, marks its audit entries as deleted so the next saveLayout
     * drops them, then persists and notifies once. Only entries whose strategy key equals this
     * strategy's key exactly are marked.
     */
    public static void deleteStrategy(COStrategy s) {

        eventLog.debug("deleting strategy: " + s.getKey());

        // Blocking stops the recursive removeNode calls from notifying for each removed element;
        // save below sends the single notification.
        setBlockNotifications(true);

        removeNode(s);

        Iterator<COStrategyAuditEntry> i = getAuditEntriesIterator();
        while (i.hasNext()) {
            COStrategyAuditEntry entry = i.next();
            if (entry.getStrategyKey().equals(s.getKey())) {
                entry.setDeleted(true);
            }
        }
        // Notifications must be unblocked before save, or save's own notification would be
        // swallowed.
        setBlockNotifications(false);
        save(s);
    }

    /**
     * Turns a zero-based child index into a letter suffix: 0 gives "A" and 25 gives "Z". From 26
     * up it uses two letters, the first from childNum / 26 and the second from childNum % 26, so
     * 26 gives "AA" and 27 gives "AB".
     */
    public static String getChildStrategySuffix(int childNum) {

        int capitalA = 65;

        String nameSuffix = null;

        if (childNum >= 26) {

            char c1 = (char) (capitalA + (childNum / 26) - 1);
            char c2 = (char) (capitalA + (childNum % 26));
            nameSuffix = Character.toString(c1) + Character.toString(c2);

        } else {

            char c = (char) (capitalA + childNum);
            nameSuffix = Character.toString(c);
        }
        return nameSuffix;
    }

    public static String[] getMarketData() {
        return marketData;
    }

    /**
     * When the strategy's first child is a trigger, walks the strategy's subtree, appends one
     * indented line per trigger to sbuf and returns the number of triggers. When the first child
     * is anything else, it returns 0 and leaves sbuf unchanged. The node must exist and have at
     * least one child, because getChildAt(0) throws on a childless node.
     */
    public static int getTriggerCountAndDescription(StringBuilder sbuf, String strategyKey,
            boolean useHtmlTags) {

        int triggerCount = 0;

        DefaultMutableTreeNode node = getNode(strategyKey);
        DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(0);

        if (child.getUserObject() instanceof COSTrigger) {

            // A StringBuilder holding the number serves as a counter the recursion can change,
            // since an int argument would be passed by value.
            StringBuilder count = new StringBuilder("0");
            getNodeText(count, sbuf, node, useHtmlTags);

            triggerCount = Integer.parseInt(count.toString());
            if (triggerCount == 0) {
                sbuf.append("This is a parent strategy. It has no triggers or actions associated with it.");
            }
        }

        return triggerCount;

    }

    /**
     * Pre-order walk over the subtree: each trigger node raises the counter by one and appends its
     * description after one tab per trigger ancestor plus each such ancestor's open group count.
     * For example, a trigger whose parent trigger has one open group and whose grandparent is a
     * strategy gets 1 + 1 = 2 tabs. Other nodes add no text, but their children are still visited.
     */
    private static void getNodeText(StringBuilder count, StringBuilder sbuf,
            DefaultMutableTreeNode node, boolean useHtmlTags) {

        if (node.getUserObject() instanceof COSTrigger) {

            int i = Integer.parseInt(count.toString()) + 1;
            count.replace(0, count.length(), String.valueOf(i));

            String lineTerminator = "\r\n";
            String tabSpace = "    ";
            if (useHtmlTags) {
                lineTerminator = "<br>";
                tabSpace = " &nbsp&nbsp&nbsp ";
            }

            int indentCount = 0;
            COStrategyElement element = (COStrategyElement) node.getUserObject();
            COStrategyElement parent = element.getParent();
            while (parent instanceof COSTrigger) {
                indentCount++;
                indentCount = indentCount + parent.getOpenGroupCount();
                parent = parent.getParent();
            }
            for (int j = 0; j < indentCount; j++) {
                sbuf.append(tabSpace);
            }
            sbuf.append(((COSTrigger) node.getUserObject()).toString(useHtmlTags)
                    + lineTerminator);
        }

        for (int i = 0; i < node.getChildCount(); i++) {

            getNodeText(count, sbuf, (DefaultMutableTreeNode) node.getChildAt(i),
                    useHtmlTags);
        }
    }

    /**
     * A strategy marked DELETED that has no target order on the server is simply deleted locally.
     * Otherwise it is marked unsent, persisted and published. A publish failure still propagates
     * after save has already stored the layout.
     */
    public static void saveAndPublish(final COStrategy s) throws IllegalArgumentException {

        if (s.getStatusCode().equals(COStrategy.State.DELETED)
                && COSModel.getTargetOrders().get(s.getKey()) == null) {
            deleteStrategy(s);
        } else {
            s.setSent(false);
            save(s);
            publish(s);
        }
    }

    /**
     * Persists the whole layout, not just this strategy; the XML file copy is written only when
     * eventLog debug is enabled; listeners are then told about the strategy's top-level element.
     */
    public static void save(COStrategy strategy) {

        saveLayout();

        if (eventLog.isDebugEnabled()) {
            saveXML();
        }

        notifyListeners(strategy);
    }

    /**
     * Serializes the strategy to XML, compresses it with Deflater, rejects it if the compressed
     * size reaches BYTE_LIMIT, then sends a message whose kind depends on the target order and the
     * status. Compression and sending failures both surface as IllegalArgumentException.
     */
    public static void publish(COStrategy s) throws IllegalArgumentException {

        String xmlString = s.getAsXML(" ");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BufferedReader in = null;

        try {

            try (DeflaterOutputStream zipStream = new DeflaterOutputStream(out)) {
                // getBytes uses the platform default charset, and the logged ratio divides the
                // compressed byte count by the XML's character count.
                byte[] xmlBytes = xmlString.getBytes();
                zipStream.write(xmlBytes, 0, xmlBytes.length);
                zipStream.finish();
                double ratio = (double) out.toByteArray().length / xmlString.length();
                msgLog.debug("Zip compression, before=" + xmlString.length() + ", after="
                        + out.toByteArray().length + ", ratio="
                        + String.valueOf(ratio).substring(0, 4));

                // In debug mode the compressed bytes are inflated again and logged line by line,
                // which shows what the server will receive after decompression.
                if (eventLog.isDebugEnabled()) {
                    in = new BufferedReader(new InputStreamReader(
                            new InflaterInputStream(new ByteArrayInputStream(out
                                    .toByteArray()))));

                    String line;
                    while ((line = in.readLine()) != null) {
                        msgLog.debug(line);
                    }
                }
            }
        } catch (Exception ex) {
            eventLog.error("Unable to compress xml for strategy", ex);
            throw new IllegalArgumentException(
                    "Unable to compress xml for strategy: " + ex.getMessage());
        } finally {
            Util.closeStream(in);
        }

        // The limit applies to the compressed payload, not to the XML text.
        if (out.toByteArray().length >= BYTE_LIMIT) {
            throw new IllegalArgumentException(BYTE_LIMIT_ERROR);
        }

        try {

            OEMessage message = null;

            // Three outcomes: no target order means a new order; a DELETED or STOPPED status with
            // a target order means a cancel; any other status with a target order means a replace.
            OEMessage sourceMessage = targetOrders.get(s.getKey());

            if (sourceMessage == null) {

                // for a new strategy, we create a new OEMessage

                message = createOEMessage(s, out.toByteArray());

            } else if (s.getStatusCode().equals(COStrategy.State.DELETED)
                    || s.getStatusCode().equals(COStrategy.State.STOPPED)) {

                // if we are deleting or stopping a strategy, first
                // create a cancel message

                String refID = OESettingsData.getRefID(sourceMessage);
                // The cancel is built from the source message and its ref ID; the order ID to
                // cancel is then taken from field 44 of the source when that field has a value,
                // otherwise from field 17.
                message = OEMessageFactory
                        .createCancelMessage(sourceMessage, refID);

                String newClientID = sourceMessage.getString(44);

                // if there is no replacement client order id, cancel the original order id
                if (newClientID == null) {

                    message.replaceField(new OEFieldOrderID(sourceMessage
                            .findField(17)));

                } else {
                    // otherwise the order id is in the replacement client order id field

                    message.replaceField(new OEFieldOrderID(sourceMessage
                            .findField(44)));

                }

                // This is a STOP or DELETE
                if (s.getStatusCode().equals(COStrategy.State.STOPPED) && s.isCancelOrders()) {
                    // Only a STOPPED strategy whose cancel-orders flag is set asks the server to
                    // cancel child orders; a DELETED strategy never adds this field.
                    message.addField(new OEFieldString(COSModel.ORDER_FIELD_ID,
                            CANCEL_ORDERS_STRING));
                }

                //call out this cancel is part of a strategy 
                message.addField(new OEFieldString(321,COSModel.STRATEGY_SERVER_ID));

                // Cancels are marked as strategy messages just as new orders are.
                message.setStrategy();

                message.addField(new OEFieldBoolean(493, true));

            } else { // replaced order

                // if we are replacing the order, we need to create a
                // replace message from the original message

                message = createOEMessage(s, out.toByteArray());

                // The replace starts as a complete new-order message, so it carries the fresh
                // payload, and only its action field is swapped out.
                message.replaceField(new OEFieldAction(9));

                String newClientID = sourceMessage.getString(44);
                String oldClientID = sourceMessage.getString(17);

                // if the new client order id is null, the original order is replaced

                if (newClientID == null) {
                    eventLog.debug("Replacing the orginal order: " + oldClientID);
                    message.addField(new OEFieldOrderID(
                            sourceMessage.findField(17)));
                } else {
                    eventLog.debug("Replacing a replaced order: " + newClientID);
                    // a replacement order exists, its id is used
                    // as the client order id to keep the same ID
                    message.addField(new OEFieldString(17, newClientID));
                }

            }

            // The message is logged before sending so its full content shows even when sendMessage
            // fails.
            msgLog.debug("Sending oeMessage:\r\n" + message.toString(2));
            OEServerConnection.sendMessage(message);

        } catch (Exception ex) {
            msgLog.error("Error sending strategy as OEMessage", ex);
            throw new IllegalArgumentException("Error sending strategy:\r\n"
                    + ex.getMessage());
        }
    }

    /**
     * Takes the account and symbol from the first order message of the strategy's first action,
     * or, when the strategy has no action of its own, from the first action of its first child
     * strategy, looking only one level down. Field 60 of that message supplies the account number
     * when present; otherwise the account name in field 24 is matched against the server's account
     * list. It then builds the order message that carries the compressed payload.
     */
    public static OEMessage createOEMessage(COStrategy s, byte[] payload) throws Exception {

        eventLog.error("Creating message for strategy= " + s.getKey());

        int accountNumber = 0;
        String account = null;
        String symbol = null;

        COSAction firstAction = null;

        try {

            if (s.getFirstAction() == null) {

                DefaultMutableTreeNode node = getNode(s.getKey());
                // A strategy with no action of its own must have a child strategy, or
                // getChildAt(0) throws; that failure is caught below.
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(0);
                COStrategy s1 = (COStrategy) child.getUserObject();

                firstAction = s1.getFirstAction();

            } else {

                firstAction = s.getFirstAction();
            }

            OEMessage firstMessage = (OEMessage) firstAction.getOEMessages()[0];

            // without an account number field, the account is given as a string

            OEFieldLong accountNumberField = firstMessage
                    .getLong(60);

            if (accountNumberField == null) {

                account = firstMessage.getString(24);
                Collection<OEMessageAccount> v = OEServerConnection.getAccountCollection()
                        .getAccountList();

                Iterator<OEMessageAccount> i = v.iterator();
                while (i.hasNext()) {
                    OEMessageAccount oeAccount = i.next();
                    // The first account whose name matches wins; with no match accountNumber stays
                    // 0 and the name string is used in the message instead.
                    if (oeAccount.getAccountName().equals(account)) {
                        accountNumber = oeAccount.getAccountNumber();
                        break;
                    }
                }

                // When neither field 60 nor field 24 is present this throws, and the catch turns
                // it into the action-specific message.
                if (account == null)
                    throw new Exception("No account number in message.");
            } else {
                accountNumber = accountNumberField.getInteger();
            }
            symbol = firstAction.getSymbol();
        } catch (Exception ex) {

            eventLog.debug("Unable to determine account number.", ex);

            // A null firstAction, for example when no action could be found, gets the generic
            // message instead of the action-specific one.
            if (firstAction != null)
                throw new Exception("Unable to determine account number for action: '"
                        + firstAction.getActionName()
                        + "'\r\nPlease verify that the action is setup correctly.");

            throw new Exception("Unable to find an action for the strategy");
        }

        OEMessage message = DataOEMessageFactory.createOEMessage(23,
                new OEFieldLong(60, accountNumber));
        message.addField(OESettingsData.getIDNum());
        message.addField(new OEFieldLong(51,
                OEServerConnection.getConnectionID()));

        message.addField(new OEFieldString(321, COSModel.STRATEGY_SERVER_ID));
        message.addField(new OEFieldData(462, payload));
        message.addField(new OEFieldAction(1));
        message.setSymbol(symbol);
        message.addField(new OEFieldTerm(1));
        message.addField(new OEFieldLong(22, 1));

        message.setStrategy();

        // accountNumber stays 0 only on the name path, and then the account name string is added
        // instead of the number.
        if (accountNumber == 0) {
            // we had an account string, use that in the message
            message.addField(new OEFieldString(24, account));
        } else {
            message.addField(new OEFieldLong(60, accountNumber));
        }

        message.addField(new OEFieldBoolean(493, true));

        return message;
    }

    /**
     * Debug-only copy of the settings properties to a fixed file path; write and close errors are
     * logged at debug level and never reach the caller.
     */
    private static void echoSettingsToFile(SettingsData sd) {

        if (storeLog.isDebugEnabled()) {

            FileOutputStream fileOut = null;
            try {
                fileOut = new FileOutputStream("\\COSModelSettings.props");
                sd.getProperties().store(fileOut, "COSModel.v1");
            } catch (Exception ex) {
                storeLog.debug("Error saving model", ex);
            }
            try {
                if (fileOut != null) {
                    fileOut.close();
                    fileOut = null;
                }
            } catch (IOException ex) {
                storeLog.debug("Error closing properties file", ex);
            }
        }
    }

    public static String getRootKey() {
        return rootKey;
    }

    /**
     * Returns an array built from the list, so callers cannot change it; the first call triggers
     * the indicator load, and if that load failed the array is empty.
     */
    public static String[] getEconomicIndicators() {

        return LazyInitializationHolder.economicIndicators
                .toArray(new String[LazyInitializationHolder.economicIndicators.size()]);
    }

    /**
     * For each indicator and each of its fields except ECI_SYMBOL_DESCRIPTION, builds the text
     * "<indicator description> - <field description>" and appends it with the indicator name and
     * field name to the three parallel lists. When two pairs produce the same text, only the first
     * is kept, which keeps index lookups unambiguous. Any exception is logged and leaves the lists
     * with whatever was added up to that point.
     */
    private static void populateIndicatorData() {

        try {
            Object object = UserData.getMasterUser().getSubscriber(
                    "EconomicIndicatorCollection");
            EconomicIndicatorCollection eciCollection = (EconomicIndicatorCollection) object;

            String[] array = eciCollection.getEconomicIndicatorNames();
            String fieldName = null;

            for (int i = 0; i < array.length; i++) {

                EconomicIndicator eci = eciCollection.getEconomicIndicator(array[i]);
                modelLog.debug("Economic indicator: " + eci.getName());

                for (Iterator<?> j = eci.getAvailableFieldNames(); j.hasNext();) {

                    fieldName = (String) j.next();

                    if (fieldName.compareTo(COSModel.ECI_SYMBOL_DESCRIPTION) == 0) {
                        continue;
                    }

                    String fieldDescription = EconomicIndicatorField
                            .getFieldDescription(fieldName);

                    modelLog.debug("Economic indicator field: " + fieldName + ", "
                            + fieldDescription);

                    String eciString = eci.getDescription() + " - " + fieldDescription;

                    // All three lists are appended together, so their sizes stay equal.
                    if (!LazyInitializationHolder.economicIndicators.contains(eciString)) {

                        LazyInitializationHolder.economicIndicators.add(eciString);
                        LazyInitializationHolder.economicIndicatorSymbols.add(eci.getName());
                        LazyInitializationHolder.economicIndicatorFieldIDs.add(fieldName);
                    }
                }
            }

            modelLog.debug("Economic indicators initialized with "
                    + LazyInitializationHolder.economicIndicators.size() + " item(s)");
        } catch (Exception ex) {

            modelLog.debug("Unable to initialize economic indicators.", ex);
        }
    }

    /**
     * When no indicators loaded, falls back to "symbol - field", so ("X", "Y") gives "X - Y"; when
     * indicators exist but none matches both values, it returns null.
     */
    public static String getEconomicIndicatorDescription(String symbol, String field) {

        if (LazyInitializationHolder.economicIndicators.size() == 0) {
            return symbol + " - " + field;
        }

        for (int i = 0; i < LazyInitializationHolder.economicIndicators.size(); i++) {

            if (symbol.equals(LazyInitializationHolder.economicIndicatorSymbols.get(i))
                    && field.equals(LazyInitializationHolder.economicIndicatorFieldIDs
                            .get(i))) {

                return LazyInitializationHolder.economicIndicators.get(i);
            }
        }

        return null;
    }

    /**
     * Returns null for a display text that is not in the list; getEconomicIndicatorFieldID below
     * works the same way.
     */
    public static String getEconomicIndicatorSymbol(String economicIndicator) {

        int i = getEconomicIndicatorIndex(economicIndicator);

        if (i >= 0) {
            return LazyInitializationHolder.economicIndicatorSymbols.get(i);
        }

        return null;
    }

    public static String getEconomicIndicatorFieldID(String economicIndicator) {

        int i = getEconomicIndicatorIndex(economicIndicator);

        if (i >= 0) {
            return LazyInitializationHolder.economicIndicatorFieldIDs.get(i);
        }

        return null;
    }

    /**
     * Linear search over the display texts; returns -1 when absent.
     */
    public static int getEconomicIndicatorIndex(String economicIndicator) {

        for (int i = 0; i < LazyInitializationHolder.economicIndicators.size(); i++) {
            if (LazyInitializationHolder.economicIndicators.get(i).equals(
                    economicIndicator)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Looks a name up in marketData and returns the paired ID, so "Volume" gives 118; both the
     * blank entry and an unknown name give -1.
     */
    public static int getPriceAttributeID(String priceDataName) {

        for (int i = 0; i < COSModel.marketData.length; i++) {

            if (priceDataName.equals(COSModel.marketData[i])) {
                return COSModel.marketDataAttributeIDs[i];
            }
        }

        return -1;
    }

    /**
     * Reverse lookup: -1 gives the blank entry " ", and an ID not in the table gives null.
     */
    public static String getPriceAttributeName(int priceDataID) {

        for (int i = 0; i < COSModel.marketData.length; i++) {
            if (COSModel.marketDataAttributeIDs[i] == priceDataID) {
                return COSModel.marketData[i];
            }
        }

        return null;
    }

    /**
     * 112 and 103, which the tables pair with "Bid Size" and "Ask Size", get 100.0; every other
     * ID, including "Last Size" at 3842, gets 1.0.
     */
    public static double getPriceAttributeMultiplier(int attributeID) {
        switch (attributeID) {
            case 112: {
                return 100.0;
            }
            case 103: {
                return 100.0;
            }
            default:
                return 1.0;
        }
    }

    /**
     * Entries are keyed by toString, so a reprocessed message that produces an identical entry is
     * logged only once.
     */
    public static void addAuditEntry(long timestamp, String strategyKey, String orderID,
            String description) {

        COStrategyAuditEntry entry = new COStrategyAuditEntry(strategyKey, timestamp,
                orderID, description);

        if (!auditEntries.keySet().contains(entry.toString())) {
            auditLog.debug("Adding: " + entry.toString());
            auditEntries.put(entry.toString(), entry);
        }
    }

    /**
     * Runs once per session. For each top-level strategy it ensures a StatusMinder exists, then
     * gathers the distinct accounts across all minders, keeping the earliest strategy start time
     * for each. For example, strategies on account "A" starting at 1000 and 500 lead to one
     * request for "A" from 500. One request per account found on the server then asks for orders
     * from that time until now.
     */
    public static void requestOrderData() {

        if (isOrderDataRequested) {
            return;
        }

        isOrderDataRequested = true;

        List<String> accountList = new ArrayList<String>();
        List<Long> startTimes = new ArrayList<Long>();

        Iterator<COStrategy> strategyIterator = COSModel.getStrategyIterator();
        while (strategyIterator.hasNext()) {
            COStrategy strategy = strategyIterator.next();

            if (strategy.getParent() == null) {
                StatusMinder statusMinder = COSModel.getStatusMinders()
                        .get(strategy.getKey());
                if (statusMinder == null) {
                    statusMinder = new StatusMinder(strategy);
                    COSModel.getStatusMinders().put(strategy.getKey(), statusMinder);
                }

                // The outer class can read the nested class's private accountList directly.
                for (int accountIndex = 0; accountIndex < statusMinder.accountList
                        .size(); accountIndex++) {

                    String account = statusMinder.accountList.get(accountIndex);
                    int index = accountList.indexOf(account);
                    if (index < 0) {
                        accountList.add(account);
                        startTimes.add(strategy.getStartTime());
                    } else {
                        Long startTime = startTimes.get(index);
                        if (strategy.getStartTime() < startTime) {
                            startTimes.set(index, strategy.getStartTime());
                        }
                    }
                }
            }
        }

        try {
            for (int j = 0; j < accountList.size(); j++) {
                String account = accountList.get(j);
                long startTime = startTimes.get(j).longValue();

                eventLog.debug("Requesting all order data for account: " + account
                        + " since: " + new Date(startTime));

                OEMessageAccount accountInfo = OEServerConnection.getAccountCollection()
                        .getAccountByName(account);

                // Accounts the server does not know are skipped without a request.
                if (accountInfo != null) {

                    OEFieldDateTime startTimeField = new OEFieldDateTime(new Date(startTime));
                    OEFieldDateTime endTime = new OEFieldDateTime(System.currentTimeMillis());

                    OEMessage orderMessage = OEMessageFactory.createOEMessage();
                    try {
                        OEFieldLong typeRefID = new OEFieldLong(15,
                                accountInfo.getRefID());
                        orderMessage.setType(typeRefID);
                    } catch (Exception ex) {
                        StringOut.printException(ex);
                    }
                    orderMessage.addField(OESettingsData.getIDNum());
                    orderMessage.addField(new OEFieldLong(51,
                            OEServerConnection.getConnectionID()));
                    orderMessage.addField(startTimeField);
                    orderMessage.addField(endTime);
                    Collection<OEField> accountNumbers = accountInfo
                            .findFieldsVector(60);
                    // The count of account-number fields is added first, then the fields
                    // themselves.
                    orderMessage.addField(new OEFieldLong(
                            248, accountNumbers
                                    .size()));
                    Iterator<OEField> accountIterator = accountNumbers.iterator();
                    while (accountIterator.hasNext()) {
                        OEField field = accountIterator.next();
                        orderMessage.addField(field);
                    }
                    OEServerConnection.sendMessage(orderMessage);
                }
            }
        } catch (RuntimeException e) {
            // Clearing the flag lets a later call retry every account, including those already
            // requested before the failure.
            eventLog.debug("Error requesting order data.", e);
            COSModel.isOrderDataRequested = false;
        }
    }

    public static boolean isInitialized() {
        return isInitialized;
    }

    /**
     * Tracks the child orders of one top-level strategy, keyed by the order ID in ORDER_FIELD_ID.
     * The constructor seeds every order as "Not-Sent" and collects its accounts; updateStatus
     * folds each incoming order message into these statuses and derives the strategy's state from
     * them.
     */
    public static class StatusMinder {

        int orderCount = 0;

        String strategyKey;

        /**
         * Order ID to status text: "Not-Sent", "Pending", "Canceled", "Partial" or "Completed" as
         * written in this class.
         */
        public Map<String, String> orderStatus = new HashMap<String, String>();

        /**
         * Filled only when an order turns Pending, together with orders below.
         */
        public Map<String, String> orderClientIDs = new HashMap<String, String>();

        public Map<String, OEMessage> orders = new HashMap<String, OEMessage>();

        private final List<String> accountList = new ArrayList<String>();

        static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

        static Logger childLog = LoggerFactory.getLogger("ds.contingent.message.child");

        public StatusMinder(COStrategy s) {

            this.strategyKey = s.getKey();
            // Counting also fills orderStatus and accountList as a side effect, so the minder is
            // ready for updates once constructed.
            this.orderCount = getOrderCount(s);
            eventLog.debug("StatusMinder created for: " + this.strategyKey + " with "
                    + this.orderCount + " order(s)");
        }

        /**
         * A strategy without a first action sums the counts of its child strategies recursively;
         * otherwise it counts its first action's messages and marks each message's order ID as
         * "Not-Sent". Children are cast to COStrategy, so every child of such a strategy must be a
         * strategy. Two messages with the same order ID add two to the count but share one status
         * entry.
         */
        public int getOrderCount(COStrategy s) {

            int orderCount = 0;
            if (s.getFirstAction() == null) {

                DefaultMutableTreeNode parentNode = COSModel.getNode(s.getKey());
                for (int i = 0; i < parentNode.getChildCount(); i++) {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode
                            .getChildAt(i);
                    COStrategy child = (COStrategy) childNode.getUserObject();

                    orderCount = orderCount + getOrderCount(child);
                }
            } else {
                Object[] oeMessages = s.getFirstAction().getOEMessages();
                orderCount = oeMessages.length;
                for (int i = 0; i < orderCount; i++) {
                    OEMessage msg = (OEMessage) oeMessages[i];

                    // Initialize the status
                    String orderID = msg.getString(COSModel.ORDER_FIELD_ID);
                    orderStatus.put(orderID, "Not-Sent");
                    String account = msg.getString(24);
                    // Each account is listed once, no matter how many orders use it.
                    if (!accountList.contains(account)) {
                        accountList.add(account);
                    }
                }
            }
            return orderCount;
        }

        /**
         * Returns true when the message changed an order status, added an audit entry or moved the
         * strategy to a new state; in that case the message time becomes the strategy's last
         * update and the whole layout is saved.
         */
        public boolean updateStatus(OEMessage msg) {

            COStrategy s = COSModel.getStrategies().get(strategyKey);

            long orderTime = msg.getDateTime().getDate().getTime();

            // Only messages strictly older than the last update are dropped; a message with the
            // same time is processed again.
            if (orderTime < s.getLastUpdate()) {
                // ignore a log entry that is getting reprocessed
                // before the last update
                childLog.debug("Message time precedes last update for strategy, ignoring message.");
                return false;
            }

            boolean messageConsumed = false;

            String orderID = msg.getString(COSModel.ORDER_FIELD_ID);
            String clientOrderID = msg.getString(17);

            if (orderID == null) {

                eventLog.debug("Updating status for strategy: " + strategyKey);
                eventLog.error("No custom order field ID found in incoming order message");

            } else {

                // Once a completed strategy has had its order ID cleared, later messages for it
                // are ignored.
                if (s.getOrderID() == null
                        && s.getStatusCode().equals(COStrategy.State.COMPLETED)) {
                    eventLog.debug("Ignoring completed status message on target order ID: "
                            + clientOrderID);
                    return false;
                }

                String status = OEUtil.getFieldDisplayString(msg, 25);
                childLog.debug("Updating status for strategy: " + strategyKey
                        + ", message: " + orderID + ", action: " + status + " ("
                        + msg.getLong(25).getInteger() + ")");

                // Each recognized code in field 25 updates the order's status and adds an audit
                // line; any other code changes nothing here, but the aggregate below is still
                // recomputed.
                switch (msg.getLong(25).getInteger()) {

                case 3:
                    orderStatus.put(orderID, "Pending");

                    orderClientIDs.put(orderID, clientOrderID);

                    orders.put(orderID, msg);

                    addAuditEntry(orderTime, s.getKey(), clientOrderID, "Order "
                            + clientOrderID + " placed");

                    messageConsumed = true;
                    break;

                // Both codes are treated as a cancel of this child order.
                case 6:
                case 65113:
                    orderStatus.put(orderID, "Canceled");
                    addAuditEntry(orderTime, s.getKey(), clientOrderID, "Order "
                            + clientOrderID + " was canceled");

                    messageConsumed = true;
                    break;

                // A replace only adds an audit line naming the old and new client IDs; the order's
                // status is left as it was.
                case 11:
                    String oldOrderID = msg.getString(18);
                    addAuditEntry(orderTime, s.getKey(), clientOrderID, "Order "
                            + oldOrderID + " was replaced by " + clientOrderID);

                    messageConsumed = true;
                    break;

                case 99:
                    orderStatus.put(orderID, "Partial");
                    // Field 22 is the original share count, 36 the shares in this trade and 37 the
                    // shares left, matching the audit text below.
                    int origShares = msg.getLong(22).getInteger();
                    int traded = msg.getLong(36).getInteger();
                    int leaves = msg.getLong(37).getInteger();
                    String text = "Partial fill for " + clientOrderID;
                    addAuditEntry(orderTime, s.getKey(), clientOrderID, text
                            + ", original shares: " + origShares + ", shares this trade: "
                            + traded + ", shares left: " + leaves);

                    messageConsumed = true;
                    break;

                case 65315:
                case 65316:
                    orderStatus.put(orderID, "Completed");
                    addAuditEntry(orderTime, s.getKey(), clientOrderID, "Order "
                            + clientOrderID + " completed");

                    messageConsumed = true;
                    break;

                default:
                    break;
                }
            }

            // Derives one strategy state from all order statuses. Every entry "Completed" gives
            // COMPLETED; otherwise any "Partial" gives PARTIAL, then any "Pending" gives
            // EXECUTING. If every entry is "Canceled" the result is CANCELED, and any "Error"
            // overrides all of these. For example, Completed, Partial and Not-Sent give PARTIAL,
            // while two Canceled entries give CANCELED and set manual cancel. An empty map counts
            // as all complete.
            boolean allComplete = true;
            boolean pending = false;
            boolean partial = false;
            int cancelCount = 0;
            boolean error = false;

            Iterator<String> i = orderStatus.keySet().iterator();
            while (i.hasNext()) {

                String key = i.next();
                String status = orderStatus.get(key);

                eventLog.debug("order ID: " + key + ", status: " + status);

                if (!status.equals("Completed")) {
                    allComplete = false;

                    if (status.equals("Pending")) {
                        pending = true;
                    }

                    if (status.equals("Partial")) {
                        partial = true;
                    }

                    if (status.equals("Error")) {
                        error = true;
                    }

                    if (status.equals("Canceled")) {
                        cancelCount++;
                    }
                }
            }

            COStrategy.State s1 = null;
            if (allComplete) {
                s1 = COStrategy.State.COMPLETED;
            } else if (partial) {
                s1 = COStrategy.State.PARTIAL;
            } else if (pending) {
                s1 = COStrategy.State.EXECUTING;
            }

            // A single canceled order marks the strategy as manually canceled, even when the state
            // does not become CANCELED.
            if (cancelCount > 0) {
                s.setManualCancel(true);

                if (cancelCount == orderStatus.size()) {
                    s1 = COStrategy.State.CANCELED;
                }
            }

            if (error) {
                s1 = COStrategy.State.ERROR;
            }

            // Only these transitions are applied: PENDING or ACTIVE to EXECUTING, EXECUTING to
            // PARTIAL, COMPLETED or CANCELED, PARTIAL to COMPLETED, and any state other than ERROR
            // to ERROR. For example, an order completing while the strategy is still PENDING
            // leaves it PENDING.
            if (s1 != null) {
                COStrategy.State s0 = s.getStatusCode();

                boolean transitionOK = false;

                if (s0 == COStrategy.State.PENDING && s1 == COStrategy.State.EXECUTING) {
                    transitionOK = true;
                }

                if (s0 == COStrategy.State.ACTIVE && s1 == COStrategy.State.EXECUTING) {
                    transitionOK = true;
                }

                if (s0 == COStrategy.State.EXECUTING
                        && (s1 == COStrategy.State.PARTIAL
                                || s1 == COStrategy.State.COMPLETED
                                || s1 == COStrategy.State.CANCELED)) {

                    transitionOK = true;
                }

                if (s0 == COStrategy.State.PARTIAL && s1 == COStrategy.State.COMPLETED) {
                    transitionOK = true;
                }

                if (s1 == COStrategy.State.ERROR && s0 != s1) {
                    transitionOK = true;
                }

                if (transitionOK) {
                    s.setStatusCode(s1);
                    addAuditEntry(orderTime, strategyKey, null, "Strategy status changed to: "
                            + s1);
                    messageConsumed = true;
                    // On completion the target order leaves both maps and the order ID is cleared,
                    // so a later publish treats the strategy as new and later messages hit the
                    // completed-strategy check above.
                    if (s1 == COStrategy.State.COMPLETED) {
                        COSModel.getTargetOrders().remove(s.getKey());
                        COSModel.getTargetOrdersMap().remove(s.getOrderID());
                        s.setOrderID(null);
                    }
                }
            }

            // The last-update time is stored before saving, so the saved layout includes it, and
            // later older messages are dropped by the check at the top of this method.
            if (messageConsumed) {
                s.setLastUpdate(orderTime);
                COSModel.saveLayout();
            }

            return messageConsumed;
        }
    }
}
