/*
 * Turns a typed underlier or option symbol into one chosen option contract for a new or modified
 * target, and supplies that target's field values. Input is resolved on a helper thread; an
 * underlier subscribes its option chain through OCPortfolio, whose data fills the expiration and
 * strike combos, while an option symbol is subscribed directly and its chain is found afterward.
 * Each strike choice re-subscribes the contract, and OptionSymbolListener confirms it and syncs
 * the panel. The canExecuteActionListeners gate must be cleared around programmatic combo changes.
 * CreateFieldProvider and ModifyFieldProvider read the controls, the latter falling back to a
 * delegate.
 */
package com.rentazo.fa.view.oe.consolidator.actions;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionDataRefreshListener;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldCoverOrUnCover;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.Options;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.data.tm.portfolio.CreateTargetFieldProvider;
import com.rentazo.fa.data.tm.portfolio.ModifyTargetFieldProvider;
import com.rentazo.fa.event.ObjectReadyListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oc.OCExchangeConflictUtil;
import com.rentazo.fa.view.oc.OCResolveHelperThread;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TargetOptionEditor;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.options.ExpireMonthComboBoxItem;
import com.rentazo.fa.view.oe.options.StrikePriceComboBoxItem;
import com.rentazo.fa.view.pms.complianceorderplugin.PMSComplianceOrderPlugin;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

