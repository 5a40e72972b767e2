/*
 * Builds and runs a Swing wizard that gathers echo-test settings, then counts echoes on a shot
 * table and a rec table and reports the counts in a dialog. Both constructors call init, which
 * creates one EchoSession and passes it, with the EchoTableSource, to every page. runWizard must
 * follow construction. Once the dialog finishes, it reads the session back, picks tables by index,
 * runs EchoCalculator on the shot table and then the rec table, and shows error messages or an
 * eight-line summary. Exceptions are logged to ExceptionMonitor rather than thrown to callers.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.CounterFields;
import com.BrasaLin.Echos.EchoCalculator;
import com.BrasaLin.Echos.EchosBridge;
import com.BrasaLin.Echos.EchosConfig;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchoTestWizard {
	WizardDialog wizard;
	SurveyPage shotTest;
	SurveyPage recTest;
	LoginPage setupPage;
	ChoicePage tablePage;
	ComboSelectWidget progressPage;
	ArrayList<WizardDialog.WizardPage> pages;
	/**
	 * The same instance goes to every page; after the dialog, runWizard reads notes, subtitle,
	 * title, lastIndex and survey from it.
	 */
	EchoSession settings;
	EchoTableSource tableSource;
	/**
	 * Inserted into the second line of both the shot and the rec halves of the summary.
	 */
	String label;

	/**
	 * Single-table mode: tableNames seeds settings.notes and no progress page is added.
	 */
	public EchoTestWizard(String positionLabel,String tableNames,String date,String profile,int profileIndex,EchoTableSource tableSource) {
		try {
			label=positionLabel;
			init(false,tableNames, date, profile, profileIndex, tableSource);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * Multiple-select mode: notes start empty and the ComboSelectWidget page is placed first.
	 */
	public EchoTestWizard(String positionLabel,String date,String profile,int profileIndex,EchoTableSource tableSource) {
		try {
			label=positionLabel;
			init(true,"",date, profile, profileIndex, tableSource);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * The inner catch only rethrows and the outer one logs, so no exception from here reaches the
	 * constructors.
	 */
	void init(boolean multipleSelect,String tableNames,String date,String profile,int profileIndex,EchoTableSource tableSource) {
		try {
			try {
				this.tableSource=tableSource;
				settings=new EchoSession();
				settings.notes=tableNames;
				settings.subtitle=date;
				settings.title=profile;
				settings.lastIndex=profileIndex;
				settings.currentQuestion=EchosConfig.createPrimaryConfig();
				settings.nextQuestion=EchosConfig.createSecondaryConfig();
				setupPage = new LoginPage(settings);
				tablePage = new ChoicePage(settings);
				shotTest = new SurveyPage(false, STRINGS[11], STRINGS[12], settings, tableSource, false);
				recTest = new SurveyPage(false, STRINGS[19], STRINGS[23], settings, tableSource, false);
				progressPage = new ComboSelectWidget(settings, tableSource);

				pages = new ArrayList<WizardDialog.WizardPage>();

				if (multipleSelect) {
					pages.add(new WizardDialog.WizardPage(progressPage, STRINGS[5], STRINGS[1]));
				}
			} catch (Exception initError) {
				throw initError;
			}

			// Page order is fixed: the optional progress page, then setup, table choice, shot
			// survey and rec survey.
			pages.add(new WizardDialog.WizardPage(setupPage, STRINGS[6], STRINGS[14]));
			pages.add(new WizardDialog.WizardPage(tablePage, STRINGS[16], STRINGS[10]));
			pages.add(new WizardDialog.WizardPage(shotTest, STRINGS[26], STRINGS[21]));
			pages.add(new WizardDialog.WizardPage(recTest, STRINGS[22], STRINGS[20]));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public boolean runWizard() {
		String[] stringTable=EchoSession.getStringTable();
		try {
			wizard = new WizardDialog(pages,STRINGS[13],800, 700);
			wizard.display();

			// A dialog that was not finished makes runWizard return false without counting
			// anything.
			if (wizard.finished) {
				String label = this.label;
				CounterFields A1 = null;
				CounterFields A2 = null;
				EchosConfig shotConfig = this.shotTest.getAnswerList();
				EchosConfig recConfig = this.recTest.getAnswerList();
				boolean shotFailed = false;
				boolean recFailed = false;
				Exception shotException = null;
				Exception recException = null;
				Table_Abstract T1 = this.tableSource.getShotTable();
				Table_Abstract T2 = this.tableSource.getRecTable();
				// The name now held in settings.notes picks one index, and that index selects both
				// stored tables, which are paired with the current shot and rec tables.
				int index = this.tableSource.findIndex(this.settings.notes);

				Table_Abstract indexedShotTable = this.tableSource.getShotTableAt(index);
				Table_Abstract indexedRecTable = this.tableSource.getRecTableAt(index);

				if (this.settings.survey != null) {
					// The target line text comes from the session's lastIndex applied to its
					// survey.
					String target = EchosBridge.findLineText(this.settings.lastIndex, this.settings.survey);

					try {
						A1 = EchoCalculator.countEchoes(T1, indexedShotTable, shotConfig, this.settings.subtitle, target, this.settings.title);
					} catch (Exception shotError) {
						shotFailed = true;
						shotException = shotError;
						ExceptionMonitor.add(shotError);
					}

					try {
						// The rec count runs only after a successful shot count, so at most one
						// failure flag is true and at most one error dialog appears.
						if (!shotFailed) {
							A2 = EchoCalculator.countEchoes(T2, indexedRecTable, recConfig, this.settings.subtitle, target, this.settings.title);
						}
					} catch (Exception recError) {
						recFailed = true;
						recException = recError;
						ExceptionMonitor.add(recError);
					}

					if (shotFailed || recFailed) {
						if (shotFailed) {
							StringBuilder shotMessage = new StringBuilder();
							shotMessage.append(STRINGS[18]);
							shotMessage.append(shotException.getMessage());
							JOptionPane.showMessageDialog(null, shotMessage.toString());
							// Whether or not the string table is null, a shot failure ends in
							// true, either here or at the final return.
							if (stringTable==null) return true;
						}

						if (recFailed) {
							StringBuilder recMessage = new StringBuilder();
							recMessage.append(STRINGS[24]);
							recMessage.append(recException.getMessage());
							JOptionPane.showMessageDialog(null, recMessage.toString());
							return true;
						}
					} else {
						// Both results are set here because neither count failed; each line pairs
						// a caption with the first to fourth values of the shot result, then of
						// the rec result.
						StringBuilder summary = new StringBuilder();
						summary.append(STRINGS[0]);
						summary.append(STRINGS[27] + Integer.toString(A1.firstValue) + "\n");
						summary.append(STRINGS[2] + label + STRINGS[15] + Integer.toString(A1.secondValue) + "\n");
						summary.append(STRINGS[28] + Integer.toString(A1.thirdValue) + "\n");
						summary.append(STRINGS[7] + Integer.toString(A1.fourthValue) + "\n");
						summary.append(STRINGS[4] + Integer.toString(A2.firstValue) + "\n");
						summary.append(STRINGS[3] + label + STRINGS[25] + Integer.toString(A2.secondValue) + "\n");
						summary.append(STRINGS[17] + Integer.toString(A2.thirdValue) + "\n");
						summary.append(STRINGS[8] + Integer.toString(A2.fourthValue) + "\n");
						JOptionPane.showMessageDialog(null, summary.toString());
						if (stringTable==null) return true;
					}
				} else {
					// Caught below and logged, so a missing survey gives false.
					throw new Exception(STRINGS[9]);
				}

				// A finished wizard returns true even when a count failed.
				return true;
			}

			return false;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return false;
		}
	}
/**
 * Captions and messages indexed 0 to 28 by the code above, filled once by the static block.
 */
private static final String[] STRINGS;
// Decodes the encoded string table used by this class
static {
// Every slot starts as an empty string, so an index the loop never writes still holds a non-null
// value.
String[] decoded=new String[29];
java.util.Arrays.fill(decoded, "");
int count=0;
String data="";
int dataLength=data.length();
char chunkLength=24;
int pos=-1;
outer:
while(dataLength > 0) {
int key=9;
pos+=1;
// The first chunk is 24 characters long; each later chunk's length is read from the character just
// before it, which pos steps past first.
String chunk=data.substring(pos,pos+chunkLength);
int stage=-1;
while(true) {
char[] chars=chunk.toCharArray();
for(int n=0;n<chars.length;++n) {
// Each character is XORed with the current key and with a mask that repeats every seven positions.
chars[n]=(char)(chars[n]^key^((n%7)==0?26:(((n%7)==1)?82:(((n%7)==2)?21:(((n%7)==3)?63:(((n%7)==4)?34:(((n%7)==5)?92:76)))))));
}
String text=new String(chars).intern();
// Stage -1, using key 9, stores each chunk and moves on to the next one; stage 0, using key 82,
// keeps reading chunks in the inner loop until the data runs out, which ends the outer loop.
switch(stage) {
case 0:
decoded[count++]=text;
if ((pos+=chunkLength)<dataLength) {
chunkLength=data.charAt(pos);
break;
}
break outer;
default:
decoded[count++]=text;
if ((pos+=chunkLength)<dataLength) {
chunkLength=data.charAt(pos);
continue outer;
}
data="";
dataLength=data.length();
chunkLength=21;
pos=-1;
break;
}
key=82;
pos+=1;
chunk=data.substring(pos,pos+chunkLength);
stage=0;
}
}
// The array is assigned only after the loop finishes, so STRINGS is never seen partly filled.
STRINGS = decoded;
}
}
