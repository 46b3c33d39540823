/*
 * Lets the user confirm which suspended orders are released. The constructor reads two order-entry
 * defaults, and only when both are true does it build and show the dialog. Otherwise it wraps the
 * messages and sends them at once, without any UI. The dialog adds sibling legs of multi-leg
 * orders and wraps all messages in one list, which the table model edits in place and the OK
 * action later sends. A leading checkbox column sets whether a row and its sibling legs may be
 * released; Cancel and Escape dispose without sending.
 */
package com.rentazo.fa.view.oe.consolidator.cancel;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.ClassHandler;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.fields.TMCancelFields;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.OEMultiLegOrderUtils;
import com.rentazo.fa.view.oe.TableAccessor;
import com.rentazo.fa.view.oe.renderers.OETableCellRenderer;
import com.rentazo.fa.view.tm.menu.suspend.ReleaseSuspendableOrderMessages;
import com.rentazo.fa.view.tm.menu.suspend.SuspendableOrderMessage;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows a table view of the order(s) that will be released. Allows user to
 * pickup sibling leg orders as well.<br/>
 *
 */

public class CBReleaseOrderDialog extends NDialog
{

    private static final String TITLE = "Release Orders";
    private final Frame owner;
    private JButton okButton;
    private JButton cancelButton;
    private static final String SEND_BUTTON_KEY_ACTION_ID = "SendButton_OrderCommitPanel";
    private static final String CANCEL_BUTTON_KEY_ACTION_ID = "CancelButton_OrderCommitPanel";
    private static final String ESC_BUTTON_KEY_ACTION_ID = "ESC_OrderCommitPanel";
    private JPanel mainPanel;
    private boolean isSiblingsAdded = false;
    /**
     * Set on both constructor paths; the table model and OKAction share this one object.
     */
    private ReleaseSuspendableOrderMessages releaseMessageWrappers;

    public CBReleaseOrderDialog(Frame owner, List<OrderMessage> messages, boolean modal)
    {
		super(owner, modal);
		this.owner = owner;

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // requireVerification defaults to false, and the allOrders value goes through
        // Boolean.valueOf, so a missing or non-"true" value also counts as false and skips the
        // dialog.
        boolean requireVerification = defaults.getBooleanProperty(null, "oe.key.requireVerification", false);
        boolean requireVerificationAllOrders = Boolean.valueOf(defaults
                .getProperty(null, "oe.key.requireVerification.allOrders"));
        
        // init ends with setVisible(true), so when modal is true this constructor blocks until OK
        // or Cancel disposes the dialog.
        if(requireVerification && requireVerificationAllOrders)
            init(messages);
        else
        {
            // On this path no components are created, so okButton, cancelButton and mainPanel stay
            // null and the dialog is never shown.
            releaseMessageWrappers = new ReleaseSuspendableOrderMessages(messages);
            releaseMessageWrappers.manipulateAndSendOrderMessage();
        }
    }

