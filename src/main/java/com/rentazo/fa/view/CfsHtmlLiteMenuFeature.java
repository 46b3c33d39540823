/*
 * Provides the launch-bar feature that opens the single customer-fields editing frame, guarded by
 * sign-on, user and environment checks. buildFrame drives the flow: it consults the master
 * UserData, OEServerConnection and OEUtil, performs an OE login, and reports each refusal through
 * setSystemMessage, which posts a ServerMessage event to EventRegistry. Whether a frame already
 * exists is read from WindowManager, and the remaining overrides return fixed names and
 * identifiers for the launch bar.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.view.cfshtml.CfsHtmlLiteParentFrameNew;
import com.rentazo.fa.view.launchbar.MenuFeature;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

public class CfsHtmlLiteMenuFeature extends MenuFeature
    {
    /**
     * These constants are returned unchanged by their matching getters; the short name and the
     * tooltip share the same text.
     */
    public static final String LAYOUT_ID = "CSF";
    public static final String IMAGE_PREFIX = "cfs";
    private static final String SHORT_NAME = "CFM";
    public static final String LONG_NAME = "Customer Fields";
    private static final String TOOLTIP = "CFM";

    @Override
    public void initFeature()
        {
        // Marks this as a special feature with ID 154 before init() runs.
        setType(MenuFeature.FeatureType.SPECIAL);
        setID(154);
        init();
        }

    @Override
    public boolean isSingleton()
        {
        return true;
        }

    @Override
    public boolean isSingletonCreated()
        {
        // The frame is found through WindowManager, so this reports true whenever it holds a CFS
        // parent frame, whichever code created it.
        return (WindowManager.getInstance().getCFSParentFrame() != null);
        }

    /**
     * Checks run in this order: shared login, matching user names, consistent environments, then
     * an existing frame. Each failed check posts a message and returns null. Null is also returned
     * when a frame already exists, when login fails, or when an exception is caught and printed.
     * The user and environment checks return false while OE is not connected, so in that case they
     * run after login.
     */
    @Override
    public MainFrame buildFrame()
        {
        MainFrame retval = null;

        try
            {
            if (!CheckIfUserIsSingleSignOn())
                {
                setSystemMessage(" CFM Edit View requires single sign on,\n please contact Support",true);
                return null;
                }

            // Gated on the connection because checkIsMDAndOEUsersEqual returns false whenever OE
            // is not connected, which would otherwise refuse every launch made before login.
            if (OEServerConnection.isConnected() && !checkIsMDAndOEUsersEqual())
                {
                setSystemMessage("Auth and OE User Mismatch\nCFM Edit View requires single sign on",true);
                return null;
                }

            if (OEServerConnection.isConnected() && !CheckIfSystemConsistant())
                {
                setSystemMessage("CFM Edit View requires same Market Data and OE Environments,\nplease contact Support",true);
                return null;
                }

            // An open frame is brought to focus instead of a second one being built, and null
            // tells the caller nothing new was made.
            if (isSingletonCreated())
                {
                //	already have one of 'em
                WindowManager.getInstance().getCFSParentFrame().requestFocus();
                return null;
            }

            // Only a true result from synchronousLogin leads to a frame; if OE is still not
            // connected afterwards, the user check below returns false and the mismatch message is
            // posted.
            if (OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L))
                {
                if (!checkIsMDAndOEUsersEqual())
                    {
                    setSystemMessage("Auth and OE User Mismatch\nCFM Edit View requires single sign on",true);
                    return null;
                    }
                if (!CheckIfSystemConsistant())
                    {
                    setSystemMessage("CFM Edit View requires same Market Data and OE Environments,\nplease contact Support",true);
                    return null;
                    }
                retval = new CfsHtmlLiteParentFrameNew();
                }
            else
                {
                // retval stays null here, so the method returns null after posting this message.
                setSystemMessage("<<-- attempted to open CFM: logged failed, CFM Edit not opened -->>", false);
                }
            }
        catch (Exception ex)
            {
            // Any exception, including one thrown by the frame constructor, is printed and leaves
            // retval null.
            StringOut.printException("Exception in CFM Edit Menu Feature", ex);
            }
        return retval;
        }

    private boolean CheckIfSystemConsistant()
        {
        return OEUtil.isOESystemConsistant();
        }

    private boolean CheckIfUserIsSingleSignOn()
        {
        return UserData.getMasterUser().isSharedLogin();
        }

    public boolean checkIsMDAndOEUsersEqual()
        {
        // Only the user part of the market-data identity is compared, ignoring case, so "Trader1"
        // and "TRADER1" match; the logon object must be an OEMessageLogon or the cast throws.
        if (OEServerConnection.isConnected())
            {
            String oeUserName = ((OEMessageLogon) UserData.getMasterUser().getOELogon()).getUsername();
            String mdUserName = UserData.getMasterUser().getUserAndDomain().getUser();
            return oeUserName.equalsIgnoreCase(mdUserName);
            }
        return false;
        }

    @Override
    public String getShortName()
        {
        return SHORT_NAME;
        }

    @Override
    public String getLongName()
        {
        return LONG_NAME;
        }

    @Override
    public String getTooltip()
        {
        return TOOLTIP;
        }

    @Override
    public String getLayoutID()
        {
        return LAYOUT_ID;
        }

    @Override
    public String getImagePrefix()
        {
        return IMAGE_PREFIX;
        }

    public void setSystemMessage(String error, Boolean show)
        {
        // Every message is posted with the same fixed values 8, 4300 and 40 and a new Object as
        // its source, so posted events differ only in their text.
        short st = 4300;
        ServerMessageEvent event = new ServerMessageEvent(new Object(), 8, st, 40, error);
        EventRegistry.postEvent("ServerMessage", event);
        }


    @Override
    public String getCompleteDescription()
        {
        return "Feature is moved to My.AcmeTrade.example.";
        }

    @Override
    public String getTags()
        {
        return "CFS, ACMETRADE";
        }
    }
