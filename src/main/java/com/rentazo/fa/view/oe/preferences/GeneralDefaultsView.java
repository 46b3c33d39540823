/*
 * Builds the General tab of the order-entry preferences and copies values between its widgets and
 * an OrderEntryDefaults object. The constructor reads the defaults into a default-price section
 * and into one page each for stock, options and futures tickets; the options page exists only when
 * the caller asks for it. All ticket pages sit in a single layout cell, and a row of toggle
 * buttons makes exactly one of them visible. saveTo writes every page and the price section back
 * into the defaults passed to it. The custom-ticket lists come in later through the three
 * customXxxTicketListChanged methods, which fill each page's combo box.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NPriceOffsetPanel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.futures.SizeButtonDocInputVerifier;
import com.rentazo.fa.view.oe.futures.SizeButtonDocument;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Top-level preferences panel that owns the shared price section and the three ticket pages.
 * Callers read the user's choices back only through saveTo and getButtonMap.
 */
public class GeneralDefaultsView extends View {
	/**
	 * Background of the toggle button for the page that is showing. Its foreground stays black
	 * whatever theme is active.
	 */
	public static final Color SELECTED_COLOR = new Color(138, 172, 254);
	public static final Color NOT_SELECTED_COLOR = new Color(220, 220, 220);

	/**
	 * The pair of radio buttons that decide whether the three price panels are editable or whether
	 * global prices apply. They share priceUseButtonGroup, so only one can be selected.
	 */
	private JRadioButton rbUseGlobalDefault = new JRadioButton();
	private JRadioButton rbUseThisDefault = new JRadioButton();
	private ButtonGroup priceUseButtonGroup = new ButtonGroup();

	/**
	 * Each page is built once in initGUI. The options page stays null when option preferences are
	 * turned off, so every use of it is null-checked.
	 */
	private StockTicketPrefs stockTicketPrefsPanel = null;
	private OptionsTicketPrefs optionsTicketPrefsPanel = null;
	private FuturesTicketPrefs futuresTicketPrefsPanel = null;

	/**
	 * Toggle buttons that switch the visible page. Their colours and fonts are reset on each
	 * switch by updateTicketSelected.
	 */
	private NColoredButton showStockToggle = new NColoredButton("Stock");
	private NColoredButton showOptionsToggle = new NColoredButton("Options");
	private NColoredButton showFuturesToggle = new NColoredButton("Futures");

	/**
	 * These labels are never shown. They only supply the normal and bold fonts that
	 * updateTicketSelected copies onto the toggle buttons.
	 */
	private NLabel fontNormalLabel = new NLabel();
	private NLabel fontBoldLabel = new NLabel();

	/**
	 * One CellConstraints object is reused for every FormLayout add in the outer class and in the
	 * stock and options inner classes. cell.xy returns the same object updated in place, so each
	 * value must be passed straight to add.
	 */
	private CellConstraints cell = new CellConstraints();
	/**
	 * Default limit price used for buy orders. It is filled by updateDefaultPricePrefs and written
	 * back under the buy.cover.price key by saveTicketPriceDefaults.
	 */
	private final NPriceOffsetPanel buyPricePanel = new NPriceOffsetPanel(OrderEntryStrings.DEFAULT_BUY_STRING, false, NPriceOffsetPanel.LMT_PRICE_TYPES,
	        NPriceOffsetPanel.PRICE_OPERATORS_2);
	private final NPriceOffsetPanel sellPricePanel = new NPriceOffsetPanel(OrderEntryStrings.DEFAULT_SELL_STRING, false, NPriceOffsetPanel.LMT_PRICE_TYPES,
	        NPriceOffsetPanel.PRICE_OPERATORS_2);
	private final NPriceOffsetPanel noSidePricePanel = new NPriceOffsetPanel(OrderEntryStrings.DEFAULT_NO_SIDE_STRING, false, NPriceOffsetPanel.LMT_PRICE_TYPES,
	        NPriceOffsetPanel.PRICE_OPERATORS_2);
	/**
	 * True when the global default prices apply instead of the three panels below. It is loaded
	 * from use.global.default_prices, changed by the radio buttons, and saved by saveTo.
	 */
	private boolean useGlobalPriceDefaults;
	/**
	 * Set only by main. When true, the stock page builds its view-type section even with no master
	 * user and adds the feature-gated view button to the group without checking the feature.
	 */
	private static boolean debugging = false;

	/**
	 * May be null, as main shows. It is only handed to the options page, which treats null as a
	 * normal ticket.
	 */
	private OEView oeView = null;

	/**
	 * Builds every widget from the defaults, then chooses the first page to show from
	 * selectedTicketType, matched without regard to case.
	 */
	public GeneralDefaultsView(OrderEntryDefaults defaults, boolean showOptionPrefs, String selectedTicketType, OEView oeView) {
		this.oeView = oeView;
		initGUI(defaults, showOptionPrefs);
		// A null type is turned into an empty string, so the equalsIgnoreCase checks below fall
		// through to the stock page.
		if (selectedTicketType == null)
			selectedTicketType = "";
		// Options is honoured only if its page exists. For example, passing "Options" with
		// showOptionPrefs false shows the stock page.
		if ("options".equalsIgnoreCase(selectedTicketType) && showOptionPrefs)
			updateTicketSelected(false, true, false);
		else if ("futures".equalsIgnoreCase(selectedTicketType))
			updateTicketSelected(false, false, true);
		else
			updateTicketSelected(true, false, false);
	}

