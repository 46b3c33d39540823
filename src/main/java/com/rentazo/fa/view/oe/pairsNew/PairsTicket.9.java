package com.rentazo.fa.view.oe.pairsNew;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.ParameterT;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsConstants;
import com.rentazo.fa.data.syntheticSymbol.pricers.PairsPricer;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXCompSpinnerBase;
import com.rentazo.fa.view.oe.algo.fixatdl.comp.FXComponent;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.ScaleUtil;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PairsTicket extends View implements PairsViewID, NSymbolChangedListener, LinkedComponent, PairsConstants,
        LinkButtonChangedListener, ChangeListener {

    private static final String LEG_SIZE_LBL = OrderEntryStrings.SIZE_STRING;
    private static final int ROW_SPACING = ScaleUtil.deriveSize(1);
    private UpdateQuotesTimer updateQuotesTimer = new UpdateQuotesTimer();
    private boolean loading = false;

    private class SymbolField extends FieldWrapper {
        private DefaultField defaultField; // alias to comp
        private boolean hadFocus = false;

        SymbolField() {
            super(new DefaultField(10));
            defaultField = (DefaultField) comp;
        }

        public void actionPerformed(ActionEvent e) {
            // Focus is recorded before the commit runs, so selectAllIfHasFocused still selects the
            // text if focus moves while the commit is being handled.
            saveHadFocusState();
            super.actionPerformed(e);
        }

        public void saveHadFocusState() {
            hadFocus = defaultField.hasFocus();
        }

        public void selectAllIfHasFocused() {
            // The saved focus state is used only once.
            if (defaultField.hasFocus() || hadFocus) {
                defaultField.selectAll();
            }
            hadFocus = false;
        }

        public void setSymbol(SymbolData sd) {
            if (sd != null) {
                super.setValue(sd.getDisplaySymbolString());
            } else {
                clearSymbol();
            }
        }

        public void clearSymbol() {
            hadFocus = false;
            defaultField.setText(null);
        }
    }

    private class SymbolExchangeField extends JLabel {
        SymbolExchangeField() {
            setText(null);
            setBorder(BorderFactory.createEmptyBorder());
        }

        public void setSymbolData(SymbolData sd) {
            String exchange = null;
            if (sd != null) {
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

        /**
         * Surrounding space is trimmed and null becomes empty, then a single trailing space is
         * added, so null shows as " ". revalidate lets the layout resize to the new text.
         */
        public void setText(String text) {
            if (text != null) {
                text = text.trim();
            }
            if (text == null) text = "";
            super.setText(text + " ");
            revalidate();
        }

    }

    private class InsetLabel extends JLabel {
            InsetLabel(String text) {
                setText(" " + text + " ");
            }
    }


    /**
     * Wrapper for different field types
     * Allows the dialogs to blindly populate different control types
     */

    private class FieldWrapper implements ActionListener, FocusListener, ChangeListener, ItemListener {
        protected FXComponent fxcomp;
        protected JComponent comp;
        protected JComponent labelComp;
        protected VSpacer vspacer = new VSpacer();
        protected int leg = -1;
        protected String attrName;
        protected boolean suppressAction = false;
        protected boolean enableCommit = true; // when false, edits are not committed

        FieldWrapper(FXComponent fxComp) {
            fxcomp = fxComp;
            comp = fxComp.getFieldComponent();
            // A wrapped spinner's field component is a container, so the inner JSpinner is used
            // instead and its events are received.
            if (fxcomp instanceof FXCompSpinnerBase && !(comp instanceof JSpinner)) {
                // if this is a wrapped spinner, find the underlying spinner
                comp = ((FXCompSpinnerBase) fxcomp).getSpinner();
            }
            addListeners();
        }

        FieldWrapper(JComponent comp) {
            fxcomp = null;
            this.comp = comp;
            addListeners();
        }

        private void initFieldLabel(String fieldName) {
            // The label is built once and then reused. A label from the component is padded with a
            // space on each side unless it already starts with one. A default label is made only
            // for a visible component; otherwise the label stays null and is tried again on the
            // next call.
            if (labelComp == null) {
                JComponent label = null;
                String text = null;
                if (fxcomp != null) {
                    label = fxcomp.getFieldLabel();
                    if (label instanceof JLabel) {
                        text = ((JLabel) label).getText();
                        if (!text.startsWith(" ")) {
                            text = " " + text + " ";
                        }
                        ((JLabel) label).setText(text);
                    }
                }
                if (label == null) {
                    if (getComponent() != null && getComponent().isVisible()) {
                        String displayName = getFieldDisplayName(fieldName);
                        label = new InsetLabel(displayName);
                    }
                }
                labelComp = label;
            }
        }

        public JComponent getFieldLabel(String fieldName) {
            initFieldLabel(fieldName);
            return labelComp;
        }

        public JComponent getFieldLabel(String fieldName, boolean showRequiredIcon) {
            initFieldLabel(fieldName);
            // This clears the icon on the shared label itself, so it stays cleared for later
            // callers.
            if (labelComp instanceof JLabel && !showRequiredIcon) {
                ((JLabel) labelComp).setIcon(null);
            }
            return labelComp;
        }

        public void setFieldVisible(String fieldName, boolean isVisible) {
            // The field's visibility is changed before its label is fetched. A field being hidden
            // therefore gets no new InsetLabel, while a field being shown does.
            JComponent fieldComp = getComponent();
            if (fieldComp != null) fieldComp.setVisible(isVisible);
            JComponent fieldLabel = getFieldLabel(fieldName);
            if (fieldLabel != null) fieldLabel.setVisible(isVisible);
            if (vspacer != null) vspacer.setVisible(isVisible);
        }

        public ParameterT getParameter() {
            if (fxcomp != null) return fxcomp.getParameter();
            return null;
        }

        public JComponent getComponent() {
            return comp;
        }

        public JComponent getFieldVerticalSpacer() {
            return vspacer;
        }

        public void dispose() {
            // detach listeners from the component
            removeListeners();
        }
        public void setName(String name) {
            comp.setName(name);
        }

        private void addListeners() {

            // This must stay in step with removeListeners so that dispose detaches exactly what
            // was attached. The spinner branch is reached only when comp matched none of the types
            // above.
            if (comp instanceof JTextField) {
                ((JTextField) comp).addActionListener(this);
                ((JTextField) comp).addFocusListener(this);
            } else if (comp instanceof JComboBox) {
                ((JComboBox) comp).addActionListener(this);
            } else if (comp instanceof JSpinner) {
                ((JSpinner) comp).addChangeListener(this);
            } else if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).addItemListener(this);
            } else if (fxcomp instanceof FXCompSpinnerBase) {
                JSpinner spinner = ((FXCompSpinnerBase) fxcomp).getSpinner();
                if (spinner != null) {
                    spinner.addChangeListener(this);
                }
            }
        }

        private void removeListeners() {
            if (comp instanceof JTextField) {
                ((JTextField) comp).removeActionListener(this);
                ((JTextField) comp).removeFocusListener(this);
            } else if (comp instanceof JComboBox) {
                ((JComboBox) comp).removeActionListener(this);
            } else if (comp instanceof JSpinner) {
                ((JSpinner) comp).removeChangeListener(this);
            } else if (comp instanceof AbstractButton) {
                ((AbstractButton) comp).removeItemListener(this);
            } else if (fxcomp instanceof FXCompSpinnerBase) {
                JSpinner spinner = ((FXCompSpinnerBase) fxcomp).getSpinner();
                if (spinner != null) {
                    spinner.removeChangeListener(this);
                }
            }
        }

        public void setEnabled(boolean isEnabled) {
            // Only text fields are enabled or disabled; other controls are left as they are.
            if (comp instanceof JTextField) {
                ((JTextField) comp).setEnabled(isEnabled);
            }
        }


        public void setValue(Object value) {
            setValueInternal(value);
        }

        public void setValueQuietly(Object value) {
            // setValueInternal catches its own exceptions, so the flag is always cleared again.
            // Listeners fired while the value is set see suppressAction and do not commit.
            suppressAction = true;
            setValueInternal(value);
            suppressAction = false;
        }

        private void setValueInternal(Object value) {
            try {
                if (fxcomp != null) {
                    fxcomp.setControlValue(value);
                } else if (comp instanceof JComboBox) {
                    JComboBox combo = (JComboBox) comp;
                    combo.setSelectedItem(value);
                } else if (comp instanceof JTextField) {
                    if (value != null) {
                        ((JTextField) comp).setText(value.toString());
                    } else {
                        ((JTextField) comp).setText(null);
                    }
                } else if (comp instanceof JSpinner) {
                    if (value instanceof Number) {
                        if (comp instanceof SizeIncrementEditor) {
                            ((SizeIncrementEditor) comp).setDouble(((Number) value).intValue());
                        } else if (comp instanceof PriceIncrementEditor) {
                            ((PriceIncrementEditor) comp).setPrice(((Number) value).doubleValue());
                        } else {
                            ((JSpinner) comp).setValue(value);
                        }
                    } else {
                        ((JSpinner) comp).setValue(value);
                    }
                }
            } catch (Exception ex) {
                error(ex.getMessage(), ex);
            }
        }

        public Object getValueCommit() {
            Object value = null;

            if (fxcomp != null) {
                value = fxcomp.getControlValue();
            } else if (comp instanceof JComboBox) {
                JComboBox combo = (JComboBox) comp;
                value = combo.getSelectedItem();
            } else if (comp instanceof JTextField) {
                JTextField field = (JTextField) comp;
                value = emptyIfNull(field.getText());
            } else if (comp instanceof JSpinner) {
                // commitEdit moves typed text into the model. If parsing fails, the trace is
                // printed and the previous model value is returned.
                try {
                    ((JSpinner) comp).commitEdit();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                value = ((JSpinner) comp).getValue();
            }
            if (value instanceof Double) {
                value = PairsPricer.roundValue((Double)value, 10);
            }
            return value;
        }

        public Object getValueNoCommit() {
            JComponent field = comp;
            boolean handled = false;
            Object value = null;

            if (fxcomp != null) {
                field = fxcomp.getFieldComponent();
                value = fxcomp.getControlValueNoCommit();
                handled = true;
            }
            if (!handled) {
                if (field instanceof JComboBox) {
                    JComboBox combo = (JComboBox) field;
                    value = combo.getSelectedItem();
                    // Unlike getValueCommit, combo items come back as their String form. Spinner
                    // edits are not committed here, so text that has been typed but not parsed is
                    // not reflected.
                    if (value != null) value = value.toString();
                } else if (field instanceof JTextField) {
                    JTextField textfield = (JTextField) comp;
                    value = emptyIfNull(textfield.getText());
                } else if (field instanceof JSpinner) {
                    value = ((JSpinner) field).getValue();
                }
            }
            if (value instanceof Double) {
                value = PairsPricer.roundValue((Double)value, 10);
            }
            return value;
        }

        public void clearValue() {
            if (fxcomp != null) {
                fxcomp.setControlValue(null);
            } else if (comp instanceof JTextField) {
                ((JTextField) comp).setText("");
            } else if (comp instanceof JComboBox) {
                ((JComboBox) comp).setSelectedItem(null);
            } else if (comp instanceof JSpinner) {
            }
        }

        public void setEnableCommit(boolean enable) {
            enableCommit = enable;
        }

        public void setLegInfo(int leg, String attrName) {
            this.leg = leg;
            this.attrName = attrName;
        }

        public void focusGained(FocusEvent e) {
            if (comp instanceof JTextField) {
                ((JTextField) comp).selectAll();
            }
        }

        /**
         * Leaving the field commits it, so tabbing away saves the edit.
         */
        public void focusLost(FocusEvent e) {
            commitEdit();
        }

        public void actionPerformed(ActionEvent e) {
            commitEdit();
        }

        public void stateChanged(ChangeEvent e) {
            commitEdit();
        }

        public void itemStateChanged(ItemEvent e) {
            commitEdit();
        }

        protected void commitEdit() {
            // Edits are dropped while the value is being set quietly, while commits are disabled
            // and while the ticket is loading. The leg stays -1 until setLegInfo is called.
            if (suppressAction || !enableCommit || loading) return;
            setHasChanges(true);
            Object value = getValueCommit();
            setValueAt(leg, attrName, value);
        }

        /*
        * Fixed-height spacer placed between field rows
        */
        private class VSpacer extends JComponent {
            int vspace = ROW_SPACING;

            /**
             * The height is fixed at ROW_SPACING for the minimum, preferred and maximum sizes so
             * layouts cannot stretch it, and the width is at least 1.
             */
            public Dimension getPreferredSize() {
                Dimension dim = super.getPreferredSize();
                if (dim.width < 1) dim.width = 1;
                dim.height = vspace;
                return dim;
            }

            public Dimension getMinimumSize() {
                Dimension dim = super.getMinimumSize();
                if (dim.width < 1) dim.width = 1;
                dim.height = vspace;
                return dim;
            }

            public Dimension getMaximumSize() {
                Dimension dim = super.getMaximumSize();
                if (dim.width < 1) dim.width = 1;
                dim.height = vspace;
                return dim;
            }
        }

    }

    private class DefaultField extends NTextField {
        DefaultField() {
            this(10);
        }

        DefaultField(int columns) {
            super(columns);
        }
    }

    private class ComboBoxField extends JComboBox {
        public ComboBoxField(Object[] items) {
            super(new DefaultComboBoxModel(items));
        }
    }

    private static AtomicInteger seqeunceIDs = new AtomicInteger(0);

    /**
     * Symbol exchange resolution
     */
    private class LegSymbolManager implements NSymbolChangedListener, SymbolExchangeReplyListener {
        private LegInfo legInfo;
        private String subscribeSymbol;
        private SymbolData symbolData;
        private int errorCode = 0;
        private AtomicInteger currentSequenceID = new AtomicInteger(0);
        private AtomicBoolean wasNotified = new AtomicBoolean(false);

        public LegSymbolManager(LegInfo legInfo) {
            this.legInfo = legInfo;
        }

        public void dispose() {
            // The current id is zeroed before anything else so that a conflict reply still in
            // flight matches no id, until the shared counter wraps, and cannot resubscribe a
            // disposed leg.
            currentSequenceID.set(0);
            unsubscribe();
            legInfo = null;
        }

        private void notifySymbolComplete() {
            if (errorCode == 0) {
                print("Symbol complete for Leg" + (legInfo.legIndex + 1) + " for subscribe symbol " + subscribeSymbol);
            } else {
                // The error code is logged in both decimal and hex. The leg is notified even on
                // error, with the code passed along.
                print("Symbol error " + errorCode + " ("  + "0x" + Integer.toHexString(errorCode) + ") for Leg" + (legInfo.legIndex + 1)
                        + " for subscribe symbol " + subscribeSymbol);
            }
            legInfo.setLegSymbolData(symbolData, subscribeSymbol, errorCode);
        }

        /**
         * Quote updates only flag the timer, and only once the leg has resolved data.
         */
        private void notifyQuoteUpdate() {
            if (symbolData != null) {
                updateQuotesTimer.setHasChanges();
            }
        }

        public void unsubscribe() {
            // The old data is captured before the fields are cleared, because the listener is
            // removed against it. errorCode and wasNotified are reset so that the next
            // subscription reports its own completion.
            SymbolData prev = symbolData;
            symbolData = null;
            subscribeSymbol = null;
            wasNotified.set(false);
            errorCode = 0;
            if (prev != null) {
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(prev, this);
            }
        }

        public void subscribe(String inSymbol) {
            print("Resolve exchange conflicts: Leg" + (legInfo.legIndex + 1) + " for symbol text " + inSymbol);
            // Each call takes a new id from the counter shared by every ticket and leg and makes
            // it current. A reply carrying an older id is then dropped in subscribeNow, so only
            // the latest symbol text typed for a leg gets subscribed.
            int seqId = seqeunceIDs.incrementAndGet();
            currentSequenceID.set(seqId);
            String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
            resolveSymbolConflict(subscribeSymbol, seqId);
        }

        private void subscribeNow(String inSymbol, int sequenceID) {
            // A reply whose id is no longer current is ignored. The previous subscription is
            // removed before the new listener is added, so a leg never listens to two symbols at
            // once.
            if (currentSequenceID.get() == sequenceID) {
                unsubscribe();
                print("Subscribe: Leg" + (legInfo.legIndex + 1) + " to symbol " + inSymbol);
                String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(inSymbol);
                SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
                this.subscribeSymbol = subscribeSymbol;
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
            }
        }

        public int getChangeTypeMask() {
            // All bits set, so this listener receives every change type and symbolChanged sorts
            // them itself.
            return -1;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // Bit 1 of the event type marks symbol completion; every other event is treated as a
            // quote update. Only the first completion with data is passed to the leg per
            // subscription, because unsubscribe is what resets wasNotified.
            if ((event.getType() & 1) != 0) {
                SymbolData symbolData = event.getSymbolData();
                if (symbolData != null && wasNotified.compareAndSet(false, true)) {
                    errorCode = event.getError();
                    this.symbolData = symbolData;
                    subscribeSymbol = initSubscribedSymbolString(symbolData);
                    notifySymbolComplete();
                }
            } else {
                notifyQuoteUpdate();
            }
        }

        private String initSubscribedSymbolString(SymbolData sd) {
            if (sd == null) return null;
            String symbolSaveString = sd.getSubscribedSymbolString();
            TSymInfo tsym = sd.getTSymInfo();
            // Options take the complete symbology string from the symbol info. Other symbols are
            // rebuilt as Bloomberg (BLT) or T ids, with the exchange added only when it is
            // non-zero. If none of these apply, the data's own subscribed string is kept.
            if (sd.isOption()) {
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = tsym.getCompleteSymbologyInfo();
                    if (info != null) {
                        symbolSaveString = info.getSubscribedString();
                    }
                }
            } else {
                if (tsym != null && tsym.getErrorCode() == 0) {
                    SymbologyInfo info = new SymbologyInfo();
                    if (tsym.isBloombergSymbol()) {
                        info.setIdType("BLT");
                        info.setSymbologySymbolString(tsym.getSymbol());
                    } else {
                        info.setIdType("T");
                        info.setSymbologySymbolString(tsym.getSymbol());
                        if (tsym.getExchangeInt() != 0) {
                            info.setExchangeCode(tsym.getExchangeInt());
                        }
                    }
                    info.updateSubscribedString();
                    symbolSaveString = info.getSubscribedString();
                } else if (sd.isRequestComplete()) {
                    if (sd.getExchangeInt() != 0) {
                        SymbologyInfo info = new SymbologyInfo(symbolSaveString);
                        info.setExchangeCode(sd.getExchangeInt());
                        info.updateSubscribedString();
                        symbolSaveString = info.getSubscribedString();
                    }
                }
            }
            return symbolSaveString;
        }

        /*
         * Used for exchange conflict handling
         */

        private void resolveSymbolConflict(String newSubscribeSymbol, Integer sequenceID) {
            // A null or empty symbol subscribes nothing. The id set in subscribe still discards
            // any earlier pending reply, and the current subscription stays in place.
            if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0) {
                SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(newSubscribeSymbol);
                String exchangeStr = subscribedSymbologyInfo.getExchangeCode();
                boolean foundDefaultExchange = false;
                boolean symbolConflictEnabled = false;
                // The conflict mappings are consulted only when the symbol carries no exchange of
                // its own.
                if (exchangeStr == null || exchangeStr.length() == 0) {
                    // first check the symbol conflict mappings in the settings
                    SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
                    SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                    if (settingsData != null) {
                        symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);
                    }
                    settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                    if (symbolConflictEnabled && settingsData != null) {
                        int symbolCount = settingsData.getInt("SymbolCount", 0);
                        for (int i = 0; i < symbolCount; i++) {
                            // Each entry must hold "symbol,exchange". Entries are matched against
                            // the display string, and the first match supplies the default
                            // exchange.
                            String symbolExchStr = settingsData.get("Symbol_" + i, "");
                            int commaIndex = symbolExchStr.indexOf(',');
                            String symbolStr = symbolExchStr.substring(0, commaIndex);
                            if (subscribedSymbologyInfo.getDisplayString().equals(symbolStr)) {
                                String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                                newSubscribeSymbol = SymbologyInfo.addExchangeToPipedSymbolString(newSubscribeSymbol, defaultExchangeStr);
                                foundDefaultExchange = true;
                                break;
                            }
                        }
                    }
                }

                // The server is asked for the exchange list only when there is no exchange, the
                // symbol is not an option, no mapping matched, the feature is enabled and the
                // dontCheckMultipleExchanges system property is not true. In every other case the
                // symbol is subscribed directly.
                if ((exchangeStr == null || exchangeStr.length() == 0) && !subscribedSymbologyInfo.isOption() && !foundDefaultExchange) {
                    if (symbolConflictEnabled && !Boolean.getBoolean("dontCheckMultipleExchanges")) {
                        // The sequence id travels with the request as its pass-through value, so
                        // the reply can be checked against the current id.
                        UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(subscribedSymbologyInfo.getSubscribedString(), new SymbolExchangeRequestListener(PairsTicket.this, 0, subscribedSymbologyInfo, sequenceID,this));
                    } else {
                        updateItem(newSubscribeSymbol, sequenceID);
                    }
                } else {
                    updateItem(newSubscribeSymbol, sequenceID);
                }
            }
        }


        public boolean updateItem(String updatedSymbol, Object passThruParams) {
            if (updatedSymbol != null) {

                // passThruParams must be the Integer sequence id given to the exchange-list
                // request. A null symbol does nothing and returns false.
                Integer sequenceID = (Integer) passThruParams;
                subscribeNow(updatedSymbol, sequenceID);
                return true;
            }
            return false;
        }
    }

    /*
    * Internal Class for each Leg
    */
    public class LegInfo {

        private String legNumString = null;
        private final JLabel sideLabel = new InsetLabel("Side");
        private final JLabel symbolLabel = new InsetLabel(OrderEntryStrings.SYMBOL_STRING);
        private final JLabel sizeLabel = new InsetLabel(LEG_SIZE_LBL);
        private SideToggleButton sideToggle = null;
        private final ShortLocateField shortLocateField = new ShortLocateField();
        private final SymbolField symbolField = new SymbolField();
        private final SymbolExchangeField symbolExchangeField = new SymbolExchangeField();

        private final SpinnerSkin.StyledSizeSpinner sizeSpinner = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
        private final FieldWrapper sizeField = new FieldWrapper(sizeSpinner);

    }

}
