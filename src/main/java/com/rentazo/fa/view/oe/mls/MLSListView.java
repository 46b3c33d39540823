/*
 * Shows the multi-leg spreads held by MultiLegSpreadMgr as rows of a sortable XTable, with live
 * bid, ask, size and mid values, per-row action and delete icons, click trading, symbol cycling
 * and dragging of a spread's name. Construction logs in to OE, builds the columns and table, wires
 * the listeners and then fills one row per matching spread. The table model registers with
 * MultiLegSpreadMgr and turns its create, modify, delete, select and reset events into row changes
 * and selection on the Swing event thread. Each row listens to its own spread and redraws its
 * quote cells when that spread's symbol data changes. Each constructor sets one of the two manager
 * view fields and leaves the other null, and cleanup() detaches the listeners and stops the
 * repaint timer.
 */
package com.rentazo.fa.view.oe.mls;

import com.google.common.base.Optional;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.clicktrading.Level;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.dob.DepthOfBook;
import com.rentazo.fa.data.mm.NDepthSubscription;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolEvent;
import com.rentazo.fa.data.syntheticSymbol.multileg.DOBSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.xtable.XTable;
import com.rentazo.fa.view.common.ui.xtable.XTableColumn;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMTableHeaderRenderer;
import com.rentazo.fa.view.oe.fx.ui.DefaultXTableRowSorter;
import com.rentazo.fa.view.oe.mls.dob.DOBDebug;
import com.rentazo.fa.view.oe.mls.dob.DOBDebugFrame;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.qw.cell.TickCellRenderer;
import com.rentazo.fa.view.qw.cell.TickCellUpdater;
import com.rentazo.fa.view.util.ClickTradingLevelIUtil;
import com.rentazo.fa.view.util.ClickTradingUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top-level panel that also acts as the MLSActionParent for menu actions, resolving "the spread"
 * to the selected row, and as the drag source for spread names.
 */
public class MLSListView extends View implements MLSActionParent, DragGestureListener, DragSourceListener {
    public static final Logger log = LoggerFactory.getLogger( MLSListView.class);

    /**
     * Suffix added to the layout name so the table's settings are stored under their own key, e.g.
     * layout "Main" is saved and loaded as "Main.table2".
     */
    private static final String TABLE_V2_LID = ".table2";

    /**
     * Only one of these two fields is set, by whichever constructor ran; methods throughout the
     * class test managerLegacyView for null and otherwise use managerNewView.
     */
    private MLSManagerView managerLegacyView;
    private MLSManagerNewView managerNewView;

    /**
     * One depth-of-book object shared by every row's debug menu, so a subscription started from
     * one row can be ended by the "Unsubscribe DOB" item of any row.
     */
    private DepthOfBook depthOfBook = new DepthOfBook();

    /**
     * Created in initComponents and set to null by cleanup; code that runs later, such as deferred
     * symbol updates, checks it for null.
     */
    private MultiLegSpreadListTableModel<MultiLegSpreadTableRow> model;
    private XTable table;

