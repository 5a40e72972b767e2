/*
 * Turns the location of a seismic trace (survey, line, file id, file name, trace number, record
 * index) into a one-element XML string and back, and uses the parsed location to reach native
 * trace files and fill ensembles. buildTraceXml writes the root element; parseTraceInfo reads it
 * into a plain ParadigmTraceInfo. parseTraceGather and parseTraceFile go further: they load the
 * native library through EchosBridge, open the survey and pick the file record whose id matches.
 * fillEnsembleTraces calls resolveColumnIndices when headers are wanted, then copies header words
 * and samples trace by trace. All element, attribute and message strings come from one table built
 * in the static initializer.
 */
package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Seismic.Echos.EchoData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EchosXmlCodec {
	public static final String ELEMENT_NAME;
	public static final String ATTR_FILE_NAME;
	public static final String ATTR_LINE_NAME;
	public static final String ATTR_SURVEY_NAME;
	public static final String ATTR_RECORD_INDEX;
	public static final String ATTR_TRACE_NUMBER;
	public static final String ATTR_FILE_ID;
	/**
	 * Holds the decoded strings in the order they were decoded. The public name constants above
	 * and every exception message below are read from it by fixed index, so reordering entries
	 * changes both the XML vocabulary and the error texts.
	 */
	private static final String[] tagNames;

	// Decodes the string table: chunks of the first encoded string use key 17, the second key 6.
	static {
		// Fifty slots, pre-filled with empty strings so that an index the decoder never reaches
		// reads as "" rather than null.
		final String[] tags = new String[50];
		java.util.Arrays.fill(tags, "");
		int tagIndex = 0;
		String encodedTagNames = "";
		int encodedLength = encodedTagNames.length();
		// The first chunk's length is implicit. Each later chunk is preceded by one char that
		// gives its length, so the layout is chunk, length char, chunk, and so on.
		char chunkLength = 25;
		// Starts at -1 because the index is incremented before every substring, which skips the
		// length char in front of each chunk (and nothing in front of the first).
		int encodedIndex = -1;
		decode: while (encodedLength > 0) {
			int keyValue = 17;
			encodedIndex++;
			String encodedChunk = encodedTagNames.substring(encodedIndex, encodedIndex + chunkLength);
			int mode = -1;
			while (true) {
				char[] chars = encodedChunk.toCharArray();
				for (int keyIndex = 0; keyIndex < chars.length; keyIndex++) {
					int decodeMask;
					// The mask cycles with period 7 over the chunk's positions, and each char is
					// XORed with the current key XOR that mask. Position 9, for example, uses the
					// case 2 mask.
					switch (keyIndex % 7) {
						case 0:
							decodeMask = 59;
							break;
						case 1:
							decodeMask = 115;
							break;
						case 2:
							decodeMask = 102;
							break;
						case 3:
							decodeMask = 25;
							break;
						case 4:
							decodeMask = 93;
							break;
						case 5:
							decodeMask = 26;
							break;
						default:
							decodeMask = 60;
							break;
					}
					chars[keyIndex] = (char) (chars[keyIndex] ^ (keyValue ^ decodeMask));
				}
				// Interned so that each decoded name is the canonical String instance.
				String tagValue = new String(chars).intern();
				switch (mode) {
					case 0:
						// Mode 0 is the second encoded string. After it is exhausted the outer
						// loop ends; otherwise the plain break only leaves the switch and decoding
						// carries on with key 6.
						tags[tagIndex++] = tagValue;
						encodedIndex += chunkLength;
						if (encodedIndex < encodedLength) {
							chunkLength = encodedTagNames.charAt(encodedIndex);
							break;
						}
						break decode;
					default:
						// Default mode is the first encoded string. While it has chunks left,
						// control returns to the outer loop, which resets the key to 17. When it
						// runs out, the state is reset for the second string: its first chunk
						// length is 5 and the index is -1 again. The table index keeps counting,
						// so the second string's entries follow the first's.
						tags[tagIndex++] = tagValue;
						encodedIndex += chunkLength;
						if (encodedIndex < encodedLength) {
							chunkLength = encodedTagNames.charAt(encodedIndex);
							continue decode;
						}
						encodedTagNames = "";
						encodedLength = encodedTagNames.length();
						chunkLength = 5;
						encodedIndex = -1;
						break;
				}
				keyValue = 6;
				encodedIndex++;
				encodedChunk = encodedTagNames.substring(encodedIndex, encodedIndex + chunkLength);
				mode = 0;
			}
		}
		tagNames = tags;
		ATTR_FILE_NAME = tagNames[30];
		ATTR_RECORD_INDEX = tagNames[6];
		ATTR_SURVEY_NAME = tagNames[39];
		ATTR_LINE_NAME = tagNames[22];
		ELEMENT_NAME = tagNames[14];
		ATTR_FILE_ID = tagNames[42];
		ATTR_TRACE_NUMBER = tagNames[35];
	}

	/**
	 * Takes the id, name and record number from the file record and passes them with the caller's
	 * line, survey and trace number to buildTraceXml. Any exception is logged with
	 * ExceptionMonitor and rethrown.
	 */
	public static String fileRecToXml(XtParadigmFileRec fileRec, String seismicLineName, String surveyName, int traceNumber)
			throws Exception {
		try {
			// Extract the parts out...
			long fileId = fileRec.getFileID();
			String fileName = fileRec.getFileName();
			int recordIndex = fileRec.getRecNo();

			// Convert the extracted parts into XML...
			String xml = buildTraceXml(fileId, fileName, seismicLineName, surveyName, recordIndex, traceNumber);

			return xml;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Builds a new DOM with one root element carrying all six attributes and serialises it.
	 * Numbers are written as decimal strings, e.g. fileId 42 becomes "42". The result is the input
	 * format expected by parseTraceInfo and parseTraceFile.
	 */
	public static String buildTraceXml(long fileId, String fileName, String seismicLineName, String surveyName,
			int recordIndex, int traceNumber) throws Exception {
		try {
			Document doc = null;
			Element elementRoot = null;

			String xml = "";

			doc = Tools_XML.createDocument();
			elementRoot = doc.createElement(ELEMENT_NAME);
			doc.appendChild(elementRoot);

			elementRoot.setAttribute(ATTR_LINE_NAME, seismicLineName);
			elementRoot.setAttribute(ATTR_SURVEY_NAME, surveyName);
			elementRoot.setAttribute(ATTR_FILE_ID, Long.toString(fileId));
			elementRoot.setAttribute(ATTR_FILE_NAME, fileName);
			elementRoot.setAttribute(ATTR_TRACE_NUMBER, Integer.toString(traceNumber));
			elementRoot.setAttribute(ATTR_RECORD_INDEX, Integer.toString(recordIndex));

			xml = Tools_XML.writeDocumentToString(doc);
			return xml;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Never throws: a parse error or missing attribute is logged and the default ParadigmTraceInfo
	 * is returned. The fields are copied only after every parse succeeds, so the result is either
	 * fully filled or untouched.
	 */
	public static ParadigmTraceInfo parseTraceInfo(String xml) {
		int[] holder = EchosInterfaceJNI.getHolder();
		ParadigmTraceInfo info = new ParadigmTraceInfo();

		try {
			Document doc = Tools_XML.readDocumentFromString(xml);
			Element elementRoot = null;

			if (doc.hasChildNodes()) {
				NodeList nodes = doc.getChildNodes();
				int nodeCount = nodes.getLength();

				// Scans the document's top-level children and keeps the last element whose name
				// equals ELEMENT_NAME.
				for (int i = 0; i < nodeCount; i++) {
					Node node = nodes.item(i);

					if ((holder != null) && (node instanceof Element)) {
						Element element = (Element) node;

						if (element.getNodeName().equals(ELEMENT_NAME)) {
							elementRoot = element;
						}
					}
				}
			}

			if (elementRoot == null) {
				throw new Exception(tagNames[47]);
			}

			String lineName = "";
			String surveyName = "";
			String fileIdString = "";
			String fileName = "";
			String traceNumberString = "";
			String recordIndexString = "";

			int recordIndex = -1;
			int traceNumber = 0;
			long fileId = 0;

			// Line name, survey name, trace number, file id and file name are required; each
			// missing one raises its own message from the table.
			if (elementRoot.hasAttribute(ATTR_LINE_NAME)) {
				lineName = elementRoot.getAttribute(ATTR_LINE_NAME);
			} else {
				throw new Exception(tagNames[43]);
			}

			if (elementRoot.hasAttribute(ATTR_SURVEY_NAME)) {
				surveyName = elementRoot.getAttribute(ATTR_SURVEY_NAME);
			} else {
				throw new Exception(tagNames[32]);
			}

			if (elementRoot.hasAttribute(ATTR_TRACE_NUMBER)) {
				traceNumberString = elementRoot.getAttribute(ATTR_TRACE_NUMBER);
			} else {
				throw new Exception(tagNames[4]);
			}

			// The record index is optional. Without the attribute it stays -1; with a non-numeric
			// value Integer.parseInt throws and the whole parse fails.
			if (elementRoot.hasAttribute(ATTR_RECORD_INDEX)) {
				recordIndexString = elementRoot.getAttribute(ATTR_RECORD_INDEX);
				recordIndex = Integer.parseInt(recordIndexString);
			}

			if (elementRoot.hasAttribute(ATTR_FILE_ID)) {
				fileIdString = elementRoot.getAttribute(ATTR_FILE_ID);
			} else {
				throw new Exception(tagNames[4]);
			}

			if (elementRoot.hasAttribute(ATTR_FILE_NAME)) {
				fileName = elementRoot.getAttribute(ATTR_FILE_NAME);
			} else {
				throw new Exception(tagNames[11]);
			}

			// The numeric fields are parsed only after all attributes are present, so a missing
			// attribute is reported before a malformed number is.
			fileId = Long.parseLong(fileIdString);
			traceNumber = Integer.parseInt(traceNumberString);

			info.surveyName = surveyName;
			info.lineName = lineName;
			info.fileName = fileName;
			info.traceNumber = traceNumber;
			info.fileId = fileId;
			info.recordIndex = recordIndex;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return info;
	}

	/**
	 * Does the same attribute validation as parseTraceInfo but against other table entries, then
	 * resolves the location to a native trace file. It returns an EchoSettings that bundles that
	 * file with echoData and the parsed values. Failures are logged and rethrown, never swallowed.
	 */
	public static EchoSettings parseTraceGather(String xml, EchoData echoData) throws Exception {
		int[] holder = EchosInterfaceJNI.getHolder();
		EchoSettings settings = null;

		try {
			Document doc = Tools_XML.readDocumentFromString(xml);
			Element elementRoot = null;

			if (doc.hasChildNodes()) {
				NodeList nodes = doc.getChildNodes();
				int nodeCount = nodes.getLength();

				for (int i = 0; i < nodeCount; i++) {
					Node node = nodes.item(i);

					if ((holder != null) && (node instanceof Element)) {
						Element element = (Element) node;

						// The root element is matched against table entry 41, not ELEMENT_NAME.
						if (element.getNodeName().equals(tagNames[41])) {
							elementRoot = element;
						}
					}
				}
			}

			if (elementRoot == null) {
				throw new Exception(tagNames[33]);
			}

			String fileName = "";
			String surveyName = "";
			String lineName = "";
			String fileIdString = "";
			String traceNumberString = "";
			String recordIndexString = "";

			int recordIndex = -1;
			int traceNumber = 0;
			long fileId = 0;

			if (elementRoot.hasAttribute(tagNames[29])) {
				fileName = elementRoot.getAttribute(ATTR_LINE_NAME);
			} else {
				throw new Exception(tagNames[13]);
			}

			if (elementRoot.hasAttribute(tagNames[17])) {
				surveyName = elementRoot.getAttribute(ATTR_SURVEY_NAME);
			} else {
				throw new Exception(tagNames[36]);
			}

			if (elementRoot.hasAttribute(tagNames[25])) {
				traceNumberString = elementRoot.getAttribute(ATTR_TRACE_NUMBER);
			} else {
				throw new Exception(tagNames[26]);
			}

			if (elementRoot.hasAttribute(tagNames[28])) {
				fileIdString = elementRoot.getAttribute(ATTR_FILE_ID);
			} else {
				throw new Exception(tagNames[4]);
			}

			if (elementRoot.hasAttribute(tagNames[24])) {
				recordIndexString = elementRoot.getAttribute(ATTR_RECORD_INDEX);
				recordIndex = Integer.parseInt(recordIndexString);
			}

			if (elementRoot.hasAttribute(tagNames[9])) {
				lineName = elementRoot.getAttribute(ATTR_FILE_NAME);
			} else {
				throw new Exception(tagNames[0]);
			}

			fileId = Long.parseLong(fileIdString);
			traceNumber = Integer.parseInt(traceNumberString);
			// The native library must be loaded before any survey can be opened. A false result is
			// turned into an exception.
			boolean loaded = EchosBridge.loadNativeLibrary();

			if (!loaded) {
				Exception error = EchosBridge.getInitError();
				boolean libLoaded = EchosBridge.isLoaded();
				boolean libReady = EchosBridge.isReady();
				String message = tagNames[27];

				// The message checks run in order, so when the library is neither loaded nor ready
				// the not-ready text wins. The init error's message, if there is one, is appended
				// after a separator entry.
				if (!libLoaded) {
					message = tagNames[1];
				}

				if (!libReady) {
					message = tagNames[19];
				}

				String details = "";
				if (error != null) {
					details = error.getMessage();
				}

				message = (message + tagNames[20] + details);

				throw new Exception(message);
			}

			// The survey is opened with the survey name, the value read into fileName and the
			// trace number. A null result aborts with a message naming both strings.
			XtParadigmSurvey xtSurvey = EchosBridge.openSurvey(surveyName, fileName, traceNumber);
			if (xtSurvey == null) {
				throw new Exception(tagNames[38] + surveyName + "" + fileName);
			}

			XtParadigmFileRec xtFile = null;
			XtParadigmFileRecList xtFileList = xtSurvey.getFileRecList();
			int fileCount = xtFileList.size();

			// Linear search for the first file record whose id equals the parsed fileId. With no
			// match the exception names the id and the survey.
			for (int i = 0; i < fileCount; i++) {
				XtParadigmFileRec file = xtFileList.get(i);
				long id = file.getFileID();
				file.getFileName();

				if (id == fileId) {
					xtFile = file;
					break;
				}
			}

			if (xtFile == null) {
				throw new Exception(
						tagNames[16] + Long.toString(fileId) + tagNames[7] + surveyName + "" + fileName);
			}

			// Wraps the matched record in a trace file object and bundles it with the parsed
			// location values into the returned EchoSettings.
			XtParadigmTraceFile traceFile = new XtParadigmTraceFile(xtFile);
			settings = new EchoSettings(echoData, traceFile, surveyName, fileName, lineName, fileId, traceNumber, recordIndex);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		return settings;
	}

	/**
	 * Parses the same XML as parseTraceInfo but returns the matching native trace file and does
	 * not read the record index. It uses the document element directly instead of scanning
	 * children; a root with any other name is treated as missing.
	 */
	public static XtParadigmTraceFile parseTraceFile(String xml) throws Exception {
		int[] holder = EchosInterfaceJNI.getHolder();

		try {
			Document doc = Tools_XML.readDocumentFromString(xml);
			Element elementRoot = doc.getDocumentElement();

			if ((elementRoot != null) && !elementRoot.getNodeName().equals(ELEMENT_NAME)) {
				elementRoot = null;
			}

			if (elementRoot == null) {
				throw new Exception(tagNames[47]);
			}

			String lineName = "";
			String surveyName = "";
			String fileIdString = "";
			String fileName = "";
			String traceNumberString = "";

			int traceNumber = 0;
			long fileId = 0;

			if (elementRoot.hasAttribute(ATTR_LINE_NAME)) {
				lineName = elementRoot.getAttribute(ATTR_LINE_NAME);
			} else {
				throw new Exception(tagNames[43]);
			}

			if (elementRoot.hasAttribute(ATTR_SURVEY_NAME)) {
				surveyName = elementRoot.getAttribute(ATTR_SURVEY_NAME);
			} else {
				throw new Exception(tagNames[32]);
			}

			if (elementRoot.hasAttribute(ATTR_TRACE_NUMBER)) {
				traceNumberString = elementRoot.getAttribute(ATTR_TRACE_NUMBER);
			} else {
				throw new Exception(tagNames[4]);
			}

			if (elementRoot.hasAttribute(ATTR_FILE_ID)) {
				fileIdString = elementRoot.getAttribute(ATTR_FILE_ID);
			} else {
				throw new Exception(tagNames[4]);
			}

			if (elementRoot.hasAttribute(ATTR_FILE_NAME)) {
				fileName = elementRoot.getAttribute(ATTR_FILE_NAME);
			} else {
				throw new Exception(tagNames[11]);
			}

			fileId = Long.parseLong(fileIdString);
			traceNumber = Integer.parseInt(traceNumberString);

			// Same loading check as parseTraceGather, but the messages come from different table
			// entries.
			boolean loaded = EchosBridge.loadNativeLibrary();

			if (!loaded) {
				Exception error = EchosBridge.getInitError();
				boolean libLoaded = EchosBridge.isLoaded();
				boolean libReady = EchosBridge.isReady();
				String message = tagNames[15];

				if (!libLoaded) {
					message = tagNames[21];
				}

				if (!libReady) {
					message = tagNames[8];
				}

				String details = "";
				if (error != null) {
					details = error.getMessage();
				}

				message = (message + tagNames[12] + details);

				throw new Exception(message);
			}

			// The survey is opened by survey name and line name here, unlike parseTraceGather.
			XtParadigmSurvey xtSurvey = EchosBridge.openSurvey(surveyName, lineName, traceNumber);
			if (xtSurvey == null) {
				throw new Exception(tagNames[31] + surveyName + "" + lineName);
			}

			XtParadigmFileRec xtFile = null;
			XtParadigmFileRecList xtFileList = xtSurvey.getFileRecList();
			int fileCount = xtFileList.size();

			for (int i = 0; i < fileCount; i++) {
				XtParadigmFileRec file = xtFileList.get(i);
				long id = file.getFileID();
				file.getFileName();

				if (id == fileId) {
					xtFile = file;
					break;
				}
			}

			if (xtFile == null) {
				throw new Exception(
						tagNames[2] + Long.toString(fileId) + tagNames[5] + surveyName + "" + lineName);
			}

			return new XtParadigmTraceFile(xtFile);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * For each column of echoData, looks up its header word by name in the gather and stores the
	 * index and type on the column. A negative index marks the column as not present. Null
	 * arguments throw; otherwise it returns true.
	 */
	public static boolean resolveColumnIndices(XtParadigmTfGather gather, EchoData echoData) throws Exception {
		int[] holder = EchosInterfaceJNI.getHolder();

		if (gather == null) {
			throw new Exception(tagNames[10]);
		}

		if (echoData == null) {
			throw new Exception(tagNames[45]);
		}

		int columnCount = echoData.getColumnCount();

		for (int i = 0; i < columnCount; i++) {
			EchoData.EchosTraceColumn column = echoData.getColumn(i);

			// These stored values are what fillEnsembleTraces uses to choose a read method per
			// column, so this must run against the same gather before headers are copied.
			column.gatherIndex = gather.getHeaderWordIndex(column.name);
			column.headerType = gather.getHeaderXtType(column.name);
			column.present = (column.gatherIndex >= 0);
		}

		return true;
	}

	/**
	 * Adds one ensemble trace per gather trace, filling headers from the gather's header words and
	 * samples through the scratch storage. Azimuth and offset are computed once at the end.
	 * echoData is used for its column count even when headers are off, so it must not be null.
	 */
	public static boolean fillEnsembleTraces(EchoData echoData, XtParadigmTfGather gather,
			Ensemble ensemble, boolean includeHeaders, boolean includeSamples, FloatArray scratchArray,
			int scratchSize, float[] scratchBuffer) throws Exception {
		int[] holder = EchosInterfaceJNI.getHolder();

		if (gather == null) {
			throw new Exception(tagNames[37]);
		}

		if (ensemble == null) {
			throw new Exception(tagNames[23]);
		}

		if ((scratchArray == null) && includeSamples) {
			throw new Exception(tagNames[44]);
		}

		// Binding the ensemble's dictionary before resolving indices gives each column a
		// headerColumn to write into.
		if (includeHeaders) {
			echoData.bindDictionary(ensemble.dictionary());
			resolveColumnIndices(gather, echoData);
		}

		int columnCount = echoData.getColumnCount();
		int sampleCount = gather.getNumSamples();

		// Every sample size must agree with the gather. With 1000 samples, scratchSize and
		// scratchBuffer.length must both be 1000, or the call throws before any trace is added.
		if (includeSamples) {
			if (scratchSize != sampleCount) {
				throw new Exception(tagNames[3]);
			}
			if (scratchBuffer == null) {
				throw new Exception(tagNames[46]);
			}
			if (scratchBuffer.length != sampleCount) {
				throw new Exception(tagNames[18]);
			}
		}

		int traceCount = gather.getNumTraces();

		for (int i = 0; i < traceCount; i++) {
			EnsembleTrace trace = ensemble.addTrace();
			FloatArrayWrapper data = trace.data();
			Column_Abstract header = trace.header();

			if (includeHeaders) {
				for (int j = 0; j < columnCount; j++) {
					EchoData.EchosTraceColumn column = echoData.getColumn(j);

					// Int, float and double header words are read with the matching typed getter.
					// A column with another type, or one absent from the gather, gets its
					// defaultValue written as a double.
					if (column.gatherIndex >= 0) {
						if (column.headerType == XtHeaderType.XtTypeInt) {
							int value = gather.getHeaderInt(i, column.gatherIndex);
							header.putInt(column.headerColumn, value);
						} else if (column.headerType == XtHeaderType.XtTypeFloat) {
							float value = gather.getHeaderFloat(i, column.gatherIndex);
							header.putFloat(column.headerColumn, value);
						} else if (column.headerType == XtHeaderType.XtTypeDouble) {
							double value = gather.getHeaderDouble(i, column.gatherIndex);
							header.putDouble(column.headerColumn, value);
						} else {
							header.putDouble(column.headerColumn, column.defaultValue);
						}
					} else {
						header.putDouble(column.headerColumn, column.defaultValue);
					}
				}
			}

			if (includeSamples) {
				float firstSampleCoord = 0.0F;
				float sampleInterval = (float) gather.getSampleIntervalInMilliseconds();
				// Samples go first into the native scratch array, then are copied element by
				// element into the Java buffer handed to insertArray. The first sample sits at 0
				// and the interval is the gather's millisecond interval.
				gather.getTraceDataInto(i, scratchArray, sampleCount);

				for (int k = 0; k < sampleCount; k++) {
					float value = ArrayHelpers.getFloatItem(scratchArray, k);
					scratchBuffer[k] = value;
				}

				data.insertArray(scratchBuffer, sampleCount);
				data.setFirstSampleCoord(firstSampleCoord);
				data.setSampleInterval(sampleInterval);
			}
		}

		// Runs once after all traces and their headers are in place, since it works on the whole
		// ensemble.
		Tools_Ensemble.computeAzimuthAndOffset(ensemble);

		return true;
	}

	/**
	 * Opens the trace file if needed, sets read and access options, then reads one trace at each
	 * requested offset, reusing a single header and scratch array. Any exception is logged and
	 * rethrown; otherwise it returns true.
	 */
	public static boolean readTracesAtOffsets(XtParadigmTraceFile traceFile, EchoData echoData, Ensemble ensemble, long[] offsets, int offsetCount,
			boolean includeHeaders, boolean includeSamples, float[] scratchBuffer) throws Exception {
		int[] holder = EchosInterfaceJNI.getHolder();

		try {
			if (traceFile == null) {
				throw new Exception(tagNames[40]);
			}

			long startTimeNs = System.nanoTime();

			includeHeaders = includeHeaders && (echoData != null);
			int dataLength = traceFile.getTraceLen();
			includeSamples = includeSamples && (dataLength > 0) && (scratchBuffer != null);

			boolean allLoaded = true;
			float firstSampleCoord = 0.0F;

			// Clamps the count to the array length: offsetCount 10 with 4 offsets reads at most 4.
			offsetCount = Math.min(offsetCount, offsets.length);

			// isOpened reports 0 for a closed file. If open fails, the exception names the file's
			// logical name.
			if (traceFile.isOpened() == 0) {
				boolean opened = traceFile.open();

				if (!opened) {
					throw new Exception(tagNames[49] + traceFile.getLogicalName());
				}
			}

			long fileSize = traceFile.getFileRec().getSize();

			XtTraceHeader traceHeader = new XtTraceHeader(traceFile);
			FloatArray scratchArray = ArrayHelpers.newFloatArray(dataLength);

			String opt = tagNames[34];
			traceFile.setReadOption(opt);

			opt = tagNames[48];
			traceFile.setAccessOption(opt);

			for (int i = 0; i < offsetCount; i++) {
				long offset = offsets[i];

				// Offsets outside the file are skipped silently. With a file size of 5000, offsets
				// -1 and 5000 are ignored and 4999 is read.
				if ((offset < 0) || (offset >= fileSize)) {
					continue;
				}

				traceFile.readTrace(scratchArray, dataLength, 0, traceHeader, offset);
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}

		return true;
	}

	public void processEnsemble(Ensemble ensemble, int[] deviationScratch, int sampleCount, boolean startedLoading,
			boolean finishedLoading) throws Exception {
	}

}
