/*
 * Adds a menu and a nested Tools submenu to the main menu bar, and sends each item's click to a
 * dialog, wizard, project action or diagnostic routine. Project state comes from the
 * RefractionContext singleton, and every failure is passed to ExceptionMonitor instead of being
 * rethrown. Item labels, file name parts and output formats come from a static string table that
 * the static initializer builds when the class is initialized, so it is ready before the
 * constructor reads it. The diagnostics write to standard output: splitting SEG-Y files by a value
 * in each trace, checking IBM float encoding, and printing grid corners and the project path.
 */
package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Stack.StackViewModel;
import com.BrasaLin.Stack.VelocityScan;
import com.BrasaLin.Windows.Refraction.ColumnFillDialog;
import com.BrasaLin.Windows.Refraction.ExportDialog;
import com.BrasaLin.Echos.EchosBridge;
import com.BrasaLin.Windows.Echos.EchoTestWizard;
import com.BrasaLin.Windows.Echos.SeismicWizard;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog4;
import com.BrasaLin.Windows.Refraction.Import.ImportPage;
import com.SoldeBex.Plugins.PluginManager;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchosWizardState;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ImportSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.ImportWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.SurveyDetailsPage;
import com.BrasaLin.Windows.Geometry.GeometrySplitPane;
import com.BrasaLin.Action.Geometry.GeometryExporter;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.BrasaLin.Windows.Refraction.RefractionCorrectionDialog;
import com.BrasaLin.Windows.Refraction.RefractionPanel;
import com.BrasaLin.Windows.Refraction.RefractionSettingsDialog;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Windows.Refraction.Import.ImportPage2;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.FileSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportOptionsWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyEntriesPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileSelectPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyImportSettingsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyWizardSettings;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Action.ActionComponent;
import com.BrasaLin.Windows.Refraction.Import.ImportDialog3;
import com.BrasaLin.Windows.Refraction.Import.ImportProjectDialog;
import com.BrasaLin.Windows.Refraction.Import.SegyImportDialog;
import com.BrasaLin.Windows.Refraction.RefractionImportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Acts as the single ActionListener for every item it creates, so all dispatch happens in
 * actionPerformed.
 */
