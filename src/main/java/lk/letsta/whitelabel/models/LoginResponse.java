/*
 * A login answer as Gson parses it: a session token and the person it belongs to.
 */
package lk.letsta.whitelabel.models;

import java.util.List;

public class LoginResponse {

    public String token;
    public Person person;

    public static class Person {
        public String id;
        public String name;
        public String email;
        public String avatar;
        public List<ClientKeyValue> client_key_values;
    }
}
