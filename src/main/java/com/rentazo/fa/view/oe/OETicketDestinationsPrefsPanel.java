/*
 * Builds a destination preferences panel with two destination tabs, one for tickets and one for
 * Trade Manager, placed above a wheel destination panel, and copies settings between the two tab
 * panels and an OrderEntryDefaults object. Construction loads the given defaults into the tabs,
 * and saveSettings writes them back. showAsDialog wraps the panel in a modal OK/Cancel dialog,
 * makes that dialog resizable through a hierarchy listener, and on OK saves the settings, stores
 * the defaults globally and posts a change event. Static helpers list the selectable destinations
 * and check whether a new name clashes with any of them.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Lists;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.destination.DestinationModel;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.fa.view.wheel.WheelDestPrefsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class OETicketDestinationsPrefsPanel extends PreferencePanel
{
    private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                       IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    private static final String TITLE_STR = theStringBundle.getString("OETDPP_Title");
    private static final String DIALOG_TITLE = "Destination Setup";
    private static final String TRADE_MGR_STR = "Trade Manager";
    private static final String OTHER_STR = "Tickets";

    /**
     * These fields are package-visible so the static showAsDialog can reach them on the instance
     * it creates.
     */
    DestinationPrefsPanel tradeMgrPrefs;
    DestinationPrefsPanel otherPrefs;
    WheelDestPrefsPanel wheelPrefs;
    /**
     * Created at field initialization, so it exists before addComponents adds the tabs;
     * showAsDialog selects a tab on it by title.
     */
    final NTabbedPane tabPanel = new NTabbedPane();

    public static final int MAX_NAME_LENGTH = 23;

    public OETicketDestinationsPrefsPanel(OrderEntryDefaults defaults)
    {
        this(defaults, true);
    }

    public OETicketDestinationsPrefsPanel(OrderEntryDefaults defaults, boolean restrictUserDefineTreeSize)
    {
        super();
        // Components must exist before loadSettings, which calls into both tab panels.
        addComponents(defaults, restrictUserDefineTreeSize);
        loadSettings(defaults);
        initPreferenceSearchTags();
    }

    private void addComponents(OrderEntryDefaults defaults, final boolean restrictUserDefineTreeSize)
    {
        // The two tab panels share the same defaults and differ only in context;
        // restrictUserDefineTreeSize is passed through unchanged.
        tradeMgrPrefs = new DestinationPrefsPanel(defaults, restrictUserDefineTreeSize, CustomDestinationUtils.Context.TRADE_MANAGER);
        otherPrefs = new DestinationPrefsPanel(defaults, restrictUserDefineTreeSize, CustomDestinationUtils.Context.OTHER);

        // The tab titles are the literal strings, and showAsDialog uses the same strings to select
        // a tab.
        tabPanel.add(OTHER_STR, otherPrefs);
        tabPanel.add(TRADE_MGR_STR, tradeMgrPrefs);

        wheelPrefs = new WheelDestPrefsPanel();

        CellConstraints cell = new CellConstraints();
        // The tabs take the growing row, and the wheel panel sits below at its default height.
        JPanel mainPanel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, fill:default:grow, 10dlu, default, 5dlu"));
        mainPanel.add(tabPanel, cell.xy(2, 2));
        mainPanel.add(wheelPrefs.getPanel(), cell.xy(2, 4));

        this.setName(OETicketDestinationsPrefsPanel.getTitle());
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);

        View.changeFontStatic(tabPanel, ViewDefaults.dialogFont);
    }

    public static String getTitle()
    {
        return TITLE_STR;
    }

    /**
     * Only the two tab panels read and write settings here; the wheel panel takes no part in save
     * or load.
     */
    public void saveSettings(OrderEntryDefaults defaults)
    {
        tradeMgrPrefs.saveSettings(defaults);
        otherPrefs.saveSettings(defaults);
    }

    protected void loadSettings(OrderEntryDefaults defaults)
    {
        tradeMgrPrefs.loadSettings(defaults);
        otherPrefs.loadSettings(defaults);
    }

    /**
     * Checks whether the name is free to use.
     *
     * @param name (String)
     * @return false if the name matches a destination, a saved destination setting or an algo destination name
     */
    public static boolean checkNameConflicts(String name)
    {
        // A null or empty name never matches a destination; names are compared with each
        // destination's display string, ignoring case.
        List<OEFieldDestination> allDests = getAllDestinations();

        for (OEFieldDestination dest : allDests)
        {
            if ((name != null) && (name.length() > 0) && name.equalsIgnoreCase(dest.getDisplayString()))
            {
                return false;
            }
        }

        DataSource userData = UserData.getMasterUser();

        if (userData != null)
        {
            // Settings collection 26 of the master user supplies saved names, and this step is
            // skipped when there is no master user. A null name matches none of them because
            // equalsIgnoreCase(null) is false.
            List<String> settingNames = userData.getSettingsCollection(26).getSettingNamesNoSort();
            for (String settingName : settingNames)
            {
                if (settingName.equalsIgnoreCase(name))
                {
                    return false;
                }
            }
        }

        // The two algo destination names are compared case-sensitively, unlike the two checks
        // above.
        if (AGModel.ALGO_GENETICS_DEST_NAME.equals(name) || AGModel.FLEX_DEST_NAME.equals(name))
        {
            return false;
        }

        return true;
    }

    public static List<OEFieldDestination> getAllDestinations()
    {
        // Destinations are collected into a new list so that removeSORDestinations removes entries
        // from this list and not from the model's own.
        List<OEFieldDestination> allDestinations = Lists.newArrayList();

        allDestinations.addAll(DestinationModel.getInstance().getDefaultDestinationFields());
        removeSORDestinations(allDestinations);

        // An algo destination with id -1 is added when any algo data model exists and no equal
        // entry is already present; the flex entry below follows the same rule, using id 255, when
        // any flex algo name exists.
        if (AGModel.getDataModels().size() > 0)
        {
            OEFieldDestination algoDest = new OEFieldDestination(-1, AGModel.ALGO_GENETICS_DEST_NAME);
            if (!allDestinations.contains(algoDest))
            {
                allDestinations.add(algoDest);
            }
        }

        if (AGModel.getFlexAlgoNames().size() > 0)
        {
            OEFieldDestination flexDest = new OEFieldDestination(255, AGModel.FLEX_DEST_NAME);
            if (!allDestinations.contains(flexDest))
            {
                allDestinations.add(flexDest);
            }
        }
        return allDestinations;
    }

    private static void removeSORDestinations(List<OEFieldDestination> destinations)
    {
        ArrayList<OEFieldDestination> removedDestinations = Lists.newArrayList();

        // Matches are collected first and removed in a second loop, because removing inside the
        // for-each would throw ConcurrentModificationException. The destination is upper-cased
        // before the prefix test, so any casing of the prefix matches.
        for (OEFieldDestination dest : destinations)
        {
            String destString = dest.getDestination();
            if (destString.toUpperCase().startsWith("JPMS-SOR"))
            {
                removedDestinations.add(dest);
            }
        }

        for (OEFieldDestination dest : removedDestinations)
        {
            destinations.remove(dest);
        }

    }

    /**
     * Standalone harness that shows the panel in a 400x500 frame; if the look-and-feel cannot be
     * set, the default one stays.
     */
    public static void main(String[] args)
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
        }

        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        OETicketDestinationsPrefsPanel panel = new OETicketDestinationsPrefsPanel(OESettingsData.getDefaults());
        frame.getContentPane().add(panel, BorderLayout.CENTER);
        frame.setSize(400, 500);
        frame.setVisible(true);
    }

    public static void showAsDialog(Container parent, final OrderEntryDefaults defaults, int securityType, CustomDestinationUtils.Context context)
    {
        // The dialog version passes false for restrictUserDefineTreeSize and requests a 720x680
        // size scaled by ScaleUtil.
        OETicketDestinationsPrefsPanel panel = new OETicketDestinationsPrefsPanel(defaults, false);
        panel.setPreferredSize(new Dimension(ScaleUtil.deriveSize(720), ScaleUtil.deriveSize(680)));
        // The Trade Manager context selects that tab and shows the security type there; any other
        // context shows it on the Tickets panel without changing the tab.
        if (context == CustomDestinationUtils.Context.TRADE_MANAGER)
        {
            panel.tabPanel.selectPanel(TRADE_MGR_STR);
            panel.tradeMgrPrefs.showSecurityType(securityType);
        }
        else
        {
            panel.otherPrefs.showSecurityType(securityType);
        }

        // The listener must be attached before showConfirmDialog, which places the panel in a
        // dialog and blocks until that dialog closes.
        OptionPaneHierarchyListener hierarchyListener = new OptionPaneHierarchyListener(panel);
        panel.addHierarchyListener(hierarchyListener);
        int answer = JOptionPane.showConfirmDialog(parent, panel, DIALOG_TITLE, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);

        // Only OK saves: the tabs write into defaults, those become the global defaults, and an
        // OEServiceChangedEvent with key global.defaults.changed is posted. On Cancel or close,
        // defaults is left unchanged.
        if (answer == JOptionPane.OK_OPTION)
        {
            panel.saveSettings(defaults);
            OESettingsData.setDefaults(defaults);
            OEServiceChangedEvent changed = new OEServiceChangedEvent(panel, "global.defaults.changed", defaults);
            EventRegistry.postEvent(OEServiceChangedEvent.EVENT_STRING, changed);
        }

        // The listener is removed after the dialog closes, so later hierarchy changes no longer
        // touch any window.
        panel.removeHierarchyListener(hierarchyListener);
    }

    /**
     * Forwards only to the Tickets panel.
     */
    public void enableSortButtons2()
    {
        otherPrefs.enableSortButtons2();
    }

    /**
     * Makes the dialog that contains the panel resizable once the panel is placed in it.
     */
    static class OptionPaneHierarchyListener implements HierarchyListener
    {
        /**
         * The component whose window ancestor is checked on each hierarchy change.
         */
        Container parent;

        public OptionPaneHierarchyListener(Container parent)
        {
            this.parent = parent;
        }

        @Override
        public void hierarchyChanged(HierarchyEvent e)
        {
            // Runs on every hierarchy change; nothing happens until the panel has a Dialog
            // ancestor, and a dialog that is already resizable is left alone.
            Window window = SwingUtilities.getWindowAncestor(parent);
            if (window instanceof Dialog)
            {
                Dialog dialog = (Dialog) window;
                if (!dialog.isResizable())
                {
                    dialog.setResizable(true);
                }
            }
        }
    }
}
