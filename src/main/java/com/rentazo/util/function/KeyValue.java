/*
 * Holds two values of any types as one pair that never changes after construction, with equality
 * and hashing based on both halves; either half may be null.
 */
package com.rentazo.util.function;

import java.util.Objects;

/**
 * An immutable pair; equal when both halves are equal, so it can key a map.
 */
public class KeyValue<L, R>
{

    private final L left;
    private final R right;

    public KeyValue(L left, R right)
    {
        this.left = left;
        this.right = right;
    }

    public static <L, R> KeyValue<L, R> of(L left, R right)
    {
        return new KeyValue<>(left, right);
    }

    public L getLeft()
    {
        return left;
    }

    public R getRight()
    {
        return right;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a plain KeyValue, even
        // with the same halves.
        if (obj == null || obj.getClass() != getClass())
        {
            return false;
        }
        KeyValue<?, ?> other = (KeyValue<?, ?>) obj;
        return Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode()
    {
        // Objects.hash accepts null halves and uses the same two fields as equals, so equal pairs
        // hash alike.
        return Objects.hash(left, right);
    }

    @Override
    public String toString()
    {
        return "(" + left + ", " + right + ")";
    }
}