    private void init(List<OrderMessage> messages)
	{
        // The size is taken before siblings are added, so any growth sets isSiblingsAdded and adds
        // the extra note; two selected legs growing to three, for example.
        int oldCount = messages.size();
        messages = OEMultiLegOrderUtils.addSiblings(messages);
        releaseMessageWrappers = new ReleaseSuspendableOrderMessages(messages);

        if(oldCount != messages.size())
            isSiblingsAdded = true;

        // The model gets the same wrapper list that OKAction sends, so the release flags set
        // through the checkboxes live on the objects passed to manipulateAndSendOrderMessage.
        final JTable table = new JTable(new OEMessageTableModel(releaseMessageWrappers));
        // With auto-resize off, columns keep their own widths and the scroll pane scrolls
        // horizontally instead of squeezing many columns into the dialog width.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		initCellRenderer(table);
		final JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(table);
        // Row 1 holds the instruction text, row 3 the table (the only growing row) and row 5 the
        // button bar, with 5dlu gaps in rows 2 and 4.
        final FormLayout layout = new FormLayout("p:grow", "p, 5dlu, 100:grow, 5dlu, p");
                
		final PanelBuilder builder = new PanelBuilder(layout);
		builder.setDefaultDialogBorder();
		CellConstraints cc = new CellConstraints();

        builder.add(scrollPane, cc.xy(1, 3));

		okButton = new JButton(new CBReleaseOrderDialog.OKAction());
		cancelButton = new JButton(new CBReleaseOrderDialog.CancelAction());
		JPanel buttonPanel = ButtonBarFactory.buildOKCancelBar(okButton, cancelButton);

        builder.add(buttonPanel, cc.xy(1, 5));
        final JTextArea jta = new JTextArea();
        jta.append("The following orders will be released.\n");
        jta.append("Uncheck the box in the \"Release\" column for order(s) that you do not want to release.");

        if(isSiblingsAdded)
            jta.append("\nAdditional legs for selected multi-leg orders have been added to the list.");

        jta.setEditable(false);

        builder.add(new JScrollPane(jta), cc.xy(1, 1));

        mainPanel = builder.getPanel();
		add(mainPanel, BorderLayout.CENTER);
        
		setTitle(TITLE);
        setSize(750, 300);
        setResizable(true);
        setLocationRelativeTo(owner);
        // Focus is moved to OK once the window is open, so a plain Enter press sends through the
        // button's Enter binding.
        addWindowListener(new WindowAdapter()
        {

            @Override
            public void windowOpened(WindowEvent e)
            {
                super.windowOpened(e);
                okButton.requestFocusInWindow();
            }
        });
		// The bindings are installed after okButton, cancelButton and mainPanel exist, because
		// initDefaultKeyboardActions dereferences all three.
		initDefaultKeyboardActions();
        setVisible(true);
    }

