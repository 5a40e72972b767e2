/*
 * Bridges the application to the ECHOS native layer through a set of static members. The static
 * initializer fills a 36-slot message table that the other methods index for dialog and exception
 * text. initialize() or loadNativeLibrary() must succeed before the survey methods are useful,
 * because those methods return null while the shared environment field is still null. Each survey
 * method builds a survey id from the network and survey name, and marks that survey active on
 * Project before it opens it.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Application.AppPaths;
import com.BrasaLin.Windows.Echos.EnvironmentVariableWarning;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/*
 *
 * Handles communication with ECHOS.
 *
 */

public class EchosBridge
{
	/**
	 * Set only by loadNativeLibrary(); when it is non-null, the library has been loaded and an
	 * environment has been created.
	 */
	public static XtParadigmEnvironment environment = null;
	
	/**
	 * Holds the first failure from loadNativeLibrary(); once set, every later call returns false
	 * without retrying.
	 */
	static Exception initError = null;
	static UnsatisfiedLinkError linkError = null;
	static String echosUser;
	static boolean loaded = false;
	static boolean ready = false;
	
	private static final String[] strings;
	
	static
	{
		// The table is pre-filled with empty strings so that any slot a block does not reach is
		// never null when indexed.
		String[] table = new String[36];
		java.util.Arrays.fill(table, "");
		int count = 0;
		// Each call returns the next free slot, so the second block continues in the table where
		// the first one stopped.
		count = decodeBlock( "", 11, 125, table, count );
		count = decodeBlock( "", 2, 36, table, count );
		strings = table;
	}
	
	// Decodes a block of length-prefixed chunks into the table, returning the next free slot.
	private static int decodeBlock( String block, int firstLength, int key, String[] table, int count )
	{
		// Only the first chunk's length comes from the caller; each later chunk is preceded by one
		// char whose value is its length. For example, with firstLength 3, chars 0 to 2 form chunk
		// one, the char at 3 gives length 2, and chars 4 to 5 form chunk two, after which the
		// position reaches 6 and the loop ends.
		int length = block.length();
		int chunkLength = firstLength;
		int position = -1;
		while (length > 0)
		{
			// Starting the position at -1 makes this increment land on 0 for the first chunk, and
			// on the char after each length char for later chunks.
			position++;
			table[count++] = decode( block.substring( position, position + chunkLength ), key );
			position += chunkLength;
			if ( position >= length )
				return count;
			chunkLength = block.charAt( position );
		}
		return count;
	}
	
	private static String decode( String chunk, int key )
	{
		// Each char is XORed with the key XORed with a mask chosen by position modulo 7, so index
		// 7 reuses masks[0]; with key 11, index 7 is XORed with 11^10 = 1.
		int[] masks = { 10, 86, 127, 5, 106, 21, 40 };
		char[] chars = chunk.toCharArray();
		for ( int i=0; i<chars.length; i++ )
			chars[i] = (char) ( chars[i] ^ ( key ^ masks[i % 7] ) );
		
		// Interning makes each decoded entry share the single pooled instance of equal strings.
		return new String( chars ).intern();
	}
	
	public static UnsatisfiedLinkError getLinkError()
	{
		return linkError;
	}
	
	public static boolean isLoaded()
	{
		return loaded;
	}
	
	public static boolean isReady()
	{
		return ready;
	}

// ---------------------------------------------------------------------------

	public static String getEchosUser2()
	{
		return echosUser;
	}
	
// ---------------------------------------------------------------------------

	public static XtStudyInfoList getStudyInfo()
	{
		if ( environment == null )
			return null;
		
		return environment.getStudyInfoList();
	}
	
// ---------------------------------------------------------------------------

	public static XtParadigmSurvey openSurvey( String network, String survey_name, int flags ) throws Exception
	{
		if ( flags == 1 )
		{
			int readOnlyCount = 0;
			readOnlyCount++;
		}
		
		// The survey id is the network and the survey name joined with no separator.
		String id = network + "" + survey_name;
		Project.setActiveSurvey( network, survey_name );
		
		XtParadigmSurvey survey = new XtParadigmSurvey( id, flags );
		boolean isValid = survey.isValid();
		String errorMsg = survey.getLastError();
		
		// An invalid survey is reported with the native error text appended, so the caller sees
		// why the open failed.
		if ( !isValid )
			throw new Exception( strings[32] + network + " " + survey_name + strings[18] + errorMsg );
		if ( !isValid )
			System.out.println( strings[32] + network + " " + survey_name );
		
		// Read the name and id of every line in the survey.
		int line_count = survey.getNumLineInfo();
		for ( int i=0; i<line_count; i++ )
		{
			XtLineInfo lineInfo = survey.getLineInfo( i );

			String lineName = lineInfo.getName();
			long lineId = lineInfo.getId();
		}
				
		return survey;
	}

// --------------------------------------------------------------------------

