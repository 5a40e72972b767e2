/*
 * Holds one output column: its name, unit and display format, an enabled flag, a position index
 * and a current float value. New columns start disabled, with index -1 and value -999, so a column
 * that was never placed or filled can be told apart from one that was.
 */
package com.BrasaLin.Echos;

public class DataColumn {
    int index;
    String name, unit, format;
    boolean enabled;
    float value = -999;
    public DataColumn(String name, String unit, String format) {
        enabled = false;
        index = -1;
        this.name = name;
        this.unit = unit;
        this.format= format;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Unit and format are replaced together. The name changes separately, through setName.
     */
    public void setUnitAndFormat(String unit, String format) {
        this.unit = unit;
        this.format = format;
    }
    
    
}
