/*
 * Removes a device's pairing by invoking BluetoothDevice's removeBond through reflection; any
 * exception during lookup or invocation is printed and false is returned.
 */
package com.evbebex;

import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;

public class ClsUtils {  
      
  
    public static boolean unpairDevice(BluetoothDevice device) throws Exception {  
        Class localClass = device.getClass();              
        Boolean bool = false;  
        try {  
            Method localMethod = localClass.getMethod("removeBond");  
            bool = (Boolean) localMethod.invoke(device);  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
        return bool.booleanValue();  
    }  
  
}
