/*
 * Each test drives one job of the platform page end to end through the PageTest helpers: startup,
 * menus, cards, selection, attendance and grade saving, effects, the timer, the random draw, the
 * wheel, groups and their export, and the details window. Assertions check what a user would see
 * and, for attendance and grades, the rows written to the database.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** One test for each job of the platform page. */
class PlatformPageJobsTest extends PageTest {

    @Test
    void startShowsThePage() throws Exception {
        // With DATA alone and no section chosen, every control exists, the class and section menus
        // still show their placeholder text, and there are no cards.
        start(DATA);
        assertTrue(stage.isShowing());
        for (String id : new String[] {"effectsButton", "timerButton", "randomButton", "wheelButton",
                "groupsButton", "itemsBox", "presentButton", "absentButton", "multiSelectButton",
                "selectAllButton", "saveButton"}) {
            assertNotNull(node(id), id);
        }
        assertEquals("الصف", fx(() -> ((MenuButton) node("classMenu")).getText()));
        assertEquals("الفصل", fx(() -> ((MenuButton) node("sectionMenu")).getText()));
        assertTrue(cards().isEmpty());
    }

    @Test
    void oneSubjectWithStudentsIsChosen() throws Exception {
        // After the replacements, subjects 2 and 3 are taught only in section 4, which has no
        // students, so subject 1 is picked by itself and its menu is hidden. Of its three items,
        // only the second and third become buttons.
        start(DATA.replace("(3, 2)", "(4, 2)").replace("(1, 2)", "(4, 2)"));
        MenuButton subjects = node("subjectMenu");
        assertEquals("رياضيات", subjects.getText());
        assertFalse(subjects.isVisible());
        assertEquals(List.of("الخامس"), fx(() -> ((MenuButton) node("classMenu")).getItems().stream()
                .map(i -> i.getText()).collect(Collectors.toList())));
        assertEquals(List.of("واجب", "مشاركة"), fx(() -> ((HBox) node("itemsBox")).getChildren().stream()
                .map(b -> ((Labeled) b).getText()).collect(Collectors.toList())));
    }

    @Test
    void sectionShowsOneCardPerStudentInOrder() throws Exception {
        // Student id 3 is the second card, so being absent today greys that card alone.
        openSection(3, "INSERT INTO attendance VALUES (3, '" + today() + "', 'رياضيات', 'غائب');");
        // The expected order "2", "10", "A" is neither the insertion order nor plain text order.
        assertEquals(List.of("2", "10", "A"), fx(() -> ((MenuButton) node("sectionMenu")).getItems().stream()
                .map(i -> i.getText()).collect(Collectors.toList())));
        assertEquals("العدد: 3", ((Label) node("studentCountLabel")).getText());
        assertEquals(List.of("طالب 1", "طالب 2", "طالب 3"), fx(() -> List.of(card(0).getStudentName(),
                card(1).getStudentName(), card(2).getStudentName())));
        assertTrue(card(1).isAbsent());
        assertTrue(fx(() -> cards().get(1).lookup(".image-view").getEffect() instanceof ColorAdjust));
        // A present card has a picture and no effect, so it shows in colour.
        assertTrue(fx(() -> ((ImageView) cards().get(0).lookup(".image-view")).getImage() != null
                && cards().get(0).lookup(".image-view").getEffect() == null));
    }

    @Test
    void selectionModesExcludeEachOther() throws Exception {
        openSection(3, "");
        clickCard(0);
        clickCard(1);
        // Without multi-select, a click replaces the selection, so only the second card stays
        // selected.
        assertEquals(List.of(false, true, false), selection());
        press("multiSelectButton");
        clickCard(0);
        // With multi-select on, the old selection is kept and a click adds to it.
        assertEquals(List.of(true, true, false), selection());
        press("selectAllButton");
        assertEquals(List.of(true, true, true), selection());
        press("multiSelectButton");
        // Turning multi-select off clears every card, and turning it on again selects nothing.
        assertEquals(List.of(false, false, false), selection());
        press("multiSelectButton");
        assertEquals(List.of(false, false, false), selection());
    }

