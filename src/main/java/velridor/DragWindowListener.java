/*
 * Moves a window by mouse drag. A press records the pointer's screen position and the window's
 * location. Each drag then places the window at that location plus the pointer's movement since
 * the press.
 */
package velridor;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * マウスのドラッグでウィンドウを移動する。押した部品を含むウィンドウが動く。
 */
public class DragWindowListener extends MouseAdapter {
	private Point pressedPoint;
	private Point windowPoint;

	@Override
	public void mousePressed(MouseEvent e) {
		pressedPoint = e.getLocationOnScreen();
		windowPoint = SwingUtilities.getWindowAncestor(e.getComponent()).getLocation();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Window window = SwingUtilities.getWindowAncestor(e.getComponent());
		Point point = e.getLocationOnScreen();
		// Screen coordinates keep the offset steady while the window moves under the pointer. For
		// example, pressed at (500,300) with the window at (100,100), a drag to (520,310) puts the
		// window at (120,110).
		window.setLocation(windowPoint.x + point.x - pressedPoint.x, windowPoint.y + point.y - pressedPoint.y);
	}
}
