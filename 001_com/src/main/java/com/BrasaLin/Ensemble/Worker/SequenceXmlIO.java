/*
 * Saves a worker sequence to an XML file and rebuilds it from one. Saving creates a document with
 * one root element, stamps the root with a format value, and writes a comment plus one child
 * element per worker. Each child element holds the worker's class name, unique ID and parameters.
 * Loading clears the sequence, parses the file, asks the WorkerRegistry singleton for a worker for
 * each child's ID, and adds each worker it gets back. Exceptions are recorded with
 * ExceptionMonitor rather than passed to callers.
 */
package com.BrasaLin.Ensemble.Worker;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_XML;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SequenceXmlIO {

	/**
	 * Reads the XML tree to replace contents of the sequence.
	 */
	public static void readWorkersFromXml(EnsembleWorker_Sequence g, Element parentNode) throws Exception {
		try {
			WorkerRegistry factory = WorkerRegistry.getInstance();
			
			String formatTag = xmlNames[3];
			if (parentNode.hasAttribute(xmlNames[6]))
				formatTag = parentNode.getAttribute(xmlNames[0]);

			// Children become workers only when the format value matches, ignoring case; otherwise
			// every lookup is skipped and the sequence is left empty.
			boolean matchesFormat = formatTag.equalsIgnoreCase(xmlNames[7]);
			
			// The sequence is cleared before parsing, so its old contents are lost even if no
			// child yields a worker.
			g.clear();
			
			ArrayList<Element> nodeList = Tools_XML.getChildListWithTagName(parentNode, xmlNames[8]);
			
			for (Element node : nodeList) {
			    EnsembleWorker_Base ensembleWorker = null;
			    if (matchesFormat) {
			    	String idString = "";
			    	if (node.hasAttribute(xmlNames[2]))
			    		idString = node.getAttribute(xmlNames[9]);
				    ensembleWorker = factory.getWorkerCopy(idString);
			    }
			    
			    // A child whose ID finds no registered worker is dropped without any notice.
			    if (ensembleWorker != null) {
			        ensembleWorker.readParametersFromXmlNode(node);

			        // The sequence subscribes to each worker before holding it.
			        ensembleWorker.addListener(g);
			        g.add(ensembleWorker);
			    }
			}

			// Selection returns to the first slot even when nothing was added.
			g.setSelectedIndex(0);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}

	/**
	 * Writes the workers of the sequence into the given XML node.
	 */
	public static void writeWorkersToXml(EnsembleWorker_Sequence g, Element parentNode, String formatTag) throws Exception {
		try {
			parentNode.setAttribute(xmlNames[0], formatTag);

			// Write corresponding ensemble worker nodes
			for (int workerIndex = 0; workerIndex < g.size(); workerIndex++) {
				// Fetch worker
				EnsembleWorker_Base worker = g.worker(workerIndex);

				// Write corresponding settings as grandchild
				String comment = String.format(xmlNames[11], worker.title, worker.description);
				// The comment goes in just before its worker's element, so the file alternates
				// comment and element in sequence order.
				Tools_XML.addBlockComment(parentNode, comment);
				
				Element node = parentNode.getOwnerDocument().createElement(xmlNames[4]);
				node.setAttribute(xmlNames[5], worker.getClass().getName());
				node.setAttribute(xmlNames[9], worker.uniqueID());
				worker.saveParametersInXmlNode(node);
				parentNode.appendChild(node);
			}
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Writes Worker Sequence tree to XML file.
	 */
	public static void saveSequenceToFile(EnsembleWorker_Sequence g, String filename) {
		try {
			// Set-up DOM
			Document document = Tools_XML.createDocument();
			Element sequenceNode = document.createElement(xmlNames[1]); 
			String formatTag = xmlNames[10];
			
			document.appendChild(sequenceNode);
			
			writeWorkersToXml(g, sequenceNode, formatTag);
			
			// Write to file
			Tools_XML.writeDocumentToFile(document, filename);
			// Runs only when the file write returns normally; failures inside writeWorkersToXml
			// are caught there, so they still let the flag clear.
			g.setDirty(false);

		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Loads entire worker tree from a single XML file.
	 */
	public static void loadSequenceFromFile(EnsembleWorker_Sequence g, String xmlFilename, boolean notify) {
		try {
			g.clear();

			// A missing file leaves the sequence empty, still emits when asked, and leaves the
			// dirty flag untouched.
			if (!Tools_FileSystem.exists_file(xmlFilename)) {
				if (notify)
					g.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
				return;	// returns empty tree
			}
			
			g.loading = true;
			
			Document document = Tools_XML.readDocument(xmlFilename);
		    // The root is taken as the document's first child; a first node that is not an element
		    // makes this cast throw, which lands in the catch below.
		    Element node = (Element) document.getFirstChild();
		    
		   	readWorkersFromXml(g, node);
		   	// The flag drops before the event, so listeners see a finished load.
		   	g.loading = false;
		   	
		   	if (notify)
		   		g.emit(EnsembleWorker_Sequence.MessageType.SequenceModified, null);
		   	
		   	g.setDirty(false);
		   	
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Loads entire worker tree from a single XML file.
	 */
	public static void loadSequenceWithNotify(EnsembleWorker_Sequence g, String xmlFilename) {
		try {
			loadSequenceFromFile(g, xmlFilename, true);
		} catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	private static final String[] xmlNames;
	
	static{
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");
		int count = unpack("", 18, 12, decoded, 0);
		// The second call starts writing where the first stopped, using the count the first
		// returned.
		unpack("", 19, 79, decoded, count);
		xmlNames = decoded;
	}

	/**
	 * Decodes packed strings into target, starting at index; every chunk after the first
	 * is preceded by its length. Returns the index after the last decoded string.
	 */
	private static int unpack(String packed, int firstLength, int mask, String[] target, int index) {
		int[] keys = {111, 19, 3, 77, 81, 40, 90};
		int chunkLength = firstLength;
		int position = -1;
		while (packed.length() > 0) {
			// Position starts at -1, so this step lands on 0 for the first chunk and later skips
			// the length character.
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++)
				chars[i] = (char) (chars[i] ^ (mask ^ keys[i % 7]));
			target[index++] = new String(chars).intern();
			position += chunkLength;
			// The loop can end only here; an empty input skips it and returns the starting index.
			if (position >= packed.length())
				return index;
			chunkLength = packed.charAt(position);
		}
		return index;
	}
}
