/*
 * Paints the background colour as an antialiased rounded rectangle, with ARC as the corner size in
 * pixels. Because the panel is non-opaque and never fills its full bounds, the parent shows
 * through at the corners.
 */
package gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Panel whose background is painted with rounded corners.
 */
public class RoundedPanel extends JPanel {
	private static final int ARC = 15;

	public RoundedPanel(boolean isDoubleBuffered, LayoutManager layout) {
		super(isDoubleBuffered);
		if (layout != null)
			setLayout(layout);
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Color background = getBackground();
		g2.setColor(background);
		// The -1 keeps the right and bottom edges inside the panel.
		g2.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, ARC, ARC);
		g2.dispose();
	}
}
