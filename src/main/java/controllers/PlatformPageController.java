/*
 * Drives a classroom page where a teacher picks a subject, then a class, then a section, sees one
 * card per student, and then records attendance, adds item grades or opens fun tools on the chosen
 * cards. Choices flow from loadSubjects to loadClasses to loadSectionsForClass to
 * loadStudentsAndImages, and each later step clears what depended on the earlier choice.
 * addStudentCard builds the cards and stores each card's controller in the node's properties under
 * "controller", which is how the other handlers find it. The selection mode flags, the open
 * counter pair and the subject menu text are shared state that many handlers read. Each query
 * opens its own SqliteConnection, and SQL errors are printed rather than thrown, so callers get
 * empty or default results.
 */
package controllers;

import com.jfoenix.controls.JFXButton;
import com.jfoenix.controls.JFXDialog;
import com.jfoenix.controls.JFXDialogLayout;

import effects.ConfettiBurstEffect;
import effects.EffectsManager;
import effects.EmojiBurstEffect;
import effects.FireworkBurstEffect;
import effects.LightningStrikeEffect;
import effects.PulseRingsEffect;
import effects.RadiantRaysEffect;
import effects.RibbonStreamersEffect;
import effects.ShockwaveRingEffect;
import effects.StarBurstEffect;

import helpers.ModelStudentTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.PauseTransition;
import javafx.animation.RotateTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.application.Platform;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.shape.Polygon;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.util.Duration;

import main.SqliteConnection;

/**
 * Card state lives in the card controllers, not here: selection, absence and image path are read
 * back through the "controller" node property, and every loop in this class skips a node that
 * lacks that property.
 */
public class PlatformPageController implements Initializable {

    @FXML
    private StackPane rootPane;

    @FXML
    private FlowPane studentStage;

    @FXML
    private MenuButton subjectMenu;

    @FXML
    private MenuButton classMenu;

    @FXML
    private MenuButton sectionMenu;

    @FXML
    private Label studentCountLabel;

    @FXML
    private JFXButton effectsButton;
    @FXML
    private JFXButton timerButton;
    @FXML
    private JFXButton randomButton;
    @FXML
    private JFXButton wheelButton;
    @FXML
    private JFXButton groupsButton;

    @FXML
    private HBox itemsBox;

    @FXML
    private HBox attendanceOptionsBox;

    @FXML
    private JFXButton presentButton;

    @FXML
    private JFXButton absentButton;

    @FXML
    private JFXButton multiSelectButton;

    @FXML
    private JFXButton selectAllButton;

    @FXML
    private JFXButton saveButton;

    /**
     * Id of the chosen section. A section menu item sets it, and a change of subject or class
     * clears it to null; loadStudentsAndImages returns at once on null.
     */
    private Integer selectedClassSectionId = null;
    private String selectedClassName = null;
    private String selectedSectionName = null;

    /**
     * Number of bundled avatar images. loadImagesFromFolder builds one classpath path for each
     * number from 1 up to this count.
     */
    private static final int IMAGE_COUNT = 60;
    /**
     * Avatar resource paths, filled in initialize. loadStudentsAndImages shuffles a copy, so this
     * order stays as built.
     */
    private List<String> images = new ArrayList<>();
    /**
     * Shared generator used to shuffle the avatars each time a section is loaded.
     */
    private final Random random = new Random();

    // Effects system for timed animations
    private final EffectsManager effects = new EffectsManager();
    /**
     * Every effect picked from the effects menu is run for this many seconds.
     */
    private static final double EFFECT_SECONDS = 5.0; // duration of the pop animations

    /**
     * The counter box now shown in itemsBox and the item button that opened it. toggleCounter and
     * checkSelection set and clear them as a pair, and initSaveButton saves only when both are
     * non-null.
     */
    private HBox activeCounter = null;
    private JFXButton activeButton = null;

    private final Map<JFXButton, HBox> counters = new HashMap<>();
    private final Map<JFXButton, Integer> counterValues = new HashMap<>();

    // خريطة تخزن بطاقات الطلبة باستخدام id الطالب
    private final Map<Integer, PlatformCardController> studentCardsMap = new HashMap<>();

    private final Set<Integer> wheelExcluded = new HashSet<>();

    // أوضاع الاختيار
    private boolean multiSelectMode = false;
    /**
     * The selection buttons keep these two flags exclusive: turning one on turns the other off and
     * clears all selections first.
     */
    private boolean selectAllMode = false;

    /**
     * Item button colours, handed out in order and wrapped with modulo, so an eighth item reuses
     * the first colour. initSaveButton works out the same colour again from the button's position
     * in itemsBox.
     */
    private static final String[] BUTTON_COLORS = {
            "#F57C00", "#8E24AA", "#43A047", "#1E88E5", "#FBC02D", "#D81B60", "#546E7A"
    };

