/*
 * Builds the popup panel that shows one fired alert: a header with a summary line and a note, a
 * detail area with the message, optional additional text and an optional edit panel, and an
 * optional button row beneath. Subclasses supply the texts, the message colour and the panels
 * through the abstract hooks, and call initLayoutNow from their constructor; until then this panel
 * has no children. setAlert pulls everything from the hooks, applies the alert's scheme and
 * restarts the flash, while clearForm returns to an empty form with the default scheme. An
 * ALERT_PREFS_CHANGED_EVENT listener re-applies the current alert's refreshed scheme on the Swing
 * event thread, and dispose stops the flash and removes that listener.
 */
package com.rentazo.fa.view.alert.popup;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.alert.AlertBase;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * setAlert calls the text hooks only with a non-null AlertT, but it may pass null to
 * getMessageColor.
 */
public abstract class FadeAlertPanel<AlertT extends AlertBase> extends JPanel {
    /**
     * These initializers read the static resourceHandler. It is set when the class is initialized,
     * before any instance field initializer runs, so its later place in the source does not
     * matter.
     */
    protected JButton editButton = UIResourceFactory.createButton(resourceHandler, "alertEdit", false);
    protected JButton cycleSymbolButton = UIResourceFactory.createButton(resourceHandler, "refresh", false);
    private static ResourceHandler resourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.ImageBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private final static String EDIT_TOOLTIP = "Edit Alert Definition";
    private final static String CYCLE_TOOLTIP = "Cycle Symbol";


    private final static String DEFAULT_SUMMARY = "Alert Triggered";


    private final static int TEXT_AREA_WIDTH = 240;


    /**
     * Reused for every add call in this class and the inner panel; each xy call sets the column
     * and row just before that component is added.
     */
    private final CellConstraints cell = new CellConstraints();
    private final NLabel alertSummary = new NLabel(" ");
    private final NLabel alertSummaryNote = new NLabel(" ");
    /**
     * Created during field initialization, which runs before a subclass's own field initializers
     * and constructor body. AlertMessagePanel's constructor calls getPreferredMessageAreaWidth, so
     * an override sees uninitialized subclass fields at that point.
     */
    private final AlertMessagePanel messagePanel = new AlertMessagePanel();
    private final AlertHeaderDetailPanel modernPanel = new AlertHeaderDetailPanel();
    /**
     * Both panels are built in initComponentsPrivate during construction; initLayoutNow then fills
     * the button wrapper and adds the main panel.
     */
    private JPanel fadeAlertMainPanel = null;
    private JPanel buttonPanelWrapper = null;

    private final String title;
    private final boolean allowFlashMode;

    /**
     * The alert currently shown, or null after clearForm or setAlert(null);
     * alertPreferencesChanged does nothing while it is null.
     */
    private AlertT alertEvent = null;

    private boolean verticalButtonPanel = false;

    public boolean isVerticalButtonPanel() {
        return verticalButtonPanel;
    }

    public void setVerticalButtonPanel(boolean verticalButtonPanel) {
        this.verticalButtonPanel = verticalButtonPanel;
    }


