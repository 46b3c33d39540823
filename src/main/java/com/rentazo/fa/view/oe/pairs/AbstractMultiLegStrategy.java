/*
 * Hosts a Swing panel for a multi-leg order ticket and links it to a PairsModel that holds basket
 * and per-leg attributes. The order of calls matters: setTicketView or initForSetup creates the
 * model, then buildUI runs the subclass init to register attributes, locks further column and
 * basket additions, creates the legs and lays out the leg table with optional basket panels.
 * Attribute changes arrive through stateChanged and are passed to the subclass hook and to the
 * other basket attributes. Default implementations of the synthetic-symbol handler calls also let
 * a monitored pair be built from the buy and sell leg symbols.
 */
package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.Util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Most hooks here do nothing or return neutral values, so a subclass overrides only the ones it
 * needs; init is the only abstract member.
 */
public abstract class AbstractMultiLegStrategy extends JPanel implements ChangeListener, SyntheticSymbolHandler {
    /**
     * Created in buildUI; every method that delegates to it needs buildUI to have run first.
     */
    private PairsLegPanel legPanel;
    private PairsModel model;
    /**
     * Set in buildUI right after init returns; from then on addBasketAttribute, addLegAttribute,
     * insertLegAttribute and setUseDefaultBasketPanel throw IllegalStateException.
     */
    private boolean  isGUIInitialized=false;  //flag to signify if GUI has been built yet, to prevent re-building multiple times
    /**
     * Holds a private copy of the list given to setExtraInfoEntries; the title lookups below
     * search it in list order.
     */
    private ArrayList<OEDestinationExtraInfoEntry> extraInfoEntries;
    protected MultiLegTicket ticketView;

    /**
     * A single-column FormLayout holder: row 1 is the top basket, row 2 the leg table, row 3 the
     * bottom basket, and row 4 is an empty growing filler.
     */
    private JPanel topCenterBottomPanel;
    private boolean useDefaultBasketPanel = true;
    private BasketOrientation defaultBasketOrientation = BasketOrientation.RIGHT;
    /**
     * Records each basket component that was actually added, keyed by the side it was placed on.
     */
    private HashMap<BasketOrientation, JComponent> basketPanels = new HashMap<BasketOrientation, JComponent>();

    private Mode currentMode = Mode.NONE;

    /**
     * Index 0 and 1 of the two legs; the mapping fields below hold one or the other.
     */
    protected static final int FIRST_LEG = 0, LAST_LEG = 1;

    // Leg and field index mappings, reassigned by Mode.assignMappings
    protected int bidOrAsk =            34; // Useage = bid / ask leg index
    /**
     * Mode.SETUP and Mode.UNWIND swap this and the other leg indices between FIRST_LEG and
     * LAST_LEG; priceArrayIdx stays FIRST_LEG in both.
     */
    protected int limitLeg =            FIRST_LEG; // Usage: buy / sell (first / last) leg index
    protected int cashLeg =             LAST_LEG; // Useage: cash / non-cash (last / first) leg index
    protected int ratioLeg =            LAST_LEG; // Usage: ratio (second / first) leg index
    protected int mainQtyLeg =          FIRST_LEG; // Usage: main / size (first / last) leg index
    protected int otherQtyLeg =         LAST_LEG; // Usage: other / size (last / first) leg index
    protected int lockedRatioLeg =      FIRST_LEG; // Usage: locked leg index
    protected int priceArrayIdx =       FIRST_LEG; // Usage: quote index to use (in JSON messaging types)
    /**
     * Starts with the SETUP value; each mode other than NONE overwrites it in assignMappings.
     */
    protected int symbolConstantValue = 3899;

    public static final int IN_THE_MONEY_PRECISION = 2;
    /**
     * Always shows exactly two decimals, so 1.5 prints as "1.50".
     */
    public static final DecimalFormat spreadFormat = new DecimalFormat("0.00");
    /**
     * Keeps at least two and at most four decimals, so 1.5 prints as "1.50" and 1.23456 prints as
     * "1.2346".
     */
    public static final DecimalFormat spreadTermsFormat = new DecimalFormat("0.00##");

    /**
     * Stored through setAutoCreateMonitoredPairName or setSyntheticSymbolName and returned as is;
     * nothing in this class reads it otherwise.
     */
    private String syntheticSymbolName = null; // name for the auto-created monitored pair

