/*
 * Runs a modal dialog that lets the user pick an action type and a name, then builds and
 * initializes a new action from that choice. The Create button first checks the chosen name
 * against the master user's complete actions list and asks whether a clashing action should be
 * replaced. Only once the user agrees, and any order-library check has passed, is the plugin
 * created. It is handed temporary context attributes while it initializes, and then a replaced
 * action is deleted and removed from the hotkey panels. Callers read the outcome after the
 * constructor returns, through isConfirmed and getCreatedAction.
 */
package com.rentazo.fa.view.action;

import com.rentazo.allocationBunching.AllocationBunchingAction;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.Library;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.plugin.Confirmable;
import com.rentazo.fa.view.plugin.PluginListPanelRedux;
import com.rentazo.fa.view.properties.action.HotKeyTable;
import com.rentazo.fa.view.properties.node.ExtPropertyNode;
import com.rentazo.fa.view.properties.node.NeoPluginNode;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Acts as its own listener for both buttons and exposes its result through the Confirmable
 * methods.
 */
public class ActionCreateDialog extends NDialog implements ActionListener, Confirmable
{
    /**
     * Shared strings such as Cancel come from this bundle; the dialog-specific texts come from the
     * default actions bundle below.
     */
    protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    protected static final String CREATE_STRING = theStringBundle.getString("ACD_Create");
    protected static final String CANCEL_STRING = mainStringBundle.getString("Cancel_Str");
    protected static final String TITLE = theStringBundle.getString("ACD_Title");
    protected static final String NAME_CONFLICT_PROMPT = theStringBundle.getString("ACD_NameConflictPrompt");
    protected static final String NAME_CONFLICT_TITLE = theStringBundle.getString("ACD_NameConflictTitle");
    protected static final String BAD_ORDER_LIBRARIES = theStringBundle.getString("ACD_BadOrderLibraries");
    protected static final String TRADE_MANAGER_STR = mainStringBundle.getString("TradeManagerAction_Name");

    protected UserData userData;
    protected JButton okButton;
    /**
     * Set once a creation attempt starts, then overwritten with the result of the action's
     * initialize; isConfirmed also requires a live created action.
     */
    protected boolean okButtonClicked = false;
    protected ActionCreatePanel actionCreatePanel;
    protected ILFrame parent;
    protected NeoAction createdAction;
    /**
     * Both replace fields are reset and possibly set by each checkActionNameConflicts call, and
     * are read later in the same Create click.
     */
    protected boolean replaceAction = false;
    protected NeoPluginDescription replacedPluginDescription = null;
    protected PluginListPanelRedux pluginListPanelRedux = null;
    /**
     * Container of the plugin list panel, or null when no panel was given; it is passed to the new
     * action while it initializes.
     */
    protected Container parentContainer = null;

    /**
     * Convenience form without a plugin list panel, so a replaced action is deleted from the list
     * but no hotkey rows are touched and no settings are saved.
     */
    public ActionCreateDialog(ILFrame parent,
                              String[] illegalNames, Collection<Class<?>> allowedPlugins)
    {
        this(parent, null, illegalNames, allowedPlugins);
    }

    /**
     * Builds, shows and runs the dialog; because the dialog is modal, setVisible at the end blocks
     * until dispose, so construction finishes only after the user has closed it.
     */
    public ActionCreateDialog(ILFrame parent, PluginListPanelRedux pluginListPanelRedux,
                              String[] illegalNames, Collection<Class<?>> allowedPlugins)
    {
        super(parent.getFrame(), TITLE, true);
        this.parent = parent;
        this.pluginListPanelRedux = pluginListPanelRedux;
        parentContainer = this.pluginListPanelRedux != null ? this.pluginListPanelRedux.getParentContainer() : null;

        okButton = new JButton(CREATE_STRING);
        JButton cancelButton = new JButton(CANCEL_STRING);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        okButton.setName("button.create");
        cancelButton.setName("button.cancel");

        // Caps each button at its preferred size so the button panel does not stretch them.
        okButton.setMaximumSize(okButton.getPreferredSize());
        cancelButton.setMaximumSize(cancelButton.getPreferredSize());

        getContentPane().setLayout(new BorderLayout());
        // The panel receives the Create button, so it can control that button from its own
        // selection logic.
        actionCreatePanel = new ActionCreatePanel(parent, okButton, illegalNames, allowedPlugins);
        getContentPane().add(actionCreatePanel, BorderLayout.CENTER);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Sizes are scaled through ScaleUtil so the dialog keeps its proportions on scaled
        // displays.
        setSize(ScaleUtil.deriveSize(450), ScaleUtil.deriveSize(380));
        setDefaultLocation(parent.getFrame());
        installKeyboardActions(okButton, cancelButton);
        // Must stay last: on a modal dialog this call does not return until the dialog is
        // disposed.
        setVisible(true);
    }

