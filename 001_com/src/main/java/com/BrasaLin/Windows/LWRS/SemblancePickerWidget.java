package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.ProfileStack;
import com.BrasaLin.Stack.SemblancePicker;
import com.BrasaLin.Stack.StackViewModel;
import com.BrasaLin.Windows.Java2D.ChartPanel2;
import com.BrasaLin.Windows.Java2D.ColorScale;
import com.BrasaLin.Windows.Java2D.ColorWidgets.RangeColorWidget;
import com.BrasaLin.Windows.Java2D.InteractivePlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.PrimaryMarker;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ClickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerPositionTracker;
import com.BrasaLin.Windows.Java2D.ViewTransform;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SemblancePickerWidget extends LinearLayoutWidget
        implements
        ComponentListener,
        ActionListener,
        ItemListener,
        ChangeListener,
        ChartPanel2.RepaintListener,
        RangeColorWidget.Listener,
        GenericObjectListener.Listener,
        Messenger.Listener
{
    protected PlotPanel depthAxisView;
    protected ChartPanel2 mainView;
    protected InteractivePlotPanel topAxisView;
    protected ChartPanel2 secondaryView;
    protected InteractivePlotPanel secondaryTopAxisView;
    protected RangeColorWidget colorBar = null;
    protected JPanel canvasPanel = new JPanel();

    protected JCheckBox splitCheckBox;
    protected JComboBox<String> profileCombo;
    protected JButton previousButton;
    protected JComboBox<String> stepCombo;
    protected JButton nextButton;
    protected JLabel countLabel;

    protected JSlider profileSlider;
    protected boolean updating;
    protected JLabel statusLabel;
    protected JButton recomputeAllButton;
    protected JButton acceptButton;
    protected JButton resetButton;
    protected JButton applyButton;
    protected JButton clearButton;

    protected SeismicLine dataSet;
    protected GenericObjectListener changeNotifier;
    protected Ensemble ensemble;
    protected PrimaryMarker ensembleSource;
    protected CurvePaintable sourceOverlay;
    protected Range_Double horizontalRange;
    protected Range_Double verticalRange;
    protected Range_Double colorRange;
    protected PointerPositionTracker mouseHandler;
    protected ClickHandler zoomHandler;
    protected StackViewModel stackViewModel;
    protected int selectedIndex;

    public GenericObjectListener getChangeNotifier() {return changeNotifier;}
    public StackViewModel getStackViewModel() {return stackViewModel;}

    public SemblancePickerWidget(GenericObjectListener.Listener listener) {
        super(LinearLayoutWidget.Direction.Vertical, 3, null);
        splitCheckBox = new JCheckBox(STRINGS[12]);
        profileCombo = new JComboBox<>();
        stepCombo = new JComboBox<>();
        countLabel = new JLabel("");
        profileSlider = new JSlider();
        updating = true;
        statusLabel = new JLabel("", 4);
        changeNotifier = new GenericObjectListener();
        ensembleSource = new PrimaryMarker();
        sourceOverlay = new CurvePaintable();
        horizontalRange = new Range_Double();
        verticalRange = new Range_Double();
        colorRange = new Range_Double();
        mouseHandler = new PointerPositionTracker();
        zoomHandler = new ClickHandler(1);
        stackViewModel = new StackViewModel();
        selectedIndex = 0;
        try {
            changeNotifier.addListener(listener);
            Messenger.singleton().addListener(this);

            //toolbar
            countLabel.setPreferredSize(new Dimension(120, 18));
            countLabel.setMinimumSize(new Dimension(80, 18));

            LinearLayoutWidget panel0 = createHorizontal(3, STRINGS[7], 0);
            for(int k=1; k<=10; k++) stepCombo.addItem(String.format(STRINGS[9], k));
            stepCombo.setSelectedIndex(0);

            panel0.addComponent(new JLabel(STRINGS[3]), 0);
            panel0.addComponent(profileCombo, 2);
            previousButton = panel0.createButton(STRINGS[6], this, 0);
            nextButton = panel0.createButton(STRINGS[10], this, 0);
            panel0.addComponent(new JLabel(STRINGS[5]), 0);
            panel0.addComponent(stepCombo, 0);
            panel0.addComponent(profileSlider, 10);
            panel0.addComponent(countLabel, 2);
            splitCheckBox.addActionListener(this);
            profileCombo.addItemListener(this);
            profileSlider.addChangeListener(this);

            //picking buttons
            panel0 = createHorizontal(3, STRINGS[0], 0);
            resetButton = panel0.createButton(STRINGS[14], this, 0);
            acceptButton = panel0.createButton(STRINGS[11], this, 0);
            recomputeAllButton = panel0.createButton(STRINGS[2], this, 0);
            panel0.addComponent(statusLabel, 20);

            //canvas
            addComponent(canvasPanel, 10);
            canvasPanel.setLayout(null);

            //color bar model
            colorBar = new RangeColorWidget(this);
            ColorScale colorModel = colorBar.getModel();
            {
                int size = colorModel.getSize();
                int p1 = size/3;
                int p2 = 2*p1;
                colorModel.setColorAt(0, Color.black);
                colorModel.setColorAt(p1, Color.blue);
                colorModel.setColorAt(p2, Color.red);
                colorModel.setColorAt(size-1, Color.yellow);
                colorModel.setSegment(0, p1);
                colorModel.setSegment(p1, p2);
                colorModel.setSegment(p2, size-1);
            }

            //axis views
            depthAxisView = new PlotPanel();
            topAxisView = new InteractivePlotPanel();
            topAxisView.setTitle(STRINGS[1]);
            secondaryTopAxisView = new InteractivePlotPanel();
            secondaryTopAxisView.setTitle(STRINGS[4]);

            //main views
            mainView = new ChartPanel2(colorModel);
            secondaryView = new ChartPanel2(colorModel);

            //attach view listeners
            mainView.addRepaintListener(this);
            secondaryView.addRepaintListener(this);

            //add components
            canvasPanel.addComponentListener(this);
            canvasPanel.add(colorBar);
            canvasPanel.add(depthAxisView);
            canvasPanel.add(topAxisView);
            canvasPanel.add(secondaryTopAxisView);
            canvasPanel.add(mainView);
            canvasPanel.add(secondaryView);

            //event handlers
            mouseHandler.addListener(this);
            zoomHandler.addListener(this);
            attachHandlers();

            //initial layout
            layoutComponents();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  data access
    /////////////////////////////////////////////////////////////////////////
    protected void reloadData() {
        try {
            updating = true;

            //sanity checks
            if(dataSet == null) return;
            SemblancePicker picker = dataSet.getGrid();
            if(!picker.isReady()) return;

            //reset index
            selectedIndex = 0;

            //setup navigation combo and slider
            profileSlider.setMaximum(dataSet.getStationCount());
            profileSlider.setMinimum(1);
            profileSlider.setValue(1);
            fillProfileCombo();

            updating = false;

            //refresh views
            refreshDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    public void setDataSet(SeismicLine e) {
        try {
            dataSet = e;
            reloadData();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    //refresh views on recompute
    public void handleMessenger(Messenger.Message message, Object sender, Object args) {
        try {
            if(message == Messenger.Message.ProfileSemblanceRecomputed) {
                reloadData();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  picks
    /////////////////////////////////////////////////////////////////////////
    protected ProfileStack getCurrentStack() {
        try {
            return getStack(selectedIndex);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }
    protected ProfileStack getStack(int index) {
        try {
            return dataSet.getInterpolator().getTrace(index);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    protected boolean applyPicks() {
        try {
            statusLabel.setText("");
            if(selectedIndex >= dataSet.getStationCount()-1) return false;
            SemblancePicker picker = dataSet.getGrid();
            ProfileStack stack = getStack(selectedIndex);
            ProfileStack nextStack = getStack(selectedIndex+1);

            //sanity checks
            if(stack.size()<1) {
                statusLabel.setText(STRINGS[13]);
                statusLabel.setForeground(Color.red);
                return false;
            }
            if(nextStack.size()>=1) {
                statusLabel.setText(STRINGS[15]);
                statusLabel.setForeground(Color.red);
                return true;
            }

            //pick next stack
            int count = 0;
            for(int i=0;i<stack.size(); i++) {
                ProfileStack.ProfileSample s = stack.getSample(i);
                boolean picked = picker.pickAt(s.x, s.y, selectedIndex+1);
                if(picked) {
                    count++;
                    nextStack.addPoint(picker.pickX, picker.pickY);
                }
            }

            //sanity check
            if(count<1) {
                statusLabel.setText(STRINGS[16]);
                return true;
            }

            //recompute
            dataSet.getInterpolator().recompute();
            return true;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return false;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  refresh
    ////////////////////////////////////////////////////////////////////////
    protected void refreshDisplay() {
        try {

            //clear former data
            countLabel.setText("");
            mainView.clearData();
            secondaryView.clearData();

            //sanity check
            if(dataSet == null) {
                secondaryView.repaint();
                mainView.repaint();
                return;
            }

            //current data
            selectedIndex = profileCombo.getSelectedIndex();
            SemblancePicker picker = dataSet.getGrid();
            ProfileStack stack = getCurrentStack();

            //set data for view
            mainView.addSeries(picker, picker.startIndex + selectedIndex);
            if(stack != null) mainView.addSeries(stack, ProfileStack.ProfileType.Semblance.ordinal());

            //configure pixel mapper
            mainView.getPixelMapper().setBasemap(ViewTransform.BasemapLayer.Inverted);
            mainView.getPixelMapper().setXRange(picker.getXMin(), picker.getXMax());
            mainView.getPixelMapper().setYRange(picker.getYMin(), picker.getYMax());
            mainView.getPixelMapper().refresh();
            mainView.repaint();

            //update count
            try {
                int distance = dataSet.getStation(selectedIndex).recordCount;
                countLabel.setText("" + distance + STRINGS[8]);
            }
            catch  (Exception e)
            {

            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    protected void fillProfileCombo() {
        try {
            updating = true;
            {
                //clear entries
                profileCombo.removeAllItems();
                if(dataSet == null) return;

                //add one-based index labels
                for(int i=0; i<dataSet.getStationCount(); i++) {
                    profileCombo.addItem(Integer.toString(i + 1));
                }
                profileCombo.setSelectedIndex(selectedIndex);
            }
            updating = false;
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  user interface
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void itemStateChanged(ItemEvent e) {
        try {
            if(updating) return;
            if(e.getSource() == profileCombo) {
                updating = true;
                selectedIndex = profileCombo.getSelectedIndex();
                profileSlider.setValue(selectedIndex + 1);
                updating = false;
                refreshDisplay();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    public void setSelectedIndex(int value) {
        try {
            value = Math.max(0, value);
            value = Math.min(value, dataSet.getStationCount() - 1);
            updating = true;
            selectedIndex = value;
            profileSlider.setValue(selectedIndex + 1);
            profileCombo.setSelectedIndex(selectedIndex);
            updating = false;
            refreshDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void stateChanged(ChangeEvent e) {
        try {
            if(updating) return;
            if(e.getSource() == profileSlider) {
                updating = true;
                selectedIndex = profileSlider.getValue() - 1;
                profileCombo.setSelectedIndex(selectedIndex);
                updating = false;
                refreshDisplay();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    protected void stepForward() {
        try {
            int step = 1+stepCombo.getSelectedIndex();

            //update offset
            selectedIndex += step;
            selectedIndex = Math.min(selectedIndex, dataSet.getStationCount()-1);

            //update combo and slider
            updating = true;
            profileCombo.setSelectedIndex(selectedIndex);
            profileSlider.setValue(selectedIndex+1);
            updating = false;

            //apply
            refreshDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    protected void stepBackward() {
        try {

            int step = 1+stepCombo.getSelectedIndex();

            //update offset
            selectedIndex -= step;
            selectedIndex = Math.max(selectedIndex, 0);

            //update combo and slider
            updating = true;
            profileCombo.setSelectedIndex(selectedIndex);
            profileSlider.setValue(selectedIndex+1);
            updating = false;

            //apply
            refreshDisplay();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        try {

            //reset all stacks
            if(recomputeAllButton == e.getSource()) {
                for(int i=0; i< dataSet.getStationCount(); i++) {
                    ProfileStack stack = getStack(i);
                    stack.reset();
                    dataSet.getInterpolator().recompute();
                }
                refreshDisplay();
            }

            //next layer
            else if (dataSet.getStationCount()<1) {
            }
            else if (acceptButton == e.getSource()) {
                if(applyPicks()) stepForward();
            }

            //show previous layer
            else if (dataSet.getStationCount()<1) {
            }
            else if (previousButton == e.getSource()) {
                stepBackward();
            }

            //show next layer
            else if (dataSet.getStationCount()<1) {
            }
            else if (nextButton == e.getSource()) {
                stepForward();
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // canvas interaction
    ////////////////////////////////////////////////////////////////////////
    protected void attachHandlers() {
        try {
            mainView.clearEventHandlers();
            mainView.addEventHandler(mouseHandler);
            mainView.addEventHandler(zoomHandler);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  refresh overlay
    ////////////////////////////////////////////////////////////////////////
    public void refreshOverlay() {
        try {
            mainView.clearData();
            secondaryView.clearData();
            if(ensembleSource.getData() != null) {
                secondaryView.addSeries(ensembleSource, -9999);
                secondaryView.addSeries(sourceOverlay, -9999);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void doNothing() {

    }


    /////////////////////////////////////////////////////////////////////////
    //  ensemble handling
    ////////////////////////////////////////////////////////////////////////
    public void setEnsemble(Ensemble e) {
        try {
            ensemble = e;
            if(ensemble == null) {
                mainView.clearData();
                secondaryView.clearData();
                mainView.updateLayout();
                secondaryView.updateLayout();
                mainView.repaint();
                secondaryView.repaint();

            } else {
                if(ensemble != null) stackViewModel.load(ensemble, false);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  interactive plot panel events
    ///////////////////////////////////////////////////////////////////////
    public void handleGenericObjectListener(Object sender, Object args) {
        try {
            //<editor-fold desc="zoom handler">
            do {
                if(sender != zoomHandler) break;

                //sanity check
                ProfileStack stack = getCurrentStack();
                if(stack == null) break;

                //handle event
                if(zoomHandler.shiftDown) {
                    stack.setDepth(zoomHandler.valueY);
                }
                else {
                    stack.addSample(zoomHandler.valueX, zoomHandler.valueY);
                }

                //recompute
                mainView.repaint();
                dataSet.getInterpolator().recompute();
            } while(false);
            //</editor-fold>
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  change notifier
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void onChanged(Object sender) {
        try {
            mainView.updateLayout();
            mainView.repaint();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  view changed
    ////////////////////////////////////////////////////////////////////////
    @Override
    public void onRepaint(ChartPanel2 panel, boolean rangeChanged) {
        try {
            //<editor-fold desc="main handler">
            do
            {
                if(panel == mainView) {
                    topAxisView.setRange(
                            mainView.getPixelMapper().getXMin(),
                            mainView.getPixelMapper().getXMax());
                    depthAxisView.setRange(
                            mainView.getPixelMapper().getYMin(),
                            mainView.getPixelMapper().getYMax());
                    colorBar.repaint();
                    break;
                }

                else if(panel == secondaryView) {
                    secondaryTopAxisView.setRange(
                            secondaryView.getPixelMapper().getXMin(),
                            secondaryView.getPixelMapper().getXMax());
                    break;
                }
            }while(false);
            //</editor-fold>
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  layout components
    ////////////////////////////////////////////////////////////////////////
    public void layoutComponents() {
        try {
            //<editor-fold desc="do layout">
            do {
                //layout parameters
                int width = canvasPanel.getSize().width;
                int height = canvasPanel.getSize().height;
                int topAxisHeight = 34;
                int depthAxisWidth = 54;
                int toolbarHeight = 18;
                int buttonHeight = 18;
                int colorBarHeight = 80;
                int mainWidthFraction = 2;
                int secondaryWidthFraction = 0;
                if(splitCheckBox.isSelected()) {
                    secondaryWidthFraction = 3;
                }

                //check area
                int totalFractions = secondaryWidthFraction + mainWidthFraction;
                int spacing = 8;
                int totalAvailableWidth = width - depthAxisWidth - spacing*2;
                if(totalAvailableWidth < 100) break;
                int totalAvailableHeight = height - topAxisHeight - colorBarHeight;
                if(totalAvailableHeight < 10) break;

                //depth axis
                int x = 0;
                depthAxisView.setBounds(x, topAxisHeight, depthAxisWidth, totalAvailableHeight);
                x += depthAxisWidth;

                //main widget
                int mainWidth = (int)((double)totalAvailableWidth * mainWidthFraction / totalFractions);
                topAxisView.setBounds(x, 0, mainWidth, topAxisHeight);
                mainView.setBounds(x, topAxisHeight, mainWidth, totalAvailableHeight);
                colorBar.setBounds(x, height - colorBarHeight, mainWidth, colorBarHeight);
                x += mainWidth + spacing;

                //secondary widget
                int secondaryWidth = (int)((double)totalAvailableWidth * secondaryWidthFraction / totalFractions);

                //split view visibility
                secondaryTopAxisView.setVisible(splitCheckBox.isSelected());
                secondaryView.setVisible(splitCheckBox.isSelected());
                if(splitCheckBox.isSelected()) {
                    secondaryTopAxisView.setBounds(x, 0, secondaryWidth, topAxisHeight);
                    secondaryView.setBounds(x, topAxisHeight, secondaryWidth, totalAvailableHeight);
                    x += secondaryWidth + spacing;
                }

            } while(false);
            //</editor-fold>
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    /////////////////////////////////////////////////////////////////////////
    //  component listener
    ////////////////////////////////////////////////////////////////////////
    //<editor-fold desc="component listener">
    @Override
    public void componentHidden(ComponentEvent e) {
    }
    @Override
    public void componentMoved(ComponentEvent e) {
    }
    @Override
    public void componentResized(ComponentEvent e) {
        try {
            layoutComponents();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }
    @Override
    public void componentShown(ComponentEvent e) {
    }  //</editor-fold>
    /////////////////////////////////////////////////////////////////////////
    //  strings
    ////////////////////////////////////////////////////////////////////////
    private static final String[] STRINGS;

    // decodes the packed string table
    static {
        String[] decoded = new String[17];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u000f';
        int position = -1;
        outer: while (packedLength > 0) {
            int key = 91;
            position++;
            String chunk = packed.substring(position, position + chunkLength);
            int pass = -1;
            while (true) {
                int currentPass = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                while (true) {
                    if (charCount <= index) {
                        String value = new String(chars).intern();
                        switch (currentPass) {
                            case 0:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    break;
                                }
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((position += chunkLength) < packedLength) {
                                    chunkLength = packed.charAt(position);
                                    continue outer;
                                }
                                packed = "";
                                packedLength = ""
                                        .length();
                                chunkLength = '\u001c';
                                position = -1;
                                break;
                        }
                        key = 84;
                        position++;
                        chunk = packed.substring(position, position + chunkLength);
                        pass = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 125;
                            break;
                        case 1:
                            mask = 28;
                            break;
                        case 2:
                            mask = 39;
                            break;
                        case 3:
                            mask = 105;
                            break;
                        case 4:
                            mask = 2;
                            break;
                        case 5:
                            mask = 118;
                            break;
                        default:
                            mask = 53;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
        STRINGS = decoded;
    }
}