    /**
     * The selection column passes true for iconOnlyIfSelected, so its arrow icon is drawn only on
     * selected rows.
     */
    private ImageActionCell selectionRenditor = new ImageActionCell(ViewDefaults.getMoveLeftImageIcon(), true);
    /**
     * The actions and delete icons are always drawn; clicking them runs the listeners attached in
     * initComponents.
     */
    private ImageActionCell actionPopupRenditor =
            new ImageActionCell(ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/vdots.svg", 14), false);
    private ImageActionCell deleteRenditor =
            new ImageActionCell(ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/close.svg", 14), false);

    /**
     * Filled once by initActionMenu and shown by ActionButtonListener next to the clicked actions
     * cell.
     */
    private JPopupMenu actionMenu = new JPopupMenu();
    private ActionButtonListener actionPopupListener = new ActionButtonListener();
    /**
     * The delete action receives this view as its MLSActionParent, so it can reach the spread
     * through getSpread(), which is the selected row.
     */
    private DeleteMLSAction deleteActionListener = new DeleteMLSAction(this);

    /**
     * Column names are matched by the rows through col.isNamed, so renaming one changes which
     * value getValueAt returns for it.
     */
    private static final String COL_SELECT_ICON = "selection-icon";
    private static final String COL_NAME = "MLS Symbol";
    private static final String COL_DESTINATION = "Destination";
    private static final String COL_SPREAD_TYPE = "Spread Type";
    private static final String COL_BSIZE = "BSize";
    private static final String COL_BID = "Bid";
    private static final String COL_ASK = "Ask";
    private static final String COL_ASIZE = "ASize";
    private static final String COL_MID_BID = "MidBid MLS";
    private static final String COL_MID_ASK = "MidAsk MLS";
    private static final String COL_LEG_SYMBOLS = "Leg Symbols";
    private static final String COL_ACTIONS = "Actions";
    private static final String COL_DELETE = "-delete-";

    /**
     * These indices must match the order of the columns array and of defaultColumnWidth; the table
     * model, renderers, widths and click-trading checks all address columns through them.
     */
    private static final int SELECT_ICON_IDX = 0;
    private static final int NAME_IDX = 1;
    private static final int DESTINATION_IDX = 2;
    private static final int SPREAD_TYPE_IDX = 3;
    private static final int BID_SIZE_IDX = 4;
    private static final int BID_IDX = 5;
    private static final int ASK_IDX = 6;
    private static final int ASK_SIZE_IDX = 7;
    private static final int MID_BID_IDX = 8;
    private static final int MID_ASK_IDX = 9;
    private static final int LEG_SYMBOLS_IDX = 10;
    private static final int ACTIONS_IDX = 11;
    private static final int DELETE_IDX = 12;

    /**
     * Entries are in *_IDX order. Bid and Ask get no renderer here because initComponents installs
     * TickCellRenderer instances on those two columns.
     */
    private XTableColumn[] columns = new XTableColumn[] {
            new XTableColumn(COL_SELECT_ICON, selectionRenditor),
            new XTableColumn(COL_NAME, new SymbolCell(SwingConstants.LEFT, false)),
            new XTableColumn(COL_DESTINATION, new NormalTableCell(SwingConstants.LEFT)),
            new XTableColumn(COL_SPREAD_TYPE, new NormalTableCell(SwingConstants.LEFT)),
            new XTableColumn(COL_BSIZE, new NormalTableCell(SwingConstants.CENTER)),
            new XTableColumn(COL_BID),
            new XTableColumn(COL_ASK),
            new XTableColumn(COL_ASIZE, new NormalTableCell(SwingConstants.CENTER)),
            new XTableColumn(COL_MID_BID, new NormalTableCell(SwingConstants.LEFT)),
            new XTableColumn(COL_MID_ASK, new NormalTableCell(SwingConstants.LEFT)),
            new XTableColumn(COL_LEG_SYMBOLS, new NormalTableCell(SwingConstants.LEFT)),
            new XTableColumn(COL_ACTIONS, actionPopupRenditor),
            new XTableColumn(COL_DELETE, deleteRenditor),};

    /**
     * Widths are indexed by the same constants and are also summed by doInit for the preferred
     * width; before scaling by ScaleUtil.deriveSize the values add up to 1140.
     */
    static final int[] defaultColumnWidth = {
            ScaleUtil.deriveSize(15),
            ScaleUtil.deriveSize(140),
            ScaleUtil.deriveSize(75),
            ScaleUtil.deriveSize(140),
            ScaleUtil.deriveSize(65),
            ScaleUtil.deriveSize(75),
            ScaleUtil.deriveSize(75),
            ScaleUtil.deriveSize(65),
            ScaleUtil.deriveSize(95),
            ScaleUtil.deriveSize(95),
            ScaleUtil.deriveSize(220),
            ScaleUtil.deriveSize(60),
            ScaleUtil.deriveSize(20),};

    /**
     * Started in addListeners and stopped and cleared in cleanup.
     */
    private Timer repaintTimer;

    private DragSource dragSource;

    /**
     * allowMLSOptions can only be true when isNewMLS is true, because it is computed from isNewMLS
     * AND a second feature flag.
     */
    private boolean isNewMLS = UserData.getMasterUser().isFeatureEnabled(175);
    private boolean allowMLSOptions = isNewMLS && UserData.getMasterUser().isFeatureEnabled(183);

    /**
     * Constructor for the new manager view; the legacy field stays null.
     */
    public MLSListView(MLSManagerNewView mgrView) {
        managerNewView = mgrView;
        doInit();
    }

    /**
     * Constructor for the legacy manager view; the new-manager field stays null.
     */
    public MLSListView(MLSManagerView mgrView) {
        managerLegacyView = mgrView;
        doInit();
    }

    /**
     * Order matters: initComponents creates the model and table that addListeners and
     * populateSpreads use, and changeFont runs afterwards so the row height is set on an existing
     * table.
     */
    void doInit() {
        // log in to OE, waiting up to 15 seconds
        try {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        } catch (Exception e) {
            // A failed login is only logged at debug level and construction continues, so the list
            // is built even without an OE connection.
            log.debug("Error connecting to OE", e);
        }

        initComponents();
        addListeners();

        // Errors the manager retained from earlier operations are discarded before the rows are
        // built.
        if (MultiLegSpreadMgr.getLastErrors().size() > 0) {
            MultiLegSpreadMgr.clearLastErrors();
        }

        populateSpreads();

        changeFont(LAFSettings.getThemeFont());

        // The preferred width is the sum of every default column width, including the hidden
        // actions and delete columns; the height comes from MLSFrame.
        int prefWidth = 0;
        for (int width : defaultColumnWidth) {
            prefWidth += width;
        }
        setPreferredSize(new Dimension(prefWidth, MLSFrame.DEFAULT_MGR_HEIGHT));
    }

    /**
     * Futures-template spreads are always listed, destination-template spreads only under the new
     * manager view, and options-template spreads only under the new manager view with
     * allowMLSOptions true. With the legacy view, for example, only futures spreads get rows. Each
     * new row registers itself as a listener on its spread.
     */
    private void populateSpreads() {
        // add a row for each spread from the MultiLegSpreadMgr whose template
        // type this view shows
        boolean doOptions = allowMLSOptions && managerNewView != null;
        for (MultiLegSpread spread : MultiLegSpreadMgr.getAllSpreads()) {
            if ((spread.isTemplateTypeOptions() && doOptions) || (spread.isTemplateTypeDest() && managerNewView != null) || spread.isTemplateTypeFutures()) {
                MultiLegSpreadTableRow mRow = new MultiLegSpreadTableRow(spread);
                model.addRow(mRow);
            }
        }
    }

    @Override
    public void changeFont(Font font) {
        // The table is null until initComponents has run; doInit calls this method again
        // afterwards so the row height is applied once the table exists.
        super.changeFont(font);

        if (table != null) {
            // Extra row height is 15% of the font size, truncated, with a floor of 2: size 12
            // gives 1.8, truncated to 1 and raised to 2, while size 20 gives 3.
            int adj = (int) (font.getSize() * .15);
            if (adj < 2) {
                adj = 2;
            }
            NSwingUtils.initRowHeight(table, font, adj);
        }
    }

    private void initComponents() {
        // The icon, actions and delete columns are kept out of reordering so the fixed-width icon
        // columns stay in place.
        columns[SELECT_ICON_IDX].setAllowReordering(false); // prevent users from reordering the icon column.
        columns[SELECT_ICON_IDX].setDisplayName(""); // remove heading from icon column

        columns[ACTIONS_IDX].setAllowReordering(false);
        columns[DELETE_IDX].setAllowReordering(false);

        // display shows no column header name
        columns[DELETE_IDX].setDisplayName("");

        // View's model, synchronized with the manager's model, used to display
        // spreads to the user.
        model = new MultiLegSpreadListTableModel<MultiLegSpreadTableRow>(columns);

        // create the XTable with the default column widths.
        table = new XTable(model, defaultColumnWidth);

        // The last three columns may not be reordered, and the selection icon and delete columns
        // also have no heading text.
        table.setAutoInvokeEditor(false);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        // Rows are sorted by spread name, so view and model row indices differ; every lookup from
        // a table row into the model goes through convertRowIndexToModel, and selection after
        // model changes goes through convertRowIndexToView.
        table.setRowSorter(new DefaultXTableRowSorter(model, NAME_IDX, SortOrder.ASCENDING));
        table.setName("table.monitored.pairs");

        // the selection icon column has a fixed size; the actions and delete
        // columns are hidden unless the new MLS view is enabled.
        TableColumnModel columnModel = table.getColumnModel();
        // Equal minimum and maximum widths pin the selection icon column at its default width.
        columnModel.getColumn(SELECT_ICON_IDX).setMinWidth(defaultColumnWidth[SELECT_ICON_IDX]);
        columnModel.getColumn(SELECT_ICON_IDX).setMaxWidth(defaultColumnWidth[SELECT_ICON_IDX]);
        // With the new MLS feature the delete column is pinned and the actions column may grow by
        // at most 20 pixels; otherwise both are squeezed to zero width, so they stay in the model
        // but are not visible.
        if(isNewMLS) {
            columnModel.getColumn(DELETE_IDX).setMinWidth(defaultColumnWidth[DELETE_IDX]);
            columnModel.getColumn(DELETE_IDX).setMaxWidth(defaultColumnWidth[DELETE_IDX]);
            columnModel.getColumn(ACTIONS_IDX).setMaxWidth(defaultColumnWidth[ACTIONS_IDX] + 20);
        } else {
            columnModel.getColumn(DELETE_IDX).setMinWidth( 0);
            columnModel.getColumn(ACTIONS_IDX).setMinWidth( 0);
            columnModel.getColumn(DELETE_IDX).setMaxWidth( 0);
            columnModel.getColumn(ACTIONS_IDX).setMaxWidth( 0);
        }

        // The bid and ask cells are drawn by TickCellRenderer, each created with its own argument,
        // instead of the plain text renderer used by the other columns.
        TickCellRenderer tcrBid = new TickCellRenderer(0);
        TickCellRenderer tcrAsk = new TickCellRenderer(1);
        TableColumn tcBid = table.getColumnModel().getColumn(BID_IDX);
        tcBid.setCellRenderer(tcrBid);
        TableColumn tcAsk = table.getColumnModel().getColumn(ASK_IDX);
        tcAsk.setCellRenderer(tcrAsk);

        // Only a DefaultCellEditor is changed; any other editor type keeps its own click count.
        TableColumn tc = table.getColumnModel().getColumn(ACTIONS_IDX);
        CellEditor editor = tc.getCellEditor();
        if (editor instanceof DefaultCellEditor) {
            // start editing on a single click
            ((DefaultCellEditor) editor).setClickCountToStart(1);
        }

        // The click-trading icon is put on the headers of the six quote and size columns that
        // click trading can apply to.
        Icon icon = ClickTradingUtil.getClickTradingColumnIcon();
        initClickTradeColumnIcon(table, icon, BID_IDX);
        initClickTradeColumnIcon(table, icon, ASK_IDX);
        initClickTradeColumnIcon(table, icon, MID_BID_IDX);
        initClickTradeColumnIcon(table, icon, MID_ASK_IDX);
        initClickTradeColumnIcon(table, icon, BID_SIZE_IDX);
        initClickTradeColumnIcon(table, icon, ASK_SIZE_IDX);

        // This selection model ignores selection changes while the pointer is over a quote column.
        table.setSelectionModel(new ClickTradeListSelectionModel());

        initActionMenu();

        // Both listeners are removed again in cleanup.
        actionPopupRenditor.addActionCellListener(actionPopupListener);

        deleteRenditor.addActionListener(deleteActionListener);

        // The table is placed in a panel with a one-pixel empty margin inside a gray line border.
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(table.getAnimatedScrollPaneLayer(), BorderLayout.CENTER);
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createLineBorder(Color.GRAY)));

        table.useHorizontalScrollbar();

        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
    }

