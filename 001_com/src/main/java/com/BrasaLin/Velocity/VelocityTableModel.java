/*
 * Holds a list of time/amplitude samples, derives a velocity for each sample from them, and shows
 * the samples as a read-only three-column Swing table. load fills the list from a text file and
 * then calls updateVelocities. compute resamples amplitude and velocity onto an even time grid in
 * the result arrays, and computeErrors reads those arrays, so it only works after compute. The
 * entries list, valid and errorMessage are shared state that updateVelocities rewrites each time
 * it runs. Exceptions are reported to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Velocity;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class VelocityTableModel extends AbstractTableModel
{
//<editor-fold defaultstate="collapsed" desc="class Entry">
// ****************************************************************************************************************************************************
// class Entry
public class Entry
{
    /**
     * Sample time in the unit that the velocity and error formulas scale by 0.001 to get seconds.
     */
    public double time;
    public double amplitude;
    /**
     * Stays -9999 until updateVelocities succeeds up to this entry; for the first entry it is set
     * equal to its amplitude.
     */
    public double velocity;
    public boolean marked = false;
}
// class Entry
// ****************************************************************************************************************************************************
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="Variables">
// ****************************************************************************************************************************************************
// Data    
protected ArrayList<Entry> entries = new ArrayList<Entry>();
public boolean valid = false;    // note: if you change entries then you must rerun updateVelocities
public String errorMessage = "";
// Data
// Result
public float step;
/**
 * Result arrays written by compute, one slot per grid point; they are reused whenever compute is
 * called again with the same n.
 */
public float[] times;
public float[] amplitudes;
public float[] velocities;
/**
 * Filled only by computeErrors; compute allocates it but leaves old or zero values in it.
 */
