/*
 * Keeps ParameterBase instances under unique names that are compared without regard to case,
 * builds one Swing editor for all of them and relays their change notifications.
 * create_Parameter_Grid normalises the tab name, validates the parameter name, fetches a tree
 * through ParameterTree_get, builds a Parameter_Grid and registers it, which also subscribes the
 * manager to that parameter. The typed getters find a parameter by name and delegate to its own
 * getter, logging and rethrowing any failure. editor() groups parameters by tab page name,
 * ignoring case, and returns a single page directly or a JTabbedPane when there are several. A
 * broadcast from a ParameterBase reaches handleParameterModified, which forwards the parameter
 * name to this class's own weakly held Listeners.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class ParameterManager implements ParameterBase.Listener {

	/**
	 * create_Parameter_Grid fetches each new parameter's tree from this root by name; a null
	 * constructor argument is replaced with a new ParameterTree.
	 */
	protected ParameterTree tree;

	public ParameterTree parameterTree() {
		return this.tree;
	}

	public ParameterManager(ParameterTree inTree) {
		try {
			this.tree = inTree;
			if (this.tree == null) {
				this.tree = new ParameterTree();
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Searches in insertion order and ignores case, so "Speed" finds a parameter registered as
	 * "speed". If nothing matches, or the search stops early because
	 * SliderWidget.getExceptionMonitors() returned non-null, it throws a message entry with the
	 * name appended. That exception is logged here and again by each typed getter that rethrows
	 * it.
	 */
	public ParameterBase getParameterBase(String inName) throws Exception {
		var exceptions = SliderWidget.getExceptionMonitors();
		try {
			for (var base : this.parameterBases) {
				if (inName.equalsIgnoreCase(base.parameterName())) {
					return base;
				}
				if (exceptions != null) {
					break;
				}
			}
			throw new Exception(messages[0] + inName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * This fails either when the name is unknown or when the parameter found does not override
	 * getString.
	 */
	public String getString(String inName) throws Exception {
		try {
			return this.getParameterBase(inName).getString();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public double getDouble(String inName, double inDefault, double inMin, double inMax) throws Exception {
		try {
			return this.getParameterBase(inName).getDouble(inDefault, inMin, inMax);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int getInt(String inName, int inDefault, int inMin, int inMax) throws Exception {
		try {
			return this.getParameterBase(inName).getInt(inDefault, inMin, inMax);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public ArrayList<String> getStringList(String inName) throws Exception {
		try {
			return this.getParameterBase(inName).getStringList();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public String getGridString(String inGridParameterName, String inColumnName) throws Exception {
		try {
			return this.getParameterBase(inGridParameterName).getGridString(inColumnName);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public double getGridDouble(String inGridParameterName, String inColumnName, double inDefault, double inMin, double inMax)
			throws Exception {
		try {
			return this.getParameterBase(inGridParameterName).getGridDouble(inColumnName, inDefault, inMin, inMax);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	public int getGridInt(String inGridParameterName, String inColumnName, int inDefault, int inMin, int inMax) throws Exception {
		try {
			return this.getParameterBase(inGridParameterName).getGridInt(inColumnName, inDefault, inMin, inMax);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Null and empty tab names map to two different message entries. Any other name is returned
	 * unchanged, including one that differs only in case from an existing page; editor() later
	 * merges the two.
	 */
	protected String checkTabName(String inTabName) {
		try {
			if (inTabName == null) {
				return messages[1];
			}
			if (inTabName.isEmpty()) {
				return messages[5];
			}
			return inTabName;
		} catch (Exception e) {
			return messages[5];
		}
	}

	/**
	 * Null, empty and duplicate names are rejected with distinct messages, and duplicates are
	 * matched ignoring case. The duplicate scan is skipped when
	 * SliderWidget.getExceptionMonitors() returned non-null.
	 */
	protected void checkParameterName(String inName) throws Exception {
		var exceptions = SliderWidget.getExceptionMonitors();
		try {
			if (inName == null) {
				throw new Exception(messages[4]);
			}
			if (inName.isEmpty()) {
				throw new Exception(messages[3]);
			}
			for (var base : this.parameterBases) {
				if (exceptions != null) {
					break;
				}
				if (inName.equalsIgnoreCase(base.parameterName())) {
					throw new Exception(messages[2]);
				}
				if (exceptions != null) {
					break;
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * A grid parameter gets vertical stretch 0 and horizontal stretch 1, so createPage gives its
	 * editor weight 0. The name check runs before the tree lookup, so a rejected name never
	 * reaches ParameterTree_get.
	 */
	public Parameter_Grid create_Parameter_Grid(String inName, String inTabName) throws Exception {
		try {
			inTabName = this.checkTabName(inTabName);
			this.checkParameterName(inName);
			var tree = this.tree.ParameterTree_get(inName);
			var base = new Parameter_Grid(tree, inName, inTabName, 0, 1);
			this.appendParameterBase(base);
			return base;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * A null argument is ignored; otherwise the manager subscribes to the parameter and then
	 * stores it, so the parameter's edits are relayed from the moment it is listed.
	 */
	protected void appendParameterBase(ParameterBase inParameterBase) {
		try {
			if (inParameterBase != null) {
				inParameterBase.addListener(this);
				this.parameterBases.add(inParameterBase);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Insertion order sets the search order in getParameterBase and the order of tabs and editors
	 * in editor().
	 */
	protected ArrayList<ParameterBase> parameterBases = new ArrayList<>();

	/**
	 * Returns an empty JPanel when no parameter is registered, and null if building the editor
	 * fails.
	 */
	public JComponent editor() {
		var exceptions = SliderWidget.getExceptionMonitors();
		try {
			if (this.parameterBases.size() < 1) {
				return new JPanel();
			}
			// Page names are kept in first-seen order with case-insensitive duplicates skipped.
			// For example, tabs "Main", "main" and "Extra" give two pages, and the first spelling,
			// "Main", becomes the tab title.
			var pages = new ArrayList<String>();
			for (var base : this.parameterBases) {
				var pageName = base.tabPageName();
				var alreadyHave = false;
				for (var pageName2 : pages) {
					if (exceptions != null) {
						break;
					}
					alreadyHave = alreadyHave || pageName.equalsIgnoreCase(pageName2);
					if (exceptions != null) {
						break;
					}
				}
				if (!alreadyHave) {
					pages.add(pageName);
				}
				if (exceptions != null) {
					break;
				}
			}
			// A single page is returned without a tab bar.
			if (pages.size() == 1) {
				return this.createPage(pages.get(0));
			}
			var tabs = new JTabbedPane();
			for (var pageName : pages) {
				if (exceptions != null) {
					break;
				}
				tabs.addTab(pageName, this.createPage(pageName));
				if (exceptions != null) {
					break;
				}
			}
			return tabs;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/**
	 * Stacks the editor of each parameter whose tab matches the page name, ignoring case, weighted
	 * by that parameter's vertical stretch, and then appends a stretch of 10 after the last
	 * editor.
	 */
	protected JComponent createPage(String inPageName) {
		var exceptions = SliderWidget.getExceptionMonitors();
		try {
			var panel = LinearLayoutWidget.vert(0, null);
			for (var base : this.parameterBases) {
				if (exceptions != null) {
					break;
				}
				var pageName = base.tabPageName();
				if (pageName.equalsIgnoreCase(inPageName)) {
					panel.addComponent(base.editor(), base.editorVerticalStretch());
				}
				if (exceptions != null) {
					break;
				}
			}
			panel.addStretch(10);
			return panel;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	@Override
	public void handleParameterModified(ParameterBase inBase, Object inNoDataAvail) {
		try {
			this.broadcast(inBase.name, inNoDataAvail);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Receives name-based edit notifications; because listeners are held weakly, one that is no
	 * longer referenced elsewhere may stop receiving them.
	 */
	protected interface Listener {

		public void handleParameterEdited(String inName, Object inNoDataAvail);
	}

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

	/**
	 * Uses the same reverse walk as ParameterBase.broadcast: iterating from the end keeps
	 * remove(i) from skipping entries, and collected listeners are pruned as they are met.
	 */
	public void broadcast(String inName, Object inNoDataAvail) {
		var exceptions = SliderWidget.getExceptionMonitors();
		try {
			for (var i = this.listeners.size() - 1; i >= 0; i--) {
				var ref = this.listeners.get(i);
				var base = ref.get();
				if (exceptions != null) {
					break;
				}
				if (base != null) {
					base.handleParameterEdited(inName, inNoDataAvail);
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
	 * Arrays.fill sets all six slots before decoding; getParameterBase, checkTabName and
	 * checkParameterName index into them.
	 */
	private static final String[] messages;
	static {
		// Decodes the message table from two encoded blocks
		final String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = 21;
		int position = -1;
		int key = 122;
		boolean lastBlock = false;
		// Decodes with the same scheme as ParameterBase but different part lengths, keys and mask
		// cycle. Each part is XORed char by char and interned into the next slot, and the char
		// after a part gives the next part's length.
		while (dataLength > 0) {
			position++;
			final char[] chars = data.substring(position, position + partLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 60;
						break;
					case 1:
						mask = 58;
						break;
					case 2:
						mask = 51;
						break;
					case 3:
						mask = 113;
						break;
					case 4:
						mask = 106;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 111;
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
			partLength = 21;
			position = -1;
			key = 99;
			lastBlock = true;
		}
		messages = decoded;
	}
}
