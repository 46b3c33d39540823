/*
 * A panel that previews an alert scheme: a bordered sample label drawn with the scheme's popup
 * font and colors, above a grid of label and value pairs summarising its settings. setAlertScheme
 * fills every value as "Yes" or "No", adding a seconds count where a flash setting runs on a
 * timer, and then applies the font and colors to the sample. A null scheme is replaced by a
 * default built at level NONE with all three flash settings off.
 */
package com.rentazo.fa.view.alert.scheme;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Displays information about a <code>AlertScheme</code> to the user in an easy to read format.
 * Allows user to see what popup looks like also.
 */
public class AlertSchemePreviewPanel extends JPanel {
    /**
     * Display strings for settings; SEC follows a seconds count, as in "Yes 5 sec".
     */
    private static final String ON = "Yes";
    private static final String OFF = "No";
    private static final String SEC = " sec";
    private static final String SAMPLE_MESSAGE = "Sample Alert Message";

    /**
     * Shared by this panel and by the inner Sample class. Field initializers run before the
     * constructor creates Sample, so cell is already set when Sample uses it.
     */
    private CellConstraints cell = new CellConstraints();
    private NLabel alertLevelLabel = new NLabel("Alert Level");
    private NLabel alertLevelValue = new NLabel();
    private NLabel flashLogRowLabel = new NLabel("Flash Log Row");
    private NLabel flashLogRowValue = new NLabel();
    private NLabel flashLogWindowLabel = new NLabel("Flash Log Window");
    private NLabel flashLogWindowValue = new NLabel();
    private NLabel showConfirmationLabel = new NLabel("Show Confirmation");
    private NLabel showConfirmationValue = new NLabel();
    private NLabel showSummaryPopupLabel = new NLabel("Show Summary Popup");
    private NLabel showSummaryPopupValue = new NLabel();
    private NLabel flashAlertPopupLabel = new NLabel("Flash Alert Popup");
    private NLabel flashAlertPopupValue = new NLabel();
    private NLabel sendAlwaysEmailLabel = new NLabel("Send Emails");
    private NLabel sendAlwaysEmailValue = new NLabel();
    private NLabel sendAwayEmailLabel = new NLabel("Send Away Emails");
    private NLabel sendAwayEmailValue = new NLabel();

    /**
     * Created in initPreviewPanel. setAlertScheme relies on it being non-null.
     */
    private Sample samplePopup = null;

    public AlertSchemePreviewPanel() {
        initComponents();
        // Runs after initComponents, so the child components already exist when the dialog font is
        // applied.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    private void initComponents() {
        JPanel previewPanel = initPreviewPanel();
        setLayout(new BorderLayout());
        add(previewPanel, BorderLayout.CENTER);
    }

