/*
 * Loads the platform page view into a 1200 by 750 scene with the light stylesheet, then titles the
 * window and shows it.
 */
package main;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the program: loads the platform page into the main window.
 */
public class Main extends Application {

    @Override
    public void start(Stage stage) throws Exception {
        Parent root = FXMLLoader.load(getClass().getResource("/views/platformPage.fxml"));
        Scene scene = new Scene(root, 1200, 750);
        scene.getStylesheets().add(getClass().getResource("/css/style-light.css").toExternalForm());
        stage.setTitle("المنصة");
        stage.setScene(scene);
        stage.show();
    }

    public static void main(String[] args) {
        // launch starts the JavaFX toolkit and calls start on the application thread with the
        // primary stage.
        launch(args);
    }
}
