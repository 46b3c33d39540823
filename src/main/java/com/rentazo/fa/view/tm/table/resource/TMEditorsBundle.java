/*
 * Registers the cell editors for the trade table's editable columns and installs them on request.
 * loadObjects fills the bundle's shared static table with one tilde-separated list of field ids
 * under TM_EDITORS, plus two entries per id: a numeric id under the id plus "FID" and an editor or
 * editor factory under the id plus EDITOR_STRING. TMEditorsMap reads these entries back once to
 * build its lookup map. installCellEditor asks that map for the entry matching a column's field
 * and sets the resulting editor on both the header and the column. setFont pushes a font to every
 * cached Component.
 */
package com.rentazo.fa.view.tm.table.resource;

import com.google.common.base.Function;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.field.EditableTMFields;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.resource.editor.BrokerInstructionEditor;
import com.rentazo.fa.view.tm.table.resource.editor.BrokerStrategyEditor;
import com.rentazo.fa.view.tm.table.resource.editor.DestinationCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.DisplaySizeIncrementTableCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.MemoEditor;
import com.rentazo.fa.view.tm.table.resource.editor.NoopCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.OrderExpireEditor;
import com.rentazo.fa.view.tm.table.resource.editor.PortfolioCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.PriceCodeEditor;
import com.rentazo.fa.view.tm.table.resource.editor.ShortLocateEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMBaseMetalsButtonCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMCancelCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMChangeCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMHeldCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMPretradeAlertCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMPriceChangeEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMPriceFieldCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMReviewEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMSizeChangeEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMSizeIncrementTableCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMTargetAcceptCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMTargetCancelCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMTargetModifyCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMTraderActionAbortCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMTraderActionAcceptCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TMTraderActionRejectCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.TargetOptionCellEditor;
import com.rentazo.fa.view.tm.table.resource.editor.UserRefEditor;
import com.rentazo.fa.view.tm.table.resource.renderer.ChannelCellRenderer;
import com.rentazo.resources.ClassResourceBundle;

import java.awt.Component;
import java.awt.Font;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * Resource bundle whose entries are Swing cell editors and factories rather than text, keyed by
 * field id strings.
 */
public class TMEditorsBundle extends ClassResourceBundle {
   /**
    * Caches objects for this bundle.
    */
   protected static Hashtable<String, Object> objectTable;

   /**
    * The current font for this bundle.
    */
   public static Font CURRENT_FONT;

