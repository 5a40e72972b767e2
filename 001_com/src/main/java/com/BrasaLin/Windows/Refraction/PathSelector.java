package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * A path field with a browse button: a statics file or a geometry folder to import from.
 * Listeners hear of each change of the path.
 */
public class PathSelector extends LinearLayoutWidget implements ActionListener
{
	// what the path points to: a statics file, or a geometry folder
	public enum PathSource
	{
		Statics, Geometry
	}

	// guard of the import dialogs, unset while they run normally
	static PathSource[] contexts = null;

	public PathSource pathSource;

	protected JTextField pathField = new JTextField("");
	protected JButton browseButton;
	protected GenericObjectListener listener = new GenericObjectListener();

	public PathSelector(int cellInset, PathSource pathSource)
	{
		super(Direction.Horizontal, cellInset, null);
		try
		{
			this.pathSource = pathSource;
			this.addComponent(this.pathField, 10);
			this.pathField.addActionListener(this);
			// Empty-labelled button; its clicks reach actionPerformed through this listener.
			this.browseButton = this.createButton("", this, 0);
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}

	public static PathSource[] getContexts()
	{
		return contexts;
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	public GenericObjectListener getListeners()
	{
		return listener;
	}

	public String getPath()
	{
		// Trimmed, so surrounding spaces never reach validation or listeners.
		return pathField.getText().trim();
	}

	public String getPathname()
	{
		return getPath();
	}

	public String getSelectedName()
	{
		return getPath();
	}

	public String getSelection()
	{
		return getPath();
	}

	public void setPath(String path)
	{
		// Null becomes empty. Listeners hear every call, even when the text is unchanged.
		pathField.setText(path == null ? "" : path);
		listener.broadcast(this, getPath());
	}

	// a statics path names an existing file, a geometry path an existing folder
	public boolean hasValidSelection()
	{
		String path = getPath();
		// An empty path is rejected before any File check.
		if (path.length() < 1) return false;
		File file = new File(path);
		if (pathSource == PathSource.Geometry)
			return file.isDirectory();
		// Any source other than Geometry, including null, must name an existing file.
		return file.isFile();
	}

	public boolean isValidPath()
	{
		return hasValidSelection();
	}

	public boolean hasValidPath()
	{
		return hasValidSelection();
	}

	public boolean isNameValid()
	{
		return hasValidSelection();
	}

	public boolean isComplete()
	{
		return hasValidSelection();
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == this.browseButton)
			{
				String path = (pathSource == PathSource.Geometry) ? Tools_Chooser.getDirectory("") : Tools_Chooser.getFileName();
				// A null path leaves the field unchanged and notifies no one.
				if (path != null)
					setPath(path);
				return;
			}
			if (e.getSource() == this.pathField)
				listener.broadcast(this, getPath());
		}
		catch (Exception ex) {ExceptionMonitor.add(ex);}
	}
}
