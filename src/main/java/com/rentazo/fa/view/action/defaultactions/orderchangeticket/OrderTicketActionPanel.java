/*
 * Builds a Swing editor for an order-change action. The user moves command names from an available
 * list into a selected list, and each selected command gets its own data-entry panel. These panels
 * are kept in selectedCommandsPanels and shown in commandPanel when that command is the single
 * selection. updatePanelFromAction reads the action's OrderAttributes and preselects every command
 * whose attribute ids are present; updateActionFromPanel later hands the action to each stored
 * panel so it writes its own attributes back. The panel either sits nested inside another editor
 * or forms the body of OrderTicketActionCreateEditDialog, where it also edits and checks the
 * action name and drives the dialog's OK button.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.properties.ActionProperties;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.action.ConfirmOrderPanel;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringComparator;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Update the order ticket with controls defined for the named commands.
 */
public class OrderTicketActionPanel extends JPanel implements ActionListener, ListDataListener, DNDListener {
    /**
     * Bundle for this package's labels and command texts. It is static, so it is loaded once and
     * shared by every instance, and it is read by the instance field initializers below before any
     * constructor body runs.
     */
    private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    /**
     * Second bundle, reached through ResourceManager, that supplies the component and
     * plugin-variety names used as reserved action names and the name-conflict prompt.
     */
    private static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    /**
     * Reserved names that an action may not take. Both name checks compare against them with
     * equalsIgnoreCase, so a typed name differing only in letter case from any entry still counts
     * as a conflict.
     */
    private final String[] ILLEGAL_NAMES = {mainStringBundle.getString("Component_OrderEntry"),
            mainStringBundle.getString("Component_Quote"),
            mainStringBundle.getString("Component_Other"),
            mainStringBundle.getString("Component_AccountAction"),
            mainStringBundle.getString("Component_Slicing"),
            mainStringBundle.getString("PluginVariety_AccountQuery"),
            mainStringBundle.getString("PluginVariety_OrderBroker"),
            mainStringBundle.getString("PluginVariety_OrderSingle"),
            mainStringBundle.getString("PluginVariety_OrderMulti"),
            mainStringBundle.getString("PluginVariety_QuoteFilter"),
            mainStringBundle.getString("Component_OrderChangeAction"),
            theStringBundle.getString("ALDP_None")};

    /**
     * Message shown by both name checks when the typed name matches an existing action or a
     * reserved name.
     */
    protected static final String NAME_CONFLICT_PROMPT = mainStringBundle.getString("ARD_NameConflictPrompt");


    /**
     * Localized display texts for the list labels, the command-panel heading and the two
     * placeholder messages. The move strings double as action commands for the arrow buttons, and
     * moveCommand tells the buttons apart by comparing against them.
     */
    private final String AVALIABLE_COMMANDS_LABEL = theStringBundle.getString("OTAP_AvailableCommandsLabel");
    private final String SELECTED_COMMANDS_LABEL = theStringBundle.getString("OTAP_SelectedCommandsLabel");
    private final String COMMAND_LABEL = theStringBundle.getString("OTAP_CommandLabel");
    private final String MOVE_LEFT_STRING = theStringBundle.getString("OTAP_Move_Left_String");
    private final String MOVE_RIGHT_STRING = theStringBundle.getString("OTAP_Move_Right_String");
    private final String MULTIPLE_COMMANDS_STRING = theStringBundle.getString("OTAP_Multiple_Commands_String");
    private final String NO_COMMANDS_STRING = theStringBundle.getString("OTAP_No_Commands_String");
    
    /**
     * Font applied to the whole panel tree in addComponents and to the placeholder labels that the
     * selection handler creates.
     */
    protected static final Font defaultFont = ActionUtil.actionCreateDefaultFont;

    /**
     * One CellConstraints object reused for every FormLayout add in this class; each xy or xywh
     * call sets the cell just before the component is added.
     */
    private final CellConstraints cc = new CellConstraints();

    /**
     * Left list holds commands not yet chosen and right list holds chosen ones. A command text
     * lives in exactly one of them, because every move removes it from one list and adds it to the
     * other.
     */
    private SelectedStringsDNDList availableCommandsList = null, selectedCommandsList = null;
    private JButton moveRightButton, moveLeftButton;

    /**
     * Base width in pixels for both list scroll panes, before ScaleUtil adjusts it in each
     * constructor.
     */
    private final static int LIST_WIDTH = 140;

    /**
     * Scaled list width that initCommandsListsPanel writes into both scroll panes' preferred
     * sizes. The constructors set it before calling addComponents, so the scaled value is the one
     * used.
     */
    private int listWidth = LIST_WIDTH;


    /**
     * Holder in the right-hand area whose single CENTER child is swapped by the selection handler:
     * a placeholder label or the data-entry panel of the one selected command.
     */
    private JPanel commandPanel = null;

    /**
     * Name field and the name it held once the top-level constructor finished loading. Both stay
     * null in a nested panel, which is why every use of them sits behind an isNestedActionPanel
     * check.
     */
    private JTextField nameTextField = null;
    private String oldName = null;


    /**
     * Maps a command's display text to its data-entry panel. Commands are identified by that text
     * throughout, so each bundle value must be distinct for the map keys and the equals branches
     * in getCommandPanel to tell commands apart.
     */
    private final HashMap<String, JPanel> selectedCommandsPanels = new HashMap<String, JPanel>();


