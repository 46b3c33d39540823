package com.rentazo.fa.data;

/**
* A sentinel whose comparison helpers always report it as less than
* anything else and never equal to anything.
*
*/
public class MinSentinalAD implements Comparable
{
    /**
     * Always return true
     */
    public boolean isLessThan(Comparable inSortableAD)
    {
        // The argument is never read, so null gives the same answer.
        return true;
    }
    
    /**
     * Always return false
     */
    public boolean isGreaterThan(Comparable inSortableAD)
    {
        return false;
    }

    /**
     * Always return true
     */
    public boolean isLessThanOrEqualTo(Comparable inSortableAD)
    {
        return true;
    }

    /**
     * Always return false
     */
    public boolean isGreaterThanOrEqualTo(Comparable inSortableAD)
    {
        return false;
    }

    /**
     * Always return false
     */
    public boolean isEqualTo(Comparable inAD)
    {
        // False even when compared with itself or another sentinel.
        return false;
    }

    /**
     * Always return true
     */
    public boolean isNotEqualTo(Comparable inAD)
    {
        return true;
    }
    
    /**
     * Return "Minimum value"
     */
    @Override
    public String toString()
    {
        return "Minimum value";
    }
    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object o) {
        // Every value compares as 0, a MinSentinalAD or not. Sorts that rely on compareTo
        // therefore treat the sentinel as equal to other values; only the is* helpers rank it
        // lowest.
        return 0;
    }
}
