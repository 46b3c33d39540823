package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autocomplete.AutoCompleteTextField;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import java.util.Vector;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class of the order entry views.
 */
public abstract class OEView extends View
		implements OEViewBaseline,
		OEViewListener,
		OEToolBarHandler,
		NSymbolChangedListener,
		OrderTypeFilter,
		PackVertically

{

	private static final String USER_VERIFICATION_PROMPT = resources.getResourceString("USER_VERIFICATION_Prompt");
	private static final String USER_VERIFICATION_RESPONSE = resources.getResourceString("USER_VERIFICATION_Response");
	private static final String OK_STR = resources.getResourceString("OK_Str");
	private static final String CANCEL_STR = resources.getResourceString("Cancel_Str");
	protected static ResourceHandler toolBarBundle = ResourceManager.getResourceHandler(OEToolBarBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private NTarget selectedTarget = null;
	public static Logger log = LoggerFactory.getLogger("oe.ticket.create");
	/**
	 * Read only when the view was launched by click trading, to keep a refID the message already
	 * carries.
	 */
	protected OEMessage clickTradingMessage = null;
	protected boolean isLaunchedByClickTrading = false;

	/**
	 * removeTicketIcons
	 *
	 * @param stocks  boolean
	 * @param options boolean
	 * @param futures boolean
	 * @param fx      boolean
	 */
	public void removeTicketIcons(boolean stocks, boolean options, boolean futures, boolean fx) {
		OEToolBar oetb = getToolBar();

		if (stocks) {
			String iconStr = OEView.toolBarBundle.getString("stockViewItem");
			Component comp = oetb.getComponent(iconStr);

			// Items already gone are skipped, so repeated calls do not fail.
			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

		// The options item is removed when asked for or when the master user lacks feature 29.
		// Likewise the FX item is removed without feature 66, whatever the flags say.
		boolean optionsAllowed = UserData.getMasterUser().isFeatureEnabled(29);

		if (options || !optionsAllowed) {
			String iconStr = OEView.toolBarBundle.getString("optionViewItem");
			Component comp = oetb.getComponent(iconStr);

			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

		if (futures) {
			String iconStr = OEView.toolBarBundle.getString("futuresViewItem");
			Component comp = oetb.getComponent(iconStr);

			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

		boolean fxAllowed = UserData.getMasterUser().isFeatureEnabled(66);

		if (fx || !fxAllowed) {
			String iconStr = OEView.toolBarBundle.getString("fxViewItem");
			Component comp = oetb.getComponent(iconStr);

			if (comp != null) {
				oetb.removeItem(comp);
			}
		}

	}

	/**
	 * Remembers the last account name so that plugins and the refID list are refreshed only on a
	 * real change. The view's account is still set on every event.
	 */
	public class AccountListener implements ActionListener {
		String lastAccount = null;

		/**
		 * actionPerformed
		 *
		 * @param e ActionEvent
		 */
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();

			if (obj instanceof AccountComboBox) {
				AccountComboBox acb = (AccountComboBox) obj;

				// Events raised while the combo box ignores listeners are dropped, so selection
				// changes made in code do not re-set the account.
				if (acb.isIgnoreActionListeners()) {
					return;
				}

				OEMessageAccount oema = acb.getSelectedAccount();

				OEView.this.setAccount(oema);

				try {
					// Enter when no account has been seen yet or the name differs. A null
					// selection after a named one skips the block. A null first selection enters
					// it but leaves lastAccount null, so the next event enters again.
					if (lastAccount == null ||
							(oema != null && !lastAccount.equals(oema.getAccountName()))) {

                        if (oema != null) {
                            lastAccount = oema.getAccountName();
                        }

						// Notify plugins
						OEView.this.notifyPlugins(
								OEView.this,
								new AutoPluginActionEvent(OEView.this, 2, oema));

						// Update the refID list based on the selected account.
						OEToolBar oeToolBar = OEView.this.getToolBar();

						if (oeToolBar != null) {
							RefIDComboBox refIDCB = oeToolBar.getRefIDComboBox();

							if (refIDCB != null) {
								refIDCB.updateDefaultRefIDList(oema, true);
							}
						}

					}

					// The master view is told about the change only when keyboard focus is in an
					// auto-complete text field, and this listener is passed along with it.
					KeyboardFocusManager focusmanager =
							KeyboardFocusManager.getCurrentKeyboardFocusManager();

					Component comp = focusmanager.getFocusOwner();

					if (comp instanceof AutoCompleteTextField && OEView.this.getMasterView() != null) {
						OEView.this.getMasterView().notifyAccountChanged(oema, this);
					}
				} catch (Exception exception) {
					OEView.log.error("Error setting account", exception);
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * Show error message on a bad destination.
	 *
	 * @param destCode destCode
	 */
	protected void showDestinationError(int destCode) {

		// destCode is matched against single values, so a code combining several of these flags,
		// or one not listed, shows no message.
		switch (destCode) {
			case 8:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.market");
				break;

			case 16:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.limit");
				break;

			case 32:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.afterhours");
				break;

			case 64:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.stop");
				break;

			case 128:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.goodtillcancel");
				break;

			case 256:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.fillorkill");
				break;

			case 512:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.goodtilldate");
				break;

			case 524288:
				OEViewLogUtil.showErrorMessage("message.error.destination.cant.stoplmt");
				break;

			default:
				break;
		}

	}

	/**
	 * isAfterHours
	 *
	 * @return true if it is past 4 PM in New York
	 */
	protected boolean isAfterHours() {
		// Compared in New York time whatever the local zone is. The cutoff is today's 16:00:00.000
		// there, and after() is strict. For example, 15:59 gives false, exactly 16:00:00.000 gives
		// false, 16:00:01 gives true, and 00:30 gives false because the cutoff moves with the
		// date. Weekends are not treated differently.
		TimeZone tz = TimeZone.getTimeZone("America/New_York");
		GregorianCalendar gcNow = new GregorianCalendar(tz);
		GregorianCalendar gcFourOClock = new GregorianCalendar(tz);
		gcFourOClock.set(Calendar.HOUR_OF_DAY, 16);
		gcFourOClock.set(Calendar.MINUTE, 0);
		gcFourOClock.set(Calendar.SECOND, 0);
		gcFourOClock.set(Calendar.MILLISECOND, 0);
		return gcNow.after(gcFourOClock);
	}

	/**
	 * checkAfterHours
	 *
	 * @param destF OEFieldDestination
	 * @return boolean
	 */
	protected boolean checkAfterHours(OEFieldDestination destF) {
		// Only destinations without flag 32 need confirmation, and only after the New York cutoff.
		// In every other case the order proceeds.
		if (!destF.allows(32)) {
			// Now see if the current time is after hours.
			if (this.isAfterHours()) {
				String msg;
				// The dialog has no parent component. Closing it without choosing returns a value
				// other than OK_OPTION, which counts as cancel.
				int answer = JOptionPane.showConfirmDialog
						(null,
								OrderEntryStrings.resourceHandler.getString("message.error.destination.cant.afterhours.anyway"),
								OrderEntryStrings.resourceHandler.getString("message.title.informational"),
								JOptionPane.OK_CANCEL_OPTION);

				// Both the prompt and the user's answer are written to StringOut as a record of
				// the verification.
				msg = OEView.USER_VERIFICATION_PROMPT +
						OrderEntryStrings.resourceHandler.getString("message.error.destination.cant.afterhours.anyway");
				StringOut.println(msg);
				msg = OEView.USER_VERIFICATION_RESPONSE +
						(answer == JOptionPane.OK_OPTION ? OEView.OK_STR : OEView.CANCEL_STR);
				StringOut.println(msg);

				// Based on the answer to the verification dialog, continue or return.
				return (answer == JOptionPane.OK_OPTION);
			}
		}

		// At this point, either the destination allows after hours orders
		//  or the time isn't after hours.
		return true;
	}

	/**
	 * Creates a string field, throwing an exception if the string value is null or empty. The `errorHint` and `source`
	 * parameters are passed to the {@link ValueUndefinedException} thrown in that case.
	 */
	protected OEFieldString createFieldString(int fieldType, String value,
											Object errorHint, Object source)
			throws ValueUndefinedException {
		// An empty string is rejected the same as null. A string of only spaces passes.
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(fieldType, errorHint, source);
		}

		return new OEFieldString(fieldType, value);
	}

	/**
	 * createFieldAccountType
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldAccountType(String value)
			throws ValueUndefinedException {
		// Field type 87 is reported with a fixed hint and no source.
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(87,
					"OEFieldAccountType, select cash or margin",
					null);
		}

		return new OEFieldAccountType(value);

	}

	/**
	 * createFieldOrderType
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldOrderType(String value,
											 Object source)
			throws ValueUndefinedException {
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(27,
					"OEFieldOrderType, order type is missing",
					source);
		}

		return new OEFieldOrderType(value);

	}

	/**
	 * createFieldTerm
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldTerm(String value,
										Object source)
			throws ValueUndefinedException {
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(31,
					"OEFieldTerm, Expiration term is missing (i.e. DAY, GTC...",
					source);
		}

		return new OEFieldTerm(value);
	}

	/**
	 * createFieldTradeRestriction
	 *
	 * @param value String
	 * @return OEFieldLong
	 * @throws ValueUndefinedException
	 */
	protected OEFieldLong createFieldTradeRestriction(String value)
			throws ValueUndefinedException {
		if ((value == null) || (0 >= value.length())) {
			throw new ValueUndefinedException(30,
					"OEFieldRestrictions, all or part",
					null);
		}

		return new OEFieldRestrictions(value);

	}

	/**
	 * @param pegging
	 * @return {@link OEFieldLong} can hold values of pegging
	 */
	protected OEFieldLong getRestrictionPegging(String pegging) {
		// Unlike createFieldTradeRestriction, there is no null or empty check here.
		return new OEFieldRestrictions(pegging);
	}

	/**
	 * getConnectID
	 *
	 * @return int
	 */
	protected int getConnectID() {
		return OEServerConnection.getConnectionID();
	}

	/**
	 * getSeqNum
	 *
	 * @return int
	 */
	protected int getSeqNum() {
		return OEServerConnection.getSequenceNumber();
	}

	/**
	 * handleUpdate
	 *
	 * @param event UpdateReceivedEvent
	 */
	public void handleUpdate(UpdateReceivedEvent event) {
		// Updates are ignored unless the view is linked or the event came from this view's own
		// account search.
		boolean cameFromSearch = cameFromSearch(event.getSource());
		if (!getIsLinked() && !cameFromSearch) {
			return;
		}

		Object obj = event.getUpdate();

		if (obj instanceof OEMessage) {
			OEMessage message = (OEMessage) obj;
			switch (message.getID()) {
				case 61704:
					this.setLevel2Defaults(message);
					break;

				case 61716:
					if (!UserData.getMasterUser().isFeatureEnabled(109)) {
						int link = 1;
						OEFieldLong linkField = (OEFieldLong) message.findField(65377);

						if (linkField != null) {
							link = linkField.getInteger();
						}

						// The account is applied only when getLinked() is non-zero or the event
						// came from this view's search, and never while feature 109 is enabled.
						int linkVal = this.getLinked();
						if (linkVal != 0 || cameFromSearch) {
							this.setAccount(message);
						}
					}

					break;

				case 61719:
					pendingOrderCycled(message, event.getSource());
					break;

				default:
					break;

			}

		}

	}

	/**
	 * @param source event source
	 * @return true if this view owned the search which produced the event
	 */
	protected boolean cameFromSearch(Object source) {
		boolean fromSearch = false;

		if (source instanceof OEAccountSearch) {
			Object owner = ((OEAccountSearch) source).getOwner();
			// Ownership is checked by identity, so a search opened by another view never counts.
			fromSearch = (owner == this);
		}
		return fromSearch;
	}

	/**
	 * setAccount
	 *
	 * @param message OEMessage
	 */
	public void setAccount(OEMessage message) {
		if (message == null) {
			return;
		}

		OEField field;
		// The account comes from field 60 only when exactly one such field is present and it is an
		// OEFieldLong. Otherwise field 24 is looked up by display name under the same one-field
		// rule. A message with two or more of either field, or neither, leaves the account as it
		// was.
		int accountCount = message.findFieldsList(60).size();

		field = message.findField(60);

		if ((field instanceof OEFieldLong) && (accountCount == 1)) {
			int accountNumber = ((OEFieldLong) field).getInteger();

			setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
			return;
		}

		accountCount = message.findFieldsList(24).size();
		field = message.findField(24);
		if ((field instanceof OEFieldString) && (accountCount == 1)) {
			setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
			return;
		}
	}


	/**
	 * Make sure the order entry view has the right service defaults.
	 */
	protected abstract void updateService(boolean notifyPlugins);

	/**
	 * handleServiceMessage
	 *
	 * @param event OEServiceChangedEvent
	 */
	public void handleServiceMessage(final OEServiceChangedEvent event) {
		// The service is cast to String. Only "global.defaults.changed" triggers anything, and
		// plugins are notified after updateService has run.
		String service = (String) event.getService();

		if (service.equalsIgnoreCase("global.defaults.changed")) {
			updateService(true);
			// Notify plugin
			notifyPlugins(this,
					new AutoPluginActionEvent(this, 3, service));
		}

	}

	/**
	 * getExpireList
	 *
	 * @param destination OEFieldDestination
	 * @return Vector
	 */
	public static Vector<String> getExpireList(OEFieldDestination destination) {
		// Never returns null. A null destination gives an empty list, and the order of the adds
		// below is the order of the list.
		Vector<String> expireCollection = new Vector<String>();

		if (destination != null) {
			String destString = destination.getDestination();

			// DAY is left out for destinations whose name starts with JPMS-SOR, in any letter
			// case.
			if (!destString.toUpperCase().startsWith("JPMS-SOR")) {
				expireCollection.add("DAY");
			}

			if (destination.allows(128)) {
				expireCollection.add("GTC");
			}

			if (destination.allows(131072)) {
				expireCollection.add("OPG");
			}

			if (destination.allows(256)) {
				expireCollection.add("FOK");
			}

			if (destination.allows(262144)) {
				expireCollection.add("IOC");
			}

			// GTD is added once even when both flags allow it.
			if (destination.allows(512) ||
					destination.allows3(8192)) {
				expireCollection.add("GTD");
			}

			if (destination.allows(16384)) {
				expireCollection.add("DAY+");
			}

			if (destination.allows(2048)) {
				expireCollection.add("GTT");
			}

			if (destination.allows2(33554432)) {
				expireCollection.add("GTX");
			}

			if (destination.allows2(256)) {
				expireCollection.add("NOW");
			}

			if (destination.allows2(524288)) {
				expireCollection.add("EXP");
			}

			// An ArrayIndexOutOfBoundsException from these allows3 checks is printed and
			// swallowed, and entries added before it are kept. The allows3(8192) check for GTD
			// above is not inside this guard.
			try {
				if (destination.allows3(2)) {
					expireCollection.add("P-Exch");
				}

				if (destination.allows3(4)) {
					expireCollection.add("Pre/Reg");
				}

				if (destination.allows3(8)) {
					expireCollection.add("Reg");
				}

				if (destination.allows3(16)) {
					expireCollection.add("AfterHours");
				}

				if (destination.allows3(32)) {
					expireCollection.add("Pre-Open");
				}

				if (destination.allows3(512)) {
					expireCollection.add("FAK");
				}

			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}

		return expireCollection;
	}

	/**
	 * Copy the master view defaults into the local view defaults, overwriting
	 * any existing defaults.
	 *
	 * @param globalDefaults globalDefaults
	 */
	protected void copyGlobalDefaultsToLocal(OrderEntryDefaults globalDefaults) {
		OrderEntryDefaults localDefaults = getDefaults();

		// The three-argument copyProp falls back to "false" for absent keys. Calls passing null
		// keep the local value when the global key is absent.
		copyProp(globalDefaults, localDefaults, "preference.defaults.cycle", "true");
		copyProp(globalDefaults, localDefaults, "oe.view.load.price.market.close", "true");

		// Copy all the other prefs.
		copyProp(globalDefaults, localDefaults, "oe.key.refrence.id.allow.edit", "false");
		copyProp(globalDefaults, localDefaults, "oe.key.refrence.id.allow.edit.cb", "false");
		// Order default sets and custom defaults are copied as whole collections, not key by key.
		localDefaults.putOrderDefaultSets(globalDefaults.getOrderDefaultSets());

		// Copy the custom order defaults to the local view.
		CustomOrderDefaultsUtil.copyCustomDefaults(globalDefaults, localDefaults);

		copyProp(globalDefaults, localDefaults, "oe.key.requirePassword",
				"false");

		copyProp(globalDefaults, localDefaults, "oe.key.requirePriceVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationPercent");
		copyProp(globalDefaults, localDefaults, "oe.key.priceVerificationTick");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.options");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.futures");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.options");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.futures");
		copyProp(globalDefaults, localDefaults, "oe.key.oddLotOrderVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.allOrders", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.futureSpreads", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.cancels", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerification.onOrderModify", null);
		copyProp(globalDefaults, localDefaults, "oe.key.requireVerificationToEditDiffUsersOrder");
		copyProp(globalDefaults, localDefaults, "oe.key.duplicateOrderVerification");
		copyProp(globalDefaults, localDefaults, "oe.key.requireIncomingPriceVerificationPercent");
		copyProp(globalDefaults, localDefaults, "oe.key.incomingPriceVerificationPercent");
		copyProp(globalDefaults, localDefaults, "oe.key.requireSizeVerification.frontEndHardStop");
		copyProp(globalDefaults, localDefaults, "oe.key.sizeVerificationAmount.frontEndHardStop");

		copyProp(globalDefaults, localDefaults, "tms.allTargets");
		copyProp(globalDefaults, localDefaults, "tms.autoAccept");
		copyProp(globalDefaults, localDefaults, "tms.notifyAssignedTargetChanged");
		copyProp(globalDefaults, localDefaults, "tms.notifyAssignedTargetChanged.alsoBySystem");
		copyProp(globalDefaults, localDefaults, "tms.onlyMyTargets");
		copyProp(globalDefaults, localDefaults, "tms.overrideDefaultAccount");
		copyProp(globalDefaults, localDefaults, "tms.overrideDestWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.overrideExpireWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.overrideOrderNoteWithTarget", null);
		copyProp(globalDefaults, localDefaults, "tms.overridePriceWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.overridePriceMode");
		copyProp(globalDefaults, localDefaults, "tms.overrideQuantity");
		copyProp(globalDefaults, localDefaults, "tms.overrideQuantity.leaves");
		copyProp(globalDefaults, localDefaults, "tms.overrideQuantity.minimum");
		copyProp(globalDefaults, localDefaults, "tms.overrideSideWithTarget");
		copyProp(globalDefaults, localDefaults, "tms.orderSideExactMatchTargetSide");
		copyProp(globalDefaults, localDefaults, "tms.quickEntry");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfCreateTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfModifyTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfRemoveTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationNotTradingTarget");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOtherUserOrder");
		copyProp(globalDefaults, localDefaults, "tms.requireVerificationOfOddLotQtyTarget");
		copyProp(globalDefaults, localDefaults, "tms.autoCreateTargetSelected");
		copyProp(globalDefaults, localDefaults, "tms.autoCreateTargetSelectedMode");
		copyProp(globalDefaults, localDefaults, "tms.loadTargetWithOrderPrice");

		// Default edit behaviour for change orders.
		copyProp(globalDefaults, localDefaults, "preference.defaults.changeOrder.editSize");
		copyProp(globalDefaults, localDefaults, "preference.defaults.changeOrder.editLeaves");
		copyProp(globalDefaults, localDefaults, "preference.defaults.changeOrder.editSizeLeaves");

		// Showing the adjusted target size in change order.
		copyProp(globalDefaults, localDefaults, "tms.showAdjTargetSizeInChangeOrder");

		// Updating the target quantity, price or refID from the order ticket.
		copyProp(globalDefaults, localDefaults, "tms.updateTargetQTYPriceOrRefID");
	}


	/**
	 * copyProp
	 *
	 * @param globalDefaults OrderEntryDefaults
	 * @param localDefaults  OrderEntryDefaults
	 * @param propName       String
	 */
	private void copyProp(OrderEntryDefaults globalDefaults,
						OrderEntryDefaults localDefaults,
						String propName) {
		// A key missing from the global defaults is written locally as the string "false", so
		// every key passed here ends up set in the local defaults.
		String propString = globalDefaults.getProperty(null, propName, "false");

		localDefaults.setProperty(null, propName, propString);
	}

	/**
	 * copyProp
	 *
	 * @param globalDefaults OrderEntryDefaults
	 * @param localDefaults  OrderEntryDefaults
	 * @param propName       String
	 * @param defaultValue   String
	 */
	protected void copyProp(OrderEntryDefaults globalDefaults,
						  OrderEntryDefaults localDefaults,
						  String propName,
						  String defaultValue) {
		String propString = globalDefaults.getProperty(null, propName, defaultValue);

		// A null result, from an absent key with a null default, leaves any existing local value
		// in place instead of clearing it.
		if (propString != null) {
			localDefaults.setProperty(null, propName, propString);
		}
	}

	/**
	 * @param target {@link NTarget} a target
	 * @return String representation of target
	 */
	protected String getDisplayString(NTarget target) {
		// Returns placeholder text for null so the result can go straight into a log line.
		if (target == null) {
			return "(null target)";
		}

		return target.getPreferredSymbol() +
				" side:" + target.getSideString() +
				" leaves:" + target.getLeavesQuantity() +
				" acct:" + target.getAccount() + " id: " + target.getTargetID();
	}

	/**
	 * Stores the selected target, updates the view with it and sets the refID.
	 */
	public final void handleTargetSelected(NTarget target,
										 boolean processOverridePrefs) {
		String info = "(none)";

		if (target != null) {
			info = getDisplayString(target);
		}

		StringOut.println("=== Ticket OEView handleTargetSelected: " + info);

		// selectedTarget is replaced before the view update, so updateSelectedTarget and anything
		// it calls already see the new target.
		NTarget lastTarget = selectedTarget;
		selectedTarget = target;

		// A selection counts as changed when exactly one of the old and new targets is null, or
		// both exist with different target IDs. Two nulls count as unchanged.
		boolean isSelectionChanged = false;

		// Two valid ways of detecting a different selection (handles null pointers)
		if ((lastTarget == null && target != null) ||
				(lastTarget != null && target == null)) {
			isSelectionChanged = true;
		} else if ((lastTarget != null && target != null)) {
			isSelectionChanged =
					(!lastTarget.getTargetID().equals(target.getTargetID()));
		}

		// Update the view elements affected by the target selection.
		updateSelectedTarget(target, processOverridePrefs, isSelectionChanged);

		// Update the default refID.
		OEToolBar oeToolBar = getToolBar();

		// The refID is left untouched in change-order mode or when there is no toolbar.
		if ((oeToolBar != null) && (!oeToolBar.isChangeOrderMode())) {
			String userRefID = null;

			boolean refIDEditable = OERefIDsData.isEditableCB();

			// If a target is selected, use its userRefID.
			if (target != null) {
				userRefID = target.getUserRefID();
			}

			// If the user refID is defined then show it, otherwise get the default.
			if (Util.isNotEmpty(userRefID)) {
				oeToolBar.setRefIDEnabled(true);
				oeToolBar.setRefID(userRefID);
				oeToolBar.setRefIDEditable(refIDEditable);
			} else {
				// If Click Trading order, refID may have been set on order message.
				//  Leave it, don't change it.
				boolean hasClickTradingRefID =
						(isLaunchedByClickTrading() && (clickTradingMessage != null)) &&
								(clickTradingMessage.containsOEField(64789));

				// A Click Trading ticket whose message carries field 64789 keeps the refID it
				// already has. Otherwise the default from OESettingsData for the current order
				// symbol replaces whatever is shown.
				if (!hasClickTradingRefID) {

					// If we don't have a refID on the target, supply a default refID.
					String defaultRefIDString = OESettingsData.getRefID(getOrderSymbolData());

					oeToolBar.setRefIDEnabled(true);
					oeToolBar.setRefID(defaultRefIDString);
					oeToolBar.setRefIDEditable(refIDEditable);
				}
			}
		}

	}

	/**
	 * @return the selected target, validated through the plugins
	 */
	public NTarget getSelectedTarget() {
		return getSelectedTarget(true);
	}

}