    /**
     * Tells the buttons apart by action command, which for a JButton defaults to its label, so
     * only the Create label takes the creation path and anything else counts as a cancel.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        boolean doDispose = true;
        String command = e.getActionCommand();
        if (CREATE_STRING.equals(command))
        {
            // If the user declines to replace a same-named action, doDispose turns false and the
            // dialog stays open so another name can be chosen.
            boolean continueActionCreation = checkActionNameConflicts();
            if (continueActionCreation)
            {
                okButtonClicked = true;

                NeoPluginDescription actionDescription = actionCreatePanel.getSelectedActionDescription();

                boolean orderLibraryOK = true;
                // Multi-order actions need an order library whose destinations are configured; a
                // missing library counts as not configured. In that case a message is shown, no
                // action is created, and the dialog still closes.
                if (actionDescription.getPlugin() instanceof MultiOrderAction)
                {
                    orderLibraryOK = false;
                    Library orderLibrary = OEServerConnection.getOrderLibrary();
                    if (orderLibrary != null)
                    {
                        orderLibraryOK = orderLibrary.destinationsAreConfigured();
                    }
                    if (!orderLibraryOK)
                    {
                        JOptionPane.showMessageDialog(parent.getFrame(), BAD_ORDER_LIBRARIES);
                    }
                }
                if (orderLibraryOK)
                {
                    // createNewPlugin may return null, which skips naming and initialization and
                    // leaves isConfirmed false.
                    createdAction = (NeoAction) actionDescription.createNewPlugin();
                    if (createdAction != null)
                    {
                        createdAction.setName(actionCreatePanel.getSelectedName());

                        PluginAttributes actionAttributes = createdAction.getAttributes();
                        // Context entries are added only for the duration of initialize and
                        // removed right after, in the steps below.
                        actionAttributes.put(65334, parent);

                        // Allocation bunching actions additionally receive the panel itself and an
                        // IntegerAttribute holding the panel's from-account value.
                        if (actionCreatePanel.getSelectedComponentClass() == AllocationBunchingAction.class)
                        {
                            actionAttributes.put(65456,
                                                 actionCreatePanel);
                            actionAttributes.put(60,
                                                 new IntegerAttribute(60,
                                                                      actionCreatePanel.getFromAccount()));
                        }
                        actionAttributes.put(65128, parentContainer);
                        // Actions created from a CBAccountActionButtonListPanel also get a
                        // QueryType attribute during initialization.
                        if (parentContainer instanceof CBAccountActionButtonListPanel) {
                           actionAttributes.put("QueryType", new IntegerAttribute(0, 5));
                        }

                        // A false result here, for example when initialization is abandoned,
                        // leaves the dialog unconfirmed and skips the replacement below.
                        okButtonClicked = createdAction.initialize();

                        // Removes each temporary entry again, so after initialize the action's
                        // attributes hold only what initialize itself stored.
                        actionAttributes.remove(Integer.valueOf(65128));
                        if (parentContainer instanceof CBAccountActionButtonListPanel) {
                           actionAttributes.remove("QueryType");
                        }
                        actionAttributes.remove(Integer.valueOf(65334));

                        if (actionCreatePanel.getSelectedComponentClass() == AllocationBunchingAction.class)
                        {
                            //remove the actionCreatePanel reference again
                            actionAttributes.remove(Integer.valueOf(65456));
                        }
                    }

                    // Replacement happens only when the user agreed to replace and the new action
                    // was created and initialized successfully, so a failed attempt never deletes
                    // the old action.
                    if (replaceAction && replacedPluginDescription != null && createdAction != null && okButtonClicked)
                    {
                        //delete replaced plugin from database
                        NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                        actionNamedList.delete(replacedPluginDescription);

                        //delete this action from any of the hotkey lists
                        if (pluginListPanelRedux != null)
                        {
                            NeoPluginDescription neoPluginDescription = replacedPluginDescription;
                            // Looks up hotkey rows by the old action's name, removes the first row
                            // whose node is a NeoPluginNode from the panels, and stops there.
                            HotKeyTable hotKeyTable = pluginListPanelRedux.getHotKeyPanel().getTable();

                            List<Integer> rows = hotKeyTable.getRowsByName(neoPluginDescription.getName());
                            for (Object row1 : rows) {
                                int row = (Integer) row1;
                                ExtPropertyNode extPropertyNode = hotKeyTable.getNodeByRow(row);
                                if (extPropertyNode != null && extPropertyNode instanceof NeoPluginNode)
                                {
                                    pluginListPanelRedux.removePluginFromPanels(neoPluginDescription, (NeoPluginNode) extPropertyNode);
                                    break;
                                }
                            }
                            // Settings for the new action are saved only on this path, that is,
                            // when a plugin list panel was supplied.
                            actionDescription.saveSettingsForActionPlugin(UserData.getMasterUser(),
                                    createdAction);
                        }
                    }
                }
            }
            else
            {
                doDispose = false;
            }
        }
        else
        {
            // Cancel, and any other command, closes the dialog unconfirmed.
            okButtonClicked = false;
        }
        if (doDispose)
        {
            dispose();
        }
    }

    /**
     * Resets the replace state, then looks up the selected name in the master user's complete
     * actions list. For a name "Buy" clashing with an existing action of type T, the prompt ends
     * in "(T.Buy)".
     */
    protected boolean checkActionNameConflicts()
    {
        replaceAction = false;
        replacedPluginDescription = null;
        boolean continueActionCreation = true;
        String selectedName = actionCreatePanel.getSelectedName();

        NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
        NeoPluginDescription neoPluginDescription = actionNamedList.findPluginFromName(selectedName);

        if (neoPluginDescription != null)
        {
            // ask whether the existing action with the same name should be replaced
            int itemSelected = JOptionPane.showConfirmDialog(this, NAME_CONFLICT_PROMPT + " (" + neoPluginDescription.getType() + "." + selectedName + ")", NAME_CONFLICT_TITLE, JOptionPane
                    .YES_NO_OPTION);
            // Any answer other than Yes, including closing the prompt, stops creation.
            if (itemSelected != JOptionPane.YES_OPTION)
            {
                continueActionCreation = false;
            }
            else
            {
                replaceAction = true;
                replacedPluginDescription = neoPluginDescription;
            }
        }

        return continueActionCreation;
    }

    /**
     * Standalone launch against dummy user data; a failure to set the look and feel is ignored and
     * the default stays in effect.
     */
    public static void main(String args[])
    {
        try
        {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e)
        {
        }

        ILFrame frame = new ILFrame();
        UserData.createDummyUserData();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setSize(400, 500);
        frame.setVisible(true);

        // Passes null for the panel, the illegal names and the allowed plugins, and blocks here
        // until the dialog closes.
        ActionCreateDialog actionCreateDialog = new ActionCreateDialog(frame, null,
                                                                       null, null);

        if (actionCreateDialog.isConfirmed())
        {

        }
    }

    public NeoAction getCreatedAction()
    {
        return createdAction;
    }

    @Override
    public boolean isConfirmed()
    {
        // True only when the last initialize succeeded and the created action exists and has not
        // been marked deleted.
        return okButtonClicked && createdAction != null && !createdAction.isDeleted();
    }

    @Override
    public NeoPlugin getCreatedPlugin()
    {
        // Delegates to getCreatedAction, so Confirmable callers receive the same action instance.
        return getCreatedAction();
    }
}
