package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.NActionButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.util.ClickTradingDefaults;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Level I click trading preferences panel, holding the left click and right click settings
 * used by ClickTradingPrefsView.
 */
public class ClickTradingPrefsLevelIPanel extends JPanel {

	// /
	// / Class Data Members
	// /
	private static final String	PRODUCT_COLUMN_SPEC	= "45dlu";
	/**
	 * Both specs are reused by the header row and by every data panel, so the product and ticket
	 * columns line up across the stacked rows; "fill" makes the ticket combo stretch to the full
	 * 65dlu.
	 */
	private static final String	TICKET_COLUMN_SPEC	= "fill:65dlu";

	/**
	 * One CellConstraints is shared by every layout call in this file; each xy or xyw call
	 * overwrites its position, span and alignment just before the add that takes it.
	 */
	private static final CellConstraints cell				= new CellConstraints();

	// /
	// / Instance Data Members
	// /
	private LevelIPanel					leftClickPanel;

	/**
	 * Both sections are created by initGUI inside the constructor, so dispose, initFont,
	 * clearFields and saveTo can dereference them without null checks once construction returns.
	 */
	private LevelIPanel					rightClickPanel;

	/**
	 * May be null, as main shows; the data panels skip loading and the parent-owned listeners in
	 * that case.
	 */
	private ClickTradingPrefsView		parentView;

	/**
	 * Only seeds the two sections at construction; saveTo receives its own target, so the defaults
	 * written can differ from the ones loaded.
	 */
	private OrderEntryDefaults				defaults;

	// /
	// / Constructors
	// /

	public ClickTradingPrefsLevelIPanel(final ClickTradingPrefsView parentView, final OrderEntryDefaults defaults, final String viewKey) {
		super();
		this.defaults = defaults;
		this.parentView = parentView;
		// viewKey is passed down unchanged because it is both the MLS switch and the product-type
		// part of the settings keys and component names.
		initGUI(viewKey);
	}

	// / Other Instance Methods

	public void dispose() {
		// Each section removes the listeners its data panel registered, including the listener
		// objects created from the parent view.
		leftClickPanel.dispose();
		rightClickPanel.dispose();
	}

	/**
	 * Fonts are applied after construction rather than in initGUI; each section bolds its headers
	 * and shrinks its controls from the current dialog font.
	 */
	public void initFont() {
		leftClickPanel.initFonts();
		rightClickPanel.initFonts();
	}

	/**
	 * Resets both sections' controls without touching any stored defaults.
	 */
	public void clearFields() {
		leftClickPanel.clearFields();
		rightClickPanel.clearFields();
	}

	/**
	 * Order does not matter here: each section writes under its own "left." or "right." key, so
	 * the two never overwrite each other.
	 */
	public void saveTo(final OrderEntryDefaults defaults) {
		leftClickPanel.saveTo(defaults);
		rightClickPanel.saveTo(defaults);
	}

	private void initGUI(final String viewKey) {
		// true selects the left-click section, which later becomes the "left." key prefix and the
		// left-click title.
		leftClickPanel = new LevelIPanel(parentView, defaults, true, viewKey);
		rightClickPanel = new LevelIPanel(parentView, defaults, false, viewKey);

		// One growing column and two rows: left click in row 1, right click in row 2.
		final FormLayout formLayout = new FormLayout("fill:default:grow", "default, default");
		setLayout(formLayout);
		add(leftClickPanel, cell.xy(1, 1));
		add(rightClickPanel, cell.xy(1, 2));
	}

	// / Inner Classes

	private static class LevelIPanel extends JPanel {

		// /
		// / Instance Data Members
		// /
		private JLabel						productHeaderLabel	= new JLabel(ClickTradingPrefsView.PRODUCT_STR);
		/**
		 * Header labels sit above the bid/ask/last columns. They are bolded in initFonts,
		 * separately from the data panel fonts.
		 */
		private JLabel						ticketHeaderLabel	= new JLabel(ClickTradingPrefsView.TICKET_STR);
		private JLabel						bidHeaderLabel		= new JLabel(ClickTradingPrefsView.BID_STR);
		private JLabel						bSizeHeaderLabel	= new JLabel(ClickTradingPrefsView.BSIZE_STR);
		private JLabel						askHeaderLabel		= new JLabel(ClickTradingPrefsView.ASK_STR);
		private JLabel						aSizeHeaderLabel	= new JLabel(ClickTradingPrefsView.ASIZE_STR);
		private JLabel						lastHeaderLabel		= new JLabel(ClickTradingPrefsView.LAST_CLICK_STR);
		private JLabel						lSizeHeaderLabel	= new JLabel(ClickTradingPrefsView.LSIZE_CLICK_STR);

		/**
		 * Kept only to pass on to the data panel, whose loading and listeners depend on it being
		 * non-null.
		 */
		private ClickTradingPrefsView		parentView;
		private OrderEntryDefaults				defaults;

		/**
		 * The default is always replaced by the constructor argument before initGUI reads it.
		 */
		private boolean					isLeftClick			= true;
		/**
		 * Set once in initGUI; dispose, clearFields, saveTo and initFonts use it to pick the cast
		 * for viewPanel, so it must stay consistent with the panel actually created.
		 */
		private boolean					isMLSPanel			= false;

		/**
		 * Holds either an MLSLevelIPanel or a BaseLevelIPanel; the type is fixed by isMLSPanel.
		 */
		private JPanel						viewPanel;

		// /
		// / Constructors
		// /
		public LevelIPanel(final ClickTradingPrefsView parentView, final OrderEntryDefaults defaults, final boolean isLeftClick, final String viewKey) {
			super();
			this.defaults = defaults;
			this.parentView = parentView;
			this.isLeftClick = isLeftClick;
			initGUI(viewKey);
		}

		/**
		 * Delegates to whichever concrete data panel was built, because the two panel classes
		 * share no common dispose type.
		 */
		public void dispose() {
			if (isMLSPanel) {
				((MLSLevelIPanel) viewPanel).dispose();
			} else {
				((BaseLevelIPanel) viewPanel).dispose();
			}
		}

		/**
		 * Same cast dispatch as dispose; each panel class has its own reset rules.
		 */
		public void clearFields() {
			if (isMLSPanel) {
				((MLSLevelIPanel) viewPanel).clearFields();
			} else {
				((BaseLevelIPanel) viewPanel).clearFields();
			}
		}

		/**
		 * Passes the target defaults straight through; the data panel builds its own settings
		 * wrapper around it.
		 */
		public void saveTo(final OrderEntryDefaults defaults) {
			if (isMLSPanel) {
				((MLSLevelIPanel) viewPanel).saveTo(defaults);
			} else {
				((BaseLevelIPanel) viewPanel).saveTo(defaults);
			}
		}

		private void initGUI(final String viewKey) {
			// The trailing dot lets plain concatenation build dotted keys; for example, with
			// viewKey "mls." the MLS panel names its bid combo "combo." + "left." + "mls." + "bid"
			// = "combo.left.mls.bid".
			final String leftRightKey = isLeftClick ? "left." : "right.";
			// The header is built before the data panel, but it does not depend on it; both use
			// the same column specs.
			final JPanel headerPanel = getHeaderPanel();

			// A null viewKey, as passed by main, makes equalsIgnoreCase return false and selects
			// the base panel.
			if ("mls.".equalsIgnoreCase(viewKey)) {
				isMLSPanel = true;
				viewPanel = new MLSLevelIPanel(parentView, defaults, leftRightKey, viewKey);
			} else {
				viewPanel = new BaseLevelIPanel(parentView, defaults, leftRightKey, viewKey);
			}

			// The header gets plain 2/10 padding, while the data panel gets a 1-pixel top line in
			// the window border color plus 8/10 padding, which draws a separator between the
			// header and the rows.
			addPanelBorder(false, headerPanel);
			addPanelBorder(true, viewPanel);

			// Header in row 1 and data panel in row 2, in a single growing column.
			final JPanel panel = new JPanel(new FormLayout("fill:default:grow", "default, default, default, default, default, default"));
			panel.add(headerPanel, cell.xy(1, 1));
			panel.add(viewPanel, cell.xy(1, 2));

			setLayout(new BorderLayout());
			add(panel);
			// The titled border names the section; it is set on the section itself, outside the
			// inner borders.
			final String leftRightTitle = isLeftClick ? ClickTradingPrefsView.LEFT_CLICK_STR : ClickTradingPrefsView.RIGHT_CLICK_STR;
			setBorder(ViewDefaults.getTitleBorder(leftRightTitle));
		}

		/**
		 * The header labels go through the same six-column helper as the combos and buttons, so
		 * each label sits over its control with matching grouped widths.
		 */
		private JPanel getHeaderPanel() {
			final JPanel bidAskLastPanel = layoutBidAskColumnsPanel(bidHeaderLabel, bSizeHeaderLabel, askHeaderLabel, aSizeHeaderLabel, lastHeaderLabel, lSizeHeaderLabel);

			// Column 5 holds the same six-column bid/ask grid as the rows below, so the headers
			// sit over their controls. The first gap here is 5dlu, as in the data
			// panels.
			final FormLayout mainLayout = new FormLayout(PRODUCT_COLUMN_SPEC + ", 5dlu, " + TICKET_COLUMN_SPEC + ", 5dlu, " + "fill:default, 1dlu, left:default", "default");

			// Columns 1 and 3 reuse the product and ticket specs, so the header labels align with
			// the product label and ticket combo below.
			final JPanel mainPanel = new JPanel(mainLayout);
			mainPanel.add(productHeaderLabel, cell.xy(1, 1));
			mainPanel.add(ticketHeaderLabel, cell.xy(3, 1));
			mainPanel.add(bidAskLastPanel, cell.xy(5, 1));
			return mainPanel;
		}

