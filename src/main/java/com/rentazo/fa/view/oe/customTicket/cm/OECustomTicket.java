/*
 * Models a user-customisable order-entry ticket: its layout type, button bar, focus order, custom
 * labels, hot keys, per-field properties and four nested option groups. All of it is saved to and
 * loaded from SettingsData as flat keys that start with a caller-chosen name, and indexed lists
 * are stored as numbered keys. Subclasses lay out the fields, supply a default focus order and
 * report which field keys they contain. The other methods take a map from field key to layout
 * field and apply the stored customisations to those Swing components: a focus traversal policy,
 * hot-key bindings, label text and mnemonics, a button-bar panel and keypad settings. Identity
 * rests on a ticket key drawn from a process-wide counter, and clone gives each copy its own
 * collections and nested settings.
 */
package com.rentazo.fa.view.oe.customTicket.cm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.view.ContainerLayout;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.customTicket.wizard.CustomTicketWizardSizeKeypadPanel;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Subclasses must supply containsFieldKey, getDefaultFocusOrderKeys and layoutTicket; the rest of
 * the behaviour lives here and acts on the field map a subclass builds.
 */
public abstract class OECustomTicket implements Cloneable,
       OECustomTicketFieldKeys {

   /**
    * Seeded from the clock when the class loads and shared by every ticket. incrementAndGet hands
    * out a distinct value on each call within the process, even when threads call it at once.
    */
   private static final AtomicLong SEQUENCE_IDS = new AtomicLong( System.currentTimeMillis() );

   //Labels
   public static final String ROW_LAYOUT_LABEL = "Row Layout Style";
   public static final String COLUMN_LAYOUT_LABEL = "Column Layout Style";

   /**
    * Display strings also serve as lookup input: each enum's lookup tries them without regard to
    * case, after its settings key and before the constant name.
    */
   public static final String STOCK_LABEL = "Stock";
   public static final String OPTIONS_LABEL = "Options";
   public static final String FUTURES_LABEL = "Futures";
   public static final String DEPTH_LABEL = "Depth Trader";
   public static final String TARGET_STOCK_LABEL = "Stock/Futures/FX";
   public static final String TARGET_OPTIONS_LABEL = "Options";

   public static final String ORDER_TICKET_LABEL = "Order Ticket";
   public static final String DEPTH_TICKET_LABEL = "Depth Ticket";
   public static final String TARGET_TICKET_LABEL
                                                  = "Target Ticket";
   public static final String TARGET_PLUGIN_TICKET_LABEL
                                                  = "Target Plugin Ticket";

   public static final String LEFT_LABEL = "Left";
   public static final String RIGHT_LABEL = "Right";
   public static final String TOP_LABEL = "Top";
   public static final String BOTTOM_LABEL = "Bottom";
   public static final String CENTER_LABEL = "Center";
   public static final String FILL_LABEL = "Fill";

   public static final String SPACER_LABEL = "[spacer]";
   public static final String SPLIT_LABEL = "[split]";

   public static final int EXAMPLE_STOCK_TICKET_KEY_OFFSET
                                                  = 1000;
   public static final int EXAMPLE_OPTION_TICKET_KEY_OFFSET
                                                  = 2000;
   public static final int EXAMPLE_FUTURE_TICKET_KEY_OFFSET
                                                  = 3000;
   public static final int EXAMPLE_DEPTH_TICKET_KEY_OFFSET
                                                  = 4000;
   public static final int EXAMPLE_TARGET_TICKET_KEY_OFFSET
                                                  = 5000;
   public static final int EXAMPLE_TARGET_PLUGIN_TICKET_KEY_OFFSET
                                                  = 5500;

   /**
    * Pseudo field keys in layout lists. In the button bar, split adds a growing 4dlu column and
    * forces fill alignment, and spacer adds a fixed 4dlu column. removeSpacerAndSplitKeys strips
    * both, matching case exactly, before a focus order is built.
    */
   public static final String SPACER_KEY = "spacer";
   public static final String SPLIT_KEY = "split";

   /**
    * Name of the custom property read from a layout field in the button bar. Its value is decoded
    * as a JGoodies ColumnSpec, and if it contains "grow" it can take part in sharing out spare
    * width.
    */
   public static final String COLUMN_SPEC_HINT = "ColumnSpec";

   public static final String CTF_ORDER_TYPES = "field.order.types";
   public static final String CTF_EXPIRE_TYPES = "field.expire.types";

   public static final String LEFT_KEY = "left";
   public static final String RIGHT_KEY = "right";
   public static final String TOP_KEY = "top";
   public static final String BOTTOM_KEY = "bottom";
   public static final String CENTER_KEY = "center";
   public static final String FILL_KEY = "fill";

   /**
    * Each suffix is appended to the caller's name to form a settings key; for a name "tickets.3",
    * the key is stored under "tickets.3.ticketKey".
    */
   public static final String LAYOUT_TYPE_LID = ".layoutType";
   public static final String TICKET_KEY_LID = ".ticketKey";
   public static final String TICKET_NAME_LID = ".ticketName";
   public static final String SYSTEM_TICKET_LID = ".systemTicket";
   public static final String SECURITY_TYPE_LID = ".securityType";
   public static final String TICKET_TYPE_LID = ".ticketType";
   public static final String TIMESTAMP_LID = ".timestamp";

   /**
    * Keys ending in _N take an index after them, so button-bar entries land at name +
    * ".buttonBar.component.0", ".1", and so on, numbered from zero without gaps when saved.
    */
   public static final String HAS_BUTTON_BAR = ".buttonBar.hasButtonBar";
   public static final String BUTTON_BAR_COMP_N = ".buttonBar.component.";
   public static final String BUTTON_BAR_ALIGNMENT = ".buttonBar.alignment";
   public static final String BUTTON_BAR_VERT_ALIGN = ".buttonBar.valignment";

   public static final String FOCUS_TRAVERSAL_ENABLED = ".focusTraversal.enabled";
   public static final String FOCUS_TRAVERSAL_COMP_N = ".focusTraversal.component.";

   public static final String TAB_OUT_ON_SIZE_MULTIPLIER_KEYS = ".tabOutOnSizeMultiplierKeys.enabled";

   public static final String LABELS_ENABLED = ".labels.enabled";
   public static final String LABELS_FIELD_N = ".labels.component.field.";
   public static final String LABELS_LABEL_N = ".labels.component.label.";

   public static final String ENTER_SENDS_ORDER = ".hotkeys.enterSendsOrder";
   public static final String HOTKEYS_ENABLED = ".hotkeys.enabled";
   public static final String HOTKEYS_FIELD_N = ".hotkeys.field.";
   public static final String HOTKEYS_KEYCODE_N = ".hotkeys.keycode.";
   public static final String HOTKEYS_MODIFIERS_N = ".hotkeys.modifiers.";

   /**
    * Field properties use three levels: name + ".field.property.2" holds a field key, and that
    * prefix plus ".key.0" and ".value.0" hold its first property pair, with further pairs numbered
    * upward.
    */
   public static final String FIELD_PROP_N = ".field.property.";
   public static final String FIELD_PROP_KEY_N = ".key.";
   public static final String FIELD_PROP_VALUES_N = ".value.";

   /**
    * Settings values stored for LayoutType, SecurityType and TicketType; each enum's lookup turns
    * them back into constants.
    */
   public static final String LAYOUT_TYPE_ROW = "row-layout";
   public static final String LAYOUT_TYPE_COLUMN = "column-layout";

   public static final String SECURITY_STOCK = "stock";
   public static final String SECURITY_OPTIONS = "option";
   public static final String SECURITY_FUTURES = "future";
   public static final String SECURITY_DEPTH = "depth";
   public static final String SECURITY_TARGET_STOCK = "target-stock";
   public static final String SECURITY_TARGET_OPTIONS = "target-options";

   public static final String TICKET_TYPE_ORDER = "order-ticket";
   public static final String TICKET_TYPE_DEPTH = "depth-ticket";
   public static final String TICKET_TYPE_TARGET = "target-ticket";
   public static final String TICKET_TYPE_TARGET_PLUGIN
                                                = "targetplugin-ticket";

   /**
    * Fixed at construction and never null, because the constructor substitutes ROW_LAYOUT for
    * null. loadFrom does not change it.
    */
   private final LayoutType layoutType;
   private SecurityType securityType = SecurityType.STOCK;
   private TicketType ticketType = TicketType.ORDER_TICKET;

   /**
    * Created on demand by initTicketKey, so it stays null until a getter or saveTo needs it.
    * equals and hashCode use only this value.
    */
   private String ticketKey = null;
   private String ticketName = null;
   private boolean isSystemTicket = false;
   /**
    * Zero means unset. getTimestamp fills it with the current time for non-system tickets, and
    * system tickets keep zero.
    */
   private long timestamp = 0;

   private boolean hasButtonBar = false;
   /**
    * Ordered field keys for the button bar, which may include split and spacer entries. Setters
    * replace its contents instead of the list object, so clone must give a copy its own list
    * first.
    */
   private List<String> buttonBarKeys = new ArrayList<String>();
   private Align buttonBarAlignment = Align.CENTER;
   private Align buttonBarVerticalAlignment = Align.FILL;

   /**
    * Custom focus order, consulted only when useCustomFocusOrder is true and the list is not
    * empty; otherwise the subclass default order is used.
    */
   private List<String> focusOrderKeys = new ArrayList<String>();
   private boolean useCustomFocusOrder = false;

   private boolean tabOutOnSizeMultiplierKeys = false;

   /**
    * Field key to replacement label text. It is applied only when useCustomLabels is true.
    */
   private HashMap<String, String> customLabelMap = new HashMap<String, String>();
   private boolean useCustomLabels = false;

   /**
    * Field key to the keystroke bound to that field. Only fields whose component is a JButton get
    * a working binding.
    */
   private HashMap<String, KeySequence> customHotKeyMap = new HashMap<String, KeySequence>();
   private boolean useCustomHotKeys = false;
   private boolean enterKeySendsOrder = false;
   private HashMap<String, Align> customLabelAlignmentMap = new HashMap<String, Align>();

   private OnSendOptions onSendOptions = new OnSendOptions();
   private NotionalValueSettings notionalValueSettings = new NotionalValueSettings();
   private CreateTargetSettings createTargetSettings = new CreateTargetSettings();
   private MiscSettings miscSettings = new MiscSettings();

   /**
    * Field key to a map of that field's own property names and values. The inner maps are owned
    * here; setFieldPropertyMap copies each one it receives.
    */
   private HashMap<String, HashMap<String, String>> fieldPropertyMap = new HashMap<String, HashMap<String, String>>();

   /**
    * A null layout type becomes ROW_LAYOUT, so getLayoutType never returns null.
    */
   public OECustomTicket( LayoutType layoutType ) {
      super();

      if ( layoutType == null )
         this.layoutType = LayoutType.ROW_LAYOUT;
      else
         this.layoutType = layoutType;
   }

   @Override
   public Object clone() {
      // super.clone copies every field by reference, so each collection and nested settings object
      // would be shared with the original until it is replaced below.
      OECustomTicket copy = null;

      try {
         copy =
              (OECustomTicket) super.clone();

         // The fresh list must be assigned before the setter runs. setButtonBarKeys first clears
         // copy.buttonBarKeys, and if that were still the original's list it would empty both
         // before copying from an empty list. The same holds for every collection below.
         copy.buttonBarKeys = new ArrayList<String>();
         copy.setButtonBarKeys( this.buttonBarKeys );
         copy.focusOrderKeys = new ArrayList<String>();
         copy.setFocusOrderKeys( this.focusOrderKeys );

         copy.customLabelMap = new HashMap<String, String>();
         copy.setCustomLabelMap( this.customLabelMap );
         copy.customLabelAlignmentMap = new HashMap<String, Align>();
         copy.setCustomLabelAlignmentMap( this.customLabelAlignmentMap );
         copy.customHotKeyMap = new HashMap<String, KeySequence>();
         copy.setCustomHotKeyMap( this.customHotKeyMap );

         // Each nested group is copied through its own clone, which is a field-by-field copy, so
         // later changes to the copy's options leave the original's alone.
         copy.onSendOptions =
                         (OnSendOptions) this.onSendOptions.clone();
         copy.notionalValueSettings =
                                    (NotionalValueSettings) this.notionalValueSettings.clone();
         copy.createTargetSettings =
                                   (CreateTargetSettings) this.createTargetSettings.clone();
         copy.miscSettings = (MiscSettings) this.miscSettings.clone();

         // setFieldPropertyMap builds a new inner map for each field, so the two tickets do not
         // share per-field property maps.
         copy.fieldPropertyMap = new HashMap<String, HashMap<String, String>>();
         copy.setFieldPropertyMap( this.fieldPropertyMap );
      }
      catch ( CloneNotSupportedException e ) {
         // Object.clone throws this only for classes that don't implement Cloneable. If it were
         // thrown, the method would return null.
         e.printStackTrace();
      }

      return copy;
   }

   /**
    * Resets everything loadFrom reads except the layout type, security type, ticket type, system
    * flag, timestamp and tab-out flag; loadFrom sets each of those itself right after calling
    * this.
    */
   public void clearTicket() {
      this.ticketKey = null;
      this.ticketName = null;
      this.hasButtonBar = false;
      this.buttonBarKeys.clear();
      this.buttonBarAlignment = Align.CENTER;
      this.buttonBarVerticalAlignment = Align.FILL;
      this.useCustomFocusOrder = false;
      this.useCustomHotKeys = false;
      this.useCustomLabels = false;
      this.enterKeySendsOrder = false;
      this.focusOrderKeys.clear();
      this.customHotKeyMap.clear();
      this.customLabelMap.clear();
      this.customLabelAlignmentMap.clear();
      this.onSendOptions.clear();
      this.notionalValueSettings.clear();
      this.createTargetSettings.clear();
      this.miscSettings.clear();

      // Each per-field map is emptied before the outer map is cleared, so a reference to an inner
      // map obtained earlier also sees it empty.
      for ( String fieldKey : this.fieldPropertyMap.keySet() ) {
         HashMap<String, String> map = this.fieldPropertyMap.get( fieldKey );

         if ( map != null )
            map.clear();
      }

      this.fieldPropertyMap.clear();
   }

   /**
    * True only when the bar is enabled and the exact key is listed. List.contains matches
    * case-sensitively, unlike the split and spacer checks in layoutButtonBar.
    */
   protected boolean containsButtonBarKey( String fieldKey ) {
      if ( this.hasButtonBar() && this.buttonBarKeys.contains( fieldKey ) )
         return true;

      return false;
   }

   /**
    * Draws a new key when none exists or when forceNewKey is set. If the counter stands at 500,
    * the next key is "501". Forcing a new key changes equals and hashCode, so a ticket already
    * held in a hashed collection must be removed and re-added.
    */
   public void initTicketKey( boolean forceNewKey ) {
      if ( this.ticketKey == null || forceNewKey ) {
         long keyNum =
                     SEQUENCE_IDS.incrementAndGet();
         this.ticketKey = Long.toString( keyNum );
      }
   }

   /**
    * This getter can change state: on first call it gives the ticket a key, so a ticket that is
    * read is never keyless afterwards.
    */
   public String getTicketKey() {
      this.initTicketKey( false );
      return this.ticketKey;
   }

   public void setTicketKey( String ticketKey ) {
      this.ticketKey = ticketKey;
   }

   public String getTicketName() {
      return this.ticketName;
   }

   public void setTicketName( String ticketName ) {
      this.ticketName = ticketName;
   }

   public boolean isSystemTicket() {
      return this.isSystemTicket;
   }

   /**
    * Marking a ticket as a system ticket resets its timestamp to zero, which getTimestamp then
    * leaves alone. Clearing the flag does not restore a time; one is created on the next read.
    */
   public void setSystemTicket( boolean isSystemTicket ) {
      this.isSystemTicket = isSystemTicket;
      if ( isSystemTicket ) {
         this.timestamp = 0;
      }
   }

   /**
    * For a non-system ticket with no timestamp, the first read records the current time, so saveTo
    * always writes a real time for such tickets.
    */
   public long getTimestamp() {
      if ( !this.isSystemTicket && this.timestamp == 0 ) {
         this.initTimestamp();
      }

      return this.timestamp;
   }

   public void initTimestamp() {
      this.timestamp = System.currentTimeMillis();
   }

   public void setTimestamp( long timestamp ) {
      this.timestamp = timestamp;
   }

   public LayoutType getLayoutType() {
      return this.layoutType;
   }

   public SecurityType getSecurityType() {
      return this.securityType;
   }

   public void setSecurityType( SecurityType securityType ) {
      if ( securityType == null )
         this.securityType = SecurityType.STOCK;
      else
         this.securityType = securityType;
   }

   /**
    * SecurityType.lookup never returns null: null or unmatched text becomes STOCK.
    */
   public void setSecurityType( String securityValue ) {
      this.securityType = SecurityType.lookup( securityValue );
   }

   /**
    * Click-pad tickets are the DEPTH_TICKET type; getTicketType is used so a null field reads as
    * ORDER_TICKET.
    */
   public boolean isClickPadTicket() {
      return TicketType.DEPTH_TICKET == this.getTicketType();
   }

   public boolean isTargetTicket() {
      return TicketType.TARGET_TICKET == this.getTicketType();
   }

   public boolean isTargetPluginTicket() {
      return TicketType.TARGET_PLUGIN_TICKET == this.getTicketType();
   }

   /**
    * Repairs a null field to ORDER_TICKET and stores it, so callers and the is*Ticket checks never
    * see null.
    */
   public TicketType getTicketType() {
      if ( this.ticketType == null )
         this.ticketType = TicketType.ORDER_TICKET;

      return this.ticketType;
   }

   public void setTicketType( TicketType ticketTypeType ) {
      if ( ticketTypeType == null )
         this.ticketType = TicketType.ORDER_TICKET;
      else
         this.ticketType = ticketTypeType;
   }

   /**
    * Unmatched or null text becomes ORDER_TICKET through TicketType.lookup.
    */
   public void setTicketType( String ticketTypeValue ) {
      this.ticketType = TicketType.lookup( ticketTypeValue );
   }

   /**
    * Used by applyFieldPropertySettings to decide whether the size keypad field is part of this
    * ticket's layout.
    */
   public abstract boolean containsFieldKey( String fieldKey );

   public OnSendOptions getOnSendOptions() {
      return this.onSendOptions;
   }

   public NotionalValueSettings getNotionalValueSettings() {
      return this.notionalValueSettings;
   }

   public CreateTargetSettings getCreateTargetSettings() {
      return this.createTargetSettings;
   }

   public MiscSettings getMiscSettings() {
      return this.miscSettings;
   }

   public boolean isTabOutOnSizeMultiplierKeys() {
      return this.tabOutOnSizeMultiplierKeys;
   }

   public void setTabOutOnSizeMultiplierKeys(
         boolean tabOutOnSizeMultiplierKeys ) {
      this.tabOutOnSizeMultiplierKeys = tabOutOnSizeMultiplierKeys;
   }

   public boolean isUseDefaultFocusOrder() {
      return !this.useCustomFocusOrder;
   }

   public boolean isUseCustomFocusOrder() {
      return this.useCustomFocusOrder;
   }

   public void setUseCustomFocusOrder( boolean useCustom ) {
      this.useCustomFocusOrder = useCustom;
   }

   /**
    * The order used when custom focus order is off or the custom list is empty; both
    * setFocusPolicy and isFieldAFocusBeforeFieldB fall back to it.
    */
   public abstract List<String> getDefaultFocusOrderKeys();

   /**
    * Returns a copy, so callers, including setFocusPolicy when it strips spacer keys, cannot
    * change the stored order.
    */
   public List<String> getFocusOrderKeys() {
      return new ArrayList<String>( this.focusOrderKeys );
   }

   /**
    * Replaces the contents in place, and null leaves the list empty. The list is the caller's
    * order and may still contain spacer or split keys.
    */
   public void setFocusOrderKeys( List<String> fieldKeys ) {
      this.focusOrderKeys.clear();

      if ( fieldKeys != null ) {
         this.focusOrderKeys.addAll( fieldKeys );
      }
   }

   /**
    * Builds the keyboard focus cycle for the ticket panel from the chosen key order. Each field
    * adds at most two components, and keys with no entry in comps are skipped.
    */
   public void setFocusPolicy( JPanel mainPanel,
         Map<String, OECustomTicketLayoutField> comps ) {

      ArrayList<Component> focusComps = new ArrayList<Component>();
      // Start from the default order; a custom order replaces it only when enabled and not empty,
      // so enabling custom order with no keys still gives a working cycle.
      List<String> keys = this.getDefaultFocusOrderKeys();

      if ( this.isUseCustomFocusOrder() ) {
         List<String> customKeys = this.getFocusOrderKeys();

         if ( customKeys != null && customKeys.size() > 0 ) {
            keys = customKeys;
         }
      }

      // Spacer and split entries are removed in place from whichever list was chosen. The custom
      // list is a fresh copy, so the stored order keeps its entries.
      removeSpacerAndSplitKeys( keys );

      for ( String key : keys ) {
         OECustomTicketLayoutField field = comps.get( key );

         if ( field != null ) {
            Component labelComp =
                                field.getLabelComponent();
            Component fieldComp =
                                field.getFieldComponent();
            Component focusComp =
                                field.getFocusComponent();

            // A label component that is not a plain JLabel, such as a check box used as the label,
            // can take focus itself and goes ahead of its field.
            if ( labelComp != null && !( labelComp instanceof JLabel ) ) {
               focusComps.add( labelComp );
            }

            // A dedicated focus component takes priority over the field component; the field is
            // the fallback when a layout field defines none.
            if ( focusComp != null ) {
               focusComps.add( focusComp );
            }
            else if ( fieldComp != null ) {
               focusComps.add( fieldComp );
            }
         }
      }

      // Makes the panel a focus traversal policy provider, so tabbing among its descendants
      // follows the custom policy instead of the enclosing window's.
      mainPanel.setFocusTraversalPolicyProvider( true );

      OECustomTicketFocusTraversalPolicy policy =
                                                new OECustomTicketFocusTraversalPolicy(
                                                      focusComps );
      mainPanel.setFocusTraversalPolicy( policy );
   }

   public boolean isSendOrderOnEnterKey() {
      return this.enterKeySendsOrder;
   }

   public void setSendOrderOnEnterKey( boolean enterKeySendsOrder ) {
      this.enterKeySendsOrder = enterKeySendsOrder;
   }

   public boolean isUseCustomHotKeys() {
      return this.useCustomHotKeys;
   }

   public void setUseCustomHotKeys( boolean useCustomHotKeys ) {
      this.useCustomHotKeys = useCustomHotKeys;
   }

   /**
    * Copies the entries into the owned map, so later changes to the argument have no effect here;
    * null leaves the map empty.
    */
   public void setCustomHotKeyMap( HashMap<String, KeySequence> map ) {
      this.customHotKeyMap.clear();

      if ( map != null ) {
         this.customHotKeyMap.putAll( map );
      }
   }

   public HashMap<String, KeySequence> getCustomHotKeyMap() {
      return new HashMap<String, KeySequence>( this.customHotKeyMap );
   }

   /**
    * A null field key is ignored. A null key sequence is stored as an entry, but
    * applyCustomHotKeys and saveTo both skip entries whose sequence is null.
    */
   public void setCustomHotKey( String fieldKey, KeySequence keySequence ) {
      if ( fieldKey != null ) {
         this.customHotKeyMap.put( fieldKey, keySequence );
      }
   }

   public KeySequence getCustomHotKey( String fieldKey ) {
      return this.customHotKeyMap.get( fieldKey );
   }

   public void clearCustomHotKeys() {
      this.customHotKeyMap.clear();
   }

   /**
    * Returns false and binds nothing when custom hot keys are off; otherwise it binds each stored
    * sequence whose field is present in comps and returns true, even if none were bound.
    */
   public boolean applyCustomHotKeys( ILFrame parentILFrame,
         JComponent ticketPanel, Map<String, OECustomTicketLayoutField> comps ) {
      if ( !this.isUseCustomHotKeys() ) {
         return false;
      }

      Set<String> fieldKeys = this.customHotKeyMap.keySet();

      for ( String fieldKey : fieldKeys ) {
         KeySequence keySequence =
                                 this.customHotKeyMap.get( fieldKey );
         OECustomTicketLayoutField field =
                                         comps.get( fieldKey );

         if ( keySequence != null && field != null ) {
            this.bindHotKeyAction( parentILFrame, ticketPanel,
                  fieldKey, field.getFieldComponent(),
                  keySequence );
         }
      }

      return true;
   }

   /**
    * A single-field form of the same binding, subject to the same enabled flag and null checks in
    * bindHotKeyAction.
    */
   public void applyCustomHotKey( ILFrame parentILFrame, JPanel ticketPanel,
         String fieldKey, Component fieldComponent, KeySequence keySequence ) {
      this.bindHotKeyAction( parentILFrame, ticketPanel, fieldKey,
            fieldComponent, keySequence );
   }

   /**
    * Binds a keystroke to a click on a button field. Any null argument, a disabled flag or a
    * component that is not a JButton makes it do nothing.
    */
   private void bindHotKeyAction( ILFrame parentILFrame, JComponent ticketPanel,
         String fieldKey, Component fieldComponent, KeySequence keySequence ) {
      if ( !this.isUseCustomHotKeys() )
         return;

      if ( ticketPanel == null || fieldKey == null || fieldComponent == null
            || keySequence == null )
         return;

      if ( fieldComponent instanceof JButton ) {
         JComponent hotkeyParentContainer =
                                         this.getHotKeyParent( parentILFrame, ticketPanel );
         JButton button = (JButton) fieldComponent;
         InputMap imap = null;
         ActionMap amap = null;
         // The action name is derived from the field key, so binding the same field again replaces
         // its earlier entry in each map rather than adding another.
         String actionName = fieldKey + "Action";
         HotKeyAction action =
                             new HotKeyAction( fieldKey, button );

         // In floating (SDI) mode the binding also goes on the button's own WHEN_IN_FOCUSED_WINDOW
         // map, so the key works anywhere in that window.
         if ( this.isFloatingMode( parentILFrame ) ) {
            imap = button.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW );
            amap = button.getActionMap();
            imap.put( keySequence.toKeyStroke(), actionName );
            amap.put( actionName, action );
         }

         // When the hot-key parent is an enclosing view, the ticket panel gets the binding too, so
         // the key works whichever of the two holds the focused component.
         if ( hotkeyParentContainer != ticketPanel ) {
            imap = ticketPanel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
            amap = ticketPanel.getActionMap();
            imap.put( keySequence.toKeyStroke(), actionName );
            amap.put( actionName, action );
         }

         // This binding is always made: on the view when one was found, or else on the ticket
         // panel, active while focus is inside it.
         imap = hotkeyParentContainer.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
         amap = hotkeyParentContainer.getActionMap();
         imap.put( keySequence.toKeyStroke(), actionName );
         amap.put( actionName, action );
      }
   }

   /**
    * With a frame, its own SDI state decides; with no frame, the global container layout mode
    * decides.
    */
   private boolean isFloatingMode( ILFrame parentILFrame ) {
      boolean isFloating = false;

      if ( parentILFrame != null )
         isFloating = parentILFrame.isSDIFrame();

      else
         isFloating = ContainerLayout.isSDI();

      return isFloating;
   }

   /**
    * Prefers the View held by the frame's view container so hot keys cover the whole view; any
    * null along that chain falls back to the ticket panel.
    */
   private JComponent getHotKeyParent( ILFrame parentILFrame,
         JComponent ticketPanel ) {
      JComponent hotkeyParent = null;

      if ( parentILFrame != null ) {
         if ( parentILFrame.getViewContainer() != null ) {
            View view = parentILFrame.getViewContainer() .getView();

            if ( view != null ) {
               hotkeyParent = view;
            }
         }
      }

      if ( hotkeyParent == null ) {
         hotkeyParent = ticketPanel;
      }

      return hotkeyParent;
   }

   /**
    * Swing action placed in the action maps by bindHotKeyAction; it remembers the field key for
    * logging and the button to press.
    */
   private class HotKeyAction extends AbstractAction {
      String fieldName = null;
      JButton button = null;

      public HotKeyAction( String fieldName, JButton button ) {
         super();
         this.fieldName = fieldName;
         this.button = button;
      }

      @Override
      public void actionPerformed( ActionEvent e ) {
         StringOut.println( "HotKey action for field: " + this.fieldName );

         // The click happens only while the button is visible and enabled, so a hidden or disabled
         // button ignores its hot key; doClick fires the button's own listeners as a mouse click
         // would.
         if ( this.button != null && this.button.isVisible()
               && this.button.isEnabled() )
            this.button.doClick();

      }
   }

   public boolean isUseDefaultLabels() {
      return !this.useCustomLabels;
   }

   public boolean isUseCustomLabels() {
      return this.useCustomLabels;
   }

   public void setUseCustomLabels( boolean useCustomLabels ) {
      this.useCustomLabels = useCustomLabels;
   }

   /**
    * Replaces the map contents with a copy of the argument; null clears all custom labels.
    */
   public void setCustomLabelMap(
         HashMap<String, String> fieldLabelMap ) {
      this.customLabelMap.clear();

      if ( fieldLabelMap != null ) {
         this.customLabelMap.putAll( fieldLabelMap );
      }
   }

   public void setCustomLabelAlignmentMap(
         HashMap<String, Align> alignMap ) {
      this.customLabelAlignmentMap.clear();

      if ( alignMap != null ) {
         this.customLabelAlignmentMap.putAll( alignMap );
      }
   }

   public HashMap<String, String> getCustomLabelMap() {
      return new HashMap<String, String>( this.customLabelMap );
   }

   /**
    * Uses containsKey, so a key that is present with a null value, which setCustomLabelMap can
    * store, returns null instead of the default.
    */
   public String getCustomLabel( String fieldKey, String defaultLabel ) {
      String label = defaultLabel;

      if ( this.customLabelMap.containsKey( fieldKey ) ) {
         label = this.customLabelMap.get( fieldKey );
      }

      return label;
   }

   /**
    * A null label removes the entry, so the field shows its default label again on the next apply.
    */
   public void setCustomLabel( String fieldKey, String label ) {
      if ( label == null ) {
         this.customLabelMap.remove( fieldKey );
      }
      else {
         this.customLabelMap.put( fieldKey, label );
      }
   }

   public String removeCustomLabel( String fieldKey ) {
      return this.customLabelMap.remove( fieldKey );
   }

   public void clearCustomLabels() {
      this.customLabelMap.clear();
   }

   /**
    * Returns false when custom labels are off. Otherwise it applies each stored label whose field
    * exists in comps and returns true.
    */
   public boolean applyCustomLabels(
         Map<String, OECustomTicketLayoutField> comps ) {
      if ( this.isUseDefaultLabels() ) {
         return false;
      }

      Set<String> fieldKeys = this.customLabelMap.keySet();

      for ( String fieldKey : fieldKeys ) {
         OECustomTicketLayoutField field =
                                         comps.get( fieldKey );

         if ( field != null ) {
            Component labelComponent =
                                     field.getLabelComponent();
            Component fieldComponent =
                                     field.getFieldComponent();

            this.applyCustomLabel( fieldKey, labelComponent,
                  fieldComponent );
         }
      }

      return true;
   }

   /**
    * Puts custom text on the label when there is one, or else on a button or check box field; a
    * null text leaves the components unchanged. It returns true whenever custom labels are
    * enabled, even if nothing changed.
    */
   public boolean applyCustomLabel( String fieldKey,
         Component labelComponent, Component fieldComponent ) {
      if ( this.isUseDefaultLabels() ) {
         return false;
      }

      JLabel label = null;
      String text = this.customLabelMap.get( fieldKey );

      if ( text != null ) {
         if ( labelComponent != null ) {
            if ( labelComponent instanceof JLabel ) {
               label = (JLabel) labelComponent;

               // Column tickets get the text as stored; other layouts get two trailing spaces
               // appended. "Size" becomes "Size  ", putting a gap before the field.
               if ( this instanceof CustomColumnTicket ) {
                  NSwingUtils.setTextAndMnemonic( label, text, null );
               }
               else {
                  NSwingUtils.setTextAndMnemonic( label, text + "  ", null );
               }

               // setLabelFor ties the label to its field for accessibility and mnemonic focus. A
               // button field also takes the mnemonic marked in the text, so the key presses the
               // button.
               if ( fieldComponent != null ) {
                  label.setLabelFor( fieldComponent );

                  if ( fieldComponent instanceof JButton ) {
                     JButton button =
                                    (JButton) fieldComponent;
                     Character ch =
                                  NSwingUtils.getMnemonicMarkerCharacter( text );

                     if ( ch != null ) {
                        button.setMnemonic( ch );
                     }
                  }
               }
            }
            else if ( labelComponent instanceof JCheckBox ) {
               // A check box acting as the label gets the same text and spacing treatment as a
               // JLabel, but its mnemonic is not passed to the field.
               JCheckBox checkbox =
                                  (JCheckBox) labelComponent;

               if ( this instanceof CustomColumnTicket ) {
                  NSwingUtils.setTextAndMnemonic( checkbox, text, null );
               }
               else {
                  NSwingUtils.setTextAndMnemonic( checkbox, text + "  ", null );
               }
            }
         }
         else if ( fieldComponent != null ) {
            if ( fieldComponent instanceof JButton ) {
               JButton button = (JButton) fieldComponent;
               NSwingUtils.setTextAndMnemonic( button, text, null );
            }
            else if ( fieldComponent instanceof JCheckBox ) {
               JCheckBox checkbox =
                                  (JCheckBox) fieldComponent;
               NSwingUtils.setTextAndMnemonic( checkbox, text, null );
            }
         }
      }

      return true;
   }

   /**
    * Returns null when no alignment was set for the field.
    */
   public Align getCustomLabelAlignment( String fieldKey ) {
      return this.customLabelAlignmentMap.get( fieldKey );
   }

   /**
    * A null alignment removes the entry, mirroring setCustomLabel.
    */
   public void setCustomLabelAlignment( String fieldKey, Align align ) {
      if ( align == null ) {
         this.customLabelAlignmentMap.remove( fieldKey );
      }
      else {
         this.customLabelAlignmentMap.put( fieldKey, align );
      }
   }

   public Align removeCustomLabelAlignment( String fieldKey ) {
      return this.customLabelAlignmentMap.remove( fieldKey );
   }

   public void clearCustomLabelAlignments() {
      this.customLabelAlignmentMap.clear();
   }

   public boolean hasButtonBar() {
      return this.hasButtonBar;
   }

   /**
    * Repairs null alignments so later layout reads are valid. Turning the bar off discards its key
    * list, so turning it back on starts empty.
    */
   public void setHasButtonBar( boolean hasButtonBar ) {
      this.hasButtonBar = hasButtonBar;

      if ( this.buttonBarAlignment == null ) {
         this.buttonBarAlignment = Align.CENTER;
      }

      if ( this.buttonBarVerticalAlignment == null ) {
         this.buttonBarVerticalAlignment = Align.FILL;
      }

      if ( !hasButtonBar ) {
         this.buttonBarKeys.clear();
      }
   }

   public List<String> getButtonBarKeys() {
      return new ArrayList<String>( this.buttonBarKeys );
   }

   public void setButtonBarKeys( List<String> buttonBarKeys ) {
      this.buttonBarKeys.clear();

      if ( buttonBarKeys != null ) {
         this.buttonBarKeys.addAll( buttonBarKeys );
      }
   }

   /**
    * Array form of the setter with the same replace-contents behaviour; the array's elements are
    * copied into the owned list.
    */
   public void setButtonBarKeys( String[] buttonBarKeys ) {
      this.buttonBarKeys.clear();

      if ( buttonBarKeys != null ) {
         List<String> keys = Arrays.asList( buttonBarKeys );
         this.buttonBarKeys.addAll( keys );
      }
   }

   /**
    * Repairs a null stored by the Align setter to CENTER and keeps it.
    */
   public Align getButtonBarAlignment() {
      if ( this.buttonBarAlignment == null ) {
         this.buttonBarAlignment = Align.CENTER;
      }

      return this.buttonBarAlignment;
   }

   public void setButtonBarAlignment( Align buttonBarAlignment ) {
      this.buttonBarAlignment = buttonBarAlignment;
   }

   /**
    * Text that matches no key, display string or constant name falls back to CENTER.
    */
   public void setButtonBarAlignment( String buttonBarAlignment ) {
      this.buttonBarAlignment =
                              Align.lookup( buttonBarAlignment, Align.CENTER );
   }

   /**
    * Repairs a null stored by the Align setter to FILL and keeps it.
    */
   public Align getButtonBarVerticalAlignment() {
      if ( this.buttonBarVerticalAlignment == null ) {
         this.buttonBarVerticalAlignment = Align.FILL;
      }

      return this.buttonBarVerticalAlignment;
   }

   public void setButtonBarVerticalAlignment( Align alignment ) {
      this.buttonBarVerticalAlignment = alignment;
   }

   /**
    * Unmatched text falls back to FILL, unlike the horizontal setter's CENTER.
    */
   public void setButtonBarVerticalAlignment( String alignment ) {
      this.buttonBarVerticalAlignment = Align.lookup( alignment, Align.FILL );
   }

   /**
    * If null is returned then it means that this instance is not configured
    * for any button bar.
    */
   public JPanel layoutButtonBar(
         Map<String, OECustomTicketLayoutField> comps ) {

      // Builds a single-row JGoodies FormLayout panel: a zero-width first column, an edge column,
      // one column per key, then a closing edge column. Alignment comes from choosing which edge
      // columns and fields grow.
      if ( !this.hasButtonBar ) {
         return null;
      }

      int x = 0;
      int layoutColumn = 0;
      CellConstraints cell = new CellConstraints();
      Align rowVerticalAlignment = this.getButtonBarVerticalAlignment();
      String customColumnSpec = null;
      boolean isFill = false;
      boolean hasSplit = false;
      boolean allowCustomGrow = false;
      boolean hasGrowCustomSpec = false;
      boolean hasGrowCustomSpecOnEnd = false;

      if ( rowVerticalAlignment == null ) {
         rowVerticalAlignment = Align.FILL;
      }

      FormLayout rowLayout;
      // Rows are 2px padding, the component row, and 2px padding. The middle row takes the
      // vertical alignment letter, so FILL gives "2px, F:pref, 2px". Components always go in row
      // 2.
      rowLayout =
                new FormLayout( "0px", "2px, "
                                         + rowVerticalAlignment.getFormLayoutAlignment()
                                         + ":pref, 2px" );
      LAFButtonbarPanel rowPanel = new LAFButtonbarPanel( rowLayout );

      Align rowAlignment = this.getButtonBarAlignment();

      // This is the live key list, not a copy; it is only read here.
      List<String> keys = this.buttonBarKeys;

      // The first pass stops at the first split. hasGrowCustomSpec is overwritten for each field
      // with a column spec, so it reflects the last such field before any split.
      // hasGrowCustomSpecOnEnd is set only when the very last key has a non-empty spec, whether or
      // not it grows.
      for ( x = 0; x < keys.size(); x++ ) {
         String key = keys.get( x );

         if ( SPLIT_KEY.equalsIgnoreCase( key ) ) {
            hasSplit = true;
            break;
         }
         else {

            OECustomTicketLayoutField layoutComponent =
                                                      comps.get( key );

            if ( layoutComponent != null ) {
               customColumnSpec =
                                (String) layoutComponent.getCustomProperty( COLUMN_SPEC_HINT );

               if ( Util.isNotEmpty( customColumnSpec ) ) {

                  hasGrowCustomSpec =
                                    customColumnSpec.toLowerCase().contains( "grow" );

                  if ( x == keys.size() - 1 ) {
                     hasGrowCustomSpecOnEnd = true;
                  }
               }

            }
         }
      }

      // A split forces fill alignment. With keys [A, split, B] and CENTER alignment, the columns
      // become 0px, 5dlu, A fill:default, 4dlu:grow, B fill:default, 5dlu, so A stays at the left,
      // B at the right, and only the split grows.
      if ( hasSplit ) {
         rowAlignment = Align.FILL;
      }

      isFill = Align.FILL.equals( rowAlignment );

      // CENTER and RIGHT let the leading edge column grow and push the fields right. LEFT and FILL
      // keep it fixed at 5dlu.
      if ( rowAlignment == Align.CENTER || rowAlignment == Align.RIGHT ) {
         rowLayout.appendColumn( ColumnSpec.decode( "5dlu:grow" ) );
      }
      else {
         rowLayout.appendColumn( ColumnSpec.decode( "5dlu" ) );
      }

      // Custom specs take effect only if the scan found a growing spec and the bar is FILL, or
      // LEFT with a spec on the last key. With LEFT, keys [A, B] and B's spec "fill:80dlu:grow", A
      // gets fill:default, B gets its spec, and both edges stay 5dlu, so B stretches to the right
      // edge.
      allowCustomGrow =
                      hasGrowCustomSpec
                            && ( rowAlignment == Align.FILL ||
                                 ( rowAlignment == Align.LEFT &&
                                 hasGrowCustomSpecOnEnd ) );

      // The second pass visits every key, including those after a split, and adds one column per
      // key. Keys that have no layout field add no column.
      for ( x = 0; x < keys.size(); x++ ) {

         String key = keys.get( x );

         if ( SPLIT_KEY.equalsIgnoreCase( key ) ) {
            rowLayout.appendColumn( ColumnSpec.decode( "4dlu:grow" ) );
         }
         else if ( SPACER_KEY.equalsIgnoreCase( key ) ) {
            rowLayout.appendColumn( ColumnSpec.decode( "4dlu" ) );
         }
         else {

            OECustomTicketLayoutField layoutComponent =
                                                      comps.get( key );

            if ( layoutComponent != null ) {

               customColumnSpec =
                                (String) layoutComponent.getCustomProperty( COLUMN_SPEC_HINT );

               // When custom growth is allowed, fields with a spec use it and fields without one
               // get fill:default. A field's spec is ignored when growth is not allowed.
               if ( Util.isNotEmpty( customColumnSpec ) && allowCustomGrow ) {
                  rowLayout.appendColumn( ColumnSpec.decode( customColumnSpec ) );
               }
               else if ( isFill && !hasSplit && !allowCustomGrow ) {
                  rowLayout.appendColumn( ColumnSpec.decode( "fill:default:grow" ) );
               }
               else {
                  rowLayout.appendColumn( ColumnSpec.decode( "fill:default" ) );
               }

               // The component goes into the column just appended. With the 0px and edge columns
               // first, the first field lands in column 3.
               layoutColumn = rowLayout.getColumnCount();

               Component labelComp =
                                   layoutComponent.getLabelComponent();
               Component fieldComp =
                                   layoutComponent.getFieldComponent();

               // Label and field colours are adjusted before placement; a component used as both
               // label and field is adjusted only once.
               if ( labelComp != null ) {
                  this.fixButtonBarFgColor( key, labelComp );
               }

               if ( fieldComp != null && fieldComp != labelComp ) {
                  this.fixButtonBarFgColor( key, fieldComp );
               }

               // Labels are made non-opaque so the button-bar background shows through them.
               if ( labelComp != null ) {
                  if ( labelComp instanceof JComponent ) {
                     ( (JComponent) labelComp ).setOpaque( false );
                  }

                  // A separate label and field share one cell through a small nested panel: a 3dlu
                  // gap, the label, a 2dlu gap, then the field. The single CellConstraints object
                  // is reset by each xy call.
                  if ( fieldComp != null && fieldComp != labelComp ) {
                     JPanel labelFieldPanel =
                                            new JPanel(
                                                  new FormLayout(
                                                        "3dlu, pref, 2dlu, pref",
                                                        "fill:pref:grow" ) );
                     labelFieldPanel.setOpaque( false );

                     labelFieldPanel.add( labelComp,
                           cell.xy( 2, 1 ) );
                     labelFieldPanel.add( fieldComp,
                           cell.xy( 4, 1 ) );
                     rowPanel.add( labelFieldPanel,
                           cell.xy( layoutColumn,
                                 2 ) );
                  }
                  else {
                     rowPanel.add( labelComp,
                           cell.xy( layoutColumn,
                                 2 ) );
                  }
               }
               else if ( fieldComp != null ) {
                  rowPanel.add( fieldComp,
                        cell.xy( layoutColumn, 2 ) );
               }
            }
         }
      }

      // The closing edge grows for CENTER, so fields stay centred, and for LEFT unless the last
      // field already grows to the edge. RIGHT and FILL keep it fixed.
      if ( rowAlignment == Align.CENTER ||
           ( rowAlignment == Align.LEFT && !hasGrowCustomSpecOnEnd ) ) {
         rowLayout.appendColumn( ColumnSpec.decode( "5dlu:grow" ) );
      }
      else {
         rowLayout.appendColumn( ColumnSpec.decode( "5dlu" ) );
      }

      return rowPanel;
   }

   /**
    * Recolours text-bearing controls to the toolbar foreground so they read on the button-bar
    * background, and recurses through nested JPanels, such as the label and field panel, to reach
    * their children.
    */
   private void fixButtonBarFgColor( String fieldKey, Component comp ) {
      if ( ( ( comp instanceof JLabel ) || ( comp instanceof JRadioButton ) || ( comp instanceof JCheckBox ) ) ) {
         final Color fgOrig = comp.getForeground();
         final Color fgLabel =
                             LAFSettings.getLabelFgColor();
         Color fgNew =
                     LAFSettings.getToolBarFgColor();

         // Nothing changes if any of the three colours is null, so the component keeps its current
         // foreground.
         if ( fgOrig != null && fgLabel != null && fgNew != null ) {

            // A component whose colour differs from the default label colour keeps part of its own
            // hue: LAFTheme.blendColor combines it with the toolbar colour using weights 0.3 and
            // 0.7. Default-coloured components take the toolbar colour as it is.
            if ( !fgOrig.equals( fgLabel ) ) {
               fgNew =
                     LAFTheme.blendColor( fgOrig, fgNew, 0.3,
                           0.7 );
            }

            comp.setForeground( fgNew );
         }

      }
      else if ( comp instanceof JPanel ) {
         Component[] components =
                                ( (JPanel) comp ).getComponents();
         for ( int i = 0; i < components.length; i++ ) {
            this.fixButtonBarFgColor( fieldKey, components[i] );
         }
      }
   }

   /**
    * Creates the field's inner map on first use, so properties can be added for a field that had
    * none; a later put for the same property key overwrites the earlier value.
    */
   public void putFieldProperty( String fieldKey, String propertyKey,
         String propertyValue ) {
      HashMap<String, String> propMap =
                                     this.fieldPropertyMap.get( fieldKey );

      if ( propMap == null ) {
         propMap = new HashMap<String, String>();
         this.fieldPropertyMap.put( fieldKey, propMap );
      }

      propMap.put( propertyKey, propertyValue );
   }

   /**
    * Returns null both when the field has no map and when the property is absent.
    */
   public String getFieldProperty( String fieldKey, String propertyKey ) {
      String propertyValue = null;
      HashMap<String, String> propMap =
                                     this.fieldPropertyMap.get( fieldKey );

      if ( propMap != null ) {
         propertyValue = propMap.get( propertyKey );
      }

      return propertyValue;
   }

   /**
    * Returns the removed value, or null. An inner map left empty stays in the outer map, but
    * saveTo skips empty maps.
    */
   public Object removeFieldProperty( String fieldKey, String propertyKey ) {
      String propertyValue = null;
      HashMap<String, String> propMap =
                                     this.fieldPropertyMap.get( fieldKey );

      if ( propMap != null ) {
         propertyValue = propMap.remove( propertyKey );
      }

      return propertyValue;
   }

   /**
    * Copies each inner map into a new map owned here. Entries whose inner map is null are dropped
    * instead of being stored.
    */
   public void setFieldPropertyMap(
         HashMap<String, HashMap<String, String>> fieldMap ) {
      this.fieldPropertyMap.clear();

      if ( fieldMap != null ) {
         for ( String fieldKey : fieldMap.keySet() ) {
            HashMap<String, String> propMap =
                                            fieldMap.get( fieldKey );

            if ( propMap != null ) {
               HashMap<String, String> newPropMap =
                                                  new HashMap<String, String>();
               newPropMap.putAll( propMap );

               this.fieldPropertyMap.put( fieldKey, newPropMap );
            }
         }
      }
   }

   /**
    * Only the size keypad field is handled: settings apply when the subclass reports the key and
    * its component is a SizeButtonGrid, and CustomTicketWizardSizeKeypadPanel.applySettings reads
    * them from this ticket.
    */
   public void applyFieldPropertySettings(
         Map<String, OECustomTicketLayoutField> comps ) {
      Component comp = null;
      OECustomTicketLayoutField field;

      if ( this.containsFieldKey( "field.size.keypad" ) ) {
         field = comps.get( "field.size.keypad" );
         if ( field != null ) {

            comp = field.getFieldComponent();

            if ( comp instanceof SizeButtonGrid ) {
               CustomTicketWizardSizeKeypadPanel.applySettings(
                     this, (SizeButtonGrid) comp );
            }
         }
      }
   }

   /**
    * This method sets the values for this instance. If the key for this
    * instance is not found in the settings, then this instance is not modified
    * so that the caller can check and assign a default settings to a non-modifed
    * instance.
    */

   public boolean loadFrom( String name, SettingsData settings ) {
      boolean hasButtonBar = false;

      if ( settings == null ) {
         return false;
      }

      // The ticket key marks a saved ticket; without it the method returns before clearTicket, so
      // nothing here is touched.
      if ( settings.get( name + TICKET_KEY_LID, null ) == null ) {
         return false;
      }

      // Clears first so nothing from a previously loaded ticket survives into one whose settings
      // lack some keys.
      this.clearTicket();

      this.setTicketKey( settings.get( name + TICKET_KEY_LID,
            null ) );
      this.setTicketName( settings.get( name + TICKET_NAME_LID,
            null ) );
      this.setSystemTicket( settings.getBoolean( name + SYSTEM_TICKET_LID,
            false ) );
      // Absent values are passed as null, which the string setters turn into STOCK and
      // ORDER_TICKET. The layout type written by saveTo is not read here, because it is fixed by
      // the constructor.
      this.setSecurityType( settings.get( name + SECURITY_TYPE_LID,
            null ) );
      this.setTicketType( settings.get( name + TICKET_TYPE_LID, null ) );
      this.setTimestamp( settings.getLong( name + TIMESTAMP_LID, 0L ) );

      // Button-bar keys and alignments are read only when the bar is enabled; otherwise
      // setHasButtonBar(false) has already emptied the list.
      hasButtonBar =
                   settings.getBoolean( name + HAS_BUTTON_BAR, false );
      this.setHasButtonBar( hasButtonBar );

      if ( hasButtonBar ) {
         List<String> fieldKeys = new ArrayList<String>();
         String fieldKey;
         int keyNotFoundCount = 0;

         // Absent indexes are counted in total, not in a row, and the loop ends at five. With
         // entries at 0 and 2, index 1 counts once, then 3 through 6 bring the count to five and
         // reading stops, giving [k0, k2]. Six or more gaps end the scan early.
         for ( int x = 0; keyNotFoundCount < 5; x++ ) {
            fieldKey =
                     settings.get( name + BUTTON_BAR_COMP_N + x, null );

            if ( fieldKey == null ) {
               keyNotFoundCount++;
            }
            else {
               fieldKeys.add( fieldKey );
            }
         }

         this.setButtonBarKeys( fieldKeys );

         // The stored value falls back to the enum's own key when absent, and lookup falls back
         // again if the stored text matches nothing.
         String bhalignment =
                            settings.get( name + BUTTON_BAR_ALIGNMENT,
                                  Align.CENTER.getAlignKey() );
         this.setButtonBarAlignment( Align.lookup( bhalignment, Align.CENTER ) );

         String bvalignment =
                            settings.get( name + BUTTON_BAR_VERT_ALIGN,
                                  Align.FILL.getAlignKey() );
         this.setButtonBarVerticalAlignment( Align.lookup( bvalignment,
               Align.FILL ) );
      }

      // Tab-out and focus settings are read whatever the button-bar flag says.
      this.setTabOutOnSizeMultiplierKeys(
            settings.getBoolean( name + TAB_OUT_ON_SIZE_MULTIPLIER_KEYS,
                  false ) );

      this.setUseCustomFocusOrder(
            settings.getBoolean( name + FOCUS_TRAVERSAL_ENABLED,
                  false ) );

      String fieldKey;
      List<String> focusKeys;
      int keyNotFoundCount;
      int x;

      focusKeys = new ArrayList<String>();
      keyNotFoundCount = 0;

      // The focus list uses the same scan as the button bar, so it tolerates five absent indexes
      // in total.
      for ( x = 0; keyNotFoundCount < 5; x++ ) {
         fieldKey =
                  settings.get( name + FOCUS_TRAVERSAL_COMP_N + x, null );

         if ( fieldKey == null )
            keyNotFoundCount++;

         else
            focusKeys.add( fieldKey );

      }

      this.setFocusOrderKeys( focusKeys );

      boolean useCustomLabels =
                              settings.getBoolean( name + LABELS_ENABLED,
                                    false );

      this.setUseCustomLabels( useCustomLabels );
      HashMap<String, String> labelMap =
                                       new HashMap<String, String>();
      String label;

      keyNotFoundCount = 0;

      // Only an absent field key counts as a miss. A field key with no label is skipped silently
      // and does not bring the loop closer to ending.
      for ( x = 0; keyNotFoundCount < 5; x++ ) {
         fieldKey = settings.get( name + LABELS_FIELD_N + x, null );
         label = settings.get( name + LABELS_LABEL_N + x, null );

         if ( fieldKey == null )
            keyNotFoundCount++;

         else if ( label != null )
            labelMap.put( fieldKey, label );

      }

      this.setCustomLabelMap( labelMap );
      boolean enterKeySends =
                            settings.getBoolean( name + ENTER_SENDS_ORDER,
                                  false );
      this.setSendOrderOnEnterKey( enterKeySends );

      boolean useHotKeys =
                         settings.getBoolean( name + HOTKEYS_ENABLED,
                               false );

      this.setUseCustomHotKeys( useHotKeys );
      HashMap<String, KeySequence> hotKeyMap =
                                             new HashMap<String, KeySequence>();
      int keyCode;

      int modifiers;

      keyNotFoundCount = 0;

      // A field key with an absent key code is skipped, and modifiers default to zero, giving a
      // bare key with no Shift, Ctrl or Alt.
      for ( x = 0; keyNotFoundCount < 5; x++ ) {
         fieldKey = settings.get( name + HOTKEYS_FIELD_N + x, null );

         if ( fieldKey == null ) {
            keyNotFoundCount++;
            continue;
         }

         // 65535 marks a missing key code
         keyCode =
                 settings.getInt( name + HOTKEYS_KEYCODE_N + x,
                       65535 );
         modifiers =
                   settings.getInt( name + HOTKEYS_MODIFIERS_N + x,
                         0 ); // Default is NONE

         if ( keyCode != 65535 ) {
            KeySequence keySequence =
                                    new KeySequence( modifiers, keyCode );
            hotKeyMap.put( fieldKey, keySequence );
         }
      }

      this.setCustomHotKeyMap( hotKeyMap );
      // Each nested group reads its own keys under the same name prefix, each using a distinct
      // sub-prefix such as ".OnSendOptions".
      this.onSendOptions.loadFrom( name, settings );
      this.notionalValueSettings.loadFrom( name, settings );
      this.createTargetSettings.loadFrom( name, settings );
      this.miscSettings.loadFrom( name, settings );

      HashMap<String, HashMap<String, String>> fieldPropMap =
                                                            new HashMap<String, HashMap<String, String>>();

      String fieldPropertyPrefix;

      String keyName;

      HashMap<String, String> propMap;

      int propNotFound;
      keyNotFoundCount = 0;

      // The outer scan stops after five absent field entries. Two indexes holding the same field
      // key merge their properties into one inner map.
      for ( x = 0; keyNotFoundCount < 5; x++ ) {
         fieldPropertyPrefix = name + FIELD_PROP_N + x;
         fieldKey = settings.get( fieldPropertyPrefix, null );

         if ( fieldKey == null ) {
            keyNotFoundCount++;
            continue;
         }

         propMap = fieldPropMap.get( fieldKey );

         if ( propMap == null ) {
            propMap = new HashMap<String, String>();
            fieldPropMap.put( fieldKey, propMap );
         }

         propNotFound = 0;

         // The inner scan stops after three absent property keys, again counted in total.
         for ( int n = 0; propNotFound < 3; n++ ) {
            keyName =
                    settings.get( fieldPropertyPrefix + FIELD_PROP_KEY_N
                                          + n, null );
            // The fieldKey variable is reused here to hold the property value. A pair with a key
            // but no value is stored with a null value.
            fieldKey =
                     settings.get( fieldPropertyPrefix
                                           + FIELD_PROP_VALUES_N + n, null );

            if ( keyName != null ) {
               propMap.put( keyName, fieldKey );
            }
            else {
               propNotFound++;
            }
         }
      }

      // The assembled map is copied in, replacing what clearTicket emptied.
      this.setFieldPropertyMap( fieldPropMap );

      return true;
   }

   /**
    * Writes every setting under the name prefix in the layout loadFrom reads. Indexed lists are
    * numbered from zero, which keeps the numbering contiguous so the tolerant scans in loadFrom
    * reach every entry.
    */
   public void saveTo( String name, SettingsData settings ) {
      Set<String> labelKeys;

      if ( settings == null ) {
         return;
      }

      // A key is assigned before writing, so loadFrom's presence check on TICKET_KEY_LID finds it
      // when the ticket is read back.
      this.initTicketKey( false );

      settings.put( name + LAYOUT_TYPE_LID, this.getLayoutType() .getLayoutKey() );
      settings.put( name + TICKET_KEY_LID, this.getTicketKey() );
      settings.put( name + TICKET_NAME_LID, this.getTicketName() );
      settings.putBoolean( name + SYSTEM_TICKET_LID,
            this.isSystemTicket() );
      settings.put( name + SECURITY_TYPE_LID, this.getSecurityType() .getSecurityKey() );
      settings.put( name + TICKET_TYPE_LID, this.getTicketType() .getSettingsKey() );
      // getTimestamp stamps a non-system ticket with the current time if it has none, so that time
      // is what gets saved.
      settings.putLong( name + TIMESTAMP_LID, this.getTimestamp() );

      List<String> keys;

      Align bhalignment;

      Align bvalignment;

      boolean hasButtonBar = this.hasButtonBar();
      settings.putBoolean( name + HAS_BUTTON_BAR,
            hasButtonBar );

      // Button-bar keys and alignments are written only when the bar is enabled, matching the read
      // side.
      if ( hasButtonBar ) {
         keys = this.getButtonBarKeys();

         for ( int x = 0; x < keys.size(); x++ ) {
            String key = keys.get( x );
            settings.put( name + BUTTON_BAR_COMP_N + x, key );
         }

         bhalignment = this.getButtonBarAlignment();
         settings.put( name + BUTTON_BAR_ALIGNMENT, bhalignment .getAlignKey() );
         bvalignment = this.getButtonBarVerticalAlignment();
         settings.put( name + BUTTON_BAR_VERT_ALIGN,
               bvalignment.getAlignKey() );
      }

      settings.putBoolean( name + TAB_OUT_ON_SIZE_MULTIPLIER_KEYS,
            this.isTabOutOnSizeMultiplierKeys() );
      settings.putBoolean( name + FOCUS_TRAVERSAL_ENABLED,
            this.isUseCustomFocusOrder() );
      // The focus order is written even when custom focus order is off, so switching it back on
      // later restores the list.
      keys = this.getFocusOrderKeys();

      for ( int x = 0; x < keys.size(); x++ ) {
         String key = keys.get( x );
         settings.put( name + FOCUS_TRAVERSAL_COMP_N + x, key );
      }

      settings.putBoolean( name + LABELS_ENABLED,
            this.isUseCustomLabels() );
      HashMap<String, String> labelMap = this.getCustomLabelMap();
      labelKeys = labelMap.keySet();
      int x = 0;
      String label;

      // HashMap iteration order decides which index each label gets. Null keys or labels are
      // skipped without using an index, so numbering stays contiguous.
      for ( String key : labelKeys ) {
         label = labelMap.get( key );

         if ( key == null || label == null ) {
            continue;
         }

         settings.put( name + LABELS_FIELD_N + x, key );
         settings.put( name + LABELS_LABEL_N + x, label );
         x++;
      }

      settings.putBoolean( name + ENTER_SENDS_ORDER, this.isSendOrderOnEnterKey() );
      settings.putBoolean( name + HOTKEYS_ENABLED,
            this.isUseCustomHotKeys() );

      HashMap<String, KeySequence> hotKeyMap =
                                             this.getCustomHotKeyMap();
      Set<String> hoyKeyFields = hotKeyMap.keySet();
      x = 0;
      KeySequence keySequence;

      // Hot keys are written as separate key code and modifier integers, which loadFrom rebuilds
      // into a KeySequence.
      for ( String key : hoyKeyFields ) {
         keySequence = hotKeyMap.get( key );

         if ( key == null || keySequence == null ) {
            continue;
         }

         settings.put( name + HOTKEYS_FIELD_N + x, key );
         settings.putInt( name + HOTKEYS_KEYCODE_N + x,
               keySequence.getKeyCode() );
         settings.putInt( name + HOTKEYS_MODIFIERS_N + x,
               keySequence.getModifiers() );
         x++;
      }

      this.onSendOptions.saveTo( name, settings );
      this.notionalValueSettings.saveTo( name, settings );
      this.createTargetSettings.saveTo( name, settings );
      this.miscSettings.saveTo( name, settings );

      String fieldPropertyPrefix;

      HashMap<String, String> propMap;
      x = 0;

      // Fields with empty property maps get no index; the others are numbered from zero, and
      // within each the pairs are numbered from zero, skipping null keys or values.
      for ( String fieldKey : this.fieldPropertyMap.keySet() ) {
         propMap = this.fieldPropertyMap.get( fieldKey );

         if ( propMap != null && propMap.size() > 0 ) {
            fieldPropertyPrefix = name + FIELD_PROP_N + x;
            settings.put( fieldPropertyPrefix, fieldKey );
            int n = 0;
            String propValue;

            for ( String propKey : propMap.keySet() ) {
               propValue = propMap.get( propKey );

               if ( propKey == null || propValue == null ) {
                  continue;
               }

               settings.put( fieldPropertyPrefix + FIELD_PROP_KEY_N + n,
                     propKey );
               settings.put( fieldPropertyPrefix + FIELD_PROP_VALUES_N + n,
                     propValue );
               n++;
            }

            x++;
         }
      }
   }

   /**
    * Two layout styles, each with a stored key and a display string.
    */
   public static enum LayoutType {
      ROW_LAYOUT( LAYOUT_TYPE_ROW, ROW_LAYOUT_LABEL ),
      COLUMN_LAYOUT( LAYOUT_TYPE_COLUMN, COLUMN_LAYOUT_LABEL );

      private final String layoutKey;
      private final String displayString;

      private LayoutType( String key, String displayString ) {
         this.layoutKey = key;
         this.displayString = displayString;
      }

      public String getLayoutKey() {
         return this.layoutKey;
      }

      public String getDisplayString() {
         return this.displayString;
      }

      /**
       * Tries the stored key, then the display string, both ignoring case, then the exact constant
       * name. Unlike the other lookups it returns null when nothing matches: "row-layout" and "Row
       * Layout Style" both give ROW_LAYOUT, and "row_layout" gives null.
       */
      public static LayoutType lookup( String layoutValue ) {
         LayoutType layoutType = null;

         if ( layoutValue != null ) {
            layoutType =
                       LayoutType.lookupLayoutKey( layoutValue );

            if ( layoutType == null )
               layoutType =
                          LayoutType.lookupDisplayString( layoutValue );

            // valueOf is case-sensitive and throws for unknown names; the exception is swallowed
            // so that input simply yields no match.
            if ( layoutType == null ) {
               try {
                  layoutType =
                             LayoutType.valueOf( layoutValue );
               }
               catch ( Throwable e ) {
                  // not a constant name
               }
            }
         }

         return layoutType;
      }

      private static LayoutType lookupDisplayString( String displayString ) {
         if ( displayString != null ) {
            LayoutType[] all = LayoutType.values();

            for ( LayoutType item : all ) {
               if ( displayString.equalsIgnoreCase( item.getDisplayString() ) ) {
                  return item;
               }
            }
         }

         return null;
      }

      private static LayoutType lookupLayoutKey( String layoutKey ) {
         if ( layoutKey != null ) {
            LayoutType[] all = LayoutType.values();

            for ( LayoutType item : all ) {
               if ( layoutKey.equalsIgnoreCase( item.getLayoutKey() ) ) {
                  return item;
               }
            }
         }

         return null;
      }
   }

   public static enum SecurityType {
      STOCK( SECURITY_STOCK, STOCK_LABEL, true ),
      OPTIONS( SECURITY_OPTIONS, OPTIONS_LABEL, true ),
      FUTURES( SECURITY_FUTURES, FUTURES_LABEL, true ),
      DEPTH_TRADE( SECURITY_DEPTH, DEPTH_LABEL, true ),
      TARGET_STOCK( SECURITY_TARGET_STOCK, TARGET_STOCK_LABEL, true ),
      TARGET_OPTIONS( SECURITY_TARGET_OPTIONS, TARGET_OPTIONS_LABEL, true );

      private final String securityKey;
      private final String displayString;
      /**
       * Every constant passes true, so isCustomAvailable currently holds for all security types.
       */
      private final boolean customAvailable;

      private SecurityType( String key, String displayString,
            boolean available ) {
         this.securityKey = key;
         this.displayString = displayString;
         this.customAvailable = available;
      }

      public String getSecurityKey() {
         return this.securityKey;
      }

      public String getDisplayString() {
         return this.displayString;
      }

      public boolean isCustomAvailable() {
         return this.customAvailable;
      }

      /**
       * Same search order as LayoutType.lookup, but any unmatched or null input becomes STOCK, so
       * callers never receive null.
       */
      public static SecurityType lookup( String securityValue ) {
         SecurityType securityType = null;

         if ( securityValue != null ) {
            securityType =
                         SecurityType.lookupSecurityKey( securityValue );

            if ( securityType == null )
               securityType =
                            SecurityType.lookupDisplayString( securityValue );

            if ( securityType == null ) {
               try {
                  securityType =
                               SecurityType.valueOf( securityValue );
               }
               catch ( Throwable e ) {
                  // not a constant name
               }
            }
         }

         if ( securityType == null ) {
            securityType = SecurityType.STOCK;
         }

         return securityType;
      }

      private static SecurityType lookupDisplayString(
            String displayString ) {
         if ( displayString != null ) {
            SecurityType[] all = SecurityType.values();

            for ( SecurityType item : all ) {
               if ( displayString.equalsIgnoreCase( item .getDisplayString() ) ) {
                  return item;
               }
            }
         }

         return null;
      }

      private static SecurityType lookupSecurityKey( String securityKey ) {
         if ( securityKey != null ) {
            SecurityType[] all = SecurityType.values();

            for ( SecurityType item : all ) {
               if ( securityKey.equalsIgnoreCase( item .getSecurityKey() ) ) {
                  return item;
               }
            }
         }

         return null;
      }
   }

   public static enum TicketType {
      ORDER_TICKET( TICKET_TYPE_ORDER, ORDER_TICKET_LABEL ),
      DEPTH_TICKET( TICKET_TYPE_DEPTH, DEPTH_TICKET_LABEL ),
      TARGET_TICKET( TICKET_TYPE_TARGET, TARGET_TICKET_LABEL ),
      /**
       * This has its own "Target Plugin Ticket" display string, so a lookup by display string,
       * settings key or constant name reaches this one.
       */
      TARGET_PLUGIN_TICKET( TICKET_TYPE_TARGET_PLUGIN,
                            TARGET_PLUGIN_TICKET_LABEL );

      private final String settingsKey;
      private final String displayString;

      private TicketType( String key, String displayString ) {
         this.settingsKey = key;
         this.displayString = displayString;
      }

      public String getSettingsKey() {
         return this.settingsKey;
      }

      public String getDisplayString() {
         return this.displayString;
      }

      /**
       * Key, then display string, then constant name. Anything unmatched becomes ORDER_TICKET:
       * "depth-ticket" and "Depth Ticket" both give DEPTH_TICKET.
       */
      public static TicketType lookup( String ticketTypeValue ) {
         TicketType ticketTypeType = null;

         if ( ticketTypeValue != null ) {
            ticketTypeType =
                           TicketType.lookupKey( ticketTypeValue );

            if ( ticketTypeType == null )
               ticketTypeType =
                              TicketType.lookupDisplayString( ticketTypeValue );

            if ( ticketTypeType == null ) {
               try {
                  ticketTypeType =
                                 TicketType.valueOf( ticketTypeValue );
               }
               catch ( Throwable e ) {
                  // not a constant name
               }
            }
         }

         if ( ticketTypeType == null ) {
            ticketTypeType = TicketType.ORDER_TICKET;
         }

         return ticketTypeType;
      }

      private static TicketType lookupDisplayString(
            String displayString ) {
         if ( displayString != null ) {
            TicketType[] all = TicketType.values();

            for ( TicketType item : all ) {
               if ( displayString.equalsIgnoreCase( item .getDisplayString() ) ) {
                  return item;
               }
            }
         }

         return null;
      }

      private static TicketType lookupKey( String ticketTypeKey ) {
         if ( ticketTypeKey != null ) {
            TicketType[] all = TicketType.values();

            for ( TicketType item : all ) {
               if ( ticketTypeKey.equalsIgnoreCase( item .getSettingsKey() ) ) {
                  return item;
               }
            }
         }

         return null;
      }
   }

   /**
    * Horizontal and vertical alignments share one enum; the button bar uses LEFT, CENTER, RIGHT
    * and FILL across, and the letter of any constant for its row.
    */
   public static enum Align {
      LEFT( LEFT_KEY, LEFT_LABEL, "L" ),
      CENTER( CENTER_KEY, CENTER_LABEL, "C" ),
      RIGHT( RIGHT_KEY, RIGHT_LABEL, "R" ),
      TOP( TOP_KEY, TOP_LABEL, "T" ),
      BOTTOM( BOTTOM_KEY, BOTTOM_LABEL, "B" ),
      FILL( FILL_KEY, FILL_LABEL, "F" );

      private String alignKey;
      private String displayString;
      /**
       * Single-letter JGoodies alignment code placed into a row spec, as in "F:pref" for FILL.
       */
      private String formLayoutAlignment;

      private Align( String alignKey, String displayString,
            String formLayoutAlignment ) {
         this.alignKey = alignKey;
         this.displayString = displayString;
         this.formLayoutAlignment = formLayoutAlignment;
      }

      public String getAlignKey() {
         return this.alignKey;
      }

      public String getDisplayString() {
         return this.displayString;
      }

      public String getFormLayoutAlignment() {
         return this.formLayoutAlignment;
      }

      /**
       * Default is Align.FILL
       */
      public static Align lookup( String alignValue ) {
         return lookup( alignValue, Align.FILL );
      }

      /**
       * Searches keys first: "center" and "Center" both hit the key "center" because the
       * comparison ignores case. Null or unmatched text returns defaultAlign, which may itself be
       * null.
       */
      public static Align lookup( String alignValue, Align defaultAlign ) {
         Align rowAlignment = null;

         if ( alignValue != null ) {
            rowAlignment = Align.lookupAlignKey( alignValue );

            if ( rowAlignment == null )
               rowAlignment =
                            Align.lookupDisplayString( alignValue );

            if ( rowAlignment == null ) {
               try {
                  rowAlignment =
                               Align.valueOf( alignValue );
               }
               catch ( Throwable e ) {
                  // not a constant name
               }
            }
         }

         if ( rowAlignment == null ) {
            rowAlignment = defaultAlign;
         }

         return rowAlignment;
      }

      private static Align lookupDisplayString( String displayString ) {
         if ( displayString != null ) {
            Align[] all = Align.values();

            for ( Align item : all ) {
               if ( displayString.equalsIgnoreCase( item.getDisplayString() ) ) {
                  return item;
               }
            }
         }

         return null;
      }

      private static Align lookupAlignKey( String alignKey ) {
         if ( alignKey != null ) {
            Align[] all = Align.values();

            for ( Align item : all ) {
               if ( alignKey.equalsIgnoreCase( item.getAlignKey() ) ) {
                  return item;
               }
            }
         }

         return null;
      }
   }

   /**
    * Subclasses arrange the fields from comps into a panel according to their own layout type.
    */
   public abstract JPanel layoutTicket(
         Map<String, OECustomTicketLayoutField> comps );

   /**
    * An empty or null name shows as "Custom Ticket (no name)", and system tickets get a "#"
    * prefix, so a system ticket named "Fast" prints as "#Fast".
    */
   @Override
   public String toString() {
      String str = this.getTicketName();
      if ( str == null || str.length() == 0 ) {
         str = "Custom Ticket (no name)";
      }
      if ( this.isSystemTicket() ) {
         str = "#" + str;
      }

      return str;
   }

   /**
    * Uses only the ticket key and reads the field directly without generating one: a keyless
    * ticket hashes to 31, and one with a key hashes to 31 plus the key's hash.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result =
             prime
                   * result
                   + ( ( this.ticketKey == null ) ? 0 : this.ticketKey.hashCode() );
      return result;
   }

   @Override
   public boolean equals( Object obj ) {
      if ( this == obj ) {
         return true;
      }

      if ( obj == null ) {
         return false;
      }

      // The classes must match exactly, so a row-layout subclass and a column-layout subclass with
      // the same key are not equal.
      if ( this.getClass() != obj.getClass() ) {
         return false;
      }

      // The other ticket's key is read through its getter, which gives that ticket a generated key
      // if it had none.
      OECustomTicket other = (OECustomTicket) obj;
      if ( this.ticketKey == null ) {
         if ( other.getTicketKey() != null ) {
            return false;
         }
      }
      else if ( !this.ticketKey.equals( other.getTicketKey() ) ) {
         return false;
      }
      return true;
   }

   /**
    * Removes the split and spacer pseudo keys from a list in place, matching case exactly; [a,
    * spacer, b, split] becomes [a, b]. Null or empty lists are left alone.
    */
   public static void removeSpacerAndSplitKeys( List<String> keys ) {
      if ( keys == null || keys.size() == 0 ) {
         return;
      }

      String key;

      // Walking from the end means each removal shifts only entries already visited, so no key is
      // skipped.
      for ( int x = keys.size() - 1; x >= 0; x-- ) {
         key = keys.get( x );

         if ( SPACER_KEY.equals( key ) ) {
            keys.remove( x );
         }
         else if ( SPLIT_KEY.equals( key ) ) {
            keys.remove( x );
         }
      }
   }

   /**
    * Notional-value display options stored under ".NotionalValue". As an inner class, each
    * instance belongs to the ticket that created it.
    */
   public class NotionalValueSettings implements Cloneable {
      public static final String NOTIONAL_VALUE = ".NotionalValue";
      public static final String CURRENCY = NOTIONAL_VALUE
                                                   + ".currency";
      public static final String PRICE_FIELD = NOTIONAL_VALUE
                                                   + ".priceField";
      public static final String ROUNDING = NOTIONAL_VALUE
                                                   + ".rounding";
      public static final String SPINNER_INCREMENT = NOTIONAL_VALUE
                                                   + ".spinnerIncrement";
      public static final String KM_MULTIPLIER = NOTIONAL_VALUE
                                                   + ".kmMultiplierEnabled";

      private Currency currency = null;
      private NotionalValuePrice priceField = null;
      private int roundingValue = 1;
      private int spinnerIncrement = 100;
      private boolean kmMultiplierEnabled = true;

      public NotionalValueSettings() {
      }

      /**
       * Resets only the currency and price field; rounding, spinner increment and the multiplier
       * flag keep their values.
       */
      public void clear() {
         this.setCurrency( null );
         this.setPriceField( null );
      }

      public boolean loadFrom( String name, SettingsData settings ) {
         String currencyID;

         currencyID = settings.get( name + CURRENCY, null );

         // The currency changes only when the stored ID resolves. An unknown ID leaves the current
         // value, which is null after the ticket's clearTicket.
         if ( currencyID != null ) {
            Currency currency =
                              Currencies.getCurrencyByID( currencyID );

            if ( currency != null ) {
               this.currency = currency;
            }
         }

         // Values below one are clamped by the setter, so a stored 0 or -5 loads as 1; an absent
         // value loads as 100.
         this.setSpinnerIncrement( settings.getInt(
               name + SPINNER_INCREMENT, 100 ) );
         this.setKmMultiplierEnabled( settings.getBoolean(
               name + KM_MULTIPLIER, true ) );

         String settingsID;

         settingsID = settings.get( name + PRICE_FIELD, null );
         NotionalValuePrice priceField =
                                       NotionalValuePrice.lookup( settingsID );
         this.setPriceField( priceField );

         return true;
      }

      /**
       * Currency and price field are written only when set, so on reload an unset value stays at
       * whatever the load starts from.
       */
      public void saveTo( String name, SettingsData settings ) {
         if ( this.currency != null ) {
            settings.put( name + CURRENCY,
                  this.currency.getID() );
         }

         if ( this.priceField != null ) {
            settings.put( name + PRICE_FIELD,
                  this.priceField.getSettingsID() );
         }

         settings.putInt( name + ROUNDING, this.roundingValue );
         settings.putInt( name + SPINNER_INCREMENT,
               this.spinnerIncrement );
         settings.putBoolean( name + KM_MULTIPLIER,
               this.kmMultiplierEnabled );
      }

      public Currency getCurrency() {
         return this.currency;
      }

      public void setCurrency( Currency currency ) {
         this.currency = currency;
      }

      public NotionalValuePrice getPriceField() {
         return this.priceField;
      }

      public void setPriceField( NotionalValuePrice priceField ) {
         this.priceField = priceField;
      }

      public boolean isKmMultiplierEnabled() {
         return this.kmMultiplierEnabled;
      }

      public void setKmMultiplierEnabled( boolean kmMultiplierEnabled ) {
         this.kmMultiplierEnabled = kmMultiplierEnabled;
      }

      public int getSpinnerIncrement() {
         return this.spinnerIncrement;
      }

      /**
       * Keeps the increment at least one: 0 becomes 1, and 250 stays 250.
       */
      public void setSpinnerIncrement( int spinnerIncrement ) {
         if ( spinnerIncrement < 1 )
            this.spinnerIncrement = 1;
         else
            this.spinnerIncrement = spinnerIncrement;

      }

      @Override
      public Object clone() {
         NotionalValueSettings copy = null;

         try {
            copy =
                 (NotionalValueSettings) super.clone();
         }
         catch ( CloneNotSupportedException e ) {
            e.printStackTrace();
         }

         return copy;
      }
   }

   /**
    * Target-creation options stored under ".CreateTarget". As a static nested class it holds no
    * reference to a ticket.
    */
   public static class CreateTargetSettings implements Cloneable {
      public static final String CREATE_TARGET = ".CreateTarget";
      public static final String OPEN_SELECTED = CREATE_TARGET
                                                         + ".selectCreateTargetOnOpen";
      public static final String KEEP_SELECTED = CREATE_TARGET
                                                         + ".keepCreateTargetSelected";
      public static final String SET_DEST = CREATE_TARGET
                                                + ".setTargetDestination";
      public static final String SET_REFID = CREATE_TARGET
                                                 + ".setTargetRefID";
      public static final String SET_STRATEGY_REF = CREATE_TARGET
                                                          + ".setStrategyRef";

      public static final String CREATE_TARGET_COLOR = CREATE_TARGET
                                                               + ".creatingTargetCueColor";
      public static final String USE_CUSTOM_COLOR = CREATE_TARGET
                                                          + ".useCustomTargetCueColor";
      public static final String SET_INTERNAL_NOTES = CREATE_TARGET
                                                            + ".setTargetInternalNotes";
      public static final String SET_EXTERNAL_NOTES = CREATE_TARGET
                                                            + ".setTargetExternalNotes";

      private boolean selectCreateTargetOnOpen = false;
      private boolean keepCreateTargetSelected = false;
      private boolean setTargetDestination = false;
      private boolean setTargetRefID = false;
      private boolean setTargetStrategyRef = false;
      private boolean setTargetInternalNotes = false;
      private boolean setTargetExternalNotes = false;
      private boolean useCustomTargetCueColor = false;
      private Color creatingTargetCueColor = null;

      /**
       * The constructor runs clear, so a new instance starts with every flag off and no cue
       * colour.
       */
      public CreateTargetSettings() {
         this.clear();
      }

      public void clear() {
         this.selectCreateTargetOnOpen = false;
         this.keepCreateTargetSelected = false;
         this.setTargetDestination = false;
         this.setTargetRefID = false;
         this.setTargetStrategyRef = false;
         this.setTargetInternalNotes = false;
         this.setTargetExternalNotes = false;
         this.useCustomTargetCueColor = false;
         this.creatingTargetCueColor = null;
      }

      /**
       * True only when a master user exists and reports feature 68 enabled; with no master user it
       * returns false.
       */
      public boolean isTargetStrategyRefSupported() {
         if ( UserData.getMasterUser() != null ) {
            return UserData.getMasterUser() .isFeatureEnabled( 68 );
         }
         else {
            return false;
         }
      }

      /**
       * Clears first so the current field values, all false, serve as defaults for absent keys.
       */
      public boolean loadFrom( String name, SettingsData settings ) {
         this.clear();

         this.setSelectCreateTargetOnOpen( settings.getBoolean(
               name + OPEN_SELECTED,
               this.selectCreateTargetOnOpen ) );

         this.setKeepCreateTargetSelected( settings.getBoolean(
               name + KEEP_SELECTED,
               this.keepCreateTargetSelected ) );

         this.setSetTargetDestination( settings.getBoolean(
               name + SET_DEST,
               this.setTargetDestination ) );

         this.setSetTargetRefID( settings.getBoolean(
               name + SET_REFID,
               this.setTargetRefID ) );

         this.setSetTargetStrategyRef( settings.getBoolean(
               name + SET_STRATEGY_REF,
               this.setTargetStrategyRef ) );

         this.setSetTargetInternalNotes( settings.getBoolean(
               name + SET_INTERNAL_NOTES,
               this.setTargetInternalNotes ) );

         this.setSetTargetExternalNotes( settings.getBoolean(
               name + SET_EXTERNAL_NOTES,
               this.setTargetExternalNotes ) );

         // The flag and colour are applied together so the setter can turn the flag off when no
         // colour was stored.
         this.setUseCustomTargetCueColor( settings.getBoolean(
               name + USE_CUSTOM_COLOR, false ),
               settings.getColor( name + CREATE_TARGET_COLOR, null ) );

         return true;
      }

      public void saveTo( String name, SettingsData settings ) {
         settings.putBoolean( name + OPEN_SELECTED,
               this.selectCreateTargetOnOpen );
         settings.putBoolean( name + KEEP_SELECTED,
               this.keepCreateTargetSelected );
         settings.putBoolean( name + SET_DEST,
               this.setTargetDestination );
         settings.putBoolean( name + SET_REFID,
               this.setTargetRefID );
         settings.putBoolean( name + SET_STRATEGY_REF,
               this.setTargetStrategyRef );
         settings.putBoolean( name + SET_INTERNAL_NOTES,
               this.setTargetInternalNotes );
         settings.putBoolean( name + SET_EXTERNAL_NOTES,
               this.setTargetExternalNotes );

         // Turns the stored flag off if no colour exists, so the saved flag never claims a custom
         // colour that is not there.
         if ( this.creatingTargetCueColor == null )
            this.useCustomTargetCueColor = false;

         settings.putBoolean( name + USE_CUSTOM_COLOR,
               this.useCustomTargetCueColor );

         if ( this.creatingTargetCueColor != null ) {
            settings.putColor( name + CREATE_TARGET_COLOR,
                  this.creatingTargetCueColor );
         }
      }

      public boolean isSelectCreateTargetOnOpen() {
         return this.selectCreateTargetOnOpen;
      }

      public void setSelectCreateTargetOnOpen(
            boolean selectCreateTargetOnOpen ) {
         this.selectCreateTargetOnOpen = selectCreateTargetOnOpen;
      }

      public boolean isKeepCreateTargetSelected() {
         return this.keepCreateTargetSelected;
      }

      public void setKeepCreateTargetSelected(
            boolean keepCreateTargetSelected ) {
         this.keepCreateTargetSelected = keepCreateTargetSelected;
      }

      public boolean isSetTargetDestination() {
         return this.setTargetDestination;
      }

      public void setSetTargetDestination( boolean setTargetDestination ) {
         this.setTargetDestination = setTargetDestination;
      }

      public boolean isSetTargetRefID() {
         return this.setTargetRefID;
      }

      public void setSetTargetRefID( boolean setTargetRefID ) {
         this.setTargetRefID = setTargetRefID;
      }

      /**
       * True only when the option is set and the feature check passes; after setting it, this can
       * still read false for a user without the feature.
       */
      public boolean isSetTargetStrategyRef() {
         return this.setTargetStrategyRef
                       && isTargetStrategyRefSupported();
      }

      public void setSetTargetStrategyRef( boolean setTargetStrategyRef ) {
         this.setTargetStrategyRef = setTargetStrategyRef;
      }

      public boolean isSetTargetInternalNotes() {
         return this.setTargetInternalNotes;
      }

      public void setSetTargetInternalNotes( boolean setTargetInternalNotes ) {
         this.setTargetInternalNotes = setTargetInternalNotes;
      }

      public boolean isSetTargetExternalNotes() {
         return this.setTargetExternalNotes;
      }

      public void setSetTargetExternalNotes( boolean setTargetExternalNotes ) {
         this.setTargetExternalNotes = setTargetExternalNotes;
      }

      public boolean isUseCustomTargetCueColor() {
         return this.useCustomTargetCueColor;
      }

      public Color getCreatingTargetCueColor() {
         return this.creatingTargetCueColor;
      }

      /**
       * Asking for a custom colour without supplying one leaves the flag off, while the null
       * colour is still stored.
       */
      public void setUseCustomTargetCueColor( boolean useCustom,
            Color customColor ) {
         if ( customColor == null && useCustom )
            useCustom = false;

         this.useCustomTargetCueColor = useCustom;
         this.creatingTargetCueColor = customColor;
      }

      @Override
      public Object clone() {
         CreateTargetSettings copy = null;

         try {
            copy =
                 (CreateTargetSettings) super.clone();
         }
         catch ( CloneNotSupportedException e ) {
            e.printStackTrace();
         }

         return copy;
      }
   }

   /**
    * Options for what happens after an order is sent, stored under ".OnSendOptions".
    */
   public class OnSendOptions implements Cloneable {
      public static final String ON_SEND = ".OnSendOptions";
      public static final String VISUAL_EFFECT = ON_SEND + ".visualEffect";
      public static final String SOUND_EFFECT = ON_SEND + ".soundEffect";
      public static final String CLEAR_SYMBOL = ON_SEND + ".clearSymbol";
      public static final String CLEAR_TICKET = ON_SEND + ".clearTicket";
      public static final String CLEAR_HELD = ON_SEND + ".clearHeld";
      public static final String CLEAR_TRADE_TYPE
                                       = ON_SEND + ".clearProStyleTradeType";
      public static final String SET_DEFAULTS = ON_SEND + ".setDefaults";
      public static final String DEFAULT_SIZE = ON_SEND + ".defaultSize";
      public static final String SET_SIZE = ON_SEND + ".setSize";
      public static final String SET_SIZE_VALUE = SET_SIZE + ".value";
      public static final String SET_FOCUS = ON_SEND + ".setFocus";
      public static final String SET_FOCUS_FIELD = SET_FOCUS + ".field";

      /**
       * Visual effect and trade-type clearing default to on; clear and loadFrom use the same
       * defaults.
       */
      private boolean showVisualEffectOnSend = true;
      private boolean playSoundEffectOnSend = false;
      private boolean clearSymbolOnSend = false;
      private boolean clearTicketOnSend = false;
      private boolean clearTradeTypeOnSend = true;
      private boolean clearHeldOnSend = false;
      private boolean cycleDefaultsOnSend = false;
      private boolean defaultSizeOnSend = false;
      private boolean sizeOnSend = false;
      private int sizeOnSendValue = 0;

      private boolean focusOnSend = false;
      private String focusOnSendField = null;

      public OnSendOptions() {
      }

      /**
       * Restores every option to the defaults set on the field declarations.
       */
      public void clear() {
         this.setShowVisualEffectOnSend( true );
         this.setPlaySoundEffectOnSend( false );
         this.setClearSymbolOnSend( false );
         this.setClearTicketOnSend( false );
         this.setClearHeldOnSend( false );
         this.setClearTradeTypeOnSend( true );
         this.setCycleDefaultsOnSend( false );
         this.setDefaultSizeOnSend( false );
         this.setSizeOnSend( false );
         this.setSizeOnSendValue( 0 );
         this.setFocusOnSend( false );
         this.setFocusOnSendField( null );
      }

      /**
       * Each option falls back to its declared default when absent, so this needs no earlier
       * clear.
       */
      public boolean loadFrom( String name, SettingsData settings ) {
         this.setShowVisualEffectOnSend( settings.getBoolean(
               name + VISUAL_EFFECT, true ) );

         this.setPlaySoundEffectOnSend( settings.getBoolean(
               name + SOUND_EFFECT, false ) );

         this.setClearSymbolOnSend( settings.getBoolean(
               name + CLEAR_SYMBOL, false ) );

         this.setClearTicketOnSend( settings.getBoolean(
               name + CLEAR_TICKET, false ) );

         this.setClearHeldOnSend( settings.getBoolean(
               name + CLEAR_HELD, false ) );

         this.setClearTradeTypeOnSend( settings.getBoolean(
               name + CLEAR_TRADE_TYPE, true ) );

         this.setCycleDefaultsOnSend( settings.getBoolean(
               name + SET_DEFAULTS, false ) );

         this.setDefaultSizeOnSend( settings.getBoolean(
               name + DEFAULT_SIZE, false ) );

         this.setSizeOnSend( settings.getBoolean(
               name + SET_SIZE, false ) );

         this.setSizeOnSendValue( settings.getInt(
               name + SET_SIZE_VALUE, 0 ) );

         this.setFocusOnSend( settings.getBoolean(
               name + SET_FOCUS, false ) );

         this.setFocusOnSendField( settings.get(
               name + SET_FOCUS_FIELD, null ) );

         return true;
      }

      public void saveTo( String name, SettingsData settings ) {
         settings.putBoolean( name + VISUAL_EFFECT,
               this.isShowVisualEffectOnSend() );

         settings.putBoolean( name + SOUND_EFFECT,
               this.isPlaySoundEffectOnSend() );

         settings.putBoolean( name + CLEAR_SYMBOL,
               this.isClearSymbolOnSend() );

         settings.putBoolean( name + CLEAR_TICKET,
               this.isClearTicketOnSend() );

         settings.putBoolean( name + CLEAR_HELD,
               this.isClearHeldOnSend() );

         settings.putBoolean( name + CLEAR_TRADE_TYPE,
               this.isClearTradeTypeOnSend() );

         settings.putBoolean( name + SET_DEFAULTS,
               this.isCycleDefaultsOnSend() );

         settings.putBoolean( name + DEFAULT_SIZE,
               this.isDefaultSizeOnSend() );

         settings.putBoolean( name + SET_SIZE,
               this.isSetSizeOnSend() );

         settings.putInt( name + SET_SIZE_VALUE,
               this.getSizeOnSendValue() );

         // Focus-on-send is saved as false when no field is named, and the field key is written
         // only when not empty; an earlier saved field name is not overwritten in that case.
         boolean focus = this.isFocusOnSend();
         String focusField = this.getFocusOnSendField();

         if ( Util.isEmpty( focusField ) ) {
            focus = false;
         }
         else {
            settings.put( name + SET_FOCUS_FIELD,
                  focusField );
         }

         settings.putBoolean( name + SET_FOCUS, focus );
      }

      public boolean isShowVisualEffectOnSend() {
         return this.showVisualEffectOnSend;
      }

      public void setShowVisualEffectOnSend( boolean showVisualEffectOnSend ) {
         this.showVisualEffectOnSend = showVisualEffectOnSend;
      }

      public boolean isPlaySoundEffectOnSend() {
         return this.playSoundEffectOnSend;
      }

      public void setPlaySoundEffectOnSend( boolean playSoundEffectOnSend ) {
         this.playSoundEffectOnSend = playSoundEffectOnSend;
      }

      public boolean isClearSymbolOnSend() {
         return this.clearSymbolOnSend;
      }

      public void setClearSymbolOnSend( boolean clearSymbolOnSend ) {
         this.clearSymbolOnSend = clearSymbolOnSend;
      }

      public boolean isClearTicketOnSend() {
         return this.clearTicketOnSend;
      }

      public void setClearTicketOnSend( boolean clearTicketOnSend ) {
         this.clearTicketOnSend = clearTicketOnSend;
      }

      public boolean isClearTradeTypeOnSend() {
         return this.clearTradeTypeOnSend;
      }

      public void setClearTradeTypeOnSend( boolean clearTradeTypeOnSend ) {
         this.clearTradeTypeOnSend = clearTradeTypeOnSend;
      }

      public boolean isClearHeldOnSend() {
         return this.clearHeldOnSend;
      }

      public void setClearHeldOnSend( boolean clearHeldOnSend ) {
         this.clearHeldOnSend = clearHeldOnSend;
      }

      public boolean isCycleDefaultsOnSend() {
         return this.cycleDefaultsOnSend;
      }

      public void setCycleDefaultsOnSend( boolean cycleDefaultsOnSend ) {
         this.cycleDefaultsOnSend = cycleDefaultsOnSend;
      }

      public boolean isDefaultSizeOnSend() {
         return this.defaultSizeOnSend;
      }

      public void setDefaultSizeOnSend( boolean defaultSizeOnSend ) {
         this.defaultSizeOnSend = defaultSizeOnSend;
      }

      public boolean isSetSizeOnSend() {
         return this.sizeOnSend;
      }

      public void setSizeOnSend( boolean sizeOnSend ) {
         this.sizeOnSend = sizeOnSend;
      }

      public int getSizeOnSendValue() {
         return this.sizeOnSendValue;
      }

      public void setSizeOnSendValue( int sizeOnSendValue ) {
         this.sizeOnSendValue = sizeOnSendValue;
      }

      public boolean isFocusOnSend() {
         return this.focusOnSend;
      }

      public void setFocusOnSend( boolean focusOnSend ) {
         this.focusOnSend = focusOnSend;
      }

      public String getFocusOnSendField() {
         return this.focusOnSendField;
      }

      public void setFocusOnSendField( String focusOnSendField ) {
         this.focusOnSendField = focusOnSendField;
      }

      @Override
      public Object clone() {
         OnSendOptions copy = null;

         try {
            copy = (OnSendOptions) super.clone();
         }
         catch ( CloneNotSupportedException e ) {
            e.printStackTrace();
         }

         return copy;
      }
   }

   /**
    * Other ticket options stored under ".Misc"; it currently holds only the trade-button toggle.
    */
   public class MiscSettings implements Cloneable {
      public static final String MISC = ".Misc";
      public static final String TOGGLE_TRADE_BUTTONS = MISC
                                                              + ".toggleTradeButtonsWithSide";

      private boolean toggleTradeButtonsWithSide = false;

      public MiscSettings() {
      }

      public void clear() {
         this.setToggleTradeButtonsWithSide( false );
      }

      public boolean loadFrom( String name, SettingsData settings ) {
         this.setToggleTradeButtonsWithSide( settings.getBoolean(
               name + TOGGLE_TRADE_BUTTONS, false ) );

         return true;
      }

      public void saveTo( String name, SettingsData settings ) {
         settings.putBoolean( name + TOGGLE_TRADE_BUTTONS,
               this.isToggleTradeButtonsWithSide() );
      }

      public boolean isToggleTradeButtonsWithSide() {
         return this.toggleTradeButtonsWithSide;
      }

      public void setToggleTradeButtonsWithSide(
            boolean toggleTradeButtonsWithSide ) {
         this.toggleTradeButtonsWithSide = toggleTradeButtonsWithSide;
      }

      @Override
      public Object clone() {
         MiscSettings copy = null;

         try {
            copy = (MiscSettings) super.clone();
         }
         catch ( CloneNotSupportedException e ) {
            e.printStackTrace();
         }

         return copy;
      }
   }

   /**
    * Returns the on-send focus field only when focus-on-send is enabled and the field is not
    * empty, otherwise null.
    */
   public String getInitialFocusField() {
      String focusCompKey = null;
      OnSendOptions onSend = this.getOnSendOptions();

      if ( onSend.isFocusOnSend() ) {
         String field = onSend.getFocusOnSendField();

         if ( Util.isNotEmpty( field ) ) {
            focusCompKey = field;
         }
      }

      return focusCompKey;
   }

   /**
    * Check whether field A occurs in the focus before field B. It will return
    * false if field A is not found.
    */

   public boolean isFieldAFocusBeforeFieldB( String fieldA, String fieldB ) {
      // Uses the same choice of order as setFocusPolicy but does not strip spacer or split keys.
      boolean foundAFirst = false;
      List<String> keys = this.getDefaultFocusOrderKeys();

      if ( this.isUseCustomFocusOrder() ) {
         List<String> customKeys = this.getFocusOrderKeys();

         if ( customKeys != null && customKeys.size() > 0 ) {
            keys = customKeys;
         }
      }

      // Compares without regard to case and stops at whichever of the two fields comes first. If
      // fieldA and fieldB name the same field, it returns true as soon as that field is found.
      for ( String key : keys ) {
         if ( key.equalsIgnoreCase( fieldA ) ) {
            foundAFirst = true;
            break;
         }
         else if ( key.equalsIgnoreCase( fieldB ) ) {
            break;
         }
      }

      return foundAFirst;
   }
}