    private SyntheticSymbol syntheticSymbol;
    private boolean requiresTopOfBook = true;
    private boolean requiresDepthOfBook = false;

    /**
     * Each constant writes its own set of mapping fields into the strategy it is given. NONE
     * writes nothing, and BUY and SELL write only symbolConstantValue, so the leg indices keep
     * whatever a previous mode set.
     */
    public static enum Mode {
        NONE {
            @Override
            public void assignMappings(final AbstractMultiLegStrategy strategy) {
            }
        },

        SETUP {
            @Override
            public void assignMappings(final AbstractMultiLegStrategy strategy) {
                strategy.bidOrAsk = 34;
                strategy.limitLeg = FIRST_LEG;
                strategy.cashLeg = LAST_LEG;
                strategy.ratioLeg = LAST_LEG;
                strategy.mainQtyLeg = FIRST_LEG;
                strategy.otherQtyLeg = LAST_LEG;
                strategy.lockedRatioLeg = FIRST_LEG;
                strategy.priceArrayIdx = FIRST_LEG;
                strategy.symbolConstantValue = 3899;
            }
        },

        UNWIND {
            @Override
            public void assignMappings(final AbstractMultiLegStrategy strategy){
                strategy.bidOrAsk = 35;
                strategy.limitLeg = LAST_LEG;
                strategy.cashLeg = FIRST_LEG;
                strategy.ratioLeg = FIRST_LEG;
                strategy.mainQtyLeg = LAST_LEG;
                strategy.otherQtyLeg = FIRST_LEG;
                strategy.lockedRatioLeg = LAST_LEG;
                strategy.priceArrayIdx = FIRST_LEG;
                strategy.symbolConstantValue = 3900;
            }
        },

        BUY {
            @Override
            public void assignMappings(final AbstractMultiLegStrategy strategy){
                strategy.symbolConstantValue = 34;
            }
        },

        SELL {
            @Override
            public void assignMappings(final AbstractMultiLegStrategy strategy){
                strategy.symbolConstantValue = 35;
            }
        };

        abstract public void assignMappings(AbstractMultiLegStrategy strategy);
    }

    /**
     * The ticket must be stored before the model is built because getTicketId reads it and throws
     * if no ticket is set.
     */
    public void setTicketView(final MultiLegTicket ticketView) {
        this.ticketView = ticketView;
        model = new PairsModel(getTicketId(), true, this);
    }

    /**
     * Builds a model with ticket id -1 and false, then runs init without laying out the panel; an
     * invalid configuration shows an error dialog instead of propagating the exception.
     */
    public void initForSetup() {
        boolean retValue = true;
        try {
            model = new PairsModel(-1, false, this);
            retValue = init();
        } catch (IllegalArgumentException iae) {
            String errorTitle = IdeaLinkBundleFactory.getString("PAIRS_InvalidConfiguration");
            JOptionPane.showMessageDialog(this, iae.getMessage(), errorTitle, JOptionPane.ERROR_MESSAGE);
            retValue = false;
        }
    }

    /**
     * A null list leaves the field null. Otherwise a copy is kept, so later changes to the
     * caller's list are not seen here. The debug dump at log level 6 leaves out the value part
     * when an entry has no default.
     */
    public void setExtraInfoEntries(final List<OEDestinationExtraInfoEntry> entries){
        extraInfoEntries = null;
        if (entries != null) {
            extraInfoEntries = new ArrayList<OEDestinationExtraInfoEntry>(entries);
        }
        if (entries != null && Log.isSet(6L)) {
            for (OEDestinationExtraInfoEntry entry : entries) {
                String value = (entry.getDefaultValue() == null ? "" : ", value= " + entry.getDefaultValue());
                Log.put(this, 6L, "entry: " + entry.getTitle() + ", fix tag: " +
                        entry.getCustomFixMessageID() + value);
            }
        }
    }

