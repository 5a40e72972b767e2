/*
 * Checks a delay-time settings object when a context is built and derives the polygon
 * inside/outside flags from it. The constructor reads the shared RefractionContext, then rejects
 * settings that are not valid or have a nonzero status. It then sets the flags and may apply the
 * settings polygon through RefractionUtil. Any exception is passed to ExceptionMonitor before it
 * propagates to the caller.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.PolygonUsage;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionUtil;

public class DelayTimeContext
{
	protected DelayTimeSettings settings;
	protected DelayTimeModel state = new DelayTimeModel();

	/**
	 * Both flags stay false when the refraction context has polygons disabled, and at most one can
	 * be true because they compare polygonUsage against different values.
	 */
	protected boolean inside;
	protected boolean outside;

	public DelayTimeContext(DelayTimeSettings settings) throws Exception
	{
		try
		{
			RefractionContext refraction = RefractionContext.getInstance();

			this.settings = settings;

			try
			{
				// A settings object is accepted only when valid is true and status is exactly 0.
				// Each failure throws with its own message, index 0 or 1.
				if (!this.settings.valid)
				{
					throw new Exception(DelayTimeContext.messages[0]);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			try
			{
				if (this.settings.status != 0)
				{
					throw new Exception(DelayTimeContext.messages[1]);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

			try
			{
				this.inside = refraction.isPolygonEnabled() && settings.polygonUsage == PolygonUsage.Inside;
				this.outside = refraction.isPolygonEnabled() && settings.polygonUsage == PolygonUsage.Outside;

				// The polygon is applied to the column named by Pecos.getColNameVel(0) only when
				// the source and target column names match, ignoring case; otherwise no polygon is
				// applied here.
				if (this.settings.sourceColumn.equalsIgnoreCase(this.settings.targetColumn))
				{
					RefractionUtil.applyPolygon(Pecos.getColNameVel(0), this.settings.polygon, settings.polygonUsage);
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}
		}
		catch (Exception ex)
		{
			// Failures are recorded with ExceptionMonitor and still rethrown, so the caller
			// receives the original exception.
			ExceptionMonitor.add(ex);

			throw ex;
		}
	}
	private static final String[] messages;

	static
	{
		// decode the encoded string table
		String[] decoded = new String[2];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int length = "".length();
		char chunkLength = '!';
		int offset = -1;

		while (length > 0)
		{
			++offset;
			char[] chars = source.substring(offset, offset + chunkLength).toCharArray();

			for (int index = 0; index < chars.length; ++index)
			{
				int key;
				switch (index % 7)
				{
					case 0:
						key = 106;
						break;
					case 1:
						key = 87;
						break;
					case 2:
						key = 75;
						break;
					case 3:
						key = 74;
						break;
					case 4:
						key = 81;
						break;
					case 5:
						key = 46;
						break;
					default:
						key = 110;
						break;
				}
				chars[index] = (char) (chars[index] ^ (48 ^ key));
			}

			decoded[count++] = new String(chars).intern();

			if ((offset += chunkLength) < length)
			{
				chunkLength = source.charAt(offset);
				continue;
			}

			break;
		}
		messages = decoded;
	}
}