	/**
	 * Builds the widgets in this order: price section, toggle row, ticket pages, outer layout. The
	 * price section has to come first because initPricePanel also sets useGlobalPriceDefaults.
	 */
	private void initGUI(OrderEntryDefaults defaults, boolean showOptionPrefs) {

		fontBoldLabel.setFontBold();

		// This call loads the price defaults and sets whether the price panels are enabled as a
		// side effect.
		JPanel pricePanel = initPricePanel(defaults);
		// One listener serves all three toggles and works out which page to show by comparing the
		// event source with each button.
		ActionListener toggleListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				if (source == showStockToggle) {
					updateTicketSelected(true, false, false);
				} else if (source == showOptionsToggle) {
					updateTicketSelected(false, true, false);
				} else if (source == showFuturesToggle) {
					updateTicketSelected(false, false, true);
				}

			}
		};
		showStockToggle.addActionListener(toggleListener);
		showOptionsToggle.addActionListener(toggleListener);
		showFuturesToggle.addActionListener(toggleListener);
		// Keeping the toggles unfocusable means clicking one does not take keyboard focus away
		// from the fields.
		showStockToggle.setFocusable(false);
		showOptionsToggle.setFocusable(false);
		showFuturesToggle.setFocusable(false);

		// Fixed component names, presumably so the buttons can be looked up by name.
		showStockToggle.setName("button.toggle.stock");
		showFuturesToggle.setName("button.toggle.futures");
		showOptionsToggle.setName("button.toggle.options");

		JPanel typeButtonsPanel = null;
		// With options there are three equal button columns, and without it two. Growing spacer
		// columns on both sides keep the row centred.
		if (showOptionPrefs) {
			FormLayout typeButtonsLayout = new FormLayout(
			        "5px:grow, fill:[100px, default], 5dlu, fill:[100px, default], 5dlu, fill:[100px, default], 5px:grow", "default");
			typeButtonsPanel = new JPanel(typeButtonsLayout);
			// Columns 2, 4 and 6 are grouped, so FormLayout gives all three buttons the width of
			// the widest one.
			typeButtonsLayout.setColumnGroups(new int[][] { { 2, 4, 6 } });
			typeButtonsPanel.add(showStockToggle, cell.xy(2, 1));
			typeButtonsPanel.add(showOptionsToggle, cell.xy(4, 1));
			typeButtonsPanel.add(showFuturesToggle, cell.xy(6, 1));
		} else {
			// Without option preferences the options toggle is never added to a container, though
			// updateTicketSelected still sets its colours.
			FormLayout typeButtonsLayout = new FormLayout("5px:grow, fill:[100px, default], 5dlu, fill:[100px, default], 5px:grow", "default");
			typeButtonsPanel = new JPanel(typeButtonsLayout);
			typeButtonsLayout.setColumnGroups(new int[][] { { 2, 4 } });
			typeButtonsPanel.add(showStockToggle, cell.xy(2, 1));
			typeButtonsPanel.add(showFuturesToggle, cell.xy(4, 1));
		}

		// Each page reads its own keys from the same defaults object. The stock page can rewrite
		// oe.view.viewType in that object while it loads.
		stockTicketPrefsPanel = new StockTicketPrefs(defaults);
		// setOEView is called after the options page's constructor has run loadFrom, so any
		// checkboxes it clears override the values just loaded.
		if (showOptionPrefs) {
			optionsTicketPrefsPanel = new OptionsTicketPrefs(defaults);
			optionsTicketPrefsPanel.setOEView(oeView);
		}
		futuresTicketPrefsPanel = new FuturesTicketPrefs(defaults);

		// All pages are stacked in the one cell (1,1) and only one is visible at a time. The
		// preferred size is the largest width and height over all pages, so the panel keeps its
		// size when the visible page changes.
		JPanel ticketsPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow")) {
			public Dimension getPreferredSize() {
				Dimension pref = super.getPreferredSize();
				if (stockTicketPrefsPanel != null) {
					Dimension pref2 = stockTicketPrefsPanel.getPreferredSize();
					if (pref2.width > pref.width)
						pref.width = pref2.width;
					if (pref2.height > pref.height)
						pref.height = pref2.height;
				}
				if (optionsTicketPrefsPanel != null) {
					Dimension pref2 = optionsTicketPrefsPanel.getPreferredSize();
					if (pref2.width > pref.width)
						pref.width = pref2.width;
					if (pref2.height > pref.height)
						pref.height = pref2.height;
				}
				if (futuresTicketPrefsPanel != null) {
					Dimension pref2 = futuresTicketPrefsPanel.getPreferredSize();
					if (pref2.width > pref.width)
						pref.width = pref2.width;
					if (pref2.height > pref.height)
						pref.height = pref2.height;
				}
				return pref;
			}

			// Using the preferred size as the minimum stops FormLayout from shrinking the stacked
			// pages below their largest size.
			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
		};
		// The three pages share one cell. Without the visibility switching in updateTicketSelected
		// they would paint on top of each other.
		ticketsPanel.add(stockTicketPrefsPanel, cell.xy(1, 1));
		if (optionsTicketPrefsPanel != null)
			ticketsPanel.add(optionsTicketPrefsPanel, cell.xy(1, 1));
		ticketsPanel.add(futuresTicketPrefsPanel, cell.xy(1, 1));
		// A title border with a null title, plus 10 pixels of padding inside it.
		ticketsPanel.setBorder(BorderFactory.createCompoundBorder(ViewDefaults.getTitleBorder(null), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		// Rows are: price section, a 12dlu gap, the toggle row, a 6dlu gap, then the ticket pages,
		// which take up the remaining height.
		JPanel generalPanel = new JPanel(new FormLayout("fill:default:grow", "default, 12dlu, default, 6dlu, fill:default:grow"));
		generalPanel.add(pricePanel, cell.xy(1, 1));
		generalPanel.add(typeButtonsPanel, cell.xy(1, 3));
		generalPanel.add(ticketsPanel, cell.xy(1, 5));

		setLayout(new BorderLayout());
		add(generalPanel, BorderLayout.CENTER);

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setName(OrderEntryStrings.TAB_GENERAL);

		// Shows the stock page right after building. The constructor may then switch to another
		// page.
		updateTicketSelected(true, false, false);
	}

	/**
	 * Sets all three toggles to the unselected look, then marks one and shows its page. The flags
	 * are checked in the order stock, options, futures, so the first true one wins. If all three
	 * are false, the buttons are reset but the page visibility is left as it was.
	 */
	private void updateTicketSelected(boolean showStock, boolean showOptions, boolean showFutures) {
		// A request for options when its page does not exist is redirected to stock, so a null
		// options page is never made visible.
		if (showOptions && optionsTicketPrefsPanel == null) {
			showOptions = false;
			showStock = true;
		}

		// bg2 and fg2, the selected look, are fixed. Only the unselected look follows the current
		// theme when there is one.
		Color bg1 = NOT_SELECTED_COLOR;
		Color fg1 = Color.BLACK;
		Color bg2 = SELECTED_COLOR;
		Color fg2 = Color.BLACK;
		LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
		if (theme != null) {
			bg1 = theme.getButtonBgColor();
			fg1 = theme.getButtonFgColor();
		}
		// Every toggle is reset first, so there is no need to know which one was selected before.
		showStockToggle.setBackground(bg1);
		showOptionsToggle.setBackground(bg1);
		showFuturesToggle.setBackground(bg1);
		showStockToggle.setForeground(fg1);
		showOptionsToggle.setForeground(fg1);
		showFuturesToggle.setForeground(fg1);
		showStockToggle.setFont(fontNormalLabel.getFont());
		showOptionsToggle.setFont(fontNormalLabel.getFont());
		showFuturesToggle.setFont(fontNormalLabel.getFont());
		// Only the selected page is visible. The ticketsPanel sizing keeps the layout steady while
		// pages are hidden and shown.
		if (showStock) {
			showStockToggle.setBackground(bg2);
			showStockToggle.setForeground(fg2);
			showStockToggle.setFont(fontBoldLabel.getFont());
			stockTicketPrefsPanel.setVisible(true);
			if (optionsTicketPrefsPanel != null)
				optionsTicketPrefsPanel.setVisible(false);
			futuresTicketPrefsPanel.setVisible(false);
		} else if (showOptions) {
			showOptionsToggle.setBackground(bg2);
			showOptionsToggle.setForeground(fg2);
			showOptionsToggle.setFont(fontBoldLabel.getFont());
			stockTicketPrefsPanel.setVisible(false);
			if (optionsTicketPrefsPanel != null)
				optionsTicketPrefsPanel.setVisible(true);
			futuresTicketPrefsPanel.setVisible(false);
		} else if (showFutures) {
			showFuturesToggle.setBackground(bg2);
			showFuturesToggle.setForeground(fg2);
			showFuturesToggle.setFont(fontBoldLabel.getFont());
			stockTicketPrefsPanel.setVisible(false);
			if (optionsTicketPrefsPanel != null)
				optionsTicketPrefsPanel.setVisible(false);
			futuresTicketPrefsPanel.setVisible(true);
		}
	}

	/**
	 * Returns the stock page's live map, not a copy. Changes made by the caller reach the map that
	 * the cancel-button listeners and updateState read.
	 */
	public Map<String, Boolean> getButtonMap() {
		return stockTicketPrefsPanel.getButtonMap();
	}

	/**
	 * The map passed in must hold all eight button keys, or unboxing a missing value fails. A null
	 * map is ignored.
	 */
	public void updateButtonMap(Map<String, Boolean> buttonMap) {
		stockTicketPrefsPanel.updateButtonMap(buttonMap);
	}

	/**
	 * Writes each page, the increment type, the global-price flag and the three price strings into
	 * the given defaults. The same object is returned so calls can be chained. The options page is
	 * skipped when it was never built, which leaves its keys as they were.
	 */
	public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
		stockTicketPrefsPanel.saveTo(defaults);
		if (optionsTicketPrefsPanel != null)
			optionsTicketPrefsPanel.saveTo(defaults);
		futuresTicketPrefsPanel.saveTo(defaults);
		// oe.key.incrementType is always saved as "decimal". No widget on this tab controls it.
		String scratch = "decimal";
		defaults.setProperty(null, "oe.key.incrementType", scratch);
		// The flag is saved even when the three prices are not in use, so the choice between
		// global and local prices survives a reload.
		defaults.setBooleanProperty(null, "use.global.default_prices", useGlobalPriceDefaults);
		// The price strings are saved whatever the global flag says, so switching back to local
		// prices later finds the last values entered.
		saveTicketPriceDefaults(defaults);
		return defaults;
	}


	/**
	 * Opens the tab in a window using the stored defaults, with no selected ticket type and no
	 * order-entry view.
	 */
	public static void main(String[] args) {
		// This must be set before the constructor runs, because the stock page checks it while it
		// builds its view-type section.
		debugging = true;
		OrderEntryDefaults defaults = OESettingsData.getDefaults();
		GeneralDefaultsView view = new GeneralDefaultsView(defaults, true, null, null);
		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(view);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * Passes the new stock ticket list on to the stock page, which rebuilds its combo box and
	 * tries to keep the current choice.
	 */
	public void customStockTicketListChanged(List<OECustomTicket> customTickets) {
		if (stockTicketPrefsPanel != null) {
			stockTicketPrefsPanel.customTicketListChanged(customTickets);
		}
	}

	/**
	 * Has no effect when the options page was never built.
	 */
	public void customOptionsTicketListChanged(List<OECustomTicket> customTickets) {
		if (optionsTicketPrefsPanel != null) {
			optionsTicketPrefsPanel.customTicketListChanged(customTickets);
		}
	}

	/**
	 * The futures page is always built, so the null check only guards a call made before
	 * construction finishes.
	 */
	public void customFuturesTicketListChanged(List<OECustomTicket> customTickets) {
		if (futuresTicketPrefsPanel != null) {
			futuresTicketPrefsPanel.customTicketListChanged(customTickets);
		}
	}

	/**
	 * The "(none)" entry placed first in every custom-ticket combo box. Its null key never matches
	 * a saved key, so saving with it selected neither writes a custom-ticket key nor chooses the
	 * custom style.
	 */
	private static class NoneCustomTicket extends CustomRowTicket {

		@Override
		public String getTicketName() {
			return "(none)";
		}

		@Override
		public void setTicketName(String ticketName) {
		}

		@Override
		public void initTicketKey(boolean forceNewKey) {
		}

		/**
		 * A null key makes Util.isNotEmpty fail in each saveTo. Choosing "(none)" therefore saves
		 * the standard view or Style A instead of the custom one.
		 */
		@Override
		public String getTicketKey() {
			return null;
		}

		@Override
		public void setTicketKey(String ticketKey) {
		}

		@Override
		public boolean containsFieldKey(String key) {
			return false;
		}

		@Override
		public JPanel layoutTicket(Map<String, OECustomTicketLayoutField> comps) {
			return null;
		}

		/**
		 * The combo box shows entries through toString, so this entry appears as "(none)".
		 */
		@Override
		public String toString() {
			return getTicketName();
		}

		@Override
		public List<String> getDefaultFocusOrderKeys() {
			return null;
		}

	}

	/**
	 * Stock-ticket page: view type, custom ticket, auto-tab and split-button options, which order
	 * buttons to show, and change-order mode. The split-button choice and the chosen view limit
	 * which cancel checkboxes and which change-order checkbox can be used; updateState applies
	 * those limits.
	 */
	private class StockTicketPrefs extends JPanel {

		/**
		 * Holds the user's last explicit choice for each button key. The three cancel keys change
		 * only when the user clicks their checkboxes or when saveTo runs, so forced clears from
		 * split-button mode can be undone from this map. It is replaced in initGUI by a map built
		 * from the defaults.
		 */
		private Map<String, Boolean> buttonMap = new HashMap<String, Boolean>(8);
		private JRadioButton rbShowStandardView = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.standard.view"));
		private JRadioButton rbShowStandard2View = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.standard2.view"));
		private JRadioButton rbShowSimpleView = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.simple.view"));
		private JRadioButton rbShowCondensedView = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.condensed.view"));
		private JRadioButton rbShowMiniView = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.mini.view"));
		private JRadioButton rbShowJaneStreetView = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.janestreet.view"));
		private JRadioButton rbShowCustomStockView = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.custom.view"));
		private JComboBox customStockTicketCombo = new JComboBox();
		private ButtonGroup viewButtonGroup = new ButtonGroup();
		private JCheckBox cbxAutoTab = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.use.autotab"));
		private JCheckBox cbxSplitButton = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.use.splitbutton"));
		private JCheckBox jcbShowCancelLast = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.cancel.last"));
		private JCheckBox jcbShowCancelSymbol = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.cancel.symbol"));
		private JCheckBox jcbShowCancelAll = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.cancel.all"));
		private JCheckBox jcbShowBuy = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.buy"));
		private JCheckBox jcbShowSell = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.sell"));
		private JCheckBox jcbShowSellShort = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.sellshort"));
		private JCheckBox jcbShowSSX = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.ssx"));
		private JCheckBox jcbShowBuyCover = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.show.buycover"));
		private JCheckBox changeOrderEnabledCheckbox = new JCheckBox("Enable Change Orders from this Stock Ticket");
		/**
		 * Remembers the split-button choice while the checkbox is disabled and cleared for
		 * non-standard views, so updateState can restore it when a standard view is chosen again.
		 */
		private boolean splitButtonSelected = false;
		/**
		 * Holds the change-order setting while the checkbox is disabled for an incompatible view.
		 * It is saved in place of the checkbox whenever the checkbox is disabled.
		 */
		private boolean lastChangeOrderSupported = false;
		/**
		 * Saved custom-ticket key, kept so customTicketListChanged can select that ticket once the
		 * list arrives.
		 */
		private String prefCustomStockTicketKey = null;
		/**
		 * Shared by every view radio button, so any change of view type runs updateState again.
		 */
		private ActionListener viewTypeChangeListener = null;

		/**
		 * All loading happens inside initGUI. This page has no separate loadFrom.
		 */
		public StockTicketPrefs(OrderEntryDefaults defaults) {
			initGUI(defaults);
		}

		/**
		 * The button map is filled first, because initShowButtonsPanel and updateState both read
		 * it. The view section comes before the buttons panel because its split-button setup
		 * clears cancel checkboxes, which the buttons panel then sets again from the map.
		 * updateState runs last and settles the final enabled and selected states.
		 */
		public void initGUI(OrderEntryDefaults defaults) {
			// Replaces the field's empty map with one holding all eight keys, so every later get
			// on a known key returns a value.
			setButtonMap(getSelectedButtonMap(defaults));

			JPanel stockLayoutPanel = initStockLayoutView(defaults);
			JPanel showButtonsPanel = initShowButtonsPanel(defaults);
			JPanel changeOrderPanel = initChangeOrderPanel(defaults);

			FormLayout layout = new FormLayout("fill:default:grow", "default");
			JPanel generalPanel = new JPanel(layout);
			// Rows are appended one after another: the current last row is filled, then a 5dlu gap
			// and a new default row are added. The change-order section gets rows only when it
			// exists.
			generalPanel.add(stockLayoutPanel, cell.xy(1, layout.getRowCount()));
			layout.appendRow(RowSpec.decode("5dlu"));
			layout.appendRow(RowSpec.decode("default"));
			generalPanel.add(showButtonsPanel, cell.xy(1, layout.getRowCount()));
			// initChangeOrderPanel returns null when the change-order feature is not supported,
			// and then no rows are added for it.
			if (changeOrderPanel != null) {
				layout.appendRow(RowSpec.decode("5dlu"));
				layout.appendRow(RowSpec.decode("default"));
				generalPanel.add(changeOrderPanel, cell.xy(1, layout.getRowCount()));
			}

			setLayout(new BorderLayout());
			add(generalPanel, BorderLayout.CENTER);
			// Checks the loaded view and split-button state. For example, a saved split button
			// with a Simple view ends up unchecked and disabled, while splitButtonSelected stays
			// true.
			updateState();
			addComponentNames();
		}

		/**
		 * Pushes the map values into the eight checkboxes without touching the stored map.
		 * setSelected fires no action events, so the map-updating listeners do not run.
		 */
		protected void updateButtonMap(Map<String, Boolean> buttonMap) {
			if (buttonMap != null) {
				jcbShowCancelLast.setSelected(buttonMap.get("oe.view.showCancelLast").booleanValue());
				jcbShowCancelSymbol.setSelected(buttonMap.get("oe.view.showCancelSymbol").booleanValue());
				jcbShowCancelAll.setSelected(buttonMap.get("oe.view.showCancelAll").booleanValue());
				jcbShowBuy.setSelected(buttonMap.get("oe.view.showBuy").booleanValue());
				jcbShowSell.setSelected(buttonMap.get("oe.view.showSell").booleanValue());
				jcbShowSellShort.setSelected(buttonMap.get("oe.view.showSellShort").booleanValue());
				jcbShowSSX.setSelected(buttonMap.get("oe.view.showSSX").booleanValue());
				jcbShowBuyCover.setSelected(buttonMap.get("oe.view.buyCover").booleanValue());
			}
		}

		/**
		 * Lays out the eight order-button checkboxes plus a spacer and sets each from the button
		 * map.
		 */
		protected JPanel initShowButtonsPanel(OrderEntryDefaults defaults) {

			// With three rows and nine components, GridLayout makes three columns and fills them
			// row by row: Buy, Sell, Cancel Last; then Buy Cover, Sell Short, Cancel Symbol; then
			// the spacer, SSX, Cancel All.
			JPanel showButtonsPanel = new JPanel(new GridLayout(3, 1));
			showButtonsPanel.setBorder(new EmptyBorder(0, 6, 5, 0));
			showButtonsPanel.setVisible(true);
			showButtonsPanel.setForeground(SystemColor.controlText);
			showButtonsPanel.setBackground(null);
			showButtonsPanel.setFont(ViewDefaults.buttonFont);
			Map<String, Boolean> buttonMap = getButtonMap();

			showButtonsPanel.add(jcbShowBuy);
			jcbShowBuy.setSelected(buttonMap.get("oe.view.showBuy").booleanValue());
			showButtonsPanel.add(jcbShowSell);
			jcbShowSell.setSelected(buttonMap.get("oe.view.showSell").booleanValue());
			showButtonsPanel.add(jcbShowCancelLast);
			jcbShowCancelLast.setSelected(buttonMap.get("oe.view.showCancelLast").booleanValue());
			showButtonsPanel.add(jcbShowBuyCover);
			jcbShowBuyCover.setSelected(buttonMap.get("oe.view.buyCover").booleanValue());
			showButtonsPanel.add(jcbShowSellShort);
			jcbShowSellShort.setSelected(buttonMap.get("oe.view.showSellShort").booleanValue());
			showButtonsPanel.add(jcbShowCancelSymbol);
			jcbShowCancelSymbol.setSelected(buttonMap.get("oe.view.showCancelSymbol").booleanValue());
			// The empty label takes the first cell of the third row, so SSX lines up under Sell
			// Short and Cancel All under Cancel Symbol.
			showButtonsPanel.add(new JLabel());// spacer
			showButtonsPanel.add(jcbShowSSX);
			jcbShowSSX.setSelected(buttonMap.get("oe.view.showSSX").booleanValue());
			showButtonsPanel.add(jcbShowCancelAll);
			jcbShowCancelAll.setSelected(buttonMap.get("oe.view.showCancelAll").booleanValue());

			JPanel panel = new JPanel(new FormLayout("fill:default:grow", "top:default:grow"));
			panel.add(showButtonsPanel, "1,1");
			panel.setBorder(ViewDefaults.getTitleBorder("Stock Ticket Buttons"));
			return panel;
		}

		/**
		 * Returns null when the change-order feature is off. The saved value is stored first
		 * either way, so saveTo can write it back.
		 */
		protected JPanel initChangeOrderPanel(OrderEntryDefaults defaults) {
			boolean supportsChangeOrderMode = defaults.getBooleanProperty(null, "oe.key.changeOrder.enabled", false);
			// Set before the feature check so this field always holds the saved value, even when
			// no checkbox is built.
			lastChangeOrderSupported = supportsChangeOrderMode;
			// When the feature is unsupported, no panel is built and saveTo always writes false
			// for the change-order key.
			if (!OEView.isChangeOrderFeatureSupported())
				return null;
			JPanel panel = new JPanel(new FormLayout("6px, left:default:grow, 6px", "0px, default, 5px"));
			panel.add(changeOrderEnabledCheckbox, "2,2");
			changeOrderEnabledCheckbox.setSelected(supportsChangeOrderMode);
			panel.setBorder(ViewDefaults.getTitleBorder("Change Order Mode"));
			return panel;
		}

		/**
		 * Groups the view radio buttons, wires listeners, selects the saved view type, looks up
		 * the saved custom ticket and sets up split-button mode. It then builds the section shown
		 * under the condensed-view title. That section is null when there is no master user and
		 * debugging is off.
		 */
		protected JPanel initStockLayoutView(OrderEntryDefaults defaults) {
			viewButtonGroup.add(rbShowStandardView);
			viewButtonGroup.add(rbShowStandard2View);
			viewButtonGroup.add(rbShowSimpleView);
			viewButtonGroup.add(rbShowCustomStockView);
			viewButtonGroup.add(rbShowCondensedView);
			viewButtonGroup.add(rbShowMiniView);
			// The feature-gated view button joins the group only in debugging mode or when the
			// feature check passes. The check here calls getMasterUser without a null test, unlike
			// the layout code further down.
			if (debugging || UserData.getMasterUser().isFeatureEnabled(55)) {
				viewButtonGroup.add(rbShowJaneStreetView);
			}

			// One listener for every view button. Each view change re-runs updateState, which sets
			// the split-button and change-order checkboxes.
			viewTypeChangeListener = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					updateState();
				}
			};
			rbShowStandardView.addActionListener(viewTypeChangeListener);
			rbShowStandard2View.addActionListener(viewTypeChangeListener);
			rbShowSimpleView.addActionListener(viewTypeChangeListener);
			rbShowCustomStockView.addActionListener(viewTypeChangeListener);
			rbShowCondensedView.addActionListener(viewTypeChangeListener);
			rbShowMiniView.addActionListener(viewTypeChangeListener);
			rbShowJaneStreetView.addActionListener(viewTypeChangeListener);

			// Set the specific things you need to do when you check or uncheck
			// the splitbutton
			cbxSplitButton.addActionListener(new ActionListener() {
				// Turning split buttons on clears and disables all three cancel checkboxes.
				// setSelected fires no action events, so the button map keeps the user's earlier
				// choices.
				public void actionPerformed(ActionEvent e) {
					if (cbxSplitButton.isSelected()) {
						splitButtonSelected = true;
						jcbShowCancelSymbol.setSelected(false);
						jcbShowCancelSymbol.setEnabled(false);
						jcbShowCancelAll.setSelected(false);
						jcbShowCancelAll.setEnabled(false);
						jcbShowCancelLast.setSelected(false);
						jcbShowCancelLast.setEnabled(false);
					} else // unselected make sure you return all to prior
					// state
					{
						// Turning split buttons off restores each cancel checkbox from the map.
						// For example, Cancel All shown before split mode comes back checked.
						splitButtonSelected = false;
						boolean isSelected = getButtonMap().get("oe.view.showCancelSymbol").booleanValue();
						jcbShowCancelSymbol.setSelected(isSelected);
						jcbShowCancelSymbol.setEnabled(true);
						isSelected = getButtonMap().get("oe.view.showCancelAll").booleanValue();
						jcbShowCancelAll.setSelected(isSelected);
						jcbShowCancelAll.setEnabled(true);
						isSelected = getButtonMap().get("oe.view.showCancelLast").booleanValue();
						jcbShowCancelLast.setSelected(isSelected);
						jcbShowCancelLast.setEnabled(true);
					}

				}
			});

			// These three listeners are the only code besides saveTo that changes the cancel keys
			// in the map, and they run only on user clicks.
			jcbShowCancelLast.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getButtonMap().put("oe.view.showCancelLast", jcbShowCancelLast.isSelected());
				}
			});

			jcbShowCancelSymbol.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getButtonMap().put("oe.view.showCancelSymbol", jcbShowCancelSymbol.isSelected());
				}
			});

			jcbShowCancelAll.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					getButtonMap().put("oe.view.showCancelAll", jcbShowCancelAll.isSelected());
				}
			});

			// set initial state
			String viewType = defaults.getProperty(null, "oe.view.viewType");
			// A missing view type selects the standard view. Any value is matched without regard
			// to case against the view-morph names.
			if (viewType != null) {
				// The futures and options view types are not offered on this page. Either one is
				// changed to standard, both in the widget and in the defaults object passed in.
				if (OEView.OEViewMorph.FUTURES.toString().equalsIgnoreCase(viewType) || OEView.OEViewMorph.OPTIONS.toString().equalsIgnoreCase(viewType)) {
					viewType = OEView.OEViewMorph.STANDARD.toString();
					defaults.setProperty(null, "oe.view.viewType", viewType);
				}
				if (OEView.OEViewMorph.STANDARD.toString().equalsIgnoreCase(viewType)) {
					rbShowStandardView.setSelected(true);
				} else if (OEView.OEViewMorph.STANDARD_2.toString().equalsIgnoreCase(viewType)) {
					rbShowStandard2View.setSelected(true);
				} else if (OEView.OEViewMorph.SIMPLE.toString().equalsIgnoreCase(viewType)) {
					rbShowSimpleView.setSelected(true);
				} else if (OEView.OEViewMorph.STANDARD_CUSTOM.toString().equalsIgnoreCase(viewType)) {
					rbShowCustomStockView.setSelected(true);
				} else if (OEView.OEViewMorph.CONDENSED.toString().equalsIgnoreCase(viewType)) {
					rbShowCondensedView.setSelected(true);
				} else if (OEView.OEViewMorph.MINI.toString().equalsIgnoreCase(viewType)) {
					rbShowMiniView.setSelected(true);
				} else if (OEView.OEViewMorph.JANESTREET.toString().equalsIgnoreCase(viewType)) {
					rbShowJaneStreetView.setSelected(true);
				} else {
					// An unknown stored value is reported on the console and replaced by the
					// standard view.
					StringOut.println("Unsupported view type in preferences: " + viewType + ", using standard view");
					rbShowStandardView.setSelected(true);
				}
			} else {
				rbShowStandardView.setSelected(true);
			}
			JPanel customTicketPanel = null;
			// The combo box is still empty when this runs from the constructor, so the key is also
			// kept in a field for customTicketListChanged to apply later.
			prefCustomStockTicketKey = defaults.getProperty(null, "oe.view.customTicketKey");
			if (Util.isNotEmpty(prefCustomStockTicketKey)) {
				// The search stops at the first ticket whose key equals the saved key.
				int count = customStockTicketCombo.getItemCount();
				for (int x = 0; x < count; x++) {
					OECustomTicket ticket = (OECustomTicket) customStockTicketCombo.getItemAt(x);
					if (prefCustomStockTicketKey.equals(ticket.getTicketKey())) {
						customStockTicketCombo.setSelectedIndex(x);
						break;
					}
				}
			}
			customStockTicketCombo.setMinimumSize(new Dimension(100, 20));
			customTicketPanel = new JPanel(new FormLayout("5px, default, 5dlu, left:[100px,default,300px]:grow, 5px", "default"));
			customTicketPanel.add(rbShowCustomStockView, cell.xy(2, 1));
			customTicketPanel.add(customStockTicketCombo, cell.xy(4, 1));

			cbxAutoTab.setSelected(defaults.getBooleanProperty(null, "oe.view.autotab", false));

			// Split buttons are available only for the two standard views. The checkbox is still
			// selected from the defaults here, and updateState later clears it if it is disabled.
			boolean splitButtons = rbShowStandard2View.isSelected() || rbShowStandardView.isSelected();
			cbxSplitButton.setEnabled(splitButtons);
			cbxSplitButton.setSelected(defaults.getBooleanProperty(null, "oe.view.splitbutton", false));
			// Copied from the checkbox so updateState can restore the choice after the view has
			// moved away from standard and back.
			splitButtonSelected = cbxSplitButton.isSelected();

			// Clears the cancel checkboxes only when split mode is both saved and usable with the
			// loaded view.
			if (cbxSplitButton.isSelected() && cbxSplitButton.isEnabled()) {
				jcbShowCancelSymbol.setSelected(false);
				jcbShowCancelSymbol.setEnabled(false);
				jcbShowCancelAll.setSelected(false);
				jcbShowCancelAll.setEnabled(false);
				jcbShowCancelLast.setSelected(false);
				jcbShowCancelLast.setEnabled(false);
			}

			JPanel basicPanel = null;
			// A master user with market data disabled gets only the standard view button. The
			// other view buttons still exist but are never shown.
			DataSource userData = UserData.getMasterUser();
			boolean noMarketData = userData != null && userData.isMarketDataDisabled();
			// With no master user and debugging off, nothing is built here and null is returned.
			if (debugging || userData != null) {

				JPanel viewTypePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
				viewTypePanel.add(rbShowStandardView);
				// The condensed, mini, simple and standard-2 buttons are added only when market
				// data is available.
				if (!noMarketData) {
					viewTypePanel.add(rbShowStandard2View);
					viewTypePanel.add(rbShowSimpleView);
					viewTypePanel.add(rbShowCondensedView);
					viewTypePanel.add(rbShowMiniView);
				}

				// The feature-gated view button is shown only for a master user with the feature
				// on. In debugging mode without a user, it is in the group but never shown.
				if (userData != null && userData.isFeatureEnabled(55))
					viewTypePanel.add(rbShowJaneStreetView);

				JPanel viewOptionsPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
				viewOptionsPanel.add(cbxAutoTab);
				viewOptionsPanel.add(cbxSplitButton);

				basicPanel = new JPanel(new FormLayout("fill:default:grow", "default, default, default"));
				basicPanel.add(viewTypePanel, cell.xy(1, 1));
				if (customTicketPanel != null)
					basicPanel.add(customTicketPanel, cell.xy(1, 2));
				basicPanel.add(viewOptionsPanel, cell.xy(1, 3));
				basicPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.condensed.view")));
			}

			// The custom-ticket row is always built, so basicPanel holds three rows whenever it
			// exists.
			return basicPanel;
		}

		/**
		 * Fixed component names for every widget on this page, presumably so they can be looked up
		 * by name.
		 */
		private void addComponentNames() {
			rbShowStandardView.setName("button.show.standard.view");
			rbShowStandard2View.setName("button.show.standard2.view");
			rbShowSimpleView.setName("button.show.simple.view");
			rbShowCondensedView.setName("button.show.condensed.view");
			rbShowMiniView.setName("button.show.mini.view");
			rbShowJaneStreetView.setName("button.show.janestreet.view");
			rbShowCustomStockView.setName("button.show.custom.view.stock");
			customStockTicketCombo.setName("combo.custom.view");
			cbxAutoTab.setName("button.use.autotab");
			cbxSplitButton.setName("button.use.splitbutton");
			jcbShowCancelLast.setName("button.show.cancel.last");
			jcbShowCancelSymbol.setName("button.show.cancel.symbol");
			jcbShowCancelAll.setName("button.show.cancel.all");
			jcbShowBuy.setName("button.show.buy");
			jcbShowBuyCover.setName("button.show.buycover");
			jcbShowSell.setName("button.show.sell");
			jcbShowSellShort.setName("button.show.sellshort");
			jcbShowSSX.setName("button.show.ssx");
			changeOrderEnabledCheckbox.setName("button.change.order.enable");
		}

		/**
		 * Re-applies the limits that follow from the chosen view. Split buttons are usable only
		 * with the standard views, and change orders only with the standard, standard-2,
		 * feature-gated, simple and custom views.
		 */
		private void updateState() {
			// For a non-standard view, split mode is turned off and the cancel checkboxes are
			// restored from the map. splitButtonSelected is left alone, so the choice comes back
			// with a standard view.
			if (!rbShowStandardView.isSelected() && !rbShowStandard2View.isSelected()) {
				cbxSplitButton.setEnabled(false);
				cbxSplitButton.setSelected(false);
				jcbShowCancelSymbol.setSelected(getButtonMap().get("oe.view.showCancelSymbol"));
				jcbShowCancelSymbol.setEnabled(true);
				jcbShowCancelAll.setSelected(getButtonMap().get("oe.view.showCancelAll"));
				jcbShowCancelAll.setEnabled(true);
				jcbShowCancelLast.setSelected(getButtonMap().get("oe.view.showCancelLast"));
				jcbShowCancelLast.setEnabled(true);
			} else {
				// Back on a standard view, the remembered split choice is re-applied. If it is on,
				// the cancel checkboxes are cleared and disabled again.
				cbxSplitButton.setEnabled(true);
				cbxSplitButton.setSelected(splitButtonSelected);
				if (cbxSplitButton.isSelected()) {
					jcbShowCancelSymbol.setSelected(false);
					jcbShowCancelSymbol.setEnabled(false);
					jcbShowCancelAll.setSelected(false);
					jcbShowCancelAll.setEnabled(false);
					jcbShowCancelLast.setSelected(false);
					jcbShowCancelLast.setEnabled(false);
				}
			}

			// disable change order stuff when incompatible stock ticket style
			// is chosen
			boolean newChangeOrderEnabled = rbShowStandardView.isSelected() || rbShowStandard2View.isSelected() || rbShowJaneStreetView.isSelected()
			        || rbShowSimpleView.isSelected() || rbShowCustomStockView.isSelected();
			// The checkbox's enabled state shows whether the previous view was compatible.
			// Example: checkbox checked, user picks Condensed, so true is remembered and the box
			// is unchecked; Mini next changes nothing; Simple then brings back the checkmark.
			if (!newChangeOrderEnabled && changeOrderEnabledCheckbox.isEnabled()) {
				lastChangeOrderSupported = changeOrderEnabledCheckbox.isSelected();
				changeOrderEnabledCheckbox.setSelected(false);
			}
			// Restores the remembered value only on the switch from disabled to enabled, so a
			// change made while enabled is not overwritten.
			if (newChangeOrderEnabled && !changeOrderEnabledCheckbox.isEnabled()) {
				changeOrderEnabledCheckbox.setSelected(lastChangeOrderSupported);
			}
			// Set last because both checks above read the old enabled state.
			changeOrderEnabledCheckbox.setEnabled(newChangeOrderEnabled);
		}

		/**
		 * Returns the live map. The split-button listener and updateState read it, and the cancel
		 * listeners write to it.
		 */
		protected Map<String, Boolean> getButtonMap() {
			return buttonMap;
		}

		public void setButtonMap(Map<String, Boolean> buttonMap) {
			this.buttonMap = buttonMap;
		}

		/**
		 * Builds a new eight-entry map from the defaults. A missing key counts as true.
		 * Boolean.valueOf gives true only for "true" in any case, so any other stored text becomes
		 * false.
		 */
		private Map<String, Boolean> getSelectedButtonMap(OrderEntryDefaults defaults) {
			Map<String, Boolean> selectedButtonMap = new HashMap<String, Boolean>(8);
			// The map keys are the same property names used in saveTo, so one key links the stored
			// value, the map entry and the checkbox.
			String showButton = defaults.getProperty(null, "oe.view.showCancelLast", "true");
			selectedButtonMap.put("oe.view.showCancelLast", Boolean.valueOf(showButton));

			showButton = defaults.getProperty(null, "oe.view.showCancelSymbol", "true");
			selectedButtonMap.put("oe.view.showCancelSymbol", Boolean.valueOf(showButton));

			showButton = defaults.getProperty(null, "oe.view.showCancelAll", "true");
			selectedButtonMap.put("oe.view.showCancelAll", Boolean.valueOf(showButton));

			showButton = defaults.getProperty(null, "oe.view.showBuy", "true");
			selectedButtonMap.put("oe.view.showBuy", Boolean.valueOf(showButton));

			showButton = defaults.getProperty(null, "oe.view.showSell", "true");
			selectedButtonMap.put("oe.view.showSell", Boolean.valueOf(showButton));

			showButton = defaults.getProperty(null, "oe.view.showSellShort", "true");
			selectedButtonMap.put("oe.view.showSellShort", Boolean.valueOf(showButton));

			showButton = defaults.getProperty(null, "oe.view.showSSX", "true");
			selectedButtonMap.put("oe.view.showSSX", Boolean.valueOf(showButton));

			showButton = defaults.getProperty(null, "oe.view.buyCover", "true");
			selectedButtonMap.put("oe.view.buyCover", Boolean.valueOf(showButton));

			return selectedButtonMap;
		}

		/**
		 * Writes the view type, custom key, options, button flags and change-order flag, then
		 * copies the button checkboxes into the map. The map therefore matches what was saved,
		 * including any cancel buttons forced off by split mode.
		 */
		public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
			boolean hasCustomStockTicketKeySelected = false;
			// The custom key is written only for a real ticket with a key. Choosing "(none)"
			// leaves any earlier key in the defaults.
			OECustomTicket ticket = (OECustomTicket) customStockTicketCombo.getSelectedItem();
			if (ticket != null && Util.isNotEmpty(ticket.getTicketKey())) {
				defaults.setProperty(null, "oe.view.customTicketKey", ticket.getTicketKey());
				hasCustomStockTicketKeySelected = true;
			}
			// The view type starts as standard and each radio button is checked in turn. Custom
			// counts only when a keyed ticket is selected, so custom with "(none)" saves standard.
			String scratch = OEView.OEViewMorph.STANDARD.toString();
			if (rbShowStandard2View.isSelected())
				scratch = OEView.OEViewMorph.STANDARD_2.toString();
			else if (rbShowSimpleView.isSelected())
				scratch = OEView.OEViewMorph.SIMPLE.toString();
			else if (rbShowCondensedView.isSelected())
				scratch = OEView.OEViewMorph.CONDENSED.toString();
			else if (rbShowMiniView.isSelected())
				scratch = OEView.OEViewMorph.MINI.toString();
			else if (rbShowJaneStreetView.isSelected())
				scratch = OEView.OEViewMorph.JANESTREET.toString();
			else if (rbShowCustomStockView.isSelected() && hasCustomStockTicketKeySelected)
				scratch = OEView.OEViewMorph.STANDARD_CUSTOM.toString();
			// Values are saved as the view-morph name strings that initStockLayoutView compares
			// against when it loads.
			defaults.setProperty(null, "oe.view.viewType", scratch);

			defaults.setProperty(null, "oe.view.autotab", cbxAutoTab.isSelected() ? "true" : "false");

			defaults.setProperty(null, "oe.view.splitbutton", cbxSplitButton.isSelected() ? "true" : "false");

			defaults.setProperty(null, "oe.view.showCancelLast", Boolean.toString(jcbShowCancelLast.isSelected()));
			defaults.setProperty(null, "oe.view.showCancelSymbol", Boolean.toString(jcbShowCancelSymbol.isSelected()));
			defaults.setProperty(null, "oe.view.showCancelAll", Boolean.toString(jcbShowCancelAll.isSelected()));
			defaults.setProperty(null, "oe.view.showBuy", Boolean.toString(jcbShowBuy.isSelected()));
			defaults.setProperty(null, "oe.view.showSell", Boolean.toString(jcbShowSell.isSelected()));
			defaults.setProperty(null, "oe.view.showSellShort", Boolean.toString(jcbShowSellShort.isSelected()));
			defaults.setProperty(null, "oe.view.showSSX", Boolean.toString(jcbShowSSX.isSelected()));
			defaults.setProperty(null, "oe.view.buyCover", Boolean.toString(jcbShowBuyCover.isSelected()));

			// A checkbox disabled by an incompatible view saves the remembered value, so picking
			// Condensed and saving does not lose the setting.
			if (OEView.isChangeOrderFeatureSupported())
				if (changeOrderEnabledCheckbox.isEnabled())
					defaults.setProperty(null, "oe.key.changeOrder.enabled", Boolean.toString(changeOrderEnabledCheckbox.isSelected()));
				else
					defaults.setProperty(null, "oe.key.changeOrder.enabled", Boolean.toString(lastChangeOrderSupported));
			else
				defaults.setProperty(null, "oe.key.changeOrder.enabled", Boolean.toString(false));

			// Updated after saving so a later getButtonMap matches the stored properties.
			buttonMap.put("oe.view.showCancelLast", jcbShowCancelLast.isSelected());
			buttonMap.put("oe.view.showCancelSymbol", jcbShowCancelSymbol.isSelected());
			buttonMap.put("oe.view.showCancelAll", jcbShowCancelAll.isSelected());
			buttonMap.put("oe.view.showBuy", jcbShowBuy.isSelected());
			buttonMap.put("oe.view.showSell", jcbShowSell.isSelected());
			buttonMap.put("oe.view.showSellShort", jcbShowSellShort.isSelected());
			buttonMap.put("oe.view.showSSX", jcbShowSSX.isSelected());
			buttonMap.put("oe.view.buyCover", jcbShowBuyCover.isSelected());
			return defaults;
		}

		/**
		 * Rebuilds the combo box from a copy of the list with "(none)" in front. The earlier
		 * choice is kept if it is still there; otherwise the saved key is used, and failing that
		 * "(none)" is selected.
		 */
		public void customTicketListChanged(List<OECustomTicket> customTickets) {
			OECustomTicket selected = (OECustomTicket) customStockTicketCombo.getSelectedItem();
			// wrap with nothing 'none' selection
			Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTickets);
			// The caller's list is copied into the Vector, so inserting "(none)" at index 0 leaves
			// the caller's list unchanged.
			vector.add(0, new NoneCustomTicket());

			// indexOf uses equals. When the earlier choice is not in the new list the result is
			// -1, and setSelectedIndex(-1) clears the selection.
			int index = vector.indexOf(selected);
			DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
			customStockTicketCombo.setModel(model);
			// Reading the index back shows whether the earlier choice survived.
			customStockTicketCombo.setSelectedIndex(index);
			index = customStockTicketCombo.getSelectedIndex();
			// The loop does not stop at the first match, so the last ticket with the saved key is
			// the one selected.
			if (index == -1 && Util.isNotEmpty(prefCustomStockTicketKey)) {
				for (int x = 0; x < vector.size(); x++) {
					OECustomTicket ticket = vector.get(x);
					if (prefCustomStockTicketKey.equals(ticket.getTicketKey())) {
						index = x;
						customStockTicketCombo.setSelectedIndex(index);
					}
				}
			}
			// With no earlier choice and no match on the saved key, the first entry, "(none)", is
			// selected.
			if (index == -1 && customStockTicketCombo.getItemCount() > 0) {
				customStockTicketCombo.setSelectedIndex(0);
			}
		}

	}

	/**
	 * Options-ticket page: layout style, custom ticket, confirmation and clearing checkboxes, and
	 * two option-contract checkboxes that setOEView can hide. It loads in its constructor and
	 * saves through saveTo, like the futures page.
	 */
	private class OptionsTicketPrefs extends JPanel {

		private JRadioButton rbOptionsStyleA = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.style.a"));
		private JRadioButton rbOptionsStyleB = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.style.b"));
		private JRadioButton rbOptionsStyleC = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.style.c"));
		private JRadioButton rbOptionsCustom = new JRadioButton(OrderEntryStrings.resourceHandler.getString("label.show.custom.view"));
		private JComboBox customOptionsTicketCombo = new JComboBox();

		private JCheckBox jcbConfirm = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.display.order.confirmation"));
		private JCheckBox jcbHideCMTA = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.hide.cmta"));
		private JCheckBox jcbHideClrBroker = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.hide.clr.broker"));
		private JCheckBox jcbSaveOptionInLayout = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.saveLayout.optionContract"));
		private JCheckBox jcbCycleOptionOutbound = new JCheckBox(OrderEntryStrings.resourceHandler.getString("label.options.cycleOptionOutbound"));
		/**
		 * Saved custom-ticket key, kept until customTicketListChanged fills the combo box and can
		 * select it.
		 */
		private String prefCustomOptionsTicketKey = null;
		/**
		 * True when the owning view is an options combo, a montage, or was opened from click
		 * trading. The two option-contract checkboxes are then hidden and forced off.
		 */
		private boolean isOptionsComboOrClickTrade = false;

		/**
		 * Builds the widgets with fixed starting values, then overwrites them from the defaults.
		 */
		public OptionsTicketPrefs(OrderEntryDefaults defaults) {
			initGUI();
			loadFrom(defaults);
		}

		/**
		 * Must run after loadFrom. It clears two loaded values when the view type does not use
		 * them, so saveTo writes false for both. A null view leaves everything as loaded.
		 */
		public void setOEView(OEView oeView) {
			// Each of the three checks on the view can turn this on.
			this.isOptionsComboOrClickTrade = (oeView != null && (oeView.isOptionsComboView() || oeView.isOEMontage() || oeView.isLaunchedByClickTrading()));
			if (isOptionsComboOrClickTrade) {
				jcbSaveOptionInLayout.setVisible(false);
				jcbCycleOptionOutbound.setVisible(false);

				jcbSaveOptionInLayout.setSelected(false);
				jcbCycleOptionOutbound.setSelected(false);
			}
		}

		/**
		 * Places the single options layout section and sets the component names.
		 */
		public void initGUI() {
			JPanel optionsLayoutPanel = initOptionsLayout();
			JPanel generalPanel = new JPanel(new FormLayout("fill:default:grow", "default"));
			generalPanel.add(optionsLayoutPanel, cell.xy(1, 1));

			setLayout(new BorderLayout());
			add(generalPanel, BorderLayout.CENTER);
			addComponentNames();
		}

		/**
		 * Groups the four style buttons and sets starting values before anything is added to a
		 * panel. These values stay in effect only if loadFrom never changes them.
		 */
		private JPanel initOptionsLayout() {
			ButtonGroup optionsButtonGroup = new ButtonGroup();
			optionsButtonGroup.add(rbOptionsStyleA);
			optionsButtonGroup.add(rbOptionsStyleB);
			optionsButtonGroup.add(rbOptionsStyleC);
			optionsButtonGroup.add(rbOptionsCustom);
			rbOptionsStyleA.setSelected(true);
			customOptionsTicketCombo.setMinimumSize(new Dimension(100, 20));
			// The combo box has no items yet, so -1 only makes sure nothing is selected.
			customOptionsTicketCombo.setSelectedIndex(-1);

			jcbConfirm.setSelected(true);
			jcbHideCMTA.setSelected(false);
			jcbHideClrBroker.setSelected(false);
			jcbSaveOptionInLayout.setSelected(false);

			jcbCycleOptionOutbound.setSelected(false);
			JPanel stylePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
			stylePanel.add(rbOptionsStyleA);
			stylePanel.add(rbOptionsStyleB);
			stylePanel.add(rbOptionsStyleC);

			JPanel customTicketPanel = new JPanel(new FormLayout("5px, default, 5dlu, left:[100px,default,300px]:grow, 5px", "default"));
			customTicketPanel.add(rbOptionsCustom, cell.xy(2, 1));
			customTicketPanel.add(customOptionsTicketCombo, cell.xy(4, 1));

			JPanel miscPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
			miscPanel.add(jcbConfirm);
			miscPanel.add(jcbHideCMTA);
			// The clearing-broker checkbox is added only when the clearing-broker feature is on.
			// loadFrom and saveTo use the same check, so its key is left alone otherwise.
			if (FeatureData.useClearingBroker())
				miscPanel.add(jcbHideClrBroker);

			JPanel misc2Panel = new JPanel(new FormLayout("5px, left:default:grow, 5px", "5px, default, 5px, default"));
			misc2Panel.add(jcbSaveOptionInLayout, cell.xy(2, 2));
			misc2Panel.add(jcbCycleOptionOutbound, cell.xy(2, 4));

			JPanel optionsPanel = new JPanel(new FormLayout("fill:default:grow", "default, default, default, default"));
			optionsPanel.add(stylePanel, cell.xy(1, 1));
			optionsPanel.add(customTicketPanel, cell.xy(1, 2));
			optionsPanel.add(miscPanel, cell.xy(1, 3));
			optionsPanel.add(misc2Panel, cell.xy(1, 4));

			optionsPanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.resourceHandler.getString("label.options.layout")));
			return optionsPanel;
		}

		private void addComponentNames() {
			rbOptionsStyleA.setName("button.show.style.a");
			rbOptionsStyleB.setName("button.show.style.b");
			rbOptionsStyleC.setName("button.show.style.c");
			rbOptionsCustom.setName("button.show.custom.view.options");
			customOptionsTicketCombo.setName("combo.custom.options");
			jcbConfirm.setName("button.display.order.confirmation");
			jcbHideCMTA.setName("button.hide.cmta");
			jcbHideClrBroker.setName("button.hide.clr.broker");
			jcbSaveOptionInLayout.setName("checkbox.saveOptionInLayout");
			jcbCycleOptionOutbound.setName("checkbox.cycleOptionOutbound");
		}

		/**
		 * Selects the saved style and sets every checkbox from its key, using a built-in default
		 * for any key that is missing.
		 */
		private void loadFrom(OrderEntryDefaults defaults) {
			String optionsLayoutStyle = defaults.getProperty(null, "oe.view.optionsLayoutStyle");
			if (optionsLayoutStyle != null) {
				if ("styleA".equals(optionsLayoutStyle)) {
					rbOptionsStyleA.setSelected(true);
				} else if ("styleB".equals(optionsLayoutStyle)) {
					rbOptionsStyleB.setSelected(true);
				} else if ("styleC".equals(optionsLayoutStyle)) {
					rbOptionsStyleC.setSelected(true);
				} else if ("styleCustom".equals(optionsLayoutStyle)) {
					rbOptionsCustom.setSelected(true);
				} else {
					StringOut.println("Unsupported options layout style in preferences: " + optionsLayoutStyle + ", using Style A");
					rbOptionsStyleA.setSelected(true);
				}
			} else {
				rbOptionsStyleA.setSelected(true);
			}
			// Read into a field because the combo box is still empty at this point.
			// customTicketListChanged selects the ticket later.
			prefCustomOptionsTicketKey = defaults.getProperty(null, "oe.view.options.customTicketKey");
			// Stops at the first match. This only matters if items were added before this call.
			if (Util.isNotEmpty(prefCustomOptionsTicketKey)) {
				int count = customOptionsTicketCombo.getItemCount();
				for (int x = 0; x < count; x++) {
					OECustomTicket ticket = (OECustomTicket) customOptionsTicketCombo.getItemAt(x);
					if (prefCustomOptionsTicketKey.equals(ticket.getTicketKey())) {
						customOptionsTicketCombo.setSelectedIndex(x);
						break;
					}
				}
			}
			// Display the order confirmation dialog defaults
			boolean showOptionsConfirm = defaults.getBooleanProperty(null, "oe.view.showOptionsConfirm", true);
			jcbConfirm.setSelected(showOptionsConfirm);

			// Display the Clearing Member Trade Account defaults for options
			boolean displayCMTA = defaults.getBooleanProperty(null, "oe.view.hideCMTA", false);
			// The checkbox shows the hideCMTA key directly: checked means the key is true.
			jcbHideCMTA.setSelected(displayCMTA);

			// Display the Clearing Broker defaults for options
			if (FeatureData.useClearingBroker()) {
				// Read only when the feature is on, which matches when the checkbox is shown and
				// saved.
				boolean hideClrBroker = defaults.getBooleanProperty(null, "oe.view.hideClrBroker", false);
				jcbHideClrBroker.setSelected(hideClrBroker);
			}

			boolean saveOptionInLayout = defaults.getBooleanProperty(null, "oe.view.options.saveOptionInLayout", false);
			jcbSaveOptionInLayout.setSelected(saveOptionInLayout);

			boolean cycleOption = defaults.getBooleanProperty(null, "oe.view.options.cycleOptionOutbound", false);
			jcbCycleOptionOutbound.setSelected(cycleOption);
		}

		/**
		 * Styles are checked in the order C, B, then custom. Anything else, including custom with
		 * "(none)", saves styleA.
		 */
		public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
			boolean hasCustomOptionsTicketKeySelected = false;
			OECustomTicket ticket = (OECustomTicket) customOptionsTicketCombo.getSelectedItem();
			if (ticket != null && Util.isNotEmpty(ticket.getTicketKey())) {
				defaults.setProperty(null, "oe.view.options.customTicketKey", ticket.getTicketKey());
				hasCustomOptionsTicketKeySelected = true;
			}
			// These style strings match what loadFrom compares against. Unlike the stock page, no
			// view-morph names are used here.
			String ticketStyle = "styleA";
			if (rbOptionsStyleC.isSelected())
				ticketStyle = "styleC";
			else if (rbOptionsStyleB.isSelected())
				ticketStyle = "styleB";
			else if (rbOptionsCustom.isSelected() && hasCustomOptionsTicketKeySelected)
				ticketStyle = "styleCustom";
			defaults.setProperty(null, "oe.view.optionsLayoutStyle", ticketStyle);

			defaults.setBooleanProperty(null, "oe.view.showOptionsConfirm", this.jcbConfirm.isSelected());

			// Clearing Member Trade Account
			defaults.setBooleanProperty(null, "oe.view.hideCMTA", this.jcbHideCMTA.isSelected());

			// Clearing Broker
			if (FeatureData.useClearingBroker())
				defaults.setBooleanProperty(null, "oe.view.hideClrBroker", this.jcbHideClrBroker.isSelected());

			defaults.setBooleanProperty(null, "oe.view.options.saveOptionInLayout", this.jcbSaveOptionInLayout.isSelected());

			defaults.setBooleanProperty(null, "oe.view.options.cycleOptionOutbound", this.jcbCycleOptionOutbound.isSelected());
			return defaults;
		}

		/**
		 * Rebuilds the options combo box with the same rules as the stock page, using the options
		 * page's saved key.
		 */
		public void customTicketListChanged(List<OECustomTicket> customTickets) {
			OECustomTicket selected = (OECustomTicket) customOptionsTicketCombo.getSelectedItem();
			// wrap with nothing 'none' selection
			Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTickets);
			vector.add(0, new NoneCustomTicket());

			int index = vector.indexOf(selected);
			DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
			customOptionsTicketCombo.setModel(model);
			customOptionsTicketCombo.setSelectedIndex(index);
			index = customOptionsTicketCombo.getSelectedIndex();
			// The last ticket with the saved key wins, because the loop does not break.
			if (index == -1 && Util.isNotEmpty(prefCustomOptionsTicketKey)) {
				for (int x = 0; x < vector.size(); x++) {
					OECustomTicket ticket = vector.get(x);
					if (prefCustomOptionsTicketKey.equals(ticket.getTicketKey())) {
						index = x;
						customOptionsTicketCombo.setSelectedIndex(index);
					}
				}
			}
			if (index == -1 && customOptionsTicketCombo.getItemCount() > 0) {
				customOptionsTicketCombo.setSelectedIndex(0);
			}
		}

	}

	/**
	 * This panel holds the futures ticket layout style, the Style A settings and the size keypad default values.
	 */
	static private class FuturesTicketPrefs extends JPanel {
		/**
		 * Page name given to the panel through setName at the end of initGUI.
		 */
		private static final String FUTURES_TITLE = "Futures";
		private static final String VIEW_STYLE_STR = "Futures Ticket Layout";
		private static final String STYLE_A = OrderEntryStrings.resourceHandler.getString("label.show.style.a");
		private static final String STYLE_B = OrderEntryStrings.resourceHandler.getString("label.show.style.b");
		private static final String STYLE_C = OrderEntryStrings.resourceHandler.getString("label.show.style.c");
		private static final String STYLE_CUSTOM = OrderEntryStrings.resourceHandler.getString("label.show.custom.view");

		private static final String STYLE_A_OPTIONS = "Style A Settings";
		private static final String SHOW_BID_ASK_STR = "Show Bid and Ask price buttons";
		private static final String SHOW_BUY_SELL_STR = "Show Buy and Sell selection radio buttons";
		private static final String SELECT_BUY_STR = "Default initial selection to Buy";

		private static final String MOUSE_INCREMENT_STR = "Use Left / Right  mouse clicks to Decrement / Increment  values in Size and Price fields";

		private static final String QTY_BUTTON_VALUES = "Futures Size Keypad Default Values";
		private static final String CLEAR_STR = "Clear";

		/**
		 * Its own CellConstraints, because this class is static and cannot use the outer
		 * instance's field.
		 */
		private CellConstraints cell = new CellConstraints();

		private JRadioButton viewStyleA = new JRadioButton(STYLE_A);
		private JRadioButton viewStyleB = new JRadioButton(STYLE_B);
		private JRadioButton viewStyleC = new JRadioButton(STYLE_C);
		private JRadioButton viewStyleCustom = new JRadioButton(STYLE_CUSTOM);
		private JComboBox customTicketCombo = new JComboBox();
		private JCheckBox showBidAskButtons = new JCheckBox(SHOW_BID_ASK_STR);
		private JCheckBox showBuySellButtons = new JCheckBox(SHOW_BUY_SELL_STR);
		private JCheckBox selectBuy = new JCheckBox(SELECT_BUY_STR);

		private JCheckBox mouseIncrements = new JCheckBox(MOUSE_INCREMENT_STR);

		/**
		 * One field per entry of SizeButtonGrid.defaultQuantitiesFutures. initGUI places exactly
		 * six of them, and the last one is the read-only Clear cell.
		 */
		private List<JTextField> qtyTextFields = new ArrayList<JTextField>();

		/**
		 * Saved custom-ticket key, applied by customTicketListChanged once tickets are available.
		 */
		private String prefCustomTicketKey = null;

		/**
		 * initGUI sets fixed starting values and loadFrom then overwrites them. The order matters
		 * because loadFrom writes into fields that initGUI creates.
		 */
		public FuturesTicketPrefs(OrderEntryDefaults defaults) {
			initGUI();
			loadFrom(defaults);
		}

		/**
		 * Keypad fields are named by position, field.qty.0 upward, so addComponentNames must run
		 * after the fields are created.
		 */
		private void addComponentNames() {

			viewStyleA.setName("button.style.a");
			viewStyleB.setName("button.style.b");
			viewStyleC.setName("button.style.c");
			viewStyleCustom.setName("button.custom.ticket");
			customTicketCombo.setName("combo.custom.ticket");
			showBidAskButtons.setName("field.show.bid.ask");
			showBuySellButtons.setName("field.show.buy.sell");
			selectBuy.setName("field.select.buy");
			mouseIncrements.setName("field.mouse.increments");

			// The Clear field gets a name too, since it is part of the same list.
			for (int i = 0; i < qtyTextFields.size(); i++) {
				JTextField qtyTextField = qtyTextFields.get(i);
				qtyTextField.setName("field.qty." + Integer.toString(i));
			}
		}

		/**
		 * Builds three sections: layout style with the custom ticket and mouse option, the Style A
		 * settings, and the size keypad. It then selects Style A with its checkboxes on and keeps
		 * their enabled state tied to Style A.
		 */
		private void initGUI() {
			ButtonGroup viewGroup = new ButtonGroup();
			viewGroup.add(viewStyleA);
			viewGroup.add(viewStyleB);
			viewGroup.add(viewStyleC);
			viewGroup.add(viewStyleCustom);
			customTicketCombo.setMinimumSize(new Dimension(100, 20));

			JPanel customTicketPanel = new JPanel(new FormLayout("5px, default, 5dlu, left:[100px,default,300px]:grow, 5px", "default"));
			customTicketPanel.add(viewStyleCustom, cell.xy(2, 1));
			customTicketPanel.add(customTicketCombo, cell.xy(4, 1));

			JPanel stylePanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
			stylePanel.add(viewStyleA);
			stylePanel.add(viewStyleB);
			stylePanel.add(viewStyleC);

			JPanel miscPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 5));
			miscPanel.add(mouseIncrements);

			JPanel viewStylePanel = new JPanel(new FormLayout("fill:default:grow", "default, default, default"));
			viewStylePanel.add(stylePanel, cell.xy(1, 1));
			viewStylePanel.add(customTicketPanel, cell.xy(1, 2));
			viewStylePanel.add(miscPanel, cell.xy(1, 3));

			viewStylePanel.setBorder(ViewDefaults.getTitleBorder(VIEW_STYLE_STR));

			// Rows alternate between small gaps and content, one content row for each Style A
			// checkbox.
			JPanel styleAPanel = new JPanel(new FormLayout("5px, left:default:grow, 5px", "1dlu, default, 2dlu, default, 2dlu, default, 5px"));
			styleAPanel.add(showBidAskButtons, cell.xy(2, 2));
			styleAPanel.add(showBuySellButtons, cell.xy(2, 4));
			styleAPanel.add(selectBuy, cell.xy(2, 6));

			styleAPanel.setBorder(ViewDefaults.getTitleBorder(STYLE_A_OPTIONS));

			// Layout outer panel
			this.setLayout(new FormLayout("0px, fill:default:grow, 0px", "0px, default, 5dlu, default, 5dlu, default, 0px"));

			// Create Button value jtextfield components.
			JPanel qtyButtonValuesPanel = new JPanel(new FormLayout("5dlu, 30dlu, 2dlu, 30dlu, 5dlu", "1dlu, default, 2dlu, default, 2dlu, default, 5dlu"));

			// One verifier object is shared by every keypad field, each of which has its own
			// SizeButtonDocument.
			SizeButtonDocInputVerifier numberXVerifier = new SizeButtonDocInputVerifier();
			// One field is made per default quantity, so the keypad size follows the length of
			// that array.
			for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length; i++) {
				JTextField qtyTextField = new JTextField();
				qtyTextField.setDocument(new SizeButtonDocument());
				qtyTextField.setInputVerifier(numberXVerifier);
				qtyTextFields.add(qtyTextField);
			}
			// Fills a two-by-three grid row by row, so indexes 0 and 1 form the top row and index
			// 5 is bottom right.
			qtyButtonValuesPanel.add(qtyTextFields.get(0), cell.xy(2, 2));
			qtyButtonValuesPanel.add(qtyTextFields.get(1), cell.xy(4, 2));
			qtyButtonValuesPanel.add(qtyTextFields.get(2), cell.xy(2, 4));
			qtyButtonValuesPanel.add(qtyTextFields.get(3), cell.xy(4, 4));
			qtyButtonValuesPanel.add(qtyTextFields.get(4), cell.xy(2, 6));
			qtyButtonValuesPanel.add(qtyTextFields.get(5), cell.xy(4, 6));

			// After the loop this holds the last field in the list, which becomes the Clear cell.
			JTextField lastTextField = null;
			for (JTextField qtyTextField : qtyTextFields) {
				qtyTextField.setHorizontalAlignment(JTextField.CENTER);
				lastTextField = qtyTextField;
			}
			// The last keypad field is a fixed, read-only Clear entry
			lastTextField.setEditable(false);
			// Disabled as well as read-only so it cannot be edited. loadFrom and saveTo stop one
			// short of it, so it is never loaded or stored.
			lastTextField.setEnabled(false);
			lastTextField.setText(CLEAR_STR);

			qtyButtonValuesPanel.setBorder(ViewDefaults.getTitleBorder(QTY_BUTTON_VALUES));

			// Add all 3 sections to panel.
			this.add(viewStylePanel, cell.xy(2, 2));
			this.add(styleAPanel, cell.xy(2, 4));
			this.add(qtyButtonValuesPanel, cell.xy(2, 6));

			setName(FUTURES_TITLE);

			// Starting values used when the defaults lack a key. loadFrom replaces each of them.
			viewStyleA.setSelected(true);
			showBidAskButtons.setSelected(true);
			showBuySellButtons.setSelected(true);
			selectBuy.setSelected(true);
			mouseIncrements.setSelected(false);
			updateStyleAState();
			// Selecting another style in the group deselects Style A, which fires this listener
			// and disables the Style A settings. Their values are still saved.
			viewStyleA.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updateStyleAState();
				}
			});

			addComponentNames();
		}

		/**
		 * The three Style A checkboxes can be used only while Style A is selected.
		 */
		private void updateStyleAState() {
			showBidAskButtons.setEnabled(viewStyleA.isSelected());
			showBuySellButtons.setEnabled(viewStyleA.isSelected());
			selectBuy.setEnabled(viewStyleA.isSelected());
		}

		/**
		 * Selects the saved style, then the saved key, flags and keypad values. Missing values
		 * fall back to built-in defaults.
		 */
		public void loadFrom(OrderEntryDefaults defaults) {

			String viewStyle = defaults.getProperty(null, "oe.view.futures.viewStyle");
			if (viewStyle != null) {
				if ("styleA".equals(viewStyle)) {
					viewStyleA.setSelected(true);
				} else if ("styleB".equals(viewStyle)) {
					viewStyleB.setSelected(true);
				} else if ("styleC".equals(viewStyle)) {
					viewStyleC.setSelected(true);
				} else if ("styleCustom".equals(viewStyle)) {
					viewStyleCustom.setSelected(true);
				} else {
					StringOut.println("Unsupported Futures view style in preferences: " + viewStyle + ", using Style A");
					viewStyleA.setSelected(true);
				}
			} else {
				viewStyleA.setSelected(true);
			}
			prefCustomTicketKey = defaults.getProperty(null, "oe.view.futures.customTicketKey");
			if (Util.isNotEmpty(prefCustomTicketKey)) {
				int count = customTicketCombo.getItemCount();
				for (int x = 0; x < count; x++) {
					OECustomTicket ticket = (OECustomTicket) customTicketCombo.getItemAt(x);
					if (prefCustomTicketKey.equals(ticket.getTicketKey())) {
						customTicketCombo.setSelectedIndex(x);
						break;
					}
				}
			}

			boolean showBidAsk = defaults.getBooleanProperty(null, "oe.view.futures.showBidAsk", true);
			showBidAskButtons.setSelected(showBidAsk);

			boolean showBuySell = defaults.getBooleanProperty(null, "oe.view.futures.showBuySellRadio", true);
			showBuySellButtons.setSelected(showBuySell);

			boolean isBuy = defaults.getBooleanProperty(null, "oe.view.futures.selectBuy", true);
			selectBuy.setSelected(isBuy);

			boolean isMouseIncrements = defaults.getBooleanProperty(null, "oe.view.futures.mouseIncrements", false);
			mouseIncrements.setSelected(isMouseIncrements);

			// Loads every keypad value except the last one, the fixed Clear cell. Field i reads
			// qtyPadValue i and falls back to the matching default quantity as text.
			for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length - 1; i++) {
				String qtyText = defaults.getProperty(null, "oe.view.futures.qtyPadValue" + Integer.toString(i),
				        String.valueOf(SizeButtonGrid.defaultQuantitiesFutures[i]));
				qtyTextFields.get(i).setText(qtyText);
			}
		}

		/**
		 * Writes the style, custom key, flags and keypad text. Keypad values are stored as typed,
		 * with no further checking here.
		 */
		public OrderEntryDefaults saveTo(OrderEntryDefaults defaults) {
			boolean hasCustomTicketKeySelected = false;
			OECustomTicket ticket = (OECustomTicket) customTicketCombo.getSelectedItem();
			if (ticket != null && Util.isNotEmpty(ticket.getTicketKey())) {
				defaults.setProperty(null, "oe.view.futures.customTicketKey", ticket.getTicketKey());
				hasCustomTicketKeySelected = true;
			}
			// Starts at null and becomes styleA when neither C, B nor a keyed custom ticket is
			// chosen.
			String viewStyle = null;
			if (viewStyleC.isSelected())
				viewStyle = "styleC";
			else if (viewStyleB.isSelected())
				viewStyle = "styleB";
			else if (viewStyleCustom.isSelected() && hasCustomTicketKeySelected) {
				viewStyle = "styleCustom";
			}
			if (viewStyle == null)
				viewStyle = "styleA";
			defaults.setProperty(null, "oe.view.futures.viewStyle", viewStyle);

			defaults.setProperty(null, "oe.view.futures.showBidAsk", Boolean.toString(showBidAskButtons.isSelected()));
			defaults.setProperty(null, "oe.view.futures.showBuySellRadio", Boolean.toString(showBuySellButtons.isSelected()));
			defaults.setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(selectBuy.isSelected()));
			defaults.setProperty(null, "oe.view.futures.mouseIncrements", Boolean.toString(mouseIncrements.isSelected()));

			// The loop bound matches loadFrom, so the Clear cell's text is never saved under a
			// keypad key.
			for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length - 1; i++) {
				String text = qtyTextFields.get(i).getText();
				defaults.setProperty(null, "oe.view.futures.qtyPadValue" + Integer.toString(i), text);

			}

			return defaults;
		}

		/**
		 * Rebuilds the futures combo box with the same keep, saved-key, then "(none)" rules as the
		 * other pages.
		 */
		public void customTicketListChanged(List<OECustomTicket> customTickets) {
			OECustomTicket selected = (OECustomTicket) customTicketCombo.getSelectedItem();
			// wrap with nothing 'none' selection
			Vector<OECustomTicket> vector = new Vector<OECustomTicket>(customTickets);
			vector.add(0, new NoneCustomTicket());

			int index = vector.indexOf(selected);
			DefaultComboBoxModel model = new DefaultComboBoxModel(vector);
			customTicketCombo.setModel(model);
			customTicketCombo.setSelectedIndex(index);
			index = customTicketCombo.getSelectedIndex();
			if (index == -1 && Util.isNotEmpty(prefCustomTicketKey)) {
				for (int x = 0; x < vector.size(); x++) {
					OECustomTicket ticket = vector.get(x);
					if (prefCustomTicketKey.equals(ticket.getTicketKey())) {
						index = x;
						customTicketCombo.setSelectedIndex(index);
					}
				}
			}
			// Only happens when neither the earlier choice nor the saved key was found. Index 0 is
			// always the "(none)" entry.
			if (index == -1 && customTicketCombo.getItemCount() > 0)
				customTicketCombo.setSelectedIndex(0);
		}
	}

	/**
	 * Loads the buy, sell and no-side default prices. If any one of them is missing, all three are
	 * replaced from the price link.
	 */
	private void updateDefaultPricePrefs(OrderEntryDefaults defaults) {
		String buyPriceDefault = defaults.getProperty(null, "buy.cover.price");
		String sellPriceDefault = defaults.getProperty(null, "sell.short.price");
		String noSidePriceDefault = defaults.getProperty(null, "no.side.price");
		String priceLink = defaults.getProperty(null, "oe.key.priceLink");

		// When any side default is not set, derive all of them from the price link.
		if ((Util.isEmpty(buyPriceDefault) || Util.isEmpty(sellPriceDefault) || Util.isEmpty(noSidePriceDefault))) {
			// Example: buy set to a value, sell empty, link "mid". All three become MID_STRING,
			// and the stored buy value is ignored.
			if ("bid".equalsIgnoreCase(priceLink)) {
				buyPriceDefault = OrderEntryStrings.BID_STRING;
				sellPriceDefault = OrderEntryStrings.BID_STRING;
				noSidePriceDefault = OrderEntryStrings.BID_STRING;
			} else if ("ask".equalsIgnoreCase(priceLink)) {
				buyPriceDefault = OrderEntryStrings.ASK_STRING;
				sellPriceDefault = OrderEntryStrings.ASK_STRING;
				noSidePriceDefault = OrderEntryStrings.ASK_STRING;
			} else if ("mid".equalsIgnoreCase(priceLink)) {
				buyPriceDefault = OrderEntryStrings.MID_STRING;
				sellPriceDefault = OrderEntryStrings.MID_STRING;
				noSidePriceDefault = OrderEntryStrings.MID_STRING;
			} else { // default to last
				buyPriceDefault = OrderEntryStrings.LAST_STRING;
				sellPriceDefault = OrderEntryStrings.LAST_STRING;
				noSidePriceDefault = OrderEntryStrings.LAST_STRING;
			}
		}

		// The panels are always set, whether the prices came from storage or from the price link.
		this.buyPricePanel.setPriceOffsetString(buyPriceDefault);
		this.sellPricePanel.setPriceOffsetString(sellPriceDefault);
		this.noSidePricePanel.setPriceOffsetString(noSidePriceDefault);
	}

	/**
	 * The three price panels can be edited only while local prices are chosen.
	 */
	private void updateDefaultPriceEnabledState() {
		buyPricePanel.setEnabled(!useGlobalPriceDefaults);
		sellPricePanel.setEnabled(!useGlobalPriceDefaults);
		noSidePricePanel.setEnabled(!useGlobalPriceDefaults);
	}

	/**
	 * Loads the global flag and prices, wires the two radio buttons, selects the matching one and
	 * lays out the price section.
	 */
	private JPanel initPricePanel(OrderEntryDefaults defaults) {
		// Must be read before the next two calls, which both use it.
		useGlobalPriceDefaults = defaults.getBooleanProperty(null, "use.global.default_prices", false);
		updateDefaultPricePrefs(defaults);
		updateDefaultPriceEnabledState();

		// The flag depends only on which radio button fired: the global button sets it true, the
		// other sets it false.
		ActionListener useSpecifiedDefaultsListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Object source = e.getSource();
				useGlobalPriceDefaults = (source == rbUseGlobalDefault);
				updateDefaultPriceEnabledState();
			}
		};
		rbUseGlobalDefault.addActionListener(useSpecifiedDefaultsListener);
		rbUseThisDefault.addActionListener(useSpecifiedDefaultsListener);

		// setSelected fires no action event, so the flag keeps its loaded value here rather than
		// being reset by the listener.
		if (useGlobalPriceDefaults)
			rbUseGlobalDefault.setSelected(true);
		else
			rbUseThisDefault.setSelected(true);

		CellConstraints cc = new CellConstraints();
		rbUseGlobalDefault.setText("Use Global Settings");
		rbUseThisDefault.setText("Use these Settings");
		priceUseButtonGroup.add(rbUseGlobalDefault);
		priceUseButtonGroup.add(rbUseThisDefault);
		JPanel pricePanel = new JPanel(new FormLayout("left:default:grow", "default, default, 2dlu, default"));
		pricePanel.setVisible(true);
		pricePanel.setForeground(SystemColor.controlText);
		pricePanel.setBackground(null);
		pricePanel.setFont(ViewDefaults.buttonFont);
		pricePanel.add(rbUseGlobalDefault, cc.xy(1, 1));
		pricePanel.add(rbUseThisDefault, cc.xy(1, 2));

		// Each row is a price panel's own label in column 2 and the panel in column 4, after a
		// 30dlu indent.
		JPanel ticketDefaultPricesPanel = new JPanel(new FormLayout("30dlu, default, 5dlu, default", "2px, default, 2dlu, default, 2dlu, default, 4px"));
		ticketDefaultPricesPanel.add(buyPricePanel.getLabel(), cc.xy(2, 2));
		ticketDefaultPricesPanel.add(buyPricePanel, cc.xy(4, 2));
		ticketDefaultPricesPanel.add(sellPricePanel.getLabel(), cc.xy(2, 4));
		ticketDefaultPricesPanel.add(sellPricePanel, cc.xy(4, 4));
		ticketDefaultPricesPanel.add(noSidePricePanel.getLabel(), cc.xy(2, 6));
		ticketDefaultPricesPanel.add(noSidePricePanel, cc.xy(4, 6));
		pricePanel.add(ticketDefaultPricesPanel, cc.xy(1, 4));

		pricePanel.setBorder(ViewDefaults.getTitleBorder(OrderEntryStrings.LOAD_PRICE_STRING));
		rbUseGlobalDefault.setName("button.use.global");
		rbUseThisDefault.setName("button.use.this");
		return pricePanel;
	}

	/**
	 * Saves the three price strings under the same keys that updateDefaultPricePrefs reads.
	 */
	private void saveTicketPriceDefaults(OrderEntryDefaults defaults) {
		defaults.setProperty(null, "buy.cover.price", buyPricePanel.getPriceOffsetString());
		defaults.setProperty(null, "sell.short.price", sellPricePanel.getPriceOffsetString());
		defaults.setProperty(null, "no.side.price", noSidePricePanel.getPriceOffsetString());
	}

}
