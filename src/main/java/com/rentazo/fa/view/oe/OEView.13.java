package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactListener;
import com.rentazo.fa.view.oe.marketImpact.MarketImpactParentFrame;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public abstract class OEView extends View
		implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener, OrderTypeFilter, PackVertically {
	protected static final ResourceHandler resources = Resource.getResource(IdeaLinkBundle.class);

	private static final String CANCEL_STR = resources.getResourceString("Cancel_Str");

	private OEMessageAccount currentAccount = null;

	protected DRManager drManager = null;

	protected LAFFocusLabel urgencyLabel = null;
	protected UrgencyComboBox urgencyComboBox = null;
	
	private static File lastExampleImportFile = null;

	static int DR_TIMER_DELAY;

	protected void doClearingBrokerOverride(NTarget target) {
		// Change tickets keep their own values. Only new tickets take the field from the target's
		// message.
		if (isChangeTicket() || target == null || target.getOEMessage() == null) {
			return;
		}
		final ClearingBrokerPanel cbp = getToolBar().getClearingBrokersPanel();
		if (cbp != null && cbp.isVisible()) {
			final OEField field = target.getOEMessage().findField(826);
			if (field != null) {
				final String clrBkr = field.getDisplayString();
				cbp.setSelectedClearingBroker(clrBkr);
			}
		}
	}

	protected void doSettleCcyOverride(NTarget target) {
		if (isChangeTicket() || target == null || target.getOEMessage() == null) {
			return;
		}
		final ActiveCurrencyComboBox settleCcyCB = getSettlementCcyCB();
		if (settleCcyCB != null) {
			final OEField field = target.getOEMessage().findField(1216);
			if (field != null) {
				final String settleCcy = field.getDisplayString();
				settleCcyCB.setSelectedCurrency(settleCcy);
			}
		}
	}

	protected void doSettlementTypeOverride(NTarget target) {
		if (isChangeTicket() || target == null || target.getOEMessage() == null) {
			return;
		}
		final EnumComboBox settleTypeCB = getSettlementTypeCB();
		if (settleTypeCB != null) {
			final OEField field = target.getOEMessage().findField(1302);
			if (field != null) {
				final int settleTypeVal = field.getDataAsInt();
				// An unrecognised value maps to null and leaves the current selection unchanged.
				final SettlementType settleType = SettlementType.fromValue(settleTypeVal);
				if (settleType != null) {
					settleTypeCB.setSelectedItem(settleType);
				}
			}
		}
	}

	protected void resetUrgencyDefaultSelection() {
		if (!OECustomTargetTicketDefs.isAllowTargetUrgency() || urgencyComboBox == null || isChangeTicket()) {
			return;
		}
		// Detach the DR listener while resetting the selection so the programmatic change does not
		// start a Destination Recommendations request. Reattach it afterwards.
		if (drManager != null) {
			urgencyComboBox.removeActionListener(drManager);
		}
		urgencyComboBox.resetDefaultSelection();
		if (drManager != null) {
			urgencyComboBox.addActionListener(drManager);
		}
	}

	/**
	 * The label is reset even on change tickets, although resetUrgencyDefaultSelection skips the
	 * selection there.
	 */
	protected void resetUrgencyStyleDefaults() {
		if (!OECustomTargetTicketDefs.isAllowTargetUrgency() || urgencyComboBox == null) {
			return;
		}

		resetUrgencyDefaultSelection();

		if (urgencyLabel != null) {
			urgencyLabel.setText("Urgency");
			urgencyLabel.setForeground(LAFSettings.getLabelFgColor());
		}
	}

	public void refreshDRViewState() {
		getDRInstance().refreshDRViewState();
	}

	/**
	 * Defaults to null. Views with a position combo box return it.
	 */
	public JComboBox getPositionCB() {
		return null;
	}

	public JComboBox getEquityPosCB() {
		return null;
	}

	public void fireMarketImpactDataChanged() {
		getDRInstance().fireMarketImpactDataChanged();
	}

	public void fireMarketImpactDataExpired() {
		getDRInstance().fireMarketImpactDataExpired();
	}

	public void triggerDRRequest() {
		getDRInstance().triggerDRRequest();
	}

	@Override
	public DestinationRecommendationsPanel getDRPanel() {
		return getDRInstance().getDRPanel();
	}

	/**
	 * Created lazily on first use. The constructor registers on urgencyComboBox only if the combo
	 * box already exists at that moment.
	 */
	public DRManager getDRInstance() {
		if (drManager == null) {
			drManager = new DRManager();
		}
		return drManager;
	}

	protected class DRManager implements ActionListener {
		private DestinationRecommendationsPanel drPanel = null;
		private DestinationRecommendations destinationRecommendations = null;
		private DRRequestTimer drRequestTimer = null;
		private OEView oeView = null;
		private boolean showDRPanel = false;
		private int lastSelectedSize = 0;

		DRManager() {
			oeView = OEView.this;
			drPanel = new DestinationRecommendationsPanel(oeView);
			destinationRecommendations = new DestinationRecommendations();
			drRequestTimer = new DRRequestTimer();
			drPanel.setVisible(showDRPanel);
			if (urgencyComboBox != null) {
				urgencyComboBox.addActionListener(this);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == urgencyComboBox && urgencyComboBox.isShowing()) {
				triggerDRRequest();
			}
		}

		/**
		 * After dispose the timer is null, so triggerDRRequest becomes a no-op.
		 */
		public void dispose() {
			if (urgencyComboBox != null) {
				urgencyComboBox.removeActionListener(this);
			}
			if (drPanel != null) {
				drPanel.dispose();
				drPanel = null;
			}
			if (drRequestTimer != null) {
				drRequestTimer.dispose();
				drRequestTimer = null;
			}
		}

		public void viewStyleChanged() {
			refreshDRViewState();
		}

		/**
		 * Only the visible view acts. When hidden, the panel is reset and the market impact data
		 * is cleared.
		 */
		public void refreshDRViewState() {
			if (!isCurrentOEView()) {
				return;
			}
			showDRPanel = DRUtils.showDRPanel(oeView);
			drPanel.setVisible(showDRPanel);
			oeView.packVerticallyLater();
			if (showDRPanel) {
				triggerDRRequest();
			} else {
				getDRPanel().resetPanel();
				clearMarketImpactData();
			}
		}

		private boolean isCurrentOEView() {
			return oeView.isVisible();
		}

		public DestinationRecommendationsPanel getDRPanel() {
			return drPanel;
		}

		/**
		 * Size, account and side events return early when the value has not changed since the last
		 * request. Every other event type always triggers a request. Account and side are tracked
		 * only for OEViewMini.
		 */
		public void handleDRCriteriaChange(int eventType) {
			// 4: size changed
			if (eventType == 4) {
				final int currentSelectedSize = oeView.getSizeField().getInteger();
				if (currentSelectedSize == lastSelectedSize) {
					return;
				}
				else {
					lastSelectedSize = currentSelectedSize;
				}
			}
			if (oeView instanceof OEViewMini) {
				final OEViewMini oeViewMini = (OEViewMini) oeView;

				// 2: account changed
				if (eventType == 2) {
					String currentSelectedAccountName = "";

					// Any failure while reading the account name is treated as an empty name. A
					// repeated failure therefore counts as the same account and does not
					// re-trigger.
					try {
						currentSelectedAccountName = oeViewMini.getAccountInfo().getAccountName();
					}
					catch (Exception e) {
						currentSelectedAccountName = "";
					}

					// Don't trigger the DR request again if the same account is selected again.
					if (currentSelectedAccountName.equalsIgnoreCase(oeViewMini.getLastSelectedAccountName())) {
						return;
					}

					oeViewMini.setLastSelectedAccountName(currentSelectedAccountName);
				}

				// 17: side changed
				if (eventType == 17) {
					final int currentSelectedSide = oeViewMini.getTradeType();
					if (currentSelectedSide == oeViewMini.getLastSelectedTradeType()) {
						return;
					}
					oeViewMini.setLastSelectedTradeType(currentSelectedSide);
				}
			}
			triggerDRRequest();
		}

		/**
		 * Debounces requests. While the timer is pending, each call pushes the request back by
		 * DR_TIMER_DELAY. Only the first call of a burst resets the panel and clears the market
		 * impact data.
		 */
		public void triggerDRRequest() {
			if (!isCurrentOEView() || drRequestTimer == null) {
				return;
			}

			if (drRequestTimer.isTimerRunning()) {
				drRequestTimer.restartTimer();
			}
			else {
				getDRPanel().resetPanel();
				clearMarketImpactData();
				drRequestTimer.startTimer();
			}
		}

		/**
		 * The request check runs here and again on the EDT, because the panel may issue a newer
		 * request before the Runnable runs.
		 */
		public void handleDRMessage(final OEMessage message) {
			if (!DRUtils.isSameDestRecommendRequest(message, drPanel)) {
				return;
			}
			final Runnable handleDRReply = () -> {
				if (DRUtils.isSameDestRecommendRequest(message, drPanel)) {
					DRUtils.handleDestinationRecommendations(message, destinationRecommendations);
					// Replies accumulate in destinationRecommendations. The panel is shown and
					// updated only when boolean field 65229 is present and true.
					final OEFieldBoolean lastMessageField = message.getBoolean(65229);
					if (lastMessageField != null && lastMessageField.getBoolean()) {
						if (DRUtils.showDRPanel(oeView)) {
							drPanel.setVisible(true);
							oeView.packVerticallyLater();
							drPanel.updateComponents(destinationRecommendations);
							drPanel.setExpirePanelTimer(destinationRecommendations.getExpiresInMsec());
							fireMarketImpactDataChanged();
						}
						else {
							drPanel.setVisible(false);
							oeView.packVerticallyLater();
						}
					}
				}
			};
			SwingUtilities.invokeLater(handleDRReply); // run on the EDT
		}

		private void clearMarketImpactData(){
			if (!isCurrentOEView()) {
				return;
			}

			final MarketImpactParentFrame parentFrame = getParentFrame();

			if (parentFrame != null) {
				if (destinationRecommendations != null) {
					destinationRecommendations.clear();
				}

				// With the panel hidden, listeners get the "not available" text instead of empty
				// data.
				if (showDRPanel) {
					MarketImpactListener.fireDataChanged(parentFrame, null);
				}
				else {
					MarketImpactListener.fireDataMessage(parentFrame, " Market Impact data not available for selected ticket style ");
				}
			}
		}

		public void fireMarketImpactDataExpired() {
			if (!isCurrentOEView()) {
				return;
			}

			final MarketImpactParentFrame parentFrame = getParentFrame();

			if (parentFrame != null) {
				if (destinationRecommendations != null) {
					destinationRecommendations.clear();
				}
				MarketImpactListener.fireDataExpired(parentFrame);
			}
		}

		public void fireMarketImpactDataChanged() {
			if (!isCurrentOEView()) {
				return;
			}

			if (showDRPanel) {
				final MarketImpactParentFrame parentFrame = getParentFrame();

				if (parentFrame != null) {
					if (destinationRecommendations != null) {
						// Expired recommendations are never published. A fresh request is
						// triggered instead.
						if (destinationRecommendations.isExpired()) {
							triggerDRRequest();
						}
						else {
							final List<List<String>> marketImpactData = DRUtils.getMarketImpactWidgetLists(destinationRecommendations);
							MarketImpactListener.fireDataChanged(parentFrame, marketImpactData);
						}
					}
					else {
						MarketImpactListener.fireDataChanged(parentFrame, null);
					}
				}
			}
			else {
				fireMarketImpactDataMessage(" Market Impact data not available for selected ticket style ");
			}
		}

		public void fireMarketImpactDataMessage(final String message) {
			if (!isCurrentOEView()) {
				return;
			}

			final MarketImpactParentFrame parentFrame = getParentFrame();

			if (parentFrame != null) {
				MarketImpactListener.fireDataMessage(parentFrame, message);
			}
		}

		/**
		 * Returns null when the main frame is not a MarketImpactParentFrame. All market impact
		 * notifications are skipped in that case.
		 */
		private MarketImpactParentFrame getParentFrame() {
			final MainFrame mainFrame = getMainFrame();

			if (mainFrame instanceof MarketImpactParentFrame) {
				return (MarketImpactParentFrame) mainFrame;
			}
			else {
				return null;
			}
		}

		/**
		 * Runs when the timer fires. Each failed precondition drops the request silently, with no
		 * retry.
		 */
		private void doDRRequest() {
			if (!isCurrentOEView() || !DRUtils.initDR(getOEView())) {
				return;
			}
			final OEMessage drFullMessage = drPanel.requestDestinationRecommendations();
			if (drFullMessage == null) {
				return;
			}

			// Get window Num...
			final int linkNum = getLinked();
			// A link number of 0 means the ticket is not linked to a window.
			if (linkNum == 0) {
				return; // bogus link
			}

			// Get symboldata...
			final SymbolData symbolData = getOrderSymbolData();
			if (symbolData == null) {
				return; // bogus symbol
			}
			
			// This local shadows the field of the same name and serves only as a null check.
			OEMessageAccount currentAccount = getAccountInfo();
			if(currentAccount == null) {
				return;
			}
			
			// cycler event map
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
					.windowNum(Integer.valueOf(linkNum)).drFullMessage(drFullMessage).symbolData(symbolData));
		}

		// delay timer so that when the user quickly cycles through the widget drop-downs, we don't generate lots of
		// Destination Recommendations requests.
		private class DRRequestTimer implements ActionListener {
			/**
			 * Single-shot timer. DR_TIMER_DELAY is read once at construction, so later changes to
			 * it do not affect existing timers. It is 0 if never assigned.
			 */
			Timer timer = null;

			public DRRequestTimer() {
				timer = new Timer(DR_TIMER_DELAY, this);
				timer.setRepeats(false);
				timer.setCoalesce(true);
			}

			public void startTimer() {
				timer.start();
			}

			public void restartTimer() {
				timer.restart();
			}

			public boolean isTimerRunning() {
				return timer.isRunning();
			}

			public void dispose() {
				timer.stop();
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				doDRRequest();
			}
		}
	}

	/**
	 * Changes the symbol focus of the ticket, for example from a cycler message.
	 * @param symbol the symbol string to focus on
	 */
	@Override
	public void setNextSymbol(String symbol) {
		setActiveSymbol(symbol);
	}

	private OEView getView() {
		return this;
	}

	public OECustomTicket getCustomTicket() {
		return null;
	}

	public String getCustomTicketKey() {
		// Null when the view has no custom ticket.
		final OECustomTicket customTicket = getCustomTicket();
		if (customTicket != null) {
			return customTicket.getTicketKey();
		}
		return null;
	}

	public void generateBasketImportTemplate() {
		if (this instanceof HasExampleImportTemplate) {
			final ArrayList<String> headerFields = new ArrayList<String>();
			final ArrayList<String> orderRowFields = new ArrayList<String>();
			final ArrayList<String> notesAndHints = new ArrayList<String>();
			final HasExampleImportTemplate hasTemplate = (HasExampleImportTemplate) this;
			hasTemplate.createBasketImportExample(headerFields, orderRowFields, notesAndHints);
			final StringBuilder headerBuilder = new StringBuilder();
			final StringBuilder orderBuilder = new StringBuilder();
			final StringBuilder textAreaBuilder = new StringBuilder();
			final StringBuilder notesAndHintsBuilder = new StringBuilder();

			for (String text : notesAndHints) {
				notesAndHintsBuilder.append(text).append("\n");
			}

			// Fields are paired by index only up to the shorter list. Extra headers or values are
			// dropped. Null entries become empty strings.
			for (int x = 0; x < headerFields.size() && x < orderRowFields.size(); x++) {
				String header = headerFields.get(x);
				if (header == null) {
					header = "";
				}
				else {
					header = header.trim();
				}
				String orderField = orderRowFields.get(x);
				if (orderField == null) {
					orderField = "";
				}
				else {
					orderField = orderField.trim();
				}
				textAreaBuilder.append(header).append(" = ").append(orderField).append("\n");
				if (headerBuilder.length() > 0) {
					headerBuilder.append(",");
					orderBuilder.append(",");
				}
				headerBuilder.append(header);
				orderBuilder.append(orderField);
			}

			final String headers = headerBuilder.toString();
			final String orderRow = orderBuilder.toString();

			// Rows are sized as one per field plus one per note, plus 10 for the titles and CSV
			// lines.
			final JTextArea area = new JTextArea(headerFields.size() + notesAndHints.size() + 10, 80);
			area.setLineWrap(false);
			area.append(textAreaBuilder.toString());
			area.append("\n");
			area.append("Notes and Hints\n");
			area.append("======================================================\n");
			area.append(notesAndHintsBuilder.toString() + "\n");
			area.append("CSV File Example\n");
			area.append("======================================================\n");
			area.append(headers + "\n");
			area.append(orderRow + "\n");
			area.setCaretPosition(0);
			area.setFont(LAFSettings.getThemeFont());

			final JScrollPane scrollpane = new JScrollPane(area);
			if (LAFSettings.isNimbusLookAndFeel()) {
				scrollpane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));
			}

			final Container parent = View.getParentILFrame(this).getFrame();
			final String saveToFile = resources.getResourceString("SaveToField");

			final int selection = JOptionPane.showOptionDialog(parent,
					scrollpane,
					"Example Import Fields",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.PLAIN_MESSAGE,
					null, new Object[] { saveToFile, CANCEL_STR }, saveToFile);

			// Index 0 is the save button. Cancel and closing the dialog (-1) both return here.
			if (selection != 0) {
				return;
			}

			// A remembered file that has been deleted or is not a regular file is forgotten, so
			// the dialog does not start from it.
			if (lastExampleImportFile != null) {
				if (!lastExampleImportFile.exists() || !lastExampleImportFile.isFile()) {
					lastExampleImportFile = null;
				}
			}

			final FileDialog fileDialog = new FileDialog(parent, lastExampleImportFile);
			final File file = fileDialog.doFileDialog();

			if (file != null) {
				FileWriter writer = null;
				try {
					// Remembered before writing, so it is kept even if the write fails.
					lastExampleImportFile = file;
					// false overwrites any existing file rather than appending to it.
					writer = new FileWriter(file, false);
					writer.write(headers + "\n");
					writer.write(orderRow + "\n");
					writer.close();
				}
				catch (Exception e) {
					if (writer != null) {
						try {
							writer.close();
						}
						catch (IOException e1) {
							// ignore close failure
						}
					}
					JOptionPane.showMessageDialog(parent,
							"File Error - Unable to save file.\n\n " + e.getMessage(),
							"File Error",
							JOptionPane.ERROR_MESSAGE);
					e.printStackTrace();
				}
			}

			// Logged whenever save was chosen, even if the file dialog was cancelled or the write
			// failed.
			StringOut.println("Create Example Basket File Import Template\n" + headers + "\n" + orderRow);
		}
	}

	public void generateRESTImportTemplate() {
		if (this instanceof RESTExampleImportTemplate) {
			final RESTExampleImportTemplate hasTemplate = (RESTExampleImportTemplate) this;
			hasTemplate.generateOrderMessageOnly(new RequestCompleteListener<OEMessage>() {
				@Override
				public void handleRequestComplete(OEMessage orderMessage, int ccode) {
					// The completion code is ignored. The JSON is generated from whatever message
					// is returned.
					RESTExampleUtil.generateJSONFromOEMessage(orderMessage, View.getParentILFrame(OEView.this).getFrame());
				}
			});
		}
	}

	/**
	 * The Bloomberg alternate ID is used only when the portfolio's default symbology is "BLT" and
	 * the ID is non-empty. Otherwise the display symbol is used, or the placeholder "symbol". The
	 * hint is added only when Bloomberg is not used.
	 */
	public void addImportTemplateSymbolAndExchange(List<String> header,
			List<String> order,
			List<String> notesAndHints) {
		String symbol = null;
		String bloombergSymbol = null;
		boolean useBloomberg = false;

		final SymbolData symbolData = getOrderSymbolData();

		if (symbolData != null) {
			symbol = symbolData.getDisplaySymbolString(false);
			final PortfolioData portfolio = UserData.getMasterUser().getPortfolio();
			if (portfolio != null) {
				final String symbologyId = portfolio.getDefaultSymbology();
				if ("BLT".equalsIgnoreCase(symbologyId)) {
					bloombergSymbol = symbolData.getAlternateID(symbologyId);
					if (bloombergSymbol != null && bloombergSymbol.length() > 0) {
						useBloomberg = true;
					}
				}
			}
		}

		if (symbol == null) {
			symbol = "symbol";
		}

		header.add(OEBasketFieldBundle.SYMBOL_TITLE);
		if (useBloomberg) {
			order.add(bloombergSymbol);
		}
		else {
			order.add(symbol);
		}

		if (!useBloomberg) {
			notesAndHints.add("You can use Bloomberg symbols to avoid conflicts for symbols on multiple exchanges.");
		}
	}

	public void addImportTemplateOptionSymbolFields(List<String> header,
			List<String> order,
			List<String> notesAndHints) {
		// These notes are added even when the method returns early for a non-option symbol.
		notesAndHints.add("If you specify the full option string in the Symbol field, you can omit the Underlier, ExpireDate, StrikePrice, Call/Put, and Option Type fields.");

		notesAndHints
				.add("If you specify the Underlier, ExpireDate, StrikePrice, Call/Put, and Option Type fields, the Symbol field must be present but can be empty.");

		notesAndHints.add("If the Option Type (Standard, Mini, Weekly, etc) field is not specified it will default to Standard.");

		String symbol = null;
		String underlier = null;
		String expireDate = null;
		String strikePrice = null;
		String callPut = null;
		String optionType = null;
		OptionData optionData = null;

		final SymbolData symbolData = getOrderSymbolData();

		if (symbolData != null) {
			// Non-option symbols add no header or value columns.
			if (!symbolData.isAnyOption()) {
				return;
			}
			// With no symbol data, symbol stays null. generateBasketImportTemplate turns it into
			// an empty Symbol column, which the note above permits.
			symbol = symbolData.getDisplaySymbolString(false);
			// 3868: option data attribute
			final OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
			if (optionDataAD != null) {
				optionData = (OptionData) optionDataAD.getValue();
			}
			if (optionData != null) {
				final SymbolData sd = optionData.getUnderlierSymbolData();
				if (sd != null) {
					underlier = sd.getDisplaySymbolString(false);
				}
				expireDate = OptionData.getExpireDayOEString(optionData.getExpireDate());
				strikePrice = optionData.getStrikePriceString();
				if (optionData.isCall()) {
					callPut = "CALL";
				}
				else {
					callPut = "PUT";
				}

				final int optype = optionData.getOptionType();
				optionType = OptionTypeAD.findOptionTypeString(optype);
			}
		}

		// Placeholders fill any value that could not be read, so every header always gets a
		// matching value.
		if (underlier == null) {
			underlier = "underlier";
		}

		if (expireDate == null) {
			// The placeholder shows the expected date layout, for example 20240119 for 19 January
			// 2024.
			expireDate = "yyyyMMdd";
		}

		if (strikePrice == null) {
			strikePrice = "strike";
		}

		if (callPut == null) {
			callPut = "CALL or PUT";
		}

		if (optionType == null) {
			optionType = "Standard";
		}

		header.add(OEBasketFieldBundle.SYMBOL_TITLE);
		order.add(symbol);

		header.add(OEBasketFieldBundle.UNDERLIER_STRING);
		order.add(underlier);

		header.add(OEBasketFieldBundle.EXPIRE_DATE_STRING);
		order.add(expireDate);

		header.add(OEBasketFieldBundle.STRIKE_PRICE_STRING);
		order.add(strikePrice);

		header.add(OEBasketFieldBundle.CALL_PUT_STRING);
		order.add(callPut);

		header.add(OEBasketFieldBundle.OPTION_TYPE_STRING);
		order.add(optionType);
	}

}
