/*
 * Shows a document-modal dialog whose tabs each edit one group of look-and-feel theme settings,
 * with OK, Cancel and an error label beneath. The caller calls loadFrom, which queues filling the
 * tabs from a theme and then shows the dialog. OK runs the tabs' checks in turn and, if they pass,
 * hides the dialog with the OK flag set; Cancel disposes it. The caller then reads
 * getOkButtonClicked and, if it is true, calls saveTo to copy each tab's values into a theme and
 * store the color packs. After dispose every tab field is null, so none of these calls may follow
 * it.
 */
package com.rentazo.fa.view.laf.editor;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.lang.LAFThemeBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColorChangingAnimator;
import com.rentazo.fa.view.common.ui.NGradientPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Dialog for editing a look-and-feel theme, with one tab per group of settings.
 */

public class ThemeEditor extends NDialog implements ActionListener {

    /*--------------------------------------------- Class Attributes ----------------------------------------------*/

    private static ResourceBundle resources = ResourceBundle.getBundle(LAFThemeBundle.class.getName());

    /**
     * Tab titles are read from the theme resource bundle once, when the class loads.
     */
    private static final String DIALOG_TITLE = resources.getString("laf.theme.wizard.dialogTitle");

    private static final String GENERAL_SETTINGS = resources.getString("laf.theme.wizard.generalSettings");

    private static final String THEME_FONTS = resources.getString("laf.theme.wizard.themeFonts");

    private static final String TRADE_BUTTON_COLORS = resources.getString("laf.theme.wizard.tradeButtonColors");

    private static final String TRADE_ROW_COLORS = resources.getString("laf.theme.wizard.tradeRowColors");

    private static final String MARKET_FIELD_COLORS = resources.getString("laf.theme.wizard.marketDataFieldColors");

    private static final String COLOR_SCHEME = resources.getString("laf.theme.wizard.colorScheme");

    private static final String MONTAGE_COLORS = resources.getString("laf.theme.wizard.montageColors");

    private static final String COLOR_PACKS = resources.getString("laf.theme.wizard.colorPacks");

    private static final String OPTION_TYPE_COLORS = resources.getString("laf.theme.wizard.optionTypeColors");

    /*------------------------------------------ Instance Attributes ----------------------------------------------*/

    private boolean okButtonClicked = false;

    private ThemeEditorGeneral generalPanel = null;

    private ThemeEditorFonts fontsPane = null;

    private ThemeEditorColorScheme colorSchemePane = null;

    private ThemeEditorMontageColors montageColorPane = null;

    private ThemeEditorOrderButtonColors orderButtonColorPane = null;

    private ThemeEditorOrderRowColors orderRowColorPane = null;

    private ThemeEditorColorPacks colorPackPane = null;

    private ThemeEditorOptionTypeColors optionTypeColorPane = null;

    private NTabbedPane tabbedPanel = new NTabbedPane();

    /**
     * Guards dispose so its body runs only once, even if it is called again or from another
     * thread.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    private NLabel errorMsgField = new NLabel();

    private NColorChangingAnimator errorMsgFader = null;

    /*------------------------------------------------ Constructors -----------------------------------------------*/

    public ThemeEditor(Container parent) {
        // Because the dialog is modal, setVisible(true) in loadFrom does not return until the
        // dialog is hidden or disposed.
        super(parent, DIALOG_TITLE, Dialog.ModalityType.DOCUMENT_MODAL);
        // initComponents must run before pack, since pack sizes the dialog from the components it
        // adds.
        initComponents();
        pack();

        // give us some minimum sizing
        int size900 = ScaleUtil.deriveSize(900);
        Dimension dim = getSize();
        if (dim.height < size900) {
            dim.height = size900;
        }
        if (dim.width < size900) {
            dim.width = size900;
        }
        setSize(dim);

        setResizable(true);
        setDefaultLocation(parent);
    }

    /*----------------------------------------------- Method Summary ----------------------------------------------*/

