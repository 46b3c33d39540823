/*
 * Builds a one-row panel of spread inputs: two multiplier number fields, two read-only symbol
 * fields and an operator combo box, with a thin etched strip above them. Captions come from a
 * shared resource bundle read when the class initialises. The input fields are protected members,
 * so code in the package or in subclasses can read and set them, and cleanup disposes both symbol
 * fields.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.autocomplete.AlertAutoCompleteComboBox;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

/*
 * An instance of Spread toolbar.
 */

public class SpreadToolBar extends JPanel{

    // internationalization stuff.  Has some discrepancies between the naming of the variables and the property names in the
    // resource bundles.
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	/**
	 * These captions are read once at class initialisation, so later changes to the bundle or
	 * locale do not reach them.
	 */
	protected static final String MULTIPLIER1_STRING = theStringBundle.getString("STB_Multiplier");
	protected static final String MULTIPLIER2_STRING = theStringBundle.getString("STB_Multiplier2");
	protected static final String MATH_STRING = theStringBundle.getString("STB_Math");
	protected static final String SYMBOL_STRING = theStringBundle.getString("Symbol_lbl");
	protected static final String SYMBOL2_STRING = theStringBundle.getString("CPF_Symbol2_lbl");
    
	/**
	 * The first choice is a single space, placed before the five operators.
	 */
	public static final String[] mathList = new String[] { " ", "+", "-", "*", "/", "%" };


	protected static Font buttonFont = FontList.getMasterList().getFont("Button");

    protected SymbolTextField symTF1;
    protected SymbolTextField symTF2;
    protected AlertAutoCompleteComboBox mathComboBox;
    protected NumberField multiplier1NF,multiplier2NF;

    public SpreadToolBar(){
        addComponents();
    }
    
    public void addComponents(){
        JPanel mainPanel = new JPanel();            // create the main panel to hold all the subPanels
        
        BoxLayout xBoxLayout = new BoxLayout(mainPanel, BoxLayout.X_AXIS);
        mainPanel.setLayout(xBoxLayout);
        
        JLabel multiplier2Label = new JLabel(MULTIPLIER2_STRING);
        multiplier2Label.setFont(buttonFont);
        
        multiplier2NF = new NumberField();
        multiplier2NF.setFont(buttonFont);

        // The width is forced to 30 while the field's natural height is kept. The same size is set
        // as minimum, maximum and preferred on both multiplier fields, so BoxLayout cannot stretch
        // or shrink them.
        Dimension dim = multiplier2NF.getPreferredSize();
        dim.width = 30;
        multiplier2NF.setMinimumSize(dim);
        multiplier2NF.setMaximumSize(dim);
        multiplier2NF.setPreferredSize(dim);
        
        JLabel multiplier1Label = new JLabel(MULTIPLIER1_STRING);
        multiplier1Label.setFont(buttonFont);
        
        multiplier1NF = new NumberField();
        multiplier1NF.setFont(buttonFont);
        multiplier1NF.setMinimumSize(dim);
        multiplier1NF.setMaximumSize(dim);
        multiplier1NF.setPreferredSize(dim);

        JLabel symbol1Label = new JLabel(SYMBOL_STRING);
        symbol1Label.setFont(buttonFont);
 
        symTF1 = new SymbolTextField();
        symTF1.setFont(buttonFont);
        // Both symbol fields are read-only here, so users cannot type into them.
        symTF1.setEditable(false);
        
        JLabel symbol2Label = new JLabel(SYMBOL2_STRING);
        symbol2Label.setFont(buttonFont);        

        symTF2 = new SymbolTextField();
        symTF2.setFont(buttonFont);
        symTF2.setEditable(false);
        
        JLabel mathLabel = new JLabel(MATH_STRING);
        mathLabel.setFont(buttonFont);
        
        mathComboBox = new AlertAutoCompleteComboBox(mathList);
        mathComboBox.setFont(buttonFont);

        // The order of adds sets the left-to-right order: the second multiplier and second symbol
        // come first, then the operator, then the first symbol and first multiplier.
        mainPanel.add(multiplier2Label);
        mainPanel.add(multiplier2NF);

        mainPanel.add(symbol2Label);
        mainPanel.add(symTF2);
        
        
        mainPanel.add(mathLabel);
        mainPanel.add(mathComboBox);
        mainPanel.add(symbol1Label);
        mainPanel.add(symTF1);
        mainPanel.add(multiplier1Label);
        mainPanel.add(multiplier1NF);

        JPanel mainParentPanel = NPanel.createHCenteredPanel(mainPanel);
        JPanel borderpanel = new JPanel();
        borderpanel.setBorder(new EtchedBorder());

        // Keeping the maximum width but setting a height of 2 turns the bordered panel into a thin
        // separator line.
        Dimension borderDim = borderpanel.getMaximumSize();
        borderDim.height = 2;
        
        borderpanel.setMaximumSize(borderDim);
        borderpanel.setMinimumSize(borderDim);
        borderpanel.setPreferredSize(borderDim);

        // The separator sits at the top and the centred controls fill the rest.
        this.setLayout(new BorderLayout());
        this.add(borderpanel,BorderLayout.NORTH);
        this.add(mainParentPanel,BorderLayout.CENTER);
    }
    
    public void cleanup(){
        symTF1.dispose();
        symTF2.dispose();
    }
    
    /**
     * Stand-alone preview: a failing look-and-feel switch is ignored so the default look is used,
     * and the toolbar is shown at the top of a 400 by 500 frame.
     */
    public static void main(String[] args){
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
         } catch (Exception e) {
        }

        JFrame frame = new JFrame();
        SpreadToolBar spreadToolBar = new SpreadToolBar();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(spreadToolBar,BorderLayout.NORTH);
        frame.setSize(400,500);
        frame.setVisible(true);
    }
    
}
