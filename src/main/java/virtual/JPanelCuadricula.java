/*
 * Paints a white panel with an optional background image, stretched to fill the panel, and a light
 * grey grid of 105-pixel squares drawn over it. The grid is recomputed from the current size on
 * every repaint. The null layout means child components must be placed by absolute bounds.
 */
package virtual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

public class JPanelCuadricula extends JPanel

{

    private int iFil;
    private int iCol;
    private Image imagen; //Imagen de fondo, dibujada bajo la cuadrícula

    public void setImagen (Image imagen)
    {
        this.imagen = imagen;
        repaint();
    }

    public JPanelCuadricula ()
    {
        this.setBackground(Color.WHITE);
        this.setLayout(null);
        this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
    }

    @Override
    protected void paintComponent (Graphics g)

    {

        super.paintComponent(g);

        if (imagen != null)
        {
            g.drawImage(imagen, 0, 0, getWidth(), getHeight(), this);
        }

        Color micolor = new Color(192, 192, 192);

        g.setColor(micolor);

        int iAncho = this.getSize().width;

        int iAlto = this.getSize().height;

        // The code counts only whole cells. For example, a width of 430 gives 430 / 105 = 4
        // columns, so lines are drawn at x = 0, 105, 210, 315 and 420, and the last 10 pixels get
        // no closing line.
        iFil = (iAlto / 105);

        iCol = (iAncho /  105);

        for (int i = 0; i <= iCol; i++)
        {
            g.drawLine(105 * i, 0, 105 * i, iAlto);
        }

        for (int i = 0; i <= iFil; i++)
        {
            g.drawLine(0, 105 * i, iAncho, 105 * i);
        }


    }



}
