/*
 * Puts a Canvas inside a JDialog: a titled dialog is decorated and modal, an untitled one is
 * undecorated and cannot take focus. The constructor applies the close mode and resizable flag,
 * installs the canvas as content pane and the favicon, and gives the glass pane a wait cursor that
 * busy shows or hides. setWindow runs before setIcon because setIcon uses the stored window.
 */
package gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

public class CanvasDialogue extends Canvas {
	
	private JDialog dialogue;
	private WindowAdapter adaptador;
	
	public CanvasDialogue(String sTitle, Window owner,
			Color colorSup, Color colorInf, Color centreColor,
			boolean bChangeDim, int exitMode, String sFavicon, boolean bRemoveButtons,
			boolean bRoundedTop, boolean bRoundedBottom) {
		
		super(colorSup, colorInf, centreColor, bRoundedTop, bRoundedBottom);
		
		// A titled dialogue is decorated and modal;
		// otherwise it is undecorated and not focusable
		if (sTitle != null) {
			// This flag is static and global, so it is set just before each construction to affect
			// only this dialog and later ones.
			JDialog.setDefaultLookAndFeelDecorated(true);
			dialogue = new JDialog(owner);
			dialogue.setTitle(sTitle);
			dialogue.setModal(true);
		} else {
			JDialog.setDefaultLookAndFeelDecorated(false);
			dialogue = new JDialog(owner);
			dialogue.setUndecorated(true);
			dialogue.setFocusableWindowState(false);
		}
		// Starts with no exit listener, so changeExitMode knows none is registered yet.
		adaptador = null;
		changeExitMode(exitMode);
			
		dialogue.setResizable(bChangeDim);
		
		if (bRemoveButtons)
			removeButtons(dialogue); // Remove buttons from the window
		
		// Other features
		setWindow(dialogue);
		setCanvas();
		setIcon(sFavicon);
		dialogue.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	public CanvasDialogue(String sTitle, Window owner,
			Color colorSup, Color colorInf, Color centreColor,
			boolean bChangeDim, int exitMode, String sFavicon, boolean bRemoveButtons) {
		this(sTitle, owner, colorSup, colorInf, centreColor,
				bChangeDim, exitMode, sFavicon, bRemoveButtons, false, false);
	}
	
	// Get and set on the Canvas
	public JDialog getWindow() { return dialogue; }
	
	public void setCanvas() { dialogue.setContentPane(getCanvas()); }
	
	protected void removeCanvas() { dialogue.getContentPane().remove(getCanvas()); }
	
	// Change the window exit mode
	public void changeExitMode(final int iExitMode) {
		// The exit mode is emulated: the dialog does nothing on close and a listener calls
		// System.exit(0). The single adapter field means at most one such listener is registered,
		// and it is removed again when another mode is chosen.
		if (iExitMode != WindowConstants.EXIT_ON_CLOSE) {
			if (adaptador != null) {
				dialogue.removeWindowListener(adaptador);
				adaptador = null;
			} dialogue.setDefaultCloseOperation(iExitMode);
		} else {
			if (adaptador == null) {
				dialogue.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
				adaptador = new WindowAdapter() {
					@Override
					public void windowClosing(WindowEvent e) {
						System.exit(0);
					}
				};
				dialogue.addWindowListener(adaptador);
			}
		}
	} // changeExitMode
	
	public void busy(boolean bActivity) { dialogue.getGlassPane().setVisible(bActivity); }
	
}
