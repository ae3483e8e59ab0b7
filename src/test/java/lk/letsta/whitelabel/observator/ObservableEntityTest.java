/*
 * Checks ObservableEntity's observer list through an empty anonymous subclass. Registering the
 * same object a second time adds nothing, notifyChange visits observers in registration order, and
 * an unregistered observer is skipped.
 */
package lk.letsta.whitelabel.observator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ObservableEntityTest {

    @Test
    public void observersAreNotifiedOnceEachInOrderUntilUnregistered() {
        ObservableEntity<List<String>> entity = new ObservableEntity<List<String>>() {
        };
        // equal but not the same: both are observers
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        entity.register(first);
        entity.register(second);
        // Registering first again must neither add a second entry nor move it behind second.
        entity.register(first);

        List<List<String>> notified = new ArrayList<>();
        // notifyChange hands each observer to the given action, which here records it.
        entity.notifyChange(notified::add);
        assertEquals(2, notified.size());
        assertSame(first, notified.get(0));
        assertSame(second, notified.get(1));

        entity.unregister(first);
        notified.clear();
        entity.notifyChange(notified::add);
        assertEquals(1, notified.size());
        assertSame(second, notified.get(0));
    }
}
