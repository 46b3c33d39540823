/*
 * Shows the pairs held by MonitoredPairMgr in a sortable, single-selection table inside a
 * non-modal dialog, and lets the user duplicate, rename or delete them. Each row is a PairsWrapper
 * whose equality rests only on the pair's uuid, so rows are found, replaced and removed by uuid
 * rather than by name. User actions change the table first and then report to the manager with
 * this dialog's id. Manager change events are moved onto the Swing event thread, and events this
 * dialog caused itself are told apart by that id. Closing disposes the dialog and then hands the
 * selected pair, or null, to the callback.
 */
package com.rentazo.fa.view.oe.pairsNew;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPair;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ArrayListTableModel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Constructed with the ticket that opened it and a callback for the close buttons. It serves as
 * its own drag source for pair names and its own manager change listener.
 */
public class PairsManagerDialog extends NDialog implements DragGestureListener, DragSourceListener, ChangeListener 
{
    private static final String DELETE_PAIR = "Delete Pair   {0}";
    private static final String DELETE_CONFIRM = "Delete?";
    private static final String ARE_YOU_SURE = "Are you sure?";

    private static final String COPY_BUTTON = "Duplicate Pair";
    private static final String DELETE_BUTTON = "Delete Pair";
    private static final String RENAME_BUTTON = "Rename Pair";
    private static final String CLOSE_BUTTON = "Close Pair Manager";
    private static final String CLOSE_LOAD_BUTTON = "Close and Load Selected Pair";

    private static final String HEADER_SYMBOL = "Pair Symbol";
    private static final String HEADER_LEGS = "Leg Symbols";
    private static final String HEADER_DEST = "Destination";
    private static final String HEADER_STRATEGY = "Strategy";
    private static final String HEADER_DESC = "Strategy Formula Parameters";

    private static final String PROPERTY_SYMBOL = "Name";
    private static final String PROPERTY_LEGS = "Symbols";
    private static final String PROPERTY_DEST = "Broker";
    private static final String PROPERTY_STRATEGY = "Formula";
    private static final String PROPERTY_DESC = "Description";

    private PairsTableModel model;
    private PairsTable table;
    private DragSource dragSource;
    private CellConstraints cell = new CellConstraints();
    private JPanel sideButtonPanel = new JPanel();
    private JPanel mainPanel = null;
    private JButton copyButton = new JButton(COPY_BUTTON);
    private JButton deleteButton = new JButton(DELETE_BUTTON);
    private JButton renameButton = new JButton(RENAME_BUTTON);
    private JButton closeButton = new JButton(CLOSE_BUTTON);
    private JButton closeAndLoadButton = new JButton(CLOSE_LOAD_BUTTON);

    private PairsTicket pairsTicket = null;
    private RequestCompleteListener<MonitoredPair> callback = null;

    /**
     * Guards dispose so cleanup and the superclass dispose run once, even if dispose is called
     * again from a button and the window close.
     */
    private AtomicBoolean isDisposed = new AtomicBoolean(false);

    /**
     * The order of steps matters: initComponents creates the model and table, loadTableData fills
     * the model, and updateButtonState reads both the table selection and pairsTicket, which must
     * already be set.
     */
    public PairsManagerDialog(PairsTicket parent, RequestCompleteListener<MonitoredPair> listener) 
    {
	super(parent, "Pair Symbol Manager", false);

	pairsTicket = parent;
	callback = listener;

	initComponents();
	loadTableData();
	addListeners();
	updateButtonState();

	getContentPane().setLayout(new BorderLayout());
	getContentPane().add(mainPanel, BorderLayout.CENTER);

	View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());

	NSwingUtils.initColumnWidths(table, 50, 300);

	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	setResizable(true);
	pack();

	// make sure the size window is large enough to show all columns and the side buttons
	Dimension dim = getSize();
	int width = ColumnInfo.getDefaultWidthsTotal() + sideButtonPanel.getPreferredSize().width + 40;
	if (width > dim.width)
	{
	    dim.width = width;
	    setSize(dim);
	}