    private void initActionMenu() {
        // The legacy manager's add action is built with the manager itself, the new manager's add
        // action with no argument. The edit and copy actions get this view as their parent so they
        // act on the selected spread, and the import, export and rollover entries are the same for
        // both managers.
        if (managerLegacyView != null) {
            actionMenu.add(new JMenuItem(managerLegacyView.new AddNewAction(managerLegacyView)));
            actionMenu.add(new JMenuItem(managerLegacyView.new EditMLSAction(this)));
            actionMenu.add(new JMenuItem(managerLegacyView.new CopyMLSActionNew(this)));
        } else {
            actionMenu.add(new JMenuItem(managerNewView.new AddNewAction()));
            actionMenu.add(new JMenuItem(managerNewView.new EditMLSAction(this)));
            actionMenu.add(new JMenuItem(managerNewView.new CopyMLSActionNew(this)));
        }
        actionMenu.add(new JMenuItem(new ImportMLSAction(this)));
        actionMenu.add(new JMenuItem(new ExportMLSAction(this)));
        actionMenu.add(new JMenuItem(RolloverMLSAction.rolloverHandler(this)));
    }

    private void addListeners() {

        // Events fired while the selection is still adjusting are skipped, so one SELECT event is
        // thrown per completed selection change.
        table.getSelectionModel().addListSelectionListener(evt -> {
            if (evt.getValueIsAdjusting()) {
                return;
            }
            handleSelectedSpreadChanged();
        });

        // Two separate mouse listeners: one cycles the symbol on a click, the other starts click
        // trading on a press.
        table.addMouseListener(new CycleSpreadMouseClickListener());

        table.addMouseListener(new ClickTradeMouseListener());

        // The table is repainted at the interval from FieldColoringDefaults.getFadeDelay,
        // converted from long to int, whenever it is visible, even when no model event arrived.
        int fadeDelay = (int) FieldColoringDefaults.getFadeDelay();
        repaintTimer = new Timer(fadeDelay, event -> {
            if (table.isVisible()) {
                table.repaint();
            }
        });
        repaintTimer.start();

        // remove the ctrl-a binding from the input map so that select all
        // is never triggered.
        InputMap inputMap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK);
        inputMap.put(keyStroke, "none");