    /**
     * Builds the components but does not add them to this panel; the subclass must call
     * initLayoutNow afterwards. The listener is constructed with this panel, the same object that
     * dispose passes to removeListener.
     */
    public FadeAlertPanel(String title, boolean flashModeAllowed) {
        super();
        this.title = title;
        this.allowFlashMode = flashModeAllowed;
        initComponentsPrivate();

        // listen for alert preferences changed
        EventRegistry.addListener("ALERT_PREFS_CHANGED_EVENT", new EREventListener(this) {
            public void doEvent(EventObject event) {
                // The two nested invokeLater calls run alertPreferencesChanged on the event
                // dispatch thread. It runs only after the events queued at each of the two
                // postings have been handled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                alertPreferencesChanged();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Override this to give a different default preferred message area width.
     */
    protected int getPreferredMessageAreaWidth() {
        // AlertMessagePanel uses this as the minimum pixel width of the message and additional
        // columns, giving fill:240px:grow by default.
        return TEXT_AREA_WIDTH;
    }

    public void startFlash() {
        modernPanel.startFlash();
    }

    public void stopFlash() {
        modernPanel.stopFlash();
    }

    /**
     * Applies the scheme's popup foreground colour and font to both header labels and passes the
     * scheme to the header and message panels. The scheme must not be null here, so callers
     * substitute a NONE-level default first.
     */
    public void setAlertScheme(AlertScheme alertScheme) {
        modernPanel.setAlertScheme(alertScheme);

        alertSummary.setForeground(alertScheme.getPopupMsgFgColor());
        alertSummary.setFont(alertScheme.getPopupMsgFont());

        alertSummaryNote.setForeground(alertScheme.getPopupMsgFgColor());
        alertSummaryNote.setFont(alertScheme.getPopupMsgFont());

        messagePanel.setAlertScheme(alertScheme);
    }

    /**
     * Returns to the empty state: no alert, no flashing, a NONE-level default scheme, and blank
     * summary, note, message and additional text. Unlike setAlert with null, the summary stays
     * blank here instead of showing DEFAULT_SUMMARY.
     */
    public void clearForm() {
        alertEvent = null;
        stopFlash();
        AlertScheme alertScheme = new AlertScheme();
        alertScheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
        setAlertScheme(alertScheme);

        alertSummary.setText("");

        alertSummaryNote.setText("");

        messagePanel.setAlertScheme(alertScheme);
        messagePanel.setText("", "");
    }

    public void alertPreferencesChanged() {
        // Reads the field once, so the null check and the later calls see the same alert.
        AlertT event = alertEvent;
        if (event != null) {
            // Flashing stops before the scheme changes and starts again only after the header
            // panel has the new scheme.
            stopFlash();

            AlertScheme scheme = null;
            // getAlertScheme is read after refreshAlertScheme; a null result falls back to the
            // NONE-level default.
            event.refreshAlertScheme();
            scheme = event.getAlertScheme();
            if (scheme == null) {
                scheme = new AlertScheme();
                scheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
            }

            setAlertScheme(scheme);

            startFlash();
        }
    }

    /**
     * Called from the subclass constructor. Lays out the edit panel and button panel
     * supplied by the subclass, together with the editButton and cycleSymbolButton
     * owned by this superclass.
     */
    public void initLayoutNow() {

        // The subclass panels are fetched here rather than in this constructor, so they may depend
        // on subclass fields that are set by the time the subclass calls this method.
        JPanel editPanel = getAlertEditPanel();
        JPanel buttonPanel = getButtonPanel();

        if (editPanel != null) {
            messagePanel.setEditPanel(editPanel);
        }

        // The wrapper stays hidden when getButtonPanel returns null, so nothing shows in the main
        // panel's bottom row.
        buttonPanelWrapper.setVisible(false);
        if (buttonPanel != null) {
            // Columns: a 10dlu gap, the edit button, the cycle button, another 10dlu gap, then the
            // subclass button panel filling the rest. Rows: a 1dlu top gap, the buttons, and a
            // 3dlu bottom gap.
            buttonPanelWrapper.setLayout(new FormLayout("10dlu, pref, pref, 10dlu, fill:default:grow",    // columns
                    "1dlu, pref, 3dlu")); // rows
            buttonPanelWrapper.add(editButton, cell.xy(2, 2));
            buttonPanelWrapper.add(cycleSymbolButton, cell.xy(3, 2));
            buttonPanelWrapper.add(buttonPanel, cell.xy(5, 2));

            buttonPanelWrapper.setVisible(true);
        }

        // Only at this point is the main panel added to this panel.
        layoutPanel(fadeAlertMainPanel);
    }


    protected void layoutPanel(JPanel thePanel) {
        // A 4-pixel border surrounds the main panel; with setOpaque(false) the parent shows
        // through that border.
        setLayout(new FormLayout("4px, fill:default:grow, 4px",
                "4px, fill:default:grow, 4px"));

        add(thePanel, cell.xy(2, 2));
        setOpaque(false);
    }


    /**
     * Call this when the panel is discarded: it stops flashing and unregisters the preference
     * listener added in the constructor.
     */
    public void dispose() {
        stopFlash();
        EventRegistry.removeListener("ALERT_PREFS_CHANGED_EVENT", this);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Derives the main panel background from the look-and-feel panel colour. A luminosity under 40
     * is blended toward white with weights .9 and .1, one over 220 toward black with .9 and .1,
     * and anything in between toward black with .8 and .2; for example, a luminosity of 100 takes
     * the last branch.
     */
    public static Color getDefaultParentColor() {
        Color bg = LAFSettings.getPanelBgColor();
        int lum = ImageUtil.getLuminosity(bg);
        if (lum < 40) {
            // very dark
            bg = LAFTheme.blendColor(bg, Color.white, .9, .1);
        } else if (lum > 220) {
            // very light
            bg = LAFTheme.blendColor(bg, Color.black, .9, .1);
        } else {
            bg = LAFTheme.blendColor(bg, Color.black, .8, .2);
        }
        return bg;
    }

    // override these in subclasses
    protected abstract String getAlertSummary(AlertT event);

    protected abstract String getAlertNote(AlertT event);

    protected abstract String getAlertMessage(AlertT event);

    protected abstract String getAlertAdditionalInfo(AlertT event);

    protected abstract JPanel getAlertEditPanel();

    protected abstract JPanel getButtonPanel();

    protected abstract void editAlert();

    protected abstract void cycleSymbol();

    /**
     * The default returns null, which makes the message panel restore the original text colour.
     */
    protected Color getMessageColor(AlertT event) {
        return null;
    }

    //--------------------------------------------------------------

    public AlertT getAlert() {
        return alertEvent;
    }

    /**
     * Stores the alert, then fills every part of the form from the subclass hooks. A null alert
     * leaves DEFAULT_SUMMARY with no note or message and flashing off. A non-null alert starts
     * flashing only after all content has been set.
     */
    public void setAlert(AlertT event) {
        this.alertEvent = event;

        stopFlash();

        AlertScheme scheme = null;
        String summary = null;
        String note = null;
        String message = null;
        String additional = null;
        // The text hooks are called only inside this check, so implementations may dereference the
        // alert.
        if (event != null) {
            scheme = event.getAlertScheme();
            summary = getAlertSummary(event);
            note = getAlertNote(event);
            message = getAlertMessage(event);
            additional = getAlertAdditionalInfo(event);
        }

        // An alert without a scheme, or no alert at all, gets a NONE-level default, so
        // setAlertScheme never receives null.
        if (scheme == null) {
            scheme = new AlertScheme();
            scheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
        }
        setAlertScheme(scheme);

        // A summary that Util.isEmpty reports as empty is replaced by DEFAULT_SUMMARY, so the
        // header line is never blank after setAlert.
        if (Util.isEmpty(summary)) {
            summary = DEFAULT_SUMMARY;
        }
        alertSummary.setText(summary);

        alertSummaryNote.underlineText();
        alertSummaryNote.setFontStyle(1, null);
        alertSummaryNote.setText(note);

        messagePanel.setAlertScheme(scheme);
        messagePanel.setText(message, additional);
        // Called even for a null alert; a null colour restores the message text's original
        // foreground.
        messagePanel.setMessageColor(getMessageColor(event));

        if (event != null) {
            startFlash();
        }
    }


    // ********************************************************************************
    // Form Methods
    // ********************************************************************************


    private void initComponentsPrivate() {

        // Both buttons forward to the abstract hooks, so their behaviour comes entirely from the
        // subclass.
        editButton.addActionListener(ev -> editAlert());
        editButton.setToolTipText(EDIT_TOOLTIP);

        cycleSymbolButton.addActionListener(ev -> cycleSymbol());
        cycleSymbolButton.setToolTipText(CYCLE_TOOLTIP);

        //add text panel to alert panel
        alertSummary.setHorizontalAlignment(0);
        alertSummaryNote.setHorizontalAlignment(0);
        // messagePanel becomes the detail part of the header panel; the summary panel built below
        // becomes its header part.
        modernPanel.setDetailContent(messagePanel);

        buttonPanelWrapper = new JPanel();
        buttonPanelWrapper.setVisible(false);
        buttonPanelWrapper.setOpaque(false);
        // Both buttons start hidden; initLayoutNow places them but leaves their visibility as it
        // is.
        editButton.setVisible(false);
        cycleSymbolButton.setVisible(false);

        // The summary sits in row 2 and the note in row 4, with 1-pixel spacer rows around them.
        JPanel alertSummaryPanel = new JPanel(new FormLayout("fill:default:grow", "1px, pref, 1px, pref, 1px"));
        alertSummaryPanel.add(alertSummary, cell.xy(1, 2));
        alertSummaryPanel.add(alertSummaryNote, cell.xy(1, 4));
        alertSummaryPanel.setOpaque(false);

        modernPanel.setHeaderContent(alertSummaryPanel);
        modernPanel.setAllowFlashMode(allowFlashMode);

        // The header panel takes row 2 and grows with the popup; the button wrapper takes row 4 at
        // its preferred height.
        fadeAlertMainPanel = new JPanel(new FormLayout("2dlu, fill:default:grow, 2dlu", "2dlu, fill:pref:grow, 2dlu, pref"));
        fadeAlertMainPanel.add(modernPanel, cell.xy(2, 2));
        fadeAlertMainPanel.add(buttonPanelWrapper, cell.xy(2, 4));
        // Computed once, at construction, from the look-and-feel colours current at that time.
        fadeAlertMainPanel.setBackground(getDefaultParentColor());

    }


    // ********************************************************************************
    // Classes
    // ********************************************************************************


    /**
     * This panel contains the message part of the dialog
     */
    private class AlertMessagePanel extends JPanel
    {
        /**
         * Each text has a label for short single-line text and a wrapping area for longer text.
         * setText always shows exactly one of the two message components, and at most one of the
         * two additional components.
         */
        private NLabel messageLabel = new NLabel();
        private NLabel additionalLabel = new NLabel();
        private NWrappingLabel messageArea = new NWrappingLabel();
        private NWrappingLabel additionalArea = new NWrappingLabel();

        /**
         * Foreground of messageArea captured at construction; setMessageColor restores it whenever
         * it is given no colour.
         */
        private Color origFg = null;

        /**
         * Hidden until setEditPanel receives a non-null panel.
         */
        private JPanel editPanelWrapper = null;

        /**
         * A null panel is ignored and leaves the wrapper hidden.
         */
        public void setEditPanel(JPanel editPanel) {
            if (editPanel != null) {
                editPanelWrapper.setLayout(new FormLayout("fill:pref:grow", "pref"));
                editPanelWrapper.add(editPanel, cell.xy(1, 1));
                editPanelWrapper.setVisible(true);
            }
        }

        public AlertMessagePanel() {
            super();
            initComponents();
        }


        // ********************************************************************************
        // Init Methods
        // ********************************************************************************


        private void initComponents() {

            messageLabel.setText("");
            messageLabel.setVisible(false);
            messageLabel.setHorizontalAlignment(NLabel.CENTER);

            messageArea.setText("");
            messageArea.setOpaque(false);
            origFg = messageArea.getForeground();

            additionalArea.setText("");
            additionalArea.setVisible(false);
            additionalArea.setOpaque(false);

            additionalLabel.setText("");
            additionalLabel.setVisible(false);
            additionalLabel.setHorizontalAlignment(NLabel.CENTER);

            // A press or click on this panel or any of its text components stops the enclosing
            // panel's flash.
            MouseAdapter stopFlashMouseListener = new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    stopFlash();
                }

                @Override
                public void mouseClicked(MouseEvent e) {
                    stopFlash();
                }
            };

            this.addMouseListener(stopFlashMouseListener);
            messageArea.addMouseListener(stopFlashMouseListener);
            additionalArea.addMouseListener(stopFlashMouseListener);
            messageLabel.addMouseListener(stopFlashMouseListener);
            additionalLabel.addMouseListener(stopFlashMouseListener);

            // The column is at least getPreferredMessageAreaWidth pixels wide and grows with the
            // panel.
            JPanel messageWrapperPanel = new JPanel(new FormLayout("fill:" + getPreferredMessageAreaWidth() + "px:grow", "pref,pref"));
            messageWrapperPanel.add(messageArea, cell.xy(1, 1));
            messageWrapperPanel.add(messageLabel, cell.xy(1, 2));
            messageWrapperPanel.setOpaque(false);


            // The 2dlu first row leaves a gap between the message and the additional text.
            JPanel additionalWrapperPanel = new JPanel(new FormLayout("fill:" + getPreferredMessageAreaWidth() + "px:grow", "2dlu, pref, pref"));
            additionalWrapperPanel.add(additionalArea, cell.xy(1, 2));
            additionalWrapperPanel.add(additionalLabel, cell.xy(1, 3));
            additionalWrapperPanel.setOpaque(false);

            editPanelWrapper = new JPanel();
            editPanelWrapper.setVisible(false);
            editPanelWrapper.setOpaque(false);


            JPanel panel = new JPanel(new FormLayout("fill:pref:grow", "pref, pref, pref")); // rows

            panel.add(messageWrapperPanel, cell.xy(1, 1));
            panel.add(additionalWrapperPanel, cell.xy(1, 2));
            panel.add(editPanelWrapper, cell.xy(1, 3));
            panel.setOpaque(false);

            // center:pref:grow keeps the content vertically centred when the detail area is taller
            // than the content needs.
            this.setLayout(new FormLayout("2dlu, fill:pref:grow, 2dlu",
                    "2dlu, center:pref:grow, 2dlu"));
            this.add(panel, cell.xy(2, 2));
        }

        // ********************************************************************************
        // Mutator Methods
        // ********************************************************************************


        public void setAlertScheme(AlertScheme alertScheme) {
            // A null scheme falls back to the NONE-level default rather than failing.
            if(alertScheme == null) {
                alertScheme = new AlertScheme();
                alertScheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
            }

            // Only the font comes from the scheme here; the message colour is set separately
            // through setMessageColor.
            setMessageFont(alertScheme.getPopupMsgFont());

            this.validate();
            this.repaint();

        }

        /**
         * Uses the label for a message that is non-empty, has no newline and measures under 230
         * pixels in the label's current font; anything else, including null, goes to the wrapping
         * area. For example, a one-line message 180 pixels wide shows in the centred label, while
         * one 260 pixels wide or containing a newline wraps.
         */
        public void setText(String text, String additional) {
            boolean useLabel = false;
            if(text != null && text.length() > 0 && text.indexOf('\n') == -1) {
                FontMetrics fm = messageLabel.getFontMetrics(messageLabel.getFont());
                int width = fm.stringWidth(text);
                if(width < 230) {
                    useLabel = true;
                }
            }

            if(useLabel) {
                messageLabel.setText(text);
                messageLabel.setVisible(true);
                messageArea.setText("");
                messageArea.setVisible(false);
            } else {
                messageLabel.setText("");
                messageLabel.setVisible(false);
                messageArea.setText(text);
                messageArea.setVisible(true);
            }

            // Both additional components are reset first, so text from the previous alert never
            // stays on screen.
            additionalLabel.setText("");
            additionalLabel.setVisible(false);
            additionalArea.setText("");
            additionalArea.setVisible(false);

            // When the message is in the wrapping area, the additional text always wraps too.
            // Otherwise it gets the label only if it is a single line under 200 pixels wide.
            if (Util.isNotEmpty(additional)) {
                if (messageArea.isVisible()) {
                    additionalArea.setText(additional);
                    additionalArea.setVisible(true);
                } else {
                    useLabel = false;
                    if (additional != null && additional.length() > 0 && additional.indexOf('\n') == -1) {
                        FontMetrics fm = additionalLabel.getFontMetrics(additionalLabel.getFont());
                        int width = fm.stringWidth(additional);
                        if (width < 200) {
                            useLabel = true;
                        }
                    }

                    if (useLabel) {
                        additionalLabel.setText(additional);
                        additionalLabel.setVisible(true);
                    } else {
                        additionalArea.setText(additional);
                        additionalArea.setVisible(true);
                    }
                }
            }
        }

        public void setMessageColor(Color fg) {
            if (fg != null) {
                messageArea.setForeground(fg);
                messageLabel.setForeground(fg);
            } else {
                messageArea.setForeground(origFg);
                messageLabel.setForeground(origFg);
            }
        }

        /**
         * The font goes to all four text components, and the panel is laid out again so wrapped
         * heights follow the new font.
         */
        public void setMessageFont(Font font) {
            additionalArea.setFont(font);
            additionalLabel.setFont(font);
            messageArea.setFont(font);
            messageLabel.setFont(font);
            messageArea.invalidate();
            messageLabel.invalidate();

            validate();
            repaint();
        }

        /**
         * The argument is ignored and this panel is always opaque, so it always paints its own
         * background.
         */
        @Override
        public void setOpaque(boolean flag) {
            super.setOpaque(true);
        }
    }


    // ********************************************************************************
    // Static Methods
    // ********************************************************************************


    /**
     * Blends to colors together with specified percentages.
     * Percent weights do not need to sum to 1.
     *
     * @param a        first color (blended to the left)
     * @param b        second color (blended to the right)
     * @param percentA use this % of color a
     * @param percentB use this % of color b
     * @return blend of a and b
     */
    private static Color blendColor(Color a, Color b, double percentA, double percentB) {
        double pA = 0.5;
        double pB = 0.5;
        if (percentA >= 0 && percentA <= 1) {
            pA = percentA;
        }
        if (percentB >= 0 && percentB <= 1) {
            pB = percentB;
        }
        int aRed = a.getRed();
        int aGreen = a.getGreen();
        int aBlue = a.getBlue();
        int bRed = b.getRed();
        int bGreen = b.getGreen();
        int bBlue = b.getBlue();
        int red = Math.min(255, (int) (pA * aRed + pB * bRed));
        int green = Math.min(255, (int) (pA * aGreen + pB * bGreen));
        int blue = Math.min(255, (int) (pA * aBlue + pB * bBlue));
        return new Color(red, green, blue);
    }
}
