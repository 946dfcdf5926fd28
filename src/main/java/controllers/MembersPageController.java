/*
 * Fills the labels and picture of the student details window from values given in one call. The
 * FXML loader injects each node by its field name, so setStudentData works only after the view has
 * been loaded.
 */
package controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * This controller drives the student details window opened from a card's badge.
 */
public class MembersPageController {

    @FXML
    private ImageView studentImage;

    @FXML
    private Label nameLabel;

    @FXML
    private Label idLabel;

    @FXML
    private Label classLabel;

    @FXML
    private Label sectionLabel;

    @FXML
    private Label subjectLabel;

    @FXML
    private Label attendanceLabel;

    /**
     * The id is shown as its decimal text, and every other value goes to its label or to the image
     * view as given.
     */
    public void setStudentData(int id, String name, String className, String sectionName,
                               String attendanceStatus, Image image, String subjectName) {
        idLabel.setText(String.valueOf(id));
        nameLabel.setText(name);
        classLabel.setText(className);
        sectionLabel.setText(sectionName);
        attendanceLabel.setText(attendanceStatus);
        studentImage.setImage(image);
        subjectLabel.setText(subjectName);
    }
}
