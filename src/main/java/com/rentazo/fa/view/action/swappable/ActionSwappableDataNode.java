/*
 * A selectable entry that holds an ordered list of toolbars, with subclasses supplying its key and
 * its display name. Append and insert skip a toolbar the list already contains, while replace
 * leaves it as that single toolbar. Ordering and equality both compare names case-insensitively,
 * so nodes whose names differ only in case count as equal, and contains checks on node lists rely
 * on this.
 */
package com.rentazo.fa.view.action.swappable;

import java.util.ArrayList;
import java.util.Vector;

public abstract class ActionSwappableDataNode implements Comparable<ActionSwappableDataNode> {

    private Vector<ActionSwappableToolbarInfo> toolbarList = new Vector<ActionSwappableToolbarInfo>();
    private boolean selected = false;

    public void appendToolbarInformation(ActionSwappableToolbarInfo newToolbar) {
        if (!toolbarList.contains(newToolbar)) {
            toolbarList.add(newToolbar);
        }
    }

    public void insertToolbarInformation(ActionSwappableToolbarInfo newToolbar) {
        if (!toolbarList.contains(newToolbar)) {
            toolbarList.add(0, newToolbar);
        }
    }

    /**
     * Leaves exactly one entry, whatever the list held before.
     */
    public void replaceToolbarInformation(ActionSwappableToolbarInfo newToolbar) {
        toolbarList.clear();
        toolbarList.add(newToolbar);
    }

    public void removeToolbarInformation(ActionSwappableToolbarInfo newToolbar) {
        toolbarList.remove(newToolbar);
    }

    public void clearToolbarInformation() {
        toolbarList.clear();
    }

    public int getToolbarListSize() {
        return toolbarList.size();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract String getKey();

    public abstract String getName();

    /**
     * Joins the display names in order, such as "A, B"; an empty list gives null, which toString
     * then shows as "name=null".
     */
    public String getDisplayToolbarList() {
        if (toolbarList.size() > 0) {
            StringBuilder s = new StringBuilder(toolbarList.get(0).getDisplayName());
            for (int i = 1; i < toolbarList.size(); i++) {
                s = s.append(", ").append(toolbarList.get(i).getDisplayName());
            }
            return s.toString();
        }

        return null;
    }

    public ArrayList<String> getToolbarUIDs() {
        ArrayList<String> uids = new ArrayList<String>();

        for (ActionSwappableToolbarInfo toolbarInfo : toolbarList) {
            uids.add(toolbarInfo.getUID());
        }

        return uids;
    }

    /**
     * Equality follows compareTo, so a subclass that overrides compareTo also changes what equals,
     * and therefore contains, match.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ActionSwappableDataNode) {
            return compareTo((ActionSwappableDataNode) obj) == 0;
        }
        return super.equals(obj);
    }

    public int compareTo(ActionSwappableDataNode o) {
        if (o != null) {
            return this.getName().compareToIgnoreCase(o.getName());
        }

        return -1;
    }

    public String toString() {
        return this.getName() + "=" + this.getDisplayToolbarList();
    }
}
