package com.rentazo.fa.view.oe.pairsNew;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsScriptData;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.oe.algo.fixatdl.AlgoStrategyViewPairsXml;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.ExchangeCode;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants, LinkButtonChangedListener, ChangeListener {

    private PairsTicketPrefs prefs = null;

    private ReferenceIDPanel refIDPanel = null;

    private final PairsViewParams origViewParams;

    private final PairsScriptData pairsRuleData = new PairsScriptData();

    /**
     * One leg of the pair ticket, with a zero-based legIndex. It holds the leg's side toggle,
     * symbol, size, order type and algo fields, plus the side codes and allowed side lists used
     * for setup and for unwind.
     */
    public class LegInfo {
        private final int legIndex;
        private final int legSetupSide;
        private final int legUnwindSide;
        private LAFOrderColors.SideEnum[] setupSides;
        private LAFOrderColors.SideEnum[] unwindSides;
        private AtomicBoolean isDisposed = new AtomicBoolean(false);

        public LegInfo(int legIndex, int legSetupSide, int legUnwindSide, LAFOrderColors.SideEnum[] setupSides, LAFOrderColors.SideEnum[] unwindSides) {
            this.legIndex = legIndex;
            this.legSetupSide = legSetupSide;
            this.legUnwindSide = legUnwindSide;
            this.setupSides = setupSides;
            this.unwindSides = unwindSides;
            // A zero-based index gives a one-based label: legIndex 0 becomes "Leg 1". Every
            // validation error for this leg starts with this label.
            legNumString = "Leg " + (legIndex + 1);
            sideToggle = new SideToggleButton(setupSides);
            // The fields declared below are initialised before this constructor body runs, so
            // symbolField and sizeField already exist here.
            symbolField.setLegInfo(legIndex, "Symbol");
            sizeField.setLegInfo(legIndex, "Size");

            // legNumString must be set before this line, because it is passed to the price
            // component.
            orderTypePrice = new OrderTypeLimitPrice(legIndex, legNumString, this);

            legSymbolManager = new LegSymbolManager(this);

            // legAlgoFields is created here. It must exist before anything loads, saves or
            // disposes, and addListeners and setComponentNames need sideToggle from above.
            initComponents();
            addListeners();
            setComponentNames();
        }

        public void updateSideAfterSend(int side, String shortLocate){
            if (isTargetTicket()) {
                sideToggle.setTargetSide(side);
            } else {
                sideToggle.setSideAfterSend(side);
            }

            shortLocateField.setSide(side);
            // A short locate is applied only for sell short (isSellShort checks the same code).
            if (side == 3) {
                shortLocateField.setShortLocate(shortLocate);
            }
        }

        private String legNumString = null;

        private SideToggleButton sideToggle = null;

        private final ShortLocateField shortLocateField = new ShortLocateField();

        private final SymbolField symbolField = new SymbolField();
        private final SymbolExchangeField symbolExchangeField = new SymbolExchangeField();

        private final SpinnerSkin.StyledSizeSpinner sizeSpinner = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
        private final FieldWrapper sizeField = new FieldWrapper(sizeSpinner);

        private OrderTypeLimitPrice orderTypePrice = null;

        private final SymbolCurrencyField symbolCurrencyField = new SymbolCurrencyField();

        private AlgoFields legAlgoFields = null;

        private LegSymbolManager legSymbolManager = null;
        private SymbolData legSymbolData = null; // symbol data from subscription mgr
        private String legSubscribeSymbolString = null; // active subscribe string
        private String legSymbolText = null; // actual symbol text, user entered or pairs order when loading
        private int legSubscribeErrorCode = 0;

        private void initComponents() {
            sizeField.setEnableCommit(false);

            legAlgoFields = new AlgoFields(legIndex);
        }

        private void setComponentNames() {
            // Names follow a one-based leg number; legIndex 0 gives "leg1.field.sideToggle".
            sideToggle.setName("leg" + (legIndex + 1) + ".field.sideToggle");
            symbolField.setName("leg" + (legIndex + 1) + ".field.symbol");
            sizeField.setName("leg" + (legIndex + 1) + ".field.size");
            shortLocateField.getShortLocateField().setName("leg" + (legIndex + 1) + ".field.shortLocate");
        }

        public void dispose() {
            // compareAndSet makes the teardown run at most once, even if dispose is called again
            // or from two threads.
            if (isDisposed.compareAndSet(false, true)) {
                legSymbolManager.dispose();
                sideToggle.dispose();
                symbolField.dispose();
                sizeField.dispose();
                orderTypePrice.dispose();
                legAlgoFields.dispose();

                legSymbolData = null;
                legSubscribeSymbolString = null;
            }
        }

        public void updateVisibleLegFields() {
            // Only parameters that name a specific leg usage are changed; all other algo fields
            // keep their current visibility. Buy and sell usage is matched against this leg's
            // side, and usage one and two against legIndex 0 and 1.
            for (String legFieldName : legFieldNames) { // UI fields
                FieldWrapper algoField = legAlgoFields.getAlgoField(legFieldName);
                if (algoField != null) {
                    ParameterT ourParameter = algoField.getParameter();
                    if (ourParameter != null && ourParameter.isSpecificLegUsage()) {
                        if (ourParameter.isLegUsageBuy() && this.isBuySide()) { // this one is buy usage, leg is buy side, make it visible
                            algoField.setFieldVisible(legFieldName, true);
                        }
                        if (ourParameter.isLegUsageBuy() && this.isSellSide()) { // this one is buy usage, leg is sell side, make it invisible
                            algoField.setFieldVisible(legFieldName, false);
                        } else if (ourParameter.isLegUsageSell() && this.isSellSide()) { // this one is sell usage, leg is sell side, make it visible
                            algoField.setFieldVisible(legFieldName, true);
                        } else if (ourParameter.isLegUsageSell() && this.isBuySide()) { // this one is sell usage, leg is buy side, make it invisible
                            algoField.setFieldVisible(legFieldName, false);
                        } else if (ourParameter.isLegUsageOne() && this.legIndex == 0) {
                            algoField.setFieldVisible(legFieldName, true);
                        } else if (ourParameter.isLegUsageOne() && this.legIndex == 1) {  // this one is leg 1 usage, leg is the second leg, make it not visible
                            algoField.setFieldVisible(legFieldName, false);
                        } else if (ourParameter.isLegUsageTwo() && this.legIndex == 1) {
                            algoField.setFieldVisible(legFieldName, true);
                        } else if (ourParameter.isLegUsageTwo() && this.legIndex == 0) { // this one is leg 2 usage, leg is the first leg, make it not visible
                            algoField.setFieldVisible(legFieldName, false);
                        } else {
                            algoField.setFieldVisible(legFieldName, true);
                        }
                    }
                }
            }
        }

        public int getLegIndex() {
            return legIndex;
        }

        public void saveLayout(String persistenceKey, SettingsData data) {

        }

        public void loadLayout(String persistenceKey, SettingsData data) {
        }

        /**
         * A subscribed SymbolData on the pair wins. Otherwise the subscribe string is used, and
         * failing that the plain symbol. With a null pair the symbol, size and algo fields are
         * left alone, but side and order type still load.
         */
        void loadFromMonitoredPair(MonitoredPair mPair) {
            if (mPair != null) {
                SymbolData sd = mPair.getLegSymbolData(legIndex);
                if (sd != null) {
                    legSymbolManager.subscribe(sd.getSubscribedSymbolString());
                } else {
                    String symbol = mPair.getSymbolSubscribeString(legIndex);
                    if (symbol == null) {
                        symbol = mPair.getSymbol(legIndex);
                    }
                    setSymbolText(symbol);
                }
            }

            // A target ticket keeps the side it already has; other tickets reset to the setup
            // side.
            if (!isTargetTicket()) {
                sideToggle.setSide(legSetupSide);
                shortLocateField.setSide(sideToggle.getSide());
            }

            if (mPair != null) {
                // Normal and click-trade tickets load the saved size. Change and target tickets
                // never do. A resend ticket loads it only after its initial load has completed.
                boolean loadLegSize = false;
                if (isNormalTicket() || isClickTradeTicket()) {
                    loadLegSize = true;
                } else if (isChangeTicket()) {
                    loadLegSize = false; // can't change leg size
                } else if (isTargetTicket()) {
                    loadLegSize = false;
                } else if (isResendTicket()) {
                    if (!isInitialTicketLoadComplete()) {
                        loadLegSize = false; // leg size is not loaded during the initial ticket load
                    } else {
                        loadLegSize = true;
                    }
                }
                if (loadLegSize) {
                    // The "Size" attribute is written as an Integer by saveToMonitoredPairPrivate,
                    // so the cast matches.
                    Integer size = (Integer) mPair.getAttribute(legIndex, "Size");
                    if (size != null) {
                        sizeField.setValueQuietly(size);
                    }
                }
            }
            // This is called even when mPair is null.
            orderTypePrice.loadFromMonitoredPair(mPair);

            if (mPair != null) {
                legAlgoFields.loadFromMonitoredPair(mPair);
            }

            updateBuySellState();
        }

        void loadAlgoFieldsIfStillPresent(MonitoredPair prevPair) {
            legAlgoFields.loadAlgoFieldsIfStillPresent(prevPair);
        }

        void saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat) {
            saveToMonitoredPairPrivate(mPair, saveWhat);
            // With null errors and commit false, the validity result is ignored here.
            legAlgoFields.saveToMonitoredPair(mPair, saveWhat, null, false); // errors and checking done elsewhere
        }

        /**
         * Returns false when the leg has no SymbolData or its algo fields fail. errors must be
         * non-null. Algo fields are saved even after a symbol error, so all messages are gathered
         * in one pass.
         */
        boolean saveToMonitoredPair(MonitoredPair mPair, MPairSaveSettings saveWhat, List<String> errors, boolean commit) {// if false then invalid
            boolean isValid = true;
            saveToMonitoredPairPrivate(mPair, saveWhat);
            if (legSymbolData == null) {
                isValid = false;
                errors.add(legNumString + " - " + "Missing or invalid Symbol Data");
            }
            if (!legAlgoFields.saveToMonitoredPair(mPair, saveWhat, errors,
                    commit)) {
                isValid = false;
            }
            return isValid;
        }

        /**
         * With a null saveWhat, size and order type are skipped, but side and symbol are always
         * written. The display symbol is preferred over the subscribe string. If both are null,
         * the pair keeps its previous symbol.
         */
        private void saveToMonitoredPairPrivate(MonitoredPair mPair,
                                                MPairSaveSettings saveWhat) {
            if (saveWhat != null) {
                if (saveWhat.isSaveLegSize()) {
                    int size = getLegSize();
                    mPair.putAttribute(legIndex, "Size", Integer.valueOf(size));
                }
                if (saveWhat.isSaveLegOrderType()) {
                    orderTypePrice.saveToMonitoredPair(mPair);
                }
            }
            int side = getLegSide();
            mPair.putAttribute(legIndex, "Side", Integer.valueOf(side));
            String symbol = legSubscribeSymbolString;
            if (legSymbolData != null) {
                symbol = legSymbolData.getDisplaySymbolString();
            }
            if (symbol != null) {
                mPair.setSymbol(legIndex, symbol);
            }
            if (legSubscribeSymbolString != null) {
                mPair.setSymbolSubscribeString(legIndex, legSubscribeSymbolString);
            }
        }

        void saveToPairsData(PairsScriptData pairsData) {
            int side = getLegSide();
            pairsData.putAttribute(legIndex, "Side", Integer.valueOf(side));
            pairsData.setLegSymbolData(legIndex, getLegSymbolData());
            legAlgoFields.saveToPairsData(pairsData);
        }

        public void updateStateForTicketType() {
            if (isChangeTicket()) {
                sideToggle.setEnableToggle(false);
                symbolField.setEnabled(false);
                shortLocateField.setChangeOrder(true);
            } else if (isTargetTicket()) {
                // The target list needs an entry at every leg index.
                NTarget target = (NTarget) origViewParams.getTargetList().get(legIndex);
                // side cannot be toggled for a buy cover or sell short target leg
                if (target != null && (target.getSide() == 99 ||
                        target.getSide() == 3)) {
                    sideToggle.setEnableToggle(false);
                }
                symbolField.setEnabled(false);
            }
        }

        public void loadFromOrderData(PairsOrderData orderData) {
            PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

            sizeField.setValue(legOrderData.getLegSize());
            int side = legOrderData.getLegSide();

            if (isTargetTicket()) {
                sideToggle.setTargetSide(side); // dont allow toggle of side in current target
                shortLocateField.setSide(side);
            } else {
                sideToggle.setSide(side);
                shortLocateField.setSide(sideToggle.getSide());
            }

            // The short locate is read only for sell short. A null value leaves the field as it
            // was.
            if (side == 3) {
                String shortLocate = legOrderData.getLegShortLocate();
                if (shortLocate != null) {
                    shortLocateField.setShortLocate(shortLocate);
                }
            }

            orderTypePrice.loadFromOrderData(orderData);
        }

        /**
         * A leg is valid only with a valid SymbolData and a size above zero; a negative size also
         * fails, with the "cannot be 0" message.
         */
        public boolean saveToOrderData(PairsOrderData orderData, List<String> errors) {
            boolean isValid = true;
            PairsOrderData.PairsLegOrderData legOrderData = orderData.getPairsLegOrderData(legIndex);

            SymbolData sd = getLegSymbolData();
            if (sd != null && sd.isSymbolValid()) {
                legOrderData.setLegSymbolData(sd);
            } else {
                isValid = false;
                errors.add(legNumString + " - " + "Missing or invalid Symbol Data");
            }
            orderTypePrice.saveToOrderData(orderData, errors);

            int size = getLegSize();
            if (size > 0) {
                legOrderData.setLegSize(size);
            } else {
                isValid = false;
                errors.add(legNumString + " - " + "Size cannot be 0");
            }

            // The RefID check covers both legs at once. The error is added only when both
            // reference IDs are empty, and each leg that runs this adds its own copy. It does not
            // change isValid.
            boolean legRefIDisEmpty = ((refIDPanel.getLeg1ReferenceID() == null || refIDPanel.getLeg1ReferenceID().isEmpty()) && (refIDPanel.getLeg2ReferenceID() == null || refIDPanel.getLeg2ReferenceID().isEmpty()));
            if (OERefIDsData.isRefIDMandatory() && legRefIDisEmpty) {
                errors.add(legNumString + " - " + "Missing RefID");
            }

            int side = getLegSide();
            legOrderData.setLegSide(side);
            // The short locate is stored only for sell short and only when it is non-empty.
            if (side == 3) {
                String shortField = shortLocateField.getShortLocate();
                if (shortField != null && !shortField.isEmpty()) {
                    legOrderData.setLegShortLocate(shortLocateField.getShortLocate());
                }
            }

            return isValid;
        }

        /**
         * setSideValues runs before setSide, so the new side is one of the allowed values. A
         * target ticket switches side only when moving to unwind; going back to setup leaves its
         * side unchanged.
         */
        public void setupUnwindChanged(boolean isSetup) {
            if (!isTargetTicket()) {
                int legSide = isSetup ? legSetupSide : legUnwindSide;

                sideToggle.setSideValues(isSetup ? setupSides : unwindSides); // allow new side as now on setup or unwind
                sideToggle.setSide(legSide); // manually set as new side
                shortLocateField.setSide(sideToggle.getSide());
                updateBuySellState();
            } else if (!isSetup) {
                int legSide = legUnwindSide;
                sideToggle.setSideValues(unwindSides); // allow new side as now on setup or unwind
                sideToggle.setSide(legSide); // manually set as new side
                shortLocateField.setSide(sideToggle.getSide());
                updateBuySellState();
            }
            updateVisibleLegFields();
        }

        public String getSymbolText() {
            return legSymbolText;
        }

        /**
         * The cached data is cleared first, so a stale SymbolData is not used while a new
         * subscription is pending. Null or empty text unsubscribes and clears the dependent
         * fields. legSymbolText is never null after this.
         */
        public void setSymbolText(String symbolText) {
            this.legSymbolData = null;
            this.legSubscribeSymbolString = null;
            this.legSubscribeErrorCode = 0;
            this.legSymbolText = emptyIfNull(symbolText);

            if (nullIfEmpty(symbolText) != null) {
                legSymbolManager.subscribe(symbolText);
            } else {
                legSymbolManager.unsubscribe();
                setLegSymbolData(null, null, 0);
            }
        }

        public SymbolData getLegSymbolData() {
            return this.legSymbolData;
        }

        public void setLegSymbolData(final SymbolData legSymbolData, String legSubscribeSymbolString, int errorCode) {
            this.legSymbolData = legSymbolData;
            this.legSubscribeSymbolString = legSubscribeSymbolString;
            this.legSubscribeErrorCode = 0;
            // Any text the user typed is replaced by the display symbol, or by "" when there is no
            // data.
            this.legSymbolText = "";
            if (legSymbolData != null) {
                this.legSymbolText = legSymbolData.getDisplaySymbolString();
            }

            // The lambdas use the final parameter, not the field, so a later call does not change
            // what this update applies.
            SwingUtilities.invokeLater(() -> {
                if (legSymbolData != null) {
                    symbolField.setValueQuietly(legSymbolData.getDisplaySymbolString());
                    symbolField.selectAllIfHasFocused();
                } else {
                    symbolField.setValueQuietly(null);
                }
                symbolExchangeField.setSymbolData(legSymbolData);

                pairsRuleData.setLegSymbolData(legIndex, legSymbolData);

                sizeSpinner.setLotSizeSpinning(true);
                sizeSpinner.setIncrement(legSymbolData);

                orderTypePrice.setLegSymbolData(legSymbolData);
                symbolCurrencyField.setSymbolData(legSymbolData);


                // This is queued from inside the outer task, so it runs only after all field
                // updates above, and after any events they queued, have been handled.
                SwingUtilities.invokeLater(() -> {
                    legSymbolDataChanged(legIndex);
                    refIDPanel.applyPrefsSymbolChange(prefs, legSymbolData, legIndex);
                    updateClrBkrs(legSymbolData, legIndex);
                    checkExchangeValid();
                });
            });
        }

        void createFields(java.util.List<String> parsedAlgoString, MonitoredPair mPair, AlgoStrategyViewPairsXml adjustViewParams) {
            legAlgoFields.createFields(parsedAlgoString, mPair, adjustViewParams);
        }

        /**
         * A target ticket keeps its side, size and price; only the symbol and algo fields are
         * cleared.
         */
        void resetAllFields(boolean resetLegSize, boolean resetLegPrice) {
            if (isTargetTicket()) {
                legSymbolManager.unsubscribe();
                symbolField.clearSymbol();
                legAlgoFields.resetAllFields();
            } else {
                legSymbolManager.unsubscribe();
                sideToggle.setSide(legSetupSide);
                shortLocateField.clear(sideToggle.getSide());
                symbolField.clearSymbol();
                if (resetLegSize) {
                    sizeField.setValue(0);
                }
                if (resetLegPrice) {
                    orderTypePrice.clearFields();
                }
                legAlgoFields.resetAllFields();
            }
        }

        public int getLegSide() {
            return sideToggle.getSide();
        }

        public void updatePrefSide() {
            int currentSide = getLegSide();
            sideToggle.setSide(currentSide);
            shortLocateField.setSide(sideToggle.getSide());
        }

        /**
         * Buy side covers buy and buy cover; sell side covers sell and sell short.
         */
        public boolean isBuySide() {
            int side = sideToggle.getSide();
            return side == 99 || side == 1;
        }

        public boolean isSellSide() {
            int side = sideToggle.getSide();
            return side == 3 || side == 2;
        }

        public boolean isBuy() {
            return getLegSide() == 1;
        }

        public boolean isBuyCover() {
            return getLegSide() == 99;
        }

        public boolean isSell() {
            return getLegSide() == 2;
        }

        public boolean isSellShort() {
            return getLegSide() == 3;
        }

        public void setLegSizeQuietly(int size) {
            sizeField.setValueQuietly(size);
        }

        /**
         * The spinner value is read without committing it. A missing or non-numeric value gives 0,
         * which saveToOrderData rejects.
         */
        public int getLegSize() {
            int size = 0;
            Object value = sizeField.getValueNoCommit();
            if (value instanceof Number) {
                size = ((Number) value).intValue();
            }
            return size;
        }

        private void addListeners() {
            // The value is toggled before the state update, so the colours and short locate follow
            // the new side.
            sideToggle.addActionListener(e -> {
                sideToggle.toggleValue();
                updateBuySellState();
            });
            sizeSpinner.addChangeListener(e -> {
                // The summary panel may be null, so it is notified only when present.
                if (targetSummaryPanel != null) {
                    targetSummaryPanel.legSizeChanged();
                }

            });
        }

        public void updateBuySellState() {
            shortLocateField.setSide(sideToggle.getSide());
            Color bg = getSideBgColor(sideToggle.getSide());
            orderTypePrice.setLimitSpinnerColor(bg);
            sizeSpinner.setButtonColor(bg);
            // Only the first leg triggers handleLegSideChanged.
            if (legIndex == 0) {
                handleLegSideChanged();
            }
        }

        public void commitSpinnerFields() {
            orderTypePrice.commitSpinnerFields();
            sizeSpinner.commitEditNotEmpty();
        }

    }

    private TargetSummaryPanel targetSummaryPanel = null;

    private final List<String> legFieldNames = new ArrayList<>();

    private class SymbolCurrencyField extends JLabel {

        SymbolCurrencyField() {
            setText(null);
            this.setBorder(BorderFactory.createEmptyBorder());
        }

        /**
         * The label is blank when there is no data, no attribute or no formatted string. Otherwise
         * the text is upper-cased.
         */
        public void setSymbolData(SymbolData sd) {
            String currency = null;
            if (sd != null) {
                SymbolAttributeData sad = sd.getAttribute(258);
                if (sad != null) {
                    String currencyString = sad.getFormattedString();
                    if (currencyString != null) {
                        currency = currencyString.toUpperCase();
                    }
                }
            }
            setText(currency);
        }

        /**
         * Text is trimmed and null becomes "", then a single space is appended. getText therefore
         * never returns null, and an empty label holds " ". revalidate lets the layout follow the
         * width change.
         */
        @Override
        public void setText(String text) {
            if (text != null) {
                text = text.trim();
            }
            if (text == null) {
                text = "";
            }
            super.setText(text + " "); // padding
            revalidate();
        }
    }

    private class SymbolExchangeField extends JLabel {

        SymbolExchangeField() {
            setText(null);
            this.setBorder(BorderFactory.createEmptyBorder());
        }

        public void setSymbolData(SymbolData sd) {
            String exchange = null;
            if (sd != null) {
                // The label is blank when there is no exchange code or no exchange name.
                ExchangeCode code = SymbolDataUtil.getSymbolExchangeCode(sd);
                if (code != null) {
                    String name = code.getExchangeName();
                    if (name != null) {
                        exchange = name.toUpperCase();
                    }
                }
            }
            setText(exchange);
        }

        @Override
        public void setText(String text) {
            if (text != null) {
                text = text.trim();
            }
            if (text == null) {
                text = "";
            }
            super.setText(text + " "); // padding
            revalidate();
        }
    }

}
