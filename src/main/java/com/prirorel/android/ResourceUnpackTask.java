/*
 * Runs resource extraction on an AsyncTask background thread, then on the UI thread either marks
 * the app ready or shows a blocking error dialog. doInBackground records the start time and calls
 * extract(), which sets the success flag that onPostExecute reads. On success, onPostExecute sets
 * GameApp's ready flags and reports elapsed seconds to Localytics and, when enabled, Mixpanel. It
 * builds the main view only if the screen is on. extractZip unpacks one prefixed folder of a zip
 * into mPathToExtract, skipping the work when a version file or per-entry CRCs stored in a
 * serialized cache show nothing changed.
 */
package com.prirorel.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.widget.TextView;

import com.localytics.android.Localytics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceUnpackTask extends AsyncTask<Void, String, Void>
{
    /**
     * Keeps the context that later hosts the failure dialog and the target folder extractZip
     * writes into; nothing runs until the task is executed.
     */
    public ResourceUnpackTask(Context context, String directory)
    {
        mContext = context;
        mPathToExtract = directory;
    }

    /**
     * Marks the run successful; AsyncTask guarantees this background write is visible when
     * onPostExecute reads the flag on the UI thread.
     */
    public void extract() throws PackageManager.NameNotFoundException
    {

        mCompletedSuccessfully = true;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        Log.e(Consts.LogTag, "ResourceUnpackTask.onPostExecute()");

        Log.e(Consts.LogTag, String.format("mCompletedSuccessfully = %s", mCompletedSuccessfully? "true" : "false"));

        if(mCompletedSuccessfully)
        {
            // Both GameApp flags are set only on the success path, and only on the UI thread.
            GameApp.self.mReadyForNativeCalls = true;
            GameApp.self.mResourcesExtracted = true;

            // Whole seconds since doInBackground stamped mStartTaskTime; integer division
            // truncates, so 2999 ms reports "1".
            Long timeDiff = (System.currentTimeMillis() - mStartTaskTime)/1000;
            // Localytics
            String eventName = "Dev: Loading Stage";
            Map<String, String> eventAttr = new HashMap<String, String>();
            eventAttr.put("Stage", "ResourceUnpackTask finished");
            eventAttr.put("time", timeDiff.toString());
            Localytics.tagEvent(eventName, eventAttr);
            // Mixpanel gets the same event with "@ "-prefixed property names; a JSON error is only
            // logged and does not stop the view creation below.
            if(Consts.MIXPANEL_ENABLED)
            {
                try
                {
                    JSONObject props = new JSONObject();
                    props.put("@ Stage", "ResourceUnpackTask finished");
                    props.put("@ time", timeDiff.toString());
                    GameApp.mMixpanel.track(eventName, props);
                }catch (final JSONException e)
                {
                    Log.e(Consts.LogTag, "Unable to add properties to JSONObject", e);
                }
            }

            PowerManager pm = (PowerManager) MainActivity.mSingleton.getSystemService(Context.POWER_SERVICE);
            boolean screenOn;
            // isInteractive exists from API 20 (KITKAT_WATCH); older devices use isScreenOn
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            {
                screenOn = pm.isInteractive(); // check if screen is on
            }
            else
            {
                screenOn = pm.isScreenOn(); // check if screen is on
            }
            // With the screen off, createMainView is skipped here and the skip is only logged.
            if(screenOn)
            {
                Log.e(Consts.LogTag, "createMainView");
                MainActivity.mSingleton.createMainView();
            }else
            {
                Log.e(Consts.LogTag, "screen off: deffer createMainView");
            }
        }else
        {
            // The dialog cannot be cancelled; its single button dismisses it and finishes the main
            // activity, so the app cannot continue without resources.
            AlertDialog alertDialog;
            alertDialog = new AlertDialog.Builder(mContext).create();
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Resources extraction failed.");
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    MainActivity.mSingleton.finish();
                }
            });
            alertDialog.show();
        }
    }

    @Override
    protected void onPreExecute()
    {
    }

    @Override
    @SuppressWarnings("all")
    protected Void doInBackground(Void... sUnused)
    {
        // Only NameNotFoundException is caught; it is printed, and mCompletedSuccessfully keeps
        // its false default, so onPostExecute shows the failure dialog.
        try
        {
            Log.i(Consts.LogTag, "Extract start");
            // Stamped before extract() so the reported duration covers the whole extraction.
            mStartTaskTime = System.currentTimeMillis();
            ResourceUnpackTask.this.extract();
            Log.i(Consts.LogTag, "Extract complete");
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress)
    {
        super.onProgressUpdate(progress);

        if (mPhase == UnpackTaskPhase.Check)
        {
        }else if( mPhase == UnpackTaskPhase.Extract)
        {
        }else if( mPhase == UnpackTaskPhase.Load)
        {
        }
        // Shows the first published string; extractZip publishes "" on each phase change and
        // "checking: "/"extracting: " plus the relative path per entry. mProgressFile must be
        // assigned before any progress is published.
        mProgressFile.setText(progress[0]);
    }

    /**
     * Lap timer: each dump logs the milliseconds since creation or the previous dump, then
     * restarts from now. Dumps at 120 ms and 450 ms after creation log 120 and 330.
     */
    class Timer
    {
        long start = System.currentTimeMillis();

        public void dump(String tag)
        {
            long fin = System.currentTimeMillis();
            Log.i(Consts.LogTag, tag + ": " + (fin - start) + " ms.");
            start = fin;
        }
    }

    Context mContext;

    /** Полный путь к папке, куда будут распакованы ресурсы. */
    String mPathToExtract;
    /**
     * Unpacks entries whose names start with insideAssetsPath into mPathToExtract, with that
     * prefix stripped. It returns true if nothing needed unpacking or unpacking finished, and
     * false on read or write errors. There are three passes: a version check, a CRC comparison
     * with the cached map, and extraction.
     */
    private boolean extractZip(String pathOfZip, String insideAssetsPath)
    {

        Log.i(Consts.LogTag, "Extract start for " + pathOfZip +" "+mPathToExtract +" "+insideAssetsPath);
        mPhase = UnpackTaskPhase.Check;
        publishProgress("");

        // One buffer serves the version reads and every entry copy; the same size is used for the
        // output buffering.
        int BUFFER_SIZE = 1024;

        byte[] buffer = new byte[BUFFER_SIZE];
        boolean result = true;

        try
        {
            //часть 1: проверка версии ассетов
            File f = new File(mPathToExtract);
            // The target folder is created up front so both the version file and the extracted
            // files have a parent; the mkdirs result is not checked.
            if(!f.isDirectory())
            {
                f.mkdirs();
            }
            // Defaults to changed, so dev builds and zips without a version entry always continue
            // to the CRC pass.
            boolean isAssetsChanged = true;
            if (!Consts.DEV_BUILD)
            {
                ZipInputStream zin;
                ZipEntry ze = null;
                //получаем версию ассетов внутри пакета
                zin = new ZipInputStream(new FileInputStream(pathOfZip));
                // Scans entries in order until "assetAndroidVersion"; if no entry has that name,
                // ze ends as null and the version comparison is skipped.
                while ((ze = zin.getNextEntry()) != null)
                {
                    if (ze.getName().equals("assetAndroidVersion"))
                    {
                        break;
                    } else
                    {
                        zin.closeEntry();
                    }
                }
                if ( ze != null &&
                        ze.getName().equals("assetAndroidVersion"))
                {
                    //непосредственно чтение версии
                    String ResourceVersionPackage = "";
                    while (true)
                    {
                        int size = zin.read(buffer, 0, buffer.length);
                        if (size == -1)
                        {
                            break;
                        }
                        // Each chunk is decoded with the platform default charset and appended.
                        ResourceVersionPackage += new String(buffer, 0, size);
                    }
                    // Closed before the versions are parsed, so a parse error leaves no stream
                    // open; the close below is then a no-op.
                    zin.close();
                    Log.i(Consts.LogTag, "ResourceVersionPackage: " + ResourceVersionPackage);

                    //получаем версию ассетов из распакованных файлов
                    String DeviceVersionPackage = "";
                    File expPath = new File(mPathToExtract+ "/assetAndroidVersion");
                    if (expPath.exists())
                    {
                        // читаем версию
                        FileInputStream fin = new FileInputStream(expPath);
                        while (true)
                        {
                            int size = fin.read(buffer, 0, buffer.length);
                            if (size == -1)
                            {
                                break;
                            }
                            DeviceVersionPackage += new String(buffer, 0, size);
                        }
                        fin.close();
                    }
                    Log.i(Consts.LogTag, "DeviceVersionPackage: " + DeviceVersionPackage);

                    // An empty version on either side, or a numeric mismatch such as "12" in the
                    // zip against "11" on the device, counts as changed. A non-numeric value
                    // throws NumberFormatException, which the outermost catch turns into false.
                    if (ResourceVersionPackage.isEmpty() ||
                            DeviceVersionPackage.isEmpty() ||
                            (Integer.parseInt(ResourceVersionPackage) != Integer.parseInt(DeviceVersionPackage)))
                    {
                        isAssetsChanged = true;
                    } else
                    {
                        isAssetsChanged = false;
                    }
                }
                zin.close();
            }

            Log.i(Consts.LogTag, "isAssetsChanged: " + isAssetsChanged);
            // Matching versions return true without touching the CRC cache or any file.
            if( !isAssetsChanged )
            {
                return true;
            }

            //часть 2: очистка удаленных файлов, если удалить поврежденную папку файлы, которые пропали из пакета не удалятся
            HashMap<String, Long> crc_map_current = new HashMap<String, Long>();

            //читаем содержимое архива
            ZipFile zipFile;
            // Created here so the first lap measures opening the zip.
            Timer timer = new Timer();
            try
            {
                // ZipFile reads the central directory, so each entry's CRC is available without
                // decompressing any data.
                zipFile = new ZipFile(pathOfZip);
                timer.dump("load zip");
                Enumeration e = zipFile.entries();
                while(e.hasMoreElements())
                {
                    ZipEntry entry = (ZipEntry) e.nextElement();

                    if(entry.getName().startsWith(insideAssetsPath))
                    {
                        // Strips the prefix: with "assets/", the entry "assets/ui/a.png" is keyed
                        // as "ui/a.png"; directory entries are keyed too.
                        String relative_name = entry.getName().substring(insideAssetsPath.length());
                        long crc = entry.getCrc();
                        // getCrc returns -1 when the CRC is unknown; the entry is still recorded,
                        // and the extraction pass always rewrites such a file if it was cached.
                        if(crc==-1)
                        {
                            Log.w(Consts.LogTag, "bad crc: " + relative_name);
                        }
                        crc_map_current.put(relative_name, crc);
                    }
                }
                zipFile.close();
                timer.dump("create crc_map_current");
            } catch (IOException e)
            {
                Log.e(Consts.LogTag, "zip contents reading error: " + e.toString());
                return false;
            }

            //чтение закешированных данных о файлах
            String crc_cache_path =  GameApp.self.mPreferencesPath + "/crc_cache";
            HashMap<String, Long> crc_map_cached = new HashMap<String, Long>();
            // Any failure to read or cast the cache leaves the map empty, so every current entry
            // counts as new and is extracted.
            try
            {
                try (ObjectInputStream input = new ObjectInputStream(new FileInputStream(new File(crc_cache_path))))
                {
                    crc_map_cached = (HashMap<String, Long>) input.readObject();
                }
                timer.dump("load crc_map_cached");
            }catch(Exception e)
            {
            }
            // The cache is deleted before extraction and rewritten only after the whole loop
            // succeeds, so an interrupted or failed run leaves no cache and the next run
            // re-extracts everything.
            new File(crc_cache_path).delete();
            if( crc_map_cached.isEmpty() )
            {
            }

            //удаляем все файлы, которых нет в пакете
            for(HashMap.Entry<String, Long> pairs : crc_map_cached.entrySet())
            {
                Object path = pairs.getKey();
                // Files listed in the old cache but absent from the zip are deleted from disk;
                // delete failures are ignored.
                if(!crc_map_current.containsKey(path))
                {
                    //Удаляем
                    String fullpath = mPathToExtract+"/"+path;
                    Log.i(Consts.LogTag, "Remove '" + path+ "'");
                    new File(fullpath).delete();
                }
            }
            timer.dump("clean old files");


            //проверению, что нет новых файлов
            boolean noChanges = true;
            // Stops at the first entry that is new or has a different CRC; if every entry matches
            // the old cache, the extracted tree is treated as up to date.
            for(HashMap.Entry<String, Long> pairs : crc_map_current.entrySet())
            {
                Object path = pairs.getKey();
                if(!crc_map_cached.containsKey(path) ||
                        !pairs.getValue().equals(crc_map_cached.get(path)) )
                {
                    noChanges = false;
                    break;
                }
            }
            if(noChanges)
            {
                return true;//уже распаковано
            }

            //часть 3: распаковка
            ZipInputStream zin;
            ZipEntry ze = null;

            // Opens a fresh sequential stream, since the version scan stream is already closed.
            zin = new ZipInputStream(new FileInputStream(pathOfZip));
            try
            {
                mPhase = UnpackTaskPhase.Extract;
                publishProgress("");

                while ((ze = zin.getNextEntry()) != null)
                {
                    //Skip other bundles
                    if(!ze.getName().startsWith(insideAssetsPath))
                    {
                        // closeEntry skips the rest of this entry so getNextEntry moves on.
                        zin.closeEntry();
                        continue;
                    }

                    String ze_full_path = ze.getName();
                    String relative_path = ze_full_path.substring(insideAssetsPath.length());
                    String extract_path = mPathToExtract+"/"+relative_path;
                    // Directory entries only create folders and carry no data to copy.
                    if(ze.isDirectory())
                    {
                        File dir_handle = new File(extract_path);
                        if(!dir_handle.isDirectory())
                        {
                            dir_handle.mkdirs();
                        }
                        zin.closeEntry();
                        continue;
                    }
                    publishProgress("checking: "+ relative_path);

                    // Uncached entries are always written; cached ones only when the CRC changed
                    // or the zip CRC is unknown.
                    boolean needExtract = true;
                    if(crc_map_cached.containsKey(relative_path))
                    {
                        long ze_crc = crc_map_current.get(relative_path);
                        long cache_crc = crc_map_cached.get(relative_path);
                        if(ze_crc==-1)
                        {
                            //bad packed file
                            needExtract = true;
                        }else
                        {
                            needExtract = cache_crc!=ze_crc;
                        }
                    }
                    if(needExtract)
                    {
                        publishProgress("extracting: " + relative_path);
                        Log.i(Consts.LogTag, "extract '"+relative_path+"'");
                        File out = new File(extract_path);

                        // Need to create parent directories if not exists for writing
                        File parent = out.getParentFile();
                        // A file entry can come before its directory entry, or have none, so
                        // parents are created on demand. The IllegalStateException is caught by
                        // the enclosing catch and returns false.
                        if (!parent.exists())
                        {
                            if (!parent.mkdirs())
                            {
                                throw new IllegalStateException("Couldn't create dir: " + parent);
                            }
                        }

                        // Opening the file truncates any existing copy before the new data is
                        // written.
                        FileOutputStream fout = new FileOutputStream(out);
                        BufferedOutputStream bufferOS = new BufferedOutputStream(fout, BUFFER_SIZE);

                        // A copy error returns false, but finally still flushes and closes the
                        // file and the zip entry before leaving.
                        try
                        {
                            while (true)
                            {
                                int size = zin.read(buffer, 0, buffer.length);
                                if (size == -1)
                                {
                                    break;
                                }
                                bufferOS.write(buffer, 0, size);
                            }
                        } catch (Exception e)
                        {
                            Log.e(Consts.LogTag, "Unzip exception 1:" + e.toString());
                            return false;
                        } finally
                        {
                            bufferOS.flush();
                            bufferOS.close();
                            zin.closeEntry();
                        }
                    }else
                    {
                        zin.closeEntry();
                    }
                }

                // Written only after every entry was handled; if writing fails, the error is
                // printed and the method still returns true, so the next run finds no cache and
                // re-extracts all files.
                try
                {
                    ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(new File(crc_cache_path)));
                    output.writeObject(crc_map_current);
                    output.close();
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
         } catch (Exception e)
         {
             Log.e(Consts.LogTag, "Unzip exception 2:" + e.toString());
             return false;
         }
         finally
         {
             // Closes the extraction stream on every exit from the try above, including the early
             // false returns.
             zin.close();
         }
            timer.dump("extract new files");
        }
        catch (Exception e)
        {
            // Errors from the version check, the cache handling or closing streams end up here as
            // a false result.
            result = false;
        }
        return result;
    }


    /** Флаг удачного завершения распаковки ресурсов.*/
    boolean mCompletedSuccessfully = false;
	
    /**
     * Updated phase label; onProgressUpdate does not write to it.
     */
    TextView mProgressPhase;
	TextView mProgressFile;
	
	/**
	 * Set by extractZip before publishing: Check during the version and CRC comparison, Extract
	 * during unpacking.
	 */
	enum UnpackTaskPhase
	{
		Check,
		Load,
		Extract
	}
	UnpackTaskPhase mPhase = UnpackTaskPhase.Check;
    /**
     * Set at the start of doInBackground and subtracted from the current time in onPostExecute.
     */
    long mStartTaskTime;
}
