/*
 * Runs qwView.autoRollExpiredFutures once after a delay, using a single-shot Swing timer with a
 * default delay of 3 seconds.
 */
package com.rentazo.fa.view.autoroll;

import com.rentazo.fa.view.qw.QWView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class AutoRollExpiredFuturesTimer implements ActionListener {
    private QWView qwView = null;
    private Timer timer = null;

    public AutoRollExpiredFuturesTimer(QWView qwView) {
        this.qwView = qwView;
        timer = new Timer(3000, this);
        timer.setRepeats(false);

        timer.setCoalesce(true);
    }

    /**
     * Also sets the initial delay, because a non-repeating timer fires only after its initial
     * delay.
     */
    public void setDelay(int delay) {
        timer.setDelay(delay);
        timer.setInitialDelay(delay);
    }

    public void startTimer() {
        timer.start();
    }

    /**
     * Cancels any pending run and starts the delay again.
     */
    public void restartTimer() {
        timer.restart();
    }

    public boolean isTimerRunning(){
        return timer.isRunning();
    }

    public void dispose() {
        timer.stop();
    }

    public void actionPerformed(ActionEvent e) {
        doRequest();
    }

    public void doRequest() {
        qwView.autoRollExpiredFutures();
    }
}
