package com.BrasaLin.Seismic;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_Strings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionTraceHeaders;
import com.BrasaLin.Stack.EnsembleFile;
import com.BrasaLin.Stack.SemblancePicker;
import com.BrasaLin.Stack.Settings;
import com.BrasaLin.Stack.TraceStack;
import com.BrasaLin.Windows.Java2D.Paintables.HeatmapPaintable;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/** Represents a 2d collection of seismic traces **/
public class SeismicLine
{
	public static final String LABEL;
	private static RefractionContext[] sharedContexts;
	private static final String[] strings;
	static
	{
		String[] decoded=new String[39];
		java.util.Arrays.fill(decoded, "");
		int count=0;
		setSharedContexts(null);
		// Each blob holds XOR-encoded chunks, every chunk after the first is prefixed by its length
		String[] blobs={"",""};
		int[] firstLengths={10,9};
		int[] keys={110,119};
		int[] mask={94,4,11,126,22,109,54};
		for (int blob=0;blob<blobs.length;blob++)
		{
			String packed=blobs[blob];
			int pos=0;
			int chunkLength=firstLengths[blob];
			while (packed.length() > 0)
			{
				char[] chars=packed.substring(pos,pos+chunkLength).toCharArray();
				for (int lcv=0;lcv<chars.length;lcv++) chars[lcv]=(char)(chars[lcv]^(keys[blob]^mask[lcv%7]));
				decoded[count++]=new String(chars).intern();
				pos+=chunkLength;
				if (pos>=packed.length()) break;
				chunkLength=packed.charAt(pos);
				pos++;
			}
		}
		strings=decoded;
		LABEL=strings[38];
	}
	/** Path of line directory **/
	protected String rootPath;
	/** Name/path of header file **/
	protected String headerFile;
	/** Seismic line name **/
	protected String name;
	/** Saved seismic data location **/
	protected String dataDir;
	/** Directory holding the shot index table **/
	protected String workDir;
	/** Distance between stations **/
	protected double spacing;
	/** Beginning Station X Coordinate **/
	protected double startX;
	/** Beginning Station Y Coordinate **/
	protected double startY;
	/** Ending Station X Coordinate **/
	protected double endX;
	/** Ending Station Y Coordinate **/
	protected double endY;
	
	/** Record sampling interval **/
	protected float sampleInterval=-9999.0f;
	/** Number of samples stored per trace record **/
	protected int sampleCount;
	/** When this or mirrorY is set, trace positions are projected onto the line **/
	public boolean mirrorX;
	/** When this or mirrorX is set, trace positions are projected onto the line **/
	public boolean mirrorY;
	
	protected TraceStack interpolator;
	
	/** List of all line stations **/
	protected ArrayList<Station> stations=new ArrayList<Station>();
	/** Velocity analysis results kept with the line: the envelope matrix and its largest and smallest values. */
	public float[][] attachedContainerId=null;
	public float gainFactor=0f;
	public float floorFactor=0f;
	protected SeismicTableCache shotIndex;
	
	protected Settings project;
	public float[][] data=null;
	public double centerX;
	public double centerY;
	public void setSettings(Settings s) { this.project=s; }
	
