package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.lang.OEEditUsersDialogBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;

import org.wonderly.awt.Packer;

/**
 * Dialog for editing one account's settings. It is assembled from panel builders that each lay out
 * a group of fields held as final members, so the same components keep their state however the
 * panels are arranged.
 */
public final class OEEditAccountsDialog extends NDialog implements ActionListener, KeyListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {
	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final ResourceHandler editUsersBundle = Resource.getResource(OEEditUsersDialogBundle.class);
	
	/**
	 * Fixed 150x20 preferred size shared by the aggregation combo and the minimum-commission
	 * field, so both stay the same size regardless of content.
	 */
	private static final Dimension DEFAULT_SIZE = new Dimension(150, 20);
	
	private final JRadioButton jrbAggrNone = new JRadioButton("None");
	private final JRadioButton jrbAggrAcct = new JRadioButton(editUsersBundle.getString("OEAAU_AGGR_USE_ACCT"));
	private final JRadioButton jrbAggrUse = new JRadioButton(editUsersBundle.getString("OEAAU_AGGR_USE"));
	
	private final JComboBox<String> aggrCombo = new JComboBox<String>();
	private final JLabel aggrLabel = new JLabel(editUsersBundle.getString("OEAAU_AGGR"));
	
	private final JCheckBox jcbTpas = new JCheckBox(editUsersBundle.getString("OEAAU_TPAS_ACCT"));
	private final JCheckBox jcbMaxPostions = new JCheckBox(editUsersBundle.getString("OEAAU_MAX_HELD_POS_STRING"));
	private final JCheckBox jcbMaxShares = new JCheckBox(editUsersBundle.getString("OEAAU_MAX_NUM_SHARES_STRING"));
	private final JCheckBox jcbMaxContracts = new JCheckBox(editAccountsBundle.getString("OECA_MaxContractsPerTrade"));
	private final JCheckBox jcbMaxDollars = new JCheckBox(theStringBundle.getString("OECA_MaxDollarInPosString"));
	private final JLabel jlMaxAlgoGen = new JLabel(editAccountsBundle.getString("OECA_MaxNumAlgoOrders"));
	
	private final NumberField jtfMaxPostions = new NumberField();
	private final NumberField jtfMaxShares = new NumberField();
	private final NumberField jtfMaxDollars = new NumberField();
	private final NumberField jtfMaxContracts = new NumberField();
	private final NumberField jtfMaxAlgoGen = new NumberField();
	
	private final JLabel jlWarning = new JLabel(editUsersBundle.getString("OEAAU_DIRECT_EDIT_VALUE_WARNING"));
	
	private final JLabel jlBuyingPower = new JLabel(editUsersBundle.getString("OEAAU_REGULAR_BUYING_POWER"));
	private final JLabel jlIntradayBP = new JLabel(editUsersBundle.getString("OEAAU_DAY_TRADING_BUY_POWER"));
	private final JLabel jlDay = new JLabel(theStringBundle.getString("OECA_BeginOfDayString"));
	private final JLabel jlWeek = new JLabel(theStringBundle.getString("OECA_BeginOfWeekString"));
	private final JLabel jlMonth = new JLabel(theStringBundle.getString("OECA_BeginOfMonthString"));
	private final JLabel jlYear = new JLabel(editUsersBundle.getString("OEAAU_BEGIN_OF_YEAR"));
	private final JLabel jlOpenBalance = new JLabel(editUsersBundle.getString("OEAAU_OPENING_BALANCE"));
	private final JCheckBox jcbAccountDailyReset = new JCheckBox(theStringBundle.getString("OECA_ResetDailyString"));
	
	private final NumberField jtfCurrentEquity = new NumberField();
	private final NumberField jtfIntradayBP = new NumberField();
	private final NumberField jtfOpeningBalance = new NumberField();
	private final NumberField jtfBeginningOfYear = new NumberField();
	private final NumberField jtfBeginningOfMonth = new NumberField();
	private final NumberField jtfBeginningOfWeek = new NumberField();
	private final NumberField jtfBeginningOfDay = new NumberField();
	private final NumberField jtfAccountDailyReset = new NumberField();
	
	private final JCheckBox jcbDoNotReject = new JCheckBox(editUsersBundle.getString("OEAAU_DO_NOT_REJECT_INSUFF_FUNDS"));
	private final NumberField jtfCentsPerShare = new NumberField();
	private final NTextField jtfShortLocateCompany = new NTextField();
	private final NTextField jtfShortLocateFirm = new NTextField();
	private final JLabel jlTargetOverfill = new JLabel(editUsersBundle.getString("OEAAU_OVERFILL"));
	