public class TargetOptionsPanel extends TargetBasePanel implements SymbolTextFieldChangedListener,
		OCDataReceivedListener {
	private static final long serialVersionUID = -704580924456565805L;

	/**
	 * Expiration row used when no contract is current yet; ocDataReceivedNow and
	 * setDialogByCurrentOptionData start from the first expiration in the list.
	 */
	private static final int DEFAULT_MONTH_INDEX = 0;

	/**
	 * Strike row returned when no in-the-money strike or matching contract is found, so the first
	 * strike is chosen by default.
	 */
	private static final int DEFAULT_PRICE_INDEX = 0;

	/**
	 * These labels are used only by the custom ticket layout through initLayoutComponentMap; the
	 * legacy layout builds its own JLabel instances with the same texts.
	 */
	private final JLabel symbolLabel = new JLabel(UNDERLIER_STRING);
	private final JLabel expDateLabel = new JLabel(EXPIRATION_STRING);
	private final JLabel strikeLabel = new JLabel(STRIKE_STRING);
	private final JLabel callPutLabel = new JLabel(CALL_PUT_STRING);
	private final JLabel optionPosLabel = new JLabel(OPTION_POS_LABEL);
	private final JLabel equityPosLabel = new JLabel(UNDERLIER_POS_LABEL);

	/**
	 * Accepts either an underlier or a full option symbol. setSymbolTextProgrammatically writes to
	 * it with this panel detached as listener, so code-driven text does not trigger another
	 * resolve.
	 */
	private final OESymbolTextField symbolField = new OESymbolTextField();
	/**
	 * Both combo models are cleared and refilled directly in bulk. Callers do this with
	 * canExecuteActionListeners cleared, because a DefaultComboBoxModel selects its first added
	 * element and the combo then fires its action listeners.
	 */
	private final DefaultComboBoxModel expDateModel = new DefaultComboBoxModel();
	private final JComboBox expDateCombo = new JComboBox(expDateModel);
	private final DefaultComboBoxModel strikePriceModel = new DefaultComboBoxModel();
	/**
	 * Each entry wraps one OptionData for the selected expiration and the current call/put side;
	 * the selected entry is the contract the target is for.
	 */
	private final JComboBox strikePriceCombo = new JComboBox(strikePriceModel);
	/**
	 * Selected means put and unselected means call; isCall mirrors this state and is what
	 * loadStrikeList reads.
	 */
	private final OptionTypeToggleButton callPutButton = new OptionTypeToggleButton();
	/**
	 * Option position choice; its selected TargetOption is read by both field providers and by
	 * getTargetOptionPos.
	 */
	private final TargetOptionEditor optionPosEditor = new TargetOptionEditor();
	/**
	 * Underlier position choice. OEFieldCoverOrUnCover converts the selected string to and from
	 * the int and field forms that the providers send.
	 */
	private final JComboBox underlierPosCB = new JComboBox(new String[] { COVERED_STR, UNCOVERED_STR });

	/**
	 * Filled by the base class custom ticket layout when useCustomTickets is set; otherwise the
	 * legacy panel from createComponentPanelLegacy is shown instead.
	 */
	private final JPanel mainTicketPanel = new JPanel();

	/**
	 * Symbology of the option currently subscribed or pending. isSameSymbol compares new option
	 * input against it, and subscribeOptionSymbol registers with it.
	 */
	private SymbologyInfo optionSymbologyInfo = null;
	/**
	 * Underlier whose chain was last requested. Chain data and conflicts whose underlier does not
	 * match it (ignoring center) are unsubscribed or ignored, which drops stale answers after the
	 * user changes symbol.
	 */
	private SymbologyInfo underlierSymbologyInfo = null;
	/**
	 * Option SymbolData confirmed by the first error-free change event. It is null while a
	 * subscription is still pending in tmpOptionSymbolData; isTargetValid and getTargetSymbolData
	 * depend on it.
	 */
	private SymbolData subscribedOptionSymbolData = null;
	/**
	 * SymbolData returned by the subscribe call before its first good change event.
	 * OptionSymbolListener moves it into subscribedOptionSymbolData and clears it, so at most one
	 * of the two is set after a switch.
	 */
	private SymbolData tmpOptionSymbolData = null;
	/**
	 * Looked up lazily by getOCPortfolio; stays null until a lookup succeeds.
	 */
	private OCPortfolio ocPortfolio;
	/**
	 * Chain that has actually been loaded into the combos. It is set only in ocDataReceivedNow
	 * once the chain has option info, so it can lag behind underlierSymbologyInfo while a request
	 * is outstanding.
	 */
	private OptionChain subscribedOptionChain;
	/**
	 * One instance is used for both add and remove so removeSymbolChangedListener matches what was
	 * registered; dispose nulls it after the last unsubscribe.
	 */
	private OptionSymbolListener optionSymbolListener = new OptionSymbolListener();
	/**
	 * Type filters passed to the chain queries in this class, so the expiration list and the
	 * strike lists are built from the same option and exercise types.
	 */
	private OptionTypeBitSet optionTypeBitSet;
	private OptionExerciseTypeBitSet exerciseTypeBitSet;
	/**
	 * Contract the dialog is showing. It is set from strike selection or incoming option data and
	 * cleared whenever switchOptionSymbol replaces the option subscription.
	 */
	private OptionData currentOptionData = null;
	/**
	 * Side used when loading strikes; kept in step with callPutButton and taken from incoming
	 * option data in setCurrentOptionData, processNewOptionData and setDialogByCurrentOptionData.
	 */
	private boolean isCall = true;
	private boolean canCycle = true;
	/**
	 * Strike row remembered by the call/put toggle. setDialogByIndex prefers it while it is inside
	 * the strike list, and only setCurrentOptionData resets it to -1.
	 */
	private int oldStrikeIndex = -1;
	/**
	 * Set to true when loadStrikeList meets a strike whose in-the-money level is 0, and reset when
	 * a new symbol is resolved.
	 */
	private boolean inTheMoneyIndexFound = false;
	/**
	 * True after an underlier was entered and false after an option symbol; with the found flag it
	 * decides how setDialogByCurrentOptionData picks the month and strike.
	 */
	private boolean inTheMoneyIndexNeeded = false;
	/**
	 * Gate read by the expiration and strike combo listeners. It is cleared while combos are
	 * changed in code so that rebuilds and selections made here do not trigger reloads or
	 * re-subscribes.
	 */
	private boolean canExecuteActionListeners = true;
	/**
	 * When true, exchange conflicts on the requested chain are shown to the user and
	 * ocConflictReceived reports them as handled by this panel.
	 */
	private boolean showConflictResolution;
	/**
	 * Lets dispose run its teardown once even if called repeatedly, and makes isTargetValid return
	 * early afterward.
	 */
	private AtomicBoolean isDisposed = new AtomicBoolean(false);

	private final DebugId log = DebugId.fromClass(this).showHashCode(this).toDebugId();

	/**
	 * Builds the panel for a given custom ticket; conflict resolution is off in this form.
	 */
	public TargetOptionsPanel(CreateTargetDialog createTargetDialog, OECustomTicket ticket) {
		super(createTargetDialog, OECustomTicket.SecurityType.TARGET_OPTIONS, true);
		// Applied before init so that initComponents, which chooses between the custom and legacy
		// layout, sees the ticket.
		super.setCustomTicket(ticket, true);
		this.showConflictResolution = false;
		init();
	}

	/**
	 * Builds the panel from feature flags, using the global target custom ticket for options when
	 * one is configured.
	 */
	public TargetOptionsPanel(CreateTargetDialog createTargetDialog, boolean isAddTarget, boolean allowUserRefStratRefFeature,
			boolean allowCustomTargetFieldsFeature, boolean allowExternalNotesFeature, boolean showConflictResolution) {
		super(createTargetDialog, OECustomTicket.SecurityType.TARGET_OPTIONS, isAddTarget, allowUserRefStratRefFeature,
				allowCustomTargetFieldsFeature, allowExternalNotesFeature);
		this.showConflictResolution = showConflictResolution;

		OECustomTicket ticket = getGlobalTargetCustomTicket();
		if (ticket != null) {
			super.setCustomTicket(ticket, false);
		} else {
			// No global ticket: initComponents then takes the legacy FormLayout path.
			this.useCustomTickets = false;
		}
		init();
	}

	/**
	 * Returns null when no globally preferred custom ticket exists for option targets.
	 */
	private OECustomTicket getGlobalTargetCustomTicket() {
		return OECustomTargetTicketDefs.getGlobalPrefCustomTicket(OECustomTicket.TicketType.TARGET_TICKET,
				OECustomTicket.SecurityType.TARGET_OPTIONS);
	}

	/**
	 * Only the confirmed option SymbolData is returned, so this is null while a subscription is
	 * still pending.
	 */
	@Override
	public SymbolData getTargetSymbolData() {
		return this.subscribedOptionSymbolData;
	}

	/**
	 * Adds a fresh options panel to the dialog when isAddTarget is true, otherwise removes this
	 * panel from it.
	 */
	@Override
	public void handleAddRemoveTarget(boolean isAddTarget) {
		if (isAddTarget) {
			createTargetDialog.addNewOptionsTargetPanel();
		} else {
			createTargetDialog.removeOptionsTargetPanel(this);
		}
	}

	/**
	 * NONE lets the side start unset; isTargetValid rejects it until BUY or SELL is chosen.
	 */
	@Override
	public TargetTradeType[] getAvailableSides() {
		return new TargetTradeType[] { TargetTradeType.NONE, TargetTradeType.BUY, TargetTradeType.SELL };
	}

	/**
	 * Type filters are set before components are built. The font is changed before sizing, because
	 * adjustPositionPreferredSize reads preferred sizes that depend on the font.
	 */
	private void init() {
		this.optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
		this.exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
		initComponents();

		View.changeFontStatic(this, LAFSettings.getDialogFont());

		adjustPositionPreferredSize();
	}

	/**
	 * Gives the underlier-position combo and the option-position editor one shared size: each
	 * preferred width gets 10 added, then both take the larger width and the larger height. E.g.
	 * widths 80 and 95 become 90 and 105, so both are set 105 wide.
	 */
	private void adjustPositionPreferredSize() {
		Dimension pref = this.underlierPosCB.getPreferredSize();
		Dimension pref2 = this.optionPosEditor.getEditor().getPreferredSize();
		pref.width += 10;
		pref2.width += 10;
		if (pref2.width > pref.width) {
			pref.width = pref2.width;
		}
		if (pref2.height > pref.height) {
			pref.height = pref2.height;
		}
		this.underlierPosCB.setPreferredSize(pref);
		this.optionPosEditor.getEditor().setPreferredSize(pref);
	}

	/**
	 * Tears down once: base class, symbol field, the held option subscription (switchOptionSymbol
	 * with null unsubscribes whichever SymbolData is held), the chain subscription, then the
	 * current contract.
	 */
	@Override
	public void dispose() {
		if (isDisposed.compareAndSet(false, true)) {
			super.dispose();

			this.symbolField.dispose();
			this.switchOptionSymbol(null, null);
			unsubscribeOptionChain();
			setNewCurrentOptionData(null);
			this.subscribedOptionSymbolData = null;
			// Nulled last because switchOptionSymbol above still passes this listener to
			// removeSymbolChangedListener.
			this.optionSymbolListener = null;
		}
	}

	/**
	 * Asks the base class for the initial focus field among the custom layout components; on the
	 * legacy path the map is never filled, so the result depends on how the base handles an empty
	 * map.
	 */
	@Override
	public void requestInitialFocus() {
		Component focusComp = super.getInitialFocusField(this.layoutComponentMap);
		if (focusComp != null) {
			focusComp.requestFocusInWindow();
		}
	}

	/**
	 * The base controls and the option controls must exist before either layout places them, and
	 * the component names are set after layout is done.
	 */
	private void initComponents() {
		super.initCommonComponents();
		initUnderlier();
		initExpiration();
		initStrike();
		initCallPut();

		JPanel componentPanel = null;
		if (this.useCustomTickets) {
			layoutCustomTicket();
			componentPanel = this.mainTicketPanel;
		} else {
			componentPanel = createComponentPanelLegacy();
		}

		setLayout(new BorderLayout());
		add(componentPanel, BorderLayout.NORTH);
		initComponentQANames();
	}

	/**
	 * Fixed component names; anything that finds these components by name depends on these exact
	 * strings.
	 */
	private void initComponentQANames() {
		super.initCommonComponentQANames();
		this.symbolField.setName("options.field.symbol");
		this.expDateCombo.setName("options.combobox.exp.month");
		this.strikePriceCombo.setName("options.combobox.strikeprice");
		this.callPutButton.setName("options.button.callput");
	}

	/**
	 * Builds the fixed layout as stacked FormLayout row panels, each with a label line and a
	 * control line, sized in dialog units with narrow gap columns between fields. The fourth row
	 * and the optional rows after it vary with the external-notes, user/strategy-ref and
	 * custom-field flags and with a CompanyBrand check.
	 */
	private JPanel createComponentPanelLegacy() {
		CellConstraints cc = new CellConstraints();

		// Row 1
		FormLayout rowOneFL = new FormLayout("4dlu, 48dlu, 2dlu, 70dlu, 2dlu, 60dlu, 2dlu, " + "120dlu, 2dlu, 50dlu, 2dlu, 50dlu, 4dlu",
				"default, 1dlu, fill:default, 2dlu");
		// Each row panel uses the same row spec: labels in row 1, a 1dlu gap, controls in row 3
		// and a 2dlu gap, so the label in column N sits over the control in column N.
		JPanel rowOnePB = new JPanel(rowOneFL);

		rowOnePB.add(new JLabel(QUANTITY_STRING), cc.xy(2, 1));
		rowOnePB.add(new JLabel(UNDERLIER_STRING), cc.xy(4, 1));
		rowOnePB.add(new JLabel(EXPIRATION_STRING), cc.xy(6, 1));
		rowOnePB.add(new JLabel(STRIKE_STRING), cc.xy(8, 1));
		rowOnePB.add(new JLabel(CALL_PUT_STRING), cc.xy(10, 1));
		rowOnePB.add(new JLabel(OPTION_POS_LABEL), cc.xy(12, 1));

		rowOnePB.add(this.quantityTF, cc.xy(2, 3));
		rowOnePB.add(this.symbolField, cc.xy(4, 3));
		rowOnePB.add(this.expDateCombo, cc.xy(6, 3));
		rowOnePB.add(this.strikePriceCombo, cc.xy(8, 3));
		rowOnePB.add(this.callPutButton, cc.xy(10, 3));
		rowOnePB.add(this.optionPosEditor.getComponent(), cc.xy(12, 3));

		// Row 2
		FormLayout rowTwoFL = new FormLayout("4dlu, 48dlu, 2dlu, 120dlu, 2dlu, " + "90dlu, 2dlu, 84dlu, 2dlu, 60dlu",
				"default, 1dlu, fill:default, 2dlu");
		JPanel rowTwoPB = new JPanel(rowTwoFL);

		rowTwoPB.add(new JLabel(PRICE_STRING), cc.xy(2, 1));
		rowTwoPB.add(new JLabel(ACCOUNT_STRING), cc.xy(4, 1));
		rowTwoPB.add(new JLabel(PORTFOLIO_STRING), cc.xy(6, 1));
		rowTwoPB.add(new JLabel(REF_ID_STRING), cc.xy(8, 1));
		rowTwoPB.add(new JLabel(UNDERLIER_POS_LABEL), cc.xy(10, 1));

		rowTwoPB.add(this.priceTF, cc.xy(2, 3));
		rowTwoPB.add(this.accountCombo, cc.xy(4, 3));
		rowTwoPB.add(this.portfolioCB, cc.xy(6, 3));
		rowTwoPB.add(this.refIDCB, cc.xy(8, 3));
		rowTwoPB.add(this.underlierPosCB, cc.xy(10, 3));

		// Row 3
		FormLayout rowThreeFL = new FormLayout("4dlu, 60dlu, 2dlu, 85dlu, 1dlu, " + "154dlu, 2dlu, 106dlu, 4dlu",
				"default, 1dlu, fill:default, 2dlu");
		JPanel rowThreePB = new JPanel(rowThreeFL);

		rowThreePB.add(new JLabel(HEDGE_STRING), cc.xy(2, 1));
		// The notes label spans three columns so it sits over both the notes combo and the notes
		// text field beside it.
		rowThreePB.add(new JLabel(NOTES_STRING), cc.xyw(4, 1, 3));
		rowThreePB.add(new JLabel(ENTERED_BY_STRING), cc.xy(8, 1));

		rowThreePB.add(this.hedgeTF, cc.xy(2, 3));
		rowThreePB.add(this.internalNotesCB, cc.xy(4, 3));
		rowThreePB.add(this.internalNotesTF, cc.xy(6, 3));
		rowThreePB.add(this.enteredByTF, cc.xy(8, 3));

		// Row 4
		FormLayout rowFourFL = null;
		JPanel rowFourPB = null;

		FormLayout rowFour2FL = null;
		JPanel rowFour2PB = null;

		FormLayout rowTargetUrgencyFL = null;
		JPanel rowTargetUrgencyPB = null;

		// User Name Ref and Strategy Ref
		if (allowUserRefStratRefFeature && allowExternalNotesFeature) {
			// With both optional features on there is not enough width in one row, so
			// user/strategy refs and external notes go to a second panel, rowFour2PB, added after
			// the urgency row.
			rowFourFL = new FormLayout("4dlu, 302dlu, 2dlu, 106dlu, 4dlu", "default, 1dlu, fill:default, 2dlu");
			rowFourPB = new JPanel(rowFourFL);
			rowFourPB.add(new JLabel(CURRENCY_STRING), cc.xy(2, 1));
			rowFourPB.add(new JLabel(EXPIRE_STRING), cc.xy(4, 1));

			rowFourPB.add(this.currencyEditor, cc.xy(2, 3));
			rowFourPB.add(this.expireCB, cc.xy(4, 3));

			rowFour2FL = new FormLayout("4dlu, 90dlu, 2dlu, 90dlu, 2dlu, 90dlu, 2dlu, 134dlu, 4dlu",
					"default, 1dlu, fill:default, 2dlu");
			rowFour2PB = new JPanel(rowFour2FL);
			rowFour2PB.add(new JLabel(USER_NAME_REF_STRING), cc.xy(2, 1));
			rowFour2PB.add(new JLabel(STRATEGY_REF_STRING), cc.xy(4, 1));
			rowFour2PB.add(new JLabel(EXTERNAL_NOTES_STRING), cc.xyw(6, 1, 3));

			rowFour2PB.add(this.userNameRefCB, cc.xy(2, 3));
			rowFour2PB.add(this.strategyRefCB, cc.xy(4, 3));
			rowFour2PB.add(this.externalNotesCB, cc.xy(6, 3));
			rowFour2PB.add(this.externalNotesTF, cc.xy(8, 3));
		} else if (allowExternalNotesFeature) {
			rowFourFL = new FormLayout("4dlu, 170dlu, 2dlu, 50dlu, 1dlu, 85dlu, 2dlu, 99dlu, 4dlu",
					"default, 1dlu, fill:default, 2dlu");
			rowFourPB = new JPanel(rowFourFL);
			rowFourPB.add(new JLabel(CURRENCY_STRING), cc.xy(2, 1));
			rowFourPB.add(new JLabel(EXPIRE_STRING), cc.xy(4, 1));
			rowFourPB.add(new JLabel(EXTERNAL_NOTES_STRING), cc.xyw(6, 1, 3));

			rowFourPB.add(this.currencyEditor, cc.xy(2, 3));
			rowFourPB.add(this.expireCB, cc.xy(4, 3));
			rowFourPB.add(this.externalNotesCB, cc.xy(6, 3));
			rowFourPB.add(this.externalNotesTF, cc.xy(8, 3));
		} else if (allowUserRefStratRefFeature) {
			rowFourFL = new FormLayout("4dlu, 185dlu, 2dlu, 50dlu, 1dlu, 85dlu, 2dlu, 84dlu, 4dlu",
					"default, 1dlu, fill:default, 2dlu");
			rowFourPB = new JPanel(rowFourFL);
			rowFourPB.add(new JLabel(CURRENCY_STRING), cc.xy(2, 1));
			rowFourPB.add(new JLabel(EXPIRE_STRING), cc.xy(4, 1));
			rowFourPB.add(new JLabel(USER_NAME_REF_STRING), cc.xy(6, 1));
			rowFourPB.add(new JLabel(STRATEGY_REF_STRING), cc.xy(8, 1));

			rowFourPB.add(this.currencyEditor, cc.xy(2, 3));
			rowFourPB.add(this.expireCB, cc.xy(4, 3));
			rowFourPB.add(this.userNameRefCB, cc.xy(6, 3));
			rowFourPB.add(this.strategyRefCB, cc.xy(8, 3));
		} else {
			// Neither feature: only currency and expire, with the same column widths as the first
			// branch's row.
			rowFourFL = new FormLayout("4dlu, 302dlu, 2dlu, 106dlu, 4dlu", "default, 1dlu, fill:default, 2dlu");
			rowFourPB = new JPanel(rowFourFL);
			rowFourPB.add(new JLabel(CURRENCY_STRING), cc.xy(2, 1));
			rowFourPB.add(new JLabel(EXPIRE_STRING), cc.xy(4, 1));
			rowFourPB.add(this.currencyEditor, cc.xy(2, 3));
			rowFourPB.add(this.expireCB, cc.xy(4, 3));
		}

		// target urgency row
		if (CompanyBrand.isSAC()) {
			// The urgency combo gets a row of its own only when the CompanyBrand check holds; the
			// custom ticket layout instead uses OECustomTargetTicketDefs to decide.
			rowTargetUrgencyFL = new FormLayout("4dlu, 100dlu", "default, 1dlu, fill:default, 2dlu");
			rowTargetUrgencyPB = new JPanel(rowTargetUrgencyFL);
			rowTargetUrgencyPB.add(new JLabel(TARGET_URGENCY_STRING), cc.xy(2, 1));
			rowTargetUrgencyPB.add(this.targetUrgencyCB, cc.xy(2, 3));
		}

		// Row 5
		FormLayout rowFiveFL = null;
		JPanel rowFivePB = null;
		// Custom Target Fields 1-5
		if (allowCustomTargetFieldsFeature) {
			rowFiveFL = new FormLayout("4dlu, 80dlu, 2dlu, 80dlu, 2dlu, " + "80dlu, 2dlu, 80dlu, 2dlu, 80dlu, 4dlu",
					"default, 1dlu, fill:default, 2dlu");
			rowFivePB = new JPanel(rowFiveFL);
			rowFivePB.add(new JLabel(CUSTOM_TARGET_FIELD1_STRING), cc.xy(2, 1));
			rowFivePB.add(new JLabel(CUSTOM_TARGET_FIELD2_STRING), cc.xy(4, 1));
			rowFivePB.add(new JLabel(CUSTOM_TARGET_FIELD3_STRING), cc.xy(6, 1));
			rowFivePB.add(new JLabel(CUSTOM_TARGET_FIELD4_STRING), cc.xy(8, 1));
			rowFivePB.add(new JLabel(CUSTOM_TARGET_FIELD5_STRING), cc.xy(10, 1));

			rowFivePB.add(this.customTargetField1TF, cc.xy(2, 3));
			rowFivePB.add(this.customTargetField2TF, cc.xy(4, 3));
			rowFivePB.add(this.customTargetField3TF, cc.xy(6, 3));
			rowFivePB.add(this.customTargetField4TF, cc.xy(8, 3));
			rowFivePB.add(this.customTargetField5TF, cc.xy(10, 3));
		}

		// The outer form has seven rows plus a gap: four fixed row panels, then up to three
		// optional ones. row counts up only for panels that exist, so absent panels leave trailing
		// rows empty rather than gaps in the middle.
		FormLayout formLayout = new FormLayout("fill:default:grow", "default, default, default, default, "
				+ "default, default, default, 2dlu");
		int row = 1;

		// Create the form
		JPanel panelBuilder = new JPanel(formLayout);

		// Add panels
		panelBuilder.add(rowOnePB, cc.xy(1, row++));
		panelBuilder.add(rowTwoPB, cc.xy(1, row++));
		panelBuilder.add(rowThreePB, cc.xy(1, row++));
		panelBuilder.add(rowFourPB, cc.xy(1, row++));

		if (rowTargetUrgencyPB != null) {
			panelBuilder.add(rowTargetUrgencyPB, cc.xy(1, row++));
		}
		if (rowFour2PB != null) {
			panelBuilder.add(rowFour2PB, cc.xy(1, row++));
		}
		if (rowFivePB != null) {
			panelBuilder.add(rowFivePB, cc.xy(1, row++));
		}

		return panelBuilder;
	}

	/**
	 * Key presses go to the base okEnabler. The panel registers as the field's change listener
	 * here only when the dialog has a link button, and then the field is linked to that button
	 * with cycle-out off.
	 */
	private void initUnderlier() {
		this.symbolField.setColumnsPlusComboPrototype(10);
		this.symbolField.getTextField().addKeyListener(okEnabler);
		if (createTargetDialog.getLinkButton() != null) {
			this.symbolField.addSymbolTextFieldChangedListener(this);
			this.symbolField.setLinkButton(createTargetDialog.getLinkButton());
			this.symbolField.setCycleOut(false);
		}
		this.symbolField.setSelectAllOnFocusGained(true);
	}

	/**
	 * The prototype value only sets the combo width. A different prototype is used when the
	 * preference shows expirations as option roots; the preference is read again at each chain
	 * load, so changing it later affects content but not this width.
	 */
	private void initExpiration() {
		OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
		boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots",
				false);
		if (isDisplayAsRoots) {
			this.expDateCombo.setPrototypeDisplayValue("AAPL7130518  ");
		} else {
			this.expDateCombo.setPrototypeDisplayValue("25MAY09  ");
		}
		this.expDateCombo.setMaximumRowCount(15);

		// Picking an expiration reloads strikes with selectIndex -1, so the in-the-money strike of
		// the new month, or its first strike, is selected.
		this.expDateCombo.addActionListener(e -> {
			if (canExecuteActionListeners()) {
				reloadStrikePriceList();
			}
		});
	}

	private void initStrike() {
		this.strikePriceCombo.setPrototypeDisplayValue(StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_SYMBOL.getPrototypeDisplayValue());
		this.strikePriceCombo.setMaximumRowCount(15);
		this.strikePriceCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (canExecuteActionListeners()) {
					// make sure an expiration month is selected
					if (expDateCombo.getItemCount() > 0 && expDateCombo.getSelectedItem() == null) {
						// Strikes can exist with no expiration selected. The first expiration is
						// chosen with the gate closed so the expiration listener does not reload
						// and replace the strike list the user is acting on.
						setCanExecuteActionListeners(false);
						expDateCombo.setSelectedIndex(0);
						setCanExecuteActionListeners(true);
					}

					// Subscribes the contract behind the chosen strike, replacing any earlier
					// option subscription.
					switchOptionSymbol();
				}
			};
		});
	}

	private void initCallPut() {
		this.callPutButton.setText(OptionsStrings.CALL_LABEL);
		setMinimumComponentWidth(this.callPutButton, 100);

		this.callPutButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A JToggleButton has already flipped its selected state when the action fires, so
				// selected here means the user just switched to put.
				if (TargetOptionsPanel.this.callPutButton.isSelected()) {
					TargetOptionsPanel.this.callPutButton.setText(OptionsStrings.PUT_LABEL);
					TargetOptionsPanel.this.isCall = false;
				} else {
					TargetOptionsPanel.this.callPutButton.setText(OptionsStrings.CALL_LABEL);
					TargetOptionsPanel.this.isCall = true;
				}

				// Remembers the strike row so the list for the other side keeps the same position;
				// reloadStrikePriceList falls back to the in-the-money row when the new list is
				// shorter or nothing was selected.
				TargetOptionsPanel.this.oldStrikeIndex = TargetOptionsPanel.this.strikePriceCombo.getSelectedIndex();
				TargetOptionsPanel.this.reloadStrikePriceList(TargetOptionsPanel.this.oldStrikeIndex);
				// Must follow the reload, since it subscribes the contract of the newly selected
				// strike entry.
				TargetOptionsPanel.this.switchOptionSymbol();
			}
		});
	}

	/**
	 * The width is scaled for the display by ScaleUtil; the height of 16 is passed unscaled.
	 */
	private void setMinimumComponentWidth(JComponent component, int width) {
		Dimension dim = new Dimension(ScaleUtil.deriveSize(width), 16);
		component.setMinimumSize(dim);
	}

	/**
	 * Checks in order: a BUY or SELL side, non-empty quantity text, non-empty underlier text, a
	 * loaded chain, a confirmed option subscription, selected expiration and strike, an account
	 * above -1, and a user reference when that feature is on. Quantity text is not parsed here.
	 */
	public boolean isTargetValid() {
		// dispose clears subscribedOptionSymbolData, so without this early return a disposed panel
		// would fail the check below; it reports valid instead.
		if (isDisposed.get()) {
			return true;
		}
		TargetTradeType side = getTargetSide();
		if (side == null || side == TargetTradeType.NONE) {
			return false;
		}
		String quantity = this.quantityTF.getText();
		if (quantity == null || quantity.length() <= 0) {
			return false;
		}
		String symbol = getUnderlier();
		if (symbol == null || symbol.length() <= 0) {
			return false;
		}
		// Underlier SymbolData comes from the loaded chain, so this fails until chain data has
		// been received and adopted.
		SymbolData symbolData = getUnderlierSymbolData();
		if (symbolData == null) {
			return false;
		}
		// A pending tmpOptionSymbolData does not count; the option must have had an error-free
		// change event.
		if (this.subscribedOptionSymbolData == null) {
			return false;
		}
		String expiration = getExpiration();
		if (expiration == null || expiration.length() <= 0) {
			return false;
		}
		String strike = getStrike();
		if (strike == null || strike.length() <= 0) {
			return false;
		}
		// Any value of -1 or below fails; 0 and above pass.
		int account = getSelectedAccount();
		if (account <= -1) {
			return false;
		}

		if (this.allowUserRefStratRefFeature) {
			String userref = (String) this.userNameRefCB.getSelectedItem();
			if (userref == null || userref.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only good-till-date expiries are checked: the end time must be later than now plus
	 * minExpirationGap minutes. E.g. a gap of 5 adds 5 * 60 * 1000 = 300000 ms; an end exactly at
	 * that instant fails, and a null end date passes.
	 */
	public boolean isTargetExpireValid(long minExpirationGap) {
		if (this.expireCB.isGTD()) {
			TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
			GregorianCalendar cal = new NCalendar(timeZone);
			long currentTime = cal.getTimeInMillis() + minExpirationGap * 60 * 1000;
			OEFieldDateTime endTime = this.expireCB.getGTDEndDate();
			if (endTime != null && endTime.getTime() <= currentTime) {
				return false;
			}
		}
		return true;
	}

	public String getExpiration() {
		String expiration = null;
		ExpireMonthComboBoxItem item = (ExpireMonthComboBoxItem) this.expDateCombo.getSelectedItem();
		if (item != null) {
			expiration = item.toString();
		}
		return expiration;
	}

	public String getStrike() {
		String strike = null;
		StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();
		if (item != null) {
			strike = item.toString();
		}
		return strike;
	}

	/**
	 * Returns the raw symbol of the selected strike's contract, or null with no selection;
	 * ModifyFieldProvider sends it as the symbol field.
	 */
	public String getSecurityID() {
		String symbol = null;
		StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();
		if (item != null) {
			symbol = item.getOptionData().getTSymInfo().getSymbol();
		}
		return symbol;
	}

	/**
	 * Display symbol of the selected contract with the literal suffix ",O" appended; null with no
	 * strike selected.
	 */
	public String getSymbol() {
		String symbol = null;
		StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();
		if (item != null) {
			symbol = item.getOptionData().getDisplaySymbolString() + ",O";
		}
		return symbol;
	}

	public String getUnderlier() {
		return this.symbolField.getText();
	}

	/**
	 * custom jtoggleButton that has fixed size based on the "longest" value so the size does not change when the value of text
	 * changes.
	 * 
	 */
	private static class OptionTypeToggleButton extends JToggleButton {
		private static final long serialVersionUID = -4933594695420157737L;
		/**
		 * Width reference made of both labels joined by a space, so the button is wide enough for
		 * either label without resizing when the text flips.
		 */
		private String callput = OptionsStrings.PUT_LABEL + " " + OptionsStrings.CALL_LABEL;

		/**
		 * Keeps the text in step when selection is set in code; setSelected does not fire the
		 * action listener that sets the text on clicks.
		 */
		@Override
		public void setSelected(boolean b) {
			super.setSelected(b);
			if (isSelected()) {
				setText(OptionsStrings.PUT_LABEL);
			} else {
				setText(OptionsStrings.CALL_LABEL);
			}
		}

		/**
		 * Swaps the current text width for the joined-label width while keeping the rest of the
		 * real preferred size (insets, gaps). E.g. preferred 60 with text width 30 and joined
		 * width 70 gives adjust 30 and width 100; a negative adjust is clamped to 0.
		 */
		@Override
		public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();
			FontMetrics fm = getFontMetrics(getFont());
			int w2 = fm.stringWidth(callput);
			int w1 = fm.stringWidth(getText());
			int adjust = pref.width - w1;
			if (adjust < 0) {
				adjust = 0;
			}
			pref.width = w2 + adjust;
			return pref;
		}

		/**
		 * Minimum equals preferred so layouts never squeeze the button below the joined-label
		 * width.
		 */
		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}

	}

	/**
	 * Called by the symbol field when its symbol changes. It acts only when the dialog's selected
	 * tab is titled TAB_OPTIONS, so input is ignored while another tab is showing; -1 means no tab
	 * is selected.
	 */
	@Override
	public void symbolChanged(String newSubscribeSymbol) {
		int selectedTabIndex = createTargetDialog.getnTabbedPane().getSelectedIndex();
		if (selectedTabIndex != -1) {
			String tabName = createTargetDialog.getnTabbedPane().getTitleAt(selectedTabIndex);
			if (tabName.equals(CreateTargetDialog.TAB_OPTIONS)) {
				// do it when Option tab specifically is selected
				setSymbolText(newSubscribeSymbol);
			}
		}
	}

	@Override
	public void targetChanged(NTarget newTarget) {
		// not interested
	}

	/**
	 * sets the symbol field text and resolves the symbol.
	 * 
	 * @param optionSymbol symbol of option symbol to load
	 */
	public void loadSymbolText(String optionSymbol) {
		// Shows the raw input at once; resolution then runs in the background and later code may
		// write the underlier over it.
		this.symbolField.setText(optionSymbol);
		setSymbolText(optionSymbol);
	}

	/**
	 * Selects the options tab first when asked, then resolves exactly as setSymbolText(String)
	 * does.
	 */
	public void setSymbolText(String newSymbol, boolean setOptionTab) {
		if (setOptionTab) {
			createTargetDialog.setSelectedTab(CreateTargetDialog.TAB_OPTIONS);
		}
		setSymbolText(newSymbol);
	}

	/**
	 * Resolution runs on a helper thread, so this returns before any combo or subscription
	 * changes.
	 */
	public void setSymbolText(String newSymbol) {
		resolveSymbolString(newSymbol);
	}

	/**
	 * Runs with the resolved symbol once the helper finishes. Re-entering the same symbol only
	 * restores the underlier text. Otherwise the combos are cleared with the gate closed, then an
	 * option symbol is subscribed directly while an underlier drops the current option and
	 * requests its chain.
	 */
	private void setSymbolTextAfterResolve(String newResolvedSymbol) {
		if (isSameSymbol(newResolvedSymbol)) {
			doSameSymbol(newResolvedSymbol);
			return;
		}
		// Only an empty field is filled with the resolved text; text the user typed is left as it
		// is.
		if (this.symbolField.getText() == null || this.symbolField.getText().trim().length() == 0) {
			setSymbolTextProgrammatically(newResolvedSymbol);
		}

		SymbologyInfo newSymbologyInfo = createSymbologyInfo(newResolvedSymbol);

		// Clearing fires the combo listeners, so the gate is closed for the clear; the
		// in-the-money flag is reset because the coming strike lists are new.
		setActionListenersEnabled(false, false);
		clearMonthCB();
		clearStrikeCB();
		setInTheMoneyIndexFound(false);
		setActionListenersEnabled(true, false);

		if (newSymbologyInfo.isOption()) {
			// don't look for the inTheMoney index
			setInTheMoneyIndexNeeded(false);
			// option symbol, lookup directly, don't subscribe
			lookupOptionData(newSymbologyInfo.getSubscribedString());
		} else {
			// its an underlier, subscribe to ocPortfolio
			// remove any old option symbol
			switchOptionSymbol(null, null);
			// Underlier entry: the in-the-money strike is the wanted default, which
			// setDialogByCurrentOptionData honors through this flag.
			setInTheMoneyIndexNeeded(true);
			subscribeUnderlierSymbol(newSymbologyInfo.getSubscribedString());
		}
		// Selecting the text lets the next typed symbol replace it in one go.
		this.symbolField.selectAll();
	}

	/**
	 * Used when chain data shows the entered underlier has no calls or puts but parses as an
	 * option symbol, so the input is handled as an option instead.
	 */
	private void setFromOptionString(String symbol) {
		if (isSameSymbol(symbol)) {
			doSameSymbol(symbol);
			return;
		}
		// option symbol, lookup directly, don't subscribe
		// don't look for the inTheMoney index
		setInTheMoneyIndexNeeded(false);
		lookupOptionData(symbol);
	}

	/**
	 * For a repeated option symbol, writes the chain's underlier back into the field when the
	 * field shows something else; other repeated input changes nothing. The write is queued with
	 * SwingUtilities.invokeLater so it runs after the current event, and it re-reads the underlier
	 * at that time.
	 */
	private void doSameSymbol(String newSymbol) {

		Options options = Options.of(newSymbol);
		if (options.isAnyOptionFormat() && getUnderlierSymbolData() != null) {
			SymbolData optionSymbolData = getUnderlierSymbolData();
			String underlierSymbol = optionSymbolData.getDisplaySymbolString();
			String textField = this.symbolField.getText();
			if (!Strings.isNullOrEmpty(underlierSymbol) && !underlierSymbol.equals(textField)) {
				// run after the current event processing is done
				SwingUtilities.invokeLater(() -> {
					SymbolData lastOptionSymbolData = getUnderlierSymbolData();
					if (lastOptionSymbolData != null) {
						setSymbolTextProgrammatically(lastOptionSymbolData.getDisplaySymbolString());
					}
				});
			}
		}
	}

	/**
	 * Empties both combos with the gate closed, reopens the gate, then requests the chain; the
	 * combos stay empty until ocDataReceivedNow fills them.
	 */
	private void subscribeUnderlierSymbol(String underlierSymbol) {
		setActionListenersEnabled(false, true);
		setActionListenersEnabled(true, false);
		subscribeOptionChain(underlierSymbol);
	}

	/**
	 * subscribe to the option chain of the underlier symbol.
	 * 
	 * @param underlier a symbol subscription string of the underlier
	 */
	public void subscribeOptionChain(String underlier) {
		// Same subscription string as the last request: nothing is done, so repeated entry does
		// not resubscribe.
		if (isOptionChainSubscribed(underlier)) {
			return;
		}
		// The loaded chain is dropped first, and underlierSymbologyInfo is reset even when the new
		// string is empty, so later callbacks for the old underlier fail the match in
		// ocDataReceived and are unsubscribed.
		unsubscribeOptionChain();
		this.underlierSymbologyInfo = null;
		if (!Strings.isNullOrEmpty(underlier)) {
			this.underlierSymbologyInfo = createSymbologyInfo(underlier);
			log.info("Subscribing to option chain for: " + this.underlierSymbologyInfo.getSubscribedString());
			// The panel is its own callback; ocDataReceived and ocConflictReceived match each
			// answer against underlierSymbologyInfo.
			getOCPortfolio().subscribeOptionChain(this.underlierSymbologyInfo, this);
		}
	}

	/**
	 * @return true if the option chain subscriber is already subscribed to the given underlier symbol
	 */
	public boolean isOptionChainSubscribed(String underlier) {
		if (Strings.isNullOrEmpty(underlier)) {
			return false;
		}
		if (this.underlierSymbologyInfo == null) {
			return false;
		}

		return underlier.equals(this.underlierSymbologyInfo.getSubscribedString());
	}

	/**
	 * The field is cleared before unsubscribing; from then on getUnderlierSymbolData returns null
	 * and isTargetValid fails. underlierSymbologyInfo is left unchanged.
	 */
	public void unsubscribeOptionChain() {
		OptionChain oc = this.subscribedOptionChain;
		setSubscribedOptionChain(null);
		if (oc != null) {
			unsubscribeOptionChain(oc);
		}
	}

	/**
	 * Unsubscribes through OCPortfolio by the chain's underlier subscription string; a null chain
	 * is ignored.
	 */
	public void unsubscribeOptionChain(OptionChain optionChain) {
		if (optionChain == null) {
			return;
		}
		log.info("Unsubscribing from option chain for: " + optionChain.getSymbolData().getSubscribedSymbolString());
		getOCPortfolio().unsubscribe(optionChain.getSymbolData().getSubscribedSymbolString());
	}

	/**
	 * Fetched from the master user's subscribers under the key "OCPortfolio" and cached. A null
	 * result is not cached, so the lookup repeats on the next call.
	 */
	public OCPortfolio getOCPortfolio() {
		if (this.ocPortfolio == null) {
			this.ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
		}
		return this.ocPortfolio;
	}

	private void clearStrikeCB() {
		this.strikePriceCombo.removeAllItems();
	}

	private void clearMonthCB() {
		this.expDateCombo.removeAllItems();
	}

	@Override
	public boolean ocPriorityConflict() {
		return false;
	}

	/**
	 * Ignores conflicts for any underlier other than the requested one, compared ignoring center.
	 * With resolution on and no user choice on the chain yet, OCExchangeConflictUtil handles the
	 * conflict. The return value is the showConflictResolution setting either way.
	 */
	@Override
	public boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
		if (this.underlierSymbologyInfo == null
				|| !this.underlierSymbologyInfo.equalsIgnoreCenter(underlierSymbolData.getSymbologyInfo())) {
			return false;
		}
		if (this.showConflictResolution && optionChain.getUserSelectedConflictData() == null) {
			OCExchangeConflictUtil.ocHandleConflictReceived(this, errorCode, optionChain, underlierSymbolData);
		}
		return this.showConflictResolution;
	}

	/**
	 * Data for a different or cleared underlier unsubscribes that chain. On success the panel
	 * stops listening for more chain data, then either loads it through InvokeLater or, when the
	 * chain has neither calls nor puts and the input is not an option, unsubscribes and retries
	 * the input as an option symbol if it parses as one.
	 */
	@Override
	public void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
		if (this.underlierSymbologyInfo == null || underlierSymbolData == null
				|| !this.underlierSymbologyInfo.equalsIgnoreCenter(underlierSymbolData.getSymbologyInfo())) {
			unsubscribeOptionChain(optionChain);
			return;
		}
		// A non-zero code returns before the listener is removed, so a later callback for the same
		// chain can still succeed.
		if (errorCode != 0) {// error occurred
			return;
		}
		optionChain.removeDataReceivedListener(this);
		if (optionChain.getHaveCallsOrPuts() || this.underlierSymbologyInfo.isOption()) {
			// InvokeLater carries one object, so the chain and underlier are packed into a list
			// and unpacked in run in the same order.
			List<Object> parameters = new ArrayList<>();
			parameters.add(optionChain);
			parameters.add(underlierSymbolData);
			new InvokeLater(parameters) {
				@Override
				public void run() {
					@SuppressWarnings("unchecked")
					List<?> parameters = (ArrayList<Object>) getObject();
					OptionChain optionChain = (OptionChain) parameters.get(0);
					SymbolData underlierSymbolData = (SymbolData) parameters.get(1);
					ocDataReceivedNow(optionChain, underlierSymbolData);
				}
			}.invoke();
		} else {
			unsubscribeOptionChain(optionChain);
			Options options = Options.of(this.underlierSymbologyInfo);
			if (options.isAnyOptionFormat()) {
				setFromOptionString(options.buildSubscription());
			}
		}
	}

	/**
	 * Fills the combos from a received chain. Only a chain with option info is adopted;
	 * expirations are added as roots or dates by preference, then the current contract is
	 * re-selected, or month 0 with its in-the-money strike is selected and subscribed. Afterwards
	 * reference IDs, account, expiry default and broker route follow the pending option
	 * SymbolData, else the confirmed one.
	 */
	private void ocDataReceivedNow(OptionChain opChain, SymbolData underlierSymbolData) {
		setCanCycle(false);
		// Okay try to populate the drop downs
		OCPortfolio ocPortfolio = getOCPortfolio();
		if (ocPortfolio != null) {
			if (opChain != null) {
				if (opChain.getHaveOptionInfo()) {
					setSubscribedOptionChain(opChain);

					// Clears both combos with the gate closed; it stays closed through the
					// selections below so they do not fire reloads, and is reopened even after a
					// RuntimeException.
					setActionListenersEnabled(false, true);
					try {
						int monthIndex = DEFAULT_MONTH_INDEX;
						int strikeIndex = DEFAULT_PRICE_INDEX;
						OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
						boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null,
								"preference.defaults.displayOptionExpireAsRoots", false);
						if (isDisplayAsRoots) {
							// Root mode adds one entry per option root with its root attached;
							// date mode adds one entry per expiration date.
							OptionRootData[] rootArray = opChain.getOptionRoots(this.optionTypeBitSet, this.exerciseTypeBitSet);
							for (int i = 0; i < rootArray.length; i++) {
								OptionRootData root = rootArray[i];
								this.expDateModel.addElement(new ExpireMonthComboBoxItem(root.getRootExpire(), root));
							}
						} else {
							GregorianCalendar[] calendarArray = opChain.getOptionDates(this.optionTypeBitSet,
									this.exerciseTypeBitSet);
							for (int i = 0; i < calendarArray.length; i++) {
								this.expDateModel.addElement(new ExpireMonthComboBoxItem(calendarArray[i]));
							}
						}

						// The expiration list just changed, so OK is re-evaluated against the
						// dialog's validity check.
						createTargetDialog.getOKButton().setEnabled(createTargetDialog.isTargetValid());

						if (this.currentOptionData != null) {
							// switch them to the dialog in case they
							// switched the underlier
							// after they subscribed
							setDialogByCurrentOptionData();
						} else {
							// No current contract: month 0's strikes are loaded and the
							// in-the-money row selected; setDialogByIndex makes that row's
							// contract current, and switchOptionSymbol then subscribes it.
							strikeIndex = loadStrikeList(opChain, monthIndex);
							setDialogByIndex(monthIndex, strikeIndex);
							switchOptionSymbol(this.currentOptionData);
						}
					} catch (RuntimeException e) {
						log.exception("Exception while selecting month/strike.", e);
					}
					setActionListenersEnabled(true, false);
				}
			}
		}
		// A pending subscription, when present, is the newest one, so it is used first; only this
		// branch also sets the reference ID.
		if (this.tmpOptionSymbolData != null) {
			this.refIDCB.updateDefaultRefIDList(this.tmpOptionSymbolData, underlierSymbolData);

			setRefID(this.tmpOptionSymbolData, underlierSymbolData);
			// Account and expiry defaults apply only when creating, so a modify keeps the target's
			// own values.
			if (!isModifyTarget()) {
				setDefaultAccountName(this.tmpOptionSymbolData);

				setExpiresDefault(this.tmpOptionSymbolData);
			}

			// update the broker route panel
			setBrokerRouteSymbolData(this.tmpOptionSymbolData);
		} else if (this.subscribedOptionSymbolData != null) {
			this.refIDCB.updateDefaultRefIDList(this.subscribedOptionSymbolData, underlierSymbolData);
			if (!isModifyTarget()) {
				setDefaultAccountName(this.subscribedOptionSymbolData);

				setExpiresDefault(this.subscribedOptionSymbolData);
			}

			// update the broker route panel
			setBrokerRouteSymbolData(this.subscribedOptionSymbolData);
		}
		setCanCycle(true);
	}

	private void reloadStrikePriceList() {
		reloadStrikePriceList(-1);
	}

	/**
	 * selectIndex -1 selects the in-the-money strike found by loadStrikeList. Any other value
	 * keeps that position, which is how the call/put toggle stays on the same row. A value at or
	 * above the new item count falls back to the in-the-money strike.
	 */
	private void reloadStrikePriceList(int selectIndex) {
		// Without a loaded chain nothing happens and the strike list is left as it is.
		if (this.subscribedOptionChain != null) {
			// Rebuilding the list fires the strike combo's listener; the gate keeps those interim
			// selections from subscribing contracts.
			setCanExecuteActionListeners(false);
			int strikeIndex = loadStrikeList(this.subscribedOptionChain);
			setCanExecuteActionListeners(true);
			if (this.strikePriceCombo.getItemCount() > 0) {
				if (selectIndex != -1 && selectIndex < this.strikePriceCombo.getItemCount()) {
					strikeIndex = selectIndex;
				}
				// The gate is open again, so this selection runs the strike listener, which
				// subscribes the chosen contract; currentOptionData is then set to it below.
				this.strikePriceCombo.setSelectedIndex(strikeIndex);
				StrikePriceComboBoxItem strikePriceComboBoxItem = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();
				OptionData optionData = strikePriceComboBoxItem.getOptionData();

				setNewCurrentOptionData(optionData);
			}
		}
	}

	/**
	 * Uses the selected expiration row; with nothing selected the index is -1, the list ends up
	 * empty and 0 is returned.
	 */
	private int loadStrikeList(OptionChain opChain) {
		return loadStrikeList(opChain, this.expDateCombo.getSelectedIndex());
	}

	/**
	 * Clears and refills the strike list for one expiration on the current side, returning the row
	 * of the first strike with in-the-money level 0, else 0. E.g. levels 2, 1, 0, 0 return 2. The
	 * month mask comes from the item's calendar, plus its root in root mode; another kind of entry
	 * gets a mask with bit monthIdx set.
	 */
	private int loadStrikeList(OptionChain opChain, int monthIdx) {
		final BitSet monthMask;
		this.strikePriceModel.removeAllElements();

		Object expireMonth = this.expDateCombo.getItemAt(monthIdx);
		OptionRootData optionRoot = null;
		if (expireMonth instanceof ExpireMonthComboBoxItem) {
			monthMask = opChain.createMonthMaskFromExpirationDate(((ExpireMonthComboBoxItem) expireMonth).getCalendar());
			optionRoot = ((ExpireMonthComboBoxItem) expireMonth).getOptionRoot();
		} else {
			monthMask = new BitSet();
			if (monthIdx >= 0) {
				monthMask.set(monthIdx);
			}
		}

		int moneyIdx = DEFAULT_PRICE_INDEX;

		if (monthIdx >= 0) {
			OptionData[] opData = null;
			OptionDataFilter filter = OptionRootData.getOptionFilter(monthMask, Integer.MAX_VALUE, 1,
					opChain.getFilterOptionExchange(), opChain.getUserSelectedConflictData(), optionRoot);
			// Same type filters as the expiration list, so the strikes match the months shown.
			filter.setOptionTypeBitSet(this.optionTypeBitSet);
			filter.setExerciseTypeBitSet(this.exerciseTypeBitSet);
			boolean foundInTheMoney = false;
			if (isCall()) {
				opData = opChain.getCallOptions(filter);
			} else {
				opData = opChain.getPutOptions(filter);
			}

			for (int j = 0; j < opData.length; j++) {
				if (opData[j] != null) {
					this.strikePriceModel.addElement(new StrikePriceComboBoxItem(opData[j]));
					// Only the first level-0 strike counts; the flag also tells
					// setDialogByCurrentOptionData that this list has an in-the-money row.
					if (opData[j].getLevelInTheMoney() == 0 && !foundInTheMoney) {
						moneyIdx = j;
						foundInTheMoney = true;
						setInTheMoneyIndexFound(true);
					}
				}
			}

			createTargetDialog.getOKButton().setEnabled(createTargetDialog.isTargetValid());
		}
		return moneyIdx;
	}

	public boolean isCall() {
		return this.isCall;
	}

	/**
	 * Upper-cases the symbol and subscribes it as the option, replacing the current option
	 * subscription; returns false only for null or blank input.
	 */
	public boolean lookupOptionData(String optionSymbol) {
		boolean isValidOption = false;
		if (optionSymbol == null || optionSymbol.trim().length() == 0) {
			return false;
		}
		optionSymbol = optionSymbol.toUpperCase();
		switchOptionSymbol(optionSymbol, null);

		return true;
	}

	/**
	 * Subscribes the given contract by its subscription string and passes the OptionData on to the
	 * subscribe call; optionData must not be null.
	 */
	private void switchOptionSymbol(OptionData optionData) {
		switchOptionSymbol(optionData.getSubscribedSymbolString(), optionData);
	}

	/**
	 * Replaces the option subscription: keeps the held SymbolData (confirmed first, else pending),
	 * clears all option state, unsubscribes the old one and subscribes the new symbol as pending.
	 * A null or empty symbol only unsubscribes. The reference-ID list, OK button and, when
	 * creating, the reference ID then follow the new pending data.
	 */
	private void switchOptionSymbol(String newOptionSymbol, OptionData optionData) {
		SymbolData prevSymbolData = this.subscribedOptionSymbolData;
		if (prevSymbolData == null) {
			prevSymbolData = this.tmpOptionSymbolData;
		}
		this.optionSymbologyInfo = null;
		this.subscribedOptionSymbolData = null;
		this.tmpOptionSymbolData = null;

		// currentOptionData is cleared as part of every switch, including the unsubscribe-only
		// case.
		setNewCurrentOptionData(null);
		if (prevSymbolData != null) {
			unsubscribeOptionSymbol(prevSymbolData);
		}

		if (!Strings.isNullOrEmpty(newOptionSymbol)) {
			// Set before subscribing, because subscribeOptionSymbol registers using this field and
			// the optionSymbolListener field.
			this.optionSymbologyInfo = createSymbologyInfo(newOptionSymbol);
			this.tmpOptionSymbolData = subscribeOptionSymbol(this.optionSymbologyInfo, optionData, this.optionSymbolListener);
		}

		this.refIDCB.updateDefaultRefIDList(this.tmpOptionSymbolData, getUnderlierSymbolData());
		createTargetDialog.getOKButton().setEnabled(createTargetDialog.isTargetValid());

		if (this.tmpOptionSymbolData != null && !isModifyTarget()) {
			setRefID(this.tmpOptionSymbolData, getUnderlierSymbolData());
		}
	}

	/**
	 * Registers the panel's option listener with the master user's portfolio and returns the
	 * SymbolData it hands back, or null with an error logged when the data source or portfolio is
	 * missing.
	 */
	private SymbolData subscribeOptionSymbol(SymbologyInfo symbologyInfo, OptionData optionData,
			NSymbolChangedListener listener) {
		DataSource dataSource = UserData.getMasterUser();
		if (dataSource == null) {
			log.error("<TargetOptionsPanel#subscribeOptionSymbol> Null DataSource");
			return null;
		}
		PortfolioData portfolioData = dataSource.getPortfolio();
		if (portfolioData == null) {
			log.error("<TargetOptionsPanel#subscribeOptionSymbol> Null PortfolioData");
			return null;
		}
		return portfolioData.addSymbolChangedListener(this.optionSymbologyInfo, null, optionData, this.optionSymbolListener,
				true, true);
	}

	/**
	 * Removes the shared listener from the given SymbolData; a null SymbolData, data source or
	 * portfolio ends the call, the latter two with an error logged.
	 */
	private void unsubscribeOptionSymbol(SymbolData symbolData) {
		if (symbolData == null) {
			return;
		}
		DataSource dataSource = UserData.getMasterUser();
		if (dataSource == null) {
			log.error("<TargetOptionsPanel#unsubscribeOptionSymbol> Null DataSource");
			return;
		}
		PortfolioData portfolioData = dataSource.getPortfolio();
		if (portfolioData == null) {
			log.error("<TargetOptionsPanel#unsubscribeOptionSymbol> Null PortfolioData");
			return;
		}
		portfolioData.removeSymbolChangedListener(symbolData, this.optionSymbolListener);
	}

	/**
	 * listens for changes of the subscribed option symbol and updates the panel
	 */
	private class OptionSymbolListener implements NSymbolChangedListener {

		/**
		 * Events are handed to InvokeSwing.now, and panel state is changed only inside
		 * symbolChangedNow.
		 */
		@Override
		public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event) {
			InvokeSwing.now(() -> symbolChangedNow(symbologyInfo, event));
		}

		/**
		 * Error events are logged and dropped, leaving the subscription pending. The first good
		 * event confirms it by moving the event's SymbolData into subscribedOptionSymbolData;
		 * later events do nothing until switchOptionSymbol clears that field.
		 */
		private void symbolChangedNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			if (symbologyInfo == null) {
				return;
			}
			if (event.getError() != 0) {
				log.warn("invalid: option symbol: " + event.getSymbolData().getSubscribedSymbolString());
				return;
			}
			if (TargetOptionsPanel.this.subscribedOptionSymbolData == null) {
				TargetOptionsPanel.this.subscribedOptionSymbolData = event.getSymbolData();
				TargetOptionsPanel.this.tmpOptionSymbolData = null;
				symbolChanged();
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 1;
		}

		/**
		 * Syncs the panel to the confirmed option. It is looked up in the loaded chain; if absent,
		 * orphan option data is requested and later applied by processNewOptionData. A found
		 * contract that is complete (or whose request is) and differs from the current one sets
		 * the underlier text and combos; then shared fields, currency, sub-accounts and OK are
		 * refreshed.
		 */
		private void symbolChanged() {
			OptionData optionData = null;
			if (TargetOptionsPanel.this.subscribedOptionChain != null) {
				optionData = findOptionDataInOptionChain(TargetOptionsPanel.this.subscribedOptionSymbolData);
			}
			if (optionData == null) {
				// not found in a subscribed chain, request it separately
				getOCPortfolio().requestOrphanOptionData(TargetOptionsPanel.this.subscribedOptionSymbolData, true,
						new SymbolDataInOptionDataRefreshListener());
			}

			if (optionData != null
					&& (optionData.isComplete() || TargetOptionsPanel.this.subscribedOptionSymbolData.isRequestComplete())) {
				if (!optionData.equals(TargetOptionsPanel.this.currentOptionData)) {
					setCanCycle(false);
					String underlierSymbol = optionData.getUnderlier();
					setSymbolTextDelayed(underlierSymbol);
					TargetOptionsPanel.this.symbolField.selectAll();
					setCanCycle(true);

					// Gate closed before setCurrentOptionData rebuilds the combos; it is reopened
					// after this block whether or not the branch ran.
					setActionListenersEnabled(false, false);
					setCurrentOptionData(optionData);
				}
			}

			setActionListenersEnabled(true, false);
			TargetOptionsPanel.this.refIDCB.updateDefaultRefIDList(TargetOptionsPanel.this.subscribedOptionSymbolData,
					getUnderlierSymbolData());

			// Clearing brokers are refreshed only here, once the option is confirmed, and only
			// when the feature is on.
			if (FeatureData.useClearingBroker()) {
				updateClearingBrokers();
			}
			if (!isModifyTarget()) {

				updateCurrency(TargetOptionsPanel.this.subscribedOptionSymbolData);
				if (OESubAccountsData.isFeatureEnabled()) {
					populateSubAccountCombo(TargetOptionsPanel.this.subscribedOptionSymbolData);
				}
			}

			updatePMSCompliancePlugin();
			TargetOptionsPanel.this.createTargetDialog.getOKButton()
					.setEnabled(TargetOptionsPanel.this.createTargetDialog.isTargetValid());
		}

	}

	/**
	 * Picks the target currency. With mapping on, the text after the first '.' (if none, after the
	 * first ':') of the symbology symbol is looked up as an exchange; e.g. "A:B.C" looks up "C".
	 * Failing that, attribute 258 is looked up as a currency name, and failing both the default
	 * currency is used.
	 */
	private void updateCurrency(SymbolData symbolData) {
		if (symbolData == null) {
			return;
		}
		SymbologyInfo symbologyInfo = symbolData.getSymbologyInfo();
		String currencyString = null;
		boolean currencyEnabled = false;
		if (Currencies.isCurrencyMappingEnabled()) {
			String symbologySymbolString = symbologyInfo.getSymbologySymbolString();
			int dotIndex = symbologySymbolString.indexOf('.');
			int colonIndex = symbologySymbolString.indexOf(':');
			if (dotIndex != -1) {
				String exchange = symbologySymbolString.substring(dotIndex + 1);
				currencyString = Currencies.getCurrencyId(exchange);
				if (currencyString != null) {
					currencyEnabled = true;
				}
			} else if (colonIndex != -1) {
				String exchange = symbologySymbolString.substring(colonIndex + 1);
				currencyString = Currencies.getCurrencyId(exchange);
				if (currencyString != null) {
					currencyEnabled = true;
				}
			}
		}
		// currencyEnabled only records that the mapping found an id; it is not used after this
		// check.
		if (!currencyEnabled) {
			SymbolAttributeData sad = symbolData.getAttribute(258);
			if (sad != null) {
				String sadSymbol = sad.getFormattedString();
				if (sadSymbol != null) {
					Currency currencyName = Currencies.getCurrencyByName(sadSymbol);
					if (currencyName != null) {
						currencyString = currencyName.getName();
					}
				}
			}
		}
		if (Strings.isNullOrEmpty(currencyString)) {
			currencyString = Currencies.getDefaultCurrencyName();
		}
		setTargetCurrency(currencyString);
	}

	/**
	 * listens for when an orphan OptionData passes an event to change to some new content. We need to tell if the data on the
	 * symbol is complete
	 */
	private class SymbolDataInOptionDataRefreshListener implements OptionDataRefreshListener {
		/**
		 * Errors are printed and dropped with the listener still registered. Complete data ends
		 * the listening and is applied through InvokeLater; incomplete data only logs a warning
		 * and waits for the next refresh.
		 */
		@Override
		public void dataRefreshed(OptionData refreshOptionData) {
			int error = refreshOptionData.getError();
			if (error != 0) {
				StringOut.println("requestOrphanOptionData >>> option data error : " + refreshOptionData.getError());
				return;
			}
			if (refreshOptionData.isComplete() || refreshOptionData.isOptionDataComplete()) {
				// no more content will be received so unsubscribe
				refreshOptionData.removeOptionDataRefreshListener(this);
				new InvokeLater(refreshOptionData) {
					@Override
					public void run() {
						dataRefreshedNow((OptionData) getObject());
					}
				}.invoke();
			} else if (!refreshOptionData.isComplete()) {
				log.warn("OptionData refresh received - not complete");
			}
		}

		/**
		 * Logs whether underlier data came with the option, then applies it through
		 * processNewOptionData.
		 */
		public void dataRefreshedNow(OptionData refreshOptionData) {
			if (refreshOptionData.getUnderlierSymbolData() == null) {
				log.warn("OptionData refresh received (no underlier symbol data) : " + refreshOptionData);
			} else {
				log.info("OptionData refresh received : " + refreshOptionData);
			}
			processNewOptionData(refreshOptionData);
		}
	}

	/**
	 * Finds the option in the loaded chain, puts before calls: first by TSymInfo ignoring center,
	 * then by case-insensitive subscription string. Returns null with no chain, no SymbolData or
	 * no match.
	 */
	private OptionData findOptionDataInOptionChain(SymbolData optionSymbolData) {
		if (this.subscribedOptionChain == null || optionSymbolData == null) {
			return null;
		}
		TSymInfo optionSymInfo = optionSymbolData.getTSymInfo();
		if (optionSymInfo != null) {
			for (OptionData o : this.subscribedOptionChain.getPutVector()) {
				TSymInfo info = o.getTSymInfo();
				if (info != null && optionSymInfo.equalsIgnoreCenter(info)) {
					return o;
				}
			}
			for (OptionData o : this.subscribedOptionChain.getCallVector()) {
				TSymInfo info = o.getTSymInfo();
				if (info != null && optionSymInfo.equalsIgnoreCenter(info)) {
					return o;
				}
			}
		}
		String optionSymbol = optionSymbolData.getSubscribedSymbolString();
		for (OptionData o : this.subscribedOptionChain.getPutVector()) {
			if (o.getSubscribedSymbolString().equalsIgnoreCase(optionSymbol)) {
				return o;
			}
		}
		for (OptionData o : this.subscribedOptionChain.getCallVector()) {
			if (o.getSubscribedSymbolString().equalsIgnoreCase(optionSymbol)) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Makes the refreshed option current and takes its side. The underlier subscription comes from
	 * its underlier symbology, or from "T|" plus the underlier name when that is missing or empty.
	 * With no chain loaded, or a loaded chain for another underlier (compared ignoring case), that
	 * chain is requested and the underlier written to the symbol field.
	 */
	private void processNewOptionData(OptionData refreshOptionData) {
		setNewCurrentOptionData(refreshOptionData);
		this.isCall = refreshOptionData.isCall();
		String underlierSubscribeString = "";
		SymbologyInfo underlierSymbology = refreshOptionData.getUnderlierSubscribeSymbologyInfo();
		if (underlierSymbology != null) {
			underlierSubscribeString = underlierSymbology.getSubscribedString();
		}
		if (Strings.isNullOrEmpty(underlierSubscribeString)) {
			// build a symbology from the underlier symbol
			underlierSymbology = new SymbologyInfo("T|" + refreshOptionData.getUnderlier());
			underlierSubscribeString = underlierSymbology.getSubscribedString();
		}

		String currentChainUnderlierSubscribeString = null;
		if (this.subscribedOptionChain != null && this.subscribedOptionChain.getSymbolData() != null) {
			currentChainUnderlierSubscribeString = this.subscribedOptionChain.getSymbolData().getSubscribedSymbolString();
		}

		if (this.currentOptionData == null) {
			subscribeUnderlierSymbol(underlierSubscribeString);
		} else if (this.subscribedOptionChain == null || underlierSubscribeString != null
				&& !underlierSubscribeString.equalsIgnoreCase(currentChainUnderlierSubscribeString)) {
			setCanCycle(false);
			subscribeOptionChain(underlierSubscribeString);
			setSymbolTextDelayed(underlierSubscribeString);
			this.symbolField.selectAll();
			setCanCycle(true);
		}
	}

	private void setCanCycle(boolean canCycle) {
		this.canCycle = canCycle;
	}

	private void setSymbolTextDelayed(String symbolText) {
		setSymbolTextProgrammatically(symbolText);
	}

	/**
	 * The panel is detached as the field's listener around setText, so writing the text does not
	 * call symbolChanged and start another resolve.
	 */
	private void setSymbolTextProgrammatically(String symbolText) {
		this.symbolField.removeSymbolTextFieldChangedListener(this);
		this.symbolField.setText(symbolText, false, false, false);
		this.symbolField.addSymbolTextFieldChangedListener(this);
	}

	/**
	 * Moves the dialog to a contract that differs from the current one: side and toggle first, the
	 * expiration list filled from the loaded chain if empty, then the contract's month and a
	 * strike list with its matching row selected, and finally it becomes current. Null or equal
	 * input does nothing; exceptions are printed and the rest skipped.
	 */
	public void setCurrentOptionData(OptionData inCurrentOptionData) {
		if (inCurrentOptionData != null) {
			if (!inCurrentOptionData.equals(this.currentOptionData)) {
				try {
					this.isCall = inCurrentOptionData.isCall();
					// OptionTypeToggleButton.setSelected updates the text without firing the
					// call/put action listener, so no reload or re-subscribe happens here.
					this.callPutButton.setSelected(!this.isCall);
					GregorianCalendar calendar = inCurrentOptionData.getExpireDate();
					OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
					boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null,
							"preference.defaults.displayOptionExpireAsRoots", false);

					if (this.expDateCombo.getModel().getSize() == 0) {
						if (isDisplayAsRoots) {
							OptionRootData[] rootArray = this.subscribedOptionChain.getOptionRoots(this.optionTypeBitSet,
									this.exerciseTypeBitSet);

							for (int i = 0; i < rootArray.length; i++) {
								OptionRootData root = rootArray[i];
								this.expDateModel.addElement(new ExpireMonthComboBoxItem(root.getRootExpire(), root));
							}
						} else {
							GregorianCalendar[] calendarArray = this.subscribedOptionChain.getOptionDates(this.optionTypeBitSet,
									this.exerciseTypeBitSet);

							for (int i = 0; i < calendarArray.length; i++) {
								this.expDateModel.addElement(new ExpireMonthComboBoxItem(calendarArray[i]));
							}
						}

						createTargetDialog.getOKButton().setEnabled(createTargetDialog.isTargetValid());
					}

					ExpireMonthComboBoxItem expireMonthComboBoxItem = (ExpireMonthComboBoxItem) this.expDateCombo
							.getSelectedItem();
					// A non-editable JComboBox only selects an item equal to one already in the
					// list; either way setDialogByIndex below selects the row that getMonthIndex
					// finds.
					if (!calendar.equals(expireMonthComboBoxItem.getCalendar())) {
						if (isDisplayAsRoots) {
							this.expDateCombo.setSelectedItem(
									new ExpireMonthComboBoxItem(calendar, new OptionRootData(inCurrentOptionData)));
						} else {
							this.expDateCombo.setSelectedItem(new ExpireMonthComboBoxItem(calendar));
						}
					}

					OptionRootData selectedRoot = isDisplayAsRoots ? new OptionRootData(inCurrentOptionData) : null;
					int monthIndex = getMonthIndex(inCurrentOptionData.getExpireDate(), selectedRoot);
					int strikeIndex = loadStrikeList(this.subscribedOptionChain, monthIndex,
							inCurrentOptionData.getStrikePrice(), inCurrentOptionData);
					setDialogByIndex(monthIndex, strikeIndex);
					// Reset after setDialogByIndex, so a row remembered by the call/put toggle
					// still took precedence in that selection.
					this.oldStrikeIndex = -1;
					setNewCurrentOptionData(inCurrentOptionData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first expiration row whose calendar equals optionMonth and, when optionRoot is
	 * given, whose root equals it too. No match or a null month gives 0, the first row.
	 */
	private int getMonthIndex(GregorianCalendar optionMonth, OptionRootData optionRoot) {
		if (optionMonth == null) {
			return 0;
		}

		for (int i = 0; i < this.expDateModel.getSize(); i++) {
			Object expMonthAt = this.expDateModel.getElementAt(i);

			if (expMonthAt instanceof ExpireMonthComboBoxItem) {
				ExpireMonthComboBoxItem expireMonthItem = (ExpireMonthComboBoxItem) expMonthAt;
				GregorianCalendar calendar = expireMonthItem.getCalendar();

				if (calendar.equals(optionMonth)) {
					if (optionRoot == null || optionRoot.equals(expireMonthItem.getOptionRoot())) {
						return i;
					}
				}
			}
		}
		return 0;
	}

	private void setSubscribedOptionChain(OptionChain optionChain) {
		this.subscribedOptionChain = optionChain;
	}

	/**
	 * Taken from the loaded chain, so it is null until chain data is adopted and again after
	 * unsubscribeOptionChain.
	 */
	@Override
	public SymbolData getUnderlierSymbolData() {
		SymbolData underlierSymbolData = null;
		if (this.subscribedOptionChain != null) {
			underlierSymbolData = this.subscribedOptionChain.getSymbolData();
		}
		return underlierSymbolData;
	}

	/**
	 * Rebuilds the strike combo like loadStrikeList(opChain, monthIdx), but returns the index of
	 * the entry whose Rentazo symbol matches inOptionData, ignoring case. The last match wins, and
	 * 0 is returned when nothing matches. inOptionData must not be null when monthIdx >= 0.
	 */
	private int loadStrikeList(OptionChain opChain, int monthIdx, double inStrikePrice, OptionData inOptionData) {
		final BitSet monthMask;
		this.strikePriceModel.removeAllElements();

		int priceIndex = DEFAULT_PRICE_INDEX;
		OptionData[] opData = null;
		if (monthIdx >= 0) {
			Object expireMonth = this.expDateCombo.getItemAt(monthIdx);

			OptionRootData optionRoot = null;
			if (expireMonth instanceof ExpireMonthComboBoxItem) {
				monthMask = opChain.createMonthMaskFromExpirationDate(((ExpireMonthComboBoxItem) expireMonth).getCalendar());
				optionRoot = ((ExpireMonthComboBoxItem) expireMonth).getOptionRoot();
			} else {
				monthMask = new BitSet();
				monthMask.set(monthIdx);
			}

			OptionDataFilter filter = OptionRootData.getOptionFilter(monthMask, Integer.MAX_VALUE,
					1, opChain.getFilterOptionExchange(), opChain.getUserSelectedConflictData(),
					optionRoot);
			filter.setOptionTypeBitSet(this.optionTypeBitSet);
			filter.setExerciseTypeBitSet(this.exerciseTypeBitSet);
			if (isCall()) {
				opData = opChain.getCallOptions(filter);
			} else {
				opData = opChain.getPutOptions(filter);
			}

			String inSubscribedString = inOptionData.getRentazoSymbolString();
			for (int j = 0; j < opData.length; j++) {
				this.strikePriceModel.addElement(new StrikePriceComboBoxItem(opData[j]));

				if (opData[j].getRentazoSymbolString().equalsIgnoreCase(inSubscribedString)) {
					priceIndex = j;
				}
			}

			createTargetDialog.getOKButton().setEnabled(createTargetDialog.isTargetValid());
		}

		return priceIndex;
	}

	/**
	 * Selects month and strike by index. An index outside its combo is ignored. A remembered
	 * toggle position (oldStrikeIndex >= 0) inside the strike combo overrides strikeIndex. The
	 * chosen strike's OptionData becomes current.
	 */
	private void setDialogByIndex(int monthIndex, int strikeIndex) {
		// month
		if (monthIndex >= 0 && monthIndex < this.expDateCombo.getItemCount()) {
			this.expDateCombo.setSelectedIndex(monthIndex);
		}

		// strike price
		if (strikeIndex >= 0 && strikeIndex < this.strikePriceCombo.getItemCount()) {
			if (this.oldStrikeIndex < 0 || this.oldStrikeIndex >= this.strikePriceCombo.getItemCount()) {
				this.strikePriceCombo.setSelectedIndex(strikeIndex);
			} else {
				this.strikePriceCombo.setSelectedIndex(this.oldStrikeIndex);
			}

			StrikePriceComboBoxItem strikePriceComboBoxItem = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();
			if (strikePriceComboBoxItem == null) {
				log.error("Unable to select strike price");
			} else {
				OptionData optionData = strikePriceComboBoxItem.getOptionData();

				setNewCurrentOptionData(optionData);
			}
		}

	}

	/**
	 * Re-selects currentOptionData after a chain reload. Side and month come from it first. If an
	 * underlier was entered and no in-the-money strike has been seen, only month 0's strikes are
	 * loaded with their in-the-money row; otherwise, e.g. after an option symbol entry, the
	 * contract's own month and matching row are used.
	 */
	private void setDialogByCurrentOptionData() {
		log.info("Setting dialog to option symbol: " + this.currentOptionData);
		OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
		boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots",
				false);
		boolean findJustStrikeIndex = true;

		if (this.currentOptionData != null) {
			this.isCall = this.currentOptionData.isCall();
			this.callPutButton.setSelected(!this.isCall);
			GregorianCalendar calendar = this.currentOptionData.getExpireDate();
			ExpireMonthComboBoxItem expireMonthComboBoxItem = (ExpireMonthComboBoxItem) this.expDateCombo.getSelectedItem();
			if (expireMonthComboBoxItem == null || !calendar.equals(expireMonthComboBoxItem.getCalendar())) {
				if (isDisplayAsRoots) {
					this.expDateCombo.setSelectedItem(
							new ExpireMonthComboBoxItem(calendar, new OptionRootData(this.currentOptionData)));
				} else {
					this.expDateCombo.setSelectedItem(new ExpireMonthComboBoxItem(calendar));
				}
			}

			if (isInTheMoneyIndexNeeded()) {
				if (isInTheMoneyIndexFound()) {
					findJustStrikeIndex = false;
				}
			} else {
				findJustStrikeIndex = false;
			}
		}

		int monthIndex = DEFAULT_MONTH_INDEX;
		int strikeIndex = DEFAULT_PRICE_INDEX;
		if (findJustStrikeIndex) {
			// find the in-the-money strike only
			strikeIndex = loadStrikeList(this.subscribedOptionChain, monthIndex);
		} else {
			// find the month of the current option and it's strike
			OptionRootData currentRoot = isDisplayAsRoots ? new OptionRootData(this.currentOptionData) : null;
			monthIndex = getMonthIndex(this.currentOptionData.getExpireDate(), currentRoot);
			strikeIndex = loadStrikeList(this.subscribedOptionChain, monthIndex, this.currentOptionData.getStrikePrice(),
					this.currentOptionData);
		}
		setDialogByIndex(monthIndex, strikeIndex);
	}

	private boolean isInTheMoneyIndexNeeded() {
		return this.inTheMoneyIndexNeeded;
	}

	private void setInTheMoneyIndexNeeded(boolean inTheMoneyIndexNeeded) {
		this.inTheMoneyIndexNeeded = inTheMoneyIndexNeeded;
	}

	private boolean isInTheMoneyIndexFound() {
		return this.inTheMoneyIndexFound;
	}

	private void setInTheMoneyIndexFound(boolean inTheMoneyIndexFound) {
		this.inTheMoneyIndexFound = inTheMoneyIndexFound;
	}

	/**
	 * Compares input with what is already subscribed: option input against optionSymbologyInfo,
	 * other input against the requested underlier. Both go through the portfolio's
	 * subscribe-string mapping and SymbologyInfo.getSymbolString, with null replaced first, and
	 * are compared upper-cased.
	 */
	private boolean isSameSymbol(String s1) {
		String s2 = null;
		if (SymbolDataUtil.isOption(s1)) {
			if (this.optionSymbologyInfo != null) {
				s2 = this.optionSymbologyInfo.getSubscribedString();
			}
		} else {
			s2 = getUnderlierSubscribedSymbolInfoString();
		}
		String subscribeSymbol1 = UserData.getMasterUser().getPortfolio().getSubscribeString(s1);
		String subscribeSymbol2 = UserData.getMasterUser().getPortfolio().getSubscribeString(s2);
		subscribeSymbol1 = SymbologyInfo.getSymbolString(subscribeSymbol1 == null ? "" : subscribeSymbol1);
		subscribeSymbol2 = SymbologyInfo.getSymbolString(subscribeSymbol2 == null ? "" : subscribeSymbol2);

		if (subscribeSymbol1 != null) {
			subscribeSymbol1 = subscribeSymbol1.toUpperCase();
		}
		if (subscribeSymbol2 != null) {
			subscribeSymbol2 = subscribeSymbol2.toUpperCase();
		}
		return Util.isEqual(subscribeSymbol1, subscribeSymbol2);
	}

	/**
	 * Contract of the selected strike row, or null with no selection.
	 */
	private OptionData getOptionDataFromDialog() {
		OptionData foundOptionData = null;

		StrikePriceComboBoxItem strikeItem = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();
		if (strikeItem != null) {
			foundOptionData = strikeItem.getOptionData();
		}

		return foundOptionData;
	}

	/**
	 * Returns an empty string instead of null when no underlier was requested.
	 */
	private String getUnderlierSubscribedSymbolInfoString() {
		String returnString = "";
		if (this.underlierSymbologyInfo != null) {
			returnString = this.underlierSymbologyInfo.getSubscribedString();
		}
		return returnString;
	}

	/**
	 * Plain setter, unlike setCurrentOptionData, which also moves the combos.
	 */
	private void setNewCurrentOptionData(OptionData inCurrentOptionData) {
		this.currentOptionData = inCurrentOptionData;
	}

	/**
	 * Sets the gate and, when clearEntries is true, empties both combos through the combo and its
	 * model.
	 */
	private void setActionListenersEnabled(boolean isEnabled, boolean clearEntries) {
		setCanExecuteActionListeners(isEnabled);
		if (clearEntries) {
			this.expDateCombo.removeAllItems();
			this.expDateModel.removeAllElements();
			this.strikePriceCombo.removeAllItems();
			this.strikePriceModel.removeAllElements();
		}
	}

	private void setCanExecuteActionListeners(boolean canExecuteActionListeners) {
		this.canExecuteActionListeners = canExecuteActionListeners;
	}

	private boolean canExecuteActionListeners() {
		return this.canExecuteActionListeners;
	}

	/**
	 * With no strike selected the current subscription is kept unchanged.
	 */
	private void switchOptionSymbol() {
		OptionData optionData = getOptionDataFromDialog();
		if (optionData != null) {
			switchOptionSymbol(optionData.getSubscribedSymbolString(), optionData);
		}
	}

	/**
	 * Maps the input through the portfolio's subscribe string and clears the center code, so this
	 * panel's symbologies carry no center and comparisons use equalsIgnoreCenter.
	 */
	private SymbologyInfo createSymbologyInfo(String symbol) {
		symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
		SymbologyInfo info = new SymbologyInfo(symbol);
		info.setCenterCode("");
		return info;
	}

	public void setTargetOptionPos(String targetOptionPosText) {
		this.optionPosEditor.setSelectedOption(targetOptionPosText);
	}

	public TargetOption getTargetOptionPos() {
		return this.optionPosEditor.getSelectedOption();
	}

	/**
	 * Position 1 selects UNCOVERED_STR; any other int selects COVERED_STR.
	 */
	public void setUnderlierPos(Object value) {
		int position = OEFieldCoverOrUnCover.getUnderlierPosIntFromValue(value);
		if (position == 1) {
			this.underlierPosCB.setSelectedItem(UNCOVERED_STR);
		} else {
			this.underlierPosCB.setSelectedItem(COVERED_STR);
		}
	}

	public int getUnderlierPos() {
		return OEFieldCoverOrUnCover.getUnderlierPosIntFromValue(this.underlierPosCB.getSelectedItem());
	}

	public OEFieldCoverOrUnCover getUnderlierPosField() {
		return OEFieldCoverOrUnCover.getUnderlierPosFieldFromValue(this.underlierPosCB.getSelectedItem());
	}

	/**
	 * Disables every option control, including both position controls, before the base class
	 * handles the shared fields.
	 */
	@Override
	public void setTargetReadOnlyMode() {
		this.symbolField.setEnabled(false);
		this.expDateCombo.setEnabled(false);
		this.strikePriceCombo.setEnabled(false);
		this.callPutButton.setEnabled(false);
		this.optionPosEditor.getComponent().setEnabled(false);
		this.underlierPosCB.setEnabled(false);
		super.setTargetReadOnlyMode();
	}

	/**
	 * When editing, the contract is fixed: symbol, expiration, strike and side are disabled, while
	 * both position controls stay editable.
	 */
	@Override
	public void setEditTargetMode(boolean isTargetComplete) {
		this.symbolField.setEnabled(false);
		this.expDateCombo.setEnabled(false);
		this.strikePriceCombo.setEnabled(false);
		this.callPutButton.setEnabled(false);
		super.setEditTargetMode(isTargetComplete);
	}

	/**
	 * Each call starts a new OCResolveHelperThread, and setSymbolTextAfterResolve runs from its
	 * objectReady callback, so overlapping entries can finish in either order.
	 */
	private void resolveSymbolString(String inSymbol) {
		OCResolveHelperThread helper = new OCResolveHelperThread(inSymbol, new ObjectReadyListener<String>() {
			@Override
			public void objectReady(String resolvedSymbolStr, int ccode) {
				setSymbolTextAfterResolve(resolvedSymbolStr);
			}
		});
		helper.start();
	}

	/**
	 * The returned provider reads the panel's controls each time it is asked, not a snapshot.
	 * Layout-optional values such as ref ID, urgency and the rationale fields are null unless the
	 * custom layout uses that field, and values this panel has no control for are fixed at null or
	 * 0.
	 */
	public CreateTargetFieldProvider provideCreateFields() {
		return new CreateFieldProvider();
	}

	/**
	 * calculator supplies the fields this panel does not own and must not be null.
	 */
	public ModifyTargetFieldProvider provideModifyFields(AbstractCalculatorProvider delegate) {
		return new ModifyFieldProvider(delegate);
	}

	/** ****** CreateTargetFieldProvider methods ************* */

	private class CreateFieldProvider implements CreateTargetFieldProvider {
		@Override
		public int getAccount() {
			return getSelectedAccount();
		}

		@Override
		public Currency getCurrency() {
			return TargetOptionsPanel.this.getCurrency();
		}

		@Override
		public String getHedgeSymbol() {
			return TargetOptionsPanel.this.getHedgeSymbol();
		}

		@Override
		public String getStrategyRefText() {
			return TargetOptionsPanel.this.getStrategyRefText();
		}

		@Override
		public String getUserNameRefText() {
			return TargetOptionsPanel.this.getUserNameRefText();
		}

		@Override
		public OEFieldPortfolioId getPortfolioIdField() {
			return getPortfolioID();
		}

		/**
		 * Parses the text with the server and display price bases; blank or unparsable text gives
		 * an empty Optional rather than an error.
		 */
		@Override
		public Optional<Double> getPrice() {
			String priceText = TargetOptionsPanel.this.getPrice();
			Optional<Double> priceValue = Optional.empty();
			if (priceText != null && !priceText.isEmpty()) {
				try {
					UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
					format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
					Number numperPrice = format.parse(priceText);
					priceValue = Optional.of(numperPrice.doubleValue());
				} catch (ParseException e) {
					// invalid price, ignore
				}
			}
			return priceValue;
		}

		@Override
		public int getShares() {
			return getQuantity(0);
		}

		@Override
		public String getTargetInfo() {
			return TargetOptionsPanel.this.getInternalNotes();
		}

		@Override
		public String getTargetApprovedDestList() {
			return null;
		}

		@Override
		public String getExternalNotes() {
			return TargetOptionsPanel.this.getExternalNotes();
		}

		@Override
		public SymbolData getSymbolData() {
			return TargetOptionsPanel.this.subscribedOptionSymbolData;
		}

		@Override
		public int getSide() {
			// isTargetValid rejects a null side, so this relies on validation having passed.
			return getTargetSide().getOEMessageId();
		}

		@Override
		public OEFieldCoverOrUnCover getUnderlierPos() {
			return TargetOptionsPanel.this.getUnderlierPosField();
		}

		@Override
		public TargetOption getTargetOption() {
			return TargetOptionsPanel.this.optionPosEditor.getSelectedOption();
		}

		@Override
		public String getUserName() {
			return TargetOptionsPanel.this.enteredByTF.getText();
		}

		@Override
		public String getRefIDText() {
			String userDataText = null;
			if (isLayoutFieldUsed("field.refid")) {
				userDataText = TargetOptionsPanel.this.getRefIDText();
			}
			return userDataText;
		}

		/**
		 * Assumes a strike is selected, which isTargetValid requires.
		 */
		@Override
		public OptionData getOptionData() {
			StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) TargetOptionsPanel.this.strikePriceCombo.getSelectedItem();
			return item.getOptionData();
		}

		/**
		 * The toggle's text is the put or call label, kept in step by OptionTypeToggleButton.
		 */
		@Override
		public String getCallPut() {
			return TargetOptionsPanel.this.callPutButton.getText();
		}

		/**
		 * Uses the confirmed option SymbolData when there is one; otherwise the selected strike's
		 * underlier decides: 4 when it is a future option, else 2.
		 */
		@Override
		public int getSecurityType() {
			int securityType = 0;
			if (TargetOptionsPanel.this.subscribedOptionSymbolData != null) {
				securityType = OEUtil.getSecurityType(TargetOptionsPanel.this.subscribedOptionSymbolData);
			} else {
				StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) TargetOptionsPanel.this.strikePriceCombo
						.getSelectedItem();
				OptionData optionData = item.getOptionData();
				if (optionData.getUnderlierSymbolData().isFutureOption()) {
					securityType = 4;
				} else {
					securityType = 2;
				}
			}
			return securityType;
		}

		@Override
		public String getCustomTargetField1() {
			return getCustomTargetField1Text();
		}

		@Override
		public String getCustomTargetField2() {
			return getCustomTargetField2Text();
		}

		@Override
		public String getCustomTargetField3() {
			return getCustomTargetField3Text();
		}

		@Override
		public String getCustomTargetField4() {
			return getCustomTargetField4Text();
		}

		@Override
		public String getCustomTargetField5() {
			return getCustomTargetField5Text();
		}

		/**
		 * "SUBMITTED" when the selected account requires target compliance, else an empty string;
		 * any exception from the lookup or check is printed and the empty string returned.
		 */
		@Override
		public String getRBCTargetState() {
			String targetState = "";
			OEMessageAccount accountMessage = OEServerConnection.getAccountCollection().getAccount(getSelectedAccount());
			try {
				if (accountMessage.isTargetComplianceRequired()) {
					targetState = "SUBMITTED";
				}
			} catch (Exception e) {
				StringOut.printException(e);
			}

			return targetState;
		}

		@Override
		public String getExpireText() {
			return (String) TargetOptionsPanel.this.expireCB.getSelectedItem();
		}

		/**
		 * Null unless a good-till-date end date is set.
		 */
		@Override
		public Date getExpireDate() {
			Date date = null;
			if (TargetOptionsPanel.this.expireCB.getGTDEndDate() != null) {
				date = TargetOptionsPanel.this.expireCB.getGTDEndDate().getDate();
			}
			return date;
		}

		@Override
		public String getExchange() {
			return null;
		}

		@Override
		public String getTargetDestination() {
			return TargetOptionsPanel.this.getTargetDestination();
		}

		@Override
		public String getTargetStrategy() {
			return TargetOptionsPanel.this.getTargetStrategy();
		}

		@Override
		public String getTargetParameters() {
			return TargetOptionsPanel.this.getTargetParameters();
		}

		@Override
		public String getShortLocate() {
			return null;
		}

		@Override
		public String getBrokerInstructions() {
			return null;
		}

		@Override
		public String getOptionExpire() {
			return null;
		}

		@Override
		public String getStrikePrice() {
			return null;
		}

		@Override
		public String getUnderlier() {
			return null;
		}

		@Override
		public int getNumTargets() {
			return 0;
		}

		@Override
		public int getNumBuys() {
			return 0;
		}

		@Override
		public int getNumSells() {
			return 0;
		}

		@Override
		public int getTgtLvsQty() {
			return 0;
		}

		@Override
		public int getNetQty() {
			return 0;
		}

		@Override
		public int getCompQty() {
			return 0;
		}

		@Override
		public String getAssgnUser() {
			return null;
		}

		@Override
		public String getTargetUrgencyWireValue() {
			String targetUrgencyWireValue = null;
			if (isLayoutFieldUsed("field.target.urgency")) {
				targetUrgencyWireValue = TargetOptionsPanel.this.getTargetUrgencyWireValue();
			}
			return targetUrgencyWireValue;
		}

		@Override
		public String getTradeRationale() {
			String tradeRationale = null;
			if (isLayoutFieldUsed("field.target.tradeRationale")) {
				tradeRationale = TargetOptionsPanel.this.getTradeRationale();
			}
			return tradeRationale;
		}

		@Override
		public String getUserStrategy() {
			String userStrategy = null;
			if (isLayoutFieldUsed("field.target.userStrategy")) {
				userStrategy = TargetOptionsPanel.this.getUserStrategy();
			}
			return userStrategy;
		}

		@Override
		public String getReasonCode() {
			String reasonCode = null;
			if (isLayoutFieldUsed("field.target.reasonCode")) {
				reasonCode = TargetOptionsPanel.this.getReasonCode();
			}
			return reasonCode;
		}

		@Override
		public String getPortfolioRef() {
			String portfolioRef = null;
			if (isLayoutFieldUsed("field.target.schonfeld.portfolio")) {
				portfolioRef = TargetOptionsPanel.this.getPortfolioRefId();
			}
			return portfolioRef;
		}

		@Override
		public String getManager() {
			String manager = null;
			if (isLayoutFieldUsed("field.target.schonfeld.manager")) {
				manager = TargetOptionsPanel.this.getManager();
			}
			return manager;
		}

		@Override
		public String getFund() {
			String fund = null;
			if (isLayoutFieldUsed("field.target.schonfeld.fund")) {
				fund = TargetOptionsPanel.this.getFund();
			}
			return fund;
		}

		@Override
		public String getSettleCcy() {
			return null;
		}

		@Override
		public SettlementType getSettlementType() {
			return null;
		}

		/**
		 * Empty text is reported as null, the same as an unused field.
		 */
		@Override
		public String getClearingBroker() {
			String value = null;
			if (isLayoutFieldUsed("field.clrbkr")) {
				value = TargetOptionsPanel.this.getClearingBroker();
			}
			if (value != null && value.isEmpty()) {
				value = null;
			}
			return value;
		}

		/**
		 * A sub-account with an empty name counts as none and is reported as null.
		 */
		@Override
		public SubAccount getSubAccount() {
			SubAccount value = null;
			if (isLayoutFieldUsed("field.subAccount")) {
				value = TargetOptionsPanel.this.getSubAccount();
			}
			if (value != null && value.getName().isEmpty()) {
				value = null;
			}
			return value;
		}

		@Override
		public String getSubAccountDisplay() {
			String value = null;
			if (isLayoutFieldUsed("field.subAccount")) {
				value = TargetOptionsPanel.this.getDisplaySubAccount();
			}
			if (value != null && value.isEmpty()) {
				value = null;
			}
			return value;
		}
		
		@Override
		public String getTPPComplianceParams() {
			return TargetOptionsPanel.this.getPMSComplianceParams();
		}

		@Override
		public String getTPPComplianceUuid() {
			return TargetOptionsPanel.this.getPMSComplianceUuid();
		}
		
	}

	/** ************** Modify Provider Methods ******************* */

	public class ModifyFieldProvider implements ModifyTargetFieldProvider {
		/**
		 * Fields the custom layout shows are built from the panel's controls under fixed field
		 * ids; every other field is taken from this delegate. Several fields also need an
		 * allow-modify switch from OECustomTargetTicketDefs before the panel's value is used.
		 */
		private final ModifyTargetFieldProvider delegateProvider;

		public ModifyFieldProvider(AbstractCalculatorProvider calculatorProvider) {
			// requireNonNull fails at construction on a null calculator provider, before any field
			// is asked for.
			this.delegateProvider = Objects.requireNonNull(calculatorProvider).provideRequiredModifyFields();
		}

		@Override
		public OEFieldBoolean getAcceptedField() {
			return this.delegateProvider.getAcceptedField();
		}

		@Override
		public OEFieldLong getAccountField() {
			return this.delegateProvider.getAccountField();
		}

		@Override
		public OEFieldString getAssignedUserField() {
			return this.delegateProvider.getAssignedUserField();
		}

		@Override
		public OEFieldString getCurrencyField() {
			OEFieldString currencyField = null;
			if (isLayoutFieldUsed("field.currency")) {
				// Built from the panel's currency name, so a currency must be set when the
				// currency field is laid out.
				currencyField = new OEFieldString(348, TargetOptionsPanel.this.getCurrency().getName());
			} else {
				currencyField = this.delegateProvider.getCurrencyField();
			}
			return currencyField;
		}

		@Override
		public OEFieldString getTargetDestField() {
			OEFieldString field;
			// Either the route panel or the destination field alone is enough; a null value or
			// "none" in any case is sent as an empty string.
			if (isLayoutFieldUsed("field.target.destRoutePanel")
					|| isLayoutFieldUsed("field.target.destination")) {
				String value = getTargetDestination();
				if (value == null || value.equalsIgnoreCase("none")) {
					value = "";
				}
				field = new OEFieldString(36969, value);
			} else {
				field = this.delegateProvider.getTargetDestField();
			}
			return field;
		}

		@Override
		public OEFieldString getTargetStrategyField() {
			OEFieldString field;
			if (isLayoutFieldUsed("field.target.destRoutePanel")
					|| isLayoutFieldUsed("field.target.algoStrategy")) {
				String value = getTargetStrategy();
				if (value == null) {
					value = "";
				}
				field = new OEFieldString(1640, value);
			} else {
				field = this.delegateProvider.getTargetStrategyField();
			}
			return field;
		}

		@Override
		public OEFieldString getTargetParametersField() {
			OEFieldString field;
			if (isLayoutFieldUsed("field.target.destRoutePanel")
					|| isLayoutFieldUsed("field.target.algoParameters")) {
				String value = getTargetParameters();
				if (value == null) {
					value = "";
				}
				field = new OEFieldString(1641, value);
			} else {
				field = this.delegateProvider.getTargetParametersField();
			}
			return field;
		}

		@Override
		public OEFieldString getTPPComplianceParamsField() {
			if (isLayoutFieldUsed("field.pms.pretade.compliance.plugin")) {
				String value = getPMSComplianceParams();
				if (value == null) {
					value = "";
				}
				return new OEFieldString(1833, value);
			} else {
				return this.delegateProvider.getTPPComplianceParamsField();
			}
		}

		@Override
		public OEFieldString getTPPComplianceUuidField() {
			if (isLayoutFieldUsed("field.pms.pretade.compliance.plugin")) {
				String value = getPMSComplianceUuid();
				if (value == null) {
					value = "";
				}
				return new OEFieldString(1834, value);
			} else {
				return this.delegateProvider.getTPPComplianceUuidField();
			}
		}
		
		@Override
		public OEFieldString getHedgeSymbolField() {
			OEFieldString hedgeSymboField = null;
			if (isLayoutFieldUsed("field.target.hedge")) {
				hedgeSymboField = new OEFieldString(709, getHedgeSymbol());
			} else {
				hedgeSymboField = this.delegateProvider.getHedgeSymbolField();
			}
			return hedgeSymboField;
		}

		@Override
		public OEFieldPortfolioId getPortfolioIdField() {
			OEFieldPortfolioId field = null;
			if (isLayoutFieldUsed("field.target.portfolio")) {
				field = getPortfolioID();
			} else {
				field = this.delegateProvider.getPortfolioIdField();
			}
			return field;
		}

		@Override
		public OEFieldString getSettleCcyField() {
			return null;
		}

		@Override
		public OEFieldLong getSettlementTypeField() {
			return null;
		}

		@Override
		public OEFieldString getClearingBrokerField() {
			OEFieldString field;
			if (isLayoutFieldUsed("field.clrbkr")) {
				String value = getClearingBroker();
				if (value == null) {
					value = "";
				}
				field = new OEFieldString(826, value);
			} else {
				field = this.delegateProvider.getClearingBrokerField();
			}
			return field;
		}

		/**
		 * Falls back to the delegate's price when the text is blank or does not parse, so a
		 * cleared price keeps the target's price.
		 */
		@Override
		public OEFieldDouble getPriceField() {
			OEFieldDouble field = null;

			String priceText = TargetOptionsPanel.this.getPrice();
			if (priceText != null && !priceText.isEmpty()) {
				try {
					UniversalNumberFormat format = new UniversalNumberFormat(new StrictRoundDecimalFormat());
					format.setPriceBases(getServerPriceBase(), getDisplayPriceBase());
					Number priceN = format.parse(priceText);
					double value = priceN.doubleValue();
					field = new OEFieldDouble(61, value);
				} catch (ParseException e) {
					// invalid price, ignore
				}
			}

			if (field == null) {
				field = this.delegateProvider.getPriceField();
			}

			return field;
		}

		@Override
		public OEFieldLong getSharesField() {
			OEFieldLong field = null;
			int value = getQuantity(0);
			if (value == 0) {
				// if the quantity in the gui is 0, just return what the target had as the quantity
				field = this.delegateProvider.getSharesField();
			} else {
				field = new OEFieldLong(22, value);
			}
			return field;
		}

		/**
		 * With the layout field used, a missing sub-account is sent as an empty name rather than
		 * the delegate's value.
		 */
		@Override
		public OEFieldString getSubAccountField() {
			if (isLayoutFieldUsed("field.subAccount")) {
				SubAccount subAccount = getSubAccount();
				String value = "";
				if (subAccount != null) {
					value = subAccount.getName();
				}
				return new OEFieldString(1327, value);
			}

			return this.delegateProvider.getSubAccountField();
		}

		@Override
		public OEFieldString getSubAccountDisplayField() {
			if (isLayoutFieldUsed("field.subAccount")) {
				SubAccount subAccount = getSubAccount();
				String value = "";
				if (subAccount != null) {
					value = subAccount.getDisplayName();
				}
				return new OEFieldString(1829, value);
			}

			return this.delegateProvider.getSubAccountDisplayField();
		}
		
		@Override
		public OEFieldLong getCalculatedExposedField() {
			return this.delegateProvider.getCalculatedExposedField();
		}

		@Override
		public OEFieldString getShortLocatedTextField() {
			return this.delegateProvider.getShortLocatedTextField();
		}

		@Override
		public OEFieldLong getTargetIdField() {
			return this.delegateProvider.getTargetIdField();
		}

		@Override
		public OEFieldString getTargetInfoField() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.internal.notes")) {
				field = new OEFieldString(45, getInternalNotes());
			} else {
				field = this.delegateProvider.getTargetInfoField();
			}

			return field;
		}

		/**
		 * The field id depends on security type: 2 and 3 use 1321, any other type 1320.
		 */
		@Override
		public OEFieldString getExternalNotesField() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.external.notes")) {
				OEFieldLong securityTypeField = getSecurityTypeField();
				if (securityTypeField != null) {

					int securityType = (int) securityTypeField.getLongInteger();

					if (securityType != 2 && securityType != 3) {
						field = new OEFieldString(1320, getExternalNotes());
					} else {
						field = new OEFieldString(1321, getExternalNotes());
					}
				}
			} else {
				field = this.delegateProvider.getExternalNotesField();
			}

			return field;
		}

		@Override
		public OEFieldLong getTargetStateField() {
			return this.delegateProvider.getTargetStateField();
		}

		@Override
		public OEFieldString getUserDataTextField() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.refid")) {
				field = new OEFieldString(104, getRefIDText());
			} else {
				field = this.delegateProvider.getUserDataTextField();
			}
			return field;
		}

		@Override
		public OEFieldString getUserNameRefTextField() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.target.UserNameRef")) {
				field = new OEFieldString(891, getUserNameRefText());
			} else {
				field = this.delegateProvider.getUserNameRefTextField();
			}
			return field;
		}

		@Override
		public OEFieldString getStrategyRefTextField() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.target.StrategyRef")) {
				field = new OEFieldString(1006, getStrategyRefText());
			} else {
				field = this.delegateProvider.getStrategyRefTextField();
			}
			return field;
		}

		@Override
		public OEFieldString getOatsSpecial1() {
			return this.delegateProvider.getOatsSpecial1();
		}

		@Override
		public OEFieldString getOatsSpecial2() {
			return this.delegateProvider.getOatsSpecial2();
		}

		@Override
		public OEFieldString getOatsSpecial3() {
			return this.delegateProvider.getOatsSpecial3();
		}

		@Override
		public OEFieldString getOatsSpecial4() {
			return this.delegateProvider.getOatsSpecial4();
		}

		@Override
		public OEFieldString getOatsSpecial5() {
			return this.delegateProvider.getOatsSpecial5();
		}

		@Override
		public OEFieldString getOatsSpecial6() {
			return this.delegateProvider.getOatsSpecial6();
		}

		@Override
		public OEFieldDateTime getReceivedTime() {
			return this.delegateProvider.getReceivedTime();
		}

		@Override
		public OEFieldString getOrderOrigination() {
			return this.delegateProvider.getOrderOrigination();
		}

		@Override
		public OEFieldString getDarkPoolObserver() {
			return this.delegateProvider.getDarkPoolObserver();
		}

		@Override
		public OEFieldString getCustomTargetField1() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.target.custom1")) {
				field = new OEFieldString(280, getCustomTargetField1Text());
			} else {
				field = this.delegateProvider.getCustomTargetField1();
			}
			return field;
		}

		@Override
		public OEFieldString getCustomTargetField2() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.target.custom2")) {
				field = new OEFieldString(283, getCustomTargetField2Text());
			} else {
				field = this.delegateProvider.getCustomTargetField2();
			}
			return field;
		}

		@Override
		public OEFieldString getCustomTargetField3() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.target.custom3")) {
				field = new OEFieldString(284, getCustomTargetField3Text());
			} else {
				field = this.delegateProvider.getCustomTargetField3();
			}
			return field;
		}

		@Override
		public OEFieldString getCustomTargetField4() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.target.custom4")) {
				field = new OEFieldString(285, getCustomTargetField4Text());
			} else {
				field = this.delegateProvider.getCustomTargetField4();
			}
			return field;
		}

		@Override
		public OEFieldString getCustomTargetField5() {
			OEFieldString field = null;
			if (isLayoutFieldUsed("field.target.custom5")) {
				field = new OEFieldString(286, getCustomTargetField5Text());
			} else {
				field = this.delegateProvider.getCustomTargetField5();
			}
			return field;
		}

		@Override
		public long getOriginalShares() {
			return getOriginalQuantity();
		}

		@Override
		public double getOriginalPrice() {
			return TargetOptionsPanel.this.getOriginalPrice();
		}

		@Override
		public OEFieldTradeType getTradeType() {
			return new OEFieldTradeType(getTargetSide().getOEMessageId());
		}

		@Override
		public OEFieldTerm getExpireField() {
			OEFieldTerm expireField = null;
			if (isLayoutFieldUsed("field.expire")) {
				expireField = new OEFieldTerm(getExpiresTerm());
			} else {
				expireField = this.delegateProvider.getExpireField();
			}
			return expireField;
		}

		@Override
		public OEFieldDateTime getExpireDateField() {
			OEFieldDateTime expireDateTime = null;
			if (isLayoutFieldUsed("field.expire")) {
				// With the layout field used but no expire date, null is returned rather than the
				// delegate's value.
				if (TargetOptionsPanel.this.getExpireDate() != null) {
					expireDateTime = new OEFieldDateTime(TargetOptionsPanel.this.getExpireDate());
				}
			} else {
				expireDateTime = this.delegateProvider.getExpireDateField();
			}
			return expireDateTime;
		}

		/**
		 * Returns a new OEFieldLong built from the delegate's field rather than the delegate's
		 * object itself.
		 */
		@Override
		public OEFieldLong getSecurityTypeField() {
			return new OEFieldLong(this.delegateProvider.getSecurityTypeField());
		}

		@Override
		public OEFieldLong getInstrumentTypeField() {
			return new OEFieldLong(this.delegateProvider.getInstrumentTypeField());
		}

		/**
		 * Uses getSecurityID, so the value is null when no strike is selected.
		 */
		@Override
		public OEFieldString getSymbolField() {
			return new OEFieldString(19, getSecurityID());
		}

		@Override
		public String getCallPut() {
			return TargetOptionsPanel.this.callPutButton.getText();
		}

		@Override
		public OptionData getOptionData() {
			StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) TargetOptionsPanel.this.strikePriceCombo.getSelectedItem();
			return item.getOptionData();
		}

		/**
		 * Assumes the option position editor has a selection.
		 */
		@Override
		public OEFieldString getTargetOptionField() {
			String targetOption = TargetOptionsPanel.this.optionPosEditor.getSelectedOption().getText();
			return new OEFieldString(36944, targetOption);
		}

		@Override
		public OEFieldCoverOrUnCover getUnderlierPositionField() {
			return TargetOptionsPanel.this.getUnderlierPosField();
		}

		@Override
		public OEFieldLong getOrderType() {
			return this.delegateProvider.getOrderType();
		}

		/**
		 * Needs both the allow-modify switch and the layout field; null text is sent as an empty
		 * string.
		 */
		@Override
		public OEFieldString getTargetUrgencyWireValue() {
			OEFieldString field = null;
			if (OECustomTargetTicketDefs.isAllowModifyTargetUrgency() && isLayoutFieldUsed("field.target.urgency")) {
				String value = TargetOptionsPanel.this.getTargetUrgencyWireValue();
				value = Strings.nullToEmpty(value);
				field = new OEFieldString(277, value);
			} else {
				field = this.delegateProvider.getTargetUrgencyWireValue();
			}
			return field;
		}

		@Override
		public OEFieldString getTradeRationale() {
			OEFieldString field = null;
			if (OECustomTargetTicketDefs.isAllowModifyTradeRationale()
					&& isLayoutFieldUsed("field.target.tradeRationale")) {
				String value = TargetOptionsPanel.this.getTradeRationale();
				value = Strings.nullToEmpty(value);
				field = new OEFieldString(1666, value);
			} else {
				field = this.delegateProvider.getTradeRationale();
			}
			return field;
		}

		@Override
		public OEFieldString getUserStrategy() {
			OEFieldString field = null;
			if (OECustomTargetTicketDefs.isAllowModifyUserStrategy() && isLayoutFieldUsed("field.target.userStrategy")) {
				String value = TargetOptionsPanel.this.getUserStrategy();
				value = Strings.nullToEmpty(value);
				field = new OEFieldString(1668, value);
			} else {
				field = this.delegateProvider.getUserStrategy();
			}
			return field;
		}

		@Override
		public OEFieldString getReasonCode() {
			OEFieldString field = null;
			if (OECustomTargetTicketDefs.isAllowModifyReasonCode() && isLayoutFieldUsed("field.target.reasonCode")) {
				String value = TargetOptionsPanel.this.getReasonCode();
				value = Strings.nullToEmpty(value);
				field = new OEFieldString(1669, value);
			} else {
				field = this.delegateProvider.getReasonCode();
			}
			return field;
		}

		@Override
		public OEFieldString getPortfolioRef() {
			OEFieldString field = null;
			if (OECustomTargetTicketDefs.isAllowModifyPortfolioRefId()
					&& isLayoutFieldUsed("field.target.schonfeld.portfolio")) {
				String value = TargetOptionsPanel.this.getPortfolioRefId();
				value = Strings.nullToEmpty(value);
				field = new OEFieldString(1672, value);
			} else {
				field = this.delegateProvider.getPortfolioRef();
			}
			return field;
		}

		@Override
		public OEFieldString getManager() {
			OEFieldString field = null;
			if (OECustomTargetTicketDefs.isAllowModifyManager() && isLayoutFieldUsed("field.target.schonfeld.manager")) {
				String value = TargetOptionsPanel.this.getManager();
				value = Strings.nullToEmpty(value);
				field = new OEFieldString(1667, value);
			} else {
				field = this.delegateProvider.getManager();
			}
			return field;
		}

		@Override
		public OEFieldString getFund() {
			OEFieldString field = null;
			if (OECustomTargetTicketDefs.isAllowModifyFund() && isLayoutFieldUsed("field.target.schonfeld.fund")) {
				String value = TargetOptionsPanel.this.getFund();
				value = Strings.nullToEmpty(value);
				field = new OEFieldString(1670, value);
			} else {
				field = this.delegateProvider.getFund();
			}
			return field;
		}

		@Override
		public OEFieldString getAllowableTargetDestinationListField() {
			return this.delegateProvider.getAllowableTargetDestinationListField();
		}
	}

	/**
	 * Custom Ticket code
	 */

	private static boolean layoutFieldDefMapInitialized = false;
	/**
	 * Shared by all panels and filled once by initLayoutFieldDefMap, so the feature switches read
	 * at that moment decide which keys have definitions for the life of the class.
	 */
	private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<>();

	private boolean layoutComponentMapInitialized = false;
	/**
	 * Per-panel map from layout key to this panel's component and label; filled only on the custom
	 * ticket path and passed to the base layout.
	 */
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<>();

	/**
	 * The map must be built before the base class lays it out onto mainTicketPanel.
	 */
	private void layoutCustomTicket() {
		initLayoutComponentMap();
		super.layoutCustomTicket(this.mainTicketPanel, this.layoutComponentMap);

	}

	/**
	 * Registers each control under its layout key, taking display name and label defaults from the
	 * shared definitions. External notes, custom fields and user/strategy refs follow this panel's
	 * flags here, while their definitions follow OECustomTargetTicketDefs.
	 */
	private void initLayoutComponentMap() {
		if (this.layoutComponentMapInitialized) {
			return;
		}
		initLayoutFieldDefMap();
		addLayoutComponent("field.tradeType.combo", sideComboBox, null);
		addLayoutComponent("field.target.addRemoveTarget", this.addRemoveTargetButton, null);
		addLayoutComponent("field.symbol",symbolField,symbolLabel);
		addLayoutComponent("field.option.expiration",expDateCombo,expDateLabel);
		addLayoutComponent("field.option.strike",strikePriceCombo,strikeLabel);
		addLayoutComponent("button.call.put",callPutButton,callPutLabel);
		addLayoutComponent("field.open.close.position",this.optionPosEditor.getComponent(),optionPosLabel);
		addLayoutComponent("field.equity.position",this.underlierPosCB,equityPosLabel);
		addLayoutComponent("field.size", this.quantityTF, this.quantityLabel);
		addLayoutComponent("field.target.price", this.priceTF, this.priceLabel);
		addLayoutComponent("field.account", this.accountCombo, this.accountLabel);
		addLayoutComponent("field.target.enteredby", this.enteredByTF, this.enteredByLabel);
		addLayoutComponent("field.target.hedge", this.hedgeTF, this.hedgeLabel);
		addLayoutComponent("field.target.portfolio", this.portfolioCB, this.portfolioLabel);
		addLayoutComponent("field.currency", this.currencyEditor, this.currencyLabel);
		addLayoutComponent("field.expire", this.expireCB, this.expireLabel);
		addLayoutComponent("field.refid", this.refIDCB, this.refIDLabel);

		addLayoutComponent("field.target.destination", this.brokerRoutePanel.getDestinationComboBox(),
				this.brokerRoutePanel.getDestinationLabel());
		addLayoutComponent("field.target.algoStrategy", this.brokerRoutePanel.getStrategyComboBox(),
				this.brokerRoutePanel.getStrategyLabel());
		OECustomTicketLayoutField layoutField = addLayoutComponent("field.target.algoParameters",
				this.brokerRoutePanel.getParametersPanel(), this.brokerRoutePanel.getParametersLabel());
		// The parameters and notes panels take a growing fill column so they stretch across the
		// row.
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");

		layoutField = addLayoutComponent("field.internal.notes", this.internalNotesPanel, this.internalNotesLabel);
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");

		if (FeatureData.useClearingBroker())
			addLayoutComponent("field.clrbkr", this.clearingBrokerPanel.getClearingBrokerComboBox(),
					this.clearingBrokerPanel.getClearingBrokerLabel());

		if (this.allowExternalNotesFeature) {
			layoutField = addLayoutComponent("field.external.notes", this.externalNotesPanel, this.externalNotesLabel);
			layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
		}
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutComponent("field.subAccount", this.subAccountCB, this.subAccountLabel);
		}

		if (this.allowCustomTargetFieldsFeature) {
			addLayoutComponent("field.target.custom1", this.customTargetField1TF, this.targetCustom1Label);
			addLayoutComponent("field.target.custom2", this.customTargetField2TF, this.targetCustom2Label);
			addLayoutComponent("field.target.custom3", this.customTargetField3TF, this.targetCustom3Label);
			addLayoutComponent("field.target.custom4", this.customTargetField4TF, this.targetCustom4Label);
			addLayoutComponent("field.target.custom5", this.customTargetField5TF, this.targetCustom5Label);
		}

		if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
			addLayoutComponent("field.target.urgency", this.targetUrgencyCB, this.targetUrgencyLabel);
		}
		if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
			addLayoutComponent("field.target.tradeRationale", this.tradeRationaleCB, this.tradeRationaleLabel);
		}
		if (OECustomTargetTicketDefs.isAllowReasonCode()) {
			addLayoutComponent("field.target.reasonCode", this.reasonCodeTF, this.reasonCodeLabel);
		}
		if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
			addLayoutComponent("field.target.userStrategy", this.userStrategyTF, this.userStrategyLabel);
		}
		if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
			addLayoutComponent("field.target.schonfeld.portfolio", this.portfolioRefIdCB, this.portfolioRefIdLabel);
		}
		if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
			addLayoutComponent("field.target.schonfeld.manager", this.managerTF, this.managerLabel);
		}
		if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
			addLayoutComponent("field.target.schonfeld.fund", this.fundTF, this.fundLabel);
		}

		if (this.allowUserRefStratRefFeature) {
			addLayoutComponent("field.target.UserNameRef", this.userNameRefCB, this.userNameRefLabel);
			addLayoutComponent("field.target.StrategyRef", this.strategyRefCB, this.strategyRefLabel);
		}
		
		// The compliance plugin is created here and registered only when one exists; it has no
		// label component.
		if (supportPMSCompliancePlugin()) {
			initPMSCompliancePlugin();
			PMSComplianceOrderPlugin pmsPlugin = getPMSCompliancePlugin();
			if (pmsPlugin != null) {
				addLayoutComponent("field.pms.pretade.compliance.plugin", pmsPlugin, null);		
			}
		}


		this.layoutComponentMapInitialized = true;
	}

	/**
	 * get map of layout field definitions.
	 * 
	 * @return map that maps layout key id to a layout field.
	 * @see OECustomTicketLayoutField
	 */
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		initLayoutFieldDefMap();
		Map<String, OECustomTicketLayoutField> map = new HashMap<>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * The broker route entries use fixed label strings rather than the shared label constants.
	 */
	private static void initLayoutFieldDefMap() {
		if (layoutFieldDefMapInitialized) {
			return;
		}

		addLayoutFieldDef("field.tradeType.combo", "Trade Type (Side)", false, null);
		addLayoutFieldDef("field.target.addRemoveTarget", "Add/Remove Target Button", false, null);
		addLayoutFieldDef("field.symbol", UNDERLIER_STRING, false, UNDERLIER_STRING);
		addLayoutFieldDef("field.option.expiration", EXPIRATION_STRING, false,EXPIRATION_STRING);
		addLayoutFieldDef("field.option.strike", STRIKE_STRING, false, STRIKE_STRING);
		addLayoutFieldDef("button.call.put", CALL_PUT_STRING, false, CALL_PUT_STRING);
		addLayoutFieldDef("field.open.close.position", OPTION_POS_LABEL, false, OPTION_POS_LABEL);
		addLayoutFieldDef("field.equity.position", UNDERLIER_POS_LABEL, false, UNDERLIER_POS_LABEL);
		addLayoutFieldDef("field.size", QUANTITY_STRING, false, QUANTITY_STRING);
		addLayoutFieldDef("field.target.price", PRICE_STRING, false, PRICE_STRING);
		addLayoutFieldDef("field.account", ACCOUNT_STRING, false, ACCOUNT_STRING);
		addLayoutFieldDef("field.target.enteredby", ENTERED_BY_STRING, false, ENTERED_BY_STRING);
		addLayoutFieldDef("field.target.hedge", HEDGE_STRING, false, HEDGE_STRING);
		addLayoutFieldDef("field.target.portfolio", PORTFOLIO_STRING, false, PORTFOLIO_STRING);
		addLayoutFieldDef("field.currency", CURRENCY_STRING, false, CURRENCY_STRING);
		addLayoutFieldDef("field.expire", EXPIRE_STRING, false, EXPIRE_STRING);
		addLayoutFieldDef("field.refid", REF_ID_STRING, false, REF_ID_STRING);

		addLayoutFieldDef("field.target.destination", "Broker Route Destination", false, "Destination");
		addLayoutFieldDef("field.target.algoStrategy", "Broker Route Strategy", false, "Algo Strategy");
		addLayoutFieldDef("field.target.algoParameters", "Broker Route Strategy Parameters", false, "Algo Parameters");
		addLayoutFieldDef("field.internal.notes", NOTES_STRING, false, NOTES_STRING);

		if (FeatureData.useClearingBroker())
			addLayoutFieldDef("field.clrbkr", CLRBKR_STRING, false, CLRBKR_STRING);
		if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
			addLayoutFieldDef("field.external.notes", EXTERNAL_NOTES_STRING, false, EXTERNAL_NOTES_STRING);
		}
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutFieldDef("field.subAccount", SUB_ACCOUNT_STRING, false, SUB_ACCOUNT_STRING); 
		}

		if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
			addLayoutFieldDef("field.target.custom1", CUSTOM_TARGET_FIELD1_STRING, false, CUSTOM_TARGET_FIELD1_STRING);
			addLayoutFieldDef("field.target.custom2", CUSTOM_TARGET_FIELD2_STRING, false, CUSTOM_TARGET_FIELD2_STRING);
			addLayoutFieldDef("field.target.custom3", CUSTOM_TARGET_FIELD3_STRING, false, CUSTOM_TARGET_FIELD3_STRING);
			addLayoutFieldDef("field.target.custom4", CUSTOM_TARGET_FIELD4_STRING, false, CUSTOM_TARGET_FIELD4_STRING);
			addLayoutFieldDef("field.target.custom5", CUSTOM_TARGET_FIELD5_STRING, false, CUSTOM_TARGET_FIELD5_STRING);
		}

		if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
			addLayoutFieldDef("field.target.urgency", TARGET_URGENCY_STRING, false, TARGET_URGENCY_STRING);
		}
		if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
			addLayoutFieldDef("field.target.tradeRationale", TARGET_TRADE_RATIONALE_STRING, false,
					TARGET_TRADE_RATIONALE_STRING);
		}
		if (OECustomTargetTicketDefs.isAllowReasonCode()) {
			addLayoutFieldDef("field.target.reasonCode", TARGET_REASON_CODE_STRING, false, TARGET_REASON_CODE_STRING);
		}
		if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
			addLayoutFieldDef("field.target.userStrategy", TARGET_USER_STRATEGY_STRING, false,
					TARGET_USER_STRATEGY_STRING);
		}
		if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
			addLayoutFieldDef("field.target.schonfeld.portfolio", TARGET_SCHONFELD_PORTFOLIO_STRING, false,
					TARGET_SCHONFELD_PORTFOLIO_STRING);
		}
		if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
			addLayoutFieldDef("field.target.schonfeld.manager", TARGET_SCHONFELD_MANAGER_STRING, false,
					TARGET_SCHONFELD_MANAGER_STRING);
		}
		if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
			addLayoutFieldDef("field.target.schonfeld.fund", TARGET_SCHONFELD_FUND_STRING, false,
					TARGET_SCHONFELD_FUND_STRING);
		}

		if (OECustomTargetTicketDefs.isAllowUserRefStratRefFeature()) {
			addLayoutFieldDef("field.target.UserNameRef", USER_NAME_REF_STRING, false, USER_NAME_REF_STRING);
			addLayoutFieldDef("field.target.StrategyRef", STRATEGY_REF_STRING, false, STRATEGY_REF_STRING);
		}
		
		if (supportPMSCompliancePlugin()) {
			addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false,
					null);
		}

		layoutFieldDefMapInitialized = true;
	}

	/**
	 * Uses the definition's display name, or the key itself when no definition exists, e.g. a key
	 * whose switch was off when definitions were built; hot-key and default label settings come
	 * only from an existing definition.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key, Component fieldComponent, Component labelComponent) {
		String displayName = null;
		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
		if (fieldDef != null) {
			displayName = fieldDef.getDisplayName();
		}
		if (displayName == null) {
			displayName = key;
		}

		OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(key, displayName, fieldComponent,
				labelComponent);
		if (fieldDef != null) {
			ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
			ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
		}
		this.layoutComponentMap.put(key, ticketField);
		return ticketField;
	}

	/**
	 * Definitions carry no components; a later call with the same key replaces the earlier
	 * definition.
	 */
	private static OECustomTicketLayoutField addLayoutFieldDef(String key, String displayName, boolean allowHotKey,
			String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

}
