/*
 * Builds, once at class load, an index from integer value to the names of the public static int
 * constants of OEMessageInfo, and answers name lookups from it. OEMessageBookEntry classes each
 * entry as an OE field or a type entry, and the find methods split a value's entries along that
 * line. findAllNames lists type names before OE names. When several constants share a value, all
 * of them appear under that value.
 */
package com.rentazo.fa.data.dob.message;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEMessageInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

public final class OEMessageBook
{
    final static OEMessageBook INSTANCE = buildFields();

    private final ImmutableMultimap<Integer, OEMessageBookEntry> fields;

    private OEMessageBook(ImmutableMultimap<Integer, OEMessageBookEntry> fields)
    {
        this.fields = fields;
    }

    public List<OEMessageBookEntry> findTypeFields(int id)
    {
        // Each call builds new lists, so callers may modify the result without touching the index.
        final List<OEMessageBookEntry> copies = Lists.newArrayList(fields.get(id));
        final List<OEMessageBookEntry> entries = Lists.newArrayList();
        for (OEMessageBookEntry copy : copies)
        {
            if (!copy.isOEField()) entries.add(copy);
        }
        return entries;
    }

    public List<OEMessageBookEntry> findOEFields(int id)
    {
        final List<OEMessageBookEntry> copies = Lists.newArrayList(fields.get(id));
        final List<OEMessageBookEntry> entries = Lists.newArrayList();
        for (OEMessageBookEntry copy : copies)
        {
            if (copy.isOEField()) entries.add(copy);
        }
        return entries;
    }

    public List<String> findAllNames(int id)
    {
        final List<String> names = Lists.newArrayList();
        names.addAll(findTypeNames(id));
        names.addAll(findOENames(id));
        return names;
    }

    public List<String> findTypeNames(int id)
    {
        // Lists.transform returns a lazy view that maps entries through NAME_FUNCTION on each
        // read.
        return Lists.transform(findTypeFields(id), NAME_FUNCTION);
    }

    public List<String> findOENames(int id)
    {
        return Lists.transform(findOEFields(id), NAME_FUNCTION);
    }

    public String toString()
    {
        // Reached when reflection failed and buildEmpty was used, since the normal build always
        // holds at least the EMPTY entry.
        if (fields.isEmpty()) return "PhoneBook.Empty";
        return MoreObjects.toStringHelper(OEMessageBook.class)
                .add("fields", fields.size())
                .toString();
    }

    /**
     * Indexes the static int constants of {@link OEMessageInfo} by value, using reflection.
     */
    public static OEMessageBook buildFields()
    {
        final List<Field> fields = Lists.newArrayList(OEMessageInfo.class.getFields());
        final ImmutableMultimap.Builder<Integer, OEMessageBookEntry> builder = ImmutableMultimap.builder();
        // ID 0 is always named EMPTY and any constant whose value is 0 is skipped below, so
        // findAllNames(0) gives only ["EMPTY"].
        builder.put(0, OEMessageBookEntry.buildEntry(0, "EMPTY"));
        for (Field field : fields)
        {
            try
            {
                final String name = field.getName();
                if (field.getType() == Integer.TYPE && Modifier.isStatic(field.getModifiers()))
                {
                    // A null target is allowed because only static fields reach this read.
                    final int id = field.getInt(null);
                    if (id == 0) continue;
                    builder.put(id, OEMessageBookEntry.buildEntry(id, name));
                }
            }
            catch (IllegalArgumentException | IllegalAccessException e)
            {
                // Any reflective failure discards what was gathered and yields a book with no
                // entries at all, not even EMPTY.
                return buildEmpty();
            }
        }
        return new OEMessageBook(builder.build());
    }

    private static OEMessageBook buildEmpty()
    {
        final ImmutableMultimap.Builder<Integer, OEMessageBookEntry> builder = ImmutableMultimap.builder();
        return new OEMessageBook(builder.build());
    }

    private static final Function<OEMessageBookEntry, String> NAME_FUNCTION = new Function<OEMessageBookEntry, String>()
    {
        public String apply(OEMessageBookEntry entry)
        {
            return entry == null ? null : entry.getName();
        }
    };
}
