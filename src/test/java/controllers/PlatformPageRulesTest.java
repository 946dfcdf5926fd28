/*
 * Drives the platform page through the UI helpers inherited from PageTest, checking the subject
 * menu, warning dialogs, item counters, the timer window and the draw and wheel windows. Each test
 * seeds the database through start or openSection, works the controls on the FX thread, then reads
 * back labels, dialogs or table rows. The items, pressItem and counter helpers all read the
 * itemsBox row, where an open counter is a non-Labeled child placed after the item buttons, so the
 * tests rest on that child order.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

/** The rules, branches and error paths the page's jobs rest on. */
class PlatformPageRulesTest extends PageTest {

    /**
     * Maps each child of itemsBox to its text and names any non-Labeled child "counter", so the
     * open counter's position shows in the list; two buttons and an open counter give three
     * entries.
     */
    List<String> items() throws Exception {
        return fx(() -> ((HBox) node("itemsBox")).getChildren().stream()
                .map(n -> n instanceof Labeled ? ((Labeled) n).getText() : "counter").collect(Collectors.toList()));
    }

    /**
     * The index counts the counter box too, so passing the counter's index fails the ButtonBase
     * cast.
     */
    void pressItem(int index) throws Exception {
        fx(() -> {
            ((ButtonBase) ((HBox) node("itemsBox")).getChildren().get(index)).fire();
            return null;
        });
    }

    /** Presses plus (0) or minus (2) of the open counter and returns its value. */
    String counter(int button) throws Exception {
        return fx(() -> {
            HBox items = node("itemsBox");
            // The open counter must be the last child; with none open, this cast of an item button
            // to HBox fails.
            HBox counter = (HBox) items.getChildren().get(items.getChildren().size() - 1);
            ((ButtonBase) counter.getChildren().get(button)).fire();
            // Child 1 sits between plus and minus and holds the value after the press.
            return ((Label) counter.getChildren().get(1)).getText();
        });
    }

    @Test
    void subjectMenuListsOnlySubjectsWithStudents() throws Exception {
        // Only a subject without students is seeded, so the menu stays hidden, the count is zero
        // and no cards appear.
        start("INSERT INTO subjects VALUES (3, 'فن');");
        assertFalse(((MenuButton) node("subjectMenu")).isVisible());
        assertEquals("العدد: 0", ((Label) node("studentCountLabel")).getText());
        assertTrue(cards().isEmpty());

        start(DATA);
        MenuButton subjects = node("subjectMenu");
        assertTrue(subjects.isVisible());
        assertEquals("المادة", subjects.getText());
        assertEquals(List.of("رياضيات", "علوم"),
                subjects.getItems().stream().map(i -> i.getText()).collect(Collectors.toList()));
    }

    @Test
    void warningsForEmptyStageAndNoSelection() throws Exception {
        start(DATA);
        choose("subjectMenu", "رياضيات");
        // No section is loaded, so the stage is empty and both attendance buttons raise the same
        // warning.
        press("presentButton");
        assertEquals("لا يوجد اعضاء في المنصة !", dialog());
        press("absentButton");
        assertEquals("لا يوجد اعضاء في المنصة !", dialog());

        openSection(1, "");
        press("absentButton");
        assertEquals("حدد عضو او اكثر اولا !", dialog());
        press("effectsButton");
        assertEquals("حدد عنصر او اكثر لاضافة التاثير !.", dialog());
        // None of these warnings may write attendance rows.
        assertTrue(rows("SELECT * FROM attendance").isEmpty());
    }

    @Test
    void saveWarnsWithoutItemValueOrSelection() throws Exception {
        openSection(1, "");
        press("saveButton");
        assertEquals("لا يوجد عنصر نشط للحفظ !", dialog());
        clickCard(0);
        pressItem(0);
        press("saveButton");
        assertEquals("اختر درجة أكبر من الصفر !", dialog());
        // Raising the value to 1 leaves the missing selection as the only thing blocking the save.
        counter(0);
        // Loading the section again empties the stage while the counter stays open.
        choose("sectionMenu", "2");
        // Waiting for the overlay to go makes the next dialog come from save and not from the
        // reload.
        waitFor(() -> root.lookup("#loadingOverlay") == null);
        press("saveButton");
        assertEquals("حدد عضو أو أكثر أولاً !", dialog());
        assertTrue(rows("SELECT * FROM grades").isEmpty());
    }

