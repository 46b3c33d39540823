/*
 * Lays out two list components side by side with a column of move buttons between them, using a
 * JGoodies FormLayout built once from a ListSelectorLayoutInfo. The constructor reads the info and
 * builds the whole component tree at once, so the info must be filled in beforehand. Headers,
 * footers, move-all buttons and up/down buttons are added only when requested. The panel creates
 * the buttons but attaches no actions; callers fetch them through the getters and wire their own
 * listeners.
 */
package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFThemeFactory;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * A panel that handles the layout of two list panels and navigation buttons
 */
@SuppressWarnings("serial")
public class ListSelectorLayoutPanel extends JPanel
{
	/**
	 * Read only during construction; changing its fields afterwards does not alter the layout.
	 */
	private final ListSelectorLayoutInfo info;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JButton moveRightButton;
	private JButton moveLeftButton;
	private JButton moveAllRightButton;
	private JButton moveAllLeftButton;

	
	/**
	 * Plain holder of layout options; a text header takes precedence over a header component on
	 * the same side.
	 */
	public static class ListSelectorLayoutInfo
	{
		public String header1;						// optional panel title
		public String header2;						// optional panel title
		public Component headerComp1;				// optional panel header component
		public Component headerComp2;				// optional panel header component
		public Component listComp1;					// list panel component
		public Component listComp2;					// list panel component
		public Component footer1a;					// optional panel footer component
		public Component footer1b;					// optional panel footer component
		public boolean moveAllLeftRightSupported;
		public boolean moveUpDownSupported;
	}
	
	/**
	 * Builds the full layout immediately, so every button getter is usable right after
	 * construction.
	 */
	public ListSelectorLayoutPanel(ListSelectorLayoutInfo layoutInfo)
	{
		info = layoutInfo;
		initListSelectorLayout();
	}
	
	/**
	 * Returns null unless moveUpDownSupported was set, as is getMoveDownButton.
	 */
	public JButton getMoveUpButton()
	{
		return moveUpButton;
	}

	public JButton getMoveDownButton()
	{
		return moveDownButton;
	}

	public JButton getMoveRightButton()
	{
		return moveRightButton;
	}

	public JButton getMoveLeftButton()
	{
		return moveLeftButton;
	}

	/**
	 * Returns null unless moveAllLeftRightSupported was set, as is getMoveAllLeftButton.
	 */
	public JButton getMoveAllRightButton()
	{
		return moveAllRightButton;
	}

