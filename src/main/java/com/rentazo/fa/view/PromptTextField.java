/*
 * Text field that paints a grey prompt, centred horizontally, whenever its text is empty. Unlike
 * PromptComboBox, it draws the prompt whether or not the field has focus. It listens to its own
 * focus changes only to repaint.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.geom.Rectangle2D;

import javax.swing.text.Document;

public class PromptTextField extends NTextField implements FocusListener {

    private static final long serialVersionUID = -731828298768731282L;
    protected final String prompt;
    
    public PromptTextField(String prompt){
        super();
        this.prompt = prompt;
        addFocusListener(this);
    }

    public PromptTextField(String text, String prompt){
        super(text);
        this.prompt = prompt;
        addFocusListener(this);
    }

    public PromptTextField(String text, int columns, String prompt){
        super(text, columns);
        this.prompt = prompt;
        addFocusListener(this);
    }

    public PromptTextField(Document doc, String text, int columns, String prompt){
        super(doc, text, columns);
        this.prompt = prompt;
        addFocusListener(this);
    }

    public PromptTextField( int columns, String prompt){
        super(columns);
        this.prompt = prompt;
        addFocusListener(this);
    }

    @Override
    public void paint(Graphics g){
        super.paint(g);
        String enteredString = this.getText();

        if ((enteredString == null || enteredString.length() <= 0)){
            Font currentFont = this.getFont();
            FontMetrics metrics = getFontMetrics(currentFont);
            int stringHeight = metrics.getHeight();
            // Width of the prompt in this graphics context, used to centre it.
            Rectangle2D stringRect = metrics.getStringBounds(prompt, g);
            g.setColor(LAFSettings.getDisabledTextFgColor());
            int height = this.getHeight();
            // Baseline at mid-height plus half the font height, minus 2.
            int yPos = (height/2 + stringHeight/2)-2;
            int width = this.getWidth();
            // A 200-pixel field and an 80-pixel prompt give 100 - 40 = 60 as the left edge; a
            // prompt wider than the field gets a negative x and starts left of the edge.
            int xPos = (width/2 - ((int )stringRect.getWidth())/2);
            g.drawString(prompt, xPos, yPos);
            
        }
    }

    @Override
    public void focusGained(FocusEvent e) {
        repaint();
    }

    @Override
    public void focusLost(FocusEvent e) {
        repaint();
    }

}
