/*
 * Shows a preferences dialog whose General, Font and Style tabs are JavaFX content hosted in a
 * Swing JFXPanel. On OK, the General tab is validated, then all three tabs commit into the chart's
 * controller. Cancel closes without committing. The tabs are built on the JavaFX thread after
 * construction, so each panel field may still be null when a button is pressed, and each commit
 * checks for that.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.common.ui.javafx.JFXFontPaneController;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.text.Font;

public class PVBChartOptionsDialog extends NDialog implements ActionListener
{
   /**
    * Tab labels come from the resource bundle once, at class load; the Style label is a fixed
    * string.
    */
   private static ResourceBundle resource = ResourceBundle.getBundle(IdeaLinkBundle.class.getName());
   private static final String PREFS = resource.getString("Preferences_Str");
   private static final String GENERAL = resource.getString("General_Str");
   private static final String FONT = resource.getString("Font_Str");
   private static final String STYLE = "Style";

   private PVBChartController controller;
   private GeneralSettingsPanel generalPanel;
   private JFXFontPaneController fontPaneController;

   private StylePanel stylePanel;

   public PVBChartOptionsDialog(PVBView parent)
   {
      // The parent view owns the dialog, and its controller is the object every tab edits.
      super(parent, PREFS, true);
      controller =  parent.getController();
      init();
   }

   private void init()
   {
      JFXTabContainer myTabbedPanel = new JFXTabContainer();

      getContentPane().add(myTabbedPanel, BorderLayout.CENTER);

      // Add the OK and cancel button panel
      getContentPane().add(this.createOkCancelButtonPanel(this, this), BorderLayout.SOUTH);

      pack();
      // The packed size is replaced by a fixed 800 by 600.
      setSize(800, 600);
      setLocationRelativeTo(parent);
      setResizable(true);

      setVisible(true);
   }

   class JFXTabContainer extends JFXPanel
   {
      public JFXTabContainer()
      {
         // initFX runs later on the JavaFX application thread. The fields it assigns are read on
         // the Swing thread in actionPerformed.
         Platform.runLater(() -> initFX());
      }

      private void initFX()
      {
         try
         {
            TabPane tabPane = new TabPane();
            tabPane.setTabClosingPolicy( TabPane.TabClosingPolicy.UNAVAILABLE );

            generalPanel = new GeneralSettingsPanel(controller);
            Tab generalTab = new Tab(GENERAL, generalPanel);

            //Create a FXML panel
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/com/rentazo/fa/view/common/ui/javafx/JFXFontPane.fxml"));
            // importantly, injects components onto the controller
            Parent root = loader.load();
            // The FXML controller exists only after load. It is seeded with the controller's
            // current font and use-theme flag.
            fontPaneController = loader.getController();
            fontPaneController.setFont(controller.fontProperty().get(), controller.useThemeFontProperty().get());
            Tab fontTab = new Tab(FONT, root);

            stylePanel = new StylePanel(controller);
            Tab styleTab = new Tab(STYLE, stylePanel);

            tabPane.getTabs().add(generalTab);
            tabPane.getTabs().add(fontTab);

            tabPane.getTabs().add(styleTab);

            Scene scene = new Scene(tabPane);

            setScene(scene);

         }
         catch (IOException ioe)
         {
            // A load failure leaves no scene and no font controller. The Style panel is never
            // built either, so both of those commits are skipped.
            StringOut.printException(ioe);
         }

      }
   }

   public void actionPerformed(ActionEvent ae)
   {
      final String command = ae.getActionCommand();
      if (OK_STRING.equals(command))
      {

         // Starts as true so OK still closes when the General panel was never built.
         boolean success = true;
         if (generalPanel != null)
         {
            success = generalPanel.checkValues();
         }

         // When validation fails the dialog stays open and nothing is committed.
         if (!success)
         {
            // Dont close the dialog. Let the user fix it.
         }
         else
         {
            if (generalPanel != null)
            {
               generalPanel.commit();
            }
            if ( fontPaneController != null )
            {
               Font font = fontPaneController.getJFXFont();
               // Pushes the chosen font and the use-theme flag into the controller's properties.
               controller.fontProperty().set(font);
               controller.useThemeFontProperty().set(fontPaneController.useThemeFont());
            }

            if (stylePanel != null)
            {
               stylePanel.commit();
            }
            dispose();
         }
      }
      else if (CANCEL_STRING.equals(command))
      { // close the dialog
         dispose();
      }
   }
}
