package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Section of the order change ticket that edits the display amount. In static mode it writes
 * attribute 105 and removes 61739. In inc/dec mode it writes 105 plus the operator index as
 * 61739. The combo selection decides both which child panel is shown and which attributes are
 * written.
 */
class UpdateDisplayPanel extends JPanel {

    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

    private final String DISPLAY_LABEL = theStringBundle.getString("UDP_Display");
    private final String DISPLAY_INC_DEC_LABEL = theStringBundle.getString("UDP_Display_Inc_Dec");
    private final String UPDATE_DISPLAY_LABEL = theStringBundle.getString("UDP_Update_Display");
    private final String STATIC_DISPLAY_ITEM = theStringBundle.getString("UDP_Static_Display_Item");
    private final String STATIC_INC_DEC_DISPLAY_ITEM = theStringBundle.getString("UDP_Static_Inc_Dec_Display_Item");
    private final String INC_LABEL = theStringBundle.getString("Generic_Inc");
    private final String DEC_LABEL = theStringBundle.getString("Generic_Dec");

    private final String[] displaySelections = {
            STATIC_DISPLAY_ITEM,
            STATIC_INC_DEC_DISPLAY_ITEM,
    };

    // cell constraints
    CellConstraints cell = new CellConstraints();

    // display panel items
    private JComboBox displayTypesCB = null;
    // the two types of display panels
    private StaticDisplayPanel staticDisplayPanel = null;
    private StaticIncDisplayPanel staticIncDecDisplayPanel = null;

    // the current panel that is active (visible)
    private JPanel currentActivePanel = null;

    public UpdateDisplayPanel(NeoPlugin thePlugin) {
        super();

        // call to begin initialization
        init();

        // Must run after init(), because the combo's listener is what attaches a child panel, and
        // setSelectedItem fires it even when the item is already selected. With a null plugin or
        // null attributes nothing is selected and no child panel is added. currentActivePanel then
        // stays null, so updateActionFromPanel writes nothing.
        updatePanelFromAction(thePlugin);
    }

    // initalization for the panel
    private void init() {
        initControls();
        initLayout();
        initListeners();
        setComponentNames();

        View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
    }

    // initialization of child panel controls
    private void initControls() {
        // display panel items
        displayTypesCB = new JComboBox();
        List<String> comboList = new ArrayList<String>(Arrays.asList(displaySelections));
        displayTypesCB.setModel(new DefaultComboBoxModel(comboList.toArray(new String[comboList.size()])));

        // display panels
        staticDisplayPanel = new StaticDisplayPanel();
        staticIncDecDisplayPanel = new StaticIncDisplayPanel();
    }

    // layout for the child panels
    private void initLayout() {
        // form layout
        FormLayout formLayout = new FormLayout("1dlu, default, 1dlu", "1dlu, 10dlu, 3dlu, default, 3dlu, fill:default, 1dlu");
        setLayout(formLayout);

        // The 70px first column indents the combo under the title.
        FormLayout gridFormLayout = new FormLayout("70px, default", "1px, default, 1px");
        JPanel rightGridPanel = new JPanel(gridFormLayout);
        rightGridPanel.add(displayTypesCB, cell.xy(2, 2));

        NLabel titleLabel = new NLabel(UPDATE_DISPLAY_LABEL);
        titleLabel.setFontBold();

        add(titleLabel, cell.xy(2, 2));
        add(rightGridPanel, cell.xy(2, 4));
    }

