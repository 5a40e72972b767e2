package com.BrasaLin.Windows.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ScreenCaptureOptionDialog extends JDialog implements ActionListener, GenericObjectListener.Listener, ClipboardOwner
{  protected RefractionContext mainWindow ;

   protected RefractionPanel4 panel ;
   protected JLabel statusLabel = new JLabel("", SwingConstants.CENTER) ;
   protected JButton applyButton = new JButton(LABELS[1]) ;
   protected JButton closeButton = new JButton(LABELS[8]) ;
   protected JButton screenshotButton = new JButton(LABELS[3]) ;
   protected JButton helpButton = new JButton(LABELS[6]) ;
   protected JButton saveFirstButton = new JButton(LABELS[7]) ;
   protected JButton saveSecondButton = new JButton(LABELS[9]) ;
   private static final String[] LABELS ;

   // Decodes the label table: chunks of the encoded text are XOR-ed with a key and a position-dependent mask
   static
    { String[] decoded = new String[11] ;
      java.util.Arrays.fill(decoded, "");
      int count = 0 ;
      String encoded = "" ;
      int length = "".length() ;
      char chunkLength = '\u0003' ;
      int pos = -1 ;
      outer: while (length > 0)
      { int key = 80 ;
        pos++ ;
        String chunk = encoded.substring(pos, pos + chunkLength) ;
        int mode = -1 ;
        while (true)
        { char[] chars = chunk.toCharArray() ;
          for (int k = 0; k < chars.length; k++)
          { int mask ;
            switch (k % 7)
            { case 0: mask = 64 ; break ;
              case 1: mask = 108 ; break ;
              case 2: mask = 125 ; break ;
              case 3: mask = 73 ; break ;
              case 4: mask = 68 ; break ;
              case 5: mask = 116 ; break ;
              default: mask = 78 ; break ; }
            chars[k] = (char) (chars[k] ^ (key ^ mask)) ; }
          String decodedValue = new String(chars).intern() ;
          decoded[count++] = decodedValue ;
          pos += chunkLength ;
          if (mode == 0)
          { if (pos >= length)
            {
              break outer ; }
            chunkLength = encoded.charAt(pos) ; }
          else
          { if (pos < length)
            { chunkLength = encoded.charAt(pos) ;
              continue outer ; }
            encoded = "" ;
            length = "".length() ;
            chunkLength = '\u0012' ;
            pos = -1 ; }
          key = 22 ;
          pos++ ;
          chunk = encoded.substring(pos, pos + chunkLength) ;
          mode = 0 ; } }
      LABELS = decoded ; }

   public ScreenCaptureOptionDialog(boolean hasLoadButton)
   { try
     { mainWindow = RefractionContext.getCurrent() ;

       getContentPane().setLayout(new BorderLayout()) ;

       panel = new RefractionPanel4(hasLoadButton) ;
       Tools_FontChanger.changeSizeOfFont(statusLabel, 2) ;

       LinearLayoutWidget linearLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null) ;
       { linearLayout.addComponent(applyButton, 0) ;
         linearLayout.addComponent(closeButton, 0) ;

         linearLayout.addComponent(statusLabel, 10) ;

         linearLayout.addComponent(saveSecondButton, 0) ;
         linearLayout.addComponent(saveFirstButton, 0) ;

         linearLayout.addComponent(helpButton, 0) ;
         linearLayout.addComponent(screenshotButton, 0) ;

         applyButton.addActionListener(this) ;
         closeButton.addActionListener(this) ;
         screenshotButton.addActionListener(this) ;
         helpButton.addActionListener(this) ;
         saveFirstButton.addActionListener(this) ;
         saveSecondButton.addActionListener(this) ; }

       getContentPane().add(panel, BorderLayout.CENTER) ;
       getContentPane().add(linearLayout, BorderLayout.SOUTH) ;

       isReady() ;

       setModalityType(ModalityType.APPLICATION_MODAL) ;

       setDefaultCloseOperation(DISPOSE_ON_CLOSE) ;

       if (!hasLoadButton) setSize(1050, 850) ; else setSize(1350, 850) ;
       setTitle(LABELS[5]) ;
       setLocationRelativeTo(null) ;

       setVisible(true) ;

       requestFocus() ; }

     catch (Exception e) { ExceptionMonitor.add(e) ; } }

   protected boolean isReady()
   { return true ; }

   public void handleGenericObjectListener(Object object, Object tag) { }

   // ActionListener
   public void actionPerformed(ActionEvent e)
   {
     try {
     if (e.getSource() == applyButton)
     { panel.reloadModel() ;
       Messenger.broadcast(Messenger.Message.MoveoutTrendModified, this, null) ;
       dispose() ; }

     if (e.getSource() == saveFirstButton)
     { String fileName = Tools_Chooser.getSaveFileName(LABELS[4]) ;
       if (fileName.length() < 3) return ;
       panel.loadModelFile(fileName) ; }

     else if (e.getSource() == saveSecondButton)
     { String fileName = Tools_Chooser.getSaveFileName(LABELS[0]) ;
       if (fileName.length() < 3) return ;
       panel.loadDataFile(fileName) ; }

     else if (e.getSource() == closeButton)
     { dispose() ;
       return ; }

     else if (e.getSource() == screenshotButton)
     { copyScreenshotToClipboard() ;
       return ; }

     else if (e.getSource() == helpButton)
     { openSettings() ;
       return ; } }

     catch (Exception ex) { ExceptionMonitor.add(ex) ; } }

   private class ImageTransferable implements Transferable
   { Image image ;

     public ImageTransferable(Image image)
     { this.image = image ; }

     public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
     { if (flavor.equals(DataFlavor.imageFlavor) && image != null) return image ;
       throw new UnsupportedFlavorException(flavor) ; }

     public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.imageFlavor } ; }

     public boolean isDataFlavorSupported(DataFlavor flavor)
     { DataFlavor[] flavors = getTransferDataFlavors() ;
       for (int i = 0; i < flavors.length; i++) if (flavor.equals(flavors[i])) return true ;
       return false ; } }

   protected void copyScreenshotToClipboard()
   { try
     { java.awt.Rectangle screenRect = getBounds() ;
       BufferedImage image = new Robot().createScreenCapture(screenRect) ;

       ImageTransferable imt = new ImageTransferable(image) ;

       Toolkit toolkit = Toolkit.getDefaultToolkit() ;
       Clipboard clipboard = toolkit.getSystemClipboard() ;
       clipboard.setContents(imt, this) ; }

     catch (Exception e) { ExceptionMonitor.add(e) ; } }

   protected void openSettings()
   { try { panel.ensureModelReady() ; } catch (Exception e) { ExceptionMonitor.add(e) ; } }

   @Override public void lostOwnership(Clipboard clip, Transferable trans)
   { } }
