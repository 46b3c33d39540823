/*
 * Provides a Swing panel for picking a prompt date for one metal from the master user's LME
 * calendar, either as a single outright date or as an outright date plus a later carry date. Above
 * two calendar rows, a header holds a title, a Today button, Outright/Carry radio buttons and
 * colored TOM/CASH/3M legend entries. A date picked in the outright row sets selectedPrompt,
 * pushes the carry row's earliest allowed date forward and refreshes the title. Registered
 * listeners then get a ListSelectionEvent whose source is either the chosen LMEPrompt or the
 * legend button that was pressed. getSelection turns the current state into a symbol string, and
 * setMetal resets everything by simulating a Today click.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMECalendar;
import com.rentazo.fa.data.lme.LMEMetal;
import com.rentazo.fa.data.lme.LMEMetalSelection;
import com.rentazo.fa.data.lme.LMEPrompt;
import com.rentazo.fa.data.lme.LMEPromptType;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.UIResourceFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

public class LMECalendarComponent extends JPanel implements ActionListener, ListSelectionListener {

    /**
     * Resolved once at class load, so TODAY_STRING below is fixed for the life of the class.
     */
    protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class.getName(),
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String TODAY_STRING = stringBundle.getString("CD_TODAY");
    private static final String TOM = "TOM";
    private static final String CASH = "CASH";
    private static final String THREE_MONTH = "3M";
    private static final String SINGLE = "Single";
    private static final String THIRD_WED = "3rd Wed";
    protected static final float[] lineFractions = new float[]{0.0f, 0.35f, 1.0f};
    protected static final Color[] lineColors = new Color[]{ColoredButtonUtil.black0, ColoredButtonUtil.black0,
            ColoredButtonUtil.black170};

    /**
     * Kept at false by all the shown code; this class does not read it.
     */
    protected boolean canSelectWeekend = false;

    protected LAFToolbarPanel titlePanel = new LAFToolbarPanel();

    private NColoredButton jbToday;
    private Font normalFont = null;
    private Color highlightColor = ColoredButtonUtil.white170;
    private Color disabledColor = ColoredButtonUtil.black100;
    private JDialog calendarDialog; //the dialog we are in, repacked when the layout changes

    private LMECalendarRowComponent outrightRow;
    private LMECalendarRowComponent carryRow;

    private JButton tomButton;
    private JButton cashButton;
    private JButton threeMonthButton;

    private JLabel tomLabel;
    private JLabel cashLabel;
    private JLabel threeMonthLabel;
    private JLabel singleDateLabel;
    private JLabel thirdWedLabel;

    /**
     * May be null; the title, symbol string and legend enabling all guard on null before using it.
     */
    private LMEMetal metal;
    /**
     * Fetched from the master user in the constructor before initComponents, because
     * initHeaderRow2 already queries it for prompts.
     */
    private LMECalendar metalsCalender;

    /**
     * Prompt for the outright date: null until something is chosen, the placeholder NONE prompt
     * after Today, and otherwise whatever the calendar maps to the picked date.
     */
    private LMEPrompt selectedPrompt;

    /**
     * Listeners are notified over a snapshot of the list, so one can add or remove listeners
     * inside valueChanged without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ListSelectionListener> selectionListenerList =
            new CopyOnWriteArrayList<ListSelectionListener>();

    private JPanel ledgendLabelPanel;
    private JPanel ledgendButtonPanel;

    private NLabel title;

    private JRadioButton jrOutright;

    private JRadioButton jrCarry;

    /**
     * constructor for setting custom component
     *
     * @param calendarDialog the dialog we are in, enables us to ask the dialog to pack() when
     *                       things need to happen
     * @param metal
     */
    public LMECalendarComponent(final JDialog calendarDialog, final LMEMetal metal) {
        // Delegates first, so initComponents runs while calendarDialog is still null; nothing
        // built there may depend on the dialog.
        this(metal);

        this.calendarDialog = calendarDialog;
        // Only this dialog subtype is handed to the outright row; any other JDialog is kept just
        // for revalidate and pack.
        if (this.calendarDialog instanceof LMECalendarPlusBarDialog) {
            outrightRow.setCalendarDialog((LMECalendarPlusBarDialog) this.calendarDialog);
        }
    }

    /**
     * constructor for setting a generic anonymous component
     */
    public LMECalendarComponent(final LMEMetal metal) {
        // Must be set before initComponents, which builds both rows and enables the legend buttons
        // for this metal.
        this.metal = metal;
        metalsCalender = UserData.getMasterUser().getLMECalendar();
        initComponents();
        // Runs after initComponents so the rows exist and get the plain variant of the dialog
        // font.
        setFont(ViewDefaults.dialogFont);
        setHighlightColor(ViewDefaults.getHilightBackgroundColor());

    }

    public void setMetal(final LMEMetal metal) {
        // Cleared first so the simulated Today click below sees no prompt and substitutes the NONE
        // placeholder instead of a prompt of the old metal.
        selectedPrompt = null;
        this.metal = metal;

        /* new metal may not have the same types of prompts */
        boolean enabled = !metalsCalender.getPrompts(metal, LMEPromptType.TOM).isEmpty();
        enableMetalButton(tomButton, enabled);

        enabled = !metalsCalender.getPrompts(metal, LMEPromptType.CASH).isEmpty();
        enableMetalButton(cashButton, enabled);

        enabled = !metalsCalender.getPrompts(metal, LMEPromptType.THREE_MONTH).isEmpty();
        enableMetalButton(threeMonthButton, enabled);

        // Because selectedPrompt is null here, the title falls back to just the metal's name.
        showSelection();
        outrightRow.setMetal(metal);
        carryRow.setMetal(metal);
        // doClick runs actionPerformed synchronously, so both rows jump to today and listeners are
        // notified before the dialog is repacked.
        jbToday.doClick(); //fire off event to select today
        if (calendarDialog != null) {
            calendarDialog.revalidate();
            calendarDialog.pack();
        }
    }

    /**
     * A disabled button also loses its filled content area, but its disabled icon was set to the
     * same colored spot, so the legend color stays visible.
     */
    private void enableMetalButton(final JButton button, final boolean isEnabled) {
        button.setEnabled(isEnabled);
        button.setContentAreaFilled(isEnabled);
        button.setOpaque(false);
    }

    /**
     * Element 0 selects the outright date and element 1 the carry date; a null entry or a shorter
     * array leaves that row untouched. An empty array only triggers the listener notification at
     * the end.
     */
    public void setSelectedPrompt(final LMEPrompt[] prompt) {
        if (prompt.length >= 1) {
            final LMEPrompt p = prompt[0];
            if (p != null) {
                final GregorianCalendar cal = metalsCalender.getPromptCalendar(p);
                outrightRow.setSelectedCalendar(cal);
                // Scrolls the row only when the date is outside the part currently shown.
                if (!outrightRow.isVisibleDate(cal)) {
                    outrightRow.setCalendarDate(cal);
                }
                carryRow.setVisible(false);
                // Selecting a radio button in code fires no ActionEvent, so actionPerformed does
                // not run here; the carry row's visibility is set directly instead.
                jrOutright.setSelected(true);
            }
        }
        if (prompt.length >= 2) {
            final LMEPrompt p = prompt[1];
            if (p != null) {
                final GregorianCalendar cal = metalsCalender.getPromptCalendar(p);
                carryRow.setSelectedCalendar(cal);
                if (!carryRow.isVisibleDate(cal)) {
                    carryRow.setCalendarDate(cal);
                }
                carryRow.setVisible(true);
                jrCarry.setSelected(true);
                showSelection();
            }
        }
        // The array is not copied into selectedPrompt; listeners get whatever prompt is currently
        // stored, and nothing is sent while it is null.
        if (selectedPrompt != null) {
            for (final ListSelectionListener listener : selectionListenerList) {
                final ListSelectionEvent event =
                        new ListSelectionEvent(selectedPrompt, 1, 1, true);
                listener.valueChanged(event);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.Component#setBackground(java.awt.Color)
     */
    @Override
    public void setBackground(final Color bg) {
        super.setBackground(bg);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.Component#setEnabled(boolean)
     */
    @Override
    public void setEnabled(final boolean enable) {
        super.setEnabled(enable);
        // Enabling is pushed down explicitly to the rows and the Today button; the legend and
        // radio buttons are not included.
        outrightRow.setEnabled(enable);
        carryRow.setEnabled(enable);
        jbToday.setEnabled(enable);
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.Component#setFont(java.awt.Font)
     */
    @Override
    public void setFont(final Font font) {
        super.setFont(font);
        // The rows always get a PLAIN-style font whatever style is passed in.
        normalFont = font.deriveFont(Font.PLAIN);
        // The JPanel constructor installs the look-and-feel font through setFont before the fields
        // are initialized, so the rows can still be null here.
        if (outrightRow != null && carryRow != null) {
            outrightRow.setFont(normalFont);
            carryRow.setFont(normalFont);
        }
    }

    public void cleanup() {
        // Detaches this panel from the outright row before both rows run their own cleanup.
        outrightRow.removeSelectionListener(this);
        outrightRow.cleanup();
        carryRow.cleanup();
    }

    /**
     * Sets the highlight color
     *
     * @param highlightColor
     */
    public void setHighlightColor(final Color highlightColor) {
        this.highlightColor = highlightColor;
    }

    /**
     * Gets the highlight color
     */
    public Color getHighlightColor() {
        return (highlightColor);
    }

    /**
     * Sets the disabled color
     *
     * @param disabledColor
     */
    public void setDisabledColor(final Color disabledColor) {
        this.disabledColor = disabledColor;
    }

    /**
     * Gets the disabled color
     */
    public Color getDisabledColor() {
        return disabledColor;
    }

    /**
     * Gets the current metal selection, including the carry prompt when the carry row is shown
     */
    public LMEMetalSelection getSelection() {
        final LMEMetalSelection selection = new LMEMetalSelection();
        selection.setMetal(metal);

        // Stays empty unless the carry row is shown and its date maps to a prompt other than the
        // outright one.
        String carryStr = "";
        if (carryRow.isVisible()) {
            final GregorianCalendar carryCal = carryRow.getSelectedCalendar();
            if (carryCal != null) {
                final LMEPrompt carryPrompt = metalsCalender.getPrompt(metal, carryCal);
                if ((carryPrompt != null) && (!carryPrompt.equals(selectedPrompt))) {
                    carryStr = "-" + carryPrompt.getPrompt();
                }
            }
        }

        // With a null metal, no symbol string is set and only the null metal is stored.
        if (metal != null) {
            if (selectedPrompt != null) {
                // For a metal named M, an outright prompt P1 and a carry prompt P2 this gives
                // "M.P1-P2"; with no carry it is "M.P1". With the Today placeholder's empty prompt
                // it is "M.", and updateTitleString trims the trailing dot.
                selection.setSymbolString(metal.getName() + "." + selectedPrompt.getPrompt() + carryStr);
            } else {
                selection.setSymbolString(metal.getName());
            }
        }

        return selection;
    }

    /**
     * Carry mode is read from the carry row's visibility, not from the radio buttons.
     */
    public boolean isCarry() {
        return carryRow.isVisible();
    }

    /*
     * (non-Javadoc)
     *
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        // this should only come from one of the buttons.
        final Object source = e.getSource();
        // Coming from "Today" button.
        if (source == jbToday) {
            // Today is taken in the LME calendar's own time zone, not the JVM default.
            final GregorianCalendar newCal = new GregorianCalendar(metalsCalender.getTimeZone());
            outrightRow.setCalendarDate(newCal);
            // Both rows scroll to today; this does not change either row's selected date.
            carryRow.setCalendarDate(newCal);
            if (selectedPrompt == null) {
                // The placeholder lets listeners receive an event even when no real prompt has
                // been chosen yet.
                selectedPrompt = new LMEPrompt(LMEPromptType.NONE, "");
            }
            for (final ListSelectionListener listener : selectionListenerList) {
                final ListSelectionEvent event =
                        new ListSelectionEvent(selectedPrompt, 1, 1, true);
                listener.valueChanged(event);
            }
        } else if (source == tomButton) {
            // Jumps to the first TOM prompt the calendar returns for this metal. If there is none,
            // selectedPrompt keeps its previous value and that prompt's date is used instead.
            final LMEPrompt[] prompts = getPrompt(LMEPromptType.TOM);
            if (prompts.length > 0) {
                selectedPrompt = prompts[0];
            }
            final GregorianCalendar cal = metalsCalender.getPromptCalendar(selectedPrompt);
            // Only when the outright row accepts the date does it scroll there and mirror the
            // selection into the carry row.
            if (outrightRow.setSelectedCalendar(cal)) {
                outrightRow.setCalendarDate(cal);
                carryRow.setSelectedCalendar(cal);
            }

            for (final ListSelectionListener listener : selectionListenerList) {
                // For these buttons the event source is the button itself, not a prompt, so
                // listeners can tell a legend click apart from a date pick.
                final ListSelectionEvent event = new ListSelectionEvent(tomButton, 1, 1, true);
                listener.valueChanged(event);
            }

        } else if (source == cashButton) {
            // Same flow as TOM, using the first CASH prompt.
            final LMEPrompt[] prompts = getPrompt(LMEPromptType.CASH);
            if (prompts.length > 0) {
                selectedPrompt = prompts[0];
            }
            final GregorianCalendar cal = metalsCalender.getPromptCalendar(selectedPrompt);
            if (outrightRow.setSelectedCalendar(cal)) {
                outrightRow.setCalendarDate(cal);
                carryRow.setSelectedCalendar(cal);
            }
            for (final ListSelectionListener listener : selectionListenerList) {
                final ListSelectionEvent event = new ListSelectionEvent(cashButton, 1, 1, true);
                listener.valueChanged(event);
            }

        } else if (source == threeMonthButton) {
            // Same flow as TOM, using the first three-month prompt.
            final LMEPrompt[] prompts = getPrompt(LMEPromptType.THREE_MONTH);
            if (prompts.length > 0) {
                selectedPrompt = prompts[0];
            }
            final GregorianCalendar cal = metalsCalender.getPromptCalendar(selectedPrompt);
            if (outrightRow.setSelectedCalendar(cal)) {
                outrightRow.setCalendarDate(cal);
                carryRow.setSelectedCalendar(cal);
            }
            for (final ListSelectionListener listener : selectionListenerList) {
                final ListSelectionEvent event =
                        new ListSelectionEvent(threeMonthButton, 1, 1, true);
                listener.valueChanged(event);
            }

        } else if (source instanceof JRadioButton) {
            final JRadioButton rButton = (JRadioButton) source;
            // Any radio button other than the one labelled "Outright" switches to carry mode, so
            // this depends on the exact button texts set in initHeaderRow2.
            final boolean enable = !rButton.getText().equals("Outright");
            carryRow.setVisible(enable);
            // In carry mode the legend is shown as plain labels and the clickable legend buttons
            // are hidden; hidemode 3 lets the hidden panel take no space.
            ledgendLabelPanel.setVisible(enable);
            ledgendButtonPanel.setVisible(!enable);
            showSelection();
            if (calendarDialog != null) {
                // Repacks so the dialog grows or shrinks as the second calendar row appears or
                // disappears.
                calendarDialog.pack();
            }
        }
    }

    /**
     * Returns an empty array, never null, when the metal has no prompts of this type. The calendar
     * is looked up again from the master user rather than taken from the field.
     */
    protected LMEPrompt[] getPrompt(final LMEPromptType promptType) {
        LMEPrompt[] pList = new LMEPrompt[0];
        final LMECalendar metalsCalender = UserData.getMasterUser().getLMECalendar();
        final Collection<LMEPrompt> pCollection = metalsCalender.getPrompts(metal, promptType);

        if (pCollection.size() > 0) {
            pList = new LMEPrompt[pCollection.size()];
            pList = pCollection.toArray(pList);
        }
        return (pList);
    }

    protected void initComponents() {
        // The header rows must be built first: the ledgend panels they create are hidden a few
        // steps below.
        final JPanel headerRow1Panel = initHeaderRow1();
        final JPanel headerRow2Panel = initHeaderRow2();
        titlePanel.setLayout(new MigLayout("insets 3 10 3 10, fill"));
        titlePanel.add(headerRow1Panel, "pushx, grow, wrap");
        titlePanel.add(headerRow2Panel, "pushx, grow");
        // change default font of titlePanel
        View.changeFontStatic(titlePanel, LAFSettings.getDialogFont());

        // Both rows are built for the current metal; only the outright row sends its date picks to
        // this panel's valueChanged.
        outrightRow = new LMECalendarRowComponent(metal);
        carryRow = new LMECalendarRowComponent(metal);

        // Starts in outright mode, matching the Outright radio button that initHeaderRow2
        // preselects.
        carryRow.setVisible(false);
        ledgendLabelPanel.setVisible(false);

        outrightRow.addSelectionListener(this);
        // A carry date pick only refreshes the title; it does not change selectedPrompt or notify
        // listeners.
        carryRow.addSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                showSelection();
            }
        });

        // hidemode 3 means the hidden carry row takes no space, so pack can shrink the dialog.
        final JPanel mPanel = new JPanel(new MigLayout("insets 0 0 0 0, fill, hidemode 3"));
        mPanel.add(outrightRow, "wrap");
        mPanel.add(carryRow);

        setLayout(new MigLayout("insets 0 0 0 0, hidemode 3, fill"));
        add(titlePanel, "growx, wrap");
        add(mPanel, "gaptop 5, growx");

        // Runs last because every component it names must already exist.
        setComponentNames();
        setOpaque(false);
    }

    private JPanel initHeaderRow1() {
        final ResourceHandler resourceHandler =
                ResourceManager.getResourceHandler(ImageBundle.class.getName(), IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

        // This border draws only on rollover, press or a selected icon, so the Today button looks
        // flat the rest of the time.
        final ToolbarColoredRoundBorder toolBorder = new ToolbarColoredRoundBorder();
        toolBorder.setBorderInsets(new Insets(1, 1, 1, 1));

        jbToday = UIResourceFactory.createColoredButton(resourceHandler, "today");
        jbToday.setMyBorder(toolBorder);
        jbToday.setToolTipText(TODAY_STRING);
        jbToday.addActionListener(this);

        title = new NLabel(" ");
        // Bold dialog-font style with a size argument of 3, as accepted by NLabel.setFontStyle.
        title.setFontStyle(ViewDefaults.dialogFont.getStyle() | Font.BOLD, 3);
        title.setForeground(LAFSettings.getToolBarFgColor());
        // Needs title to exist; it shows the metal's description and name, or a single space when
        // there is no metal.
        updateTitleString(null);

        final JPanel rowPanel = new JPanel(new MigLayout("insets 0 0 0 0, gapx 15px, fill"));
        rowPanel.setOpaque(false);
        rowPanel.add(title, "pushx, grow");
        rowPanel.add(jbToday);
        return (rowPanel);
    }

    private JPanel initHeaderRow2() {
        jrOutright = new JRadioButton("Outright");

        jrCarry = new JRadioButton("Carry");

        jrOutright.setOpaque(false);
        jrCarry.setOpaque(false);
        NSwingUtils.setMargin(jrOutright, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(jrCarry, new Insets(0, 0, 0, 0));
        jrOutright.setForeground(LAFSettings.getToolBarFgColor());
        jrCarry.setForeground(LAFSettings.getToolBarFgColor());
        jrOutright.addActionListener(this);
        jrCarry.addActionListener(this);
        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(jrOutright);
        buttonGroup.add(jrCarry);
        // Outright starts selected, matching the hidden carry row.
        buttonGroup.setSelected(jrOutright.getModel(), true);

        final FontMetrics metrics = getFontMetrics(ViewDefaults.dialogFont);
        // Legend spots are sized from the dialog font's line height plus two pixels.
        final int lH = metrics.getHeight() + 2;//set legend box size
        final int mH = lH;
        final int bf = 4; // boundary fraction
        // Rounds up to the next multiple of 4, always strictly larger: for a height of 17, 17 % 4
        // = 1 and 17 + 3 = 20; for 16 the result is 16 + 4 = 20.
        final int imageHeight = mH + (bf - (mH % bf));

        final ImageIcon greenIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(imageHeight, Color.green));
        final ImageIcon redIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(imageHeight, Color.red));
        final ImageIcon yellowIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(imageHeight, Color.yellow));
        final ImageIcon blueIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(imageHeight, Color.blue));
        final ImageIcon bgColorIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(imageHeight, LAFSettings.getPanelBgColor()));

        tomButton = new LegendButton(TOM, yellowIcon);
        // The disabled icon is the same colored spot, so a disabled legend button keeps its color.
        tomButton.setDisabledIcon(yellowIcon);
        tomButton.addActionListener(this);
        cashButton = new LegendButton(CASH, blueIcon);
        cashButton.setDisabledIcon(blueIcon);
        cashButton.addActionListener(this);
        threeMonthButton = new LegendButton(THREE_MONTH, redIcon);
        threeMonthButton.setDisabledIcon(redIcon);
        threeMonthButton.addActionListener(this);

        // With a null metal all three buttons are left in their default enabled state.
        boolean enabled = (metal != null);
        if (enabled) {
            enabled = !metalsCalender.getPrompts(metal, LMEPromptType.TOM).isEmpty();
            enableMetalButton(tomButton, enabled);

            enabled = !metalsCalender.getPrompts(metal, LMEPromptType.CASH).isEmpty();
            enableMetalButton(cashButton, enabled);

            enabled = !metalsCalender.getPrompts(metal, LMEPromptType.THREE_MONTH).isEmpty();
            enableMetalButton(threeMonthButton, enabled);
        }

        tomLabel = new LegendLabel(TOM, yellowIcon);
        cashLabel = new LegendLabel(CASH, blueIcon);
        threeMonthLabel = new LegendLabel(THREE_MONTH, redIcon);

        // Single and 3rd Wed are shown as labels in both modes; only TOM, CASH and 3M switch
        // between labels and buttons.
        singleDateLabel = new LegendLabel(SINGLE, bgColorIcon);
        thirdWedLabel = new LegendLabel(THIRD_WED, greenIcon);

        tomLabel.setForeground(LAFSettings.getToolBarFgColor());
        cashLabel.setForeground(LAFSettings.getToolBarFgColor());
        threeMonthLabel.setForeground(LAFSettings.getToolBarFgColor());
        singleDateLabel.setForeground(LAFSettings.getToolBarFgColor());
        thirdWedLabel.setForeground(LAFSettings.getToolBarFgColor());
        final MigLayout legendLabelLayout = new MigLayout("insets 0 0 0 0, gapx 15px, fill");
        ledgendLabelPanel = new JPanel(legendLabelLayout);
        // The sizegroup gives the three labels a common size, and the same is done for the buttons
        // with group B.
        ledgendLabelPanel.add(tomLabel, "sizegroup A");
        ledgendLabelPanel.add(cashLabel, "sizegroup A");
        ledgendLabelPanel.add(threeMonthLabel, "sizegroup A");

        final MigLayout legendButtonLayout = new MigLayout("insets 0 0 0 0, gapx 15px, fill");
        ledgendButtonPanel = new JPanel(legendButtonLayout);
        ledgendButtonPanel.add(tomButton, "sizegroup B");
        ledgendButtonPanel.add(cashButton, "sizegroup B");
        ledgendButtonPanel.add(threeMonthButton, "sizegroup B");

        final JPanel panel = new JPanel(new MigLayout("insets 0 0 0 0, gapx 15px, hidemode 3, fill"));
        panel.add(jrOutright);
        panel.add(jrCarry, "pushx");
        panel.add(ledgendButtonPanel);
        panel.add(ledgendLabelPanel);
        panel.add(singleDateLabel);
        panel.add(thirdWedLabel, "gap after 5px");
        ledgendLabelPanel.setOpaque(false);
        ledgendButtonPanel.setOpaque(false);
        panel.setOpaque(false);

        return (panel);
    }

    private void setComponentNames() {
        outrightRow.setName("panel.outright.row.LME.calendar");
        carryRow.setName("panel.carry.row.LME.calendar");
        jbToday.setName("button.calendar.month.today");
        jrOutright.setName("radio.outright");
        jrCarry.setName("radio.carry");
        tomButton.setName("button.tom");
        cashButton.setName("button.cash");
        threeMonthButton.setName("button.3month");
        title.setName("label.title");
    }

    /**
     * getSelection never returns null, so the title always gets the current symbol string; the
     * null branch is only a guard.
     */
    private void showSelection() {
        final LMEMetalSelection selection = getSelection();
        if (selection != null) {
            updateTitleString(selection.getSymbolString());
        } else {
            updateTitleString(null);
        }
    }

    /*
     * button components for plusBar
     */

    private class LegendButton extends JButton {
        /**
         * The button's text and icon are centered with a small gap and margin so it reads as a
         * legend entry.
         */
        LegendButton(final String text, final ImageIcon icon) {
            super(text, icon);
            setIconTextGap(2);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
            NSwingUtils.setMargin(this, new Insets(2, 3, 2, 3)); // add a bit of margin
        }
    }

    /*
     * label components for plusBar
     */
    private class LegendLabel extends JLabel {
        LegendLabel(final String text, final ImageIcon icon) {
            super(text);
            setIcon(icon);
            setIconTextGap(2);
            setHorizontalAlignment(SwingConstants.CENTER);
            setVerticalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Dimension getPreferredSize() {
            // Each label is widened and heightened to at least the CASH button's preferred size. A
            // 40x18 label next to a 52x22 button reports 52x22, so switching between labels and
            // buttons keeps roughly the same footprint.
            final Dimension pref1 = super.getPreferredSize();
            final Dimension pref2 = cashButton.getPreferredSize();

            if (pref2.width > pref1.width) {
                pref1.width = pref2.width;
            }
            if (pref2.height > pref1.height) {
                pref1.height = pref2.height;
            }
            return (pref1);
        }
    }

    /**
     * specialized class for drawing a colored border set
     */
    protected class ToolbarColoredRoundBorder extends ColoredRoundBorder {

        /*
         * (non-Javadoc) we should only draw a border when the mouse is rolling over or the button is armed and pressed, or
         * selected with a selected icon.
         *
         * @see com.rentazo.fa.view.common.ui.ColoredRoundBorder#paintBorder(java.awt.Component, java.awt.Graphics, int, int, int, int)
         */
        @Override
        public void paintBorder(final Component c, final Graphics g, final int x, final int y, final int width, final int height) {
            // Components that are not buttons get no border at all.
            if (c instanceof AbstractButton) {
                final AbstractButton b = (AbstractButton) c;
                final ButtonModel model = b.getModel();
                // A selected button draws a border only when it has a selected icon; an unselected
                // one draws only on an enabled rollover or while armed and pressed.
                if (b.isSelected()) {
                    if (b.getSelectedIcon() != null) {
                        super.paintBorder(c, g, x, y, width, height);
                    }
                } else {
                    if (b.isSelected()
                            || (b.isRolloverEnabled() && model.isRollover())
                            || (model.isArmed() && model.isPressed())) {
                        super.paintBorder(c, g, x, y, width, height);
                    }
                }
            }
        }
    }

    //
    //Section: CalendarRow Listener
    //

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(final ListSelectionEvent e) {
        // Only events whose source is a GregorianCalendar are handled, which is what the outright
        // row sends; other events are ignored.
        final Object source = e.getSource();

        if (source instanceof GregorianCalendar) {

            final GregorianCalendar cal = (GregorianCalendar) source;
            // A clone is used so that stepping the carry date forward never changes the outright
            // date the event carried.
            final GregorianCalendar carryCal = (GregorianCalendar) cal.clone();
            carryCal.add(Calendar.DAY_OF_YEAR, +1); // set to next day
            carryRow.setMinimumCalendar(carryCal); // set the carry
            // Moves the carry minimum one day at a time past days the carry row's checkDate
            // rejects and past days whose prompt has type NONE. The loop ends only when a usable
            // day is found.
            while (!carryRow.checkDate(carryCal)
                    || ((metalsCalender.getPrompt(metal, carryCal) != null) && (metalsCalender.getPromptType(metal, carryCal) == LMEPromptType.NONE))) {
                carryCal.add(Calendar.DAY_OF_YEAR, +1); // set to next day cause this one isn't good
                carryRow.setMinimumCalendar(carryCal); // update the view that nothing goes before now
            }
            // bring the previously selected carry date back into view
            if (carryRow.selectedCalendar != null && !carryRow.isVisibleDate(carryRow.selectedCalendar)) {
                carryRow.setCalendarDate(carryRow.selectedCalendar);
            }

            // If the old carry date now falls before the new minimum, it is replaced by the first
            // usable day; otherwise the row just scrolls back to it.
            if (!carryRow.checkDate(carryRow.getSelectedCalendar())) {
                carryRow.setSelectedCalendar(carryCal);
            } else {
                carryRow.setCalendarDate(carryRow.selectedCalendar);
            }

            // The outright prompt is whatever the calendar maps to the picked date; listeners hear
            // nothing when that is null.
            selectedPrompt = metalsCalender.getPrompt(metal, cal);
            showSelection();
            if (selectedPrompt != null) {
                for (final ListSelectionListener listener : selectionListenerList) {

                    final ListSelectionEvent event =
                            new ListSelectionEvent(selectedPrompt, 1, 1, true);
                    listener.valueChanged(event);
                }
            }

        }

    }

    /**
     * Returns the list's add result; a listener added twice is notified twice.
     */
    public boolean addSelectionListener(final ListSelectionListener listener) {
        return selectionListenerList.add(listener);
    }

    public boolean removeSelectionListener(final ListSelectionListener listener) {
        return selectionListenerList.remove(listener);
    }

    /**
     * sets the title string for plusBar This is the small string placed just above the calendars
     *
     * @param selection string to place in title
     */
    private void updateTitleString(String selection) {
        // A single space rather than empty text keeps the label one text line high when there is
        // no metal.
        String titleStr = " ";
        if (metal != null) {
            if (selection == null) {
                // A null selection falls back to the metal's name, so the title always names the
                // metal.
                selection = metal.getName();
            }
            if (selection.endsWith(".")) {
                // drop the trailing '.'
                selection = selection.substring(0, selection.length() - 1);
            }
            // Shows the metal's description, a comma and three spaces, then the symbol string.
            titleStr = metal.getDescription() + ",   " + selection;
        }
        title.setText(titleStr);
    }

    /**
     * Mirrors setSelectedPrompt but only marks each row's side-bar date. It does not scroll, show
     * or hide the carry row, change the radio buttons or notify listeners.
     */
    public void setSelectedSideBar(final LMEPrompt[] prompt) {
        if (prompt.length >= 1) {
            final LMEPrompt p = prompt[0];
            if (p != null) {
                final GregorianCalendar cal = metalsCalender.getPromptCalendar(p);
                outrightRow.setSideBarSelection(cal);
            }
        }
        if (prompt.length >= 2) {
            final LMEPrompt p = prompt[1];
            if (p != null) {
                final GregorianCalendar cal = metalsCalender.getPromptCalendar(p);
                carryRow.setSideBarSelection(cal);
            }
        }
    }
}