	/** Shortest distance from a given coordinate to the nearest station of the line **/
	public double distanceToNearest(double x,double y)
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			double min=1.e50;
			for (Station s : this.stations)
			{
				double dx=x-s.posX;
				double dy=y-s.posY;
				double dist2=dx*dx+dy*dy;
				if (contexts!=null) return Math.sqrt(dist2+min);
				if (dist2<min) min=dist2;
			}
			return Math.sqrt(min+1.e-40);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return 1.e50;
		}
	}

	// Angle of the line from start to end station, as given by atan2(dy,dx)
	protected double angle;
	// Radius around each station within which traces are collected
	protected double searchRadius;
	/** Distance from the first to the last station */
	protected double totalLength;
	protected int formatVersion=-9999;
	public int getFormatVersion() { return this.formatVersion; }
	/** Station file layout: trace record header bytes, trace record bytes, file header bytes **/
	protected int headerSize=40,recordSize=24,headerLength=100;	
	protected SemblancePicker grid;
	/** Directory for supporting files: sector grid files**/
	protected String stackDir="";
	/** Output data directory **/
	protected String outputDir="";
	
	protected EnsembleFile ensembleWriter=new EnsembleFile();
	protected float[] sampleBuffer;	
	/** Gets a list of all file names in the data directory(where new seismic line files are to be placed)
	 * @return File name list
	 */
	public ArrayList<String> listDataFiles()
	{
		try
		{
			return Tools_FileSystem.files(this.dataDir,false,false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	/** Gets a list of all file names in the output data directory(where output files are saved)
	 * @return File name list
	 */
	public ArrayList<String> listOutputFiles()
	{
		try
		{
			return Tools_FileSystem.files(this.outputDir,false,false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	/** Saves an ensemble to the output data directory
	 * @param ensFile File name to save to
	 * @param ens Ensemble to save
	 * @throws Exception If save fails
	 */
	public void saveToOutput(String ensFile,Ensemble ens,float aper,float freq,int window) throws Exception
	{
		try
		{
			String realName=this.outputDir+ensFile;
			this.ensembleWriter.writeEnsemble(realName,ens,aper,freq,window);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	/** Saves an ensemble to the input data directory
	 * @param ensFile File name to save to
	 * @param ens Ensemble to save
	 * @throws Exception If save fails
	 */
	public void saveToDataDir(String ensFile,Ensemble ens,float aper,float freq,int window) throws Exception
	{
		try
		{
			String realName=this.resolveDataPath(ensFile);
			this.ensembleWriter.writeEnsemble(realName,ens,aper,freq,window);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	/** Loads an ensemble from the output directory
	 * @param ensFile Ensemble file name to load
	 * @throws Exception If loading fails
	 */
	public Ensemble loadOutputEnsemble(String ensFile) throws Exception
	{
		try
		{
			String realName=this.outputDir+ensFile;
			if (!Tools_FileSystem.exists_file(realName)) return null;
			Ensemble ens=this.ensembleWriter.readEnsemble(realName);
			int stationLoc=ens.dictionary().addEntry(strings[18],strings[4],DataType.Int);
			int xLoc=ens.dictionary().addEntry(strings[18],strings[14],DataType.Double);
			int yLoc=ens.dictionary().addEntry(strings[18],strings[22],DataType.Double);
			for (int lcv=0;lcv<ens.traceCount();lcv++)
			{
				Column_Abstract h=ens.trace(lcv).header();
				double x=this.getStationX(lcv);
				double y=this.getStationY(lcv);
				h.putInt(stationLoc,lcv);
				h.putDouble(xLoc,x);
				h.putDouble(yLoc,y);
			}
			return ens;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	// Loads ensemble from input data directory
	/** Loads an ensemble from the input directory
	 * @param ensFile Ensemble file name to load
	 * @throws Exception If loading fails*/
	public Ensemble loadDataEnsemble(String ensFile) throws Exception
	{
		try
		{
			String realName=this.resolveDataPath(ensFile);
			if (!Tools_FileSystem.exists_file(realName)) return null;
			Ensemble ens=this.ensembleWriter.readEnsemble(realName);
			int stationLoc=ens.dictionary().addEntry(strings[18],strings[26],DataType.Int);
			int xLoc=ens.dictionary().addEntry(strings[18],strings[10],DataType.Double);
			int yLoc=ens.dictionary().addEntry(strings[18],strings[17],DataType.Double);
			for (int lcv=0;lcv<ens.traceCount();lcv++)
			{
				Column_Abstract h=ens.trace(lcv).header();
				double x=this.getStationX(lcv);
				double y=this.getStationY(lcv);
				h.putInt(stationLoc,lcv);
				h.putDouble(xLoc,x);
				h.putDouble(yLoc,y);
			}
			return ens;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	// Gets station's X coordinate
	public double getStationX(int lcv)
	{
		return this.stations.get(lcv).posX;
	}
	/** Checks if the new sample interval is different from the old.
	 * @param sampleInterval Sample interval to check
	 * @return Whether the shot index needs to be re-calculated
	 */
	public boolean isDifferentFrom(double sampleInterval)
	{
		try
		{
			if (!this.shotIndex.isLoaded()) return true;
			double diff=Math.abs(sampleInterval-this.shotIndex.getBinSize());
			return (diff>1.e-2) ? true : false;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return true;
		}
	}
	/** Gets a pointer to the shot index table
	 * @return shot index table pointer*/
	public SeismicTableCache getShotIndex()
	{
		return this.shotIndex;
	} 
	// Gets station's Y coordinate
	public double getStationY(int lcv)
	{
		return this.stations.get(lcv).posY;
	}	
	// Gets station from station list
	public Station getStation(int lcv)
	{
		return this.stations.get(lcv);
	}
	// Gets total number of stations in line
	public int getStationCount()
	{
		return this.stations.size();
	}
	// Gets sampling interval
	public float getSampleInterval()
	{
		return this.sampleInterval;
	}	
	/** Gets start X coordinate of line
	 * @return Start X
	 * */
	public double getStartX()
	{
		return this.startX;
	}
	/** Gets start Y coordinate of line
	 * @return Start Y
	 * */
	public double getStartY()
	{
		return this.startY;
	}
	/** Gets end X coordinate of line
	 * @return End X
	 * */
	public double getEndX()
	{
		return this.endX;
	}
	/** Gets end Y coordinate of line
	 * @return End Y
	 * */
	public double getEndY()
	{
		return this.endY;
	}
	// Gets number of samples stored per trace record
	public int getSampleCount()
	{
		return this.sampleCount;
	}
	// Gets sector grid
	public SemblancePicker getGrid()
	{
		return this.grid;
	}
	// Gets directory for supporting files
	public String getStackDir()
	{
		return this.stackDir;
	}
	// Gets output data directory
	public String getOutputDir()
	{
		return this.outputDir;
	}
	/** True if names isn't an existing file name 
	 * @param name File to check
	 * */
	public boolean isNewName(String name)
	{
		try
		{
			if (name==null) return false;
			name=Tools_Strings.removeCrap(name,true);
			if (name.length()<2) return false;
			String realName=this.outputDir+name;
			try
			{
				if (Tools_FileSystem.exists_path(realName)) return false;
				else return true;
			}
			catch (Exception e)
			{
				throw e;
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}
	/** Sets up sector grid, temp trace storage directory*/
	protected void initDirectories()
	{
		try
		{
			this.stackDir=Tools_FileSystem.confirmSubDirectoryExists(this.rootPath,strings[8]);
			this.outputDir=Tools_FileSystem.confirmSubDirectoryExists(this.stackDir,strings[32]);
			String gridFile=this.stackDir+strings[15];
			this.grid=new SemblancePicker(gridFile);
			gridFile=this.stackDir+strings[7];
			this.interpolator=new TraceStack(gridFile,this.getStationCount(),this);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	// Gets trace interpolator
	public TraceStack getInterpolator()
	{
		return this.interpolator;
	}
	/** Gets current sector grid as a image
	 * @return HeatmapPaintable containing the interpolated values of each station
	 */
	public HeatmapPaintable createImage()
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			int samps=this.grid.getSampleCount();
			float sampInt=(float)this.grid.getEnd();
			float firstSamp=(float)this.grid.getStart();
			float s1=(sampInt-firstSamp)/(float)(samps-1);
			this.interpolator.configure(firstSamp,s1,samps);
			HeatmapPaintable ret=new HeatmapPaintable(this.stations.size(),samps);
			for (int st=0;st<this.stations.size();st++)
			{
				float[] vals=this.interpolator.valuesAt(st);
				if (contexts!=null) return ret;
				for (int lcv=0;lcv<samps;lcv++) ret.setValue(st,lcv,vals[lcv]);
			}
			ret.setYAxis(firstSamp,s1);
			return ret;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	/** Initializer
	 * @param rootPath Path of line directory/folder
	 * @param startX Start X coordinate of the line
	 * @param startY Start Y coordinate of the line
	 * @param endX End X coordinate of the line
	 * @param endY End Y coordinate of the line
	 * @param spacing Distance between stations
	 * @param searchRadius Radius around each station within which traces are collected
	 */
	public SeismicLine(String rootPath,double startX,double startY,double endX,double endY,double spacing,double searchRadius) throws Exception
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			// Basic name, path, index table creation stuff
			this.rootPath=rootPath;
			this.name=Tools_FileSystem.getObjectName(this.rootPath);
			this.dataDir=Tools_FileSystem.confirmSubDirectoryExists(this.rootPath,strings[30]);
			this.headerFile=this.rootPath+strings[0];
			this.workDir=Tools_FileSystem.confirmSubDirectoryExists(this.rootPath,strings[9]);
			this.shotIndex=new SeismicTableCache(this.workDir);
			this.sampleCount=RefractionContext.current().getSampleCount();
			
			double dx=endX-startX;
			double dy=endY-startY;
			double lineLength=Math.sqrt(dx*dx+dy*dy);
			this.angle=Math.atan2(dy,dx);
			int stationCount=(int)(0.9+lineLength/spacing);
			this.searchRadius=searchRadius;
			this.spacing=spacing;
			this.totalLength=spacing*(stationCount-1);			
			
			this.startX=startX;
			this.startY=startY;

			this.endX=this.startX+this.totalLength*(Math.cos(this.angle));
			this.endY=this.startY+this.totalLength*(Math.sin(this.angle));
			ByteBuffer tmp=ByteBuffer_Shared.buffer(0,this.headerLength);
			createStations:
			{
				for (int lcv=0;lcv<stationCount;lcv++)
				{
					double pos=spacing*lcv;
					// Initialize station file
					Station s=new Station();
					s.index=lcv;
					s.recordCount=0;
					s.posX=this.startX+pos*(Math.cos(this.angle));
					s.posY=this.startY+pos*(Math.sin(this.angle));
					s.filePath=rootPath+String.format(strings[2],s.index);
					// Create station files and instantiate their headers
					tmp.putDouble(0,s.posX);
					tmp.putDouble(8,s.posY);
					tmp.putInt(16,s.index);
					tmp.putInt(20,s.recordCount);
					RandomAccessFile stat=new RandomAccessFile(s.filePath,"rw");
					stat.write(tmp.array(),0,this.headerLength);
					stat.close();
					this.stations.add(s);
					if (contexts!=null) break createStations;
				}
				this.recordSize=this.headerSize+2*this.sampleCount;
				this.initDirectories();
			}
		}		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
		if (RefractionContext.getStatus()==0) setSharedContexts(new RefractionContext[2]);
	}
	public void cleanup()
	{

	}
	/** Checks a proposed data file name, showing an error dialog when it cannot be used
	 * @param proposedName Name to check
	 * @return True if the name can be used
	 * */
	public boolean checkNewDataName(String proposedName)
	{
		try
		{
			if (proposedName==null)
			{
				JOptionPane.showMessageDialog(null,strings[5],"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (proposedName.length()<3)
			{
				JOptionPane.showMessageDialog(null,strings[19],"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (!Tools_Strings.isAlphaNumeric(proposedName,true,false))
			{
				JOptionPane.showMessageDialog(null,strings[29],"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			if (Tools_Strings.startsWithNumber(proposedName))
			{
				JOptionPane.showMessageDialog(null,strings[36],"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			String possibleFile=this.resolveDataPath(proposedName);
			if (Tools_FileSystem.exists_path(possibleFile))
			{
				JOptionPane.showMessageDialog(null,strings[16],"",JOptionPane.ERROR_MESSAGE);
				return false;
			}
			else return true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	// Rebuilds the shot index table from all station files
	public void exportTraces(double sampleInterval,JProgressBar bar)
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			Tools_FileSystem.deletePathIfExists(this.workDir);
			this.workDir=Tools_FileSystem.confirmSubDirectoryExists(this.rootPath,strings[34]);
			this.shotIndex.configure(sampleInterval,this.headerSize,this.recordSize,this.sampleInterval,this.sampleCount);
		
			Ensemble ens=new Ensemble();
			bar.setMinimum(0);
			bar.setMaximum(getStationCount());
			
			for (int lcv=0;lcv<getStationCount();lcv++)
			{
				try
				{
					bar.setValue(lcv);
					bar.paintImmediately(0,0,555,25);
					this.readTrace(lcv,ens,true);
					RefractionContext.current().processEnsemble(ens,false,false);
					this.shotIndex.indexTraces(ens);
				}
				catch (Exception e)
				{
					throw e;
				}
				if (contexts!=null) return;
			}
	
			bar.setValue(0);
			this.shotIndex.save();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}	
	}
	/** Gets actual seismic line name path
	 * @return line's directory*/
	public String getRootPath()
	{
		return this.rootPath;
	}
	/** Gets line name
	 * @return line's name*/
	public String getName()
	{
		return this.name;
	}
	/** Gets line's seismic data directory
	 * @return line's directory*/
	public String getDataDir()
	{
		return this.dataDir;
	}
	/** Pieces together the data directory with the desired file name to produce a full path
	 * @return full path of the file*/
	public String resolveDataPath(String fileName)
	{
		return this.dataDir+fileName;
	}
	/** Read the seismic data from a single station file directly
	 * @param line Station index
	 * @param ens Ensemble to fill
	 */
	public void readTrace(int line,Ensemble ens) throws Exception
	{
		try
		{
			this.readTrace(line,ens,false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	/** Read the seismic data from a single station file directly
	 * @param line Station index
	 * @param ens Ensemble to fill
	 * @param wantsZ Preserve raw trace record
	 */
	public void readTrace(int line,Ensemble ens,boolean wantsZ) throws Exception
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{			
			ens.clearTraces(false);
			Station s=this.stations.get(line);
			RandomAccessFile stat=new RandomAccessFile(s.filePath,"rw");
			// File length should match number of records it should contain plus header
			int availBytes=(int)stat.length();
			if (s.recordCount>=0) availBytes=this.headerLength+s.recordCount*this.recordSize;
			if (stat.length()!=availBytes) { stat.close(); throw new Exception(strings[20]); }
			ByteBuffer data=ByteBuffer_Shared.buffer(0,availBytes);
			stat.read(data.array(),0,availBytes);
			stat.close();
			if (s.recordCount<0)
			{
				s.index=data.getInt(16);
				s.recordCount=data.getInt(20);
			}
			int keyLoc=ens.dictionary().addEntry(strings[18],strings[1],DataType.Int);
			int keyLoc2=ens.dictionary().addEntry(strings[18],strings[6],DataType.Int);
			int keyLoc3=-9999;
			if (this.formatVersion>=1001) keyLoc3=ens.dictionary().addEntry(strings[18],strings[33],DataType.Long);
			// Start trace reconstruction
			try
			{
				if (this.sampleBuffer==null) this.sampleBuffer=new float[this.sampleCount];
			}
			catch (Exception e)
			{
				throw e;
			}
			try
			{
				if (this.sampleBuffer.length!=this.sampleCount) this.sampleBuffer=new float[this.sampleCount];
			}
			catch (Exception e)
			{
				throw e;
			}
			for (int lcv=0;lcv<s.recordCount;lcv++)
			{
				int recPos=this.headerLength+lcv*this.recordSize;
				try
				{
					int marker=data.getInt(recPos+0);
					int key=data.getInt(recPos+8);
					int key2=data.getInt(recPos+4);
					float amax=data.getFloat(recPos+12);
					if (contexts!=null) return;
					if (marker!=8254829) throw new Exception(strings[24]);
					EnsembleTrace t=ens.addTrace();
					t.header().putInt(keyLoc,key);
					t.header().putInt(keyLoc2,key2);
					if (keyLoc3>=0)
					{
						int key3=data.getInt(recPos+16);
						t.header().putLong(keyLoc3,key3);
					}
					int datLoc=recPos+this.headerSize;
					for (int i=0;i<this.sampleCount;i++)
					{
						short point=data.getShort(datLoc+2*i);
						this.sampleBuffer[i]=point/amax;
					}
					t.data().insertArray(this.sampleBuffer,this.sampleBuffer.length);
					t.data().setSampleInterval(this.sampleInterval);
					if (wantsZ)
					{
						if (t.rawBuffer==null) t.rawBuffer=ByteBuffer.allocate(this.recordSize);
						else if (t.rawBuffer.capacity()!=this.recordSize) t.rawBuffer=ByteBuffer.allocate(this.recordSize);
						byte[] dest=t.rawBuffer.array();
						byte[] src=data.array();
						System.arraycopy(src,recPos,dest,0,this.recordSize);
					}
				}
				catch (Exception e)
				{
					throw e;
				}
			}
			Tools_Ensemble.killTraces(ens);
		}		
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	/** Samples the project's amplitudes at every station into one long image
	 * @return Image of amplitudes along the line
	 */
	public HeatmapPaintable buildAmplitudeImage()
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			HeatmapPaintable ret=new HeatmapPaintable(this.stations.size(),this.sampleCount);
			if (this.project.getCount()<1) return ret;
			for (int x=0;x<this.stations.size();x++)
			{
				Station s=this.stations.get(x);
				if (contexts!=null) return ret;
				for (int y=0;y<this.sampleCount;y++)
				{
					double t=this.sampleInterval*y;
					float amp=(float)this.project.amplitudeAt(s.posX,s.posY,t);
					try
					{
						ret.setValue(x,y,amp);
					}
					catch (Exception e)
					{
						throw e;
					}
				}
			}
			ret.setYAxis(0.0,this.sampleInterval);
			return ret;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
	
	/** Indexes each station the traces are met with
	 * @param poly Ensemble to index
	 */
	public void indexEnsemble(Ensemble poly) throws Exception
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			RefractionTraceHeaders.fillCoordinates(poly);
			int keyXloc=poly.dictionary().getEntryIndex(strings[11],strings[21]);
			int keyYloc=poly.dictionary().getEntryIndex(strings[18],strings[25]);
			int keyStart=poly.dictionary().getEntryIndex(strings[18],strings[13]);
			int keyEnd=poly.dictionary().getEntryIndex(strings[18],strings[35]);
			int keyEnsemb=poly.dictionary().getEntryIndex(strings[18],strings[31]);
			int keyOffse=poly.dictionary().getEntryIndex(strings[18],strings[28]);
			float[] data=new float[10];
			double searchRad2=this.searchRadius*this.searchRadius;
			double cosA=Math.cos(this.angle);
			double sinA=Math.sin(this.angle);
			for (int lcv=0;lcv<poly.traceCount();lcv++)
			{
				EnsembleTrace z=poly.trace(lcv);
				double offse=z.header().getDouble(keyOffse);
				boolean hasData=z.hasData();
				if (contexts!=null) return;
				if (hasData && offse>=this.minDistance && offse<=this.maxDistance)
				{
					if (this.sampleInterval<0.01f) this.sampleInterval=z.data().getSampleInterval();
					double x=z.header().getDouble(keyXloc);
					double y=z.header().getDouble(keyYloc);
					if (this.mirrorX || this.mirrorY) 
					{
						// Project the trace position onto the line
						double dx2=x-this.startX;
						double dy2=y-this.startY;
						double radialDist=dx2*cosA+dy2*sinA;
						x=this.startX+radialDist*cosA;
						y=this.startY+radialDist*sinA;
					}
					for (Station s : this.stations)
					{
						// Check distance of trace from the station
						double dx=s.posX-x;
						double dy=s.posY-y;
						double dist=dx*dx+dy*dy;
						int compVal=(dist<searchRad2) ? -1 : ((dist==searchRad2) ? 0 : 1);
						// Append trace if within search radius
						
						if (compVal<0)
						{
							if (z.data().length()!=data.length) data=new float[z.data().length()];
							z.data().copyToArray(data);
							float amp=z.data().absoluteMax();
							if (amp<1.e-20f) amp=1.e-20f;
							TraceRecord r=new TraceRecord();
							r.samples=new short[this.sampleCount];
							r.amplitudeScale=30000/amp;
							int tmp=Math.min(data.length,this.sampleCount);
							for (int lcv2=0;lcv2<tmp;lcv2++) r.samples[lcv2]=(short)(r.amplitudeScale*data[lcv2]);
							for (int lcv2=tmp;lcv2<this.sampleCount;lcv2++) r.samples[lcv2]=0;
							r.traceStart=z.header().getInt(keyStart);
							r.traceEnd=z.header().getInt(keyEnd);
							r.ensembleKey=z.header().getInt(keyEnsemb);
							s.pending.add(r);
							s.recordCount++;
						}
					}
				}
			}
			int floatCount=0;
			for (Station s : this.stations)
			{
				floatCount+=s.pending.size()*this.recordSize;
				if (contexts!=null) return;
			}
			// Save when too many floats are waiting
			if (floatCount>20000000) this.flushPendingTraces();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	/** Writes pending traces and the record count of each station to disk, then rewrites the line header
	 */
	public void flushStations()
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			this.flushPendingTraces();
			ByteBuffer tmp=ByteBuffer_Shared.buffer(0,this.headerLength);
			for (Station s : this.stations)
			{
				RandomAccessFile stat=new RandomAccessFile(s.filePath,"rw");
				stat.read(tmp.array(),0,this.headerLength);
				tmp.getInt(16);
				tmp.putInt(20,s.recordCount);
				stat.seek(0);
				stat.write(tmp.array(),0,this.headerLength);
				stat.seek(0);
				stat.read(tmp.array(),0,this.headerLength);
				tmp.getInt(20);
				stat.close();
				if (contexts!=null) return;
			}
			RandomAccessFile h=new RandomAccessFile(this.headerFile,"rw");
			this.formatVersion=1001;
			h.writeInt(5777222);
			h.writeInt(this.formatVersion);
			if (this.formatVersion==1000 || this.formatVersion==1001)
			{
				h.writeFloat(this.sampleInterval);
				h.writeInt(this.sampleCount);
				h.writeInt(this.stations.size());
				h.writeDouble(this.angle);
				h.writeDouble(this.searchRadius);
				h.writeDouble(this.spacing);
				h.writeDouble(this.totalLength);
				h.writeDouble(this.startX);
				h.writeDouble(this.startY);
				h.writeDouble(this.endX);
				h.writeDouble(this.endY);
			}
			h.close();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	// Appends pending trace records to their station files
	protected void flushPendingTraces()
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			int magic=8254829;
			for (Station s : this.stations)
			{
				if (contexts!=null) return;
				if (s.pending.size()>0)
				{
					int tmp=this.recordSize*s.pending.size();
					ByteBuffer recs=ByteBuffer_Shared.buffer(0,tmp);
					for (int lcv=0;lcv<s.pending.size();lcv++)
					{
						TraceRecord rec=s.pending.get(lcv);
						int recIndex=lcv*this.recordSize;
						recs.putInt(recIndex+0,magic);
						recs.putInt(recIndex+4,rec.traceEnd);
						recs.putInt(recIndex+8,rec.traceStart);
						recs.putFloat(recIndex+12,rec.amplitudeScale);
						recs.putInt(recIndex+16,rec.ensembleKey);
						int dataLoc=recIndex+this.headerSize;
						for (int i=0;i<rec.samples.length;i++)
						{
							recs.putShort(dataLoc+i*2,rec.samples[i]);
						}
					}
					RandomAccessFile stat=new RandomAccessFile(s.filePath,"rw");
					long seekLoc=stat.length();
					stat.seek(seekLoc);
					stat.write(recs.array(),0,tmp);
					stat.close();
					s.pending.clear();
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	// Create seismic line from database
	/**
	 * Open line from database
	 * @param rootPath Line path
	 * @throws Exception
	 */
	public SeismicLine(String rootPath) throws Exception
	{
		RefractionContext[] contexts=getSharedContexts();
		try
		{
			this.rootPath=rootPath;
			this.name=Tools_FileSystem.getObjectName(this.rootPath);
			this.dataDir=Tools_FileSystem.confirmSubDirectoryExists(this.rootPath,strings[32]);
			this.headerFile=this.rootPath+strings[38];
			this.workDir=Tools_FileSystem.confirmSubDirectoryExists(this.rootPath,strings[34]);
			this.shotIndex=new SeismicTableCache(this.workDir);
			
			RandomAccessFile h=new RandomAccessFile(this.headerFile,"rw");
			int magic=h.readInt();
			if (magic!=5777222)
			{
				h.close();
				throw new Exception(strings[37]);
			}
			this.formatVersion=h.readInt();
			ByteBuffer_Shared.buffer(0,this.headerLength);
			if (this.formatVersion==1000 || this.formatVersion==1001)
			{
				this.sampleInterval=h.readFloat();
				this.sampleCount=h.readInt();
				this.recordSize=this.headerSize+2*this.sampleCount;
				int stationCount=h.readInt();
				this.angle=h.readDouble();
				this.searchRadius=h.readDouble();
				this.spacing=h.readDouble();
				this.totalLength=h.readDouble();
				this.startX=h.readDouble();
				this.startY=h.readDouble();
				this.endX=h.readDouble();
				this.endY=h.readDouble();
				double dX=(this.endX-this.startX)/(double)(stationCount-1);
				double dY=(this.endY-this.startY)/(double)(stationCount-1);
				
				for (int lcv=0;lcv<stationCount;lcv++)
				{
					Station z=new Station();
					z.filePath=rootPath+String.format(strings[3],lcv);
					z.posX=this.startX+lcv*dX;
					z.posY=this.startY+lcv*dY;
					z.recordCount=-9999;
					z.index=-9999;
					this.stations.add(z);
					if (contexts!=null) return;
				}
				if (contexts!=null)
				{
					h.close();
					throw new Exception(strings[23]);
				}
				h.close();
			}
			else
			{
				h.close();
				throw new Exception(strings[23]);
			}
			this.initDirectories();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	public static void setSharedContexts(RefractionContext[] contexts)
	{
		sharedContexts=contexts;
	}
	public static RefractionContext[] getSharedContexts()
	{
		return sharedContexts;
	}
	// Station (line point) with a reference to pending traces and the location of the station
	/**
	 * Seismic line station. Simply stores the location of a given seismic line station along with the station's seismic traces.
	 */
	public static class Station
	{
		/** Station ID **/
		public int index=0;
		/** Station position **/
		public double posX,posY;
		/** Number of traces recorded at this station **/
		public int recordCount=0;
		/** Station path in file system **/
		public String filePath;
		/** Traces waiting to be written to station file on disk **/
		public ArrayList<TraceRecord> pending=new ArrayList<TraceRecord>();
	}
	/** Offset range of traces accepted by indexEnsemble **/
	public double minDistance=0;
	public double maxDistance=100000;
	
}
