package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.data.algoGenetics.AGModel;

import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Builds the destination menu.
 */
public class DestMenuBuilder {
    /**
     * The two spaces on each side let isSubCat tell a group menu apart from a destination name.
     */
    private static final String SUBCAT_DELIM = "  to  ";

    /**
     * Create a menu for destinations. This menu is built from the children of the destination root
     * of the palette panel. If there are many destinations, they are segregated into sub-menus labeled
     * 'first  to  last'.
     * @param palettePanel AGPalettePanel holding the destination tree
     * @param handler DestMenuHandler used to add menu item to the destination menu
     * @param destMenu JComponent the root of the menu tree.
     * @param listener ActionListener listens for selection of the menu items.
     * @return JComponent the root of the menu tree.
     */
    public static JComponent createDestMenu(AGPalettePanel palettePanel, DestMenuHandler handler,
                                            JComponent destMenu, ActionListener listener) {
        DefaultMutableTreeNode destRoot = palettePanel.getDestRoot();

        // number of destinations per sub category
        int magicNumber = 15;

        if (destRoot.getChildCount() < 2 * magicNumber) {
            // A value of 1 turns grouping off, because every branch below also checks magicNumber
            // > 1.
            magicNumber = 1;
        }

        JComponent subCatMenu = destMenu;
        boolean forceNewSubCat = false;

        for (int i = 0; i < destRoot.getChildCount(); i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) destRoot.getChildAt(i);
            // Every destination child must carry a String user object, or this cast throws.
            String nodeName = (String) childNode.getUserObject();

            // a flex destination node with a single child is not added to the menu
            if (AGModel.FLEX_DEST_NAME.equals(nodeName) && (childNode.getChildCount() == 1)) {
                // the next item should start a new sub category, so we need to set this flag
                if(magicNumber > 1) {
                    // With grouping on, the item after a skipped flex node opens a new group even
                    // when its index is not a multiple of magicNumber.
                    forceNewSubCat = true;
                }
            }
            else {

                // depending on the # of categories, we will need to break the menu down in to groups
                if (forceNewSubCat ||
                    ((magicNumber > 1) && (i % magicNumber == 0))) {
                    // The end index is clipped to the child count, so the last group is labelled
                    // with the last child.
                    int nextBoundary = (i / magicNumber + 1) * magicNumber;
                    int end = (nextBoundary > destRoot.getChildCount()) ? destRoot.getChildCount() : nextBoundary;
                    DefaultMutableTreeNode endNode = (DefaultMutableTreeNode) destRoot.getChildAt((end - 1));

                    subCatMenu = new JMenu(nodeName + SUBCAT_DELIM + (String) endNode.getUserObject());
                    destMenu.add(subCatMenu);

                    // reset
                    forceNewSubCat = false;
                }

                addDestToMenu(handler, subCatMenu, childNode, listener);
            }
        }

        return destMenu;
    }

    /**
     * Adds the destination to the menu. If it is hierachical, create a nested menu
     * @param handler DestMenuHandler used to add menu item to the destination menu
     * @param parentMenu JMenu the menu to which the children will be added
     * @param dest DefaultMutableTreeNode the destination to be added.
     * @param listener ActionListener called when action is fired
     */
    private static void addDestToMenu(DestMenuHandler handler,
                                       JComponent parentMenu,
                                       DefaultMutableTreeNode dest,
                                       ActionListener listener) {
        // Nodes whose user object is not a String are ignored.
        if(dest.getUserObject() instanceof String) {
            String destName = (String) dest.getUserObject();

            if (dest.isLeaf()) {
                handler.addItemToDestMenu(parentMenu, destName, destName, listener);
            }
            else
            {
                // A non-leaf destination becomes a sub-menu whose first item is the destination
                // itself, followed by its children.
                JMenu newDestMenu = new JMenu(destName);
                parentMenu.add(newDestMenu);
                handler.addItemToDestMenu(newDestMenu, destName, destName, listener);
                for(int i = 0; i < dest.getChildCount(); i++) {
                    DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) dest.getChildAt(i);
                    String exDestName = (String) childNode.getUserObject();
                    if(!AGModel.NEW_FLEX_DISPLAY_STRING.equals(exDestName)) {        // skip 'New Flex Destination...'
                        handler.addItemToDestMenu(newDestMenu, destName, exDestName, listener);
                    }
                }
            }
        }
    }

    /*
     * Determine if the specified menuText represents a SUBCAT.
     */
    public static boolean isSubCat(String menuText) {
        if (menuText == null) return false;

        // Any text containing the delimiter counts, including a destination name that happens to
        // contain it.
        if (menuText.contains(SUBCAT_DELIM)) {
            return true;
        }

        return false;
    }
}
