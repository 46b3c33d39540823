package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeLink;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants,
	SymbolTextFieldChangedListener, OKButtonNotifier, PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
	HasExampleImportTemplate, RESTExampleImportTemplate {

	protected final OrderTypeComboBox		jcbOrderType		= new OrderTypeComboBox(this);

	protected final AlgoStrategyComboBox	jcbSubDestination	= new StrategyComboBox();

	protected final SpinnerSkin.StyledSizeSpinner			jtfSize					= SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);

	protected final SpinnerSkin.StyledPriceSpinner			jtfLimitPrice			= SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

	protected final SpinnerSkin.StyledPriceSpinner			jtfLimitPriceBuy		= SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

	protected final SpinnerSkin.StyledPriceSpinner			jtfLimitPriceSell		= SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);

	protected final SpinnerSkin.StyledINCASpinner			jtfReserve				= SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);
	protected final LAFFocusCheckBox						jcbReserve				= new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);

	// pegPrice fields
	protected final JComboBox								jcbPegging				= new JComboBox();
	protected final PriceIncrementEditor					jtfPegOffset			= new PriceIncrementEditor(false, 4);

	protected final INCAIncrementMinFillEditor				jtfMinFill				= new INCAIncrementMinFillEditor();

	protected final OETermComboBox							jcbExpire				= new OETermComboBox(this);

	protected final LAFFocusCheckBox						jcbDiscrQty				= new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
	protected final SizeIncrementEditor						jtfDiscrQty				= new SizeIncrementEditor(5);

	protected final LAFFocusCheckBox						jcbPrefMM				= new LAFFocusCheckBox(OrderEntryStrings.PREF_MM_STRING);
	protected final JLabel									jlDisplayPrice			= new LAFFocusLabel(OrderEntryStrings.DISPLAY_PRICE_STRING);
	protected final JTextField								jtfPrefMM				= new JTextField();
	protected final PriceIncrementEditor					jtfDisplayPrice			= new PriceIncrementEditor(false, 6);

	protected OrderMktValueFields							orderMktValueFields		= new OrderMktValueFields(this);

	protected ShortLocateFields								shortLocateFields		= new ShortLocateFields();

	protected NotionalValueField							notionalValueField		= new NotionalValueField(this);

	// order type that was selected when the destination was cleared
	private Object											oldOrderType			= null;

	PretradeSizeLink										pretradeSizeLink;

	/**
	 * Codes 2 and 3 count as stop, and a null order type is not a stop.
	 */
	private boolean isStopOrderType(OEFieldOrderType orderType) {	
		boolean isStop = false;
		if (orderType != null) {
			switch (orderType.getInteger()) {
			case 2:
			case 3:
				isStop = true;
				break;
			default:
				break;
			}
		}
		return isStop;
	}
	
	/**
	 * Only code 24 counts as peg, and null is not a peg.
	 */
	private boolean isPegOrderType(OEFieldOrderType orderType) {		
		boolean isPeg = false;
		if (orderType != null) {
			switch (orderType.getInteger()) {
			case 24:
				isPeg = true;
				break;
			default:
				break;
			}
		}
		return isPeg;
	}

	@Override
	public void packVertically() {
		super.packVertically();
	}

	/**
	 * Grows the parent dialog or ILFrame to its preferred size but never shrinks it, and only on
	 * the axes whose flag is set. For example, a 400x300 dialog with a preferred size of 450x280
	 * and both flags set becomes 450x300. It returns the size before any resize, or null when the
	 * view is hidden, not resizable, a montage, or has no parent.
	 */
	protected Dimension packIfLarger(boolean checkWidth, boolean checkHeight) {
		// find and resize parent if exists
		// if the parent dialog has not yet been shown, don't try to adjust the size

		if (!isVisible()) {
			return null;
		}

		Dimension orig = null;
		// make sure any other changes are applied before resizing
		validate();

		if (shouldResizeView() && !isOEMontage()) {
			JDialog dialog = View.getParentDialog(this);
			if (dialog != null) {
				boolean resize = false;
				orig = dialog.getSize();
				int width = orig.width;
				int height = orig.height;
				Dimension pref = dialog.getPreferredSize();

				if (width < pref.width && checkWidth) {
					resize = true;
					width = pref.width;
				}
				if (height < pref.height && checkHeight) {
					resize = true;
					height = pref.height;
				}

				if (resize) {
					dialog.setSize(width, height);
				}
			} else { // try ILFrame
				ILFrame frame = getParentILFrame();
				if (frame != null) {
					boolean resize = false;
					orig = frame.getSize();
					int width = orig.width;
					int height = orig.height;
					Dimension pref = frame.getPreferredSize();

					if (width < pref.width && checkWidth) {
						resize = true;
						width = pref.width;
					}
					if (height < pref.height && checkHeight) {
						resize = true;
						height = pref.height;
					}

					if (resize) {
						frame.setSize(width, height);
					}
				} // if frame != null 
			} // else
		}
		repaint();
		return orig;
	}

	/**
	 * Unlike packIfLarger, this tries the ILFrame before the dialog, and pack may shrink the
	 * window as well as grow it.
	 */
	@Override
	protected void pack() {

		if (!isVisible()) {
			return;
		}

		if (shouldResizeView() && !isOEMontage()) {
			// try ILFrame
			ILFrame frame = getParentILFrame(this);
			if (frame != null) {
				frame.pack();
			} else { // if not, try dialog
				JDialog dialog = getParentDialog(this);
				if (dialog != null) {
					dialog.pack();
				} 
			}
		}
	}

	// internal classes


	class PeggingActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			OEFieldDestination dest = getSelectedDestination();
			boolean isInca = false;
			boolean isInet = false;

			if (dest != null) {
				isInca = destinationIs(dest, 3);
				isInet = destinationIs(dest, 8);
			}

			// Display price is turned off for every non-isInca destination on each pegging action.
			// Only WinPeg turns it back on below.
			if (!isInca) { // check for Inca
				ViewUtil.setEnabledComponent(jlDisplayPrice, false);
				ViewUtil.setEnabledComponent(jtfDisplayPrice, false);
			}

			Object obj = e.getSource();

			// When isInet is true, the peg offset keeps whatever state it already had.
			if (obj instanceof JComboBox && !isInet) { // nothing to update for INET
				JComboBox cb = (JComboBox)obj;
				Object itemObj = cb.getSelectedItem();

				if (itemObj instanceof String) {
					String item = (String)itemObj;

					boolean enable = (jcbPegging.isEnabled() && !(item.equals(OrderEntryStrings.NONE_STRING)));
					ViewUtil.setEnabledComponent(jtfPegOffset, enable);

					if (item.equals("WinPeg")) { // WinPeg enables the display price
						ViewUtil.setEnabledComponent(jlDisplayPrice, true);
						ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
					}
					else if (item.equals("Market")) {
						// Market overrides the enable set above and keeps the offset off when the
						// destination is 3.
						ViewUtil.setEnabledComponent(jtfPegOffset, (jcbPegging.isEnabled() && !destinationIs(3)));	
					}
				}
			}
		} // actionPerformed
	} // inner class PeggingActionListener

	// update order fields when sub destination changes
	class SubDestinationListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {

			String strategyName = jcbSubDestination.getSelectedStrategyName();	// InternalName
			String strategyDisplayName = jcbSubDestination.getSelectedStrategyDisplayName();
			OEFieldDestination dest = getSelectedDestination();

			// Branches here compare display names, so changing a strategy's display text changes
			// which fields get enabled. The internal name is used only for the broker settings
			// panel.
			if (destinationIs(dest, 3)) {
				// MM does not apply to INCA regardless of strategy
				ViewUtil.setEnabledComponent(jcbPrefMM, false);
				ViewUtil.setEnabledComponent(jtfPrefMM, false);

				// special case for sub destinations
				if ("Cross".equals(strategyDisplayName)) {
					jcbExpire.setSelectedItem("GTC");
				} else	if ("SelectNet".equals(strategyDisplayName)) {
					if (dest != null) {
						ViewUtil.setEnabledComponent(jcbPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jtfPrefMM, dest.allows(1));
					}
				} else if ("AMI".equals(strategyDisplayName))	{
					updateIncaPegging(dest);
				} else { // update pegging fields
					updatePegging(dest);
				} // if SelectNet or AMI
			} else {
				if (destinationIs(dest, 2)) {
					// 35 is used when no order type is selected, so pegging stays disabled and the
					// order-type-1 check below cannot match.
					int orderType = 35;
					Object itemObj = jcbOrderType.getSelectedItem();
					if (itemObj instanceof OEFieldOrderType) {
						orderType = ((OEFieldOrderType)itemObj).getInteger();
					}

					// pegging only for peg orders
					ViewUtil.setEnabledComponent(jcbPegging, (orderType == 24));

					if (dest != null) {
						ViewUtil.setEnabledComponent(jcbPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jtfPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jcbReserve, dest.allows(1024));
						ViewUtil.setEnabledComponent(jtfReserve, dest.allows(1024));
						// Discretion always starts off for this destination. Only Brut-Out with
						// order type 1 can turn it back on.
						ViewUtil.setEnabledComponent(jcbDiscrQty, false);
						ViewUtil.setEnabledComponent(jtfDiscrQty, false);
					}

					if (isListed()) {
						if ("DOT".equals(strategyDisplayName)) {
							ViewUtil.setEnabledComponent(jcbReserve, false);
							ViewUtil.setEnabledComponent(jtfReserve, false);
						}
					} else {
						if ("Brut-Out".equals(strategyDisplayName)) { // update only discretion qty
							if (orderType == 1 && dest != null) {
								ViewUtil.setEnabledComponent(jcbDiscrQty, dest.allows(32768));
								ViewUtil.setEnabledComponent(jtfDiscrQty, dest.allows(32768));
							}
						} else if ("Through".equals(strategyDisplayName)) {
							// always enable MM
							ViewUtil.setEnabledComponent(jcbPrefMM, true);
							ViewUtil.setEnabledComponent(jtfPrefMM, true);
						} else if ("Hunter".equals(strategyDisplayName)) {
							// no reserve for Hunter
							ViewUtil.setEnabledComponent(jcbReserve, false);
							ViewUtil.setEnabledComponent(jtfReserve, false);
						}
					}
				} else {
					// any other destination, enable MM
					if (dest != null) {
						ViewUtil.setEnabledComponent(jcbPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jtfPrefMM, dest.allows(1));
					}
				}
			}

			// This runs after every branch, so it has the last say on the reserve fields set
			// above.
			updateReserve(dest, true);
			updateBrokerStrategySettingsPanel(dest, strategyName);
		}
	}

	/**
	 * Custom-destination state is reset first. A String item other than NONE names a custom
	 * destination, and its parent is then used as the destination.
	 */
	private void doDestinationChanged(DestinationComboBox destinationComboBox) {
		isCustomDest = false;
		isViewableParams = true;
		OEFieldDestination dest = null;
		setIsUserDestOutOfSyncChecked(false);
		Object selectedItem = destinationComboBox.getSelectedItem();
		if (selectedItem instanceof OEFieldDestination) {
			dest = (OEFieldDestination)selectedItem;
		} else if (selectedItem instanceof String) {
			if (OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
				if (jcbOrderType.getSelectedItem() != null) {
					// The old order type is kept only when one is selected, so an empty combo does
					// not wipe an order type saved by an earlier clear.
					oldOrderType = jcbOrderType.getSelectedItem();
				}
				clearDestinationRelatedFields();
			} else {
				initCustomDest((String)selectedItem);
				dest = customDestParent;
			}
		}

		if (dest != null) {
			// Prices are captured before the update calls so they can be compared with the texts
			// those calls leave behind.
			String origPriceText = jtfLimitPrice.getText();
			String origPriceTextBuy = jtfLimitPriceBuy.getText();
			String origPriceTextSell = jtfLimitPriceSell.getText();

			if (FeatureData.useClearingBroker()) {
				getToolBar().updateClearingBrokers(getAccountInfo(),
						defaultBrokerRequiredByDestination(dest.getDisplayString()), true);
			}

			updateReserve(dest, false);
			updateOrderType(dest);
			updatePegging(dest);
			updateMM(dest);
			updateDiscretion(dest);
			updateMinQty(dest);
			updateDisplay(dest);
			updateProactive(dest);
			updateSolicited();
			updateDisplayRange(dest);
			updatePriority(dest);
			updateSessions(dest);
			updateDisplayPrice(dest);

			OrderEntryDefaults localDefaults = getDefaults();
			// Cycling defaults to true when the property is absent.
			boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
			updateSubDestinations(cycleDefaults);
			updateExpire(dest, jcbExpire);
			updateSpecialHandlingInstructions(dest, false);
			populateSubAccountCombo();
			orderTypeChanged();

			// These are read before the price base is reset. A price is restored only when both
			// texts start with a digit and differ. For example, "10.25" changed to "10" is put
			// back, but a change to or from "MKT" is kept.
			String tempText = jtfLimitPrice.getText();
			String tempTextBuy = jtfLimitPriceBuy.getText();
			String tempTextSell = jtfLimitPriceSell.getText();
			setPriceIncrementsPriceBase();

			// keep the numeric prices entered before the destination change
			if (Util.isNotEmpty(tempText) && Util.isNotEmpty(origPriceText) && Character.isDigit(tempText.charAt(0))
					&& Character.isDigit(origPriceText.charAt(0)) && !tempText.equals(origPriceText)) {
				jtfLimitPrice.setText(origPriceText);
			}
			if (Util.isNotEmpty(tempTextBuy) && Util.isNotEmpty(origPriceTextBuy)
					&& Character.isDigit(tempTextBuy.charAt(0)) && Character.isDigit(origPriceTextBuy.charAt(0))
					&& !tempTextBuy.equals(origPriceTextBuy)) {
				jtfLimitPriceBuy.setText(origPriceTextBuy);
			}
			if (Util.isNotEmpty(tempTextSell) && Util.isNotEmpty(origPriceTextSell)
					&& Character.isDigit(tempTextSell.charAt(0)) && Character.isDigit(origPriceTextSell.charAt(0))
					&& !tempTextSell.equals(origPriceTextSell)) {
				jtfLimitPriceSell.setText(origPriceTextSell);
			}

			// This runs after the restore, so the market check sees the prices the user entered.
			checkIfLimitPriceShouldBeMarket();
			notifyPlugins(this, new AutoPluginActionEvent(this, 6, dest));
			setDestDefaultSubAccount();
			shortLocateFields.setAccount(getAccountInfo());
		}
	}

	class DestinationActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			// Destination events are ignored while listenToDestinationChanges is false.
			if (obj instanceof DestinationComboBox && listenToDestinationChanges) {
				doDestinationChanged((DestinationComboBox)obj);
			}
		}
	}

	@Override
	protected void notifyPlugins(OEView source, AutoPluginActionEvent event) {
		// A null event is dropped before the superclass sees it.
		if (event == null) {
			return;
		}
		super.notifyPlugins(source, event);

		int eventType = event.getEventType();
		if (eventType == 1) {
			orderMktValueFields.setSymbolData(getSymbolData());
			notionalValueField.setSymbolData(getSymbolData());
			shortLocateFields.symbolChanged();
			cycleDestRecommendMessage(eventType);
			cycleAccountMessage();
			cycleIOISide();
			updatePMSComplianceOrderPlugin();
		}
		else if (eventType == 2) {
			cycleDestRecommendMessage(eventType);
			cycleAccountMessage();
		}
		else if (eventType == 5) {
			orderMktValueFields.updateSummary();
			// Exceptions are printed instead of thrown, so the compliance update below still runs.
			try {
				notifyAlgoStrategyPrice();
			} catch (Exception e) {
				e.printStackTrace();
			}
			updatePMSComplianceOrderPlugin();
		}
		else if (eventType == 4) {
			orderMktValueFields.updateSummary();
			notionalValueField.updateNotionalValueFromSize();
			try {
				if (eventType == 4) {
					shortLocateFields.sizeChanged();
					notifyAlgoStrategyQuantity();
					cycleDestRecommendMessage(eventType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			updatePMSComplianceOrderPlugin();
		}
	} // notifyPlugins

	private void notifyAlgoStrategyValues() {
		notifyAlgoStrategyOrderType();
		notifyAlgoStrategyQuantity();
		notifyAlgoStrategyPrice();
	}

	// in order to keep algo strategy plugin updated of current tab
	// notify of order type, qty and price changes
	private void notifyAlgoStrategyOrderType() {
		Object itemObj = jcbOrderType.getSelectedItem();
		if (itemObj instanceof OEFieldOrderType) {
			int orderType = ((OEFieldOrderType)itemObj).getInteger();
			setAlgoStrategyOrderType(orderType);
		}
	}

	private void notifyAlgoStrategyQuantity() {
		// The cast drops the fraction, so 150.9 is sent as 150.
		setAlgoStrategyOrderQuantity((int)jtfSize.getDouble());
	}

	private void notifyAlgoStrategyPrice() {
		try {
			String strPrice = jtfLimitPrice.getText();
			double dblPrice = jtfLimitPrice.getDouble();

			Double price = null;
			// "MKT" sends a null price. Any other text is rounded using the display price base.
			// Failures are printed and no price is sent.
			if ("MKT".equals(strPrice)) {
				price = null;
			} else {
				price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
			}

			setAlgoStrategyOrderPrice(price);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class SizeDocListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			handleEvent();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			handleEvent();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
		}

		private void handleEvent() {
			if (!jtfSize.isCommitting()) { // skip while the spinner is committing its value
				isSizeBeingEdited = true;

				// A reserve larger than the new size is reset to 0, and its maximum is left
				// unchanged. For example, size 500 with reserve 800 gives reserve 0, while size
				// 1000 with reserve 200 caps the reserve at 1000.
				if (jtfSize.getInteger() < jtfReserve.getInteger()) {
					jtfReserve.setValue(0.0); // reset reserve value
				} else {
					jtfReserve.setMaximum(jtfSize.getInteger());
				}

				// Min fill can never exceed the order size.
				jtfMinFill.setMaximum(jtfSize.getInteger());
				// Plugins are notified later on the event queue, after this document event
				// finishes. The size is read again at that time.
				SwingUtilities.invokeLater(new SizeChangedNotifier());

				if (pretradeSizeLink != null) {
					pretradeSizeLink.setSize(OrderEntryView.this, jtfSize.getInteger());
				}
				isSizeBeingEdited = false;
			}
		}
	}

	/********
	 * PretradeSizeInterface
	 ********/
	@Override
	public void setPretradeSizeLink(PretradeSizeLink link) {
		pretradeSizeLink = link;
	}

	@Override
	public void removePretradeSizeLink() {
		pretradeSizeLink = null;
	}
 
	@Override
	public void setPretradeOrderSize(final int size) {
		// update size spinner on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jtfSize.setValue(Integer.valueOf(size));
			}
		});
	}

	private AtomicBoolean pretradeAlertFired = new AtomicBoolean(false);

	@Override
	public void notifyOKButton() {
		// The send buttons follow whatever allowAlgoEnableSendButton returns.
		boolean enable = allowAlgoEnableSendButton();
		enableSendButtons(enable);
	}

	class SizeChangedNotifier implements Runnable {	
		@Override
		public void run() {
			// The source is the size spinner, and the value is the size's double as text, e.g.
			// "100.0".
			AutoPluginActionEvent autoPluginActionEvent = 
					new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize.getDouble()));
			notifyPlugins(OrderEntryView.this, autoPluginActionEvent);
		}
	}
}
