package com.BrasaLin.Refraction.Uphole;

import com.SoldeBex.Data.Table_Abstract;

import java.util.ArrayList;

/********************************************************************************
 * Holds the name, description, values and table of an uphole.
 *
 ********************************************************************************/
public class UpholeInfo {

    // name of table
    public String name="";
    /**
     * Free text shown alongside the name; starts empty rather than null.
     */
    public String description="";
    // array of table values
    public ArrayList<String> values=new ArrayList<String>();
    /**
     * Starts false, so an uphole is off until something sets it.
     */
    public boolean enabled=false;
    // reference to table
    public Table_Abstract table;  
    
}