    private JPanel initPreviewPanel() {
        samplePopup = new Sample(SAMPLE_MESSAGE);
        alertLevelLabel.setFontStyle(Font.PLAIN, -1);
        alertLevelValue.setFontStyle(Font.PLAIN, -1);
        flashLogRowLabel.setFontStyle(Font.PLAIN, -1);
        flashLogRowValue.setFontStyle(Font.PLAIN, -1);
        flashLogWindowLabel.setFontStyle(Font.PLAIN, -1);
        flashLogWindowValue.setFontStyle(Font.PLAIN, -1);
        showConfirmationLabel.setFontStyle(Font.PLAIN, -1);
        showConfirmationValue.setFontStyle(Font.PLAIN, -1);
        showSummaryPopupLabel.setFontStyle(Font.PLAIN, -1);
        showSummaryPopupValue.setFontStyle(Font.PLAIN, -1);
        flashAlertPopupLabel.setFontStyle(Font.PLAIN, -1);
        flashAlertPopupValue.setFontStyle(Font.PLAIN, -1);
        sendAlwaysEmailLabel.setFontStyle(Font.PLAIN, -1);
        sendAlwaysEmailValue.setFontStyle(Font.PLAIN, -1);
        sendAwayEmailLabel.setFontStyle(Font.PLAIN, -1);
        sendAwayEmailValue.setFontStyle(Font.PLAIN, -1);
        // Only the value labels get the read-only color, so the captions keep their normal color.
        Color fg = LAFSettings.getReadOnlyLabelColor();
        alertLevelValue.setForeground(fg);
        flashLogRowValue.setForeground(fg);
        flashLogWindowValue.setForeground(fg);
        showConfirmationValue.setForeground(fg);
        showSummaryPopupValue.setForeground(fg);
        flashAlertPopupValue.setForeground(fg);
        sendAlwaysEmailValue.setForeground(fg);
        sendAwayEmailValue.setForeground(fg);

        // Every value label gets the same 40 by 12 minimum size.
        Dimension min = new Dimension(40, 12);
        alertLevelValue.setMinimumSize(min);
        flashLogRowValue.setMinimumSize(min);
        flashLogWindowValue.setMinimumSize(min);
        showConfirmationValue.setMinimumSize(min);
        showSummaryPopupValue.setMinimumSize(min);
        flashAlertPopupValue.setMinimumSize(min);
        sendAlwaysEmailValue.setMinimumSize(min);
        sendAwayEmailValue.setMinimumSize(min);

        JPanel info = new JPanel();
        // Four columns hold two label/value pairs side by side; each pair spans four rows.
        info.setLayout(new MigLayout("insets 3", "[]4lp[60px:p,grow]5lp[]4lp[60px:p,grow]", "[][][][]"));
        // The left pair of columns holds alert level, log row and the two email settings; the
        // right pair holds summary popup, confirmation, popup flashing and log window.
        info.add(alertLevelLabel, "cell 0 0");
        info.add(alertLevelValue, "cell 1 0");
        info.add(flashLogRowLabel, "cell 0 1");
        info.add(flashLogRowValue, "cell 1 1");
        info.add(sendAlwaysEmailLabel, "cell 0 2");
        info.add(sendAlwaysEmailValue, "cell 1 2");
        info.add(sendAwayEmailLabel, "cell 0 3");
        info.add(sendAwayEmailValue, "cell 1 3");
        info.add(showSummaryPopupLabel, "cell 2 0");
        info.add(showSummaryPopupValue, "cell 3 0");
        info.add(showConfirmationLabel, "cell 2 1");
        info.add(showConfirmationValue, "cell 3 1");
        info.add(flashAlertPopupLabel, "cell 2 2");
        info.add(flashAlertPopupValue, "cell 3 2");
        info.add(flashLogWindowLabel, "cell 2 3");
        info.add(flashLogWindowValue, "cell 3 3");

        // drop everything onto the panel
        JPanel previewPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 4dlu",
                "3dlu, pref, 3dlu, fill:default, 3dlu"));
        // The sample sits in row 2, above the settings grid in row 4.
        previewPanel.add(samplePopup, cell.xy(2, 2));
        previewPanel.add(info, cell.xy(2, 4));
        return previewPanel;
    }

    public void setAlertScheme(AlertScheme alertScheme) {
        // The default is only a local object for display and is not stored anywhere.
        if (alertScheme == null) { // if no alert scheme is set then just give it a default
            alertScheme = new AlertScheme();
            alertScheme.resetSystemDefaults(AlertScheme.AlertLevel.NONE);
            alertScheme.setFlashLogRow(false);
            alertScheme.setFlashLogWindow(false);
            alertScheme.setFlashPopup(false);
        }

        // flashText is reused for all three flash settings. "On" becomes "Yes", or "Yes N sec"
        // when the timer option is set, and "Off" is always "No" whatever the timer holds. For
        // example, a log row flashing for 5 seconds shows "Yes 5 sec".
        String flashText = null;
        alertLevelValue.setText(alertScheme.getAlertLevel().getDisplayString());
        showConfirmationValue.setText(alertScheme.isShowConfirmationPopup() ? ON : OFF);
        showSummaryPopupValue.setText(alertScheme.isShowSummaryPopup() ? ON : OFF);

        if (alertScheme.isFlashLogRow()) {
            flashText = ON;
            if (alertScheme.isFlashLogRowUntilTimerExpires()) {
                flashText = ON + " " + alertScheme.getFlashLogRowSeconds() + SEC;
            }
        } else {
            flashText = OFF;
        }
        flashLogRowValue.setText(flashText);

        // now for flash log window
        if (alertScheme.isFlashLogWindow()) {
            flashText = ON;
            if (alertScheme.isFlashLogWindowUntilTimerExpires()) {
                flashText = ON + " " + alertScheme.getFlashLogWindowSeconds() + SEC;
            }
        } else {
            flashText = OFF;
        }
        flashLogWindowValue.setText(flashText);

        // and flash alert popup
        if (alertScheme.isFlashPopup()) {
            flashText = ON;
            if (alertScheme.isFlashPopupUntilTimerExpires()) {
                flashText = ON + " " + alertScheme.getFlashPopupSeconds() + SEC;
            }
        } else {
            flashText = OFF;
        }
        flashAlertPopupValue.setText(flashText);
        sendAlwaysEmailValue.setText(alertScheme.isEmailSelected() ? ON : OFF);
        sendAwayEmailValue.setText(alertScheme.isAwayEmailSelected() ? ON : OFF);

        // The sample is restyled on every call, so it always reflects the scheme that was passed
        // in.
        samplePopup.setSampleFont(alertScheme.getPopupMsgFont());
        samplePopup.setSampleColor(alertScheme.getPopupMsgFgColor(), alertScheme.getPopupMsgBgColor());

        // The new text can change label widths, so the layout is redone and then repainted.
        alertLevelValue.invalidate();
        validate();
        repaint();
    }

    /**
     * Bordered panel that holds the sample text centered in a column bounded between 100 and 200
     * px wide.
     */
    private class Sample extends JPanel {
        private JLabel label = new JLabel();

        Sample(String text) {
            setLayout(new FormLayout("5dlu, center:[100px,default,200px]:grow, 5dlu", "4dlu, center:30px:grow, 4dlu"));
            add(label, cell.xy(2, 2));
            label.setText(text);
            label.setMinimumSize(new Dimension(60, 12));
            setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        }

        public void setSampleFont(Font font) {
            label.setFont(font);
            label.invalidate();
            validate();
            repaint();
        }

        /**
         * The background is set on both the label and the panel. The panel is always opaque, so
         * its background shows behind the text.
         */
        public void setSampleColor(Color fg, Color bg) {
            label.setForeground(fg);
            label.setBackground(bg);
            setBackground(bg);
        }

        /**
         * The argument is ignored, and the panel stays opaque whatever any caller passes, so the
         * scheme's background color is always painted.
         */
        @Override
        public void setOpaque(boolean flag) {
            super.setOpaque(true);
        }
    }
}