    /**
     * An IllegalArgumentException from init is shown in a dialog, and the UI is still built with
     * false returned. Attributes added in init must exist before the flag is set and createLegs
     * runs, which is why init comes first.
     */
    public boolean buildUI() {
        boolean retValue = true;
        try {
            retValue = init();
        } catch (IllegalArgumentException iae) {
            String errorTitle = IdeaLinkBundleFactory.getString("PAIRS_InvalidConfiguration");
            JOptionPane.showMessageDialog(this, iae.getMessage(), errorTitle, JOptionPane.ERROR_MESSAGE);
            retValue = false;
        }
        isGUIInitialized=true;
        model.createLegs();

        topCenterBottomPanel = new JPanel(new FormLayout("fill:default:grow", "fill:default, fill:default, fill:default, default:grow"));
        // Outer layout has three columns: left basket, the growing centre that holds
        // topCenterBottomPanel, and right basket.
        setLayout(new FormLayout("fill:default, fill:default:grow, fill:default", "fill:default:grow"));

        legPanel = getOrderDetailsPanel();
        topCenterBottomPanel.add(legPanel, "1,2");
        add(topCenterBottomPanel, "2,1");

        // With the default panel only one side is filled, defaulting to RIGHT. Otherwise
        // getBasketPanel is asked for each of the four sides, and any side that returns null stays
        // empty.
        if (useDefaultBasketPanel) {
            JComponent basketPanel = getDefaultBasketPanel();
            if (basketPanel != null) {
                addPanel(basketPanel, defaultBasketOrientation);
                basketPanels.put(defaultBasketOrientation, basketPanel);
            }
        } else {
            for (BasketOrientation orientation : BasketOrientation.values()) {
                JComponent basketPanel = getBasketPanel(orientation);
                if (basketPanel != null) {
                    addPanel(basketPanel, orientation);
                    basketPanels.put(orientation, basketPanel);
                }
            }
        }
        // Registration happens only here, which is why cleanup unregisters only when the GUI was
        // built.
        PairsAttributeChangeEventManager.addChangeListener(getTicketId(), this);

        // Runs last, so subclasses can use legPanel, the legs and the basket panels in postInit.
        postInit();

        return retValue;
    }

    /**
     * Places a component by FormLayout cell, not by the BorderLayout names stored in
     * BasketOrientation: TOP and BOTTOM go into the inner panel above and below the leg table, and
     * LEFT and RIGHT into the outer columns beside it.
     */
    private void addPanel(final JComponent comp, final BasketOrientation orientation) {
        if (comp == null) {
            return;
        }
        if (orientation.equals(BasketOrientation.TOP)) {
            topCenterBottomPanel.add(comp, "1,1");
        } else if (orientation.equals(BasketOrientation.BOTTOM)) {
            topCenterBottomPanel.add(comp, "1,3");
        } else if (orientation.equals(BasketOrientation.LEFT)) {
            add(comp, "1,1");
        } else if (orientation.equals(BasketOrientation.RIGHT)) {
            add(comp, "3,1");
        }
    }

    @Override
    public void cleanup(){
        if (isGUIInitialized) {
            PairsAttributeChangeEventManager.removeChangeListener(getTicketId(), this);
            if (legPanel != null) {
                legPanel.cleanup();
                legPanel = null;
            }
            if (model != null) {
                model.cleanup();
                model = null;
            }
        }
        if (extraInfoEntries != null){
            extraInfoEntries.clear();
        }
    }

    /**
     * Subclasses register their basket and leg attributes here; it is called before the
     * attribute-adding methods start refusing calls.
     */
    public abstract boolean init();

    public void postInit(){}

    /**
     * Throws once buildUI has set isGUIInitialized, because the basket panel is already laid out
     * from the model's attributes by then.
     */
    public void addBasketAttribute(final PairsBasketAttribute attribute){
        if (isGUIInitialized) {
            throw new IllegalStateException("Basket attributes can only be added in init()");
        }
        model.addBasketAttribute(attribute);
    }

    /**
     * Unlike the other add methods, this one has no GUI check, so hidden attributes can be added
     * at any time.
     */
    public void addHiddenAttribute(final PairsAttribute attribute){
        model.addHiddenAttribute(attribute);
    }

    public void addLegAttribute(final PairsLegAttribute attribute) {
        if (isGUIInitialized) {
            throw new IllegalStateException("Column/leg attributes can only be added in init()");
        }
        model.addLegAttribute(attribute);
    }

    /**
     * Inserts at the given column index; the same init-only rule as addLegAttribute applies.
     */
    public void insertLegAttribute(final int index, PairsLegAttribute attribute) {
        if (isGUIInitialized) {
            throw new IllegalStateException("Column/leg attributes can only be added in init()");
        }
        model.insertLegAttribute(index, attribute);
    }

