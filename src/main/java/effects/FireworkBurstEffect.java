/*
 * Twenty-four sparks start a third of the way down the card's centre line and fly outward,
 * shrinking and fading each second, until stopped.
 */
package effects;

import javafx.animation.Animation;
import javafx.scene.shape.Circle;

/**
 * Sparks burst from a point above the card's centre and fade.
 */
public class FireworkBurstEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        for (int i = 0; i < 24; i++) {
            Circle spark = new Circle(3, randomColor());
            spark.setLayoutX(width / 2);
            spark.setLayoutY(height / 3);

            // Directions are 15 degrees apart, and each distance is 0.7 to 1.2 times half the
            // width.
            double angle = Math.PI * 2 / 24 * i;
            double distance = width / 2 * (0.7 + random.nextDouble() * 0.5);
            play(spark, Animation.INDEFINITE,
                    move(spark, 1, Math.cos(angle) * distance, Math.sin(angle) * distance),
                    fadeOut(spark, 1), grow(spark, 1, 1.5, 0.5));
        }
    }
}
