/*
 * A modal, resizable dialog that hosts the symbol lookup view for a given security type and blocks
 * its caller until it closes. The constructor makes it visible as its last step, so construction
 * returns only after the dialog is disposed, for example through setSymbolStr. The caller then
 * reads getSymbolStr, which stays empty if the dialog closed without a choice. On dispose, the
 * bounds are saved in a static field so the next dialog reopens at the same place and size.
 */
package com.rentazo.fa.view.symbollookup.old;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.WindowConstants;

public class SymbolLookupDialog extends NDialog
{
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SymbolLookupBundleOld", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler resourceBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ToolBarBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String TITLE_STR = theStringBundle.getString("SLD_Title");
    private static final int defaultFrameWidth = 1080;
    private static final int defaultFrameHeight = 445;

    /**
     * Shared across all dialogs; null until the first dialog is disposed, after which it holds
     * that dialog's bounds.
     */
    private static Rectangle frameBounds;

    private SymbolLookupView view;
    private int securityType = 0;

    private String symbolStr = "";

    public SymbolLookupDialog(Container parent, int securityType)
    {
        super(parent, TITLE_STR, true);
        setResizable(true);
        this.securityType = securityType;
        initFrame(parent);
        setLocationRelativeTo(parent);
        // Because the dialog is modal, this call blocks until the dialog is disposed.
        setVisible(true);
    }

    private void initFrame(Component parent)
    {
        setFrameIcon();
        // Reuses the bounds left by the previous dialog; otherwise falls back to the fixed default
        // size.
        if (frameBounds != null)
        {
            setBounds(frameBounds);
        }
        else
        {
            setSize(defaultFrameWidth, defaultFrameHeight);
        }
        view = new SymbolLookupView(this, securityType);
        // Sets a border layout only under default docking; otherwise the view is added to the
        // content pane's existing layout.
        if (ILFrame.isDefaultDocking())
        {
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(view, BorderLayout.CENTER);
        }
        else
        {
            getContentPane().add(view);
        }
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    }

    private void setFrameIcon()
    {
        URL iconURL = resourceBundle.getResource("SymbolLookupImage");
        if (iconURL != null)
        {
            ImageIcon icon = new ImageIcon(iconURL);
            if (icon != null)
            {
                setIconImage(icon.getImage());
            }
        }
    }

    /**
     * Records the choice, then closes, which releases the modal wait in the constructor.
     */
    void setSymbolStr(String symbolStr)
    {
        this.symbolStr = symbolStr;
        dispose();
    }

    /**
     * Releases the view's listeners and saves the bounds before the superclass dispose runs.
     */
    public void dispose()
    {
        view.disposeListeners();
        frameBounds = getBounds();
        super.dispose();
    }

    public String getSymbolStr()
    {
        return symbolStr;
    }
}
