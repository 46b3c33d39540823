package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import java.awt.Dimension;
import java.awt.Insets;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class provides the Custom Order Defaults dialog.
 * 
 */
public class CustomOrderDefaultsDialog extends NDialog implements CustomDefaultsEditor, SymbolTextFieldChangedListener, OCDataReceivedListener {

	/**
	 * This icon is loaded once and shared by every clear button.
	 */
	private static final Icon clearDefaultIcon = ImageUtil.loadImageIcon(
			"/com/rentazo/fa/resources/images/SVG/gcleardefault.svg", 12);

	// Button vector
	private Vector<JButton> clearDefaultButtonVector = new Vector<JButton>();

	// Order Defaults JFormattedTextFields
	private JFormattedTextField sizeFTF;
	private JFormattedTextField displaySizeFTF;

	// Order Defaults JCheckboxes
	private JCheckBox sizeCkB;
	private JCheckBox displaySizeCkB;

	// Increments JFormattedTextFields
	private JFormattedTextField decimalPriceAdjustIncrementFTF;
	private JFormattedTextField priceIncrementMultiplierFTF;
	private JFormattedTextField sizeAdjustIncrementFTF;
	private JFormattedTextField sizeIncrementMultiplierFTF;

	// Increments JCheckboxes
	private JCheckBox decimalPriceAdjustIncrementCkB;
	private JCheckBox priceIncrementMultiplierCkB;
	private JCheckBox sizeAdjustIncrementCkB;
	private JCheckBox sizeIncrementMultiplierCkB;

	// Action variable; 1 shows the check box column
	private int action = 0;

	private final CellConstraints cc = new CellConstraints();

	// number used in the next clear default button's name
	private int	buttonNum = 1;

    private FXOrderDefaultsPanel fxOrderDefaultsPanel;

   /**
	 * Returns an order defaults panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getOrderDefaultsPanel() {

		PanelBuilder pB = null;
		// With action equal to 1, the checkbox sits in column 2, so the label, field and button
		// move two columns right (4, 6 and 8 instead of 2, 4 and 6). Any other value of action
		// drops the checkbox column.
		if (action == 1) {
			// Options panels get only the size row. The display size row is added only for other
			// panel types.
			if (isOptionsPanel()) {
				// Components go in even-numbered columns and rows, and the odd ones are fixed dlu
				// gaps. The default:grow label column takes any extra width.
				FormLayout fL = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(sizeCkB, cc.xy(2, 2));
				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(4, 2));
				pB.add(sizeFTF, cc.xy(6, 2));

				// Each clear button is tied to the field it clears. The caller adds it to
				// clearDefaultButtonVector, because getClearDefaultButton does not.
				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(8, 2));

			} else {
				FormLayout fL = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(sizeCkB, cc.xy(2, 2));
				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(4, 2));
				pB.add(sizeFTF, cc.xy(6, 2));

				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(8, 2));

				pB.add(displaySizeCkB, cc.xy(2, 4));
				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISPLAY_SIZE), cc.xy(4, 4));
				pB.add(displaySizeFTF, cc.xy(6, 4));

				b = getClearDefaultButton(displaySizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(8, 4));
			}

		} else {
			if (isOptionsPanel()) {
				FormLayout fL = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(2, 2));
				pB.add(sizeFTF, cc.xy(4, 2));

				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(6, 2));

			} else {
				FormLayout fL = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
						"2dlu, default, 2dlu, default, 2dlu");

				pB = new PanelBuilder(fL);
				pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_ORDER_DEFAULTS));

				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE), cc.xy(2, 2));
				pB.add(sizeFTF, cc.xy(4, 2));

				JButton b = getClearDefaultButton(sizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(6, 2));

				pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DISPLAY_SIZE), cc.xy(2, 4));
				pB.add(displaySizeFTF, cc.xy(4, 4));

				b = getClearDefaultButton(displaySizeFTF, "[exchange]");
				clearDefaultButtonVector.add(b);
				pB.add(b, cc.xy(6, 4));
			}
		}

		// pB is never null here, because every branch assigns it.
		return pB.getPanel();
	}


	/**
	 * fxOrderDefaultsPanel must be assigned before this is called, or it throws a
	 * NullPointerException.
	 */
	private JComponent getOrderDefaultsPanelFx() {
		return fxOrderDefaultsPanel.getOrderDefaultsPanelFx();
	}

   /**
	 * Returns a new button
	 * 
	 * @return JButton
	 */
	private JButton getClearDefaultButton(JComponent c, String defSymKey) {
		// buttonNum goes up once per button, so button names follow build order. Building the
		// panels again keeps counting and appends more buttons to the vector instead of replacing
		// them.
		JButton b = getClearDefaultButton2(buttonNum, c, defSymKey);
		buttonNum++;

		// The listener is attached only here, so buttons made directly through
		// getClearDefaultButton2 do nothing when clicked.
		ClearDefaultButtonActionListener l = new ClearDefaultButtonActionListener(this, c, defSymKey);
		b.addActionListener(l);

		return b;
	}

