/*
 * Twelve see-through gold wedges share one point, placed at the card's centre, and the group turns
 * a full circle every 4 seconds at steady speed until stopped.
 */
package effects;

import javafx.animation.Animation;
import javafx.animation.Interpolator;
import javafx.animation.RotateTransition;
import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.shape.Polygon;
import javafx.util.Duration;

/**
 * Golden rays turn around the card's centre.
 */
public class RadiantRaysEffect extends CardEffect {

    @Override
    protected void build(double width, double height) {
        Group rays = new Group();
        // Rays are 0.7 times the longer side, so on a 200 by 300 card they reach 210 pixels, past
        // the corners, which are about 180 pixels from the centre.
        double length = Math.max(width, height) * 0.7;
        for (int i = 0; i < 12; i++) {
            // A thin wedge from the centre out to length.
            double a = Math.PI * 2 / 12 * i;
            // Rays are 30 degrees apart; each wedge's far points sit 0.08 radians either side of
            // its direction.
            Polygon ray = new Polygon(0, 0,
                    Math.cos(a - 0.08) * length, Math.sin(a - 0.08) * length,
                    Math.cos(a + 0.08) * length, Math.sin(a + 0.08) * length);
            // Moving transparent white 45% toward gold gives a gold tint at opacity 0.45.
            ray.setFill(Color.gray(1, 0).interpolate(Color.GOLD, 0.45));
            rays.getChildren().add(ray);
        }
        rays.setLayoutX(width / 2);
        rays.setLayoutY(height / 2);

        RotateTransition turn = new RotateTransition(Duration.seconds(4), rays);
        turn.setByAngle(360);
        turn.setInterpolator(Interpolator.LINEAR);
        play(rays, Animation.INDEFINITE, turn);
    }
}
