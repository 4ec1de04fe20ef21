package org.telegram.tgnet;

public class TLRPC {

    public static class User {
        public int id;
        public String first_name;
        public String last_name;
        public String username;
        public String phone;
    }
}
