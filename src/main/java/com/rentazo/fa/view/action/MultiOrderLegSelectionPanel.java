package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NWrappingLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This panel presents the user with a list of available legs for a multi-legged
 * order or single bundled order.
 */
public class MultiOrderLegSelectionPanel extends JPanel {
    /**
     * The string bundle for the MultiOrderLegSelectionPanel.
     */
    protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
    /**
     * The default font for the panel.
     */
    protected static final Font defaultFont = ActionUtil.actionCreateDefaultFont;
    /**
     * Text which prompts the user for the number of orders to be generated for
     * this action.
     */
    protected static final String PROMPT1 = theStringBundle.getString("MOLSP_Prompt1");
    protected static final String PROMPT2 = theStringBundle.getString("MOLSP_Prompt2");
    /**
     * The text giving information about multi-leg/bundled orders
     */
    protected static final String DISPLAY_TEXT = theStringBundle.getString("MOLSP_Text");
    /**
     * The order type names inserted into the display text
     */
    protected static final String MULTI_TYPE_TEXT = theStringBundle.getString("MOLSP_Type_Multi");
    protected static final String BUNDLED_TYPE_TEXT = theStringBundle.getString("MOLSP_Type_Bundled");
    /**
     * The maximum number of orders with which a single multi-leg order can be
     * generated
     */
    public static final int MAX_NUM_ORDERS = 10;
    public static final int GAP_SIZE = 5; // width and height spacing around gui components
    private JComboBox orderSideTypesCB;
    protected JComboBox numberOfLegsCB;
    /**
     * Shared by every panel. Entry i holds the string i+1, giving "1" through "10" for
     * MAX_NUM_ORDERS of 10.
     */
    protected static String[] availableLegs = new String[MAX_NUM_ORDERS];
    private String orderDescription = DISPLAY_TEXT;
    private boolean overrideSide = false;
    private int startingNumberOfLegs = -1;

    static {
        for (int i = 0; i < MAX_NUM_ORDERS; i++) {
            availableLegs[i] = Integer.toString(i + 1); // i+1 because starts at index 0
        }
    }

    /**
     * Constructor. Calls the other constructor with isScaledOrder set to
     * false.
     *
     */
    public MultiOrderLegSelectionPanel(int numberOfLegs) {
        this(numberOfLegs, false);
        // Only this constructor sets a preferred size. The two-argument constructor leaves sizing
        // to the layout.
        setPreferredSize(new Dimension(300, 300));
    }

    /**
     * Constructor. Initializes variables, then adds all components to the panel.
     * The text changes depending on whether the user is creating multi-leg or
     * bundled orders.
     *
     * @param isScaledOrder whether bundled or multi-leg orders are enabled in
     *                     this order action. Affects text displayed in panel.
     */
    public MultiOrderLegSelectionPanel(int numberOfLegs, boolean isScaledOrder) {
        if (isScaledOrder) {
            Object[] args = {BUNDLED_TYPE_TEXT};
            // The order type name is passed as argument 0 of the DISPLAY_TEXT pattern.
            orderDescription = MessageFormat.format(DISPLAY_TEXT, args);
        } else {
            Object[] args = {MULTI_TYPE_TEXT};
            orderDescription = MessageFormat.format(DISPLAY_TEXT, args);
        }
        overrideSide = isScaledOrder;
        // overrideSide must be set before addComponents(), because it decides whether the side row
        // is added. setNumberOfLegs() must run after it, because numberOfLegsCB is only created
        // inside addComponents().
        addComponents();
        setNumberOfLegs(numberOfLegs);
    }

