package com.rentazo.fa.view.oe;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.plugin.targetManager.TargetPluginPanel;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.filefilters.CustomDelimiterFilter;
import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.filefilters.FileFilterConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.fa.view.laf.editor.LAFOrderColors.SideEnum;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler,
        NSymbolChangedListener, OrderTypeFilter, PackVertically {
    protected boolean drJexlImpl = false;

    protected OEMasterView masterView = null;

    protected void addImportTempleteAlgoStrategyHints(List<String> notesAndHints) {
        notesAndHints.add("Caution - The algo Parameter names are the internal names and may not match the display label.");
        notesAndHints.add("For strategies with a Start time, you may also specify values like \"Now\" or \"Now;+;5\"");
        notesAndHints
                .add("For strategies with an End time, you may also specify values like \"Close\" or \"Close;-;2\"");
    }

    /**
     * Header and order get the same number of entries so the columns stay aligned. Types 0 and 4
     * add no price. Type 2 writes the stop price as both the target offset and the stop. Type 3
     * writes both prices. Type 1 and unknown types write only the limit. For example, type 3 with
     * limit 10.5 and stop 10.0 adds three columns. A null price from an editor drops its columns.
     */
    protected void addImportTemplateOrderPrice(List<String> header, List<String> order, OEFieldOrderType orderTypeField,
            PriceIncrementEditor limitPriceField, PriceIncrementEditor stopPriceField) {
        Double limitPrice = null;
        Double stopPrice = null;

        if (orderTypeField != null) {
            switch (orderTypeField.getInteger()) {
            case 0:
            case 4: {
                break;
            }
            case 2: {
                stopPrice = stopPriceField.getPrice();
                limitPrice = stopPrice;
                break;
            }

            case 3: {
                limitPrice = limitPriceField.getPrice();
                stopPrice = stopPriceField.getPrice();
                break;
            }

            case 1:
            default:
                limitPrice = limitPriceField.getPrice();
                break;

            }
        }

        if (limitPrice != null) {
            header.add(OEBasketFieldBundle.TARGET_PRICE_TYPE_TITLE);
            order.add(PriceTypeOEBAD.STATIC_STRING);

            header.add(OEBasketFieldBundle.TARGET_PRICE_OFFSET_TITLE);
            order.add(limitPrice.toString());
        }

        if (stopPrice != null) {
            header.add(OEBasketFieldBundle.STOP_PRICE_TITLE);
            order.add(stopPrice.toString());
        }
    }

    private static class FileDialog {
        private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
                "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
                        .getResourceLocationIdentifier());
        private static final String FILE_ALREADY_EXISTS_TITLE = theStringBundle.getString("ED_FileExistsTitle");
        private static final String FILE_EXISTS = theStringBundle.getString("ED_FileMsg");

        private static final String EMPTY_STRING = "";
        private static final String PERIOD_STRING = "."; //$NON-NLS-1$

        private CustomDelimiterFilter filter = null;
        private File file = null;
        private File initialFile = null;
        private Container parentContainer;

        public FileDialog(Container parentContainer, File initialFile) {
            this.parentContainer = parentContainer;
            this.initialFile = initialFile;
        }

        /**
         * Returns null when the dialog is cancelled or the user declines to overwrite. A name with
         * no period gets the selected filter's extension appended. A period anywhere in the name
         * counts as an extension.
         */
        public File doFileDialog() {
            JFileChooser fileChooser = new JFileChooser();
            changeFontStatic(fileChooser, LAFSettings.getDialog_UniCode_Font());
            if (this.initialFile != null) {
                fileChooser.setSelectedFile(initialFile);
            }
            fileChooser.setMultiSelectionEnabled(false);
            CustomDelimiterFilter defaultFilter = FileFilterConstants.getCustomFileFilter(0);
            fileChooser.addChoosableFileFilter(defaultFilter);
            fileChooser.setFileFilter(defaultFilter);

            // The fallback is stored in the field, so later calls reuse it.
            if (parentContainer == null) {
                parentContainer = AllApplet.getMainWindowContainer(); // attempt to get new,
                                                                      // current parent
            }

            int retVal = fileChooser.showDialog(parentContainer, "Save");

            if (retVal == JFileChooser.APPROVE_OPTION) {
                file = fileChooser.getSelectedFile();
                filter = (CustomDelimiterFilter) fileChooser.getFileFilter();
                CustomFilter cf = filter;
                if (file.getName().indexOf(PERIOD_STRING) == -1) {
                    StringBuffer newName = new StringBuffer(EMPTY_STRING);
                    newName.append(file.getAbsolutePath()).append(PERIOD_STRING).append(cf.getExtension());
                    file = new File(newName.toString());
                }
                if (file != null) {
                    int result = -1;
                    if (file.exists()) {
                        Object[] args =
                        {
                            file.getName()
                        };
                        MessageFormat message = new MessageFormat(FILE_EXISTS);
                        result = JOptionPane.showConfirmDialog(parentContainer, message.format(args),
                                FILE_ALREADY_EXISTS_TITLE, JOptionPane.YES_NO_OPTION);
                        if (result != JOptionPane.YES_OPTION) {
                            file = null;
                        }
                    }
                }
            } else {
                file = null;
            }

            return file;
        }
    }

    public boolean isDrJexlImpl() {
        return drJexlImpl;
    }

    public void setDrJexlImpl(final boolean drJexlImpl) {
        this.drJexlImpl = drJexlImpl;
    }

    /**
     * The flag is reset only when the message carries a true 65228 field. Other messages leave the
     * previous setting unchanged.
     */
    protected void drSetJexlImpl(final OEMessage message) {
        OEFieldBoolean firstMsgField = message.getBoolean(65228);
        if ((firstMsgField != null) && firstMsgField.getBoolean()) {
            setDrJexlImpl(false);
            OEFieldBoolean jexlImplField = message.getBoolean(65243);
            if ((jexlImplField != null) && jexlImplField.getBoolean()) {
                setDrJexlImpl(true);
            }
        }
    }

    /**
     * The field is cleared first, so a null or non-string field leaves it empty. The caret is
     * moved to 0 so long text shows from its start.
     */
    protected static void setCustomTextFromOEField(JTextField tf, OEField field) {
        if (tf == null) {
            return;
        }

        tf.setText(null);
        if (field instanceof OEFieldString) {
            String customText = ((OEFieldString) field).getString();
            tf.setText(customText);
            tf.setCaretPosition(0);
        }
    }

    /**
     * Unlike setCustomTextFromOEField, a null attr leaves the existing text in place.
     */
    protected static void setCustomTextFromAttr(JTextField tf, Object attr) {
        if ((tf == null) || (attr == null)) {
            return;
        }

        String customText = attr.toString();
        tf.setText(customText);
        tf.setCaretPosition(0);
    }

    /**
     * The text is trimmed. Null or blank text leaves the message untouched and does not remove a
     * field already present.
     */
    protected static void addCustomTextToMessage(String customText, OEMessage oeMsg, int fieldID) {
        if (customText != null) {
            customText = customText.trim();
            if (!customText.isEmpty()) {
                oeMsg.replaceField(new OEFieldString(fieldID, customText));
            }
        }
    }

    /**
     * Returns null unless the expiry is GTD and has an end date. The end date is read in the New
     * York zone. The local text uses the JVM default zone. The exchange text reformats the same
     * instant in the symbol's exchange zone. The local text is appended only when it differs from
     * the exchange text.
     */
    protected String getExpireGTDLabel(TermComboBox expireCombo) {
        String label = null;

        if ((expireCombo != null) && expireCombo.isGTD()) {
            String displayExch = "";
            String displayLocal = "";

            OEFieldDateTime gtdEnd = expireCombo.getGTDEndDate();
            if (gtdEnd != null) {
                StringBuilder builder = new StringBuilder();

                boolean showTime = true;

                // Some destinations show the expiry date without a time
                OEFieldDestination dest = getSelectedDestination();
                // Drops the time only when the destination lacks flag 512 and has allows3 flag
                // 8192.
                if ((dest != null) && !dest.allows(512)
                        && dest.allows3(8192)) {
                    showTime = false;
                }

                // Get exchange data
                SymbolData symbolData = getOrderSymbolData();
                ExchangeCode exchangeCode = SymbolDataUtil.getSymbolExchangeCode(symbolData);
                TimeZone exchangeTz = SymbolDataUtil.getSymbolExchangeTimeZone(symbolData);

                Date date = gtdEnd.getDate(TimeZone.getTimeZone("America/New_York"));

                if (showTime) {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M/d/yy  HH:mm:ss  z");

                    // Get local time
                    displayLocal = dateTimeFormat.format(date);

                    // Change over to the exchange TZ and format again
                    if (exchangeTz != null) {
                        dateTimeFormat.setTimeZone(exchangeTz);
                        displayExch = dateTimeFormat.format(date);
                    }

                } else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy  z");

                    // Get local date
                    displayLocal = dateFormat.format(date);

                    // Change over to the exchange TZ and format again
                    if (exchangeTz != null) {
                        dateFormat.setTimeZone(exchangeTz);
                        displayExch = dateFormat.format(date);
                    }
                }

                if (displayExch != null) {
                    builder.append("Exch: ");
                    if (exchangeCode != null) {
                        builder.append(exchangeCode.getExchangeName());
                    }
                    builder.append("  ").append(displayExch);

                    if ((displayLocal != null) && Util.notEqual(displayLocal, displayExch)) {
                        builder.append("  (Local  ").append(displayLocal).append(")");
                    }
                    label = builder.toString();
                } else if (displayLocal != null) {
                    builder.append("Local  ").append(displayLocal);
                }
            }
        }

        return label;
    }

    /**
     * A null order type is never allowed. A null or empty list means no restriction. Entries are
     * matched by integer value, not by identity.
     */
    protected boolean isOrderTypeAllowed(OEFieldOrderType orderType, List<OEFieldOrderType> allowedOrderTypeList) {
        if (orderType == null) {
            return false;
        }
        if ((allowedOrderTypeList == null) || allowedOrderTypeList.isEmpty()) {
            return true;
        }

        boolean allow = false;
        for (OEFieldOrderType allowedOrderType : allowedOrderTypeList) {
            if (orderType.getInteger() == allowedOrderType.getInteger()) {
                allow = true;
                break;
            }
        }
        return allow;
    }

    protected Vector<OEFieldOrderType> getOrderTypeList(OEFieldDestination destination) {
        return getOrderTypeList(destination, getOrderSymbolData(), true);
    }

    public static Vector<OEFieldOrderType> getOrderTypeList(OEFieldDestination destination, SymbolData symbolData,
            boolean defaultSetIfEmpty) {
        Vector<OEFieldOrderType> orderTypeCollection = new Vector<>();
        List<Integer> orderTypes = getOrderTypesSupported(destination, symbolData, defaultSetIfEmpty);
        for (Integer orderType : orderTypes) {
            orderTypeCollection.add(new OEFieldOrderType(orderType.intValue()));
        }
        return orderTypeCollection;
    }

    /**
     * The list order follows the order of the checks below, and that order is the order the list
     * is shown in. allows, allows2 and allows3 test separate flag sets, so the same number in two
     * of them is two different flags.
     */
    public static List<Integer> getOrderTypesSupported(OEFieldDestination destination, SymbolData symbolData, boolean defaultSetIfEmpty) {
        List<Integer> orderTypesSupported = new ArrayList<>();

        if (destination != null) {
            if (destination.allows(8)) {
                orderTypesSupported.add(Integer.valueOf(0));
            }

            if (destination.allows(16)) {
                orderTypesSupported.add(Integer.valueOf(1));
            }

            if (destination.allows(64)) {
                orderTypesSupported.add(Integer.valueOf(2));
            }

            if (destination.allows(524288)) {
                orderTypesSupported.add(Integer.valueOf(3));
            }

            if (destination.allows(1048576)) {
                orderTypesSupported.add(Integer.valueOf(4));
            }

            if (destination.allows(8192)) {
                if (isListed(symbolData)) {
                    orderTypesSupported.add(Integer.valueOf(32));
                }
            }

            // Under destinationIs(destination, 2), type 24 is offered only for unlisted symbols.
            // For other destinations it is offered whenever the flag is set.
            if (destination.allows(4096)) {
                if (destinationIs(destination, 2)) {
                    if (!isListed(symbolData)) {
                        orderTypesSupported.add(Integer.valueOf(24));
                    }
                } else {
                    orderTypesSupported.add(Integer.valueOf(24));
                }
            }

            if (destination.allows2(16384)) {
                orderTypesSupported.add(Integer.valueOf(27));
            }

            if (destination.allows2(32768)) {
                orderTypesSupported.add(Integer.valueOf(33));
            }

            if (destination.allows2(65536)) {
                orderTypesSupported.add(Integer.valueOf(34));
            }

            if (destination.allows2(67108864)) {
                orderTypesSupported.add(Integer.valueOf(10));
            }

            if (destination.allows2(262144)) {
                orderTypesSupported.add(Integer.valueOf(17));
            }

            if (destination.allows2(4194304)) {
                orderTypesSupported.add(Integer.valueOf(6));
            }
            if (destination.allows3(16384)) {
                orderTypesSupported.add(Integer.valueOf(37));
            }
        }

        // Only when no flag matched, and the caller asked for a default, are types 0 and 1
        // supplied. A null destination ends up here too.
        if (orderTypesSupported.isEmpty() && defaultSetIfEmpty) {
            orderTypesSupported.add(Integer.valueOf(0));
            orderTypesSupported.add(Integer.valueOf(1));
        }

        return orderTypesSupported;
    }

    /**
     * Null symbols, futures and options always count as not listed.
     */
    public static boolean isListed(SymbolData sd) {
        boolean boolValue = false;
        if ((sd != null) && !sd.isFuture() && !sd.isOption()) {
            boolValue = ExchangeUtil.isListed(sd.getSubscribedSymbolString());
        }
        return boolValue;
    }

    public boolean isListed() {
        return isListed(getOrderSymbolData());
    }

    public void addPropertyChangeListenerToJLayer(PropertyChangeListener listener) {
    }

    /**
     * The selection is read before the combo is repopulated so it can be restored afterwards. With
     * no SettlementType selected, -1 is passed.
     */
    protected void updateDestinationsBySettlementType(EnumComboBox<SettlementType> settleTypeCB,
            NeoDestinationComboBox destinationCB) {
        int settleType = -1;
        if (settleTypeCB.getSelectedItem() instanceof SettlementType) {
            settleType = ((SettlementType) settleTypeCB.getSelectedItem()).getValue();
        }

        // Get the currently select destination
        OEFieldDestination dest = getSelectedDestination();

        // Update the combo box
        TMTableUtil.updateDestinationsBySettlementType(settleType, destinationCB);

        if (dest != null && destinationCB.isItemPresent(dest)) {
            // Previous selection is still present. Reset.
            destinationCB.setSelectedItem(dest);
        } else {
            // Selected item is no longer present, force reselection
            destinationCB.selectDefault(getSymbolDataForDestList(), getDefaults());
        }
    }

    public class SideToggleButton extends ValueToggleButton<SideEnum> {
        private final SideEnum[] buySideToggleValues = {SideEnum.BUY, SideEnum.BUYCOVER};
        private final SideEnum[] sellSideToggleValues = {SideEnum.SELL, SideEnum.SELLSHORT};

        private final boolean isBuySides;
        private final boolean isSellSides;
        private SideEnum[] sideToggleValues = null;
        private int targetSide = -1;
        private int defaultSide = -1;
        private SideToggleButton oppositeSidesButton = null;

        public SideToggleButton(boolean isSellSides) {
            super();
            this.isBuySides = !isSellSides;
            this.isSellSides = isSellSides;
            this.defaultSide = isBuySides ? 1 : 2;
            setSideValues(isSellSides ? sellSideToggleValues : buySideToggleValues);
            // The first click on an unselected button only selects it. Later clicks on the
            // selected button switch between its two side values. A disabled button ignores
            // clicks.
            addActionListener(ev -> {
                if (isEnabled()) {
                    if (!super.isSelected()) {
                        setSelected(true);
                    } else {
                        toggleValue();
                    }
                }
            });
        }

        public void setOppositeSidesButton(SideToggleButton oppositeSidesButton) {
            this.oppositeSidesButton = oppositeSidesButton;
        }

        @Override
        protected String getDisplayString(SideEnum value) {
            if (value == SideEnum.BUYCOVER) {
                return OrderEntryStrings.BCOVER_BUTTON_STRING;
            }
            if (value == SideEnum.SELLSHORT) {
                return OrderEntryStrings.SSELL_BUTTON_STRING;
            }
            return super.getDisplayString(value);
        }

        /**
         * Selecting one button always deselects its opposite. The opposite's setSelected(false)
         * skips this branch, so the two calls never bounce back and forth.
         */
        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            setEnableToggle(selected);
            updateColors();
            if (selected && (oppositeSidesButton != null)) {
                oppositeSidesButton.setSelected(false);
            }
        }

        public void setSideValues(SideEnum[] sideToggleValues) {
            this.sideToggleValues = sideToggleValues;
            super.setToggleValues(sideToggleValues);
        }

        /**
         * Each setter acts only on the button of the matching kind. The other button ignores it.
         */
        public void setBuy() {
            if (isBuySides) {
                setSide(1);
            }
        }

        public void setBuyCover() {
            if (isBuySides) {
                setSide(99);
            }
        }

        public void setSell() {
            if (isSellSides) {
                setSide(2);
            }
        }

        public void setSellShort() {
            if (isSellSides) {
                setSide(3);
            }
        }

        public boolean isBuy() {
            return getSide() == 1;
        }

        public boolean isBuyCover() {
            return getSide() == 99;
        }

        public boolean isSell() {
            return getSide() == 2;
        }

        public boolean isSellShort() {
            return getSide() == 3;
        }

        @Override
        public void dispose() {
            super.dispose();
            this.sideToggleValues = null;
        }

        /**
         * Target sides 3 and 99 lock the toggle and force that side. Any other target unlocks the
         * toggle but does not change the current side.
         */
        public void setTargetSide(int oeside) {
            targetSide = oeside;

            if ((targetSide == 3) || (targetSide == 99)) {
                setEnableToggle(false);
                setSidePrivate(targetSide);
            } else {
                setEnableToggle(true);
            }
        }

        public void setSide(int oeside) {
            setSidePrivate(oeside);
        }

        /**
         * A target side of 3 or 99 overrides whatever side is requested. An id that matches none
         * of this button's values leaves the value null, and getSide then returns -1.
         */
        private void setSidePrivate(int oeside) {
            // a short sell or buy cover target forces that side
            if ((targetSide == 3) || (targetSide == 99)) {
                oeside = targetSide;
            }

            SideEnum side = null;
            for (SideEnum sideType : sideToggleValues) {
                if (sideType.getID() == oeside) {
                    side = sideType;
                    break;
                }
            }

            setValue(side);
        }

        public int getSide() {
            int value = -1;

            SideEnum sideE = getValue();
            if (sideE != null) {
                value = sideE.getID();
            }

            return value;
        }

        /**
         * A null side falls back to the first toggle value for colouring. After dispose, when no
         * values are left, it returns without changing colours.
         */
        @Override
        protected void valueChanged(SideEnum side) {
            if ((side == null) && (sideToggleValues == null)) {
                return;
            }

            if (side == null) {
                side = sideToggleValues[0];
            }

            Color bg = getSideBgColor(side.getID());
            Color fg = getSideFgColor(side.getID());

            setBackground(bg);
            setForeground(fg);
        }

        /**
         * When no side is set, this uses the button's default side: 1 for the buy button, 2 for
         * the sell button.
         */
        public void updateColors() {
            int side = getSide();
            if (side == -1) {
                side = defaultSide;
            }

            Color bg = getSideBgColor(side);
            Color fg = getSideFgColor(side);

            setForeground(fg);
            setBackground(bg);
        }

        /**
         * An unselected button uses the generic button colours, whatever side it holds.
         */
        @Override
        public Color getBackground() {
            Color bgColor = super.getBackground();

            if (!isSelected()) {
                bgColor = LAFSettings.getButtonBgColor();
            }

            return bgColor;
        }

        @Override
        public Color getForeground() {
            Color fgColor = super.getForeground();

            if (!isSelected()) {
                fgColor = LAFSettings.getButtonFgColor();
            }

            return fgColor;
        }

        private Color getSideBgColor(int side) {
            LAFOrderColors orderColors = LAFSettings.getOrderColors();

            return orderColors.getTradeButtonBgColor(side);
        }

        private Color getSideFgColor(int side) {
            LAFOrderColors orderColors = LAFSettings.getOrderColors();

            return orderColors.getTradeButtonFgColor(side);

        }

        /**
         * Widens this button to the opposite button's width so the pair renders equally wide; for
         * example, preferred widths of 80 and 95 both become 95. It reads getPrefSize on the other
         * button because, once the two buttons point at each other, getPreferredSize would call
         * back here without end.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension pref1 = super.getPrefSize();
            Dimension pref2 = null;

            if (oppositeSidesButton != null) {
                pref2 = oppositeSidesButton.getPrefSize();
            }

            if ((pref2 != null) && (pref2.width > pref1.width)) {
                pref1.width = pref2.width;
            }

            return pref1;
        }
    }

    /**
     * A null target, or a target side TradeType does not recognise, allows every order side. Order
     * side 6 is accepted for target side 3 even when an exact match is required.
     */
    public boolean isSideValidForTarget(int orderSide, NTarget target) {
        if (target == null) {
            return true; // if no target, allow buy/sell
        }

        TradeType targetTradeType = TradeType.fromValue(Integer.valueOf(target.getSide()));
        if (targetTradeType == null) { // no target side set, allow all orders
            return true;
        }
        int targetSide = targetTradeType.getValue();
        if (orderSide == targetSide) {
            return true;
        }
        if ((targetSide == 3) && (orderSide == 6)) {
            return true;
        }

        // In lenient mode, target side 1 also accepts sides 99 and 4, and target side 2 accepts 5,
        // 3 and 6.
        boolean lenientMatch = !isTargetSideMatchExact();

        if (lenientMatch) {
            if (targetSide == 1) {
                if ((orderSide == 1) || (orderSide == 99)
                        || (orderSide == 4)) {
                    return true;
                }
            } else if (targetSide == 2) {
                if ((orderSide == 2) || (orderSide == 5)
                        || (orderSide == 3) || (orderSide == 6)) {
                    return true;
                }
            }

        }
        return false;
    }

    public TargetPluginPanel getTargetPluginPanel() {
        TargetPluginPanel panel = null;
        if (masterView != null) {
            panel = masterView.getTargetPluginPanel();
        }

        return panel;
    }

    public void notifyCurrentActiveView(boolean isActiveView) {
        // nothing to do by default
    }

    /**
     * Compares by identity with the master's current view. Without a master view, visibility
     * decides.
     */
    public boolean isCurrentActiveView() {
        if (masterView != null) {
            return (masterView.getCurrentView() == this);
        }
        // Without a master view, fall back to visibility
        return isVisible();
    }
}
