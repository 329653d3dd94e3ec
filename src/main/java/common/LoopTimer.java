/*
 * Repeats a task on the main looper by reposting one Runnable after each run. The running flag
 * that start() and stop() set both allows and ends that chain.
 */
package common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task again and again on the main thread, one period apart, between start() and stop().
 */
public class LoopTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private int periodMs;
    private boolean running;

    private final Runnable tick = new Runnable() {
        public void run() {
            if (!running) return;
            task.run();
            // The task may have stopped the timer.
            if (running) handler.postDelayed(this, periodMs);
        }
    };

    public LoopTimer(int periodMs, Runnable task) {
        this.periodMs = periodMs;
        this.task = task;
    }

    public void setInterval(int periodMs) {
        // A tick that is already posted keeps its old delay; the new period applies from the next
        // repost.
        this.periodMs = periodMs;
    }

    public void start() {
        // A second start() while running would post a second chain, and the task would run twice
        // per period.
        if (running) return;
        running = true;
        // The first run comes one period after start(), not at once.
        handler.postDelayed(tick, periodMs);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
