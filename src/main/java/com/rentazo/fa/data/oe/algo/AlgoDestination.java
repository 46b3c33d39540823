package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.OEFieldDestination;

/**
 * A destination that algo strategies are offered for: a server destination, or a custom
 * destination that routes to a server destination (its parent) with a preset strategy. Two
 * algo destinations are equal when they name the same server destination and the same custom
 * destination (or none).
 */
public class AlgoDestination implements Cloneable {
    protected OEFieldDestination destinationField;
    protected CustomDestination customDestination;
    /**
     * Shown instead of the destination's own display name; null for none.
     */
    protected String displayNameOverride;

    public AlgoDestination(OEFieldDestination destinationField) {
        this.destinationField = destinationField;
    }

    public AlgoDestination(CustomDestination customDestination) {
        this.customDestination = customDestination;
        this.destinationField = (customDestination == null) ? null : customDestination.getParentDest();
    }

    /**
     * A destination known only by name, shown as displayName (the name when null). Used for
     * entries such as a "use the default" choice that stand for no particular server destination.
     */
    public AlgoDestination(String name, String displayName) {
        this.destinationField = new OEFieldDestination(0, name);
        this.displayNameOverride = displayName;
    }

    /**
     * The server destination orders go to; for a custom destination, its parent.
     */
    public OEFieldDestination getDestinationField() {
        return destinationField;
    }

    public boolean isCustomDestination() {
        return customDestination != null;
    }

    public CustomDestination getCustomDestination() {
        return customDestination;
    }

    public String getCustomDestinationName() {
        return (customDestination == null) ? null : customDestination.getDestName();
    }

    /**
     * The server destination's name.
     */
    public String getName() {
        return (destinationField == null) ? null : destinationField.getDestination();
    }

    /**
     * The custom destination's name, or the server destination's display name.
     */
    public String getDisplayName() {
        String displayName = null;
        if (displayNameOverride != null) {
            displayName = displayNameOverride;
        } else if (customDestination != null) {
            displayName = customDestination.getDestName();
        } else if (destinationField != null) {
            displayName = destinationField.getDisplayString();
        }
        return displayName;
    }

    /**
     * Drops the references to the destinations.
     */
    public void dispose() {
        destinationField = null;
        customDestination = null;
    }

    @Override
    public Object clone() {
        AlgoDestination copy = null;
        try {
            copy = (AlgoDestination) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;
        if (obj instanceof AlgoDestination) {
            AlgoDestination other = (AlgoDestination) obj;
            isEqual = equalNames(getName(), other.getName()) && equalNames(getCustomDestinationName(), other.getCustomDestinationName());
        }
        return isEqual;
    }

    private static boolean equalNames(String a, String b) {
        return (a == null) ? (b == null) : a.equals(b);
    }

    @Override
    public int hashCode() {
        String name = getName();
        String customName = getCustomDestinationName();
        return ((name == null) ? 0 : name.hashCode()) * 31 + ((customName == null) ? 0 : customName.hashCode());
    }

    @Override
    public String toString() {
        String displayName = getDisplayName();
        return (displayName == null) ? "" : displayName;
    }
}
