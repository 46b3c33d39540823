package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEDestinationExtraInfoEntry;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.SubAccountByAccount;
import com.rentazo.fa.data.oe.SubAccountDestination;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolTicket;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.pricers.AbstractMultiLegPricer;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.mls.MLSTargetLegData;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.SymbolLegAttribute;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class is the underlying implementation for all Multileg tickets.
 * <p/>
 * It contains all the data/setup/properties/information.
 *
 */
public abstract class AbstractMultiLegTicket extends JPanel implements SyntheticSymbolTicket,
    ChangeListener
{
  private AbstractMultiLegPricer pricer;
  private PairsLegPanel legPanel;
  private PairsModel model;
  private boolean isGUIInitialized = false; // set true after buildUI is called
  private ArrayList<OEDestinationExtraInfoEntry> extraInfoEntries;
  protected MultiLegTicket ticketView; // the ticket view which 'wraps' us, in a sense

  /**
   * This is the center column. Row 1 holds the TOP basket panel, row 2 the leg table, row 3 the
   * BOTTOM basket panel, and row 4 takes up spare height.
   */
  private JPanel topCenterBottomPanel;

  // Each mode assigns the leg and side mappings used by the ticket
  public enum Mode
  {
    /**
     * NONE, TARGET_BUY and TARGET_SELL leave every mapping field unchanged.
     */
    NONE
        {


          @Override
          public void assignMappings(AbstractMultiLegTicket s)
          {

          }
        },
    /**
     * SETUP and UNWIND mirror each other. Every leg role that SETUP gives to FIRST_LEG, UNWIND
     * gives to LAST_LEG, and the reverse. priceArrayIdx is 0 in both.
     */
    SETUP
        {
          @Override
          public void assignMappings(AbstractMultiLegTicket s)
          {
           s.bidOrAsk = 34;
           s.limitLeg = FIRST_LEG;
           s.cashLeg = LAST_LEG;
           s.ratioLeg = LAST_LEG;
           s.mainQtyLeg = FIRST_LEG;
           s.otherQtyLeg = LAST_LEG;
           s.lockedRatioLeg = FIRST_LEG;
           s.priceArrayIdx = 0;
           s.symbolConstantValue = 3899;
          }
        },
    UNWIND
        {
          @Override
          public void assignMappings(AbstractMultiLegTicket s)
          {
            s.bidOrAsk = 35;
            s.limitLeg = LAST_LEG;
            s.cashLeg = FIRST_LEG;
            s.ratioLeg = FIRST_LEG;
            s.mainQtyLeg = LAST_LEG;
            s.otherQtyLeg = FIRST_LEG;
            s.lockedRatioLeg = LAST_LEG;
            s.priceArrayIdx = 0;
            s.symbolConstantValue = 3900;
          }
        },
    /**
     * BUY and SELL set only symbolConstantValue. The leg and side fields keep whatever an earlier
     * mode or the field defaults left, so their combined result depends on which mode was applied
     * before.
     */
    BUY
        {
          @Override
          public void assignMappings(AbstractMultiLegTicket s)
          {
            s.symbolConstantValue = 34;
          }
        },
    SELL
        {
          @Override
          public void assignMappings(AbstractMultiLegTicket s)
          {
            s.symbolConstantValue = 35;
          }
        },
    TARGET_BUY
        {
          @Override
          public void assignMappings(AbstractMultiLegTicket s)
          {

          }
        },
    TARGET_SELL
        {
          @Override
          public void assignMappings(AbstractMultiLegTicket s)
          {

          }
        };

    /**
     * This writes straight into the ticket's protected mapping fields. Nothing in this class calls
     * it, and setCurrentMode does not apply it.
     */
    public abstract void assignMappings(AbstractMultiLegTicket multiLegTicket);
  }

  private Mode currentMode = Mode.NONE;

  /**
   * The leg-role fields below only ever hold one of these two indices.
   */
  protected static final int FIRST_LEG = 0;
  protected static final int LAST_LEG = 1;
  /**
   * These defaults hold the same values SETUP assigns, so a ticket whose mode is never applied
   * uses the SETUP mapping.
   */
  protected int bidOrAsk = 34;
  protected int limitLeg = FIRST_LEG;
  protected int cashLeg = LAST_LEG;
  protected int ratioLeg = LAST_LEG;
  protected int mainQtyLeg = FIRST_LEG;
  protected int otherQtyLeg = LAST_LEG;
  protected int lockedRatioLeg = FIRST_LEG;
  protected int priceArrayIdx = 0;
  protected int symbolConstantValue = 3899;




  public AbstractMultiLegPricer getPricer()
  {
    return pricer;
  }

  public void setPricer(AbstractMultiLegPricer pricer)
  {
    this.pricer = pricer;
  }

  private boolean useDefaultBasketPanel = true;

  private BasketOrientation defaultBasketOrientation = BasketOrientation.RIGHT;

  /**
   * This is keyed by orientation, so it holds at most one panel per side.
   */
  private HashMap<BasketOrientation, JComponent> basketPanels = new HashMap<BasketOrientation, JComponent>();

  /**
   * This replaces any existing model with a new PairsModel tied to the view's id. It must run
   * before init(), because the add*Attribute methods write to the model, and before buildUI, which
   * uses both the model and getTicketId.
   */
  public void setTicketView(MultiLegTicket ticketView)
  {
    this.ticketView = ticketView;
    model = new PairsModel(getTicketId(), true, this);
  }

  public FuturesSpreadUtil.Builder getBuilder(String symbolSubscribeString)
  {
    return spreadLegBuilders.get(symbolSubscribeString);
  }

  public abstract MultiLegSpread getSpread();

    /**
   * Indicates if the named parameter contains a leg's limit price field.
   *
   * @param attrName String param.getName()
   * @return boolean true if the Param is a Limit Field
   */
  public boolean isLegLimitField(String attrName)
  {
    return false;
  }


  /**
   * A null list leaves no entries. The title lookups below iterate extraInfoEntries and need it to
   * be non-null. The list is copied, so later changes to the caller's list are not seen here.
   */
  public void setExtraInfoEntries(List<OEDestinationExtraInfoEntry> extraInfoEntryList)
  {
    extraInfoEntries = null;

    if(extraInfoEntryList != null)
    {
      // use ArrayList for fast indexing later
      extraInfoEntries = new ArrayList<OEDestinationExtraInfoEntry>(extraInfoEntryList);
    }

    // The entries are walked only when log level 6 is enabled.
    if (Log.isSet(6L) && extraInfoEntryList != null) {
      for (OEDestinationExtraInfoEntry entry : extraInfoEntryList) {
        String value = entry.getDefaultValue() == null ? "" : ", value= " + entry.getDefaultValue();
        Log.put(this, 6L, "entry: " + entry.getTitle() + ", fix tag: " + entry.getCustomFixMessageID() + value);
      }
    }
  }

  /**
   * Runs init() and builds the leg table and basket panels.
   *
   * @return false if init() failed or the configuration was invalid
   */
  public boolean buildUI()
  {
    boolean retValue = true;
    try
    {
      // An IllegalArgumentException from init() is shown to the user as a configuration error. The
      // legs, panels and listener below are still built and registered, so the return value is the
      // only sign that init() failed.
      retValue = init();
    } catch(IllegalArgumentException iae)
    {
      String errorTitle = IdeaLinkBundleFactory.getString("PAIRS_InvalidConfiguration");
      JOptionPane.showMessageDialog(this, iae.getMessage(), errorTitle, JOptionPane.ERROR_MESSAGE);
      retValue = false;
    }

    // This is set before the legs and panels are built. From here on, the add*Attribute methods
    // and setUseDefaultBasketPanel throw IllegalStateException, so all attributes must be added
    // inside init(). cleanup also relies on this flag to release the listener, leg panel and
    // model.
    isGUIInitialized = true;

    // Tell all legs and columns to be created in the table - now that the init() method has been called
    model.createLegs();

    // THIS IS WHERE WE INITIALZE THE PANELS!
    topCenterBottomPanel = new JPanel(new FormLayout("fill:default:grow",
                                                     "fill:default, fill:default, fill:default, default:grow"));

    // This is three columns in one row: the LEFT basket panel, the center stack, which is the only
    // column that grows, and the RIGHT basket panel.
    setLayout(new FormLayout("fill:default, fill:default:grow, fill:default",
                             "fill:default:grow"));

    // This is called after createLegs, so the default panel is built from the finished leg list.
    legPanel = getOrderDetailsPanel();
    topCenterBottomPanel.add(legPanel, "1,2");

    add(topCenterBottomPanel, "2,1");

    // With the default panel, only one basket panel is placed, at defaultBasketOrientation.
    // Otherwise getBasketPanel is asked once per orientation, and each non-null result is placed.
    if(useDefaultBasketPanel)
    {
      JComponent basketPanel = getDefaultBasketPanel();
      if(basketPanel != null)
      {
        // add the default basket panel at the default orientation
        addPanel(basketPanel, defaultBasketOrientation);
        basketPanels.put(defaultBasketOrientation, basketPanel);
      }
    }
    else
    {
      //loop through and get individual user components for each section.
      for(BasketOrientation orientation: BasketOrientation.values())
      {
        JComponent basketPanel = getBasketPanel(orientation);
        if(basketPanel != null)
        {
          addPanel(basketPanel, orientation);
          basketPanels.put(orientation, basketPanel);
        }
      }
    }

    PairsAttributeChangeEventManager.addChangeListener(getTicketId(), this);

    // postInit runs even when init() returned false or threw.
    postInit();

    return retValue;
  }

  /**
   * A null component is ignored. The cell strings match the layouts built in buildUI: TOP and
   * BOTTOM go into the center stack, and LEFT and RIGHT go into the outer panel.
   */
  private void addPanel(JComponent comp, BasketOrientation orientation)
  {
    if(comp == null)
    {
      return;
    }

    if(orientation.equals(BasketOrientation.TOP))
    {
      topCenterBottomPanel.add(comp, "1,1");
    }
    else if(orientation.equals(BasketOrientation.BOTTOM))
    {
      topCenterBottomPanel.add(comp, "1,3");
    }
    else if(orientation.equals(BasketOrientation.LEFT))
    {
      add(comp, "1,1");
    }
    else if(orientation.equals(BasketOrientation.RIGHT))
    {
      add(comp, "3,1");
    }
  }

  /**
   * The listener, leg panel and model are released only if buildUI ran. The extra info copy is
   * emptied in place. The builder map is set to null, so getBuilder throws NullPointerException
   * after cleanup, as do the model-backed getters.
   */
  public void cleanup()
  {

    if(isGUIInitialized)
    {
      PairsAttributeChangeEventManager.removeChangeListener(getTicketId(), this);

      if(legPanel != null)
      {
        legPanel.cleanup();
        legPanel = null;
      }

      if(model != null)
      {
        model.cleanup();
        model = null;
      }
    }

    if(extraInfoEntries != null)
    {
      extraInfoEntries.clear();
    }

    if(spreadLegBuilders != null)
    {
      spreadLegBuilders.clear();
      spreadLegBuilders = null;
    }
    // dispose only clears the manager's external listeners.
    if(expiresTIFManager != null)
    {
      expiresTIFManager.dispose();
    }
  }

  /**
   * This method *MUST* be implemented by clients.
   * To add columns to the table, call {@link #addLegAttribute(com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute)} once for each leg column,
   * preferrably in the order you would like them to appear. <br/>
   * To add hidden or additional attributes, ie. those which are required for the business logic, but are not visible to the user,
   * call {@link #addLegInternalAttribute(com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute)} once for each, <br/>
   * To add basket parameters call {@link #addBasketAttribute(com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute)} once for each parameter
   *
   * @return true if successful, false if there is a problem
   */
  public abstract boolean init();

  /**
   * This method is called immediately following the construction of the GUI.
   * Helpful for any post-GUI-construction work that needs to be done.
   */
  public void postInit()
  {

  }

  /**
   * This method is designed to be overridden by clients.
   * <p/>
   * May be used to perform any logic or action necessary when switching to a different target.
   */
  public void postInitTarget()
  {

  }

  /**
   * Adds a basket attribute to the model<p/>
   * Set for initiation phase only<p/>
   * The order specified here determines the order of the atrributes in the panel
   *
   * @param attribute PairsBasketAttribute
   */
  public void addBasketAttribute(PairsBasketAttribute attribute)
  {
    if(isGUIInitialized)
    {
      throw new IllegalStateException("Basket attributes can only be added in init()");
    }

    model.addBasketAttribute(attribute);
  }

  /**
   * Unlike the other add methods, this has no isGUIInitialized check, so it also works after
   * buildUI.
   */
  public void addHiddenAttribute(PairsAttribute attribute)
  {
    model.addHiddenAttribute(attribute);
  }

  public void addLegInternalAttribute(PairsLegAttribute attribute)
  {
    if(isGUIInitialized)
    {
      throw new IllegalStateException("Leg internal attributes can only be added in init()");
    }

    model.addLegInternalAttribute(attribute);
  }

  public void addLegAttribute(PairsLegAttribute attribute)
  {
    if(isGUIInitialized)
    {
      throw new IllegalStateException("Column/leg attributes can only be added in init()");
    }

    model.addLegAttribute(attribute);
  }

  /**
   * Please call this method with care! The methods provided by the super interface attempt to insure that the attribute/column
   * is inserted into the correct list. This method does not.
   *
   * @param index     int
   * @param attribute PairsLegAttribute
   */
  public void insertLegAttribute(int index, PairsLegAttribute attribute)
  {
    if(isGUIInitialized)
    {
      throw new IllegalStateException("Column/leg attributes can only be added in init()");
    }

    model.insertLegAttribute(index, attribute);
  }

  /**
   * This is primarily used by clients to get the latest list/order of legs when building the actual OEMessages for the legs<p/>
   * The model itself can have the case where the rows in the leg table and the legs list are out of order.<p/>
   * For example, if the rows in the table have been re-arranged or sorted into a different order - the order of the Legs list remains as is,
   * ie. the _order_ of the legs (ie. for Spreads - what is the buy leg and what is the sell leg) is always determined
   * by the order of the Legs list.
   *
   * @return PairsModel with up to date Legs and Basket Atts
   */
  public PairsModel getModel()
  {
    return getModel(true);
  }

  /**
   * Internal accessors below pass false, so reading a value does not commit an open cell edit.
   */
  public PairsModel getModel(boolean force)
  {
    if(force && (legPanel != null))
    {
      // this bit of code ensures that any cell which is currently being edited is "committed"
      // to the model before we tell client any thing about the model
      // it does not actually update the Attribute (ie. in the legs list of the model), but rather the values in the displayed rows of the JTable

      // if legPanel is null, nothing was edited
      legPanel.commitEdits();
    }

    return model;
  }

  public void setModel(PairsModel model)
  {
    this.model = model;
  }

  public boolean isStrategyValid()
  {
    return true;
  }

  public void creatingMessageFromLeg(List<PairsLegAttribute> excludedPropertyList)
  {
  }

  public void messageCreatedFromLeg(OEMessage message)
  {
  }

  public void parentMessageCreated(OEMessage message)
  {
  }

  public void legCreatedFromMessage(PairsLeg leg, OEMessage message)
  {
  }

  public void setOrdersIsCompleted()
  {
  }

  public void valueChanged(PairsAttribute attr)
  {
  }

  public String getSuggestion(PairsAttribute attribute)
  {
    return null;
  }

  public PairsLegPanel getOrderDetailsPanel()
  {
    return new PairsLegPanel(model);
  }

  public void setUseDefaultBasketPanel(boolean useDefaultBasketPanel)
  {
    setUseDefaultBasketPanel(useDefaultBasketPanel, BasketOrientation.RIGHT);
  }

  /**
   * A null orientation falls back to RIGHT. The one-argument form always uses RIGHT.
   */
  public void setUseDefaultBasketPanel(boolean useDefaultBasketPanel, BasketOrientation defaultBasketOrientation)
  {
    if(isGUIInitialized)
    {
      throw new IllegalStateException("Basket setting can only be swtiched during init()");
    }

    this.useDefaultBasketPanel = useDefaultBasketPanel;
    if(defaultBasketOrientation == null)
    {
      defaultBasketOrientation = BasketOrientation.RIGHT;
    }
    this.defaultBasketOrientation = defaultBasketOrientation;
  }

  public JComponent getBasketPanel(BasketOrientation basketOrientation)
  {
    return null;
  }

  /**
   * This returns null when there are no basket attributes, so buildUI places no default panel. The
   * columns are: right-aligned label, gap, growing editor, 2px, suggestion button.
   */
  public JComponent getDefaultBasketPanel()
  {
    Collection<PairsBasketAttribute> basketAttributes = model.getBasketAttributes();
    if(basketAttributes == null ||
       basketAttributes.size() == 0)
    {
      return null;
    }

    String suggestionButtonText = IdeaLinkBundleFactory.getString("PAIRS_SuggestionButton");
    String basketParametersTitle = IdeaLinkBundleFactory.getString("PAIRS_BasketParameters");

    FormLayout layout = new FormLayout(
        "right:default, $lcgap, left:default:grow, 2px, left:default",
        "default");
    PanelBuilder builder = new PanelBuilder(layout);

    CellConstraints cc = new CellConstraints();
    int row = 0;
    for(PairsBasketAttribute att : basketAttributes)
    {
      row++;
      // The layout starts with one "default" row, and a row is appended before each attribute is
      // placed. The result is always one empty trailing row. For example, three attributes give
      // four rows, with rows 1 to 3 filled.
      builder.appendRow("default");
      builder.addLabel(att.getName() + ":", cc.rc(row, 1));
      builder.add(att.getComponent(), cc.rc(row, 3));

      if(att.hasSuggestion())
      {
        JButton btnSuggestion = new JButton(suggestionButtonText);
        // Clicking sets the attribute to its own current suggestion.
        btnSuggestion.addActionListener(new SuggestionActionListener(att));
        builder.add(btnSuggestion, cc.rc(row, 5));
      }
    }

    JPanel basketPanel = builder.getPanel();

    basketPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createTitledBorder(basketParametersTitle),
        BorderFactory.createEmptyBorder(10, 10, 10, 10)));

    // The panel is wrapped in a scroll pane so a long attribute list can scroll.
    return new JScrollPane(basketPanel);
  }

  /**
   * Watches for change events on attributes, and will call ticket methods as appropriate.
   *
   * @param evt ChangeEvent
   */
  public void stateChanged(ChangeEvent evt)
  {
    // Sources that are not attributes are ignored. The valueChanged hook runs first. Then every
    // other basket attribute is told of the change, skipping the source itself. Leg attributes are
    // not notified here.
    if(evt.getSource() instanceof PairsAttribute)
    {
      PairsAttribute attrSource = (PairsAttribute) evt.getSource();
      valueChanged(attrSource);
      // ensure all basket atts are updated to reflect new values of one-another
      Iterator<PairsBasketAttribute> atts = model.getBasketAttributes().iterator();
      while(atts.hasNext())
      {
        PairsAttribute att = atts.next();
        if(att != attrSource)
        {
          att.attributeChanged(attrSource);
        }
      }
    }
  }

  public enum BasketOrientation
  {
    /**
     * Each value carries the matching BorderLayout constraint string. addPanel places panels by
     * FormLayout cell and does not read it.
     */
    TOP("North"),     // above the leg table
    BOTTOM("South"),  // below the leg table
    LEFT("West"),     // left of the leg table
    RIGHT("East");    // right of the leg table

    String borderLayoutValue;

    BasketOrientation(String borderLayoutValue)
    {
      this.borderLayoutValue = borderLayoutValue;
    }

    public String getBorderLayoutValue()
    {
      return borderLayoutValue;
    }
  }

  private class SuggestionActionListener implements ActionListener
  {
    PairsBasketAttribute attribute;

    SuggestionActionListener(PairsBasketAttribute attribute)
    {
      this.attribute = attribute;
    }

    public void actionPerformed(ActionEvent evt)
    {
      attribute.setValue(attribute.getSuggestion());
    }
  }


  public String getDest()
  {
    return model.getDest();
  }

  public void setDest(String dest)
  {
    model.setDest(dest);
  }


  public String getExDest()
  {
    return model.getExDest();
  }

  public void setExDest(String exDest)
  {
    model.setExDest(exDest);
  }

  public int getDefaultBuySellCount()
  {
    return model.getDefaultBuySellCount();
  }

  public void setDefaultBuySellCount(int defaultBuySellCount)
  {
    model.setDefaultBuySellCount(defaultBuySellCount);
  }

  public int getMinBuySellCount()
  {
    return model.getMinBuySellCount();
  }

  public void setMinBuySellCount(int minBuySellCount)
  {
    model.setMinBuySellCount(minBuySellCount);
  }

  public int getMaxBuySellCount()
  {
    return model.getMaxBuySellCount();
  }

  public void setMaxBuySellCount(int maxBuySellCount)
  {
    model.setMaxBuySellCount(maxBuySellCount);
  }


  public static final int IN_THE_MONEY_PRECISION = 2;

  public static final DecimalFormat spreadFormat = new DecimalFormat("0.00");

  /**
   * spreadFormat always shows two decimals. spreadTermsFormat shows two to four, so 1.2 gives
   * "1.20" and 1.23456 gives "1.2346".
   */
  public static final DecimalFormat spreadTermsFormat = new DecimalFormat("0.00##");

  // map of symbol subscribe string -> builder
  protected Map<String, FuturesSpreadUtil.Builder> spreadLegBuilders = new HashMap<String, FuturesSpreadUtil.Builder>();


  protected ExpiresTIFManager expiresTIFManager = new ExpiresTIFManager();

  private String syntheticSymbolName = null;

  /**
   * The leg panel is stored under the component id plus ".PairLegPanel", so "Ticket1" becomes
   * "Ticket1.PairLegPanel". loadLayout uses the same suffix. Both need buildUI to have run.
   */
  public void saveLayout(String oeComponentId, SettingsData settings)
  {
    //MLS: this is where the layout settings are saved off
    //save our leg panel with a different oeComponentId
    legPanel.saveLayout(oeComponentId + PAIR_LEG_PANEL_LID, settings);
  }

  public void loadLayout(String oeComponentId, SettingsData settings)
  {
    legPanel.loadLayout(oeComponentId + PAIR_LEG_PANEL_LID, settings);
  }

  public void loadLayout(String oeComponentId, SettingsData settings,
                         HashMap<String, String> altColumnNamesMap, HashMap<String, String> anchoredColumnsMap)
  {
    legPanel.loadLayout(oeComponentId + PAIR_LEG_PANEL_LID, settings, altColumnNamesMap, anchoredColumnsMap);
  }


  private static final String PAIR_LEG_PANEL_LID = ".PairLegPanel";

  public void symbolCycled(String symbolString)
  {
    legPanel.symbolCycled(symbolString);
  }

  public List<OEDestinationExtraInfoEntry> getExtraInfoEntries()
  {
    return this.extraInfoEntries;
  }


  /**
   * Returns the fix id for a given 'title' in the extra info entries
   * THROWS IllegalArgumentException
   *
   * @param title String
   * @return int
   * @throws IllegalArgumentException
   */
  public int getFixIdForTitle(String title) throws IllegalArgumentException
  {
    // The title match is exact and case-sensitive, and the first match wins when titles repeat. A
    // missing title throws IllegalArgumentException with a localized message.
    for(OEDestinationExtraInfoEntry entry : extraInfoEntries)
    {
      if(title.equals(entry.getTitle()))
      {
        return entry.getCustomFixMessageID();
      }
    }

    String errorFormat = IdeaLinkBundleFactory.getString("PAIRS_RequiredParamNotFound");
    Object[] errorFormatArgs = {title};
    String errorMsg = MessageFormat.format(errorFormat, errorFormatArgs);

    throw new IllegalArgumentException(errorMsg);
  }

  /**
   * This does the same lookup, but prints the message and returns -1 when the title is not found.
   */
  public int getFixIdForTitleQuietly(String title)
  {
    for(OEDestinationExtraInfoEntry entry : extraInfoEntries)
    {
      if(title.equals(entry.getTitle()))
      {
        return entry.getCustomFixMessageID();
      }
    }

    String errorFormat = IdeaLinkBundleFactory.getString("PAIRS_RequiredParamNotFound");
    Object[] errorFormatArgs = {title};
    String errorMsg = MessageFormat.format(errorFormat, errorFormatArgs);
    StringOut.println(errorMsg);
    return -1;
  }

  /**
   * A found entry may return a null default. This differs from a missing title, which throws.
   */
  public String getDefaultForTitle(String title) throws IllegalArgumentException
  {
    for(OEDestinationExtraInfoEntry entry : extraInfoEntries)
    {
      if(title.equals(entry.getTitle()))
      {
        return entry.getDefaultValue();
      }
    }

    String errorFormat = IdeaLinkBundleFactory.getString("PAIRS_RequiredParamNotFound");
    Object[] errorFormatArgs = {title};
    String errorMsg = MessageFormat.format(errorFormat, errorFormatArgs);

    throw new IllegalArgumentException(errorMsg);
  }

  /**
   * This returns null when no entry has the title.
   */
  public OEDestinationExtraInfoEntry getExtraInfoEntry(String title)
  {
    for(OEDestinationExtraInfoEntry entry : extraInfoEntries)
    {
      if(title.equals(entry.getTitle()))
      {
        return entry;
      }
    }
    return null;
  }

  /**
   * This throws before setTicketView. The remove and status-text methods do nothing instead.
   */
  public void addCommandButtonToTicket(JButton btn)
  {
    if(ticketView == null)
    {
      throw new IllegalStateException("Command buttons can only be added after ticket has been set");
    }

    ticketView.addButton(btn);
  }

  public void removeCommandButtonFromTicket(JButton btn)
  {
    if(ticketView != null)
    {
      ticketView.removeButton(btn);
    }
  }

  public void setTicketStatusText(String text)
  {
    if(ticketView != null)
    {
      ticketView.setLabelText(text);
    }
  }

  /**
   * This throws until setTicketView has been called. buildUI and setTicketView both depend on it,
   * and cleanup calls it only after buildUI has run.
   */
  public int getTicketId()
  {
    if(ticketView == null)
    {
      throw new IllegalStateException("Ticket has not been set");
    }
    return ticketView.getId();
  }

  /**
   * getModel() commits any open cell edit before the legs are inverted. legPanel exists only after
   * buildUI.
   */
  protected void invert(boolean invertTableRows,
                        boolean invertLegSides)
  {
    // this is not a method you would call off of 'model' because we want to
    // give the pairs model an opportunity to fix any attributes that may
    // need it; every attribute in PairsModel.invert will notify the
    // composit attribute and allow it to update its components accordingly

    getModel().invertLegs(invertTableRows, invertLegSides);

    legPanel.firePairsModelDataChanged();
  }

  /**
   * The hint is set before super.paint, so the panel and its children draw text with it.
   */
  public void paint(Graphics g)
  {
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    super.paint(g);
  }

  public boolean isGUIInitialized()
  {
    return isGUIInitialized;
  }

  /**
   * Applies the ratio and the legs' symbols and shares from the given clipboard values.
   * @param clipboard
   */
  public void pasteClipboard(Map<String, Object> clipboard)
  {
    // The keys are "Ratio" for the basket, and "LEG_<n>_<name>" per leg, using the leg number. For
    // leg 1 that is "LEG_1_Shares", or "LEG_1_Quantity" as a fallback. Only non-null values are
    // applied. An exception stops the rest of the paste, but values already set are kept.
    try
    {
      String paramRatioName = "Ratio";
      String paramSharesName = "Shares";
      String alternateSharesName = "Quantity";


      Object ratio = clipboard.get(paramRatioName);
      if(ratio != null)
      {

        PairsAttribute att = getModel(false).getBasketAttribute(paramRatioName);
        if(att != null)
        {
          att.setValue(ratio);
        }
      }

      for(PairsLeg pairsLeg : getModel(false).getLegs())
      {
        Object sym = clipboard.get("LEG_" + pairsLeg.getLegNum() + "_" + SymbolLegAttribute.NAME);
        // An attribute under this name that is not a SymbolLegAttribute raises ClassCastException,
        // which the outer catch logs.
        SymbolLegAttribute att = (SymbolLegAttribute) pairsLeg.getLegAttribute(SymbolLegAttribute.NAME);

        if((sym != null) && (att != null))
        {
          // only change if we have a value
          Log.put(this, 4L, "leg #" + pairsLeg + ", setting symbol from clipboard: " + sym);
          att.setValue(sym);
        }

        // shares may be called Shares or Quantity, depending on the multi-leg ticket
        Object shares = clipboard.get("LEG_" + pairsLeg.getLegNum() + "_" + paramSharesName);
        if(shares == null)
        {
          shares = clipboard.get("LEG_" + pairsLeg.getLegNum() + "_" + alternateSharesName);
        }

        // The clipboard key and the leg attribute are resolved independently, so a "Quantity"
        // value can fill a "Shares" column and the reverse.
        PairsAttribute att2 = pairsLeg.getLegAttribute(paramSharesName);
        if(att2 == null)
        {
          att2 = pairsLeg.getLegAttribute(alternateSharesName);
        }

        if((shares != null) && (att2 != null))
        {
          // only change if we have a value
          Log.put(this, 4L, "leg #" + pairsLeg.getLegNum() + ", setting shares from clipboard: " + shares);
          att2.setValue(shares);
        }
      }
    } catch(Exception ex)
    {
      //TODO: Better error message here
      Log.err(this, "Unable to paste cliboard", ex);
    }
  }

  public void fireLegAttributeUpdated(PairsLegAttribute attr)
  {
    legPanel.fireLegAttributeUpdated(attr);
  }

  //TODO: Probably not a good idea, I should make a much stricter access law
  public void fireLegAttributeUpdated(int legNo,
                                      String name)
  {
    PairsLegAttribute attr = (PairsLegAttribute)getAttr(legNo, name);
    if(attr != null)
    {
      fireLegAttributeUpdated(attr);
    }
  }

  public void fireLegsChanged()
  {
    legPanel.fireLegsChanged();
  }

  protected PairsAttribute getAttr(String basketAttrName)
  {
    return getModel(false).getBasketAttribute(basketAttrName);
  }

  /**
   * Any exception, such as an unknown leg number, is turned into null.
   */
  protected PairsAttribute getAttr(int legNum, String legAttrName)
  {
    try
    {
      return getModel(false).getLeg(legNum).getLegAttribute(legAttrName);
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  /**
   * Unlike getAttr, a bad leg number is not caught here.
   */
  public Object getAttrValue(int leg, String name)
  {
    PairsAttribute attr = getModel(false).getLeg(leg).getLegAttribute(name);
    if(attr != null)
    {
      return attr.getValue();
    }
    return null;
  }

  public Object getAttrValue(String name)
  {
    PairsAttribute attr = getModel(false).getBasketAttribute(name);
    if(attr != null)
    {
      return attr.getValue();
    }
    return null;
  }

  // HACK: It is not the responsibility of the underlying ticket, rather then the adapter
  public void setSymbol(int index, MultiLegEntity mle)
  {
    // The subscribe string is preferred, and the plain symbol is used when it is null.
    String symbol = mle.getSymbolSubscribeString(index);

    if(mle.getSymbolSubscribeString(index) == null)
    {
      symbol = mle.getSymbol(index);
    }

    // If the leg has no symbol attribute, getAttr returns null and this throws
    // NullPointerException.
    getAttr(index, SymbolLegAttribute.NAME).setValue(symbol);
  }

  public void switchMode(Mode newMode)
  {
  }

  protected void setModeOeId(int oeId)
  {
    ticketView.setModeOeId(oeId);
  }

  /**
   * This only stores the mode. It neither calls assignMappings nor switchMode.
   */
  public void setCurrentMode(Mode newMode)
  {
    if(!currentMode.equals(newMode))
    {
      this.currentMode = newMode;
    }
  }

  public Mode getCurrentMode()
  {
    return currentMode;
  }

  public void setAutoCreateMonitoredPairName(String pairName)
  {
    setSyntheticSymbolName(pairName);
  }

  public void setAttributesFromAction(OrderAttributes compactPair)
  {

  }

  /** Hook called once an order has been sent; does nothing by default. */
  public void orderSent()
  {

  }

  /**
   * This is a soft isValid() method which applies to all tickets, but is individually
   * enforced by clients to their own means
   *
   * @return True if deemed 'valid', false if not
   */
  public boolean isTicketValid()
  {
    return true;
  }

  public void setComponentAfterLegTable(JComponent c)
  {
    legPanel.setNextComponent(c);
  }

  public String getSyntheticSymbolName()
  {
    return syntheticSymbolName;
  }

  public void setSyntheticSymbolName(String syntheticSymbolName)
  {
    this.syntheticSymbolName = syntheticSymbolName;
  }

  /**
   * The arrays are parallel: index i of each one describes the same sub-account, with null fields
   * stored as "". The constructor runs with subAccounts null, so every array starts empty.
   * initArrays must run again after subAccounts is filled.
   */
  protected static class SubAccountInfo
  {
    public List<SubAccount> subAccounts;
    public SubAccountDestination subAccountDestinations;
    public SubAccountByAccount subAccountByAccounts;
    public Map<String, String> subAcctItemNames = new HashMap<String, String>();
    public String[] subAcctDisplayNames;
    public String[] memos;
    public String[] custom1s;
    public String[] custom2s;
    public String[] custom3s;

    public SubAccountInfo()
    {
      initArrays();
    }

    /**
     * An unknown display name gives "" rather than null.
     */
    public String getSubAccountName(String subAccountDisplayName)
    {
      String name = subAcctItemNames.get(subAccountDisplayName);
      if(name == null)
      {
        name = "";
      }
      return name;
    }

    /** Returns true if the subaccount exists for the currently selected acct/dest */
    public boolean isAvailableSubAccount(String displayName)
    {
      // A null or empty name counts as available. Other names match case-insensitively against
      // getDisplayName(true), which is a different call from the getDisplayName() used to fill the
      // arrays.
      if (displayName == null || displayName.isEmpty())
        return true;

      boolean found = false;

      if (subAccounts != null && !subAccounts.isEmpty())
      {
        for (SubAccount subacct : subAccounts)
        {
          if (displayName.equalsIgnoreCase(subacct.getDisplayName(true)))
          {
            found = true;
            break;
          }
        }
      }

      return found;
    }

    public void initArrays()
    {
      if((subAccounts == null) || subAccounts.isEmpty())
      {
        subAcctItemNames.clear();
        subAcctDisplayNames = new String[0];
        memos = new String[0];
        custom1s = new String[0];
        custom2s = new String[0];
        custom3s = new String[0];
        return;
      }

      subAcctItemNames.clear();

      subAcctDisplayNames = new String[subAccounts.size()];
      memos = new String[subAccounts.size()];
      custom1s = new String[subAccounts.size()];
      custom2s = new String[subAccounts.size()];
      custom3s = new String[subAccounts.size()];

      int i = 0;
      for(SubAccount subacct : subAccounts)
      {
        String itemName = (subacct.getName() == null) ? "" : subacct.getName();
        subAcctDisplayNames[i] = (subacct.getDisplayName() == null) ? "" : subacct.getDisplayName();
        // With duplicate display names, the later sub-account's item name replaces the earlier one
        // in the map, while the arrays keep both.
        subAcctItemNames.put(subAcctDisplayNames[i], itemName);
        memos[i] = (subacct.getMemo() == null) ? "" : subacct.getMemo();
        custom1s[i] = (subacct.getCustomText1() == null) ? "" : subacct.getCustomText1();
        custom2s[i] = (subacct.getCustomText2() == null) ? "" : subacct.getCustomText2();
        custom3s[i] = (subacct.getCustomText3() == null) ? "" : subacct.getCustomText3();

        i++;
      }
    }
  }

  public void setOrders(Collection<OEMessage> orders)
  {
  }

  public void useHorizontalScrollbar()
  {
    legPanel.useHorizontalScrollbar();
  }
  public void editCellAt(int row, int col)
  {
    legPanel.editCellAt(row, col);
  }


  public int getSelectedRow()
  {
    return legPanel.getSelectedRow();
  }

  public void clearSelectedRows()
  {
    legPanel.clearSelection();
  }

  public void setColumnDecimals(int col, int decimals)
  {
     legPanel.setColumnDecimals(col, decimals);
  }

  public void setColumnName(int col, String confirmLabel)
  {
    // allows change in column names
    legPanel.setColumnName(col, confirmLabel);
  }

  public void setExecutable(boolean executable)
  {

  }

  // allows moving of a column
  public void moveColumn(String columnTitle, int position)
  {
    legPanel.moveColumn(columnTitle, position);
  }

  /**
   * For multi-leg targets, this is a hook to allow clients to perform
   * custom processing when the user switches between one leg and the other.
   *
   * @param data The target's currently selected leg data
   */
  public void updateTarget(MLSTargetLegData data)
  {
  }

  public MLSTargetLegData getTargetLegData(int targetIndex)
  {
    return null;
  }

  public abstract void openTicketEvent(final ClickTradingData openTicketData, SyntheticSymbolEvent event);

  /**
   * For multi-leg target. The given targetLegs will be processed before the openTicketEvent is modified and propagated.
   *
   * @param openTicketData
   * @param event
   * @param targetLegs Ready to be processed one after the other, to populate individual legs of a multi-leg target ticket
   */
  public abstract void openTicketEvent(final ClickTradingData openTicketData, SyntheticSymbolEvent event,
                                       List<MLSTargetLegData> targetLegs);

  /**
   * Shows the given message to the User. Call this from any MultiLegTicket to show a warning or information.
   * @param message
   */
  public void showWarning(String message)
  {
  }

  public OETermComboBox getExpireCombo()
  {
    return expiresTIFManager.getExpireCombo();
  }

  /**
   * This returns "" unless a GTD end date is shown.
   */
  public String getExpireGTDText()
  {
    return expiresTIFManager.getExpireGTDLabel().getText();
  }

  // Manages the expiry (TIF) combo and the label showing the GTD end date
  public static class ExpiresTIFManager
  {
    private JLabel expiresLabel = new JLabel("Expires (TIF)");
    private JPanel expiresFields = new JPanel();
    private MLSTermComboBox expireCombo = new MLSTermComboBox(this);
    private JLabel expireGTDLabel;
    private final List<ActionListener> externalListeners = new ArrayList<>();

    public ExpiresTIFManager()
    {
      expiresFields.setLayout(new FormLayout("fill:default:grow",
          "default"));
      expiresFields.add(expireCombo, "1,1");

      expireGTDLabel = new JLabel()
      {
        // Every font passed in is scaled to 90%, rounded, then raised to at least 9 but never
        // above the given size. For example, 14 becomes 13, 10 becomes 9, and 8 stays 8. The
        // scaling starts from the passed font each time, so repeated calls do not keep shrinking
        // the label.
        public void setFont(Font font)
        {
          // apply a smaller font
          int fontSize = (int) (font.getSize() * 0.9 + 0.5);
          if(fontSize < 9)
          {
            fontSize = 9;
          }
          if(fontSize > font.getSize())
          {
            fontSize = font.getSize();
          }
          font = font.deriveFont((float) fontSize);
          super.setFont(font);
        }
      };
      expireGTDLabel.setText("");
      expireGTDLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
      expireGTDLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
    }

    public void dispose()
    {
      externalListeners.clear();
    }

    /**
     * GTD is asked of the combo, while GTC is matched on the selected text, ignoring case. A null
     * selection counts as neither.
     */
    public boolean isGTCorGTD()
    {
      boolean isGTD = expireCombo.isGTD();
      if(isGTD)
      {
        return true;
      }

      String s = (String) expireCombo.getSelectedItem();
      if(s != null)
      {
        boolean isGTC = s.equalsIgnoreCase("GTC");
        if(isGTC)
        {
          return true;
        }
      }

      return false;
    }

    /**
     * A listener that is already registered is not added twice.
     */
    public void addExpiredChangedListener(ActionListener listener)
    {
      if(!externalListeners.contains(listener))
      {
        externalListeners.add(listener);
      }
    }

    public JLabel getExpiresLabel()
    {
      return expiresLabel;
    }

    public JPanel getExpiresFields()
    {
      return expiresFields;
    }

    public OETermComboBox getExpireCombo()
    {
      return expireCombo;
    }

    public JLabel getExpireGTDLabel()
    {
      return expireGTDLabel;
    }

    public void initExpire(String destination)
    {
      OEDestinations destinations = OEServerConnection.getDestinations();
      OEFieldDestination destField = destinations.findDestination(destination);
      Vector<String> expireList = OEView.getExpireList(destField);

      // If the destination lists no terms, "DAY" is added so the combo always has an entry.
      // Sorting then orders the list alphabetically.
      if(expireList.isEmpty())
      {
        expireList.add("DAY");
      }
      Collections.sort(expireList);

      expireCombo.setModel(new DefaultComboBoxModel<String>(expireList));
      if(!destField.allows(512) &&
         destField.allows3(8192))
      {
        // when the selected destination only allows for a date and not
        // date and time, then only allow the selection of dates for time
        expireCombo.setShowGTDTime(false);
      }

      // The selection and the model change happen before the listener below is added, so they
      // neither refresh the GTD label nor notify external listeners. Each call to initExpire adds
      // another such listener to the combo.
      expireCombo.setSelectedItem("DAY");

      expireCombo.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(ActionEvent e)
        {
          Object o = e.getSource();
          if(o instanceof MLSTermComboBox)
          {
            final MLSTermComboBox comboBox = (MLSTermComboBox) o;
            if(comboBox.isGTD())
            {
              // make sure it has an empty date set
              comboBox.setGTD(null, comboBox.isShowGTDTime());
            }

            updateExpireGTDLabel();
          }
        }
      });
    }

    /**
     * Shows the GTD end date (and time, if enabled) in New York time,
     * then notifies the external listeners.
     */
    private void updateExpireGTDLabel()
    {
      // The label is left empty when the term is not GTD or has no end date. The date is always
      // shown in America/New_York time, whatever the destination.
      String gtdText = "";

      if(expireCombo.isGTD())
      {
        OEFieldDateTime gtdEndDate = expireCombo.getGTDEndDate();

        if(gtdEndDate != null)
        {
          TimeZone exchangeTz = TimeZone.getTimeZone("America/New_York");

          // display the time IF the combo thinks it should show the time
          // if not, ONLY show the date
          boolean showTime = expireCombo.isShowGTDTime();

          Date gtdDate = gtdEndDate.getDate(exchangeTz);

          SimpleDateFormat tzTimeFormat = null;
          if(showTime)
          {
            // The pattern gives month/day/two-digit year, then 24-hour time, then the zone
            // abbreviation, separated by two spaces.
            tzTimeFormat = new SimpleDateFormat("M/d/yy  HH:mm:ss  z");
            tzTimeFormat.setTimeZone(exchangeTz);
            gtdText = tzTimeFormat.format(gtdDate);
          }
          else
          {
            // displays only the date
            tzTimeFormat = new SimpleDateFormat("M/d/yy z");
            tzTimeFormat.setTimeZone(exchangeTz);
            gtdText = tzTimeFormat.format(gtdDate);
          }
        }
      }

      expireGTDLabel.setText(gtdText);

      // The label text changes at once, but external listeners are notified later on the event
      // thread. The event comes from the combo with command "ExpiresTIFUpdated". An exception from
      // one listener is printed and does not stop the others.
      SwingUtilities.invokeLater(() ->
                                 {
                                   ActionEvent ae = new ActionEvent(expireCombo, ActionEvent.ACTION_PERFORMED, "ExpiresTIFUpdated");
                                   for(ActionListener l : externalListeners)
                                   {
                                     try
                                     {
                                       l.actionPerformed(ae);
                                     }
                                     catch(Exception ex)
                                     {
                                       StringOut.printException(ex);
                                     }
                                   }
                                 });
    }

    /**
     * If the message's term field is not an OEFieldTerm, the combo is left unchanged. The label is
     * still refreshed and listeners are still notified.
     */
    public void loadFromOEMessage(OEMessage oee)
    {
      OEField oef = oee.findField(31);
      if(oef instanceof OEFieldTerm)
      {
        expireCombo.setSelectedItem(((OEFieldTerm) oef).getDisplayString(), true);

        if(expireCombo.isGTD())
        {
          // GTD Expiration Date set
          OEFieldDateTime gtdEndDate = (OEFieldDateTime) oee.findField(111);
          expireCombo.setGTDEndDate(gtdEndDate);
        }
      }

      updateExpireGTDLabel();
    }

    private class MLSTermComboBox extends OETermComboBox
    {
      public MLSTermComboBox(Object parentListener)
      {
        super(parentListener);
      }

      /**
       * Any change to the GTD end date inside the combo refreshes the label and notifies external
       * listeners.
       */
      protected void notifyGTDEndUpdated()
      {
        updateExpireGTDLabel();
      }

      /**
       * Only initExpire clears this flag, and nothing here sets it back to true.
       */
      private boolean showGTDTime = true;

      public boolean isShowGTDTime()
      {
        return showGTDTime;
      }

      public void setShowGTDTime(boolean showGTDTime)
      {
        this.showGTDTime = showGTDTime;
      }
    }
  }
}
