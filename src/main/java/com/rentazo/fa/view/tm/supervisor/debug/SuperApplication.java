/*
 * Standalone JavaFX test client for the order overview screen. main logs in to the market and OE
 * services from the command line arguments or the given fallbacks, then launches the application.
 * start loads the FXML scene and icon, restores the window position and size from UserPreferences,
 * and shows the stage. Hiding the stage saves the geometry back and ends the process.
 */
package com.rentazo.fa.view.tm.supervisor.debug;

import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.util.StringOut;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class SuperApplication extends Application {

    private SuperController superController;

    @Override
    public void start(final Stage stage) throws Exception {
        stage.setOnHiding(new EventHandler<WindowEvent>() {
            @Override
            public void handle(WindowEvent event) {
                // The geometry is stored before System.exit(0), because exit ends the JVM at once.
                UserPreferences prefs = UserPreferences.getInstance();
                prefs.setApplicationX(stage.getX());
                prefs.setApplicationY(stage.getY());
                prefs.setApplicationWidth(stage.getWidth());
                prefs.setApplicationHeight(stage.getHeight());
                System.exit(0);
            }
        });
        try {
            // Resources resolve relative to this class's package, and a missing file or an FXML
            // error goes to the catch, which exits with status 1.
            FXMLLoader loader = new FXMLLoader(getClass().getResource("./resource/OrderOverview.fxml"));
            Parent root = loader.<Parent>load();
            Image icon = new Image(getClass().getResource("./resource/programicon_16.png").toExternalForm());

            stage.getIcons().add(icon);

            stage.setScene(new Scene(root));
            stage.setTitle("Order Overview Test Client");


            UserPreferences prefs = UserPreferences.getInstance();
            // Position and size come from UserPreferences, and each lookup is given the stage's
            // current value.
            stage.setX(prefs.getApplicationX(stage.getX()));
            stage.setY(prefs.getApplicationY(stage.getY()));
            stage.setWidth(prefs.getApplicationWidth(stage.getWidth()));
            stage.setHeight(prefs.getApplicationHeight(stage.getHeight()));


            // JavaFX makes the controller available only after load() has run.
            superController = loader.<SuperController>getController();

            stage.show();
            stage.toFront();
        } catch (Exception ex) {
            StringOut.println("OrderOverviewClient: Fatal " + ex.getMessage());
            System.exit(1);
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Both logins finish before launch, so they come before start builds the UI.
        MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
        OELogin.loginOrElse(args, OELogin.SAVOEDEV);

        launch(args);
    }


}