	public static List<XtLineInfo> loadLines( String network, String survey_name, int flags ) throws Exception
	{
		// Returns null rather than throwing when the native environment has not been set up.
		if ( environment == null )
			return null;
		
		
		String id = network + "" + survey_name;
		Project.setActiveSurvey( network, survey_name );
		
		XtParadigmSurvey survey = new XtParadigmSurvey( id, flags );
		boolean isValid = survey.isValid();
		String errorMsg = survey.getLastError();
		
		if ( !isValid )
			throw new Exception( strings[32] + network + " " + survey_name + strings[18] + errorMsg );
		
		List<XtLineInfo> lines = new ArrayList<XtLineInfo>();
		
		int line_count = survey.getNumLineInfo();
		for ( int i=0; i<line_count; i++ )
		{
			XtLineInfo lineInfo = survey.getLineInfo( i );

			String lineName = lineInfo.getName();
			// The list holds the line info objects themselves, in the survey's index order.
			lines.add( lineInfo );
		}
				
		return lines;
	}
	
// ---------------------------------------------------------------------------
	
	public static XtParadigmFileRecList getFileRecords( String network, String surveyName, int flags ) throws Exception
	{
		// Returns null rather than throwing when the native environment has not been set up.
		if ( environment == null )
			return null;
		
		
		String id = network + "" + surveyName;
		Project.setActiveSurvey( network, surveyName );
		
		XtParadigmSurvey survey = new XtParadigmSurvey( id, flags );
		boolean isValid = survey.isValid();
		String errorMsg = survey.getLastError();
		
		if ( !isValid )
			throw new Exception( strings[22] + network + " " + surveyName + strings[28] + errorMsg );

    // Print some info about the survey.
		int line_count = survey.getNumLineInfo();
		for ( int i=0; i<line_count; i++ )
		{
			XtLineInfo lineInfo = survey.getLineInfo( i );

			String lineName = lineInfo.getName();
			long lineId = lineInfo.getId();
			
			// The name and id of each line are written to standard output before the file records
			// are fetched.
			System.out.println( lineName );
			System.out.println( lineId );
		}
				
		XtParadigmFileRecList file_recs = survey.getFileRecList();
		
		int file_rec_count = file_recs.size();
		System.out.println( strings[27] + file_rec_count );
		
		return file_recs;
	}

// ---------------------------------------------------------------------------
	
	EchosBridge( String echosUser )
	{
		// This assigns the static field, so it changes the user that every caller of
		// getEchosUser2() sees.
		this.echosUser = echosUser;
	}

// ---------------------------------------------------------------------------
	
	public static boolean isInitialized()
	{
		if ( environment == null )
			return false;
		
		return true;
	}
	
// ---------------------------------------------------------------------------
	
	public static boolean initialize()
	{
		boolean ok;
		
		// The environment variable check runs first; if it fails, no library load is attempted and
		// no error dialog from this method is shown.
		ok = EnvironmentVariableWarning.requireEnvironmentVariable( strings[35] );
		if ( !ok )
			return false;
		
		ok = EchosBridge.loadNativeLibrary();
		if ( !ok )
		{
			Exception exception = EchosBridge.getInitError();
			
			boolean isLoaded = EchosBridge.isLoaded();
			boolean isReady = EchosBridge.isReady();
			
			// The not-ready check comes after the not-loaded check, so when both flags are false
			// its title is the one used.
			String title = strings[10];
			if ( !isLoaded )
				title = strings[25];
			if ( !isReady )
				title = strings[5];
			
			String text = "";
			if ( exception != null )
				text = exception.getMessage();
			
			JOptionPane.showMessageDialog( null, title, text, JOptionPane.ERROR_MESSAGE );
		}
		
		return ok;
	}
	
