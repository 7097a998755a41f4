/*
 * Tracks removable media storage through the static FileUtils fields EXTERNAL_STORAGE_PATH and
 * IS_EXTERNAL_STORAGE_MOUNTED. On mount, rows whose file exists both on the card and in the
 * dravavan folder on primary storage are moved to the card path, the primary copy is deleted and
 * playback is triggered again. On unmount, primary channel rows are pointed back at the dravavan
 * folder and the media plan service is restarted. Both paths rewrite the media plan table by
 * deleting every row and bulk inserting the new set.
 */
package net.dravavan.android.imsmediaplayer.omniplay.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo;
import net.dravavan.android.imsmediaplayer.common.utils.FileUtils;
import net.dravavan.android.imsmediaplayer.common.utils.L;
import net.dravavan.android.imsmediaplayer.omniplay.PlayerApp;
import net.dravavan.android.imsmediaplayer.omniplay.db.table.MediaPlanTable;
import net.dravavan.android.imsmediaplayer.omniplay.event.PlayMediaEvent;
import net.dravavan.android.imsmediaplayer.omniplay.service.MediaPlanUpdateService;

public class SDDriveReceiver extends BroadcastReceiver {

    /**
     * Bound to the looper of the thread that constructs the receiver; used to post the play event
     * on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            L.v("External Media storage " + intent.toString());
            // A broadcast without an action counts as storage gone: both static fields are cleared
            // and nothing else runs.
            if (intent.getAction() == null) {
                FileUtils.EXTERNAL_STORAGE_PATH = null;
                FileUtils.IS_EXTERNAL_STORAGE_MOUNTED = false;
                return;
            } else {
                // From API 23 on, mount, eject and bad removal are handled; below it only unmount
                // is, so there the static fields change only inside updateNewStorageURL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {

                        FileUtils.EXTERNAL_STORAGE_PATH = FileUtils.getExternalMediaStoragePath();
                        // A null path leaves the mounted flag at its previous value and skips the
                        // cleanup.
                        if (FileUtils.EXTERNAL_STORAGE_PATH != null) {
                            FileUtils.IS_EXTERNAL_STORAGE_MOUNTED = true;
                            removeSameFileAlreadyExistInExternalStorage(FileUtils.EXTERNAL_STORAGE_PATH, context);
                        }


                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)) {

                        FileUtils.EXTERNAL_STORAGE_PATH = null;
                        FileUtils.IS_EXTERNAL_STORAGE_MOUNTED = false;
                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        // Unmount clears the static fields too, inside updateNewStorageURL, before
                        // the table is rewritten.
                        updateNewStorageURL(context);
                    }
                } else {
                    if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                        updateNewStorageURL(context);

                    }

                }
            }

            L.v("FileUtils.EXTERNAL_STORAGE_PATH: " + FileUtils.EXTERNAL_STORAGE_PATH + "   FileUtils.IS_EXTERNAL_STORAGE_MOUNTED: " + FileUtils.IS_EXTERNAL_STORAGE_MOUNTED);
        } catch (Exception e) {
            // Any exception, including one from the table rewrite, is logged and swallowed so the
            // broadcast still completes.
            L.e("Error in  SDDriveReceiver" + e.getMessage());
        }
    }

    /**
     * Points primary channel media rows back at the dravavan folder on primary shared storage. It
     * marks whether each file is present there, then clears the queue and restarts the media plan
     * service.
     */
    private void updateNewStorageURL(Context context) {
        FileUtils.EXTERNAL_STORAGE_PATH = null;
        FileUtils.IS_EXTERNAL_STORAGE_MOUNTED = false;
        List<MediaInfo> mediaPlanInfoList = FileUtils.getPrimaryChannelMediaInfos(context, MediaPlanTable.CONTENT_URI);
        File internalStorageMediaOldPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dravavan/");
        // When the dravavan folder is absent the table is left untouched, but the queue is still
        // cleared and the service still started below.
        if (internalStorageMediaOldPath.exists()) {
            ContentValues valuesArr[];
            valuesArr = new ContentValues[mediaPlanInfoList.size()];
            int i = 0;

            for (MediaInfo mediaInfo : mediaPlanInfoList) {
                File file = mediaInfo.getLocalFile(internalStorageMediaOldPath);
                if (file != null) {
                    if (file.exists()) {
                        mediaInfo.setExistsLocal(true);
                    } else {
                        L.v("File does not present in internal storage: " + file.getAbsolutePath());
                        mediaInfo.setExistsLocal(false);
                    }

                    // Every kept row gets the dravavan folder path whether or not its file is
                    // there; the exists flag records which.
                    mediaInfo.setLocalFilePath(internalStorageMediaOldPath.getPath());
                    valuesArr[i++] = mediaInfo.toContentValues();

                }
            }
            // Because updateMediaInLocal first deletes every row, the table afterwards holds only
            // the primary channel rows collected here.
            updateMediaInLocal(context, valuesArr);
        }
        // The media queue and both static old-plan fields are emptied before the service start
        // request is sent.
        PlayerApp.getInstance().getMediaQueue().clear();
        MediaPlanUpdateService.mOldMediaPlan = null;
        MediaPlanUpdateService.mOldAudioMediaPlan = null;
        Intent mediaPlanService = new Intent(context, MediaPlanUpdateService.class);
        mediaPlanService.putExtra("INTENT_IS_LOCATION_SERVICE_INVOKE_ALSO", false);
        mediaPlanService.putExtra("INTENT_IS_SCEEN_DESIGNS_SERVICE_INVOKE_ALSO", false);
        context.startService(mediaPlanService);
    }

