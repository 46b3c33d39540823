package com.rentazo.fa.view.common.ui;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo box whose popup is capped at maxDisplayedRows rows. It can also call a loader just before
 * it pops up.
 */
@Deprecated
public class NComboBox extends JComboBox implements PopupMenuListener
{
    private static final long       serialVersionUID = 1083214315109611679L;

    /**
     * Setting this to -1 turns the cap off and leaves the popup at its look-and-feel size.
     */
    private int                     maxDisplayedRows = 8;
    protected NComboBoxLoader       loader;

    public NComboBox()
    {
        super();
        addPopupMenuListener(this);
    }

    public NComboBox(ComboBoxModel aModel)
    {
        super(aModel);
        addPopupMenuListener(this);
    }

    public NComboBox(Object items[])
    {
        super(items);
        addPopupMenuListener(this);
    }

    public NComboBox(Vector<?> items)
    {
        super(items);
        addPopupMenuListener(this);
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e)
    {
        // The loader runs first, so the row count used for resizing reflects any model changes it
        // makes.
        prepareForShowing();
        if(maxDisplayedRows != -1)
            resizePopup();
    }

    /**
     * Casts the popup to BasicComboPopup, so this relies on a UI built on the basic combo UI.
     */
    @SuppressWarnings("unchecked")
    protected void resizePopup()
    {
        // With an empty model the popup size is left untouched, because getCellBounds(0, 0) needs
        // a row.
        int count = getModel().getSize();

        if(count > 0)
        {
            // Get a reference to the popup for resizing purposes
            BasicComboPopup popup = (BasicComboPopup) getUI().getAccessibleChild(this, 0);
            int width = popup.getPreferredSize().width;

            // Get a reference to the popup's list
            JList list = popup.getList();

            // Get a reference to the popup's scroll pane
            JScrollPane scrollPane = (JScrollPane) list.getParent().getParent();

            // Set the height of the popup
            if(count > maxDisplayedRows)
                count = maxDisplayedRows;
            int rowHeight = list.getCellBounds(0, 0).height;
            // Visible rows times row height, plus one pixel, plus one more when more than one row
            // shows. For example, 8 rows of 16 pixels give 8*16+1+1 = 130. The width stays at the
            // popup's preferred width.
            int height = count * rowHeight + 1 + (count > 1 ? 1 : 0);

            scrollPane.setPreferredSize(new Dimension(width, height));
            popup.setPreferredSize(new Dimension(width, height));
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
    {
    }

    /* (non-Javadoc)
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent e)
    {
    }

    protected void prepareForShowing()
    {
        if(loader != null)
        {
            loader.prepareForShowing(this);
        }
    }

    /**
     * @return the loader object that is called before the combo pops up.
     */
    public NComboBoxLoader getLoader()
    {
        return loader;
    }

    /**
     * a loader is called before this combo pops up, and can modify the model
     * before it is shown.
     *
     * @param loader
     */
    public void setLoader(NComboBoxLoader loader)
    {
        this.loader = loader;
    }

    /**
     * This allows us to policy the height / number of visible values of the
     * combo.
     *
     * @param maxDisplayedRows maximum number of rows to display
     */
    public void setMaxDisplayedRows(int maxDisplayedRows)
    {
        this.maxDisplayedRows = maxDisplayedRows;
    }

    public int getMaxDisplayedRows()
    {
        return maxDisplayedRows;
    }
}
