/*
 * Contract for a resource download and hot-fix component, with each operation scoped to an
 * Activity or Context. It covers querying the downloaded size, total size and status; starting,
 * opening or closing downloads; fetching one named file; and applying the fix.
 */
package com.obvanix.sdk.channel.platform.interfaces.thirdPlugin;

import android.app.Activity;
import android.content.Context;

public interface HotFixAccessAble {
    static String RETCODE_TYPE = "ret";
    static String FILENAME_TYPE = "filename";


    public long getCurrentDlSize(final Activity activity);

    public long getTotalSize(final Activity activity,boolean diffSize);

    public int getDownloadStatus(final Activity activity);

    public void downloadFullRes(Activity activity, boolean diffSize);

    public void closeDownload(final Activity activity);

    public void openDownload(Activity activity);

    public void setResExtracting(final Context context, final boolean startThread);

    public void doHotFix(Activity activity);

    public int singleFileDownload(Activity activity, String filename);
}
