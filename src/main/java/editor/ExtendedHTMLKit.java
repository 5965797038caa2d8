package editor;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML kit that can run its own actions, by name, on the text pane it is installed in.
 */
public class ExtendedHTMLKit extends HTMLEditorKit
{
	private JEditorPane pane;

	@Override
	public void install(JEditorPane pane)
	{
		super.install(pane);
		this.pane = pane;
	}

	@Override
	public void deinstall(JEditorPane pane)
	{
		super.deinstall(pane);
		this.pane = null;
	}

	public void runCommand(String sName)
	{
		for (Action action : getActions())
		{
			if (sName.equals(action.getValue(Action.NAME)))
			{
				action.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, sName));
				return;
			}
		}
		System.out.println("Comando de edición desconocido: " + sName);
	}
}
