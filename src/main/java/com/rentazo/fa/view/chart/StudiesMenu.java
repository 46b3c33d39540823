/*
 * Builds Swing menus from the main study collection tree, turning each visible study into a menu
 * item and each visible nested collection into a submenu, recursively through getMenu.
 * fillStudyMenu fills an existing JMenu with that tree. fillPopupMenu first adds an Options item
 * and an Edit submenu for adding and removing studies, then the same study tree, then a view menu,
 * a print item and, when feature 58 is enabled for the master user, a help item. Every study item
 * is wired to the caller's listener and gets the shared menu font.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.StudyItem;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.PrintAction;
import com.rentazo.fa.view.ViewMenu;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Object to manage the Menu, MenuItems, and Popup dialogs associated with studies.
 */

public class StudiesMenu {

    /**
     * Static fields initialise in the order written, so this handler must stay above the label
     * strings that read from it; moved below them it would still be null and the lookups would
     * fail when the class loads.
     */
    protected static ResourceHandler theStringBundle    = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String preferencesString     = theStringBundle.getString("Options_mi");
    protected static final String timeFrameMenuString   = theStringBundle.getString("SM_TimeFrame_menu");
    protected static final String studySetupMenuString  = theStringBundle.getString("SM_StudySetup_menu");
    protected static final String editMenuString        = theStringBundle.getString("SM_Edit_menu");
    protected static final String addStudyMenuString    = theStringBundle.getString("SM_AddChart_menu");
    protected static final String removeStudyMenuString = theStringBundle.getString("SM_RemChart_menu");
    protected static final String menuBarMenuString     = theStringBundle.getString("SM_MenuBar_menu");
    protected static final String colorSchemeMenuString = theStringBundle.getString("SM_DispOpt_menu");
    protected static final String expandMenuString      = theStringBundle.getString("SM_ExpChart_menu");
    protected static final String condenseMenuString    = theStringBundle.getString("SM_CondChart_menu");
    protected static final String viewAllMenuString    = theStringBundle.getString("SM_ViewAllChart_menu");
    protected static final String viewNormalMenuString    = theStringBundle.getString("SM_ViewNormalChart_menu");
    protected final static String COLOR_OPTIONS_MENU  = theStringBundle.getString("MC_ColorOptions_menu");
    protected final static String PRINT_MENU_ITEM     = theStringBundle.getString("Print_mi");
    protected final static String HELP_MENU_ITEM         = theStringBundle.getString("HelpMenu");


    /**
     * Read once when the class loads and reused for every item this class creates, so menus built
     * later keep this font.
     */
    protected static Font menuFont = LAFSettings.getMenuFont();

    /**
     * Taken when each instance is built; both fill methods walk this same collection.
     */
    protected StudyCollectionData mainStudyCollection = StudyCollectionData.getMainStudyCollection();
    /**
     * Replaced by a new ViewMenu on each fillPopupMenu call, so it refers to the popup filled most
     * recently.
     */
    protected ViewMenu viewMenu;


    /**
     * These getters expose the localized labels so other classes can match or reuse the exact menu
     * text.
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
     * Methods to process the menu into the given leaf menu.
     */
    public void fillStudyMenu(JMenu menu, ActionListener al, MultiChartView mChartView) {
        // Only the top level is walked here; nested collections are expanded by getMenu. An item
        // whose getMenuDisplay is false is skipped together with everything beneath it, and items
        // that are neither a collection nor a study are ignored.
        Enumeration enumeration = mainStudyCollection.elements();
        while (enumeration.hasMoreElements()) {
            StudyItem si = (StudyItem) enumeration.nextElement();
            if (si.getMenuDisplay()) {
                String title = si.getTitle();
                if (si instanceof StudyCollectionData) {
                    JMenu sgm = getMenu((StudyCollectionData) si, al);
                    sgm.setFont(menuFont);
                    menu.add(sgm);
                } else if (si instanceof StudyInfoData) {
                    title = si.getTitle();
                    JMenuItem mi = new JMenuItem(title);
                    mi.setFont(menuFont);
                    menu.add(mi);
                    // With no action command set, a JMenuItem reports its text as the command, so
                    // the listener receives the study title; for example, an item titled "RSI"
                    // arrives as command "RSI", which StudiesPopup passes to newStudy.
                    mi.addActionListener(al);
                }
            }
        }
    }