public class RefractionMenu implements ActionListener
//=======================================================
{
	/**
	 * Each item field is matched by object identity in actionPerformed, and some items trigger
	 * routines that their names do not suggest; the dispatch branches are the reference for what
	 * an item does.
	 */
	protected JMenuItem openImportItem;
	protected JMenuItem geometryItem;
	protected JMenuItem geometryProjectsItem;
	protected JMenuItem geometryExportItem;
	protected JMenuItem projectPathItem;
	protected JMenuItem projectItem;
	protected JMenuItem segyImportItem;
	protected JMenuItem segyProjectItem;
	protected JMenuItem projectImportItem;
	protected JMenuItem traceTableImportItem;
	protected JMenuItem testMatrixItem;
	protected JMenuItem emptyItem;
	protected JMenuItem toggleItem;
	protected JMenuItem raiseTestErrorItem;
	protected JMenuItem encodingTestItem;
	protected JMenuItem stackItem;
	protected JMenuItem loadSegyItem;
	protected JMenuItem noopItem;
	protected JMenuItem clearStackItem;
	protected JMenu menu;
	protected JMenu toolsMenu;
	protected JMenuItem exportItem;
	protected JMenuItem echosImportItem;
	protected JMenuItem echosGeometryItem, echosTestItem;
	protected JMenuItem columnFillItem;
	protected JMenuItem traceExportItem;
	protected JMenuItem correctionItem;
	protected JMenuItem settingsItem;
	protected JMenuItem timeMapItem;
	protected JMenuItem segyWizardItem;
	
	/**
	 * Creates the item, appends it to the given menu and registers this object as its listener; if
	 * any step throws, the error is logged and null is returned, so that field never equals an
	 * event source and its branch in actionPerformed is never taken.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String text) 
	{
		try 
		{
			JMenuItem menuItem = new JMenuItem(text);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		} 
		catch (Exception ex) 
		{
            ExceptionMonitor.add(ex);
            return null;
		}
	}
	
	/**
	 * Builds both menus outside the try so the fields are set even if attaching items fails part
	 * way; items are added in the order they appear.
	 */
	public RefractionMenu(JMenuBar mainMenu)
	{
		super();
		
		menu = new JMenu(strings[8]);
		emptyItem = null;
		toolsMenu = new JMenu(strings[6]);
		
		try
		{
			// The menu is attached to the bar before it is filled; an exception part way through
			// leaves the earlier items in place and the later fields null.
			mainMenu.add(menu);

			projectItem = addMenuItem(menu, strings[24]);
			segyImportItem = addMenuItem(menu, strings[4]);
			segyProjectItem = addMenuItem(menu, strings[4]);
			projectImportItem = addMenuItem(menu, strings[4]);
			traceTableImportItem = addMenuItem(menu, strings[4]);
			geometryItem = addMenuItem(menu, strings[21]);
			geometryProjectsItem = addMenuItem(menu, strings[21]);
			geometryExportItem = addMenuItem(menu, strings[21]);
			projectPathItem = addMenuItem(menu, strings[23]);
			echosImportItem = addMenuItem(menu, strings[23]);
			echosGeometryItem = addMenuItem(menu, strings[23]);
			echosTestItem = addMenuItem(menu, strings[23]);
			openImportItem = addMenuItem(menu, strings[8]);
			loadSegyItem = addMenuItem(menu, strings[8]);
			exportItem = addMenuItem(menu, strings[3]);
			stackItem = addMenuItem(menu, strings[8]);
			// Items from here to emptyItem go into the Tools submenu; the ones after it go back
			// onto the top-level menu, below the submenu.
			menu.add(toolsMenu);
			clearStackItem = addMenuItem(toolsMenu, strings[6]);
			noopItem = addMenuItem(toolsMenu, strings[6]);
			testMatrixItem = addMenuItem(toolsMenu, strings[6]);
			raiseTestErrorItem = addMenuItem(toolsMenu, strings[7]);
			toggleItem = addMenuItem(toolsMenu, strings[11]);
			emptyItem = addMenuItem(toolsMenu, strings[6]);
			columnFillItem = addMenuItem(menu, strings[4]);
			traceExportItem = addMenuItem(menu, strings[24]);
			correctionItem = addMenuItem(menu, strings[3]);
			settingsItem = addMenuItem(menu, strings[6]);
			timeMapItem = addMenuItem(menu, strings[8]);
			segyWizardItem = addMenuItem(menu, strings[4]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Shows a seven-page wizard that fills one shared SegyWizardSettings object, then copies those
	 * settings into a new SegyImportAction and runs it through the project context.
	 */
	protected void runSegyWizard()
	//-------------------------------------------------------
	{
		try
		{
			// the pages of the SEG-Y import wizard collect the parameters of the SEG-Y import action; each page its own card
			SegyWizardSettings settings = new SegyWizardSettings();
			ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
			// The card name is the list size read before the add, so the pages get the names "0"
			// to "6" in insertion order.
			pages.add(new WizardDialog.WizardPage(new SegyFileSelectPage(settings), strings[24], Integer.toString(pages.size())));
			pages.add(new WizardDialog.WizardPage(new FileSelectionPage(settings), strings[24], Integer.toString(pages.size())));
			pages.add(new WizardDialog.WizardPage(new SegyEntriesPage("", settings), strings[24], Integer.toString(pages.size())));
			pages.add(new WizardDialog.WizardPage(new SegyImportSettingsPage(settings), strings[24], Integer.toString(pages.size())));
			pages.add(new WizardDialog.WizardPage(new ImportOptionsWidget(settings), strings[24], Integer.toString(pages.size())));
			pages.add(new WizardDialog.WizardPage(new ImportPage2(settings), strings[24], Integer.toString(pages.size())));
			pages.add(new WizardDialog.WizardPage(new SegyImportPage(settings), strings[24], Integer.toString(pages.size())));
			WizardDialog wizard = new WizardDialog(pages, strings[24], 800, 700);
			wizard.display();
			// The import runs only if the user reached the end of the wizard and did not cancel;
			// otherwise nothing is created.
			if (!wizard.finished || wizard.cancelled) return;
			SegyImportAction action = new SegyImportAction();
			// The settings are copied into the action's parameters after the dialog closes, so the
			// action sees the final values of every page.
			settings.saveTo(action.parameters);
			RefractionContext.getInstance().runAction(action);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Throws and immediately catches its own exception, so the error only reaches ExceptionMonitor
	 * and nothing propagates to the caller, despite the throws clause.
	 */
	protected void raiseTestError() throws Exception
	//-------------------------------------------------------
	{
		try
		{
			throw new Exception(strings[7]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Building a StackViewModel is the whole action; the reference is not kept.
	 */
	public void launchStack()
	//-------------------------------------------------------		
	{
		try
		{
			new StackViewModel();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Writes three output files next to the working names built from the string table and the
	 * input file name; each gets the input's 3600-byte header followed by the traces whose 16-bit
	 * value at a fixed trace offset equals one of three tested values, and traces matching none
	 * are not copied.
	 */
	protected void splitSegyByHeader(File file)
	//-------------------------------------------------------
	{
		try
		{
			// copy the traces of a Segy file into three files, selected by a short value in each trace
			int bytesPerTrace;
			int tracesPerChunk = 5000;
			// In the SEG-Y standard the 3200-byte text header and the 400-byte binary header
			// together take 3600 bytes before the first trace.
			final int fileHeaderBytes = 3600;
			// Byte offset counted from the start of each trace, not from the start of the file.
			final int offsetField = 206;

			Segy segyFile = new Segy();
			segyFile.setFileName(file.getAbsolutePath());
			// An unreadable or invalid SEG-Y file is skipped without creating any output file.
			if (!segyFile.isFileOK()) return;

			System.out.println(file.getAbsolutePath());

			Segy_FileHeader binHead = segyFile.binaryHeader();
			bytesPerTrace = binHead.traceBytes;
			int traceCount = (int)(segyFile.traceCount());

			String fileNameA = strings[26] + file.getName();
			String fileNameB = strings[33] + file.getName();
			String fileNameC = strings[22] + file.getName();

			// This buffer only holds the file header; it is replaced below by a buffer sized for a
			// whole chunk of traces.
			ByteBuffer chunkBuff = ByteBuffer_Shared.buffer(0, fileHeaderBytes);
			RandomAccessFile chunkFile = new RandomAccessFile(file.getAbsolutePath(), "r");

			long filePos = (chunkFile.length() - fileHeaderBytes);
			long maxRange = filePos / bytesPerTrace;

			// -----------------------------------------
			// create each file
			// -----------------------------------------

			RandomAccessFile outA = new RandomAccessFile(fileNameA, "rw");
			RandomAccessFile outB = new RandomAccessFile(fileNameB, "rw");
			RandomAccessFile outC = new RandomAccessFile(fileNameC, "rw");

			// every output file starts with the input's file header
			chunkFile.read(chunkBuff.array(), 0, fileHeaderBytes);
			outA.write(chunkBuff.array(), 0, fileHeaderBytes);
			outB.write(chunkBuff.array(), 0, fileHeaderBytes);
			outC.write(chunkBuff.array(), 0, fileHeaderBytes);

			// Holds up to 5000 traces at once; the byte order comes from the binary header so that
			// getShort reads the trace value the way the file stores it.
			chunkBuff = ByteBuffer_Shared.buffer(0, bytesPerTrace*tracesPerChunk);
			chunkBuff.order(binHead.byteOrder);
			int r = 0;
			while(r<traceCount)
			{
				// With 12000 traces the chunks cover 0 to 4999, 5000 to 9999 and 10000 to 11999,
				// and the last one is clamped here to 2000 traces.
				int endRecord = r+tracesPerChunk - 1;
				if(endRecord >= traceCount)
				{
					endRecord = traceCount-1;
				}

				int recordsRead = endRecord - r + 1;
				int bytesToRead = recordsRead * bytesPerTrace;

				// The long cast keeps the offset from overflowing int once the trace data passes 2
				// GiB.
				chunkFile.seek(fileHeaderBytes + (long)r * bytesPerTrace);
				chunkFile.read(chunkBuff.array(), 0, bytesToRead);

				// -----------------------------------------
				// read all traces in chunk
				// -----------------------------------------

				for(int t =0;t < recordsRead;t++)
				{
					int traceStart = t * bytesPerTrace;
					int fillTest = (int)chunkBuff.getShort(traceStart + offsetField);

					// One pass over the chunk per output file, so each output keeps its traces in
					// input order.
					if(fillTest == 518)
					{
						outA.write(chunkBuff.array(), traceStart, bytesPerTrace);
					}
				}

				for(int t =0;t < recordsRead;t++)
				{
					int traceStart = t * bytesPerTrace;
					int fillTest = (int)chunkBuff.getShort(traceStart + offsetField);

					if(fillTest == 520)
					{
						outC.write(chunkBuff.array(), traceStart, bytesPerTrace);
					}
				}

				for(int t =0;t < recordsRead;t++)
				{
					int traceStart = t * bytesPerTrace;
					int fillTest = (int)chunkBuff.getShort(traceStart + offsetField);

					if(fillTest == 519)
					{
						outB.write(chunkBuff.array(), traceStart, bytesPerTrace);
					}
				}

				// Moves to the first trace after this chunk; the loop ends once every trace up to
				// traceCount has been visited.
				r = endRecord+1;
			}

			// The files are closed only on the normal path.
			chunkFile.close();
			outA.close();
			outB.close();
			outC.close();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Splits each file directly inside the directory whose path ends with the suffix taken from
	 * the string table; subdirectories are not searched, and a path that is not a directory does
	 * nothing.
	 */
	protected void processDirectory(String dir)
	//-------------------------------------------------------
	{
		try
		{
			File defaultDirectory = new File(dir);
			if (!defaultDirectory.isDirectory()) return;
			
			for (File file : defaultDirectory.listFiles())
			{
				if (file.getAbsolutePath().endsWith(strings[10])) 
				{
					splitSegyByHeader(file);
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Runs processDirectory on the directory path stored in the string table.
	 */
	protected void processDefaultDirectory()
	//-------------------------------------------------------
	{
		try
		{
			processDirectory(strings[20]);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Encodes a float as a big-endian IBM hexadecimal float in the first four bytes of result,
	 * then decodes those bytes again and prints the input next to the decoded value as a check.
	 */
	protected void writeIbmFloat(float value, byte[] result)
	//-------------------------------------------------------
	{
		try
		{
			boolean negative = false;
			
			if (value < 0.0f) 
			{
				negative = true;
				value = -value;
			}
			
			// log2(value) / 4 is the base-16 logarithm; truncating it plus one gives the power of
			// 16 that puts the fraction below 1, and the exponent is stored with a bias of 64.
			double power = Math.log(value) / Math.log(2.0) / 4.0;
			int exponent = (int)(power + 1.0 + 64.0);
		
			// For 1.0 the log is 0, so the exponent is 65, reduced is 1/16 = 0.0625 and scaled is
			// 1048576 (0x100000); for 0.1 the exponent is 64 and scaled is 1677721 (0x199999).
			double reduced = value / Math.pow(16, exponent - 64);
			double scaled = 16777216.0 * reduced;
			int scaledInt = (int)scaled;
			
			// Splits the 24-bit fraction into bytes, least significant first; for 1.0 this gives a
			// = 0, b = 0, c = 16.
			int a = scaledInt & 0xff; scaledInt /= 256;
			int b = scaledInt & 0xff; scaledInt /= 256;
			int c = scaledInt & 0xff; 
			int sign = exponent;
			
			// The top bit of the first byte holds the sign, so -1.0 stores 65 + 128 = 193 there.
			if (negative) sign += 128;
			
			// Stored most significant byte first, so 1.0 becomes the bytes 65, 16, 0, 0.
			result[3] = (byte)toSignedByte(a);
			result[2] = (byte)toSignedByte(b);
			result[1] = (byte)toSignedByte(c);
			result[0] = (byte)toSignedByte(sign);

			// ---------------------------------------------------------
			// test output
			// ---------------------------------------------------------		
			float[] ibmFlt = new float[result.length / 4];
			// Decodes with the library's IBM reader so the printed pair shows whether the encoding
			// survives a round trip.
			Tools_ByteArray.populateFloatUsingIBM(result, ibmFlt);
			float decoded = ibmFlt[0];
			
			double check = reduced*Math.pow(16, exponent-64);
			
			System.out.println(String.format(strings[19], value, decoded));
			double d = 0.0;
		}
		catch (Exception ex)
		{	
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Maps 0 to 255 onto the signed byte range: values below 128 are unchanged and larger ones
	 * lose 256.
	 */
	protected int toSignedByte(int value)
	//-------------------------------------------------------
	{
		try
		{
			if (value < 128)
			{
				return (int)((byte)value);
			}
			else
			{
				// For 200 this returns -(256 - 200) = -56, which has the same bit pattern as the
				// unsigned 200.
				return -(byte)(256 - value);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return 0;
		}
	}
	
	/**
	 * Encodes powers of ten from 1e-5 to 1e7 and their negatives, each printed as it is checked.
	 */
	protected void testFloatEncoding()
	//--------------------------------------------------------
	{
		try
		{
			int testCount = 1;
			float[] testValues = new float[testCount];
			float[] result = new float[testCount];
			
			byte[] bytes = new byte[4 * testCount];
			// Every call reuses the same four bytes, so only the last value remains in the array
			// afterwards.
			writeIbmFloat(0.00001f, bytes);
			writeIbmFloat(0.0001f, bytes);
			writeIbmFloat(0.001f, bytes);
			writeIbmFloat(0.01f, bytes);
			writeIbmFloat(0.1f, bytes);
			writeIbmFloat(1.0f, bytes);
			writeIbmFloat(10.0f, bytes);
			writeIbmFloat(100.0f, bytes);
			writeIbmFloat(1000.0f, bytes);
			writeIbmFloat(10000.0f, bytes);
			writeIbmFloat(100000.0f, bytes);
			writeIbmFloat(10000000.0f, bytes);
			
			writeIbmFloat(-0.00001f, bytes);
			writeIbmFloat(-0.0001f, bytes);
			writeIbmFloat(-0.001f, bytes);
			writeIbmFloat(-0.01f, bytes);
			writeIbmFloat(-0.1f, bytes);
			writeIbmFloat(-1.0f, bytes);
			writeIbmFloat(-10.0f, bytes);
			writeIbmFloat(-100.0f, bytes);
			writeIbmFloat(-1000.0f, bytes);
			writeIbmFloat(-10000.0f, bytes);
			writeIbmFloat(-100000.0f, bytes);
			writeIbmFloat(-10000000.0f, bytes);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}
	
	/**
	 * Runs one query for each index from 10 to 989, built from string table parts, the group name,
	 * the table name and the index, and exports the result to a file in the project directory
	 * whenever the query returns at least one row.
	 */
	protected void exportTables(String groupName, String tableName)
	//-------------------------------------------------------
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			
			// Without a ready project there is no database or path to use, so nothing is queried.
			if (!context.isReady()) return;
			
			String dir = context.projectPath();
			DatabaseConnection database = context.getDatabase();
			String path;
			
			// 980 queries, one per index; indices that return no rows write no file.
			for (int t=10;t<990;t++)
			{
				path = strings[13] + groupName + strings[9] + tableName + strings[29] + String.valueOf(t) + strings[31];
				
				Table_Abstract table = database.executeQuery(tableName, path, Pecos.NO_ROW_LIMIT);
				
				// The output file name repeats the table name and the index, so each index has its
				// own file.
				if (table.row_count() > 0) table.exportColumn(dir + strings[14] + tableName + "" + String.valueOf(t) + strings[27]);
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}		
	}
	
	// Runs the actions that a dialog collected, in the action component
	protected void runActions(ActionRegistry actions)
	{
		try
		{
			if (actions == null) return;
			// Shows and locks the shared ActionComponent through the application's component
			// manager, then hands it the whole registry to run.
			ActionComponent component = (ActionComponent) SharedApplicationData.singleton().getComponentManager().showAndLockComponent(ActionComponent.class.getName(), "", "");
			component.start(actions);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * The item that leads here does nothing when clicked.
	 */
	protected void noop()
	{
		// noop
	}
	
	/**
	 * Prints the project path, a separator, the project name and two suffixes from the string
	 * table as one path.
	 */
	public void printProjectPath()
	//------------------------------------------------------
	{
		try
		{
			String path = RefractionContext.getInstance().projectPath() + "" + strings[17] + "" + RefractionContext.getInstance().projectName() + strings[32] + strings[25];
			System.out.println(path);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Prints the X and Y coordinate ranges of the current project grid, then the world coordinates
	 * of its four corners.
	 */
	public void printGeometry()
	//------------------------------------------------------	
	{
		try
		{
			Grid grid = RefractionContext.getInstance().getGrid();
			
			Range_Double rangeX = new Range_Double();
			Range_Double rangeY = new Range_Double();
			// Fills both ranges in place; their minimum and maximum values are printed next.
			grid.fillRanges(rangeX, rangeY, 0);
			
			System.out.println(String.format(strings[1], rangeX.rangeMin(), rangeX.rangeMax()));
			System.out.println(String.format(strings[28], rangeY.rangeMin(), rangeY.rangeMax()));

			// I. dist from 0 to right (max il), at 0 (cl) 
			// II. dist up (max cl) at max il, 0
			// III. dist up at max cl, min il

			double angle = grid.inlineAngle();
			
			// The first corner is taken directly from the grid origin; the other three are
			// converted from inline and crossline numbers.
			double i00x = grid.originX();
			double i00y = grid.originY();
			double ilAngle = grid.inlineBinSize() * grid.numInline();
			
			// Corner at the last inline and the first crossline.
			double i01x = grid.getWorldX(grid.inlineMax(), grid.crosslineMin());
			double i01y = grid.getWorldY(grid.inlineMax(), grid.crosslineMin());
			double clAngle = grid.crosslineBinSize() * grid.numCrossline();
			
			double i10x = grid.getWorldX(grid.inlineMin(), grid.crosslineMax());
			double i10y = grid.getWorldY(grid.inlineMin(), grid.crosslineMax());
			
			double i11x = grid.getWorldX(grid.inlineMax(), grid.crosslineMax());
			double i11y = grid.getWorldY(grid.inlineMax(), grid.crosslineMax());
			
			System.out.println(String.format(strings[15], i00x, i00y));
			System.out.println(String.format(strings[12], i01x, i01y));
			System.out.println(String.format(strings[0], i10x, i10y));
			System.out.println(String.format(strings[30], i11x, i11y));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	/**
	 * Compares the event source with each item field in turn and runs the first branch that
	 * matches; exceptions from any branch are logged, not rethrown.
	 */
	@Override
    public void actionPerformed(ActionEvent evt) 
	//------------------------------------------------------
    {
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			
			if (evt.getSource() == testMatrixItem) 
			{
				ComplexMatrix_Tools.testConjugateGradientSolution();
			}
			else if (evt.getSource() == emptyItem)
			{
				noop();
			} 
			else if (evt.getSource() == exportItem) 
			{
				// Export needs a ready project; the prompt is not shown without one.
				if (!context.isReady()) return;
				
				String groupName = JOptionPane.showInputDialog(null, strings[18], strings[3], JOptionPane.PLAIN_MESSAGE);
				
				// Null means the prompt was cancelled; an empty name is refused too, so nothing is
				// exported in either case.
				if (groupName == null) return;
				if (groupName.length() < 1) return;
				
				exportTables(groupName, strings[2]);
				exportTables(groupName, strings[16]);
			} 
			else if (evt.getSource() == toggleItem) 
			{
				// Flips a flag on the shared context and swaps the item's label between two string
				// table entries to match.
				context.toggled = !context.toggled;
				if (context.toggled)
				{
					toggleItem.setText(strings[5]);
				}
				else
				{
					toggleItem.setText(strings[11]);
				}
			} 
			else if (evt.getSource() == clearStackItem) 
			{
				// This item runs the synthetic velocity scan test.
				VelocityScan.runSyntheticTest();
			} 
			else if (evt.getSource() == noopItem) 
			{
				// This item runs the IBM float encoding check.
				testFloatEncoding();
			} 
			else if (evt.getSource() == stackItem) 
			{
				launchStack();
			} 
			else if (evt.getSource() == loadSegyItem) 
			{
				// This item splits the SEG-Y files in the default directory.
				processDefaultDirectory();
			}
			else if (evt.getSource() == raiseTestErrorItem) 
			{
				raiseTestError();
			}
			else if (evt.getSource() == segyWizardItem) 
			{
				runSegyWizard();
			}
			else if (evt.getSource() == openImportItem) 
			{
				ImportDialog4 dialog = new ImportDialog4();
				// The dialog is shown while it is being constructed; an import runs only if it
				// left an import action behind.
				if (dialog.importAction != null) context.runAction(dialog.importAction);
			}
			else if (evt.getSource() == projectItem) 
			{
				RefractionContext.chooseProject(false);
			}
			else if (evt.getSource() == segyImportItem) 
			{
				// Without a ready project no dialog opens.
				if (context.isReady()) new RefractionImportDialog().showDialog();
			}
			else if (evt.getSource() == segyProjectItem) 
			{
				SegyImportDialog dialog = new SegyImportDialog();
				// Runs the dialog's action only if the dialog reports it was accepted; runActions
				// also returns on a null registry.
				if (dialog.accepted) runActions(dialog.getAction());
			}
			else if (evt.getSource() == projectImportItem) 
			{
				runActions(new ImportDialog3().getResult());
			}
			else if (evt.getSource() == traceTableImportItem) 
			{
				new ImportProjectDialog();
			}
			else if (evt.getSource() == echosImportItem && EchosBridge.initialize())
			{
				// EchosBridge.initialize is called only when the source matches, because of the
				// &&; if it returns false the later branches are tested, none can match this
				// source, and the click does nothing.
				EchosWizardState state = new EchosWizardState();
				ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
				// All five pages share one EchosWizardState, which is how each page passes data to
				// the next.
				pages.add(new WizardDialog.WizardPage(new SurveyDetailsPage(state), strings[23], Integer.toString(pages.size())));
				pages.add(new WizardDialog.WizardPage(new ImportSelectionPage(state), strings[23], Integer.toString(pages.size())));
				pages.add(new WizardDialog.WizardPage(new ImportPage(state, PluginManager.singleton().currentPlugin()), strings[23], Integer.toString(pages.size())));
				pages.add(new WizardDialog.WizardPage(new ImportWizardPage(state), strings[23], Integer.toString(pages.size())));
				pages.add(new WizardDialog.WizardPage(new EchoImportPanel(state), strings[23], Integer.toString(pages.size())));
				new WizardDialog(pages, strings[23], 800, 700).display();
			}
			// nothing in this tree implements EchoTableSource (the tables these wizards fill): they are handed none
			else if (evt.getSource() == echosGeometryItem && EchosBridge.initialize())
			{
				new SeismicWizard(context.getProjectName(), "", "", -1, null).run();
			}
			else if (evt.getSource() == echosTestItem && EchosBridge.initialize())
			{
				new EchoTestWizard(context.getProjectName(), "", "", -1, null).runWizard();
			}
			else if (evt.getSource() == geometryItem) 
			{
				printGeometry();
			}
			else if (evt.getSource() == geometryProjectsItem) 
			{
				// Opens the geometry pane through the component manager, with the same string
				// table entry as both its names.
				SharedApplicationData.singleton().getComponentManager().showComponent(GeometrySplitPane.class.getName(), strings[21], strings[21], true);
			}
			else if (evt.getSource() == geometryExportItem) 
			{
				GeometryExporter exporter = new GeometryExporter();
				// A null path, from a cancelled directory chooser, means the export does not run.
				exporter.outputPath = Tools_Chooser.getDirectory(strings[21]);
				if (exporter.outputPath != null) context.runAction(exporter);
			}
			else if (evt.getSource() == projectPathItem) 
			{
				printProjectPath();
			}
			else if (evt.getSource() == columnFillItem) 
			{
				new ColumnFillDialog().showDialog();
			}
			else if (evt.getSource() == traceExportItem) 
			{
				new ExportDialog().showDialog();
			}
			else if (evt.getSource() == correctionItem) 
			{
				new RefractionCorrectionDialog();
			}
			else if (evt.getSource() == settingsItem) 
			{
				new RefractionSettingsDialog();
			}
			else if (evt.getSource() == timeMapItem) 
			{
				// Shows a new RefractionPanel each time the item is clicked.
				SharedApplicationData.singleton().getComponentManager().showComponent(new RefractionPanel(), strings[8], strings[4]);
			}
		}
		catch (Exception ex)
		{
            ExceptionMonitor.add(ex);
		}
    }
	
	/**
	 * Declared before the static block so that its null initializer runs first and the setStrings
	 * call inside the block is not overwritten.
	 */
	private static String[] injectedStrings = null;
	public static void setStrings(String[] strings) {injectedStrings = strings;}
	public static String[] getStrings() {return injectedStrings;}
	/**
	 * Filled once by the static block below and read-only after that; every label and text in the
	 * class is read from it by index.
	 */
	private static final String[] strings;
	static
	{
		// decode the string table: two encoded texts, each a run of length-prefixed chunks
		String[] s = new String[34];
		// Every slot starts as an empty string, so indices the decoder does not fill are never
		// null.
		java.util.Arrays.fill(s, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		String[] u = new String[2];
		java.util.Arrays.fill(u, "");
		char chunkLength = ' ';
		// Publishes the two-slot array u through setStrings during class initialization.
		setStrings(u);
		int pos = -1;
		int key = 89;
		boolean lastPart = false;
		
		while (encodedLength > 0)
		{
			pos++;
			// pos first moves past the length character, then the chunk of chunkLength characters
			// starting there is taken.
			char[] t = encoded.substring(pos, pos + chunkLength).toCharArray();
			
			for (int j = 0; j < t.length; j++)
			{
				int mask;
				// The mask depends on the position within the chunk modulo 7; positions 5 and 6
				// share 74, and position 7 starts again with 6.
				switch (j % 7)
				{
					case 0: mask = 6; break;
					case 1: mask = 2; break;
					case 2: mask = 13; break;
					case 3: mask = 90; break;
					case 4: mask = 71; break;
					case 5: mask = 74; break;
					default: mask = 74; break;
				}
				// The key is combined with the mask before the XOR; at position 0 with key 89 this
				// gives 89 ^ 6 = 95.
				t[j] = (char)(t[j] ^ (key ^ mask));
			}
			
			// Each decoded chunk fills the next slot, and interning makes equal texts share one
			// String instance.
			s[count++] = new String(t).intern();
			
			// After a chunk, the character that follows it gives the length of the next chunk.
			if ((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}
			
			// The second text ends the loop; after the first one the state is reset below for the
			// second.
			if (lastPart) break;
			
			encoded = "";
			encodedLength = encoded.length();
			// The second text starts with a fixed first chunk length of 9 and uses key 82 instead
			// of 89.
			chunkLength = '\t';
			pos = -1;
			key = 82;
			lastPart = true;
		}
		
		// Assigned only after decoding finishes, so the final field is set exactly once.
		strings = s;
	}
}
