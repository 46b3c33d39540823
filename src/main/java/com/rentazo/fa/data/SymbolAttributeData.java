package com.rentazo.fa.data;

import com.rentazo.util.UserContext;

import java.io.Serializable;

/**
 * One attribute (field value) of a SymbolData, kept under its field ID. Subclasses hold the value
 * in its own type (a number, a price, a string...) or compute it from other attributes of the
 * parent symbol. Besides the value an attribute keeps the server time stamp of the last update,
 * the local time it last changed, whether a value (or an error) has come back from the server
 * and whether it is subscribed.
 */
public abstract class SymbolAttributeData implements Comparable<Object>, Cloneable, Serializable
{
    private static final long serialVersionUID = 1L;

    protected transient SymbolData parent;
    private SymbolAttributeID id;
    private String name;
    private long timeStamp;
    private volatile long lastUpdateLocalTime;
    private volatile boolean hasValueReturned;
    private volatile boolean subscribed;
    private volatile int error;
    private String errorDescription;
    private volatile boolean displayValue = true;
    private volatile int uniqueChangeID;

    public SymbolAttributeData()
    {
    }

    public SymbolAttributeData(int inID)
    {
        setID(inID);
    }

    public SymbolAttributeData(SymbolData inParent, int inID)
    {
        this(inID);
        parent = inParent;
    }

    //////////////////////////////////////////////////////////////////////////
    // Value
    //////////////////////////////////////////////////////////////////////////

    public abstract Object getValue();

    /**
     * Attributes that keep no earlier value give the current one.
     */
    public Object getPreviousValue()
    {
        return getValue();
    }

    /**
     * Sets the value from any object. Attributes that store a value convert it to their own type;
     * an attribute that derives its value from the parent only records the change.
     */
    public void setValue(Object inValue)
    {
        setValue();
    }

    /**
     * Records that the value has changed now: it counts as returned, its local update time moves
     * and its change ID steps, so views that poll the attribute redraw it.
     */
    public void setValue()
    {
        valueChanged(true);
    }

    /**
     * Moves the local update time and the change ID; a value that came back (rather than one
     * that was cleared) also marks the attribute as returned.
     */
    protected void valueChanged(boolean inReturned)
    {
        if (inReturned)
        {
            hasValueReturned = true;
        }
        lastUpdateLocalTime = System.currentTimeMillis();
        uniqueChangeID++;
    }

    /**
     * Takes over the value and state of another attribute of the same field, so an attribute that
     * listeners already hold stays the one stored in the symbol.
     */
    public void setAttribute(SymbolAttributeData inAttribute)
    {
        if (inAttribute == null || inAttribute == this)
        {
            return;
        }
        setValue(inAttribute.getValue());
        timeStamp = inAttribute.timeStamp;
        error = inAttribute.error;
        errorDescription = inAttribute.errorDescription;
        displayValue = inAttribute.displayValue;
        hasValueReturned = inAttribute.hasValueReturned;
    }

    /**
     * Changes each time the value changes; derived attributes add up the IDs of their inputs.
     */
    public int getUniqueChangeID()
    {
        return uniqueChangeID;
    }

    public String getFormattedString()
    {
        return toString();
    }

    public String toString(UserContext inUserContext)
    {
        return toString();
    }

    @Override
    public String toString()
    {
        Object value = getValue();
        return value == null ? "" : value.toString();
    }

    //////////////////////////////////////////////////////////////////////////
    // Identity
    //////////////////////////////////////////////////////////////////////////

    public SymbolAttributeID getID()
    {
        return id;
    }

    public void setID(int inID)
    {
        id = new SymbolAttributeID(inID);
    }

    /**
     * Keeps a key that carries more than the field ID, such as an order-entry key.
     */
    public void setID(SymbolAttributeID inID)
    {
        id = inID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String inName)
    {
        name = inName;
    }

    public SymbolData getParent()
    {
        return parent;
    }

