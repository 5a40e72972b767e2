package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.util.ArrayList;
import java.util.Locale;

// string helpers: number formatting, name cleaning and checking, and splitting lines into tokens
public class Tools_Strings
{
	// the value with as many decimals as the size of the range calls for
	public static String doubleToString(double value, double range)
	{
		return doubleToString(value, range, false);
	}

	// trimZeros: drops the trailing zeros of the decimals (and a dangling point)
	public static String doubleToString(double value, double range, boolean trimZeros)
	{
		try
		{
			double r = Math.abs(range);
			int decimals;
			if(r == 0.0 || Double.isNaN(r) || Double.isInfinite(r))
			{
				decimals = 2;
			}
			else
			{
				// About four significant digits over the range: range 250 gives 1 decimal, range
				// 0.05 gives 5, range 5000 gives 0 after the clamp.
				decimals = 3 - (int) Math.floor(Math.log10(r));
			}
			// Kept within 0 to 10 decimals.
			decimals = Math.max(0, Math.min(decimals, 10));
			String text = getString(value, decimals);
			if(trimZeros && text.indexOf('.') >= 0 && text.indexOf('E') < 0)
			{
				int end = text.length();
				while(end > 0 && text.charAt(end - 1) == '0') end--;
				if(end > 0 && text.charAt(end - 1) == '.') end--;
				text = text.substring(0, end);
				// A small negative value rounds to "-0.000", which would otherwise read "-0".
				if(text.equals("-0")) text = "0";
			}
			return text;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			return Double.toString(value);
		}
	}

	public static String getString(double value, int decimalPlaces)
	{
		// NaN and the infinities come back as "NaN" and "Infinity".
		if(Double.isNaN(value) || Double.isInfinite(value)) return Double.toString(value);
		// Locale.ROOT always uses a point as decimal mark, whatever the user's locale, so the zero
		// trimming finds it.
		return String.format(Locale.ROOT, "%." + Math.max(0, decimalPlaces) + "f", value);
	}

	public static String getString(float value, int decimalPlaces)
	{
		return getString((double) value, decimalPlaces);
	}

