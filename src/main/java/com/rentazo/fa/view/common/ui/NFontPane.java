package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.laf.LAFFont;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.FontUIResource;

/**
 * Use this class to provide users with font selection type choices.
 */
public class NFontPane
        extends JPanel
        implements ListSelectionListener, ChangeListener {
    private ResourceHandler resources =
            ResourceManager.getResourceHandler(
                    "com.rentazo.fa.resources.lang.IdeaLinkBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private String TITLE = resources.getString("FD_TitleNoColon");
    private String FONT_LABEL = resources.getString("FD_Font_Label");
    private String STYLE_LABEL = resources.getString("FD_StyleLabel");
    private String SIZE_LABEL = resources.getString("FD_Size_Label");
    private String SAMPLE_TEXT = resources.getString("FD_SampleText");
    private String FONT_NORMAL = resources.getString("FD_NormalStr");
    private String FONT_BOLD = resources.getString("FD_BoldStr");
    private String FONT_ITALIC = resources.getString("FD_ItalicStr");
    private String FONT_BOLD_ITALIC = resources.getString("FD_BoldItalicStr");
    private String FONT_SMOOTHING = resources.getString("FD_FontSmoothing");

    private static final String EMPTY = "";
    private static final String SPACE = " ";

    private JPanel useThemePanel = new JPanel();

    private JRadioButton useThemeFontRadio = new JRadioButton("Use Application Theme Font", false);
    private JRadioButton useThisFontRadio = new JRadioButton("Use This Font", true);
    private NLabel themeOverrideLabel = new NLabel("( The theme has been configured to override these preferences. )");

    private JSpinner fontSizeSpinner = null;
    private JList fontSizeList = null;
    private JList fontNameList = null;
    private JList fontStyleList = null;

    private SampleLabel sampleField = new SampleLabel(SAMPLE_TEXT + SPACE);
    private JCheckBox fontSmoothingCheckBox = new JCheckBox(FONT_SMOOTHING, false);

    private NTitledBorder sampleBorder;

    private Font defaultFontScaled = null;
    private String defaultName = null;
    private int defaultStyle = Font.PLAIN;
    private int defaultSizeNotScaled = 12;
    private int defaultSizeScaled = 12;

    private String fontNames[] = {"SansSerif", "Monospaced", "Serif"};
    private List<String> sizeNames = null;

    private int sizes[] = {8, 9, 10, 11, 12, 13, 14, 16, 18, 20, 22, 24, 26, 28, 32, 36, 40, 48, 56, 64, 72};

    /**
     * These fields initialise in textual order, so the resource strings above must be declared
     * before this array and before sampleField.
     */
    private String styleNames[] = {FONT_NORMAL, FONT_BOLD, FONT_ITALIC, FONT_BOLD_ITALIC};
    private int styles[] = {Font.PLAIN, Font.BOLD, Font.ITALIC, (Font.BOLD + Font.ITALIC)};

    // Maintain 2 copies of each font: not scaled and scaled.
    private Font themeFontNotScaled = null;
    private Font themeFontScaled = null;
    private Font thisFontNotScaled = null;
    private Font thisFontScaled = null;
    private boolean useTitleBorder = false;
    private boolean showFontSmoothingCheckBox = false;
    private boolean showUseThemeFontCheckBox = false;


    /**
     * Default constructor. Panel lacks title. Font defaults to a Dialog font based on the current L&F.
     */
    public NFontPane() {
        this(null, null, false);
    }


    /**
     * Panel lacks title.
     *
     * @param initialScaledFont - initial font to show the user in the 'sample' panel.
     */
    public NFontPane(Font initialScaledFont) {
        this(null, initialScaledFont, false);
    }


    /**
     * Panel lacks title.
     * @param panelName - optional name for this panel
     * @param initialScaledFont - initial font to show the user in the 'sample' panel.
     */
    public NFontPane(String panelName, Font initialScaledFont) {
        this(panelName, initialScaledFont, false);
    }


    /**
     * Has the option to give the panel a titled border.
     *
     * @param isTitle - set true if the panel looks like a group of controls between a pair of
     * etched lines with a title above.
     */
    public NFontPane(boolean isTitle) {
        this(null, null, isTitle);
    }


    /**
     * Has the option to give the panel a titled border.
     *
     * @param initialScaledFont - initial font to show the user in the 'sample' panel.
     * @param isTitledBorder - set true if the panel looks like a group of controls between a pair of
     * etched lines with a title above.
     */
    public NFontPane(Font initialScaledFont, boolean isTitledBorder) {
        this(null, initialScaledFont, isTitledBorder);
    }


    /**
     * Has the option to give the panel a titled border.
     *
     * @param panelName - optional name for this panel
     * @param initialScaledFont - initial font to show the user in the 'sample' panel.
     * @param isTitledBorder - set true if the panel looks like a group of controls between a pair of
     * etched lines with a title above.
     */
    public NFontPane(String panelName, Font initialScaledFont, boolean isTitledBorder) {
        // Without a name, the panel is named after the localized title.
        if (panelName == null) {
            panelName = TITLE;
        }
        setName(panelName);

        // Before initializing components and fonts, be sure to call setFont() so that any components with default fonts
        // have a decent font set on.
        setFont(LAFSettings.getDialogFont());

        useTitleBorder = isTitledBorder;

        showUseThemeFontCheckBox = LookAndFeelUtil.isEnableLAFThemes();
        // initFonts() must run before initComponents(), because the name list is built from
        // fontNames. updateUseThemeFontState() must run after, since it touches the spinner and
        // lists created there.
        initFonts(initialScaledFont);
        initComponents();
        updateUseThemeFontState();

        // Listeners are attached only after the initial selection, so filling the lists and
        // spinner here does not call back into valueChanged() or stateChanged().
        setSelectedFontScaled(initialScaledFont);
        fontNameList.addListSelectionListener(this);
        fontStyleList.addListSelectionListener(this);
        fontSizeList.addListSelectionListener(this);
        fontSizeSpinner.addChangeListener(this);
    }


    /**
     * Optional: call when done with this panel to allow garbage collection to occur.
     */
    public void dispose() {
        // Removes exactly the four listeners the constructor attached. The radio-button listeners
        // stay registered.
        fontNameList.removeListSelectionListener(this);
        fontStyleList.removeListSelectionListener(this);
        fontSizeList.removeListSelectionListener(this);
        fontSizeSpinner.removeChangeListener(this);
    }


    /**
     * @return - the value of the font smoothing checkbox if visible; otherwise returns false.
     */
    public boolean isEnableFontSmoothing() {
        // A hidden checkbox always reports false, even if it was left selected.
        return showFontSmoothingCheckBox && fontSmoothingCheckBox.isSelected();
    }


    /**
     * Set on or off to control the font smoothing checkbox.
     *
     * @param enableFontSmoothing
     */
    public void setEnableFontSmoothing(boolean enableFontSmoothing) {
        fontSmoothingCheckBox.setSelected(enableFontSmoothing);
    }


    /**
     * The font smoothing checkbox defaults to hidden.
     *
     * @param showFontSmoothingCheckBox - set true to show the checkbox.
     * @param optionalLabel             - if provided, overrides the default checkbox label for more specific control usage.
     */
    public void setShowFontSmoothingCheckBox(boolean showFontSmoothingCheckBox, String optionalLabel) {
        // A null label keeps the current checkbox text.
        if (optionalLabel != null) {
            fontSmoothingCheckBox.setText(optionalLabel);
        }
        this.showFontSmoothingCheckBox = showFontSmoothingCheckBox;
        fontSmoothingCheckBox.setVisible(showFontSmoothingCheckBox);
        // Showing or hiding the checkbox changes the panel's height, so the layout is recomputed.
        fontSmoothingCheckBox.invalidate();
        validate();
        repaint();
    }


    /**
     * Shows or hides the "Use Theme Font" choice.
     *
     * @param showUseThemeFontCheckBox - set true to show the checkbox.
     */
    public void setShowUseThemeFontCheckBox(boolean showUseThemeFontCheckBox) {
        this.showUseThemeFontCheckBox = showUseThemeFontCheckBox;
        updateUseThemeFontState();
    }


    /**
     * When the theme switch is shown or hidden, adjust the state of the sub-panels accordingly.
     * If the theme is configured to override the user's font preference, disable the user font selections.
     */
    private void updateUseThemeFontState() {
        boolean isThemeOverride = false;

        useThemePanel.setVisible(showUseThemeFontCheckBox);
        // The override setting is read only when the theme panel is visible. When it is hidden,
        // the controls are enabled according to the radio buttons.
        if (useThemePanel.isVisible()) {
            isThemeOverride = LAFSettings.isAlwaysUseThemeFont();
            themeOverrideLabel.setVisible(isThemeOverride);
        }

        if (isThemeOverride) {
            // Disable all font controls
            useThemeFontRadio.setEnabled(false);
            useThisFontRadio.setEnabled(false);
            fontSizeSpinner.setEnabled(false);
            fontSizeList.setEnabled(false);
            fontNameList.setEnabled(false);
            fontStyleList.setEnabled(false);
        } else {
            useThemeFontRadio.setEnabled(true);
            useThisFontRadio.setEnabled(true);
            boolean useThis = useThisFontRadio.isSelected();
            fontSizeSpinner.setEnabled(useThis);
            fontSizeList.setEnabled(useThis);
            fontNameList.setEnabled(useThis);
            fontStyleList.setEnabled(useThis);
        }

        // Recalc container size and layout.
        useThemeFontRadio.invalidate();
        validate();
        repaint();
    }


    public void valueChanged(ListSelectionEvent event) {

        // Ignores intermediate events while a selection drag is still in progress.
        if (event.getValueIsAdjusting()) {
            return;
        }

        Object src = event.getSource();

        if (src == fontSizeList) {
            String sizeStr = (String) fontSizeList.getSelectedValue();

            // An empty size string leaves the spinner alone. Non-empty values come from sizes[],
            // so parseInt always succeeds.
            if (!Util.isEmpty(sizeStr)) {
                int size = Integer.parseInt(sizeStr);
                if (thisFontNotScaled != null && thisFontNotScaled.getSize() == size) {
                    return;
                }

                // If necessary, the call to setValue() will trigger a callback to stateChanged() and then set the new font.
                fontSizeSpinner.setValue(size);
            }
        } else {
            updateCurrentFont();
        }
    }


    @Override
    public void stateChanged(ChangeEvent e) {
        Object value = fontSizeSpinner.getValue();

        if (value instanceof Integer) {
            Integer sizeInteger = (Integer) value;
            setSelectedFontSizeList(sizeInteger);
        }

        updateCurrentFont();
    }

    
    /**
     * @return this panel's new local font, or the system theme font if still overriding and enabled.
     */
    public Font getSelectedFont() {
        return getSelectedFontScaled();
    }

    
    /**
     * @return this panel's new local font, or the system theme font if still overriding and enabled.
     */
    public Font getSelectedFontScaled() {
        // With the theme choice hidden, the plain local font is returned, never a LAFFont.
        if (!showUseThemeFontCheckBox) {
            // Don't return anything wrapped as a LAFFont when the 'use theme font' not in use.
            return thisFontScaled;
        }

        LAFFont font = null;
        boolean isThemeForceOverride = LAFSettings.isAlwaysUseThemeFont();

        if (isThemeForceOverride) {
            font = new LAFFont(LAFSettings.getThemeFont());

        } else if (useThemeFontRadio.isSelected()) {
            font = new LAFFont(LAFSettings.getThemeFont());

        } else {
            // User selected a 'use this' font, so create a LAFFont with the local font as the theme font too.
            font = new LAFFont(thisFontScaled);
        }

        // In either of the above cases, always be sure to maintain the application font in case the user last picked
        // a local font and then later selected the theme font.
        font.setLocalFontScaled(thisFontScaled);
        // In the forced-override case the flag still follows the radio button, not the override.
        font.setUseThemeFont(useThemeFontRadio.isSelected());

        return font;
    }

    /**
     * Selects the given font in the panel.
     *
     * @param scaledFont - an already scaled font; null selects the default font.
     */
    public void setSelectedFont(Font scaledFont) {
        setSelectedFontPrivate(scaledFont);
    }


    /**
     * Selects the given font in the panel.
     *
     * @param scaledFont - an already scaled font; null selects the default font.
     */
    public void setSelectedFontScaled(Font scaledFont) {
        setSelectedFontPrivate(scaledFont);
    }


    private void setSelectedFontPrivate(Font newFont) {
        // A null font selects the dialog default font.
        if (newFont == null) {
            // Cheat by reusing the default font so nothing is changed.
            newFont = defaultFontScaled;
        }

        // See if the new font is wrapped as a local LAF font.
        Font localFontScaled = newFont;
        // A LAFFont wrapper is unwrapped only when the theme choice is shown. Otherwise the
        // wrapper itself is used as the local font.
        if (showUseThemeFontCheckBox && newFont instanceof LAFFont) {
            Font font = ((LAFFont) newFont).getLocalFontScaled();
            if (font != null) {
                localFontScaled = font;
            }
        }

        thisFontScaled = localFontScaled;
        // The panel keeps an unscaled twin of every scaled font. The unscaled size is what the
        // spinner, the size list and the border title show.
        thisFontNotScaled = thisFontScaled.deriveFont((float) ScaleUtil.revertSize(thisFontScaled.getSize()));
        themeFontScaled = LAFSettings.getThemeFont();
        themeFontNotScaled = themeFontScaled.deriveFont((float) ScaleUtil.revertSize(themeFontScaled.getSize()));

        useThisFontRadio.setSelected(true);
        // useThisFontRadio was selected first, so if the wrapper says not to use the theme font,
        // this leaves "Use This Font" selected. The ButtonGroup keeps the two radios exclusive.
        if (showUseThemeFontCheckBox && newFont instanceof LAFFont) {
            // Take the "Use Theme Font" setting from the new font wrapper.
            useThemeFontRadio.setSelected(((LAFFont) newFont).isUseThemeFont());
        }

        String nameStr = lookupFontName(localFontScaled);
        String styleStr = styleIntToString(localFontScaled.getStyle());

        // Need to unwrap the local font if necessary before setting the spinner components to be safe (but can't hurt either way).
        fontNameList.setSelectedValue(nameStr, true);
        fontStyleList.setSelectedValue(styleStr, true);
        
        fontSizeSpinner.setValue(ScaleUtil.revertSize(localFontScaled.getSize()));
        setSelectedFontSizeList(ScaleUtil.revertSize(localFontScaled.getSize()));

        updateCurrentFont();
        updateUseThemeFontState();
    }

    
    private void setSelectedFontSizeList(int selectedFontSize) {
        String sizeStr = Integer.toString(selectedFontSize);
        
        // When the user selects a font size outside the range of standard sizes in the spinner list,
        // it's best to clear the selection in the list since there is no precise match.
        if (sizeNames.contains(sizeStr)) {
            fontSizeList.setSelectedValue(sizeStr, true);
        } else {
            fontSizeList.clearSelection();
        }        
    }

    
    private void initComponents() {
        useThemePanel.setVisible(showUseThemeFontCheckBox);
        themeOverrideLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
        themeOverrideLabel.setVisible(false);
        themeOverrideLabel.setFontBold();

        useThemeFontRadio.setMargin(new Insets(0, 0, 0, 0));
        useThemeFontRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useThemeFontRadio.setFont(LAFSettings.getDialogFont());

        useThisFontRadio.setMargin(new Insets(0, 0, 0, 0));
        useThisFontRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        useThisFontRadio.setFont(LAFSettings.getDialogFont());

        useThemeFontRadio.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The sample is refreshed before the enabled state of the controls is updated.
                updateCurrentFont();
                updateUseThemeFontState();
            }
        });

        useThisFontRadio.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                updateCurrentFont();
                updateUseThemeFontState();
            }
        });

        ButtonGroup group = new ButtonGroup();
        group.add(useThemeFontRadio);
        group.add(useThisFontRadio);

        fontSmoothingCheckBox.setVisible(showFontSmoothingCheckBox);
        fontSmoothingCheckBox.setMargin(new Insets(0, 0, 0, 0));
        fontSmoothingCheckBox.setBorder(BorderFactory.createEmptyBorder(8, 2, 0, 2));


        // The spinner's range 8..72 matches the first and last entries of sizes[].
        fontSizeSpinner = new JSpinner(new SpinnerNumberModel(12, 8, 72, 1));
        NLabel fontNameLabel = new NLabel(removeTrailingColon(FONT_LABEL));
        NLabel fontStyleLabel = new NLabel(removeTrailingColon(STYLE_LABEL));
        NLabel fontSizeLabel = new NLabel(removeTrailingColon(SIZE_LABEL));

        // Set these font on all non-html components whose font is not resized automatically.
        fontNameLabel.setFont(LAFSettings.getDialogFont());
        fontStyleLabel.setFont(LAFSettings.getDialogFont());
        fontSizeLabel.setFont(LAFSettings.getDialogFont());

        // Create an arrayList of sizes as strings.
        sizeNames = new ArrayList<String>();

        // The list holds the sizes as strings, so lookups must use Integer.toString().
        for (int x = 0; x < sizes.length; x++) {
            sizeNames.add(Integer.toString(sizes[x]));
        }

        fontNameList = new JList(fontNames);
        fontStyleList = new JList(styleNames);
        fontSizeList = new JList(sizeNames.toArray());

        fontNameList.setVisibleRowCount(8);
        fontStyleList.setVisibleRowCount(8);
        fontSizeList.setVisibleRowCount(6);

        fontNameList.setFont(LAFSettings.getDialogFont());
        fontStyleList.setFont(LAFSettings.getDialogFont());
        fontSizeList.setFont(LAFSettings.getDialogFont());

        // The prototype cell value should be a value you want for proper
        // sizing of the list contents.
        //
        fontNameList.setPrototypeCellValue("Tw Cen MT Condensed Extra Bold");
        fontStyleList.setPrototypeCellValue("Bold ItalicXXXXX");
        // These prototypes fix the list cell widths, so the column widths do not depend on the
        // installed fonts.
        fontSizeList.setPrototypeCellValue("99999   ");


        // force single, non-continuous selections (those that let the user pick multiple things)
        fontNameList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontStyleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fontSizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        JScrollPane fontNameScroll = new JScrollPane(fontNameList);
        JScrollPane fontStyleScroll = new JScrollPane(fontStyleList);
        JScrollPane fontSizeScroll = new JScrollPane(fontSizeList);

        CellConstraints cell = new CellConstraints();

        sampleField.setVerticalAlignment(SwingConstants.TOP);

        // Do estimations for window sizes. Apply a ceiling width for the default font, but not the size.
        // Larger font size adds to height.
        int prefPanelWidth = ScaleUtil.deriveSize(300);
        int minPanelHeight = ScaleUtil.deriveSize(60);

        JPanel samplePanel = new JPanel() {

            @Override
            public void setOpaque(boolean b) {
                super.setOpaque(b);
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();

                if (pref.width > prefPanelWidth) {
                    pref.width = prefPanelWidth;
                }

                return pref;
            }

            @Override
            public Dimension getMinimumSize() {
                Dimension min = super.getMinimumSize();

                if (min.width > prefPanelWidth) {
                    min.width = prefPanelWidth;
                }

                return min;
            }
        };

        sampleBorder = new NTitledBorder("sample");
        sampleBorder.setTitleFont(ViewDefaults.titledBorderFont);
        samplePanel.setBorder(sampleBorder);
        samplePanel.setLayout(new FormLayout(
                "center:default:grow",
                "center:[" + minPanelHeight + "px,default]:grow"));

        samplePanel.add(sampleField, cell.xy(1, 1));

        sampleField.setMinimumSize(new Dimension(ScaleUtil.deriveSize(100), ScaleUtil.deriveSize(20)));

        JPanel fontSizePanel = new JPanel(new FormLayout(
                "fill:default:grow",
                "default, 3dlu, fill:default:grow"));
        fontSizePanel.add(fontSizeSpinner, cell.xy(1, 1));
        fontSizePanel.add(fontSizeScroll, cell.xy(1, 3));

        useThemePanel.setLayout(new FormLayout(
                "left:default:grow",
                "default, default, 5dlu, default, 5dlu"));
        useThemePanel.add(themeOverrideLabel, cell.xy(1, 1, "C,C"));
        useThemePanel.add(useThemeFontRadio, cell.xy(1, 2));
        useThemePanel.add(useThisFontRadio, cell.xy(1, 4));


        // With a titled border, the border already supplies top spacing, so the first row
        // collapses to zero.
        String firstRowSpec = useTitleBorder ? "0dlu" : "3dlu";

        JPanel mainPanel = this;

        // The name column takes half the extra width, and style and size take a quarter each. The
        // rows used are 2 (theme panel), 5 (labels), 7 (lists), 11 (sample) and 12 (smoothing
        // checkbox).
        mainPanel.setLayout(new FormLayout(
                "5dlu, fill:[100px,default]:grow(50), 5dlu, fill:[50px,default]:grow(25), 5dlu, fill:[50px,default]:grow(25), 5dlu",
                firstRowSpec + ", default, default, 0dlu, default, 1dlu, fill:[100px,default]:grow, 1dlu, default, 1dlu, fill:default, default, 5dlu"));

        mainPanel.add(useThemePanel, cell.xyw(2, 2, 5));
        mainPanel.add(fontNameLabel, cell.xy(2, 5));
        mainPanel.add(fontStyleLabel, cell.xy(4, 5));
        mainPanel.add(fontSizeLabel, cell.xy(6, 5));
        mainPanel.add(fontNameScroll, cell.xy(2, 7));
        mainPanel.add(fontStyleScroll, cell.xy(4, 7));
        mainPanel.add(fontSizePanel, cell.xy(6, 7));
        mainPanel.add(samplePanel, cell.xyw(2, 11, 5));
        mainPanel.add(fontSmoothingCheckBox, cell.xyw(2, 12, 5, "C,C"));

        if (useTitleBorder) {
            Border mainBorder = ViewDefaults.getTitleBorder(TITLE);
            mainPanel.setBorder(mainBorder);
        }
    }


    private String removeTrailingColon(String text) {
        // Removes only one trailing colon, and leaves a lone ":" unchanged.
        if (text != null && text.length() > 1 && text.charAt(text.length() - 1) == ':') {
            text = text.substring(0, text.length() - 1);
        }

        return text;
    }


    private void initFonts(Font initialScaledFont) {
        try {
            fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

        } catch (NullPointerException e) {
            // Fall back on getAllFonts() and use the names of all fonts.
            Font[] allFonts = GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts();
            fontNames = new String[allFonts.length];
            for (int i = 0; i < allFonts.length; i++) {
                fontNames[i] = allFonts[i].getName();
            }
        }

        // The weeding runs before the initial and default fonts are added below, so those two are
        // always listed even if they fail the sample-text check.
        if (OSUtil.isWindows()) {
            weedOutUndisplayableFonts();
        }

        defaultFontScaled = LAFSettings.getDialogFont();
        defaultName = defaultFontScaled.getFamily();
        defaultStyle = defaultFontScaled.getStyle();
        defaultSizeScaled = defaultFontScaled.getSize();
        defaultSizeNotScaled = ScaleUtil.revertSize(defaultSizeScaled);

        if (initialScaledFont == null) {
            // Use the default font as the initial font.
            initialScaledFont = defaultFontScaled;
        }

        // Make sure the initial and default fonts are in the list of entries.
        List<String> list = new ArrayList<String>();
        list.addAll(Arrays.asList(fontNames));

        // A font already present under either its family or its face name is not added twice.
        // Otherwise its family name is added.
        if (!list.contains(initialScaledFont.getFamily())
                && !list.contains(initialScaledFont.getFontName())) {
            list.add(initialScaledFont.getFamily());
        }

        if (!list.contains(defaultFontScaled.getFamily())
                && !list.contains(defaultFontScaled.getFontName())) {
            list.add(defaultFontScaled.getFamily());
        }
        // The array must stay sorted: lookupFontName() finds entries with Arrays.binarySearch,
        // which relies on this natural String order.
        Collections.sort(list);

        // Overwrite the old array.
        fontNames = new String[list.size()];
        list.toArray(fontNames);
    }


    private void weedOutUndisplayableFonts() {

        List<String> fonts = new Vector<String>();

        for (int i = 0; i < fontNames.length; i++) {
            Font font = new Font(fontNames[i], Font.PLAIN, 12);

            try {
                // canDisplayUpTo() returns 0 when even the first sample character cannot be drawn.
                // Such fonts, and fonts whose check throws, are dropped; -1 (all displayable)
                // keeps the font.
                if (font.canDisplayUpTo(SAMPLE_TEXT) == 0) {
                    continue;
                }
            } catch (Throwable e) {
                continue;
            }

            fonts.add(fontNames[i]);
        }

        fontNames = new String[fonts.size()];
        fonts.toArray(fontNames);
    }


    private String styleIntToString(int which) {
        // Style 3 (BOLD + ITALIC) maps to FONT_BOLD_ITALIC. A negative or unlisted style gives the
        // normal label.
        if (which >= Font.PLAIN) {
            for (int x = 0; x < styles.length; x++) {
                if (styles[x] == which) {
                    return styleNames[x];
                }
            }
        }

        return styleNames[0];
    }


    private int styleStringToInt(String which) {
        if (!Util.isEmpty(which)) {
            for (int x = 0; x < styleNames.length; x++) {
                // Matching ignores case, so a style label differing only in case still maps to its
                // style constant.
                if (styleNames[x].equalsIgnoreCase(which)) {
                    return styles[x];
                }
            }
        }

        return defaultStyle;
    }


    private String lookupFontName(Font font) {
        String name = null;

        // A null font is treated as the dialog default font.
        if (font == null) {
            // Cheat by reusing the default font so nothing is changed.
            font = defaultFontScaled;
        }

        // Tries the family name first, then the face name. Falls back to defaultName when neither
        // is listed.
        int index = Arrays.binarySearch(fontNames, font.getFamily());
        if (index < 0) {
            index = Arrays.binarySearch(fontNames, font.getFontName());
        }

        if (index >= 0) {
            name = fontNames[index];
        } else {
            name = defaultName;
        }

        return name;
    }


    private void updateCurrentFont() {
        try {
            boolean isThemeOverride = LAFSettings.isAlwaysUseThemeFont();
            // The theme branch takes effect only while the theme choice is shown. It titles the
            // border with the unscaled theme size but samples the scaled theme font.
            if (showUseThemeFontCheckBox && (isThemeOverride || useThemeFontRadio.isSelected())) {

                StringBuilder builder = new StringBuilder();
                String nameStr = themeFontNotScaled.getName();
                String styleStr = getStyleDisplayString(themeFontNotScaled);
                String sizeStr = null;
                Integer sizeInt = themeFontNotScaled.getSize();

                if (nameStr == null) {
                    nameStr = EMPTY;
                }
                if (styleStr == null) {
                    styleStr = EMPTY;
                }

                sizeStr = sizeInt.toString();

                builder.append(nameStr).append(" - ").append(styleStr).append(" - ").append(sizeStr);
                sampleBorder.setTitle(builder.toString());
                repaint();

                // Applying the theme font so let the theme's scaled font prevail.
                sampleField.setFontSample(themeFontScaled);

            } else {

                StringBuilder builder = new StringBuilder();
                String nameStr = (String) fontNameList.getSelectedValue();
                String styleStr = (String) fontStyleList.getSelectedValue();
                String sizeStr = null;
                // Note - if a value is in the spinner's text box but not yet committed with a RETURN key press, it will not be recognized here, so just wait till focus is lost.
                Integer sizeInt = (Integer) fontSizeSpinner.getValue();

                if (nameStr == null) {
                    nameStr = EMPTY;
                }
                if (styleStr == null) {
                    styleStr = EMPTY;
                }

                // A null spinner value falls back to the default unscaled size. The title then
                // shows an empty size.
                if (sizeInt == null) {
                    // Size is a required param so cheat by reusing the default size so nothing is changed.
                    sizeInt = defaultSizeNotScaled;
                    sizeStr = EMPTY;

                } else {
                    sizeStr = sizeInt.toString();
                }

                builder.append(nameStr).append(" - ").append(styleStr).append(" - ").append(sizeStr);
                sampleBorder.setTitle(builder.toString());
                repaint();

                String name = defaultName;
                // An empty or unknown style string gives defaultStyle, and an empty name gives
                // defaultName.
                int style = styleStringToInt(styleStr);
                int size = sizeInt;

                if (!Util.isEmpty(nameStr)) {
                    name = nameStr;
                }

                // Update the 'this' font which is what the user cares about the most.
                thisFontNotScaled = new Font(name, style, size);
                thisFontScaled = new Font(name, style, ScaleUtil.deriveSize(size));
                sampleField.setFontSample(thisFontScaled);
            }
        } catch (Exception e) {
            StringOut.println("Font Error", e);
        }
    }


    private String getStyleDisplayString(Font font) {
        StringBuilder builder = new StringBuilder();

        if (font != null) {
            if (font.isBold()) {
                if (font.isItalic()) {
                    builder.append(FONT_BOLD_ITALIC);
                } else {
                    builder.append(FONT_BOLD);
                }
            } else if (font.isItalic()) {
                builder.append(FONT_ITALIC);
            }

            if (builder.length() == 0) {
                builder.append(FONT_NORMAL);
            }
        }

        return builder.toString();
    }


    private class SampleLabel
            extends JLabel {

        SampleLabel(String txt) {
            super(txt);
        }


        /**
         * Only look-and-feel fonts (FontUIResource) get through, so the sample keeps the chosen
         * font across L&F updates. Use setFontSample() to change the sample on purpose.
         */
        public void setFont(Font f) {
            if (f instanceof FontUIResource) {
                super.setFont(f);
            }
        }


        /**
         * Needs a parent: the label is added to samplePanel in initComponents() before any caller
         * reaches this.
         */
        public void setFontSample(Font f) {
            super.setFont(f);
            invalidate();
            getParent().repaint();
        }
    }


    /**
     * Give users the test pane in case they want to run it in their IDE
     *
     * @param args - required by the JVM
     */
    public static void main(String[] args) {
        try {
            // If the system look and feel cannot be set, the default one stays in use.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

        } catch (Exception e) {
        }

        NFontPane fontPane = new NFontPane();
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
        frame.getContentPane().add(fontPane, "1,1");
        frame.pack();
        frame.setLocation(600, 100);
        frame.setVisible(true);
    }
}
