/*
 * Wraps a label in a balloon tooltip shown below the middle of an owner component. Unless the
 * balloon is persistent, a one-shot Swing timer hides it after the given seconds. A click on the
 * label hides it at once. Every popup first hides the previous one and cancels its timer.
 */
package com.telvizo.cgh.ui;

import com.jidesoft.tooltip.BalloonTip;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A balloon with a text that pops up under a component, for example to point the user to a
 * missing setting. Unless it is persistent, it hides by itself after the seconds given to
 * popupBalloonTipBox; a click on it always hides it.
 */
public class BalloonTipBox {

    private final JComponent owner;
    private final BalloonTip balloonTip;
    private final boolean persistent;
    /**
     * Non-null only while a timed hide is pending.
     */
    private Timer hideTimer;

    public BalloonTipBox(JComponent owner, String text, boolean persistent) {
        this.owner = owner;
        this.persistent = persistent;
        // tooltips may be HTML already; JLabel renders both
        JLabel label = new JLabel(text);
        balloonTip = new BalloonTip(label);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hideBalloonTipBox();
            }
        });
    }

    /** Shows the balloon under the owner; it hides after the seconds unless it is persistent. */
    public void popupBalloonTipBox(int seconds) {
        // Stops a timer left from an earlier popup, which would otherwise hide this new one early.
        hideBalloonTipBox();
        balloonTip.show(owner, owner.getWidth() / 2, owner.getHeight());
        // Zero or negative seconds leave the balloon shown, as if persistent.
        if (!persistent && seconds > 0) {
            // Seconds become milliseconds, so 5 gives a 5000 ms delay; the timer fires on the
            // Swing event thread.
            hideTimer = new Timer(seconds * 1000, e -> hideBalloonTipBox());
            hideTimer.setRepeats(false);
            hideTimer.start();
        }
    }

    public void hideBalloonTipBox() {
        if (hideTimer != null) {
            hideTimer.stop();
            hideTimer = null;
        }
        balloonTip.hide();
    }
}
