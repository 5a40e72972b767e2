package com.BrasaLin.Windows.ASCII;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * ASCII file viewer panel with column highlighting.
 * Renders text lines with fixed-width character grid and supports
 * column selection via range highlighting and row selection.
 */
public class AsciiViewPanel extends JPanel implements MouseWheelListener, MouseMotionListener, MouseListener {
	/**
	 * Gets the lines loaded from the file.
	 * 
	 * @return the lines
	 */
	public ArrayList<String> getLines() {
		return this.lines;
	}

	/**
	 * Interface for handling line and range selection events in the ASCII view.
	 */
	public interface SelectionListener {
		/**
		 * Called when a range of columns is selected.
		 * @param start starting column index (1-based)
		 * @param end ending column index (1-based)
		 */
		void onRangeSelected(AsciiViewPanel source, int start, int end);

		/**
		 * Called when a single line is clicked/selected.
		 * @param lineNumber the selected line number (1-based)
		 */
		void onLineSelected(AsciiViewPanel source, int lineNumber);

		void onPainted(AsciiViewPanel source);
	}

	/** Current file path loaded in the viewer */
	protected String filePath = "";
	/** Lines of text loaded from the file */
	protected ArrayList<String> lines = new ArrayList<>();
	/** Reference to the data model for column information */
	protected AsciiLoader dataModel;
	/** Title displayed at the top of the viewer */
	protected String title = queryStrings[3];
	/** Subtitle displayed below the title */
	protected String subtitle = queryStrings[0];
	/** Starting column for text display (in character units) */
	protected int columnOffset = 6;
	/** X coordinate where text rendering begins */
	protected int textX;
	/** Height of each line in pixels */
	protected int lineHeight = 12;
	/** Width of each character in pixels (monospace calculation) */
	protected double charWidth = 2.0;
	/** Double-buffered image for smooth rendering */
	protected BufferedImage backBuffer = new BufferedImage(7, 7, 2);
	/** Flag indicating if the display needs redrawing */
	public boolean needsRedraw = true;
	/** Number of lines visible in the current viewport */
	public int visibleLines = 10;
	/** Current vertical scroll offset in lines */
	protected int scrollOffset = 0;
	/** Font used for text rendering */
	protected Font font = new Font( queryStrings[1], 0, 16 );
	/** Color for character selection highlighting */
	protected Color selectionFill = new Color( 128, 128, 128, 128 );
	/** Weak reference to the listener for selection events */
	protected WeakReference<SelectionListener> ownerRef;
	/** Color for column range highlighting */
	protected Color highlightColor = new Color( 255, 255, 128, 64 );
	/** Color for current row/line highlighting */
	protected Color currentRowColor = new Color( 122, 122, 255, 64 );
	// Flag indicating if user is currently selecting characters
	protected boolean selecting = false;
	/** Starting character position for selection */
	protected int selectionStart = 0;
	/** Ending character position for selection */
	protected int selectionEnd = 0;

	/**
	 * Gets the current vertical scroll offset.
	 * 
	 * @return the current scroll offset in lines
	 */
	public int getScrollOffset() {
		return this.scrollOffset;
	}

