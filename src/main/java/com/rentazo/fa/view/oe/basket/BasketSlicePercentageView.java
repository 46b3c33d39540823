/*
 * A form panel that collects one slice: a name prefilled with the current time, an editable
 * percentage combo that defaults to 100, radio buttons choosing between leaves and original
 * quantity, and a read-only wrapped prompt. addComponents calls the create methods, which both lay
 * out the sub-panels and assign the fields that the getters read, so the getters depend on
 * construction having finished. Most sizes pass through ScaleUtil.deriveSize so they scale with
 * the display.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class BasketSlicePercentageView extends JPanel {

	public static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String NAME_STRING = theStringBundle.getString("BSPV_Name");
	protected static final String PERCENT_STRING = theStringBundle.getString("BSPV_Percent");
	protected static final String SLICE_QUANTITY_TITLE = theStringBundle.getString("BSV_SliceQuantity_Title");
	protected static final String LEAVES_STRING = theStringBundle.getString("BSPV_SliceQuantity_Leaves");
	protected static final String ORIGINAL_STRING = theStringBundle.getString("BSV_SliceQuantity_Original");
	protected static final String NO_GREATERTHAN_ORIGINAL_PROMPT = theStringBundle.getString("BSV_NoGreaterthanOriginal_prompt");
	protected static Font basketFont = FontList.getMasterList().getFont("Basket");

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The pattern gives
	 * 24-hour hours and minutes, e.g. 14:05.
	 */
	private static final ThreadLocal<DateFormat> DATE_FORMAT = new ThreadLocal<DateFormat>() {
		protected DateFormat initialValue() {
			return new SimpleDateFormat("HH:mm");
		}
	};

	/**
	 * These are the preset choices; because the combo is editable, other values can be typed.
	 */
	protected static final String[] defaultPercentages = { "25", "50", "75", "100" };

	protected JTextField nameTF;
    protected JComboBox percentCB;
	protected JRadioButton unslicedQuantity;
	protected JRadioButton originalQuantity;

	/**
	 * Fixed 3-pixel padding around the name and percent rows that is not scaled, unlike the
	 * 20-unit outer border.
	 */
	protected static final int emptyBorderBuffer = 3;

	public BasketSlicePercentageView() {
		addComponents();
	}

	/**
	 * The name and percent rows are stacked at the top, the quantity choice sits in the centre and
	 * the prompt at the bottom.
	 */
	protected void addComponents() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		JPanel namePanel = createNamePanel();
		JPanel percentPanel = createPercentPanel();
		JPanel sliceQuantityPanel = createSliceQuantityPanel();
		JPanel promptPanel = createPromptPanel();
		JPanel topPanel = new JPanel(new BorderLayout());
		topPanel.add(namePanel, BorderLayout.NORTH);
		topPanel.add(percentPanel, BorderLayout.SOUTH);
		topPanel.setBorder(new EmptyBorder(emptyBorderBuffer, emptyBorderBuffer, emptyBorderBuffer, emptyBorderBuffer));
		mainPanel.setBorder(new EmptyBorder(
				ScaleUtil.deriveSize(20),
				ScaleUtil.deriveSize(20),
				ScaleUtil.deriveSize(20),
				ScaleUtil.deriveSize(20)));
		mainPanel.add(topPanel, BorderLayout.NORTH);
		mainPanel.add(sliceQuantityPanel, BorderLayout.CENTER);
		mainPanel.add(promptPanel, BorderLayout.SOUTH);
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);
	}

	protected JPanel createNamePanel() {
		JPanel namePanel = new JPanel(new BorderLayout());
		JLabel sliceNameLabel = new JLabel(NAME_STRING);
		sliceNameLabel.setFont(basketFont);
		Dimension dim = sliceNameLabel.getPreferredSize();
		// The label keeps its natural height but gets a fixed scaled width of 75. The percent
		// label uses the same width, so both input fields start at the same x.
		dim.setSize(ScaleUtil.deriveSize(75), dim.height);
		sliceNameLabel.setPreferredSize(dim);
		nameTF = new JTextField();
		nameTF.setFont(basketFont);
		dim = nameTF.getPreferredSize();
		nameTF.setPreferredSize(new Dimension(ScaleUtil.deriveSize(125), dim.height));
		// At 14:05 the text becomes "14:05 " followed by the localized wave word. selectAll lets
		// the first keystroke replace the default.
		nameTF.setText(DATE_FORMAT.get().format(new Date()) + ' ' + theStringBundle.getString("Wave_Str"));
		nameTF.selectAll();
		namePanel.add(sliceNameLabel, BorderLayout.WEST);
		namePanel.add(nameTF, BorderLayout.CENTER);
		return namePanel;
	}

	protected JPanel createPercentPanel() {
		JPanel percentPanel = new JPanel();
		BoxLayout boxLayout = new BoxLayout(percentPanel, BoxLayout.X_AXIS);
		percentPanel.setLayout(boxLayout);

		JLabel percentLabel = new JLabel(PERCENT_STRING);
		percentLabel.setFont(basketFont);
		Dimension labelDim = percentLabel.getPreferredSize();
		labelDim.setSize(ScaleUtil.deriveSize(75), labelDim.height);
		percentLabel.setPreferredSize(labelDim);

		percentCB = new JComboBox(defaultPercentages);
		percentCB.setEditable(true);
		// This matches the last preset, so the list opens on the 100 entry.
		percentCB.setSelectedItem("100");
		percentCB.setFont(basketFont);
		Dimension prefSize = percentCB.getPreferredSize();
		// The preferred width and the maximum width are both a scaled 50, so BoxLayout cannot
		// stretch the combo. The glue added after it absorbs the spare width.
		prefSize.width = ScaleUtil.deriveSize(50);
		percentCB.setPreferredSize(prefSize);
		percentCB.setMaximumSize(new Dimension(ScaleUtil.deriveSize(50), ScaleUtil.deriveSize(500)));

		percentPanel.add(percentLabel);
		percentPanel.add(percentCB);
		percentPanel.add(Box.createHorizontalGlue());
		return percentPanel;
	}

	protected JPanel createPromptPanel() {
		JPanel promptPanel = new JPanel();
		JTextArea promptText = new JTextArea(NO_GREATERTHAN_ORIGINAL_PROMPT);
		promptText.setEditable(false);
		promptText.setWrapStyleWord(true);
		promptText.setLineWrap(true);
		// Matching the panel background makes the text area read like a label.
		promptText.setBackground(promptPanel.getBackground());
		promptText.setFont(basketFont);
		promptPanel.add(promptText);
		Dimension dim = promptText.getPreferredSize();
		// room for two lines of wrapped text
		dim.height *= 2;
		// The extra 5 pixels are slack beyond the doubled single-line height. Because the width is
		// fixed at a scaled 200, longer prompts wrap, and setting the same minimum, preferred and
		// maximum size pins the area.
		dim.height += 5;
		dim.width = ScaleUtil.deriveSize(200);
		promptText.setPreferredSize(dim);
		promptText.setMinimumSize(dim);
		promptText.setMaximumSize(dim);
		return promptPanel;
	}

	protected JPanel createSliceQuantityPanel() {
		JPanel sliceQuantityPanel = new JPanel(new GridLayout(2, 1));
		sliceQuantityPanel.setOpaque(false);
		sliceQuantityPanel.setBorder(ViewDefaults.getTitleBorder(SLICE_QUANTITY_TITLE));

		// Both buttons share one ButtonGroup, so exactly one stays selected once the default below
		// is set.
		originalQuantity = new JRadioButton(ORIGINAL_STRING);
		originalQuantity.setFont(basketFont);
		unslicedQuantity = new JRadioButton(LEAVES_STRING);
		unslicedQuantity.setFont(basketFont);

		ButtonGroup radioGroup = new ButtonGroup();
		radioGroup.add(unslicedQuantity);
		radioGroup.add(originalQuantity);

		sliceQuantityPanel.add(unslicedQuantity);
		sliceQuantityPanel.add(originalQuantity);

		// Leaves is the default, so isOriginalQuantity is false unless the user picks original.
		unslicedQuantity.setSelected(true);

		return sliceQuantityPanel;
	}

	public String getSliceName() {
		return nameTF.getText();
	}

	/**
	 * The selected item of the editable combo is read as text and returned as entered, with no
	 * scaling to a fraction. If parsing throws, the exception is swallowed and 0 is returned.
	 */
	public double getSlicePercentage() {
		double percent = 0;
		String percentString = (String) percentCB.getSelectedItem();
		try {
			percent = Util.parseDouble(percentString);
		} catch (Exception e) {
			// ignore
		}
		return percent;
	}

	/**
	 * False means the leaves option is selected, because the two buttons are grouped.
	 */
	public boolean isOriginalQuantity() {
		return originalQuantity.isSelected();
	}
}
