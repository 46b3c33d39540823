/*
 * Builds a Swing pane that edits one MMThemeColor: ten bid and ten ask tier colors with optional
 * linear blending, a tier text color, a price-to-size gradient, five foreground and five
 * background highlight ids with colors, destination-type colors and eight per-field highlight
 * colors. A constructor builds every widget through initPanel and then, except in the no-argument
 * form, copies a theme into the widgets with loadFrom; saveTo writes widget state back out. All
 * button and checkbox events go to actionPerformed, which chains blendTiers,
 * setTierBackgroundColor and the preview push. updateState recomputes which widgets are enabled
 * whenever the theme radio buttons, the theme override or loaded data change.
 */
package com.rentazo.fa.view.mm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.spinnerkeys.RegexFormatter;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.MMColorOptionsPaneBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MMColorOptionsPane extends JComponent implements ActionListener, MMConstants {

	/**
	 * Loaded once when the class initialises; every localised label below is read from this bundle
	 * at that time.
	 */
	private static final ResourceHandler theStringBundle = Resource.getResource(MMColorOptionsPaneBundle.class);

	private static final String HIGHLIGHT_STRING = theStringBundle.getString("MMOCP_Hilight");
	private static final String NAME_STRING = theStringBundle.getString("MMOCP_Name");
	private static final String TIERS_STRING = theStringBundle.getString("MMOCP_Tiers");
	private static final String BLEND_STRING = theStringBundle.getString("MMOCP_Blend");
	private static final String BID_TIER_STRING = theStringBundle.getString("MMOCP_Bid_Tiers");
	private static final String ASK_TIER_STRING = theStringBundle.getString("MMOCP_Ask_Tiers");
	/**
	 * Both the blend checkbox and the tier buttons of a side share this command, so
	 * actionPerformed also tests that the source is an NColorChooserButton before treating an
	 * event as a tier color change.
	 */
	private static final String TIER_BID_COMMAND = "tierBid";
	private static final String TIER_ASK_COMMAND = "tierAsk";
	private static final String TIER_BLEND_STRING = theStringBundle.getString("MMOCP_blendToolTip");
	private static final String COPY_BID_STRING = theStringBundle.getString("MMOCP_Copy_Bid");
	private static final String COPY_ASK_STRING = theStringBundle.getString("MMOCP_Copy_Ask");
	private static final String PRICE_TO_SIZE_STRING = theStringBundle.getString("MMOCP_priceToSize");
	private static final String PRICE_TO_SIZE_DARKER = theStringBundle.getString("MMOCP_priceToSizeDarker");
	private static final String PRICE_TO_SIZE_LIGHTER = theStringBundle.getString("MMOCP_priceToSizeLighter");
	private static final String DEST_TYPE_TITLE_STRING = theStringBundle.getString("MMOCP_DestTypeTitle");
	private static final String DEST_TYPE_CHECK_STRING = theStringBundle.getString("MMOCP_DestTypeCheck");
	private static final String FLOOR_BROKER_STRING = theStringBundle.getString("MMOCP_FloorBroker");
	private static final String UPSTAIRS_BROKER_STRING = theStringBundle.getString("MMOCP_UpstairsBroker");
	private static final String OTHER_STRING = theStringBundle.getString("MMOCP_Other");
	private static final String HIGHLIGHT_FIELD_TITLE_STRING = theStringBundle.getString("MMOCP_HighlightFieldTitle");
	private static final String BACKGROUND_STRING = theStringBundle.getString("MMOCP_Background");
	private static final String PREVIEW_STRING = theStringBundle.getString("MMOCP_Preview");
	private static final String FG_COLOR_STRING = "Foreground";
	private static final String BG_COLOR_STRING = "Background";

	/**
	 * One constraints object is reused for every add call; each xy or xyw call reconfigures it
	 * just before the component is added.
	 */
	private CellConstraints cell = new CellConstraints();

	// Foreground / background highlight ids
	private JTextField[] backgroundColorTF = new JTextField[5];
	/**
	 * Five slots per side; loadMMColorPanel reads idList[index] for indexes 0 to 4, so the id
	 * arrays from the theme must hold at least five entries.
	 */
	private JTextField[] foregroundColorTF = new JTextField[5];
	private NColorChooserButton[] backgroundColorButtons = new NColorChooserButton[5];
	private NColorChooserButton[] foregroundColorButtons = new NColorChooserButton[5];

	// Blend/add tiers
	private JCheckBox blendBidCB = new JCheckBox();
	/**
	 * Tier 1 (index 0) is where a blend starts, and the last tier (index 9) is the one that can be
	 * shared with the ask side when the background is linked.
	 */
	private NColorChooserButton[] bidTierButtons = new NColorChooserButton[10];
	private JCheckBox blendAskCB = new JCheckBox();
	private NColorChooserButton[] askTierButtons = new NColorChooserButton[10];
	/**
	 * Range 1 to 10. blendEndsAt mirrors the slider's settled value as a 1-based tier number, and
	 * blendTiers reads the end color from index blendEndsAt - 1.
	 */
	private JSlider blendEndsAtSlider = new JSlider(1, 10);
	private int blendEndsAt = 10;
	private NColorChooserButton tierForegroundButton = new NColorChooserButton();
	/**
	 * Range -15 to 15. It starts at 0, and the ticks are drawn every 5.
	 */
	private JSlider priceToSizeGradientSlider = new JSlider(-15, 15);
	/**
	 * The formatter is built from TIER_REGEX, whose alternatives cover the numbers 1 to 10.
	 */
	private JFormattedTextField priceToSizeGradientEndsTF = new JFormattedTextField(new RegexFormatter(TIER_REGEX));

	// destination type item
	private JCheckBox colorDestTypeCheckbox = new JCheckBox(DEST_TYPE_CHECK_STRING);
	private NColorChooserButton floorButton = new NColorChooserButton();
	private NColorChooserButton upstairsButton = new NColorChooserButton();
	private NColorChooserButton otherButton = new NColorChooserButton();
	private JLabel floorBrokerLabel = new JLabel(FLOOR_BROKER_STRING);
	private JLabel upstairsBrokerLabel = new JLabel(UPSTAIRS_BROKER_STRING);
	private JLabel otherLabel = new JLabel(OTHER_STRING);

	private NColoredButton copyBidButton = new NColoredButton(COPY_BID_STRING);
	private NColoredButton copyAskButton = new NColoredButton(COPY_ASK_STRING);
	private NColoredButton bgLinkButton = new NColoredButton(BACKGROUND_STRING);
	private NColoredButton previewButton = new NColoredButton(PREVIEW_STRING);

	// high lighted field
	private final String[] fieldStrings = new String[] { OrderEntryStrings.LAST_STRING, OrderEntryStrings.LAST_PLUS_STRING, OrderEntryStrings.HIGH_STRING,
			OrderEntryStrings.LOW_STRING, OrderEntryStrings.OPEN_STRING, OrderEntryStrings.PCLOSE_STRING, OrderEntryStrings.LIMIT_UP_STRING,
			OrderEntryStrings.LIMIT_DOWN_STRING, };

	private JCheckBox[] fieldCheckBoxs = new JCheckBox[fieldStrings.length];
	private NColorChooserButton[] fieldTextColorButtons = new NColorChooserButton[fieldStrings.length];
	private NColorChooserButton[] fieldHighlightColorButtons = new NColorChooserButton[fieldStrings.length];
	/**
	 * When true, the last bid tier and the last ask tier hold one shared color, and
	 * DrawAroundPanel fills its outline instead of only drawing it.
	 */
	private boolean backgroundLinked = false;
	private Icon linkIcon;
	private Icon unlinkIcon;
	/**
	 * Kept so that toggling the link can repaint the outline around the last tiers.
	 */
	private DrawAroundPanel tierPanel;
	/**
	 * Set only by the options constructor. While it is null the preview button is hidden and its
	 * handler does nothing.
	 */
	private MMViewOptions activeOptions;
	private MMView parentMmView = null;
	/**
	 * initPanel sets this from LookAndFeelUtil. It decides whether the theme radio panel is shown
	 * and whether the radio choice affects enabling, loading and saving.
	 */
	private boolean showUseThemeCheckBox = false;
	private JPanel useThemePanel = new JPanel();
	private JRadioButton useThemeSchemeRadio = new JRadioButton("Use Application Theme Montage Colors", false);
	private JRadioButton useThisSchemeRadio = new JRadioButton("Use These Montage Colors", true);
    private NLabel themeOverrideLabel = new NLabel("( The theme has been configured to override these preferences. )");
    /**
     * Recomputed at the start of every updateState call. It is true only when the radio panel is
     * visible and LAFSettings says theme colors always win.
     */
    private boolean isThemeOverride = false;

	public final static String TIER_REGEX = "([1-9]|10)";

	/**
	 * activeOptions is assigned before initPanel runs, which matters because
	 * createTierPriceColorPanel hides the preview button when it is null. parentMmView is the view
	 * that the preview refreshes.
	 */
	public MMColorOptionsPane(MMViewOptions options, MMView mmView) {
		activeOptions = options;
		this.parentMmView = mmView;
		initPanel();
		loadFrom(options.getThemeColors());
	}

	/**
	 * Without options the preview button stays hidden.
	 */
	public MMColorOptionsPane(MMThemeColor themeColors) {
		initPanel();
		loadFrom(themeColors);
	}

	/**
	 * Loads no theme, so the widgets keep the defaults set while building, and updateState alone
	 * fixes their enabled state.
	 */
	public MMColorOptionsPane() {
		initPanel();
        updateState();
	}
	
	/**
	 * Enabling follows a fixed order of rules. The theme panel is shown only with
	 * showUseThemeCheckBox. With the panel shown and the theme override set, both radios and every
	 * editor are disabled. With the panel shown and no override, editors are enabled only while
	 * "Use These Montage Colors" is selected. With the panel hidden, everything is enabled.
	 */
	private void updateState() {
	    
        isThemeOverride = false;
        
	    useThemePanel.setVisible(this.showUseThemeCheckBox);
	    if (useThemePanel.isVisible()) {
	        isThemeOverride = LAFSettings.isAlwaysUseThemeColors();
	        themeOverrideLabel.setVisible(isThemeOverride);
	    }
	    // read only for themed
	    useThemeSchemeRadio.setEnabled(!isThemeOverride);
	    useThisSchemeRadio.setEnabled(!isThemeOverride);
	    
        // Stays true when the radio panel is hidden, so the radio selection then has no effect on
        // editing.
        boolean enabled = true;
        // if this is active and theme preference is not overidden
        if (showUseThemeCheckBox) {
            enabled = useThisSchemeRadio.isSelected() && !isThemeOverride;
        }
	    
        copyBidButton.setEnabled(enabled);
        copyAskButton.setEnabled(enabled);
        bgLinkButton.setEnabled(enabled);
        previewButton.setEnabled(enabled);

        blendEndsAtSlider.setEnabled(enabled);
        blendBidCB.setEnabled(enabled);
        blendAskCB.setEnabled(enabled);
        for (int x = 0; x < bidTierButtons.length; x ++) {
            bidTierButtons[x].setEnabled(enabled);
            askTierButtons[x].setEnabled(enabled);
        }
        tierForegroundButton.setEnabled(enabled);
        priceToSizeGradientEndsTF.setEnabled(enabled);
        priceToSizeGradientSlider.setEnabled(enabled);
        int count = fieldCheckBoxs.length;
        for (int i = 0; i < this.backgroundColorTF.length; i++) {
            backgroundColorTF[i].setEnabled(enabled);
            foregroundColorTF[i].setEnabled(enabled);
            backgroundColorButtons[i].setEnabled(enabled);
            foregroundColorButtons[i].setEnabled(enabled);
        }
        
        colorDestTypeCheckbox.setEnabled(enabled);
        // Destination colors need both the pane-wide enable and their own checkbox.
        enableDestTypeItems(colorDestTypeCheckbox.isSelected() && enabled);
        
        count = fieldCheckBoxs.length;
        for (int i = 0; i < count; i++) {
            fieldCheckBoxs[i].setEnabled(enabled);
            // Each field's two color buttons need the pane-wide enable and that field's checkbox.
            boolean enabled2 =enabled && fieldCheckBoxs[i].isSelected();
            fieldTextColorButtons[i].setEnabled(enabled2);
            fieldHighlightColorButtons[i].setEnabled(enabled2);
            
            // Gray painting follows only the field checkbox. A checked field disabled by the theme
            // choice is therefore not painted gray, while an unchecked one is.
            fieldTextColorButtons[i].setPaintDisabledGray(!fieldCheckBoxs[i].isSelected());
            fieldHighlightColorButtons[i].setPaintDisabledGray(!fieldCheckBoxs[i].isSelected());
        }
        
        
        // The radio panel and override label may have changed visibility, so the layout is redone
        // before repainting.
        this.useThemeSchemeRadio.invalidate();
        validate();
        repaint();
	}

	public void cleanup() {

	}

    /**
     * Returns false whenever the radios are hidden, so saveTo then stores false for the theme flag
     * whatever radio was last selected.
     */
    public boolean isUseThemeColorScheme() {
        return showUseThemeCheckBox && this.useThemeSchemeRadio.isSelected();
    }

    /**
     * The ButtonGroup deselects the other radio. setSelected fires no action event, so neither
     * radio listener (and so no loadFrom of theme colors) runs, and updateState is called directly
     * instead.
     */
    public void setUseThemeColorScheme(boolean isUseThemeColorPreference) {
        if (isUseThemeColorPreference) {
            this.useThemeSchemeRadio.setSelected(true);
        }
        else {
            this.useThisSchemeRadio.setSelected(true);
        }
        updateState();
    }

    /**
     * The radios can only be turned on when look-and-feel themes are enabled, so passing true has
     * no effect without them.
     */
    public void setShowUseThemeColorsCheckBox(boolean showRadioButtonsForTheme) {
        //only if themes are enabled
        this.showUseThemeCheckBox = showRadioButtonsForTheme && LookAndFeelUtil.isEnableLAFThemes();
        updateState();
        this.useThemeSchemeRadio.invalidate();
        validate();
        repaint();
    }

    /**
     * Order matters here. The link icons must exist before createTierPane picks one. The radio
     * listeners are attached before the sub-panels are built. The sub-panels are created in the
     * order the arrays they fill are needed.
     */
    private void initPanel() {

		this.setLayout(new BorderLayout());

		linkIcon = ImageUtil.loadImageIcon(theStringBundle.getResource("MMOCP_LinkIcon"), LAFSettings.getToolBarIconHeight());
		unlinkIcon = ImageUtil.loadImageIcon(theStringBundle.getResource("MMOCP_UnkinkIcon"), LAFSettings.getToolBarIconHeight());

		 this.showUseThemeCheckBox = LookAndFeelUtil.isEnableLAFThemes(); 
		    
        // use app theme
        this.themeOverrideLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
        this.themeOverrideLabel.setVisible(false);
        this.themeOverrideLabel.setFontBold();
        
        useThemePanel.setVisible(this.showUseThemeCheckBox);
        useThemeSchemeRadio.setMargin(new Insets(0,0,0,0));
        useThemeSchemeRadio.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        useThisSchemeRadio.setMargin(new Insets(0,0,0,0));
        useThisSchemeRadio.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        
        // Rows: the override label, the theme radio, a gap, this-scheme radio and a closing gap.
        useThemePanel.setLayout(new FormLayout("left:default:grow","default, default, 5dlu, default, 5dlu"));
        useThemePanel.add(themeOverrideLabel,cell.xy(1, 1,"C,C"));
        useThemePanel.add(this.useThemeSchemeRadio, cell.xy(1, 2));
        useThemePanel.add(this.useThisSchemeRadio, cell.xy(1, 4));
        
        // Selecting the theme radio copies the application's montage theme colors into the
        // widgets. loadFrom ends with updateState, so the widgets are also disabled again.
        useThemeSchemeRadio.addActionListener(new ActionListener() {
           
            public void actionPerformed(ActionEvent e) {
               
                if (showUseThemeCheckBox && useThemeSchemeRadio.isSelected()) {
                    MMThemeColor scheme = LAFSettings.getMMThemeColors();
                    loadFrom(scheme);
                }
            }            
        });
        
        // Shared by both radios, so any change of choice re-runs the enabling rules.
        ActionListener useListener = new ActionListener()
        {
         public void actionPerformed(ActionEvent e)
         {
            // The useThemeSchemeRadio button could have changed
            updateState();
     
         }       
     };
     
     useThemeSchemeRadio.addActionListener(useListener);
     useThisSchemeRadio.addActionListener(useListener);
        
        ButtonGroup group = new ButtonGroup();
        group.add(useThemeSchemeRadio);
        group.add(useThisSchemeRadio);
   
        
		JPanel tierPane = createTierPane();
		JPanel mmColorPanel = createMMColorPanel();
		JPanel destTypePanel = createDestinationTypePanel();
		JPanel highlightFieldsPanel = createHightlightFieldPanel();

		// Grouping columns 1 and 3 gives the destination-type and highlighted-field panels equal
		// widths.
		FormLayout southLayout = new FormLayout("fill:default:grow, 5dlu, fill:default:grow", "fill:pref");
		southLayout.addGroupedColumn(1);
		southLayout.addGroupedColumn(3);
		JPanel southPanel = new JPanel(southLayout);
		southPanel.add(destTypePanel, cell.xy(1, 1));
		southPanel.add(highlightFieldsPanel, cell.xy(3, 1));

		// Rows: the theme radio panel, the tiers, a gap, the highlight id colors, a gap, then the
		// destination and field panels side by side.
		JPanel mainPanel = new JPanel(new FormLayout("fill:default:grow", "pref, pref, 1dlu, pref, 1dlu, pref"));
		mainPanel.setBorder(new EmptyBorder(3, 5, 5, 5));

		mainPanel.add(this.useThemePanel, cell.xy(1,1));
		mainPanel.add(tierPane, cell.xy(1, 2));
		mainPanel.add(mmColorPanel, cell.xy(1, 4));
		mainPanel.add(southPanel, cell.xy(1, 6));
		add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * blendEndsAt is reset to 10 before the sub-panels are built, because their checkbox tooltips
	 * are formatted with it. The sub-panels must exist before the last tier buttons are registered
	 * with the outline panel.
	 */
	private JPanel createTierPane() {
		blendEndsAt = 10;
		JPanel blendPanel = createBlendPanel();
		JPanel subPanelBid = createTierSubPanel(BID_TIER_STRING, false, bidTierButtons.length);
		JPanel subPanelAsk = createTierSubPanel(ASK_TIER_STRING, true, askTierButtons.length);
		JPanel foregroundPanel = createTierPriceColorPanel();
		copyBidButton.setIcon(ViewDefaults.getMoveDownImageIcon());
		copyAskButton.setIcon(ViewDefaults.getMoveUpImageIcon());
		copyBidButton.addActionListener(this);
		copyAskButton.addActionListener(this);

		// Reset to unlinked here, so the unlink icon is chosen at build time. loadTierPanel later
		// sets the real state from the theme.
		backgroundLinked = false;
		if (backgroundLinked) {
			bgLinkButton.setIcon(linkIcon);
		}
		else {
			bgLinkButton.setIcon(unlinkIcon);
		}

		bgLinkButton.addActionListener(this);

		JPanel copyPanel = new JPanel(new FormLayout("10dlu:grow, default, 5dlu, default, 5dlu:grow, default", "default"));
		copyPanel.add(copyBidButton, cell.xy(2, 1));
		copyPanel.add(copyAskButton, cell.xy(4, 1));
		copyPanel.add(bgLinkButton, cell.xy(6, 1));

		DrawAroundPanel mainPanel = new DrawAroundPanel(new FormLayout("2dlu:grow, fill:default, 2dlu:grow",
				"default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu"));

		mainPanel.add(blendPanel, cell.xy(2, 1));
		mainPanel.add(subPanelBid, cell.xy(2, 3));
		mainPanel.add(copyPanel, cell.xy(2, 5));
		mainPanel.add(subPanelAsk, cell.xy(2, 7));
		mainPanel.add(foregroundPanel, cell.xy(2, 9));
		// The outline surrounds the two last tier buttons, which are the tiers that become one
		// shared background color when linked.
		mainPanel.addDrawAroundComponent(askTierButtons[askTierButtons.length - 1]);
		mainPanel.addDrawAroundComponent(bidTierButtons[bidTierButtons.length - 1]);
		tierPanel = mainPanel;
		
        // DrawAroundPanel paints its outline in its foreground color, so the label color sets how
        // the outline looks.
        Color foreground = LAFSettings.getLabelFgColor();
        tierPanel.setForeground(foreground);
		
		JPanel outerPanel = new JPanel(new BorderLayout());
		outerPanel.setBorder(ViewDefaults.getTitleBorder(TIERS_STRING));
		outerPanel.add(mainPanel, BorderLayout.CENTER);

		return outerPanel;
	}

	/**
	 * Builds the tier text color button, the price-to-size end field, the darker/lighter gradient
	 * slider and the preview button.
	 */
	private JPanel createTierPriceColorPanel() {
		JLabel fglabel = new JLabel(FG_COLOR_STRING);
		fglabel.setHorizontalAlignment(SwingConstants.RIGHT);

		// The button is detached from itself as a listener and routed to this pane.
		// actionPerformed then runs the button's own handler with actionPerformed(null) first and
		// applies the chosen color to every tier afterwards.
		tierForegroundButton.removeActionListener(tierForegroundButton);
		tierForegroundButton.addActionListener(this);

		JLabel priceLabel = new JLabel(PRICE_TO_SIZE_STRING);
		JLabel labelDarker = new JLabel(PRICE_TO_SIZE_DARKER);
		JLabel labelLighter = new JLabel(PRICE_TO_SIZE_LIGHTER);
		priceToSizeGradientSlider.setValue(0);
		priceToSizeGradientSlider.setMajorTickSpacing(5);
		priceToSizeGradientSlider.setPaintTicks(true);

		// The default end value of 10 is the top of the 1 to 10 range.
		priceToSizeGradientEndsTF.setValue(10);
		priceToSizeGradientEndsTF.setColumns(5);

		previewButton.addActionListener(this);

		JPanel pricePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		pricePanel.add(priceLabel);
		pricePanel.add(priceToSizeGradientEndsTF);

		JPanel sliderPanel = new JPanel(new FormLayout("default, 3dlu, fill:default:grow, 3dlu, default", "default"));
		sliderPanel.add(labelDarker, cell.xy(1, 1));
		sliderPanel.add(priceToSizeGradientSlider, cell.xy(3, 1));
		sliderPanel.add(labelLighter, cell.xy(5, 1));

		JPanel panel = new JPanel(new FormLayout("default, 2dlu, default, 20dlu, center:default:grow", "default, 1dlu, default"));

		panel.add(fglabel, cell.xy(1, 1));
		panel.add(tierForegroundButton, cell.xy(3, 1));
		panel.add(pricePanel, cell.xy(5, 1));
		panel.add(previewButton, cell.xyw(1, 3, 4, "L,C"));
		panel.add(sliderPanel, cell.xy(5, 3));

		// This check depends on activeOptions having been set before initPanel, which only the
		// options constructor does.
		if (activeOptions == null) {
			previewButton.setVisible(false);
		}

		return panel;
	}

	/**
	 * The listener ignores events while the slider is dragged and re-blends only when the settled
	 * value differs from blendEndsAt. For example, moving from 10 to 5 with the ask checkbox
	 * checked grades ask tiers 1 to 5 from tier 1's color to tier 5's, and tiers 6 to 10 all take
	 * tier 5's color. Both tooltips are refreshed on every settled event.
	 */
	private JPanel createBlendPanel() {
		blendEndsAtSlider.setMinorTickSpacing(1);
		blendEndsAtSlider.setMajorTickSpacing(1);
		blendEndsAtSlider.setSnapToTicks(true);
		blendEndsAtSlider.setPaintTicks(true);
		blendEndsAtSlider.setValue(10);
		blendEndsAtSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if ( blendEndsAtSlider.getValueIsAdjusting() )
					return;
				int value = blendEndsAtSlider.getValue();
				boolean needUpdate = blendEndsAt != value;
				blendEndsAt = value;
				blendAskCB.setToolTipText(String.format(TIER_BLEND_STRING, blendEndsAt));
				blendBidCB.setToolTipText(String.format(TIER_BLEND_STRING, blendEndsAt));
				if ( needUpdate ) {
					if ( blendAskCB.isSelected() ) {
						blendTiers(askTierButtons);
					}
					if ( blendBidCB.isSelected() ) {
						blendTiers(bidTierButtons);
					}
				}
			}
		});
		JLabel blendLabel = new JLabel(BLEND_STRING);
		FormLayout layout = new FormLayout("center:[15dlu,default], 8dlu, fill:[200dlu,default]", "fill:pref:grow");
		JPanel panel = new JPanel(layout);
		panel.add(blendLabel, cell.xy(1, 1));
		panel.add(blendEndsAtSlider, cell.xy(3, 1));
		return panel;
	}

	/**
	 * Column layout: title, a gap, the checkbox, a gap, then a 1dlu gap column and a button column
	 * for each tier. Because the column count is read after appending, tier k (1-based) lands in
	 * column 4 + 2k, so tier 1 goes in column 6 and tier 10 in column 24.
	 */
	private JPanel createTierSubPanel(String titleString, boolean isAsk, int count) {

		JLabel titleLabel = new JLabel(titleString);
		titleLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JCheckBox checkBox;
		if ( isAsk ) {
			blendAskCB.setToolTipText(String.format(TIER_BLEND_STRING, blendEndsAt));
			blendAskCB.setActionCommand(TIER_ASK_COMMAND);
			// Blending is on by default for each side until loadTierPanel applies the theme's
			// setting.
			blendAskCB.setSelected(true);
			checkBox = blendAskCB;
		}
		else {
			blendBidCB.setToolTipText(String.format(TIER_BLEND_STRING, blendEndsAt));
			blendBidCB.setActionCommand(TIER_BID_COMMAND);
			blendBidCB.setSelected(true);
			checkBox = blendBidCB;
		}
		NSwingUtils.setMargin(checkBox, new Insets(2, 0, 3, 0));
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.addActionListener(this);
		FormLayout layout = new FormLayout("right:[15dlu,default], 1dlu, center:[15dlu,default], 2dlu", "fill:pref:grow");

		JPanel panel = new JPanel(layout);
		panel.add(titleLabel, cell.xy(1, 1));
		panel.add(checkBox, cell.xy(3, 1));

		for (int index = 0; index < count; index++) {
			layout.appendColumn(ColumnSpec.decode("1dlu"));
			NColorChooserButton newButton;
			if ( isAsk ) {
				newButton = askTierButtons[index] = new NColorChooserButton();
				// As with the text color button, the chooser's own handling runs from
				// actionPerformed, so the blend logic can follow it.
				askTierButtons[index].removeActionListener(askTierButtons[index]);
				askTierButtons[index].addActionListener(this);
				askTierButtons[index].setActionCommand(TIER_ASK_COMMAND);
				askTierButtons[index].setText(Integer.toString(index + 1));
			}
			else {
				newButton = bidTierButtons[index] = new NColorChooserButton();
				bidTierButtons[index].removeActionListener(bidTierButtons[index]);
				bidTierButtons[index].addActionListener(this);
				bidTierButtons[index].setActionCommand(TIER_BID_COMMAND);
				bidTierButtons[index].setText(Integer.toString(index + 1));
			}
			layout.appendColumn(ColumnSpec.decode("fill:[20dlu,default]"));
			int column = layout.getColumnCount();
			panel.add(newButton, cell.xy(column, 1));

		}
		return panel;
	}

	private JPanel createMMColorPanel() {

		JPanel backgroundColorPane = createBackgroundColorPane();
		JPanel foregroundColorPane = createForegroundColorPane();
		// The 45/10/45 grow weights keep the foreground and background columns centred, with the
		// middle gap taking a small share of the extra width.
		FormLayout layout = new FormLayout("5px:grow(45), right:pref, 15dlu:grow(10), right:pref, 5px:grow(45)", "0px, pref, 5px:grow");

		JPanel mmColorPanel = new JPanel(layout);
		mmColorPanel.add(foregroundColorPane, cell.xy(2, 2));
		mmColorPanel.add(backgroundColorPane, cell.xy(4, 2));
		mmColorPanel.setBorder(ViewDefaults.getTitleBorder(HIGHLIGHT_STRING));
		return mmColorPanel;
	}

	private JPanel createForegroundColorPane() {
		// Header row and a 5px gap come first; the five id rows are appended as rows 3 to 7.
		FormLayout layout = new FormLayout("right:default, 3dlu, pref, 3dlu, pref", "pref, 5px");
		JPanel subPanel = new JPanel(layout);
		subPanel.add(new JLabel(FG_COLOR_STRING), this.cell.xyw(1, 1, 5, "C,C"));

		for (int index = 0; index < foregroundColorTF.length; index++) {
			JLabel label = new JLabel(NAME_STRING);
			JTextField textField = new JTextField(6);
			NColorChooserButton colorButton = new NColorChooserButton();
			this.foregroundColorTF[index] = textField;
			this.foregroundColorButtons[index] = colorButton;
			layout.appendRow(RowSpec.decode("pref"));
			int row = layout.getRowCount();
			subPanel.add(label, cell.xy(1, row));
			subPanel.add(textField, cell.xy(3, row));
			subPanel.add(colorButton, cell.xy(5, row));
		}
		return subPanel;
	}

	private JPanel createBackgroundColorPane() {
		FormLayout layout = new FormLayout("right:default, 3dlu, pref, 3dlu, pref", "pref, 5px");
		JPanel subPanel = new JPanel(layout);
		subPanel.add(new JLabel(BG_COLOR_STRING), cell.xyw(1, 1, 5, "C,C"));
		for (int index = 0; index < backgroundColorTF.length; index++) {
			JLabel label = new JLabel(NAME_STRING);
			JTextField textField = new JTextField(6);
			NColorChooserButton colorButton = new NColorChooserButton();
			this.backgroundColorTF[index] = textField;
			this.backgroundColorButtons[index] = colorButton;
			layout.appendRow(RowSpec.decode("pref"));
			int row = layout.getRowCount();
			subPanel.add(label, cell.xy(1, row));
			subPanel.add(textField, cell.xy(3, row));
			subPanel.add(colorButton, cell.xy(5, row));
		}
		return subPanel;
	}

	/**
	 * The destination colors start unchecked and disabled; loadDestinationPanel later applies the
	 * theme.
	 */
	private JPanel createDestinationTypePanel() {

		JPanel panel = new JPanel(new FormLayout("20px, right:pref, 3dlu, pref", "pref, 1px, pref, 1px, pref"));
		panel.add(floorBrokerLabel, cell.xy(2, 1));
		panel.add(upstairsBrokerLabel, cell.xy(2, 3));
		panel.add(otherLabel, cell.xy(2, 5));

		panel.add(floorButton, cell.xy(4, 1));
		panel.add(upstairsButton, cell.xy(4, 3));
		panel.add(otherButton, cell.xy(4, 5));

		initComponent(colorDestTypeCheckbox);
		colorDestTypeCheckbox.setSelected(false);
		enableDestTypeItems(false);
		colorDestTypeCheckbox.addActionListener(this);

		JPanel mainPanel = new JPanel(new FormLayout("5px, fill:pref, 5px", "0px, pref, 3dlu, pref, 5px:grow"));
		mainPanel.setBorder(ViewDefaults.getTitleBorder(DEST_TYPE_TITLE_STRING));
		mainPanel.add(colorDestTypeCheckbox, cell.xy(2, 2));
		mainPanel.add(panel, cell.xy(2, 4));
		return mainPanel;
	}

	/**
	 * The color buttons must be created before the checkboxes, because enableFieldHighlightItems
	 * touches both button arrays for each index.
	 */
	private JPanel createHightlightFieldPanel() {

		for (int i = 0, count = fieldCheckBoxs.length; i < count; i++) {
			fieldTextColorButtons[i] = new NColorChooserButton();
		}

		for (int i = 0, count = fieldCheckBoxs.length; i < count; i++) {
			fieldHighlightColorButtons[i] = new NColorChooserButton();
		}

		for (int i = 0, count = fieldCheckBoxs.length; i < count; i++) {
			JCheckBox checkbox = new JCheckBox(this.fieldStrings[i]);
			initComponent(checkbox);
			checkbox.setSelected(false);
			enableFieldHighlightItems(i, false);
			fieldCheckBoxs[i] = checkbox;
			checkbox.addActionListener(this);
		}

		JLabel fgColorLabel = new JLabel(FG_COLOR_STRING);
		JLabel bgColorLabel = new JLabel(BG_COLOR_STRING);

		// Rows start with a 0px spacer, the header and a 3dlu gap. Each field then adds a pref row
		// and a 1px row, so field i sits in row 4 + 2i.
		FormLayout layout = new FormLayout("5px, pref, 10dlu, center:pref, 10dlu, center:pref, 5px:grow", "0px, pref, 3dlu");
		
		JPanel panel = new JPanel(layout);
		panel.add(fgColorLabel, cell.xy(4, 2));
		panel.add(bgColorLabel, cell.xy(6, 2));
		for (int i = 0, count = fieldCheckBoxs.length; i < count; i++) {
			layout.appendRow(RowSpec.decode("pref"));
			int row = layout.getRowCount();

			panel.add(fieldCheckBoxs[i], cell.xy(2, row));
			panel.add(fieldTextColorButtons[i], cell.xy(4, row));
			panel.add(fieldHighlightColorButtons[i], cell.xy(6, row));
			layout.appendRow(RowSpec.decode("1px"));
		}

		panel.setBorder(ViewDefaults.getTitleBorder(HIGHLIGHT_FIELD_TITLE_STRING));
		return panel;
	}

    private void enableDestTypeItems(boolean enable) {
		floorBrokerLabel.setEnabled(enable);
		upstairsBrokerLabel.setEnabled(enable);
		otherLabel.setEnabled(enable);
		floorButton.setEnabled(enable);
		upstairsButton.setEnabled(enable);
		otherButton.setEnabled(enable);
	}
	
	/**
	 * Indexes outside the field range are ignored.
	 */
	private void enableFieldHighlightItems(int index, boolean enable) {
		if (index >= 0 && index < this.fieldCheckBoxs.length) {
		fieldTextColorButtons[index].setEnabled(enable);
        fieldTextColorButtons[index].setPaintDisabledGray(!enable);
		fieldHighlightColorButtons[index].setEnabled(enable);
        fieldHighlightColorButtons[index].setPaintDisabledGray(!enable);
		}
	}
	
	/**
	 * Linear interpolation per channel from buttons[0] to buttons[blendEndsAt - 1]. For example,
	 * red 0 to 90 with blendEndsAt 10 gives a step of 10, so tier k gets red 10*(k-1). Values are
	 * truncated toward zero when the Color is built. Past the end tier the running value stops
	 * changing, so later tiers repeat the end color. When linked, the loop stops after index
	 * length-2, so the shared last tier keeps its own color.
	 */
	private void blendTiers(NColorChooserButton[] buttons) {
		if ( buttons == null || buttons.length <= 0 )
			return;
		Color startColor = buttons[0].getColor();
		Color endColor = buttons[blendEndsAt - 1].getColor();

		float redAt = startColor.getRed();
		float greenAt = startColor.getGreen();
		float blueAt = startColor.getBlue();

		float redStep = (endColor.getRed() - redAt) / (blendEndsAt - 1);
		float greenStep = (endColor.getGreen() - greenAt) / (blendEndsAt - 1);
		float blueStep = (endColor.getBlue() - blueAt) / (blendEndsAt - 1);

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setColor(new Color((int)redAt, (int)greenAt, (int)blueAt));
			if ( i < blendEndsAt - 1 ) {
				redAt += redStep;
				greenAt += greenStep;
				blueAt += blueStep;
			}
			else if ( backgroundLinked && i == buttons.length - 2 ) {
				return; // minus 2 because background tier is always shared with last selected color.  Since
						// it must be last tier, it cannot be shared with next to last.
			}
		}

    }

	/**
	 * Dispatches on the event source, or for tier buttons on the action command. Only the first
	 * matching branch runs.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		String command = e.getActionCommand();
		if ( source == this.colorDestTypeCheckbox ) {
			enableDestTypeItems(colorDestTypeCheckbox.isSelected());
		}
		else if ( TIER_BID_COMMAND.equals(command) && source instanceof NColorChooserButton ) {
			((NColorChooserButton)source).actionPerformed(null);
			// Only the tiers that bound the blend trigger a re-blend. The last tier matches here
			// only when blendEndsAt is 10. It is then also pushed as the shared background color,
			// with the bid flag set so the bid side is not blended again.
			if ( (source == this.bidTierButtons[0] || source == this.bidTierButtons[blendEndsAt - 1]) && this.blendBidCB.isSelected() ) {
				this.blendTiers(bidTierButtons);
				if ( source == bidTierButtons[bidTierButtons.length - 1] ) { // keep all colors equal to last one when last
																				// is plaetted with new color.
					setTierBackgroundColor(bidTierButtons[bidTierButtons.length - 1].getColor(), true, false);
				}
			}
			// Linked, and the last bid tier changed: the ask side's last tier copies it. The ask
			// side is re-blended only when its blend ends at the last tier, since otherwise tier
			// 10 lies outside the graded range.
			if ( backgroundLinked && source == bidTierButtons[bidTierButtons.length - 1] ) {
				Color newColor = bidTierButtons[bidTierButtons.length - 1].getColor();
				askTierButtons[askTierButtons.length - 1].setColor(newColor);
				if ( blendAskCB.isSelected() && blendEndsAt == bidTierButtons.length ) {
					blendTiers(askTierButtons);
				}
			}
		}
		else if ( source == this.blendBidCB ) {
			if ( blendBidCB.isSelected() ) {
				blendTiers(bidTierButtons);
			}
		}
		else if ( TIER_ASK_COMMAND.equals(command) && source instanceof NColorChooserButton ) {
			((NColorChooserButton)source).actionPerformed(null);
			if ( (source == this.askTierButtons[0] || source == this.askTierButtons[blendEndsAt - 1]) && this.blendAskCB.isSelected() ) {
				this.blendTiers(askTierButtons);
				if ( source == askTierButtons[askTierButtons.length - 1] ) { // keep all colors equal to last one when last is
																				// plaetted with new color.
					setTierBackgroundColor(askTierButtons[askTierButtons.length - 1].getColor(), false, true);
				}
			}
			if ( backgroundLinked && source == askTierButtons[askTierButtons.length - 1] ) {
				Color newColor = askTierButtons[askTierButtons.length - 1].getColor();
				bidTierButtons[bidTierButtons.length - 1].setColor(newColor);
				if ( blendBidCB.isSelected() && blendEndsAt == askTierButtons.length ) {
					blendTiers(bidTierButtons);
				}
			}
		}
		else if ( source == this.blendAskCB ) {
			if ( blendAskCB.isSelected() ) {
				blendTiers(askTierButtons);
			}
		}
		else if ( source == copyBidButton ) {
			for (int i = 0; i < bidTierButtons.length; i++) {
				Color color = bidTierButtons[i].getColor();
				askTierButtons[i].setColor(color);
			}
		}
		else if ( source == copyAskButton ) {
			for (int i = 0; i < askTierButtons.length; i++) {
				Color color = askTierButtons[i].getColor();
				bidTierButtons[i].setColor(color);
			}
		}
		else if ( source == tierForegroundButton ) {
			((NColorChooserButton)source).actionPerformed(null);
			setTierForegroundColor(tierForegroundButton.getColor());
		}
		else if ( source == bgLinkButton ) {
			backgroundLinked = !backgroundLinked;
			if ( backgroundLinked ) {
				bgLinkButton.setIcon(linkIcon);
				Color newBgColor = getAverageColor(bidTierButtons[bidTierButtons.length - 1].getColor(), askTierButtons[askTierButtons.length - 1].getColor());
				setTierBackgroundColor(newBgColor, false, false);
			}
			else {
				bgLinkButton.setIcon(unlinkIcon);
			}
			tierPanel.repaint();
		}
		else if ( source == previewButton ) {
			if ( activeOptions != null ) {
				activeOptions.setUsingTemp(true);
				MMThemeColor themeColors = activeOptions.getThemeColors();

				themeColors.setPriceToSizeGradient(priceToSizeGradientSlider.getValue());
				Object endValue = priceToSizeGradientEndsTF.getValue();
				if ( endValue instanceof Integer ) {
					themeColors.setPriceToSizeGradientEndsAt(((Integer)endValue).intValue());
				}
				for (int i = 0; i < bidTierButtons.length; i++) {
					Color color = bidTierButtons[i].getColor();
					themeColors.setBidTierColor(color, i);

					color = askTierButtons[i].getColor();
					themeColors.setAskTierColor(color, i);
				}

				themeColors.setTierForegroundColor(this.tierForegroundButton.getColor());

				if (this.parentMmView != null) {
					this.parentMmView.updateTablesToCurrentView();
				}

			}
		}
		else {
			// Any remaining event is matched against the field checkboxes to enable or disable
			// that field's two color buttons.
			for (int i = 0; i < fieldCheckBoxs.length; i++) {
				if ( e.getSource() == fieldCheckBoxs[i] ) {
					enableFieldHighlightItems(i, fieldCheckBoxs[i].isSelected());
				}
			}
		}

	}

	/**
	 * Sets the text color of every tier button; their numbers 1 to 10 are drawn in it.
	 */
	private void setTierForegroundColor(Color fg) {
		for (int i = 0; i < bidTierButtons.length; i++) {
			bidTierButtons[i].setForeground(fg);
			askTierButtons[i].setForeground(fg);
		}
	}

	/**
	 * A null on one side returns the other color, and both null gives null. Channels are averaged
	 * with integer division, so 255 and 0 give 127. Alpha is not carried over.
	 */
	private Color getAverageColor(Color color1, Color color2) {
		if ( color1 == null && color2 == null )
			return null;
		if ( color1 != null && color2 == null )
			return color1;
		if ( color2 != null && color1 == null )
			return color2;
		int red = (color1.getRed() + color2.getRed()) / 2;
		int green = (color1.getGreen() + color2.getGreen()) / 2;
		int blue = (color1.getBlue() + color2.getBlue()) / 2;
		return new Color(red, green, blue);

	}

	/**
	 * Acts only when linked. Both last tiers take inColor. When the blend runs to the last tier,
	 * each side with blending on is re-blended, except the side named as the source, which its
	 * caller has just blended.
	 */
	private void setTierBackgroundColor(Color inColor, boolean bidSource, boolean askSource) {
		if ( backgroundLinked ) {

			bidTierButtons[bidTierButtons.length - 1].setColor(inColor);
			askTierButtons[askTierButtons.length - 1].setColor(inColor);
			if ( blendEndsAt == askTierButtons.length ) {// blend back ground color
				if ( !bidSource && blendBidCB.isSelected() ) {
					blendTiers(bidTierButtons);
				}
				if ( !askSource && blendAskCB.isSelected() ) {
					blendTiers(askTierButtons);
				}
			}

		}
	}

    private void initComponent(JCheckBox checkbox) {
        NSwingUtils.setMargin(checkbox, new Insets(0,0,0,0));
    }
	/**
	 * Draws a rounded rectangle around the bounding box of the registered components. The box is
	 * drawn in paintComponent, which runs before the children paint, so the buttons draw over it
	 * and only the spacing margin shows the outline.
	 */
	private class DrawAroundPanel extends JPanel {
		private static final long serialVersionUID = -5957617331815351869L;
		/**
		 * Raw list of JComponent entries; the corner lookups cast each element back to JComponent.
		 */
		private List componentList = new ArrayList();
		/**
		 * The cached corners are recomputed on the next paint only while this is true.
		 */
		private boolean pointsDirty = true;
		private Point topLeft = new Point();
		private Point bottomRight = new Point();
		private int spacingSize = 2;

		public DrawAroundPanel(LayoutManager layout) {
			super(layout);
		}

		public void addDrawAroundComponent(JComponent newComp) {
			componentList.add(newComp);
			setPointsDirty(true);
		}
		public void removeDrawAroundComponent(JComponent newComp) {
			componentList.remove(newComp);
			setPointsDirty(true);
		}

		public int getSpacingSize() {
			return spacingSize;
		}

		public void setSpacingSize(int spacingSize) {
			this.spacingSize = spacingSize;
		}

		/**
		 * A repaint is requested only when the flag changes to dirty. Clearing it from
		 * paintComponent therefore does not trigger another paint.
		 */
		public void setPointsDirty(boolean dirty) {
			if ( dirty != pointsDirty ) {
				pointsDirty = dirty;
				if ( dirty )
					this.repaint();
			}
		}

		/**
		 * Example: with topLeft (100,10), bottomRight (140,60) and spacing 2, the shape starts at
		 * (98,8) and is 42 wide and 52 high, with corner arcs of 8. With the background linked,
		 * the rectangle is also filled with the foreground color at alpha 64 of 255 before the
		 * outline is drawn.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			Graphics2D g2d = (Graphics2D)g.create();
			if ( this.pointsDirty ) {
				topLeft = getTopLeftPoint();
				bottomRight = getBottomRightPoint();
				this.setPointsDirty(false);
			}
			Shape roundRect = new RoundRectangle2D.Float(topLeft.x - spacingSize, topLeft.y - spacingSize, (bottomRight.x - topLeft.x + spacingSize),
					(bottomRight.y - topLeft.y + spacingSize), spacingSize * 4, spacingSize * 4);
			if ( backgroundLinked ) {
				Color fgColor = getForeground();
				g2d.setColor(new Color(fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue(), 64));
				g2d.fill(roundRect);
				g2d.setColor(fgColor);
				g2d.draw(roundRect);
			}
			else {
				g2d.setColor(this.getForeground());
				g2d.draw(roundRect);
			}
			g2d.dispose();
		}
		/**
		 * Any layout change marks the corners dirty, since the buttons may have moved.
		 */
		public void invalidate() {
			super.invalidate();
			pointsDirty = true;
		}

		/**
		 * Starts from the panel's own width and height and keeps the smallest offset of any
		 * registered component's screen position relative to this panel's. With no registered
		 * components it returns (width, height). getLocationOnScreen needs the components to be
		 * showing, which they are while painting.
		 */
		private Point getTopLeftPoint() {
			int x = this.getWidth();
			int y = this.getHeight();
			Point returnPoint = new Point(x, y);
			Point screenPoint = this.getLocationOnScreen();
			for (Iterator it = componentList.iterator(); it.hasNext();) {
				JComponent comp = (JComponent)it.next();
				Point compPoint = comp.getLocationOnScreen();
				x = compPoint.x - screenPoint.x;
				y = compPoint.y - screenPoint.y;
				if ( x < returnPoint.x ) {
					returnPoint.x = x;
				}
				if ( y < returnPoint.y ) {
					returnPoint.y = y;
				}
			}
			return returnPoint;
		}

		/**
		 * Keeps the largest right and bottom edges, found as screen offset plus component size.
		 * With no registered components it returns (0,0).
		 */
		private Point getBottomRightPoint() {
			int x = 0;
			int y = 0;
			Point returnPoint = new Point(x, y);
			Point screenPoint = this.getLocationOnScreen();
			for (Iterator it = componentList.iterator(); it.hasNext();) {
				JComponent comp = (JComponent)it.next();
				Point compPoint = comp.getLocationOnScreen();
				x = compPoint.x - screenPoint.x + comp.getWidth();
				y = compPoint.y - screenPoint.y + comp.getHeight();
				if ( x > returnPoint.x ) {
					returnPoint.x = x;
				}
				if ( y > returnPoint.y ) {
					returnPoint.y = y;
				}
			}
			return returnPoint;
		}

	}

	public void loadFrom(MMViewOptions viewOptions) {
		MMThemeColor themeColors = viewOptions.getThemeColors();
		loadFrom(themeColors);
	}

	/**
	 * When the radios are shown and the given theme asks for theme colors, the application's
	 * montage colors are loaded instead. A null theme becomes a fresh MMThemeColor. The radio
	 * selection follows the theme's flag. The four panel loaders then run, and updateState
	 * reapplies enabling last.
	 */
	public void loadFrom(MMThemeColor themeColors) {
        
	    if (this.showUseThemeCheckBox && themeColors != null && themeColors.isUseThemeColors()) {
            // use the application theme colors instead of the passed-in ones
            themeColors = LAFSettings.getMMThemeColors();	        
	    }
        
        if (themeColors == null) {
            themeColors = new MMThemeColor();
        }
        
        if (this.showUseThemeCheckBox && themeColors.isUseThemeColors()) {
            this.useThemeSchemeRadio.setSelected(true);
        }
        else {
            this.useThisSchemeRadio.setSelected(true);
        }
        
        loadTierPanel(themeColors);
        loadMMColorPanel(themeColors);
        loadDestinationPanel(themeColors);
        loadFieldsPanel(themeColors);

        updateState();
	}

	/**
	 * blendEndsAt is assigned before the slider is set, so the slider listener sees no change and
	 * does not re-blend the colors loaded below. setSelected on the blend checkboxes fires no
	 * action event either, so the stored tier colors appear exactly as saved.
	 */
	private void loadTierPanel(MMThemeColor themeColors) {

		priceToSizeGradientEndsTF.setValue(themeColors.getPriceToSizeGradientEndsAt());

		priceToSizeGradientSlider.setValue(themeColors.getPriceToSizeGradient());

		blendEndsAt = themeColors.getBlendEndsAt();
		blendEndsAtSlider.setValue(blendEndsAt);

		blendAskCB.setSelected(themeColors.isBlendAsk());
		blendBidCB.setSelected(themeColors.isBlendBid());
		for (int index = 0; index < askTierButtons.length; index++) {
			askTierButtons[index].setColor(themeColors.getAskTierColor(index, false));
		}

		for (int index = 0; index < bidTierButtons.length; index++) {
			this.bidTierButtons[index].setColor(themeColors.getBidTierColor(index, false));
		}

		backgroundLinked = themeColors.isLastTierColorLinked();
		if ( backgroundLinked ) {
			bgLinkButton.setIcon(linkIcon);
		}
		else {
			bgLinkButton.setIcon(unlinkIcon);
		}
		// The chosen color is also applied to the text of every tier button, so the tiers show it
		// straight away.
		this.tierForegroundButton.setColor(themeColors.getTierForegroundColor());
		setTierForegroundColor(themeColors.getTierForegroundColor());
	}

	/**
	 * Each of the five rows on each side takes its id text from the theme's array at the same
	 * index, and its color from the matching indexed getter.
	 */
	private void loadMMColorPanel(MMThemeColor themeColors) {
		String[] idList = null;
		// foreground ids
		idList = themeColors.getForegroundIDs();
		for (int index = 0; index < foregroundColorTF.length; index++) {
			String id = idList[index];
			foregroundColorTF[index].setText(id);
			foregroundColorButtons[index].setColor(themeColors.getForegroundColor(index));
		}

		// highlighted ids
		idList = themeColors.getHilitedIDs();
		for (int index = 0; index < backgroundColorTF.length; index++) {
			String id = idList[index];
			this.backgroundColorTF[index].setText(id);
			this.backgroundColorButtons[index].setColor(themeColors.getHilightColor(index));
		}

	}

	private void loadDestinationPanel(MMThemeColor themeColors) {
		colorDestTypeCheckbox.setSelected(themeColors.isColorDestType());
		// Enabling here follows only the checkbox; the later updateState call also applies the
		// theme-choice rule.
		enableDestTypeItems(colorDestTypeCheckbox.isSelected());

		floorButton.setColor(themeColors.getFloorBrokerColor());
		upstairsButton.setColor(themeColors.getUpstairsBrokerColor());
		otherButton.setColor(themeColors.getOtherBrokerColor());
	}

	/**
	 * Colors are set for all eight fields whether or not they are checked, so unchecked fields
	 * keep their colors for when they are turned back on.
	 */
	private void loadFieldsPanel(MMThemeColor themeColors) {
		for (int i = 0, count = fieldCheckBoxs.length; i < count; i++) {
			fieldTextColorButtons[i].setColor(themeColors.getFieldTextColor(i));
		}

		for (int i = 0, count = fieldCheckBoxs.length; i < count; i++) {
			fieldHighlightColorButtons[i].setColor(themeColors.getFieldHighlightColor(i));
		}

		for (int i = 0, count = fieldCheckBoxs.length; i < count; i++) {
			boolean checked = themeColors.getFieldEnabled(i);
			fieldCheckBoxs[i].setSelected(checked);
			enableFieldHighlightItems(i, checked);
		}
	}

	public void saveTo(MMViewOptions viewOptions) {
		MMThemeColor themeColors = viewOptions.getThemeColors();
		saveTo(themeColors);
	}

	/**
	 * The theme flag is written before the four panel savers, and it is true only when the radios
	 * are shown and the theme radio is selected.
	 */
	public void saveTo(MMThemeColor themeColors) {
        boolean useThemeColors = this.isUseThemeColorScheme();

        themeColors.setUseThemeColors(useThemeColors);
        
        saveTierPanel(themeColors);
        saveMMColorPanel(themeColors);
        saveDestinationPanel(themeColors);
        saveFieldsPanel(themeColors);
	}

	private void saveTierPanel(MMThemeColor themeColors) {

		themeColors.setPriceToSizeGradient(priceToSizeGradientSlider.getValue());
		Object endValue = priceToSizeGradientEndsTF.getValue();
		// Any non-Integer content, including no value, is saved as 10.
		if ( endValue instanceof Integer ) {
			themeColors.setPriceToSizeGradientEndsAt(((Integer)endValue).intValue());
		}
		else {
			themeColors.setPriceToSizeGradientEndsAt(10);
		}

		for (int i = 0; i < this.bidTierButtons.length; i++) {
			themeColors.setBidTierColor(bidTierButtons[i].getColor(), i);
			themeColors.setAskTierColor(askTierButtons[i].getColor(), i);
		}
		// The field is saved rather than the slider; the two agree once the slider has settled.
		themeColors.setBlendEndsAt(blendEndsAt);
		themeColors.setBlendBid(blendBidCB.isSelected());
		themeColors.setBlendAsk(blendAskCB.isSelected());
		themeColors.setTierForegroundColor(tierForegroundButton.getColor());
		themeColors.setLastTierColorLinked(backgroundLinked);
	}

	/**
	 * The id lists are cleared and rebuilt from the non-empty text fields. Each id is padded with
	 * trailing spaces to at least four characters and upper-cased, so "ab" is stored as "AB  ",
	 * and longer ids are only upper-cased. The colors of all five slots are stored whether or not
	 * their id is empty.
	 */
	private void saveMMColorPanel(MMThemeColor themeColors) {
		themeColors.removeAllHilited();

		for (int i = 0; i < backgroundColorTF.length; i++) {
			if ( backgroundColorTF[i] != null ) {
				String upperCaseText = null;
				String text = backgroundColorTF[i].getText();
				if ( text != null && text.length() > 0 ) {
					while (text.length() < 4) {
						text += " ";
					}
					upperCaseText = text.toUpperCase();
					Color color = backgroundColorButtons[i].getColor();
					themeColors.addHilitedID(upperCaseText, color, i);
				}
			}
		}
		for (int i = 0; i < this.backgroundColorButtons.length; i++) {
			Color color = this.backgroundColorButtons[i].getColor();
			themeColors.setHiliteColor(color, i);
		}

		themeColors.removeAllForegroundColors();

		for (int i = 0; i < foregroundColorTF.length; i++) {
			if ( foregroundColorTF[i] != null ) {
				String upperCaseText = null;
				String text = foregroundColorTF[i].getText();
				if ( text != null && text.length() > 0 ) {
					while (text.length() < 4) {
						text += " ";
					}
					upperCaseText = text.toUpperCase();
					Color color = foregroundColorButtons[i].getColor();
					themeColors.addForegroundColorID(upperCaseText, color, i);
				}
			}
		}
		for (int i = 0; i < this.foregroundColorButtons.length; i++) {
			Color color = this.foregroundColorButtons[i].getColor();
			themeColors.setForegroundColor(color, i);
		}

	}

	/**
	 * The three broker colors are saved even when destination coloring is off, so they survive
	 * toggling the checkbox.
	 */
	private void saveDestinationPanel(MMThemeColor themeColors) {
		themeColors.setColorDestType(colorDestTypeCheckbox.isSelected());
		themeColors.setFloorBrokerColor(floorButton.getColor());
		themeColors.setUpstairsBrokerColor(upstairsButton.getColor());
		themeColors.setOtherBrokerColor(otherButton.getColor());
	}

	/**
	 * Each field's enabled flag, text color and highlight color are stored at the same index as
	 * the field.
	 */
	private void saveFieldsPanel(MMThemeColor themeColors) {
		for (int i = 0; i < fieldCheckBoxs.length; i++) {
			themeColors.setFieldEnable(i, fieldCheckBoxs[i].isSelected());
			Color fg = fieldTextColorButtons[i].getColor();
			Color bg = fieldHighlightColorButtons[i].getColor();
			themeColors.setFieldTextColor(i, fg);
			themeColors.setFieldHighlightColor(i, bg);
		}
	}

}
