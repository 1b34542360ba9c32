/*
 * Routes IC card and memory card calls to a backend chosen from PosType.model. "A90Z" goes to
 * IcApiBY, "A90S" goes to IcApiSB, and any other model gets a fixed code (1 for most methods). The
 * model is compared on every call, so the choice follows PosType.model at the time of the call.
 * Calling equals on it means it must be non-null. A few methods at the end skip the model check
 * and always call IcApiBY.
 */
package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.PosType;
import com.melmerio.trans.api.struct.ApduResp;
import com.melmerio.trans.api.struct.ApduSend;
import com.melmerio.trans.api.struct.MemCardInfo;
import com.melmerio.trans.api.struct.MemCardOut;
import com.melmerio.trans.api.struct.MemCardPwd;

public class IcApi {
    final static String TAG="ICAPI";
    /**
     * Card type codes 0x01 to 0x09, each value distinct.
     */
    public final static int AT24C02 =	0x01;
    public final static int AT24C08 =	0x02;
    public final static int AT24C16 =	0x03;
    public final static int AT88SC102=	0x04;
    public final static int AT88SC1604= 0x05;
    public final static int AT88C1608 = 0x06;
    public final static int	CPUCARD =	0x07;
    public final static int SLE44X2=	0x08;
    public final static int SLE44X8=	0x09;

    static byte g_autosend;


    /**
     * The context argument is ignored; every method is static, so an instance carries no state.
     */
    public IcApi(Context mContext)
    {
    }
    /**
     * With model "A90Z", this returns IcApiBY's result. With "A90S" it returns IcApiSB's. With any
     * other model it returns 1 without contacting a reader.
     */
    public static int  IccDetect_Api(int port)
    {
        if(PosType.model.equals("A90Z"))
        {
            return IcApiBY.IccDetect_Api(port);
        }
        else if(PosType.model.equals("A90S"))
        {
            return IcApiSB.IccDetect_Api(port);
        }
        else
        {
            return 1;
        }
    }

    public static int  IccDetectOut_Api(int port)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.IccDetectOut_Api(port);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.IccDetectOut_Api(port);
        else
            return 1;

    }

    /**
     * answer_to_revet and answer_to_len are passed to the backend as the same array references, so
     * the caller sees whatever the backend writes into them.
     */
    public static int  IccInit_Api(int port, int Vol,byte[] answer_to_revet,byte[] answer_to_len)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.IccInit_Api(port,Vol,answer_to_revet,answer_to_len);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.IccInit_Api(port,Vol,answer_to_revet, answer_to_len);
        else
            return 1;

    }

    /**
     * A90S gets -1 without calling IcApiSB, while unknown models get 1, so the two fallback codes
     * differ.
     */
    public static int IcCardSetAutoResp(int port, int autoresp)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.IcCardSetAutoResp(port,autoresp);
        else if(PosType.model.equals("A90S"))
            return -1;
        else
            return 1;

    }

    /**
     * For an unrecognised model this does nothing and gives the caller no result to check.
     */
    public static void IccPowerOff_Api(int port)
    {
        if(PosType.model.equals("A90Z"))
            IcApiBY.IccPowerOff_Api(port);
        else if(PosType.model.equals("A90S"))
            IcApiSB.IccPowerOff_Api(port);

    }
    /**
     * The backend fills mApduResp. For an unrecognised model it is left as the caller passed it.
     */
    public static void IccIsoCommand_Api(int port, ApduSend mApduSend, ApduResp mApduResp)
    {
        if(PosType.model.equals("A90Z"))
            IcApiBY.IccIsoCommand_Api(port,mApduSend,mApduResp);
        else if(PosType.model.equals("A90S"))
            IcApiSB.IccIsoCommand_Api(port,mApduSend,mApduResp);
    }
    /**
     * Only A90Z is forwarded; A90S and every other model get -1.
     */
    public static int IccGetCardType_Api()
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.IccGetCardType_Api();
        else
            return -1;

    }
    /**
     * The memory card methods below use the same three-way choice and return 1 for unrecognised
     * models.
     */
    public static int MemIccPowerOff_Api(MemCardInfo mInfo)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.MemIccPowerOff_Api(mInfo);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.MemIccPowerOff_Api(mInfo);
        else
            return 1;
    }
    public static int MemIccPowerOn_Api(MemCardInfo mInfo)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.MemIccPowerOn_Api(mInfo);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.MemIccPowerOn_Api(mInfo);
        else
            return 1;
    }
    public static int MemIccCheck_Api(MemCardInfo mMemCardInfo, int ucMemCardType, MemCardOut mOut)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.MemIccCheck_Api(mMemCardInfo  , ucMemCardType, mOut);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.MemIccCheck_Api(mMemCardInfo  , ucMemCardType, mOut);
        else
            return 1;
    }
    /**
     * ucAddr and ucLen go to the backend unchanged; this layer does no range check.
     */
    public static int MemIccReadData_Api(MemCardInfo mMemCardInfo, int  ucAddr, int ucLen, MemCardOut mOut)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.MemIccReadData_Api(mMemCardInfo  , ucAddr, ucLen, mOut);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.MemIccReadData_Api(mMemCardInfo  , ucAddr, ucLen, mOut);
        else
            return 1;
    }
    public static int MemIccWriteData_Api(MemCardInfo mMemCardInfo, byte[] ucInData, int  ucAddr, int ucLen,MemCardOut mOut)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.MemIccWriteData_Api(mMemCardInfo  , ucInData, ucAddr, ucLen,mOut);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.MemIccWriteData_Api(mMemCardInfo  , ucInData, ucAddr, ucLen,mOut);
        else
            return 1;
    }
    public static int MemIccPwdProc_Api(MemCardInfo mMemCardInfo, MemCardPwd mMemCardPwd,  MemCardOut mOut)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.MemIccPwdProc_Api(mMemCardInfo  , mMemCardPwd, mOut);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.MemIccPwdProc_Api(mMemCardInfo  , mMemCardPwd, mOut);
        else
            return 1;
    }
    public static int Mem4442IccGetPwdCount_Api(MemCardOut pOut)
    {
        if(PosType.model.equals("A90Z"))
            return IcApiBY.Mem4442IccGetPwdCount_Api(pOut);
        else if(PosType.model.equals("A90S"))
            return IcApiSB.Mem4442IccGetPwdCount_Api(pOut);
        else
            return 1;
    }

    /**
     * These last five methods call IcApiBY without checking the model, so an A90S device also
     * reaches the IcApiBY backend through them.
     */
    public static int samSetPpsSupport_Api(int nIccPort,boolean bIsSupport)
    {
        return IcApiBY.samSetPpsSupport_Api(nIccPort,bIsSupport);
    }
    public static int IcInit_Api(int scIndex,int index){
        return IcApiBY.IcInit_Api(scIndex,index);
    }
    public static int IcOpen_Api(int scIndex){
        return IcApiBY.IcOpen_Api(scIndex);
    }
    public static int IcSetSpeed_Api(int scIndex,int speed){
        return IcApiBY.IcSetSpeed_Api(scIndex,speed);
    }
    /**
     * pbtAtr is handed to IcApiBY as the caller's own array, which the backend may fill.
     */
    public static int IcPowerOn(int scIndex,byte[] pbtAtr){
        return IcApiBY.IcPowerOn(scIndex,pbtAtr);
    }
}
