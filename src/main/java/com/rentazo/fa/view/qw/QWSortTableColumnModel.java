/*
 * Column model for the quote window table. As each column is added, it applies a stored width once
 * and installs a cell renderer of its own, chosen from the column's field. It also attaches
 * editors to the symbol and base-metals order columns and sets header tooltips. The field is
 * looked up first in the owning QWTable's model by model index, and failing that by the header
 * string. A separate list of ranking field IDs, replaced through setRankingColumns, drives
 * getHeaderIcon, which puts a star icon on matching headers. setColumnMap must be called before
 * columns are added for stored widths to take effect.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.view.CellRendererCollection;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.QuoteTableModel;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.SortTableHeaderRenderer;
import com.rentazo.fa.view.qw.cell.BaseMetalsButtonCell;
import com.rentazo.fa.view.qw.cell.HighFieldQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.IntegerQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.LastLastPlusCellRenderer;
import com.rentazo.fa.view.qw.cell.LowFieldQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SignedFloatQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.StringQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.SymbolQuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellRenderer;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class QWSortTableColumnModel extends SortTableColumnModel
{
    /**
     * Holds string IDs rather than FieldID objects, so isRankingColumn can compare them directly
     * with column identifiers.
     */
    private List<String> rankingFieldList = new ArrayList<>();
    private Icon rankingIcon = null;
    protected QWTable qwTable;
    private Map<Object, Integer> columnMap;

    /**
     * super is called with qwTable.getTable() before the field is assigned, so qwTable must be
     * non-null; the ranking icon is loaded once here and reused for every ranking header.
     */
    public QWSortTableColumnModel(boolean showHeader, QWTable qwTable)
    {
        super(qwTable.getTable(), showHeader);
        this.qwTable = qwTable;
        rankingIcon = initRankingIcon();
    }

    /**
     * True when the given index equals the column the quote model reports as holding symbols; the
     * index is compared as given, with no view-to-model conversion.
     */
    public boolean isSymbolColumn(int columnNum)
    {
        QuoteTableModel qtModel = qwTable.getModel();
        int symColumn = qtModel.findSymbolColumn();

        return (symColumn == columnNum);
    }


    public void addColumn(TableColumn aColumn) {
        super.addColumn(aColumn);
        // apply a stored preferred width for this header, once
        if (columnMap!=null && columnMap.size() >0){
            Object value = aColumn.getHeaderValue();
            Integer width = columnMap.get(value);
            if(width != null) {
                aColumn.setPreferredWidth(width);
                columnMap.remove(value);
            }
        }
        FieldID fieldID = null;
        Object hValue = aColumn.getHeaderValue();
        int modelIndex = aColumn.getModelIndex();

        // The model-index lookup comes first because it finds the field even when the header text
        // isn't a field name; a negative index or a missing table or model falls through to the
        // header-string lookup.
        if (modelIndex >= 0 && qwTable != null)
        {
            QuoteTableModel model = qwTable.getModel();
            if (model != null)
            {
                fieldID = model.getColumnFieldID(modelIndex);
            }
        }

        // Only string headers get renderers, editors or tooltips; any other header value leaves
        // the column as added.
        if (hValue instanceof String)
        {
            if (fieldID == null)
                fieldID = FieldIDList.get((String) hValue);
            if (fieldID != null) // valid field
            {
                TableCellRenderer cellRenderer;
                if (fieldID instanceof OELogViewItem)
                    cellRenderer = CellRendererCollection.findCellRenderer((OELogViewItem) fieldID);
                else
                    cellRenderer = CellRendererCollection.findCellRenderer(fieldID);
                // The collection's renderer only decides whether the field gets a renderer at all;
                // the switch below then picks the actual renderer by the field's name.
                if (cellRenderer != null)
                {
                    try
                    {
                        // Named fields get a dedicated renderer type built with a fixed per-field
                        // argument, so two fields can share a renderer class yet render
                        // differently.
                        switch (fieldID.toString())
                        {
                            case "Ask":
                                cellRenderer = new TickCellRenderer(1);
                                break;
                            case "Bid":
                                cellRenderer = new TickCellRenderer(0);
                                break;
                            case "Last":
                                cellRenderer = new LastLastPlusCellRenderer(2);
                                break;
                            case "Last+":
                                cellRenderer = new LastLastPlusCellRenderer(3);
                                break;
                            case "LSize":
                                cellRenderer = new IntegerQuoteTableCellRenderer(4);
                                break;
                            case "LSize+":
                                cellRenderer = new IntegerQuoteTableCellRenderer(5);
                                break;
                            case "ASize":
                                cellRenderer = new IntegerQuoteTableCellRenderer(8);
                                break;
                            case "BSize":
                                cellRenderer = new IntegerQuoteTableCellRenderer(9);
                                break;
                            case "Net":
                                cellRenderer = new SignedFloatQuoteTableCellRenderer(6);
                                break;
                            case "Net+":
                                cellRenderer = new SignedFloatQuoteTableCellRenderer(7);
                                break;
                            case "ExpireDate":
                                cellRenderer = new StringQuoteTableCellRenderer(3);
                                break;
                            case "Symbol":
                                cellRenderer = new SymbolQuoteTableCellRenderer(0);
                                break;
                            case "Description":
                                cellRenderer = new StringQuoteTableCellRenderer(2);
                                break;
                            case "Exchange Description":
                                cellRenderer = new StringQuoteTableCellRenderer(1);
                                break;
                            case "High":
                                cellRenderer = new HighFieldQuoteTableCellRenderer();
                                break;
                            case "Low":
                                cellRenderer = new LowFieldQuoteTableCellRenderer();
                                break;

                            default:
                                // Any other field gets a fresh instance of the found renderer's
                                // class, so columns never share one renderer object; this needs a
                                // public no-argument constructor.
                                cellRenderer =  cellRenderer.getClass().newInstance();
                        }
                        aColumn.setCellRenderer(cellRenderer);
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
                // Editors are keyed on the header text, not the field ID; the symbol editor shares
                // this model's keyListener and table, and starts editing on a single click.
                if (FieldIDBundle.SYMBOL_STRING.equals(hValue)) {
                    QWCellEditor cellEditor = new QWCellEditor(this.keyListener, this.qwTable);
                    cellEditor.setClickCountToStart(1);
                    aColumn.setCellEditor(cellEditor);
                }
                if (FieldIDBundle.BASE_METALS_ORDER_STRING.equals(hValue)) {
                    TableCellEditor cellEditor = new BaseMetalsButtonCell.BaseMetalsButtonCellEditor();
                    aColumn.setCellEditor(cellEditor);
                }

                // The tooltip is set only when the column has a header renderer and the field
                // supplies tooltip text.
                SortTableHeaderRenderer sortRenderer = (SortTableHeaderRenderer) aColumn.getHeaderRenderer();
                if (sortRenderer != null)
                {
                    String toolTipText = fieldID.getToolTipText();
                    if (toolTipText != null)
                        sortRenderer.setToolTipText(toolTipText);
                }
            }
        }

    }

    /***
     * Set new Ranking columns
     */
    public void setRankingColumns(List<FieldID> fieldList) {
        rankingFieldList.clear();
        if (fieldList != null && fieldList.size() > 0) {
            rankingFieldList.addAll(fieldList.stream().map(FieldID::getStringID).collect(Collectors.toList()));
        }
        table.getTableHeader().repaint();
    }

    /***
     * Determines whether column is ranking column or not
     */
    public boolean isRankingColumn(int col) {
        TableColumn tc = this.getColumn(col);
        Object obj = tc.getIdentifier();
        return rankingFieldList.contains(obj);
    }
    @Override
    public Icon getHeaderIcon(int col) {
        if(isRankingColumn(col)) {
            return rankingIcon;
        }
        return null;
    }

    /**
     * Loads the star SVG resource at size 12 for use in header cells.
     */
    private Icon initRankingIcon() {
        return ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gsinglestar.svg", 12);
    }

    /**
     * Scales an image to fit a square of imageMaxSize, keeping its aspect ratio from the longer
     * side: a 24x12 image with max 12 gives w2 = 12 and h2 = 12 * 12 / 24 = 6. An image already
     * within bounds is returned unscaled; a null URL or any exception yields null.
     */
    private ImageIcon getImageIcon( URL imageURL, int imageMaxSize) {
        if (imageURL == null)
            return null;
        ImageIcon scaledImageIcon = null;
        ImageIcon origImageIcon = null;
        try {
            origImageIcon = new ImageIcon(imageURL);

            int h2, w2, h1, w1;

            Image im1 = origImageIcon.getImage();
            if (im1 != null) {
                h1 = origImageIcon.getIconHeight();
                w1 = origImageIcon.getIconWidth();

                if (h1 <= imageMaxSize && w1 <= imageMaxSize) {
                    scaledImageIcon = origImageIcon;
                } else {
                    if (h1 >= w1) {
                        h2 = imageMaxSize;
                        w2 = h2 * w1 / h1;
                    } else {
                        w2 = imageMaxSize;
                        h2 = w2 * h1 / w1;
                    }

                    Image im2 = im1.getScaledInstance(w2, h2, Image.SCALE_SMOOTH);
                    scaledImageIcon = new ImageIcon(im2);

                }
            }
        } catch (Exception e) {
            scaledImageIcon = null;
        }
        return scaledImageIcon;
    }

    /**
     * The map is kept by reference, and entries are removed from it as matching columns are added.
     */
    public void setColumnMap( Map<Object, Integer> columnMap ){
        this.columnMap = columnMap;
    }
}
