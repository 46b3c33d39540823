/*
 * Builds the Swing panel for configuring a bundled order: an offset entry field, a leg-count
 * chooser, two checkboxes, an aggressiveness slider and a table with one row per leg. Every
 * control's listener pushes its value into a single BundledTableData instance, which is also the
 * JTable's model, so the table follows each change. The constructor must run color setup, then
 * component building, then listener wiring, in that order. initComponents reads the colors, and
 * initListeners uses the components it creates. The table data and the quick entry panel are
 * registered with the plugin parent as auto plugin action listeners; cleanup removes them again,
 * and updateOrderFromPanel forwards order actions to the table data only while the panel is
 * visible.
 */
package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.PluginParentPanelInterface;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.stream.IntStream;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presentation for a "Bundled Order Plugin".
 * 
 */

public class BundledView extends JPanel
{
	private static final Logger                       log = LoggerFactory.getLogger(BundledView.class);
	/**
	 * Resources.
	 */
	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class,
			                IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * Panel-specific strings come from this bundle, while theStringBundle reads from the shared
	 * IdeaLinkBundle.
	 */
	private static final ResourceHandler resourceHandler = ResourceManager.getResourceHandler( BundledPluginBundle.class,
			IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );
	private static final String TITLE                  = resourceHandler.getString( "BUNDLED_TITLE" );
	protected static final String BAD_ORDER_LIBRARIES  = theStringBundle.getString("ACD_BadOrderLibraries");
	
	/**
	 * The slider runs from -5 to 5 and starts at the neutral 0; its integer value is passed
	 * unchanged to setAggressiveFactor.
	 */
	private static final int AGGRESSIVE_MIN          = -5;
	private static final int AGGRESSIVE_MAX          = 5;
	private static final int AGGRESSIVE_NONE         = 0;
	private static final String AGGRESSIVE_LESS        = resourceHandler.getString( "BUNDLED_LESS" );
	private static final String AGGRESSIVE_MORE        = resourceHandler.getString( "BUNDLED_MORE" );
	private static final String AGGRESSIVE_LEVEL        = resourceHandler.getString( "BUNDLED_LEVEL" );
	private static final String OFFSET                 = resourceHandler.getString( "BUNDLED_OFFSET" );
	private static final String LEGS                   = resourceHandler.getString( "BUNDLED_LEGS" );
	private static final String MANAGE                 = resourceHandler.getString( "BUNDLED_MANAGE" );
	private static final String QTY_ROUNDING           = resourceHandler.getString( "BUNDLED_QTY_ROUNDING" );

	/**
	 * Holds leg counts 1 to 20, so combo index i holds i+1 legs; the default of 1 row selects
	 * index 0.
	 */
	private static final int[] legList = IntStream.rangeClosed(1, 20).toArray();
	private static final int DEFAULT_ROWS = 1;                 // default number of bundled legs to work with.

	private JLabel          offsetLabel;
	private JLabel          numLegsLabel;
	private JComboBox       numLegsList;
	private JCheckBox       useExchangeRoundingChk;
	
	private JSlider         aggressiveness;
	private JCheckBox       manageTogether;
	
	private BundledTableData  bundledData;
	private JTable            orderTable;
	
	private QuickEntryPanel   qPanel;
	
	private JScrollPane       orderScrollPane;

	private final PluginParentPanelInterface pluginParentInterface;

	/**
	 * Tracks the chosen leg count; the cell renderer also reads it to find the last row when
	 * drawing the closing line.
	 */
	private int               rowCount	               = DEFAULT_ROWS; // default starting rows
	
	/**
	 * These black and white values remain in effect when initColorScheme finds no color scheme at
	 * all.
	 */
	private Color             fgColor                  = Color.BLACK;
	private Color             bgColorMajor             = Color.WHITE;
	private Color             bgColorMinor             = Color.WHITE;
	
	/**
	 * Creates the view for the given plugin parent.
	 */	
	public BundledView( final PluginParentPanelInterface pluginParent )
	{
		// Assigned first because initListeners registers listeners on this parent.
		this.pluginParentInterface = pluginParent;

		// Colors must be set before initComponents, which applies bgColorMajor and fgColor to the
		// table.
		initColorScheme();
		initComponents();
		initListeners();

		setBorder( ViewDefaults.getTitleBorder( TITLE, 0, 3 )); 
	}   // ...end of constructor

