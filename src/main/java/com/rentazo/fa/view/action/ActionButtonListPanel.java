/*
 * Swing panel that keeps an ordered row or column of action button panels inside a scroll pane.
 * The user can add, drag, lock and remove these panels, and the panel saves and restores them as
 * layout settings or as templates. Two structures must stay in step: the buttonPanels list and the
 * children of theButtonPanel, where a horizontal layout keeps one glue component ahead of the
 * buttons. In swappable modes six ActionSwappableList maps lead from a destination, account or
 * symbol key to settings UIDs. Changing the key, the change mode or the visibility clears the
 * panel and reloads its buttons from those UIDs. Popup items and the "+" button all reach
 * actionPerformed by command string, and a JLayer carrying a LockedLayerUI lays the lock overlay
 * over the buttons.
 */
package com.rentazo.fa.view.action;

import com.google.common.collect.Maps;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.NeoActionSupport;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.fa.data.plugin.action.ToggleActionTag;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.ChartLangBundle;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ExcludeAutoFont;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HelpAction;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.swappable.ActionSwappableList;
import com.rentazo.fa.view.action.swappable.ActionSwappableSetupDialog;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.orderlibrary.ActionSynchronizerUI;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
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
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.plaf.LayerUI;

/**
 * The panel is its own DropTargetListener and its own ActionListener for every popup item and for
 * the add button, so all menu commands meet in actionPerformed.
 */
public class ActionButtonListPanel extends JPanel implements DropTargetListener, ActionListener, ExcludeAutoFont
{
    /**
     * The bundles load during class initialisation. The title and menu constants below call
     * getString on them, so a missing key throws MissingResourceException when the class loads
     * rather than when a menu is used.
     */
    protected static ResourceBundle chartStringBundle = ResourceBundle.getBundle(ChartLangBundle.class.getName());
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Key suffixes that are appended to a layout name to form settings keys. With the name "main",
     * the button count is stored under "mainNumberOfButtons" and the lock flag under
     * "mainABLLocked".
     */
    protected static final String NUMBER_BUTTONS_LID = "NumberOfButtons";
    protected static final String PANEL_LOCKED_LID = "ABLLocked";
    
    protected static final String SWAPPABLE_TYPE_LID = "swapType";

    /**
     * Suffixes for the six swappable lists. The plain ones feed normal mode and the *Change ones
     * feed change mode, for example "mainswapDest" and "mainswapDestChange".
     */
    protected static final String DESTINATION_SWAP_LID = "swapDest";
    protected static final String ACCOUNT_SWAP_LID = "swapAccount";
    protected static final String SYMBOL_SWAP_LID = "swapSymbol";

    protected static final String DESTINATION_SWAP_CHANGE_LID = "swapDestChange";
    protected static final String ACCOUNT_SWAP_CHANGE_LID = "swapAccountChange";
    protected static final String SYMBOL_SWAP_CHANGE_LID = "swapSymbolChange";

    /**
     * Bit set built from the *_ENABLED flags below. A mask of 0x06 sets both the OE bit and the
     * order slicing bit, but isOrderSlicingEnabled also requires a user feature before it reports
     * true.
     */
    protected int enabledMask;
    public static final int FILTER_ENABLED = 0x01;
    public static final int OE_ENABLED = 0x02;
    public static final int ORDERSLICING_ENABLED = 0x04;
    public static final int ROUTING_ENABLED = 0x08;

    /**
     * Swappable type codes. setSwappableType treats any other value as BASIC through its default
     * case.
     */
    public static final int SWAPPABLE_TYPE_BASIC = 0;
    public static final int SWAPPABLE_TYPE_DESTINATION = 1;
    public static final int SWAPPABLE_TYPE_ACCOUNT = 2;
    public static final int SWAPPABLE_TYPE_SYMBOL = 3;

    public static final String SWAPPABLE_TYPE_BASIC_TITLE = theStringBundle.getString("ALPSWAP_Basic");
    public static final String SWAPPABLE_TYPE_DESTINATION_TITLE = theStringBundle.getString("ALPSWAP_Destination");
    public static final String SWAPPABLE_TYPE_ACCOUNT_TITLE = theStringBundle.getString("ALPSWAP_Account");
    public static final String SWAPPABLE_TYPE_SYMBOL_TITLE = theStringBundle.getString("ALPSWAP_Symbol");

    /**
     * Preset sets of swappable types, each one starting with BASIC.
     */
    public static final int[] SWAPPABLE_TYPES_BASIC = {SWAPPABLE_TYPE_BASIC};
    public static final int[] SWAPPABLE_TYPES_ALL = {SWAPPABLE_TYPE_BASIC, SWAPPABLE_TYPE_ACCOUNT, SWAPPABLE_TYPE_DESTINATION, SWAPPABLE_TYPE_SYMBOL};
    public static final int[] SWAPPABLE_TYPES_SYMBOL = {SWAPPABLE_TYPE_BASIC, SWAPPABLE_TYPE_SYMBOL};


    /**
     * Button panels in display order. Each list index must match the panel's child position in
     * theButtonPanel, shifted by one in the horizontal layout, where a glue component comes first.
     */
    protected ArrayList<ActionButtonPanel> buttonPanels = new ArrayList<ActionButtonPanel>();
    /**
     * Action classes offered when a new button is defined. If any class here is assignable to
     * OrderAction, doAddNewButton logs in first and the popup shows the sync item.
     */
    protected List<Class<?>> buttonTypesAccepted = new ArrayList<Class<?>>();
    protected NeoActionSupport neoActionSupport = null;
    /**
     * Button names already in use. The list is consulted and kept up to date only when
     * allowDuplicateNames is false.
     */
    protected List<String> buttonList = new ArrayList<String>();
    protected int orientation = BoxLayout.Y_AXIS;
    protected int swappableType = SWAPPABLE_TYPE_BASIC;
    protected DropTarget target;
    protected DropTarget target1;
    protected DefaultListModel model;
    protected JScrollPane scrollPane;
    protected NPopupMenu popupMenu;
    protected JMenuItem showOrderSlicingChoicesMI;
    protected boolean showOrderSlicingChoices = false;
    
    protected JComboBox orderSlicingChoicesCB;

    protected static final Font menuFont = LAFSettings.getMenuFont();
    /**
     * mainPanel holds the optional slicing combo box and the JLayer. theButtonPanel, wrapped by
     * that layer, holds the glue and the button panels.
     */
    protected JPanel mainPanel = new JPanel();
    protected JPanel theButtonPanel = new JPanel();

    /**
     * Fonts applied to each panel as it is added, and to all panels by setFont and
     * setListButtonFont. The list font reaches only ActionListButtonPanel instances.
     */
    protected Font currentFont = ActionButtonPanel.getDefaultFont();
    protected Font currentListFont = ActionButtonPanel.getDefaultFont();
    protected static Font addButtonFont = FontList.getDefaultFont().deriveFont((float)ScaleUtil.deriveSize(9));


    /**
     * Menu labels double as action commands: actionPerformed matches the command string against
     * these texts, and the add button reuses SETUP_MENU_ITEM as its command.
     */
    protected static final String SETUP_MENU_ITEM = theStringBundle.getString("ABLP_ButtonSetup");
    protected static final String DESTINATION_SWAPPABLE_MENU_ITEM = theStringBundle.getString("ABLP_DestinationSwappableSetup");
    protected static final String ACCOUNT_SWAPPABLE_MENU_ITEM = theStringBundle.getString("ABLP_AccountSwappableSetup");
    protected static final String SYMBOL_SWAPPABLE_MENU_ITEM = theStringBundle.getString("ABLP_SymbolSwappableSetup");
    protected static final String LOCK_BUTTONS_ITEM = theStringBundle.getString("ABLP_LockButtons");
    protected static final String SHOW_ORDER_SLICING_CHOICES_MENU_ITEM = theStringBundle.getString("ABLP_ShowOrderSlicingChoices");
    protected static final String HIDE_ORDER_SLICING_CHOICES_MENU_ITEM = theStringBundle.getString("ABLP_HideOrderSlicingChoices");
    protected static final String SYNC_WITH_ORDER_LIBRARIES = theStringBundle.getString("ABLP_SynchWithOrderLibraries");
    protected static final String SAVE_AS = theStringBundle.getString("ABLP_SaveAs");

    protected static final String HELP_MENU_ITEM = mainStringBundle.getString("HelpMenu");



    protected static final String ACTION_NOT_FOUND_ERROR = theStringBundle.getString("ABLP_ActionNotFoundError");
    protected static final String ADD_ACTION_TT = theStringBundle.getString("ABLP_AddActionToolTip");

    /**
     * Key part and stored values that record each button's kind. saveLayout writes, for example,
     * "mainButtonType0" = "JToggleButton", and loadButtonLayout matches these values ignoring
     * case.
     */
    protected static final String BUTTON_TYPE = "ButtonType";
    protected static final String JBUTTON_TYPE = "JButton";
    protected static final String JTOGGLEBUTTON_TYPE = "JToggleButton";
    protected static final String JLISTBUTTON_TYPE = "JListButton";
    protected static final String JLISTSEPARATOR_TYPE = "JListSeparator";
    protected static final String LOADING_MSG = chartStringBundle.getString("Loading_Msg");

    protected PopupMouseListener popupMouseListener = new PopupMouseListener();
    protected JMenuItem syncMI;
    protected JMenuItem saveAsMI;
    protected JCheckBoxMenuItem lockButtonsMI;

    protected boolean isTradeManager = false;
    /**
     * When false, doAddNewButton rejects a name already in buttonList, and layout loading
     * collapses panels that share a name.
     */
    private boolean allowDuplicateNames = true;

    private boolean showPopupMenu = true;
    private String defaultLayoutName;
    private SettingsData defaultSettingsData;
    /**
     * Per-type maps from a swap key to settings UIDs; the Normal set is used unless changeMode is
     * true. They stay null until loadLayout, loadTemplate or an OK in the setup dialog fills them.
     */
    private ActionSwappableList destinationSwapListNormal;
    private ActionSwappableList accountSwapListNormal;
    private ActionSwappableList symbolSwapListNormal;
    private ActionSwappableList destinationSwapListChange;
    private ActionSwappableList accountSwapListChange;
    private ActionSwappableList symbolSwapListChange;
    private JMenuItem addMI;
    private JMenuItem destSwapMI;
    private JMenuItem accountSwapMI;
    private JMenuItem symbolSwapMI;
    private boolean editMode = false;
    private boolean previewMode = false;
    private boolean changeMode = false;
    /**
     * Last key applied for each swappable type. It is applied again on setVisible(true), on a
     * change-mode switch and when that type is selected.
     */
    private String savedSwapDestination = null;
    private String savedSwapAccount = null;
    private SymbolData savedSwapSymbol = null;
    /**
     * Owner for the new-button dialog while editMode is true.
     */
    private Container editParent = null;
    private JLayer jlayer;
    /**
     * When set, button clicks lock through this callback instead of through this panel's own
     * layer.
     */
    private LockedLayerUI.SetLockInterfaceMethod lockedMethod;
    private boolean parentDoesLocking;
    /**
     * Declared false, but the constructor sets it to true through initButtonsLockedState.
     */
    protected boolean buttonsLocked = false;
    private boolean isEditLocked = false;

    public boolean isEditLocked()
    {
        return isEditLocked;
    }

