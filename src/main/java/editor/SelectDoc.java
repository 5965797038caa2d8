/*
 * Lists the current user's documents with a search box, then hands the chosen title to the Editor
 * to open it, export it to RTF or replace it with a new document. The constructor reads the
 * entries Data returns for the user once, into two title-keyed maps, and every later step looks
 * titles up in them. The list model holds only titles. Typing refills the list through fillList. A
 * double click or the open button goes through openSelected, which closes the dialogue before the
 * editor opens the document.
 */
package editor;

import gui.CanvasDialogue;
import gui.ImageArray;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utils.Data;
import utils.Global;

/**
 * The user's documents, newest first, each with its pictogram: open one, export it to RTF, or
 * start a new document.
 */
public class SelectDoc extends CanvasDialogue implements ActionListener, DocumentListener
{
	private final Editor editor;
	private final int iMaxDocs;
	private final int iPictoSize;

	private final JTextField searchField = new JTextField();
	/**
	 * Holds just the titles shown now, and only fillList changes it.
	 */
	private final DefaultListModel<String> titles = new DefaultListModel<>();
	private final JList<String> docList = new JList<>(titles);
	private final JButton newButton, openButton, exportButton, cancelButton;

	/** Title to document id and title to pictogram id, for the user's documents. */
	private final LinkedHashMap<String, String> docIds = new LinkedHashMap<>();
	/**
	 * A pictogram id may be null or empty; the renderer then falls back to Global.DEFAULT_PICT.
	 */
	private final LinkedHashMap<String, String> pictoIds = new LinkedHashMap<>();
	/** Title to its resized pictogram, read from disk once rather than at every repaint. */
	private final HashMap<String, Icon> pictoIcons = new HashMap<>();

