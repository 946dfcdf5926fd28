package effects;

import java.util.HashMap;
import java.util.Map;

import controllers.PlatformCardController;
import javafx.animation.PauseTransition;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.util.Duration;

/**
 * Plays effects over student cards for a set time. Effects are keyed by student id: a new effect
 * for a student stops the one still playing on that student.
 */
public class EffectsManager {

    private final Map<Integer, CardEffect> playing = new HashMap<>();

    public void applyTimed(int studentId, CardEffect effect, PlatformCardController card, double seconds) {
        CardEffect old = playing.remove(studentId);
        if (old != null) old.stop();

        Pane layer = card.getEffectLayer();
        Region cardRoot = (Region) layer.getParent();
        effect.start(layer, cardRoot.getWidth(), cardRoot.getHeight());
        playing.put(studentId, effect);

        PauseTransition timer = new PauseTransition(Duration.seconds(seconds));
        timer.setOnFinished(e -> {
            effect.stop();
            // Removes the entry only while it is still this effect, not a newer one.
            playing.remove(studentId, effect);
        });
        timer.play();
    }
}
