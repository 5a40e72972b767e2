package com.BrasaLin.Application;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Job.JobManager;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.MainWindow;

import javax.swing.SwingUtilities;

// starts the program on its own: sets up the shared application data, runs the licence check and,
//   only when it passes, opens the main window and the project chosen in the project chooser
public class Main implements ApplicationHost
{
	protected String appName = "";
	protected String[] args = new String[0];
	protected MainWindow mainWindow;

	public static void main(String[] args)
	{
		Main host = new Main();
		host.configure("", args);
		// appName comes from configure, so configure has to run before the app data takes it.
		host.resolveAppData(host.getAppDataOverride());

		LicenseManager licence = LicenseManager.getInstance();
		licence.loadPreferences();
		// A failed check ends the process with status 1 before any window or job starts.
		if (!licence.checkLicense(host.getAppName(), ChangeLog_Flatirons.singleton()))
		{
			System.exit(1);
		}
		// With arguments, they go to the job manager and no window is opened.
		if (args.length > 0) {JobManager.getInstance().startFromArguments(args); return;}
		// Swing components are built on the event dispatch thread.
		SwingUtilities.invokeLater(() -> {
			// the project first: the menus read the open project's settings when they are built
			RefractionContext.chooseProject(true);
			MainWindow window = new MainWindow();
			host.setMainWindow(window);
			window.setVisible(true);
		});
	}

	@Override
	public void setMainWindow(MainWindow mainWindow) {this.mainWindow = mainWindow;}

	@Override
	public void configure(String applicationName, String[] args)
	{
		this.appName = applicationName;
		this.args = args;
	}

	@Override
	public SharedApplicationData resolveAppData(IAppDataOverride overrider)
	{
		SharedApplicationData appData = SharedApplicationData.singleton(overrider);
		appData.name = appName;
		return appData;
	}

	// standalone: no host program hands in an override
	@Override
	public IAppDataOverride getAppDataOverride() {return null;}

	@Override
	public String getAppName() {return appName;}

	@Override
	public void setEnabled(boolean enabled)
	{
		if (mainWindow != null) mainWindow.setEnabled(enabled);
	}

	/**
	 * Ready only while a window has been set and is still displayable; reset disposes it and
	 * clears the field.
	 */
	@Override
	public boolean isReady() {return mainWindow != null && mainWindow.isDisplayable();}

	@Override
	public void reset()
	{
		if (mainWindow != null) mainWindow.dispose();
		mainWindow = null;
	}
}
