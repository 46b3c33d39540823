/*
 * A form for choosing a name and a slicing type. The combo lists the master user's incomplete
 * slicing descriptions: the liquidity strategy first, then the other defaults, then custom ones.
 * Selecting an entry shows its summary in a read-only text area. After construction and on each
 * key release in the name field, the panel enables the button it was given only when the name is
 * non-empty and a type is selected. The owning dialog reads back the typed name and the selected
 * description.
 */
package com.rentazo.fa.view.plugin.strategy.slicing;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.data.plugin.strategy.slicing.defaultslicings.LiquidityOrderSlicingStrategy;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class OrderSlicingCreatePanel extends JPanel implements ItemListener, KeyListener {
    protected static ResourceHandler theStringBundle = ResourceManager
    .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
                        .getResourceLocationIdentifier()); 
    protected static final String NAME_LABEL = theStringBundle.getString("ACP_NameLabel");
    protected static final String SELECT_TYPE_PROMPT = theStringBundle.getString("OSCP_SelectTypePrompt");
    protected static final Font textFont = FontList.getDefaultFont();
    /**
     * Clears the summary when no description is selected.
     */
    protected static final String EMPTY_STRING = "";

    protected JTextField nameTF;
    protected JComboBox slicingTypeCB;
    protected JTextArea description;
    /**
     * The panel does not own this button; it only enables or disables it. It may be null, in which
     * case adjustButton does nothing.
     */
    protected JButton adjustButton;

    public OrderSlicingCreatePanel(JButton adjustButton) {
        this.adjustButton = adjustButton;
        addComponents();
        // Runs after the components exist because it reads the name field and the combo. The name
        // starts empty, so the button starts disabled.
        adjustButton();
    }

    public void addComponents() {
        JPanel mainPanel = new JPanel(new BorderLayout());

        JPanel selectionPanel = new JPanel(new GridLayout(3, 2, 5, 5));

        JLabel nameLabel = new JLabel(NAME_LABEL);
        nameTF = new NTextField();
        // Button state is re-evaluated only on key release, so text set without key events does
        // not update it.
        nameTF.addKeyListener(this);

        JLabel selectPrompt = new JLabel(SELECT_TYPE_PROMPT);
        nameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        selectPrompt.setHorizontalAlignment(SwingConstants.RIGHT);
        slicingTypeCB = new JComboBox();
        addOrderSlicings(slicingTypeCB);
        // Selects the first entry, which is the liquidity slicing when one is present.
        slicingTypeCB.setSelectedIndex(0);

        selectionPanel.add(nameLabel);
        selectionPanel.add(nameTF);
        selectionPanel.add(selectPrompt);
        selectionPanel.add(slicingTypeCB);
        // The listener is added after the items are filled in and the first one is selected, so
        // filling the combo fires no summary updates. The summary is set explicitly at the end of
        // this method instead.
        slicingTypeCB.addItemListener(this);

        JPanel descriptionPanel = new JPanel(new BorderLayout());

        description = new JTextArea();
        description.setEditable(false);
        description.setWrapStyleWord(true);
        description.setLineWrap(true);
        // Giving the text area the panel's background makes the summary read like a label rather
        // than an input.
        description.setBackground(mainPanel.getBackground());
        description.setFont(textFont);
        descriptionPanel.add(description, BorderLayout.CENTER);
        descriptionPanel.add(Box.createVerticalStrut(15), BorderLayout.NORTH);

        mainPanel.add(selectionPanel, BorderLayout.NORTH);
        mainPanel.add(descriptionPanel, BorderLayout.CENTER);

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(Box.createHorizontalStrut(50), BorderLayout.WEST);
        add(Box.createHorizontalStrut(50), BorderLayout.EAST);
        add(Box.createVerticalStrut(20), BorderLayout.NORTH);

        setCurrentOrderSlicingSummary();
    }

    /**
     * For example, defaults [A, Liquidity, B] and custom [C] give the combo order Liquidity, A, B,
     * C. If several defaults match, only the last match is moved to the front.
     */
    protected void addOrderSlicings(JComboBox orderSlicingComboBox) {
        NeoPluginNamedList defaultOrderSlicingNamedList = NeoPluginNamedListCollection
                .getDefaultIncompleteOrderSlicingsList(UserData.getMasterUser());
        Iterator i = defaultOrderSlicingNamedList.iterator();

        // the liquidity slicing is listed first
        Object[] orderSlicings = defaultOrderSlicingNamedList.toArray();
        int liquidityIndex = -1;
        for (int j = 0; j < orderSlicings.length; j++) {
            // The exact class is compared, so subclasses of the liquidity strategy keep their
            // normal position.
            if (((NeoPluginDescription) orderSlicings[j]).getPlugin(OrderSlicingStrategy.class).getClass() == 
                LiquidityOrderSlicingStrategy.class) {
                liquidityIndex = j;
            }
        }

        if (liquidityIndex != -1) {
            orderSlicingComboBox.addItem(orderSlicings[liquidityIndex]);
        }

        for (int j = 0; j < orderSlicings.length; j++) {
            if (j != liquidityIndex) {
                orderSlicingComboBox.addItem(orderSlicings[j]);
            }
        }

        NeoPluginNamedList customOrderSlicingNamedList = NeoPluginNamedListCollection
                .getCustomIncompleteOrderSlicingsList(UserData.getMasterUser());
        i = customOrderSlicingNamedList.iterator();
        while (i.hasNext()) {
            NeoPluginDescription orderSlicingDescription = (NeoPluginDescription) i.next();
            orderSlicingComboBox.addItem(orderSlicingDescription);
        }
    }

    public NeoPluginDescription getSelectedOrderSlicingDescription() {
        return (NeoPluginDescription) slicingTypeCB.getSelectedItem();
    }

    /**
     * Runs for both deselect and select events; each run reads the current selection, so both give
     * the same text.
     */
    public void itemStateChanged(ItemEvent e) {
        setCurrentOrderSlicingSummary();
    }

    public void setCurrentOrderSlicingSummary() {
        NeoPluginDescription orderSlicingDescription = (NeoPluginDescription) slicingTypeCB.getSelectedItem();

        if (orderSlicingDescription != null) {
            description.setText(orderSlicingDescription.getSummary());
        } else {
            description.setText(EMPTY_STRING);
        }
    }

    public String getSelectedName() {
        return nameTF.getText();
    }

    /**
     * For example, with name "Fast" and a type selected the button is enabled; with an empty name,
     * or no selection, it is disabled.
     */
    protected void adjustButton() {
        if (adjustButton != null) {
            boolean enabled = true;

            // check for all the error cases...
            if (nameTF == null || nameTF.getText().length() == 0) {
                enabled = false;
            }

            if (getSelectedOrderSlicingDescription() == null) {
                enabled = false;
            }

            adjustButton.setEnabled(enabled);
        }
    }

    public JButton getOkButton() {
        return adjustButton;
    }

    /**
     * A new target button is not re-evaluated until the next key release in the name field.
     */
    public void setOkButton(JButton okButton) {
        this.adjustButton = okButton;
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
        adjustButton();
    }
}
