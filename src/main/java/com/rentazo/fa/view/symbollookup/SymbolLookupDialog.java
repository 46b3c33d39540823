/*
 * Shows a resizable modal dialog hosting a SymbolLookupView for the given security type, and the
 * constructor does not return until the dialog closes. The view reports a choice through
 * setSymbolStr, which stores it and closes the dialog; the caller then reads it with getSymbolStr,
 * which stays empty if the dialog closed any other way. Bounds are saved to a static field on
 * dispose and reused by the next dialog.
 */
package com.rentazo.fa.view.symbollookup;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.List;

/**
 * Modal NDialog that lets the user look up a symbol.
 */

public class SymbolLookupDialog extends NDialog {

    private static final ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.SymbolLookupBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final ResourceHandler resourceBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.ToolBarBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    private static final String TITLE_STR = theStringBundle.getString("SLD_Title");
    private static final int defaultFrameWidth = SymbolLookupFrame.defaultFrameWidth;
    private static final int defaultFrameHeight = SymbolLookupFrame.defaultFrameHeight;
    
    /**
     * Shared by all instances: dispose saves it and the next initFrame applies it, but
     * setLocationRelativeTo then re-centres the dialog, so mainly the size carries over.
     */
    private static Rectangle frameBounds;

    private SymbolLookupView view;

    private int securityType = 0;

    private String symbolStr = "";

    public SymbolLookupDialog(Container parent, int securityType) {
        super(parent, TITLE_STR, true);
        setResizable(true);
        this.securityType = securityType;
        initFrame(parent);
        setLocationRelativeTo(parent);
        // For a modal dialog this call blocks until it closes, so getSymbolStr holds the result
        // once construction returns.
        setVisible(true);
    }

    private void initFrame(Component parent) {
        setFrameIcon();
        if (frameBounds != null) {
            setBounds(frameBounds);
        } else {
            setSize(defaultFrameWidth, defaultFrameHeight);
        }

        view = new SymbolLookupView(this, securityType);

        if (ILFrame.isDefaultDocking()) {
            this.getContentPane().setLayout(new BorderLayout());
            getContentPane().add(view, BorderLayout.CENTER);
        } else
            getContentPane().add(view);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    private void setFrameIcon() {
        List<Image> windowFrameImages = SymbolLookupFrame.getSearchIconImages();
        if (windowFrameImages != null) {
            this.setIconImages(windowFrameImages);
        }
    }

    void setSymbolStr(String symbolStr) {
        this.symbolStr = symbolStr;
        this.dispose();
    }

    public void dispose() {
        this.view.dispose();
        frameBounds = getBounds();
        super.dispose();
    }

    public String getSymbolStr() {
        return symbolStr;
    }
}
