/*
 * Stand-in for JIDE's BalloonTip (commercial JIDE, not served by any registry): shows its content
 * in a rounded balloon, in a popup next to a component, until hidden or clicked away.
 */
package com.jidesoft.tooltip;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import com.jidesoft.popup.JidePopup;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

public class BalloonTip extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ShadowSettings _shadowSettings = new ShadowSettings();
    private RoundedRectangularBalloonShape _balloonShape = new RoundedRectangularBalloonShape();
    private JidePopup _popup;

    public BalloonTip(JComponent content) {
        super(new BorderLayout());
        setOpaque(false);
        setBackground(UIManager.getColor("ToolTip.background"));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        add(content);
    }

    /** Sets up the popup before it shows; it hides when the user clicks elsewhere. */
    protected void customizePopup(JidePopup popup) {
        popup.setTransient(true);
    }

    public ShadowSettings getShadowSettings() {
        return _shadowSettings;
    }

    public void setBalloonShape(RoundedRectangularBalloonShape balloonShape) {
        _balloonShape = balloonShape;
        repaint();
    }

    /** Shows the balloon with its corner at the point (x, y) of the invoker. */
    public void show(Component invoker, int x, int y) {
        hide();
        final JidePopup popup = new JidePopup();
        popup.setOwner(invoker);
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(this);
        customizePopup(popup);
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                if (_popup == popup) {
                    hide();
                }
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        _popup = popup;
        setVisible(true);
        Point point = new Point(x, y);
        SwingUtilities.convertPointToScreen(point, invoker);
        popup.showPopup(point.x, point.y, invoker);
    }

    /** Hides the balloon. */
    @Override
    public void hide() {
        JidePopup popup = _popup;
        _popup = null;
        if (popup != null && popup.isPopupVisible()) {
            popup.hidePopupImmediately();
        }
        super.hide();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int corner = _balloonShape.getCornerSize();
        g2.setColor(getBackground());
        g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, corner, corner);
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, Math.min(1f, _shadowSettings.getOpacity()))));
        g2.setColor(_shadowSettings.getColor());
        g2.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, corner, corner);
        g2.dispose();
    }
}
