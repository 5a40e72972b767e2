package com.BrasaLin.Windows.Shared;

/**
 * Builds the HTML text of a multi-line JLabel: plain lines and bold key / value entries.
 */
public class LabelTextBuilder
{
	protected StringBuilder body = new StringBuilder();

	protected static String escape(String s)
	{
		if (s == null)
			return "";
		// & must be replaced first, or the &lt; and &gt; just made would turn into &amp;lt; and
		// &amp;gt;.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	protected void newLine()
	{
		// No <br> before the first line.
		if (body.length() > 0)
			body.append("<br>");
	}

	public void addLine(String line)
	{
		newLine();
		body.append(escape(line));
	}

	public void addEntry(String key, String value)
	{
		newLine();
		body.append("<b>").append(escape(key)).append("</b>&nbsp;").append(escape(value));
	}

	public String getText()
	{
		return "<html>" + body + "</html>";
	}
}