		/**
		 * addSeparator selects the data-panel style (top line plus larger padding); false gives
		 * the header's thin empty padding.
		 */
		private void addPanelBorder(final boolean addSeparator, final JPanel panel) {
			Border border = null;
			if (addSeparator) {
				final Color c = LAFSettings.getWindowBorderColor();
				// The matte border is 1 pixel on top and 0 on the other sides, so only a
				// horizontal rule appears above the rows.
				border = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, c), BorderFactory.createEmptyBorder(8, 10, 8, 10));
			} else {
				border = BorderFactory.createEmptyBorder(2, 10, 2, 10);
			}
			panel.setBorder(border);
		}

		// / Inner Utility methods

		public void initFonts() {
			// Read at call time, so calling initFonts again after a look-and-feel change picks up
			// the new dialog font.
			final Font font = LAFSettings.getDialogFont();
			// OR-ing BOLD into the existing style keeps italic if the dialog font already has it.
			final Font fontBold = font.deriveFont(font.getStyle() | Font.BOLD);

			productHeaderLabel.setFont(fontBold);
			ticketHeaderLabel.setFont(fontBold);

			// combo column headers
			bidHeaderLabel.setFont(fontBold);
			// All six column headers get the same bold font, whether or not the data panel fills
			// every column.
			bSizeHeaderLabel.setFont(fontBold);
			askHeaderLabel.setFont(fontBold);
			aSizeHeaderLabel.setFont(fontBold);
			lastHeaderLabel.setFont(fontBold);
			lSizeHeaderLabel.setFont(fontBold);

			// The data panel receives both fonts so it can derive its smaller sizes from the same
			// base.
			if (isMLSPanel) {
				((MLSLevelIPanel) viewPanel).initFonts(font, fontBold);
			} else {
				((BaseLevelIPanel) viewPanel).initFonts(font, fontBold);
			}
		}
	}

	private static class BaseLevelIPanel extends JPanel {

		// /
		// / Instance Data Members
		// /

		// Col1
		private JLabel						productTypeLabel;
		/**
		 * Static captions; only their fonts change later, in initFonts.
		 */
		private JLabel						customLabel			= new JLabel(ClickTradingPrefsView.CUSTOM_STR);
		private JLabel						alsoLoadLabel		= new JLabel(ClickTradingPrefsView.ALSO_LOAD_STR);

		// Col2
		private JComboBox					ticketStyleCombo;
		/**
		 * Holds OECustomTicket items; after restoreCustomCombo its first entry is the empty
		 * placeholder, which the code recognises as ClickTradingPrefsView.EmptyCustomTicket.
		 */
		private NJComboBox					customTicketCombo;

		// Col3
		private JComboBox					bidCombo;
		/**
		 * The six combos hold string choices; getComboBoxSelectedText reads them, and anything
		 * that is not a String is saved as "".
		 */
		private JComboBox					bsizeCombo;
		private JComboBox					askCombo;
		private JComboBox					asizeCombo;
		private JComboBox					lastCombo;
		private JComboBox					lsizeCombo;
		/**
		 * The action buttons occupy the same grid cell as the combos; only one of the two sets is
		 * visible at a time.
		 */
		private NActionButton				bidActionButton;
		private NActionButton				bsizeActionButton;
		private NActionButton				askActionButton;
		private NActionButton				asizeActionButton;
		private NActionButton				lastActionButton;
		private NActionButton				lsizeActionButton;

		/**
		 * Kept as fields because switchToActionButtons and switchToComboBoxes flip their
		 * visibility after layout.
		 */
		private JPanel						bidAskLastComboPanel;
		private JPanel						bidLastAskActionPanel;

		// Col4
		private JCheckBox					alsoLoadBsizeForBidCheck;
		/**
		 * Check boxes come in pairs per size label: for example, bid and bsize both show
		 * BSIZE_STR, one under each of those columns.
		 */
		private JCheckBox					alsoLoadBsizeForBsizeCheck;
		private JCheckBox					alsoLoadAsizeForAskCheck;
		private JCheckBox					alsoLoadAsizeForAsizeCheck;
		private JCheckBox					alsoLoadLsizeForLastCheck;
		private JCheckBox					alsoLoadLsizeForLsizeCheck;

		// Col 5
		private JCheckBox					openMontageCheck;
		/**
		 * openPausedCheck is always created, loaded and saved, but it is only added to the layout
		 * when allowHeldOrders is true.
		 */
		private JCheckBox					openAsTabsCheck;
		private JCheckBox					openPausedCheck;
		private JCheckBox					autoPinCheck;
		private JCheckBox					cursorOverBuySellCheck;
		private JLabel						optionsComboLabel	= new JLabel(ClickTradingPrefsView.COMBO_OPTION_STR + ":");
		private JCheckBox					optionsAttachedTicketCheck;

		/**
		 * Created with the panel so the ticket combos can always be wired; removeListeners sets
		 * these to null after detaching them.
		 */
		private TicketStyleItemListener	ticketItemListener	= new TicketStyleItemListener();
		private CustomTicketItemListener	customTicketItemListener	= new CustomTicketItemListener();
		/**
		 * Created only when parentView is non-null, as inner-class instances of that view.
		 */
		private ClickTradingPrefsView.ActionButtonMouseListener	actionButtonMouseListener;
		private ClickTradingPrefsView.ComboBoxItemListener		comboBoxItemListener;

		private ClickTradingPrefsView		parentView;
		/**
		 * Read-side wrapper built once in the constructor; ticketStyleChangedAction and the reload
		 * paths compare the current selections against it.
		 */
		private ClickTradingDefaults		settings;
		// ignore listeners when using methods like .setSelectedIndex to restore values
		private boolean					ignoreTicketListeners	= false;

		/**
		 * Package-private so saveTo can rebuild a settings wrapper for another OrderEntryDefaults
		 * with the same keys.
		 */
		String leftRightKey;
		String productTypeKey;
		
		// /
		// / Constructors
		// /
		public BaseLevelIPanel(final ClickTradingPrefsView parentView, final OrderEntryDefaults defaults, final String leftRightKey, final String productTypeKey) {
			// The order matters: initGUI creates the controls, loadFromSettings fills them, and
			// only then are the listeners attached, so loading does not trigger the parent view's
			// combo listener.
			super();
			this.parentView = parentView;
			this.leftRightKey = leftRightKey;
			this.productTypeKey = productTypeKey;

			settings = new ClickTradingDefaults(Level.I, defaults, leftRightKey, productTypeKey);

			initGUI();
			loadFromSettings();
			initListeners();
		}

		public void dispose() {
			// Only listeners are removed; the components and their items stay in place.
			removeListeners();
		}


		/**
		 * Components are created and named first, because the layout helpers and the later loading
		 * refer to these fields.
		 */
		private void initGUI() {
			initComponents();
			setComponentNames();

			// The combo and action panels are built with identical grids so that swapping them
			// keeps the column widths.
			bidAskLastComboPanel = layoutBidAskColumnsPanel(bidCombo, bsizeCombo, askCombo, asizeCombo, lastCombo,
					lsizeCombo);
			bidLastAskActionPanel = layoutBidAskColumnsPanel(bidActionButton, bsizeActionButton, askActionButton,
					asizeActionButton, lastActionButton, lsizeActionButton);
			
			// Combo mode is the starting state; loadFromSettings switches to buttons when the
			// stored style calls for it.
			switchToComboBoxes();

			// The "also load" boxes use the same six-column grid, so each box sits under its
			// bid/ask/last control.
			final JPanel bidAskLastAlsoLoadPanel = layoutBidAskColumnsPanel(alsoLoadBsizeForBidCheck,
					alsoLoadBsizeForBsizeCheck, alsoLoadAsizeForAskCheck, alsoLoadAsizeForAsizeCheck,
					alsoLoadLsizeForLastCheck, alsoLoadLsizeForLsizeCheck);

			// misc
			JPanel miscPanel1 = null;
			// Two separate rows of miscellaneous check boxes, each ending in a growing gap that
			// absorbs any extra width.
			JPanel miscPanel2 = null;

			// Three check box slots; the third stays empty when held orders are not allowed.
			miscPanel1 = new JPanel(new FormLayout(
					"default, 5dlu, default, 5dlu, default, 5dlu:grow", "default"));
			miscPanel1.add(openMontageCheck, cell.xy(1, 1));
			miscPanel1.add(openAsTabsCheck, cell.xy(3, 1));
			// When this is false, openPausedCheck stays outside the layout, so the user never sees
			// it, although loadFromSettings and saveTo still set and read it.
			if (allowHeldOrders()) {
				miscPanel1.add(openPausedCheck, cell.xy(5, 1));
			}
			miscPanel2 = new JPanel(new FormLayout("default, 5dlu, default, 5dlu:grow", "default"));
			miscPanel2.add(autoPinCheck, cell.xy(1, 1));
			miscPanel2.add(cursorOverBuySellCheck, cell.xy(3, 1));

			// main

			final FormLayout mainLayout = new FormLayout(
					PRODUCT_COLUMN_SPEC + ", 5dlu, " + TICKET_COLUMN_SPEC + ", 5dlu, fill:default, 1dlu, left:default",
					"default, 2dlu, default, 2dlu, default, 2dlu, default");

			// Seven rows: controls in row 1, "also load" in row 3, custom ticket and first misc
			// row in row 5, second misc row in row 7, with 2dlu gaps between them.
			final JPanel mainPanel = new JPanel(mainLayout);
			mainPanel.add(productTypeLabel, cell.xy(1, 1));
			mainPanel.add(ticketStyleCombo, cell.xy(3, 1));

			// Both panels are added to cell (5,1); the switch methods keep one of them hidden.
			mainPanel.add(bidAskLastComboPanel, cell.xy(5, 1));
			mainPanel.add(bidLastAskActionPanel, cell.xy(5, 1));

			// "R,C" right-aligns the caption against the check box row it labels.
			mainPanel.add(alsoLoadLabel, cell.xy(3, 3, "R,C"));

			mainPanel.add(bidAskLastAlsoLoadPanel, cell.xy(5, 3));

			mainPanel.add(customLabel, cell.xy(1, 5, "R,C"));
			mainPanel.add(customTicketCombo, cell.xy(3, 5));

			mainPanel.add(miscPanel1, cell.xy(5, 5));
			mainPanel.add(miscPanel2, cell.xy(5, 7));
			// Only option products get the extra row pair. For example, the 7 rows become 9, and r
			// = 9 places the label (spanning columns 1 to 3) and the attached-ticket box on the
			// last row.
			if (settings.isOptions()) {
				mainLayout.appendRow(RowSpec.decode("2dlu"));
				mainLayout.appendRow(RowSpec.decode("default"));
				final int r = mainLayout.getRowCount();

				mainPanel.add(optionsComboLabel, cell.xyw(1, r, 3, "R,C"));
				mainPanel.add(optionsAttachedTicketCheck, cell.xy(5, r));
			}

			// The main panel fills this panel in one growing cell.
			setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			add(mainPanel, cell.xy(1, 1));
		}

		/**
		 * Names combine the click side and product type; for example, a combo on the right side
		 * with product key "mls." becomes "combo.right.mls.bid".
		 */
		private void setComponentNames() {
			final String leftRightProduct = leftRightKey + productTypeKey;

			ticketStyleCombo.setName("combo." + leftRightProduct + "ticket");
			customTicketCombo.setName("combo." + leftRightProduct + "custom.ticket");

			bidCombo.setName("combo." + leftRightProduct + "bid");
			bsizeCombo.setName("combo." + leftRightProduct + "bsize");
			askCombo.setName("combo." + leftRightProduct + "ask");
			asizeCombo.setName("combo." + leftRightProduct + "asize");
			lastCombo.setName("combo." + leftRightProduct + "last");
			lsizeCombo.setName("combo." + leftRightProduct + "lsize");

			bidActionButton.setName("button." + leftRightProduct + "bid");
			bsizeActionButton.setName("button." + leftRightProduct + "bsize");
			askActionButton.setName("button." + leftRightProduct + "ask");
			asizeActionButton.setName("button." + leftRightProduct + "asize");
			lastActionButton.setName("button." + leftRightProduct + "last");
			lsizeActionButton.setName("button." + leftRightProduct + "lsize");

			alsoLoadBsizeForBidCheck.setName("check." + leftRightProduct + "bid");
			alsoLoadBsizeForBsizeCheck.setName("check." + leftRightProduct + "bsize");
			alsoLoadAsizeForAskCheck.setName("check." + leftRightProduct + "ask");
			alsoLoadAsizeForAsizeCheck.setName("check." + leftRightProduct + "asize");
			alsoLoadLsizeForLastCheck.setName("check." + leftRightProduct + "last");
			alsoLoadLsizeForLsizeCheck.setName("check." + leftRightProduct + "lsize");

			openMontageCheck.setName("check." + leftRightProduct + "open.montage");
			openAsTabsCheck.setName("check." + leftRightProduct + "open.as.tabs");
			autoPinCheck.setName("check." + leftRightProduct + "auto.pin");

			openPausedCheck.setName("check." + leftRightProduct + "open.paused");
			cursorOverBuySellCheck.setName("check." + leftRightProduct + "cursor.over");
			
			// This name uses only leftRightKey, without the product-type key.
			optionsAttachedTicketCheck.setName("check." + leftRightKey + ".attached.ticket");
		}

		private void initComponents() {
			// The product label text comes from settings, which were built from productTypeKey.
			productTypeLabel = new JLabel(settings.getProductTypeDisplayString());

			ticketStyleCombo = new NJComboBox<>();
			customTicketCombo = new NJComboBox<>();
			// The prototype value fixes each combo's width regardless of the items loaded later,
			// so repopulating does not resize the layout.
			ticketStyleCombo.setPrototypeDisplayValue("mmmmmmmmm");
			customTicketCombo.setPrototypeDisplayValue("mmmmmmmmm");
			
			bidCombo = new MyJComboBox();
			bsizeCombo = new MyJComboBox();
			askCombo = new MyJComboBox();
			asizeCombo = new MyJComboBox();
			lastCombo = new MyJComboBox();
			lsizeCombo = new MyJComboBox();

			// Created with empty text; loading or reset fills in either a saved action label or
			// CONFIGURE_STR.
			bidActionButton = new NActionButton("");
			bsizeActionButton = new NActionButton("");
			askActionButton = new NActionButton("");
			asizeActionButton = new NActionButton("");
			lastActionButton = new NActionButton("");
			lsizeActionButton = new NActionButton("");

			// Narrow side margins let the button text fit the 45dlu minimum column width.
			setButtonInsets(bidActionButton);
			setButtonInsets(bsizeActionButton);
			setButtonInsets(askActionButton);
			setButtonInsets(asizeActionButton);
			setButtonInsets(lastActionButton);
			setButtonInsets(lsizeActionButton);

			// Each label is created twice because one Swing component can only have one parent,
			// and each column needs its own box.
			alsoLoadBsizeForBidCheck = initCheckBox(ClickTradingPrefsView.BSIZE_STR);
			alsoLoadBsizeForBsizeCheck = initCheckBox(ClickTradingPrefsView.BSIZE_STR);

			alsoLoadAsizeForAskCheck = initCheckBox(ClickTradingPrefsView.ASIZE_STR);
			alsoLoadAsizeForAsizeCheck = initCheckBox(ClickTradingPrefsView.ASIZE_STR);

			alsoLoadLsizeForLastCheck = initCheckBox(ClickTradingPrefsView.LSIZE_CLICK_STR);
			alsoLoadLsizeForLsizeCheck = initCheckBox(ClickTradingPrefsView.LSIZE_CLICK_STR);

			// These misc boxes are plain check boxes; their states are copied to and from settings
			// without any dependencies.
			openMontageCheck = initCheckBox(ClickTradingPrefsView.OPEN_MONTAGE_STR);
			openAsTabsCheck = initCheckBox(ClickTradingPrefsView.OPEN_AS_TABS_STR);
			
			autoPinCheck = initCheckBox(ClickTradingPrefsView.AUTO_PIN_STR);

			// Created even when allowHeldOrders is false so that load, save and clear can always
			// reach it.
			openPausedCheck = initCheckBox(ClickTradingPrefsView.OPEN_PAUSED_STR);

			cursorOverBuySellCheck = initCheckBox(ClickTradingPrefsView.CURSOR_OVER_BUY_SELL_STR);

			optionsAttachedTicketCheck = initCheckBox(ClickTradingPrefsView.USE_ATTACHED_TICKET_STR);
		}

		/**
		 * Every check box gets a 1-pixel left margin and a 2-pixel icon gap, which keeps the
		 * six-column rows compact.
		 */
		private JCheckBox initCheckBox(final String text) {
			final JCheckBox checkbox = new JCheckBox(text);
			NSwingUtils.setMargin(checkbox, new Insets(0, 1, 0, 0));
			checkbox.setIconTextGap(2);
			return checkbox;
		}

		/**
		 * Only the left and right margins change (to 2 pixels); top and bottom keep the
		 * look-and-feel value.
		 */
		private void setButtonInsets(final JButton button) {
			final Insets insets = button.getMargin();
			insets.left = 2;
			insets.right = 2;
			button.setMargin(insets);
		}

		private boolean allowHeldOrders() {
			// With no parent view (the test harness in main) the paused option is always shown.
			if(parentView == null){
				return true;
			}

			// Otherwise the option depends on a master user being present and having that feature
			// enabled.
			return UserData.getMasterUser() != null && UserData.getMasterUser().isFeatureEnabled(74);
		}

		/**
		 * Sizes are derived from the base font; for example, a 12pt dialog font gives 11pt for the
		 * panel, 10pt for combos and buttons and 11pt bold for the captions.
		 */
		private void initFonts(final Font font, final Font fontBold) {
			// The float overload of deriveFont changes the size; an int argument would have been
			// taken as a style instead.
			final Font smallerFont = font.deriveFont((float) font.getSize() - 1);
			final Font smallestFont = font.deriveFont((float) font.getSize() - 2);
			final Font smallerBold = fontBold.deriveFont((float) fontBold.getSize() - 1);

			// The whole tree is set to the smaller font first; the lines that follow override
			// individual components, so this call must come first.
			View.changeFontStatic(this, smallerFont);

			// The product label keeps the full-size bold font so it stands out from the smaller
			// controls.
			productTypeLabel.setFont(fontBold);

			customLabel.setFont(smallerBold);
			alsoLoadLabel.setFont(smallerBold);

			// options specific
			optionsComboLabel.setFont(smallerBold);

			// The smallest size is used for the combos and buttons.
			ticketStyleCombo.setFont(smallestFont);
			customTicketCombo.setFont(smallestFont);

			bidCombo.setFont(smallestFont);
			bsizeCombo.setFont(smallestFont);
			askCombo.setFont(smallestFont);
			asizeCombo.setFont(smallestFont);
			lastCombo.setFont(smallestFont);
			lsizeCombo.setFont(smallestFont);

			bidActionButton.setFont(smallestFont);
			bsizeActionButton.setFont(smallestFont);
			askActionButton.setFont(smallestFont);
			asizeActionButton.setFont(smallestFont);
			lastActionButton.setFont(smallestFont);
			lsizeActionButton.setFont(smallestFont);
		}

		/**
		 * Load panel state settings
		 */
		void loadFromSettings() {
			// Without a parent view there are no item sources, so nothing is loaded and the combos
			// stay empty.
			if(parentView == null){
				return;
			}

			// The previous flag value is saved and restored in finally, so a nested call cannot
			// clear a flag that an outer caller raised.
			final boolean prevIgnore = ignoreTicketListeners;
			ignoreTicketListeners = true;
			try {
				// update ticketStyleCombo choices
				if (settings.isStocks()) {
					parentView.addStocksTicketComboItems(ticketStyleCombo);
				} else if (settings.isOptions()) {
					parentView.addOptionsTicketComboItems(ticketStyleCombo);
				} else if (settings.isFutures() || settings.isLME()) {
					parentView.addFuturesTicketComboItems(ticketStyleCombo);
				}

				// update ticketStyleCombo sel
				final String ticketStyle = settings.getTicketType();
				ticketStyleCombo.setSelectedItem(ticketStyle);

				ticketStyleChangedAction(); // must call this method before enabling below controls!!

				// update Bid/Ask/Last action/combo settings
				settings.loadBidAction(bidActionButton);
				settings.loadBSizeAction(bsizeActionButton);
				settings.loadAskAction(askActionButton);
				settings.loadASizeAction(asizeActionButton);
				settings.loadLastAction(lastActionButton);
				settings.loadLSizeAction(lsizeActionButton);

				// Each box is set directly from its stored boolean; the boxes have no listeners of
				// their own.
				alsoLoadBsizeForBidCheck.setSelected(settings.isAlsoLoadSizeForBid());
				alsoLoadBsizeForBsizeCheck.setSelected(settings.isAlsoLoadSizeForBSize());
				alsoLoadAsizeForAskCheck.setSelected(settings.isAlsoLoadSizeForAsk());
				alsoLoadAsizeForAsizeCheck.setSelected(settings.isAlsoLoadSizeForASize());
				alsoLoadLsizeForLastCheck.setSelected(settings.isAlsoLoadSizeForLast());
				alsoLoadLsizeForLsizeCheck.setSelected(settings.isAlsoLoadSizeForLSize());
				// The attached-ticket option applies to options only; for other products the box
				// keeps its previous state.
				if (settings.isOptions()) {
					optionsAttachedTicketCheck.setSelected(settings.isUseAttachedTicket());
				}

				// update Misc settings
				openMontageCheck.setSelected(settings.isOpenOEMontage());
				// These values are copied straight across with no dependency on the ticket style.
				openAsTabsCheck.setSelected(settings.isOpenAsTabs());
				autoPinCheck.setSelected(settings.isAutoPin());

				openPausedCheck.setSelected(settings.isOpenPaused());

				// The cursor-over box is enabled only when the current ticket style and custom
				// ticket have a buy/sell selector, and it is shown checked only when it is both
				// enabled and stored as on.
				final boolean enable = shouldEnableCursorOverBuySellCheckBox(settings, ticketStyle);
				cursorOverBuySellCheck.setEnabled(enable);
				cursorOverBuySellCheck.setSelected(enable && settings.isCursorOverBuySell());
			} finally {
				ignoreTicketListeners = prevIgnore;
			}
		}

		public void saveTo(final OrderEntryDefaults defaults) {
			final ClickTradingDefaults settings=new ClickTradingDefaults(Level.I, defaults, leftRightKey, productTypeKey);

			// save ticketStyleCombo selection;
			final String ticketStyle = (String) ticketStyleCombo.getSelectedItem();
			// Stores the ticket style string as shown; a null selection is passed through
			// unchanged.
			settings.setTicketType(ticketStyle);

			//save customTicketCombo selection
			OECustomTicket customTicket = (OECustomTicket) customTicketCombo.getSelectedItem();
			// A ticket with an empty name is stored as an empty key, so "no custom ticket"
			// survives a save and reload.
			String customTicketKey = customTicket.getTicketName().isEmpty() ? "" : customTicket.getTicketKey();
			settings.setCustomTicketKey(customTicketKey);


			// Each style stores only its own kind of value: action style clears the combo values,
			// and combo styles clear the action values, before the save*Action calls below run in
			// both cases.
			if (ClickTradingPrefsView.ACTION_STR.equalsIgnoreCase(ticketStyle)) {
				// buttons
				settings.setBidComboValue(null);
				// Null is passed for every combo value so that no stale combo choice is kept for
				// an action-style ticket.
				settings.setBSizeComboValue(null);
				settings.setAskComboValue(null);
				settings.setASizeComboValue(null);
				settings.setLastComboValue(null);
				settings.setLSizeComboValue(null);
			} else {
				// combos
				settings.setBidComboValue(getComboBoxSelectedText(bidCombo));
				// getComboBoxSelectedText turns a missing or non-string selection into "".
				settings.setBSizeComboValue(getComboBoxSelectedText(bsizeCombo));
				settings.setAskComboValue(getComboBoxSelectedText(askCombo));
				settings.setASizeComboValue(getComboBoxSelectedText(asizeCombo));
				settings.setLastComboValue(getComboBoxSelectedText(lastCombo));
				settings.setLSizeComboValue(getComboBoxSelectedText(lsizeCombo));

				settings.setBidActionValue(null);
				settings.setBSizeActionValue(null);
				settings.setAskActionValue(null);
				settings.setASizeActionValue(null);
				settings.setLastActionValue(null);
				settings.setLSizeActionValue(null);
			}

			// save custom buttons
			settings.saveBidAction(bidActionButton);
			// These run for either style, after the branch above.
			settings.saveBSizeAction(bsizeActionButton);
			settings.saveAskAction(askActionButton);
			settings.saveASizeAction(asizeActionButton);
			settings.saveLastAction(lastActionButton);
			settings.saveLSizeAction(lsizeActionButton);

			// check boxes: alsoLoad
			settings.setAlsoLoadSizeForBid(alsoLoadBsizeForBidCheck.isSelected());
			// The six "also load" flags are saved one-to-one from the boxes.
			settings.setAlsoLoadSizeForBSize(alsoLoadBsizeForBsizeCheck.isSelected());
			settings.setAlsoLoadSizeForAsk(alsoLoadAsizeForAskCheck.isSelected());
			settings.setAlsoLoadSizeForASize(alsoLoadAsizeForAsizeCheck.isSelected());
			settings.setAlsoLoadSizeForLast(alsoLoadLsizeForLastCheck.isSelected());
			settings.setAlsoLoadSizeForLSize(alsoLoadLsizeForLsizeCheck.isSelected());

			// check boxes: misc
			settings.setOpenOEMontage(openMontageCheck.isSelected());
			// The misc flags are saved whether or not their boxes are enabled or visible.
			settings.setOpenAsTabs(openAsTabsCheck.isSelected());
			settings.setAutoPin(autoPinCheck.isSelected());

			settings.setOpenPaused(openPausedCheck.isSelected());
			// The cursor-over box is always unchecked while disabled (see
			// updateCursorOverBuySellCheckBoxState), so a disabled box saves false.
			settings.setCursorOverBuySell(cursorOverBuySellCheck.isSelected());

			// Non-option products always store false, so a value left over from an earlier option
			// setup cannot carry over.
			if (settings.isOptions()) {
				settings.setUseAttachedTicket(optionsAttachedTicketCheck.isSelected());
			} else {
				settings.setUseAttachedTicket(false); // reset
			}
		}

		/**
		 * Resets only the controls; nothing is written to settings until saveTo runs.
		 */
		public void clearFields() {

			// The ignore flag is not raised here, so if the selection changes, ticketItemListener
			// runs ticketStyleChangedAction; the resets below then overwrite what it set.
			ticketStyleCombo.setSelectedIndex(0);
			ticketStyleCombo.setToolTipText(null);
			// Leaves only the empty placeholder, as populateCustomTickets also does.
			parentView.restoreCustomCombo(customTicketCombo);//clear items
			customTicketCombo.setToolTipText(null);

			clearBidAskCombo(bidCombo);
			clearBidAskCombo(bsizeCombo);
			clearBidAskCombo(askCombo);
			clearBidAskCombo(asizeCombo);
			clearBidAskCombo(lastCombo);
			clearBidAskCombo(lsizeCombo);

			bidActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
			bsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
			askActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
			asizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
			lastActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
			lsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);


			alsoLoadBsizeForBidCheck.setSelected(false);
			alsoLoadBsizeForBsizeCheck.setSelected(false);
			alsoLoadAsizeForAskCheck.setSelected(false);
			alsoLoadAsizeForAsizeCheck.setSelected(false);
			alsoLoadLsizeForLastCheck.setSelected(false);
			alsoLoadLsizeForLsizeCheck.setSelected(false);

			openMontageCheck.setSelected(false);
			openAsTabsCheck.setSelected(false);
			autoPinCheck.setSelected(false);
			openPausedCheck.setSelected(false);
			cursorOverBuySellCheck.setSelected(false);
			optionsAttachedTicketCheck.setSelected(false);
		}

		/**
		 * Returns "" for a null or non-string selection, so saveTo never stores null for a combo
		 * style.
		 */
		private String getComboBoxSelectedText(final JComboBox comboBox) {
			String text = "";
			final Object item = comboBox.getSelectedItem();
			if (item instanceof String) {
				text = (String) item;
			}
			return text;
		}

		// / Utility methods

		private void initListeners() {
			// The parent-view listeners exist only with a parent; the ticket listeners are always
			// attached because they drive this panel itself.
			if(parentView != null){
				// Inner-class instances bound to parentView; the same instance is shared by all
				// six controls of its kind.
				actionButtonMouseListener = parentView.new ActionButtonMouseListener();
				comboBoxItemListener = parentView.new ComboBoxItemListener();

				bidCombo.addItemListener(comboBoxItemListener);
				bsizeCombo.addItemListener(comboBoxItemListener);
				askCombo.addItemListener(comboBoxItemListener);
				asizeCombo.addItemListener(comboBoxItemListener);
				lastCombo.addItemListener(comboBoxItemListener);
				lsizeCombo.addItemListener(comboBoxItemListener);

				bidActionButton.addMouseListener(actionButtonMouseListener);
				bsizeActionButton.addMouseListener(actionButtonMouseListener);
				askActionButton.addMouseListener(actionButtonMouseListener);
				asizeActionButton.addMouseListener(actionButtonMouseListener);
				lastActionButton.addMouseListener(actionButtonMouseListener);
				lsizeActionButton.addMouseListener(actionButtonMouseListener);
			}
			ticketStyleCombo.addItemListener(ticketItemListener);
			customTicketCombo.addItemListener(customTicketItemListener);
		}

		/**
		 * Each group is removed only if present, and its field is then set to null, so a second
		 * dispose call does nothing.
		 */
		private void removeListeners() {
			if (comboBoxItemListener != null) {
				bidCombo.removeItemListener(comboBoxItemListener);
				bsizeCombo.removeItemListener(comboBoxItemListener);
				askCombo.removeItemListener(comboBoxItemListener);
				asizeCombo.removeItemListener(comboBoxItemListener);
				lastCombo.removeItemListener(comboBoxItemListener);
				lsizeCombo.removeItemListener(comboBoxItemListener);

				comboBoxItemListener = null;
			}

			if (actionButtonMouseListener != null) {
				bidActionButton.removeMouseListener(actionButtonMouseListener);
				bsizeActionButton.removeMouseListener(actionButtonMouseListener);
				askActionButton.removeMouseListener(actionButtonMouseListener);
				asizeActionButton.removeMouseListener(actionButtonMouseListener);
				lastActionButton.removeMouseListener(actionButtonMouseListener);
				lsizeActionButton.removeMouseListener(actionButtonMouseListener);

				actionButtonMouseListener = null;
			}

			if (ticketItemListener != null) {
				ticketStyleCombo.removeItemListener(ticketItemListener);
				ticketItemListener = null;
			}

			if (customTicketItemListener != null) {
				customTicketCombo.removeItemListener(customTicketItemListener);
				customTicketItemListener = null;
			}

		}

		// / Inner Classes

		private class TicketStyleItemListener implements ItemListener {
			/**
			 * Skips events caused by code while the flag is raised, and skips DESELECTED events,
			 * so one user change runs the update only once.
			 */
			@Override
			public void itemStateChanged(final ItemEvent event) {
				if (ignoreTicketListeners) {
					return;
				}
				if (event.getStateChange() != ItemEvent.SELECTED) {
					return;
				}

				ticketStyleChangedAction();
				// invalidate and repaint follow because the update may swap the visible combo and
				// button panels.
				invalidate();
				repaint();
			}
		}

		/**
		 * Same filtering as the ticket style listener; it reacts only to real SELECTED events on
		 * the custom ticket combo.
		 */
		private class CustomTicketItemListener implements ItemListener {

			@Override
			public void itemStateChanged(ItemEvent event) {
				if (ignoreTicketListeners) {
					return;
				}
				if (event.getStateChange() != ItemEvent.SELECTED) {
					return;
				}

				customTicketSelectionChanged();
			}
		}

		/**
		 * Rebuilds the custom tickets, the visible control set and the combo contents from the
		 * selected ticket style; it is reached from the listener and from loadFromSettings.
		 */
		private void ticketStyleChangedAction() {
			// The flag is raised so that repopulating and reselecting the custom ticket combo does
			// not re-enter customTicketSelectionChanged.
			final boolean prevIgnore = ignoreTicketListeners;
			ignoreTicketListeners = true;
			try {
				final String selectedTicketStyle = (String) ticketStyleCombo.getSelectedItem();
				final String lastSavedTicketStyle = settings.getTicketType();

				// When the user returns to the stored style, the stored values are restored; for
				// any other style the controls start fresh.
				final boolean ticketStyleMatches = lastSavedTicketStyle.equalsIgnoreCase(selectedTicketStyle);

				// The custom ticket list is rebuilt first, because the branches below select from
				// it.
				populateCustomTickets(selectedTicketStyle);

				// Action style shows the buttons and keeps the combos hidden.
				if (selectedTicketStyle.equals(ClickTradingPrefsView.ACTION_STR)) {
					switchToActionButtons();

					// Stored labels are restored only for the stored style; otherwise the buttons
					// keep their current text.
					if (ticketStyleMatches) {
						bidActionButton.setText(settings.getBidActionValue(ClickTradingPrefsView.CONFIGURE_STR));
						bsizeActionButton.setText(settings.getBSizeActionValue(ClickTradingPrefsView.CONFIGURE_STR));
						askActionButton.setText(settings.getAskActionValue(ClickTradingPrefsView.CONFIGURE_STR));
						asizeActionButton.setText(settings.getASizeActionValue(ClickTradingPrefsView.CONFIGURE_STR));
						lastActionButton.setText(settings.getLastActionValue(ClickTradingPrefsView.CONFIGURE_STR));
						lsizeActionButton.setText(settings.getLSizeActionValue(ClickTradingPrefsView.CONFIGURE_STR));
					}
				} else {

					// Every style other than action uses combos.
					switchToComboBoxes();

					// Controls whether the stored combo values are applied after the items are
					// rebuilt.
					boolean reloadDefaults = false;

					OECustomTicket customTicket = null;
					// For the custom ticket style, stored values are restored only when the stored
					// style is also custom and the stored ticket still resolves from its key.
					if (ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(selectedTicketStyle)) {
						if (ticketStyleMatches) {
							final String customTicketKey = settings.getCustomTicketKey();

							// An empty or null key means no ticket was stored, so nothing is
							// looked up.
							if (customTicketKey != null && customTicketKey.length() > 0) {
								customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
							}
							//if saved custom ticket is not available, do not reset defaults
							if (customTicket != null) {
								// Only a resolved ticket allows the reload; if the stored ticket
								// has gone, the combos keep their rebuilt items with nothing
								// restored.
								reloadDefaults = true;
							}
						}
					} else if (ticketStyleMatches) {
						// A non-custom style that matches the stored style always reloads the
						// stored values.
						reloadDefaults = true;
					}

					// Selecting here does not fire customTicketSelectionChanged because the flag
					// is raised.
					if (customTicket != null) {
						customTicketCombo.setSelectedItem(customTicket);
					} else {
						// With no resolved ticket, the placeholder entry is selected.
						customTicketCombo.setSelectedIndex(0);// 0th index will always be EMPTY
					}

					// The items must be present before setComboInfo below, which applies the
					// stored choices to the rebuilt combos.
					populateBidAskComboBoxItems(selectedTicketStyle, customTicket);

					if (reloadDefaults) {
						//if custom ticket is selected and exists or general care, show selected default values
						String defaultValue = getDefaultBidAskComboValue(selectedTicketStyle);
						// Every combo falls back to DISABLED_STR when nothing is stored for it.
						parentView.setComboInfo(bidCombo, settings.getBidComboValue(defaultValue));
						parentView.setComboInfo(bsizeCombo, settings.getBSizeComboValue(defaultValue));
						parentView.setComboInfo(askCombo, settings.getAskComboValue(defaultValue));
						parentView.setComboInfo(asizeCombo, settings.getASizeComboValue(defaultValue));
						parentView.setComboInfo(lastCombo, settings.getLastComboValue(defaultValue));
						parentView.setComboInfo(lsizeCombo, settings.getLSizeComboValue(defaultValue));

						// In combo mode the buttons go back to CONFIGURE_STR, matching what saveTo
						// clears for combo styles.
						bidActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
						bsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
						askActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
						asizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
						lastActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
						lsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
					}


				}

				// Tooltips and the cursor-over box are refreshed for every style, after the
				// selections above are final.
				updateTicketTooltips();
				updateCursorOverBuySellCheckBoxState();
			} finally {
				ignoreTicketListeners = prevIgnore;
			}
		}

		/**
		 * Runs when the user picks a custom ticket; it rebuilds the combos for that ticket and
		 * restores stored values only when the pick matches the stored one.
		 */
		private void customTicketSelectionChanged() {
			boolean reloadDefaults = false;

			String selectedTicketStyle = (String) ticketStyleCombo.getSelectedItem();
			OECustomTicket selectedCustomTicket = (OECustomTicket) customTicketCombo.getSelectedItem();
			// The placeholder counts as no ticket.
			if( selectedCustomTicket instanceof ClickTradingPrefsView.EmptyCustomTicket){//exclude this
				selectedCustomTicket = null;
			}

			// With no real ticket, reloadDefaults stays false, and populateBidAskComboBoxItems
			// below empties and disables the combos.
			if (selectedCustomTicket != null) {
				String lastSavedTicketStyle = settings.getTicketType();

				// Both the current and the stored style must be the custom ticket style, compared
				// ignoring case.
				if (lastSavedTicketStyle.equalsIgnoreCase(selectedTicketStyle) &&
						ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(lastSavedTicketStyle)) {
					//ok, then only care to look for saved ticket key
					String lastCustomTicketKey = settings.getCustomTicketKey();
					// A missing or empty stored key never matches.
					if(lastCustomTicketKey != null && lastCustomTicketKey.length() > 0) {
						// Keys are compared ignoring case. For example, when the stored key equals
						// the selected ticket's key, picking that ticket again brings back its
						// stored combo values.
						if(lastCustomTicketKey.equalsIgnoreCase(selectedCustomTicket.getTicketKey())) {
							//this matches with what's saved earlier
							reloadDefaults = true;
						}
					}
				}
			}

			// Runs for every pick, including the placeholder, so the combos always match the
			// current ticket.
			populateBidAskComboBoxItems(selectedTicketStyle, selectedCustomTicket);

			// Same restore as in ticketStyleChangedAction, applied only for a matching stored
			// ticket.
			if (reloadDefaults) {
				//if custom ticket is selected and exists or general care, show selected default values
				String defaultValue = getDefaultBidAskComboValue(selectedTicketStyle);
				// Unstored combos fall back to DISABLED_STR.
				parentView.setComboInfo(bidCombo, settings.getBidComboValue(defaultValue));
				parentView.setComboInfo(bsizeCombo, settings.getBSizeComboValue(defaultValue));
				parentView.setComboInfo(askCombo, settings.getAskComboValue(defaultValue));
				parentView.setComboInfo(asizeCombo, settings.getASizeComboValue(defaultValue));
				parentView.setComboInfo(lastCombo, settings.getLastComboValue(defaultValue));
				parentView.setComboInfo(lsizeCombo, settings.getLSizeComboValue(defaultValue));

				// The buttons are reset because custom tickets use combos.
				bidActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
				bsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
				askActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
				asizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
				lastActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
				lsizeActionButton.setText(ClickTradingPrefsView.CONFIGURE_STR);
			}


			// Refreshed after every pick so the tooltip and cursor-over box follow the new ticket.
			updateTicketTooltips();
			updateCursorOverBuySellCheckBoxState();
		}

		/**
		 * Puts the full ticket style and custom ticket names in tooltips, since the
		 * prototype-sized combos may cut long names off.
		 */
		private void updateTicketTooltips(){
			String selectedTicketStyle = (String) ticketStyleCombo.getSelectedItem();

			// A null or empty style clears the tooltip rather than showing an empty one.
			if (selectedTicketStyle != null && !selectedTicketStyle.isEmpty()) {
				ticketStyleCombo.setToolTipText(selectedTicketStyle);
			} else {
				ticketStyleCombo.setToolTipText(null);
			}

			String customTicketName = null;
			OECustomTicket customTicket = (OECustomTicket) customTicketCombo.getSelectedItem();
			// The placeholder and a null selection both count as no name.
			if (customTicket != null && !(customTicket instanceof ClickTradingPrefsView.EmptyCustomTicket)) {
				customTicketName = customTicket.getTicketName();
			}

			if (customTicketName != null && customTicketName.length() > 0) {
				customTicketCombo.setToolTipText(customTicketName);
			} else {
				customTicketCombo.setToolTipText(null);
			}
		}

		/**
		 * When settings report no action support, the call leaves the current visibility
		 * unchanged.
		 */
		private void switchToActionButtons() {
			if (settings.supportsActions()) {
				bidAskLastComboPanel.setVisible(false);
				bidLastAskActionPanel.setVisible(true);
			}

		}

		/**
		 * Always shows the combos, with no support check.
		 */
		private void switchToComboBoxes() {
			bidAskLastComboPanel.setVisible(true);
			bidLastAskActionPanel.setVisible(false);
		}

		/**
		 * Populate custom ticket selections combobox
		 * @param selectedTicketStyle
		 */
		private void populateCustomTickets(final String selectedTicketStyle){
			//remove all and add "Empty" to read-restore
			parentView.restoreCustomCombo(customTicketCombo);
			// The combo is disabled by default and enabled only for the custom ticket style.
			customTicketCombo.setEnabled(false);

			// The custom ticket list depends on the product type; other product types get only the
			// placeholder.
			if (ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(selectedTicketStyle)) {
				customTicketCombo.setEnabled(true);
				if (settings.isStocks()) {
					parentView.addStocksCustomComboItems(customTicketCombo);
				} else if (settings.isOptions()) {
					parentView.addOptionsCustomComboItems(customTicketCombo);
				} else if (settings.isFutures() || settings.isLME()) {
					parentView.addFuturesCustomComboItems(customTicketCombo);
				}
			}
		}

		/**
		 * Decides from the style and custom ticket whether the six combos are enabled, and which
		 * items or sides they get.
		 */
		private void populateBidAskComboBoxItems(final String selectedTicketStyle, final OECustomTicket customTicket){
			boolean enableCombos = true; //default true

			// A null or empty style falls to the final else and disables the combos.
			if (selectedTicketStyle != null && !selectedTicketStyle.isEmpty()) {
				// The action style uses buttons, so the combos are emptied and disabled.
				if (ClickTradingPrefsView.ACTION_STR.equalsIgnoreCase(selectedTicketStyle)) {
					enableCombos = false;
				} else if (ClickTradingPrefsView.CUSTOM_TICKET_STR.equalsIgnoreCase(selectedTicketStyle)) {

					// A custom style with no real ticket has nothing to configure, so the combos
					// are emptied and disabled.
					if (customTicket == null || (customTicket instanceof ClickTradingPrefsView.EmptyCustomTicket)) {
						enableCombos = false;
					} else {
						enableCombos = true;

						// For a real custom ticket, the parent view adjusts each combo's side
						// according to whether the ticket has a buy/sell selector field.
						if (settings.isStocks()) {
							// Stocks and options use the shared selector check; futures and LME
							// check the ticket for the "button.buy.sell" field directly.
							final boolean hideBuyAskFields = ClickTradingDefaults.hasBuySellSelectorField(settings, selectedTicketStyle, customTicket);
							parentView.setStockCustomTicketSide(bidCombo, hideBuyAskFields);
							parentView.setStockCustomTicketSide(bsizeCombo, hideBuyAskFields);
							parentView.setStockCustomTicketSide(askCombo, hideBuyAskFields);
							parentView.setStockCustomTicketSide(asizeCombo, hideBuyAskFields);
							parentView.setStockCustomTicketSide(lastCombo, hideBuyAskFields);
							parentView.setStockCustomTicketSide(lsizeCombo, hideBuyAskFields);
						} else if (settings.isOptions()) {
							final boolean hideBuyAskFields = ClickTradingDefaults.hasBuySellSelectorField(settings, selectedTicketStyle, customTicket);
							parentView.setOptionCustomTicketSide(bidCombo, hideBuyAskFields);
							parentView.setOptionCustomTicketSide(bsizeCombo, hideBuyAskFields);
							parentView.setOptionCustomTicketSide(askCombo, hideBuyAskFields);
							parentView.setOptionCustomTicketSide(asizeCombo, hideBuyAskFields);
							parentView.setOptionCustomTicketSide(lastCombo, hideBuyAskFields);
							parentView.setOptionCustomTicketSide(lsizeCombo, hideBuyAskFields);
						} else if (settings.isFutures() || settings.isLME()) {
							// Futures and LME use this direct field-key check.
							final boolean hideBuyAskFields = customTicket.containsFieldKey("button.buy.sell");
							parentView.setFutureCustomTicketSide(bidCombo, hideBuyAskFields);
							parentView.setFutureCustomTicketSide(bsizeCombo, hideBuyAskFields);
							parentView.setFutureCustomTicketSide(askCombo, hideBuyAskFields);
							parentView.setFutureCustomTicketSide(asizeCombo, hideBuyAskFields);
							parentView.setFutureCustomTicketSide(lastCombo, hideBuyAskFields);
							parentView.setFutureCustomTicketSide(lsizeCombo, hideBuyAskFields);
						}
					}
				} else {
					// For regular styles, each combo gets the product-specific items for that
					// style.
					enableCombos = true;

					// A product type that matches none of the branches adds no items, but the
					// combos are still enabled.
					if (settings.isStocks()) {
						parentView.addStocksComboItems(bidCombo, selectedTicketStyle);
						parentView.addStocksComboItems(bsizeCombo, selectedTicketStyle);
						parentView.addStocksComboItems(askCombo, selectedTicketStyle);
						parentView.addStocksComboItems(asizeCombo, selectedTicketStyle);
						parentView.addStocksComboItems(lastCombo, selectedTicketStyle);
						parentView.addStocksComboItems(lsizeCombo, selectedTicketStyle);
					} else if (settings.isOptions()) {
						parentView.addOptionsComboItems(bidCombo, selectedTicketStyle);
						parentView.addOptionsComboItems(bsizeCombo, selectedTicketStyle);
						parentView.addOptionsComboItems(askCombo, selectedTicketStyle);
						parentView.addOptionsComboItems(asizeCombo, selectedTicketStyle);
						parentView.addOptionsComboItems(lastCombo, selectedTicketStyle);
						parentView.addOptionsComboItems(lsizeCombo, selectedTicketStyle);
					} else if (settings.isFutures() || settings.isLME()) {
						parentView.addFuturesComboItems(bidCombo, selectedTicketStyle);
						parentView.addFuturesComboItems(bsizeCombo, selectedTicketStyle);
						parentView.addFuturesComboItems(askCombo, selectedTicketStyle);
						parentView.addFuturesComboItems(asizeCombo, selectedTicketStyle);
						parentView.addFuturesComboItems(lastCombo, selectedTicketStyle);
						parentView.addFuturesComboItems(lsizeCombo, selectedTicketStyle);
					}
				}

			} else {
				// No style selected.
				enableCombos = false;
			}

			// Enabling only changes state; the parent view empties the combos as well as disabling
			// them.
			if (enableCombos) {
				bidCombo.setEnabled(enableCombos);
				bsizeCombo.setEnabled(enableCombos);
				askCombo.setEnabled(enableCombos);
				asizeCombo.setEnabled(enableCombos);
				lastCombo.setEnabled(enableCombos);
				lsizeCombo.setEnabled(enableCombos);
			} else {
				// Removing the items as well means a later save reads "" for these combos.
				parentView.removeItemsAndDisableComboBox(bidCombo);
				parentView.removeItemsAndDisableComboBox(bsizeCombo);
				parentView.removeItemsAndDisableComboBox(askCombo);
				parentView.removeItemsAndDisableComboBox(asizeCombo);
				parentView.removeItemsAndDisableComboBox(lastCombo);
				parentView.removeItemsAndDisableComboBox(lsizeCombo);
			}
		}

		/**
		 * Returns DISABLED_STR for every style, so any combo with no stored value falls back to
		 * it.
		 */
		private String getDefaultBidAskComboValue(final String selectedTicketStyle) {
			return ClickTradingPrefsView.DISABLED_STR;
		}

		/**
		 * Change the state of cursorOverBuySellCheck checkbox depending upon the selection
		 */
		private void updateCursorOverBuySellCheckBoxState() {
			// Re-derives the enabled state from the current selections, so it must run after the
			// ticket and custom ticket combos are final.
			final String ticketStyle = (String) ticketStyleCombo.getSelectedItem();
			final boolean shouldEnableCursorOverBuySell = shouldEnableCursorOverBuySellCheckBox(settings, ticketStyle);
			final boolean selectCursorOverBuySell = settings.isCursorOverBuySell();
			cursorOverBuySellCheck.setEnabled(shouldEnableCursorOverBuySell);
			// The box is shown checked only if it is enabled and the stored setting is on; the
			// stored value comes from settings, not from the box's current state.
			cursorOverBuySellCheck.setSelected(shouldEnableCursorOverBuySell && selectCursorOverBuySell);
		}

		/**
		 * Uses the passed settings rather than the field; the custom ticket comes from the current
		 * combo selection.
		 */
		private boolean shouldEnableCursorOverBuySellCheckBox(final ClickTradingDefaults settings, final String selectedTicketStyle) {
			OECustomTicket customTicket = null;
			final Object selectedCustomItem = customTicketCombo.getSelectedItem();
			// A non-OECustomTicket or null selection leaves customTicket null.
			if (selectedCustomItem instanceof OECustomTicket) {
				customTicket = (OECustomTicket) selectedCustomItem;

				if (customTicket instanceof ClickTradingPrefsView.EmptyCustomTicket) {
					customTicket = null;
				}
			}

			// The placeholder is passed as null, so the check sees the same "no ticket" case as an
			// empty combo.
			return ClickTradingDefaults.hasBuySellSelectorField(settings, selectedTicketStyle, customTicket);
		}

	}


	/**
	 * MLS data panel: only four combos (bid, bsize, ask, asize) under the product label, with no
	 * ticket style, action buttons or check boxes.
	 */
	private static class MLSLevelIPanel extends JPanel {

		// /
		// / Instance Data Members
		// /

		// Col1
		private JLabel						productTypeLabel;

		// Col2
		private JComboBox					bidCombo;
		/**
		 * These combos keep the same items for the panel's whole life, added once in
		 * initComponents.
		 */
		private JComboBox					bsizeCombo;
		private JComboBox					askCombo;
		private JComboBox					asizeCombo;

		/**
		 * Exists only when parentView is non-null; removeListeners sets it to null.
		 */
		private ClickTradingPrefsView.ComboBoxItemListener		comboBoxItemListener;

		private ClickTradingPrefsView		parentView;
		/**
		 * Built with the same keys that saveTo uses to rebuild its own wrapper.
		 */
		private ClickTradingDefaults			settings;

		private String leftRightKey;
		private String productTypeKey;
		// /
		// / Constructors
		// /
		public MLSLevelIPanel(final ClickTradingPrefsView parentView, final OrderEntryDefaults defaults, final String leftRightKey, final String productTypeKey) {
			super();
			this.parentView = parentView;
			this.leftRightKey = leftRightKey;
			this.productTypeKey = productTypeKey;

			// Same construction order as the base panel: build, load, then attach listeners, so
			// loading does not fire the parent's listener.
			settings = new ClickTradingDefaults(Level.I, defaults, leftRightKey, productTypeKey);

			initGUI();
			loadFromSettings();
			initListeners();
		}

		public void dispose() {
			removeListeners();
		}

		private void initGUI() {
			initComponents();
			setComponentNames();

			// The last and lsize slots are null, so columns 9 and 11 stay empty, while grouping
			// keeps the four combos under their header labels.
			final JPanel bidAskColumnsPanel = layoutBidAskColumnsPanel(bidCombo, bsizeCombo, askCombo, asizeCombo, null,
					null);

			// main

			final FormLayout mainLayout = new FormLayout(
					PRODUCT_COLUMN_SPEC + ", 5dlu, " + TICKET_COLUMN_SPEC + ", 5dlu, fill:default, 1dlu, left:default",
					"top:default");

			final JPanel mainPanel = new JPanel(mainLayout);
			// Without a ticket combo, the product label spans columns 1 to 3, left-aligned.
			mainPanel.add(productTypeLabel, cell.xyw(1, 1, 3, "L,C"));
			mainPanel.add(bidAskColumnsPanel, cell.xy(5, 1));

			setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			add(mainPanel, cell.xy(1, 1));
		}

		private void initComponents() {
			productTypeLabel = new JLabel(settings.getProductTypeDisplayString());

			// MyJComboBox fixes the closed-combo text color under Nimbus.
			bidCombo = new MyJComboBox();
			bsizeCombo = new MyJComboBox();
			askCombo = new MyJComboBox();
			asizeCombo = new MyJComboBox();

			// Items come from the parent view once; without a parent the combos stay empty.
			if(parentView != null){
				parentView.addMLSComboItems(bidCombo);
				parentView.addMLSComboItems(bsizeCombo);
				parentView.addMLSComboItems(askCombo);
				parentView.addMLSComboItems(asizeCombo);
			}
		}

		/**
		 * Same size steps as the base panel, such as 12pt to 11pt for the panel and 10pt for the
		 * combos, without the smaller bold captions.
		 */
		private void initFonts(final Font font, final Font fontBold) {
			final Font smallerFont = font.deriveFont((float) font.getSize() - 1);
			final Font smallestFont = font.deriveFont((float) font.getSize() - 2);

			View.changeFontStatic(this, smallerFont);

			// Set after changeFontStatic so the label keeps the bold font.
			productTypeLabel.setFont(fontBold);

			// MLS specific
			bidCombo.setFont(smallestFont);
			bsizeCombo.setFont(smallestFont);
			askCombo.setFont(smallestFont);
			asizeCombo.setFont(smallestFont);
		}

		/**
		 * Same naming scheme as the base panel, restricted to the four MLS combos.
		 */
		private void setComponentNames() {
			final String leftRightProduct = leftRightKey + productTypeKey;

			bidCombo.setName("combo." + leftRightProduct + "bid");
			bsizeCombo.setName("combo." + leftRightProduct + "bsize");
			askCombo.setName("combo." + leftRightProduct + "ask");
			asizeCombo.setName("combo." + leftRightProduct + "asize");
		}

		/**
		 * Load panel state settings
		 */
		private void loadFromSettings() {
			// Without a parent view, setComboInfo is unavailable, so nothing is loaded.
			if(parentView == null){
				return;
			}

			// Unstored combos fall back to DISABLED_STR.
			String defaultValue = ClickTradingPrefsView.DISABLED_STR;
			parentView.setComboInfo(bidCombo, settings.getBidComboValue(defaultValue));
			parentView.setComboInfo(bsizeCombo, settings.getBSizeComboValue(defaultValue));
			parentView.setComboInfo(askCombo, settings.getAskComboValue(defaultValue));
			parentView.setComboInfo(asizeCombo, settings.getASizeComboValue(defaultValue));
		}

		public void saveTo(final OrderEntryDefaults defaults) {
			final ClickTradingDefaults settings = new ClickTradingDefaults(Level.I, defaults, leftRightKey, productTypeKey);

			// MLS specific combos
			settings.setBidComboValue(getComboBoxSelectedText(bidCombo));
			// A null or non-string selection is stored as "".
			settings.setBSizeComboValue(getComboBoxSelectedText(bsizeCombo));
			settings.setAskComboValue(getComboBoxSelectedText(askCombo));
			settings.setASizeComboValue(getComboBoxSelectedText(asizeCombo));
		}

		/**
		 * After this call each combo holds only the DISABLED_STR item; the MLS item list added in
		 * initComponents is not restored here.
		 */
		public void clearFields() {
			clearBidAskCombo(bidCombo);
			clearBidAskCombo(bsizeCombo);
			clearBidAskCombo(askCombo);
			clearBidAskCombo(asizeCombo);
		}

		/**
		 * Returns "" for null or non-string items, as the base panel's copy does.
		 */
		private String getComboBoxSelectedText(final JComboBox comboBox) {
			String text = "";
			final Object item = comboBox.getSelectedItem();
			if (item instanceof String) {
				text = (String) item;
			}
			return text;
		}

		// / Utility methods

		private void initListeners() {
			// Without a parent there is no listener to attach.
			if(parentView != null){
				comboBoxItemListener = parentView.new ComboBoxItemListener();

				bidCombo.addItemListener(comboBoxItemListener);
				bsizeCombo.addItemListener(comboBoxItemListener);
				askCombo.addItemListener(comboBoxItemListener);
				asizeCombo.addItemListener(comboBoxItemListener);
			}
		}

		/**
		 * The null check and reset make a repeated dispose call do nothing.
		 */
		private void removeListeners() {
			if (comboBoxItemListener != null) {
				// MLS specific combos
				bidCombo.removeItemListener(comboBoxItemListener);
				bsizeCombo.removeItemListener(comboBoxItemListener);
				askCombo.removeItemListener(comboBoxItemListener);
				asizeCombo.removeItemListener(comboBoxItemListener);

				comboBoxItemListener = null;
			}
		}
	}

	/**
	 * Combo that installs its own renderer only when Nimbus is the active look and feel; elsewhere
	 * the default renderer is kept.
	 */
	private static class MyJComboBox extends JComboBox {
		public MyJComboBox() {
			if (LAFSettings.isNimbusLookAndFeel()) {
				setRenderer(new MyJComboBoxRenderer(this));
			}
		}
	}

	/**
	 * Keeps a reference to its combo so it can copy that combo's foreground color.
	 */
	private static class MyJComboBoxRenderer extends DefaultListCellRenderer {
		MyJComboBox	combo	= null;

		MyJComboBoxRenderer(final MyJComboBox combo) {
			super();
			this.combo = combo;
		}

		/**
		 * Swing renders the closed combo's displayed value with index -1, so only that cell takes
		 * the combo's own foreground; popup list rows keep the list colors.
		 */
		@Override
		public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
			final Component comp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Rows with an index of zero or more are the popup list entries.
			if (index < 0) {
				comp.setForeground(combo.getForeground());
			}
			return comp;
		}
	}

	// / Utility Methods

	private static void clearBidAskCombo(final JComboBox comboBox) {
		// Afterwards the combo holds exactly one item, DISABLED_STR, and it is selected.
		comboBox.removeAllItems();
		comboBox.addItem(ClickTradingPrefsView.DISABLED_STR);
		comboBox.setSelectedIndex(0);
	}

	/**
	 * layout the bid/ask/last columns for combo or action use
	 *
	 * @param compA
	 *            column A (bid)
	 * @param compB
	 *            column B (bsize)
	 * @param compC
	 *            column C (ask)
	 * @param compD
	 *            column D (aSize)
	 * @param compE
	 *            column E (last)
	 * @param compF
	 *            column F (lSize)
	 * @return the panel holding the given components
	 */
	private static JPanel layoutBidAskColumnsPanel(final Component compA, final Component compB, final Component compC, final Component compD,
			final Component compE, final Component compF) {
		// Six components go in the odd columns of an 11-column grid, with gap columns between
		// them.
		FormLayout bidAskLastLayout = null;
		// Nimbus uses 0dlu gaps and other looks and feels use 2dlu. For example, the minimum width
		// is 6 x 45 = 270dlu under Nimbus and 270 + 5 x 2 = 280dlu otherwise.
		if (LAFSettings.isNimbusLookAndFeel()) {
			final String COL = "fill:45dlu:grow";
			bidAskLastLayout = new FormLayout(COL + ", 0dlu, " + COL + ", 0dlu, " + COL + ", 0dlu, " + COL + ", 0dlu, " + COL + ", 0dlu, " + COL,
					"default");
		} else {
			final String COL = "fill:45dlu:grow";
			bidAskLastLayout = new FormLayout(COL + ", 2dlu, " + COL + ", 2dlu, " + COL + ", 2dlu, " + COL + ", 2dlu, " + COL + ", 2dlu, " + COL,
					"default");
		}

		// Grouping the six component columns gives them equal widths, so headers, combos, buttons
		// and check boxes line up across separately built panels.
		bidAskLastLayout.addGroupedColumn(1);
		bidAskLastLayout.addGroupedColumn(3);
		bidAskLastLayout.addGroupedColumn(5);
		bidAskLastLayout.addGroupedColumn(7);
		bidAskLastLayout.addGroupedColumn(9);
		bidAskLastLayout.addGroupedColumn(11);

		final JPanel bidAskLastPanel = new JPanel(bidAskLastLayout);
		// Null arguments leave their column empty, but grouping keeps it at the shared width.
		if (compA != null) {
			bidAskLastPanel.add(compA, cell.xy(1, 1));
		}
		if (compB != null) {
			bidAskLastPanel.add(compB, cell.xy(3, 1));
		}
		if (compC != null) {
			bidAskLastPanel.add(compC, cell.xy(5, 1));
		}
		if (compD != null) {
			bidAskLastPanel.add(compD, cell.xy(7, 1));
		}
		if (compE != null) {
			bidAskLastPanel.add(compE, cell.xy(9, 1));
		}
		if (compF != null) {
			bidAskLastPanel.add(compF, cell.xy(11, 1));
		}

		return bidAskLastPanel;
	}

	/**
	 * Main method for testing
	 *
	 * @param args
	 */
	public static void main(final String[] args) {
		// Applies a predefined theme for the stand-alone run; any exception is ignored and the
		// current look and feel stays.
		try {
			LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.Charcoal"));
		} catch (final Exception e) {
			// OK
		}

		// All-null arguments give a base panel with no parent view, which skips loading and the
		// parent-owned listeners.
		final ClickTradingPrefsLevelIPanel prefPanel = new ClickTradingPrefsLevelIPanel(null, null, null);

		// The zero-pixel outer rows and columns frame the panel in the middle cell, which grows
		// with the window.
		final JPanel panel = new JPanel(new FormLayout("0px, fill:default:grow, 0px", "0px, fill:default:grow, 0px"));
		// "2,2" is FormLayout's string form of cell column 2, row 2.
		panel.add(prefPanel, "2,2");

		final JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel);
		frame.pack();

		// Fixed screen position for the stand-alone frame.
		frame.setLocation(800, 300);
		frame.setVisible(true);
	}
}
