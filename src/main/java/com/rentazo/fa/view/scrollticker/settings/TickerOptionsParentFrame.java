/*
 * Settings dialog for a scrolling ticker, built from the TickerSettingsData held by a TrackModel.
 * It shows general, symbol, font and color tabs above a row of OK, Cancel and Default buttons. One
 * listener class serves all three buttons and tells them apart by action command. OK and Default
 * copy each tab's edits into the settings data, and Default also asks the model to store them as
 * defaults. Cancel reverts the color tab. A caller shows the dialog, then reads getOkButtonClicked
 * and getTickerSettingsData once it closes.
 */
package com.rentazo.fa.view.scrollticker.settings;

import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.ScrollTickerLangBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.SymbolsSelectView;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.scrollticker.data.TickerSettingsData;
import com.rentazo.fa.view.scrollticker.data.TrackModel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TickerOptionsParentFrame extends NDialog {

    private static ResourceHandler idealinkBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    public static final ResourceHandler tickerBundle = Resource.getResource(ScrollTickerLangBundle.class);
    /**
     * These labels also act as the buttons' action commands, because a JButton's action command
     * defaults to its text; that is how WindowButtonActionListener tells the buttons apart.
     */
    private static final String OK_STRING = idealinkBundle.getResourceString("OK_Str");
    private static final String CANCEL_STRING = idealinkBundle.getResourceString("Cancel_Str");
    private static final String DEFAULT_STRING = tickerBundle.getResourceString("default");
    private static final String GENERAL_TAB_STRING = tickerBundle.getResourceString("generalTab");
    private static final String SYMBOL_TAB_STRING = tickerBundle.getResourceString("symbolTab");
    private static final String FONT_TAB_STRING = tickerBundle.getResourceString("fontTab");
    private static final String COLOR_TAB_STRING = tickerBundle.getResourceString("colorTab");

    protected NTabbedPane tabbedPane;
    protected JButton okButton;
    protected JButton cancelButton;
    protected JButton defaultButton;
    protected TickerSettingsData tickerSettingsData;
    protected TickerGeneralOptionsView tickerGeneralOptionsView;
    protected SymbolsSelectView tickerSymbolsView;
    protected TickerFontPane tickerFontOptionsView;
    protected TickerColorSchemePane tickerColorOptionsView;
    protected TrackModel trackModel;
    /**
     * Stays false unless OK is pressed, and Cancel sets it back to false; callers read it after a
     * modal setVisible returns to decide whether to apply the settings.
     */
    protected boolean okButtonClicked = false;
    protected ILFrame parentILFrame = null;
    private boolean optionCredits = false;

    public TickerOptionsParentFrame(TrackModel trackModel, ILFrame parent, String title, boolean modal) {
        // The parent is dereferenced here, so it must not be null. init runs before pack so pack
        // can size the dialog to the finished tabs, and pack runs before setLocationRelativeTo so
        // centring uses the real size.
        super(parent.getFrame(), title, modal);

        parentILFrame = parent;
        this.trackModel = trackModel;
        init();
        pack();
        setLocationRelativeTo(parentILFrame.getFrame());
    }

    protected void init() {
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // General
        tickerGeneralOptionsView = new TickerGeneralOptionsView(this);

        // Symbols
        tickerSymbolsView = new SymbolsSelectView(getTickerSettingsData().getSymbolList());

        // Colors
        TickerSettingsData tempData = getTickerSettingsData();
        // A settings object with no color scheme or font gets a new ColorScheme or the
        // look-and-feel default font, so neither pane is handed null.
        ColorScheme tempColorScheme = tempData.getColorScheme();
        if (tempColorScheme == null) {
            tempColorScheme = new ColorScheme();
        }
        tickerColorOptionsView = new TickerColorSchemePane(tempColorScheme, trackModel, this);

        Font tempFont = tempData.getFontSettings();
        if (tempFont == null) {
            tempFont = LAFSettings.getDefaultFont();
        }
        tickerFontOptionsView = new TickerFontPane(tempFont, this);

        tabbedPane = new NTabbedPane();
        tabbedPane.add(GENERAL_TAB_STRING, tickerGeneralOptionsView);
        tabbedPane.add(SYMBOL_TAB_STRING, tickerSymbolsView);
        tabbedPane.add(FONT_TAB_STRING, tickerFontOptionsView);
        tabbedPane.add(COLOR_TAB_STRING, tickerColorOptionsView);

        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(tabbedPane, "Center");
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
        contentPane.add(insetsPanel, "Center");

        contentPane.add(getButtonPanel(), "South");
        // Runs last so every tab and the button panel are already in the content pane when the
        // default font is applied.
        View.changeFontStatic(contentPane, LAFSettings.getDefaultFont());
    }

    protected JPanel getButtonPanel() {
        okButton = new JButton(OK_STRING);
        cancelButton = new JButton(CANCEL_STRING);
        defaultButton = new JButton(DEFAULT_STRING);
        // The Default button is built and wired like the others but starts hidden.
        defaultButton.setVisible(false);

        okButton.addActionListener(new WindowButtonActionListener());
        cancelButton.addActionListener(new WindowButtonActionListener());
        defaultButton.addActionListener(new WindowButtonActionListener());

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        buttonList.add(defaultButton);

        return createButtonPanel(buttonList);
    }

    /**
     * Re-reads the settings from the track model on every call and caches them in the field, so
     * the OK and Default branches write the symbol list into whatever object the model returns at
     * that moment.
     */
    public TickerSettingsData getTickerSettingsData() {
        tickerSettingsData = trackModel.getTickerSettingsData();
        return tickerSettingsData;
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Tries four placements against the parent frame and takes the first that lies wholly on the
     * screen: below and left-aligned, below and right-aligned, above and left-aligned, then above
     * and right-aligned. For example, take a 400x300 dialog, a parent at (100, 400) sized 800x300
     * and a 1920x900 screen. Both positions below end at y 1000 and fail, so the first position
     * above, (100, 100), is returned.
     */
    private Point getBestFitLocation() {
        Point locPoint = new Point(getLocation());
        Rectangle screenRect = parentILFrame.getScreenBounds();
        Rectangle parentRect = parentILFrame.getFrame().getBounds();
        Rectangle testRect = new Rectangle(getBounds());

        int testLocXLeft;
        int testLocXRight;
        int testLocYTop;
        int testLocYBottom;

        testLocXLeft = parentRect.x;
        testLocXRight = parentRect.x + parentRect.width;
        testLocYTop = parentRect.y;
        testLocYBottom = parentRect.y + parentRect.height;

        // check the various locations to see if it sits on the screen and
        // is
        // smaller than the screen.
        for (int x = 0; x < 4; x++) {
            switch (x) {
                case 0:
                    testRect.x = testLocXLeft;
                    testRect.y = testLocYBottom;
                    break;
                case 1:
                    testRect.x = testLocXRight - testRect.width;
                    testRect.y = testLocYBottom;
                    break;
                case 2:
                    testRect.x = testLocXLeft;
                    testRect.y = testLocYTop - testRect.height;
                    break;
                case 3:
                    testRect.x = testLocXRight - testRect.width;
                    testRect.y = testLocYTop - testRect.height;
                    break;
            }

            // check for the best position and the first one thats
            // visible from the bottom up.
            // Intersection would be an exact match if contained in the screen.
            if (testRect.intersection(screenRect).equals(testRect)) {
                locPoint.x = testRect.x;
                locPoint.y = testRect.y;
                break;
            }
        }

        // no position fits, so fall back to the top-left corner of the screen
        if (!testRect.intersection(screenRect).equals(testRect)) {
            locPoint.x = 0;
            locPoint.y = 0;
        }


        return locPoint;

    }

    /**
     * Dispatches on the action command. The OK and Default labels are matched case-insensitively,
     * and any other command, Cancel included, takes the last branch.
     */
    class WindowButtonActionListener implements ActionListener {

        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Holding Ctrl while activating any button sets optionCredits, and nothing here clears
            // it again.
            if ((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
                optionCredits = true;
            }

            String command = e.getActionCommand();
            if (command.equalsIgnoreCase(OK_STRING)) {
                okButtonClicked = true;
                // Saves each tab in turn, then closes the dialog. The symbol tab's list is copied
                // into the settings data here rather than by the tab itself. Disposing is what
                // lets a modal setVisible call return to the caller.
                tickerGeneralOptionsView.saveGeneralSettings();
                SymbolStringList symbolList = tickerSymbolsView.getSymbolList();
                getTickerSettingsData().setSymbolList(symbolList);
                tickerColorOptionsView.saveColorSettings();
                tickerFontOptionsView.saveFontSettings();
                okButtonClicked = true;
                dispose();
            } else if (command.equalsIgnoreCase(DEFAULT_STRING)) {
                // Saves exactly as OK does, then has the model store the result as its default
                // properties. It leaves the dialog open and okButtonClicked unchanged.
                tickerGeneralOptionsView.saveGeneralSettings();
                SymbolStringList symbolList = tickerSymbolsView.getSymbolList();
                getTickerSettingsData().setSymbolList(symbolList);
                tickerColorOptionsView.saveColorSettings();
                tickerFontOptionsView.saveFontSettings();
                trackModel.saveDefaultProperties();
            } else {
                // if cancel, revert the view back to it's old settings
                tickerColorOptionsView.revert();
                // Only the color tab is reverted; the other tabs are not saved on this path.
                okButtonClicked = false;
                dispose();
            }
        }
    }

    public ILFrame getParentILFrame() {
        return parentILFrame;
    }
}