    @Test
    void attendanceIsWrittenAndReplaced() throws Exception {
        openSection(2, "");
        press("selectAllButton");
        press("presentButton");
        assertEquals("✅ تم تسجيل الحضور لعدد 2 عضو", dialog());
        press("selectAllButton");
        clickCard(1);
        press("absentButton");
        assertEquals("❌ تم تسجيل الغياب لعدد 1 عضو", dialog());
        // Marking student 3 absent replaces its present row for the same day and subject, so two
        // rows remain, one per student.
        assertEquals(List.of("2|" + today() + "|رياضيات|حاضر", "3|" + today() + "|رياضيات|غائب"),
                rows("SELECT * FROM attendance ORDER BY student_id"));
        assertTrue(card(1).isAbsent());
        assertTrue(fx(() -> cards().get(1).lookup(".image-view").getEffect() instanceof ColorAdjust));
    }

    @Test
    void gradeIsSavedForTheSelection() throws Exception {
        openSection(2, "");
        press("selectAllButton");
        HBox items = node("itemsBox");
        // Firing the second item button turns it into its cancel text and puts a counter right
        // after it; two presses of the counter's first button set the value to 2.
        fx(() -> { ((ButtonBase) items.getChildren().get(1)).fire(); return null; });
        assertEquals("إلغاء مشاركة", fx(() -> ((Labeled) items.getChildren().get(1)).getText()));
        fx(() -> {
            HBox counter = (HBox) items.getChildren().get(2);
            ((ButtonBase) counter.getChildren().get(0)).fire();
            ((ButtonBase) counter.getChildren().get(0)).fire();
            return null;
        });
        press("saveButton");
        assertEquals("✅ تم إضافة 2 درجة لعدد 2 عضو", dialog());
        // Each selected student gets one grades row with the subject and item names, value 2 and
        // is_new 1.
        assertEquals(List.of("2|رياضيات|مشاركة|2|1", "3|رياضيات|مشاركة|2|1"), rows(
                "SELECT student_id, subject_name, item_name, value, is_new FROM grades ORDER BY student_id"));
        // Saving also changes the badges: a tick on the first card and a style with #8E24AA on the
        // second.
        assertEquals("✔", card(0).getBadge().getText());
        assertTrue(card(1).getBadge().getStyle().contains("#8E24AA"));
    }

    @Test
    void everyEffectPlaysForFiveSecondsAndLeavesNothing() throws Exception {
        openSection(1, "");
        clickCard(0);
        Pane layer = card(0).getEffectLayer();
        // The width is read before any effect, so each pass below can check that effect nodes
        // never resize the card.
        double width = fx(() -> ((Pane) cards().get(0)).getWidth());
        // The nine menu items are fired in turn on the same card, and each must put nodes on the
        // effect layer at once.
        for (int i = 0; i < 9; i++) {
            int item = i;
            press("effectsButton");
            fx(() -> {
                ContextMenu menu = (ContextMenu) Window.getWindows().stream()
                        .filter(w -> w instanceof ContextMenu).findFirst().get();
                menu.getItems().get(item).fire();
                menu.hide();
                return null;
            });
            assertFalse(fx(() -> layer.getChildren().isEmpty()), "effect " + i);
            assertEquals(width, fx(() -> ((Pane) cards().get(0)).getWidth()));
        }
        // The two sleeps bracket a five-second run of the last effect: its nodes remain after 4 s
        // and are gone after 5.3 s.
        Thread.sleep(4000);
        assertFalse(fx(() -> layer.getChildren().isEmpty()));
        Thread.sleep(1300);
        assertTrue(fx(() -> layer.getChildren().isEmpty()));
    }

    @Test
    void timerCountsDownPausesAndResets() throws Exception {
        openSection(0, "");
        // The timer window holds the FX thread until it closes, so it is opened through later and
        // then found by title.
        later(() -> ((ButtonBase) node("timerButton")).fire());
        Stage timer = window("⏱ المؤقت");
        fire(timer, "platformPage-timer-startBtn");
        Thread.sleep(1300);
        // The default is 30 seconds, so 1.3 s of running shows 00:29; pausing holds it there, and
        // 1.1 s after resume it shows 00:28.
        assertEquals("00:29", labels(timer).get(0));
        fire(timer, "platformPage-timer-stopBtn-pause");
        Thread.sleep(1300);
        assertEquals("00:29", labels(timer).get(0));
        fire(timer, "platformPage-timer-stopBtn-resume");
        Thread.sleep(1100);
        assertEquals("00:28", labels(timer).get(0));
        fire(timer, "platformPage-timer-resetBtn");
        // Reset shows 00:00 and puts 0 and 30 back into the two time fields.
        assertEquals("00:00", labels(timer).get(0));
        assertEquals(List.of("0", "30"), fx(() -> timer.getScene().getRoot().lookupAll(".text-field").stream()
                .map(f -> ((TextField) f).getText()).collect(Collectors.toList())));
    }