    @Test
    void oneCounterAtATimeAndMinusStopsAtZero() throws Exception {
        openSection(1, "");
        // With no card selected, pressing an item opens no counter and the row keeps its two
        // buttons.
        pressItem(0);
        assertEquals(List.of("واجب", "مشاركة"), items());
        clickCard(0);
        pressItem(0);
        // Minus at 0 stays 0, plus gives 1, and two more minus presses stop at 0.
        assertEquals("0", counter(2));
        assertEquals("1", counter(0));
        assertEquals("0", counter(2));
        assertEquals("0", counter(2));
        pressItem(1);
        // Pressing the second item closes the first counter and opens one for it, which changes
        // that button's text; pressing it again closes it.
        assertEquals(List.of("واجب", "إلغاء مشاركة", "counter"), items());
        pressItem(1);
        assertEquals(List.of("واجب", "مشاركة"), items());
        pressItem(0);
        clickCard(0);
        assertEquals(List.of("واجب", "مشاركة"), items());
    }

    @Test
    void itemNameContainingThePrefixIsKeptWhole() throws Exception {
        // The added item's name contains the text the open button shows before an item name, so
        // the save must store the full name and not a trimmed one.
        openSection(1, "INSERT INTO items (name, subject_id) VALUES ('واجب إلغاء الكسور', 1);");
        clickCard(0);
        pressItem(2);
        counter(0);
        press("saveButton");
        assertEquals(List.of("واجب إلغاء الكسور"), rows("SELECT item_name FROM grades"));
        // Opening another counter gives the open button its name back.
        pressItem(0);
        assertEquals("واجب إلغاء الكسور", items().get(2));
    }

    @Test
    void timerRejectsBadInputAndEnds() throws Exception {
        openSection(0, "");
        later(() -> ((ButtonBase) node("timerButton")).fire());
        Stage timer = window("⏱ المؤقت");
        List<TextField> fields = fx(() -> timer.getScene().getRoot().lookupAll(".text-field").stream()
                .map(f -> (TextField) f).collect(Collectors.toList()));
        // Bad input while the default 00:30 counts down: the error stays past the next tick.
        fire(timer, "platformPage-timer-startBtn");
        fx(() -> { fields.get(1).setText("x"); return null; });
        fire(timer, "platformPage-timer-startBtn");
        assertEquals("❌ خطأ في الإدخال", labels(timer).get(0));
        // Sleeping past a tick shows the running countdown does not overwrite the error.
        Thread.sleep(1200);
        assertEquals("❌ خطأ في الإدخال", labels(timer).get(0));

        fx(() -> { fields.get(1).setText("1"); return null; });
        fire(timer, "platformPage-timer-startBtn");
        // With one second entered, after about 1.3 seconds the label reads 00:00 in the warning
        // style, and a second later the end message shows.
        Thread.sleep(1300);
        assertEquals("00:00", labels(timer).get(0));
        Label time = fx(() -> (Label) timer.getScene().getRoot().lookup(".platformPage-timer-label"));
        assertTrue(time.getStyleClass().contains("platformPage-timer-label-warning"));
        Thread.sleep(1000);
        assertEquals("⏰ انتهى الوقت!", labels(timer).get(0));
    }

    @Test
    void drawAndWheelWithEveryoneAbsent() throws Exception {
        // The one absence seeded for today leaves no present member in section 1, so the draw and
        // the wheel both report that all are absent and the reroll button stays hidden.
        openSection(1, "INSERT INTO attendance VALUES (2, '" + today() + "', 'رياضيات', 'غائب');");
        press("randomButton");
        Stage draw = window("🎲 السحب العشوائي");
        assertEquals("❌ جميع الاعضاء غائبين ..", labels(draw).get(1));
        assertFalse(fx(() -> draw.getScene().getRoot().lookup(".platformPage-rerollBtn").isVisible()));
        press("wheelButton");
        assertEquals("❌ جميع الاعضاء غائبين ..", labels(window("🎡 عجلة الحظ")).get(1));
    }
}