        initDragAndDrop();
    }

    @Override
    public void cleanup() {
        // Cleanup stops the timer, detaches the icon listeners, detaches every row from its spread
        // and the model from MultiLegSpreadMgr, then drops the references; after this,
        // getSelectedSpread returns null and deferred symbol updates return early because the
        // model is null.
        if (repaintTimer != null) {
            repaintTimer.stop();
            repaintTimer = null;
        }
        if (actionPopupListener != null && actionPopupRenditor != null) {
            actionPopupRenditor.removeActionCellListener(actionPopupListener);
        }
        if (deleteActionListener != null && deleteRenditor != null) {
            deleteRenditor.removeActionListener(deleteActionListener);
        }

        if (model != null) {
            for (MultiLegSpreadTableRow row : model.getRows()) {
                row.spread.removeListener(row);
            }

            // Without this the manager would keep delivering events to a model of a closed view.
            MultiLegSpreadMgr.removeChangeListener(model);
            model = null;
        }

        actionPopupListener = null;
        actionPopupRenditor = null;
        deleteActionListener = null;
        deleteRenditor = null;
        managerLegacyView = null;
        managerNewView = null;
    }

    @Override
    public void saveLayout(String name, SettingsData layout) {
        // The table's layout is stored under the layout name plus TABLE_V2_LID; loadLayout reads
        // back under the same key.
        table.saveLayout(name + TABLE_V2_LID, layout);
    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        table.loadLayoutFixV3(name + TABLE_V2_LID, layout, null, null);
    }

    // ///////////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    // ///////////////////////////////////////////////////////////////////////

    public XTable getTable() {
        return table;
    }

    public View getMgrView() {
        // Returns the legacy manager if set, otherwise the new manager.
        if (managerLegacyView != null) {
            return managerLegacyView;
        } else {
            return managerNewView;
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // IMPLEMENTED METHODS from MLSActionParent
    // ///////////////////////////////////////////////////////////////////////

    public int getMLSManagerViewId() {
        // This id is the owner id placed on the SELECT events this view throws, and stateChanged
        // compares incoming owner ids with it so that each view reacts only to its own SELECT and
        // RESET events.
        if (managerLegacyView != null) {
            return managerLegacyView.getId();
        } else {
            return managerNewView.getId();
        }
    }

    public JComponent getParentComponent() {
        return this;
    }

    /**
     * Expects a model row index; returns null when the row or its spread is missing, which makes
     * the click-trade trigger do nothing.
     */
    SymbolData getSymbolDataAtRow(int row) {
        SymbolData sd = null;
        MultiLegSpreadTableRow spreadRow = model.getRow(row);
        if (spreadRow != null) {
            if (spreadRow.getSpread() != null) {
                sd = spreadRow.getSpread().getSyntheticSymbolData();
            }
        }

        return sd;
    }

    ILFrame getILFrame() {
        // The frame comes from whichever manager view is set and is passed to MLSClickTrading.
        if (managerLegacyView != null) {
            return managerLegacyView.getParentILFrame();
        } else {
            return managerNewView.getParentILFrame();
        }
    }

    /**
     * Takes a model row index, not a view index; returns null for a missing row or a row without a
     * spread.
     */
    MultiLegSpread getSpread(int row) {
        MultiLegSpread spread = null;
        MultiLegSpreadTableRow spreadRow = model.getRow(row);
        if (spreadRow != null && spreadRow.getSpread() != null) {
            spread = spreadRow.getSpread();
        }

        return spread;
    }

    /**
     * The MLSActionParent contract maps to the spread in the selected row.
     */
    @Override
    public MultiLegSpread getSpread() {
        return getSelectedSpread();
    }

    /**
     * Returns null when nothing is selected or after cleanup; otherwise the selected view row is
     * converted to a model index, since sorting by name reorders the rows.
     */
    private MultiLegSpread getSelectedSpread() {
        MultiLegSpread spread = null;

        if (table != null && model != null) {
            int selectedRow = table.getSelectedRow();
            if (selectedRow >= 0) {
                int modelIndex = table.convertRowIndexToModel(selectedRow);
                MultiLegSpreadTableRow row = model.getRow(modelIndex);
                if (row != null) {
                    spread = row.getSpread();
                }
            }
        }

        return spread;
    }

    /**
     * when a different row is selected, throws a SELECT event for its spread.
     */
    private void handleSelectedSpreadChanged() {
        // The SELECT event carries this view's id as owner; the model's stateChanged receives it
        // later on the event thread and enables the manager's buttons. Exceptions from the toolbar
        // lookup are printed and do not stop selection handling.
        MultiLegSpread spread = getSelectedSpread();

        if (spread != null) {
            MultiLegSpreadMgr.throwEvent(spread, getMLSManagerViewId(), SyntheticSymbolEvent.Type.SELECT);

            try {
                if (managerLegacyView != null) {
                    managerLegacyView.getFrame().getToolBar().getLinked();
                } else {
                    managerNewView.getFrame().getToolBar().getLinked();
                }
            } catch (Exception ex) {
                StringOut.printException(ex);
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // DRAG AND DROP METHODS (implementation of DragGestureListener only
    // supports dragging MLS Symbols)
    // ///////////////////////////////////////////////////////////////////////

    private void initDragAndDrop() {
        // Drags are recognized on the table with copy as the only action, and each recognized
        // gesture calls dragGestureRecognized on this view.
        table.setDragEnabled(true);
        dragSource = new DragSource();
        dragSource.createDefaultDragGestureRecognizer(table, DnDConstants.ACTION_COPY, this);
        table.setTransferHandler(new TransferHandler() {
            @Override
            protected Transferable createTransferable(JComponent c) {
                return super.createTransferable(c);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent evt) {
        // The drag uses the selected row, not the row under the pointer, and does nothing without
        // a selection; the payload is a plain string holding the spread's name.
        int rowIndex = table.getSelectedRow();
        if (rowIndex >= 0) {
            rowIndex = table.convertRowIndexToModel(rowIndex);

            MultiLegSpreadTableRow rowObject = model.getRow(rowIndex);
            Transferable transferable = new StringSelection(rowObject.spread.getName());
            dragSource.startDrag(evt, DragSource.DefaultCopyDrop, transferable, this);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragEnter(DragSourceDragEvent evt) {
        // unused, but required by the DragSourceListener interface.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragOver(DragSourceDragEvent evt) {
        // unused, but required by the DragSourceListener interface.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragExit(DragSourceEvent evt) {
        // unused, but required by the DragSourceListener interface.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dropActionChanged(DragSourceDragEvent evt) {
        // unused, but required by the DragSourceListener interface.
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dragDropEnd(DragSourceDropEvent evt) {
        // unused, but required by the DragSourceListener interface.
    }

    /** shows the action menu at the clicked actions cell */
    private class ActionButtonListener implements ActionCellListener {
        @Override
        public void actionPerformed(JTable table, Object value, boolean isSelected, int row, int column, Rectangle cellRect) {
            // The menu opens 5 pixels right of and below the actions cell's top-left corner, in
            // table coordinates.
            actionMenu.show(table, cellRect.x + 5, cellRect.y + 5);
        }
    }

    /**
     * Selection changes are dropped while the pointer is over the Bid, Ask, MidBid or MidAsk
     * column. The check uses the current pointer position rather than the source of the call, so
     * any setSelectionInterval made while the pointer rests over those columns is ignored. When
     * the pointer is outside the table the selection changes normally; columnAtPoint gives -1 off
     * any column, and JTable returns a negative index unchanged from convertColumnIndexToModel.
     */
    private class ClickTradeListSelectionModel extends DefaultListSelectionModel {
        @Override
        public void setSelectionInterval(int firstIndex, int lastIndex) {
            if (table.getMousePosition() != null) {
                int colIndex = table.columnAtPoint(table.getMousePosition());
                colIndex = table.convertColumnIndexToModel(colIndex);
                if (colIndex == BID_IDX || colIndex == ASK_IDX || colIndex == MID_BID_IDX || colIndex == MID_ASK_IDX) {
                    return; // do not change selection when a bid/ask or mid cell is clicked.
                }
            }
            super.setSelectionInterval(firstIndex, lastIndex);
        }
    }

    /**
     * A row registers itself as a listener on its spread when built and is removed from it in
     * cleanup. Its uuid is the row id that getRowIndexById matches when modify and delete events
     * arrive.
     */
    private class MultiLegSpreadTableRow extends XTableRow implements NSymbolChangedListener, MLSActionParent {
        private MultiLegSpread spread;
        private String uuid;
        private JPopupMenu rightClickMenu;

        public MultiLegSpreadTableRow(MultiLegSpread spread) {
            this.spread = spread;
            this.uuid = spread.getUuid();
            spread.addListener(this);
            initRightClickMenu();
        }

        private void initRightClickMenu() {
            // The debug menu is built only when the system property DebugOEMessages is "true";
            // otherwise rightClickMenu stays null and getRightClickMenu returns null.
            if (Boolean.getBoolean("DebugOEMessages")) {
                rightClickMenu = new JPopupMenu();
                JMenuItem item = new JMenuItem("(Debug) Delete All Spreads");
                item.addActionListener(e -> handleDebugDeleteAllAction());
                rightClickMenu.add(item);
                item = new JMenuItem("(Debug) Show Spread");
                item.addActionListener(e -> handleDebugShowSpreadAction());
                rightClickMenu.add(item);
                item = new JMenuItem("(Debug) Show Timing Stats for " + spread.getName());
                item.addActionListener(e -> handleDebugShowTimingStats());
                rightClickMenu.add(item);
                item = new JMenuItem("(Debug) Show Timing Stats for ALL");
                item.addActionListener(e -> handleDebugShowTimeStatsAll());
                rightClickMenu.add(item);
                item = new JMenuItem("(Debug) Show DOB for " + spread.getName());
                item.addActionListener(e -> handleShowDebugDOB());
                rightClickMenu.add(item);
                JMenuItem unsubscribeDob = new JMenuItem("(Debug) Unsubscribe DOB");
                unsubscribeDob.addActionListener(e -> depthOfBook.unsubscribe());
                rightClickMenu.add(unsubscribeDob);
                item = new JMenuItem("(Debug) Show Calculations for " + spread.getName());
                item.addActionListener(e -> handleDebugShowCalculations());
                rightClickMenu.add(item);
            }
        }

        @Override
        public JPopupMenu getRightClickMenu(XTableColumn col) {
            // The per-leg depth-of-book items are rebuilt on each call. Existing ones are removed
            // walking backwards so the remaining indices stay valid; index 0 is skipped because it
            // holds the delete-all item. A spread with three legs whose legs 0 and 2 have
            // subscribers ends up with two such items.
            if (Boolean.getBoolean("DebugOEMessages")) {
                MenuElement[] mes = rightClickMenu.getSubElements();
                // remove the depth-of-book items added by a previous call
                for (int n = mes.length - 1; n > 0; n--) {
                    JMenuItem item = (JMenuItem) mes[n];
                    if (item.getText().contains("(Debug) Show Depth-of-Book for ")) {
                        rightClickMenu.remove(n);
                        // Clears the DOB reference held by the removed item.
                        item.putClientProperty("DOB", null);
                    }
                }

                for (int i = 0; i < spread.getLegCount(); i++) {
                    DOBSubscriber dob = spread.getDOBSubscriber(i);
                    if (dob != null) {
                        JMenuItem item = new JMenuItem("(Debug) Show Depth-of-Book for " + spread.getSymbol(i));
                        // The subscriber is stored on the menu item so handleShowDepthOfBook can
                        // read it from the event source.
                        item.putClientProperty("DOB", dob);
                        item.addActionListener(ev -> handleShowDepthOfBook(ev));
                        rightClickMenu.add(item);
                    }
                }
            }
            return rightClickMenu;
        }

        /**
         * Shows the spread's toString output in a read-only 40 by 80 text area inside a modal
         * dialog.
         */
        private void handleDebugShowSpreadAction() {
            if (spread != null) {
                String title = "Spread: " + spread.getName();
                JTextArea area = new JTextArea();
                area.setFont(LAFSettings.getThemeFont());
                area.setEditable(false);
                area.setRows(40);
                area.setColumns(80);
                area.setText(spread.toString());
                JScrollPane scrollpane = new JScrollPane(area);
                JPanel panel = new JPanel(new BorderLayout());
                panel.add(scrollpane, BorderLayout.CENTER);
                panel.setBorder(
                        BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1),
                                BorderFactory.createLineBorder(Color.GRAY)));
                JOptionPane.showMessageDialog(MLSListView.this, panel, title, JOptionPane.PLAIN_MESSAGE);
            }
        }

        /**
         * Constructing the panel is all that is done here; it receives this view and the spread.
         */
        private void handleDebugShowTimingStats() {
            if (spread != null) {
                new DebugPanelTimingStats(MLSListView.this, spread);
            }
        }

        /**
         * Collects the timing text of every row's spread, each followed by CRLF, into one
         * monospaced text area shown in a modal dialog.
         */
        private void handleDebugShowTimeStatsAll() {
            JTextArea area = new JTextArea();
            area.setFont(new Font("Monospaced", Font.PLAIN, 11));
            area.setEditable(false);
            area.setRows(40);
            area.setColumns(150);
            for (MultiLegSpreadTableRow spreadRow : model.getRows()) {
                area.append(spreadRow.getSpread().getTimeStatsString() + "\r\n");
            }
            JScrollPane scrollpane = new JScrollPane(area);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(scrollpane, BorderLayout.CENTER);
            panel.setBorder(
                    BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1),
                            BorderFactory.createLineBorder(Color.GRAY)));
            JOptionPane.showMessageDialog(MLSListView.this, panel, "Time Stats", JOptionPane.PLAIN_MESSAGE);
        }

        private void handleShowDepthOfBook(ActionEvent ev) {
            // Reads back the subscriber stored by getRightClickMenu. showMessageDialog blocks
            // until closed, so close() runs only after the dialog is dismissed.
            DOBSubscriber dob = (DOBSubscriber) ((JMenuItem) ev.getSource()).getClientProperty("DOB");
            DebugPanelDepthOfBook panel = new DebugPanelDepthOfBook(dob);
            JOptionPane.showMessageDialog(null, panel, "Depth of Book", JOptionPane.PLAIN_MESSAGE);
            panel.close();
        }

        private void handleShowDebugDOB() {
            if (spread != null) {
                // Subscribes the shared depthOfBook for the spread's synthetic symbol with the
                // DOBDebug as receiver and opens a frame on it; nothing here unsubscribes, which
                // is left to the separate "Unsubscribe DOB" item.
                DOBDebug debug = new DOBDebug(spread.getName());
                depthOfBook.subscribe(spread.getSyntheticSymbolData(), new NDepthSubscription.Builder()
                        .showMM(true).showOrders(true).asianMontage(false).showECN(true).subTypeMask(10241).useSortThread(false).build(), debug, Optional.absent());
                DOBDebugFrame.launchFrame(debug);
            }
        }

        private void handleDebugShowCalculations() {
            if (spread == null) {
                return;
            }

            // The dialog is modal, so the panel is closed and the spread's trace flag set to false
            // only after the user dismisses it.
            DebugPanelShowSpreadCalculations p = new DebugPanelShowSpreadCalculations(spread);
            JOptionPane.showMessageDialog(null, p, spread.getName() + " Calculations", JOptionPane.PLAIN_MESSAGE);
            p.close();
            spread.trace = false;
        }

        private void handleDebugDeleteAllAction() {
            int selection = JOptionPane.showConfirmDialog(null, "Delete All MLS Spreads - Are you sure?   ", "Delete All?", JOptionPane.OK_CANCEL_OPTION);
            if (selection != JOptionPane.OK_OPTION) {
                return;
            }

            selection = JOptionPane.showConfirmDialog(null, "Delete All MLS Spreads - Are you REALLY sure?   ", "Delete All?", JOptionPane.OK_CANCEL_OPTION);
            if (selection != JOptionPane.OK_OPTION) {
                return;
            }

            JOptionPane.showMessageDialog(null, "Sorry. I cannot delete all MLS Spreads.   \n" + "Please delete them one by one.   ");
        }

        // implementing also the interface so that other action code that expects MLSActionParent will
        // work with a selected row and call getSpread() on the return of getSpread() in this
        // MultiLegSpreadTableRow row.
        public MultiLegSpread getSpread() {
            return spread;
        }

        public int getMLSManagerViewId() {
            // Delegates to the enclosing view, so actions given a row see the same manager view id
            // as actions given the view.
            return MLSListView.this.getMLSManagerViewId();
        }

        public JComponent getParentComponent() {
            return MLSListView.this;
        }

        @Override
        public Object getRowId() {
            // The spread's uuid, captured at construction; MODIFY events carry a copy of the
            // spread, so rows are matched by this id rather than by object.
            return uuid;
        }

        @Override
        public int getChangeTypeMask() {
            return 0;
        }

        /**
         * May be called off the event thread, so the cell updates are deferred with InvokeLater.
         * By the time the task runs the view may have been cleaned up or the row removed, hence
         * the null check on model and the range check on the row index; only the six quote and
         * size columns are refreshed.
         */
        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            new InvokeLater() {
                @Override
                public void run() {
                    if (model == null) {
                        return;
                    }
                    int i = MultiLegSpreadTableRow.this.getRowIndex();
                    if (i >= 0 && i < model.getRowCount()) {
                        model.fireTableCellUpdated(i, BID_SIZE_IDX);
                        model.fireTableCellUpdated(i, BID_IDX);
                        model.fireTableCellUpdated(i, ASK_IDX);
                        model.fireTableCellUpdated(i, ASK_SIZE_IDX);
                        model.fireTableCellUpdated(i, MID_BID_IDX);
                        model.fireTableCellUpdated(i, MID_ASK_IDX);
                    }
                }
            }.invoke();
        }

        /**
         * Only the actions and delete columns are editable, which is what lets ImageActionCell's
         * editor run their listeners on a click.
         */
        public boolean isCellEditable(XTableColumn col) {
            return col.isNamed(COL_DELETE) || col.isNamed(COL_ACTIONS);
        }

        /**
         * Leg symbols and destination are read straight from the spread. MLS Symbol and Spread
         * Type are mapped to the attribute names "Name" and "Formula", and every other column uses
         * its own name as the attribute, e.g. the Bid column asks getValueForColumn("Bid"). A row
         * without a spread shows an empty string.
         */
        public Object getValueAt(XTableColumn col) {
            if (spread != null) {
                if (col.isNamed(COL_LEG_SYMBOLS)) { // need List of legs
                    return spread.getSpreadLegSymbolsDescription();
                } else if (col.isNamed(COL_DESTINATION)) {
                    return spread.getDest();
                }
                String attrName = col.getName();
                if (col.isNamed(COL_NAME)) {
                    attrName = "Name";
                } else if (col.isNamed(COL_SPREAD_TYPE)) {
                    attrName = "Formula";
                }

                return spread.getValueForColumn(attrName);
            }
            return "";
        }
    }

    /**
     * The constructor registers the model with MultiLegSpreadMgr; cleanup unregisters it. Rows are
     * MultiLegSpreadTableRow regardless of the type parameter T.
     */
    private class MultiLegSpreadListTableModel<T extends XTableRow> extends XTableModel<MultiLegSpreadTableRow> implements ChangeListener, TickCellUpdater {

        public MultiLegSpreadListTableModel(XTableColumn[] columns) {
            super(columns);
            MultiLegSpreadMgr.addChangeListener(this);
        }

        // ------------------------------------------------------------------
        // CHANGE LISTENER METHODS
        // ------------------------------------------------------------------

        /**
         * any events thrown by MultiLegSpreadMgr get thrown here and the
         * StateChanged method has to determine what to actually do with it.
         */
        public void stateChanged(final ChangeEvent evt) {
            // Any event whose source is not a SyntheticSymbolEvent is logged as an error and
            // ignored.
            if (!(evt.getSource() instanceof SyntheticSymbolEvent)) {
                log.error("Unexpected change event received, expecting SyntheticSymbolEvent, received: " + evt.getSource().getClass().getCanonicalName());
                return;
            }

            final SyntheticSymbolEvent mpe = (SyntheticSymbolEvent) evt.getSource();
            // MKT_UPDATE events are dropped here, since quote cells are refreshed per row through
            // symbolChanged; every other type is handed to the event thread with the event as the
            // InvokeLater object, and the cast selects the SyntheticSymbolEvent overload below.
            if (!mpe.typeEquals(SyntheticSymbolEvent.Type.MKT_UPDATE)) {
                new InvokeLater(evt.getSource()) {
                    public void run() {
                        MultiLegSpreadListTableModel.this.stateChanged((SyntheticSymbolEvent) getObject());
                    }
                }.invoke();
            }
        }

        /**
         * Runs on the event thread. SELECT and RESET are acted on only when the event's owner id
         * is this view's id; CREATE, MODIFY and DELETE change the rows of every open list,
         * whichever view caused them.
         */
        public void stateChanged(SyntheticSymbolEvent mpe) {
            int viewId = getMLSManagerViewId();
            if (mpe.typeEquals(SyntheticSymbolEvent.Type.SELECT)) {
                if (mpe.getOwnerId() == viewId) {
                    // The new manager always enables its buttons on its own SELECT; the legacy
                    // manager does so only when it is not in setup mode.
                    if (managerNewView != null) {
                        managerNewView.enableButtons();
                    } else if (managerLegacyView != null && !managerLegacyView.isShowSetup()) {
                        managerLegacyView.enableButtons();
                    }
                }
            } else if (mpe.getOwnerId() == viewId && mpe.typeEquals(SyntheticSymbolEvent.Type.RESET)) {
                table.clearSelection();
            } else if (mpe.typeEquals(SyntheticSymbolEvent.Type.CREATE) || mpe.typeEquals(SyntheticSymbolEvent.Type.CREATE_HTML)) {
                // The new row is appended at the end of the model, so its model index is
                // getRowCount() - 1; with sorting by name it may appear elsewhere, e.g. model
                // index 4 shown at view row 1, hence the conversion before selecting.
                MultiLegSpread spread = (MultiLegSpread) mpe.getSyntheticSymbol();
                addRow(new MultiLegSpreadTableRow(spread));
                fireTableDataChanged();
                // select the one just created.
                int tableIndex = table.convertRowIndexToView(getRowCount() - 1);
                table.setRowSelectionInterval(tableIndex, tableIndex);
            } else if (mpe.typeEquals(SyntheticSymbolEvent.Type.MODIFY) || mpe.typeEquals(SyntheticSymbolEvent.Type.MODIFY_HTML)) {
                // the event carries a copy of the spread, so find its row by uuid.
                MultiLegSpread strippedCopy = (MultiLegSpread) mpe.getSyntheticSymbol();
                // A modified spread without a row, index -1, is added as a new row built from the
                // copy in the event, and that new last row is then selected.
                int modelIndex = getRowIndexById(strippedCopy.getUuid());
                if (modelIndex < 0) {
                    // need to create a new row for the spread if the spread didn't already exist
                    addRow(new MultiLegSpreadTableRow(strippedCopy));
                    modelIndex = getRowCount() - 1;
                }
                fireTableDataChanged();
                // select the modified one.
                int tableIndex = table.convertRowIndexToView(modelIndex);
                table.setRowSelectionInterval(tableIndex, tableIndex);
            } else if (mpe.typeEquals(SyntheticSymbolEvent.Type.DELETE)) {
                MultiLegSpread spread = (MultiLegSpread) mpe.getSyntheticSymbol();
                // The row is found by uuid from the spread in the event before it is removed from
                // the model.
                int modelIndex = getRowIndexById(spread.getUuid());
                MultiLegSpreadTableRow row = getRow(modelIndex);
                deleteRow(row);
                // select the row now at the deleted index, or the last row
                if (getRowCount() > 0) {
                    // After deletion the rows that followed shift down one place. The row that was
                    // after the deleted one now sits at modelIndex and is selected. When the last
                    // row was deleted, the index is clamped to the new last row.
                    int tableIndex = table.convertRowIndexToView(Math.min(modelIndex, getRowCount() - 1));
                    table.setRowSelectionInterval(tableIndex, tableIndex);
                }
            }
        }

        // ------------------------------------------------------------------
        // IMPLEMENTED TICK CELL UPDATER METHODS
        // ------------------------------------------------------------------

        public void setLastUpdate(int row, long nowTime) {
        }

        public void setNeedsUpdate(int row, boolean needsUpdate) {
        }
    }

    /**
     * Uses the column's existing header renderer or installs an MMTableHeaderRenderer when there
     * is none, then sets the icon through setBidAskIcon or, for a JLabel renderer, setIcon; other
     * renderer types are left without the icon. The index is looked up in the header's column
     * model.
     */
    private void initClickTradeColumnIcon(XTable table, Icon icon, int colIndex) {
        JTableHeader header = table.getTableHeader();
        TableColumn tc = header.getColumnModel().getColumn(colIndex);
        TableCellRenderer tcr = tc.getHeaderRenderer();
        if (tcr == null) {
            tcr = new MMTableHeaderRenderer(table);
            tc.setHeaderRenderer(tcr);
        }

        if (tcr instanceof MMTableHeaderRenderer) {
            ((MMTableHeaderRenderer) tcr).setBidAskIcon(icon);
        } else if (tcr instanceof JLabel) {
            ((JLabel) tcr).setIcon(icon);
        }
    }

    /**
     * Cycling fires on the second click of a double-click, or on the first click when single-click
     * cycling is enabled; with single-click cycling a double-click cycles once, on its first
     * event, because the second event has a count of 2.
     */
    private class CycleSpreadMouseClickListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            int clickCount = e.getClickCount();

            int clickCountForCycling = 2;
            if (UserData.isEnableSingleClickCycling()) {
                clickCountForCycling = 1;
            }

            if (clickCount == clickCountForCycling) {
                // The linked value comes from the manager frame's toolbar and is passed on to
                // CycleEventManager.cycle with the spread's name.
                int linked;
                if (managerLegacyView != null) {
                    linked = managerLegacyView.getFrame().getToolBar().getLinked();
                } else {
                    linked = managerNewView.getFrame().getToolBar().getLinked();
                }

                // Uses the row under the pointer, not the selection, converted to a model index;
                // clicks below the last row give -1 and do nothing.
                int rowAtClick = table.rowAtPoint(e.getPoint());
                if (rowAtClick >= 0) {
                    MultiLegSpreadTableRow row = model.getRow(table.convertRowIndexToModel(rowAtClick));
                    MultiLegSpread mls = row.getSpread();
                    if (mls != null) {
                        CycleEventManager.cycle(table, mls.getName(), linked);
                    }
                }
            }
        }
    }

    private class ClickTradeMouseListener extends MouseAdapter {
        /**
         * Reacts on mouse press, with alt-presses filtered out first.
         */
        public void mousePressed(MouseEvent me) {
            // alt-clicks never trigger click trading.
            if (me.isAltDown()) {
                return;
            }
            boolean clickTrading = isClickTradeColumn(me);
            if (clickTrading) {
                doClickTradeTrigger(me);
            }
        }

        /**
         * True only when click trading is enabled in the order-entry defaults, the header text of
         * the column under the pointer is enabled for click trading by ClickTradingLevelIUtil at
         * the level argument 4, and the click count matches a setting: 1 with single-click enabled
         * or 2 with double-click enabled.
         */
        private boolean isClickTradeColumn(MouseEvent me) {
            boolean isClickTrading = false;
            OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
            if (ClickTradingUtil.isClickTradingEnabled(oeDefaults)) {
                boolean clickTradingColumn = false;
                int columnIndex = table.columnAtPoint(me.getPoint());
                if (columnIndex != -1) {
                    String columnName = (String) table.getColumnModel().getColumn(columnIndex).getHeaderValue();
                    clickTradingColumn = ClickTradingLevelIUtil.isColumnEnabledForClickTrading(columnName, 4);
                }

                if (clickTradingColumn) {
                    int clickCount = me.getClickCount();
                    if (clickCount == 1 && ClickTradingUtil.isSingleClickEnabled(oeDefaults)
                            || clickCount == 2 && ClickTradingUtil.isDoubleClickEnabled(oeDefaults)) {
                        isClickTrading = true;
                    }
                }
            }
            return isClickTrading;
        }

        private void doClickTradeTrigger(MouseEvent me) {
            // Reads the defaults through getClonedDefaults rather than getDefaults, which
            // isClickTradeColumn uses.
            OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
            int column = table.columnAtPoint(me.getPoint());
            int row = table.rowAtPoint(me.getPoint());

            // Presses outside any cell, with -1 for row or column, are ignored; the row is
            // converted to a model index before its symbol data is read, and the column header
            // text is handed to MLSClickTrading with Level.I.
            if (column != -1 && row != -1) {
                String columnName = (String) table.getColumnModel().getColumn(column).getHeaderValue();
                int mrow = table.convertRowIndexToModel(row);

                SymbolData symbolData = getSymbolDataAtRow(mrow);
                if (symbolData != null) {
                    MLSClickTrading.doMLSClickTrade(getILFrame(), me, symbolData, oeDefaults, columnName, null, Level.I);
                }
            }
        }

        boolean supportsMidBidAndMidAsk(MultiLegSpread spread) {
            boolean applicable = false;
            if (spread != null) {
                String strategy = spread.getExDest();
                applicable = "JPM-MLS".equalsIgnoreCase(spread.getDest())
                        && ("Difference".equalsIgnoreCase(strategy) || "Yield Difference".equalsIgnoreCase(strategy) || "Ratio".equalsIgnoreCase(strategy));
            }
            return applicable;
        }
    }

    /** cell renderer for the plain text columns */
    private class NormalTableCell extends XTableRenditor {

        /**
         * Both borders are one pixel on top and bottom, so selected rows get the highlight lines
         * without changing the cell's insets.
         */
        private Border emptyBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0);
        private Border focusBorder = null;

        public NormalTableCell(int alignment) {
            super(alignment);
            Color highlightColor = LAFSettings.getColorScheme().getColor("HILITE");
            focusBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, highlightColor);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The label is made opaque so the background set by setCellComponentColors is painted.
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (c instanceof JLabel) {
                ((JLabel) c).setOpaque(true);
            }

            if (c instanceof JComponent) {
                if (isSelected) {
                    ((JComponent) c).setBorder(focusBorder);
                } else {
                    ((JComponent) c).setBorder(emptyBorder);
                }
            }

            return c;
        }

        protected void setRendererColors(Component c, JTable table, boolean isSelected, int row, int column) {
            // Applies the shared striping and selection colors, then copies the resulting colors
            // into the inherited fgColor and bgColor fields.
            MLSListView.setCellComponentColors(c, table, isSelected, row, column);

            if (c != null) {
                fgColor = c.getForeground();
                bgColor = c.getBackground();
            }
        }
    }

    /** cell renderer for the MLS symbol column */
    private class SymbolCell extends MLSSymbolRenditor {

        /**
         * Same borders as NormalTableCell, but here they are applied inside setRendererColors.
         */
        private Border emptyBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0);
        private Border focusBorder = null;

        public SymbolCell(int align, boolean useLegData) {
            // Passes false for useLegData to MLSSymbolRenditor.
            super(align, useLegData);
            Color highlightColor = LAFSettings.getColorScheme().getColor("HILITE");
            focusBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, highlightColor);
        }

        protected void setRendererColors(Component c, JTable table, boolean isSelected, int row, int column) {
            // Colors are applied first and copied into the inherited fields, then the selection
            // border is set on the component.
            MLSListView.setCellComponentColors(c, table, isSelected, row, column);

            if (c != null) {
                fgColor = c.getForeground();
                bgColor = c.getBackground();
            }
            if (c instanceof JComponent) {
                if (isSelected) {
                    ((JComponent) c).setBorder(focusBorder);
                } else {
                    ((JComponent) c).setBorder(emptyBorder);
                }
            }

        }
    }

    /**
     * Receives the clicked cell's bounds so the listener can place a popup at the cell, as
     * ActionButtonListener does.
     */
    public interface ActionCellListener {
        public void actionPerformed(JTable table, Object value, boolean isSelected, int row, int column, Rectangle cellRect);
    }

    // ///////////////////////////////////////////////////////////////////////
    // IMAGE RENDITOR - NEW ACTION BUTTON RENDITOR
    // ///////////////////////////////////////////////////////////////////////

    public class ImageActionCell extends XTableRenditor {
        /**
         * Used both as renderer and as editor; renderLabel and editLabel are separate components
         * so painting other cells does not alter the label shown by an active editor.
         */
        private Icon icon;
        /**
         * When true the icon is set per cell in the renderer, only on selected rows; when false it
         * is set once in the constructor and always shown.
         */
        private boolean iconOnlyIfSelected = false;
        private JLabel renderLabel = new JLabel("", JLabel.CENTER);
        private JLabel editLabel = new JLabel("", JLabel.CENTER);
        private Border emptyBorder = BorderFactory.createEmptyBorder(1, 0, 1, 0);
        private Border focusBorder = null;
        /**
         * Each listener slot holds at most one listener; adding replaces the previous one, and on
         * a click the ActionListener takes precedence over the ActionCellListener.
         */
        private ActionCellListener actionCellListener = null;
        private ActionListener actionListener = null;

        public ImageActionCell(Icon iconIn, boolean iconOnlyIfSelected) {
            icon = iconIn;
            renderLabel.setOpaque(true);
            editLabel.setOpaque(true);
            this.iconOnlyIfSelected = iconOnlyIfSelected;
            if (!iconOnlyIfSelected) {
                renderLabel.setIcon(icon);
                editLabel.setIcon(icon);
            }
            Color highlightColor = LAFSettings.getColorScheme().getColor("HILITE");
            focusBorder = BorderFactory.createMatteBorder(1, 0, 1, 0, highlightColor);
        }

        public void addActionCellListener(ActionCellListener actionPopupListener) {
            actionCellListener = actionPopupListener;
        }

        public void removeActionCellListener(ActionCellListener actionPopupListener) {
            // Clears the slot only when given the same instance that is registered.
            if (actionPopupListener == actionCellListener) {
                actionCellListener = null;
            }
        }

        public void addActionListener(ActionListener actionPopupListener) {
            actionListener = actionPopupListener;
        }

        public void removeActionListener(ActionListener actionPopupListener) {
            if (actionPopupListener == actionListener) {
                actionListener = null;
            }
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The inherited call runs first, then the striping colors and selection border are
            // applied to renderLabel, which is what gets returned.
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            setRendererColors(renderLabel, table, isSelected, row, column);

            if (isSelected) {
                renderLabel.setBorder(focusBorder);
            } else {
                renderLabel.setBorder(emptyBorder);
            }

            if (iconOnlyIfSelected) {
                if (isSelected) {
                    renderLabel.setIcon(icon);
                } else {
                    renderLabel.setIcon(null);
                }
            }

            return renderLabel;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            // Starting an edit acts as a click. With no listener the plain label is returned and
            // nothing fires. Otherwise editing is canceled and the listener called in a later
            // event-thread task, after the editor has been installed, using the value, row, column
            // and cell bounds captured here; exceptions from the listener are printed.
            super.getTableCellEditorComponent(table, value, isSelected, row, column);

            setRendererColors(editLabel, table, isSelected, row, column);

            if (actionListener == null && actionCellListener == null) {
                return editLabel;
            }

            final Rectangle cellRect = table.getCellRect(row, column, true);

            SwingUtilities.invokeLater(() -> {
                cancelCellEditing();
                try {
                    if (actionListener != null) {
                        // Inside the lambda "this" is the ImageActionCell, so the event's source
                        // is this cell, with id 0 and command "CLICKED".
                        ActionEvent evt = new ActionEvent(this, 0, "CLICKED");
                        actionListener.actionPerformed(evt);
                    } else {
                        actionCellListener.actionPerformed(table, value, isSelected, row, column, cellRect);
                    }
                } catch (Exception ex) {
                    StringOut.println("Exception handling ActionFieldCellEditor", ex);
                }
            });

            // While editing, the label shows the selected-text background whatever the row's
            // stripe color.
            editLabel.setBackground(LAFSettings.getSelectedTextBgColor());

            return editLabel;
        }

        protected void setRendererColors(Component c, JTable table, boolean isSelected, int row, int column) {
            // Same color handling as the other renderers, applied to whichever label is passed in.
            MLSListView.setCellComponentColors(c, table, isSelected, row, column);

            if (c != null) {
                fgColor = c.getForeground();
                bgColor = c.getBackground();
            }
        }

        /**
         * The cell starts editing, which fires the registered listener, on any
         * mouse event other than a drag or on the space key, but only when a
         * listener is registered.
         */
        public boolean isCellEditable(EventObject anEvent) {
            if (actionListener == null && actionCellListener == null) {
                return false;
            }

            if (anEvent instanceof MouseEvent) {
                MouseEvent me = (MouseEvent) anEvent;
                return me.getID() != MouseEvent.MOUSE_DRAGGED && me.getClickCount() >= 1;
            } else if (anEvent instanceof KeyEvent) {
                KeyEvent ke = (KeyEvent) anEvent;
                return ke.getKeyCode() == KeyEvent.VK_SPACE;
            }

            return false;
        }

        /**
         * Clicking an action cell also selects its row, unless ClickTradeListSelectionModel drops
         * the change.
         */
        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        /**
         * There is no value to commit, so stopping is reported as successful and listeners are
         * told editing was canceled.
         */
        public boolean stopCellEditing() {
            // the cell has no value to commit, so editing is always canceled
            fireEditingCanceled();
            return true;
        }

        public void cancelCellEditing() {
            fireEditingCanceled();
        }

        /**
         * The cell holds no edit value.
         */
        public Object getCellEditorValue() {
            return null;
        }
    }

    /**
     * Stripes use the view row: row 0 gives (0 + 1) % 2 = 1 and the odd color, row 1 the even
     * color, so the pattern follows the sorted order. Selection colors replace the stripes only
     * when the table's isShowSelection is true. The table must be an XTable because of the cast,
     * and c must not be null.
     */
    private static void setCellComponentColors(Component c, JTable table, boolean isSelected, int row, int column) {
        // alternating row colors, or the selection colors for a selected row
        boolean isOdd = ((row + 1) % 2) != 0;
        Color fgColor = LAFSettings.getColorScheme().getForegroundColor();
        Color bgColor = isOdd ? LAFSettings.getColorScheme().getBackgroundColorOdd() : LAFSettings.getColorScheme().getBackgroundColorEven();

        if (isSelected && ((XTable) table).isShowSelection()) {
            fgColor = LAFSettings.getSelectedTextFgColor();
            bgColor = LAFSettings.getSelectedTextBgColor();
        }

        if (c instanceof JLabel) {
            ((JLabel) c).setOpaque(true);
        }

        c.setForeground(fgColor);
        c.setBackground(bgColor);
    }
}
