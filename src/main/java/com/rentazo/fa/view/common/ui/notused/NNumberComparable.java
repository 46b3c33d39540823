/*
 * Orders a wrapped Number against another Number by comparing their double values.
 */
package com.rentazo.fa.view.common.ui.notused;

public class NNumberComparable implements Comparable
{
    private Number value;


    public NNumberComparable(Number n)
    {
        value = n;
    }


    /**
     * obj must be a Number or the cast throws; Double.compareTo ranks NaN above every other value.
     */
    public int compareTo(Object obj)
    {
        return Double.valueOf(value.doubleValue()).compareTo(Double.valueOf(((Number)obj).doubleValue()));
    }
}
