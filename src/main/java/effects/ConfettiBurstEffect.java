/*
 * Builds thirty coloured rectangles at the card's centre. Each is thrown out along a random
 * offset, then dropped while it fades, in a loop that repeats until the effect is stopped.
 */
package effects;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.SequentialTransition;
import javafx.animation.TranslateTransition;
import javafx.scene.shape.Rectangle;
import javafx.util.Duration;

/**
 * Coloured bits burst out of the card's centre and fall.
 */
public class ConfettiBurstEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        for (int i = 0; i < 30; i++) {
            Rectangle bit = new Rectangle(6, 10, randomColor());
            bit.setLayoutX(width / 2);
            bit.setLayoutY(height / 2);
            bit.setRotate(random.nextInt(180));

            // The sideways offset reaches 0.7 of the width each way, and the rise reaches up to
            // half the height; on a 200 by 300 card, x spans -140 to 140 and y spans 0 to -150.
            double x = (random.nextDouble() - 0.5) * width * 1.4;
            double y = -random.nextDouble() * height / 2;
            TranslateTransition burst = move(bit, 0.5, x, y);
            burst.setInterpolator(Interpolator.EASE_OUT);
            // The fall starts where the burst ended and ends height / 2 below the centre, which is
            // the card's bottom edge.
            TranslateTransition fall = new TranslateTransition(Duration.seconds(1.5), bit);
            fall.setFromY(y);
            fall.setToY(height / 2);
            fall.setInterpolator(Interpolator.EASE_IN);

            // The 2-second fade covers the 0.5 s burst plus the 1.5 s fall, so each bit vanishes
            // as it lands.
            play(bit, Animation.INDEFINITE, new SequentialTransition(burst, fall), fadeOut(bit, 2));
        }
    }
}
