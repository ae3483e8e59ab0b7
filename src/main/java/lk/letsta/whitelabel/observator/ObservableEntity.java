/*
 * Keeps observers only through weak references and calls back each live one on demand, so
 * registering an observer does not keep it alive. register skips an observer that is already
 * present, and notifyChange drops entries whose observer was garbage collected.
 */
package lk.letsta.whitelabel.observator;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class ObservableEntity<T> implements Observable<T> {

	/**
	 * A concurrent queue lets callers register or unregister while another thread iterates,
	 * because its iterators are weakly consistent and do not throw.
	 */
	private final Queue<WeakReference<T>> observators = new ConcurrentLinkedQueue<WeakReference<T>>();

	@Override
	public void register(T observator) {
		if (!isRegistered(observator)) {
			observators.add(new WeakReference<T>(observator));
		}
	}

	private boolean isRegistered(T observatorToAdd) {
		boolean found = false;
		Iterator<WeakReference<T>> itObservators = this.observators.iterator();
		while (itObservators.hasNext() && !found) {
			T observator = itObservators.next().get();
			// Compared by identity rather than equals, so two equal but distinct observers are
			// both registered.
			if (observator == observatorToAdd) {
				found = true;
			} else {
				found = false;
			}
		}
		return found;
	}

	protected void notifyChange(Notify<T> notify) {
		Iterator<WeakReference<T>> itObservators = this.observators.iterator();
		while (itObservators.hasNext()) {
			T observator = itObservators.next().get();
			if (observator != null) {
				notify.execute(observator);
			} else {
				// drop observers that have been garbage collected
				itObservators.remove();
			}
		}
	}

	public void unregister(T observatorToDelete) {
		Iterator<WeakReference<T>> itObservators = this.observators.iterator();
		while (itObservators.hasNext()) {
			T observator = itObservators.next().get();
			if (observator == observatorToDelete) {
				itObservators.remove();
			}
		}
	}

	/**
	 * Callback that notifyChange applies to each live observer.
	 */
	protected static interface Notify<T> {
		void execute(T observator);
	}
}
