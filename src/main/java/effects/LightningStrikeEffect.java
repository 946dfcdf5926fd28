package effects;

import javafx.animation.Animation;
import javafx.animation.FadeTransition;
import javafx.scene.effect.Glow;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polyline;

/**
 * A zig-zag bolt strikes down across the card and flashes.
 */
public class LightningStrikeEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        Polyline bolt = new Polyline();
        double x = width / 2;
        // Eight steps down, each swinging left or right of the middle.
        for (int step = 0; step <= 8; step++) {
            bolt.getPoints().addAll(x, height / 8 * step);
            x = width / 2 + (step % 2 == 0 ? 1 : -1) * (10 + random.nextDouble() * 20);
        }
        bolt.setStroke(Color.YELLOW);
        bolt.setStrokeWidth(4);
        bolt.setEffect(new Glow(0.8));

        FadeTransition flash = fadeOut(bolt, 0.15);
        flash.setAutoReverse(true);
        flash.setCycleCount(4);
        play(bolt, Animation.INDEFINITE, flash);
    }
}
