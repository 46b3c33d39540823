/*
 * Renders or copies an OrderMessage while keeping only the fields whose ID passes isFiltered. The
 * base class keeps every field. includeOnly and excludeAll return subclasses that keep only the
 * listed IDs or drop them, and such a subclass refuses further filtering. Formatting goes through
 * the Fielder chosen at construction. copy takes a snapshot of the message under its own lock
 * before filtering.
 */
package com.rentazo.fa.data.dob.message;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.ImmutableOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;

import java.util.List;
import java.util.Set;

public class Messager
{

    /**
     * Must stay declared before CUSTOM_FIELD: static fields initialise in source order, and
     * CUSTOM_FIELD is built from this one.
     */
    public static final Messager MESSAGE_INFO = withFielder(Fielder.withFormat(Fielder.OEMESSAGE_FIELD));
    
    /**
     * Keeps only the listed IDs, including 0; membership is checked by a linear scan of the list
     * for each field.
     */
    public static final Messager CUSTOM_FIELD = MESSAGE_INFO.includeOnly(Lists.newArrayList(0,
            352, 353, 354, 355, 356, 357, 358, 359, 360, 361,
            401, 402, 403, 404, 405, 406, 407, 408, 409, 410,
            411, 412, 413, 414, 415, 416, 417, 418, 419, 420,
            421, 422, 423, 424, 425, 426, 427, 428, 429,
            1400, 1401, 1402, 1403, 1404, 1405, 1406, 1407, 1408, 1409,
            841, 842, 843, 844, 845, 846, 847, 848, 849, 850,
            851, 852, 853, 854, 855
    ));
    public static Messager withFielder(Fielder fielder)
    {
        Preconditions.checkNotNull(fielder, "fielder cannot be null");
        return new Messager(fielder);
    }

    private final Joiner joiner = Joiner.on("\n").skipNulls();
    private final Fielder fielder;

    private Messager(Fielder fielder)
    {
        this.fielder = fielder;
    }

    public String getFormatted(OrderMessage message)
    {
        Preconditions.checkNotNull(message, "message cannot be null");
        final List<String> fields = Lists.newArrayList();
        // The message type is always written first and is not subject to the filter.
        final String type = fielder.getFormatted(message.getType());
        fields.add(type);
        for (OEField field : message.getAllFields())
        {
            if (isFiltered(field.getID()))
            {
                fields.add(fielder.getFormatted(field));
            }
        }
        // One line per entry, joined with newlines; null entries are skipped.
        return joiner.join(fields);
    }

    public List<String> getFieldNames(OrderMessage message)
    {
        Preconditions.checkNotNull(message, "message cannot be null");
        final List<String> fields = Lists.newArrayList();
        // Unlike getFormatted, this leaves out the type and the values.
        for (OEField field : message.getAllFields())
        {
            if (isFiltered(field.getID()))
            {
                fields.add(fielder.getNames(field));
            }
        }
        return fields;
    }

    public OrderMessage copy(OrderMessage message)
    {
        Preconditions.checkNotNull(message, "can't copy null message");
        final OEField type;
        final Set<OEField> fields;
        // Reading type and fields inside the message's monitor gives a consistent snapshot against
        // other code that locks the same message; filtering then runs outside the lock.
        synchronized (message)
        {
            type = message.getType();
            fields = ImmutableSet.copyOf(message.getAllFields());
            Preconditions.checkArgument(message.getType() != null, "message has to have a type");
        }
        // The linked set keeps the snapshot's iteration order in the copy.
        final Set<OEField> filtered = Sets.newLinkedHashSet();
        for (OEField field : fields)
        {
            if (isFiltered(field.getID()))
            {
                filtered.add(field);
            }
        }
        return ImmutableOrderMessage.create(type, filtered);
    }

    public Messager includeOnly(final Iterable<Integer> ignoreIDs)
    {
        return new Messager(fielder)
        {
            @Override
            protected boolean isFiltered(int id)
            {
                // Returning true means the field is kept, so the IDs given here are the ones
                // included.
                return Iterables.contains(ignoreIDs, id);
            }

            @Override
            public Messager includeOnly(Iterable<Integer> ignoreIDs)
            {
                throw new UnsupportedOperationException("already filtering (including) : "
                        + Iterables.toString(ignoreIDs));
            }

            @Override
            public Messager excludeAll(Iterable<Integer> ignoreIDs)
            {
                throw new UnsupportedOperationException("already filtering (including) : "
                        + Iterables.toString(ignoreIDs));
            }
        };
    }

    public Messager excludeAll(final Iterable<Integer> ignoreIDs)
    {
        return new Messager(fielder)
        {
            @Override
            protected boolean isFiltered(int id)
            {
                // Inverse test: listed IDs are dropped and all others kept.
                return !Iterables.contains(ignoreIDs, id);
            }

            @Override
            public Messager includeOnly(Iterable<Integer> ignoreIDs)
            {
                throw new UnsupportedOperationException("already filtering (excluding) : "
                        + Iterables.toString(ignoreIDs));
            }

            @Override
            public Messager excludeAll(Iterable<Integer> ignoreIDs)
            {
                throw new UnsupportedOperationException("already filtering (excluding) : "
                        + Iterables.toString(ignoreIDs));
            }
        };
    }

    /**
     * The base rule keeps every field; the filtering subclasses override this.
     */
    protected boolean isFiltered(int id)
    {
        return true;
    }
}
