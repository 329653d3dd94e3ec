// Stand-in for the Leonids particle library (not served by Maven Central): a small particle
// emitter written from the Word screens' calls. It draws its particles on an overlay view laid
// over the activity's content.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {
    private final ViewGroup parent;
    private final int maxParticles;
    private final long timeToLive;
    private final Bitmap bitmap;
    private final Random random = new Random();
    private final List<float[]> particles = new ArrayList<>();
    private final Paint paint = new Paint();
    private float minScale = 1, maxScale = 1, minSpeed, maxSpeed, minRotationSpeed, maxRotationSpeed;
    private long fadeOut;
    private Interpolator fadeInterpolator;
    private int emitX, emitY, perSecond;
    private long startTime, lastFrame;
    private boolean emitting;
    private float pending;
    private View overlay;

    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
        this.parent = (ViewGroup) activity.findViewById(android.R.id.content);
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
        this.bitmap = BitmapFactory.decodeResource(activity.getResources(), drawableResId);
    }

    /** Scale range of new particles. */
    public ParticleSystem setScaleRange(float min, float max) {
        minScale = min;
        maxScale = max;
        return this;
    }

    /** Speed range of new particles, in pixels per millisecond, in a random direction. */
    public ParticleSystem setSpeedRange(float min, float max) {
        // Speeds stay in pixels here, whereas Leonids converts them from dips.
        minSpeed = min;
        maxSpeed = max;
        return this;
    }

    /** Rotation speed range of new particles, in degrees per second. */
    public ParticleSystem setRotationSpeedRange(float min, float max) {
        minRotationSpeed = min;
        maxRotationSpeed = max;
        return this;
    }

    /** Particles fade out over their last millis milliseconds. */
    public ParticleSystem setFadeOut(long millis, Interpolator interpolator) {
        fadeOut = millis;
        fadeInterpolator = interpolator;
        return this;
    }

    /** Emits particlesPerSecond particles from (x, y) until emission stops. */
    public void emit(int x, int y, int particlesPerSecond) {
        emitX = x;
        emitY = y;
        perSecond = particlesPerSecond;
        emitting = true;
        startTime = lastFrame = System.currentTimeMillis();
        overlay = new View(parent.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                step(canvas);
            }
        };
        parent.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        add(1);
    }

    public void updateEmitPoint(int x, int y) {
        emitX = x;
        emitY = y;
    }

    /** Stops emitting; the particles out already live on to their end. */
    public void stopEmitting() {
        emitting = false;
    }

    private void add(int count) {
        for (int i = 0; i < count && particles.size() < maxParticles; i++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
            // x, y, speed x, speed y, scale, rotation, rotation speed, birth time
            particles.add(new float[]{emitX, emitY, (float) (speed * Math.cos(angle)),
                    (float) (speed * Math.sin(angle)), minScale + random.nextFloat() * (maxScale - minScale),
                    0, minRotationSpeed + random.nextFloat() * (maxRotationSpeed - minRotationSpeed),
                    System.currentTimeMillis() - startTime});
        }
    }

    private void step(Canvas canvas) {
        long now = System.currentTimeMillis();
        long elapsed = now - lastFrame;
        lastFrame = now;
        if (emitting) {
            pending += perSecond * elapsed / 1000f;
            add((int) pending);
            pending -= (int) pending;
        }
        for (int i = particles.size() - 1; i >= 0; i--) {
            float[] p = particles.get(i);
            long age = now - startTime - (long) p[7];
            if (age >= timeToLive) {
                particles.remove(i);
                continue;
            }
            p[0] += p[2] * elapsed;
            p[1] += p[3] * elapsed;
            p[5] += p[6] * elapsed / 1000f;
            long left = timeToLive - age;
            float alpha = 1;
            if (fadeOut > 0 && left < fadeOut) {
                alpha = 1 - fadeInterpolator.getInterpolation(1 - left / (float) fadeOut);
            }
            paint.setAlpha((int) (255 * alpha));
            if (bitmap != null) {
                canvas.save();
                canvas.translate(p[0], p[1]);
                canvas.rotate(p[5]);
                canvas.scale(p[4], p[4]);
                canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
                canvas.restore();
            }
        }
        if (emitting || !particles.isEmpty()) {
            overlay.postInvalidateOnAnimation();
        } else {
            parent.removeView(overlay);
        }
    }
}
