/*
 * Sorted set of template layouts kept in natural order in a TreeSet, with every set operation
 * forwarded to it.
 */
package com.rentazo.fa.view.tm.template;

import com.google.common.collect.ForwardingSortedSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.tm.template.TemplateLayout;

import java.util.SortedSet;

public class TemplateEventList extends ForwardingSortedSet<TemplateLayout>
{
    private final SortedSet<TemplateLayout> templates = Sets.newTreeSet();

    @Override
    protected SortedSet<TemplateLayout> delegate()
    {
        return templates;
    }

    /**
     * Removes any layout that compares equal and then adds the given one, so the new instance
     * replaces the old entry and is placed by its current ordering. Returns the result of add.
     */
    public boolean update(TemplateLayout templateLayout)
    {
        remove(templateLayout);
        return add(templateLayout);
    }
}
