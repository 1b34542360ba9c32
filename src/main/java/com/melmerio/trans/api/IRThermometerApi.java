/*
 * Stubs the IR thermometer calls: open, read, set parameters and close each return -1 and ignore
 * any Bundle argument. None of them throws the declared RemoteException.
 */
package com.melmerio.trans.api;

import android.os.Bundle;
import android.os.RemoteException;

public class IRThermometerApi {

    public static int OpenIRThermometer_Api() throws RemoteException {

        return -1;
    }

    public static int GetThermometer_Api(Bundle temperatureData) throws RemoteException {

        return -1;
    }

    /**
     * Set the parameters of the IR thermometer
     */
    public static int SetIRThermometerParams_Api(Bundle ThermometerParamer) throws RemoteException {

        return -1;
    }

    /**
     * Close the IR thermometer module.
     */
    public static int CloseIRThermometer_Api() throws RemoteException {

        return -1;
    }
}
