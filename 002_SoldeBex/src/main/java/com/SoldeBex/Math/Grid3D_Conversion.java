package com.SoldeBex.Math;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.geom.Point2D;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.List;

public class Grid3D_Conversion implements Serializable {

	public double originX = 0;
	public double originY = 0;
	public double minWorldX;
	public double minWorldY;
	public double minRotatedX;
	public double minRotatedY;
	protected int minInline;
	protected int minCrossline;
	protected int maxInline;
	protected int maxCrossline;
	protected int numInline;
	protected int numCrossline;
	public int inlineAtOrigin = 0;
	public int crosslineAtOrigin = 0;
	public int inlineIncrement = 1;
	public int crosslineIncrement = 1;
	public double inlineBinSize = 25;
	public double crosslineBinSize = 25;
	public double worldY;
	public double worldX;
	public double inlineAngle = 0;
	protected double cosAngle = 0;
	protected double sinAngle = 0;
	protected double invInlineIncrement = 1.0;
	protected double invCrosslineIncrement = 1.0;
	protected double invInlineBinSize = 1.0;
	protected double invCrosslineBinSize = 1.0;
	public double localX;
	public double localY;
	public int inlineOffset;
	public int crosslineOffset;
	public int inlineIndex;
	public int crosslineIndex;
	public int inlineFromMin;
	public int crosslineFromMin;

	public double inlineAngle() {
		return inlineAngle;
	}

	public void setInlineAngle(double inlineAngle) {
		this.inlineAngle = inlineAngle;
		computeInternals(true);
	}

	public void setInlineAtOrigin(int inlineAtOrigin) {
		this.inlineAtOrigin = inlineAtOrigin;
	}

	public int inlineAtOrigin() {
		return inlineAtOrigin;
	}

	public void setCrosslineAtOrigin(int crosslineAtOrigin) {
		this.crosslineAtOrigin = crosslineAtOrigin;
	}

	public int crosslineAtOrigin() {
		return crosslineAtOrigin;
	}

	public int crosslineIncrement() {
		return crosslineIncrement;
	}

	public int inlineIncrement() {
		return inlineIncrement;
	}

	public void setBinCounts(int numInline, int numCrossline) {
		minInline = 0;
		minCrossline = 0;
		this.numInline = numInline;
		this.numCrossline = numCrossline;
		maxInline = minInline + this.numInline - 1;
		maxCrossline = minCrossline + this.numCrossline - 1;
	}

	public int inlineMin() {
		return minInline;
	}

	public int inlineMax() {
		return maxInline;
	}

	public int crosslineMin() {
		return minCrossline;
	}

	public int crosslineMax() {
		return maxCrossline;
	}

	public void prepareRangeFinder() {
		minRotatedX = Double.MAX_VALUE;
		minRotatedY = Double.MAX_VALUE;
		minCrossline = Integer.MAX_VALUE;
		maxCrossline = Integer.MIN_VALUE;
		minInline = Integer.MAX_VALUE;
		maxInline = Integer.MIN_VALUE;
	}

	public void addToRangeFinder(double worldX, double worldY) {
		setWorldLocation(worldX, worldY);
		minInline = Math.min(minInline, inlineIndex);
		maxInline = Math.max(maxInline, inlineIndex);
		int guard = getGuardValue();
		minCrossline = Math.min(minCrossline, crosslineIndex);
		maxCrossline = Math.max(maxCrossline, crosslineIndex);
			minRotatedX = Math.min(minRotatedX, localX);
			minRotatedY = Math.min(minRotatedY, localY);
		     minWorldX = originX + cosAngle * minRotatedX - sinAngle * minRotatedY;
		minWorldY = originY + cosAngle * minRotatedY + sinAngle * minRotatedX;
		if (ExceptionMonitor.checkFlag()) {
			guard++;
			Grid3D_Conversion.setCheckState(guard);
		}
	}

	public void addToRangeFinder(double worldX, double worldY, double radius) {
			addToRangeFinder(worldX - radius, worldY - radius);
		    addToRangeFinder(worldX - radius, worldY + radius);
		    addToRangeFinder(worldX + radius, worldY - radius);
		    addToRangeFinder(worldX + radius, worldY + radius);
		}

