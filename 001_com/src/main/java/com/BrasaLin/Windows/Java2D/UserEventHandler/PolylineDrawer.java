package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import com.BrasaLin.Refraction.RefractionPath;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;

/**
	Draws polylines interactively on top of a map.
	<p>Use this handler when users need to draw polygonal paths by placing vertices. Vertices are added with the [a] key or a single click, the line is finished with the [f] key or a double click. The handler previews the segment to the pointer and checks the horizontal spacing between committed vertices.</p>
*/
public class PolylineDrawer extends BaseEventHandler
{
	static
	{
		String[] decodedStrings = new String[9];
		java.util.Arrays.fill(decodedStrings, "");
		int decodeIndex = 0;
		String encodedData = "";
		int encodedLength = "".length();
		char segmentLength = '2';
		int position = -1;
		outer:
		while(encodedLength > 0)
		{
			int keyValue = 14;
			position++;
			String encodedSegment = encodedData.substring(position, position + segmentLength);
			int switchKey = -1;

			while(true)
			{
				int currentKey = switchKey;
				char[] workingChars = encodedSegment.toCharArray();
				int maskIndex = keyValue;

				for(int index = 0; index < workingChars.length; index++)
				{
					char encodedChar = workingChars[index];
					int keyCharValue;
					switch(index % 7)
					{
						case 0: keyCharValue = 34; break;
						case 1: keyCharValue = 81; break;
						case 2: keyCharValue = 34; break;
						case 3: keyCharValue = 59; break;
						case 4: keyCharValue = 114; break;
						case 5: keyCharValue = 11; break;
						default: keyCharValue = 94; break;
					}
					workingChars[index] = (char)(encodedChar ^ (maskIndex ^ keyCharValue));
				}

				String decodedValue = new String(workingChars).intern();

				switch(currentKey)
				{
					case 0:
						decodedStrings[decodeIndex++] = decodedValue;
						if((position += segmentLength) < encodedLength)
						{
							segmentLength = encodedData.charAt(position);
							break;
						}
						break outer;
					default:
						decodedStrings[decodeIndex++] = decodedValue;
						if((position += segmentLength) < encodedLength)
						{
							segmentLength = encodedData.charAt(position);
							continue outer;
						}
						//switch over to the second data block
						encodedData = "";
						encodedLength = "".length();
						segmentLength = '\u0014';
						position = -1;
						break;
				}

				keyValue = 77;
				position++;
				encodedSegment = encodedData.substring(position, position + segmentLength);
				switchKey = 0;
			}
		}
		messages = decodedStrings;
	}

	public boolean active = false;

	/**
		Color used to render polyline segments.
	*/
	public java.awt.Color color = Color.YELLOW;

	/**
		Stroke used while painting polylines.
	*/
	public Stroke stroke = new BasicStroke(4f);

	/**
		Temporary number of vertices collected during manual drawing.
	*/
	public int pointCount = 0;

	/**
		Temporary X coordinates collected during polyline creation.
	*/
	public float[] xs = new float[200];

	/**
		Temporary Y coordinates collected during polyline creation.
	*/
	public float[] ys = new float[200];

	/**
		Current pointer X position in world coordinates.
	*/
	public float pointerX = 0;

	/**
		Current pointer Y position in world coordinates.
	*/
	public float pointerY = 0;

	/**
		Number of committed vertices.
	*/
	public int savedCount = 0;

	/**
		X coordinates of committed vertices.
	*/
	public float[] originalXs = new float[200];

	/**
		Y coordinates of committed vertices, corrected by the refraction path when one is set.
	*/
	public float[] originalYs = new float[200];

	public boolean ready = true;

	/**
		Minimum spacing required between consecutive vertices before completing the polyline.
	*/
	public float threshold = 50;

	/**
		Refraction path applied to the recorded geometry.
	*/
	public RefractionPath refraction = null;

	public boolean wasTriggered = false;

