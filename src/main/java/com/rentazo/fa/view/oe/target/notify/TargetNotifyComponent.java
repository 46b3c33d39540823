/*
 * Shows incoming notify messages as rows in a Swing table with a leading checkbox column, per-row
 * Accept, Remove/Reject and Clear editors, and bulk Accept Selected and Reject Selected buttons.
 * addNotify and removeNotify hand each message to InvokeSwing, whose run body keeps the
 * message-to-row BiMap and the table model in step. The model holds the rows sorted newest first,
 * and the row sorter's filter hides rows whose message is marked removed. Checkbox state lives in
 * the model, and every change goes through refreshHeaderAllSelected or toggleAllSelection so the
 * header checkbox, count label and bulk buttons follow it. Column order, widths and font are saved
 * to and loaded from per-user settings, and the select column is held at view position 0
 * throughout.
 */
package com.rentazo.fa.view.oe.target.notify;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.oe.target.notify.NotifyMessage;
import com.rentazo.fa.data.oe.target.notify.NotifyMessageListener;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SoundOptionsAction;
import com.rentazo.fa.view.SoundOptionsTabKeyProvider;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.components.CheckboxFieldHeader;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the message listener that feeds rows in, as the provider handed to the field selection
 * dialog, and as the listener on the action cell editors so the window can close itself once every
 * message has been handled.
 */
public class TargetNotifyComponent implements NotifyMessageListener, TargetNotifyTableProvider, CellEditorListener
{
	static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

	public static final String LAYOUT_ID = "TargetNotifyF";

	/**
	 * Key of this window's entry in the per-user settings collection, used by both loadLayout and
	 * saveLayout.
	 */
	private final String windowID = "TargetNotifyF";

	/**
	 * Model index of the synthetic checkbox column; every field column sits one model index later,
	 * so model column 3 shows selectedFieldInfo entry 2.
	 */
	public static final int SELECT_COLUMN_INDEX = 0;

	/**
	 * Identifier given to the checkbox TableColumn so it can be recognised after moves; lookups
	 * also accept model index 0, because recreated columns lose this identifier.
	 */
	static final String SELECT_COLUMN_ID = "__notify_select__";

	private final CheckboxFieldHeader selectCheckboxHeader = new CheckboxFieldHeader();

	/**
	 * Value drawn by the header checkbox; it is true only while at least one row is selected and
	 * the select-all rules below are met.
	 */
	private boolean headerAllSelected = false;

	/**
	 * Stops a second header click listener being added when initRenderers runs again from
	 * updateSelectedFields.
	 */
	private boolean headerToggleListenerAttached = false;
	
	static final String CLOSE = STRINGS.getString("tm.console.close");

	static final String CLEAR_EVENTS = STRINGS.getString("tm.target.notify.clear.events");

	static final String RESET_LAYOUT = STRINGS.getString("tm.target.notify.reset.fields");

	static final String HIDE_FIELDS = STRINGS.getString("tm.table.remove");

	static final String ACTION_CLEAR_EVENTS = "action.clear.events";

	static final String ACTION_CLOSE = "action.close";

	static final String ACTION_RESET_LAYOUT = "action.reset.layout";

