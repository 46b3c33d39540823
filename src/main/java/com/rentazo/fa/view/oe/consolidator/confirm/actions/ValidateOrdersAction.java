/*
 * Checks the rows of an order confirmation panel before sending, through a fixed chain of pre-send
 * checks. Each check either passes or places an error-correction console on the panel and stops
 * the chain. confirmOrders runs them in this order: restricted symbols, position checks by side
 * code (2 and 5, then 3, then 1, then 99), aggregation-group long quantity thresholds,
 * hard-to-borrow locates, an optional locate-all prompt, target ownership, and auto-borrow
 * approved quantity. Only after all of these does a BatchOrderValidator run. The checks share
 * state through the OrderConfirmRow objects, writing position, reverse, side and handled flags
 * that later checks and consoles read, and through the panel's already-validated flags. Validation
 * messages are merged into the panel's error console, with an owner prompt for type -99 messages,
 * and success goes to a hook that subclasses fill in.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.BrokerQuantityPair;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageDecorator;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.helpers.AGShortableQuantityHelper;
import com.rentazo.fa.data.oe.helpers.HardToBorrowHelper;
import com.rentazo.fa.data.oe.helpers.PositionAwareExchanges;
import com.rentazo.fa.data.oe.helpers.ShortabilityQuantities;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityData;
import com.rentazo.fa.plugin.longQuantity.AGLongQuantityHelper;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.consolidator.confirm.AGLongQuantityThresholdErrorConsole;
import com.rentazo.fa.view.oe.consolidator.confirm.AGLongQuantityThresholdErrorConsole.AGLongQtyConfirmInfo;
import com.rentazo.fa.view.oe.consolidator.confirm.HTBConsole;
import com.rentazo.fa.view.oe.consolidator.confirm.HTBConsoleSAC;
import com.rentazo.fa.view.oe.consolidator.confirm.NotMyTargetsErrorConsole;
import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.RestrictedErrorConsole;
import com.rentazo.fa.view.oe.consolidator.confirm.SShortOrBCoverErrorConsole;
import com.rentazo.fa.view.oe.consolidator.confirm.ValidationMessageConsole;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ValidationMessageModel;
import com.rentazo.fa.view.oe.consolidator.confirm.strategy.SynchronizeMessageType;
import com.rentazo.fa.view.oe.helpers.HardToBorrowHandler;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import com.rentazo.fa.view.oe.validation.BypassOEMessageObserver;
import com.rentazo.fa.view.oe.validation.GlobalMessageReporter;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.OEValidationMessage;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Serves both as the Swing action behind the validate control and as a symbol-change listener;
 * every method works on the single confirmPanel passed to the constructor.
 */
public class ValidateOrdersAction extends AbstractAction implements NSymbolChangedListener {

	protected OrderConfirmPanel confirmPanel;
	private final CountDownLatch subscribeLatch = null;

	/**
	 * Name and tooltip get the same text; there is no icon until one of the setIcon overloads is
	 * called.
	 */
	public ValidateOrdersAction(OrderConfirmPanel panel) {
		this.confirmPanel = panel;
		putValue(Action.NAME, "Validate Orders");
		putValue(Action.SHORT_DESCRIPTION, "Validate Orders");
	}

	/**
	 * Resolves the name through ViewUtil and passes the result to the Icon overload, which stores
	 * it as the action's small icon.
	 */
	public void setIcon(String icon) {
		setIcon(ViewUtil.getImageIcon(icon));
	}

	public void setIcon(Icon icon) {
		putValue(Action.SMALL_ICON, icon);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Only the rows the panel returns from getunCheckedDataModel are validated.
		List<OrderConfirmRow> orders = confirmPanel.getunCheckedDataModel();
		confirmOrders(orders);
	}

