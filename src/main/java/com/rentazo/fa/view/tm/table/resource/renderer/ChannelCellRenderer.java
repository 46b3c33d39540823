package com.rentazo.fa.view.tm.table.resource.renderer;

import com.google.common.collect.Maps;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkButton;
import com.rentazo.fa.view.LinkButtonChangedListener;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.common.ui.GraphicUtil;
import com.rentazo.fa.view.mm.MMViewContainer;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.tm.TMToolbar;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.container.DetailsTMPanel;
import com.rentazo.fa.view.tm.container.TMPanel;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Renders and edits the link-out channel of a node, offering a popup to pick a channel or a linked view.
 */

public class ChannelCellRenderer
        extends AbstractCellEditor
        implements TableCellEditor, TableCellRenderer, ActionListener, AlignmentTableCellRenderer, LinkButtonChangedListener
{
	public interface TMChannelLinkable
	{
	}
	
	private static final ResourceHandler     STRINGS              = Resource.getResource(TradeManagerLangBundle.class);
	
	private static final TMField             CHANNEL_FID          = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65079");
	
	private static final String              OFF_TEXT             = STRINGS.getResourceString("tm.channel.linkout.off");
	
	private static final String              ALL_TEXT             = STRINGS.getResourceString("tm.channel.linkout.all");
	
	private static final String              NONE_LINKED          = STRINGS.getResourceString("tm.channel.none.linked");
	
	private static final int                 MIN_CHANNEL          = 1;
	
	private static final int                 MAX_CHANNEL          = 20;
	
	public static final int                  LINK_OFF             = -1;
	
	public static final int                  LINK_ALL             = 0;
	
	private static final String              LINK_TO_TOKEN        = "-->";
	
	/**
	 * Stores the saved channels keyed by node ID
	 */
	public static ConcurrentHashMap<String, String>              SAVED_CHANNELS      = new ConcurrentHashMap<String, String>();
	
	private Object                           data                 = null;
	
	private JTable                           table                = null;
	
	private Rectangle                        cellRect             =  new Rectangle();
	
	private final SplitComponentPanel        splitPanelEditor     = new SplitComponentPanel();
	
	private final SplitComponentPanel        splitPanelRenderer   = new SplitComponentPanel();
	
	private final NPopupMenu                 popupMenu;
	
	private final LinkToViewPopupHandler     linkViewPopupHandler = new LinkToViewPopupHandler();
	
	private final PopupHandler               popupHandler         = new PopupHandler();
	
	private final TreeTMTable                treeTMTable;
	
	public ChannelCellRenderer(final TreeTMTable treeTMTable)
	{
		this.treeTMTable = treeTMTable;
		this.popupMenu = new NPopupMenu();
		
		final View parentView = treeTMTable.getParentView();
		if (parentView != null && parentView instanceof TradeManagerView)
		{
			final TradeManagerView tmView = (TradeManagerView)parentView;
			final TMToolbar tmToolbar = tmView.getTmToolbar();
			if (tmToolbar != null)
			{
				final LinkButton linkButton = tmToolbar.getLinkButton();
				if (linkButton != null)
				{
					// Registering here lets toolbar link changes overwrite the channel of every
					// node in this table.
					linkButton.addLinkButtonChangedListener(this);
				}
			}
		}
		
		// This listener stops editing; the two multi-action listeners handle the popup and the
		// link-out for the same clicks.
		this.splitPanelEditor.addAltListener(this);
		this.splitPanelEditor.addPrimaryListener(this);
		this.splitPanelEditor.addAltListener(new MultiActionAltListener());
		this.splitPanelEditor.addPrimaryListener(new MultiActionPrimaryListener());
		
	}
	
	@Override
	public Component getTableCellEditorComponent(final JTable table, final Object value, final boolean isSelected, final int row, final int column)
	{
		this.table = table;
		this.data = value;
		
		/** set text for display panel **/
		displayPanelText(value, this.splitPanelEditor);
		
		/** get the Rectangle of the clicking cell **/
		this.cellRect = table.getCellRect(row, column, true);
	
		copyTableFont(table, this.splitPanelEditor);
	
		// Colors come from the table's own cell colors, so the editor looks like the rendered
		// cell; a selected cell is drawn darker.
		this.splitPanelEditor.setForegroundPaint(this.treeTMTable.getFGColor(row, column));  // Set FG color
		if (isSelected)
		{
			this.splitPanelEditor.setBackgroundPaint(this.treeTMTable.getBGColor(row, column).darker());  // Set BG color, darken
		}
		else
		{
			this.splitPanelEditor.setBackgroundPaint(this.treeTMTable.getBGColor(row, column));  // Set BG color as is
		}
		return this.splitPanelEditor.getComponent();
	}
	
	@Override
	public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
	        final boolean hasFocus, final int row, final int column)
	{
		/** set text for display panel **/
		displayPanelText(value, this.splitPanelRenderer);
		
		copyTableFont(table, this.splitPanelRenderer);
		return this.splitPanelRenderer.getComponent();
	}
	
	/**
	 * Sets the text for the SplitComponentPanel based on values
	 *
	 * @param value
	 *            ColumnValue Objest
	 * @param displayPanel
	 *            The SplitComponentPanel to populate text for
	 */
	private void displayPanelText(final Object value, final SplitComponentPanel displayPanel)
	{
		if (!(value instanceof ColumnValue))
		{
			// Non-ColumnValue values leave the panel showing whatever text it last had.
			return;
		}
		boolean isDisplayed = false;
		final ColumnValue columnValue = (ColumnValue)value;
		final AbstractTreeTableNode node = columnValue.getTreeTableNode();
		
		// Precedence is the node's own channel, then an editable non-root parent's channel, then
		// the column value or the parent view's link.
		if (!isSetChannelText(node, displayPanel))
		{   // check the parent node
			final AbstractTreeTableNode parentNode = node.getParent();
			if ((parentNode instanceof EditableTreeTableNode) && !parentNode.isRoot())
			{
				isDisplayed = isSetChannelText(parentNode, displayPanel);
			}
		}
		else
		{
			isDisplayed = true;
		}
		
		/** Still need to display something **/
		if (!isDisplayed)
		{
			displayPanel.setText(getSharedValue(columnValue, this.table));
		}
	}
	
	private boolean isSetChannelText(final AbstractTreeTableNode node, final SplitComponentPanel displayPanel)
	{
		boolean isCalcValueSet = false;
		
		if (node.getEditedValue(CHANNEL_FID) != null)
		{
			final CalculatorValue calcValue = node.getEditedValue(CHANNEL_FID);
			displayPanel.setText(calcValue.getDisplayString());
			isCalcValueSet = true;
		}
		else if (SAVED_CHANNELS.containsKey(node.getID()))
		{   // Need to re-populate the CalcValue
			final CalculatorValue channelValue = CalculatorValues.stringValue(CHANNEL_FID, SAVED_CHANNELS.get(node.getID()));
			node.setEditedValue(channelValue);
			displayPanel.setText(channelValue.getDisplayString());
			isCalcValueSet = true;
		}
		return isCalcValueSet;
	}
	
	/**
	 * Tries to copy a specific table's font to the splitPanel
	 *
	 * @param table
	 *            The table displaying the selected cell
	 * @param displayPanel
	 */
	private void copyTableFont(final JTable table, final SplitComponentPanel displayPanel)
	{
		// The font is set only when it differs, so repeated paints do not reset it.
		if (!table.getFont().equals(displayPanel.getFont()))
		{
			displayPanel.setFont(table.getFont());
		}
	}
	
	/**
	 * Gets the channel value of the column, falling back to the parent view's link value when it is off.
	 *
	 * @param entryFormat
	 * @param table
	 *            The Table being tested
	 * @return The column's channel value, or the parent view's link value if the column's value is off
	 */
	private String getSharedValue(final ColumnValue entryFormat, final JTable table)
	{
		String displayValue = OFF_TEXT;
		final CalculatorValue value = entryFormat.getCalculatorValue();
	
		// A missing calculator value is treated as off.
		if (value != null)
		{
			displayValue = value.getDisplayString();
		}
	
		if (displayValue.equals(OFF_TEXT))
		{
			// fall back to the parent view's link value
	
			displayValue = getViewLinkedValue(this.treeTMTable.getParentView());
		}
		return displayValue;
	}
	
	@Override
	public Object getCellEditorValue()
	{
		return this.data;
	}
	
	@Override
	public boolean isCellEditable(final EventObject e)
	{
		return true;
	}
	
	@Override
	public boolean shouldSelectCell(final EventObject anEvent)
	{
		return true;
	}
	
	public void actionPerformed(final ActionEvent e)
	{
		final ColumnValue entryFormat = (ColumnValue)getCellEditorValue();
		final AbstractTreeTableNode node = entryFormat.getTreeTableNode();
		
		// The edited channel is captured before editing stops and reapplied afterwards when it is
		// non-empty, so the node keeps it through the stop.
		final CalculatorValue value = node.getEditedValue(CHANNEL_FID);
		fireEditingStopped();   // prep for new values
		if (value != null && !value.isNullOrEmpty())
		{
			node.setEditedValue(value);
		}
	}
	
	public void setAlignmentHint(final AlignmentHint alignmentHint)
	{
	
	}
	
	private class LinkToViewPopupHandler
	        implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			final Object source = e.getSource();
			if (source instanceof JMenuItem)
			{
				final JMenuItem mItem = (JMenuItem)source;
				
				if (data instanceof ColumnValue)
				{
					final ColumnValue format = (ColumnValue)data;
					final Object nodeObj = format.getTreeTableNode();
					if (nodeObj instanceof TreeTableNode)
					{
						final TreeTableNode tmNode = (TreeTableNode)nodeObj;
						final String iText = mItem.getText();
						// Menu items handled here must contain LINK_TO_TOKEN, or substring throws.
						// Only the channel part is kept: "3-->Order Book" stores "3", so
						// SAVED_CHANNELS holds a value parseChannelText accepts.
						final String mText = iText.substring(0, iText.indexOf(LINK_TO_TOKEN));
						final CalculatorValue channelValue = CalculatorValues.stringValue(format.getField(),
						        mText);
						tmNode.setEditedValue(channelValue);
						SAVED_CHANNELS.put(tmNode.getID(), mText);
	
						table.repaint(cellRect);
	
						doLinkOutEvent(treeTMTable, tmNode, parseChannelText(mText));
						
					}
				}
			}
		}
	}
	
	private class PopupHandler
			implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			final Object source = e.getSource();
			if (source instanceof JMenuItem)
			{
				final JMenuItem mItem = (JMenuItem)source;
				if (data instanceof ColumnValue)
				{
					final ColumnValue format = (ColumnValue)data;
					final TreeTableNode node = format.getTreeTableNode();
					final String mText = mItem.getText();
					final CalculatorValue channelValue = CalculatorValues.stringValue(format.getField(),
					        mText);
					node.setEditedValue(channelValue);
					SAVED_CHANNELS.put(node.getID(), mText);

					table.repaint(cellRect);

					doLinkOutEvent(treeTMTable, node, parseChannelText(mText));
				}
			}
			else
			{
				final String name = e.getActionCommand();
				if (data instanceof ColumnValue)
				{
					final ColumnValue format = (ColumnValue)data;
					final TreeTableNode tmNode = format.getTreeTableNode();
					tmNode.setEditedValue(CalculatorValues.stringValue(format.getField(), name));
					SAVED_CHANNELS.put(tmNode.getID(), name);
				
					table.repaint(cellRect);

					doLinkOutEvent(treeTMTable, tmNode, parseChannelText(name));
				}

			}
		}
	}
	
	/**
	 * Actually does the logic to find out if CycleEvent can be fired, and fires the event
	 *
	 * @param table
	 *            The TMTable
	 * @param node
	 *            The selected node
	 * @param channel
	 *            The channel to fire the event for
	 */
	public static void doLinkOutEvent(final TMTable table, final TreeTableNode node, final int channel)
	{
		if (channel < 0)
		{   // OFF
			return;
		}
		
		// Channel 0 (LINK_ALL) fans out to every channel from MIN_CHANNEL to MAX_CHANNEL. Negative
		// values (LINK_OFF) fire nothing.
		if (channel == 0)
		{
			// linking to all, so do it for all available channels
			for (int c = MIN_CHANNEL; c <= MAX_CHANNEL; c++)
			{
				doSingleLinkOutEvent(table, node, c);
			}
		}
		else
		{
			doSingleLinkOutEvent(table, node, channel);
		}
	}
	
	private static void doSingleLinkOutEvent(final TMTable table, final TreeTableNode node, int channel)
	{
		// The channel is shifted up by one before it reaches the cycle calls. Display channel 3
		// becomes 4, matching the link value that getLinkedValue turns back into "3".
		channel++;  // Internal is zero-based
		final ILFrame parentFrame = View.getParentILFrame(table.getParentView());
		if (parentFrame != null && parentFrame instanceof LinkedComponent &&
		        !TMView.isSummaryView(table.getViewType()))
		{
			// Only the first active target is cycled. Summary views, frames that are not
			// LinkedComponents and nodes with no targets fire nothing.
			final List<TargetCalculatorProvider> targets = node.getActiveTargets();
			if (!targets.isEmpty())
			{
				final TargetCalculatorProvider target = targets.get(0);
				// When the target cycle event is refused, the symbol cycle is skipped for this
				// channel.
				if (!CycleEventManager.tryTargetCycleEvent(target, parentFrame, channel))
				{
					return;
				}
				final String altSymbolString = target.getSymbolData().getSubscribedSymbolString();
				CycleEventManager.cycle(parentFrame, altSymbolString, channel);
			}
		}
	}
	
	/**
	 * Populates the Channel Link Out menu
	 *
	 * @param channelMenu
	 *            The PopupMenu to populate
	 * @param listener
	 *            The ActionListener to listen for LinkOut Commands
	 */
	private static void populateChannelLinkOutMenu(final NPopupMenu channelMenu, final ActionListener listener)
	{
		JMenuItem item = new JMenuItem(OFF_TEXT);
		item.addActionListener(listener);
		channelMenu.add(item);
	
		item = new JMenuItem(ALL_TEXT);
		item.addActionListener(listener);
		channelMenu.add(item);

	}
	
	public static NPopupMenu createChannelLinkOutMenu(final TreeTMTable tmTable)
	{
		final NPopupMenu channelMenu = new NPopupMenu();
		final ActionListener listener = new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				final Object source = e.getSource();
				if (source instanceof JMenuItem)
				{
					final JMenuItem mItem = (JMenuItem) source;
					final List<TreeTableNode> nodes = tmTable.getAllNodes();
					for (final TreeTableNode node : nodes)
					{
						// Same field key as CHANNEL_FID.
						node.setEditedValue(CalculatorValues.stringValue(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65079"),
						        mItem.getText()));
						SAVED_CHANNELS.put(node.getID(), mItem.getText());
					}
				
					// Every node gets the channel, but a link-out fires only when the table has
					// exactly one node; otherwise the table is just repainted.
					if (nodes.size() == 1)
					{   // execute it!
						doLinkOutEvent(tmTable, nodes.get(0), parseChannelText(mItem.getText()));
					}
					else
					{
						tmTable.getComponent().repaint();
					}
		}
			}
		};
		populateChannelLinkOutMenu(channelMenu, listener);
		return channelMenu;
	}
	
	/**
	 * Get all the views that can be accessed for link out events.
	 * 
	 * 
	 * @return a map of view values, keyed by the value, containing a list of names of all views set to that value
	 */
	public static Map<String, ArrayList<String>> getAllViewsLinkedValue()
	{
		final Map<String, ArrayList<String>> valuesViewMap = Maps.newHashMap();
	
		String viewChannel;
		final ILFrame[] frames = WindowManager.getInstance().getCurrentFrames();
		for (final ILFrame frame : frames)
		{
			if (frame instanceof TMChannelLinkable)
			{
				viewChannel = OFF_TEXT;
				final View view = frame.getViewContainer().getView();
				final String linkValue = getViewLinkedValue(view);
	
				boolean isAllLinked = false;
				// Compares against ALL_TEXT; views that match are left out of the map.
				if ((linkValue != null) && (linkValue.equals(ALL_TEXT)))
				{
					isAllLinked = true;
				}
	
				if (!isAllLinked)   // not linked yet, so check which channel
				{
					viewChannel = linkValue;
					if (viewChannel == null)
					{   // unknown view type
						// Frames whose view type is unknown are left out of the map entirely.
						continue;
					}
					
					final String frmName = parseTitle(frame.getPlainTitle());
	
					if (valuesViewMap.containsKey(viewChannel))
					{   // add its the names of frames list
						final ArrayList<String> frms = valuesViewMap.get(viewChannel);
						// A frame name is listed once per channel, even when several frames share
						// the parsed title.
						if (!frms.contains(frmName))
						{   // never added before
							frms.add(frmName);
						}
					}
					else
					{
						final ArrayList<String> frms = new ArrayList<String>();
						frms.add(frmName);
						valuesViewMap.put(viewChannel, frms);
					}
				}
			}
	
		}
		return valuesViewMap;
	}
	
	/**
	 * Checks for any Linked Component (LinkButton) and any linked CB and returns the
	 * appropriate channel
	 *
	 * @param view
	 *            The View to test
	 * @return channel or off, or null for an unknown view type
	 */
	public static String getViewLinkedValue(final View view)
	{
		String viewChannel = OFF_TEXT;
		int linkValue = 0;
		if (view instanceof TradeManagerView)
		{
			final TradeManagerView cbView = (TradeManagerView)view;
			linkValue = cbView.getLinked();
		}
		else if (view instanceof LinkedComponent)
		{
			final LinkedComponent lComponent = (LinkedComponent)view;
			linkValue = lComponent.getLinked();
		}
		else if (view instanceof MMViewContainer)
		{
			final MMViewContainer lComponent = (MMViewContainer)view;
			linkValue = lComponent.getLinked();
		}
		else if (view instanceof OEMasterView)
		{
			final OEMasterView lComponent = (OEMasterView)view;
			linkValue = lComponent.getLinked();
		}
		else
		{
			StringOut.println("Unknown Link View Type:" + view.getClass().getSimpleName());
			// Null marks an unknown view type; getAllViewsLinkedValue skips such frames.
			return null;
		}
		viewChannel = getLinkedValue(linkValue);
		return viewChannel;
	}
	
	/**
	 * Provides a String value regarding a ViewLinkable link value
	 *
	 * @param linkValue
	 *            The value to be converted. 0 is OFF, 1 is All, higher values are individual channels
	 * @return 0 returns OFF, 1 returns All, otherwise the channel number minus one
	 */
	private static String getLinkedValue(int linkValue)
	{
		String channel = OFF_TEXT;
		try
		{
			switch (linkValue)
			{
				default:
					// Link values are one higher than the channel shown. For example, 4 gives "3"
					// and 1 gives All. parseChannelText and the increment in doSingleLinkOutEvent
					// undo this.
					linkValue--;  // zero-based
					channel = String.valueOf(linkValue);
					break;
				case 0:
					channel = OFF_TEXT;
					break;
				case 1:
					channel = ALL_TEXT;
					break;
			}
		}
		catch (Exception e)
		{ // ignored
		}
		return channel;
	}
	
	/**
	 * Matches the leading word of a title and the word following it
	 */
	private static final Pattern leadingTitlePattern = Pattern.compile("([\\w]+[\\s]{1}[\\w]*)");
	
	/**
	 * Extracts the leading part of the title of the window based on the Regex
	 * "([\\w]+[\\s]{1}[\\w]*)"
	 *
	 * @param title
	 *            The regular ILF window title
	 * @return The first match, or the title unchanged if nothing matches
	 */
	public static String parseTitle(final String title)
	{
		final Matcher leadingTitleMatcher = leadingTitlePattern.matcher(title);
		String newTitle = title;
		if (leadingTitleMatcher.find())
		{
			// Build the message Args
			try
			{
				final Object[] groups = new Object[leadingTitleMatcher.groupCount() + 1];
				for (int g = 0; g < groups.length; g++)
				{
					groups[g] = leadingTitleMatcher.group(g);
				}

				// "%s" formats only the first argument, so this is the whole match (group 0). For
				// example, "Order Book 2" becomes "Order Book". A title with no word followed by
				// whitespace comes back unchanged.
				newTitle = String.format("%s", groups);
			}
			catch (final Exception e)
			{
				e.printStackTrace();
			}
		}
		return newTitle;
	}
	
	/**
	 * Updates the ChannelMap with the new channels of linked CB
	 *
	 * @param linkButton
	 *            The link button that sent the change event
	 * @param newValue
	 *            The new value
	 */
	public void linkButtonChanged(final LinkButton linkButton, final int newValue)
	{
		// Changes while the button is unlinked are ignored.
		if (!linkButton.isLinked())
		{
			return;
		}
		final List<TreeTableNode> nodes = this.treeTMTable.getAllNodes();
		for (final TreeTableNode node : nodes)
		{
			// The toolbar value is converted like any link value: 5 is stored as "4".
			final CalculatorValue channelValue = CalculatorValues.stringValue(CHANNEL_FID, getLinkedValue(newValue));
			node.setEditedValue(channelValue);
			SAVED_CHANNELS.put(node.getID(), channelValue.getDisplayString());
		}
	}
	
	private class MultiActionAltListener
	        implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			// repopulate items
			popupMenu.removeAll();
			final Map<String, ArrayList<String>> viewLinks = getAllViewsLinkedValue();
			final List<Entry<String, ArrayList<String>>> list = new ArrayList<Entry<String, ArrayList<String>>>(viewLinks.entrySet());
			Collections.sort(list, new Comparator<Entry<String, ArrayList<String>>>()
			{
				public int compare
						(final Entry<String, ArrayList<String>> o1, final Entry<String, ArrayList<String>> o2)
				{
					final String first = o1.getKey();
					final String second = o2.getKey();
					final String numberPattern = "\\d+";
					// Purely numeric keys compare as numbers, so "2" sorts before "10". Any other
					// pair, such as a numeric key and the off text, falls back to string order.
					if (first.matches(numberPattern) && second.matches(numberPattern))
					{
						final Integer firstNum = Integer.parseInt(first);
						final Integer secondNum = Integer.parseInt(second);
						return firstNum.compareTo(secondNum);
					}
					else
					{
						return o1.getKey().compareTo(o2.getKey());
					}
				}
	
			});
			for (final Entry<String, ArrayList<String>> entry : list)
			{
				final ArrayList<String> views = entry.getValue();
				Collections.sort(views);
				for (final String frame : views)
				{   // create the action
					// Items read "channel-->frame"; LinkToViewPopupHandler depends on this format
					// to split off the channel.
					final JMenuItem menuItem = new JMenuItem(entry.getKey() + LINK_TO_TOKEN + frame);
					menuItem.addActionListener(linkViewPopupHandler);
					popupMenu.add(menuItem);
				}
			}
	
			// if none linked add in a message panel
			if (viewLinks.isEmpty())
			{
				popupMenu.add(new JLabel(NONE_LINKED));
			}
	
			// Off and All are always offered after the view links, even when no view is linked.
			popupMenu.addSeparator();
			populateChannelLinkOutMenu(popupMenu, popupHandler);
	
			int locX, locY;
			locX = cellRect.x;
			// The popup opens just below the cell.
			locY = cellRect.y + cellRect.height;
			popupMenu.show(table, locX, locY);
		}
	}
	
	private class MultiActionPrimaryListener
	        implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			if (data instanceof ColumnValue)
			{
				final ColumnValue format = (ColumnValue)data;
				final TreeTableNode tmNode = format.getTreeTableNode();
	
				CalculatorValue value = null;
	
				/** Edited value exists, else try saved or shared channel **/
				if (tmNode.getEditedValue(CHANNEL_FID) != null)
				{
					value = tmNode.getEditedValue(CHANNEL_FID);
				}
				else if (SAVED_CHANNELS.containsKey(tmNode.getID()))
				{
					value = CalculatorValues.stringValue(CHANNEL_FID, SAVED_CHANNELS.get(tmNode.getID()));
				}
				else if (value == null)
				{
					value = CalculatorValues.stringValue(CHANNEL_FID, getSharedValue(format, table));
				}
	
				if (value != null && !value.isNullOrEmpty())
				{
					doLinkOutEvent(treeTMTable, tmNode, parseChannelText(value.getDisplayString()));
				}
	
				// The spring image is only shown inside a DetailsTMPanel. It is drawn from the
				// renderer panel at the cell's size.
				TMPanel.findParentTMPanel(treeTMTable.getComponent()).
						map(p -> p instanceof DetailsTMPanel ? (DetailsTMPanel) p : null).
						filter(Objects::nonNull).
						ifPresent(d -> {
							final BufferedImage image = GraphicUtil.convertToImage(splitPanelRenderer.getComponent(),
									new Dimension(cellRect.width, cellRect.height));
							d.showSpring(table, image, cellRect);
						});
	
			}
		}
	}
	
	/*
	 * Should only ever be a value between -1 to 20 or any other mapped channel value
	 * <p/>
	 * Gets the channel of the itemText
	 *
	 * @param itemText
	 *            The String rep of a integer 1 to 20, or String of LINK_ALL, or LINK_OFF Strings
	 * @return A channel contained in the linkText, -1 for Off, or 0 All Channels
	 */
	public static int parseChannelText(final String itemText)
	{
		// Returns -1 (off) for null, empty or unparsable text, since the exception is swallowed. A
		// leading digit must make the whole string an integer: "3-->x" gives -1. Any other
		// non-digit text that is not OFF_TEXT counts as All.
		int channel = -1;
		try
		{
			if (Character.isDigit(itemText.charAt(0)))
			{
				channel = Integer.parseInt(itemText);
			}
			else
			{
				if (itemText.equals(OFF_TEXT))
				{
					channel = LINK_OFF;
				}
				else
				{
					channel = LINK_ALL;
				}
			}
		}
		catch (final Exception e)
		{
			// ignored
		}
		return channel;
	}

	public static Function<TreeTMTable, ChannelCellRenderer> CHANNEL_CELL_RENDERER = ChannelCellRenderer::new;

}
