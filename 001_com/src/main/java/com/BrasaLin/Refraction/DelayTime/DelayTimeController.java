/*
 * Renders the registered Swing view into an RGB image and puts that image on the system clipboard.
 * Callers share one instance from getInstance and must call setView before copyImageToClipboard,
 * which otherwise does nothing. Failures are passed to ExceptionMonitor rather than thrown.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;

// ---------- ---------- ---------- ---------- ---------- ----------
// @class           DelayTimeController
// @description     The delay-time view on screen, and the copy of its image
// ---------- ---------- ---------- ---------- ---------- ----------
public class DelayTimeController
{
	protected static DelayTimeController instance;
	protected JComponent view;

	public static DelayTimeController getInstance()
	{
		if (instance == null) instance = new DelayTimeController();
		return instance;
	}

	public void setView(JComponent component) {this.view = component;}
	public JComponent getView() {return this.view;}

	// Puts an image of the delay-time view on the system clipboard
	public void copyImageToClipboard()
	{
		try
		{
			// A null view, or one with zero width or height, returns before any image is made,
			// since BufferedImage rejects a zero size.
			if (view == null || view.getWidth() < 1 || view.getHeight() < 1) return;
			// TYPE_INT_RGB has no alpha, so any area the view leaves unpainted stays black in the
			// copy.
			final BufferedImage image = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			// paint draws the component and its children at their on-screen size; dispose then
			// frees the graphics context.
			view.paint(g);
			g.dispose();
			// The image flavor is the only one offered; the captured image is returned for it, and
			// any other flavor raises UnsupportedFlavorException.
			Transferable transfer = new Transferable()
			{
				public DataFlavor[] getTransferDataFlavors() {return new DataFlavor[] {DataFlavor.imageFlavor};}
				public boolean isDataFlavorSupported(DataFlavor flavor) {return DataFlavor.imageFlavor.equals(flavor);}
				public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
				{
					if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
					return (Image) image;
				}
			};
			// A null owner means no callback arrives when another program replaces the clipboard
			// contents.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(transfer, null);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
