/*
 * Builds a time-versus-offset curve for an uphole from ordered samples, derives apparent
 * velocities from it, and draws it. Samples are added either as picked breaks (addBreak) or as
 * intervals of known velocity (addSample); interpolateTime treats them as a piecewise-linear curve
 * and assumes ascending offsets. tabulate must run before lookupSmoothed or layer 2000 painting,
 * since those read times and step. Layer 1000 draws the sample points, layer 2000 a stepped
 * interval-velocity profile plus the tabulated smoothed curve, and accumulateRanges sizes the axes
 * for the same layers. Most methods catch exceptions, print them and return a fallback value.
 */
package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/********************************************************************************
 * Container for calculating and drawing an uphole model 
 * 
 * 
 ********************************************************************************/ 
public class UpholeModel implements Paintable {

    /** depth of uphole */
    public double depth;
    
    /** velocity */
    public double velocity;
    
    /** thickness */
    public double thickness;

    /** whether the uphole is enabled */
    public boolean enabled=true;
    
    /**
     * Kept in insertion order; interpolation and painting pair each sample with its predecessor,
     * so callers must add samples by increasing offset.
     */
    public ArrayList<UpholeSample> samples=new ArrayList<UpholeSample>();
    
    /**
     * Raised by addSample and addBreak; starting at 1 keeps it at least 1.
     */
    public double maxOffset=1d;
    /**
     * Set by tabulate to its maxTime argument and used as the upper y-axis extent.
     */
    public double maxRange=1d;
    /**
     * Offset spacing of the tabulated arrays, maxRange/(n-1); for example n=101 and maxTime=200
     * give step 2 and offsets 0, 2, ..., 200.
     */
    public double step; 
    /**
     * Holds smoothTime results, which are velocities despite the name; null until tabulate runs.
     */
    public double[] times; 
    public double[] interpolatedTimes;
    
    /**
     * Constructor.
     * @param depth
     * @param velocity
     * @param thickness
     */
    public UpholeModel(double depth, double velocity, double thickness) {
        this.depth = depth;
        this.velocity = velocity;
        this.thickness = thickness;

    }
    
    public double getMaxOffset() {
        try {
            return maxOffset;

        } catch (Exception e) {e.printStackTrace();}
        return 0d;
    }
    
