/*
 * Builds Swing chart menus from the main study collection, which is fetched once when an instance
 * is constructed. Both fill methods walk that collection's top-level items. Each visible nested
 * collection becomes a submenu, built recursively by getMenu, and each visible study info entry
 * becomes a menu item wired to the caller's single listener. The popup variant surrounds the study
 * list with fixed preferences, edit, view and print entries, plus a help entry when a user feature
 * is enabled. All labels come from a resource bundle loaded when the class initializes, and every
 * menu and item shares one font.
 */
package com.rentazo.fa.view.fx;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyItem;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.chart.AddStudyListener;
import com.rentazo.fa.view.chart.ChartOptionAction;
import com.rentazo.fa.view.chart.MultiChartView;
import com.rentazo.fa.view.chart.RemoveStudyListener;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class FXToolBarMenu {
    /**
     * Resolved once when the class loads, and every label constant below reads from it, so the
     * labels stay fixed for the life of the class.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String preferencesString = theStringBundle.getString("Options_mi");
    protected static final String timeFrameMenuString = theStringBundle.getString("SM_TimeFrame_menu");
    protected static final String studySetupMenuString = theStringBundle.getString("SM_StudySetup_menu");
    protected static final String editMenuString = theStringBundle.getString("SM_Edit_menu");
    protected static final String addStudyMenuString = theStringBundle.getString("SM_AddChart_menu");
    protected static final String removeStudyMenuString = theStringBundle.getString("SM_RemChart_menu");
    protected static final String menuBarMenuString = theStringBundle.getString("SM_MenuBar_menu");
    protected static final String colorSchemeMenuString = theStringBundle.getString("SM_DispOpt_menu");
    protected static final String expandMenuString = theStringBundle.getString("SM_ExpChart_menu");
    protected static final String condenseMenuString = theStringBundle.getString("SM_CondChart_menu");
    protected static final String viewAllMenuString = theStringBundle.getString("SM_ViewAllChart_menu");
    protected static final String viewNormalMenuString = theStringBundle.getString("SM_ViewNormalChart_menu");

    protected static final String COLOR_OPTIONS_MENU = theStringBundle.getString("MC_ColorOptions_menu");
    protected static final String PRINT_MENU_ITEM   = theStringBundle.getString("Print_mi");
    protected static final String HELP_MENU_ITEM    = theStringBundle.getString("HelpMenu");

    /**
     * Read once when the class loads and applied to every menu and item created here, so later
     * changes to the look-and-feel font don't reach this field.
     */
    protected static Font menuFont = LAFSettings.getMenuFont();
    /**
     * Root collection obtained in the constructor; both fill methods enumerate its top-level
     * items.
     */
    protected StudyCollectionData mainStudyCollection;
    /**
     * Replaced on each fillPopupMenu call, so it always refers to the view menu of the most
     * recently built popup.
     */
    protected ViewMenu viewMenu;

    public FXToolBarMenu() {
        mainStudyCollection = StudyCollectionData.getMainStudyCollection();
    }

    /**
     * Static accessors return the bundle labels without needing an instance.
     */
    public static String getTimeFrameMenuString() {
        return timeFrameMenuString;
    }

    public static String getStudySetupMenuString() {
        return studySetupMenuString;
    }

    public static String getAddStudyMenuString() {
        return addStudyMenuString;
    }

    public static String getRemoveStudyMenuString() {
        return removeStudyMenuString;
    }

    public static String getExpandMenuString() {
        return expandMenuString;
    }

    public static String getCondenseMenuString() {
        return condenseMenuString;
    }

    public static String getViewAllMenuString() {
        return viewAllMenuString;
    }

    public static String getViewNormalMenuString() {
        return viewNormalMenuString;
    }

    /**
     * Appends one entry per top-level item whose menu display flag is set; hidden items are
     * skipped along with everything below them, and items that are neither collections nor study
     * infos are ignored. Example: a visible group holding two visible studies, next to one hidden
     * study, yields one submenu with two items.
     */
    public void fillStudyMenu(JMenu menu, ActionListener al, MultiChartView mChartView) {

        Enumeration enumeration = mainStudyCollection.elements();
        while (enumeration.hasMoreElements()) {
            StudyItem si = (StudyItem) enumeration.nextElement();

            if (si.getMenuDisplay()) {
                String title = si.getTitle();
                // Group nodes become submenus via getMenu, which recurses through any deeper
                // levels.
                if (si instanceof StudyCollectionData) {
                    JMenu sgm = getMenu((StudyCollectionData) si, al);
                    sgm.setFont(menuFont);
                    menu.add(sgm);
                } else if (si instanceof StudyInfoData) {
                    title = si.getTitle();
                    JMenuItem mi = new JMenuItem(title);
                    mi.setFont(menuFont);
                    menu.add(mi);
                    // The same listener is attached to every leaf item, so it receives clicks from
                    // all studies.
                    mi.addActionListener(al);
                }
            }
        }
    }

    /**
     * Adds entries in a fixed order that sets their positions: preferences, the Edit submenu, a
     * separator, the study entries, a separator, the view menu, print, then the optional help
     * section. Preferences, add and remove all act on the given chart view.
     */
    public void fillPopupMenu(NPopupMenu popup, ActionListener al, MultiChartView mChartView) {
        JMenuItem preferencesMI = new JMenuItem(preferencesString);
        ChartOptionAction chartOptionAction = new ChartOptionAction(mChartView);
        preferencesMI.setFont(menuFont);
        preferencesMI.addActionListener(chartOptionAction);

        JMenu editMenu = new JMenu(editMenuString);
        editMenu.setFont(menuFont);
        JMenuItem addStudyMI = new JMenuItem(addStudyMenuString);
        AddStudyListener asl = new AddStudyListener(mChartView);
        addStudyMI.setFont(menuFont);
        addStudyMI.addActionListener(asl);
        editMenu.add(addStudyMI);

        JMenuItem removeStudyMI = new JMenuItem(removeStudyMenuString);
        RemoveStudyListener rsl = new RemoveStudyListener(mChartView);
        removeStudyMI.setFont(menuFont);
        removeStudyMI.addActionListener(rsl);
        editMenu.add(removeStudyMI);

        JSeparator popupSeparator = new JSeparator();
        popup.add(preferencesMI);
        popup.add(editMenu);
        popup.add(popupSeparator);

        // Same traversal as fillStudyMenu, except that entries are added directly to the popup.
        Enumeration enumeration = mainStudyCollection.elements();
        while (enumeration.hasMoreElements()) {
            StudyItem si = (StudyItem) enumeration.nextElement();
            boolean bShow = si.getMenuDisplay();
            if (bShow) {
                String title = si.getTitle();
                if (si instanceof StudyCollectionData) {
                    JMenu sgm = getMenu((StudyCollectionData) si, al);
                    sgm.setFont(menuFont);
                    popup.add(sgm);
                } else if (si instanceof StudyInfoData) {
                    title = si.getTitle();
                    JMenuItem mi = new JMenuItem(title);
                    mi.setFont(menuFont);
                    popup.add(mi);
                    mi.addActionListener(al);
                }
            }
        }

        popup.add(new JSeparator());

        // A new view menu is built for each popup and kept in the field.
        viewMenu = new ViewMenu(mChartView);
        popup.add(viewMenu);

        JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
        printMI.setFont(menuFont);
        PrintAction printAction = new PrintAction();
        // Printing targets the chart view itself.
        printAction.setPrintable(mChartView);
        printMI.addActionListener(printAction);
        popup.add(printMI);

        // The help section, with its own separator, appears only when the master user has feature
        // 58 enabled; otherwise the popup ends with the print item.
        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            popup.add(new JSeparator());
            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            helpMI.setFont(menuFont);
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(mChartView);
            helpMI.addActionListener(helpAction);
            popup.add(helpMI);
        }

    }

    // Recursively fill this menu with menu items
    public JMenu getMenu(StudyCollectionData inSGD, ActionListener al) {
        // Creates a submenu labeled with the group title, then adds its visible children: nested
        // groups recurse, so depth follows the collection nesting, and study entries become items
        // bound to the listener. A group with no visible children still returns an empty submenu,
        // which the callers add anyway.
        JMenu theMenu = null;

        String title = inSGD.getTitle();

        // A null title produces an unlabeled menu instead of passing null to the constructor.
        if (title != null) {
            theMenu = new JMenu(title);
        } else {
            theMenu = new JMenu();
        }

        theMenu.setFont(menuFont);
        Enumeration enumeration = inSGD.elements();
        while (enumeration.hasMoreElements()) {
            StudyItem si = (StudyItem) enumeration.nextElement();

            // A hidden child is skipped together with its whole subtree, so a visible study inside
            // a hidden group never reaches the menu.
            if (si.getMenuDisplay()) {
                if (si instanceof StudyCollectionData) {
                    JMenu sgm = getMenu((StudyCollectionData) si, al);
                    sgm.setFont(menuFont);
                    theMenu.add(sgm);
                } else if (si instanceof StudyInfoData) {
                    title = si.getTitle();
                    JMenuItem mi = new JMenuItem(title);
                    mi.setFont(menuFont);
                    theMenu.add(mi);
                    mi.addActionListener(al);
                }
            }
        }

        return theMenu;
    }

}
