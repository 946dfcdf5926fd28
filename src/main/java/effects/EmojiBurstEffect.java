/*
 * Twelve coloured symbols start unseen along the card's bottom edge. Each one waits its own random
 * delay of under a second, then drifts up by the card's height while it fades, over and over until
 * stopped.
 */
package effects;

import javafx.animation.Animation;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Emoji rise from the bottom of the card and fade.
 */
public class EmojiBurstEffect extends CardEffect {

    private static final String[] EMOJIS = {"☺", "♥", "★", "☀", "♪", "✌"};

    @Override
    protected void build(double width, double height) {
        for (int i = 0; i < 12; i++) {
            // The index modulo six cycles through the symbols, so each of the six appears twice.
            Text emoji = new Text(EMOJIS[i % EMOJIS.length]);
            emoji.setFont(Font.font(22));
            emoji.setFill(randomColor());
            emoji.setLayoutX(random.nextDouble() * (width - 20));
            emoji.setLayoutY(height);
            // Opacity 0 hides a symbol during its delay, until the fade starts it at 1.
            emoji.setOpacity(0);

            Animation rise = move(emoji, 1.6, (random.nextDouble() - 0.5) * 30, -height);
            Animation fade = fadeOut(emoji, 1.6);
            rise.setDelay(Duration.seconds(random.nextDouble()));
            fade.setDelay(rise.getDelay());
            play(emoji, Animation.INDEFINITE, rise, fade);
        }
    }
}
