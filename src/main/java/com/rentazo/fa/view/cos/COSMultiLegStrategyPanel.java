/*
 * Builds the Swing form for creating or editing a contingent strategy: a name, a start time, a
 * duration with a unit, and a growing list of leg panels. showAsDialog places the panel in a
 * non-modal dialog, and setStrategy fills it from an existing strategy and swaps the Create button
 * for Save. Either button calls save, which logs in if the server is disconnected, then blocks
 * model notifications while getStrategy validates the form and rebuilds the strategy's nodes in
 * the COSModel tree. save then writes an audit entry and either saves locally or publishes, and
 * closes the dialog only on success. startTime (0 while unset), strategy (null while creating) and
 * legList, which mirrors the leg panels in legPanel, are the state shared between the listeners
 * and these methods.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COSTrigger;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyElement;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.DateTimeDialog;
import com.rentazo.fa.view.TexturedTrayPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.DefaultMutableTreeNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>The create strategy dialog box.</p>
 *
 */
public class COSMultiLegStrategyPanel extends JPanel
        //-------------------------------------------------------------------------------------------------------------------------------------------------------------
{
	// Static members --
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	
    /**
     * Button texts, labels and validation messages are read once from the shared string bundle
     * when the class loads; the warning texts become the messages of the IllegalArgumentExceptions
     * that the button listeners show to the user.
     */
    protected static final String DELETE_LEG_BUTTON = theStringBundle.getString("COSMLSP_DeleteButton");
    protected static final String ADD_LEG_BUTTON = theStringBundle.getString("COSMLSP_AddButton");
    protected static final String SAVE_STRATEGY_BUTTON = theStringBundle.getString("COSMLSP_SaveButton");
    protected static final String CREATE_STRATEGY_BUTTON = theStringBundle.getString("COSMLSP_CreateButton");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String NAME_LABEL = theStringBundle.getString("COSMLSP_NameLabel");
    protected static final String START_LABEL = theStringBundle.getString("COSMLSP_StartLabel");
	protected static final String DURATION_LABEL = theStringBundle.getString("COSMLSP_DurationLabel");
	protected static final String CONFIRM_CLOSE_TEXT = theStringBundle.getString("COSMLSP_ConfirmCloseText");
	protected static final String CONFIRM_CLOSE_TITLE = theStringBundle.getString("COSMLSP_ConfirmCloseTitle");
    protected static final String TITLE = theStringBundle.getString("COSMLSP_Title");
    protected static final String SAVE_ERROR = theStringBundle.getString("COSMLSP_SaveWarning");
	protected static final String NAME_BLANK_WARNING = theStringBundle.getString("COSMLSP_NameBlankWarning");
	protected static final String NAME_NOT_UNIQUE_WARNING = theStringBundle.getString("COSMLSP_NameNotUniqueWarning");
	protected static final String DURATION_BLANK_WARNING = theStringBundle.getString("COSMLSP_DurationBlankWarning");
	protected static final String DURATION_NOT_NUMBER_WARNING = theStringBundle.getString("COSMLSP_DurationNotNumberWarning");
	protected static final String START_TIME_NOT_SET_WARNING = theStringBundle.getString("COSMLSP_StartTimeNotSetWarning");
	protected static final String START_TIME_NOT_FUTURE_WARNING = theStringBundle.getString("COSMLSP_StartTimeNotFutureWarning");
	protected static final String START_TIME_NOT_SET_LABEL = theStringBundle.getString("COSMLSP_StartTimeNotSetLabel");  


    // Instance members --
    ArrayList<COSCreateLegPanel> legList = new ArrayList<COSCreateLegPanel>();
    /**
     * legPanel holds one COSCreateLegPanel for each entry of legList, in the same order, followed
     * by the add-button panel as its last child; addLegPanel and deleteLegPanel keep the list and
     * the box in step.
     */
    Box legPanel = new Box(BoxLayout.Y_AXIS);

    JTextField txtName = new JTextField(20);
    /**
     * The button also displays the chosen start time; it shows the not-set label until a time is
     * picked or setStrategy loads one.
     */
    JButton startTimeButton = new JButton(START_TIME_NOT_SET_LABEL);
    JTextField txtDuration = new JTextField(3);
    JComboBox cboDurationUnits = new JComboBox(COSModel.durationUnits);
    JButton addButton = new JButton(ADD_LEG_BUTTON);
    JButton saveButton = new JButton(SAVE_STRATEGY_BUTTON);
    JButton createButton = new JButton(CREATE_STRATEGY_BUTTON);
    JButton cancelButton = new JButton(CANCEL_STRING);
    /**
     * parent is set only by showAsDialog and may be null if the panel is built directly; strategy
     * is null when creating and is set by setStrategy when editing, and getStrategy uses it to
     * pick the key, the uniqueness check and the status.
     */
    COSView cosView;
    COSMonitorPanel parent;
    COStrategy strategy;
    /**
     * Epoch milliseconds, truncated to the whole minute when picked in the dialog; getStrategy
     * rejects the value 0 with the not-set warning.
     */
    long startTime = 0; // 0 for None
    /**
     * Formats startTime for the start button's text, with a medium date and a short time.
     */
    DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    static Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");
    	
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    public COSMultiLegStrategyPanel(COSView cosView)
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    {
        this.cosView = cosView;
        // Init some components.
        txtDuration.setText("1");
        // Defaults the form to a duration of 1 in the third entry of COSModel.durationUnits.
        cboDurationUnits.setSelectedIndex(2);

        addComponents();
        addListeners();
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void addComponents()
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    {
        // Widen the time unit box slightly
        cboDurationUnits.setPreferredSize(new Dimension(cboDurationUnits.getPreferredSize().width + 3, cboDurationUnits.getPreferredSize().height));
    
        JPanel namePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        namePanel.add(new JLabel(NAME_LABEL));
        namePanel.add(txtName);
        namePanel.add(new JLabel("     "));
        namePanel.add(new JLabel(START_LABEL));
        namePanel.add(startTimeButton);
        namePanel.add(new JLabel("   "));
        namePanel.add(new JLabel(DURATION_LABEL));
        namePanel.add(txtDuration);
        namePanel.add(cboDurationUnits);
        namePanel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
        
        // Starts with three empty leg panels; legs left blank are skipped by getStrategy when
        // their getStrategy returns null, so unused panels do no harm.
        for (int i = 0; i < 3; i++) {
            COSCreateLegPanel leg = new COSCreateLegPanel(this, getCurrentFont());
            legList.add(leg);
            legPanel.add(leg);
        }

        // The add-button panel is added after the initial legs and must stay the last child of
        // legPanel, because addLegPanel inserts new legs just before it.
        JPanel addPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 15, 5));
        addPanel.add(addButton);
        legPanel.add(addPanel);

        // Legs are stacked vertically, so only vertical scrolling is offered as more legs are
        // added.
        JScrollPane scrollPane = new JScrollPane(legPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        TexturedTrayPanel trayPanel = new TexturedTrayPanel(new FlowLayout(FlowLayout.RIGHT, 10 ,10));
        trayPanel.add(saveButton);
        trayPanel.add(createButton);
        trayPanel.add(cancelButton);
        // Create mode shows only the Create button; setStrategy hides it and shows Save for edit
        // mode.
        saveButton.setVisible(false); // Only showing one button at a time
        
        setLayout(new BorderLayout());

        add(namePanel, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);
        add(trayPanel, BorderLayout.SOUTH);
    }
    
    private Font getCurrentFont()
    {
    	return LAFSettings.getDialogFont();
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void addListeners()
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    {
        /**
         * Show the time widget dialog and the set the strat time in the
         * strategy object.
         */
        startTimeButton.addActionListener(new ActionListener() {
            // Seeds the picker with the current start time, or with now while no time is set.
            public void actionPerformed(ActionEvent evt) {
                GregorianCalendar cal = new GregorianCalendar();
                if (startTime > 0)
                    cal.setTimeInMillis(startTime);
                DateTimeDialog dlg = new DateTimeDialog(COSMultiLegStrategyPanel.this, cal, startTimeButton.getLocation(), true,
                                                        true, false, false);
                dlg.lockCalendar(new GregorianCalendar(), 2);
                dlg.setLocation(startTimeButton.getLocationOnScreen());
                // Open the dialog
                dlg.setVisible(true);
                // Only a button action of 1 applies the picked time; any other result leaves
                // startTime and the button text unchanged.
                if (dlg.getButtonAction() == 1) {
                    // Times up to 30 seconds in the past are accepted: picking 10:00:00 is
                    // accepted at 10:00:20 but raises the not-future warning at 10:00:40. The
                    // check runs before the seconds are cleared.
                    if (dlg.getGC().getTime().getTime() < (System.currentTimeMillis() - 30000)) {
                        // Allow for a 30 second delay
                        JOptionPane.showMessageDialog(COSMultiLegStrategyPanel.this, START_TIME_NOT_FUTURE_WARNING);
                    } else {
                        // Set the new start time
                        cal = dlg.getGC();
                        // We're only interested in minutes.
                        cal.set(Calendar.SECOND, 0);
                        // The time is truncated to the minute, so 10:05:42.318 is stored as
                        // 10:05:00.000.
                        cal.set(Calendar.MILLISECOND, 0);
                        startTime = cal.getTime().getTime();
                        startTimeButton.setText(df.format(new Date(startTime)));
                    }
                }
            }
        });

        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Appends an empty leg panel above the add button.
                addLegPanel();
            }
        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    // Save and Create differ only in the isAdd flag. Validation errors thrown by
                    // getStrategy pass through save and are shown here; failures while saving are
                    // handled inside save.
                    save(false);
                }
                catch (IllegalArgumentException ex) {
                    JOptionPane.showMessageDialog(COSMultiLegStrategyPanel.this, ex.getMessage(), SAVE_ERROR, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                try {
                    save(true);
                }
                catch (IllegalArgumentException ex) {
                    JOptionPane.showMessageDialog(COSMultiLegStrategyPanel.this, ex.getMessage(), SAVE_ERROR, JOptionPane.ERROR_MESSAGE);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Cancel uses the same close path as the window's close box.
                close();
            }
        });
    }

    //--------------------------------------------------------------
    public void setStrategy(COStrategy s)
    //-------------------------------------------------------------
    {
        // Edit strategy: copy data into form components.
        strategy = s;
        // The node found by getNode is used without a null check, so the strategy must already be
        // in the COSModel tree.
        eventLog.debug("Strategy set to: " + s.getKey());
        txtName.setText(s.getName());
        startTime = s.getStartTime();
        startTimeButton.setText(df.format(new Date(s.getStartTime())));
        txtDuration.setText(String.valueOf(s.getDuration()));
        cboDurationUnits.setSelectedItem(s.getDurationType());

        // Set leg data
        DefaultMutableTreeNode parentNode = COSModel.getNode(s.getKey());
        // Are there any leg children beneath the parent node?
        if (parentNode.getChildCount() > 0 && ((DefaultMutableTreeNode)parentNode.getChildAt(0)).getUserObject() instanceof COSTrigger) {
            // No, the strategy has only 1 trigger/action pair. Copy the data into
            // the first leg panel.
            COSCreateLegPanel leg = legList.get(0);
            // A first child that is a COSTrigger marks the two-node shape that getStrategy builds
            // for a single leg, so the whole strategy goes to the first leg panel.
            leg.setStrategy(s);
        }
        else {
            // Yes, we have one or more legs
            for (int i = 0; i < parentNode.getChildCount(); i++) {
                // Each child node carries one leg's COStrategy. When there are more legs than
                // panels, extra panels are added; panels beyond the child count stay empty. With
                // no children, no leg panel is filled.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)parentNode.getChildAt(i);
                COStrategy childStrategy = (COStrategy)node.getUserObject();
                if (i >= legList.size()) {
                    addLegPanel();
                }
                COSCreateLegPanel leg = legList.get(i);
                leg.setStrategy(childStrategy);
            }
        }
        // Edit mode shows Save instead of Create; both buttons call save and differ only in isAdd.
        createButton.setVisible(false);
        saveButton.setVisible(true);
    }

    /**
     * This method uses the data on the current form to fill in a
     * COStrategy object and inserts it into the strategy tree. An exception
     * is thrown if bad data is detected.
     * 
     * @param isAdd
     * <code>true</code> if we are adding a strategy, <code>false</code>
     *            if we are editing one
     * @return the strategy
     */
    private COStrategy getStrategy(boolean isAdd) throws IllegalArgumentException
    {
        // s gathers the form-level fields; the method returns either s or the single leg strategy,
        // depending on how many legs were entered.
        COStrategy s = new COStrategy();

        // Set name -- Not optional
        String name = txtName.getText().trim();
        if (name.length() == 0) {
            throw new IllegalArgumentException(NAME_BLANK_WARNING);
        }

        s.setName(name);
        if (isAdd) {
            // A new strategy gets a key built from the master user's ID and the current time; an
            // edit keeps the original key, so its tree node and audit entries stay tied to the
            // same key.
            s.setKey(UserData.getMasterUser().getUserID(), System.currentTimeMillis());
        } else {
            s.setKey(strategy.getKey());
        }

        // Check for name uniqueness unless the user didn't change the name
        if (isAdd || !s.getName().equals(strategy.getName())) {
            // Only top-level strategies (no parent) are compared, and the comparison ignores case,
            // so a new "Alpha" is rejected when "ALPHA" exists. The check is skipped when an edit
            // leaves the name exactly unchanged.
            Iterator i = COSModel.getStrategyIterator();
            while (i.hasNext()) {
                COStrategy tmp = (COStrategy)i.next();
                // Search only top level strategies
                if (tmp.getParent() == null &&
                     tmp.getName().toUpperCase().equals(s.getName().toUpperCase())) {
                    throw new IllegalArgumentException(NAME_NOT_UNIQUE_WARNING);
                }
            }
        }
        
        // Param -- Start Time -- Required
        if (startTime == 0) {
            throw new IllegalArgumentException(START_TIME_NOT_SET_WARNING);
        }
        // The start time is set before the duration, and both are set before isCurrentTimeInRange
        // is consulted below.
        s.setStartTime(startTime);

        // Param -- Duration -- Required
        String value = txtDuration.getText().trim();
        try {
            // The duration must be a positive integer: "0" or "-5" raise the blank warning, while
            // "abc" or an empty field raise the not-a-number warning through the
            // NumberFormatException.
            int i = Integer.parseInt(value);
            if (i <= 0) {
                throw new IllegalArgumentException(DURATION_BLANK_WARNING);
            }
            s.setDuration(i);
        }
        catch (NumberFormatException ex) {
            throw new IllegalArgumentException(DURATION_NOT_NUMBER_WARNING);
        }

        // Param -- Duration Units -- Required
        s.setDurationType((String)cboDurationUnits.getSelectedItem());

        // Set status state
        if (strategy == null) {
            // A new strategy is ACTIVE if the current time already falls within its start time
            // plus duration, and PENDING otherwise.
            if (s.isCurrentTimeInRange()) {
                s.setStatusCode(COStrategy.State.ACTIVE);
            } else{
                s.setStatusCode(COStrategy.State.PENDING);
            }
        }
        else {
            // An edited strategy becomes PENDING when out of range. When still in range, an
            // earlier ERROR is reset to ACTIVE, and any other status is carried over.
            if (!s.isCurrentTimeInRange()) {
                // The edited strategy is no longer active.
                s.setStatusCode(COStrategy.State.PENDING);
            }
            else if (strategy.getStatusCode().equals(COStrategy.State.ERROR)) {
                // The strategy is still active and it had an error. Reset to active.
                s.setStatusCode(COStrategy.State.ACTIVE);
            }
            else {
                // Set the same state
                s.setStatusCode(strategy.getStatusCode());
            }
        }

        // Param -- Legs -- Optional
        // Add all entered legs
        int legNum = 0;
        // legNum advances for every panel, including empty ones, so the number matches the panel's
        // position: with panel 1 left empty, the legs get numbers 0 and 2. childNum below
        // renumbers them 0 and 1.
        ArrayList<COStrategy> strategies = new ArrayList<COStrategy>();
        for (int i = 0; i < legList.size(); i++) {
            COSCreateLegPanel leg = legList.get(i);
            COStrategy legStrategy = leg.getStrategy(legNum++);
            if (legStrategy != null) {
                strategies.add(legStrategy);
            }
        }

        // Delete the existing tree
        if (!isAdd) {
            // The old node is removed only after every check above and every leg panel have been
            // read, so an exception thrown earlier leaves the model tree untouched.
            COSModel.removeNode(strategy);
        }
        // The new top-level node is appended as the last child of the root; the root's child count
        // is passed to setLink before insertion, so it equals the index the node receives.
        DefaultMutableTreeNode root = COSModel.getNode(COSModel.getRootKey());
        DefaultMutableTreeNode parentNode = null;

        // With exactly one leg, the leg itself becomes the top-level strategy. With zero legs, the
        // code falls through and inserts the parent node alone, with no children.
        if (strategies.size() == 1) {
            // Special case: Only one trigger and action -- build a simple
            // two-node tree
            COStrategy only = strategies.get(0);
            // Fill in common data from the strategy form. This data belongs to
            // the parent
            only.setName(s.getName());
            // A single-leg strategy carries the form's key without a suffix, so the key matches
            // the one an edit later looks up.
            only.setKey(s.getKey());
            only.setStatusCode(s.getStatusCode());
            only.setStartTime(s.getStartTime());
            only.setDuration(s.getDuration());
            only.setDurationType(s.getDurationType());
            // Set up the links to the root of the tree
            only.setLink(null, COStrategyElement.Conjunction.NONE, root.getChildCount(), 0, 0);
            // Set the keys on the trigger and action
            only.getFirstTrigger().setKey();
            only.getFirstAction().setKey();
            // The strategy key is already set on the leg when it is written into the action's
            // messages.
            only.getFirstAction().putStrategyNameInMessages(only.getKey());

            // Build effecient tree
            parentNode = COSModel.insertNodeInto(only, root, root.getChildCount());
            // Trigger at index 0 and action at index 1 under the strategy node form the shape that
            // setStrategy recognises as a single-leg strategy.
            COSModel.insertNodeInto(only.getFirstTrigger(), parentNode, 0);
            COSModel.insertNodeInto(only.getFirstAction(), parentNode, 1);

            return only;
        }

        // Otherwise build a parent node with one child node per leg
        int childNum = 0;
        // Set up the links to the root of the tree
        s.setLink(null, COStrategyElement.Conjunction.NONE, root.getChildCount(), 0, 0);
        // In the multi-leg case, the parent node holds s itself, with one child node for each
        // non-empty leg.
        parentNode = COSModel.insertNodeInto(s, root, root.getChildCount());
        for (int i = 0; i < strategies.size(); i++) {
            COStrategy legStrategy = strategies.get(i);
            // Fill in the common info from the parent
            legStrategy.setName(s.getName() + ":" + COSModel.getChildStrategySuffix(childNum));
            legStrategy.setKey(s.getKey() + ":" + COSModel.getChildStrategySuffix(childNum));
            // Every leg inherits the parent's status, start time, duration and unit, so all legs
            // share one schedule.
            legStrategy.setStatusCode(s.getStatusCode());
            legStrategy.setStartTime(s.getStartTime());
            legStrategy.setDuration(s.getDuration());
            legStrategy.setDurationType(s.getDurationType());
            // Establish tree links
            legStrategy.setLink(s, COStrategyElement.Conjunction.IF, childNum, 0, 0);
            // Build child node
            // Set the keys on the trigger and action
            legStrategy.getFirstTrigger().setKey();
            legStrategy.getFirstAction().setKey();
            legStrategy.getFirstAction().putStrategyNameInMessages(legStrategy.getKey());
            // Each leg node sits under the parent at its childNum, with its trigger and action
            // beneath it at indexes 0 and 1, the same shape as in the single-leg case.
            DefaultMutableTreeNode node = COSModel.insertNodeInto(legStrategy, parentNode, childNum);
            COSModel.insertNodeInto(legStrategy.getFirstTrigger(), node, 0);
            COSModel.insertNodeInto(legStrategy.getFirstAction(), node, 1);
            childNum++;
        }
        
        return s;
    }

    // Add a leg edit panel above the add button
    public void addLegPanel()
    {
        COSCreateLegPanel p = new COSCreateLegPanel(this, getCurrentFont());
        legList.add(p);

        legPanel.invalidate();
        // Inserting at count minus one places the leg before the add-button panel: with three legs
        // and the add panel (four children), the new leg goes to index 3 and the add panel moves
        // to 4.
        legPanel.add(p, legPanel.getComponentCount() - 1);
        // Lays the container out again after the box was invalidated, so the new leg appears at
        // once.
        validate();
    }

    // Delete the supplied leg panel from the view
    public void deleteLegPanel(COSCreateLegPanel p)
    {
        eventLog.debug("Leg  deleted.");
        legPanel.invalidate();
        // The panel is removed from both the box and legList, so getStrategy no longer reads it.
        legPanel.remove(p);
        legList.remove(p);
        validate();
    }

    
    //--------------------------------------------------------------
    /**
     * Save the strategy being edited.
     */
    private void save(boolean isAdd) throws IllegalArgumentException
    // --------------------------------------------------------------
    {
        String errorMsg = null;

		// A disconnected session is logged in synchronously before any strategy is built.
		if (!OEServerConnection.isConnected())
		{
			OEAuthenticator.synchronousLogin(this);
    	}

		// Construct a strategy object from the form data. Throws exceptions if
        // bad data is detected.
		COSModel.setBlockNotifications(true);
		
        COStrategy s;
        try {
            // Notifications stay blocked while getStrategy removes and rebuilds tree nodes. The
            // finally clause turns them back on even when validation throws, and that exception
            // then reaches the button listener.
            s = getStrategy(isAdd);
        } finally {
            COSModel.setBlockNotifications(false);
        }
        
        try {
            if (isAdd) {
                // A new strategy gets a "Created." audit entry, and the monitor panel, if any,
                // selects it.
                COSModel.addAuditEntry(0L, s.getKey(), null, "Created.");
                if (parent != null) {
                    parent.setSelected(s);
                }
            }
            else {
                COSModel.addAuditEntry(0L, s.getKey(), null, "Edited by user.");
            }
            // A STOPPED strategy is saved locally only; any other status is saved and published to
            // the server.
            if (s.getStatusCode().equals(COStrategy.State.STOPPED)) {
                COSModel.save(s);
            } else {
            	// Send to server.
            	COSModel.saveAndPublish(s);
            }
        }
        catch (IllegalArgumentException ex) {
        	// When the save error contains the byte-limit text, advice on splitting the legs
        	// across strategies is appended to the message.
        	if (ex.getMessage().indexOf("Strategy exceeds byte limit of 8000") > -1)  {
        		errorMsg = ex.getMessage() + "\r\n\r\nPlease create another strategy and split the individual legs between them.";
        	} else {
        		errorMsg = ex.getMessage();
        	}
        }
        catch (Exception ex) {
            // Any other failure is reported with the generic save-error text.
            errorMsg = SAVE_ERROR;
        }

        if (errorMsg != null) {
            // On failure, the rebuilt strategy stays in the tree, marked as sent, set to ERROR,
            // audited with the error text and saved locally. The dialog stays open, and edits add
            // a note that the server copy is unchanged.
            if (!isAdd) errorMsg = errorMsg + "\r\nThe previous version of the strategy has not been changed on the strategy server.";
                    s.setSent(true);
                    s.setStatusCode(COStrategy.State.ERROR);
                    COSModel.addAuditEntry(0L, s.getKey(), null, errorMsg);
                    COSModel.save(s);
                JOptionPane.showMessageDialog(this, errorMsg, "Error", JOptionPane.ERROR_MESSAGE);
        }
        else {
            // Only a successful save closes the dialog.
            close();
        }
    }

    public boolean isECI()
    {
        // The result follows the master user's feature check for feature 36.
        if (UserData.getMasterUser().isFeatureEnabled(36)) {
            return true;
        } else {
            return false;
        }
    }

    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static COSMultiLegStrategyPanel showAsDialog(String operation, COSMonitorPanel parent, COSView cosView)
    //-------------------------------------------------------------------------------------------------------------------------------------------------------------
    {
        // The dialog is owned by the monitor panel's frame and is not modal; its title is the
        // operation text followed by TITLE.
        JDialog dlg = new JDialog(parent.getFrame(), false);
        dlg.setTitle(operation + TITLE);
        COSMultiLegStrategyPanel p = new COSMultiLegStrategyPanel(cosView);
        p.parent = parent;
        dlg.getContentPane().add(p);
        dlg.pack();

        // Position the dialog to the absolute screen center of the calling
        // component.
        Point pt = parent.getLocationOnScreen();
        Dimension d = parent.getSize();
        // Centers the dialog on the parent: a parent at (100,50) sized 800x600 with a 400x300
        // dialog gives x = 100 + 400 - 200 = 300 and y = 50 + 300 - 150 = 200.
        int x = pt.x + d.width / 2 - dlg.getSize().width / 2;
        int y = pt.y + d.height / 2 - dlg.getSize().height / 2;
        dlg.setLocation(x, y);

        // Now open the dialog
        dlg.setVisible(true);
        // Because the dialog is not modal, setVisible returns at once, and the close policy and
        // listener set below still take effect. The close box then does nothing by itself and is
        // routed through close.
        dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        // Stop them from just whacking the window and exiting without confirm
        // Create window listener to catch x
        class COSCreateWindowAdapter extends WindowAdapter
        {
            COSMultiLegStrategyPanel p;
            
            public COSCreateWindowAdapter(COSMultiLegStrategyPanel p)
            {
                this.p = p;
            }

            // x Clicked
            public void windowClosing(WindowEvent evt)
            {
                eventLog.debug("window closed");
				// Clicking the close box goes through the panel's close, the same path as Cancel.
				p.close();
            }
        }

        // Added the window listener to window
        dlg.addWindowListener(new COSCreateWindowAdapter(p));

        dlg.setResizable(false);
        // The caller gets the panel back so it can call setStrategy when the dialog is used for
        // editing.
        return p;
    }

    // Close the containing dialog
    //--------------------------------------------------------------
    public void close()
    // --------------------------------------------------------------
    {
        // See if the user saved the strategy
        COStrategy s = null; // Strategy: this needs to be an orphaned strategy
                             // node
        if (s != null && s.isDirty()) {
            // Prompt to return.
            int answer = JOptionPane.showConfirmDialog(getParent(), CONFIRM_CLOSE_TEXT, CONFIRM_CLOSE_TITLE,
                            JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer == JOptionPane.NO_OPTION || answer == JOptionPane.CLOSED_OPTION) {
                // User clicked NO or DIALOG CLOSED. Delete the newly created node
                COSModel.removeNode(s);
            }
            if (answer != JOptionPane.CANCEL_OPTION) {
                getDialog().dispose();
            }
        }
        else {
            // getDialog supplies the dialog to dispose, so the panel is expected to sit inside a
            // JDialog, as showAsDialog arranges.
            getDialog().dispose();
        }
    }

    // Get the containing dialog or window
    //--------------------------------------------------------------
    public JDialog getDialog()
    // --------------------------------------------------------------
    {
        // Traverse up the component tree to find dialog
        Component c = getParent();
        // Walks up the parent chain and stops at the first JDialog; returns null if no ancestor is
        // a dialog.
        while (c != null) {
            if (c instanceof JDialog) {
                break;
            }
            c = c.getParent();
        }
        if (c == null) {
            return null;
        }
        else {
            return (JDialog)c;
        }
    }

    // Get the containing frame
    //--------------------------------------------------------------
    public JFrame getFrame()
    // --------------------------------------------------------------
    {
        // Traverse up the component tree to find frame
        Component c = getParent();
        // Walks up the parent chain and stops at the first JFrame; returns null if no ancestor is
        // a frame.
        while (c != null) {
            if (c instanceof JFrame) {
                break;
            }
            c = c.getParent();
        }
        if (c == null) {
            return null;
        }
        else {
            return (JFrame)c;
        }
    }
}
