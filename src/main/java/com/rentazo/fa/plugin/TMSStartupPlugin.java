/*
 * Startup hook that logs its call, then loads the trader view frame class by name so its static
 * initialization runs; a missing class is only printed, not rethrown.
 */
package com.rentazo.fa.plugin;

import com.rentazo.fa.data.plugin.NeoStartupPlugin;
import com.rentazo.util.StringOut;

public class TMSStartupPlugin
    implements NeoStartupPlugin
{

    /**
     * performs the initialization actions when library is first executed
     */
    public void initialize()
    {
        StringOut.println("TMSStartupPlugin.initialize()");

        try
        {
            Class.forName("com.rentazo.fa.tms.traderview.OMSViewFrame");
        }
        catch (ClassNotFoundException csnfe)
        {
            csnfe.printStackTrace();
        }
    }
}