    /**
     * Runs once after FXML injection. The avatar list is filled first so it is ready before any
     * section can be picked and cards built; the init calls after that only attach handlers to the
     * injected buttons.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {

    	 // ✅ حمل مسارات الصور من مسار الكلاس
        images = loadImagesFromFolder();

        loadSubjects();
       

        initEffectsButton();
        
        initTimerButton();
       
        initRandomButton();
        
        initWheelButton(wheelButton);
        
        initGroupsButton(groupsButton);
        
        // With exactly one subject, loadSubjects has already written its name into the menu text,
        // so getCurrentSubject returns it here. With several subjects or none, the text is still
        // the placeholder, the result is null and nothing loads.
        String subject = getCurrentSubject();
        if (subject != null) {
            loadItemsForSubject(subject);
        }

        initSelectionButtons();

        initSaveButton();
        
        initAttendanceButtons();
    }

    // =====================================================================
    // ================= Helper: showMessage ===============================
    private void showMessage(String title, String message, String type) {
        // Builds a JFXDialog over rootPane with a heading, a body label and one OK button that
        // closes it. The type string only adds a matching style class to the body; any other value
        // leaves the body unstyled.
        Label heading = new Label(title);
        heading.getStyleClass().add("dialog-heading");
        Label body = new Label(message);
        body.getStyleClass().add("dialog-body");
        switch (type) {
            case "success": body.getStyleClass().add("dialog-success"); break;
            case "error": body.getStyleClass().add("dialog-error"); break;
            case "warning": body.getStyleClass().add("dialog-warning"); break;
            case "info": body.getStyleClass().add("dialog-info"); break;
            default: break;
        }
        JFXButton ok = new JFXButton("موافق");
        ok.getStyleClass().add("dialog-button-ok");
        JFXDialogLayout layout = new JFXDialogLayout();
        layout.setHeading(heading);
        layout.setBody(body);
        layout.getStyleClass().add("dialog");
        // The dialog is overlaid inside rootPane, so rootPane must already be injected. The OK
        // handler holds this one dialog instance.
        JFXDialog dialog = new JFXDialog(rootPane, layout, JFXDialog.DialogTransition.CENTER);
        ok.setOnAction(e -> dialog.close());
        layout.setActions(ok);
        dialog.show();
    }

    // =====================================================================
    // ================= الواجهة (مواد / صفوف / فصول) =======================

     
    private void loadSubjects() {
        // امسح و اعرض قائمة المواد
        subjectMenu.getItems().clear();
        // The menu goes back to its placeholder text first, because getCurrentSubject treats that
        // text as no subject chosen.
        subjectMenu.setText("المادة");

        // اعرض فقط المواد التي لها طلاب ضمن الشعب
        String sql =
            "SELECT s.name " +
            "FROM subjects s " +
            "WHERE EXISTS (" +
            "  SELECT 1 " +
            "  FROM section_subjects ss " +
            "  JOIN sections sec ON sec.id = ss.section_id " +
            "  JOIN students st  ON st.section_id = sec.id " +
            "  WHERE ss.subject_id = s.id " +
            "  LIMIT 1" +
            ") " +
            "ORDER BY s.name ASC";

        // The EXISTS subquery keeps a subject only when at least one section linked to it through
        // section_subjects has a student, so subjects with no enrolled students never appear.
        // Names come back in alphabetical order.
        List<String> subjects = new ArrayList<>();
        // On a SQL error the list keeps whatever rows were read, and the page then acts as if
        // those were all the subjects.
        try (Connection conn = SqliteConnection.connect();
             PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {

            while (rs.next()) {
                subjects.add(rs.getString("name"));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        // With no subjects the whole page is reset, and the subject menu is both hidden and
        // unmanaged so it takes no layout space.
        if (subjects.isEmpty()) {
            // لا توجد شعب تحتوي على طلاب → اخف زر المواد ونظّف واجهات الصف/الشعبة
            subjectMenu.setVisible(false);
            subjectMenu.setManaged(false);

            classMenu.getItems().clear();
            classMenu.setText("الصف");

            sectionMenu.getItems().clear();
            sectionMenu.setText("الفصل");

            studentStage.getChildren().clear();
            studentCountLabel.setText("العدد: 0");

            return;
        }

        // A single subject is chosen automatically. Its name becomes the menu text, which
        // getCurrentSubject reads, and the menu is hidden because there is nothing else to pick.
        if (subjects.size() == 1) {
            // مادة واحدة → اعرض الاسم واخف القائمة، ثم حمّل الصفوف والعناصر مباشرة
            String sub = subjects.get(0);
            subjectMenu.setText(sub);
            subjectMenu.setVisible(false);
            subjectMenu.setManaged(false);

            // استدع loadClasses() ليقرا المادة الحالية
            loadClasses();
            loadItemsForSubject(sub);
        } else {
            // أكثر من مادة → أعرض القائمة
            subjectMenu.setVisible(true);
            subjectMenu.setManaged(true);

            // Each item sets the menu text before it calls loadClasses, because loadClasses reads
            // the subject back from that text.
            for (String sub : subjects) {
                MenuItem mi = new MenuItem(sub);
                mi.setOnAction(e -> {
                    subjectMenu.setText(sub);
                    loadClasses();
                    loadItemsForSubject(sub);
                });
                subjectMenu.getItems().add(mi);
            }
        }
    }

    // Load classes for current subject
    private void loadClasses() {
        // Clears every choice that depends on the subject before querying: the class and section
        // menus, the chosen section and the student cards. A failed or empty query therefore
        // leaves a blank page rather than stale cards.
        classMenu.getItems().clear();
        sectionMenu.getItems().clear();
        classMenu.setText("الصف");
        sectionMenu.setText("الفصل");
        selectedClassSectionId = null;
        selectedClassName = null;
        selectedSectionName = null;
        studentStage.getChildren().clear();
        studentCountLabel.setText("العدد: 0");

        String subject = getCurrentSubject();
        // When the menu still shows the placeholder, only the reset above is done.
        if (subject == null) return;

        // DISTINCT collapses a class name that would repeat once for each linked section. Classes
        // with no section tied to this subject are left out.
        String sql = "SELECT DISTINCT c.name AS class_name " +
                     "FROM classes c " +
                     "JOIN sections sec ON sec.class_id = c.id " +
                     "JOIN section_subjects ss ON ss.section_id = sec.id " +
                     "JOIN subjects s ON s.id = ss.subject_id " +
                     "WHERE s.name = ? " +
                     "ORDER BY c.name ASC";

        try (Connection conn = SqliteConnection.connect();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setString(1, subject);
            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {
                    String className = rs.getString("class_name");
                    MenuItem item = new MenuItem(className);
                    // Picking a class clears the section choice and the cards, then lists that
                    // class's sections. Each item's lambda captures its own className.
                    item.setOnAction(e -> {
                        selectedClassName = className;
                        classMenu.setText(className);
                        selectedClassSectionId = null;
                        selectedSectionName = null;
                        sectionMenu.setText("الفصل");
                        sectionMenu.getItems().clear();
                        studentStage.getChildren().clear();
                        studentCountLabel.setText("العدد: 0");
                        loadSectionsForClass(className);
                    });
                    classMenu.getItems().add(item);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // Load sections for selected class
    private void loadSectionsForClass(String className) {
        // Resets the section menu and the chosen section before listing, so an empty result leaves
        // nothing selectable.
        sectionMenu.getItems().clear();
        sectionMenu.setText("الفصل");
        selectedSectionName = null;
        selectedClassSectionId = null;

        String subject = getCurrentSubject();
        if (subject == null) return;

        // The ORDER BY puts sections whose names are non-empty and made only of digits first, in
        // numeric order, because GLOB '*[^0-9]*' matches any name that holds a non-digit. All
        // other names come after them with key 999999, and ties are broken by the text. For names
        // 10, 2 and B the order is 2, 10, B, where plain text order would give 10, 2, B.
        String sql = "SELECT sec.id, sec.name AS section_name " +
                     "FROM sections sec " +
                     "JOIN classes c ON c.id = sec.class_id " +
                     "JOIN section_subjects ss ON ss.section_id = sec.id " +
                     "JOIN subjects s ON s.id = ss.subject_id " +
                     "WHERE c.name = ? AND s.name = ? " +
                     "ORDER BY CASE WHEN sec.name <> '' AND sec.name NOT GLOB '*[^0-9]*' THEN CAST(sec.name AS INTEGER) ELSE 999999 END, sec.name";

        try (Connection conn = SqliteConnection.connect();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setString(1, className);
            ps.setString(2, subject);
            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {
                    int sectionId = rs.getInt("id");
                    String sectionName = rs.getString("section_name");
                    MenuItem item = new MenuItem(sectionName);
                    // The section id is stored on the item as user data, and the handler reads it
                    // back.
                    item.setUserData(sectionId);

                    item.setOnAction(e -> {
                        selectedSectionName = sectionName;
                        selectedClassSectionId = (Integer) item.getUserData();
                        sectionMenu.setText(sectionName);
                        // Choosing a section is the only path that builds student cards.
                        loadStudentsAndImages(selectedClassSectionId);
                    });
                    sectionMenu.getItems().add(item);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // =====================================================================
    // ================= تحميل الطلاب =======================================

    private List<ModelStudentTable> loadStudentsFromDB(int sectionId) {
        // Returns the section's students sorted by name, each tagged with the section id it was
        // asked for. On a SQL error it returns whatever rows were read, possibly none.
        List<ModelStudentTable> list = new ArrayList<>();
        String sql = "SELECT st.id, st.name FROM students st WHERE st.section_id = ? ORDER BY st.name ASC";

        try (Connection conn = SqliteConnection.connect();
             PreparedStatement ps = conn.prepareStatement(sql)) {

            ps.setInt(1, sectionId);
            try (ResultSet rs = ps.executeQuery()) {

                while (rs.next()) {
                    list.add(new ModelStudentTable(
                            rs.getInt("id"),
                            rs.getString("name"),
                            sectionId
                    ));
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return list;
    }

    private void loadStudentsAndImages(Integer classSectionId) {
        // Null means no section is chosen, so nothing changes and no loading overlay appears.
        if (classSectionId == null) return;

        // The overlay goes up on the FX thread and the query runs on a new background thread. All
        // node changes happen back on the FX thread inside runLater, which calls hideLoading on
        // both the empty path and the filled path.
        showLoading("يتم تحميل المنصة ...");
        new Thread(() -> {
            List<ModelStudentTable> students = loadStudentsFromDB(classSectionId);

            Platform.runLater(() -> {
                studentStage.getChildren().clear();
                if (students.isEmpty()) {
                    studentCountLabel.setText("العدد: 0");
                    hideLoading();
                    return;
                }
                studentCountLabel.setText("العدد: " + students.size());

                // Avatars are shuffled on each load and dealt in turn by index modulo the list
                // size. With 60 paths, the 61st student gets the same image as the first.
                List<String> shuffled = new ArrayList<>(images);
                Collections.shuffle(shuffled, random);

                int i = 0;
                for (ModelStudentTable st : students) {
                    String imgPath = shuffled.get(i % shuffled.size());
                    // Every card is first built in colour; addStudentCard then reads today's
                    // attendance and greys the card when needed.
                    addStudentCard(st, imgPath, true);
                    i++;
                }
                hideLoading();
            });
        }).start();
    }

    private List<String> loadImagesFromFolder() {
    	
		// Builds classpath resource paths instead of reading a folder. For IMAGE_COUNT 60 the list
		// runs from /img/pic1.png to /img/pic60.png, and each path is resolved with getResource
		// only when a card or dialog needs the image.
		List<String> list = new ArrayList<>();
		for (int i = 1; i <= IMAGE_COUNT; i++) {
			
			// هنا استدعاء الصوره من مسار الكلاس ضمن مشروع 
			list.add("/img/pic" + i + ".png");
		
		
		}
		return list;
    }
    
    private void addStudentCard(ModelStudentTable student, String imagePath, boolean present) {
        // Each card is a fresh load of platformCard.fxml with its own controller. An IOException
        // while loading is printed, and this student gets no card.
        try {
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/views/platformCard.fxml"));
            Parent card = loader.load();

            PlatformCardController cardController = loader.getController();
            cardController.setStudentId(student.getId());
            cardController.setStudentName(student.getStudentName());

            // set initial image (color) — we will update state based on attendance
            cardController.setStudentImage(imagePath, true);

            // حالة الحضور اليوم
            String today = LocalDate.now().toString();
            // Attendance is looked up by today's ISO date and the current subject, the same key
            // that insertOrUpdateAttendance writes.
            String currentSubject = getCurrentSubject(); // ← المادة المختارة

            String status = getAttendanceStatus(student.getId(), today, currentSubject);

            // Only the absent status greys the card. The present status and the not-recorded
            // result both leave it in colour.
            if ("غائب".equals(status)) {
                cardController.setStudentImage(imagePath, false); // grayscale active image
                cardController.setAbsent(true);
            } else if ("حاضر".equals(status)) {
                cardController.setStudentImage(imagePath, true); // color active image
                cardController.setAbsent(false);
            } else {
                cardController.setStudentImage(imagePath, true); // غير مسجل → يظهر ملون
                cardController.setAbsent(false);
            }

            // Every card starts with an empty grey badge, and initSaveButton later puts a tick in
            // the item's colour on it.
            cardController.setBadge("", "#9e9e9e");

            // Keyed by student id, so a later card for the same id replaces the earlier entry.
            // openStudentDetails uses this map to find the card's image.
            studentCardsMap.put(student.getId(), cardController);

            // حفظ reference للـ controller في الـ node
            card.getProperties().put("controller", cardController);

            // حدث النقر على الكارت (الاختيار)
            card.setOnMouseClicked(ev -> {
                // The controller is read back from the node property, the same way every other
                // handler finds it.
                PlatformCardController ctrl = (PlatformCardController) card.getProperties().get("controller");
                if (ctrl == null) return;

                // In select-all mode a click toggles just this card. If that leaves any card
                // unselected, select-all mode is turned off and its button restored, but the other
                // selections are kept.
                if (selectAllMode) {
                    ctrl.setSelected(!ctrl.isSelected());
                    boolean allSelected = true;
                    for (Node n : studentStage.getChildren()) {
                        PlatformCardController c = (PlatformCardController) n.getProperties().get("controller");
                        if (c != null && !c.isSelected()) {
                            allSelected = false;
                            break;
                        }
                    }
                    if (!allSelected) {
                        selectAllMode = false;
                        selectAllButton.getStyleClass().remove("platformPage-selectAllButton-active");
                        selectAllButton.setText("تحديد الكل");
                    }

                } else if (multiSelectMode) {
                    // Multi-select toggles each card on its own, with no effect on the others.
                    ctrl.setSelected(!ctrl.isSelected());

                } else {
                    // Single-select mode: clicking the selected card clears it, and clicking
                    // another card first clears all cards, so at most one stays selected.
                    if (ctrl.isSelected()) {
                        ctrl.setSelected(false);
                    } else {
                        for (Node n : studentStage.getChildren()) {
                            PlatformCardController c = (PlatformCardController) n.getProperties().get("controller");
                            if (c != null) c.setSelected(false);
                        }
                        ctrl.setSelected(true);
                    }
                }

               
                // Runs after every click, so the open grade counter closes as soon as no card is
                // selected.
                checkSelection();
            });

            // فتح تفاصيل الطالب عند النقر على الشارة
            cardController.getBadge().setOnMouseClicked(ev -> {
                // The badge opens the details window for this student under the subject current at
                // click time. consume stops the click from reaching the card's handler, so opening
                // the details does not change the selection.
                String subjectName = getCurrentSubject(); // ← نحصل على اسم المادة المختارة
                openStudentDetails(student, subjectName);
                ev.consume();
            });

            studentStage.getChildren().add(card);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showLoading(String message) {
        // Adds an overlay with the id loadingOverlay to rootPane. Because rootPane is a StackPane,
        // the overlay sits on top of the page until hideLoading removes it.
        VBox loadingBox = new VBox(15);
        loadingBox.setAlignment(Pos.CENTER);
        loadingBox.getStyleClass().add("platform-loading-overlay");

        ProgressIndicator indicator = new ProgressIndicator();
        Label label = new Label(message);
        label.getStyleClass().add("platform-loading-label");

        loadingBox.getChildren().addAll(indicator, label);

        loadingBox.setId("loadingOverlay");
        rootPane.getChildren().add(loadingBox);
    }

    private void hideLoading() {
        // Finds the overlay by its id, so calling this when no overlay is shown does nothing.
        Node overlay = rootPane.lookup("#loadingOverlay");
        if (overlay != null) {
            rootPane.getChildren().remove(overlay);
        }
    }

 

    // =====================================================================
    // ================= التعامل مع العناصر (الدرجات) =========================


    // Load items
    private void loadItemsForSubject(String subjectName) {
        // A null or blank subject clears the item buttons and returns without a query.
        if (subjectName == null || subjectName.trim().isEmpty()) {
            itemsBox.getChildren().clear();
            counters.clear();
            return;
        }

        // نجيب العناصر بالترتيب الذي أدخلتها (id ASC)
        // نقارن باستخدام TRIM لإزالة فراغات قد تكون غير ظاهرة
        String sql = "SELECT i.name " +
                     "FROM items i " +
                     "JOIN subjects s ON s.id = i.subject_id " +
                     "WHERE TRIM(s.name) = TRIM(?) " +
                     "ORDER BY i.id ASC, i.name ASC";

        // The old buttons go before the query runs, so a failed query leaves the bar empty.
        itemsBox.getChildren().clear();
        counters.clear();
        // An open counter went with the old buttons, so nothing stays active to save.
        activeCounter = null;
        activeButton = null;

        try (Connection conn = SqliteConnection.connect();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {

            // The value is trimmed here and the SQL trims both sides again, so stored names with
            // stray spaces still match.
            pstmt.setString(1, subjectName.trim());

            try (ResultSet rs = pstmt.executeQuery()) {
                int colorIndex = 0;
                // any is set for every row, including a skipped attendance item. A subject whose
                // only item is attendance still counts as having items, and the bar stays empty
                // because no button was added.
                boolean any = false;

                while (rs.next()) {
                    any = true;
                    String itemName = rs.getString("name");

                    // تجاهل عنصر الحضور
                    if ("حضور".equals(itemName)) continue;

                    // colorIndex advances only for buttons actually added, so the button at
                    // position k in itemsBox gets BUTTON_COLORS[k % 7]. initSaveButton works out
                    // the same colour from that position.
                    JFXButton btn = new JFXButton(itemName);
                    String btnColor = BUTTON_COLORS[colorIndex % BUTTON_COLORS.length];
                    applyButtonStyle(btn, btnColor);
                    colorIndex++;

                    // The lambda captures the item name, so the button can be given back its plain
                    // label when the counter closes.
                    btn.setOnAction(e -> toggleCounter(btn, itemName));

                    itemsBox.getChildren().add(btn);
                }

                if (!any) {
                    // لم توجد عناصر لهذه المادة
                    itemsBox.getChildren().clear();
                    counters.clear();
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
            itemsBox.getChildren().clear();
            counters.clear();
        }
    }

    // ===== تلوين الأزرار الديناميكي (helper) =====
   
    private String darkenHex(String hexColor, double factor) {
        // Parses any colour string that Color.web accepts, scales each channel by factor and
        // truncates it to an int. With 0.8 a channel near 200 becomes about 160, and black stays
        // black. The only caller here passes 0.8.
        Color color = Color.web(hexColor);
        int r = (int) Math.max(0, (color.getRed() * 255) * factor);
        int g = (int) Math.max(0, (color.getGreen() * 255) * factor);
        int b = (int) Math.max(0, (color.getBlue() * 255) * factor);
        return String.format("#%02X%02X%02X", r, g, b);
    }

    private void applyButtonStyle(JFXButton btn, String baseColor) {
        // Inline styles give each button its own colour. The hover listener swaps between two full
        // style strings that differ only in the background, which on hover is darkenHex of the
        // base colour at 0.8.
        String normalStyle = "-fx-background-color: " + baseColor + ";" +
                             "-fx-text-fill: white;" +
                             "-fx-font-weight: bold;" +
                             "-fx-background-radius: 6;" +
                             "-fx-padding: 6 15;" +
                             "-fx-cursor: hand;";
        String darkerHex = darkenHex(baseColor, 0.8);

        String hoverStyle = "-fx-background-color: " + darkerHex + ";" +
                            "-fx-text-fill: white;" +
                            "-fx-font-weight: bold;" +
                            "-fx-background-radius: 6;" +
                            "-fx-padding: 6 15;" +
                            "-fx-cursor: hand;";

        btn.setStyle(normalStyle);
        btn.hoverProperty().addListener((observable, wasHover, isHover) -> btn.setStyle(isHover ? hoverStyle : normalStyle));
    }

    // Toggle counter
    private void toggleCounter(JFXButton button, String label) {

        // لو لا يوجد طلبة محددين ما نفتحش العداد
        List<PlatformCardController> selected = getSelectedStudents();
        // No counter opens while no card is selected. The warning goes only to standard output,
        // not to a dialog.
        if (selected.isEmpty()) {
            System.out.println("⚠️ حدد الطالب أو الطلاب أولاً");
            return;
        }

        // لو الزر المضغوط نفسه هو المفتوح → إغلاق
        if (button == activeButton) {
            // Clicking the button whose counter is open closes that counter: the counter box
            // leaves itemsBox and the button gets its plain label back.
            itemsBox.getChildren().remove(activeCounter);
            button.setText(label);
            button.getStyleClass().remove("platformPage-itemButton-active");

            activeCounter = null;
            activeButton = null;
            return;
        }

        // لو عنداك سكشن مفتوح ثاني، سكره
        if (activeCounter != null && activeButton != null) {
            // Opening a different item first closes the other counter, so at most one counter is
            // ever in itemsBox.
            itemsBox.getChildren().remove(activeCounter);
            activeButton.setText(getOriginalLabel(activeButton));
            activeButton.getStyleClass().remove("platformPage-itemButton-active");
        }

        // العداد
        Label counterLabel = new Label("0");
        // The label's text holds the counter's value. Plus and minus parse it back, and
        // initSaveButton reads the same label.
        counterLabel.getStyleClass().add("platformPage-counterLabel");

        JFXButton plusBtn = new JFXButton("+");
        plusBtn.getStyleClass().add("platformPage-plusButton");

        JFXButton minusBtn = new JFXButton("-");
        minusBtn.getStyleClass().add("platformPage-minusButton");

        plusBtn.setOnAction(e -> {
            int val = Integer.parseInt(counterLabel.getText()) + 1;
            counterLabel.setText(String.valueOf(val));
        });

        // Minus stops at 0, so the value never goes negative; plus has no upper limit.
        minusBtn.setOnAction(e -> {
            int val = Integer.parseInt(counterLabel.getText());
            if (val > 0) counterLabel.setText(String.valueOf(val - 1));
        });

        // The child order matters: plus, then label, then minus. initSaveButton takes child 1 as
        // the value label.
        HBox counterBox = new HBox(5, plusBtn, counterLabel, minusBtn);
        counterBox.setAlignment(Pos.CENTER);

        // The counter box goes after all the item buttons, so the buttons keep their positions in
        // itemsBox, which initSaveButton uses to find the colour.
        itemsBox.getChildren().add(counterBox);

        // The prefix added here is the one that getOriginalLabel strips.
        button.setText("إلغاء " + label);
        if (!button.getStyleClass().contains("platformPage-itemButton-active")) {
            button.getStyleClass().add("platformPage-itemButton-active");
        }

        activeCounter = counterBox;
        activeButton = button;
    }


    // Check selection
    private void checkSelection() {
        // Closes the open counter once no card is selected. While any card is still selected,
        // nothing changes.
        List<PlatformCardController> selected = getSelectedStudents();
        if (selected.isEmpty()) {
            if (activeCounter != null && activeButton != null) {
                itemsBox.getChildren().remove(activeCounter);
                activeButton.setText(getOriginalLabel(activeButton));
                activeButton.getStyleClass().remove("platformPage-itemButton-active");
                activeCounter = null;
                activeButton = null;
            }
        }
    }

    private String getOriginalLabel(JFXButton button) {
        // Only the leading prefix that toggleCounter adds is removed, so an item name that itself
        // contains "إلغاء " comes back whole.
        return button.getText().replaceFirst("^إلغاء ", "");
    }

   

    // جلب حالة الحضور لطالب معين
    private String getAttendanceStatus(int studentId, String date, String subjectName) {
        // Returns the stored status trimmed. It returns the not-recorded text when there is no
        // row, when the status is null or blank, or when the query fails. addStudentCard compares
        // the result with the present and absent texts using equals.
        String sql = "SELECT status FROM attendance WHERE student_id = ? AND date = ? AND subject_name = ? LIMIT 1";
        try (Connection conn = SqliteConnection.connect();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {

            pstmt.setInt(1, studentId);
            pstmt.setString(2, date);
            pstmt.setString(3, subjectName);

            try (ResultSet rs = pstmt.executeQuery()) {
                if (rs.next()) {
                    String raw = rs.getString("status");
                    if (raw == null || raw.trim().isEmpty()) return "غير مسجل"; // ← مهم
                    return raw.trim();
                } else {
                    return "غير مسجل";
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return "غير مسجل";
    }

    
    // تسجيل أو تحديث الحضور
    private void insertOrUpdateAttendance(int studentId, String subjectName, String status) {
        // نحصل على تاريخ اليوم
        String today = LocalDate.now().toString();

        // محاولة INSERT ثم عند التعارض نفّذ UPDATE (يتطلب وجود UNIQUE index على الثلاثة أعمدة)
        String sql = "INSERT INTO attendance (student_id, date, subject_name, status) VALUES (?, ?, ?, ?) " +
                "ON CONFLICT(student_id, date, subject_name) DO UPDATE SET status = excluded.status";

        // Keeps at most one row per student, day and subject, so a second mark on the same day
        // overwrites the first: marking absent after present leaves absent. The date is
        // LocalDate.now() in ISO form, the same format getAttendanceStatus queries with.
        try (Connection conn = SqliteConnection.connect();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {

            pstmt.setInt(1, studentId);
            pstmt.setString(2, today);
            pstmt.setString(3, subjectName);
            pstmt.setString(4, status);

            pstmt.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the present and absent buttons. Each one warns and stops on an empty stage and then on
     * an empty selection; otherwise it writes one attendance row per selected card and updates
     * that card.
     */
    private void initAttendanceButtons() {
        // زر الحضور
        presentButton.setOnAction(e -> {
        	
        	
        	
        	if (studentStage.getChildren().isEmpty()) {
                showMessage("رسالة تنبيه:", "لا يوجد اعضاء في المنصة !", "warning");
                return;
            }
            
            
        	List<PlatformCardController> selected = getSelectedStudents();
            
            
            if (selected.isEmpty()) {
                showMessage("رسالة تنبيه:", "حدد عضو او اكثر اولا !", "warning");
                return;
            }
            
            // The image is rebuilt from the card's classpath path, so a greyed card goes back to
            // colour. As in addStudentCard, the second argument chooses colour (true) or grey
            // (false).
            for (PlatformCardController ctrl : selected) {
                String subjectName = getCurrentSubject();
                insertOrUpdateAttendance(ctrl.getStudentId(), subjectName, "حاضر");
                // حين الحضور نحصل الصورة كما هي "تعود للملونة إذا كانت رمادية"
                ctrl.setStudentImage(new Image(getClass().getResource(ctrl.getImagePath()).toExternalForm()), true);
                ctrl.setAbsent(false);
            }
            
            
            // The count shown is the number of selected cards, whatever each write returned.
            showMessage("رسالة تأكيد:", "✅ تم تسجيل الحضور لعدد " + selected.size() + " عضو", "info");
        });

        // زر الغياب
        absentButton.setOnAction(e -> {
        	
        	if (studentStage.getChildren().isEmpty()) {
                showMessage("رسالة تنبيه:", "لا يوجد اعضاء في المنصة !", "warning");
                return;
            }
            
            List<PlatformCardController> selected = getSelectedStudents();
            if (selected.isEmpty()) {
                showMessage("رسالة تنبيه:", "حدد عضو او اكثر اولا !", "warning");
                return;
            }

            for (PlatformCardController ctrl : selected) {
            	
            	  String subjectName = getCurrentSubject();
            	insertOrUpdateAttendance(ctrl.getStudentId(), subjectName, "غائب");
                // حين الغياب نجعل الصورة رمادية
                ctrl.setStudentImage(new Image(getClass().getResource(ctrl.getImagePath()).toExternalForm()), false);
                // The absent flag is what the random draw and the wheel check to leave this card
                // out.
                ctrl.setAbsent(true);
            }
            showMessage("رسالة تأكيد:", "❌ تم تسجيل الغياب لعدد " + selected.size() + " عضو", "info");
        });
    }

