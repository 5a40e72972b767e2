/*
 * Collects weighted samples into a grid of cells laid out by angle over [0, pi] and by radius,
 * then fits a weighted straight line inside each cell. The VoteGrid constructor builds and centres
 * every cell. Each vote call spreads one sample over up to 3 angle bins and 5 radius bins,
 * weighting each cell by how close its centre is. Calling solve on a cell afterwards turns its
 * running sums into scale and offset; a cell that is never solved keeps scale 1000 and offset 0.
 * Exceptions go to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;

public class HoughTransform
{
    public class VoteGrid
    {
        public double inputWidth;
        public double inputHeight;
        public int angleBins;
        public double angleStep;
        public int radiusBins;
        public double maxRadius;
        public double radiusStep;
        public VoteCell[][] cells;

        public VoteGrid(double maxBins, double bins, int angleBins)
        {
            try
            {
                // Sizing example: maxBins 1000 and bins 10 give radiusStep 10, maxRadius 1000 and
                // 100 radius bins, which the cap below cuts to 50 bins of step 20.
                this.angleBins = Math.max(angleBins, 10);
                this.angleStep = (3.141592653589793D / this.angleBins);
                this.radiusStep = Math.max(bins, 10.0D);
                this.maxRadius = Math.max(maxBins, 10.0D * this.radiusStep);

                this.radiusBins = ((int)(this.maxRadius / this.radiusStep));

                // Caps the radius bins at 50 and widens the step so the grid still spans
                // maxRadius.
                if (this.radiusBins > 50)
                {
                    this.radiusBins = 50;
                    this.radiusStep = (this.maxRadius / this.radiusBins);
                }

                this.cells = new VoteCell[this.angleBins][this.radiusBins];

                for (int angleIndex = 0; angleIndex < this.angleBins; angleIndex++)
                {
                    for (int radiusIndex = 0; radiusIndex < this.radiusBins; radiusIndex++)
                    {
                        this.cells[angleIndex][radiusIndex] = new VoteCell();
                        // Cell coordinates are bin centres, half a step in from the bin's lower
                        // edge.
                        this.cells[angleIndex][radiusIndex].angle = (0.5D * this.angleStep + angleIndex * this.angleStep);
                        this.cells[angleIndex][radiusIndex].radius = (0.5D * this.radiusStep + radiusIndex * this.radiusStep);
                    }
                }
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }


        public void vote(double x, double y, double nx, double ny)
        {
            try
            {
                // Flooring x keeps the radius bin index from going negative.
                x = Math.max(x, 0.001D);
                int radiusIndex0 = (int)(x / this.radiusStep);
                int minRadiusIndex = Math.max(0, radiusIndex0 - 2);
                int maxRadiusIndex = Math.min(this.radiusBins - 1, radiusIndex0 + 2);

                // bring the angle into the range [0, pi]
                while (y < 0.0D) {
                    y += 3.141592653589793D;
                }
                while (y > 3.141592653589793D) {
                    y -= 3.141592653589793D;
                }

                // An angle of exactly pi gives index angleBins; the wrap below sends it to bin 0.
                int angleIndex0 = (int)(y / this.angleStep);
                // The angle window wraps around, so bin 0 and the last bin are neighbours.
                for (int angleIndex = angleIndex0 - 1; angleIndex <= angleIndex0 + 1; angleIndex++)
                {
                    int aIndex = angleIndex;
                    if (aIndex < 0) {
                        aIndex += this.angleBins;
                    }
                    if (aIndex >= this.angleBins) {
                        aIndex -= this.angleBins;
                    }
                    // The radius window is clamped to the grid; if x lies more than two bins past
                    // the end, min exceeds max and no cell is touched.
                    for (int radiusIndex = minRadiusIndex; radiusIndex <= maxRadiusIndex; radiusIndex++)
                    {
                        VoteCell cell = this.cells[aIndex][radiusIndex];
                        // The radius weight is 1 at the cell centre and 1/4 one step away; the
                        // angle weight is cos squared of the angle difference.
                        double weight_r = this.radiusStep / (this.radiusStep + Math.abs(x - cell.radius));
                        weight_r *= weight_r;

                        double weight_a = Math.cos(y - cell.angle);
                        weight_a *= weight_a;

                        // nx is stored as the dependent value of the fit, and ny scales the
                        // weight.
                        cell.addSample(x, nx, ny * weight_a * weight_r);
                    }
                }
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }
    }



    public class VoteCell
    {
        public double radius = 0.0D;
        public double angle = 0.0D;
        public double weightSum = 0.0D;
        public double xSum = 0.0D;
        public double xxSum = 0.0D;
        public double xySum = 0.0D;
        public double ySum = 0.0D;
        public boolean solved = false;
        public double scale = 1000.0D;
        public double offset = 0.0D;

        public void addSample(double x, double y, double weight)
        {
            // The floor keeps zero or negative weights from cancelling sums.
            weight = Math.max(weight, 0.001D);
            this.weightSum += weight;
            this.xSum += weight * x;
            this.xxSum += weight * x * x;
            this.xySum += weight * x * y;
            this.ySum += weight * y;
        }

        // weighted least-squares line fit through the collected samples
        public void solve()
        {
            try
            {
                this.solved = false;
                // The denominator is near zero when all samples share one x value, and the cell
                // then stays unsolved.
                double denom = this.xSum * this.xSum - this.weightSum * this.xxSum;

                if (Math.abs(denom) < 0.0001D) {
                    return;
                }

                // Numerator and denominator are both negated from the usual least-squares form, so
                // the slope is unchanged.
                double m = (this.ySum * this.xSum - this.weightSum * this.xySum) / denom;

                // The cell keeps 1000 divided by the slope rather than the slope itself.
                this.scale = (1000.0D / m);
                this.offset = ((this.xSum * this.xySum - this.ySum * this.xxSum) / denom);
                this.solved = true;
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
                this.solved = false;
            }
        }
    }
}
