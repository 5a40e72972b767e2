/*
 * Shows a modal import dialog that collects a path, a file list and two selections, and packs them
 * into a TraceImportAction when OK is pressed. The constructor builds the layout, wires both
 * buttons to actionPerformed and shows the dialog. Because the dialog is application-modal,
 * setVisible blocks until it is disposed. validateInput gates OK: an action is built only when the
 * path is valid and the file list is not empty. importAction holds the action from the last
 * accepted OK, and Cancel resets it to null.
 */
package com.BrasaLin.Windows.Refraction.Import;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Import.TraceImportAction;
import com.BrasaLin.Windows.Refraction.PathSelector;
import com.BrasaLin.Windows.Shared.FileListPanel;
import com.BrasaLin.Windows.Shared.OptionPairWidget;
import com.BrasaLin.Windows.Shared.SummaryWidget;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public class ImportDialog4 extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * Text table built once at class load; its indices supply the button labels, the title, the
	 * list and option captions, and the parameter keys used in actionPerformed.
	 */
	static private final String[] strings;
	static
	{
		// Each packed string holds length-prefixed segments; the first segment's length is fixed.
		String[] packedStrings = { "", "" };
		// Only the first segment of each packed string has a fixed length here; every later
		// segment's length is read from the character that precedes it.
		int[] firstLengths = { 8, 9 };
		int[] keys = { 69, 42 };

		// Every one of the twelve slots starts non-null, so indices the loop never reaches still
		// return a String rather than null.
		String[] decoded = new String[12];
		java.util.Arrays.fill(decoded, "");

		int k = 0;

		for( int part = 0; part < packedStrings.length; part++ )
		{
			String packed = packedStrings[part];
			int segmentLength = firstLengths[part];
			int position = 0;

			while(packed.length() > 0)
			{
				// A length prefix that points past the end of the packed string makes substring
				// throw, which aborts class initialisation.
				char[] chars = packed.substring( position, position + segmentLength ).toCharArray();

				for( int i = 0; i < chars.length; i++ )
				{
					int mask;

					// The mask repeats every seven characters. For part 0, index 8 gives 8 % 7 =
					// 1, so mask 33 is combined with key 69.
					switch( i % 7 )
					{
						case 0:
							mask = 15;
							break;
						case 1:
							mask = 33;
							break;
						case 2:
							mask = 6;
							break;
						case 3:
							mask = 48;
							break;
						case 4:
							mask = 117;
							break;
						case 5:
							mask = 126;
							break;
						default:
							mask = 125;
							break;
					}

					// XOR with the same value is its own inverse, so this one step restores each
					// character.
					chars[i] = (char) ( chars[i] ^ ( keys[part] ^ mask ) );
				}

				decoded[k++] = new String( chars ).intern();

				position += segmentLength;

				// No length prefix follows the final segment, so the loop ends here instead of
				// reading past the end.
				if( position >= packed.length() )
					break;

				// The character's code value becomes the next segment length, and the increment
				// skips that prefix so it is not decoded.
				segmentLength = packed.charAt( position );
				position++;
			}
		}

		strings = decoded;
	}

	public ImportDialog4()
	{
		okButton = new JButton( strings[3] );
		cancelButton = new JButton( strings[9] );
		pathWidget = new PathSelector( 3, PathSelector.PathSource.Statics );
		stringListWidget = new FileListPanel( strings[8] );
		nameWidget = new OptionPairWidget( 3, strings[2] );
		valueWidget = new SummaryWidget( 3 );
		importAction = null;

		try
		{
			getContentPane().setLayout( new BorderLayout() );

			LinearLayoutWidget leftWidget =
				new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Vertical,
					3,
					null
				);

			leftWidget.addComponent( pathWidget, 0 );
			// The horizontal row is nested inside the vertical column with weight 0, between the
			// path selector and the file list.
			LinearLayoutWidget rightWidget = leftWidget.createLinearLayoutWidget( LinearLayoutWidget.Direction.Horizontal, 3, null, 0 );
			rightWidget.addComponent( nameWidget, 10 );
			rightWidget.addComponent( valueWidget, 10 );
			leftWidget.addComponent( stringListWidget, 10 );

			LinearLayoutWidget declineDoWidget =
				new LinearLayoutWidget(
					LinearLayoutWidget.Direction.Horizontal,
					3,
					null
				);

			declineDoWidget.addComponent( okButton, 0 );
			declineDoWidget.addComponent( cancelButton, 0 );
			okButton.addActionListener( this );
			cancelButton.addActionListener( this );
			// The trailing stretch takes the spare width, so both buttons keep their natural size
			// at the left.
			declineDoWidget.addStretch( 10 );

			getContentPane().add( leftWidget, BorderLayout.CENTER );
			getContentPane().add( declineDoWidget, BorderLayout.SOUTH );

			setModalityType( Dialog.ModalityType.APPLICATION_MODAL );
			setDefaultCloseOperation( javax.swing.WindowConstants.DISPOSE_ON_CLOSE );
			setSize( 650, 700 );
			setTitle( strings[1] );
			setLocationRelativeTo( null );
			// Because the dialog is modal, this call returns only after the dialog has been
			// disposed.
			setVisible( true );
			requestFocus();
			validateInput();
		}

		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	public void showDialog()
	{
		try
		{
			setVisible( true );
			requestFocus();
			validateInput();
		}

		catch( Exception e )
		{
			ExceptionMonitor.add( e );
		}
	}

	@SuppressWarnings( {"unchecked", "RedundantIfStatement"} )
	protected boolean validateInput()
	{
		try
		{
			// An exception thrown by either widget is logged and counts as invalid input.
			if( !pathWidget.isValidPath() )
				return false;

			if( stringListWidget.getFileList().size() < 1 )
				return false;

			return true;
		}

		catch( Exception e )
		{
			ExceptionMonitor.add( e );
			return false;
		}
	}

	public void handleGenericObjectListener( Object originator, Object argument )
	{
	}

	public String getPath()
	{
		return pathWidget.getPathname();
	}

	@Override
	public void actionPerformed( ActionEvent e )
	{
		try
		{
			if( e.getSource() == okButton )
			{
				// If the input is invalid the method returns and the dialog stays open with no
				// action built.
				if( !validateInput() )
					return;

				importAction = new TraceImportAction();
				String staticsPath = SharedApplicationData.staticsProjectPath();
				importAction.parameters.string_put( strings[5], staticsPath );
				importAction.parameters.string_put( strings[11], pathWidget.getPathname() );
				importAction.parameters.string_put( strings[10], nameWidget.getSelectedText() );
				importAction.parameters.string_put( strings[7], valueWidget.getSelectedText() );
				importAction.parameters.stringList_put( strings[0], stringListWidget.getFileList() );
				dispose();
			}

			// After a successful OK the source is not cancelButton, so control returns here and
			// the newly built importAction is kept.
			if( e.getSource() != cancelButton )
				return;

			importAction = null;
			dispose();
		}

		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
		}
	}

	@SuppressWarnings( "FieldCanBeLocal" )
	protected JButton okButton;
	@SuppressWarnings( "FieldCanBeLocal" )
	protected JButton cancelButton;
	protected PathSelector pathWidget;
	protected FileListPanel stringListWidget;
	protected OptionPairWidget nameWidget;
	protected SummaryWidget valueWidget;
	public TraceImportAction importAction;
}
