/*
 * Stand-in for com.bloomberglp.blpapi.Element (the client library of a market data server that
 * cannot be had here), written for this project from its callers. The whole package answers
 * from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/**
 * A named node of a request or message: a sequence of child elements, an array of values (each
 * a plain value or an element), or a single value. Values from the data file are text and are
 * converted when read.
 */
public class Element
{
    enum Kind
    {
        SEQUENCE, ARRAY, VALUE
    }

    private final Name name;
    private final Kind kind;
    private final List<Element> children = new ArrayList<Element>();
    private final List<Object> values = new ArrayList<Object>();

    Element(Name name, Kind kind)
    {
        this.name = name;
        this.kind = kind;
    }

    static Element sequence(String name)
    {
        return new Element(new Name(name), Kind.SEQUENCE);
    }

    static Element array(String name)
    {
        return new Element(new Name(name), Kind.ARRAY);
    }

    static Element value(String name, Object value)
    {
        Element element = new Element(new Name(name), Kind.VALUE);
        if (value != null)
        {
            element.values.add(value);
        }
        return element;
    }

    /** Adds a child to a sequence; returns the child. */
    Element add(Element child)
    {
        children.add(child);
        return child;
    }

    /** Adds a child holding one value to a sequence; returns this element. */
    Element add(String childName, Object value)
    {
        children.add(value(childName, value));
        return this;
    }

    List<Object> values()
    {
        return values;
    }

    public Name name()
    {
        return name;
    }

    /** True for an element that holds no value. */
    public boolean isNull()
    {
        return numValues() == 0;
    }

    /** Number of values of an array or single value element; a sequence counts as one. */
    public int numValues()
    {
        return kind == Kind.SEQUENCE ? 1 : values.size();
    }

    /** Number of child elements of a sequence. */
    public int numElements()
    {
        return children.size();
    }

    public boolean hasElement(Name childName)
    {
        return find(childName) != null;
    }

    /** @throws NotFoundException when there is no such child */
    public Element getElement(Name childName)
    {
        Element child = find(childName);
        if (child == null)
        {
            throw new NotFoundException("element " + name + " has no element " + childName);
        }
        return child;
    }

    public Element getElement(int index)
    {
        if (index < 0 || index >= children.size())
        {
            throw new IndexOutOfBoundsException("element " + name + " has " + children.size() + " elements, not " + (index + 1));
        }
        return children.get(index);
    }

    /** Adds a value to an array element. */
    public void appendValue(String value)
    {
        if (kind != Kind.ARRAY)
        {
            throw new IllegalStateException("element " + name + " is not an array");
        }
        values.add(value);
    }

    public Element getValueAsElement(int index)
    {
        Object value = value(index);
        if (!(value instanceof Element))
        {
            throw new IllegalStateException("value " + index + " of " + name + " is not an element");
        }
        return (Element) value;
    }

    public String getValueAsString()
    {
        return String.valueOf(value(0));
    }

    public double getValueAsFloat64()
    {
        Object value = value(0);
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text(value));
    }

    public int getValueAsInt32()
    {
        long value = getValueAsInt64();
        if (value != (int) value)
        {
            throw new IllegalStateException("value " + value + " of " + name + " does not fit in 32 bits");
        }
        return (int) value;
    }

    public long getValueAsInt64()
    {
        Object value = value(0);
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        String text = text(value);
        try
        {
            return Long.parseLong(text);
        }
        catch (NumberFormatException e)
        {
            // "2.0" is accepted as 2, "2.5" is not
            double d = Double.parseDouble(text);
            if (d != Math.rint(d))
            {
                throw e;
            }
            return (long) d;
        }
    }

    /** true for "true", "Y" or "1" (any case), false for "false", "N" or "0". */
    boolean getValueAsBool()
    {
        Object value = value(0);
        if (value instanceof Boolean)
        {
            return (Boolean) value;
        }
        String text = text(value);
        if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("Y") || text.equals("1"))
        {
            return true;
        }
        if (text.equalsIgnoreCase("false") || text.equalsIgnoreCase("N") || text.equals("0"))
        {
            return false;
        }
        throw new IllegalStateException("value " + text + " of " + name + " is not a boolean");
    }

    /** Takes a Datetime, or ISO-8601 text such as 2024-05-01T13:30:00Z. */
    Datetime getValueAsDate()
    {
        Object value = value(0);
        return value instanceof Datetime ? (Datetime) value : new Datetime(Instant.parse(text(value)));
    }

    public String getElementAsString(Name childName)
    {
        return getElement(childName).getValueAsString();
    }

    public int getElementAsInt32(Name childName)
    {
        return getElement(childName).getValueAsInt32();
    }

    public long getElementAsInt64(Name childName)
    {
        return getElement(childName).getValueAsInt64();
    }

    public double getElementAsFloat64(Name childName)
    {
        return getElement(childName).getValueAsFloat64();
    }

    public boolean getElementAsBool(Name childName)
    {
        return getElement(childName).getValueAsBool();
    }

    public Datetime getElementAsDate(Name childName)
    {
        return getElement(childName).getValueAsDate();
    }

    private Element find(Name childName)
    {
        for (Element child : children)
        {
            if (child.name.equals(childName))
            {
                return child;
            }
        }
        return null;
    }

    private Object value(int index)
    {
        if (kind == Kind.SEQUENCE)
        {
            throw new IllegalStateException("element " + name + " is a sequence, not a value");
        }
        if (index < 0 || index >= values.size())
        {
            throw new IndexOutOfBoundsException("element " + name + " has " + values.size() + " values, not " + (index + 1));
        }
        return values.get(index);
    }

    private String text(Object value)
    {
        return String.valueOf(value).trim();
    }

    @Override
    public String toString()
    {
        StringBuilder out = new StringBuilder();
        print(out, "");
        return out.toString();
    }

    void print(StringBuilder out, String indent)
    {
        out.append(indent).append(name);
        if (kind == Kind.SEQUENCE)
        {
            out.append(" = {\n");
            for (Element child : children)
            {
                child.print(out, indent + "    ");
            }
            out.append(indent).append("}\n");
        }
        else if (kind == Kind.ARRAY)
        {
            out.append("[] = {\n");
            for (Object value : values)
            {
                if (value instanceof Element)
                {
                    ((Element) value).print(out, indent + "    ");
                }
                else
                {
                    out.append(indent).append("    ").append(value).append('\n');
                }
            }
            out.append(indent).append("}\n");
        }
        else
        {
            out.append(" = ").append(values.isEmpty() ? "" : values.get(0)).append('\n');
        }
    }
}
