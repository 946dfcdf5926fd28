/*
 * Base for the page tests. Each test starts the real program on a new temporary SQLite database
 * seeded by SQL, then works the page through the JavaFX application thread. fx runs work on that
 * thread and waits for its result, and waitFor polls a condition until it holds. The other helpers
 * look up nodes by id or style class and fire them. start sets stage and root, which the node
 * helpers read, so start or openSection must run first; closeWindows hides every window after each
 * test.
 */
package controllers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.MenuButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;
import main.Main;
import main.SqliteConnection;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts the program as main.Main does, on a temporary database, and drives the page as a user
 * would: menu items and buttons fired, cards clicked, windows found among the open ones.
 */
abstract class PageTest {

    /** Two subjects taught in sections "A", "10" and "2" of one class, a third with no students. */
    static final String DATA = "INSERT INTO subjects VALUES (1, 'رياضيات'), (2, 'علوم'), (3, 'فن');"
            + "INSERT INTO items (name, subject_id) VALUES ('حضور', 1), ('واجب', 1), ('مشاركة', 1), ('تجربة', 2);"
            + "INSERT INTO classes VALUES (1, 'الخامس');"
            + "INSERT INTO sections VALUES (1, 'A', 1), (2, '10', 1), (3, '2', 1), (4, 'ب', 1);"
            + "INSERT INTO section_subjects VALUES (1, 1), (2, 1), (3, 1), (1, 2), (3, 2), (4, 3);"
            + "INSERT INTO students (name, section_id) VALUES ('ضيف', 1);";

    Stage stage;
    Parent root;

    @BeforeAll
    static void toolkit() {
        try {
            // startup throws IllegalStateException when the toolkit is already running.
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // One toolkit serves every test class.
        }
        // Without this, hiding the last window in closeWindows would shut the toolkit down, and
        // later tests could not start it again.
        Platform.setImplicitExit(false);
    }

    @AfterEach
    void closeWindows() throws Exception {
        fx(() -> {
            // The list is copied first because hiding a window removes it from Window.getWindows
            // while the walk is still going.
            new ArrayList<>(Window.getWindows()).forEach(Window::hide);
            return null;
        });
    }

    /** Starts the program on a new database holding sql. */
    void start(String sql) throws Exception {
        // A new temporary file on each start gives each test an empty database.
        // SqliteConnection.connect reads this property, so update, rows and Main all open this
        // file.
        System.setProperty("db.path", Files.createTempFile("platform", ".db").toString());
        update(sql);
        fx(() -> {
            stage = new Stage();
            // The test owns no primary stage, so Main.start gets a new Stage.
            new Main().start(stage);
            return root = stage.getScene().getRoot();
        });
    }

    /** Starts on DATA plus n students in section "2" (ids 2..n+1) and opens that section. */
    void openSection(int n, String sql) throws Exception {
        // The one student in DATA belongs to section "A", so only these students show in section
        // "2".
        StringBuilder students = new StringBuilder(DATA);
        for (int i = 1; i <= n; i++) {
            students.append("INSERT INTO students (name, section_id) VALUES ('طالب ").append(i).append("', 3);");
        }
        start(students + sql);
        choose("subjectMenu", "رياضيات");
        choose("classMenu", "الخامس");
        choose("sectionMenu", "2");
        // Waits until the page has removed the node with id loadingOverlay.
        waitFor(() -> root.lookup("#loadingOverlay") == null);
    }

    static String today() {
        // ISO form, yyyy-mm-dd, which is how the tests write attendance dates.
        return java.time.LocalDate.now().toString();
    }

    static void update(String sql) throws Exception {
        try (Connection c = SqliteConnection.connect(); Statement st = c.createStatement()) {
            // Splits at every semicolon, so no statement may hold one inside a string literal.
            for (String s : sql.split(";")) {
                if (!s.isBlank()) st.executeUpdate(s);
            }
        }
    }

