/*
 * Keeps a text field's text checked on every edit and on Enter, and passes the outcome to
 * registered listeners. Subclasses supply checkText. Each document change calls checkText and then
 * broadcastModified. Enter calls checkText and broadcasts only when the valid flag is true.
 * Listeners are held through weak references, so one that nothing else references can be collected
 * and is then skipped; setting updating to true lets code rewrite the text without re-entering
 * this handling.
 */
package com.SoldeBex.Windows.Parameter;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class TextFieldBase extends JTextField implements ActionListener, DocumentListener
{
	/**
	 * Weak references let the field notify listeners without keeping them alive; cleared
	 * references stay in the list and are skipped during broadcasts.
	 */
	protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();
	public void clearListeners() { listeners.clear(); }


	/**
	 * A null listener is ignored; adding the same listener twice wraps it twice, so it is then
	 * notified twice per broadcast.
	 */
	public void addListener( Listener listener )
	{
		try
		{
			if( listener != null )
				listeners.add( new WeakReference<Listener>(listener) );
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	/**
	 * Each live listener receives the current valid field, not the value checkText returned.
	 */
	protected void broadcastModified()
	{
		ExceptionMonitor[] exceptionMonitors = SliderWidget.getExceptionMonitors();
		try
		{
			for( WeakReference<Listener> lWR : listeners )
			{
				// Stop broadcasting once exception monitors have been set
				if( exceptionMonitors != null ) 
					break;

				Listener l = lWR.get();
				if( l != null )
					l.handleTextFieldModified( this, valid );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected void broadcastEnterPressed()
	{
		ExceptionMonitor[] exceptionMonitors = SliderWidget.getExceptionMonitors();
		try
		{
			for( WeakReference<Listener> lWR : listeners )
			{
				// Stop broadcasting once exception monitors have been set
				if( exceptionMonitors != null ) 
					break;

				Listener l = lWR.get();
				if( l != null )
					l.handleTextFieldEnter( this, valid );
			}
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected DataType dataType;
	/**
	 * Float is mapped to Double and Short to Int before being stored, so dataType never holds
	 * Float or Short afterwards.
	 */
	public TextFieldBase( DataType dataType )
	{
		try
		{
			// Set up listening
			this.addActionListener( this );
			this.getDocument().addDocumentListener( this );

			// No longer support short or floats
			this.dataType = dataType;
			if( this.dataType == DataType.Float )
				this.dataType = DataType.Double;
			if( this.dataType == DataType.Short )
				this.dataType = DataType.Int;

			// Whether the requested type is one of the handled ones
			boolean handledType = (dataType == DataType.Double) || (dataType == DataType.Int) || (dataType == DataType.Text) || (dataType == DataType.Long);
			return;
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	protected boolean valid = false;
	public boolean ok() { return valid; }
	protected String badnessReason = "";
	/**
	 * A null reason is replaced by an empty string, so callers never receive null.
	 */
	public String badnessReason() { if( badnessReason == null ) badnessReason = ""; return badnessReason; }

	/**
	 * Called on every edit and on each Enter press; implementations judge the current text and
	 * return whether it is acceptable.
	 */
	public abstract boolean checkText();

	@Override
	public void actionPerformed( ActionEvent event )
	{
		try
		{
			checkText();
			// When the text is not valid, the Enter press ends here and no listener hears of it.
			if( !valid ) return;
			broadcastEnterPressed();
		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	/**
	 * Set true around text changes made by code, so the three document handlers return at once
	 * instead of rechecking and broadcasting.
	 */
	protected boolean updating = false;
	@Override
	public void insertUpdate( DocumentEvent e )
	{
		try
		{
			if( updating ) return;
			checkText();
			broadcastModified();

		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	@Override
	public void removeUpdate( DocumentEvent e )
	{
		try
		{
			if( updating ) return;
			checkText();
			broadcastModified();

		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	@Override
	public void changedUpdate( DocumentEvent e )
	{
		try
		{
			if( updating ) return;
			checkText();
			broadcastModified();

		}
		catch( Exception ex )
		{
			ExceptionMonitor.add( ex );
			return;
		}
	}

	/**
	 * Both callbacks receive the field itself and its valid flag; the modified callback fires on
	 * edits, the enter callback only when the field is valid.
	 */
	static public interface Listener
	{
		public void handleTextFieldModified( TextFieldBase textField, boolean isOk );
		public void handleTextFieldEnter( TextFieldBase textField, boolean isOk );
	}
}