    public void setParent(SymbolData inParent)
    {
        parent = inParent;
    }

    /**
     * The user data of the parent symbol, or of the master user when the symbol has none.
     */
    protected DataSource getUserData()
    {
        DataSource userData = null;
        if (parent != null)
        {
            userData = parent.getUserData();
        }
        if (userData == null)
        {
            userData = UserData.getMasterUser();
        }
        return userData;
    }

    //////////////////////////////////////////////////////////////////////////
    // State
    //////////////////////////////////////////////////////////////////////////

    /**
     * Server time stamp (seconds) of the last update.
     */
    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setTimeStamp(int inTimeStamp)
    {
        timeStamp = inTimeStamp;
    }

    public long getLastUpdateLocalTime()
    {
        return lastUpdateLocalTime;
    }

    public void setLastUpdateLocalTime(long inLastUpdateLocalTime)
    {
        lastUpdateLocalTime = inLastUpdateLocalTime;
    }

    public boolean getHasValueReturned()
    {
        return hasValueReturned;
    }

    public void setHasValueReturned(boolean inHasValueReturned)
    {
        hasValueReturned = inHasValueReturned;
    }

    public boolean isSubscribed()
    {
        return subscribed;
    }

    public void setSubscribed()
    {
        setSubscribed(true);
    }

    public void setSubscribed(boolean inSubscribed)
    {
        subscribed = inSubscribed;
    }

    /**
     * 0 when the server returned the field without error.
     */
    public int getError()
    {
        return error;
    }

    public void setError(int inError)
    {
        error = inError;
    }

    public String getErrorDescription()
    {
        return errorDescription;
    }

    public void setErrorDescription(String inErrorDescription)
    {
        errorDescription = inErrorDescription;
    }

    /**
     * False when the value is known but must not be shown.
     */
    public boolean isDisplayValue()
    {
        return displayValue;
    }

    public void setDisplayValue(boolean inDisplayValue)
    {
        displayValue = inDisplayValue;
    }

    public boolean isCustomerField()
    {
        return false;
    }

    public boolean isNumberAttribute()
    {
        return false;
    }

    /**
     * Called when the parent's refresh from the server is complete. What the refresh carried has
     * arrived, so the attribute no longer waits for a value.
     */
    public void parentDataIsComplete()
    {
        hasValueReturned = true;
    }

    /**
     * Releases what the attribute registered elsewhere; the base attribute holds only its own
     * state, which it resets. The parent stays, so a value kept after the symbol is unsubscribed
     * is still read in the symbol's price base.
     */
    public void cleanup()
    {
        subscribed = false;
    }

    //////////////////////////////////////////////////////////////////////////
    // Comparison
    //////////////////////////////////////////////////////////////////////////

    /**
     * Compares the values: Comparable values of one type directly, anything else by its text.
     * A missing value sorts after a present one.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(Object inObject)
    {
        Object other = (inObject instanceof SymbolAttributeData) ? ((SymbolAttributeData) inObject).getValue() : inObject;
        Object mine = getValue();
        if (mine == null || other == null)
        {
            return (mine == null) ? ((other == null) ? 0 : 1) : -1;
        }
        if (mine instanceof Comparable && mine.getClass().isInstance(other))
        {
            return ((Comparable<Object>) mine).compareTo(other);
        }
        return mine.toString().compareTo(other.toString());
    }

    public boolean isLessThan(Comparable inSortable)
    {
        return compareTo(inSortable) < 0;
    }

    public boolean isGreaterThan(Comparable inSortable)
    {
        return compareTo(inSortable) > 0;
    }

    public boolean isLessThanOrEqualTo(Comparable inSortable)
    {
        return compareTo(inSortable) <= 0;
    }

    public boolean isGreaterThanOrEqualTo(Comparable inSortable)
    {
        return compareTo(inSortable) >= 0;
    }

    public boolean isEqualTo(Comparable inSortable)
    {
        return compareTo(inSortable) == 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        return super.clone();
    }
}
