/*
 * Holds an order message as a type field plus an ImmutableList of fields, so each change goes
 * through a Builder seeded by copyBuilder and returns a new instance while the original stays as
 * it was. Reads scan that list: getOEField scans from the end, so the latest field of an id wins,
 * and getOEFields scans from the start, keeping the order fields were added in. The factories and
 * the mutators that change anything end in Builder.build, which copies the builder's list, so
 * reusing a builder afterwards cannot alter a message already built.
 */
package com.rentazo.fa.data.oe;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

/**
 * An order message that never changes: every mutator returns a new message. Fields keep the order
 * they were added in; for a repeated id the last one added is the one read.
 */
public final class ImmutableOrderMessage extends AbstractOrderMessage {

    /**
     * Built with the constructor rather than a Builder, because every Builder reads EMPTY.type as
     * its default type while its fields are initialized.
     */
    private static final ImmutableOrderMessage EMPTY = new ImmutableOrderMessage(new OEFieldLong(0, 0), ImmutableList.of());

    private final OEField type;
    private final ImmutableList<OEField> fields;

    private ImmutableOrderMessage(OEField type, ImmutableList<OEField> fields) {
        this.type = type;
        this.fields = fields;
    }

    /** @return a message of type 0 without fields */
    public static ImmutableOrderMessage create() {
        // One shared instance is enough since no method alters a message.
        return EMPTY;
    }

    /**
     * @param type the message's type field
     * @param fields its fields, in order (null fields are left out)
     * @return an immutable message of these
     */
    public static ImmutableOrderMessage create(OEField type, Iterable<? extends OEField> fields) {
        final Builder builder = new Builder().setType(type);
        if (fields != null) {
            builder.addFields(fields);
        }
        return builder.build();
    }

    /** @return an immutable message with the type and fields of message */
    public static ImmutableOrderMessage copyOf(OrderMessage message) {
        // An immutable message is already what is asked for, so it is returned as is instead of
        // copied.
        if (message instanceof ImmutableOrderMessage) {
            return (ImmutableOrderMessage) message;
        }
        return copyBuilder(message).build();
    }

    /** @return an empty builder */
    public static Builder builder() {
        return new Builder();
    }

    /** @return a builder starting from the type and fields of message */
    public static Builder copyBuilder(OrderMessage message) {
        // The type field and the field objects are reused; only the list holding them is new.
        return new Builder().setType(message.getType()).addFields(message.getAllFields());
    }

    @Override
    public int getID() {
        return type.getID();
    }

    @Override
    public OEField getType() {
        return type;
    }

    @Override
    public Iterable<OEField> getAllFields() {
        return fields;
    }

    @Override
    public Iterable<OEField> getOEFields(Integer fieldId) {
        final ImmutableList.Builder<OEField> found = ImmutableList.builder();
        for (OEField field : fields) {
            if (field.getID() == fieldId) {
                found.add(field);
            }
        }
        return found.build();
    }

    @Override
    public OEField getOEField(Integer fieldId) {
        // Scanning backward makes the last field added with this id the one returned; e.g. fields
        // [A1, B, A2] give A2 for id A.
        for (int i = fields.size() - 1; i >= 0; i--) {
            final OEField field = fields.get(i);
            if (field.getID() == fieldId) {
                return field;
            }
        }
        return null;
    }

    @Override
    public OrderMessage setString(int fieldId, String value) {
        // The builder replaces every field of this id, and the new string field goes to the end of
        // the list.
        return copyBuilder(this).setString(fieldId, value).build();
    }

    @Override
    public OrderMessage append(OrderMessage message) {
        return copyBuilder(this).addFields(message.getAllFields()).build();
    }

    @Override
    public OrderMessage merge(OrderMessage message) {
        // Merging means the incoming fields take over their ids, while fields of other ids are
        // kept.
        return replaceOEFields(message.getAllFields());
    }

    @Override
    public OrderMessage addOEField(OEField oeField) {
        return copyBuilder(this).addField(oeField).build();
    }

    @Override
    public OrderMessage addOEFields(Iterable<? extends OEField> newFields) {
        return copyBuilder(this).addFields(newFields).build();
    }

    @Override
    public OrderMessage replaceOEField(OEField oeField) {
        return copyBuilder(this).replaceField(oeField).build();
    }