    /**
     * Calculates apparent velocity at the offset of each sample.
     * 
     */
    public void computeVelocities() {
        try {
            for (UpholeSample s : samples) {
                s.velocity = apparentVelocity(s.offset);            
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    
    /**
     * Precalculates smoothed and interpolated values at even locations between zero and maxTime.
     * @param n
     * @param maxTime
     * @param tau
     */    
    public void tabulate(int n, double maxTime, double tau) {
        try {
            maxRange = maxTime;
            times = new double[n];
            interpolatedTimes = new double[n];
            // n must be at least 2; n=1 divides by zero and gives an infinite step.
            step = maxRange/(n-1);
            for (int i=0; i<n; i++) {
                times[i] = smoothTime(i*step, tau);
                interpolatedTimes[i] = interpolateTime(i*step);
            }
            
        } catch (Exception e) {e.printStackTrace();}
    }
    
    /**
     * Calculates a smoothed apparent velocity at an arbitrary offset by a
     * Gaussian-weighted fit over the sample offsets and times.
     * @param offset
     * @param tau
     * @return
     */
    public double smoothTime(double offset, double tau) {
        try {
            // With fewer than three samples there is too little to fit, so the unsmoothed
            // finite-difference velocity is returned instead.
            if (samples.size() < 3) {
                return apparentVelocity(offset);
            }
            double sumWW = 0d;
            double sumWWT = 0d;
            // Reference time on the interpolated curve, so each dt measures a sample's time
            // relative to the curve at this offset.
            double t0 = interpolateTime(offset);
            for (UpholeSample s : samples) {
                double delta = Math.abs(offset - s.offset);
                // tau sets the Gaussian width; a sample tau away gets weight e^-1, about 0.37.
                double u = delta/tau;
                // this is weighting terms
                double w = Math.exp(-u*u);
                // offset difference
                double dx = (s.offset - offset);
                // time difference in seconds
                double dt = 0.001*(s.travelTime-t0);
                // weighted sum of squared offset differences
                sumWW += w*dx*dx;
                // weighted sum of offset * time differences
                sumWWT += w*dx*dt;
            }
            // This is the inverse of the weighted least-squares slope of dt against dx through the
            // origin, giving offset units per second. If every sample lies on travelTime =
            // 1000*offset/v, then dt = dx/v, so sumWWT = sumWW/v and the ratio is v. A zero sumWWT
            // yields an infinite or NaN value, which paint skips.
            return sumWW/sumWWT;
            
        } catch (Exception e) {e.printStackTrace();}
        return 1d;
    }
    
    
    /**
     * Looks up the precalculated smoothed value nearest to the offset.
     * @param offset
     * @return
     */
    public double lookupSmoothed(double offset) {
        try {
            // Rounds to the nearest tabulated index; with step 2, offset 5 gives 0.5+2.5 = 3, the
            // entry at offset 6. The index is then clamped into the array.
            int i = (int)(0.5+offset/step);
            i = Math.max(i,0);
            i = Math.min(i,times.length-1);
            return times[i];
            
        } catch (Exception e) {e.printStackTrace();} 
        return 1d;
        
    }
    
    /**
     * Finds apparent velocity for an arbitrary offset from the interpolated
     * times at +/- 2 offset units (lower end clamped at zero).
     * @param offset
     * @return
     */
    public double apparentVelocity(double offset) {

        try {
            // Central difference over a 4-unit window; near zero the lower end clamps, so offset 1
            // uses 0 to 3.
            double o1 = Math.max(offset-2d, 0d);
            double o2 = offset+2.0;
            double t1 = interpolateTime(o1);
            double t2 = interpolateTime(o2);
            // Times are milliseconds, so the factor 1000 gives units per second; o1=8, o2=12,
            // t1=4, t2=6 give 1000*4/2 = 2000.
            double velocity = 1000*(o2-o1)/(t2-t1);
            return velocity;
            
            
        } catch(Exception e) {e.printStackTrace();}
        return 0d;
    }
    
    /**
     * Estimates time at an arbitrary offset by linear interpolation between samples.
     * 
     * @param offset
     * @return
     */
    public double interpolateTime(double offset) {
        try {
            // No samples or an offset at the origin both give zero time.
            if (samples.size() < 1) {
                return 0d;
            } else if (offset < 0.01)  {
                return 0d;
            }
            
            int n = samples.size();
            // Before the first sample, or with only one sample, time follows a straight line from
            // the origin at the first sample's average velocity.
            if (n==1 || offset<=samples.get(0).offset) {
                double velocity = 1000*samples.get(0).offset/samples.get(0).travelTime;
                double time = 1000*offset/velocity;
                return time;  
            }
            
            int segment=1;
            for (segment=1; segment<n; segment++) {
                double o1 = samples.get(segment-1).offset;
                double t1 = samples.get(segment-1).travelTime;
                
                double o2 = samples.get(segment).offset;
                double t2 = samples.get(segment).travelTime;
                
                // Segments are scanned in order and the first containing the offset wins, so a
                // shared endpoint takes the earlier segment, which gives the same value.
                if (offset>=o1 && offset<=o2) {
                    double time = t1 + (t2-t1)*(offset-o1)/(o2-o1);
                    return time;
                }
            }

            // when no larger offsets found, get velocity over most distant segment
            // and project out from last break
            
            segment=samples.size()-1;
            // Beyond the last sample the final segment's slope is extrapolated; at least two
            // samples exist here because n==1 returned earlier.
            double o1 = samples.get(segment-1).offset;
            double t1 = samples.get(segment-1).travelTime;
            
            double o2 = samples.get(segment).offset;
            double t2 = samples.get(segment).travelTime;
            
            double time = t1 + (t2-t1)*(offset-o1)/(o2-o1);
            return time;
            
            
        } catch(Exception e) {e.printStackTrace();}
        return 0d;
    }
    
    
    public void addSample(double offset, double velocity) {
        
        try {
            maxOffset = Math.max(maxOffset,offset);
            if (samples.size() < 1) {
                // Seeds a sample at zero offset and zero time so the first interval starts at the
                // origin.
                samples.add(new UpholeSample(0d, 0d, 0d, velocity));
            }
            int n = samples.size();
            double time = samples.get(n-1).time;
            double xdiff = offset-samples.get(n-1).offset;
            // Time accumulates interval by interval: a previous sample at offset 10 and 5 ms, a
            // new offset 30 and velocity 2000 give 5 + 1000*20/2000 = 15 ms, stored as both time
            // and travelTime.
            time += 1000*xdiff/velocity;
            samples.add(new UpholeSample(offset,time,time, velocity));
            
        } catch(Exception e) {e.printStackTrace();}
    }

    public void addBreak(double offset, double time) {
        try {
            maxOffset = Math.max(maxOffset,offset);
            // Offsets under 1 are snapped to the origin with zero time.
            if (offset<1d) {
                offset = 0d;
                time = 0d;
            } 
            // A first break beyond offset 1 gets an origin sample ahead of it; -9999 marks a
            // velocity not yet set by computeVelocities.
            if (samples.size()<1 && offset>1d) {
                samples.add(new UpholeSample(0d, 0d, 0d, -9999.0));
            }
            samples.add(new UpholeSample(offset,time,time,-9999.0));
            
        } catch(Exception e) {e.printStackTrace();}
    }
    
    @Override
    public boolean isActive(int layer) {
        // Reported active for every layer.
        return true;
    }

    @Override
    public void accumulateRange(Range_Double fullRange, int layer) {
        
    }

    @Override
    public void setup(PaintContext context) {
        
    }

    @Override
    public int maxLevel(int layer) {
        return 1;
    }

    @Override
    public void paint(PaintContext context, int layer) {
        try {
            ColorScale palette = context.colorScale;
            ViewTransform B = context.transform;
            Graphics2D g2 = context.graphics;

            // The view transform is linear per axis: pixel = scale*value + offset.
            double sx = B.getScaleX();
            double tx = B.getOffsetX();
            double sy = B.getScaleY();
            double ty = B.getOffsetY();
            int x1, x2, y1, y2;
            
            g2.setStroke(StrokeStyles.THICK_STROKE);
            g2.setColor(Color.BLACK);

            /*********************************************************************
             * Display velocity curves and highlight breaks used for building model
             *********************************************************************/
            if (layer==2000) {  
                // Holds the previous interval's velocity so a horizontal step can join it to the
                // current one.
                double lastV=0d;
                for (int i=1; i<samples.size(); i++) {
                    UpholeSample s1 = samples.get(i-1);
                    UpholeSample s2 = samples.get(i);
                    // Interval velocity from the time fields; it is drawn as a vertical line at x
                    // = velocity spanning the interval's offsets.
                    double vapp = 1000*(s2.offset-s1.offset)/(s2.time-s1.time);
                    x1 = (int)(sx*vapp+tx);
                    y1 = (int)(sy*s1.offset+ty);
                    x2 = (int)(sx*vapp+tx);
                    y2 = (int)(sy*s2.offset+ty);
                    g2.drawLine(x1, y1, x2, y2);
                    // From the second interval on, a horizontal connector at the shared sample's
                    // offset joins the previous velocity to this one.
                    if (i>=2) {
                        x1 = (int)(sx*lastV+tx);
                        y1 = (int)(sy*s1.offset+ty);
                        x2 = (int)(sx*vapp+tx);
                        y2 = (int)(sy*s1.offset+ty);
                        g2.drawLine(x1, y1, x2, y2);
                    }
                    lastV = vapp;
                }

                /*********************************************************************
                 * Display smoothed model
                 *********************************************************************/
                
                g2.setStroke(StrokeStyles.THICK_STROKE);
                g2.setColor(Color.BLUE);
                // The smoothed velocities are plotted against offset i*step; if tabulate has not
                // run, times is null and the exception is caught.
                for (int i=1; i<times.length; i++) {
                    double t1 = times[i-1];
                    double t2 = times[i];
                    // Non-finite values from a zero fit denominator are skipped rather than drawn.
                    if (Double.isInfinite(t1) || Double.isNaN(t1) || Double.isInfinite(t2) || Double.isNaN(t2)) {
                        continue;
                    }
                    x1 = (int)(sx*t1+tx);
                    y1 = (int)(sy*step*(i-1)+ty);
                    x2 = (int)(sx*t2+tx);
                    y2 = (int)(sy*step*i+ty);
                    g2.drawLine(x1, y1, x2, y2);
                }
                
            }     
            
            /*********************************************************************
             * Draw chain
             *********************************************************************/   
             
            if (layer==1000) {
                for (UpholeSample s : samples) {
                    x1 = (int)(sx*s.travelTime+tx);
                    y1 = (int)(sy*s.offset+ty);
                    // A 9-pixel circle centred on each sample, with travel time across and offset
                    // down.
                    g2.drawOval(x1-4, y1-4, 9, 9);
                }
            }

            
        } catch (Exception e) {e.printStackTrace();}
        
    }
    
    @Override
    public void accumulateRanges(Range_Double xAxis, Range_Double yAxis, int layer) {
        try {
            // The y axis always spans zero to maxRange, whatever the layer.
            yAxis.expandRange(0d);
            yAxis.expandRange(maxRange);
            if (layer==1000) {
                for (UpholeSample s : samples) {
                    // Layer 1000 matches its painting, with time on x.
                    xAxis.expandRange(s.time);
                    yAxis.expandRange(s.offset);
                }
            }
            
            if (layer==2000) {
                for (UpholeSample s : samples) {
                    // Layer 2000 uses each sample's velocity field, which is still -9999 for
                    // breaks until computeVelocities runs.
                    xAxis.expandRange(s.velocity);
                    yAxis.expandRange(s.offset);
                }
            }

            
        } catch (Exception e) {e.printStackTrace();}
        
    }
    
    
    
}
