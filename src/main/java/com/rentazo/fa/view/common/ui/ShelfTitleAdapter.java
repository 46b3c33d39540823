/*
 * A plain ShelfTitleProvider that stores a title and returns it as both title and long
 * description. It draws fully opaque and takes its font from the look and feel's label font.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.util.ScaleUtil;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class ShelfTitleAdapter implements ShelfTitleProvider
{
    /**
     * Stays null until set when the no-argument constructor is used.
     */
    String title;

    public ShelfTitleAdapter()
    {
    }

    public ShelfTitleAdapter(String title)
    {
        setTitle(title);
    }

    public float getAlpha()
    {
        return 1.0f;
    }

    public Font getFont()
    {
        // A FontUIResource is copied at the same size through deriveFont, which gives a Font that
        // is not a UIResource. Any other Font is returned as is, and a missing entry falls back to
        // plain Arial.
        Object fontProperty = UIManager.getDefaults().get("Label.font");

        if (fontProperty instanceof FontUIResource)
        {
            FontUIResource fontUI = (FontUIResource) fontProperty;
            return fontUI.deriveFont((float) fontUI.getSize());
        }
        else if (fontProperty instanceof Font)
        {
            return (Font) fontProperty;
        }
        return new Font("Arial", Font.PLAIN, ScaleUtil.deriveSize(10));
    }

    /**
     * @return this title provider's long description
     */
    public String getLongDescription()
    {
        return title;
    }

    /**
     * Gets the title for this tab.
     *
     * @return the title.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets the title to be displayed.
     *
     * @param title the title.
     */
    public void setTitle(String title)
    {
        this.title = title;
    }
}
