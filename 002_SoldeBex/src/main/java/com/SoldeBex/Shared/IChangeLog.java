/*
 * Declares version and date string accessors, with an empty nested release class.
 */
package com.SoldeBex.Shared;

public interface IChangeLog {
    public class ChangeLogRelease {
    
    }
    
    public String currentVersion();
    
    public String currentDate();
}