    // =====================================================================
    // ================= زر تحديد الكل / تحديد متعدد =======================

    private void initSelectionButtons() {
        // Multi-select flips its mode. If select-all is on, that mode ends and every card is
        // cleared first, so the new mode starts with no selection. Both selection buttons do
        // nothing while the stage has no cards.
        multiSelectButton.setOnAction(e -> {
            if (studentStage.getChildren().isEmpty()) return;

            if (selectAllMode) {
                selectAllMode = false;
                selectAllButton.getStyleClass().remove("platformPage-selectAllButton-active");
                selectAllButton.setText("تحديد الكل");
                for (Node node : studentStage.getChildren()) {
                    PlatformCardController ctrl = (PlatformCardController) node.getProperties().get("controller");
                    if (ctrl != null) ctrl.setSelected(false);
                }
            }

            multiSelectMode = !multiSelectMode;

            if (multiSelectMode) {
                if (!multiSelectButton.getStyleClass().contains("platformPage-multiSelectButton-active")) {
                    multiSelectButton.getStyleClass().add("platformPage-multiSelectButton-active");
                }
                multiSelectButton.setText("إلغاء متعدد");
            } else {
                // Leaving multi-select clears all cards and, through checkSelection, closes any
                // open counter.
                for (Node node : studentStage.getChildren()) {
                    PlatformCardController ctrl = (PlatformCardController) node.getProperties().get("controller");
                    if (ctrl != null) ctrl.setSelected(false);
                }
                multiSelectButton.getStyleClass().remove("platformPage-multiSelectButton-active");
                multiSelectButton.setText("تحديد متعدد");
                checkSelection();
            }
        });

        // Select-all mirrors multi-select. It ends multi-select and clears the cards first. Then,
        // if select-all is off, it selects every card and turns the mode on; if it is already on,
        // it clears every card and turns the mode off.
        selectAllButton.setOnAction(e -> {
            if (studentStage.getChildren().isEmpty()) return;

            if (multiSelectMode) {
                multiSelectMode = false;
                multiSelectButton.getStyleClass().remove("platformPage-multiSelectButton-active");
                multiSelectButton.setText("تحديد متعدد");
                for (Node node : studentStage.getChildren()) {
                    PlatformCardController ctrl = (PlatformCardController) node.getProperties().get("controller");
                    if (ctrl != null) ctrl.setSelected(false);
                }
            }

            if (!selectAllMode) {
                for (Node node : studentStage.getChildren()) {
                    PlatformCardController ctrl = (PlatformCardController) node.getProperties().get("controller");
                    if (ctrl != null) ctrl.setSelected(true);
                }
                selectAllMode = true;
                if (!selectAllButton.getStyleClass().contains("platformPage-selectAllButton-active")) {
                    selectAllButton.getStyleClass().add("platformPage-selectAllButton-active");
                }
                selectAllButton.setText("إلغاء الكل");
            } else {
                for (Node node : studentStage.getChildren()) {
                    PlatformCardController ctrl = (PlatformCardController) node.getProperties().get("controller");
                    if (ctrl != null) ctrl.setSelected(false);
                }
                selectAllMode = false;
                selectAllButton.getStyleClass().remove("platformPage-selectAllButton-active");
                selectAllButton.setText("تحديد الكل");
                checkSelection();
            }
        });
    }

