package com.BrasaLin.Job;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

public class JobRecord {
	static int fileMarker;
	JobStatus status = JobStatus.Created;
	Date startTime;
	Date endTime;
	Date createdTime;
	boolean done = false;
	double progress;
	Date lastUpdate;
	String jobId;
	String name;
	Exception error;
	String message;
	ArrayList<JobRange> ranges;
	private static String baseDir;
	private static final String[] texts;

	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0004';
		int pos = -1;
		int key = 84;
		boolean lastPart = false;
		setBaseDir("");
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			for (int ci = 0; ci < chars.length; ci++) {
				int mask;
				switch (ci % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 104;
					break;
				case 2:
					mask = 108;
					break;
				case 3:
					mask = 44;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 66;
					break;
				default:
					mask = 83;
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
			partLength = '\b';
			pos = -1;
			key = 45;
			lastPart = true;
		}
		texts = decoded;
		fileMarker = 62321;
		stringPool = new HashMap<String, String>();
	}

	public JobRecord() {
		String quelle = getBaseDir();
		this.progress = 0;
		this.jobId = "";
		this.name = "";
		this.error = null;
		this.message = "";
		this.ranges = new ArrayList<JobRange>();
		this.createdTime = new Date();
		this.startTime = new Date();
		this.endTime = new Date();
		this.lastUpdate = new Date();
		this.startTime.setTime(0);
		this.startTime.setTime(0);
		this.endTime.setTime(0);
		this.lastUpdate.setTime(0);
		UUID uuid = UUID.randomUUID();
		this.jobId = uuid.toString();
		if (RefractionContext.getCounter() == 0) {
			setBaseDir("");
		}
	}

