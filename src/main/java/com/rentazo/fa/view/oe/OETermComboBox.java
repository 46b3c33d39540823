package com.rentazo.fa.view.oe;

@SuppressWarnings("UnusedDeclaration")
public class OETermComboBox extends TermComboBox
{
    private final Object parentView;

    public OETermComboBox()
    {
        this(null);
    }

    public OETermComboBox(Object parent)
    {
        this.parentView = parent;
    }

    /**
     * Returns -1 when absent. Null entries never match, so a null item also gives -1.
     */
    @SuppressWarnings("UnusedDeclaration")
    public int getItemIndex(final Object item)
    {
        int index = -1;
        for (int i = 0; i < this.getItemCount(); i++)
        {
            final Object itemAt = this.getItemAt(i);

            if (itemAt != null && itemAt.equals(item))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Selects the item, adding it to the list first if it is not present and addIfNeeded is true.
     *
     * @param item
     * @param addIfNeeded
     * @return true if the item was added
     */
    public boolean setSelectedItem(Object item, boolean addIfNeeded)
    {
        // A missing item is appended at the end before being selected when addIfNeeded is true;
        // the selection happens either way.
        boolean itemWasAdded = false;
        if (addIfNeeded && getItemIndex(item) < 0)
        {
            this.addItem(item);
            itemWasAdded = true;
        }
        setSelectedItem(item);

        return itemWasAdded;
    }

    @Override
    public void setSelectedItem(Object item)
    {
        super.setSelectedItem(item);
    }

    public Object getParentView()
    {
        return this.parentView;
    }
}
