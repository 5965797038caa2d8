/*
 * Wraps one toolbar entry described by an XML element: the element's tag name is the button's
 * identifier and also the key for its localised tooltip, and its text "si" or "no" sets whether it
 * is visible. The Swing component is built later, either by one of the two buttonise methods or by
 * setComponent. The selection methods cast that component to JButton, so they need it to be a
 * JButton.
 */
package editor;

import gui.Canvas;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.UIManager;

import org.w3c.dom.Element;

import utils.Global;

public class Button
{
	private boolean bVisible;
	private String sTooltip;
	private String sXMLname;
	/**
	 * Stays null until buttonise or setComponent runs, and enable, setSelected and isSelected
	 * dereference it, so one of those must be called first.
	 */
	private Component component = null;

	public Button(Element button)
	{
		sXMLname = button.getNodeName();
		sTooltip = Global.LANG.getString(sXMLname);
		String sVisible = button.getTextContent();

		// The match is exact and case-sensitive with no trimming, so any other text, such as " si"
		// or "Si", prints a message and ends the process with status 1.
		if (sVisible.equals("si"))
			bVisible = true;
		else if(sVisible.equals("no"))
			bVisible = false;
		else
		{
			System.out.println("Valor 'visible' incorrecto.");
			System.exit(1);
		}
	}

	public String getName()
	{
		return sXMLname;
	}
	
	public Component getComponent()
	{
		return component;
	}
	
	public void setComponent(Component newComponent)
	{
		component = newComponent;
	}

	public Boolean isVisible()
	{
		return bVisible;
	}

	public void buttonise(int iIconWidth, int iIconHeight, String sIconPath, String sExtension, ActionListener listener)
	{
		component = Canvas.toSwing(iIconWidth, iIconHeight, sIconPath, sXMLname, sExtension, sTooltip, listener);
	}
	
	public void buttonise(String[] dropDownItems, ActionListener listener)
	{
		// The label shown with the drop-down comes from the "fuenteEtiqueta" key of Global.LANG,
		// not from this button's tooltip.
		component = Canvas.toSwing(dropDownItems, listener, sXMLname, Global.LANG.getString("fuenteEtiqueta"));
	}
	
	/**
	 * Flips the current state and colours the button to match: Global.DEFAULT_BORDER when it is
	 * selected, or the look-and-feel "Button.background" colour when it is not.
	 */
	public void setSelected()
	{
		((JButton) component).setSelected(!((JButton) component).isSelected());
		if (((JButton) component).isSelected())
			((JButton) component).setBackground(Global.DEFAULT_BORDER);
		else
			((JButton) component).setBackground(UIManager.getColor("Button.background"));;
	}
	
	/**
	 * Applies the same colouring as the toggling overload, but to the given state, so calling it
	 * twice with true leaves the button selected.
	 */
	public void setSelected(boolean bStatus)
	{
		((JButton) component).setSelected(bStatus);
		if (bStatus == true)
			((JButton) component).setBackground(Global.DEFAULT_BORDER);
		else
			((JButton) component).setBackground(UIManager.getColor("Button.background"));;
	}
	
	public void enable(boolean estado)
	{
		component.setEnabled(estado);
	}
	
	public boolean isSelected()
	{
		return ((JButton) component).isSelected();
	}
}
