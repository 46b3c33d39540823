/*
 * Hosts one OEAccountView in a frame: the constructor stores the view and tab index, then lays the
 * view out in the center, names the frame after it and sizes the frame to match. Most of the
 * OEAccountFrame callbacks here do nothing or return null, false or an empty Properties, so
 * events, account, defaults, filter and preferences are not handled at this level. Only row
 * clearing and the field-view list reach the wrapped view.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.ToolBarFilterData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Properties;

public class OEAccountViewFrame extends OEAccountFrame
{
    protected OEAccountView view;
    protected int tabIndex = 0;
    public static final String LAYOUT_ID = "OEAccountVF";

    public OEAccountViewFrame(OEAccountView newView, int newTabIndex)
    {
        view = newView;
        tabIndex = newTabIndex;
        // doInit reads view, so it has to run after both fields are assigned.
        doInit();
    }

    public String getLayoutID()
    {
        return LAYOUT_ID;
    }

    public void setTitle(String inTitle)
    {
        super.setTitle(inTitle);
    }

    public void init()
    {
        // setup happens in doInit, once the view has been assigned
    }

    public void doInit()
    {
        setTitle(view.getViewName());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(view, BorderLayout.CENTER);
        // The frame copies the view's size at this moment, so a view that has not been sized yet
        // gives a 0 by 0 frame until something resizes it.
        this.setSize(view.getSize());
    }

    public void deInit()
    {

    }


    public OEAccountView getView()
    {
        return view;
    }

    public int getTabIndex()
    {
        return tabIndex;
    }

    public void handleUpdate(UpdateReceivedEvent e)
    {

    }

    public void handleMessage(OEMessageReceivedEvent e)
    {

    }

    public void handleServiceMessage(OEServiceChangedEvent e)
    {

    }

    public boolean getColorWholeRow()
    {
        return false;
    }

    public Color getRowBGColor()
    {
        return null;
    }

    public Color getRowFGColor()
    {
        return null;
    }

    public OrderEntryDefaults getDefaults()
    {
        return null;
    }

    public OEMessageAccount getAccount()
    {
        return null;
    }

    public void setAccount(OEMessage newAccountMessage)
    {
    };

    public Properties getSettingsProperties()
    {
        // A new empty Properties is built on each call, so anything a caller stores in it is not
        // kept.
        return new Properties();
    }

    public ToolBarFilterData getFilter()
    {
        return null;
    }

    public void doPrintSelectedPanel()
    {

    }

    public void requestOrderData()
    {

    }

    public void writeSummaryMessage(OEMessage inp)
    {

    }

    public void doPreferences()
    {
        doPreferences(null);
    }
    public void doPreferences(String deftab)
    {
        // Both shorter overloads end here: no argument becomes a null tab, and refresh defaults to
        // true.
        doPreferences(deftab, true);
    }

    public void doPreferences(String deftab, boolean isRefresh)
    {

    }

    public OEFieldsView[] getFieldViewList()
    {
        // The list holds exactly one entry, the wrapped view.
        OEAccountView[] temp = {view};
        return temp;
    }

    public void clearRowSelections()
    {
        view.clearSelectedRows();
    }
}