    /**
     * Adds the components on the panel.
     */
    protected void addComponents() {
        JLabel prompt = new JLabel(PROMPT1);
        JLabel numOrdersLabel = new JLabel(PROMPT2);
        JLabel orderSideLabel = new JLabel("Order Side:");
        NWrappingLabel displayText = new NWrappingLabel(orderDescription);
        displayText.setColumns(40);
        numberOfLegsCB = new JComboBox(availableLegs);
        orderSideTypesCB = new JComboBox(SingleOrderActionPanel.getSideOptions());
        CellConstraints cell = new CellConstraints();
        JPanel comboBoxPanel = new JPanel(new FormLayout("20px:grow, right:default, 5px, fill:default, 20px:grow",
                "default, 5px, default"));
        comboBoxPanel.add(numOrdersLabel, cell.xy(2, 1));
        comboBoxPanel.add(numberOfLegsCB, cell.xy(4, 1));
        // The side combo box always exists, but it is only shown for scaled orders.
        // getOverrideSideValue still reads its selection when it is hidden.
        if (overrideSide) {
            comboBoxPanel.add(orderSideLabel, cell.xy(2, 3));
            comboBoxPanel.add(orderSideTypesCB, cell.xy(4, 3));
        }
        JPanel panel = new JPanel(new FormLayout("10px, fill:pref, 10px",
                "10px, default, 10px, default, 10px, default, 10px"));
        panel.setBorder(ViewUtil.getTitleBorder(""));
        
        panel.add(prompt, cell.xy(2, 2));
        panel.add(comboBoxPanel, cell.xy(2, 4));
        panel.add(displayText, cell.xy(2, 6));
        setLayout(new FormLayout("10px, center:pref:grow, 10px", "10px, top:pref, 10px:grow"));
        
        add(panel, cell.xy(2, 2));
        
        View.changeFontStatic(this, defaultFont);
        addComponentNames();
    }

    /**
     * Sets the names of the combo boxes so they can be looked up by name
     */
    public void addComponentNames() {
        // Fixed names let other code find these combo boxes by name.
        numberOfLegsCB.setName("number.orders.combobox");
        orderSideTypesCB.setName("order.side.combobox");
    }

    public boolean getOverrideSide() {
        return overrideSide;
    }

    public void setOverrideSideValue(int side) {
        String sideString = 
          OEFieldTradeType.getDisplayString(false,false,side);
        // The combo box is not editable, so a display string that is not among the side options
        // leaves the selection unchanged.
        orderSideTypesCB.setSelectedItem(sideString);
    }
    
    public int getOverrideSideValue() {
        String sideString = (String) orderSideTypesCB.getSelectedItem();
        return OEFieldTradeType.getTradeTypeID(sideString);
    }

    /**
     * @return the number of legs selected.
     */
    public int getNumberOfLegs() {
        // Item i of the combo box is the string i+1, so the selected index plus one is the leg
        // count. For example, index 2 ("3") returns 3. With nothing selected the index is -1 and
        // the result is 0.
        return numberOfLegsCB.getSelectedIndex() + 1;
    }

    /**
     * Sets the selected number of legs.
     */
    public void setNumberOfLegs(int numberOfLegs) {
        // A value outside 1..item count (for example 0 or 12) leaves the current selection
        // unchanged. It is still recorded as the starting number below.
        if (numberOfLegs > 0 && numberOfLegs <= numberOfLegsCB.getItemCount()) {
            numberOfLegsCB.setSelectedIndex(numberOfLegs - 1); // -1 because starts at 0
        }
        startingNumberOfLegs = numberOfLegs;
    }

    public static void main(String[] args) {
        try {
            // If this look and feel cannot be loaded, the exception is ignored and the current
            // look and feel stays in place.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        }
        catch (Exception e) {
        }

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                JFrame frame = new JFrame();
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.getContentPane().setLayout(new BorderLayout());
                frame.setVisible(true);
                MultiOrderLegSelectionPanel singleActionCreateDialog = new MultiOrderLegSelectionPanel(1);
                frame.getContentPane().add(singleActionCreateDialog, BorderLayout.CENTER);
                frame.setSize(400, 500);
                frame.setVisible(true);
            }
        });
    }

    /**
     * @return Returns the startingNumberOfLegs.
     */
    public int getStartingNumberOfLegs() {
        return startingNumberOfLegs;
    }

    /**
     * @param startingNumberOfLegs The startingNumberOfLegs to set.
     */
    public void setStartingNumberOfLegs(int startingNumberOfLegs) {
        this.startingNumberOfLegs = startingNumberOfLegs;
    }

}
