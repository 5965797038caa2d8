package editor;

import gui.CanvasDialogue;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Window;
import java.net.URI;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public final class Credits extends CanvasDialogue
{
	private static final String[] CREDITS_FILES_ED = {"header_ed", "iter", "sinpromi", "portugues", "arasaac", "sarakanda", "footer"};

	private static final String[] CREDITS_FILES_TCV = {"header_tcv", "iter", "sinpromi", "portugues", "arasaac", "sarakanda", "footer"};

	private static final String[] CREDIT_LINKS = {"http://product.example", "http://www.maker.example", "http://www.partner-one.example", "http://www.partner-two.example/entities/office",
	                                              "http://catedu.es/arasaac", "http://www.font-author.example/typeface-page/", "mailto:contact@maker.example?Subject=Adapro%201.2.8"};

	private static final String CREDIT_EXT = "png";

	private static final Dimension CREDIT_DIM = new Dimension(502, 407);

	public Credits(String sTitle, Window owner, String sFavicon, int iWidth, String sSourcePath, String sDestPath, String type)
	{
		super(sTitle, owner, null, null, Color.WHITE, false, WindowConstants.DISPOSE_ON_CLOSE, sFavicon, false);

		// Mapping between program type and its corresponding logos
		HashMap<String, String[]> imageNames = new HashMap<String, String[]>();
		imageNames.put("ed", CREDITS_FILES_ED);
		imageNames.put("tcv", CREDITS_FILES_TCV);

		// Image from the mapping
		String sHTML = "<HTML><BODY>";
		// The index i is shared between the image names and CREDIT_LINKS, so both lists must stay
		// in the same order. CREDIT_LINKS must be at least as long as either image list. type must
		// be "ed" or "tcv", because any other key makes get return null.
		for(int i = 0; i < imageNames.get(type).length; i++)
		{
			// HTML div for each logo
			sHTML += "<DIV>";

			// Links to the projects
			if(!CREDIT_LINKS[i].isEmpty())
				sHTML += "<a href=\"" + CREDIT_LINKS[i] + "\">";

			// Each logo must exist on the classpath as /corporate/<name>.png.
			String resourceURL = this.getClass().getResource("/corporate/" + imageNames.get(type)[i] + "." + CREDIT_EXT).toString();

			sHTML += "<img src=\"" + resourceURL + "\" border=\"0\"></DIV>";
		}

		// Ending of the HTML
		sHTML += "</BODY></HTML>";

		// Non-editable pane showing the linked logos
		JTextPane editCredit = new JTextPane();
		// Swing renders the HTML itself. The images are loaded from the resource URLs built above.
		editCredit.setContentType("text/html;charset=UTF-8");
		editCredit.setText(sHTML);
		editCredit.setEditable(false);
		editCredit.setPreferredSize(CREDIT_DIM);

		// Behaviour of the links
		editCredit.addHyperlinkListener(new HyperlinkListener()
		{
			@Override
			public void hyperlinkUpdate(HyperlinkEvent e)
			{
				try
				{
					URI target = e.getURL().toURI();
					// Only clicks act on a link; hover enter and exit events are ignored.
					if(e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && Desktop.isDesktopSupported())
					{
						// Email, if mailto exists in string
						if(target.toString().contains("mailto:"))
							Desktop.getDesktop().mail(target);
						else
							Desktop.getDesktop().browse(target);
					}
				}
				catch(Exception eDesk)
				{
					// An exception with no message is shown by its name
					String message = eDesk.getMessage() != null ? eDesk.getMessage() : eDesk.toString();
					System.out.println("Error when opening the link: " + message);
					eDesk.printStackTrace();
					// 14 is the length of "Error message:", so only the text after that marker is
					// shown. When the marker is absent, the whole text is shown.
					int iMarker = message.indexOf("Error message:");
					JOptionPane.showMessageDialog(getWindow(), iMarker < 0 ? message : message.substring(iMarker + 14), "", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		populate(editCredit);
	}
}
