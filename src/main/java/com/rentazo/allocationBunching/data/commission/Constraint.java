package com.rentazo.allocationBunching.data.commission;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The quantity or price condition of a commission rule: a list of relations that must all hold.
 */
public class Constraint<T extends Comparable<T>> implements Serializable
{
    private static final long serialVersionUID = -6030424412096578829L;
    private final List<Relation<T>> relations = new ArrayList<Relation<T>>();

    public void addRelation(Relation<T> relation)
    {
        relations.add(relation);
    }

    /**
     * Returns the live list, in the order the relations were added.
     */
    public List<Relation<T>> getRelations()
    {
        return relations;
    }

    /**
     * True when every relation holds for the value; a constraint without relations holds for any
     * value.
     */
    public boolean isSatisfied(T value)
    {
        for (Relation<T> relation : relations) {
            if (!relation.isSatisfied(value)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Constraint)) {
            return false;
        }
        return relations.equals(((Constraint<?>) obj).relations);
    }

    @Override
    public int hashCode()
    {
        return relations.hashCode();
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        for (Relation<T> relation : relations) {
            if (builder.length() > 0) {
                builder.append(" and ");
            }
            builder.append(relation);
        }
        return builder.toString();
    }
}
