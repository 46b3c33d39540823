/*
 * Edits one monitored pair in a one-row table whose columns are broker, formula, two symbols and
 * name, followed by any attribute columns the pair's handler supplies. The inner table model holds
 * the working pair: each cell edit goes through its setValueAt, which normalises the value, writes
 * it to the pair, rebuilds columns when the broker or formula changes, and recomputes whether Save
 * is enabled. The Save, Delete and Clear buttons do not change stored pairs themselves; they throw
 * SyntheticSymbolEvents through MonitoredPairMgr. The model listens for those events, keeps only
 * the ones tagged with this view's id, and loads either a copy of the selected pair or a blank
 * pair. Broker and formula choices come from PairsStrategyCache, and cleanup must be called to
 * remove the cache and manager registrations.
 */
package com.rentazo.fa.view.oe.pairs;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolExchangeReplyListener;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCache;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.PairsStrategyCacheListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.SymbolExchangeRequestListener;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.common.ui.QuickerEditTable;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself with PairsStrategyCache so that broker and formula combo lists are rebuilt
 * whenever the cache reports an update.
 */
public class MonitoredPairPanel extends JPanel
    implements PairsStrategyCacheListener
{
    public static final Logger log = 
        LoggerFactory.getLogger(MonitoredPairPanel.class);

    private final static String CONFIRM_NAME_CHANGE_TITLE = "Confirm Name Change";
    private final static String CONFIRM_DELETE_TITLE = "Delete Pair";
    private final static String SAVE_FAILED_TITLE = " Failed";
    private final static String SAVE_FAILED_MSG_1 = "Sorry, cannot ";
    private final static String SAVE_FAILED_MSG_2 = " the pair.";
    private final static String SAVE_FAILED_MSG_3 = "Please fix the following error(s) and try again: ";

    private final static String NOT_UNIQUE_ERROR = ", if present, must be unique";
    private final static String INVALID_PREFIX_ERROR = "<br> and start with \"#\"";
    private final static String SYMBOLS_MATCH_ERROR = "The two symbols cannot match";
    private final static String LOOKUP_FAILED_ERROR = " does not match a known ";
    private final static String NOT_PRESENT_ERROR = " is required";

    private final static String SAVE = "Save";
    private final static String DELETE = "Delete";
    private final static String RESET = "Clear";
    private final static String ADD = "Add";

    private final static String SYMBOL_COL_1 = "Symbol1";
    private final static String SYMBOL_COL_2 = "Symbol2";

    /**
     * These indices follow the order of defaultColumnNames in the table model, so the two lists
     * must change together.
     */
    private final static int DEST_COL_IDX = 0;
    private final static int EXDEST_COL_IDX = 1;
    private final static int SYMBOL_1_IDX = 2;
    private final static int SYMBOL_2_IDX = 3;
    private final static int NAME_COL_IDX = 4;
    /**
     * Resolves to 5; columns from here on are the handler's attribute columns, which setValueAt
     * refreshes after each write.
     */
    private final static int FIRST_SYNTHETIC_COL_IDX = NAME_COL_IDX + 1;

    private JPanel btnPanel;
    private final JButton btnSave = new JButton(ADD);
    private final JButton btnClear  = new JButton(RESET);
    private final JButton btnDelete = new JButton(DELETE);
    private PairsManagerView mgrView;
    private MonitoredPairTableModel model;
    private MonitoredPairTable table;
    private ComboBoxRenderer destRenderer;
    private ComboBoxRenderer formulaRenderer;

    /**
     * Together these bound how often configureComboBoxColumns waits for an empty broker cache;
     * retryCount counts across every call on this panel, so there are at most three waits in
     * total.
     */
    private int retryLimit = 3;
    private int retryCount = 0;

    public MonitoredPairPanel(final PairsManagerView mgrView)
    {
        this.mgrView = mgrView;

        //--- create our table
        model = new MonitoredPairTableModel(this);
        // The model was built first, and its constructor already called configureComboBoxColumns
        // while table was still null, which is why that method returns early on a null table.
        table = new MonitoredPairTable(model);
        table.setName("table.monitored.pair");
        table.setNextComponent(btnSave);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Row 0 always exists because the model reports exactly one row.
        table.setRowSelectionInterval(0,0);
        // The viewport is sized to show a single row.
        table.setPreferredScrollableViewportSize(new Dimension(300, table.getRowHeight()));
        // The column model exists only now that the table is assigned, so editors and renderers
        // can be attached.
        configureComboBoxColumns();

        //--- create our buttons
        btnSave.setEnabled(false);
        btnDelete.setEnabled(false);
        btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        btnPanel.add(btnSave);
        btnPanel.add(btnClear);
        btnPanel.add(btnDelete);
        btnSave.setName( "monitored.pair.button.save" );
        btnClear.setName( "monitored.pair.button.clear" );
        btnDelete.setName( "monitored.pair.button.delete" );

        //--- 2 rows, 5 columns
        CellConstraints cc = new CellConstraints();
        // Column 1 grows and holds the header and table; columns 3 and 5 hold buttons, with 3dlu
        // gaps between them. Row 1 has the header, Save and Delete, and row 2 has the table and
        // Clear, which spans columns 3 to 5.
        setLayout( new FormLayout(
                "default:grow, 3dlu, default, 3dlu, default",
                "default, default"
        ));
        //--- header
        add( table.getTableHeader(), cc.xy(1, 1) );

        //--- table, save, delete, clear
        add( table, cc.xy( 1, 2 ) );
        add( btnSave, cc.xy( 3, 1 ) );
        add( btnDelete, cc.xy( 5, 1 ) );
        add( btnClear, cc.xyw(3, 2, 3 ) );

        //--- SAVE button clicked
        btnSave.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent evt )
            {
                // Commits any open cell edit so the model holds the latest value before it is
                // validated.
                table.saveAndCloseEditor();
                // Save stays disabled until a later cell edit makes setValueAt re-enable it.
                setSaveEnabled(false);
                // When validation fails, the user sees a dialog listing every error and nothing is
                // sent.
                if ( isEntryValid(true) ) {
                    String oldName = model.getOriginalName();
                    String newName = model.getCurrentPair().getName();
                    // oldName is null for a new pair, because RESET and DELETE clear it, so the
                    // rename warning appears only when an already saved pair's name was changed.
                    if ( (oldName != null) &&
                         (! oldName.equals(newName)) )
                    {
                        StringBuffer sbuf = new StringBuffer();
                        sbuf.append("<html><body>");
                        sbuf.append("Name changes may not take effect completely in other windows<br>"+
                            "where the pair's name has been entered (Quote Watch, Montage, etc.).<br>"+
                            "<br>"+
                            "It may be necesary to re-enter the new name and/or save the layout in "+
                            "those windows.<br></br>"+
                            "Do you want to continue saving these changes?");
                        sbuf.append("</body></html>");
                        int answer = JOptionPane.showConfirmDialog(MonitoredPairPanel.this,
                                sbuf.toString(),CONFIRM_NAME_CHANGE_TITLE,JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
                        if ( answer != JOptionPane.YES_OPTION ) {
                            return;
                        }
                    }
                    // The save is published as an event rather than written directly; isEdit
                    // selects MODIFY for a pair loaded by SELECT and CREATE otherwise.
                    MonitoredPairMgr.throwEvent(
                            model.getCurrentPair(),
                            mgrView.getId(),
                            model.isEdit() ? SyntheticSymbolEvent.Type.MODIFY : SyntheticSymbolEvent.Type.CREATE);
                }
            }} );
        
        //--- DELETE button
        btnDelete.addActionListener(new ActionListener(){
            public void actionPerformed( ActionEvent evt )
            {
                //--- disable the button until another pair is selected on the list
                btnDelete.setEnabled(false);
                // Commits the open edit so the event carries the pair as the user last saw it.
                table.saveAndCloseEditor();
                StringBuffer sbuf = new StringBuffer();
                sbuf.append("<html><body>");
                sbuf.append("Deleting this pair will not delete references to it in "+
                    "other windows<br>where the pair's name has been entered "+
                    "(Quote Watch, Montage, etc.).<br><br>It will be necesary to delete the "+
                    "pair's name from those windows.");
                sbuf.append("</body></html>");
                // The dialog is informational and has no cancel option, so the delete event is
                // always sent once it closes.
                JOptionPane.showMessageDialog(MonitoredPairPanel.this,
                        sbuf.toString(),CONFIRM_DELETE_TITLE,JOptionPane.INFORMATION_MESSAGE);

                // The model handles its own DELETE event and clears the form only if the deleted
                // pair's uuid matches the one being edited.
                MonitoredPairMgr.throwEvent(
                        model.getCurrentPair(),
                        mgrView.getId(),
                        SyntheticSymbolEvent.Type.DELETE);
            }} );

        //--- RESET button
        btnClear.addActionListener( new ActionListener(){
            public void actionPerformed( ActionEvent evt )
            {
                table.saveAndCloseEditor();
                // The button state is reset here, and the model's RESET handler replaces the
                // working pair with a blank one.
                btnDelete.setEnabled(false);
                btnSave.setText(ADD);
                    MonitoredPairMgr.throwEvent(
                        model.getCurrentPair(),
                        mgrView.getId(),
                        SyntheticSymbolEvent.Type.RESET);
            }} );

        PairsStrategyCache.addListener(this);
    }

    /**
     * Installs combo editors and renderers for the broker and formula columns, text editors for
     * the symbol columns, and combos for any column whose popup help returns values. It must run
     * again after every table structure change, because that change rebuilds the table's columns
     * and drops custom editors; resetColumnNames and cacheUpdated both call it for that reason.
     */
    public void configureComboBoxColumns()
    {
        // During model construction the table is not yet assigned.
        if ( table == null ) {
            return;
        }
        Collection<OEFieldDestination> fDests = PairsStrategyCache.getBrokers();
        // Retries only while the broker list is empty and retries remain; after the third retry it
        // continues with an empty broker list.
        if ( (fDests.size() == 0) &&
             (retryCount < retryLimit) )
      {
          //--- broker cache is still empty, retry a limited number of times
          retryCount++;
          try {
              // Blocks the calling thread for one second, and an interruption simply ends the wait
              // early.
              Thread.sleep(1000);
          }
          catch (InterruptedException e1) {
          }

          //--- after sleeping 1 second, try again later
          new InvokeLater(this) {
              public void run() {
                  ((MonitoredPairPanel)getObject()).configureComboBoxColumns();
              };
          }.invoke();
          return;
      }

      // The formula combo starts empty and is filled by the broker combo's item listener once a
      // broker is chosen.
      if ( formulaRenderer == null )
          formulaRenderer = new ComboBoxRenderer();

      // The broker combo and its listener are created only once; later calls at most replace its
      // item model.
      if ( destRenderer == null )
      {
          String[] dests = new String[fDests.size()];
          int i = 0;
          for ( OEField f : fDests )
              dests[i++] = f.getDisplayString();
          destRenderer = new ComboBoxRenderer(dests);
          destRenderer.addItemListener( new ItemListener() {
              public void itemStateChanged(ItemEvent e)
              {
                  // Changing a combo selection also fires DESELECTED for the previous item; only
                  // the newly selected broker refreshes the formula list.
                  if ( e.getStateChange() == ItemEvent.SELECTED )
                  {
                      // The broker is looked up by its display string, and its model names become
                      // the formula choices; a null result leaves the formula list unchanged.
                      Collection<String> exDestCollection = PairsStrategyCache.getModelNames(
                              PairsStrategyCache.getBroker((String)destRenderer.getSelectedItem()));
                      if ( exDestCollection == null )
                      {
                          return;
                      }
                      String[] exDests = new String[exDestCollection.size()];
                      // A presized array lets toArray fill it directly; the new model replaces
                      // every formula item.
                      formulaRenderer.setModel(new DefaultComboBoxModel(exDestCollection.toArray(exDests)));
                  }
              } } );
      }
      else {
          // The broker list is rebuilt only when the broker count differs from the number of items
          // shown, so a change that keeps the same count keeps the old entries.
          if ( fDests.size() != destRenderer.getItemCount() ) {
              String[] dests = new String[fDests.size()];
              int i = 0;
              for ( OEField f : fDests )
                  dests[i++] = f.getDisplayString();
                  destRenderer.setModel( new DefaultComboBoxModel(dests));
          }
      }

      // The same combo instance serves as both the column's renderer and, wrapped in a
      // DefaultCellEditor, its editor.
      TableColumn col = table.getColumnModel().getColumn(DEST_COL_IDX);
      col.setCellEditor( new DefaultCellEditor(destRenderer) );
      col.setCellRenderer(destRenderer);

      col = table.getColumnModel().getColumn(EXDEST_COL_IDX);
      col.setCellEditor( new DefaultCellEditor(formulaRenderer) );
      col.setCellRenderer(formulaRenderer);
      
      //--- custom text editors for the symbol columns
      col = table.getColumnModel().getColumn(SYMBOL_1_IDX);
      col.setCellEditor( new SymbolCellEditor() );
      col = table.getColumnModel().getColumn(SYMBOL_2_IDX);
      col.setCellEditor( new SymbolCellEditor() );
      
      // Begins at the Symbol1 column, so the symbol columns and every attribute column are offered
      // to getPopupHelp. Any column for which the handler returns values switches to a combo,
      // replacing the symbol text editor set just above.
      int i = 2; //-- start with Symbol1 and continue
      while( i < table.getColumnModel().getColumnCount() )
      {
          String[] items = table.getPopupHelp(0,i);
          if ( items != null )
          {
              col = table.getColumnModel().getColumn(i);
              ComboBoxRenderer renderer = new ComboBoxRenderer(items);
              col.setCellEditor(new DefaultCellEditor(renderer));
              col.setCellRenderer(renderer);
          }
          i++;
      }
    }

    /**
     * Collects every problem rather than stopping at the first, and returns true only when none
     * are found. For example, a pair with an empty broker and both symbols "AB" gives "Broker is
     * required", a formula error and "The two symbols cannot match".
     */
    public boolean isEntryValid(boolean notifyUser)
    {
        MonitoredPair mPair = model.getCurrentPair();
        ArrayList<String> errors = new ArrayList<String>();
        if ( (mPair.getDest() == null) || (mPair.getDest().length() == 0) )
        {
            errors.add("Broker" + NOT_PRESENT_ERROR);
        }
        else
        {
            // The broker is matched by its display string against the cache.
            if (PairsStrategyCache.getBroker(mPair.getDest()) == null)
                errors.add("Broker" + LOOKUP_FAILED_ERROR + "Broker");
        }

        if ( (mPair.getExDest() == null) || (mPair.getExDest().length() == 0) )
        {
            errors.add("Formula" + NOT_PRESENT_ERROR);
        }
        else
        {
            // The formula is checked against the classes of the pair's chosen broker, not against
            // all brokers.
            if (PairsStrategyCache.getClass(PairsStrategyCache.getBroker(mPair.getDest()), mPair.getExDest()) == null)
                errors.add("Formula" + LOOKUP_FAILED_ERROR + "Formula");
        }

        boolean sym1Present = true;
        boolean sym2Present = true;
        if ( (mPair.getSymbol1() == null) || (mPair.getSymbol1().length() == 0) )
        {
            errors.add("Symbol1" + NOT_PRESENT_ERROR);
            sym1Present = false;
        }

        if ( (mPair.getSymbol2() == null) || (mPair.getSymbol2().length() == 0) )
        {
            errors.add("Symbol2" + NOT_PRESENT_ERROR);
            sym2Present = false;
        }

        // The match check runs only when both symbols are present, so empty symbols are not
        // reported twice; the comparison is case-sensitive.
        if ( sym1Present &&
             sym2Present &&
             mPair.getSymbol1().equals(mPair.getSymbol2()) )
        {
            errors.add(SYMBOLS_MATCH_ERROR);
        }

        if ( (mPair.getName() == null) || 
             (mPair.getName().length() == 0) )
        {
            errors.add("Name" + NOT_PRESENT_ERROR);
        }
        else {
            // MonitoredPairMgr decides both uniqueness and the "#" prefix, so a single combined
            // message covers both.
            if ( ! MonitoredPairMgr.isNameValid(mPair) )
                errors.add("Name" + NOT_UNIQUE_ERROR + INVALID_PREFIX_ERROR);
        }

        if ( errors.size() > 0 )
        {
            if ( notifyUser )
            {
                StringBuffer sbuf = new StringBuffer();
                sbuf.append("<html><body>");
        
                // The current button label becomes part of the text, giving "Sorry, cannot Save
                // the pair." with the title "Save Failed", or the same with "Add".
                sbuf.append( SAVE_FAILED_MSG_1 +
                             btnSave.getText() +
                             SAVE_FAILED_MSG_2 + "<br>" );
                sbuf.append( SAVE_FAILED_MSG_3 + "<br>" );

                sbuf.append("<ul>");
                for ( String s : errors )
                    sbuf.append( "<li>" + s );
                sbuf.append("</ul>");
                sbuf.append("</body></html>");

                JOptionPane.showMessageDialog(this,
                   sbuf.toString(), btnSave.getText() + SAVE_FAILED_TITLE,
                       JOptionPane.ERROR_MESSAGE);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Puts the buttons into edit mode. It runs when a pair is selected, and also when some other
     * pair was deleted while this one stayed loaded.
     */
    public void select()
    {
        btnDelete.setEnabled(true);
        btnSave.setText(SAVE);
        btnPanel.repaint();
    }

    /**
     * Called with false after Save is clicked, and by setValueAt with the result of silent
     * validation.
     */
    public void setSaveEnabled(boolean b)
    {
        btnSave.setEnabled(b);
    }

    /**
     * Cache callback: rebuilds the broker and formula lists from the current cache contents.
     */
    public void cacheUpdated()
    {
        configureComboBoxColumns();
    }

    /**
     * A one-row editing table whose popup help supplies the type-ahead lists and combo items for
     * each column.
     */
    class MonitoredPairTable extends QuickerEditTable
    {
        public MonitoredPairTable(TableModel model)
        {
            super(model,true);
        }

        /**
         * Returns the allowed values for a cell, or null when the column takes free text.
         */
        protected String[] getPopupHelp(int row, int column)
        {
            switch ( column ) {
                case DEST_COL_IDX:
                    // The broker list is rebuilt from the cache on every call, so it always
                    // reflects the current cache.
                    Collection<OEFieldDestination> fDests = PairsStrategyCache.getBrokers();
                    String[] dests = null;
                    dests = new String[fDests.size()];
                    int i = 0;
                    for ( OEField f : fDests )
                        dests[i++] = f.getDisplayString();
                    return dests;

                case EXDEST_COL_IDX:
                    // Formula choices depend on the broker in the same row; the result is null
                    // when no broker is set or the cache has no models for it.
                    Object v = getModel().getValueAt(row, DEST_COL_IDX);
                    if ( v == null )
                        return null;
                    Collection<String> exDestCollection = PairsStrategyCache.getModelNames(
                            PairsStrategyCache.getBroker(v.toString()));
                    if ( exDestCollection == null )
                        return null;

                    String[] exDests = new String[exDestCollection.size()];
                    exDestCollection.toArray(exDests);
                    return exDests;

                default:
                    String[] items = null;
                    // Every other column asks the current pair's handler for values under that
                    // column's name; without a handler the column stays free text.
                    if ( MonitoredPairPanel.this.model.getCurrentPair().getHandler() != null )
                    {
                        items = MonitoredPairPanel.this.model.getCurrentPair().getHandler().getSyntheticSymbolAttributeValues(
                                getColumnName(column));
                    }
                    return items;
            }
        }

        /**
         * The row height only ever grows: it becomes three pixels less than a button's preferred
         * height in the new font. For example, a 26-pixel button raises a 20-pixel row to 23 and
         * leaves a 24-pixel row as it is.
         */
        public void setFont(Font font)
        {
            super.setFont(font);
            JButton dummyButton = new JButton("ABC");
            dummyButton.setFont(font);
            Dimension dim = dummyButton.getPreferredSize();
            if ( (dim != null) &&
                 (dim.height - 3) > getRowHeight() )
                setRowHeight(dim.height - 3);
        }
    }

    /**
     * Without these removals the cache and the manager keep referring to this panel and its model
     * after the view closes.
     */
    public void cleanup()
    {
        PairsStrategyCache.removeListener(this);
        MonitoredPairMgr.removeChangeListener(model);
    }
    
    public PairsManagerView getMgrView()
    {
        return mgrView;
    }

    /**
     * This panel stores no layout state, and loadLayout below likewise reads none.
     */
    public void saveLayout( String key, SettingsData layout )
    {
    }

    public void loadLayout( String key, SettingsData layout )
    {
    }
    
    /**
     * Exposes the table to the enclosing view.
     */
    public QuickerEditTable getTable()
    {
        return table;
    }

    /**
     * A single-row model over one working MonitoredPair. Its column list is the five fixed columns
     * plus the attribute names of the pair's handler, and it is rebuilt whenever the handler
     * changes.
     */
    class MonitoredPairTableModel extends DefaultTableModel
        implements ChangeListener,
                   NSymbolChangedListener,
                   SymbolExchangeReplyListener
    {
        /**
         * The order must match the *_IDX constants in the panel.
         */
        private String[] defaultColumnNames = { "Broker", "Formula", SYMBOL_COL_1, "Symbol2", "Name" };
        private final List<String> columnNames = new ArrayList<String>();
        /**
         * Starts blank; a SELECT event replaces it with a copy of the chosen pair, and RESET or a
         * matching DELETE replaces it with a new blank pair.
         */
        private MonitoredPair mPair = new MonitoredPair();
        private final MonitoredPairPanel panel;
        /**
         * Set only by SELECT, and decides whether Save sends MODIFY or CREATE.
         */
        private boolean isEdit = false;
        private String prevName; //--- used to warn when the name of an already saved pair changes

        public MonitoredPairTableModel( MonitoredPairPanel panel )
        {
            this.panel = panel;
            resetColumnNames();
            // The registration is removed by the panel's cleanup method.
            MonitoredPairMgr.addChangeListener( this );
        }

        public String getColumnName( int column )
        {
            return columnNames.get(column);
        }

        /**
         * A linear search by exact name that returns -1 when the column is absent.
         */
        public int getColumnIndex( String columnName ) {
            for ( int i = 0; i < columnNames.size(); i++ ) {
                if ( columnNames.get(i).equals(columnName) )
                    return(i);
            }
            return -1;
        }

        public Class<?> getColumnClass( int column )
        {
            return super.getColumnClass( column );
        }

        public int getColumnCount()
        {
            // DefaultTableModel's constructor calls the overridden count methods before this
            // class's field initializers have run, so columnNames can still be null at that point.
            return columnNames == null ? 0 : columnNames.size();
        }

        public int getRowCount()
        {
            // The model always edits exactly one pair.
            return 1;
        }
        
        public boolean isCellEditable( int row, int col )
        {
            // Attribute columns that the pair actually has defer to the handler; fixed columns and
            // missing attributes are always editable.
            if ( (mPair.getHandler() != null) &&
                 (mPair.getAttribute(getColumnName(col)) != null) )
            {
                return mPair.getHandler().isAttributeEditable(mPair, getColumnName(col));
            } else {
                return true;
            }
        }
        
        public Object getValueAt( int row, int column )
        {
            // With no pair present, every cell shows a single space.
            if ( mPair != null ) {
                return mPair.getValueForColumn(getColumnName(column));
            }
            else
                return " ";
        }

        /**
         * Runs in a fixed order: normalise or resolve the value for its column, write it to the
         * pair, refresh the attribute cells, re-associate the handler after a broker or formula
         * change, update the default name after a symbol change, and finally recompute whether
         * Save is enabled.
         */
        public void setValueAt( Object value, int row, int column )
        {
            boolean isSaveEnabled = true;
            if ( mPair != null )
            {
                // These values are captured before the write so that the no-change checks and the
                // default-name decision see the pair's previous state.
                String prevSymbol1 = mPair.getSymbol1();
                String prevSymbol2 = mPair.getSymbol2();
                String prevName = mPair.getName();
                Object oldValue = getValueAt(row,column);

                switch ( column ) {
                case DEST_COL_IDX:
                case EXDEST_COL_IDX:
                    // Text typed into the broker or formula cell is replaced by the type-ahead
                    // match from that column's popup list.
                    value = panel.table.getTypeAheadValue(value,
                            panel.table.convertRowIndexToView(row),
                            panel.table.convertColumnIndexToView(column),
                            true, false);
                    break;

                case SYMBOL_1_IDX:

                    //--- if the value hasn't changed, do nothing
                    if ( (value != null) &&
                         (prevSymbol1 != null) &&
                         (value.toString().compareTo(prevSymbol1) == 0) )
                          break;
                    // Clears leg 0's subscribe string before resolving it. Resolution can finish
                    // later, through the exchange request listener, and passing index 1 lets
                    // updateItem subtract one to reach leg 0.
                    mPair.setSymbolSubscribeString(0, "");
                    //--- the resolved subscribe string is stored through updateItem
                    resolveSymbolConflict(1, value.toString());
                    break;
                    
                case SYMBOL_2_IDX:

                    //--- if the value hasn't changed, do nothing
                    if ( (value != null) &&
                         (prevSymbol2 != null) &&
                         (value.toString().compareTo(prevSymbol2) == 0) )
                          break;

                    // Same as Symbol1, but for leg 1, using index 2.
                    mPair.setSymbolSubscribeString(1, "");
                    //--- the resolved subscribe string is stored through updateItem
                    resolveSymbolConflict(2, value.toString());
                    break;
                    
                default:
                    break;
                }

                //--- the following will throw an exception if invalid data is
                //    entered
                String colName = getColumnName(column);
                try {
                    // The pair rejects bad data with IllegalArgumentException; on failure the
                    // method returns before Save is recomputed.
                    mPair.setValueForColumn( value, colName);
                    // Attribute values may depend on the edited cell, so every attribute cell
                    // except the one just edited is repainted.
                    for ( int c = FIRST_SYNTHETIC_COL_IDX; c < getColumnCount(); c++  )
                    {
                        if ( c != column  )
                              fireTableCellUpdated(row, c);
                    }
                }
                catch ( IllegalArgumentException iae )
                {
                    // The error dialog is shown later by a timer task rather than inside this
                    // editing call.
                    new NotifyInvalidCellDataTask( panel, colName, value.toString(), iae.getMessage());
                    return;
                }

                //--- re-associate with synthetic handling module for new broker/strategy
                if ( column == DEST_COL_IDX )
                {
                    // A broker change drops the old attributes and handler. The formula is kept if
                    // the new broker lists it, and otherwise becomes the first listed formula; for
                    // example, "X" under a broker offering "Y" and "Z" becomes "Y". Then the
                    // handler is re-associated and the columns are rebuilt.
                    if ( ! Util.equals(oldValue, value) )
                    {
                        mPair.clearAttributes();
                        mPair.setHandler(null);
                        String formula = (String) getValueAt(row, EXDEST_COL_IDX);
						//--- fall back to the renderer's first formula if the current one isn't listed
                        boolean isMatch = false; 
                        // formulaRenderer already holds the new broker's formulas, because its
                        // items were replaced when the broker combo changed its selection.
                        for(int i=0; i < panel.formulaRenderer.getItemCount(); ++i) {
							if (panel.formulaRenderer.getItemAt(i).toString().equals(formula)) {
								isMatch = true;
								break;
							}
						}
						if (!isMatch) {
							formula = (String) panel.formulaRenderer.getItemAt(0);
						}
						mPair.setExDest(formula);
                        mPair.associateHandler(true);
                        resetColumnNames();
                    }
                }
                else if ( column == EXDEST_COL_IDX )
                {
                    // A formula change rebuilds the handler and columns only when a broker is also
                    // set.
                    if ( (oldValue == null) || (! oldValue.equals(value)) )
                    {
                        Object o = getValueAt(row, DEST_COL_IDX);
                        if ( o != null )
                        {
                            mPair.clearAttributes();
                            mPair.setHandler(null);
                            mPair.associateHandler(true);
                            resetColumnNames();
                        }
                    }
                } else if (colName.equals(SYMBOL_COL_1) ||
                        colName.equals(SYMBOL_COL_2)) {
                    // Update name as user alters symbol(s) if possible
                    if ( MonitoredPairMgr.canSetNewDefaultName(
                            prevSymbol1, prevSymbol2, prevName) )
                    {
                        mPair.setName(null);
                        String defaultName = MonitoredPairMgr.getDefaultName(mPair);
                        if ( defaultName != null ) {
                            mPair.setName(defaultName);
                            fireTableCellUpdated(row, getColumnIndex("Name"));
                        }
                    }
                }
                // isSaveEnabled is still true at this point, so Save simply follows the silent
                // validation result.
                if ( isSaveEnabled == true )
                    isSaveEnabled = panel.isEntryValid(false);
                panel.setSaveEnabled(isSaveEnabled);
            }
        }
        
        /**
         * Rebuilds the column list and fires a structure change. That change discards custom
         * editors and renderers, so configureComboBoxColumns must be called after it.
         */
        private void resetColumnNames()
        {
            columnNames.clear();
            for ( String s : defaultColumnNames )
                columnNames.add(s);
            if ( mPair.getHandler() != null ) {
                String[] atts = mPair.getHandler().getSyntheticSymbolAttributeNames();
                if ( atts != null )
                    for ( String s : atts )
                        columnNames.add(s);
            }

            fireTableStructureChanged();
            panel.configureComboBoxColumns();
        }
        
        /**
         * Receives every manager event, and acts only on SyntheticSymbolEvent sources whose owner
         * id matches this panel's view.
         */
        public void stateChanged( ChangeEvent evt )
        {
            if ( !(evt.getSource() instanceof SyntheticSymbolEvent) ) {
                MonitoredPairListView.log.error(
                        "Unexpected change event received, expecting MonitoredPair, received: " +
                    evt.getSource().getClass().getCanonicalName() );
                return;
            }
                SyntheticSymbolEvent mpe = (SyntheticSymbolEvent)evt.getSource();
                // Ignore events from other editors
                if (mpe.getOwnerId() != panel.getMgrView().getId()) {
                    return;
                }

                // SELECT loads a pair for editing and switches the panel into edit mode.
                if (mpe.typeEquals(SyntheticSymbolEvent.Type.SELECT))
                {
                    panel.table.saveAndCloseEditor();
                    panel.select();
                    isEdit = true;
                    mPair = (MonitoredPair) mpe.getSyntheticSymbol();
                    ArrayList<String> errors = new ArrayList<String>();
                    // A round trip through XML gives an independent copy, so edits do not touch
                    // the stored pair until Save sends MODIFY; any copy errors are only printed.
                    mPair = MonitoredPair.fromXML(mPair.toXML(errors),errors);
                    if ( errors.size() > 0 )
                    {
                        System.out.println("errors copying monitored pair for edit:");
                        for(String err : errors)
                        {
                            System.out.println(err);
                        }
                    }
                    mPair.associateHandler(false);
                    // The loaded name is kept so that Save can warn when it changes.
                    prevName = mPair.getName();
                    resetColumnNames();
                    panel.table.setRowSelectionInterval(0,0);
                }
                else if ( mpe.typeEquals(SyntheticSymbolEvent.Type.RESET) ||
                          mpe.typeEquals(SyntheticSymbolEvent.Type.DELETE) ) // DELETE only applies to the pair being displayed
                {
                    if ( mpe.typeEquals(SyntheticSymbolEvent.Type.DELETE) )
                    {
                        MonitoredPair deletedPair = (MonitoredPair) mpe.getSyntheticSymbol();
                        // When a different pair was deleted, the loaded pair stays and only the
                        // edit-mode buttons are restored.
                        if ( ! deletedPair.getUuid().equals(mPair.getUuid()) )
                        {
                            panel.select();
                            return;
                        }
                    }
                    // Any open editor is closed before the pair is replaced, so a stale edit is
                    // not applied to the new blank pair.
                    panel.table.saveAndCloseEditor();
                    isEdit = false;
                    prevName = null;
                    panel.btnSave.setText(ADD);
                    panel.setSaveEnabled(false);
                    mPair = new MonitoredPair();
                    resetColumnNames();
                    panel.table.setRowSelectionInterval(0,0);
                }
        }

        public MonitoredPair getCurrentPair()
        {
            return mPair;
        }

        public boolean isEdit()
        {
            return isEdit;
        }

        public String getOriginalName()
        {
            return prevName;
        }
        
        /**
         * Stores a symbol's subscribe string, first giving a symbol without an exchange a default
         * exchange taken from the user's symbol-conflict settings. If the feature is on and no
         * default is found, it asks the server for the symbol's exchanges and lets the reply
         * listener finish through updateItem.
         */
        public void resolveSymbolConflict( int index, 
                                              String newSubscribeSymbol ){

            //--- if we've already cleared the symbol, do nothing
            if ( (newSubscribeSymbol == null) ||
                 (newSubscribeSymbol.length() == 0) )
                return;

            // Returns early for an empty or null symbol, so clearing a symbol cell leaves its
            // subscribe string empty.
            Log.mkt(this, "subscribing to: %s", newSubscribeSymbol);
            SymbologyInfo subscribedSymbologyInfo = new SymbologyInfo(newSubscribeSymbol);

            String exchangeStr = subscribedSymbologyInfo.getExchangeCode();
            boolean foundDefaultExchange = false;
            boolean symbolConflictEnabled = false;
            if ( (exchangeStr == null) || (exchangeStr.length() == 0) )
            {
                SettingsCollection settingsCollection =
                    UserData.getMasterUser().getSettingsCollection(0);

                SettingsData settingsData = settingsCollection.get("SYMBOL_CONFLICTS_SETTINGS");
                if ( settingsData != null )
                    symbolConflictEnabled = settingsData.getBoolean("FeatureEnabled", false);

                settingsData = settingsCollection.get("SYMBOL_CONFLICTS_DATA");
                if ( (symbolConflictEnabled == true) &&
                     (settingsData != null) )
                {
                    int symbolCount = settingsData.getInt("SymbolCount", 0);
                    for ( int i = 0; i < symbolCount; i++ )
                    {
                        // Entries are named Symbol_0 up to SymbolCount minus one, each holding
                        // "symbol,exchange"; for example, "ABC,N" gives the symbol "ABC" and the
                        // default exchange "N".
                        String symbolExchStr = settingsData.get("Symbol_" + i, "");
                        int commaIndex = symbolExchStr.indexOf(',');
                        String symbolStr = symbolExchStr.substring(0, commaIndex);
                        // The entry's symbol part is compared with the parsed symbol's display
                        // string, not with the raw text that was typed.
                        if (subscribedSymbologyInfo.getDisplayString().equals(symbolStr))
                        {
                            String defaultExchangeStr = symbolExchStr.substring(commaIndex + 1);
                            newSubscribeSymbol = SymbologyInfo.addExchangeToPipedSymbolString(newSubscribeSymbol,
                                    defaultExchangeStr);
                            foundDefaultExchange = true;
                            break;
                        }
                    }
                }
            }
            
            // The string is stored directly when it already names an exchange, is an option, has
            // just received a default exchange, when the feature is off, or when the
            // dontCheckMultipleExchanges system property is true.
            if ( ((exchangeStr != null) && (exchangeStr.length() > 0)) ||
                 subscribedSymbologyInfo.isOption() || // skip for option symbol
                 foundDefaultExchange ||
                 (symbolConflictEnabled == false) ||
                 (Boolean.getBoolean("dontCheckMultipleExchanges")))
            {
                updateItem(newSubscribeSymbol, index);
            }
            else
            {
                // Asynchronous request: the leg index travels with it as the pass-through value
                // that updateItem later reads.
                UserData.getMasterUser().getCurrentServerConnection().sendSymbolExchangeListRequest(
                        subscribedSymbologyInfo.getSubscribedString(),
                        new SymbolExchangeRequestListener(panel, 0, subscribedSymbologyInfo, Integer.valueOf(index),
                                this));
            }
        }

        public int getChangeTypeMask()
        {
            return 25;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo,
                NSymbolChangedEvent event)
        {
        }

        /**
         * Converts the 1-based index passed through to a 0-based leg and stores the resolved
         * string; nulls or a non-Integer value are ignored, and the method always returns false.
         */
        public boolean updateItem(String updatedSymbol, Object passThruParams)
        {
            if ( (updatedSymbol != null) &&
                 (passThruParams != null) && 
                 (passThruParams instanceof Integer)) 
            {
                int index = (Integer)passThruParams - 1;
                System.out.println("leg: " + index + ", resolved symbol subscribe string " + updatedSymbol);
                mPair.setSymbolSubscribeString(index, updatedSymbol);
            }
            return false;
        }
    }

    /**
     * Shows a cell-validation error after a 50 ms delay, using its own Timer that it schedules at
     * construction.
     */
    class NotifyInvalidCellDataTask extends TimerTask
    {
        JPanel panel;
        String colName;
        String value;
        String msg;
        Timer t;

        public NotifyInvalidCellDataTask( JPanel panel, String colName, String value, String msg )
        {
            this.panel = panel;
            this.colName = colName;
            this.value = value;
            this.msg = msg;
            t = new Timer();
            t.schedule(this,50);
        }
        public void run()
        {
            // The dialog is posted through InvokeLater from the timer thread, and the timer is
            // then cancelled so that its thread ends.
            new InvokeLater(msg) {
              public void run() {
                  JOptionPane.showMessageDialog(panel,
                      String.format("%s cannot accept a value of \"%s\"%n%s",colName,value,msg),
                      "Entry Not Valid", JOptionPane.ERROR_MESSAGE);
              };
          }.invoke();
            t.cancel();
        }
    }

    /**
     * One combo box acts as both renderer and editor component; rendering a cell selects that
     * cell's value in the shared combo.
     */
    class ComboBoxRenderer extends JComboBox implements TableCellRenderer
    {
        public ComboBoxRenderer() {}

        public ComboBoxRenderer( Object[] items )
        {
            super(items);
        }

        public Component getTableCellRendererComponent( JTable table,
                Object value, boolean isSelected, boolean hasFocus,
                int row, int column )
        {
            // Select the current value
            setSelectedItem(value);
            return this;
        }
    }

    /**
     * A text editor for symbol cells that starts editing on a single click and draws no border.
     */
    class SymbolCellEditor extends DefaultCellEditor
    {
        public SymbolCellEditor()
        {
            super( new NTextField() );
            setClickCountToStart(1);
            Component comp = getComponent();
            ((NTextField)comp).setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
        }
    }
}