	/**
	 * Initialize the color values for the panel.
	 */
	private void initColorScheme()
	{
        // Tries the scheme named "White", then the default scheme, then the current one; if all
        // three are null the field defaults are kept.
        ColorScheme colorScheme = ColorSchemeCollection.getMasterList().getColorScheme("White");
        if (colorScheme == null)
        {
            colorScheme = ColorSchemeCollection.getMasterList().getDefaultColorScheme();
        }
        if (colorScheme == null)
        {
        	colorScheme = ColorSchemeCollection.getMasterList().getCurrentColorScheme();
        }

        if (colorScheme != null)
        {
            bgColorMajor = colorScheme.getColor("BG");
            bgColorMinor = colorScheme.getColor("BG1");
            fgColor = colorScheme.getColor("FG");
        }
	}
	
	/**
	 * Initialize the components for the panel.
	 */
	private void initComponents()
	{
		setLayout(new BorderLayout());

		this.offsetLabel = new JLabel(OFFSET);
		this.qPanel    = new QuickEntryPanel();     // offset field
		// Registers the quick entry panel for this view's resize, move, show and hide events.
		this.addComponentListener(qPanel);
		
		this.numLegsLabel = new JLabel(LEGS);
		this.numLegsList  = new JComboBox();
		Arrays.stream(legList).forEach(numLegsList::addItem);
		// The selection is made before any listener is attached, so it fires nothing, which
		// matters because bundledData is still null here.
		this.numLegsList.setSelectedIndex( rowCount - 1);

		this.useExchangeRoundingChk = new JCheckBox( QTY_ROUNDING );
		this.manageTogether = new JCheckBox( MANAGE );
		this.manageTogether.addActionListener(new ActionListener() 
		        {
				    public void actionPerformed(final ActionEvent e) {
					  // bundledData is assigned later in this method, but this listener only runs
					  // on a click after construction has finished.
					  bundledData.setIsGrouped(manageTogether.isSelected());
				    }
		        });
		
		this.aggressiveness = new JSlider(JSlider.HORIZONTAL, BundledView.AGGRESSIVE_MIN, BundledView.AGGRESSIVE_MAX, BundledView.AGGRESSIVE_NONE);
		this.aggressiveness.setMinorTickSpacing(1);
		this.aggressiveness.setMajorTickSpacing(5);
		// With minor spacing 1, snapping keeps the slider on whole numbers from -5 to 5.
		this.aggressiveness.setSnapToTicks(true);
		// Only the two ends and the midpoint (-5, 0 and 5) get text labels.
		Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
		labelTable.put(AGGRESSIVE_MIN,  new JLabel("<html>" + AGGRESSIVE_LESS + "</html>"));
		labelTable.put(AGGRESSIVE_NONE, new JLabel("<html>" + AGGRESSIVE_LEVEL + "</html>"));
		labelTable.put(AGGRESSIVE_MAX,  new JLabel("<html>" + AGGRESSIVE_MORE + "</html>"));
		this.aggressiveness.setLabelTable(labelTable);
		this.aggressiveness.setPaintTicks(true);
		this.aggressiveness.setPaintLabels(true);
		
		this.bundledData = new BundledTableData();
		// The model starts with the same row count the combo box shows.
		bundledData.setRowCount(rowCount);

		this.orderTable = new JTable(this.bundledData);
		this.orderTable.setShowGrid(false);
		this.orderTable.setIntercellSpacing(new Dimension( 0,0));
		this.orderTable.getTableHeader().setReorderingAllowed(false);
		this.orderTable.setBackground(bgColorMajor);
		this.orderTable.setForeground(fgColor);
        this.orderTable.setFont(LAFSettings.getDialogFont());
        // Each row is two pixels taller than the dialog font size.
        this.orderTable.setRowHeight(LAFSettings.getDialogFont().getSize() + 2);
		
		// This must come after the JTable exists, because it replaces the renderers on the columns
		// the table created from bundledData.
		initColumnRenderers();
		orderScrollPane = new JScrollPane(orderTable);
		orderScrollPane.setPreferredSize(new Dimension(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(100)));
		
		JPanel offsetPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel spacer    = new JPanel();
		// This empty 10-pixel-wide panel separates the offset controls from the leg controls.
		spacer.setPreferredSize(new Dimension(10, 0));
		offsetPanel.add(offsetLabel);
		offsetPanel.add(qPanel);
		offsetPanel.add(spacer);
		offsetPanel.add(numLegsLabel);
		offsetPanel.add(numLegsList);
		
		JPanel leftTopPanel = new JPanel(new BorderLayout(10, 5));
		leftTopPanel.add(offsetPanel, BorderLayout.NORTH);
		leftTopPanel.add(manageTogether, BorderLayout.WEST);
		leftTopPanel.add(useExchangeRoundingChk, BorderLayout.EAST);
			
		JPanel topPanel = new JPanel(new BorderLayout(10, 5));
		topPanel.setBorder( BorderFactory.createEmptyBorder(0, 0, 10, 0));
		topPanel.add(leftTopPanel, BorderLayout.WEST);
		topPanel.add(aggressiveness, BorderLayout.EAST);
		
		JPanel bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.Y_AXIS));
		bottomPanel.add(orderScrollPane);
		
		add(topPanel, BorderLayout.NORTH);
		add(bottomPanel, BorderLayout.SOUTH);

		// Applies the dialog font to both panels after they are filled.
		View.changeFontStatic( topPanel, LAFSettings.getDialogFont() );
		View.changeFontStatic( bottomPanel, LAFSettings.getDialogFont() );
		
        log.info("Bundled Plugin View initialized.");
	}   // ...end of initComponents()
	
	/**
	 * initialize cell renderers for header and data
	 */
	private void initColumnRenderers()
	{
		// Each column gets its own renderer instances. JTable reuses one renderer for every row of
		// a column, so per-call state saved in getTableCellRendererComponent is read by the
		// paintComponent call that follows it.
		Enumeration<TableColumn> enumeration = this.orderTable.getColumnModel().getColumns();
		while (enumeration.hasMoreElements())
		{
			TableColumn column = enumeration.nextElement();
			column.setHeaderRenderer(new BundledHeaderRenderer());
			column.setCellRenderer(new BundledCellRenderer());
		}
	}   //...end of method initColumnRenderers()

	public BundledTableData getBundledData()
	{
		return bundledData;
	}
	
	private void initListeners()
	{
		// set up listeners
		numLegsList.addActionListener(e ->
		                              {
			                              // The cast holds because the combo items are the boxed
			                              // ints from legList.
			                              this.rowCount = (Integer) numLegsList.getSelectedItem();
			                              bundledData.setRowCount(rowCount);
		                              } );

		aggressiveness.addChangeListener(e ->
		                                 {
			                                 // While the user drags, intermediate values are
			                                 // ignored; the factor is sent only once the slider
			                                 // settles.
			                                 if (!aggressiveness.getValueIsAdjusting())
			                                 {
				                                 bundledData.setAggressiveFactor(aggressiveness.getValue());
			                                 }
		                                 });

		qPanel.addChangeListener(e ->
		                         {
			                         // Only events from a PriceIncrementEditor carry an offset;
			                         // change events from any other source are ignored.
			                         if (e.getSource() instanceof PriceIncrementEditor)
			                         {
				                         double offsetValue = ((PriceIncrementEditor)e.getSource()).getDouble();
				                         bundledData.setOffset(offsetValue);
			                         }
		                         });
		
		useExchangeRoundingChk.addActionListener(e -> bundledData.setUseExchangeQuantity(useExchangeRoundingChk.isSelected()));

		// automated orders
		this.pluginParentInterface.addAutoPluginActionEventListener(bundledData);
		this.pluginParentInterface.addAutoPluginActionEventListener(qPanel);
		// Runs after both listeners are registered, handing the parent an event whose source and
		// payload are this view.
		this.pluginParentInterface.handleAutoPluginActionEvent( new AutoPluginActionEvent( this, 10, this, this.getClass().getName() ));
	}   //...end of method initListeners()

	/**
	 * Field initializers run before the constructor body despite appearing here, so both colors
	 * are set before any renderer is used.
	 */
	private Color buyColor  = OEColorDefaults.getBuyColor();
	private Color sellColor = OEColorDefaults.getSellColor();

	private class BundledHeaderRenderer extends DefaultTableCellRenderer
	{
		@Override
		public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
		{
			// Column 1 gets the buy color and column 2 the sell color. Other columns never set a
			// background, and because each column has its own instance, a color set for one column
			// never leaks into another.
			switch (column)
			{
				case 1:
					this.setBackground(buyColor);
					break;
				case 2:
					this.setBackground(sellColor);
					break;
				case 0:
				default:
			}
			this.setFont(table.getFont());
			this.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			this.setText((value == null) ? "" : value.toString());
			return this;
		}
	}	

	private class BundledCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * These fields keep the last cell's row, column and draw flag for paintComponent, which
		 * gets no cell arguments.
		 */
		int currentRow;
		int currentColumn;
		Rectangle drawRect = new Rectangle();
		boolean draw = false;
		Insets insets = new Insets( 0, 0, 0, 0 );
		
		@Override
		public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
		{
			this.currentRow    = row;
			this.currentColumn = column;
			this.setForeground( fgColor );
		
			switch (column)
			{
				case 0:
					draw = false;
					break;
				case 1:
					draw = true;
					break;
				case 2:
					draw = true;
					break;
				// Column 3 leaves draw unchanged; since its renderer instance only ever serves
				// column 3, draw stays at its initial false.
				case 3:
					break;
				default:
					draw = false;
					break;
			}		
			// Gives rows alternating colors: row 0 gets bgColorMinor, row 1 bgColorMajor, and so
			// on.
			this.setBackground( (this.currentRow%2 == 0) ? bgColorMinor : bgColorMajor );
			// DefaultTableCellRenderer's setBackground also records the unselected background,
			// which this super call then applies to rows that are not selected; selected rows take
			// the table's selection colors instead.
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			// The text is painted first so the colored edge lines are drawn on top of it.
			super.paintComponent(g);
			
			if (draw)
			{
				Graphics2D g2d = (Graphics2D)g;
				switch (this.currentColumn)
				{
					case 1:
						g2d.setColor( buyColor );
						break;
					case 2:
						g2d.setColor( sellColor );
						break;
					case 0:
					case 3:
					default:
						break;
				}
				// Lines are drawn in the renderer's own coordinates: one at x 0 and one at the
				// width minus the right inset, framing columns 1 and 2 in buy and sell colors.
				this.getBounds(drawRect);
				this.getInsets(insets);
				g2d.drawLine(0, 0, 0, drawRect.height);
				g2d.drawLine(drawRect.width-insets.right, 0, drawRect.width-insets.right, drawRect.height);

				// Only the last leg row gets a bottom edge, closing the frame; with rowCount 3
				// that is row 2.
				if (this.currentRow == (rowCount-1) )
				{
					g2d.drawLine(0, drawRect.height-insets.bottom, drawRect.width-insets.right, drawRect.height-insets.bottom);
				}
			}
		}	
	}
	
	public void updateOrderFromPanel( NeoPlugin autoPlugin, SingleOrderAction confirmingAction, MultiOrderAction orderAction )
	{
        // While the panel is hidden, order updates are skipped and the table data is left as it
        // was.
        if (this.isVisible())
        {
        	this.getBundledData().updateOrders(confirmingAction, orderAction);
        }
	}   // ...end of method updateOrderFromPanel()
	
	/**
	 * Remove the listeners that were registered with the plugin parent.
	 */
	public void cleanup()
	{
		// Removes exactly the two listeners that initListeners registered, using the same
		// instances.
		this.pluginParentInterface.removeAutoPluginActionEventListener(bundledData);
		this.pluginParentInterface.removeAutoPluginActionEventListener(qPanel);
	}   //...end of method cleanup()
}
