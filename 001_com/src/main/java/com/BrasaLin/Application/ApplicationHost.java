/*
 * Declares what an application host must offer the main window: setup from a name and arguments,
 * app data resolved through an override, and enable, readiness and reset control.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Shared.IAppDataOverride;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Refraction.MainWindow;

public interface ApplicationHost {
    void setMainWindow(MainWindow mainWindow);

    void configure(String applicationName, String[] args);

    SharedApplicationData resolveAppData(IAppDataOverride overrider);

    IAppDataOverride getAppDataOverride();

    String getAppName();

    void setEnabled(boolean enabled);

    boolean isReady();

    void reset();
}
