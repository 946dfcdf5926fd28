package effects;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.animation.ParallelTransition;
import javafx.animation.ScaleTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.Node;
import javafx.scene.layout.Pane;
import javafx.scene.paint.Color;
import javafx.util.Duration;

/**
 * An animation drawn over one student card. start adds its nodes to the card's effect layer and
 * plays them; stop ends every animation and removes every node it added.
 */
public abstract class CardEffect {

    protected final Random random = new Random();
    private final List<Animation> animations = new ArrayList<>();
    private final List<Node> nodes = new ArrayList<>();
    private Pane layer;

    public final void start(Pane layer, double width, double height) {
        this.layer = layer;
        build(width, height);
    }

    /** Builds the effect for a card of this size, showing each node through play. */
    protected abstract void build(double width, double height);

    public final void stop() {
        animations.forEach(Animation::stop);
        layer.getChildren().removeAll(nodes);
        animations.clear();
        nodes.clear();
    }

    /** Shows node and plays parts together, cycles times (Animation.INDEFINITE until stop). */
    protected void play(Node node, int cycles, Animation... parts) {
        nodes.add(node);
        layer.getChildren().add(node);
        ParallelTransition all = new ParallelTransition(node, parts);
        all.setCycleCount(cycles);
        animations.add(all);
        all.play();
    }

    protected TranslateTransition move(Node node, double seconds, double toX, double toY) {
        TranslateTransition t = new TranslateTransition(Duration.seconds(seconds), node);
        t.setFromX(0);
        t.setFromY(0);
        t.setToX(toX);
        t.setToY(toY);
        return t;
    }

    protected FadeTransition fadeOut(Node node, double seconds) {
        FadeTransition t = new FadeTransition(Duration.seconds(seconds), node);
        t.setFromValue(1);
        t.setToValue(0);
        return t;
    }

    protected ScaleTransition grow(Node node, double seconds, double from, double to) {
        ScaleTransition t = new ScaleTransition(Duration.seconds(seconds), node);
        t.setFromX(from);
        t.setFromY(from);
        t.setToX(to);
        t.setToY(to);
        return t;
    }

    protected Color randomColor() {
        return Color.hsb(random.nextInt(360), 0.9, 1);
    }
}
