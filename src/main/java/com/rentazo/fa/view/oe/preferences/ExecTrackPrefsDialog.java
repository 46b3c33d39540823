/*
 * Shows a modeless, always-on-top preferences dialog for an execution tracking view, with general,
 * font and export tabs. Each tab is filled when the dialog is built: the general tab from the
 * view's current state, the font tab from the defaults and the export tab from the defaults'
 * auto-export list. Nothing is written back until OK. Then savePrefs pushes the font into the
 * defaults and the view, the export settings and grouping and toolbar options into the view, and
 * finally calls preferencesChanged. Cancel only hides and disposes the dialog, so edits made in
 * the tabs are dropped.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.AutoExportSettings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEExecutionTrackingToolBar;
import com.rentazo.fa.view.oe.OEExecutionTrackingView;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ExecTrackPrefsDialog extends NDialog {
private static final String TITLE = "Track Executions Preferences";
private static final String COMBINE_BUYS = "Combine Buys and Buy Covers"; // title for buy option
private static final String COMBINE_SELLS = "Combine Sells and Sell Shorts"; // title for sell option
private static final String AGGR_SLED = "Aggregate by SLED Price (Globex Exchanges)"; // title for SLED option
private static final String GROUP_BY_ORDER = "Group Executions by Order"; // title for group by order option
private static final String USERNAME = "User Name";
private static final String DESTINATION = "Destination";
private static final String REF_ID = "Ref.ID";
private static final String DISPLAY_BANNER = "Display Banner with Filter Information";


private OEExecutionTrackingView oeExecutionTrackingView;
private GeneralTabPanel generalTabPanel;
private NFontPane fontOptionsPane;
private ExecTrackExportPrefs exportPrefs;
private OrderEntryDefaults defaults;

/**
 * Both fields must be set before init, because init reads them to build the tabs.
 */
public ExecTrackPrefsDialog(OEExecutionTrackingView oeExecutionTrackingView, OrderEntryDefaults defaults) {
    super(oeExecutionTrackingView.getParentWindow(), TITLE, Dialog.ModalityType.MODELESS);

    setAlwaysOnTop(true);
    this.oeExecutionTrackingView = oeExecutionTrackingView;
    this.defaults = defaults;
    init();
}

private void init() {
    setTitle(TITLE);
    generalTabPanel = new GeneralTabPanel(oeExecutionTrackingView);
    exportPrefs = new ExecTrackExportPrefs(defaults);

    // The application's default font is passed in, presumably as a fallback when the defaults hold
    // no font.
    Font font = defaults.getFont(FontList.getDefaultFont());
    fontOptionsPane = new NFontPane(font);
    fontOptionsPane.setName(OrderEntryStrings.resourceHandler.getString("tab.name.five"));

    NTabbedPane tabbedPanel = new NTabbedPane();
    tabbedPanel.add(generalTabPanel);
    tabbedPanel.add(fontOptionsPane);
    tabbedPanel.add(exportPrefs);
    // The general tab is shown first, whatever order the tabs were added in.
    tabbedPanel.setSelectedComponent(generalTabPanel);
    tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

    JPanel insetsPanel = new JPanel(new BorderLayout());
    insetsPanel.add(tabbedPanel, BorderLayout.CENTER);
    insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

    JPanel buttonPanel = initButtons();

    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.add(insetsPanel, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.SOUTH);

    add(mainPanel);
    View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());

    // Packing first gives the natural size, and each dimension is then raised to a scaled minimum
    // of 550 by 500. For example, a packed 480x600 becomes a scaled 550 wide and stays 600 high.
    pack();
    Dimension dim = getSize();
    if (dim.width < ScaleUtil.deriveSize(550)) {
        dim.width = ScaleUtil.deriveSize(550);
    }
    if (dim.height < ScaleUtil.deriveSize(500)) {
        dim.height = ScaleUtil.deriveSize(500);
    }
    setSize(dim);
    // Placement comes after sizing, so the final size is the one used to position the dialog.
    setDefaultLocation(getParent());
}

