/*
 * Tests LiveOpsObject and LiveOpsQuery against the stub server that LiveOpsBackend.start brings
 * up, and whose singletons it resets, before each test. Every helper starts an asynchronous call
 * and writes its callback's arguments into a small array that starts at PENDING. It then calls
 * await, which runs the main looper until the slot changes, so the helper returns only after its
 * callback has run. The tests cover the object life cycle, filtered and paged queries, overlapping
 * calls, raw collection calls through BackendRequestManager, and every call failing with the
 * backend pointed at a closed port.
 */
package com.igaworks.liveops.core;

import static com.igaworks.liveops.core.LiveOpsBackend.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.igaworks.liveops.network.BackendRequestManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveOpsObjectTest {

    /**
     * A sentinel separate from null is needed because null is a real answer: success for save and
     * delete, and "no such row" for get.
     */
    private static final Object PENDING = new Object();

    private final Application app = RuntimeEnvironment.getApplication();
    /** Each test has a collection of its own on the stand-in. */
    private final String className = "Score" + UUID.randomUUID().toString().replace("-", "");

    @Before
    public void startBackend() throws Exception {
        LiveOpsBackend.start();
    }

    /** What the save callback got: null on success. */
    private Object saved(LiveOpsObject object) throws InterruptedException {
        // The lambda can only capture effectively final locals, so it writes into an array element
        // instead.
        Object[] result = {PENDING};
        object.save(app, error -> result[0] = error);
        await(() -> result[0] != PENDING);
        return result[0];
    }

    private Object deleted(LiveOpsObject object) throws InterruptedException {
        Object[] result = {PENDING};
        object.delete(app, error -> result[0] = error);
        await(() -> result[0] != PENDING);
        return result[0];
    }

    /** {object, error} as getInBackground gave them. */
    private Object[] got(String objectId) throws InterruptedException {
        // The wait checks only the object slot, so a callback that gives a null object still ends
        // it, and the error slot then holds whatever came with that answer.
        Object[] result = {PENDING, null};
        LiveOpsQuery.createForClassName(className).getInBackground(objectId, app, (object, error) -> {
            result[0] = object;
            result[1] = error;
        });
        await(() -> result[0] != PENDING);
        return result;
    }

    private Object[] found(LiveOpsQuery<LiveOpsObject> query) throws InterruptedException {
        Object[] result = {PENDING, null};
        query.findInBackground(app, (rows, error) -> {
            result[0] = rows;
            result[1] = error;
        });
        await(() -> result[0] != PENDING);
        return result;
    }

    /**
     * level is put only when it is given, so the babe row lacks the field and whereExists("level")
     * can drop it.
     */
    private LiveOpsObject row(String name, int score, String team, Integer level) {
        LiveOpsObject row = new LiveOpsObject(className);
        row.put("name", name);
        row.put("score", score);
        row.put("team", team);
        if (level != null) row.put("level", level);
        return row;
    }

    @Test
    public void anObjectIsCreatedUpdatedFetchedAndDeleted() throws Exception {
        LiveOpsObject score = row("kim", 10, "blue", 1);
        // A null callback argument means success, and the first save assigns the object id.
        assertNull(saved(score));
        String id = score.getObjectId();
        assertFalse(id.isEmpty());

        score.put("score", 25);
        assertNull(saved(score));
        // Saving again updates the same row and does not create a new one, so the id is unchanged.
        assertEquals(id, score.getObjectId());

        LiveOpsObject fetched = (LiveOpsObject) got(id)[0];
        assertEquals(25, fetched.getInt("score"));
        assertEquals("kim", fetched.getString("name"));

        assertNull(deleted(fetched));
        // After the delete, get answers a null object with a null error, so a missing row is not
        // treated as an error.
        Object[] gone = got(id);
        assertNull(gone[0]);
        assertNull(gone[1]);

        // an empty id that is not the literal "" (read from a file, a text field) is new as well
        LiveOpsObject restored = row("lee", 20, "red", 1);
        restored.setObjectId(new String(""));
        assertNull(saved(restored));
        assertFalse(restored.getObjectId().isEmpty());

        // a create that the backend refuses (a row of no collection) fails, and the object stays new
        LiveOpsObject nameless = new LiveOpsObject(null);
        nameless.put("score", 5);
        assertTrue(saved(nameless) instanceof LiveOpsException);
        assertTrue(nameless.getObjectId().isEmpty());
    }

    @Test
    public void findGivesOnlyTheMatchingRowsInOrderAfterSkipUpToLimit() throws Exception {
        List<LiveOpsObject> rows = new ArrayList<>();
        rows.add(row("abby", 30, "blue", 3));
        rows.add(row("gabe", 50, "blue", 2));
        rows.add(row("cab", 40, "blue", 1));
        rows.add(row("tabs", 35, "blue", 4));
        rows.add(row("rabbit", 45, "red", 5));
        rows.add(row("crab", 20, "blue", 1));
        rows.add(row("babe", 60, "blue", null));
        rows.add(row("amber", 55, "blue", 1));
        for (LiveOpsObject row : rows) {
            assertNull(saved(row));
        }

        LiveOpsQuery<LiveOpsObject> query = LiveOpsQuery.createForClassName(className);
        query.whereContains("name", "ab");
        query.whereGreaterThanOrEqual("score", 30);
        query.whereNotEqualTo("team", "red");
        query.whereExists("level");
        query.orderByDescending("score");
        query.setSkip(1);
        query.setLimit(2);
        // Trace: contains "ab" drops amber, score >= 30 drops crab (20), team not red drops
        // rabbit, and exists level drops babe. Descending by score gives gabe 50, cab 40, tabs 35,
        // abby 30, and skip 1 with limit 2 leaves cab and tabs.
        Object[] result = found(query);

        assertNull(result[1]);
        @SuppressWarnings("unchecked")
        List<LiveOpsObject> page = (List<LiveOpsObject>) result[0];
        assertEquals(2, page.size());
        assertEquals("cab", page.get(0).getString("name"));
        assertEquals("tabs", page.get(1).getString("name"));
        // Rows the query returns carry the collection name they were read from.
        assertEquals(className, page.get(0).getClassName());

        // get by id asks for that id alone, whatever the query's skip
        Object[] got = {PENDING};
        query.getInBackground(rows.get(0).getObjectId(), app, (object, error) -> got[0] = object);
        await(() -> got[0] != PENDING);
        assertEquals("abby", ((LiveOpsObject) got[0]).getString("name"));

        // both bounds of a range on one field hold
        LiveOpsQuery<LiveOpsObject> range = LiveOpsQuery.createForClassName(className);
        range.whereGreaterThan("score", 30);
        range.whereLessThan("score", 50);
        range.setOrder("score");
        List<String> names = new ArrayList<>();
        for (Object row : (List<?>) found(range)[0]) names.add(((LiveOpsObject) row).getString("name"));
        // Strict bounds drop abby (30) and gabe (50), and amber (55) and babe (60) fail the upper
        // bound. Ascending order leaves tabs 35, cab 40, rabbit 45.
        assertEquals("[tabs, cab, rabbit]", names.toString());
    }

    @Test
    public void twoCallsBeforeTheFirstAnswerEachAnswerTheirOwnCallbackOnce() throws Exception {
        LiveOpsObject kim = row("kim", 10, "blue", 1);
        assertNull(saved(kim));
        LiveOpsObject lee = row("lee", 20, "blue", 1);
        // Both rows are saved first, so each has an id before the overlapping calls begin.
        assertNull(saved(lee));
        List<String> answers = new ArrayList<>();
        kim.save(app, error -> answers.add("save a " + error));
        // Two saves of the same object are issued before either answer arrives, and each callback
        // must run exactly once.
        kim.save(app, error -> answers.add("save b " + error));
        LiveOpsQuery<LiveOpsObject> query = LiveOpsQuery.createForClassName(className);
        query.setOrder("name");
        query.setLimit(1);
        query.findInBackground(app, (rows, error) -> answers.add("find a " + rows.get(0).getObjectId()));
        // The skip changes after the first find was issued, yet the expected answers give kim to
        // "find a" (name order, skip 0) and lee to "find b". So each find uses the paging in force
        // when it was called.
        query.setSkip(1); // the next page
        query.findInBackground(app, (rows, error) -> answers.add("find b " + rows.get(0).getObjectId()));

        await(() -> answers.size() >= 4);
        // The answers can arrive in any order, so they are sorted before the comparison.
        answers.sort(null);
        assertEquals("[find a " + kim.getObjectId() + ", find b " + lee.getObjectId() + ", save a null, save b null]", answers.toString());
    }

    @Test
    public void collectionsAreCreatedCountedAndRemoved() throws Exception {
        // This is the JSON fragment every raw call shares, with the app key and this test's
        // collection name as the id.
        String appKey = "\"appKey\":\"local-adbrix-key\",\"id\":\"" + className + "\"";
        assertEquals(0, raw("create", "{" + appKey + "}").getInt("code"));
        // Creating a collection that already exists answers code 2, where the first create
        // answered 0.
        assertEquals(2, raw("create", "{" + appKey + "}").getInt("code"));
        assertNull(saved(row("kim", 10, "blue", 1)));
        assertNull(saved(row("lee", 20, "red", 1)));
        // Only lee is on the red team, so counting where team is red gives 1.
        assertEquals(1, raw("count", "{" + appKey + ",\"where\":{\"team\":\"red\"}}").getInt("count"));
        assertEquals(0, raw("remove", "{" + appKey + "}").getInt("code"));
        // A second remove of a collection that is already gone answers code 1.
        assertEquals(1, raw("remove", "{" + appKey + "}").getInt("code"));
    }

    /**
     * Sends one raw collection call and parses the response string of its callback. The error is
     * ignored, so a null response makes await time out.
     */
    private JSONObject raw(String call, String json) throws Exception {
        String[] answer = {null};
        BackendRequestManager manager = BackendRequestManager.getInstance();
        switch (call) {
            case "create": manager.createCollection(app, json, (response, error) -> answer[0] = response); break;
            case "count": manager.countCollection(app, json, (response, error) -> answer[0] = response); break;
            // Any call name other than create or count goes to removeCollection.
            default: manager.removeCollection(app, json, (response, error) -> answer[0] = response);
        }
        await(() -> answer[0] != null);
        return new JSONObject(answer[0]);
    }

    @Test
    public void withTheBackendDownEveryCallbackGetsALiveOpsException() throws Exception {
        LiveOpsObject score = row("kim", 10, "blue", 1);
        // score is saved while the backend is still reachable, so the later update, fetch and
        // delete have an id to use.
        assertNull(saved(score));
        // down opens a server socket on a free port and closes it, then points the backend setting
        // there, so every connection is refused.
        LiveOpsBackend.down(app);

        assertTrue(saved(row("lee", 20, "blue", 1)) instanceof LiveOpsException);
        score.put("score", 11);
        assertTrue(saved(score) instanceof LiveOpsException);
        // A fetch that fails gives a null object together with a LiveOpsException, unlike the null
        // and null of a row that does not exist.
        Object[] fetched = got(score.getObjectId());
        assertNull(fetched[0]);
        assertTrue(fetched[1] instanceof LiveOpsException);
        Object[] listed = found(LiveOpsQuery.createForClassName(className));
        assertNull(listed[0]);
        assertTrue(listed[1] instanceof LiveOpsException);
        assertTrue(deleted(score) instanceof LiveOpsException);
    }
}
