/*
 * Six ribbons, one in each sixth of the card's width, drop from just above the top to just below
 * the bottom. Each has its own random start delay, and they repeat until stopped.
 */
package effects;

import javafx.animation.Animation;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polyline;
import javafx.util.Duration;

/**
 * Wavy coloured ribbons stream down over the card.
 */
public class RibbonStreamersEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        for (int i = 0; i < 6; i++) {
            Polyline ribbon = new Polyline();
            // A sine wave 60 pixels long, swinging 6 pixels each way.
            for (int y = 0; y <= 60; y += 4) {
                // sin(y / 8) repeats about every 50 pixels, so a 60-pixel ribbon holds slightly
                // over one wave.
                ribbon.getPoints().addAll(Math.sin(y / 8.0) * 6, (double) y);
            }
            ribbon.setStroke(randomColor());
            ribbon.setStrokeWidth(4);
            ribbon.setFill(Color.TRANSPARENT);
            // This puts each ribbon at the middle of its sixth; on a 240-wide card, x is 20, 60,
            // 100, 140, 180 and 220.
            ribbon.setLayoutX(width / 6 * i + width / 12);
            ribbon.setLayoutY(-60);

            // Moving down by height + 60 from y = -60 brings the ribbon's top to the bottom edge,
            // so it leaves the card completely.
            Animation fall = move(ribbon, 1.8, 0, height + 60);
            fall.setDelay(Duration.seconds(random.nextDouble()));
            play(ribbon, Animation.INDEFINITE, fall);
        }
    }
}
