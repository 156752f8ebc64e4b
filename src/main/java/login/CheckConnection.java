/*
 * Polls a status page about once a second on a background thread and reports changes in
 * reachability. The worker compares each result with the stored flag, updates it on a change, and
 * posts a message to a Handler. The Handler then calls the delegate's onConnectionChanged on its
 * own thread while checking is active. startCheck, stopCheck and the loop all share the volatile
 * thread field, which both starts and ends polling.
 */
package login;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class CheckConnection implements Handler.Callback {
    /**
     * Starts true, so the first failed check counts as a change and is reported.
     */
    private volatile boolean online = true;
    private volatile Thread thread;
    /**
     * Uses this object as its callback and binds to the Looper of the thread that constructs the
     * object.
     */
    private final Handler handlerOnlineChanged = new android.os.Handler(this);
    private ICheckConnection delegate;

    public ICheckConnection getDelegate() {
        return delegate;
    }

    public void setDelegate(ICheckConnection delegate) {
        this.delegate = delegate;
    }

    public boolean isOnline() {
        return online;
    }

    public void startCheck() {
        // A second start while a worker is running is ignored.
        if (thread != null) return;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Clearing or replacing thread ends this loop, but one more check and sleep may
                // still run.
                while (thread == Thread.currentThread()) {
                    boolean onlineNew = checkOnline();
                    if (online != onlineNew) {
                        online = onlineNew;
                        handlerOnlineChanged.sendEmptyMessage(0);
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.setName("Check online");
        thread.start();
    }

    public void stopCheck() {
        // Clearing the field also makes handleMessage drop notifications that are still pending.
        thread = null;
    }

    protected boolean checkOnline() {
        try {
            String check = null;
            try {

                URL url;

                char[] buf = new char[100000];
                url = new URL("http://status.vendor.example/Ping.html");
                BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
                StringBuilder sb = new StringBuilder();
                int readed;
                while((readed = in.read(buf)) != -1){
                    sb.append(buf, 0, readed);
                }
                in.close();
                check = sb.toString();
                Log.i("ping", check);
            } catch (Exception e) {
            }
            if (check == null) return false;
            // Online only when the page body contains this fixed marker; any read error or other
            // content counts as offline.
            if (check.contains("2C611E30-8100-478B-86EC-EAA621609256")) return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Messages arriving after stopCheck are ignored, and a missing delegate simply skips the
        // call.
        if (thread != null) {
            if(delegate != null)    delegate.onConnectionChanged(online);
        }
        return true;
    }
}
