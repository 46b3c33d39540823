/*
 * Shows one tab per sound option group loaded from SoundOptionsSettingsData, each holding a table
 * of that group's options, with either a "my orders only" checkbox or the target criteria panel
 * beneath it depending on the selected tab. The constructor runs init and then shows the window.
 * Both buttons go through actionPerformed: Close copies the checkbox and panel state into the
 * settings and disposes, and dispose writes the settings out. The dialog also listens to each
 * sound's clip, so the preview button is disabled while a clip plays and enabled again once it
 * stops.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.SoundOptions;
import com.rentazo.fa.data.SoundOptionsGroup;
import com.rentazo.fa.data.SoundOptionsSettingsData;
import com.rentazo.fa.data.audio.Sound;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.SoundOptionsBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.infonode.tabbedpanel.TabAdapter;
import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;

/**
 * Dialog for editing sounds options.
 * This class derives from <code>NDialog</code>
 * 
 */
public class SoundOptionsDialog
        extends NDialog
        implements ActionListener, LineListener {

    private static final long serialVersionUID = 417441766982527345L;

    /**
     * Main string bundle
     */
    private static final ResourceHandler theStringBundle =
            ResourceManager.getResourceHandler(
                    IdeaLinkBundle.class,
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final ResourceHandler soundOptionsBundle =
            ResourceManager.getResourceHandler(
                    SoundOptionsBundle.class,
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    public static final String WAVE_SOUND_FILE = theStringBundle.getString("SOD_WaveSoundFile");
    static final String CHOOSE_FILE_STRING = theStringBundle.getString("SOD_ChooseSoundFile");
    static final Icon RED_X_ICON = ViewDefaults.getRedXXSmall();

    /**
     * String for the dialog title
     */
    private static final String SOUNDS_DIALOG_TITLE_STRING = theStringBundle.getString("SOD_Sounds");
    private static final String PLAY_MY_SOUNDS_ONLY_ORDERS = theStringBundle.getString("SOD_PlayMySoundsOnlyOrders");
    /**
     * Both button labels double as action commands: a JButton with no explicit command reports its
     * text, and actionPerformed compares the command against these strings.
     */
    private static final String PLAY_SOUND = theStringBundle.getString("SOD_PlaySound");
    private static final String CLOSE_STRING = theStringBundle.getString("SOD_Close");

    /**
     * Size of the dialog
     */
    private static final int VIEW_WIDTH = ScaleUtil.deriveSize(700); //NOSONAR
    private static final int VIEW_HEIGHT = ScaleUtil.deriveSize(600); //NOSONAR

    /**
     * Main tabbed pane containing a sound option list per tab
     */
    private final NTabbedPane tabbedPane = new NTabbedPane();
    /**
     * Button to play the selected sound
     */
    private final JButton previewSoundButton = new JButton(PLAY_SOUND);
    private final JButton closeButton = new JButton(CLOSE_STRING);
    /**
     * Read in the constructor for the parent container and in init for the key of the tab to
     * select first.
     */
    private final SoundOptionsTabKeyProvider provider;
    private final JCheckBox playMySoundsOnlyOrders = new JCheckBox(PLAY_MY_SOUNDS_ONLY_ORDERS);

    /**
     * Not final because dispose sets it to null, so a second dispose call skips the panel.
     */
    private SoundTargetCriteriaPanel targetSoundCriteriaPanel;

    // constructors *****************************************************************************************************

    /**
     * Creates the dialog and displays it
     */
    public SoundOptionsDialog(SoundOptionsTabKeyProvider provider, boolean modal) {
        // The provider is dereferenced here, so it must be non-null.
        super(provider.getParentContainer(), SOUNDS_DIALOG_TITLE_STRING, modal);
        this.provider = provider;
        // Created before init because init places the panel in the layout and calls its load; this
        // dialog becomes the owner of the exchanges dialog the panel opens.
        targetSoundCriteriaPanel = new SoundTargetCriteriaPanel(this);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // init must run before sizing and showing so the window is laid out with all its tabs.
        init();
        setSize(VIEW_WIDTH, VIEW_HEIGHT);
        setResizable(true);
        // The parent container, or the main window when there is none, is used only to position
        // the dialog.
        Container parentContainer = provider.getParentContainer();
        if (parentContainer != null) {
            setDefaultLocation(parentContainer);
        } else {
            setDefaultLocation(AllApplet.getMainWindowContainer());
        }
        setAlwaysOnTop(true);
        setIconImages(ImageUtil.getProgramIcons());
        // For a modal dialog, setVisible(true) blocks until the dialog is hidden, so the
        // constructor returns only after it closes.
        setVisible(true);
    }

    /**
     * Initialize fields
     */
    public void init() {
        // Set the font for the entire form to that of the preference
        setFont(ViewDefaults.dialogFont);

        // Settings must be loaded before getSoundGroups is read, or the tabs would be built from
        // whatever groups were there before.
        SoundOptionsSettingsData.loadSoundOptions();

        // for each sound group setting in the file that's been read in,
        // create a UI panel for each group,
        // containing a list of available sound options for the group
        List<SoundOptionsGroup> groupList = SoundOptionsSettingsData.getSoundGroups();
        // Tabs appear in list order, each titled with its group name; an empty list gives a dialog
        // with no tabs.
        for (SoundOptionsGroup group : groupList) {
            // create the table
            SoundOptionTable table = new SoundOptionTable(this, new SoundOptionsTableModel(group));

            // set the LineListener on each sound clip
            // (this should probably be done in the model,
            // but since the sound is loaded up into the
            // groups here in the dialog, do it here)
            for (SoundOptions soundOption : group.getSoundOptionList()) {
                // A listener is added only when the file exists and a clip is loaded, so sounds
                // without a clip never toggle the preview button.
                if (soundOption.soundFileExists() && soundOption.getSound() != null && soundOption.getSound().getClip() != null)
                    soundOption.getSound().getClip().addLineListener(this);
            }

            // actionPerformed relies on every tab being a JScrollPane whose view is a
            // SoundOptionTable, so tabs must keep this shape.
            JScrollPane scrollPane = new JScrollPane(table);

            // add the scroll pane to the tabbed pane
            // and set the tab name to be the group name
            tabbedPane.add(group.getGroupName(), scrollPane);
        }

        // Both components share cell 1,1 and overlap; only one of them is visible at a time,
        // switched by the tab selection.
        JPanel playMySoundsPanel = new JPanel(new FormLayout("left:default:grow", "default"));
        playMySoundsPanel.add(playMySoundsOnlyOrders, "1,1");
        playMySoundsPanel.add(targetSoundCriteriaPanel, "1,1,F,C");

        playMySoundsOnlyOrders.setSelected(SoundOptionsSettingsData.isMyOrdersOnly());
        targetSoundCriteriaPanel.load();

        if (provider != null) {
            // The provider's key is resolved through the sound options bundle into the tab title
            // that indexOfTab looks up.
            String alertTitle = soundOptionsBundle.getString(provider.getSoundOptionsTabKey());
            tabbedPane.setSelectedIndex(tabbedPane.indexOfTab(alertTitle));

            // The same case-insensitive "Target Notify" test appears in tabSelected; for example,
            // a title of "target notify" hides the checkbox and shows the criteria panel.
            boolean isTargets = alertTitle.equalsIgnoreCase("Target Notify");
            playMySoundsOnlyOrders.setVisible(!isTargets);
            targetSoundCriteriaPanel.setVisible(isTargets);
        }

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(tabbedPane, BorderLayout.CENTER);
        mainPanel.add(playMySoundsPanel, BorderLayout.SOUTH);

        tabbedPane.setChildrenOpaque(false);
        tabbedPane.addTabListener(new TabAdapter() {

            // Only tab selection matters here, so the other callbacks do nothing.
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
                // The tab's toString is tested against the same literal as init, so both places
                // must change together.
                String name = event.getTab().toString();
                if (name != null && name.equalsIgnoreCase("Target Notify")) {
                    isTargets = true;
                }
                playMySoundsOnlyOrders.setVisible(!isTargets);
                targetSoundCriteriaPanel.setVisible(isTargets);
            }
        });

        // add the tab panel and button panel
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);

        // The dialog handles both buttons and tells them apart by action command.
        closeButton.addActionListener(this);
        previewSoundButton.addActionListener(this);

        java.util.List<JButton> buttonList = new ArrayList<>();
        buttonList.add(previewSoundButton);
        buttonList.add(closeButton);
        // The buttons go south of the content pane, below mainPanel, whose own south area holds
        // the checkbox and criteria panel.
        getContentPane().add(createButtonPanel(buttonList), BorderLayout.SOUTH);

        // Fonts are applied after all components are added so that each one picks up the dialog
        // font.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    @Override
    public void dispose() {
        // Settings are saved on every dispose, including closing from the window frame, but the
        // checkbox and criteria panel state reaches the settings only through the Close button, so
        // closing from the frame saves without it.
        SoundOptionsSettingsData.saveSoundOptions();
        if (targetSoundCriteriaPanel != null) {
            targetSoundCriteriaPanel.dispose();
            targetSoundCriteriaPanel = null;
        }
        super.dispose();
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        String command = actionEvent.getActionCommand();
        if (CLOSE_STRING.equals(command)) {
            // set the single user flag
            SoundOptionsSettingsData.setMyOrdersOnly(playMySoundsOnlyOrders.isSelected());
            // Saved before dispose, which sets the panel to null.
            targetSoundCriteriaPanel.save();
            // close the Sound Options dialog
            dispose();
        } else if (PLAY_SOUND.equals(command)) {
            // With no row selected, getSelectedRow is -1, getSoundOptionEntry returns null, and
            // nothing plays.
            JScrollPane scrollPane = (JScrollPane) tabbedPane.getSelectedComponent();
            SoundOptionTable table = (SoundOptionTable) scrollPane.getViewport().getView();
            SoundOptions soundOption = table.getTableModel().getSoundOptionEntry(table.getSelectedRow());
            Sound sound = soundOption != null ? soundOption.getSound() : null;
            if (soundOption != null && soundOption.soundFileExists() && sound != null) {
                sound.play();
            }
        }
    }

    @Override
    public void update(LineEvent event) {
        // Line events arrive from the audio system, so the button change is moved onto the Swing
        // event thread; START disables the button and STOP re-enables it through a second queued
        // task, while other event types are ignored.
        SwingUtilities.invokeLater(() -> {
            LineEvent.Type lineEventType = event.getType();
            if (lineEventType == LineEvent.Type.START) {
                // while the sound clip is playing,
                // disable the preview button
                previewSoundButton.setEnabled(false);
            } else if (lineEventType == LineEvent.Type.STOP) {
                // the clip has finished playing,
                // enable the preview button
                SwingUtilities.invokeLater(() -> previewSoundButton.setEnabled(true));
            }
        });
    }
}