    /** The rows of a query, each as its columns joined by "|". */
    static List<String> rows(String sql) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection c = SqliteConnection.connect(); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                List<String> cols = new ArrayList<>();
                // Every column is read as a string, so a number 2 comes back as "2".
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) cols.add(rs.getString(i));
                rows.add(String.join("|", cols));
            }
        }
        return rows;
    }

    static <T> T fx(Callable<T> work) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                done.complete(work.call());
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        // Blocks the test thread for up to 20 seconds. An exception in work is rethrown wrapped in
        // ExecutionException. fx must not be called on the FX thread, because runLater would then
        // queue behind the blocked caller.
        return done.get(20, TimeUnit.SECONDS);
    }

    /** For actions that open a window with showAndWait and so return only when it closes. */
    static void later(Runnable action) {
        // Returns at once, so the test thread stays free to find and drive the window that holds
        // the FX thread.
        Platform.runLater(action);
    }

    static void waitFor(BooleanSupplier check) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // Each check runs on the FX thread, with 50 ms between tries; the test fails after 15
        // seconds.
        while (!fx(check::getAsBoolean)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    @SuppressWarnings("unchecked")
    <T extends Node> T node(String id) {
        // Returns null when no node in the scene has this id; the cast is unchecked, so a wrong
        // type fails only where the caller uses the node.
        return (T) root.lookup("#" + id);
    }

    void choose(String menuId, String text) throws Exception {
        fx(() -> {
            ((MenuButton) node(menuId)).getItems().stream()
                    .filter(i -> i.getText().equals(text)).findFirst().orElseThrow().fire();
            return null;
        });
    }

    void press(String id) throws Exception {
        fx(() -> {
            ((ButtonBase) node(id)).fire();
            return null;
        });
    }

    static void click(Node n) {
        // A single primary-button click at (0,0) with the primary button flagged down, sent
        // straight to the node without hit testing.
        Event.fireEvent(n, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                false, false, false, false, true, false, false, true, false, false, null));
    }

    void clickCard(int i) throws Exception {
        fx(() -> {
            click(cards().get(i));
            return null;
        });
    }

    List<Node> cards() {
        return ((Pane) node("studentStage")).getChildren();
    }

    PlatformCardController card(int i) {
        // Reads the controller stored in the card node's properties under the key "controller".
        return (PlatformCardController) cards().get(i).getProperties().get("controller");
    }

    List<Boolean> selection() throws Exception {
        return fx(() -> cards().stream().map(c -> ((PlatformCardController) c.getProperties().get("controller"))
                .isSelected()).collect(Collectors.toList()));
    }

    /** The body of the newest message dialog on the page. */
    String dialog() throws Exception {
        return fx(() -> {
            List<Node> bodies = new ArrayList<>(root.lookupAll(".dialog-body"));
            // Takes the last match in scene order, or null when no dialog is shown.
            return bodies.isEmpty() ? null : ((Label) bodies.get(bodies.size() - 1)).getText();
        });
    }

    static Stage window(String title) throws Exception {
        // Windows opened through later appear only once the FX thread reaches them, so this waits
        // first.
        waitFor(() -> Window.getWindows().stream()
                .anyMatch(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())));
        return fx(() -> (Stage) Window.getWindows().stream()
                .filter(w -> w instanceof Stage && title.equals(((Stage) w).getTitle())).findFirst().get());
    }

    /** The texts of the labels in a window, in scene order. */
    static List<String> labels(Stage window) throws Exception {
        return fx(() -> window.getScene().getRoot().lookupAll(".label").stream()
                .map(n -> ((Label) n).getText()).collect(Collectors.toList()));
    }

    static void fire(Stage window, String styleClass) throws Exception {
        fx(() -> {
            ((ButtonBase) window.getScene().getRoot().lookup("." + styleClass)).fire();
            return null;
        });
    }
}
