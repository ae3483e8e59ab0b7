/*
 * A source with which observers of type T register.
 */
package lk.letsta.whitelabel.observator;

public interface Observable<T> {

    void register(T observator);
}
