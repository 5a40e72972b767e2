/*
 * Builds a menu on the given menu bar whose items open delay time windows, dialogs and wizards,
 * run refraction actions, or compute per-layer values directly on the receiver and shot tables.
 * Every item reports to actionPerformed, which routes by the event's source object. runRefraction
 * feeds each table through refractTable, which appends one result column per layer, fills it row
 * by row from elevation, velocity and time columns, then fills excluded rows with a
 * distance-weighted average of the other rows. runStatics collects a column name and two numbers,
 * then computeStatics sums per-layer times into one new column per table. Member arrays serve as
 * scratch buffers shared by these methods, and the static block builds the label table before any
 * instance exists.
 */
package com.BrasaLin.Windows.ConvertedWave;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.ActionRegistry;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeResidual;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeSegyWriter;
import com.BrasaLin.Action.Refraction.DelayTime.RunParameters;
import com.BrasaLin.Refraction.DelayTime.ColumnOrder;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeEditorDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeOptionsDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel2;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel3;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeSettingsDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeTraceDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeTypeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeValueDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWindow;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionDelayTimeDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.RefractionTraceDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.TraceScanOptionsDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.WindowTypes;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ColumnSelectionPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.CorrectionChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayModePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeLayerModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModelPage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ListChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelNamePage2;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelWizardDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeNameStep;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimePage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimePage2;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeParametersStep;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSelectionPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeSettingsPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeWizardPage;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.RefractorChoicePage;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Shear.ShearPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Registered as the listener of every item it creates, so one actionPerformed serves the whole
 * menu.
 */
public class ConvertedWaveMenu implements ActionListener {
    
    // menu items
    protected JMenu menu;
    
    /**
     * Each item is wired to this listener in createItem and later matched by object identity, not
     * by label text.
     */
    protected JMenuItem dialogItem;
    protected JMenuItem picksItem;
    protected JMenuItem runItem;
    protected JMenuItem calculateItem;
    protected JMenuItem residualItem;
    protected JMenuItem gridItem;
    protected JMenuItem segyItem;
    protected JMenuItem processItem;
    protected JMenuItem viewItem;
    protected JMenuItem delayWindowItem;
    protected JMenuItem delayResultsItem;
    protected JMenuItem delayGridItem;
    protected JMenuItem optionsItem;
    protected JMenuItem settingsItem;
    protected JMenuItem traceItem;
    protected JMenuItem typeItem;
    protected JMenuItem valueItem;
    protected JMenuItem methodItem;
    protected JMenuItem refractionTraceItem;
    protected JMenuItem scanItem;
    protected JMenuItem layerModelItem;
    protected JMenuItem correctionWizardItem;
    protected JMenuItem kindWizardItem;
    protected JMenuItem modelWizardItem;
    protected JMenuItem modelListItem;
    
    
    // other member data
    protected double[] elevations;
    /**
     * Per-layer scratch values for one row, together with elevations; slot 0 holds the surface and
     * slots 1..layerCount the layers, while rayParams and deltaElevations use 0..layerCount-1.
     * They are overwritten for each row and each table.
     */
    protected double[] times;
    protected double[] deltaElevations;
    protected double[] velocities;
    protected double[] rayParams;
    
    /**
     * Column indices found by name in whichever table is being processed; they follow the same
     * slot layout as the value buffers and are replaced on each call.
     */
    protected int[] elevColumns;
    protected int[] timeColumns;
    protected int[] velColumns;
    protected int[] resultColumns;
    
