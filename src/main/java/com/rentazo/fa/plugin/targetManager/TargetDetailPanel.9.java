package com.rentazo.fa.plugin.targetManager;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.PortfolioComboBox;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.SchonfeldPortfolioRefIdComboBox;
import com.rentazo.fa.view.oe.TradeRationaleComboBox;
import com.rentazo.fa.view.oe.UrgencyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TargetDetailPanel extends JPanel implements QuantityCalculatorListener {

   private RadioGradientPanel newTargetRadio = null;
   private RadioGradientPanel selectedTargetRadio = null;
   private RadioGradientPanel noTargetRadio = null;
   
   private JPanel sizeLabelsPanel = new JPanel();
   private JPanel sizeFieldsPanel = new JPanel();
   
   private JLabel priceLabel = new JLabel("Target Price");
   private JLabel portfolioLabel = new JLabel("Portfolio");
   private JLabel hedgeLabel = new JLabel("Hedge");
   private JLabel urgencyLabel = new JLabel("Urgency");
   private JLabel tradeRationaleLabel = new JLabel("Rationale");
   private JLabel reasonCodeLabel = new JLabel("Reason Code");
   private JLabel userStrategyLabel = new JLabel("User Strategy");
   private JLabel portfolioRefLabel = new JLabel("Portfolio RefID");
   private JLabel managerLabel = new JLabel("Manager");
   private JLabel fundLabel = new JLabel("Fund");
   private JLabel referenceIdLabel = new JLabel("Reference ID");

   private JTextField priceTextField = new JTextField();
   private PortfolioComboBox portfolioCB; //using the existing Portfolio combo box class
   private JTextField hedgeTextField = new JTextField();
   private UrgencyComboBox urgencyCB = null;
   private TradeRationaleComboBox tradeRationaleCB = null;
   private SchonfeldPortfolioRefIdComboBox portfolioRefCB = null;
   private JTextField reasonCodeTextField = null;
   private JTextField userStrategyTextField = null;
   private JTextField managerTextField = null;
   private FundTextField fundTextField = null;
   private JTextField referenceIdField = new JTextField();
   
   // Internal notes
   private JPanel internalNotesPanel;
   private JLabel internalNotesLabel = new JLabel("Internal Notes (Max 127 chars)");
   
   // External notes
   private JPanel externalNotesPanel;
   private JLabel externalNotesLabel = new JLabel("External Notes (Max 127 chars)");
   
   // Custom Target fields
   private JLabel customTargetField1Label = null;
   private JLabel customTargetField2Label = null;
   private JLabel customTargetField3Label = null;
   private JLabel customTargetField4Label = null;
   private JLabel customTargetField5Label = null;
   private JTextField customTargetField1TF = null;
   private JTextField customTargetField2TF = null;
   private JTextField customTargetField3TF = null;
   private JTextField customTargetField4TF = null;
   private JTextField customTargetField5TF = null;
   
   
   private final JPanel mainTicketPanel = new JPanel();
   private OECustomTicket customTicket = null;
   private OECustomTicket.SecurityType ticketSecurityType = null;
   private SymbolData symbolData = null;
   private boolean isPlacedInTicketOrAction = false;


   /**
    * The details panel needs both the target plugin and feature 63. canCreateTarget and
    * canModifyTarget build on this, and enabling feature 78 or 79 turns off creation or
    * modification respectively.
    */
   public static boolean hasTargetPluginDetailsPanel() {
      boolean isDisplayed = hasTargetPlugin() && UserData.getMasterUser().isFeatureEnabled(63);
      return isDisplayed;
   }

   
   /**
    * True if either creation or modification is allowed; this gates getTargetSizeFieldsManager.
    */
   private static boolean canCreateOrModifyTarget() {
      return canCreateTarget() || canModifyTarget();
   }

   public static boolean canCreateTarget() {
      return hasTargetPluginDetailsPanel() && !UserData.getMasterUser().isFeatureEnabled(78);
   }

   private static boolean canModifyTarget() {
      return hasTargetPluginDetailsPanel() && !UserData.getMasterUser().isFeatureEnabled(79);
   }

   /**
    * Shown only when modifying targets is allowed and the global preference
    * "tms.showAdjTargetSizeInChangeOrder" is true; a missing preference counts as false.
    */
   public static boolean showAdjustTargetWithOrderCheckbox() {
      if (!canModifyTarget()) {
         return false;
      }

      // check the global preferences setting (defaults to FALSE) 
      boolean showPref = false;
      OrderEntryDefaults defaults = OESettingsData.getDefaults();
      showPref = defaults.getBooleanProperty(null, "tms.showAdjTargetSizeInChangeOrder", showPref);
      return showPref;
   }
   
   private TargetSizeFieldsManager sizeFieldsManager = null;
   public TargetSizeFieldsManager getTargetSizeFieldsManager() {
      // Returns null both when the user may neither create nor modify targets and when no manager
      // exists yet, so callers must handle null. Every non-null return first runs updateState so
      // the manager matches the panel's current state.
      if (!canCreateOrModifyTarget() || (sizeFieldsManager == null)) {
         return null;
      }
      else {
         // make sure the state of the details panel matches the state of the target fields manager
         sizeFieldsManager.updateState();
         return sizeFieldsManager;
      }
   }
   
   
   private static boolean layoutFieldDefMapInitialized = false;
   private static Map<String, OECustomTicketLayoutField> layoutFieldDefMapStockFutures = new HashMap<String, OECustomTicketLayoutField>();
   private static Map<String, OECustomTicketLayoutField> layoutFieldDefMapOptions = new HashMap<String, OECustomTicketLayoutField>();
   private static Map<String, OECustomTicketLayoutField> tmpLayoutFieldDefMap = null; // temporary map object to put the current FieldDefs in thru the initLayoutFieldDefMap mthods
   

   /**
    * Always reloads the custom ticket from global preferences, even when one is already held.
    * Assigning it before layoutCustomTicket means that method's own null-check lookup is skipped.
    */
   public void refreshTicketStyle() {
      this.customTicket = OECustomTargetTicketDefs.getGlobalPrefCustomTicket(OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, getSecurityType(true));
      layoutCustomTicket(this.mainTicketPanel);

      Font font = this.mainTicketPanel.getFont();
      if (font != null) {
         View.changeFontStatic(this.mainTicketPanel, font);
      }
      updatePanelColor();
   }
   

   /**
    * Each combo's current value is read before its items are rebuilt so it can be restored. The
    * selection is then cleared and set from the radio state: a new target takes the combo's
    * default, no target stays empty, and a selected target gets its earlier value back.
    */
   public void globalPrefsChanged() {

      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         String prev = getTradeRationale();
         if (this.tradeRationaleCB != null) {
            this.tradeRationaleCB.resetItems();
         }

         this.tradeRationaleCB.setSelectedIndex(-1);
         if (newTargetRadio.isSelected()) {
            this.tradeRationaleCB.resetDefaultSelection();
         } else if (noTargetRadio.isSelected()) {
            this.tradeRationaleCB.setSelectedIndex(-1);
         }
         else if (selectedTargetRadio.isSelected()) {
            this.setTradeRationale(prev);
         }
      }

      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         String prev = getTargetUrgencyWireValue();
         if (this.urgencyCB != null) {
            this.urgencyCB.resetItems();
         }

         this.urgencyCB.setSelectedIndex(-1);
         if (newTargetRadio.isSelected()) {
            this.urgencyCB.resetDefaultSelection();
         }
         else if (noTargetRadio.isSelected()) {
            this.urgencyCB.setSelectedIndex(-1);
         }
         else if (selectedTargetRadio.isSelected()) {
            this.setTargetUrgencyWireValue(prev);
         }
      }

      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         String prev = getPortfolioRefId();
         if (this.portfolioRefCB != null) {
            this.portfolioRefCB.resetItems();
            this.portfolioRefCB.setSelectedIndex(-1);

            // For a new target, the default fund and manager are applied after the default
            // portfolio ref has been selected.
            if (newTargetRadio.isSelected()) {
               this.portfolioRefCB.resetDefaultSelection();
               this.setDefaultFundAndManager();
            }
            else if (noTargetRadio.isSelected()) {
               this.portfolioRefCB.setSelectedIndex(-1);
            }
            else if (selectedTargetRadio.isSelected()) {
               this.setPortfolioRefId(prev);
            }
         }
      }
   }


   /**
    * inTicketSecurityType must not be null, since equals is called on it. The field is assigned
    * before refreshTicketStyle because getSecurityType returns it first, so the new type selects
    * the custom ticket that gets loaded. Each step runs only when its value changed, so repeated
    * calls with the same arguments cause no relayout.
    */
   public void refreshTicketStyleIfNotSame(OECustomTicket.SecurityType inTicketSecurityType, boolean isInTicketOrAction) {
      if (!inTicketSecurityType.equals(ticketSecurityType)) {
         ticketSecurityType = inTicketSecurityType;
         refreshTicketStyle();
      }
      if (isInTicketOrAction != isPlacedInTicketOrAction) {
         isPlacedInTicketOrAction = isInTicketOrAction;
         handlApplyToAction();
      }
   }

   
   ///////////////////////////////////////////////////////////////////////////////////////////////////////
   /// Layout custom ticket ///
   
   private void layoutCustomTicket(JPanel mainTicketPanel) {
      // This lookup only covers a layout done before any ticket has been loaded.
      if (this.customTicket == null) {
         OECustomTicket.SecurityType securityType = getSecurityType(true);
         this.customTicket = OECustomTargetTicketDefs.getGlobalPrefCustomTicket(OECustomTicket.TicketType.TARGET_PLUGIN_TICKET, securityType);
      }
      
      // now lay out the components for the ticket
      // initialize the static layoutFieldDef objects
      initLayoutFieldDefMaps();
      // initialize the layout component map object w/ the standard components
      initLayoutComponentMap();
      // finally, apply the settings in the ticket.layout to layout the components visually on the given panel
      layoutCustomTicket(mainTicketPanel, this.layoutComponentMap);      
   }
   


   /**
    * Resolution order: an explicitly set ticketSecurityType wins, then the symbol (any option
    * gives TARGET_OPTIONS, anything else TARGET_STOCK). With no symbol, the result is TARGET_STOCK
    * when defaultIfNotFound is true and null otherwise.
    */
   private OECustomTicket.SecurityType getSecurityType(boolean defaultIfNotFound) {
      if (this.ticketSecurityType != null) {
         return this.ticketSecurityType;
      } 
      
      OECustomTicket.SecurityType securityType = null;
      if (this.symbolData != null) {
         if (this.symbolData.isAnyOption()) {
            securityType = OECustomTicket.SecurityType.TARGET_OPTIONS;
         } 
         else {
            securityType = OECustomTicket.SecurityType.TARGET_STOCK;
         }
      }
      if (securityType == null) {
         if (defaultIfNotFound) {
            securityType = OECustomTicket.SecurityType.TARGET_STOCK;
         }
      }
      
      return securityType;
   }
   
   
   /**
    * Returns a new map, so callers can add or remove entries without touching the static maps, but
    * the field definition objects inside are the shared instances. OPTIONS and TARGET_OPTIONS get
    * the options definitions; every other type, null included, gets stock/futures.
    */
   public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap(OECustomTicket.SecurityType securityType) {
      initLayoutFieldDefMaps();
      
      Map<String, OECustomTicketLayoutField> map = new HashMap<String, OECustomTicketLayoutField>();
      
      if ((securityType == OECustomTicket.SecurityType.OPTIONS) || (securityType == OECustomTicket.SecurityType.TARGET_OPTIONS)) {
         map.putAll(layoutFieldDefMapOptions);
      }
      else {
         map.putAll(layoutFieldDefMapStockFutures);
      }
      
      return map;
   }
   

   private boolean layoutComponentMapInitialized = false;
   private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();
   
   private void initLayoutComponentMap() {
      // Runs once per panel: the component references held at the first call are the ones bound,
      // and feature switches changed afterwards are not picked up. The same isAllow checks guard
      // the definitions, so each key bound here normally finds a definition with its display name
      // and label.
      if (this.layoutComponentMapInitialized == true) {
         // only init the components map once
         return;
      }

      // init the "placeholder" static objects representing all the fields/components used to layout the panel
      initLayoutFieldDefMaps();

      // now, connect each placeholder component w/ it's displayed JTextField, JTextArea, etc, to correctly layout the fields
      OECustomTicketLayoutField layoutField;

      // add all the standard components for the ticket layout
      layoutField = addLayoutComponent("field.size", this.sizeFieldsPanel, this.sizeLabelsPanel);
      // Custom Properties
      layoutField.setCustomProperty("ColumnSpec", "default");

      layoutField = addLayoutComponent("field.target.price", this.priceTextField, this.priceLabel);
      layoutField = addLayoutComponent("field.target.hedge", this.hedgeTextField, this.hedgeLabel);
      layoutField = addLayoutComponent("field.target.portfolio", this.portfolioCB, this.portfolioLabel);
      layoutField = addLayoutComponent("field.refid", this.referenceIdField, this.referenceIdLabel);
      // The notes fields override the column spec with "fill:default:grow", where the size field
      // keeps "default".
      layoutField = addLayoutComponent("field.internal.notes", this.internalNotesPanel, this.internalNotesLabel);
      // Custom Properties
      layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");

      if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
         layoutField = addLayoutComponent("field.external.notes", this.externalNotesPanel, this.externalNotesLabel);
         // Custom Properties
         layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
      }

      if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
         layoutField = addLayoutComponent("field.target.custom1", this.customTargetField1TF, this.customTargetField1Label);
         layoutField = addLayoutComponent("field.target.custom2", this.customTargetField2TF, this.customTargetField2Label);
         layoutField = addLayoutComponent("field.target.custom3", this.customTargetField3TF, this.customTargetField3Label);
         layoutField = addLayoutComponent("field.target.custom4", this.customTargetField4TF, this.customTargetField4Label);
         layoutField = addLayoutComponent("field.target.custom5", this.customTargetField5TF, this.customTargetField5Label);
      }

      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         addLayoutComponent("field.target.urgency", this.urgencyCB, this.urgencyLabel);
      }
      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         addLayoutComponent("field.target.tradeRationale", this.tradeRationaleCB, this.tradeRationaleLabel);
      }
      if (OECustomTargetTicketDefs.isAllowReasonCode()) {
         addLayoutComponent("field.target.reasonCode", this.reasonCodeTextField, this.reasonCodeLabel);
      }
      if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
         addLayoutComponent("field.target.userStrategy", this.userStrategyTextField, this.userStrategyLabel);
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         addLayoutComponent("field.target.schonfeld.portfolio", this.portfolioRefCB, this.portfolioRefLabel);
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
         addLayoutComponent("field.target.schonfeld.manager", this.managerTextField, this.managerLabel);
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
         addLayoutComponent("field.target.schonfeld.fund", this.fundTextField, this.fundLabel);
      }
      this.layoutComponentMapInitialized = true;
   }

   
   private OECustomTicketLayoutField addLayoutComponent(String key, Component fieldComponent, Component labelComponent) {
      String displayName = null;

      // The stock/futures map is tried first and the options map only as a fallback. Both are
      // filled with the same keys under the same feature switches, so the result differs only if
      // the two lists diverge.
      OECustomTicketLayoutField fieldDef = layoutFieldDefMapStockFutures.get(key);
      if (fieldDef == null) {
         fieldDef = layoutFieldDefMapOptions.get(key);
      }
      if (fieldDef != null) {
         displayName = fieldDef.getDisplayName();
      }
      // With no definition, the key itself becomes the display name, e.g. "field.target.custom1".
      if (displayName == null) {
         displayName = key;
      }
      // The shared static definition is never put in this panel's map; a new per-panel object is,
      // so components bound here never reach the static maps. Only the hot-key permission and the
      // default label text are copied across.
      OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(key, displayName, fieldComponent, labelComponent);

      if (fieldDef != null) {
         // copy the properties from the static layout object def to the new, instance layout object
         ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
         ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
      }
      
      // add this component to the map
      this.layoutComponentMap.put(key, ticketField);
      
      return ticketField;
   }
   
   
   /**
    * Builds the static field-definition maps once per JVM, so the feature switches are read only
    * on this first call and a feature enabled later adds no definitions. addLayoutFieldDef writes
    * into whatever tmpLayoutFieldDefMap points at, so the pointer must be aimed at each map before
    * its init method runs and cleared afterwards. The initialized flag is set last, so a call that
    * fails partway is run again next time.
    */
   private static void initLayoutFieldDefMaps() {
      if (layoutFieldDefMapInitialized == true) {
         return;
      }
      
      // initialize the map objects with the layout field definitions,
      // pointing the temp map at each target map in turn

      tmpLayoutFieldDefMap = layoutFieldDefMapStockFutures;
      initLayoutFieldDefMapStockFutures();
      
      tmpLayoutFieldDefMap = layoutFieldDefMapOptions;
      initLayoutFieldDefMapOptions();
      
      tmpLayoutFieldDefMap = null;
      
      layoutFieldDefMapInitialized = true;
   }

   
   private static void initLayoutFieldDefMapStockFutures() {
      addLayoutFieldDef("field.size", "Target Size", false, "Target Size");
      addLayoutFieldDef("field.target.price", "Target Price", false, "Target Price");
      addLayoutFieldDef("field.target.hedge", "Hedge", false, "Hedge");
      addLayoutFieldDef("field.target.portfolio", "Portfolio", false, "Portfolio");
      addLayoutFieldDef("field.refid", "Reference ID", false, "Reference ID");
      addLayoutFieldDef("field.internal.notes", "Internal Notes (Max 127 chars)", false, "Internal Notes (Max 127 chars)");
      if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
         addLayoutFieldDef("field.external.notes", "External Notes (Max 127 chars)", false, "External Notes (Max 127 chars)");
      }
      if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
         // custom/other/misc fields below this point
         addLayoutFieldDef("field.target.custom1", "Custom1", false, "Custom1");
         addLayoutFieldDef("field.target.custom2", "Custom2", false, "Custom2");
         addLayoutFieldDef("field.target.custom3", "Custom3", false, "Custom3");
         addLayoutFieldDef("field.target.custom4", "Custom4", false, "Custom4");
         addLayoutFieldDef("field.target.custom5", "Custom5", false, "Custom5");
      }
      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         addLayoutFieldDef("field.target.urgency", "Urgency", false, "Urgency");
      }
      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         addLayoutFieldDef("field.target.tradeRationale", "Rationale", false, "Rationale");
      }
      if (OECustomTargetTicketDefs.isAllowReasonCode()) {
         addLayoutFieldDef("field.target.reasonCode", "Reason Code", false, "Reason Code");
      }
      if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
         addLayoutFieldDef("field.target.userStrategy", "User Strategy", false, "User Strategy");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         addLayoutFieldDef("field.target.schonfeld.portfolio", "Portfolio RefID", false, "Portfolio RefID");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
         addLayoutFieldDef("field.target.schonfeld.manager", "Manager", false, "Manager");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
         addLayoutFieldDef("field.target.schonfeld.fund", "Fund", false, "Fund");
      }
   }
   
   
   private static void initLayoutFieldDefMapOptions() {
      addLayoutFieldDef("field.size", "Target Size", false, "Target Size");
      addLayoutFieldDef("field.target.price", "Target Price", false, "Target Price");
      addLayoutFieldDef("field.target.hedge", "Hedge", false, "Hedge");
      addLayoutFieldDef("field.target.portfolio", "Portfolio", false, "Portfolio");
      addLayoutFieldDef("field.refid", "Reference ID", false, "Reference ID");
      addLayoutFieldDef("field.internal.notes", "Internal Notes (Max 127 chars)", false, "Internal Notes (Max 127 chars)");
      if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
         addLayoutFieldDef("field.external.notes", "External Notes (Max 127 chars)", false, "External Notes (Max 127 chars)");
      }
      if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
         // custom/other/misc fields below this point
         addLayoutFieldDef("field.target.custom1", "Custom1", false, "Custom1");
         addLayoutFieldDef("field.target.custom2", "Custom2", false, "Custom2");
         addLayoutFieldDef("field.target.custom3", "Custom3", false, "Custom3");
         addLayoutFieldDef("field.target.custom4", "Custom4", false, "Custom4");
         addLayoutFieldDef("field.target.custom5", "Custom5", false, "Custom5");
      }
      if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
         addLayoutFieldDef("field.target.urgency", "Urgency", false, "Urgency");
      }
      if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
         addLayoutFieldDef("field.target.tradeRationale", "Rationale", false, "Rationale");
      }
      if (OECustomTargetTicketDefs.isAllowReasonCode()) {
         addLayoutFieldDef("field.target.reasonCode", "Reason Code", false, "Reason Code");
      }
      if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
         addLayoutFieldDef("field.target.userStrategy", "User Strategy", false, "User Strategy");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
         addLayoutFieldDef("field.target.schonfeld.portfolio", "Portfolio RefID", false, "Portfolio RefID");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
         addLayoutFieldDef("field.target.schonfeld.manager", "Manager", false, "Manager");
      }
      if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
         addLayoutFieldDef("field.target.schonfeld.fund", "Fund", false, "Fund");
      }
   }


   // creates a new layout field object def with the given value and adds it to the current temp map object
   private static OECustomTicketLayoutField addLayoutFieldDef(String key, String displayName, boolean allowHotKey, String defaultLabelText) {
      // Valid only while initLayoutFieldDefMaps has aimed tmpLayoutFieldDefMap at a map; at any
      // other time it is null and the put throws a NullPointerException. A repeated key replaces
      // the earlier definition. Definitions carry no components (both null); each panel attaches
      // its own in addLayoutComponent.
      OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
      fieldDef.setAllowHotKey(allowHotKey);
      fieldDef.setDefaultLabelText(defaultLabelText);
      tmpLayoutFieldDefMap.put(key, fieldDef);

      return fieldDef;
   }

   
}
