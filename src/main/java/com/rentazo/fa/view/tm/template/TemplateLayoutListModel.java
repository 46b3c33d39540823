/*
 * Acts as both a mutable List and a Swing ListModel over one ArrayList, so code edits it with list
 * calls and a JList redraws. Each overridden mutator runs the list's own operation and then fires
 * one contentsChanged event covering the whole list. Because set is not overridden, moveUp and
 * moveDown fire once themselves after their two swaps. insertAt supports drag reordering by adding
 * at the target and then removing the old copy.
 */
package com.rentazo.fa.view.tm.template;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class TemplateLayoutListModel extends ForwardingList<TemplateLayout> implements ListModel<TemplateLayout>
{
    private final List<TemplateLayout> delegate;
    /**
     * Insertion-ordered set, so a listener registered twice is notified once, and listeners are
     * called in registration order.
     */
    private final LinkedHashSet<ListDataListener> listeners;

    public TemplateLayoutListModel()
    {
        this.delegate = new ArrayList<>();
        this.listeners = new LinkedHashSet<>();
    }

    @Override
    protected List<TemplateLayout> delegate()
    {
        return delegate;
    }

    @Override
    public TemplateLayout getElementAt(int index)
    {
        return delegate.get(index);
    }

    @Override
    public void addListDataListener(ListDataListener l)
    {
        listeners.add(l);
    }

    @Override
    public void removeListDataListener(ListDataListener l)
    {
        listeners.remove(l);
    }

    @Override
    public int getSize()
    {
        return delegate.size();
    }

    @Override
    public void add(int index, TemplateLayout element)
    {
        super.add(index, element);
        fireContentsChanged();
    }

    @Override
    public boolean addAll(int index, Collection<? extends TemplateLayout> elements)
    {
        boolean isAdded = super.addAll(index, elements);
        fireContentsChanged();
        return isAdded;
    }

    @Override
    public TemplateLayout remove(int index)
    {
        TemplateLayout removedTemplateLayout = super.remove(index);
        fireContentsChanged();
        return removedTemplateLayout;
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        boolean isChanged = super.removeAll(collection);
        fireContentsChanged();
        return isChanged;
    }

    @Override
    public boolean add(TemplateLayout element)
    {
        boolean isAdded = super.add(element);
        fireContentsChanged();
        return isAdded;
    }

    @Override
    public boolean remove(Object object)
    {
        boolean isRemoved = super.remove(object);
        fireContentsChanged();
        return isRemoved;
    }

    @Override
    public boolean addAll(Collection<? extends TemplateLayout> collection)
    {
        boolean isAdded = super.addAll(collection);
        fireContentsChanged();
        return isAdded;
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        boolean isChanged = super.retainAll(collection);
        fireContentsChanged();
        return isChanged;
    }

    @Override
    public void clear()
    {
        super.clear();
        fireContentsChanged();
    }

    /**
     * Returns, in ascending order, every index whose layout is among dropItems; a layout present
     * twice in the model yields both indices. Example: model [A, B, A] with items [A] gives [0,
     * 2].
     */
    public List<Integer> getItemIndices(ArrayList<TemplateLayout> dropItems)
    {
        Set<TemplateLayout> dropItemsCopy = ImmutableSet.copyOf(dropItems);
        ImmutableList.Builder<Integer> indices = ImmutableList.builder();
        for (int i = 0; i < size(); i++)
        {
            TemplateLayout templateLayout = get(i);
            if (dropItemsCopy.contains(templateLayout))
            {
                indices.add(i);
            }
        }
        return indices.build();
    }

    /**
     * Skips building an event when nobody listens; otherwise it reports the range 0 to size() as
     * changed rather than working out the exact rows.
     */
    private void fireContentsChanged()
    {
        if (listeners.isEmpty())
        {
            return;
        }
        ListDataEvent listDataEvent = new ListDataEvent(this, 0, 0, size());
        for (ListDataListener listener : listeners)
        {
            listener.contentsChanged(listDataEvent);
        }
    }

    public void moveUp(TemplateLayout templateLayout)
    {
        // Example: [A, B, C] with moveUp(B) gives [B, A, C]. A layout not in the list (index -1)
        // or already first is left alone.
        int index = indexOf(templateLayout);
        if (index <= 0)
        {
            return;
        }
        TemplateLayout swap = get(index - 1);
        set(index - 1, templateLayout);
        set(index, swap);
        fireContentsChanged();
    }

    public void moveDown(TemplateLayout templateLayout)
    {
        // Also returns for a layout that is not found or is already last.
        int index = indexOf(templateLayout);
        if (index < 0 || index >= size() - 1)
        {
            return;
        }
        TemplateLayout swap = get(index + 1);
        set(index, swap);
        set(index + 1, templateLayout);
        fireContentsChanged();
    }

    /**
     * Moves or inserts templateLayout so it lands at index, which is first clamped to the range 0
     * to size(). The new copy is added before the old one is removed, so an old position after the
     * target shifts by one. Example: [A, B, C] with insertAt(0, C) first becomes [C, A, B, C]; old
     * index 2 becomes 3, and removing it leaves [C, A, B]. A layout that is not yet present is
     * simply inserted.
     */
    public void insertAt(int index, TemplateLayout templateLayout)
    {
        if (index > size())
        {
            index = size();
        }
        else if (index < 0)
        {
            index = 0;
        }
        int oldIndex = indexOf(templateLayout);
        if (oldIndex == index)
        {
            // same row: noop
            return;
        }
        add(index, templateLayout);
        if (oldIndex > -1)
        {
            if (index < oldIndex)
            {
                // inserting before the old position shifted it by one
                oldIndex++;
            }
            remove(oldIndex);
        }
    }
}