   /**
    * TMField ids.
    */
   public static String PRICE_CODE = "CONSOLIDATED_FIELD-65464";
   public static String DESTINATION = "CONSOLIDATED_FIELD-42";
   public static String QUANTITY = "CONSOLIDATED_FIELD-65491";
   public static String BROKER_STRATEGY = "CONSOLIDATED_FIELD-106";
   public static String TARGET_STATUS = "CONSOLIDATED_FIELD-36904";
   public static String SHORT_LOCATE = "CONSOLIDATED_FIELD-384";
   public static String CHANGE = "CONSOLIDATED_FIELD-65527";
   public static String CANCEL = "CONSOLIDATED_FIELD-65528";
   public static String PORTFOLIO = "CONSOLIDATED_FIELD-717";
   public static String USER_REF_ID = "CONSOLIDATED_FIELD-104";
   /**
    * CHECK_BOX, ENDING_SHARES, ENDING_PERCENT and ACCOUNT_COMBO are absent from the TM_EDITORS
    * list in loadObjects, so TMEditorsMap registers no editor for them and installCellEditor
    * leaves such columns unchanged.
    */
   public static String CHECK_BOX = "CONSOLIDATED_FIELD-61728";
   public static String ENDING_SHARES = "CONSOLIDATED_FIELD-65035";
   public static String ENDING_PERCENT = "CONSOLIDATED_FIELD-65033";
   public static String TARGET_ACCEPT = "CONSOLIDATED_FIELD-65049";
   public static String TARGET_CANCEL = "CONSOLIDATED_FIELD-65056";
   public static String TARGET_MODIFY = "CONSOLIDATED_FIELD-65127";
   public static String TARGET_BASE_METALS_TRADE = "CONSOLIDATED_FIELD-64792";
   public static String CHANNEL = "CONSOLIDATED_FIELD-65079";
   public static String PORTFOLIO_TARGET_OPTION = "CONSOLIDATED_FIELD-36944";
   public static String PRETRADE_ALERT = "CONSOLIDATED_FIELD-65082";
   public static String HELD = "CONSOLIDATED_FIELD-892";
   public static String REVIEW = "CONSOLIDATED_FIELD-1338";
   public static String ACCOUNT_COMBO = "CONSOLIDATED_FIELD-24";
   public static String ORDER_EXPIRE = "CONSOLIDATED_FIELD-61767";
   public static String DISPLAY_SIZE = "CONSOLIDATED_FIELD-105";
   public static String MEMO = "CONSOLIDATED_FIELD-1320";
   public static String BRK_INST = "CONSOLIDATED_FIELD-1321";
   public static String SIZE_SPINNER_1 = "CONSOLIDATED_FIELD-65145";
   public static String SIZE_SPINNER_2 = "CONSOLIDATED_FIELD-65146";
   public static String SIZE_SPINNER_3 = "CONSOLIDATED_FIELD-65147";
   public static String SIZE_SPINNER_4 = "CONSOLIDATED_FIELD-65148";
   public static String SIZE_SPINNER_5 = "CONSOLIDATED_FIELD-65149";
   public static String PRICE_SPINNER_1 = "CONSOLIDATED_FIELD-65150";
   public static String PRICE_SPINNER_2 = "CONSOLIDATED_FIELD-65151";
   public static String PRICE_SPINNER_3 = "CONSOLIDATED_FIELD-65152";
   public static String PRICE_SPINNER_4 = "CONSOLIDATED_FIELD-65153";
   public static String PRICE_SPINNER_5 = "CONSOLIDATED_FIELD-65154";
   public static String PRICE_SPINNER_6 = "CONSOLIDATED_FIELD-65155";
   public static String PRICE_SPINNER_7 = "CONSOLIDATED_FIELD-65156";
   public static String PRICE_SPINNER_8 = "CONSOLIDATED_FIELD-65157";
   public static String PRICE_SPINNER_9 = "CONSOLIDATED_FIELD-65158";
   public static String PRICE_SPINNER_10 = "CONSOLIDATED_FIELD-65159";
   public static String PRICE_EDIT = "CONSOLIDATED_FIELD-65263";
   public static String TRADER_ACTION_ACCEPT = "CONSOLIDATED_FIELD-38176";
   public static String TRADER_ACTION_REJECT = "CONSOLIDATED_FIELD-38177";
   public static String TRADER_ACTION_ABORT = "CONSOLIDATED_FIELD-38178";

   /**
    * Joins the ids in loadObjects and splits them again in TMEditorsMap, so an id containing "~"
    * would be broken into two tokens.
    */
   public static String DELIMETER = "~";

   /**
    * Key under which loadObjects stores the joined id list that TMEditorsMap tokenizes.
    */
   public static String TM_EDITORS = "dashTwoEditors";

   /**
    * TMEditorsMap builds its lookup key with the literal "ValueEditor", so this value must stay
    * equal to it or every editor lookup misses.
    */
   public final static String EDITOR_STRING = "ValueEditor";

   /**
    * Backed by a static field, so all instances of this bundle read and write one shared table.
    */
   @Override
   public Hashtable<String, Object> getObjectTable() {
      return objectTable;
   }

   @Override
   public void setObjectTable(Hashtable<String, Object> objectTable) {
      TMEditorsBundle.objectTable = objectTable;
   }

