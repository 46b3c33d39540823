/*
 * Lets the user edit two fonts, one for the graph and one for properties, through a single
 * NFontPane that is swapped when the radio buttons change. Only the font on display lives in the
 * pane; the other waits in its field. On each switch the pane's selection is saved into the field
 * of the font being left, and a new pane is built from the font being shown. Getters read the pane
 * for the active font and the field otherwise.
 */
package com.rentazo.fa.view.algoGenetics;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class AGFontPane extends View {

    //L10N - get language bundles for messages and resources for this algo genetics font pane
    protected final static ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
	//L10N - get language bundles for each name field for this algo genetics font pane
	private static final String GRAPH_FONT_STRING = stringBundle.getString("AGFP_GraphFontString");
	private static final String PROPERTIES_FONT_STRING = stringBundle.getString("AGFP_PropertiesFontString");

    private JPanel mainPanel;
    private JRadioButton graphRB, propertiesRB;
    private Font graphFont, propertiesFont;
    private NFontPane fontPane;
	
    /**
     * Record which font the pane holds, so clicking the already selected button again does not
     * rebuild the pane from the stored field and throw away unsaved choices.
     */
    private boolean graphRBSelected = true;
    private boolean propertiesRBSelected = false;

	public AGFontPane(Font graphFont, Font propertiesFont) {
        setupPanels(graphFont, propertiesFont);
	}

    /**
     * Builds the layout with the graph font shown first; the radio panel sits north and the font
     * pane fills the centre.
     */
    protected void setupPanels(Font graphFont, Font propertiesFont) {
        this.graphFont = graphFont;
        this.propertiesFont = propertiesFont;

        fontPane = new NFontPane(graphFont);
        mainPanel = new JPanel(new BorderLayout(10, 10));

        setLayout(new BorderLayout());

        add(mainPanel, BorderLayout.CENTER);
        JPanel radioButtonPanel = new JPanel();

        radioButtonPanel.setLayout(new BoxLayout(radioButtonPanel, BoxLayout.X_AXIS));
        graphRB = new JRadioButton(GRAPH_FONT_STRING);
        graphRB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                if(graphRB.isSelected()) {
                    if(!graphRBSelected) {
                        graphRBSelected = true;
                        if(propertiesRBSelected) {
                            // Keep the user's edits to the properties font before the pane holding
                            // them is discarded.
                            AGFontPane.this.propertiesFont = fontPane.getSelectedFont();
                            propertiesRBSelected = false;
                        }
                        
                        // The pane is replaced rather than updated, and revalidate makes the
                        // layout pick up the new child.
                        mainPanel.remove(fontPane);
                        fontPane = new NFontPane(AGFontPane.this.graphFont);
                        mainPanel.add(fontPane, BorderLayout.CENTER);
                        mainPanel.revalidate();
                    }
                }
            }
        });
        propertiesRB = new JRadioButton(PROPERTIES_FONT_STRING);
        propertiesRB.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent actionEvent) {
                if(propertiesRB.isSelected()) {
                    if(!propertiesRBSelected) {
                        propertiesRBSelected = true;
                        if(graphRBSelected) {
                            // Keep the user's edits to the graph font before the pane holding them
                            // is discarded.
                            AGFontPane.this.graphFont = fontPane.getSelectedFont();
                            graphRBSelected = false;
                        }                       
                        mainPanel.remove(fontPane);
                        fontPane = new NFontPane(AGFontPane.this.propertiesFont);
                        mainPanel.add(fontPane, BorderLayout.CENTER);
                        mainPanel.revalidate();
                    }

                }
            }
        });
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(graphRB);
        buttonGroup.add(propertiesRB);

        // Start on the graph button to match the initial flags and the pane built from graphFont;
        // setSelected fires no action event, so no swap runs here.
        graphRB.setSelected(true);
        radioButtonPanel.add(Box.createHorizontalStrut(10));
        radioButtonPanel.add(graphRB);
        radioButtonPanel.add(Box.createHorizontalStrut(10));
        radioButtonPanel.add(propertiesRB);
        radioButtonPanel.add(Box.createHorizontalStrut(10));        

        mainPanel.add(radioButtonPanel, BorderLayout.NORTH);
        mainPanel.add(fontPane, BorderLayout.CENTER);
    }

    public Font getGraphFont() {
        // While the graph font is on display its latest value is only in the pane, so copy it back
        // before returning.
        if(graphRB.isSelected()) {
            graphFont = fontPane.getSelectedFont();
        }
        return graphFont;
    }

    public void setGraphFont(Font graphFont) {
        this.graphFont = graphFont;
        // Rebuild the pane only when this font is on display; otherwise the value waits in the
        // field until the user switches to it.
        if(graphRB.isSelected()) {
            displayFont();
        }
    }

    public Font getPropertiesFont() {
        if(propertiesRB.isSelected()) {
            propertiesFont = fontPane.getSelectedFont();
        }
        return propertiesFont;
    }

    public void setPropertiesFont(Font propertiesFont) {
        this.propertiesFont = propertiesFont;
        if(propertiesRB.isSelected()) {
            displayFont();
        }
    }

    /**
     * Rebuilds the pane from whichever stored font matches the selected radio button, replacing
     * any unsaved edits in the old pane.
     */
    private void displayFont() {
        mainPanel.remove(fontPane);
        Font font = graphFont;
        if(propertiesRB.isSelected()) {
            font = propertiesFont;
        }
        fontPane = new NFontPane(font);
        mainPanel.add(fontPane, BorderLayout.CENTER);
        revalidate();
    }
}
