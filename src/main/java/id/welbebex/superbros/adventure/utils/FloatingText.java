/*
 * Holds a message that drifts upward and fades out. update moves posY and lowers alpha while the
 * timer counts down, and draw renders the text at the current position and alpha.
 */
package id.welbebex.superbros.adventure.utils;

import com.badlogic.gdx.utils.Align;

import id.welbebex.superbros.adventure.Main;

public class FloatingText {

	Main main;
	String msg;
	public float posX, posY, alpha;
	private float timer;
	private float duration;
	Assets assets;

	public FloatingText(Main main, float x, float y, String msg, float timer) {
		this.main = main;
		this.assets = main.a;
		this.msg = msg;
		posX = x;
		posY = y;
		alpha = 1;
		this.timer = timer;
	}

	public void update(float delta) {
		// duration is never assigned, so it stays 0. The text rises 100 units per second and fades
		// over the last 0.4 s. For example, a timer of 1.0 stays opaque for 0.6 s.
		if (timer > duration) {
			timer -= delta;
			posY += 100 * delta;
			if (timer <= .4f) {
				alpha -= delta / .4f;
			}
			if (timer <= duration) {
				timer = 0;
			}
			if (alpha < 0)
				alpha = 0;
		}

	}

	public void draw() {
		assets.font.getData().setScale(0.5f);
		assets.font.setColor(1, 1, 1, alpha);
		// Draws the message in a 400-wide box centred on posX, then resets the font colour to
		// opaque white.
		assets.font.draw(main.b, msg, posX - 200, posY, 400, Align.center, true);
		assets.font.setColor(1, 1, 1, 1);
	}
}