	static final ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);

	static final Icon SOUND_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/gsound.svg", 14);

	static final String SOUND_SHORT_DESCRIPTION = OrderEntryStrings.resourceHandler.getString("replace.request.sound.prefs.description");

	static final String SOUND_LONG_DESCRIPTION = OrderEntryStrings.resourceHandler.getString("replace.request.sound.prefs.long.description");

	private TargetNotifyTableModel notifyModel;

	/**
	 * Column sorting is switched off, so this sorter only applies the removed-row filter each time
	 * sort() is called; row order comes from the model's own comparator.
	 */
	private TableRowSorter<TargetNotifyTableModel> sorter;

	/**
	 * Fields shown in the table, fixed at construction; the model reports one more column than
	 * this list holds.
	 */
	private final ImmutableList<NotifyFieldInfo> selectedFieldInfo;

	/**
	 * Maps each message to the row built for it; setValueAt uses the inverse view to get from an
	 * edited row back to its message.
	 */
	private final BiMap<NotifyMessage, NotifyRow> notifyRows = HashBiMap.create();

	private final JButton clearEvents;

	private final JButton closeButton;

	private final JButton acceptSelectedButton;

	private final JButton rejectSelectedButton;

	private final JLabel selectedCountLabel;

	private JPanel fPanel;

	private JTable table;

	/**
	 * Point of the last mouse press or release on the table or header, read by the Hide action to
	 * find the column under the popup.
	 */
	private Point prevMousePoint;

	private JPopupMenu popupMenu;

	/**
	 * Window hidden by editingStopped when auto-close applies; stays null until setContainer is
	 * called.
	 */
	private Container container;

	/**
	 * Always this instance, kept so inner listeners can pass it to the field selection dialog.
	 */
	private final TargetNotifyTableProvider tntp;

	private Font currentFont = LAFSettings.getThemeFont();

	/**
	 * Shows every known field, in the order of TargetNotify.COMPLETE_FIELD_INFO's values.
	 */
	public TargetNotifyComponent()
	{
		this(ImmutableList.copyOf(TargetNotify.COMPLETE_FIELD_INFO.values()));
	}

	/**
	 * Must run on the Swing thread, which checkAccessThread enforces. The buttons and label are
	 * built before updateSelectedCountLabelAndButtons runs because that call sets their state, and
	 * init(true) builds the table without reading a saved layout.
	 */
	public TargetNotifyComponent(ImmutableList<NotifyFieldInfo> fieldInfo)
	{
		InvokeSwing.checkAccessThread();
		tntp = this;
		selectedFieldInfo = fieldInfo;
		notifyModel = new TargetNotifyTableModel();
		// Keeps only rows whose message is a TargetNotifyMessage not marked removed, the same test
		// as the model's isActiveRow, so counts and visible rows agree.
		RowFilter<? super TargetNotifyTableModel, ? super Integer> filter = new RowFilter<TargetNotifyTableModel, Integer>() {
			@Override
			public boolean include(RowFilter.Entry<? extends TargetNotifyTableModel, ? extends Integer> entry)
			{
				TargetNotifyTableModel entryModel = entry.getModel();
				NotifyRow row = entryModel.getRowAt(entry.getIdentifier());
				NotifyMessage notifyMessage = row.getNotifyMessage();
				return notifyMessage instanceof TargetNotifyMessage && !((TargetNotifyMessage) notifyMessage).isRemoved();
			}
		};
		sorter = new TableRowSorter<TargetNotifyTableModel>(notifyModel) {
			@Override
			public boolean isSortable(int column)
			{
				return false;
			}
		};
		sorter.setRowFilter(filter);
		clearEvents = new JButton(CLEAR_EVENTS);

		closeButton = new JButton(CLOSE);

		acceptSelectedButton = new JButton("Accept Selected", ViewDefaults.getGreenCheckSmall());
		acceptSelectedButton.setName("button.acceptSelected");
		acceptSelectedButton.addActionListener(e -> acceptSelectedRows());

		rejectSelectedButton = new JButton("Reject Selected", ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/redx.svg", Integer.valueOf(14)));
		rejectSelectedButton.setName("button.rejectSelected");
		rejectSelectedButton.addActionListener(e -> rejectSelectedRows());

		selectedCountLabel = new JLabel();
		selectedCountLabel.setName("label.selectedRows");
		// With an empty model this shows "0 Selected" and leaves both bulk buttons disabled.
		updateSelectedCountLabelAndButtons();

		init(true);
	}

	/**
	 * Builds the panel, table, popup menu, renderers and column guard; with resetFields false the
	 * saved layout is applied after the renderers have tagged the select column, which loadLayout
	 * then skips.
	 */
	private void init(boolean resetFields)
	{
		fPanel = new JPanel(new BorderLayout());

		table = new JTable(notifyModel);

		table.setRowSorter(sorter);

		// Auto-resize is off so preferred widths from renderers or a saved layout are kept and the
		// scroll pane scrolls sideways instead of squeezing columns.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		table.setShowGrid(false);

		table.setIntercellSpacing(new Dimension(0, 0));

		table.setFillsViewportHeight(false);

		table.setName("jtable.targetNotify");

		popupMenu = new JPopupMenu();

		// add remove fields to the table
		JMenuItem hideItem = new JMenuItem(HIDE_FIELDS);
		hideItem.addActionListener(new HideColumnActionListener());
		JMenuItem selectFieldsItem = new JMenuItem("Select Fields...");
		selectFieldsItem.addActionListener(new SelectFieldsActionListener());
		popupMenu.add(selectFieldsItem);
		popupMenu.add(hideItem);

		MouseListener popupListener = new PopupListener();

		table.addMouseListener(popupListener);
		// The popup listener goes on both the body and the header so a popup trigger over either
		// opens the field menu.
		table.getTableHeader().addMouseListener(popupListener);

		// set up custom renderers for the columns in the table
		initRenderers();

		// Installed after initRenderers so the select column already carries its identifier when
		// the guard looks for it.
		installSelectColumnGuard();

		JScrollPane scrollPane = new JScrollPane(table);

		// load up the layout if one exists
		if (!resetFields)
		{
			loadLayout();
		}

		fPanel.add(scrollPane, BorderLayout.CENTER);

		clearEvents.setName("clearEvents.targetNotify");

		closeButton.setName("close.targetNofiy");

		clearEvents.setActionCommand(ACTION_CLEAR_EVENTS);

		closeButton.setActionCommand(ACTION_CLOSE);

		JPanel utilPanel = createUtilPanel();

		fPanel.add(utilPanel, BorderLayout.SOUTH);

		setComponentNames();
		updateFont(LAFSettings.getThemeFont());
	}

	/**
	 * Set up custom renderers for the columns in the table, looking up by column name to
	 * identify the columns.
	 * <p/>
	 * This deals with the select column and the ACCEPT, REMOVEREJECT, CLEAR, side, event type
	 * and instructions columns.
	 */
	private void initRenderers()
	{
		// JTable has just created one TableColumn per model column; auto-created columns report
		// their header title as identifier, which is what saveLayout stores and loadLayout looks
		// up.
		TableColumnModel tcm = table.getColumnModel();
		TableColumn selectColumn = findSelectColumn(tcm);
		if (selectColumn != null)
		{
			selectColumn.setIdentifier(SELECT_COLUMN_ID);
			// Widths are passed through ScaleUtil.deriveSize so the column keeps its size at other
			// display scales; it cannot be resized by dragging.
			selectColumn.setPreferredWidth(ScaleUtil.deriveSize(30));
			selectColumn.setMinWidth(ScaleUtil.deriveSize(24));
			selectColumn.setMaxWidth(ScaleUtil.deriveSize(60));
			// The header renderer draws this Boolean as the select-all checkbox.
			selectColumn.setHeaderValue(headerAllSelected);
			selectColumn.setHeaderRenderer(selectCheckboxHeader.getRenderer());
			selectColumn.setCellRenderer(new SelectCheckBoxCellRenderer());
			selectColumn.setCellEditor(new SelectCheckBoxCellEditor());
			selectColumn.setResizable(false);
		}
		installHeaderToggleListener();

		Enumeration<TableColumn> columns = tcm.getColumns();
		while (columns.hasMoreElements())
		{
			TableColumn column = columns.nextElement();
			// The select column is skipped so its fixed width is not overwritten by the default
			// 100 below.
			if (SELECT_COLUMN_ID.equals(column.getIdentifier()))
			{
				continue;
			}
			column.setPreferredWidth(ScaleUtil.deriveSize(100));
			// Columns are matched by header title, so renaming a NotifyFieldInfo title changes
			// which columns get these editors.
			if (column.getHeaderValue().equals(NotifyFieldInfo.ACCEPT.getTitle()))
			{
				final AcceptCellEditorRenderer cellEditorRenderer = new AcceptCellEditorRenderer();
				column.setCellRenderer(cellEditorRenderer);
				column.setCellEditor(cellEditorRenderer);
				// This component listens to the editor so editingStopped can run the auto-close
				// check after each Accept click.
				cellEditorRenderer.addCellEditorListener(this);
				column.setPreferredWidth(ScaleUtil.deriveSize(130));
			}
			else if (column.getHeaderValue().equals(NotifyFieldInfo.REMOVEREJECT.getTitle()))
			{
				column.setPreferredWidth(ScaleUtil.deriveSize(110));
				final RemoveCellEditorRenderer cellEditorRenderer = new RemoveCellEditorRenderer();
				column.setCellRenderer(cellEditorRenderer);
				column.setCellEditor(cellEditorRenderer);
				cellEditorRenderer.addCellEditorListener(this);
			}
			else if (column.getHeaderValue().equals(NotifyFieldInfo.CLEAR.getTitle()))
			{
				final ClearCellEditorRenderer cellEditorRenderer = new ClearCellEditorRenderer();
				column.setCellRenderer(cellEditorRenderer);
				column.setCellEditor(cellEditorRenderer);
				cellEditorRenderer.addCellEditorListener(this);
			}
			else if (column.getHeaderValue().equals(NotifyFieldInfo.iOE_TTYPE.getTitle()))
			{
				column.setCellRenderer(new NotifySideCellRenderer());
			}
			else if (column.getHeaderValue().equals(NotifyFieldInfo.EVENT_TYPE.getTitle()))
			{
				column.setCellRenderer(new NotifyEventTypeRenderer());
			}
			else if (column.getHeaderValue().equals(NotifyFieldInfo.EVENT_INSTRUCTIONS.getTitle()))
			{
				column.setCellRenderer(new NotifyChangeInstructionsRenderer());
				column.setPreferredWidth(160);
			}
		}
	}

	/**
	 * Returns the first column in view order whose identifier is SELECT_COLUMN_ID or whose model
	 * index is 0, or null if the user has hidden it.
	 */
	private TableColumn findSelectColumn(TableColumnModel tcm)
	{
		Enumeration<TableColumn> cols = tcm.getColumns();
		while (cols.hasMoreElements())
		{
			TableColumn tc = cols.nextElement();
			if (SELECT_COLUMN_ID.equals(tc.getIdentifier()))
			{
				return tc;
			}
			if (tc.getModelIndex() == SELECT_COLUMN_INDEX)
			{
				return tc;
			}
		}
		return null;
	}

	/**
	 * Adds the header click handler that toggles select-all; it returns early when already
	 * attached or when there is no table or header yet.
	 */
	private void installHeaderToggleListener()
	{
		if ((headerToggleListenerAttached) || (table == null) || (table.getTableHeader() == null))
		{
			return;
		}
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only plain left clicks toggle; popup triggers and other buttons are left to
				// PopupListener.
				if (e.isPopupTrigger() || (e.getButton() != MouseEvent.BUTTON1))
				{
					return;
				}
				int viewCol = table.getTableHeader().columnAtPoint(e.getPoint());
				if (viewCol < 0)
				{
					return;
				}
				// View order can differ from model order, so the clicked column is converted
				// before testing for model index 0.
				int modelCol = table.convertColumnIndexToModel(viewCol);
				if (modelCol == SELECT_COLUMN_INDEX)
				{
					toggleAllSelection();
					e.consume();
				}
			}
		});
		headerToggleListenerAttached = true;
	}

	/**
	 * Keeps the checkbox column at view index 0 after any move. Dragging another column to the
	 * front pushes the select column to index 1, and this listener moves it straight back. The
	 * adjusting flag stops the moveColumn call here from re-entering the listener through its own
	 * columnMoved event.
	 */
	private void installSelectColumnGuard()
	{
		table.getColumnModel().addColumnModelListener(new TableColumnModelListener() {
			private boolean adjusting = false;

			@Override
			public void columnMoved(TableColumnModelEvent e)
			{
				if (adjusting)
				{
					return;
				}
				//Keep SELECT column as the first view column
				TableColumnModel tcm = table.getColumnModel();
				int selectViewIndex = -1;
				for (int i = 0; i < tcm.getColumnCount(); i++)
				{
					TableColumn tc = tcm.getColumn(i);
					if (SELECT_COLUMN_ID.equals(tc.getIdentifier()) || tc.getModelIndex() == SELECT_COLUMN_INDEX)
					{
						selectViewIndex = i;
						break;
					}
				}
				if (selectViewIndex > 0)
				{
					adjusting = true;
					tcm.moveColumn(selectViewIndex, 0);
					adjusting = false;
				}
			}

			@Override
			public void columnAdded(TableColumnModelEvent e)
			{
				// no-op
			}

			@Override
			public void columnRemoved(TableColumnModelEvent e)
			{
				// no-op
			}

			@Override
			public void columnMarginChanged(ChangeEvent e)
			{
				// no-op
			}

			@Override
			public void columnSelectionChanged(ListSelectionEvent e)
			{
				// no-op
			}
		});
	}

	/**
	 * Flips select-all. Selecting picks only active rows that can be accepted or rejected; if none
	 * qualify the count is 0 and the header stays unchecked, so the next click tries to select all
	 * again.
	 */
	private void toggleAllSelection()
	{
		boolean selectAll = !headerAllSelected;
		notifyModel.toggleAllSelection(selectAll);
		headerAllSelected = selectAll && notifyModel.getSelectedRowsCount() > 0;
		updateSelectedCountLabelAndButtons();
		TableColumn selectColumn = findSelectColumn(table.getColumnModel());
		if (selectColumn != null)
		{
			selectColumn.setHeaderValue(headerAllSelected);
		}
		// A full data change repaints every checkbox cell, since any number of rows may have
		// changed.
		notifyModel.fireTableDataChanged();
		if (table.getTableHeader() != null)
		{
			table.getTableHeader().repaint();
		}
	}

	/**
	 * Accept is offered when the order is pending modify or pending cancel, when the event is a
	 * cancel/replace request, or when it is neither accepted nor canceled; a null event never
	 * qualifies.
	 */
	private boolean isAcceptEnabled(TargetNotifyMessage event)
	{
		if (event == null)
		{
			return false;
		}
		OrderMessage targetMessage = event.getMessage();
		boolean isPendMod = TargetUtil.isTargetPendModify(targetMessage);
		boolean isPendCancel = TargetUtil.isTargetPendCancel(targetMessage);
		boolean isCancelRequest = event.isCancelReplaceRequest();
		return isPendMod || isPendCancel || isCancelRequest || (!event.isAccepted() && !event.isCanceled());
	}

	/**
	 * Reject is never offered for a removed event; otherwise only for cancel/replace requests or
	 * orders pending modify or cancel.
	 */
	private boolean isRejectEnabled(TargetNotifyMessage event)
	{
		if (event == null)
		{
			return false;
		}
		if (event.isRemoved())
		{
			return false;
		}
		OrderMessage targetMessage = event.getMessage();
		return event.isCancelReplaceRequest() || TargetUtil.isTargetPendModify(targetMessage) || TargetUtil.isTargetPendCancel(targetMessage);
	}

	/**
	 * The header counts as all selected when there is at least one active row and the selected
	 * count reaches the active count: 4 active and 4 selected gives true, 4 and 3 gives false, and
	 * an empty table gives false. The label and buttons are updated even when the header value is
	 * unchanged.
	 */
	private void refreshHeaderAllSelected()
	{
		int rowCount = notifyModel == null ? 0 : notifyModel.getActiveRowCount();
		boolean allSelected = rowCount > 0 && notifyModel.getSelectedRowsCount() >= rowCount;
		if (allSelected != headerAllSelected)
		{
			headerAllSelected = allSelected;
			if (table != null)
			{
				TableColumn selectColumn = findSelectColumn(table.getColumnModel());
				if (selectColumn != null)
				{
					selectColumn.setHeaderValue(headerAllSelected);
				}
			}
		}
		updateSelectedCountLabelAndButtons();
	}

	/**
	 * The label counts every selected active row, but each button is enabled only if at least one
	 * selected row passes its own Accept or Reject test, so 3 selected rows with none rejectable
	 * shows "3 Selected" with Reject Selected disabled.
	 */
	private void updateSelectedCountLabelAndButtons()
	{
		int selectedCount = notifyModel == null ? 0 : notifyModel.getSelectedRowsCount();
		Set<NotifyRow> selectedRows = notifyModel == null ? Collections.<NotifyRow> emptySet() : notifyModel.getSelectedRowsSnapshot();
		boolean hasAcceptableSelection = selectedRows.stream().map(NotifyRow::getNotifyMessage)
				.anyMatch(msg -> msg instanceof TargetNotifyMessage && isAcceptEnabled((TargetNotifyMessage) msg));
		boolean hasRejectableSelection = selectedRows.stream().map(NotifyRow::getNotifyMessage)
				.anyMatch(msg -> msg instanceof TargetNotifyMessage && isRejectEnabled((TargetNotifyMessage) msg));
		acceptSelectedButton.setEnabled(hasAcceptableSelection);
		rejectSelectedButton.setEnabled(hasRejectableSelection);
		selectedCountLabel.setText(selectedCount + " Selected");
	}

	/**
	 * Returns a fresh set of the selected rows that are still active; later changes to the
	 * selection do not alter it.
	 */
	public Set<NotifyRow> getSelectedRows()
	{
		return notifyModel.getSelectedRowsSnapshot();
	}

	/**
	 * Counts the selected rows that can be accepted, asks for confirmation with that count, then
	 * sends Accept for each. Rows are tested again after the modal dialog so the state is read as
	 * it stands when sending. Selected rows that do not qualify are skipped, and their selection
	 * is cleared along with the rest.
	 */
	private void acceptSelectedRows()
	{
		InvokeSwing.checkAccessThread();
		Set<NotifyRow> selectedRows = notifyModel.getSelectedRowsSnapshot();
		if (selectedRows.isEmpty())
		{
			return;
		}
		int acceptableCount = 0;
		for (NotifyRow row : selectedRows)
		{
			NotifyMessage msg = row.getNotifyMessage();
			if (msg instanceof TargetNotifyMessage && isAcceptEnabled((TargetNotifyMessage) msg))
			{
				acceptableCount++;
			}
		}
		if (acceptableCount == 0)
		{
			return;
		}
		int result = JOptionPane.showConfirmDialog(fPanel, "Accept " + acceptableCount + " selected items?", "Confirm Bulk Accept", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE);
		if (result != JOptionPane.OK_OPTION)
		{
			return;
		}
		for (NotifyRow row : selectedRows)
		{
			NotifyMessage msg = row.getNotifyMessage();
			if (msg instanceof TargetNotifyMessage && isAcceptEnabled((TargetNotifyMessage) msg))
			{
				((TargetNotifyMessage) msg).sendAcceptMessage();
			}
		}
		clearSelectionAfterBulkAction();
	}

	/**
	 * Same flow as acceptSelectedRows, using the reject test, a warning-style confirmation and
	 * sendRejectAndRemove for each qualifying row.
	 */
	private void rejectSelectedRows()
	{
		InvokeSwing.checkAccessThread();
		Set<NotifyRow> selectedRows = notifyModel.getSelectedRowsSnapshot();
		if (selectedRows.isEmpty())
		{
			return;
		}
		int rejectableCount = 0;
		for (NotifyRow row : selectedRows)
		{
			NotifyMessage msg = row.getNotifyMessage();
			if (msg instanceof TargetNotifyMessage && isRejectEnabled((TargetNotifyMessage) msg))
			{
				rejectableCount++;
			}
		}
		if (rejectableCount == 0)
		{
			return;
		}
		int result = JOptionPane.showConfirmDialog(fPanel, "Reject " + rejectableCount + " selected items?", "Confirm Bulk Reject", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (result != JOptionPane.OK_OPTION)
		{
			return;
		}
		for (NotifyRow row : selectedRows)
		{
			NotifyMessage msg = row.getNotifyMessage();
			if (msg instanceof TargetNotifyMessage && isRejectEnabled((TargetNotifyMessage) msg))
			{
				((TargetNotifyMessage) msg).sendRejectAndRemove();
			}
		}
		clearSelectionAfterBulkAction();
	}

	/**
	 * Clearing first makes refreshHeaderAllSelected uncheck the header, and the final sort re-runs
	 * the row filter so rows whose messages are now marked removed leave the view.
	 */
	private void clearSelectionAfterBulkAction()
	{
		notifyModel.clearSelectedRows();
		refreshHeaderAllSelected();
		notifyModel.fireTableDataChanged();
		if (table != null && table.getTableHeader() != null)
		{
			table.getTableHeader().repaint();
		}
		sorter.sort();
	}

	//set up the renderer for cells in the select column
	private class SelectCheckBoxCellRenderer extends JCheckBox implements TableCellRenderer
	{
		private static final long serialVersionUID = 1L;

		SelectCheckBoxCellRenderer()
		{
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			if (value instanceof Boolean)
			{
				setSelected(((Boolean) value).booleanValue());
			}
			else
			{
				setSelected(false);
			}
			if (isSelected)
			{
				setForeground(table.getSelectionForeground());
				setBackground(table.getSelectionBackground());
			}
			else
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			return this;
		}
	}

	/**
	 * Its item listener stops editing as soon as the box toggles, so one click sends the new
	 * Boolean to setValueAt without the user leaving the cell.
	 */
	private class SelectCheckBoxCellEditor extends DefaultCellEditor
	{
		private static final long serialVersionUID = 1L;

		private final JCheckBox checkBox;

		SelectCheckBoxCellEditor()
		{
			super(new JCheckBox());
			checkBox = (JCheckBox) getComponent();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			checkBox.addItemListener(e -> fireEditingStopped());
		}

		@Override
		public Object getCellEditorValue()
		{
			return checkBox.isSelected();
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
		{
			Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
			if (isSelected)
			{
				checkBox.setBackground(table.getSelectionBackground());
			}
			else
			{
				checkBox.setBackground(table.getBackground());
			}
			return c;
		}
	}

	/**
	 * Load the column layout.
	 */
	public void loadLayout()
	{
		InvokeSwing.checkAccessThread();
		DataSource ds = UserData.getMasterUser(); // common per user
		SettingsCollection layoutCollection = ds.getSettingsCollection(0);
		SettingsData layout = layoutCollection.get(windowID);

		if (layout == null)
		{
			// no layout - exit, use defaults for columns
			return;
		}
		else
		{
			String cIDs = layout.get("COLUMNIDS");
			String cWidths = layout.get("COLUMNWIDTHS");

			if (cIDs == null || cWidths == null)
			{
				// no definitions for column ids or widths - exit, use defaults for columns
				return;
			}
			else
			{
				// columns
				cIDs = cIDs.replace("[", "");
				cIDs = cIDs.replace("]", "");
				String colIDs[] = cIDs.trim().split(",");
				cWidths = cWidths.replace("[", "");
				cWidths = cWidths.replace("]", "");
				String colWidths[] = cWidths.split(",");

				// make sure we have some columns
				if (colIDs == null || colWidths == null || colIDs.length == 0 || colWidths.length == 0)
				{
					return;
				}
				for (int idx = 0; idx <= colIDs.length - 1; idx++)
				{
					// Trimming is needed because List.toString separates entries with a comma and
					// a space.
					String id = colIDs[idx].trim();
					if (SELECT_COLUMN_ID.equals(id))
					{
						continue;
					}
					try
					{
						TableColumnModel tcm = table.getColumnModel();
						Integer width = Integer.parseInt(colWidths[idx].trim());
						Integer oldPos = tcm.getColumnIndex(id);

						//first set the column size
						tcm.getColumn(oldPos).setPreferredWidth(ScaleUtil.deriveSize(width));

						//second move the column back to the correct spot. An offset of 1 is required because the first TableColumn is the select column. 
						int targetPos = idx + 1;
						if (oldPos != targetPos)
						{
							tcm.moveColumn(oldPos, targetPos);
						}
					}
					catch (IllegalArgumentException ex)
					{
						ex.getLocalizedMessage();
					}
				}
				// Drops trailing columns not in the saved list: with 10 view columns and 3 saved
				// ids, keepCount is 4 and the last 6 columns are removed from the view, though not
				// from the model. Removal stops if the last column is the select column.
				TableColumnModel tcm = table.getColumnModel();
				int keepCount = colIDs.length + 1;
				while (tcm.getColumnCount() > keepCount)
				{
					TableColumn last = tcm.getColumn(tcm.getColumnCount() - 1);
					if (SELECT_COLUMN_ID.equals(last.getIdentifier()) || last.getModelIndex() == SELECT_COLUMN_INDEX)
					{
						break;
					}
					tcm.removeColumn(last);
				}
			}
			// The font saved with the layout is used, falling back to the current font when none
			// is stored.
			Font layoutFont = layout.getFont("NOTIFYTABLEFONT", getCurrentFont());
			updateFont(layoutFont);
			sorter.sort();
		}
	}

	/**
	 * A null font is ignored; otherwise it is applied to the whole panel tree, then row height is
	 * recalculated and the header and table fonts are set directly.
	 */
	private void updateFont(Font font)
	{
		if (font != null)
		{
			currentFont = font;
			View.changeFontStatic(fPanel, font);
			if (table != null)
			{
				NSwingUtils.initRowHeight(table, font);
				table.getTableHeader().setFont(font);
				table.setFont(font);
			}
		}
	}

	/**
	 * Save the column layout. The select column is not saved.
	 */
	public void saveLayout()
	{
		InvokeSwing.checkAccessThread();
		TableColumnModel tcm = table.getColumnModel();
		Enumeration<TableColumn> columns = tcm.getColumns();
		ArrayList<Integer> colWidths = new ArrayList<>();
		ArrayList<Object> colIDs = new ArrayList<>();
		while (columns.hasMoreElements())
		{
			TableColumn column = columns.nextElement();
			if (SELECT_COLUMN_ID.equals(column.getIdentifier()) || column.getModelIndex() == SELECT_COLUMN_INDEX)
			{
				continue;
			}
			colWidths.add(ScaleUtil.revertSize(column.getWidth()));
			colIDs.add(column.getIdentifier());
		}

		DataSource ds = UserData.getMasterUser(); // common per user
		SettingsData layout = new SettingsData(0, windowID, true);
		String data = colIDs.toString();
		layout.put("COLUMNIDS", data);
		data = colWidths.toString();
		layout.put("COLUMNWIDTHS", data);
		layout.putFont("NOTIFYTABLEFONT", getCurrentFont());
		ds.saveSetting(layout);
	}

	/**
	 * Falls back first to the table's font and then to the theme font, caching whichever is found.
	 */
	public Font getCurrentFont()
	{
		if (currentFont == null)
		{
			currentFont = table.getFont();
		}
		if (currentFont == null)
		{
			currentFont = LAFSettings.getThemeFont();
		}
		return currentFont;
	}

	public JPanel getComponent()
	{
		InvokeSwing.checkAccessThread();
		return fPanel;
	}

	public TargetNotifyTableProvider getTableProvider()
	{
		return tntp;
	}

	/**
	 * Counts every message held in the map, including ones whose rows were not added or are hidden
	 * because the message is removed, so it can exceed the visible rows.
	 */
	public int getNumberOfNotifyRows()
	{
		return notifyRows.size();
	}

	/**
	 * Handle a new received event by creating a NotifyRow and add it to the set of known rows.
	 *
	 * @param notifyMessage the received event
	 * @see com.rentazo.fa.data.oe.target.notify.NotifyMessageListener#addNotify
	 */
	@Override
	public void addNotify(final NotifyMessage notifyMessage)
	{
		// The map and model are touched only inside run(), which InvokeSwing executes for the
		// Swing thread.
		new InvokeSwing<NotifyMessage>(notifyMessage) {
			@Override
			public void run()
			{
				final NotifyMessage notifyMessage = getData();
				NotifyRow notifyRow = new NotifyRow(selectedFieldInfo, notifyMessage);
				// forcePut replaces any row this same message already had and returns it.
				final NotifyRow oldRow = notifyRows.forcePut(notifyMessage, notifyRow);
				if (oldRow != null)
				{
					// Drop the row this message was shown in before, so it is not left beside the new one.
					notifyModel.removeRow(oldRow);
				}
				// addRow ignores messages already marked removed, though the map still keeps them.
				notifyModel.addRow(notifyRow);
				// A full data change is fired because re-sorting may have moved every row.
				notifyModel.fireTableDataChanged();
			}
		}.invoke();
	}

	/**
	 * Handle a removed event by removing the corresponding row, found in the set of known events.
	 *
	 * @param notifyMessage the event being removed
	 * @see com.rentazo.fa.data.oe.target.notify.NotifyMessageListener#removeNotify
	 */
	@Override
	public void removeNotify(final NotifyMessage notifyMessage)
	{
		new InvokeSwing<NotifyMessage>(notifyMessage) {
			@Override
			public void run()
			{
				final NotifyMessage notifyMessage = getData();
				// Messages not in the map are ignored, so a second remove for the same message
				// does nothing.
				final NotifyRow tableRow = notifyRows.remove(notifyMessage);
				if (tableRow != null)
				{
					notifyModel.removeRow(tableRow);
					notifyModel.fireTableDataChanged();
				}
			}
		}.invoke();
	}

	/**
	 * Lays out the selection label, bulk buttons, a separator and the clear, sound, window and
	 * close buttons; "sgy" puts them in one vertical size group so they share a height.
	 */
	private JPanel createUtilPanel()
	{
		final JButton openTm = new JButton("Open Trade Manager");
		openTm.setName("button.openTradeManager");
		openTm.addActionListener(e -> {
			// Posts an OpenWindow event with window key "dashtu" through the event registry
			// instead of opening a window directly.
			OpenWindowEvent event = new OpenWindowEvent(this, "dashtu");
			EventRegistry.postEvent("OpenWindow", event);
		});

		LAFButtonbarPanel panel = new LAFButtonbarPanel(new MigLayout("insets 1 1 1 1"));
		panel.add(selectedCountLabel, "sgy");
		panel.add(acceptSelectedButton, "sgy");
		panel.add(rejectSelectedButton, "sgy");
		panel.add(new JSeparator(SwingConstants.VERTICAL), "growy, gapx 5 5");
		panel.add(clearEvents, "pushx, sgy");
		panel.add(createSoundPrefs(), "split2, pushx, sgy");
		panel.add(openTm, "sgy");
		panel.add(closeButton, "sgy");

		return panel;
	}

	/**
	 * Builds a borderless icon button that runs SoundOptionsAction, with the short description as
	 * its tooltip.
	 */
	private JButton createSoundPrefs()
	{
		Action prefsAction = new SoundOptionsAction();

		prefsAction.putValue(AbstractAction.SHORT_DESCRIPTION, SOUND_SHORT_DESCRIPTION);
		prefsAction.putValue(AbstractAction.LONG_DESCRIPTION, SOUND_LONG_DESCRIPTION);
		prefsAction.putValue(AbstractAction.SMALL_ICON, SOUND_ICON);

		JButton button = new SoundProvider(prefsAction);
		button.setFocusPainted(false);
		button.setBorderPainted(false);
		button.setName("button.configureSoundPreferences");

		return button;
	}

	/**
	 * Supplies the main window container and the tab key "TARGET_NOTIFYTypeName" through the
	 * SoundOptionsTabKeyProvider interface.
	 */
	private class SoundProvider extends JButton implements SoundOptionsTabKeyProvider
	{
		public SoundProvider(Action prefsAction)
		{
			super(prefsAction);
		}

		@Override
		public Container getParentContainer()
		{
			return AllApplet.getMainWindowContainer();
		}

		@Override
		public String getSoundOptionsTabKey()
		{
			return "TARGET_NOTIFYTypeName";
		}
	}

	/**
	 * One listener receives both buttons; it tells them apart by action command,
	 * ACTION_CLEAR_EVENTS or ACTION_CLOSE.
	 */
	public void addActionListener(ActionListener actionListener)
	{
		InvokeSwing.checkAccessThread();
		clearEvents.addActionListener(actionListener);
		closeButton.addActionListener(actionListener);
	}

	public void forceRepaint()
	{
		InvokeSwing.checkAccessThread();
		table.repaint();
	}

	@Override
	public void editingCanceled(ChangeEvent e)
	{
	}

	/**
	 * Runs after an Accept, Remove/Reject or Clear edit commits. When the tms.notifyAutoClose
	 * default is true, it counts tracked messages that are neither accepted nor removed and hides
	 * the container when none are left: 3 tracked with 2 accepted and 1 removed gives 0, so the
	 * window is hidden. Every key in notifyRows is cast to TargetNotifyMessage here.
	 */
	@Override
	public void editingStopped(ChangeEvent e)
	{
		InvokeSwing.checkAccessThread();
		OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
		if (defaults.getBooleanProperty(null, "tms.notifyAutoClose", false))
		{
			int ackCount = notifyRows.size();
			for (NotifyMessage evt : notifyRows.keySet())
			{
				TargetNotifyMessage event = (TargetNotifyMessage) evt;
				if (event.isAccepted() || event.isRemoved())
				{
					ackCount--;
				}
			}
			if (ackCount <= 0 && container != null)
			{
				container.setVisible(false);
			}
		}
	}

	/**
	 * Removes the column under the last mouse point from the view only; the model still has it, so
	 * updateSelectedFields or a structure change can bring it back.
	 */
	private class HideColumnActionListener implements ActionListener
	{
		public HideColumnActionListener()
		{
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			// prevMousePoint was set by PopupListener just before the popup opened.
			int columnIndex = table.columnAtPoint(prevMousePoint);
			TableColumnModel model = table.getColumnModel();

			if (columnIndex >= 0)
			{
				model.removeColumn(model.getColumn(columnIndex));
			}
		}
	}

	// this class opens the dialog for choosing the displayed fields
	private class SelectFieldsActionListener implements ActionListener
	{
		public SelectFieldsActionListener()
		{
		}

		@Override
		public void actionPerformed(ActionEvent evt)
		{
			// The dialog gets this component as provider and reports the chosen fields back
			// through updateSelectedFields.
			NDialog dialog = NotifyFieldSelectPanel.createDialog(getContentPane(), tntp);
			dialog.setVisible(true);
		}
	}

	/**
	 * Auto-close in editingStopped hides this container and has no effect until one is set.
	 */
	public void setContainer(Container container)
	{
		this.container = container;
	}

	public Container getContentPane()
	{
		InvokeSwing.checkAccessThread();
		return getComponent();
	}

	/**
	 * Checks for a popup trigger on both press and release because platforms raise it on different
	 * events, and records the point every time for the Hide action.
	 */
	private class PopupListener extends MouseAdapter
	{
		@Override
		public void mousePressed(MouseEvent e)
		{
			prevMousePoint = e.getPoint();
			showPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e)
		{
			prevMousePoint = e.getPoint();
			showPopup(e);
		}

		private void showPopup(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				popupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	@Override
	public void updateSelectedFields(List<NotifyFieldsItem> selected)
	{
		InvokeSwing.checkAccessThread();
		notifyModel.fireTableStructureChanged();
		TableColumnModel tcm = table.getColumnModel();

		// Remove deselected columns from the table
		for (int i = 0; i < tcm.getColumnCount(); i++)
		{
			TableColumn tc = tcm.getColumn(i);
			if (SELECT_COLUMN_ID.equals(tc.getIdentifier()) || tc.getModelIndex() == SELECT_COLUMN_INDEX)
			{
				continue;
			}
			boolean found = false;
			for (int j = 0; j < selected.size(); j++)
			{
				if (tc.getHeaderValue() != null && tc.getHeaderValue().toString().equals(selected.get(j).getTitle()))
				{
					found = true;		// The column was found within the container & should remain
					break;
				}
			}
			if (!found)
			{
				tcm.removeColumn(tc);
				// the next column has shifted into this index
				i--;
			}
		}

		// Reorder columns to match the tree order
		for (int i = 0; i < selected.size(); i++)
		{
			for (int j = 0; j < tcm.getColumnCount(); j++)
			{
				TableColumn tc = tcm.getColumn(j);

				if (SELECT_COLUMN_ID.equals(tc.getIdentifier()) || tc.getModelIndex() == SELECT_COLUMN_INDEX)
				{
					continue;
				}
				if (tc.getHeaderValue() != null && tc.getHeaderValue().toString().equals(selected.get(i).getTitle()))
				{
					tcm.moveColumn(j, i + 1);
				}
			}
		}
		// Rebuilt columns have default renderers and no select identifier, so both are set again;
		// the header click listener is not added twice because of its flag.
		initRenderers();
	}

	@Override
	public JTable getTable()
	{
		InvokeSwing.checkAccessThread();
		return table;
	}

	@Override
	public void setFont(Font font)
	{
		updateFont(font);
	}

	private void setComponentNames()
	{
		clearEvents.setName("button.clearEvents");
		closeButton.setName("button.Close");
	}

	/**
	 * Implements TableModel for a list of table rows.
	 */
	public class TargetNotifyTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = -4218613694903079903L;

		/**
		 * Copy-on-write lets streams and the row filter iterate while rows are added or removed.
		 */
		private CopyOnWriteArrayList<NotifyRow> tableItems = new CopyOnWriteArrayList<>();

		private Comparator<NotifyRow> comparator;

		/**
		 * Keyed by object identity, so selection does not depend on how NotifyRow defines equals;
		 * only selected rows are stored.
		 */
		private final Map<NotifyRow, Boolean> rowSelections = new IdentityHashMap<>();

		public TargetNotifyTableModel()
		{
			initComparator();
		}

		private void initComparator()
		{
			//latest events on top
			comparator = (row1, row2) -> {
				NotifyMessage message1 = row1.getNotifyMessage();
				NotifyMessage message2 = row2.getNotifyMessage();
				if (message1 instanceof TargetNotifyMessage && message2 instanceof TargetNotifyMessage)
				{
					OEFieldDateTime timeField1 = ((TargetNotifyMessage) message1).getChangeTimeField();
					OEFieldDateTime timeField2 = ((TargetNotifyMessage) message2).getChangeTimeField();
					if (timeField1 != null && timeField2 != null)
					{
						return timeField2.compareTo(timeField1);
					}
				}
				return 0;
			};
		}

		@Override
		public int getRowCount()
		{
			return tableItems.size();
		}

		/**
		 * Counts only rows whose message is not marked removed, while getRowCount also counts
		 * hidden removed rows.
		 */
		public int getActiveRowCount()
		{
			return (int) tableItems.stream().filter(this::isActiveRow).count();
		}

		@Override
		public int getColumnCount()
		{
			// One extra column for the checkbox at model index 0.
			return selectedFieldInfo.size() + 1;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex == SELECT_COLUMN_INDEX)
			{
				return isSelected(getRowAt(rowIndex));
			}
			final NotifyRow row = getRowAt(rowIndex);
			// Field columns are shifted one to the right of their index in the row.
			return row.getColumn(columnIndex - 1);
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			if (columnIndex == SELECT_COLUMN_INDEX)
			{
				return Boolean.class;
			}
			if (tableItems.isEmpty())
			{
				return Object.class;
			}
			// Field column classes come from the first row's value, so they can change as rows
			// arrive; with no rows they are Object.
			return getValueAt(0, columnIndex).getClass();
		}

		@Override
		public String getColumnName(int column)
		{
			if (column == SELECT_COLUMN_INDEX)
			{
				// The select column's header is drawn by the checkbox header renderer, so its
				// title is left empty.
				return "";
			}
			return selectedFieldInfo.get(column - 1).getTitle();
		}

		/**
		 * Empties the rows and selections and brings the header checkbox and label back in line.
		 */
		public void clearTable()
		{
			if (!tableItems.isEmpty())
			{
				tableItems.clear();
			}
			clearSelectedRows();
			refreshHeaderAllSelected();
		}

		/**
		 * Messages already marked removed are not added; otherwise the list is re-sorted newest
		 * first and the row sorter re-run.
		 */
		public void addRow(NotifyRow notifyRow)
		{
			TargetNotifyMessage event = (TargetNotifyMessage) notifyRow.getData(-102);
			if (!event.isRemoved())
			{
				tableItems.add(notifyRow);
				sortTableData();
			}
		}

		/**
		 * A row whose message is already marked removed stays in the list and is only hidden by
		 * the filter; either way its selection is dropped and the header, label and buttons are
		 * refreshed.
		 */
		public void removeRow(NotifyRow notifyRow)
		{
			TargetNotifyMessage event = (TargetNotifyMessage) notifyRow.getData(-102);
			if (!event.isRemoved())
			{
				tableItems.remove(notifyRow);
			}
			setSelected(notifyRow, false);
			refreshHeaderAllSelected();
		}

		/**
		 * Clears first so a deselect leaves nothing selected, then selects only active rows that
		 * can be accepted or rejected.
		 */
		public void toggleAllSelection(boolean selectAll)
		{
			clearSelectedRows();
			if (selectAll)
			{
				tableItems.stream()
						.filter(this::isActiveRow)
						.filter(this::isActionable)
						.forEach(row -> setSelected(row, true));
			}
		}

		public Set<NotifyRow> getSelectedRowsSnapshot()
		{
			return tableItems.stream()
					.filter(this::isActiveRow)
					.filter(this::isSelected)
					.collect(Collectors.toSet());
		}

		public int getSelectedRowsCount()
		{
			return (int) tableItems.stream()
					.filter(this::isActiveRow)
					.filter(this::isSelected)
					.count();
		}

		public void clearSelectedRows()
		{
			rowSelections.clear();
		}

		private boolean isSelected(NotifyRow row)
		{
			// A row with no entry counts as not selected.
			return Boolean.TRUE.equals(rowSelections.get(row));
		}

		/**
		 * Unselecting removes the entry instead of storing false, so the map holds only selected
		 * rows.
		 */
		private void setSelected(NotifyRow row, boolean selected)
		{
			if (selected)
			{
				rowSelections.put(row, Boolean.TRUE);
			}
			else
			{
				rowSelections.remove(row);
			}
		}

		/**
		 * A row may be checked only if its message can be accepted or rejected.
		 */
		private boolean isActionable(NotifyRow row)
		{
			NotifyMessage msg = row.getNotifyMessage();
			return msg instanceof TargetNotifyMessage
					&& (isAcceptEnabled((TargetNotifyMessage) msg) || isRejectEnabled((TargetNotifyMessage) msg));
		}

		private boolean isActiveRow(NotifyRow row)
		{
			NotifyMessage msg = row.getNotifyMessage();
			return msg instanceof TargetNotifyMessage && !((TargetNotifyMessage) msg).isRemoved();
		}

		protected void sortTableData()
		{
			tableItems.sort(comparator);
			// Re-running the sorter updates the view-to-model mapping after the list order has
			// changed.
			sorter.sort();
		}

		/**
		 * Takes a model index, not a view index.
		 */
		public NotifyRow getRowAt(int rowIndex)
		{
			return tableItems.get(rowIndex);
		}

		/**
		 * Returns null for the checkbox column, which has no field.
		 */
		public NotifyFieldInfo getFieldHeaderByModelIndex(int index)
		{
			if (index == SELECT_COLUMN_INDEX)
			{
				return null;
			}
			return selectedFieldInfo.get(index - 1);
		}

		/**
		 * Only the select, Accept, Remove/Reject and Clear columns are editable.
		 */
		@Override
		public boolean isCellEditable(int row, int column)
		{
			if (column == SELECT_COLUMN_INDEX)
			{
				return true;
			}
			final NotifyRow baseObject = notifyModel.getRowAt(row);
			final String colName = notifyModel.getColumnName(column);
			final TargetNotifyMessage targNotifyMessage = baseObject.getNotifyMessage() instanceof TargetNotifyMessage ? (TargetNotifyMessage) baseObject.getNotifyMessage() : null;
			final boolean isAcceptable = colName.equals(NotifyFieldInfo.ACCEPT.getTitle()) && targNotifyMessage != null && !targNotifyMessage.isCanceled();
			final boolean isRemoveable = colName.equals(NotifyFieldInfo.REMOVEREJECT.getTitle());
			final boolean isClearable = colName.equals(NotifyFieldInfo.CLEAR.getTitle());
			return (isAcceptable || isRemoveable || isClearable);
		}

		@Override
		public void setValueAt(Object editedValue, int rowIndex, int column)
		{
			if (column == SELECT_COLUMN_INDEX)
			{
				NotifyRow rowObj = notifyModel.getRowAt(rowIndex);
				boolean checked = editedValue instanceof Boolean && (Boolean) editedValue;
				if (checked)
				{
					NotifyMessage msg = rowObj.getNotifyMessage();
					if (!(msg instanceof TargetNotifyMessage && (isAcceptEnabled((TargetNotifyMessage) msg) || isRejectEnabled((TargetNotifyMessage) msg))))
					{
						return;
					}
					setSelected(rowObj, true);
				}
				else
				{
					setSelected(rowObj, false);
				}
				refreshHeaderAllSelected();
				// Only this row's checkbox needs repainting, plus the header below, since
				// select-all may have changed.
				fireTableRowsUpdated(rowIndex, rowIndex);
				if (table != null && table.getTableHeader() != null)
				{
					table.getTableHeader().repaint();
				}
				return;
			}

			final NotifyRow baseObject = notifyModel.getRowAt(rowIndex);
			final String colName = notifyModel.getColumnName(column);
			final boolean isAcceptColumn = colName.equals(NotifyFieldInfo.ACCEPT.getTitle());
			final boolean isRemoveColumn = colName.equals(NotifyFieldInfo.REMOVEREJECT.getTitle());
			final boolean isClearColumn = colName.equals(NotifyFieldInfo.CLEAR.getTitle());

			// Action columns act only when the edited value is Boolean true, and the message is
			// found through the inverse map; a row no longer in the map gives null, so nothing is
			// sent.
			if (isAcceptColumn && editedValue instanceof Boolean && (Boolean) editedValue) // accept
			{
				NotifyMessage de = notifyRows.inverse().get(baseObject);
				if (de instanceof TargetNotifyMessage)
				{
					TargetNotifyMessage targetEvent = (TargetNotifyMessage) de;
					targetEvent.sendAcceptMessage();
				}
			}
			else if (isRemoveColumn && editedValue instanceof Boolean && (Boolean) editedValue) // reject and remove
			{
				NotifyMessage de = notifyRows.inverse().get(baseObject);
				if (de instanceof TargetNotifyMessage)
				{
					TargetNotifyMessage targetEvent = (TargetNotifyMessage) de;
					targetEvent.sendRejectAndRemove();
				}
			}
			else if (isClearColumn && editedValue instanceof Boolean && (Boolean) editedValue) // remove the event from notify table
			{
				NotifyMessage de = notifyRows.inverse().get(baseObject);
				if (de instanceof TargetNotifyMessage)
				{
					TargetNotifyMessage targetEvent = (TargetNotifyMessage) de;
					targetEvent.removeEvent();
				}
			}
			// Re-running the sorter applies the row filter, so rows whose messages were just
			// marked removed leave the view.
			sorter.sort();
		}
	}
}
