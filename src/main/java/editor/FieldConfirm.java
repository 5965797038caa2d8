/*
 * Shows a dialogue with one or more text fields, each checked against its own regular expression,
 * and enables the OK button only once the input is acceptable. Typing in a field fires a document
 * event; the "id" property stored on that field's document tells checkFields which field changed.
 * checkFields stores the text in fieldsContents, colours the field and enables or disables OK.
 * muestraCampoConfirmar resets the dialogue, displays it and returns whether OK was pressed.
 * Subclasses read the stored texts through getFields and can refine isCorrect.
 */
package editor;

import gui.CanvasDialogue;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import utils.Global;

public class FieldConfirm extends CanvasDialogue implements ActionListener, DocumentListener
{
	private JButton cancelButton;
	private JButton okButton;

	/**
	 * fields and fieldsContents are parallel arrays indexed by field id. Each id must also have an
	 * entry in correctFormats, and when iNumberFields is 0 both arrays stay null.
	 */
	private JTextField[] fields;
	private String[] fieldsContents;
	private String[] correctFormats;

	private boolean bAccepted;
	private boolean bFilled;
	private int iNumberFields;

	/**
	 * Custom default constructor.
	 * @param sTitle
	 * @param correctFormats The correct formats for each of the textual fields
	 */
	public FieldConfirm(String sTitle, String[] fieldTitles, String[] correctFormats)
	{
		// With a null fieldTitles there are no fields and populate is never called.
		super(sTitle, null, null, null, null, false, WindowConstants.DISPOSE_ON_CLOSE, Global.FAVICON_ED, true);

		this.correctFormats = correctFormats;

		cancelButton = new JButton();
		cancelButton.setText(Global.LANG.getString("botonCancelar"));
		cancelButton.addActionListener(this);

		okButton = new JButton();
		okButton.setText(Global.LANG.getString("botonAceptar"));
		// Disabled from the start; only checkFields can enable it.
		okButton.setEnabled(false);
		okButton.addActionListener(this);
		
		if(fieldTitles != null)
		{
			iNumberFields = fieldTitles.length;
			
			fields = new JTextField[iNumberFields];
			fieldsContents = new String[iNumberFields];
	
			for (int i = 0; i < iNumberFields; i++)
			{
				fields[i] = new JTextField();
				fields[i].getDocument().addDocumentListener(this);
				// The shared listener reads this index back to tell which field changed.
				fields[i].getDocument().putProperty("id", i);
				fields[i].setText("");
				fieldsContents[i] = "";
			}
		}
		else
			iNumberFields = 0;
		
		// Dummy component
		Component[] dummy = new Component[1];
		dummy[0] = new JLabel();
		
		Component[] bottomRight = new Component[2];
		bottomRight[0] = okButton;
		bottomRight[1] = cancelButton;

		if(iNumberFields != 0)
		{
			// One column, one row per field and a 10-pixel vertical gap between rows.
			JPanel centro = new JPanel(new GridLayout(0, 1, 0, 10));
			for(int i = 0; i < iNumberFields; i++)
				centro.add(CanvasDialogue.titledFrame(fieldTitles[i], fields[i], null, true));
					
			populate(dummy, dummy, false, centro, dummy, bottomRight);
			removeTopPanel();
		}
	}
	
	/**
	 * Custom constructor for a dialogue box with a single field
	 * @param sTitle
	 * @param fieldTitle Descriptive title shown next to the field of the dialogue box
	 * @param correctFormat The correct format that is used for testing the validity of the text introduced in the field
	 */
	public FieldConfirm(String sTitle, String fieldTitle, String correctFormat)
	{
		// Single-field variant: the field title is shown as a label on the left of the top area
		// and the field on its right.
		super(sTitle, null, Global.DEFAULT_BORDER, null, null, false, WindowConstants.DISPOSE_ON_CLOSE, Global.FAVICON_ED,
		      true, true, false);

		String[] tipoVector = new String[1];
		tipoVector[0] = correctFormat;
		// A one-element array lets isCorrect(0) work just as it does for the multi-field
		// constructor.
		correctFormats = tipoVector;

		cancelButton = new JButton();
		cancelButton.setText(Global.LANG.getString("botonCancelar"));
		cancelButton.addActionListener(this);

		okButton = new JButton();
		okButton.setText(Global.LANG.getString("botonAceptar"));
		okButton.setEnabled(false);
		okButton.addActionListener(this);
		
		if(fieldTitle == null)
			iNumberFields = 0;
		else
		{
			iNumberFields = 1;
			
			fields = new JTextField[iNumberFields];
			fieldsContents = new String[iNumberFields];
	
			fields[0] = new JTextField();
			fields[0].getDocument().addDocumentListener(this);
			fields[0].getDocument().putProperty("id", 0);
			fields[0].setText("");
			fieldsContents[0] = "";
		}
		
		Component[] topLeft;
		Component[] topRight;
		Component[] bottomRight = {okButton, cancelButton};
		Component[] dummy = {new JLabel()};
		
		if(iNumberFields != 0)
		{
			topLeft = new Component[1];
			topLeft[0] = new JLabel(fieldTitle);
			
			topRight = new Component[1];
			topRight[0] = fields[0];
		}
		else
			// We pass to populate method null top layer
			topRight = topLeft = null;

		// Calling standard method for dialogue boxes
		populate(topLeft, topRight, false, dummy[0], dummy, bottomRight);
	}

