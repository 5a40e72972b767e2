package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.NameMapper;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader extends URLClassLoader {
    protected String className = "";
    protected String jarPath;
    protected URL url;

    // Encoded string constants, decoded once when the class is loaded
    private static final String[] strings;

    static {
        strings = new String[10];
        java.util.Arrays.fill(strings, "");
        int count = decodeStrings("", '\u000f', 36, strings, 0);
        decodeStrings("", '\f', 97, strings, count);
    }

    public PluginClassLoader(URL url) {
        super(new URL[]{url}, PluginClassLoader.class.getClassLoader());
        ExceptionMonitor[] monitors = PluginManager.getMonitors();
        this.url = url;
        jarPath = url.getPath();
        if (monitors != null) {
            ExceptionMonitor.setFlag(ExceptionMonitor.getFlag());
        }
    }

    public IPlugin loadPlugin() {
        ExceptionMonitor[] monitors = PluginManager.getMonitors();
        try {
            jarPath = URLDecoder.decode(jarPath, "UTF-8");
            JarFile jarFile = new JarFile(jarPath);
            Enumeration<JarEntry> classes = jarFile.entries();
            String classNameClass;
            do {
                if (!classes.hasMoreElements()) {
                    className = className.substring(0, className.length() - 6);
                    className = className.replace("/", ".");
                    classNameClass = className;
                    break;
                }
                JarEntry cls = classes.nextElement();
                String name = cls.getName();
                classNameClass = name;
                if (monitors != null) {
                    break;
                }
                if (!name.contains(strings[9]) && name.endsWith(strings[8]) && (name.contains(strings[1]) || name.contains(strings[0]) ||
                        name.contains(strings[3]) || name.contains(strings[2]))) {
                    className = name;
                }
            }
            while (true);

            Class<?> cls = Class.forName(NameMapper.remapDescriptor(classNameClass), true, this);

            if (cls == null) {
                return null;
            }

            System.out.println(strings[6] + cls.getCanonicalName());

            Object possiblePlugin = cls.newInstance();

            System.out.println(strings[5] + IPlugin.class.getName());

            if (possiblePlugin instanceof IPlugin) {
                return (IPlugin)possiblePlugin;
            }
            else {
                System.out.println(strings[7]);
            }
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    // Splits the data into entries (the first of the given length, each further one
    // prefixed by its length) and decodes them into the target from the given index
    private static int decodeStrings(String data, char firstLength, int key, String[] target, int index) {
        int position = 0;
        int length = firstLength;
        while (data.length() > 0) {
            target[index++] = decode(data.substring(position, position + length), key);
            position += length;
            if (position >= data.length()) {
                return index;
            }
            length = data.charAt(position);
            position++;
        }
        return index;
    }

    private static String decode(String text, int key) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 55;
                    break;
                case 1:
                    mask = 33;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 49;
                    break;
                case 4:
                    mask = 35;
                    break;
                case 5:
                    mask = 114;
                    break;
                default:
                    mask = 94;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }
}
