/*
 * Maps table columns to Swing cell renderers using a field's numeric type code and, for some kinds
 * of field, its declared format or data type. A static initializer fills an int-keyed table once
 * from a resource bundle whose keys are field IDs. Lookups for type 0 or 9 read that table, other
 * types pick one of four shared renderer instances, and OE log columns get renderers built by
 * reflection from a class name. findCellRenderer is the public entry, and every path that finds
 * nothing falls back to getCellRenderer(FieldID), which defaults to the string renderer.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.ClassHandler;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.CustomerFieldDataType;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEFieldID;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.qw.cell.DoubleQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.IntegerQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.RightJustifiedStringQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.StringQuoteTableCellRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.IntHashtable;

import java.util.HashMap;

import javax.swing.table.TableCellRenderer;

/**
 * This class contains cell renderers to be used in tables and lists.
 * This allows centralization of formatting of table/list data.
 */
public class CellRendererCollection {
    /**
     * Bundle whose entries are TableCellRenderer objects keyed by the decimal text of a field ID;
     * getObject results are cast directly, so each entry must be a TableCellRenderer.
     */
    protected static ResourceHandler rendererResourceHandler = ResourceManager
            .getResourceHandler(
                    "com.rentazo.fa.resources.CellRendererBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Maps a field ID to its configured renderer for type 0 and type 9 fields; it is filled once
     * at class load and only read afterwards.
     */
    protected static IntHashtable table = new IntHashtable();
    /**
     * This and the three renderer fields below are single shared instances handed out for every
     * matching column rather than created per call.
     */
    protected static IntegerQuoteTableCellRenderer
            integerFieldRenderer = new IntegerQuoteTableCellRenderer();
    protected static DoubleQuoteTableCellRenderer
            doubleFieldRenderer = new DoubleQuoteTableCellRenderer();
    protected static StringQuoteTableCellRenderer stringFieldRenderer = new StringQuoteTableCellRenderer();
    protected static RightJustifiedStringQuoteTableCellRenderer
            rightJustifiedStringRenderer =
            new RightJustifiedStringQuoteTableCellRenderer();
    /**
     * Cache for findCellRenderer(OELogViewItem), keyed by the column item; only successful
     * reflective builds are stored.
     */
    protected static HashMap<OEFieldID, TableCellRenderer> oeCellRenderers = new HashMap<OEFieldID, TableCellRenderer>();

    static {
        // Static fields initialize in textual order before this block, so the bundle handler and
        // the table already exist when initRenderers runs.
        initRenderers();
    }

    protected static void initRenderers() {
// read field formats properties file

        FieldID[] defaultFields = FieldIDList.elements(0, (String) null, true);
        // Only fields with a bundle entry are stored: ID 17 is looked up under key "17", and a
        // missing entry leaves no mapping, so findCellRenderer later falls back.
        for (int i = 0; i < defaultFields.length; i++) {
            int fieldID = defaultFields[i].getID();
            TableCellRenderer cellRenderer =
                    (TableCellRenderer) rendererResourceHandler.getObject(Integer.toString(fieldID));
            if (cellRenderer != null) {
                table.put(fieldID,
                        cellRenderer);
            }
        }

        // Same pass for type 9 fields; both loops share one table, so a type 9 ID equal to a type
        // 0 ID would overwrite the earlier renderer.
        FieldID[] timeAndSalesFields = FieldIDList.elements(9, (String) null, true);
        for (int i = 0; i < timeAndSalesFields.length; i++) {
            int fieldID = timeAndSalesFields[i].getID();
            TableCellRenderer cellRenderer =
                    (TableCellRenderer) rendererResourceHandler.getObject(Integer.toString(fieldID));
            if (cellRenderer != null) {
                table.put(fieldID,
                        cellRenderer);
            }
        }
    }

    public static TableCellRenderer findCellRenderer(FieldID fieldID) {
        TableCellRenderer returnRenderer = null;
        // A type 0 or 9 field with no bundle entry gets null here and is then handled by the
        // fallback below.
        if ((fieldID.getType() == 0) || (fieldID.getType() == 9)) {
            returnRenderer = (TableCellRenderer) table.get(fieldID.getID());
        } else if (fieldID.getType() == 2) {
// use type to find it
            if (fieldID instanceof CustomFieldID) {
                // Decimal, Price, Percent and any unlisted format all use the double renderer;
                // only Integer and String map elsewhere.
                switch ((((CustomFieldID) fieldID).getExpressionFormat())) {
                    case Decimal:
                        returnRenderer = doubleFieldRenderer;
                        break;
                    case Price:
                        returnRenderer = doubleFieldRenderer;
                        break;
                    case Integer:
                        returnRenderer = integerFieldRenderer;
                        break;
                    case Percent:
                        returnRenderer = doubleFieldRenderer;
                        break;
                    case String:
                        returnRenderer = stringFieldRenderer;
                        break;
                    default:
                        returnRenderer = doubleFieldRenderer;
                }
            } else {
                // A type 2 field that is not a CustomFieldID has no format to inspect and is
                // rendered as a double.
                returnRenderer = doubleFieldRenderer;
            }
        } else if (fieldID.getType() == 1) {
            returnRenderer = rightJustifiedStringRenderer;
        } else if (fieldID.getType() == 4) {
            // Type 4 goes straight to the data-type mapping, the same one the fallback uses.
            returnRenderer = getCellRenderer(fieldID);
        } else if (fieldID.getType() == 5) {
            // This path builds a new renderer by reflection on every call and neither reads nor
            // fills oeCellRenderers; a type 5 field that is not an OELogViewItem, or whose class
            // cannot be built, reaches the fallback.
            if (fieldID instanceof OELogViewItem) {
                returnRenderer = getCellRenderer((OELogViewItem) fieldID);
            }
        }
        // Unlisted type codes also land here; because getCellRenderer(FieldID) never yields null,
        // findCellRenderer returns a renderer whenever it completes normally.
        if (returnRenderer == null) {
            returnRenderer = getCellRenderer(fieldID);
        }
        return returnRenderer;
    }

    protected static QuoteTableCellRenderer getCellRenderer(FieldID fieldID) {
        // Fields that are not a CustomerFieldID, and any data type not matched below, keep this
        // string renderer.
        QuoteTableCellRenderer returnRenderer = stringFieldRenderer;
        if (fieldID instanceof CustomerFieldID) {
            CustomerFieldDataType dataType =
                    ((CustomerFieldID) fieldID).getDataType();
            switch (dataType) {
                case ValueString:
                    returnRenderer = stringFieldRenderer;
                    break;
                // Date-time values share the integer renderer with long and integer values.
                case ValueDateTime:
                case ValueLong:
                case ValueInteger:
                    returnRenderer = integerFieldRenderer;
                    break;
                case ValueDouble:
                    returnRenderer = doubleFieldRenderer;
                    break;
                case ValueMulti:
                    returnRenderer = stringFieldRenderer;
                    break;
            }
        }
        return returnRenderer;
    }

    /**
     * Returns null when the item names no class, the class cannot be resolved, or instantiation
     * fails; the two caught exceptions are printed rather than rethrown, and newInstance needs an
     * accessible no-argument constructor.
     */
    protected static TableCellRenderer getCellRenderer(OELogViewItem columnItem) {
        TableCellRenderer renderer = null;
        String cellRendererClassPath = columnItem.getCellRendererClassName();
        if (cellRendererClassPath != null && cellRendererClassPath.length() > 0) {
            Class theClass = ClassHandler.getClassFromName(cellRendererClassPath);
            if (theClass != null) {
                try {
                    renderer = (TableCellRenderer) theClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return renderer;
    }

    public static TableCellRenderer findCellRenderer(OELogViewItem columnItem) {
        TableCellRenderer renderer = null;
        // A miss is retried through reflection on every call, because a null result is never
        // cached.
        renderer = oeCellRenderers.get(columnItem);
        if (renderer == null) {
            renderer = getCellRenderer(columnItem);
            if (renderer != null) {
                oeCellRenderers.put(columnItem, renderer);
            }
        }
        return renderer;
    }
}
