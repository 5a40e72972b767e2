/*
 * Builds a vertical panel that shows an ActionRunner's progress: a table bound to the runner's
 * table model, a grid of caption and value labels with a progress bar, and a row holding a pause
 * and a cancel button. The buttons feed back into the runner through actionPerformed. A timer in
 * ProgressDialog calls updateDisplay repeatedly, and each call pulls pending messages, timings and
 * percent done from the runner's ActionProgressMonitor. Once the runner thread has ended and
 * reports done, the finished flag makes the end-of-run reset happen only once. Exceptions are
 * handed to ExceptionMonitor instead of being thrown.
 */
package com.BrasaLin.Windows.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.ActionProgressMonitor;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Windows.Shared.ScrollableTable;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/** Panel that can be added to a ProgressDialog to display the progress and results of performing a series of actions.
 */
public class ProgressPanel extends LinearLayoutWidget implements ActionListener {

	  // Private data
	  //------------------------------------------------------------------------------------------------------------------------------
	  protected     ScrollableTable      table = new ScrollableTable();
	  /**
	   * The bar works in tenths of a percent, using the 0 to 1000 range set in the constructor.
	   */
	  protected     JProgressBar         progressBar = new JProgressBar();
	  protected     JLabel               messageLabel = new JLabel("", SwingConstants.CENTER);
	  protected     JLabel               primaryLabel = new JLabel("", SwingConstants.CENTER);
	  protected     JLabel               secondaryLabel = new JLabel("", SwingConstants.CENTER);
	  protected     JLabel               titleLabel = new JLabel("", SwingConstants.CENTER);
	  protected     JLabel               infoLabel = new JLabel("", SwingConstants.CENTER);
	  protected     JButton              actionButton = new JButton(strings[2]);
	  protected     JButton              cancelButton = new JButton(strings[3]);
	  /**
	   * Set the first time updateDisplay sees the runner done while its thread is no longer alive,
	   * so the final reset and table refresh happen only once.
	   */
	  protected     boolean              finished = false;
	  protected     ActionRunner         runner;

	  // Public API
	  //------------------------------------------------------------------------------------------------------------------------------

