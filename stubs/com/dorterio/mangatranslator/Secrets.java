// Stand-in for the shipped app's hidden key store (Secrets): each getter returns the system property "secrets.<getter name>", or "" when unset; it holds no key.
package com.dorterio.mangatranslator;

public class Secrets {
    private static String setting(String getterName) {
        return System.getProperty("secrets." + getterName, "");
    }

    public String getxikuntulkocarkacir1(String packageName) {
        return setting("getxikuntulkocarkacir1");
    }

    public String getdeeplul1(String packageName) {
        return setting("getdeeplul1");
    }

    public String getsikuntulfrfr(String packageName) {
        return setting("getsikuntulfrfr");
    }

    public String getgeminibarulurhadehh(String packageName) {
        return setting("getgeminibarulurhadehh");
    }
}
