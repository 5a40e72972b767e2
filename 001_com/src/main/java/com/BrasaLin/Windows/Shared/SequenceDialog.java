package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Sequence.EnsembleSequenceAction;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceEditorWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

public class SequenceDialog extends JDialog implements ActionListener
{
  protected SequenceEditorWidget sequenceWidget;
  protected JButton confirmButton,cancelButton;
  protected Timer refreshTimer;

  private static final String[] strings;

  //Decodes two packed, length-prefixed string tables, each with its own seed.
  static
  {
    String[] decoded = new String[15];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String[] packedParts = { "", "" };
    char[] firstChunkLengths = { '\u0006', '\n' };
    int[] seeds = { 76, 10 };
    for (int part = 0; part < packedParts.length; part++)
    {
      String packed = packedParts[part];
      int length = packed.length();
      char chunkLength = firstChunkLengths[part];
      int pos = -1;
      while (length > 0)
      {
        pos++;
        char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
        for (int k = 0; k < chars.length; k++)
        {
          int key;
          switch (k % 7)
          {
            case 0: key = 120; break;
            case 1: key = 71; break;
            case 2: key = 14; break;
            case 3: key = 6; break;
            case 4: key = 36; break;
            case 5: key = 6; break;
            default: key = 124; break;
          }
          chars[k] = (char) (chars[k] ^ (seeds[part] ^ key));
        }
        decoded[count++] = new String(chars).intern();
        if ((pos += chunkLength) < length)
        {
          chunkLength = packed.charAt(pos);
          continue;
        }
        break;
      }
    }
    strings = decoded;
  }

  public SequenceDialog()
  {
    confirmButton = new JButton(strings[12]);
    cancelButton = new JButton(strings[3]);
    refreshTimer = new Timer(2000,this);

    try
    {
      getContentPane().setLayout(new BorderLayout());

      sequenceWidget = new SequenceEditorWidget(strings[4],EnsembleWorker_Sequence.SequenceType.Processing);
      getContentPane().add(sequenceWidget,BorderLayout.CENTER);

      LinearLayoutWidget buttonLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
      cancelButton = buttonLayout.createButton(strings[5],this,0);
      confirmButton = buttonLayout.createButton(strings[13],this,0);
      buttonLayout.addStretch(10);
      getContentPane().add(buttonLayout,BorderLayout.SOUTH);

      setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(javax.swing.JFrame.DISPOSE_ON_CLOSE);
      pack();
      setSize(getSize().width + 150,getSize().height + 500);
      setLocationRelativeTo(null);
      refreshTimer.start();
      setVisible(true);
      requestFocus();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public EnsembleSequenceAction buildAction() throws Exception
  {
    EnsembleSequenceAction output = new EnsembleSequenceAction();
    output.parameters.string_put(strings[9],strings[7]);
    output.parameters.bool_put(strings[2],false);
    output.parameters.bool_put(strings[14], false);
    output.sequence = sequenceWidget.getSequence();
    return output;
  }

  public void runSequence()
  {
    try
    {
      EnsembleSequenceAction action = new EnsembleSequenceAction();
      action.sharedData.sequenceType = EnsembleWorker_Sequence.SequenceType.Processing;
      action.sequence = sequenceWidget.getSequence();
      action.parameters.string_put(strings[1],strings[11]);
      action.parameters.bool_put(strings[8],false);
      action.parameters.bool_put(strings[6],true);

      RefractionContext.getInstance().execute(action);
      dispose();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }

  public void actionPerformed(ActionEvent e)
  {
    try
    {
      if (e.getSource() == confirmButton) runSequence();
      if (e.getSource() == cancelButton) dispose();
    }
    catch(Exception ex) { ExceptionMonitor.add(ex); }
  }
}
