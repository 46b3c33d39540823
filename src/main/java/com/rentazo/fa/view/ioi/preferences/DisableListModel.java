/*
 * List model that keeps every item in dataList and marks some of them disabled through
 * disableList. When showDisabled is false, disabled items are hidden and view indices count only
 * enabled items. getIndex, getSize and getRawIndex translate between view positions and stored
 * positions. Mutators change one of the two lists and fire an event, mostly over the whole current
 * range rather than only the rows that changed.
 */
package com.rentazo.fa.view.ioi.preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractListModel;

public class DisableListModel<E> extends AbstractListModel {

    /**
     * Stored order is display order. Duplicates are allowed, and disabled status is matched with
     * equals, so equal items share it.
     */
    private final List<E> dataList = new ArrayList<E>();
    private final List<E> disableList = new ArrayList<E>();
    private boolean showDisabled = true;

    public DisableListModel(List<E> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    public DisableListModel(E[] list) {
        for (E item : list) {
            dataList.add(item);
        }
    }

    public E getIndex(int index) {
        return showDisabled ? dataList.get(index) : getFirstEnabledIndexFrom(index);
    }

    /**
     * Walks the list until index + 1 enabled items have been counted and returns the last item
     * visited. For example, with [A, B(disabled), C] and index 1: A counts 1, B is skipped, C
     * counts 2, so C is returned. Past the end, the last stored item is returned even if it is
     * disabled.
     */
    private E getFirstEnabledIndexFrom(int index) {
        int enabledIndex = 0;
        Iterator<E> iterator = dataList.iterator();
        E item = null;
        while (iterator.hasNext() && enabledIndex <= index) {
            item = iterator.next();
            if (!isDisabled(item)) {
                enabledIndex++;
            }
        }
        return item;
    }

    /**
     * Maps a view index to a stored index; with [A, B(disabled), C] hidden, view 1 maps to stored
     * 2. A view index with no match falls back to the last stored position.
     */
    private int getRawIndex(int index) {
        if (showDisabled) {
            return index;
        }
        int enabledIndex = 0;
        for (int i = 0; i < dataList.size(); i++) {
            if (!isDisabled(dataList.get(i))) {
                if (enabledIndex == index) {
                    return i;
                }
                enabledIndex++;
            }
        }
        return dataList.size() - 1;
    }

    public int getSize() {
        return showDisabled ? dataList.size() : getDisabledSize();
    }

    /**
     * Despite the name, counts enabled items; this is the visible size when disabled items are
     * hidden.
     */
    private int getDisabledSize() {
        int numEnabled = 0;
        for (E item : dataList) {
            if (!isDisabled(item)) {
                numEnabled++;
            }
        }
        return numEnabled;
    }

    public void add(E item) {
        dataList.add(item);
        // Reports the whole list as added rather than only the new row.
        super.fireIntervalAdded(this, 0, getSize() - 1);
    }

    public void delete(E item) {
        dataList.remove(item);
        super.fireIntervalRemoved(this, 0, getSize() - 1);
    }

    public void replaceAll(List<E> list) {
        dataList.clear();
        dataList.addAll(list);
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    public void clearDataList() {
        dataList.clear();
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    public void removeAll(List<E> list) {
        dataList.removeAll(list);
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    public List<E> getDataList() {
        return dataList;
    }

    /**
     * Appends without firing any event, so listeners are not told of the new items.
     */
    public void addArrayList(E[] list) {
        for (E item : list) {
            dataList.add(item);
        }
    }

    /**
     * Only the new rows are reported, and nothing is fired when no rows were added. For example,
     * 3 items plus 2 more fires the range 3 to 4.
     */
    public void addList(List<E> list) {
        int oldSize = getSize();
        dataList.addAll(list);
        int newSize = getSize();
        if (newSize > oldSize) {
            super.fireIntervalAdded(this, oldSize, newSize - 1);
        }
    }

    /**
     * Disabled items are dropped, so the result can be shorter than indices.
     */
    public List<E> getSelectionList(int[] indices) {
        ArrayList<E> subList = new ArrayList<E>(indices.length);
        for (int index : indices) {
            E item = getIndex(index);
            if (!isDisabled(item)) {
                subList.add(item);
            }
        }
        return subList;
    }

    /**
     * Adds to the current disabled items instead of replacing them; removeDisabledList then
     * removes every equal copy.
     */
    public void setDisabledList(List<E> list) {
        disableList.addAll(list);
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    public void removeDisabledList(List<E> list) {
        disableList.removeAll(list);
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    public void clearDisabledList() {
        disableList.clear();
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    public boolean isDisabled(Object item) {
        return disableList.contains(item);
    }

    public void setShowDisabled(boolean showDisabled) {
        this.showDisabled = showDisabled;
        fireContentsChanged(this, 0, getSize() - 1);
    }

    public boolean getShowDisabled() {
        return showDisabled;
    }

    public Object getElementAt(int index) {
        return getIndex(index);
    }

    /**
     * Each row above 0 swaps with the visible row above it. Stored positions come from
     * getRawIndex, so hidden disabled items stay where they are. Indices are handled in array
     * order. For example, {1, 2} on [A, B, C] gives [B, A, C], then [B, C, A], and returns {0, 1}.
     * A row already at 0 stays put and its result entry is 0.
     */
    public int[] shiftUp(int[] indices) {
        E moveMe, peon;
        int newIndex;
        int[] newIndexList = new int[indices.length];
        for (int index = 0; index < indices.length; index++) {
            int rowIndex = indices[index];
            if (0 < rowIndex) {
                newIndex = rowIndex - 1;
                moveMe = getIndex(rowIndex);
                peon = getIndex(newIndex);
                dataList.set(getRawIndex(rowIndex), peon);
                dataList.set(getRawIndex(newIndex), moveMe);
                newIndexList[index] = newIndex;
            }
        }
        super.fireContentsChanged(this, 0, getSize() - 1);
        return newIndexList;
    }

    /**
     * Mirror of shiftUp. The last visible row stays put, and its result entry is left at 0 rather
     * than its own index.
     */
    public int[] shiftDown(int[] indices) {
        E moveMe, peon;
        int newIndex;
        int[] newIndexList = new int[indices.length];
        for (int index = 0; index < indices.length; index++) {
            int rowIndex = indices[index];
            if (rowIndex < getSize() - 1) {
                newIndex = rowIndex + 1;
                moveMe = getIndex(rowIndex);
                peon = getIndex(newIndex);
                dataList.set(getRawIndex(rowIndex), peon);
                dataList.set(getRawIndex(newIndex), moveMe);
                newIndexList[index] = newIndex;
            }
        }
        super.fireContentsChanged(this, 0, getSize() - 1);
        return newIndexList;
    }
}