	public int numInline() {
		if (maxInline <= minInline)
			return 0;
			
		return maxInline - minInline + 1;
	}

	public int numCrossline() {
			if (maxCrossline <= minCrossline)
					return 0;
			return maxCrossline - minCrossline + 1;
		}

	public Grid3D_Conversion() {
		computeInternals(true);
			prepareRangeFinder();
		}

	public Grid3D_Conversion(double originX, double originY, int inlineAtOrigin, int crosslineAtOrigin,
			int inlineIncrement, int crosslineIncrement, double inlineBinSize, double crosslineBinSize,
			double inlineAngle) {
	    int guard = getGuardValue();   
	    this.originX = originX;
			this.originY = originY;
			this.inlineAtOrigin = inlineAtOrigin;
			this.crosslineAtOrigin = crosslineAtOrigin;
			this.inlineIncrement = inlineIncrement;
			this.crosslineIncrement = crosslineIncrement;
	           this.inlineBinSize = inlineBinSize;
			   this.crosslineBinSize = crosslineBinSize;
			     this.inlineAngle = inlineAngle;
			computeInternals(true);
			prepareRangeFinder();

			if (guard == 0)
				ExceptionMonitor.setCheckFlag(ExceptionMonitor.checkFlag());
		}

	@Override
	public Grid3D_Conversion clone() {
		Grid3D_Conversion result = new Grid3D_Conversion();
		result.originX = originX;
			result.originY = originY;
			result.inlineAtOrigin = inlineAtOrigin;
			result.crosslineAtOrigin = crosslineAtOrigin;
			result.inlineIncrement = inlineIncrement;
			result.crosslineIncrement = crosslineIncrement;
			result.inlineBinSize = inlineBinSize;
			result.crosslineBinSize = crosslineBinSize;
			result.inlineAngle = inlineAngle;
			result.computeInternals(true);

		return result;
	}

	public void setBinSize(double inlineBinSize, double crosslineBinSize) {
			this.inlineBinSize = inlineBinSize;
			   this.crosslineBinSize = crosslineBinSize;
			computeInternals(true);
		}

	public double crosslineBinSize() {
			return crosslineBinSize;
		}

	public double inlineBinSize() {
			return inlineBinSize;
		}

	public void setOrigin(double originX, double originY) {
			this.originX = originX;
				this.originY = originY;
				computeInternals(true);
			}

	public double originX() {
			return originX;
		}

	public double originY() {
			return originY;
		}