	protected String[] getFields()
	{
		return fieldsContents;
	}

	/**
	 * Clearing a non-empty field fires removeUpdate, so checkFields re-evaluates that field. The
	 * flags are cleared so that an earlier OK does not carry over, and OK becomes the root pane's
	 * default button.
	 */
	protected void reset()
	{
		for (int i = 0; i < iNumberFields; i++)
			fields[i].setText("");

		bFilled = false;
		bAccepted = false;
		getWindow().getRootPane().setDefaultButton(okButton);
	}

	protected boolean isCorrect(int iFieldId)
	{
		// String.matches needs the whole text to match the pattern, so the format "[0-9]+" accepts
		// "42" but not "42a".
		return fieldsContents[iFieldId].matches(correctFormats[iFieldId]);
	}

	/**
	 * Checks every field except the changed one, which the caller has already checked, stopping at
	 * the first field that is blank or does not match. For example, with 3 fields and field 1
	 * changed, only fields 0 and 2 are tested. With no fields the result is true.
	 */
	private boolean isAllFilled(int iChangedField)
	{
		bFilled = true;

		if(iNumberFields != 0)
		{
			for (int i = 0; i < iNumberFields && bFilled; i++)
				if (i != iChangedField)
					bFilled = (!fieldsContents[i].trim().isEmpty()) && isCorrect(i) && bFilled;
		}

		return bFilled;
	}

	private void checkFields(int iFieldId)
	{
		// Firstly, we store the contents of the changed field
		fieldsContents[iFieldId] = fields[iFieldId].getText();
		if (isCorrect(iFieldId))
		{
			fields[iFieldId].setBackground(UIManager.getColor("TextField.background"));

			// A single valid field enables OK at once; with more fields, every other field must
			// also be valid.
			if (iNumberFields == 1 || (iNumberFields > 1 && isAllFilled(iFieldId)))
				okButton.setEnabled(true);
		}
		else
		{
			// The field is filled, but incorrect
			if (!fieldsContents[iFieldId].trim().isEmpty())
			{
				fields[iFieldId].setBackground(Global.FIELD_ERROR_COLOR);
				okButton.setEnabled(false);
			}
			// The user is deleting the previous text
			else
			{
				okButton.setEnabled(false);
				fields[iFieldId].setBackground(UIManager.getColor("TextField.background"));
			}
		}
	}

	/**
	 * The value returned is the flag that actionPerformed sets, read after display(owner) returns.
	 */
	protected boolean muestraCampoConfirmar(Window owner)
	{
		reset();
		display(owner);

		return bAccepted;
	}

	/**
	 * Cancel and OK both close the dialogue. Closing it any other way leaves bAccepted false, as
	 * reset set it.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == cancelButton)
		{
			bAccepted = false;
			close();
		}
		else if (e.getSource() == okButton)
		{
			bAccepted = true;
			close();
		}
	}

	/**
	 * Insertions and removals both go to checkFields, using the field index stored on the event's
	 * document.
	 */
	public void insertUpdate(DocumentEvent e)
	{
		checkFields((int) e.getDocument().getProperty("id"));
	}

	public void removeUpdate(DocumentEvent e)
	{
		checkFields((int) e.getDocument().getProperty("id"));
	}

	public void changedUpdate(DocumentEvent e)
	{
		// Not to be used in plain text components
	}
}
