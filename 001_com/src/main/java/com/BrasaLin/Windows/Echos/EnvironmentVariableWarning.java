/*
 * Checks that a required environment variable is set and, when it is missing, shows a modal
 * message built from a static string table that the class's static initializer fills at load time.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Shared.ExceptionMonitor;

import javax.swing.JOptionPane;

public class EnvironmentVariableWarning
{
	public static boolean requireEnvironmentVariable(final String name)
	{
		// Starts true so a failure in the lookup, which is logged, still reports success; only the
		// missing-variable branch sets false.
		boolean result = true;
		try
		{
			// The variable read is named by table entry 4; the name argument is only spliced into
			// the message text.
			final String path = System.getenv(strings[4]);
			if (path == null)
			{
				result = false;
				StringBuilder message = new StringBuilder();
				message.append(strings[5]);
				message.append(strings[0]+name+strings[2]);
				message.append(strings[3]);
				message.append(strings[1]);
				JOptionPane.showMessageDialog(null,message.toString());						
			}
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
		return(result);
	}	
	private static final String[] strings;

	// Decodes the string table.
	static
	{
		// Six slots prefilled with empty strings, so any index 0 to 5 yields a non-null string
		// even if the loop fills fewer.
		String[] decoded = new String[6];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\f';
		int pos = -1;
		outer:
		while(dataLength > 0)
		{
			int key = 56;
			pos++;
			String chunk = data.substring(pos,pos+chunkLength);
			int stage = -1;
			while(true)
			{
				char[] chars = chunk.toCharArray();
				for(int n = 0;n<chars.length;n++)
				{
					int mask;
					switch(n%7)
					{
						case 0:
							mask = 21;
							break;
						case 1:
							mask = 26;
							break;
						case 2:
							mask = 118;
							break;
						case 3:
							mask = 101;
							break;
						case 4:
							mask = 122;
							break;
						case 5:
							mask = 54;
							break;
						default:
							mask = 47;
							break;
					}
					// Each char is XORed with the current key combined with a mask that cycles
					// every seven positions.
					chars[n] = (char)(chars[n]^(key^mask));
				}
				String value = new String(chars).intern();
				switch(stage)
				{
					case 0:
						decoded[count++] = value;
						if((pos += chunkLength)<dataLength)
						{
							chunkLength = data.charAt(pos);
							break;
						}
						break outer;
					default:
						decoded[count++] = value;
						if((pos += chunkLength)<dataLength)
						{
							chunkLength = data.charAt(pos);
							continue outer;
						}
						data = "";
						dataLength = "".length();
						chunkLength = '\t';
						pos = -1;
						break;
				}
				key = 73;
				pos++;
				chunk = data.substring(pos,pos+chunkLength);
				stage = 0;
			}
		}
		strings = decoded;
	}
}
