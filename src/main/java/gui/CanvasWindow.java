package gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Rectangle;

import javax.swing.JFrame;

/**
 * Canvas hosted in a JFrame. A title makes it decorated; no title makes it undecorated.
 */
public class CanvasWindow extends Canvas {

	/**
	 * The same frame is handed to Canvas through setWindow.
	 */
	private JFrame window;
	
	public CanvasWindow(String sTitle, final Color bgColorTopPanel, Color bgColorBottomPanel,
			Color centreColor, boolean bChangeDim, int exitMode, String sFavicon,
			boolean bRemoveButtons, boolean bRoundedTop, boolean bRoundedBottom) {
		
		super(bgColorTopPanel, bgColorBottomPanel, centreColor, bRoundedTop, bRoundedBottom);
		
		// A titled window is decorated; otherwise it is undecorated
		if (sTitle != null) {
			// A static, global setting that affects frames created afterwards.
			JFrame.setDefaultLookAndFeelDecorated(true);
			window = new JFrame(sTitle);
		} else {
			JFrame.setDefaultLookAndFeelDecorated(false);
			window = new JFrame();
			window.setUndecorated(true);
		}
		
		window.setDefaultCloseOperation(exitMode);
	
		window.setResizable(bChangeDim);
		
		// Runs before setCanvas, so the canvas's own buttons survive.
		if (bRemoveButtons)
			removeButtons(window); // Remove buttons from the window
				
		// Other features
		setWindow(window);
		setCanvas();
		setIcon(sFavicon);
		window.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	public CanvasWindow(String sTitle, Color colorSup, Color colorInf,
			Color centreColor, boolean bChangeDim, int exitMode,
			String sFavicon, boolean bRemoveButtons) {
		this(sTitle, colorSup, colorInf, centreColor,
				bChangeDim, exitMode, sFavicon, bRemoveButtons, false, false);
	}
	
	// Get and set methods on the canvas
	public JFrame getWindow() { return window; }
	
	private void setCanvas() { window.setContentPane(getCanvas()); }
	
	protected void removeCanvas() { window.getContentPane().remove(getCanvas()); }
	
	// Change the window exit mode
	protected void changeExitMode(int iModoSalida) { window.setDefaultCloseOperation(iModoSalida); }
	
	// Busy cursor
	public void busy(boolean bActividad) { window.getGlassPane().setVisible(bActividad); }
	
	// Maximise
	protected void maximise() {
		// Get the usable screen size
		Rectangle workArea = getWorkArea();
		// Set the size of the layout
		window.setPreferredSize(workArea.getSize());
		// Set the maximum Bounds (where the maximised window can be located).
		window.setMaximizedBounds(workArea);
		// maximise window preserving other states
		window.setExtendedState(window.getExtendedState() | JFrame.MAXIMIZED_BOTH);
	}
	
}