    /**
     * Reacts to selection changes in the selected-commands list by choosing what commandPanel
     * shows. With several or no commands selected it shows a message; with exactly one it shows
     * that command's panel, if the map holds one.
     */
    class SelectedListSelectionHandler implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            Object src = e.getSource();
            if (src instanceof SelectedStringsDNDList) {
                SelectedStringsDNDList selectedStringsDNDList = (SelectedStringsDNDList) src;
                // If multiple commands selected or no selected commands
                // show message in command panel.
                int selectedIndices = selectedStringsDNDList.getSelectedStrings().size();
                // The selection is counted through getSelectedStrings. For example, two
                // highlighted rows give 2 and lead to the multiple-commands message.
                JPanel selectedPanel = null;
                JLabel label = null;
                // Each message branch empties commandPanel first, so only one label sits in its
                // CENTER slot.
                if (selectedIndices > 1) {
                    commandPanel.removeAll();
                    label = new JLabel(MULTIPLE_COMMANDS_STRING);
                    label.setBorder(new EmptyBorder(0, 10, 0, 0));
                    label.setFont(defaultFont);
                    commandPanel.add(label, BorderLayout.CENTER);
                } else if (selectedIndices < 1) {
                    commandPanel.removeAll();
                    label = new JLabel(NO_COMMANDS_STRING);
                    label.setBorder(new EmptyBorder(0, 10, 0, 0));
                    label.setFont(defaultFont);
                    commandPanel.add(label, BorderLayout.CENTER);
                } else {
                    // Get the selected command and any panel that has been set up
                    // for this command
                    String selectedCommand = selectedStringsDNDList.getSelectedValue();
                    // The panel is looked up by command text. When no panel is stored for it yet,
                    // commandPanel is left holding whatever it showed before.
                    selectedPanel = selectedCommandsPanels.get(selectedCommand);
                    // removeAll runs only when a panel exists, which avoids blanking the area for
                    // a command that has no panel yet.
                    if (selectedPanel != null) {
                        // Clear the command panel and add the panel for the selected command.
                        commandPanel.removeAll();
                        commandPanel.add(selectedPanel, BorderLayout.CENTER);

                    }

                }
                // Refresh the command panel
                commandPanel.invalidate();
                // Swapping children does not trigger a relayout by itself, so the holder is
                // invalidated and validated, and the whole panel is repainted to show the new
                // content.
                commandPanel.validate();
                repaint();

            }
        }
    }

    /**
     * One shared handler instance, registered on the selected list in initCommandsListsPanel.
     */
    SelectedListSelectionHandler selectedListSelectionHandler = new SelectedListSelectionHandler();


    /**
     * The action being edited. Every command panel created in getCommandPanel is built from it,
     * and dispose checks it before releasing panels.
     */
    private NeoPlugin action = null;

    /**
     * Owning dialog in top-level mode, or null when nested. updateOKButton returns at once while
     * it is null, so a nested panel never touches an OK button.
     */
    private OrderTicketActionCreateEditDialog parent = null;
    /**
     * Window used as the parent of the name-conflict message dialog; it is set in both modes.
     */
    private Window parentRef = null;

    /**
     * Scratch value used only while updatePanelFromAction runs. It remembers the first command
     * found in the attributes so it can be selected at the end, and it is reset to null
     * afterwards.
     */
    private String firstSelectedCommand = null;

    /**
     * Fixed by the constructor used: true for the Window constructor, false for the dialog
     * constructor. It decides whether the name row, borders, name listeners and OK-button handling
     * exist, and whether updateActionFromPanel clears the attributes first.
     */
    private final boolean isNestedActionPanel;

    /**
     * As a component of an OrderTicketEditPanel.
     *
     * @param action initial set of ticket modifications being edited.
     */
    public OrderTicketActionPanel(Window parentRef, NeoPlugin action) {
        // Nested mode builds the lists and layout only. It neither loads the action's attributes
        // into the lists nor creates the name field, so a caller wanting the existing commands
        // shown must call updatePanelFromAction itself.
        isNestedActionPanel = true;
        parent = null;
        this.parentRef = parentRef;
        this.action = action;
        // Must run before addComponents, because initCommandsListsPanel fills the available list
        // from allCommands. Field initializers, including the command strings, have already run at
        // this point.
        initAllCommandsList();

        // Computed before addComponents, which reads listWidth when sizing the two scroll panes.
        listWidth = ScaleUtil.deriveSize(LIST_WIDTH);
        // Also creates both lists, the arrow buttons and commandPanel, and registers all
        // listeners, so nothing that touches those fields may run before this call.
        addComponents();
    }

    /**
     * As a top-level order ticket edit dialog.
     * Updates the enabling/disabling of the dialog's OK button.
     *
     * @param initialAction
     */
    public OrderTicketActionPanel(OrderTicketActionCreateEditDialog parent, JButton adjustButton, NeoPlugin initialAction) {
        // In dialog mode the dialog serves both as the OK-button owner and as the parent window
        // for messages.
        isNestedActionPanel = false;
        this.parent = parent;
        parentRef = parent;

        action = initialAction;
        // Builds allCommands from the feature checks; it has to precede addComponents, as in the
        // nested constructor.
        initAllCommandsList();

        listWidth = ScaleUtil.deriveSize(LIST_WIDTH);
        addComponents();
        // Runs after addComponents so both lists exist. Each command found in the attributes is
        // moved to the selected list and given a panel filled from the action.
        updatePanelFromAction(initialAction);

        // The starting name is captured only after loading, so the name checks compare later edits
        // against the name the action had when the dialog opened.
        oldName = nameTextField.getText();

        // Sets the OK button's initial state from the loaded name, the selected commands and the
        // symbol and locate panels' readiness.
        updateOKButton();
    }
    
    /**
     * Releases resources held by command panels. Only UpdateTargetTicketPanel instances get a
     * dispose call; other panel types are left alone.
     */
    public void dispose() {
        // Nothing is done when there is no action or no panel has been created.
        if (action != null && selectedCommandsPanels.size() > 0) {
        	Collection<JPanel> commandPanels = selectedCommandsPanels.values();
        	for (JPanel commandPanel : commandPanels) {
        		if (commandPanel instanceof UpdateTargetTicketPanel) {
        			((UpdateTargetTicketPanel)commandPanel).dispose();
        		}
        	}
        }
        
    }

    /**
     * Initialization of "All Commands" list including symbol, account sort as well as
     * for Target actions if active.
     */
    private void initAllCommandsList() {
        // Builds the ordered list of every command the user may pick. General commands are sorted
        // first, then the target commands are sorted separately and appended, so all target
        // commands appear after the general ones whatever their text.
        final StringComparator comparator = new StringComparator();
        // A copy of the default array is needed because Arrays.asList returns a fixed-size view,
        // and add on it would throw.
        final List<String> list = new ArrayList<String>(Arrays.asList(defaultAllCommands));
        // The clearing-broker command is offered only when that feature is on; otherwise it is
        // absent from both lists.
        if (FeatureData.useClearingBroker()) {
            list.add(UPDATE_CLRBKR_COMMAND);
        }
        // Sort the set of Commands.
        Collections.sort(list, comparator);

        // Target commands are gathered only when the target plugin reports new-target support.
        // Price and size are always in that set, and the remaining entries depend on the
        // OECustomTargetTicketDefs switches.
        List<String> listTargets = new ArrayList<String>();
        // With target support off, none of the target commands reach the lists, so their attribute
        // ids in updatePanelFromAction find no row to move.
        if (TargetPlugin.isTargetPluginNewTargetSupported()) {
            listTargets.add(UPDATE_TARGET_PRICE_COMMAND);
            listTargets.add(UPDATE_TARGET_SIZE_COMMAND);

            if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
                listTargets.add(UPDATE_TARGET_URGENCY_COMMAND);
            }
            if (OECustomTargetTicketDefs.isAllowTradeRationale()) {
                listTargets.add(UPDATE_TARGET_RATIONALE_COMMAND);
            }

            if (OECustomTargetTicketDefs.isAllowSchonfeldPortfolioRef()) {
                listTargets.add(UPDATE_TARGET_PORTFOLIO_REF_ID_COMMAND);
            }
            if (OECustomTargetTicketDefs.isAllowReasonCode()) {
                listTargets.add(UPDATE_TARGET_REASON_CODE_COMMAND);
            }
            if (OECustomTargetTicketDefs.isAllowUserStrategy()) {
                 listTargets.add(UPDATE_TARGET_USER_STRATEGY_COMMAND);
            }
            if (OECustomTargetTicketDefs.isAllowSchonfeldManager()) {
                listTargets.add(UPDATE_TARGET_MANAGER_COMMAND);
            }
			if (OECustomTargetTicketDefs.isAllowSchonfeldFund()) {
                listTargets.add(UPDATE_TARGET_FUND_COMMAND);
            }
			if (OECustomTargetTicketDefs.isAllowCustomTargetFieldsFeature()) {
				listTargets.add(UPDATE_TARGET_CUSTOM1_COMMAND);
				listTargets.add(UPDATE_TARGET_CUSTOM2_COMMAND);
				listTargets.add(UPDATE_TARGET_CUSTOM3_COMMAND);
				listTargets.add(UPDATE_TARGET_CUSTOM4_COMMAND);
				listTargets.add(UPDATE_TARGET_CUSTOM5_COMMAND);
			}
			
			// Internal notes, unlike external notes, is added without a feature check whenever
			// target support is on.
			listTargets.add(UPDATE_TARGET_INTERNAL_NOTES_COMMAND);
			
            if (OECustomTargetTicketDefs.isAllowExternalNotesFeature()) {
                listTargets.add(UPDATE_TARGET_EXTERNAL_NOTES_COMMAND);
            }
            
            listTargets.add(UPDATE_TARGET_PORTFOLIO_COMMAND); 
			listTargets.add(UPDATE_TARGET_HEDGE_COMMAND); 

            // Sort the set of Commands.
            Collections.sort(listTargets, comparator);

            // Appending after the separate sort keeps the target block contiguous at the end. For
            // example, a sorted general list followed by a sorted target list stays in that
            // two-block order.
            list.addAll(listTargets);
        }

        // This array is the canonical order that moveCommand rebuilds the available list from when
        // commands are moved back.
        allCommands = list.toArray(new String[list.size()]);

    }

    /**
     * The explicit null initializer runs before the constructor body, so it does not overwrite the
     * array that initAllCommandsList assigns.
     */
    private String[] allCommands = null;

    /**
     * Command literal text
     */
    private final String UPDATE_ACCOUNT_COMMAND = theStringBundle.getString("OTAP_Update_Account");
    /**
     * Display texts that identify each command. getCommandPanel, updatePanelFromAction and the
     * lists all match on these exact strings.
     */
    private final String UPDATE_DEST_STRAT_COMMAND = theStringBundle.getString("OTAP_Update_DestStrat");
    private final String UPDATE_DISC_OFFSET_COMMAND = theStringBundle.getString("OTAP_Update_DiscOffset");
    private final String UPDATE_DISC_QTY_COMMAND = theStringBundle.getString("OTAP_Update_DiscQty");
    private final String UPDATE_DISPLAY_COMMAND = theStringBundle.getString("OTAP_Update_Display");
    private final String UPDATE_EXPIRE_COMMAND = theStringBundle.getString("OTAP_Update_Expire");
    private final String UPDATE_LOCATE_COMMAND = theStringBundle.getString("OTAP_Update_Locate");
    private final String UPDATE_MIN_FILL_COMMAND = theStringBundle.getString("OTAP_Update_Min_Fill");
    private final String UPDATE_ORDER_TYPE_COMMAND = theStringBundle.getString("OTAP_Update_Order_Type");
    private final String UPDATE_PEG_OFFSET_COMMAND = theStringBundle.getString("OTAP_Update_Peg_Offset");
    private final String UPDATE_PEGGING_COMMAND = theStringBundle.getString("OTAP_Update_Pegging");
    private final String UPDATE_PRIORITY_COMMAND = theStringBundle.getString("OTAP_Update_Priority");
    private final String UPDATE_PRICE_COMMAND = theStringBundle.getString("OTAP_Update_Price");
    private final String UPDATE_SIZE_COMMAND = theStringBundle.getString("OTAP_Update_Size");
    private final String UPDATE_SIDE_COMMAND = theStringBundle.getString("OTAP_Update_Side");
    private final String UPDATE_STOP_PRICE_COMMAND = theStringBundle.getString("OTAP_Update_Stop_Price");
    private final String UPDATE_SYMBOL_COMMAND = theStringBundle.getString("OTAP_Update_Symbol");
    private final String UPDATE_REF_ID_COMMAND = theStringBundle.getString("OTAP_Update_Ref_Id");
    private final String UPDATE_CLRBKR_COMMAND = theStringBundle.getString("OTAP_Update_ClrBkr");
    private final String UPDATE_URGENCY_COMMAND = theStringBundle.getString("OTAP_Update_Urgency");

    private final String UPDATE_SETTLEMENT_CURRENCY_COMMAND = theStringBundle.getString("OTAP_Settlement_Currency");
    private final String UPDATE_SETTLEMENT_TYPE_COMMAND = theStringBundle.getString("OTAP_Settlement_Type");

    private final String UPDATE_SUBACCOUNT_COMMAND = theStringBundle.getString("OTAP_Update_SubAccount");
    private final String UPDATE_MEMO_COMMAND = theStringBundle.getString("OTAP_Update_Memo");

    private final String UPDATE_CUSTOM_TEXT1_COMMAND = theStringBundle.getString("OTAP_Update_CustomText1");
    private final String UPDATE_CUSTOM_TEXT2_COMMAND = theStringBundle.getString("OTAP_Update_CustomText2");
    private final String UPDATE_CUSTOM_TEXT3_COMMAND = theStringBundle.getString("OTAP_Update_CustomText3");
    
    private final String UPDATE_TARGET_PRICE_COMMAND = theStringBundle.getString("OTAP_Update_Target_Price");
    private final String UPDATE_TARGET_SIZE_COMMAND = theStringBundle.getString("OTAP_Update_Target_Size");
    private final String UPDATE_TARGET_URGENCY_COMMAND = theStringBundle.getString("OTAP_Update_Target_Urgency");
    private final String UPDATE_TARGET_RATIONALE_COMMAND = theStringBundle.getString("OTAP_Update_Target_Rationale");
    private final String UPDATE_TARGET_PORTFOLIO_REF_ID_COMMAND = theStringBundle.getString("OTAP_Update_Target_Portfolio_Ref_Id");
    
    private final String UPDATE_TARGET_REASON_CODE_COMMAND = theStringBundle.getString("OTAP_Update_Target_ReasonCode");
    private final String UPDATE_TARGET_USER_STRATEGY_COMMAND = theStringBundle.getString("OTAP_Update_Target_UserStrategy");
    private final String UPDATE_TARGET_MANAGER_COMMAND = theStringBundle.getString("OTAP_Update_Target_Manager");
    private final String UPDATE_TARGET_FUND_COMMAND = theStringBundle.getString("OTAP_Update_Target_Fund");
	
	private final String UPDATE_TARGET_CUSTOM1_COMMAND = theStringBundle.getString("OTAP_Update_Target_Custom1");
    private final String UPDATE_TARGET_CUSTOM2_COMMAND = theStringBundle.getString("OTAP_Update_Target_Custom2");
    private final String UPDATE_TARGET_CUSTOM3_COMMAND = theStringBundle.getString("OTAP_Update_Target_Custom3");
    private final String UPDATE_TARGET_CUSTOM4_COMMAND = theStringBundle.getString("OTAP_Update_Target_Custom4");
    private final String UPDATE_TARGET_CUSTOM5_COMMAND = theStringBundle.getString("OTAP_Update_Target_Custom5");
    
	private final String UPDATE_TARGET_PORTFOLIO_COMMAND = theStringBundle.getString("OTAP_Update_Target_Portfolio");
	private final String UPDATE_TARGET_HEDGE_COMMAND = theStringBundle.getString("OTAP_Update_Target_Hedge");
	
	private final String UPDATE_TARGET_INTERNAL_NOTES_COMMAND = theStringBundle.getString("OTAP_Update_Target_InternalNotes");
    private final String UPDATE_TARGET_EXTERNAL_NOTES_COMMAND = theStringBundle.getString("OTAP_Update_Target_ExternalNotes");

    
    private final String FILTER_DESTINATION_COMMAND = theStringBundle.getString("OTAP_Filter_Destination");
    
    private final String AUTO_SEND_ORDER_COMMAND = theStringBundle.getString("OTAP_Update_AutoSend");

    /**
     * Commands offered whatever the feature switches. It is declared after the strings it lists,
     * which matters because instance initializers run in textual order and earlier fields would
     * still be null.
     */
    private final String[] defaultAllCommands = {UPDATE_SYMBOL_COMMAND, UPDATE_SIZE_COMMAND, UPDATE_SIDE_COMMAND, UPDATE_PRICE_COMMAND,
            UPDATE_ORDER_TYPE_COMMAND, UPDATE_ACCOUNT_COMMAND, UPDATE_DEST_STRAT_COMMAND, UPDATE_STOP_PRICE_COMMAND,
            UPDATE_PEGGING_COMMAND, UPDATE_DISPLAY_COMMAND, UPDATE_MIN_FILL_COMMAND, UPDATE_EXPIRE_COMMAND,
            UPDATE_DISC_QTY_COMMAND, UPDATE_DISC_OFFSET_COMMAND, UPDATE_PRIORITY_COMMAND, UPDATE_LOCATE_COMMAND,
            UPDATE_PEG_OFFSET_COMMAND, UPDATE_REF_ID_COMMAND,
            UPDATE_URGENCY_COMMAND, UPDATE_SUBACCOUNT_COMMAND, UPDATE_MEMO_COMMAND,
            UPDATE_CUSTOM_TEXT1_COMMAND, UPDATE_CUSTOM_TEXT2_COMMAND, UPDATE_CUSTOM_TEXT3_COMMAND,
            FILTER_DESTINATION_COMMAND, UPDATE_SETTLEMENT_CURRENCY_COMMAND, AUTO_SEND_ORDER_COMMAND,
            UPDATE_SETTLEMENT_TYPE_COMMAND};

    /**
     * Lays out the name row (top-level only) and the lists-plus-command area, then applies the
     * font, listeners and component names. The listeners depend on the buttons and lists created
     * inside the two init methods, so initListeners must come after them.
     */
    protected void addComponents() {
        setLayout(new BorderLayout());

        // add panel for name
        if (!isNestedActionPanel) {
            // JGoodies column spec: a 2dlu gap, a label column, a 3dlu gap and the field column;
            // the row spec leaves a 15dlu gap below the name row.
            FormLayout formlayout = new FormLayout("2dlu, fill:[10px, default], 3dlu, fill:default", "2dlu, default, 15dlu");
            JPanel namePanel = new JPanel();
            namePanel.setLayout(formlayout);
            namePanel.add(new JLabel("Name:"), cc.xy(2, 2));
            // The field starts with the action's current name and 20 columns. Its text is later
            // compared with oldName and read by updateOKButton.
            nameTextField = new JTextField(action.getName(), 20);
            namePanel.add(nameTextField, cc.xy(4, 2));
            add(namePanel, BorderLayout.NORTH);
            setBorder(ViewUtil.getEtchedGapBorder());
        }
        // initCommandsListsPanel must run before initCommandPanel, which reads the list sizes to
        // make the initial selection.
        JPanel commandsPanel = new JPanel(new FormLayout("default, default:grow, 2dlu", "default"));
        commandsPanel.add(initCommandsListsPanel(), cc.xy(1, 1));
        commandsPanel.add(initCommandPanel(), cc.xy(2, 1));
        if (!isNestedActionPanel) {
            commandsPanel.setBorder(ViewUtil.getEtchedGapBorder());
        }
        add(commandsPanel, BorderLayout.CENTER);

        // Applied to the whole tree after it is built, so every child gets the default font.
        View.changeFontStatic(this, defaultFont);
        // Called last because it wires buttons and lists that only exist after both init methods
        // have run.
        initListeners();
        addComponentNames();
    }


    /**
     * Gives the main controls fixed component names, which lets them be found by name. The name
     * field is only present and named in top-level mode.
     */
    private void addComponentNames() {
        availableCommandsList.setName("list.available.cmds");
        selectedCommandsList.setName("list.selected.cmds");
        moveRightButton.setName("button.move.right");
        moveLeftButton.setName("button.move.left");
        if (!isNestedActionPanel) {
            nameTextField.setName("field.name");
        }
    }

    /**
     * Prepare the panel that will display the user interface for a command
     * according to its type.
     *
     * @return the panel holding the command label and command panel
     */
    private JPanel initCommandPanel() {
        // Creates commandPanel and its heading inside a FormLayout column that grows to fill.
        // Minimum sizes of 242dlu wide and 195dlu high keep room for the largest command panel.
        final NLabel commandLabel = new NLabel(COMMAND_LABEL);
        commandLabel.setFontBold();
        // BorderLayout with no gaps because the selection handler always places a single child in
        // CENTER.
        commandPanel = new JPanel(new BorderLayout(0, 0));
        commandPanel.setBorder(ViewUtil.getEtchedGapBorder(0));

        // The bracketed sizes set a minimum, either 242dlu or the component's default, and grow
        // lets the cell take extra space.
        JPanel panel = new JPanel(new FormLayout("fill:[242dlu, default]:grow", "2dlu, default, 1dlu, fill:[195dlu, default]:grow"));
        panel.add(commandLabel, cc.xy(1, 2));
        panel.add(commandPanel, cc.xy(1, 4));


        // Picks an initial selection. During construction the selected list is still empty, so the
        // first available command gets selected instead; this list has no selection handler, so
        // commandPanel stays empty until a selected command is chosen.
        if (selectedCommandsList.elementCount() > 0) {
            selectedCommandsList.setSelectedIndex(0);
        } else if (availableCommandsList.elementCount() > 0) {
            availableCommandsList.setSelectedIndex(0);
        }

        return panel;
    }

    /**
     * Add the controls to the panel that will visually have the move between
     * selected commands and the available commands.
     */
    private JPanel initCommandsListsPanel() {

        // Build up a List of all of the available commands that are defined.
        List<String> allCommandsList = new ArrayList<String>(Arrays.asList(allCommands));

        // Populate the available commands list with the commands from
        // the full command list.

        // List box for available commands.
        NLabel avalilableCommandsLabel = new NLabel(AVALIABLE_COMMANDS_LABEL);
        avalilableCommandsLabel.setFontBold();
        // Builds both lists, the arrow buttons and a three-column layout of available list,
        // buttons and selected list. The false and true flags passed to SelectedStringsDNDList
        // distinguish the two lists' roles, and this panel is handed in as their drop listener.
        availableCommandsList = new SelectedStringsDNDList(false, this);
        availableCommandsList.addElements(allCommandsList);
        availableCommandsList.setVisibleRowCount(16);
        JScrollPane availScroll = new JScrollPane(availableCommandsList);
        availScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Only the width is forced; the height keeps the scroll pane's own preferred value, which
        // depends on the 16 visible rows.
        Dimension dim = availScroll.getPreferredSize();
        dim.width = listWidth;
        availScroll.setPreferredSize(dim);

        // List box for selected commands.
        NLabel selectedCommandsLabel = new NLabel(SELECTED_COMMANDS_LABEL);
        selectedCommandsLabel.setFontBold();
        // Only the selected list gets the selection handler and the data listener. Adding or
        // removing its rows therefore runs intervalAdded and intervalRemoved, which keep
        // selectedCommandsPanels in step.
        selectedCommandsList = new SelectedStringsDNDList(true, this);
        selectedCommandsList.addListSelectionListener(selectedListSelectionHandler);
        // The listener is on the list's model, so moves made in code, such as moveToSelectedList
        // during loading, reach intervalAdded as well as moves made with the buttons.
        selectedCommandsList.getModel().addListDataListener(this);
        selectedCommandsList.setVisibleRowCount(16);
        JScrollPane excludeScroll = new JScrollPane(selectedCommandsList);
        excludeScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        dim = excludeScroll.getPreferredSize();
        dim.width = listWidth;
        excludeScroll.setPreferredSize(dim);

        // Each button carries its localized move string as its action command, and actionPerformed
        // passes that string to moveCommand.
        moveLeftButton = new JButton(ViewDefaults.getMoveLeftImageIcon());
        moveLeftButton.setActionCommand(MOVE_LEFT_STRING);

        moveRightButton = new JButton(ViewDefaults.getMoveRightImageIcon());
        moveRightButton.setActionCommand(MOVE_RIGHT_STRING);

        JPanel buttonPanel = new JPanel(new FormLayout("fill:default", "default:grow, default, 5px, default, default:grow"));
        buttonPanel.add(moveRightButton, cc.xy(1, 2));
        buttonPanel.add(moveLeftButton, cc.xy(1, 4));

        // Two lists of at least 140px that grow, separated by 5dlu gaps from the button column.
        // The button column spans all three rows so the arrows stay vertically centred between the
        // lists.
        JPanel listPanel = new JPanel(new FormLayout("fill:[140px,default]:grow, 5dlu, default, 5dlu, fill:[140px,default]:grow",
                "default, 2px, fill:default:grow"));
        listPanel.add(avalilableCommandsLabel, cc.xy(1, 1));
        listPanel.add(availScroll, cc.xy(1, 3));
        listPanel.add(buttonPanel, cc.xywh(3, 1, 1, 3));
        listPanel.add(selectedCommandsLabel, cc.xy(5, 1));
        listPanel.add(excludeScroll, cc.xy(5, 3));

        // The wrapper is first added to this panel's CENTER and then returned; addComponents then
        // adds it to its own commandsPanel, and a Swing component can only have one parent, so it
        // ends up there.
        JPanel commandsPanel = new JPanel(new FormLayout("5px, fill:default:grow, 15px", "fill:310px:grow"));
        commandsPanel.add(listPanel, cc.xy(2, 1));
        add(commandsPanel, BorderLayout.CENTER);
        return commandsPanel;
    }

    /**
     * Wires the arrow buttons to actionPerformed and maps double-clicks: a double-click in the
     * available list acts like move right, and one in the selected list like move left. The
     * name-field listeners exist only in top-level mode.
     */
    private void initListeners() {
        // Add this panel as a listener for the buttons.
        moveRightButton.addActionListener(this);
        moveLeftButton.addActionListener(this);
        selectedCommandsList.setDoubleClickButton(moveLeftButton);
        availableCommandsList.setDoubleClickButton(moveRightButton);

        if (!isNestedActionPanel) {

            // Selecting all text on focus lets a typed name replace the old one in one go.
            nameTextField.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    JTextField tf = (JTextField) e.getSource();
                    tf.selectAll();//select all text

                }

                // Checks the new name when focus leaves the field. Only the message and the OK
                // button are affected here; the action's name is changed by
                // updateActionNameIfChanged.
                public void focusLost(FocusEvent e) {
                    String newName = nameTextField.getText();
                    // A name differing from oldName only in letter case counts as unchanged and
                    // skips the check entirely.
                    if (!newName.equalsIgnoreCase(oldName)) {

                        boolean exists = false;
                        // A name already taken by any action in the master user's complete list is
                        // a conflict, even when it belongs to the action being edited under
                        // another case.
                        NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
                        NeoPluginDescription neoPluginDescription = actionNamedList.findPluginFromName(newName);
                        if (neoPluginDescription != null) {
                            exists = true;
                        }
                        // Reserved names are consulted only when no existing action matched,
                        // because one hit is enough to mark a conflict.
                        if (!exists && ILLEGAL_NAMES != null) {
                            for (int i = 0; i < ILLEGAL_NAMES.length; i++) {
                                if (newName.equalsIgnoreCase(ILLEGAL_NAMES[i])) {
                                    exists = true;
                                    break;
                                }
                            }
                        }

                        // On a conflict the OK button is disabled. The next key release runs
                        // updateOKButton, which sets the button again from its own checks and does
                        // not look at names.
                        if (exists) {
                            JOptionPane.showMessageDialog(parentRef, NAME_CONFLICT_PROMPT);
                            if (parent != null) {
                                parent.getOKButton().setEnabled(false);
                            }
                        }


                    }
                }
            });


            // Update OK button enabling/disabling status
            // based on if there's text in the name field
            // and at least one command selected.
            nameTextField.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                }

                // Rechecks the OK button on every key release, so clearing the field disables OK
                // and typing one character can re-enable it.
                public void keyReleased(KeyEvent e) {
                    updateOKButton();
                }

                public void keyTyped(KeyEvent e) {
                }

            });
        }

    }

    /**
     * Update action based on contents of selected commands and their data entry panels.
     *
     * @param action
     */
    public void updateActionFromPanel(NeoPlugin action) {
        // Add or update the action.
        if (action != null) {
            // In top-level mode all attributes are cleared first, so the action ends up holding
            // only what the currently selected panels write. A nested panel adds to whatever
            // attributes the action already has.
            if (!isNestedActionPanel) {
                action.getAttributes().clear();
            }
            // Iterates the panels of the selected commands, in map order, and lets each one write
            // its own attributes into the action.
            Collection<JPanel> commandPanels = selectedCommandsPanels.values();
            for (JPanel commandPanel : commandPanels) {
                // Dispatch by panel class. The target price and size commands reuse
                // UpdatePricePanel and UpdateSizePanel, so they go through those branches; the
                // plain JPanel fallback from getCommandPanel matches no branch and writes nothing.
                if (commandPanel instanceof UpdateAccountPanel) {
                    ((UpdateAccountPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateRefIdPanel) {
                    ((UpdateRefIdPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateClrBkrPanel) {
                    ((UpdateClrBkrPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateUrgencyPanel) {
                    ((UpdateUrgencyPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateDiscOffsetPanel) {
                    ((UpdateDiscOffsetPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateSettlementCurrencyPanel) {
                    ((UpdateSettlementCurrencyPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateSettlementTypePanel) {
                    ((UpdateSettlementTypePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateDiscQtyPanel) {
                    ((UpdateDiscQtyPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateDisplayPanel) {
                    ((UpdateDisplayPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateExpirePanel) {
                    ((UpdateExpirePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateLocatePanel) {
                    ((UpdateLocatePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateOrderTypePanel) {
                    ((UpdateOrderTypePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdatePriorityPanel) {
                    ((UpdatePriorityPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateMinFillPanel) {
                    ((UpdateMinFillPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdatePegOffsetPanel) {
                    ((UpdatePegOffsetPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdatePeggingPanel) {
                    ((UpdatePeggingPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdatePricePanel) {
                    ((UpdatePricePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateStopPricePanel) {
                    ((UpdateStopPricePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateSizePanel) {
                    ((UpdateSizePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateSidePanel) {
                    ((UpdateSidePanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateSymbolPanel) {
                    ((UpdateSymbolPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateDestinationAndStrategyPanel) {
                    ((UpdateDestinationAndStrategyPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateSubAccountPanel) {
                    ((UpdateSubAccountPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateMemoPanel) {
                    ((UpdateMemoPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateCustomTextPanel) {
                    ((UpdateCustomTextPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof FilterDestinationPanel) {
                    ((FilterDestinationPanel) commandPanel).updateActionFromPanel(action);    
                } else if (commandPanel instanceof UpdateAutoSendOrderPanel) {
                    ((UpdateAutoSendOrderPanel) commandPanel).updateActionFromPanel(action);
                } else if (commandPanel instanceof UpdateTargetTicketPanel) {
                	((UpdateTargetTicketPanel) commandPanel).updateActionFromPanel(action);
                } 
                

            }
        }
    }

    /**
     * Loads an action into the lists. Each command whose attribute id (or any of a small set of
     * ids) is present in the action's OrderAttributes is moved to the selected list and given a
     * fresh panel built from the action. The check order sets which command is selected first: for
     * example, with ids 104 and 19 present, the ref-id command is shown, because it is checked
     * before symbol.
     */
    public void updatePanelFromAction(NeoPlugin action) {
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {

                // init first selected command
                firstSelectedCommand = null;

                // The account command is also selected without id 24 when id 145 is present and
                // ConfirmOrderPanel allows saving an action with a None account.
                boolean hasNone = attributes.get(145) != null && ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount();
                // Each block repeats the same steps. Moving the row can itself make intervalAdded
                // store a panel, and the put that follows then makes the map hold the panel built
                // here.
                if (attributes.get(24) != null || hasNone) {
                    moveToSelectedList(UPDATE_ACCOUNT_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_ACCOUNT_COMMAND);
                    selectedCommandsPanels.put(UPDATE_ACCOUNT_COMMAND, commandPanel);
                    // Only the first command found is kept, so later matches do not change which
                    // command is shown on open.
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_ACCOUNT_COMMAND;
                    }
                }
                if (attributes.get(104) != null) {
                    moveToSelectedList(UPDATE_REF_ID_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_REF_ID_COMMAND);
                    selectedCommandsPanels.put(UPDATE_REF_ID_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_REF_ID_COMMAND;
                    }
                }
                if (attributes.get(826) != null) {
                    moveToSelectedList(UPDATE_CLRBKR_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_CLRBKR_COMMAND);
                    selectedCommandsPanels.put(UPDATE_CLRBKR_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_CLRBKR_COMMAND;
                    }
                }
                if (attributes.get(42) != null) {
                    moveToSelectedList(UPDATE_DEST_STRAT_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_DEST_STRAT_COMMAND);
                    selectedCommandsPanels.put(UPDATE_DEST_STRAT_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_DEST_STRAT_COMMAND;
                    }
                }
                if (attributes.get(1216) != null) {
                    moveToSelectedList(UPDATE_SETTLEMENT_CURRENCY_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_SETTLEMENT_CURRENCY_COMMAND);
                    selectedCommandsPanels.put(UPDATE_SETTLEMENT_CURRENCY_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_SETTLEMENT_CURRENCY_COMMAND;
                    }
                }
                if (attributes.get(1302) != null) {
                    moveToSelectedList(UPDATE_SETTLEMENT_TYPE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_SETTLEMENT_TYPE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_SETTLEMENT_TYPE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_SETTLEMENT_TYPE_COMMAND;
                    }
                }
                // Several commands accept any of two or more ids, so an action holding either one
                // still opens with that command selected.
                if (attributes.get(157) != null
                        || attributes.get(61759) != null) {
                    moveToSelectedList(UPDATE_DISC_OFFSET_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_DISC_OFFSET_COMMAND);
                    selectedCommandsPanels.put(UPDATE_DISC_OFFSET_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_DISC_OFFSET_COMMAND;
                    }
                }
                if (attributes.get(159) != null) {
                    moveToSelectedList(UPDATE_DISC_QTY_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_DISC_QTY_COMMAND);
                    selectedCommandsPanels.put(UPDATE_DISC_QTY_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_DISC_QTY_COMMAND;
                    }
                }
                if (attributes.get(105) != null) {
                    moveToSelectedList(UPDATE_DISPLAY_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_DISPLAY_COMMAND);
                    selectedCommandsPanels.put(UPDATE_DISPLAY_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_DISPLAY_COMMAND;
                    }
                }
                if (attributes.get(31) != null) {
                    moveToSelectedList(UPDATE_EXPIRE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_EXPIRE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_EXPIRE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_EXPIRE_COMMAND;
                    }
                }
                if (attributes.get(384) != null) {
                    moveToSelectedList(UPDATE_LOCATE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_LOCATE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_LOCATE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_LOCATE_COMMAND;
                    }
                }
                if (attributes.get(172) != null) {
                    moveToSelectedList(UPDATE_MIN_FILL_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_MIN_FILL_COMMAND);
                    selectedCommandsPanels.put(UPDATE_MIN_FILL_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_MIN_FILL_COMMAND;
                    }
                }
                if (attributes.get(27) != null) {
                    moveToSelectedList(UPDATE_ORDER_TYPE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_ORDER_TYPE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_ORDER_TYPE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_ORDER_TYPE_COMMAND;
                    }
                }
                if (attributes.get(155) != null) {
                    moveToSelectedList(UPDATE_PEG_OFFSET_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_PEG_OFFSET_COMMAND);
                    selectedCommandsPanels.put(UPDATE_PEG_OFFSET_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_PEG_OFFSET_COMMAND;
                    }
                }
                if (attributes.get(30) != null) {
                    moveToSelectedList(UPDATE_PEGGING_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_PEGGING_COMMAND);
                    selectedCommandsPanels.put(UPDATE_PEGGING_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_PEGGING_COMMAND;
                    }
                }
                if (attributes.get(61) != null
                        || attributes.get(61755) != null) {
                    moveToSelectedList(UPDATE_PRICE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_PRICE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_PRICE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_PRICE_COMMAND;
                    }
                }
                if (attributes.get(213) != null) {
                    moveToSelectedList(UPDATE_PRIORITY_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_PRIORITY_COMMAND);
                    selectedCommandsPanels.put(UPDATE_PRIORITY_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_PRIORITY_COMMAND;
                    }
                }
                // The size command accepts any of four ids; one is enough to select it.
                if (attributes.get(65237) != null
                        || attributes.get(61747) != null
                        || attributes.get(22) != null
                        || attributes.get(65173) != null) {
                    moveToSelectedList(UPDATE_SIZE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_SIZE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_SIZE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_SIZE_COMMAND;
                    }
                }
                if (attributes.get(63) != null
                        || attributes.get(61757) != null) {
                    moveToSelectedList(UPDATE_STOP_PRICE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_STOP_PRICE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_STOP_PRICE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_STOP_PRICE_COMMAND;
                    }
                }
                if (attributes.get(19) != null) {
                    moveToSelectedList(UPDATE_SYMBOL_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_SYMBOL_COMMAND);
                    selectedCommandsPanels.put(UPDATE_SYMBOL_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_SYMBOL_COMMAND;
                    }
                }
                if (attributes.get(26) != null) {
                    moveToSelectedList(UPDATE_SIDE_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_SIDE_COMMAND);
                    selectedCommandsPanels.put(UPDATE_SIDE_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_SIDE_COMMAND;
                    }
                }
                if (attributes.get(277) != null) {
                    moveToSelectedList(UPDATE_URGENCY_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_URGENCY_COMMAND);
                    selectedCommandsPanels.put(UPDATE_URGENCY_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_URGENCY_COMMAND;
                    }
                }

                if (attributes.get(1327) != null) {
                    moveToSelectedList(UPDATE_SUBACCOUNT_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_SUBACCOUNT_COMMAND);
                    selectedCommandsPanels.put(UPDATE_SUBACCOUNT_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_SUBACCOUNT_COMMAND;
                    }
                }

                if (attributes.get(883) != null) {
                    moveToSelectedList(UPDATE_MEMO_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_MEMO_COMMAND);
                    selectedCommandsPanels.put(UPDATE_MEMO_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_MEMO_COMMAND;
                    }
                }
                
                if (attributes.get(1318) != null) {
                    moveToSelectedList(UPDATE_CUSTOM_TEXT1_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_CUSTOM_TEXT1_COMMAND);
                    selectedCommandsPanels.put(UPDATE_CUSTOM_TEXT1_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_CUSTOM_TEXT1_COMMAND;
                    }
                }

                if (attributes.get(1319) != null) {
                    moveToSelectedList(UPDATE_CUSTOM_TEXT2_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_CUSTOM_TEXT2_COMMAND);
                    selectedCommandsPanels.put(UPDATE_CUSTOM_TEXT2_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_CUSTOM_TEXT2_COMMAND;
                    }
                }
                
                if (attributes.get(1563) != null) {
                    moveToSelectedList(UPDATE_CUSTOM_TEXT3_COMMAND);
                    JPanel commandPanel = getCommandPanel(UPDATE_CUSTOM_TEXT3_COMMAND);
                    selectedCommandsPanels.put(UPDATE_CUSTOM_TEXT3_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = UPDATE_CUSTOM_TEXT3_COMMAND;
                    }
                }

                if (attributes.get(241) != null) {
                    moveToSelectedList(FILTER_DESTINATION_COMMAND);
                    JPanel commandPanel = getCommandPanel(FILTER_DESTINATION_COMMAND);
                    selectedCommandsPanels.put(FILTER_DESTINATION_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = FILTER_DESTINATION_COMMAND;
                    }
                }
                if (attributes.get(260) != null) {
                    moveToSelectedList(AUTO_SEND_ORDER_COMMAND);
                    JPanel commandPanel = getCommandPanel(AUTO_SEND_ORDER_COMMAND);
                    selectedCommandsPanels.put(AUTO_SEND_ORDER_COMMAND, commandPanel);
                    if (firstSelectedCommand == null) {
                        firstSelectedCommand = AUTO_SEND_ORDER_COMMAND;
                    }
                }

                // Target commands use the helper with the same steps. If target support is off, no
                // target rows exist in the available list, so the move finds nothing to remove
                // there.
                initCommandPanelIfPresent(attributes, 64770, UPDATE_TARGET_PRICE_COMMAND);
                initCommandPanelIfPresent(attributes, 64775, UPDATE_TARGET_SIZE_COMMAND);
                initCommandPanelIfPresent(attributes, 65267, UPDATE_TARGET_URGENCY_COMMAND);
                initCommandPanelIfPresent(attributes, 65268, UPDATE_TARGET_RATIONALE_COMMAND);
                initCommandPanelIfPresent(attributes, 64787, UPDATE_TARGET_PORTFOLIO_REF_ID_COMMAND);
                initCommandPanelIfPresent(attributes, 65269, UPDATE_TARGET_REASON_CODE_COMMAND);
                initCommandPanelIfPresent(attributes, 65270, UPDATE_TARGET_USER_STRATEGY_COMMAND);
                initCommandPanelIfPresent(attributes, 65271, UPDATE_TARGET_MANAGER_COMMAND);
                initCommandPanelIfPresent(attributes, 65272, UPDATE_TARGET_FUND_COMMAND);
                initCommandPanelIfPresent(attributes, 65273, UPDATE_TARGET_CUSTOM1_COMMAND);
                initCommandPanelIfPresent(attributes, 65274, UPDATE_TARGET_CUSTOM2_COMMAND);
                initCommandPanelIfPresent(attributes, 65275, UPDATE_TARGET_CUSTOM3_COMMAND);
                initCommandPanelIfPresent(attributes, 65276, UPDATE_TARGET_CUSTOM4_COMMAND);
                initCommandPanelIfPresent(attributes, 65277, UPDATE_TARGET_CUSTOM5_COMMAND);
                initCommandPanelIfPresent(attributes, 65278, UPDATE_TARGET_HEDGE_COMMAND);
                initCommandPanelIfPresent(attributes, 65279, UPDATE_TARGET_PORTFOLIO_COMMAND);
                initCommandPanelIfPresent(attributes, 64768, UPDATE_TARGET_INTERNAL_NOTES_COMMAND);
                initCommandPanelIfPresent(attributes, 64769, UPDATE_TARGET_EXTERNAL_NOTES_COMMAND);

                // If we have selected an initial command to show, then select
                // the appropriate command string to kick off the display for
                // the selected command.
                if (firstSelectedCommand != null) {
                    // Selecting the remembered command triggers the selection handler, which shows
                    // its panel. The true argument asks the list to scroll to it.
                    selectedCommandsList.setSelectedValue(firstSelectedCommand, true);
                }
                // Clean up local temp value
                firstSelectedCommand = null;

            }
        }
    }

    /**
     * Shared steps for one command: when the id is present, move the command to the selected list,
     * store a new panel for it and remember it as first if none was found yet.
     */
    private void initCommandPanelIfPresent(OrderAttributes attributes, int actionAttrId, String command) {
        if (attributes.get(actionAttrId) != null) {
            moveToSelectedList(command);
            JPanel commandPanel = getCommandPanel(command);
            selectedCommandsPanels.put(command, commandPanel);
            if (firstSelectedCommand == null) {
                firstSelectedCommand = command;
            }
        }
    }

	/**
	 * Static check, usable without a panel, for whether the action carries any of the 18 target
	 * attribute ids that updatePanelFromAction loads. It returns false for a null action or null
	 * attributes.
	 */
	public static boolean hasAnyUpdateTargetAction(NeoPlugin action) {
		boolean hasTargetActions = false;
        if (action != null) {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null) {
            	// Short-circuit OR, so the checks stop at the first id present.
            	hasTargetActions = hasUpdateTargetActionAttribute(attributes, 64770)
            					|| hasUpdateTargetActionAttribute(attributes, 64775)
            					|| hasUpdateTargetActionAttribute(attributes, 65267)
            					|| hasUpdateTargetActionAttribute(attributes, 65268)
            					|| hasUpdateTargetActionAttribute(attributes, 64787)
            					|| hasUpdateTargetActionAttribute(attributes, 65269)
            					|| hasUpdateTargetActionAttribute(attributes, 65270)
            					|| hasUpdateTargetActionAttribute(attributes, 65271)
            					|| hasUpdateTargetActionAttribute(attributes, 65272)
            					|| hasUpdateTargetActionAttribute(attributes, 65273)
            					|| hasUpdateTargetActionAttribute(attributes, 65274)
            					|| hasUpdateTargetActionAttribute(attributes, 65275)
            					|| hasUpdateTargetActionAttribute(attributes, 65276)
            					|| hasUpdateTargetActionAttribute(attributes, 65277)
            					|| hasUpdateTargetActionAttribute(attributes, 65278)
            					|| hasUpdateTargetActionAttribute(attributes, 65279)
            					|| hasUpdateTargetActionAttribute(attributes, 64768)
            					|| hasUpdateTargetActionAttribute(attributes, 64769);
            }
        }
        return hasTargetActions;
	}

	/**
	 * An id counts as present whenever get returns a non-null value, whatever the value.
	 */
	private static boolean hasUpdateTargetActionAttribute(OrderAttributes attributes, int actionAttrId) {
		return attributes.get(actionAttrId) != null;
	}

    /**
     * Move the command from the available commands list
     * to the selected commands list
     *
     * @param itemToMove
     */
    private void moveToSelectedList(String itemToMove) {
        // Removing from the available list before adding keeps a command from appearing in both
        // lists. Adding it notifies this panel's intervalAdded through the selected list's model.
        availableCommandsList.removeElement(itemToMove);
        selectedCommandsList.addElement(itemToMove);
    }

    /**
     * Process ActionEvents that occur from the
     * Move left and Move right buttons.
     */
    public void actionPerformed(ActionEvent e) {
        // Both arrow buttons send their own move string, and a double-click routed to a button
        // arrives the same way.
        moveCommand(e.getActionCommand());
    }

    private void moveCommand(String actionCommand) {
        // Moves each highlighted command in the chosen direction. Moving right appends to the
        // selected list; moving left restores the available list to the canonical allCommands
        // order.
        if (MOVE_RIGHT_STRING.equals(actionCommand)) {
            // Handle the moving of commands from the All commands list
            // to the selected commands list.
            List<String> availableCommands = availableCommandsList.getSelectedValuesList();
            // Each added command fires intervalAdded, which creates its panel and schedules its
            // selection, so after a multi-move the last scheduled selection wins.
            for (String availableCommand : availableCommands) {
                // Null or empty entries are skipped so no blank command reaches the selected list
                // or gets a panel.
                if (availableCommand == null || availableCommand.length() == 0) {
                    continue;
                }
                selectedCommandsList.addElement(availableCommand);
                availableCommandsList.removeElement(availableCommand);

            }

        } else if (MOVE_LEFT_STRING.equals(actionCommand)) {
            // Handle the moving of commands from the selected commands list
            // back to the All commands list.
            List<String> selectedCommands = selectedCommandsList.getSelectedValuesList();
            for (String selectedCommand : selectedCommands) {
                if (selectedCommand == null || selectedCommand.length() <= 0) {
                    continue;
                }

                //sort the available commands list
                List<String> availList = availableCommandsList.getStrings();
                // The returned command is appended to the current available strings before
                // reordering.
                availList.add(selectedCommand);

                // retainAll on a copy of allCommands keeps only the commands now available, in
                // canonical order. For example, with all commands A, B, C and available A, C,
                // moving B back gives A, C, B, which retainAll turns into A, B, C.
                List<String> allCommandsList = new ArrayList<String>(Arrays.asList(allCommands));
                allCommandsList.retainAll(availList);

                // The available list is emptied and refilled in that order, once for each returned
                // command.
                availableCommandsList.removeAllValues();
                availableCommandsList.addElements(allCommandsList);


                // Removing the row runs intervalRemoved, which also prunes the map and picks the
                // next selection.
                selectedCommandsList.removeElement(selectedCommand);
                // The command's panel is dropped as well, so the entered data is lost and moving
                // the command right again builds a fresh panel.
                selectedCommandsPanels.remove(selectedCommand);

            }
        }
    }

    /**
     * Don't currently support drag and drop
     *
     * @param destComp
     */
    public void addItemsToDestination(JComponent destComp) {

    }

    /**
     * Drag-and-drop callbacks required by DNDListener; both do nothing.
     */
    public void removeItemsFromSource() {
    }


    /**
     * Prepare a panel according to the specified command.
     *
     * @param command
     * @return panel to use for this command
     */
    private JPanel getCommandPanel(String command) {
        // Builds the data-entry panel for one command by matching its display text. Each call
        // makes a new panel from the current action, so the caller owns the result and must store
        // it in selectedCommandsPanels.
        JPanel commandPanel = null;

        // Only the symbol and locate panels get this panel as a constructor argument, and
        // updateOKButton reads their readiness flags.
        if (command.equals(UPDATE_SYMBOL_COMMAND)) {
            commandPanel = new UpdateSymbolPanel(this, action);
        } else if (command.equals(UPDATE_DEST_STRAT_COMMAND)) {
            commandPanel = new UpdateDestinationAndStrategyPanel(action);
        } else if (command.equals(UPDATE_ORDER_TYPE_COMMAND)) {
            commandPanel = new UpdateOrderTypePanel(action);
        } else if (command.equals(UPDATE_PEGGING_COMMAND)) {
            commandPanel = new UpdatePeggingPanel(action);
        } else if (command.equals(UPDATE_ACCOUNT_COMMAND)) {
            commandPanel = new UpdateAccountPanel(action);
        } else if (command.equals(UPDATE_REF_ID_COMMAND)) {
            commandPanel = new UpdateRefIdPanel(action);
        } else if (command.equals(UPDATE_CLRBKR_COMMAND)) {
            commandPanel = new UpdateClrBkrPanel(action);
        } else if (command.equals(UPDATE_URGENCY_COMMAND)) {
            commandPanel = new UpdateUrgencyPanel(action);
        } else if (command.equals(UPDATE_EXPIRE_COMMAND)) {
            commandPanel = new UpdateExpirePanel(action);
        } else if (command.equals(UPDATE_SETTLEMENT_CURRENCY_COMMAND)) {
            commandPanel = new UpdateSettlementCurrencyPanel(action);
        } else if (command.equals(UPDATE_SETTLEMENT_TYPE_COMMAND)) {
            commandPanel = new UpdateSettlementTypePanel(action);
        } else if (command.equals(UPDATE_PRICE_COMMAND)) {
            commandPanel = new UpdatePricePanel(action);
        } else if (command.equals(UPDATE_STOP_PRICE_COMMAND)) {
            commandPanel = new UpdateStopPricePanel(action);
        } else if (command.equals(UPDATE_SIZE_COMMAND)) {
            // The plain size command passes false as the extra argument; the target size branch
            // below passes false and true.
            commandPanel = new UpdateSizePanel(action, false);
        } else if (command.equals(UPDATE_SIDE_COMMAND)) {
            commandPanel = new UpdateSidePanel(action);
        } else if (command.equals(UPDATE_DISC_OFFSET_COMMAND)) {
            commandPanel = new UpdateDiscOffsetPanel(action);
        } else if (command.equals(UPDATE_DISC_QTY_COMMAND)) {
            commandPanel = new UpdateDiscQtyPanel(action);
        } else if (command.equals(UPDATE_DISPLAY_COMMAND)) {
            commandPanel = new UpdateDisplayPanel(action);
        } else if (command.equals(UPDATE_LOCATE_COMMAND)) {
            commandPanel = new UpdateLocatePanel(this, action);
        } else if (command.equals(UPDATE_MIN_FILL_COMMAND)) {
            commandPanel = new UpdateMinFillPanel(action);
        } else if (command.equals(UPDATE_PEG_OFFSET_COMMAND)) {
            commandPanel = new UpdatePegOffsetPanel(action);
        } else if (command.equals(UPDATE_PRIORITY_COMMAND)) {
            commandPanel = new UpdatePriorityPanel(action);
        } else if (command.equals(UPDATE_URGENCY_COMMAND)) {
            commandPanel = new UpdateUrgencyPanel(action);
        } else if (command.equals(UPDATE_SUBACCOUNT_COMMAND)) {
            commandPanel = new UpdateSubAccountPanel(action);
        } else if (command.equals(UPDATE_MEMO_COMMAND)) {
            commandPanel = new UpdateMemoPanel(action);
        } else if (command.equals(UPDATE_CUSTOM_TEXT1_COMMAND)) {
            commandPanel = new UpdateCustomTextPanel(action, 1);
        } else if (command.equals(UPDATE_CUSTOM_TEXT2_COMMAND)) {
            commandPanel = new UpdateCustomTextPanel(action, 2);
        } else if (command.equals(UPDATE_CUSTOM_TEXT3_COMMAND)) {
            commandPanel = new UpdateCustomTextPanel(action, 3);
        } else if (command.equals(FILTER_DESTINATION_COMMAND)) {
            commandPanel = new FilterDestinationPanel(action);
        } else if (command.equals(AUTO_SEND_ORDER_COMMAND)) {
            commandPanel = new UpdateAutoSendOrderPanel(action);
        } else if (command.equals(UPDATE_TARGET_PRICE_COMMAND)) {
        	// The target price and size commands reuse the price and size panel classes with extra
        	// arguments, while the other target commands share UpdateTargetTicketPanel. That class
        	// gets the command, a fixed English caption and the same attribute id that
        	// updatePanelFromAction checks for that command.
        	commandPanel = new UpdatePricePanel(action, true);
        } else if (command.equals(UPDATE_TARGET_SIZE_COMMAND)) {
            commandPanel = new UpdateSizePanel(action, false, true);
        } else if (command.equals(UPDATE_TARGET_URGENCY_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Urgency",
					65267);
		} else if (command.equals(UPDATE_TARGET_RATIONALE_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Trade Rationale",
					65268);
        }    else if (command.equals(UPDATE_TARGET_PORTFOLIO_REF_ID_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Portfolio Ref Id",
					64787);
		} else if (command.equals(UPDATE_TARGET_REASON_CODE_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Reason Code",
                        65269);
		} else if (command.equals(UPDATE_TARGET_USER_STRATEGY_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target User Strategy",
                        65270);
		} else if (command.equals(UPDATE_TARGET_MANAGER_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Manager",
                        65271);
		} else if (command.equals(UPDATE_TARGET_FUND_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Fund",
                        65272);
		} else if (command.equals(UPDATE_TARGET_CUSTOM1_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Custom1",
                        65273);
		} else if (command.equals(UPDATE_TARGET_CUSTOM2_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Custom2",
                        65274);
		} else if (command.equals(UPDATE_TARGET_CUSTOM3_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Custom3",
                        65275);
		} else if (command.equals(UPDATE_TARGET_CUSTOM4_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Custom4",
                        65276);
		} else if (command.equals(UPDATE_TARGET_CUSTOM5_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Custom5",
                        65277);
		} else if (command.equals(UPDATE_TARGET_HEDGE_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Hedge",
                        65278);
		} else if (command.equals(UPDATE_TARGET_PORTFOLIO_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Portfolio",
                        65279);
		} else if (command.equals(UPDATE_TARGET_INTERNAL_NOTES_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target Internal Notes",
                        64768);
		} else if (command.equals(UPDATE_TARGET_EXTERNAL_NOTES_COMMAND)) {
			commandPanel = new UpdateTargetTicketPanel(action, command, "Target External Notes",
                        64769);
        } else {
            // Commands with no branch get an empty JPanel. It shows a blank area, and
            // updateActionFromPanel writes nothing for it.
            commandPanel = new JPanel();
        }

        return commandPanel;
    }

    /**
     * Runs when a row is added to the selected list. It makes sure the new command has a panel,
     * schedules selecting it and rechecks the OK button.
     */
    public void intervalAdded(ListDataEvent e) {
        final int index = e.getIndex0();
        // Only index0 is read, so an event covering several rows creates a panel for its first row
        // only.
        final String availableCommand = selectedCommandsList.getModel().getElementAt(index);
        JPanel commandPanel = selectedCommandsPanels.get(availableCommand);
        // An existing panel is reused, so a command whose panel is already stored keeps its
        // entered data.
        if (commandPanel == null) {
            commandPanel = getCommandPanel(availableCommand);
            selectedCommandsPanels.put(availableCommand, commandPanel);
        }
        //  need to wait until the list is painted then we
        //  we'll set the current selection to the item that
        //  was just added.
        SwingUtilities.invokeLater(new Runnable() {
            // Selection is deferred to a later event-queue pass, after the list has processed the
            // addition. Selecting the value then runs the selection handler, which shows the new
            // panel.
            public void run() {
                selectedCommandsList.setSelectedIndex(index);
                selectedCommandsList.setSelectedValue(availableCommand, true);
            }
        });
        // A newly selected command can change whether OK is allowed, for example the first command
        // added or an unresolved symbol.
        updateOKButton();
    }

    /**
     * Runs when rows leave the selected list. It drops one map entry whose command is no longer in
     * the list, or clears the map if the list is empty, then schedules the selection of a
     * neighbouring row.
     */
    public void intervalRemoved(ListDataEvent e) {
        Object source = e.getSource();
        // Events from any other model type only reach the final updateOKButton call.
        if (source instanceof SelectedStringsDNDList.SortableDefaultListModel) {
            final SelectedStringsDNDList.SortableDefaultListModel defaultListModel = (SelectedStringsDNDList.SortableDefaultListModel) source;
            // With rows left, only one stale key is removed per event, the first one the key-set
            // iteration meets.
            if (defaultListModel.getSize() > 0) {
                // Go through the list of keys and remove the first key
                // missing from the list of selected commands.
                Set<String> commands = selectedCommandsPanels.keySet();
                // The break right after the removal is needed: continuing to iterate a HashMap key
                // set after removing through the map would throw ConcurrentModificationException.
                for (String command : commands) {
                    if (!defaultListModel.contains(command)) {
                        selectedCommandsPanels.remove(command);
                        break;
                    }
                }
            } else {
                // All remaining elements removed, just
                // clear the panel map.
                selectedCommandsPanels.clear();
            }

            // Whether or not we have any elements left,
            // we need to select the appropriate value and
            // update the display if there is
            // still anything left in the list.
            int index = e.getIndex0();
            // Picks the row to select next. Index -1 means no position and selects nothing.
            if (index != -1) {
                // The removed index may now lie past the end. For example, with three rows and the
                // last one (index 2) removed, two remain, index equals the count, and it becomes
                // 1. A larger index falls back to 0.
                if (index >= selectedCommandsList.elementCount()) {
                    if (index == selectedCommandsList.elementCount()) {
                        index--;
                    } else {
                        index = 0;
                    }
                }
            }

            // The selection is deferred so it runs after the list has finished removing the row.
            if (index != -1) {
                final int idx = index;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The list may shrink again before the runnable runs, so the index is
                        // checked once more and the step is skipped if it is out of range.
                        if (idx >= defaultListModel.getSize()) {
                            return;
                        }
                        selectedCommandsList.setSelectedIndex(idx);
                        // If the element has a data entry panel,
                        // display it as the currently selected value.
                        String availableCommand = defaultListModel.getElementAt(idx);
                        // The value is reselected only when a panel exists, which lets the
                        // selection handler put that panel in commandPanel.
                        JPanel commandPanel = selectedCommandsPanels.get(availableCommand);
                        if (commandPanel != null) {
                            selectedCommandsList.setSelectedValue(availableCommand, true);
                        }
                    }
                });
            }
        }
        // Runs for every removal, so emptying the selected list disables OK in top-level mode.
        updateOKButton();
    }

    /**
     * Changes inside rows need no handling, because commands are only added or removed.
     */
    public void contentsChanged(ListDataEvent e) {
    }

    /**
     * If the owner (create/edit dialog) has an OK button,
     * then update/enable it based on if there is a name and a command selection,
     * if the symbol has been resolved and if the locate is ready.
     * <p/>
     * Checks to see if the UpdateSymbolPanel has set a boolean
     * to see if the symbol provided was successfully resolved.
     */
    public void updateOKButton() {
        // A nested panel has no dialog, so it never changes a button.
        if (parent == null) {
            return;
        }

        if (!isNestedActionPanel) {
            // OK needs a non-empty name and at least one selected command; otherwise it is
            // disabled. Name conflicts are not checked here.
            if (nameTextField.getText().length() > 0 && selectedCommandsList.elementCount() > 0) {
                boolean symbolHasBeenResolvedSuccessfully = true;
                // With the symbol command selected, OK also waits until the symbol panel reports a
                // successful resolve; without it, the flag stays true.
                if (selectedCommandsPanels.containsKey(UPDATE_SYMBOL_COMMAND)) {
                    UpdateSymbolPanel updateSymbolPanel = (UpdateSymbolPanel) selectedCommandsPanels.get(UPDATE_SYMBOL_COMMAND);
                    symbolHasBeenResolvedSuccessfully = updateSymbolPanel.isSymbolHasBeenResolvedSuccessfully();
                }
                boolean isLocateReady = true;
                if (selectedCommandsPanels.containsKey(UPDATE_LOCATE_COMMAND)) {
                    UpdateLocatePanel updatelocatePanel = (UpdateLocatePanel) selectedCommandsPanels.get(UPDATE_LOCATE_COMMAND);
                    isLocateReady = updatelocatePanel.isLocateReady();
                }
                // Example: with a name, a selected symbol that is resolved, and a locate panel not
                // ready, OK is disabled until the locate panel reports ready.
                parent.getOKButton().setEnabled(symbolHasBeenResolvedSuccessfully && isLocateReady);
            } else {
                parent.getOKButton().setEnabled(false);
            }
        }

    }


    /**
     * This will be used if user changes the ActionName in existing/edit mode.
     */
    public void updateActionNameIfChanged() {
        // Applies a name change to the stored action. It does nothing when nested, and nothing
        // when the new name equals oldName ignoring case, so a change in letter case alone is
        // never saved.
        if (isNestedActionPanel) {
            return;
        }
        String newName = nameTextField.getText();
        if (!newName.equalsIgnoreCase(oldName)) {

            boolean exists = false;
            DataSource userData = UserData.getMasterUser();
            NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
            // The same conflict check as on focus loss: an existing action with that name or a
            // reserved name blocks the rename.
            NeoPluginDescription neoPluginDescription = actionNamedList.findPluginFromName(newName);
            if (neoPluginDescription != null) {
                exists = true;
            }
            // Reserved names are compared only after no existing action matched.
            if (!exists && ILLEGAL_NAMES != null) {
                for (int i = 0; i < ILLEGAL_NAMES.length; i++) {
                    if (newName.equalsIgnoreCase(ILLEGAL_NAMES[i])) {
                        exists = true;
                        break;
                    }
                }
            }

            // On a conflict only the message is shown; the action keeps its old name, and nothing
            // is written to the store.
            if (exists) {
                JOptionPane.showMessageDialog(parentRef, NAME_CONFLICT_PROMPT);
            } else {
                // The stored description found under the old name is the one whose properties and
                // store entry move to the new name.
                neoPluginDescription = actionNamedList.findPluginFromName(oldName);
                if (neoPluginDescription != null) {
                    Map<String, ActionProperties> actionMap = ActionProperties.getActionPropertyMap();
                    if (actionMap != null) {
                        // Properties are keyed by the description's name. The entry is moved to
                        // the new name only if one existed, so the action keeps its properties
                        // after the rename.
                        Object value = actionMap.remove(neoPluginDescription.getName());
                        if (value != null) {
                            actionMap.put(newName, (ActionProperties) value);
                        }
                    }
                }
                // The old store entry is removed before the action is renamed and saved again.
                // When no description was found under the old name, only the in-memory action name
                // changes.
                if (neoPluginDescription != null) {
                    neoPluginDescription.removeFromStore();
                }
                // The action is renamed in memory before the description is saved again to the
                // master user's data.
                action.setName(newName);
                if (neoPluginDescription != null) {
                    neoPluginDescription.saveToStore(userData);
                }
            }
        }
    }
}
