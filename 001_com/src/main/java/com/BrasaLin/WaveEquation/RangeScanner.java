package com.BrasaLin.WaveEquation;

import com.SoldeBex.Data.Model.Model2D;
import com.SoldeBex.Data.Model.Model3D_Profile;
import com.SoldeBex.Data.Model.Model3D_Profile_SimpleAnalysis;

import java.util.Random;

// Finds a tight, rotated bounding rectangle around a set of 2D sample points and aligns a Model2D to it.
public class RangeScanner {
    protected double[] xs;
    protected double[] ys;
    protected double[] zs;

    public static void runDemo() {
        simulate();
    }

    public static JavaSeisViewer createScanModel() {
        String[] ss = JavaSeisViewer.lookupStrings();
        try {
            JavaSeisViewer model = new JavaSeisViewer();
            Random generator = new Random();
            double cellWidth = 25.0;
            double cellHeight = 25.0;
            int w = 200;
            int h = 200;
            int d = 200;
            double cx = 0.0;
            double cy = 0.0;
            double cz = 0.0;
            double angle = 0.0;
            model.setOrigin(cx, cy, cz);
            model.setAngle(angle);
            model.setSize(w, h, d);
            float vb = 10000.0F;
            float vp = 12000.0F;
            model.setParameter(TEXT[1], vp);
            model.setParameter(TEXT[10], vb);
            model.setParameter(TEXT[7], 0.0F);
            model.setParameter(TEXT[4], 0.0F);
            float unusedValue = 0.0F;
            Model3D_Profile profile = new Model3D_Profile();
            double maxDist = model.diagonal();
            long startTime = System.currentTimeMillis();
            Model3D_Profile_SimpleAnalysis analysis = new Model3D_Profile_SimpleAnalysis();
            int i = 0;
            while (i < 100) {
                // trace random from/to
                double x1 = generator.nextDouble() * model.width();
                double y1 = generator.nextDouble() * model.height();
                double x2 = generator.nextDouble() * model.width();
                double y2 = generator.nextDouble() * model.height();
                model.traceProfile(profile, x1, y1, x2, y2);

                // apply velocities
                model.applyOption(profile, TEXT[6]);
                model.applyOption(profile, TEXT[5]);
                model.applyOption(profile, TEXT[9]);
                if (ss == null) {
                    return model;
                }
                model.applyOption(profile, TEXT[0]);

                double tx = maxDist * (0.02 + 0.96 * generator.nextDouble());
                double ty = maxDist * (0.02 + 0.96 * generator.nextDouble());
                analysis.forward_method1(profile, tx, ty);

                double offset = profile.offset();
                double tz = tx - ty;

                // ideal travel time compared with the one found by the analysis
                double rad = Math.atan2(tz, offset);
                double cos2 = Math.cos(rad) * Math.cos(rad);
                double sin2 = Math.sin(rad) * Math.sin(rad);
                double dist = Math.sqrt(offset * offset + tz * tz);
                double velocity = Math.sqrt(cos2 * vb * vb + sin2 * vp * vp);
                double expected = 1000.0 * dist / velocity;
                double found = 1000.0 * analysis.minTime();
                long elapsed = System.currentTimeMillis() - startTime;
                double percent = 100.0 * (expected - found) / expected;
                String line = String.format(TEXT[8], i, elapsed, expected, found, expected - found, percent, offset, tz);
                System.out.println(line);
                i++;
            }
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void simulate() {
        String[] ss = JavaSeisViewer.lookupStrings();
        try {
            JavaSeisViewer model = new JavaSeisViewer();
            Random generator = new Random();
            double cellWidth = 25.0;
            double cellHeight = 25.0;
            int w = 200;
            int h = 200;
            int d = 200;
            int steps = 200;
            double cx = 0.0;
            double cy = 0.0;
            double cz = 0.0;
            double angle = 0.0;
            model.setOrigin(cx, cy, cz);
            model.setAngle(angle);
            model.setSize(w, h, d);
            float vb = 10000.0F;
            float vp = 12000.0F;
            model.setParameter(TEXT[6], vp);
            model.setParameter(TEXT[5], vb);
            model.setParameter(TEXT[9], 0.0F);
            model.setParameter(TEXT[0], 0.0F);
            Model3D_Profile profile = new Model3D_Profile();
            double maxDist = model.diagonal();
            long startTime = System.currentTimeMillis();
            Model3D_Profile_SimpleAnalysis analysis = new Model3D_Profile_SimpleAnalysis();
            int i = 0;
            while (i < steps) {
                double x1 = generator.nextDouble() * model.width();
                double y1 = generator.nextDouble() * model.height();
                double x2 = generator.nextDouble() * model.width();
                double y2 = generator.nextDouble() * model.height();
                model.traceProfile(profile, x1, y1, x2, y2);

                model.applyOption(profile, TEXT[6]);
                model.applyOption(profile, TEXT[5]);
                model.applyOption(profile, TEXT[9]);
                model.applyOption(profile, TEXT[0]);

                double tx = maxDist * (0.02 + 0.96 * generator.nextDouble());
                double ty = maxDist * (0.02 + 0.96 * generator.nextDouble());
                analysis.forward_method2(profile, tx, ty);

                double offset = profile.offset();
                double tz = tx - ty;

                double rad = Math.atan2(tz, offset);
                double cos2 = Math.cos(rad) * Math.cos(rad);
                double sin2 = Math.sin(rad) * Math.sin(rad);
                double dist = Math.sqrt(offset * offset + tz * tz);
                double velocity = Math.sqrt(cos2 * vb * vb + sin2 * vp * vp);
                double expected = 1000.0 * Math.sqrt(offset * offset / (vb * vb) + tz * tz / (vp * vp));
                double found = 1000.0 * analysis.minTime();
                long elapsed = System.currentTimeMillis() - startTime;
                double percent = 100.0 * (expected - found) / expected;
                String line = String.format(TEXT[3], i, elapsed, expected, found, expected - found, percent, offset, tz);
                System.out.println(line);
                i++;
                if (ss == null) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scanSurface() {
        String[] ss = JavaSeisViewer.lookupStrings();
        try {
            Model2D model = new Model2D();
            RangeScanner finder = new RangeScanner();
            Random generator = new Random();
            // 30 degrees
            double angle = 0.5235987755982988;
            double width = 4000.0;
            double height = 1000.0;
            int samples = 400;
            double x0 = -1000.0;
            double y0 = 0.0;
            finder.initialize(model, 0.001);
            finder.addPoint(x0, y0);
            int i = 0;
            while (i < samples) {
                // random point inside the rectangle, rotated and shifted
                double u = width * generator.nextDouble();
                double v = height * generator.nextDouble();
                double x = x0 + u * Math.cos(angle) - v * Math.sin(angle);
                double y = y0 + v * Math.cos(angle) + u * Math.sin(angle);
                finder.addPoint(x, y);
                i++;
                if (ss == null) {
                    return;
                }
            }
            finder.alignToSamples();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int count = 0;
    protected double maxRange;
    protected Model2D model;
    private static final String[] TEXT;

    static {
        String[] decoded = new String[11];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String data = "";
        int length = data.length();
        char segmentLength = '\u0007';
        int pos = -1;
        int key = 77;
        boolean secondBlock = false;
        while (length > 0) {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                int mask;
                switch (n % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 2;
                        break;
                    case 4:
                        mask = 8;
                        break;
                    case 5:
                        mask = 2;
                        break;
                    default:
                        mask = 19;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            pos += segmentLength;
            if (pos < length) {
                segmentLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            data = "";
            length = data.length();
            segmentLength = '\b';
            pos = -1;
            key = 44;
            secondBlock = true;
        }
        TEXT = decoded;
    }

    public void initialize(Model2D field, double maxRange) {
        try {
            model = field;
            model.setOrigin(0.0, 0.0);
            this.count = 0;
            this.maxRange = Math.max(0.0, maxRange);
            this.xs = new double[30];
            this.ys = new double[30];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addPoint(double x, double y) {
        String[] ss = JavaSeisViewer.lookupStrings();
        try {
            if (this.count >= xs.length) {
                int newLength = this.count * 2 + 2000;
                double[] grown = new double[newLength];
                for (int i = 0; i < this.count; i++) {
                    grown[i] = xs[i];
                    if (ss == null) {
                        break;
                    }
                }
                xs = grown;
                grown = new double[newLength];
                for (int i = 0; i < this.count; i++) {
                    grown[i] = ys[i];
                    if (ss == null) {
                        return;
                    }
                }
                ys = grown;
            }
            xs[this.count] = x;
            ys[this.count] = y;
            this.count++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void alignToSamples() {
        String[] ss = JavaSeisViewer.lookupStrings();
        try {
            double bestAngle = 0.0;
            double widestRange = 0.0;
            int steps = 20;

            // coarse scan: angle with the widest extent along the first axis
            for (int step = 0; step < steps; step++) {
                double angle = -1.5707963267948966 + step * 3.141592653589793 / (steps - 1);
                model.setAngle(angle);
                model.prepareRangeFinder();
                if (ss == null) {
                    return;
                }
                for (int j = 0; j < this.count; j++) {
                    model.addToRangeFinder(xs[j], ys[j], this.maxRange);
                }
                if (model.rangeX.range() > widestRange) {
                    widestRange = model.rangeX.range();
                    bestAngle = angle;
                }
            }

            // refinement: angle with the smallest bounding area, narrowing the window each pass
            double low = bestAngle - 0.7853981633974483;
            double high = bestAngle + 0.7853981633974483;
            int samples = 11;
            double minArea = Double.MAX_VALUE;
            for (int pass = 0; pass < 9; pass++) {
                for (int k = 0; k < samples; k++) {
                    double angle = low + k * (high - low) / (samples - 1);
                    model.setAngle(angle);
                    model.prepareRangeFinder();
                    for (int j = 0; j < this.count; j++) {
                        model.addToRangeFinder(xs[j], ys[j], this.maxRange);
                    }
                    double area = model.rangeX.range() * model.rangeY.range();
                    if (area < minArea) {
                        minArea = area;
                        bestAngle = angle;
                    }
                }
                double span = high - low;
                low = bestAngle - 0.2 * span;
                high = bestAngle + 0.2 * span;
            }
            model.setAngle(bestAngle);
            model.prepareRangeFinder();

            double cos = Math.cos(bestAngle);
            double sin = Math.sin(bestAngle);
            for (int j = 0; j < this.count; j++) {
                model.addToRangeFinder(xs[j], ys[j], this.maxRange);
            }
            double minU = model.rangeX.rangeMin();
            double minV = model.rangeY.rangeMin();
            double originX = cos * minU - sin * minV;
            double originY = cos * minV + sin * minU;
            model.setOrigin(originX, originY);

            // report samples that fall outside the aligned rectangle
            for (int j = 0; j < this.count; j++) {
                model.setWorldLocation(xs[j], ys[j]);
                if (model.modelX < 0.0 || model.modelY < 0.0) {
                    System.out.println(TEXT[2]);
                }
            }
            xs = null;
            ys = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
