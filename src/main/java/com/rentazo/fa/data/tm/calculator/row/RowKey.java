package com.rentazo.fa.data.tm.calculator.row;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/**
 * The key of a row of the trade manager's tree: its id, the path of the values it groups by (or
 * of the order ids of a details row), its title, the field it groups by, its level and the key of
 * its parent row. Two keys are equal when their domains and ids are.
 */
public final class RowKey implements Comparable<RowKey>, Serializable {

    private static final long serialVersionUID = 1L;

    /** Which kind of row the key is of. */
    public enum KeyDomain {
        ROOT,
        SUMMARY,
        DETAILS
    }

    /** Joins the ids of a path, leaving out missing parts. */
    public static final Joiner PATH_JOINER = Joiner.on('/').skipNulls();

    /** Orders keys by id. */
    public static final Comparator<RowKey> ID_COMPARATOR = Comparator.comparing(RowKey::getId);

    /** Orders the deepest keys first, then by id, so children come before their parents. */
    public static final Comparator<RowKey> REVERSE_COMPARATOR =
            Comparator.comparingInt((RowKey k) -> k.level).reversed().thenComparing(RowKey::getId);

    /** The key of the summary row that holds all rows. */
    public static final RowKey ALL_ROW_KEY = summaryBuilder()
            .id(TMFields.getSummaryAllField().getTitle())
            .title(TMFields.getSummaryAllField().getTitle())
            .field(TMFields.getSummaryAllField())
            .level(0)
            .build();

    private final String id;
    private final String title;
    private final String flatViewTitle;
    private final transient TMField field;
    public final int level;
    private final RowKey parentKey;
    private final KeyDomain keyDomain;
    private final transient ImmutableList<TMField> filterFields;

    private RowKey(Builder builder) {
        this.id = Strings.nullToEmpty(builder.id);
        this.title = Strings.nullToEmpty(builder.title);
        this.flatViewTitle = Strings.nullToEmpty(builder.flatViewTitle);
        this.field = builder.field;
        this.level = builder.level;
        this.parentKey = builder.parentKey;
        this.keyDomain = builder.keyDomain;
        this.filterFields = builder.filterFields;
    }

    public static Builder builder() {
        return new Builder(KeyDomain.ROOT);
    }

    public static Builder summaryBuilder() {
        return new Builder(KeyDomain.SUMMARY);
    }

    public static Builder detailsBuilder() {
        return new Builder(KeyDomain.DETAILS);
    }

    public String getId() {
        return id;
    }

    /**
     * @return the value the row groups by: the last part of its id
     */
    public String getValue() {
        int index = id.lastIndexOf("{::}");
        return index < 0 ? id : id.substring(index + 4);
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the titles of the whole path, as a flat view shows the row
     */
    public String getFlatViewTitle() {
        return flatViewTitle;
    }

    /**
     * @return true if the key is of a flat view, which shows every level in one row
     */
    public boolean isFlatView() {
        return !flatViewTitle.isEmpty();
    }

    public TMField getField() {
        return field;
    }

    public int getLevel() {
        return level;
    }

    /**
     * @return the key of the parent row, or null for a top row
     */
    public RowKey getParentKey() {
        return parentKey;
    }

    /**
     * @return the id of the parent row, or an empty text for a top row
     */
    public String getParentId() {
        return parentKey == null ? "" : parentKey.getId();
    }

    public KeyDomain getKeyDomain() {
        return keyDomain;
    }

    /**
     * @return the fields of every level of a flat view's row
     */
    public List<TMField> getFilterFields() {
        return filterFields;
    }

    @Override
    public int compareTo(RowKey other) {
        int byLevel = Integer.compare(level, other.level);
        return byLevel != 0 ? byLevel : id.compareTo(other.id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RowKey)) {
            return false;
        }
        RowKey rowKey = (RowKey) o;
        return keyDomain == rowKey.keyDomain && id.equals(rowKey.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(keyDomain, id);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("title", title)
                .add("level", level)
                .add("domain", keyDomain)
                .add("field", field == null ? null : field.getStringID())
                .toString();
    }

    /**
     * Builds a key; a builder can build several keys, each with the values set so far.
     */
    public static final class Builder {
        private final KeyDomain initialDomain;
        private String id;
        private String title;
        private String flatViewTitle;
        private TMField field;
        private int level;
        private RowKey parentKey;
        private KeyDomain keyDomain;
        private ImmutableList<TMField> filterFields = ImmutableList.of();

        private Builder(KeyDomain keyDomain) {
            this.initialDomain = keyDomain;
            this.keyDomain = keyDomain;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder flatViewTitle(String flatViewTitle) {
            this.flatViewTitle = flatViewTitle;
            return this;
        }

        public Builder field(TMField field) {
            this.field = field;
            return this;
        }

        public Builder level(int level) {
            this.level = level;
            return this;
        }

        public Builder parentKey(RowKey parentKey) {
            this.parentKey = parentKey;
            return this;
        }

        public Builder keyDomain(KeyDomain keyDomain) {
            this.keyDomain = keyDomain == null ? initialDomain : keyDomain;
            return this;
        }

        public Builder filterFields(List<TMField> filterFields) {
            this.filterFields = ImmutableList.copyOf(filterFields);
            return this;
        }

        public RowKey build() {
            return new RowKey(this);
        }
    }
}
