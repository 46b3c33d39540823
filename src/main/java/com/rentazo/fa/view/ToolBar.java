/*
 * Builds the tool strip at the top of a view in one of two modes, chosen in init by whether a
 * button factory was supplied. Without a factory, resource-defined tools become MenuInfo entries
 * that buildMenuList sorts and places either on mainPanel or in the extraOptionsMenu popup. With a
 * factory, buttons created by the factory and model are kept in buttonList, mirrored in
 * buttonPanel ahead of the trailing add button, and paged by updateButtonStartAt when they
 * overflow. That mode also routes cycle-window events into linked buttons, and saveLayout and
 * loadLayout persist buttons and edit-lock state under a caller-supplied name.
 */
package com.rentazo.fa.view;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.fa.resources.ToolBarBundle;
import com.rentazo.fa.view.alert.AlertMainView;
import com.rentazo.fa.view.autoroll.AutoRollExpiredFuturesUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.depthtrade.DepthTicketPluginsAction;
import com.rentazo.fa.view.depthtrade.DepthTicketView;
import com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton;
import com.rentazo.fa.view.future.spreads.FutureSpreadsView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFToolbarPanel;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.PluginsShowAction;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyTicketView;
import com.rentazo.fa.view.qw.LMEChooseWindow;
import com.rentazo.fa.view.qw.QWView;
import com.rentazo.fa.view.tb.NTBJCheckBoxMenuItem;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyModel;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.fa.view.toolbar.selection.LinkedSymbolPropertyButton;
import com.rentazo.fa.view.toolbar.selection.PropertyButtonAddHandler;
import com.rentazo.fa.view.toolbar.selection.ToolBarViewButtonFactory;
import com.rentazo.fa.view.tsgroup.TSGroupPropertyButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.FontUIResource;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXButton;

public class ToolBar extends LAFToolbarPanel implements ActionListener, TagConstants, LinkedComponent, KeyListener
{
	/**
	 * Read once when the class loads, so it cannot change at run time. Both checks pass only when
	 * the useButtonToolBars system property is present and set to true.
	 */
	private static boolean usePropertyButtonToolBars = System.getProperty("useButtonToolBars") != null && Boolean.getBoolean("useButtonToolBars");

	/**
	 * Suffixes appended to the layout name passed to saveLayout and loadLayout; for a name "qw"
	 * the count is stored under "qw.buttoncount" and the lock state under "qw.isEditLocked".
	 */
	public static final String TOOLBAR_LID = ".toolbar";
	private static final String NUMBER_BUTTONS_LID = ".buttoncount";
	private static final String IS_EDIT_LOCKED_STATE_LID = ".isEditLocked";
	public static final String MAIN_PANEL_ID = "main.content";
	public static final String BUTTON_PANEL_ID = "rightbutton.content";
	public static final String MENU_BUTTON_ID = "menu.expand.button";
	public static final String LOCK_TICKET_BUTTON_ID = "lock.ticket.button";
	public static final String EDIT_BUTTON_ID = "edit.button";
	public static final String HIDE_TOOLS_COMMAND = "HideTools";
	public static final String ADD_BUTTON_COMMAND = "AddButton";
	public static final String SHIFT_BUTTONS_LEFT_COMMAND = "shiftButtonsLeft";
	public static final String SHIFT_BUTTONS_RIGHT_COMMAND = "shiftButtonsRight";

    /**
     * Used to set use Property Buttons for ToolBar rather than normal button toolbar.
     *
     * Set -DuseButtonToolBars on vmargs
     *
     * @return true if property button toolbars are used
     */
    public static boolean usePropertyButtonToolBars()
    {
        // Returns the flag captured at class load; setSelectedButton also requires it before it
        // checks a symbol for expiry during auto-roll.
        return usePropertyButtonToolBars;
    }