    /**
     * Turning edit lock on also locks the buttons, but turning it off leaves the button lock as it
     * is. The flag is passed to every non-null panel in both cases.
     */
    public void setEditLocked(boolean editLocked)
    {
        isEditLocked = editLocked;

        if (isEditLocked)
        {
            setButtonsLocked(true);
        }

        for (ActionButtonPanel actionButtonButton : buttonPanels)
        {
            if (actionButtonButton != null)
            {
                actionButtonButton.setEditLocked(editLocked);
            }
        }
    }

    public void setAllowDuplicateNames(boolean allowDuplicateNames) {
        this.allowDuplicateNames = allowDuplicateNames;
    }

    /**
     * The shorter constructors pass an empty mask with no features, no parent component and a
     * visible popup menu.
     */
    public ActionButtonListPanel(int orientation)
    {
        this(orientation, 0x0);
    }

    public ActionButtonListPanel(int orientation, int enabledMask)
    {
        this(orientation, enabledMask, null);
    }

    public ActionButtonListPanel(int orientation, int enabledMask, Component parentComp)
    {
        this(orientation, enabledMask, parentComp, true);
    }

    /**
     * Only an AbstractTMPanel parent marks this as a trade manager panel. That makes plain buttons
     * CBActionButtonPanel instances and tells list buttons they are in trade manager mode.
     */
    public ActionButtonListPanel(int orientation, int enabledMask, Component parentComp,
                                 boolean showPopupMenu)
    {
        this.enabledMask = enabledMask;
        this.showPopupMenu = showPopupMenu;
        if (parentComp instanceof AbstractTMPanel)
        {
            isTradeManager = true;
        }

        // Sets the lock field directly because lockButtonsMI does not exist yet, and
        // setButtonsLocked would throw on the null menu item. setupPopupMenu later copies this
        // state into the check box.
        initButtonsLockedState();
        target = new DropTarget(scrollPane, this);
        target1 = new DropTarget(this, this);

        mainPanel.setLayout(new BorderLayout());
        
        // The combo box exists only if order slicing is enabled at construction. Later uses are
        // guarded by isOrderSlicingEnabled() and a null check, as the feature can be turned on
        // afterwards.
        if (isOrderSlicingEnabled())
        {
            orderSlicingChoicesCB = new NJComboBox();
            orderSlicingChoicesCB.setPrototypeDisplayValue("mmmmmmmm");
            orderSlicingChoicesCB.addItem(LOADING_MSG);
        }

        // Horizontal: two glues with the buttons inserted between them centre the row. Vertical:
        // one glue, which ends up after the buttons, keeps them at the top. The +1 child offset in
        // addButtonPanelAt and loadButtonLayout depends on this arrangement.
        if (orientation == BoxLayout.X_AXIS)
        {
            if (isOrderSlicingEnabled())
            {
                mainPanel.add(orderSlicingChoicesCB, BorderLayout.WEST);
            }
            theButtonPanel.add(Box.createHorizontalGlue());
            theButtonPanel.add(Box.createHorizontalGlue());
        }
        else
        {
            if (isOrderSlicingEnabled())
            {
                mainPanel.add(orderSlicingChoicesCB, BorderLayout.NORTH);
            }
            theButtonPanel.add(Box.createVerticalGlue());
        }

        // setLocked and isLocked reach this UI through jlayer.getUI(). If it were replaced by
        // another LayerUI, setLocked would do nothing and isLocked would return false.
        LayerUI<JComponent> layerUI = new LockedLayerUI();
        // Lock layer over the button panel
        jlayer = new JLayer<JComponent>(theButtonPanel, layerUI);
        mainPanel.add(jlayer);

        // The scroll pane must exist before setOrientation runs, because setOrientation sets its
        // scrollbar policies.
        scrollPane = new JScrollPane(mainPanel);

        // The popup menu must be built before any setSwappableType or setButtonsLocked call, since
        // both touch its menu items.
        setupPopupMenu();
        setOrientation(orientation);
        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        scrollPane.setToolTipText(ADD_ACTION_TT);
        View.addViewMouseListener(this, popupMouseListener);

        // Replaces the horizontal scrollbar so that the bar becoming visible revalidates the
        // panels, letting getPreferredSize add the bar's height.
        if( orientation == BoxLayout.X_AXIS )
        {
            NoisyJScrollBar ourHScrollbar = new NoisyJScrollBar();
            ourHScrollbar.setOrientation(JScrollBar.HORIZONTAL);
            scrollPane.setHorizontalScrollBar(ourHScrollbar);
        }
        
        setButtonPanelName("action.button.panel");
    }

    /**
     * Builds a standalone "+" button panel for callers to place. Clicking it sends SETUP_MENU_ITEM
     * to actionPerformed, which opens the same new-button dialog as the popup's add item. The
     * nested BorderLayouts pin the button to the top left at its minimum size.
     */
    public JPanel createAddActionButton()
    {
        JPanel addActionParentPanel = new JPanel(new BorderLayout());
        JPanel addActionPanel = new JPanel(new BorderLayout());

        NColoredButton addActionButton = new NColoredButton(" + ");
        addActionButton.setBackground(new Color(0x6400));
        addActionButton.setForeground(Color.white);
        addActionButton.setMaximumSize(addActionButton.getMinimumSize());
        addActionButton.setFont(addButtonFont);
        addActionButton.setActionCommand(SETUP_MENU_ITEM);
        addActionButton.addActionListener(this);
        addActionButton.setFocusable(false);

        addActionPanel.add(addActionButton, BorderLayout.NORTH);
        addActionParentPanel.add(addActionPanel, BorderLayout.WEST);

        addActionButton.setToolTipText(ADD_ACTION_TT);

        return addActionParentPanel;
    }

    /**
     * This overload is chosen whenever the argument's static type is ActionToggleButtonPanel.
     * Unlike the ActionButtonPanel version, it adds no click listener for order-panel locking.
     */
    public void addButtonPanel(ActionToggleButtonPanel inButtonPanel)
    {
        inButtonPanel.setFont(currentFont);
        addButtonPanelAt(inButtonPanel, buttonPanels.size());
    }

    /**
     * Moves a toggle panel here. It detaches the panel from any previous list panel, sizes it for
     * this orientation and copies the current lock state. An index past the end is clamped so the
     * panel is appended.
     */
    public void addButtonPanelAt(ActionToggleButtonPanel inButtonPanel, int index)
    {
        inButtonPanel.setFont(currentFont);
        ActionButtonListPanel oldParent = inButtonPanel.getParentPanel();
        if (oldParent != null)
        {
            oldParent.removeButtonPanel(inButtonPanel);
        }

        inButtonPanel.setParentPanel(this);
        inButtonPanel.resizeButton(getOrientation());
        inButtonPanel.setButtonLocked(isButtonsLocked());

        if (index > buttonPanels.size())
        {
            index = buttonPanels.size();
        }

        buttonPanels.add(index, inButtonPanel);

        // In the horizontal layout child 0 is the leading glue, so list index 0 becomes container
        // child 1.
        int insertIndex = index;
        if (getOrientation() == BoxLayout.X_AXIS)
        {
            insertIndex = index + 1;
        }

        theButtonPanel.add(inButtonPanel, insertIndex);
        
        revalidatePanels();
    
        if (isOrderSlicingEnabled())
        {
            ActionButtonListPanelChangedEvent buttonAddedEvent = new ActionButtonListPanelChangedEvent(this, 2);
            EventRegistry.postEvent("ActionButtonListPanelChangedEvent", buttonAddedEvent);
        }

    }

    /**
     * Gives list panels the list font as well, then appends through the general insertion path.
     */
    public void addButtonPanel(ActionButtonPanel inButtonPanel)
    {
        inButtonPanel.setFont(currentFont);
        if (inButtonPanel instanceof ActionListButtonPanel)
        {
            ((ActionListButtonPanel)inButtonPanel).setListButtonFont(currentListFont);
        }
        addButtonPanelAt(inButtonPanel, buttonPanels.size());
    }

