/*
 * Provides the Swing editor form for one AlertScheme: a tabbed panel whose General tab groups
 * general, sound, alert-log, popup and colour/font sections, and whose E-mail tab holds an
 * AlertSchemeEmailPanel. A caller moves data in with loadFrom, which fills every widget, and out
 * with saveTo, which writes the widgets back into a scheme the caller supplies. checkValid
 * highlights a blank name or a missing level before saving. updateState runs after construction,
 * after each load and on every option checkbox click, and keeps sub-controls enabled only while
 * their parent option is on. It also locks the level combo for system schemes. Reset Level
 * Defaults goes through saveTo, resetSystemDefaults and loadFrom on a copy of the scheme.
 */
package com.rentazo.fa.view.alert.scheme;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertScheme;
import com.rentazo.fa.data.alert.AlertScheme.AlertLevel;
import com.rentazo.fa.data.alert.AlertScheme.DoUntil;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NFontChooserDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class AlertSchemePanel extends JPanel
{
    ///////////////////////////////////////////////////////////////////////////
    /// constants

    private static final int DEFAULT_SECONDS = 2;

    /**
     * Returned by the static getTitle so a caller can label a dialog or tab before any panel
     * exists.
     */
    private static final String TITLE = "Alert Schemes";

    private static final String POPUP_MSG_SAMPLE_TEXT = "Sample Alert Message";
    /**
     * The ranges in these two label texts match the limits set through initTimeField: 1 to 10 for
     * the summary popup, and 1 to 120 for the three flash fields.
     */
    private static final String SECONDS = "seconds (1-10)";
    private static final String FLASH_SECONDS = "seconds (1-120)";

    private static final String NA = "n/a";
    private static final String GENERAL_HEADER = "General";
    private static final String ALERT_LEVEL = "Alert Level";
    private static final String SCHEME_ID = "Scheme ID";
    private static final String SCHEME_NAME = "Scheme Name";
    private static final String LAST_UPDATED = "Last Updated";
    private static final String RESET_DEFAULTS = "Reset Level Defaults";
    private static final String RESET_DEFAULTS_TOOLTIP = "Reset default settings for this Alert Level";
    private static final String MUST_BE_ACKNOWLEDGED = "Alert Must Be Acknowledged";
    private static final String LOG_HEADER =  "Alert Log";
    private static final String LOG_FLASH_ROW = "Flash Alert Log Row";
    private static final String LOG_FLASH_WINDOW = "Flash Alert Log Window";
    private static final String LOG_FLASH_UNTIL_ACK = "Flash until I acknowledge Alert";
    private static final String LOG_FLASH_FOR_TIME = "Flash for";
    private static final String POPUP_HEADER = "Alert Popup";
    private static final String SHOW_SUMMARY_POPUP = "Show Summary Popup for";
    private static final String SHOW_CONFIRMATION = "Show Confirmation Popup";
    private static final String POPUP_FLASH_WINDOW    = "Flash Confirmation Popup";
    private static final String POPUP_FLASH_UNTIL_ACK ="Flash until I acknowledge Alert";
    private static final String POPUP_FLASH_FOR_TIME = "Flash for";
    private static final String STYLE_HEADER = "Colors and Font";
    private static final String ALERT_MSG_FG_COLOR = "Alert Message Text Color";
    private static final String ALERT_MSG_BG_COLOR = "Alert Message Color";
    private static final String ALERT_MSG_FONT = "Alert Message Font";

    ///////////////////////////////////////////////////////////////////////////
    /// instance data

    private CellConstraints cell = new CellConstraints();

    private NLabel alertLevelLabel  = new NLabel(ALERT_LEVEL);
    private NLabel nameLabel        = new NLabel(SCHEME_NAME);
    /**
     * The trailing spaces widen the label column in the general grid.
     */
    private NLabel timestampLabel   = new NLabel(LAST_UPDATED + "     ");
    /**
     * The combo's items come from AlertLevel.getAlertLevelVector(). loadFrom selects by item, and
     * saveTo casts the selected item back to AlertLevel.
     */
    private JComboBox<AlertLevel> alertLevelComboBox  = new JComboBox<AlertLevel>(AlertLevel.getAlertLevelVector());
    private JTextField nameField                = new JTextField(15);
    /**
     * Read-only label that loadFrom fills with the scheme key. It is coloured as read-only in
     * initGeneralPanel.
     */
    private NLabel keyField                     = new NLabel();
    private NLabel timestampField               = new NLabel();
    private JButton resetDefaultsButton         = new JButton(RESET_DEFAULTS);
    private JCheckBox mustAcknowledgeCheckBox   = new JCheckBox(MUST_BE_ACKNOWLEDGED, false);

    /**
     * loadFrom resets this link to 0 and disables it on every load, while saveTo still copies its
     * linked value into the scheme.
     */
    private LinkButton linkButton               = new LinkButton(null);
    private JCheckBox logFlashRowCheckBox       = new JCheckBox(LOG_FLASH_ROW, true);
    private JRadioButton logFlashRowUntilAckRadio = new JRadioButton(LOG_FLASH_UNTIL_ACK, false);
    private JRadioButton logFlashRowTimedRadio  = new JRadioButton(LOG_FLASH_FOR_TIME, false);
    private NVIntegerField logFlashRowSecondsField = new NVIntegerField();
    private NLabel logFlashRowSecondsLabel = new NLabel(FLASH_SECONDS);

    /**
     * These window-flash widgets are configured, loaded, saved and enabled like the row-flash
     * group, even though initAlertLogPanel never places them on screen.
     */
    private JCheckBox logFlashWindowCheckBox = new JCheckBox(LOG_FLASH_WINDOW, false);
    private JRadioButton logFlashWindowUntilAckRadio = new JRadioButton(LOG_FLASH_UNTIL_ACK, false);
    private JRadioButton logFlashWindowTimedRadio  = new JRadioButton(LOG_FLASH_FOR_TIME, false);
    private NVIntegerField logFlashWindowSecondsField = new NVIntegerField();
    private NLabel logFlashWindowSecondsLabel = new NLabel(FLASH_SECONDS);

    private JCheckBox showConfimationCheckBox = new JCheckBox(SHOW_CONFIRMATION, false);
    private JCheckBox showSummaryPopupCheckBox = new JCheckBox(SHOW_SUMMARY_POPUP, false);
    private NVIntegerField popupSummarySecondsField = new NVIntegerField();
    private NLabel popupSummarySecondsLabel = new NLabel(SECONDS);

    private JCheckBox popupFlashWindowCheckBox = new JCheckBox(POPUP_FLASH_WINDOW, false);
    private JRadioButton popupFlashUntilAckRadio = new JRadioButton(POPUP_FLASH_UNTIL_ACK, false);
    private JRadioButton popupFlashTimedRadio   = new JRadioButton(POPUP_FLASH_FOR_TIME, false);
    private NVIntegerField popupFlashSecondsField= new NVIntegerField();
    private NLabel popupFlashSecondsLabel       = new NLabel(FLASH_SECONDS);

    private NColorChooserButton popupMsgFgColorButton = new NColorChooserButton();
    private NColorChooserButton popupMsgBgColorButton = new NColorChooserButton();
    /**
     * Preview box that shows the chosen message colours and font. Only updateSamples refreshes it.
     */
    private Sample popupMsgSample = new Sample(POPUP_MSG_SAMPLE_TEXT);
    /**
     * Stays null until initFontAndColorsPanel runs during construction. updateSamples, loadFrom
     * and saveTo all dereference it, so none of them may run before initForm.
     */
    private FontSelector popupMsgFontSelector = null;
    private AlertSchemeEmailPanel emailPanel = new AlertSchemeEmailPanel();
    private AlertSchemeSoundPanel soundPanel = new AlertSchemeSoundPanel();

    /**
     * Set by loadFrom and null before the first load. updateState reads it to decide the level and
     * acknowledge enablement, and the reset action clones it.
     */
    private AlertScheme loadedAlertScheme = null;

    ///////////////////////////////////////////////////////////////////////////
    /// ctor / initialization

    public AlertSchemePanel()
    {
        // initForm must come first because updateState reads enablement-controlling checkboxes
        // whose defaults are set while the sections are built. The final updateState reconciles
        // all groups after every default is in place.
        initForm();
        updateState();
    }

    public static String getTitle()
    {
        return TITLE;
    }

    /**
     * Lays out a grid. Column 0 holds the general and sound sections, column 1 holds the log and
     * popup sections, and the colour/font section fills row 2 across both columns.
     */
    private void initForm()
    {
        JPanel generalPanel = initGeneralPanel();
        JPanel alertLogPanel = initAlertLogPanel();
        JPanel alertPopupPanel = initAlertPopupPanel();
        JPanel stylePanel = initFontAndColorsPanel();
        JPanel mainPanel = new JPanel();

        // The first column and the last row constraints let every section grow to fill its cell.
        // The second column's pref:pref:null keeps it at least at its preferred width.
        MigLayout layout = new MigLayout("fill", "[grow,fill,pref][grow,fill,pref:pref:null]", "[grow,fill][grow,fill][grow,fill]");
        mainPanel.setLayout( layout );

        mainPanel.add(generalPanel, "cell 0 0");
        mainPanel.add(soundPanel, "cell 0 1");
        mainPanel.add(alertLogPanel, "cell 1 0");
        mainPanel.add(alertPopupPanel, "cell 1 1");
        // "cell 0 2 2 1" means column 0, row 2, spanning 2 columns and 1 row.
        mainPanel.add(stylePanel, "cell 0 2 2 1");

        soundPanel.setParent(mainPanel);

        JTabbedPane tabbedPane = new JTabbedPane();
        tabbedPane.add("General", mainPanel);
        tabbedPane.add("E-mail", emailPanel);

        setLayout(new BorderLayout());
        add(tabbedPane, BorderLayout.CENTER);
        setComponentNames();

        // Applies the dialog font to the General tab's component tree only. The E-mail tab keeps
        // whatever fonts its own panel sets.
        View.changeFontStatic(mainPanel, LAFSettings.getDialogFont());
    }

    /**
     * Gives each interactive widget a fixed name string, which anything locating components by
     * getName can rely on. These names stay the same regardless of label text.
     */
    private void setComponentNames()
    {
        alertLevelComboBox.setName("combobox.alert.level");
        nameField.setName("field.name");
        resetDefaultsButton.setName("button.reset.defaults");
        mustAcknowledgeCheckBox.setName("checkbox.must.ack");
        linkButton.setName("link.alerts");
        logFlashRowCheckBox.setName("checkbox.log.flash.row");
        logFlashRowUntilAckRadio.setName("button.log.flash.row.until.ack");
        logFlashRowTimedRadio.setName("button.log.flash.row.timed");
        logFlashRowSecondsField.setName("field.log.flash.row.seconds");
        logFlashWindowCheckBox.setName("checkbox.log.flash.windows");
        logFlashWindowUntilAckRadio.setName("button.log.flash.window.until.ack");
        logFlashWindowTimedRadio.setName("button.log.flash.window.timed");
        logFlashWindowSecondsField.setName("field.log.flash.window.seconds");
        showConfimationCheckBox.setName("checkbox.popup.confirmation");
        showSummaryPopupCheckBox.setName("checkbox.popup.summary");
        popupSummarySecondsField.setName("field.popup.summary.seconds");
        popupFlashWindowCheckBox.setName("button.popup.flash.window");
        popupFlashUntilAckRadio.setName("button.popup.flash.ack");
        popupFlashTimedRadio.setName("button.popup.flash.timed");
        popupFlashSecondsField.setName("field.popup.flash.seconds");
        popupMsgFgColorButton.setName("button.fg.color");
        popupMsgBgColorButton.setName("button.bg.color");
    }

    /**
     * Construct the "general" panel with a text field, alert level combo, and
     *  alert link button, "reset defaults" for the defaults for the specific
     *  alert level, and a flag for is the alert must be acknowledged.
     */
    private JPanel initGeneralPanel()
    {
        // initComponent strips the checkbox margin and border so it lines up with the grid cells.
        initComponent(mustAcknowledgeCheckBox);
        resetDefaultsButton.setToolTipText(RESET_DEFAULTS_TOOLTIP);
        resetDefaultsButton.addActionListener( new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // clone is used only when a scheme is loaded. If no scheme is loaded, or clone
                // yields null, a fresh AlertScheme stands in.
                AlertScheme copy = null;
                if (loadedAlertScheme != null)
                {
                    copy = loadedAlertScheme.clone();
                }
                if (copy == null)
                {
                    copy = new AlertScheme();
                }
                // saveTo runs first so the copy carries every on-screen edit, including the level
                // selected in the combo, when resetSystemDefaults runs. loadFrom then shows the
                // result and makes the copy the new loadedAlertScheme.
                saveTo(copy);
                copy.resetSystemDefaults();
                loadFrom(copy);
            }
        });

        // keep the acknowledge option in step with the selected alert level
        alertLevelComboBox.addActionListener(new AlertLevelSelectionListener());

        // The key and timestamp are display-only labels, and this colour marks them as not
        // editable.
        Color readOnlyFg = LAFSettings.getReadOnlyLabelColor();
        keyField.setForeground(readOnlyFg);
        timestampField.setForeground(readOnlyFg);

        // Puts the level combo and reset button side by side with a 10dlu gap, so they share one
        // cell in the general grid.
        JPanel levelPanel = new JPanel(
                new FormLayout("default, 10dlu, default", "pref"));
        levelPanel.add(alertLevelComboBox, cell.xy(1, 1) );
        levelPanel.add(resetDefaultsButton, cell.xy(3, 1));

        // The odd columns and rows are spacers. The content sits in columns 2 (labels) and 4
        // (controls), rows 2 to 10, and the last row absorbs extra height.
        FormLayout layout = new FormLayout(
                "5dlu, default, 5dlu, fill:default:grow, 5dlu",
                "2dlu, default, 2dlu, default, 3dlu, default, 3dlu, default, 4dlu, default, 2dlu:grow");
        JPanel panel = new JPanel(layout);
        panel.add(nameLabel,     cell.xy(2, 2));
        panel.add(nameField,    cell.xy(4, 2));
        panel.add(alertLevelLabel,     cell.xy(2, 4));
        // "L,C" aligns the cell left and centres it vertically, so the inner panel keeps its
        // preferred size instead of stretching across the column.
        panel.add(levelPanel,   cell.xy(4, 4, "L,C"));

        panel.add(mustAcknowledgeCheckBox, cell.xy(4, 6, "L,C") );
        panel.add(new JLabel("Window Link"), cell.xy(2, 8));
        panel.add(linkButton,  cell.xy(4, 8, "L,C"));


        panel.add(timestampLabel,          cell.xy(2, 10));
        panel.add(timestampField,    cell.xy(4, 10));
        panel.setBorder(ViewDefaults.getTitleBorder(GENERAL_HEADER));
        return panel;
    }

    /**
     * Builds the "Alert Log Panel" with a 'flash' option for highlighting the
     * specific alert's row. The 'flash' option for the log window is set up
     * as well but not placed on the panel.
     */
    private JPanel initAlertLogPanel()
    {
        JPanel flashRowPanel =
                initUntilPanel(logFlashRowCheckBox, logFlashRowUntilAckRadio,
                        logFlashRowTimedRadio, logFlashRowSecondsField,
                        logFlashRowSecondsLabel);
        // The returned panel is discarded. The call is made only to set the window-flash widgets'
        // group, defaults, ranges and listener.
        initUntilPanel(logFlashWindowCheckBox,
                logFlashWindowUntilAckRadio, logFlashWindowTimedRadio,
                logFlashWindowSecondsField, logFlashWindowSecondsLabel);
        // Makes the timed option the starting choice for both groups.
        logFlashRowTimedRadio.setSelected(true);
        logFlashWindowTimedRadio.setSelected(true);
        JPanel panel = new JPanel(new FormLayout(
                "5dlu, fill:default:grow, 5dlu", "2dlu, default, 4dlu, "
                        + "default, 2dlu:grow"));
        panel.add(flashRowPanel, cell.xy(2, 4));
        panel.setBorder(ViewDefaults.getTitleBorder(LOG_HEADER));
        return panel;
    }

    /**
     * Builds the popup section. It stacks the summary-popup row, the confirmation checkbox and a
     * flash group that updateState enables only while confirmation is checked.
     */
    private JPanel initAlertPopupPanel()
    {
        popupSummarySecondsField.setValue(DEFAULT_SECONDS);
        initComponent(showConfimationCheckBox);
        initComponent(showSummaryPopupCheckBox);
        // Limits the summary popup time to 1 to 10 seconds, which saveTo later converts to
        // milliseconds.
        initTimeField(popupSummarySecondsField, 1, 10);
        showSummaryPopupCheckBox.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){updateState();}});
        showConfimationCheckBox.addActionListener( new ActionListener(){public void actionPerformed(ActionEvent e){updateState();}});
        showSummaryPopupCheckBox.doClick(); // two clicks fire the handlers above and leave the selection unchanged
        showSummaryPopupCheckBox.doClick();

        JPanel secondsPanel = new JPanel(new FormLayout("default, 2dlu, default, 3dlu, default", "default"));
        secondsPanel.add(showSummaryPopupCheckBox, cell.xy(1, 1));
        secondsPanel.add(popupSummarySecondsField, cell.xy(3, 1));
        secondsPanel.add(popupSummarySecondsLabel, cell.xy(5, 1));

        // Uses the same builder as the log flash groups, so this group gets the 1-120 second range
        // and the updateState listener too.
        JPanel flashPopupPanel = initUntilPanel(popupFlashWindowCheckBox,
                popupFlashUntilAckRadio, popupFlashTimedRadio, popupFlashSecondsField, popupFlashSecondsLabel);
        popupFlashTimedRadio.setSelected(true);

        JPanel panel = new JPanel(new FormLayout("5dlu, fill:default:grow, 5dlu",
                "2dlu, default, 3dlu, default, 4dlu, default, 2dlu:grow"));
        panel.add(secondsPanel, cell.xy(2, 2));
        panel.add(showConfimationCheckBox, cell.xy(2, 4));
        panel.add(flashPopupPanel, cell.xy(2, 6));
        panel.setBorder(ViewDefaults.getTitleBorder(POPUP_HEADER) );
        return panel;
    }

    /**
     * Shared builder for one flash option group. It makes the two radios mutually exclusive, sets
     * defaults and the 1-120 range, and wires the checkbox to updateState. It returns a panel with
     * the checkbox across the top and the radios indented under it by the 15dlu column.
     */
    private JPanel initUntilPanel(JCheckBox optionCheckbox, JRadioButton untilRadio,
            JRadioButton secondsRadio, NVIntegerField secondsField, NLabel secondsLabel)
    {
        // The ButtonGroup is not stored in a field. Selecting one radio through the group
        // deselects the other.
        ButtonGroup group = new ButtonGroup();
        group.add(untilRadio);
        group.add(secondsRadio);
        // Timed flashing with DEFAULT_SECONDS is the starting choice until loadFrom replaces it.
        secondsRadio.setSelected(true);
        secondsField.setValue(DEFAULT_SECONDS);

        initComponent(optionCheckbox);
        initComponent(untilRadio);
        initComponent(secondsRadio);
        initTimeField(secondsField, 1, 120);

        // The listener calls updateState, which refreshes every group, not just this one.
        optionCheckbox.addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e){updateState();}});
        optionCheckbox.doClick(); // two clicks fire the handler above and leave the selection unchanged
        optionCheckbox.doClick();

        JPanel secondsPanel = new JPanel(new FormLayout("default, 2dlu, default, 3dlu, default", "default"));
        secondsPanel.add(secondsRadio, cell.xy(1, 1));
        secondsPanel.add(secondsField, cell.xy(3, 1));
        secondsPanel.add(secondsLabel, cell.xy(5, 1));

        JPanel panel = new JPanel(new FormLayout("15dlu, left:default:grow", "default, 2dlu, default, 1px, default"));
        panel.add(optionCheckbox, cell.xyw(1, 1, 2, "L,C"));
        panel.add(untilRadio, cell.xy(2, 3));
        panel.add(secondsPanel, cell.xy(2, 5));
        return panel;
    }


    /**
     * Builds the colour and font section. Its defaults come from a throwaway JLabel's foreground
     * and font and a throwaway JPanel's background, so the preview starts in the look-and-feel's
     * normal colours.
     */
    private JPanel initFontAndColorsPanel()
    {
        JPanel tmpPanel = new JPanel();
        JLabel tmpLabel = new JLabel();

        Color fg = tmpLabel.getForeground();
        Color bg = tmpPanel.getBackground();
        popupMsgFgColorButton.setColor(fg);
        popupMsgBgColorButton.setColor(bg);
        // Only a property change whose name passes the endsWith test refreshes the preview, which
        // filters out the many other property events a button fires.
        PropertyChangeListener colorListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if ("color".endsWith(evt.getPropertyName()))
                {
                    updateSamples();
                }
            }
        };
        // An anonymous subclass replaces the empty fontChanged hook, so every font change, from
        // the dialog or from loadFrom, refreshes the preview.
        popupMsgFontSelector = new FontSelector()
        {
            public void fontChanged(Font font)
            {
                updateSamples();
            }
        };
        // Order matters here. This runs after the field is assigned, because setCurrentFont calls
        // fontChanged and then updateSamples, which reads popupMsgFontSelector. The colour
        // listeners are attached only after the setColor calls, so this call is the one that gives
        // the preview its initial colours and font.
        popupMsgFontSelector.setCurrentFont(tmpLabel.getFont());
        popupMsgFgColorButton.addPropertyChangeListener(colorListener);
        popupMsgBgColorButton.addPropertyChangeListener(colorListener);

        // The label column does not grow, the control column takes the spare width, and the third
        // column holds the preview.
        MigLayout layout = new MigLayout( "fill, insets 5lp", "[grow 0][grow][]", "[][][]" );

        JPanel panel = new JPanel( layout );

        panel.add( new NLabel(ALERT_MSG_BG_COLOR), "cell 0 0" );
        panel.add( popupMsgBgColorButton, "cell 1 0" );

        panel.add( new NLabel(ALERT_MSG_FG_COLOR), "cell 0 1" );
        panel.add( popupMsgFgColorButton, "cell 1 1" );

        panel.add( new NLabel(ALERT_MSG_FONT), "cell 0 2" );
        panel.add( popupMsgFontSelector, "cell 1 2, grow" );

        // The preview spans rows 0 to 2 of column 2 and is fixed at 40% of the panel width.
        panel.add( popupMsgSample, "cell 2 0 1 3, w 40%:40%:40%, h 100%" );


        panel.setBorder(ViewDefaults.getTitleBorder(STYLE_HEADER) );
        return panel;
    }

    /**
     * Copies both button colours and the selector's font into the preview. revalidate is needed
     * because a new font can change the label's size, and repaint then shows the new colours.
     */
    private void updateSamples()
    {
        popupMsgSample.setSampleFgColor(popupMsgFgColorButton.getColor());
        popupMsgSample.setSampleBgColor(popupMsgBgColorButton.getColor());
        popupMsgSample.setSampleFont(popupMsgFontSelector.getCurrentFont());
        revalidate();
        repaint();
    }

    ///////////////////////////////////////////////////////////////////////////
    /// internal classes

    // this is all just a panel with a text label on it.
    private class Sample extends JPanel
    {

        /**
         * Centred in the Sample's FormLayout, in a column between 100 and 200 pixels wide and a
         * row at least 30 pixels high.
         */
        private JLabel label = new JLabel();

        Sample(String text)
        {
            // Uses the outer panel's shared CellConstraints.
            setLayout(new FormLayout("5dlu, center:[100px,default,200px]:grow, 5dlu", "4dlu, center:30px:grow, 4dlu"));
            add(label, cell.xy(2, 2));
            label.setText(text);
            label.setMinimumSize(new Dimension(60, 12));
            setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
            View.changeFontStatic(this, LAFSettings.getDialogFont());
        }
        
        /**
         * Invalidates the label so the next layout pass accounts for the new font size.
         */
        public void setSampleFont(Font font)
        {
            label.setFont(font);
            label.invalidate();
        }

        public void setSampleFgColor(Color fg)
        {
            label.setForeground(fg);
        }

        /**
         * Sets the colour on both the label and this panel. The surrounding box shows the colour
         * through the panel, which is always opaque.
         */
        public void setSampleBgColor(Color bg)
        {
            label.setBackground(bg);
            setBackground(bg);
        }
        
        /**
         * Ignores the flag and stays opaque, so the sample background colour is always painted.
         */
        public void setOpaque(boolean flag)
        {
            super.setOpaque(true);
        }
    }

    /**
     * A button whose text names the current font. Clicking it opens NFontChooserDialog seeded with
     * that font, and a null result leaves the font unchanged.
     */
    private class FontSelector extends NColoredButton
    {

        private Font lastFont = null;

        /**
         * The starting font is a plain JLabel's default, and the button text is set to match it
         * before any scheme is loaded.
         */
        FontSelector()
        {
            JLabel tmpLabel = new JLabel();
            lastFont = tmpLabel.getFont();
            setMinimumSize(new Dimension(60, 12));
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    Font font = NFontChooserDialog.selectFont(
                            SwingUtilities.windowForComponent(FontSelector.this),
                            lastFont, false);
                    if (font != null)
                    {
                        setCurrentFont(font);
                    }
                }
            });
            setText(NFontChooserDialog.getFontDisplayString(lastFont));
        }

        /**
         * Pins the height to 20 pixels, whatever the width and font of the button text.
         */
        public Dimension getPreferredSize()
        {
            Dimension dim = super.getPreferredSize();
            dim.height = 20;
            return dim;
        }

        public Font getCurrentFont()
        {
            return lastFont;
        }

        /**
         * The single path for changing the font. It stores the font, updates the button text and
         * calls the fontChanged hook, both for dialog picks and for loadFrom.
         */
        public void setCurrentFont(Font font)
        {
            lastFont = font;
            setText(NFontChooserDialog.getFontDisplayString(lastFont));
            fontChanged(lastFont);
        }

        /**
         * Empty in this class. Subclasses override it to react to font changes.
         */
        public void fontChanged(Font font)
        {
            // overridden to react to font changes
        }
    }

    /**
     * Reacts only to level changes made in the combo. It toggles the acknowledge checkbox and
     * leaves the other controls to updateState.
     */
    class AlertLevelSelectionListener implements ActionListener
    {
        /**
         * Invoked when the alert level combo has changed
         * 
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            // Returns null when nothing is selected, and then the checkbox keeps its current
            // enabled state.
            Object item = alertLevelComboBox.getSelectedItem();
            if (item != null && item instanceof AlertLevel)
            {
                AlertLevel level = (AlertLevel) item;
                // critical alerts leave the acknowledge option disabled
                mustAcknowledgeCheckBox.setEnabled(level != AlertLevel.CRITICAL);
            }
        }
    }

    /**
     * Each option checkbox enables its radios, seconds field and label. The popup flash group is
     * nested: its checkbox is enabled only while confirmation is checked. Its sub-controls need
     * that checkbox both checked and enabled. For example, with confirmation off and flash
     * checked, the flash box greys out but stays selected, and its sub-controls are disabled.
     * saveTo still writes the selected flag.
     */
    private void updateState()
    {
        boolean selected = logFlashRowCheckBox.isSelected();
        logFlashRowUntilAckRadio.setEnabled(selected);
        logFlashRowTimedRadio.setEnabled(selected);
        logFlashRowSecondsField.setEnabled(selected);
        logFlashRowSecondsLabel.setEnabled(selected);

        selected = logFlashWindowCheckBox.isSelected();
        logFlashWindowUntilAckRadio.setEnabled(selected);
        logFlashWindowTimedRadio.setEnabled(selected);
        logFlashWindowSecondsField.setEnabled(selected);
        logFlashWindowSecondsLabel.setEnabled(selected);

        selected = showSummaryPopupCheckBox.isSelected();
        popupSummarySecondsField.setEnabled(selected);
        popupSummarySecondsLabel.setEnabled(selected);

        // Only enablement changes here. The flash checkbox keeps its selection when confirmation
        // is turned off.
        popupFlashWindowCheckBox.setEnabled(showConfimationCheckBox.isSelected());
        selected = popupFlashWindowCheckBox.isSelected() && popupFlashWindowCheckBox.isEnabled();
        popupFlashUntilAckRadio.setEnabled(selected);
        popupFlashTimedRadio.setEnabled(selected);
        popupFlashSecondsField.setEnabled(selected);
        popupFlashSecondsLabel.setEnabled(selected);
        
        // alert level and alert behavior
        alertLevelComboBox.setEnabled(true);
        // With no scheme loaded, the combo stays enabled and the acknowledge checkbox keeps
        // whatever state it already has.
        if (loadedAlertScheme != null)
        {
            if (loadedAlertScheme.isSystem())
            {
                // a system defined scheme keeps its alert level
                alertLevelComboBox.setEnabled(false);
                mustAcknowledgeCheckBox.setEnabled(loadedAlertScheme
                        .getAlertLevel() != AlertLevel.CRITICAL);
            }
            else
            {
                // For a user scheme the acknowledge box follows the level selected in the combo,
                // the same rule AlertLevelSelectionListener applies.
                mustAcknowledgeCheckBox.setEnabled(alertLevelComboBox
                        .getSelectedItem() != AlertLevel.CRITICAL);
            }
        }
    }

    /**
     * Re-evaluates both fields on every call and resets each label to normal when its field is
     * fine, so correcting an entry clears the error style. A missing level counts only while the
     * combo is enabled, and one beep sounds if either field fails. Returns true only when both
     * pass.
     */
    public boolean checkValid()
    {
        boolean valid = true;
        String name = nameField.getText();
        // The second argument to Util.isEmpty is true here, so whether a name of only spaces
        // counts as empty is decided there.
        if (Util.isEmpty(name, true))
        {
            valid = false;
            nameLabel.setFontStyleError();
        }
        else
        {
            nameLabel.setFontStyleNormal();
        }
        if ((alertLevelComboBox.getSelectedIndex() == -1) &&
                    alertLevelComboBox.isEnabled())
        {
            valid = false;
            alertLevelLabel.setFontStyleError();
        }
        else
        {
            alertLevelLabel.setFontStyleNormal();
        }
        if (!valid)
        {
            Toolkit.getDefaultToolkit().beep();
        }
        return valid;
    }

    /**
     * Fills every widget from the scheme. The scheme must be non-null, since its timestamp is read
     * straight away. The stored reference is set first, so updateState at the end sees it.
     */
    public void loadFrom(AlertScheme alertScheme)
    {
        loadedAlertScheme = alertScheme;
        String ts = NA;
        DateFormat dfmt = DateFormat.getDateInstance(DateFormat.MEDIUM);
        DateFormat tfmt = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        long timestamp = alertScheme.getTimestamp();
        // A timestamp of 0 keeps the text "n/a". Any other value shows as a medium date, four
        // spaces, then a medium time, in the default locale.
        if (timestamp != 0)
        {
            Date date = new Date(timestamp);
            String dstr = dfmt.format(date);
            String tstr = tfmt.format(date);
            ts = dstr + "    " + tstr;
        }

        // Changing the combo selection can fire AlertLevelSelectionListener. Its effect on the
        // acknowledge checkbox is settled again by the updateState call at the end.
        alertLevelComboBox.setSelectedItem(alertScheme.getAlertLevel());
        nameField.setText(alertScheme.getName());
        keyField.setText(alertScheme.getKey());
        timestampField.setText(ts);
        mustAcknowledgeCheckBox.setSelected(alertScheme.isMustAcknowledegAlert());

        // Every load resets the link to 0 and disables both the link control and its inner button,
        // whatever the scheme contains.
        linkButton.setLinked(0);

        linkButton.setEnabled(false);
        linkButton.getButton().setEnabled(false);
        logFlashRowCheckBox.setSelected(alertScheme.isFlashLogRow());
        // Both radios of each pair are set. The ButtonGroup ignores a set-to-false on its selected
        // member, so the pair ends on whichever radio is set true. If the scheme reports neither,
        // the previous choice stays.
        logFlashRowUntilAckRadio.setSelected(alertScheme.isFlashLogRowUntilUserAction());
        logFlashRowTimedRadio.setSelected(alertScheme.isFlashLogRowUntilTimerExpires());
        logFlashRowSecondsField.setValue(alertScheme.getFlashLogRowSeconds());

        logFlashWindowCheckBox.setSelected(alertScheme.isFlashLogWindow());
        logFlashWindowUntilAckRadio.setSelected(alertScheme.isFlashLogWindowUntilUserAction());
        logFlashWindowTimedRadio.setSelected(alertScheme.isFlashLogWindowUntilTimerExpires());
        logFlashWindowSecondsField.setValue(alertScheme.getFlashLogWindowSeconds());

        showSummaryPopupCheckBox.setSelected(alertScheme.isShowSummaryPopup());
        showConfimationCheckBox.setSelected(alertScheme.isShowConfirmationPopup());
        // Integer division drops the remainder. For example, 2500 ms shows as 2 seconds.
        popupSummarySecondsField.setValue(alertScheme.getSummaryPopupMsecs() / 1000);

        popupFlashWindowCheckBox.setSelected(alertScheme.isFlashPopup());
        popupFlashUntilAckRadio.setSelected(alertScheme.isFlashPopupUntilUserAction());
        popupFlashTimedRadio.setSelected(alertScheme.isFlashPopupUntilTimerExpires());
        popupFlashSecondsField.setValue(alertScheme.getFlashPopupSeconds());

        // These colour and font calls feed the preview. The font call always refreshes it through
        // fontChanged.
        popupMsgFgColorButton.setColor(alertScheme.getPopupMsgFgColor());
        popupMsgBgColorButton.setColor(alertScheme.getPopupMsgBgColor());
        popupMsgFontSelector.setCurrentFont(alertScheme.getPopupMsgFont());

        // The e-mail and sound panels load their own parts of the scheme.
        emailPanel.setScheme(alertScheme);
        soundPanel.setSoundFilePath(alertScheme.getSoundFilePath());

        // Runs last so enablement reflects the checkboxes, level and system flag just loaded.
        updateState();
    }

    /**
     * Writes every widget value into the given scheme, including values of disabled controls. The
     * key and timestamp are never written. Nothing checks that a level is selected, so call
     * checkValid first; otherwise a null level can be stored.
     */
    public void saveTo(AlertScheme alertScheme)
    {
        alertScheme.setAlertLevel((AlertLevel) alertLevelComboBox.getSelectedItem());
        alertScheme.setName(nameField.getText());
        alertScheme.setMustAcknowledegAlert(mustAcknowledgeCheckBox.isSelected());
        alertScheme.setLinkedValue(linkButton.getLinkedValue());
        alertScheme.setFlashLogRow(logFlashRowCheckBox.isSelected());
        // Only the until-acknowledge radio counts. Anything else, including neither radio
        // selected, is stored as TIMER_EXPIRES.
        alertScheme.setFlashLogRowUntil(logFlashRowUntilAckRadio.isSelected() ? DoUntil.USER_ACTION
                : DoUntil.TIMER_EXPIRES);
        // getInt is called with 2 for each seconds field, the same number as DEFAULT_SECONDS.
        alertScheme.setFlashLogRowSeconds(logFlashRowSecondsField.getInt(2));
        alertScheme.setFlashLogWindow(logFlashWindowCheckBox.isSelected());
        alertScheme.setFlashLogWindowUntil(logFlashWindowUntilAckRadio.isSelected() ? DoUntil.USER_ACTION
                : DoUntil.TIMER_EXPIRES);
        alertScheme.setFlashLogWindowSeconds(logFlashWindowSecondsField.getInt(2));
        alertScheme.setShowSummaryPopup(showSummaryPopupCheckBox.isSelected());
        alertScheme.setShowConfirmationPopup(showConfimationCheckBox.isSelected());
        // Converts seconds back to milliseconds, the reverse of loadFrom. For example, 3 is stored
        // as 3000.
        alertScheme.setSummaryPopupMsecs(popupSummarySecondsField.getInt(2) * 1000);
        alertScheme.setFlashPopup(popupFlashWindowCheckBox.isSelected());
        alertScheme.setFlashPopupUntil(popupFlashUntilAckRadio.isSelected() ? DoUntil.USER_ACTION
                : DoUntil.TIMER_EXPIRES);
        alertScheme.setFlashPopupSeconds(popupFlashSecondsField.getInt(2));

        emailPanel.saveTo(alertScheme);

        alertScheme.setPopupMsgFgColor(popupMsgFgColorButton.getColor());
        alertScheme.setPopupMsgBgColor(popupMsgBgColorButton.getColor());
        alertScheme.setPopupMsgFont(popupMsgFontSelector.getCurrentFont());

        alertScheme.setSoundFilePath( soundPanel.getSoundPath() );
    }

    ///////////////////////////////////////////////////////////////////////////////
    /// helpers

    private void initComponent(AbstractButton radioOrCheckbox)
    {
        // A zero margin plus a 1-pixel top and bottom empty border keep checkboxes and radios
        // compact and aligned with neighbouring grid rows.
        Insets insets = new Insets(0, 0, 0, 0);
        radioOrCheckbox.setMargin(insets);
        radioOrCheckbox.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
    }

    private void initTimeField(NVIntegerField field, int min, int max)
    {
        // Sets the field's allowed range. A 3-column, right-aligned field is wide enough for the
        // largest limit used here, 120.
        field.setMinValue(min);
        field.setMaxValue(max);
        field.setColumns(3);
        field.setHorizontalAlignment(SwingConstants.RIGHT);
        field.setMargin(new Insets(1, 2, 1, 2));
    }

}
