/*
 * Tests the contactless card search. Each case scripts contactlessCardSearchTargetBegin through
 * CloudposHook.ANSWERS, calls searchTargetBegin, and records the callbacks as strings in events.
 * Events arrive through the main looper, so the tests idle it, or poll it with awaitEvents, before
 * checking the list. tearDown closes the reader and clears the scripts, so each test starts with a
 * fresh reader and no leftover answers.
 */
package cn.com.lornelix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ContactlessTest {

    private final List<String> events = new ArrayList<>();
    private Contactless contactless;

    @Before
    public void setUp() {
        contactless = PosManager.create().contactless();
        contactless.setCallback(new Contactless.ContactlessCallback() {
            @Override public void onCardInsert(int cardType) { events.add("insert " + cardType); }
            @Override public void onSearchTimeOut() { events.add("timeout"); }
            @Override public void onCollision() { events.add("collision"); }
            @Override public void onCardContact(int cardType) { events.add("contact " + cardType); }
            @Override public void onCeModeCardRead() { events.add("ce"); }
        });
    }

    @After
    public void tearDown() {
        contactless.close(0);
        CloudposHook.ANSWERS.clear();
    }

    /** The first search answers at once: a card letter becomes its type, a collision its event. */
    @Test
    public void searchAnsweredAtOncePostsOneEvent() {
        // A begin that finds a card returns 1 and posts one event. The letter 'B' becomes
        // CONTACTLESS_CARD_TYPE_B and 'C' becomes CONTACTLESS_CARD_TYPE_C.
        search(1, 'B');
        assertEquals(1, contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_EMV, 0, 1000));
        search(Contactless.CONTACTLESS_COLLISION, 0);
        assertEquals(1, contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_EMV, 0, 1000));
        search(1, 'C');
        assertEquals(1, contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_EMV, 0, 1000));
        // An error result is returned to the caller and posts nothing, which is why only three
        // events are expected.
        search(Contactless.CONTACTLESS_PERMISSION_ERROR, 0);
        assertEquals(Contactless.CONTACTLESS_PERMISSION_ERROR,
                contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_EMV, 0, 1000));
        // Idling the main looper delivers the queued events in the order they were posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("insert " + Contactless.CONTACTLESS_CARD_TYPE_B, "collision",
                "insert " + Contactless.CONTACTLESS_CARD_TYPE_C), events);
    }

    /** With no card at first, the search goes on in the background until a card or the timeout. */
    @Test
    public void backgroundSearchReportsLaterCardOrTimeout() throws InterruptedException {
        AtomicInteger polls = new AtomicInteger();
        // The first two polls find nothing, so the search continues in the background. The third
        // poll writes 'M', which arrives as CONTACTLESS_CARD_TYPE_MF1_S50.
        CloudposHook.ANSWERS.put("contactlessCardSearchTargetBegin", args -> {
            if (polls.incrementAndGet() < 3) return 0;
            CloudposHook.setBoxedInt((Integer) args[0], 'M');
            return 1;
        });
        // With a timeout of 0, the search still returns 1 and keeps polling until the third poll
        // finds the card.
        assertEquals(1, contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_TYPE_M, 0, 0));
        awaitEvents(1);
        contactless.searchTargetEnd(0);
        // Every poll now finds nothing, so this 300 ms search ends with a timeout event.
        search(0, 0);
        assertEquals(1, contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_EMV, 0, 300));
        // A begin while the background search is still running is refused.
        assertEquals(Contactless.CONTACTLESS_SEARCH_THREAD_ALREADY_START,
                contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_EMV, 0, 300));
        awaitEvents(2);
        assertEquals(Arrays.asList("insert " + Contactless.CONTACTLESS_CARD_TYPE_MF1_S50, "timeout"), events);
    }

    @Test
    public void searchIsRefusedWithoutCallbackOrWithNegativeMode() {
        // A negative mode is refused with -101 even when a callback is set; with no callback,
        // begin returns CONTACTLESS_NO_CALLBACK.
        assertEquals(-101, contactless.searchTargetBegin(0, -1, 0, 1000));
        contactless.setCallback(null);
        assertEquals(Contactless.CONTACTLESS_NO_CALLBACK,
                contactless.searchTargetBegin(0, Contactless.SEARCH_CARD_MODE_EMV, 0, 1000));
    }

    /** Answers every search with result, writing the card letter when it is non-zero. */
    private static void search(int result, int letter) {
        CloudposHook.ANSWERS.put("contactlessCardSearchTargetBegin", args -> {
            // The letter is written into the Integer out-parameter in place through setBoxedInt,
            // because assigning the argument in Java would not reach the caller.
            if (letter != 0) CloudposHook.setBoxedInt((Integer) args[0], letter);
            return result;
        });
    }

    private void awaitEvents(int count) throws InterruptedException {
        // Waits at most 5 seconds, idling the main looper every 10 ms so that background events
        // are delivered. If the time runs out, the method returns and the following assert fails.
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