    @Test
    void drawLandsOnPresentStudentsOnce() throws Exception {
        // Student id 2 is absent today, so the draw can land only on the second student, and a
        // second draw finds no one left.
        openSection(2, "INSERT INTO attendance VALUES (2, '" + today() + "', 'رياضيات', 'غائب');");
        press("randomButton");
        Stage draw = window("🎲 السحب العشوائي");
        fire(draw, "platformPage-rerollBtn");
        Thread.sleep(5500);
        assertEquals("طالب 2", labels(draw).get(1));
        ImageView picture = fx(() -> (ImageView) draw.getScene().getRoot().lookup(".image-view"));
        // The winner's picture is loaded at a width of 200.
        assertEquals(200, fx(() -> picture.getImage().getWidth()));
        // The confetti falls over the window and leaves the winner in view.
        assertTrue(fx(() -> picture.localToScene(picture.getBoundsInLocal()).getMinY()) >= 0);
        fire(draw, "platformPage-rerollBtn");
        assertEquals("✅ جميع الاعضاء تم اختيارهم ..", labels(draw).get(1));
    }

    @Test
    void wheelStopsOnEachWinnerOnce() throws Exception {
        // Student id 4 is absent, so four students are present and each wheel segment spans 90
        // degrees.
        openSection(5, "INSERT INTO attendance VALUES (4, '" + today() + "', 'رياضيات', 'غائب');");
        List<String> present = List.of("طالب 1", "طالب 2", "طالب 4", "طالب 5");
        press("wheelButton");
        Stage wheel = window("🎡 عجلة الحظ");
        Group group = fx(() -> (Group) ((StackPane) ((VBox) wheel.getScene().getRoot()).getChildren().get(0))
                .getChildren().get(0));
        Set<String> winners = new HashSet<>();
        for (int spin = 0; spin < 4; spin++) {
            fire(wheel, "platformPage-wheelSpinBtn");
            // Starting a spin must leave the wheel group in the window's own scene.
            assertEquals(wheel.getScene(), fx(group::getScene));
            Thread.sleep(4300);
            String winner = labels(wheel).get(1);
            // The arrow points up (90°); segments run counter-clockwise from 3 o'clock and a
            // positive rotation turns the wheel clockwise.
            double atArrow = ((90 + fx(group::getRotate)) % 360 + 360) % 360;
            // For example, a rotation of 100 degrees gives (90 + 100) % 360 = 190, and 190 / 90
            // rounds down to 2, so the third present student wins.
            assertEquals(winner, present.get((int) (atArrow / 90)));
            // add returns false for a repeat winner, so the four spins must name four different
            // students.
            assertTrue(winners.add(winner));
        }
        fire(wheel, "platformPage-wheelSpinBtn");
        assertEquals("✅ جميع الاعضاء تم اختيارهم ..", labels(wheel).get(1));
    }

