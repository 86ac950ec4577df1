/*
 * Asks the activity's web socket to send a discover-call request, and does nothing when the
 * activity or the socket is absent.
 */
package com.zalleria.alozh.runnable;

import com.zalleria.alozh.MainActivity;

public class SendDiscoverRegisterRunnable implements Runnable {
    @Override
    public void run() {
        if (MainActivity._instance != null) {
            if (MainActivity._instance.webSocket != null) {
                MainActivity._instance.webSocket.sendDiscoverCall();
            }
        }
    }
}
