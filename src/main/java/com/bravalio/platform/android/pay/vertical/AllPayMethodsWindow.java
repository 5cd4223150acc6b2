package com.bravalio.platform.android.pay.vertical;

import com.bravalio.platform.android.pay.model.PayMethod;

import java.util.ArrayList;

/**
 * The window listing all pay methods by region; here only its listener.
 */
public class AllPayMethodsWindow {
    /** Gets the reordered default methods, or null when a group row was only expanded or collapsed. */
    public interface onChangeDefaultPayMethodsListener {
        public void onChanged(ArrayList<PayMethod> payMethods);
    }
}
