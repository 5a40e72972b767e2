/*
 * Builds a panel that renders one chart image per shot and writes each image to a folder under the
 * project's exports directory. The constructor lays out a directory field, width and height
 * fields, a status label, a run button and a progress bar. The public structural fields are set
 * from outside and must be assigned before addListeners or an export runs, because they are used
 * without null checks. Change events from the grouping and plane widgets call
 * updateRunButtonState, which allows a run only for the shot plane with no grouping. Pressing the
 * button runs exportShotImages on the calling thread.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Refraction.Picking.PickPlaneEnum;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ChartLayer;
import com.BrasaLin.Windows.Java2D.HorizontalAxisPainter;
import com.BrasaLin.Windows.Java2D.ValueWidget;
import com.BrasaLin.Windows.Java2D.VerticalAxisPainter;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleSortMode;
import com.BrasaLin.Windows.Java2D.Ensemble.ScaledChart;
import com.BrasaLin.Windows.Java2D.Paintables.PrimaryMarker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

public class ShotImageExportWidget extends LinearLayoutWidget implements ActionListener, GenericObjectListener.Listener{
    
    /// Constructor ///
    
    public ShotImageExportWidget(){
        // Stacks children top to bottom. Every step below sits in one try block, so a failure part
        // way leaves the remaining rows out and only reports the exception.
        super(Direction.Vertical, 0, null);

        int fontPixelSize = 12;
        
        try{
            
            //--- Top Stuff ---//
            
            createGapLabel(fontPixelSize);

            // UI text comes from the static strings table by index. The index, not the variable
            // name, picks the text.
            String messageStr = strings[14];//NOI18N

            addComponent(new JLabel(messageStr),0);
            
            createGapLabel(fontPixelSize);
            
            // The grid's row indices 0, 1 and 2 fix the order of the directory, width and height
            // rows.
            GridLayoutWidget grid = createGridLayoutWidget(0,0);
            
            String directoryStr = strings[3];//NOI18N

            grid.addSimple(0, new JLabel(directoryStr), directoryField);
            
            String widthStr = strings[10];//NOI18N

            grid.addSimple(1, new JLabel(widthStr), widthField);
            
            String heightStr = strings[4];//NOI18N

            grid.addSimple(2, new JLabel(heightStr), heightField);
            
            //------------------//

            createGapLabel(fontPixelSize);
            
            //--- Status ---//
            
            addComponent(statusLabel, 0);
            
            createGapLabel(fontPixelSize);
            
            String runStr = strings[13];//NOI18N

            // The panel itself is the button's listener, so clicks reach actionPerformed.
            runButton = createButton(runStr, this, 0);
            
            addComponent(progressBar, 0);
            
            //----------------//
            
            addStretch(10);
            
            // Runs last so the -2 size change reaches every component added above.
            Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
            
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }
    
    /// Members ///
    
    protected JLabel statusLabel = new JLabel(" ");//NOI18N
    
    protected JButton runButton;
    
    /**
     * These initializers can index strings because the static block fills it when the class loads,
     * before any instance exists.
     */
    protected JTextField directoryField = new JTextField(strings[9]);//NOI18N
    protected JTextField widthField =  new JTextField(strings[5]);//NOI18N
    protected JTextField heightField = new JTextField(strings[11]);//NOI18N
    
    protected JProgressBar progressBar = new JProgressBar();
    
    /// Structural Members ///
    
    public ValueWidget xAxis;
    public ValueWidget yAxis;
    
    /**
     * Processes each loaded shot ensemble during export and returns the ensemble that gets
     * plotted.
     */
    public EnsembleWorker_Sequence worker;
    
    public PickingColorWidget resultProcessor;
    
    public EnsembleOptionsWidget tracePainter;
    
    public PointSymbolScrollPane ensembleSummarizer;
    
    public PickingWidget2 headerPainter;
    
    public PickGroupingWidget pickPlaneSource;    
    
    public PickSortWidget traceHeaderSettings;
    
    public PickPlaneCombo pickingWidget;
    
    /// Methods ///
    
    public void updateRunButtonState(){
        // Disables the button first, so each early return leaves it disabled. Only the final
        // branch, reached when both checks pass, enables it.
        try {
            statusLabel.setText(" ");//NOI18N

            runButton.setEnabled(false);

            // Red text with the message at index 0 marks a selected plane other than Shot.
            if(pickingWidget.getSelectedPlane()!=PickPlaneEnum.Shot){
                statusLabel.setForeground(Color.RED);
                String cannotStr = strings[0];//NOI18N

                statusLabel.setText(cannotStr);
                return;
            }

            // A second blocking case: any grouping on the pick plane source disables the run, with
            // the message at index 8.
            if(!pickPlaneSource.isNoGrouping()){
                statusLabel.setForeground(Color.RED);
                String pickSourceStr = strings[8];//NOI18N

                statusLabel.setText(pickSourceStr);
                return;
            }

            statusLabel.setForeground(Color.BLUE);
            String noSelectionStr = strings[7];//NOI18N

            statusLabel.setText(noSelectionStr);

            runButton.setEnabled(true);
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }
    
    /**
     * Needs pickPlaneSource and pickingWidget already assigned. Calling it twice would register
     * this panel twice on each source.
     */
    public void addListeners(){
        try {
            pickPlaneSource.getChangeListener().addListener(this);

            pickingWidget.getListeners().addListener(this);
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }
    
    /**
     * Ignores sender and payload, so any change from either source re-checks the button state.
     */
    public void handleGenericObjectListener(Object sender, Object payload){
        try {
            updateRunButtonState();
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }
    
    public void exportShotImages(){
        try {
            String directoryStr = directoryField.getText();

            RefractionContext ref = RefractionContext.getInstance();

            String folderStr = ref.projectPath();
            String exportsStr = strings[15];//NOI18N

            // Makes sure the exports folder exists under the project path, then the named
            // subfolder inside it.
            String exportsFolder = Tools_FileSystem.confirmSubDirectoryExists(folderStr, exportsStr);

            String exportFolder = Tools_FileSystem.confirmSubDirectoryExists(exportsFolder, directoryStr);

            // Deletes the subfolder and creates it again, so files left by an earlier export of
            // the same name do not remain.
            Tools_FileSystem.deletePathIfExists(exportFolder);

            exportFolder = Tools_FileSystem.confirmSubDirectoryExists(exportsFolder, directoryStr);

            Table_Abstract shots = ref.shotTable();

            String shotStr = strings[2];//NOI18N

            int shotIx = shots.column_indexOfColumn(shotStr);

            String aliveStr = strings[1];//NOI18N

            int aliveIx = shots.column_indexOfColumn(aliveStr);

            int max = shots.row_count();
            progressBar.setMaximum(max);
            progressBar.setValue(0);
            // The export runs inside the action handler and blocks normal repainting, so
            // paintImmediately forces the bar's 400 by 24 area to redraw now.
            progressBar.paintImmediately(0, 0, 400, 24);

            int width = Tools_Widget.extractInteger(widthField, 500, 300, 2000);
            int height = Tools_Widget.extractInteger(heightField, 500, 300, 2000);

            int axisWidth = 60;
            int axisHeight = 40;

            HorizontalAxisPainter topAxis = new HorizontalAxisPainter();

            VerticalAxisPainter sideAxis = new VerticalAxisPainter();

            // One image holds both axes plus the chart. For example, a width of 500 and a height
            // of 500 give a 560 by 540 image: a 60 pixel axis strip on the left and a 40 pixel
            // strip on top. This one image is reused for every shot.
            BufferedImage image = new BufferedImage(width + axisWidth, height + axisHeight, BufferedImage.TYPE_INT_ARGB);

            ScaledChart tempChart = new ScaledChart(width, height);
            // Copies the current on-screen axis limits and check states, so every exported shot
            // uses the same ranges.
            tempChart.xScrollBar.setHorizontalRange(xAxis.getMinValue(), xAxis.getMaxValue(), xAxis.isChecked());
            tempChart.xScrollBar.setVerticalRange(yAxis.getMinValue(), yAxis.getMaxValue(), yAxis.isChecked());

            PrimaryMarker plot = new PrimaryMarker();
            if(traceHeaderSettings.isUnsorted()){
                plot.setSortMode(EnsembleSortMode.UniformSpacing);
            }
            else{
                plot.setCustomSort(traceHeaderSettings.getCustomKey(), traceHeaderSettings.getCustomValue());

                plot.setSortMode(EnsembleSortMode.TraceHeader);
            }

            ChartLayer layer = new ChartLayer();
            layer.paintable = plot;
            // A very low order places this trace layer below the chart's other layers.
            layer.order = -9999;

            tempChart.plot.getLayers().add(layer);

            tracePainter.applySettings(plot);

            Ensemble ens = new Ensemble();

            // ens keeps the shot as loaded, and work is a copy handed to the worker, so processing
            // never changes ens directly.
            Ensemble work = new Ensemble();

            for(int row = 0;row < max;row++){
                progressBar.setValue(row);
                progressBar.paintImmediately(0, 0, 400, 24);
                // Clears the traces left by the previous shot before the next one loads.
                ens.clearTraces(false);
                int shotNumber = shots.getInt(row, shotIx);
                
                boolean killFlag = shots.getBool(row, aliveIx);

                // Rows whose flag in that column is true are skipped. They write no file, but the
                // progress bar still advances.
                if(killFlag){continue;}

                ref.ensemble_Shot(ens, shotNumber, true);

                // Kill flags are reset on each loaded ensemble before it is copied and processed.
                ens.resetAllKillFlags();
                ens.copyToOtherEnsemble(work);
                work.pickPlotData().clearRequiredList();
                Ensemble result = worker.work(work);

                // The result passes through the same widgets that handle interactive display, so
                // each image uses their current settings.
                traceHeaderSettings.applyHeaders(result.dictionary());
                headerPainter.setHeader(result.dictionary());
                ensembleSummarizer.setEnsemble(result);
                headerPainter.applySelection(result);
                resultProcessor.applyToEnsemble(result);
                if(traceHeaderSettings.isUnsorted()){
                    traceHeaderSettings.sortEnsemble(result);
                }

                plot.plotEnsemble(result);
                tempChart.refresh();

                BufferedImage chartImage = tempChart.plot.getImage();

                // Both axes take their ranges from the chart's scroll bar after refresh. The top
                // axis uses the horizontal start and end, the side axis the vertical ones.
                BufferedImage axisImageTop = topAxis.render(width, axisHeight, tempChart.xScrollBar.getStart(), tempChart.xScrollBar.getEnd());
                BufferedImage axisImageSide = sideAxis.render(axisWidth, height, tempChart.xScrollBar.getVerticalStart(), tempChart.xScrollBar.getVerticalEnd());

                Graphics2D g = image.createGraphics();

                // Each piece is drawn at an offset that matches the strip sizes: the top axis
                // right of the side strip, the side axis below the top strip, and the chart below
                // and right of both.
                g.drawImage(axisImageTop, axisWidth, 0, null);
                g.drawImage(axisImageSide, 0, axisHeight, null);
                g.drawImage(chartImage, axisWidth, axisHeight, null);

                g = null;

                String exportFileStr = strings[6];//NOI18N

                // The format string at index 6 receives the export folder and the shot number, so
                // each shot gets its own file name.
                String outPath = String.format(exportFileStr, exportFolder, shotNumber);
                
                File outFile = new File(outPath);

                String pngStr = strings[12];//NOI18N

                // Uses the format name at index 12. Because image is reused, each file is written
                // right after its shot is drawn.
                ImageIO.write(image, pngStr, outFile);
            }

            // Returns the bar to zero once every row has been visited.
            progressBar.setValue(0);
            progressBar.paintImmediately(0, 0, 400, 24);

            System.gc();
        }
        catch(Exception e){ExceptionMonitor.add(e);}
    }

    @Override
    public void actionPerformed(ActionEvent e){
        try {
            // Acts only on the run button and ignores any other source.
            if(e.getSource()==runButton){
                exportShotImages();
            }
        }
        catch(Exception ex){ExceptionMonitor.add(ex);}
    }

    // ------------------------------------------------------------------------
    // INTERN
    // ------------------------------------------------------------------------

    private static final String[] strings;

    // Decodes two packed blocks of length-prefixed segments into the string table
    static {
        // Holds 16 entries, all filled beforehand so no entry is ever null, even at an index the
        // loop does not reach.
        String[] decoded = new String[16];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int segmentLength = '\u001e';
        int position = -1;
        int key = 122;
        boolean secondBlock = false;
        while(packedLength > 0){
            // Skips past the length character, so position points at the first character of the
            // segment.
            position++;
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            for(int index = 0;index < chars.length;index++){
                int mask;
                // The mask repeats every seven characters, and each character is XORed with key
                // combined with that mask.
                switch(index % 7){
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 24;
                        break;
                    case 2:
                        mask = 44;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 12;
                        break;
                    case 5:
                        mask = 91;
                        break;
                    default:
                        mask = 101;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += segmentLength;
            // If data remains, the character after the segment gives the next segment's length.
            if(position < packedLength){
                segmentLength = packed.charAt(position);
                continue;
            }
            if(secondBlock){
                break;
            }
            // After the first block ends, the loop switches to the second block with its own
            // starting length and key. It stops once the second block ends.
            secondBlock = true;
            packed = "";
            packedLength = packed.length();
            segmentLength = '\u00ae';
            position = -1;
            key = 85;
        }
        strings = decoded;
    }
    
}
