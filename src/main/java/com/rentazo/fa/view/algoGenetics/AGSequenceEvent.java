package com.rentazo.fa.view.algoGenetics;

/**
 * Fired when a strategy set changes by add, delete or save. prevName lets listeners detect a
 * rename.
 */
class AGSequenceEvent extends AGEvent
{
    public enum Action
    {ADD, DELETE, SAVE}

    Action action;
    String name;
    String prevName;


    public AGSequenceEvent(Object source, Action action, String name, String prevName)
    {
        // Always passes id 0 and the command "strategySetChanged", whatever the action.
        super(source, 0, "strategySetChanged");
        this.action = action;
        this.name = name;
        this.prevName = prevName;
    }

    /**
     * @return the action
     */
    public Action getAction()
    {
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(Action action)
    {
        this.action = action;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the prevName
     */
    public String getPrevName()
    {
        return prevName;
    }

    /**
     * @param prevName the prevName to set
     */
    public void setPrevName(String prevName)
    {
        this.prevName = prevName;
    }

    /**
     * Determine whether this is a name change (as opposed to simply a new file
     * being saved).
     */
    public boolean wasRenamed()
    {
        boolean wasRenamed = false;
        // True only for SAVE with a non-null prevName that differs from name. A null name counts
        // as a change.
        if (action == Action.SAVE && prevName != null && !prevName.equals(name))
        {
            wasRenamed = true;
        }
        return wasRenamed;
    }

    @Override
    public String toString()
    {
        // Identifies the source by class name and hash code rather than by its own toString.
        return this.getClass().getSimpleName() + " source: " + getSource().getClass().getSimpleName() + "-" +
                getSource().hashCode() + " " + this.getAction() + " " + this.getName() + ", prev name: " + getPrevName();
    }
}