	/**
	 * This is static so it can build a button without a dialog instance. The caller supplies the
	 * number used in the name, and c and defSymKey are not used here.
	 */
	public static JButton getClearDefaultButton2(int buttonNum, JComponent c, String defSymKey) {
		JButton b = new JButton(clearDefaultIcon);

		// The same preferred and minimum size, with zero margins, keeps every clear button a fixed
		// 24 by 24 square.
		Dimension dim = new Dimension(24, 24);
		b.setPreferredSize(dim);
		b.setMinimumSize(dim);

		NSwingUtils.setMargin(b, new Insets(0, 0, 0, 0));
		b.setVerticalAlignment(SwingConstants.CENTER);
		b.setHorizontalAlignment(SwingConstants.CENTER);
		b.setVerticalTextPosition(SwingConstants.CENTER);
		b.setHorizontalTextPosition(SwingConstants.CENTER);

		b.setName("button.clear.default." + buttonNum + ".name");
		
		b.setToolTipText(OrderEntryStrings.CUSTOM_DEFAULT_CLEAR_DEFAULTS);
		// Buttons always start disabled, and nothing in this method enables them.
		b.setEnabled(false);

		return b;
	}

	/**
	 * Returns the increments panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getIncrementsPanel() {

		PanelBuilder pB = null;
		if (action == 1) {
			// This uses the same column scheme as the order defaults panel, with four component
			// rows at 2, 4, 6 and 8.
			FormLayout fL = new FormLayout("5dlu, default, 2dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
					"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");
			pB = new PanelBuilder(fL);
			pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INCREMENTS));

			pB.add(decimalPriceAdjustIncrementCkB, cc.xy(2, 2));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DECIMAL_PRICE_ADJUST_INCREMENT), cc.xy(4, 2));
			pB.add(decimalPriceAdjustIncrementFTF, cc.xy(6, 2));

			JButton b = getClearDefaultButton(decimalPriceAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 2));

			pB.add(priceIncrementMultiplierCkB, cc.xy(2, 4));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_PRICE_INCREMENT_MULTIPLIER), cc.xy(4, 4));
			pB.add(priceIncrementMultiplierFTF, cc.xy(6, 4));

			b = getClearDefaultButton(priceIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 4));

			pB.add(sizeAdjustIncrementCkB, cc.xy(2, 6));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_ADJUST_INCREMENT), cc.xy(4, 6));
			pB.add(sizeAdjustIncrementFTF, cc.xy(6, 6));

			b = getClearDefaultButton(sizeAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 6));

			pB.add(sizeIncrementMultiplierCkB, cc.xy(2, 8));
			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_INCREMENT_MULTIPLIER), cc.xy(4, 8));
			pB.add(sizeIncrementMultiplierFTF, cc.xy(6, 8));

			b = getClearDefaultButton(sizeIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(8, 8));

		} else {
			FormLayout fL = new FormLayout("5dlu, default:grow, 5dlu, default, 1dlu, default, 5dlu",
					"2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu");

			pB = new PanelBuilder(fL);
			pB.getPanel().setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INCREMENTS));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_DECIMAL_PRICE_ADJUST_INCREMENT), cc.xy(2, 2));
			pB.add(decimalPriceAdjustIncrementFTF, cc.xy(4, 2));

			JButton b = getClearDefaultButton(decimalPriceAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 2));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_PRICE_INCREMENT_MULTIPLIER), cc.xy(2, 4));
			pB.add(priceIncrementMultiplierFTF, cc.xy(4, 4));

			b = getClearDefaultButton(priceIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 4));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_ADJUST_INCREMENT), cc.xy(2, 6));
			pB.add(sizeAdjustIncrementFTF, cc.xy(4, 6));

			b = getClearDefaultButton(sizeAdjustIncrementFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 6));

			pB.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_SIZE_INCREMENT_MULTIPLIER), cc.xy(2, 8));
			pB.add(sizeIncrementMultiplierFTF, cc.xy(4, 8));

			b = getClearDefaultButton(sizeIncrementMultiplierFTF, "[exchange]");
			clearDefaultButtonVector.add(b);
			pB.add(b, cc.xy(6, 8));
		}

		return pB.getPanel();
	}

	/**
	 * Returns an add'l defaults panel.
	 * 
	 * @return JPanel
	 */
	private JPanel getAdvancedOrderDefaultsPanel() {
		// Options is tested first, so a panel that also counts as futures or UDS gets the options
		// layout. Futures and UDS panels share one layout.
		if (isOptionsPanel()) {
			return getAdvancedOptionsPanel();
		} else if (isFuturesPanel() || isUDSPanel()) {
			return getAdvancedFuturesPanel();
		} else {
			return getAdvancedStockPanel();
		}
	}

}