private JPanel initButtons() {

    return createOkCancelButtonPanel(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ExecTrackPrefsDialog.this.okButtonActionPerformed();
                }
            }, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed();
        }
    }, null, true, true);
}

/**
 * The dialog is disposed after hiding, so each opening needs a new instance.
 */
private void close() {
    setVisible(false);
    dispose();
}

private void cancelButtonActionPerformed() {
    this.close();
}

/**
 * Preferences are saved before closing, so the view is updated while the dialog's components still
 * exist.
 */
private void okButtonActionPerformed() {
    this.savePrefs(defaults);
    close();
}

/**
 * preferencesChanged comes last, so the view is told of the change only after the font, export and
 * general values are all in place. A null selected font leaves both the defaults and the view font
 * as they were.
 */
private void savePrefs(OrderEntryDefaults defaults) {
    Font newFont = fontOptionsPane.getSelectedFont();
    if (newFont != null) {
        defaults.setFont(newFont);
        oeExecutionTrackingView.setViewFont(newFont);
    }

    if (exportPrefs != null) {
        // saveChanges returns the settings object it edited, and that same object is handed to the
        // view.
        AutoExportSettings settings = exportPrefs.saveChanges();
        oeExecutionTrackingView.setAutoExportSettings(settings);
    }

    generalTabPanel.saveValues(oeExecutionTrackingView);

    oeExecutionTrackingView.preferencesChanged();
}

/**
 * This class implements a Panel for the General Preferences tab.
 */
private static class GeneralTabPanel extends JPanel {
    /**
     * These checkboxes mirror the view's grouping options and, for a standalone view, which filter
     * toolbar parts are shown.
     */
    private JCheckBox combineBuysCB;
    private JCheckBox combineSellsCB;
    private JCheckBox groupByOrderCB;
    private JCheckBox aggrSledPriceCB;
    private JCheckBox showUserNameCB;
    private JCheckBox showDestinationCB;
    private JCheckBox showRefIDCB;
    private JCheckBox showBannerCB;
    /**
     * The flag is captured once at construction. When it is false, the four filter toolbar
     * checkboxes are never created and stay null, so every use of them sits behind this flag.
     */
    private boolean isStandaloneExecutionTrackingView = false;

    public GeneralTabPanel(OEExecutionTrackingView oeExecutionTrackingView) {

        setName(OrderEntryStrings.TAB_GENERAL);
        // The flag has to be set before initComponents, which decides from it whether to build the
        // toolbar group.
        isStandaloneExecutionTrackingView = oeExecutionTrackingView.isStandaloneView();

        initComponents();
        loadValues(oeExecutionTrackingView);
    }

    private void initComponents() {

        CellConstraints cell = new CellConstraints();

        // The rows hold the buy, sell and SLED checkboxes, with a wider 10dlu gap above the SLED
        // row.
        JPanel panel1 = new JPanel(new FormLayout(
                "7dlu, left:default:grow, 7dlu",
                "7dlu, fill:default, 2dlu, fill:default, 10dlu, fill:default, 7dlu"));

        panel1.setBorder(ViewDefaults.getTitleBorder("Groupings"));

        //create view options checkboxes
        combineBuysCB = createCheckBox(COMBINE_BUYS);
        combineSellsCB = createCheckBox(COMBINE_SELLS);
        groupByOrderCB = createCheckBox(GROUP_BY_ORDER);
        aggrSledPriceCB = createCheckBox(AGGR_SLED);

        panel1.add(combineBuysCB, cell.xy(2, 2));
        panel1.add(combineSellsCB, cell.xy(2, 4));
        panel1.add(aggrSledPriceCB, cell.xy(2, 6));

        JPanel panel2 = null;

        if (isStandaloneExecutionTrackingView) {
            //create filter toolbar viewing options when it's a standalone view
            showUserNameCB = createCheckBox(USERNAME);
            showDestinationCB = createCheckBox(DESTINATION);
            showRefIDCB = createCheckBox(REF_ID);
            showBannerCB = createCheckBox(DISPLAY_BANNER);

            // The four rows hold user name, destination, ref ID and banner, with a wider gap above
            // the banner row.
            panel2 = new JPanel(new FormLayout(
                    "7dlu, left:default:grow, 7dlu",
                    "7dlu, default, 2dlu, default, 2dlu, default, 10dlu, default, 7dlu"));

            panel2.setBorder(ViewDefaults.getTitleBorder("Show Filter Toolbar Components"));

            panel2.add(showUserNameCB, cell.xy(2, 2));
            panel2.add(showDestinationCB, cell.xy(2, 4));
            panel2.add(showRefIDCB, cell.xy(2, 6));
            panel2.add(showBannerCB, cell.xy(2, 8));

        }

        // Row 4 stays empty when the view is not standalone, so only the groupings panel shows.
        setLayout(new FormLayout(
                "7dlu, fill:default:grow, 7dlu",
                "7dlu, default, 2dlu, default, 7dlu"));
        add(panel1, cell.xy(2, 2));
        if (panel2 != null) {
            add(panel2, cell.xy(2, 4));
        }


    }

