package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.EchoData;

import java.util.ArrayList;

/**
 * A trace gather of the seismic processing system chosen for import: its survey, line and file,
 * the trace file opened on it and the header columns to read.
 */
public class EchoSettings {

	/** The names of the file records of the survey. */
	public static class RecordList {
		protected ArrayList<String> records = new ArrayList<String>();

		public int count() { return records.size(); }
		public String getRecord(int index) { return records.get(index); }
		public void add(String record) { records.add(record); }
	}

	public EchoData echoData;
	public XtParadigmTraceFile traceFile;
	public String surveyName;
	public String fileName;
	public String lineName;
	public long fileId;
	public int traceNumber;
	public int recordIndex;
	/**
	 * Replaced by openPecosRAF on every call, so a RecordList taken earlier keeps the old names.
	 */
	protected RecordList records = new RecordList();
	protected boolean open = false;

	public EchoSettings(EchoData echoData, XtParadigmTraceFile traceFile, String surveyName, String fileName,
			String lineName, long fileId, int traceNumber, int recordIndex) {
		this.echoData = echoData;
		this.traceFile = traceFile;
		this.surveyName = surveyName;
		this.fileName = fileName;
		this.lineName = lineName;
		this.fileId = fileId;
		this.traceNumber = traceNumber;
		this.recordIndex = recordIndex;
	}

	/** Opens the trace file and lists the file records of the survey. */
	public void openPecosRAF() throws Exception {
		// A second open does not reopen the trace file, but the record list below is still
		// rebuilt.
		if (!open) {
			// If opening fails, open stays false, so the next call tries again.
			if (!traceFile.open()) throw new Exception(traceFile.getLogicalName());
			open = true;
		}
		records = new RecordList();
		XtParadigmSurvey survey = readSurveyData();
		// With no survey the record list stays empty while the trace file stays open.
		if (survey == null) return;
		XtParadigmFileRecList list = survey.getFileRecList();
		for (int i = 0; i < list.size(); i++)
			records.add(list.get(i).getFileName());
	}

	/** Closes the trace file. */
	public void closePecosRAF() {
		// Closing when not open does nothing, so close may be called more than once.
		if (!open) return;
		traceFile.close();
		open = false;
	}

	public RecordList getRecords() { return records; }

	/** Opens the survey of the gather. */
	public XtParadigmSurvey readSurveyData() throws Exception {
		return EchosBridge.openSurvey(surveyName, fileName, traceNumber);
	}
}