    private List<PlatformCardController> getSelectedStudents() {
    	
    	
    	
        // Collects the selected card controllers in stage order into a new list, so callers can
        // loop over it while cards change state.
        List<PlatformCardController> selected = new ArrayList<>();
        for (Node node : studentStage.getChildren()) {
            PlatformCardController ctrl = (PlatformCardController) node.getProperties().get("controller");
            if (ctrl != null && ctrl.isSelected()) {
                selected.add(ctrl);
            }
        }
        return selected;
    }

    private void insertGrade(int studentId, String subject, String item, int value) {
        // Each save inserts a new row rather than updating one, so saving the same item twice
        // gives two rows. date('now') is SQLite's current UTC date, while attendance uses the
        // local date from LocalDate. is_new is 1 on insert.
        String sql = "INSERT INTO grades (student_id, subject_name, item_name, value, date_assigned, is_new) " +
                     "VALUES (?, ?, ?, ?, date('now'), 1)";
        try (Connection conn = SqliteConnection.connect();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setInt(1, studentId);
            pstmt.setString(2, subject);
            pstmt.setString(3, item);
            pstmt.setInt(4, value);
            pstmt.executeUpdate();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private String getCurrentSubject() {
        // The subject menu's text is the one source of the current subject. Null text, blank text
        // or the placeholder all mean none is chosen, and loadClasses and loadSectionsForClass
        // stop on that.
        String t = subjectMenu.getText();
        if (t == null) return null;
        t = t.trim();
        if ("المادة".equals(t) || t.isEmpty()) return null;
        return t;
    }

    private void initSaveButton() {
        // Saving needs an open counter, then a selected card, then a value above zero. These are
        // checked in that order, each with its own warning.
        saveButton.setOnAction(e -> {
            if (activeButton != null && activeCounter != null) {
                // Child 1 is the value label, because toggleCounter builds the box as plus, label,
                // minus.
                Label counterLabel = (Label) activeCounter.getChildren().get(1);
                int value = Integer.parseInt(counterLabel.getText());
                
                List<PlatformCardController> selected = getSelectedStudents();
                if (selected.isEmpty()) {
                	showMessage("رسالة تنبيه:", "حدد عضو أو أكثر أولاً !", "warning");
                    return;
                }
                
                

                if (value > 0) {
                	String subject = getCurrentSubject();
                    // The item name is the button text with the cancel prefix from toggleCounter
                    // removed.
                    String item = getOriginalLabel(activeButton);

                    // نجيب index الزر من itemsBox
                    int index = itemsBox.getChildren().indexOf(activeButton);
                    // The counter box sits after all the buttons, so this index equals the
                    // colorIndex the button got in loadItemsForSubject. The third button, at index
                    // 2, gives #43A047 both times.
                    String baseColor = BUTTON_COLORS[index % BUTTON_COLORS.length];

                    for (PlatformCardController ctrl : selected) {
                        insertGrade(ctrl.getStudentId(), subject, item, value);
                        // Each later save overwrites the badge, so a card shows the colour of the
                        // last item it was graded on.
                        ctrl.setBadge("✔", baseColor); 
                    }
                    
                    
                    // A counter of 3 saved for 4 cards writes four rows of value 3, and the
                    // message reports 3 and 4.
                    showMessage("رسالة تأكيد:", "✅ تم إضافة " + value + " درجة لعدد " + selected.size() + " عضو", "info");

                } else {
                	  showMessage("رسالة تنبيه:", "اختر درجة أكبر من الصفر !", "warning");
                }

            } else {
            	showMessage("رسالة تنبيه:", "لا يوجد عنصر نشط للحفظ !", "warning");
            }
        });
    }
    

    
    /**
     * A new context menu is built on each click, and nothing opens while no card is selected. Each
     * effect is applied to the cards selected at the moment it is picked.
     */
    private void initEffectsButton() {
        // Build a context menu with effect choices
        effectsButton.setOnAction(e -> {
        	
        	
        	// لو ما في طلاب محددين نعرض رسالة تنبيه
            List<PlatformCardController> selected = getSelectedStudents();
            if (selected.isEmpty()) {
                showMessage("رسالة تنبيه:", "حدد عنصر او اكثر لاضافة التاثير !.", "warning");
                return;
            }
           
        	
        	
        	
        	// قائمة منسدلة بالتأثيرات
            ContextMenu menu = new ContextMenu();
            // Each item's action passes a type string that must match a case in
            // applyEffectToSelected; a string with no match does nothing.
            MenuItem confetti = new MenuItem("كونفيتي ");
            MenuItem rings = new MenuItem("دوائر نابضة ");
            MenuItem stars = new MenuItem("نجوم ");
            MenuItem emojis = new MenuItem("إيموجيز ");
            MenuItem firework = new MenuItem("ألعاب نارية ");
            MenuItem lightning = new MenuItem("صاعقة برق ");
            MenuItem shockwave = new MenuItem("موجة صدمية ");
            MenuItem rays = new MenuItem("أشعة دوّارة ");
            MenuItem ribbons = new MenuItem("شرائط ملونة ");
            // عند تحديد التأثير نطبقه على الطلاب المختارين
            confetti.setOnAction(ev -> applyEffectToSelected("confetti", EFFECT_SECONDS));
            rings.setOnAction(ev -> applyEffectToSelected("rings", EFFECT_SECONDS));
            stars.setOnAction(ev -> applyEffectToSelected("stars", EFFECT_SECONDS));
            emojis.setOnAction(ev -> applyEffectToSelected("emojis", EFFECT_SECONDS));
            firework.setOnAction(ev -> applyEffectToSelected("firework", EFFECT_SECONDS));
            lightning.setOnAction(ev -> applyEffectToSelected("lightning", EFFECT_SECONDS));
            shockwave.setOnAction(ev -> applyEffectToSelected("shockwave", EFFECT_SECONDS));
            rays.setOnAction(ev -> applyEffectToSelected("rays", EFFECT_SECONDS));
            ribbons.setOnAction(ev -> applyEffectToSelected("ribbons", EFFECT_SECONDS));

            menu.getItems().addAll(confetti, rings, stars, emojis, firework, lightning, shockwave, rays, ribbons);

          // تفعيل التنسيق الخاص عند ظهور القائمة
            menu.setOnShowing(ev -> {
                // The active style is added while the menu shows and removed once it hides, so the
                // button looks pressed only while the menu is open.
                if (!effectsButton.getStyleClass().contains("platformPage-effectsButton-active")) {
                    effectsButton.getStyleClass().add("platformPage-effectsButton-active");
                }
            });

         // إزالة التأثير عند اختفاء القائمة
            menu.setOnHidden(ev -> {
                effectsButton.getStyleClass().remove("platformPage-effectsButton-active");
            });
         // ⬇️ يفرض RTL على محتوى القائمة بعد عرضها
            menu.setOnShown(ev -> {
                // The popup's scene exists only after the menu is shown. That is why right-to-left
                // orientation is set in onShown, with a guard against a null scene or root.
                if (menu.getScene() != null && menu.getScene().getRoot() != null) {
                    menu.getScene().getRoot().setNodeOrientation(javafx.geometry.NodeOrientation.RIGHT_TO_LEFT);
                }
            });

            // اعرض القائمة بالأسفل لضمان رؤيتها
            
            menu.show(effectsButton, Side.BOTTOM, -8, 0);

        });
    }

    private void applyEffectToSelected(String type, double seconds) {
        // Starts one new effect instance per selected card and hands it to the shared
        // EffectsManager with the student id, the card controller and the duration.
        for (PlatformCardController c : getSelectedStudents()) {
            switch (type) {
                case "confetti": effects.applyTimed(c.getStudentId(), new ConfettiBurstEffect(), c, seconds); break;
                case "rings": effects.applyTimed(c.getStudentId(), new PulseRingsEffect(), c, seconds); break;
                case "stars": effects.applyTimed(c.getStudentId(), new StarBurstEffect(), c, seconds); break;
                case "emojis": effects.applyTimed(c.getStudentId(), new EmojiBurstEffect(), c, seconds); break;
                case "firework": effects.applyTimed(c.getStudentId(), new FireworkBurstEffect(), c, seconds); break;
                case "lightning": effects.applyTimed(c.getStudentId(), new LightningStrikeEffect(), c, seconds); break;
                case "shockwave": effects.applyTimed(c.getStudentId(), new ShockwaveRingEffect(), c, seconds); break;
                case "rays": effects.applyTimed(c.getStudentId(), new RadiantRaysEffect(), c, seconds); break;
                case "ribbons": effects.applyTimed(c.getStudentId(), new RibbonStreamersEffect(), c, seconds); break;
                default: break;
            }
        }
    }

   
	/**
	 * Each click builds a new modal timer window whose timeline and countdown state are local to
	 * that click, so reopening starts fresh. showAndWait returns only when the window closes.
	 */
	private void initTimerButton() {
	    timerButton.setOnAction(e -> {
	        // === نافذة الحوار (Modal) ===
	        Stage timerStage = new Stage();
	        timerStage.setTitle("⏱ المؤقت");
	        timerStage.initModality(Modality.APPLICATION_MODAL); // يمنع التفاعل مع الخلفية
	        timerStage.setResizable(false);

	        // === العناصر ===
	        Label timerLabel = new Label("00:00");
	        timerLabel.getStyleClass().add("platformPage-timer-label");

	        TextField minutesField = new TextField("0");
	        minutesField.getStyleClass().add("platformPage-timer-input");

	        TextField secondsField = new TextField("30");
	        secondsField.getStyleClass().add("platformPage-timer-input");

	        HBox inputBox = new HBox(15,
	                new Label("دقائق:"), minutesField,
	                new Label("ثواني:"), secondsField
	        );
	        inputBox.setNodeOrientation(javafx.geometry.NodeOrientation.RIGHT_TO_LEFT);
	        inputBox.setAlignment(Pos.CENTER);

	        JFXButton startBtn = new JFXButton("▶ بدء");
	        startBtn.getStyleClass().addAll("platformPage-timer-btn", "platformPage-timer-startBtn");

	        JFXButton stopBtn = new JFXButton("⏸ إيقاف");
	        stopBtn.getStyleClass().addAll("platformPage-timer-btn", "platformPage-timer-stopBtn-pause");

	        JFXButton resetBtn = new JFXButton("⏮ إعادة");
	        resetBtn.getStyleClass().addAll("platformPage-timer-btn", "platformPage-timer-resetBtn");

	        HBox buttonsBox = new HBox(20, startBtn, stopBtn, resetBtn);
	        buttonsBox.setNodeOrientation(javafx.geometry.NodeOrientation.RIGHT_TO_LEFT);
	        buttonsBox.setAlignment(Pos.CENTER);

	        VBox box = new VBox(30, timerLabel, inputBox, buttonsBox);
	        box.getStyleClass().add("platformPage-timer-box");
	        box.setAlignment(Pos.CENTER);

	        Scene scene = new Scene(box, 550, 420);
	        
	        scene.getStylesheets().add(getClass().getResource("/css/style-light.css").toExternalForm());
		    
	        timerStage.setScene(scene);

	        // === حالة المؤقت ===
	        IntegerProperty totalSeconds = new SimpleIntegerProperty(0);
	        Timeline timeline = new Timeline();
	        // A one-element array, so the button lambdas can flip the paused flag; locals that
	        // lambdas capture must be effectively final.
	        final boolean[] isPaused = {false};

	        // === أزرار ===
	        startBtn.setOnAction(startEv -> {
	            try {
	                int minutes = Integer.parseInt(minutesField.getText());
	                int seconds = Integer.parseInt(secondsField.getText());
	                // Minutes and seconds are combined with no range checks: 1 and 5 give 65, and
	                // 0 and 90 give the same 90 as 1 and 30.
	                totalSeconds.set(minutes * 60 + seconds);

	                // Stopping the timeline and rebuilding its key frame lets Start restart a
	                // running countdown instead of adding a second tick.
	                timeline.stop();
	                timeline.getKeyFrames().clear();
	                timeline.getKeyFrames().add(
	                        new KeyFrame(Duration.seconds(1), tickEv -> {
	                            // Each tick counts down first and then shows the new value, so 65
	                            // shows 01:04 after the first second, and the warning style is on
	                            // from 10 seconds left. The tick that reaches 0 shows 00:00; only
	                            // the next tick shows the end message and stops. A negative total
	                            // goes straight to the end message on the first tick.
	                            if (totalSeconds.get() > 0) {
	                                totalSeconds.set(totalSeconds.get() - 1);
	                                int m = totalSeconds.get() / 60;
	                                int s = totalSeconds.get() % 60;
	                                timerLabel.setText(String.format("%02d:%02d", m, s));

	                                // ⬇️ تحذير عند 10 ثواني أو أقل
	                                if (totalSeconds.get() <= 10) {
	                                    if (!timerLabel.getStyleClass().contains("platformPage-timer-label-warning")) {
	                                        timerLabel.getStyleClass().add("platformPage-timer-label-warning");
	                                    }
	                                } else {
	                                    timerLabel.getStyleClass().remove("platformPage-timer-label-warning");
	                                }

	                            } else {
	                                timeline.stop();
	                                timerLabel.setText("⏰ انتهى الوقت!");
	                                if (!timerLabel.getStyleClass().contains("platformPage-timer-label-warning")) {
	                                    timerLabel.getStyleClass().add("platformPage-timer-label-warning");
	                                }
	                            }
	                        })
	                );
	                // The timeline cycles indefinitely; it ends only through the stop calls in the
	                // tick, Start, Reset or the input-error path.
	                timeline.setCycleCount(Animation.INDEFINITE);
	                timeline.play();
	                isPaused[0] = false;
	                stopBtn.setText("⏸ إيقاف");
	                // setAll replaces the whole style list, which drops an earlier resume style.
	                stopBtn.getStyleClass().setAll("platformPage-timer-btn", "platformPage-timer-stopBtn-pause");
	            } catch (NumberFormatException ex) {
	                // A countdown still running would overwrite the error at its next tick.
	                timeline.stop();
	                timerLabel.setText("❌ خطأ في الإدخال");
	            }
	        });

	        stopBtn.setOnAction(stopEv -> {
	            // Pause and resume share one button, and isPaused decides which action runs. Start
	            // and Reset set it back to not paused.
	            if (!isPaused[0]) {
	                timeline.pause();
	                isPaused[0] = true;
	                stopBtn.setText("▶ متابعة");
	                stopBtn.getStyleClass().setAll("platformPage-timer-btn", "platformPage-timer-stopBtn-resume");
	            } else {
	                timeline.play();
	                isPaused[0] = false;
	                stopBtn.setText("⏸ إيقاف");
	                stopBtn.getStyleClass().setAll("platformPage-timer-btn", "platformPage-timer-stopBtn-pause");
	            }
	        });

	        // Reset stops the timeline and restores the window's opening values and styles but
	        // leaves totalSeconds as it was; Start sets it again from the fields.
	        resetBtn.setOnAction(resetEv -> {
	            timeline.stop();
	            timerLabel.setText("00:00");
	            minutesField.setText("0");
	            secondsField.setText("30");
	            isPaused[0] = false;
	            stopBtn.setText("⏸ إيقاف");
	            stopBtn.getStyleClass().setAll("platformPage-timer-btn", "platformPage-timer-stopBtn-pause");
	            timerLabel.getStyleClass().remove("platformPage-timer-label-warning"); // إزالة التحذير عند الإعادة
	        });

	        timerStage.showAndWait(); // يعرض النافذة كـ Modal
	    });
	}

	
	
	
 /**
  * Draws only among cards not marked absent. The list holds positions in studentStage's children,
  * which showRandomStage uses to look the cards up again.
  */
 private void initRandomButton() {
	 
	 randomButton.setOnAction(e -> {
		 
		    int count = studentStage.getChildren().size();
		    
		    if (count == 0) {
		        
		        // An empty stage only prints to standard output, and no window opens.
		        System.out.println("لا يوجد اعضاء في المنصة !");
		        return;
		    }

		    // جلب الطلبة غير الغائبين فقط
		    List<Integer> availableIndexes = new ArrayList<>();
		    for (int i = 0; i < count; i++) {
		        Node card = studentStage.getChildren().get(i);
		        PlatformCardController cardController = 
		                (PlatformCardController) card.getProperties().get("controller");

		        if (cardController != null && !cardController.isAbsent()) {
		            availableIndexes.add(i);
		        }
		    }

		    if (availableIndexes.isEmpty()) {
		    	// When every card is absent, the draw window still opens, showing only the message
		    	// and no draw button.
		    	showRandomStage("❌ جميع الاعضاء غائبين ..", null, Collections.emptyList());
		        
		    } else {
		    	 showRandomStage(null, studentStage, availableIndexes);
		    }
		   
});
				
}
	
 /**
  * Opens a modal draw window. Given a message, it shows only that text. Given null, it wires a
  * draw button that cycles through names for five seconds and then settles on a card not drawn
  * before in this window.
  */
 private void showRandomStage(String message, FlowPane stageContainer, List<Integer> availableIndexes) {
	    
	 // صفحة صغيرة
	    Stage randomStage = new Stage();
	    randomStage.setTitle("🎲 السحب العشوائي");
	    
	    randomStage.initModality(Modality.APPLICATION_MODAL);

	    // لابلات
	    Label titleLabel = new Label("✨ تم اختيار: ✨");
	    titleLabel.setStyle("-fx-text-fill: gold; -fx-font-size: 26px; -fx-font-weight: bold;");
	    titleLabel.setAlignment(Pos.CENTER);

	    Label nameLabel = new Label(message != null ? message : "");
	    nameLabel.setStyle("-fx-text-fill: gold; -fx-font-size: 26px; -fx-font-weight: bold;");
	    nameLabel.setAlignment(Pos.CENTER);

	    VBox nameBox = new VBox(5, titleLabel, nameLabel);
	    nameBox.setAlignment(Pos.CENTER);

	    // صورة
	    ImageView img = new ImageView();
	    img.setFitHeight(200);
	    img.setFitWidth(200);
	    img.setPreserveRatio(true);

	    // زر البداية
	    JFXButton startBtn = new JFXButton("▶ ابدأ السحب");
	    startBtn.getStyleClass().add("platformPage-rerollBtn");
	    // The button is visible only in draw mode, matching the early return below when there is a
	    // message.
	    startBtn.setVisible(message == null); // يظهر فقط عند عدم وجود رسالة

	    HBox buttonBox = new HBox(startBtn);
	    buttonBox.setAlignment(Pos.CENTER);

	    // لايوت
	    VBox box = new VBox(25, nameBox, img, buttonBox);
	    box.setAlignment(Pos.CENTER);
	    box.getStyleClass().add("platformPage-randomStage");

	    Scene scene = new Scene(box, 500, 600);
	    scene.getStylesheets().add(getClass().getResource("/css/style-light.css").toExternalForm());
	    randomStage.setScene(scene);
	    randomStage.show();
	    
	    if (message != null) {
	        return; // لا نعمل أي شيء إضافي
	    }
	    
	    Random rnd = new Random();
	    // Drawn positions are kept only for this window, so reopening it starts over with
	    // everyone.
	    Set<Integer> excludedIndexes = new HashSet<>();

	    startBtn.setOnAction(e -> {
	        // Once every available position has been drawn, the window says so and hides the
	        // button. This check also ensures that the retry loops below have at least one undrawn
	        // position to find.
	        if (excludedIndexes.size() >= availableIndexes.size()) {
	        	nameLabel.setText("✅ جميع الاعضاء تم اختيارهم ..");
	        	
	            img.setImage(null);
	            startBtn.setVisible(false);
	            return;
	        }

	        startBtn.setVisible(false);

	        Timeline timeline = new Timeline(
	                new KeyFrame(Duration.millis(150), frameEv -> {
	                    int index;
	                    // The cycling frames run every 150 ms and prefer undrawn cards. The loop
	                    // condition also ends the loop once all are drawn.
	                    do {
	                        index = availableIndexes.get(rnd.nextInt(availableIndexes.size()));
	                    } while (excludedIndexes.contains(index) && excludedIndexes.size() < availableIndexes.size());

	                    Node card = stageContainer.getChildren().get(index);
	                    PlatformCardController cardController =
	                            (PlatformCardController) card.getProperties().get("controller");

	                    if (cardController != null) {
	                        nameLabel.setText(cardController.getStudentName());
	                        String path = cardController.getImagePath();
	                        if (path != null) {
	                        	Image freshImage = new Image(getClass().getResource(path).toExternalForm());
	                            img.setImage(freshImage);
	                        }
	                    }
	                })
	        );
	        timeline.setCycleCount(Animation.INDEFINITE);
	        timeline.play();

	        // After five seconds the cycling stops and a final pick is made; about 33 frames have
	        // run by then.
	        PauseTransition stopTransition = new PauseTransition(Duration.seconds(5));
	        stopTransition.setOnFinished(pauseEv -> {
	            timeline.stop();

	            if (excludedIndexes.size() >= availableIndexes.size()) {
	                nameLabel.setText("✅ جميع الاعضاء تم اختيارهم ..");
	                img.setImage(null);
	                startBtn.setVisible(false);
	            } else {
	                int finalIndex;
	                // This loop ends because the check above leaves at least one available
	                // position outside excludedIndexes.
	                do {
	                    finalIndex = availableIndexes.get(rnd.nextInt(availableIndexes.size()));
	                } while (excludedIndexes.contains(finalIndex));

	                excludedIndexes.add(finalIndex);

	                Node card = stageContainer.getChildren().get(finalIndex);
	                PlatformCardController cardController =
	                        (PlatformCardController) card.getProperties().get("controller");

	                if (cardController != null) {
	                    nameLabel.setText(cardController.getStudentName());

	                    String path = cardController.getImagePath();
	                    if (path != null) {
	                    	Image freshImage =
	                    		    new Image(getClass().getResource(path).toExternalForm());

	                    		// ==============================
	                    		// 1) أعمل صورة داخلية مدوّرة
	                    		// ==============================
	                    		ImageView winnerImage = new ImageView(freshImage);
	                    		// The picked image is fitted to 180×180 and clipped to a circle of
	                    		// radius 90 around (90, 90). It is then snapshotted with a
	                    		// transparent fill, so the corners stay empty.
	                    		winnerImage.setFitWidth(180);
	                    		winnerImage.setFitHeight(180);
	                    		winnerImage.setPreserveRatio(true);

	                    		// Clip → دائرة مركزها (90,90) ونصف قطرها 90
	                    		Circle clip = new Circle(90, 90, 90);
	                    		winnerImage.setClip(clip);

	                    		// خذ صورة (مدوّرة) من الـ ImageView
	                    		SnapshotParameters params = new SnapshotParameters();
	                    		params.setFill(Color.TRANSPARENT);
	                    		Image clipped = winnerImage.snapshot(params, null);

	                    		// أزل الـ clip
	                    		winnerImage.setClip(null);

	                    		// ==============================
	                    		// 2) Canvas داخلي لرسم الخلفية والإطار
	                    		// ==============================
	                    		Canvas borderedCanvas = new Canvas(200, 200);
	                    		// A 200×200 gold disc with the 180×180 round image drawn at offset
	                    		// 10 leaves a gold ring 10 pixels wide. Snapshotting the canvas
	                    		// turns both into a single image for the ImageView.
	                    		GraphicsContext g = borderedCanvas.getGraphicsContext2D();

	                    		// ارسم خلفية ذهبية (دائرة كاملة)
	                    		g.setFill(Color.GOLD);
	                    		g.fillOval(0, 0, 200, 200);

	                    		// ارسم الصورة داخل الخلفية (مع هامش بسيط)
	                    		g.drawImage(clipped, 10, 10, 180, 180);

	                    		// ==============================
	                    		// 3) خذ Snapshot للصورة النهائية (صورة + إطار + خلفية)
	                    		// ==============================
	                    		Image finalImage = borderedCanvas.snapshot(params, null);

	                    		// ==============================
	                    		// 4) حط الصورة النهائية
	                    		// ==============================
	                    		img.setImage(finalImage);
	                    }

	                    // Confetti falls over the whole window box, which has been laid out by now
	                    // because the window is already shown.
	                    playConfettiEffect(box);
	                }
	            }

	            // The button comes back for the next draw even when this pick was the last one;
	            // the next press then takes the all-drawn branch.
	            startBtn.setVisible(true);
	            startBtn.setText("▶ ابدأ السحب");
	        });

	        stopTransition.play();
	    });
}
 
	private void playConfettiEffect(VBox box) {
	    // Drops 30 small circles of random hue from just above the box. Each one falls 400 pixels
	    // over 2 to 3 seconds and is then removed from the box. The box must be at least 1 pixel
	    // wide, because nextInt needs a positive bound.
	    Random rand = new Random();
	    for (int i = 0; i < 30; i++) {
	        Circle circle = new Circle(5, Color.hsb(rand.nextInt(360), 1, 1));
	        circle.setLayoutX(rand.nextInt((int) box.getWidth()));
	        circle.setLayoutY(-10);
	        // Unmanaged, so the box keeps its layout and the circles fall over it.
	        circle.setManaged(false);
	        box.getChildren().add(circle);

	        TranslateTransition tt = new TranslateTransition(Duration.seconds(2 + rand.nextDouble()), circle);
	        tt.setByY(400);
	        tt.setOnFinished(e -> box.getChildren().remove(circle));
	        tt.play();
	    }
	}
	

	/**
	 * Opens a modal wheel with one segment per non-absent card. Each spin picks a candidate not
	 * yet chosen in this window and then shows the winner in place of the wheel.
	 */
	private void initWheelButton(JFXButton wheelButton) {
	    wheelButton.setOnAction(e -> {
	        int count = studentStage.getChildren().size();
	        // An empty stage only prints to standard output, and no window opens.
	        if (count == 0) {
	            System.out.println("لا يوجد اعضاء في المنصة !");
	            return;
	        }

	        // ✅ نافذة خاصة بعجلة الحظ
	        Stage wheelStage = new Stage();
	        wheelStage.setTitle("🎡 عجلة الحظ");
	        wheelStage.initModality(Modality.APPLICATION_MODAL);

	        // ✅ Canvas لرسم العجلة
	        Canvas canvas = new Canvas(400, 400);
	        GraphicsContext gc = canvas.getGraphicsContext2D();

	        // ✅ بيانات الطلاب (أسماء + صور)
	        List<PlatformCardController> candidates = new ArrayList<>();
	        // Candidates are gathered once, when the window opens. Segment i+1 on the wheel is
	        // candidates.get(i), and later changes to absence do not affect this wheel.
	        for (Node node : studentStage.getChildren()) {
	            PlatformCardController cc = (PlatformCardController) node.getProperties().get("controller");
	            if (cc != null && !cc.isAbsent()) {
	                candidates.add(cc);
	            }
	        }
	        // When every card is absent, the window shows only a message, in a plain scene without
	        // the stylesheet.
	        if (candidates.isEmpty()) {
	            VBox messageBox = new VBox();
	            showWheelMessage("❌ جميع الاعضاء غائبين ..", messageBox );
	            wheelStage.setScene(new Scene(messageBox, 500, 600));
	            wheelStage.show();
	            return;
	        }

	        int total = candidates.size();
	        // Indexes into candidates that have already won in this window.
	        Set<Integer> excludedIndexes = new HashSet<>();

	        // ✅ العجلة + مؤشر + زر
	        Group wheelGroup = new Group(canvas);
	        drawWheel(gc, total);

	        // The arrow's tip at (200, 10) sits at the top of the wheel, the 90° position counted
	        // counter-clockwise from 3 o'clock, which the stop angle below aims for.
	        Polygon arrow = new Polygon(200, 10, 190, 40, 210, 40);
	        arrow.setFill(Color.BLACK);

	        JFXButton spinBtn = new JFXButton("▶ لف العجلة");
	        spinBtn.getStyleClass().add("platformPage-wheelSpinBtn");

	        StackPane stack = new StackPane(wheelGroup, arrow);
	        stack.setPrefSize(420, 420);

	        VBox box = new VBox(20, stack, spinBtn);
	        box.setAlignment(Pos.CENTER);
	        box.setPadding(new Insets(20));

	        Scene scene = new Scene(box, 500, 600);
	        scene.getStylesheets().add(
	                getClass().getResource("/css/style-light.css").toExternalForm()
	        );
	        wheelStage.setScene(scene);
	        wheelStage.show();

	        spinBtn.setOnAction(spinEv -> {
	            // When every candidate has won, the window's content is replaced with a final
	            // message.
	            if (excludedIndexes.size() >= total) {
	                
	                showWheelMessage("✅ جميع الاعضاء تم اختيارهم ..", box );
	                return;
	            }

	            spinBtn.setVisible(false);  // ✅ يختفي زر لف العجلة

	            // ✅ إعادة رسم العجلة من جديد
	            canvas.getGraphicsContext2D().clearRect(0, 0, 400, 400);
	            // The wheel is redrawn and the stack and box children are put back, because the
	            // previous showWheelMessage call replaced the box's children.
	            drawWheel(gc, total);
	            stack.getChildren().setAll(wheelGroup, arrow);
	            box.getChildren().setAll(stack, spinBtn);

	            // ✅ اختيار فائز
	            Random rnd = new Random();
	            int winnerIndex;
	            do {
	                // Retries until an index that has not yet won comes up; the check above
	                // ensures one exists.
	                winnerIndex = rnd.nextInt(total);
	            } while (excludedIndexes.contains(winnerIndex));

	            // ✅ حساب زاوية التوقف بحسب قطاع الفائز
	            double angleStep = 360.0 / total;
	            // Segments run counter-clockwise from 3 o'clock and a positive rotation turns
	            // clockwise, so the middle of the winner's segment reaches the arrow at 90° after a
	            // total rotation of (middle − 90°). setByAngle adds to the group's current
	            // rotation, so that is taken off first; the group then turns five full turns plus
	            // the rest.
	            double stopAngle = ((winnerIndex * angleStep + angleStep / 2.0 - 90 - wheelGroup.getRotate()) % 360 + 360) % 360;

	            // With 4 candidates each segment spans 90°. Winner 1 has its middle at 135°, so
	            // from rotation 0 the stop angle is 45 and the group turns 1845°. For a second
	            // spin won by 3 from rotation 1845, (315 − 90 − 1845) % 360 is −180 in Java;
	            // adding 360 gives 180, so the rotation becomes 3825, and 3825 mod 360 is 225,
	            // which is 315 − 90.
	            RotateTransition rt = new RotateTransition(Duration.seconds(4), wheelGroup);
	            rt.setByAngle(360 * 5 + stopAngle);
	            // EASE_OUT slows the spin down towards its end.
	            rt.setInterpolator(Interpolator.EASE_OUT);

	            // ✅ عند التوقف نعرض الاسم المختار
	            int idx = winnerIndex;
	            rt.setOnFinished(finishEv -> {
	               
	            	// The spin button stays hidden during the four-second spin, so no new spin can
	            	// start before this index is marked as won.
	            	PlatformCardController winner = candidates.get(idx);
	                excludedIndexes.add(idx);
	            	
	            	showWheelMessage("✨ تم اختيار: ✨", winner.getStudentName(), winner.getImagePath(), box, spinBtn );
	                
	                spinBtn.setVisible(true);
	                spinBtn.setText("▶ لف العجلة");
	                // Confetti plays over the winner view.
	                playConfettiEffect(box);
	                
	            });

	            rt.play();
	            
	        });
	        
	       
	    });
	}

	
	private void drawWheel(GraphicsContext gc, int total) {
	    // Draws on a fixed 400×400 canvas. Segments of 360/total degrees start at 3 o'clock and
	    // run counter-clockwise, colours cycle through six, and segment i gets the label i+1 at
	    // radius 130, halfway between the inner 80 and the outer 180. The sine is subtracted
	    // because canvas y grows downward, and the white disc painted last covers the middle to
	    // make a ring. With total 4, label 1 sits at 45°, about 92 pixels right of and above the
	    // centre. The caller always passes at least 1.
	    double centerX = 200;
	    double centerY = 200;
	    double radiusOuter = 180;
	    double radiusInner = 80; // الفراغ داخل العجلة ليعطي مظهرلم دونتس

	    double angleStep = 360.0 / total;

	    Color[] colors = {Color.RED, Color.YELLOW, Color.BLUE, Color.GREEN, Color.ORANGE, Color.PURPLE};

	    for (int i = 0; i < total; i++) {
	        double startAngle = i * angleStep;

	        // ✅ ارسم القطاع الخارجي
	        gc.setFill(colors[i % colors.length]);
	        gc.fillArc(centerX - radiusOuter, centerY - radiusOuter,
	                   radiusOuter * 2, radiusOuter * 2,
	                   startAngle, angleStep, javafx.scene.shape.ArcType.ROUND);

	        // ✅ حدود القطاع
	        gc.setStroke(Color.BLACK);
	        gc.strokeArc(centerX - radiusOuter, centerY - radiusOuter,
	                     radiusOuter * 2, radiusOuter * 2,
	                     startAngle, angleStep, javafx.scene.shape.ArcType.ROUND);

	        // ✅ نكتب رقم كل قطاع في وسطه
	        double midAngle = Math.toRadians(startAngle + angleStep / 2.0);
	        double textX = centerX + Math.cos(midAngle) * (radiusOuter + radiusInner) / 2;
	        double textY = centerY - Math.sin(midAngle) * (radiusOuter + radiusInner) / 2;

	        gc.setFill(Color.BLACK);
	        gc.fillText(String.valueOf(i + 1), textX - 5, textY + 5);
	    }

	    // ✅ دائرة داخلية بيضاء في المنتصف
	   
	    gc.setFill(Color.WHITE);
	    gc.fillOval(centerX - radiusInner, centerY - radiusInner, radiusInner * 2, radiusInner * 2);
	}


	
	private void showWheelMessage(String message, VBox box) {
	    // Replaces everything in the box with a title and the given message, so the wheel and the
	    // spin button are gone from this window afterwards.
	    box.getChildren().clear();

	    // لابلات
	    Label titleLabel = new Label("✨ تم اختيار: ✨");
	    titleLabel.setStyle("-fx-text-fill: gold; -fx-font-size: 26px; -fx-font-weight: bold;");
	    titleLabel.setAlignment(Pos.CENTER);

	    Label nameLabel = new Label(message);
	    nameLabel.setStyle("-fx-text-fill: gold; -fx-font-size: 26px; -fx-font-weight: bold;");
	    nameLabel.setAlignment(Pos.CENTER);

	    VBox labelBox = new VBox(10, titleLabel, nameLabel);
	    labelBox.setAlignment(Pos.TOP_CENTER);
	    labelBox.setPadding(new Insets(50, 0, 0, 0));

	    box.getChildren().add(labelBox);
	    box.setAlignment(Pos.TOP_CENTER);
	}


	private void showWheelMessage(String title, String name, String imagePath, VBox box, JFXButton spinBtn) {
		
		 // Builds the winner view: the title, the name and, when the image loads, the same
		 // gold-ringed round avatar as the random draw. Any exception while building the image
		 // just leaves the image out. The box ends up holding the winner view and the spin button,
		 // and the next spin swaps the wheel back in.
		 Label titleLabel = new Label(title);
		    titleLabel.setStyle("-fx-text-fill: gold; -fx-font-size: 26px; -fx-font-weight: bold;");
		    titleLabel.setAlignment(Pos.CENTER);

		    Label nameLabel = new Label(name);
		    nameLabel.setStyle("-fx-text-fill: gold; -fx-font-size: 26px; -fx-font-weight: bold;");
		    nameLabel.setAlignment(Pos.CENTER);

		    VBox labelBox = new VBox(5, titleLabel, nameLabel);
		    labelBox.setAlignment(Pos.CENTER);

		    // ✅ إذا في صورة أضفها
		    ImageView winnerImage = null;
		    if (imagePath != null) {
		        try {
		            Image img = new Image(getClass().getResource(imagePath).toExternalForm());
		            
		            
		            
		            winnerImage = new ImageView(img);
		            winnerImage.setFitWidth(180);
		            winnerImage.setFitHeight(180);
		            winnerImage.setPreserveRatio(true);

		            // ✅ دائرة
		            Circle clip = new Circle(90, 90, 90);
		            winnerImage.setClip(clip);
		            
		            // ✅ ارسم الصورة مع إطار
		            Canvas borderedCanvas = new Canvas(200, 200);
		            GraphicsContext g = borderedCanvas.getGraphicsContext2D();

		            SnapshotParameters params = new SnapshotParameters();
		            params.setFill(Color.TRANSPARENT);
		            Image clipped = winnerImage.snapshot(params, null);
		            winnerImage.setClip(null);

		            // الخلفية والإطار (دائرة ذهبية)
		            g.setFill(Color.GOLD);
		            g.fillOval(0, 0, 200, 200);
		            
		            // رسم الصورة
		            g.drawImage(clipped, 10, 10, 180, 180);
		            
		            
		            winnerImage = new ImageView(borderedCanvas.snapshot(params, null));

		        
		        } catch (Exception ex) {
		            // لو مش عارف يحمل الصورة نكمل بدون
		        }
		    }

		    // ✅ دمج الاسم والصورة (لو موجودة)
		    VBox winnerBox;
		    if (winnerImage != null) {
		        winnerBox = new VBox(15, labelBox, winnerImage);
		    } else {
		        winnerBox = new VBox(15, labelBox);
		    }
		    winnerBox.setAlignment(Pos.CENTER);

		    // ✅ إضافة للصفحة
		    box.getChildren().setAll(winnerBox, spinBtn);
		    spinBtn.setVisible(true);
		    spinBtn.setText("▶ لف العجلة");
	
	}

	
	/**
	 * Opens a modal window that splits every card on the stage, absent or not, into shuffled
	 * groups of a chosen size from 2 to 6. Groups are shown two to a row and can be exported to a
	 * spreadsheet.
	 */
	private void initGroupsButton(JFXButton groupsButton) {
	    groupsButton.setOnAction(e -> {
	        int count = studentStage.getChildren().size();
	        if (count == 0) {
	            System.out.println("لا يوجد اعضاء في المنصة !");
	            return;
	        }

	        Stage groupsStage = new Stage();
	        groupsStage.setTitle("👥 توزيع المجموعات");
	        groupsStage.initModality(Modality.APPLICATION_MODAL);

	        // Starts at 2, matching the button that gets the selected style below.
	        IntegerProperty selectedGroupSize = new SimpleIntegerProperty(2);

	        Label instruction = new Label("حدد عدد أفراد كل مجموعة:");
	        instruction.getStyleClass().add("platformPage-groups-instruction");

	        HBox numberBox = new HBox(10);
	        numberBox.setAlignment(Pos.CENTER);
	        for (int i = 2; i <= 6; i++) {
	            Button numBtn = new Button(String.valueOf(i));
	            numBtn.getStyleClass().add("platformPage-groups-numberBtn");
	            int groupSize = i;
	            // Picking a size moves the selected style to this button alone.
	            numBtn.setOnAction(numEv -> {
	                selectedGroupSize.set(groupSize);
	                for (Node n : numberBox.getChildren())
	                    n.getStyleClass().remove("platformPage-groups-numberBtn-selected");
	                numBtn.getStyleClass().add("platformPage-groups-numberBtn-selected");
	            });
	            if (i == 2) numBtn.getStyleClass().add("platformPage-groups-numberBtn-selected");
	            numberBox.getChildren().add(numBtn);
	        }

	        JFXButton generateBtn = new JFXButton("🎲 إنشاء المجموعات");
	        generateBtn.getStyleClass().add("platformPage-groups-generateBtn");

	     // 🔹 زر التصدير (إكسل)
	        JFXButton exportBtn = new JFXButton("📂 تصدير المجموعات");
	        exportBtn.setStyle("-fx-background-color: orange; -fx-text-fill: white; " +
	                           "-fx-font-weight: bold; -fx-padding: 10px 25px; " +
	                           "-fx-background-radius: 8; -fx-font-size: 16px;");
	        // Export and back appear only once groups exist.
	        exportBtn.setVisible(false); // يظهر فقط بعد إنشاء المجموعات
	        
	     // 🔹 زر العودة
	        JFXButton backBtn = new JFXButton("عودة");
	        backBtn.setStyle("-fx-background-color: #3498db; -fx-text-fill: white; " +
	                         "-fx-font-weight: bold; -fx-padding: 10px 25px; " +
	                         "-fx-background-radius: 8; -fx-font-size: 16px;");
	        backBtn.setVisible(false); // يظهر فقط بعد إنشاء المجموعات
	        

	        VBox groupsContainer = new VBox(20);
	        groupsContainer.setAlignment(Pos.TOP_CENTER);
	        groupsContainer.getStyleClass().add("platformPage-groups-pane");

	        ScrollPane scroll = new ScrollPane(groupsContainer);
	        scroll.setFitToWidth(true);
	        scroll.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
	        scroll.setVbarPolicy(ScrollPane.ScrollBarPolicy.AS_NEEDED);
	        scroll.setNodeOrientation(javafx.geometry.NodeOrientation.RIGHT_TO_LEFT);
	        scroll.setStyle("-fx-background-color: transparent; -fx-border-color: transparent;");

	        HBox bottomButtons = new HBox(30, backBtn, exportBtn);
	        bottomButtons.setAlignment(Pos.CENTER);
	        bottomButtons.setPadding(new Insets(10, 0, 0, 0));

	        VBox box = new VBox(15, instruction, numberBox, generateBtn, scroll, bottomButtons);
	        box.setAlignment(Pos.TOP_CENTER);
	        box.setPadding(new Insets(15));
	        VBox.setVgrow(scroll, Priority.ALWAYS);

	        Scene scene = new Scene(box, 800, 600);
	        scene.getStylesheets().add(getClass().getResource("/css/style-light.css").toExternalForm());
	        groupsStage.setScene(scene);
	        groupsStage.setResizable(false);
	        groupsStage.setMaxWidth(900);
	        groupsStage.setMaxHeight(700);
	        groupsStage.show();

	        generateBtn.setOnAction(genEv -> {
	            groupsContainer.getChildren().clear();
	            // The size controls leave the window while groups are shown; the back button puts
	            // them back.
	            box.getChildren().removeAll(instruction, numberBox, generateBtn);

	            int groupSize = selectedGroupSize.get();
	            // The floor of 1 keeps the later division and ceil from dividing by zero; the
	            // buttons offer only 2 to 6.
	            if (groupSize < 1) groupSize = 1;

	            List<String> students = new ArrayList<>();
	            for (Node node : studentStage.getChildren()) {
	                PlatformCardController cardController =
	                        (PlatformCardController) node.getProperties().get("controller");
	                if (cardController != null) {
	                    students.add(cardController.getStudentName());
	                }
	            }

	            Collections.shuffle(students, new Random());

	            // Groups are filled in order after the shuffle, so only the last group can be
	            // short: 7 students in groups of 3 give ceil(7/3) = 3 groups, of 3, 3 and 1.
	            int groupCount = (int) Math.ceil((double) students.size() / groupSize);
	            List<VBox> groupBoxes = new ArrayList<>();
	            Map<String, List<String>> groupsMap = new LinkedHashMap<>();

	            String[][] colors = {
	                {"#2980b9", "#d6eaf8"},
	                {"#27ae60", "#d5f5e3"},
	                {"#e67e22", "#fae5d3"},
	                {"#8e44ad", "#ebdef0"},
	                {"#c0392b", "#f5b7b1"},
	                {"#16a085", "#d1f2eb"}
	            };

	            for (int i = 0; i < groupCount; i++) {
	                VBox groupBox = new VBox(12);
	                groupBox.setAlignment(Pos.TOP_CENTER);
	                groupBox.setPrefWidth(360);

	                String borderColor = colors[i % colors.length][0];
	                String bgColor = colors[i % colors.length][1];

	                groupBox.setStyle("-fx-border-color: " + borderColor + "; "
	                        + "-fx-background-color: " + bgColor + "; "
	                        + "-fx-border-radius: 10; -fx-background-radius: 10;");

	                Label gTitle = new Label("المجموعة " + (i + 1));
	                gTitle.setStyle("-fx-font-size: 20px; -fx-font-weight: bold; "
	                        + "-fx-underline: true; -fx-text-fill: " + borderColor + ";");
	                groupBox.getChildren().add(gTitle);

	                groupBoxes.add(groupBox);
	                // A LinkedHashMap keeps the groups in creation order for the export.
	                groupsMap.put("المجموعة " + (i + 1), new ArrayList<>());
	            }

	            // Two group boxes per row, laid out right to left, so 3 groups make two rows with
	            // the third group alone.
	            for (int i = 0; i < groupBoxes.size(); i += 2) {
	                HBox row = new HBox(30);
	                row.setAlignment(Pos.CENTER);
	                row.setNodeOrientation(javafx.geometry.NodeOrientation.RIGHT_TO_LEFT);

	                row.getChildren().add(groupBoxes.get(i));
	                if (i + 1 < groupBoxes.size()) {
	                    row.getChildren().add(groupBoxes.get(i + 1));
	                }

	                groupsContainer.getChildren().add(row);
	            }

	            for (int i = 0; i < students.size(); i++) {
	                // Student i goes to group i / groupSize. The number before the name is the
	                // box's child count, which starts at 1 because the title is child 0.
	                int groupIndex = i / groupSize;
	                VBox groupBox = groupBoxes.get(groupIndex);

	                int studentNumber = groupBox.getChildren().size();
	                String numberedName = studentNumber + "- " + students.get(i);

	                Label studentLabel = new Label(numberedName);
	                String borderColor = colors[groupIndex % colors.length][0];
	                studentLabel.setStyle("-fx-font-size: 18px; -fx-text-fill: " + borderColor + ";");
	                studentLabel.setMaxWidth(Double.MAX_VALUE);
	                studentLabel.setAlignment(Pos.CENTER);
	                groupBox.getChildren().add(studentLabel);

	                groupsMap.get("المجموعة " + (groupIndex + 1)).add(students.get(i));
	            }

	            // ✅ إظهار أزرار التصدير والعودة بعد إنشاء المجموعات
	            exportBtn.setVisible(true);
	            backBtn.setVisible(true);

	            // The export handler is replaced on each generation, so it always uses the latest
	            // groups map.
	            exportBtn.setOnAction(exportEv -> exportGroupsToExcel(groupsMap));
	        });
	        
	        // ✅ زر العودة: يعيد عرض الأزرار ويمسح المجموعات
	        backBtn.setOnAction(backEv -> {
	            groupsContainer.getChildren().clear();
	            // The contains check keeps the controls from being added twice. They go back at
	            // positions 0 to 2, above the scroll pane.
	            if (!box.getChildren().contains(instruction)) {
	                box.getChildren().add(0, instruction);
	                box.getChildren().add(1, numberBox);
	                box.getChildren().add(2, generateBtn);
	            }
	            exportBtn.setVisible(false);
	            backBtn.setVisible(false);
	        });
	        
	    });
	}

	private void exportGroupsToExcel(Map<String, List<String>> groupsMap) {
	    // Builds an .xlsx workbook in memory with one right-to-left sheet. Each group gets a bold
	    // header row, one row per name and a blank row, all in column 0 and coloured from the same
	    // palette as the groups window. The save dialog opens only after the workbook is built,
	    // and nothing is written if it is cancelled. Try-with-resources closes the workbook either
	    // way, and any exception is printed.
	    try (org.apache.poi.xssf.usermodel.XSSFWorkbook workbook = new org.apache.poi.xssf.usermodel.XSSFWorkbook()) {
	        org.apache.poi.xssf.usermodel.XSSFSheet sheet = workbook.createSheet("المجموعات");
	        sheet.setRightToLeft(true);

	        String[][] colors = {
	            {"#2980b9", "#d6eaf8"},
	            {"#27ae60", "#d5f5e3"},
	            {"#e67e22", "#fae5d3"},
	            {"#8e44ad", "#ebdef0"},
	            {"#c0392b", "#f5b7b1"},
	            {"#16a085", "#d1f2eb"}
	        };

	        int rowIndex = 0;
	        int groupIndex = 0;

	        for (Map.Entry<String, List<String>> entry : groupsMap.entrySet()) {
	            String borderColor = colors[groupIndex % colors.length][0];
	            String bgColor = colors[groupIndex % colors.length][1];

	            // ✅ نمط عنوان المجموعة
	            org.apache.poi.xssf.usermodel.XSSFCellStyle headerStyle = workbook.createCellStyle();
	            // A new style and font are made for each group because each group has its own
	            // colours. java.awt.Color.decode parses the #rrggbb strings for XSSFColor.
	            org.apache.poi.xssf.usermodel.XSSFFont headerFont = workbook.createFont();
	            headerFont.setBold(true);
	            headerFont.setFontHeightInPoints((short) 14);
	            headerFont.setColor(new org.apache.poi.xssf.usermodel.XSSFColor(java.awt.Color.decode(borderColor), null));
	            headerStyle.setFont(headerFont);
	            headerStyle.setAlignment(org.apache.poi.ss.usermodel.HorizontalAlignment.CENTER);
	            headerStyle.setFillForegroundColor(new org.apache.poi.xssf.usermodel.XSSFColor(java.awt.Color.decode(bgColor), null));
	            headerStyle.setFillPattern(org.apache.poi.ss.usermodel.FillPatternType.SOLID_FOREGROUND);

	            // ✅ نمط أسماء الطلبة
	            org.apache.poi.xssf.usermodel.XSSFCellStyle studentStyle = workbook.createCellStyle();
	            org.apache.poi.xssf.usermodel.XSSFFont studentFont = workbook.createFont();
	            studentFont.setFontHeightInPoints((short) 12);
	            studentFont.setColor(new org.apache.poi.xssf.usermodel.XSSFColor(java.awt.Color.decode(borderColor), null));
	            studentStyle.setFont(studentFont);
	            studentStyle.setAlignment(org.apache.poi.ss.usermodel.HorizontalAlignment.CENTER);

	            org.apache.poi.ss.usermodel.Row groupRow = sheet.createRow(rowIndex++);
	            org.apache.poi.ss.usermodel.Cell groupCell = groupRow.createCell(0);
	            groupCell.setCellValue(entry.getKey());
	            groupCell.setCellStyle(headerStyle);

	            for (String student : entry.getValue()) {
	                org.apache.poi.ss.usermodel.Row studentRow = sheet.createRow(rowIndex++);
	                org.apache.poi.ss.usermodel.Cell studentCell = studentRow.createCell(0);
	                studentCell.setCellValue(student);
	                studentCell.setCellStyle(studentStyle);
	            }

	            // Skips a row to leave a blank line between groups.
	            rowIndex++;
	            groupIndex++;
	        }

	        // autoSizeColumn runs after all rows exist, so it can measure every name.
	        sheet.autoSizeColumn(0);

	        // ✅ اختيار مكان الحفظ
	        javafx.stage.FileChooser fileChooser = new javafx.stage.FileChooser();
	        fileChooser.setTitle("حفظ ملف المجموعات");
	        fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter("Excel Files", "*.xlsx"));
	        fileChooser.setInitialFileName("المجموعات.xlsx");

	        // The main window owns the dialog when the page is in a scene; otherwise the dialog
	        // opens without an owner.
	        File file = fileChooser.showSaveDialog(rootPane.getScene() != null ? rootPane.getScene().getWindow() : null);

	        if (file != null) {
	            try (FileOutputStream out = new FileOutputStream(file)) {
	                workbook.write(out);
	            }
	            System.out.println("✅ تم حفظ الملف بنجاح: " + file.getAbsolutePath());
	        }

	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	}
	
	
	private String[] getClassSectionNamesById(int sectionId) {
	    // Returns the class name and the section name for a section id, in that order. It returns
	    // two empty strings when the id is not found or the query fails, so callers can read both
	    // slots without a null check.
	    String sql = "SELECT c.name AS class_name, sec.name AS section_name " +
	                 "FROM sections sec " +
	                 "JOIN classes c ON c.id = sec.class_id " +
	                 "WHERE sec.id = ?";
	    try (Connection conn = SqliteConnection.connect();
	         PreparedStatement ps = conn.prepareStatement(sql)) {
	        ps.setInt(1, sectionId);
	        try (ResultSet rs = ps.executeQuery()) {
	            if (rs.next()) {
	                return new String[]{ rs.getString("class_name"), rs.getString("section_name") };
	            }
	        }
	    } catch (SQLException e) {
	        e.printStackTrace();
	    }
	    return new String[]{ "", "" };
	}
	
	
	private void openStudentDetails(ModelStudentTable student, String subjectName) {
	    // Opens memberPage.fxml in a modal window for one student and waits in showAndWait until
	    // it closes. The avatar is rebuilt from the card found in studentCardsMap and stays null
	    // when there is no card or path. Class and section names come from the database by the
	    // student's section id, and today's attendance for the given subject is looked up again.
	    try {
	        FXMLLoader loader = new FXMLLoader(getClass().getResource("/views/memberPage.fxml"));
	        Parent root = loader.load();

	        MembersPageController controller = loader.getController();

	        // Get the avatar image from the card controller (if already loaded)
	        PlatformCardController cardCtrl = studentCardsMap.get(student.getId());
	        Image studentImg = null;
	        if (cardCtrl != null && cardCtrl.getImagePath() != null) {
	        	studentImg = new Image(getClass().getResource(cardCtrl.getImagePath()).toExternalForm());
	        }

	        // Get class and section names from DB (by class_section id)
	        String[] names = getClassSectionNamesById(student.getClassSectionId());
	        String className = names[0];
	        String sectionName = names[1];

	        // Get today's date for attendance lookup
	        String today = LocalDate.now().toString();

	        // Pass all data to memberPage controller
	        controller.setStudentData(
	            student.getId(),
	            student.getStudentName(),
	            className,
	            sectionName,
	            getAttendanceStatus(student.getId(), today, subjectName),
	            studentImg,
	            subjectName
	        );

	        Stage stage = new Stage();
	        stage.setTitle(student.getStudentName());
	        stage.getIcons().add(new Image("/images/TeachEye_logo.png"));
	        stage.setResizable(false);
	        stage.centerOnScreen();
	        stage.initModality(Modality.APPLICATION_MODAL);
	        stage.setScene(new Scene(root, 750, 650));
	        stage.showAndWait();

	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	
}
