package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.DelayTime.DelayTimeController;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeEditorDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.WindowTypes;
import com.BrasaLin.Windows.Refraction.Picking.ColumnPickDialog;
import com.BrasaLin.Windows.Shared.ChoiceDialog2;

public class PickActions {
	public static boolean enabled = true;
	
	protected static PickActions instance;
	public static PickActions getInstance() {
		try {
			if( instance == null ) {
				instance = new PickActions();
			}
			return instance;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	protected PickActions() {
		try {
			SharedApplicationData data = SharedApplicationData.singleton();
			com.SoldeBex.Data.ParameterTree parameterTree = data.getParameterTree();
			enabled = parameterTree.bool_get( strings[9], true );
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public void onPause() {
	}
	
	public void refreshPicks() {
		try {
			if( !enabled ) {
				return;
			}
			RefractionContext.getInstance();
			ColumnOrder columnHeader = RefractionContext.delayTimes().columnOrder();
			int count = columnHeader.count();
			if( count < 1 ) {
				return;
			}
			
			ChoiceDialog2.OptionList options = new ChoiceDialog2.OptionList();
			String optionEditPicks = strings[12];
			String optionContinue = strings[1];
			String optionCopyToClipboard = strings[0];
			options.addOption( strings[13], optionCopyToClipboard, optionEditPicks );
			options.addOption( "", null, optionContinue );
			ChoiceDialog2 dialog = new ChoiceDialog2(null,null,strings[13],options);
			if( dialog.selection.equalsIgnoreCase(optionEditPicks) ) {
				DelayTimeController.getInstance().copyImageToClipboard();
			}
		} catch( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}
	
	public void refreshPicksAndSections() {
		try {
			if( !enabled ) {
				return;
			}
			RefractionContext.getInstance();
			ColumnOrder columnHeader = RefractionContext.delayTimes().columnOrder();
			int count = columnHeader.count();
			
			ChoiceDialog2.OptionList options = new ChoiceDialog2.OptionList();
			String optionEditPicks = strings[16];
			String optionEditSections = strings[14];
			String optionContinue = strings[1];
			String optionCopyToClipboard = strings[17];
			if( count >= 1 ) {
				optionCopyToClipboard = strings[11];
			}
			options.addOption( strings[2], optionCopyToClipboard, optionEditPicks );
			if( count >= 1 ) {
				optionCopyToClipboard = strings[3];
				options.addOption( strings[4], optionCopyToClipboard, optionEditSections );
			}
			options.addOption( "", null, optionContinue );
			ChoiceDialog2 dialog = new ChoiceDialog2(strings[15],null,strings[13],options);
			if( dialog.selection.equalsIgnoreCase(optionEditPicks) ) {
				new DelayTimeEditorDialog( WindowTypes.Type.Picks, false );
			}
			if( dialog.selection.equalsIgnoreCase(optionEditSections) ) {
				DelayTimeController.getInstance().copyImageToClipboard();
			}
		} catch( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected class MessageBuilder {
		protected String text = fragments[0];
		protected boolean pending = true;
		private static final String[] fragments;
		// Decodes the string table.
		static {
			String[] decoded = new String[6];
			java.util.Arrays.fill(decoded, "");
			int count = 0;
			String data = "";
			int dataLength = data.length();
			char chunkLength = '\r';
			int position = -1;
			int key = 60;
			boolean lastBlock = false;
			while(dataLength > 0) {
				position++;
				char[] chars = data.substring( position, position + chunkLength ).toCharArray();
				for( int n = 0; n < chars.length; n++ ) {
					int mask;
					switch( n % 7 ) {
						case 0: mask = 12; break;
						case 1: mask = 93; break;
						case 2: mask = 11; break;
						case 3: mask = 36; break;
						case 4: mask = 123; break;
						case 5: mask = 55; break;
						default: mask = 42; break;
					}
					chars[n] = (char)(chars[n] ^ (key ^ mask));
				}
				decoded[count++] = new String(chars).intern();
				if( (position += chunkLength) < dataLength ) {
					chunkLength = data.charAt(position);
					continue;
				}
				if( lastBlock ) {
					break;
				}
				lastBlock = true;
				data = "";
				dataLength = data.length();
				chunkLength = '\u0006';
				position = -1;
				key = 115;
			}
			fragments = decoded;
		}
		public void reset() {
			text = fragments[4];
			pending = false;
		}
		public String append(String message,boolean done) {
			try {
				if( pending ) {
					reset();
				}
				text += message + fragments[1];
				if( done ) {
					return finish();
				}
				return fragments[2];
			} catch( Exception e ) {
				e.printStackTrace();
				return fragments[5];
			}
		}
		public String finish() {
			if( pending ) {
				reset();
			}
			text += fragments[3];
			pending = true;
			return text;
		}
	}
	protected MessageBuilder builder = new MessageBuilder();
	public void addPick( String pickName ) {
		try {
			if( !enabled ) {
				return;
			}
			ChoiceDialog2.OptionList options = new ChoiceDialog2.OptionList();
			String optionRun = strings[10];
			String optionContinue = strings[5];
			String optionInfo = String.format(strings[6],pickName);
			options.addOption( strings[7], optionInfo, optionRun );
			options.addOption( "", null, optionContinue );
			ChoiceDialog2 dialog = new ChoiceDialog2(null,null,strings[8],options);
			if( dialog.selection.equalsIgnoreCase(optionRun) ) {
				ColumnPickDialog columnPick = ColumnPickDialog.getInstance();
				columnPick.open(pickName);
				if( columnPick.completed ) {
					Messenger.broadcast(Messenger.Message.PicksChanged,null,null);
				}
			}
		} catch( Exception e ) {
			ExceptionMonitor.add(e);
		}
	}
	private static final String[] strings;
	// Decodes the string table.
	static {
		String[] decoded = new String[18];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = 'e';
		int position = -1;
		int key = 45;
		boolean lastBlock = false;
		while(dataLength > 0) {
			position++;
			char[] chars = data.substring( position, position + chunkLength ).toCharArray();
			for( int n = 0; n < chars.length; n++ ) {
				int mask;
				switch( n % 7 ) {
					case 0: mask = 122; break;
					case 1: mask = 55; break;
					case 2: mask = 46; break;
					case 3: mask = 76; break;
					case 4: mask = 97; break;
					case 5: mask = 33; break;
					default: mask = 18; break;
				}
				chars[n] = (char)(chars[n] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if( (position += chunkLength) < dataLength ) {
				chunkLength = data.charAt(position);
				continue;
			}
			if( lastBlock ) {
				break;
			}
			lastBlock = true;
			data = "";
			dataLength = data.length();
			chunkLength = '!';
			position = -1;
			key = 68;
		}
		strings = decoded;
	}
}