    /**
     * Set by runStatics and read by computeStatics; it stays null until the first statics run.
     */
    protected NameEntryDialog settings;
    /**
     * Created on the first dialogItem click and kept for later openings.
     */
    protected DelayTimeDialog parametersDialog;
    
    
    /**
     * Constructor.
     */
    public ConvertedWaveMenu(JMenuBar menuBar) {
        
        // initialize member data
        menu = new JMenu(strings[6]);
        
        // Twenty slots per buffer bound the layer count: refractTable and computeStatics index up
        // to layerCount, so 20 or more layers throws inside their try blocks and is reported
        // instead of computed.
        elevations = new double[20];
        times = new double[20];
        deltaElevations = new double[20];
        velocities = new double[20];
        rayParams = new double[20];
        
        elevColumns = new int[20];
        timeColumns = new int[20];
        velColumns = new int[20];
        resultColumns = new int[20];
        
        parametersDialog = null;

        // populate the Menu
        try {
            // add the menu to the menu bar
            menuBar.add(menu);
            
            // Items appear in the menu in call order; the menu is already on the bar, so a failure
            // part-way still leaves the items made so far attached.
            dialogItem = createItem(menu, strings[4]);
            picksItem = createItem(menu, strings[9]);
            
            runItem = createItem(menu, strings[14]);
            calculateItem = createItem(menu, strings[3]);
            processItem = createItem(menu, strings[10]);
            // calculateItem, residualItem, gridItem and segyItem share one label entry, and the
            // four wizard and list items below reuse entries of the menu title or earlier items,
            // so actionPerformed must tell them apart by source object rather than by text.
            residualItem = createItem(menu, strings[3]);
            gridItem = createItem(menu, strings[3]);
            segyItem = createItem(menu, strings[3]);
            menu.addSeparator();
    
            viewItem = createItem(menu, strings[0]);
            delayWindowItem = createItem(menu, strings[1]);
            delayResultsItem = createItem(menu, strings[2]);
            delayGridItem = createItem(menu, strings[5]);
            optionsItem = createItem(menu, strings[7]);
            settingsItem = createItem(menu, strings[8]);
            traceItem = createItem(menu, strings[12]);
            typeItem = createItem(menu, strings[13]);
            valueItem = createItem(menu, strings[15]);
            methodItem = createItem(menu, strings[16]);
            refractionTraceItem = createItem(menu, strings[17]);
            scanItem = createItem(menu, strings[18]);
            layerModelItem = createItem(menu, strings[11]);
            correctionWizardItem = createItem(menu, strings[4]);
            kindWizardItem = createItem(menu, strings[9]);
            modelWizardItem = createItem(menu, strings[14]);
            modelListItem = createItem(menu, strings[6]);
        }
        
        // report exceptions
        catch (Exception e) {
	  		// An exception here leaves the remaining item fields null; actionPerformed compares
	  		// sources by identity, so those items simply never match.
	  		ExceptionMonitor.add(e); 
		}
    }
    
    
    /**
     * Creates a menu item, adds it to the menu and registers this listener.
     * @param menu The menu receiving the item.
     * @param label The item text.
     * @return The new item, or null on failure.
     */
    protected JMenuItem createItem(JMenu menu, String label) {
		
        // Any failure is reported and yields null, so the constructor carries on with the next
        // item instead of aborting.
        try {
			// constructor assignment
			JMenuItem result = new JMenuItem(label);
			
			// add to the menu
			menu.add(result);
            // Registering this object makes actionPerformed the single handler for every item.
            result.addActionListener(this);
			
			return result;
		}
        catch (Exception e) {
	  		ExceptionMonitor.add(e);
		}
		
		return null;
	}
	
    
    
