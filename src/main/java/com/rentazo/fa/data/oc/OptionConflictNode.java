/*
 * Represents one option conflict filter entry: ALL, EXCHANGE (an exchange number) or ROOT (a root
 * symbol under an exchange). A node can be parsed from and written to a save string whose fields
 * are joined by "-,-", it tests options and option roots against itself, and it renders a display
 * label from a resource string, an exchange description or the root. equals and hashCode compare
 * roots ignoring case, so the contains checks in OptionConflictData remove duplicates, and
 * compareTo gives the display order. Only the selected flag can change after construction.
 */
package com.rentazo.fa.data.oc;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

public class OptionConflictNode implements Comparable<OptionConflictNode> {
    /**
     * Resources are looked up once, when the class is initialised, so the ALL label is fixed for
     * the life of the class.
     */
    private static ResourceHandler stringResources = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String ALL_OPTION_ROOTS = stringResources.getString("OCD_AllOptionRoots");

    private final static String nodeSplitString = "-,-";

    private final OptionConflictData.NodeType nodeType;
    private final int exchange;
    private final String root;

    private boolean selected = false;

    public OptionConflictNode() {
        nodeType = OptionConflictData.NodeType.ALL;
        // ALL nodes carry exchange -1 and no root; equals and compareTo ignore both for this type.
        exchange = -1;
        root = null;
    }

    public OptionConflictNode(String settingsData) {

        // Accepted forms are ALL, EXCHANGE-,-<int> and ROOT-,-<int>-,-<root>, with the type
        // matched ignoring case and any fields after ALL ignored. A wrong field count throws
        // IllegalArgumentException, and a non-numeric exchange throws NumberFormatException from
        // Integer.valueOf.
        String[] data = settingsData.split(nodeSplitString);
        if ("ALL".equalsIgnoreCase(data[0])) {
            nodeType = OptionConflictData.NodeType.ALL;
            exchange = -1;
            root = null;
        } else if ("EXCHANGE".equalsIgnoreCase(data[0]) && data.length == 2) {
            exchange = Integer.valueOf(data[1]);
            nodeType = OptionConflictData.NodeType.EXCHANGE;
            root = null;
        } else if ("ROOT".equalsIgnoreCase(data[0]) && data.length == 3) {
            exchange = Integer.valueOf(data[1]);
            nodeType = OptionConflictData.NodeType.ROOT;
            root = data[2];
        } else {
            throw new IllegalArgumentException(settingsData + " not a valid OptionConflictNode String");
        }

    }

    public OptionConflictNode(int exchange) {
        nodeType = OptionConflictData.NodeType.EXCHANGE;
        this.exchange = exchange;
        root = null;
    }

    public OptionConflictNode(String root, int parentExchange) {
        nodeType = OptionConflictData.NodeType.ROOT;
        this.exchange = parentExchange;
        this.root = root.toString();
    }

    public OptionConflictData.NodeType getNodeType() {
        return nodeType;
    }


    public int getExchange() {
        return exchange;
    }


    public String getRootString() {
        return root;
    }


    public boolean isSelected() {
        return selected;
    }


    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    /**
     * A null option is never valid; ROOT needs the same exchange and a root that matches the
     * option's chain conflict root ignoring case.
     */
    public boolean isValid(OptionData optionData) {
        if (optionData != null) {
            switch (nodeType) {
                case ALL:
                    return true;
                case EXCHANGE:
                    return optionData.getExchangeInt() == exchange;
                case ROOT:
                    return optionData.getExchangeInt() == exchange &&
                            root != null && root.equalsIgnoreCase(optionData.getChainConflictRootSymbol());
                default:
                    return true;    // shouldn't happen
            }
        }
        return false;
    }


    /**
     * Same rules as for OptionData, using the root's exchange and its root symbol string.
     */
    public boolean isValid(OptionRootData optionRootData) {
        if (optionRootData != null) {
            switch (nodeType) {
                case ALL:
                    return true;
                case EXCHANGE:
                    return optionRootData.getRootExchange() == exchange;
                case ROOT:
                    return optionRootData.getRootExchange() == exchange &&
                            optionRootData.getRootSymbolString() != null &&
                            optionRootData.getRootSymbolString().equalsIgnoreCase(root);
                default:
                    return true;    // shouldn't happen
            }
        }
        return false;
    }