    /**
     * this method will check that is there any file in old media storage location which already present in same path in external storage
     *
     * @param externalStorageURL path of the external media storage
     * @param context
     */
    private void removeSameFileAlreadyExistInExternalStorage(String externalStorageURL, Context context) {
        try {
            File externalStorageMediaPath = new File(externalStorageURL);

            File internalStorageMediaOldPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/dravavan/");
            // Without the dravavan folder on primary storage there is nothing to move, so the
            // table and playback are left as they are.
            if (!internalStorageMediaOldPath.exists()) {
                L.v("internal media storage does not present");
                return;
            }


            List<MediaInfo> mediaPlanInfoList = FileUtils.getAllMediaPlanInfos(context, MediaPlanTable.CONTENT_URI);
            ContentValues valuesArr[];
            valuesArr = new ContentValues[mediaPlanInfoList.size()];
            // i counts filled slots, so the copyOf below trims the array to exactly the non-CiC
            // rows.
            int i = 0;
            // Example: a row whose file exists at both card/x and dravavan/x gets the card path
            // and dravavan/x is deleted; a row found on only one side keeps its stored path.
            for (MediaInfo info : mediaPlanInfoList) {
                File file1 = info.getLocalFile(externalStorageMediaPath);
                if (file1 != null && file1.exists()) {
                    File file2 = info.getLocalFile(internalStorageMediaOldPath);
                    if (file2 != null && file2.exists()) {
                        info.setLocalFilePath(externalStorageMediaPath.getPath());
                        // CiC rows that moved are saved one by one here; the check below keeps
                        // them out of the bulk array.
                        if (info.isCiCMedia()) {
                            MediaInfo.updateMediaInLocal(PlayerApp.getInstance(), info, info.isCiCMedia(), MediaPlanTable.CONTENT_URI);
                        }
                        FileUtils.deleteFile(file2);
                        L.v("Files in deleted: " + file2.getAbsolutePath() + " Exist: " + file2.exists());
                    }
                    L.v("Files in: " + file1.getAbsolutePath() + " Exist: " + file1.exists());

                }

                if (!info.isCiCMedia()) {
                    valuesArr[i++] = info.toContentValues();
                }
            }
            // update local media plans; CiC media leave no rows
            updateMediaInLocal(context, Arrays.copyOf(valuesArr, i));

            // mark the primary media plan change as urgent and trigger playback again
            PlayerApp.getInstance().setPrimaryMediaPlanChangeUrgent(true);
            // The urgent flag is set first, so the event built on the handler's thread carries
            // true.
            handler.post(() -> PlayerApp.getInstance().getBus().post(new PlayMediaEvent(false, PlayerApp.getInstance().isPrimaryMediaPlanChangeUrgent())));
        } catch (Exception e) {
            L.v("Error in cleaning internal storage: " + e.getMessage());
        }
    }

    /**
     * Deletes every row of the media plan table (null selection), then bulk inserts valuesArr, so
     * the table ends up holding only the given rows and an empty array leaves it empty; the two
     * calls are separate, not one transaction.
     */
    private void updateMediaInLocal(Context context, ContentValues[] valuesArr) {
        int deleted = context.getContentResolver().delete(MediaPlanTable.CONTENT_URI, null, null);
        L.d("Deleted " + deleted + " rows.");

        int inserted = context.getContentResolver().bulkInsert(MediaPlanTable.CONTENT_URI, valuesArr);
        L.d("Inserted " + inserted + " rows.");

    }


}
