package com.rentazo.fa.data.oe.orderlibrary;

/**
 * One entry of an order library: the attributes an order of the library gets at one destination
 * (42), which is the node's name.
 */
public class SecondaryNode extends LibraryEntry
{

    private static final long serialVersionUID = -2741468203985548542L;

    public SecondaryNode(OrderAttributes attributes)
    {
        super(attributes);
        setAllowsChildren(false);
    }

    public OrderAttributes getOrderAttributes()
    {
        return (OrderAttributes) getUserObject();
    }

    /** @return the destination, or "" when the entry names none */
    @Override
    public String getName()
    {
        String destination = getOrderAttributes().getDestination();
        return destination == null ? "" : destination;
    }
}