    /**
     * General insertion path, used by drops, layout loading and replaceButtonPanel. It detaches
     * the panel from its old parent and copies font, size and lock state. It also attaches a click
     * listener that may lock this panel after each press, so a panel moved several times carries
     * one such listener per move.
     */
    public void addButtonPanelAt(ActionButtonPanel inButtonPanel, int index)
    {
        inButtonPanel.setFont(currentFont);
        if (inButtonPanel instanceof ActionListButtonPanel)
        {
            ((ActionListButtonPanel)inButtonPanel).setListButtonFont(currentListFont);
        }

        ActionButtonListPanel oldParent = inButtonPanel.getParentPanel();
        if (oldParent != null)
        {
            oldParent.removeButtonPanel(inButtonPanel);
        }

        inButtonPanel.setParentPanel(this);
        inButtonPanel.resizeButton(getOrientation());
        inButtonPanel.setButtonLocked(isButtonsLocked());

        inButtonPanel.getButton().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Locks only when no parent does the locking and the OE settings ask for a locked
                // order panel in mode 1. A click never unlocks.
                boolean lock = !parentDoesLocking && OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 1;
                if (lock)
                {
                    if (lockedMethod != null)
                    {
                        lockedMethod.setLockedMethod(lock);
                    }
                    else
                    {
                        setLocked(lock);
                    }
                }
            }
        });

        // Clamps the index. An index past the end appends. An index of -1 inserts at the front;
        // findIndexAt returns -1 for a drop left of the first button, and indexOf returns it for a
        // panel that is absent.
        if (index > buttonPanels.size())
        {
            index = buttonPanels.size();
        }
        else if (index == -1)
        {
            index = 0;
        }

        buttonPanels.add(index, inButtonPanel);

        // Same glue offset as in the toggle overload: list index i is container child i + 1 when
        // the layout is horizontal.
        int insertIndex = index;
        if (getOrientation() == BoxLayout.X_AXIS)
        {
            insertIndex = index + 1;
        }

        theButtonPanel.add(inButtonPanel, insertIndex);

        revalidatePanels();
        
        if (isOrderSlicingEnabled())
        {
            ActionButtonListPanelChangedEvent buttonAddedEvent = new ActionButtonListPanelChangedEvent(this, 2);
            EventRegistry.postEvent("ActionButtonListPanelChangedEvent", buttonAddedEvent);
        }
    }

    /**
     * The combo box listeners are unhooked only when order slicing is enabled and the combo box
     * exists.
     */
    public void cleanup()
    {
        // Each button panel cleans itself up first; the list itself keeps its entries.
        for (int i = 0; i < buttonPanels.size(); i++)
        {
            ActionButtonPanel actionButtonPanel = buttonPanels.get(i);
            actionButtonPanel.cleanup();
        }
        if (isOrderSlicingEnabled() && (orderSlicingChoicesCB != null))
        {
            // get all the action listeners and unhook them to ensure garbage collection.
            ActionListener[] actionListeners = orderSlicingChoicesCB.getActionListeners();
            for (int i = 0; i < actionListeners.length; i++)
            {
                orderSlicingChoicesCB.removeActionListener(actionListeners[i]);
            }
        }
        
        savedSwapSymbol = null;
    }

    /**
     * Returns the live list, so callers that change it also change what this panel saves and
     * iterates over.
     */
    public ArrayList<ActionButtonPanel> getButtonPanels()
    {
        return buttonPanels;
    }

    public int getButtonCount()
    {
        return buttonPanels.size();
    }

    /**
     * Validates the inner panel first, then the nearest ILFrame or, if there is none, the nearest
     * JDialog, so a size change of the button area reaches the window layout.
     */
    public void revalidatePanels()
    {
        mainPanel.invalidate();
        mainPanel.validate();
        ILFrame frame = View.getParentILFrame(this);
        JDialog dialog = View.getParentDialog(this);
        if (frame != null)
        {
            frame.invalidate();
            frame.validate();
        } else if (dialog != null)
        {
            dialog.invalidate();
            dialog.validate();
        }
    }

    public int findIndex(ActionButtonPanel inButtonPanel)
    {
        return buttonPanels.indexOf(inButtonPanel);
    }

    /**
     * Detaches a panel from the list, from the container and from its parent link. A toggle panel
     * first has its action stopped, then the calling thread sleeps one second. An interrupt only
     * prints a stack trace, and removal continues.
     */
    public void removeButtonPanel(ActionButtonPanel inButtonPanel)
    {
        if (inButtonPanel instanceof ActionToggleButtonPanel)
        {
            ((ActionToggleButtonPanel)inButtonPanel).stopAction();
            try
            {
                Thread.sleep(1000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        inButtonPanel.setParentPanel(null);
        buttonPanels.remove(inButtonPanel);
        theButtonPanel.remove(inButtonPanel);
        // With duplicates disallowed, frees the name for reuse. It takes the panel's own name or,
        // when that is null, its button's text.
        if (!allowDuplicateNames)
        {
            String buttonName = inButtonPanel.getName();
            if (buttonName == null)
            {
                NActionButton button = inButtonPanel.getButton();
                if (button != null)
                {
                    buttonName = button.getText();
                }
            }

            if (buttonList.contains(buttonName))
            {
                buttonList.remove(buttonName);
            }
        }

        revalidatePanels();
        repaint();
    }

    /**
     * Keeps the old panel's position. The old panel is removed directly, without the
     * stop-and-sleep step of removeButtonPanel. If the old panel is absent, indexOf gives -1 and
     * the new panel goes to the front.
     */
    public void replaceButtonPanel(ActionButtonPanel removeButtonPanel, ActionButtonPanel newButtonPanel)
    {
        int index = buttonPanels.indexOf(removeButtonPanel);
        removeButtonPanel.setParentPanel(null);
        buttonPanels.remove(removeButtonPanel);
        theButtonPanel.remove(removeButtonPanel);

        addButtonPanelAt(newButtonPanel, index);
    }

    /**
     * Empties both the list and the container's button children but leaves the glue in place. It
     * neither clears each panel's parent link nor calls cleanup, and it only repaints without
     * revalidating. Callers that reload buttons call this first.
     */
    public void clearAllButtons()
    {
        for (ActionButtonPanel button : buttonPanels)
        {
            theButtonPanel.remove(button);
        }

        buttonPanels.clear();

        repaint();
    }

    /**
     * Loads each UID's layout from the master user's settings collection 32, under the UID as its
     * name, and skips UIDs that have no entry. The buttons are appended to whatever the panel
     * already holds. A null list does nothing, not even an enableButtons call.
     */
    private void loadButtonsFromUIDList(List<String> uIDList)
    {
        if (uIDList != null)
        {
            for (String uID : uIDList)
            {
                SettingsData layout = UserData.getMasterUser().getSettingsCollection(32).get(uID);
                if (layout != null)
                {
                    loadButtonLayout(uID, layout);
                }
            }

            enableButtons();
        }
    }

    public int getOrientation()
    {
        return orientation;
    }

    public int getSwappableType()
    {
        return swappableType;
    }

    /**
     * Scrollbar that revalidates the panels when it becomes visible, so preferred sizes that
     * include the bar are recomputed. A call that does not change visibility is ignored entirely.
     */
    public class NoisyJScrollBar extends JScrollBar
    {
        @Override
        public void setVisible(boolean aFlag)
        {
            if (this.isVisible() != aFlag)
            {
                super.setVisible(aFlag);
                if (aFlag == true)
                {
                    revalidatePanels();
                }
            }

            return;
        }
    }

    /**
     * Replaces the BoxLayout and matches the scrollbar policies to the axis: horizontal rows
     * scroll only sideways, vertical columns only up and down. Each panel is then resized for the
     * new axis.
     */
    protected void setOrientation(int orientation)
    {
        this.orientation = orientation;
        boxLayout = new BoxLayout(theButtonPanel, orientation);
        theButtonPanel.setLayout(boxLayout);

        int horizontalPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
        int verticalPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED;
        if (orientation == BoxLayout.X_AXIS)
        {
            horizontalPolicy = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED;
            verticalPolicy = ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;

            // Two pixels of top margin for horizontal rows; getPreferredSize also adds 2 to the
            // row height.
            theButtonPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

        }
        else
        {
            theButtonPanel.setBorder(BorderFactory.createEmptyBorder());
        }

        scrollPane.setHorizontalScrollBarPolicy(horizontalPolicy);
        scrollPane.setVerticalScrollBarPolicy(verticalPolicy);

        resizeButtons();

        invalidate();
        validate();
    }

    public void setSwappableType(int swappableType)
    {
        setSwappableType(swappableType, false);
    }

    /**
     * Switches mode only when the type differs, unless forceUpdate is set. Each branch names the
     * button panel, records the type, reloads the buttons and leaves exactly one of the four setup
     * menu items visible. It relies on setupPopupMenu having created those items.
     */
    public void setSwappableType(int swappableType, boolean forceUpdate)
    {
        if (forceUpdate || this.swappableType != swappableType)
        {
            switch (swappableType)
            {
                // Any unknown code falls through to this case and is stored as BASIC.
                default:
                case SWAPPABLE_TYPE_BASIC:
                    setButtonPanelName("action.button.panel.basic");
                    this.swappableType = SWAPPABLE_TYPE_BASIC;
                    // Basic mode rebuilds from the layout that loadLayout remembered. loadTemplate
                    // records only the name, so without an earlier loadLayout no reload happens
                    // and the current buttons stay.
                    if ((defaultLayoutName != null) && (defaultSettingsData != null))
                    {
                        clearAllButtons();
                        loadButtonLayout(defaultLayoutName, defaultSettingsData);
                        enableButtons();
                    }
                    addMI.setVisible(true);
                    destSwapMI.setVisible(false);
                    accountSwapMI.setVisible(false);
                    symbolSwapMI.setVisible(false);

                    break;

                case SWAPPABLE_TYPE_DESTINATION:
                    setButtonPanelName("action.button.panel.destination");
                    this.swappableType = swappableType;
                    // Applies the saved destination again with force. The buttons reload only if
                    // the panel is visible and a destination list exists.
                    setSwappableDestination(savedSwapDestination, true);
                    addMI.setVisible(false);
                    destSwapMI.setVisible(true);
                    accountSwapMI.setVisible(false);
                    symbolSwapMI.setVisible(false);

                    break;

                case SWAPPABLE_TYPE_ACCOUNT:
                    setButtonPanelName("action.button.panel.account");
                    this.swappableType = swappableType;
                    setSwappableAccount(savedSwapAccount, true);
                    addMI.setVisible(false);
                    destSwapMI.setVisible(false);
                    accountSwapMI.setVisible(true);
                    symbolSwapMI.setVisible(false);

                    break;

                case SWAPPABLE_TYPE_SYMBOL:
                    setButtonPanelName("action.button.panel.symbol");
                    this.swappableType = swappableType;
                    setSwappableSymbol(savedSwapSymbol, true);
                    addMI.setVisible(false);
                    destSwapMI.setVisible(false);
                    accountSwapMI.setVisible(false);
                    symbolSwapMI.setVisible(true);

                    break;
            }
        }
    }

    public void invalidateLayout()
    {
    }

    /**
     * Recreated by every setOrientation call for the current axis.
     */
    protected BoxLayout boxLayout;

    /**
     * Tells each panel the current orientation so it can size its button for a row or a column.
     */
    public void resizeButtons()
    {
        for (int i = 0; i < buttonPanels.size(); i++)
        {
            ActionButtonPanel actionButtonPanel = buttonPanels.get(i);
            actionButtonPanel.resizeButton(orientation);
        }
    }

    /**
     * Builds the menu in display order. Add comes first, then the three swappable setup items,
     * hidden until setSwappableType shows one, then the optional slicing item. The sync item
     * follows, hidden until adjustPopmenu. The lock check box and Save As come next, and last,
     * when feature 58 is enabled for the master user, a separator and Help. Every item except Help
     * reports to actionPerformed.
     */
    protected void setupPopupMenu()
    {
        popupMenu = new NPopupMenu();
        popupMenu.setFont(menuFont);
        addMI = new JMenuItem(SETUP_MENU_ITEM);
        popupMenu.add(addMI);
        addMI.setFont(menuFont);
        addMI.addActionListener(this);

        destSwapMI = new JMenuItem(DESTINATION_SWAPPABLE_MENU_ITEM);
        popupMenu.add(destSwapMI);
        destSwapMI.setFont(menuFont);
        destSwapMI.addActionListener(this);
        destSwapMI.setVisible(false);

        accountSwapMI = new JMenuItem(ACCOUNT_SWAPPABLE_MENU_ITEM);
        popupMenu.add(accountSwapMI);
        accountSwapMI.setFont(menuFont);
        accountSwapMI.addActionListener(this);
        accountSwapMI.setVisible(false);

        symbolSwapMI = new JMenuItem(SYMBOL_SWAPPABLE_MENU_ITEM);
        popupMenu.add(symbolSwapMI);
        symbolSwapMI.setFont(menuFont);
        symbolSwapMI.addActionListener(this);
        symbolSwapMI.setVisible(false);

        if (isOrderSlicingEnabled())
        {
            // Starts with the Hide label, and setShowOrderSlicingChoices later changes the text.
            // Because the text changes, actionPerformed identifies this item by its source rather
            // than by its command.
            showOrderSlicingChoicesMI = new JMenuItem(HIDE_ORDER_SLICING_CHOICES_MENU_ITEM);
            popupMenu.add(showOrderSlicingChoicesMI);
            showOrderSlicingChoicesMI.setFont(menuFont);
            showOrderSlicingChoicesMI.addActionListener(this);
            showOrderSlicingChoicesMI.setVisible(true);
        }

        syncMI = new JMenuItem(SYNC_WITH_ORDER_LIBRARIES);
        popupMenu.add(syncMI);
        syncMI.setFont(menuFont);
        syncMI.addActionListener(this);
        syncMI.setVisible(false);

        lockButtonsMI = new JCheckBoxMenuItem(LOCK_BUTTONS_ITEM);
        popupMenu.add(lockButtonsMI);
        lockButtonsMI.setFont(menuFont);
        lockButtonsMI.addActionListener(this);
        lockButtonsMI.setState(isButtonsLocked());

        saveAsMI = new JMenuItem(SAVE_AS);
        popupMenu.add(saveAsMI);
        saveAsMI.setFont(menuFont);
        saveAsMI.addActionListener(this);
        saveAsMI.setVisible(true);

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

    public void dragEnter(DropTargetDragEvent dtde)
    {
    }

    public void dragOver(DropTargetDragEvent dtde)
    {
    }

    public void dropActionChanged(DropTargetDragEvent dtde)
    {
    }

    public void dragExit(DropTargetEvent dte)
    {
    }

    /**
     * Inserts the dropped panel before targetPanel, or appends it if targetPanel is not in this
     * list. A copy drop clones the panel so the source keeps its own. A move passes the same
     * panel, and addButtonPanelAt detaches it from its old list panel.
     */
    public void drop(DropTargetDropEvent dtde, ActionButtonPanel targetPanel)
    {
        Transferable transferable = dtde.getTransferable();
        if (transferable != null)
        {
            try
            {
                // Only data of ActionButtonPanel.ACTION_BUTTON_FLAVOR is read. Other data ends in
                // UnsupportedFlavorException, which is printed and ignored, and nothing is added.
                Object transferData = transferable.getTransferData(ActionButtonPanel.ACTION_BUTTON_FLAVOR);

                if (transferData instanceof ActionButtonPanel)
                {
                    int action = dtde.getDropAction();
                    if ((DnDConstants.ACTION_COPY & action) != 0)
                    {
                        transferData = ((ActionButtonPanel)transferData).clone();
                    }

                    addButtonBefore( (ActionButtonPanel)transferData, targetPanel );
                }
            } catch (UnsupportedFlavorException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }

    private void addButtonBefore(ActionButtonPanel panel, ActionButtonPanel targetPanel )
    {
        int index = this.findIndex(targetPanel);
        if (index != -1)
        {
            this.addButtonPanelAt(panel, index);
        }
        else
        {
            this.addButtonPanel(panel);
        }
    }


    /**
     * DropTarget callback. It rejects panels that isAllowed refuses, clones the panel on a copy,
     * and places it at the slot findIndexAt computes from the drop point.
     */
    public void drop(DropTargetDropEvent dtde)
    {
        Transferable transferable = dtde.getTransferable();
        if (transferable != null)
        {
            try
            {
                Object transferData = transferable.getTransferData(ActionButtonPanel.ACTION_BUTTON_FLAVOR);

                if (transferData instanceof ActionButtonPanel)
                {

                    if (isAllowed((ActionButtonPanel)transferData) == false)
                    {
                        return;
                    }


                    int action = dtde.getDropAction();
                    if ((DnDConstants.ACTION_COPY & action) != 0)
                    {
                        transferData = ((ActionButtonPanel)transferData).clone();
                    }

                    Point location = dtde.getLocation();
                    int index = findIndexAt(location);
                    addButtonPanelAt((ActionButtonPanel)transferData, index);
                }
            } catch (UnsupportedFlavorException e)
            {
                e.printStackTrace();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }

    }


    /**
     * Decides whether a dragged panel may land here, from the kind of list panel it came from and
     * whether it is an account selection action. A null panel gives false. A panel with no drop
     * target, or whose drop target component is not an ActionToggleButtonPanel, is always allowed.
     */
    private boolean isAllowed(ActionButtonPanel actionButtonPanel)
    {
        boolean allowed = false;

        if (actionButtonPanel != null)
        {
            allowed = true;
            DropTarget dropTarget = actionButtonPanel.getDropTarget();
            if (dropTarget != null)
            {
                boolean isAccountAction = false;
                Component component = dropTarget.getComponent();
                if (component instanceof ActionToggleButtonPanel)
                {
                    ActionToggleButtonPanel sourceParentPanel = (ActionToggleButtonPanel)component;
                    isAccountAction = sourceParentPanel.isAccountSelectionAction();

                    ActionButtonListPanel parentPanel = sourceParentPanel.getParentPanel();

                    // From a CBAccountActionButtonListPanel, account actions may go to another
                    // account panel or to a plain panel, and other actions only to a
                    // CBActionButtonListPanel. The account-panel test runs first, so it wins if a
                    // panel matches both types.
                    if (parentPanel instanceof CBAccountActionButtonListPanel)
                    {
                        allowed = false; // Assume not allowed

                        if (this instanceof CBAccountActionButtonListPanel)
                        {
                            allowed = isAccountAction;
                        }
                        else if (this instanceof CBActionButtonListPanel)
                        {
                            allowed = !isAccountAction;
                        }
                        else if (this instanceof ActionButtonListPanel)
                        {
                            allowed = isAccountAction;
                        }
                    }
                    else // from other panel
                    {
                        // From any other list panel, account panels take only account actions, CB
                        // panels take only non-account ones, and every other panel takes anything.
                        if (this instanceof CBAccountActionButtonListPanel)
                        {
                            allowed = isAccountAction;
                        }
                        else if (this instanceof CBActionButtonListPanel)
                        {
                            allowed = !isAccountAction;
                        }
                    }
                }
            }
        }
        
        return allowed;
    }


    /**
     * Vertical lists always append. Horizontal lists are scanned left to right until the first
     * button whose x lies right of the drop point, and the index before it is returned. With
     * buttons at x = 0, 80 and 160: a drop at x = 100 stops at i = 2 and returns 1; a drop at x =
     * -5 returns -1, which addButtonPanelAt turns into 0; a drop at x = 200 returns 3 and appends.
     */
    protected int findIndexAt(Point location)
    {
        int index = buttonPanels.size();
        if (getOrientation() == BoxLayout.X_AXIS)
        {
            int currentButtonX = Integer.MIN_VALUE;

            for (int i = 0; i < buttonPanels.size() && location.x >= currentButtonX; i++)
            {
                ActionButtonPanel actionButtonPanel = buttonPanels.get(i);
                currentButtonX = actionButtonPanel.getX();
                if (location.x < currentButtonX)
                {
                    index = i - 1;
                }
            }
        }

        return index;
    }

    /**
     * Test harness that shows a vertical panel with two sample buttons in a 400 by 500 frame.
     * Dummy user data must exist first, because the constructor queries the master user for
     * features.
     */
    public static JFrame createDummyFrame()
    {
        JFrame frame = new JFrame();

        ActionButtonListPanel actionButtonListPanel = new ActionButtonListPanel(BoxLayout.Y_AXIS);
        ActionButtonPanel actionButtonPanel = new ActionButtonPanel("foo");
        actionButtonListPanel.addButtonPanel(actionButtonPanel);

        ActionButtonPanel actionButtonPanel1 = new ActionButtonPanel("foo1", Color.black, new Color(0xFF8080));
        actionButtonListPanel.addButtonPanel(actionButtonPanel1);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(actionButtonListPanel, BorderLayout.CENTER);
        frame.setSize(400, 500);
        frame.setVisible(true);
        return frame;
    }

    /**
     * Horizontal variant with three buttons and a red outline. It accepts OrderAction, so its
     * popup shows the sync item.
     */
    public static JFrame createHorizontalDummyFrame()
    {
        JFrame frame = new JFrame();

        ActionButtonListPanel actionButtonListPanel = new ActionButtonListPanel(BoxLayout.X_AXIS);
        actionButtonListPanel.setBorder(new LineBorder(Color.red));

        ActionButtonPanel actionButtonPanel = new ActionButtonPanel("foo");
        actionButtonListPanel.addButtonPanel(actionButtonPanel);

        ActionButtonPanel actionButtonPanel1 = new ActionButtonPanel("foo1", Color.black, new Color(0xFF8080));
        actionButtonListPanel.addButtonPanel(actionButtonPanel1);

        ActionButtonPanel actionButtonPanel2 = new ActionButtonPanel("you are really fubar'ed", Color.black, new Color(0xFF8080));
        actionButtonListPanel.addButtonPanel(actionButtonPanel2);

        actionButtonListPanel.addButtonType(OrderAction.class);

        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(actionButtonListPanel, BorderLayout.NORTH);

        frame.setSize(400, 500);
        frame.setVisible(true);
        return frame;
    }

    /**
     * The listener checks for the popup trigger on both press and release, because platforms
     * differ in which mouse event carries it. An event already consumed elsewhere is ignored, and
     * an event it handles is consumed.
     */
    class PopupMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent me)
        {
            showPopup(me);
        }

        public void mouseReleased(MouseEvent me)
        {
            showPopup(me);
        }

        private void showPopup(MouseEvent me)
        {
            if ((showPopupMenu == true) && me.isPopupTrigger() && (popupMenu != null) && !me.isConsumed())
            {
                JPopupMenu popup = popupMenu;
                // In edit-locked mode the shared toolbar popup replaces this panel's menu and
                // adjustPopmenu is skipped. A popup with no items is never shown.
                if (ActionButtonListPanel.this.isEditLocked())
                {
                    popup = ToolBar.getEditLockedPopupMenu();    
                }
                else
                {
                    adjustPopmenu();
                }     
                
                if (popup != null && popup.getComponentCount() > 0)
                {     
                    popup.show(me.getComponent(), me.getX(), me.getY());
                }
                me.consume();
            }
        }
    }

    /**
     * Shows the sync item only when some accepted type is assignable to OrderAction, the same test
     * that needsOEConnection makes.
     */
    protected void adjustPopmenu()
    {
        boolean wantSyncMI = false;
        for (Class<?> buttonType : buttonTypesAccepted)
        {
            if (OrderAction.class.isAssignableFrom(buttonType))
            {
                wantSyncMI = true;
                break;
            }
        }

        syncMI.setVisible(wantSyncMI);
    }

    protected boolean needsOEConnection()
    {
        boolean needsOE = false;

        for (Class<?> buttonType : buttonTypesAccepted)
        {
            if (OrderAction.class.isAssignableFrom(buttonType))
            {
                needsOE = true;
                break;
            }
        }

        return needsOE;
    }

    /**
     * Each call builds a fresh definition with no current name and no confirmation. The definition
     * shares the live accepted-types list and the current action support.
     */
    protected ActionButtonDefinition getActionButtonDefinition()
    {
        ActionButtonDefinition actionDef = new ActionButtonDefinition();

        actionDef.setCurrentName(null);
        actionDef.setRequireConfirm(false);
        actionDef.setActionTypesAccepted(buttonTypesAccepted);
        actionDef.setActionsSupported(neoActionSupport);

        return actionDef;
    }

    /**
     * Opens the definition dialog and adds the resulting button. When an accepted type needs OE, a
     * synchronous login must succeed first, or nothing happens. With duplicates disallowed, a name
     * already in buttonList is silently dropped; a new name is recorded before the button is
     * built.
     */
    public void doAddNewButton()
    {
        boolean needsOEConnection = needsOEConnection();
        boolean loggedOn = false;

        if (needsOEConnection)
        {
                loggedOn = OEAuthenticator.synchronousLogin(this);
        }

        if ((loggedOn == true) || (needsOEConnection == false))
        {
            // In edit mode the dialog is owned by editParent rather than by this panel.
            Container parent = isEditMode() ? editParent : this;
            ActionButtonDefinition actionDef = getActionButtonDefinition();
            ActionButtonDefinitionDialog actionButtonDefinitionDialog = new ActionButtonDefinitionDialog(parent, actionDef);
            if (actionButtonDefinitionDialog.getOkButtonClicked())
            {
                String buttonName = actionButtonDefinitionDialog.getButtonName();
                if (allowDuplicateNames)
                {
                    addButton(buttonName, actionButtonDefinitionDialog);
                }
                else
                {
                    if (!buttonList.contains(buttonName))
                    {

                        buttonList.add(buttonName);
                        addButton(buttonName, actionButtonDefinitionDialog);
                    }
                }
            }
        }
    }

    /**
     * Chooses the panel kind from the dialog: a list button, a toggle button for a single filter
     * action, or a plain button when the actions do not mix filters with others. Mixed selections
     * have already shown their error inside isMixedToggleActions, so nothing more happens for
     * them.
     */
    private void addButton(String buttonName, ActionButtonDefinitionDialog actionButtonDefinitionDialog)
    {
        if (actionButtonDefinitionDialog.getIsActionButtonList())
        {
            ActionListButtonPanel actionButtonList = new ActionListButtonPanel(actionButtonDefinitionDialog, isTradeManager);
            addButtonPanel(actionButtonList);
            enableButtons();
        }
        else
        {
            Color foregroundColor = actionButtonDefinitionDialog.getButtonForeground();
            Color backgroundColor = actionButtonDefinitionDialog.getButtonBackground();
            Object[] actions = actionButtonDefinitionDialog.getSelectedActions();
            String originalPct = actionButtonDefinitionDialog.getOriginalPct();
            String trueUpPct = actionButtonDefinitionDialog.getTrueUpPct();
            String leavesPct = actionButtonDefinitionDialog.getLeavesPct();

                if (isToggleAction(actions))
                {
                    ActionToggleButtonPanel newActionToggleButton = new ActionToggleButtonPanel(buttonName, foregroundColor, backgroundColor);
                    boolean success = newActionToggleButton.setNeoActions(actions);

                    if (success)
                    {
                        // The static type here is ActionToggleButtonPanel, so this uses the toggle
                        // overload of addButtonPanel, which adds no lock-on-click listener.
                        addButtonPanel(newActionToggleButton);
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(View.getParentILFrame(this).getFrame(), ACTION_NOT_FOUND_ERROR);
                    }

                }
                else if (!isMixedToggleActions(actions))
                {
                    ActionButtonPanel newActionButton;
                        // Trade manager buttons start disabled and take the size, price and route
                        // switches plus three percentage strings from the dialog. Other buttons
                        // take the leveling and confirm flags.
                        if (isTradeManager)
                        {
                            newActionButton = new CBActionButtonPanel(buttonName, foregroundColor, backgroundColor);
                            newActionButton.disableButton();
                            ((CBActionButtonPanel)newActionButton).setSizeEnabled(actionButtonDefinitionDialog.getSizeEnabled());
                            ((CBActionButtonPanel)newActionButton).setPriceEnabled(actionButtonDefinitionDialog.getPriceEnabled());
                            ((CBActionButtonPanel)newActionButton).setRouteEnabled(actionButtonDefinitionDialog.getRouteEnabled());
                            ((CBActionButtonPanel)newActionButton).setOriginalPct(originalPct);
                            ((CBActionButtonPanel)newActionButton).setTrueUpPct(trueUpPct);
                            ((CBActionButtonPanel)newActionButton).setLeavesPct(leavesPct);
                        }
                        else
                        {
                            newActionButton = new ActionButtonPanel(buttonName, foregroundColor, backgroundColor);
                            newActionButton.setLevelingEnabled(actionButtonDefinitionDialog.isLevelingEnabled());
                            newActionButton.setConfirmRequired(actionButtonDefinitionDialog.isConfirmRequired());
                        }

                    boolean success = newActionButton.setNeoActions(actions);
                    if (success)
                    {
                        addButtonPanel(newActionButton);
                        enableButtons();

                        // addButtonPanel posts this event itself only when order slicing is
                        // enabled, so for plain buttons it is posted once in either case.
                        if (!isOrderSlicingEnabled())
                        {
                            ActionButtonListPanelChangedEvent buttonAddedEvent = new ActionButtonListPanelChangedEvent(this, 2);
                            EventRegistry.postEvent("ActionButtonListPanelChangedEvent", buttonAddedEvent);
                        }
              
                    }
                    else
                    {
                        JOptionPane.showMessageDialog(View.getParentILFrame(this).getFrame(), ACTION_NOT_FOUND_ERROR);
                    }
                }
        }
    }

    /**
     * True only for exactly one description whose NeoAction plugin is a ToggleActionTag. Zero
     * entries, or more than one, give false.
     */
    private boolean isToggleAction(Object[] neoActionDescriptions)
    {
        boolean retBool = true;

        if (neoActionDescriptions.length == 1)
        {
            NeoPluginDescription description = (NeoPluginDescription)neoActionDescriptions[0];
            NeoPlugin action = description.getPlugin(NeoAction.class);
            if (!(action instanceof ToggleActionTag))
            {
                retBool = false;
            }
        }
        else
        {
            retBool = false;
        }

        return retBool;
    }

    /**
     * Reports an error dialog and returns true when more than one filter (ToggleActionTag) action
     * is present, or when filter and non-filter actions are mixed in any order. Entries that are not
     * NeoPluginDescription are ignored.
     */
    private boolean isMixedToggleActions(Object[] neoActionDescriptions)
    {
        int filterCount = 0;
        boolean filterActionFound = false;
        boolean otherActionFound = false;
        boolean retBool = false;

        // Examples: [filter, order] fails at the order entry, [order, filter] fails at the filter
        // entry, and [filter, filter] fails at the second filter. Each case shows its own message
        // and stops the scan.
        for (int i = 0; i < neoActionDescriptions.length; i++)
        {
            if (neoActionDescriptions[i] instanceof NeoPluginDescription)
            {
                NeoPluginDescription description = (NeoPluginDescription)neoActionDescriptions[i];
                NeoPlugin action = description.getPlugin(NeoAction.class);

                if (action instanceof ToggleActionTag)
                {
                    filterActionFound = true;

                    // Allow only 1 filter action
                    if (++filterCount > 1)
                    {
                        JOptionPane.showMessageDialog(null, "Only one filter allowed per button", "Error", JOptionPane.ERROR_MESSAGE);
                        retBool = true;
                        break;
                    }
                    else if (otherActionFound)
                    {
                        JOptionPane.showMessageDialog(null, "Cannot mix filter actions with other action types", "Error", JOptionPane.ERROR_MESSAGE);
                        retBool = true;
                        break;
                    }
                }
                else if (!(action instanceof ToggleActionTag))
                {
                    otherActionFound = true;
                    if (filterActionFound && otherActionFound)
                    {
                        JOptionPane.showMessageDialog(null, "Cannot mix filter actions with other action types", "Error", JOptionPane.ERROR_MESSAGE);
                        retBool = true;
                        break;
                    }
                }
            }
        }

        return retBool;
    }

    /**
     * Commands are the localized menu texts, so matching follows the bundle strings rather than
     * fixed identifiers. The order-slicing item is matched by source because its label switches
     * between Show and Hide, and it posts an ActionButtonListPanelChangedEvent with code 1.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        if (SETUP_MENU_ITEM.equals(command))
        {
            doAddNewButton();
        }
        else if (LOCK_BUTTONS_ITEM.equals(command))
        {
            toggleLockButtons();
        }
        else if (SYNC_WITH_ORDER_LIBRARIES.equals(command))
        {
            ActionSynchronizerUI.synchronizeWithOrderLibraries(this, NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser()), UserData.getMasterUser());
        }
        else if ((isOrderSlicingEnabled()) && (e.getSource() == showOrderSlicingChoicesMI))
        {
            ActionButtonListPanelChangedEvent menuChangedEvent = new ActionButtonListPanelChangedEvent(this, 1);
            EventRegistry.postEvent("ActionButtonListPanelChangedEvent", menuChangedEvent);
        }
        else if (DESTINATION_SWAPPABLE_MENU_ITEM.equals(command))
        {
            displaySwappableDialog(SWAPPABLE_TYPE_DESTINATION, destinationSwapListNormal, destinationSwapListChange);
        }
        else if (ACCOUNT_SWAPPABLE_MENU_ITEM.equals(command))
        {
            displaySwappableDialog(SWAPPABLE_TYPE_ACCOUNT, accountSwapListNormal, accountSwapListChange);
        }
        else if (SYMBOL_SWAPPABLE_MENU_ITEM.equals(command))
        {
            displaySwappableDialog(SWAPPABLE_TYPE_SYMBOL, symbolSwapListNormal, symbolSwapListChange);
        }
        else if (SAVE_AS.equals(command))
        {
            displaySaveAsDialog();
        }
    }

    private void displaySaveAsDialog()
    {
        View view = View.getFirstParentView(this);
        ABSaveAsDialog dialog = new ABSaveAsDialog(view, this);
        dialog.setVisible(true);
    }

    /**
     * Passes empty lists to the dialog when none exist yet. On OK, both lists for that type are
     * replaced by the dialog's results, and setVisible(true) then applies the saved key again so
     * the shown buttons follow the new lists. On cancel nothing changes.
     */
    private void displaySwappableDialog(int swapType, ActionSwappableList normalSource, ActionSwappableList changeSource)
    {
        View view = View.getFirstParentView(this);

        ActionSwappableSetupDialog dialog = new ActionSwappableSetupDialog(view, Dialog.ModalityType.APPLICATION_MODAL, swapType, (normalSource != null) ? normalSource : new ActionSwappableList(),
                                                                           (changeSource != null) ? changeSource : new ActionSwappableList());

        if (dialog.getOkButtonClicked())
        {
            switch (swapType)
            {
                case SWAPPABLE_TYPE_DESTINATION:
                    destinationSwapListNormal = dialog.getSwappableDataSourceNormal();
                    destinationSwapListChange = dialog.getSwappableDataSourceChange();
                    break;
                case SWAPPABLE_TYPE_ACCOUNT:
                    accountSwapListNormal = dialog.getSwappableDataSourceNormal();
                    accountSwapListChange = dialog.getSwappableDataSourceChange();
                    break;
                case SWAPPABLE_TYPE_SYMBOL:
                    symbolSwapListNormal = dialog.getSwappableDataSourceNormal();
                    symbolSwapListChange = dialog.getSwappableDataSourceChange();
                    break;
                default:
                    break;
            }

            setVisible(true);
        }
    }

    /**
     * Returns a new list that keeps only the UIDs still present in settings collection 32. Keys
     * whose UIDs are all gone stay, with an empty list. If the collection is null or the input is
     * empty, the result is empty. A null input gives null.
     */
    private ActionSwappableList removeDeletedToolbars(ActionSwappableList acsList)
    {
        if (acsList == null)
        {
            return null;
        }

        ActionSwappableList tempacsList = new ActionSwappableList();
        
        DataSource userData = UserData.getMasterUser();
        SettingsCollection toolbars = userData.getSettingsCollection(32);
        
        if (toolbars != null)
        {
            List<String> names = Arrays.asList(toolbars.getSettingNames());
            
            Set<String> acsKeys = acsList.getKeySet();           
            if (acsKeys.size() > 0)
            {
                tempacsList.clear();
                
                for(String key : acsKeys)
                {
                    List<String> acsUIDs = acsList.getUIDList(key);
                    
                    ArrayList<String> tempUIDs = new ArrayList<String>();
                    
                    // Example: a key K mapped to [u1, u2], where only u1 is still in the
                    // collection, becomes K mapped to [u1].
                    for (String asUID : acsUIDs)
                    {
                        if (names.contains(asUID))
                        {
                            tempUIDs.add(asUID);
                        }
                    }
                    
                    tempacsList.addUIDs(key, tempUIDs);
                }
            }
        }

        return tempacsList;
    }
    
    /**
     * Prunes all six lists, with null lists staying null, then calls setVisible(true) so the
     * current swappable key is reloaded from the pruned lists.
     */
    public void removeDeletedToolbarsFromPanel()
    {
        accountSwapListNormal = removeDeletedToolbars(accountSwapListNormal);
        accountSwapListChange = removeDeletedToolbars(accountSwapListChange);
                       
        destinationSwapListNormal = removeDeletedToolbars(destinationSwapListNormal);
        destinationSwapListChange = removeDeletedToolbars(destinationSwapListChange);
        
        symbolSwapListNormal = removeDeletedToolbars(symbolSwapListNormal);
        symbolSwapListChange = removeDeletedToolbars(symbolSwapListChange);
        
        setVisible(true);
    }

    protected void toggleLockButtons()
    {
        setButtonsLocked(!buttonsLocked);
    }

    public boolean isButtonsLocked()
    {
        return buttonsLocked;
    }

    /**
     * Keeps the lock check box in step and pushes the state to every panel. lockButtonsMI must
     * exist, so this cannot run before setupPopupMenu.
     */
    public void setButtonsLocked(boolean buttonsLocked)
    {
        this.buttonsLocked = buttonsLocked;
        lockButtonsMI.setState(this.buttonsLocked);
        for (ActionButtonPanel buttonPanel : buttonPanels)
        {
            buttonPanel.setButtonLocked(buttonsLocked);
        }
    }

    private void initButtonsLockedState()
    {
        // This should always default to true.
        buttonsLocked = true;
    }

    /**
     * Sizes the panel from the buttons' minimum sizes rather than from the layout. With no
     * buttons, it uses the slicing combo box's size if the combo box is shown, and 50 by 50
     * otherwise.
     */
    public Dimension getPreferredSize()
    {
        Dimension returnDim = null;

        Dimension buttonDim = null;
        if (buttonPanels.size() == 0)
        {
            if (isOrderSlicingEnabled() && (showOrderSlicingChoices) && (orderSlicingChoicesCB != null))
            {
                returnDim = orderSlicingChoicesCB.getPreferredSize();
            }
            else
            {
                returnDim = new Dimension(50, 50);
            }
        }
        else if (orientation == BoxLayout.X_AXIS)
        {
            // Horizontal: the widths add up and the tallest button sets the height, plus 2, plus
            // the scrollbar's height when the bar shows. Buttons of 60x20 and 80x24 give 140 by 26
            // without a scrollbar.
            int buttonWidth = 0;
            int buttonHeight = 0;

            for (int i = 0; i < buttonPanels.size(); i++)
            {
                Object buttonObject = buttonPanels.get(i);
                if (buttonObject instanceof ActionButtonPanel)
                {
                    ActionButtonPanel actionButton = (ActionButtonPanel)buttonObject;
                    buttonDim = actionButton.getMinimumSize();
                } else if (buttonObject instanceof ActionToggleButtonPanel)
                {
                    ActionToggleButtonPanel actionButton = (ActionToggleButtonPanel)buttonObject;
                    buttonDim = actionButton.getMinimumSize();
                }

                buttonWidth += buttonDim.width;

                buttonHeight = Math.max(buttonHeight, buttonDim.height);
            }

            // small extra height around the buttons
            buttonHeight += 2;

            JScrollBar scrollBar = scrollPane.getHorizontalScrollBar();
            if (scrollBar.isVisible())
            {
                buttonHeight += scrollBar.getPreferredSize().getHeight();
            }

            returnDim = new Dimension(buttonWidth, buttonHeight);
        }
        else
        {
            // Vertical: the widest button, or the shown combo box if it is wider, sets the width,
            // plus the scrollbar width when visible, and the heights add up. Buttons of 60x20 and
            // 80x24 give 80 by 44.
            int buttonWidth = 0;
            int buttonHeight = 0;
            for (int i = 0; i < buttonPanels.size(); i++)
            {
                Object buttonObject = buttonPanels.get(i);
                if (buttonObject instanceof ActionButtonPanel)
                {
                    ActionButtonPanel actionButton = (ActionButtonPanel)buttonObject;
                    buttonDim = actionButton.getMinimumSize();
                } else if (buttonObject instanceof ActionToggleButtonPanel)
                {
                    ActionToggleButtonPanel actionButton = (ActionToggleButtonPanel)buttonObject;
                    buttonDim = actionButton.getMinimumSize();
                }

                buttonWidth = Math.max(buttonWidth, buttonDim.width);

                buttonHeight += buttonDim.height;
            }
            
            if (isOrderSlicingEnabled() && (showOrderSlicingChoices) && (orderSlicingChoicesCB != null))
            {
                Dimension cbPref = orderSlicingChoicesCB.getPreferredSize();
                buttonWidth = Math.max(buttonWidth, cbPref.width);
            }

            JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
            if (scrollBar.isVisible())
            {
                buttonWidth += scrollBar.getPreferredSize().getWidth();
            }

            returnDim = new Dimension(buttonWidth, buttonHeight);
        }

        return returnDim;
    }

    /**
     * Remembers the name and settings for later switches back to basic mode, and rebuilds all six
     * swappable lists from the name-prefixed keys. In basic mode the buttons are then appended to
     * any already present. In a swappable mode the current type is forced to reload instead.
     */
    public void loadLayout(String name, SettingsData layout)
    {
        defaultLayoutName = name;
        defaultSettingsData = layout;

        destinationSwapListNormal = new ActionSwappableList(name + DESTINATION_SWAP_LID, layout);
        destinationSwapListChange = new ActionSwappableList(name + DESTINATION_SWAP_CHANGE_LID, layout);

        accountSwapListNormal = new ActionSwappableList(name + ACCOUNT_SWAP_LID, layout);
        accountSwapListChange = new ActionSwappableList(name + ACCOUNT_SWAP_CHANGE_LID, layout);

        symbolSwapListNormal = new ActionSwappableList(name + SYMBOL_SWAP_LID, layout);
        symbolSwapListChange = new ActionSwappableList(name + SYMBOL_SWAP_CHANGE_LID, layout);

        if (getSwappableType() == SWAPPABLE_TYPE_BASIC)
        {
            loadButtonLayout(name, layout);
        }
        else
        {
            setSwappableType(getSwappableType(), true);
        }
    }

    /**
     * Reads the count, then for each index builds the panel kind named under name + "ButtonType" +
     * i and lets the panel load from keys under name + i. A missing type key falls back to a plain
     * button, or to a disabled CBActionButtonPanel in trade manager mode. A NullPointerException
     * while loading is logged with its stack, and the panel is still added.
     */
    private void loadButtonLayout(String name, SettingsData layout)
    {
        int numberButtons = SettingsData.getLayoutInt(layout, name + NUMBER_BUTTONS_LID, 0);
        for (int i = 0; i < numberButtons; i++)
        {
            ActionButtonPanel actionButton = null;
            try
            {
                String buttonType = SettingsData.getLayout(layout, name + BUTTON_TYPE + i);

                if (buttonType != null)
                {
                    if (buttonType.equalsIgnoreCase(JTOGGLEBUTTON_TYPE))
                    {
                        actionButton = new ActionToggleButtonPanel();
                    }
                    else if (buttonType.equalsIgnoreCase(JLISTBUTTON_TYPE))
                    {
                        actionButton = new ActionListButtonPanel();
                        ((ActionListButtonPanel)actionButton).setIsTradeManager(isTradeManager);
                    }
                    else if (buttonType.equalsIgnoreCase(JBUTTON_TYPE))
                    {
                        if (isTradeManager)
                        {
                            actionButton = new CBActionButtonPanel();
                            actionButton.disableButton();
                        }
                        else
                        {
                            actionButton = new ActionButtonPanel();
                        }
                    }
                  
                }
                else
                {
                    if (isTradeManager)
                    {
                        actionButton = new CBActionButtonPanel();
                        actionButton.disableButton();
                    }
                    else
                    {
                        actionButton = new ActionButtonPanel();
                    }
                }

                actionButton.loadLayout(name + i, layout);
            } catch (NullPointerException e)
            {
                StringOut.println("ERROR: Can't load button layout: " + name + i + " possible cause: [malformed action] " + e);
                Util.printStack();
            }

            // The static type here is ActionButtonPanel, so every kind, toggles included, goes
            // through the general overload and gets its lock-on-click listener.
            addButtonPanel(actionButton);
            actionButton.finishLayoutSetup();
            
            // Check if account selection across accounts is disabled
            boolean isAcctSelectionDisabled = 
                    OESettingsData.getDefaults().getBooleanProperty(null, "preference.defaults.acctSelectionDisabled", false);
            
            // If so, and this button is not allowed on this panel, then disable the buttons
            if ((isAcctSelectionDisabled) && !isAllowed(actionButton))
            {
                disableButtons();
            }
            else
            {
                enableButtons();
            }
            // The enable check and this lock run inside the loop, so the enabled state of all
            // buttons follows the last button loaded, and every load leaves the panel locked.
            setButtonsLocked(true);

            if (!allowDuplicateNames)
            {
                // A LinkedHashMap keeps first-seen order but the last panel for each name. Names
                // A, B, A become [A (the third panel), B], and the first A panel is left out of
                // both the list and the container.
                LinkedHashMap<String, ActionButtonPanel> dupReduceButtonPanel = Maps.newLinkedHashMap();
                for (ActionButtonPanel abPanel : buttonPanels)
                {
                    dupReduceButtonPanel.put(abPanel.getName(), abPanel);
                    String buttonName = abPanel.getName();

                    if (!buttonList.contains(buttonName))
                    {
                        buttonList.add(buttonName);
                    }
                }

                // buttonPanels is rebuilt here, and the children of theButtonPanel are rebuilt in
                // the same order.
                for (ActionButtonPanel abPanel : buttonPanels)
                {
                    theButtonPanel.remove(abPanel);
                }
                buttonPanels.clear();
                buttonPanels.addAll(dupReduceButtonPanel.values());
                int childOffset = (getOrientation() == BoxLayout.X_AXIS) ? 1 : 0;
                for (int j = 0; j < buttonPanels.size(); j++)
                {
                    theButtonPanel.add(buttonPanels.get(j), j + childOffset);
                }
            }
        }
    }

    /**
     * Writes all six swappable lists whenever they exist, but writes buttons only in basic mode,
     * since in swappable modes the buttons come from those lists. Subclass checks come before the
     * ActionButtonPanel check because toggle and list panels are also ActionButtonPanels and would
     * otherwise be saved as plain buttons. The lock flag is rewritten under one key for each
     * button.
     */
    public void saveLayout(String name, SettingsData layout)
    {
        if (destinationSwapListNormal != null)
        {
            destinationSwapListNormal.saveLayout(name + DESTINATION_SWAP_LID, layout);
        }

        if (destinationSwapListChange != null)
        {
            destinationSwapListChange.saveLayout(name + DESTINATION_SWAP_CHANGE_LID, layout);
        }

        if (accountSwapListNormal != null)
        {
            accountSwapListNormal.saveLayout(name + ACCOUNT_SWAP_LID, layout);
        }

        if (accountSwapListChange != null)
        {
            accountSwapListChange.saveLayout(name + ACCOUNT_SWAP_CHANGE_LID, layout);
        }

        if (symbolSwapListNormal != null)
        {
            symbolSwapListNormal.saveLayout(name + SYMBOL_SWAP_LID, layout);
        }

        if (symbolSwapListChange != null)
        {
            symbolSwapListChange.saveLayout(name + SYMBOL_SWAP_CHANGE_LID, layout);
        }

        if (getSwappableType() == SWAPPABLE_TYPE_BASIC)
        {
            int numberButtons = buttonPanels.size();

            layout.putInt(name + NUMBER_BUTTONS_LID, numberButtons);
            for (int i = 0; i < numberButtons; i++)
            {
                ActionButtonPanel actionButton = null;
                Object buttonObject = buttonPanels.get(i);
                if (buttonObject instanceof ActionToggleButtonPanel)
                {
                    actionButton = (ActionToggleButtonPanel)buttonObject;
                    layout.put(name + BUTTON_TYPE + i, JTOGGLEBUTTON_TYPE);
                }
                else if (buttonObject instanceof ActionListButtonPanel)
                {
                    actionButton = (ActionListButtonPanel)buttonObject;
                    layout.put(name + BUTTON_TYPE + i, JLISTBUTTON_TYPE);
                }
                else if (buttonObject instanceof ActionButtonPanel)
                {
                    actionButton = (ActionButtonPanel)buttonObject;
                    layout.put(name + BUTTON_TYPE + i, JBUTTON_TYPE);
                }

                layout.putBoolean(name + PANEL_LOCKED_LID, isButtonsLocked());
                actionButton.saveLayout(name + i, layout);
            }
        }
    }

    /**
     * Demo entry point. It tries the Windows look and feel and ignores any failure, creates dummy
     * user data, then opens both sample frames.
     */
    public static void main(String args[])
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e)
        {
        }

        initUserData();
        JToolBar tb = new JToolBar();
        tb.add(new JButton("fu"));


        ActionButtonListPanel.createDummyFrame();
        ActionButtonListPanel.createHorizontalDummyFrame();
    }

    public static boolean initUserData()
    {
        UserData.createDummyUserData();
        return true;
    }

    /**
     * Overrides the component font to record it and push it to every panel. The null check covers
     * a call that arrives while the superclass constructor runs, before buttonPanels is
     * initialised.
     */
    public void setFont(Font inFont)
    {
        currentFont = inFont;

        for (int i = 0; (buttonPanels != null) && i < buttonPanels.size(); i++)
        {
            ActionButtonPanel actionButton = buttonPanels.get(i);
            actionButton.setFont(inFont);
        }

        invalidate();
        validate();
    }
    
    public void setListButtonFont(Font inFont)
    {
        currentListFont = inFont;

        for (int i = 0; (buttonPanels != null) && i < buttonPanels.size(); i++)
        {
            ActionButtonPanel actionButton = buttonPanels.get(i);
            if (actionButton instanceof ActionListButtonPanel)
            {
                ((ActionListButtonPanel)actionButton).setListButtonFont(inFont);
            }
        }

        invalidate();
        validate();
    }

    /**
     * Returns the recorded font rather than the component's own, so it reflects the last setFont
     * call.
     */
    public Font getFont()
    {
        return currentFont;
    }
    
    public Font getListButtonFont()
    {
        return currentListFont;
    }
    
    public boolean isShowOrderSlicingChoices()
    {
        return showOrderSlicingChoices;
    }

    /**
     * The menu label follows whether choices are shown anywhere, not only here, while this panel's
     * combo box visibility follows the first argument. Nothing happens unless slicing is enabled
     * and the combo box exists.
     */
    public void setShowOrderSlicingChoices(boolean showOrderSlicingChoices,
            boolean showingOrderSlicingChoicesSomewhere)
    {
        if (isOrderSlicingEnabled() && (orderSlicingChoicesCB != null))
        {
            if (showingOrderSlicingChoicesSomewhere)
            {
                showOrderSlicingChoicesMI.setText(HIDE_ORDER_SLICING_CHOICES_MENU_ITEM);
            }
            else
            {
                showOrderSlicingChoicesMI.setText(SHOW_ORDER_SLICING_CHOICES_MENU_ITEM);
            }
            
            this.showOrderSlicingChoices = showOrderSlicingChoices;
            orderSlicingChoicesCB.setVisible(showOrderSlicingChoices);
            revalidatePanels();
        } 
    }
    
    
    /**
     * Replaces the items with the non-null choices and selects currentChoice. The listener stays
     * attached only while the combo box is visible. addComboBoxListener removes it first, so
     * repeated fills never register it twice.
     */
    public void fillOrderSlicingChoices(String[] choices, String currentChoice, ActionListener actionListener)
    {
        if (isOrderSlicingEnabled() && (orderSlicingChoicesCB != null))
        {
            orderSlicingChoicesCB.removeAllItems();
            
            for(int i = 0; i < choices.length; i++)
            {
                if (choices[i] != null)
                {
                    orderSlicingChoicesCB.addItem(choices[i]);
                }
            }
            
            orderSlicingChoicesCB.setSelectedItem(currentChoice);
            
            if (orderSlicingChoicesCB.isVisible())
            {
                addComboBoxListener(orderSlicingChoicesCB, actionListener);
            }
            else
            {
                removeComboBoxListener(orderSlicingChoicesCB, actionListener);
            }
        } 
    }
    
    /**
     * Compares by identity and removes every registration of that exact listener.
     */
    private void removeComboBoxListener(final JComboBox comboBox, final ActionListener actionListener)
    {
        ActionListener[] actionListeners = comboBox.getActionListeners();
        for (int i = 0; i < actionListeners.length; i++)
        {
            ActionListener listener = actionListeners[i];

            if (listener == actionListener)
            {
                comboBox.removeActionListener(listener);
            }
        }
    }

    private void addComboBoxListener(final JComboBox comboBox, final ActionListener actionListener)
    {
        removeComboBoxListener(comboBox, actionListener);
        
        comboBox.addActionListener(actionListener);
    }
    public int getEnabledMask()
    {
        return enabledMask;
    }

    public void setEnabledMask(int enabledMask)
    {
        this.enabledMask = enabledMask;
    }

    public boolean isFilterEnabled()
    {
        return (enabledMask & FILTER_ENABLED) != 0;
    }

    public void setFilterEnabled(boolean filterEnabled)
    {
        if (filterEnabled)
        {
            this.enabledMask |= FILTER_ENABLED;
        }
        else
        {
            this.enabledMask &= ~FILTER_ENABLED;
        }
    }

    public boolean isOEEnabled()
    {
        return (enabledMask & OE_ENABLED) != 0;
    }

    public void setOEEnabled(boolean oeEnabled)
    {
        if (oeEnabled)
        {
            this.enabledMask  |= OE_ENABLED;
        }
        else
        {
            this.enabledMask &= ~OE_ENABLED;

        }
    }

    /**
     * Needs both the master user's feature 28 and the ORDERSLICING bit. With mask 0x04 and the
     * feature off, the result is false.
     */
    public boolean isOrderSlicingEnabled()
    {
        boolean isEnabled = false;

        if (UserData.getMasterUser().isFeatureEnabled(28))
        {
            isEnabled = (enabledMask & ORDERSLICING_ENABLED) != 0;
        }

        return isEnabled;
    }

    /**
     * Only changes the mask. The combo box and its menu item are created during construction, so
     * enabling this later does not create them, and their uses check for that.
     */
    public void setOrderSlicingEnabled(boolean orderSlicingEnabled)
    {
        if (orderSlicingEnabled)
        {
            this.enabledMask |= ORDERSLICING_ENABLED;
        } else
        {
            this.enabledMask &= ~ORDERSLICING_ENABLED;
        }
    }

    /**
     * Passes the helper to each current panel only; panels added later do not receive it.
     */
    public void addHelperPlugin(Object helperKey, NeoPlugin helperPlugin)
    {
        for (int i = 0; i < buttonPanels.size(); i++)
        {
            ActionButtonPanel buttonPanel = buttonPanels.get(i);
            if (buttonPanel != null)
            {
                buttonPanel.addHelperPlugin(helperKey, helperPlugin);
            }
        }
    }

    public void setPanelBackground(Color color)
    {
        theButtonPanel.setBackground(color);

        for (int i = 0; i < buttonPanels.size(); i++)
        {
            ActionButtonPanel actionButtonPanel = buttonPanels.get(i);
            actionButtonPanel.setPanelBackground(color);
        }
    }

    /**
     * A non-null support replaces the accepted types with its category classes, and the list may
     * end up empty. A null support only clears the reference and keeps the old types.
     */
    public void setNeoActionSupport(NeoActionSupport support)
    {
        neoActionSupport = support;

        if (support != null)
        {
            clearAcceptedButtonTypes();
            Collection<Class<?>> categoryTypes = support.getSupportedCategoryClasses();
            if ((categoryTypes != null) && (categoryTypes.size() > 0))
            {
                buttonTypesAccepted.addAll(categoryTypes);
            }
        }
    }

    /**
     * Appends without checking for duplicates.
     */
    public void addButtonType(Class<?> buttonTypeClass)
    {
        buttonTypesAccepted.add(buttonTypeClass);
    }

    public List<Class<?>> getButtonTypesAccepted()
    {
        return buttonTypesAccepted;
    }

    public void clearAcceptedButtonTypes()
    {
        buttonTypesAccepted.clear();
    }

    public void enableButtons()
    {
        for (ActionButtonPanel actionButton : buttonPanels)
        {
            actionButton.enableButton();
        }
    }

    public void disableButtons()
    {
        for (ActionButtonPanel actionButton : buttonPanels)
        {
            actionButton.disableButton();
        }
    }

    /**
     * When true, button clicks leave locking to the parent, and this panel's click listener does
     * nothing.
     */
    public void setIsParentLocked(boolean parentLocked)
    {
        parentDoesLocking = parentLocked;
    }

    public void addPropertyChangeListenerToJLayer(PropertyChangeListener listener)
    {
        if (jlayer != null)
        {
            jlayer.addPropertyChangeListener(listener);
        }
    }

    /**
     * Ignored while there are no buttons, so an empty panel is never covered by the lock layer.
     */
    public void setLocked(boolean locked)
    {
        if (buttonPanels.size() <= 0)
        {
            return;
        }
        LayerUI ui = jlayer.getUI();
        if (ui instanceof LockedLayerUI)
        {
            ((LockedLayerUI)ui).setLocked(locked);
            jlayer.repaint();
        }
    }

    /**
     * Reads the layer's state and repaints the layer as a side effect. Returns false when the
     * layer UI is not a LockedLayerUI.
     */
    public boolean isLocked()
    {
        LayerUI ui = jlayer.getUI();
        if (ui instanceof LockedLayerUI)
        {
            boolean locked = ((LockedLayerUI)ui).isLocked();
            jlayer.repaint();

            return locked;
        }

        return false;
    }

    public void setLockedMethod(LockedLayerUI.SetLockInterfaceMethod setLocked)
    {
        lockedMethod = setLocked;
    }

    /**
     * Showing the panel applies the saved key again with force, so a swappable panel reloads its
     * buttons each time it becomes visible. Other methods call setVisible(true) for exactly this
     * refresh. Hiding changes nothing else.
     */
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        if ( visible )
        {
            switch (getSwappableType())
            {
                default:
                case SWAPPABLE_TYPE_BASIC:
                    break;
                case SWAPPABLE_TYPE_DESTINATION:
                    setSwappableDestination(savedSwapDestination, true);
                    break;
                case SWAPPABLE_TYPE_ACCOUNT:
                    setSwappableAccount(savedSwapAccount, true);
                    break;
                case SWAPPABLE_TYPE_SYMBOL:
                    setSwappableSymbol(savedSwapSymbol, true);
                    break;
            }
        }
    }

    /**
     * Switching mode swaps between the Normal and Change lists and forces a reload for the current
     * key. Setting the same mode again does nothing.
     */
    public void setSwappableChangeMode(boolean changeMode)
    {
        if (this.changeMode != changeMode)
        {
            this.changeMode = changeMode;

            switch (getSwappableType())
            {
                default:
                case SWAPPABLE_TYPE_BASIC:
                    break;
                case SWAPPABLE_TYPE_DESTINATION:
                    setSwappableDestination(savedSwapDestination, true);
                    break;
                case SWAPPABLE_TYPE_ACCOUNT:
                    setSwappableAccount(savedSwapAccount, true);
                    break;
                case SWAPPABLE_TYPE_SYMBOL:
                    setSwappableSymbol(savedSwapSymbol, true);
                    break;
            }
        }
    }

    public void setSwappableDestination(String destDisName)
    {
        setSwappableDestination(destDisName, false);
    }

    /**
     * Three cases. If another type is active, the name is only remembered for later. If this type
     * is active but the panel is hidden, nothing changes, not even the saved name. If it is active
     * and visible, the buttons reload unless no force is given and the name matches the saved one
     * ignoring case ("ABC" and "abc" match).
     */
    public void setSwappableDestination(String destDisName, boolean forceUpdate)
    {
        if (getSwappableType() == SWAPPABLE_TYPE_DESTINATION)
        {
            if (isVisible())
            {
                if (forceUpdate || (savedSwapDestination == null) || !savedSwapDestination.equalsIgnoreCase(destDisName))
                {
                    ActionSwappableList destList = changeMode ? destinationSwapListChange : destinationSwapListNormal;

                    // A missing list leaves both the current buttons and the saved name as they
                    // were.
                    if (destList != null)
                    {
                        List<String> barList = (destList != null) ? destList.getUIDList(destDisName) : null;
                        clearAllButtons();
                        loadButtonsFromUIDList(barList);
                        enableButtons();
                        savedSwapDestination = destDisName;
                    }
                }
            }
        }
        else
        {
            savedSwapDestination = destDisName;
        }
    }

    public void setSwappableAccount(String accountName)
    {
        setSwappableAccount(accountName, false);
    }

    /**
     * Same three cases as setSwappableDestination, keyed by account name and compared ignoring
     * case.
     */
    public void setSwappableAccount(String accountName, boolean forceUpdate)
    {
        if (getSwappableType() == SWAPPABLE_TYPE_ACCOUNT)
        {
            if (isVisible())
            {
                if (forceUpdate || (savedSwapAccount == null) || !savedSwapAccount.equalsIgnoreCase(accountName))
                {
                    ActionSwappableList accountList = changeMode ? accountSwapListChange : accountSwapListNormal;

                    if (accountList != null)
                    {
                        List<String> barList = (accountList != null) ? accountList.getUIDList(accountName) : null;
                        clearAllButtons();
                        loadButtonsFromUIDList(barList);
                        enableButtons();
                        savedSwapAccount = accountName;
                    }
                }
            }
        }
        else
        {
            savedSwapAccount = accountName;
        }
    }

    public void setSwappableSymbol(SymbolData symbolData)
    {
        setSwappableSymbol(symbolData, false);
    }

    /**
     * Same three cases, but symbols are compared by reference: an equal SymbolData held in a
     * different object still triggers a reload.
     */
    public void setSwappableSymbol(SymbolData symbolData, boolean forceUpdate)
    {
        if (getSwappableType() == SWAPPABLE_TYPE_SYMBOL)
        {
            if (isVisible())
            {
                if (forceUpdate || (savedSwapSymbol == null) || (savedSwapSymbol != symbolData))
                {
                    ActionSwappableList symbolList = changeMode ? symbolSwapListChange : symbolSwapListNormal;

                    if (symbolList != null)
                    {
                        List<String> barList = (symbolList != null) ? symbolList.getUIDList(symbolData) : null;
                        clearAllButtons();
                        loadButtonsFromUIDList(barList);
                        enableButtons();
                        savedSwapSymbol = symbolData;
                    }
                }
            }
        }
        else
        {
            savedSwapSymbol = symbolData;
        }
    }

    public void setEditParent(Container editParent)
    {
        this.editParent = editParent;
    }

    public void setShowPopupMenu(boolean showPopupMenu)
    {
        this.showPopupMenu = showPopupMenu;
    }

    public void setPreviewMode(boolean previewMode)
    {
        this.previewMode = previewMode;
    }

    public boolean isPreviewMode()
    {
        return previewMode;
    }

    public void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
    }

    public boolean isEmpty()
    {
        return buttonPanels.isEmpty();
    }

    public boolean isEditMode()
    {
        return editMode;
    }

    /**
     * Applies only to the panels present now.
     */
    public void setShowActionButtonPopupMenu(boolean showPopupMenu)
    {
        for (ActionButtonPanel actionButtonButton : buttonPanels)
        {
            if (actionButtonButton != null)
            {
                actionButtonButton.setShowPopupMenu(showPopupMenu);
            }
        }
    }

    /**
     * Template counterpart of saveLayout. It uses the same keys and the same subclass-first type
     * checks, written through TemplateBuilder.
     */
    public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout)
    {
        if (destinationSwapListNormal != null)
        {
            destinationSwapListNormal.saveTemplate(keyPrefix + DESTINATION_SWAP_LID, templateLayout);
        }

        if (destinationSwapListChange != null)
        {
            destinationSwapListChange.saveTemplate(keyPrefix + DESTINATION_SWAP_CHANGE_LID, templateLayout);
        }

        if (accountSwapListNormal != null)
        {
            accountSwapListNormal.saveTemplate(keyPrefix + ACCOUNT_SWAP_LID, templateLayout);
        }

        if (accountSwapListChange != null)
        {
            accountSwapListChange.saveTemplate(keyPrefix + ACCOUNT_SWAP_CHANGE_LID, templateLayout);
        }

        if (symbolSwapListNormal != null)
        {
            symbolSwapListNormal.saveTemplate(keyPrefix + SYMBOL_SWAP_LID, templateLayout);
        }

        if (symbolSwapListChange != null)
        {
            symbolSwapListChange.saveTemplate(keyPrefix + SYMBOL_SWAP_CHANGE_LID, templateLayout);
        }

        if (getSwappableType() == SWAPPABLE_TYPE_BASIC)
        {
            int numberButtons = buttonPanels.size();

            templateLayout.putInt(keyPrefix + NUMBER_BUTTONS_LID, numberButtons);

            for (int i = 0; i < numberButtons; i++)
            {
                ActionButtonPanel actionButton = null;
                Object buttonObject = buttonPanels.get(i);
                if (buttonObject instanceof ActionToggleButtonPanel)
                {
                    actionButton = (ActionToggleButtonPanel)buttonObject;
                    templateLayout.putString(keyPrefix + BUTTON_TYPE + i, JTOGGLEBUTTON_TYPE);
                }
                else if (buttonObject instanceof ActionListButtonPanel)
                {
                    actionButton = (ActionListButtonPanel)buttonObject;
                    templateLayout.putString(keyPrefix + BUTTON_TYPE + i, JLISTBUTTON_TYPE);
                }
                else if (buttonObject instanceof ActionButtonPanel)
                {
                    actionButton = (ActionButtonPanel)buttonObject;
                    templateLayout.putString(keyPrefix + BUTTON_TYPE + i, JBUTTON_TYPE);
                }

                templateLayout.putBoolean(keyPrefix + PANEL_LOCKED_LID, isButtonsLocked());
                actionButton.saveTemplate(keyPrefix + i, templateLayout);
            }
        }
    }

    /**
     * Reads the six lists for the given basket type. Only the name is remembered for basic mode.
     * defaultSettingsData keeps whatever loadLayout last stored, so a later switch to basic
     * reloads from that layout if one exists.
     */
    public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout)
    {
        defaultLayoutName = keyPrefix;

        destinationSwapListNormal = new ActionSwappableList(basketType, keyPrefix + DESTINATION_SWAP_LID, templateLayout);
        destinationSwapListChange = new ActionSwappableList(basketType, keyPrefix + DESTINATION_SWAP_CHANGE_LID, templateLayout);

        accountSwapListNormal = new ActionSwappableList(basketType, keyPrefix + ACCOUNT_SWAP_LID, templateLayout);
        accountSwapListChange = new ActionSwappableList(basketType, keyPrefix + ACCOUNT_SWAP_CHANGE_LID, templateLayout);

        symbolSwapListNormal = new ActionSwappableList(basketType, keyPrefix + SYMBOL_SWAP_LID, templateLayout);
        symbolSwapListChange = new ActionSwappableList(basketType, keyPrefix + SYMBOL_SWAP_CHANGE_LID, templateLayout);

        if (getSwappableType() == SWAPPABLE_TYPE_BASIC)
        {
            loadButtonTemplate(basketType, keyPrefix, templateLayout);
        }
        else
        {
            setSwappableType(getSwappableType(), true);
        }
    }

    /**
     * Mirrors loadButtonLayout using template reads, without the account-selection enable check.
     * Each button still ends up locked through setButtonsLocked(true).
     */
    private void loadButtonTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout)
    {
        int numberButtons = templateLayout.getInt(basketType, keyPrefix + NUMBER_BUTTONS_LID, 0);
        for (int i = 0; i < numberButtons; i++)
        {
            ActionButtonPanel actionButton = null;
            try
            {
                String buttonType = templateLayout.getString(basketType, keyPrefix + BUTTON_TYPE + i);

                if (buttonType != null)
                {
                    if (buttonType.equalsIgnoreCase(JTOGGLEBUTTON_TYPE))
                    {
                        actionButton = new ActionToggleButtonPanel();
                    }
                    else if (buttonType.equalsIgnoreCase(JLISTBUTTON_TYPE))
                    {
                        actionButton = new ActionListButtonPanel();
                        ((ActionListButtonPanel)actionButton).setIsTradeManager(isTradeManager);
                    }
                    else if (buttonType.equalsIgnoreCase(JBUTTON_TYPE))
                    {
                        if (isTradeManager)
                        {
                            actionButton = new CBActionButtonPanel();
                            actionButton.disableButton();
                        }
                        else
                        {
                            actionButton = new ActionButtonPanel();
                        }
                    }
                }
                else
                {
                    if (isTradeManager)
                    {
                        actionButton = new CBActionButtonPanel();
                        actionButton.disableButton();
                    }
                    else
                    {
                        actionButton = new ActionButtonPanel();
                    }
                }

                actionButton.loadTemplate(basketType, keyPrefix + i, templateLayout);
            }
            catch (NullPointerException e)
            {
                StringOut.println("ERROR: Can't load button layout: " + keyPrefix + i + " possible cause: [malformed action] " + e);
                Util.printStack();
            }

            addButtonPanel(actionButton);
            actionButton.finishLayoutSetup();
            setButtonsLocked(true);

            if (!allowDuplicateNames)
            {
                LinkedHashMap<String, ActionButtonPanel> dupReduceButtonPanel = Maps.newLinkedHashMap();
                for (ActionButtonPanel abPanel : buttonPanels)
                {
                    dupReduceButtonPanel.put(abPanel.getName(), abPanel);
                    String buttonName = abPanel.getName();

                    if (!buttonList.contains(buttonName))
                    {
                        buttonList.add(buttonName);
                    }
                }

                buttonPanels.clear();
                buttonPanels.addAll(dupReduceButtonPanel.values());
            }
        }
    }

    /**
     * Sets the component name of the inner button panel; setSwappableType changes it for each
     * mode.
     */
    public void setButtonPanelName(String panelName)
    {
        if (theButtonPanel != null)
        {
            theButtonPanel.setName(panelName);
        }
    }
}
