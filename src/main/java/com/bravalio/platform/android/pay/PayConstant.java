package com.bravalio.platform.android.pay;

public class PayConstant {
    /** The game currency amount of the gift bag; a bonus badge shows only when it is above 0. */
    public static double currencyAmount;
    public static String serverId;
    public static final String PAY_PLATFORM_TYPE = "platform";

    public interface onPayResultListener {
        public void onSuccessed(String res);
    }

    /** The window that opened another one hides on onClosed and comes back on onOpened. */
    public interface onControlWindowListener {
        public void onOpened();

        public void onClosed();
    }
}
