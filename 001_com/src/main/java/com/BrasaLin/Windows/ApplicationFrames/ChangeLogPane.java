package com.BrasaLin.Windows.ApplicationFrames;

import com.SoldeBex.Shared.ChangeLog_Flatirons;
import com.BrasaLin.Windows.Shared.EnvironmentTable;
import com.BrasaLin.Windows.Shared.SystemPropertiesTable;
import com.BrasaLin.Windows.Shared.ExceptionMonitorWidget;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class ChangeLogPane
	extends JTabbedPane
	implements ApplicationTab
{

	public ChangeLogPane()
	{
		try {
			addTab( labels[0], new ExceptionMonitorWidget());
			addTab( labels[3], new SystemPropertiesTable());
			addTab( labels[1], new EnvironmentTable());

			JList<String> changeLogList = new JList<>();

			changeLogList.setModel( ChangeLog_Flatirons.singleton().getListModel() );

			JScrollPane changeLogScrollPane = new JScrollPane();

			changeLogScrollPane.getViewport().setView( changeLogList );
			addTab( labels[2], changeLogScrollPane);

		} catch( Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isClosable() {
		return true;
	}

	@Override
	public String getDisplayName() {
		return labels[6];
	}

	@Override
	public String getDescription2() {
		return labels[5];
	}

	@Override
	public String getTooltip() {
		return labels[4];
	}

	private static final String[] labels;

	static
	{
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = decodeLabels( "", '\u0016', 44, decoded, 0);
		decodeLabels( "", '\u0006', 90, decoded, count);
		labels = decoded;
	}

	/*
	 * Each piece of the encoded text is preceded by its length; the length of the first piece is passed in.
	 */
	private static int decodeLabels( String encoded, int pieceLength, int key, String[] target, int count)
	{
		int position = 0;
		while (encoded.length() > 0)
		{
			char[] chars = encoded.substring( position, position + pieceLength).toCharArray();
			for ( int index = 0; index < chars.length; index++ )
			{
				int mask;
				switch ( index % 7 )
				{
					case 0:
						mask = 54;
						break;
					case 1:
						mask = 13;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 36;
						break;
					case 4:
						mask = 75;
						break;
					case 5:
						mask = 73;
						break;
					default:
						mask = 5;
						break;
				}
				chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
			}
			target[count++] = new String( chars).intern();
			position += pieceLength;
			if ( position >= encoded.length() )
				return count;
			pieceLength = encoded.charAt( position );
			position++;
		}
		return count;
	}

}
