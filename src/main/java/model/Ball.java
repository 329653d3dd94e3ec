/*
 * Each ball reads BallColorMain's static colorsInPlay and ballSpeed once, in its constructor.
 * After that, move() is called once per frame with the list of all balls, and a collision changes
 * the speeds of this ball and the other ball in place.
 */
package model;

import java.util.List;
import java.util.Random;

import com.bradezo.gamespack.ball_color.BallColorMain;

/**
 * One ball of the ball color game. It keeps its color for its whole life, so the counts that
 * GameLoopThread makes when it spawns the balls stay true. It moves in a straight line at the
 * level's speed and bounces off the edges of the play area and off the other balls.
 */
public class Ball {
	private static Random random = new Random();

	// index into BallColorMain.ballBitmaps and colorCounts
	public int colorIndex;
	// center, in pixels of the play area
	public float x, y;
	// pixels per frame
	private float dx, dy;
	private final int width, height, radius;

	public Ball(int width, int height, int radius) {
		this.width = width;
		this.height = height;
		this.radius = radius;
		// colorsInPlay is the number of colors on this level: 4 to 11 in levelTable.
		colorIndex = random.nextInt(BallColorMain.colorsInPlay);
		// Keeps the whole ball inside the area: with width 400 and radius 20, x falls between 20
		// and 380.
		x = radius + random.nextFloat() * (width - 2 * radius);
		y = radius + random.nextFloat() * (height - 2 * radius);
		double angle = random.nextDouble() * 2 * Math.PI;
		dx = (float) (BallColorMain.ballSpeed * Math.cos(angle));
		dy = (float) (BallColorMain.ballSpeed * Math.sin(angle));
	}

	/**
	 * Moves one frame. An edge reverses the speed across it; two balls that touch while closing in
	 * swap speeds, as equal balls do in a head-on hit.
	 */
	public void move(List balls) {
		x += dx;
		y += dy;
		// Clamping back to the edge before reversing stops a fast ball from staying outside and
		// flipping direction again on the next frame.
		if (x < radius) {
			x = radius;
			dx = -dx;
		} else if (x > width - radius) {
			x = width - radius;
			dx = -dx;
		}
		if (y < radius) {
			y = radius;
			dy = -dy;
		} else if (y > height - radius) {
			y = height - radius;
			dy = -dy;
		}
		for (int i = 0; i < balls.size(); i++) {
			Ball other = (Ball) balls.get(i);
			float ox = other.x - x, oy = other.y - y;
			// Touching means the centers are closer than two radii; the distances are compared
			// squared to skip a square root. The dot product is negative only while the pair is
			// closing in. After a swap the pair is moving apart, so it is not swapped back, even
			// when the other ball's own move() checks the same pair later in the frame.
			if (other != this && ox * ox + oy * oy < 4 * radius * radius
					&& ox * (other.dx - dx) + oy * (other.dy - dy) < 0) {
				float t = dx;
				dx = other.dx;
				other.dx = t;
				t = dy;
				dy = other.dy;
				other.dy = t;
			}
		}
	}
}
