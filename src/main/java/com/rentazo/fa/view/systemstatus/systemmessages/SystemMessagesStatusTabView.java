/*
 * Shows a single shared Swing tab that lists every server message whose ID is not 11, the IDs that
 * ServiceMessagesStatusTabView ignores. It uses the same toolbar, clear button, table and
 * severity-to-sound mapping as that tab. Here the row count has no limit, and the alert sound
 * plays whether or not the table is visible. addMessage timestamps each event, adds it as a row
 * and plays the configured sound, and actionPerformed empties the table when the clear button
 * fires.
 */
package com.rentazo.fa.view.systemstatus.systemmessages;

import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.fa.resources.SystemStatusBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.HelpContextProvider;
import com.rentazo.fa.view.SoundOptionsTabKeyProvider;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.systemstatus.SystemStatusTabView;
import com.rentazo.fa.view.systemstatus.SystemStatusView;
import com.rentazo.fa.view.toolbar.ShelfButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JPanel;

public class SystemMessagesStatusTabView extends SystemStatusTabView implements ActionListener, 
																		SoundOptionsTabKeyProvider, HelpContextProvider{

    private static final long serialVersionUID = 471444082953355857L;
    private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler(SystemStatusBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler theSoundBundle = ResourceManager.getResourceHandler(SoundOptionsBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    /**
     * This text is both the clear button's label and the command actionPerformed matches, so the
     * clear only fires when the command equals this label.
     */
    private static final String CLEAR_STRING = theStringBundle.getString("SSPV_Clear_Button");
    /**
     * The tab title comes from the string bundle, so getViewName returns localized text.
     */
    private static final String SYS_MESGS_STRING = theStringBundle.getString("SSPV_Sys_Mesgs");

    private SystemStatusView systemStatusView;
    private ToolBar toolbar;
    private ShelfButton clearButton;
    
    private static final class LazyInitializationHolder {
        /**
         * The JVM creates this instance on the first read of the field, which happens in the first
         * getInstance call.
         */
        private static final SystemMessagesStatusTabView systemMessagesStatusTabView = new SystemMessagesStatusTabView();
    }

    public static SystemMessagesStatusTabView getInstance() {
        return LazyInitializationHolder.systemMessagesStatusTabView;
    }

    /**
     * Private, so getInstance is the only way to get the tab. The constructor builds the whole
     * component tree once.
     */
    private SystemMessagesStatusTabView() {
        addComponents();
    }
    
    /**
     * The resource tools come first, then a 10-pixel strut and the clear button. The toolbar panel
     * fills NORTH and the table fills CENTER.
     */
    private void addComponents() {
        JPanel toolbarPanel = new JPanel(new BorderLayout());
        this.toolbar = new ToolBar(this);
        this.toolbar.setFloatable(false);
        this.toolbar.addResourceTools(resourceHandler, "systemstatusToolBar");
        toolbarPanel.add(this.toolbar, BorderLayout.NORTH);

        // to add the clear button
        clearButton = new ShelfButton(CLEAR_STRING);
        clearButton.setFont(LAFSettings.getToolbarFont());
        clearButton.addActionListener( this );
        clearButton.setName("systemStatus.systemMessagesTab.clearButton");
        toolbar.add(Box.createHorizontalStrut(10));
        toolbar.add(clearButton.getComponent());

        setLayout(new BorderLayout());
        add(toolbarPanel, BorderLayout.NORTH);

        systemStatusView = new SystemStatusView();
        systemStatusView.setTableName("systemStatus.systemMessagesTab.messagesTable");

        add(systemStatusView, BorderLayout.CENTER);
    }

    @Override
    public ToolBar getToolBar() {
        return this.toolbar;
    }

    public void addMessage(ServerMessageEvent messageEvent) {
        int messageID = messageEvent.getMessageID();
        // Every ID except 11 is accepted, so each event is shown by exactly one of the two message
        // tabs.
        if(messageID != 11 ){
            String time = Util.calculateTimeString(System.currentTimeMillis());
            // No row limit is applied here, so rows build up until the clear button empties the
            // table.
            systemStatusView.addRow(time, messageEvent);
            // Unlike the service messages tab, the sound lookup runs even while the table is
            // hidden.
            String soundGroupName =   theSoundBundle.getString("SYSTEM_STATUSTypeName");
            SoundOptionsGroup alertSoundGroup = SoundOptionsSettingsData.getSoundGroup(soundGroupName);
            SoundOptions soundObject = null;
            // Severity 10 maps to LOW_SEVERITY, 20 to MED_SEVERITY, 30 to the option named "High",
            // and 40 to CRITICAL_SEVERITY. Any other value, such as 5, uses UNKNOWN_SEVERITY.
            switch (messageEvent.getMessageSeverity()) {
                case 10:
                    soundObject = alertSoundGroup.getSoundOption(SoundOptionsBundle.LOW_SEVERITY);
                    break;
                case 20:
                    soundObject = alertSoundGroup.getSoundOption(SoundOptionsBundle.MED_SEVERITY);
                    break;
                case 30:
                    soundObject = alertSoundGroup.getSoundOption("High");
                    break;
                case 40:
                    soundObject = alertSoundGroup.getSoundOption(SoundOptionsBundle.CRITICAL_SEVERITY);
                    break;
                default:
                    soundObject = alertSoundGroup.getSoundOption(SoundOptionsBundle.UNKNOWN_SEVERITY);
                    break;
            }
            // A missing option for the key plays nothing, and neither does one that is disabled.
            if (soundObject != null &&soundObject.isEnabled()) {
                soundObject.playSound();
            }
        }
    }


    /**
     * The toolbar also reports actions to this tab, but only the clear command is handled.
     */
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if (CLEAR_STRING.equals(actionCommand)) {
            systemStatusView.clear();
        } 
    }

    @Override
    public void toggleToolBar() {
        // The toolbar's visibility is inverted on each call.
        boolean showBar = !toolbar.isVisible();
        this.toolbar.setVisible(showBar);
    }

    @Override
    public boolean isToolBarVisible() {
        return this.toolbar.isVisible();
    }

    @Override
    public String getViewID() {
        return "system.messages.view";
    }

    @Override
    public String getViewName() {
        return SYS_MESGS_STRING;
    }

    /**
     * Always reports not torn. setTorn stores nothing, so calling it changes nothing.
     */
    @Override
    public boolean isTorn() {
        return false;
    }

    @Override
    public void setTorn(boolean isTorn) {

    }

    @Override
    public void print(boolean showPreview) {
        systemStatusView.print(showPreview);
    }

    /**
     * Layout loading and saving both pass through to SystemStatusTabView unchanged.
     */
    public void loadLayout(String name, SettingsData layout) {
        super.loadLayout(name, layout);
    }


    public void saveLayout(String name, SettingsData layout) {
        super.saveLayout(name, layout);
    }

    public SystemStatusView getSystemStatusView() {
        return this.systemStatusView;
    }

    /**
     * Resolved through the superclass's getParentDialog, starting from this tab.
     */
    public Container getParentContainer() {
        return getParentDialog(this);
    }

    /**
     * Same key addMessage uses to look up the sound group name in the sound bundle.
     */
    public String getSoundOptionsTabKey() {
        return "SYSTEM_STATUSTypeName";
    }

    public String getHelpContext() {
        return "SystemStatusF";
    }
}
