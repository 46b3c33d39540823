/*
 * Shows a toggle button that holds an ordered list of action IDs, next to a narrow drag strip,
 * with a red spot icon when off and a green one when on. Every constructor runs init, which builds
 * the components and then wires drag export, the drop target and popup menus onto them. Each
 * method here that changes the on/off state does so through doClick, so the button's own listeners
 * see every change. Layout and template loading share one key scheme with saving, so a saved
 * button round-trips. Loading only records the saved selection, and finishLayoutSetup must be
 * called afterwards to apply it.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;

public class ActionToggleButtonPanel extends ActionButtonPanel {
    protected static ResourceHandler resourceHandler = ResourceManager.getResourceHandler(ImageBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Key suffix for the saved on/off state, appended to the layout name or template prefix like
     * the other "AB" keys.
     */
    protected static final String BUTTON_STATE_LID = "ATBState";
    protected NActionToggleButton button;
    /**
     * Selection state read by loadLayout or loadTemplate and not yet applied; false when nothing
     * was saved.
     */
    boolean isLayoutButtonSelected = false;
    /**
     * Selection captured on each mouse press and by disableButton, so that enableButton can switch
     * the button back on.
     */
    private boolean wasSelected;

    public ActionToggleButtonPanel() {
        super();
        init();
    }

    /**
     * The component name is derived from the text, e.g. text "Buy" gives "button.action.Buy";
     * unlike the three-argument form, the panel itself gets no name here.
     */
    public ActionToggleButtonPanel(String buttonText) {
        super();
        init();
        setText(buttonText);
        button.setName("button.action." + buttonText);
    }

    public ActionToggleButtonPanel(String buttonText, Color foregroundColor, Color backgroundColor) {
        super();
        init();
        setText(buttonText);
        // The panel also takes the button text as its own component name.
        setName(buttonText);
        button.setName("button.action." + buttonText);
        setButtonForeground(foregroundColor);
        setButtonBackground(backgroundColor);
    }

    // Creates a new panel with the same text, colors and a copy of the action ID list.
    public Object clone() {
        ActionToggleButtonPanel returnPanel = new ActionToggleButtonPanel(button.getText(), button.getForeground(),
                button.getBackground());

        // The IDs are copied into a fresh list, in order, before being handed to the clone's
        // setNeoActionIDs.
        List<String> actionIDs = button.getNeoActionIDs();
        ArrayList<String> newActions = new ArrayList<String>();
        for (String actionID : actionIDs) {
            newActions.add(actionID);
        }
        returnPanel.setNeoActionIDs(newActions);

        return returnPanel;
    }

    /**
     * Switches off by clicking rather than setting the selection, so the button's listeners run;
     * does nothing when already off.
     */
    public void stopAction() {
        if (button.isSelected()) {
            button.doClick();
        }
    }
    
    /**
     * Mirror of stopAction: clicks only when the button is off.
     */
    public void startAction() {
        if (!button.isSelected()) {
            button.doClick();
        }
    }
    
    /**
     * Only the first action ID is examined; the result is false when the button is null, the list
     * is empty, the first ID is null, the action is missing or deleted, or it has no attributes or
     * no QueryType attribute.
     */
    public boolean isAccountSelectionAction() {
        boolean isAccountQuery = false;
        if (button != null){
            List<String> actionIDs = button.getNeoActionIDs();
            if (actionIDs.size() > 0) {
                String actionID = actionIDs.get(0);
                if (actionID != null) {
                    NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                    NeoPlugin action = actionNamedList.getPlugin(actionID);
                    if ((action != null) && (!action.isDeleted())) {
                        PluginAttributes attributes = action.getAttributes();
                        if (attributes != null) {
                            // The cast expects QueryType to be held as an IntegerAttribute.
                            IntegerAttribute queryTypeAttribute = (IntegerAttribute)attributes.get("QueryType");
                            if (queryTypeAttribute != null) {
                                // query type 5 selects accounts
                                isAccountQuery = (queryTypeAttribute.getInteger() == 5);
                            }
                                
                        }
                    }
                }
            }
        }
        return isAccountQuery;
    }
    
    protected void init() {
        // The transfer handler is installed first because the mouse listener below asks for it on
        // every press.
        super.setTransferHandler(new ActionButtonTransferHandler("actionButtonPanel"));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Records the selection before the drag starts, so it is known even if the press
                // ends up toggling the button.
                setWasSelected(button.isSelected());
                // Every press on the panel starts a copy-drag of this panel.
                getTransferHandler().exportAsDrag(ActionToggleButtonPanel.this, e, TransferHandler.COPY);
            }
        });
        // addComponents creates the button, so it must run before the listeners that are attached
        // to the button below.
        addComponents();
        setAlignmentX(Component.LEFT_ALIGNMENT);
        // The panel acts as its own drop listener.
        target = new DropTarget(this, this);
        addMouseListener(new PopupMouseListener());
        button.addMouseListener(new PopupMouseListener());
        setupPopupMenu();
    }

    /**
     * Null check covers a panel whose components were never built.
     */
    protected void cleanup() {
        if (button != null) {
            button.dispose();
        }
    }

    public void setText(String buttonText) {
        button.setText(buttonText);
    }

    public void setButtonForeground(Color color) {
        button.setForeground(color);
    }

    /**
     * wrapperPanel is used without a null check, so this must not be called before addComponents.
     */
    public void setButtonBackground(Color color) {
        button.setBackground(color);
        wrapperPanel.setBackground(color);
    }

    /**
     * Builds mainPanel with wrapperPanel in the centre and 1-pixel struts to the south and east as
     * spacing; wrapperPanel holds the drag strip on the west and the button in the centre.
     */
    protected void addComponents() {
        super.addComponents();
        JPanel mainPanel = new JPanel(new BorderLayout());
        wrapperPanel = new JPanel(new BorderLayout());
        wrapperPanel.setOpaque(false);
        dndPanel = new ActionDNDPanel();
        dndPanel.setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 0));
        wrapperPanel.add(dndPanel, BorderLayout.WEST);
        button = new NActionToggleButton(null);
        button.setBorderInsets(new Insets(4, 4, 4, 5));
        wrapperPanel.add(button, BorderLayout.CENTER);
        mainPanel.add(Box.createVerticalStrut(1), BorderLayout.SOUTH);
        mainPanel.add(Box.createHorizontalStrut(1), BorderLayout.EAST);
        // Both spots are 14 pixels; the red one shows while unselected and the green one while
        // selected.
        ImageIcon greenIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(14, Color.green));
        ImageIcon redIcon = new ImageIcon(ColoredButtonUtil.createSpotImage(14, Color.red));
        button.setIcon(redIcon);
        button.setSelectedIcon(greenIcon);
        button.setIconTextGap(1);
        // The preferred size is read after the icon is set, so the drag strip gets the button's
        // full height at a fixed width of 15; setting all four sizes stops layouts from stretching
        // it sideways.
        Dimension dim = button.getPreferredSize();
        dim.width = 15;
        dndPanel.setSize(dim);
        dndPanel.setPreferredSize(dim);
        dndPanel.setMinimumSize(dim);
        dndPanel.setMaximumSize(dim);
        mainPanel.add(wrapperPanel, BorderLayout.CENTER);
        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * In a vertical bar the maximum width is 5000 so a box layout can stretch the panel across the
     * column; otherwise it is at least 75, e.g. a preferred width of 60 gives 75 and 120 stays
     * 120. The orientation is kept so setFont can reapply it.
     */
    public void resizeButton(int orientation) {
        currentOrientation = orientation;
        Dimension dim = getPreferredSize();
        if (orientation == SwingConstants.VERTICAL) {
            dim.width = 5000;
        } else {
            dim.width = Math.max(dim.width, 75);
        }
        this.setMaximumSize(dim);
    }

    public void doEditButton() {
        boolean loggedOn = false;
        boolean wasActive = false;
        ILFrame parentFrame = View.getParentILFrame(this);
        // The login blocks until it finishes; panels whose parent needs no connection count as
        // logged on.
        if (getParentPanel().needsOEConnection()) {
            loggedOn = OEAuthenticator.synchronousLogin(this);
        } else {
            loggedOn = true;
        }
        if (loggedOn) {
            // A running button is stopped before editing and wasActive makes sure it is started
            // again after the changes are applied.
            if (button.isSelected()) {
                stopAction();
                wasActive = true;
            }
            Collection<Class<?>> buttonTypesAccepted = getParentPanel().getButtonTypesAccepted();
            ActionButtonDefinitionDialog actionButtonDefinitionDialog = new ActionButtonDefinitionDialog(this, button
                    .getText(), false, button.getForeground(), button.getBackground(), button.getNeoActionIDs(), buttonTypesAccepted);
            if (actionButtonDefinitionDialog.getOkButtonClicked()) {
                String buttonName = actionButtonDefinitionDialog.getButtonName();
                Color foregroundColor = actionButtonDefinitionDialog.getButtonForeground();
                Color backgroundColor = actionButtonDefinitionDialog.getButtonBackground();
                Object[] actions = actionButtonDefinitionDialog.getSelectedActions();
                // Replaces the whole action list with the dialog's selection before the colours
                // and text change.
                setNeoActions(actions);
                setButtonForeground(foregroundColor);
                setButtonBackground(backgroundColor);
                setText(buttonName);
                // Revalidating the frame lets the new text and font metrics resize the button in
                // its bar.
                if (parentFrame != null) {
                    parentFrame.invalidate();
                    parentFrame.validate();
                }
                if (wasActive) {
                    startAction();
                }
            }
        }
    }

    /**
     * Replaces every action ID with the given ones in their given order; an empty list leaves the
     * button with none.
     */
    public void setNeoActionIDs(List<String> inActions) {
        button.removeAllNeoActions();
        for (String actionID : inActions) {
            button.addNeoActionID(actionID);
        }
    }

    /**
     * Accepts a mix of descriptions and plugins: a description is resolved to its NeoAction
     * plugin, a plugin adds its own ID, and elements of any other type are skipped without
     * affecting the result. A description that resolves to nothing makes the result false, but the
     * remaining elements are still added; an empty array clears the list and returns true.
     */
    public boolean setNeoActions(final Object[] neoActionDescriptions) {
        boolean success = true;
        button.removeAllNeoActions();
        for (int i = 0; i < neoActionDescriptions.length; i++) {
            if (neoActionDescriptions[i] instanceof NeoPluginDescription) {
                NeoPluginDescription description = (NeoPluginDescription) neoActionDescriptions[i];
                NeoPlugin action = description.getPlugin(NeoAction.class);
                if (action != null) {
                    button.addNeoActionID(action.getID());
                } else {
                    success = false;
                }
            } else if (neoActionDescriptions[i] instanceof NeoPlugin) {
                button.addNeoActionID(((NeoPlugin) neoActionDescriptions[i]).getID());
            }
        }
        return success;
    }

    public void finishLayoutSetup() {
        // restore the selection state read by loadLayout or loadTemplate
        if (isLayoutButtonSelected) {
            // This only ever switches the button on; a false flag leaves the current state as it
            // is.
            if (!button.isSelected()) {
                button.doClick();
            }
        }
    }
    
    /**
     * Reads keys formed from the name, e.g. name "B1" with two actions reads "B1ABName",
     * "B1ABNumActions", "B1ABNumActions0" and "B1ABNumActions1". Missing colours fall back to
     * dummyButton's colours.
     */
    public void loadLayout(String name, SettingsData layout) {
        String buttonName = layout.get(name + "ABName");
        button.setText(buttonName);
        setName(buttonName);
        int backgroundColor = layout.getInt(name + "ABBackgroundColor", dummyButton.getBackground().getRGB());
        setButtonBackground(new Color(backgroundColor));
        int foregroundColor = layout.getInt(name + "ABForegroundColor", dummyButton.getForeground().getRGB());
        setButtonForeground(new Color(foregroundColor));
        NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        ArrayList<String> actionList = new ArrayList<String>();
        int numberOfActions = layout.getInt(name + "ABNumActions", 0);
        for (int i = 0; i < numberOfActions; i++) {
            String actionID = layout.get(name + "ABNumActions" + i);
            NeoPluginDescription existingDescription = actionNamedList.getDescription(actionID);
            // IDs absent from the master user's complete action list, or not resolving to a
            // NeoAction, are dropped, so fewer actions may be loaded than were saved.
            if (existingDescription != null) {
                NeoPlugin action = existingDescription.getPlugin(NeoAction.class);
                if (action != null) {
                    actionList.add(action.getID());
                }
            }
        }
        setNeoActionIDs(actionList);
        // The state is only stored; finishLayoutSetup applies it.
        isLayoutButtonSelected = layout.getBoolean(name + BUTTON_STATE_LID, false);
    }

    /**
     * Same steps and keys as loadLayout, except that each value is looked up for the given basket
     * type in the template.
     */
    public void loadTemplate(BasketType basketType, String keyPrefix, TemplateLayout templateLayout) {
        String buttonName = templateLayout.getString(basketType, keyPrefix + "ABName");
        button.setText(buttonName);
        setName(buttonName);
        int backgroundColor = templateLayout.getInt(basketType, keyPrefix + "ABBackgroundColor", dummyButton.getBackground().getRGB());
        setButtonBackground(new Color(backgroundColor));
        int foregroundColor = templateLayout.getInt(basketType, keyPrefix + "ABForegroundColor", dummyButton.getForeground().getRGB());
        setButtonForeground(new Color(foregroundColor));
        NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        ArrayList<String> actionList = new ArrayList<String>();
        int numberOfActions = templateLayout.getInt(basketType, keyPrefix + "ABNumActions", 0);
        for (int i = 0; i < numberOfActions; i++) {
            String actionID = templateLayout.getString(basketType, keyPrefix + "ABNumActions" + i);
            NeoPluginDescription existingDescription = actionNamedList.getDescription(actionID);
            if (existingDescription != null) {
                NeoPlugin action = existingDescription.getPlugin(NeoAction.class);
                if (action != null) {
                    actionList.add(action.getID());
                }
            }
        }
        setNeoActionIDs(actionList);
        isLayoutButtonSelected = templateLayout.getBoolean(basketType, keyPrefix + BUTTON_STATE_LID, false);
    }
    
    /**
     * Writes exactly the keys loadLayout reads: colours as RGB ints, the text, the current
     * selection, the action count, then one entry per index from 0 to count minus 1.
     */
    public void saveLayout(String name, SettingsData layout) {
        layout.putInt(name + "ABForegroundColor", button.getForeground().getRGB());
        layout.putInt(name + "ABBackgroundColor", button.getBackground().getRGB());
        layout.put(name + "ABName", button.getText());
        
        layout.putBoolean(name + BUTTON_STATE_LID, button.isSelected());
        
        int numberOfActions = button.getNeoActionIDs().size();
        layout.putInt(name + "ABNumActions", numberOfActions);
        for (int i = 0; i < numberOfActions; i++) {
            String actionID = button.getNeoActionIDs().get(i);
            layout.put(name + "ABNumActions" + i, actionID);
        }
    }
    
    /**
     * Mirror of loadTemplate with the same key scheme; no basket type is given when writing.
     */
    public void saveTemplate(String keyPrefix, TemplateBuilder templateLayout) {
        templateLayout.putInt(keyPrefix + "ABForegroundColor", button.getForeground().getRGB());
        templateLayout.putInt(keyPrefix + "ABBackgroundColor", button.getBackground().getRGB());
        templateLayout.putString(keyPrefix + "ABName", button.getText());
        templateLayout.putBoolean(keyPrefix + BUTTON_STATE_LID, button.isSelected());
        int numberOfActions = button.getNeoActionIDs().size();
        templateLayout.putInt(keyPrefix + "ABNumActions", numberOfActions);
        for (int i = 0; i < numberOfActions; i++) {
            String actionID = button.getNeoActionIDs().get(i);
            templateLayout.putString(keyPrefix + "ABNumActions" + i, actionID);
        }
    }
    
    public void setFont(Font inFont) {
        // The null check covers calls made before addComponents has created the button.
        if (button != null) {
            button.setFont(inFont);
        }
        // The maximum size is recomputed because a new font changes the preferred width.
        resizeButton(currentOrientation);
    }
    
    public Font getFont() {
        // Falls back to the default font while there is no button.
        Font returnFont = getDefaultFont();
        if (button != null) {
            returnFont = button.getFont();
        }
        return returnFont;
    }

    public boolean wasSelected(){
        return wasSelected;
    }
    public void setWasSelected( boolean wasSelected ){
        this.wasSelected = wasSelected;
    }
    
    /**
     * The button is enabled before clicking because a disabled Swing button ignores doClick; the
     * flag is cleared first so the restore happens once.
     */
    public void enableButton() {
        super.enableButton();
        if (button != null) {
            button.setEnabled(true);
            if (wasSelected && !button.isSelected() ){
                wasSelected = false;
                button.doClick();
            }
        }
    }
    
    public void disableButton() {
        super.disableButton();
        if (button != null) {
            // The state is saved, then switched off by a click while the button is still enabled,
            // since a disabled button would ignore the click.
            setWasSelected(button.isSelected());
            if (button.isSelected()) {
                button.doClick();
            }
            button.setEnabled(false);
        }
    }
}