    /**
     * Methods to process the menu into the given leaf menu.
     */
    public void fillPopupMenu(NPopupMenu popup, ActionListener al, MultiChartView mChartView) {
        // Options item, and an Edit menu with the add and remove study items.
        JMenuItem preferencesMI = new JMenuItem(preferencesString);
        // Options opens the chart options for this chart view rather than going through the
        // caller's listener.
        ChartOptionAction chartOptionAction = new ChartOptionAction(mChartView);
        preferencesMI.setFont(menuFont);
        preferencesMI.addActionListener(chartOptionAction);

        JMenu editMenu = new JMenu(editMenuString);
        editMenu.setFont(menuFont);

        JMenuItem addStudyMI = new JMenuItem(addStudyMenuString);
        // The add and remove items act on the given chart view through their own listeners.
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

        // The order of these adds sets the popup order: Options, Edit, separator, studies,
        // separator, view menu, print and, if enabled, help.
        popup.add(preferencesMI);
        popup.add(editMenu);
        popup.add(popupSeparator);


        // Same walk as fillStudyMenu, except that top-level studies and submenus go straight into
        // the popup.
        Enumeration enumeration = mainStudyCollection.elements();
        while(enumeration.hasMoreElements()) {

            StudyItem si = (StudyItem) enumeration.nextElement();
            boolean bShow = si.getMenuDisplay();
            if (bShow) {

                String title = si.getTitle();
                if (si instanceof StudyCollectionData) {
                    JMenu sgm = getMenu((StudyCollectionData) si, al);
                    sgm.setFont(menuFont);
                    popup.add(sgm);
                }
                else if (si instanceof StudyInfoData) {

                    title = si.getTitle();
                    JMenuItem mi = new JMenuItem(title);
                    mi.setFont(menuFont);
                    popup.add(mi);
                    mi.addActionListener(al);
                }
            }
        }

        popup.add(new javax.swing.JSeparator());

        viewMenu = new ViewMenu(mChartView);
        popup.add(viewMenu);

                    // Insert the print menu item.
            JMenuItem printMI = new JMenuItem(PRINT_MENU_ITEM);
            printMI.setFont(menuFont);
            PrintAction printAction = new PrintAction();
            // The chart view itself is what gets printed.
            printAction.setPrintable(mChartView);
            printMI.addActionListener(printAction);
            popup.add(printMI);

        //if the user has Help enabled..
        if (UserData.getMasterUser().isFeatureEnabled(58)) {
            // The help item brings its own separator, so without the feature the popup ends at the
            // print item.
            popup.add(new JSeparator());
            JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
            helpMI.setFont(menuFont);
            HelpAction helpAction = new HelpAction();
            helpAction.setSource(mChartView);
            helpMI.addActionListener(helpAction);
            popup.add(helpMI);
        }


    }   // end method fillPopupMenu


    /**
     * Method to get a JMenu from a particular StudyCollectionData object.
     */
    public JMenu getMenu(StudyCollectionData inSGD, ActionListener al) {
        // A null title gives an untitled JMenu instead of passing null to the constructor.
        String title = inSGD.getTitle();
        JMenu theMenu = null;
        if (title != null)
            theMenu = new JMenu(title);
        else
            theMenu = new JMenu();
        theMenu.setFont(menuFont);
        // Recursion makes the submenu depth follow the collection nesting; a collection with no
        // visible children still comes back as an empty submenu and is added by the caller.
        Enumeration enumeration = inSGD.elements();
        while (enumeration.hasMoreElements()) {
            StudyItem si = (StudyItem) enumeration.nextElement();
            if (si.getMenuDisplay()) {
                if (si instanceof StudyCollectionData) {
                    JMenu sgm = getMenu((StudyCollectionData) si, al);
                    sgm.setFont(menuFont);
                    theMenu.add(sgm);
                }
                else if (si instanceof StudyInfoData) {
                    title = si.getTitle();
                    JMenuItem mi = new JMenuItem(title);
                    mi.setFont(menuFont);
                    theMenu.add(mi);
                    mi.addActionListener(al);
                }
            }
        }
        return theMenu;
    }  // end method getMenu

} // end class StudiesMenu