	public void read(RandomAccessFile stream) throws Exception {
			      int guard = getGuardValue();   
			      try {
				  int num = stream.readInt();
	                 if (1000923 != num) {
			throw new Exception(keyTable[11]);
		    }

			num = stream.readInt();

		    if (num == 1000) {
	    inlineAtOrigin = stream.readInt();
	       crosslineAtOrigin = stream.readInt();
		   inlineIncrement = stream.readInt();
		    crosslineIncrement = stream.readInt();
			originX = stream.readDouble();
			originY = stream.readDouble();
		inlineBinSize = stream.readDouble();
			 crosslineBinSize = stream.readDouble();
			inlineAngle = stream.readDouble();
				computeInternals(true);

		if (guard != 0)
		    return;
		    }
			throw new Exception(keyTable[3]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public void save(RandomAccessFile stream) {

		try {

		    int value = 1000923;
		    int key = 1000;

		    try {
		    	stream.writeInt(value);

		    	stream.writeInt(key);

		    	if (key == 1000) {
		    		stream.writeInt(inlineAtOrigin);
		    		stream.writeInt(crosslineAtOrigin);
		    		stream.writeInt(inlineIncrement);
		    		stream.writeInt(crosslineIncrement);
		    		stream.writeDouble(originX);
		    		stream.writeDouble(originY);
		    		stream.writeDouble(inlineBinSize);
		    		stream.writeDouble(crosslineBinSize);
		    		stream.writeDouble(inlineAngle);
				}

		    } catch (Exception e) {
		    	throw e;
		              }

		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void save(String fileName) {
			try {

				ParameterTree params = new ParameterTree();
				params.int_put(inlineAtOriginKey, inlineAtOrigin);
			     params.int_put(crosslineAtOriginKey, crosslineAtOrigin);
			     params.int_put(inlineIncrementKey, inlineIncrement);
				     params.int_put(crosslineIncrementKey, crosslineIncrement);
				     params.double_put(originXKey, originX);
				    params.double_put(originYKey, originY);
				params.double_put(inlineBinSizeKey, inlineBinSize);
				     params.double_put(crosslineBinSizeKey, crosslineBinSize);
				     params.double_put(inlineAngleKey, inlineAngle);
				     params.save(fileName);

			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

	public void read(String fileName) {
			try {

				ParameterTree params = new ParameterTree();
				params.read(fileName);
				inlineAtOrigin = params
						.int_get(keyTable[1], 0);
				crosslineAtOrigin = params
						.int_get(keyTable[8], 0);
				inlineIncrement = params
						.int_get(keyTable[6], 0);
				crosslineIncrement = params
						.int_get(keyTable[10], 0);
				originX = params.double_get(keyTable[0], 0.0);
				originY = params.double_get(keyTable[16], 0.0);
				inlineBinSize = params
						.double_get(keyTable[20], 0.0);
				crosslineBinSize = params
						.double_get(keyTable[4], 0.0);
				inlineAngle = params.double_get(keyTable[17],
						0.0);
				computeInternals(true);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}

	public void computeInternals(boolean withRangeFinderR) {

		try {

			inlineIncrement = Math.max(inlineIncrement, 1);
			   invInlineIncrement = 1.0 / inlineIncrement;
			crosslineIncrement = Math.max(crosslineIncrement, 1);
			    invCrosslineIncrement = 1.0 / crosslineIncrement;
			cosAngle = Math.cos(inlineAngle);
			   sinAngle = Math.sin(inlineAngle);
		       inlineBinSize = Math.max(10, inlineBinSize);
			   crosslineBinSize = Math.max(10, crosslineBinSize);
			   invInlineBinSize = 1.0 / inlineBinSize;
			invCrosslineBinSize = 1.0 / crosslineBinSize;

						if (withRangeFinderR)
							prepareRangeFinder();

					} catch (Exception e) {
						ExceptionMonitor.add(e);
					}
				}

	public void setWorldLocation(double worldX, double worldY) {
						try {

							this.worldX = worldX;
							    this.worldY = worldY;
							worldX -= originX;
							    worldY -= originY;
							    double inlineOffsetR = cosAngle * worldY - sinAngle * worldX;
							  double crosslineOffsetR = cosAngle * worldX + sinAngle * worldY;
							    localY = inlineOffsetR;
							    localX = crosslineOffsetR;
							    inlineOffset = (int) Math.round(localX * invInlineBinSize);
							  crosslineOffset = (int) Math.round(localY * invCrosslineBinSize);
							inlineIndex = inlineAtOrigin + inlineIncrement * inlineOffset;
							     crosslineIndex = crosslineAtOrigin + crosslineIncrement * crosslineOffset;
							 inlineFromMin = inlineIndex - minInline;
							     crosslineFromMin = crosslineIndex - minCrossline;
								} catch (Exception e) {
									ExceptionMonitor.add(e);
								}
							}

	public void setInlineCrossline(int inlineIndex, int crosslineIndex) {
							try {

								this.inlineIndex = inlineIndex;
								  this.crosslineIndex = crosslineIndex;
								  inlineOffset = (inlineIndex - inlineAtOrigin) / inlineIncrement;
								crosslineOffset = (crosslineIndex - crosslineAtOrigin)
										/ crosslineIncrement;
								    localX = inlineOffset * inlineBinSize;
								      localY = crosslineOffset * crosslineBinSize;
								     worldX = originX + localX * cosAngle - localY * sinAngle;
								     worldY = originY + localX * sinAngle + localY * cosAngle;

							} catch (Exception e) {
								ExceptionMonitor.add(e);
							}
						}

	public double getWorldY(double inline, double crossline) {
							try {

								localX = (inline - inlineAtOrigin) * invInlineIncrement
										* inlineBinSize;
							       localY = (crossline - crosslineAtOrigin) * invCrosslineIncrement
										* crosslineBinSize;

								return originY + cosAngle * localY + sinAngle
										* localX;

							} catch (Exception e) {
								ExceptionMonitor.add(e);
							}

							return 0;
						}

	public double getWorldX(double inline, double crossline) {
							try {

								localX = (inline - inlineAtOrigin) * invInlineIncrement
										* inlineBinSize;
								     localY = (crossline - crosslineAtOrigin) * invCrosslineIncrement
										* crosslineBinSize;
								return originX + cosAngle * localX - sinAngle
										* localY;
							} catch (Exception e) {
								ExceptionMonitor.add(e);
							}

							return 0;
						}

	public int getMinInline() {
							return minInline;
						}

	public int getMinCrossline() {
							return minCrossline;
						}

	public int getMaxInline() {
							return maxInline;
						}

	public int getMaxCrossline() {
							return maxCrossline;
						}

	public int getCrosslineIncrement() {
							return crosslineIncrement;
						}

	public int getInlineIncrement() {
							return inlineIncrement;
						}

	public int getNumInline() {
							return numInline;
						}

	public int getNumCrossline() {
							return numCrossline;
						}

	public void setGridRangeFromPoints(List<Point2D.Double> points,
							double distance) throws Exception {

							int index = 0;
							       int guard = getCheckState();
							try {

								Grid3D_Conversion conversion = this;
								int numPoints = points.size();
								conversion.prepareRangeFinder();
								while (index < numPoints) {

									Point2D.Double point = points.get(index);

									double x = point.x;
									       double y = point.y;
									try {
										conversion.addToRangeFinder(x, y,
												distance);
									} catch (Exception e) {
										throw e;
									}
									index++;
									if (guard == 0 && guard == 0)
										continue;
									// with a check state set only the first point is taken
									return;
								}
							} catch (Exception e) {
								throw e;
							}
								}

		public static void setCheckState(int newCheckState) {
			      checkState = newCheckState;
			    }

		public static int getCheckState() {
			      return checkState;
			    }

		public static int getGuardValue() {
			      if (getCheckState() == 0) {
			    	  return 25;
			      }
			      return 0;
			    }

		public static final String headerKey;
		public static final String originXKey;
		public static final String originYKey;
		public static final String inlineAtOriginKey;
		public static final String crosslineAtOriginKey;
		public static final String inlineIncrementKey;
		public static final String crosslineIncrementKey;
		public static final String inlineBinSizeKey;
		public static final String crosslineBinSizeKey;
		public static final String inlineAngleKey;
		private static int checkState;
		private static final String[] keyTable;

		// decodes the key table from its encoded chunks
		static {
			String[] table = new String[21];
			java.util.Arrays.fill(table, "");
			int count = 0;
			String data = "";
			int dataLength = "".length();
			char chunkLength = '\u0007';
			setCheckState(0);
			int position = -1;
			outer: while (dataLength > 0) {
				int mask = 63;
				position++;
				String chunk = data.substring(position, position + chunkLength);
				int mode = -1;
				while (true) {
					char[] chars = chunk.toCharArray();
					for (int p = 0; p < chars.length; p++) {
						int step;
						switch (p % 7) {
						case 0:
							step = 4;
							break;
						case 1:
							step = 36;
							break;
						case 2:
							step = 105;
							break;
						case 3:
							step = 59;
							break;
						case 4:
							step = 6;
							break;
						case 5:
							step = 71;
							break;
						default:
							step = 74;
							break;
						}
						chars[p] = (char) (chars[p] ^ (mask ^ step));
					}
					String decoded = new String(chars).intern();
					switch (mode) {
					case 0:
						table[count++] = decoded;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							break;
						}
						break outer;
					default:
						table[count++] = decoded;
						if ((position += chunkLength) < dataLength) {
							chunkLength = data.charAt(position);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\u0005';
						position = -1;
						break;
					}
					mask = 89;
					position++;
					chunk = data.substring(position, position + chunkLength);
					mode = 0;
				}
			}
			keyTable = table;
			headerKey = keyTable[15];
			originXKey = keyTable[2];
			originYKey = keyTable[5];
			inlineAtOriginKey = keyTable[13];
			crosslineAtOriginKey = keyTable[18];
			inlineIncrementKey = keyTable[14];
			crosslineIncrementKey = keyTable[7];
			inlineBinSizeKey = keyTable[9];
			crosslineBinSizeKey = keyTable[12];
			inlineAngleKey = keyTable[19];
		}
		}
