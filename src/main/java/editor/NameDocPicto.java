package editor;

import utils.DataUsers;
import utils.Global;

/**
 * Asks the user for a document name.
 * 
 */

public class NameDocPicto extends FieldPictoConfirm
//======================================================================
{
    private String sIdUsr;

    public NameDocPicto(String sIdUsr)
    //-------------------------
    {
        super(Global.LANG.getString("nombraTitulo"),
              Global.LANG.getString("nombraCampoTexto"),
              Global.LANG.getString("nombraListaTexto"),
              Global.DOCNAME_REGEX);
        
        this.sIdUsr = sIdUsr;
    }
    
    /**
     * Same rule as NameDoc: the base check must pass, and the trimmed name must not already belong
     * to one of this user's documents. That lookup runs only after the base check.
     */
    @Override
    protected boolean isCorrect(int iIdCampo)
    //---------------------------------------
    {
        //Se verifica que cumpla con las reglas predeterminadas como nombre de documento y que no lo exista ya
        if(super.isCorrect(iIdCampo) && !DataUsers.existDocumentTitle(sIdUsr,getFields()[iIdCampo].trim()))
            return true;
        
        return false;
    }
}
