/*
 * Collects toolbar items and flattens them into one Hashtable. One entry maps the toolbar name to
 * an order string of item names, and each item adds its own key/value map. Callers chain
 * newBuilder, addToolbarName and addItem, then call build, and the order of the addItem calls sets
 * the order string.
 */
package com.rentazo.fa.toolbar;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Hashtable;
import java.util.List;

public class ClassResourceTableBuilder {

    private String name;
    private final List<ToolbarMenuItem> items = Lists.newArrayList();

    private ClassResourceTableBuilder() {

    }

    public static final ClassResourceTableBuilder newBuilder() {
        return new ClassResourceTableBuilder();
    }

    public ClassResourceTableBuilder addToolbarName(String name) {
        this.name = Strings.nullToEmpty(name);
        return this;
    }

    public ClassResourceTableBuilder addItem(ToolbarMenuItem item) {
        if (item != null)
            items.add(item);
        return this;
    }

    public Hashtable<String, Object> build() {
        // Sized for MAX_ITEM_SIZE keys per item plus the order entry, so three items give 9 * 3 +
        // 1 = 28.
        final Hashtable<String, Object> table = new Hashtable<String, Object>(ToolbarMenuItem.MAX_ITEM_SIZE * items.size() + 1);

        table.put(Strings.nullToEmpty(name), buildToolbarOrder());

        // putAll overwrites equal keys, so an item added twice leaves one set of entries but
        // appears twice in the order string.
        for (final ToolbarMenuItem item : items)
            table.putAll(item.asMap());

        return table;
    }

    private final String buildToolbarOrder() {
        final StringBuilder sb = new StringBuilder("- ");
        // Items help and preferences yield "- help preferences"; with no items the result is just
        // "- ".
        return Joiner.on(" ").appendTo(sb, Iterables.transform(items, names)).toString();
    }

    private static final Function<ToolbarMenuItem, String> names = new Function<ToolbarMenuItem, String>() {

        @Override
        public String apply(ToolbarMenuItem item) {
            return item == null ? "NO NAME" : item.getName();
        }

    };

}
