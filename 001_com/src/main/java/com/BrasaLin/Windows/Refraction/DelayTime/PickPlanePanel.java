/*
 * Draws, for a shot or receiver ensemble, a red ray from the panel centre to the ensemble's
 * predicted coordinate shift, over light-gray rings and labelled with the rounded shift length.
 * setEnsemble stores the ensemble and, when autoSelect is on, picks the pick plane from its type;
 * paintComponent draws the ray only when that plane matches the ensemble type. drawPredictedRay
 * sets extent and scale before calling drawRings, which reads both.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Tools.AppFonts;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Tools.TickScale;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

public class PickPlanePanel extends JPanel
{
	protected Ensemble ensemble;
	protected PickPlaneEnum pickPlane;
	protected double extent;
	protected double scale;
	public boolean autoSelect;
	protected Color background;
	
	public PickPlanePanel()
	{
		this.extent = 1.0;
		this.scale = 1.0;
		this.autoSelect = false;
		this.background = new Color(255, 255, 222);
		this.pickPlane = PickPlaneEnum.Shot;
	}

	public void setPickPlane(PickPlaneEnum pickPlane)
	{
		this.pickPlane = pickPlane;
		this.repaint();
	}
	
	public void setEnsemble(Ensemble ensemble)
	{
		try {
			this.ensemble = ensemble;
			
			// If the ensemble tests as both shot and receiver, Receiver wins because it is checked
			// second; with autoSelect off, the plane set by setPickPlane stays.
			if (this.autoSelect == true)
			{
				if (Tools_Ensemble.isShotEnsemble(this.ensemble) >= 1)
					this.pickPlane = PickPlaneEnum.Shot;
					
				if (Tools_Ensemble.isReceiverEnsemble(this.ensemble) >= 1)
					this.pickPlane = PickPlaneEnum.Receiver;
			}
			
			this.repaint();
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void drawRings(Graphics2D g)
	{
		try {
			// Ring radii are multiples of this step and stop once they pass extent, so the
			// outermost ring never exceeds the ray's reach.
			double step = TickScale.niceStep(this.extent, 2);

			g.setColor(Color.LIGHT_GRAY);
			g.setStroke(StrokeStyles.NORMAL_STROKE);
			
			int width  = this.getSize().width;
			int height = this.getSize().height;
			
			double r_x = width / 2;
			double r_y = height / 2;
			
			double r = step;
			while (r <= this.extent) {
				int R = (int)(0.5 + (r * this.scale));
				g.drawOval(width/2 - R, height/2 - R, 2*R + 1, 2*R + 1);
				r += step;
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	protected void drawPredictedRay(Graphics2D g)
	{
		try {			
			Ensemble.PredictedCoordinates x = this.ensemble.predictedCoordinates();
			// Extent is the larger absolute shift component, at least 20, plus 10%: a shift of
			// (30, -40) gives 40, then 44.
			this.extent = Math.max(Math.abs(x.shiftX), Math.abs(x.shiftY));
			this.extent =  Math.max(this.extent, 20.0);
			this.extent *= 1.10;

			int width  = this.getSize().width;
			int height = this.getSize().height;
			
			this.scale = 1.0;
			double r_x = width / 2;
			double r_y = height / 2;
			
			// Scale fits 2 * extent into the smaller side; a 400x200 panel with extent 44 gives
			// 200 / 88, about 2.27 pixels per unit.
			if (height < width)
				this.scale = height / (2.0 * this.extent);
			else
				this.scale = width / (2.0 * this.extent);
		
			this.drawRings(g);
			
			g.setColor(Color.red);
			g.setStroke(StrokeStyles.MEDIUM_STROKE);
			int X = (int)(r_x + this.scale * x.shiftX);
			// Y is subtracted because screen y grows downward, so a positive shiftY points up.
			int Y = (int)(r_y - this.scale * x.shiftY);
			g.drawLine(width/2, height/2, X, Y);
			
			g.setFont(AppFonts.SMALL_FONT);
			FontMetrics fmetrics = g.getFontMetrics();
			int textHeight = fmetrics.getHeight();
			
			g.setColor(Color.black);
			g.setStroke(StrokeStyles.NORMAL_STROKE);
			// For a shift of (30, -40), the label reads 50.
			double dist = Math.sqrt(1e-06 + x.shiftX*x.shiftX + x.shiftY*x.shiftY);
			String darrow = Integer.toString((int)(0.5 + dist));
			int distWidth = fmetrics.stringWidth(darrow);
			
			// The label goes on the side of the centre opposite the ray, above it when the ray
			// points down.
			if (Y > height/2)
				g.drawString(darrow, width/2 - (distWidth/2), height/2 - 3);
			else
				g.drawString(darrow, width/2 - (distWidth/2), height/2 + textHeight + 3);
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		try {
			Dimension D = this.getSize();
			Graphics2D g2 = (Graphics2D)g;
			
			g2.setColor(this.background);
			// The background is filled before the early returns, so a panel with no ensemble or no
			// traces still shows its fill.
			g2.fillRect(0, 0, D.width, D.height);
			
			if (this.ensemble == null) return;
			if (this.ensemble.traceCount() < 1) return;
			
			if (Tools_Ensemble.isReceiverEnsemble(this.ensemble) >= 1)
			{
				if (this.pickPlane == PickPlaneEnum.Receiver)
					this.drawPredictedRay(g2);
			}
			
			if (Tools_Ensemble.isShotEnsemble(this.ensemble) >= 1)
			{
				if (this.pickPlane == PickPlaneEnum.Shot)
					this.drawPredictedRay(g2);
			}
		} catch (Exception ex) { ExceptionMonitor.add(ex); }
	}
}
