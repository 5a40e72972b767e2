/*
 * Holds program-wide settings in one lazily created instance: a home directory, parameter and
 * options trees loaded from files under it, two lists of SQL text mirrored to files, plus OS name,
 * database driver, frame and component manager. singleton(override) builds the instance on first
 * call; the constructor looks for a usable home directory in user preferences, a system property,
 * an environment variable and finally a directory chooser, and hands it to setHomePath, which
 * derives every file path and loads the files. The static project-path helpers resolve
 * subdirectories of that home, creating them as needed. Most methods catch their own exceptions,
 * print or record them, and return null, false or an empty string.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

/**
 * Per-instance fields belong to the single shared object; the public static flags and layout codes
 * are shared by all callers regardless of which instance exists.
 */
public class SharedApplicationData
{
	protected String osName = "";
	protected IAppDataOverride dataOverride = null;
	public String label;
	public int state;
	/**
	 * This class only assigns these in its static initializer: limit 1000, step 1, enabled true,
	 * and every other flag false.
	 */
	public static int defaultLimit;
	public static int defaultStep;
	public static boolean debugMode;
	public static boolean verbose;
	public static boolean headless;
	public static boolean testing;
	public static boolean enabled;
	public static boolean legacyMode;
	public static boolean readOnly;
	public Object userData = null;
	// the item last picked in a list dialog (null: none), the choices remembered for this session,
	//   and the kind of table that the next viewer window shows
	public String pickedItem = null;
	public HashMap<String, String> rememberedChoices = new HashMap<String, String>();
	public String viewerType = "";
    protected static SharedApplicationData instance;
	/**
	 * Starts at -2; the constructor replaces it with a stored preference, using the same -2 when
	 * none is stored.
	 */
	public int startupMode = -2;
	protected int toolBarHeight = 15;
	protected String homePath = "";
	protected String guiDirectory = "";
	protected JFrame frame;
	protected IComponentManager componentManager;
    /**
     * Runs once when the class loads: it first builds the 47-entry string table from which the
     * preference keys, file names and commands below are indexed, then sets the static defaults.
     * The table field is final, so it can only be assigned here.
     */
    static
    {
        // decode the string table, first seed with one key, second seed with another
        String[] str = new String[47];
        // Fills every slot first so that any slot the decoding does not reach holds an empty
        // string rather than null.
        java.util.Arrays.fill(str, "");
        int cnt = 0;
        String seed = "";
        int seedLen = "".length();
        int rowLen = 4;
        int key = 122;
        boolean lastSeed = false;
        int i = -1;
        // Each row is rowLen characters long and is followed by one character whose code gives the
        // next row's length. When the first seed is used up, the loop switches to the second seed
        // with a new key and a starting row length of 9, and it stops after that seed.
        while (seedLen > 0)
        {
            i++;
            String row = seed.substring(i, i + rowLen);
            char[] chars = row.toCharArray();
            int j = 0;
            while (j < chars.length)
            {
                // Each character is XORed with the key combined with a constant chosen by its
                // position modulo 7; XOR with the same value undoes itself.
                chars[j] = switch(j % 7)
				{
					case 0 -> (char)(chars[j] ^ (key ^ 51));
					case 1 -> (char)(chars[j] ^ (key ^ 72));
					case 2 -> (char)(chars[j] ^ (key ^ 68));
					case 3 -> (char)(chars[j] ^ (key ^ 88));
					case 4 -> (char)(chars[j] ^ (key ^ 52));
					case 5 -> (char)(chars[j] ^ (key ^ 20));
					default -> (char)(chars[j] ^ (key ^ 65));
				};
                j++;
            }
            // Interning lets equal table entries share one String object.
            row = new String(chars).intern();
            str[(cnt++)] = row;
            i += rowLen;
            if (i < seedLen)
            {
                // The length character sits at i, and the i++ at the top of the loop makes the
                // next row start just after it.
                rowLen = seed.charAt(i);
                continue;
            }
            if (lastSeed)
            {
                break;
            }
            seed = "";
            seedLen = "".length();
            rowLen = 9;
            i = -1;
            key = 96;
            lastSeed = true;
        }
        strings = str;

		defaultLimit = 1000;
		defaultStep = 1;
		debugMode = false;
		verbose = false;
		headless = false;
		testing = false;
		enabled = true;
		legacyMode = false;
		readOnly = false;
		instance = null;
		layoutDefault = 0;
		layoutSplit = 1;
		layoutTabbed = 2;
	}
	
	
	public int toolBarHeight() {return this.toolBarHeight;}
	/**
	 * Clamps from below, so for example 10 becomes 15 and 20 stays 20.
	 */
	public void setToolBarHeight(int height) {this.toolBarHeight = Math.max(height, 15);}
	public int windowLayout() {return this.layout;}
	public boolean gravityOkay() {return this.gravityEnabled;}
	/**
	 * Uppercases the statement, chooses the target list and file by comparing the list name with
	 * two table entries, and appends to that list. It then rewrites the whole file from the list.
	 * Entries for the second list first pass through two regex replacements. An unknown list name
	 * returns with nothing changed. Errors are printed, not thrown.
	 */
	public void appendSQL(String list, String sql)
	{
        boolean strict = false;
        if (GenericObjectListener.isRelaxed()) {
            strict = true;
        }
        ArrayList<String> sqlStatements = null;
		try
		{
			String name = null;
			sql = sql.toUpperCase();

		
			if (list.equalsIgnoreCase(strings[0]))
			{
				name = this.sqlStatementsFile;
				sqlStatements = this.sqlStatements;
			}

		
			if (list.equalsIgnoreCase(strings[26]))
			{
				sql = sql.replaceAll(strings[35], strings[24]);
				sql = sql.replaceAll(strings[5], strings[41]);
				name = this.sqlLogFile;
				sqlStatements = this.sqlLog;
			}
		
			if (sqlStatements == null) {
                return;
            }
		
			sqlStatements.add(sql);
		
            // FileWriter truncates the file, so after each call it holds exactly the list's lines,
            // one per line.
            BufferedWriter writer = new BufferedWriter(new FileWriter(name));
            try {
                for (String s : sqlStatements) {
                    writer.write(s);
                    writer.newLine();
                    if (strict) {
                        return;
                    }
                }
            } catch (Exception localException) {
                // passThrough returns the same exception, so this rethrows it to the outer catch,
                // which prints it.
                throw passThrough(localException);
            }
            writer.close();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Returns the live list held by this object, so callers that change it change what appendSQL
	 * writes out next. Any other name gives null.
	 */
	public ArrayList<String> getListSQL(String list)
	{
		try
		{
			if (list.equalsIgnoreCase(strings[42])) {return this.sqlStatements;}
			if (list.equalsIgnoreCase(strings[32])) {return this.sqlLog;}
			return null;
		}
		catch (Exception e) {e.printStackTrace();}

		return null;		
	}
	
	protected ArrayList<String> sqlStatements;
	protected ArrayList<String> sqlLog;
	protected String driverName;
	protected boolean triconInstalled;
	public String databaseDriver() {return this.driverName;}
	/**
	 * A null driver is ignored and the previous value kept. Any other value is kept only if it
	 * matches, ignoring case, one of three accepted names; otherwise, and on any error, the driver
	 * falls back to the same default the constructor sets.
	 */
	public void setDatabaseDriver(String driver)
	{
		try
		{
            if (driver == null) {
                return;
            }
		
            this.driverName = driver;

			boolean found = false;

            try {
                if (this.driverName.equalsIgnoreCase(strings[7])) {
					found = true;
				} else if (this.driverName.equalsIgnoreCase(strings[22])) {
					found = true;
				} else if (this.driverName.equalsIgnoreCase(strings[11])) {
					found = true;
				}
            } catch (Exception localException) {
                throw passThrough(localException);
            }
		
			if (!found) {
                this.driverName = strings[11];
            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
			this.driverName = strings[11];
		}
	}
	

	public String getOS() {return this.osName;}
	/**
	 * A case-insensitive prefix test on the os.name value read in the constructor.
	 */
	public boolean isWindows()
	{
		try
		{
			return this.osName.toLowerCase().startsWith(strings[17]);
		}
		catch (Exception e) {e.printStackTrace();}

		return false;
	}

	public boolean isTricon()
	{
		return this.triconInstalled;
	}

	/**
	 * Holds one of the layout codes 0, 1 or 2; the constructor reads it from preferences.
	 */
	protected int layout;
	protected boolean gravityEnabled;
	protected ParameterTree parameters;
	protected String parameterFile;
	protected ParameterTree optionsTree;
	protected String optionsFile;
	protected String sqlStatementsFile;
	protected String sqlLogFile;
	public String name;
	public HashMap<String, String> settingsMap;
	public static int layoutDefault;
	public static int layoutSplit;
	public static int layoutTabbed;
	/**
	 * Every field is given a value before the try block, so the object stays usable even if the
	 * home-directory search or class loading fails partway.
	 */
	protected SharedApplicationData(IAppDataOverride override)
	{
        boolean strict = false;
        if (GenericObjectListener.isStrictMode()) {
            strict = true;
        }
        this.frame = null;
		this.name = null;
		this.settingsMap = null;
		this.layout = layoutDefault;
		this.gravityEnabled = true;
		this.parameters = new ParameterTree();
		this.parameterFile = "";
		this.optionsTree = new ParameterTree();
		this.sqlStatements = new ArrayList<String>();
		this.sqlLog = new ArrayList<String>();
		this.driverName = strings[11];
		this.triconInstalled = false;
		this.lineNumberLength = 3;
		try
		{
			this.dataOverride = override;
			// A fallback name from the table is used when the os.name property is missing.
			this.osName = System.getProperty("os.name", strings[30]);
		
			Preferences prefs = Preferences.userRoot();
			this.startupMode = prefs.getInt(strings[43], -2);
		
            this.layout = prefs.getInt(strings[10], layoutDefault);
		
            Map<String, String> env = System.getenv();
            String homePath = null;
            homePath = prefs.get(strings[31], "");
            if (!checkHomePath(homePath))
            {
                try
                {
                    Properties props = System.getProperties();
                    // The second candidate comes from a subdirectory under a path given by a
                    // system property. Any failure resets the candidate to an empty string so that
                    // the next check rejects it.
                    if (props.containsKey(strings[38]))
                    {
                        String path = props.getProperty(strings[39]);
                        homePath = Tools_FileSystem.confirmSubDirectoryExists(path, strings[40]);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    homePath = "";
                }
            }
            // The third candidate comes from an environment variable, tried only while the earlier
            // candidates fail checkHomePath.
            if (!checkHomePath(homePath) && 
                (env.containsKey(strings[23]))) {
                homePath = env.get(strings[19]);
            }
		
        	while (true)
			{
				// When no candidate so far passes, the user is asked to pick a directory.
				if (!checkHomePath(homePath))
				{
					homePath = Tools_Chooser.getDirectory(strings[34]);
					try {
						if (!strict) {
							break;
						}
						if (strict) {
							continue;
						}
					} catch (Exception localException1) {
						throw passThrough(localException1);
					}
				}
		
				// setHomePath checks the path again and silently does nothing if it fails.
				setHomePath(homePath);

				try
				{
					// Class.forName loads and initializes the named class; a failure is only
					// printed and does not stop construction.
					Class.forName(strings[4]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			}

			try
			{
				Class.forName(strings[12]);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}



	/**
	 * Rejects null, nonexistent, unwritable or unreadable paths. A path that passes also gets a
	 * fixed subdirectory created under it, so this check has a side effect. Any exception counts
	 * as a rejection.
	 */
	protected boolean checkHomePath(String path)
	{
		try
		{
			if (path == null) {return false;}
			if (!Tools_FileSystem.exists_path(path)) {return false;}
			File f = new File(path);
			if (!f.canWrite()) {return false;}
			if (!f.canRead()) {return false;}
		
			Tools_FileSystem.confirmSubDirectoryExists(path, strings[9]);
		}
		catch (Exception e) {e.printStackTrace(); return false;}
		return true;
	}

	/**
	 * Returns true when a marker file exists at the home directory plus a fixed suffix. Calling it
	 * creates the shared instance if none exists yet.
	 */
	public static boolean allowTestCode()
	{
		try
		{
			String path = singleton().homeDirectory();
			path = path + "" + strings[3];
			return Tools_FileSystem.exists_file(path);
		}
		catch (Exception e) {e.printStackTrace();}

		return false;
	}

	/**
	 * Reads a stored name from user preferences and returns an empty string when none is stored.
	 * Errors go to ExceptionMonitor instead of being printed.
	 */
	public String getEchosUser()
	{
		String retVal = "";
		try
		{
			Preferences prefs = Preferences.userRoot();
			retVal = prefs.get(strings[27], "");
		}
		catch (Exception e) {ExceptionMonitor.add(e);}

		return retVal;
	}

	/**
	 * flush forces the preference change out to its backing store at once instead of waiting.
	 */
	public void setEchosUser(String name)
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			prefs.put(strings[45], name);
			prefs.flush();
		}
		catch (Exception e) {ExceptionMonitor.add(e);}

	}

	/**
	 * A path that fails checkHomePath leaves all earlier state unchanged. Otherwise the path is
	 * stored in preferences, and the GUI directory, parameter, options and SQL file paths are
	 * derived from it by concatenation with no separator added. A missing parameter file is
	 * created by saving the current tree.
	 */
	public void setHomePath(String path)
	{
        boolean strict = false;
        if (GenericObjectListener.isRelaxed()) {
            strict = true;
        }
		try
		{
            if (!checkHomePath(path)) {
                return;
            }
            this.homePath = path;
		
            Preferences prefs = Preferences.userRoot();
            try {
                prefs.put(strings[44], this.homePath);
				prefs.flush();
				this.guiDirectory = homeSubDirectory(strings[46]);
				this.parameterFile = this.homePath + "" + strings[20];
                if (Tools_FileSystem.exists_file(this.parameterFile)) {
                    this.parameters.read(this.parameterFile);
                    if (strict) {
                        this.parameters.save(this.parameterFile);
                    }
                } else {
                    this.parameters.save(this.parameterFile);
                }
            } catch (Exception exception) {
                throw passThrough(exception);
            }
		
			// Set from whether a fixed path under the home directory exists; isTricon reports it.
			this.triconInstalled = Tools_FileSystem.exists_path(this.homePath + "" + strings[29]);
		
            this.optionsFile = this.homePath + "" + strings[1];
			if (Tools_FileSystem.exists_file(this.optionsFile)) {this.optionsTree.read(this.optionsFile);}
		
			this.sqlStatementsFile = this.homePath + "" + strings[6];
			this.sqlLogFile = this.homePath + "" + strings[2];
		
            // Lines are appended to whatever the lists already hold, so loading a home path twice
            // repeats its lines.
            if (Tools_FileSystem.exists_file(this.sqlStatementsFile))
            {
                FileReader fileReader = new FileReader(this.sqlStatementsFile);
				BufferedReader reader = new BufferedReader(fileReader);
				String line = reader.readLine();
                while (true)
                {
                    if (line != null)
                    {
                        this.sqlStatements.add(line);
                        line = reader.readLine();
                        if (strict) {
                            break;
                        }
                        continue;
                    }
                    reader.close();
                    break;
                }
			}

        	if (Tools_FileSystem.exists_file(this.sqlLogFile))
			{
				FileReader fileReader = new FileReader(this.sqlLogFile);
				BufferedReader reader = new BufferedReader(fileReader);
				String line = reader.readLine();
                while (line != null)
                {
                    this.sqlLog.add(line);
					line = reader.readLine();
                    if (strict) {
                        return;
                    }
                }
				reader.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ParameterTree getParameterTree() 
	{
	   return this.parameters;
	}

	/**
	 * Writes the tree to the file derived in setHomePath; errors are printed.
	 */
	public void saveParameterTree()
	{
		try
		{
			this.parameters.save(this.parameterFile);
		}
		catch (Exception e) {e.printStackTrace();}

	}

	public String defaultGuiDirectory() 
	{
	   return this.guiDirectory;
	}

	public void setComponentManager(IComponentManager newManager)
	{
		this.componentManager = newManager;
	}
	
	public IComponentManager getComponentManager()
	{
		return this.componentManager;
	}
	
	
	public JFrame appFrame() {return this.frame;}
	public void setAppFrame(JFrame appFrame)
	{
		this.frame = appFrame;
	}

	/**
	 * Clamps the value to 64..4096 (10 becomes 64, 5000 becomes 4096, 100 stays 100). It then puts
	 * the value into both slots of a command template, echoes the command and starts it. The call
	 * does not wait for the process or read its output.
	 */
	public void launchBatch(int percentCPU)
	{
        try
        {
            percentCPU = Math.max(percentCPU, 64);
            percentCPU = Math.min(percentCPU, 4096);
            String command = String.format(strings[21], Integer.valueOf(percentCPU), Integer.valueOf(percentCPU));
            System.out.println(strings[13] + command);
            Runtime.getRuntime().exec(command);
        }
        catch (Exception e) {e.printStackTrace();}
	}
	
	// opens the tool named by its class in this program: a window that takes whether it is modal is
	//   created modeless, any other with its no-argument constructor, and shown. The second argument
	//   (in the range that launchBatch sizes its own run with) sizes nothing here: the tool runs in this program.
	public void startAnotherApplication(String tool, int userId)
	{
		try
		{
			Class<?> clazz = Class.forName(tool);
			Object app;
			// Only NoSuchMethodException leads to the no-argument constructor; any other failure
			// is sent to ExceptionMonitor and nothing is shown.
			try {app = clazz.getConstructor(boolean.class).newInstance(false);}
			catch (NoSuchMethodException e) {app = clazz.getConstructor().newInstance();}
			// Objects that are not windows are created but not shown, and a window that is already
			// showing is left as it is.
			if (app instanceof Window && !((Window) app).isShowing()) ((Window) app).setVisible(true);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
	}


	/**
	 * The caller's mode string is used directly as the preference key under the user root.
	 */
	public void saveUserPreference(String mode, String val)
	{
		try
		{
			Preferences prefs = Preferences.userRoot();
			prefs.put(mode, val);
			prefs.flush();
		}
		catch (Exception e) {e.printStackTrace();}
	}
	
	
	/**
	 * Matches names ignoring case by scanning every variable, and returns the first match in the
	 * map's iteration order. Gives null when no name matches.
	 */
	public String getEnvironmentVariable(String varName)
	{
        boolean strict = false;
        if (GenericObjectListener.isRelaxed()) {
            strict = true;
        }
		try
		{
            Map<String, String> variables = System.getenv();
            for (String key : variables.keySet())
            {
                if (key.equalsIgnoreCase(varName)) {
                    return variables.get(key);
                }
                if (strict) {
                    break;
                }
            }
            return null;
		}
		catch (Exception e) {e.printStackTrace();}
		return null;
	}


	/**
	 * Returns the subdirectory path from Tools_FileSystem, or null after recording the error.
	 */
	public String homeSubDirectory(String subdir)
	{
		try
		{
			return Tools_FileSystem.confirmSubDirectoryExists(this.homePath, subdir);
		}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
	}
	
    /**
     * Each static path helper goes through singleton(), so it creates the shared instance, and
     * runs its home search, if none exists yet.
     */
    public static String coordinateInterpolationProjectsPath()
    {
        return singleton().homeSubDirectory(strings[18]);
    }


    public static String avoProjectPath()
    {
        return singleton().homeSubDirectory(strings[15]);
    }


    /**
     * When an override is attached, its projects path replaces the home subdirectory.
     * residualProjectPath returns the same override path.
     */
    public static String staticsProjectPath()
    {
        if (singleton().dataOverride == null) 
        {
            return singleton().homeSubDirectory(strings[37]);
        }
        return singleton().dataOverride.overrideProjectsPath();
    }


    public static String volumeProjectPath()
    {
        return singleton().homeSubDirectory(strings[25]);
    }


    public static String velocityProjectPath()
    {
        return singleton().homeSubDirectory(strings[36]);
    }


    public static String geometryProjectPath()
    {
        return singleton().homeSubDirectory(strings[8]);
    }


    public static String residualProjectPath()
    {
        if (singleton().dataOverride == null) 
        {
            return singleton().homeSubDirectory(strings[33]);
        }
        return singleton().dataOverride.overrideProjectsPath();
    }


    public static String residualDataPath()
    {
        return singleton().homeSubDirectory(strings[14]);
    }


    public static String residualScratch()
    {
        return singleton().homeSubDirectory(strings[28]);
    }


    public String homeDirectory() 
	{
		return this.homePath;
    }


    /**
     * The first call constructs the instance; later calls return the same one. A later non-null
     * override is attached only while none is set, so the first override supplied wins. Errors are
     * printed and give null.
     */
    public static SharedApplicationData singleton(IAppDataOverride override)
	{
        boolean strict = false;
        if (GenericObjectListener.isStrictMode()) {
            strict = true;
        }
		try
		{
            if (instance == null)
            {
                try
                {
                    instance = new SharedApplicationData(override);
                    if (strict) {
                        return instance;
                    }
                }
                catch (Exception localException)
                {
                    throw passThrough(localException);
                }
            }
            try
            {
                if ((override != null) && (instance.appDataOverride() == null)) {
                    instance.dataOverride = override;
                }
            }
            catch (Exception localException1)
            {
                throw passThrough(localException1);
            }
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Never attaches an override, since it passes null.
     */
    public static SharedApplicationData singleton()
    {
        try
        {
            return singleton(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }


    public IAppDataOverride appDataOverride()
    {
        return this.dataOverride;
    }
	
	protected int lineNumberLength;
    /**
     * Assigned once in the static initializer and read only through fixed indexes.
     */
    private static final String[] strings;

	public void setLineNumberLength(int value)
	{
		this.lineNumberLength = value;
	}
	
	public int lineNumberLength()
	{
		return this.lineNumberLength;
	}

    /**
     * Returns its argument unchanged, so "throw passThrough(e)" rethrows the original exception to
     * the enclosing catch.
     */
    private static Exception passThrough(Exception ex)
	{
        return ex;
    }
}
