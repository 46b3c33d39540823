/*
 * A small icon button that opens the quantity calculator dialog for its listener. Its height
 * matches a text field measured in the same font, while its width stays fixed. The icon is
 * rescaled whenever the font or the button's size changes. A master user feature flag keeps it
 * disabled whatever setEnabled is given. A click opens the dialog on the nearest Dialog at or
 * above the parent, or else on the parent, until dispose clears the listener.
 */
package com.rentazo.fa.view.oe.calculator;

import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JTextField;

public class QuantityCalculatorButton extends JButton implements ActionListener {
    private static String folder = Util.getImageResourceFolder();
    /**
     * Loaded once per class; initScaledImages only checks it for null before loading a copy for
     * each button.
     */
    private static Icon origImageIcon = null;

    /**
     * -1 means no icon size has been set yet; otherwise it holds the last height given to the
     * icon.
     */
    private int imageHeight = -1;

    
    private static final int DEFAULT_IMAGE_WIDTH = 12;
    private static final int DEFAULT_IMAGE_HEIGHT = 25;
    private int insetsTB = 1;
    private int insetsLR = 1;
    
    private Icon baseImageIcon;
    private QuantityCalculatorListener listener;
    
    /**
     * Never shown; it is only measured for the height a text field with this button's font would
     * have.
     */
    private JTextField sizingField = new JTextField ("ABC");
    private Container parent;

    static {
        try {
            origImageIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gcalc.svg", 20);
            ((SVGIcon) origImageIcon).setPreferredSize(new Dimension(ScaleUtil.deriveSize(20), ScaleUtil.deriveSize(28)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public QuantityCalculatorButton(Container parent, QuantityCalculatorListener listener) {
        super();
        this.parent = parent;
        setName("button.quantity.calculator");
        setToolTipText("Quantity Calculator");
        setFocusable(false);
        setContentAreaFilled(false);
        NSwingUtils.setMargin(this, new Insets(0,0,0,0));
        // Nimbus gets two pixels of empty border above and below the icon and other looks get
        // none; left and right are one pixel in both cases.
        if (LAFSettings.isNimbusLookAndFeel()) {
        	insetsTB = 2;
        	insetsLR = 1;
        } else {
        	insetsTB = 0;
        	insetsLR = 1;
        }
    	setBorder(BorderFactory.createEmptyBorder(insetsTB, insetsLR, insetsTB, insetsLR));
        setBorderPainted(false);

        initScaledImages();
        addActionListener(this);
        this.listener = listener;
        
        // Resizing can make the button taller than the text field's preferred height, and
        // initScaledImages then grows the icon to fill it.
        addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				initScaledImages();
			}
		});
    }


    public void dispose() {
    	parent = null;
    	listener = null;
    }
    
	public void setFont(Font font) {
		super.setFont(font);
		// sizingField is still null for calls made while the JButton constructor runs, because
		// field initializers run only after super() returns.
		if (sizingField != null) {
			sizingField.setFont(font);
			initScaledImages();
		}
	}	

	public Dimension getPreferredSize() {
		Dimension pref = super.getPreferredSize();

		if (sizingField != null) {
			Dimension sizingPref = sizingField.getPreferredSize();

			pref.height = sizingPref.height;
		}
		
		
		// Width ignores the icon and text: 12 plus both side insets, which is 14 because insetsLR
		// is 1 in every look.
		pref.width = DEFAULT_IMAGE_WIDTH + insetsLR + insetsLR;

		return pref;
	}
	
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}    
	
	private void initScaledImages() {

        try {
            int h = DEFAULT_IMAGE_HEIGHT;
    		
            if (sizingField != null) {
    			Dimension sizingPref = sizingField.getPreferredSize();
    			
    			int prefImageH = sizingPref.height;
    			
            	Dimension  dim = getSize();
            	if (dim.height > prefImageH)
            		prefImageH = dim.height;
            	
            	// Example: a text field preferred height of 22, a button not yet laid out (height
            	// 0) and Nimbus give 22 - 2 - 2 = 18.
            	h =  prefImageH - (insetsTB+insetsTB);
    		}
    		
    		
            if (imageHeight == -1 || imageHeight != h) {
                imageHeight = h;
                int w = DEFAULT_IMAGE_WIDTH;
                if (origImageIcon != null) {
                    // Each button loads its own copy of the icon, so the size set below applies
                    // only to this button.
                    if (baseImageIcon == null) {
                        baseImageIcon = ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/images/SVG/gcalc.svg", 20);
                    }

                    if (baseImageIcon instanceof SVGIcon) {
                        ((SVGIcon)baseImageIcon).setPreferredSize(new Dimension(w, h));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The icons are reapplied on every call, even when the height is unchanged; with no icon
        // the button shows the letter C.
        if (baseImageIcon != null) {
            setDisabledIcon(baseImageIcon);
            setIcon(baseImageIcon);
        }
        else {
        	setText("C");
        }
    }
	

    
    
    public void setEnabled(boolean isEnabled) {
        if (UserData.getMasterUser().isFeatureEnabled(56)) {
        	isEnabled = false;
        }
    	super.setEnabled(isEnabled);
    }


    /**
     * Reflects both the feature flag and the value passed to setEnabled.
     */
    public boolean isEnabled() {
        // Checking the flag here as well makes the button report disabled as soon as the flag is
        // on, even if setEnabled was last called with true.
        return super.isEnabled() && !UserData.getMasterUser().isFeatureEnabled(56);
    }

    public void actionPerformed(ActionEvent e) {
        if (listener != null) {
            Container p = parent;
            
            // Open the dialog on the nearest enclosing Dialog, if there is one
            while (p != null) {
            	if (p instanceof Dialog) {            		
            		break;
            	}
            	p = p.getParent();
        		if (p != null  && p instanceof Dialog) {   
        			new QuantityCalculatorDialog(p, listener);
					return;
        		}
            }
            
            new QuantityCalculatorDialog(parent, listener);
        }
    }
}