	/**
	 * Returns at the first check that finds rows, after putting that check's console into the
	 * panel and refreshing the layout; once the user corrects them, validation starts again from
	 * the top. Checks guarded by an isXxxValidated flag are skipped once the panel marks them
	 * done, so a corrected pass can move on to the next check.
	 */
	public void confirmOrders(List<OrderConfirmRow> orders) {

		// Cleared here so the isReValidateOrder test near the end only sees a value set during
		// this call.
		confirmPanel.setReValidateOrder(false);
		// Reset on each pass because the position checks below set these flags again for the rows
		// they flag.
		for (OrderConfirmRow orderData : orders) {
			orderData.setReversePosition(false);
			orderData.setSecurityNotInPortfolio(false);
		}
		String waveID = confirmPanel.getWaveID();
		// A null or empty wave ID leaves each row's own value in place.
		if (waveID != null && !waveID.isEmpty()) {
			for (OrderConfirmRow data : orders) {
				data.setWaveID(waveID);
			}
		}
		// Restricted rows have no validated-flag override, so while any remain no later check
		// runs.
		List<OrderConfirmRow> restrictedOrders = validateRestricted(orders);

		if (restrictedOrders.size() > 0) {
			RestrictedErrorConsole peConsole = new RestrictedErrorConsole(restrictedOrders);
			confirmPanel.setErrorCorrectionPanel(peConsole);
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		// Computed even when isSellsValidated is true, because getInvalidSellRows also switches
		// sides and marks rows handled, and the later checks skip handled rows.
		List<OrderConfirmRow> invalidSells = getInvalidSellRows(orders, confirmPanel.getOrderController().isReplaceMode());

		if (invalidSells.size() > 0 && !confirmPanel.isSellsValidated()) {

			// The integer argument is the side code of the failed check: 2 here, 3 for the short
			// check, 1 for buys and 99 for covers.
			SShortOrBCoverErrorConsole sshortPE =
					new SShortOrBCoverErrorConsole(this, orders, invalidSells, 2, confirmPanel.isChangingOrder());
			confirmPanel.setErrorCorrectionPanel(sshortPE);
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		List<OrderConfirmRow> invalidSellShorts = validateSellShorts(orders);

		if (invalidSellShorts.size() > 0 && !confirmPanel.isSellShortsValidated()) {

			SShortOrBCoverErrorConsole sshortPE =
					new SShortOrBCoverErrorConsole(this, orders, invalidSellShorts, 3, confirmPanel.isChangingOrder());
			confirmPanel.setErrorCorrectionPanel(sshortPE);
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		List<OrderConfirmRow> invalidBuys = validateBuys(orders);

		if (invalidBuys.size() > 0 && !confirmPanel.isBuysValidated()) {

			SShortOrBCoverErrorConsole errorPE =
					new SShortOrBCoverErrorConsole(this, orders, invalidBuys, 1, confirmPanel.isChangingOrder());
			confirmPanel.setErrorCorrectionPanel(errorPE);
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		// Runs after the buy check and before the cover check, so rows carry aggregated
		// shortability quantities for every console shown from here on.
		populateShortablityValues(orders);

		List<OrderConfirmRow> invalidBuyCovers = validateBuyCovers(orders);

		if (invalidBuyCovers.size() > 0 && !confirmPanel.isBuyCoversValidated()) {

			SShortOrBCoverErrorConsole errorPE =
					new SShortOrBCoverErrorConsole(this, orders, invalidBuyCovers, 99, confirmPanel.isChangingOrder());
			confirmPanel.setErrorCorrectionPanel(errorPE);
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		// AG LONG QUANTITY VALIDATION
		List<AGLongQtyConfirmInfo> overLongMaxList = validateLongQuantityThreshold(orders);
		// Null means one of three things: the feature is off, every row is already confirmed at
		// its current size, or no side 1 or 99 row has symbol data. An empty list means groups
		// were checked and none was over the threshold.
		if (overLongMaxList != null && overLongMaxList.size() > 0) {
			AGLongQuantityThresholdErrorConsole agErrorConsole =
					new AGLongQuantityThresholdErrorConsole(overLongMaxList, confirmPanel.isChangingOrder());
			confirmPanel.setErrorCorrectionPanel(agErrorConsole);
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		List<OrderConfirmRow> htbOrders = validateHardToBorrow(orders);

		if (htbOrders.size() > 0) {

			// Brand SAC gets its own console class, which also receives the aggregate-locate flag;
			// other brands use HTBConsole with both flags false.
			if (CompanyBrand.isSAC()) {
				confirmPanel.setErrorCorrectionPanel(new HTBConsoleSAC(htbOrders, false, false, confirmPanel.isChangingOrder(),
						confirmPanel.isVerifyAggregateQuantityLocate()));
			} else {
				confirmPanel.setErrorCorrectionPanel(new HTBConsole(htbOrders, false, false, confirmPanel.isChangingOrder()));
			}

			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		// A missing property parses as false, and only brand SAC honours a true value.
		boolean shortLocateAll = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.shortlocateall"));

		if (!CompanyBrand.isSAC())//specific for sac 
			shortLocateAll = false;

		if (shortLocateAll) {
			List<OrderConfirmRow> allShortOrders = validateAllShorts(orders);

			if (allShortOrders.size() > 0) {
				// HTBConsole's second flag is true for this locate-all prompt and its third flag
				// is true for the auto-borrow prompt below, so one class serves three prompts.
				confirmPanel.setErrorCorrectionPanel(new HTBConsole(allShortOrders, true, false, confirmPanel.isChangingOrder()));
				confirmPanel.setErrorConsoleVisible(true);
				confirmPanel.revalidate();
				confirmPanel.repaint();
				return;
			}
		}

		List<OrderConfirmRow> notMyOrders = validateNotMyTargets(orders);

		if (notMyOrders.size() > 0) {
			NotMyTargetsErrorConsole nmConsole = new NotMyTargetsErrorConsole(notMyOrders);
			confirmPanel.setErrorCorrectionPanel(nmConsole);
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		List<OrderConfirmRow> exceedsApprovedQtyList = validateAutoBorrowApprovedQuantity(orders);

		if (exceedsApprovedQtyList.size() > 0) {

			confirmPanel.setErrorCorrectionPanel(new HTBConsole(exceedsApprovedQtyList, false, true, confirmPanel.isChangingOrder()));
			confirmPanel.setErrorConsoleVisible(true);
			confirmPanel.revalidate();
			confirmPanel.repaint();
			return;
		}

		// Stops before the batch validator if something during this pass set the flag again.
		if (confirmPanel.isReValidateOrder()) {
			return;
		}

		// Decorators are attached only once every pre-check has passed, just before the batch
		// validator runs.
		configureOrderDecoration(orders);

		BatchOrderValidator validator = new BatchOrderValidator(orders, this.confirmPanel);
		// On success the hook runs and the panel records the rows as sent; on failure the messages
		// go to the error console.
		if (validator.validate()) {
			processValidationSuccess(validator);
			confirmPanel.setOrdersAlreadyValidatedAndSent(true);
		} else {
			processValidationErrors(validator);
		}
	}

	/**
	 * Returns an empty list unless setting tms.onlyMyTargets is on (default off); when it is on,
	 * it returns each row that TargetUtil does not report as this user's target.
	 */
	private List<OrderConfirmRow> validateNotMyTargets(List<OrderConfirmRow> orders) {
		List<OrderConfirmRow> notMyTargets = Lists.newArrayList();
		if (OESettingsData.getBoolean("tms.onlyMyTargets", false)) {

			for (OrderConfirmRow order : orders) {
				if (!TargetUtil.isMyTarget(order.getOrderMessage())) {
					notMyTargets.add(order);
				}
			}
		}
		return notMyTargets;
	}

	private List<OrderConfirmRow> validateRestricted(List<OrderConfirmRow> orders) {
		List<OrderConfirmRow> restricted = Lists.newArrayList();

		for (OrderConfirmRow order : orders) {
			SymbolData symbolData = order.getSymbolData();

			// The destination string comes from field 42 of the forwarding message and is tested
			// together with side, symbol and company name.
			String destStr = order.getForwardingMessage().getFieldString(42).toString();
			if (OEDataUtil.isRestricted(order.getSide(), symbolData, destStr, order.getCompanyName())) {
				restricted.add(order);
			}
		}
		return restricted;
	}

	/**
	 * Returns side 2 and 5 rows whose position makes them invalid. With feature 106 on, it may
	 * instead change a row in place: a row at a flat or negative position is switched to side 3
	 * and marked handled, so later checks skip it. Each flagged row gets setPosition so the
	 * console can show the figure.
	 */
	private List<OrderConfirmRow> getInvalidSellRows(List<OrderConfirmRow> orderConfirmRows, boolean isReplace) {
		// Feature flags are read once per call, not once per row.
		boolean isReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);
		boolean isAutoChangeSide =
				UserData.getMasterUser().isFeatureEnabled(106);

		// Must run before the stream below, because IS_VALIDATE_POSITION reads getIsReplace. The
		// peek logs aggregation info for every row that passes that predicate, whatever its side,
		// since the handled and side filters come after it.
		orderConfirmRows.stream().forEach(r -> r.setIsReplace(isReplace));
		// sell and sell long orders that need a position check
		List<OrderConfirmRow> sellRows = orderConfirmRows.stream().filter(IS_VALIDATE_POSITION)
				.peek(r -> NewOrderVerifier.logAggregationGroupInfo(r.getOrderMessage(), r.getSymbolData(),
						r.getEditedShares().intValue(), r.getSide(), 0))
				.filter(r -> !r.isOrderHandled()).filter(r -> r.getSide() == 2||r.getSide() == 5)
				.collect(Collectors.toList());

		List<OrderConfirmRow> invalidSellOrders = new ArrayList<OrderConfirmRow>();

		// May be null when there is no parent table or no data; checkLatestOrderDataLeaves then
		// does nothing.
		HashMap<String, OrderConfirmRow> latestOrderDataMap = getLatestOrderDataMap();

		for (OrderConfirmRow orderConfirmRow : sellRows) {

			LongAD positionAD = OEConfirmPane.findPositionAD(orderConfirmRow.getSymbolData(), orderConfirmRow.getOrderMessage());
			// A missing position counts as zero only while handlingNoPosition stays true; outside
			// brand SAC a missing position always fails the row.
			boolean handlingNoPosition = positionAD == null;

			if (CompanyBrand.isSAC()) {
				// Under brand SAC, error 259 or INFORMATION_NOT_RETURNED is handled as no position
				// instead of failing the row; any other non-zero error fails it.
				if (positionAD == null
						|| (positionAD.getError() == 259 || positionAD.getError() == CustomerFieldID.INFORMATION_NOT_RETURNED)) {
					handlingNoPosition = true;
				} else if (positionAD == null || positionAD.getError() != 0) {
					invalidSellOrders.add(orderConfirmRow);
					continue;
				}
			} else {
				if (positionAD == null || positionAD.getError() != 0) {
					// position unavailable or in error
					invalidSellOrders.add(orderConfirmRow);
					continue;
				}
			}

			BigDecimal baseSharesDec = orderConfirmRow.getUpdatedBaseShares();
			BigDecimal editedSharesDec = orderConfirmRow.getEditedShares();
			
			// Runs before the leaves are read, so they come from the forwarding message after any
			// newer field from the table has been swapped in.
			checkLatestOrderDataLeaves(orderConfirmRow, latestOrderDataMap);
			
			BigDecimal leavesDec = orderConfirmRow.getUpdatedLeaves();
			// Position stays 0 when no position was found, which sends the row down the
			// zero-position branches below.
			long editedShares = editedSharesDec.longValue(), baseShares = baseSharesDec.longValue(), leaves =
					leavesDec.longValue(), position = handlingNoPosition ? 0 : positionAD.getLongValue();

			// With feature 76 on and a real position, a zero position fails or flips side, and a
			// negative position always fails. A positive position smaller than the order is
			// flagged as a reverse: for example, position 100 and edited 150 give 100 - 150 < 0,
			// so the row is flagged with reverse set.
			if (isReverseFlat && !handlingNoPosition) {
				if (position == 0) {
					orderConfirmRow.setPosition(position);
					if (isAutoChangeSide) {
						orderConfirmRow.setSide(3);
						orderConfirmRow.setOrderHandled(true);
					} else {
						orderConfirmRow.setSecurityNotInPortfolio(true);
						invalidSellOrders.add(orderConfirmRow);
					}
				} else if (position < 0) {
					orderConfirmRow.setPosition(position);
					invalidSellOrders.add(orderConfirmRow);
				}
				else if (position > 0 && (position - editedShares) < 0) {
					orderConfirmRow.setPosition(position);
					orderConfirmRow.setReversePosition(true);
					// With auto side change on, a crossover flagged here cannot be overridden in
					// the console.
					if (isAutoChangeSide)
						orderConfirmRow.setCanOverridePositionCrossover(false);

					invalidSellOrders.add(orderConfirmRow);
					continue;
				}

			} else { // reverse flat disabled
				// Zero position: under SAC, unrestricted short destinations pass and a missing
				// position is not written to the row; other brands always act on the row.
				if (position == 0) {
					if (CompanyBrand.isSAC()) {
						if (!orderConfirmRow.isUnrestrictedShortDestination()) {
							if (!handlingNoPosition)
								orderConfirmRow.setPosition(position);
							if (isAutoChangeSide) {
								orderConfirmRow.setSide(3);
								orderConfirmRow.setOrderHandled(true);
							} else
								invalidSellOrders.add(orderConfirmRow);
						}
					} else {
						orderConfirmRow.setPosition(position);
						if (isAutoChangeSide) {
							orderConfirmRow.setSide(3);
							orderConfirmRow.setOrderHandled(true);
						} else
							invalidSellOrders.add(orderConfirmRow);
					}
				} else if (position < 0) {
					// A negative position passes only at an unrestricted short destination.
					if (!orderConfirmRow.isUnrestrictedShortDestination()) {
						orderConfirmRow.setPosition(position);
						if (isAutoChangeSide) {
							orderConfirmRow.setSide(3);
							orderConfirmRow.setOrderHandled(true);
						} else
							invalidSellOrders.add(orderConfirmRow);
					}
				} else if (position > 0) {
					// Compares the size still outstanding after the edit against the position. For
					// example, base 100, edited 150 and leaves 60 give an increase of 50 and
					// sharesToCompare of 110; with position 100 the row fails.
					long increaseShares = editedShares - baseShares; // this will be positive for increased size, negative for reduced size
					long sharesToCompare = leaves + increaseShares;
					long currentShares = leaves == 0 ? editedShares : sharesToCompare;

					// Under SAC, a row with leaves 0 is compared by its edited size (150 in that
					// example) instead of sharesToCompare (0 + 50 = 50); other brands always use
					// sharesToCompare.
					if (CompanyBrand.isSAC() && ((currentShares - position) > 0)) {
						if (!orderConfirmRow.isUnrestrictedShortDestination()) {
							orderConfirmRow.setPosition(position);
							invalidSellOrders.add(orderConfirmRow);
						}
					} else if (((sharesToCompare - position) > 0) && !orderConfirmRow.isUnrestrictedShortDestination()) {
						orderConfirmRow.setPosition(position);
						invalidSellOrders.add(orderConfirmRow);
					}

				}
			}
		}

		return invalidSellOrders;

	}

	//Evaluate sell shorts 
	private List<OrderConfirmRow> validateSellShorts(List<OrderConfirmRow> orders) {

		// Does nothing unless feature 49 is on. For each unhandled side 3 row with symbol data, it
		// skips rows whose exchange is not enforced or whose order message disallows the check; a
		// row with no position found passes.
		List<OrderConfirmRow> invalidSellShortOrders = new ArrayList<OrderConfirmRow>();
		boolean aggGroup = UserData.getMasterUser().isFeatureEnabled(49);
		boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);

		if (aggGroup) {
			for (OrderConfirmRow orderData : orders) {
				SymbolData symbolData = orderData.getSymbolData();

				if (symbolData != null) {
					int side = orderData.getSide();

					if (side == 3) {
						NewOrderVerifier.logAggregationGroupInfo(orderData.getForwardingMessage().getOrderMessage(),
								orderData.getSymbolData(), orderData.getEditedShares().intValue(), orderData.getSide(), 0);
					}

					boolean orderHandled = orderData.isOrderHandled();
					if (!orderHandled && side == 3) {
						boolean enforcePosition = true;
						if (PositionAwareExchanges.isEnabled()) {
							enforcePosition = PositionAwareExchanges.enforcePositionOnExchange(symbolData);
						}

						boolean positionCheckAllowed = OEUtil.isPositionCheckAllowed(orderData.getForwardingMessage().getOrderMessage());

						if (!enforcePosition || !positionCheckAllowed) {
							continue;
						}

						BigDecimal sharesDec = orderData.getEditedShares();
						long shares = sharesDec.longValue();
						boolean autoChangeSide = UserData.getMasterUser().isFeatureEnabled(106);

						LongAD positionAD =
								OEConfirmPane.findPositionAD(symbolData, OEUtil.getCompanyName(orderData.getForwardingMessage()
										.getOrderMessage()));
						if (positionAD != null) {
							long position = positionAD.getLongValue();

							// With feature 76 on, a zero position fails unless feature 106 is on,
							// and a positive position at least the order size fails. A smaller
							// positive position fails as a reverse: position 300 and shares 500
							// are flagged with reverse set. Negative positions pass.
							if (agReverseFlat) {
								if (position == 0) {
									orderData.setPosition(position);
									if (!autoChangeSide) {
										orderData.setSecurityNotInPortfolio(true);
										invalidSellShortOrders.add(orderData);
									}

								} else {
									if (position > 0) {
										if ((position) >= shares) {
											orderData.setPosition(position);
											invalidSellShortOrders.add(orderData);
										} else { // reverse position
											orderData.setPosition(position);
											orderData.setReversePosition(true);
											if (autoChangeSide)
												orderData.setCanOverridePositionCrossover(false);
											invalidSellShortOrders.add(orderData);

										}
									}
								}
							} else {
								// With feature 76 off, only a positive position strictly greater
								// than the order fails, so position 500 with shares 500 passes.
								if (position > 0) {
									if (position > shares) {
										orderData.setPosition(position);
										invalidSellShortOrders.add(orderData);
									}
								}
							}
						}
					}
				}
			}
		}
		return invalidSellShortOrders;
	}

	//Evaluate buy 
	private List<OrderConfirmRow> validateBuys(List<OrderConfirmRow> orders) {

		// Only unhandled side 1 rows are position-checked, and only when feature 59 is on and the
		// order message allows it; side 4 rows are logged but never flagged. Rows without symbol
		// data or a position pass.
		List<OrderConfirmRow> invalidBuyOrders = new ArrayList<OrderConfirmRow>();
		boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);

		for (OrderConfirmRow orderData : orders) {
			SymbolData symbolData = orderData.getSymbolData();

			if (symbolData == null) {
				continue;
			}

			int side = orderData.getSide();

			if (side == 1 || side == 4) {
				NewOrderVerifier.logAggregationGroupInfo(orderData.getForwardingMessage().getOrderMessage(),
						orderData.getSymbolData(), orderData.getEditedShares().intValue(), orderData.getSide(), 0);
			}

			boolean orderHandled = orderData.isOrderHandled();

			if (!orderHandled && side == 1 && side != 4) {
				boolean positionCheckAllowed =
						OEUtil.isPositionCheckAllowed((orderData.getForwardingMessage().getOrderMessage()));
				if (UserData.getMasterUser().isFeatureEnabled(59) && positionCheckAllowed) {
					BigDecimal sharesDec = orderData.getEditedShares();
					long shares = sharesDec.longValue();
					LongAD positionAD =
							OEConfirmPane.findPositionAD(symbolData, OEUtil.getCompanyName(orderData.getForwardingMessage().getOrderMessage()));
					boolean autoChangeSide = UserData.getMasterUser().isFeatureEnabled(106);

					if (positionAD == null)
						continue;

					long position = positionAD.getLongValue();

					if (agReverseFlat) {
						if (position == 0) {
							orderData.setPosition(position);
							if (!autoChangeSide) {
								orderData.setSecurityNotInPortfolio(true);
								invalidBuyOrders.add(orderData);
							}

						} else {
							// A position of -1 is never treated as short here. Positions are
							// stored negated, so the console gets a positive figure. For example,
							// position -300 with 200 shares gives 200 - 300 <= 0 and stores 300;
							// with 500 shares the row is flagged as a reverse.
							if (position < 0 && position != -1) {
								if (shares - Math.abs(position) <= 0 && position != -1) {
									orderData.setPosition(-position);
									invalidBuyOrders.add(orderData);
								} else if (shares - Math.abs(position) > 0 && position != -1) {
									orderData.setPosition(-position);
									orderData.setReversePosition(true);
									if (autoChangeSide)
										orderData.setCanOverridePositionCrossover(false);
									invalidBuyOrders.add(orderData);

								}
							}
						}
					} else {
						// With feature 76 off, only a buy no larger than the short position fails;
						// a larger buy passes.
						if (position < 0 && position != -1) {
							if (shares - Math.abs(position) <= 0) {
								orderData.setPosition(-position);
								invalidBuyOrders.add(orderData);
							}
						}
					}
				}
			}
		}
		return invalidBuyOrders;

	}

	//Evaluate buy to covers
	private List<OrderConfirmRow> validateBuyCovers(List<OrderConfirmRow> orders) {

		// Works like validateBuys, but for side 99 rows, and the logger is called with 4 instead
		// of 0.
		List<OrderConfirmRow> invalidBuyCoverOrders = new ArrayList<OrderConfirmRow>();
		boolean agReverseFlat = UserData.getMasterUser().isFeatureEnabled(76);

		for (OrderConfirmRow orderData : orders) {
			SymbolData symbolData = orderData.getSymbolData();

			if (symbolData != null) {
				int side = orderData.getSide();

				if (side == 99) {
					NewOrderVerifier.logAggregationGroupInfo(orderData.getForwardingMessage().getOrderMessage(),
							orderData.getSymbolData(), orderData.getEditedShares().intValue(), orderData.getSide(), 4);
				}

				boolean orderHandled = orderData.isOrderHandled();
				if (!orderHandled && side == 99) {
					boolean positionCheckAllowed =
							OEUtil.isPositionCheckAllowed(orderData.getForwardingMessage().getOrderMessage());
					if (UserData.getMasterUser().isFeatureEnabled(59) && positionCheckAllowed) {
						BigDecimal sharesDec = orderData.getEditedShares();
						long shares = sharesDec.longValue();
						LongAD positionAD =
								OEConfirmPane.findPositionAD(symbolData, OEUtil.getCompanyName(orderData.getForwardingMessage()
										.getOrderMessage()));
						boolean autoChangeSide = UserData.getMasterUser().isFeatureEnabled(106);

						if (positionAD != null) {
							long position = positionAD.getLongValue();

							// With feature 76 on, a zero position fails unless feature 106 is on,
							// and a positive position larger than the order fails: position 500
							// and shares 300 fail. A negative position other than -1 that is
							// smaller than the order fails as a reverse: position -200 and shares
							// 300 store 200 and set reverse.
							if (agReverseFlat) {
								if (position == 0) {
									orderData.setPosition(-position);
									if (!autoChangeSide) {
										orderData.setSecurityNotInPortfolio(true);
										invalidBuyCoverOrders.add(orderData);

									}

								} else {
									if (position > 0) {
										if (shares - Math.abs(position) < 0) {
											orderData.setPosition(-position);
											invalidBuyCoverOrders.add(orderData);
										}
									} else {
										if (position < 0 && position != -1) {
											if (shares - Math.abs(position) > 0) {
												orderData.setPosition(-position);
												orderData.setReversePosition(true);
												if (autoChangeSide)
													orderData.setCanOverridePositionCrossover(false);
												invalidBuyCoverOrders.add(orderData);
											}
										}
									}
								}
							} else {
								// With feature 76 off the same tests apply, but a zero position
								// always fails and no reverse flag is set.
								if (position == 0) {
									orderData.setPosition(-position);
									invalidBuyCoverOrders.add(orderData);

								} else {
									if (position > 0) {
										if (shares - Math.abs(position) < 0) {
											orderData.setPosition(-position);
											invalidBuyCoverOrders.add(orderData);
										}
									} else {
										if (position < 0 && position != -1) {
											if (shares - Math.abs(position) > 0) {
												orderData.setPosition(-position);

												invalidBuyCoverOrders.add(orderData);
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return invalidBuyCoverOrders;

	}

	/**
	 * Groups side 1 and 99 rows by the threshold hash key of their account and symbol, then asks
	 * AGLongQuantityHelper whether each group's total order size is over the threshold. Every row
	 * in a group under the threshold is marked confirmed at its current quantity, so a later pass
	 * can return null early.
	 */
	private List<AGLongQtyConfirmInfo> validateLongQuantityThreshold(List<OrderConfirmRow> orders) {

		// threshold check not needed when the feature is disabled
		if (!AGLongQuantityHelper.isFeatureEnabled()) {
			return null;
		}

		// if all orders already confirmed and no change in order quantity, no need to re-validate

		boolean allConfirmedAlready = true;
		// The early exit needs every row confirmed at its current size; a row confirmed at 300 but
		// now at 400 forces a full recheck.
		for (OrderConfirmRow order : orders) {
			if (!order.isLongThresholdConfirmed()) {
				allConfirmedAlready = false;
				break;
			}
			long orderSize = order.getQuantity();
			long confirmQty = order.getLongThresholdConfirmedSize();
			if (orderSize != confirmQty) {
				allConfirmedAlready = false;
				break;
			}
		}

		if (allConfirmedAlready) {
			return null;
		}

		// if any orders not already confirmed, then validate and prompt for all
		for (OrderConfirmRow order : orders) {
			// Confirmations are wiped for all rows, not only the changed ones, so the whole set is
			// checked and prompted again.
			order.setLongThresholdConfirmed(false, 0L);
		}

		HashMap<String, AGLongQtyConfirmInfo> map = new HashMap<>();
		boolean isReplace = this.confirmPanel.isChangingOrder();

		// iterate through and create a group for each symbol
		for (OrderConfirmRow order : orders) {
			int side = order.getSide();
			if (side == 1 || side == 99) {
				SymbolData symbolData = order.getSymbolData();
				if (symbolData != null) {
					OEMessageAccount account = order.getAccountMessage();
					AGLongQuantityData data = new AGLongQuantityData(account, symbolData);
					data.setAggregationGroupId(AGLongQuantityHelper.getAggregationGroupID(account));

					// Rows with equal hash keys share one AGLongQtyConfirmInfo, and its
					// getTotalOrderSize is the value the threshold check below uses.
					String hashKey = data.getThresholdHashKey();
					AGLongQtyConfirmInfo info = map.get(hashKey);
					if (info == null) {
						info = new AGLongQtyConfirmInfo(isReplace);
						map.put(hashKey, info);
					}
					info.include(order);
				}
			}
		}

		List<AGLongQtyConfirmInfo> overThresholdGroupedList = null;

		// iterate through map and find any groupings that are over the threshold
		// and add into groupedList
		if (map.size() > 0) {
			overThresholdGroupedList = new ArrayList<>();
			for (AGLongQtyConfirmInfo info : map.values()) {
				// only use the first order info to setup a AG long quantity object for lookup
				if (info.getIncludeList().size() > 0) {
					// Only the first row's account and symbol build the lookup object; the other
					// rows in the group share its key.
					OrderConfirmRow order = info.getIncludeList().get(0);
					SymbolData symbolData = order.getSymbolData();
					OEMessageAccount account = order.getAccountMessage();
					Long totalSize = info.getTotalOrderSize();
					AGLongQuantityData data = new AGLongQuantityData(account, symbolData);
					data.setOrderLongQuantity(totalSize);
					boolean isOverLongThreshold = AGLongQuantityHelper.isOverThreshold(data);
					if (isOverLongThreshold) {
						info.setAGData(data);
						overThresholdGroupedList.add(info);
					} else { // mark orders under the long threshold as confirmed
						for (OrderConfirmRow row : info.getIncludeList()) {
							row.setLongThresholdConfirmed(true, row.getQuantity());
						}
					}
				}
			}
		}

		// might have an empty list if none were over the threshold
		return overThresholdGroupedList;

	}

	/**
	 * With the shortable quantity feature on, overwrites the six shortability quantities on each
	 * row that has symbol data; with it off, rows are left as they are. The feature flag is read
	 * again for each row.
	 */
	private void populateShortablityValues(List<OrderConfirmRow> orderList) {
		SymbolData symbolData;
		OrderConfirmRow order;
		for (int idx = 0, siz = orderList.size(); idx < siz; idx++) {
			order = orderList.get(idx);
			symbolData = order.getSymbolData();

			if (symbolData != null && AGShortableQuantityHelper.isFeatureEnabled()) {
				OEMessageAccount messageAccount = OrderConfirmRow.findMessageAccount(order.getForwardingMessage());
				ShortabilityQuantities quantities =
						AGShortableQuantityHelper.getAggregatedShortabliltyQuantitys(messageAccount, symbolData, order.isSell());
				order.setStartShrtQty(quantities.getStartingQty());
				order.setTrdShrtQty(quantities.getTradedQty());
				order.setPendShrtQty(quantities.getPendingQty());
				order.setFirmLongQty(quantities.getFirmLongQty());
				order.setAcctLongQty(quantities.getAcctLongQty());
				order.setRemShrtQty(quantities.getRemainingQty());
			}
		}
	}

	/**
	 * Non-SAC path: collects side 3 and 6 rows, plus side 2 and 5 rows that are not options or
	 * futures when reserve is enabled, and returns those needing a locate prompt. The contains
	 * checks keep each row in the prompt list at most once.
	 */
	private List<OrderConfirmRow> validateHardToBorrow(List<OrderConfirmRow> orderList) {

		//SAC gets its own code because it handles short locations differently 
		if (CompanyBrand.isSAC()) {
			return HardToBorrowHandler.hardToBorrowHandledForSACMultiple(orderList, confirmPanel);
		} else {
			List<OrderConfirmRow> shortOrders = new ArrayList<OrderConfirmRow>();
			List<OrderConfirmRow> promptList = new ArrayList<OrderConfirmRow>();

			// check only short orders
			for (OrderConfirmRow order : orderList) {
				int side = order.getSide();

				// must do hard to borrow processing for short cover orders as well
				if (side == 3 || side == 6) {
					shortOrders.add(order);
				}

				else if ((side == 2 || side == 5)) {

					SymbolData orderSymbol = order.getSymbolData();

					// sells of options or futures are skipped, as are all sells when reserve is disabled
					if (!((orderSymbol != null && (orderSymbol.isAnyOption() || SymbolDataUtil.isFuturesRelated(orderSymbol)))
							|| !AGShortableQuantityHelper.isReserveEnabled())) {
						shortOrders.add(order);
					}

				}
			}

			for (OrderConfirmRow order : shortOrders) {

				SymbolData symbolData = order.getSymbolData();

				if (symbolData != null) {
					OEMessageAccount messageAccount = OrderConfirmRow.findMessageAccount(order.getForwardingMessage());

					boolean isReplace = this.confirmPanel.getOrderController().isReplaceMode();
					long size = order.getQuantity();
					// Misc object 250 is read as a Long; in replace mode only the change is
					// checked, so quantity 500 with original 300 checks 200.
					long origSize = (Long) order.getForwardingMessage().getMiscObject(250);

					if (isReplace) {
						size -= origSize;
					}

					// A result of 2 skips all prompting for the row, and any value other than 0, 1
					// or 2 skips the row too.
					int hardToBorrow =
							HardToBorrowHelper.isHardToBorrowSymbol(messageAccount, size, symbolData, true, order.getCompanyName());

					if (AGShortableQuantityHelper.isFeatureEnabled()) {
						ShortabilityQuantities quantities =
								AGShortableQuantityHelper.getAggregatedShortabliltyQuantitys(messageAccount, symbolData, order.isSell());
						order.setStartShrtQty(quantities.getStartingQty());
						order.setTrdShrtQty(quantities.getTradedQty());
						order.setPendShrtQty(quantities.getPendingQty());
						order.setFirmLongQty(quantities.getFirmLongQty());
						order.setAcctLongQty(quantities.getAcctLongQty());
						order.setRemShrtQty(quantities.getRemainingQty());
					}

					if (hardToBorrow != 2) {
						if (hardToBorrow != 0 && hardToBorrow != 1) {
							continue;
						}

						boolean hasHTBAttributes = order.hasHardToBorrowAttributes(hardToBorrow);

						if (!hasHTBAttributes) {
							// If getAccountType throws, the type stays 0 and bit 0x20000000 reads
							// as clear, so no prompt is raised on that path.
							int accountType = 0;
							try {
								accountType = messageAccount.getAccountType();
							} catch (Exception e) {
							}

							boolean canAccountShortOverride = (accountType & 0x20000000) != 0;
							boolean isUnrestrictedShortDestination = order.isUnrestrictedShortDestination();
							boolean isDestRequiresLocate = order.isDestinationRequiresLocate();

							if (isDestRequiresLocate) {
								isUnrestrictedShortDestination = false;
							}

							// A row without locate attributes is prompted only if neither the
							// account nor the destination is unrestricted and the account bit is
							// set; a destination that requires a locate counts as restricted. With
							// the shortable feature on, the row must also be unverified and have
							// less remaining shortable quantity than size.
							if (!order.isUnrestrictedShortAccount() && !isUnrestrictedShortDestination && canAccountShortOverride) {
								if (AGShortableQuantityHelper.isFeatureEnabled()) {
									if (!order.isShortVerified() && order.getRemShrtQty() < size) {
										if (!promptList.contains(order)) {
											promptList.add(order);
										}
									}
								} else {
									if (!promptList.contains(order)) {
										promptList.add(order);
									}
								}
							}
						} else {
							// When locate attributes are already present, prompting only happens
							// with the shortable feature on. An unverified row that has grown past
							// its original size has its locate and approval cleared and is
							// prompted.
							if (AGShortableQuantityHelper.isFeatureEnabled()) {
								if (!order.isShortVerified() && order.getQuantity() > origSize) {
									order.setShortLocate("");
									order.setApproval(" ");

									if (!promptList.contains(order)) {
										promptList.add(order);
									}
								} else if (isReplace && order.isShortVerified()) {
									// if it's a replace order and nothing has changed, don't bother verifying short locate again
									if (!order.hasHardToBorrowAttributes(hardToBorrow) && !promptList.contains(order)) {
										promptList.add(order);

									}
								}
							}
						}
					}
				}
			}

			return promptList;
		}
	}

	/**
	 * Brand-SAC form of the hard-to-borrow check, done in three passes. First it gets each row's
	 * status and locate pairs, then it totals quantities per symbol and locate for rows not yet
	 * confirmed, and last it drops rows for which a default locate exists. Status and locate pairs
	 * are cached per SymbolData.
	 */
	private List<OrderConfirmRow> validateHardToBorrowSAC(List<OrderConfirmRow> orderList) {

		List<OrderConfirmRow> shortOrders = new ArrayList<OrderConfirmRow>();
		List<OrderConfirmRow> promptList = new ArrayList<OrderConfirmRow>();
		HashMap<SymbolData, Integer> symbolDataToHTBMap = new HashMap<>();
		HashMap<SymbolData, BrokerQuantityPair[]> symbolDataToLocateThresholds = new HashMap<>();

		// determine short orders using orderSide
		for (OrderConfirmRow order : orderList) {
			int side = order.getSide();
			if (side == 3 || side == 6) {
				shortOrders.add(order);
			}
		}

		// collect hard to borrow status and locate thresholds per symbol
		for (OrderConfirmRow order : shortOrders) {

			SymbolData symbolData = order.getSymbolData();

			if (symbolData != null) {
				OEMessageAccount messageAccount = OrderConfirmRow.findMessageAccount(order.getForwardingMessage());

				boolean isReplace = this.confirmPanel.getOrderController().isReplaceMode();
				long size = order.getQuantity();
				long origSize = (Long) order.getForwardingMessage().getMiscObject(250);

				if (isReplace) {
					size -= origSize;
				}

				int hardToBorrow =
						HardToBorrowHelper.isHardToBorrowSymbol(messageAccount, size, symbolData, true, order.getCompanyName());
				// A later row with the same symbol overwrites this entry, so the cached value
				// comes from the last row for that symbol.
				symbolDataToHTBMap.put(symbolData, hardToBorrow);
				BrokerQuantityPair[] locatePairs =
						OEShortLocationsData.getLocationsWithBlankSortedForSAC(order.getForwardingMessage().getOrderMessage(),
								symbolData);
				symbolDataToLocateThresholds.put(symbolData, locatePairs);

				if (hardToBorrow != 2) {
					if (hardToBorrow != 0 && hardToBorrow != 1) {
						continue;
					}

					boolean hasHTBAttributes = order.hasHardToBorrowAttributesSAC(hardToBorrow, locatePairs);

					if (!hasHTBAttributes) {

						int accountType = 0;
						try {
							accountType = messageAccount.getAccountType();
						} catch (Exception e) {
						}

						boolean canAccountShortOverride = (accountType & 0x20000000) != 0;
						boolean isUnrestrictedShortDestination = order.isUnrestrictedShortDestination();
						boolean isDestRequiresLocate = order.isDestinationRequiresLocate();

						if (isDestRequiresLocate) {
							isUnrestrictedShortDestination = false;
						}

						if (!order.isUnrestrictedShortAccount() && !isUnrestrictedShortDestination && canAccountShortOverride) {
							if (!promptList.contains(order)) {
								promptList.add(order);
							}
						}
					} else {
						if (AGShortableQuantityHelper.isFeatureEnabled()) {
							if (!order.isShortVerified() && order.getQuantity() > origSize) {
								order.setShortLocate("");
								order.setApproval(" ");

								if (!promptList.contains(order)) {
									promptList.add(order);
								}
							} else if (isReplace && order.isShortVerified()) {
								// if it's a replace order and nothing has changed, don't bother verifying short locate again
								if (!order.hasHardToBorrowAttributes(hardToBorrow) && !promptList.contains(order)) {
									promptList.add(order);

								}
							}
						}
					}
				}
			}

		}

		// prompt for short locate ONLY if object threshold is breached
		// if default locate exists, apply that locate and do not prompt
		HashMap<String, Long> totalSizeMap = new HashMap<>();

		// track orders that have already had short locates confirmed
		// so that we know not to include their quantities in the aggregation check
		List<String> shortLocatesAlreadyConfirmed = new ArrayList<>();

		// Only rows with status 0 that are not locate-confirmed and carry a non-empty field 384
		// add to the totals. The key is the subscribed symbol string plus the locate, so rows of
		// 200 and 300 on one symbol with the same locate total 500.
		for (OrderConfirmRow order : shortOrders) {
			if (!order.getShortLocateConfirmed()) {
				// cache results in memory and pass these results to verifyAggregateHardToBorrowAttributes()
				SymbolData symbolData = order.getSymbolData();
				int hardToBorrow = symbolDataToHTBMap.get(symbolData);

				if (hardToBorrow == 0) {
					String locate = "";
					OEFieldString locateField = order.getForwardingMessage().getFieldString(384);
					if (locateField != null) {
						locate = locateField.getString();
					}

					if (Util.isNotEmpty(locate)) {
						long orderSize = order.getQuantity();
						long totalOrderSize = 0L;

						String symbolLocateKey = symbolData.getSubscribedSymbolString() + locate;

						Long lastTotalSize = totalSizeMap.get(symbolLocateKey);

						if (lastTotalSize != null) {
							totalOrderSize = orderSize + lastTotalSize;
						} else {
							totalOrderSize = orderSize;
						}

						totalSizeMap.put(symbolLocateKey, totalOrderSize);
					}
				}
			} else {
				//short locate confirmed, not including in aggregation quantity for threshold check
				shortLocatesAlreadyConfirmed.add(order.getMainOrderId());
			}
		}

		// Logs the rows left out of the totals and the totals per key.
		StringOut.println("The following orders were not included in aggregation quantity since short locate was already confirmed: "
				+ shortLocatesAlreadyConfirmed.toString());
		StringOut.println("Total size for orders by symbol for aggregation check: " + totalSizeMap.toString());

		ArrayList<String> ordersAddedToPromptForAggregationFailure = new ArrayList<>();
		// Rows not already prompted that have status 0 are added when
		// verifyAggregateHardToBorrowAttributes rejects the totals against the cached locate
		// pairs.
		for (OrderConfirmRow order : shortOrders) {
			if (!promptList.contains(order)) {
				SymbolData symbolData = order.getSymbolData();
				int hardToBorrow = symbolDataToHTBMap.get(symbolData);

				if (hardToBorrow == 0) {
					BrokerQuantityPair[] locatePairs = symbolDataToLocateThresholds.get(symbolData);
					if (!order.verifyAggregateHardToBorrowAttributes(totalSizeMap, locatePairs)) {
						promptList.add(order);
						ordersAddedToPromptForAggregationFailure.add(order.getMainOrderId());
					}
				}
			}
		}

		StringOut.println("Will prompt for short locate verification on the following orders since aggregated order quantity exceeds broker threshold: "
				+ ordersAddedToPromptForAggregationFailure.toString());

		// lastly, check if any locates in this promptlist have a default locate
		// which means no need to prompt for locate verification
		Iterator<OrderConfirmRow> iterator = promptList.iterator();
		// Iterator.remove lets rows be dropped while walking the list. Size comes from field 22
		// when it is a long field, otherwise 0. A non-empty default locate is written to the row,
		// and that row is not prompted.
		while (iterator.hasNext()) {
			OrderConfirmRow order = iterator.next();
			OrderMessage orderMessage = order.getForwardingMessage().getOrderMessage();
			BrokerQuantityPair[] locatePairs = OEShortLocationsData.getLocationsWithBlankSortedForSAC(orderMessage, order.getSymbolData());

			// get trade size
			long size = 0;
			OEField oeField = orderMessage.findField(22);
			if (oeField instanceof OEFieldLong) {
				size = ((OEFieldLong) oeField).getLongInteger();
			}

			String defaultLocate = HardToBorrowHandler.getHTBDefaultLocateSAC(order.getDestination(), order.getAccountMessage(), size, locatePairs);

			if (!Strings.isNullOrEmpty(defaultLocate)) {
				order.setShortLocate(defaultLocate);
				iterator.remove();
			}
		}


		return promptList;
	}

	/**
	 * Reads the property again, so outside brand SAC it returns an empty list. If any side 3 or 6
	 * row is not locate-confirmed, it returns every such row that is not short-verified; if all
	 * are confirmed, or there are none, it returns an empty list.
	 */
	private List<OrderConfirmRow> validateAllShorts(List<OrderConfirmRow> orders) {

		List<OrderConfirmRow> allShortsList = new ArrayList<OrderConfirmRow>();

		boolean shortLocateAll = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.shortlocateall"));

		if (!CompanyBrand.isSAC()) {
			shortLocateAll = false;
		}

		boolean areAllConfirmed = true;

		if (shortLocateAll) {

			for (OrderConfirmRow order : orders) {

				int side = order.getSide();

				if (side != 3 && side != 6) {
					continue;
				}

				if (!order.getShortLocateConfirmed()) {
					areAllConfirmed = false;
				}

				if (!order.isShortVerified()) {
					allShortsList.add(order);
				}
			}
		}

		if (areAllConfirmed) {
			return Collections.emptyList();
		}

		return allShortsList;
	}

	/**
	 * For side 3 and 6 rows, loads AutoBorrowData from the row and flags it when it is approved
	 * with an approved quantity below the order quantity; for example, approved 400 on an order of
	 * 500 is flagged.
	 */
	private List<OrderConfirmRow> validateAutoBorrowApprovedQuantity(List<OrderConfirmRow> orders) {

		List<OrderConfirmRow> list = new ArrayList<OrderConfirmRow>();

		for (OrderConfirmRow order : orders) {

			int side = order.getSide();

			if (side != 3 && side != 6) {
				continue;
			}

			long shares = order.getQuantity();
			AutoBorrowData abdata = new AutoBorrowData();
			abdata.loadFrom(order);

			if (abdata.isApproved() && abdata.getApprovedQuantity() < shares) {
				list.add(order);
			}
		}

		return list;
	}

	/**
	 * Merges the new messages into the console's existing model. If messages are outstanding, the
	 * console is shown and sending re-enabled only when validateOwner passes. If none are
	 * outstanding, success is processed with a BypassOEMessageObserver installed, and the previous
	 * observer is put back afterwards.
	 */
	protected void processValidationErrors(BatchOrderValidator validator) {
		List<OEValidationMessage> messages = validator.getValidationMessages();
		ValidationMessageConsole vmp = confirmPanel.getErrorConsole();
		ValidationMessageModel model = vmp.getValidationModel();
		model.merge(messages);

		if (model.hasOutstandingMessages()) {
			if (validateOwner(messages, model)) {
				vmp.setMessages(model.getMessages());
				ViewUtil.setPreferredHeight(vmp, 150);
				confirmPanel.setSendOrdersEnabled(true);
				confirmPanel.setErrorConsoleVisible(true);
				confirmPanel.revalidate();
				confirmPanel.repaint();
			}
		} else {
			GlobalMessageReporter reporter = GlobalMessageReporter.getInstance();
			OEMessageVerificationObserver old = reporter.getObserver();
			reporter.setObserver(new BypassOEMessageObserver());
			processValidationSuccess(validator);
			reporter.setObserver(old);
		}
	}

	/**
	 * Only the first unresolved type -99 message can trigger a prompt, and only while the owner is
	 * not yet verified; its result applies to every later -99 message in the list. Once the owner
	 * is verified, later calls resolve such messages without prompting.
	 */
	protected boolean validateOwner(List<OEValidationMessage> messages, ValidationMessageModel model) {

		boolean isValid = true;
		boolean userActionCompleted = false;

		for (OEValidationMessage message : messages) {
			if (message.getType() == -99 && !message.isResolved()) {
				if (!confirmPanel.isOwnerVerified() && !userActionCompleted) {

					isValid = processVerifyUser(message);

					userActionCompleted = true;
				}
				message.setResolved(isValid);
				model.resolve(message);

				if (isValid) {
					confirmPanel.setOwnerVerified(true); // owner is verified once, prevent future re-appearances
				}

			}
		}

		return isValid;
	}

	/**
	 * A verifyOwner result of 1 means verified; -1 shows a not-authorized error; any other result
	 * returns false without a message.
	 */
	protected boolean processVerifyUser(OEValidationMessage message) {

		boolean isValid = false;
		Container parentContainer = confirmPanel.getParent();

		switch (OEViewLogUtil.verifyOwner(parentContainer, "username.password.order.entry.dialog.title")) {
		case 1:
			isValid = true;
			break;
		case -1:
			OEViewLogUtil.showErrorMessage("message.error.not.authorized");
			break;
		default:
			break;
		}

		return isValid;
	}

	/**
	 * Does nothing in this class; subclasses can override it.
	 */
	protected void processValidationFailure(BatchOrderValidator validator) {
	}

	/**
	 * Called on success from both confirmOrders and processValidationErrors; it is empty here so
	 * subclasses can override it.
	 */
	protected void processValidationSuccess(BatchOrderValidator validator) {
	}

	/**
	 * Hides the window holding the panel rather than disposing it; nothing happens if the panel is
	 * not inside a window.
	 */
	protected void closeView() {
		Window window = SwingUtilities.getWindowAncestor(confirmPanel);
		if (window != null) {
			window.setVisible(false);
		}
	}

	/**
	 * One SynchronizeMessageType instance, built from the panel's controller, is shared by all
	 * rows.
	 */
	private void configureOrderDecoration(List<OrderConfirmRow> orders) {

		// store message decorator doing order type changes
		OEMessageDecorator decorator = new SynchronizeMessageType(confirmPanel.getOrderController());

		for (OrderConfirmRow order : orders) {
			order.setMessageDecorator(decorator);
		}
	}

	/**
	 * Access the OrderConfirmPanel attached to this action.
	 * @return the confirmation panel
	 */
	public OrderConfirmPanel getConfirmPanel() {
		return this.confirmPanel;
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
		// Only event type 1 matters, matching the mask of 1 from getChangeTypeMask; the latch is
		// counted down only when it is set.
		if (event.isEventType(1) && this.subscribeLatch != null) {
			this.subscribeLatch.countDown();
		}
	}

	@Override
	public int getChangeTypeMask() {
		return 1;
	}

	/**
	 * Get latest order data for all orders in table, keyed by main order ID
	 */
	private HashMap<String, OrderConfirmRow> getLatestOrderDataMap() {
		// Returns null, not an empty map, when the panel has no parent table or no rows come back,
		// so callers must accept null.
		HashMap<String, OrderConfirmRow> newDataMap = null;
		OrderConfirmPanel confirmPanel = getConfirmPanel();

		@SuppressWarnings("unchecked")
		Optional<TMTable> tmTable = confirmPanel.getParentTable();

		if (tmTable.isPresent()) {
			List<OrderConfirmRow> newDataList = confirmPanel.getLatestOrderInfo(tmTable.get());

			if (newDataList != null && !newDataList.isEmpty()) {
				newDataMap = new HashMap<>();
				for (OrderConfirmRow row : newDataList) {
					// When main order IDs repeat, the first row wins; null rows are skipped.
					if (row != null && !newDataMap.containsKey(row.getMainOrderId())) {
						newDataMap.put(row.getMainOrderId(), row);
					}
				}
				// The list from getLatestOrderInfo is cleared once its rows are copied into the
				// map.
				newDataList.clear();
			}
		}
		return newDataMap;
	}

	/**
	 * Use the latest order data leaves before sending to server
	 * @param oldData
	 * @param newDataMap
	 */
	private void checkLatestOrderDataLeaves(OrderConfirmRow oldData, HashMap<String, OrderConfirmRow> newDataMap) {

		// Does nothing without a map or a row, and a row with no match in the map keeps its own
		// field.
		if (newDataMap == null || newDataMap.isEmpty() || oldData == null) {
			return;
		}

		OrderConfirmRow newer = newDataMap.get(oldData.getMainOrderId());
		if (newer != null) {
			// Copies field 37 from the newer row's forwarding message onto this row's forwarding
			// message.
			oldData.getForwardingMessage().replaceField(newer.getForwardingMessage().getField(37));
		}
	}

	// separate the logic of determining which orders to check to reduce duplicate code
	public static Predicate<OrderConfirmRow> IS_VALIDATE_POSITION = r -> {
		// True only when all four conditions hold: the exchange enforces positions, the order
		// message allows the check, feature 49 is on or the brand is SAC, and the row is not an
		// ignored replace. It reads getIsReplace, so setIsReplace must be called first.
		boolean isAGFeatEnabled = UserData.isFeatureEnabled(49);
		boolean isEnforcePosition = isEnforcePosition(r.getSymbolData());
		boolean isPositionCheck = OEUtil.isPositionCheckAllowed(r.getOrderMessage());
		// Under SAC, replace rows with trade type 5 or 2 skip the check unless the system property
		// positionCheckSellLongReplaces is true.
		boolean isIgnoreThisPosition = CompanyBrand.isSAC()
				&& !Boolean.getBoolean("positionCheckSellLongReplaces")
				&& (r.getOrderMessage().getTradeType() == 5
						|| r.getOrderMessage().getTradeType() == 2)
				&& r.getIsReplace();

		return isEnforcePosition && isPositionCheck && (isAGFeatEnabled || CompanyBrand.isSAC()) && !isIgnoreThisPosition;
	};

	private static boolean isEnforcePosition(SymbolData symbolData) {
		// With position-aware exchanges disabled, every exchange counts as enforced.
		return PositionAwareExchanges.isEnabled()
				? PositionAwareExchanges.enforcePositionOnExchange(symbolData)
				: true;
	}
}
