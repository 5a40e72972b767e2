/*
 * Loads an empty file as the editor's header text, then checks that the navigator receives no
 * lines and the status label keeps its red foreground.
 */
package com.BrasaLin.Windows.ASCII;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AsciiEditorTest
{
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	// a header file without lines leaves the status red
	@Test
	public void emptyHeaderFileKeepsErrorStatus() throws Exception
	{
		// TemporaryFolder creates the file with no content and deletes it after the test.
		File empty = tmp.newFile("empty.txt");
		AsciiEditor editor = new AsciiEditor(false, false, null);
		editor.setHeaderText(empty.getAbsolutePath());
		assertEquals(0, editor.getNavigator().getLines().size());
		assertEquals(Color.red, editor.statusLabel.getForeground());
	}
}
