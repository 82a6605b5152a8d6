/*
 * Exercises draft storage and upload through the application's DraftManager and DraftUploadService
 * against a stub server. Drafts are added and flushed, then read back by a new manager built on
 * the same model, which proves they persist. upload() adds a draft and starts the service through
 * its public helper, builds the started service from the captured intent, and polls until it stops
 * itself. The parser test reads JSON written by JsonWriter back through MetaParser's typed
 * readers.
 */
package com.dormevio.zhiyue.android.service.draft;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.meta.draft.*;
import com.dormevio.zhiyue.android.utils.json.*;
import com.dormevio.zhiyue.stub.AppServer;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftTest {
    /**
     * Static so the class-level start and stop share it; the server-down test swaps in a fresh
     * instance.
     */
    static AppServer server;
    final ZhiyueApplication app = (ZhiyueApplication) RuntimeEnvironment.getApplication();
    final MetaParser parser = new MetaParser(new JsonParser());

    @BeforeClass
    public static void up() throws Exception {
        server = AppServer.start();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Test
    public void savedDraftsAreReadBackAsTheirKindAfterRestart() {
        DraftManager m = app.getDraftManager();
        TougaoDraft t = new TougaoDraft();
        t.setTitle("旧");
        m.addDraft(t);
        TougaoDraft same = new TougaoDraft();
        same.setId(t.getId());
        same.setTitle("新");
        // This draft has the first one's id. The read-back expects two drafts with the first
        // titled "新", so a repeated id replaces the earlier draft in its place rather than adding
        // another.
        m.addDraft(same);
        m.addDraft(new ArticlePostDraft());
        m.flush();
        // A new manager reads from storage rather than from the app's in-memory list, so this
        // shows what flush wrote.
        List<Draft> back = new DraftManager(app.getZhiyueModel()).getDrafts();
        assertEquals(2, back.size());
        assertTrue(back.get(0) instanceof TougaoDraft);
        assertEquals("新", back.get(0).getTitle());
        assertTrue(back.get(1) instanceof ArticlePostDraft);
    }

    @Test
    public void uploadedDraftBecomesAnArticleAndLeavesTheManager() throws Exception {
        File img = new File(app.getFilesDir(), "a.png");
        Files.write(img.toPath(), new byte[] {7, 8, 9});
        ArticleDraft d = draft(img.getPath());
        assertTrue(upload(d));
        assertTrue(app.getDraftManager().getDrafts().isEmpty());
        // The upload does not report the id the server gave the article, so ids 1000 to 1099 are
        // scanned for the one titled "上传".
        String id = IntStream.range(1000, 1100).mapToObj(String::valueOf)
                .filter(i -> server.article(i) != null && server.article(i).get("title").asText().equals("上传")).findFirst().get();
        JsonNode a = JsonObjectMapper.getObjectMapper().readTree(app.getZhiyueModel().get("/article?id=" + id));
        assertEquals("正文", a.get("content").asText());
        assertEquals("101 30.5,114.3", server.article(id).get("clipId").asText() + " " + server.article(id).get("loc").asText());
        // The image URL comes from the server's article JSON. Fetching it must return the same
        // three bytes written to a.png, so the file went up unchanged.
        assertArrayEquals(new byte[] {7, 8, 9}, app.getZhiyueModel().getBytes(a.get("images").get(0).get("url").asText()));
    }

    @Test
    public void draftStaysWhenServerIsDownAndStopServiceStopsIt() throws Exception {
        server.stop();
        try {
            // With the server down the service still stops itself, so upload returns true, but the
            // draft must stay in the manager.
            assertTrue(upload(draft(null)));
            assertEquals(1, app.getDraftManager().getDrafts().size());
        } finally {
            server = AppServer.start();
        }
        DraftUploadService.stopService(app);
        assertEquals(DraftUploadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void parserReadsWhatJsonWriterWroteAndRejectsBadJson() throws Exception {
        ArticleDraft d = draft("/sd/a.jpg");
        assertEquals("101", parser.toArticleDraft(JsonWriter.writeValue(d)).getClipId());
        assertEquals("30.5,114.3", parser.toArticlePostDraft(JsonWriter.writeValue(d)).getLoc());
        // One ArticleDraft's JSON is read as three different draft types, each reader taking the
        // fields it knows.
        TougaoDraft t = parser.toTougaoDraft(JsonWriter.writeValue(d));
        assertEquals("上传", t.getTitle());
        List<ImageDraftImpl> imgs = parser.toLocalImgInfos(JsonWriter.writeValue(d.getImages()));
        assertEquals("/sd/a.jpg 90 true", imgs.get(0).getPath() + " " + imgs.get(0).getRotate() + " " + imgs.get(0).isLocal());
        try {
            // Malformed JSON must surface as DataParserException, not as null.
            parser.toTougaoDraft("{bad");
            fail();
        } catch (DataParserException expected) {
        }
    }

    private ArticleDraft draft(String imagePath) {
        ArticleDraft d = new ArticleDraft();
        d.setTitle("上传");
        d.setPostText("正文");
        d.setClipId("101");
        d.setLoc("30.5,114.3");
        if (imagePath != null) {
            // The ArrayList keeps the image list changeable, since List.of alone gives an
            // immutable list. The 90 and true come back through the parser test as rotate and
            // isLocal.
            d.setImages(new ArrayList<>(List.of(new ImageDraftImpl(new LocalImgInfo(imagePath, 90), true, 80, 80))));
        }
        return d;
    }

    /** Adds the draft, runs the service on it and waits up to 5 s for it to stop itself. */
    private boolean upload(Draft d) throws InterruptedException {
        // The draft must be in the manager before the service starts, since the tests then check
        // whether the manager still holds it.
        app.getDraftManager().addDraft(d);
        DraftUploadService.start(app, d, false);
        Intent intent = shadowOf(app).getNextStartedService();
        DraftUploadService s = Robolectric.buildService(DraftUploadService.class, intent).create().startCommand(0, 1).get();
        org.robolectric.shadows.ShadowService shadow = shadowOf(s);
        // At most 50 sleeps of 100 ms. If the service has not stopped itself by then, upload
        // returns false.
        for (int i = 0; i < 50 && !shadow.isStoppedBySelf(); i++) {
            Thread.sleep(100);
        }
        return shadow.isStoppedBySelf();
    }
}
