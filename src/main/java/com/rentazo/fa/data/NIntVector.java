/*
 * Keeps ints in a backing array that grows by at least doubling, with size counting the slots in
 * use. Every read, write, insert and remove is bounded by size rather than by the array length, so
 * slots past size are never handed out. The method names follow those of java.util.Vector.
 */
package com.rentazo.fa.data;

import java.util.Arrays;

/**
 * A growable list of ints, kept without boxing.
 */
public class NIntVector
{
    /**
     * Starts with room for 10; only the first size slots hold values, and the slots after them may
     * keep old ones.
     */
    private int[] elements = new int[10];
    private int size;

    public int size()
    {
        return size;
    }

    public void clear()
    {
        // The array and its old values stay; setSize zeroes any of these slots it brings back into
        // use.
        size = 0;
    }

    private void ensureCapacity(int inCapacity)
    {
        if (inCapacity > elements.length)
        {
            // Doubling makes repeated adds cheap: adding an eleventh value to 10 slots gives 20,
            // while setSize(50) on 10 slots goes straight to 50.
            elements = Arrays.copyOf(elements, Math.max(inCapacity, elements.length * 2));
        }
    }

    private void checkIndex(int inIndex, int inLimit)
    {
        if (inIndex < 0 || inIndex >= inLimit)
        {
            throw new ArrayIndexOutOfBoundsException(inIndex + " >= " + inLimit);
        }
    }

    public void add(int inValue)
    {
        ensureCapacity(size + 1);
        elements[size++] = inValue;
    }

    public void addElement(int inValue)
    {
        add(inValue);
    }

    /**
     * Cuts the list to the size, or grows it with zeros.
     */
    public void setSize(int inSize)
    {
        if (inSize < 0)
        {
            throw new ArrayIndexOutOfBoundsException(inSize);
        }
        ensureCapacity(inSize);
        if (inSize > size)
        {
            // Needed because slots between size and inSize may still hold values left by clear or
            // removeElementAt; growing from 2 to 4 gives two zeros, not stale data.
            Arrays.fill(elements, size, inSize, 0);
        }
        size = inSize;
    }

    public int elementAt(int inIndex)
    {
        checkIndex(inIndex, size);
        return elements[inIndex];
    }

    public void setElementAt(int inValue, int inIndex)
    {
        checkIndex(inIndex, size);
        elements[inIndex] = inValue;
    }

    /**
     * Inserts the value at the index, moving the later values up; the index may be the size.
     */
    public void insertElementAt(int inValue, int inIndex)
    {
        // The limit is size + 1 so the value can also be appended at the end.
        checkIndex(inIndex, size + 1);
        ensureCapacity(size + 1);
        // System.arraycopy copies overlapping ranges correctly: inserting at 1 with size 3 moves
        // slots 1..2 to 2..3 before slot 1 is overwritten.
        System.arraycopy(elements, inIndex, elements, inIndex + 1, size - inIndex);
        elements[inIndex] = inValue;
        size++;
    }

    public void removeElementAt(int inIndex)
    {
        checkIndex(inIndex, size);
        // Removing the last value copies nothing and only shrinks size.
        System.arraycopy(elements, inIndex + 1, elements, inIndex, size - inIndex - 1);
        size--;
    }

    public boolean contains(int inValue)
    {
        for (int i = 0; i < size; i++)
        {
            if (elements[i] == inValue)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * A copy of the values.
     */
    public int[] getArray()
    {
        // Holds only the size values in use, so callers can't reach the backing array.
        return Arrays.copyOf(elements, size);
    }

    @Override
    public String toString()
    {
        return Arrays.toString(getArray());
    }
}
