/*
 * Sends debug messages to an HTTP event host, only when Consts.DEV_BUILD is set. Init blocks its
 * caller while DetectClientId either reads a client id from a file under the app's preferences
 * path or registers for one with a POST to /reg and saves it. Log then POSTs "clientId msg" to
 * /msg on a new thread and waits for that thread to finish. Log does nothing until a non-empty
 * client id exists, so Init must run first. Every piece of work is handed off under one shared
 * lock and condition.
 */
package com.prirorel.android;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SimpleDbgEventReporter {
    /**
     * mClientIdDetected gates Log. mClientIdDone only ends Init's wait and is set whether or not
     * an id was found.
     */
    static String mClientId = "";
    static boolean mClientIdDetected = false;
    static boolean mClientIdDone = false;
    static String mHost = null;

    /**
     * Each background task locks this before starting and signals mCond when it ends, so a waiting
     * caller resumes only after the work is done.
     */
    final static Lock mLock = new ReentrantLock();
    final static Condition mCond = mLock.newCondition();

    static String DoHttpRequest(String urlstr, String request) {
        try {
            URL url = new URL(urlstr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            // Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream ());
            // writeBytes sends only the low byte of each char, so the body arrives as single-byte
            // text.
            wr.writeBytes(request);
            wr.flush ();
            wr.close ();

            // Get Response
            conn.getResponseCode();

            // For an error status, getInputStream throws, and the catch turns that into an empty
            // result. Response lines are joined with no separator.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();
            return response.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // Callers see "" for every failure, so they cannot tell a failed request from an empty
        // response.
        return "";
    }

    public static String convertStreamToString(InputStream is)
            throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        boolean firstLine = true;
        // Lines are joined with "\n" and no trailing newline. "a\r\nb\n" becomes "a\nb".
        while ((line = reader.readLine()) != null) {
            if (firstLine) {
                firstLine = false;
            } else {
                sb.append("\n");
            }
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    public static String getStringFromFile(String filePath) throws Exception {
        File fl = new File(filePath);
        FileInputStream fin = new FileInputStream(fl);
        String ret = convertStreamToString(fin);
        fin.close();
        return ret;
    }

    static void Init() {
        if (!Consts.DEV_BUILD) return;
        mHost = "http://debug-events.example:28082";
        mLock.lock();
        // Block until the client id has been loaded or registered
        new DetectClientId().execute();
        // Interrupts and spurious wakeups are ignored; the caller resumes only after
        // DetectClientId has ended.
        while (!mClientIdDone) mCond.awaitUninterruptibly();
        mLock.unlock();
    }

    static void Log(final String msg) {
        if (!Consts.DEV_BUILD) return;
        if (!mClientIdDetected) return;
        // The caller takes the lock before starting the thread. The thread's signal therefore
        // cannot fire until awaitUninterruptibly has released the lock, so the wakeup is not lost.
        mLock.lock();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mLock.lock();
                try {
                    // Send errors are dropped. The signal still follows, so the caller is released
                    // either way.
                    DoHttpRequest(mHost + "/msg", mClientId + " " + msg);
                } catch (Exception e) {
                }
                mCond.signal();
                mLock.unlock();
            }
        };
        new Thread(r).start();
        mCond.awaitUninterruptibly();
        mLock.unlock();
    }

    static class SendTask extends AsyncTask<String, Void, Void> {
        private Exception exception;

        String mUrl;
        String mMsg;
        public SendTask(String url, String msg) {
            this.mUrl = url;
            this.mMsg = msg;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Posts mMsg to mUrl, ignoring the execute() arguments, then wakes one waiter on the
            // shared condition.
            mLock.lock();
            try {
                DoHttpRequest(mUrl, mMsg);
            } catch (Exception e) {

            }
            mCond.signal();
            mLock.unlock();
            return null;
        }
    }

    static class DetectClientId extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void ... param) {
            mLock.lock();
            // The id file lives in the preferences directory held by GameApp.self, so GameApp must
            // be initialised before Init runs.
            String path = GameApp.self.mPreferencesPath + "/simple_event_client_id.txt";
            try {
                String ret = getStringFromFile(path);
                if (ret != null) {
                    mClientId = ret;
                    // An empty file counts as no id and leads to a new registration.
                    mClientIdDetected = !mClientId.equals("");
                }
            } catch (Exception e) {

            }
            if (!mClientIdDetected) {
                // Registration posts a fixed body, and the host's whole response becomes the
                // client id.
                mClientId = DoHttpRequest(mHost + "/reg", "abc");
                do {
                    try {
                        // A failed registration gives "", which is neither kept nor used.
                        if (mClientId.equals("")) break;
                        File file = new File(path);
                        FileOutputStream os = new FileOutputStream(file);
                        os.write(mClientId.getBytes());
                        os.flush();
                        os.close();
                        mClientIdDetected = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (false);
            }
            // This is set even when no id was obtained, so Init's wait ends and Log stays a no-op.
            mClientIdDone = true;
            mCond.signal();
            mLock.unlock();
            return null;
        }
    }
}
