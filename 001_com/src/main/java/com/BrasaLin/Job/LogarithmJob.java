package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

public class LogarithmJob extends AbstractJob {
	
	private static final String[] texts;
	
	static {
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0005';
		int pos = -1;
		int key = 82;
		boolean lastPart = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int ci = 0; ci < chars.length; ci++) {
				int mask;
				switch (ci % 7) {
				case 0:
					mask = 105;
					break;
				case 1:
					mask = 18;
					break;
				case 2:
					mask = 52;
					break;
				case 3:
					mask = 108;
					break;
				case 4:
					mask = 103;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 63;
					break;
				}
				chars[ci] = (char) (chars[ci] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// continue with the second packed block
			packed = "";
			packedLength = "".length();
			partLength = '\u0007';
			pos = -1;
			key = 73;
			lastPart = true;
		}

		texts = decoded;
	}

	public static void saveDefault(LogarithmJob job) {
		try {
			String btmp = JobManager.getInstance().createTempDirectory();
			String tmpFile = btmp + File.separator + texts[4];
			JobRecord r = new JobRecord();
			JobRecord.save(tmpFile, r);
			job.getParameters().string_put(texts[5], tmpFile);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public ParameterTree getParameters() {
		try {
			this.parameters.int_put(texts[0], 2000);
			this.parameters.int_put(texts[1], 1000000);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
		return this.parameters;
	}

	@Override
	public String getTypeName() {
		return texts[3];
	}

	@Override
	public void run() throws Exception {
		String quelle = JobRecord.getBaseDir();
		try {
			int en = this.parameters.int_get(texts[2], 2000);
			int in = this.parameters.int_get(texts[6], 1000000);
			double ln1 = 0.0;
			double ln2 = 0.0;
			for (int e = 1; e <= en; e++) {
				if (quelle == null) {break;}
				if (stopRequested)
					break;
				for (int i = 1; i < in; i++) {
					double l1 = Math.log(1.0 + e + i);
					double l2 = Math.log10(1.0 + e + i);
					ln1 += l1;
					if (quelle == null) {break;}
					ln2 += l2;
					while (ln1 > 1.0e10) {
						ln1 = ln1 / 10.0;
						if (quelle == null) {break;}
					}
					while (ln2 > 1.0e10) {
						ln2 = ln2 / 10.0;
						if (quelle == null) {break;}
					}
					if (quelle == null) {break;}
				}
				if (quelle == null) {break;}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	@Override
	public void stop() {
	}

}