    public PairsModel getModel() {
        return getModel(true);
    }

    /**
     * Passing true first commits any cell edit still open in the leg table, so values typed but
     * not confirmed reach the model. Internal lookups pass false so they do not end an edit the
     * user is still making.
     */
    public PairsModel getModel(final boolean commitLegEdits) {
        if (commitLegEdits && legPanel != null) {
            legPanel.commitEdits();
        }
        return model;
    }

    public void setModel(final PairsModel model) {
        this.model = model;
    }

    public boolean isStrategyValid(){
        return true;
    }

    public void creatingMessageFromLeg(List<PairsLegAttribute> attributes){}

    public void messageCreatedFromLeg(OEMessage message){}

    public void parentMessageCreated(OEMessage message){}

    public void legCreatedFromMessage(PairsLeg leg, OEMessage message){}

    public void setOrdersIsCompleted(){}

    public void valueChanged(final PairsAttribute param){}

    public String getSuggestion(final PairsAttribute param){
        return null;
    }

    public PairsLegPanel getOrderDetailsPanel() {
        return new PairsLegPanel(model);
    }

    public void setUseDefaultBasketPanel(boolean useDefaultBasketPanel) {
        setUseDefaultBasketPanel(useDefaultBasketPanel, BasketOrientation.RIGHT);
    }

    /**
     * A null orientation falls back to RIGHT. The call is refused after buildUI because the panels
     * are placed only once.
     */
    public void setUseDefaultBasketPanel(boolean useDefaultBasketPanel,
                                         BasketOrientation defaultBasketOrientation) {
        if (isGUIInitialized) {
            throw new IllegalStateException("Basket setting can only be swtiched during init()");
        }
        this.useDefaultBasketPanel = useDefaultBasketPanel;
        if (defaultBasketOrientation == null) {
            defaultBasketOrientation = BasketOrientation.RIGHT;
        }
        this.defaultBasketOrientation = defaultBasketOrientation;
    }

    public JComponent getBasketPanel(BasketOrientation basketOrientation){
        return null;
    }

