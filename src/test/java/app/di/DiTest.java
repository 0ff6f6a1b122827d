/*
 * Unit tests for the dependency-injection helpers, run on the plain JVM. The event bus holds
 * events posted before dispatchQueued and then delivers them in order to the subscribers of the
 * posted type, each through its own executor or the bus default. The memoizing provider makes one
 * successful factory call, null results included, and calls the factory again after a throw. The
 * set provider resolves lazily, drops duplicates, shows providers added later and gives a second
 * concurrent caller the full set. The cycle exception lists its dependencies by name.
 */
package app.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class DiTest {

    @Test
    public void eventBusQueuesUntilDispatchThenDeliversToExactType() {
        List<Object> a = new ArrayList<>();
        List<Object> b = new ArrayList<>();
        List<Runnable> own = new ArrayList<>();
        // The default executor runs each delivery on the calling thread, so subscribers without an
        // executor of their own get events at once.
        EventBus bus = new EventBus(Runnable::run);
        bus.subscribe(String.class, e -> a.add(e.getPayload()));
        // This subscriber's executor only stores the runnable in own, so its deliveries wait until
        // the test runs them.
        bus.subscribe(String.class, own::add, e -> b.add(e.getPayload()));
        bus.subscribe(Integer.class, e -> fail("wrong type"));
        bus.post(new Event<>(String.class, "1"));
        bus.post(new Event<>(String.class, "2"));
        // Events posted before dispatchQueued are held, not delivered.
        assertTrue(a.isEmpty());

        // Flushes the held events in the order they were posted; the default-executor subscriber
        // receives them at once.
        bus.dispatchQueued();
        assertEquals(Arrays.asList("1", "2"), a);
        assertTrue(b.isEmpty());
        own.forEach(Runnable::run);
        // Running the stored runnables delivers the same two events, in order.
        assertEquals(Arrays.asList("1", "2"), b);

        bus.post(new Event<>(String.class, "3"));
        // After the dispatch, a post is delivered straight away, and own gains one more runnable,
        // for three in all.
        assertEquals(Arrays.asList("1", "2", "3"), a);
        assertEquals(3, own.size());
    }

    @Test
    public void eventBusKeepsOneEntryWithNewestExecutor() {
        List<Runnable> first = new ArrayList<>();
        List<Runnable> second = new ArrayList<>();
        Subscriber<String> subscriber = e -> { };
        EventBus bus = new EventBus(Runnable::run);
        // Subscribing the same subscriber twice keeps a single entry, and the second executor
        // replaces the first.
        bus.subscribe(String.class, first::add, subscriber);
        bus.subscribe(String.class, second::add, subscriber);
        bus.dispatchQueued();
        bus.post(new Event<>(String.class, "x"));
        // Only the newer executor got the delivery.
        assertEquals(0, first.size());
        assertEquals(1, second.size());
    }

    @Test
    public void memoizedProviderRunsFactoryOnceEvenForNull() {
        int[] calls = {0};
        // The factory counts its calls and returns null.
        MemoizedProvider<Object> provider = new MemoizedProvider<>(() -> {
            calls[0]++;
            return null;
        });
        assertNull(provider.get());
        assertNull(provider.get());
        // The null result was cached as well, so the factory ran only once.
        assertEquals(1, calls[0]);
    }

    @Test
    public void memoizedProviderRetriesAfterThrow() {
        int[] calls = {0};
        MemoizedProvider<String> provider = new MemoizedProvider<>(() -> {
            // Throws on the first call only.
            if (calls[0]++ == 0) {
                throw new IllegalStateException();
            }
            return "x";
        });
        try {
            provider.get();
            fail();
        } catch (IllegalStateException expected) {
        }
        // The failed call was not cached: the second get runs the factory again, and the third
        // reuses that result, for two factory calls.
        assertEquals("x", provider.get());
        assertEquals("x", provider.get());
        assertEquals(2, calls[0]);
    }

    @Test
    public void setProviderResolvesLazilyAndShowsLaterProviders() {
        int[] calls = {0};
        Provider<String> a = () -> {
            calls[0]++;
            return "a";
        };
        // Both providers give "a", so the set ends up with one element.
        SetProvider<String> provider = new SetProvider<>(Arrays.asList(a, () -> "a"));
        // No provider is called before the first get.
        assertEquals(0, calls[0]);
        Set<String> set = provider.get();
        assertEquals(Collections.singleton("a"), set);
        provider.addProvider(() -> "b");
        // The set returned earlier now also holds b from the provider added later.
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), set);
    }

    @Test
    public void setProviderSecondFirstGetWaitsForAllElements() throws Exception {
        CountDownLatch entered = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The only provider signals that it has started and then blocks until it is released.
        SetProvider<String> provider = new SetProvider<>(Collections.singletonList(() -> {
            entered.countDown();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return "a";
        }));
        Thread first = new Thread(provider::get);
        first.start();
        // Waits until the first get is inside the provider.
        entered.await();
        int[] seen = {-1};
        Thread second = new Thread(() -> seen[0] = provider.get().size());
        second.start();
        // The second get starts while the first is still blocked; it is given time to return early
        // with a partial set.
        second.join(300);
        release.countDown();
        first.join();
        second.join();
        // The second caller saw the full set of one element, so it waited for the first get to
        // finish.
        assertEquals(1, seen[0]);
    }

    @Test
    public void cycleMessageNamesDependenciesInOrder() {
        List<Dependency<?>> cycle =
                Arrays.asList(new Dependency<>(String.class), new Dependency<>(Integer.class));
        // The message lists each dependency by its class name, in the order given.
        assertEquals("Dependency cycle detected: [java.lang.String, java.lang.Integer]",
                new DependencyCycleException(cycle).getMessage());
    }
}