	setDefaultLocation(parent);
    }

    public void dispose()
    {
	// compareAndSet lets only the first caller through, so a second dispose does nothing.
	if (isDisposed.compareAndSet(false, true))
	{
	    setVisible(false);
	    cleanup();
	    super.dispose();
	}
    }

    /**
     * Disposes every row wrapper, then unregisters from the manager and drops the callback and
     * ticket. The close actions read the callback before calling dispose because of this.
     */
    private void cleanup()
    {
	if (model != null)
	{
	    // The rows are copied out into a new list before each wrapper is disposed.
	    ArrayList<PairsWrapper> wrappers = new ArrayList<PairsWrapper>();
	    model.getObjectList(wrappers);
	    for (PairsWrapper row : wrappers)
		row.dispose();

	    model = null;
	}
	MonitoredPairMgr.removeChangeListener(this);
	callback = null;
	pairsTicket = null;
    }

    /**
     * The table sits in column 1 and grows. The side buttons sit in column 2, with the spare
     * vertical space split 25/75 above and below them. The bottom button bar spans both columns.
     */
    private void initComponents() 
    {
	JComponent tableComp = initTable();

	sideButtonPanel.setLayout(new FormLayout(
		"4dlu, fill:default, 4dlu", "5dlu:grow(25), default, 3dlu, default, 3dlu, default, 3dlu, default, 5dlu:grow(75)"));
	sideButtonPanel.add(copyButton,				cell.xy(2, 2));
	sideButtonPanel.add(deleteButton,			cell.xy(2, 4));
	sideButtonPanel.add(renameButton,			cell.xy(2, 6));
	sideButtonPanel.setBorder(ViewDefaults.getTitleBorder(""));

	LAFButtonbarPanel buttonPanel = new LAFButtonbarPanel(
		new FormLayout(
			"5dlu:grow, default, 6dlu, default, 6dlu, default", 
			"2dlu, default, 2dlu"));
	buttonPanel.add(closeAndLoadButton,			cell.xy(2, 2));
	buttonPanel.add(closeButton,				cell.xy(4, 2));

	mainPanel = new JPanel(
		new FormLayout(
			"fill:[100dlu,default]:grow, default", 
			"fill:default:grow, default"));
	mainPanel.add(tableComp,		cell.xy(1, 1));
	mainPanel.add(sideButtonPanel,		cell.xy(2, 1));
	mainPanel.add(buttonPanel,		cell.xyw(1, 2, 2));

	setComponentNames();
    }

    private void setComponentNames()
    {
	table.setName("table.monitored.pairs");
	copyButton.setName("button.copy");
	deleteButton.setName("button.delete");
    }

    /**
     * Must run before anything else touches model or table, since both are created here.
     */
    private JComponent initTable()
    {
	model = new PairsTableModel();
	table = new PairsTable(model);
	model.initColumnWidths(table);

	JScrollPane scrollPane = new JScrollPane(table);
	scrollPane.getViewport().setBackground(LAFSettings.getColorScheme().getBackgroundColor());

	if (LAFSettings.isNimbusLookAndFeel())
	    scrollPane.setBorder(BorderFactory.createLineBorder(LAFSettings.getWindowBorderColor()));

	return scrollPane;
    }

    private void addListeners()
    {
	// The gesture recognizer calls dragGestureRecognized, which starts a copy drag carrying the
	// selected pair's name as text.
	table.setDragEnabled(true);
	dragSource = new DragSource();
	dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_COPY, this);

	// This handler only delegates to the default createTransferable.
	table.setTransferHandler(new TransferHandler()
	{
	    protected Transferable createTransferable(JComponent c)
	    {
		return super.createTransferable(c);
	    }
	});

	table.getSelectionModel().addListSelectionListener(evt ->
	{
	    // Intermediate selection events during a mouse drag are skipped, so button state is
	    // updated once the selection settles.
	    if (evt.getValueIsAdjusting())
		return;
	    handleSelectionChanged();
	});
	
	copyButton.addActionListener( evt -> copyAction() );
	deleteButton.addActionListener( evt -> deleteAction() );
	renameButton.addActionListener( evt -> renameAction() );
	closeButton.addActionListener( evt -> closeAction() );
	closeAndLoadButton.addActionListener( evt -> closeLoadAction() );
	
	// From here on stateChanged receives the manager's events until cleanup removes the listener.
	MonitoredPairMgr.addChangeListener(this);
    }

    private void handleSelectionChanged()
    {
	updateButtonState();
    }
    
    /**
     * Builds one wrapper per managed pair and sorts them by name before handing the list to the
     * model. Header clicks can re-sort the view afterwards.
     */
    private void loadTableData()
    {
	ArrayList<PairsWrapper> wrappers = new ArrayList<PairsWrapper>();
	List<MonitoredPair> list = MonitoredPairMgr.getPairsList();
	for (MonitoredPair mpair : list)
	{
	    PairsWrapper wrapper = new PairsWrapper(mpair);
	    wrappers.add(wrapper);
	}
	Collections.sort(wrappers, new PairsWrapperComparator());
	model.setObjectList(wrappers);
    }
    
    /**
     * Orders null wrappers first, then compares the "Name" column values with StringComparator.
     */
    private class PairsWrapperComparator implements Comparator<PairsWrapper>
    {
	StringComparator stringComparator = new StringComparator();
	
	public int compare(PairsWrapper o1, PairsWrapper o2)
	{
	    if (o1 == null)
		return (o2 == null) ? 0 : -1;
	    else if (o2 == null)
		return 1;
	    String s1 = (String)o1.getPropertyValue(PROPERTY_SYMBOL);
	    String s2 = (String)o2.getPropertyValue(PROPERTY_SYMBOL);
	    return stringComparator.compare(s1, s2);
	}
    }

    /**
     * Used as the owner id passed to the manager, so events carrying this id are known to come
     * from this dialog's own actions.
     */
    public int getPairsViewId()
    {
	return hashCode();
    }

    public MonitoredPair getSelectedPair()
    {
	PairsWrapper pairsRow = getSelectedPairsRow();
	if (pairsRow != null)
	    return pairsRow.getMonitoredPair();
	return null;
    }
    
    /**
     * Called by the manager. Any source other than a SyntheticSymbolEvent is logged and ignored.
     * Market update and select events are dropped here, and every other type is queued to the
     * event thread for the private overload.
     */
    public void stateChanged(ChangeEvent evt)
    {		
	if (!(evt.getSource() instanceof SyntheticSymbolEvent))
	{
	    print("Unexpected change event received, expecting SyntheticSymbolEvent, received: " + evt.getSource().getClass().getCanonicalName());
	    return;
	}
	
	// use invokeLater() to make sure the code below runs in the EDT - note that we want to exclude select and market data events
	// so that those tasks are not shifted to EDT
	final SyntheticSymbolEvent event = (SyntheticSymbolEvent)evt.getSource();
	if (! event.typeEquals(SyntheticSymbolEvent.Type.MKT_UPDATE) && ! event.typeEquals(SyntheticSymbolEvent.Type.SELECT))
	    SwingUtilities.invokeLater(() -> stateChanged(event) );
    }
    
    /**
     * A RESET owned by this dialog clears the selection. CREATE and MODIFY add or replace the row
     * whose uuid matches and select it; an event for a pair already in the table, such as one this
     * dialog just added, replaces its row rather than adding a second. DELETE from another owner
     * removes the matching row. Only pairs whose isPairsHandlerXML is true are handled.
     */
    private void stateChanged(SyntheticSymbolEvent event)
    {
	if (event.getOwnerId() == getPairsViewId() && event.typeEquals(SyntheticSymbolEvent.Type.RESET))
	{
	    // clear table selection situation
	    table.clearSelection();
	}
	
	else if (event.typeEquals(SyntheticSymbolEvent.Type.CREATE) || event.typeEquals(SyntheticSymbolEvent.Type.MODIFY))
	{
	    MonitoredPair pair = (MonitoredPair)event.getSyntheticSymbol();
	    if (pair.isPairsHandlerXML())
	    {
		PairsWrapper wrapper = new PairsWrapper(pair);
		int mrow = model.getObjectIndex(wrapper);
		
		if (mrow < 0)
		{
		    // new pair
		    model.addObject(wrapper);
		    // The index is looked up again after adding because the new row's model position is
		    // not known until then.
		    mrow = model.getObjectIndex(wrapper);
		}
		else
		{
		    // replace
		    PairsWrapper prev = model.getObjectAt(mrow);
		    model.replaceObject(mrow, wrapper);
		    if (prev != null)
			prev.dispose();
		}
		
		// The sorter re-sorts on updates, so the model index is converted to the current view
		// position before selecting.
		int row = table.convertRowIndexToView(mrow);
		table.setRowSelectionInterval(row, row);
	    }
	}
	
	else if (event.typeEquals(SyntheticSymbolEvent.Type.DELETE))
	{
	    // Deletes made by this dialog have already removed their row in deleteAction, so only
	    // deletes from other owners are applied here.
	    if (event.getOwnerId() != getPairsViewId())
	    {
		MonitoredPair pair = (MonitoredPair)event.getSyntheticSymbol();
		if (pair.isPairsHandlerXML())
		{
		    PairsWrapper wrapper = new PairsWrapper(pair);
		    int mrow = model.getObjectIndex(wrapper);
		    if (mrow != -1)
		    {
			int row = table.convertRowIndexToView(mrow);
			int selectedRow = table.getSelectedRow();
			PairsWrapper prev = model.deleteObject(mrow); 
			// If the deleted row was selected, the selection stays at the same view position,
			// clamped to the new last row. For example, with 3 rows and view row 2 selected and
			// deleted, row 1 becomes selected. With no rows left, row is -1 and nothing is
			// selected.
			if (row == selectedRow && selectedRow != -1)
			{
			    if (row >= model.getRowCount())
				row = model.getRowCount()-1;
			    if (row >= 0)
				table.setRowSelectionInterval(row, row);
			}
			if (prev != null)
			    prev.dispose();
		    }
		}
	    }
	}
    }

    /**
     * Returns null when nothing is selected. The view row is converted to a model row because the
     * table may be sorted differently from the model.
     */
    private PairsWrapper getSelectedPairsRow()
    {
	PairsWrapper pairsRow = null;
	int row = table.getSelectedRow();
	if (row >= 0)
	{
	    int mrow = table.convertRowIndexToModel(row);
	    pairsRow = model.getObjectAt(mrow);    
	}
	return pairsRow;
    }

    /**
     * Starts a copy drag only when a row is selected and its pair has a non-empty name.
     */
    public void dragGestureRecognized(DragGestureEvent evt)
    {    
	// drags the selected pair's name as plain text
	PairsWrapper rowObject = getSelectedPairsRow();
	if (rowObject != null && rowObject.getMonitoredPair() != null)
	{
	    String name = rowObject.getMonitoredPair().getName();
	    if (name != null && name.length() > 0)
	    {
		Transferable transferable = new StringSelection(name);
		dragSource.startDrag(evt, DragSource.DefaultCopyDrop, transferable, this);
	    }
	}
    }

    public void dragEnter(DragSourceDragEvent evt) {}

    public void dragOver(DragSourceDragEvent evt) {}

    public void dragExit(DragSourceEvent evt) {}

    public void dropActionChanged(DragSourceDragEvent evt) {}

    public void dragDropEnd(DragSourceDropEvent evt) {}
    
    /**
     * Table row holding one pair. Its uuid is copied at construction, so equals and hashCode stay
     * stable even if another row is later built for the same pair.
     */
    private class PairsWrapper
    {
	private MonitoredPair mPair;
	private String  uuid;
	
	public PairsWrapper(MonitoredPair pair) 
	{
	    mPair = pair;
	    uuid = pair.getUuid();
	}
	
	/**
	 * After dispose, getPropertyValue returns null and equals matches only other wrappers whose
	 * uuid is null.
	 */
	public void dispose()
	{
	    mPair = null;
	    uuid = null;
	}
	
	public MonitoredPair getMonitoredPair()
	{
	    return mPair;
	}
	
	/**
	 * Reads one column value from the pair by property name. Any exception is printed and yields
	 * null, so one bad cell does not break rendering or sorting.
	 */
	public Object getPropertyValue(String propertyName) 
	{
	    if (mPair != null)
	    {
		try
		{
		    return mPair.getValueForColumn(propertyName);
		}
		catch (Exception ex)
		{
		    ex.printStackTrace();
		    return null;
		}
	    }
	    else
	    {
		return null;
	    }
	}
	
	/**
	 * Hash is built from the uuid alone, matching equals.
	 */
	@Override
	public int hashCode() 
	{
	    final int prime = 31;
	    int result = 1;
	    result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
	    return result;
	}

	@Override
	public boolean equals(Object obj) 
	{
	    if (this == obj)
		return true;
	    if (obj == null)
		return false;
	    if (!(obj instanceof PairsWrapper))
		return false;
	    PairsWrapper other = (PairsWrapper) obj;
	    if (uuid == null) 
		return (other.uuid == null);
	    else
		return uuid.equals(other.uuid);
	}
    }

    /**
     * Single-selection table with header sorting. The sorter re-sorts whenever rows are added,
     * replaced or deleted, so model and view indexes must always be converted.
     */
    private class PairsTable extends JTable
    {
	public PairsTable(PairsTableModel model)
	{
	    super(model);

	    NSwingUtils.showGrid(this, false);
	    setRowSelectionAllowed(true);
	    setColumnSelectionAllowed(false);
	    setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

	    setCellRenderers();
	    
	    // make it so headers sort when clicked; same as table.setRowSorter(new TableRowSorter(table.getModel()))
	    setAutoCreateRowSorter(true);
	    TableRowSorter rowSorter = (TableRowSorter)getRowSorter();
	    
	    // use this to call sort in table when model is updated (add, replace, delete)
	    rowSorter.setSortsOnUpdates(true);
	}

	/**
	 * Fonts of type FontUIResource are the ones installed by the look and feel defaults. Row
	 * height is recomputed only for fonts set by the application, such as the dialog font applied
	 * in the constructor.
	 */
	public void setFont(Font font)
	{
	    super.setFont(font);
	    
	    if ( ! (font instanceof FontUIResource))
		NSwingUtils.initRowHeight(this, font);
	}
	
	private void setCellRenderers()
	{
	    setDefaultRenderer(Object.class, new PairsCellRenderer());
	    setDefaultRenderer(String.class, new PairsCellRenderer());
	}

    }
    
   
    /**
     * Columns and their order come from ColumnInfo: display names become the headers and property
     * names are passed to PairsWrapper.getPropertyValue. Cells are read-only and left-aligned.
     */
    private class PairsTableModel extends ArrayListTableModel<PairsWrapper>
    {
	
	public PairsTableModel() 
	{
	    ArrayList<String> headerList = ColumnInfo.getDisplayNames();
	    ArrayList<String> propertyList = ColumnInfo.getPropertyNames();
	    setColumns(headerList, propertyList);
	    setDefaultEditable(false);
	    setDefaultAlignment(JLabel.LEFT);
	}
	
	/**
	 * Widths are listed in model-column order, so each index is converted to its view column
	 * before that column is looked up. Each column may shrink to 2 pixels or widen up to 2000
	 * pixels past its default.
	 */
	public void initColumnWidths(JTable table)
	{
	    ArrayList<Integer> list = ColumnInfo.getDefaultWidths();
	    for (int c = 0; c < list.size(); c++)
	    {
		int prefWidth = list.get(c);
		int viewColumn = table.convertColumnIndexToView(c); 
		TableColumn tableColumn = table.getColumnModel().getColumn(viewColumn);
		
		tableColumn.setMinWidth(2);
		tableColumn.setMaxWidth(prefWidth + 2000);
		tableColumn.setWidth(prefWidth);
		tableColumn.setPreferredWidth(prefWidth);
	    } 
	}
	
	@Override
	protected Object getPropertyValue(PairsWrapper pair, String property) 
	{
	    return pair.getPropertyValue(property);
	}
	
	@Override
	protected void setPropertyValue(PairsWrapper obj, String property, Object value) 
	{
	    // NOT EDITABLE !!
	}
    }
    
    /**
     * Colors rows by view index. Row 0 gives (0+1)%2 = 1 and gets the odd color, and row 1 gets
     * the even color. Selected rows use the selection colors. Alignment comes from the model
     * column, so it follows a column that the user has moved.
     */
    private class PairsCellRenderer extends DefaultTableCellRenderer
    {
	public PairsCellRenderer() {}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
	    Color fg = null; 
	    Color bg = null;

	    if (!isSelected)
	    {
		if ((row + 1) % 2 == 0)
		    bg = LAFSettings.getColorScheme().getBackgroundColorEven();
		else
		    bg = LAFSettings.getColorScheme().getBackgroundColorOdd();
		
		fg = LAFSettings.getColorScheme().getForegroundColor();
	    }
	    else
	    {
		fg = LAFSettings.getSelectedTextFgColor();
		bg = LAFSettings.getSelectedTextBgColor();
	    }

	    JComponent comp = (JComponent) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	    if (fg != null && bg != null)
	    {
		comp.setForeground(fg);
		comp.setBackground(bg);
	    }

	    // set alignment
	    if (comp instanceof JLabel)
	    {
		TableModel model = table.getModel();
		if (model instanceof PairsTableModel)
		{
		    int modelColumn = table.convertColumnIndexToModel(column);
		    int align = ((PairsTableModel)model).getAlignment(modelColumn);
		    ((JLabel)comp).setHorizontalAlignment(align);
		}
	    }

	    return comp;
	}
    }
    
   
    /**
     * Duplicates the selected pair through a save dialog. The new row is added and selected, and
     * then the copy is sent to the manager as a new pair tagged with this dialog's id.
     */
    private void copyAction()
    {
	PairsWrapper pairsRow = null;
	int row = table.getSelectedRow();
	if (row >= 0)
	{
	    int mrow = table.convertRowIndexToModel(row);
	    pairsRow = model.getObjectAt(mrow);    
	}
	if (pairsRow == null)
	    return;

	MonitoredPair pair = pairsRow.getMonitoredPair();
	MonitoredPair pairCopy = MonitoredPairMgr.getCopyForNew(pair);
	if (pairCopy != null)
	{
	    // NOTE - must change the UUID so that it can be matched uniquely to the wrapper object which depends on equals(). 
	    //        The UUID only exists in the MonitoredPair but it is used to make sure the equals() in the wrapper is unique
	    pairCopy.setUuid(UUID.randomUUID().toString());  

	    PairsSaveMPairDialog dialog = new PairsSaveMPairDialog(mainPanel, pairCopy, null, null, PairsSaveMPairDialog.Mode.DUPLICATE, -1, copyButton.getText(), "Save Duplicate Pair As...");
	    if (dialog.confirmSave())
	    {
		// add a new wrapper object for the copied MonitoredPair and make sure it is visible (selected in the table of the dialog)
		PairsWrapper wrapper = new PairsWrapper(pairCopy);
		model.addObject(wrapper);
		int mrow = model.getObjectIndex(wrapper);
		// The add re-sorts the view, so the new row's view index is found after the add.
		int vrow = table.convertRowIndexToView(mrow);
		table.setRowSelectionInterval(vrow, vrow);

		// save the copy as a complete new item
		MonitoredPairMgr.addOrUpdateMonitoredPair(pairCopy, getPairsViewId());
	    }
	}
    }
    
    /**
     * The copy keeps the original uuid, so the replaced row still matches later manager events for
     * the same pair. The original name is passed to the manager so it can tell which pair was
     * renamed.
     */
    private void renameAction()
    {
	PairsWrapper   pairsRow = null;
	int mrow = -1; 
	int vrow = table.getSelectedRow();
	if (vrow >= 0)
	{
	    mrow = table.convertRowIndexToModel(vrow);
	    pairsRow = model.getObjectAt(mrow);    
	}
	if (pairsRow == null)
	    return;

	MonitoredPair pairOrig = pairsRow.getMonitoredPair();
	MonitoredPair pairCopy = MonitoredPairMgr.getCopyForEdit(pairOrig);
	if (pairCopy != null)
	{
	    // keep the same uuid for the rename ...
	    PairsSaveMPairDialog dialog = new PairsSaveMPairDialog(mainPanel, pairCopy, null, null, PairsSaveMPairDialog.Mode.RENAME, -1, renameButton.getText(), "Rename Pair Symbol...");
	    if (dialog.confirmSave())
	    {
		// update wrapper for renamed MonitoredPair and make sure it is still visible (and selected in the table of the dialog)
		PairsWrapper wrapper = new PairsWrapper(pairCopy);
		model.replaceObject(mrow, wrapper);
		table.setRowSelectionInterval(vrow, vrow);
		
		// save the copy as a rename of the pair with the original name
		MonitoredPairMgr.addOrUpdateMonitoredPair(pairCopy, getPairsViewId(), pairOrig.getName());
	    }
	}
    }
    
    /**
     * Asks for confirmation before deleting. On cancel, button state is restored. On OK, the row
     * is removed and a nearby row is selected before the manager is told to delete with this
     * dialog's id. stateChanged later skips the DELETE event that carries this id.
     */
    private void deleteAction()
    {
	PairsWrapper deletedPair = null;
	int mrow = -1; 
	int selectedRow = table.getSelectedRow();
	if (selectedRow >= 0)
	{
	    mrow = table.convertRowIndexToModel(selectedRow);
	    deletedPair = model.getObjectAt(mrow);    
	}
	if (deletedPair == null)
	    return;

	// Stops a second delete while the confirmation dialog is open.
	deleteButton.setEnabled(false);
	MonitoredPair mpair = deletedPair.getMonitoredPair();
	
	String prompt = MessageFormat.format(DELETE_PAIR, mpair.getName()) + 
		"  \n\n" + 
		ARE_YOU_SURE + "\n  ";
	StringBuilder sbuf = new StringBuilder();
	sbuf.append("<html><body>");
	sbuf.append("Deleting this pair will not delete references to it in other windows<br>where the pair's name has been entered (Quote Watch, Montage, etc.).");
	sbuf.append("<br><br>It will be necesary to delete the pair's name from those windows.");
	sbuf.append("</body></html>");
	
	int selection = JOptionPane.showConfirmDialog(SwingUtilities.windowForComponent(deleteButton), prompt, DELETE_CONFIRM, JOptionPane.OK_CANCEL_OPTION); 
	if (selection != JOptionPane.OK_OPTION)
	{
	    updateButtonState();
	    return;
	}

	// The selection is cleared before the row is removed so it does not point at a deleted row.
	table.clearSelection();

	model.deleteObject(mrow);

	// Keeps the same view position, clamped to the last row. For example, with 4 rows and row 3
	// selected, row 2 is selected after the delete. If the table is now empty the result is -1 and
	// nothing is selected.
	if (selectedRow >= table.getRowCount())
	    selectedRow = table.getRowCount()-1;
	if (selectedRow >= 0)
	    table.setRowSelectionInterval(selectedRow, selectedRow);

	// The wrapper is disposed only after the model no longer holds it, and the pair is read from
	// it before that.
	deletedPair.dispose();
	MonitoredPairMgr.deleteMonitoredPair(mpair, getPairsViewId());
    }
    
    /**
     * The callback is read before dispose, which clears it. A null pair tells the listener that
     * nothing is to be loaded.
     */
    private void closeAction()
    {
	RequestCompleteListener<MonitoredPair> listener = callback;
	dispose();
	if (listener != null)
	    listener.handleRequestComplete(null, 0);
    }
    
    /**
     * The button is visible only for tickets that are neither change nor target tickets.
     */
    private void closeLoadAction()
    {
	// this gets the selected MonitoredPair (the one to load) before it closes the pair manager since cleanup occurs in dispose() and close the model/rows.
	RequestCompleteListener<MonitoredPair> listener = callback;
	MonitoredPair mpairToLoad = null;
	
	PairsWrapper   pairsRow = null;
	int row = table.getSelectedRow();
	if (row >= 0)
	{
	    int mrow = table.convertRowIndexToModel(row);
	    pairsRow = model.getObjectAt(mrow);    
	}
	if (pairsRow != null)
	    mpairToLoad = pairsRow.getMonitoredPair();

	dispose();
	
	if (listener != null)
	    listener.handleRequestComplete(mpairToLoad, 0);
    }
    
    /**
     * Copy, rename and load need exactly one selected row, while delete needs at least one. The
     * load button is hidden, not just disabled, for change and target tickets.
     */
    protected void updateButtonState()
    {
	int selectedCount = table.getSelectedRowCount();

	boolean showLoad = ! pairsTicket.isChangeTicket() && ! pairsTicket.isTargetTicket();
	closeAndLoadButton.setVisible(showLoad);
		
	copyButton.setEnabled(selectedCount == 1);
	deleteButton.setEnabled(selectedCount > 0);
	renameButton.setEnabled(selectedCount == 1);
	closeAndLoadButton.setEnabled(selectedCount == 1 && showLoad);
    }
    
    /**
     * Prefixes the message with the class name. A null or empty message prints a blank line.
     */
    private static void print(String msg)
    {
	if (msg != null && msg.length() > 0)
	    StringOut.println(PairsManagerDialog.class.getSimpleName() + " - " + msg);
	else
	    StringOut.println("");
    }
    
    /**
     * The order of the constants sets the table's column order. Each property name matches one of
     * the PROPERTY_ constants and is the key passed to MonitoredPair.getValueForColumn.
     */
    private enum ColumnInfo
    {
	SYMBOL ("Name",		HEADER_SYMBOL,		150),
	DEST   ("Broker",	HEADER_DEST,		100), 
	STRATEGY ("Formula",	HEADER_STRATEGY, 	100), 
	LEGS   ("Symbols",	HEADER_LEGS,		100), 
	DESC   ("Description",	HEADER_DESC,		250); 
	
	private String propertyName;
	private String displayName;
	private int    defaultWidth;
	
	ColumnInfo(String property, String displayName, int defaultWidth)
	{
	    this.propertyName = property;
	    this.displayName = displayName;
	    this.defaultWidth = defaultWidth;
	}
	
	public String getPropertyName()
	{
	    return this.propertyName;
	}
	
	public String getDisplayName()
	{
	    return this.displayName;
	}
	
	/**
	 * The raw width is scaled through ScaleUtil.deriveSize, so every width list and total uses
	 * scaled pixels.
	 */
	public int getDefaultWidth()
	{
	    return ScaleUtil.deriveSize(this.defaultWidth);
	}
	
	public static ArrayList<String> getDisplayNames()
	{
	    ArrayList<String> list = new ArrayList<String>();
	    
	    ColumnInfo[] all = ColumnInfo.values();
	    for (ColumnInfo field : all)
		list.add(field.getDisplayName());
	    
	    return list;
	}

	public static ArrayList<String> getPropertyNames()
	{
	    ArrayList<String> list = new ArrayList<String>();
	    
	    ColumnInfo[] all = ColumnInfo.values();
	    for (ColumnInfo field : all)
		list.add(field.getPropertyName());
	    
	    return list;
	}

	public static ArrayList<Integer> getDefaultWidths()
	{
	    ArrayList<Integer> list = new ArrayList<Integer>();
	    
	    ColumnInfo[] all = ColumnInfo.values();
	    for (ColumnInfo field : all)
		list.add(field.getDefaultWidth());
	    
	    return list;
	}
	
	public static int getDefaultWidthsTotal()
	{
	    int totalWidth = 0;
	    ColumnInfo[] all = ColumnInfo.values();
	    for (ColumnInfo field : all)
		totalWidth += field.getDefaultWidth();
	    return totalWidth;
	}
	
	/**
	 * Matches by property name first and then by display name, ignoring case in both. Returns null
	 * when neither matches.
	 */
	public static ColumnInfo lookUp(String key)
	{
	    ColumnInfo field = lookUpPropertyName(key);
	    if (field == null)
		field = lookUpDisplayName(key);
	    return field;
	}

	public static ColumnInfo lookUpPropertyName(String name)
	{
	    ColumnInfo[] all = ColumnInfo.values();
	    for (ColumnInfo field : all)
	    {
		if (field.propertyName.equalsIgnoreCase(name))
		    return field;
	    }
	    return null;
	}

	public static ColumnInfo lookUpDisplayName(String name)
	{
	    ColumnInfo[] all = ColumnInfo.values();
	    for (ColumnInfo field : all)
	    {
		if (field.displayName.equalsIgnoreCase(name))
		    return field;
	    }
	    return null;
	}

	public static List<ColumnInfo> getList()
	{
	    ColumnInfo[] all = ColumnInfo.values();
	    ArrayList<ColumnInfo> list = new ArrayList<ColumnInfo>(all.length);
	    
	    for (ColumnInfo info : all)
		list.add(info);
	    
	    return list;
	}
	
	@Override
	public String toString()
	{
	    return this.getDisplayName();
	}
    }
}
