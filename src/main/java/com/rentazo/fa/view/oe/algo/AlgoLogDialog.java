/*
 * Shows an AlgoLog in a document-modal dialog: error, warning and information messages under
 * coloured headings, then a name/value summary of the strategy parameters. The static showLog
 * creates the dialog and calls the instance showLog. That method rebuilds the entry panel and
 * blocks in setVisible(true) until OK, Cancel or closing the window hides the dialog; the static
 * method then reads the selection and disposes the dialog. Each showLog installs a fresh
 * FormLayout on logEntryPanel, and showEntries and showParameters append rows to it, so sections
 * stack in the order they are called: errors, warnings, information, parameters.
 */
package com.rentazo.fa.view.oe.algo;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.data.oe.algo.AlgoLog;
import com.rentazo.fa.data.oe.algo.AlgoParameterSummary;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NWrappingLabel;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class AlgoLogDialog extends NDialog
{
	private static final String DIALOG_TITLE = "Strategy Field Errors/Warnings";
	private static final String ERRORS = "Errors";
	private static final String WARNINGS = "Warnings";
	private static final String INFORMATION = "Information";
	private static final String PARAMETERS = "Parameters";
	/**
	 * Shown in italics and emptyColor for a parameter whose display value is null or empty.
	 */
	private static final String VALUE_NONE = "( not  specified )"; //$NON-NLS-1$

	/**
	 * Minimum width in pixels of the message column; the column can grow wider, and long messages
	 * wrap inside it.
	 */
	private static final int MAX_WIDTH = 460;
	
	private CellConstraints cell = new CellConstraints();
	private JButton okButton = new JButton(OK_STRING);
	private JButton cancelButton = new JButton(CANCEL_STRING);
	private JPanel logEntryPanel = new JPanel();
	private Font defaultFont = null;
	private Font defaultItalicFont = null;
	/**
	 * Grey used for empty parameter values; under Nimbus the constructor replaces it with the
	 * theme's disabled label colour.
	 */
	private Color emptyColor = new Color( 128, 144, 160 );
	/**
	 * Stays -1 until OK or Cancel is pressed, so closing the window by other means yields -1.
	 */
	private int selection = -1;


	/**
	 * Returns JOptionPane.OK_OPTION, CANCEL_OPTION or -1, read after the modal showLog returns and
	 * before the dialog is disposed.
	 */
	public static int showLog(Container parent, AlgoLog log)
	{
		AlgoLogDialog dialog = new AlgoLogDialog(parent);
		
		dialog.showLog(log);
		int selection = dialog.getSelectedButton();
		
		dialog.dispose();
		return selection;
	}


	private AlgoLogDialog(Container parent)
	{
		super( parent, DIALOG_TITLE, ModalityType.DOCUMENT_MODAL );

		Font font = FontList.getDefaultFont();
		defaultFont = font.deriveFont(ScaleUtil.deriveSizeFloat(12));
		defaultItalicFont = font.deriveFont(Font.ITALIC, ScaleUtil.deriveSizeFloat(12));

		LAFTheme theme = LookAndFeelUtil.getCurrentTheme( );
		if( theme != null && theme.isNimbusLookAndFeel( ) )
		{
			emptyColor = theme.getLabelFgColorDisabled( );
		}

		// Closing only hides the dialog, which ends the modal wait in showLog with selection
		// unchanged.
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		okButton.setOpaque(false);
		cancelButton.setOpaque(false);
		
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selection = JOptionPane.OK_OPTION;
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selection = JOptionPane.CANCEL_OPTION;
				setVisible(false);
			}
		});
		
		
	    JPanel logPanel = new JPanel(new FormLayout("10px, fill:default:grow, 10px", "10px, fill:default:grow, 10px"));
	    logPanel.add(logEntryPanel, "2,2");

		JPanel buttonPanel = new LAFButtonbarPanel();
		// The growing first column pushes OK and Cancel to the right edge of the button bar.
		buttonPanel.setLayout( new FormLayout( "5px:grow, default, 5dlu, default, 10px", "2px, default, 1px" ) );

		
		buttonPanel.add(okButton, "2,2");
		buttonPanel.add(cancelButton, "4,2");
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add( new JScrollPane( logPanel ), BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

	}
	
	public void showLog(AlgoLog log)
	{
		// Removing old components and installing a new layout lets the same dialog show another
		// log without keeping old rows.
		logEntryPanel.removeAll();
		// Headings span columns 1 and 2, and messages use column 2 only, so messages sit indented
		// by the 30px first column.
		FormLayout layout = new FormLayout("30px, fill:" + MAX_WIDTH + "px:grow, 10px");
		logEntryPanel.setLayout(layout);
		
		List<AlgoLog.Entry> errorList = log.getErrorList();
		List<AlgoLog.Entry> warnList = log.getWarningList();
		List<AlgoLog.Entry> infoList = log.getInfoList( );

		showEntries(AlgoLog.EntryType.ERROR, errorList);
		showEntries(AlgoLog.EntryType.WARNING, warnList);
		showEntries( AlgoLog.EntryType.INFO, infoList );
		
		showParameters(log.getParameterSummary());
		
		// the cancel button is only offered when there are no errors

		if( !log.hasErrors() && ( log.hasWarnings() || log.hasInfo( ) ) )
		{
			cancelButton.setVisible(true);
		}
		else
		{
			cancelButton.setVisible(false);
		}

		// Reset before each showing so that an earlier choice is not returned when the window is
		// closed.
		selection=-1;


		// Sizing must happen before setVisible, because showing the modal dialog blocks until it
		// is hidden.
		initBounds();
		setVisible(true);
	}
	
	private void initBounds()
	{
		logEntryPanel.invalidate();
		pack();
		Dimension dim = getSize();
		// Height is clamped to 200–600 pixels, and taller content scrolls in the JScrollPane; for
		// example, a packed height of 850 becomes 600 and one of 120 becomes 200.
		if (dim.height < 200)
		{
			dim.height =  200;
		}
		if (dim.height > 600)
		{
			dim.height =  600;
		}
		setSize(dim);
		setDefaultLocation(parent);
	}
	
	private void showEntries( AlgoLog.EntryType entryType, List<AlgoLog.Entry> logEntryList )
	{
		int row = 0;

		FormLayout layout = (FormLayout)logEntryPanel.getLayout();
		
		// A null or empty list adds nothing, not even a heading.
		if (logEntryList != null && logEntryList.size() > 0)
		{
			String heading = "";

			Color headingColor = Color.black;

			if( entryType == AlgoLog.EntryType.ERROR )
			{
				heading = ERRORS;
				headingColor = new Color( 196, 0, 0 );
			}
			else if( entryType == AlgoLog.EntryType.WARNING )
			{
				heading = WARNINGS;
				headingColor = new Color( 200, 128, 0 );
			}
			else if( entryType == AlgoLog.EntryType.INFO )
			{
				heading = INFORMATION;
				headingColor = new Color( 16, 116, 132 );
			}

			NLabel headingLabel = new NLabel(heading);
			headingLabel.setFontStyle( Font.BOLD, 2 );
			headingLabel.setForeground( headingColor );
			
			layout.appendRow( RowSpec.decode("default"));
			// FormLayout rows are 1-based, so after appendRow the row count is the index of the
			// row just added.
			row = layout.getRowCount();
			logEntryPanel.add(headingLabel, cell.xyw(1, row, 2));
			
			for ( AlgoLog.Entry entry : logEntryList )
			{
				String str = entry.getMessage();
				
				// Collapses runs of spaces: one pass turns four spaces into two, and the next pass
				// turns them into one, so the loop repeats until no double space is left.
				while (str.indexOf("  ") != -1)
				{
					str = str.replaceAll("  ", " ");
				}
				NWrappingLabel area = new NWrappingLabel(str);
				area.setFont(defaultFont);
				
				layout.appendRow(RowSpec.decode("default"));
				row = layout.getRowCount();
				logEntryPanel.add(area, cell.xy(2, row));
				// A 3dlu gap follows every message, and an 8dlu gap closes the section.
				layout.appendRow(RowSpec.decode("3dlu"));
			}
			
			layout.appendRow(RowSpec.decode("8dlu"));
		}
	}
	
	/**
	 * Adds a Parameters heading and a name/value grid below the log sections; a null summary or an
	 * empty parameter list adds nothing.
	 */
	private void showParameters(AlgoParameterSummary summary)
	{
		if (summary == null)
		{
			return;
		}
		
		JPanel parameterPanel = null;
		List<AlgoParameterSummary.SummaryEntry> parmList = summary.getParameters();
		if (parmList != null && parmList.size() > 0)
		{
			int row = 0;
			
			int maxWidth1 = 200;
			int maxWidth2 = 255;
			// The name and value columns take their default width, capped at 200 and 255 pixels,
			// with a 10dlu gap between them.
			FormLayout parmLayout = new FormLayout("[default," + maxWidth1 + "px], 10dlu, [default," + maxWidth2 + "px]");
			parameterPanel = new JPanel(parmLayout);
			
			for (AlgoParameterSummary.SummaryEntry entry : parmList)
			{
				String name = entry.getLabel();
				String value = entry.getDisplayValue();
				boolean isEmpty = false;
				// A null or empty value is replaced by VALUE_NONE and flagged, so it is drawn in
				// the italic font and emptyColor.
				if ( value == null || value.length() == 0 )
				{
					value = VALUE_NONE;
					isEmpty = true;
				}

				NLabel nameLabel = new NLabel( name );
				// A LEADING text position puts the name before the required icon.
				if( entry.isRequired() )
				{
					nameLabel.setHorizontalTextPosition( SwingConstants.LEADING );
					nameLabel.setIcon( AlgoStrategyView.REQUIRED_IMAGE_ICON );
				}

				NLabel valueLabel = new NLabel( value );
				nameLabel.setFont( defaultFont );
				if (isEmpty)
				{
					valueLabel.setFont( defaultItalicFont );
					valueLabel.setForeground( emptyColor );				
				}
				else
				{
					valueLabel.setFont(defaultFont);
				}
				
				parmLayout.appendRow(RowSpec.decode("default"));
				row = parmLayout.getRowCount();
				
				parameterPanel.add(nameLabel, cell.xy(1, row));
				parameterPanel.add(valueLabel, cell.xy(3, row));
			}
		}
		
		if (parameterPanel != null)
		{
			FormLayout layout = (FormLayout)logEntryPanel.getLayout();
			
			NLabel headingLabel = new NLabel(PARAMETERS);
			headingLabel.setFontStyle( Font.BOLD, 2 );
			
			// A 5dlu spacer separates the parameter section from the last log section.
			layout.appendRow( RowSpec.decode("5dlu"));

			layout.appendRow(RowSpec.decode("default"));
			int row = layout.getRowCount();
			logEntryPanel.add(headingLabel, cell.xyw(1, row, 2));
			
			layout.appendRow(RowSpec.decode("default"));
			row = layout.getRowCount();
			// The grid goes in column 2 only, so it sits indented under the heading that spans
			// columns 1 and 2.
			logEntryPanel.add(parameterPanel, cell.xy(2, row));
		}
	}

	public int getSelectedButton()
	{
		return selection;
	}

}
