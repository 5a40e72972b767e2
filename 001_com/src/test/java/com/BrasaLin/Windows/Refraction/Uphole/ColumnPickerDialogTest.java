/*
 * Sets up a project whose guard wraps an in-memory uphole table with an int id column and a double
 * depth column, then builds the dialog. It checks the error count, the combo's parent and the row
 * count before disposing the dialog and closing the project.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;
import com.BrasaLin.Refraction.Uphole.UpholeInfo;

import java.awt.GraphicsEnvironment;
import java.util.prefs.Preferences;

import org.junit.Assume;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// The uphole column picker on the project's uphole table: it builds its form, label combo and column rows without an error.
public class ColumnPickerDialogTest
{
	@ClassRule
	public static TemporaryFolder home = new TemporaryFolder();

	@Test
	public void opensWithItsLabelComboAndRows() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
		RefractionContext context = RefractionContext.openProject("u");
		UpholeInfo info = new UpholeInfo();
		info.name = "upholes";
		info.table = new Table_Memory();
		info.table.column_append("id", DataType.Int);
		info.table.column_append("depth", DataType.Double);
		context.setGuard(Guard.create(info));

		// The monitor is shared, so rows logged earlier are counted first and only growth during
		// construction fails the test.
		int errors = ExceptionMonitor.instance().getRowCount();
		ColumnPickerDialog dialog = new ColumnPickerDialog();

		assertEquals(errors, ExceptionMonitor.instance().getRowCount());
		// A non-null parent shows the combo was added to the form.
		assertNotNull(dialog.labelCombo.getParent());
		assertEquals(1, dialog.rows.size());
		dialog.dispose();
		context.close();
	}
}
