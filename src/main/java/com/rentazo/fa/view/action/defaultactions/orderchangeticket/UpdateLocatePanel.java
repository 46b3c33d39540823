/*
 * Builds a Swing panel that edits two string attributes of an order action: a short locate, picked
 * from or typed into an editable combo box, and an approval code. The constructor fills the combo
 * with the known short locations, then copies any values held under attribute ids 384 and 167 in
 * the given action into the controls. Each keystroke or selection change calls the parent panel's
 * updateOKButton. updateActionFromPanel writes the edited values back into the action's
 * attributes.
 */
package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class UpdateLocatePanel extends JPanel
{
    /**
     * Loaded once when the class initializes. getString throws MissingResourceException if a key
     * is absent, so the field initializers below fail at construction in that case.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private final String SHORT_LOCATE_LABEL = theStringBundle.getString("ULP_Short_Locate");
    private final String APPROVAL_CODE_LABEL = theStringBundle.getString("ULP_Approval_Code");
    private final String UPDATE_ORDER_TYPE_LABEL = theStringBundle.getString("ULP_Update_Locate");

    /**
     * Must be non-null, because every listener calls it without a check.
     */
    private OrderTicketActionPanel orderTicketActionPanel = null; // local copy reference of the parent object. This copy is used by the
                                                                  // listener objects for callback

    // controls
    private String[] shortLocations = null;

    private JComboBox shortLocateCB = null;
    private JTextField approvalCodeTF = null;

    public UpdateLocatePanel(OrderTicketActionPanel orderTicketActionPanel, NeoPlugin action)
    {
        // Set before init() because updatePanelFromAction's setSelectedItem fires the item
        // listener, which calls the parent's updateOKButton while this panel is still being built.
        this.orderTicketActionPanel = orderTicketActionPanel;

        // create and show UI
        init();
        // initialize panel from OE update order action
        updatePanelFromAction(action);
    }

    private void init()
    {
        // Order matters: controls must exist before listeners and layout use them, and the font is
        // applied last so it reaches every child added by the layout.
        initControls();
        initListeners();
        initLayout();
        setComponentNames();
        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    private void initControls()
    {
        shortLocateCB = new JComboBox();
        // Editable so a locate outside the predefined list can be typed; isLocateReady reads the
        // editor text for this reason.
        shortLocateCB.setEditable(true);

        // populate short locate combo box
        shortLocations = OEShortLocationsData.getLocations();
        // No listeners are attached yet, so filling the combo fires no callbacks. With the default
        // model the first added location becomes the selection, and an empty array leaves the
        // combo empty.
        for (int i = 0; i < shortLocations.length; i++)
        {
            shortLocateCB.addItem(shortLocations[i]);
        }

        // approval code text field
        approvalCodeTF = new JTextField();
    }

    private void initListeners()
    {
        // add a key listener to the editable combo box
        shortLocateCB.getEditor().getEditorComponent().addKeyListener(new KeyListener()
        {
            public void keyPressed(final KeyEvent e)
            {
            }

            // keyReleased is used so the editor already holds the new character when the OK state
            // is recomputed.
            public void keyReleased(final KeyEvent e)
            {
                orderTicketActionPanel.updateOKButton();
            }

            public void keyTyped(final KeyEvent e)
            {
            }
        });

        // register a listener for the short locate combo box selection
        shortLocateCB.addItemListener(new ItemListener()
        {
            // Fires for both the deselected and the newly selected item, so one change triggers
            // two calls.
            public void itemStateChanged(ItemEvent evt)
            {
                orderTicketActionPanel.updateOKButton();
            }
        });

        // approval code key listener
        approvalCodeTF.addKeyListener(new KeyListener()
        {
            public void keyPressed(final KeyEvent e)
            {
            }

            public void keyReleased(final KeyEvent e)
            {
                orderTicketActionPanel.updateOKButton();
            }

            public void keyTyped(final KeyEvent e)
            {
            }
        });
    }

    private void initLayout()
    {

        setLayout(new BorderLayout());

        CellConstraints cc = new CellConstraints();

        // Column 2 holds right-aligned labels and column 4 holds fields sized between 190px and
        // 250px. The outer gaps grow 30/70, which keeps the content left of centre. Rows 2 and 4
        // hold the two fields below a 50px top gap.
        JPanel contentPane = new JPanel(new FormLayout("10px:grow(30), right:default, 3dlu, fill:[190px, default, 250px], 10px:grow(70)",
                "50px, default, 3dlu, default, 10px"));

        contentPane.add(new JLabel(SHORT_LOCATE_LABEL), cc.xy(2, 2));
        contentPane.add(shortLocateCB, cc.xy(4, 2));

        contentPane.add(new JLabel(APPROVAL_CODE_LABEL), cc.xy(2, 4));
        contentPane.add(approvalCodeTF, cc.xy(4, 4));
        NLabel updateOrderTypeLabel = new NLabel(UPDATE_ORDER_TYPE_LABEL);
        updateOrderTypeLabel.setFontBold();
        add(updateOrderTypeLabel, BorderLayout.NORTH);
        add(contentPane, BorderLayout.CENTER);
    }

    private void setComponentNames()
    {
        // Fixed names let these components be found by name.
        shortLocateCB.setName("cb.short.locate");
        approvalCodeTF.setName("tf.approval.code");
    }

    private void updatePanelFromAction(NeoPlugin action)
    {
        // With a null action or null attributes the defaults stay: the first location is selected
        // and the approval code is empty.
        if (action != null)
        {
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();
            if (attributes != null)
            {
                // get short locate from update order action
                StringAttribute shortLocateAttr = (StringAttribute) attributes.get(384);
                if (shortLocateAttr != null)
                {
                    String shortLocate = shortLocateAttr.getString();
                    boolean found = false;
                    for (int i = 0; i < shortLocations.length; i++)
                    {
                        // Case-insensitive, so "abc" in the list matches an action value of "ABC"
                        // and no item is added. Because the combo is editable, setSelectedItem
                        // still selects and shows "ABC" as given.
                        if (shortLocate.equalsIgnoreCase(shortLocations[i]))
                        {
                            found = true;
                            break;
                        }
                    }

                    // if shortLocate is not in the list of defined locates add it now
                    if (!found)
                    {
                        // Appended after the predefined locations.
                        shortLocateCB.addItem(shortLocate);
                    }
                    // update combo box selected item
                    shortLocateCB.setSelectedItem(shortLocate);
                }

                // get approval code from update order action
                StringAttribute approvalCodeAttr = (StringAttribute) attributes.get(167);
                if (approvalCodeAttr != null)
                {
                    String approvalCode = approvalCodeAttr.getString();
                    approvalCodeTF.setText(approvalCode);
                }
            }
        }
    }

    public void updateActionFromPanel(NeoPlugin action)
    {
        if (action != null)
        {
            // Assumes the action's attributes are non-null; unlike updatePanelFromAction there is
            // no check here.
            OrderAttributes attributes = (OrderAttributes) action.getAttributes();

            StringAttribute shortLocateAttr = new StringAttribute(384, (String) shortLocateCB.getSelectedItem());
            // The locate is always written, replacing any earlier value under id 384.
            attributes.put(Integer.valueOf(shortLocateAttr.getID()), shortLocateAttr);

            // An empty field writes nothing, so any approval code already on the action is kept.
            if (!approvalCodeTF.getText().isEmpty())
            {
                StringAttribute approvalCodeAttr = new StringAttribute(167, approvalCodeTF.getText());
                attributes.put(Integer.valueOf(approvalCodeAttr.getID()), approvalCodeAttr);
            }
        }
    }

    public boolean isLocateReady()
    {
        // Uses the editor's current text rather than the selected item, so text typed but not yet
        // committed counts. A value of only spaces counts as non-empty.
        return (!approvalCodeTF.getText().isEmpty() && !((String) shortLocateCB.getEditor().getItem()).isEmpty());
    }
}