	/**
	 * Icons are static and therefore shared by every toolbar instance; the constructor reloads all
	 * of them together whenever the configured toolbar icon height differs from the cached one.
	 */
	protected static ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);
	private static String folder = Util.getImageResourceFolder();
	private static String folderSVG = "SVG/";
	
	protected static Icon prefsIcon;
	protected static Icon lockTIcon;
	protected static Icon unlockTIcon;
	
	protected static Icon plusIcon;
	protected static Icon leftIcon;
	protected static Icon rightIcon;
	
	protected static Icon pluginIcon;
	protected static Icon editIcon;
	protected static Icon unEditIcon;

	protected static ResourceHandler defaultResourceHandler = Resource.getResource(ToolBarBundle.class);

	/**
	 * Horizontal gap in pixels added after each button when updateButtonStartAt and
	 * ensureSelectedButtonVisible total up widths; it matches the 2px gapx of the non-Nimbus
	 * MigLayout.
	 */
	private static final int BUTTON_GAPX = 2;

	/**
	 * Every component placed through add or buildMenuList is recorded here with its hide flag; the
	 * name and action-command lookups search this list rather than the panels.
	 */
	protected Vector<HideableComponent> allComponents = new Vector<HideableComponent>();
	/**
	 * Incremented for each entry added to allComponents and decremented when buildMenuList
	 * discards old popup entries.
	 */
	protected int numShowingComponents = 0;

    protected ToolBarViewButtonFactory buttonFactory;

    private AbstractPropertyModel propertyModel;

	protected final View parentView;

	protected ILFrame frame;

	protected ResourceHandler resourceHandler;

	/**
	 * Tool definitions gathered from resources or addMenuInfo; buildMenuList sorts this list and
	 * turns it into popup items or toolbar buttons.
	 */
	protected ArrayList<MenuInfo> menuList = new ArrayList<MenuInfo>();

	protected ToolBarButton extraOptionsButton;
	protected NeboToggleButton extraOptionsButtonL;
	protected NeboToggleButton editButtonL;
	protected JPopupMenu extraOptionsMenu;
	protected JPanel rightButtonPanel;

	private JPanel rightPanel = null;

	protected JPanel mainPanel; // contains all components
	protected JPanel contentPanel = null;
	private JPanel buttonPanel; // contains symbology buttons
    /**
     * Order here matches the order of the buttons in buttonPanel, where the add button always
     * stays last; addPropertyButton derives its insert position from that arrangement.
     */
    private final ArrayList<AbstractPropertyButton> buttonList = new ArrayList<AbstractPropertyButton>();

	/**
	 * Index in buttonList of the first button currently shown; updateButtonStartAt is the only
	 * place that assigns it.
	 */
	private int currentButtonStart = 0;
	protected NColoredButton addButton;
	private JPanel scrollPanel;
	private NColoredButton scrollButtonLeft;
	private NColoredButton scrollButtonRight;

	private NeboToggleButton lockToggleButton; // window layout lock/unlock button
	private LinkButton linkButton;             // cycle window links cycling to other windows

	/**
	 * Remembers the visibility the user asked for, separately from isVisible, so that doKeyEvent
	 * can show the toolbar temporarily and then restore this flag.
	 */
	private boolean wantToolBarVisible = true; // used to save true visibility value

	protected NTBMenuItem allocationEditMenuItem;

	protected boolean useOriginalLayout = false;

	protected JLabel companyLabel; // used for symbol look up tool

	/**
	 * One listener instance serves every setSymbol call; it removes itself from the portfolio
	 * after handling its first event.
	 */
	private final ToolBarSymbolChangedListener symInfoListener = new ToolBarSymbolChangedListener();

	private CycleWindowListener cycleWindowListener = null;

	/**
	 * A copy-on-write list lets a listener add or remove listeners while notifyCycleListeners is
	 * iterating without a concurrent-modification failure.
	 */
	private final List<SymbolTextFieldChangedListener> listeners = new CopyOnWriteArrayList<SymbolTextFieldChangedListener>();

	protected JPanel vSpacer;

	/**
	 * Defaults only; the main constructor replaces both sizes using the configured toolbar icon
	 * height.
	 */
	protected Dimension controlButtonSize = new Dimension(ScaleUtil.deriveSize(16), ScaleUtil.deriveSize(24));
	protected Dimension menuOptionsButtonSize= new Dimension(ScaleUtil.deriveSize(16), ScaleUtil.deriveSize(24));

	protected boolean useControlPanel=false;
	protected JPanel controlPanel = new JPanel();
	
	protected LockedLayerUI.SetLockInterfaceMethod setLocked;

    private PropertyChangeListener tradingLockedStatusListener;
    
    private PropertyButtonAddHandler propertyButtonAddHandler=null;

    /**
     * Added to popup items whose resource defines a "<name>Stick" entry, so that choosing such an
     * item reopens the popup instead of leaving it closed.
     */
    protected final ActionListener stickMenuListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            extraOptionsMenu.setVisible(true);
        }
    };

	
	public ToolBar()
	{
		// Delegates to the full constructor with no view, factory or model, which gives the plain
		// mode without property buttons.
		this(null, null, null);
	}

    public ToolBar(View parentView)
    {
        this(parentView, null, null);
    }

	public ToolBar(ResourceHandler rh, String toolBarResourceName)
	{
		this((View) null, null, null);
		// Runs after the full constructor has finished init, because addResourceTools needs
		// extraOptionsMenu and rightButtonPanel to exist.
		addResourceTools(rh, toolBarResourceName);
	}

    public ToolBar(View parentView, ToolBarViewButtonFactory factory, AbstractPropertyModel propertyModel)
    {
    	// Both control sizes are derived from the icon height, the height being 4 pixels taller;
    	// for an icon height of 16 they become 16 by 20 before scaling.
    	int buttonHeight=LAFSettings.getToolBarIconHeight();
    	controlButtonSize = new Dimension(ScaleUtil.deriveSize(buttonHeight), ScaleUtil.deriveSize(buttonHeight+4));
    	menuOptionsButtonSize = new Dimension(ScaleUtil.deriveSize(buttonHeight), ScaleUtil.deriveSize(buttonHeight+4));
    	
    	// Loads when no icons exist yet or when the height setting changed. Because the fields are
    	// static, toolbars built earlier keep the icon objects they were given, while new ones get
    	// the reloaded set.
    	if(prefsIcon == null || prefsIcon.getIconHeight()!=buttonHeight) {
	    	prefsIcon =      			ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"vdots.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	lockTIcon =      			ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"tradinglocked.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	unlockTIcon = 				ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"tradingunlocked.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	plusIcon =      			ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"plus.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	leftIcon =   					ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"left-arrow.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	rightIcon =  				ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"right-arrow.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	pluginIcon = 				ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"gplugin.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	editIcon =					ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"editunlocked.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
	    	unEditIcon =				ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/"+folderSVG+"editlocked.svg", buttonHeight, LAFSettings.getToolBarFgColor(), true);
    	}
    	
        this.parentView = parentView;

        // May be null when no parent view is given; the frame is resolved once here and not
        // refreshed afterwards.
        frame = View.getParentILFrame(parentView);

        // The factory must be set before init, because init reads buttonFactory to choose the
        // layout, and before the model, so that setViewPropertyModel can pass the model on to the
        // factory.
        setButtonFactory(factory);
        setViewPropertyModel(propertyModel);

        init();
    }
    
    /**
     * If set, the add button creates new buttons through this handler
     * 
     * @param propertyButtonAddHandler
     */
    public void setPropertyButtonAddHandler(PropertyButtonAddHandler propertyButtonAddHandler) {
		// When set, handleAddButtonAction uses it in preference to both the LME path and the
		// factory path.
		this.propertyButtonAddHandler = propertyButtonAddHandler;
	}

	@Override
	public void updateUI() {
		// The popup is not part of the toolbar's component tree while it is hidden, so a
		// look-and-feel change has to be pushed into it explicitly.
		super.updateUI();

		if(extraOptionsMenu != null) {
			SwingUtilities.updateComponentTreeUI(extraOptionsMenu);
		}
	}

    protected void postInit()
    {
        // do nothing, only subclassed
    }

    /**
     * UpdateFont with LAFSettings.getToolbarFont()
     * 
     * @return the font applied
     */
    public Font updateFont()
    {
    	// Passes null; the argument is ignored anyway, so both overloads give the same result.
    	return updateFont(null);
    }
	
    
    /**
     * Update the font of the toolbar and all toolbar components
     * with LAFSettings.getToolbarFont()
     * 
     * @param font ignored, may be null
     * @return the font applied
     */
    public Font updateFont(Font font) {
    
		// Overwrites the argument, so whatever font the caller passed, the configured toolbar font
		// is what gets applied.
		font = LAFSettings.getToolbarFont();
		
		super.setFont(font);
		
		// Only direct children are handed to View.changeFontStatic; the popup menu is not a child
		// and is not updated here.
		Component[] components = getComponents();
		
		for(int i=0;i<components.length;i++) {
	        View.changeFontStatic(components[i], font);
	    }
		
		return font;
    }
    
    

    @Override
	public void setFont(Font font) {
		// Fonts installed by the look and feel arrive as FontUIResource and pass straight through;
		// any other font, for example one set by application code, is replaced with the toolbar
		// font by updateFont.
		if(font instanceof FontUIResource) {
			super.setFont(font);
		} else{
			updateFont(font);
		}
	}

	public ResourceHandler getResourceHandler()
    {
        return resourceHandler;
    }

    public void setResourceHandler(ResourceHandler resourceHandler)
    {
        this.resourceHandler = resourceHandler;
    }

    public ResourceHandler getDefaultResourceHandler()
    {
        return defaultResourceHandler;
    }

    /**
     * Releases the buttons and the model, then unregisters the listeners that init registered in
     * property-button mode, using this toolbar as the target for the symbology listener.
     * buttonList is emptied, but the buttons stay in buttonPanel.
     */
    public void dispose()
    {
        for (AbstractPropertyButton button : buttonList) {
            button.dispose();
        }

        if (propertyModel != null) {
            propertyModel.dispose();
        }

        if (cycleWindowListener != null)
        {
            EventRegistry.removeListener("CycleWindow", cycleWindowListener.getTarget());
        }

        if (buttonFactory != null)
        {
            EventRegistry.removeListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", this);
        }

        buttonList.clear();
    }

    public View getParentView()
    {
        return parentView;
    }

    public int getPropertyButtonCount()
    {
        return buttonList.size();
    }

    public AbstractPropertyButton getPropertyButton(int index)
    {
        // Out-of-range indexes, including negative ones, yield null instead of an exception.
        if( index >=0 && index < buttonList.size() )
        {
            return buttonList.get(index);
        }

        return null;
    }

    /**
     * Get selected button
     *
     * @return the selected button or null
     */

    public AbstractPropertyButton getSelectedPropertyButton() {
    	// Returns the first selected button in list order, or null when none is selected.
    	AbstractPropertyButton selectedButton=null;
    	
        for (AbstractPropertyButton button : buttonList) {
        	if(button.isSelected()) {
        		selectedButton = button;
        		break;
        	}
        }  
        
        return selectedButton;
    }

    /**
     * Delete the selected button
     */


    public void deleteSelectedPropertyButton() {
    	// When nothing is selected, null is passed on and removePropertyButton returns false
    	// without removing anything.
    	AbstractPropertyButton btn = getSelectedPropertyButton();
    	removePropertyButton(btn);
    }


    public void setSelectedButton(AbstractPropertyButton button)
    {
        // Selects without cycling: other buttons are deselected and the window links are not
        // notified.
        setSelectedButton(button, false);
    }


    public void setSelectedButton(AbstractPropertyButton button, boolean cycleChange)
    {
        // A hidden button is first brought into view by restarting the visible range at its index;
        // updateButtonStartAt may then move the start back to fill the width.
        if (!button.isVisible())
        {
            for (int i = 0; i < buttonList.size(); i++)
            {
                final AbstractPropertyButton listButton = buttonList.get(i);
                if (listButton == button) {
                    updateButtonStartAt(i);
                    break;
                }
            }
        }

        // Only the other buttons are deselected; the given button's own selected state is left
        // unchanged.
        for (AbstractPropertyButton listButton : buttonList) {
            if (listButton != button) {
                listButton.setButtonSelected(false);
            }
        }

        if (cycleChange)
        {
            boolean doCycle = true;

            // With auto-roll enabled, this waits up to about 2 seconds for symbol data to appear
            // and then up to 2000 ms more for its request to complete, blocking the calling thread
            // meanwhile. An expired future cancels the cycle.
            if(UserData.isAutoRollExpiredFutures() && usePropertyButtonToolBars()) {
                final SymbolData symbolData = waitForSymbolToSubscribe(button);

                if (symbolData != null)
                {
                    if (!symbolData.isRequestComplete())
                    {
                        AutoRollExpiredFuturesUtil.waitForSymbolToComplete(symbolData, 2000);

                    }

                    // do not cycle to an expired future
                    if (symbolData.isFuture() && symbolData.isExpired())
                    {
                        doCycle = false;
                    }
                }

            }

        	Object subSymbolString = button.getValue("SymbolText");
            // Cycling needs a non-empty String under "SymbolText"; a missing value, a value of
            // another type or an empty string sends nothing.
            if (subSymbolString instanceof String && !((String)subSymbolString).isEmpty() && doCycle) {
                CycleEventManager.cycle(this, (String)subSymbolString);
            }
        }
    }


    public SymbolData waitForSymbolToSubscribe(AbstractPropertyButton button)
	{
		// Polls every 200 ms until symbol data appears or about 2000 ms have passed since the
		// first check. When the data never appears, about ten polls are made before null is
		// returned.
		SymbolData symbolData = getSymbolDataFromButton(button);

		if (symbolData == null)
		{
			final long startTime = System.currentTimeMillis();
			final long maxWaitTime = 2000;

			long nowTime = startTime;

			while (symbolData == null && nowTime - maxWaitTime < startTime)
			{
				try
				{
					Thread.sleep(200);
					symbolData = getSymbolDataFromButton(button);
					nowTime = System.currentTimeMillis();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}

		return symbolData;
	}

	public SymbolData getSymbolDataFromButton(AbstractPropertyButton button)
	{
		SymbolData symbolData = null;
		// Only a SymbolData instance stored under "SymbolData" counts; a missing value or a value
		// of another type returns null.
		final Object objectData = button.getValue("SymbolData");


		if (objectData instanceof SymbolData)
		{
			symbolData = (SymbolData) objectData;
		}
		return symbolData;
	}


    public void cycleSelectedButton(LinkedPropertyButton button)
    {
    	// Same cycling rule as the end of setSelectedButton, but without the auto-roll expiry
    	// check.
    	Object subSymbolString = button.getValue("SymbolText");
        if (subSymbolString instanceof String && !((String)subSymbolString).isEmpty()) {
            CycleEventManager.cycle(this, (String)subSymbolString);
        }
    }


    public void clearAllPropertyData()
    {
        // Properties in the model's save list survive. For properties [A, B, C] with save list
        // [B], every button gets A and C set to null and keeps B. Without a model nothing happens.
        if (propertyModel != null)
        {
            final List<String> allList = propertyModel.getPropertyList();
            final List<String> saveList = propertyModel.getSaveList();

            ArrayList<String> propertyList = new ArrayList<String>(allList.size());
            for (String key : allList) {
                if (!saveList.contains(key)) {
                    propertyList.add(key);
                }
            }

            for (AbstractPropertyButton button : buttonList) {
                for (String key : propertyList) {
                    button.setValue(key, null);
                }
            }
        }
    }

	public Component add(LinkButton inComponent)
	{
		return add(inComponent, false);
	}

	/**
	 * Unlike the Component overload, this one does not recolour the foreground. Both do nothing
	 * before init creates mainPanel.
	 */
	public Component add(LinkButton inComponent, boolean allowHide)
	{
		if (mainPanel != null)
		{
			mainPanel.add(inComponent);
			allComponents.addElement(new HideableComponent(inComponent, allowHide));
			numShowingComponents++;
		}
		return inComponent;
	}

	@Override
    public Component add(Component inComponent)
	{
		return add(inComponent, false);
	}

	public Component add(Component inComponent, boolean allowHide)
	{
		if (mainPanel != null)
		{
			
			// Labels and SwingX buttons take the toolbar foreground colour so that they stay
			// readable on the toolbar background.
			if(inComponent instanceof JLabel) {
				((JLabel)inComponent).setForeground(LAFSettings.getToolBarFgColor());
			}
			if(inComponent instanceof JXButton) {
				((JXButton)inComponent).setForeground(LAFSettings.getToolBarFgColor());
			}
			
			mainPanel.add(inComponent);
			allComponents.addElement(new HideableComponent(inComponent, allowHide));
			numShowingComponents++;
		}
		return inComponent;
	}

	/**
	 * Removes the component from every container it may sit in: mainPanel, the popup (directly or
	 * as the button wrapped by an NTBMenuItem) and rightButtonPanel. Removing from a container
	 * that does not hold it has no effect.
	 */
	public void removeItem(Component comp)
	{
		if (comp != null)
		{
			// remove from tool bar
			mainPanel.remove(comp);
			// remove from expand tool bar options popup menu
			extraOptionsMenu.remove(comp);

			// remove the menu item that wraps the button
			for (Component menuComp : extraOptionsMenu.getComponents())
			{
				if (menuComp instanceof NTBMenuItem && ((NTBMenuItem)menuComp).getButton() == comp)
				{
					extraOptionsMenu.remove(menuComp);
					break;
				}
			}
			// Leading separators are removed repeatedly, because removing an item can leave one or
			// more separators at the top of the popup.
			Component firstComp = extraOptionsMenu.getComponentCount() > 0 ? extraOptionsMenu.getComponent(0) : null;

			// clean the beginning of the menu of separators
			while (firstComp instanceof JSeparator)
			{
				extraOptionsMenu.remove(firstComp);
				firstComp = extraOptionsMenu.getComponentCount() > 0 ? extraOptionsMenu.getComponent(0) : null;
			}

			// remove from component that has been added to right panel
			rightButtonPanel.remove(comp);
		}
	}

	public JPanel getRightPanel()
	{
		return rightPanel;
	}

	public void addRight(JPanel inPanel)
	{
		rightPanel = inPanel;
		rightPanel.setOpaque(false);
		// With the form layout the panel goes into the third column of contentPanel, to the right
		// of the main or button content.
		if (useOriginalLayout)
			add(inPanel, BorderLayout.CENTER);
		else
		{
			contentPanel.add(inPanel, "3,1");
		}
	}


	public void addControlPanel(boolean includeToolToggleButton, boolean includeExpertButton) {
		// Keeps the current background colour but sets alpha to 220 so the panel is slightly
		// translucent.
		Color dCol = controlPanel.getBackground();
		controlPanel.setBackground(new Color(dCol.getRed(), dCol.getGreen(), dCol.getBlue(), 220));
		controlPanel.setName("LaunchToolBar");
		controlPanel.setBorder(BorderFactory.createMatteBorder(0,0, 0, 0, Color.GRAY));
		// No gaps or insets, components in left-to-right order, and hidemode 3 so that invisible
		// children take no space.
		String layoutConstraints = "ltr, gapx 0:0:0, gapy 0:0:0, insets 0 0 0 0, left, hidemode 3";
		String colConstraints = "";
		String rowConstraints = "";

		MigLayout mig = new MigLayout(
				layoutConstraints, // Layout Constraints
				colConstraints, // Column constraints
				rowConstraints); // Row constraints

		controlPanel.setLayout(mig);
		controlPanel.setOpaque(false);

		// Added after the edit, lock and menu buttons already present in rightButtonPanel.
		rightButtonPanel.add(controlPanel);
	}


    /**
     * Add button to button panel at the given index
     * @param button
     * @param index
     */
	public void addPropertyButton(AbstractPropertyButton button, int index)
	{
		if (buttonPanel != null)
		{
            // Counts buttons that end up after the new one and steps back from the add button.
            // With 3 buttons the panel has 4 components; for index 1, back is 2 and insertIndex is
            // 4-1-2 = 1, while appending at index 3 gives insertIndex 3, just before the add
            // button.
            final int back = buttonList.size() - index;
            final int componentCount = buttonPanel.getComponentCount();
            final int insertIndex = componentCount - 1 - back;

			buttonPanel.add(button, "growy", insertIndex);
            buttonList.add(index, button);

			buttonPanel.invalidate();
			buttonPanel.validate();

			// Recomputes which buttons fit while keeping the current start, so adding a button can
			// hide others and show the scroll arrows.
			updateButtonStartAt(currentButtonStart);
		}
	}


    /**
     * Add button to end of button panel
     * @param button
     */
    public void addPropertyButton(AbstractPropertyButton button)
    {
        // Appending means index equals the current size, so the button lands just before the add
        // button.
        addPropertyButton(button, buttonList.size());
    }


    /**
     * Find's first empty button in button panel.
     *
     * @return empty Optional if not found else first empty toolbar button
     */
    public Optional<AbstractPropertyButton> findFirstEmptyButton() {
        // Scans in toolbar order and returns the first button whose isEmpty is true.
        return buttonList.stream().filter(b -> b.isEmpty()).findFirst();
    }

    /**
     * Get stream of buttons
     * @return stream of the property buttons
     */
    public Stream<AbstractPropertyButton> getButtonStream(){
        // Streams the live list, so adding or removing buttons while the stream is consumed must
        // be avoided.
        return buttonList.stream();
    }

    public int getPropertyButtonLocation(AbstractPropertyButton button) {
        for(int i=0; i < buttonList.size(); i++){
            // Compares by identity, so an equal but different instance is not found; -1 when
            // absent.
            if(button == buttonList.get(i)) return i;
        }

        return -1;
    }

	public boolean removePropertyButton(AbstractPropertyButton button)
	{
	    final int index = getPropertyButtonLocation(button);
		boolean isRemoved = false;

		if( button == null )
        {
            return isRemoved;
        }

        // The last remaining button is kept unless the view is a futures spread view, which may
        // remove all of its buttons.
        final boolean canDelete = isSpreadMatrix() || button != null && buttonList.size() > 1;

		if( canDelete )
		{
			isRemoved = buttonList.remove(button);
            buttonPanel.remove(button);
			buttonPanel.invalidate();
			buttonPanel.validate();

			// Keeps the start inside the shrunk list; with 5 buttons and start 4, removing one
			// leaves 4 buttons and min(4, 3) gives a start of 3.
			updateButtonStartAt(Math.min(currentButtonStart, Math.max(buttonList.size() - 1, 0)));

			// A removed selected button hands the selection to the first remaining button, so the
			// toolbar keeps a selection.
			if(button.isSelected() && buttonList.size() > 0 )
			{
				AbstractPropertyButton newSelect = buttonList.get(0);
				newSelect.setButtonSelected(true);
			}

            buttonPanel.repaint();
		}
		else if(buttonList.size()==1)
		{
			//cannot delete,so we'll set back to edit mode
			button.setEditMode(true);
		}

		if(isSpreadMatrix()) {
			((FutureSpreadsSymbolPropertyButton) button).removeFilterSessionObj(index);
		}

		// False for null, for a protected last button and when the button was not in the list.
		return isRemoved;
	}

	public Component addTool(ResourceHandler rh, String toolResourceName)
	{
		return addTool(rh, toolResourceName, getParentView());
	}

	private Component addTool(ResourceHandler rh, String toolResourceName, View parentView)
	{
		return addTool(rh, toolResourceName, false, parentView);
	}


	public Component addTool(ResourceHandler rh, String toolResourceName, boolean hideSymbolLookup)
	{
		return addTool(rh, toolResourceName, hideSymbolLookup, getParentView());
	}

	/**
	 * Only records the tool; nothing is shown until buildMenuList runs. The return value is always
	 * null, and an exception while building the entry is printed and swallowed.
	 */
	private Component addTool(ResourceHandler rh, String toolResourceName, boolean hideSymbolLookup, View parentView)
	{
		try
		{
			MenuInfo menuInfo = new MenuInfo(rh, toolResourceName, parentView);
			if (menuInfo != null && !menuList.contains(menuInfo))
			{
				menuList.add(menuInfo);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public void addSeparator()
	{
		// A 6-pixel-wide vertical separator placed on mainPanel through add.
		addSeparator(new Dimension(6, 0));
	}

	public void addSeparator(Dimension size)
	{
		JToolBar.Separator s = new JToolBar.Separator(size);
		s.setOrientation(SwingConstants.VERTICAL);
		add(s);
	}

	public void addResourceTools(ResourceHandler rh, String toolBarResourceName)
	{
		// Each overload ends in the five-argument version. Those without an addDefault flag pass
		// true, so the default tools are appended and hideSymbolLookup defaults to false.
		addResourceTools(rh, toolBarResourceName, getParentView());
	}

	private void addResourceTools(ResourceHandler rh, String toolBarResourceName, View parentView)
	{
		addResourceTools(rh, toolBarResourceName, false, parentView);
	}

	public void addResourceTools(ResourceHandler rh, String toolBarResourceName, boolean hideSymbolLookup)
	{
		addResourceTools(rh, toolBarResourceName, true, hideSymbolLookup, getParentView());
	}

	private void addResourceTools(ResourceHandler rh, String toolBarResourceName, boolean hideSymbolLookup, View parentView)
	{
        addResourceTools(rh, toolBarResourceName, true, hideSymbolLookup, parentView);
    }


    public void addResourceTools(ResourceHandler rh, String toolBarResourceName, boolean addDefault, boolean hideSymbolLookup)
    {
        addResourceTools(rh, toolBarResourceName, addDefault, hideSymbolLookup, getParentView());
    }

	private void addResourceTools(ResourceHandler rh, String toolBarResourceName, boolean addDefault, boolean hideSymbolLookup,
								  View parentView)
	{
		// Remembers the handler so buildMenuList can look up the "<name>Stick" entries later.
		setResourceHandler(rh);
		// The resource string lists tool keys, where "-" and "|" act as separators and are not
		// turned into tools here.
		String[] toolKeys = ResourceHandler.tokenize(rh.getResourceString(toolBarResourceName));
		for (String toolKey : toolKeys)
		{
			boolean skip = false;
			if (toolKey != null && !toolKey.isEmpty())
			{
				// These two keys are dropped when the master user lacks the matching feature.
				if (toolKey.equalsIgnoreCase("help"))
				{
					if (!UserData.getMasterUser().isFeatureEnabled(3*16+10))
						skip = true;
				}
				else if (toolKey.equalsIgnoreCase("loginJPMS"))
				{
					if (!UserData.getMasterUser().isFeatureEnabled(6*16+14))
						skip = true;
				}
			}
			else
			{
				// Null and empty keys are skipped; because of this flag the key is not
				// dereferenced in the check below.
				skip = true;
			}
			{
				if (!skip && !toolKey.equals("-") && !toolKey.equals("|"))
				{
					MenuInfo newMenuInfo = new MenuInfo(rh, toolKey, parentView);
					// Entries equal to one already present (same name and window name) are not
					// added twice.
					if (!menuList.contains(newMenuInfo))
					{
						menuList.add(newMenuInfo);
					}
				}
			}
		}
		if(addDefault) {
            addDefaultResourceTools(getDefaultResourceHandler(), "lockWindowToolBar", hideSymbolLookup, parentView);
        }
		// Rebuilds the popup and main panel from the full, sorted list, including the defaults
		// just added.
		buildMenuList();
	}

    public void addDefaultResourceTools(ResourceHandler rh, String toolBarResourceName, boolean hideSymbolLookup,
            View parentView) {
        String[] defaultToolKeys = ResourceHandler.tokenize(rh.getResourceString(toolBarResourceName));
		for (int i = 0; i < defaultToolKeys.length; i++)
		{
			String key = defaultToolKeys[i];
			// Separator keys are ignored, and the LockWindow tool is left out when this toolbar
			// sits in a docking frame.
			if (!key.equals("-") && !key.equals("|") && !(ILFrame.isDocking(this) && "LockWindow".equalsIgnoreCase(key)))
			{
				boolean skip = false;
				if (key.equalsIgnoreCase("help"))
				{
					if (!UserData.getMasterUser().isFeatureEnabled(3*16+10))
						skip = true;
				}

				if (hideSymbolLookup && key.equalsIgnoreCase("SymbolLookup"))
				{
					skip = true;
				}

				if (!skip)
				{
					MenuInfo newMenuInfo = new MenuInfo(rh, key, parentView);
					if (!menuList.contains(newMenuInfo))
					{
						menuList.add(newMenuInfo);
						// A toggle button created from the defaults is remembered as the window
						// layout lock, which setWindowLayoutLocked and getWindowLayoutLocked use.
						if (newMenuInfo.getButton() instanceof NeboToggleButton)
							setLockedButton((NeboToggleButton) newMenuInfo.getButton());
					}
				}
			}
		}
	}

	public void addMenuInfo(AbstractButton button, int priority)
	{
		// The two-argument MenuInfo constructor marks the entry hideable, so it goes into the
		// popup on the next buildMenuList. No duplicate check is made here.
		MenuInfo menuInfo = new MenuInfo(button, priority);
		menuList.add(menuInfo);
	}

	public void buildMenuList()
	{
		// Sorts by priority, then name, then window name, so the popup order is independent of the
		// order in which tools were added.
		Collections.sort(menuList);
		// Popup entries from an earlier build are removed from allComponents first, so rebuilding
		// does not leave stale entries in it.
		for (Component menuComp : extraOptionsMenu.getComponents())
		{
			HideableComponent oldComp = findHideableComponent(menuComp);
			if (oldComp != null)
			{
				allComponents.remove(oldComp);
				numShowingComponents--;
			}
		}
		extraOptionsMenu.removeAll();

		JMenuItem zmi;
		int count = 0; // count from 1 to n
		int priorityAt = -1;
		for (MenuInfo menuInfo : menuList)
		{
			int newPriorityAt = menuInfo.getPriority();
			// A separator goes in whenever the thousands group of the priority changes: 900 then
			// 1100 gives groups 0 and 1 and a separator. The check on priorityAt being at least 0
			// is needed because -1/1000 is 0 in Java.
			if (newPriorityAt / 1000 != priorityAt / 1000 && priorityAt >= 0)
			{
				extraOptionsMenu.addSeparator();
			}
			String name = menuInfo.getButton().getName();
			if (menuInfo.getAllowHide())
			{
				//need to refer to parentView since parentView could be deferred window
				//there's checking to see if parentView is instance of a certain class,
				//if deferred window, it would be ILFrame
				View parentView = (menuInfo.getParentView()!=null)?menuInfo.getParentView() : getParentView();
				if (parentView instanceof OEView && "Plugins".equals(name))
				{
					JMenu menu = new JMenu(name);
					if(pluginIcon!=null) menu.setIcon(pluginIcon);
					// The submenu is filled by its menu listener each time it is opened rather
					// than here.
					menu.addMenuListener(new PluginsShowAction((OEView) parentView, menu));
					zmi = menu;
				}
				else if (parentView instanceof AlertMainView && name.equals("popup_blocker") )
				{
					AbstractButton btn = menuInfo.getButton();
					NTBJCheckBoxMenuItem cbmi = new NTBJCheckBoxMenuItem(btn, parentView);
					zmi = cbmi;
				}
				else if (parentView instanceof DepthTicketView && "Plugins".equals(name))
				{
					JMenu menu = new JMenu(name);
					if(pluginIcon!=null) menu.setIcon(pluginIcon);
					menu.addMenuListener(new DepthTicketPluginsAction((DepthTicketView) parentView, menu));
					zmi = menu;
				}
				else if(parentView instanceof TradeManagerView && "reports".equals(name) && UserData.getMasterUser().isFeatureEnabled(8*16 + 9))
				{
					// Skipped without counting it or updating priorityAt, so it affects neither
					// the separators nor the visibility of the right panel.
					continue;
				}
				else
				{  
					// Buttons that are already menu items go into the popup as they are; any other
					// button is wrapped in an NTBMenuItem.
					if (menuInfo.getButton() instanceof JMenuItem)
					{
						zmi = (JMenuItem) menuInfo.getButton();
					}
					else if (menuInfo.getButton() instanceof JMenu)
					{
						zmi = (JMenu) menuInfo.getButton();
					}
					else
					{
						NTBMenuItem nmi = new NTBMenuItem(menuInfo.getButton(), parentView);

						if ("edit".equals(name))
						{
							// Kept so that setAllocationEditMenuItemEnabled can enable or disable
							// this wrapper later.
							allocationEditMenuItem = nmi;
						}

						zmi = nmi;
						if (parentView instanceof OptionStrategyTicketView)
						{
							// In mode 1 of the option strategy ticket, the make-default and
							// remove-default items are shown but disabled.
							if (((OptionStrategyTicketView) parentView).getMode() == 1)
							{
								if ("MakeDefault".equals(name) || "RemoveDefault".equals(name))
								{
									zmi.setEnabled(false);
								}
							}
						}
					}
				}

				// this look and feel shows no icons in toolbar menu items
				if (LookAndFeelUtil.isMorganMarketsLAF())
				{
					// Under this look and feel, popup items are shown without icons.
					zmi.setIcon(null);
				}

				zmi.setName(name);
				extraOptionsMenu.add(zmi);
				count++;
				allComponents.addElement(new HideableComponent(zmi, menuInfo.getAllowHide()));
				numShowingComponents++;
				priorityAt = newPriorityAt;
				if (resourceHandler != null)
				{
					String stick = resourceHandler.getResourceString(name+"Stick");
					if (stick != null)
					{
						// Removed before being added so that repeated rebuilds do not stack
						// several copies of the same listener.
						zmi.removeActionListener(stickMenuListener);
						zmi.addActionListener(stickMenuListener);
					}
				}
			}
			else
			{
				// Tools that cannot be hidden go onto mainPanel. The alreadyAdded flag stops later
				// rebuilds from adding the same button again.
				if (buttonFactory == null && !menuInfo.alreadyAdded())
				{
					menuInfo.setAlreadyAdded(true);
					add(menuInfo.getButton());
				}
                else if (!menuInfo.alreadyAdded())
                {
                    //only add this button once
                    menuInfo.setAlreadyAdded(true);
                    add(menuInfo.getButton());
                }
			}
		}

		// Hides the whole right panel when the popup is empty, which also hides the edit and lock
		// buttons placed there by init.
		if (count == 0)
		{
			rightButtonPanel.setVisible(false);
		}
		else
		{
			rightButtonPanel.setVisible(true);
		}
	}

	/**
	 * Tool buttons report to this toolbar through its ActionListener implementation.
	 */
	protected AbstractButton createToolbarButton(ResourceHandler rh, String toolResourceName)
	{
		return ToolBarButton.createToolbarButton(rh, this, toolResourceName, this);
	}

	public HideableComponent findHideableComponent(Component comp)
	{
		// Matches with equals, which for Swing components means identity unless overridden;
		// returns the first match or null.
		Iterator<HideableComponent> i = allComponents.iterator();
		while (i.hasNext())
		{
			HideableComponent hComp = i.next();
			if (hComp.getComponent().equals(comp))
			{
				return hComp;
			}
		}
		return null;
	}

	public Component getNamedButton(String buttonName)
	{
		// Name match ignoring case, unlike getToolBarComponent, which requires an exact match;
		// both search only allComponents, not the property buttons.
		Component foundComponent = null;
		Iterator<HideableComponent> iterator = allComponents.iterator();
		while (iterator.hasNext())
		{
			HideableComponent component = iterator.next();
			String componentName = component.getComponent().getName();
			if (componentName != null && componentName.equalsIgnoreCase(buttonName))
			{
				foundComponent = component.getComponent();
				break;
			}
		}
		return foundComponent;
	}

	public Component getToolBarComponent(String name)
	{
		Component foundComp = null;

		Iterator<HideableComponent> allCompsIter = allComponents.iterator();
		while (allCompsIter.hasNext())
		{
			HideableComponent comp = allCompsIter.next();
			String compName = comp.getComponent().getName();
			if (compName != null && compName.equals(name))
			{
				foundComp = comp.getComponent();
				break;
			}
		}
		return foundComp;
	}

	public Component getComponent(String actionText)
	{
		Component foundComp = null;
		String actionCommand = null;
		// A null action text matches nothing instead of matching a component that has no action
		// command.
		if (actionText == null)
		{
			return foundComp;
		}
		Iterator<HideableComponent> allCompsIter = allComponents.iterator();
		while (allCompsIter.hasNext())
		{
			HideableComponent hideComp = allCompsIter.next();
			Component comp = hideComp.getComponent();
			// Only buttons and combo boxes have action commands; any other component is skipped.
			if (comp instanceof AbstractButton)
			{
				actionCommand = ((AbstractButton) comp).getActionCommand();
				if (actionText.equals(actionCommand))
				{
					foundComp = comp;
					break;
				}
				continue;
			}
			if (comp instanceof JComboBox)
			{
				actionCommand = ((JComboBox<?>) comp).getActionCommand();
				if (actionText.equals(actionCommand))
				{
					foundComp = comp;
					break;
				}
				continue;
			}
		}

		return foundComp;
	}

	public void removeTool(String toolResourceName)
	{
		// Removes only the first component whose name matches; a null name matches nothing.
		Iterator<HideableComponent> allCompsIter = allComponents.iterator();
		while (allCompsIter.hasNext())
		{
			HideableComponent hComp = allCompsIter.next();
			Component comp = hComp.getComponent();
			if (toolResourceName != null && toolResourceName.equals(comp.getName()))
			{
				removeItem(comp);
				break;
			}
		}
	}


    @Override
	public void setLinked(int linked) {
	}


    @Override
	public int getLinked()
	{
		// Uses the first selected button's value, reading it from LinkedPropertyButton or
		// LinkedComponent. When that value is 0, a linked link button supplies it instead.
		int linkedValue = 0;
		for (AbstractPropertyButton button : buttonList)
		{
			if (button.isSelected())
			{
				if( button instanceof LinkedPropertyButton )
                {
                    linkedValue = ((LinkedPropertyButton)button).getLinkedValue();
                }
                else if( button instanceof LinkedComponent )
                {
                    linkedValue = ((LinkedComponent)button).getLinked();
                }
				break;
			}
		}

		if( linkedValue == 0 && linkButton != null && linkButton.isLinked() )
		{
			linkedValue = linkButton.getLinkedValue();
		}
		return linkedValue;
	}


    @Override
    public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event)
	{
		// Calls the CycleWindowEvent overload directly, so the event is handled immediately rather
		// than deferred; it only has an effect in property-button mode, where the listener exists.
		if(cycleWindowListener != null)
		{
			cycleWindowListener.doEvent(event);
		}
	}


    public void addSymbolTextFieldChangedListener(SymbolTextFieldChangedListener listener) {
    	// Adding the same listener twice makes it notified twice, since the list does not check
    	// for duplicates.
    	listeners.add(listener);
    }

    public void removeSymbolTextFieldChangedListener(SymbolTextFieldChangedListener listener) {
    	listeners.remove(listener);
    }

    public void notifyCycleListeners(String newSymbolString) {
    	for(SymbolTextFieldChangedListener listener: listeners) {
    		listener.symbolChanged(newSymbolString);
    	}
    }

    public void notifyCycleListeners(NTarget newTarget) {
        for(SymbolTextFieldChangedListener listener: listeners) {
            listener.targetChanged(newTarget);
        }
    }

    public Dimension getPreferredSizeMinimum(int minShowButtonCount)
	{
		return super.getPreferredSize();
	}

	public boolean isToolsHidden()
	{
		return false;
	}
	
	public boolean isSetupToUsePropertyButtons() {
		// Both a model and a factory are needed; layout persistence and edit-lock propagation
		// check this.
		return propertyModel != null && buttonFactory !=null;
	}

	public void setToolsHidden(boolean toolsHidden)
	{

	}

	public void setFloatable(boolean floatIt)
	{
	}

	// SETS INITIAL FOCUS TO THE PARENT COMPONENT THAT OWNS THE ToolBar INTERFACE
	public void setInitialFocus()
	{
		if (parentView != null)
		{
			// An order-entry view gets its own initial-focus request with true; any other view
			// uses its standard one.
			if (parentView instanceof OEView)
			{
				((OEView) parentView).requestInitialFocus(true);
			}
			else
			{
				parentView.setInitialFocus();
			}
		}
	}

	public boolean requestEditorTextFocus()
	{
		boolean gotFocus = false;
		final AbstractPropertyModel model = getViewPropertyModel();
		// Focus goes to the model's active button; an invalid button is switched to edit mode
		// first so it has an editor to focus. Returns false without a model or an active button.
		final AbstractPropertyButton button = model != null ? model.getActiveButton() : null;
        if (button != null) {
        	if(button.isButtonValid())
        		gotFocus = button.requestEditFocus();
        	else
        	{
        		button.setEditMode(true);
        		gotFocus = button.requestEditFocus();
        	}
        }
		return gotFocus;
	}

    public void loadLayout(String name, SettingsData layout) {
        if( isSetupToUsePropertyButtons() ) {
            // Each button's own settings sit under "name.i", matching the indexes written by
            // saveLayout; a count of 0 creates no buttons.
            final int buttonCount = layout.getInt(name + NUMBER_BUTTONS_LID, 0);
            if (buttonCount > 0 && buttonFactory != null) {
                final AbstractPropertyButton firstButton = buttonFactory.createButton(name + '.' + 0, layout);
                // An invalid first button is not added yet but is cleared and kept, because it is
                // used below if nothing else survives; TS group buttons keep their text.
                if (firstButton.isButtonValid()) {
                    addPropertyButton(firstButton);
                } else {
                    firstButton.clear();
                    if( !(firstButton instanceof TSGroupPropertyButton) ) {
						firstButton.setText("");
                    }
                }

                for (int i = 1; i < buttonCount; i++) {
                    final AbstractPropertyButton button = buttonFactory.createButton(name + '.' + i, layout);
                    if (button.isButtonValid())
					{
                        addPropertyButton(button);
                    }
					else
					{
						// A dropped button that was saved as selected passes the selection to
						// whichever button ends up first; this is deferred until the loop has
						// added the remaining buttons.
						if (layout.getBoolean(name + '.' + i + ".selected", false))
						{
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run()
								{
									if (!buttonList.isEmpty())
									{
										buttonList.get(0).setButtonSelected(true);
									}
								}
							});
						}
						else
						{
							button.clear();
							button.setText("");
						}
					}
                }

                // If every saved button was invalid, the blank first button is added so the
                // toolbar is never left empty, and it enters edit mode later if the toolbar is
                // showing.
                if (buttonList.size() == 0)
				{
                    addPropertyButton(firstButton);
					SwingUtilities.invokeLater(() -> {
						if(isShowing()) {
							firstButton.setEditMode(true);
						}
					});
                }
            }
        }

		if( isEditLockedSupported() ) {
			// setEditLocked only changes the toggle, so editLockedStateChanged is called
			// afterwards to pass the lock on to the buttons and the add button.
			final boolean locked = layout.getBoolean(name + IS_EDIT_LOCKED_STATE_LID, false);
			setEditLocked(locked);
			editLockedStateChanged();
		}
    }

    public void saveLayout(String name, SettingsData layout) {
        if( isSetupToUsePropertyButtons() ) {
            // Indexes are written contiguously from 0 in list order, which is how loadLayout reads
            // them back.
            final int buttonCount = buttonList.size();
            layout.putInt(name + NUMBER_BUTTONS_LID, buttonCount);
            if (buttonCount > 0 && buttonFactory != null)
			{
				int i = 0;
                for (AbstractPropertyButton button : buttonList) {
                    button.saveLayout(name + '.' + i++, layout);
                }
            }
        }

        // The lock state is saved only while the edit button is visible, which is what
        // isEditLockedSupported requires.
        if( isEditLockedSupported() ) {
			layout.putBoolean(name + IS_EDIT_LOCKED_STATE_LID, isEditLocked());
        }
    }

	public void setAllocationEditMenuItemEnabled(boolean enabled)
	{
		if (allocationEditMenuItem != null)
		{
			allocationEditMenuItem.setEnabled(enabled);
		}
	}


    @Override
	public void keyPressed(KeyEvent keyEvent) {
	}

	
	@Override
	public void keyReleased(KeyEvent keyEvent) {
	}

	
	@Override
	public void keyTyped(KeyEvent keyEvent)
	{
		// keyTyped is used because it carries the resulting character, including shifted ones.
		doKeyEvent(keyEvent);
	}

	protected void doKeyEvent(KeyEvent keyEvent)
	{
		Object source = keyEvent.getSource();
		ILFrame sourceFrame = View.getParentILFrame(source);
		ILFrame toolBarFrame = View.getParentILFrame(getParentView());

		// Keys from another frame, or keys already consumed, are ignored so that typing elsewhere
		// cannot start editing here.
		if(sourceFrame != toolBarFrame || keyEvent.isConsumed()) {
			return;
		}

		// Keys typed into text fields or combo boxes belong to those editors and are left alone.
		if( isEditableField(source))
		{
			return;
		}
		
        AbstractPropertyButton selectedButton = null;
        for (AbstractPropertyButton button : buttonList) {
            if (button.isSelected()) {
                selectedButton = button;
                break;
            }
        }
        
        char keyChar = keyEvent.getKeyChar();
        int modifiers = keyEvent.getModifiersEx();

        // if current selected button and no modifier or the shift key then treat key as regular key and do edit mode
		if (selectedButton != null && (modifiers == 0 || (modifiers & KeyEvent.SHIFT_DOWN_MASK) != 0) && (Character.isLetterOrDigit(keyChar) || keyChar=='/' )) {
            // The saved preference is read before setVisible(true) overwrites it, and it is
            // restored afterwards, so the toolbar shows for the edit while the remembered
            // preference stays as it was.
            final Boolean wantToolBarVisible = isWantToolBarVisible();
            if( !isVisible() ) {
                setVisible(true);
            }

            if( selectedButton instanceof LinkedPropertyButton ) {
                final LinkedPropertyButton linkedButton = (LinkedPropertyButton)selectedButton;
                // The two-argument setEditMode returns whether edit mode started; only then are
                // the text, focus and caret set.
                if( linkedButton.setEditMode(true, false) ) {
                    linkedButton.setEditText(String.valueOf(keyChar));
                    linkedButton.requestEditFocus();
                    linkedButton.setCaretToEnd();
                }
            }

            setWantToolBarVisible(wantToolBarVisible);

        }
	}

	private boolean isEditableField(Object source)
	{
		boolean isEditableField = false;

		// Text fields and combo boxes are the only sources treated as editors.
		if ( source instanceof JTextField || source instanceof JComboBox) {
			isEditableField = true;
		}

		return isEditableField;
	}

    @Override
    public void setVisible(boolean visible)
    {
    	setVisible(visible, null);
    }

    public void setVisible(boolean visible, String text)
    {
    	// Computed before super.setVisible so that the change from hidden to shown can be
    	// detected.
    	boolean changed = isVisible() != visible;

        super.setVisible(visible);
        setWantToolBarVisible(visible);

		// Only a change from hidden to shown with non-null text starts editing, with that text, on
		// the selected button.
		if( changed && visible && buttonList.size() > 0 ) {
			for (AbstractPropertyButton button : buttonList) {
				if( button.isSelected() && text != null ) {
					button.setEditText(text);
					button.setEditMode(true);
				}
			}
		}
    }

    public void setButtonPanelVisible(boolean visible) {
    	if(buttonPanel!=null) {
    		buttonPanel.setVisible(visible);
    	}
    }

    public void setMainPanelVisible(boolean visible) {
    	if(mainPanel!=null) {
    		mainPanel.setVisible(visible);
    	}
    }
    
    public boolean isWantToolBarVisible()
    {
    	return wantToolBarVisible;
    }

    public void setWantToolBarVisible(boolean wantToolBarVisible)
    {
    	this.wantToolBarVisible = wantToolBarVisible;
    }

    protected void setButtonFactory(ToolBarViewButtonFactory buttonFactory)
    {
        // Gives the factory a back reference so that the buttons it creates can reach this
        // toolbar.
        this.buttonFactory = buttonFactory;
        if (buttonFactory != null)
        {
            buttonFactory.setToolBar(this);
        }
    }

    public ToolBarViewButtonFactory getButtonFactory()
    {
        return buttonFactory;
    }

    public void setViewPropertyModel(AbstractPropertyModel propertyModel)
    {
        // Links the model and the toolbar both ways and passes the model on to any factory already
        // set, which is why the constructor sets the factory first.
        this.propertyModel = propertyModel;

        if (propertyModel != null)
        {
            propertyModel.setToolBar(this);
        }

        if (buttonFactory != null)
        {
            buttonFactory.setModel(propertyModel);
        }
    }

    public AbstractPropertyModel getViewPropertyModel()
    {
        return propertyModel;
    }

    public AbstractPropertyButton getActiveButton()
    {
        return propertyModel != null ? propertyModel.getActiveButton() : null;
    }

    @Override
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();

		// This command is accepted but has no effect.
		if (HIDE_TOOLS_COMMAND.equals(cmd))
		{
			// nothing to do
		}
		else if (ADD_BUTTON_COMMAND.equals(cmd) && buttonFactory != null)
		{
			handleAddButtonAction();
		}
		else if (SHIFT_BUTTONS_LEFT_COMMAND.equals(cmd) && buttonFactory != null)
		{
			// Clamped to 0 on the left and to the last index on the right; updateButtonStartAt may
			// then move the start further to fill the width.
			updateButtonStartAt(Math.max(currentButtonStart - 1, 0));
		}
		else if (SHIFT_BUTTONS_RIGHT_COMMAND.equals(cmd) && buttonFactory != null)
		{
			updateButtonStartAt(Math.min(currentButtonStart + 1, buttonList.size() - 1));
		}
	}

	private void handleAddButtonAction()
	{

		if(propertyButtonAddHandler!=null) {
			boolean addNewButton=true;
			
			int buttonCt=buttonList.size();
			
			// A last button that is still invalid is reopened for editing instead of adding
			// another empty button; TS group buttons are also selected.
			if (buttonCt > 0)
			{
				AbstractPropertyButton button = buttonList.get(buttonCt - 1);
				
				if (!button.isButtonValid())
				{
					addNewButton=false;
					if(button instanceof TSGroupPropertyButton) {
						button.setButtonSelected(true);
					}
					button.setEditMode(true);
				}
			}
			
			if(addNewButton) {
				AbstractPropertyButton newButton = propertyButtonAddHandler.createPropertyButton(addButton);
				
				if(newButton!=null) {
					addPropertyButton(newButton);
					newButton.setButtonSelected(true);
					
					// The visible range is moved to the end so that the new button shows; the call
					// after the if repeats this when nothing was added.
					updateButtonStartAt(buttonList.size() - 1);
				}
			}
			
			updateButtonStartAt(buttonList.size() - 1);
		}
		else if (parentView instanceof QWView && ((QWView) parentView).isLMEParentFrame())  // handle LME change
		{
			LMEChooseWindow window = new LMEChooseWindow((QWView) parentView);

			// Nothing changes unless the chooser was confirmed with OK.
			if (!window.isOKPressed())
				return;

			String groupName = window.getSelectedGroupName();
			// With an empty list neither branch applies and no button is added.
			int i = buttonList.size();
			if (i > 0 && buttonList.get(i - 1).isButtonValid())
			{
				AbstractPropertyButton newButton = buttonFactory.createButton();
				newButton.setButtonSelected(false);
				addPropertyButton(newButton);

				if (groupName != null && groupName.length() > 0)
				{
					// A chosen group name becomes the button's display text; without a name the
					// button is opened for editing instead.
					newButton.setValue("DisText", groupName);
				}
				else
				{
					newButton.setEditMode(true);
				}
				newButton.setButtonSelected(true);
				
				updateButtonStartAt(buttonList.size() - 1);
			}
			else if (i > 0 && !buttonList.get(i - 1).isButtonValid())
			{
				AbstractPropertyButton button = buttonList.get(i - 1);

				if (groupName != null && groupName.length() > 0)
				{
					button.setValue("DisText", groupName);
				}
				else
				{
					button.setEditMode(true);
				}
				updateButtonStartAt(buttonList.size() - 1);
			}
        }
        else  // handle everything but LME change
		{
			boolean addNewButton = false;

			int buttonCt = buttonList.size();
			if (buttonCt > 0)
			{
				AbstractPropertyButton button = buttonList.get(buttonCt - 1);

				// A new button is added only after a valid last button or into an empty list,
				// which keeps at most one unfinished button at the end.
				if (button.isButtonValid())
				{
					addNewButton = true;
				}
				else
				{
					// Added so TSG button will force edit mode
					if(button instanceof TSGroupPropertyButton) {
						button.setButtonSelected(true, true);
					}
					button.setEditMode(true);
				}
			}
			else
			{
				addNewButton = true;
			}

			if (addNewButton)
			{
				AbstractPropertyButton newButton = buttonFactory.createButton();
				addPropertyButton(newButton);
				newButton.setButtonSelected(true);
				newButton.setEditMode(true);
			}
			
			updateButtonStartAt(buttonList.size() - 1);
		}
	}

    public AbstractPropertyButton createAndAddButton(boolean setSelected)
    {
        // Needs a factory, so it is only usable in property-button mode.
        final AbstractPropertyButton newButton = buttonFactory.createButton();
        addPropertyButton(newButton);

        if( setSelected ) {
            newButton.setButtonSelected(true);
        }

        return newButton;
    }
    private boolean isSpreadMatrix() {
      return parentView instanceof FutureSpreadsView;
    }

    public LinkedPropertyButton createLegacyLinkedButton() {
        final AbstractPropertyButton newButton = buttonFactory.createButton();
        // The factory must create linked buttons; otherwise the new button is not added and the
        // call fails with an IllegalStateException naming the factory's class.
        if( !(newButton instanceof LinkedPropertyButton) ){
            throw new IllegalStateException(String.format("<createLegacyLinkedButton> buttonFactory does not support %s. buttonFactory is an instance of %s",
                    LinkedPropertyButton.class.getSimpleName(), buttonFactory.getClass().getSimpleName()));
        }
        addPropertyButton(newButton);

        return (LinkedPropertyButton)newButton;
    }

    /**
     * Create a new AbstractPropertyButton and add it to the tool bar
     *
     * @return the new button
     */
    public AbstractPropertyButton createAbstractPropertyButton() {
        final AbstractPropertyButton newButton = buttonFactory.createButton();
        addPropertyButton(newButton);

        return newButton;
    }

    public void adjustOverflowButton() {
    	
    }
    
	public void setLinkButton(LinkButton button)
	{
		this.linkButton = button;
	}

	public LinkButton getLinkButton()
	{
		return linkButton;
	}

	private void setLockedButton(NeboToggleButton lockButton)
	{
		this.lockToggleButton = lockButton;
	}

	private NeboToggleButton getLockedButton()
	{
		return lockToggleButton;
	}

	public void setWindowLayoutLocked(boolean lockState)
	{
		// Has an effect only after addDefaultResourceTools has recorded a lock toggle; without
		// one, the setter does nothing and the getter returns false.
		NeboToggleButton lockedButton = getLockedButton();
		if (lockedButton != null)
		{
			lockedButton.setSelected(lockState);
		}
	}

	public boolean getWindowLayoutLocked()
	{
		boolean lockState = false;

		NeboToggleButton lockedButton = getLockedButton();
		if (lockedButton != null)
		{
			lockState = lockedButton.isSelected();
		}

		return lockState;
	}

	public void setLockTicketButtonVisible(boolean visible)
	{
        extraOptionsButtonL.setVisible(visible);
	}

	public AbstractButton getTradingLockedButton() {
		return extraOptionsButtonL;
	}
	
	public PropertyChangeListener getTradingLockedStatusPropertyListener() {
		// Created on first use; later calls return the same instance, so callers can remove
		// exactly what they registered.
		if(tradingLockedStatusListener==null) tradingLockedStatusListener = new TradingLockedStatusPropertyChangeListener();
		return tradingLockedStatusListener;
	}

	public void setExtraOptionsVisible(boolean isVisible) {
		extraOptionsButton.setVisible(isVisible);
	}

	public void setLockMethod(LockedLayerUI.SetLockInterfaceMethod method) {
		// Must be set before the trading lock button is pressed, because its mouse handler calls
		// this method.
		setLocked = method;
	}
	
    private class TradingLockedStatusPropertyChangeListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
	        // Only the window lock state property is handled, with the name compared ignoring
	        // case.
	        if(evt.getPropertyName().equalsIgnoreCase("window_lock_state")) {
                if(extraOptionsButtonL != null)
                {
	        		boolean locked = ((Boolean)evt.getNewValue());

	                // in order to update background paint of button when in hover state
	                extraOptionsButtonL.getModel().setArmed(false);
	                // Clearing the armed and pressed state first lets the button repaint its
	                // background correctly when the change arrives while the pointer hovers over
	                // it.
	                extraOptionsButtonL.getModel().setPressed(false);

					extraOptionsButtonL.getModel().setSelected(locked);
                }
			}
        }
    }

	public void setEditLocked(boolean locked) {
		// Changing the selection this way fires no action event, so callers must invoke
		// editLockedStateChanged themselves, as loadLayout does.
		editButtonL.setSelected(locked);
	}
	
	public void setEditLockButtonVisible(boolean visible)
	{
        editButtonL.setVisible(visible);
	}

	public AbstractButton getEditLockButton() {
		return editButtonL;
	}

	public boolean isEditLocked() {
		// The lock counts only while the edit button is visible; init hides it, so a caller must
		// show it with setEditLockButtonVisible for locking to take effect.
		return isEditLockedSupported() && editButtonL.isSelected();
	}

	public boolean isEditLockedSupported() {
		return editButtonL != null && editButtonL.isVisible();
	}

	protected void editLockedStateChanged() {
		if( isEditLockedSupported() && isSetupToUsePropertyButtons() ) {
			// The lock is pushed to every button, and the add button is disabled and hidden so no
			// buttons can be added while editing is locked.
			final boolean locked = editButtonL.isSelected();
			for (AbstractPropertyButton button : buttonList) {
				button.setEditLocked(locked);
			}

			if(addButton!=null) {
				addButton.setEnabled(!locked);
				addButton.setVisible(!locked);
			}
		}
	}

	public static JPopupMenu getEditLockedPopupMenu() {
		final JPopupMenu lockedMenu = new JPopupMenu();
		// Shows a fixed notice; the item has no action attached.
		final JMenuItem lockedMessage = new JMenuItem(" [ Editing is Locked ] ");
		lockedMenu.add(lockedMessage);
		return lockedMenu;
	}

	private void init()
	{

		companyLabel = new JLabel();
		companyLabel.setText("");

		extraOptionsMenu = new JPopupMenu();
		rightButtonPanel = new JPanel();
		rightButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		rightButtonPanel.setName(BUTTON_PANEL_ID);
		rightButtonPanel.setOpaque(false);
		// Built from the static icons loaded by the constructor, so this must run after them.
		extraOptionsButton = new ToolBarButton(prefsIcon, this);
		extraOptionsButtonL = new NeboToggleButton(unlockTIcon);
		extraOptionsButtonL.setSelectedIcon(lockTIcon);
        extraOptionsButtonL.setToolTipText("Lock/Unlock Trading");

		editButtonL = new NeboToggleButton(editIcon);
		editButtonL.setSelectedIcon(unEditIcon);
		editButtonL.setToolTipText("Lock/Unlock View for Editing");
		editButtonL.setFocusable(false);
		editButtonL.setName(EDIT_BUTTON_ID);
		editButtonL.setOpaque(false);
		// Clicking the edit toggle passes its new state on to the buttons and the add button.
		editButtonL.addActionListener(e -> {
			editLockedStateChanged();
        });

        extraOptionsButton.setFocusable(false);
		extraOptionsButton.setName(MENU_BUTTON_ID);
		extraOptionsButton.setOpaque(false);
		// The popup has zero width until it has been shown once, so the first press shows and
		// hides it to obtain its real size before it is positioned.
		extraOptionsButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e)
			{
				// show once hidden so the menu gets its size
				if (extraOptionsMenu.getWidth() == 0)
				{
					extraOptionsMenu.show(extraOptionsButton, 0, extraOptionsButton.getHeight());
					extraOptionsMenu.setVisible(false);
				}
				Point screenLoc = extraOptionsButton.getLocationOnScreen();
					// Aligns the popup's right edge with the button and flips it above the button
					// when it would run off the bottom of the screen.
					Point loc = getLocationForPopup(screenLoc.x, screenLoc.y, 0, 0, extraOptionsMenu.getPreferredSize(), extraOptionsButton.getPreferredSize());
					extraOptionsMenu.show(extraOptionsButton, loc.x, loc.y);
			}
		});

		extraOptionsButtonL.setFocusable(false);

		extraOptionsButtonL.setName(LOCK_TICKET_BUTTON_ID);
		extraOptionsButtonL.setOpaque(false);
		extraOptionsButtonL.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e)
			{
				try {
					extraOptionsButtonL.getModel().setPressed(false);
					extraOptionsButtonL.getModel().setArmed(false);

					// The button stays disabled while the lock method runs; any exception is
					// logged rather than propagated.
					extraOptionsButtonL.setEnabled(false);

					setLocked.setLockedMethod(extraOptionsButtonL.isSelected());

					extraOptionsButtonL.setEnabled(true);
				} catch (Exception ex)
				{
					StringOut.printException(1, ex);
				}
			}
		});

		// The edit and lock buttons start hidden; callers reveal them through
		// setEditLockButtonVisible and setLockTicketButtonVisible.
		rightButtonPanel.add(editButtonL);
		editButtonL.setVisible(false);
		rightButtonPanel.add(extraOptionsButtonL);
		extraOptionsButtonL.setVisible(false);
		rightButtonPanel.add(extraOptionsButton);

		setLayout(new BorderLayout());
		if ( buttonFactory == null )
		{
			mainPanel = new JPanel();
			mainPanel.setOpaque(false);
			BoxLayout mainBoxLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS);
			mainPanel.setLayout(mainBoxLayout);
			mainPanel.setName(MAIN_PANEL_ID);
			if (useOriginalLayout)
				add(mainPanel, BorderLayout.WEST);
			else
			{
				mainPanel.setMinimumSize(new Dimension(0, 18));
				// The box layout set above is replaced by a left-aligned flow layout without gaps.
				mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
				// Column 1 takes the main panel and grows, column 3 is the slot that addRight
				// fills, and the 0px column separates them.
				contentPanel = new JPanel(new FormLayout("fill:pref:grow, 0px, default", "center:pref"));
				contentPanel.setOpaque(false);
				contentPanel.add(mainPanel, "1,1");
				add(contentPanel, BorderLayout.CENTER);
			}
		}
		else
		{
			mainPanel = new JPanel();
			mainPanel.setOpaque(false);
			mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			mainPanel.setName(MAIN_PANEL_ID);
			// Nimbus gets a 1-pixel top border and tighter insets and gaps than other looks.
			if (LookAndFeelUtil.isLookAndFeelNimbus())
			{
				mainPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
			}
			else
			{
				mainPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
			}
			add(mainPanel, BorderLayout.WEST);

			if (LookAndFeelUtil.isLookAndFeelNimbus())
			{
				buttonPanel = new JPanel(new MigLayout("gapx 0px, gapy 0, ins 1px 3px 1px 3px, filly, hidemode 3"));
			}
			else
			{
				buttonPanel = new JPanel(new MigLayout("gapx 2px, gapy 0, ins 2px 3px 1px 3px, filly, hidemode 3"));
			}

			buttonPanel.setOpaque(false);
			buttonPanel.addComponentListener(new ComponentListener() {

				@Override
				public void componentHidden(ComponentEvent e)
				{
				    // do nothing
				}

				@Override
				public void componentMoved(ComponentEvent e)
				{
				    // do nothing
				}

				@Override
				public void componentResized(ComponentEvent e)
				{
					// A resize changes the available width, so the visible range is recomputed
					// from the current start.
					updateButtonStartAt(currentButtonStart);
				}

				@Override
				public void componentShown(ComponentEvent e)
				{
				    // do nothing
				}
			});

			scrollPanel = new JPanel(new BorderLayout());
			scrollPanel.setOpaque(false);

			scrollButtonLeft = new NColoredButton(leftIcon);
			scrollButtonLeft.setActionCommand(SHIFT_BUTTONS_LEFT_COMMAND);
			scrollButtonLeft.addActionListener(this);
			scrollPanel.add(scrollButtonLeft, BorderLayout.WEST);

			scrollButtonRight = new NColoredButton(rightIcon);
			scrollButtonRight.setActionCommand(SHIFT_BUTTONS_RIGHT_COMMAND);
			scrollButtonRight.addActionListener(this);
			scrollPanel.add(scrollButtonRight, BorderLayout.EAST);

			addButton = new NColoredButton(plusIcon);
			addButton.setActionCommand(ADD_BUTTON_COMMAND);
			addButton.addActionListener(this);
			addButton.setFocusable(false);
			addButton.setName("button.add");
			// The add button is the first and, from then on, last component in buttonPanel;
			// addPropertyButton inserts before it.
			buttonPanel.add(addButton);

			// The button panel grows from a 100px minimum, the scroll arrows take column 2, and
			// addRight can use column 3.
			contentPanel = new JPanel(new FormLayout("fill:100px:grow, pref, pref", "center:pref"));
			contentPanel.setOpaque(false);
			contentPanel.add(buttonPanel, "1,1");
			contentPanel.add(scrollPanel, "2,1");
			add(contentPanel, BorderLayout.CENTER);

			// listen for cycle window and preferred symbology changed events
			cycleWindowListener = new CycleWindowListener(this);
			// Registered only in property-button mode; dispose removes both registrations.
			EventRegistry.addListener("CycleWindow", cycleWindowListener);
			EventRegistry.addListener("PREFERRED_SYMBOLOGY_CHANGED_EVENT", new PreferredSymbologyChangedListener(this));
		}

		add(rightButtonPanel, BorderLayout.EAST);
	}

	public void setMenuItemEnabled(String name, boolean enabled)
	{
		for (Component menuComp : extraOptionsMenu.getComponents())
		{
			String menuCompName = menuComp.getName();
			// Every popup item whose name matches, ignoring case, is changed, not only the first.
			if (name.equalsIgnoreCase(menuCompName))
			{
				menuComp.setEnabled(enabled);
			}
		}
	}


	public void setSymbol(SymbolData symbolData)
	{
		// The attribute value, with a leading space, is preferred; otherwise the display symbol is
		// used, and a null symbol clears the label.
		SymbolAttributeData sad = symbolData != null ? symbolData.getAttribute(136) : null;

		if(sad != null)
		{
			companyLabel.setText(" " + sad.getValue().toString());
		}else{
			companyLabel.setText(symbolData != null ? symbolData.getDisplaySymbolString() : "");
		}
	}

	public void setSymbol(String inSymbol)
	{

		if (inSymbol != null)
		{
		    // The text is normalised to its subscribed form, and the shared listener is registered
		    // for it; the label is updated asynchronously when the portfolio reports a change. A
		    // null symbol is ignored.
		    SymbologyInfo symbologyInfo = new SymbologyInfo(inSymbol);
		    inSymbol = symbologyInfo.getSubscribedString();

			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(inSymbol), symInfoListener);
		}
	}

	public static Point getLocationForPopup(int screenX, int screenY, int buttonX, int buttonY, Dimension popupSize, Dimension buttonSize)
	{
		// The result is relative to the button. x places the popup's right edge under the button's
		// right edge, and y puts it just below the button.
		Point popupLoc = new Point(buttonSize.width - popupSize.width, buttonY + buttonSize.height);

		// if popup will be below viewable screen move it up
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] deviceList = ge.getScreenDevices();
		for (GraphicsDevice gd : deviceList)
		{
			GraphicsConfiguration gc = gd.getDefaultConfiguration();
			Rectangle vSpace = gc.getBounds();
			if (vSpace.contains(screenX, screenY)) // find the screen whose coordinate
				// frame the button is located on
			{
				// Checked only on the screen containing the button. With screenY 900, a popup 300
				// tall and a screen bottom at 1080, 900+300+10 reaches 1080, so y becomes buttonY
				// minus 300 and the popup opens above.
				if (screenY + popupSize.height + 10 >= vSpace.y + vSpace.height)
				{
					popupLoc.y = buttonY - popupSize.height;
				}
				break;
			}
		}
		return popupLoc;
	}

	public void refreshButtonDisplayText()
	{
		// Text changes alter button widths, so the visible range is recomputed afterwards.
		refreshButtonDisplayTextInternal();

		updateDisplayButtons();
	}

	private void refreshButtonDisplayTextInternal() {
		for (AbstractPropertyButton button : buttonList) {
			button.refreshDisplayText();
		}
	}

	public void updateDisplayButtons()
	{
		updateButtonStartAt(currentButtonStart);
		// Deferred so that the selected button is checked after the layout for the new widths has
		// run.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				ensureSelectedButtonVisible();
			}
		});
	}

	public void updateButtonStartAt() {
        // Starting at the last index makes updateButtonStartAt walk backwards and show as many
        // trailing buttons as fit.
        updateButtonStartAt(buttonList.size() - 1);
	}

	private void updateButtonStartAt(int newStartAt)
	{
		revalidate();

		// usable width is the buttonPanel width less 4 pixels and the addButton's width
		int maxWidth = buttonPanel.getWidth()-4-addButton.getWidth();
		 
		int remainingWidth = maxWidth;

		int endAt = newStartAt;

		// All buttons are made visible before measuring, and the range is hidden again at the end.
		for (AbstractPropertyButton button : buttonList) {
			button.setVisible(true);
		}

		boolean allButtonsFit = false;
		for (AbstractPropertyButton button : buttonList) {
			final int width = button.getFullWidth();
			// Each button costs its width plus the gap; five 100-pixel buttons take 510, leaving
			// -134 of 376, so they do not all fit.
			remainingWidth -= width + BUTTON_GAPX;
		}

		allButtonsFit = remainingWidth > 0;

		// if the remaining width is 0 or less then some buttons will be hidden
		// so adjust the start and end positions
		if (!allButtonsFit)
		{

			remainingWidth = maxWidth;

			scrollPanel.setVisible(true);

			if (newStartAt > 0)
			{
				scrollButtonLeft.setEnabled(true);
				// When a left arrow is needed, its width and a gap come out of the budget first.
				remainingWidth -= BUTTON_GAPX + scrollButtonLeft.getWidth();
			}
			else
			{
				scrollButtonLeft.setEnabled(false);
			}

			// Takes buttons forward from the start while they fit. Continuing the example with
			// start 4 and an arrow 16 wide, 358 remains, and button 4 fits, leaving 256.
			for (int i = newStartAt; i < buttonList.size(); i++)
			{
				AbstractPropertyButton button = buttonList.get(i);
				int buttonWidth = button.getFullWidth();
				if (buttonWidth > remainingWidth)
				{
					break;
				}
				endAt = i;
				remainingWidth -= buttonWidth + BUTTON_GAPX;
			}

			if (endAt != buttonList.size() - 1)
			{
				scrollButtonRight.setEnabled(true);
			}
			else
			{
				// see if we can bump start

				if (newStartAt > 0)
				{
					// When the end is reached, the start moves back while earlier buttons still
					// fit: buttons 3 and 2 fit, leaving 52, and button 1 does not, so buttons 2 to
					// 4 show.
					for (int i = newStartAt - 1; i >= 0; i--)
					{
						AbstractPropertyButton button = buttonList.get(i);
						int buttonWidth = button.getFullWidth();
						if (buttonWidth > remainingWidth)
						{
							break;
						}
						newStartAt = i;
						remainingWidth -= buttonWidth + BUTTON_GAPX;
					}

					if (newStartAt > 0)
					{
						scrollButtonLeft.setEnabled(true);
					}
					else
					{
						scrollButtonLeft.setEnabled(false);
					}
				}

				scrollButtonRight.setEnabled(false);
			}

			// Guarantees that at least the start button shows, even when it alone is wider than
			// the budget.
			if (endAt < newStartAt)
			{
				endAt = newStartAt;
			}
		}
		else
		{
			// When everything fits, scrolling is reset to the first button and the arrows are
			// hidden.
			newStartAt = 0;
			endAt = buttonList.size() - 1;
			scrollPanel.setVisible(false);
		}

		for (int i = 0; i < buttonList.size(); i++)
		{
			AbstractPropertyButton button = buttonList.get(i);
			button.setVisible(i >= newStartAt && i <= endAt);
		}

		currentButtonStart = newStartAt;

		buttonPanel.invalidate();
		buttonPanel.revalidate();
	}

	private void ensureSelectedButtonVisible()
	{
        buttonPanel.invalidate();
		revalidate();
		// When the arrows are hidden every button is already visible, so there is nothing to
		// adjust.
		if (!scrollPanel.isVisible())
		{
			return;
		}

		// usable width is the buttonPanel width less 4 pixels and the addButton's width
		int maxWidth = buttonPanel.getWidth()-4-addButton.getWidth();

		AbstractPropertyButton selectedButton = null;
		int selectedButtonIndex = -1;

		int buttonIndex = 0;

        for (AbstractPropertyButton button : buttonList) {
            if (button.isSelected()) {
                selectedButton = button;
                selectedButtonIndex = buttonIndex;
                break;
            }
            buttonIndex++;
        }

		if ((selectedButton != null) && (!selectedButton.isVisible()))
		{
			// figure out minimum start button to show

			int minStartButton = -1;

			int totalWidth = 0;
			// Walks back from the selected button, adding width plus gap while the total stays
			// within maxWidth. With width 376, 100-pixel buttons and selection 4, the start
			// becomes 2 because adding button 1 makes 408.
			for (int index = buttonIndex; index >= 0; index--)
			{
				final AbstractPropertyButton button = buttonList.get(index);
				final int width = button.getFullWidth();
				totalWidth += width + BUTTON_GAPX;
				if (totalWidth > maxWidth)
				{
					break;
				}
				minStartButton = index;
			}

			// A selected button wider than the panel becomes the start on its own.
			if (minStartButton == -1)
			{
				minStartButton = selectedButtonIndex;
			}
			updateButtonStartAt(minStartButton);
		}
	}

	class CycleWindowListener extends EREventListener
	{
		public CycleWindowListener(Object target)
		{
			super(target);
		}

		@Override
		public void doEvent(EventObject event)
		{
			// Registry callbacks are deferred through InvokeLater and then handled by the
			// CycleWindowEvent overload; changeSymbol calls that overload directly.
			new InvokeLater(event)
			{
				@Override
				public void run()
				{
					EventObject event = (EventObject) getObject();
					CycleWindowListener.this.doEvent((CycleEventManager.CycleWindowEvent) event);
				}
			}.invoke();
		}

		public void doEvent(CycleEventManager.CycleWindowEvent event)
		{
            // Only basic cycle events are handled.
            if( !event.isBasicCycleType() ) return;

			ILFrame sourceFrame = View.getParentILFrame(event.getSource());
			ILFrame thisFrame = View.getParentILFrame(getParentView());

			// Events from this toolbar, from its view, or from anything in the same frame are
			// ignored, so a window does not react to its own cycles.
			if (event.getSource() != ToolBar.this && event.getSource() != getParentView() && sourceFrame != thisFrame) {
				int eventLinkedValue = event.windowNum();

				String linkedSymbolString = event.symbol();

				// Portfolio data is preferred; an unknown symbol gets a new SymbolData built from
				// the string.
				SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(linkedSymbolString);
				if (symbolData == null) {
					symbolData = SymbolDataFactory.newInstance(linkedSymbolString);
				}

				ArrayList<LinkedPropertyButton> linkedButtons = new ArrayList<LinkedPropertyButton>();
				boolean spreadMatrixSymbolCycled = false;

				for (AbstractPropertyButton button : buttonList) {
					// check for property linked button
					if (!(button instanceof LinkedPropertyButton)) continue;
					LinkedPropertyButton linkedButton = (LinkedPropertyButton)button;

					// Buttons that do not receive link events, or whose link is outbound, are
					// skipped.
					if (!linkedButton.recieveLinkEvents()) continue;
					if (linkedButton.isLinkedOn_Outbound()) continue;
					final int buttonLink = linkedButton.getLinkedValue();
					// Because && binds tighter than ||, a button matches either when its non-zero
					// link value equals the event's window number or when its link value is 1,
					// which matches every event.
					if (buttonLink != 0 && buttonLink == eventLinkedValue || buttonLink == 1) {
						linkedButtons.add(linkedButton);

						if (button instanceof LinkedSymbolPropertyButton && symbolData != null) {
							if(isSpreadMatrix() && button instanceof FutureSpreadsSymbolPropertyButton) {
								spreadMatrixSymbolCycled = true;
								((FutureSpreadsSymbolPropertyButton) button).setSymbolData(symbolData, true, true);
							} else {
								((LinkedSymbolPropertyButton)button).setSymbolData(symbolData);
							}
						}
						else {
							// Non-symbol linked buttons just show the symbol text.
							button.setValue("DisText", linkedSymbolString);
						}

						if (button instanceof LinkedSymbolPropertyButton) {
							// The subscribe string is cleared so it is derived again from the new
							// SymbolText.
							button.setValue("Symbol.Root.SubscribString", null);
							button.setValue("SymbolText", linkedSymbolString);
						}
					}
				}

				// Only the first matching button is clicked, carrying the event, so the view loads
				// the symbol once; a spread-matrix update has already been applied and is not
				// clicked.
				if (linkedButtons.size() > 0 && !spreadMatrixSymbolCycled) {
					LinkedPropertyButton cycleButton = linkedButtons.get(0);
					cycleButton.clear();
					cycleButton.setCycleEvent(event);
					cycleButton.doClick();
				}
			}
		}
	}

	private class ToolBarSymbolChangedListener implements NSymbolChangedListener
	{
		@Override
		public int getChangeTypeMask()
		{
			// The portfolio uses this mask to filter which kinds of change are delivered.
			return 1;
		}

		@Override
		public void symbolChanged(final SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
		{
			// Portfolio callbacks are moved onto the Swing event thread before the label and
			// buttons are changed.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					symbolChangedNow(symbologyInfo, event);
				}
			});
		}

		private void symbolChangedNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
		{
            SymbolAttributeData sad = event.getSymbolData().getAttribute(136);

            // The active button takes the new symbol data only when the attribute is present and
            // it is a linked symbol button.
            AbstractPropertyButton button = getViewPropertyModel() != null ? getViewPropertyModel().getActiveButton() : null;
            if (sad != null)
            {
                if (button instanceof LinkedSymbolPropertyButton)
                {
                    ((LinkedSymbolPropertyButton) button).setSymbolData(event.getSymbolData());
                }

                ToolBar.this.companyLabel.setText(" " + sad.getValue().toString());
            }
            else
            {
                companyLabel.setText(symbologyInfo != null ? symbologyInfo.getDisplayString() : "");
            }
			
            // The listener removes itself after the first update, so each setSymbol call produces
            // at most one label update.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
        }
	}

	/**
	 * Pairs a toolbar or popup component with whether it may be hidden, plus an availability flag
	 * that starts true.
	 */
	public class HideableComponent
	{
		private Component comp = null;
		private boolean allowHide = false;
		private boolean available = true;

		public HideableComponent(Component comp, boolean allowHide)
		{
			this(comp, allowHide, true);
		}

		public HideableComponent(Component comp, boolean allowHide, boolean avail)
		{
			this.comp = comp;
			this.allowHide = allowHide;
			this.available = avail;
		}

		public Component getComponent()
		{
			return comp;
		}

		public boolean isAllowHide()
		{
			return allowHide;
		}

		public boolean isAvailable()
		{
			return available;
		}

		public void setAvailable(boolean b)
		{
			available = b;
		}
	}

	/**
	 * One tool definition, either read from resource keys or wrapped around an existing button,
	 * with the priority and names used for sorting and for detecting duplicates.
	 */
	public class MenuInfo implements Comparable<MenuInfo>
	{
		private final String name;
		private final int priority;
		private final String windowName;
		private final AbstractButton toolButton;
		private final View parentView;
		private final boolean allowHide;
		private boolean alreadyAdded = false;

		public MenuInfo(AbstractButton toolButton, int priority)
		{
			this.toolButton = toolButton;
			this.priority = priority;
			// Name and window name both come from the button's component name, and the entry
			// always goes into the popup.
			this.name = toolButton.getName();
			this.windowName = toolButton.getName();
			this.parentView = null;
			this.allowHide = true;
		}

		public MenuInfo(ResourceHandler resourceHandler, String toolResourceName, View parentView)
		{
			this.parentView = parentView;
			// For key "Help" the entry reads "HelpItem", "HelpWindowName", "HelpPriority" (an
			// Integer, 0 when missing) and "HelpHideTool".
			this.name = resourceHandler.getResourceString(toolResourceName + "Item");
			this.windowName = resourceHandler.getResourceString(toolResourceName + "WindowName");
			Integer priorityInt = (Integer) resourceHandler.getObject(toolResourceName + "Priority");
			this.priority = priorityInt != null ? priorityInt.intValue() : 0;
			this.allowHide = allowHide(resourceHandler, toolResourceName);
			toolButton = ToolBarButton.createToolbarButton(resourceHandler, ToolBar.this, toolResourceName, ToolBar.this);

			// Popup entries show the item name as the button text, with a tooltip of the window
			// name followed by the item name.
			if (toolButton != null && allowHide && name != null)
			{
				toolButton.setText(name);
				if (windowName != null)
					toolButton.setToolTipText(windowName + " " + name);
			}
		}

		@Override
		public boolean equals(Object obj)
		{
			boolean equals = false;
			// Entries without a name never equal anything, so the contains checks never filter
			// them and each one is appended.
			if (obj instanceof MenuInfo && !Strings.isNullOrEmpty(getName()))
			{
				MenuInfo other = (MenuInfo) obj;
				if (getName().equals(other.getName()))
				{
					// Window names must both be null or be equal; a null window name never equals
					// a non-null one.
					if (getWindowName() == null && other.getWindowName() == null)
					{
						equals = true;
					}
					else if (getWindowName() != null && getWindowName().equals(other.getWindowName()))
					{
						equals = true;
					}
				}
			}
			return equals;
		}

		@Override
		public int compareTo(MenuInfo o)
		{
			// Lower priority sorts first, so 5 comes before 10; ties fall back to name and then
			// window name, ignoring case, with nulls first.
			int compare = this.getPriority() - o.getPriority();
			if (compare == 0)
			{
				compare = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(this.getName(), o.getName());
				if (compare == 0)
				{
					compare = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER).compare(this.getWindowName(), o.getWindowName());
				}
			}
			return compare;
		}

		public String getName()
		{
			return name;
		}

		public int getPriority()
		{
			return priority;
		}

		public String getWindowName()
		{
			return windowName;
		}

		public AbstractButton getButton()
		{
			return toolButton;
		}

		public View getParentView()
		{
			return parentView;
		}

		public boolean getAllowHide()
		{
			return allowHide;
		}

		public boolean alreadyAdded()
		{
			return alreadyAdded;
		}

		public void setAlreadyAdded(boolean alreadyAdded)
		{
			this.alreadyAdded = alreadyAdded;
		}

		private boolean allowHide(ResourceHandler rh, String toolResourceName)
		{
			String str = rh.getResourceString(toolResourceName + "HideTool");
			// Only the value "AllowHide", in any case, makes a tool hideable; missing or other
			// values keep it on the toolbar.
			return "AllowHide".equalsIgnoreCase(str);
		}

		@Override
		public String toString()
		{
            // A name "Print" with priority 2100 prints as "Print-2100".
            return name + "-" + priority;
		}
	}

	private class PreferredSymbologyChangedListener extends EREventListener
	{

		public PreferredSymbologyChangedListener(Object target)
		{
			super(target);
		}

		@Override
		public void doEvent(EventObject event)
		{
			// Symbology changes alter display text and therefore widths, so both the text and the
			// visible range are refreshed on the event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					refreshButtonDisplayText();
				}
			});
		}
	}

    public List<AbstractPropertyButton> getPropertyButtonList() {
        // A copy, so callers can change it without affecting the toolbar; getButtonList returns
        // the live list instead.
        final ArrayList<AbstractPropertyButton> list = new ArrayList<AbstractPropertyButton>();
        if( buttonList != null )
        {
            list.addAll(buttonList);
        }
        return list;
    }

    public List<AbstractPropertyButton> replaceButtons(List<? extends AbstractPropertyButton> buttons, AbstractPropertyButton selectedThisButton) {
        // The previous buttons are captured before the list is cleared so they can be disposed and
        // returned.
        final List<AbstractPropertyButton> prevList = getPropertyButtonList();

        buttonList.clear();
        buttonPanel.removeAll();

		// The layout is recreated with the same constraints init uses, discarding the constraints
		// of the removed components.
		if (LookAndFeelUtil.isLookAndFeelNimbus())
		{
			buttonPanel.setLayout(new MigLayout("gapx 0px, gapy 0, ins 1px 3px 1px 3px, filly, hidemode 3"));
		}
		else
		{
			buttonPanel.setLayout(new MigLayout("gapx 2px, gapy 0, ins 2px 3px 1px 3px, filly, hidemode 3"));
		}

        for (AbstractPropertyButton button : buttons) {
            buttonPanel.add(button, "growy");
            buttonList.add(button);
        }

        // The add button goes back in last, keeping the order that addPropertyButton relies on.
        buttonPanel.add(addButton);
        buttonPanel.invalidate();
        buttonPanel.validate();
        buttonPanel.repaint();

        // The given button is selected, otherwise the first; an empty list leaves nothing
        // selected.
        if( selectedThisButton != null )
        {
            selectedThisButton.setButtonSelected(true);
        } else if( buttonList.size() > 0 )
        {
            final AbstractPropertyButton firstButton = buttonList.get(0);
            firstButton.setButtonSelected(true);
        }

        // Every previous button is disposed, including any that also appear in the new list.
        for (AbstractPropertyButton button : prevList) {
            button.dispose();
        }

        return prevList;
    }

	public void clear()
	{
        for (AbstractPropertyButton b : buttonList) {
            b.dispose();
        }

        buttonList.clear();

        // Buttons are collected first because removing while indexing would shift the remaining
        // indexes; the add button and other components stay.
        List<AbstractPropertyButton> buttonCopy = new ArrayList<AbstractPropertyButton>();

        for( int i =0 ; i < buttonPanel.getComponentCount(); i++ )
        {
            Component component = buttonPanel.getComponent(i);
            if( component instanceof AbstractPropertyButton )
            {
                buttonCopy.add((AbstractPropertyButton)component);
            }
        }

        for (AbstractPropertyButton button : buttonCopy) {
            buttonPanel.remove(button);
        }
    }

	protected void removeMenuConsecutiveSeparators() {
		// Runs only with more than two items. It scans from the end, dropping separators at either
		// end and every separator directly before another one.
		if (extraOptionsMenu != null && extraOptionsMenu.getComponentCount() > 2) {
			boolean prevWasSeparator = false;
			for (int x = extraOptionsMenu.getComponentCount() - 1; x >= 0; x--) {
				Component comp = extraOptionsMenu.getComponent(x);
				
				if (comp instanceof JSeparator) {
					// The end check uses the current count, so a separator at the end is removed
					// as soon as it is reached.
					if (x == 0 || x == extraOptionsMenu.getComponentCount()-1) {
						extraOptionsMenu.remove(x);
					}
					else if (prevWasSeparator) {
                        // For [A, Sep, Sep, B], index 2 marks a separator and index 1 is removed,
                        // leaving [A, Sep, B].
                        extraOptionsMenu.remove(x);					
                    }
					else {
                        prevWasSeparator = true;					
                    }
				}
				else {
                    prevWasSeparator = false;				
                }
			}
		}
		
	}

    public List<AbstractPropertyButton> getButtonList() {
        // Returns the live list; changing it directly skips the panel updates that
        // addPropertyButton and removePropertyButton perform.
        return buttonList;
    }
    
}
