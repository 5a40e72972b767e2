/*
 * Builds the delay time window's left panel and sends a press and a release to its drag handler
 * through a 200 by 100 pixel view of a 2000 by 1000 world. It checks that the line paintable
 * becomes visible with its ends at the world positions of the two pixels. The shared project
 * context is cleared after each test, and the class is skipped without a display.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.Assert.*;

import java.awt.GraphicsEnvironment;
import java.awt.event.MouseEvent;
import java.util.prefs.Preferences;

import javax.swing.JPanel;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.ViewTransform;
import com.BrasaLin.Windows.Java2D.UserEventHandler.EventKind;
import com.BrasaLin.Windows.Java2D.UserEventHandler.UserEvent;

import org.junit.After;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DelayTimeWindowTest
{
	@ClassRule public static TemporaryFolder home = new TemporaryFolder();

	@BeforeClass
	public static void homeFolder()
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Preferences.userRoot().put("", home.getRoot().getAbsolutePath());
	}

	@After
	public void forget()
	{
		RefractionContext.setInstance(null);
	}

	/**
	 * Wraps the pixel position, the converter and a left-button AWT event on a throwaway panel
	 * into a UserEvent; the AWT event is always MOUSE_PRESSED, while type carries the kind the
	 * handler acts on.
	 */
	static UserEvent mouse(EventKind type, int x, int y, ViewTransform converter)
	{
		UserEvent event = new UserEvent();
		event.type = type;
		event.x = x;
		event.y = y;
		event.converter = converter;
		event.mouseEvent = new MouseEvent(new JPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1);
		return event;
	}

	// a line dragged on the map is the one the delay times are computed along
	@Test
	public void lineDraggedOnTheMapIsComputedAlong()
	{
		DelayTimeWindow window = new DelayTimeWindow();
		window.createLeftPanel();
		ViewTransform converter = new ViewTransform();
		converter.setPixelSize(200, 100);
		converter.setXRange(0, 2000);
		converter.setYRange(0, 1000);
		window.dragHandler.handleEvent(mouse(EventKind.MousePressed, 10, 20, converter));
		window.dragHandler.handleEvent(mouse(EventKind.MouseReleased, 110, 70, converter));
		assertTrue(window.paintable.visible);
		// The expected ends are computed by the same converter, so the test checks that the
		// handler maps pixels through it, not any particular world numbers.
		assertEquals(converter.toWorldX(10), window.paintable.x1, 1e-9);
		assertEquals(converter.toWorldY(20), window.paintable.y1, 1e-9);
		assertEquals(converter.toWorldX(110), window.paintable.x2, 1e-9);
		assertEquals(converter.toWorldY(70), window.paintable.y2, 1e-9);
	}
}
