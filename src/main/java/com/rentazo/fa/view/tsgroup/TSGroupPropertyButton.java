/*
 * Drives a toolbar button whose value is the name of a symbol list. Both split-button listeners
 * (`buttonAction`, `moreAction`) and `handleButtonActivated` (called from
 * `TSGroupPropertyModel.setButton`) go through `initForButtonActivated`. That method resolves the
 * name to a `TSGroupSymbolList`, labels the button and, through `initParentView`, loads or clears
 * the parent view's group table while the button is selected. When no list is named, a chooser
 * popup opens, and it calls back `handleSymbolListSelected`. The `inAction` flag makes
 * `handleButtonActivated` do nothing while either listener runs. A link channel is kept beside
 * this and saved with the layout.
 */
package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.PropertyButtonEditListener;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

public class TSGroupPropertyButton extends AbstractPropertyButton implements LinkedComponent
{
	private static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private final static String LINK_ON_STRING = theStringBundle.getString("LB_LinkMI");
	private final static String LINK_CHANNEL_STRING = theStringBundle.getString("LB_ChannelMI");
	private final static String LINK_ALL_STRING = theStringBundle.getString("LB_All");
	private final static String REMOVE_BUTTON_STRING = theStringBundle.getString("TSGroup_Remove_Button");
	private final static String SELECT_LIST_STRING = theStringBundle.getString("TSGroup_Select_Symbol_List");
	private final static String LIST_NOT_FOUND_STRING = theStringBundle.getString("TSGroup_ListNotFound");

	public static final String BUTTON_SELECTED_LID = ".selected";
	/**
	 * Suffixes appended to the layout name passed to `loadLayout` and `saveLayout`, so name "btn"
	 * stores "btnLinked" and "btnLinkOn".
	 */
	private static final String LINKED_LID = "Linked";
	private static final String LINKEDON_LID = "LinkOn";
	public static final String SYMBOL_LIST_NAME_LID = "SymbolListName";
	
	/**
	 * Cached copy of the `SYMBOL_LIST_NAME_LID` value. A null or empty name makes `isButtonValid`
	 * false.
	 */
	private String currentSymbolListName;
	
	private TSGroupParentView parentView;
	private TSGroupSplitButton groupListButton;
	private ActionListener moreAction;
	private ActionListener buttonAction;
	
	/**
	 * Set by both split-button listeners for their whole run, so `handleButtonActivated` returns
	 * early instead of repeating the lookup.
	 */
	private boolean inAction = false;
	
	// linking section -- linkedValue is channel + 1, so 1 represents channel 0 etc.;
	// negative values are treated as 0
	private int linkedValue = 0;
	/**
	 * When false, `getLinkedValue` reports 0, but the raw channel in `linkedValue` is kept and
	 * still saved.
	 */
	private boolean linkedOn = false;
	
	/**
	 * `compareAndSet` lets the teardown in `dispose` run once. `doClick` and `buildPopupMenu`
	 * return early after it.
	 */
	private java.util.concurrent.atomic.AtomicBoolean isDisposed = new java.util.concurrent.atomic.AtomicBoolean(false);
	
	public TSGroupPropertyButton(final ToolBar toolBar, final AbstractPropertyModel model)
	{
		super(toolBar, model);
		setIsCachePopupMenu(false);
		final View view = toolBar.getParentView();
		// `parentView` stays null for any other view type, and every use of it below checks for
		// null.
		if (view instanceof TSGroupParentView)
		{
			 parentView = (TSGroupParentView) view;
		}
	}

	@Override
	public void dispose()
	{
		// `clear` must run before `groupListButton` is nulled, since `clear` sets that button's
		// text.
		if (isDisposed.compareAndSet(false, true))
		{
			clear();
			super.dispose();
			groupListButton.dispose();
			groupListButton = null;
			moreAction = null;
			buttonAction = null;
			currentSymbolListName = null;
			parentView = null;
		}
	}
	
	@Override
	public void clear()
	{
		super.clear();
		currentSymbolListName = null;
		// Assumes `createCustomComponent` has already created `groupListButton`.
		groupListButton.setText(SELECT_LIST_STRING);
	}
	
	@Override
	protected JComponent createCustomComponent()
	{
		// `buttonAction` reuses an already named list and opens the chooser only when none is
		// named; `moreAction` always opens the chooser.
		groupListButton = new TSGroupSplitButton(SELECT_LIST_STRING, "symbolListButton", true);
		moreAction = new SymbolListMoreActionListener();
		buttonAction = new SymbolListButtonActionListener();
		groupListButton.addActionListeners(buttonAction, moreAction);
		return groupListButton;
	}

	/**
	 * Left empty because the split button's own listeners do the work.
	 */
	@Override
	public void actionPerformed(final ActionEvent e)
	{
	}

