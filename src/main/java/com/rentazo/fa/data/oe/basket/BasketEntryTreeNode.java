package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.data.SettingsData;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The base class of the order basket implementation.
 *
 */
public class BasketEntryTreeNode extends DefaultMutableTreeNode {

    /**
     * The single-argument constructor gives the node this empty name.
     */
    protected static final String EMPTY_STRING = "";

    /**
     * The application name of this basket.
     */
    protected String name = EMPTY_STRING;

    /**
     * A unique identifier for the basket
     */
    protected String iD;

    /**
     * The list of <code>BasketEntry</code>s under this tree node
     */
    protected BasketEntryList entryList;


    /**
     * Creates a <code>BasketEntryTreeNode</code> with the given unique identifier
     *
     * @param iD the unique identifier for this tree node
     */
    public BasketEntryTreeNode( String iD ) {
        this(iD, EMPTY_STRING);
    }

    /**
     * Creates a <code>BasketEntryTreeNode</code> with the given unique identifier and name
     *
     * @param iD the unique identifier for this tree node
     * @param name the name to set
     */
    public BasketEntryTreeNode( String iD, String name ) {
        setID(iD);
        setName(name);
    }

    /**
     * Returns a <code>String</code> representation of this node
     *
     * @return {@link #getName()} as the representation of this node
     */
    @Override
    public String toString() {
        // Tree views display the node by this text, so a node's name is its label.
        return getName();
    }

    /**
     * Returns the application name of this basket
     *
     * @return the application name of this basket
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the application name of this basket
     *
     * @param name the application name of this basket
     */
    public void setName( String name ) {
        this.name = name;
    }

    /**
     * Returns the unique identifier of this tree node
     *
     * @return the unique identifier of this tree node
     */
    public String getID() {
        return iD;
    }

    /**
     * Sets the unique identifier of this tree node
     *
     * @param id the unique identifier of this tree node
     */
    public void setID( String id ) {
        this.iD = id;
    }

    /**
     * Returns this tree node's list of BasketEntry
     *
     * @return this tree node's list of BasketEntry
     */
    public BasketEntryList getEntryList() {
        return entryList;
    }

    /**
     * Sets the list of BasketEntry for this tree node
     *
     * @param entryList this tree node's list of BasketEntry
     */
    public void setEntryList(BasketEntryList entryList) {
        this.entryList = entryList;
    }

    /**
     * Adds the entries of the given <code>BasketEntryList</code> to this node's entry list,
     * creating the entry list if needed
     * 
     * @param sliceEntryList The list to add
     * @param level The level of the <code>BasketEntryLevel</code>
     */
    public void addEntryListSameSSA(BasketEntryList sliceEntryList, int level) {
        // The entry list is created on first use, so a node may hold entries without setEntryList
        // ever being called.
        if (entryList == null) {
            entryList = new BasketEntryList();
        }
        entryList.addEntryListSameSSA(sliceEntryList, level);
    }

    /**
     * Loads the basket; does nothing in this class
     * 
     * @param name the name of the basket
     * @param layout the value object to load
     */
    public void loadBasket(String name, SettingsData layout) {
    }

    /**
     * Save the basket with the given layout
     * 
     * @param name Name of the basket to save
     * @param layout The <code>SettingsData</code> to save
     */
    public void saveBasket(String name, SettingsData layout) {
        BasketEntryList basketEntryList =  getEntryList();

        // A node with no entry list writes nothing to the layout.
        if( basketEntryList != null ) {
            basketEntryList.saveLayout(name, layout);
        }
    }

    /**
     * Clean up this <code>BaksetEntryTreeNode</code> and recursivly call cleanup on its children
     */
    public void cleanup() {
        // The node's own entries are released before its children are visited.
        if ( entryList != null) {
            entryList.cleanup();
            entryList = null;
        }

        for (int i=0; i<getChildCount(); i++) {
            // Every child must be a BasketEntryTreeNode; any other child type makes this cast
            // throw.
            BasketEntryTreeNode treeNode = (BasketEntryTreeNode) getChildAt(i);
            treeNode.cleanup();
        }
        // Children are detached only after all of them have been cleaned up.
        removeAllChildren();
    }
}
