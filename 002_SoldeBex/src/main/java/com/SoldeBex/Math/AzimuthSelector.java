/*
 * Decides whether an azimuth in radians lies within a window of given width centred on a stored
 * azimuth, and optionally also within the same window around the opposite direction. setLimits
 * caches the cosine of the half-width and the sine and cosine of the centre and of its opposite,
 * and accept only compares against those cached values. The constructor calls setLimits with
 * centre 0, width 1 and both directions enabled, so accept is usable right away.
 */
package com.SoldeBex.Math;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;

public class AzimuthSelector {
    public boolean accept(double azimuth) {
        try {
            double cosAzim = Math.cos(azimuth);
            double sinAzim = Math.sin(azimuth);
            // cos(a)cos(c)+sin(a)sin(c) equals cos(a−c), so testing t ≥ cos(width/2) accepts
            // angles within half the width on either side of the centre, with no wrap-around
            // handling. Example: width 1 gives cosLimit ≈ 0.878, and azimuth 0.4 against centre 0
            // gives t ≈ 0.921, so it is accepted.
            double t = cosAzim*cosAzimuth + sinAzim*sinAzimuth;
            if (t >= cosLimit) return true;
            if (!bidirectional) return false;
	        // For azimuth π+0.4 the first test gives ≈ −0.921. Against the opposite direction π it
	        // gives ≈ 0.921, so it is accepted only when bidirectional is set.
	        t = cosAzim*cosOpposite + sinAzim*sinOpposite;
	        return (t >= cosLimit);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    public void removeTraces(Ensemble dataSet) {
    }

    public void setLimits(double newAzimuth, double newWidth, boolean bidirectional) {
        final int check = Grid3D_Conversion.getGuardValue();
        try {
	        this.bidirectional = bidirectional;
	        azimuth = newAzimuth;
	        width = newWidth;
	        // Clamping keeps width in [0.001, π−0.001], so cosLimit stays strictly between −1 and
	        // 1.
	        width = Math.max(width,.001); // Value must be positive.
	        width = Math.min(width,3.1405926535897932); // Value must stay below 180 degrees.
	        cosLimit = Math.cos(0.5 * width);
	        //  Reduce range of azimuth to be between 0 and 2*PI.
	        while (azimuth > 2 * Math.PI) {
		        azimuth -= 2 * Math.PI;
                if ( check == 0 )
    	            return;
            }
	        while (azimuth < 0) {
		        azimuth += 2 * Math.PI;
                if ( check == 0 )
                    return;
            }
	        //  Compute cosine and sine.
	        cosAzimuth = Math.cos(azimuth);
	        sinAzimuth = Math.sin(azimuth);
	        cosOpposite = Math.cos(azimuth + Math.PI);
	        sinOpposite = Math.sin(azimuth + Math.PI);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //---------------------------------------------------------------------------
    public AzimuthSelector() {
        bidirectional = false;
        azimuth = 0;
        width = 0;
        setLimits(0, 1, true);
    }

    //----- Protected section -------------------------------------------------
    protected boolean bidirectional;
    protected double azimuth;
    protected double width;
    protected double cosAzimuth,sinAzimuth;
    protected double cosOpposite,sinOpposite;
    protected double cosLimit;
}