    // initialization of listeners for the panel types
    private void initListeners() {
        // display types changed
        displayTypesCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object o = e.getSource();

                if (o instanceof JComboBox) {
                    // static display
                    String selectedTypeFromComboBox = (String) displayTypesCB.getSelectedItem();
                    // Removing a component that is not a child does nothing, so the first
                    // selection works with neither panel attached. Both child panels live as long
                    // as this panel, so values typed into the hidden one survive a switch.
                    if (selectedTypeFromComboBox.equals(STATIC_DISPLAY_ITEM)) {
                        // remove the old panel
                        remove(staticIncDecDisplayPanel);
                        // add the new panel
                        add(staticDisplayPanel, cell.xy(2, 6));

                        currentActivePanel = staticDisplayPanel;
                    } else if (selectedTypeFromComboBox.equals(STATIC_INC_DEC_DISPLAY_ITEM)) {
                        // remove the old panel
                        remove(staticDisplayPanel);
                        // add the new panel
                        add(staticIncDecDisplayPanel, cell.xy(2, 6));

                        currentActivePanel = staticIncDecDisplayPanel;
                    }

                    // update the panel for the screen
                    invalidate();
                    validate();
                    repaint();
                }
            }
        });
    }

    private void setComponentNames() {
        displayTypesCB.setName("cb.display.types");
    }

    /**
     * Supports setting in the panel a new neoplugin action
     *
     * @param newPluginAction The new neoplugin which contains the modified OE attributes for the order change ticket
     */
    private void updatePanelFromAction(NeoPlugin newPluginAction) {
        if (newPluginAction != null) {
            OrderAttributes oeAttributes = (OrderAttributes) newPluginAction.getAttributes();
            if (oeAttributes != null) {
                // 105 is the visible attribute id, 61739 the step down visible attribute id
                IntegerAttribute visibleAttribute = (IntegerAttribute) oeAttributes.get(105);
                IntegerAttribute stepDownVisibleAttribute = (IntegerAttribute) oeAttributes.get(61739);

                // if both attributes are available then we are having the inc/dec visible in addition to the static visible
                if (visibleAttribute != null && stepDownVisibleAttribute != null) {
                    // set the inc/dec panel defaults and value
                    Integer visible = visibleAttribute.getInteger();
                    staticIncDecDisplayPanel.setDisplay(visible.toString());
                    // This only changes the value handed to the focus-lost check; the field text
                    // is set on the line above.
                    staticIncDecDisplayPanel.setDefaultDisplay(visible);

                    // set the display operator
                    int displayOperatorIndex = stepDownVisibleAttribute.getInteger();
                    // setSelectedIndex throws IllegalArgumentException below -1 or at or above the
                    // item count, so a stored 61739 must be 0 or 1.
                    staticIncDecDisplayPanel.setDisplayOperatorIndex(displayOperatorIndex);

                    // set the display type in the combo-box
                    displayTypesCB.setSelectedItem(STATIC_INC_DEC_DISPLAY_ITEM);
                }
                // else if we only have the visible, update the defaults for the static visible
                else {
                    if (visibleAttribute != null) {
                        Integer visible = visibleAttribute.getInteger();
                        staticDisplayPanel.setDisplay(visible.toString());
                        staticDisplayPanel.setDefaultDisplay(visible);
                    }
                    // set the display type in the combo-box
                    displayTypesCB.setSelectedItem(STATIC_DISPLAY_ITEM);
                }
            }
        }
    }

    /**
     * Supports updating an existing neoplugin action from this panel  
     * @param pluginAction The existing neoplugin action to update with this panels data
     */
    public void updateActionFromPanel(NeoPlugin pluginAction) {
        if (pluginAction != null) {
            OrderAttributes oeAttributes = (OrderAttributes) pluginAction.getAttributes();

            // update the neoplugin action from the active panel
            if (currentActivePanel instanceof StaticDisplayPanel) {
                // get the current static panel items
                StaticDisplayPanel sdPanel = (StaticDisplayPanel) currentActivePanel;

                // add the visible item to the neoplugin action
                Integer visible = Integer.valueOf(sdPanel.getDisplay());
                IntegerAttribute visibleAttribute = new IntegerAttribute(105, visible.intValue());
                oeAttributes.put(visibleAttribute.getID(), visibleAttribute);
                oeAttributes.remove(61739);
            } else if (currentActivePanel instanceof StaticIncDisplayPanel) {
                // get the current inc/dec panel items
                StaticIncDisplayPanel sidPanel = (StaticIncDisplayPanel) currentActivePanel;

                // add the visible item to the neoplugin action
                Integer visibleItem = Integer.valueOf(sidPanel.getDisplay());
                IntegerAttribute visibleAttribute = new IntegerAttribute(105, visibleItem.intValue());
                oeAttributes.put(visibleAttribute.getID(), visibleAttribute);

                // add the step down visible item to the neoplugin action
                int stepDownVisible = sidPanel.getDisplayOperatorIndex();
                IntegerAttribute stepDownVisibleAttribute = new IntegerAttribute(61739, stepDownVisible);
                oeAttributes.put(stepDownVisibleAttribute.getID(), stepDownVisibleAttribute);
            }
        }
    }

    // class for display panel items
    class StaticDisplayPanel extends JPanel {
        // display total panel items
        private Integer defaultDisplay = Integer.valueOf("0");
        JFormattedTextField displayFTF = null;

        // constructor
        public StaticDisplayPanel() {
            init();
        }

        // init the panel components
        private void init() {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();

            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        // init the static panel controls
        private void initControls() {
            // display
            displayFTF = new JFormattedTextField();
            displayFTF.setText(defaultDisplay.toString());
        }

        // layout the static panel
        private void initLayout() {
            setBorder(ViewUtil.getTitleBorder(STATIC_DISPLAY_ITEM));

            // the form layout for the panel
            FormLayout formLayout = new FormLayout("3px, 225dlu, 3px", "50px, default, 123px");
            setLayout(formLayout);

            // nested grid panel which holds the display components
            FormLayout gridFormLayout = new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 10px:grow(70)", "1px, default, 3dlu, default, 1px");
            JPanel rightGridPanel = new JPanel(gridFormLayout);

            rightGridPanel.add(new JLabel(DISPLAY_LABEL), cell.xy(2, 2));
            rightGridPanel.add(displayFTF, cell.xy(4, 2));

            add(rightGridPanel, cell.xy(2, 2));
        }

        // initialize the static panel listeners
        private void initListeners() {
            displayFTF.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    // select all of the text for display
                    ((JFormattedTextField) e.getSource()).selectAll();
                }

                public void focusLost(FocusEvent e) {
                    // validate the display number
                    JFormattedTextField jftf = (JFormattedTextField) e.getSource();
                    // Passes the value loaded from the action, or 0 if none was loaded, together
                    // with the field being checked.
                    OEActionUtil.validateIntValue(jftf, defaultDisplay.toString());
                }
            });
        }

        private void setComponentNames() {
            // Both child panels name their field "ftf.display", so a lookup by name has to start
            // from the right child panel.
            displayFTF.setName("ftf.display");
        }

        public String getDisplay() {
            return displayFTF.getText();
        }

        public void setDisplay(String s) {
            displayFTF.setText(s);
        }

        public void setDefaultDisplay(Integer display) {
            defaultDisplay = display;
        }
    }

    // class for static with inc/dec display panel items
    class StaticIncDisplayPanel extends JPanel {

        // display total panel items
        private Integer defaultDisplay = Integer.valueOf("0");
        JFormattedTextField displayFTF = null;

        /**
         * Order matters: the selected index, not the text, is stored as attribute 61739.
         */
        private final String[] operatorSelections = {
                INC_LABEL,
                DEC_LABEL,
        };
        JComboBox operatorCB = null;

        // constructor for the display with inc/dec panel
        public StaticIncDisplayPanel() {
            init();
        }

        // init the panel components
        private void init() {
            initControls();
            initLayout();
            initListeners();
            setComponentNames();

            View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
        }

        private void initControls() {
            // display
            displayFTF = new JFormattedTextField();
            displayFTF.setText(defaultDisplay.toString());

            // operator
            operatorCB = new JComboBox();
            List<String> comboList = new ArrayList<String>(Arrays.asList(operatorSelections));
            operatorCB.setModel(new DefaultComboBoxModel(comboList.toArray(new String[comboList.size()])));
        }

        private void initLayout() {
            setBorder(ViewUtil.getTitleBorder(STATIC_INC_DEC_DISPLAY_ITEM));

            // the form layout for the panel
            FormLayout formLayout = new FormLayout("3px, 225dlu, 3px", "50px, default, 123px");
            setLayout(formLayout);

            // nested grid panel which holds the display components
            FormLayout gridFormLayout = new FormLayout("10px:grow(70), right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default, 10px:grow(70)", "1px, default, 3dlu, default, 1px");
            JPanel rightGridPanel = new JPanel(gridFormLayout);

            rightGridPanel.add(new JLabel(DISPLAY_INC_DEC_LABEL), cell.xy(2, 2));
            rightGridPanel.add(displayFTF, cell.xy(4, 2));
            rightGridPanel.add(operatorCB, cell.xy(6, 2));

            add(rightGridPanel, cell.xy(2, 2));
        }

        private void initListeners() {
            displayFTF.addFocusListener(new FocusListener() {
                public void focusGained(FocusEvent e) {
                    // select all of the text for display
                    ((JFormattedTextField) e.getSource()).selectAll();
                }

                public void focusLost(FocusEvent e) {
                    // validate the display number
                    JFormattedTextField jftf = (JFormattedTextField) e.getSource();
                    OEActionUtil.validateIntValue(jftf, defaultDisplay.toString());
                }
            });
        }

        private void setComponentNames() {
            displayFTF.setName("ftf.display");
            operatorCB.setName("cb.operator");
        }

        public String getDisplay() {
            return displayFTF.getText();
        }

        public void setDisplay(String s) {
            displayFTF.setText(s);
        }

        public int getDisplayOperatorIndex() {
            return operatorCB.getSelectedIndex();
        }

        public void setDisplayOperatorIndex(int i) {
            operatorCB.setSelectedIndex(i);
        }

        public void setDefaultDisplay(Integer display) {
            defaultDisplay = display;
        }
    }

}
