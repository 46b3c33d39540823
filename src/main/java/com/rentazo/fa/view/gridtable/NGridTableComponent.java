/*
 * Shows one grid cell as a name component and a value component side by side, placed by an
 * NGridTableComponentLayout from the widths held in the shared NGridTableHeader. A press on the
 * value is handled in one of two ways. In a QQView it may go to the view with Alt held, or become
 * a click trade when the column and click count allow it. Otherwise an optional cell editor
 * replaces the value in place. Enter, or the editor losing focus while shown, hides the editor and
 * sends its text to the container's linked symbol button or symbol text field, then focuses that
 * field. The component also offers itself as a local-object transfer and accepts move drags.
 */
package com.rentazo.fa.view.gridtable;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.BottomDashedBorder;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.OneSidedBorder;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.quickquote.QQContainer;
import com.rentazo.fa.view.quickquote.QQView;
import com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer;
import com.rentazo.fa.view.qw.cell.StringQuoteTableCellRenderer;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.border.Border;

// this component will become a part of a component row in a grid table.
// It will take a two components and display them side by side (left and right) in
// an instance of NGridTableComponentLayout.
// It has an optional NGridTableHeader, that when it's not null , will cause
// the two components to be positioned beneath the bottom building block of the
// header.
public class NGridTableComponent extends JComponent implements Transferable,
    DropTargetListener, KeyListener, FocusListener
{
    /**
     * Constraint name passed to add; the layout stores each added component in its list whatever
     * name is given.
     */
    protected static final String   EMPTY_STRING = "";

    /**
     * cellEditor may be null, and then presses on the value component open nothing.
     */
    protected JComponent            nameComponent, valueComponent, cellEditor;

    /**
     * When this is a QQView, click trading, Alt routing, the grid border and symbol commits become
     * active; otherwise all of them are skipped.
     */
    protected NGridTable            table;

    /**
     * Stays null until setHeader; the layout positions nothing while it is null.
     */
    protected NGridTableHeader      header;

    protected NGridTableComponentLayout layout;

    /**
     * Cached by setNameBorder from the QQView's current scheme.
     */
    protected ColorScheme           currentColorScheme;

    /**
     * Builds a cell with no editor and no table, so presses do nothing beyond a call to
     * showCellEditor that returns at once.
     */
    public NGridTableComponent(
        JComponent nameComp,
        JComponent valueComp)
    {
        this(nameComp, valueComp, null, null);
    }

    public NGridTableComponent(
        JComponent nameComp,
        JComponent valueComp,
        JComponent editor,
        NGridTable gridTable)
    {
        cellEditor = editor;
        table = gridTable;
        // Decides per press whether the click becomes a trade or opens the editor; the flag set
        // here controls the fallback at the end.
        valueComp.addMouseListener(new MouseAdapter()
        {
            public void mousePressed(
                MouseEvent evt)
            {
                boolean clickTradingEnabledForColumn = false;
                OrderEntryDefaults defaultsClone = OESettingsData.getClonedDefaults();

                if (gridTable instanceof QQView)
                {
                    // Alt hands the press to the view and skips click trading; the flag stays
                    // false, so the editor still opens below.
                    if (evt.isAltDown())
                    {
                        QQView qqView = (QQView) gridTable;
                        qqView.doMouseEvent(evt);
                    }
                    else if (ClickTradingUtil.isClickTradingEnabled(defaultsClone) &&
                        !evt.isAltDown())
                    {
                        QQView qqView = (QQView) gridTable;
                        SymbolData currentSymbolData = qqView.getCurrentSymbolData();
                        // The name component must be a JLabel here, because its text is the column
                        // name used to check click-trading eligibility.
                        String columnName = ((JLabel) nameComp).getText();
                        // The size is passed as -1 as it stands. The price is -1 unless the value
                        // renderer currently holds a PriceAD.
                        long clickSize = -1;
                        double clickPrice = -1;

                        if (valueComp instanceof QuoteTableCellRenderer)
                        {
                            QuoteTableCellRenderer tcr = (QuoteTableCellRenderer) valueComp;

                            if (tcr.getCellValue() instanceof PriceAD)
                            {
                                PriceAD attr = (PriceAD) tcr.getCellValue();
                                clickPrice = attr.getDoubleValue();
                            }
                        }

                        clickTradingEnabledForColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName,
                            currentSymbolData);

                        if (clickTradingEnabledForColumn)
                        {
                            int clickCount = evt.getClickCount();

                            // A trade needs the click count to match an enabled mode. For example,
                            // a double click with only single-click enabled sends no trade, yet
                            // the flag is true, so the editor stays closed too.
                            if ((clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(defaultsClone)) ||
                                (clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(defaultsClone)))
                            {
                                ClickTradingUtil.performClickTrade(new ClickTradingData(qqView.getParentILFrame(),
                                    evt, currentSymbolData, defaultsClone, columnName, clickPrice, clickSize));
                            }
                        }
                    }
                }

                // Reached for non-QQView tables, Alt presses and columns not enabled for click
                // trading.
                if (!clickTradingEnabledForColumn)
                {
                    showCellEditor();
                }
            }
        });
        // Only QQView tables receive motion events; other tables ignore mouse movement over the
        // value.
        valueComp.addMouseMotionListener(new MouseAdapter()
        {
            public void mouseMoved(
                MouseEvent evt) 
            {
                if (gridTable instanceof QQView)
                {
                    QQView qqView = (QQView) gridTable;
                    qqView.doMouseMotionEvent(evt);
                }
            }
        });
        
        // The name component must be set before setNameBorder, which borders it. The table was
        // already assigned above, so the border check sees it.
        setNameComponent(nameComp);
        setNameBorder();
        setValueComponent(valueComp);
        // header is still null here, so setHeader must be called later before the children get
        // bounds.
        layout = new NGridTableComponentLayout(header, nameComp, valueComp, 
                                               cellEditor);
        setLayout(layout);
        add(EMPTY_STRING, nameComp);
        add(EMPTY_STRING, valueComp);

        // The editor is given the same bounds as the value component and starts hidden. Its focus
        // listener lets a focus loss commit the edit.
        if (cellEditor != null)
        {
            add(EMPTY_STRING, cellEditor);
            cellEditor.setVisible(false);
            cellEditor.addFocusListener(this);
        }

        setBorder(new OneSidedBorder(4));
    }

    // Helper method to get a Double from a string, may be a straight number or a price.
    // Or if it doesn't parse then you'll get a 0.0 back:
    private static Double getDoubleFromString(
        String valueString,
        SymbolData sd)
    {
        Double retval = 0.0;

        try
        {
            if (valueString != null && !valueString.isEmpty())
            {
                if (valueString.contains("/"))
                {
                    UniversalNumberFormat unf = new UniversalNumberFormat();

                    unf.setPriceBases(sd.getServerPriceBase(), sd.getDisplayPriceBase());
                    retval = (Double) unf.parse(valueString);
                }
                else
                {
                    valueString = valueString.replaceAll(",", "");
                    retval = Double.valueOf(valueString);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return retval;
    }

    /**
     * Swaps the value component for the editor. For a string editor it preloads the current cell
     * text, selected so that typing replaces it.
     */
    public void showCellEditor()
    {
        if (cellEditor != null)
        {
            valueComponent.setVisible(false);
            cellEditor.setVisible(true);

            if (cellEditor instanceof NGridTableStringCellEditor)
            {
                // When the editor is an NGridTableStringCellEditor, the value component must be a
                // StringQuoteTableCellRenderer or this cast throws.
                Object cellValue = ((StringQuoteTableCellRenderer) valueComponent).getCellValue();

                if (cellValue != null)
                {
                    ((NGridTableStringCellEditor) cellEditor).setText(cellValue.toString());
                }

                cellEditor.requestFocus();
                ((NGridTableStringCellEditor) cellEditor).selectAll();
                // Removing before adding keeps exactly one key-listener registration across
                // repeated shows, so one Enter commits once.
                cellEditor.removeKeyListener(this);
                cellEditor.addKeyListener(this);
            }
        }
    }

    /**
     * Restores the value view. It leaves the editor's text and listeners as they are.
     */
    private void hideCellEditor()
    {
        if (cellEditor != null)
        {
            cellEditor.setVisible(false);
            valueComponent.setVisible(true);
        }
    }

    public JComponent getCellEditor()
    {
        return cellEditor;
    }

    public boolean isEditing()
    {
        // True only while the editor is present and shown.
        return (cellEditor != null) && cellEditor.isVisible();
    }

    /**
     * Also passes the header to the layout, which kept its own null copy from the constructor.
     */
    public void setHeader(
        NGridTableHeader head)
    {
        header = head;
        layout.setHeader(head);
    }

    public JComponent getNameComponent()
    {
        return nameComponent;
    }

    public void setNameComponent(
        JComponent comp)
    {
        nameComponent = comp;
    }

    public JComponent getValueComponent()
    {
        return valueComponent;
    }

    public void setValueComponent(
        JComponent comp)
    {
        valueComponent = comp;
    }

    /**
     * Only the two children change colour; this component's own background is never set.
     * setForeground and setFont follow the same pattern.
     */
    public void setBackground(
        Color c)
    {
        nameComponent.setBackground(c);
        valueComponent.setBackground(c);
    }

    public void setForeground(
        Color c)
    {
        nameComponent.setForeground(c);
        valueComponent.setForeground(c);
    }

    public void setFont(
        Font inFont)
    {
        nameComponent.setFont(inFont);
        valueComponent.setFont(inFont);
    }

    /**
     * The name component gets a dashed bottom border in the scheme's QQGRID colour only when a
     * QQView's scheme shows the grid. Otherwise its border is cleared to null.
     */
    public void setNameBorder()
    {
        Border border = null;

        if (this.table instanceof QQView)
        {
            currentColorScheme = ((QQView) this.table).getCurrentColorScheme();

            if ((currentColorScheme != null) && (currentColorScheme.isShowQQGrid()))
            {
                Color qqGridColor = currentColorScheme.getColor("QQGRID");
                border = new BottomDashedBorder(qqGridColor);
            }
        }

        nameComponent.setBorder(border);
    }

    //------------------
    // Transferable Implementation
    public static final DataFlavor GRID_TABLE_COMPONENT_FLAVOR = new DataFlavor(
        "application/x-java-jvm-local-objectref", "IdeaLink.gridtableflavor");
    /**
     * The single flavor this component offers as a Transferable.
     */
    static DataFlavor[] flavors =
    {
        NGridTableComponent.GRID_TABLE_COMPONENT_FLAVOR
    };

    public boolean isDataFlavorSupported(
        DataFlavor df)
    {
        // Membership uses DataFlavor.equals against the one-element array.
        List<DataFlavor> asList = Arrays.asList(flavors);
        return (asList.contains(df));
    }

    public Object getTransferData(
        DataFlavor df) throws UnsupportedFlavorException, IOException
    {
        // Only the MIME type is compared, so any flavor with the local-objectref type returns this
        // component itself.
        if (df.isMimeTypeEqual(GRID_TABLE_COMPONENT_FLAVOR.getMimeType()))
        {
            return this;
        }
        throw new UnsupportedFlavorException(df);
    }

    public DataFlavor[] getTransferDataFlavors()
    {
        // Returns the shared static array, not a copy.
        return flavors;
    }

    // ^^^^^^^^^^^^^
    // DropTargetListener methods
    ///////////////////////
    public void dragEnter(
        DropTargetDragEvent event)
    {
        // Accepts a move on enter and over; drop has no body, so this listener transfers nothing
        // itself.
        event.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    public void dragOver(
        DropTargetDragEvent event)
    {
        event.acceptDrag(DnDConstants.ACTION_MOVE);
    }

    public void dragExit(
        DropTargetEvent event)
    {
    }

    public void drop(
        DropTargetDropEvent event)
    {
    }

    public void dropActionChanged(
        DropTargetDragEvent event)
    {
    }

    ///////////////////////
    // ^^^^^^^^^^^^^

    private void cycleSymbol() 
    {
        // Commits the editor text as a symbol. When the selected toolbar button is a
        // LinkedSymbolPropertyButton, both its values are set and the button is clicked. Otherwise
        // the QQContainer's symbol text field receives the text, if it exists. The editor must be
        // an NGridTableStringCellEditor.
        if (table instanceof QQView)
        {
            View parentView = ((QQView) table).getParentView();

            if (parentView instanceof QQContainer)
            {
                QQContainer qqCont = (QQContainer) parentView;
                ToolBar toolbar = parentView.getToolBar();
                AbstractPropertyButton symbolButton = null;

                if (toolbar != null)
                {
                    symbolButton = toolbar.getSelectedPropertyButton();   
                }

                if (symbolButton instanceof LinkedSymbolPropertyButton)
                {
                    String symbolString = ((NGridTableStringCellEditor) this.cellEditor).getText();
                    ((LinkedSymbolPropertyButton) symbolButton).setValue("DisText", symbolString);
                    ((LinkedSymbolPropertyButton) symbolButton).setValue("SymbolText", symbolString);
                    ((LinkedSymbolPropertyButton) symbolButton).doClick();
                }
                else if (qqCont.getSymbolTextField() != null)
                {
                    ((QQContainer) parentView).getSymbolTextField().setText(((NGridTableStringCellEditor) this.cellEditor).getText());
                }
            }
        }
    }

    /**
     * Uses requestFocusInWindow, so focus moves only within the current window.
     */
    private void giveFocusToSymbolTextField() {
        if (table instanceof QQView)
        {
            View parentView = ((QQView) table).getParentView();

            if (parentView instanceof QQContainer)
            {
                if (((QQContainer) parentView).getSymbolTextField() != null)
                {
                    ((QQContainer) parentView).getSymbolTextField().requestFocusInWindow();
                }
            }
        }
    }

    ///////////////////////////////
    // KeyListener interface methods
    ///////////////////////////////
    public void keyPressed(KeyEvent evt) {

        // We capture the ENTER keypress and set the symbol if we're in the
        // text editor:
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            // The editor is hidden before focus moves. When focus then leaves the editor,
            // focusLost finds it invisible and does not commit a second time.
            hideCellEditor();
            cycleSymbol();
            giveFocusToSymbolTextField();
        }

    }

    public void keyReleased(KeyEvent e)
    {
    }

    public void keyTyped(KeyEvent e)
    {
    }

    /////////////////////////////////
    // End KeyListener implementation
    /////////////////////////////////

    /////////////////////////////////
    // FocusListener
    /////////////////////////////////
    public void focusGained(FocusEvent evt)
    {
        // Do nothing
    }

    public void focusLost(FocusEvent evt)
    {
        // Only a focus loss from the editor itself, while it is still shown, commits, running the
        // same three steps as Enter.
        if (evt.getSource().equals(cellEditor) && cellEditor.isVisible())
        {
            hideCellEditor();
            cycleSymbol();
            giveFocusToSymbolTextField();
        }
    }
    /////////////////////////////////
    // End FocusListener
    /////////////////////////////////
}
