/*
 * Holds one condition of a Constraint: a bound and a LogicalOperator, both fixed at construction.
 * isSatisfied compares a candidate with the bound, and equality and hashing use both fields. It is
 * Serializable, like the Constraint that holds it.
 */
package com.rentazo.allocationBunching.data.commission;

import java.io.Serializable;

/**
 * One condition of a Constraint: a value compared with a bound, e.g. quantity >= 500.
 */
public class Relation<T extends Comparable<T>> implements Serializable
{
    private static final long serialVersionUID = 4427412830515618393L;
    private final T value;
    private final LogicalOperator operator;

    public Relation(T value, LogicalOperator operator)
    {
        this.value = value;
        this.operator = operator;
    }

    public static <T extends Comparable<T>> Relation<T> create(T value, LogicalOperator operator)
    {
        return new Relation<T>(value, operator);
    }

    /**
     * @return the bound
     */
    public T getValue()
    {
        return value;
    }

    public LogicalOperator getOperator()
    {
        return operator;
    }

    /**
     * A null candidate satisfies nothing.
     */
    public boolean isSatisfied(T candidate)
    {
        // Example: with bound 500 and GREATER_THAN_OR_EQUAL, a candidate of 600 compares as
        // positive and holds, while 400 compares as negative and fails.
        return candidate != null && operator.holds(candidate.compareTo(value));
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Relation)) {
            return false;
        }
        final Relation<?> other = (Relation<?>) obj;
        // Two relations are equal when their bounds are equal, or both null, and their operators
        // are the same constant.
        return (value == null ? other.value == null : value.equals(other.value)) && operator == other.operator;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = (31 * result) + (value == null ? 0 : value.hashCode());
        result = (31 * result) + (operator == null ? 0 : operator.hashCode());
        return result;
    }

    @Override
    public String toString()
    {
        // Prints the operator's symbol before the bound, for example ">= 500".
        return operator + " " + value;
    }
}
