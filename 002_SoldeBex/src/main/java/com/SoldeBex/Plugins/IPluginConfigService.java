package com.SoldeBex.Plugins;

public interface IPluginConfigService {

    /** Start the plugin configuration */
    boolean start();

    /** Stop the plugin configuration */
    boolean stop();

    boolean checkConfig();

    boolean reset();

    boolean run();
}
