/*
 * Callbacks for reporting a task's overall and subtask progress, a description, three message
 * levels and a time and memory refresh.
 */
package com.SoldeBex.Windows.Shared;

public interface IProgressMonitor
{
	public void setPercentDone(double d);
	public void setSubTaskPercentDone(double d);
	public void setDescription(String s);
	public void setMessage_Level1(String s);
	public void setMessage_Level2(String s);
	public void setMessage_Level3(String s);
	public void updateTimeAndMemory();
}
