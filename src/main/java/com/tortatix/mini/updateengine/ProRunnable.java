/*
 * Moves a progress value one unit at a time toward epro, reporting each value to
 * UpdateEngineActivity.NotifyStep. The fields are volatile so another thread may set them, but run
 * reads spro and epro once at its start.
 */
package com.tortatix.mini.updateengine;

/**
 * 进度条缓动: 在 sec 秒内把进度从 spro 一点一点走到 epro, epro 被设为 -1 时停止
 */
public class ProRunnable implements Runnable {

    private volatile int spro = 0;
    private volatile int epro = 0;
    private volatile int sec = 0;

    public void setSpro(int pro) {
        spro = pro;
    }

    public void setEpro(int pro) {
        epro = pro;
    }

    public void setSec(int s) {
        sec = s;
    }

    @Override
    public void run() {
        int pro = spro;
        int end = epro;
        if (end < 0)
            return;
        int steps = Math.abs(end - pro);
        // Example: spro 20, epro 70, sec 5 gives 50 steps 100 ms apart; with spro equal to epro
        // the interval is 0, and the loop reports once and exits.
        long interval = steps > 0 ? sec * 1000L / steps : 0;
        int dir = end > pro ? 1 : -1;
        // Only epro set to -1 stops a running pass; any other later change to epro is not seen.
        while (epro != -1) {
            UpdateEngineActivity.NotifyStep(pro);
            if (pro == end)
                break;
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
            pro += dir;
        }
    }
}
