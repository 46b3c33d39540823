/*
 * A drop-down action button: pressing the main button shows a popup menu holding a vertical stack
 * of child action buttons and separators. The children are kept in order in buttonPanels, with
 * matching components in buttonPanel inside the popup. They are built from the definition dialog,
 * a template or a settings layout, and written back out under keys indexed by position. Parent
 * panel and enabling are pushed down to the children, and the list button is enabled only when
 * some child ends up enabled. A shared timer hides the popup after buffered or multi clicks on a
 * child settle. addButton and addSeparator fill buttonPanel, which addComponents creates, so
 * addComponents must have run before either is used.
 */
package com.rentazo.fa.view.action;

import com.google.common.collect.Lists;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.ToggleActionTag;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.defaultactions.PriceEnabled;
import com.rentazo.fa.view.action.defaultactions.RouteEnabled;
import com.rentazo.fa.view.action.defaultactions.SizeEnabled;
import com.rentazo.fa.view.trigger.NButtonTrigger;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class ActionListButtonPanel
        extends ActionButtonPanel
{

    private static final long serialVersionUID = -136172796506520471L;
    /**
     * Key suffix for the open-above flag, appended to the layout name by all four load and save
     * methods, for both templates and settings.
     */
    public static final String OPEN_ABOVE_ID = "OpenListAbove";
    /**
     * Selects CBActionButtonPanel children instead of plain ActionButtonPanel ones when loading or
     * creating buttons. In doEditButton it also limits the accepted action types to those already
     * on the children.
     */
    private boolean                   isTradeManager = false;
    /**
     * Ordered model of the list, where index i matches the "ButtonType"+i keys. Separators are
     * stored here as the bare JSeparator, while buttonPanel receives a wrapper panel around it.
     */
    protected ArrayList<JComponent>   buttonPanels = new ArrayList<JComponent>();
    /**
     * Created by addComponents and created again when doEditButton rebuilds the list;
     * setListButtonFont checks it for null before sizing.
     */
    protected JPopupMenu              popup;
    protected JPanel                  buttonPanel;
    /**
     * Preferred direction only: the click handler opens the other way when the preferred side
     * would run off the screen.
     */
    protected boolean                 openAbove    = false;
    /**
     * Number of ClickTimerTasks still pending for this list; the popup is hidden when it drops
     * back to zero.
     */
    private AtomicInteger             clickCountdown = new AtomicInteger();
    /**
     * Static, so one background timer thread serves every list instance; its tasks run off the
     * Swing event thread.
     */
    private static final Timer        clickTimer = new Timer();

    public ActionListButtonPanel()
    {
        super();
    }

    public ActionListButtonPanel(final String buttonText)
    {
        super(buttonText);
    }

    public ActionListButtonPanel(final String buttonText,
                                 final Color foregroundColor,
                                 final Color backgroundColor)
    {
        super(buttonText, foregroundColor, backgroundColor);
    }

    public ActionListButtonPanel(ActionButtonDefinitionDialog dialog,
                                 boolean isTradeManager)
    {
        super(dialog.getButtonName());
        // The flag is set before loadFromDialog because createActionButton chooses the child class
        // from it; reversing the two calls would build plain buttons in a trade-manager list.
        setIsTradeManager(isTradeManager);
        loadFromDialog(dialog);
    }

    /**
     * Builds a new list from the main button's text and colours plus the trade-manager flag, then
     * copies the children in order: action buttons are cloned and separators are re-created.
     */
    public Object clone()
    {
        ActionListButtonPanel returnPanel = new ActionListButtonPanel(button
            .getText(), button.getForeground(), button.getBackground());
        returnPanel.setIsTradeManager(isTradeManager);
        for (JComponent comp : buttonPanels) {
            if (comp instanceof ActionButtonPanel) {
                // The clone goes through addButton, so it gets the same border, locking and
                // popup-closing listener as any other child.
                returnPanel.addButton((ActionButtonPanel)((ActionButtonPanel)comp)
                    .clone());
            }
            else if (comp instanceof JSeparator) {
                returnPanel.addSeparator();
            }

        }
        return returnPanel;
    }

    /**
     * Applies the font to every entry of buttonPanels, separators included. Once the popup exists,
     * it widens buttonPanel and then the popup to at least the button width minus one. Example: a
     * button 120 wide with a minimum panel width of 80 gives a preferred width of 119, while a
     * minimum of 150 keeps 150.
     */
    public void setListButtonFont(Font inFont)
    {
        for (JComponent comp : buttonPanels) {
            comp.setFont(inFont);
            comp.invalidate();
        }
        if (popup != null) {
            int buttonWidth = button.getWidth();
            Dimension dim = buttonPanel.getMinimumSize();
            dim.width = Math.max(buttonWidth - 1, dim.width);
            buttonPanel.setPreferredSize(dim);
            buttonPanel.setSize(buttonPanel.getPreferredSize());
            buttonPanel.doLayout();
            buttonWidth = button.getWidth();
            dim = popup.getMinimumSize();
            dim.width = Math.max(buttonWidth - 1, dim.width);
            popup.setPreferredSize(dim);
            popup.setSize(popup.getPreferredSize());
            popup.doLayout();
            // Both containers are invalidated after the explicit sizing so the next validation
            // picks up the new fonts.
            buttonPanel.invalidate();
            popup.invalidate();
        }
    }

    /**
     * @see ActionButtonPanel#addComponents()
     */
    protected void addComponents()
    {
        super.addComponents();
        // Detaches the button from itself as a listener, so pressing the list button runs only the
        // popup handler added below rather than the button's own action handling.
        button.removeActionListener(button);
        button.addActionListener(new ActionListener()
        {
            // Sizes the popup, finds the screen that contains the button's top-left corner,
            // projects where the far edge of the popup would fall in the preferred direction, and
            // flips direction if that point is off that screen.
            public void actionPerformed(ActionEvent e)
            {
                int buttonWidth = button.getWidth();
                Dimension dim = popup.getMinimumSize();
                // Same width rule as setListButtonFont: the popup is never narrower than the
                // button minus one pixel.
                dim.width = Math.max(buttonWidth - 1, dim.width);
                popup.setPreferredSize(dim);

                Point screenLocation = button.getLocationOnScreen();
                GraphicsEnvironment ge = GraphicsEnvironment
                    .getLocalGraphicsEnvironment();
                GraphicsDevice[] deviceList = ge.getScreenDevices();

                boolean offTopScreen = false;
                boolean offBottomScreen = false;

                // Only the device whose bounds contain the button's origin sets a flag. If no
                // screen contains it, both flags stay false and openAbove alone decides.
                for (GraphicsDevice gd : deviceList) {
                    GraphicsConfiguration gc = gd.getDefaultConfiguration();
                    Rectangle vSpace = gc.getBounds();

                    if (vSpace.contains(screenLocation.x, screenLocation.y)) {

                        if (openAbove) {
                            // Subtracts the popup height less half the top inset. Example: button
                            // at y=50 on a screen starting at 0, popup 200 high, top inset 4: y
                            // becomes 50 - (200 - 2) = -148, which is outside the screen, so
                            // offTopScreen is set and the popup opens below.
                            screenLocation.y -= dim.height
                                - button.getInsets().top / 2;
                            offTopScreen = !vSpace.contains(screenLocation.x,
                                screenLocation.y);
                        }
                        else {
                            // Example: button at y=1000 and 30 high, bottom inset 4, popup 200
                            // high, screen 1080 high: y becomes 1000 + 30 - 2 + 200 = 1228, past
                            // the bottom, so offBottomScreen is set and the popup opens above.
                            screenLocation.y += button.getHeight()
                                - button.getInsets().bottom / 2 + dim.height;
                            offBottomScreen = !vSpace.contains(
                                screenLocation.x, screenLocation.y);
                        }
                    }
                }

                // Above when that is preferred and fits, or when below would overflow. Only the
                // preferred side is tested, so the other side is used without checking its fit.
                if ((openAbove && !offTopScreen) || offBottomScreen) {
                    // Offsets are relative to the button: a negative y puts the popup's bottom at
                    // the button's top, overlapping by half the top inset.
                    popup.show(button, 0, -dim.height + button.getInsets().top
                        / 2);
                }
                else {
                    popup.show(button, 0, button.getHeight()
                        - button.getInsets().bottom / 2);
                }

            }

        });
        buttonPanel = new JPanel();

        // Vertical BoxLayout stacks children top to bottom in the order of buttonPanels.
        BoxLayout boxLayout = new BoxLayout(buttonPanel, BoxLayout.Y_AXIS);
        buttonPanel.setLayout(boxLayout);
        popup = new JPopupMenu();
        popup.add(buttonPanel);
        // The popup starts hidden and is shown only by the click handler above.
        popup.setVisible(false);
    }

    protected void cleanup()
    {
        // Children are cleaned up before the list's own cleanup runs; separators are skipped.
        for (JComponent comp : buttonPanels) {
            if (comp instanceof ActionButtonPanel) {
                ((ActionButtonPanel)comp).cleanup();
            }
        }
        super.cleanup();
    }

    /**
     * Enables this button and all sub buttons
     */
    public void enableButton()
    {
        // Each child is enabled first and then queried, so the list button follows its children.
        // With no children, or only separators, the list button ends up disabled.
        boolean enabled = false;

        if (buttonPanels != null) {
            for (JComponent component : buttonPanels) {
                if (component instanceof ActionButtonPanel) {
                    ActionButtonPanel actionButton = (ActionButtonPanel)component;
                    actionButton.enableButton();
                    if (actionButton.button != null && actionButton.button.isEnabled()) {
                        enabled = true;
                    }
                }
            }
        }
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Disables this button and all sub buttons
     */
    public void disableButton()
    {
        if (buttonPanels != null) {
            for (JComponent component : buttonPanels) {
                if (component instanceof ActionButtonPanel) {
                    ActionButtonPanel actionButton = (ActionButtonPanel)component;
                    actionButton.disableButton();
                }
            }
        }
    }

    public void doEditButton()
    {
        boolean loggedOn = false;
        ILFrame parentFrame = View.getParentILFrame(this);
        // A login is attempted only when the parent panel needs an OE connection; otherwise
        // editing goes ahead directly, and a failed login ends the method with nothing changed.
        if (getParentPanel().needsOEConnection()) {
            loggedOn = OEAuthenticator.synchronousLogin(this);
        }
        else {
            loggedOn = true;
        }
        if (loggedOn) {
            Collection<Class<?>> buttonTypesAccepted;
            // For a trade manager, the accepted types are the distinct NeoAction classes already
            // on CB children, deduplicated by a contains check. Children of other kinds add
            // nothing, so a list without CB children accepts an empty set.
            if (isTradeManager) {
                buttonTypesAccepted = Lists.newArrayList();
                for (JComponent comp : buttonPanels) {
                    if (comp instanceof CBActionButtonPanel) {
                        // Relies on a CBActionButtonPanel's button being a CBActionButton.
                        CBActionButton cbButton = (CBActionButton)((CBActionButtonPanel)comp).button;
                        List<NeoAction> neoActions = cbButton.getActionList();
                        for (NeoAction nAction : neoActions) {
                            if (!buttonTypesAccepted.contains(nAction.getClass())) {
                                buttonTypesAccepted.add(nAction.getClass());
                            }
                        }
                    }
                }
            }
            else {
                buttonTypesAccepted = getParentPanel()
                    .getButtonTypesAccepted();
            }

            // The list button itself is offered with size, price and route turned off; its results
            // are read straight after construction.
            ActionButtonDefinitionDialog actionButtonDefinitionDialog = new ActionButtonDefinitionDialog(
                this,
                button.getText(),
                button.isConfirmRequired(),
                button.getForeground(),
                button.getBackground(),
                button.getNeoActionIDs(),
                buttonTypesAccepted,
                SizeEnabled.SizeNotEnabled,
                PriceEnabled.PriceNotEnabled,
                RouteEnabled.RouteNotEnabled,
                button.isLevelingEnabled());

            if (actionButtonDefinitionDialog.getOkButtonClicked()) {
                // The dialog still describes a list: the list is restyled and its children are
                // rebuilt in place.
                if (actionButtonDefinitionDialog.getIsActionButtonList()) {
                    String buttonName = actionButtonDefinitionDialog
                        .getButtonName();
                    boolean confirmRequired = actionButtonDefinitionDialog
                        .isConfirmRequired();
                    boolean levelingEnabled = actionButtonDefinitionDialog
                        .isLevelingEnabled();

                    Color foregroundColor = actionButtonDefinitionDialog
                        .getButtonForeground();
                    Color backgroundColor = actionButtonDefinitionDialog
                        .getButtonBackground();

                    setButtonForeground(foregroundColor);
                    setButtonBackground(backgroundColor);

                    setText(buttonName);
                    setConfirmRequired(confirmRequired);
                    setLevelingEnabled(levelingEnabled);

                    // parentFrame was looked up before the login, so the frame is revalidated
                    // after the text and colour change only when one was found.
                    if (parentFrame != null) {
                        parentFrame.invalidate();
                        parentFrame.validate();
                    }

                    // A fresh panel and popup replace the old ones, and buttonPanels is cleared,
                    // so loadFromDialog fills an empty list instead of appending to the old
                    // children.
                    buttonPanel = new JPanel();

                    BoxLayout boxLayout = new BoxLayout(buttonPanel,
                        BoxLayout.Y_AXIS);
                    buttonPanel.setLayout(boxLayout);

                    popup = new JPopupMenu();
                    popup.add(buttonPanel);
                    popup.setVisible(false);

                    buttonPanels.clear();

                    loadFromDialog(actionButtonDefinitionDialog);
                    // Font sizing runs after loading because it measures the new children, and
                    // enableButton then derives this button's state from them.
                    setListButtonFont(getParentPanel().getListButtonFont());
                    enableButton();

                }
                else {
                    String buttonName = actionButtonDefinitionDialog
                        .getButtonName();
                    boolean confirmRequired = actionButtonDefinitionDialog
                        .isConfirmRequired();
                    boolean levelingEnabled = actionButtonDefinitionDialog
                        .isLevelingEnabled();

                    SizeEnabled sizeEnabled = actionButtonDefinitionDialog
                        .getSizeEnabled();
                    PriceEnabled priceEnabled = actionButtonDefinitionDialog
                        .getPriceEnabled();
                    RouteEnabled routeEnabled = actionButtonDefinitionDialog
                        .getRouteEnabled();

                    Color foregroundColor = actionButtonDefinitionDialog
                        .getButtonForeground();
                    Color backgroundColor = actionButtonDefinitionDialog
                        .getButtonBackground();

                    Object[] actions = actionButtonDefinitionDialog
                        .getSelectedActions();
                    // createActionButton also adds the new button to this list through addButton
                    // before it is moved out, which is why setInActionList(false) is called
                    // afterwards.
                    ActionButtonPanel newAction = createActionButton(
                        buttonName,
                        actions,
                        sizeEnabled,
                        priceEnabled,
                        routeEnabled,
                        confirmRequired,
                        levelingEnabled);
                    // Null means the actions were not found or were an invalid mix; in that case
                    // nothing is replaced and this list stays as it was.
                    if (newAction != null) {
                        newAction.setFont(getParentPanel().getFont());
                        newAction.setButtonForeground(foregroundColor);
                        newAction.setButtonBackground(backgroundColor);
                        newAction.setConfirmRequired(confirmRequired);
                        newAction.setLevelingEnabled(levelingEnabled);
                        // The parent panel swaps this list for the single new button.
                        getParentPanel().replaceButtonPanel(this, newAction);
                        // Update the state of this button
                        newAction.enableButton();
                        newAction.setInActionList(false);
                    }
                }
            }
        }
    }

    /**
     * Reads this list's own keys under name, then each child's type under name+"ButtonType"+i and
     * the child's own settings under name+"."+i. Example: for name "B1", child 2's type is at
     * "B1ButtonType2" and its settings are under "B1.2".
     */
    public void loadTemplate(BasketType basketType, final String name,
                             final TemplateLayout layout)
    {
        String buttonName = layout.getString(basketType, name + "ABName");
        button.setText(buttonName);
        setName(buttonName);
        boolean confirmRequired = layout.getBoolean(basketType, name
            + "ABConfirmRequired", false);
        button.setConfirmRequired(confirmRequired);
        boolean levelingEnabled = layout.getBoolean(basketType, name
            + "ABLevelingEnabled", false);
        button.setLevelingEnabled(levelingEnabled);
        boolean openAbove = layout.getBoolean(basketType, name
            + ActionListButtonPanel.OPEN_ABOVE_ID, false);
        setOpenAbove(openAbove);
        // Missing colour keys fall back to the colours of dummyButton.
        int backgroundColor = layout.getInt(basketType, name
            + "ABBackgroundColor", dummyButton.getBackground().getRGB());
        setButtonBackground(new Color(backgroundColor));
        int foregroundColor = layout.getInt(basketType, name
            + "ABForegroundColor", dummyButton.getForeground().getRGB());
        setButtonForeground(new Color(foregroundColor));

        // A missing count reads as 0, leaving the list empty.
        int numberButtons = layout
            .getInt(basketType, name + "NumberOfButtons", 0);
        for (int i = 0; i < numberButtons; i++) {
            ActionButtonPanel actionButton = null;

            try {
                String buttonType = layout.getString(basketType, name
                    + "ButtonType" + i);

                if (buttonType != null) {
                    // A separator is added at once; neither type test below matches it, so
                    // actionButton stays null and the addButton call after the catch ignores it.
                    // Any other unrecognised type string is skipped the same way.
                    if (buttonType.equalsIgnoreCase("JListSeparator")) {
                        addSeparator();
                    }

                    if (buttonType.equalsIgnoreCase("JToggleButton")) {
                        actionButton = new ActionToggleButtonPanel();
                    }
                    else if (buttonType.equalsIgnoreCase("JButton")) {
                        // Trade-manager children start disabled, and enableButton at the end
                        // re-evaluates them.
                        if (isTradeManager) {
                            actionButton = new CBActionButtonPanel();
                            actionButton.disableButton();
                        }
                        else {
                            actionButton = new ActionButtonPanel();
                        }
                    }
                }
                else {
                    // A missing type entry loads as an ordinary action button.
                    if (isTradeManager) {
                        actionButton = new CBActionButtonPanel();
                        actionButton.disableButton();
                    }
                    else {
                        actionButton = new ActionButtonPanel();
                    }
                }

                if (actionButton != null) {
                    actionButton.loadTemplate(basketType, name + "." + i,
                        layout);
                }
            }
            catch (NullPointerException e) {
                StringOut.println("ERROR: Can't load button layout: " + name
                    + i + " possible cause: [malformed action] " + e);
                Util.printStack();
            }
            addButton(actionButton);
        }

        // Enabling runs once, after every child is in place, so the list button reflects all of
        // them.
        enableButton();
    }

    /**
     * Same reading sequence as loadTemplate, but against SettingsData keys with no basket type,
     * and it ends without calling enableButton.
     */
    public void loadLayout(String name, SettingsData layout)
    {
        String buttonName = layout.get(name + "ABName");
        button.setText(buttonName);
        setName(buttonName);
        boolean confirmRequired = layout.getBoolean(name
            + "ABConfirmRequired", false);
        button.setConfirmRequired(confirmRequired);
        boolean levelingEnabled = layout.getBoolean(name
            + "ABLevelingEnabled", false);
        button.setLevelingEnabled(levelingEnabled);
        boolean openAbove = layout.getBoolean(name
            + ActionListButtonPanel.OPEN_ABOVE_ID, false);
        setOpenAbove(openAbove);
        int backgroundColor = layout.getInt(name + "ABBackgroundColor",
            dummyButton.getBackground().getRGB());
        setButtonBackground(new Color(backgroundColor));
        int foregroundColor = layout.getInt(name + "ABForegroundColor",
            dummyButton.getForeground().getRGB());
        setButtonForeground(new Color(foregroundColor));

        int numberButtons = layout.getInt(name + "NumberOfButtons", 0);
        for (int i = 0; i < numberButtons; i++) {
            ActionButtonPanel actionButton = null;

            try {
                String buttonType = layout
                    .get(name + "ButtonType" + i);

                if (buttonType != null) {
                    if (buttonType.equalsIgnoreCase("JListSeparator")) {
                        addSeparator();
                    }

                    if (buttonType.equalsIgnoreCase("JToggleButton")) {
                        actionButton = new ActionToggleButtonPanel();
                    }
                    else if (buttonType.equalsIgnoreCase("JButton")) {
                        if (isTradeManager) {
                            actionButton = new CBActionButtonPanel();
                            actionButton.disableButton();
                        }
                        else {
                            actionButton = new ActionButtonPanel();
                        }
                    }
                }
                else {
                    if (isTradeManager) {
                        actionButton = new CBActionButtonPanel();
                        actionButton.disableButton();
                    }
                    else {
                        actionButton = new ActionButtonPanel();
                    }
                }

                if (actionButton != null) {
                    actionButton.loadLayout(name + "." + i, layout);
                }
            }
            catch (NullPointerException e) {
                StringOut.println("ERROR: Can't load button layout: " + name
                    + i + " possible cause: [malformed action] " + e);
                Util.printStack();
            }
            addButton(actionButton);
        }

    }

    /**
     * Writes the keys that loadTemplate reads, plus the layout version, then each child's type
     * and, for action buttons, its own entries under name+"."+i.
     */
    public void saveTemplate(final String name, final TemplateBuilder layout)
    {
        layout.putInt(name + "ABForegroundColor", button.getForeground()
            .getRGB());
        layout.putInt(name + "ABBackgroundColor", button.getBackground()
            .getRGB());
        layout.putInt(name + ActionButtonPanel.LAYOUT_VERSION_LID,
            currentLayoutVersion);
        layout.putString(name + "ABName", button.getText());
        layout.putBoolean(name + "ABConfirmRequired", button
            .isConfirmRequired());
        layout.putBoolean(name + "ABLevelingEnabled", button.isLevelingEnabled());
        layout.putBoolean(name
            + ActionListButtonPanel.OPEN_ABOVE_ID, isOpenAbove());

        int numberButtons = buttonPanels.size();
        layout.putInt(name + "NumberOfButtons", numberButtons);

        for (int i = 0; i < numberButtons; i++) {

            ActionButtonPanel actionButton = null;

            Object buttonObject = buttonPanels.get(i);
            // ActionToggleButtonPanel is tested before ActionButtonPanel because it is assigned to
            // an ActionButtonPanel variable, so it is a subtype; in the other order toggles would
            // be saved as "JButton". CB children are saved as "JButton" and reload as CB children
            // only when isTradeManager is set.
            if (buttonObject instanceof ActionToggleButtonPanel) {
                actionButton = (ActionToggleButtonPanel)buttonObject;
                layout.putString(name + "ButtonType" + i, "JToggleButton");
            }
            else if (buttonObject instanceof ActionButtonPanel) {
                actionButton = (ActionButtonPanel)buttonObject;
                layout.putString(name + "ButtonType" + i, "JButton");
            }
            else if (buttonObject instanceof JSeparator) {
                // Separators get a type key only, with no entries under a child prefix.
                layout.putString(name + "ButtonType" + i,
                    "JListSeparator");
            }

            if (actionButton != null) {
                actionButton.saveTemplate(name + "." + i, layout);
            }
        }

    }

    /**
     * Mirror of saveTemplate for SettingsData, matching the keys loadLayout reads.
     */
    public void saveLayout(String name, SettingsData layout)
    {
        layout.putInt(name + "ABForegroundColor", button.getForeground()
            .getRGB());
        layout.putInt(name + "ABBackgroundColor", button.getBackground()
            .getRGB());
        layout.putInt(name + ActionButtonPanel.LAYOUT_VERSION_LID,
            currentLayoutVersion);
        layout.put(name + "ABName", button.getText());
        layout.putBoolean(name + "ABConfirmRequired", button
            .isConfirmRequired());
        layout.putBoolean(name + "ABLevelingEnabled", button.isLevelingEnabled());
        layout.putBoolean(name
            + ActionListButtonPanel.OPEN_ABOVE_ID, isOpenAbove());

        int numberButtons = buttonPanels.size();
        layout.putInt(name + "NumberOfButtons", numberButtons);

        for (int i = 0; i < numberButtons; i++) {

            ActionButtonPanel actionButton = null;

            Object buttonObject = buttonPanels.get(i);
            if (buttonObject instanceof ActionToggleButtonPanel) {
                actionButton = (ActionToggleButtonPanel)buttonObject;
                layout.put(name + "ButtonType" + i, "JToggleButton");
            }
            else if (buttonObject instanceof ActionButtonPanel) {
                actionButton = (ActionButtonPanel)buttonObject;
                layout.put(name + "ButtonType" + i, "JButton");
            }
            else if (buttonObject instanceof JSeparator) {
                layout.put(name + "ButtonType" + i, "JListSeparator");
            }

            if (actionButton != null) {
                actionButton.saveLayout(name + "." + i, layout);
            }
        }

    }

    public void setParentPanel(ActionButtonListPanel parentPanel)
    {
        // The new parent is passed down to every action-button child as well; separators have no
        // parent panel.
        super.setParentPanel(parentPanel);
        if (buttonPanels != null) {
            for (JComponent component : buttonPanels) {
                if (component instanceof ActionButtonPanel) {
                    ((ActionButtonPanel)component).setParentPanel(parentPanel);
                }
            }
        }
    }

    public boolean isTradeManager()
    {
        return isTradeManager;
    }

    public void setIsTradeManager(boolean isTradeManager)
    {
        this.isTradeManager = isTradeManager;
    }

    public int getButtonListLength()
    {
        // Counts separators as well as buttons.
        return buttonPanels != null ? buttonPanels.size() : 0;
    }

    public JComponent getButtonAt(int index)
    {
        // Indexes into buttonPanels, so a separator comes back as its JSeparator; an index out of
        // range returns null.
        if (index >= 0 && index < buttonPanels.size()) {
            return buttonPanels.get(index);
        }
        return null;
    }

    public ArrayList<ActionButtonPanel> getAllButtons()
    {
        // Returns a new list that leaves out separators, so its indexes can differ from
        // getButtonAt.
        ArrayList<ActionButtonPanel> allButtons = new ArrayList<ActionButtonPanel>();
        for (JComponent button : buttonPanels) {
            if (button instanceof ActionButtonPanel) {
                allButtons.add((ActionButtonPanel)button);
            }
        }
        return allButtons;
    }

    public boolean isOpenAbove()
    {
        return openAbove;
    }

    public void setOpenAbove(boolean openAbove)
    {
        this.openAbove = openAbove;
    }

    /**
     * Builds the children from the dialog's entries in order: each entry becomes either a
     * separator or a button made by createActionButton, which adds it to this list. The dialog's
     * colours are applied to the list button inside the loop, so they are not applied when there
     * are no entries.
     */
    private void loadFromDialog(ActionButtonDefinitionDialog dialog)
    {
        setOpenAbove(dialog.getActionButtonListOpenAbove());
        int buttonCount = dialog.getActioinButtonListLength();
        for (int i = 0; i < buttonCount; i++) {
            String buttonName = dialog.getActionButtonListName(i);
            Object[] actions = dialog.getActionButtonListActions(i);
            SizeEnabled sizeEnabled;
            PriceEnabled priceEnabled;
            RouteEnabled routeEnabled;
            boolean confirmRequired = dialog.isConfirmRequired(i);
            boolean levelingEnabled = dialog.isLevelingEnabled(i);

            sizeEnabled = dialog.getSizeEnabled(i);
            priceEnabled = dialog.getPriceEnabled(i);
            routeEnabled = dialog.getRouteEnabled(i);

            boolean spacer = dialog.isListButtonSpacer(i);
            setButtonForeground(dialog.getButtonForeground());
            setButtonBackground(dialog.getButtonBackground());
            if (spacer) {
                addSeparator();
            }
            else {
                ActionButtonPanel actionButton = createActionButton(
                    buttonName,
                    actions,
                    sizeEnabled,
                    priceEnabled,
                    routeEnabled,
                    confirmRequired,
                    levelingEnabled);
                // The percentages apply only to CB children, made when isTradeManager is set and
                // the actions are not a toggle; a null result fails this test too.
                if (actionButton instanceof CBActionButtonPanel) {
                    CBActionButtonPanel cbActionButton = (CBActionButtonPanel)actionButton;
                    cbActionButton.setOriginalPct(dialog.getOriginalPct(i));
                    cbActionButton.setTrueUpPct(dialog.getTrueUpPct(i));
                    cbActionButton.setLeavesPct(dialog.getLeavesPct(i));
                }
            }
        }
    }

    public void addButton(final ActionButtonPanel actionButton)
    {
        if (actionButton != null) {
            // Registers the child in the model and the popup panel, and locks it. Its listener
            // decides when the popup closes.
            actionButton.setBorder(new EmptyBorder(0, 2, 0, 1));
            buttonPanels.add(actionButton);
            // we want just the parent action list button to handle the drop.
            actionButton.setTransferHandler(null);
            buttonPanel.add(actionButton);
            actionButton.setParentPanel(getParentPanel());
            // The next line assumes actionButton.button is set once the panel is constructed.
            actionButton.setButtonLocked(true);
            actionButton.button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Buffered and multi clicks keep the popup open until their timer tasks
                    // finish; any other click style hides it at once.
                    switch (actionButton.button.getClickStyle(e)) {
                    case BUFFERED_CLICK:
                    case MULTI_CLICK:
                        // Each click schedules one task after BUFFERED_CLICK_DELAY, and each task
                        // decrements the counter. Example: clicks at t=0 and t=100 raise the count
                        // to 2; the first task drops it to 1, and the second, 100 later, drops it
                        // to 0 and hides the popup.
                        int countDown = clickCountdown.incrementAndGet();
                        if (countDown > 0) {
                            clickTimer.schedule(
                                new ClickTimerTask(),
                                NButtonTrigger.BUFFERED_CLICK_DELAY);
                        }
                        break;
                    default:
                        popup.setVisible(false);
                    }
                }
            });
            // Marks the child as living in a list before finishLayoutSetup runs.
            actionButton.setInActionList(true);
            actionButton.finishLayoutSetup();
        }
    }

    private void addSeparator()
    {
        // The JSeparator goes into buttonPanels while its padded wrapper panel goes into
        // buttonPanel, so both containers grow by one entry per call.
        JSeparator separator = new JSeparator(SwingConstants.HORIZONTAL);
        separator.setBorder(new EmptyBorder(20, 0, 20, 0));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(1, 0, 2, 0));
        panel.add(separator, BorderLayout.CENTER);
        buttonPanels.add(separator);
        buttonPanel.add(panel);
    }

    /**
     * Gives one of three outcomes: a toggle button for exactly one filter action, a plain or CB
     * button when the selection is not an invalid mix, or null. Null comes back for an invalid
     * mix, whose dialog isMixedToggleActions has already shown, or when setNeoActions fails. A
     * created button is added to this list through addButton.
     */
    private ActionButtonPanel createActionButton(String buttonName,
                                                 Object[] neoActionDescriptions,
                                                  SizeEnabled sizeEnabled,
                                                  PriceEnabled priceEnabled,
                                                  RouteEnabled routeEnabled,
                                                 boolean confirmRequired,
                                                 boolean levelingEnabled)
    {
        ActionButtonPanel actionButton = null;
        // An empty selection is neither a toggle nor a mix, so it takes the regular-button path.
        if (isToggleAction(neoActionDescriptions)) {
            actionButton = new ActionToggleButtonPanel(buttonName);
            boolean success = actionButton
                    .setNeoActions(neoActionDescriptions);
                // On failure, the user sees ACTION_NOT_FOUND_ERROR and null is returned, so
                // callers add nothing.
                if (success) {
                    addButton(actionButton);
                }
                else {
                    JOptionPane.showMessageDialog(View.getParentILFrame(this)
                        .getFrame(), ACTION_NOT_FOUND_ERROR);
                    actionButton = null;
                }
        }
        else if (!isMixedToggleActions(neoActionDescriptions)) {
            ActionButtonPanel newActionButton;
            if (isTradeManager) {
                // CB buttons take the size, price and route settings; confirm and leveling are set
                // only in the plain branch here.
                newActionButton = new CBActionButtonPanel(buttonName);
                newActionButton.disableButton(); // Initially disable so buttons
                // can't be hit if nothing is
                // selected.
                ((CBActionButtonPanel)newActionButton)
                    .setSizeEnabled(sizeEnabled);
                ((CBActionButtonPanel)newActionButton)
                    .setPriceEnabled(priceEnabled);
                ((CBActionButtonPanel)newActionButton)
                    .setRouteEnabled(routeEnabled);
            }
            else {
                newActionButton = new ActionButtonPanel(buttonName);
                newActionButton.setLevelingEnabled(levelingEnabled);
                newActionButton.setConfirmRequired(confirmRequired);
            }
            boolean success = newActionButton
                .setNeoActions(neoActionDescriptions);
            if (success) {
                addButton(newActionButton);
                actionButton = newActionButton;
            }
            else {
                JOptionPane.showMessageDialog(View.getParentILFrame(this)
                    .getFrame(), ACTION_NOT_FOUND_ERROR);
            }
        }
        return actionButton;
    }

    /**
     * check if the selected actions consist of exactly one filter (toggle) action
     */
    private boolean isToggleAction(Object[] neoActionDescriptions)
    {
        boolean retBool = true;
        if (neoActionDescriptions.length == 1) {
            NeoPluginDescription description = (NeoPluginDescription)neoActionDescriptions[0];
            NeoPlugin action = description.getPlugin(NeoAction.class);
            if (!(action instanceof ToggleActionTag)) {
                retBool = false;
            }
        }
        else {
            retBool = false;
        }

        return retBool;
    }

    /**
     * check that we dont have a mix of filters and non filters, the action button is set to either toggle or a 'regular' button
     */
    private boolean isMixedToggleActions(Object[] neoActionDescriptions)
    {
        int filterCount = 0;
        boolean filterActionFound = false;
        boolean otherActionFound = false;
        boolean retBool = false;

        for (int i = 0; i < neoActionDescriptions.length; i++) {
            if (neoActionDescriptions[i] instanceof NeoPluginDescription) {
                NeoPluginDescription description = (NeoPluginDescription)neoActionDescriptions[i];
                NeoPlugin action = description.getPlugin(NeoAction.class);

                // check if the currently selected action is a filter
                if (action instanceof ToggleActionTag) {
                    filterActionFound = true;
                    if (otherActionFound) {
                        JOptionPane
                            .showMessageDialog(
                                null,
                                "Cannot mix filter actions with other action types",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        retBool = true;
                        break;
                    }
                    // count the number of filters that exist in the currently selected list
                    // only allow one
                    if (++filterCount > 1) {
                        JOptionPane
                            .showMessageDialog(
                                null,
                                "Only one filter allowed per button",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        retBool = true;
                        break;
                    }
                }
                else if (!(action instanceof ToggleActionTag)) {
                    otherActionFound = true;
                    if (filterActionFound && otherActionFound) {
                        JOptionPane
                            .showMessageDialog(
                                null,
                                "Cannot mix filter actions with other action types",
                                "Error",
                                JOptionPane.ERROR_MESSAGE);
                        retBool = true;
                        break;
                    }
                }
            }
        }

        return retBool;
    }

    /**
     * An inner class, so it reaches this list's counter and popup. It runs on the timer thread and
     * moves the hide onto the Swing event thread with invokeLater.
     */
    private class ClickTimerTask extends TimerTask {
        public void run()
        {
            int countdown = clickCountdown.decrementAndGet();
            if (countdown <= 0) {
                // Clamping to 0 keeps the counter from going negative, so the next click starts
                // counting again from 1.
                clickCountdown.set(0);
                SwingUtilities.invokeLater(new Runnable(){
                    public void run()
                    {
                        popup.setVisible(false);
                    }
                });
            }
        }
    }

}