   @Override
   protected void loadObjects() {
      // Every id needing an editor must be added here and also loaded below. For example, the
      // value starts "CONSOLIDATED_FIELD-65464~CONSOLIDATED_FIELD-65491~…", which TMEditorsMap
      // splits into PRICE_CODE, QUANTITY and so on.
      loadObject(TM_EDITORS, PRICE_CODE + DELIMETER + QUANTITY + DELIMETER + DESTINATION + DELIMETER + BROKER_STRATEGY + DELIMETER + TARGET_STATUS
            + DELIMETER + SHORT_LOCATE + DELIMETER + CHANGE + DELIMETER + CANCEL + DELIMETER + PORTFOLIO + DELIMETER + USER_REF_ID + DELIMETER + TARGET_ACCEPT
            + DELIMETER + TARGET_CANCEL + DELIMETER + TARGET_MODIFY + DELIMETER + TARGET_BASE_METALS_TRADE + DELIMETER + CHANNEL + DELIMETER + PORTFOLIO_TARGET_OPTION + DELIMETER
            + HELD + DELIMETER + REVIEW + DELIMETER + PRETRADE_ALERT + DELIMETER + ORDER_EXPIRE + DELIMETER + MEMO + DELIMETER + BRK_INST + DELIMETER + DISPLAY_SIZE
            + DELIMETER + SIZE_SPINNER_1 + DELIMETER + SIZE_SPINNER_2 + DELIMETER + SIZE_SPINNER_3 + DELIMETER + SIZE_SPINNER_4 + DELIMETER + SIZE_SPINNER_5 
            + DELIMETER + PRICE_SPINNER_1 + DELIMETER + PRICE_SPINNER_2 + DELIMETER + PRICE_SPINNER_3 + DELIMETER + PRICE_SPINNER_4 + DELIMETER + PRICE_SPINNER_5
            + DELIMETER + PRICE_SPINNER_6 + DELIMETER + PRICE_SPINNER_7 + DELIMETER + PRICE_SPINNER_8 + DELIMETER + PRICE_SPINNER_9 + DELIMETER + PRICE_SPINNER_10 
            + DELIMETER + PRICE_EDIT + DELIMETER + TRADER_ACTION_ABORT + DELIMETER + TRADER_ACTION_REJECT  + DELIMETER + TRADER_ACTION_ACCEPT);

      // Keys are formed by concatenation, e.g. PRICE_CODE plus "FID" gives
      // "CONSOLIDATED_FIELD-65464FID". In the shown code the number is read back only for the
      // message TMEditorsMap prints when an editor fails to load.
      loadObject(PRICE_CODE + "FID", 65464);
      loadObject(PRICE_CODE + EDITOR_STRING, PriceCodeEditor.PRICE_CODE_EDITOR);

      loadObject(DESTINATION + "FID", 42);
      loadObject(DESTINATION + EDITOR_STRING, DestinationCellEditor.DESTINATION_CELL_EDITOR);

      loadObject(QUANTITY + "FID", 65491);
      loadObject(QUANTITY + EDITOR_STRING, TMSizeIncrementTableCellEditor.SIZE_CELL_EDITOR);

      loadObject(BROKER_STRATEGY + "FID", 106);
      loadObject(BROKER_STRATEGY + EDITOR_STRING, BrokerStrategyEditor.BROKER_STRATEGY_EDITOR);

      loadObject(TARGET_STATUS + "FID", 518);
      // A fresh NoopCellEditor is stored, so a TARGET_STATUS column still receives an editor
      // object when installCellEditor runs.
      loadObject(TARGET_STATUS + EDITOR_STRING, new NoopCellEditor());
      
      loadObject(SHORT_LOCATE + "FID", 65490);
      // Entries built with new are created on each loadObjects call, whereas the constants used
      // elsewhere are single shared instances.
      loadObject(SHORT_LOCATE + EDITOR_STRING, new ShortLocateEditor(new JComboBox<String>()));
      
      loadObject(CHANGE + "FID", 65527);
      loadObject(CHANGE + EDITOR_STRING, TMChangeCellEditor.CHANGE_CELL_EDITOR);
      
      loadObject(CANCEL + "FID", 65528);
      loadObject(CANCEL + EDITOR_STRING, TMCancelCellEditor.CANCEL_CELL_EDITOR);
      
      loadObject(PORTFOLIO + "FID", 717);
      loadObject(PORTFOLIO + EDITOR_STRING, PortfolioCellEditor.PORTFOLIO_CELL_EDITOR);
      
      loadObject(USER_REF_ID + "FID", 104);
      loadObject(USER_REF_ID + EDITOR_STRING, new UserRefEditor());
      
      loadObject(TARGET_ACCEPT + "FID", 65049);
      loadObject(TARGET_ACCEPT + EDITOR_STRING, TMTargetAcceptCellEditor.TARGET_ACCEPT_CELL_EDITOR);
      
      loadObject(TARGET_CANCEL + "FID", 65056);
      loadObject(TARGET_CANCEL + EDITOR_STRING, new TMTargetCancelCellEditor());
      
      loadObject(TARGET_MODIFY + "FID", 65127);
      loadObject(TARGET_MODIFY + EDITOR_STRING, TMTargetModifyCellEditor.TARGET_MODIFY_CELL_EDITOR);

      loadObject(TARGET_BASE_METALS_TRADE + "FID", 64792);
      loadObject(TARGET_BASE_METALS_TRADE + EDITOR_STRING, TMBaseMetalsButtonCellEditor.BASE_METALS_TRADE_CELL_EDITOR);

      loadObject(CHANNEL + "FID", 65079);
      // Any object can be stored here. installCellEditor installs it only if it is a
      // TableCellEditor or a Function, and otherwise leaves the column as it was.
      loadObject(CHANNEL + EDITOR_STRING, ChannelCellRenderer.CHANNEL_CELL_RENDERER);
      
      loadObject(PORTFOLIO_TARGET_OPTION + "FID", 36944);
      loadObject(PORTFOLIO_TARGET_OPTION + EDITOR_STRING, TargetOptionCellEditor.TARGET_OPTION_CELL_EDITOR);
      
      loadObject(PRETRADE_ALERT + "FID", 65082);
      loadObject(PRETRADE_ALERT + EDITOR_STRING, new TMPretradeAlertCellEditor());
      
      loadObject(HELD + "FID", 892);
      loadObject(HELD + EDITOR_STRING, TMHeldCellEditor.HELD_CELL_EDITOR);

      loadObject(REVIEW + "FID", 1338);
      loadObject(REVIEW + EDITOR_STRING, new TMReviewEditor());
      
      loadObject(ORDER_EXPIRE + "FID", 61767);
      loadObject(ORDER_EXPIRE + EDITOR_STRING, new OrderExpireEditor(new OETermComboBox()));
      
      loadObject(DISPLAY_SIZE + "FID", 105);
      loadObject(DISPLAY_SIZE + EDITOR_STRING, DisplaySizeIncrementTableCellEditor.DISPLAY_SIZE_CELL_EDITOR);
      
      loadObject(MEMO + "FID", 1320);
      loadObject(MEMO + EDITOR_STRING, new MemoEditor(new JTextField()));
      
      loadObject(BRK_INST + "FID", 1321);
      loadObject(BRK_INST + EDITOR_STRING, new BrokerInstructionEditor(new JTextField()));
      
      // The same SIZE_CHANGE_EDITOR instance serves all five size spinner columns, so any state it
      // holds is shared between them.
      loadObject(SIZE_SPINNER_1 + "FID", 65145);
      loadObject(SIZE_SPINNER_1 + EDITOR_STRING, TMSizeChangeEditor.SIZE_CHANGE_EDITOR);

      loadObject(SIZE_SPINNER_2 + "FID", 65146);
      loadObject(SIZE_SPINNER_2 + EDITOR_STRING, TMSizeChangeEditor.SIZE_CHANGE_EDITOR);

      loadObject(SIZE_SPINNER_3 + "FID", 65147);
      loadObject(SIZE_SPINNER_3 + EDITOR_STRING, TMSizeChangeEditor.SIZE_CHANGE_EDITOR);

      loadObject(SIZE_SPINNER_4 + "FID", 65148);
      loadObject(SIZE_SPINNER_4 + EDITOR_STRING, TMSizeChangeEditor.SIZE_CHANGE_EDITOR);

      loadObject(SIZE_SPINNER_5 + "FID", 65149);
      loadObject(SIZE_SPINNER_5 + EDITOR_STRING, TMSizeChangeEditor.SIZE_CHANGE_EDITOR);
      
      // All ten price spinner ids map to one PRICE_CHANGE_EDITOR instance, so its state is shared
      // across those columns.
      loadObject(PRICE_SPINNER_1 + "FID", 65150);
      loadObject(PRICE_SPINNER_1 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_2 + "FID", 65151);
      loadObject(PRICE_SPINNER_2 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_3 + "FID", 65152);
      loadObject(PRICE_SPINNER_3 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_4 + "FID", 65153);
      loadObject(PRICE_SPINNER_4 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_5 + "FID", 65154);
      loadObject(PRICE_SPINNER_5 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);
      
      loadObject(PRICE_SPINNER_6 + "FID", 65155);
      loadObject(PRICE_SPINNER_6 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_7 + "FID", 65156);
      loadObject(PRICE_SPINNER_7 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_8 + "FID", 65157);
      loadObject(PRICE_SPINNER_8 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_9 + "FID", 65158);
      loadObject(PRICE_SPINNER_9 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);

      loadObject(PRICE_SPINNER_10 + "FID", 65159);
      loadObject(PRICE_SPINNER_10 + EDITOR_STRING, TMPriceChangeEditor.PRICE_CHANGE_EDITOR);
      
      loadObject(PRICE_EDIT + "FID", 65263);
      loadObject(PRICE_EDIT + EDITOR_STRING, TMPriceFieldCellEditor.TM_PRICE_FIELD_CELL_EDITOR);
      
      // The load order here differs from the order in the TM_EDITORS list. This does not matter,
      // because lookups go by key.
      loadObject(TRADER_ACTION_ACCEPT + "FID", 38176);
      loadObject(TRADER_ACTION_ACCEPT + EDITOR_STRING, TMTraderActionAcceptCellEditor.TRADER_ACTION_ACCEPT_CELL_EDITOR);

      loadObject(TRADER_ACTION_REJECT + "FID", 38177);
      loadObject(TRADER_ACTION_REJECT + EDITOR_STRING, TMTraderActionRejectCellEditor.TRADER_ACTION_REJECT_CELL_EDITOR);

      loadObject(TRADER_ACTION_ABORT + "FID", 38178);
      loadObject(TRADER_ACTION_ABORT + EDITOR_STRING, TMTraderActionAbortCellEditor.TRADER_ACTION_ABORT_CELL_EDITOR);
   }

