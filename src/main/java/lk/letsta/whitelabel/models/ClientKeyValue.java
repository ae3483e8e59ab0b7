/*
 * One key-value pair from a login's client_key_values list.
 */
package lk.letsta.whitelabel.models;

public class ClientKeyValue {

    public String key;
    public String value;
}
