package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEColorDefaults.COLOR_TYPE;
import com.rentazo.fa.data.oe.OEColorDefaults.TRADE_BUTTON;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.lang.OEColorDefaultsBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColorChooserButton;
import com.rentazo.fa.view.common.ui.NColoredButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Preferences panel for editing the background and foreground colours of the
 * trade buttons, with an example button showing the selected colours.
 */
@Deprecated
final class OrderButtonColorPreferencesPanel extends AbstractColorPreferencesPanel {
	/** The set of strings used by this class. */
	private static final ResourceBundle stringBundle = ResourceBundle.getBundle(OEColorDefaultsBundle.class.getName());

	/** Example of buy button with particular color. */
	private final NColoredButton buyExample = new NColoredButton(OrderEntryStrings.BUY_BUTTON_STRING);
	/** Buy background color. */
	private final LocalColorButton buyBackground = new LocalColorButton(buyExample);
	/** Buy foreground color. */
	private final LocalColorButton buyForeground = new LocalColorButton(buyExample);

	/** Example of sell button with particular color. */
	private final NColoredButton sellExample = new NColoredButton(OrderEntryStrings.SELL_BUTTON_STRING);
	/** Sell background color. */
	private final LocalColorButton sellBackground = new LocalColorButton(sellExample);
	/** Sell foreground color. */
	private final LocalColorButton sellForeground = new LocalColorButton(sellExample);

	/** Example of sell short button with particular color. */
	private final NColoredButton sellShortExample = new NColoredButton(OrderEntryStrings.SSELL_BUTTON_STRING);
	/** Sell short background color. */
	private final LocalColorButton sellShortBackground = new LocalColorButton(sellShortExample);
	/** Sell short foreground color. */
	private final LocalColorButton sellShortForeground = new LocalColorButton(sellShortExample);

