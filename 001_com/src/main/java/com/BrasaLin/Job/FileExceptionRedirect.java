package com.BrasaLin.Job;

import com.SoldeBex.Shared.IExceptionMonitorRedirect;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;

public class FileExceptionRedirect implements IExceptionMonitorRedirect {

	String logPath = "";
	
	/**
	 * Creates an exception redirect to write to a log file located at the
	 * specified path.
	 * 
	 * @param path	Path of the log file.
	 */
	public FileExceptionRedirect(String path) { logPath = path; }
	
	@Override
	public void addException(Exception ex) {
		
		try {
			
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(logPath, true)));
			out.println(ex.getMessage());
			
			out.close();
		}
		catch (Exception exi) {
		
			return;
		}
	}
}