    @Test
    void groupsTakeEveryStudentAndBackRestoresSetup() throws Exception {
        // Student id 5 is absent today, yet the groups must still include that student, so
        // grouping ignores attendance.
        openSection(11, "INSERT INTO attendance VALUES (5, '" + today() + "', 'رياضيات', 'غائب');");
        press("groupsButton");
        Stage groups = window("👥 توزيع المجموعات");
        VBox box = (VBox) groups.getScene().getRoot();
        fx(() -> {
            ((ButtonBase) box.lookupAll(".platformPage-groups-numberBtn").toArray()[1]).fire();
            return null;
        });
        fire(groups, "platformPage-groups-generateBtn");
        VBox pane = (VBox) box.lookup(".platformPage-groups-pane");
        assertEquals(2, pane.getChildren().size());
        List<Integer> sizes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Node row : pane.getChildren()) {
            for (Node group : ((HBox) row).getChildren()) {
                List<Node> lines = ((VBox) group).getChildren();
                // The first line of each group box is its heading, so the size is the line count
                // minus one, and names lose their leading "n- " number.
                sizes.add(lines.size() - 1);
                lines.stream().skip(1).forEach(l -> names.add(((Label) l).getText().replaceAll("^\\d+- ", "")));
            }
        }
        assertEquals(List.of(3, 3, 3, 2), sizes);
        assertTrue(names.contains("طالب 4"));
        assertEquals(11, new HashSet<>(names).size());
        // The first button of the bottom row goes back: the instruction returns to the top and the
        // groups pane is emptied.
        fx(() -> { ((ButtonBase) ((HBox) box.getChildren().get(1)).getChildren().get(0)).fire(); return null; });
        assertTrue(box.getChildren().get(0).getStyleClass().contains("platformPage-groups-instruction"));
        assertTrue(pane.getChildren().isEmpty());
    }

    @Test
    void exportWritesTheGroupsWorkbook() throws Exception {
        openSection(3, "");
        press("groupsButton");
        Stage groups = window("👥 توزيع المجموعات");
        fire(groups, "platformPage-groups-generateBtn");
        VBox box = (VBox) groups.getScene().getRoot();
        // This needs an X display with xdotool installed. xdotool waits for the save dialog by its
        // title, focuses it, selects the name field's text and types the path, then Return
        // confirms.
        File file = new File(Files.createTempDirectory("export").toFile(), "groups.xlsx");
        // The save dialog holds the FX thread, hence later.
        later(() -> ((ButtonBase) ((HBox) box.getChildren().get(1)).getChildren().get(1)).fire());
        Process answer = new ProcessBuilder("xdotool", "search", "--sync", "--name", "حفظ ملف المجموعات",
                "windowfocus", "--sync", "key", "ctrl+a", "type", "--delay", "20", file.getPath()).inheritIO().start();
        assertEquals(0, answer.waitFor());
        new ProcessBuilder("xdotool", "key", "Return").inheritIO().start().waitFor();
        waitFor(file::exists);
        // A short pause lets writing finish after the file first appears.
        Thread.sleep(500);
        try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(file))) {
            XSSFSheet sheet = book.getSheet("المجموعات");
            // The sheet must be set to read right to left.
            assertTrue(sheet.getCTWorksheet().getSheetViews().getSheetViewArray(0).getRightToLeft());
            List<String> cells = new ArrayList<>();
            for (int r = 0; r <= sheet.getLastRowNum(); r++) {
                Row row = sheet.getRow(r);
                cells.add(row == null ? "" : row.getCell(0).getStringCellValue());
            }
            // Names are blanked so only the layout is checked: group headings at rows 0 and 4,
            // with three student names among the other rows.
            assertEquals(List.of("المجموعة 1", "", "", "", "المجموعة 2", ""), cells.stream()
                    .map(c -> c.startsWith("طالب") ? "" : c).collect(Collectors.toList()));
            assertEquals(3, cells.stream().filter(c -> c.startsWith("طالب")).count());
            XSSFCellStyle header = sheet.getRow(0).getCell(0).getCellStyle();
            // The header cell must carry a fill colour.
            assertNotEquals(null, header.getFillForegroundXSSFColor());
        }
    }

    @Test
    void badgeOpensTheStudentDetails() throws Exception {
        openSection(1, "");
        // The details window holds the FX thread and takes the student's name as its title.
        later(() -> click(card(0).getBadge()));
        Stage details = window("طالب 1");
        List<String> shown = labels(details);
        // Expected texts are the name, the class, section "2", the subject and the attendance text
        // used when no row exists for today.
        for (String text : new String[] {"طالب 1", "الخامس", "2", "رياضيات", "غير مسجل"}) {
            assertTrue(shown.contains(text), text);
        }
        assertNotNull(fx(() -> ((ImageView) details.getScene().getRoot().lookup(".image-view")).getImage()));
        // Clicking the badge must not select the card.
        assertFalse(card(0).isSelected());
    }
}
