/*
 * A dialog that keeps the container it was opened from and chooses its window icon from it: with
 * no parent it loads empty.png from the image resource folder, and with a parent it sets the icon
 * to null.
 */
package com.rentazo.fa.view;

import com.rentazo.util.Util;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.image.BufferedImage;

public class NiDialog
extends NDialog
{
    Container parent = null;
    /**
     * Field initialisers run before the constructor bodies, so both constructors can use folder
     * when they build the icon path.
     */
    String    folder = Util.getImageResourceFolder();


    public Container getParentFrame()
    {
        return parent;
    }


    public NiDialog(Container parent, String title, boolean modal)
    {
        super(parent, title, modal);
        this.parent = parent;

        if(parent == null)
        {
            BufferedImage emptyIcon = ImageUtil.loadImage("/com/rentazo/fa/resources/images/" + folder + "empty.png");
            setIconImage(emptyIcon);
        }
        else
        {
            setIconImage(null);
        }
    }


    public NiDialog(Container parent, String title, Dialog.ModalityType modal)
    {
        super(parent, title, modal);
        this.parent = parent;

        if(parent == null)
        {
            BufferedImage emptyIcon = ImageUtil.loadImage("/com/rentazo/fa/resources/images/" + folder + "empty.png");
            setIconImage(emptyIcon);
        }
        else
        {
            setIconImage(null);
        }
    }
}
