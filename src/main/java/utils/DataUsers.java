/*
 * Static helpers that tie a user and document database, reached through statements from
 * Global.DB_HANDLER, to per-user folders under Global.USERS_FOLDER named by numeric user ID. Users
 * are USERS rows and documents are DOCS rows. A document's file is stored as <docId>.<DOC_EXT> in
 * its owner's folder, so each insert comes first and the new ID then names the file. Profiles move
 * as zip archives: export compresses a user folder, and import unzips into a temporary folder,
 * picks a free name, inserts a user row, re-inserts each listed document and copies the remaining
 * files. A pictogram update unzips an archive, replaces the pictogram folder and letter tables,
 * then runs an SQL script line by line.
 */
package utils;

import java.awt.Color;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Every member is static, and all state lives in the database and the file system, so no instance
 * is ever needed. Most methods print errors and answer null, false or 0 instead of throwing.
 */
public class DataUsers {
	
    /**
     * countUsers
     * @return numero de usuarios (sin contar al administrador)
     * */
	public static int countUsers() {
        Statement stat = null;
        ResultSet rs = null;
        int v = 0;
        // ID>1 leaves out the row with ID 1, which authAdmin treats as the administrator. With
        // users 1, 2 and 3 the count is 2.
        String sql = "SELECT COUNT(ID) AS NUM FROM USERS WHERE ID>1";
        try {
            stat = Global.DB_HANDLER.getStatement();
            rs = stat.executeQuery(sql);
            // The count arrives as text and is parsed. On any failure v stays 0, and
            // getUsersButtons sizes its array from this number.
            v = Integer.valueOf(rs.getString("NUM"));
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
	/**
     * countActiveUsers
     * @return numero de usuarios activos
     * */
	public static int countActiveUsers() {
        Statement stat = null;
        ResultSet rs = null;
        int v = 0;
        // Unlike countUsers there is no ID filter, so an enabled administrator row is counted as
        // well.
        String sql = "SELECT COUNT(ID) AS NUM FROM USERS WHERE ENABLE=1";
        try {
            stat = Global.DB_HANDLER.getStatement();
            rs = stat.executeQuery(sql);
            v = Integer.valueOf(rs.getString("NUM"));
            rs.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }
   /**
    * createFolder
    * @param dir directorio a crear
    * crea una carpeta (directorio)
    * */
   public static void createFolder(String dir) {
	   File f = new File(dir);
       
       try {
           // mkdir creates only the last path level and reports failure by returning false, not by
           // throwing. The catch only sees runtime errors such as a security refusal.
           f.mkdir();
       }
       catch( Exception e ) {
           e.printStackTrace();
       }
   }
   /**
    * deleteDirectory
    * @param dir directorio a borrar
    * borra un directorio. Con todos los ficheros y subdirectorios
    * */
   public static boolean deleteDirectory(File dir) {
	    // Children are removed depth-first because File.delete cannot remove a non-empty
	    // directory. The first child that fails stops the walk and returns false, and the
	    // remaining entries stay in place.
	    if (dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i=0; i<children.length; i++) {
	            boolean success = deleteDirectory(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	    }
	    // This also deletes a plain file passed in directly. A path that does not exist yields
	    // false.
	    return dir.delete();
	}
  /**
   * MD5
   * @param text
   * @return MD5 hash
   * */
   public static String MD5(String text) {
	   
      // The result is a lowercase hex string built by convertToHex. When hashing fails, the
      // exception is printed and null is returned.
      try {
          MessageDigest md;
          md = MessageDigest.getInstance("MD5");
          md.update(text.getBytes("UTF-8"), 0, text.length());
          byte[] md5hash = md.digest();
          return convertToHex(md5hash);
      }
      catch(Exception e) {
          System.out.println(e);
          return null;
      }
	  
  }
  /**
   * Escapa las comillas simples de un texto para usarlo en un literal SQL
   * */
  private static String sqlText(String text) {
	  // Each single quote is doubled so the text stays inside one SQL string literal: O'Brien
	  // becomes O''Brien. Null is passed through unchanged.
	  if(text==null) {
		  return null;
	  }
	  return text.replace("'","''");
  }
  /**
   * exportProfile
   * @param iduser
   * @param dpath
   * Exportar perfil de usuario. El fichero es un zip comprimido.
   * */
  public static void exportProfile(String iduser,String dpath) {
	  
      // The whole user folder, named by the ID, is handed to NZipCompresser, which writes the
      // archive to dpath. A failure is only printed.
      String opath=Global.USERS_FOLDER+File.separator+iduser;
      NZipCompresser c = new NZipCompresser(new File(opath),dpath);
      try {
          c.compress(0);
      }
      catch(Exception e) {
          System.out.println(e);
      }
  }
  /**
   * importProfile
   * @param opath ruta origen del perfil de usuario (fichero zip)
   * Importa un perfil de usuario. Si nombre de usuario existe se genera uno nuevo    
   * */
  public static void importProfile(String opath) {
      // The archive is unpacked into a fixed install folder under TEMP_FOLDER. The folder is
      // cleared first so files from an earlier import cannot mix in.
      String dpath=Global.TEMP_FOLDER+File.separator+"install";
      // n starts at 2, so the first alternative name tried is name_2.
      int n=2;
      
      deleteDirectory(new File(dpath));
      
      UnZip.unZipIt(opath, dpath);
      /*
       * Cargo el nombre de usuario original
       * (miro que no exista, y en el caso de que exista le doy uno nuevo)
       * (IMPORTANTE: el nombre de la nueva carpeta de usuario sera su ID)
       */
      String name=readUserName(dpath);
      // Without its user name file the zip is no profile: nothing is imported
      if (name == null)
    	  return;
      String name2=name;
      // If Ana and Ana_2 already exist, the loop tries Ana_2 and then Ana_3, and keeps Ana_3.
      // existUserName ignores case, so an existing ana also blocks Ana.
      while(existUserName(name2)) {
    	  name2=name+"_"+n;
    	  n++;
      }
      /*
       * Inserto en la DB el nuevo usuario
       */
      int id=newUserDB(name2);
      /*
       * Cargo todos los documentos del usuario
       * */
      String fd=Global.USERS_FOLDER+File.separator+String.valueOf(id);
      // The folder named by the new ID must exist before importAllDocs copies document files into
      // it.
      new File(fd).mkdir();
      // Documents are imported before the bulk copy, and each source file is deleted as it is
      // inserted. This keeps copyDirectory from also copying them under their old IDs.
      importAllDocs(dpath,String.valueOf(id));
      
      /*
       * Copio el resto de ficheros
       */
      copyDirectory(new File(dpath),  new File(fd));
      /*
       * Borro carpeta temporal
       */
      new File(dpath).delete();
      /*
       * Creo las subcarpetas
       */
      String tcv1=Global.USERS_FOLDER+File.separator+String.valueOf(id)+File.separator+Global.TCV1_FOLDER;
      // The two subfolders are made last. If the archive already supplied them, mkdir just returns
      // false and leaves their contents alone.
      String tcv2=Global.USERS_FOLDER+File.separator+String.valueOf(id)+File.separator+Global.TCV2_FOLDER;
      new File(tcv1).mkdir();
      new File(tcv2).mkdir();
      
  }
  /**
   * importAllDocs
   * @param tempfolder
   * @param newuserid
   * Importo todo los documentos de usuario
   * */
  public static void importAllDocs(String tempfolder, String newuserid) {
	  // Each line of this list is expected as "oldId | title", the form writeImportDocList
	  // produces.
	  String pathFile=tempfolder+File.separator+Global.USER_IMPORT_DOC_LIST;
	  String line=null;
	  File ar = new File(pathFile);
	 
      try {
    	  FileReader fr = new FileReader(ar);
    	  BufferedReader br = new BufferedReader(fr);
    	  /*
    	   * Leo todos los ficheros y los guardo en el directorio adecuado
    	   * y tb en la BBDD
    	   */
    	  while((line=br.readLine())!=null) {
    		  // The line is split on a literal bar. A line with no bar has no data[1], and the
    		  // resulting exception ends the whole loop through the outer catch.
    		  String[] data=line.split("\\|");
    		  data[0]=data[0].trim();
    		  data[1]=data[1].trim();
    		  
    		  // The old document ID rebuilds the file name inside the temporary folder: the line
    		  // "12 | Casa" points to <temp>/12.<DOC_EXT>.
    		  String filepath=tempfolder+File.separator+data[0]+"."+Global.DOC_EXT;
    		  // An entry whose path resolves outside the temporary folder, for example an ID with
    		  // ".." segments, is skipped and not imported.
    		  if(!isInsideFolder(new File(tempfolder), new File(filepath))) {
    			  continue;
    		  }
    		  String title=data[1];
    		  // A new document ID is assigned and the file is copied under that ID. The title may
    		  // gain _copia suffixes if this user already has it.
    		  insertDocumentFileAndDB(filepath, title, newuserid);
    		  // Removing the source here is what keeps importProfile's later copyDirectory from
    		  // duplicating the file.
    		  new File(filepath).delete();
    	  }

	   br.close();
	   fr.close();
      }
      catch(Exception e) {
    	  e.printStackTrace();
      }
      

	  
  }
  /**
   * Canonical paths resolve ".." and symbolic links before the comparison. This can throw
   * IOException, which importAllDocs catches.
   */
  private static boolean isInsideFolder(File base, File f) throws IOException {
	  String b=base.getCanonicalPath();
	  String p=f.getCanonicalPath();
	  // A separator is appended so that a sibling such as /tmp/install2 is not taken as inside
	  // /tmp/install. The base folder itself also counts as outside.
	  return p.startsWith(b.endsWith(File.separator) ? b : b+File.separator);
  }
  private static String convertToHex(byte[] data) {
      // Each byte becomes two lowercase hex digits, high nibble first: 0x3A gives "3" then "a".
      // The do-while runs twice per byte, counted by two_halfs.
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < data.length; i++) {
          // The unsigned shift and the 0x0F mask keep negative bytes in the range 0..15.
          int halfbyte = (data[i] >>> 4) & 0x0F;
          int two_halfs = 0;
          do {
              if ((0 <= halfbyte) && (halfbyte <= 9))
                  buf.append((char) ('0' + halfbyte));
              else
                  buf.append((char) ('a' + (halfbyte - 10)));
              // The second pass takes the low nibble of the same byte.
              halfbyte = data[i] & 0x0F;
          } while(two_halfs++ < 1);
      }
      return buf.toString();
  }
  /**
   * authAdmin
   * @param pass
   * @return
   * Comprueba el password del administrador
   * */
  public static boolean authAdmin(String pass) {
	  Statement stat = null;
	  ResultSet rs=null;
	  
	  // The stored administrator password is an MD5 hex string, so the input is hashed the same
	  // way before the comparison.
	  pass=MD5(pass);
      String sql="SELECT PASSUSER FROM USERS WHERE ID=1";

      try {
          stat = Global.DB_HANDLER.getStatement();
          rs=stat.executeQuery(sql);
          String passdb=rs.getString("PASSUSER");
          rs.close();
          // A null hash from MD5 compares as false. A null stored value throws, which the catch
          // also turns into false.
          if (passdb.equals(pass)) {
        	  return true;
          }
          else {
        	  return false;
          }
      }
      catch( Exception e ) {
    	  e.printStackTrace();
    	  return false;
      }

      
  }

  public static ResultSet userList() {		
		Statement stat = null;
		ResultSet rs = null;

        // The caller receives an open ResultSet and must iterate and close it. Rows are the
        // non-administrator users in ID order, or null on failure.
        String sql = "SELECT ID,NAMEUSER,ENABLE FROM USERS WHERE ID>1 ORDER BY ID";
        try {
            stat = Global.DB_HANDLER.getStatement();
            rs=stat.executeQuery(sql);
            return rs;
        }
        catch( Exception e ) {
            e.printStackTrace();
            return null;
        }		

	}
  /**
   * getUserListWithDocs
   * Devuelve la lista de usuarios con documentos
   * */
  public static ResultSet getUserListWithDocs() {
		Statement stat = null;
		ResultSet rs = null;
        // EXISTS keeps each non-administrator user who owns at least one DOCS row, listed once and
        // sorted by name. The caller closes the result.
        String sql = "\tSELECT * FROM USERS WHERE EXISTS (SELECT * FROM DOCS WHERE USERS.ID=DOCS.USER_ID AND USERS.ID>1) ORDER BY NAMEUSER";
        try {
            stat = Global.DB_HANDLER.getStatement();
            rs=stat.executeQuery(sql);
            return rs;
        }
        catch( Exception e ) {
            e.printStackTrace();
            return null;
        }		

	}
  /**
   * hasDocs
   * @param iduser
   * @return boolean
   * Devuelve si el usuario tiene documentos
   * */
  public static boolean hasDocs(String iduser) {
		Statement stat = null;
		ResultSet rs = null;
        // This is the same EXISTS filter narrowed to one ID, so ID 1 always answers false. Only
        // whether a first row exists matters.
        String sql = "\tSELECT * FROM USERS WHERE EXISTS (SELECT * FROM DOCS WHERE USERS.ID=DOCS.USER_ID AND USERS.ID>1) AND USERS.ID="+iduser+" ORDER BY NAMEUSER";
        try {
            stat = Global.DB_HANDLER.getStatement();
            rs=stat.executeQuery(sql);
            if(rs.next()) {
            	rs.close();
            	return true;
            }
            rs.close();
            return false;
        }
        catch( Exception e ) {
            e.printStackTrace();
            return false;
        }		

	}
  
  
  public static ResultSet getUserList() {
		
		// A plain alias for userList, so the same duty to close the ResultSet applies.
		return userList();
  }
  public static ResultSet getUserDocs(String iduser) {
		
		Statement stat = null;
		ResultSet rs = null;

        // iduser is inserted as a bare number, and the caller owns the returned ResultSet.
        String sql = "SELECT ID,TITLE FROM DOCS WHERE USER_ID="+iduser+" ORDER BY TITLE";
        try {
            stat = Global.DB_HANDLER.getStatement();
            rs=stat.executeQuery(sql);
            return rs;
        }
        catch( Exception e ) {
            e.printStackTrace();
            return null;
        }		
  }
  /**
   * newUserDBandProfile
   * @param name
   * Crear Usuario (perfil por defecto)
   * */
  public static void newUserDBandProfile(String name) {
		/* Inserto usuario en la BBDD y recupero el ID */		
		int id=newUserDB(name);		
		/* Creo el perfil del usuario */
		createUserProfile(id);		
  }
  /**
   * createUserProfile
   * @param id
   * Nuevo perfil de usuario
   * */
  public static void createUserProfile(int id) {
		/* Copio el directorio default en uno nuevo con el ID */
		String so=Global.USERS_FOLDER+File.separator+String.valueOf(Global.USER_DEFAULT_TEMP_ID);
		// The template folder named by USER_DEFAULT_TEMP_ID is copied whole into the new ID's
		// folder. copyDirectory creates the target and skips names starting with a dot.
		String sd=Global.USERS_FOLDER+File.separator+String.valueOf(id);
		
		copyDirectory(new File(so),  new File(sd));
  }
  /**
   * JButton[] getUsersButtons
   * @param btnwidth
   * @param btnheight
   * @return
   * Devuelve los usuarios activos
   * */
  public static JButton[] getUsersButtons(int btnwidth, int btnheight) {
   		// Defaults to state 1, which means active users only.
   		return getUsersButtons(btnwidth,btnheight,1); //1: solo activos 0: todos
  }
  /**
   * JButton[] getUsersButtons
   * @param btnwidth
   * @param btnheight
   * @param state    1: solo usuarios activos 0: todos los usuarios
   * @return
   */
	public static JButton[] getUsersButtons(int btnwidth, int btnheight,int state) {

		int i=0;
		int nusers=countUsers();
		ResultSet users=null;

		// The array is sized by countUsers, which counts the same ID>1 rows that userList returns.
		// It therefore has room even when state is 0 and every user gets a button.
		JButton[] tempBotones= new JButton[nusers];
		
		users=userList();
		
		try {
    		if(users!=null) {
				while(users.next()) {
					// State 0 accepts every row, and any other value keeps only rows with ENABLE
					// equal to 1.
					if(state==0 || users.getInt("ENABLE")==1) {
						JButton tempButton = new JButton();
						/* cargo el icono del usuario */
						String ruta=Global.USERS_FOLDER+File.separator+users.getString("ID")+File.separator+Global.USER_AVATAR+Global.PICT_EXT_PUNTO;
						// The avatar is read from
						// <USERS_FOLDER>/<id>/<USER_AVATAR><PICT_EXT_PUNTO> and scaled to the
						// requested button size.
						ImageIcon iPicto=new ImageIcon(ruta);
						Image img=iPicto.getImage();
	    				Image newimg=img.getScaledInstance(btnwidth,btnheight,java.awt.Image.SCALE_SMOOTH);
	    				ImageIcon newIcon = new ImageIcon(newimg);
						tempButton.setIcon(newIcon);
						tempButton.setHorizontalTextPosition(SwingConstants.CENTER);
						tempButton.setVerticalTextPosition(SwingConstants.BOTTOM);
						tempButton.setText(users.getString("NAMEUSER"));
						// The action command carries the user ID so a listener can tell which user
						// was chosen. The button text shows the name.
						tempButton.setActionCommand(users.getString("ID"));
						
						tempBotones[i]=tempButton;
						i++;
					}

				}
    		users.close();
    		// Only the buttons made: with state 1, inactive users leave no empty places at the end
    		return Arrays.copyOf(tempBotones, i);
    	}
    	else return null;
    	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * getLastUserButton
	 * @param btnwidth
	 * @param btnheight
	 * @return JButton
	 * Devuelve un JButton con el último usuario
	 * */
	public static JButton getLastUserButton(int btnwidth, int btnheight, int state) {

		String[] user=null;
		
		// getLastUser returns [id, name] for the highest user ID. Both slots are used below for
		// the icon path, text and action command.
		user=getLastUser();
		
		try {
			JButton tempButton = new JButton();
						
			/* cargo el icono del usuario */
			String ruta=Global.USERS_FOLDER+File.separator+user[0]+File.separator+Global.USER_AVATAR+Global.PICT_EXT_PUNTO;
			ImageIcon iPicto=new ImageIcon(ruta);
			Image img=iPicto.getImage();

			Image newimg=img.getScaledInstance(btnwidth,btnheight,java.awt.Image.SCALE_SMOOTH);
			ImageIcon newIcon = new ImageIcon(newimg);
			tempButton.setIcon(newIcon);
						
			// Unlike the list buttons, this one is drawn without a border on a white background.
			tempButton.setBorderPainted(false);
			tempButton.setBackground(Color.WHITE);
			tempButton.setHorizontalTextPosition(SwingConstants.CENTER);
			tempButton.setVerticalTextPosition(SwingConstants.BOTTOM);
			tempButton.setText(user[1]);
			tempButton.setActionCommand(user[0]);
						
			return tempButton;
    	
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * copyDirectory     
	 * @param srcDir
	 * @param dstDir
	 */
  public static void copyDirectory(File srcDir, File dstDir) {
	  	String pc;
	    if (srcDir.isDirectory()) {
	    	pc=String.valueOf(srcDir.getName().charAt(0));
    		// A directory whose name starts with "." is skipped together with everything under it.
    		if(!pc.equals(".")) {
    	    	//copio solo los directorios si no comienzan por "."
    	        if (!dstDir.exists()) {
    	            // An existing target is reused, so the copy merges into it and overwrites
    	            // files with the same names.
    	            dstDir.mkdir();
    	        }
    	          
    	        String[] children = srcDir.list();
    	        for (int i=0; i<children.length; i++) {
    	            // The recursion pairs each child with a destination of the same name. Plain
    	            // files reach copyFile, which applies its own dot check.
    	            copyDirectory(new File(srcDir, children[i]),  new File(dstDir, children[i]));
    	        }
    		}
	    } else {
	        	//comprobar que no comience por '.' porque si no se copia la carpeta
	        	copyFile(srcDir, dstDir);
	    }
  }
  /**
   * copyFile
   * @param src
   * @param dst
   */
  public static void copyFile(File src, File dst) {
	  String pc;
	  
	  pc=String.valueOf(src.getName().charAt(0));
	  /*
	   * Copio el fichero si no comienza por '.'
	   * '.': Son ficheros hidden y en mac son basura
	   */
	  if(!pc.equals(".")) {
		  // try-with-resources closes both streams even when a read or write fails. The error is
		  // only printed, which can leave a partial destination file.
		  try (InputStream in = new FileInputStream(src);
			  	OutputStream out = new FileOutputStream(dst)) {
			  	byte[] buf = new byte[1024];
		    	int len;
		    	// read returns -1 at the end of the file, which ends the loop. It never returns 0
		    	// for a non-empty buffer.
		    	while ((len = in.read(buf)) > 0){
		    		out.write(buf, 0, len);
		    	}
		  }
		  catch (Exception e) {
			  System.out.println(e);
		  }
	  }
  }
  /*
   * Read fileToString
   */
  public static String fileToString(String file) {
	    String result = null;
	    DataInputStream in = null;

	    try {
	        File f = new File(file);
	        // The buffer is sized from File.length cast to int, and readFully fails if the file
	        // turns out shorter.
	        byte[] buffer = new byte[(int) f.length()];
	            in = new DataInputStream(new FileInputStream(f));
	            in.readFully(buffer);
	            // The bytes are decoded with the platform default charset.
	            result = new String(buffer);
	    } catch (Exception e) {
	        // Unlike most methods here, failures are rethrown as unchecked exceptions.
	        throw new RuntimeException("IO problem in fileToString", e);
	    } finally {
	       try {
	    	   // If opening failed, in is still null and close throws. The empty catch absorbs
	    	   // that.
	    	   in.close();
	       } catch (Exception e) {}
	    }

	    return result;
  }
  
  /*
   * Comprueba si un directorio esta vacío o no
   */
  public static boolean isEmptyFolder(String fpath) {
	  return isEmptyFolder(fpath,null);
  }
  /**
   * With a filter, only matching names count. A folder holding only files the filter rejects is
   * reported as empty.
   */
  public static boolean isEmptyFolder(String fpath, FilenameFilter filter) {
	    boolean result = false;
	    
	    File dir = new File(fpath); 
	    String[] ficheros;
	    
	    if(filter==null) {
	    	ficheros = dir.list();
	    }
	    else {
	    	ficheros = dir.list(filter);	    	
	    }

        if ( ficheros.length==0 ) {
        	result=true;
        }
        else {
        	result=false;
        }
	    
	    return result;
  }
  /**
   * deleteDocumentFileAndDB
   * @param iddoc
   * @param iduser
   * Borrar documento (Fichero y BBDD)
   * */
  public static void deleteDocumentFileAndDB(String iddoc, String iduser) {
	  String f;
	  String sql=null;
	  Statement stat = null;
	  /*
	   * Borro el documento de la base de datos
	   */
	  sql="DELETE FROM DOCS WHERE ID="+iddoc;
	  // The row is deleted first. If that fails, the error is printed and the file deletions still
	  // run.
	  try {
      	stat = Global.DB_HANDLER.getStatement();
      	stat.execute(sql);
      } catch (SQLException e) {
      	e.printStackTrace();
      }
	  /*
	   * Borro el fichero del documento
	   */
      f=Global.USERS_FOLDER+File.separator+iduser+File.separator+iddoc+"."+Global.DOC_EXT;
      File fichero = new File(f);
      fichero.delete();
	  /*
	   * Borro la imagen del frame
	   */
      f=Global.USERS_FOLDER+File.separator+iduser+File.separator+iddoc+"."+Global.PICT_EXT;
      fichero = new File(f);
      fichero.delete();       
  }
  /**
   * insertDocumentFileAndDB
   * @param filepath ruta origen del documento (fichero)
   * Inserto documento. Debe existir el documento origen.
   * Actualizo la Base de Datos y creo el fichero
   * Devuelvo el ID del nuevo documento
   */
  public static String insertDocumentFileAndDB(String filepath, String title, String iduser) {
      
      String rdest;
      // The row is inserted first because its generated ID names the copied file. The image ID is
      // passed as 0.
      String iddoc=insertDocumentDB(title,"0",iduser);
      /*
       * Copio el fichero
       */
      rdest=Global.USERS_FOLDER+File.separator+iduser+File.separator+iddoc+"."+Global.DOC_EXT;
      // The source is copied, not moved, so the caller decides whether to remove it, as
      // importAllDocs does.
      copyFile(new File(filepath),  new File(rdest));
      
      return iddoc;
  }
  public static Vector<String> getFolderFileList(String fpath) {
	  return getFolderFileList(fpath,true);
  }
  public static Vector<String> getFolderFileList(String fpath, Boolean showext) {
      String[] ficheros;
      FileFilterTCV filtro = new FileFilterTCV();
      
      File dir = new File(fpath);        
      // FileFilterTCV decides which names are listed. A null from list, for a missing or
      // unreadable folder, is passed on as null.
      ficheros = dir.list(filtro);
      
      Vector<String> temp=new Vector<String>();
      if(ficheros==null) {
    	  return null;
      }
      else {
          if(showext) {
        	  for(int i=0;i<ficheros.length;i++) {
        		  temp.add(ficheros[i]);
        	  }
        	  return temp;
          }
          else {
        	  for(int i=0;i<ficheros.length;i++) {
        		  // With showext false, only the text before the first dot is kept: a.b.ext gives
        		  // a.
        		  temp.add(ficheros[i].split("\\.")[0]);
        	  }        	  
        	  return temp;
          }          
        
      }
      
  }
  public static String insertDocumentDB(String title,String img, String iduser) {
      
      String sql=null;
      String ndoc=null;
      Statement stat = null;

      Calendar cal=Calendar.getInstance();

      // Titles are made unique per user, ignoring case, by appending _copia until nothing matches:
      // Casa, then Casa_copia, then Casa_copia_copia.
      while(existDocumentTitle(iduser,title)) {
        title+="_copia";
      }
      
      // Each part is padded to two digits, so day 5 becomes 05. The text form then sorts in time
      // order.
      String dia=Integer.toString(cal.get(Calendar.DATE));
      if(dia.length()==1) {
          dia="0"+dia;
      }
      String mes=Integer.toString(cal.get(Calendar.MONTH)+1);
      if(mes.length()==1) {
          mes="0"+mes;
      }            
      String anno=Integer.toString(cal.get(Calendar.YEAR));
      String hora=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
      String minuto=Integer.toString(cal.get(Calendar.MINUTE));
      String segundo=Integer.toString(cal.get(Calendar.SECOND));
      if(hora.length()==1) {
          hora="0"+hora;
      }
      if(minuto.length()==1) {
          minuto="0"+minuto;
      }
      if(segundo.length()==1) {
          segundo="0"+segundo;
      }
         
      // The timestamp has the form yyyy-MM-dd HH:mm:ss and is used for both the creation and
      // modification columns.
      String fecha=anno+"-"+mes+"-"+dia+" "+hora+":"+minuto+":"+segundo;

      // The title is escaped by sqlText, while iduser and img are inserted unquoted as numbers.
      sql = "INSERT INTO DOCS(TITLE,NAMEDOC,DATE_CREATION,DATE_MODIFICATION,USER_ID,IMG_ID) VALUES ('"+sqlText(title)+"','"+ndoc+"','"+fecha+"','"+fecha+"'"+","+iduser+","+img+")";
      try {
          stat = Global.DB_HANDLER.getStatement();
          stat.execute(sql);

          // The new ID is read back as this user's largest document ID right after the insert. On
          // failure null is returned.
          String id=getLastDocumentId(iduser);

          return id;
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
      return null;
  }
  /*
   * Devuelve el id del último documento
   * para un ID de usuario dado
   */
  public static String getLastDocumentId(String iduser) {
      String sql=null;
      String id=null;
      Statement stat = null;
      ResultSet rs = null;

      // MAX over the user's rows. When the user has no documents, the value read is null.
      sql = "SELECT MAX(ID) AS ID FROM DOCS WHERE USER_ID="+iduser;
      try {
          stat = Global.DB_HANDLER.getStatement();
          rs=stat.executeQuery(sql);

          id=rs.getString("ID");
          rs.close();

      }
      catch( SQLException e ) {
          e.printStackTrace();
      }
      return id;
  }
  /**
   * getLastDocument
   * @param id_user
   * @return array 0->id documento 1->nombre documento
   * */
  public static String[] getLastDocument(String id_user) {
	  String sql=null;
	  Statement stat = null;
	  ResultSet rs = null;
	  String[] resultado=new String[2];
	  
	  // Newest modification comes first. Timestamps only go down to the second, so ID DESC breaks
	  // ties between documents saved in the same second.
	  sql="SELECT * FROM DOCS WHERE USER_ID="+id_user+" ORDER BY DATE_MODIFICATION DESC,ID DESC LIMIT 1";
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  rs=stat.executeQuery(sql);
			
		  if(rs.next()) {
			  resultado[0]=rs.getString("ID");
			  resultado[1]=rs.getString("TITLE");				  
		  }
		  else {
			  // When there is no document, the method returns null rather than an array of nulls.
			  resultado=null;
		  }
		  rs.close();
	  }
	  catch(Exception e) {
		  e.printStackTrace();		
		  resultado=null;
	  }
		
	  return resultado;
  }
  /**
   * existDocumentTitle
   * @param id_user
   * @param docname
   * @return existe el documento o no
   * */
  public static boolean existDocumentTitle(String id_user,String docname) {
	  boolean exist=false;
	  String sql=null;
	  Statement stat = null;
	  ResultSet rs = null;
	  
	  // COLLATE NOCASE makes Casa and casa the same title. This is the check that insertDocumentDB
	  // loops on.
	  sql="SELECT ID FROM DOCS WHERE USER_ID="+id_user+" AND TITLE='"+sqlText(docname)+"' COLLATE NOCASE";
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  rs=stat.executeQuery(sql);
			
		  if(rs.next()) {
			  exist=true;				  
		  }
		  else {
			  exist=false;
		  }
		  rs.close();
	  }
	  catch(Exception e) {
		  e.printStackTrace();
	  }
		
	  return exist;
  }
  /**
   * existUserName
   * @param name nombre de usuario
   * @return existe el nombre de usuario en la base de datos
   * */
  public static boolean existUserName(String name) {
	  boolean exist=false;
	  String sql=null;
	  Statement stat = null;
	  ResultSet rs = null;
	  
	  // The comparison also ignores case, and importProfile relies on it to pick a free name. A
	  // query failure answers false.
	  sql="SELECT NAMEUSER FROM USERS WHERE NAMEUSER='"+sqlText(name)+"'COLLATE NOCASE";
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  rs=stat.executeQuery(sql);
			
		  if(rs.next()) {
			  exist=true;				  
		  }
		  else {
			  exist=false;
		  }
		  rs.close();
	  }
	  catch(Exception e) {
		  e.printStackTrace();
	  }
		
	  return exist;
  }
/*
 * getUserDocList
 * Obtiene la lista de documentos del usuario
 * */
  public static Vector<String> getUserDocList(String id_user) {
	  String sql=null;
	  Statement stat = null;
	  ResultSet rs = null;
	  String[] resultado=new String[2];
	  Vector<String> ve = new Vector<String>();
	  
	  sql="SELECT ID,TITLE FROM DOCS WHERE USER_ID="+id_user+" ORDER BY DATE_MODIFICATION DESC";
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  rs=stat.executeQuery(sql);
			
		  while(rs.next()) {
			  String id=rs.getString("ID");
			  String title=rs.getString("TITLE");
			  // Each entry reads "id - title", for example "7 - Casa", newest modification first.
			  String elem=id+" - "+title;
			  ve.add(elem);
		  }
		  rs.close();
		  return ve;
	  }
	  catch(Exception e) {
		  e.printStackTrace();		
		  return null;
	  }
		
	  
  }
  
  public static Vector<String[]> getUserDocListAll(String id_user) {
	  String sql=null;
	  Statement stat = null;
	  ResultSet rs = null;
	  Vector<String[]> ve = new Vector<String[]>();
	  
	  sql="SELECT ID,TITLE,DATE_CREATION,DATE_MODIFICATION FROM DOCS WHERE USER_ID="+id_user+" ORDER BY DATE_MODIFICATION DESC";
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  rs=stat.executeQuery(sql);
			
		  while(rs.next()) {
			  // The array order is id, title, creation date and modification date.
			  // writeImportDocList uses the first two.
			  String[] dato=new String[4];
			  dato[0]=rs.getString("ID");
			  dato[1]=rs.getString("TITLE");
			  dato[2]=rs.getString("DATE_CREATION");
			  dato[3]=rs.getString("DATE_MODIFICATION");
			  ve.add(dato);
		  }
		  rs.close();
		  return ve;
	  }
	  catch(Exception e) {
		  e.printStackTrace();		
		  return null;
	  }
		
	  
}
  /**
   * getLastDocuments
   * @param id_user
   * @return lista de los últimos docs
   * */
  public static ResultSet getLastDocuments(String id_user) {
	  String sql=null;
	  Statement stat = null;
	  ResultSet rs = null;
	  String limit="200";
	  
	  // At most 200 rows are returned, newest modification first. The caller must close the
	  // ResultSet.
	  sql="SELECT * FROM DOCS WHERE USER_ID="+id_user+" ORDER BY DATE_MODIFICATION DESC LIMIT "+limit;
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  rs=stat.executeQuery(sql);				
		  return rs;
	  }
	  catch(Exception e) {
		  e.printStackTrace();		
		  return null;
	  }
		
	  
  }
  /**
   * getLastDocuments
   * @param id_user
   * @param search
   * @return lista de los últimos docs cuyo título contiene el texto buscado
   * */
  public static ResultSet getLastDocuments(String id_user, String search) {
	  String sql=null;
	  Statement stat = null;
	  ResultSet rs = null;
	  String limit="20";
	  
	  // The search form is capped at 20 rows. sqlText escapes quotes, but % and _ in the search
	  // still act as LIKE wildcards.
	  sql="SELECT * FROM DOCS WHERE USER_ID="+id_user+" AND TITLE LIKE '%"+sqlText(search)+"%' ORDER BY DATE_MODIFICATION DESC LIMIT "+limit;
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  rs=stat.executeQuery(sql);				
		  return rs;
	  }
	  catch(Exception e) {
		  e.printStackTrace();		
		  return null;
	  }
		
	  
  }
  /**
   * set update date of document
   * @param id_document
   * */
  public static void setUpdateDateDocument(String id_document) {
	  Statement stat = null;      
      Calendar cal=Calendar.getInstance();

      String dia=Integer.toString(cal.get(Calendar.DATE));
      String mes=Integer.toString(cal.get(Calendar.MONTH)+1);
      String anno=Integer.toString(cal.get(Calendar.YEAR));
      String hora=Integer.toString(cal.get(Calendar.HOUR_OF_DAY));
      String minuto=Integer.toString(cal.get(Calendar.MINUTE));
      String segundo=Integer.toString(cal.get(Calendar.SECOND));
      if(dia.length()==1) {
          dia="0"+dia;
      }
      if(mes.length()==1) {
          mes="0"+mes;
      }
      if(hora.length()==1) {
          hora="0"+hora;
      }
      if(minuto.length()==1) {
          minuto="0"+minuto;
      }
      if(segundo.length()==1) {
          segundo="0"+segundo;
      }
         
      // This uses the same padded format as insertDocumentDB, so ordering by DATE_MODIFICATION as
      // text stays chronological.
      String fecha=anno+"-"+mes+"-"+dia+" "+hora+":"+minuto+":"+segundo;
      String sql="UPDATE DOCS SET DATE_MODIFICATION='"+fecha+"' where ID="+id_document;
      try {
          stat = Global.DB_HANDLER.getStatement();          
          stat.execute(sql);
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
  }
  /**
   * authUser
   * @param name
   * @param password
   * @return datos del usuario
   * nombre y password no tienen MD5
   * */
  public static String[] authUser(String name, String password) {
	  String[] info=null;
	  String sql=null;
	  Statement stat = null;
      ResultSet rs = null;
      
      // Compares against PASSUSERTEXT exactly as given, with no hashing. When no row matches, info
      // stays null.
      sql="SELECT * FROM USERS WHERE NAMEUSER='"+sqlText(name)+"' AND PASSUSERTEXT='"+sqlText(password)+"'";
      try {
      	stat = Global.DB_HANDLER.getStatement();
          rs=stat.executeQuery(sql);
          if(rs.next()) {
          	info=new String[5];
          	info[0]=rs.getString("ID");
          	info[1]=rs.getString("NAMEUSER");
          	info[2]=rs.getString("TYPEUSER");
          	// Slot 3 holds PASSUSERTEXT here, whereas both getUser variants put PASSUSER in that
          	// slot.
          	info[3]=rs.getString("PASSUSERTEXT");
          	info[4]=rs.getString("CONFIGUSER");
          }
          rs.close();          
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
	  return info;
  }
  /**
   * getUser
   * @param name nombre de usuario a cargar
   * @return datos del usuario
   * */
  public static String[] getUser(String name) {
	  String[] info=null;
	  String sql=null;
	  Statement stat = null;
      ResultSet rs = null;
      
      // There is no COLLATE clause here, unlike existUserName. The result is [id, name, type,
      // PASSUSER, config], or null if no row is found.
      sql="SELECT * FROM USERS WHERE NAMEUSER='"+sqlText(name)+"'";
      try {
      	stat = Global.DB_HANDLER.getStatement();
          rs=stat.executeQuery(sql);
          if(rs.next()) {
          	info=new String[5];
          	info[0]=rs.getString("ID");
          	info[1]=rs.getString("NAMEUSER");
          	info[2]=rs.getString("TYPEUSER");
          	info[3]=rs.getString("PASSUSER");
          	info[4]=rs.getString("CONFIGUSER");
          }
          rs.close();
          
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
	  return info;
  }
  /**
   * getUser
   * @param ID de usuario a cargar
   * @return datos del usuario
   * */
  public static String[] getUser(int id) {
	  String[] info=null;
	  String sql=null;
	  Statement stat = null;
      ResultSet rs = null;
      
      // Returns the same five fields, looked up by ID. writeUserName takes the name from slot 1.
      sql="SELECT * FROM USERS WHERE ID="+id;
      try {
      	stat = Global.DB_HANDLER.getStatement();
          rs=stat.executeQuery(sql);
          if(rs.next()) {
          	info=new String[5];
          	info[0]=rs.getString("ID");
          	info[1]=rs.getString("NAMEUSER");
          	info[2]=rs.getString("TYPEUSER");
          	info[3]=rs.getString("PASSUSER");
          	info[4]=rs.getString("CONFIGUSER");
          }
          rs.close();
          
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
	  return info;
  }
  /**
   * getLastUser
   * @return datos del ultimo usuario
   * */
  public static String[] getLastUser() {
	  String[] info=new String[2];
	  String sql=null;
	  Statement stat = null;
      ResultSet rs = null;
      
      // Slot 0 is the largest user ID, which newUserDB reads back as the ID it has just created.
      sql="SELECT MAX(ID) AS ID,NAMEUSER FROM USERS";
      try {
      	stat = Global.DB_HANDLER.getStatement();
          rs=stat.executeQuery(sql);

      	info[0]=rs.getString("ID");
      	info[1]=rs.getString("NAMEUSER");

          rs.close();
          
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
	  // On failure the two-slot array is still returned, with null entries, rather than null
	  // itself.
	  return info;
  }
  /**
   * Check TICa File Format
   * */
  public static boolean isTICaDocFile(String file){
	  // Only the text after the last dot counts, compared case-sensitively with DOC_EXT. A name
	  // without a dot never matches.
	  String[] ff=file.split("\\.");
	  if(ff.length>1) {
		  String ext=ff[ff.length-1];
		  if(ext.equals(Global.DOC_EXT)) {
			  return true;
		  }
	  }
	  
	  return false;
  }
  /**
   * Write user Name in a file
   * */
  public static void writeUserName(int userid) {

    // The user's name is stored as a one-line file inside their folder. readUserName(String) reads
    // it back from an unpacked import.
    String rutaFichero=Global.USERS_FOLDER+File.separator+String.valueOf(userid)+File.separator+Global.USER_FILE_NAME;
    String[] info=getUser(userid);
    
    try
    {
        BufferedWriter out = new BufferedWriter(new FileWriter(rutaFichero));
        out.write(info[1]);
        out.close();
    }
    catch (Exception e)
    {
         System.out.println(e);
    }
  }
  /**
   * Read user Name in a file
   * */
  public static String readUserName(int userid) {
    String rutaFichero=Global.USERS_FOLDER+File.separator+String.valueOf(userid)+File.separator+Global.USER_FILE_NAME;
    String name=null;
    
    File archivo = new File(rutaFichero);
    try
    {                
        FileReader fr = new FileReader (archivo);
        BufferedReader br = new BufferedReader(fr);
        // Only the first line is read and trimmed. An empty file gives null, and a missing file is
        // printed and also gives null.
        name=br.readLine();
        br.close();
        fr.close();
    }
    catch(Exception e)
    {
         e.printStackTrace();
    }
	return name == null ? null : name.trim();
  }
  /**
   * readUserName
   * @param filepath
   * @return nombre de usuario
   * */
  public static String readUserName(String filepath) {
	    // Works like the ID form but for any folder, such as the temporary import folder.
	    // importProfile stops when this returns null.
	    String rutaFichero=filepath+File.separator+Global.USER_FILE_NAME;
	    String name=null;
	    
	    File archivo = new File(rutaFichero);
	    try
	    {                
	        FileReader fr = new FileReader (archivo);
	        BufferedReader br = new BufferedReader(fr);
	        name=br.readLine();
	        br.close();
	        fr.close();
	    }
	    catch(Exception e)
	    {
	         e.printStackTrace();
	    }
		return name == null ? null : name.trim();
	  }
  /**
   * Create new user in DB
   * */
  public static Integer newUserDB(String username) {
	  Statement stat = null;
      
      // Only the name and ENABLE=1 are set, so the other columns keep whatever the table supplies.
      // The returned ID is then the highest user ID read back through getLastUser.
      String sql="INSERT INTO USERS(NAMEUSER,ENABLE) VALUES ('"+sqlText(username)+"',1)";
      try {
      	stat = Global.DB_HANDLER.getStatement();
          stat.execute(sql);
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
      //Busco el id del usuario creado
      int id=Integer.parseInt(getLastUser()[0]);
      return id;
  }
  /**
   * setPassAdmin
   * @param pass (texto sin MD5)
   * 
   * */
  public static void setPassAdmin(String pass) {
	  Statement stat = null;
	  	      
	  // The password is hashed with MD5 so that authAdmin, which hashes its input the same way,
	  // can compare hex strings.
	  pass=MD5(pass);
	  String sql="UPDATE USERS SET PASSUSER='"+pass+"' WHERE ID=1";
      
      try {
          stat = Global.DB_HANDLER.getStatement();          
          stat.execute(sql);
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
  }
  public static void deleteDBPicto() {
      Statement stat = null;
      // There is one table per initial letter, plus noletter and ñ. checkPicto lists the same
      // names.
      String[] tablas={"a","b","c","d","e","f","g","h","i","j","k","l","m","n","noletter","o","p","q","r",
    		  "s","t","u","v","w","x","y","z","\u00f1"};
      
      try {
      	stat = Global.DB_HANDLER.getStatement();
      } catch (SQLException e1) {
      	e1.printStackTrace();
      }
      
      /*
       * Borro todas las tablas de pictogramas
       */
      for(int x=0;x<tablas.length;x++){
      	String sql="DELETE FROM "+ tablas[x];
      	try {
              // Each DELETE has its own try, so one failing table does not stop the rest. Rows are
              // removed but the tables remain.
              stat.execute(sql);
          }
          catch( Exception e ) {
              e.printStackTrace();
          }
          
      }		
  }
  /**
   * delete pictograms folder
   * */
  public static void deletePictFolder() {
	  deleteDirectory(new File(Global.PICT_FOLDER));
	  // The folder is deleted and recreated empty. If deletion stops partway, createFolder finds
	  // the folder already there and the leftovers stay.
	  createFolder(Global.PICT_FOLDER);
  }
  /**
   * 
   * @param filename
   * @return long name, ext
   */
  public static String[] ripperFile(String filename) {
	  String[] resultado=new String[2];
	  
	  // Everything before the last dot is joined without the dots: a.b.png gives ["ab", "png"]. A
	  // name with no dot gives [name, ""].
	  String[] f=filename.split("\\.");
	  
	  if(f.length>1) {
		  resultado[0]="";
		  for(int i=0;i<=f.length-2;i++) {
			  resultado[0]+=f[i];
		  }
		  resultado[1]=f[f.length-1]; 
	  }
	  else {
		  resultado[0]=filename;
		  resultado[1]="";
	  }
	  
	  return resultado;
  }
  public static void writeImportDocList(String iduser) {
	  BufferedWriter out=null;
	  String rutaFichero=Global.USERS_FOLDER+File.separator+String.valueOf(iduser)+File.separator+Global.USER_IMPORT_DOC_LIST;
	  
	  Vector<String[]> ldoc=null;
	  String[] dato=null;
	  
	  ldoc=getUserDocListAll(iduser);
	  
	  try {
           out = new BufferedWriter(new FileWriter(rutaFichero));
           
           for(int i=0;i<ldoc.size();i++) {
        	   dato=ldoc.get(i);
        	   // The line form "id | title" is what importAllDocs splits on the bar and trims, so
        	   // the spaces do no harm.
        	   String linea=dato[0]+" | "+dato[1];
        	   
        	   out.write(linea);
        	   out.newLine();        	   
           }
           out.close();
	   }
	   catch (Exception e)
	   {
	        System.out.println(e);
	   }	  
  }
  public static void UpdatePicto(String fupdate,JButton boton,String gentext) {
	  String dpath=Global.UPDATE_FOLDER;
	  String updatePictFolder=Global.UPDATE_FOLDER+File.separator+Global.UPDATE_FOLDER_PICT;
	  
	  System.out.println(" = Comienza la actualizaci\u00f3n de los pictogramas =");
	  System.out.println("1/7 Borro la carpeta temporal "+dpath);
	  // Progress is shown in the button text. paintImmediately repaints at once instead of
	  // queueing a repaint, so each percentage appears before the next step runs.
	  boton.setText(gentext+" (0%)");
	  boton.paintImmediately(boton.getVisibleRect());
	  deleteDirectory(new File(dpath));
	  boton.setText(gentext+" (15%)");
	  boton.paintImmediately(boton.getVisibleRect());
	  
	  System.out.println("2/7 Descomprimo el fichero"+fupdate+" -> "+dpath);
	  UnZip.unZipIt(fupdate, dpath);
	  boton.setText(gentext+" (30%)");
	  boton.paintImmediately(boton.getVisibleRect());
	  
	  System.out.println("3/7 Borro los pictogramas originales");
	  // The old pictograms are removed only after the archive has been unpacked. The replacement
	  // folder is then copied from UPDATE_FOLDER_PICT.
	  deletePictFolder();
	  boton.setText(gentext+" (45%)");
	  boton.paintImmediately(boton.getVisibleRect());
	 
	  System.out.println("4/7 Copio los pictogramas "+updatePictFolder+" -> "+Global.PICT_FOLDER);
	  copyDirectory(new File(updatePictFolder),new File(Global.PICT_FOLDER));
	  boton.setText(gentext+" (60%)");
	  boton.paintImmediately(boton.getVisibleRect());
	 
	  System.out.println("5/7 Borro las tablas de pictogramas");
	  // The tables are cleared before updateDBPicto runs the insert script, so the script's rows
	  // are not added to the old ones.
	  deleteDBPicto();
	  boton.setText(gentext+" (75%)");
	  boton.paintImmediately(boton.getVisibleRect());
	  
	  System.out.println("6/7 Insert de los nuevos pictogramas");
	  updateDBPicto();
	  boton.setText(gentext+" (100%)");
	  boton.paintImmediately(boton.getVisibleRect());
	  
	  System.out.println("7/7 Fin de la actualizaci\u00f3n");
  }
  /*
   * checkPicto
   * devuelve el número de pictogramas que no existen en el directorio de pictogramas
   */
  public static int checkPicto() {
	int err=0;
      String sql=null;
      Statement stat = null;
      ResultSet rs = null;
      String img=null;

      String[] tablas={"a","b","c","d","e","f","g","h","i","j","k","l","m","n","noletter","o","p","q","r",
              "s","t","u","v","w","x","y","z","\u00f1"};
      String ruta=null;
      File fichero=null;
      /*
       * Create select SQL
       */
      for(int x=0;x<tablas.length;x++) {
      	if(x==0) {
          	// The first table opens the subquery and the last closes it, giving SELECT DISTINCT
          	// IMG_ID FROM (SELECT IMG_ID FROM a UNION ... UNION SELECT IMG_ID FROM ñ).
          	sql=" SELECT DISTINCT IMG_ID FROM (SELECT IMG_ID FROM "+ tablas[x];
          }
          
          if(x>0 && x!=tablas.length-1) {
          	sql+=" UNION SELECT IMG_ID FROM "+ tablas[x];
          }
          if(x==tablas.length-1) {
          	sql+=" UNION SELECT IMG_ID FROM "+ tablas[x]+")";
          }	
      }
      
      /*
       * Obtengo el listado de pictogramas
       */
      try {
          stat = Global.DB_HANDLER.getStatement();
          rs=stat.executeQuery(sql);
          while (rs.next()) {            	
              img=rs.getString("IMG_ID");
              // Each distinct image ID is expected as <PICT_FOLDER>/<id><PICT_EXT_PUNTO>. Every
              // missing file adds one to the count.
              ruta=Global.PICT_FOLDER+File.separator+img+Global.PICT_EXT_PUNTO;
              fichero=new File(ruta);
              if(!fichero.exists()) {
              	err++;
              }
          }
          rs.close();
          return err;
      }
      catch( Exception e ) {
          e.printStackTrace();
      }
      // After a query error, the count reached so far is returned.
      return err;
  }
  public static void updateDBPicto() {
	  // The script is read from UPDATE_FOLDER with one statement per line, so each line must be a
	  // complete statement.
	  String insertfile=Global.UPDATE_FOLDER+File.separator+Global.UPDATE_INSERTSQL;
	  File file = new File(insertfile);
	  BufferedReader bufRdr=null;
	  Statement stat = null;
	  
	  try {
		  stat = Global.DB_HANDLER.getStatement();
		  bufRdr  = new BufferedReader(new FileReader(file));
	  }
	  catch (Exception e)
      {
           System.out.println(e);
      }
				
	  String line = null;
	  try {
		  while((line = bufRdr.readLine()) != null) {
			  // A failing line is reported and the rest of the script still runs
			  try { stat.execute(line); }
			  catch (SQLException e) { System.out.println(line); System.out.println(e); }
		  }
		  bufRdr.close();
	  }
	  catch (Exception e) {
	           System.out.println(line);
	           System.out.println(e);
	  }
  }
	public static boolean isTICaImgFile(String file) {
			
		return true;
	}
}
