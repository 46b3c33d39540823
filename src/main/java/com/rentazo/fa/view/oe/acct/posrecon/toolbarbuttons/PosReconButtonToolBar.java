/*
 * Builds the position/reconciliation toolbar from a resource bundle and manages its per-account
 * property buttons and its overflow menu. The toolbar acts as its own add handler:
 * createPropertyButton asks the user for an account through a dialog and creates a button and a
 * view tab only for accounts not already shown. buildMenuList rebuilds the extra-options menu,
 * adds separators between priority groups, and rewires the Export button. Font and edit-lock
 * changes are passed on to every property button. Layout loading and saving do nothing.
 */
package com.rentazo.fa.view.oe.acct.posrecon.toolbarbuttons;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.PosReconBundle;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconExport;
import com.rentazo.fa.view.oe.acct.posrecon.PosReconView;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.PropertyButtonAddHandler;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * A class that takes care of building and handling the Position/Reconciliation {@link ToolBar}.
 */

public class PosReconButtonToolBar extends ToolBar implements PropertyButtonAddHandler
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances; it supplies the tool definitions that the constructor loads under
     * "posReconToolBar".
     */
    private static final ResourceHandler TOOL_BAR_BUNDLE = ResourceManager.getResourceHandler
            (PosReconBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Component name of the export button, looked up by setBtnActionListeners.
     */
    private static final String EXPORT = "Export";
    
    /**
     * Stays null until setFont runs; getFont then falls back to the inherited font.
     */
    private Font toolbarFont;
    
    /**
     * Constructs a new <code>PosReconButtonToolBar</code> for the passed in view.
     * @param parentView the parent view for this toolbar
     */

    public PosReconButtonToolBar(final View parentView)
    {
        super(parentView, new PosReconToolBarButtonFactory(), new PosReconPropertyModel());
        addResourceTools(TOOL_BAR_BUNDLE, "posReconToolBar");
        // Routes the add button to this class's createPropertyButton.
        setPropertyButtonAddHandler(this);
        
        addMouseListener(new MouseAdapter() 
        {
            @Override
            public void mouseClicked(MouseEvent e) 
            {
                // Clicking the bare toolbar commits any pending edit in the active button. The
                // cast assumes every active button is a PosReconPropertyButton.
                final PosReconPropertyButton button = (PosReconPropertyButton) getViewPropertyModel().getActiveButton();

                if (button != null)
                {
                    button.commitSpecialFocusLostEvent();
                }
            }
        });
    }

    @Override
    public void loadLayout(final String ID, final SettingsData settingsData)
    {   
        // no console layout for this.
    }

    @Override
    public void saveLayout(final String ID, final SettingsData settingsData)
    {
        // no console layout for this.
    }

    @Override
    public void buildMenuList()
    {
        // The menu is rebuilt from scratch on each call.
        this.extraOptionsMenu.removeAll();

        // -1 marks that no item has been added yet, so no separator goes before the first item.
        int priorityAt = -1;

        for (final MenuInfo menuInfo : menuList)
        {
            final int newPriorityAt = menuInfo.getPriority();

            // Groups are thousands of priority: 1010 followed by 1005 stays in group 1, while 1010
            // followed by 2000 moves from group 1 to 2 and gets a separator.
            if (newPriorityAt/1000 != priorityAt/1000 && priorityAt >= 0) // separator between priority groups
            {
                extraOptionsMenu.addSeparator();
            }
            
            final String name = menuInfo.getButton().getName();
            // Items without their own parent view use the toolbar's view.
            final View parentView = menuInfo.getParentView() != null ? menuInfo.getParentView() : getParentView();
            final NTBMenuItem nmi = new NTBMenuItem(menuInfo.getButton(), parentView);
            
            if (LookAndFeelUtil.isMorganMarketsLAF())        	
            {
                // Icons are dropped under the look and feel that this check identifies.
                nmi.setIcon(null);
            }
            
            nmi.setName(name);
            this.extraOptionsMenu.add(nmi);
            // Each item is registered as a hideable component and counted among the showing
            // components.
            this.allComponents.addElement(new HideableComponent(nmi, menuInfo.getAllowHide()));
            this.numShowingComponents++;
            priorityAt = newPriorityAt;
        }
        
        // Runs after every rebuild; since setBtnActionListeners removes the old listeners first,
        // the Export button keeps exactly one action.
        this.setBtnActionListeners(EXPORT, new PosReconExport(this.parentView));
    }
    
    @Override
    public boolean removePropertyButton (AbstractPropertyButton button) 
    {
        // The button is disposed only when the superclass actually removed it.
        final boolean isRemoved = super.removePropertyButton (button);
        
        if (isRemoved)
        {
            button.dispose();
        }
        return isRemoved;
    }
    
    public ToolBar getToolbarComponent()
    {
        return this;
    }
    
    @Override
    public void setFont(final Font font)
    {
        super.setFont(font);
        this.toolbarFont = font;
        
        if (!this.getPropertyButtonList().isEmpty())
        {
            this.getButtonStream().forEach(button -> button.setFont(font));
        }
    }
    
    @Override
    public Font getFont()
    {
        // Returns the font last passed to setFont, if any.
        return this.toolbarFont == null ? super.getFont() : this.toolbarFont;
    }
    
    public void setEditLockedChanged(final boolean locked)
    {
        this.getButtonStream().forEach(button -> button.setEditLocked(locked));
        
        // While locked, the add button is both disabled and hidden, so no new account button can
        // be created.
        if(this.addButton != null)
        {
            this.addButton.setEnabled(!locked);
            this.addButton.setVisible(!locked);
        }
    }
    
    /** Method overridden from {@link PropertyButtonAddHandler} to create the appropriate {@link PosReconPropertyButton} 
     * 
     * @see com.rentazo.fa.view.toolbar.selection.PropertyButtonAddHandler#createPropertyButton(javax.swing.JComponent)
     */
    @SuppressWarnings("nls")
    @Override
    public AbstractPropertyButton createPropertyButton(final JComponent addButton)
    {
        OEMessageAccount account = null;
        
        // The selected account is read after setVisible returns, and the dialog is disposed right
        // after that read.
        final PosReconSelectAccountDialog dialog = new PosReconSelectAccountDialog (this.parentView, this, null);
        dialog.pack();
        
        final Point point = addButton.getLocationOnScreen();
        // Places the dialog just below the add button: a button at y 100 with height 24 puts the
        // dialog's top at 124 before checkLocationInScreen adjusts it.
        point.y += addButton.getHeight();
        dialog.setLocation(point);
        dialog.checkLocationInScreen();
        
        dialog.setVisible(true);        
        
        account = dialog.getSelectedAccount();
        
        dialog.dispose();
        
        // Returning null means no button is added, for example when no account was chosen.
        if (account == null) 
        {
            return null;
        }
        
        final String acountDiplayName = account.getDisplayName();
        
        // An account already shown is not added twice; its existing button is selected instead and
        // null is returned.
        if (((PosReconView)this.parentView).containsAccountString(acountDiplayName))
        {
            ((PosReconView)this.parentView).setSelectedButton (acountDiplayName);
            return null;
        }
        
        // The button is filled from the account, left unselected, and paired with a new view tab
        // before the toolbar receives it.
        final PosReconPropertyButton button = new PosReconPropertyButton (this, (PosReconPropertyModel)getViewPropertyModel()); 
        button.loadFromAccount(account);
        button.setDisplayName (acountDiplayName);
        button.setButtonSelected(false);
        
        ((PosReconView)this.parentView).addTab(account, button);
        return button;
    }
    
    void setBtnActionListeners(final String btnName, final ActionListener action)
    {
        // Looks the button up by component name; a missing or non-button component is left alone.
        final Component c = this.getNamedButton(btnName);
        
        if(c instanceof AbstractButton) 
        {
            final AbstractButton btn = (AbstractButton)c;
            
            // All existing listeners are removed first, so the given action is the button's only
            // listener.
            for(final ActionListener l : btn.getActionListeners()) 
            {
                btn.removeActionListener(l);                
            }
       
            btn.addActionListener(action);
        }
    }
}
