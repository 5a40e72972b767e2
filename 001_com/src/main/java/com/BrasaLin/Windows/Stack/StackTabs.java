/*
 * Builds a closable application tab that holds three stack pages (data, summary and control) and
 * keeps the last two in step with the data page. The constructor creates the pages, subscribes to
 * the data page's event source, then initializes the control page and lays out the summary page.
 * After that, each event from the data page pushes its current data into both other pages.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationTab;

import javax.swing.JTabbedPane;

public class StackTabs extends JTabbedPane implements GenericObjectListener.Listener,ApplicationTab
  {
  private static final String[] TEXTS;
  // decodes the packed, XOR-encoded text table
  static
    {
    // Six slots match the indices 0 to 5 read by the getters and tab titles below.
    String[] texts=new String[6];
    java.util.Arrays.fill(texts, "");
    int count=0;
    String packed="";
    char segmentLength='\u001c';
    int pos=-1;
    int base=76;
    boolean lastBlock=false;
    while(packed.length() > 0)
      {
      pos++;
      char[] chars=packed.substring(pos,pos+segmentLength).toCharArray();
      for(int i=0;i<chars.length;i++)
        {
        int key;
        switch(i%7)
          {
          case 0:
            key=57;
            break;
          case 1:
            key=11;
            break;
          case 2:
            key=95;
            break;
          case 3:
            key=127;
            break;
          case 4:
            key=91;
            break;
          case 5:
            key=4;
            break;
          default:
            key=65;
            break;
          }
        chars[i]=(char)(chars[i]^(base^key));
        }
      texts[count++]=new String(chars).intern();
      pos+=segmentLength;
      if(pos<packed.length())
        {
        // After each segment, the next character gives the length of the following segment.
        segmentLength=packed.charAt(pos);
        continue;
        }
      if(lastBlock)break;
      packed="";
      segmentLength='$';
      pos=-1;
      base=97;
      lastBlock=true;
      }
    TEXTS=texts;
    }
  
  @Override
  public String getDisplayName(){return TEXTS[5];}
  @Override
  public String getDescription2(){return TEXTS[1];}
  @Override
  public String getTooltip(){return TEXTS[3];}
  @Override
  public boolean isClosable(){return true;}
  
  protected DataPanel dataPanel;
  protected SummaryPanel summaryPanel;
  protected ControlPanel controlPanel;
  public StackTabs()
    {
    try
      {
      dataPanel=new DataPanel();
      summaryPanel=new SummaryPanel();
      controlPanel=new ControlPanel();
      addTab(TEXTS[0],dataPanel);
      addTab(TEXTS[4],summaryPanel);
      addTab(TEXTS[2],controlPanel);
      // This registration is what routes the data page's events into handleGenericObjectListener.
      dataPanel.getEventSource().addListener(this);
      controlPanel.initialize();
      summaryPanel.layoutComponents();
      }
    catch (Exception ex)
      {
      // A failure here is handed to ExceptionMonitor rather than propagated, so the tab can end up
      // with some pages unset or uninitialized.
      ExceptionMonitor.add(ex);
      }
    }
  @Override
  public void handleGenericObjectListener(Object sender,Object arg)
    {
    try
      {
      // Events from any other sender are ignored, and getData is called once for each page that
      // receives it.
      if(sender!=dataPanel)return;
      summaryPanel.setData(dataPanel.getData());
      controlPanel.setData(dataPanel.getData());
      }
    catch (Exception ex)
      {
      ExceptionMonitor.add(ex);
      }
    }
  }
