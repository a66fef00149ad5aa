/*
 * Holds one stored account: user ID, account name, token and its type, login state, login time and
 * account type, moved between PDDBMaster, the DAO and the SP fallback in PDDBManager.
 */
package com.obvanix.pd.DB;

public class PdAccBean {
    private String mUserID;
    private String mAcc;
    private String mToken;
    private String mType;
    /**
     * Holds PDDBMaster.STATE_LOGIN_SUCCESS (1) or STATE_LOGOUT (0); the SP fallback parses it from
     * the stored state string.
     */
    private int mState;
    /**
     * Seconds since the epoch, as PDDBManager.login sets it.
     */
    private long mTimeStamp;
    /**
     * PDDBManager.login stores "pd" here when its caller passed null.
     */
    private String accountType;



    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getmAcc() {
        return mAcc;
    }

    public void setmAcc(String mAcc) {
        this.mAcc = mAcc;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmUserID() {
        return mUserID;
    }

    public void setmUserID(String mUserID) {
        this.mUserID = mUserID;
    }

    public int getmState() {
        return mState;
    }

    public void setmState(int mState) {
        this.mState = mState;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }
}
