package editor;

import gui.Canvas;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import utils.Global;

/**
 * One bar of editor buttons, built from the children of horizontal or vertical in conf.xml.
 */
public class Toolbar
{
	private final LinkedHashMap<String, Button> buttons = new LinkedHashMap<>();
	private final JPanel panel = new JPanel();
	private final boolean bVertical;
	private final boolean bGroupsInRow;

	/**
	 * @param bVertical the bar stacks its groups top to bottom rather than left to right
	 * @param bGroupsInRow each group lays its buttons out in a row rather than in a column
	 */
	public Toolbar(NodeList buttonNodes, boolean bVertical, boolean bGroupsInRow)
	{
		this.bVertical = bVertical;
		this.bGroupsInRow = bGroupsInRow;
		panel.setLayout(new BoxLayout(panel, bVertical ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
		for (int i = 0; i < buttonNodes.getLength(); i++)
		{
			Button button = new Button((Element) buttonNodes.item(i));
			buttons.put(button.getName(), button);
		}
	}

	public boolean isVisible(String sName)
	{
		return buttons.containsKey(sName) && buttons.get(sName).isVisible();
	}

	public void buttoniseVisibles(int iWidth, int iHeight, String sIconPath, String sExtension,
	                              String sDropDownName, String[] dropDownItems, ActionListener listener)
	{
		for (Button button : getVisibles().values())
		{
			if (button.getName().equals(sDropDownName))
				button.buttonise(dropDownItems, listener);
			else
				button.buttonise(iWidth, iHeight, sIconPath, sExtension, listener);
		}
	}

	public LinkedHashMap<String, Button> getVisibles()
	{
		LinkedHashMap<String, Button> visibles = new LinkedHashMap<>();
		for (Button button : buttons.values())
			if (button.isVisible())
				visibles.put(button.getName(), button);
		return visibles;
	}

	/**
	 * Gathers the visible buttons among the names ("a/b/c") into one titled group at the end of
	 * the bar. Nothing is added when none of them is visible.
	 */
	public void groupVisibles(String sNames, String sTitle, int iGap)
	{
		JPanel group = new JPanel();
		group.setLayout(new BoxLayout(group, bGroupsInRow ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS));
		Dimension gap = bGroupsInRow ? new Dimension(iGap, 0) : new Dimension(0, iGap);
		for (String sName : sNames.split(Global.TOKEN_SEPARATOR))
		{
			if (isVisible(sName))
			{
				Component component = buttons.get(sName).getComponent();
				if (component instanceof JComponent)
					((JComponent) component).setAlignmentX(Component.CENTER_ALIGNMENT);
				group.add(component);
				group.add(Box.createRigidArea(gap));
			}
		}
		if (group.getComponentCount() == 0)
			return;
		if (panel.getComponentCount() > 0)
			panel.add(Box.createRigidArea(bVertical ? new Dimension(0, iGap) : new Dimension(iGap, 0)));
		panel.add(Canvas.titledButtonPanel(group, sTitle, bVertical));
	}

	public JPanel getPanel()
	{
		return panel;
	}
}
