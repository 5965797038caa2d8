package editor;

import utils.DataUsers;
import utils.Global;

/**
 * Asks the user for a document name.
 * 
 */

public class NameDoc extends FieldConfirm
//======================================================================
{
    private String sIdUsr;

    public NameDoc(String sIdUsr)
    //-------------------------
    {
        super(Global.LANG.getString("nombraTitulo"),
              Global.LANG.getString("nombraCampoTexto"),
              Global.DOCNAME_REGEX);
        
        this.sIdUsr = sIdUsr;
    }
    
    /**
     * Accepted only when the base check passes and none of this user's documents already has the
     * trimmed name. The lookup is skipped when the base check fails.
     */
    @Override
    protected boolean isCorrect(int iIdField)
    //------------------------------------
    {
        //Se verifica que cumpla con las reglas predeterminadas como nombre de documento y que no lo exista ya
        if(super.isCorrect(iIdField) && !DataUsers.existDocumentTitle(sIdUsr,getFields()[iIdField].trim()))
            return true;
        
        return false;
    }
}
