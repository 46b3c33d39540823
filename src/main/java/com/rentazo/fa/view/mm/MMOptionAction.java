package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.util.RentazoHelp;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

/**
 * Shared by the MM toolbar buttons and menu items; it dispatches on the action command and acts on
 * a single cached parent view.
 */
public class MMOptionAction extends ViewAction
{
    private static final long serialVersionUID = -3049867988775472261L;
    protected static ResourceHandler helpBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.HelpBundle",
                                                                                   IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected IMMParentView mmParentView = null;

    public void setMMParentView(IMMParentView mmParentView)
    {
        this.mmParentView = mmParentView;
    }

    /**
     * Resolves the target view from the event source. Toolbar buttons match only a concrete
     * MMParentView, while menu items accept any IMMParentView. Returns null for any other source
     * or when no parent is found.
     */
    protected IMMParentView findMMParentView(ActionEvent e)
    {
        IMMParentView foundMMParentView = null;

        Object source = e.getSource();

        if (source instanceof ToolBarButton)
        {
            ToolBarButton aToolBarButton = (ToolBarButton) source;
            ToolBar aToolBar = aToolBarButton.getParentToolBar();

            if (aToolBar != null)
            {
                View parentView = aToolBar.getParentView();

                if (parentView instanceof MMParentView)
                {
                    foundMMParentView = (MMParentView)parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem)
        {
        	NTBMenuItem menuItem = (NTBMenuItem) source;
        	View parentView = menuItem.getParentView();

        	if (parentView instanceof IMMParentView)
        	{
        		foundMMParentView = (IMMParentView) parentView;
        	}
        }

        return foundMMParentView;
    }

    public void actionPerformed(ActionEvent e)
    {
        // Once a view is found it is kept for all later events, so events from another view's
        // controls still go to this first view.
        if (mmParentView == null)
        {
            // lazy init from the event source
            mmParentView = findMMParentView(e);
        }

        // With no view resolved, every command is ignored, including help.
        if (mmParentView != null)
        {
            String cmd = e.getActionCommand();

            if ("mm.Ticker".equals(cmd))
            {
                // Flips the current visibility, so each press toggles the quick ticker.
                boolean isVisible = mmParentView.getTickerVisible();
                isVisible = !isVisible;

                mmParentView.showQuickTicker(isVisible);
            }
            else if ("mm.QuickQuote".equals(cmd))
            {
                boolean isVisible = mmParentView.getQuickQuoteVisible();
                isVisible = !isVisible;

                mmParentView.showQuickQuote(isVisible);
            }
            else if ("help".equals(cmd))
            {
                String newHelpExtURL = helpBundle.getString("MMF");
                RentazoHelp.launchURL(newHelpExtURL);
            }
            else if ("preferences".equals(cmd))
            {
                MMViewOptions viewOptions = mmParentView.getViewOptions();

                SymbolData symbolData = mmParentView.getCurrentSymbolData();
                viewOptions.setSymbolData(symbolData);

                // set the current color scheme to the values displayed and edited in the color
                // scheme dialog (via params)
                viewOptions.setColorSchemeQQ(mmParentView.getCurrentColorSchemeQQ());
                viewOptions.setColorSchemeTicker(mmParentView.getCurrentColorSchemeQQ() /* sic. - both of these use same color scheme! */);

                // contruct the custom subclass of the settings panel that this dialog goes into.
                MMOptionsDialogGlassPane dialog = new MMOptionsDialogGlassPane(mmParentView.getContainer(),
                                                                               true,
                                                                               viewOptions,
                                                                               mmParentView.isOptionsView(),
                                                                               mmParentView.getMmView());

                // construct our helper settings dialog.
                SettingsDialog aDialog = new SettingsDialog(mmParentView.getMainFrame().getJFrame(),
                                                            mmParentView.getMainFrame().getContentPane(),
                                                            dialog);

                // display the options dialog
                aDialog.setVisible(true);

                // The result is read as soon as setVisible returns, so it reflects the user's
                // choice only if the dialog blocks until it is closed.
                if (dialog.getOkButtonClicked())
                {
                    viewOptions.setUsingTemp(false);

                    // pull all of the settings out of the components of the dialog
                    dialog.setViewOptionsToSettings(viewOptions);

                    // set the new options back on the view
                    mmParentView.setViewOptions(viewOptions);

                    // check if OpenBook should be enabled
                    int cbOptions = viewOptions.getCBOptions();
                    // Bit 0x400 of the CB options decides whether the OpenBook button is enabled.
                    boolean nyobEnabled = (cbOptions & 0x400) != 0;
                    mmParentView.setOpenBookButton(nyobEnabled);

                    mmParentView.getMmSpinnerKeys().adjustButtons(true);

                    // turn the IOI panel on or off
                    MMIOIOptions ioiOptions = viewOptions.getIOIOptions();
                    mmParentView.showIOIPanel(ioiOptions.isDisplayIOI());

                    // Resubscribes only when the at-best setting changed, so other edits do not
                    // trigger it.
                    if (dialog.getAtBestChanged())
                    {
                        mmParentView.resubscribeSymbol();
                    }
                }
                else
                {
                    // The temp flag is cleared on both the OK and the cancel paths.
                    viewOptions.setUsingTemp(false);
                }

                // set the layout of the table view based on the options just set.
                mmParentView.getMmView().updateTablesToCurrentView();

                // remember the current tab of the prefs dialog so that we can show it
                // as default the next time.
                mmParentView.setLastSelectedPreferencesTab(dialog.getSelectedTab());
            }
            else if ("mm.Center".equals(cmd))
            {
                // sets a flag so that the view is centered later
                mmParentView.getMmView().setViewToCenterLater(true);
            }

            // Focus is restored after every command, including unrecognised ones.
            mmParentView.setInitialFocus();
        }
    }
}
