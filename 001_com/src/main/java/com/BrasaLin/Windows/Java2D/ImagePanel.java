/*
 * Paints one image on a pale yellow background, centred along any axis where the panel is larger
 * than the image. The image can be loaded from a file, set directly or cleared, and each of these
 * repaints the panel.
 */
package com.BrasaLin.Windows.Java2D;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class ImagePanel extends JPanel
    {
    protected BufferedImage image;
    protected Color background = new Color(255,255,200);

    public void loadImage(String filename)
        {
        try
            {
            // Cleared first, so a file that does not exist leaves only the background showing.
            image = null;
            File f = new File(filename);
            if (f.exists())
                image = ImageIO.read(f);
            repaint();
            }
        catch(Exception ex)
            { ExceptionMonitor.add(ex); }
        }

    public void setImage(BufferedImage image)
        {
        try
            {
            this.image = image;
            repaint();
            }
        catch(Exception ex)
            { ExceptionMonitor.add(ex); }
        }

    public void clearImage()
        {
        try
            {
            image = null;
            repaint();
            }
        catch(Exception ex)
            { ExceptionMonitor.add(ex); }
        }

    @Override
    public void paintComponent(Graphics g)
        {
        try
            {
            Graphics2D g2 = (Graphics2D)g;

            // background
            int w = getSize().width;
            int h = getSize().height;
            g2.setColor(background);
            g2.fillRect(0, 0, w, h);

            // image
            if (image != null)
                {
                // Centres only along an axis where the panel is larger; otherwise the image stays
                // at 0 and is clipped on the right or bottom. A 500-wide panel with a 300-wide
                // image gives x = 100.
                int x = 0;
                if (w > image.getWidth())
                    x = (w - image.getWidth()) / 2;

                int y = 0;
                if (h > image.getHeight())
                    y = (h - image.getHeight()) / 2;

                g2.drawImage(image, x, y, null);
                }
            }
        catch(Exception ex)
            { ExceptionMonitor.add(ex); }
        }
    }
