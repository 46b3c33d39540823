/*
 * A transparent panel that wraps a single checkbox labeled with the held text. The checkbox's
 * selected state is the held flag exposed through isHeld and setHeld, and its enabled state is
 * exposed through setEnabled and isEnabled. Visibility is gated by the master user's feature 74,
 * so the panel stays hidden while that feature is off, whatever visibility a caller asks for. init
 * must run first, because every accessor reads the checkbox it creates.
 */
package com.rentazo.fa.view.action;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NPanel;
import com.rentazo.resources.ResourceHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

/**
 * Panel wrapping a "held" JCheckBox
 */
@SuppressWarnings("serial")
public class HeldCheckBox extends NPanel {
	private static final ResourceHandler resources = Resource
			.getResource(IdeaLinkBundle.class);
	
	private static final String LABEL_HELD = resources.getResourceString("held.string.held");
	private static final String LABEL_HOLD = resources.getResourceString("held.string.hold");
	
    private JCheckBox checkbox;
    private Color defaultFG = Color.BLACK;
    private Color disabledHeldFG= new Color(128, 64, 64); // a shade darker than red
    
    public HeldCheckBox() {
        // init has to come first, since updateState reads the checkbox that init creates.
        init();
        updateState();

        // Margins are 0 so that alignment can be controlled by the layout manager
        checkbox.setMargin(new Insets(0, 0, 0, 0));
        // This call goes through the overridden setVisible, so the panel can still end up hidden
        // here.
        setVisible(true);

        checkbox.setName("checkbox.held");
    }

    /**
     * This override also runs from the constructor, so UserData.getMasterUser must already return
     * a user by the time the panel is built.
     */
    public void setVisible(boolean bVisible) {
    	DataSource masterUser = UserData.getMasterUser();
    	if (!masterUser.isFeatureEnabled(74)) {
    		// hide the panel when the held feature is not enabled for the user
    		super.setVisible(false);
    	} else {
    		super.setVisible(bVisible);
    	}
    }

	public void dispose() { }

    /**
     * Enabling is applied to the inner checkbox, not to the panel, and isEnabled reads it back
     * from the checkbox.
     */
    public void setEnabled(boolean flag) {
        checkbox.setEnabled(flag);
        updateState();
    }

    public boolean isEnabled() {
        return checkbox.isEnabled();
    }

    private void init() {
        setOpaque(false);
        checkbox = new JCheckBox(LABEL_HELD);
        checkbox.setOpaque(false);
        checkbox.setIconTextGap(3);
        
        // Set the layout so that the layout manager behaves properly
        Dimension dim = checkbox.getPreferredSize();
        // The column minimum is 5px wider than the checkbox's preferred width, or the default
        // width if that is larger. For example, a preferred width of 60 gives
        // "left:[65px,default]:grow".
        int minWidth = dim.width + 5;
        setLayout(new FormLayout("left:[" + minWidth + "px,default]:grow", "center:default:grow"));

        CellConstraints cc = new CellConstraints();
        add(checkbox, cc.xy(1, 1));

        checkbox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateState();
            }
        });
        // This captures the look-and-feel foreground once the checkbox exists, replacing the
        // initial BLACK.
        defaultFG = checkbox.getForeground();
    }

    public JCheckBox getCheckbox() {
        return checkbox;
    }
    
    public String getLabel() {
    	return checkbox.getText();
    }

    private void updateState() {
        if (checkbox.isEnabled() || checkbox.isSelected()) {
        }
    }

    public boolean isHeld() {
    	return checkbox.isSelected();
    }

    public void setHeld(boolean held) {
        checkbox.setSelected(held);
        updateState();
    }

    public void setDefaultForeground(Color color) {
    }

    /** Set whether to paint the checkbox focused when it has the focus. */
    public void setFocusPainted(boolean bFocusPainted) {
        checkbox.setFocusPainted(bFocusPainted);
    }
}
