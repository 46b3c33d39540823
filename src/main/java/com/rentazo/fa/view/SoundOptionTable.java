/*
 * A JTable for the sound options dialog whose columns are sized to their content and whose browse
 * and delete columns hold button cells. Each button column pairs a ButtonRenderer, which paints
 * one shared JButton, with a ButtonEditor that is itself a JButton. A click on the editor fires
 * editingStopped to the listener added in init, which then works on the table's selected row. The
 * browse listener opens a file chooser and stores the chosen file and the dialog's LineListener in
 * the model, and the delete listener clears the row's sound and removes that listener. Every other
 * stop request only cancels, so no action runs without a click.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.filefilters.CustomFilter;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.EventObject;

import javax.sound.sampled.LineListener;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

//--------------------------------------------------------------------------------------------------------------------
/**
 * The table class for the SoundOptionsDialog.
 *
 */
public class SoundOptionTable
		extends JTable
{
	/**
	 * Directory from the last browse; used as the chooser's start for rows that have no sound path
	 * yet.
	 */
	private File lastActiveDirectory;
	/**
	 * Passed to the model for each chosen sound, and used as the chooser's parent window when it
	 * is a Window.
	 */
	protected final LineListener dialog;

	SoundOptionsTableModel tableModel = null;
	TableColumn nameColumn = null;
	TableColumn enableColumn = null;
	TableColumn typeColumn = null;
	TableColumn browseColumn = null;
	TableColumn deleteColumn = null;

	//----------------------------------------------------------------------------------------------------------------
	public SoundOptionTable( LineListener inDialog, SoundOptionsTableModel inTableModel )
	{
		// The superclass builds the columns from the model here, so init can fetch them by view
		// index straight away.
		super( inTableModel );
		dialog = inDialog;
		tableModel = inTableModel;
		init();
	}

	//----------------------------------------------------------------------------------------------------------------
	public void init()
	{
		// override default class for browse and delete buttons in order to add cell listeners
		ButtonEditor browseEditor = new ButtonEditor();
		// Each button column gets its own editor so browse and delete clicks reach different
		// listeners.
		browseEditor.addCellEditorListener( new ButtonBrowseSoundCellListener( dialog ) );
		ButtonEditor deleteEditor = new ButtonEditor();
		deleteEditor.addCellEditorListener( new ButtonDeleteSoundCellListener( dialog ) );

		// set column widths
		// if dialog is made resizable, then columns should include a 'horizontally resizable weight' parameter

		nameColumn = this.getColumnModel().getColumn( 2 );
		// View indices 0 to 4 are fetched directly; the model must supply at least five columns or
		// getColumn throws.
		enableColumn = this.getColumnModel().getColumn( 0 );

		typeColumn = this.getColumnModel().getColumn( 1 );

		browseColumn = this.getColumnModel().getColumn( 3 );

		deleteColumn = this.getColumnModel().getColumn( 4 );

		browseColumn.setCellRenderer( new ButtonRenderer("...") );
		browseColumn.setCellEditor( browseEditor );
		// A null icon falls back to a blank button in ButtonRenderer.
		deleteColumn.setCellRenderer( new ButtonRenderer( SoundOptionsDialog.RED_X_ICON ) );
		deleteColumn.setCellEditor( deleteEditor );

		// The font is set and measured before any widths are worked out, so widths and row height
		// use the same metrics.
		Font font = LAFSettings.getDialogFont();
		FontMetrics fontMetrics = getFontMetrics( font );
		setFont( font );
		setRowHeight( fontMetrics.getHeight() );

		// Maximum equal to preferred width keeps these columns from growing; the name column is
		// not sized, so it takes any spare width.
		int enableColumnWidth = determineColumnWidth( enableColumn, fontMetrics );
		enableColumn.setPreferredWidth( enableColumnWidth );
		enableColumn.setMaxWidth( enableColumnWidth );

		int typeColumnWidth = determineColumnWidth( typeColumn, fontMetrics );
		typeColumn.setPreferredWidth( typeColumnWidth );
		typeColumn.setMaxWidth( typeColumnWidth );

		int browseColumnWidth = determineColumnWidth( browseColumn, fontMetrics );
		browseColumn.setPreferredWidth( browseColumnWidth );
		browseColumn.setMaxWidth( browseColumnWidth );

		int deleteColumnWidth = determineColumnWidth( deleteColumn, fontMetrics );
		deleteColumn.setPreferredWidth( deleteColumnWidth );
		deleteColumn.setMaxWidth( deleteColumnWidth );

		setRowSelectionAllowed( false ); // Don't allow row selection
	}

	//----------------------------------------------------------------------------------------------------------------
	int determineColumnWidth(TableColumn inColumn, FontMetrics fm)
	{
		// Header values must be Strings for this cast; the header's pixel width is the smallest
		// width returned.
		int headerWidth = fm.stringWidth( (String)inColumn.getHeaderValue() );
		
		// The model index is used because cell values are read from the model, not through the
		// view.
		int columnNumber = inColumn.getModelIndex();
		
		int max = headerWidth;
		
		int columnWidth = 0;
		String cell = "";

		for (int i = 0; i < tableModel.getRowCount(); i++ )
		{
			Object object = tableModel.getValueAt( i, columnNumber );
			
			// Only non-empty String cells are measured; any other value leaves the maximum as it
			// was.
			if ( object instanceof String)   
			{
				cell = (String)object;
				if( (cell != null) && (cell.length()>0)  )
				{
					// Five pixels of padding are added to each measured cell.
					columnWidth = fm.stringWidth(cell) + 5;
					if ( columnWidth > max )
					{
						max = columnWidth;
					}
				}
			}
		}
		// Example: a 40-pixel header and a longest cell of 52 pixels give 57, so 67 is returned;
		// an empty model gives the header width plus 10.
		return max + 10;  // add a fudge factor for minimum col width 
	}

	//----------------------------------------------------------------------------------------------------------------
	public SoundOptionsTableModel getTableModel()
	{
		return tableModel;
	}

	//----------------------------------------------------------------------------------------------------------------
	/**
	 * CellListener will be invoked by a click on the button; other stop requests
	 * only cancel the edit
	 *
	 */
	class ButtonBrowseSoundCellListener
			implements CellEditorListener
	{
		LineListener lineListener = null;

		public ButtonBrowseSoundCellListener( LineListener inLineListener )
		{
			lineListener = inLineListener;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.event.CellEditorListener#editingStopped(ChangeEvent)
		 */
		@Override
		public void editingStopped( ChangeEvent inCE )
		{
			Window parent = null;
			int result;
			// The row comes from the table's selection, not from ButtonEditor's stored row.
			int currentRow = getSelectedRow();
			File file = null;
			// Starts in the sound folder under the working directory, before the row's own path or
			// the last directory can replace it.
			JFileChooser fileChooser = new JFileChooser( System.getProperty( "user.dir" ) + System.getProperty( "file.separator" ) + "sound" );
			View.changeFontStatic( fileChooser, LAFSettings.getDialog_UniCode_Font() );
			fileChooser.setMultiSelectionEnabled( false );
			fileChooser.addChoosableFileFilter( new CustomFilter( "wav", SoundOptionsDialog.WAVE_SOUND_FILE ) );
			String filePath = tableModel.getSoundPath(currentRow);
			if ( filePath != null && !filePath.isEmpty() )
			{
				// A stored path that names a directory is opened as is; a file path opens its
				// parent, and only a directory that exists is used and remembered.
				File f = new File( filePath );
				// Verify if the path is a file or a directory path.
				File selectedDirectory = f.isDirectory() ? f : f.getParentFile();
				if ( selectedDirectory != null && selectedDirectory.exists() )
				{
					fileChooser.setCurrentDirectory( selectedDirectory );
					lastActiveDirectory = selectedDirectory;
				}
				// A non-empty name is also preselected, so the chooser opens on the row's current
				// file.
				if ( !f.getName().isEmpty() )
					fileChooser.setSelectedFile( f );
			}
			else
			{
				// Rows without a path fall back to the directory of the last browse, or stay on
				// the sound folder if there was none.
				if ( lastActiveDirectory != null )
					fileChooser.setCurrentDirectory( lastActiveDirectory );
			}
			if ( lineListener instanceof Window )
			{
				parent = (Window) lineListener;
			}
			else
			{
				parent = SwingUtilities.getWindowAncestor( SoundOptionTable.this );
			}
			// Blocks until the chooser closes; only an approved choice with a non-null file
			// changes the model.
			result = fileChooser.showDialog( parent, SoundOptionsDialog.CHOOSE_FILE_STRING );
			if ( result == JFileChooser.APPROVE_OPTION )
			{
				file = fileChooser.getSelectedFile();
				if ( file != null )
				{
					// The file is stored before the listener is added for the same row.
					tableModel.setSoundOption( file, currentRow );
					tableModel.addLineListener( lineListener, currentRow );
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.event.CellEditorListener#editingCanceled(ChangeEvent)
		 */
		@Override
		public void editingCanceled( ChangeEvent inCancelCE )
		{
		}
	}

	/**
	 * CellListener will be invoked by a click on the button; other stop requests
	 * only cancel the edit
	 *
	 */
	class ButtonDeleteSoundCellListener
			implements CellEditorListener
	{
		LineListener lineListener = null;

		public ButtonDeleteSoundCellListener( LineListener inLineListener )
		{
			lineListener = inLineListener;
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.event.CellEditorListener#editingStopped(ChangeEvent)
		 */
		@Override
		public void editingStopped( ChangeEvent inCE )
		{
			// The row's sound is cleared with a null file, then the dialog's listener is removed
			// for that row.
			int currentRow = getSelectedRow();
			tableModel.setSoundOption( null, currentRow );
			tableModel.removeLineListener( lineListener, currentRow );
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.event.CellEditorListener#editingCanceled(ChangeEvent)
		 */
		@Override
		public void editingCanceled( ChangeEvent inCancelCE )
		{
		}
	}

	//----------------------------------------------------------------------------------------------------------------
	class ButtonRenderer
			extends DefaultTableCellRenderer
	{
		/**
		 * One button is shared by every cell of the column, so no per-cell state lives in it.
		 */
		JButton button;

		boolean isSelected;

		public ButtonRenderer()
		{
			super();
			button = new JButton();
		}

		//----------------------------------------------------------------------------------------------------------------
		public ButtonRenderer(String label)
		{
			super();
			button = new JButton( label );
		}

		//----------------------------------------------------------------------------------------------------------------
		public ButtonRenderer( Icon inIcon )
		{
			super();
			if ( inIcon != null )
			{
				button = new JButton( inIcon );
			}
			else
			{
				button = new JButton();
			}
		}

		//----------------------------------------------------------------------------------------------------------------
		@Override
		public Component getTableCellRendererComponent( JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn )
		{
			// button cell is rendered
			isSelected = inIsSelected; // note whether cell was selected.
			// The same button is returned whatever the cell value, so the value never changes the
			// look.
			return button;
		}

		//----------------------------------------------------------------------------------------------------------------
		@Override
		public void setToolTipText( String inString )
		{
			// The tooltip is copied onto the button, since the button is what paints the cell.
			super.setToolTipText( inString );
			button.setToolTipText( inString );
		}
	}

	/**
	 * The editor is its own editor component; its action listener turns each click into an
	 * editingStopped event.
	 */
	class ButtonEditor
			extends JButton
			implements TableCellEditor
	{
		Object currentValue = null;

		int row;

		int col;

		Object command = null;

		protected EventListenerList listenerList = new EventListenerList();

		protected transient ChangeEvent changeEvent = null;

		//----------------------------------------------------------------------------------------------------------------
		public ButtonEditor()
		{
			super();
			addActionListener(
				new ActionListener()
				{
					@Override
					public void actionPerformed( ActionEvent ae )
					{
						// A click is the only path to editingStopped, as stopCellEditing fires a
						// cancel instead.
						fireEditingStopped();
					}
				}
			);
		}

		//----------------------------------------------------------------------------------------------------------------
		@Override
		public Object getCellEditorValue()
		{
			return currentValue;
		}

		//----------------------------------------------------------------------------------------------------------------
		public int getRow()
		{
			return row;
		}

		//----------------------------------------------------------------------------------------------------------------
		public int getColumn()
		{
			return col;
		}

		//----------------------------------------------------------------------------------------------------------------
		public Object getCommand()
		{
			return command;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#stopCellEditing()
		 */
		@Override
		public boolean stopCellEditing()
		{
			// A stop request that is not a button click only ends the edit, so the browse or
			// delete action runs on a click alone.
			fireEditingCanceled();
			// Returning true always lets the table end the edit.
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#isCellEditable(EventObject)
		 */
		@Override
		public boolean isCellEditable( EventObject inEventObject )
		{
			// Any event may start editing, so one click on a button cell is enough.
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#shouldSelectCell(EventObject)
		 */
		@Override
		public boolean shouldSelectCell( EventObject inAnEvent )
		{
			return true;
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#cancelCellEditing()
		 */
		@Override
		public void cancelCellEditing()
		{
			fireEditingCanceled();
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#addCellEditorListener(CellEditorListener)
		 */
		@Override
		public void addCellEditorListener( CellEditorListener listener )
		{
			listenerList.add( CellEditorListener.class, listener );
		}

		/* (non-Javadoc)
		 * @see javax.swing.CellEditor#removeCellEditorListener(CellEditorListener)
		 */
		@Override
		public void removeCellEditorListener( CellEditorListener listener )
		{
			listenerList.remove( CellEditorListener.class, listener );
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
		 */
		@Override
		public Component getTableCellEditorComponent(
				JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column )
		{
			currentValue = value;
			// The qualified name is needed because the row parameter hides the field.
			ButtonEditor.this.row = row;
			col = column;
			// The command holds the column name the model gives for the passed column index.
			command = tableModel.getColumnName( column );
			return this;
		}

		/**
		 * The listener array holds class and listener pairs, so walking back two at a time
		 * notifies the newest listener first; one ChangeEvent is made on first use and reused
		 * after that.
		 */
		protected void fireEditingStopped()
		{
			/*
			 * Guaranteed to return a non-null array
			 */
			Object[] listeners = listenerList.getListenerList();
			/* Process the listeners last to first, notifying
			 * those that are interested in this event
			 */
			for ( int i = listeners.length - 2; i >= 0; i -= 2 )
			{
				if ( listeners[i] == CellEditorListener.class )
				{
					if ( changeEvent == null )
					{
						changeEvent = new ChangeEvent( this );
					}
					( (CellEditorListener) listeners[i + 1] ).editingStopped( changeEvent );
				}
			}
		}

		/**
		 * Same walk as fireEditingStopped, but calls editingCanceled on each listener.
		 */
		protected void fireEditingCanceled()
		{
			/*
			 * Guaranteed to return a non-null array
			 */
			Object[] listeners = listenerList.getListenerList();
			/* Process the listeners last to first, notifying
			 * those that are interested in this event
			 */
			for ( int i = listeners.length - 2; i >= 0; i -= 2 )
			{
				if ( listeners[i] == CellEditorListener.class )
				{
					if ( changeEvent == null )
					{
						changeEvent = new ChangeEvent( this );
					}
					( (CellEditorListener) listeners[i + 1] ).editingCanceled( changeEvent );
				}
			}
		}
	}
}
