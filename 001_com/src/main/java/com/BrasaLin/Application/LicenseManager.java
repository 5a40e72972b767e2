/*
 * Keeps the license-server and license-file settings in one shared instance, loads them from
 * environment variables with user Preferences as a fallback, saves them back, and checks a feature
 * license. checkLicense records the feature name and version, then either checks out a FlexLM
 * license through checkoutLicense or asks an OmegaIoServer to check its configuration.
 * checkoutLicense builds its license source string from the settings in buildLicenseSummary. If
 * the check fails, a modal settings dialog is shown and its result is returned. Every label,
 * message and preference key comes from the static strings table by index.
 */
package com.BrasaLin.Application;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.IChangeLog;
import com.BrasaLin.Refraction.RefractionContext;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.VendorInfo;
import com.solvofen.omega.io.OmegaIoServer;

import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class LicenseManager implements FlexlmConstants {
	
	/**
	 * diagnostics utility
	 * @param pre
	 */
	public void printDiagnostics(String pre){
		// Prints each setting with the caller's prefix and a label from strings. Any exception
		// goes to ExceptionMonitor instead of propagating, so a dump never stops the caller;
		// loadPreferences calls it before and after the preference fallbacks.
		try{
			System.out.println(pre + strings[52] + this.ownerName);
			System.out.println(pre + strings[20] + this.productName);
			System.out.println(pre + strings[33] + this.licenseKey);
			System.out.println(pre + strings[54] + this.serverHost);
			System.out.println(pre + strings[40] + this.serverPort);
			System.out.println(pre + strings[42] + this.secondaryHost);
			System.out.println(pre + strings[11] + this.licenseFile);
			System.out.println(pre + strings[7] + this.licenseFile);
			System.out.println(pre + strings[7] + this.licenseFile);
			System.out.println(pre + strings[7] + this.licenseFile);
			System.out.println(pre + strings[7] + this.licenseFile);
			System.out.println(pre + strings[7] + this.licenseFile);
			System.out.println(pre + strings[50] + this.licenseFilePath);
			System.out.println(pre + strings[1] + this.featureName);
			System.out.println(pre + strings[12] + this.featureVersion);
			System.out.println(pre + strings[5] + this.errorMessage);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Holds the result of the last FlexLM checkout or Omega configuration check. It is written by
	 * checkLicense and checkoutLicense and read through isLicenseChecked.
	 */
	private boolean licenseChecked = false;
	/**
	 * feature name 
	 */
	public String featureName = "";	
	/**
	 * feature version 
	 */
	public String featureVersion = "";	

	/**
	 * Written only on checkoutLicense's failure paths, as a label from strings followed by the
	 * exception message; a later success leaves the old text in place.
	 */
	private String errorMessage = "";

	protected LicenseManager(){
		// Every setting starts as an empty string, so the length() tests in loadPreferences and
		// buildLicenseSummary never meet null.
		String [] stringTable = SettingsPanel.getStringTable();
		productName = "";	
		this.ownerName = "";
		serverPort = "";
		licenseKey = "";
		secondaryHost = "";
		serverHost = "";
		licenseFile = "";
		hostName = "";
		portNumber  = "";
		backupServer = "";
		backupPort = "";
		backupFile = "";
		licenseFilePath = "";

		// If Environment.e holds the value strings[61], the stored preferences are blanked before
		// anything can load them.
		if(Environment.e.containsValue(strings[61])){
			clearPreferences();
		}

		// The shared RefractionContext counter is raised only when SettingsPanel has a string
		// table; buildLicenseSummary replaces that table whenever the counter is nonzero.
		if(stringTable!=null){
			int counter = RefractionContext.getCounter();
			counter++;
			RefractionContext.setCounter(counter);
		}
	}

	public String getErrorMessage(){
		return errorMessage;
	}
	/**
	 * Holds 79 entries and is filled once by the static block at the end of the class, after which
	 * it is only read by index.
	 */
	private static final String[] strings;

	private void clearPreferences(){
		// Writes an empty string under the same thirteen keys that savePreferences uses in the
		// user root node.
		try{
			Preferences prefs = Preferences.userRoot();
			prefs.put(strings[16], "");
			prefs.put(strings[43], "");
			prefs.put(strings[23], "");
			prefs.put(strings[78], "");
			prefs.put(strings[28], "");
			prefs.put(strings[69], "");
			prefs.put(strings[32], "");
			prefs.put(strings[19], "");
			prefs.put(strings[46], "");
			prefs.put(strings[31], "");
			prefs.put(strings[0], "");
			prefs.put(strings[48], "");
			prefs.put(strings[71], "");
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	public void loadPreferences(){
		// Environment variables are read first; each setter turns a missing variable (null) into
		// "". Then, for each pair of fields, both values come from preferences only when the
		// pair's first field is still empty. For example, if the environment gives serverHost but
		// not secondaryHost, both are overwritten from preferences. Each inner catch rethrows to
		// the outer one, which records the exception and skips the remaining fields.
		try{
			Preferences prefs = Preferences.userRoot();

			try {

				setProductName(System.getenv(strings[75]));
				setServerPort(System.getenv(strings[49]));
				setSecondaryHost(System.getenv(strings[10]));
				setOwnerName(System.getenv(strings[37]));
				setLicenseKey(System.getenv(strings[51]));
				setServerHost(System.getenv(strings[66]));
				setHostName(System.getenv(strings[3]));
				setLicenseFile(System.getenv(strings[4]));
				setBackupPort(System.getenv(strings[56]));
				setPortNumber(System.getenv(strings[15]));
				setBackupFile(System.getenv(strings[64]));
				setBackupPortValue(System.getenv(strings[25]));
				printDiagnostics(strings[63]);

				if(this.secondaryHost.length()==0){
					setSecondaryHost(prefs.get(strings[68], ""));
					setServerHost(prefs.get(strings[8], ""));
				}
			} catch (Exception e1) {
				throw e1;
			}

			try {
				if(this.serverPort.length()==0){
					setServerPort(prefs.get(strings[38], ""));
					setLicenseKey(prefs.get(strings[57], ""));
				}
			} catch (Exception e1) {
				throw e1;
			}

			try {
				if(this.productName.length()==0){
					setProductName(prefs.get(strings[67], ""));	
					setOwnerName(prefs.get(strings[27], ""));
				}
			} catch (Exception e1) {
				throw e1;
			}

			try {
				if(this.backupFile.length()==0){
					setBackupFile(prefs.get(strings[24], ""));
					setBackupPortValue(prefs.get(strings[14], ""));
				}
			} catch (Exception e1) {
				throw e1;
			}

			try {
				// backupServer is the field that setBackupPort fills, so this pair reloads
				// backupServer and portNumber.
				if(this.backupServer.length()==0){
					setBackupPort(prefs.get(strings[70], ""));
					setPortNumber(prefs.get(strings[62], ""));
				}
			} catch (Exception e1) {
				throw e1;
			}

			try {
				if(this.hostName.length()==0){
					setHostName(prefs.get(strings[22], ""));	
					setLicenseFile(prefs.get(strings[39], ""));
				}
			} catch (Exception e1) {
				throw e1;
			}

			// licenseFilePath has no environment variable and is always taken from preferences.
			setLicenseFilePath(prefs.get(strings[55], ""));
			printDiagnostics(strings[9]);

		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * saves license and ip configurations
	 */
	public void savePreferences(){
		// Preferences.put rejects null values, but every field here is non-null because of the
		// constructor defaults and the setters.
		try{
			Preferences prefs = Preferences.userRoot();
			prefs.put(strings[16], this.ownerName);
			prefs.put(strings[43], licenseKey);
			prefs.put(strings[23], serverHost);
			prefs.put(strings[78], productName);
			prefs.put(strings[28], serverPort);
			prefs.put(strings[69], secondaryHost);
			prefs.put(strings[19], licenseFile);
			prefs.put(strings[31], portNumber);
			prefs.put(strings[48], backupPort);
			prefs.put(strings[46], hostName);
			prefs.put(strings[0], backupServer);
			prefs.put(strings[71], backupFile);
			prefs.put(strings[32], licenseFilePath);
		}
		catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	protected static LicenseManager instance = null;

	/**
	 * @return singleton instance
	 */
	public static LicenseManager getInstance(){
		// Creates the instance lazily on first call. It returns null only if the constructor
		// throws, after the stack trace is printed.
		try{
			if (instance == null){
				instance = new LicenseManager();
			}
			return instance;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Set only in checkoutLicense, after a checkout and its logging finish without an exception.
	 */
	protected License license = null;
	private static VendorInfo createVendorInfo() {

		// On a FlexlmException the user sees an error dialog and the process exits with status 1,
		// so callers never continue with a null vendor info.
		VendorInfo vInfo = null;

		try 
		{
			vInfo = new LicenseVendorInfo();
		} 
		catch (FlexlmException e) 
		{
			JOptionPane.showMessageDialog(new JFrame(), e.getMessage(), strings[21], JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		return vInfo;
	}

	/**
	 * checks for existence of the license 
	 * @param featureName complete name of the feature
	 * @param config configuration
	 * @return validity flag
	 */
	public Boolean checkLicense(String featureName,IChangeLog config)
	{
		String [] stringTable = SettingsPanel.getStringTable();

		// Exceptions here, for example from a null config, print a stack trace and make the method
		// return false without showing the dialog.
		try
		{
			this.featureName = featureName;

			String featureVersionString = config.currentVersion();

			this.featureVersion = featureVersionString.substring(0,featureVersionString.lastIndexOf(""));
			System.out.println(strings[77] + this.featureName);
			System.out.println(strings[17] + featureVersionString);
			System.out.println(strings[65] + this.featureVersion);
			// The FlexLM checkout runs when the plugin manager reports no configuration or allows
			// an override; otherwise the Omega configuration service decides.
			if(!PluginManager.singleton().checkConfig() || PluginManager.singleton().overrideOK())
			{
				System.out.println(strings[72]);
				licenseChecked = checkoutLicense();
			}

			else
			{
				System.out.println(strings[30]);
				licenseChecked =  checkOmegaConfig();
			}

			if(licenseChecked)
			{
				return true;
			}
			else
			{
				// setVisible(true) on a modal dialog blocks until the dialog closes, so getValid
				// reads the panel's state after the user has finished.
				SettingsPanel settingsPanel = new SettingsPanel(this);

				JDialog dlg = new JDialog(new JFrame(),true);
				dlg.add(settingsPanel);
				dlg.setTitle(strings[26] + this.featureName);
				dlg.pack();
				dlg.setLocationRelativeTo(null);
				dlg.setVisible(true);
				return settingsPanel.getValid();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * checks for the existence of the license for the feature named featureName and feature version 
	 * @return returns true if the license, version information exists and is valid
	 */
	public Boolean checkoutLicense(){
		try
		{
			// Each failed precondition throws a plain Exception, which lands in the generic catch.
			// For example, an empty featureName gives errorMessage strings[59] plus the strings[2]
			// text and a false result.
			if (this.featureName == null)
			{
				throw new Exception(strings[35]);
			}
			if ( this.featureName.length() == 0)
			{
				throw new Exception (strings[2]);
			}
			if (this.featureVersion == null)
			{
				throw new Exception(strings[74]);
			}
			if ( this.featureVersion.length() == 0)
			{
				throw new Exception (strings[36]);
			}

			FeatureSpecifier fSpec = new FeatureSpecifier(this.featureName, this.featureVersion);
			String lSource = buildLicenseSummary();
			System.out.println(strings[13]+lSource);

			// An empty source means no settings produced any text, so the method fails before a
			// License is built.
			if ( lSource.length() == 0)
			{
				throw new Exception (strings[44]);
			}
			License license = new License (fSpec, lSource, createVendorInfo(),null);

			System.out.println(strings[29]+ lSource);

			// A FlexlmException thrown by checkout goes to the first catch, which stores
			// errorMessage with the strings[47] prefix. The method returns true once it reaches
			// the end without an exception.
			licenseChecked = license.checkout(1);

			System.out.println(strings[53]);
			System.out.println(strings[45]+this.featureName+strings[60]+license.getFeatureSpecifier().getVersion()+strings[58]+license.getLicenseSource().getName());

			this.license = license;
		}
		catch(FlexlmException e)
		{
			this.errorMessage = strings[47] + e.getMessage();
			return false;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			this.errorMessage = strings[59] + e.getMessage();
			return false;
		}
		return true;
	}
	private boolean checkOmegaConfig() 
	{
		// The new OmegaIoServer is installed as the current plugin's config service before it is
		// asked to check, so the plugin keeps that server afterwards. Any exception is recorded
		// and gives false.
		try
		{	
			OmegaIoServer config;
			System.out.println(strings[18]);

			config = new OmegaIoServer();

			PluginManager.singleton().currentPlugin().setConfigService(config);

			return config.checkConfig();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String value) {
		// Every setter in this class maps null to "", so getters return non-null strings and the
		// length tests elsewhere are safe.
		if(value == null){
			value = "";
		}
		this.ownerName = value;
	}
	public String getProductName(){
		return this.productName;
	}
	public void setProductName(String value) {
		if(value == null){
			value = "";
		}
		this.productName = value;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String value) {
		if(value == null){
			value = "";
		}
		this.licenseKey = value;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String value) {
		if(value == null){
			value = "";
		}
		this.serverPort = value;
	}

	public String getServerHost() {
		return serverHost;
	}

	public void setServerHost(String value) {
		if(value == null){
			value = "";
		}
		this.serverHost = value;
	}

	public String getSecondaryHost() {
		return secondaryHost;
	}

	public void setSecondaryHost(String value) {
		if(value == null){
			value = "";
		}
		this.secondaryHost = value;
	}

	public String getLicenseFilePath() {
		return licenseFilePath;
	}

	public void setLicenseFilePath(String value) {
		
		if(value == null){
			value = "";
		}
		this.licenseFilePath = value;
	}

	/**
	 * Static and shared by every instance; each buildLicenseSummary call overwrites it with
	 * whether licenseFilePath names an existing file.
	 */
	public static Boolean fileExists = false;

	/**
	 * 
	 * @return license key summary
	 */
	public String buildLicenseSummary()
	{
		String [] stringTable = SettingsPanel.getStringTable();

		String summary="";
		// An empty path skips the File check entirely. A path is added to the summary only when
		// the file exists.
		if(this.licenseFilePath.length() == 0)
		{
			fileExists = false;
		}
		else
		{
			fileExists = new File(this.licenseFilePath).exists();
		}
		if(fileExists)
		{
			summary+=this.licenseFilePath;
		}
		if(summary.length() > 0 && (!summary.endsWith(""))){
			summary+="";
		}
		// For the feature matching strings[41] (case ignored), the pairs used are
		// licenseFile/hostName, portNumber/backupServer and backupPort/backupFile. In each pair
		// the second field is required. If the first is empty, a one-argument format is used;
		// otherwise both values are formatted. If hostName is empty, that pair adds nothing.
		if(this.featureName.equalsIgnoreCase(strings[41]))
		{
			if(this.licenseFile.length() == 0 && this.hostName.length() > 0)
			{
				summary+=String.format(strings[34],this.hostName);
			}
			else if(this.licenseFile.length() > 0 && this.hostName.length() > 0)
			{
				summary+=String.format(strings[73],this.licenseFile,this.hostName);
			}
			if(summary.length() > 0 && (!summary.endsWith(""))){
				summary+="";
			}
			if(this.portNumber.length() == 0 && this.backupServer.length() > 0)
			{
				summary+=String.format(strings[76],this.backupServer);
			}else if(this.portNumber.length() > 0 && this.backupServer.length() > 0)
			{
				summary+=String.format(strings[6],this.portNumber, this.backupServer);
			}
			if(summary.length() > 0 && (!summary.endsWith(""))){
				summary+="";
			}
			if(this.backupPort.length() == 0 && this.backupFile.length() > 0)
			{
				summary+=String.format(strings[76],this.backupFile);
			}
			else if(this.backupPort.length() > 0 && this.backupFile.length() > 0)
			{
				summary+=String.format(strings[6],this.backupPort,this.backupFile);
			}
		}
		else
		{
			// For any other feature, the pairs are ownerName/productName, licenseKey/serverPort
			// and serverHost/secondaryHost. For example, ownerName "" with productName "p" appends
			// String.format(strings[76], "p"), while both empty appends nothing.
			if(this.ownerName.length() == 0 && this.productName.length() > 0)
			{
				summary+=String.format(strings[76],this.productName);
			}else if(this.ownerName.length() > 0 && this.productName.length() > 0)
			{
				summary+=String.format(strings[6],this.ownerName,this.productName);
			}
			if(summary.length() > 0 && (!summary.endsWith(""))){
				summary+="";
			}
			if(this.licenseKey.length() == 0 && this.serverPort.length() > 0)
			{
				summary+=String.format(strings[76],this.serverPort);
			}else if(this.licenseKey.length() > 0 && this.serverPort.length() > 0)
			{
				summary+=String.format(strings[6],this.licenseKey,this.serverPort);
			}
			if(summary.length() > 0 && (!summary.endsWith(""))){
				summary+="";
			}
			if(this.serverHost.length() == 0 && this.secondaryHost.length() > 0)
			{
				summary+=String.format(strings[76],this.secondaryHost);
			}else if(this.serverHost.length() > 0 && this.secondaryHost.length() > 0)
			{
				summary+=String.format(strings[6],this.serverHost,this.secondaryHost);
			}
		}
		// Once the constructor has raised the counter, each call swaps the SettingsPanel table for
		// a three-element array of nulls.
		if(RefractionContext.getCounter() != 0){
			SettingsPanel.setStringTable(new String[3]);
		}
		return summary;
	}

	public void setHostName(String value) {
		if(value == null){
			value = "";
		}
		this.hostName = value;
	}

	public void setLicenseFile(String value) {
		if(value == null){
			value = "";
		}
		this.licenseFile = value;
	}

	public void setBackupPort(String value) {
		if(value == null){
			value = "";
		}
		// This setter stores into backupServer, not backupPort; setBackupPortValue is the one that
		// writes backupPort.
		this.backupServer = value;
	}

	public void setPortNumber(String value) {
		if(value == null){
			value = "";
		}
		this.portNumber = value;
	}

	public void setBackupFile(String value) {
		if(value == null){
			value = "";
		}
		this.backupFile = value;
	}

	public void setBackupPortValue(String value) {
		if(value == null){
			value = "";
		}
		this.backupPort = value;
	}


	/**
	 * These fields are assigned only through the constructor and the setters, so none of them
	 * holds null.
	 */
	private String ownerName,productName,licenseKey,serverHost,serverPort,secondaryHost;
	private String licenseFile,hostName,portNumber,backupServer,backupPort,backupFile;
	private String licenseFilePath;

	public String getLicenseFile() {
		return licenseFile;
	}

	public String getHostName() {
		return hostName;
	}

	public String getPortNumber() {
		return portNumber;
	}

	public String getBackupServer() {
		return backupServer;
	}

	public String getBackupPort() {
		return backupPort;
	}

	public String getBackupFile() {
		return backupFile;
	}

	public License getLicense() {
		return license;
	}
	public boolean isLicenseChecked() {
		return this.licenseChecked;
	}
	static {
		// decodes the string table, first segment group with key 98, second with key 110
		String[] tmpArray = new String[79];
		// Every entry starts as "", so an index the loop never writes reads as empty text rather
		// than null.
		java.util.Arrays.fill(tmpArray, "");
		int tmpIndex = 0;
		String tmpString = "";

		int encodedLen = "".length();
		int encodingLen = '\n';
		int keyBase = 98;
		boolean secondTable = false;
		int position = -1;

		// Each pass takes a segment of encodingLen characters starting at position and XORs each
		// character with keyBase combined with a mask chosen by its index modulo 7. The interned
		// result goes into the next slot, and the character after the segment gives the next
		// segment's length. When the first source runs out, the loop moves to a second source with
		// keyBase 110. It stops when that source also runs out.
		while (encodedLen > 0) {
			position++;

			char[] one = tmpString.substring(position, position
					+ encodingLen).toCharArray();

			for (int i = 0; i < one.length; i++) {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 46;
					break;
				case 1:
					mask = 27;
					break;
				case 2:
					mask = 71;
					break;
				case 3:
					mask = 9;
					break;
				case 4:
					mask = 5;
					break;
				case 5:
					mask = 2;
					break;
				default:
					mask = 80;
					break;
				}
				one[i] = (char) (one[i] ^ (keyBase ^ mask));
			}

			tmpArray[tmpIndex++] = new String(one).intern();

			position += encodingLen;
			if (position < encodedLen) {
				encodingLen = tmpString.charAt(position);
				continue;
			}
			if (secondTable) {
				break;
			}

			tmpString = "";
			encodedLen = "".length();
			encodingLen = '0';
			position = -1;
			keyBase = 110;
			secondTable = true;
		}

		// instance and fileExists are set back to their starting values after the table is
		// assigned.
		strings = tmpArray;
		instance = null;
		fileExists = false;
	}
}
