/*
 * Routes each static magnetic-card call to one of two reader back ends, chosen on every call by
 * comparing PosType.model with two fixed model strings. Only MagCardApiBY supports track codes,
 * LRC checking and raw track data; for MagCardApiSB those calls return fixed values. When the
 * model matches neither string, no reader is touched and each call returns a constant.
 */
package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.PosType;

public class MagCardApi {
    static final String TAG = "MAGAPI";
    /**
     * The context argument is ignored; every method is static, so no instance is needed to use
     * them.
     */
    public MagCardApi(Context context){
        
    }
    public static int MagOpen_Api(){
      if(PosType.model.equals("A90Z")){
          return MagCardApiBY.MagOpen_Api();
      }else if(PosType.model.equals("A90S")){
          return MagCardApiSB.MagOpen_Api();
      }
      // Unknown model: 1 is returned without touching any reader.
      return 1;
    }
    
    public static int MagClose_Api(){
        if(PosType.model.equals("A90Z")){
            return MagCardApiBY.MagClose_Api();
        }else if(PosType.model.equals("A90S")){
         return MagCardApiSB.MagClose_Api();
        }
        return 1;
    }
    
    public static void MagReset_Api(){
        if(PosType.model.equals("A90Z")){
            MagCardApiBY.MagReset_Api();
        }else if(PosType.model.equals("A90S")){
            MagCardApiSB.MagReset_Api();
        }
    }
    
    public static int MagSwiped_Api(){
        if(PosType.model.equals("A90Z")){
            return MagCardApiBY.MagSwiped_Api();
        }else if(PosType.model.equals("A90S")){
         return MagCardApiSB.MagSwiped_Api();
        }
        return 1;
    }

    public static int MagRead_Api(byte[] MAG_DATA,byte[] MAG_DATA_LEN){
         if(PosType.model.equals("A90Z")){
             return MagCardApiBY.MagRead_Api( MAG_DATA,MAG_DATA_LEN);
         }else if(PosType.model.equals("A90S")){
          return MagCardApiSB.MagRead_Api( MAG_DATA,MAG_DATA_LEN);
         }
        // Unknown model returns 0, the same value MagCardApiBY gives when the reader is closed or
        // nothing was swiped.
        return 0;
    }
    
    public static int MagGetTradCode_Api(int iTradNo){
        if(PosType.model.equals("A90Z")){
            return MagCardApiBY.MagGetTradCode_Api( iTradNo);
        }else if(PosType.model.equals("A90S")){
         // The second back end keeps no per-track status, so a fixed 0 is returned.
         return 0;
        }
        return 0;
    }
    
    public static int MagSetCheckLrc_Api(boolean checkLrc){
        if(PosType.model.equals("A90Z")){
            return MagCardApiBY.MagSetCheckLrc_Api( checkLrc);
        }else if(PosType.model.equals("A90S")){
         // LRC checking cannot be set on the second back end, so it reports 1, the same as
         // MagCardApiBY with a closed reader.
         return 1;
        }
        return 1;
    }
    
  public static byte[] getTrackData_Api(int iTradNo){
        if(PosType.model.equals("A90Z")){
            return MagCardApiBY.getTrackData_Api( iTradNo);
        }else if(PosType.model.equals("A90S")){
         // Raw track bytes are kept only by MagCardApiBY; every other model yields null.
         return null;
        }
        return null;
    }
  
}