	/**
	 * A single verifier instance is attached to every numeric field in every panel, so changing
	 * its rule changes all of them at once.
	 */
	private final NoNegativeInputVerifier positiveVerifier = new NoNegativeInputVerifier();
	
	private JPanel getEquityPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		newPanel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString("OEAAU_CURRENT_ACCT_EQUITY")));
		int row = 0;
		Packer packer = new Packer(newPanel);
		// Column 0 holds the labels from row 0 down. The warning and the do-not-reject checkbox
		// span both columns, so neither has a value field beside it.
		packer.pack(jlWarning).gridx(0).gridy(row++).gridw(2).west();
		packer.pack(jlBuyingPower).gridx(0).gridy(row++).west();
		packer.pack(jlIntradayBP).gridx(0).gridy(row++).west();
		packer.pack(jlDay).gridx(0).gridy(row++).west();
		packer.pack(jlWeek).gridx(0).gridy(row++).west();
		packer.pack(jlMonth).gridx(0).gridy(row++).west();
		packer.pack(jlYear).gridx(0).gridy(row++).west();
		packer.pack(jlOpenBalance).gridx(0).gridy(row++).west();
		packer.pack(jcbAccountDailyReset).gridx(0).gridy(row++).west();
		packer.pack(jcbDoNotReject).gridx(0).gridy(row++).gridw(2).west();
		
		// value fields start below the full-width warning row
		row = 1;
		// Each value field must sit on the same row as its label. For example, jtfCurrentEquity
		// goes on row 1 beside jlBuyingPower, and jtfAccountDailyReset goes on row 8 beside
		// jcbAccountDailyReset. Reordering either list without the other misaligns the pairs.
		packer.pack(jtfCurrentEquity).gridx(1).gridy(row++).fillx();
		packer.pack(jtfIntradayBP).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfDay).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfWeek).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfMonth).gridx(1).gridy(row++).fillx();
		packer.pack(jtfBeginningOfYear).gridx(1).gridy(row++).fillx();
		packer.pack(jtfOpeningBalance).gridx(1).gridy(row++).fillx();
		packer.pack(jtfAccountDailyReset).gridx(1).gridy(row++).fillx();
		
		// Only the eight value fields get the verifier. The two checkboxes in this panel take no
		// numeric input.
		jtfCurrentEquity.setInputVerifier(positiveVerifier);
		jtfIntradayBP.setInputVerifier(positiveVerifier);
		jtfBeginningOfDay.setInputVerifier(positiveVerifier);
		jtfBeginningOfWeek.setInputVerifier(positiveVerifier);
		jtfBeginningOfMonth.setInputVerifier(positiveVerifier);
		jtfBeginningOfYear.setInputVerifier(positiveVerifier);
		jtfOpeningBalance.setInputVerifier(positiveVerifier);
		jtfAccountDailyReset.setInputVerifier(positiveVerifier);
		
		jcbAccountDailyReset.setToolTipText(theStringBundle.getString("OECA_ResetAccountDailyString"));
		return newPanel;
	}
	
	private JPanel getAggregationPanel() {
		// The group makes the three aggregation choices mutually exclusive. Nothing here selects
		// one, so all start unselected until set elsewhere.
		final ButtonGroup bg = new ButtonGroup();
		bg.add(jrbAggrNone);
		bg.add(jrbAggrAcct);
		bg.add(jrbAggrUse);
		
		final JPanel aggrPanel = new JPanel(new BorderLayout());
		final String title = "";
		aggrPanel.setBorder(ViewDefaults.getTitleBorder(title));
		
		// Rows start at 1 in both columns so the label and the radio buttons line up.
		int row = 1;
		final Packer aggrPacker = new Packer(aggrPanel);
		// Copying the TPAS checkbox width onto the label and the inner panel gives the columns the
		// same width as the other panels.
		final Dimension wideSize = jcbTpas.getPreferredSize();
		aggrLabel.setPreferredSize(wideSize);
		aggrPacker.pack(aggrLabel).gridx(0).gridy(row++).west();
		// The blank labels fill rows 2 and 3 of column 0 so that each of the three radio buttons
		// has a row.
		aggrPacker.pack(new JLabel("")).gridx(0).gridy(row++).west();
		aggrPacker.pack(new JLabel("")).gridx(0).gridy(row++).west();
		
		row = 1;
		aggrPacker.pack(jrbAggrNone).gridx(1).gridy(row++).fillx();
		aggrPacker.pack(jrbAggrAcct).gridx(1).gridy(row++).fillx();
		// The "use" radio button and its combo share one row, left-aligned with no horizontal gap.
		final JPanel innerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING, 0, 2));
		innerPanel.add(jrbAggrUse);
		aggrCombo.setPreferredSize(DEFAULT_SIZE);
		
		innerPanel.add(aggrCombo);
		innerPanel.setPreferredSize(wideSize);
		
		aggrPacker.pack(innerPanel).gridx(1).gridy(row++).fillx();
		
		// One listener serves all three buttons and refreshes enablement on each click. It fires
		// on user clicks or doClick, not on setSelected, so a selection made in code does not
		// trigger it.
		final ActionListener al = new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				enableAggrComponents();
			}
		};
		jrbAggrNone.addActionListener(al);
		jrbAggrAcct.addActionListener(al);
		jrbAggrUse.addActionListener(al);
		return aggrPanel;
	}
	
	private JPanel getShortingTopPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		
		// The short-locate fields keep their width on the west side, and the SSX panel takes the
		// remaining space.
		newPanel.add(getShortLocatePanel(), BorderLayout.WEST);
		newPanel.add(getSsxPanel(), BorderLayout.CENTER);
		return newPanel;
	}
	
	private JPanel getShortLocatePanel() {
		// create a gridpanel to go on the left side
		final JPanel gridPanel = new JPanel();
		gridPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		gridPanel.add(new JLabel(editUsersBundle.getString("OEAAU_COMPANY")));
		gridPanel.add(jtfShortLocateCompany);
		gridPanel.add(new JLabel(editUsersBundle.getString("OEAAU_DEFAULT_LOCATE_FIRM")));
		gridPanel.add(jtfShortLocateFirm);
		
		// create a panel to ensure this gridpanel only takes its preferred size
		// when placed in the layout
		final JPanel outerPanel = new JPanel();
		outerPanel.add(gridPanel, BorderLayout.WEST);
		return outerPanel;
	}
	
	private JPanel getRiskPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		newPanel.setBorder(ViewDefaults.getTitleBorder(editUsersBundle.getString("OEAAU_RISK_MANAGEMENT_STRING")));
		// make it a little bigger
		newPanel.setMinimumSize(new Dimension(200, 200));
		Packer packer = new Packer(newPanel);
		packer.pack(jcbMaxPostions).gridx(0).gridy(0).west();
		packer.pack(jcbMaxShares).gridx(0).gridy(1).west();
		packer.pack(jcbMaxDollars).gridx(0).gridy(2).west();
		packer.pack(jcbMaxContracts).gridx(0).gridy(3).west();
		packer.pack(jlMaxAlgoGen).gridx(0).gridy(4).west();
		// The separator spans four columns with 10-pixel insets and divides the limit rows 0-4
		// from the overfill row 6.
		packer.pack(new JSeparator()).gridx(0).gridy(5).fillx().gridw(4).inset(10, 10, 10, 10);
		packer.pack(jlTargetOverfill).gridx(0).gridy(6).west();
		
		packer.pack(jtfMaxPostions).gridx(1).gridy(0).fillx();
		packer.pack(jtfMaxShares).gridx(1).gridy(1).fillx();
		packer.pack(jtfMaxDollars).gridx(1).gridy(2).fillx();
		packer.pack(jtfMaxContracts).gridx(1).gridy(3).fillx();
		packer.pack(jtfMaxAlgoGen).gridx(1).gridy(4).fillx();
		packer.pack(jtfTargetOverfill).gridx(1).gridy(6).fillx();
		
		jtfMaxPostions.setInputVerifier(positiveVerifier);
		jtfMaxShares.setInputVerifier(positiveVerifier);
		jtfMaxDollars.setInputVerifier(positiveVerifier);
		jtfMaxContracts.setInputVerifier(positiveVerifier);
		jtfMaxAlgoGen.setInputVerifier(positiveVerifier);
		jtfTargetOverfill.setInputVerifier(positiveVerifier);
		
		return newPanel;
	}
	
	private JPanel getCommissionPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		newPanel.add(getCommGridPanel());
		return newPanel;
	}
	
	private JPanel getCommGridPanel() {
		final JPanel newPanel = new JPanel();
		// Each row of this three-column grid must fill exactly three cells. Blank JPanels pad the
		// unused third cell so later rows stay aligned.
		newPanel.setLayout(new GridLayout(-1, 3, 5, 3));
		JLabel jlDefault = new JLabel(editUsersBundle.getString("OEAAU_DEFAULT_STRING"));
		jlDefault.setHorizontalAlignment(JLabel.CENTER);
		JLabel jlAmount = new JLabel(editUsersBundle.getString("OEAAU_AMOUNT_STRING"));
		jlAmount.setHorizontalAlignment(JLabel.CENTER);
		
		// The header row is Default, Amount, then an empty cell.
		newPanel.add(jlDefault);
		newPanel.add(jlAmount);
		newPanel.add(new JPanel());
		
		jrbCentsPerShare.setHorizontalAlignment(JRadioButton.LEFT);
		jtfCentsPerShare.setInputVerifier(positiveVerifier);
		
		newPanel.add(jrbCentsPerShare);
		newPanel.add(jtfCentsPerShare);
		newPanel.add(new JPanel());
		
		jrbFlatFee.setHorizontalAlignment(JRadioButton.LEFT);
		jtfFlatFee.setInputVerifier(positiveVerifier);
		
		newPanel.add(jrbFlatFee);
		newPanel.add(jtfFlatFee);
		newPanel.add(new JPanel());
		
		// Flat fee and cents per share are mutually exclusive commission bases.
		final ButtonGroup bg = new ButtonGroup();
		bg.add(jrbFlatFee);
		bg.add(jrbCentsPerShare);
		
		jtfAccountECNFeeCentsPerShare.setInputVerifier(positiveVerifier);
		
		newPanel.add(jcbECNFeeCentsPerShare, BorderLayout.WEST);
		newPanel.add(jtfAccountECNFeeCentsPerShare);
		newPanel.add(jlCents);
		
		jtfMinCommission.setPreferredSize(DEFAULT_SIZE);
		jtfMinCommission.setInputVerifier(positiveVerifier);
		
		newPanel.add(jcbMinCommission, BorderLayout.WEST);
		newPanel.add(jtfMinCommission, BorderLayout.CENTER);
		newPanel.add(new JPanel());
		
		// These six checkboxes fill two full rows of three.
		newPanel.add(jcbCentsPerShare);
		newPanel.add(jcbFlatFee);
		newPanel.add(jcbAllowEdit);
		newPanel.add(jcbUseECNFee);
		newPanel.add(jcbOnePerSymbolSideDay);
		newPanel.add(jcbAllowDynCommission);
		return newPanel;
	}
	
	private JPanel getAccountSettingsPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new BoxLayout(newPanel, BoxLayout.Y_AXIS));
		
		newPanel.add(getShortLinesPanel());
		newPanel.add(getLongLinesPanel());
		return newPanel;
	}
	
	private JPanel getShortLinesPanel() {
		final JPanel newPanel = new JPanel();
		// put the components into the panel
		newPanel.setLayout(new GridLayout(-1, 2, 5, 3));
		
		jcbDVPAccount.setToolTipText(editUsersBundle.getString("OEAAU_DELIVERY_OR_PURCHASE_ACCOUNT"));
		jcbUnrestrictedShort.setToolTipText(editUsersBundle.getString("OEAAU_UNRESTRICED_SHORTING_TIP"));
		
		newPanel.add(jcbCash);
		newPanel.add(jcbDayTrading);
		newPanel.add(jcbMargin);
		newPanel.add(jcbInstitutional);
		
		newPanel.add(jcbShort);
		newPanel.add(jcbDVPAccount);
		newPanel.add(jcbUnrestrictedShort);
		newPanel.add(jcbTAPSAccount);
		
		newPanel.add(jcbAllowShortOverride);
		newPanel.add(jcbRequireShortIdentifier);
		newPanel.add(jcbCalcProfitRefID);
		newPanel.add(jcbReconcileToRentazo);
		
		newPanel.add(jcbAllowSellnoPosition);
		newPanel.add(jcbDoDetailedAllocation);
		newPanel.add(jcbFirm);
		newPanel.add(jcbClearPositionsNightly);
		newPanel.add(jcbSoftDollar);
		newPanel.add(jcbDisableAutoCxlReplace);
		newPanel.add(jcbRejectNoTarget);
		newPanel.add(jcbReverseSymbolRestrictions);
		newPanel.add(jcbTargetNotHeld);
		newPanel.add(jcbArchiveCanceledOrders);
		newPanel.add(jcbAllowTargetOverfill);
		newPanel.add(jcbUseNewPortfolio);
		newPanel.add(jcbHideHazy);
		newPanel.add(jcbRealTimeAlloc);
		newPanel.add(jcbRejectDuplicateRefID);
		newPanel.add(jcbDoTargetCompliance);
		newPanel.add(jcbRestrictPrice);
		return newPanel;
	}
	
	/**
	* create the single-column panel holding the full-width checkboxes
	*/
	private JPanel getLongLinesPanel() {
		final JPanel newPanel = new JPanel();
		newPanel.setLayout(new GridLayout(-1, 1, 5, 3));
		jcbRestricted.setToolTipText(editUsersBundle.getString("OEAAU_RESTRICT_TO_CLOSED_ONLY_TIP"));
		newPanel.add(jcbRestricted);
		return newPanel;
	}
}
