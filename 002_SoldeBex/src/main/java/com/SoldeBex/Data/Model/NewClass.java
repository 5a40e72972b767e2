/*
 * Declares an empty public class with no fields or methods.
 */
package com.SoldeBex.Data.Model;

public class NewClass {
    
}
