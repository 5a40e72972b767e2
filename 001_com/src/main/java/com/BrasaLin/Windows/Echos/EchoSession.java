/*
 * Plain holder of one session's mutable state (display text, notes, survey, current and last
 * indexes starting at -1, current and next config entries) plus a static string array with
 * accessors.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchosConfig;
import com.BrasaLin.Echos.XtParadigmSurvey;

public class EchoSession {
	public String title = "";
	public String subtitle = "";
	public int currentIndex = -1;
	public XtParadigmSurvey survey;
	public int lastIndex = -1;
	public String notes = "";
	EchosConfig currentQuestion;
	EchosConfig nextQuestion;
	private static String[] stringTable;
	public static void setStringTable(String[] strings) { stringTable = strings; } 
	public static String[] getStringTable() { return stringTable; } 
	static { if (getStringTable() != null) setStringTable(new String[2]); }	
}