	/**
		Timestamp of the most recent mouse click.
	*/
	protected long lastClickTime = java.lang.System.currentTimeMillis();
	/**
		Timestamp of the previous mouse click.
	*/
	protected long previousClickTime = (long)0;

	/**
		Set when the last handled event was a pointer movement.
	*/
	public boolean showPreview = false;
	/**
		Broadcasts on every pointer movement when set.
	*/
	public boolean followPointer = false;
	private static final String[] messages;

	//Default constructor
	public PolylineDrawer()
	{
	}//end constructor

	protected void checkSpacing()
	{
		try
		{
			for(int index=1;index<this.savedCount;index++)
			{
				if((this.originalXs[index]-this.originalXs[index-1])<this.threshold)
				{
					this.savedCount=0;//empty the saved buffer;
					javax.swing.JOptionPane.showMessageDialog(null, messages[0], messages[1], 0);
					break;
				}
			}//end for
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method

	/**
		Collects pointer and keyboard input to construct the polyline vertices.
	*/
	@Override
	public void handleEvent(UserEvent event)
	{
		try
		{
			this.dirty = false;
			this.showPreview = false;

			if(event.type == EventKind.KeyPressed)
			{
				int keyCode = event.keyEvent.getKeyCode();
				boolean trigger = false;
				if(keyCode == KeyEvent.VK_A)
				{
					//this is a valid keypress, make sure all following code is executed by setting the flag
					trigger = true;
				}//end if

				if(keyCode == KeyEvent.VK_F)
				{
					//this is a valid keypress, make sure all following code is executed by setting the flag
					trigger = true;
				}//end if

				if(trigger==true)
				{
					//add the last position of the mouse to the array
					xs[pointCount] = (float)event.moveX;
					ys[pointCount] = (float)event.moveY;
					pointCount++;
					this.dirty = true;
				}//end if

				if(keyCode == KeyEvent.VK_F)
				{
					//F was pressed, finish the current polyline and prepare a new one
					savedCount = pointCount;

					//Copy the original buffer to the saved buffer
					for(int index=0;index<savedCount;index++)
					{
						originalXs[index] = xs[index];
						originalYs[index] = ys[index];

						if(this.refraction!=null)
						{
							//refract the position of the current point
							if(this.refraction.useVelocity)
							{
								//Apply the refraction to the y axis
								originalYs[index] += (float)(1000.0D * (double)originalXs[index] / this.refraction.velocity);
							}//end if

							if(this.refraction.useTravelTime)
							{
								//Add the travel time computed from the path origin
								double tempX = refraction.origin.x;
								double tempY = refraction.origin.y;
								originalYs[index] += this.refraction.getTime(tempX, tempY, this.originalXs[index], true);
							}//end if

						}//end if
					}//end for

					pointCount = 0;
					checkSpacing();
					if(savedCount>0)
					{
						this.broadcast(this, null);
					}//end if
				}//end if

			}//end if key pressed

			if(event.type == EventKind.MousePressed)
			{
				if(event.mouseEvent.getButton()==MouseEvent.BUTTON1)
				{
					//handle the left button pressed event
						boolean isDoubleClick = false;
						long doubleClickTime = 0L;
						boolean usePecosClick = SharedApplicationData.singleton().getParameterTree().bool_get(messages[7], false);
						doubleClickTime = SharedApplicationData.singleton().getParameterTree().int_get(messages[2], 300);
						doubleClickTime = Math.max(doubleClickTime, 100);
						doubleClickTime = Math.min(doubleClickTime, 1000);

						lastClickTime = System.currentTimeMillis();
						long elapsed = lastClickTime-previousClickTime;
						previousClickTime=lastClickTime;

						//if usePecosClick is false, then use the java method to determine 
						//if the click is a double click or not
						if(usePecosClick)
						{
							//if the time since the previous click is short enough it qualifies as a double click
							isDoubleClick = elapsed < doubleClickTime;
						}
						else
						{
							isDoubleClick = event.mouseEvent.getClickCount() >= 2;
						}

						if(isDoubleClick == true)
						{
							if(pointCount>0)
							{
								//Make sure the previous point is finished
								//Finish the current polyline and prepare a new one
								savedCount = pointCount;

								//Copy the original buffer to the saved buffer
								for(int index=0;index<savedCount;index++)
								{
									originalXs[index] = xs[index];
									originalYs[index] = ys[index];

									if(this.refraction!=null)
									{
										//refract the position of the current point
										if(this.refraction.useVelocity)
										{
											//Apply the refraction to the y axis
											originalYs[index] += (float)(1000.0D * (double)originalXs[index] / this.refraction.velocity);
										}//end if

										if(this.refraction.useTravelTime)
										{
											//Add the travel time computed from the path origin
											double tempX = refraction.origin.x;
											double tempY = refraction.origin.y;
											originalYs[index] += this.refraction.getTime(tempX, tempY, this.originalXs[index], true);
										}//end if

									}//end if
								}//end for

								pointCount = 0;
								checkSpacing();
								if(savedCount>0)
								{
									this.broadcast(this, null);
								}//end if
							}
							else
							{
								java.lang.System.out.println(messages[4]);

							}
						}
						else 
						{
							//This is a single click
							//Add a new point to the collection
							java.lang.System.out.println(messages[6] +pointCount);
							//Do the normal stuff
							//add the last position of the mouse to the array
							xs[pointCount] = (float)event.moveX;
							ys[pointCount] = (float)event.moveY;
							pointCount++;
							this.dirty = true;
						}

				}//end if
			}//end if

			if(event.type == EventKind.MouseMoved)
			{
					pointerX = (float)event.moveX;
					pointerY = (float)event.moveY;
					this.dirty = true;
					this.showPreview = true;
					if(this.followPointer)
					{
						this.broadcast(this, null);
					}//end if
			}//end if

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method

	/**
		Draws a single segment, given in world coordinates, on the canvas.
	*/
	protected void drawSegment(PaintContext pc, double x1, double y1, double x2, double y2)
	{
		try
		{
			Graphics2D g = pc.graphics;
			ViewTransform transform = pc.transform;
			double cx = transform.getScaleX();
			double dx = transform.getOffsetX();
			double cy = transform.getScaleY();
			double dy = transform.getOffsetY();

			int ix1 = (int)(x1*cx+dx);
			int iy1 = (int)(y1*cy+dy);
			int ix2 = (int)(x2*cx+dx);
			int iy2 = (int)(y2*cy+dy);
			g.drawLine(ix1, iy1, ix2, iy2);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method

	/**
		Paints the usage hints and the polyline being drawn.
	*/
	@Override
	public void paint(PaintContext pc)
	{
		try
		{
			Graphics2D g = pc.graphics;
			g.setColor(Color.blue);
			ViewTransform transform = pc.transform;
			Font font = new Font(messages[8], Font.PLAIN, 15);
			g.setFont(font);
			String text1 = messages[5];
			int width1 = g.getFontMetrics().stringWidth(text1);
			int y1 = 2 + g.getFontMetrics().getHeight();
			g.drawString(text1, transform.getWidth()-width1-10, y1);
			String text2 = messages[3];
			g.drawString(text2, transform.getWidth()-width1-10, 2*y1);
			g.setStroke(stroke);
			g.setColor(color);
			if(this.pointCount>0)
			{
				//Draw from 0,0 to xs[0],ys[0]
				drawSegment(pc, 0, 0, xs[0], ys[0]);
				//Draw the line to the current position of the pointer
				drawSegment(pc, xs[pointCount-1], ys[pointCount-1], pointerX, pointerY);

				for(int index=0;index<pointCount-1;index++)
				{
					drawSegment(pc, xs[index], ys[index], xs[index+1], ys[index+1]);
				}//end for
			}
			else
			{
				drawSegment(pc, 0, 0, pointerX, pointerY);
			}//end if
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method


	/**
		Resets the drawer state.
	*/
	@Override
	public void reset()
	{
		try
		{
			this.dirty = false;
			pointCount = 0;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}//end method

}
