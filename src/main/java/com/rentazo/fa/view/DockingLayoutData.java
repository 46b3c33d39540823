package com.rentazo.fa.view;

import java.awt.Dimension;
import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

/**
 * <p>
 * This data class holds the state of a {@code DockingView} used when saving and restoring the advanced docking layout.
 */
public class DockingLayoutData implements Serializable {

	private static final long serialVersionUID = -915909535116087551L;
	
    /**
     * Immutable apart from the stored set and size; read access goes through copies or the stored
     * objects as noted on the getters.
     */
    private final Set<DockingState> stateFlags;
    private final boolean frozen;
    private final boolean titleBarHidden;
    private final int id;
    private final String layoutId;
    private final Dimension size;
    
    /**
     * <p>
     * Create new DockingLayoutData instance. Instance creation is left to the {@code createFrom} factory methods.
     */
    private DockingLayoutData(Set<DockingState> state, boolean frozen, boolean titleBarHidden, int id, String layoutId, Dimension size) {
        // The set is stored as passed and copied on read instead.
        this.stateFlags = state;
        this.frozen = frozen;
        this.titleBarHidden = titleBarHidden;
        this.id = id;
        this.layoutId = layoutId;
        this.size = size;
    }
    
    /**
     * <p> 
     * Factory method to generate a new DockingLayoutData from an existing {@code DockingView} instance.
     */
    public static DockingLayoutData createFrom(final DockingView view) {
        // titleBarHidden is the inverse of the view's title bar visibility.
        return new DockingLayoutData(view.getDockingStateCopy(), view.isFrozen(), !view.isTitleBarVisible(), view.getId(), view.getLayoutId(), view.getSize());
    }
    
    /**
     * <p> 
     * Factory method to generate a default DockingLayoutData instance with no state flags, frozen = false, titleBarHidden = false,
     * id = given id, layoutId = given layout id, and a default size of 250x250.
     * @param layoutId The layout ID for use by views to determine what their view content should look like
     * @param uniqueId The unique sequencing ID for this instance
     * @return DockingLayoutData instance representing given parameters.  Not null.
     */
    public static DockingLayoutData createFrom(final String layoutId, final int uniqueId) {
        boolean isFrozen = false;
        boolean isTitleBarHidden = false;
        Dimension size = new Dimension(250, 250);
        // EnumSet.noneOf gives an empty EnumSet, which getStateFlags can copy. EnumSet.copyOf
        // throws IllegalArgumentException on an empty collection that is not an EnumSet.
        return new DockingLayoutData(EnumSet.noneOf(DockingState.class), isFrozen, isTitleBarHidden, uniqueId, layoutId, size);
    }
    
    /**
     * <p>
     * Returns a copy of the state flags.
     */
    public Set<DockingState> getStateFlags() {
        // A copy, so callers cannot change the stored flags.
        return EnumSet.copyOf(stateFlags);
    }
    
    /**
     * <p>
     * @return true if this instance represents a frozen state
     */
    public boolean isFrozen() {
        return this.frozen;
    }
    
    /**
     * <p>
     * @return true if the title bar should be hidden
     */
    public boolean isTitleBarHidden() {
        return this.titleBarHidden;
    }
    
    /**
     * <p>
     * @return unique view id
     */
    public int getId() {
        return this.id;
    }
    
    /**
     * <p>
     * @return The layout ID of the view
     */
    public String getLayoutId() {
        return this.layoutId;
    }

    /**
     * <p>
     * @return size of the view, or the default size
     */
    public Dimension getSize() {
        // Returns the stored Dimension itself; changing it changes this data.
        return size;
    }
}
