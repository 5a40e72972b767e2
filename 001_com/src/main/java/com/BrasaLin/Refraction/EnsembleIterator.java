/*
 * Runs a sequence of ensemble workers as an iterator: worker 0 supplies ensembles, and each later
 * worker processes the ensemble handed on by the worker before it. Setup is lazy and happens once,
 * through ensureInitialized, on the first call to next or reset. The setup checks that the
 * sequence is non-empty and that its first worker is an ensemble source. After each full pass,
 * progress and a secondary message are copied from the source worker, and the halt flag lets a
 * caller make hasNext stop.
 */
package com.BrasaLin.Refraction;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.ResetableIterator;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.Import.ImportSettings;

public class EnsembleIterator implements ResetableIterator<Ensemble> {
	RefractionContext owner;
	String errorMessage;
	boolean finished;
	Ensemble ensemble;
	
	boolean repeat;
	String label;
	String messageLevel2 = "";
	double percentDone;
	boolean halted = false;
	boolean started = false;
	boolean ready = false;
	protected EnsembleWorker_Sequence workerSequence;
	protected EnsembleWorker_Base currentWorker;
	
	public boolean getHalt() {
		return halted;
	}
	public void setHalt(boolean state) {
		halted = state;
	}
	public String getMessageLevel2() {
		return messageLevel2;
	}
	
	public EnsembleIterator(RefractionContext owner,boolean repeat,EnsembleWorker_Sequence workerSequence,String label) {
		this.owner = owner;
		this.repeat = repeat;
		this.workerSequence = workerSequence;
		this.label = label;
	}
	
	/**
	 * Returns false, marks the iterator finished and sets errorMessage in three cases: the
	 * sequence is empty, worker 0 is not an ensemble source, or any step throws, in which case the
	 * exception also goes to ExceptionMonitor.
	 */
	protected boolean validateSource() {
		try {
			if( workerSequence.size() < 1 ) {
				errorMessage = strings[2];
				finished = true;
				return false;
			}
			currentWorker = workerSequence.worker(0);
			ParameterTree parameters = currentWorker.parameterTree();
			String fileType = parameters.string_get(strings[1],ImportSettings.GatherType.Shot.name());
			if( currentWorker.isEnsembleSource() == false ) {
				errorMessage = strings[0];
				finished = true;
				return false;
			}
			return true;
		} catch(Exception e) {
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			finished = true;
			return false;
		}
	}
	public double getPercentDone() {
		return percentDone;
	}
	/**
	 * currentWorker is assigned only during validation, so next or reset must have run first; once
	 * halted, this reports no more ensembles even if the source has some left.
	 */
	public boolean hasNext() throws Exception {
		if( currentWorker.hasMoreEnsembles() == false ) {
			return false;
		}
		if( halted ) {
			return false;
		}
		return true;
	}

	@Override
	public Ensemble next() throws Exception {
		int mode = RunMode.value();
		ensureInitialized();
		if( ready == false ) {
			throw new Exception(errorMessage);
		}
		Ensemble ensemble = currentWorker.nextEnsemble();
		// Index 0 is the source, so processing starts at 1; with three workers, worker 1 works on
		// the source ensemble and its output(0) becomes the input of worker 2.
		for( int i=1; i<workerSequence.size(); i++ ) {
			EnsembleWorker_Base worker = workerSequence.worker(i);
			worker.performWork(ensemble);
			ensemble = worker.output(0);
			// A mode of 0 returns after the first downstream worker.
			if( mode == 0 ) {
				return ensemble;
			}
		}
		// Progress is read only after the whole chain has run, so the early return above leaves
		// percentDone and messageLevel2 unchanged.
		percentDone = currentWorker.percentDone();
		messageLevel2 = currentWorker.progressMessage;
		return ensemble;
	}

	void ensureInitialized() throws Exception {
		if( started == false ) {
			// started is set before validation, so a failed check is never retried: the first call
			// throws errorMessage, and later calls skip this block while next keeps throwing
			// because ready stays false.
			started = true;
			boolean ready = validateSource();
			if( ready == false ) {
				throw new Exception(errorMessage);
			}
			this.ready = ready;
		}
	}
	public void reset() throws Exception {
		ensureInitialized();
		halted = false;
		messageLevel2 = "";
		percentDone = 0;
		currentWorker.resetInputWorker();
	}
	private static final String[] strings;
	// Decodes the string table.
	static {
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = ' ';
		int position = -1;
		while(dataLength > 0) {
			position++;
			char[] chars = data.substring( position, position + chunkLength ).toCharArray();
			for( int n = 0; n < chars.length; n++ ) {
				int mask;
				switch( n % 7 ) {
					case 0: mask = 24; break;
					case 1: mask = 18; break;
					case 2: mask = 19; break;
					case 3: mask = 50; break;
					case 4: mask = 54; break;
					case 5: mask = 32; break;
					default: mask = 117; break;
				}
				chars[n] = (char)(chars[n] ^ (28 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if( (position += chunkLength) < dataLength ) {
				chunkLength = data.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
