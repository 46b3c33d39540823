/*
 * Draws a clickable label on a colored JPanel that acts like a button and fires ActionEvents to
 * its own list of listeners. The panel listens for its own mouse events and records rollover and
 * pressed state. updateColors maps that state, together with the enabled flag, to a background
 * color. A left-button press that is not a popup trigger fires the action at once; doClick fires
 * it directly from code.
 */
package com.rentazo.updater.launcher;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LauncherButton extends JPanel implements MouseListener, MouseMotionListener {

    private Color buttonBgColor = LauncherUtil.BUTTON_BG;
    private Color buttonFgColor = LauncherUtil.BUTTON_FG;
    /**
     * Defaults come from LauncherUtil, and setButtonColors replaces both of these with values
     * derived from the new background.
     */
    private Color buttonRolloverColor = LauncherUtil.BUTTON_ROLLOVER_BG;
    private Color buttonPressedColor = LauncherUtil.BUTTON_PRESSED_BG;
    private boolean isRollover = false;
    private boolean isPressed = false;
    private JLabel buttonTextLabel = new JLabel();
    /**
     * Plain list: adding the same listener twice makes it run twice per action.
     */
    private List<ActionListener> listeners = new ArrayList<ActionListener>();
    private ProductInfo productInfo;

    public LauncherButton() {
        super();
        initComponents();
        addMouseListeners();
    }
    
    public LauncherButton(ProductInfo inProductInfo) {
        this();
        this.productInfo = inProductInfo;
    }

    
    /**
     * Changes only the base color, so the rollover and pressed colors stay as they were.
     */
    public void setButtonBackgroundColor(Color bg){
        this.buttonBgColor = bg;
        updateColors();
    }
    
    public void setButtonColors(Color bg, Color fg){
        this.buttonBgColor = bg;
        this.buttonFgColor = fg;
        // Rollover mixes the background with white at weights 0.85 and 0.15, and pressed mixes the
        // background with itself at 1.0 and 0.3, both through LauncherUtil.blendColor.
        this.buttonRolloverColor = LauncherUtil.blendColor(bg, Color.WHITE, 0.85, 0.15);
        this.buttonPressedColor = LauncherUtil.blendColor(bg, bg, 1.0, 0.3);
        updateColors();
    }

    public ProductInfo getProductInfo() {
        return productInfo;
    }
    
    /**
     * After this call the panel ignores mouse input and doClick notifies nobody, because the
     * listener list is empty.
     */
    public void dispose() {
        listeners.clear();
        removeMouseListeners();
        productInfo = null;
    }

    private void initComponents() {
        buttonTextLabel.setHorizontalAlignment(JLabel.CENTER);
        buttonTextLabel.setForeground(buttonFgColor);

        this.setBackground(buttonBgColor);
        this.setFocusable(false);

        CellConstraints cell = new CellConstraints();
        this.setLayout(new FormLayout("1dlu, fill:default:grow, 1dlu", "2dlu, default, 2dlu"));
        this.add(buttonTextLabel, cell.xy(2, 2));
    }

    public void setText(String inText) {
        buttonTextLabel.setText(inText);
        buttonTextLabel.invalidate(); // to force layout update
        repaint();
    }

    public String getText() {
        return buttonTextLabel.getText();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        buttonTextLabel.setEnabled(enabled);
        // Keeps the label's enabled state in step with the panel, since doAction checks the label
        // rather than the panel.
        this.setBackground(enabled ? buttonBgColor : Color.GRAY);
    }

    @Override
    public void setFont(Font fnt) {
        super.setFont(fnt);
        // JPanel's constructor can call setFont while installing its look and feel, before field
        // initializers run, so the label may still be null here.
        if (buttonTextLabel != null) {
            buttonTextLabel.setFont(fnt);
            buttonTextLabel.invalidate(); // to force layout update
        }
    }

    private void addMouseListeners() {
        this.addMouseListener(this);
        this.addMouseMotionListener(this);
    }

    private void removeMouseListeners() {
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
    }

    public void addActionListener(ActionListener l) {
        listeners.add(l);
    }
    
    public void removeActionListener(ActionListener l) {
        listeners.remove(l);
    }

    private void doAction() {
        if (buttonTextLabel.isEnabled()) {
            ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "LauncherButtonClicked");
            for (ActionListener listener : listeners) {
                listener.actionPerformed(actionEvent);
            }
        }
    }
    
    /**
     * Allows an action to be triggered.  Useful if you want to simulate a button push from a hotkey.
     */
    public void doClick() {
        doAction();
    }

    public void updateColors() {
        buttonTextLabel.setForeground(buttonFgColor);
        // Priority runs from disabled gray to pressed (which only shows while the pointer is over
        // the panel) to rollover to the base color; a press then exit then re-entry shows
        // rollover, because mouseExited clears isPressed.
        if (!isEnabled()) {
            this.setBackground(Color.GRAY);
        } else if (isRollover) {
            if (isPressed) {
                this.setBackground(buttonPressedColor);
            } else {
                this.setBackground(buttonRolloverColor);
            }
        } else {
            this.setBackground(buttonBgColor);
        }
    }

    @Override
    public void mouseEntered(MouseEvent me) {
        isRollover = true;
        updateColors();
    }

    @Override
    public void mouseExited(MouseEvent me) {
        isRollover = false;
        // Clearing isPressed here stops a drag that leaves and comes back from showing the pressed
        // color.
        isPressed = false;
        updateColors();
    }

    @Override
    public void mousePressed(MouseEvent me) {
        isPressed = true;
        updateColors();
        // The action fires on press rather than release, and only for the left button; a press
        // that is a popup trigger fires nothing.
        if (doPopupMenuCheck(me) == false) {
            if (me.getButton() == MouseEvent.BUTTON1) {
                doAction();
            }
        }
    }

    @Override
    public void mouseReleased(MouseEvent me) {
        isPressed = false;
        updateColors();
        // Some platforms raise the popup trigger on release or click instead of press, so those
        // events are checked too.
        doPopupMenuCheck(me);
    }

    @Override
    public void mouseClicked(MouseEvent me) {
        doPopupMenuCheck(me);
    }

    @Override
    public void mouseDragged(MouseEvent me) {
        // not used
    }

    @Override
    public void mouseMoved(MouseEvent me) {
        // not used
    }

    /**
     * Only reports MouseEvent.isPopupTrigger, and no menu is shown here.
     */
    private boolean doPopupMenuCheck(MouseEvent me) {
        if (me.isPopupTrigger() == false) {
            return false;
        }
        
        return true;        
    }
}
