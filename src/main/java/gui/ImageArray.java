/*
 * Loads images from a directory into parallel arrays of pictures and file names, putting
 * Global.FILE_ERROR_IMAGE in place of any image that cannot be read. resize scales the loaded
 * pictures in place; toIcons and toIcon wrap them for Swing, and toFile writes them under their
 * original names to another directory. resizeDir runs this for a whole folder: it lists the
 * matching files, loads and resizes each on the calling thread, writes each on its own thread
 * while a progress dialog counts up, and joins every writer before closing the dialog.
 */
package gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JProgressBar;
import javax.swing.WindowConstants;

import utils.Global;

public class ImageArray {
	
	/**
	 * Parallel to images; each entry is a bare name plus extension, reused by toFile as the output
	 * name.
	 */
	private BufferedImage[] images;
	private String[] files;
	private String sExtension;
	private int iArraySize;
	
	// Constructors
	public ImageArray(String[] files, String sPath, String sExtension) {
		this.iArraySize = files.length;
		this.files = new String[iArraySize];
		this.sExtension = sExtension;
		// Read the images; one that fails gets the error image and the next ones are still read
		this.images = new BufferedImage[iArraySize]; 
		for (int i = 0; i < files.length; i++) {
			try {
				this.files[i] = files[i] + "." + sExtension;
				
				// The path is concatenated directly, so it must end with a separator.
				images[i] = ImageIO.read(new File(sPath + this.files[i]));
			} catch (Exception e) {
				// One failed read does not stop the loop; the rest are still read.
				System.out.println("Ha ocurrido un problema al leer la imagen " + sPath + this.files[i] + ": " + e);
				try {
					// If the error image cannot be read either, the slot stays null.
					images[i] = ImageIO.read(new File(Global.FILE_ERROR_IMAGE));
				} catch (IOException eIO) {
					System.out.println("El fichero " + Global.FILE_ERROR_IMAGE + " no existe.");
					eIO.printStackTrace();
				}
			} //catch
		} //for
	} // constructor ImageArray
	
	// Constructor for a single image
	public ImageArray(String sFile, String sPath, String sExtension) {
		this.iArraySize = 1;
		this.files = new String[1];
		this.files[0] = sFile + "." + sExtension;
		this.sExtension = sExtension;
		// Read the image
		this.images = new BufferedImage[1];
		try {
			this.images[0] = ImageIO.read(new File(sPath + sFile + "." + sExtension));
		} catch (Exception e) {
			System.out.println("Ha ocurrido un problema al leer la imagen " + sPath + sFile + "." + sExtension + ": " + e);
			try {
				images[0] = ImageIO.read(new File(Global.FILE_ERROR_IMAGE));
			} catch (IOException eIO) {
				System.out.println("El fichero " + Global.FILE_ERROR_IMAGE + " no existe.");
				eIO.printStackTrace();
			}
		}
	}
	
    /**
     * Resizes every image to the given dimensions in halving steps.
     * A negative dimension is computed keeping the aspect ratio.
     * @return the sum of the final heights
     */
    public int resize(int iFinalWidth, int iFinalHeight) {
    	// The requested sizes are saved so that a dimension derived from one image's aspect ratio
    	// is reset before the next image.
    	int iOrigWidth = iFinalWidth, iOrigHeight = iFinalHeight, iTotalHeight = 0;
    	for(int i = 0; i < iArraySize; i++) {
	        // Alpha is kept only when the source is not opaque.
	        int type = (images[i].getTransparency() == Transparency.OPAQUE)
	                ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
	        int iWidth = images[i].getWidth();
	        int iHeight = images[i].getHeight();
	        // For a request of (-1, 32) on a 200×100 image, the width becomes 32 × 2 = 64.
	        if (iFinalWidth < 0) iFinalWidth = (int) (iFinalHeight * ((double) iWidth / iHeight));
	        if (iFinalHeight < 0) iFinalHeight = (int) (iFinalWidth * ((double) iHeight / iWidth));
	        
	        // A smaller source jumps straight to the target in a single pass.
	        if (iWidth < iFinalWidth) iWidth = iFinalWidth;
	        if (iHeight < iFinalHeight) iHeight = iFinalHeight;
	        // Each pass at most halves a dimension and clamps it at the target, so 400×400 to
	        // 32×32 redraws at 200, 100, 50 and then 32, keeping every bilinear step within a
	        // factor of two.
	        do {
	            if (iWidth > iFinalWidth) {
	                iWidth /= 2;
	                if (iWidth < iFinalWidth) iWidth = iFinalWidth;
	            }
	            if (iHeight > iFinalHeight) {
	                iHeight /= 2;
	                if (iHeight < iFinalHeight) iHeight = iFinalHeight;
	            }
	            BufferedImage img = new BufferedImage(iWidth, iHeight, type);
	            Graphics2D g2 = img.createGraphics();
	            g2.setRenderingHint(
	                        RenderingHints.KEY_INTERPOLATION, 
	                        RenderingHints.VALUE_INTERPOLATION_BILINEAR
	                );
	            g2.drawImage(images[i], 0, 0, iWidth, iHeight, null);
	            g2.dispose();
	            images[i] = img;
	        } while (iWidth != iFinalWidth || iHeight != iFinalHeight);
	        
	        // Adds the target height rather than the image's own height.
	        iTotalHeight += iFinalHeight;
	        iFinalWidth = iOrigWidth;
	        iFinalHeight = iOrigHeight;
    	}
    	return iTotalHeight;
    } // resize
    
