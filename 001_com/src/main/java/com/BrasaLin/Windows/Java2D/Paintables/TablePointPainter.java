package com.BrasaLin.Windows.Java2D.Paintables;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Tools.StrokeStyles;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.Paintable;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class TablePointPainter implements Paintable{
    protected String tableKind;
    protected String column;

    protected ArrayList<Marker> markers = new ArrayList<Marker>();

    public void clearMarkers(){
        markers.clear();
    }

    public void addMarker(int key, Color c){
        Marker m = new Marker();
        m.key = key;
        m.color = c;
        markers.add(m);
    }

    public TablePointPainter(String tableKind){
        this.tableKind = tableKind;
        column = tableKind + strings[3];
    }

    @Override
    public boolean isActive(int layer) {
        return false;
    }

    @Override
    public int maxLevel(int layer) {
        return 0;
    }

    @Override
    public void accumulateRanges(Range_Double xRange, Range_Double yRange, int layer) {
    }

    @Override
    public void setup(PaintContext context) {
    }

    @Override
    public void accumulateRange(Range_Double deltaRange, int layer) {
    }

    @Override
    public void paint(PaintContext paintContext, int layer) {
        int controlState = ExceptionMonitor.isFlagged() ? 1 : 0;
        try{
            if(paintContext.pass != 0){
                return;
            }

            ColorScale colorScale = paintContext.colorScale;
            ViewTransform vt = paintContext.transform;

            Graphics2D g = paintContext.graphics;

            // calculate multipliers ahead of time
            double x2v_mult = vt.getScaleX();
            double x2v_add = vt.getOffsetX();
            double y2v_mult = vt.getScaleY();
            double y2v_add = vt.getOffsetY();

            Table_Abstract table = null;
            HashMap_Integer rowMap = null;
            if(tableKind.equalsIgnoreCase(strings[1])){
                table = RefractionContext.current().receiverTable();
                rowMap = RefractionContext.current().receiverBinMap();
            }
            if(tableKind.equalsIgnoreCase(strings[0])){
                table = RefractionContext.current().shotTable();
                rowMap = RefractionContext.current().shotBinMap();
            }
            if (table == null) {
                return;
            }
            table.column_indexOfColumn(column);
            int c_x = table.column_indexOfColumn(strings[2]);
            int c_y = table.column_indexOfColumn(strings[4]);
            double settings_diameter_units_c = 60.0; // Distance across the symbol (in current model units)
            if(RefractionContext.current().units_feet()){
                settings_diameter_units_c = 205.0;
            }

            int diam = (int)(x2v_mult * settings_diameter_units_c);
            diam = Math.max(diam, 13); // avoid really tiny symbols
            diam = Math.min(diam, 33); // avoid huge symbols
            int rad = diam / 2;         // half the diameter

            g.setStroke(StrokeStyles.THIN_STROKE);
            for(Marker m : markers){
                try{
                    if(controlState != 0){
                        return;
                    }
                    if(!rowMap.containsKey(m.key)){
                        continue;
                    }
                }catch(Exception ex){
                    throw wrapException(ex);
                }
                int rn = rowMap.get(m.key);
                double xValue = table.getDouble(rn, c_x);
                double yValue = table.getDouble(rn, c_y);
                int x_pix = (int) (x2v_mult * xValue + x2v_add);
                int y_pix = (int) (y2v_mult * yValue + y2v_add);

                g.setColor(m.color);
                g.fillOval(x_pix - rad, y_pix - rad, diam, diam);
                g.setColor(Color.BLACK);
                g.drawOval(x_pix - rad, y_pix - rad, diam, diam);
            }
        }
        catch(Exception ex){
            ExceptionMonitor.add(ex);
        }
    }

    protected class Marker{
        public int key = -9999;
        public Color color = Color.black;
    }

    private static Exception wrapException(Exception o) {
        return o;
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[5];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        outer:
        while (dataLength > 0) {
            int key = 21;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int j = 0; j < chars.length; j++) {
                    int mask;
                    switch (j % 7) {
                        case 0:
                            mask = 83;
                            break;
                        case 1:
                            mask = 87;
                            break;
                        case 2:
                            mask = 98;
                            break;
                        case 3:
                            mask = 118;
                            break;
                        case 4:
                            mask = 105;
                            break;
                        case 5:
                            mask = 70;
                            break;
                        default:
                            mask = 16;
                            break;
                    }
                    chars[j] = (char) (chars[j] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength) {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\u0002';
                        pos = -1;
                        break;
                }
                key = 39;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                mode = 0;
            }
        }
        strings = decoded;
    }
}
