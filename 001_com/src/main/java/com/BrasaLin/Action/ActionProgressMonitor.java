/*
 * Collects progress for a running action so another thread can poll it. Setters clamp overall and
 * sub-task percentages into 0 to 100 and raise change flags, which the matching get-and-reset
 * methods clear on read. Messages live in a list of entries indexed by the LEVEL constants, each
 * with a valid flag that setMessage raises and getAndClearMessage lowers. Elapsed time with free
 * memory, and a remaining-time estimate, are formatted from two strings in a table built by the
 * static block. Every public instance method is synchronized on the monitor, so updates and reads
 * do not interleave.
 */
package com.BrasaLin.Action;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

public class ActionProgressMonitor implements IProgressMonitor {

	public ActionProgressMonitor() {
		
		super();
		
		boolean release = ActionBase.isRelease();
		
        try {
    		percentDoneChanged = false;
    		subTaskChanged = false;
    		
    		// create enough message strings
    		
    		for ( int i = 0; i < 8; i++ ) {
    			messages.add(new MessageEntry());
    			// In release mode the loop creates eight entries; when debugging it stops after
    			// the first, so any level above 0 throws from messages.get and is caught and
    			// reported by the level methods.
    			if(!release) break;}
    		
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

	public synchronized long getStartTime() {
		return m_startTime;
	}

	public synchronized String getElapsedMessage() {
		try {
			Runtime rt = Runtime.getRuntime();
			// Measured from construction time, not from the last markUpdate.
			long elapsedMilliseconds = System.currentTimeMillis() - getStartTime();
			// The cast applies to the millisecond count before dividing, so 125000 ms gives 125
			// seconds.
			int elapsedSeconds = (int) elapsedMilliseconds / 1000;
			String elapsedMessage = Tools_Strings.runTimeMessage(elapsedSeconds);
			String format = m_messageFormats[0];
			Long freeBytes = Long.valueOf(rt.freeMemory());
			// Free heap bytes divided by 1000000 give whole megabytes, so 734003200 bytes gives
			// 734; the format takes the elapsed text first and the megabyte count second.
			return String.format(format, elapsedMessage, Integer.valueOf((int) (freeBytes / 1000000L)));
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}
	}

	public synchronized long getLastUpdateTime() {
		return m_lastUpdateTime;
	}

	public synchronized void markUpdate() {
		m_lastUpdateTime = System.currentTimeMillis();
	}

	public synchronized String getEstimatedTimeRemaining() {
		try {
			// Below 0.1 percent the ratio (100 - p) / p in the estimate grows very large, so a
			// blank is returned instead.
			if (m_percentDone < 0.1D) {
				return " ";
			}
			double elapsedMillis = System.currentTimeMillis() - getLastUpdateTime();
			// Scales the time since the last markUpdate by the work left per unit done: at 25
			// percent with 8000 ms elapsed, 8000 * 75 / 25 gives 24000 ms, or 24 seconds.
			double timeRemainingMillis = elapsedMillis * ((100.0D - m_percentDone) / m_percentDone);
			// Fewer than five seconds since markUpdate also yields a blank.
			if (elapsedMillis < 5000.0D) {
				return " ";
			}
			String estimateMessage = m_messageFormats[1];
			int estimateSeconds = (int) timeRemainingMillis / 1000;
			String estimateString = Tools_Strings.runTimeMessage(estimateSeconds);
			return estimateString + estimateMessage;
		} catch (Exception ex) {
			ex.printStackTrace();
			return ex.getMessage();
		}
	}

	public synchronized boolean isPaused() {
		return m_paused;
	}

	public synchronized void setPaused(boolean paused) {
		m_paused = paused;
	}

	/**
	 * Indexes into messages; LEVEL_DESCRIPTION is written both by setDescription and by
	 * setMessage_Level1.
	 */
	public static final int LEVEL_OVERALL = 0;
	public static final int LEVEL_TOP = 1;
	public static final int LEVEL_DESCRIPTION = 2;
	public static final int LEVEL_MESSAGE_2 = 3;
	public static final int LEVEL_MESSAGE_3 = 4;
	protected long m_startTime = System.currentTimeMillis();
	protected long m_lastUpdateTime = System.currentTimeMillis();
	protected boolean m_paused = false;
	protected ArrayList<MessageEntry> messages = new ArrayList<MessageEntry>();
	protected double m_percentDone = 0.0D;
	/**
	 * Set by setPercentDone and cleared only by getPercentDoneAndReset, so a poller checks
	 * isPercentDoneChanged before reading.
	 */
	protected boolean percentDoneChanged;
	protected double m_subTaskPercentDone;
	protected boolean subTaskChanged;
	private static final String[] m_messageFormats;

	public synchronized void setMessage(int level, String message) {
		try {
			if (message == null) {
				message = "";
			}
			// A level outside the list throws here and goes to ExceptionMonitor instead of the
			// caller.
			messages.get(level).valid = true;
			messages.get(level).text = message;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public synchronized boolean isMessageSet(int level) {
		try {
			return messages.get(level).valid;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return false;
	}

	/**
	 * Marks the entry read but keeps its text, so a second call returns the same string until
	 * setMessage replaces it.
	 */
	public synchronized String getAndClearMessage(int level) {
		try {
			messages.get(level).valid = false;
			return messages.get(level).text;
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}

		// Reached only when the level lookup failed.
		return "";
	}

	public synchronized void updateTimeAndMemory() {
	}

	public synchronized boolean isPercentDoneChanged() {
		return percentDoneChanged;
	}

	public synchronized double getPercentDoneAndReset() {
		percentDoneChanged = false;
		return m_percentDone;
	}

	public synchronized boolean isSubTaskChanged() {
		return subTaskChanged;
	}

	public synchronized double getSubTaskPercentDoneAndReset() {
		subTaskChanged = false;
		return m_subTaskPercentDone;
	}

	@Override
	public synchronized void setPercentDone(double percent) {
		// Clamped in two steps: -5 becomes 0, 130 becomes 100, and 42.5 is kept.
		m_percentDone = Math.max(percent, 0.0D);

		m_percentDone = Math.min(m_percentDone, 100.0D);
		percentDoneChanged = true;
	}

	public synchronized void setSubTaskPercentDone(double percent) {
		m_subTaskPercentDone = Math.max(percent, 0.0D);
		m_subTaskPercentDone = Math.min(m_subTaskPercentDone, 100.0D);
		subTaskChanged = true;
	}

	@Override
	public synchronized void setDescription(String message) {
		try {
			setMessage(LEVEL_DESCRIPTION, message);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public synchronized void setMessage_Level1(String message) {
		try {
			setMessage(LEVEL_DESCRIPTION, message);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public synchronized void setMessage_Level2(String message) {
		try {
			setMessage(LEVEL_MESSAGE_2, message);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public synchronized void setMessage_Level3(String message) {
		try {
			setMessage(LEVEL_MESSAGE_3, message);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected class MessageEntry {

		/**
		 * Starts true with empty text, so isMessageSet reports true for a level before anything
		 * has been set on it.
		 */
		public boolean valid = true;
		public String text = "";
	}

	private static Exception wrapError(Exception localException) {
		return localException;
	}

	// decode the message format table
	static {
		// Two format strings: index 0 is used by getElapsedMessage and index 1 is appended by
		// getEstimatedTimeRemaining.
		String[] localObject = new String[2];
		java.util.Arrays.fill(localObject, "");
		String str = "";
		int k = 38;
		int n = 0;
		int m = -1;
		while (str.length() > 0) {
			m++;
			char[] arrayOfChar = str.substring(m, m + k).toCharArray();
			for (int i1 = 0; i1 < arrayOfChar.length; i1++) {
				int key;
				switch (i1 % 7) {
					case 0:
						key = 23;
						break;
					case 1:
						key = 12;
						break;
					case 2:
						key = 112;
						break;
					case 3:
						key = 87;
						break;
					case 4:
						key = 86;
						break;
					case 5:
						key = 121;
						break;
					default:
						key = 32;
						break;
				}
				arrayOfChar[i1] = (char) (arrayOfChar[i1] ^ (100 ^ key));
			}
			localObject[(n++)] = (new String(arrayOfChar).intern());
			m += k;
			if (m >= str.length()) {
				break;
			}
			k = str.charAt(m);
		}
		m_messageFormats = localObject;
	}
}
