package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Windows.Shared.IProgressMonitor;

import org.w3c.dom.Element;

// An action run by the action runner: it executes with a progress monitor, reports its progress and
// failure, and saves and loads its parameters in an XML node.
public interface IAction_Base
{
	public boolean execute(IProgressMonitor iProgressMonitor);

	public boolean getFailed();

	public void setFailed(boolean failed);

	public double getPercentDone();

	public void setPercentDone(double percentDone);

	public String getStatusMessage();

	public void setStatusMessage(String statusMessage);

	public String getFailureReason();

	public void setFailureReason(String failureReason);

	public String getFinishMessage();

	public void setFinishMessage(String finishMessage);

	/**
	 * Besides the overall percentage and message, a second, finer percentage and message report on
	 * the sub-task in progress.
	 */
	public double getSubTaskPercentDone();

	public void setSubTaskPercentDone(double subTaskPercentDone);

	public String getSubTaskStatusMessage();

	public void setSubTaskStatusMessage(String subTaskStatusMessage);

	/**
	 * saveParameters writes the action's parameters into the node; loadParameters reads them back
	 * from it.
	 */
	public void saveParameters(Element n) throws Exception;

	public void loadParameters(Element n) throws Exception;
}
