/*
 * A preferences page for alert sounds. It loads the sound settings and shows one table tab per
 * sound group. Below the tabs it shows either a "my orders only" check box or a target criteria
 * panel, depending on which tab is selected. A play button plays the sound in the selected row of
 * the current tab. The panel listens to the line events of each loaded clip, and update turns the
 * button off while a clip plays. save writes the check box and the criteria panel back to
 * SoundOptionsSettingsData and saves the options, while load and cancel do nothing.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.data.audio.Sound;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.SoundOptionTable;
import com.rentazo.fa.view.SoundOptionsTabKeyProvider;
import com.rentazo.fa.view.SoundOptionsTableModel;
import com.rentazo.fa.view.SoundTargetCriteriaPanel;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;

public class AlertSoundPrefsPanel extends PreferencePanel implements LineListener {

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler soundOptionsBundle = ResourceManager.getResourceHandler(SoundOptionsBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public final static String WAVE_SOUND_FILE = theStringBundle.getString("SOD_WaveSoundFile");
    final static String CHOOSE_FILE_STRING = theStringBundle.getString("SOD_ChooseSoundFile");
    final static Icon RED_X_ICON = ViewDefaults.getRedXSmall();
    private final static String SOUNDS_DIALOG_TITLE_STRING = theStringBundle.getString("SOD_Sounds");
    private final static String PLAY_MY_SOUNDS_ONLY_ORDERS = theStringBundle.getString("SOD_PlayMySoundsOnlyOrders");
    private final static String PLAY_SOUND = theStringBundle.getString("SOD_PlaySound");

    private final NTabbedPane tabbedPane = new NTabbedPane();
    private final JButton previewSoundButton = new JButton(PLAY_SOUND);
    /**
     * Supplies the tab key that init uses to choose which tab starts selected.
     */
    private final SoundOptionsTabKeyProvider provider;
    private final JCheckBox playMySoundsOnlyOrders = new JCheckBox(PLAY_MY_SOUNDS_ONLY_ORDERS);
    private SoundTargetCriteriaPanel targetSoundCriteriaPanel;

    public AlertSoundPrefsPanel() {
        // Passes a null parent window to the SoundTargetCriteriaPanel.
        this(null);
    }

    public AlertSoundPrefsPanel(Window parent) {
        // The tab key is fixed to the order-entry key. getParentContainer returns the launch
        // toolbar's frame, or null when there is no toolbar.
        provider = new SoundOptionsTabKeyProvider() {

            @Override
            public String getSoundOptionsTabKey() {
                return "ORDER_ENTRYTypeName";
            }

            @Override
            public Container getParentContainer() {
                MainFrame mainFrame = AllApplet.getLaunchToolBar();
                if (mainFrame != null) {
                    return mainFrame.getFrame();
                }
                return null;
            }
        };

        // Must be created before init, because init sets its visibility, adds it to the layout and
        // calls its load.
        targetSoundCriteriaPanel = new SoundTargetCriteriaPanel(parent);
        setName(SOUNDS_DIALOG_TITLE_STRING);
        init();
        initPreferenceSearchTags();
    }

    public void init() {
        // Loads the settings first, so the group list and the my-orders flag read below come from
        // the stored values.
        SoundOptionsSettingsData.loadSoundOptions();

        JPanel mainPanel;

        // Measured only for the first group and then reused, so every table shares one row height.
        int rowHeight = 0;

        //add tables to display the sounds
        for (SoundOptionsGroup group : SoundOptionsSettingsData.getSoundGroups()) {
            SoundOptionTable table = new SoundOptionTable(this, new SoundOptionsTableModel(group));

            //Listen to the line events of each loaded clip so the preview button can follow playback
            for (SoundOptions soundOption : group.getSoundOptionList()) {
                // Only options whose file exists and whose sound has a clip get a listener; the
                // rest are skipped.
                if (soundOption.soundFileExists() && soundOption.getSound() != null && soundOption.getSound().getClip() != null) {
                    // Registers this panel, whose update method turns the preview button off and
                    // on.
                    soundOption.getSound().getClip().addLineListener(this);
                }
            }

            if (rowHeight == 0) {
                // Measures a sample of upper and lower case letters in the dialog font and adds 4
                // pixels, so a 16-pixel label gives rows 20 pixels high.
                JLabel tmpLabel = new JLabel("ABCDEFGabcdefg");
                tmpLabel.setFont(LAFSettings.getDialogFont());
                Dimension pref = tmpLabel.getPreferredSize();
                pref.height += 4; // slightly larger than the label for extra padding
                rowHeight = pref.height;
            }
            table.setRowHeight(rowHeight);

            JScrollPane scrollPane = new JScrollPane(table);
            // Each tab is titled with its group name, and the initial selection below looks up a
            // tab by this title.
            tabbedPane.add(group.getGroupName(), scrollPane);
        }
        // furthermore selecting the order tab/status.
        if (provider != null) {
            // The key is turned into a localised title, and indexOfTab looks for a tab with
            // exactly that title.
            String alertTitle = soundOptionsBundle.getString(provider.getSoundOptionsTabKey());
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(alertTitle));

            //Hide/display the order feel applicable preferences
            boolean isTargets = alertTitle.equalsIgnoreCase("Target Notify");
            playMySoundsOnlyOrders.setVisible(!isTargets);
            targetSoundCriteriaPanel.setVisible(isTargets);
        }

        // Both controls go into the same single cell, 1,1, and only one is visible at a time, so
        // they share that space.
        JPanel playMySoundsPanel = new JPanel(new FormLayout("left:default:grow", "default"));
        playMySoundsPanel.add(playMySoundsOnlyOrders, "1,1");
        // F,C makes the criteria panel fill the cell across and centres it vertically.
        playMySoundsPanel.add(targetSoundCriteriaPanel, "1,1,F,C");
        // Set from the stored settings here, the same values that save writes back.
        playMySoundsOnlyOrders.setSelected(SoundOptionsSettingsData.isMyOrdersOnly());
        targetSoundCriteriaPanel.load();

        //add everything to the container 
        mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        mainPanel.add(playMySoundsPanel, BorderLayout.SOUTH);
        // Only tabSelected does any work. It repeats the visibility rule from the initial
        // selection using the tab's string form as its name, so a null or different name shows the
        // check box.
        tabbedPane.addTabListener(new TabAdapter() {
            @Override
            public void tabAdded(TabEvent event) {
            }

            @Override
            public void tabRemoved(TabRemovedEvent event) {
            }

            @Override
            public void tabDropped(TabDragEvent event) {
            }

            @Override
            public void tabMoved(TabEvent event) {
            }

            @Override
            public void tabSelected(TabStateChangedEvent event) {
                boolean isTargets = false;
                String name = event.getTab().toString();
                if (name != null && name.equalsIgnoreCase("Target Notify")) {
                    isTargets = true;
                }

                //Hide/display the order feel applicable preferences
                playMySoundsOnlyOrders.setVisible(!isTargets);
                targetSoundCriteriaPanel.setVisible(isTargets);
            }
        });
        mainPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        // The button only starts playback. Turning it on and off is handled in update as line
        // events arrive.
        previewSoundButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                playSound();
            }
        });

        //add the button panel
        JPanel buttonPanel = new LAFButtonbarPanel(new FlowLayout(FlowLayout.LEADING));
        buttonPanel.add(previewSoundButton);

        // The tabs and the bottom controls fill the centre, with the play button bar underneath.
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Applied last so every child created above gets the dialog font.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    public void load() {
    }

    /**
     * The check box and criteria panel are written into the settings before saveSoundOptions is
     * called. This always returns true.
     */
    public boolean save() {
        SoundOptionsSettingsData.setMyOrdersOnly(playMySoundsOnlyOrders.isSelected());
        targetSoundCriteriaPanel.save();
        SoundOptionsSettingsData.saveSoundOptions();
        return true;
    }

    public void cancel() {
    }
    //===============HELPERS=======================================

    private void playSound() {
        // Expects the selected tab to hold a JScrollPane that wraps a SoundOptionTable, which is
        // how init builds every tab. With no row selected, getSelectedRow gives -1 and the model's
        // lookup decides what comes back.
        JScrollPane scrollPane = (JScrollPane) tabbedPane.getSelectedComponent();
        SoundOptionTable table = (SoundOptionTable) scrollPane.getViewport().getView();
        SoundOptions soundOption = table.getTableModel().getSoundOptionEntry(table.getSelectedRow());
        Sound sound = (soundOption != null) ? soundOption.getSound() : null;

        // Plays only when there is an entry, its file exists and it has a sound; otherwise the
        // click does nothing.
        if ((soundOption != null) && (soundOption.soundFileExists()) && (sound != null)) {
            sound.play();
        }
    }

    /**
     * Called for every line event of each registered clip. Only START and STOP are acted on, and
     * any Exception thrown in the block is caught and ignored.
     */
    public void update(LineEvent event) {
        // Disable the preview button while a clip plays and re-enable it when playback stops.
        try {
            LineEvent.Type lineEventType = event.getType();
            if (lineEventType == LineEvent.Type.START) {
                {
                    // invokeAndWait makes this thread wait until the button is turned off. The
                    // STOP branch uses invokeLater and does not wait.
                    SwingUtilities.invokeAndWait(() -> previewSoundButton.setEnabled(false));
                }
            }
            else if (lineEventType == LineEvent.Type.STOP) {
                {
                    SwingUtilities.invokeLater(() -> previewSoundButton.setEnabled(true));
                }
            }
        }
        catch (Exception e) {
            // no-op
        }
    }
}
