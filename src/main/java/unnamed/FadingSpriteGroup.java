/*
 * Holds fading sprites that each start at a copy of one origin and draw with the group's position
 * scale factors. Each updateAndDraw call steps and draws every sprite, then drops those that
 * report expired.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;

public class FadingSpriteGroup {
    ArrayList<FadingSprite> sprites;
    public PointF origin;
    private int scaleX;
    private int scaleY;

    public FadingSpriteGroup(PointF origin, int scaleX, int scaleY) {
        this.origin = origin;
        sprites = new ArrayList<FadingSprite>();
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    public void addSprite(PointF velocity, PointF acceleration, Bitmap bitmap, float fadeRate, float scale) {
        // The velocity and acceleration objects are used as given, and move changes them in place.
        FadingSprite sprite = new FadingSprite(new PointF(origin.x, origin.y), velocity, acceleration, bitmap);
        sprite.fadeRate = fadeRate;
        sprite.scale = scale;
        sprites.add(sprite);
    }

    public void updateAndDraw(float elapsed, Canvas canvas) {
        // Walking backwards keeps the indices of unvisited sprites valid when one is removed.
        for (int i = sprites.size() - 1; i >= 0; --i) {
            FadingSprite sprite = sprites.get(i);
            sprite.updateAndDraw(elapsed, canvas, scaleX, scaleY);

            if (sprite.isExpired()) {
                sprites.remove(i);
            }
        }

    }
}