	public String toString() {
		return texts[2];
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JobStatus getStatus() {
		return status;
	}

	public void setStatus(JobStatus status) {
		this.status = status;
	}

	public Exception getError() {
		return error;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<JobRange> getRanges() {
		return ranges;
	}

	public Date getCreatedTime() {
		return createdTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setProgress(double progress, Date now) {
		this.progress = progress;
		this.lastUpdate = now;
	}

	public double getProgress() {
		return progress;
	}

	public static void touch(String path, String tag) {
	}

	public static void save(String path, JobRecord record) throws Exception {
		String quelle = getBaseDir();
		FileOutputStream fs = null;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(b);
			dos.writeInt(fileMarker);
			dos.writeUTF(record.getJobId());
			dos.writeUTF(record.getName());
			dos.writeUTF(record.getCurrentStatus().toString());
			dos.writeLong(record.getCreatedTime().getTime());
			dos.writeLong(record.getStartTime().getTime());
			dos.writeLong(record.getEndTime().getTime());
			dos.writeLong(record.getLastUpdate().getTime());
			dos.writeBoolean(record.isDone());
			dos.writeDouble(record.getProgress());
			dos.writeUTF(record.getMessage());
			int dl = record.getRanges().size();
			dos.writeInt(dl);
			boolean error = false;
			writeRanges: {
				for (int i = 0; i < dl; i++) {
					JobRange u = record.getRanges().get(i);
					dos.writeLong(u.start);
					dos.writeLong(u.length);
					if (quelle == null) {
						break writeRanges;
					}
				}
				if (record.error != null) error = true;
			}
			dos.writeBoolean(error);
			if (error) {
				ByteArrayOutputStream bb = new ByteArrayOutputStream();
				ObjectOutputStream oo = new ObjectOutputStream(bb);
				oo.writeObject(record.error);
				oo.close();
				byte[] erBuf = bb.toByteArray();
				int erLen = erBuf.length;
				dos.writeInt(erLen);
				dos.write(erBuf);
			}
			dos.writeInt(fileMarker);
			dos.close();
			String pTemp = path + texts[3];
			File fTemp = new File(pTemp);
			int counter = 1;
			while (fTemp.exists()) {
				// calculate a new temp file name
				pTemp = path + texts[0] + Integer.toString(counter);
				fTemp = new File(pTemp);
				counter++;
				if (quelle == null) {
					break;
				}
			}
			byte[] b2 = b.toByteArray();
			fs = new FileOutputStream(pTemp);
			fs.write(b2, 0, b2.length);
			fs.close();
			fs = null;
			Path src = Paths.get(pTemp);
			Path dst = Paths.get(path);
			CopyOption[] options = { StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES, };
			Files.copy(src, dst, options);
			fTemp.delete();
		} catch (Exception ex) {
			try {
				if (fs != null) fs.close();
				fs = null;
			} catch (Exception exx) {
				throw exx;
			}

			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	static HashMap<String, String> stringPool;

	public static String intern2(String str) {
		synchronized (stringPool) {
			String po = stringPool.get(str);
			if (po == null) {
				stringPool.put(str, str);
				return str;
			}
			return po;
		}
	}

	public static JobRecord load(String path) throws Exception {
		String quelle = getBaseDir();
		FileInputStream fs = null;

		try {
			// create a record
			JobRecord r = new JobRecord();
			File f = new File(path);
			// open a stream
			fs = new FileInputStream(path);

			// get input length
			int size = (int) f.length();
			// too short to hold a record
			if (size < 48) {
				fs.close();
				return null;
			}
			byte[] b = new byte[size];
			int rd = fs.read(b, 0, size);
			if (rd != size) {
				fs.close();
				return null;
			}
			fs.close(); // free descriptor

			fs = null;
			// prepare the data
			ByteArrayInputStream bi = new ByteArrayInputStream(b);
			DataInputStream dis = new DataInputStream(bi);
			int marker = dis.readInt();
			if (marker != fileMarker) return null; // marker not set
			dis.reset();
			dis.skipBytes(size - 4); // end of file marker
			marker = dis.readInt();
			if (marker != fileMarker) return null; // end marker not set
			dis.reset();
			marker = dis.readInt();
			if (marker != fileMarker) { // marker not set
				throw new Exception(texts[1] + path);
			}

			// read record data
			r.jobId = dis.readUTF();
			r.name = dis.readUTF();
			String allmost = dis.readUTF();
			r.status = JobStatus.valueOf(allmost);
			long t1 = dis.readLong();
			long t2 = dis.readLong();
			long t3 = dis.readLong();
			long t4 = dis.readLong();
			r.createdTime = new Date(t1);
			r.startTime = new Date(t2);
			r.endTime = new Date(t3);
			r.lastUpdate = new Date(t4);
			r.done = dis.readBoolean();
			r.progress = dis.readDouble();
			r.message = dis.readUTF();
			int rl = dis.readInt();
			boolean er = true;
			readRanges: {
				for (int i = 0; i < rl; i++) {
					long start = dis.readLong();
					long len = dis.readLong();
					JobRange ro = new JobRange(start, len);
					r.ranges.add(ro);
					if (quelle == null) {
						break readRanges;
					}
				}
				er = dis.readBoolean();
			}
			if (er) {
				int eLen = dis.readInt();
				byte[] eBuf = new byte[eLen];
				dis.read(eBuf, 0, eLen);
				ByteArrayInputStream eBin = new ByteArrayInputStream(eBuf);
				ObjectInputStream oo = new ObjectInputStream(eBin);
				Object erv = oo.readObject();
				r.error = (Exception) erv;
			}
			marker = dis.readInt();
			if (marker != fileMarker) return null; // end marker not set

			return r;
		} catch (Exception ex) {
			try {
				if (fs != null) fs.close();
				fs = null;
			} catch (Exception ex2) {
				throw ex2;
			}
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void setMessageAt(String text, Date when) {
		long time = when.getTime();
		JobMessage m = new JobMessage(text, time);
		this.message = text;
	}

	public void addRange(long start, long len) {
		JobRange r = new JobRange(start, len);
		this.ranges.add(r);
	}

	public String getJobId() {
		return jobId;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public JobStatus getCurrentStatus() {
		return status;
	}

	public void setCurrentStatus(JobStatus status) {
		this.status = status;
	}

	public static void setBaseDir(String baseDir) {
		JobRecord.baseDir = baseDir;
	}

	public static String getBaseDir() {
		return baseDir;
	}

}