    @Override
    public OrderMessage replaceOEFields(Iterable<? extends OEField> newFields) {
        final Builder builder = copyBuilder(this);
        // all incoming ids are cleared first so that repeated incoming fields all survive
        for (OEField field : newFields) {
            if (field != null) {
                builder.deleteFields(field.getID());
            }
        }
        // Example: fields [A1, B, A2] with incoming [A3, A4] become [B, A3, A4], and getOEField
        // for A then returns A4. The incoming fields are iterated twice, so they must yield the
        // same fields both times.
        return builder.addFields(newFields).build();
    }

    @Override
    public OrderMessage deleteOEField(int fieldId) {
        final List<OEField> kept = new ArrayList<>(fields);
        // Only the last field of this id is removed, the same one getOEField reads; when none is
        // found the same instance comes back unchanged.
        for (int i = kept.size() - 1; i >= 0; i--) {
            if (kept.get(i).getID() == fieldId) {
                kept.remove(i);
                return new ImmutableOrderMessage(type, ImmutableList.copyOf(kept));
            }
        }
        return this;
    }

    @Override
    public OrderMessage deleteOEFields(int fieldId) {
        // Unlike deleteOEField, this removes every field of the id.
        return copyBuilder(this).deleteFields(fieldId).build();
    }

    @Override
    public OrderMessage copyShallow() {
        // No copy is needed since this message never changes.
        return this;
    }

    /**
     * Collects the type and fields of an {@link ImmutableOrderMessage}.
     */
    public static final class Builder implements OrderMessageBuilder {

        /**
         * A builder that never gets setType builds a message of type 0.
         */
        private OEField type = EMPTY.type;
        private final List<OEField> fields = new ArrayList<>();

        private Builder() {
        }

        @Override
        public Builder setType(int typeId) {
            return setType(typeId, 0);
        }

        @Override
        public Builder setType(int typeId, int value) {
            return setType(new OEFieldLong(typeId, value));
        }

        @Override
        public Builder setType(OEField newType) {
            this.type = newType;
            return this;
        }

        @Override
        public Builder addField(OEField field) {
            // Null fields are skipped, so the list never holds null for the lookups that call
            // getID on each field.
            if (field != null) {
                fields.add(field);
            }
            return this;
        }

        @Override
        public Builder addFields(Iterable<? extends OEField> newFields) {
            for (OEField field : newFields) {
                addField(field);
            }
            return this;
        }

        @Override
        public Builder replaceField(OEField field) {
            if (field != null) {
                // Deleting first leaves the new field as the only one of its id, placed at the
                // end.
                deleteFields(field.getID());
                fields.add(field);
            }
            return this;
        }

        @Override
        public Builder replaceFields(Iterable<? extends OEField> newFields) {
            if (newFields != null) {
                // Ids are collected before anything is removed, so several incoming fields of one
                // id all survive instead of each deleting the one added just before it.
                final java.util.Set<Integer> ids = new java.util.HashSet<>();
                final List<OEField> toAdd = new ArrayList<>();
                for (OEField field : newFields) {
                    if (field != null) {
                        ids.add(field.getID());
                        toAdd.add(field);
                    }
                }
                fields.removeIf(field -> ids.contains(field.getID()));
                fields.addAll(toAdd);
            }
            return this;
        }

        @Override
        public Builder deleteFields(int fieldId) {
            fields.removeIf(field -> field.getID() == fieldId);
            return this;
        }

        @Override
        public Builder setString(int fieldId, String value) {
            return replaceField(new OEFieldString(fieldId, value));
        }

        @Override
        public Builder setInteger(int fieldId, int value) {
            return replaceField(new OEFieldLong(fieldId, value));
        }

        @Override
        public Builder setLong(int fieldId, long value) {
            return replaceField(new OEFieldLong(fieldId, value));
        }

        @Override
        public Builder setDouble(int fieldId, double value) {
            return replaceField(new OEFieldDouble(fieldId, value));
        }

        @Override
        public Builder setBoolean(int fieldId, boolean value) {
            return replaceField(new OEFieldBoolean(fieldId, value));
        }

        @Override
        public ImmutableOrderMessage build() {
            // Copying the list makes the built message independent of later changes to this
            // builder.
            return new ImmutableOrderMessage(type, ImmutableList.copyOf(fields));
        }
    }
}