    /**
     * Returns null when there are no basket attributes, so buildUI adds no panel. Columns are
     * label, gap, growing editor, 2px, and an optional suggestion button. The row counter is
     * increased before each appendRow, so each attribute fills the row already present and leaves
     * a new blank row after it: three attributes use rows 1 to 3 and leave row 4 empty.
     */
    public JComponent getDefaultBasketPanel() {
        Collection<PairsBasketAttribute> basketAttributes = model.getBasketAttributes();
        if (basketAttributes == null || basketAttributes.size() == 0) {
            return null;
        } else {
            FormLayout layout = new FormLayout("right:default, $lcgap, left:default:grow, 2px, left:default",
                    "default");
            PanelBuilder builder = new PanelBuilder(layout);
            String suggestionButtonText = IdeaLinkBundleFactory.getString("PAIRS_SuggestionButton");
            String basketParametersTitle = IdeaLinkBundleFactory.getString("PAIRS_BasketParameters");

            CellConstraints cell = new CellConstraints();
            int basketRow = 0;
            for (PairsBasketAttribute attribute : basketAttributes) {
                basketRow++;
                builder.appendRow("default");
                builder.addLabel(attribute.getName() + ":", cell.rc(basketRow, 1));
                builder.add(attribute.getComponent(), cell.rc(basketRow, 3));
                if (attribute.hasSuggestion()) {
                    JButton btnSuggestion = new JButton(suggestionButtonText);
                    btnSuggestion.addActionListener(new SuggestionActionListener(attribute));
                    builder.add(btnSuggestion, cell.rc(basketRow, 5));
                }
            }

            JPanel basketPanel = builder.getPanel();
            basketPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(basketParametersTitle),
                    BorderFactory.createEmptyBorder(10, 10, 10, 10)));
            // Wrapped in a scroll pane so a long list of attributes does not stretch the ticket.
            return new JScrollPane(basketPanel);
        }
    }

    @Override
    public void stateChanged(final ChangeEvent evt) {
        if (evt.getSource() instanceof PairsAttribute) {
            final PairsAttribute attrSource = (PairsAttribute)evt.getSource();
            valueChanged(attrSource);
            // Pass the change to all the other attribute objects
            for (PairsAttribute attribute : model.getBasketAttributes()) {
                if (attribute != attrSource) {
                    attribute.attributeChanged(attrSource);
                }
            }
        }
    }

    /**
     * Each constant carries a BorderLayout position name; addPanel places components by FormLayout
     * cell and does not read it.
     */
    public static enum BasketOrientation {
        TOP("North"), BOTTOM("South"), LEFT("West"), RIGHT("East");

        String borderLayoutValue;

        BasketOrientation(String borderLayoutValue) {
            this.borderLayoutValue = borderLayoutValue;
        }

        public String getBorderLayoutValue() {
            return borderLayoutValue;
        }
    }

    /**
     * Clicking the button copies the attribute's own current suggestion into its value.
     */
    private class SuggestionActionListener implements ActionListener {
        PairsBasketAttribute attribute;
        SuggestionActionListener(PairsBasketAttribute attribute) {
            this.attribute = attribute;
        }
        @Override
        public void actionPerformed(ActionEvent evt) {
            attribute.setValue(attribute.getSuggestion());
        }
    }

    /**
     * This and the count accessors below pass straight through to the model, so they need a model
     * from setTicketView, initForSetup or setModel.
     */
    public String getDest(){
        return model.getDest();
    }

    public void setDest(String dest){
        model.setDest(dest);
    }

    public String getExDest(){
        return model.getExDest();
    }

    public void setExDest(String exDest){
        model.setExDest(exDest);
    }

    public int getDefaultBuySellCount(){
        return model.getDefaultBuySellCount();
    }

    public void setDefaultBuySellCount(int defaultBuySellCount){
        model.setDefaultBuySellCount(defaultBuySellCount);
    }

    public int getMinBuySellCount(){
        return model.getMinBuySellCount();
    }

    public void setMinBuySellCount(int minBuySellCount){
        model.setMinBuySellCount(minBuySellCount);
    }

    public int getMaxBuySellCount(){
        return model.getMaxBuySellCount();
    }

    public void setMaxBuySellCount(int maxBuySellCount){
        model.setMaxBuySellCount(maxBuySellCount);
    }

    /**
     * Suffix added to the caller's layout name, so "Main" is stored as "Main.PairLegPanel".
     */
    private static final String PAIR_LEG_PANEL_LID = ".PairLegPanel";

    public void saveLayout(final String name, final SettingsData layout){
        legPanel.saveLayout(name + PAIR_LEG_PANEL_LID, layout);
    }

    public void loadLayout(final String name, final SettingsData layout){
        legPanel.loadLayout(name + PAIR_LEG_PANEL_LID, layout);
    }

    public void symbolCycled(final String symbolString){
        legPanel.symbolCycled(symbolString);
    }

    public List<OEDestinationExtraInfoEntry> getExtraInfoEntries() {
        return extraInfoEntries;
    }

    /**
     * Returns the first entry whose title matches exactly, so later duplicates are never reached.
     * A missing title throws IllegalArgumentException with a localized message, whereas
     * getExtraInfoEntry returns null instead. All three lookups expect setExtraInfoEntries to have
     * stored a non-null list.
     */
    public int getFixIdForTitle(final String title) throws IllegalArgumentException {
        for (OEDestinationExtraInfoEntry entry : extraInfoEntries) {
            if (title.equals(entry.getTitle()))
            {
                return entry.getCustomFixMessageID();
            }
        }
        String errorFormat = IdeaLinkBundleFactory.getString("PAIRS_RequiredParamNotFound");
        String errorMsg = MessageFormat.format(errorFormat, title);
        throw new IllegalArgumentException(errorMsg);
    }

    public String getDefaultForTitle(final String title) throws IllegalArgumentException{
        for (OEDestinationExtraInfoEntry entry : extraInfoEntries) {
            if (title.equals(entry.getTitle())) {
                return entry.getDefaultValue();
            }
        }
        String errorFormat = IdeaLinkBundleFactory.getString("PAIRS_RequiredParamNotFound");
        String errorMsg = MessageFormat.format(errorFormat, title);
        throw new IllegalArgumentException(errorMsg);
    }

    public OEDestinationExtraInfoEntry getExtraInfoEntry(final String title) {
        for (OEDestinationExtraInfoEntry entry : extraInfoEntries) {
            if (title.equals(entry.getTitle())) {
                return entry;
            }
        }
      return null;
    }

    /**
     * Adding a button needs a ticket and throws without one, while removing a button or setting
     * status text is silently skipped when no ticket is set.
     */
    public void addCommandButtonToTicket(final JButton btn) {
        if (ticketView == null) {
            throw new IllegalStateException("Command buttons can only be added after ticket has been set");
        }
        ticketView.addButton(btn);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void removeCommandButtonFromTicket(final JButton btn) {
        if (ticketView != null) {
            ticketView.removeButton(btn);
        }
    }

    public void setTicketStatusText(final String text){
        if (ticketView != null) {
            ticketView.setLabelText(text);
        }
    }

    /**
     * The ticket id keys the listener registration in buildUI and cleanup, so the ticket must stay
     * the same between those two calls.
     */
    public int getTicketId() {
        if (ticketView == null) {
            throw new IllegalStateException("Ticket has not been set");
        }
        return ticketView.getId();
    }

    /**
     * getModel() commits pending table edits before the legs are rearranged, and the table is then
     * told that its data changed so it redraws.
     */
    protected void invert(boolean invertTableRows, boolean invertLegSides){
        getModel().invertLegs(invertTableRows, invertLegSides);
        legPanel.firePairsModelDataChanged();
    }

    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        super.paint(g);
    }

    public void openTicketEvent(SyntheticSymbolEvent mpe) {
    }

    public void openTicketEvent(ClickTradingData data, SyntheticSymbolEvent mpe) {
    }

    @Override
    public Object getValueForColumn(SyntheticSymbol mPair, String fieldName){
        Object att = ((MonitoredPair)mPair).getAttribute(fieldName);
        if(att != null)
            return att.toString();

        return null;
    }

    @Override
    public Object validateValueForColumn(SyntheticSymbol ssym, Object value, String columnName) throws IllegalArgumentException{
        return value;
    }

    @Override
    public boolean calculateSyntheticSymbolDataAttributes(SyntheticSymbol ssym){
        return false;
    }

    @Override
    public String[] getSyntheticSymbolAttributeNames(){
        return null;
    }

    public void getSyntheticSymbolAttributeNames(List<String> basketAttrNames, List<String> legAttrNames){
    }

    @Override
    public String[] getSyntheticSymbolAttributeValues(String attributeName){
        return null;
    }

    @Override
    public void initializeSyntheticSymbol(SyntheticSymbol mPair){
    }

    @Override
    public boolean isAttributeEditable(SyntheticSymbol mPair, String attributeName) {
        return true;
    }

    @Override
    public SyntheticSymbol createSyntheticSymbol() {
        MonitoredPair mPair = new MonitoredPair();
        mPair.setDest(getDest());
        mPair.setExDest(getExDest());

        SymbolLegAttribute att = (SymbolLegAttribute)getModel(false).getBuyLeg().getLegAttribute(SymbolLegAttribute.NAME);
        mPair.setSymbol1(att.getSymbolData().getDisplaySymbolString());
        mPair.setSymbolSubscribeString(0, att.getSymbolData().getTSymInfo().getMatchingString());

        att = (SymbolLegAttribute)getModel(false).getSellLeg().getLegAttribute(SymbolLegAttribute.NAME);
        mPair.setSymbol2(att.getSymbolData().getDisplaySymbolString());
        mPair.setSymbolSubscribeString(1, att.getSymbolData().getTSymInfo().getMatchingString());
        mPair.setName(MonitoredPairMgr.getDefaultName(mPair));
        return mPair;
    }

    public void setAttributesFromAction(OrderAttributes orderAttributes) {
    }


    /**
     * Sets the price attribute value on the symbol data.
     * @param symbolData the SymbolData to update
     * @param attributeID the attribute ID
     * @param value new value
     * @return true if a change was made
     * @throws IllegalArgumentException on error
     */
    public boolean setPriceADValue(SymbolData symbolData, int attributeID, double value) throws IllegalArgumentException {
        PriceAD priceAD = (PriceAD)symbolData.getAttribute(attributeID);
        if(priceAD == null){
            priceAD = new PriceAD(symbolData, attributeID);
            symbolData.putAttribute(priceAD);
        }
        value = Util.strictRound(value * 10000, 4);  // 4 decimal places
        long lValue = (long)value;
        long pValue = priceAD.getLongValue();
        boolean changed = false;
        if (Math.abs(pValue - lValue) >= 1.0){
                priceAD.setValue(lValue);
                priceAD.setLastUpdateLocalTime(System.currentTimeMillis());
                changed = true;
        }
        return changed;
    }

    /**
     * Sets the price attribute value on the symbol data.
     * @param symbolData the SymbolData to update
     * @param attributeID the attribute ID
     * @param numDecimals number of decimals places
     * @return true if a change was made
     * @throws IllegalArgumentException on error
     */
    public boolean setPriceADValue(SymbolData symbolData, int attributeID, BigDecimal value, int numDecimals) throws IllegalArgumentException {
        value = value.setScale(numDecimals);
        Long lValue = value.unscaledValue().longValue();

        PriceAD priceAD = (PriceAD) symbolData.getAttribute(attributeID);

        boolean changed = false;
        if(priceAD == null){
            priceAD = new PriceAD(symbolData, attributeID);
            priceAD.setShowZeroAsBlank(false);
            symbolData.putAttribute(priceAD);
            priceAD.setValue(lValue);
            changed = true;
        }

        Long pValue = priceAD.getLongValue();
        if(pValue == null || !pValue.equals(lValue)){
            priceAD.setValue(lValue);
            changed = true;
        }

        return changed;
    }

    public boolean isGUIInitialized() {
        return isGUIInitialized;
    }

    /**
     * Pastes previously copied monitored pair symbols and order params
     * onto the current ticket.
     * @param clipboard
     */
    @SuppressWarnings({"unchecked"})
    public void pasteClipboard(Map<String, Object> clipboard) {
        try {
            String ratioName = "Ratio";
            String sharesName1 = "Shares";
            String sharesName2 = "Quantity";

            Object ratioValue = clipboard.get(ratioName);
            if (ratioValue != null) {
                PairsAttribute att =  getModel(false).getBasketAttribute(ratioName);
                if (att != null){
                    att.setValue(ratioValue);
                }
            }

            for(PairsLeg leg : getModel(false).getLegs()){
                Object sym = clipboard.get("LEG_" + leg.getLegNum() + "_" + SymbolLegAttribute.NAME);
                SymbolLegAttribute symAtt = (SymbolLegAttribute) leg.getLegAttribute(SymbolLegAttribute.NAME);
                if (sym != null && symAtt != null) {
                    Log.put(this, 4L, "leg #" + leg + ", setting symbol from clipboard: " + sym);
                    symAtt.setValue(sym);
                }

                Object shares = clipboard.get("LEG_" + leg.getLegNum() + "_" + sharesName1);
                if (shares == null) {
                    shares = clipboard.get("LEG_" + leg.getLegNum() + "_" + sharesName2);
                }

                PairsAttribute att = leg.getLegAttribute(sharesName1);
                if (att == null) {
                    att = leg.getLegAttribute(sharesName2);
                }

                if (shares != null && att != null) {
                    Log.put(this, 4L, "leg #" + leg.getLegNum() + ", setting shares from clipboard: " + shares);
                    att.setValue(shares);
                }
            }
        } catch (Exception e) {
            Log.err(this, "Unable to paste cliboard", e);
        }
    }

    public void fireLegAttributeUpdated(PairsLegAttribute leg) {
        legPanel.fireLegAttributeUpdated(leg);
    }

    /**
     * Quietly does nothing when the leg or attribute cannot be found, because getAttr returns null
     * in that case.
     */
    public void fireLegAttributeUpdated(int legNo, String attrName) {
        PairsLegAttribute attr = (PairsLegAttribute) getAttr(legNo, attrName);
        if (attr != null) {
            fireLegAttributeUpdated(attr);
        }
    }

    public void fireLegsChanged() {
        legPanel.fireLegsChanged();
    }

    protected PairsAttribute getAttr(final String basketAttrName) {
        return getModel(false).getBasketAttribute(basketAttrName);
    }

    /**
     * Any exception from the leg lookup, such as a bad leg number, becomes null.
     */
    protected PairsAttribute getAttr(final int legNum, final String legAttrName) {
        try {
            return getModel(false).getLeg(legNum).getLegAttribute(legAttrName);
        }
        catch (Exception ex) {
            return null;
        }
    }

    // TODO: Add type system for this
    public Object getAttrValue(final int leg, final String name){
        PairsAttribute att = getModel(false).getLeg(leg).getLegAttribute(name);
        if(att != null)
            return att.getValue();
        return null;
    }

    // TODO: Add type system for this
    public Object getAttrValue(final String name){
        PairsAttribute att = getModel(false).getBasketAttribute(name);
        if(att != null)
            return att.getValue();
        return null;
    }

    /**
     * Prefers the subscription string and uses the display symbol only when that string is null.
     * The leg index also selects the entity's symbol slot.
     */
    public void setSymbol(final int index, MultiLegEntity mle){
        final String symbol = mle.getSymbolSubscribeString(index) == null ?
                mle.getSymbol(index) : mle.getSymbolSubscribeString(index);
        getAttr(index, SymbolLegAttribute.NAME).setValue(symbol);
    }

    public void switchMode(final Mode newMode) {
    }

    /**
     * Needs a ticket; with none set, the call fails on the null ticketView.
     */
    protected void setModeOeId(int modeOeId) {
        ticketView.setModeOeId(modeOeId);
    }

    /**
     * Only records the mode. It does not call Mode.assignMappings, so the leg and field indices
     * change only when that is invoked separately.
     */
    public void setCurrentMode(final Mode newMode) {
        if (!currentMode.equals(newMode)) {
            currentMode = newMode;
        }
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setAutoCreateMonitoredPairName(final String name){
        setSyntheticSymbolName(name);
    }

    public void orderSent() {
    }

    public boolean isTicketValid() {
        return true;
    }

    /**
     * This and the other table delegates below need buildUI to have created legPanel.
     */
    public void setComponentAfterLegTable(JComponent c){
        legPanel.setNextComponent(c);
    }

    public String getSyntheticSymbolName() {
        return syntheticSymbolName;
    }

    public void setSyntheticSymbolName(String syntheticSymbolName) {
        this.syntheticSymbolName = syntheticSymbolName;
    }

    public void setOrders(Collection<OEMessage> messages) {

    }

    public void useHorizontalScrollbar() {
        legPanel.useHorizontalScrollbar();
    }

    public void editCellAt(int row, int col){
        legPanel.editCellAt(row, col);
    }

    /**
     * Invalidates pricing because one of more of the inputs to the price calculations
     * have changed. Default implementation does nothing.
     */
    @Override
    public void invalidatePricing() {
    }

    /**
     * Reported to the synthetic-symbol handler contract; top of book is on and depth of book is
     * off unless a subclass changes it.
     */
    @Override
    public boolean isRequiresTopOfBook() {
        return requiresTopOfBook;
    }

    public void setRequiresTopOfBook(boolean requiresTopOfBook) {
        this.requiresTopOfBook = requiresTopOfBook;
    }

    @Override
    public boolean isRequiresDepthOfBook() {
        return requiresDepthOfBook;
    }

    public void setRequiresDepthOfBook(boolean requiresDepthOfBook) {
        this.requiresDepthOfBook = requiresDepthOfBook;
    }

    public int getSelectedRow() {
        return legPanel.getSelectedRow();
    }

    public void setColumnDecimals(int col, int decimals) {
        legPanel.setColumnDecimals(col, decimals);
    }

    public void setColumnName(int col, String name) {
        legPanel.setColumnName(col, name);
    }

    public void setExecutable(boolean b) {}

    public void moveColumn(String name, int position) {
        legPanel.moveColumn(name, position);
    }

    @Override
    public SyntheticSymbol getSyntheticSymbol() {
        return syntheticSymbol;
    }

    @Override
    public void setSyntheticSymbol(SyntheticSymbol syntheticSymbol) {
        this.syntheticSymbol = syntheticSymbol;
    }

    /**
     * Subscriptions are never suppressed here, and the setter ignores its argument.
     */
    @Override
    public boolean isSuppressFXSubscriptions() {
        return false;
    }

    @Override
    public void setSuppressFXSubscriptions(boolean b) {
    }

    @Override
    public void setFxRate(int legIndex, String fxRate) {

    }

    @Override
    public void setDestinationAndStrategy(String destName, String strategyName) {

    }

    @Override
    public void fixupSyntheticSymbol(SyntheticSymbol syntheticSymbol) {
    }

    /**
     * The four price-rule getters return null unless a subclass supplies rules.
     */
    public String getBidPriceRule() {
        return null;
    }

    public String getAskPriceRule() {
        return null;
    }

    public String getBidPriceRuleDisplay() {
        return null;
    }

    public String getAskPriceRuleDisplay() {
        return null;
    }
}
