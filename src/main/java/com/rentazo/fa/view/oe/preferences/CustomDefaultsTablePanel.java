/*
 * Shows one category's custom order-entry defaults in a read-only table with New, Edit, Copy and
 * Remove buttons, keeping the table rows in the same order as the backing vector of settings. The
 * constructor sorts that vector with the category-aware comparator, fills the model from it, fits
 * the column widths and preselects a matching entry. New, Edit and Copy open
 * CustomOrderDefaultsDialog and, on save, change the vector, clear and rebuild every row, refit
 * widths and reselect; Remove asks for confirmation and deletes the same indices from model and
 * vector. Because row index equals vector index, the renderer and every action look entries up by
 * row number. setAutoSelected switches only the next edit to the entry given at construction.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.CustomDefaultConstants;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class CustomDefaultsTablePanel extends JPanel
    implements CustomDefaultConstants
{
    private static final String SYMBOL_COLUMN_NAME = OrderEntryStrings.CUSTOM_DEFAULT_SYMBOL_COLUMN_NAME;
    private static final String UNDERLIER_COLUMN_NAME = OrderEntryStrings.CUSTOM_DEFAULT_UNDERLIER_COLUMN_NAME;
    private static final String EXPIRATION_COLUMN_NAME = OrderEntryStrings.CUSTOM_DEFAULT_EXPIRATION_COLUMN_NAME;
    private static final String STRIKE_COLUMN_NAME = OrderEntryStrings.CUSTOM_DEFAULT_STRIKE_COLUMN_NAME;
    private static final String ISSUER_COLUMN_NAME = OrderEntryStrings.CUSTOM_DEFAULT_ISSUER_COLUMN_NAME;
    private static final String CONTRACT_COLUMN_NAME = OrderEntryStrings.CUSTOM_DEFAULT_CONTRACT_COLUMN_NAME;
    private static final String SETTINGS_NAME = OrderEntryStrings.CUSTOM_DEFAULT_SETTINGS_NAME;
    private static final String EXCHANGE_COLUMN_NAME = OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE;

    /**
     * Header arrays, one per category. initTable picks one, and setWidthOfColumns and the renderer
     * rely on their lengths and positions: the option expiration sits at index 2, the futures
     * contract at index 1, and the settings column is last in every array.
     */
    public static final String[] COLUMN_NAMES_STOCKS = { SYMBOL_COLUMN_NAME, SETTINGS_NAME };
    public static final String[] COLUMN_NAMES_OPTIONS = {
            ISSUER_COLUMN_NAME, UNDERLIER_COLUMN_NAME, EXPIRATION_COLUMN_NAME, STRIKE_COLUMN_NAME, SETTINGS_NAME };
    public static final String[] COLUMN_NAMES_FUTURES = {
            ISSUER_COLUMN_NAME, CONTRACT_COLUMN_NAME, SETTINGS_NAME };

    public static final String[] COLUMN_NAMES_FX = {  "Currency Pair", SETTINGS_NAME  };
    //	UDS Custom Defaults
    public static final String[] COLUMN_NAMES_UDS = {  EXCHANGE_COLUMN_NAME, SETTINGS_NAME  };

    private JButton newButton;
    private JButton editButton;
    private JButton copyButton;
    private JButton removeButton;
    private JTable table;
    private DefaultTableModel tableModel;
    private OrderEntryDefaults defaults;
    /**
     * Kept by reference from the constructor, not copied, so the caller's vector is sorted in
     * place and changed by new, edit, copy and remove; its order matches the table rows.
     */
    private Vector<CustomDefaultsSettings> customDefaultsSettingsVector;
    /**
     * Entry to preselect when the table is first built and, while autoSelected is set, the entry
     * performEditAction opens instead of the table selection.
     */
    private CustomDefaultsSettings customDefaultsSettings;
    private CustomDefaultsSettings.CDCategory category;
    /**
     * Set through setAutoSelected; performEditAction reads it and then resets it to false, so it
     * affects only the next edit.
     */
    private boolean autoSelected = false;
    /**
     * Passed to the dialog only in the auto-selected edit path; every other dialog gets null.
     */
    private SymbolData symbolData;
    private CustomDefaultsSettingsComparator customDefaultsSettingsComparator = new CustomDefaultsSettingsComparator();
    private final CellConstraints cc = new CellConstraints();

    /**
     * Floor for each column's preferred width, so an empty table or short cells still give columns
     * at least 70 pixels wide.
     */
    private final int MIN_COLUMN_WIDTH = 70;

    /**
     * Stores the arguments and builds the whole UI at once; the vector argument becomes this
     * panel's live list.
     */
    public CustomDefaultsTablePanel( OrderEntryDefaults defaults, Vector<CustomDefaultsSettings> customDefaultsSettingsVector, CustomDefaultsSettings customDefaultsSettings, CustomDefaultsSettings.CDCategory category, SymbolData sdOrOptionSD )
    {
        this.defaults = defaults;
        this.customDefaultsSettingsVector = customDefaultsSettingsVector;
        this.customDefaultsSettings = customDefaultsSettings;
        this.category = category;
        this.symbolData = sdOrOptionSD;
        addComponents();
    }

    private void addComponents()
    {
        // Buttons must exist before initTable runs, because initTable calls updateActionButtons on
        // them.
        initButtons();
        int selectedIndex = initTable();
        initComponentListeners();
        // Needs the table that initTable has just created.
        setComponentNames();

        setLayout( new BorderLayout() );

        JPanel actionButtonPanel = getToolbarButtonsPanel();
        this.add( actionButtonPanel, BorderLayout.NORTH );
        this.add( new JScrollPane( table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED ), BorderLayout.CENTER );

        // Turning auto-resize off makes the locked widths from setWidthOfColumns stick, so wide
        // content scrolls horizontally instead of squeezing columns.
        table.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        scrollSelectionToVisible( selectedIndex );
    }

    private void initButtons()
    {
        newButton = new JButton( OrderEntryStrings.CUSTOM_DEFAULT_NEW );
        editButton = new JButton( OrderEntryStrings.CUSTOM_DEFAULT_EDIT );
        copyButton = new JButton( OrderEntryStrings.CUSTOM_DEFAULT_COPY );
        removeButton = new JButton( OrderEntryStrings.CUSTOM_DEFAULT_REMOVE );
    }

    /**
     * Builds the table model for the current category and fills it.
     * 
     * @return the index of the row to select, or -1
     */
    private int initTable()
    {
        // Sorting first fixes the order in which rows are added, which keeps each row index equal
        // to its vector index for every later lookup.
        Collections.sort( customDefaultsSettingsVector, customDefaultsSettingsComparator );

        // The first matching category test picks the headers, in the order options, futures, FX,
        // UDS, with the two-column symbol table as the fallback.
        if( category.isOption() )
        {
            // The cast picks the array-plus-headers constructor; with null data the model starts
            // with no rows, only the column names.
            tableModel = new DefaultTableModel( (Object [][]) null, COLUMN_NAMES_OPTIONS );
        }
        else if( category.isFuture() )
        {
            tableModel = new DefaultTableModel( (Object [][]) null, COLUMN_NAMES_FUTURES );
        }
        else if( category.isFx() )
        {
            tableModel = new DefaultTableModel( (Object [][]) null, COLUMN_NAMES_FX );
        }
        else if( category.isUDS() )
        {
            tableModel = new DefaultTableModel( (Object [][]) null, COLUMN_NAMES_UDS  );
        }
        else
        {
            tableModel = new DefaultTableModel( (Object [][]) null, COLUMN_NAMES_STOCKS );		
        }

        // Rows are filled before the JTable exists, so the table starts out holding every entry.
        int selectedIndex = addToTableAndGetSelectedIndex( customDefaultsSettingsVector, customDefaultsSettings );

        table = new JTable( tableModel )
        {
            // Nothing is edited in the table itself; every change goes through the dialog opened
            // by the buttons.
            public boolean isCellEditable( int row, int column )
            {
                //all columns are not editable
                return false;
            }
        };
        // Keeps button enabling in step with the selection, including selection changes caused by
        // rows being removed.
        table.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {
            public void valueChanged( ListSelectionEvent e )
            {
                updateActionButtons();
            }
        } );
        // With columns fixed in place, view column numbers equal model column numbers, which the
        // renderer and widestCellInColumn both assume.
        table.getTableHeader().setReorderingAllowed( false );
        // Several rows can be selected at once for edit and remove; copy needs exactly one.
        table.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        // One renderer for all cell types does the expiry colouring and the settings tooltips.
        table.setDefaultRenderer( Object.class, new MyTableCellRender() );		

        // Widths are measured only after the rows are in, since they come from the rendered cell
        // sizes.
        setWidthOfColumns();

        // Sets the initial button state, because no selection event has fired yet.
        updateActionButtons();

        return selectedIndex;
    }
    /**
     * Measures each column from its widest rendered cell and locks it at that width by setting
     * width, minimum, maximum and preferred to the same value, so users cannot drag it. Every
     * column but the last keeps its own width and is subtracted from a fixed total of 987; the
     * last, settings column takes the larger of its own width and what is left. Example for
     * options with widths 70, 90, 100 and 80: 987 - 340 leaves 647, so the settings column becomes
     * at least 647 wide. It runs again after each change to the rows.
     */
    private void setWidthOfColumns()
    {
        TableColumn column = null;
        int width = 0;
        int remainingWidth = 987;

        // every column but the last gets its preferred width; the last (settings)
        // column gets at least whatever is left of the total width

        if( category.isOption() )
        {
            // Runs only when the model has the expected column count for the category; otherwise
            // the widths are left untouched.
            if( table.getColumnModel().getColumnCount() == 5 )
            {
                column = table.getColumnModel().getColumn( 0 );
                width = getPreferredWidthForColumn( column );
                remainingWidth -= width;
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );

                column = table.getColumnModel().getColumn( 1 );
                width = getPreferredWidthForColumn( column );
                remainingWidth -= width;
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );

                column = table.getColumnModel().getColumn( 2 );
                width = getPreferredWidthForColumn( column );
                remainingWidth -= width;
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );

                column = table.getColumnModel().getColumn( 3 );
                width = getPreferredWidthForColumn( column );
                remainingWidth -= width;
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );

                column = table.getColumnModel().getColumn( 4 );
                width = getPreferredWidthForColumn( column );
                width = Math.max( width, remainingWidth );
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );
            }
        }
        else if( category.isFuture() )
        {
            if( table.getColumnModel().getColumnCount() == 3 )
            {
                column = table.getColumnModel().getColumn( 0 );
                width = getPreferredWidthForColumn( column );
                remainingWidth -= width;
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );

                column = table.getColumnModel().getColumn( 1 );
                width = getPreferredWidthForColumn( column );
                remainingWidth -= width;
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );

                column = table.getColumnModel().getColumn( 2 );
                width = getPreferredWidthForColumn( column );
                width = Math.max( width, remainingWidth );
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );
            }
        }
        else
        {
            // Covers stocks, FX and UDS, which all use two columns.
            if( table.getColumnModel().getColumnCount() == 2 )
            {
                column = table.getColumnModel().getColumn( 0 );
                width = getPreferredWidthForColumn( column );
                // Only the FX and UDS tables get the extra room in their first column; stocks keep
                // the measured width.
                if( category.isFx() || category.isUDS() )
                {
                    // widen by 15 scaled pixels
                    width += ScaleUtil.deriveSize( 15 );
                }
                remainingWidth -= width;
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );

                column = table.getColumnModel().getColumn( 1 );
                width = getPreferredWidthForColumn( column );
                width = Math.max( width, remainingWidth );
                column.setWidth( width );
                column.setMaxWidth( width );
                column.setMinWidth( width );
                column.setPreferredWidth( width );
            }
        }        
    }

    /**
     * Selects the given row (or the first row if -1) and scrolls it into view.
     * 
     * @param selectedIndex
     */
    private void scrollSelectionToVisible( int selectedIndex )
    {
        // An empty vector leaves the table with no selection; -1, meaning no entry matched, falls
        // back to the first row.
        if( customDefaultsSettingsVector.size() > 0 )
        {
            if( selectedIndex == -1 )
            {
                selectedIndex = 0;
            }

            // Replaces any existing selection with this single row.
            table.getSelectionModel().setSelectionInterval( selectedIndex, selectedIndex );
            // Scrolls to the row's first cell, which is enough to bring the row into view
            // vertically.
            table.scrollRectToVisible( new Rectangle( table.getCellRect( selectedIndex, 0, true ) ) );
        }
    }

    /**
     * Case-insensitive comparison of exchange names; false if either is null.
     */
    private boolean exchangeMatches( String exchName1, String exchName2 )
    {
        boolean matches = false;

        // A null name on either side never matches, even when both are null, so entries without an
        // exchange can only be preselected through the FX branch, which does not compare
        // exchanges.
        if( exchName1 != null && exchName2 != null )
        {
            matches = exchName1.equalsIgnoreCase( exchName2 );
        }

        return matches;
    }

    /**
     * Adds every entry to the table model and finds the row matching selectedCDS.
     * 
     * @param customDefaultsSettingsVector
     * @param selectedCDS
     * @return the index of the matching row, or -1
     */
    private int addToTableAndGetSelectedIndex( Vector<CustomDefaultsSettings> customDefaultsSettingsVector, CustomDefaultsSettings selectedCDS )
    {
        int selectedIndex = -1;
        // An entry from another category cannot match any row here, so it is dropped and nothing
        // is preselected.
        if( selectedCDS != null && category != selectedCDS.getCategory() )
        {
            selectedCDS = null;
        }

        String exchangeName = selectedCDS == null ? null : selectedCDS.getExchangeName();

        for( int index = 0; index < customDefaultsSettingsVector.size(); index++ )
        {
            CustomDefaultsSettings cDS = customDefaultsSettingsVector.get( index );
            // Each entry is added in vector order, so the returned row index is also the entry's
            // vector index.
            tableModel.addRow( cDS.getData() );

            // Matching stops at the first hit; later entries that would also match are still added
            // but not selected.
            if( selectedCDS != null && selectedIndex == -1 )
            {
                //	match the issuer and the contract
                if( category.isFuture() )
                {
                    // All text tests ignore case, and the exchange must match as well.
                    if( selectedCDS.getIssuer().equalsIgnoreCase( cDS.getIssuer() ) &&
                        selectedCDS.getContract().equalsIgnoreCase( cDS.getContract() ) &&
                        exchangeMatches( exchangeName, cDS.getExchangeName() ) )
                    {
                        selectedIndex = index;
                    }
                }
                else if( category.isOption() )
                {
                    // Options match on underlier, expiration, strike and exchange; the issuer is
                    // not compared.
                    if( selectedCDS.getUnderlier().equalsIgnoreCase( cDS.getUnderlier() ) &&
                        selectedCDS.getExpiration().equalsIgnoreCase( cDS.getExpiration() ) &&
                        selectedCDS.getStrike().equalsIgnoreCase( cDS.getStrike() ) &&
                        exchangeMatches( exchangeName, cDS.getExchangeName() ) )
                    {
                        selectedIndex = index;
                    }
                }
                else if( category.isFx() )
                {
                    String symbol = selectedCDS.getSymbol();
                    // Without a symbol on the selected entry no FX row can be preselected.
                    if( symbol != null )
                    {
                        // The FX exchange code is written into the selected entry itself, and only
                        // the symbol then decides the match.
                        selectedCDS.setExchange( CustomDefaultsUtil.getFxExchangeCode() );
                        if( symbol.equalsIgnoreCase( cDS.getSymbol() ) )
                        {
                            selectedIndex = index;
                        }
                    }
                }
                else if( category.isUDS() )
                {
                    // UDS rows are matched by exchange alone.
                    if( exchangeMatches( exchangeName, cDS.getExchangeName() ) )
                    {
                        selectedIndex = index;
                    }
                }
                else if( selectedCDS.getSymbol().equalsIgnoreCase( cDS.getSymbol() ) &&
                    exchangeMatches( exchangeName, cDS.getExchangeName() ) )
                {
                    // The fallback for stocks needs both the symbol and the exchange to match.
                    selectedIndex = index;
                }
            }
        }
        return selectedIndex;
    }

    private JPanel getToolbarButtonsPanel()
    {
        // Nine columns: growing margins on both sides center four 50dlu button cells at columns 2,
        // 4, 6 and 8 with 5dlu gaps, and the single content row sits between 5dlu paddings.
        FormLayout formLayout = new FormLayout(
            "10dlu:grow, 50dlu, 5dlu, 50dlu, 5dlu, 50dlu, 5dlu, 50dlu, 10dlu:grow", "5dlu, default, 5dlu" );
        PanelBuilder panelBuilder = new PanelBuilder( formLayout );
        panelBuilder.add( newButton, cc.xy( 2, 2 ) );
        panelBuilder.add( editButton, cc.xy( 4, 2 ) );
        panelBuilder.add( copyButton, cc.xy( 6, 2 ) );
        panelBuilder.add( removeButton, cc.xy( 8, 2 ) );
        return panelBuilder.getPanel();
    }

    private void updateActionButtons()
    {
        // Edit and remove accept any number of selected rows, copy only exactly one;
        // performCopyAction still checks for no selection on its own.
        editButton.setEnabled( table.getSelectedRows().length > 0 );
        removeButton.setEnabled( table.getSelectedRows().length > 0 );
        copyButton.setEnabled( table.getSelectedRows().length == 1 );
    }

    private void initComponentListeners()
    {
        newButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                performNewAction();
            }
        } );

        editButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                performEditAction();
            }
        } );

        copyButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                performCopyAction();
            }
        } );

        // Remove uses a named listener class that holds this panel as the parent of its
        // confirmation dialog.
        removeButton.addActionListener( new RemoveActionListener( this ) );
    }

    /**
     * Appends all entries of this panel to the given vector and returns it.
     */
    public Vector<CustomDefaultsSettings> getCustomDefaultsSettings( Vector<CustomDefaultsSettings> inCustomDefaultsSettingsVector )
    {
        // Adds this panel's own entry objects in table order, so later changes to those objects
        // are seen through the caller's vector too.
        inCustomDefaultsSettingsVector.addAll( customDefaultsSettingsVector );
        return inCustomDefaultsSettingsVector;
    }

    private void setComponentNames()
    {
        newButton.setName( "button.new" );
        editButton.setName( "button.edit" );
        copyButton.setName( "button.copy" );
        removeButton.setName( "button.remove" );
        table.setName( "table.custom.defaults" );
    }

    public void performNewAction()
    {
        CustomOrderDefaultsDialog customOrderDefaultsDialog = new CustomOrderDefaultsDialog( this, customDefaultsSettingsVector,
            defaults, category, 0 );
        customOrderDefaultsDialog.initComponents();
        customOrderDefaultsDialog.setVisible( true );

        // Nothing changes unless the dialog reports that save was clicked.
        if( customOrderDefaultsDialog.saveButtonClicked() )
        {
            //
            // Get values and add the new entry to the table
            CustomDefaultsSettings newCDS = customOrderDefaultsDialog.getNewValues( category );
            // The new entry is appended first and only lands at its sorted position after the
            // re-sort below.
            customDefaultsSettingsVector.add( newCDS );

            debugDump( "TableModel BEFORE", tableModel );

            //  	remove all rows
            for( int index = tableModel.getRowCount() - 1; index >= 0; index-- )
            {
                tableModel.removeRow( index );
            }

            // Re-sorting before the rebuild keeps row order equal to vector order, so the index
            // returned next is valid for both.
            Collections.sort( customDefaultsSettingsVector, customDefaultsSettingsComparator );

            // 	add all rows
            int selectedIndex = addToTableAndGetSelectedIndex( this.customDefaultsSettingsVector, newCDS );
            debugDump( "TableModel AFTER", tableModel );

            // Widths are refit because the new entry may now hold the widest cell in a column.
            setWidthOfColumns();
            scrollSelectionToVisible( selectedIndex );
        }
    }

    private static void debugDump( String msg, DefaultTableModel model )
    {
        boolean debug = false;
    }

    public void performEditAction()
    {
        CustomOrderDefaultsDialog customOrderDefaultsDialog = null;
        CustomDefaultsSettings [] selectedCustomDefaultsSettings = null;

        // In auto mode the entry given at construction is edited together with the symbol data,
        // instead of reading the table selection.
        if( customDefaultsSettings != null && autoSelected )
        {
            selectedCustomDefaultsSettings = new CustomDefaultsSettings[1];
            selectedCustomDefaultsSettings[0] = customDefaultsSettings;
            customOrderDefaultsDialog = new CustomOrderDefaultsDialog( this, customDefaultsSettingsVector, defaults, category,
                0, selectedCustomDefaultsSettings, autoSelected, symbolData );
            customOrderDefaultsDialog.initComponents();
            customOrderDefaultsDialog.setAction( 1 );

        }
        else
        {
            // Selected row numbers map straight to vector entries, which relies on rows matching
            // vector order.
            int [] selectedRows = table.getSelectedRows();
            selectedCustomDefaultsSettings = new CustomDefaultsSettings[selectedRows.length];

            for( int index = 0; index < selectedRows.length; index++ )
            {
                selectedCustomDefaultsSettings[index] = customDefaultsSettingsVector.get( selectedRows[index] );
            }
            customOrderDefaultsDialog = new CustomOrderDefaultsDialog( this, customDefaultsSettingsVector, defaults, category,
                1, selectedCustomDefaultsSettings, autoSelected, null );
            customOrderDefaultsDialog.initComponents();
        }

        // Both paths load the chosen entries into the dialog before it is shown.
        customOrderDefaultsDialog.initEditComponentValues();
        customOrderDefaultsDialog.setVisible( true );

        if( customOrderDefaultsDialog.saveButtonClicked() )
        {
            CustomDefaultsSettings customDefaultsSettings = null;
            for( int index = 0; index < selectedCustomDefaultsSettings.length; index++ )
            {
                // The old entries are removed by object rather than by index, so their positions
                // do not matter here.
                customDefaultsSettingsVector.remove( selectedCustomDefaultsSettings[index] );
            }
            // Auto mode takes one new entry from getNewValues; otherwise getEditValues returns the
            // edited entries and the first of them is the one reselected after the rebuild.
            if( autoSelected )
            {
                customDefaultsSettings = customOrderDefaultsDialog.getNewValues( category );
                selectedCustomDefaultsSettings = new CustomDefaultsSettings[1];
                selectedCustomDefaultsSettings[0] = customDefaultsSettings;
            }
            else
            {
                selectedCustomDefaultsSettings = customOrderDefaultsDialog.getEditValues();
                customDefaultsSettings = selectedCustomDefaultsSettings[0];
            }

            //  	remove all rows
            for( int index = tableModel.getRowCount() - 1; index >= 0; index-- )
            {
                tableModel.removeRow( index );
            }

            //	add in all rows
            for( int index = 0; index < selectedCustomDefaultsSettings.length; index++ )
            {
                // Edited entries are appended and then sorted into place together with the rest.
                customDefaultsSettingsVector.add( selectedCustomDefaultsSettings[index] );
            }

            Collections.sort( customDefaultsSettingsVector, customDefaultsSettingsComparator );
            int selectedIndex = addToTableAndGetSelectedIndex( customDefaultsSettingsVector, customDefaultsSettings );

            setWidthOfColumns();

            scrollSelectionToVisible( selectedIndex );
        }
        else
        {
            // After a cancel, Edit is switched off only when there are no rows left to edit.
            if( tableModel.getRowCount() == 0 )
            {
                editButton.setEnabled( false );
            }
        }
        // Reset in every outcome, so a later edit goes back to using the table selection.
        autoSelected = false;
    }

    public void performCopyAction()
    {
        // Copy works on the first selected row; with no selection the method returns without
        // opening anything.
        int selectedRow = table.getSelectedRow();
        if( selectedRow == -1 )
        {
            return;
        }
        else
        {
            //
            // Get the selected row
            CustomDefaultsSettings [] selectedCustomDefaultsSettings = new CustomDefaultsSettings[1];
            // The dialog starts from this entry; the original is not removed, and a saved result
            // is appended as a separate entry.
            selectedCustomDefaultsSettings[0] = customDefaultsSettingsVector.get( selectedRow );
            CustomOrderDefaultsDialog customOrderDefaultsDialog = new CustomOrderDefaultsDialog( this,
                customDefaultsSettingsVector, defaults, category, 2, selectedCustomDefaultsSettings, autoSelected,
                null );
            customOrderDefaultsDialog.initComponents();
            customOrderDefaultsDialog.setVisible( true );

            if( customOrderDefaultsDialog.saveButtonClicked() )
            {
                // Get values and add the new entry to the table
                CustomDefaultsSettings customDefaultsSettings = customOrderDefaultsDialog.getNewValues( category );
                customDefaultsSettingsVector.add( customDefaultsSettings );

                //  	remove all rows
                for( int index = tableModel.getRowCount() - 1; index >= 0; index-- )
                {
                    tableModel.removeRow( index );
                }

                // 	add all rows
                Collections.sort( customDefaultsSettingsVector, customDefaultsSettingsComparator );
                // The copy is reselected after the rebuild, wherever sorting placed it.
                int selectedIndex = addToTableAndGetSelectedIndex( customDefaultsSettingsVector, customDefaultsSettings );

                setWidthOfColumns();

                scrollSelectionToVisible( selectedIndex );
            }
        }
    }

    /**
     * Asks for confirmation and removes the selected rows.
     */
    private class RemoveActionListener implements ActionListener
    {
        /**
         * Parent component for the confirmation dialog.
         */
        CustomDefaultsTablePanel customDefaultsTablePanel;

        public RemoveActionListener( CustomDefaultsTablePanel customDefaultsTablePanel )
        {
            this.customDefaultsTablePanel = customDefaultsTablePanel;
        }

        public void actionPerformed( ActionEvent e )
        {
            String message = null;
            String title = null;
            // Read once before the dialog opens, so the rows removed are those that were selected
            // when the button was pressed.
            int[] selectedRows = table.getSelectedRows();
            // One row gets the singular wording; any other count gets the plural wording.
            if( selectedRows.length == 1 )
            {
                message = OrderEntryStrings.CUSTOM_DEFAULT_REMOVE_SELECTED_ITEM;
                title = OrderEntryStrings.CUSTOM_DEFAULT_REMOVE_ITEM;
            }
            else
            {
                message = OrderEntryStrings.CUSTOM_DEFAULT_REMOVE_SELECTED_ITEMS;
                title = OrderEntryStrings.CUSTOM_DEFAULT_REMOVE_ITEMS;
            }

            int result = JOptionPane.showConfirmDialog( customDefaultsTablePanel, message, title, JOptionPane.YES_NO_OPTION );
            if( result == JOptionPane.YES_OPTION )
            {
                // Walking from the last selected index down keeps the lower indices valid as rows
                // shift, and removing the same index from model and vector keeps both aligned.
                for( int index = selectedRows.length - 1; index >= 0; index-- )
                {
                    tableModel.removeRow( selectedRows[index] );
                    customDefaultsSettingsVector.remove( selectedRows[index] );
                }

                // Columns are refit because the widest cell may have been removed.
                setWidthOfColumns();
            }
        }
    }

    /**
     * Orders entries by issuer/symbol and exchange, then by category-specific fields.
     */
    private class CustomDefaultsSettingsComparator implements Comparator<CustomDefaultsSettings>
    {
    	StringComparator stringComparator = new StringComparator();

        public int compare( CustomDefaultsSettings cds1, CustomDefaultsSettings cds2 )
        {
            String str1;
            String str2;
            int rval = 0;

            // Options order by issuer with the exchange in parentheses, then underlier, then
            // expiration, then strike; each later level is reached only on a tie.
            if( category.isOption() )
            {
                str1 = cds1.getIssuer() + " (" + cds1.getExchangeName() + ")";
                str2 = cds2.getIssuer() + " (" + cds2.getExchangeName() + ")";

                rval = stringComparator.compare( str1, str2 );
                if( rval == 0 )
                {
                    //	Underlying
                    str1 = cds1.getUnderlier();
                    str2 = cds2.getUnderlier();
                    rval = stringComparator.compare( str1, str2 );
                    if( rval == 0 )
                    {
                        str1 = cds1.getExpiration();
                        str2 = cds2.getExpiration();

                        // An '[ALL]' expiration sorts ahead of any specific date, and two '[ALL]'
                        // values tie without comparing strikes.
                        if( str1.equalsIgnoreCase( "[ALL]" ) && str2.equalsIgnoreCase( "[ALL]" )
                            )
                        {
                            rval = 0;
                        }
                        else if( str1.equalsIgnoreCase( "[ALL]" ) && !str2.equalsIgnoreCase( "[ALL]" )
                            )
                        {
                            rval = -1;
                        }
                        else if( !str1.equalsIgnoreCase( "[ALL]" ) && str2.equalsIgnoreCase( "[ALL]" )
                            )
                        {
                            rval = 1;
                        }
                        else
                        {

                            // Specific expirations are compared as dates parsed with the option
                            // expiry display format, the same format the renderer uses for its
                            // expiry test.
                            DateFormat displayFormat = OptionData.getExpireDateDisplayFormat();
                            Date date1 = null;
                            try
                            {
                                date1 = displayFormat.parse( str1 );
                            }
                            catch( ParseException e )
                            {
                                e.printStackTrace();
                            }
                            Date date2 = null;
                            try
                            {
                                date2 = displayFormat.parse( str2 );
                            }
                            catch( ParseException e )
                            {
                                e.printStackTrace();
                            }

                            if( date1 == null || date2 == null )
                            {
                                // Unparsable expirations sort after dated ones, and among
                                // themselves by text.
                                rval = ( date1 == null ) ? ( date2 == null ? stringComparator.compare( str1, str2 ) : 1 ) : -1;
                            }
                            else if( date1.getTime() == date2.getTime() )
                            {
                                // Equal dates fall through to the short strike, where '[ALL]'
                                // again sorts first.
                                str1 = cds1.getShortStrike();
                                str2 = cds2.getShortStrike();
                                if( str1.equalsIgnoreCase( "[ALL]" ) && str2.equalsIgnoreCase( "[ALL]" ) )
                                {
                                    rval = 0;
                                }
                                else if( str1.equalsIgnoreCase( "[ALL]" ) && !str2.equalsIgnoreCase( "[ALL]" ) )
                                {
                                    rval = -1;
                                }
                                else if( !str1.equalsIgnoreCase( "[ALL]" ) && str2.equalsIgnoreCase( "[ALL]" ) )
                                {
                                    rval = 1;
                                }
                                else
                                {
                                    // The strike splits into a leading part and a numeric tail:
                                    // with a ';' the lead is the text before the first ';' and the
                                    // tail starts two characters after the last ';'; otherwise the
                                    // tail is the last 7 characters. Example: 'C; 125.5' gives
                                    // lead 'C' and tail '125.5', while 'C0125.50' gives lead 'C'
                                    // and tail '0125.50'. Strikes without ';' need at least 7
                                    // characters.
                                    String str1Beg;
                                    if (str1.indexOf(";") != -1)
                                    {
                                        int index = str1.indexOf(";");
                                        str1Beg = str1.substring(0, index);
                                    }
                                    else
                                    {
                                        // drop the last 7 characters
                                        str1Beg = str1.substring(0, str1.length() - 7);
                                    }

                                    String str2Beg;
                                    if (str2.indexOf(";") != -1)
                                    {
                                        int index = str2.indexOf(";");
                                        str2Beg = str2.substring(0, index);
                                    }
                                    else
                                    {
                                        // drop the last 7 characters
                                        str2Beg = str2.substring(0, str2.length() - 7);
                                    }
                                    // Leads compare as text first; only on a tie are the tails
                                    // parsed as doubles and compared numerically, so each tail
                                    // must be a number.
                                    rval = stringComparator.compare( str1Beg, str2Beg );
                                    if( rval == 0 )
                                    {
                                        String str1End;
                                        if (str1.indexOf(";") != -1)
                                        {
                                            int index = str1.lastIndexOf(";");
                                            str1End = str1.substring(index+2);
                                        }
                                        else
                                        {
                                            // last 7 characters hold the numeric part
                                            str1End = str1.substring(str1.length() - 7);
                                        }

                                        String str2End ;
                                        if (str2.indexOf(";") != -1)
                                        {
                                            int index = str2.lastIndexOf(";");
                                            str2End = str2.substring(index+2);
                                        }
                                        else
                                        {
                                            // last 7 characters hold the numeric part
                                            str2End = str2.substring(str2.length() - 7);
                                        }
                                        double str1Double = Double.valueOf(str1End).doubleValue();
                                        double str2Double = Double.valueOf(str2End).doubleValue();
                                        if (str1Double == str2Double)
                                        {
                                            rval = 0;
                                        }
                                        else if (str1Double < str2Double)
                                        {
                                            rval = -1;
                                        }
                                        else if (str1Double > str2Double)
                                        {
                                            rval = 1;
                                        }
                                    }
                                }
                            }
                            else if( date1.getTime() < date2.getTime() )
                            {
                                rval = -1;
                            }
                            else if( date1.getTime() > date2.getTime() )
                            {
                                rval = 1;
                            }

                        }	//	not both ALL	
                    }
                }
            }
            else if( category.isFuture() )
            {
                // Futures order by issuer with the exchange in parentheses first.
                str1 = cds1.getIssuer() + " (" + cds1.getExchangeName() + ")";
                str2 = cds2.getIssuer() + " (" + cds2.getExchangeName() + ")";

                rval = stringComparator.compare( str1, str2 );

                // On a tie the contract's last character is compared, then its second-to-last,
                // with an '[ALL]' contract compared as an empty string at both steps. Example:
                // 'ABZ4' against 'ABH5' is decided by '4' against '5' before 'Z' and 'H' are
                // looked at. Other contracts need at least two characters.
                if( rval == 0 )
                {
                    // compare the last character of the contract
                    String str1End = "";
                    String str2End = "";
                    str1 = cds1.getContract();
                    str2 = cds2.getContract();
                    if( !str1.equalsIgnoreCase( "[ALL]" ) )
                    {
                        str1End = str1.substring( str1.length() - 1 );
                    }
                    if( !str2.equalsIgnoreCase( "[ALL]" ) )
                    {
                        str2End = str2.substring( str2.length() - 1 );
                    }
                    rval = stringComparator.compare( str1End, str2End );
                    if( rval == 0 )
                    {
                        //	then the second to last character
                        str1End = "";
                        str2End = "";
                        if( !str1.equalsIgnoreCase( "[ALL]" ) )
                        {
                            str1End = str1.substring( str1.length() - 2, str1.length() - 1 );
                        }
                        if( !str2.equalsIgnoreCase( "[ALL]" ) )
                        {
                            str2End = str2.substring( str2.length() - 2, str2.length() - 1 );
                        }
                        rval = stringComparator.compare( str1End, str2End );
                    }
                }
            }
            else
            {
                // Stocks, FX and UDS all order by symbol with the exchange in parentheses, for
                // example 'ABC (X)'.
                str1 = cds1.getSymbol() + " (" + cds1.getExchangeName() + ")";
                str2 = cds2.getSymbol() + " (" + cds2.getExchangeName() + ")";

                rval = stringComparator.compare( str1, str2 );
            }

            return rval;
        }

    }

    public JButton getEditButton()
    {
        return editButton;
    }

    /**
     * Arms auto mode for the next performEditAction only, which resets it when it finishes.
     */
    public void setAutoSelected( boolean autoSelected )
    {
        this.autoSelected = autoSelected;
    }
    // below here is cell renderers

    /**
     * Renders expired option and future rows in red and adds tooltips to the settings column.
     */
    private class MyTableCellRender extends DefaultTableCellRenderer
    {
        public MyTableCellRender()
        {
            super();
            // Opaque so the per-cell background colours chosen below are actually painted.
            setOpaque( true );
        }

        public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column )
        {
            // One renderer component is reused for every cell, so each branch sets both colours
            // explicitly; otherwise a red row's colours would carry over to the next cell painted.
            if( !isSelected )
            {
                boolean isExpired = false;

                //  	get the underlying data that goes into a row from the Vector rather than relying on the String table
                CustomDefaultsSettings customDefaultsSettings = customDefaultsSettingsVector.get( row );

                if( category.isOption() )
                {
                    // Options read the expiration from view column 2 of the table itself.
                    String expiration = (String) table.getValueAt( row, 2 );  //	expiration column
                    if( !"[ALL]".equalsIgnoreCase( expiration ) )
                    {
                        Calendar nowCal = GregorianCalendar.getInstance();
                        DateFormat displayFormat = OptionData.getExpireDateDisplayFormat();
                        Date date;
                        try
                        {
                            date = displayFormat.parse( expiration );
                            Calendar expireCal = GregorianCalendar.getInstance();
                            expireCal.setTime( date );
                            // Adding a day keeps the row white until one full day after the parsed
                            // expiration time has passed.
                            expireCal.add( Calendar.DAY_OF_YEAR, 1 );
                            isExpired = expireCal.before( nowCal );
                        }
                        catch( ParseException e )
                        {
                            // An expiration that cannot be parsed leaves the row white.
                            e.printStackTrace();
                        }

                    }

                    if( isExpired )
                    {
                        setBackground( Color.red );
                        setForeground( Color.black );
                    }
                    else
                    {
                        setBackground( Color.white );
                        setForeground( Color.black );
                    }

                }
                else if( category.isFuture() )
                {
                    // use the string in the Vector, not the converted table
                    String expiration = customDefaultsSettings.getExpiration();
                    // Futures take the expiration from the vector entry, but the '[ALL]' test from
                    // the contract in view column 1; a row with an '[ALL]' contract is never red.
                    String contract = (String) table.getValueAt( row, 1 );
                    if( !contract.equalsIgnoreCase( "[ALL]" ) )
                    {
                        Calendar nowCal = GregorianCalendar.getInstance();
                        DateFormat displayFormat = OptionData.getExpireDateDisplayFormat();
                        Date date;
                        if( expiration != null && expiration.length() > 0 )
                        {
                            try
                            {
                                date = displayFormat.parse( expiration );
                                Calendar expireCal = GregorianCalendar.getInstance();
                                expireCal.setTime( date );
                                expireCal.add( Calendar.DAY_OF_YEAR, 1 );
                                isExpired = expireCal.before( nowCal );
                            }
                            catch( ParseException e )
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            // no expiration: treat as expired
                            isExpired = true;
                        }
                    }

                    if( isExpired )
                    {
                        setBackground( Color.red );
                        setForeground( Color.black );
                    }
                    else
                    {
                        setBackground( Color.white );
                        setForeground( Color.black );
                    }
                }
                else
                {
                    setBackground( Color.white );
                    setForeground( Color.black );
                }
            }
            else
            {
                // Selected cells take the table's selection colours and skip the expiry colouring.
                setBackground( table.getSelectionBackground() );
                setForeground( table.getSelectionForeground() );
            }

            String valueStr = value != null ? value.toString() : "";
            setText( valueStr );
            // see if we need to show a tooltip
            setToolTipText( null );
            // The tooltip was cleared first because the component is shared; only a non-empty cell
            // in the settings column, the last column of each layout, gets one.
            if( !valueStr.isEmpty() )
            {
                if( category.isOption() )
                {
                    if( column == 4 )
                    {
                        setToolTipText( getFormattedToolTip( valueStr ) );
                    }
                }
                else if( category.isFuture() )
                {
                    if( column == 2 )
                    {
                        setToolTipText( getFormattedToolTip( valueStr ) );
                    }
                }
                else
                {
                    if( column == 1 )
                    {
                        setToolTipText( getFormattedToolTip( valueStr ) );
                    }
                }
            }

            return this;
        }
    }

    /**
     * Turns a ';'-separated value into a multi-line HTML tooltip.
     * 
     * @param value
     * @return the tooltip, or null if there are no tokens
     */
    private String getFormattedToolTip( String value )
    {
        boolean first = true;
        String toolTipString = null;
        StringBuffer stringBuffer = new StringBuffer();
        // Each ';'-separated piece becomes one line, so 'a;b;c' gives '<html>a<br>b<br>c</html>'.
        // StringTokenizer skips empty pieces, so ';;' has no tokens and gives null, which leaves
        // the cell with no tooltip.
        StringTokenizer stringToken = new StringTokenizer( value, ";" );
        if( stringToken.countTokens() > 0 )
        {
            stringBuffer.append( "<html>" );
            while( stringToken.hasMoreTokens() )
            {
                if( !first )
                {
                    stringBuffer.append( "<br>" );
                }
                stringBuffer.append( stringToken.nextToken() );
                first = false;
            }
            stringBuffer.append( "</html>" );
            toolTipString = stringBuffer.toString();
        }
        return toolTipString;
    }

    /*
     * Returns the preferred width of the column represented by the
     * specified TableColumn: the width of its widest cell, but at least
     * MIN_COLUMN_WIDTH.
     * @param col		The specified column
     * @return int  The preferred width of the column
     */
    public int getPreferredWidthForColumn( TableColumn col )
    {
        // An empty table gives 0 from widestCellInColumn, so the result is 70.
        int columnWidth = widestCellInColumn( col );
        return Math.max( MIN_COLUMN_WIDTH, columnWidth );
    }

    /*
     * Returns the preferred width of the widest cell in the column represented
     * by the specified TableColumn.
     * @param column		The specified column
     * @return int  The width of the widest cell
     */
    private int widestCellInColumn( TableColumn column )
    {
        // The model index is also used as the view column for getCellRenderer and getValueAt,
        // which holds because column reordering is disabled.
        int columnIndex = column.getModelIndex();
        int width = 0;
        int maxWidth = 0;

        for( int rowIndex = 0; rowIndex < table.getRowCount(); rowIndex++ )
        {
            TableCellRenderer renderer = table.getCellRenderer( rowIndex, columnIndex );
            // Each cell is rendered unselected through the table's real renderer, so the measured
            // width includes its text and insets; header text is not measured, only cell contents.
            Component comp = renderer.getTableCellRendererComponent( table, table.getValueAt( rowIndex, columnIndex ), false,
                false, rowIndex, columnIndex );
            width = comp.getPreferredSize().width;
            maxWidth = ( width > maxWidth ) ? width : maxWidth;
        }
        return maxWidth;
    }

}
