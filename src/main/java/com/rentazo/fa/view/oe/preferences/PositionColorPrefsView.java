/*
 * Builds a Swing panel where the user picks how position rows are coloured and sets six colours:
 * P&L text and background for positive and negative values, plus text and background for the other
 * fields. The constructor calls initComponents, which lays out the controls through getColorView
 * and then loads the given colours into the chooser buttons. The getters read the live radio
 * selection and button colours, so a caller reads them after the user has made changes. main shows
 * the panel in a frame on its own.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;

@SuppressWarnings("serial")
public class PositionColorPrefsView extends View {

	/**
	 * Loaded once when the class loads and shared by every instance; getString throws
	 * MissingResourceException for any key the bundle lacks.
	 */
	private static ResourceBundle colorResources =
		ResourceBundle.getBundle(OEColorDefaultsBundle.class.getName());
	
	private static final String USE_ORDER_COLORS_STRING = "Use P&L colors for all fields in a row";
	private static final String USE_CUSTOM_COLORS_STRING = "Use P&L colors for only the primary position fields";
	private static final String USE_OTHER_COLORS_STRING = "and use these colors for all other fields";
	private static final String TEXT_COLOR_STRING = "Field Text";
	private static final String BACKGROUND_COLOR_STRING = "Field Background";

	/**
	 * getColorView puts these two in one ButtonGroup, so exactly one is selected once the panel is
	 * built.
	 */
	private JRadioButton colorWholeRowRB = new JRadioButton(USE_ORDER_COLORS_STRING);
	private JRadioButton colorPartialRowRB = new JRadioButton(USE_CUSTOM_COLORS_STRING);
	
	/**
	 * These two sit under the "and use these colors for all other fields" label; the four P&L
	 * buttons below sit in the Profit and Loss section.
	 */
	private NColorChooserButton partialFgColorButton = new NColorChooserButton();
	private NColorChooserButton partialBgColorButton = new NColorChooserButton();
	private NColorChooserButton negTextPLColorButton = new NColorChooserButton();
	private NColorChooserButton posTextPLColorButton = new NColorChooserButton();
	private NColorChooserButton negBackPLColorButton = new NColorChooserButton();
	private NColorChooserButton posBackPLColorButton = new NColorChooserButton();

	private Component parent = null;
	
	public PositionColorPrefsView(Component parent,
			boolean colorWholeRow,
			Color otherFgColor,
			Color otherBgColor,
			Color fgPLPosColor,
			Color fgPLNegColor,
			Color bgPLPosColor,
			Color bgPLNegColor) {
		this.parent = parent;
		
		try {

			initComponents(colorWholeRow,
					otherFgColor,
					otherBgColor,
					fgPLPosColor,
					fgPLNegColor,
					bgPLPosColor,
					bgPLNegColor);			

			setVisible(true);

		} catch (Exception ex) {}
	}

	public void initComponents(boolean colorWholeRow,
			Color otherFgColor,	Color otherBgColor,	Color fgPLPosColor,	Color fgPLNegColor,	Color bgPLPosColor,	Color bgPLNegColor) throws Exception {

		setName(colorResources.getString("OECDV_Title"));

		// The chooser buttons are fields, so colours set after the layout is built still show in
		// the placed buttons.
		JPanel colorView = getColorView(colorWholeRow);

		partialFgColorButton.setColor(otherFgColor);
		partialBgColorButton.setColor(otherBgColor);
		
		negTextPLColorButton.setColor(fgPLNegColor);
		posTextPLColorButton.setColor(fgPLPosColor);
		negBackPLColorButton.setColor(bgPLNegColor);
		posBackPLColorButton.setColor(bgPLPosColor);

		// The outer 5px columns and top row pad the colour section at cell 2,2; the growing last
		// row takes spare height, so the section stays at the top.
		JPanel mainPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "5px, default, 5px:grow"));

		mainPanel.add(colorView, "2,2");

		setLayout(new BorderLayout());
		add(mainPanel);

	}
	
	private JPanel getColorView(boolean colorWholeRow) {
		ButtonGroup rbGroup = new ButtonGroup();
		rbGroup.add(colorWholeRowRB);
		rbGroup.add(colorPartialRowRB);

		NSwingUtils.setMargin(colorWholeRowRB, new Insets(0, 0, 0, 0));
		NSwingUtils.setMargin(colorPartialRowRB, new Insets(0, 0, 0, 0));

		// Seeds the pair from the caller's flag; false selects the partial-row option, so neither
		// button starts unselected.
		if (colorWholeRow) {
			colorWholeRowRB.setSelected(true);
		} else {
			colorPartialRowRB.setSelected(true);
		}

		JLabel ngPLColorLabel = new JLabel(colorResources.getString("OECDV_ForegroundNegativePL_Label"));
		JLabel posPLColorLabel = new JLabel(colorResources.getString("OECDV_ForegroundPositivePL_Label"));
		JLabel negBGPLColorLabel = new JLabel(colorResources.getString("OECDV_BackgroundNegativePL_Label"));
		JLabel posBGPLColorLabel = new JLabel(colorResources.getString("OECDV_BackgroundPositivePL_Label"));

		negTextPLColorButton.setToolTipText(colorResources.getString("OECDV_NegativePandLColorToolTip"));
		posTextPLColorButton.setToolTipText(colorResources.getString("OECDV_PositivePandLColorToolTip"));
		negBackPLColorButton.setToolTipText(colorResources.getString("OECDV_BackgroundNegativePLToolTip"));
		posBackPLColorButton.setToolTipText(colorResources.getString("OECDV_BackgroundPositivePLToolTip"));

		CellConstraints cell = new CellConstraints();
		// Columns 3 and 7 are right-aligned labels, with their buttons in columns 5 and 9; column
		// 2 is a 25px indent and column 10 absorbs extra width. Rows 2 to 16 hold the heading, the
		// P&L text and background rows (4, 6), the two radios (8, 10), the "other" label (12) and
		// the other colour rows (14, 16).
		JPanel panelView = new JPanel(new FormLayout("3dlu, 25px, right:[100px,default], 2dlu, default, " +
				"20dlu, right:default, 2dlu, default, 60px:grow",
				"0dlu,  default, 3dlu, default, 1dlu, default, 20dlu, default, 8dlu, default, 1px, default, 5dlu, default, 1dlu, default, 5dlu"));

		//Add the components to the panel

		//Profit and loss colors
		panelView.add(new JLabel("Profit and Loss Colors"), cell.xyw(2, 2, 8, "L,C"));
		// Positive values use the left label and button columns (3, 5) and negative values the
		// right ones (7, 9), with text colours on row 4 and backgrounds on row 6.
		panelView.add(posPLColorLabel, cell.xy(3, 4));
		panelView.add(posTextPLColorButton, cell.xy(5, 4));
		panelView.add(posBGPLColorLabel, cell.xy(3, 6));
		panelView.add(posBackPLColorButton, cell.xy(5, 6));
		panelView.add(ngPLColorLabel, cell.xy(7, 4));
		panelView.add(negTextPLColorButton, cell.xy(9, 4));
		panelView.add(negBGPLColorLabel, cell.xy(7, 6));
		panelView.add(negBackPLColorButton, cell.xy(9, 6));

		//radiobuttons
		panelView.add(colorWholeRowRB, cell.xyw(2, 8, 8, "L,C"));
		panelView.add(colorPartialRowRB, cell.xyw(2, 10, 8, "L,C"));

		//other colors
		panelView.add(new JLabel(USE_OTHER_COLORS_STRING), cell.xyw(3, 12, 7, "L,C"));
		panelView.add(new JLabel(TEXT_COLOR_STRING), cell.xy(3, 14));
		panelView.add(partialFgColorButton, cell.xy(5, 14));
		panelView.add(new JLabel(BACKGROUND_COLOR_STRING), cell.xy(3, 16));
		panelView.add(partialBgColorButton, cell.xy(5, 16));


		panelView.setBorder(ViewUtil.getTitleBorder("Row Colors"));

		return panelView;
	}

	/**
	 * True for whole-row colouring and false for partial-row colouring, since the group keeps one
	 * of the two selected.
	 */
	public boolean getColorWholeRow() {
		return colorWholeRowRB.isSelected();
	}

	/**
	 * Returns the colour currently in the button, including user changes, not the value passed to
	 * the constructor.
	 */
	public Color getForegroundColor() {
		return partialFgColorButton.getColor();
	}

	public Color getBackgroundColor() {
		return partialBgColorButton.getColor();
	}

	public Color getPositiveForegroundColor() {
		return posTextPLColorButton.getColor();
	}

	public Color getNegativeForegroundColor() {
		return negTextPLColorButton.getColor();
	}
	
	public Color getPositiveBackgroundColor() {
		return posBackPLColorButton.getColor();
	}
	
	public Color getNegativeBackgroundColor() {
		return negBackPLColorButton.getColor();
	}

	
	public static void main(String[] args) {
        try {
           
            // The look and feel must be set before any component is created for it to take effect;
            // if this fails, the default one stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
        	
        }

        JFrame frame = new JFrame();

        boolean colorWholeRow = false;
        Color fgColor = Color.BLACK;
        Color bgColor = Color.CYAN;
        Color fg2Color = Color.BLUE;
        Color bg2Color = Color.RED;
        

        // The demo reuses black and cyan as both the other-field colours and the positive P&L
        // colours, with blue and red for negative text and background.
        PositionColorPrefsView view = new PositionColorPrefsView(frame, colorWholeRow, fgColor, bgColor,
        		fgColor, fg2Color, bgColor, bg2Color);

        frame.getContentPane().setLayout(new BorderLayout());

        frame.getContentPane().add(view,BorderLayout.CENTER);

        frame.pack();
        frame.setVisible(true);

    }
}
