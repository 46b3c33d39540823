package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.util.OSUtil;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * This class overrides the default JComboBox so that the popup width is always
 * at least the largest string length entry in the list.
 */
@Deprecated
public class SteppedComboBox extends NComboBox
{
    protected int popupWidth;

    FontMetrics fontMetrics;

    public SteppedComboBox()
    {
        super();
        setNewUI();

        popupWidth = 0;
    }

    public SteppedComboBox(ComboBoxModel aModel)
    {
        super(aModel);
        setNewUI();

        popupWidth = 0;
    }

    public SteppedComboBox(Object[] items)
    {
        super(items);
        setNewUI();

        popupWidth = 0;
        // Only this constructor measures entries. The others leave popupWidth at 0 until addItem,
        // and getPopupSize then uses the combo's own width.
        computePopupWidth();
    }

    public SteppedComboBox(Vector<?> items)
    {
        super(items);
        setNewUI();

        popupWidth = 0;
    }

    /**
     * The Windows UI is loaded by name. If loading or instantiation throws, the basic stepped UI
     * is used instead. On other platforms the inherited UI is kept.
     */
    private void setNewUI()
    {
        if (OSUtil.isWindows())
        {
            ComboBoxUI newUI = new SteppedComboBoxUI();
            
            try {
            	Class steppedClass = Class
						.forName("com.rentazo.fa.view.common.ui.SteppedWindowsComboBoxUI");
            	
				newUI = (ComboBoxUI) steppedClass.newInstance();
			} catch (Exception e) {
				newUI = new SteppedComboBoxUI();
			}
            
            setUI(newUI);
        }
    }

    public void setPopupWidth(int width)
    {
        popupWidth = width;
    }

    /**
     * Example: an unset width on a 120-wide combo becomes 120, plus 5 gives 125. If the model has
     * more rows than getMaximumRowCount, it becomes 145. The result is never narrower than the
     * combo.
     */
    public Dimension getPopupSize()
    {
        Dimension size = getSize();
        if (popupWidth < 1)
            popupWidth = size.width;

        // fudge, against resizing implementation details
        // make extra space on right side the ui used when a visible scroll bar is required
        int width = popupWidth;
        width += 5;
        // if the scroller is active, add that size. Using ComboBoxUI.SCROLL_BAR_WIDTH is not
        // accessible, so its just hard coded for now
        if (getModel().getSize() > getMaximumRowCount())
        {
            width += 20;
        }

        if (width < size.width)
            width = size.width;

        return new Dimension(width, size.height);
    }

    public void addItem(Object anObject)
    {
        super.addItem(anObject);
        computePopupWidth();
    }

    private void computePopupWidth()
    {
        if (fontMetrics == null)
            fontMetrics = getFontMetrics(getFont());
        ComboBoxModel model = getModel();
        // Example: a 150-wide combo starts at 130 and grows to the widest entry text. Before
        // layout the width is 0, so the start is -20. Entries must be non-null.
        int maxWidth = getSize().width - 20;
        int width = maxWidth;

        for (int i = 0; i < model.getSize(); i++)
        {
            Object entry = model.getElementAt(i);
            width = fontMetrics.stringWidth(entry.toString());
            if (width > maxWidth)
                maxWidth = width;
        }
        setPopupWidth(maxWidth);
    }

    // sizes the popup to the widest entry and the number of displayed rows
    protected void resizePopup()
    {
        // The cast needs the UI's first accessible child to be a BasicComboPopup.
        BasicComboPopup popup = (BasicComboPopup) getUI().getAccessibleChild(this, 0);
        // get new width
        computePopupWidth();

        // make extra space on right side the ui used when a visible scroll bar is required
        popupWidth += 20;

        int width = popupWidth;
        int height = 20;

        JList list = popup.getList();

        // The list's parent is the viewport, and the viewport's parent is the scroll pane.
        JScrollPane scrollPane = (JScrollPane) list.getParent().getParent();

        int count = getModel().getSize();

        if (count > 0)
        {
            if (count > this.getMaxDisplayedRows())
            {
                count = getMaxDisplayedRows();
            }
            int rowHeight = list.getCellBounds(0, 0).height;

            // Example: 8 visible rows of 16 pixels give 8*16+1+1 = 130. One row gives 17. An empty
            // model keeps 20.
            height = (count * rowHeight) + 1 + (count > 1 ? 1 : 0);
        }

        scrollPane.setPreferredSize(new Dimension(width, height));
        popup.setPreferredSize(new Dimension(width, height));
    }

    public void setFont(Font font)
    {
        // Refreshes the cached metrics before the font changes, so entry widths are measured in
        // the new font.
        if (font != null && getFont() != font)
            fontMetrics = getFontMetrics(font);
        super.setFont(font);
    }
}