    public void dispose() {
        // Only the first call gets past compareAndSet, so later calls do nothing and the panes are
        // never disposed twice.
        if (disposed.compareAndSet(false, true)) {
            super.dispose();
            fontsPane.dispose();
            colorSchemePane.dispose();
            montageColorPane.dispose();
            orderButtonColorPane.dispose();
            orderRowColorPane.dispose();
            optionTypeColorPane.dispose();
            generalPanel = null;
            fontsPane = null;
            colorSchemePane = null;
            montageColorPane = null;
            orderButtonColorPane = null;
            orderRowColorPane = null;
            colorPackPane = null;
            optionTypeColorPane = null;
            tabbedPanel = null;
        }
    }

    public void initComponents() {
        generalPanel = new ThemeEditorGeneral(this);
        fontsPane = new ThemeEditorFonts();
        colorSchemePane = new ThemeEditorColorScheme();
        montageColorPane = new ThemeEditorMontageColors();
        orderButtonColorPane = new ThemeEditorOrderButtonColors();
        orderRowColorPane = new ThemeEditorOrderRowColors();
        colorPackPane = new ThemeEditorColorPacks();
        optionTypeColorPane = new ThemeEditorOptionTypeColors();

        // Tabs appear in this order; the general, montage, trade button and trade row panes are
        // wrapped in scroll panes, and the others are added directly.
        tabbedPanel.add(GENERAL_SETTINGS, new JScrollPane(generalPanel));
        tabbedPanel.add(THEME_FONTS, fontsPane);
        tabbedPanel.add(COLOR_SCHEME, colorSchemePane);
        tabbedPanel.add(MONTAGE_COLORS, new JScrollPane(montageColorPane));
        tabbedPanel.add(TRADE_BUTTON_COLORS, new JScrollPane(orderButtonColorPane));
        tabbedPanel.add(TRADE_ROW_COLORS, new JScrollPane(orderRowColorPane));
        tabbedPanel.add(COLOR_PACKS, colorPackPane);
        tabbedPanel.add(OPTION_TYPE_COLORS, optionTypeColorPane);
        tabbedPanel.setSelectedIndex(0);
        tabbedPanel.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPanel.setTabPlacement(JTabbedPane.LEFT);

        // This dialog is passed as both arguments; actionPerformed below handles the OK and Cancel
        // commands.
        createOkCancelButtonPanel(this, this);

        nOKButton.setOpaque(false);
        nCancelButton.setOpaque(false);

        // The error label is right-aligned and bold, with a fixed 100 by 16 preferred and minimum
        // size so it keeps its place while empty.
        errorMsgField.setHorizontalAlignment(SwingConstants.TRAILING);
        errorMsgField.setFontStyle(Font.BOLD, 1);
        Dimension pref = new Dimension(100, 16);
        errorMsgField.setPreferredSize(pref);
        errorMsgField.setMinimumSize(pref);
        errorMsgFader = new NColorChangingAnimator(errorMsgField, new Color(220, 0, 0), 0, 8000);

        // The columns are a 5dlu margin, a growing cell for the error label, a 5dlu gap, OK, a
        // 10dlu gap, Cancel and a 5dlu margin; the cell strings below are column,row.
        LAFButtonbarPanel buttonBar = new LAFButtonbarPanel(new FormLayout(
                "5dlu, fill:default:grow, 5dlu, default, 10dlu, default, 5dlu",
                "2dlu, fill:default, 2dlu"));
        buttonBar.add(errorMsgField, "2,2");
        buttonBar.add(nOKButton, "4,2");
        buttonBar.add(nCancelButton, "6,2");

        NGradientPanel mainPanel = new NGradientPanel(new FormLayout("10dlu, fill:default:grow, 10dlu", "10dlu, fill:default:grow, 10dlu"));
        mainPanel.add(tabbedPanel, "2,2");
        Color mainColor = LAFSettings.getPanelBgColor();
        int luminance = ImageUtil.getLuminosity(mainColor);
        Color top;
        Color bottom;
        // A dark panel background (luminosity below 60) gets a lighter top blended with white; any
        // other gets a darker top blended with black, and the bottom is always the panel color
        // itself.
        if (luminance < 60) {
            top = LookAndFeelUtil.blendColor(LAFSettings.getPanelBgColor(), Color.WHITE, 0.75, 0.25);
            bottom = mainColor;
        } else {
            top = LookAndFeelUtil.blendColor(LAFSettings.getPanelBgColor(), Color.BLACK, 0.60, 0.40);
            bottom = mainColor;
        }
        mainPanel.setColors(top, bottom);

        // The default font at a scaled 12 point size is applied after the whole content pane is
        // built.
        Font font = FontList.getDefaultFont();
        font = font.deriveFont(Font.PLAIN, ScaleUtil.deriveSize(12));
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        contentPane.add(mainPanel, BorderLayout.CENTER);
        contentPane.add(buttonBar, BorderLayout.SOUTH);

        View.changeFontStatic(contentPane, font);
    }

