package effects;

import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;

/**
 * One ring sweeps out from the card's centre and fades.
 */
public class ShockwaveRingEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        Circle ring = new Circle(width / 2, height / 2, width / 2, Color.TRANSPARENT);
        ring.setStroke(Color.WHITE);
        ring.setStrokeWidth(6);
        play(ring, 1, grow(ring, 1.5, 0.1, 2), fadeOut(ring, 1.5));
    }
}
