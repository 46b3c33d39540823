/*
 * Combines two BiPredicates into one that is true only when both are; the left one is tested
 * first.
 */
package com.rentazo.util.function;

import java.util.function.BiPredicate;

public class BiPredicates
{
    private BiPredicates()
    {
    }

    public static <T, U> BiPredicate<T, U> and(BiPredicate<T, U> left, BiPredicate<T, U> right)
    {
        return left.and(right);
    }
}