    /**
     * Any two ALL nodes are equal, EXCHANGE nodes compare exchange numbers, and ROOT nodes compare
     * exchange and root ignoring case. The selected flag plays no part, so contains finds a node
     * whatever its selection.
     */
    public boolean equals(Object o) {
        if (o instanceof OptionConflictNode) {
            OptionConflictNode in = (OptionConflictNode) o;
            if (in.nodeType == nodeType) {
                switch (in.nodeType) {
                    case ALL:
                        return true;
                    case EXCHANGE:
                        return in.exchange == exchange;
                    case ROOT:
                        return in.exchange == exchange &&
                                in.root != null && in.root.equalsIgnoreCase(root);
                    default:
                        return true;    // shouldn't happen
                }
            } else
                return false;
        }
        return false;
    }


    /**
     * Combines type, exchange and a case-folded root hash so that nodes equal under equals hash
     * alike; every ALL node has exchange -1 and a null root, so they share one hash.
     */
    public int hashCode() {
        int hash = nodeType.hashCode();
        hash = hash * 31 + exchange;
        if (root != null) {
            // Fold case per code point so roots that are equal ignoring case hash alike.
            int rootHash = 0;
            for (int i = 0; i < root.length(); ) {
                int cp = root.codePointAt(i);
                rootHash = rootHash * 31 + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
            hash = hash * 31 + rootHash;
        } else {
            hash = hash * 31 + "null".hashCode();
        }
        return hash;
    }


    /**
     * Reverses the settings-string constructor: a ROOT node for exchange 5 and root ABC writes
     * ROOT-,-5-,-ABC, which parses back into an equal node.
     */
    public String toSaveString() {
        switch (nodeType) {
            case ALL:
                return nodeType.toString();
            case EXCHANGE:
                return nodeType.toString() + nodeSplitString + String.valueOf(exchange);
            case ROOT:
                return nodeType.toString() + nodeSplitString + String.valueOf(exchange) + nodeSplitString + root;
            default:
                return nodeType.toString();
        }
    }


    public String toString() {
        switch (nodeType) {
            case ALL:
                return ALL_OPTION_ROOTS;
            case EXCHANGE:
                // The label is the exchange description that ExchangeCode looks up for this
                // exchange number.
                return ExchangeCode.getExchangeCode(exchange).getExchangeDescription();
            case ROOT:
                return root;
            default:
                return ALL_OPTION_ROOTS;
        }
    }


    public int compareTo(OptionConflictNode o) {
        // ALL first, then grouped by exchange (descending), each exchange before its roots, roots by name.
        if (nodeType == OptionConflictData.NodeType.ALL) {
            if (o.nodeType == OptionConflictData.NodeType.ALL) {
                return 0;
            } else {
                return -1;
            }
        } else if (nodeType == OptionConflictData.NodeType.EXCHANGE) {
            if (o.nodeType == OptionConflictData.NodeType.ALL) {
                return 1;
            } else if (o.nodeType == OptionConflictData.NodeType.EXCHANGE) {
                // Subtracting puts larger exchange numbers first: this exchange 3 against the
                // other's 7 gives 4, so this node sorts after.
                return o.exchange - exchange;
            } else if (o.exchange != exchange) {
                return o.exchange - exchange;
            } else {
                return -1;
            }
        } else {
            // ROOT
            if (o.nodeType == OptionConflictData.NodeType.ALL) {
                return 1;
            } else if (o.nodeType == OptionConflictData.NodeType.EXCHANGE) {
                if (o.exchange != exchange) {
                    return o.exchange - exchange;
                } else {
                    return 1;
                }
            } else if (o.exchange == exchange) {
                // Roots on one exchange are ordered with case-sensitive String.compareTo, so "ABC"
                // sorts before "abc" even though equals treats them as the same root.
                return root.compareTo(o.root);
            } else {
                return o.exchange - exchange;
            }
        }
    }

}
