/*
 * Handles hazy view toolbar and menu actions. The first event locates the target HazyView from the
 * event source and caches it for later events. The "preferences" command opens HazyOptionsDialog
 * and, once OK is confirmed, copies its font, colors, row limit and display options into the view.
 * A change to any display option clears the view before reapplying; the header is then resized and
 * focus restored.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.ButtonModel;
import javax.swing.JButton;

public   class HazyOptionsAction extends ViewAction
{


    /**
     * Cached after the first successful lookup; later events reuse it without checking the event
     * source.
     */
    protected HazyView hazyView=null;

    /**
     * Returns null when the source is neither a toolbar button nor an NTB menu item, when the
     * button has no toolbar, or when the parent view is not a HazyView.
     */
    protected HazyView findHazyView(  ActionEvent ev)
    {
        HazyView foundView = null;

        Object source = ev.getSource();

        View parentView = null;

        // source can be an NTB menu item or a toolbar button
        if  (source instanceof ToolBarButton)
        {
            JButton button = (JButton) source;

            // prevent rollover
            ButtonModel buttonModel = button.getModel();
            // Clears the button's rollover state when it is clicked.
            buttonModel.setRollover( false );

            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();

            // toolbar parent can be null.
            if( toolBar != null )
            {
                parentView = toolBar.getParentView();
            }

        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            parentView = menuItem.getParentView();
        }

        if( parentView instanceof HazyView)
        {
            foundView = (HazyView) parentView;
        }
        return foundView;
    } //  findHazyView

    public void actionPerformed(ActionEvent e)
    {
        if( hazyView == null )
        {
            hazyView =  findHazyView(e);
        }

        if( hazyView != null )
        {
            String cmd = e.getActionCommand();
            if(cmd.equals("preferences"))
            {
                // The dialog's constructor shows it, and its OK flag is read right after, so this
                // relies on the constructor not returning until the dialog is closed.
                HazyOptionsDialog dialog = new HazyOptionsDialog( View.getParentILFrame(hazyView).getFrame(), hazyView);
                if ( dialog.getOkButtonClicked() )
                {
                    hazyView.setCurrentFont(dialog.getFont());
                    hazyView.setColorProperties(dialog.getColorProperties());
                    int oldMaxRows = hazyView.getMaxRows();
                    int newMaxRows = dialog.getMaxAccounts();
                    hazyView.setMaxRows(  newMaxRows );

                    boolean isShowTradeable = dialog.getShowTradeableData();
                    boolean isShowHazy = dialog.getShowHazyData();
                    int sourceType = dialog.getTradeableType();
                    boolean tradeableViewChanged = isShowTradeable != hazyView.getShowTradeableData();
                    boolean hazyViewChanged = isShowHazy != hazyView.getShowHazyData();
                    boolean sourceTypeChanged = sourceType != hazyView.getSourceType();

                    // Any change to tradeable, hazy or source type settings clears the view first;
                    // a show flag that did not change but is still on is reloaded through
                    // HazyData, since the clear emptied it. For example, a new source type with
                    // tradeable left on clears, sets the type, then refreshes tradeable data.
                    if( tradeableViewChanged || hazyViewChanged || sourceTypeChanged )
                    {
                        hazyView.clearAllData();

                        if( sourceTypeChanged )
                        {
                            hazyView.setSourceType( sourceType );
                        }
                        if( tradeableViewChanged )
                        {
                            hazyView.setShowTradeableData(isShowTradeable);
                        }
                        else
                        {
                            if( isShowTradeable )
                            {
                                HazyData.refreshTradeableData();
                            }
                        }

                        if( hazyViewChanged )
                        {
                            hazyView.setShowHazyData(isShowHazy);
                        }
                        else
                        {
                            if( isShowHazy )
                            {
                                HazyData.refreshHazyData();
                            }
                        }
                    }
                    else if( oldMaxRows != newMaxRows )
                    {
                        hazyView.refreshVisibleData();
                    }
                    //   Now we resize the header, no matter what happened above...
                    hazyView.resizeHeader();
                }
            }

            // Runs for every command and on cancel as well.
            hazyView.setInitialFocus();
        }
    }

    /**
     * @return Returns the hazyView.
     */
    public HazyView getHazyView() {
        return hazyView;
    }

    /**
     * @param hazyView The hazyView to set.
     */
    public void setHazyView(HazyView hazyView) {
        this.hazyView = hazyView;
    }


}
