package com.BrasaLin.Refraction;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.RandomAccessFile;
import java.util.ArrayList;

public class EntryStore
{
    public static class Entry
    {
        public boolean modified;
        public int group;
        public int code;
        public String name;
        public boolean enabled;
        public int[] values;
        public boolean valid;

        public void write(RandomAccessFile file)
        {
            try
            {
                int version = 1001;
                file.writeInt(version);
                if (version == 1001)
                {
                    file.writeInt(this.code);
                    file.writeInt(this.group);
                    file.writeInt(this.values.length);

                    file.writeBoolean(this.enabled);
                    file.writeUTF(this.name);

                    for (int i = 0; i < this.values.length; i++) {
                        file.writeInt(this.values[i]);
                    }
                }
            }
            catch (Exception ex)
            {
                ExceptionMonitor.add(ex);
            }
        }


        public int getMax()
        {
            int max = 1;
            for (int i = 0; i < this.values.length; i++) {
                max = Math.max(max, this.values[i]);
            }

            return max;
        }



        public Entry()
        {
            this.modified = false;

            this.code = -9999;
            this.values = new int[100];
            this.valid = true;
        }


        public Entry(RandomAccessFile file)
        {
            this.code = -9999;

            this.values = new int[100];
            this.valid = true;

            try
            {
                this.valid = false;

                int version = file.readInt();
                if (version == 1000 || version == 1001)
                {
                    this.code = file.readInt();
                    if (version == 1001)
                    {
                        this.group = file.readInt();
                    }

                    int count = file.readInt();
                    if (count != this.values.length)
                    {
                        this.values = new int[count];
                    }

                    this.enabled = file.readBoolean();
                    this.name = file.readUTF();

                    for (int i = 0; i < this.values.length; i++) {
                        this.values[i] = file.readInt();
                    }

                    this.valid = true;
                }
            }
            catch (Exception e)
            {
                this.valid = false;
            }
        }
    }



    public ArrayList<Entry> entries = new ArrayList<Entry>();

    public Entry addEntry(String name, int group, int code, boolean enabled)
    {
        try
        {
            Entry entry = new Entry();
            entry.name = name;
            entry.code = code;
            entry.group = group;
            entry.enabled = enabled;

            this.entries.add(entry);

            return entry;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
            return null;
        }
    }

    public Entry findEntry(String name, int code, boolean enabled)
    {
        try
        {
            if (name == null)
            {
                return null;
            }
            for (Entry entry : this.entries)
            {
                if (entry.name.equalsIgnoreCase(name))
                {
                    if ((code == entry.code) && (enabled == entry.enabled))
                    {
                        return entry;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }

    public ArrayList<String> listNames()
    {
        try
        {
            ArrayList<String> names = new ArrayList<String>();
            for (Entry entry : this.entries)
            {
                boolean found = false;
                for (String name : names)
                {
                    found = found || (name.equalsIgnoreCase(entry.name));
                }

                if (!found)
                {
                    names.add(entry.name);
                }
            }

            return names;
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        return null;
    }


    public void save(String fileName)
    {
        try
        {
            RandomAccessFile file = new RandomAccessFile(fileName, "rw");

            int version = 1000;
            file.writeInt(466378);
            file.writeInt(version);

            if (version == 1000) {
                int count = this.entries.size();
                file.writeInt(count);

                for (Entry entry : this.entries)
                {
                    entry.write(file);
                }
            }

            file.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    public void load(String fileName)
    {
        try
        {
            this.entries.clear();

            if (!Tools_FileSystem.exists_file(fileName)) {
                return;
            }

            RandomAccessFile file = new RandomAccessFile(fileName, "r");

            int temp = file.readInt();
            if (temp != 466378)
            {
                file.close();
                return;
            }

            int version = file.readInt();
            if (version == 1000)
            {
                int count = file.readInt();
                for (int i = 0; i < count; i++)
                {
                    Entry item = new Entry(file);
                    if (item.valid)
                    {
                        this.entries.add(item);
                    }
                    else
                    {
                        // stop reading after the first unreadable entry
                        i = count;
                    }
                }
            }

            file.close();
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    private static final String[] fileModes;

    // decodes the obfuscated string table
    static {
        String[] decoded = new String[2];
        java.util.Arrays.fill(decoded, "");
        int index = 0;
        String encoded = "";
        int length = "".length();
        char chunkLength = '\u0002';
        int pos = -1;
        while (length > 0) {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int key = 86;
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 112;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 62;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 81;
                        break;
                    case 5:
                        mask = 14;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            decoded[index++] = new String(chars).intern();
            if ((pos += chunkLength) >= length) {
                break;
            }
            chunkLength = encoded.charAt(pos);
        }
        fileModes = decoded;
    }
}