    public void actionPerformed(ActionEvent event) {
        // Every button action clears the last error text, stops the fade and resets the OK flag,
        // so a failed OK leaves the flag false.
        errorMsgField.setText("");
        errorMsgFader.stopEffect();
        String command = event.getActionCommand();
        okButtonClicked = false;

        if (OK_STRING.equals(command)) {
            ArrayList<String> errorMsgList = new ArrayList<String>();
            // On success the dialog is only hidden, not disposed, so the caller can still read the
            // flag and call saveTo.
            if (checkValid(errorMsgList)) {
                okButtonClicked = true;
                setVisible(false);
            }
            // Messages are joined with a comma and two spaces, so ["Bad name", "Bad size"] becomes
            // "Bad name,  Bad size".
            if (errorMsgList.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < errorMsgList.size(); i++) {
                    String err = errorMsgList.get(i);
                    if (i > 0) {
                        builder.append(",  ");
                    }
                    builder.append(err);
                }
                errorMsgField.setText(builder.toString());
                errorMsgField.invalidate();
                errorMsgField.getParent().validate();
                repaint();
                errorMsgFader.startEffect();
            }
        } else if (CANCEL_STRING.equals(command)) {
            // Cancel disposes the dialog directly and leaves the OK flag false.
            dispose();
        }
    }

    /**
     * && stops at the first pane that returns false, so later panes add no messages; the color
     * pack pane is not checked.
     */
    private boolean checkValid(ArrayList<String> errorMsgList) {
        return
                (generalPanel.checkValid(errorMsgList) &&
                        fontsPane.checkValid(errorMsgList) &&
                        colorSchemePane.checkValid(errorMsgList) &&
                        montageColorPane.checkValid(errorMsgList) &&
                        orderButtonColorPane.checkValid(errorMsgList) &&
                        orderRowColorPane.checkValid(errorMsgList) &&
                        optionTypeColorPane.checkValid(errorMsgList));
    }

    /**
     * Shows the dialog filled from the given theme and returns once it is closed; the caller then
     * checks getOkButtonClicked.
     */
    public void loadFrom(LAFTheme theme) {
        // loading is deferred so the dialog is shown without waiting for the tabs to be filled
        loadThemeLater(theme);

        okButtonClicked = false;
        setVisible(true);
    }

    /**
     * The runnable is queued on the event thread, and the modal setVisible keeps dispatching
     * events, so it runs while the dialog is open. The color pack tab is not loaded here because
     * it reads its own stored settings.
     */
    void loadThemeLater(final LAFTheme theme) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                generalPanel.loadFrom(theme);
                fontsPane.loadFrom(theme);
                colorSchemePane.loadFrom(theme);
                montageColorPane.loadFrom(theme);
                orderButtonColorPane.loadFrom(theme);
                orderRowColorPane.loadFrom(theme);
                optionTypeColorPane.loadFrom(theme);
            }
        });
    }

    /**
     * Copies every tab's values into the theme; the color packs go to user settings, not into the
     * theme.
     */
    public void saveTo(LAFTheme theme) {
        generalPanel.saveTo(theme);
        fontsPane.saveTo(theme);
        colorSchemePane.saveTo(theme);
        montageColorPane.saveTo(theme);
        orderButtonColorPane.saveTo(theme);
        orderRowColorPane.saveTo(theme);
        optionTypeColorPane.saveTo(theme);
        colorPackPane.save();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }
}
