/*
 * Builds and shows a dialog for editing a local filter as a tree of rules joined by AND and OR
 * operators. A RuleCriteriaView edits a single rule, a RuleTreeView holds the rule tree, and a
 * RuleCollapsedView built on that tree shows a summary; every button routes its edit through the
 * tree view. The window can be seeded from a NeoAction's attributes, which also carry the refresh
 * interval and a today's-symbols-only flag, and it is made visible from inside its constructor. On
 * OK, the rule still pending in the editor is added or applied before the tree is traversed.
 * Callers then read getOkButtonClicked and call updateValues to write the tree, interval and flag
 * into a FilterAction.
 */
package com.rentazo.fa.view.filter.local;

import com.jgoodies.forms.builder.ButtonStackBuilder;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.alert.AlertDataModel;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.filter.localfilter.BooleanOperator;
import com.rentazo.fa.data.filter.localfilter.FilterAction;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NOptionPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.alert.RuleCriteriaView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

public class LocalFilterConfigWindow extends NDialog implements ActionListener
{
	/**
	 * Every localized label below is looked up once, when the class loads, from this shared
	 * bundle.
	 */
	private static ResourceHandler theStringBundle  = ResourceManager
			.getResourceHandler(
					"com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());

	private static final String OK_STRING = theStringBundle
			.getString("OK_Str");

	private static final String RULE_VIEW_TITLE_STRING = theStringBundle
			.getString("LFCW_RuleViewTitle");

	private static final String WINDOW_TITLE_STRING = theStringBundle
			.getString("LFCW_SetupTitle");

	private static final String TRADED_TODAY_STRING  = theStringBundle
			.getString("LFCW_TodaysSymsLabel");
	private static final String ADD_RULE_STRING      = theStringBundle
			.getString("LFCW_AddRuleLabel");
	private static final String MODIFY_RULE_STRING   = theStringBundle
	.getString("LFCW_ModifyRuleLabel");
	
	private static final String DELETE_RULE_STRING   = theStringBundle
			.getString("LFCW_DeleteRuleLabel");
	private static final String DELETE_ALL_RULES_STRING   = theStringBundle
			.getString("LFCW_DeleteAllRulesLabel");
    
    private static final String MOVE_UP_STRING = theStringBundle.getString("LFCW_MoveUpLabel");
    private static final String MOVE_DOWN_STRING = theStringBundle.getString("LFCW_MoveDownLabel");

    private static final String TODAYS_SYMBOLS_ONLY_MSG = theStringBundle
            .getString("LFCW_TodaysSymsMessage");
    
    private static final String DUPLICATE_RULE = theStringBundle
            .getString("LFCW_DuplicateRule");

    private static final String RULE_ALREADY_EXISTS_MESSAGE = theStringBundle
            .getString("LFCW_DuplicateRuleMessage");

    private static final String INCOMPLETE_RULE = theStringBundle
	        .getString("LFCW_IncompleteRule");

	private static final String RULE_INCOMPLETE_MESSAGE = theStringBundle
			.getString("LFCW_IncompleteRuleMessage");
	
	private static final String EVERY_STRING = theStringBundle
		.getString("LFCW_EveryString");
	
	private static final String SECONDS_STRING = theStringBundle
		.getString("LFCW_SecondsString");

	private static final String RULES_STRING = theStringBundle
		.getString("LFCW_RulesString");
	
	private static final String USER_VERIFICATION_PROMPT = theStringBundle
		.getString("USER_VERIFICATION_Prompt");
	
	private static final String USER_VERIFICATION_RESPONSE = theStringBundle
		.getString("USER_VERIFICATION_Response");
	
	private static final String YES_STR = theStringBundle
		.getString("Yes_Str");
	
	private static final String NO_STR = theStringBundle
		.getString("No_Str");

	/**
	 * Unlike the labels above, these three button captions are literals and are not localized.
	 */
	private static final String SWITCH_STRING        = "AND <=> OR";
	private static final String AND_STRING           = "AND";
	private static final String OR_STRING            = "OR";

    /**
     * Attribute keys under which updateValues stores the interval text and the checkbox state;
     * init reads the same two keys back when seeding from an action.
     */
    public static final String TIME_KEY = "DELAY";
    public static final String IS_TODAY_SYMS_KEY = "IS_TODAY_SYMS";

    /**
     * Interval in seconds shown when no stored value is supplied.
     */
    protected static final int      DEFAULT_DELAY  = 60;
    /**
     * Static, so the cached today's-symbols rule is shared by every window instance; it is created
     * lazily by getTodayModel.
     */
    protected static AlertDataModel todayModel;

    /**
     * Stays false unless OK is pressed and the tree traversal succeeds; see actionPerformed.
     */
    private boolean okButtonClicked = false;

    /**
     * Field initializers run before the constructor body, so these three views already exist when
     * init builds the layout; the tree view wraps the rule editor and the summary view wraps the
     * tree.
     */
    private RuleCriteriaView ruleView  = new RuleCriteriaView(true, false,
            RULE_VIEW_TITLE_STRING);

    private RuleTreeView           rulesTreeView = new RuleTreeView(ruleView);
    private RuleCollapsedView      ruleCollView = new RuleCollapsedView(
    		rulesTreeView);

    private JTextField             secondsField;
    private JCheckBox              todaySymbolsCheckBox;
    
    private Container parentFrame;

    /**
     * Seeds the tree from the action's attributes before init, so the tree already holds the
     * stored rules when init reads the interval and flag from the same attributes.
     */
    public LocalFilterConfigWindow(Container parent, NeoAction action)
    {
        super(parent, WINDOW_TITLE_STRING, true);
    	PluginAttributes attributes;

    	parentFrame = parent;
    	attributes = action.getAttributes();
    	rulesTreeView.setAttributes(attributes);
        init(attributes);
    }

    /**
     * Starts with an empty tree and the default interval.
     */
    public LocalFilterConfigWindow(Container parent)
    {
        super(parent, WINDOW_TITLE_STRING, true);

        parentFrame = parent;
        init(null);
    }

    /**
     * Returns the same instance on every call, so the membership checks and deletes elsewhere
     * always work against one shared rule object.
     */
    protected AlertDataModel getTodayModel()
    {
        if (todayModel == null)
        {
            todayModel = getTodaySymsOnlyDataModel();
        }
        return todayModel;
    }
    
    /**
     * getFilterConfigPanel must run first, because it creates secondsField and
     * todaySymbolsCheckBox; the setters and setName calls below would otherwise hit null fields.
     */
    private void init(PluginAttributes attributes)
    {
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(getFilterConfigPanel(), BorderLayout.CENTER);

        if(attributes != null)
        {
	        // The literal keys match TIME_KEY and IS_TODAY_SYMS_KEY. A missing attribute leaves
	        // the field's default in place, because both setters ignore null.
	        setTimeDelay((StringAttribute)attributes.get("DELAY"));
	        setIsTodaySymsOnly((StringAttribute)attributes.get("IS_TODAY_SYMS"));
        }
        else
        {
        	// The field already holds the default from getNTimePanel, so this only restates it.
        	this.secondsField.setText(String.valueOf(DEFAULT_DELAY));
        }
        
        // Fixed component names that do not depend on the localized captions.
        todaySymbolsCheckBox.setName("todays.symbol.checkbox");
        secondsField.setName("seconds.field");
        
        // Single clicks on tree rows load the clicked rule into the editor; see TreeMouseAdapter.
        rulesTreeView.addMouseListener(new TreeMouseAdapter());
        
        pack();
        // The window is sized by pack before it is positioned, so the placement can use its real
        // size.
        setDefaultLocation(parentFrame);

        setVisible(true);
    }

    /**
     * Copies the stored text into the field as it is, with no parsing or range check; a null
     * attribute changes nothing.
     */
    public void setTimeDelay(StringAttribute stringAtt) 
    {
    	String secondsStr;
    	
    	if(stringAtt != null)
    	{
    		secondsStr = stringAtt.getString();
    		secondsField.setText(secondsStr);
    	}
    	return;

    }
    
    /**
     * Boolean.valueOf yields true only for "true" in any letter case, so any other stored text
     * unchecks the box. Setting the box from code does not fire its action listener, so the tree
     * is not changed here.
     */
    public void setIsTodaySymsOnly(StringAttribute stringAtt) 
    {
    	String isTodaySymOnlyString;
    	boolean isTodaySymOnly;
    	
    	if(stringAtt != null)
    	{
    		isTodaySymOnlyString = stringAtt.getString();
    		isTodaySymOnly = Boolean.valueOf(isTodaySymOnlyString);
    		todaySymbolsCheckBox.setSelected(isTodaySymOnly);
    	}
    	return;
    		
    }
    
    /**
     * The three buttons are added in the order delete, modify, add, which puts Add at the
     * right-hand end of the centered bar.
     */
    private JPanel getRuleViewButtonPanel()
    {
        JButton addRuleButton = new JButton(ADD_RULE_STRING);
        JButton modifyRuleButton = new JButton(MODIFY_RULE_STRING);
        JButton deleteRuleButton = new JButton(DELETE_RULE_STRING);
        addRuleButton.addActionListener(new AddRuleAction());
        modifyRuleButton.addActionListener(new ModifyRuleAction());
        deleteRuleButton.addActionListener(new DeleteRuleAction());
        
        addRuleButton.setName("add.rule");
        modifyRuleButton.setName("modify.rule");
        deleteRuleButton.setName("delete.rule");
        
        addRuleButton.setMnemonic(KeyEvent.VK_A);
        deleteRuleButton.setMnemonic(KeyEvent.VK_D);
        
        return ButtonBarFactory.buildCenteredBar(deleteRuleButton, modifyRuleButton, addRuleButton);
    }
    
    /**
     * The sections stack top to bottom: rule editor, its buttons, the rule tree, the summary and
     * options, then OK and Cancel, with this window handling both buttons.
     */
    private JPanel getFilterConfigPanel()
    {
    	// Uses JGoodies FormLayout for layout purposes
        // <column specs>, <row specs>
        FormLayout layout = new FormLayout(
        "p", 			// 1 column
        "p");			// 1 rows
        DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        
        builder.setDefaultDialogBorder();
        builder.append(ruleView);
        builder.append(getRuleViewButtonPanel());
        builder.appendSeparator("Rules");
        builder.append(getRuleTreePanel());
        builder.append(getOtherOptionsPanel());

        // use builder to create and add the ok / cancel buttons
        builder.append(createOkCancelButtonPanel(this,this));
        return builder.getPanel();
    }

    /**
     * The checkbox listener is attached here, so toggling the box adds or removes the
     * today's-symbols rule in the tree immediately.
     */
    private JPanel getOtherOptionsPanel()
    {
        todaySymbolsCheckBox = new JCheckBox(TRADED_TODAY_STRING);
        todaySymbolsCheckBox.addActionListener(new SelectTodaysSymbolsCheckBoxActionListener());

    	FormLayout layout = new FormLayout(
    	"fill:default:grow", 			// 1 column
    	"p");							// 1 rows
    	
    	DefaultFormBuilder builder = new DefaultFormBuilder(layout);
        
        builder.appendSeparator("Summary");
        builder.append(ruleCollView);
        builder.appendSeparator("Options");
        builder.append(todaySymbolsCheckBox);
        builder.append(getNTimePanel());
        return builder.getPanel();
        
    }
    
    /**
     * Replaces secondsField with a formatted field each time it is called, so it must run only
     * once per window.
     */
    private JPanel getNTimePanel()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT));

        JLabel everyString = new JLabel("Set filter interval to every");
        JLabel secondsString = new JLabel("seconds");

        // An integer NumberFormat makes the field reformat or reject non-integer text when focus
        // leaves it; updateValues still stores whatever text the field holds.
        secondsField = new JFormattedTextField(NumberFormat.getIntegerInstance());
        secondsField.setText(String.valueOf(DEFAULT_DELAY));
        secondsField.setColumns(4);

        panel.add(everyString);
        panel.add(secondsField);
        panel.add(secondsString);

        return panel;
    }

    /**
     * The tree sits in a growing first column of row 3, and the button stack sits in column 3,
     * filled and aligned to the top, with glue below it.
     */
    private JPanel getRuleTreePanel()
    {
        FormLayout layout = new FormLayout(
                "fill:default:grow, 2dlu, p",  // columns 
                "p, 2dlu, [p,150dlu]");

        PanelBuilder builder = new PanelBuilder(layout);
        CellConstraints cc = new CellConstraints();


        // Add rule tree
    	
        JScrollPane rulesScrollPanel = new JScrollPane(rulesTreeView);
        builder.add(rulesScrollPanel, cc.xy(1,3));

    	// Add button stack
    	ButtonStackBuilder buttonStack = new ButtonStackBuilder();
    	
        JButton addANDButton = new JButton(AND_STRING);
        JButton addORButton = new JButton(OR_STRING);
        JButton deleteAllRulesButton = new JButton(DELETE_ALL_RULES_STRING);
        JButton toggleCondition = new JButton(SWITCH_STRING);
        JButton moveRuleUP = new JButton(MOVE_UP_STRING);
        JButton moveRuleDown = new JButton(MOVE_DOWN_STRING);
        
        // give the buttons names
        addANDButton.setName("and.button");
        addORButton.setName("or.button");
        deleteAllRulesButton.setName("delete.all.rules");
        toggleCondition.setName("and.or.button");
        moveRuleUP.setName("move.up.button");
        moveRuleDown.setName("move.down.button");
        
        buttonStack.addFixed(addANDButton);
        buttonStack.addRelatedGap();
        buttonStack.addFixed(addORButton);
        buttonStack.addRelatedGap();
        buttonStack.addFixed(toggleCondition);
        buttonStack.addRelatedGap();
        buttonStack.addFixed(moveRuleUP);
        buttonStack.addRelatedGap();
        buttonStack.addFixed(moveRuleDown);
        buttonStack.addRelatedGap();
        buttonStack.addFixed(deleteAllRulesButton);
        buttonStack.addGlue();

        // Operator code 0 is used for AND and 1 for OR; the today's-symbols listener relies on the
        // same codes.
        addANDButton.addActionListener(new AddANDButtonListener());
        addORButton.addActionListener(new AddORButtonListener());
        deleteAllRulesButton.addActionListener(new DeleteAllRulesAction());
        toggleCondition.addActionListener(new SwitchBooleanOperationAction());
        moveRuleUP.addActionListener(new MoveRuleUpAction());
        moveRuleDown.addActionListener(new MoveRuleDownAction());
        
        builder.add(buttonStack.getPanel(), cc.xy(3, 3, "fill, top"));

        return builder.getPanel();
    }

    /**
     * Opens the window with no parent and no stored attributes; the window is already visible
     * before the close operation is set.
     */
    static public void main(final String args[])
    {
        LocalFilterConfigWindow window = new LocalFilterConfigWindow(null);
        // Dispose the window when it is closed
        window.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);  
    }

    /**
     * The OK test compares the action command with the localized OK label; any other command, such
     * as Cancel, clears the flag. The window is disposed in every case.
     */
    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        if (OK_STRING.equals(command))
        {
    		// If there is a selection in the tree, we can assume that the user 
    		//  wants to modify the tree, so we'll check the rule view, and 
    		//  any associated boolean operator.
    		// If there is no selection in the tree, we can assume the user 
    		//  intends to add the rule in the rule view to the tree, so we'll 
    		//  check the rule, and add it.
            TreePath selPath = rulesTreeView.getSelectionPath();
           
            if (selPath == null)
            {
            	addRule(true);
       		}        		
            else
            {
            	// A selected rule node is replaced from the editor and a selected operator node
            	// gets the editor's rule added, both with warnings suppressed; a selection of any
            	// other type adds nothing.
            	RuleTreeNode node = (RuleTreeNode)selPath.getLastPathComponent();
            	Object object = node.getUserObject();
            	
            	if(object instanceof AlertDataModel)
            	{
            		modifyRule(false);
            	}
            	else if(object instanceof BooleanOperator)
            	{
            		addRule(false);
            	}          	
           	}
            
            // The traversal result alone decides whether OK counts as accepted, even after the
            // rule step above has shown an error.
            if (rulesTreeView.traverseTree() == true) // this updates the tree
            {
                okButtonClicked = true;
            }
            else
            {
                okButtonClicked = false;
            }
        }
        else
        {
            okButtonClicked = false;
        }

        dispose();
    }

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    /**
     * Re-traverses the tree so that its attributes reflect the current nodes, then adds the
     * interval text and "true" or "false" for the checkbox under the two keys. For example, an
     * interval of 30 with the box ticked stores "30" and "true".
     */
    public void updateValues(FilterAction action)
    {
    	PluginAttributes attributes;
    	
    	rulesTreeView.traverseTree();
    	attributes = rulesTreeView.getAttributes();
    	attributes.put(TIME_KEY, new StringAttribute(0,secondsField.getText()));
    	attributes.put(IS_TODAY_SYMS_KEY, new StringAttribute(0,Boolean.toString(todaySymbolsCheckBox.isSelected())));

    	action.setAttributes(rulesTreeView.getAttributes());
    }

    /**
     * Builds a fresh rule that matches when the tick-volume field is at least 1, with an empty
     * symbol and a custom message. It is marked immutable and is used as the today's-symbols-only
     * rule.
     */
    public static AlertDataModel getTodaySymsOnlyDataModel()
    {
        AlertDataModel newModel = new AlertDataModel();

        newModel.setSymbolData("");
        newModel.setField1(FieldIDBundle.TICKVOLUME_STRING);
        newModel.setCondition(">=");
        newModel.setValue("1");
        newModel.setConditionType(2);
        newModel.setCustomMessage(TODAYS_SYMBOLS_ONLY_MSG);
        newModel.setMutable(false);

        return newModel;
    }
    /**
     * Prefers the frame of the enclosing ILFrame, when there is one, as the anchor for centering;
     * otherwise the given container is used directly.
     */
    @Override
    public void setDefaultLocation(final Container parent)
    {
        ILFrame parentILFrame = View.getParentILFrame(parent);
        Container frame;

        if (parentILFrame != null)
        {
            frame = parentILFrame.getFrame();
        }
        else
        {
            frame = parent;
        }

        final Dimension dialogDim = this.getSize();

        if (dialogDim.width == 0)
        {
            this.getPreferredSize();
        }

        super.setDefaultLocation(frame);
    }

    /**
     * A rule is added only when the editor reports a complete rule and its condition type is not
     * -999; otherwise nothing is added. The duplicate warning can be suppressed, but the
     * incomplete-rule error is shown regardless of showWarning, with no parent window.
     */
    protected void addRule(boolean showWarning)
    {
        if (ruleView.getStatus() == true)
        {
            if (!(ruleView.getConditionType() == -999))
            {

                AlertDataModel model = ruleView.getCriteriaList();

                if (rulesTreeView != null)
                {
                    // On success the editor is cleared and refocused, ready for the next rule; a
                    // duplicate leaves the editor contents untouched.
                    if (!rulesTreeView.doesChildRuleExist(model))
                    {    	
                    	rulesTreeView.addNode(model);
                        ruleView.clearCriteria();
                        ruleView.resetFocus();
                    }
                    else
                    {
                    	if (showWarning)
                    	{
                    		NOptionPane.showMessageDialog(this,
                    				RULE_ALREADY_EXISTS_MESSAGE,
                    				DUPLICATE_RULE, JOptionPane.ERROR_MESSAGE);
                        } 
                    }
                }
            }
        }
        else
        {
            JOptionPane.showMessageDialog(null, RULE_INCOMPLETE_MESSAGE, INCOMPLETE_RULE,
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Unlike addRule, this does not check the editor's completeness; it only rejects a rule
     * already present as a child, and then shows a plain message over the parent container, and
     * only when showWarning is set.
     */
    protected void modifyRule(boolean showWarning)
    {
	    AlertDataModel model = ruleView.getCriteriaList();

	    if (rulesTreeView != null)
	    {
	        if (!rulesTreeView.doesChildRuleExist(model))
	        {   	
	            rulesTreeView.modifyRule(model);
	        }
	        else
	        {
	        	if (showWarning)
	        	{
	        		JOptionPane.showMessageDialog(this.parentFrame, RULE_ALREADY_EXISTS_MESSAGE);
	        	} 
	        }
	    }
    }
    
    // //////////////////////////////////////////////////////
    // Action listeners defined here...
    // //////////////////////////////////////////////////////

    class SelectTodaysSymbolsCheckBoxActionListener implements ActionListener
    {
        /**
         * Checking the box, when the shared rule is not already in the tree, makes sure a root
         * exists, wraps an OR root under a new AND root so that the rule is ANDed with everything
         * else, then selects the root and adds the rule beneath it. Unchecking removes the rule
         * and, if the root is left with a single operator child, promotes that child back to root,
         * which undoes the wrapping. For example, an OR root becomes AND over (OR, today) and
         * returns to the OR root on uncheck.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (todaySymbolsCheckBox.isSelected())
            {
                if (!rulesTreeView.doesRuleExist(getTodayModel()))
                {
                    RuleTreeNode rootNode = (RuleTreeNode) rulesTreeView.getModel().getRoot();

                    if (rootNode == null)
                    {
                        // Check for root node of null. This causes an exception
                        // when retrieving the user object of the root node.
                        rulesTreeView.addNode(null); // This will set the root to a boolean
                        // operator and NULL as the user object.
                        rootNode = (RuleTreeNode) rulesTreeView.getModel().getRoot();
                    }

                    if (rootNode != null)
                    {
                    	if (rootNode.getUserObject() instanceof BooleanOperator)
                        {
                        	BooleanOperator myBoolOp = (BooleanOperator) rootNode.getUserObject();
                        	if (myBoolOp.getOperator() == 1)
                        	{
                        		// insert an AND operator as the new root
                        		BooleanOperator boolOp = new BooleanOperator(0);
                        		RuleTreeNode newRootNode = new RuleTreeNode(boolOp);
                        		rulesTreeView.insertNewRoot(newRootNode);
                        	}
                        }

                    	// Selecting the root first makes addNode place the today's-symbols rule
                    	// directly under it.
                    	rulesTreeView.setSelectionPath((RuleTreeNode) rulesTreeView.getModel().getRoot());
                        rulesTreeView.addNode(getTodayModel());
                    }
                    else
                    {
                        StringOut
                                .println("Can't add today's symbols only because the root "
                                        + "node is null");
                    }
                }
            }
            else
            {
                rulesTreeView.deleteRule(getTodayModel());
                RuleTreeNode rootNode = (RuleTreeNode) rulesTreeView.getModel().getRoot();
                // Assumes the tree still has a root after the deletion.
                if(rootNode.getChildCount() == 1)
                {
                	RuleTreeNode childNode = (RuleTreeNode)rootNode.getChildAt(0);
                	if(childNode.getUserObject() instanceof  BooleanOperator)
                	{
                		RuleTreeNode newRootNode = (RuleTreeNode)rootNode.getChildAt(0);
                		rulesTreeView.setRoot(newRootNode);
                	}
                }
            }
        }
    }

    class AddRuleAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            addRule(true);

        }
    }
    
    class ModifyRuleAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
        	modifyRule(true);

        }
    }
    
    class AddANDButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            rulesTreeView.addNode(new BooleanOperator(0));
        }
    }

    class AddORButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            rulesTreeView.addNode(new BooleanOperator(1));
        }
    }

    /**
     * Deletes the selected node, then unchecks the box if that removed the today's-symbols rule,
     * keeping the box in step with the tree.
     */
    class DeleteRuleAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            rulesTreeView.deleteRule();
            if (rulesTreeView.doesRuleExist(getTodayModel()) == false)
            {
            	todaySymbolsCheckBox.setSelected(false);
            }
        }
    }
    
    class DeleteAllRulesAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
        	// The question and the user's answer are both written to the log before anything is
        	// deleted.
        	int reponse = JOptionPane.showConfirmDialog(parentFrame, 
        			theStringBundle.getString("LFCW_DeleteAllWarningMessage"),
        			theStringBundle.getString("LFCW_DeleteAllWarningTitle"),
        			JOptionPane.YES_NO_OPTION);
        	
        	StringOut.println(USER_VERIFICATION_PROMPT + theStringBundle.getString("LFCW_DeleteAllWarningMessage"));
        	StringOut.println(USER_VERIFICATION_RESPONSE + (reponse == JOptionPane.YES_OPTION ? YES_STR:NO_STR));
        	
        	// Only a Yes answer clears the tree; it also unchecks the box and refreshes the
        	// summary text.
        	if(reponse == JOptionPane.YES_OPTION)
        	{
            	rulesTreeView.deleteAllRules();
            	todaySymbolsCheckBox.setSelected(false);
            	ruleCollView.updateRuleText();
        	}
        }
    }

    class SwitchBooleanOperationAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            rulesTreeView.switchBoolean();
        }
    }
    
    class MoveRuleUpAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Direction -1 moves the selected node up one place, and +1 moves it down one place.
            rulesTreeView.moveRule(-1);
        }
    }
    
    class MoveRuleDownAction implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            rulesTreeView.moveRule(1);
        }
    }
    
    /**
     * This causes the rule view to be populated by the selected rule.
     * 
     *
     */
    class TreeMouseAdapter extends MouseAdapter
    {
    	/**
    	 * A row index of -1 means the press landed outside any row, so nothing is loaded. A single
    	 * click on a rule node loads it into the editor, so that OK or Modify replaces it, while a
    	 * click on an operator clears the editor, so that OK adds a new rule under that operator.
    	 */
    	public void mousePressed(MouseEvent e)
    	{
    		int selRow = rulesTreeView.getRowForLocation(e.getX(), e.getY());
    		TreePath selPath = rulesTreeView.getPathForLocation(e.getX(), e.getY());
    		if(selRow != -1) 
    		{
    			if(e.getClickCount() == 1) 
    			{
    		    	RuleTreeNode node = (RuleTreeNode)selPath.getLastPathComponent();
    		    	Object object = node.getUserObject();
    		    	
    		    	if(object instanceof AlertDataModel)
    		    	{
    		    		ruleView.editRule((AlertDataModel)object);
    		    	}
    		    	else if(object instanceof BooleanOperator)
    		    	{
    		    		ruleView.clearCriteria();
    		    	}      	
    			} 
    			else if(e.getClickCount() == 2) 
				{
    				selPath.getLastPathComponent();
					
    			}
    		}
    	}
    }
}
