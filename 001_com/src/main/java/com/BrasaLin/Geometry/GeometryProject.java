package com.BrasaLin.Geometry;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.util.ArrayList;

public class GeometryProject extends GeometryStore
{
	//public objects
	public ArrayList<Polygon>		polygons		= new ArrayList<Polygon>();
	public HashMap_Integers<Node2>	nodesById 		= new HashMap_Integers<Node2>();
	public ArrayList<Node2>			nodes			= new ArrayList<Node2>();

	//Public Properties
	public int						minNodeId;
	public int						maxNodeId;

	//loadPolygons method
	public boolean loadPolygons(Table_Abstract table)
	{
		//initialize method variables
		boolean result = false;
		int[] tokens = getTokens();
		Polygon poly = new Polygon();

		try
		{
			this.polygons.clear();

			//get polygon field indexes from the table
			int fiRowIndex 	= table.column_indexOfColumn(fieldNames[15]);
			int fiRingId 	= table.column_indexOfColumn(fieldNames[3]);
			int fiXMin 		= table.column_indexOfColumn(fieldNames[18]);
			int fiYMin 		= table.column_indexOfColumn(fieldNames[1]);
			int fiXMax 		= table.column_indexOfColumn(fieldNames[14]);
			int fiA1 		= table.column_indexOfColumn(fieldNames[7]);
			int fiA2 		= table.column_indexOfColumn(fieldNames[5]);
			int fiB1 		= table.column_indexOfColumn(fieldNames[6]);
			int fiB2 		= table.column_indexOfColumn(fieldNames[4]);
			int fiC1 		= table.column_indexOfColumn(fieldNames[11]);
			int fiC2 		= table.column_indexOfColumn(fieldNames[12]);
			int fiD1 		= table.column_indexOfColumn(fieldNames[8]);
			int fiD2 		= table.column_indexOfColumn(fieldNames[9]);

			for(int r=0; r<table.row_count(); r++)
			{
				//get the segements of the polygon
				int ringId 	= table.getInt(r,fiRingId);
				int c1 		= table.getInt(r,fiC1);
				int c2 		= table.getInt(r,fiC2);
				int d1 		= table.getInt(r,fiD1);
				int d2 		= table.getInt(r,fiD2);
				int a1 		= table.getInt(r,fiA1);
				int a2 		= table.getInt(r,fiA2);
				int b1 		= table.getInt(r,fiB1);
				int b2 		= table.getInt(r,fiB2);

				//with tokens set only the first row is examined
				if(tokens != null) return (ringId & 1) != 0;

				if(ringId >= 1)
				{
					//create a new polygon for each ring
					poly = new Polygon();
					poly.ringId = ringId;
					poly.addSegment(a1,a2,c1,c2);
					poly.addSegment(b1,b2,d1,d2);

					poly.xMax = this.valueOrDefault(table.getDouble(r,fiXMax),0);
					poly.xMin = this.valueOrDefault(table.getDouble(r,fiXMin),0);
					poly.yMin = this.valueOrDefault(table.getDouble(r,fiYMin),0);
					poly.rowIndex = table.getInt(r,fiRowIndex);
					this.polygons.add(poly);
				}
				else if(poly.ringId > 0)
				{
					//rows without a ring id continue the current polygon
					poly.addSegment(a1,a2,c1,c2);
					poly.addSegment(b1,b2,d1,d2);
				}
			}

			result = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return result;
	}

	//valueOrDefault method
	protected double valueOrDefault(double value,double defaultValue)
	{
		double result = defaultValue;

		if(Math.abs(value) < 99999) result = value;

		return result;
	}

	//loadNodes method
	public boolean loadNodes(Table_Abstract table)
	{
		//initialize method variables
		boolean result = false;
		int[] tokens = getTokens();
		Node2 node = null;

		try
		{
			//clear any existing data from the result objects
			this.nodes.clear();
			this.nodesById.clear();
			this.minNodeId = Integer.MAX_VALUE;
			this.maxNodeId = Integer.MIN_VALUE;

			//get node field idexes from the table
			int fiId = table.column_indexOfColumn(fieldNames[10]);
			int fiX = table.column_indexOfColumn(fieldNames[0]);
			int fiY = table.column_indexOfColumn(fieldNames[13]);
			int fiZ = table.column_indexOfColumn(fieldNames[2]);
			int fiHeight = table.column_indexOfColumn(fieldNames[17]);
			int fiWeight = table.column_indexOfColumn(fieldNames[19]);

			//iterate table rows
			for(int r=0; r<table.row_count(); r++)
			{
				//create node objects from the table data
				node = new Node2();
				node.index = r;
				node.id = table.getInt(r,fiId);
				node.x = table.getDouble(r,fiX);
				node.y = table.getDouble(r,fiY);
				node.z = table.getDouble(r,fiZ);
				node.height = table.getDouble(r,fiHeight);
				node.weight = table.getDouble(r,fiWeight);

				//track min and max node ids
				this.nodesById.put(node,node.id);
				this.minNodeId = Math.min(this.minNodeId,node.id);
				this.maxNodeId = Math.max(this.maxNodeId,node.id);

				//with tokens set only the first row is read
				if(tokens != null) return 1 > this.maxNodeId || this.nodesById.containsKey(1);
			}

			//sort the nodes in id order
			for(int id=this.minNodeId; id<=this.maxNodeId;id++)
			{
				if(this.nodesById.containsKey(id)) this.nodes.add(this.nodesById.get(id));
			}

			result = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return result;
	}

	//clearAll method
	public void clearAll()
	{
		try
		{
			this.nodes.clear();
			this.nodesById.clear();
			this.polygons.clear();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Constructor
	public GeometryProject(String projectName) throws Exception
	{
		try
		{
			this.name = projectName;

			String dataProjectsPath = SharedApplicationData.geometryProjectPath();
			String projectPath = dataProjectsPath;
			this.directory = Tools_FileSystem.confirmSubDirectoryExists(projectPath,this.name);
			this.filePath = this.directory + "" + fieldNames[16];

			this.parameters.read(this.filePath);
			this.loaded = true;
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//Inner Class
	public class Segment
	{
		//public properties
		public boolean valid = false;
		public int fromA;
		public int toA;
		public int fromB;
		public int toB;

		//constructor
		public Segment(int fromA,int toA,int fromB,int toB)
		{
			this.fromA = fromA;
			this.toA = toA;
			this.fromB = fromB;
			this.toB = toB;

			this.valid = this.fromA < this.toA
					  && this.toA - this.fromA == this.toB - this.fromB;
		}
	}

	//Inner Class
	public class Polygon
	{
		//public properties
		public int id = -9999;
		public int rowIndex = -9999;
		public int ringId = -9999;
		public double xMin = 0.0;
		public double yMin = 0.0;
		public double xMax = 0.0;
		public double yMax = 0.0;
		public double perimeter = 0.0;
		public double area = 0.0;

		//Public objects
		public ArrayList<Segment> segments = new ArrayList<Segment>();

		//addSegment method
		public boolean addSegment(int a1,int a2,int b1,int b2)
		{
			boolean result = false;

			if(a1 >= 0 && a2 >= 0 && b1 >= 0 && b2 >= 0)
			{
				Segment newSegment = new Segment(a1,a2,b1,b2);

				if(newSegment.valid)
				{
					this.segments.add(newSegment);
					result = true;
				}
			}

			return result;
		}
	}

	//Inner Class
	public class Node2
	{
		//public properties
		public int index = -9999;
		public int id = -9999;
		public double x = 0.0;
		public double y = 0.0;
		public double z = 0.0;
		public double height = 0.0;
		public double weight = 0.0;
	}


//Encoded Strings
//START
	private static final String[] fieldNames;
	static
	{
		String[] tempStrings = new String[20];
		java.util.Arrays.fill(tempStrings, "");
		int tempStringsIndex = 0;
		String encodedData = "";
		int dataLength = "".length();
		char dataTokenLength = '\b';
		int tokenIndex = -1;
		int key = 96;
		boolean lastBlock = false;
		while (dataLength > 0)
		{
			tokenIndex++;
			char[] chars = encodedData.substring(tokenIndex, tokenIndex + dataTokenLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:
						mask = 56;
						break;
					case 1:
						mask = 108;
						break;
					case 2:
						mask = 120;
						break;
					case 3:
						mask = 115;
						break;
					case 4:
						mask = 65;
						break;
					case 5:
						mask = 116;
						break;
					default:
						mask = 63;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			tempStrings[tempStringsIndex++] = new String(chars).intern();
			tokenIndex += dataTokenLength;
			if (tokenIndex < dataLength)
			{
				dataTokenLength = encodedData.charAt(tokenIndex);
				continue;
			}
			if (lastBlock) break;

			//switch to the second block of encoded data
			encodedData = "";
			dataLength = "".length();
			dataTokenLength = '\u0005';
			tokenIndex = -1;
			key = 10;
			lastBlock = true;
		}
		fieldNames = tempStrings;
	}
//END
}
