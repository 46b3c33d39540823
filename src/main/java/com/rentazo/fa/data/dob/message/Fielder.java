/*
 * Turns numeric field IDs and OEField values into display strings using the names in
 * OEMessageBook. A Fielder pairs the shared book with one Format. getNamesAsList(int) looks the
 * names up, and the getNames and getFormatted methods hand those names, plus the field's display
 * string, to the format. ignoreNonOE returns a variant that keeps only OE-prefixed names. The
 * other methods pick this up because they all route through the overridable getNamesAsList(int).
 */
package com.rentazo.fa.data.dob.message;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEField;

import java.util.List;

public class Fielder
{
    private static final OEMessageBook FIELDS = OEMessageBook.INSTANCE;

    private final Format format;

    public static Fielder withFormat(Format format)
    {
        return new Fielder(format);
    }

    private Fielder(Format format)
    {
        this.format = format;
    }

    public final String getNames(int fieldID)
    {
        return format.applyFormat(fieldID, getNamesAsList(fieldID));
    }

    public List<String> getNamesAsList(int fieldID)
    {
        return FIELDS.findAllNames(fieldID);
    }

    public final String getNames(OEField field)
    {
        return getNames(field.getID());
    }

    public final List<String> getNamesAsList(OEField field)
    {
        // A null field yields an empty mutable list rather than a lookup.
        return field == null ? Lists.<String> newArrayList() : getNamesAsList(field.getID());
    }

    public final String getFormatted(OEField field)
    {
        // With the shown formats a null field renders as "[NULL FIELD]".
        if (field == null) return format.buildEmpty();
        final int id = field.getID();
        return format.applyFormat(id, getNamesAsList(id), field.getDisplayString());
    }

    public Fielder ignoreNonOE()
    {
        return new Fielder(format)
        {
            @Override
            public List<String> getNamesAsList(int fieldID)
            {
                return FIELDS.findOENames(fieldID);
            }

            @Override
            public Fielder ignoreNonOE()
            {
                // Only one level of filtering is allowed.
                throw new UnsupportedOperationException("already ignoring non-OE fields");
            }
        };
    }

    public static interface Format
    {
        public String applyFormat(int id, Iterable<String> names);

        public String applyFormat(int id, Iterable<String> names, String value);

        public String formatName(String name);

        public String buildEmpty();
    }

    private abstract static class AbstractFormat implements Format
    {
        /**
         * Skips nulls, so names [A, null, B] give "A,B".
         */
        protected final Joiner joiner = Joiner.on(",").skipNulls();
        protected final Joiner blankJoiner = Joiner.on("").skipNulls();
        /**
         * Puts " : " between names and value and writes a null value as "null", e.g. "[A,B] :
         * null".
         */
        protected final Joiner valueJoiner = Joiner.on(" : ").useForNull("null");

        /**
         * Maps null or empty names to "" before formatName; only OEMESSAGE_FIELD applies it.
         */
        protected final Function<String, String> nameFormat = new Function<String, String>()
        {
            public String apply(String in)
            {
                if (Strings.isNullOrEmpty(in)) return "";
                return formatName(in);
            }
        };

        public String applyFormat(int id, Iterable<String> names, String value)
        {
            final String formattedNames = applyFormat(id, names);
            return valueJoiner.join(formattedNames, value);
        }

        public String formatName(String name)
        {
            return name;
        }

        public String buildEmpty()
        {
            return "[NULL FIELD]";
        }
    }

    public static final Format NO_ID = new AbstractFormat()
    {
        public String applyFormat(int id, Iterable<String> names)
        {
            // Names [A, B] for ID 7 give "[A,B]"; the ID is dropped.
            return blankJoiner.join("[",
                    joiner.join(names),
                    "]");
        }

        public String toString()
        {
            return "Format.NO_ID";
        }
    };

    public static final Format LEFT_ID = new AbstractFormat()
    {
        public String applyFormat(int id, Iterable<String> names)
        {
            // Names [A, B] for ID 7 give "(7)[A,B]".
            return blankJoiner.join("(",
                    Integer.valueOf(id),
                    ")",
                    "[",
                    joiner.join(names),
                    "]");
        }

        public String toString()
        {
            return "Format.LEFT_ID";
        }
    };

    public static final Format RIGHT_ID = new AbstractFormat()
    {
        public String applyFormat(int id, Iterable<String> names)
        {
            // Names [A, B] for ID 7 give "[A,B](7)".
            return blankJoiner.join("[",
                    joiner.join(names),
                    "]",
                    "(",
                    Integer.valueOf(id),
                    ")");
        }

        public String toString()
        {
            return "Format.RIGHT_ID";
        }
    };

    public static final Format OEMESSAGE_FIELD = new AbstractFormat()
    {
        public String formatName(String name)
        {
            return blankJoiner.join("OEMessageInfo.", name);
        }

        public String applyFormat(int id, Iterable<String> names)
        {
            // Each name gets the OEMessageInfo. prefix, so [A, B] gives
            // "[OEMessageInfo.A,OEMessageInfo.B]"; here a null name becomes an empty entry instead
            // of being skipped.
            return blankJoiner.join("[",
                    joiner.join(Iterables.transform(names, nameFormat)),
                    "]");
        }

        public String toString()
        {
            return "Format.OEMESSAGE_FIELD";
        }
    };
}