    /**
     * Enter on a focused button clicks that button, so Enter on Cancel cancels rather than sends.
     * Escape is bound on mainPanel with WHEN_IN_FOCUSED_WINDOW, so it cancels wherever focus is.
     * Every key binding goes through doClick, so it runs the same OKAction or CancelAction as a
     * mouse click.
     */
    private void initDefaultKeyboardActions()
	{
		ActionMap actionMap = okButton.getActionMap();
		actionMap.put(SEND_BUTTON_KEY_ACTION_ID, new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent e)
			{
				okButton.doClick();
			}
		});
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		InputMap inputMap = okButton.getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(keyStroke, SEND_BUTTON_KEY_ACTION_ID);
		actionMap = cancelButton.getActionMap();
		actionMap.put(CANCEL_BUTTON_KEY_ACTION_ID, new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent e)
			{
				cancelButton.doClick();
			}
		});
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		inputMap = cancelButton.getInputMap(JComponent.WHEN_FOCUSED);
		inputMap.put(keyStroke, CANCEL_BUTTON_KEY_ACTION_ID);
		actionMap = mainPanel.getActionMap();
		actionMap.put(ESC_BUTTON_KEY_ACTION_ID, new AbstractAction()
        {

            @Override
            public void actionPerformed(ActionEvent e)
			{
				cancelButton.doClick();
			}
		});
		keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		inputMap = mainPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(keyStroke, ESC_BUTTON_KEY_ACTION_ID);
	}

    /**
     * A column gets a custom renderer only when its model index maps to an OELogViewItem whose
     * renderer class loads. Column 0 keeps the JTable default, which is a checkbox because
     * getColumnClass reports Boolean for it.
     */
    protected void initCellRenderer(JTable table)
    {
        final TableColumnModel tableColumnModel = table.getColumnModel();
        final Enumeration<TableColumn> columns = tableColumnModel.getColumns();

        while (columns.hasMoreElements())
        {
            final TableColumn column = columns.nextElement();
            column.getIdentifier();

            final TableModel tableModel = table.getModel();

            if (tableModel instanceof OEMessageTableModel)
            {
                final OEMessageTableModel oeTableModel = (OEMessageTableModel) tableModel;
                final TableCellRenderer tableCellRenderer = oeTableModel.getColumnRenderer(column.getModelIndex());

                if (tableCellRenderer != null)
                    column.setCellRenderer(tableCellRenderer);
            }
        }
    }

    /**
     * Sends through the shared wrapper list with whatever release flags the table set, then closes
     * the dialog.
     */
    class OKAction extends AbstractAction
	{

        public OKAction()
		{
            putValue(NAME, "OK");
		}

        @Override
        public void actionPerformed(ActionEvent e)
		{
            releaseMessageWrappers.manipulateAndSendOrderMessage();
			dispose();
		}
	}

    class CancelAction extends AbstractAction
	{

        public CancelAction()
		{
            putValue(NAME, "Cancel");
		}

        @Override
        public void actionPerformed(ActionEvent e)
		{
			dispose();
		}
	}

    /**
     * Creates a renderer by class name through its no-argument constructor. It returns null for a
     * null or empty name, an unknown class, or a failed instantiation, and the caller then keeps
     * the column's default renderer. An OETableCellRenderer gets the table model as its data
     * source and colors only its own cell rather than the whole row.
     */
    protected TableCellRenderer getCellRenderer(String cellRendererClassPath, TableAccessor tableAccessor)
    {
        TableCellRenderer renderer = null;

        if (cellRendererClassPath != null && cellRendererClassPath.length() > 0)
        {
            final Class<?> theClass = ClassHandler.getClassFromName(cellRendererClassPath);

            if (theClass != null)
            {
                try
                {
                    renderer = (TableCellRenderer) theClass.newInstance();

                    if (renderer instanceof OETableCellRenderer)
                    {
                        ((OETableCellRenderer) renderer).setTableModel(tableAccessor);
                        ((OETableCellRenderer) renderer).setColorWholeRow(false);
                    }
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }
        }

        return renderer;
    }

    /**
     * Rows are the wrapped messages. columns is a mixed list: entry 0 is the string "Active" and
     * each later entry is an OELogViewItem, which is why every accessor treats column 0
     * separately.
     */
    class OEMessageTableModel extends AbstractTableModel implements TableAccessor
    {

        private List<SuspendableOrderMessage> messages;
        private List<Object> columns;

        public OEMessageTableModel(List<SuspendableOrderMessage> messages)
		{
            this.columns = new ArrayList<Object>();
            this.messages = messages;
            initFields();
        }

        /**
         * Returns null for the Active column, out-of-range indexes and entries whose renderer
         * cannot be created.
         */
        public TableCellRenderer getColumnRenderer(int column)
        {
            TableCellRenderer cellRenderer = null;

            if (column != 0 && column < columns.size())
            {
                final Object logViewItem = columns.get(column);

                if (logViewItem != null && logViewItem instanceof OELogViewItem)
                {
                    cellRenderer = getCellRenderer(((OELogViewItem) logViewItem).getCellRendererClassName(), this);
                }
            }

            return cellRenderer;
        }

        @Override
        public OELogViewItem getHeaderItemAt(int column)
        {
            OELogViewItem headerItem = null;

            if (column != 0 && column < columns.size())
            {
                final Object logViewItem = columns.get(column);

                if (logViewItem != null && logViewItem instanceof OELogViewItem)
                {
                    headerItem = (OELogViewItem) logViewItem;
                }
            }

            return headerItem;
        }

        /**
         * Collects an item for each field of the first message that TMCancelFields knows, then
         * rebuilds the list in the order of TMCancelFields.allColumnfieldIDs. An ordered item
         * missing from the collected list makes indexOf return -1, so get throws and the item is
         * printed and skipped. For example, collected items B and A with order A, B, C give
         * Active, A, B. Only the first message decides the columns for every row. A null or empty
         * list leaves columns empty, so the table has no columns.
         */
        private void initFields()
		{
            if (null != messages && messages.size() > 0)
			{
                Iterable<OEField> fields = messages.get(0).getAllFields();

                columns.add("Active");

                for (OEField field : fields)
				{
                    OELogViewItem logViewItem = TMCancelFields.getField(field.getID());

                    if(logViewItem != null)
                        columns.add(logViewItem);
				}

                List<Object> orderedArray = new ArrayList<Object>();
                orderedArray.add("Active");

                for (OELogViewItem item : TMCancelFields.allColumnfieldIDs)
                {
                    try
                    {
                        Object orderedItem = columns.get(columns.indexOf(item));
                        orderedArray.add(orderedItem);
                    }
                    catch (Exception e)
                    {
                        StringOut.println(item);
                    }
                }

                columns = orderedArray;
			}
		}

        @Override
        public boolean isCellEditable(int row, int column)
        {
            if(column == 0)
                return true;

            return false;
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            if(column == 0)
                return Boolean.class;

            return super.getColumnClass(column);
        }

        @Override
        public String getColumnName(int column)
		{
            String name = "x";

            // Column 0 takes the release label; an out-of-range index or a non-item entry shows
            // "x".
            if(column == 0)
                name = OrderEntryStrings.LABEL_RELEASE;
            else if (column < columns.size())
            {
                Object logViewItem = columns.get(column);

                if (null != logViewItem && logViewItem instanceof OELogViewItem)
                    name = ((OELogViewItem) logViewItem).getTitle();
            }

            return name;
		}

        @Override
        public int getColumnCount()
        {
            return columns.size();
        }

        @Override
        public int getRowCount()
        {
            return messages.size();
        }

        /**
         * Values that are not Boolean are ignored. On a multi-leg row, the new flag is copied to
         * every other row with the same string in field 684, and an update is fired for each so
         * its checkbox repaints. With three legs sharing that value, unchecking row 0 also
         * unchecks rows 1 and 2.
         */
        public void setValueAt(Object value, int row, int column)
        {
            if(column == 0)
            {
                if(value instanceof Boolean)
                {
                    messages.get(row).setAllowedToRelease((Boolean) value);

                    if(OEMultiLegOrderUtils.isMultiLegOrder((messages.get(row))))
                    {
                        String parentId = messages.get(row).getString(684);

                        // Update the other legs of the same multi-leg order as well
                        for(int i=0;i < messages.size();i++)
                        {
                            if(i != row && messages.get(i).getString(684).equals(parentId))
                            {
                                messages.get(i).setAllowedToRelease((Boolean) value);
                                fireTableCellUpdated(i, 0);
                            }
                        }
                    }
                }
            }
        }

        /**
         * For a field column, the type IDs of the item are tried in order and the first field the
         * message has is shown. For types a and b, a message that lacks a but has b shows b's
         * field. If none is present, or the row or column is out of range, the cell shows an empty
         * string.
         */
        public Object getValueAt(int row, int column)
        {
            Object value = "";

            if (row < messages.size() && column < columns.size())
            {
                Object logViewItem = columns.get(column);

                if(column == 0)
                    value = messages.get(row).isAllowedToRelease();
                else if (logViewItem instanceof OELogViewItem)
                {
                    SuspendableOrderMessage message = messages.get(row);
                    int[] dataTypeIds = ((OELogViewItem) logViewItem).getAllTypes();
                    int index = 0;
                    Object item = null;

                    while ((item == null) && (index < dataTypeIds.length))
                    {
                        item = message.findField(dataTypeIds[index]);
                        index++;
                    }

                    if (item != null)
                        value = item;
                }
            }

            return value;
        }

        /**
         * Returns the message at row, or an empty string when row is past the end of the list;
         * getRow below gives the same result.
         */
        public Object getRowMessage(int row)
        {
            if (row < messages.size())
                return messages.get(row);

            return "";
        }

        public Object getRow(int row)
        {
            Object value = "";

            if (row < messages.size())
                value = messages.get(row);

            return value;
        }

	}
}
