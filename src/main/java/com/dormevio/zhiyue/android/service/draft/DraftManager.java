/*
 * Holds unsent drafts in a list guarded by this object's lock. addDraft and removeDraft change
 * only memory, and flush writes the whole list back. The constructor reads each draft back by its
 * stored class name, so the file only round-trips while those classes keep their names. Read and
 * write failures are logged, never thrown.
 */
package com.dormevio.zhiyue.android.service.draft;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

/**
 * The drafts not yet uploaded. The constructor reads what the last flush wrote to drafts.json in
 * the app's files dir: an array of {"kind": draft class, "json": the draft's JSON}.
 */
public class DraftManager {
    private static final String TAG = "DraftManager";
    /**
     * drafts.json in the app's files directory, which the constructor reads and flush overwrites.
     */
    private final File file;
    private final List<Draft> drafts = new ArrayList<Draft>();

    public DraftManager(ZhiyueModel model) {
        file = new File(model.getSystemManagers().getContext().getFilesDir(), "drafts.json");
        try {
            if (file.exists()) {
                // The catch sits outside the loop, so a bad entry stops loading there: drafts
                // before it are kept, and those after it are lost.
                for (JsonNode n : JsonObjectMapper.getObjectMapper().readTree(file)) {
                    // An entry missing kind or json throws NullPointerException here, which the
                    // catch logs.
                    drafts.add(read(n.get("kind").asText(), n.get("json").asText()));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "drafts not read: " + e);
        }
    }

    /** A draft of the class named by kind (a Draft class name) from its JSON. */
    static Draft read(String kind, String json) throws Exception {
        // Loads the class by its full name; a renamed or moved Draft class makes saved entries
        // fail with ClassNotFoundException.
        return (Draft) JsonParser.getValueEx(json, Class.forName(kind));
    }

    /** Gives a new draft an id; a draft with the same id is replaced. */
    public synchronized void addDraft(Draft draft) {
        if (draft.getId() == null) {
            // Only drafts without an id get one, so re-adding an edited draft keeps its id.
            draft.setId(UUID.randomUUID().toString());
        }
        // Removing first keeps ids unique and moves a replaced draft to the end of the list; the
        // lock is reentrant, so the nested call is allowed.
        removeDraft(draft);
        drafts.add(draft);
    }

    public synchronized void removeDraft(Draft draft) {
        // Stored drafts always have ids because addDraft sets them; a draft passed in with a null
        // id matches nothing.
        drafts.removeIf(d -> d.getId().equals(draft.getId()));
    }

    public synchronized List<Draft> getDrafts() {
        // A copy of the list, so callers can iterate while other threads add or remove; the drafts
        // themselves are shared.
        return new ArrayList<Draft>(drafts);
    }

    public synchronized void flush() {
        try {
            ArrayNode a = JsonObjectMapper.getObjectMapper().createArrayNode();
            for (Draft d : drafts) {
                // kind is the full class name, such as ...draft.TougaoDraft; json is the draft's
                // JSON stored as a string inside the object.
                a.addObject().put("kind", d.getClass().getName()).put("json", JsonWriter.writeValue(d));
            }
            // Replaces the whole file; an empty list writes [].
            Files.write(file.toPath(), a.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Memory is left as it was, so a later flush writes the same drafts again.
            Log.e(TAG, "drafts not written: " + e);
        }
    }
}
