/*
 * Wraps one configurable action button in a panel with a narrow drag handle on its left, so users
 * can reorder buttons by drag and drop, edit them through a popup menu and definition dialog, and
 * have them saved to and restored from layouts and templates. The hosting ActionButtonListPanel,
 * set through setParentPanel, receives every drop event and menu request, decides whether the add,
 * edit and delete items are visible, and supplies the edit and preview mode that enableButton
 * honours. Loading reads a button's stored action IDs and exchanges, pairs the actions with the
 * exchanges, and rebuilds the action list in the order of the exchanges the button currently
 * reports. Saving writes the same keys back under a caller-supplied prefix.
 */
package com.rentazo.fa.view.action;

import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.ChangeTicketAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.OrderTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.mm.MMParentView;
import com.rentazo.fa.view.mm.MMView;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewStandardPlusChange;
import com.rentazo.fa.view.oe.StockChangeTicket;
import com.rentazo.fa.view.oe.StockChangeTicketDialog;
import com.rentazo.fa.view.oe.futures.FuturesChangeOrderDialog;
import com.rentazo.fa.view.oe.options.OptionChangeDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * Acts as its own Transferable, handing itself over as the drag payload, as its own drop listener,
 * and as the ActionListener for its popup menu items.
 */
public class ActionButtonPanel extends JPanel implements Transferable, DropTargetListener, Cloneable, ActionListener
{
	/**
	 * Localized strings for the menu items and the malformed-action prompt; the static string
	 * constants below are read from it once, when the class loads.
	 */
	protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

	/**
	 * Key suffixes appended to a caller's name or prefix to form layout and template keys; for the
	 * prefix "B1" the button text is stored under "B1ABName".
	 */
	public static final String BUTTON_NAME_LID = "ABName";
	public static final String BUTTON_CONFIRM_REQUIRED = "ABConfirmRequired";
	public static final String BUTTON_LEVELING_ENABLED = "ABLevelingEnabled";
	public static final String BUTTON_FOREGROUND_LID = "ABForegroundColor";
	public static final String BUTTON_BACKGROUND_LID = "ABBackgroundColor";
	protected static final String ACTION_LID = "ABAction";
	/**
	 * Serves both as the key for the action count and, with an index appended, as the key for each
	 * action ID, so the third action of prefix "B1" is stored under "B1ABNumActions2".
	 */
	public static final String NUM_ACTION_LID = "ABNumActions";
	public static final String NUM_EXCHANGES_LID = "ABNumExchanges";
	public static final String EXCHANGES_LID = "ABExchanges";
	/**
	 * Written in place of a null action ID, so that every index from 0 to the count minus one has
	 * a stored value.
	 */
	public static final String EMPTY_ACTION_ID = "EmptyActionID";

