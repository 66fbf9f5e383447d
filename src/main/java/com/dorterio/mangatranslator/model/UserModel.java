/*
 * Mutable user state shared by reference: UserDocListener and SyncCallback change the quota in
 * place and publish the same object again.
 */
package com.dorterio.mangatranslator.model;

/** The signed-in device user: daily quota (-1 while unknown) and premium state. */
public class UserModel {
    /**
     * Null until UserDocListener sets it to the document id.
     */
    private String uid;
    private long quota;
    private boolean premium;

    public UserModel(long quota, boolean premium) {
        this.quota = quota;
        this.premium = premium;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getQuota() {
        return quota;
    }

    public void setQuota(long quota) {
        this.quota = quota;
    }

    public boolean isPremium() {
        return premium;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
