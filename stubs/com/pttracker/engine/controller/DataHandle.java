// Stand-in for the PT tracker's DataHandle: the tracker's service isn't here, so each trace is
// written to Android's log.
package com.pttracker.engine.controller;

import android.util.Log;

public class DataHandle {

    public enum DataHandleErrorCode {
        GOOGLE_INIT_FAIL(-101),
        NETWORK_NOT_AVAILABLE(-102),
        BILLING_SERVICE_DISCONNECTED(-103);

        public final int value;

        DataHandleErrorCode(int value) {
            this.value = value;
        }
    }

    public static void traceGooglePay(int code, String msg, String where) {
        Log.d("DataHandle", "traceGooglePay " + where + ": " + code + " " + msg);
    }
}