	/**
	 * Picks the editor for one column from its header's field and sets it on both the header and
	 * the column. It returns without change for a missing field or id, or for a read-only field in
	 * an orders view.
	 */
	public static void installCellEditor(TableColumn column, TMFieldHeader header, TMTable tmTable) {
	    // The thread check runs before any header, table or column state is read or changed.
	    InvokeSwing.checkAccessThread();
	    TMField fieldID = header.getField();
	        
	    // A header with no field cannot be matched to an editor, so the column is left untouched.
	    if(fieldID ==null){
	        return;
	    } 
	    String id = fieldID.getStringID();
	    // The string id is the key into TMEditorsMap, so without one no lookup is possible.
	    if ( id == null){
	        return;
	    }
        // The basket type comes from the table's view type. In an ORDERS basket, fields listed in
        // NON_EDITABLE_ORDER_VIEW_FIELDS get no editor even when one is registered.
        BasketType basketType = TMView.getBasketType(tmTable.getViewType());
        if (basketType.equals(BasketType.ORDERS) && EditableTMFields.NON_EDITABLE_ORDER_VIEW_FIELDS.contains(fieldID)) {
            return;
        }
        
        // resources are either editors or factories that build one for the table
        TableCellEditor cellEditor = null;
        // The first call builds the whole editor map from this bundle. After that, the call is a
        // plain map lookup that returns null for an unregistered id.
        Object resource = TMEditorsMap.getCellEditor(id);
        if (resource instanceof TableCellEditor) {
            cellEditor = (TableCellEditor) resource;
        } else if (resource instanceof Function) {
            Function<TMTable, TableCellEditor> function = (Function<TMTable, TableCellEditor>) resource;
            cellEditor = function.apply(tmTable);
        }else if(resource instanceof java.util.function.Function){
            java.util.function.Function<TMTable, TableCellEditor> function = (java.util.function.Function<TMTable, TableCellEditor>) resource;
            cellEditor = function.apply(tmTable);
        }
        // When no editor was found or a factory returned null, the column keeps whatever editor it
        // already had.
        if (cellEditor != null) {
            header.setCellEditor(cellEditor);
            column.setCellEditor(cellEditor);
        }
    }
	
   /**
    * The font is recorded in CURRENT_FONT even when nothing is loaded yet, so it is available to
    * code that reads it later.
    */
   public static void setFont(Font font) {
      CURRENT_FONT = font;
      // Before the bundle is loaded there are no cached objects to update.
      if (objectTable == null) {
         return;
      }
      Object obj;
      for (Iterator<Object> it = objectTable.values().iterator(); it.hasNext();) {
         obj = it.next();
         // Only Component entries change. The Integer ids, the id list string and editors that are
         // not Components keep their fonts.
         if (obj instanceof Component) {
            ((Component) obj).setFont(font);
         }
      }
   }
}