	/**
	 * Sets the vertical scroll offset.
	 * 
	 * @param offset the scroll offset to set (in lines)
	 */
	public void setScrollOffset( int offset ) {
		try {
			this.scrollOffset = Math.max( offset, 0 );
			this.refresh();
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Refresh the display
	 */
	public void refresh() {
		this.needsRedraw = true;
		this.repaint();
	}

	/**
	 * Constructs a new ASCII viewer panel with the given data model.
	 * @param owner listener notified of selection and paint events
	 * @param dataModel model providing the column specifications
	 */
	public AsciiViewPanel( SelectionListener owner, AsciiLoader dataModel ) {
		try {
			this.dataModel = dataModel;
			this.ownerRef = new WeakReference<>(owner);
			this.addMouseMotionListener( this );
			this.addMouseWheelListener( this );
			this.addMouseListener( this );
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Paints the ASCII panel with lines, column highlights, and selection.
	 * @param g the Graphics object
	 */
	@Override
	public void paintComponent( Graphics g ) {
		try {
			Dimension dim = this.getSize();

			// Check if buffer needs resizing due to window size change
			if ( backBuffer.getHeight() != dim.height || backBuffer.getWidth() != dim.width ) {
				this.backBuffer = new BufferedImage( dim.width, dim.height, BufferedImage.TYPE_INT_ARGB );
				this.needsRedraw = true;
			}

			// ---
			// Offscreen Rendering (Double Buffering)
			//
			// If the view state changes, we re-render the lines and headers to
			// the back buffer.
			// ---
			if ( needsRedraw ) {
				Graphics2D g2 = backBuffer.createGraphics();
				g2.setFont( font );

				g2.setColor( Color.white );
				g2.fillRect( 0, 0, dim.width, dim.height );

				this.lineHeight = 2 + g2.getFontMetrics().getHeight();
				this.visibleLines = 1 + dim.height / lineHeight;

				// Estimate the character width from the width of the title string.
				int titleWidth = g2.getFontMetrics().stringWidth( title );
				this.charWidth = (double) titleWidth / (double) title.length();
				this.textX = (int) ( 0.5 + ( columnOffset * charWidth ) );

				// Draw Headers
				g2.setColor( Color.lightGray );
				g2.fillRect( 0, 0, dim.width, 2 * lineHeight );
				g2.setColor( Color.blue );
				g2.drawString( title, textX, lineHeight );
				g2.drawString( subtitle, textX, 2 * lineHeight );

				// Draw line numbers
				g2.setColor( Color.lightGray );
				g2.fillRect( 0, 0, textX, dim.height );
				int line = scrollOffset;
				for ( int y = 3 * lineHeight; y < dim.height; y += lineHeight, line++ ) {
					String lineLabel = Integer.toString( line + 1 );
					g2.setColor( Color.blue );
					g2.drawString( lineLabel, 0, y );
					g2.setColor( Color.black );
					if ( line < lines.size() ) {
						String text = lines.get( line );
						g2.drawString( text, textX, y );
					}
				}

				// Draw column range highlights
				g2.setColor( highlightColor );
				for ( AsciiLoader.ColumnSpec spec : dataModel.getColumns() ) {
					if ( spec.start >= 1 && spec.end >= 1 ) {
						// Walk through and highlight each column range
						int x = (int) ( charWidth * ( spec.start - 1 + columnOffset ) );
						int w = (int) ( charWidth * ( spec.end - spec.start + 1 ) );
						g2.fillRect( x, 2 * lineHeight, w, dim.height );
					}
				}

				this.selecting = false;
			}

			// ---
			// Final Blit to Screen
			//
			// Draw the back buffer to the screen. Then, draw any volatile
			// elements like the character selection or current row highlight.
			// ---
			Graphics2D g2 = (Graphics2D) g;
			g2.drawImage( backBuffer, 0, 0, null );

			// Render character selection highlight
			if ( selecting ) {
				int selLeft = Math.min( selectionStart, selectionEnd );
				int selRight = Math.max( selectionStart, selectionEnd );
				g2.setColor( selectionFill );
				int selX = (int) ( charWidth * ( selLeft + columnOffset ) );
				int selW = (int) ( charWidth * ( selRight - selLeft + 1 ) );
				g2.fillRect( selX, 0, selW, dim.height );
			}

			// Highlight the current row
			if ( dataModel.selectedRow >= 0 && dataModel.selectedRow < dataModel.getRowCount() ) {
				AsciiLoader.ColumnSpec spec = dataModel.getColumns().get( dataModel.selectedRow );
				if ( spec.start >= 1 && spec.end >= 1 ) {
					g2.setColor( currentRowColor );
					int x = (int) ( charWidth * ( spec.start - 1 + columnOffset ) );
					int w = (int) ( charWidth * ( spec.end - spec.start + 1 ) );
					g2.fillRect( x, 2 * lineHeight, w, dim.height );
				}
			}
			this.needsRedraw = false;

			this.ownerRef.get().onPainted( this );
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	/**
	 * Loads an ASCII file for viewing.
	 * @param filename path to the ASCII file
	 */
	public void loadFile( String filename ) {
		try {
			this.filePath = filename;
			lines.clear();
			scrollOffset = 0;

			if ( !Tools_FileSystem.exists_file( filePath ) ) return;
			new File( filePath );
			BufferedReader reader = new BufferedReader( new FileReader( filename ) );
			String line = reader.readLine();
			while ( line != null ) {
				lines.add( line );
				line = reader.readLine();
			}
			reader.close();

			this.needsRedraw = true;
			this.repaint();
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	@Override
	public void mouseDragged( MouseEvent e ) {
		try {
			if ( !selecting ) return;

			selectionEnd = (int) ( ( e.getX() - textX ) / charWidth );
			if ( selectionEnd < 0 ) selectionEnd = 0;

			selecting = true;
			needsRedraw = false;
			this.repaint();
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	@Override
	public void mouseMoved( MouseEvent e ) {}

	@Override
	public void mouseWheelMoved( MouseWheelEvent e ) {
		try {
			if ( e.getWheelRotation() < 0 ) {
				scrollOffset -= 5;
			}
			else {
				scrollOffset += 5;
			}
			if ( scrollOffset < 0 ) scrollOffset = 0;

			selecting = true;
			needsRedraw = true;
			this.repaint();
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	@Override
	public void mouseClicked( MouseEvent e ) {}

	@Override
	public void mouseEntered( MouseEvent e ) {
		try {
			this.requestFocus();
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	@Override
	public void mouseExited( MouseEvent e ) {}

	@Override
	public void mousePressed( MouseEvent e ) {
		try {
			if ( e.getButton() != MouseEvent.BUTTON1 ) return;

			if ( e.getX() > textX ) {
				selectionStart = (int) ( ( e.getX() - textX ) / charWidth );
				selectionEnd = selectionStart;
				selecting = true;
				needsRedraw = false;
				this.repaint();
				return;
			}

			if ( e.getY() > 2 * lineHeight ) {
				int n = scrollOffset + 1 + ( e.getY() - 2 * lineHeight ) / lineHeight;
				this.ownerRef.get().onLineSelected( this, n );
				System.out.println( queryStrings[2] + n );
			}
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	@Override
	public void mouseReleased( MouseEvent e ) {
		try {
			if ( selecting ) {
				int c1 = 1 + Math.min( selectionStart, selectionEnd );
				int c2 = 1 + Math.max( selectionStart, selectionEnd );
				selecting = false;
				needsRedraw = true;
				this.repaint();

				this.ownerRef.get().onRangeSelected( this, c1, c2 );
			}
		}
		catch ( Exception ex ) {
			ExceptionMonitor.add( ex );
		}
	}

	private static final String[] queryStrings;

	static {
		String[] array = new String[4];
		java.util.Arrays.fill(array, "");
		int index = 0;
		String substring = "";
		int length = "".length();
		char c = 'x';
		int position = -1;
		outer:
		while (length > 0) {
			int key = 72;
			++position;
			String substring2 = substring.substring( position, position + c );
			int adjustment = -1;
			while ( true ) {
				char[] chars = substring2.toCharArray();
				for ( int offset = 0; offset < chars.length; offset++ ) {
					int byteOrdinal;
					switch ( offset % 7 ) {
						case 0: {
							byteOrdinal = 10;
							break;
						}
						case 1: {
							byteOrdinal = 68;
							break;
						}
						case 2: {
							byteOrdinal = 38;
							break;
						}
						case 3: {
							byteOrdinal = 22;
							break;
						}
						case 4: {
							byteOrdinal = 16;
							break;
						}
						case 5: {
							byteOrdinal = 115;
							break;
						}
						default: {
							byteOrdinal = 115;
							break;
						}
					}
					chars[offset] = (char) ( chars[offset] ^ ( key ^ byteOrdinal ) );
				}
				final String s = new String( chars ).intern();
				switch ( adjustment ) {
					case 0: {
						array[index++] = s;
						position += c;
						if ( position < length ) {
							c = substring.charAt( position );
							break;
						}
						break outer;
					}
					default: {
						array[index++] = s;
						position += c;
						if ( position < length ) {
							c = substring.charAt( position );
							continue outer;
						}
						substring = "";
						length = "".length();
						c = '\u0006';
						position = -1;
						break;
					}
				}
				// Remaining entries use a different key
				key = 16;
				++position;
				substring2 = substring.substring( position, position + c );
				adjustment = 0;
			}
		}
		queryStrings = array;
	}
}
