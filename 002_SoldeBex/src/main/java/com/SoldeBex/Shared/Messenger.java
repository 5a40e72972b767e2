package com.SoldeBex.Shared;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

// the program-wide message hub: windows and workers register once and hear every message
//   that any part of the program broadcasts (listeners held by weak reference)
public class Messenger
{
	public enum Message
	{
		ColumnsModified,
		ProjectVersionChanged,
		MoveoutTrendModified,
		ProjectPolygonModified,
		ProfileSemblanceRecomputed,
		PicksChanged,
		UpdateBranchOptionChanged,
		PickColumnAdded,
		HvaComputed,
		UpholeModelChanged,
		TraceTableReloaded,
		TomoVNSModelChanged,
		ShotKilled,
		ShotGeometryChanged,
		ReceiverKilled,
		ReceiverGeometryChanged,
		Rebinned,
		OffsetBinSizeChanged,
		GliModelChanged,
		EikonalModelChanged,
		ShotSelected,
		ReceiverSelected,
		Bin2DSelected,
		Bin3DSelected,
		TraceSelected
	}

	public interface Listener
	{
		public void handleMessenger(Message message, Object source, Object data);
	}

	private static final Messenger messenger = new Messenger();

	/**
	 * Held weakly: a listener that nothing else refers to can be collected and then stops hearing
	 * messages, so registrants must keep a reference to it.
	 */
	protected final ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	public static Messenger singleton() {return messenger;}

	// a listener that is already registered is not added again
	public synchronized void addListener(Listener listener)
	{
		try
		{
			if(listener == null) return;
			for(WeakReference<Listener> ref : listeners)
			{
				// Compared by identity, not equals.
				if(listener == ref.get()) return;
			}
			listeners.add(new WeakReference<Listener>(listener));
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	public synchronized void removeListener(Listener listener)
	{
		try
		{
			for(int i=listeners.size()-1;i>=0;i--)
			{
				Listener l = listeners.get(i).get();
				// Entries whose listener is already collected are pruned on the way.
				if(l == null || l == listener) listeners.remove(i);
			}
		}
		catch(Exception ex) {ExceptionMonitor.add(ex);}
	}

	// tells every live listener; the ones already collected are dropped
	public static void broadcast(Message message, Object source, Object data)
	{
		// Listeners are copied under the lock and told outside it, so a listener may add or remove
		// listeners while it handles a message.
		ArrayList<Listener> live = new ArrayList<Listener>();
		synchronized(messenger)
		{
			// Walked backwards so that removals keep the indices valid; inserting at 0 keeps the
			// registration order.
			for(int i=messenger.listeners.size()-1;i>=0;i--)
			{
				Listener l = messenger.listeners.get(i).get();
				if(l == null) messenger.listeners.remove(i);
				else live.add(0, l);
			}
		}
		for(Listener l : live)
		{
			try
			{
				// An exception in one listener is logged and the rest are still told.
				l.handleMessenger(message, source, data);
			}
			catch(Exception ex) {ExceptionMonitor.add(ex);}
		}
	}

	public static void broadcastShotSelected(Object source, int shotIndex)
	{
		// The data is the shot index as an Integer.
		broadcast(Message.ShotSelected, source, Integer.valueOf(shotIndex));
	}

	public static void broadcastReceiverSelected(Object source, int receiverIndex)
	{
		broadcast(Message.ReceiverSelected, source, Integer.valueOf(receiverIndex));
	}

	public static void broadcastBin2DSelected(Object source, int binIndex)
	{
		broadcast(Message.Bin2DSelected, source, Integer.valueOf(binIndex));
	}

	public static void broadcastBin3DSelected(Object source, int column, int row)
	{
		// The data is an int array of column and row.
		broadcast(Message.Bin3DSelected, source, new int[] {column, row});
	}

	// primary and secondary key values of the trace, and its index pair where known (-9999 if not)
	public static void broadcastTraceSelected(Object source, int primaryValue, int secondaryValue, int primaryIndex, int secondaryIndex)
	{
		broadcast(Message.TraceSelected, source, new int[] {primaryValue, secondaryValue, primaryIndex, secondaryIndex});
	}
}