public float[] errors;
// Result
// ****************************************************************************************************************************************************
private static final String[] messages;
// ****************************************************************************************************************************************************
static
{
    // Unpack the string table: each chunk is prefixed by its length and masked with a per-block key
    String[] decoded = new String[14];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String packed = "";
    int packedLength = packed.length();
    int chunkLength = 5;
    int position = -1;
    int key = 41;
    boolean lastBlock = false;
    while(packedLength > 0)
    {
        position++;
        char[] chars = packed.substring(position, position + chunkLength).toCharArray();
        for(int j = 0; j < chars.length; j++)
        {
            int mask;
            switch(j % 7)
            {
                case 0: mask = 13; break;
                case 1: mask = 3; break;
                case 2: mask = 79; break;
                case 3: mask = 1; break;
                case 4: mask = 76; break;
                case 5: mask = 121; break;
                default: mask = 112; break;
            }
            chars[j] = (char) (chars[j] ^ (key ^ mask));
        }
        decoded[count++] = new String(chars).intern();
        position += chunkLength;
        if(position < packedLength)
        {
            chunkLength = packed.charAt(position);
            continue;
        }
        if(lastBlock) { break; }
        
        // Switch to the second block
        packed = "";
        packedLength = packed.length();
        chunkLength = 4;
        position = -1;
        key = 13;
        lastBlock = true;
    }
    // Entries are looked up by index as error texts, column headers, file delimiters and
    // placeholder cell text.
    messages = decoded;
}
// ****************************************************************************************************************************************************
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="compute">
public void compute(float startTime, float stepTime, int n)
{
    try
    {
        // Clean up
        updateVelocities();
        // updateVelocities runs first so the sampled velocities match the current entries. Step is
        // clamped to at least 0.5, so with startTime 10, stepTime 0 and n 3 the grid is 10, 10.5,
        // 11.
        step = Math.max(stepTime, 0.5f);

        // Size arrays
        boolean resize = true;
        // A negative n throws NegativeArraySizeException, which the catch below reports; n of 0
        // gives empty arrays.
        if(times != null) { resize = (times.length != n); }
        if(resize)
        {
            times = new float[n];
            amplitudes = new float[n];
            velocities = new float[n];
            errors = new float[n];
        }
        
        // Set final values
        for(int i = 0; i < n; i++)
        {
            times[i] = startTime + (step * i);
            amplitudes[i] = (float) getAmplitude(times[i]);
            // Amplitude is interpolated linearly, but velocity is a step lookup, so points between
            // samples take the next sample's velocity.
            velocities[i] = (float) getVelocity(times[i]);
        }
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
    }
}
public void computeErrors(double amplitude_accelerometer)
{
    try
    {
        // Needs compute to have filled times, amplitudes and velocities; before that, times is
        // null and the resulting exception is only reported.
        for(int i = 0; i < times.length; i ++)
        {
            // Sanity
            errors[i] = 0;

            // Denominator
            double A = 0.001 * times[i];            // time in seconds
            A = A * A;
            double B = amplitude_accelerometer / amplitudes[i];
            B = B * B;
            // deno is (time in seconds)² plus (accelerometer amplitude / sampled amplitude)²; the
            // error is left at 0 when deno is effectively zero.
            double deno = A + B;

            // Now calculate the errors
            if(deno > 0.0000000001)
            {
                A = amplitude_accelerometer * velocities[i];
                B = amplitudes[i] * amplitudes[i] * Math.sqrt(deno);
                // Example: time 1000, amplitude 2, accelerometer amplitude 2, velocity 3 gives A
                // 1, B 1, deno 2, error 6 / (4·√2) ≈ 1.06.
                errors[i] = (float) (A / B);
            }
        }
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
    }
}
// compute
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="getVelocity">
public double getVelocity(double time)
{
    try
    {
        int n = entries.size();
        // -9999 is the same sentinel that updateVelocities writes and that the table shows with
        // placeholder text.
        if(n < 1) { return -9999; }
        Entry last = entries.get(0);
        // Times before the first sample or after the last sample clamp to that end sample's
        // velocity.
        if(last.time >= time) { return last.velocity; }
        last = entries.get(n - 1);
        if(last.time <= time) { return last.velocity; }
        for(int i = 1; i < n; i++)
        {
            Entry e1 = entries.get(i - 1);
            Entry e2 = entries.get(i);
            // Returns the right-hand sample's velocity with no interpolation. At an exact sample
            // time, the earlier interval matches first, so that sample's own velocity is returned.
            if(time >= e1.time && time <= e2.time) { return e2.velocity; }
        }
        
        // Reached only when no interval brackets the time, for example with unsorted entries or a
        // NaN time.
        return entries.get(n - 1).velocity;
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
        return -9999;
    }
}
// getVelocity
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="getAmplitude">
public double getAmplitude(double time)
{
    try
    {
        int n = entries.size();
        if(n < 1) { return -9999; }
        Entry last = entries.get(0);
        // Out-of-range times clamp to the end amplitudes, as in getVelocity.
        if(last.time >= time) { return last.amplitude; }
        last = entries.get(n - 1);
        if(last.time <= time) { return last.amplitude; }
        for(int i = 1; i < n; i++)
        {
            Entry e1 = entries.get(i - 1);
            Entry e2 = entries.get(i);
            if(time >= e1.time && time <= e2.time)
            {
                // Linear interpolation through the two samples: for (100, 2) and (200, 4) at time
                // 150, slope is 0.02, z is 0 and the result is 3. The divisor is positive when
                // times strictly increase, which load guarantees.
                double slope = (e2.amplitude - e1.amplitude) / (e2.time - e1.time);
                double z = e1.amplitude - (slope * e1.time);
                return (z + (slope * time));
            }
        }
        
        return entries.get(n - 1).amplitude;
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
        return -9999;
    }
}
// getAmplitude
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="updateVelocities">
public void updateVelocities()
{
    try
    {
        // Clean up
        for(Entry e : entries)
        {
            // All velocities are reset first, so a run that stops early leaves every later entry
            // at -9999 instead of stale values.
            e.velocity = -9999;
        }
        valid = false;

        // Make sure we have at least 1 entry
        if(entries.size() < 1)
        {
            errorMessage = messages[11];
            return;
        }

        // Compute velocities
        Entry e1 = entries.get(0);
        e1.velocity = e1.amplitude;
        for(int i = 1; i < entries.size(); i++)
        {
            e1 = entries.get(i - 1);
            Entry e2 = entries.get(i);

            // Make sure times are monotonically increasing
            if(e2.time <= e1.time)
            {
                // The first non-increasing pair stops the pass with valid false, so only the
                // entries before it keep their velocities.
                errorMessage = messages[3];
                return;
            }

            // Compute velocity
            double t1 = 0.001 * e1.time;
            double t2 = 0.001 * e2.time;
            // v2 = √((a2²·t2 − a1²·t1) / (t2 − t1)) with times in seconds. Example: (1000, 1) then
            // (2000, 2) gives A 1, B 8, d 7, velocity √7 ≈ 2.65.
            double A = e1.amplitude * e1.amplitude * t1;
            double B = e2.amplitude * e2.amplitude * t2;
            double d = B - A;
            // A non-positive difference has no real square root, so the pass stops here with valid
            // false.
            if(d <= 0)
            {
                errorMessage = messages[2];
                return;
            }
            d = d / (t2 - t1);
            d = Math.sqrt(d);
            e2.velocity = d;
        }

        // valid becomes true only after every consecutive pair has passed both checks.
        valid = true;
        
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
        // Any exception during the pass leaves valid false and puts the exception text in
        // errorMessage.
        errorMessage = exception.getMessage();
    }
}
//</editor-fold>
//<editor-fold defaultstate="collapsed" desc="save/load">
// ****************************************************************************************************************************************************
public void save(String filename)
{
    try
    {
        BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
        for(Entry e : entries)
        {
            // Each line holds the time, a delimiter from the message table, and the amplitude;
            // velocities are not saved and are recomputed when the file is loaded.
            bw.write(Double.toString(e.time));
            bw.write(messages[6]);
            bw.write(Double.toString(e.amplitude));
            bw.newLine();
        }
        bw.close();
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
    }
}
public void load(String filename)
{
    try
    {
        // Clearing up front means a missing or unreadable file leaves an empty table rather than
        // the old data.
        valid = false;              // Any changes will require a recalculation
        entries.clear();
        
        // Sanity
        if(!Tools_FileSystem.exists_file(filename))
        {
            errorMessage = messages[7];
            return;
        }
        
        // Load file
        BufferedReader br = new BufferedReader(new FileReader(filename));
        String line = br.readLine();
        // Starts far below any expected time, so the first parsed row is always kept unless its
        // time is below -99999.
        double lastTime = -99999;
        while(line != null)
        {
            Entry e = null;
            
            // If it's one of mine, read it in directly
            if(line.contains(messages[1]))
            {
                int pos_t = line.indexOf(messages[0]);
                int pos_a = line.indexOf(messages[12]);
                // Takes the text between the two markers using fixed offsets of 5 and 4 past their
                // positions; a line that doesn't fit throws, and this ends the whole load.
                String time_s = line.substring(pos_t + 5, pos_a);
                String amplitude_s = line.substring(pos_a + 4);
                double time = Double.parseDouble(time_s);
                double amplitude = Double.parseDouble(amplitude_s);
                
                // Only add if the time has increased
                if(time > lastTime)
                {
                    // Rows whose time does not exceed the last kept time are dropped silently,
                    // which keeps entries strictly increasing for the interpolation and velocity
                    // code.
                    lastTime = time;
                    
                    // Create entry 
                    e = new Entry();
                    e.time = time;
                    e.amplitude = amplitude;
                    entries.add(e);
                }
            }
            
            // If it's just 2 numbers, read it in as an input time-amplitude pair
            else
            {
                // Any other line uses its first two space-separated tokens; extra tokens are
                // ignored and shorter lines are skipped. A non-numeric token throws, keeping the
                // rows read so far but skipping updateVelocities.
                ArrayList<String> tokens = Tools_Strings.tokenizer_space(line, false);
                if(tokens.size() >= 2)
                {
                    // Get input time
                    double time = Double.parseDouble(tokens.get(0));
                    double amplitude = Double.parseDouble(tokens.get(1));

                    // Only add if the time has increased
                    if(time > lastTime)
                    {
                        lastTime = time;
                        
                        // Create entry 
                        e = new Entry();
                        e.time = time;
                        e.amplitude = amplitude;
                        entries.add(e);
                    }
                }
            }

            // Go to next entry
            line = br.readLine();
        }
        
        // Clean up
        br.close();
        // Recomputes velocities, valid and errorMessage for the newly loaded entries.
        updateVelocities();
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
    }
}
// ****************************************************************************************************************************************************
//</editor-fold>
// derived from AbstractTableModel
// ****************************************************************************************************************************************************
//<editor-fold defaultstate="collapsed" desc="derived">
@Override
public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }
public boolean isSupported(String name) { return false; }
@Override
public void setValueAt(Object value, int row, int column) { }
@Override 
public String getColumnName(int column) 
{ 
    try
    {
        // Column indices match getValueAt: 0 is time, 1 is amplitude, 2 is velocity, and any other
        // index gets the fallback header.
        if(column == 0) { return messages[5]; }
        else if(column == 1) { return messages[9]; }
        else if(column == 2) { return messages[8]; }
        else { return messages[10]; }
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
        return messages[10];
    }
}
@Override
public int getRowCount() { return entries.size(); }
@Override
public int getColumnCount() { return 3; }
@Override
public Object getValueAt(int rowIndex, int columnIndex) 
{
    try
    {
        Entry e = entries.get(rowIndex);
        // Time is shown in full, while amplitude and velocity are rounded by adding 0.5 and
        // truncating, so 3.6 shows as 4. Velocities of 1 or less, including the -9999 sentinel,
        // show placeholder text instead. A row index out of range is caught and returns the
        // fallback text.
        if(columnIndex == 0) { return Double.toString(e.time); }
        else if(columnIndex == 1) { return Integer.toString((int) (0.5 + e.amplitude)); }
        else if(columnIndex == 2) { if(e.velocity > 1) { return Integer.toString((int) (0.5 + e.velocity)); } else { return messages[4]; } }
        else { return messages[13]; }
    }
    catch(Exception exception)
    {
        ExceptionMonitor.add(exception);
        return messages[10];
    }
}
// derived
//</editor-fold>
}
