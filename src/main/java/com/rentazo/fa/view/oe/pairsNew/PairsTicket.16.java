package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants,
		LinkButtonChangedListener, ChangeListener {

	private CellConstraints cell = new CellConstraints();
	private PairsTicketPrefs prefs = null;
	private AccountPanel accountPanel = null;
	private ClearingBkrPanel clearingBkrPanel = null;
	private HeaderPanel headerPanel = null;
	private final List<LegInfo> legList = new ArrayList<>();
	private PairsSizeCalculator pairsSizeCalculator = null;
	private OEFieldDestination prevExchangeCheckDestination = null;
	private SymbolData prevExchangeCheckSymbolLeg1 = null;
	private SymbolData prevExchangeCheckSymbolLeg2 = null;
	/**
	 * Read once when the ticket is created.
	 */
	private AtomicBoolean isMultiAccount = new AtomicBoolean(PairsUtil.isMultiAccount());

	private class ReferenceIDPanel extends JPanel {

		private final RefIDComboBox leg1RefCombo = new RefIDComboBox();
		private final RefIDComboBox leg2RefCombo = new RefIDComboBox();
		private final JLabel leg1Label = new JLabel("Ref. ID 1");
		private final JLabel leg2Label = new JLabel("Ref. ID 2");

		/**
		 * Set only when setLegNReferenceID receives null. resetAllFields leaves it as it is.
		 */
		private boolean isLeg1UsingDefaultRefID = false;
		private boolean isLeg2UsingDefaultRefID = false;
		private String leg1OrigRefID = OERefIDsData.getDefaultID();
		private String leg2OrigRefID = OERefIDsData.getDefaultID();

		private String symbolRefID = null;

		private SymbolData leg1SymbolData = null;
		private SymbolData leg2SymbolData = null;
		private boolean isMonitoredPairAlreadyLoaded = false;

		/**
		 * Set by applyPrefsMonitoredPair when the group ID changes, and cleared per leg by the
		 * next symbol change on that leg. While set, that one change keeps the group ID instead of
		 * switching to the symbol default.
		 */
		private boolean leg1AppliedNewSymbolRefID = false;
		private boolean leg2AppliedNewSymbolRefID = false;

		private boolean isResendLoaded = false;


		ReferenceIDPanel() {
			super();
			initPanel();
		}

		public void resetAllFields() {
			leg1OrigRefID = OERefIDsData.getDefaultID(); // used for target ticket
			leg2OrigRefID = OERefIDsData.getDefaultID(); // used for target ticket
			symbolRefID = null; // pairs group id

			leg1SymbolData = null;
			leg2SymbolData = null;
			isMonitoredPairAlreadyLoaded = false;

			leg1AppliedNewSymbolRefID = false;
			leg2AppliedNewSymbolRefID = false;

			isResendLoaded = false;

			// Both values are non-null defaults here, so both combos are reset.
			updateSelectedItem(leg1OrigRefID, leg2OrigRefID);
		}

		private void initPanel() {
			FormLayout formLayout = new FormLayout("default, 1dlu, default, 3dlu, default, 1dlu, default", // columns
					"fill:default:grow"); // rows
			setLayout(formLayout);

			add(leg1Label, cell.xy(1, 1));
			add(leg1RefCombo, cell.xy(3, 1));

			add(leg2Label, cell.xy(5, 1));
			add(leg2RefCombo, cell.xy(7, 1));

			setLAFFocus();
			setComponentNames();
		}

		private void setComponentNames() {
			leg1RefCombo.setName("combo.ref.leg1");
			leg2RefCombo.setName("combo.ref.leg2");
		}

		private void setLAFFocus() {
			leg1Label.setLabelFor(leg1RefCombo);
			leg2Label.setLabelFor(leg2RefCombo);
		}

		private void setIsMonitoredPairAlreadyLoaded(boolean value) {
			isMonitoredPairAlreadyLoaded = value;
		}

		private void updateSelectedItem(String leg1Ref, String leg2Ref) {
			if (leg1Ref != null)
				leg1RefCombo.setSelectedItem(leg1Ref);

			if (leg2Ref != null)
				leg2RefCombo.setSelectedItem(leg2Ref);
		}

		private void updateSelectedToDefault(SymbolData sd, int legIndex) {
			if (legIndex == 0) {
				leg1RefCombo.setEnabled(true);
				leg1RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
			}

			if (legIndex == 1) {
				leg2RefCombo.setEnabled(true);
				leg2RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
			}
		}

		/**
		 * Returns true when the symbol differs or none was stored. The default ID list is
		 * refreshed only then, so an equal symbol leaves the combo untouched.
		 */
		private boolean setSymbolData(SymbolData sd, int legIndex) {
			boolean differentSymbol = false;
			if (legIndex == 0) {
				if (leg1SymbolData == null || !leg1SymbolData.equals(sd)) {
					leg1SymbolData = sd;
					differentSymbol = true;
					leg1RefCombo.updateDefaultRefIDList(sd);
				}
			}
			if (legIndex == 1) {
				if (leg2SymbolData == null || !leg2SymbolData.equals(sd)) {
					leg2SymbolData = sd;
					differentSymbol = true;
					leg2RefCombo.updateDefaultRefIDList(sd);
				}
			}
			return differentSymbol;
		}

		public void applyPrefsSymbolChange(PairsTicketPrefs prefs, SymbolData sd, int legIndex) {
			boolean differentSymbol = setSymbolData(sd, legIndex);
			if (differentSymbol) {
				// After a target pair has loaded, only legs that started without their own ID
				// follow the new symbol's default. The others keep their original ID.
				if (isTargetTicket() && isMonitoredPairAlreadyLoaded) {
					if (legIndex == 0 && isLeg1UsingDefaultRefID) {
						leg1RefCombo.setEnabled(true);
						leg1RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
					}
					if (legIndex == 1 && isLeg2UsingDefaultRefID) {
						leg2RefCombo.setEnabled(true);
						leg2RefCombo.setSelectedItem(OERefIDsData.getDefaultID(sd));
					}
				}
				else {
					boolean leg1HasNewSymbolRefID = (legIndex == 0 && !leg1AppliedNewSymbolRefID);
					boolean leg2HasNewSymbolRefID = (legIndex == 1 && !leg2AppliedNewSymbolRefID);
					if (isNormalTicket() || isClickTradeTicket()) {
						if (!prefs.isUsePairSymbolRefID()
								|| prefs.isUsePairSymbolRefID() && (leg1HasNewSymbolRefID || leg2HasNewSymbolRefID)) {
							updateSelectedToDefault(sd, legIndex);
						}
						setAppliedNewSymbolRefIDFalse(legIndex);
					}
					else if (isResendTicket()) {
						// A leg still holding a newly applied group ID keeps it. Its flag is
						// cleared, and isResendLoaded enables the resend branch of
						// applyPreferences.
						if ((legIndex == 0 && !leg1HasNewSymbolRefID
								|| (legIndex == 1 && !leg2HasNewSymbolRefID))) {
							setAppliedNewSymbolRefIDFalse(legIndex);
							isResendLoaded = true;
						}
						else {
							updateSelectedToDefault(sd, legIndex);
						}
					}
				}
			}
		}

		private void setAppliedNewSymbolRefIDFalse(int legIndex) {
			if (leg1AppliedNewSymbolRefID && legIndex == 0) {
				leg1AppliedNewSymbolRefID = false;
			}
			if (leg2AppliedNewSymbolRefID && legIndex == 1) {
				leg2AppliedNewSymbolRefID = false;
			}
		}

		public void applyPrefsMonitoredPair(PairsTicketPrefs prefs, String symbolRefID) {
			// A null group ID is ignored except on resend tickets.
			if (symbolRefID == null && !isResendTicket())
				return;

			// A new group ID, compared case-insensitively, re-arms both legs and forces
			// applyPreferences to run.
			if (this.symbolRefID == null || !this.symbolRefID.equalsIgnoreCase(symbolRefID)) {
				isMonitoredPairAlreadyLoaded = false;
				this.symbolRefID = symbolRefID;
				leg1AppliedNewSymbolRefID = true;
				leg2AppliedNewSymbolRefID = true;
			}

			applyPreferences(prefs);
			isMonitoredPairAlreadyLoaded = true;
		}

		public void setPairsPrefs(PairsTicketPrefs prefs) {
			isMonitoredPairAlreadyLoaded = false;
			applyPreferences(prefs);
			setDisplayRefIDFields(prefs);

			isMonitoredPairAlreadyLoaded = true;
		}

		private void setDisplayRefIDFields(PairsTicketPrefs prefs) {
			boolean displayRefIDs = prefs.isDisplayRefIDs();
			leg1RefCombo.setVisible(displayRefIDs);
			leg2RefCombo.setVisible(displayRefIDs);
			leg1Label.setVisible(displayRefIDs);
			leg2Label.setVisible(displayRefIDs);
		}

		/**
		 * Runs only while no monitored pair is loaded. Callers clear that flag first and set it
		 * again afterwards, so repeated calls do nothing until the next reset.
		 */
		private void applyPreferences(PairsTicketPrefs prefs) {
			if (!isMonitoredPairAlreadyLoaded) {
				if (isTargetTicket()) {
					// Target tickets prefer the original target IDs, then the pair group ID, then
					// symbol defaults. A leg that arrived with its own ID stays disabled.
					if (prefs.isUseTargetRefID()) {
						updateSelectedItem(leg1OrigRefID, leg2OrigRefID);
						leg1RefCombo.setEnabled(isLeg1UsingDefaultRefID);
						leg2RefCombo.setEnabled(isLeg2UsingDefaultRefID);
					}
					else if (prefs.isUsePairSymbolRefID()) {
						// A null group ID leaves the current selection as it is, because
						// updateSelectedItem skips nulls.
						updateSelectedItem(symbolRefID, symbolRefID);
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
					else {
						applyTargetDefaultPreferences();
					}
				}
				else if (isNormalTicket() || isClickTradeTicket()) {
					if (prefs.isUsePairSymbolRefID()) {
						updateSelectedItem(symbolRefID, symbolRefID);
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
					else {
						applyDefaultPreferences();
					}
				}
				else if (isResendTicket() && isResendLoaded) {
					if (prefs.isUsePairSymbolRefID()) {
						updateSelectedItem(symbolRefID, symbolRefID);
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
					else {
						leg1RefCombo.setEnabled(true);
						leg2RefCombo.setEnabled(true);
					}
				}
				else {
					leg1RefCombo.setEnabled(true);
					leg2RefCombo.setEnabled(true);
				}
			}
		}

		private void applyTargetDefaultPreferences() {
			if (leg1SymbolData != null && isLeg1UsingDefaultRefID) {
				updateSelectedToDefault(leg1SymbolData, 0);
			}
			if (leg2SymbolData != null && isLeg2UsingDefaultRefID) {
				updateSelectedToDefault(leg2SymbolData, 1);
			}

			leg1RefCombo.setEnabled(true);
			leg2RefCombo.setEnabled(true);
		}

		private void applyDefaultPreferences() {
			if (leg1SymbolData != null) {
				updateSelectedToDefault(leg1SymbolData, 0);

			}
			if (leg2SymbolData != null) {
				updateSelectedToDefault(leg2SymbolData, 1);
			}

			leg1RefCombo.setEnabled(true);
			leg2RefCombo.setEnabled(true);

		}

		/**
		 * Null when nothing is selected. The items must be Strings for the cast to succeed.
		 */
		public String getLeg1ReferenceID() {
			Object refId = leg1RefCombo.getSelectedItem();
			if (refId == null)
				return null;

			return ((String) refId).trim();
		}

		public String getLeg2ReferenceID() {
			Object refId = leg2RefCombo.getSelectedItem();
			if (refId == null)
				return null;

			return ((String) refId).trim();
		}

		/**
		 * Null only marks the leg as using the default. The selection and the original ID are left
		 * unchanged.
		 */
		public void setLeg1ReferenceID(String leg1RefID) {
			if (leg1RefID == null)
				isLeg1UsingDefaultRefID = true;
			else {
				leg1RefCombo.setSelectedItem(leg1RefID);
				leg1OrigRefID = leg1RefID;
			}
		}

		public void setLeg2ReferenceID(String leg2RefID) {
			if (leg2RefID == null)
				isLeg2UsingDefaultRefID = true;
			else {
				leg2RefCombo.setSelectedItem(leg2RefID);
				leg2OrigRefID = leg2RefID;
			}
		}

		public void dispose() {
		}
	}

	private class ExpandButton extends NColoredButton {
		private Icon expandIcon = ViewUtil.getImageIcon("images/SVG/down-arrow.svg", 12, LAFSettings.getTextFgColor());
		private Icon collapseIcon = ViewUtil.getImageIcon("images/SVG/up-arrow.svg", 12, LAFSettings.getTextFgColor());

		ExpandButton() {
			super();
			updateIcon();
			// The border is drawn only while the button is selected, hovered or pressed, so the
			// button is borderless when idle.
			ColoredRoundBorder border = new ColoredRoundBorder() {
				public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
					if (c instanceof AbstractButton) {
						AbstractButton b = (AbstractButton) c;
						ButtonModel model = b.getModel();
						if (b.isSelected()
								|| b.isRolloverEnabled() && model.isRollover()
								|| model.isArmed() && model.isPressed()) {
							super.paintBorder(c, g, x, y, w, h);
						}
					}
				}
			};
			// Zero insets let the 12-pixel icon fit the 20x20 preferred size.
			border.setBorderInsets(new Insets(0, 0, 0, 0));
			setMyBorder(border);
			setPreferredSize(new Dimension(20, 20));
			setRolloverEnabled(true);
			setFocusable(false);
			setOpaque(false);
		}

		/**
		 * Reads prefs, so prefs must be set before any ExpandButton is constructed, because the
		 * constructor calls this.
		 */
		public void updateIcon() {
			setIcon(prefs.isShowActivationRule() ? collapseIcon : expandIcon);
		}
	}

	private class GlobalPrefsChangedListener extends EREventListener {
		public GlobalPrefsChangedListener(Object target) {
			super(target);
		}

		public void doEvent(EventObject event) {
			if (event instanceof OEServiceChangedEvent) {
				OEServiceChangedEvent oeEvent = (OEServiceChangedEvent) event;
				Object service = oeEvent.getService();
				if (service instanceof String && ((String) service).equals("global.defaults.changed")) {
					// The event may arrive off the Swing thread. The currency is re-read before
					// the prefs are handed to the calculator, and both happen before it
					// recalculates.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							prefs.reInitNotionalValueCurrency();
							pairsSizeCalculator.setPairsPrefs(prefs);
							pairsSizeCalculator.globalPreferencesChanged();
						}
					});
				}
			}
		}

	}


	private void checkExchangeValid() {
		// The destination combo must hold OEFieldDestination items or this cast fails.
		OEFieldDestination currentDestination = (OEFieldDestination) headerPanel.getStrategySelector()
		                                                                        .getDestinationCombo()
		                                                                        .getSelectedItem();
		checkExchangeValid(currentDestination);
	}

	private void checkExchangeValid(OEFieldDestination currentDestination) {
		// A null selection returns before any state is touched, so the next real destination is
		// compared with the last non-null one.
		if (currentDestination == null)
			return;

		String dest = currentDestination.getDestination();
		// A blank destination clears the stored one, so the next non-blank destination always
		// counts as changed and both legs are rechecked.
		if (dest == null || dest.isEmpty()) {
			prevExchangeCheckDestination = null;
			return;
		}

		boolean symbolLeg1Changed = false;
		boolean symbolLeg2Changed = false;

		// Compare before overwriting: the stored destination must still hold the previous value
		// here. It is updated on every call, even when no warning follows.
		boolean destChanged = Util.notEqual(prevExchangeCheckDestination, currentDestination);
		prevExchangeCheckDestination = currentDestination;

		int legListSize = legList.size();
		for (int i = 0; i < legListSize; i++) {
			LegInfo leg = legList.get(i);
			SymbolData symbolData = leg.getLegSymbolData();

			// Only the first two legs are tracked. Further legs never trigger or appear in a
			// warning.
			switch (i) {
				case 0:
					symbolLeg1Changed = !symbolsEqual(prevExchangeCheckSymbolLeg1, symbolData);
					prevExchangeCheckSymbolLeg1 = symbolData;
					break;
				case 1:
					symbolLeg2Changed = !symbolsEqual(prevExchangeCheckSymbolLeg2, symbolData);
					prevExchangeCheckSymbolLeg2 = symbolData;
					break;
				default:
					break;
			}
		}

		showExchangeNonValidWarning(destChanged, symbolLeg1Changed, symbolLeg2Changed);

	}

	/**
	 * Null on both sides counts as equal and null on one side as different. If either symbol lacks
	 * symbology info, the pair counts as equal.
	 */
	private boolean symbolsEqual(SymbolData symbolData1, SymbolData symbolData2) {
		boolean isSymbolsSame = true;
		if (symbolData1 == null && symbolData2 == null)
			isSymbolsSame = true;
		else if ((symbolData1 == null && symbolData2 != null) || (symbolData1 != null && symbolData2 == null)) {
			isSymbolsSame = false;
		}
		else {
			SymbologyInfo info1 = symbolData1.getRentazoSymbologyInfo();
			SymbologyInfo info2 = symbolData2.getRentazoSymbologyInfo();
			if (info1 != null && info2 != null) {
				if (!info1.equalsIgnoreCenter(info2)) {
					isSymbolsSame = false;
				}
			}
		}
		return isSymbolsSame;
	}

	private void showExchangeNonValidWarning(boolean destChanged, boolean symbolLeg1Changed,
	                                         boolean symbolLeg2Changed) {
		List<String> messageList = new ArrayList<String>();

		// A new destination rechecks both legs. Otherwise only a leg whose symbol changed is
		// rechecked, so an unchanged pair does not warn again on every call.
		if (destChanged) {
			addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg1, 1);
			addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg2, 2);
		}
		else {
			if (symbolLeg1Changed) {
				addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg1, 1);
			}
			if (symbolLeg2Changed) {
				addExchangeNonValidMessage(messageList, prevExchangeCheckDestination, prevExchangeCheckSymbolLeg2, 2);
			}
		}

		if (!messageList.isEmpty()) {
			StringBuilder message = new StringBuilder();
			message.append("<html>");
			int msgSize = messageList.size();
			for (int i = 0; i < msgSize; i++) {
				message.append(messageList.get(i));
				// There are at most two messages, so the break only ever goes between them.
				if (messageList.size() > 1 && i == 0) {
					message.append("<br><br>");
				}
			}
			message.append("</html>");
			JOptionPane.showMessageDialog(this, message);
		}
	}

	private void addExchangeNonValidMessage(List<String> messageList, OEFieldDestination destField,
	                                        SymbolData symbolData, int legNo) {
		if (destField == null || symbolData == null)
			return;

		if (!PairsUtil.checkExchange(destField, symbolData)) {

			String exchangeStr = null;
			// An exchange code not found in the list is shown as its raw number.
			ExchangeCode exchCode = ExchangeCode.getExchangeCodeFromList(symbolData.getExchangeInt());
			if (exchCode != null) {
				exchangeStr = exchCode.getExchangeDescription();
			}
			else {
				exchangeStr = Integer.toString(symbolData.getExchangeInt());
			}
			String symbolStr = symbolData.getDisplaySymbolString();
			String destFieldStr = destField.getDisplayString();

			// MessageFormat treats an apostrophe as a quote character, so literal text added to
			// this pattern must not contain a single one.
			String msg = "The exchange <b>{0}</b> for Leg {1} symbol <b>{2}</b><br> is not supported by the destination <b>{3}</b>.";
			messageList.add(MessageFormat.format(msg, exchangeStr, legNo, symbolStr, destFieldStr));

		}
	}

	public void setAccount(int accountNumber, int legIndex) {
		accountPanel.setAccountNumber(accountNumber, legIndex);
	}

	public void updateAccounts() {
		accountPanel.updateAccounts();
	}

	public boolean isMultiAccount() {
		return isMultiAccount.get();
	}

	public void updateClrBkrs(int legIndex) {
		if (FeatureData.useClearingBroker()) {
			// legIndex must be a valid index into legList.
			SymbolData sd = legList.get(legIndex).getLegSymbolData();
			updateClrBkrs(sd, legIndex);
		}
	}

	public void updateClrBkrs(SymbolData sd, int legIndex) {
		if (FeatureData.useClearingBroker()) {
			clearingBkrPanel.updateClearingBrokers(sd, legIndex);
		}
	}

}
