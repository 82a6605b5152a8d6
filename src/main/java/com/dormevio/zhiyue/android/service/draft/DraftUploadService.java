/*
 * Rebuilds a draft from the JSON and class name carried in its start intent, posts it to /draft as
 * a JSON body, and drops it from the app's DraftManager when the server answers. start()
 * serializes the draft into the intent. onStartCommand does all reading, encoding and posting on a
 * new thread. Any exception is only logged, so the draft stays put. Each run ends with
 * stopSelf(startId).
 */
package com.dormevio.zhiyue.android.service.draft;

import java.nio.file.Files;
import java.nio.file.Paths;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Posts a draft to the server off the UI thread. Once the server took it, the draft leaves the
 * app's DraftManager; when the upload fails it stays there.
 */
public class DraftUploadService extends Service {
    private static final String TAG = "DraftUploadService";
    private static final String EXTRA_DRAFT = "draft";
    /**
     * The draft's runtime class name travels beside its JSON and is handed with it to
     * DraftManager.read.
     */
    private static final String EXTRA_KIND = "kind";

    /** saveDraft: the callers' deliever flag, false when publishing; the upload does not read it. */
    public static void start(Context context, Draft draft, boolean saveDraft) {
        // A serialization failure is caught and logged here, so a caller gets no error and no
        // upload starts.
        try {
            context.startService(new Intent(context, DraftUploadService.class)
                    .putExtra(EXTRA_DRAFT, JsonWriter.writeValue(draft))
                    .putExtra(EXTRA_KIND, draft.getClass().getName()));
        } catch (Exception e) {
            Log.e(TAG, "draft not sent: " + e);
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, DraftUploadService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound: returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        final ZhiyueApplication app = (ZhiyueApplication) getApplication();
        // onStartCommand runs on the main thread, so the file reads and the network post go to
        // their own thread.
        new Thread(() -> {
            try {
                Draft d = DraftManager.read(intent.getStringExtra(EXTRA_KIND), intent.getStringExtra(EXTRA_DRAFT));
                // clipId is null for any draft that is not an ArticleDraft, and Jackson writes
                // that as a JSON null.
                ObjectNode body = JsonObjectMapper.getObjectMapper().createObjectNode()
                        .put("title", d.getTitle()).put("text", d.getPostText()).put("loc", d.getLoc())
                        .put("clipId", d instanceof ArticleDraft ? ((ArticleDraft) d).getClipId() : null);
                // The images array is always present, and is empty when the draft has no images.
                ArrayNode images = body.putArray("images");
                if (d.getImages() != null) {
                    for (ImageDraftImpl img : d.getImages()) {
                        // Each file is read whole into memory and Base64-encoded without line
                        // breaks. An unreadable path throws, which aborts the whole upload and
                        // keeps the draft.
                        images.add(Base64.encodeToString(Files.readAllBytes(Paths.get(img.getPath())), Base64.NO_WRAP));
                    }
                }
                // null: the server did not take it
                if (app.getZhiyueModel().post("/draft", body.toString()) != null) {
                    // removeDraft comes before flush, so the flush sees the list without this
                    // draft.
                    DraftManager manager = app.getDraftManager();
                    manager.removeDraft(d);
                    manager.flush();
                }
            } catch (Exception e) {
                // server unreachable (IOException) or unreadable draft: it stays in the manager
                Log.e(TAG, "draft not uploaded: " + e);
            }
            // Reached after success and failure alike. stopSelf(startId) stops the service only if
            // no later start has arrived meanwhile.
            stopSelf(startId);
        }).start();
        // START_NOT_STICKY means a process killed mid-upload is not restarted with this intent, so
        // that upload is not retried.
        return START_NOT_STICKY;
    }
}