	protected static ResourceHandler mainStringBundle = ResourceManager
			.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
					.getResourceLocationIdentifier());

	protected static final String ADD_MENU_ITEM = theStringBundle.getString("ABLP_AddMenuItem");
	protected static final String DELETE_MENU_ITEM = theStringBundle.getString("ABLP_DeleteMenuItem");
	protected static final String EDIT_MENU_ITEM = theStringBundle.getString("ABLP_EditMenuItem");
	protected static final String HELP_MENU_ITEM = mainStringBundle.getString("HelpMenu");
	protected static final String COPY_OF_STRING = theStringBundle.getString("ABLP_CopyOfString");
	protected static final String ACTION_NOT_FOUND_ERROR = theStringBundle.getString("ABLP_ActionNotFoundError");
	public static final String DELETE_ACTION_TITLE = theStringBundle.getString("ABP_DeleteMalformedActionTitle");
	public static final String DELETE_ACTION_MSG1 = theStringBundle.getString("ABP_DeleteActionMsg1");
	public static final String DELETE_ACTION_MSG2 = theStringBundle.getString("ABP_DeleteActionMsg2");

	protected static final Font menuFont = LAFSettings.getMenuFont();

	/**
	 * Uses the JVM-local object MIME type, so a transfer hands over a reference to the panel
	 * itself rather than a serialized copy, and it only works for drags within the same JVM.
	 */
	public static final DataFlavor ACTION_BUTTON_FLAVOR = new DataFlavor(
			DataFlavor.javaJVMLocalObjectMimeType, "IdeaLink.ActionButtonPanel");

	protected static Font buttonFont = FontList.getMasterList().getFont("Button");
	/**
	 * Created in addComponents and null before that, which is why setFont, getFont, cleanup,
	 * addHelperPlugin and enableButton check it.
	 */
	protected NActionButton button;
	/**
	 * The drag handle; its visibility also acts as the lock flag, because getTransferData returns
	 * null while it is hidden.
	 */
	protected ActionDNDPanel dndPanel;
	protected JPanel wrapperPanel;
	static DataFlavor[] flavors = { ActionButtonPanel.ACTION_BUTTON_FLAVOR };
	protected DropTarget target;
	protected ActionButtonListPanel parentPanel;

	protected NPopupMenu popupMenu;
	/**
	 * When true, the popup menu is suppressed.
	 */
	protected boolean inActionList = false;
	/**
	 * Never shown on screen; it supplies the default font and the default foreground and
	 * background colours used when a layout or template has no stored colour.
	 */
	protected static NColoredButton dummyButton = new NColoredButton("foo");

	protected JPanel mainPanel;
	private JMenuItem editMI;
	private JMenuItem addMI;
	private JMenuItem deleteMI;

	/**
	 * Remembered so that setFont can reapply the same width rule after a font change alters the
	 * preferred size.
	 */
	protected int currentOrientation = SwingConstants.VERTICAL;

	private boolean showPopupMenu = true;
	/**
	 * When true, right-clicks show the toolbar's edit-locked menu instead of this panel's own
	 * menu.
	 */
	private boolean isEditLocked = false;

	protected static final int DEFAULT_BUTTON_WIDTH = 75;

	/**
	 * Stamped into every saved layout and template. addActions compares the stored value with
	 * EXCHANGE_VERSION to decide whether the otc/listed fallback applies, and a layout without
	 * this key reads as version 0.
	 */
	public static String LAYOUT_VERSION_LID = "VerionID";
	public static int currentLayoutVersion = 2;
	public static final int EXCHANGE_VERSION = 2;

	// static initializer to allow access to Colors for NeoButtons
	static
	{
		// Runs once at class load, after buttonFont and dummyButton above have been initialised,
		// since static initialisers run in declaration order.
		dummyButton.setFont(buttonFont);
		dummyButton.setBackground(Color.gray);
	}

	public ActionButtonPanel()
	{
		// Every constructor calls init first, because the setters below dereference button and
		// wrapperPanel, which init creates.
		init();
	}

	public ActionButtonPanel(String buttonText)
	{
		init();
		setText(buttonText);
	}

	public ActionButtonPanel(String buttonText, Color foregroundColor, Color backgroundColor)
	{
		init();
		setText(buttonText);
		setButtonForeground(foregroundColor);
		setButtonBackground(backgroundColor);
	}

	@Override
	public Object clone()
	{
		// The copy is built from the text and colours and then receives the same action ID
		// strings, copied into a new list. The button's other settings are left at the new panel's
		// defaults.
		ActionButtonPanel returnPanel = new ActionButtonPanel(button.getText(), button.getForeground(), button
				.getBackground());

		List<String> actionIDs = button.getNeoActionIDs();
		List<String> newActions = new ArrayList<String>();

		for (String actionID : actionIDs)
		{
			newActions.add(actionID);
		}
		returnPanel.setNeoActionIDs(newActions);
		return returnPanel;
	}

	public void setParentPanel(ActionButtonListPanel parentPanel)
	{
		this.parentPanel = parentPanel;
		// The add, edit and delete items are shown only when the parent's swappable type is 0 and
		// are hidden for any other value. The null checks cover items that have not been created
		// yet.
		if (parentPanel != null)
		{
			if (editMI != null)
			{
				editMI.setVisible(parentPanel.getSwappableType() == 0);
			}
			if (addMI != null)
			{
				addMI.setVisible(parentPanel.getSwappableType() == 0);
			}
			 if (deleteMI != null)
				 {
				 deleteMI.setVisible(parentPanel.getSwappableType() ==
				 0);
				 }
		}
	}

	public ActionButtonListPanel getParentPanel()
	{
		return parentPanel;
	}

	@SuppressWarnings("serial")
	protected void init()
	{
		// Any mouse press that reaches this panel starts a copy drag of the whole panel through
		// this transfer handler.
		super.setTransferHandler(new ActionButtonTransferHandler("actionButtonPanel"));

		addMouseListener(new MouseAdapter()
		{

			@Override
			public void mousePressed(MouseEvent e)
			{
				getTransferHandler().exportAsDrag(ActionButtonPanel.this, e, DnDConstants.ACTION_COPY);
			}

		});

		// Must run before the listener is attached to button below, because addComponents is what
		// creates the button.
		addComponents();

		setAlignmentX(Component.LEFT_ALIGNMENT);
		// Registers this panel as its own drop listener; every drop callback is then forwarded to
		// the parent panel.
		target = new DropTarget(this, this);
		addMouseListener(new PopupMouseListener());
		button.addMouseListener(new PopupMouseListener());
		// create the popup menu
		setupPopupMenu();
	}

	protected void cleanup()
	{
		if (button != null)
		{
			button.dispose();
		}
	}

	protected void setupPopupMenu()
	{
		// Reuses an existing menu, so calling this method again does not replace items that are
		// already there.
		if (popupMenu == null)
		{
			popupMenu = new NPopupMenu();
		}

		popupMenu.setFont(ActionButtonPanel.menuFont);
		// return immediately if we've already got the menu items
		Component[] components = popupMenu.getComponents();
		// A JMenuItem's action command defaults to its text, so finding an item whose command
		// equals the add label means the items were already built, and a second call adds nothing.
		for (Component comp : components)
		{
			if (comp instanceof JMenuItem)
			{
				JMenuItem menuItem = (JMenuItem) comp;
				if (ADD_MENU_ITEM.equals(menuItem.getActionCommand()))
				{
					return;
				}
			}
		}

		// set up the popup menu options
		addMI = new JMenuItem(ADD_MENU_ITEM);
		popupMenu.add(addMI);
		addMI.setFont(menuFont);
		// All three items report to actionPerformed, which tells them apart by their label text,
		// used as the action command.
		addMI.addActionListener(this);

		editMI = new JMenuItem(ActionButtonPanel.EDIT_MENU_ITEM);
		popupMenu.add(editMI);
		editMI.setFont(menuFont);
		editMI.addActionListener(this);

		deleteMI = new JMenuItem(DELETE_MENU_ITEM);
		popupMenu.add(deleteMI);
		deleteMI.setFont(ActionButtonPanel.menuFont);
		deleteMI.addActionListener(this);

		// show the help option only when the help feature is enabled
		if (UserData.getMasterUser().isFeatureEnabled(58))
		{
			popupMenu.add(new JSeparator());
			JMenuItem helpMI = new JMenuItem(HELP_MENU_ITEM);
			helpMI.setFont(menuFont);
			HelpAction helpAction = new HelpAction();
			helpAction.setSource(this);
			helpMI.addActionListener(helpAction);
			popupMenu.add(helpMI);
		}
	}

	public void setText(String buttonText)
	{
		button.setText(buttonText);
	}

	public void setConfirmRequired(boolean confirmRequired)
	{
		button.setConfirmRequired(confirmRequired);
	}

	public void setLevelingEnabled(boolean levelingEnabled)
	{
		button.setLevelingEnabled(levelingEnabled);
	}

	public void setButtonForeground(Color color)
	{
		button.setForeground(color);
	}

	public void setButtonBackground(Color color)
	{
		button.setBackground(color);
		// set the color of the dragpanel to be the same as well
		wrapperPanel.setBackground(color);
	}

	@SuppressWarnings("serial")
	protected void addComponents()
	{
		// add the dragpanel on the left and the button on the right
		dndPanel = new ActionDNDPanel();
		dndPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 0));
		button = new NActionButton(null);

		// Nimbus gets one extra pixel of inset at the bottom and one extra pixel on the right
		// compared with other look-and-feels.
		if (LAFSettings.isNimbusLookAndFeel())
		{
			button.setBorderInsets(new Insets(3, 5, 4, 5));
		}
		else
		{
			button.setBorderInsets(new Insets(3, 5, 3, 4));
		}
		button.setUseMargins(false);
		// the dndPanel uses the button's preferred height
		Dimension dim = button.getPreferredSize();
		// with a fixed narrow width
		dim.width = 15;

		// Pinning the current, preferred, minimum and maximum sizes to the same 15-pixel width
		// keeps the handle at that width in the wrapper's WEST slot.
		dndPanel.setSize(dim);
		dndPanel.setPreferredSize(dim);
		dndPanel.setMinimumSize(dim);
		dndPanel.setMaximumSize(dim);

		// setButtonBackground colours this wrapper, while setPanelBackground colours mainPanel,
		// which holds the wrapper in its centre and a 1-pixel strut on its right edge.
		wrapperPanel = new JPanel(new BorderLayout());
		wrapperPanel.setOpaque(false);
		wrapperPanel.add(button, BorderLayout.CENTER);
		wrapperPanel.add(dndPanel, BorderLayout.WEST);
		mainPanel = new JPanel(new BorderLayout());

		mainPanel.add(Box.createHorizontalStrut(1), BorderLayout.EAST);
		mainPanel.add(wrapperPanel, BorderLayout.CENTER);
		// add the components to the parent panel
		setLayout(new BorderLayout());
		add(mainPanel, BorderLayout.CENTER);

	}

	/**
	 * Sets the maximum width by orientation. Vertical allows up to 5000 pixels so the panel can
	 * fill a column; horizontal uses the preferred width but never less than 75. For example, a
	 * preferred width of 60 gives a maximum of 75, and a preferred width of 120 stays 120.
	 */
	public void resizeButton(int orientation)
	{
		currentOrientation = orientation;
		Dimension dim = getPreferredSize();
		if (orientation == SwingConstants.VERTICAL)
		{
			dim.width = 5000;
		}
		else
		{
			dim.width = Math.max(dim.width, DEFAULT_BUTTON_WIDTH);
		}
		setMaximumSize(dim);
	}

	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		// Every menu command needs the parent panel to add, remove or replace buttons, so without
		// a parent the command is ignored.
		if (parentPanel == null)
		{
			return;
		}
		if (ADD_MENU_ITEM.equals(command))
		{
			parentPanel.doAddNewButton();
		}
		else if (DELETE_MENU_ITEM.equals(command))
		{
			parentPanel.removeButtonPanel(this);

		}
		else if (EDIT_MENU_ITEM.equals(command))
		{
			doEditButton();
		}
		else if (HELP_MENU_ITEM.equals(command))
		{
			// currently unimplemented
		}
	}

	/**
	 * Opens the definition dialog seeded from the current button. It then either applies the
	 * edited settings to this panel or, when the user chose an action list, swaps this panel out
	 * of the parent for a new ActionListButtonPanel. Nothing changes if a required order-entry
	 * login fails or the dialog is not confirmed with OK.
	 */
	public void doEditButton()
	{
		boolean loggedOn = false;

		ILFrame parentFrame = View.getParentILFrame(this);
		JDialog dialog = View.getParentDialog(this);

		// if the button panel wants an OE connection, make sure we're
		// logged on. Synchronous, just waits
		if (getParentPanel().needsOEConnection())
		{
			// A false result abandons the edit without opening the dialog.
			loggedOn = OEAuthenticator.synchronousLogin(this);
		}
		else
		{
			loggedOn = true;
		}
		if (loggedOn)
		{
			// Get the parent that will be used as the ILFrame when we create the ActionButtonDefinitionDialog
			// That way it is visually attached to the correct frame.
			ILFrame ilParent = View.getParentILFrame(this);
			// Owner preference for the dialog: the enclosing frame's content pane, then the
			// enclosing dialog, then this panel itself.
			Container contParent = ilParent != null ? ilParent.getContentPane() : null;
			if (contParent == null)
			{
				contParent = dialog != null ? dialog : this;
			}
			Collection<Class<?>> buttonTypesAccepted = getParentPanel().getButtonTypesAccepted();
			// Size, price and route entry are always disabled for action buttons. The dialog's
			// result is read straight after the dialog is constructed.
			ActionButtonDefinitionDialog actionButtonDefinitionDialog = new ActionButtonDefinitionDialog(contParent,
					button.getText(), button.isConfirmRequired(), button.getForeground(), button.getBackground(),
					button.getNeoActionIDs(), buttonTypesAccepted, SizeEnabled.SizeNotEnabled, PriceEnabled
							.PriceNotEnabled, RouteEnabled.RouteNotEnabled, button.isLevelingEnabled());

			if (actionButtonDefinitionDialog.getOkButtonClicked())
			{
				if (actionButtonDefinitionDialog.getIsActionButtonList())
				{
					// The replacement takes over this panel's slot in the parent and uses the
					// parent's fonts; this panel receives no further updates.
					ActionListButtonPanel actionButtonList = new ActionListButtonPanel(
							actionButtonDefinitionDialog, false);
					actionButtonList.setFont(getParentPanel().getFont());
					actionButtonList.setListButtonFont(getParentPanel().getListButtonFont());
					getParentPanel().replaceButtonPanel(this, actionButtonList);
					actionButtonList.enableButton();
				}
				else
				{
					String buttonName = actionButtonDefinitionDialog.getButtonName();
					boolean confirmRequired = actionButtonDefinitionDialog.isConfirmRequired();
					boolean levelingEnabled = actionButtonDefinitionDialog.isLevelingEnabled();
					Color foregroundColor = actionButtonDefinitionDialog.getButtonForeground();
					Color backgroundColor = actionButtonDefinitionDialog.getButtonBackground();
					Object[] actions = actionButtonDefinitionDialog.getSelectedActions();

					// The actions are set before enableButton runs at the end, so the enabled
					// state is evaluated against the new actions.
					setNeoActions(actions);
					setButtonForeground(foregroundColor);
					setButtonBackground(backgroundColor);
					setText(buttonName);
					setConfirmRequired(confirmRequired);
					setLevelingEnabled(levelingEnabled);
					// Revalidates the enclosing frame if there is one, otherwise the enclosing
					// dialog, so a changed label is laid out again.
					if (parentFrame != null)
					{
						parentFrame.invalidate();
						parentFrame.validate();
					}
					else if (dialog != null)
					{
						dialog.invalidate();
						dialog.validate();
					}
					enableButton();
				}
			}
		}
	}

	@SuppressWarnings("serial")
	class PopupMouseListener extends MouseAdapter
	{

		public void mousePressed(MouseEvent me)
		{
			// Both press and release are checked, because platforms differ on which of the two
			// events reports isPopupTrigger.
			showPopup(me);
		}

		public void mouseReleased(MouseEvent me)
		{
			showPopup(me);
		}

		public void mouseEntered(MouseEvent me)
		{
			dndPanel.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		}

		public void mouseExited(MouseEvent me)
		{
			dndPanel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}

		private void showPopup(MouseEvent me)
		{
			// No menu appears for a panel inside an action list, when popups are turned off, or in
			// the parent's preview mode. The last check assumes that a parent panel is set.
			if (me.isPopupTrigger() && popupMenu != null && showPopupMenu && !isInActionList()
					&& !getParentPanel().isPreviewMode())
			{
				JPopupMenu popup = popupMenu;
				if (isEditLocked)
				{
					// Order Entry Edit Locked
					popup = ToolBar.getEditLockedPopupMenu();
				}

				// The edit-locked menu may be null or empty, and in either case nothing is shown.
				if (popup != null && popup.getComponentCount() > 0)
				{
					popup.show(me.getComponent(), me.getX(), me.getY());
				}
			}
		}
	}

	// Transferrable interfaces, implemented below
	public boolean isDataFlavorSupported(DataFlavor df)
	{
		// Only ACTION_BUTTON_FLAVOR is supported.
		return Arrays.asList(flavors).contains(df);
	}

	public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
	{

		// A hidden drag handle means the buttons are locked (see setButtonLocked), so the drag
		// carries no data.
		if (!dndPanel.isVisible())
		{
			return null;
		}

		// Only the MIME type is compared; on a match, this panel itself is returned as the
		// transferred object.
		if (df.isMimeTypeEqual(ACTION_BUTTON_FLAVOR.getMimeType()))
		{
			return this;
		}
		throw new UnsupportedFlavorException(df);
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return flavors;
	}

	// DropTarget Interface Implementation

	public void dragEnter(DropTargetDragEvent dtde)
	{
		// parent do any auto-scrolling
		getParentPanel().dragEnter(dtde);
	}

	/**
	 * The drag callbacks all delegate to the parent panel, which must be set before any drag
	 * reaches this panel. dragOver reuses the parent's dragEnter, so the same handling runs on
	 * every movement.
	 */
	public void dragOver(DropTargetDragEvent dtde)
	{
		// drag over calls dragEnter
		getParentPanel().dragEnter(dtde);
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		// let the parent handle the changed drop action
		getParentPanel().dropActionChanged(dtde);
	}

	public void dragExit(DropTargetEvent dte)
	{
		// give up and let parent clean up	
		getParentPanel().dragExit(dte);
	}

	/**
	 * Passes this panel along so the parent knows which button the drop landed on.
	 */
	public void drop(DropTargetDropEvent dtde)
	{
		// if we can't positively handle it, just pass it on up 
		getParentPanel().drop(dtde, this);
	}

	/**
	 * Replaces the button's whole action list with the given IDs, in order. Null entries are added
	 * as they are, which keeps each position tied to its exchange slot.
	 */
	public void setNeoActionIDs(List<String> inActions)
	{
		button.removeAllNeoActions();
		for (String actionID : inActions)
		{
			button.addNeoActionID(actionID);
		}
	}

	/**
	 * Converts dialog selections to action IDs and returns false if any description lacks a
	 * NeoAction plugin. A description resolves to its plugin's ID, a plugin gives its own ID, a
	 * null stays a null entry, and an object of any other type is skipped without changing the
	 * result. For example, a valid description, a null and a description with no plugin produce
	 * the IDs [id, null] and return false.
	 */
	public boolean setNeoActions(Object[] neoActionDescriptions)
	{
		boolean succsess = true;
		button.removeAllNeoActions();

		for (Object neoActionDescription : neoActionDescriptions)
		{
			if (neoActionDescription instanceof NeoPluginDescription)
			{
				NeoPluginDescription description = (NeoPluginDescription) neoActionDescription;
				NeoPlugin plugin = description.getPlugin(NeoAction.class);

				if (plugin != null)
				{
					button.addNeoActionID(plugin.getID());
				}
				else
				{
					succsess = false;
				}
			}
			else if (neoActionDescription instanceof NeoPlugin)
			{
				button.addNeoActionID(((NeoPlugin) neoActionDescription).getID());
			}
			else if (neoActionDescription == null)
			{
				button.addNeoActionID(null);
			}
		}
		return succsess;
	}

	public void finishLayoutSetup()
	{
		// do nothing
	}

	/**
	 * Restores a button saved by saveLayout under the prefix name: text, flags and colours first,
	 * then the exchanges and actions. The actions are paired with the exchanges and finally
	 * reordered to match the exchanges the button reports now.
	 */
	public void loadLayout(String name, SettingsData layout)
	{
		String buttonName = SettingsData.getLayout(layout, name + BUTTON_NAME_LID);
		button.setText(buttonName);
		// The button text is also used as the component name.
		setName(buttonName);

		boolean confirmRequired = SettingsData.getLayoutBoolean(layout, name + BUTTON_CONFIRM_REQUIRED, false);
		button.setConfirmRequired(confirmRequired);

		boolean levelingEnabled = SettingsData.getLayoutBoolean(layout, name + BUTTON_LEVELING_ENABLED, false);
		button.setLevelingEnabled(levelingEnabled);

		// A missing colour falls back to the dummy button's colour; stored colours are the RGB
		// ints written by saveLayout.
		int backgroundColor = SettingsData.getLayoutInt(layout, name + BUTTON_BACKGROUND_LID, dummyButton
				.getBackground().getRGB());
		setButtonBackground(new Color(backgroundColor));

		int foregroundColor = SettingsData.getLayoutInt(layout, name + BUTTON_FOREGROUND_LID, dummyButton
				.getForeground().getRGB());
		setButtonForeground(new Color(foregroundColor));

		// Get the exchange that is set to this button initially.
		List<String> buttonCurrentExchanges = button.getSecuritiesAndExchangesKeys();

		// The saved exchange list is used when the layout has a positive exchange count; otherwise
		// the button's current exchanges are used instead.
		List<String> exchanges = new ArrayList<String>();

		// Load the exchanges from layout
		int numberOfExchanges = SettingsData.getLayoutInt(layout, name + NUM_EXCHANGES_LID, 0);
		if (numberOfExchanges > 0)
		{
			exchanges.clear();

			for (int i = 0; i < numberOfExchanges; i++)
			{
				String exchange = SettingsData.getLayout(layout, name + EXCHANGES_LID + i);
				exchanges.add(exchange);
			}
		}
		else
		{
			exchanges.addAll(buttonCurrentExchanges);
		}

		Map<String, String> exchangeActionMap = new HashMap<String, String>();
		Map<String, String> sellExchangeActionMap = new HashMap<String, String>();
		List<String> actionList = new ArrayList<String>();

		NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData
				.getMasterUser());
		int numberOfActions = SettingsData.getLayoutInt(layout, name + NUM_ACTION_LID, 0);

		/**
		 * Actions are stored as buy/sell pairs per exchange when there are twice as many actions as exchanges.
		 */
		boolean isBuyAndSellExchanges = false;
		// Example: 2 saved exchanges and 4 actions select the pair format, with actions 0 and 1 as
		// the buy and sell for exchange 0, and actions 2 and 3 for exchange 1. With 0 exchanges
		// and 0 actions the test also holds, so each current exchange later receives two null IDs.
		if (numberOfActions == (numberOfExchanges * 2))
		{
			isBuyAndSellExchanges = true;
		}

		for (int i = 0; i < numberOfActions; i++)
		{
			String pluginID = null;

			String actionID = SettingsData.getLayout(layout, name + NUM_ACTION_LID + i);
			// get the NeoPlugin from the id, if one exists, but make sure
			// we save the id of the plugin, not the plugin itself.
			if (actionID != null)
			{
				// A null ID, or an ID that has no description in the complete actions list, leaves
				// pluginID null.
				NeoPluginDescription existingDescription = actionNamedList.getDescription(actionID);
				if (existingDescription != null)
				{
					NeoPlugin plugin = existingDescription.getPlugin(NeoAction.class);
					if (plugin != null)
					{
						// we do have a valid action loaded
						pluginID = plugin.getID();
					}
					else
					{
						// we have a malformed action definition
						StringOut.println("Malformed action '" + existingDescription.getName() + "' encountered.");
						// ask if we should really delete this action
						String msg = DELETE_ACTION_MSG1 + existingDescription.getName() + DELETE_ACTION_MSG2;
						// A description that exists but has no NeoAction plugin is logged, and the
						// user is asked whether to delete it from the list. pluginID stays null
						// whatever the answer, and the prompt blocks the load until the user
						// answers.
						int option = JOptionPane.showConfirmDialog(this, msg, DELETE_ACTION_TITLE,
								JOptionPane.YES_NO_OPTION);

						// delete the action if we're supposed to
						if (option == JOptionPane.YES_OPTION)
						{
							actionNamedList.delete(existingDescription);
						}
					}
				}
			}

			if (isBuyAndSellExchanges)
			{
				int exchangeIndex = i / 2;

				// Even indexes are buy actions and odd indexes are sell actions for exchange i /
				// 2. If an exchange name repeats, the last ID put under that name wins.
				if (isBuyIndex(i))
				{
					// Buy Action
					exchangeActionMap.put(exchanges.get(exchangeIndex), pluginID);
				}
				else
				{
					// Sell Action
					sellExchangeActionMap.put(exchanges.get(exchangeIndex), pluginID);
				}
			}
			else
			{
				// Actions beyond the number of exchanges have no exchange to attach to and are
				// dropped.
				if (i < exchanges.size())
				{
					// one action per exchange
					exchangeActionMap.put(exchanges.get(i), pluginID);
				}
			}
		}
		// Add buyAndSell actions
		if (!isBuyAndSellExchanges)
		{
			// Both helpers rebuild the list against the button's current exchanges, so the order
			// and length of the final list follow those exchanges rather than the saved ones, and
			// actions for saved exchanges the button no longer has are dropped.
			addActions(name, layout, exchangeActionMap, actionList);
		}
		else
		{
			addBuyAndSellActions(exchangeActionMap, sellExchangeActionMap, actionList);
		}
		// set the NeoPlugin name list on the button
		setNeoActionIDs(actionList);

	}

	/**
	 * Emits two entries per current exchange, buy then sell, with null wherever no ID was loaded
	 * for that exchange. Example: current exchanges [A, B] with buy {A: x} and sell {A: y} give
	 * [x, y, null, null].
	 */
	private void addBuyAndSellActions(Map<String, String> buyExchangeActionMap,
			Map<String, String> sellExchangeActionMap, List<String> actionList)
	{
		// Get the exchange that is set to this button initially.
		// This matters in case of re-creating the action-button with new set of exchanges.
		List<String> currentExchanges = button.getSecuritiesAndExchangesKeys();

		for (String exchange : currentExchanges)
		{
			String buyPluginID = buyExchangeActionMap.get(exchange);
			String sellPluginID = sellExchangeActionMap.get(exchange);
			// Add buy and sell actions
			actionList.add(buyPluginID);
			actionList.add(sellPluginID);
		}
	}

	/**
	 * Emits one entry per current exchange. For layouts whose version is below EXCHANGE_VERSION,
	 * it fills a gap on the "listed", "otc" or "bulletin" exchange from the action saved for "otc"
	 * or "listed".
	 */
	private void addActions(String name, SettingsData layout, Map<String, String> exchangeActionMap,
			List<String> actionList)
	{
		// Get the exchange that is set to this button initially.
		// This matters in case of re-creating the action-button with new set of exchanges.
		List<String> currentExchanges = button.getSecuritiesAndExchangesKeys();

		int version = SettingsData.getLayoutInt(layout, name + LAYOUT_VERSION_LID, 0);

		// Counts how many current exchanges already have a loaded ID; the fallback below applies
		// only when exactly one of them does.
		int matchedExchanges = 0;
		for (String exchange : currentExchanges)
		{
			String pluginID = exchangeActionMap.get(exchange);
			if (pluginID != null)
			{
				matchedExchanges++;
			}
		}

		String otcAction = exchangeActionMap.get("otc");
		String listedAction = exchangeActionMap.get("listed");

		for (String exchange : currentExchanges)
		{
			String pluginID = exchangeActionMap.get(exchange);

			// Example: with version 0, saved {otc: x} and current exchanges [otc, listed], exactly
			// one exchange matches, so listed borrows x and the list becomes [x, x]. A "bulletin"
			// exchange can borrow from either saved action; the otc one is tried first, and once
			// it is taken the second check is skipped because pluginID is no longer null.
			if (version < EXCHANGE_VERSION && pluginID == null && otcAction != null && matchedExchanges == 1
					&& (exchange.equals("listed") || exchange.equals("bulletin")))
			{
				//We're checking a listed symbol
				//No listed symbol configured
				//No other exchanges.
				//Use the otc one 
				pluginID = otcAction;
			}
			if (version < EXCHANGE_VERSION && pluginID == null && listedAction != null && matchedExchanges == 1
					&& (exchange.equals("otc") || exchange.equals("bulletin")))
			{
				//We're checking an otc symbol
				//No otc symbol configured
				//No other exchanges.
				//Use the listed action 
				pluginID = listedAction;
			}
			actionList.add(pluginID);
		}

	}

	/**
	 * True for even indexes, which are the buy slot of each pair.
	 */
	private boolean isBuyIndex(int index)
	{
		return (index % 2 == 0) ? true : false;
	}

	/**
	 * Writes the colours as RGB ints, the current layout version, the text and flags, then each
	 * action ID and exchange under the indexed keys that loadLayout reads.
	 */
	public void saveLayout(String name, SettingsData layout)
	{
		layout.putInt(name + BUTTON_FOREGROUND_LID, button.getForeground().getRGB());
		layout.putInt(name + BUTTON_BACKGROUND_LID, button.getBackground().getRGB());
		layout.putInt(name + LAYOUT_VERSION_LID, currentLayoutVersion);

		layout.put(name + BUTTON_NAME_LID, button.getText());
		layout.putBoolean(name + BUTTON_CONFIRM_REQUIRED, button.isConfirmRequired());
		layout.putBoolean(name + BUTTON_LEVELING_ENABLED, button.isLevelingEnabled());

		// The count includes null IDs, which are stored as EMPTY_ACTION_ID so that every index
		// below the count has a key.
		int numberOfActions = button.getNeoActionIDs().size();
		layout.putInt(name + NUM_ACTION_LID, numberOfActions);
		for (int i = 0; i < numberOfActions; i++)
		{
			String actionID = button.getNeoActionIDs().get(i);
			if (actionID != null)
			{
				layout.put(name + NUM_ACTION_LID + i, actionID);
			}
			else
			{
				layout.put(name + NUM_ACTION_LID + i, EMPTY_ACTION_ID);
			}
		}

		// The count includes null exchanges, but no key is written for them.
		int numberOfExchanges = button.getSecuritiesAndExchangesKeys().size();
		layout.putInt(name + NUM_EXCHANGES_LID, numberOfExchanges);

		for (int i = 0; i < numberOfExchanges; i++)
		{
			String exchange = button.getSecuritiesAndExchangesKeys().get(i);
			if (exchange != null)
			{
				layout.put(name + EXCHANGES_LID + i, exchange);
			}
		}
	}

	@Override
	public void setFont(Font inFont)
	{
		// button is null until addComponents runs, so a font call that arrives before then only
		// resizes. The maximum width is recomputed because the new font changes the preferred
		// size.
		if (button != null)
		{
			button.setFont(inFont);
		}

		resizeButton(currentOrientation);
	}

	@Override
	public Font getFont()
	{
		// Falls back to the shared default font when the button has not been created yet.
		Font returnFont = getDefaultFont();
		if (button != null)
		{
			returnFont = button.getFont();
		}
		return returnFont;
	}

	public static Font getDefaultFont()
	{
		return dummyButton.getFont();
	}

	public void addHelperPlugin(Object helperKey, NeoPlugin helperPlugin)
	{
		if (button != null)
		{
			button.addHelperPlugin(helperKey, helperPlugin);
		}
	}

	public void setPanelBackground(Color color)
	{
		mainPanel.setBackground(color);
	}

	/**
	 * Locking only hides the drag handle; while it is hidden, getTransferData returns null, so
	 * drags from this panel carry no data.
	 */
	public void setButtonLocked(boolean buttonsLocked)
	{
		dndPanel.setVisible(!buttonsLocked);
	}

	/**
	 * Works out the enabled state from the button's first action, its accepted types and the
	 * surrounding ticket or montage, then forces it on in the parent's edit or preview mode. A
	 * parent panel must be set.
	 */
	public void enableButton()
	{
		boolean enableIt = false;

		if (button != null)
		{
			// see if we should enable this button or not
			List<Class<?>> actionTypesAccepted = button.getAllowedButtonTypes();

			// see if this guy is an allocation action, otherwise we're a normal button
			List<String> actionIDs = button.getActionIDList();

			// save the action we should (eventually) call
			NeoAction action = null;

			// Only the first ID is looked up. With no IDs, action stays null, so unless the button
			// accepts allocation actions, the final branch leaves it disabled.
			if (actionIDs.size() > 0)
			{
				NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData
						.getMasterUser());
				// we should only have one neo-action for an action button
				action = (NeoAction) actionNamedList.getPlugin(actionIDs.get(0));
			}

			// see if we want to enable this button or not
			if (actionTypesAccepted != null && actionTypesAccepted.contains(AllocationBunchingAction.class))
			{
				// Allocation buttons ignore the first action and are enabled as soon as any
				// allocation ID is non-null; an empty list leaves them disabled.
				List<String> list = button.getAllocActionIDs();
				enableIt = false;
				for (String actionID : list)
				{
					if (actionID != null)
					{
						enableIt = true;
						break;
					}
				}
			}
			else if (action instanceof ChangeTicketAction || action instanceof OrderTicketAction)
			{
				boolean ticketChangeMode = false;
				boolean montageChangeMode = false;
				// If it's number of shares change then the supportTargetSizeChangeActions should be true.
				boolean supportTargetSizeChangeActions = false;
				// If it's Price change then the supportTargetPriceChangeActions should be true.
				boolean supportTargetPriceChangeActions = false;

				// The frame, dialog and view are looked up from the parent panel rather than from
				// this panel.
				ILFrame frame = View.getParentILFrame(getParentPanel());
				Dialog dialog = View.getParentDialog(getParentPanel());
				View view = View.getFirstParentView(getParentPanel());

				OEView oeView = null;

				if (view instanceof MMParentView)
				{
					MMView mmView = ((MMParentView) view).getMmView();
					// check for ask selected
					boolean singleOrder = mmView.getSelectedOrder(0) != null;
					// In the single view, montage change mode needs the selection at index 0. In
					// the dual view, exactly one of the selections at indexes 1 and 2 must exist,
					// so both or neither leave the mode off.
					boolean buySideOrder = mmView.getSelectedOrder(1) != null;
					boolean sellSideOrder = mmView.getSelectedOrder(2) != null;

					// if single && one selected, ok
					// if dual && ask && no bid, ok
					// if dual && bid && no ask, ok
					montageChangeMode = (!mmView.isDualSpinnerViewMode() && singleOrder)
							|| (mmView.isDualSpinnerViewMode() && buySideOrder && !sellSideOrder)
							|| (mmView.isDualSpinnerViewMode() && !buySideOrder && sellSideOrder);
				}

				// Only these three frame types supply an order-entry view; any other frame leaves
				// oeView null.
				if (frame instanceof OEParentFrame)
				{
					OEParentFrame parentFrame = (OEParentFrame) frame;

					oeView = parentFrame.getMasterView().getCurrentView();

				}

				else if (frame instanceof OEMMParentFrame)
				{
					OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) frame;

					oeView = oeMMParentFrame.getMasterView().getCurrentView();

				}
				else if (frame instanceof DepthTicketFrame)
				{
					DepthTicketFrame parentFrame = (DepthTicketFrame) frame;
					oeView = parentFrame.getTicketOEView();
				}

				// The branches are tried in order and only the first match applies. An
				// OEViewStandardPlusChange decides on its own whether or not it is in change mode,
				// and a StockChangeTicket view turns on change mode but leaves both target
				// supports off.
				if (oeView instanceof OEViewStandardPlusChange)
				{
					// target size and price changes are supported whenever the view is in change order mode
					ticketChangeMode = ((OEViewStandardPlusChange) oeView).isChangeOrderMode();
					supportTargetSizeChangeActions = ticketChangeMode;
					supportTargetPriceChangeActions = ticketChangeMode;
				}
				else if (view instanceof StockChangeTicket)
				{
					// wouldn't get here if in preview mode, so it should be an EquityOrder Change
					ticketChangeMode = true;
				}
				else if (dialog instanceof StockChangeTicketDialog)
				{
					ticketChangeMode = true;
					supportTargetSizeChangeActions = true;
					supportTargetPriceChangeActions = true;
				}
				else if (dialog instanceof OptionChangeDialog)
				{
					ticketChangeMode = true;
					supportTargetSizeChangeActions = true;
					supportTargetPriceChangeActions = true;
				}
				else if (dialog instanceof FuturesChangeOrderDialog)
				{
					ticketChangeMode = true;
					supportTargetSizeChangeActions = true;
					supportTargetPriceChangeActions = true;
				}
				// Change buttons need change mode from either the ticket or the montage. In ticket
				// change mode, an action flagged for targets is turned off when target size
				// changes are not supported, and an action whose price type is "TgtPx", compared
				// ignoring case, is turned off when target price changes are not supported.
				// Montage change mode alone skips both checks.
				if (action instanceof ChangeTicketAction)
				{
					// enable action button if in ticketChange mode or in MM order change mode
					enableIt = (ticketChangeMode || montageChangeMode) && actionIDs.size() > 0;
					// in ticket change mode, target order types are disabled unless the view supports them
					if (enableIt && ticketChangeMode)
					{
						// If not in support target size or price change action then need to check the Action Attrributes
						if (!supportTargetSizeChangeActions)
						{
							// The attributes and each single attribute are looked up by numeric
							// key and cast to their expected types; a missing value leaves the
							// button enabled.
							OrderAttributes attributes = (OrderAttributes) action.getAttributes();

							if (attributes != null)
							{
								BooleanAttribute useTargetAttribute = (BooleanAttribute) attributes
										.get(65237);
								if (useTargetAttribute != null)
								{
									boolean useTarget = useTargetAttribute.getBoolean();
									if (useTarget)
									{
										// disable the action button for target order types
										enableIt = false;
									}
								}
							}

						}

						if (!supportTargetPriceChangeActions)
						{
							OrderAttributes attributes = (OrderAttributes) action.getAttributes();

							if (attributes != null)
							{

								StringAttribute priceTypeAttribute = (StringAttribute) attributes
										.get(61751);
								if (priceTypeAttribute != null)
								{
									String priceType = priceTypeAttribute.getString();

									if ("TgtPx".equalsIgnoreCase(priceType))
									{
										// disable the action button for target order types
										enableIt = false;
									}

								}

							}
						}

					}

				}
				else if (action instanceof OrderTicketAction)
				{
					// enable order action button if not in change mode
					enableIt = !ticketChangeMode && actionIDs.size() > 0;
				}
			}
			else if (action instanceof PopupTicketAction)
			{
				// Popup ticket buttons are enabled according to the instrument type of the
				// button's symbol: stock, any option, or a future or one of the two spread types,
				// each checked against the action's own configuration. With no symbol, or a symbol
				// of none of these types, the button stays disabled.
				PopupTicketAction popupAction = (PopupTicketAction) action;
				SymbolData sd = button.getSymbolData();
				if (sd != null)
				{
					if (sd.isStock())
					{
						enableIt = popupAction.isActionConfiguredStock() && actionIDs.size() > 0;
					}
					else if (sd.isAnyOption())
					{
						enableIt = popupAction.isActionConfiguredOptions();
					}
					else if (sd.isFuture() || sd.isFutureSpread() || sd.isInterCommoditySpread())
					{
						enableIt = popupAction.isActionConfiguredFutures() && actionIDs.size() > 0;
					}
				}
				else
				{
					enableIt = false;
				}
			}
			else
			{
				// enable when any action is configured
				enableIt = actionIDs.size() > 0;
			}

			// if we're in EditMode, we should ignore all this and just make it
			// enabled no matter what so the user can edit the ActionButtonPanel
			if (getParentPanel().isEditMode() || getParentPanel().isPreviewMode())
			{
				enableIt = true;
			}
			button.setEnabled(enableIt);
		}
	}

	public void disableButton()
	{
		if (button != null)
		{
			button.setEnabled(false);
		}
	}

	public void setInActionList(boolean inActionList)
	{
		// Panels inside an action list never show their own popup menu.
		this.inActionList = inActionList;
	}

	public boolean isInActionList()
	{
		return inActionList;
	}

	public NActionButton getButton()
	{
		return button;
	}

	public void setShowPopupMenu(boolean showPopupMenu)
	{
		this.showPopupMenu = showPopupMenu;
	}

	public void setEditLocked(boolean locked)
	{
		// Only changes which menu showPopup displays.
		isEditLocked = locked;
	}

	/**
	 * Writes the same keys and values as saveLayout, through the template builder instead of a
	 * settings layout, so that loadTemplate can read them back.
	 */
	public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout)
	{
		templateLayout.putInt(keyPrefix + BUTTON_FOREGROUND_LID, button.getForeground().getRGB());
		templateLayout.putInt(keyPrefix + BUTTON_BACKGROUND_LID, button.getBackground().getRGB());
		templateLayout.putInt(keyPrefix + LAYOUT_VERSION_LID, currentLayoutVersion);

		templateLayout.putString(keyPrefix + BUTTON_NAME_LID, button.getText());
		templateLayout.putBoolean(keyPrefix + BUTTON_CONFIRM_REQUIRED, button.isConfirmRequired());
		templateLayout.putBoolean(keyPrefix + BUTTON_LEVELING_ENABLED, button.isLevelingEnabled());

		int numberOfActions = button.getNeoActionIDs().size();
		templateLayout.putInt(keyPrefix + NUM_ACTION_LID, numberOfActions);
		for (int i = 0; i < numberOfActions; i++)
		{
			String actionID = button.getNeoActionIDs().get(i);
			if (actionID != null)
			{
				templateLayout.putString(keyPrefix + NUM_ACTION_LID + i, actionID);
			}
			else
			{
				templateLayout.putString(keyPrefix + NUM_ACTION_LID + i, EMPTY_ACTION_ID);
			}
		}

		int numberOfExchanges = button.getSecuritiesAndExchangesKeys().size();
		templateLayout.putInt(keyPrefix + NUM_EXCHANGES_LID, numberOfExchanges);

		for (int i = 0; i < numberOfExchanges; i++)
		{
			String exchange = button.getSecuritiesAndExchangesKeys().get(i);
			if (exchange != null)
			{
				templateLayout.putString(keyPrefix + EXCHANGES_LID + i, exchange);
			}
		}
	}

	/**
	 * Mirrors loadLayout but reads every key for the given basket type; the pair detection, the
	 * malformed-action prompt and the final reordering against the button's current exchanges work
	 * the same way.
	 */
	public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout)
	{
		String buttonName = templateLayout.getString(basketType, keyPrefix + BUTTON_NAME_LID);
		button.setText(buttonName);
		setName(buttonName);

		boolean confirmRequired = templateLayout.getBoolean(basketType, keyPrefix + BUTTON_CONFIRM_REQUIRED, false);
		button.setConfirmRequired(confirmRequired);

		boolean levelingEnabled = templateLayout.getBoolean(basketType, keyPrefix + BUTTON_LEVELING_ENABLED, false);
		button.setLevelingEnabled(levelingEnabled);

		int backgroundColor = templateLayout.getInt(basketType, keyPrefix + BUTTON_BACKGROUND_LID, dummyButton
				.getBackground().getRGB());
		setButtonBackground(new Color(backgroundColor));

		int foregroundColor = templateLayout.getInt(basketType, keyPrefix + BUTTON_FOREGROUND_LID, dummyButton
				.getForeground().getRGB());
		setButtonForeground(new Color(foregroundColor));

		// Get the exchange that is set to this button initially.
		List<String> buttonCurrentExchanges = button.getSecuritiesAndExchangesKeys();

		List<String> exchanges = new ArrayList<String>();

		// Load the exchanges from layout
		int numberOfExchanges = templateLayout.getInt(basketType, keyPrefix + NUM_EXCHANGES_LID, 0);
		if (numberOfExchanges > 0)
		{
			exchanges.clear();

			for (int i = 0; i < numberOfExchanges; i++)
			{
				String exchange = templateLayout.getString(basketType, keyPrefix + EXCHANGES_LID + i);
				exchanges.add(exchange);
			}
		}
		else
		{
			exchanges.addAll(buttonCurrentExchanges);
		}

		Map<String, String> exchangeActionMap = new HashMap<String, String>();
		Map<String, String> sellExchangeActionMap = new HashMap<String, String>();
		List<String> actionList = new ArrayList<String>();

		NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData
				.getMasterUser());
		int numberOfActions = templateLayout.getInt(basketType, keyPrefix + NUM_ACTION_LID, 0);

		/**
		 * Actions are stored as buy/sell pairs per exchange when there are twice as many actions as exchanges.
		 */
		boolean isBuyAndSellExchanges = false;
		// The same pair rule as in loadLayout: with 3 exchanges, 6 actions select the pair format,
		// while 5 or 3 do not.
		if (numberOfActions == (numberOfExchanges * 2))
		{
			isBuyAndSellExchanges = true;
		}

		for (int i = 0; i < numberOfActions; i++)
		{
			String pluginID = null;

			String actionID = templateLayout.getString(basketType, keyPrefix + NUM_ACTION_LID + i);
			// get the NeoPlugin from the id, if one exists, but make sure
			// we save the id of the plugin, not the plugin itself.
			if (actionID != null)
			{
				NeoPluginDescription existingDescription = actionNamedList.getDescription(actionID);
				if (existingDescription != null)
				{
					NeoPlugin plugin = existingDescription.getPlugin(NeoAction.class);
					if (plugin != null)
					{
						// we do have a valid action loaded
						pluginID = plugin.getID();
					}
					else
					{
						// we have a malformed action definition
						StringOut.println("Malformed action '" + existingDescription.getName() + "' encountered.");
						// ask if we should really delete this action
						String msg = DELETE_ACTION_MSG1 + existingDescription.getName() + DELETE_ACTION_MSG2;
						int option = JOptionPane.showConfirmDialog(this, msg, DELETE_ACTION_TITLE,
								JOptionPane.YES_NO_OPTION);

						// delete the action if we're supposed to
						if (option == JOptionPane.YES_OPTION)
						{
							actionNamedList.delete(existingDescription);
						}
					}
				}
			}

			if (isBuyAndSellExchanges)
			{
				int exchangeIndex = i / 2;

				if (isBuyIndex(i))
				{
					// Buy Action
					exchangeActionMap.put(exchanges.get(exchangeIndex), pluginID);
				}
				else
				{
					// Sell Action
					sellExchangeActionMap.put(exchanges.get(exchangeIndex), pluginID);
				}
			}
			else
			{
				if (i < exchanges.size())
				{
					// one action per exchange
					exchangeActionMap.put(exchanges.get(i), pluginID);
				}
			}
		}
		// Add buyAndSell actions
		if (!isBuyAndSellExchanges)
		{
			addActions(basketType, keyPrefix, templateLayout, exchangeActionMap, actionList);
		}
		else
		{
			addBuyAndSellActions(exchangeActionMap, sellExchangeActionMap, actionList);
		}
		// set the NeoPlugin name list on the button
		setNeoActionIDs(actionList);
	}

	/**
	 * Template counterpart of the layout version of addActions. The version comes from the
	 * template for this basket type and defaults to 0, so a template with no stored version gets
	 * the otc/listed fallback.
	 */
	private void addActions(BasketType basketType, String keyPrefix, TemplateLayout templateLayout,
			Map<String, String> exchangeActionMap, List<String> actionList)
	{
		// Get the exchange that is set to this button initially.
		// This matters in case of re-creating the action-button with new set of exchanges.
		List<String> currentExchanges = button.getSecuritiesAndExchangesKeys();

		int version = templateLayout.getInt(basketType, keyPrefix + LAYOUT_VERSION_LID, 0);

		// The same exactly-one-match rule applies: with current exchanges [otc, listed, bulletin]
		// and only otc loaded, both listed and bulletin borrow the otc action.
		int matchedExchanges = 0;
		for (String exchange : currentExchanges)
		{
			String pluginID = exchangeActionMap.get(exchange);
			if (pluginID != null)
			{
				matchedExchanges++;
			}
		}

		String otcAction = exchangeActionMap.get("otc");
		String listedAction = exchangeActionMap.get("listed");

		for (String exchange : currentExchanges)
		{
			String pluginID = exchangeActionMap.get(exchange);

			if (version < EXCHANGE_VERSION && pluginID == null && otcAction != null && matchedExchanges == 1
					&& (exchange.equals("listed") || exchange.equals("bulletin")))
			{
				//We're checking a listed symbol
				//No listed symbol configured
				//No other exchanges.
				//Use the otc one 
				pluginID = otcAction;
			}
			if (version < EXCHANGE_VERSION && pluginID == null && listedAction != null && matchedExchanges == 1
					&& (exchange.equals("otc") || exchange.equals("bulletin")))
			{
				//We're checking an otc symbol
				//No otc symbol configured
				//No other exchanges.
				//Use the listed action 
				pluginID = listedAction;
			}
			actionList.add(pluginID);
		}
	}
}
