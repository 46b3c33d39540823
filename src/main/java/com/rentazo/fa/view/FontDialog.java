/*
 * Shows a dialog where the user picks a font family from the families installed on the local
 * graphics environment and a size from a fixed list of eight. The constructor preselects the
 * family and size of the passed font, builds the two lists and the button row, and then shows the
 * dialog. Pressing select turns the current selections into a new plain font and marks it changed.
 * It then hands an event whose source is the dialog to the caller's listener, which can read
 * getNewFont and getFontChanged.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.autocomplete.AutoCompleteList;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class FontDialog extends NDialog
	{
	/**
	 * All labels and button texts come from this bundle when the class loads; the two button texts
	 * also serve as the action commands that ButtonHandler checks.
	 */
	protected static ResourceHandler theStringBundle =
		ResourceManager.getResourceHandler( "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

	protected static final String FONT_LABEL = theStringBundle.getString( "FD_Font_Label" );
	protected static final String SIZE_LABEL = theStringBundle.getString( "FD_Size_Label" );
	protected static final String TITLE = theStringBundle.getString(
	        "FD_Title" );
	public static final String SELECT_STRING = theStringBundle.getString(
	        "FD_Select_Button" );
	public static final String CANCEL_STRING = theStringBundle.getString(
	"Cancel_Str" );


	protected String fontName;
	protected int fontSize;

	protected String[] fontNames;
	/**
	 * sizeNames and sizes are parallel arrays: the list shows sizeNames, and updateNewFont maps
	 * the selected row index back into sizes, so both must keep the same length and order.
	 */
	protected String[] sizeNames =
	        { "9", "10", "11", "12", "13", "14", "18", "36" };
	protected int[] sizes =
	        { 9, 10, 11, 12, 13, 14, 18, 36 };

	protected AutoCompleteList fontList;
	protected AutoCompleteList fontSizeList =
	        new AutoCompleteList( sizeNames );

	/**
	 * Holds the starting font until a selection is applied, then the font built by updateNewFont.
	 */
	protected Font newFont;
	/**
	 * Stays false when the dialog is cancelled or closed, so callers can tell whether newFont was
	 * replaced.
	 */
	protected boolean fontChanged;

	protected ActionListener actionListener;

	protected JButton selectButton;
	protected JButton cancelButton;

	public FontDialog( Container parent, Font currentFont, ActionListener actionListener)
		{
		super( parent, TITLE, true );
		newFont = currentFont;

		// setupFonts must run first because it creates fontList, which setupPanels wraps in a
		// scroll pane.
		setupFonts();
		setupPanels();
		this.actionListener = actionListener;


		pack();
		addWindowListener( new FontDialogWindowEventHandler());
		// The fixed size replaces whatever size pack computed.
		setSize( 400, 300 );
		setDefaultLocation(parent);
		setVisible( true );
		}

	protected void setupFonts()
		{
		fontName = newFont.getName();
		fontSize = newFont.getSize();

		GraphicsEnvironment ge =
		        GraphicsEnvironment.getLocalGraphicsEnvironment();

		fontNames = ge.getAvailableFontFamilyNames();

		fontList = new AutoCompleteList( fontNames );
		fontList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		// If the current name is not among the listed families and nothing ends up selected,
		// updateNewFont keeps this name.
		fontList.setSelectedValue( fontName, true );

		String fontSizeString = Integer.toString( fontSize );

		// A current size such as 16 has no entry in sizeNames, so if no row is selected
		// updateNewFont keeps the old size.
		fontSizeList.setSelectedValue( fontSizeString, true );
		}

	protected void setupPanels()
		{
		getContentPane().setLayout( new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout( new GridLayout( 1, 2, 20, 20 ));

		JScrollPane fontSP = new JScrollPane( fontList );

		JPanel fontPanel = new JPanel();
		fontPanel.setLayout( new BorderLayout());

		JLabel fontLabel   = new JLabel( FONT_LABEL );

		fontPanel.add( fontLabel, BorderLayout.NORTH );
		fontPanel.add( fontSP, BorderLayout.CENTER );

		JScrollPane sizeSP = new JScrollPane( fontSizeList );
		fontSizeList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		JPanel fontSizePanel = new JPanel();
		fontSizePanel.setLayout( new BorderLayout());

		JLabel fontSizeLabel = new JLabel( SIZE_LABEL );

		fontSizePanel.add( fontSizeLabel, BorderLayout.NORTH );
		fontSizePanel.add( sizeSP, BorderLayout.CENTER );

		mainPanel.add( fontPanel );
		mainPanel.add( fontSizePanel );

		// The panel uses the application default font, and the two headings use its bold form.
		Font plainFont = FontList.getDefaultFont();
		Font boldFont  = FontList.getDefaultFont().deriveFont( Font.BOLD );


		mainPanel.setFont( plainFont );
		fontLabel.setFont( boldFont );
		fontSizeLabel.setFont( boldFont );

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout( new FlowLayout());

		selectButton = new JButton( SELECT_STRING );
		cancelButton = new JButton( CANCEL_STRING );

		ButtonHandler buttonHandler = new ButtonHandler();

		selectButton.addActionListener( buttonHandler );
		cancelButton.addActionListener( buttonHandler );
		List<JButton> buttonList = new ArrayList<>();
		buttonList.add( selectButton );
		buttonList.add( cancelButton );
		// createButtonPanel builds the panel that is actually placed in the dialog, replacing the
		// one created above.
		buttonPanel = createButtonPanel(buttonList);

		getContentPane().add( mainPanel, BorderLayout.CENTER );
		getContentPane().add( buttonPanel, BorderLayout.SOUTH );

		installKeyboardActions( selectButton, cancelButton );
		}

	public boolean getFontChanged()
		{
		return fontChanged;
		}

	public Font getNewFont()
		{
		return newFont;
		}

	/**
	 * Builds the result from the current selections, keeping the previous family or size for any
	 * list with no selection. The style is always PLAIN, so a bold or italic starting font loses
	 * its style. Example: Serif selected and size row 6 selected gives sizes[6] = 18, so the
	 * result is Serif, PLAIN, 18. fontChanged becomes true even when the chosen values equal the
	 * starting ones.
	 */
	protected void updateNewFont()
		{
		if ( fontList.getSelectedIndex() != -1 )
			{
			fontName = ( String ) fontList.getSelectedValue();
			}

		if ( fontSizeList.getSelectedIndex() != -1 )
			{
			int fontSizeIndex = fontSizeList.getSelectedIndex();
			fontSize = sizes[ fontSizeIndex ];
			}

		newFont = new Font( fontName, Font.PLAIN, fontSize );
		fontChanged = true;
		}

	/**
	 * Closing the window disposes the dialog without notifying the listener, so fontChanged stays
	 * false.
	 */
	class FontDialogWindowEventHandler extends WindowAdapter
		{
		public void windowClosing( WindowEvent e )
			{
			FontDialog.this.dispose();
			}
		}

	class ButtonHandler implements ActionListener
		{
		/**
		 * A JButton's action command defaults to its text, so matching it against the localized
		 * labels tells the buttons apart. Select applies the selection before notifying the
		 * listener, so the listener can read getNewFont. The dialog is then hidden rather than
		 * disposed, while cancel disposes it.
		 */
		public void actionPerformed( ActionEvent e )
			{
			String s = e.getActionCommand();

			if ( SELECT_STRING.equals( s ) )
				{
				FontDialog.this.updateNewFont();
				FontDialog.this.actionListener.actionPerformed(
				    new ActionEvent( FontDialog.this,
				                     ActionEvent.ACTION_PERFORMED, SELECT_STRING ));
				FontDialog.this.setVisible( false );
				}
			else if ( CANCEL_STRING.equals( s ) )
				{
				FontDialog.this.dispose();
				}
			}

		public Dimension getPreferredSize()
			{
			return new Dimension( 250, 250 );
			}
		}

	class FontDialogList extends JList
		{
		public FontDialogList( String[] labels )
			{
			super( labels );
			}

		public Dimension getPreferredSize()
			{
			return new Dimension( 100, 100 );
			}
		}
	}
