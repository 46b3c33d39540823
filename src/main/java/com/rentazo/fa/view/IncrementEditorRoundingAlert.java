/*
 * Pops up a small red, undecorated, always-on-top window next to an editor to say a value was
 * rounded, then fades its text and disposes the window. The constructors choose the anchor
 * component, the message (defaulting by editor type) and the screen offset from the anchor;
 * showRoundedAlertPopup builds and places the window, and the inner FadeOutLabel drives the fade
 * with a Swing timer. initFXAlert holds a JavaFX form of the same fading alert for a JFXPanel.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.event.ActionListener;
import java.util.Objects;

import javafx.animation.FadeTransition;
import javafx.embed.swing.JFXPanel;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.util.Duration;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class IncrementEditorRoundingAlert{
    /**
     * Used when no message is given and no editor type picks one.
     */
    private String alertMessage = "Rounded";
    private JComponent parent;
    /**
     * Pixel offset from the anchor's top-left corner on screen: by default 10 right and 20 up,
     * just above the editor.
     */
    private int translatedPositionX = 10, translatedPositionY = -20;

    public IncrementEditorRoundingAlert (JTextField field, String alertMessage)
    {
        parent = field;
        if(alertMessage != null)
        {
            this.alertMessage = alertMessage;
        }
    }

    public IncrementEditorRoundingAlert (JSpinner nSpinner)
    {
        this(nSpinner, null);
    }

    public IncrementEditorRoundingAlert (JSpinner nSpinner, String alertMessage)
    {
        parent = nSpinner;
        if(alertMessage != null)
        {
            this.alertMessage = alertMessage;
        }
        else
        {
            // Without an explicit message the text depends on the spinner subclass; other spinners
            // keep "Rounded".
            if(nSpinner instanceof SizeIncrementEditor)
            {
                this.alertMessage = "Size Rounded to next Round Lot Quantity";
            }
            else if(nSpinner instanceof PriceIncrementEditor)
            {

                this.alertMessage = "Price Rounded to next Tick Increment Price";
            }
        }
    }
    public IncrementEditorRoundingAlert (INCAIncrementEditor incaIncrementEditor)
    {
        parent = incaIncrementEditor;
        alertMessage = "Size Rounded to next Round Lot Quantity";
    }


    /**
     * Takes the message as given, with no fallback, plus custom offsets.
     */
    public IncrementEditorRoundingAlert (NumberSpinner nSpinner, String alertMessage, int x, int y)
    {

        parent = nSpinner;
        this.alertMessage = alertMessage;
        translatedPositionX = x;
        translatedPositionY = y;
    }

    public void showRoundedAlertPopup()
    {

        JFrame frame = new JFrame();

        frame.setUndecorated(true);
        frame.add(new FadeOutLabel(frame));
        frame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );

        // Non-focusable so the popup does not take keyboard focus from the editor.
        frame.setFocusableWindowState(false);
        // Sizes the window to the label's preferred size.
        frame.pack();


        Point locationForAlert = new Point(0,0);
        try
        {
            // getLocationOnScreen throws when the anchor is not showing; the popup then appears at
            // the screen origin (0,0).
            locationForAlert = parent.getLocationOnScreen();
            locationForAlert.translate(translatedPositionX, translatedPositionY);
        }
        catch(IllegalComponentStateException icse)
        {
            // parent must be showing on screen to get its location
            StringOut.println("Could not place rounding alert relative to parent since parent is not visible.");
        }
        frame.setAlwaysOnTop(true);

        frame.setLocation(locationForAlert);
        frame.setVisible( true );
    }

    /**
     * Fades a red JavaFX pane from opaque to transparent over 3000 ms, then disposes the frame;
     * frame changes are posted with invokeLater because the sizing and the fade's finish handler
     * run outside the Swing thread.
     */
    private void initFXAlert(JFXPanel fxPanel, JFrame frame) 
    {
            BorderPane fxPane = new BorderPane();
            
            Label alertLabel = new Label(alertMessage);           	            
            alertLabel.setPadding(new Insets(2,5,2,5));
            alertLabel.setStyle("-fx-background-color: #ff0000;");
            fxPane.setPadding(new Insets(0,5,0,5)); 
            fxPane.setStyle("-fx-background-color: #ff0000;");
            fxPane.setCenter(alertLabel);
            Scene scene = new Scene(fxPane, 260.0d, 20.0d);                            
            scene.getRoot().autosize();

            fxPanel.setScene(scene);
            // The frame is sized to the scene, created at 260 by 20.
            int sceneWidth = (int)scene.getWidth();
            int sceneHeight = (int)scene.getHeight();
            SwingUtilities.invokeLater(() -> { frame.setSize(sceneWidth, sceneHeight); });

            FadeTransition ft = new FadeTransition(Duration.millis(3000), fxPane);
            ft.setFromValue(1.0);
            ft.setToValue(0.0);            
            ft.play();
            ft.setOnFinished(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    SwingUtilities.invokeLater(() -> {
                    frame.dispose();
                    });
                }
            });       
    }
    
	


    class FadeOutLabel extends JLabel implements ActionListener
    {
        /**
         * 40 ms ticks with alpha falling 0.01 each: about 100 ticks, roughly four seconds from
         * opaque to gone.
         */
        private Timer timer  = new Timer( 40, this );
        private float alpha  = 1.0f;
        JFrame immediateParent;

        public FadeOutLabel (JFrame parent)
        {
            immediateParent = Objects.requireNonNull(parent);
            
            setText( alertMessage );
            setBorder( new EmptyBorder( 2, 5, 2, 5 ) );

            Font currentFont = getFont();
            setFont( new Font( currentFont.getFontName(),  Font.BOLD  , currentFont.getSize() ) );
            setBackground( Color.RED );
            setOpaque( true );


            timer.start();
        }

        @Override
        public void actionPerformed( java.awt.event.ActionEvent e )
        {
            // defining those vars at the class level lets you
            // temporarily turn off the timer from another method
            // if that's ever necessary.


            alpha += -.01f;

            // Clamped to zero because Color rejects a negative alpha; the timer then stops and the
            // frame is disposed.
            if( alpha <= 0f )
            {
                alpha = 0f;
                timer.stop();
                immediateParent.dispose();
            }

            // Only the text color fades; the opaque red background stays until the frame is
            // disposed.
            setForeground( new Color( 0f, 0f, 0f, alpha ) );
        }
    }
}
