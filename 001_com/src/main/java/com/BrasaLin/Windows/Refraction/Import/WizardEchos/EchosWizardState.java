/*
 * Holds the state of the echo import wizard: the index of the selected line, the survey, the echo
 * data, the echo settings and an indices array. A static stored value is given a default in the
 * static initializer if it is null. The static accessors can read or replace it, and the
 * constructor uses it to decide whether to bump RefractionContext's counter. The static
 * initializer also builds echoKey, which names the EchoData that each new instance creates.
 */
package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Echos.EchoSettings;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.Echos.EchoData;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.WizardState;

public class EchosWizardState extends WizardState {
    
    private static String storedValue = null;
    
    private static final String echoKey;
    
    static 
    {
      // Static initialization runs before any instance exists, so the constructor sees a non-null
      // value unless setStoredValue(null) has been called since.
      if (getStoredValue() == null) {
            setStoredValue("");
      }

        String key = "";

        // Decode the key string.
        char[] chars = key.toCharArray();
        // XORs each char with a mask that cycles through seven values, using the char's position
        // modulo 7.
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 96;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 12;
                    break;
                case 4:
                    mask = 41;
                    break;
                case 5:
                    mask = 10;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (123 ^ mask));
        }
        key = new String(chars).intern();
        echoKey = key;
    }

    public String label = "";
    
    public String note = "";

        // The index of the currently selected line.
    public int index = -1;

        // The survey imported by the user.
    public XtParadigmSurvey survey = null;
    
        // The current echo data object.
    public EchoData echoes = new EchoData(echoKey, true);

        // The echo settings.
    public EchoSettings echoSettings = null;
    
    public int indices[] = null;
    
    public EchosWizardState() {
        
        String key = getStoredValue();
        
        if (key == null) {
            
            // Only a null stored value gets here; the counter is read and written back one higher.
            int count = RefractionContext.getCounter();
            
            RefractionContext.setCounter(++count);
        }
    }
    
    public static void setStoredValue(String _key) {
        
        storedValue = _key;
    } 
    
    public static String getStoredValue() {
        
        return storedValue;
    }
}