	// a span of seconds as hours:minutes:seconds
	public static String runTimeMessage(int seconds)
	{
		// A negative span counts as 0; 3725 gives "1:02:05", and hours do not wrap: 90000 gives
		// "25:00:00".
		int s = Math.max(0, seconds);
		int hours = s / 3600;
		int minutes = (s % 3600) / 60;
		int secs = s % 60;
		return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs);
	}

	// letters and digits only, and where allowed underscores and spaces
	public static boolean isAlphaNumeric(String text, boolean allowUnderscore, boolean allowSpace)
	{
		if(text == null) return false;
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			// isLetterOrDigit accepts non-ASCII letters and digits too; an empty text gives true.
			if(Character.isLetterOrDigit(c)) continue;
			if(allowUnderscore && c == '_') continue;
			if(allowSpace && c == ' ') continue;
			return false;
		}
		return true;
	}

	public static boolean startsWithNumber(String text)
	{
		return text != null && text.length() > 0 && Character.isDigit(text.charAt(0));
	}

	public static boolean startsWithIgnoreCase(String text, String prefix)
	{
		if(text == null || prefix == null) return false;
		// False where the prefix is longer than the text; an empty prefix always matches.
		return text.regionMatches(true, 0, prefix, 0, prefix.length());
	}

	public static boolean canConvertToDouble(String text)
	{
		try
		{
			if(text == null) return false;
			// Accepts whatever parseDouble does, e.g. "NaN", "Infinity", "1e3" and "2f".
			Double.parseDouble(text.trim());
			return true;
		}
		catch(NumberFormatException ex)
		{
			return false;
		}
	}

	// true where the character stands twice in a row (an empty field between two separators)
	public static boolean containsDoubleChar(String text, char c)
	{
		if(text == null) return false;
		for(int i=1;i<text.length();i++)
		{
			if(text.charAt(i) == c && text.charAt(i - 1) == c) return true;
		}
		return false;
	}

	// all white space taken out
	public static String removeSpace(String text)
	{
		if(text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			if(!Character.isWhitespace(c)) sb.append(c);
		}
		return sb.toString();
	}

	// keeps letters, digits and underscores: the characters a name may hold
	public static String removeCrap(String text)
	{
		return removeCrap(text, false);
	}

	// replaceWithUnderscore: every other character becomes an underscore instead of being dropped
	public static String removeCrap(String text, boolean replaceWithUnderscore)
	{
		if(text == null) return null;
		// Trimmed first, so surrounding blanks are dropped rather than turned into underscores: "a
		// b!" gives "a_b_" with replacement, "ab" without.
		String t = text.trim();
		StringBuilder sb = new StringBuilder(t.length());
		for(int i=0;i<t.length();i++)
		{
			char c = t.charAt(i);
			if(Character.isLetterOrDigit(c) || c == '_') sb.append(c);
			else if(replaceWithUnderscore) sb.append('_');
		}
		return sb.toString();
	}

	// drops quotes, control characters and the other characters that break names, paths and SQL
	public static String removeMostSpecialChars(String text)
	{
		if(text == null) return null;
		StringBuilder sb = new StringBuilder(text.length());
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			if(Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.' || c == '+') sb.append(c);
		}
		// Trimmed at the end, as inner spaces are kept.
		return sb.toString().trim();
	}

	// the name with the suffix added unless it already ends with it
	public static String confirmSuffix(String name, String suffix)
	{
		if(name == null || suffix == null || suffix.isEmpty()) return name;
		// Compared without case, so "DATA.CSV" with ".csv" stays as it is.
		if(name.toLowerCase(Locale.ROOT).endsWith(suffix.toLowerCase(Locale.ROOT))) return name;
		return name + suffix;
	}

	// the file name without its last extension
	public static String removeFileSuffix(String name)
	{
		if(name == null) return null;
		int dot = name.lastIndexOf('.');
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		// A dot before the last separator belongs to a folder, so "run.1/data" stays as it is;
		// "a.tar.gz" gives "a.tar", and ".cfg" gives "".
		if(dot <= slash) return name;
		return name.substring(0, dot);
	}

	// tokens separated by white space or commas
	public static ArrayList<String> tokenizer(String text)
	{
		return tokenizer(text, " \t,;", false);
	}

	// tokens separated by any of the delimiter characters; keepEmpty: an empty token between two
	//   delimiters is kept (else runs of delimiters count as one)
	public static ArrayList<String> tokenizer(String text, String delimiters, boolean keepEmpty)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if(text == null) return tokens;
		if(delimiters == null || delimiters.isEmpty())
		{
			tokens.add(text);
			return tokens;
		}
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			if(delimiters.indexOf(c) >= 0)
			{
				// "a,,b" gives a, "", b with keepEmpty and a, b without.
				if(keepEmpty || sb.length() > 0) tokens.add(sb.toString());
				sb.setLength(0);
			}
			else
			{
				sb.append(c);
			}
		}
		// A trailing delimiter adds an empty last token with keepEmpty ("a," gives a, ""); an
		// empty text gives no tokens at all.
		if(sb.length() > 0 || (keepEmpty && text.length() > 0)) tokens.add(sb.toString());
		return tokens;
	}

	public static ArrayList<String> tokenizer_space(String text, boolean keepEmpty)
	{
		return tokenizer(text, " \t", keepEmpty);
	}

	public static ArrayList<String> tokenizer_comma(String text, boolean keepEmpty)
	{
		ArrayList<String> tokens = tokenizer(text, ",", keepEmpty);
		// Trimming after the split turns a blank token into "": "a, ,b" gives a, "", b even
		// without keepEmpty.
		for(int i=0;i<tokens.size();i++) tokens.set(i, tokens.get(i).trim());
		return tokens;
	}

	// splits on the separator, keeping empty fields; a separator inside double quotes is part of the
	//   field and the quotes are taken off; every field is trimmed
	public static ArrayList<String> tokenizer_improved(String text, char separator)
	{
		ArrayList<String> tokens = new ArrayList<String>();
		if(text == null) return tokens;
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		for(int i=0;i<text.length();i++)
		{
			char c = text.charAt(i);
			if(c == '"')
			{
				// Quotes are never copied and there is no escaping: `a,"b,c",d` gives a, "b,c", d;
				// an unclosed quote makes the rest of the line one field.
				quoted = !quoted;
			}
			else if(c == separator && !quoted)
			{
				tokens.add(sb.toString().trim());
				sb.setLength(0);
			}
			else
			{
				sb.append(c);
			}
		}
		// The last field is always added: an empty text gives one empty field and "a," gives a,
		// "".
		tokens.add(sb.toString().trim());
		return tokens;
	}
}
