package gui;

import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Facts about the X11 desktop that the editor needs to maximise its window.
 */
public class GraphicsEnvironmentUtil {

	public static final boolean isX11GraphicsEnvironment = !GraphicsEnvironment.isHeadless()
			&& GraphicsEnvironment.getLocalGraphicsEnvironment().getClass().getName().equals("sun.awt.X11GraphicsEnvironment");

	/**
	 * The usable desktop area of the default screen. On X11 the toolkit's screen insets are read
	 * from the root window's _NET_WORKAREA, which the window manager publishes.
	 */
	public static Rectangle getX11RootNetWorkarea() {
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getDefaultScreenDevice().getDefaultConfiguration();
		Rectangle bounds = gc.getBounds();
		Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(bounds.x + insets.left, bounds.y + insets.top,
				bounds.width - insets.left - insets.right, bounds.height - insets.top - insets.bottom);
	}
}
