package com.BrasaLin.Refraction.GLI;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Calculates travel times along the straight horizontal path between a shot and a receiver.
 *
 * The path is split into 2 * segmentCount equal steps, where segmentCount is the
 * horizontal shot-receiver distance divided by 40. Each step is timed from the
 * vertical difference between its end points and the mean velocity at those points.
 */
public class RayTimeCalculator
{
	protected Table_Abstract shotTable = RefractionContext.getInstance().shotTable();
	protected Table_Abstract receiverTable = RefractionContext.getInstance().receiverTable();
	protected double[] forwardTimes;
	protected double[] backwardTimes;

	public double shotX;
	public double shotY;
	public double shotZ;
	public double receiverX;
	public double receiverY;
	public double receiverZ;

	// pointPositions[row][pointIndex]
	public double[][] pointPositions;

	// pointVelocities[row][pointIndex]
	public double[][] pointVelocities;

	public double rayLength;
	public double rayAngle;
	public int segmentCount;
	public double segmentLength;
	public int pointCount;

	// Results
	protected double[] totalTimes;
	protected int[] bestForwardIndex;
	protected int[] bestBackwardIndex;

	protected int layerCount;

	private static final String[] columnNames;

	static
	{
		final String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		int chunkLength = 9;
		int position = -1;
		int key = 103;
		boolean secondSource = false;

		while (sourceLength > 0)
		{
			position++;
			final char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int i = 0, len = chars.length; i < len; ++i)
			{
				final int mask;
				switch (i % 7)
				{
				case 0:
					mask = 20;
					break;
				case 1:
					mask = 36;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 79;
					break;
				case 5:
					mask = 31;
					break;
				default:
					mask = 96;
					break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();

			position += chunkLength;
			if (position < sourceLength)
			{
				// The next chunk length is stored in the source itself
				chunkLength = source.charAt(position);
				continue;
			}

			if (secondSource)
			{
				break;
			}

			// Switch to the second source with its own chunk length and key
			secondSource = true;
			source = "";
			sourceLength = "".length();
			chunkLength = 7;
			position = -1;
			key = 33;
		}
		columnNames = decoded;
	}

	/**
	 * Constructs a RayTimeCalculator for the given shot-receiver pair.
	 *
	 * @param shotIndex the row index in the shot table
	 * @param receiverIndex the row index in the receiver table
	 */
	public RayTimeCalculator(final int shotIndex, final int receiverIndex)
	{
		try {
		this.layerCount = RefractionContext.getInstance().getLayerCount();

		final int shotXColumnIdx = this.shotTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[2]);
		final int shotYColumnIdx = this.shotTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[3]);
		final int shotZColumnIdx = this.shotTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[1]);
		final int receiverXColumnIdx = this.receiverTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[2]);
		final int receiverYColumnIdx = this.receiverTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[3]);
		final int receiverZColumnIdx = this.receiverTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[1]);

		this.shotX = this.shotTable.getDouble(shotIndex, shotXColumnIdx);
		this.shotY = this.shotTable.getDouble(shotIndex, shotYColumnIdx);
		this.shotZ = this.shotTable.getDouble(shotIndex, shotZColumnIdx);
		this.receiverX = this.receiverTable.getDouble(receiverIndex, receiverXColumnIdx);
		this.receiverY = this.receiverTable.getDouble(receiverIndex, receiverYColumnIdx);
		this.receiverZ = this.receiverTable.getDouble(receiverIndex, receiverZColumnIdx);

		this.rayLength = Math.sqrt((this.receiverX - this.shotX) * (this.receiverX - this.shotX)
				+ (this.receiverY - this.shotY) * (this.receiverY - this.shotY));
		this.rayAngle = Math.atan2(this.receiverY - this.shotY, this.receiverX - this.shotX);

		this.segmentCount = (int) (this.rayLength / 40);
		this.segmentLength = this.rayLength / (2 * this.segmentCount);
		this.pointCount = 2 * this.segmentCount + 1;

		this.forwardTimes = new double[this.segmentCount + 1];
		this.backwardTimes = new double[this.segmentCount + 1];
		this.pointPositions = new double[this.layerCount + 1][this.pointCount];
		this.pointVelocities = new double[this.layerCount + 1][this.pointCount];

		this.totalTimes = new double[this.layerCount + 1];
		this.bestForwardIndex = new int[this.layerCount + 1];
		this.bestBackwardIndex = new int[this.layerCount + 1];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Reinitializes for the given shot-receiver pair, reading the shot position
	 * from a different set of shot table columns than the constructor.
	 *
	 * @param shotIndex the row index in the shot table
	 * @param receiverIndex the row index in the receiver table
	 */
	public void reset(final int shotIndex, final int receiverIndex)
	{
		try {
		this.layerCount = RefractionContext.getInstance().getLayerCount();

		final int shotXColumnIdx = this.shotTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[4]);
		final int shotYColumnIdx = this.shotTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[5]);
		final int shotZColumnIdx = this.shotTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[0]);
		final int receiverXColumnIdx = this.receiverTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[2]);
		final int receiverYColumnIdx = this.receiverTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[3]);
		final int receiverZColumnIdx = this.receiverTable.column_indexOfColumn(com.BrasaLin.Refraction.GLI.RayTimeCalculator.columnNames[1]);

		this.shotX = this.shotTable.getDouble(shotIndex, shotXColumnIdx);
		this.shotY = this.shotTable.getDouble(shotIndex, shotYColumnIdx);
		this.shotZ = this.shotTable.getDouble(shotIndex, shotZColumnIdx);
		this.receiverX = this.receiverTable.getDouble(receiverIndex, receiverXColumnIdx);
		this.receiverY = this.receiverTable.getDouble(receiverIndex, receiverYColumnIdx);
		this.receiverZ = this.receiverTable.getDouble(receiverIndex, receiverZColumnIdx);

		this.rayLength = Math.sqrt((this.receiverX - this.shotX) * (this.receiverX - this.shotX)
				+ (this.receiverY - this.shotY) * (this.receiverY - this.shotY));
		this.rayAngle = Math.atan2(this.receiverY - this.shotY, this.receiverX - this.shotX);

		this.segmentCount = (int) (this.rayLength / 40);
		this.segmentLength = this.rayLength / (2 * this.segmentCount);
		this.pointCount = 2 * this.segmentCount + 1;

		this.forwardTimes = new double[this.segmentCount + 1];
		this.backwardTimes = new double[this.segmentCount + 1];
		this.pointPositions = new double[this.layerCount + 1][this.pointCount];
		this.pointVelocities = new double[this.layerCount + 1][this.pointCount];

		this.totalTimes = new double[this.layerCount + 1];
		this.bestForwardIndex = new int[this.layerCount + 1];
		this.bestBackwardIndex = new int[this.layerCount + 1];
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Computes the travel time from the first point to each step (forwardTimes)
	 * and from the far end back to each step (backwardTimes).
	 */
	public void computeSegmentTimes()
	{
		try {
		int i = 0;
		
		while (i <= this.segmentCount)
		{
			double horizontalDistance;
			double hypotenuse;
			double averageVelocity;
			double travelTime;
			
			// Forward travel times
			horizontalDistance = this.segmentLength * i;
			hypotenuse = Math.sqrt(horizontalDistance * horizontalDistance + (this.pointPositions[0][0] - this.pointPositions[1][i]) * (this.pointPositions[0][0] - this.pointPositions[1][i]));
			averageVelocity = (this.pointVelocities[0][0] + this.pointVelocities[0][i]) / 2;
			travelTime = hypotenuse / averageVelocity;
			this.forwardTimes[i] = travelTime;
			
			// Backward travel times
			horizontalDistance = this.segmentLength * i;
			hypotenuse = Math.sqrt(horizontalDistance * horizontalDistance + (this.pointPositions[0][this.pointCount - 1] - this.pointPositions[1][this.pointCount - 1 - i]) * (this.pointPositions[0][this.pointCount - 1] - this.pointPositions[1][this.pointCount - 1 - i]));
			averageVelocity = (this.pointVelocities[0][this.pointCount - 1] + this.pointVelocities[0][this.pointCount - 1 - i]) / 2;
			travelTime = hypotenuse / averageVelocity;
			this.backwardTimes[i] = travelTime;
			
			i++;
		}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Computes travel times for the specified path type.
	 *
	 * @param pathType 0 fills totalTimes[0], 1 fills totalTimes[1] and the best indices
	 */
	public void computeTimes(final int pathType)
	{
		try {
		if (pathType == 0)
		{
			this.computeForwardTotal();
		}
		else if (pathType == 1)
		{
			this.findBestPath();
		}
		else
		{
			// Other path types step through the segments and the layers without computing anything
			int layerIdx = 0;
			int segmentIdx = 0;
			while (segmentIdx <= this.segmentCount)
			{
				while (layerIdx <= this.layerCount)
				{
					layerIdx++;
				}
				segmentIdx++;
			}
		}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Sums the travel time over all steps of row 0 into totalTimes[0].
	 */
	public void computeForwardTotal()
	{
		try {
		double accumulatedTime = 0;
		int i = 0;
		
		while (i < this.pointCount - 1)
		{
			double horizA;
			double horizB;
			double velocityA;
			double velocityB;
			double horizontalDistance;
			double hypotenuse;
			double averageVelocity;
			double travelTime;
			
			horizA = this.pointPositions[0][i];
			horizB = this.pointPositions[0][i + 1];
			velocityA = this.pointVelocities[0][i];
			velocityB = this.pointVelocities[0][i + 1];
			horizontalDistance = this.segmentLength;
			hypotenuse = Math.sqrt(horizontalDistance * horizontalDistance + (horizB - horizA) * (horizB - horizA));
			averageVelocity = (velocityA + velocityB) / 2;
			travelTime = hypotenuse / averageVelocity;
			accumulatedTime += travelTime;
			
			i++;
		}
		
		this.totalTimes[0] = accumulatedTime;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Finds the start points with the minimum forward and backward travel times
	 * along row 1 and stores their sum in totalTimes[1].
	 */
	public void findBestPath()
	{
		try {
		double minForwardTime = 1.0E24;
		double minBackwardTime = 1.0E24;
		int bestForwardIdx = -1;
		int bestBackwardIdx = -1;
		int startPoint = 0;
		
		while (startPoint < this.segmentCount)
		{
			double accumulatedForward = 0;
			double accumulatedBackward = 0;
			double horizA;
			double horizB;
			double velocityA;
			double velocityB;
			
			int segIdx = startPoint;
			
			while (segIdx < this.segmentCount)
			{
				horizA = this.pointPositions[1][segIdx];
				horizB = this.pointPositions[1][segIdx + 1];
				velocityA = this.pointVelocities[1][segIdx];
				velocityB = this.pointVelocities[1][segIdx + 1];
				double horizontalDistance = this.segmentLength;
				double hypotenuse = Math.sqrt(horizontalDistance * horizontalDistance + (horizB - horizA) * (horizB - horizA));
				double averageVelocity = (velocityA + velocityB) / 2;
				double segmentForward = hypotenuse / averageVelocity;
				
				double posReverseA = this.pointPositions[1][this.pointCount - 1 - segIdx];
				double posReverseB = this.pointPositions[1][this.pointCount - 2 - segIdx];
				double velReverseA = this.pointVelocities[1][this.pointCount - 1 - segIdx];
				double velReverseB = this.pointVelocities[1][this.pointCount - 2 - segIdx];
				double horizReverseDistance = this.segmentLength;
				double hypReverse = Math.sqrt(horizReverseDistance * horizReverseDistance + (posReverseB - posReverseA) * (posReverseB - posReverseA));
				double avgReverseVelocity = (velReverseA + velReverseB) / 2;
				double segmentBackward = hypReverse / avgReverseVelocity;
				
				accumulatedForward += segmentForward;
				accumulatedBackward += segmentBackward;
				
				segIdx++;
			}
			
			double totalForward = accumulatedForward + this.forwardTimes[startPoint];
			if (totalForward < minForwardTime)
			{
				minForwardTime = totalForward;
				bestForwardIdx = startPoint;
			}
			
			double totalBackward = accumulatedBackward + this.backwardTimes[startPoint];
			if (totalBackward < minBackwardTime)
			{
				minBackwardTime = totalBackward;
				bestBackwardIdx = startPoint;
			}
			
			startPoint++;
		}
		
		// Also consider the times at the last step
		if (this.forwardTimes[this.segmentCount] < minForwardTime)
		{
			minForwardTime = this.forwardTimes[this.segmentCount];
			bestForwardIdx = this.segmentCount;
		}
		
		if (this.backwardTimes[this.segmentCount] < minBackwardTime)
		{
			minBackwardTime = this.backwardTimes[this.segmentCount];
			bestBackwardIdx = this.segmentCount;
		}
		
		// Total time is the best forward time plus the best backward time
		this.totalTimes[1] = minForwardTime + minBackwardTime;
		this.bestForwardIndex[1] = bestForwardIdx;
		this.bestBackwardIndex[1] = bestBackwardIdx;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