	/** Example of sell Exempt button with particular color. */
	private final NColoredButton ssxExample = new NColoredButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING);
	/** Ssx background color. */
	private final LocalColorButton ssxBackground = new LocalColorButton(ssxExample);
	/** Ssx foreground color. */
	private final LocalColorButton ssxForeground = new LocalColorButton(ssxExample);

	/** Example of buy cover button with particular color. */
	private final NColoredButton buyCoverExample = new NColoredButton(OrderEntryStrings.BCOVER_BUTTON_STRING);
	/** Buy cover background color. */
	private final LocalColorButton buyCoverBackground = new LocalColorButton(buyCoverExample);
	/** Buy cover foreground color. */
	private final LocalColorButton buyCoverForeground = new LocalColorButton(buyCoverExample);

	/** Example of cancel last button with particular color. */
	private final NColoredButton cancelLastExample = new NColoredButton(OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
	/** Cancel last background color. */
	private final LocalColorButton cancelLastBackground = new LocalColorButton(cancelLastExample);
	/** Cancel last foreground color. */
	private final LocalColorButton cancelLastForeground = new LocalColorButton(cancelLastExample);

	/** Example of cancel symbol button with particular color. */
	private final NColoredButton cancelSymbolExample = new NColoredButton(OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
	/** Cancel symbol background color. */
	private final LocalColorButton cancelSymbolBackground = new LocalColorButton(cancelSymbolExample);
	/** Cancel symbol foreground color. */
	private final LocalColorButton cancelSymbolForeground = new LocalColorButton(cancelSymbolExample);

	/** Example of cancel all button with particular color. */
	private final NColoredButton cancelAllExample = new NColoredButton(OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
	/** Cancel all background color. */
	private final LocalColorButton cancelAllBackground = new LocalColorButton(cancelAllExample);
	/** Cancel all foreground color. */
	private final LocalColorButton cancelAllForeground = new LocalColorButton(cancelAllExample);

	/** Example of cancel order button with particular color. */
	private final NColoredButton cancelOrderExample = new NColoredButton(OrderEntryStrings.CANCEL_ORDER_BUTTON_STRING);
	/** Cancel order background color. */
	private final LocalColorButton cancelOrderBackground = new LocalColorButton(cancelOrderExample);
	/** Cancel order foreground color. */
	private final LocalColorButton cancelOrderForeground = new LocalColorButton(cancelOrderExample);

	/** Example of cancel side button with particular color. */
	private final NColoredButton cancelSideExample = new NColoredButton(OrderEntryStrings.CANCEL_SIDE_BUTTON_STRING);
	/** Cancel side background color. */
	private final LocalColorButton cancelSideBackground = new LocalColorButton(cancelSideExample);
	/** Cancel side foreground color. */
	private final LocalColorButton cancelSideForeground = new LocalColorButton(cancelSideExample);

	/** The 'Defaults' button. */
	private final NColoredButton defaultsButton = new NColoredButton(stringBundle.getString("OBCPP_labelDefaults"));
	/** The 'Reset' button. */
	private final NColoredButton resetButton = new NColoredButton(stringBundle.getString("OBCPP_labelReset"));
	/** The 'Apply' button. */
	private final NColoredButton applyButton = new NColoredButton(stringBundle.getString("OBCPP_labelApply"));

	/**
	 * Default constructor.
	 * Note that a side-effect of this constructor is that the GUI components of the panel
	 * will be initialised.
	 */
	OrderButtonColorPreferencesPanel() {
		// The superclass constructor runs first, so the panel exists before any child is laid out
		// on it.
		super();
		// This must come before initColors: it gives each colour button its action command and
		// adds it to the panel, and none of that exists before this call.
		initComponents();
		super.initColors(this);
		// The panel is made visible only after its components and colours are set up.
		setVisible(true);
	}

	/**
	 * Returns "default" plus a background key and a foreground key for every TRADE_BUTTON value,
	 * so n trade buttons give at most 2n + 1 keys, e.g. 21 for ten buttons. The HashSet keeps no
	 * order and drops duplicate keys.
	 */
	@Override
	protected Set<String> getColorKeys() {
		final Set<String> result = new HashSet<>();
		result.add("default");

		// Built from the enum rather than from the fields, so a trade button with no row on this
		// panel still gets its keys.
		for (final TRADE_BUTTON tradeButton : TRADE_BUTTON.values()) {
			result.add(OEColorDefaults.makeKey(tradeButton, COLOR_TYPE.BACKGROUND));
			result.add(OEColorDefaults.makeKey(tradeButton, COLOR_TYPE.FOREGROUND));
		}

		return result;
	}

	/**
	 * Initialise the GUI objects of this <code>JPanel</code>.
	 */
	private void initComponents() {
		this.setName(stringBundle.getString("OBCPP_Title"));
		this.setBorder(ViewDefaults.getTitleBorder(stringBundle.getString("OBCPP_buttonColorsTitle"), 0, 5));

		// Runs before the sub-panels are built, so every button already has its action command and
		// listener when it is added.
		initActions();

		final CellConstraints constraints = new CellConstraints();
		// Five columns: the outer "grow" columns and rows take up the spare space and keep the
		// content centred. Column 2 holds the colour grid and column 4 the action buttons, with a
		// 10dlu gap between them.
		this.setLayout(new FormLayout("6dlu:grow, c:p, 10dlu, c:p, 6dlu:grow", "6dlu:grow, c:p, 6dlu:grow"));
		// A FormLayout places components by their constraints, not by the order they are added, so
		// the action buttons still sit to the right in column 4.
		this.add(createActionButtonsPanel(), constraints.xy(4, 2));
		this.add(createColorButtonsPanel(), constraints.xy(2, 2));
		// This runs last, after both sub-panels have been added to this panel.
		View.changeFontStatic(this, ViewDefaults.dialogFont);
	}

	/**
	 * Create the buttons of this panel.
	 *
	 * @return a <code>JPanel</code> containing the Apply, Default and Reset buttons.
	 */
	private JPanel createActionButtonsPanel() {
		// addGridded gives the three buttons the same size. They stack top to bottom as Reset,
		// Defaults, Apply, with a related gap between each.
		final ButtonStackBuilder builder = new ButtonStackBuilder();

		builder.addGridded(resetButton);
		builder.addRelatedGap();
		builder.addGridded(defaultsButton);
		builder.addRelatedGap();
		builder.addGridded(applyButton);

		return builder.getPanel();
	}

	/**
	 * Create the button example and color selection buttons.
	 * @return a <code>JPanel</code> containing the button examples and the color selection buttons.
	 */
	private JPanel createColorButtonsPanel() {
		final JPanel result = new JPanel();
		// Columns are example button (1), background chooser (3) and foreground chooser (5). The
		// 21 rows are 11 content rows at the odd indices 1 to 21, with 2dlu gaps at the even ones.
		// Adding a trade button needs another ", 2dlu, c:p" here and the next odd row, 23.
		result.setLayout(new FormLayout(
				"f:p, 4dlu, c:p, 4dlu, c:p",
				"c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p, 2dlu, c:p"));

		final CellConstraints constraints = new CellConstraints();

		// Row 1 is the header. Trade button rows follow at 3, 5, ..., 21, and every row index used
		// below must be odd and no more than 21.
		int row = 1;
		result.add(new JLabel(stringBundle.getString("OBCPP_buttonActionLabel")), constraints.xy(1, row));
		result.add(new JLabel(stringBundle.getString("OBCPP_backgroundColorLabel")), constraints.xy(3, row));
		result.add(new JLabel(stringBundle.getString("OBCPP_foregroundColorLabel")), constraints.xy(5, row));

		row = 3;
		result.add(buyExample, constraints.xy(1, row));
		result.add(buyBackground, constraints.xy(3, row));
		result.add(buyForeground, constraints.xy(5, row));
		row = 5;
		result.add(sellExample, constraints.xy(1, row));
		result.add(sellBackground, constraints.xy(3, row));
		result.add(sellForeground, constraints.xy(5, row));
		row = 7;
		result.add(sellShortExample, constraints.xy(1, row));
		result.add(sellShortBackground, constraints.xy(3, row));
		result.add(sellShortForeground, constraints.xy(5, row));
		row = 9;
		result.add(ssxExample, constraints.xy(1, row));
		result.add(ssxBackground, constraints.xy(3, row));
		result.add(ssxForeground, constraints.xy(5, row));
		row = 11;
		result.add(buyCoverExample, constraints.xy(1, row));
		result.add(buyCoverBackground, constraints.xy(3, row));
		result.add(buyCoverForeground, constraints.xy(5, row));
		row = 13;
		result.add(cancelLastExample, constraints.xy(1, row));
		result.add(cancelLastBackground, constraints.xy(3, row));
		result.add(cancelLastForeground, constraints.xy(5, row));
		row = 15;
		result.add(cancelSymbolExample, constraints.xy(1, row));
		result.add(cancelSymbolBackground, constraints.xy(3, row));
		result.add(cancelSymbolForeground, constraints.xy(5, row));
		row = 17;
		result.add(cancelAllExample, constraints.xy(1, row));
		result.add(cancelAllBackground, constraints.xy(3, row));
		result.add(cancelAllForeground, constraints.xy(5, row));
		row = 19;
		result.add(cancelOrderExample, constraints.xy(1, row));
		result.add(cancelOrderBackground, constraints.xy(3, row));
		result.add(cancelOrderForeground, constraints.xy(5, row));
		row = 21;
		result.add(cancelSideExample, constraints.xy(1, row));
		result.add(cancelSideBackground, constraints.xy(3, row));
		result.add(cancelSideForeground, constraints.xy(5, row));

		return result;
	}

	/**
	 * Sets various action objects and buttons with action commands and listeners.
	 */
	private void initActions() {
		// These three commands are plain strings and never match a colour key from getColorKeys.
		defaultsButton.setActionCommand("ignore_setToDefaults");
		defaultsButton.addActionListener(this);
		resetButton.setActionCommand("ignore_resetToPrior");
		resetButton.addActionListener(this);
		applyButton.setActionCommand("ignore_applyChanges");
		applyButton.addActionListener(this);

		// The colour button commands are the same makeKey values that getColorKeys returns.
		// LocalColorButton also uses the command's ending to choose which example colour to
		// change.
		buyBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		buyForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		// The example commands end in ".example", so they never end in "background" or
		// "foreground".
		buyExample.setActionCommand(OrderEntryStrings.BUY_BUTTON_STRING + ".example");

		sellBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		sellForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		sellExample.setActionCommand(OrderEntryStrings.SELL_BUTTON_STRING + ".example");

		sellShortBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		sellShortForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		sellShortExample.setActionCommand(OrderEntryStrings.SSELL_BUTTON_STRING + ".example");

		ssxBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		ssxForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		ssxExample.setActionCommand(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING + ".example");
		
		buyCoverBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		buyCoverForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		buyCoverExample.setActionCommand(OrderEntryStrings.BCOVER_BUTTON_STRING + ".example");

		cancelLastBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELLAST, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		cancelLastForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELLAST, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		cancelLastExample.setActionCommand(OrderEntryStrings.CANCEL_LAST_BUTTON_STRING + ".example");
		
		cancelSymbolBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		cancelSymbolForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELSYMBOL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		cancelSymbolExample.setActionCommand(OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING + ".example");
		
		cancelAllBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELALL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		cancelAllForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELALL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		cancelAllExample.setActionCommand(OrderEntryStrings.CANCEL_ALL_BUTTON_STRING + ".example");
		
		cancelOrderBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		cancelOrderForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELORDER, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		cancelOrderExample.setActionCommand(OrderEntryStrings.CANCEL_ORDER_BUTTON_STRING + ".example");
		
		cancelSideBackground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		cancelSideForeground.setActionCommand(OEColorDefaults.makeKey(TRADE_BUTTON.CANCELSIDE, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		cancelSideExample.setActionCommand(OrderEntryStrings.CANCEL_SIDE_BUTTON_STRING + ".example");
	}

	/**
	 * Used to automatically obtain the new color values after the dialog has
	 * closed.
	 */
	private static final class LocalColorButton extends NColorChooserButton {
		/** The example button associated with this color button. */
		private final JButton exampleButton;

		/**
		 * Obvious constructor.
		 * @param exampleButton the button that will behave as an example of the colors selected
		 * with this button.
		 */
		LocalColorButton(final JButton exampleButton) {
			// The example button is fixed for the life of this chooser. The background and
			// foreground choosers of one row share the same example.
			super();
			this.exampleButton = exampleButton;
		}

		/**
		 * Invokes the superclass action event handling and then updates the example
		 * button if the color has changed.
		 */
		@Override
		public void actionPerformed(final ActionEvent event) {
			// The colour is read before the superclass handles the event, so a change can be
			// detected once it returns.
			final Color oldColor = getColor();
			super.actionPerformed(event);
			final Color newColor = getColor();

			// If the colour is unchanged, the example button is left as it is.
			if (!newColor.equals(oldColor)) {
				final String command = getActionCommand();

				// A null or empty command updates no example, even when the colour has changed.
				if ((command != null) && (!command.isEmpty())) {
					// endsWith is case-sensitive: a command ending in "Background" matches neither
					// branch and leaves the example unchanged.
					if (command.endsWith("background")) {
						exampleButton.setBackground(newColor);
					} else if (command.endsWith("foreground")) {
						exampleButton.setForeground(newColor);
					}
				}
			}
		}
	}

}