	public void setFont(final Font font)
	{
		super.setFont(font);
		// `groupListButton` is null until `createCustomComponent` runs.
		if (groupListButton != null)
		{
			groupListButton.setFont(font);
		}
	}

	public void setValue(final String key, final Object value)
	{
		// ignore values that did not change
		final Object oldValue = getValue(key);
		// Only an equal non-null value returns early, so a null value always reaches the
		// superclass and clears the cached name.
		if ((value != null) && (value.equals(oldValue)))
		{
			return;
		}
		
		super.setValue(key, value);
		
		if (SYMBOL_LIST_NAME_LID.equals(key))
		{
			if (value != null)
			{
				currentSymbolListName = value.toString();
			}
			else
			{
				currentSymbolListName = null;
			}
		}
	}

	public void loadLayout(final String name, final SettingsData layout, final boolean suppressSelectIfInvalid)
	{
		super.loadLayout(name, layout, suppressSelectIfInvalid);
		// Existing values are the defaults when the layout lacks a key. The channel is set before
		// `setLinkedOn`, so stored Linked=0 with LinkOn=true ends as 1 (channel 0, "All").
		setLinkedValue(layout.getInt(name + LINKED_LID, getRawLinkedValue()));
		setLinkedOn(layout.getBoolean(name + LINKEDON_LID, isLinkedOn()));
	}

	public void loadLayout(final String name, final SettingsData layout)
	{
		loadLayout(name, layout, true);
	}

	public void saveLayout(final String name, final SettingsData layout)
	{
		super.saveLayout(name, layout);
		// Saves the raw channel even when linking is off, so it survives being switched off.
		// Negative values are written as 0.
		layout.putInt(name + LINKED_LID, getRawLinkedValue());
		layout.putBoolean(name + LINKEDON_LID, isLinkedOn());
	}

	@Override
	public boolean isButtonValid()
	{
		return ((currentSymbolListName != null) && (!currentSymbolListName.isEmpty()));
	}

	@Override
	public void removeButton()
	{
		// The last remaining button, or one without a toolbar, is cleared rather than removed. If
		// it is selected, the table's list is cleared as well.
		if ((toolBar != null) && (toolBar.getButtonList().size() > 1))
		{
			super.removeButton();
		}
		else
		{
			clear();
			initParentView(null);
		}
	}
	
	@Override
	public void setButtonSelected(final boolean selected)
	{
		super.setButtonSelected(selected);
	}

	@Override
	public void doClick()
	{
		if (isDisposed.get())
		{
			return;
		}
		// Acts as a toggle: clicking a selected button deselects it in both the model and the
		// toolbar.
		if (!isSelected)
		{
			setButtonSelected(true);
		}
		else
		{
			model.setButton(this, false);
			toolBar.setSelectedButton(this, false);
		}
	}
	
