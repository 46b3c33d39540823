/*
 * Builds the symbol subscriptions tab as one shared panel: a toolbar on top, the subscriptions
 * table in the middle and a total-symbols label at the bottom. Other code reaches the table
 * through getInstance and getSymbolSubscriptionsView, and reports refreshed counts back through
 * updateSymCount. Printing is handed to the table view, and layout load and save go straight to
 * the superclass.
 */
package com.rentazo.fa.view.systemstatus.symbolsubs;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.systemstatus.SystemStatusTabView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;

public class SymbolSubsStatusTabView extends SystemStatusTabView {
    /**
     * This bundle supplies the toolbar's tool definitions; the second bundle supplies the display
     * strings.
     */
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.SymbolSubsStatusBundle",
                                                                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * These strings are read once, when the class is loaded.
     */
    protected static final String SYM_SUBS_STRING = theStringBundle.getString("SSSTV_Sym_Subs");
    protected static final String TOTAL_SYMS_STRING = theStringBundle.getString("SSSTV_Total_Syms");
    protected Font textFont = FontList.getDefaultFont();
    protected SymbolSubscriptionsView symbolSubscriptionsView;
    protected ToolBar toolbar;
    protected JLabel symbolCountLabel = new JLabel ();
    private static SymbolSubsStatusTabView symbolSubsStatusTabView = null;
    protected boolean isTorn = false;

    /**
     * Creates the instance on the first call; every later call returns the same one.
     */
    public static SymbolSubsStatusTabView getInstance() {
        if (symbolSubsStatusTabView == null) {
            symbolSubsStatusTabView = new SymbolSubsStatusTabView();
        }
        return symbolSubsStatusTabView;
    }

    /**
     * Private, so getInstance is the only way to create the view.
     */
    private SymbolSubsStatusTabView() {
        addComponents();
    }

    /**
     * Adds the toolbar north, the table in the center and the count label south. updateSymCount(0)
     * runs before the label is added, so the label first appears with a zero count instead of
     * empty text.
     */
    protected void addComponents()
    {
        toolbar = new ToolBar(this);
        toolbar.setFloatable(false);
        // Tools come from the symbolSubsStatusToolBar entries of the resource bundle.
        toolbar.addResourceTools(resourceHandler, "symbolSubsStatusToolBar");
        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        symbolSubscriptionsView = new SymbolSubscriptionsView();
        add(symbolSubscriptionsView, BorderLayout.CENTER);
        updateSymCount(0);
        symbolCountLabel.setFont(textFont);
        add(symbolCountLabel, BorderLayout.SOUTH);
    }

    public void updateSymCount(int newCount){
        // The count is appended directly to the bundle prefix, so a count of 12 shows as that
        // prefix followed by 12.
        symbolCountLabel.setText(TOTAL_SYMS_STRING + newCount);
    }
    
    public void toggleToolBar() {
        boolean showBar = !toolbar.isVisible();
        toolbar.setVisible(showBar);
    }

    public boolean isToolBarVisible() {
        return toolbar.isVisible();
    }

    public String getViewID() {
        return "symbol.subs.view";
    }

    public String getViewName() {
        return SYM_SUBS_STRING;
    }

    public boolean isTorn() {
        return isTorn;
    }

    public void setTorn(boolean isTorn) {
        this.isTorn = isTorn;
    }

    public void print(boolean showPreview) {
        symbolSubscriptionsView.print(showPreview);
    }

    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
    }

    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
    }

    public SymbolSubscriptionsView getSymbolSubscriptionsView(){
        return symbolSubscriptionsView;
    }
}
