/*
 * Document-modal dialog for choosing a shape. It shows a JavaFX tile pane with one toggle button
 * for each id in SVGShapes.ORDER_SHAPES, in that order, embedded in a JFXPanel. OK writes the
 * selected button's id into the caller's SimpleIntegerProperty, and Cancel leaves the property
 * alone. init ends by making the dialog visible, so constructing it is enough to show it.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javafx.application.Platform;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Orientation;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.TilePane;
import javafx.scene.shape.SVGPath;

import javax.swing.JPanel;

public class NodeShapeDialog extends NDialog
{       
    private static final String TITLE = "Node Selection";
    
    private static final String SVG_PATH_ID = "SvgPathId";
    
    /**
     * One group is shared by every shape button, so at most one shape is selected; getShapeId
     * reads the selection from it.
     */
    private final ToggleGroup group = new ToggleGroup();
    
    /**
     * Property owned by the caller; it is written only when OK is pressed with a shape selected.
     */
    private SimpleIntegerProperty shapeId;
    
    private Container parent;
    
    public NodeShapeDialog( Container parent, SimpleIntegerProperty shapeId)
    {
        super(parent, TITLE, Dialog.ModalityType.DOCUMENT_MODAL);    
        
        this.parent = parent;
        
        this.shapeId = shapeId;
        
        init();
    }
    
    /**
     * Visibility is set last, so the FX panel and the button row are in place before the dialog
     * appears.
     */
    private void init()
    {
        setResizable(true);
        
        setSize(400, 300);
        
        setLocationRelativeTo(parent);
        
        getContentPane().setLayout(new BorderLayout());
        
        getContentPane().add(new FXPanel(), BorderLayout.CENTER);
        
        JPanel buttonPanel = createOkCancelButtonPanel(new OKButtonActionListener(), new CancelButtonActionListener()); 
        
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        setVisible(true);        
    }
    
    /**
     * The scene is built inside Platform.runLater because JavaFX nodes must be created and
     * attached on the JavaFX application thread. Until that runs, the panel has no scene.
     */
    class FXPanel extends JFXPanel {
        public FXPanel() {
            Platform.runLater(() -> {
                
                ScrollPane scrollPane = new ScrollPane(new ShapesPanel());
                
                Scene scene = new Scene(scrollPane);
                
                setScene(scene);
            });
        }
    }
    
    /**
     * With nothing selected, getShapeId returns null and the property keeps its old value. The
     * dialog closes in both cases.
     */
    class OKButtonActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            Integer id = getShapeId();
            
            if (id != null)
            {
                shapeId.set(id);
            }
            
            dispose();    
        }    
    } 
    
    class CancelButtonActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            dispose();
        }
    }   
        
    /**
     * Tiles run horizontally with 5-pixel gaps and a preferred width of seven columns. Each button
     * is fixed at 25 by 25 and is drawn in its SVG shape. The shape id is stored in the button's
     * properties under SVG_PATH_ID, so the selected toggle can be mapped back to its id without a
     * separate list.
     */
    class ShapesPanel extends TilePane
    {
        public ShapesPanel()
        {
            super(Orientation.HORIZONTAL, 5, 5);
            
            setPrefColumns(7);
            
            getStylesheets().setAll("com/rentazo/fa/view/chartfx/css/imageselection.css");
            
            for (Integer shapeId :  SVGShapes.ORDER_SHAPES)
            {
                ToggleButton toggleButton = new ToggleButton();
                toggleButton.setToggleGroup(group);
                String path = SVGShapes.getShapeById(shapeId);
                SVGPath svg = new SVGPath();
                svg.setContent(path);
                toggleButton.getProperties().put(SVG_PATH_ID, shapeId);
                toggleButton.setShape(svg);
                       
                toggleButton.setMinWidth(25);
                toggleButton.setMinHeight(25);
                toggleButton.setPrefWidth(25);
                toggleButton.setPrefHeight(25);
                
                getChildren().add(toggleButton);
            }
        }
    }

    /**
     * Returns the id stored on the selected button, or null when no button is selected.
     */
    public Integer getShapeId()
    {
        Toggle toggle = group.getSelectedToggle();
           
        if ( toggle instanceof ToggleButton )
        {
            ToggleButton button = (ToggleButton)toggle;
            
            Object prop = button.getProperties().get(SVG_PATH_ID);
            
            if ( prop != null && prop instanceof Integer )
            {
                return (Integer)prop;
            }
        }
        
        return null;
    }
}
