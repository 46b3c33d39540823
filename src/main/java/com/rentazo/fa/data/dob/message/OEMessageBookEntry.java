/*
 * Holds one named constant value and whether its name marks it as an OE field.
 */
package com.rentazo.fa.data.dob.message;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

final class OEMessageBookEntry
{
    private final Integer id;
    private final String name;
    private final boolean isOEField;

    private OEMessageBookEntry(Integer id, String name, boolean isOEField)
    {
        this.id = id;
        this.name = name;
        this.isOEField = isOEField;
    }

    Integer getId()
    {
        return id;
    }

    String getName()
    {
        return name;
    }

    boolean isOEField()
    {
        return isOEField;
    }

    public String toString()
    {
        return MoreObjects.toStringHelper(OEMessageBookEntry.class)
                .add("id", id)
                .add("name", name)
                .add("isOEField", isOEField)
                .toString();
    }

    /**
     * A name starting with any of these prefixes marks an OE field; the set is public and is read
     * on every buildEntry call.
     */
    static public ImmutableSet<String> OEFIELD_PATTERNS = ImmutableSet.of("iOE",
            "dOE",
            "sz",
            "bOE",
            "mpiOE",
            "sOE",
            "sz");

    static OEMessageBookEntry buildEntry(Integer id, String name)
    {
        for (String pattern : OEFIELD_PATTERNS)
        {
            // The first matching prefix decides; "EMPTY" matches none, so the ID 0 entry is a type
            // entry, not an OE field.
            if (name.startsWith(pattern)) return new OEMessageBookEntry(id, name, true);
        }
        return new OEMessageBookEntry(id, name, false);
    }
}
