package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.Guard;

import java.util.ArrayList;

public class ModelItem {

	LayerType mode;
	CallGuard layers;
	Guard upholeModel;											// uphole model used by computeUpholeTime
	ArrayList<ValueListener> listeners = new ArrayList<ValueListener>();
	DelayModel[] parameters;
	ParameterKind[] enabledParams;
	ParameterKind[] allParams;
	ParameterKind[] editableParams;
	Boolean flag;												
	Boolean inverseFlag;
	int layerIndex;

	double[] shotValues;
	double[] receiverValues;
	double[] shotResults;
	double[] receiverResults;
	boolean[] shotEnabled;
	boolean[] receiverEnabled;
	boolean[] shotReversed;
	boolean[] receiverReversed;
	boolean[] shotRefraction;
	boolean[] receiverRefraction;
	float[] sampleOffsets;
	float[] sampleValues;
	LayerSettings selections = new LayerSettings();
	private static final String[] STRINGS;

	// decodes the packed message texts
	static {
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '(';
		int pos = -1;
		outer: while (packedLength > 0) {
			int key = 62;
			pos++;
			String chunk = packed.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true) {
					if (charCount <= index) {
						String text = new String(chars).intern();
						switch (pass) {
							case 0:
								decoded[count++] = text;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									break;
								}
								break outer;
							default:
								decoded[count++] = text;
								if ((pos += chunkLength) < packedLength) {
									chunkLength = packed.charAt(pos);
									continue outer;
								}
								packed = "";
								packedLength = ""
										.length();
								chunkLength = '\u0007';
								pos = -1;
								break;
						}
						key = 30;
						pos++;
						chunk = packed.substring(pos, pos + chunkLength);
						pass = 0;
						break;
					}
					int mask;
					switch (index % 7) {
						case 0:
							mask = 71;
							break;
						case 1:
							mask = 74;
							break;
						case 2:
							mask = 126;
							break;
						case 3:
							mask = 69;
							break;
						case 4:
							mask = 40;
							break;
						case 5:
							mask = 51;
							break;
						default:
							mask = 67;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				}
			}
		}
		STRINGS = decoded;
	}

	public ModelItem(LayerType newType, CallGuard layerSet) {
		int shotCount;
		int receiverCount;
		parameters = new DelayModel[4];
		flag = false;
		inverseFlag = true;
		layerIndex = -1;
		sampleOffsets = null;
		sampleValues = null;
		try {
			mode = newType;
			layers = layerSet;
			if (layers != null) {
				addListener(layers);
			}
			parameters[0] = new DelayModel(ParameterKind.Elevation, layers, this);
			parameters[1] = new DelayModel(ParameterKind.Velocity, layers, this);
			parameters[2] = new DelayModel(ParameterKind.DelayTime, layers, this);
			parameters[3] = new DelayModel(ParameterKind.Thickness, layers, this);
			initParameterArrays();
			shotCount = RefractionContext.getInstance().shotTable().row_count();
			receiverCount = RefractionContext.getInstance().receiverTable().row_count();
			shotValues = new double[shotCount];
			receiverValues = new double[receiverCount];
			shotResults = new double[shotCount];
			receiverResults = new double[receiverCount];
			shotEnabled = new boolean[shotCount];
			receiverEnabled = new boolean[receiverCount];
			shotReversed = new boolean[shotCount];
			receiverReversed = new boolean[receiverCount];
			shotRefraction = new boolean[shotCount];
			receiverRefraction = new boolean[receiverCount];
			for(int i=0;i<shotCount;i++) {
				shotEnabled[i] = false;
				shotReversed[i] = false;
				shotRefraction[i] = false;
			}
			for(int i=0;i<receiverCount;i++) {
				receiverEnabled[i] = false;
				receiverReversed[i] = false;
				receiverRefraction[i] = false;
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public ModelItem(LayerType mode, CallGuard layerSet, int layerIndex) {
		int shotCount;
		int receiverCount;
		parameters = new DelayModel[4];
		flag = false;
		inverseFlag = true;
		this.layerIndex = -1;
		sampleOffsets = null;
		sampleValues = null;
		try {
			this.layerIndex = layerIndex;
			this.mode = mode;
			layers = layerSet;
			if (layers != null) {
				addListener(layers);
			}
			parameters[0] = new DelayModel(ParameterKind.Elevation, layers, this, layerIndex);
			parameters[1] = new DelayModel(ParameterKind.Velocity, layers, this, layerIndex);
			parameters[2] = new DelayModel(ParameterKind.DelayTime, layers, this, layerIndex);
			parameters[3] = new DelayModel(ParameterKind.Thickness, layers, this, layerIndex);
			initParameterArrays();
			shotCount = layerSet.getShotCount();
			receiverCount = layerSet.getReceiverCount();
			shotValues = new double[shotCount];
			receiverValues = new double[receiverCount];
			shotResults = new double[shotCount];
			receiverResults = new double[receiverCount];
			shotEnabled = new boolean[shotCount];
			receiverEnabled = new boolean[receiverCount];
			shotReversed = new boolean[shotCount];
			receiverReversed = new boolean[receiverCount];
			shotRefraction = new boolean[shotCount];
			receiverRefraction = new boolean[receiverCount];
			for(int i=0;i<shotCount;i++) {
				shotEnabled[i] = true;
				if (mode == LayerType.Base) {
					shotReversed[i] = false;
				}
				else {
					shotReversed[i] = true;
				}
				if (mode == LayerType.Refracting) {
					shotRefraction[i] = true;
				}
				else {
					shotRefraction[i] = false;
				}
			}
			for(int i=0;i<receiverCount;i++) {
				receiverEnabled[i] = true;
				if (mode == LayerType.Base) {
					receiverReversed[i] = false;
				}
				else {
					receiverReversed[i] = true;
				}
				if (mode == LayerType.Refracting) {
					receiverRefraction[i] = true;
				}
				else {
					receiverRefraction[i] = false;
				}
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void clearValues() {
		if (shotValues == null) {
			return;
		}
		if (receiverValues == null) {
			return;
		}
		for(int i=0;i<shotValues.length;i++) {
			shotValues[i] = 0.0;
		}
		for(int i=0;i<receiverValues.length;i++) {
			receiverValues[i] = 0.0;
		}
	}

	public double getShotValue(int index) {
		return shotValues[index];
	}
	
	public void setShotValue(int index, double value) {
		shotValues[index] = value;
	}
	
	public double getReceiverValue(int index) {
		return receiverValues[index];
	}
	
	public void setReceiverValue(int index, double value) {
		receiverValues[index] = value;
	}
	
	public Boolean getRefractionFlag(int index, Boolean isShot) throws Exception {
		if (isShot) {
			return getShotRefraction(index);
		}
		else {
			return getReceiverRefraction(index);
		}
	}
	
	public void setRefractionFlag(int index, Boolean isShot, Boolean value) throws Exception {
		if (isShot) {
			setShotRefraction(index, value);
		}
		else {
			setReceiverRefraction(index, value);
		}
	}
	
	public Boolean getReversedFlag(int index, Boolean isShot) throws Exception {
		if (isShot) {
			return getShotReversed(index);
		}
		else {
			return getReceiverReversed(index);
		}
	}
	
	public void setReversedFlag(int index, Boolean isShot, Boolean value) throws Exception {
		if (isShot) {
			setShotReversed(index, value);
		}
		else {
			setReceiverReversed(index, value);
		}
	}
	
	public Boolean getEnabledFlag(int index, Boolean isShot) throws Exception {
		if (isShot) {
			return getShotEnabled(index);
		}
		else {
			return getReceiverEnabled(index);
		}
	}
	
	public void setEnabledFlag(int index, Boolean isShot, Boolean value) throws Exception {
		if (isShot) {
			setShotEnabled(index, value);
		}
		else {
			setReceiverEnabled(index, value);
		}
	}
	
	public Boolean getShotRefraction(int index) {
		return shotRefraction[index];
	}
	
	public void setShotRefraction(int index, Boolean value) {
		shotRefraction[index] = value;
	}
	
	public Boolean getReceiverRefraction(int index) {
		return receiverRefraction[index];
	}
	
	public void setReceiverRefraction(int index, Boolean value) {
		receiverRefraction[index] = value;
	}
	
	public Boolean getShotEnabled(int index) {
		return shotEnabled[index];
	}
	
	public void setShotEnabled(int index, Boolean value) {
		shotEnabled[index] = value;
	}
	
	public Boolean getReceiverEnabled(int index) {
		return receiverEnabled[index];
	}
	
	public void setReceiverEnabled(int index, Boolean value) {
		receiverEnabled[index] = value;
	}

	public Boolean getShotReversed(int index) {
		return shotReversed[index];
	}
	
	public void setShotReversed(int index, Boolean value) {
		shotReversed[index] = value;
	}
	
	public Boolean getReceiverReversed(int index) {
		return receiverReversed[index];
	}
	
	public void setReceiverReversed(int index, Boolean value) {
		receiverReversed[index] = value;
	}

	public double getNextLayerValue(int index, Boolean isShot) throws Exception {
		int count = layers.getLayerCount();
		if (mode == LayerType.Base) {
			throw new Exception(STRINGS[0]);
		}
		if ((layerIndex + 1) >= count) {
			throw new Exception(STRINGS[12]);
		}
		ModelItem item = layers.getLayer(layerIndex + 1);
		return item.getVelocity(index, isShot);
	}

	public double getLayerThickness(int index, Boolean isShot) throws Exception {
		double top = getElevation(index, isShot);
		double bottom = layers.getSurfaceElevation(index, isShot);
		return bottom - top;
	}

	public double getPreviousLayerValue(int index, Boolean isShot) throws Exception {
		double value;
		int layerIndex = this.getIndex();
		layerIndex = layerIndex - 1;
		if (layerIndex < 0) {
			value = layers.getSurfaceElevation(index, isShot);
		}
		else {
			value = layers.getLayer(layerIndex).getElevation(index, isShot);
		}
		return value;
	}

	public double getElevation(int index, Boolean isShot) throws Exception {
		Boolean flag;
		flag = getReversedFlag(index, isShot);
		if (flag == false) {
			throw new Exception(STRINGS[3] + Integer.toString(index) + STRINGS[4] + Boolean.toString(isShot));
		}
		if (isShot) {
			return parameters[0].getShotValue(index);
		}
		else {
			return parameters[0].getReceiverValue(index);
		}
	}

	public double getElevationValue(int index, Boolean isShot) throws Exception {
		if (isShot) {
			return parameters[0].getShotValue(index);
		}
		else {
			return parameters[0].getReceiverValue(index);
		}
	}

	public void setElevation(int index, Boolean isShot, double value) throws Exception {
		if (isShot) {
			parameters[0].setShotValue(index, value);
		}
		else {
			parameters[0].setReceiverValue(index, value);
		}
		setReversedFlag(index, isShot, true);
	}

	public double getVelocity(int index, Boolean isShot) throws Exception {
		Boolean flag;
		flag = getEnabledFlag(index, isShot);
		if (flag == false) {
			throw new Exception(STRINGS[14] + Integer.toString(index) + STRINGS[13] + Boolean.toString(isShot));
		}
		if (isShot) {
			return parameters[1].getShotValue(index);
		}
		else {
			return parameters[1].getReceiverValue(index);
		}
	}

	public void setVelocity(int index, Boolean isShot, double value) throws Exception {
		if (isShot) {
			parameters[1].setShotValue(index, value);
		}
		else {
			parameters[1].setReceiverValue(index, value);
		}
		setEnabledFlag(index, isShot, true);
	}

	public double getDelayTime(int index, Boolean isShot) throws Exception {
		Boolean flag;
		flag = getRefractionFlag(index, isShot);
		if (flag == false) {
			throw new Exception(STRINGS[2] + Integer.toString(index) + STRINGS[4] + Boolean.toString(isShot));
		}
		if (isShot) {
			return parameters[2].getShotValue(index);
		}
		else {
			return parameters[2].getReceiverValue(index);
		}
	}

	public void setDelayTime(int index, Boolean isShot, double value) throws Exception {
		if (isShot) {
			parameters[2].setShotValue(index, value);
		}
		else {
			parameters[2].setReceiverValue(index, value);
		}
		setRefractionFlag(index, isShot, true);
	}

	public double getThickness(int index, Boolean isShot) throws Exception {
		if (isShot) {
			return parameters[3].getShotValue(index);
		}
		else {
			return parameters[3].getReceiverValue(index);
		}
	}

	public void setThickness(int index, Boolean isShot, double value) throws Exception {
		if (isShot) {
			parameters[3].setShotValue(index, value);
		}
		else {
			parameters[3].setReceiverValue(index, value);
		}
	}

	public CallGuard getLayerSet() {
		return layers;
	}

	public Boolean getFlag() {
		if (mode == LayerType.Base) {
			return false;
		}
		else if ((mode == LayerType.Free) || (mode == LayerType.UpholeSurvey)) {
			return true;
		}
		else {
			return flag;
		}
	}

	public Boolean getInverseFlag() {
		if (mode == LayerType.Base) {
			return true;
		}
		else if ((mode == LayerType.Free) || (mode == LayerType.UpholeSurvey)) {
			return true;
		}
		else {
			return inverseFlag;
		}
	}

	public void setFlag(Boolean value) {
		if (mode == LayerType.Base) {
			return;
		}
		else if ((mode == LayerType.Free) || (mode == LayerType.UpholeSurvey)) {
			return;
		}
		else {
			flag = value;
			inverseFlag = ! flag;
			fireChange(STRINGS[9]);
		}
	}

	public void setInverseFlag(Boolean value) {
		if (mode == LayerType.Base) {
			return;
		}
		else if ((mode == LayerType.Free) || (mode == LayerType.UpholeSurvey)) {
			return;
		}
		else {
			inverseFlag = value;
			flag = ! inverseFlag;
			fireChange(STRINGS[10]);
		}
	}

	void initParameterArrays() {
		try {
			if (mode == LayerType.Base) {
				allParams = new ParameterKind[1];
				enabledParams = new ParameterKind[1];
				allParams[0] = ParameterKind.Velocity;
				enabledParams[0] = ParameterKind.Velocity;
				editableParams = new ParameterKind[1];
				editableParams[0] = ParameterKind.Velocity;
			}
			else if ((mode == LayerType.Free) || (mode == LayerType.UpholeSurvey)) {
				allParams = new ParameterKind[3];
				allParams[0] = ParameterKind.Elevation;
				allParams[1] = ParameterKind.Velocity;
				allParams[2] = ParameterKind.Thickness;
				editableParams = new ParameterKind[2];
				editableParams[0] = ParameterKind.Elevation;
				editableParams[1] = ParameterKind.Velocity;
				enabledParams = new ParameterKind[3];
				enabledParams[0] = ParameterKind.Elevation;
				enabledParams[1] = ParameterKind.Velocity;
				enabledParams[2] = ParameterKind.Thickness;
			}
			else if (mode == LayerType.Refracting) {
				allParams = new ParameterKind[4];
				allParams[0] = ParameterKind.Elevation;
				allParams[1] = ParameterKind.Velocity;
				allParams[2] = ParameterKind.DelayTime;
				allParams[3] = ParameterKind.Thickness;
				editableParams = new ParameterKind[3];
				editableParams[0] = ParameterKind.Elevation;
				editableParams[1] = ParameterKind.Velocity;
				editableParams[2] = ParameterKind.DelayTime;
				enabledParams = new ParameterKind[4];
				enabledParams[0] = ParameterKind.Elevation;
				enabledParams[1] = ParameterKind.Velocity;
				enabledParams[2] = ParameterKind.DelayTime;
				enabledParams[3] = ParameterKind.Thickness;
			}
		}
		catch(Exception ex) {				
			ExceptionMonitor.add(ex);
		}
	}

	public ParameterKind[] getAllParams() {
		return allParams;
	}

	public ParameterKind[] getEditableParams() {
		return editableParams;
	}

	public boolean hasElevation() {
		return hasEditable(ParameterKind.Elevation);
	}

	public boolean hasVelocity() {
		return hasEditable(ParameterKind.Velocity);
	}

	boolean hasEditable(ParameterKind kind) {
		if (editableParams == null) {
			return false;
		}
		for(int i=0;i<editableParams.length;i++) {
			if (editableParams[i] == kind) {
				return true;
			}
		}
		return false;
	}

	// the table, row and column the layer values were last read from
	public LayerSettings getSelections() {
		return selections;
	}

	public DelayModel getParameter(ParameterKind kind) {
		DelayModel result = null;
		try {
			if (kind == ParameterKind.Elevation) {
				return parameters[0];
			}
			else if (kind == ParameterKind.Velocity) {
				return parameters[1];
			}
			else if (kind == ParameterKind.DelayTime) {
				return parameters[2];
			}
			else if (kind == ParameterKind.Thickness) {
				return parameters[3];
			}
		}
		catch(Exception ex) {				
			ExceptionMonitor.add(ex);
		}
		return result;
	}

	public void fireChange(String parameterName) {
		try {
			for(int i=0; i < listeners.size(); i++) {
				listeners.get(i).onValueChanged(this, parameterName);
			}
		}
		catch(Exception ex) {				
			ExceptionMonitor.add(ex);
		}
	}

	public final void addListener(ValueListener listener) {
		listeners.add(listener);
	}
	public void removeListener(ValueListener listener) {
		listeners.remove(listener);
	}

	public Boolean isComplete() {
		Boolean result;
		Boolean flag;
		int i,count;
		ParameterKind kind;
		DelayModel model;
		count = editableParams.length;
		flag = false;
		if ((mode == LayerType.Free) || (mode == LayerType.UpholeSurvey) || (mode == LayerType.Base)) {
			flag = true;
			for(i=0;i<count;i++) {
				kind = editableParams[i];
				model = getParameter(kind);
				result = model.getFlagged();
				if (result == false) {
					flag = false;
				}
			}
		}
		if (mode == LayerType.Refracting) {
			DelayModel modelT = getParameter(ParameterKind.DelayTime);
			DelayModel modelZ = getParameter(ParameterKind.Elevation);
			DelayModel modelV = getParameter(ParameterKind.Velocity);
			if (modelT.getFlagged() == true) {
				flag = (modelZ.getFlagged() || modelV.getFlagged());
			}
			else if (modelV.getFlagged() == true) {
				flag = (modelZ.getFlagged() || modelT.getFlagged());
			}
			else if (modelZ.getFlagged() == true) {
				flag = (modelV.getFlagged() || modelT.getFlagged());
			}
		}
		if (mode == LayerType.UpholeSurvey) {
			DelayModel modelZ = getParameter(ParameterKind.Elevation);
			DelayModel modelV = getParameter(ParameterKind.Velocity);
			flag = (modelZ.getFlagged() && modelV.getFlagged());
		}
		return flag;
	}
	
	public int getIndex() {
		int result = -1;
		if (layers != null) {
			result = layers.indexOf(this);
		}		
		return result;
	}
	
	public String getLabel() {
		int result = -1;
		if (layers != null) {
			result = layers.indexOf(this);
		}
		result = result + 1;		// make one-based
		return STRINGS[5] + Integer.toString(result);
	}
		
	@Override
	public String toString() {
		if (layerIndex == -1) {
			return STRINGS[8] + getLabel();
		}
		return getLabel() + STRINGS[7] + mode.toString();
	}

	public LayerType getMode() {
		return mode;
	}

	public void setMode(LayerType newMode) {
		mode = newMode;
		initParameterArrays();
		fireChange(STRINGS[9]);
	}

	double computeUpholeTime(int layerIndex, boolean isShot, double velocity) throws Exception {
		double result = 0;
		double elevation;
		boolean isVelocityExceeded = false;
		try {
			if (mode != LayerType.UpholeSurvey) {
				throw new Exception(STRINGS[6]);
			}
			if (upholeModel == null) {
				throw new Exception(STRINGS[1]);
			}
			
			double velocityBase = layers.getSurfaceElevation(layerIndex, isShot);
			double topTime = layers.getTopTime(layerIndex, isShot);
			double baseTime = layers.getBaseTime(layerIndex, isShot);
			double upholeDepth =  upholeModel.getDepth();
			double thicknessStep = 0.5;
			if ((upholeModel.getModelDepth() != upholeDepth) || (upholeModel.getModelDepth() < upholeDepth)) {
				upholeModel.build(thicknessStep, upholeDepth);
			}
			if (upholeModel.hasError()) {
				throw new Exception(STRINGS[11]);
			}
			double topCorrection = upholeModel.computeDepth(topTime, baseTime);
			elevation = getElevation(layerIndex, isShot);
			int totalSamples = (int) (upholeDepth / thicknessStep);
			totalSamples = 10 + totalSamples;
			if (sampleOffsets == null || sampleValues == null) {
				sampleOffsets = new float[totalSamples];
				sampleValues = new float[totalSamples];
				float position = 0.0F;
				for(int index=0;index<totalSamples;index++) {
					sampleOffsets[index] = position;
					position += thicknessStep;
				}
			}
			upholeModel.fillVelocities(topTime,baseTime,velocityBase,sampleOffsets,sampleValues);
			double currentDepth = 0.0;
			float previousVelocity = 0.0F;
			float currentVelocity = 0.0F;
			double layerTime;
			int smp = 0;
			for(smp=0;smp<totalSamples-1;smp++) {
				currentVelocity = sampleValues[smp];
				if (smp <= 0) {
					previousVelocity = currentVelocity;
				}
				else {
					previousVelocity = sampleValues[smp-1];
				}
				if (previousVelocity > velocity) {
					isVelocityExceeded = true;
				}
				currentDepth = currentDepth + thicknessStep;
				if ((velocityBase - currentDepth) >= elevation) {
					if (isVelocityExceeded == false) {
						layerTime = 1000.0 * thicknessStep / previousVelocity * Math.cos(Math.asin(previousVelocity / velocity));
						result = result + layerTime;
					}
				}
				else {
					break;
				}
			}
			if (isVelocityExceeded == true) {
				previousVelocity = sampleValues[0];			
				currentVelocity = sampleValues[smp];
				currentDepth = topCorrection;
				if (previousVelocity <= velocity) {
					layerTime = 1000.0 * currentDepth / previousVelocity * Math.cos(Math.asin(previousVelocity / velocity));
					result = result + layerTime;
				}
			}
			else {
				// compute the partial layer as necessary if the final elevation lies within this layer
				if (smp >= 1) {
					currentDepth = topCorrection - currentDepth;
					previousVelocity = sampleValues[smp-1];
					currentVelocity = sampleValues[smp];
					if ((currentDepth > 0) && (previousVelocity < velocity)) {
						layerTime = 1000.0 * currentDepth / previousVelocity * Math.cos(Math.asin(previousVelocity / velocity));
						result = result + layerTime;
					}
				}
			}
			if (isVelocityExceeded) {
				return -99999;
			}
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			throw ex;
		}
		return result;
	}

	public void setUpholeModel(Guard value) {
		upholeModel = value;		
	}

	public Guard getUpholeModel() {
		return upholeModel;
	}

}
