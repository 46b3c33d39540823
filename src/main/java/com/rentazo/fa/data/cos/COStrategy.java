/*
 * Models a contingent order strategy as a node in the shared COSModel tree. A top-level strategy
 * groups child strategies, and a leaf strategy carries one COSTrigger and one COSAction. Its time
 * window, startTime plus a duration in the unit named by durationType, drives
 * isCurrentTimeInRange, which some State descriptions consult. saveLayout stores a top-level
 * strategy, and getAsXML writes it and, recursively, its child strategies. loadFromElement parses
 * that layout, registers each strategy in COSModel before its children so they can find their
 * parent, then recurses into them.
 */
package com.rentazo.fa.data.cos;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class COStrategy extends COStrategyElement {

    private String name;
    private String description;
    private State statusCode;
    private String statusDescription;
    private long startTime;
    /**
     * Count of durationType units; getDurationMilliseconds scales it, and GTC ignores it.
     */
    private int duration;
    private String durationType; //GTC, Seconds, Minute(s), Hour(s), Day(s)

    /**
     * Closed set of status values: the constructor is private, so the constants below are the only
     * instances, and each supplies its own description, some built from the strategy's time window
     * and cancel flag.
     */
    public static abstract class State {

        private final String name; // the name of the status

        private State(String name) {
            this.name = name;
        }

        public String toString() {
            return name;
        }

        public abstract String getDescription(COStrategy s);

        public static final State ACTIVE = new State("ACTIVE") {
            public String getDescription(COStrategy s) {
                return "Active, trigger not yet met";
            }
        };

        public static final State PENDING = new State("PENDING") {
            public String getDescription(COStrategy s) {
                return "Waiting for start time";
            }
        };

        public static final State EXECUTING = new State("EXECUTING") {
            public String getDescription(COStrategy s) {
                return "Orders have been placed, not yet filled";
            }
        };

        public static final State COMPLETED = new State("COMPLETED") {
            public String getDescription(COStrategy s) {
                return "All orders have been filled";
            }
        };

        /**
         * Prefix reads ACTIVE while the window is open and EXPIRED after it, and a manual cancel
         * appends a note; e.g. a passed window with a manual cancel gives "EXPIRED, one or more
         * orders partially filled, one or more orders canceled".
         */
        public static final State PARTIAL = new State("PARTIAL") {
            public String getDescription(COStrategy s) {
                String desc = ", one or more orders partially filled";

                if (s.isCurrentTimeInRange()) {
                    desc = "ACTIVE" + desc;
                } else {
                    desc = "EXPIRED" + desc; // time interval has passed
                }

                if (s.isManualCancel()) {
                    desc += ", one or more orders canceled";
                }

                return desc;
            }
        };

        /**
         * The stored name keeps a trailing space, and valueOf matches it exactly, so persisted
         * status text must keep that space to load back as EXPIRED.
         */
        public static final State EXPIRED = new State("EXPIRED ") {
            public String getDescription(COStrategy s) {
                return "Time interval has passed, trigger(s) were not met";
            }
        };

        public static final State DELETED = new State("DELETED") {
            public String getDescription(COStrategy s) {
                return "Strategy has been deleted";
            }
        };

        /**
         * Starts from the paused text and appends a note for a manual cancel and another once the
         * time window has passed.
         */
        public static final State STOPPED = new State("STOPPED") {
            public String getDescription(COStrategy s) {
                String desc = "Stopped (paused) by user";

                if (s.isManualCancel()) {
                    desc += ", one or more orders canceled";
                }

                if (!s.isCurrentTimeInRange()){
                    desc += ", time interval has passed";
                }

                return desc;
            }
        };

        public static final State ERROR = new State("ERROR") {
            public String getDescription(COStrategy s) {
                return "Error executing strategy, see log for details";
            }
        };

        public static final State CANCELED = new State("CANCELED") {
            public String getDescription(COStrategy s) {
                return "Orders were placed and canceled";
            }
        };

        /**
         * Maps stored text back to a constant by exact, case-sensitive match on toString; any
         * other text returns null, so a strategy loaded with an unknown status gets a null
         * statusCode.
         */
        public static State valueOf(String name) {
            if (name.equals(ACTIVE.toString()))
                return ACTIVE;

            if (name.equals(PENDING.toString()))
                return PENDING;

            if (name.equals(EXECUTING.toString()))
                return EXECUTING;

            if (name.equals(COMPLETED.toString()))
                return COMPLETED;

            if (name.equals(PARTIAL.toString()))
                return PARTIAL;

            if (name.equals(EXPIRED.toString()))
                return EXPIRED;

            if (name.equals(DELETED.toString()))
                return DELETED;

            if (name.equals(STOPPED.toString()))
                return STOPPED;

            if (name.equals(ERROR.toString()))
                return ERROR;

            if (name.equals(CANCELED.toString()))
                return CANCELED;

            return null;
        }
    }

    /**
     * Both flags start true on a new strategy; loadFromElement resets each to false and sets it
     * back only when the stored text is "true" in any case.
     */
    private boolean isActive = true;
    private boolean isSent = true;
    private long lastUpdate;  // millisec
    private String orderID;
    /**
     * getAsXML does not write this flag, so after a reload it is back to false.
     */
    private boolean isCancelOrders = false;
    /**
     * Reported by the PARTIAL and STOPPED descriptions and persisted under isManualCancel.
     */
    private boolean isManualCancel = false;
    /**
     * getAsXML does not write this flag either.
     */
    private boolean isDirty = false;

    /**
     * Set only for leaf strategies; loadFromElement fills both when the element has a COSTrigger
     * child.
     */
    private COSTrigger firstTrigger;
    private COSAction firstAction;

    // XML layout IDs
    protected static final String COSTRATEGY_LID = "COStrategy";
    /**
     * Element names shared by getAsXML and loadFromElement; renaming one stops stored layouts from
     * loading that field.
     */
    protected static final String COSTRATEGY_NAME_LID = "name";
    protected static final String COSTRATEGY_STATUS_CODE_LID = "statusCode";
    protected static final String COSTRATEGY_START_TIME_LID = "startTime";
    protected static final String COSTRATEGY_DURATION_LID = "duration";
    protected static final String COSTRATEGY_DURATION_TYPE_LID = "durationType";
    protected static final String COSTRATEGY_IS_ACTIVE_LID = "isActive";
    protected static final String COSTRATEGY_IS_SENT_LID = "isSent";
    protected static final String COSTRATEGY_ORDER_ID_LID = "orderID";
    protected static final String COSTRATEGY_LAST_UPDATE_LID = "lastUpdateTime";
    protected static final String COSTRATEGY_IS_MANUAL_CANCEL_LID = "isManualCancel";

    // separates data element and economic indicator field in ECI symbols
    public final static String ECI_DELIM = "@";

    Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");
    /**
     * Receives save diagnostics and the warning logged when XML cannot be parsed.
     */
    Logger storeLog = LoggerFactory.getLogger("ds.contingent.store");
    /**
     * One formatter per instance, used both to write startTime and lastUpdate and to parse them
     * back, so stored text must match its default-locale long date-time pattern.
     */
    DateFormat formatter = SimpleDateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);

    //---------------------------------------------------------------------

    public String toString() {
        // Wraps the name in the inherited group counts; e.g. two open groups, one close group and
        // name "S" give " (  ( S ) ".
        StringBuilder sbuf = new StringBuilder();

        for (int i = 0; i < getOpenGroupCount(); i++)
            sbuf.append(" ( ");

        sbuf.append(getName());

        for (int i = 0; i < getCloseGroupCount(); i++)
            sbuf.append(" ) ");

        return sbuf.toString();
    }

    //---------------------------------------------------------------------

    public boolean isCurrentTimeInRange() {
        long now = System.currentTimeMillis();

        // Before startTime the window has not opened, even for GTC.
        if (now < startTime)
            return false;

        // GTC returns here, before the addition below, because getDurationMilliseconds gives
        // Long.MAX_VALUE for it and startTime plus that would wrap to a negative end time.
        if (durationType.equals("GTC")) {
            return true;
        }

        long endTime = startTime + getDurationMilliseconds();

        // The end instant still counts as in range; e.g. start 1000 with 2 Seconds gives end 3000,
        // so now 3000 is true and 3001 false.
        if (now > endTime)
            return false;

        return true;
    }

    public long getDurationMilliseconds() {
        // Scales duration to milliseconds by durationType; e.g. 5 with Minute(s) gives 5 * 60000 =
        // 300000. GTC gives Long.MAX_VALUE, and a type not listed leaves duration unscaled. The
        // int multipliers are applied to a long, so the product is computed in long.
        long endTime = duration;

        if (durationType.equals("GTC")) {
            endTime = Long.MAX_VALUE;
        } else if (durationType.equals("Seconds")) {
            endTime *= 1000;
        } else if (durationType.equals("Minute(s)")) {
            endTime *= 60 * 1000;
        } else if (durationType.equals("Hour(s)")) {
            endTime *= 60 * 60 * 1000;
        } else if (durationType.equals("Day(s)")) {
            endTime *= 24 * 60 * 60 * 1000;
        }

        return endTime;
    }

    /**
     * Copies status and time window onto the COStrategy user objects of the direct children only;
     * grandchildren are not visited, and children holding other objects are skipped. The node for
     * getKey() must be in the model.
     */
    public void reflectParentInChildren() {
        //tag strategy's children with parent state
        DefaultMutableTreeNode parentNode = COSModel.getNode(getKey());

        for (int i = 0; i < parentNode.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);

            if (childNode.getUserObject() instanceof COStrategy) {
                COStrategy child = (COStrategy) childNode.getUserObject();
                child.setStatusCode(getStatusCode());
                child.setStartTime(getStartTime());
                child.setDuration(getDuration());
                child.setDurationType(getDurationType());
            }
        }
    }

    /**
     * Sets the inherited key to the hash of userID followed by creationTime as text; e.g. userID
     * "a" and time 5 hash "a5" to 97*31+53 = 3060, giving key "3060". The hash can be negative, so
     * a key may start with "-".
     */
    public void setKey(String userID, long creationTime) {
        String s = userID + String.valueOf(creationTime);
        key = String.valueOf(s.hashCode());
    }
    //---------------------------------------------------------------------------
    // layout methods

    public void saveLayout(String s, SettingsData settingsData) {
        String prefix = s + ":" + getKey() + ":";

        // Only a top-level strategy writes settings; its child strategies are saved inside its XML
        // by getAsXML.
        if (getParent() == null) { //strategy

            // find my pos relative to parent.
            DefaultMutableTreeNode node = COSModel.getNode(getKey());

            // The strategy is not in the model: the tree is dumped to the log and nothing is
            // stored.
            if (null == node) {
                COSModel.dumpTreeToLog();
            } else {
                // childNum is the index under the tree parent, so the "root" entries keep the
                // order of top-level strategies; one entry maps that position to the key and
                // another maps the key to the full XML.
                int childNum = node.getParent().getIndex(node);
                storeLog.debug("saving strategy to layout: " +
                        s + ":root:" + childNum + "= " + getKey());

                // store strategy pos and key
                settingsData.put(s + ":root:" + childNum, getKey());

                // store strategy xml
                settingsData.put(s + ":" + getKey(), getAsXML(""));
            }
        }
    }

    /**
     * Builds the XML by string concatenation. Nested content uses indent doubled, so indentation
     * grows only from a non-empty start: "  " gives "    ", while the "" passed by saveLayout
     * keeps every line flush left.
     */
    public String getAsXML(String indent) {
        StringBuilder sbuf = new StringBuilder();

        // Null when the strategy is not in the model; then childNum, childCount and child
        // strategies are left out.
        DefaultMutableTreeNode node = COSModel.getNode(getKey());

        sbuf.append(indent + "<" + COSTRATEGY_LID + " ");
        sbuf.append("version=\"1.0\" ");
        // Written from the master user at save time; loadFromElement does not read it back.
        sbuf.append("username=\"" + UserData.getMasterUser().getUserID() + "\" ");

        // Written only for child strategies; loadFromElement uses its absence to place a strategy
        // under the model root.
        if (getParent() != null)
            sbuf.append("parent=\"" + getParent().getKey() + "\" ");

        sbuf.append("conjunction=\"" + getConjunction() + "\" ");

        if (null != node) {
            sbuf.append("childNum=\"" + node.getParent().getIndex(node) + "\" ");
            sbuf.append("childCount=\"" + node.getChildCount() + "\">\r\n");
        } else {
            sbuf.append(">\r\n");
        }

        appendElement(sbuf, indent + indent, "key", getKey());

        // The name's brackets become entities before appendElement; loadFromElement reverses this
        // after reading.
        String nameStr = replaceBrackets(getName(), true);
        appendElement(sbuf, indent + indent, COSTRATEGY_NAME_LID, nameStr);

        // Needs a non-null statusCode; its toString is the text State.valueOf matches on load.
        appendElement(sbuf, indent + indent, COSTRATEGY_STATUS_CODE_LID, getStatusCode().toString());
        appendElement(sbuf, indent + indent, COSTRATEGY_START_TIME_LID, formatter.format(new Date(getStartTime())));
        appendElement(sbuf, indent + indent, COSTRATEGY_DURATION_LID, String.valueOf(getDuration()));
        appendElement(sbuf, indent + indent, COSTRATEGY_DURATION_TYPE_LID, getDurationType());

        appendElement(sbuf, indent + indent, COSTRATEGY_IS_ACTIVE_LID, String.valueOf(isActive()));
        appendElement(sbuf, indent + indent, COSTRATEGY_IS_SENT_LID, String.valueOf(isSent()));
        appendElement(sbuf, indent + indent, COSTRATEGY_LAST_UPDATE_LID, formatter.format(new Date(getLastUpdate())));
        appendElement(sbuf, indent + indent, COSTRATEGY_ORDER_ID_LID, getOrderID());

        appendElement(sbuf, indent + indent, COSTRATEGY_IS_MANUAL_CANCEL_LID, String.valueOf(isManualCancel()));

        // A leaf writes its trigger, then its action; on load, a COSTrigger child marks the
        // element as a leaf.
        if (getFirstTrigger() != null)
            sbuf.append(getFirstTrigger().getAsXML(indent + indent));

        if (getFirstAction() != null)
            sbuf.append(getFirstAction().getAsXML(indent + indent));

        if (null != node) {
            // add children, if any
            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);

                // Child strategies nest inside this element in tree order, each carrying a parent
                // attribute naming this key.
                if (child.getUserObject() instanceof COStrategy) {
                    COStrategy s = (COStrategy) child.getUserObject();
                    sbuf.append(s.getAsXML(indent + indent));
                }
            }
        }

        sbuf.append(indent + "</" + COSTRATEGY_LID + ">\r\n");
        return sbuf.toString();
    }


    /**
     * Rebuilds this strategy and its subtree from an element written by getAsXML and registers
     * them in COSModel. Every failure, including the IllegalArgumentException checks below, is
     * caught at the end and logged, so the caller sees no exception and the strategy may be partly
     * loaded.
     */
    public void loadFromElement(Element e) throws IllegalArgumentException {
        try {
            if (!e.getName().equals(COSTRATEGY_LID)) {
                throw new IllegalArgumentException("Expecting element named " +
                        COSTRATEGY_LID + ", received= " + e.getName());
            }

            // Only version 1.0 is accepted; a missing version attribute also fails, through the
            // catch at the end.
            String version = e.getAttribute("version").getValue();
            if (!version.equals("1.0")) {
                throw new IllegalArgumentException("Unsupported version= " + version);
            }

            DefaultMutableTreeNode parentNode = null;

            // No parent attribute marks a top-level strategy; it goes under the model root and
            // setParent is not called.
            if (e.getAttribute("parent") == null) {
                parentNode = COSModel.getNode(COSModel.getRootKey());
            } else {
                String parentKey = e.getAttribute("parent").getValue();
                parentNode = COSModel.getNode(parentKey);

                // Holds when loading from one saved tree, because each parent inserts itself into
                // the model before loading its children.
                if (null == parentNode)
                    throw new IllegalArgumentException("Parent node not found= " + parentKey);

                setParent((COStrategyElement) parentNode.getUserObject());
            }

            if (e.getAttribute("childNum") != null)
                setChildNum(e.getAttribute("childNum").getIntValue());
            // The conjunction attribute is required; a missing one fails the whole load.
            setConjunction(Conjunction.valueOf(e.getAttribute("conjunction").getValue()));

            // Restores the stored key text as is, without the hashing of setKey(String, long).
            setKey(e.getChild("key").getValue());

            String nameStr = getElementValue(e, COSTRATEGY_NAME_LID);
            setName(replaceBrackets(nameStr, false));

            setStatusCode(State.valueOf(getElementValue(e, COSTRATEGY_STATUS_CODE_LID)));

            String startTime = getElementValue(e, COSTRATEGY_START_TIME_LID);

            // A leading "+" means an offset in milliseconds from load time, e.g. "+60000" starts
            // one minute after loading; other text is parsed with the formatter.
            if (startTime.startsWith("+"))
                setStartTime(System.currentTimeMillis() + Long.parseLong(startTime.substring(1)));
            else
                setStartTime(formatter.parse(startTime).getTime());

            setDuration(Integer.parseInt(getElementValue(e, COSTRATEGY_DURATION_LID)));
            setDurationType(getElementValue(e, COSTRATEGY_DURATION_TYPE_LID));

            String b;
            b = getElementValue(e, COSTRATEGY_IS_ACTIVE_LID);
            // Each flag is cleared first and set only for "true" in any case, so a missing or
            // other value leaves it false.
            setActive(false);

            // Failures from here on are printed and loading moves on to registration; fields after
            // the failing one keep their earlier values.
            try {
                if (null != b && b.equalsIgnoreCase("true"))
                    setActive(true);

                b = getElementValue(e, COSTRATEGY_IS_SENT_LID);
                setSent(false);

                if (null != b && b.equalsIgnoreCase("true"))
                    setSent(true);

                setOrderID(getElementValue(e, COSTRATEGY_ORDER_ID_LID));

                b = getElementValue(e, COSTRATEGY_IS_MANUAL_CANCEL_LID);
                setManualCancel(false);

                if (null != b && b.equalsIgnoreCase("true"))
                    setManualCancel(true);

                String lastUpdateTime = getElementValue(e, COSTRATEGY_LAST_UPDATE_LID);
                setLastUpdate(formatter.parse(lastUpdateTime).getTime());
            } catch (Exception ex) {
                StringOut.printException(ex);
            }

            // Registering before the children load lets each child find this node by key as its
            // parent. A new key is appended as the parent's last child; an existing node keeps its
            // position and children, and only its user object and the strategies map entry change.
            DefaultMutableTreeNode node = COSModel.getNode(getKey());

            if (null == node) {
                COSModel.insertNodeInto(this, parentNode, parentNode.getChildCount());
            } else {
                // already exists. replace node's user object, update strategy map
                node.setUserObject(this);
                COSModel.getStrategies().put(getKey(), this);
            }

            // add children, if any
            if (null == getElementValue(e, "COSTrigger")) {
                // adding strategy

                Iterator i = e.getChildren(COSTRATEGY_LID).iterator();

                // No COSTrigger: each nested COStrategy element becomes a new strategy that
                // inserts itself under this one.
                while (i.hasNext()) {
                    Element el = (Element) i.next();
                    COStrategy strategy = new COStrategy();
                    strategy.loadFromElement(el);
                }
            } else {
                // leaf strategy: load its trigger and action
                COSTrigger trigger = new COSTrigger();
                // Leaf: the trigger and the action are read from their own child elements.
                trigger.loadFromElement(e.getChild("COSTrigger"));
                setFirstTrigger(trigger);

                //create action
                COSAction action = new COSAction();
                action.loadFromElement(e.getChild("COSAction"));
                setFirstAction(action);
            }
        } catch (Exception e1) {
            // Logged rather than rethrown; nodes inserted before the failure stay in the model.
            storeLog.warn("Unable to parse XML", e1);
        }
    }

    /**
     * Returns the trigger's non-null symbols in the order symbol1, symbol2, or null when there is
     * no trigger or neither symbol is set; callers get null, not an empty array.
     */
    public String[] getTriggerSymbols() {
        String[] array = null;

        if (null != getFirstTrigger()) {
            if (null != getFirstTrigger().getSymbol1()
                    && null != getFirstTrigger().getSymbol2()) {
                array = new String[2];
                array[0] = getFirstTrigger().getSymbol1();
                array[1] = getFirstTrigger().getSymbol2();
            } else if (null != getFirstTrigger().getSymbol1()) {
                array = new String[1];
                array[0] = getFirstTrigger().getSymbol1();
            } else if (null != getFirstTrigger().getSymbol2()) {
                array = new String[1];
                array[0] = getFirstTrigger().getSymbol2();
            }
        }

        return array;
    }

    // economic indicator symbols, each as dataElement@field
    public String[] getTriggerECISymbols() {
        // Same shape as getTriggerSymbols, but chosen by the economic-indicator flags; e.g. data
        // element "E" and field "F" give "E@F".
        String[] array = null;

        if (getFirstTrigger() != null) {
            if (getFirstTrigger().isEconomicIndicator1() &&
                    getFirstTrigger().isEconomicIndicator2()) {
                array = new String[2];
                array[0] = getFirstTrigger().getDataElement1() + ECI_DELIM + getFirstTrigger().getEconomicIndicatorField1();
                array[1] = getFirstTrigger().getDataElement2() + ECI_DELIM + getFirstTrigger().getEconomicIndicatorField2();
            } else if (getFirstTrigger().isEconomicIndicator1()) {
                array = new String[1];
                array[0] = getFirstTrigger().getDataElement1() + ECI_DELIM + getFirstTrigger().getEconomicIndicatorField1();
            } else if (getFirstTrigger().isEconomicIndicator2()) {
                array = new String[1];
                array[0] = getFirstTrigger().getDataElement2() + ECI_DELIM + getFirstTrigger().getEconomicIndicatorField2();
            }
        }

        return array;
    }

    public String[] getActionSymbols() {
        String[] array = null;

        // One element holding the action's symbol, which may itself be null; null when there is no
        // action.
        if (getFirstAction() != null) {
            array = new String[1];
            array[0] = getFirstAction().getSymbol();
        }

        return array;
    }

    // sets

    public void setName(String name)
    {
        this.name = name;
    }

    public void setFirstTrigger(COSTrigger firstTrigger)
    {
        this.firstTrigger = firstTrigger;
    }

    public void setFirstAction(COSAction firstAction)
    {
        this.firstAction = firstAction;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    // gets

    public String getName()
    {
        return this.name;
    }

    public COSTrigger getFirstTrigger()
    {
        return this.firstTrigger;
    }

    public COSAction getFirstAction()
    {
        return this.firstAction;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDurationType(String durationType) {
        this.durationType = durationType;
    }

    public String getDurationType() {
        return durationType;
    }
    //---------------------------------------------------------------------------
    // accessors

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setStatusCode(State statusCode) {
        this.statusCode = statusCode;
    }

    public State getStatusCode() {
        return statusCode;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public String getStatusDescription() {
        // Text comes from the current State, so PARTIAL and STOPPED follow the live time window
        // and cancel flag; statusCode must be non-null.
        return this.statusCode.getDescription(this);
    }

    public String getDescription()
    {
        return this.description;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setDirty(boolean isDirty) {
        this.isDirty = isDirty;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setCancelOrders(boolean isCancelOrders) {
        this.isCancelOrders = isCancelOrders;
    }

    public boolean isCancelOrders() {
        return isCancelOrders;
    }

    public void setManualCancel(boolean isManualCancel) {
        this.isManualCancel = isManualCancel;
    }

    public boolean isManualCancel() {
        return isManualCancel;
    }

    /**
     * Replaces every occurrence, rescanning from the start after each; e.g. ("a<b<c", "<", "&lt;")
     * gives "a&lt;b&lt;c". An empty s comes back unchanged.
     */
    public static String replace(String s, String target, String replacement) {
        int idx = -1;

        while ((idx = s.indexOf(target)) >= 0) {
            s = s.substring(0, idx) + replacement +
                    s.substring(idx + target.length());
        }

        return s;
    }

    /**
     * forward escapes for writing and false reverses for reading: > is handled before < on the way
     * out, and &gt; before &lt; on the way back.
     */
    public static String replaceBrackets(String s, boolean forward) {
        if (forward) {
            // A literal "&gt;" or "&lt;" already in the text is not escaped, so it comes back as a
            // bracket after a round trip.
            s = replace(s, ">", "&gt;");
            s = replace(s, "<", "&lt;");
        } else {
            s = replace(s, "&gt;", ">");
            s = replace(s, "&lt;", "<");
        }

        return s;
    }
}
