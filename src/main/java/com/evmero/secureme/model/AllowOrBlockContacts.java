package com.evmero.secureme.model;

/**
 * Groups the two kinds of entry kept in global.AppData's contact lists: contacts whose calls are
 * let through (Allowed) and contacts whose calls are ended (Blocked).
 */
public class AllowOrBlockContacts {

    public static class Allowed {
        private String name;
        private String number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    public static class Blocked {
        private String name;
        private String number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