	public static boolean loadNativeLibrary()
	{
		try
		{
			// A recorded failure short-circuits the whole load, and an existing environment means
			// an earlier load succeeded.
			if ( initError != null )
				return false;

			if ( environment != null )
				return true;

			String user = SharedApplicationData.singleton().getEchosUser();
			// An empty user triggers the user dialog once; the value is then read again, and a
			// second empty value aborts the load with an error.
			if ( user.equals( "") )
				EchosUserDialog.showEchosUserDialog();
			
			user = SharedApplicationData.singleton().getEchosUser();
			if ( user.equals( "") )
			{
				JOptionPane.showMessageDialog( null, strings[7], strings[16], JOptionPane.ERROR_MESSAGE );
				return false;
			}

			String microstationVersion = System.getenv( strings[30] );
			if ( microstationVersion == null )
			{
				StringBuilder sb = new StringBuilder();
				sb.append( strings[15] );
				sb.append( strings[11] );
				sb.append( strings[17] );
				sb.append( strings[19] );

				JOptionPane.showMessageDialog( null, sb.toString(), strings[31], JOptionPane.ERROR_MESSAGE );
				return false;
			}
			// The version read from the environment must equal one of five accepted table entries,
			// or loading stops before any library path is built.
			boolean isMSVersionValid = false;
			if ( microstationVersion.equals( strings[14] ) )
				isMSVersionValid = true;
			if ( microstationVersion.equals( strings[9] ) )
				isMSVersionValid = true;
			if ( microstationVersion.equals( strings[26] ) )
				isMSVersionValid = true;
			if ( microstationVersion.equals( strings[24] ) )
				isMSVersionValid = true;
			if ( microstationVersion.equals( strings[34] ) )
				isMSVersionValid = true;
			if ( !isMSVersionValid )
			{
				StringBuilder sb = new StringBuilder();
				sb.append( strings[29] );
				sb.append( microstationVersion );
				sb.append( strings[20] );

				JOptionPane.showMessageDialog( null, sb.toString(), strings[31], JOptionPane.ERROR_MESSAGE );
				return false;
			}
			
			String ver = strings[0] + microstationVersion + strings[4];

			String libFolder = AppPaths.getAppPath();
			String libPath = libFolder + strings[13] + ver;
			if ( microstationVersion.equals( strings[12] ) )
				libPath = libFolder + strings[1];
			
			// A copy of the library at the relative location takes precedence.
			String testPath = strings[6] + ver;
			if ( microstationVersion.equals( strings[12] ) )
				testPath = strings[8] + ver;
			else
			if ( microstationVersion.equals( strings[23] ) )
				testPath = strings[2] + ver;
			File libFile = new File( testPath );
			if ( libFile.exists() )
				libPath = libFile.getAbsolutePath();
				
			try
			{
				File lib = new File( libPath );

				if ( !lib.exists() )
					throw new Exception( strings[3] + libPath );
				
				String thePath = libPath;
				// System.load needs a full path to the library file; a missing file is turned into
				// an exception before the call is made.
				System.load( thePath );
			}
			catch ( UnsatisfiedLinkError e )
			{
				linkError = e;
				// The link error is kept for getLinkError() and rethrown as an Exception, so that
				// the outer catch records it as initError.
				throw new Exception( strings[21] + e.getMessage() );
			}
			
			// The loaded flag is set once the library links, before the environment is created, so
			// it can be true even when a later step fails.
			loaded = true;
			
			echosUser = user;
			
			environment = new XtParadigmEnvironment();
			
			XtStringList sl = new XtStringList();
			sl.add("");
			sl.add("");
			sl.add("");
			sl.add("");
			// The environment is initialized with a four-entry list of empty strings, and any
			// nonzero error code is converted into an exception.
			Result result = environment.initialize( sl );
			if ( result.getErrorCode() != 0 )
				throw new Exception( strings[33] + result.getErrorMessage() );
		
			EposUser.setCurrentEposUser( echosUser );
		}
		catch ( Exception ex )
		{
			initError = ex;
			return false;
		}
		
		return true;
	}

	public static Exception getInitError()
	{
		return initError;
	}
	
// ---------------------------------------------------------------------------
	
	public static String findLineText( int id, XtParadigmSurvey survey ) throws Exception
	{
		String lineText = "";
		
		// A linear scan over the survey's lines; the int id is widened to long for the comparison,
		// and the short name of the first line that matches is returned. If no line matches, the
		// result is an empty string.
		int numberOfLineInfoInSurvey = survey.getNumLineInfo();

		for ( int j=0; j<numberOfLineInfoInSurvey; j++ )
		{
			XtLineInfo lineInfo = survey.getLineInfo( j );

			long lineId = lineInfo.getId();
			if ( lineId == id )
			{
				lineText = lineInfo.getShortName();
				return lineText;
			}
		}
		
		return lineText;
	}

}
