package com.rentazo.fa.view.oe.mls.strategy;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.mls.MLSTicksAwayPanel;
import com.rentazo.fa.view.oe.pairs.AbstractMultiLegTicket;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsMktDataListener;
import com.rentazo.fa.view.oe.pairs.PairsModel;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SpinnerBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.TimeBasketAttribute;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import java.awt.Color;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.stream.IntStream;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JPMMLSBaseStrategyTicket extends AbstractMultiLegTicket implements PairsMktDataListener, ChangeListener, FxRateSubscriber.Listener, JPMMLSConstants {
    // Panels and views
    protected MLSTicksAwayPanel ticksAwayPanel;
    protected JSplitPane ticksAwaySplitPane;

    // Attributes
    protected PairsAttribute positionAttr;
    protected TimeBasketAttribute startTimeAttr;
    protected TimeBasketAttribute endTimeAttr;

    protected SpinnerBasketAttribute maxClipPctAttribute, maxClipQtyAttribute;
    protected SpinnerBasketAttribute minClipPctAttribute, minClipQtyAttribute;

    protected PairsAttribute clipTypeCheckboxAttribute;
    protected PairsAttribute maxClipUIValueAttribute;
    protected PairsAttribute minClipUIValueAttribute;
    protected PairsAttribute tradeTypeAttribute;

    protected JCheckBox cbxMaxClipPct;
    protected JCheckBox cbxMaxClipQty;
    NLabel lblWarningText;
    protected MultiLegSpread spread;
    protected boolean isInTheMoneyCalcReady = false;
    // Clip Sizes
    protected Double maxRatio = 0.0;
    protected Double minRatio = Double.MAX_VALUE;

    private boolean colorRenderedButtons = true;
    private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;
    private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;

    protected SpinnerSkin.StyledSizeSpinner sizeField;
    protected SpinnerSkin.StyledPriceSpinner priceField;

    protected JRadioButton buyRadio;
    protected JRadioButton sellRadio;

    protected NColoredButton buySellButton;
    
    protected SettingsData loadedLayout;
    
    /**
     * Restores the clip type fields from the loaded order and locks the fields that
     * may not be changed while modifying an order.
     */
    private void doEditOrdersIsCompleted() {
        // Special handling for clip type field
        cbxMaxClipPct.setSelected(false);
        cbxMaxClipQty.setSelected(false);

        if ("Max Order %".equals(clipTypeCheckboxAttribute.getValue())) {
            cbxMaxClipPct.setSelected(true);
            maxClipPctAttribute.setValue(maxClipUIValueAttribute.getValue());
            minClipPctAttribute.setValue(minClipUIValueAttribute.getValue());
        } else if ("Max Order Size".equals(clipTypeCheckboxAttribute.getValue())) {
            cbxMaxClipQty.setSelected(true);
            maxClipQtyAttribute.setValue(maxClipUIValueAttribute.getValue());
            minClipQtyAttribute.setValue(minClipUIValueAttribute.getValue());
        }
        PairsModel m = getModel(false);

        // Enable / disable fields for editing
        ticketView.getToolBar().getAccountComboBox().setEnabled(false);
        ticketView.getToolBar().getRefIDComboBox().setEnabled(false);
        cbxMaxClipPct.setEnabled(false);
        cbxMaxClipQty.setEnabled(false);

        for (PairsBasketAttribute a : m.getBasketAttributes()) {
            a.getComponent().setEnabled(a.isEditOnModify());
        }

        String delim = "!";
        // Each name is wrapped in the delimiter on both sides so that indexOf only matches a whole
        // attribute name, e.g. "!Memo!" and not a name that merely contains "Memo". Names must
        // match the leg attribute names exactly, including the html markup.
        String allowedToEditAttrs = delim + "<html>Leg<br />Price</html>" + delim + "<html>Sub<br />Account</html>"
                                   	+ delim + "Memo" + delim + "<html>" + "CustText1" + "</html>"
                                   	+ delim + "<html>" + "CustText2" + "</html>" + delim + "<html>"
                                   	+ "CustText3" + "</html>" + delim;
        for (int i = 0; i < m.getLegs().size(); i++) {
            PairsLeg leg = m.getLeg(i);
            for (PairsLegAttribute attr : leg.getLegAttributes()) {
                boolean editOnChangeOrder = attr.isEditOnModify()
                                            	|| allowedToEditAttrs.indexOf(delim + attr.getName() + delim) != -1;
                // Leg attributes that are neither editable on modify nor in the list above become
                // read-only. Nothing here makes them editable again.
                if (!editOnChangeOrder) {
                    attr.setEditable(false);
                }
            }
        }
        // Set only after the fields are restored and locked.
        isInTheMoneyCalcReady = true;
    } 

    private void doTimeValidation() {

        // Remove any times not matching NOW or CLOSE
        updateTime(true);
        updateTime(false);
    }
    private void updateTime(boolean isStartTime) {
        TimeBasketAttribute timeAttribute = isStartTime ? startTimeAttr : endTimeAttr;
        String validNonDate = isStartTime ? "NOW" : "CLOSE";
        Object object = timeAttribute.getValue();
        // If time is NOW or CLOSE, do nothing, return
        if (object instanceof String && validNonDate.equals(object)) {
            return;
        }
        // If time is an actual date, is that date in the past?
        if (object instanceof Date) {
            Date date = (Date)object;
            Calendar calendar = Calendar.getInstance();
            Date now = calendar.getTime();
            if (now.after(date)) {
                // A past start time becomes "NOW" and a past end time becomes empty. Strings other
                // than NOW or CLOSE, and future dates, are left as they are.
                timeAttribute.setValue(isStartTime ? "NOW" : "");
            }
        }
        return;
    }
    private Date getEarliestClose(MultiLegSpread spread) {
        return null;
    }

    // Exchanges that always put a spread into the EMEA region
    public static final int[] EMEA_EXEMPTION_EXCHANGES = {
            24,
            80,
            277,
            279,
            340,
            342,
            344,
            };
    /**
     * If the spread has any EMEA exchange, the EMEA region is used.
     *
     * @return presumed region where spread is traded, NA or EMEA
     */
    private String getRegion(MultiLegSpread spread) {
        boolean forceEMEA = false;
        boolean hasEMEA = false;
        boolean hasNA = false;
        // Any leg in EMEA makes the whole spread EMEA, even if the other legs are in the Americas.
        // A leg whose exchange cannot be resolved to a positive number is ignored.
        for (int leg = 0; leg < spread.getLegCount(); leg++) {
            int exchInt = -1;

            // if the symbol is subscribed it knows its exchInt
            SymbolData legSymbolData = spread.getSubscribedSymbolData(leg);
            if (legSymbolData != null) {
                int legExchange = legSymbolData.getExchangeInt();
                if (legExchange > 0) {
                    exchInt = legExchange;
                }
            }

            // if the Symbol is unsubscribed (or SymbolData didn't know the exchInt)
            // get the exchInt by parsing the symbology code
            if (exchInt <= 0) {
                String symbolSubscribeStr = spread.getSymbolSubscribeString(leg);
                if (symbolSubscribeStr != null) {
                    // Only symbology strings containing a "|" are parsed. Any other form leaves
                    // the exchange unknown for this leg.
                    if (symbolSubscribeStr.contains("|")){
                        SymbologyInfo info = new SymbologyInfo(symbolSubscribeStr);
                        String exchangeCode = info.getExchangeCode();
                        if (exchangeCode != null && !exchangeCode.isEmpty()) {
                            // only a numeric exchange code can be interpreted as an exchInt
                            try { int legExchange = Integer.parseInt(exchangeCode); if (legExchange > 0) { exchInt = legExchange; } } catch (NumberFormatException e) {}
                        }
                    }
                }
            }

            // determine what this exchInt maps into, if anything
            if (exchInt > 0) {
                final int exchIntFinal = exchInt;
                // Listed exchanges count as EMEA without looking up their region.
                if (IntStream.of(EMEA_EXEMPTION_EXCHANGES).anyMatch(ex->ex==exchIntFinal)) {
                    forceEMEA = true;
                    hasEMEA = true;
                } else {
                    ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(exchInt);
                    if (exchangeCode != null) {
                        // Only the region "Americas" (case-insensitive) counts as NA. Every other
                        // known region counts as EMEA.
                        if ("Americas".equalsIgnoreCase(exchangeCode.getExchangeRegion())) {
                            hasNA = true;
                        } else {
                            hasEMEA = true;
                        }
                    }
                }
            }
        }
        if (forceEMEA == true || hasEMEA == true) {
            return "EMEA";
        }
        else if (hasNA == true) {
            return "NA";
        }
        else {
            // EMEA is also returned when no leg resolves to a known exchange, including a spread
            // with no legs.
            return "EMEA"; // Default
        }
    }

    protected void updateBuySellButton() {
        // Sell sets trade type "2" and position "1"; buy sets the reverse. If neither radio is
        // selected, the text, color and attributes are left unchanged.
        if (sellRadio.isSelected()) {
            buySellButton.setText(SELL_STRING.toUpperCase());
            setSellButtonColor(buySellButton);
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("2");
                positionAttr.setValue("1");
            }
        }
        else if (buyRadio.isSelected()) {
            buySellButton.setText(BUY_STRING.toUpperCase());
            setBuyButtonColor(buySellButton);
            if (!ticketView.isReplaceMode()) {
                tradeTypeAttribute.setValue("1");
                positionAttr.setValue("2");
            }
        }

        // In replace mode the side attributes and leg sides are left as loaded. Otherwise the legs
        // are inverted after the side attributes are set.
        if (!ticketView.isReplaceMode()) {
            invertLegSides();
        }

        setRenderedButtonsColor();

        setInTheMoneyDisplay();
    }
    
    protected void setBuyButtonColor(final JButton button) {
        setButtonColor(button,
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND)),
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }
    
    protected void setSellButtonColor(final JButton button) {
        setButtonColor(button,
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND)),
                OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
    }
    
    protected void setButtonColor(final JButton button, final Color fgColor, final Color bgColor) {
        button.setForeground(fgColor);
        button.setBackground(bgColor);
    }
    
    protected void setRenderedButtonsColor() {
        if (colorRenderedButtons) {
            Color bgColor = getBuySellColor();
            sizeField.setButtonColor(bgColor);
            priceField.setButtonColor(bgColor);
        }
    }
    
    private Color getBuySellColor() {
        Color buttonColor = null;
        
        // Anything other than sell, including neither radio selected, gets the buy color.
        if (sellRadio.isSelected()) { //Sell
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        } else {
            buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        }
        
        return buttonColor;
    }

    @Override
    public void stateChanged(ChangeEvent evt) {
        super.stateChanged(evt);
        // Mode 1 skips this check entirely. Otherwise the ticket does not apply spread changes
        // itself; it only tells the user to reopen it when its own spread, matched by UUID, was
        // modified.
        if (ticketView.getMode() != 1 && evt.getSource() instanceof SyntheticSymbolEvent) {
            SyntheticSymbolEvent sse = (SyntheticSymbolEvent) evt.getSource();
            // only modifications of the spread are of interest here
            if (!sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY)
                    && !sse.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {
                return;
            }
            if (spread != null && spread.getUuid().compareTo(sse.getSyntheticSymbol().getUuid()) == 0) {
                JOptionPane.showMessageDialog(this, "To apply changes to spread, close and re-open ticket");
            }
            return;
        }
    }

    /**
     * Max/min order size, taken either from the clip qty attribute or from the clip pct
     * attribute applied to the ratio times the size field.
     *
     * @return the order size, or null when no clip type is selected or the value is unusable
     */
    protected Integer getOrderSize(boolean useMax) {
        String s = useMax ? "max" : "min";
        PairsBasketAttribute clipPctAttr = useMax ? maxClipPctAttribute : minClipPctAttribute;
        PairsBasketAttribute clipQtyAttr = useMax ? maxClipQtyAttribute : minClipQtyAttribute;
        // intValue truncates the ratio, e.g. 2.7 becomes 2.
        int ratio = useMax ? maxRatio.intValue() : minRatio.intValue();
        // The qty box is checked before the pct box, so if both are selected the quantity wins. An
        // empty value falls through to the pct branch and then to null.
        if (cbxMaxClipQty.isSelected() && !clipQtyAttr.getValue().toString().isEmpty()) {
            Object v = clipQtyAttr.getValue();
            if (v instanceof Integer) {
                int clip = (Integer) v;
                int order = clip;
                Log.put(this, 4L,
                        "getOEValue, using qty, " + s + " order = " + order + " based on order size of " + clip);
                return order;
            }
            // A non-Integer value is logged and the method returns null rather than trying the pct
            // branch.
            Log.err(this, s + " Clip Size, expecting Integer, got: " + v + " " + v.getClass().getSimpleName());
        } else if (cbxMaxClipPct.isSelected() && !clipPctAttr.getValue().toString().isEmpty()) {
            Object v = clipPctAttr.getValue();
            if (v instanceof Double) {
                double pct = (Double) v;
                double maxSize = ratio * sizeField.getDouble();
                // Worked example: pct 25, ratio 2 and size 150 give maxSize 300 and an order of
                // 75. A result that rounds to 0, e.g. 0.4, is raised to 1 below.
                int order = (int) Math.round(pct * maxSize / 100.0);
                // never go below a single unit
                order = Math.max(1, order);
                Log.put(this, 4L,
                        "getOEValue, using pct, " + s + "Order = " + order + " based on pct of " + pct + " and size of "
                        + maxSize);
                return order;
            }
            Log.err(this, s + "Order Pct, expecting Integer, got: " + v + " " + v.getClass().getSimpleName());
        }
        return null;
    }

    class ClipSizeValueTransformer extends PairsValueTransformer {

        boolean useMax = true;

        public ClipSizeValueTransformer(boolean useMax) {
            this.useMax = useMax;
        }
        @Override
        public Object getAttributeValue(Object value) {
            return null;
        }

        @Override
        public Object getOEValue(Object value) {
            // The incoming value is ignored; the size is always recomputed from the clip fields.
            // This transformer only works toward order entry, since getAttributeValue always
            // returns null.
            value = getOrderSize(useMax); // in ClipSize transformer
            // passed on as a string
            return value == null ? null : value.toString();
        }
    }

    /**
     * Converts between milliseconds on the order entry side and seconds on the attribute side.
     */
    class MillisecondValueTransformer extends PairsValueTransformer {
        @Override
        public Object getAttributeValue(Object value) {
            if (value == null) return null;
            // Integer division truncates, e.g. "90500" ms becomes 90 s. In the other direction, 90
            // becomes "90000". The input must be a whole number in text form.
            Integer i = Integer.valueOf(value.toString()) / 1000;
            return i;
        }
        @Override
        public Object getOEValue(Object value) {
            if (value == null) return null;
            return value.toString()+"000"; 
        }
    }
    
    class PosValueTransformer extends PairsValueTransformer {
        
        @Override
        public Object getAttributeValue(Object value) {
            if (value instanceof String) {
                // Only the part after the prefix is read; the prefix itself is not checked. An
                // unknown code or a non-String value maps to "Open".
                int startIndex = "Positions~77=".length();
                String attrValue = ((String)value).substring(startIndex);
                switch(attrValue.toUpperCase()) {
                case "O": return "Open";
                case "C": return "Close";
                case "T": return "Close Today";
                }
            }
            return "Open"; // by default
        }

        @Override
        public Object getOEValue(Object value) {
            // Matching is case-insensitive. An unknown label or a non-String value gives null.
            if (value instanceof String) {
                if (value.toString().equalsIgnoreCase("Open")) {
                    return "Positions~77=O";
                } else if (value.toString().equalsIgnoreCase("Close")) {
                    return "Positions~77=C";
                } else if (value.toString().equalsIgnoreCase("Close Today")) {
                    return "Positions~77=T";
                }
            }
            return null;
        }
    }
        
    
    class StringValueTransformer extends PairsValueTransformer {

        @Override
        public Object getAttributeValue(Object value) {
            if (value instanceof String) {
                return value;
            } else if (value instanceof Double) {
                return ((Double)value).doubleValue();
            } else if (value instanceof Integer) {
                return ((Integer)value).intValue();
            } else if (value instanceof Long) {
                return ((Long)value).longValue();
            }
            return value.toString();
        }
        
        @Override
        public Object getOEValue(Object value) {
        	// An empty string or text that fails the locale-aware parse gives null. Numeric types
        	// pass through unchanged, and any other type becomes 0.
        	if (value instanceof String) {
        		if (value.toString().length()>0) {
        			// parse with the locale aware number format
        			try {
            			Number number = UniversalNumberFormat.getNumberInstance().parse(value.toString());
            			return PairsAttribute.toDoubleValue(number);
        			}
        			catch (ParseException e) {
        				StringOut.stackTrace(e.getMessage());
        				return null;
        			}
        		} else {
                    return null;            
        		}
            } else if (value instanceof Integer || value instanceof Long || value instanceof Double) {
            	return value;
            } else {
            	return 0;
            }
        }
    }

    /**
     * Maps the numeric value of the tag 8400 fix field to the string expected in the Speculate Type ComboBox
     */
    class SpeculateTypeValueTransformer extends PairsValueTransformer {

        @Override
        public Object getOEValue(Object value) {
            if (value instanceof String) {
                if (value.toString().equalsIgnoreCase("Speculate")) {
                    return "Speculate Type~8400=0"; // tag = 0 means "Speculate"
                } else if (value.toString().equalsIgnoreCase("Hedge")) {
                    return "Speculate Type~8400=1"; // tag = 1 means "Hedge"
                }
            }
            return null;
        }

        @Override
        public Object getAttributeValue(Object value) {
            if (value instanceof String) {
                int startIndex = "Speculate Type~8400=".length();
                String attrValue = ((String)value).substring(startIndex);
                // The text after the prefix must be an integer. Codes other than 0 and 1 give
                // null.
                switch(Integer.valueOf(attrValue)) {
                    case 0:
                        return "Speculate"; //  0 = Speculate
                    case 1:
                        return "Hedge"; //  1 = Hedge
                }
            }
            return null;
        }
    }

    //
    // Generic class that implements 1-1 mapping, not restricted to strings
    //
    class MapperValueTransformer<OE, ATTR> extends PairsValueTransformer {

        HashMap<OE, ATTR> mapOEToAttr = new HashMap<OE, ATTR>();
        HashMap<ATTR, OE> mapAttrToOE = new HashMap<ATTR, OE>();

        /**
         * Both directions are written together. A key or value added twice overwrites the earlier
         * pairing, so round trips hold only when entries are unique on both sides. Unknown values
         * map to null.
         */
        public void addEntry(OE oeValue, ATTR attrValue) {
            mapOEToAttr.put(oeValue, attrValue);
            mapAttrToOE.put(attrValue, oeValue);
        }

        @Override
        public Object getOEValue(Object value) {
            return mapAttrToOE.get(value);
        }

        @Override
        public Object getAttributeValue(Object value) {
            return mapOEToAttr.get(value);
        }
    }
    
    private void dependencyCheck(String title, int expectedOeId) {
		int oeId = getFixIdForTitle(title);
		// A mismatch is only logged, with an exception attached for its stack trace. Processing
		// continues with the mismatched id.
		if (oeId != expectedOeId) {
			Log.err(this, "Dependency check failed, broker algo param: " + title + ", oe id: " + oeId
					+ " does not match expected oe id value of " + expectedOeId);
			Log.err(this, "Expected values are hard-coded in SynthetheticSymbolMgr", new Exception());
		}
    }

    @Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);
		if (ticksAwayPanel != null) {
			ticksAwayPanel.saveLayout(name, layout);

			// add splitpane divider location
			String lid = name + ".ticksaway.splitpane.dividerlocation";
			int value = ticksAwaySplitPane.getDividerLocation();
			Log.put(this, 3L, "save " + lid + "= " + value);
			layout.putInt(lid, value);
		} else if (loadedLayout != null) {
			// the ticks away panel is not shown, so copy the ticks away settings of the
			// original layout to keep them between sessions
			for (Object key : loadedLayout.getProperties().keySet()) {
				if (key.toString().contains(".ticksaway.")) {
					if (key.toString().contains(".colWidth.")) {
						// for colWidth, if the loadedLayout does not have the key then set it to 60
						layout.putInt(key.toString(), loadedLayout.getInt(key.toString(), 60));
					}
					else {
						layout.put(key.toString(), loadedLayout.get(key.toString()));
					}
				}
			}
			Log.put(this, 3L, "copied ticks away settings from original layout");
		}
	}

    @Override
	public void loadLayout(String name, SettingsData layout) {
		HashMap<String, String> altColNamesMap = new HashMap<String, String>();
		// The two column names are mapped to each other so that a stored layout using either name
		// still matches.
		altColNamesMap.put("<html>Limit<br />Price</html>", "<html>Price<br />Constraint</html>"); 
		altColNamesMap.put("<html>Price<br />Constraint</html>", "<html>Limit<br />Price</html>"); 
		HashMap<String, String> anchoredColsMap = null;
		// Yield columns are anchored to their price columns only on a yield ticket; otherwise null
		// is passed.
		if (isYieldTicket()) {
			anchoredColsMap = new HashMap<>();
			anchoredColsMap.put("<html>Ask Yield</html>", "<html>Ask</html>");
			anchoredColsMap.put("<html>Bid Yield</html>", "<html>Bid</html>");
		}
		super.loadLayout(name, layout, altColNamesMap, anchoredColsMap);
		if (ticksAwayPanel != null) {
			ticksAwayPanel.loadLayout(name, layout);

			// read splitpane divider location
			String lid = name + ".ticksaway.splitpane.dividerlocation";
			int value = layout.getInt(lid, -1);
			Log.put(this, 3L, "load " + lid + "= " + value);
			// -1 marks a missing key, so the divider keeps its current position.
			if (value > -1) {
				ticksAwaySplitPane.setDividerLocation(value);
			}
		}
		// Kept so that saveLayout can copy the ticks away settings when the panel is not shown.
		loadedLayout = layout;
	}

	@Override
	public void setExecutable(boolean b) {
		// Only the buy/sell button is enabled or disabled; the other fields are not affected.
		buySellButton.setEnabled(b);
	}

    @Override
    public void showWarning(String warning) {
        lblWarningText.setText(warning);
    }

}
