package editor;

import gui.Canvas;
import gui.ImageArray;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import utils.Data;
import utils.Global;

@SuppressWarnings("serial")
public class FieldPictoConfirm extends FieldConfirm
{

	private JList pictoList;
	private DefaultListModel model;
	private Timer cronoText;

	private int iIcoDim;
	private int iNumItems;
	private String[] ficherosItems;

	public FieldPictoConfirm(String sTitle, String sFieldTitle, String sPictoListTitle, String sCorrectFormat)
	{
		super(sTitle, sFieldTitle, sCorrectFormat);

		// Cell size of the pictogram list
		int iCellDim = Global.SCREEN_DIM.height / 10;

		// Initialising attributes
		iIcoDim = iCellDim - 2 * Global.BUTTON_EDGE;
		// Integer division, so a 1920-pixel-wide screen gives 7 items.
		iNumItems = Global.SCREEN_DIM.width / 250;

		// Images list and model for displaying them
		model = new DefaultListModel();
		model.setSize(iNumItems);
		pictoList = new JList(model);
		pictoList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		pictoList.setLayoutOrientation(JList.HORIZONTAL_WRAP);
		pictoList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		pictoList.setFixedCellWidth(iCellDim);
		pictoList.setFixedCellHeight(iCellDim);
		pictoList.setVisibleRowCount(1);

	    pictoList.setCellRenderer(new DefaultListCellRenderer()
		{
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				label.setHorizontalAlignment(SwingConstants.CENTER);

				return label;
			}
		});

		changeCentre(Canvas.titledFrame(sPictoListTitle, pictoList, null, true));

		// This one-shot 10 ms timer reports to actionPerformed, which ignores any source other
		// than the two buttons. While it runs, a further valid check skips the search and keeps
		// the previous result.
		cronoText = new Timer(Global.FIELD_RESPONSE, this);
		cronoText.setRepeats(false);
	}

	public String getPictoId(String sDefaultPictoId)
	{
		// With no entry selected, the default is given
		if(ficherosItems != null && pictoList.getSelectedIndex() >= 0)
			return ficherosItems[pictoList.getSelectedIndex()];

		return sDefaultPictoId;
	}

	public void reset(boolean bCampos)
	{
		if(bCampos)
			super.reset();
		ficherosItems = null;
		model.clear();
		// Empty cells keep the list's height, as in the constructor
		model.setSize(iNumItems);
		refresh();
	}

	@Override
	protected boolean isCorrect(int iIdCampo)
	{
		// Search text without surrounding blank spaces
		String sText = getFields()[iIdCampo].trim();
		if (sText.isEmpty())
		{
			// Blank text clears the results and is never valid.
			reset(false);
			return false;
		}

		if(super.isCorrect(iIdCampo))
		{
			if (!cronoText.isRunning())
			{
				ficherosItems = null;
				// Not clickable while is searching
				busy(true);

				// Clearing array and model
				model.clear();

				// If the filename is in the form 'name' 'number', we search for the name of the list with equal initial name
				if (sText.trim().matches("^([a-zA-Z_áéíóú]+[0-9]+)$"))
					sText = sText.replaceAll("[0-9]+", "");

				String[] foundPictos = Data.buscaItemsLista(sText.trim());
				if(foundPictos != null && foundPictos.length > 0)
				{
					// Get the first n images from the list
					if (foundPictos.length >= iNumItems)
					{
						ficherosItems = new String[iNumItems];
						System.arraycopy(foundPictos, 0, ficherosItems, 0, iNumItems);
					}
					// Found less corresponding files than the allocated space
					else
						ficherosItems = foundPictos;

					// Once the search is done, we update the ImageList model
					ImageArray items = new ImageArray(ficherosItems, Global.PICT_FOLDER + Global.SEPARADOR_SYS, Global.PICT_EXT);
					items.resize(iIcoDim, iIcoDim);
					Icon[] itemsIcons = items.toIcons();
					for(int i = 0; i < itemsIcons.length; i++)
						model.addElement(itemsIcons[i]);
					pictoList.setSelectedIndex(0);
				}
				else
					pictoList.getSelectionModel().clearSelection();

				cronoText.restart();
				busy(false);
			}
			// Valid text returns true even when the search was skipped.
			return true;
		}
		return false;
	}
}