	public JPopupMenu buildPopupMenu(JPopupMenu inMenu)
	{
		if (isDisposed.get())
		{
			return null;
		}
		// A menu passed in gets this button's items appended after a separator.
		if (inMenu == null)
		{
			inMenu = new JPopupMenu();
		}
		else
		{
			inMenu.addSeparator();
		}
		final JMenuItem removeMI = new JMenuItem(REMOVE_BUTTON_STRING);
		removeMI.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				removeButton();
			}
		});
		inMenu.add(removeMI);
		
		inMenu.addSeparator();
		
		final JMenuItem selectMI = new JMenuItem(SELECT_LIST_STRING);
		selectMI.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				// select the button before bringing up the symbol list popup
				setButtonSelected(true);
				moreAction.actionPerformed(e);
			}
		});
		inMenu.add(selectMI);
		
		// Since `inMenu` is non-null here, the link items get their own separator.
		buildLinkedPopupMenu(inMenu);
		
		return inMenu;
	}
	
	private TSGroupPropertyModel getViewPropertyModel()
	{
		final AbstractPropertyModel model = getModel();
		if (model instanceof TSGroupPropertyModel)
			return (TSGroupPropertyModel) model;
		return null;
	}
	
	/**
	 * This button has no inline text editing, so these edit hooks return nothing or do nothing.
	 */
	public JPanel getEditPanel()
	{
		return null;
	}
	
	public void setEditMode(final boolean inEditMode)
	{
		//ignore
	}

	public void setEditText(final String editText)
	{
		//ignore
	}

	public boolean requestEditFocus()
	{
		return false;
	}

	public PropertyButtonEditListener getEditListener()
	{
		return null;
	}
	
	@Override
	public void layoutButtonPanel()
	{
	}
	
	public void handleButtonActivated()
	{
		if (inAction)
		{
			return;
		}
		// if this button has no symbol list assigned, then show the popup later
		// SwingUtilities.invokeLater does not block
		initForButtonActivated(null);
		// A non-empty name that matches no list reaches here with a name set, so only the error is
		// reported and no chooser opens.
		if ((currentSymbolListName == null) || (currentSymbolListName.isEmpty()))
		{
			SwingUtilities.invokeLater(() -> {
				// Selection is rechecked when the deferred task runs, as it may have changed since
				// it was queued.
				if (!isSelected())
				{
					setButtonSelected(true);
				}
				doSelectSymbolListDialog(null);});
			
		}
	}
	
	private class SymbolListMoreActionListener implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			// Reset in `finally` so an exception cannot leave activation blocked.
			inAction = true;
			try
			{
				if (!isSelected())
				{
					setButtonSelected(true);
				}
				
				// The current list, or null, becomes the chooser's initial selection.
				final TSGroupSymbolList symbolList = initForButtonActivated(null);
				
				doSelectSymbolListDialog(symbolList);
			}
			finally
			{
				inAction = false;
			}
		}
	}
	
	private class SymbolListButtonActionListener implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			inAction = true;
			try
			{
				if (!isSelected())
				{
					setButtonSelected(true);
				}

				// Outcomes: no name opens the chooser; a found list needs nothing more; a name
				// with no matching list sets this flag and only reports the error.
				final AtomicBoolean missingExistingList = new AtomicBoolean();
				final TSGroupSymbolList symbolList = initForButtonActivated(missingExistingList);
				// DO NOT display the dialog if the named symbol list is not found
				if ((symbolList == null) && (missingExistingList.get() != true))
				{
					doSelectSymbolListDialog(null);
				}
			}
			finally
			{
				inAction = false;
			}
		}
	}
	
	private void doSelectSymbolListDialog(final TSGroupSymbolList initialSelection)
	{
		final TSGroupSymbolListPopup popupMenu = new TSGroupSymbolListPopup(initialSelection, this);
		// Drops the chooser just below the split button, 2 pixels in from its left edge.
		popupMenu.show(groupListButton, 2, groupListButton.getHeight());
	}
	
	// called by the popup menu when a symbol list is chosen
	void handleSymbolListSelected(final TSGroupSymbolList symbolList)
	{
		// A null selection changes nothing. The trimmed name goes into both "DisText" and
		// `SYMBOL_LIST_NAME_LID`, the two keys `TSGroupPropertyModel` saves in the layout.
		if (symbolList != null)
		{
			String groupName = symbolList.getDisplayName();
			
			if (groupName != null)
			{
				groupName = groupName.trim();
			}
			setValue("DisText", groupName);
			setValue(SYMBOL_LIST_NAME_LID, groupName);
			// Assigned directly because `setValue` returns early, without updating the cache, when
			// the value is unchanged.
			currentSymbolListName = groupName;
			groupListButton.setText(groupName);
			if (!isSelected())
			{
				setButtonSelected(true);
			}

			initParentView(symbolList);
		}
	}
	
	private TSGroupSymbolList initForButtonActivated(final AtomicBoolean returnGroupNameNotFoundError)
	{
		// Falls back to the model's stored value, for example one restored from a layout.
		if ((currentSymbolListName == null) || (currentSymbolListName.isEmpty()))
		{
			currentSymbolListName = ((String) getValue(SYMBOL_LIST_NAME_LID));
		}
		String groupName = currentSymbolListName;
		
		if (groupName != null)
		{
			groupName = groupName.trim();
			// A blank name such as "  " becomes null, so it opens the chooser rather than
			// reporting a missing list.
			if (groupName.isEmpty())
			{
				groupName = null;
			}
		}

		boolean groupNameNotFoundError = false;
		final TSGroupSymbolList symbolList = TSGroupSymbolList.getSymbolGroupList(groupName);
		if (symbolList != null)
		{
			setValue("DisText", groupName);
			setValue(SYMBOL_LIST_NAME_LID, groupName);
			currentSymbolListName = groupName;
			groupListButton.setText(groupName);
			if (!isSelected())
			{
				setButtonSelected(true);
			}
		}
		else
		{
			if (groupName != null)
			{
				groupNameNotFoundError = true;
				if (returnGroupNameNotFoundError != null)
				{
					returnGroupNameNotFoundError.set(true);
				}
			}
		}
			
		// Runs on both outcomes, so a missing list clears the table of a selected button.
		initParentView(symbolList);
		
		if (groupNameNotFoundError)
		{
			// The error goes to the group table when a parent view exists, and always to
			// `StringOut`.
			String error = MessageFormat.format(LIST_NOT_FOUND_STRING, groupName);
			if (parentView != null)
			{
				parentView.getGroupTableView().addMessage(error);
			}
			StringOut.println(error);
		}
		
		return symbolList;
	}
	
	private void initParentView(final TSGroupSymbolList symbolList)
	{
		// init parentView only if the button is selected
		if (isSelected() && (parentView != null))
		{
			// if no symbol list is given, clear the internal symbol list
			if (symbolList != null)
			{
				parentView.getGroupTableView().loadSymbolListIfDifferent(symbolList);
			}
			else
			{
				parentView.getGroupTableView().clearSymbolList();
			}
		}
	}
	
	// linking section
	private void setLinkedOn(final boolean linkedOn)
	{
		this.linkedOn = linkedOn;
		
		// `getLinkedValue` already sees the new flag, so turning linking on with a raw value of 0
		// or below sets 1 (channel 0). A raw value of 3 stays 3.
		if (linkedOn && (getLinkedValue() == 0))
			setLinkedValue(1);
	}
	
	private boolean isLinkedOn()
	{
		return linkedOn;
	}
	
	/**
	 * No range check here. Negative values are stored but read back as 0 by both getters.
	 */
	private void setLinkedValue(final int linkedValue)
	{
		this.linkedValue = linkedValue;
	}

	// returns 0 if linking is off or the value is negative, otherwise channel + 1
	private int getLinkedValue()
	{
		if (linkedOn && linkedValue >= 0)
			return linkedValue;
		else
			return 0;
	}
	
	/**
	 * Unlike `getLinkedValue`, this ignores `linkedOn`. It is used for saving and for the channel
	 * radio items.
	 */
	private int getRawLinkedValue()
	{
		if (linkedValue < 0)
			return 0;
		else
			return linkedValue;
	}
	
	private JPopupMenu buildLinkedPopupMenu(JPopupMenu inMenu)
	{
		if (inMenu == null)
		{
			inMenu = new JPopupMenu();
		}
		else
		{
			inMenu.addSeparator();
		}
    	final JCheckBoxMenuItem linkOn = new JCheckBoxMenuItem(LINK_ON_STRING);
    	linkOn.addActionListener(new java.awt.event.ActionListener()
    	{
    		public void actionPerformed(final ActionEvent e)
    		{
    			setLinkedOn(linkOn.isSelected());
    		}
    	});
    	// The checkbox shows the effective state, which stays off while linking is on but the
    	// value is 0.
    	linkOn.setSelected(getLinkedValue() != 0);
    	inMenu.add(linkOn);
    	
    	final JMenu channelMI = new JMenu(LINK_CHANNEL_STRING);
    	inMenu.add(channelMI);
    	
		final ChannelAction channelAction = new ChannelAction();
		final ButtonGroup channelGroup = new ButtonGroup();
		
    	// Builds 21 items: "All" at i=0, then channels "1" to "20".
    	for (int i = 0; i <= 20; i++)
    	{
			final JRadioButtonMenuItem channelGroupMI;
			if (i == 0)
			{
				channelGroupMI = new JRadioButtonMenuItem(LINK_ALL_STRING);
			}
			else
			{
				channelGroupMI = new JRadioButtonMenuItem(Integer.toString(i));
			}
    		channelGroupMI.addActionListener(channelAction);
    		// Item i is selected when the raw value is i+1, so raw 1 or 0 selects "All" and raw 4
    		// selects "3".
    		channelGroupMI.setSelected(i + 1 == getRawLinkedValue() || (i == 0 && getRawLinkedValue() <= 0));
    		channelGroup.add(channelGroupMI);
    		channelMI.add(channelGroupMI);
    	}
    	
		return inMenu;
	}
	
	private class ChannelAction implements ActionListener
	{
		public void actionPerformed(final ActionEvent e)
		{
			final String cmd = e.getActionCommand();
			// A `JMenuItem` with no explicit action command reports its text, so "All" maps to 1
			// and label "5" maps to 6. This matches the selection rule used when the menu is
			// built.
			if (LINK_ALL_STRING.equalsIgnoreCase(cmd))
			{
				setLinkedValue(1);
			}
			else if (cmd != null)
			{
				// if it is not the "all" item then it should be the channel number.
				// If it is not the channel number, then this try-catch block will
				// just catch and ignore the exception.
				try
				{
					final int channelValue = Integer.parseInt(cmd);
					setLinkedValue(channelValue + 1);
				}
				catch (NumberFormatException ne)
				{
					// ignore
				}
			}
		}
	}

	/**
	 * Stores the raw value as given, while `getLinked` returns the effective value, which is 0
	 * when linking is off.
	 */
	public void setLinked(final int linked)
	{
		setLinkedValue(linked);
	}
	
	public int getLinked()
	{
		return getLinkedValue();
	}
	
	/**
	 * Symbol changes are ignored by this button.
	 */
	public void changeSymbol(final String inSymbol, final CycleEventManager.CycleWindowEvent event)
	{
	}
}
