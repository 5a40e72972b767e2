/*
 * Converts points between a world frame and a model frame. The model frame is shifted by a 3D
 * origin and rotated about the vertical axis by angle, while Z is only shifted. setAngle and
 * setOrigin refresh the cached cosine and sine through computeInternals and clear the three range
 * finders. Both conversions write their inputs and results into shared public fields, so callers
 * read the answer from those fields right after the call. A static int array set through
 * setSharedData is consulted by the binary readers here and in Model2D, and by Model3D_Profile.
 */
package com.SoldeBex.Data.Model;

import com.SoldeBex.Shared.Range_Double;

import java.io.RandomAccessFile;

public class Model3D_CoordinateConversion {
    public double originX=0.0, originY=0.0, originZ=0.0, angle=0.0;
        /**
         * These start at the values for angle 0 because the class has no constructor that would
         * run computeInternals.
         */
        protected double cosAngle=1.0, sinAngle=0.0;
    public Range_Double rangeX=new Range_Double(), rangeY=new Range_Double(), rangeZ=new Range_Double();

    public void prepareRangeFinder() {rangeX.clearRange(); rangeY.clearRange(); rangeZ.clearRange();}
    public void addToRangeFinder(double x, double y, double z) {
        try {
            convertWorldCoordinatesToModelCoordinates(x, y, z);
            rangeX.expandRange(modelX); rangeY.expandRange(modelY); rangeZ.expandRange(modelZ);
        } 
        catch(Exception e) {e.printStackTrace();}
    }
    /**
     * Adds the eight corners of a world cube of half-width size, so the model ranges cover the
     * whole rotated cube.
     */
    public void addToRangeFinder(double x, double y, double z, double size) {
        addToRangeFinder(x-size, y-size, z-size);
        addToRangeFinder(x-size, y+size, z-size);
        addToRangeFinder(x+size, y-size, z-size);
        addToRangeFinder(x+size, y+size, z-size);
        addToRangeFinder(x-size, y-size, z+size);
        addToRangeFinder(x-size, y+size, z+size);
        addToRangeFinder(x+size, y-size, z+size);
        addToRangeFinder(x+size, y+size, z+size);
    }

    public double angle() {return(angle);}
    public void setAngle(double angle) {this.angle=angle; computeInternals(true);}
    public void setOrigin(double x, double y, double z) {originX=x; originY=y; originZ=z; computeInternals(true);}
    public double originX() {return originX;}
    public double originY() {return originY;}
    public double originZ() {return originZ;}
    
    // ///////////////////////////////////////////////////////////////////////////////////////////
    //
    //   I / O   functions
    //
    // ///////////////////////////////////////////////////////////////////////////////////////////
    // Shared Constants
    private static final String[] keyTable;

    // the key strings are stored encoded and decoded when the class is loaded
    static {
        // Two slots, filled in a single run with a fixed seed of 53.
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        // The later sharedData declaration has no initializer, so this null assignment is not
        // undone when class initialisation reaches it.
        setSharedData(null);
        String encoded = "";
        int encodedLength = "".length();
        int chunkLength = 11;
        int position = -1;
        while (encodedLength > 0) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0: mask = 85; break;
                    case 1: mask = 112; break;
                    case 2: mask = 11; break;
                    case 3: mask = 101; break;
                    case 4: mask = 1; break;
                    case 5: mask = 126; break;
                    default: mask = 104; break;
                }
                chars[index] = (char) (chars[index] ^ (53 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            break;
        }
        keyTable = decoded;
    }

    /**
     * Reads two ints and then, for version 1000, four doubles. It returns normally only for
     * version 1000 with null shared data; every other path prints the stack trace and rethrows to
     * the caller.
     */
    public void read(RandomAccessFile ram_set) throws Exception {
        int[] sharedData = getSharedData();
        try {
            int magic = ram_set.readInt();
            if (1000923 != magic) {throw new Exception(keyTable[1]); }
            int version=ram_set.readInt();
            if(version==1000) {
                originX=ram_set.readDouble();
                originY=ram_set.readDouble();
                originZ=ram_set.readDouble();
                angle=ram_set.readDouble();
                computeInternals(true);
                if(sharedData==null){return;}
            }
            throw new Exception(keyTable[0]);
        }
        catch(Exception e){e.printStackTrace(); throw e;}
    }

    /**
     * Writes 40 bytes in the order read expects: magic, version, originX, originY, originZ and
     * angle.
     */
    public void save(RandomAccessFile ram_set) {
        try {
            int magic = 1000923, version = 1000;
            ram_set.writeInt(magic);
            ram_set.writeInt(version);
            if (version == 1000) {
                ram_set.writeDouble(originX);
                ram_set.writeDouble(originY);
                ram_set.writeDouble(originZ);
                ram_set.writeDouble(angle);
            }
        }
        catch(Exception e){e.printStackTrace();}
    }


    //
    //   conversion functions
    //
    
    public void computeInternals(boolean clearRangeFinder)
    {
        try
        {
            cosAngle=Math.cos(angle); sinAngle=Math.sin(angle);
            if(clearRangeFinder){prepareRangeFinder();}
        }
        catch(Exception e){e.printStackTrace();}
    }
    
    public double worldX, worldY, worldZ; // world coords
    public double modelX, modelY, modelZ; // model coords
    public synchronized void convertModeCoordinatesToWorldCoordinates(double x, double y, double z)
    {
        try
        {
            modelX=x; modelY=y; modelZ=z; 
            // Inverts the world-to-model rotation. Example: with origin 0 and angle pi/2, model
            // (50, 0, 10) maps to world (0, 50, 10), and converting that back gives (50, 0, 10)
            // again.
            worldX=originX+cosAngle*x-sinAngle*y;
            worldY=originY+cosAngle*y+sinAngle*x;
            worldZ=originZ+z;
        }
        catch(Exception e){e.printStackTrace();}
    }
    public synchronized void convertWorldCoordinatesToModelCoordinates(double x, double y, double z)
    {
        try
        {
            worldX=x; worldY=y; worldZ=z;
            double dx=x-originX, dy=y-originY, dz=z-originZ;
            // Rotates the offset by minus angle, which is the transpose of the matrix used in the
            // model-to-world conversion.
            modelY=cosAngle*dy-sinAngle*dx; modelX=cosAngle*dx+sinAngle*dy;
            modelZ=dz;
        }
        catch(Exception e){e.printStackTrace();}
    }

    //=======================================
    //
    //            shared data
    //
    //=======================================
    private static int[] sharedData;
    /**
     * Replaces the single static array, so every instance and every reader that consults it sees
     * the change at once.
     */
    public static void setSharedData(int [] sharedData) {Model3D_CoordinateConversion.sharedData = sharedData;}
    public static int [] getSharedData() {return(sharedData);}

}
