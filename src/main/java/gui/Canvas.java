/*
 * Builds a window's content as a root panel with a top bar, a centre component and a bottom bar,
 * plus static helpers for titled frames, button groups, icon buttons, drop-downs, balloon tooltips
 * and the usable screen area. Subclasses create the real Window, hand it in through setWindow and
 * install getCanvas() as its content pane. The populate overloads, changeCentre, display, refresh,
 * setIcon and the visibility methods all act on that window, so setWindow must run before any of
 * them. populate lays out components inside the top and bottom panels the constructor already
 * placed, adds the centre and then packs the window.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.RoundedBalloonStyle;
import net.java.balloontip.utils.ToolTipUtils;

import utils.Global;

public class Canvas {
	
	/**
	 * Root panel handed out as content pane; its BorderLayout leaves a 5 px vertical gap between
	 * the top, centre and bottom rows.
	 */
	private JPanel canvas = new JPanel(new BorderLayout(0, 5));
	private JPanel topPanel, bottomPanel;
	/**
	 * Centre component recorded by populate, so that changeCentre knows which child to take out.
	 */
	private Component centre;
	/**
	 * Null until a subclass calls setWindow; every pack, display and visibility call goes through
	 * it.
	 */
	private Window window;
	
	/**
	 * Shared 5 px padding, given to coloured top and bottom panels and to every titled frame.
	 */
	private static final Border spacing = BorderFactory.createEmptyBorder(5, 5, 5, 5);

	// Constants for ToolTipS
	private static final int arcTooltip = 6, inTooltip = 500, outTooltip = 3000;
    
    // Calculating Margins of the border, to be fitted to the button
    private static final int
    iBottomMargin = Math.round(Global.ICON_SIZE / 3.5F),
    iSideMargin   = Math.round(Global.ICON_SIZE / 4.2F),
    iTopMargin    = Math.round(Global.ICON_SIZE / 1.46F);
	
	/**
	 * A null top or bottom colour leaves that panel with its default background and no padding.
	 * Both panels are added to NORTH and SOUTH here, so populate only sets their layouts and fills
	 * them.
	 */
	public Canvas(Color topPanelColour, Color bottomPanelColour,
			Color centrePanelColour, boolean bRoundedTop, boolean bRoundedBottom) {
		
		// Outer margin of 10 px on top, left and right and 5 px at the bottom.
		canvas.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		
		// North panel
		if (bRoundedTop)
			topPanel = new RoundedPanel(false, null);
		else topPanel = new JPanel();
		
		if (topPanelColour != null) {
			topPanel.setBackground(topPanelColour);
			topPanel.setBorder(spacing);
		} canvas.add(topPanel, BorderLayout.NORTH);
		
		// South panel
		if (bRoundedBottom)
			bottomPanel = new RoundedPanel(false, null);
		else
			bottomPanel = new JPanel();
		
		if (bottomPanelColour != null) {
			bottomPanel.setBackground(bottomPanelColour);
			bottomPanel.setBorder(spacing);
		} canvas.add(bottomPanel, BorderLayout.SOUTH);
		
		// Colours the root panel, which shows in the 5 px gaps and behind a transparent centre.
		if (centrePanelColour != null)
			canvas.setBackground(centrePanelColour);
	}
	
	public Canvas(Color topPanelColour, Color bottomPanelColour,
			Color centrePanelColour) {
		this(topPanelColour, bottomPanelColour, centrePanelColour, false, false);
	}
	
	// Get and set methods
	protected void setWindow(Window window) { this.window = window; }
	
	public JPanel getCanvas() { return canvas; }
	
	public JPanel getTopPanel() { return topPanel; }
	
	/**
	 * The old panel is removed before the new one is added, so it does not stay behind as a stray
	 * child; nothing is packed here, so call refresh afterwards.
	 */
	protected void changeTopPanel(JPanel newTop) {
		canvas.remove(topPanel);
		topPanel = newTop;
		canvas.add(topPanel, BorderLayout.NORTH);
	}
	
	/**
	 * Only detaches the panel; the field still refers to it, so getTopPanel keeps returning it.
	 */
	public void removeTopPanel() { canvas.remove(topPanel); }
	
	protected JPanel getBottomPanel() { return bottomPanel; }
	
	protected void changeBottomPanel(JPanel newBottom) {
		canvas.remove(bottomPanel);
		bottomPanel = newBottom;
		canvas.add(bottomPanel, BorderLayout.SOUTH);
	}
	
	public void removeBottomPanel() { canvas.remove(bottomPanel); }
	
	protected Component getCentre() { return centre; }
	
	/**
	 * Swaps the centre in the same region and packs so the window fits the new component.
	 */
	protected void changeCentre(Component newCentre) {
		canvas.remove(centre);
		centre = newCentre;
		canvas.add(newCentre, BorderLayout.CENTER);
		window.pack();
	}
	
	// Populate the Canvas
	/*******************************************************************/
	public void populate(Component[] topLeftComps, Component[] topRightComps, boolean horizontal,
			Component centre,
			Component[] bottomLeftComps, Component[] bottomRightComps) {
		
		// topLeftComps is always iterated, topRightComps and bottomLeftComps may be null, and
		// bottomRightComps is read at indexes 0 and 1 only.
		this.centre = centre;
		
		// Any exception is printed and swallowed, leaving the canvas partly built and the window
		// unpacked.
		try {
			JPanel topLeftPanel = new JPanel();
			// Transparent sub-panels let the top panel's colour show through.
			topLeftPanel.setOpaque(false);
			JPanel topRightPanel = new JPanel();
			topRightPanel.setOpaque(false);
			
			// Create the top Layout depending on the orientation
			if (horizontal) {
				// Horizontal: one row with two equal-width cells, the left group flowing from the
				// leading edge and the right group toward the trailing edge.
				topPanel.setLayout(new GridLayout(0, 2));
				topLeftPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
				topRightPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
			} else {
				// Vertical: the left group sits above the right group in two stacked rows.
				topPanel.setLayout(new GridLayout(2, 0));
				topLeftPanel.setLayout(new BorderLayout());
				topRightPanel.setLayout(new BorderLayout());
			}
			
			// Top left panel buttons
			for (int i = 0; i < topLeftComps.length; i++)
				topLeftPanel.add(topLeftComps[i]);
			topPanel.add(topLeftPanel);
			
			// Top right panel buttons
			if (topRightComps != null) {
				for (int i = 0; i < topRightComps.length; i++)
					topRightPanel.add(topRightComps[i]);
				// Without right components only the left cell is added, so a horizontal top row
				// holds a single half-width cell.
				topPanel.add(topRightPanel);
			}
			
			// Add the initial centre Component
			canvas.add(centre, BorderLayout.CENTER);
			
			// Bottom panel
			JPanel bottomRightPanel = new JPanel();
			bottomRightPanel.setOpaque(false);
			// Depending whether there are 2 sides or just one:
			if (bottomLeftComps != null) {
				// 2 sides
				bottomPanel.setLayout(new GridLayout(0, 2));
				// Two-sided bottom: a 1×2 grid with the right group pushed to the trailing edge of
				// its cell.
				bottomRightPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
				
				// Left
				JPanel bottomLeftPanel = new JPanel();
				bottomLeftPanel.setOpaque(false);
				bottomLeftPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
				
				for (int i = 0; i < bottomLeftComps.length; i++)
					bottomLeftPanel.add(bottomLeftComps[i]);
				bottomPanel.add(bottomLeftPanel);
				
			} else {
				// 1 Side
				bottomPanel.setLayout(new BorderLayout());
				// One-sided bottom: the right panel is added without a constraint and so fills the
				// whole bottom bar.
				bottomRightPanel.setLayout(new BorderLayout());
			}
			
			// Right
			bottomRightPanel.add(bottomRightComps[0], BorderLayout.WEST);
			bottomRightPanel.add(bottomRightComps[1], BorderLayout.CENTER);
			bottomPanel.add(bottomRightPanel);
			
			window.pack(); // resize the window to the preferred size of its contents
			
		} catch (Exception e) {
			System.out.println("Error al crear ventana: " + e);
			e.printStackTrace();
		}
		
	} // populate
	
	/**
	 * Drops both bars and shows only the centre, then packs.
	 */
	public void populate(Component centre) {
		this.centre = centre;
		removeTopPanel();
		removeBottomPanel();
		canvas.add(centre, BorderLayout.CENTER);
		window.pack(); // resize the window to the preferred size of its contents
	}
	
	/**
	 * The new bars are added first; populate(centre) then removes the original topPanel and
	 * bottomPanel objects, which no longer own the NORTH and SOUTH slots, so top and bottom stay
	 * in place.
	 */
	public void populate(Component top, Component centre, Component bottom) {
		canvas.add(top, BorderLayout.NORTH);
		canvas.add(bottom, BorderLayout.SOUTH);
		populate(centre);
	}
	
	public void populate(Component[] topComps, Component centre,
			Component[] bottomLeftComps, Component[] bottomRightComps) {
		// Top components go in one horizontal row with no right half.
		populate(topComps, null, true, centre, bottomLeftComps, bottomRightComps);
	}
	
	public void populate(Component[] topLeftComps, Component[] topRightComps, boolean horizontal,
			Component centre, Component[] bottomComps) {
		// A null bottom-left array selects the one-sided bottom layout.
		populate(topLeftComps, topRightComps, horizontal, centre, null, bottomComps);
	}
	/*******************************************************************/
	
	// Components
	
	protected static JPanel titledFrame(String sTitle, Component centre, Component bottom, boolean bRound) {
		// Check if the method should return a rounded Panel
		JPanel panel;
		// A null centre or bottom leaves that slot empty; the title label always takes the north
		// slot.
		if (!bRound) panel = new JPanel();
		else panel = new RoundedPanel(false, null);
		// Now create the frame
		panel.setLayout(new BorderLayout(0, 3));
		panel.add(new JLabel(sTitle), BorderLayout.NORTH);
		if (centre != null) panel.add(centre, BorderLayout.CENTER);
		if (bottom != null) panel.add(bottom, BorderLayout.SOUTH);
		panel.setBorder(spacing);
		panel.setBackground(Global.DEFAULT_BORDER);
		return panel;
	}
	/**
	 * Square-cornered variant.
	 */
	protected static JPanel titledFrame(String sTitle, Component centre, Component bottom) {
		return titledFrame(sTitle, centre, bottom, false);
	}
	
	/**
	 * The last child of the group is always removed first, so the group needs at least one child.
	 * With an empty title no border is set and only the alignment changes.
	 */
	public static JPanel titledButtonPanel(JPanel group, String sTitle, boolean vertical) {
		group.remove(group.getComponentCount() - 1);
		
		if (!sTitle.isEmpty()) {
			TitledBorder border = new TitledBorder(sTitle) {
				@Override
				public Insets getBorderInsets(Component c) {
					// Insets come from Global.ICON_SIZE rather than the title font; with an icon
					// size of 32 they are 22 on top, 8 on each side and 9 at the bottom.
					return new Insets(iTopMargin, iSideMargin, iBottomMargin, iSideMargin);
				}
			};
			
			// Adjust horizontal Title Position
			if (vertical || group.getComponentCount() == 1)
		        border.setTitleJustification(TitledBorder.CENTER);
			else border.setTitleJustification(TitledBorder.LEFT);
			
			// Finally, set the titled border
			group.setBorder(border);
		} // if (!sTitle.isEmpty())
		
		// Centre alignment matters when the group sits inside a BoxLayout parent.
		group.setAlignmentX(Component.CENTER_ALIGNMENT);
        group.setAlignmentY(Component.CENTER_ALIGNMENT);
		return group;
	}
	
	// Recursively removes every button found in the component tree.
	protected static void removeButtons(Component root) {
		// A button is detached from its parent, then, being a Container too, its own children are
		// walked as well. A button root needs a parent.
		if (root instanceof AbstractButton)
			root.getParent().remove(root);
		
		if (root instanceof Container) {
			// getComponents returns an array, so removing children during the loop does not skip
			// siblings.
			Component[] comps = ((Container) root).getComponents();
			for (int x = 0; x < comps.length; x++)
				removeButtons(comps[x]);
		}
	} // removeButtons
	
	protected void setIcon(String sFavicon) {
		try {
			// A null path skips the icon; a read failure is printed and leaves the current icon.
			if (sFavicon != null)
				window.setIconImage(ImageIO.read(new File(sFavicon)));
		} catch (IOException e) {
			System.out.println("Error al fijar el favicon " + sFavicon + ": " + e);
			e.printStackTrace();
		}
	} // favicon
	
	// Show
	public void display(Component relative) {
		// Fixes the current, usually packed, size as the minimum, so the user cannot shrink the
		// window below its laid-out content.
		window.setMinimumSize(new Dimension(window.getWidth(), window.getHeight()));
		// A null relative component centres the window on the screen.
		window.setLocationRelativeTo(relative);
		window.setVisible(true);
	} // display
	
	public void display() { display(null); }

	/**
	 * Use after swapping panels, since changeTopPanel and changeBottomPanel do not pack.
	 */
	protected void refresh() { window.pack(); window.repaint(); }
	
	public void setVisible(boolean visible) { window.setVisible(visible); }
	
	public boolean isVisible() { return window.isVisible(); }
	
	public void close() { window.dispose(); }
	
	/**
	 * Only the root panel's descendants get the font, not the root panel itself.
	 */
	public void setFontAll(Font newFont) { setFuenteRecursive(canvas.getComponents(), newFont); }
	
	private static void setFuenteRecursive(Component[] components, Font font) {
		for(Component c : components) {
		    c.setFont(font);
		    if (c instanceof Container)
		        setFuenteRecursive(((Container) c).getComponents(), font);
		}
	}
		
	/**
	 * The balloon gets corner arcs of 6 and Global colours, then ToolTipUtils turns it into a
	 * tooltip using the 500 and 3000 delays.
	 */
	public static void setTooltip(JComponent component, String sTip) {
		BalloonTip bocadillo = new BalloonTip(component, sTip, new RoundedBalloonStyle(
				arcTooltip, arcTooltip, Global.TOOLTIP_BACKGROUND, Global.DEFAULT_HIGHLIGHT), false);
		ToolTipUtils.balloonToToolTip(bocadillo, inTooltip, outTooltip);
	}
	
	public static JButton toSwing(int iIconWidth, int iIconHeight,
			String sIconPath, String sIconName, String sExtension,
			String sTooltip, ActionListener listener) {
		
		ImageArray imageArray = new ImageArray(sIconName, sIconPath, sExtension);
		imageArray.resize(iIconWidth, iIconHeight);
		// The action command is the icon name, so one listener can tell buttons apart; a negative
		// width or height keeps the image's aspect ratio.
		JButton button = new JButton(imageArray.toIcon());
		
		setTooltip(button, sTooltip);
		button.addActionListener(listener);
		button.setActionCommand(sIconName);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		return button;
	}
	
	public static JPanel toSwing(String[] dropDownItems, ActionListener listener,
			String sActionCmd, String sLabel) {
		
		JComboBox<String> dropDown = new JComboBox<>(dropDownItems);
		dropDown.addActionListener(listener);
		dropDown.setActionCommand(sActionCmd);
		// The label and the combo are both left-aligned because BoxLayout aligns children by their
		// alignmentX.
		dropDown.setAlignmentX(Component.LEFT_ALIGNMENT);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JLabel label = new JLabel(sLabel);
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		panel.add(label);
		panel.add(Box.createVerticalGlue());
		panel.add(dropDown);
		
		return panel;
	}
	
	// Get work area of the screen by excluding panels such as a menu bar, etc.
	public static Rectangle getWorkArea() {
		// CASE X11: the height from _NET_WORKAREA is checked
		// by comparing it with the screen height.
		if (GraphicsEnvironmentUtil.isX11GraphicsEnvironment) {
			// The X11 area is accepted only when it is at least 2 px shorter than the screen.
			Rectangle workArea = GraphicsEnvironmentUtil.getX11RootNetWorkarea();
			// In case there is no difference between the height we obtained from
			// _NET_WORKAREA and the screen dimension, we manually calculate it.
			if (Global.SCREEN_DIM.height - workArea.height > 1)
			    return workArea;
			else {
				// For example, a 1080 px screen reporting a 1080 px work area gets a height of
				// 1030.
				workArea.height = Global.SCREEN_DIM.height - 50; // Fixed margin
				return workArea;
			}
		}
		// CASE Other OS
		else
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	}
	
}