    /**
     * Model the existing input and populate the results.
     */
    protected void launchModel() {
        
        // showMessageDialog is modal, so the action only starts once the user dismisses the
        // message.
        try {
            // give some feedback
            JOptionPane.showMessageDialog(null, strings[19], "", JOptionPane.INFORMATION_MESSAGE);
            
            // get the common variables
            RefractionContext rc_instance = RefractionContext.instance();
            ColumnOrder co = RefractionContext.shared().columnOrder();
            
            // construct and run the action
            co.layerCount();
            
            ActionRegistry action = rc_instance.actionRegistry();
            action.clearActions();
            
            RunParameters params = new RunParameters();

            // Upper bound on layers passed to the action through the properties map below; it is
            // independent of the twenty-slot buffers used by refractTable.
            final int maxLayers = 12;

            // we can get everything from a dialog
            params.fromDialog = true;

            params.saveResults = false;
            // results table size
            params.tableSize = 200.0;
            // primary parameters
            params.properties.string_put(strings[1], strings[5]);
            params.properties.int_put(strings[16], maxLayers);
            params.properties.bool_put(strings[2], false);
            params.properties.bool_put(strings[15], false);
            // fix shots from blanking table
            params.fixShotsFromBlanking = false;
            // reverse normal delay
            params.reverseNormalDelay = false;
            // Normal delay tolerance
            params.normalDelayTolerance = 100.0;
            // ray parameter tolerance
            params.rayParameterTolerance = true;
            // Normal delay algorithm is alternate
            params.alternateNormalDelay = false;
            // Use heuristic XY calculation
            params.properties.bool_put(strings[17], false);
            // run is called inside the try, so if it throws, updateInterface is skipped and the
            // exception is reported.
            action.run(params);
            
            // update UI
            rc_instance.updateInterface();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
     * Compute the ray parameters for the Table.
     */
    protected void refractTable(Table_Abstract table) {
        
        
        // All lookups, appends and reads share one try; any exception stops the table part-way and
        // is reported, leaving columns appended so far in place.
        try {
            // get the common variables
            RefractionContext rc_instance = RefractionContext.instance();
            ColumnOrder co = RefractionContext.shared().columnOrder();
            
            // find the appropriate science columns
            int layerCount = co.layerCount();
            
            // Slot 0 takes the surface elevation and velocity; slots 1..layerCount take each
            // layer's elevation, velocity and time column, so timeColumns[0] is never set or read
            // here.
            velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
            elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
            
            for (int indexLayer = 1; indexLayer <= layerCount; indexLayer++) {
                
                velColumns[indexLayer] = table.column_indexOfColumn(Pecos.getColNameVel(indexLayer));
                elevColumns[indexLayer] = table.column_indexOfColumn(Pecos.getColNameElev(indexLayer));
                timeColumns[indexLayer] = table.column_indexOfColumn(Pecos.getConvWave_DT(indexLayer));
            }
            
            // add new columns
            for (int indexLayer = 0; indexLayer < layerCount; indexLayer++) {
                
                // The index returned by column_append is kept for all writes below; each new
                // column is also registered under the table's name.
                resultColumns[indexLayer] = table.column_append(Pecos.getConvWave_Vel(indexLayer), DataType.Double);
                rc_instance.columnManager().registerColumn(table.name(), Pecos.getConvWave_Vel(indexLayer), DataType.Double);
            }
            
            // The exclusion flag and the x and y positions are found by name; flagged rows are
            // skipped in the first pass and filled in the second.
            int excludeIndex = table.column_indexOfColumn(strings[8]);
            int xIndex = table.column_indexOfColumn(strings[12]);
            int yIndex = table.column_indexOfColumn(strings[7]);
            
            // iterate through the Table, calculating for pertinent rows
            for (int indexRow = 0; indexRow < table.row_count(); indexRow++) {
                
                // skip rows that are excluded
                if (table.getBool(indexRow, excludeIndex)) {
                    continue;
                }
                
                // extract the vital data
                elevations[0] = table.getDouble(indexRow, elevColumns[0]);
                velocities[0] = table.getDouble(indexRow, velColumns[0]);
                
                for (int indexLayer = 1; indexLayer <= layerCount; indexLayer++) {
                    
                    elevations[indexLayer] = table.getDouble(indexRow, elevColumns[indexLayer]);
                    // Times are scaled by 0.001 before use, so a stored 250 enters the model as
                    // 0.25.
                    times[indexLayer] = 0.001 * table.getDouble(indexRow, timeColumns[indexLayer]);
                    velocities[indexLayer] = table.getDouble(indexRow, velColumns[indexLayer]);
                    // deltaElevations[i-1] is the drop from surface i-1 to surface i; elevations
                    // 100, 90 and 75 give drops of 10 and 15.
                    deltaElevations[indexLayer - 1] = elevations[indexLayer - 1] - elevations[indexLayer];
                }
                
                // model the delay times
                for (int indexLayer = 0; indexLayer < layerCount; indexLayer++) {
                    
                    // Layer i uses the velocity of the surface below it, velocities[i+1], and the
                    // ray parameters of layers 0..i-1 computed earlier in this same row, so the
                    // layer loop must run upward.
                    double velocitySub = velocities[indexLayer + 1];
                    double velocity2 = velocitySub * velocitySub;
                    
                    double modelTime = 0;
                    
                    // The sum removes the time already accounted for by the layers above; for
                    // layer 0 it is empty and modelTime stays 0. Each term is
                    // drop*sqrt(v²-p²)/(v*p), which stays real only while p is below v; otherwise
                    // sqrt yields NaN.
                    for (int indexTime = 0; indexTime <= indexLayer - 1; indexTime++) {
                        
                        double rp2 = rayParams[indexTime] * rayParams[indexTime];
                        double partTime = deltaElevations[indexTime] * Math.sqrt(velocity2 - rp2)
                            / (velocitySub * rayParams[indexTime]);
                        
                        modelTime += partTime;
                    }
                    
                    double activeTime = times[indexLayer + 1] - modelTime;
                    // The remaining time is held at 0.001 or more so the result stays positive
                    // even when modelled time reaches the measured time. For layer 0 with drop 10,
                    // velocity 1000 and time 0.02 the root is sqrt(100 + 400) = 22.36, so the
                    // stored value is 10*1000/22.36 ≈ 447.2.
                    activeTime = Math.max(0.001, activeTime);
                    
                    // save the result
                    rayParams[indexLayer] = deltaElevations[indexLayer] * velocitySub / 
                        Math.sqrt(
                            deltaElevations[indexLayer] * deltaElevations[indexLayer] 
                            + velocitySub * velocitySub * activeTime * activeTime);
                }
                
                // transfer the final results
                for (int indexLayer = 0; indexLayer < layerCount; indexLayer++) {
                    
                    // rayParams persists between rows, but every slot written here was recomputed
                    // for this row first.
                    table.putDouble(indexRow, resultColumns[indexLayer], rayParams[indexLayer]);
                }
            }
            
            // apply a nearest neighbors average
            for (int indexRow = 0; indexRow < table.row_count(); indexRow++) {
                
                // only excluded rows are filled from their neighbors
                if (!table.getBool(indexRow, excludeIndex)) {
                    continue;
                }
                
                // the position
                double xPos = table.getDouble(indexRow, xIndex);
                // Weights fall off with squared distance as 100/(100+d²): a row at the same
                // position weighs 1, one 10 units away weighs 0.5, one 30 units away 0.1.
                double yPos = table.getDouble(indexRow, yIndex);
                
                for (int indexLayer = 0; indexLayer < layerCount; indexLayer++) {
                    
                    // average builder
                    double average = 0;
                    // Starting the weight sum at 1e-20 avoids dividing by zero; if no row is
                    // eligible the sum stays at that value and the average written is 0.
                    double weights = 1e-20;
                    
                    // Only non-excluded rows are read and only excluded rows are written, so a
                    // filled row never feeds another and row order does not change the result.
                    // This scan runs once per excluded row and layer.
                    for (int averageIndex = 0; averageIndex < table.row_count(); averageIndex++) {
                        
                        // only average rows that were not excluded
                        if (table.getBool(averageIndex, excludeIndex)) {
                            continue;
                        }
                        
                        // add to the average
                        double dx = xPos - table.getDouble(averageIndex, xIndex);
                        double dy = yPos - table.getDouble(averageIndex, yIndex);
                        double value = table.getDouble(averageIndex, resultColumns[indexLayer]);
                        double weight = 100 / (100 + dx * dx + dy * dy);
                        
                        average += value * weight;
                        weights += weight;
                    }
                    
                    // reset the value
                    average = average / weights;
                    table.putDouble(indexRow,resultColumns[indexLayer], average);
                }
            }
            
            // refresh the new columns
            for (int indexLayer = 0; indexLayer < layerCount; indexLayer++) {
                
                // Refreshing comes after both passes, so views see the averaged values as well.
                rc_instance.columnManager().refreshColumn(table, Pecos.getConvWave_Vel(indexLayer));
            }
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
	 * Compute the ray parameters for the receiver and shot Tables.
	 */
	protected void runRefraction() {
		
		// Both tables go through refractTable, which catches its own exceptions, so a failure on
		// the receiver table does not prevent the shot table from being processed.
		try {
			// give some feedback
			JOptionPane.showMessageDialog(null, strings[13], "", JOptionPane.INFORMATION_MESSAGE);
			
			// get the common variables
			RefractionContext rc_instance = RefractionContext.instance();
			ColumnOrder co = RefractionContext.shared().columnOrder();
						
			co.layerCount();
			
			// refract the Tables
			refractTable(rc_instance.receiverTable());
			refractTable(rc_instance.shotTable());
		}
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
	}
    
    
    protected void reset() {
        
    }
    
    
    /**
     * Compute the static shifts for the Table.
     */
    protected void computeStatics(Table_Abstract table) {
        
        // settings must already hold the dialog assigned by runStatics; a null here throws inside
        // the try and is reported.
        try {
            // get the common variables
            RefractionContext rc_instance = RefractionContext.instance();
            // The entered name becomes the new column; the span is used as a divisor and the
            // offset is compared against the deepest elevation in the final step.
            String staticColumn = settings.getEnteredName();
            double staticStartX = settings.getSpan();
            double staticDiffX = settings.getOffset();
            ColumnOrder co = RefractionContext.shared().columnOrder();
            
            // find the appropriate science columns
            int layerCount = co.layerCount();
            
            // Column lookups mirror refractTable, so the same slot layout applies: 0 for the
            // surface, 1..layerCount below it.
            velColumns[0] = table.column_indexOfColumn(Pecos.getColNameVel(0));
            elevColumns[0] = table.column_indexOfColumn(Pecos.getColNameElev(0));
            
            for (int indexLayer = 1; indexLayer <= layerCount; indexLayer++) {
                
                velColumns[indexLayer] = table.column_indexOfColumn(Pecos.getColNameVel(indexLayer));
                elevColumns[indexLayer] = table.column_indexOfColumn(Pecos.getColNameElev(indexLayer));
                timeColumns[indexLayer] = table.column_indexOfColumn(Pecos.getConvWave_DT(indexLayer));
            }
            
            // add new columns
            for (int indexLayer = 0; indexLayer < layerCount; indexLayer++) {
                
                resultColumns[indexLayer] = table.column_append(Pecos.getConvWave_Vel(indexLayer), DataType.Double);
            }
            // The static column is appended after the per-layer columns, and its values are
            // written before it is registered.
            int newStatic = table.column_append(staticColumn, DataType.Double);
            
            // iterate through the Table, calculating for pertinent rows
            for (int indexRow = 0; indexRow < table.row_count(); indexRow++) {
                
                // Every row is processed here; unlike refractTable there is no exclusion check.
                double time = 0;
                
                // time up the layers
                for (int indexLayer = 0; indexLayer < layerCount; indexLayer++) {
                    
                    // Each layer adds 1000*(upper - lower elevation)/velocity, reading slots i and
                    // i+1; elevations 100 and 90 with a velocity of 500 add 20.
                    double time1 = table.getDouble(indexRow, elevColumns[indexLayer]);
                    double time2 = table.getDouble(indexRow, elevColumns[indexLayer + 1]);
                    double refVelocity = table.getDouble(indexRow, resultColumns[indexLayer]);
                    
                    double partTime = 1000 * (time1 - time2) / refVelocity;
                    time += partTime;
                }
                
                // time on substitute velocity layer
                double time1 = table.getDouble(indexRow, elevColumns[layerCount]);
                // The offset minus the deepest elevation is divided by the span, then the layer
                // sum is subtracted: offset 50, deepest elevation 90 and span 2000 give -20, and
                // with the 20 above the row stores -40.
                double partTime = 1000 * (staticDiffX - time1) / staticStartX;
                time = partTime - time;
                
                table.putDouble(indexRow, newStatic, time);
            }
            
            // register the new column
            rc_instance.columnManager().registerColumn(table.name(), staticColumn, DataType.Double);
            
            // refresh the view
            rc_instance.columnManager().refreshColumn(table, staticColumn);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
	 * Calculates static shifts for the selected project.
	 */
	protected void runStatics() {
		
		// The dialog goes into the field so computeStatics can read its values; when confirmed is
		// false nothing is computed and no columns are added.
		try {
            // collect some instructions
            settings = new NameEntryDialog();
            
            if (!settings.confirmed) {
                return;
            }
            
            // perform calculations
		    RefractionContext rc_instance = RefractionContext.instance();

            // Receiver then shot table, each getting its own columns under the same entered name;
            // views are refreshed only after both.
            computeStatics(rc_instance.receiverTable());
            computeStatics(rc_instance.shotTable());
            
            // refresh the views
            rc_instance.refreshViews();
		}
        
        // report exceptions
        catch(Exception e) {
            ExceptionMonitor.add(e);
        }
	}
    
    
    /**
     * Handle all of the actions associated with this menu.
     * @param event The user-activated action.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        
        // report exceptions
        try {
            // get shared objects
            IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();
            
            // route actions
            if (event.getSource() == viewItem) {
                
                // Sources are tested in a fixed order and the first match wins; an event from any
                // other source does nothing.
                componentManager.showComponent(ShearPanel.class.getName(), strings[18], strings[11], true);
            }
            else if (event.getSource() == processItem) {
                
                runStatics();
            }
            else if (event.getSource() == calculateItem) {
                
                runRefraction();
            }
            else if (event.getSource() == runItem) {
                
                launchModel();
            }
            else if (event.getSource() == residualItem) {
                
                // Each click hands a newly constructed action object to the context.
                RefractionContext.instance().runAction(new DelayTimeResidual());
            }
            else if (event.getSource() == gridItem) {
                
                RefractionContext.instance().runAction(new DelayTimeGridBuilder());
            }
            else if (event.getSource() == segyItem) {
                
                RefractionContext.instance().runAction(new DelayTimeSegyWriter());
            }
            else if (event.getSource() == picksItem) {
                
                new DelayTimeEditorDialog(WindowTypes.TableKind.Picks, true);
            }
            else if (event.getSource() == delayWindowItem) {
                
                componentManager.showComponent(DelayTimeWindow.class.getName(), strings[1], strings[11], true);
            }
            else if (event.getSource() == delayResultsItem) {
                
                componentManager.showComponent(DelayTimePanel2.class.getName(), strings[2], strings[11], true);
            }
            else if (event.getSource() == delayGridItem) {
                
                componentManager.showComponent(DelayTimePanel3.class.getName(), strings[5], strings[11], true);
            }
            else if (event.getSource() == optionsItem) {
                
                new DelayTimeOptionsDialog().display();
            }
            else if (event.getSource() == settingsItem) {
                
                new DelayTimeSettingsDialog();
            }
            else if (event.getSource() == traceItem) {
                
                new DelayTimeTraceDialog();
            }
            else if (event.getSource() == typeItem) {
                
                new DelayTimeTypeDialog().showDialog();
            }
            else if (event.getSource() == valueItem) {
                
                new DelayTimeValueDialog().showDialog();
            }
            else if (event.getSource() == methodItem) {
                
                new RefractionDelayTimeDialog(false, false, false).open();
            }
            else if (event.getSource() == refractionTraceItem) {
                
                new RefractionTraceDialog();
            }
            else if (event.getSource() == scanItem) {
                
                new TraceScanOptionsDialog();
            }
            else if (event.getSource() == layerModelItem) {
                
                new ModelWizardDialog().showDialog();
            }
            else if (event.getSource() == correctionWizardItem) {
                
                runCorrectionWizard();
            }
            else if (event.getSource() == kindWizardItem) {
                
                runKindWizard();
            }
            else if (event.getSource() == modelWizardItem) {
                
                runModelWizard();
            }
            else if (event.getSource() == modelListItem) {
                
                new ListChooserDialog(SharedApplicationData.singleton().appFrame(), strings[6]);
            }
            else if (event.getSource() == dialogItem) {
                
                // load the dialog box as necessary
                if (parametersDialog == null) {
                    
                    // Built once and kept in the field, so later clicks reopen the same dialog
                    // object.
                    parametersDialog = new DelayTimeDialog(false);
                }
                
                // show the dialog box
                parametersDialog.showDialog();
            }
        }
        
        // report exceptions
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
     * The delay time correction wizard: its pages fill the context's delay time settings,
     * which the delay time context then applies. Each page's card is named by its place.
     */
    protected void runCorrectionWizard() {
        
        try {
            // The local settings shadows the NameEntryDialog field, so this wizard never touches
            // the statics input. polygonSource is set before the pages are built, so every page
            // receives it.
            DelayTimeSettings settings = RefractionContext.getInstance().getOptions();
            settings.polygonSource = RefractionContext.getInstance();
            ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
            // Card names come from the list size before each add, giving 0 to 4 in page order;
            // inserting a page renumbers every later one.
            pages.add(new WizardDialog.WizardPage(new ColumnSelectionPage(settings), strings[4], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new CorrectionChoicePage(settings), strings[4], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimeSelectionPage(settings), strings[4], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimePage(settings), strings[4], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimeWizardPage(settings), strings[4], Integer.toString(pages.size())));
            WizardDialog wizard = new WizardDialog(pages, strings[4], 800, 700);
            wizard.display();
            // A DelayTimeContext is only created when the wizard reports finished and not
            // cancelled; otherwise the wizard ends with no context created.
            if (wizard.finished && !wizard.cancelled) new DelayTimeContext(settings);
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
     * The delay time set wizard: its pages fill one delay time kind.
     */
    protected void runKindWizard() {
        
        try {
            // Each run builds a fresh kind shared by all five pages, which are numbered 0 to 4 by
            // the same list-size scheme.
            DelayTimeKind kind = new DelayTimeKind();
            ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
            pages.add(new WizardDialog.WizardPage(new DelayTimeNameStep(kind), strings[9], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimePage2(kind), strings[9], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimeSettingsPage(kind), strings[9], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimeParametersStep(kind), strings[9], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new RefractorChoicePage(kind), strings[9], Integer.toString(pages.size())));
            new WizardDialog(pages, strings[9], 800, 700).display();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
     * The delay time model wizard: its pages fill one delay time model.
     */
    protected void runModelWizard() {
        
        try {
            // Each run builds a fresh model shared by all four pages, numbered 0 to 3.
            DelayTimeModel model = new DelayTimeModel();
            ArrayList<WizardDialog.WizardPage> pages = new ArrayList<WizardDialog.WizardPage>();
            pages.add(new WizardDialog.WizardPage(new ModelNamePage2(model), strings[14], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayModePage(model), strings[14], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimeModelPage(model), strings[14], Integer.toString(pages.size())));
            pages.add(new WizardDialog.WizardPage(new DelayTimeLayerModelPage(model), strings[14], Integer.toString(pages.size())));
            new WizardDialog(pages, strings[14], 800, 700).display();
        }
        catch (Exception e) {
            ExceptionMonitor.add(e);
        }
    }
    
    
    /**
     * The array is static, so every menu instance shares it; the static block sets it to a
     * five-element array whose slots start null.
     */
    public static void setTables(RefractionContext[] tables) {
        ConvertedWaveMenu.tables = tables;
    }
    public static RefractionContext[] getTables() {
        return tables;
    }
    
    /**
     * Filled once by the static block and indexed 0..19 for menu labels, messages, column names
     * and property keys.
     */
    static private final String[] strings;
    static private RefractionContext tables[];
    // decodes the menu strings from two packed data blocks
    static {
        // Every slot is pre-filled so any slot the loop does not assign is still non-null.
        String[] s = new String[20];
        java.util.Arrays.fill(s, "");
        int it = 0;
        String ss = "";
        // Runs during class initialisation, before any constructor, so the shared table array is
        // set before any instance exists.
        setTables(new RefractionContext[5]);
        int sl = ss.length();
        // key is the length of the next chunk, dex the index just before it, and seed the XOR base
        // for the current block.
        char key = 22;
        int dex = -1;
        int seed = 74;
        boolean secondBlock = false;
        // Each pass cuts one chunk of key characters, decodes it into the next slot, and reads the
        // following character as the next chunk's length; with a starting key of 22 the first
        // chunk is characters 0 to 21 and the next length is the character at 22.
        while (sl > 0) {
            dex++;
            String str = ss.substring(dex, dex + key);
            char[] c = str.toCharArray();
            for (int x = 0, n = c.length; x < n; x++) {
                int mask;
                // Each character is XORed with seed^mask, the mask cycling through seven constants
                // by position in the chunk, so positions 0, 7 and 14 share a mask.
                switch (x % 7) {
                case 0: mask = 123; break;
                case 1: mask = 43; break;
                case 2: mask = 81; break;
                case 3: mask = 125; break;
                case 4: mask = 47; break;
                case 5: mask = 105; break;
                default: mask = 6; break;
                }
                c[x] = (char) (c[x] ^ (seed ^ mask));
            }
            // Interned, so equal labels share one String instance.
            String y = new String(c).intern();
            s[it++] = y;
            // dex now points at the length character; the next pass's dex++ steps past it to the
            // start of the chunk.
            if ((dex += key) < sl) {
                key = ss.charAt(dex);
                continue;
            }
            // When the first block runs out, decoding switches once to the second block with its
            // own first length and seed; running out of the second block ends the loop.
            if (secondBlock) {
                break;
            }
            ss = "";
            sl = ss.length();
            key = 6;
            dex = -1;
            seed = 88;
            secondBlock = true;
        }
        // Assigned once after decoding, as the final field requires.
        strings = s;
    }
}