	  /** Builds a ProgressPanel for this actionRunner. */
	  public ProgressPanel(ActionRunner actionRunner) {

	      super(LinearLayoutWidget.Direction.Vertical, 3, null);
	      try {
	    	  this.runner = actionRunner;
	    	  addComponent(table, 10);
	    	  // The table shows the runner's own model, so the fireTableDataChanged calls in
	    	  // updateDisplay are what refresh it.
	    	  table.getTable().setModel(actionRunner.getTableModel());
	    	  // With auto-resize off, columns keep their own widths instead of being squeezed to
	    	  // fit, so the minimum widths below take effect.
	    	  table.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    	  table.getTable().getColumnModel().getColumn(actionRunner.COLUMN_NAME).setMinWidth(180);
	    	  table.getTable().getColumnModel().getColumn(actionRunner.COLUMN_DESCRIPTION).setMinWidth(180);
	    	  table.getTable().getColumnModel().getColumn(actionRunner.COLUMN_ELAPSED).setMinWidth(130);
	    	  table.getTable().getColumnModel().getColumn(actionRunner.COLUMN_PERCENT).setMinWidth(80);
              messageLabel.setBorder(BorderFactory.createRaisedBevelBorder());
              messageLabel.setForeground(Color.blue);
              progressBar.setMinimum(0);
              // Allows 0.1% steps: for example, 42.5% is stored as 425.
              progressBar.setMaximum(1000);
              progressBar.setStringPainted(true); // show progress text
	    	  // Each row below puts a caption from the string table in column 0 and its display
	    	  // component in column 1; rowIndex advances after each row.
	    	  GridLayoutWidget gridPanel = createGridLayoutWidget(3, null, 0);
	    	  {
              int rowIndex = 0;
              gridPanel.createLabel(strings[4], rowIndex, 0, 3, 4);
              gridPanel.addComponent(messageLabel, rowIndex, 1, 1.0, 10.0);
              rowIndex++;
              gridPanel.createLabel(strings[5], rowIndex, 0, 3, 4);
              gridPanel.addComponent(primaryLabel, rowIndex, 1, 1.0, 10.0);
              rowIndex++;
              gridPanel.createLabel(strings[9], rowIndex, 0, 3, 4);
              gridPanel.addComponent(secondaryLabel, rowIndex, 1, 1.0, 10.0);
              rowIndex++;
              gridPanel.createLabel(strings[6], rowIndex, 0, 3, 4);
              gridPanel.addComponent(titleLabel, rowIndex, 1, 1.0, 10.0);
              rowIndex++;
              gridPanel.createLabel(strings[8], rowIndex, 0, 3, 4);
              gridPanel.addComponent(infoLabel, rowIndex, 1, 1.0, 10.0);
              rowIndex++;
              gridPanel.createLabel(strings[0], rowIndex, 0, 3, 4);
              gridPanel.addComponent(progressBar, rowIndex, 1, 1.0, 10.0);
              rowIndex++;
	    	  }

	    	  Tools_FontChanger.changeSizeOfFont(gridPanel, 2, null, true);
              // Both buttons route to this panel's actionPerformed, which tells them apart by
              // event source.
              actionButton.addActionListener(this);
              cancelButton.addActionListener(this);
              LinearLayoutWidget actionButtonPanel = createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0);
              actionButtonPanel.addComponent(actionButton, 0);
              actionButtonPanel.addComponent(cancelButton, 0);
              actionButtonPanel.addStretch(10);

    	  } catch (Exception ex) {
              ExceptionMonitor.add(ex);
          }
      }

      /** Handles the pause and abort buttons. */
      @Override