    private JCheckBox createCheckBox(String label) {
        JCheckBox cb = new JCheckBox(label);
        // A zero margin lines the checkboxes up flush inside their panels.
        NSwingUtils.setMargin(cb, new Insets(0, 0, 0, 0));
        return cb;
    }


    /**
     * For a standalone view without a toolbar, all four toolbar checkboxes default to selected.
     */
    public void loadValues(OEExecutionTrackingView executionTrackingView) {

        boolean combineBuys = executionTrackingView.isCombineBuys();
        boolean combineSells = executionTrackingView.isCombineSells();
        boolean groupByOrder = executionTrackingView.isGroupByOrder();
        boolean aggrSledPrice = executionTrackingView.isGroupBySledPrice();

        combineBuysCB.setSelected(combineBuys);
        combineSellsCB.setSelected(combineSells);
        groupByOrderCB.setSelected(groupByOrder);
        aggrSledPriceCB.setSelected(aggrSledPrice);

        if (isStandaloneExecutionTrackingView) {
            OEExecutionTrackingToolBar toolbar = executionTrackingView.getStandaloneToolBar();
            if (toolbar != null) {
                showDestinationCB.setSelected(toolbar.isFilterDestVisible());
                showRefIDCB.setSelected(toolbar.isFilterRefIdVisible());
                showUserNameCB.setSelected(toolbar.isFilterUserVisible());
                showBannerCB.setSelected(toolbar.isShowFilterBanner());
            } else {
                //defaults cb's to true
                showDestinationCB.setSelected(true);
                showRefIDCB.setSelected(true);
                showUserNameCB.setSelected(true);
                showBannerCB.setSelected(true);
            }
        }
    }

    /**
     * Toolbar settings are applied only when a standalone toolbar exists; otherwise those checkbox
     * choices are discarded. The arguments go in the order user, destination, ref ID, banner, and
     * refreshSearch follows so the toolbar reflects the new visibility.
     */
    public void saveValues(OEExecutionTrackingView executionTrackingView) {

        executionTrackingView.setCombineBuys(combineBuysCB.isSelected());
        executionTrackingView.setCombineSells(combineSellsCB.isSelected());
        executionTrackingView.setGroupByOrder(groupByOrderCB.isSelected());
        executionTrackingView.setGroupBySledPrice(aggrSledPriceCB.isSelected());

        if (isStandaloneExecutionTrackingView) {
            OEExecutionTrackingToolBar toolbar = executionTrackingView.getStandaloneToolBar();
            if (toolbar != null) {
                toolbar.setShowFilterFields(
                        showUserNameCB.isSelected(),
                        showDestinationCB.isSelected(),
                        showRefIDCB.isSelected(), showBannerCB.isSelected());
                toolbar.refreshSearch();
            }
        }
    }
}

}
