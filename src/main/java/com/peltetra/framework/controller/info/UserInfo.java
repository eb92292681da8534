/*
 * Holds one logged-in user's identity and session data. The constructor sets the twelve string
 * fields once, and they have getters but no setters, so they never change after construction. Only
 * bindList, a public JSONArray that starts empty, can be read and changed from outside after that.
 */
package com.peltetra.framework.controller.info;

import org.json.JSONArray;

public class UserInfo {
    private String mUserId;//对应三方SDK 的用户Uid
    private String mSid;
    private String mUserType;//用户类型
    private String mFbUserId;//FB 的UserId
    private String mPrefix;//账号前缀
    private String mChannelUserId;
    private String mThirdUserId;//平台唯一用户ID
    private String mCustomData;

    private String mToken;
    private String mRsdkSign;
    private String mRsdkLoginTime;
    private String mExtInfo;
    /**
     * The constructor doesn't fill it and toString leaves it out; any code holding the object can
     * add to it or replace it, since the field is public and not final.
     */
    public JSONArray bindList = new JSONArray();
    /**
     * Arguments are positional strings with no checks, so swapping two of them, such as token and
     * rsdkSign, still compiles and stores the wrong values; null is stored as given.
     */
    public UserInfo(String userId, String sid, String userType, String fbUserId, String prefix, String mChannelUserId,
                    String mThirdUserId, String customData, String token, String rsdkSign, String rsdkLoginTime, String extInfo) {
        this.mUserId = userId;
        this.mSid = sid;
        this.mUserType = userType;
        this.mFbUserId = fbUserId;
        this.mPrefix = prefix;
        this.mChannelUserId = mChannelUserId;
        this.mThirdUserId = mThirdUserId;
        this.mCustomData = customData;
        this.mToken = token;
        this.mRsdkSign = rsdkSign;
        this.mRsdkLoginTime = rsdkLoginTime;
        this.mExtInfo = extInfo;
    }

    @Override
    public String toString() {
        // Prints eleven of the twelve string fields; mThirdUserId and bindList do not appear.
        return "[userId:" + mUserId + ","
                + "sid:" + mSid + ","
                + "userType:" + mUserType + ","
                + "fbUserId:" + mFbUserId + ","
                + "prefix:" + mPrefix + ","
                + "channelUserId:" + mChannelUserId + ","
                + "CustomData:" + mCustomData + ","
                + "token:" + mToken + ","
                + "rsdkSign:" + mRsdkSign + ","
                + "rsdkLoginTime:" + mRsdkLoginTime + ","
                + "mExtInfo:" + mExtInfo + ""
                + "]";
    }

    public String getUserId() {
        return mUserId;
    }

    public String getUserType() {
        return mUserType;
    }

    public String getFbUserId() {
        return mFbUserId;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public String getChannelUserId() {
        return mChannelUserId;
    }

    public String getThirdUserId() {
        return mThirdUserId;
    }

    public String getCustomData() {
        return mCustomData;
    }

    public String getToken() {
        return mToken;
    }

    public String getRsdkSign() {
        return mRsdkSign;
    }

    public String getRsdkLoginTime() {
        return mRsdkLoginTime;
    }

    public String getExtInfo() {
        return mExtInfo;
    }

    public String getSid() {
        return mSid;
    }


}
