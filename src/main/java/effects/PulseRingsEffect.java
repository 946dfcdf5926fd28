/*
 * Three blue outline rings, each with a radius of half the card's width, grow from a tenth to 1.3
 * times that size while fading over 1.5 s, looping until stopped.
 */
package effects;

import javafx.animation.Animation;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

/**
 * Rings pulse out from the card's centre, again and again.
 */
public class PulseRingsEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        for (int i = 0; i < 3; i++) {
            Circle ring = new Circle(width / 2, height / 2, width / 2, Color.TRANSPARENT);
            ring.setStroke(Color.DEEPSKYBLUE);
            ring.setStrokeWidth(4);
            // Scale 0 keeps a ring invisible while its delay runs; the growth then sets it to 0.1.
            ring.setScaleX(0);
            ring.setScaleY(0);

            Animation scale = grow(ring, 1.5, 0.1, 1.3);
            Animation fade = fadeOut(ring, 1.5);
            // Staggered starts keep the three rings apart.
            scale.setDelay(Duration.seconds(i * 0.5));
            fade.setDelay(Duration.seconds(i * 0.5));
            play(ring, Animation.INDEFINITE, scale, fade);
        }
    }
}
