/*
 * Sends synthetic events straight to a polyline handler and checks the rate it reports for the
 * segment from its last point to the cursor; the shared project context is cleared after each
 * test.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import static org.junit.Assert.*;

import com.BrasaLin.Refraction.RefractionContext;

import org.junit.After;
import org.junit.Test;

public class PolylineHandlerTest
{
	@After
	public void forget()
	{
		RefractionContext.setInstance(null);
	}

	/**
	 * Only the kind and the world position are set; the other fields of the event keep their
	 * defaults.
	 */
	private static void send(PolylineHandler handler, EventKind type, double x, double y)
	{
		UserEvent event = new UserEvent();
		event.type = type;
		event.moveX = x;
		event.moveY = y;
		handler.handleEvent(event);
	}

	// after a point at 100 m, 1000 ms (100 m/s), the cursor 100 m and 100 ms further on is a 1000 m/s segment
	@Test
	public void rateAfterAPointIsThatOfTheSegmentFromIt()
	{
		PolylineHandler handler = new PolylineHandler();
		send(handler, EventKind.MouseMoved, 100, 1000);
		send(handler, EventKind.MousePressed, 100, 1000);
		assertEquals(1, handler.getPointCount());
		send(handler, EventKind.MouseMoved, 200, 1100);
		assertTrue(handler.isRateKnown());
		// Rate is distance over time: (200 - 100) m over (1100 - 1000) ms is 1 m/ms, which is 1000
		// per second.
		assertEquals(1000, handler.getCurrentRate(), 1e-9);
	}
}
