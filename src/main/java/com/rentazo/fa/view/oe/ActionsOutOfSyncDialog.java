/*
 * Shows a read-only table of plugin actions, one row per action with its name, its own version and
 * its ATDL version, and lets the user open the plugin editor of the selected action. The caller
 * supplies the rows as a two-dimensional array whose columns follow that order. The Edit handler
 * reads column 0 as the action name and looks it up in the master user's complete actions list.
 * The constructor builds, positions and shows the dialog itself.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Display the set of Plugins (Actions) whose version numbers don't match ATDL file versions
 */
public class ActionsOutOfSyncDialog extends NDialog
{
	JTable actionTable;
	MyTableModel myTableModel;
	JButton editButton;
	private static final long serialVersionUID = -6037207807016299845L;

	public ActionsOutOfSyncDialog(Container parentFrame, Object[][] rowData)
	{
		super(parentFrame, "Actions out of Sync with ATDL File", false);

		String[] columnNames =
        { "Action Name", "Action Version", "ATDL Version" };

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		editButton = new JButton("Edit");
		editButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Uses whichever row is selected; the selection listener below disables this
				// button when no row is.
				int row = actionTable.getSelectedRow();
				String actionName = (String) myTableModel.getValueAt(row, 0);

				NeoPluginNamedList pluginList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());

				NeoPluginDescription pluginDescription = pluginList.findPluginFromName(actionName);
				// A name not found in the list, or a description without a plugin, makes Edit do
				// nothing.
				if (pluginDescription != null)
				{
					NeoPlugin plugin = pluginDescription.getPlugin();
					if (plugin != null)
					{
						// temporarily mark the call source while the plugin editor runs
						PluginAttributes pluginAttributes = plugin.getAttributes();
						// Key 65334 holds this listener object only while edit() runs and is
						// removed as soon as it returns.
						pluginAttributes.put(65334, this);
						plugin.edit();
						pluginAttributes.remove(Integer.valueOf(65334));
					}
				}
			}
		});

		myTableModel = new MyTableModel(rowData, columnNames);
		actionTable = new JTable(myTableModel);

		actionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		actionTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			public void valueChanged(ListSelectionEvent event)
			{
				int selectedRow = actionTable.getSelectedRow();
				// getSelectedRow returns -1 when nothing is selected, so Edit is enabled exactly
				// when a row is.
				if (selectedRow == -1)
					editButton.setEnabled(false);
				else
					editButton.setEnabled(true);
			}
		});

		actionTable.setFillsViewportHeight(true);

		for (int i = 0; i < myTableModel.getColumnCount(); i++)
		{
			TableColumn column = actionTable.getColumnModel().getColumn(i);

			// Only the name column gets a preferred width of 150; the two version columns keep the
			// default.
			if (i == 0)
				column.setPreferredWidth(150);
		}
		// Preselects the first row, which also fires the listener above and enables Edit.
		actionTable.getSelectionModel().setSelectionInterval(0, 0);

		JScrollPane scrollPane = new JScrollPane(actionTable);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(editButton);
		buttonList.add(closeButton);
		JPanel buttonPanel = createButtonPanel(buttonList);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setSize(350,300);
		// Places the 350 by 300 dialog 50 pixels right of and below the parent's top-left corner;
		// a parent at (100, 80) puts it at (150, 130).
		Rectangle parentRec = parentFrame.getBounds();
		Rectangle dialogRec = this.getBounds();
		setBounds(parentRec.x + 50, parentRec.y + 50,
				dialogRec.width, dialogRec.height);

		setVisible(true);
	}

	/**
	 * Table model over the caller's array as given: rows come from the array length, columns from
	 * the header names, and AbstractTableModel's default leaves every cell non-editable.
	 */
	class MyTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 4464091907634151800L;
		Object[][] data;
		private String[] columnNames;

		public MyTableModel(Object[][] data, String[] columnNames)
		{
			this.data = data;
			this.columnNames = columnNames;
		}

		@Override
		public int getColumnCount()
		{
			return columnNames.length;
		}

		@Override
		public int getRowCount()
		{
			return data.length;
		}

		@Override
		public String getColumnName(int col)
		{
			return columnNames[col];
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			return data[row][col];
		}

	}

}
