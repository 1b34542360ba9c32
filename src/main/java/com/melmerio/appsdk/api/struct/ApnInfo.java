/*
 * Holds one set of access-point settings as mutable public fields with matching getters and
 * setters, and moves them across Binder as a Parcelable. Every field travels in one fixed order:
 * apnId as an int first, then the nineteen strings in declaration order. CREATOR builds a fresh
 * object from a Parcel, while readFromParcel refills an existing instance in place. All three of
 * these rely on the same order.
 */
package com.melmerio.appsdk.api.struct;

import android.os.Parcel;
import android.os.Parcelable;

public class ApnInfo implements Parcelable {
    /**
     * The constructor does not set apnId, so it stays 0 until assigned or read from a Parcel.
     */
    public int apnId;
    public String name;
    public String apn;
    public String mcc;
    public String mnc;
    public String proxy;
    public String port;
    public String MMSProxy;
    public String MMSPort;
    public String userName;
    public String server;
    public String password;
    public String MMSC;
    public String authType;
    public String protocol;
    public String roamingProtocol;
    public String type;
    public String bearer;
    public String MVNOType;
    public String MVNOMatchData;
    /**
     * Starts every string as empty rather than null, except authType and bearer, which get the
     * fixed defaults "-1" and "0". Reading a Parcel later overwrites all of these, and a field
     * becomes null if the sender wrote null.
     */
    public ApnInfo(){
        name = "";
        apn = "";
        mcc = "";
        mnc = "";
        proxy = "";
        port = "";
        MMSProxy = "";
        MMSPort = "";
        userName = "";
        server = "";
        password = "";
        MMSC = "";
        authType = "-1";
        protocol = "";
        roamingProtocol = "";
        type = "";
        bearer = "0";
        MVNOType = "";
        MVNOMatchData = "";

    }

    public static final Parcelable.Creator<ApnInfo> CREATOR = new Parcelable.Creator<ApnInfo>() {
        public ApnInfo createFromParcel(Parcel source) {
            // Each field read replaces a constructor default, so a round trip keeps the sender's
            // values exactly, including null strings and apnId.
            ApnInfo apnInfo = new ApnInfo();
            apnInfo.apnId = source.readInt();
            apnInfo.name = source.readString();
            apnInfo.apn = source.readString();
            apnInfo.mcc = source.readString();
            apnInfo.mnc = source.readString();
            apnInfo.proxy = source.readString();
            apnInfo.port = source.readString();
            apnInfo.MMSProxy = source.readString();
            apnInfo.MMSPort = source.readString();
            apnInfo.userName = source.readString();
            apnInfo.server = source.readString();
            apnInfo.password = source.readString();
            apnInfo.MMSC = source.readString();
            apnInfo.authType = source.readString();
            apnInfo.protocol = source.readString();
            apnInfo.roamingProtocol = source.readString();
            apnInfo.type = source.readString();
            apnInfo.bearer = source.readString();
            apnInfo.MVNOType = source.readString();
            apnInfo.MVNOMatchData = source.readString();
            return apnInfo;
        }

        public ApnInfo[] newArray(int size) {
            return new ApnInfo[size];
        }
    };

    /**
     * The fields are public too, so these accessors are not the only way state changes. The
     * setters accept any value, null included, without checks.
     */
    public int getApnId() {
        return apnId;
    }

    public void setApnId(int apnId) {
        this.apnId = apnId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getMMSProxy() {
        return MMSProxy;
    }

    public void setMMSProxy(String MMSProxy) {
        this.MMSProxy = MMSProxy;
    }

    public String getMMSPort() {
        return MMSPort;
    }

    public void setMMSPort(String MMSPort) {
        this.MMSPort = MMSPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMMSC() {
        return MMSC;
    }

    public void setMMSC(String MMSC) {
        this.MMSC = MMSC;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRoamingProtocol() {
        return roamingProtocol;
    }

    public void setRoamingProtocol(String roamingProtocol) {
        this.roamingProtocol = roamingProtocol;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBearer() {
        return bearer;
    }

    public void setBearer(String bearer) {
        this.bearer = bearer;
    }

    public String getMVNOType() {
        return MVNOType;
    }

    public void setMVNOType(String MVNOType) {
        this.MVNOType = MVNOType;
    }

    public String getMVNOMatchData() {
        return MVNOMatchData;
    }

    public void setMVNOMatchData(String MVNOMatchData) {
        this.MVNOMatchData = MVNOMatchData;
    }

    /**
     * This write order is the contract for both CREATOR and readFromParcel. A new field must go in
     * at the same position in all three or every later field shifts. flags is not used, so the
     * output is the same in every context.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(apnId);
        out.writeString(name);
        out.writeString(apn);
        out.writeString(mcc);
        out.writeString(mnc);
        out.writeString(proxy);
        out.writeString(port);
        out.writeString(MMSProxy);
        out.writeString(MMSPort);
        out.writeString(userName);
        out.writeString(server);
        out.writeString(password);
        out.writeString(MMSC);
        out.writeString(authType);
        out.writeString(protocol);
        out.writeString(roamingProtocol);
        out.writeString(type);
        out.writeString(bearer);
        out.writeString(MVNOType);
        out.writeString(MVNOMatchData);
    }

    /**
     * 0: no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Overwrites every field, apnId included, in the same order as writeToParcel. Because all
     * twenty are assigned, no value from before the read survives.
     */
    public void readFromParcel(Parcel in) {
        apnId = in.readInt();
        name = in.readString();
        apn = in.readString();
        mcc = in.readString();
        mnc = in.readString();
        proxy = in.readString();
        port = in.readString();
        MMSProxy = in.readString();
        MMSPort = in.readString();
        userName = in.readString();
        server = in.readString();
        password = in.readString();
        MMSC = in.readString();
        authType = in.readString();
        protocol = in.readString();
        roamingProtocol = in.readString();
        type = in.readString();
        bearer = in.readString();
        MVNOType = in.readString();
        MVNOMatchData = in.readString();
    }

}
