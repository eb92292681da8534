package com.peltetra.framework.java;

/**
 * The game's side of payment: every pay result and custom-function result of the plugins reaches
 * the game's listener here.
 */
public class RSDKIAP {

    public interface RSDKIAPListener {
        void onPayResult(int code, String msg);

        void onCustomFunctionResult(String functionName, String result);
    }

    private static RSDKIAP mInstance;
    private RSDKIAPListener mListener;
    private int mPayState = -1;

    public static synchronized RSDKIAP getInstance() {
        if (mInstance == null) {
            mInstance = new RSDKIAP();
        }
        return mInstance;
    }

    public void setListener(RSDKIAPListener listener) {
        mListener = listener;
    }

    /** The code of the last pay result, -1 for none since the last reset. */
    public int getPayState() {
        return mPayState;
    }

    public void resetPayState() {
        mPayState = -1;
    }

    public void onPayResult(int code, String msg) {
        mPayState = code;
        if (mListener != null) {
            mListener.onPayResult(code, msg);
        }
    }

    public void onCustomFunctionResult(String functionName, String result) {
        if (mListener != null) {
            mListener.onCustomFunctionResult(functionName, result);
        }
    }
}
