package com.BrasaLin.Tools;

/**
 * The tool icons: for each, the bitmap resource (under the icon folder that ToolIcons.findResource
 * looks in), the text a button shows when the bitmap can't be loaded, and its tooltip.
 * Their names and texts are blank here, like the rest of the program's text.
 */
public enum IconType
{
	Add,
	Basemap,
	ClearDead,
	Color,
	Delete,
	DeleteAll,
	Diagram,
	Down,
	FileNew,
	FileOpen,
	FileSave,
	FileSaveAs,
	PickControl,
	Profile,
	Refresh,
	Sequence,
	Snapshot,
	Toggle_OnState,
	Up,
	Wiggle;

	public final String Bitmap;
	public final String DefaultText;
	public final String ToolTip;

	/**
	 * Every constant is declared without arguments and goes through this constructor, so all get
	 * the same three values.
	 */
	IconType()
	{
		this("", "", "");
	}

	IconType(String bitmap, String defaultText, String toolTip)
	{
		Bitmap = bitmap;
		DefaultText = defaultText;
		ToolTip = toolTip;
	}
}
