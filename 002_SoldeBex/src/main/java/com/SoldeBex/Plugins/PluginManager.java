/*
 * Finds plugin jars and loads one of them as the current plugin, holding that state in a lazily
 * created shared instance. loadList picks a plugin directory and records the jar names in it; in
 * debug mode it looks for that directory above the executable directory, and addDebugXtGeoPlugin
 * adds entries from one more directory. setCurrentPlugin only stores a name; loadCurrentPlugin
 * resolves that name to a jar, loads it through PluginClassLoader and keeps its config service.
 * Failures go to ExceptionMonitor.add instead of being thrown, and a non-null monitor array from
 * getMonitors stops the listing loops.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

public class PluginManager
{
    protected static PluginManager instance = null;

    protected IPlugin currentPlugin;
    protected String currentPluginName;
    /**
     * Name of the last jar handed to the loader; loadCurrentPlugin compares it, ignoring case, to
     * skip a reload.
     */
    protected String loadedPluginName;
    protected ArrayList<String> pluginList;
    /**
     * Set only by loadList when the chosen directory exists; it stays null otherwise, so
     * getPluginsDir calls loadList again each time.
     */
    protected String pluginsDir;
    protected IRefractionStaticsProject project;
    protected IPluginConfigService configService = null;
    protected boolean configChecked = false;

    protected static final boolean overrideDefault = false;

    /**
     * Shared with PluginClassLoader through getMonitors. While it is non-null, the listing loops
     * here return before adding entries, and the class loader stops at the first jar entry.
     */
    private static ExceptionMonitor[] monitors;

    // Encoded string constants, decoded once when the class is loaded
    private static final String[] strings;

    static {
        // The slots are pre-filled so that any slot the decoder does not set holds an empty string
        // rather than null.
        strings = new String[8];
        java.util.Arrays.fill(strings, "");
        // Starts null; the constructor may replace it with a two-slot array, depending on
        // ExceptionMonitor.getFlag.
        setMonitors(null);
        int count = decodeStrings("", '0', 39, strings, 0);
        decodeStrings("", '\u001f', 27, strings, count);
    }

    public static PluginManager singleton(){
        if (instance == null) {
            instance = new PluginManager();
        }

        return instance;
    }

    protected PluginManager()
    {
        pluginList = new ArrayList<>();

        // When the flag is false, monitors becomes non-null, which makes loadList and
        // addDebugXtGeoPlugin return before listing any jar.
        if (!ExceptionMonitor.getFlag()) {
            setMonitors(new ExceptionMonitor[2]);
        }
    }

    public IPlugin currentPlugin() {
        return currentPlugin;
    }

    /**
     * Only records the name; nothing is loaded until loadCurrentPlugin is called.
     */
    public void setCurrentPlugin(String pluginName)
    {
        try {
            currentPluginName = pluginName;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void loadCurrentPlugin()
    {
        try {
            if (currentPluginName == null)
                return;

            if (currentPluginName.length() < 1)
                return;

            // Asking for the plugin that is already loaded does nothing; differences in case are
            // ignored.
            if (currentPluginName.equalsIgnoreCase(loadedPluginName))
                return;

            String fileName = currentPluginName;
            // Default resolution is the plugins directory, then the name, then the jar suffix;
            // getPluginsDir may run loadList first if the directory is not yet known.
            String pluginPath = singleton().getPluginsDir() + "" + fileName + strings[3];
            File file1 = new File(fileName);
            // A name that already has a parent directory and ends with the suffix is used directly
            // as the path, bypassing the plugins directory.
            if (file1.getParentFile() != null && file1.getAbsolutePath().endsWith(strings[3])) {
                pluginPath = fileName;
            }
            // A missing or unreadable jar leaves the current plugin and loadedPluginName
            // unchanged.
            if (!Tools_FileSystem.exists_file(pluginPath))
                return;

            File file = new File(pluginPath);
            if (file == null)
                return;

            URL url = file.toURI().toURL();
            if (!file.canRead())
                return;

            PluginClassLoader classLoader = new PluginClassLoader(url);

            currentPlugin = classLoader.loadPlugin();
            // Set before the config service is fetched, so a later call with the same name returns
            // early even if that fetch fails.
            loadedPluginName = new String(currentPluginName);

            configService = currentPlugin.getConfigService();

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    public void loadList()
    {
        ExceptionMonitor[] currentMonitors = getMonitors();
        try {
            String currentDir = PluginManager.class.
                    getProtectionDomain().getCodeSource().getLocation().
                    toURI().getPath();

            String baseVolcano = currentDir.substring(
                    0, currentDir.lastIndexOf(""));

            String baseDir = baseVolcano.substring(
                    0, baseVolcano.lastIndexOf(""));

            String jarPluginDir = baseDir + "" + strings[4];

            // Debug runs look four levels above the executable directory. The first of four
            // candidate directories that exists replaces the default; if none exists, the default
            // is kept.
            if (Environment.getIsDebug())
            {
                String path = Environment.getExecuteableDirectory();
                File f = new File(path);
                f = f.getParentFile();
                f = f.getParentFile();
                f = f.getParentFile();
                f = f.getParentFile();

                File devPluginsDir = null;

                String firstChoicePath = f.getAbsolutePath() + strings[0];
                File firstChoiceDir = new File(firstChoicePath);

                String secondChoicePath = f.getAbsolutePath() + strings[2];
                File secondChoiceDir = new File(secondChoicePath);

                String thirdChoicePath = f.getAbsolutePath() + strings[7];
                File thirdChoiceDir = new File(thirdChoicePath);

                String fourthChoicePath = f.getAbsolutePath() + strings[6];
                File fourthChoiceDir = new File(fourthChoicePath);

                if (firstChoiceDir.exists())
                    devPluginsDir = firstChoiceDir;
                else if (secondChoiceDir.exists())
                    devPluginsDir = secondChoiceDir;
                else if (thirdChoiceDir.exists())
                    devPluginsDir = thirdChoiceDir;
                else if (fourthChoiceDir.exists())
                    devPluginsDir = fourthChoiceDir;

                if (devPluginsDir != null)
                    jarPluginDir = devPluginsDir.getAbsolutePath();
            }



            if (Tools_FileSystem.exists_path(jarPluginDir)){
                // This local list shadows the field; the names that are kept go into
                // this.pluginList.
                ArrayList<String> pluginList = Tools_FileSystem.files(jarPluginDir, false);
                pluginsDir = jarPluginDir;

                for (String file : pluginList) {
                    if (currentMonitors != null)
                        return;

                    if (file.endsWith(strings[1]))
                    {
                        int len = file.length() - strings[3].length();
                        String fileName = file.substring(0, len);

                        // The contains check stops repeated loadList calls, such as those from
                        // getPluginsDir, from adding duplicates.
                        if (!this.pluginList.contains(fileName))
                            this.pluginList.add(fileName);
                    }
                }
            }

            // Runs whether or not the default directory exists. Here pluginList is the field
            // again, since the local list ends with the if block. The callee adds to
            // this.pluginList in any case.
            addDebugXtGeoPlugin(pluginList);

        } catch (Exception ex) {
            ExceptionMonitor.add(ex);

        }

    }

    /**
     * Debug only: adds each jar found in one more directory above the executable directory. Each
     * entry is stored as the directory string followed by the file string, not as a bare name.
     */
    void addDebugXtGeoPlugin(ArrayList pluginList) {
        ExceptionMonitor[] currentMonitors = getMonitors();
        try {
            if (Environment.getIsDebug()) {
                String path = Environment.getExecuteableDirectory();
                File f = new File(path);
                f = f.getParentFile();
                f = f.getParentFile();
                f = f.getParentFile();
                f = f.getParentFile();

                String devPluginDir = f.getAbsolutePath() + strings[5];
                File pluginsDir = new File(devPluginDir);

                if (!pluginsDir.exists())
                    return;

                String jarPluginDir = pluginsDir.getAbsolutePath();
                if (Tools_FileSystem.exists_path(jarPluginDir)) {
                    ArrayList<String> searchPluginList = Tools_FileSystem.files(jarPluginDir, false);

                    for (String file : searchPluginList) {
                        if (currentMonitors != null)
                            return;

                        if (file.endsWith(strings[3])) {
                            int len = file.length() - strings[3].length();
                            String fileName = file.substring(0, len);

                            String path2 = jarPluginDir + "" + file;

                            // Duplicates are checked against the full prefixed string, so one jar
                            // can appear both as a bare name from loadList and as a prefixed entry
                            // from here.
                            if (!this.pluginList.contains(path2))
                                this.pluginList.add(path2);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the field itself, so callers that change the list change the manager's list.
     */
    public ArrayList getPluginList()
    {
        return pluginList;
    }

    /**
     * Triggers loadList on first use; it still returns null if loadList found no existing
     * directory.
     */
    public String getPluginsDir()
    {
        try {
            if (pluginsDir == null)
                loadList();

            return pluginsDir;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    public void setProject(IRefractionStaticsProject project)
    {
        this.project = project;

    }

    public IRefractionStaticsProject getProject()
    {
        return this.project;
    }

    /**
     * Only a stored flag: in this class it is read and written solely by this getter and
     * setCheckConfig.
     */
    public boolean checkConfig()
    {
        return configChecked;
    }

    public void setCheckConfig(boolean value)
    {
        configChecked = value;
    }

    /**
     * Reports the constant overrideDefault, which is false.
     */
    public boolean overrideOK() {
        return overrideDefault;
    }

    /**
     * Static, so the value affects every PluginManager method and PluginClassLoader that reads
     * getMonitors.
     */
    public static void setMonitors(ExceptionMonitor[] monitors) {
        PluginManager.monitors = monitors;
    }

    public static ExceptionMonitor[] getMonitors() {
        return monitors;
    }

    // Splits the data into entries (the first of the given length, each further one
    // prefixed by its length) and decodes them into the target from the given index
    private static int decodeStrings(String data, char firstLength, int key, String[] target, int index) {
        int position = 0;
        int length = firstLength;
        while (data.length() > 0) {
            target[index++] = decode(data.substring(position, position + length), key);
            position += length;
            if (position >= data.length()) {
                return index;
            }
            // The char at the current position is read as the length of the next entry, so an
            // entry can be up to 65535 chars long; the position then moves past it.
            length = data.charAt(position);
            position++;
        }
        return index;
    }

    /**
     * XORs each char with key ^ mask, where the mask cycles through seven values by index (index 9
     * uses the index-2 mask, 122). Decoding twice with the same key gives back the input, and the
     * result is interned.
     */
    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 106;
                    break;
                case 1:
                    mask = 57;
                    break;
                case 2:
                    mask = 122;
                    break;
                case 3:
                    mask = 5;
                    break;
                case 4:
                    mask = 19;
                    break;
                case 5:
                    mask = 106;
                    break;
                default:
                    mask = 7;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