	/**
	 * @param iMaxDocs how many documents the list shows at most
	 * @param iPictoSize side in pixels of each document's pictogram
	 * @param login the user grid that opened the dialogue, or null; not needed here
	 */
	public SelectDoc(String sTitle, int iMaxDocs, int iPictoSize, Editor editor, Login login)
	{
		super(sTitle, editor.getWindow(), null, null, null, true, WindowConstants.DISPOSE_ON_CLOSE, Global.FAVICON_ED, false);
		this.editor = editor;
		this.iMaxDocs = iMaxDocs;
		this.iPictoSize = iPictoSize;

		// Each key is split at its first '/': "12/My story" gives id "12" and title "My story",
		// and later slashes stay in the title. Two keys with one title leave a single entry, with
		// the later id and pictogram, at the first one's place. A key with no '/' makes
		// substring(0, -1) throw.
		for (Map.Entry<String, String> doc : Data.buscaItemsLista(editor.getUsrId()).entrySet())
		{
			String sKey = doc.getKey();
			String sDocTitle = sKey.substring(sKey.indexOf('/') + 1);
			docIds.put(sDocTitle, sKey.substring(0, sKey.indexOf('/')));
			pictoIds.put(sDocTitle, doc.getValue());
		}

		docList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		docList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// computeIfAbsent reads and resizes a picture only on the first paint of each
				// title. The cache is never cleared, so a changed pictogram shows only in a new
				// dialogue.
				label.setIcon(pictoIcons.computeIfAbsent((String) value, sDocTitle -> {
					String sPicto = pictoIds.get(sDocTitle);
					ImageArray picto = new ImageArray(sPicto == null || sPicto.isEmpty() ? Global.DEFAULT_PICT : sPicto,
					                                  Global.PICT_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT);
					picto.resize(SelectDoc.this.iPictoSize, SelectDoc.this.iPictoSize);
					return picto.toIcon();
				}));
				return label;
			}
		});
		docList.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Only the second click of a double click opens; a single click just selects.
				if (e.getClickCount() == 2)
					openSelected();
			}
		});
		// Each inserted or removed character runs a new search.
		searchField.getDocument().addDocumentListener(this);

		String sIconPath = Global.IMG_FOLDER + Global.SEPARADOR_SYS;
		newButton = toSwing(Global.ICON_SIZE, Global.ICON_SIZE, sIconPath, Global.NEWDOC, Global.PICT_EXT, Global.LANG.getString("selectNuevo"), this);
		openButton = toSwing(Global.ICON_SIZE, Global.ICON_SIZE, sIconPath, Global.OPENDOC, Global.PICT_EXT, Global.LANG.getString("selectAbrir"), this);
		exportButton = new JButton(Global.LANG.getString("selectExportar"));
		exportButton.addActionListener(this);
		cancelButton = new JButton(Global.LANG.getString("botonCancelar"));
		cancelButton.addActionListener(this);

		JPanel centre = new JPanel(new BorderLayout(0, 5));
		JPanel search = new JPanel(new BorderLayout(5, 0));
		search.add(new JLabel(Global.LANG.getString("selectBuscar")), BorderLayout.WEST);
		search.add(searchField, BorderLayout.CENTER);
		centre.add(search, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(docList);
		scroll.setPreferredSize(new Dimension(Global.FRAME_WIDTH, Global.FRAME_HEIGHT));
		centre.add(scroll, BorderLayout.CENTER);

		// The list starts with every title, in the order Data gave them.
		fillList(docIds.keySet().toArray(new String[0]));
		populate(new Component[] {newButton, openButton}, centre, new Component[] {exportButton}, new Component[] {new JLabel(), cancelButton});
	}

	/**
	 * Keeps the titles that docIds knows, in the given order. The iMaxDocs cap counts input
	 * entries, so a skipped title still uses a place: with iMaxDocs 2 and input [unknown, A, B],
	 * only A is shown. The first row is selected so open and export work at once; an empty list
	 * selects nothing, and both buttons then do nothing.
	 */
	private void fillList(String[] docTitles)
	{
		titles.clear();
		for (int i = 0; i < docTitles.length && i < iMaxDocs; i++)
			if (docIds.containsKey(docTitles[i]))
				titles.addElement(docTitles[i]);
		if (!titles.isEmpty())
			docList.setSelectedIndex(0);
	}

	private void search()
	{
		// Trimmed text that is empty restores the full list; any other text asks Data again, and
		// fillList drops keys that are not known titles.
		String sText = searchField.getText().trim();
		if (sText.isEmpty())
			fillList(docIds.keySet().toArray(new String[0]));
		else
			fillList(Data.buscaItemsLista(editor.getUsrId(), sText).keySet().toArray(new String[0]));
	}

	private void openSelected()
	{
		String sDocTitle = docList.getSelectedValue();
		if (sDocTitle == null)
			return;
		// The dialogue closes before the editor acts, so a failure is only printed and the user
		// must reopen the dialogue.
		close();
		try
		{
			if (editor.isDocOpen())
				editor.closeDoc(false);
			editor.openDoc(docIds.get(sDocTitle), sDocTitle);
		}
		catch (Exception e)
		{
			System.out.println("Error al abrir el documento " + sDocTitle + ": " + e);
		}
	}

	/**
	 * Cancelling the name dialogue returns with this dialogue still open. Otherwise the name is
	 * the trimmed first field, and the pictogram is the chosen one or the default.
	 */
	private void newDocument()
	{
		String sIdUsr = String.valueOf(editor.getUsrId());
		String sName, sPicto;
		if (editor.isPictosEnabled())
		{
			NameDocPicto nameDoc = new NameDocPicto(sIdUsr);
			if (!nameDoc.muestraCampoConfirmar(getWindow()))
				return;
			sName = nameDoc.getFields()[0].trim();
			sPicto = nameDoc.getPictoId(Global.DEFAULT_PICT);
		}
		else
		{
			NameDoc nameDoc = new NameDoc(sIdUsr);
			if (!nameDoc.muestraCampoConfirmar(getWindow()))
				return;
			sName = nameDoc.getFields()[0].trim();
			sPicto = Global.DEFAULT_PICT;
		}
		close();
		if (editor.isDocOpen())
			editor.closeDoc(false);
		editor.newDoc(sName, sPicto);
	}

	public void actionPerformed(ActionEvent e)
	{
		// Export does nothing until a row is selected; the id is looked up by the selected title.
		if (e.getSource() == newButton)
			newDocument();
		else if (e.getSource() == openButton)
			openSelected();
		else if (e.getSource() == exportButton && docList.getSelectedValue() != null)
			editor.launchRTF(docIds.get(docList.getSelectedValue()), docList.getSelectedValue());
		else if (e.getSource() == cancelButton)
			close();
	}

	public void insertUpdate(DocumentEvent e) { search(); }

	public void removeUpdate(DocumentEvent e) { search(); }

	/**
	 * Typing in a plain text field comes through insert and remove; changedUpdate reports
	 * attribute changes only.
	 */
	public void changedUpdate(DocumentEvent e) { }
}
