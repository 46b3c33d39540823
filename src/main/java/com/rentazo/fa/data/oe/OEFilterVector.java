/*
 * Extends a Vector of OEMessage so callers can enumerate only the messages an OEFilter accepts,
 * given either a ready filter or a symbol string that is turned into one. The inner enumeration
 * walks the enclosing vector by position and looks one match ahead, so hasMoreElements is just a
 * null check; a null filter or an empty symbol falls back to the plain enumeration.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.Util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

public class OEFilterVector extends Vector<OEMessage>
{
    public OEFilterVector(int arg0, int arg1)
    {
        super(arg0, arg1);
    }

    public OEFilterVector(int arg0)
    {
        super(arg0);
    }

    public OEFilterVector()
    {
        super();
    }

    public OEFilterVector(Collection<? extends OEMessage> arg0)
    {
        super(arg0);
    }

    public Enumeration<OEMessage> elements(String symbol)
    {
        if (Util.isEmpty(symbol))
        {
            return super.elements();
        }

        OEFilter filter = new OEFilter();
        filter.setSymbol(symbol);

        return elements(filter);
    }

    public Enumeration<OEMessage> elements(OEFilter filter)
    {
        if(filter == null)
        {
            return super.elements();
        }
        return new OEFilterEnumeration(filter);
    }

    public class OEFilterEnumeration implements Enumeration<OEMessage>
    {
        OEFilter filter = null;
        OEMessage nextElement = null;
        /**
         * Starts at -1 because findNext increments before reading, so the first read is position
         * 0.
         */
        private int index = -1;

        public OEFilterEnumeration(OEFilter filter)
        {
            this.filter = filter;
            // Prefetch the first match; null here means no element passes the filter.
            nextElement = findNext();
        }

        @Override
        public boolean hasMoreElements()
        {
            return nextElement != null;
        }

        @Override
        public OEMessage nextElement()
        {
            OEMessage returnElement = nextElement;
            nextElement = findNext();
            return returnElement;
        }

        private OEMessage findNext()
        {
            OEMessage checkMessage;
            OEMessage element = null;

            index++;
            // Reads size() and get() of the enclosing vector on each step. Example: for [A, B, C]
            // with only C matching, the first call checks 0, 1 and 2 and returns C; the next call
            // starts at 3 and returns null.
            while(index < size())
            {
                checkMessage = OEFilterVector.this.get(index);
                if(filter.isMatch(checkMessage))
                {
                    element = checkMessage;
                    break;
                }
                index++;
            }
            return element;
        }
    }
}