    public Icon[] toIcons() {
    	Icon[] iconos = new Icon[iArraySize];
    	
    	for (int i = 0; i < iArraySize; i++)
    		iconos[i] = new ImageIcon(images[i]);
    	return iconos;
    }
    
    /**
     * Converts the first image of the array.
     * @return the icon of the first array image
     */
    public Icon toIcon() { return toIcons()[0]; }
    
    public void toFile(String sNewPath) {
    	for (int i = 0; i < iArraySize; i++) {
    		try {
    			// A failed write is printed and the remaining images are still written.
    			ImageIO.write(images[i], sExtension, new File(sNewPath + Global.SEPARADOR_SYS + files[i]));
    		} catch (IOException eIO) {
    			System.out.println("Error al crear fichero de imagen: " + eIO);
    			eIO.printStackTrace();
    		}
    	}
    } // toFile
    
    // Resizes every image with the given extension in a directory, showing the progress.
    public static void resizeDir(String sSourceImg,
    		final String sDestinationImg, final String sExtension,
    		int iWidth, int iHeight, String sTitle, Window owner) {
    	
    	JProgressBar progress = new JProgressBar();
		progress.setStringPainted(true);
		progress.setIndeterminate(true);
		CanvasDialogue progressDiag = new CanvasDialogue(sTitle, owner,
    			null, null, null, false, WindowConstants.DO_NOTHING_ON_CLOSE,
    			Global.FAVICON_ED, false);
		// A titled dialog is modal, and display would block in setVisible until it closed, so
		// modality is turned off first.
		progressDiag.getWindow().setModal(false);
		progressDiag.getCanvas().setBorder(BorderFactory.createEmptyBorder(10, 30, 10, 30));
		progressDiag.populate(progress);
		progressDiag.display(owner);
		// Shows the glass pane with the wait cursor over the dialog.
		progressDiag.busy(true);
		
    	// Keeps names ending in the extension; list returns null when the source is not a readable
    	// directory.
    	String[] files = new File(sSourceImg).list(new FilenameFilter() {
            @Override
            public boolean accept(File directorio, String nombreFich) {
                return nombreFich.endsWith("." + sExtension);
            }
        });
    	
    	// A missing source folder holds no images
    	if (files == null)
    		files = new String[0];
    	progress.setMaximum(files.length);
		progress.setIndeterminate(false);
    	Thread[] writers = new Thread[files.length];
    		
    	for (int i = 0; i < files.length; i++) {
    		// The extension is cut off because the single-image constructor appends it again.
    		files[i] = files[i].substring(0, files[i].lastIndexOf('.'));
    		final ImageArray imagen = new ImageArray(files[i], sSourceImg + Global.SEPARADOR_SYS, sExtension);
    		imagen.resize(iWidth, iHeight);
    		
    		progress.setValue(i + 1);
    		// Paints the bar at once instead of queuing a repaint, so it advances while this loop
    		// is still running.
    		progress.paintImmediately(progress.getVisibleRect());
    		
            // Multithreading
    		writers[i] = new Thread() {
                @Override
                public void run() { imagen.toFile(sDestinationImg); }
            };
    		writers[i].start();
    	} //for
    	
    	// Every picture is written before returning, since the caller packs the folder next.
    	for (Thread writer : writers) {
    		// An interrupt restores the thread's flag and the loop goes on to the remaining
    		// writers.
    		try { writer.join(); }
    		catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    	}
    	
    	progressDiag.close();
    	
    } // resizeDir
    
} // ImageArray
