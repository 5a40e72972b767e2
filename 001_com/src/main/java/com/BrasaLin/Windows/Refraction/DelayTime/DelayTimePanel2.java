/*
 * Swing tab with two stacked rows, each showing a log-scaled bar histogram of an entry from the
 * refraction context's entry store, and a way to apply a delay time as an action. refreshItems
 * loads the store's names into each row's source combo. It then calls updateResults, which looks
 * up each row's entry by name, count and single-shot/group mode, stores it in that row's
 * HistogramPanel and repaints it. Hovering a histogram picks the nearest bar and broadcasts to
 * handleGenericObjectListener, which makes every row show cumulative counts at that bar index.
 * Display texts come from static tables unmasked at class load.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Refraction.EntryStore;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;
import com.BrasaLin.Windows.Refraction.Picking.PickOptionsDialog;
import com.BrasaLin.Windows.Shared.MenuButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DelayTimePanel2 extends LinearLayoutWidget implements 
	ActionListener, Messenger.Listener, MenuButton.MenuItemListener, 
	GenericObjectListener.Listener, 
	ItemListener, 
	ApplicationTab 
{
	
		
	/**
	 * Draws result.values as vertical bars on a log10 axis. During paint it records each bar's
	 * centre x in barX, so mouseMoved can map the pointer to a bar index. ready is true only after
	 * a paint has completed with a non-null result.
	 */
	protected class HistogramPanel extends JPanel implements MouseMotionListener {
		
		private static final String caption = unmask("", 45, new int[] {3, 90, 48, 99, 13, 1, 114});
		
		public EntryStore.Entry result = null;
		public boolean ready = false;
		/**
		 * Starts with 100 slots and is reallocated by paintComponent to match the number of
		 * values.
		 */
		public int barX[] = new int[100] ;
		public Color background;
		public GenericObjectListener selectionListener = new GenericObjectListener();
		/**
		 * Zero-based index of the bar nearest the pointer. The outer panel reads it after the
		 * broadcast.
		 */
		public int selectedIndex = 0 ;
				
		public HistogramPanel()
		{
			super();
			this.addMouseMotionListener(this);
		}
		
		@Override
		public void mouseDragged(MouseEvent e)
		{
			
		}
		
		@Override
		public void mouseMoved(MouseEvent e) 
		{
			try
			{
				// Until a paint has finished with a result, barX holds no current positions, so
				// movement is ignored.
				if (ready == false) return ;
				this.selectedIndex = 0;
				// Nearest-centre search where a strict less-than keeps the lower index on ties.
				// For example, with x=100 and centres 96 and 104, the first bar wins.
				int diffX = 100000;
				for (int i=0; i < barX.length;i++)
					if (Math.abs(e.getX() - barX[i]) < diffX) {
							diffX = Math.abs(e.getX() - barX[i]);
							this.selectedIndex = i;							
					}
				// Passing this as the source lets the outer panel tell which row's graph was
				// hovered.
				selectionListener.broadcast(this, null);
			} catch (Exception e1) {
				ExceptionMonitor.add(e1);
			}		}
		
		@Override
		public void paintComponent(Graphics g)
		{
			try
			{
				// Cleared first so that a paint which returns early for a null result, or throws,
				// leaves mouse tracking off.
				this.ready = false;
				Dimension dimension = getSize();
				Graphics2D g2 = (Graphics2D)g;
				g2.setColor(background);
				g2.fillRect(0,0,dimension.width,dimension.height);
				
				if (result == null) return;
				
				// x0 is the left margin that holds the tick labels, yBase is the bottom margin for
				// bar labels and caption, and yRange is the top margin.
				int x0 = 90;
				int yBase = 40;
				int yRange = 7;
				int plotX = dimension.width - x0;
				
				int numberOfBars = result.values.length;
				// Horizontal step per bar, at least 5 pixels. The bar is dx-3 wide and forced odd,
				// so it sits symmetric on its centre from -halfBar to +halfBar. For example, width
				// 590 with 50 values gives plotX 500, dx 10, barWidth 7 and halfBar 3. With no
				// values this division throws and the catch reports it, leaving only the
				// background.
				int dx = plotX / numberOfBars;
				dx = Math.max(dx,5);
				int barWidth = dx - 3;
				if (barWidth % 2 == 0) barWidth++;
				
				int halfBar = (barWidth / 2);
				int spaceBetweenBars = dx - barWidth;
				
				int max = result.getMax();
				// Smallest power of ten not below max, with a floor of 10. A max of 250 gives
				// 1000, 100 gives 100, and 0 gives 10.
				int decade = 10;
				while (max > decade) {
					decade = decade * 10;
				}
				int y = dimension.height - yBase;
				// height is negative, so yScale maps log 0 (value 1) to yOffset just above the
				// baseline and log(decade) up to yRange at the top. For a 300-pixel panel, y is
				// 260, yOffset 253 and height -246.
				double yOffset = y - yRange;
				double height = yRange - yOffset;
				double lm = Math.log10(decade);
				double yScale = height / lm;
				
				// log axis
				int fh = g2.getFontMetrics().getHeight();				for (int tick = 1; tick <= decade; tick = tick * 10 ) {
					double ym = Math.log10(tick);
					int yLine = (int) (yOffset + (ym * yScale)) ;
					g2.setColor(Color.LIGHT_GRAY);
					g2.drawLine(x0,yLine, dimension.width, yLine);
					String sk = Integer.toString(tick);
					int fw = g2.getFontMetrics().stringWidth(sk);
					g2.setColor(Color.black);
				    g2.drawString(sk, x0 - fw - 3, yLine + 4);
				}				g2.setColor(Color.LIGHT_GRAY);
				g2.drawLine(x0,0,x0,y);
				g2.drawLine(x0, y, dimension.width, y);
				
				if (barX.length != result.values.length) barX = new int[result.values.length];
				// The first bar centre sits half a step right of the axis, and each later bar is
				// one dx further.
				int barLeftX = x0 + 1 + dx/2;
				int maxLabelX = -9999;
				for (int i = 0; i < result.values.length; i++)
				{
					barX[i] = barLeftX;
					// Values below 1 are not drawn because their log10 would be zero, negative or
					// undefined, but they still get a position and a label.
					if (result.values[i] >= 1) {
					  double yp = Math.log10(result.values[i]);
					  int yTop = (int)(yOffset + (yp * yScale)) ;
					  g2.setColor(Color.BLUE);
					  for (int dx1=-halfBar;dx1 <= halfBar;dx1++)
					    g2.drawLine(barLeftX + dx1,y,barLeftX + dx1,yTop);
					}
					String labelString = Integer.toString(i+1);
					int fw = g2.getFontMetrics().stringWidth(labelString);
					int x1 = barLeftX - fw/2;
					// A label is drawn only if it starts past the previous drawn label's end plus
					// a 12-pixel gap, which thins crowded labels.
					if (x1 > maxLabelX) {
						g2.setColor(Color.black);
						g2.drawString(labelString, x1, y + 2 + fh);
						maxLabelX = x1 + fw + 12;
					}
					barLeftX = barLeftX + dx;
				}
				g2.setColor(Color.black);
				g2.drawString(caption,dimension.width / 2,dimension.height - 3);
				this.ready = true;
				
			} catch (Exception e1) {
				ExceptionMonitor.add(e1);
			} 		
		
			
		}		
	} // HistogramPanel
	

	/**
	 * One row: a column of controls on the left and the histogram stretching to its right.
	 */
	protected class RowPanel extends LinearLayoutWidget {
		
		private static final String[] rowStrings;
		
		static
		{
			String[] decoded = new String[15];
			java.util.Arrays.fill(decoded, "");
			int[] mask = {23, 4, 49, 34, 82, 107, 62};
			// unpackStrings returns the next free index, so the second block continues right after
			// the first.
			int count = unpackStrings(decoded, 0, "", 21, 9, mask);
			unpackStrings(decoded, count, "", 12, 118, mask);
			rowStrings = decoded;
		}
		
		public HistogramPanel graph = new HistogramPanel();
		public ComboStringListWrapper sourceCombo = new ComboStringListWrapper();
		public JComboBox<String> countCombo = new JComboBox<String>();
		public ButtonGroup buttonGroup = new ButtonGroup();
		public JRadioButton singleShotButton = new JRadioButton(rowStrings[6]);
		public JRadioButton groupButton = new JRadioButton(rowStrings[8]);
		public JButton applyButton;
		public JTextField fixedTimeField = new JTextField(rowStrings[7]);
		public JLabel selectedLabel = new JLabel(" "); 
		public JLabel numBrokenLabel = new JLabel(" ");
		public JLabel numPickedLabel = new JLabel(" ");
		public JLabel ratioLabel = new JLabel(" ");
		
		public RowPanel(Color background, ActionListener actionListener)
		{
			super(Direction.Horizontal,0,null);
			try
			{
				LinearLayoutWidget v1 = this.createVertical(0, null, 0);
				
				LinearLayoutWidget vPanel = v1.createVertical(0, rowStrings[0], 0);
				vPanel.addComponent(this.sourceCombo,0);
				vPanel.addComponent(this.countCombo,0);
				
				vPanel = v1.createVertical(0, rowStrings[4], 0);
				vPanel.addComponent(singleShotButton,0);
				vPanel.addComponent(groupButton, 0);
				buttonGroup.add(singleShotButton);
				buttonGroup.add(groupButton);
				// Group mode is the default. The radio buttons send their events to the outer
				// listener, which falls through to updateResults for them.
				groupButton.setSelected(true);
				singleShotButton.addActionListener(actionListener);
				groupButton.addActionListener(actionListener);
				
				vPanel = v1.createVertical(0, rowStrings[5], 0);
				vPanel.addComponent(this.selectedLabel,0);
				vPanel.addComponent(this.numBrokenLabel,0);
				vPanel.addComponent(this.numPickedLabel,0);
				vPanel.addComponent(this.ratioLabel, 0);
				
				vPanel = v1.createVertical(0, rowStrings[11], 0);
				this.applyButton = vPanel.createButton(rowStrings[1], actionListener,0);
				vPanel.addComponent(new JLabel(rowStrings[3]), 0);
				vPanel.addComponent(this.fixedTimeField, 0);
				v1.addStretch(10);
										
				this.addComponent(graph,10);
				graph.background = background;
			} 
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}

		/**
		 * Clamps x into the values range. It sums values up to and including that index as before
		 * and the remainder as after, then shows before as a percentage of the total. For example,
		 * values {5,3,2} at x=1 give before 8, after 2 and about 80 percent.
		 */
		public void showCounts(int x)
		{
			try
			{
				clearLabels();
				if (graph.result == null) return;
				
				int selected = x;
				selected = Math.max(selected, 0);
				selected = Math.min(selected, graph.result.values.length - 1);
				
				int before = 0;
				int after = 0;
				int total = 0;
				for (int i = 0; i <= selected;i++) {
					before += graph.result.values[i];
				}
				int j = selected + 1;
				while (j < graph.result.values.length)
				{
					after += graph.result.values[j];
					j++;
				}
				total = after + before;
				// The 0.001 added to the total avoids dividing by zero when every count is zero,
				// which gives a ratio of 0.
				double ratio1 = (100.0 * before) / (0.001 + total);				double ratio2 = (100.0 * after) / (0.001 + total);				String ratio0 = Tools_Strings.getString(ratio1,3);
				selectedLabel.setText(rowStrings[12] + Integer.toString(selected + 1));
				numBrokenLabel.setText(rowStrings[10] + Integer.toString(before));
				numPickedLabel.setText(rowStrings[13] + Integer.toString(after));
				ratioLabel.setText(rowStrings[2] + ratio0);
			} 
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			} 
			
		}
		
		public void clearLabels()
		{
			selectedLabel.setText(rowStrings[14]);
			numBrokenLabel.setText(rowStrings[9]);
			numPickedLabel.setText(rowStrings[9]);
			ratioLabel.setText(rowStrings[9]);
		}
		
	} 

	/**
	 * Compared by identity in actionPerformed to route clicks.
	 */
	protected JButton newButton;	protected JButton refreshButton;
	protected ArrayList<RowPanel> rows = new ArrayList<RowPanel>();
	/**
	 * Created on the first apply made while a selection exists, then reused.
	 */
	protected PickOptionsDialog pickingOptions;
	
	
	

	@Override
	public String getDisplayName() {
		return strings[1];
	}

	@Override
	public boolean isClosable() {		
		return true;
	}

	@Override
	public String getTooltip() { 		
		return strings[5];
	}

	@Override
	public String getDescription2() {
		return strings[2];
	}

	
	/*
	 *   CONSTRUCTOR
	 *   
	 */
	
	
	public DelayTimePanel2()
	{
		super(Direction.Vertical,0,null);
		
		try
		{
			LinearLayoutWidget main = this;
		
		   // header
		   {
		   LinearLayoutWidget headers = main.createHorizontal(3, null, 0);
		   newButton = headers.createButton(strings[0], this, 0);
		   refreshButton = headers.createButton(strings[6], this, 0);		   headers.addStretch(10);
		   }

		   LinearLayoutWidget panel = this.createVertical(3, null, 10);
		   
		   // Two rows, with the first given the bluish tint and the second the yellowish one.
		   for (int i=0;i < 2; i++)
		   {
			Color color = new Color(0xFF,0xFF,0xF5);
			if (i % 2 == 0) color = new Color(0xF5,0xFF,0xFF);
			RowPanel cell = new RowPanel(color, this);
			panel.addComponent(cell,10);
			cell.sourceCombo.setPreferredSelected(strings[4]);
			// Nine count entries. Lookups use the selected index plus 1, giving counts 1 to 9.
			for (int dNumber=1; dNumber < 10; dNumber++)
			{
				cell.countCombo.addItem(strings[3]+Integer.toString(dNumber));
			}
			// Set before this panel registers as item listener below, so it does not trigger an
			// update while rows are still being built.
			cell.countCombo.setSelectedIndex(0);
			
			rows.add(cell);
			cell.countCombo.addItemListener(this);
			cell.sourceCombo.listener().addListener(this);
			cell.graph.selectionListener.addListener(this);
			}
		    Tools_FontChanger.changeSizeOfFont(this,-2,null,true);
			Messenger.singleton().addListener(this);
			// Called last so that every row exists before names and results are loaded.
			refreshItems();
		
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		} 
		
	}

	/**
	 * Gives every row the same name list, then recomputes results, since the combos' selections
	 * may have changed.
	 */
	protected void refreshItems()
	{
	  try
	  {
		EntryStore store = RefractionContext.instance().getEntryStore();
		ArrayList<String> arrayList = store.listNames();
		for (RowPanel cell : rows)
		{
			cell.sourceCombo.setStringArray(arrayList);
		}
		updateResults();
	  } 
	  catch (Exception e)
	  {
		ExceptionMonitor.add(e);
	  } 
	}
	
	
	
	/**
	 * Lookups may return null, in which case the graph paints only its background. Labels are
	 * cleared because any shown counts belonged to the previous result.
	 */
	protected void updateResults()
	{
		try
		{

			EntryStore store = RefractionContext.instance().getEntryStore();

			for (RowPanel cell : rows)
			{
				String selectedName = cell.sourceCombo.getSelectedString();				int selectedNumber = cell.countCombo.getSelectedIndex() + 1;
				boolean singleShot = cell.singleShotButton.isSelected();
				cell.graph.result = store.findEntry(selectedName, selectedNumber, singleShot);
				cell.graph.repaint();
				cell.clearLabels();
			}
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		} 
	}

	/**
	 * x stays -9999 when the event did not come from a row graph, for example from a source combo,
	 * and then results are reloaded instead. Otherwise the hovered bar index is applied to both
	 * rows, and showCounts clamps it for a row with fewer bars.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object obj)
	{
		try
		{
			int x = -9999;
			for (RowPanel cell : rows)
			{
				if (source == cell.graph) {
					x = cell.graph.selectedIndex;
				}
			}
			if (x < 0) { updateResults(); return; }
			for (RowPanel cell : rows) {
				cell.showCounts(x);
			}
		} 
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		} 
	}

	
	@Override
	public void onItemSelected(MenuButton menuButton, String item)
	{

	}

	/**
	 * Dispatch order is the new button, then refresh, then each row's apply button. Any other
	 * source, such as the radio buttons, only refreshes results.
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{

			EntryStore store = RefractionContext.instance().getEntryStore();
			if (e.getSource() == newButton) 
			{
				DelayTimeAction action = new DelayTimeAction();
				RefractionContext.instance().runAction(action);
				return;
			}
			if (e.getSource() == refreshButton)
			{
				refreshItems();
				return;
			}
		    for (RowPanel cell : rows)
		    {
			   if (e.getSource() == cell.applyButton)
			   {
				String selectedName = cell.sourceCombo.getSelectedString();				int selectedCount = cell.countCombo.getSelectedIndex() + 1;
				boolean singleShot = cell.singleShotButton.isSelected();
				EntryStore.Entry entry = store.findEntry(selectedName, selectedCount, singleShot);
				// Without a matching entry nothing is run and results are not refreshed.
				if (entry == null) return;
			    double newDelayTime0 = Tools_Widget.extractDouble(cell.fixedTimeField, 20.0, 5.0, 1000.0);
			    float newDelayTime = (float)(newDelayTime0);
				
				DelayTimeAction object = new DelayTimeAction();
				
				object.singleShot = singleShot;
				object.shotCount = selectedCount;
				object.sourceName = selectedName;
				object.delayTime = newDelayTime;
				
				// With a current selection the action targets it and copies the picking dialog's
				// choices. If the dialog fails, the error is reported and the action still runs
				// with the options set so far.
				if (RefractionContext.instance().getCurrentSelection() != null)
				{
					object.target = RefractionContext.instance().getCurrentSelection();
					try
					{
						if (pickingOptions == null) pickingOptions = new PickOptionsDialog(true);
						pickingOptions.open();
						object.primaryOption = pickingOptions.primaryRadio.isSelected();
						object.firstOption = pickingOptions.firstCheck.isSelected();
						object.secondOption = pickingOptions.secondCheck.isSelected();
						object.thirdOption = pickingOptions.thirdCheck.isSelected();
					} 
					catch (Exception e1)
					{
						ExceptionMonitor.add(e1);
					} 
				}
				
				
			    RefractionContext.instance().runAction(object);
			    updateResults();
			    return;
			   }
		    }
		    updateResults();
		} 
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		} 
		
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		try
		{

			updateResults();
		} 
		catch (Exception e1)
		{
			ExceptionMonitor.add(e1);
		} 
		
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object arg0, Object arg1)
	{
		
	}


	/**
	 * Tab texts read by the ApplicationTab getters and the constructor, by fixed index.
	 */
	private static final String[] strings;
	
	static
	{
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int[] mask = {120, 86, 127, 1, 112, 56, 30};
		int count = unpackStrings(decoded, 0, "", 26, 70, mask);
		unpackStrings(decoded, count, "", 20, 108, mask);
		strings = decoded;
	}
	
	// Splits a packed block into masked segments; every segment after the first is preceded by its length.
	private static int unpackStrings(String[] target, int index, String packed, int length, int key, int[] mask)
	{
		// Returns the index just past the last string written. An empty packed block writes
		// nothing and returns index unchanged.
		int pos = 0;
		while (packed.length() > 0)
		{
			target[index++] = unmask(packed.substring(pos, pos + length), key, mask);
			pos += length;
			if (pos >= packed.length()) return index;
			// The char's numeric value is taken directly as the next segment length.
			length = packed.charAt(pos);
			pos++;
		}
		return index;
	}
	
	/**
	 * XORs each char with key ^ mask[i % 7], so mask needs at least seven entries. Applying it
	 * twice with the same key and mask restores the text, and the result is interned.
	 */
	private static String unmask(String text, int key, int[] mask)
	{
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
		return new String(chars).intern();
	}
	
}
