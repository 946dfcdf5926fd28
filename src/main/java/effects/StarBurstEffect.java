/*
 * Twelve gold five-pointed stars leave the card's centre in directions 30 degrees apart. Each
 * spins once and fades over 1.2 seconds, and the burst repeats until stopped.
 */
package effects;

import javafx.animation.Animation;
import javafx.animation.RotateTransition;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.util.Duration;

/**
 * Gold stars fly out of the card's centre, turning as they go.
 */
public class StarBurstEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        for (int i = 0; i < 12; i++) {
            Polygon star = new Polygon();
            // Five points out at radius 10, five in at radius 4, alternating.
            for (int p = 0; p < 10; p++) {
                double r = p % 2 == 0 ? 10 : 4;
                // Points are 36 degrees apart; subtracting 90 degrees puts the first outer point
                // straight up, because screen y grows downward.
                double a = Math.PI / 5 * p - Math.PI / 2;
                star.getPoints().addAll(r * Math.cos(a), r * Math.sin(a));
            }
            star.setFill(Color.GOLD);
            star.setStroke(Color.ORANGE);
            star.setLayoutX(width / 2);
            star.setLayoutY(height / 2);

            double angle = Math.PI * 2 / 12 * i;
            // Distance is 0.6 to 0.9 times the width, so on a 200-wide card the stars travel 120
            // to 180 pixels, past the side edges 100 pixels from the centre.
            double distance = width * (0.6 + random.nextDouble() * 0.3);
            RotateTransition turn = new RotateTransition(Duration.seconds(1.2), star);
            turn.setByAngle(360);
            play(star, Animation.INDEFINITE,
                    move(star, 1.2, Math.cos(angle) * distance, Math.sin(angle) * distance),
                    fadeOut(star, 1.2), turn);
        }
    }
}
