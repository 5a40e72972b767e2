/*
 * Abstract base for one named parameter that holds a ParameterTree, belongs to a tab page and
 * supplies a Swing editor. When an editor widget calls handleParameterWidgetChanged, the subclass
 * first copies the editor state into the parameters, and then broadcast notifies the registered
 * Listeners; ParameterManager is one of these and relays the edit. Every typed getter here throws
 * by default, so a subclass overrides only the ones its kind of value supports. Listeners are held
 * through weak references and are pruned during broadcast once they have been collected. The
 * constructor and the listener methods log failures to ExceptionMonitor instead of throwing them.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;

public abstract class ParameterBase implements IParameterWidgetListener {

	/**
	 * A null constructor argument is replaced by a new ParameterTree, so this field stays null
	 * only if the constructor failed before reaching that step.
	 */
	protected ParameterTree tree;
	protected String name;
	protected String tabPage;
	/**
	 * The constructor clamps this to zero or above, and ParameterManager uses it as the layout
	 * weight when it stacks editors on a page.
	 */
	protected int verticalStretch;
	protected int horizontalStretch;

	public ParameterTree parameterTree() {
		return this.tree;
	}

	public String parameterName() {
		return this.name;
	}

	public String tabPageName() {
		return this.tabPage;
	}

	public int editorVerticalStretch() {
		return this.verticalStretch;
	}

	public int editorHorizontalStretch() {
		return this.horizontalStretch;
	}

	/**
	 * ParameterManager places this component on the page named by tabPageName.
	 */
	public abstract JComponent editor();

	/**
	 * Must copy the current editor values into the parameters; handleParameterWidgetChanged calls
	 * it before broadcasting, so listeners see the updated values.
	 */
	public abstract void updateParametersFromEditor();

	/**
	 * Any parameter kind that does not override this makes callers, including
	 * ParameterManager.getString, get an exception.
	 */
	public String getString() throws Exception {
		throw new Exception(messages[0]);
	}

	/**
	 * The default, min and max arguments are ignored here; only overriding subclasses can make use
	 * of them.
	 */
	public double getDouble(double inDefault, double inMin, double inMax) throws Exception {
		throw new Exception(messages[0]);
	}

	public int getInt(int inDefault, int inMin, int inMax) throws Exception {
		throw new Exception(messages[0]);
	}

	public ArrayList<String> getStringList() throws Exception {
		throw new Exception(messages[0]);
	}

	/**
	 * This grid getter throws with a different message entry than the other getters.
	 */
	public String getGridString(String inColumnName) throws Exception {
		throw new Exception(messages[1]);
	}

	public double getGridDouble(String inColumnName, double inDefault, double inMin, double inMax) throws Exception {
		throw new Exception(messages[0]);
	}

	public int getGridInt(String inColumnName, int inDefault, int inMin, int inMax) throws Exception {
		throw new Exception(messages[0]);
	}

	/**
	 * Negative stretches become 0, so -3 gives 0 and 2 stays 2, and an empty name or tab name is
	 * replaced by a message table entry. A null name throws NullPointerException at isEmpty; the
	 * exception is caught and logged, which leaves tabPage and tree null.
	 */
	public ParameterBase(ParameterTree inTree, String inName, String inTabName, int inVerticalStretch, int inHorizontalStretch) {
		try {
			this.verticalStretch = Math.max(inVerticalStretch, 0);
			this.horizontalStretch = Math.max(inHorizontalStretch, 0);
			this.name = inName;
			if (this.name.isEmpty()) {
				this.name = messages[3];
			}
			this.tabPage = inTabName;
			if (this.tabPage.isEmpty()) {
				this.tabPage = messages[2];
			}
			this.tree = inTree;
			if (this.tree == null) {
				this.tree = new ParameterTree();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void handleParameterWidgetChanged(Object inSender) {
		try {
			// The parameters are refreshed before listeners are told, and a failure in either step
			// is logged rather than passed back to the widget.
			this.updateParametersFromEditor();
			this.broadcast(null);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected interface Listener {

		/**
		 * inNoDataAvail is passed through unchanged from the broadcast call.
		 */
		public void handleParameterModified(ParameterBase inBase, Object inNoDataAvail);
	}

	/**
	 * Weak references let a listener be garbage-collected without an explicit removal; broadcast
	 * drops entries whose referent is gone.
	 */
	protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<>();

	public void clearListeners() {
		try {
			this.listeners.clear();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void addListener(Listener inListener) {
		try {
			if (inListener != null) {
				this.listeners.add(new WeakReference<>(inListener));
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void broadcast(Object inNoDataAvail) {
		var exceptions = SliderWidget.getExceptionMonitors();
		try {
			// The loop walks backwards so that remove(i) on a collected entry does not shift the
			// entries still to be visited. It stops before calling any listener when
			// SliderWidget.getExceptionMonitors() returned non-null.
			for (var i = this.listeners.size() - 1; i >= 0; i--) {
				var ref = this.listeners.get(i);
				var base = ref.get();
				if (exceptions != null) {
					break;
				}
				if (base != null) {
					base.handleParameterModified(this, inNoDataAvail);
				} else {
					this.listeners.remove(i);
				}
				if (exceptions != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Arrays.fill sets every slot before decoding, so a slot the loop does not reach holds a
	 * string rather than null.
	 */
	private static final String[] messages;
	static {
		// Decodes the message table from two encoded blocks
		final String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 15;
		int position = -1;
		int key = 125;
		boolean lastBlock = false;
		// Each pass takes partLength chars after position and XORs every char with key^mask, where
		// mask cycles through seven values by index mod 7; the result goes into the next slot. If
		// more data follows, the char right after the part gives the next part's length. Otherwise
		// the second block is loaded with its own part length and key, and the loop ends after
		// that block.
		while (dataLength > 0) {
			position++;
			final char[] chars = data.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 30;
						break;
					case 2:
						mask = 13;
						break;
					case 3:
						mask = 95;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 86;
						break;
					default:
						mask = 56;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = 7;
			position = -1;
			key = 49;
			lastBlock = true;
		}
		messages = decoded;
	}
}
