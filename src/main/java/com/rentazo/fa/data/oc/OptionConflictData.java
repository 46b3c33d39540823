/*
 * Holds a list of conflict nodes without duplicates (an ALL node plus exchange and exchange-root
 * nodes) and counts the exchange and root nodes, so hasConflict can report whether options span
 * more than one exchange or root. Nodes come from an option array, from another node list, or from
 * a saved string split on "-:-", and toSaveString writes them back in that same format. The master
 * user's OPTION_ROOT_CONFLICTS_SETTINGS entry can switch the conflict check off or ignore roots.
 * isValid asks each node in turn whether an option or option root passes it.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionConflictData {

    public enum NodeType {
        ALL,
        EXCHANGE,
        ROOT
    }

    private ArrayList<OptionConflictNode> nodes = new ArrayList<OptionConflictNode>();
    /**
     * exchangeCount and rootCount count the EXCHANGE and ROOT nodes in nodes; every method that
     * adds a node bumps the matching count, and add(OptionData[]) resets both together with the
     * list.
     */
    private int exchangeCount = 0;
    private int rootCount = 0;


    /**
     * Defaults to enabled when the settings entry is absent; only an explicit FeatureEnabled of
     * false turns the feature off.
     */
    public static boolean isOptionConflictEnabled() {
        boolean enabled = true;
        SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
        SettingsData settings = settingsCollection.get("OPTION_ROOT_CONFLICTS_SETTINGS");
        if (settings != null) {
            enabled = settings.getBoolean("FeatureEnabled", true);
        }
        return enabled;
    }

    private final static String listSplitString = "-:-";

    public OptionConflictData() {
    }

    public OptionConflictData(String settingsData) {
        loadFromString(settingsData);
    }

    public boolean hasConflict() {
        return hasConflict(false);
    }

    /**
     * With ignoreFeature true the user settings are not read, so both the feature switch and
     * RootsDisabled are bypassed.
     */
    public boolean hasConflict(boolean ignoreFeature) {
        boolean enabled = true;
        boolean disableRoots = false;
        if (!ignoreFeature) {
            SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
            SettingsData settings = settingsCollection.get("OPTION_ROOT_CONFLICTS_SETTINGS");
            if (settings != null) {
                enabled = settings.getBoolean("FeatureEnabled", true);
            }
            if (settings != null) {
                disableRoots = settings.getBoolean("RootsDisabled", false);
            }
        }
        if (enabled) {
            // && binds tighter than ||, so this reads exchangeCount > 1 || (rootCount > 1 &&
            // !disableRoots): two exchanges count as a conflict either way, two roots only when
            // roots are not disabled. For example exchangeCount 1, rootCount 2 and disableRoots
            // true gives false.
            return (exchangeCount > 1 || rootCount > 1 && !disableRoots);
        } else {
            return false;
        }
    }

    public List<OptionConflictNode> getNodes() {
        return nodes;
    }


    /**
     * True if any node accepts the option; an empty list accepts nothing, while a list holding the
     * ALL node accepts any non-null option.
     */
    public boolean isValid(OptionData optionData) {
        boolean valid = false;
        for (OptionConflictNode node : nodes) {
            if (node.isValid(optionData)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    public boolean isValid(OptionRootData optionRootData) {
        boolean valid = false;
        for (OptionConflictNode node : nodes) {
            if (node.isValid(optionRootData)) {
                valid = true;
                break;
            }
        }
        return valid;
    }

    /**
     * Checks only whether an ALL node is present; the nodes' selected flags are not consulted.
     */
    public boolean isAllSelected() {
        boolean all = false;
        for (OptionConflictNode node : nodes) {
            if (node.getNodeType() == NodeType.ALL) {
                all = true;
                break;
            }
        }
        return all;
    }


    /**
     * Skips a null list and any node already present by equals, so an exchange or root seen twice
     * is counted once; the list is sorted again after merging.
     */
    public void add(List<OptionConflictNode> list) {
        if (list != null) {
            for (OptionConflictNode node : list) {
                if (!nodes.contains(node)) {
                    nodes.add(node);
                    switch (node.getNodeType()) {
                        case EXCHANGE:
                            exchangeCount++;
                            break;
                        case ROOT:
                            rootCount++;
                            break;
                    }
                }
            }
        }
        sort();
    }


    /**
     * A null argument leaves the nodes as they are, though they are still sorted.
     */
    public void add(OptionConflictData allOptionConflictData) {
        if (allOptionConflictData != null) {
            add(allOptionConflictData.nodes);
        }
        sort();
    }


    public void loadFromString(String settingsData) {
        // Appends to the existing nodes without sorting. The "" that toSaveString gives for no
        // nodes loads no nodes.
        if (settingsData.isEmpty()) {
            return;
        }
        // "-:-" has no regex metacharacters, so split treats it literally; a malformed entry makes
        // the node constructor throw, leaving the entries before it already added.
        for (String nodeData : settingsData.split(listSplitString)) {
            OptionConflictNode node = new OptionConflictNode(nodeData);
            if (!nodes.contains(node)) {
                nodes.add(node);
                switch (node.getNodeType()) {
                    case EXCHANGE:
                        exchangeCount++;
                        break;
                    case ROOT:
                        rootCount++;
                        break;
                }
            }
        }
    }


    /**
     * Joins the nodes' save strings with the same separator loadFromString splits on, so a saved
     * list reloads into equal nodes.
     */
    public String toSaveString() {
        if (nodes.size() >= 1) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder = strBuilder.append(nodes.get(0).toSaveString());
            for (int i = 1; i < nodes.size(); i++) {
                strBuilder.append(listSplitString).append(nodes.get(i).toSaveString());
            }
            return strBuilder.toString();
        }
        return "";
    }

    public String toString() {
        if (nodes.size() >= 1) {
            StringBuilder strBuilder = new StringBuilder();
            strBuilder = strBuilder.append(nodes.get(0).toString());
            for (int i = 1; i < nodes.size(); i++) {
                strBuilder.append(", ").append(nodes.get(i).toString());
            }
            return strBuilder.toString();
        }
        return "";
    }


    /**
     * Replaces the whole list rather than appending: it clears nodes and counts, adds the ALL
     * node, then adds each option's exchange node and its root node under that exchange. For
     * example, two options on one exchange with roots ABC and XYZ give ALL, one EXCHANGE and two
     * ROOT nodes, so exchangeCount is 1 and rootCount is 2.
     */
    public void add(OptionData[] options) {
        nodes.clear();
        exchangeCount = 0;
        rootCount = 0;
        nodes.add(new OptionConflictNode());
        for (OptionData option : options) {

            OptionConflictNode exchangeNode = new OptionConflictNode(option.getExchangeInt());
            OptionConflictNode rootNode = new OptionConflictNode(option.getChainConflictRootSymbol(), option.getExchangeInt());

            if (!nodes.contains(exchangeNode)) {
                nodes.add(exchangeNode);
                exchangeCount++;
            }
            if (!nodes.contains(rootNode)) {
                nodes.add(rootNode);
                rootCount++;
            }
        }
        sort();
    }

    private void sort() {
        Collections.sort(nodes);
    }

}
