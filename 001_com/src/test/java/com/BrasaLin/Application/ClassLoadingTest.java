package com.BrasaLin.Application;

import static org.junit.Assert.assertEquals;

import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.Windows.Menus.RefractionMenu;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

// every class of the library and of the application loads: their string tables come out blank
//   instead of failing in their decoders (OmegaIoServer loads a native library with a blank name)
public class ClassLoadingTest
{
	private static List<String> failures(Class<?> anyClassOfTheModule) throws Exception
	{
		// Walks the location the module's classes were loaded from.
		Path root = new File(anyClassOfTheModule.getProtectionDomain().getCodeSource().getLocation().toURI()).toPath();
		List<String> failed = new ArrayList<String>();
		try (Stream<Path> files = Files.walk(root))
		{
			for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator)
			{
				// The path relative to the root, with dots for separators, is the binary name:
				// a/B$C.class gives a.B$C.
				String name = root.relativize(p).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
				if (name.equals("com.solvofen.omega.io.OmegaIoServer")) continue;
				// Initialising runs the static initialisers; catching Throwable also records
				// errors such as ExceptionInInitializerError.
				try {Class.forName(name, true, anyClassOfTheModule.getClassLoader());}
				catch (Throwable t) {failed.add(name + ": " + t);}
			}
		}
		return failed;
	}

	@Test
	public void everyClassLoads() throws Exception
	{
		// Comparing with an empty list shows every failing class at once.
		assertEquals(new ArrayList<String>(), failures(SharedApplicationData.class));
		assertEquals(new ArrayList<String>(), failures(RefractionMenu.class));
	}
}