	public JButton getMoveAllLeftButton()
	{
		return moveAllLeftButton;
	}

	
	private void initListSelectorLayout()
	{
		CellConstraints cell = new CellConstraints();
		JPanel moveLeftRightPanel = null;
		JPanel moveUpDownPanel = null;
		moveRightButton = new JButton(ViewDefaults.getMoveRightImageIcon());
		moveLeftButton = new JButton(ViewDefaults.getMoveLeftImageIcon());
		
		initButton( moveRightButton, true);
		initButton( moveLeftButton, true);
		
		if(info.moveAllLeftRightSupported)
		{
			moveAllRightButton = new JButton(ViewDefaults.getMoveAllRightImageIcon());
			moveAllLeftButton = new JButton(ViewDefaults.getMoveAllLeftImageIcon());
			
			initButton( moveAllRightButton, true);
			initButton( moveAllLeftButton, true);
			
			// Grow rows 1 and 9 centre the buttons vertically; buttons sit in rows 2, 4, 6 and 8,
			// with a 10dlu gap separating the single-move pair from the move-all pair.
			moveLeftRightPanel = new JPanel( new FormLayout("fill:[24px,default]",
					"5px:grow, fill:[40px,default], 3dlu, fill:[40px,default], 10dlu, fill:[40px,default], 3dlu, fill:[40px,default], 5px:grow") );

			moveLeftRightPanel.add( moveRightButton, cell.xy( 1, 2 ) );
			moveLeftRightPanel.add( moveLeftButton, cell.xy( 1, 4 ) );
			moveLeftRightPanel.add( moveAllRightButton, cell.xy( 1, 6 ) );
			moveLeftRightPanel.add( moveAllLeftButton, cell.xy( 1, 8 ) );
		}
		else
		{
			// Same centring with only two buttons, in rows 2 and 4.
			moveLeftRightPanel = new JPanel( new FormLayout("fill:[24px,default]",
					"5px:grow, fill:[40px,default], 3dlu, fill:[40px,default], 5px:grow") );

			moveLeftRightPanel.add( moveRightButton, cell.xy( 1, 2 ) );
			moveLeftRightPanel.add( moveLeftButton, cell.xy( 1, 4 ) );
		}
		if(info.moveUpDownSupported)
		{
			moveUpButton = new JButton(ViewDefaults.getMoveUpImageIcon());
			moveDownButton = new JButton(ViewDefaults.getMoveDownImageIcon());
			
			initButton( moveUpButton, false);
			initButton( moveDownButton, false);
			
			// Grow columns 1 and 5 centre the two up/down buttons in columns 2 and 4.
			moveUpDownPanel = new JPanel( new FormLayout("5px:grow, fill:[45px,default], 3dlu, fill:[45px,default], 5px:grow",
					"fill:[24px, default]") );

			moveUpDownPanel.add( moveUpButton, cell.xy( 2, 1 ) );
			moveUpDownPanel.add( moveDownButton, cell.xy( 4, 1 ) );
		}
		
		// Column 1 holds the left list, 3 the button column and 5 the right list, with 10px gaps
		// between them.
		FormLayout layout = new FormLayout("fill:default:grow, 10px, fill:default, 10px, fill:default:grow");
		// Grouping columns 1 and 5 gives both lists the same width whatever their preferred sizes.
		layout.addGroupedColumn( 1 );
		layout.addGroupedColumn( 5 );
		JPanel mainPanel = new JPanel( layout );
		
		if( (info.header1 != null) || (info.header2 != null) || (info.headerComp1 != null) || (info.headerComp2 != null))
		{
			// The header row is appended only if some header is given, which makes it row 1; the
			// 2dlu spacer that follows becomes row 2.
			layout.appendRow( RowSpec.decode( "fill:default" ) );
			int row = layout.getRowCount();

			if( info.header1 != null)
			{
				Component headerComp = ViewDefaults.getTitleDivider(info.header1, 0);
				mainPanel.add( headerComp, cell.xy( 1, row ) );
			}
			else if( info.headerComp1 != null)
			{
				mainPanel.add( info.headerComp1, cell.xy( 1, row ) );
			}
			if( info.header2 != null)
			{
				Component headerComp = ViewDefaults.getTitleDivider(info.header2, 0);
				mainPanel.add( headerComp, cell.xy( 5, row ) );
			}
			else if( info.headerComp2 != null)
			{
				mainPanel.add( info.headerComp2, cell.xy( 5, row ) );
			}
	
			layout.appendRow( RowSpec.decode( "2dlu" ) );
		}
			
		// The growing list row is row 1 without headers or row 3 with them.
		layout.appendRow( RowSpec.decode( "fill:default:grow" ) );
		int row = layout.getRowCount();
		
		// With footer1a, a gap row and a footer row follow; the right list spans all three rows so
		// it runs alongside the footer, e.g. with headers the footer is in row 5 and the right
		// list covers rows 3 to 5.
		if( info.footer1a != null)
		{
			layout.appendRow( RowSpec.decode( "2dlu" ) );
			layout.appendRow( RowSpec.decode( "default" ) );
			
			mainPanel.add( info.listComp1, cell.xy( 1, row ) );
			mainPanel.add( info.footer1a, cell.xy( 1, row+2 ) );
			mainPanel.add( moveLeftRightPanel, cell.xy( 3, row ) );
			mainPanel.add( info.listComp2, cell.xywh( 5, row, 1, 3 ) );
		}
		else
		{
			mainPanel.add( info.listComp1, cell.xy( 1, row ) );
			mainPanel.add( moveLeftRightPanel, cell.xy( 3, row ) );
			mainPanel.add( info.listComp2, cell.xy( 5, row ) );
		}
		
		// A top-aligned bottom row puts footer1b under the left list and the up/down buttons under
		// the right list; with headers and footer1a this becomes row 7.
		if( (info.footer1b != null) || (moveUpDownPanel != null) )
		{
			layout.appendRow( RowSpec.decode( "2dlu" ) );
			layout.appendRow( RowSpec.decode( "top:default" ) );
			row = layout.getRowCount();
			
			if( info.footer1b != null)
			{
				mainPanel.add( info.footer1b, cell.xy( 1, row ) );
			}

			if( moveUpDownPanel != null)
			{
				mainPanel.add( moveUpDownPanel, cell.xy( 5, row ) );
			}
		}
		
		// BorderLayout makes mainPanel fill this panel inside a 5px empty border.
		setLayout( new BorderLayout() );
		add( mainPanel );
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	/**
	 * Vertical buttons (the left/right column) get tall margins and horizontal ones (up/down) wide
	 * margins, with slightly different insets under Nimbus; the icon is centred with no text gap.
	 */
	protected void initButton( JButton button, boolean isVertical)
	{
		if(isVertical)
		{
			if (LAFSettings.isNimbusLookAndFeel())
			{
				NSwingUtils.setMargin( button, new Insets(10, 2, 10, 2));
			}
			else
			{
				NSwingUtils.setMargin( button, new Insets(10, 3, 10, 2));
			}
		}
		else
		{
			if (LAFSettings.isNimbusLookAndFeel())
			{
				NSwingUtils.setMargin( button, new Insets(3, 12, 3, 12));
			}
			else
			{
				NSwingUtils.setMargin( button, new Insets(2, 13, 1, 12));
			}
		}
		button.setHorizontalAlignment( SwingConstants.CENTER );
		button.setVerticalAlignment( SwingConstants.CENTER );
		button.setHorizontalTextPosition( SwingConstants.CENTER );
		button.setVerticalTextPosition( SwingConstants.CENTER );
		button.setIconTextGap( 0 );
	}
	
	
	/**
	 * Main method for test purposes
	 * @param args
	 */
	public static void main( String[] args )
	{
		try 
		{
			// A failure to set the look and feel is ignored so the demo still opens.
			LookAndFeelUtil.setLookAndFeel(LAFThemeFactory.getPredefinedTheme("theme.default.NimbusDefault")); //$NON-NLS-1$
		}
		catch (Exception ignore) { }
		
		JList list1 = new JList();
		list1.setVisibleRowCount(20);
		JList list2 = new JList();
		list2.setVisibleRowCount(20);

		// Turns on every optional part to show the fullest layout.
		ListSelectorLayoutPanel.ListSelectorLayoutInfo info = new ListSelectorLayoutPanel.ListSelectorLayoutInfo();
		info.header1 = "Header 1";
		info.header2 = "Header 2";
		info.listComp1 = new JScrollPane(list1);
		info.listComp2 = new JScrollPane(list2);
		info.footer1a = ViewDefaults.getTitleDivider( "Footer 1a", 0 );
		info.footer1b = ViewDefaults.getTitleDivider( "Footer 1b", 0 );
		info.moveAllLeftRightSupported = true;
		info.moveUpDownSupported = true;

		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
		frame.getContentPane().setLayout( new BorderLayout() );
		frame.getContentPane().add( new ListSelectorLayoutPanel(info), BorderLayout.CENTER );
		frame.pack();
		frame.setLocation( 800, 300 );
		frame.setVisible( true );
	}	

}
