package com.rentazo.fa.data.oe.orderlibrary;

/**
 * An order library (315), such as a kind of order, with one destination node per destination the
 * library offers. Its user object is the attributes of its first entry, which the library's
 * entries share apart from the destination.
 */
public class PrimaryNode extends LibraryEntry
{

    private static final long serialVersionUID = 2905040398463981040L;

    private final String name;

    public PrimaryNode(String name, OrderAttributes attributes)
    {
        super(attributes);
        this.name = name;
    }

    @Override
    public String getName()
    {
        return name;
    }

    /** @return the destination node of this library for the destination, or null */
    public SecondaryNode findDestination(String destination)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            SecondaryNode node = (SecondaryNode) getChildAt(i);
            if (node.getName().equals(destination))
            {
                return node;
            }
        }
        return null;
    }
}
