package controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

/**
 * This controller drives one student card of the platform page: picture, name, badge, the
 * selection and absent flags, and a layer that effects draw on.
 */
public class PlatformCardController {

    @FXML
    private AnchorPane cardRoot;

    @FXML
    private ImageView studentImage;

    @FXML
    private Label nameLabel;

    @FXML
    private Label badge;

    // Unmanaged and mouse transparent, so what effects draw neither resizes the card nor takes
    // its clicks.
    @FXML
    private Pane effectLayer;

    private int studentId;
    private String imagePath;
    private boolean absent = false;
    private boolean selected = false;

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return nameLabel.getText();
    }

    public void setStudentName(String name) {
        nameLabel.setText(name);
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Shows the class path image at path and keeps path for getImagePath. A false colored shows
     * it grey.
     */
    public void setStudentImage(String path, boolean colored) {
        imagePath = path;
        setStudentImage(new Image(getClass().getResource(path).toExternalForm()), colored);
    }

    public void setStudentImage(Image image, boolean colored) {
        studentImage.setImage(image);
        // Saturation -1 turns the picture grey.
        studentImage.setEffect(colored ? null : new ColorAdjust(0, -1, 0, 0));
    }

    public boolean isAbsent() {
        return absent;
    }

    public void setAbsent(boolean absent) {
        this.absent = absent;
    }

    public Label getBadge() {
        return badge;
    }

    public void setBadge(String text, String color) {
        badge.setText(text);
        badge.setStyle("-fx-background-color: " + color + ";");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        cardRoot.getStyleClass().remove("platformCard-selected");
        if (selected) cardRoot.getStyleClass().add("platformCard-selected");
    }

    public Pane getEffectLayer() {
        return effectLayer;
    }
}