public void actionPerformed(ActionEvent event) {

          try {
              // Pause has no state check here; each press calls togglePause on the runner.
              if (event.getSource() == actionButton) {
                  runner.togglePause();
              } else if (event.getSource() == cancelButton) {
                  runner.abort();
              }
          } catch (Exception ex) {
              ExceptionMonitor.add(ex);
          }
      }

      /** Refreshes message labels and progress bar in response to 1 second timer. Disables buttons when action is complete. */
      public void updateDisplay() {

          try {
              // The monitor is fetched once and used for every update in this refresh.
              ActionProgressMonitor runnerProgress = runner.getProgressMonitor();
              try {
					// Both buttons are enabled only while the runner thread is alive, so they stay
					// disabled once it ends.
					actionButton.setEnabled(runner.isAlive());
					cancelButton.setEnabled(runner.isAlive());
					// A paused flag triggers one table refresh and is then cleared, so later ticks
					// do not refresh the table again until the flag is set anew.
					if (runnerProgress.isPaused()) {
					    runner.getTableModel().fireTableDataChanged();
					    runnerProgress.setPaused(false);
					}
				} catch (Exception ex) { throw unwrap(ex); }
              try {
					if (runner.isAlive()) {
					   try {
							// Message slots 0, 2 and 3 are read and cleared, so a label changes
							// only when a new message arrives and otherwise keeps its last text.
							if (runnerProgress.isMessageSet(0)) {
								messageLabel.setText(runnerProgress.getAndClearMessage(0));
								}
						} catch (Exception ex) { throw unwrap(ex); }
					   try {
							if (runnerProgress.isMessageSet(2))
								primaryLabel.setText(runnerProgress.getAndClearMessage(2));
						} catch (Exception ex) { throw unwrap(ex); }
					   try {
							if (runnerProgress.isMessageSet(3))
								secondaryLabel.setText(runnerProgress.getAndClearMessage(3));
						} catch (Exception ex) { throw unwrap(ex); }

					   // Elapsed time and the remaining-time estimate are rewritten on every tick,
					   // unlike the message labels.
					   titleLabel.setText(runnerProgress.getElapsedMessage());
					   infoLabel.setText(runnerProgress.getEstimatedTimeRemaining());

					   if (runnerProgress.isPercentDoneChanged()) {
					        // The percent is scaled to tenths and clamped to 0 to 1000: 37.46
					        // becomes 374 and is shown as "37.4", while 105 becomes 1050, is
					        // clamped to 1000 and is shown as "100.0".
					        int value = (int)(10*runnerProgress.getPercentDoneAndReset());
					        value = Math.max(value, 0);
					        value = Math.min(value, 1000);
					        progressBar.setValue(value);
					        // The int-to-double division restores one decimal place; no percent
					        // sign is added.
					        String progressString = Double.toString(value/10.0) + "";
					        progressBar.setString(progressString);
					    }
					} else {
						try {
						// This branch runs only when the thread is not alive; if the runner is not
						// done yet, nothing changes on this tick.
						if (runner.isDone() && !finished) {
						    finished = true;
						    // The thread state name is printed to standard output after a caption.
						    Thread.State state = runner.getState();
						    System.out.println(strings[7] + state.name());
						    progressBar.setValue(0);
						    primaryLabel.setText("");
						    secondaryLabel.setText("");
						    titleLabel.setText("");
						    // The value labels are cleared and the message label gets a final
						    // caption, then the table is refreshed to show end results.
						    messageLabel.setText(strings[1]);
					       runner.getTableModel().fireTableDataChanged();
						}
				} catch (Exception ex) { throw unwrap(ex); }
					}
				} catch (Exception ex) { throw unwrap(ex); }
          } catch (Exception ex) {
              ExceptionMonitor.add(ex);
          }
      }

      /**
       * Returns its argument unchanged, so each nested catch in updateDisplay rethrows to the
       * outer catch; that skips the rest of the refresh and reports the exception to
       * ExceptionMonitor.
       */
      private static Exception unwrap(Exception ex) { return ex; }
      
      private static final String[] strings;
      
      // Decodes the string table: two length-prefixed blocks, each XORed with its own key and a 7-entry mask.
      static {
          // All ten slots are filled first, so any index the loop does not reach holds an empty
          // string rather than null.
          String[] decoded = new String[10];
          java.util.Arrays.fill(decoded, "");
          int count = 0;
          String encoded = "";
          int encodedLength = encoded.length();
          int chunkLength = '\t';
          int key = 50;
          int pos = -1;
          boolean lastBlock = false;
          while (encodedLength > 0) {
              // The pre-increment skips the length character; after pos += chunkLength, pos points
              // at the next length character or past the end.
              char[] chars = encoded.substring(++pos, pos + chunkLength).toCharArray();
              for (int index = 0; index < chars.length; index++) {
                  int mask;
                  switch (index % 7) {
                      case 0: mask = 50; break;
                      case 1: mask = 101; break;
                      case 2: mask = 9; break;
                      case 3: mask = 88; break;
                      case 4: mask = 100; break;
                      case 5: mask = 12; break;
                      default: mask = 55; break;
                  }
                  // Each character is XORed with key ^ mask, where the mask is chosen by the
                  // character's position modulo 7.
                  chars[index] = (char) (chars[index] ^ (key ^ mask));
              }
              decoded[count++] = new String(chars).intern();
              pos += chunkLength;
              if (pos < encodedLength) {
                  chunkLength = encoded.charAt(pos);
                  continue;
              }
              // After the first block runs out, the loop starts over once on a second block with
              // its own key and first chunk length; lastBlock ends the loop after that block.
              if (lastBlock) break;
              encoded = "";
              encodedLength = encoded.length();
              chunkLength = '\u0014';
              key = 25;
              pos = -1;
              lastBlock = true;
          }
          strings = decoded;
      }


}
