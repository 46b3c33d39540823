/*
 * Action that switches the HTML app server stage between default and alternate by setting the
 * AppStageCurrent system property to "0" or "1". When that changes the stage, it posts two
 * CycleAppServerEvents, one for HTML windows and one for services; otherwise it only logs.
 */
package com.rentazo.fa.view.html;

import com.rentazo.event.CycleAppServerEvent;
import com.rentazo.event.EventRegistry;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class HtmlAppHostAction implements ActionListener {
    private final String url;
    private final String urlPort;
    private final boolean isDefault;

    public HtmlAppHostAction(String url, String urlPort, boolean isDefault) {
        this.url = url;
        this.urlPort = urlPort;
        this.isDefault = isDefault;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        StringOut.println("CUSTOM", "HTML", "User trying to manually switching app server to " + cmd);
        // Read before the property is written below, so the comparison is against the previous
        // stage. For example, previous "0" with isDefault false writes "1", finds a change and
        // posts both events.
        String currentAppServer = HtmlUtil.getCurrentAppServer();
        boolean serverChanged = false;
        if (isDefault) {
            System.setProperty("AppStageCurrent", "0");
            serverChanged = !currentAppServer.equalsIgnoreCase("0");
        } else {
            System.setProperty("AppStageCurrent", "1");
            serverChanged = !currentAppServer.equalsIgnoreCase("1");
        }
        if (serverChanged) {
            CycleAppServerEvent cycleHtmlWindowAppServer = new CycleAppServerEvent(this);
            EventRegistry.postEvent("CycleHtmlWindowAppServerEvent", cycleHtmlWindowAppServer);
            CycleAppServerEvent cycleServicesAppServer = new CycleAppServerEvent(this);
            EventRegistry.postEvent("CycleServicesAppServerEvent", cycleServicesAppServer);
        } else {
            StringOut.println("CUSTOM", "HTML",
                    "Already using that app server, not changing to " + cmd);
        }
    }
}
