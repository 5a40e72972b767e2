package com.SoldeBex.Application;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

// what the program knows about the machine and the run it is in: the environment variables, the
//   operating system, host and user, the network card's address, the command line arguments,
//   whether a debugger is attached and where the program's code lies
public class Environment
{
	public enum OperatingSystem {OS_WINDOWS, OS_MAC, OS_LINUX, OS_UNIX, OS_UNKNOWN}

	// the environment variables of the process
	public static final Map<String, String> e = readEnvironment();

	public static final String osName = System.getProperty("os.name", "");
	public static final String osVersion = System.getProperty("os.version", "");
	public static final String osArchitecture = System.getProperty("os.arch", "");
	public static final String userName = System.getProperty("user.name", "");
	/**
	 * Works from the lower-cased os.name, for example "Windows 10" gives OS_WINDOWS and "Mac OS X"
	 * gives OS_MAC.
	 */
	public static final OperatingSystem operatingSystem = toOperatingSystem(osName);
	public static final String hostName = readHostName();
	// the hardware address of the first network card that has one: 12 hex digits, no separators
	public static final String macAddress = readMacAddress();

	/**
	 * Null until setGuardFlags is called; the array is stored and returned as given.
	 */
	protected static String[] guardFlags = null;

	public static String[] guardFlags() {return guardFlags;}

	public static void setGuardFlags(String[] flags) {guardFlags = flags;}

	// true when the program runs under a debugger
	public static boolean getIsDebug()
	{
		try
		{
			for(String argument : ManagementFactory.getRuntimeMXBean().getInputArguments())
			{
				// The debugger agent shows as a jdwp agent option among the JVM's start arguments.
				if(argument.startsWith("-agentlib:jdwp") || argument.startsWith("-Xrunjdwp")) return true;
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
		return false;
	}

	// the folder that holds the program's code (its jar, or its class folder)
	public static String getExecuteableDirectory()
	{
		try
		{
			// Going through toURI turns escapes in the location, such as %20 for a space, into a
			// usable file path; on any failure the working directory is returned.
			File location = new File(Environment.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			File dir = location.isDirectory() ? location : location.getParentFile();
			return dir.getAbsolutePath();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return System.getProperty("user.dir");
		}
	}

	// the arguments that the program was started with, or null where there were none
	public static String[] getArguments()
	{
		try
		{
			// HotSpot sets this property to the main class or jar followed by the arguments; other
			// JVMs may leave it unset, giving null.
			String command = System.getProperty("sun.java.command");
			if(command == null) return null;
			// Split on whitespace, so an argument that contained spaces comes back as several. The
			// first part is the main class or jar and is dropped.
			String[] parts = command.trim().split("\\s+");
			if(parts.length < 2) return null;
			String[] arguments = new String[parts.length - 1];
			System.arraycopy(parts, 1, arguments, 0, arguments.length);
			return arguments;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	protected static Map<String, String> readEnvironment()
	{
		try
		{
			// System.getenv can throw a SecurityException; an empty map is returned then.
			return System.getenv();
		}
		catch(Exception ex)
		{
			return Collections.emptyMap();
		}
	}

	protected static OperatingSystem toOperatingSystem(String name)
	{
		// Lower-casing with Locale.ROOT keeps the checks independent of the default locale.
		String n = (name == null) ? "" : name.toLowerCase(Locale.ROOT);
		if(n.startsWith("windows")) return OperatingSystem.OS_WINDOWS;
		if(n.startsWith("mac") || n.startsWith("darwin")) return OperatingSystem.OS_MAC;
		if(n.startsWith("linux")) return OperatingSystem.OS_LINUX;
		// Checked only after the exact prefixes, so "linux" has already been taken by OS_LINUX.
		if(n.contains("nix") || n.contains("nux") || n.contains("sunos") || n.contains("aix") || n.contains("bsd")) return OperatingSystem.OS_UNIX;
		return OperatingSystem.OS_UNKNOWN;
	}

	protected static String readHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch(Exception ex)
		{
			return "";
		}
	}

	protected static String readMacAddress()
	{
		try
		{
			for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				// Loopback and address-less interfaces are skipped. The first remaining one in
				// enumeration order is used.
				if(ni.isLoopback()) continue;
				byte[] address = ni.getHardwareAddress();
				if(address == null || address.length == 0) continue;
				StringBuilder sb = new StringBuilder();
				// Masking makes the byte unsigned, so a byte of -1 is written "FF"; six bytes give
				// the 12 digits.
				for(byte b : address) sb.append(String.format(Locale.ROOT, "%02X", b & 0xff));
				return sb.toString();
			}
		}
		catch(Exception ex) {}
		// An empty string when no interface has an address or the lookup fails.
		return "";
	}
}
