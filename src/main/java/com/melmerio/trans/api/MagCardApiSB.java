/*
 * Implements the same calls on top of CardService, which detects cards and fills its own track1 to
 * track3 ASCII buffers. MagSwiped_Api asks CardService to detect a card and reports success only
 * when a magnetic card was seen. MagRead_Api runs that check itself and, on a hit, packs the
 * CardService buffers in the layout MagCardApiBY uses: length byte and BCD for track 2, length
 * byte and BCD for track 3, then length byte and raw ASCII for track 1. Open and close only start
 * or stop CardService and always return 0.
 */
package com.melmerio.trans.api;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

class MagCardApiSB {
    
    /**
     * These buffers are zeroed only by init; reads and clears in this class use CardService's
     * buffers instead.
     */
    public static byte[] track1 = new byte[300];
    public static byte[] track2 = new byte[300];
    public static byte[] track3 = new byte[300];
    public static boolean magOpenflag = false;

    
    
    public static int MagOpen_Api(){
       CardService.startService();
       return 0;
    }
    
    public static int MagClose_Api(){
       // CardService's track buffers are zeroed before it is closed, so no track data from the
       // last card stays behind.
       ByteUtils.memset(CardService.track1, 0, CardService.track1.length);
       ByteUtils.memset(CardService.track2, 0, CardService.track2.length);
       ByteUtils.memset(CardService.track3, 0, CardService.track3.length);
       CardService.Close();
       return 0;
    }
    
    public static void MagReset_Api(){
        ByteUtils.memset(CardService.track1, 0, CardService.track1.length);
        ByteUtils.memset(CardService.track2, 0, CardService.track2.length);
        ByteUtils.memset(CardService.track3, 0, CardService.track3.length);
    }
    
    /**
     * Returns 0 when CardService reports a magnetic card, calling initOpenFlag and clearing
     * detectCardFlag on that hit, and 255 otherwise.
     */
    public static int MagSwiped_Api(){
        magOpenflag=true;
        CardService.detectCard(0, false);
        if(CardService.CardType == CardService.CardType_MAG){
            CardService.initOpenFlag();
            CardService.detectCardFlag = false;
            return 0;
        }
        return 255;
    }
    
    /**
     * Returns 0x31 with the packet in MAG_DATA and its length from CommonConvert.intToBytes in
     * MAG_DATA_LEN, 0x37 when no magnetic card is detected, and 1 if building the packet throws.
     * MagSwiped_Api is called here, so a read does its own detection.
     */
    public static int MagRead_Api(byte[] MAG_DATA,byte[] MAG_DATA_LEN){
        byte[] buf = new byte[900];
        if(MagSwiped_Api() ==0x00){
            CardService.CardType = -1;
            try {
                int position=0;
                if(ByteUtils.strlen(CardService.track2) != 0 ){
                    byte[] temp3 = new byte[900];
                    FormAscToBcd(CardService.track2,temp3,ByteUtils.strlen(CardService.track2));
                    ByteUtils.memcpy(buf, 1, temp3, 0, ByteUtils.strlen(CardService.track2));
                    if(ByteUtils.strlen(CardService.track2)%2 != 0 ){
                            buf[0] = (byte) (ByteUtils.strlen(CardService.track2)/2+1);
                    }else{
                        buf[0] =(byte)(ByteUtils.strlen(CardService.track2)/2);
                    }
                    // The length byte is masked with 0xFF so lengths above 127 advance position as
                    // unsigned values.
                    position += (buf[0] & 0xFF) + 1;
                }
                else
                {
                    // An absent track still takes one zero length byte, so each of the three
                    // sections is present in the packet.
                    buf[0] = 0x00;
                    position += 0x1;
                }
                
                if(ByteUtils.strlen(CardService.track3) != 0 ){
                    byte[] temp3 = new byte[900];
                    FormAscToBcd(CardService.track3,temp3,ByteUtils.strlen(CardService.track3));
                    ByteUtils.memcpy(buf, position+1, temp3, 0, ByteUtils.strlen(CardService.track3));
                    if(ByteUtils.strlen(CardService.track3)%2 != 0 ){
                        buf[position] = (byte) (ByteUtils.strlen(CardService.track3)/2+1);
                    }else{
                        buf[position] =(byte)(ByteUtils.strlen(CardService.track3)/2);
                    }
                    position += (buf[position] & 0xFF) + 1;
                    
                }
                else
                {
                    buf[position] = 0x00;
                    position += 0x1;
                }
                
                if(ByteUtils.strlen(CardService.track1) != 0 ){
                    ByteUtils.memcpy(buf, position+1, CardService.track1, 0, ByteUtils.strlen(CardService.track1));
                    buf[position] = (byte) ByteUtils.strlen(CardService.track1);
                    position += (buf[position] & 0xFF) + 1;
                }
                else
                {
                    buf[position] = 0x00;
                    position += 0x01;
                }
               
                ByteUtils.memcpy(MAG_DATA, buf, position);
                ByteUtils.memcpy(MAG_DATA_LEN, CommonConvert.intToBytes(position));
                return 0x31;

            } catch (Exception e) {
                return 1;
            }
        }
        return 0x37;
    }
    /**
     * Same digit packing as MagCardApiBY.FormAscToBcd, always starting at index 0 of both buffers
     * and with no exception handling.
     */
    private static void FormAscToBcd(byte[] pbAsc,byte[] pbBcd, int ndLen)

    {

        int i;

        byte[] inData = new byte[512];

    

        for (i = 0; i < ndLen; i++)

            inData[i/2] = (byte) ((pbAsc[i] << 4) | (pbAsc[++i] & 0x0f));

    

        if (ndLen%2!=0) 

        {

            inData[ndLen/2] |= 0xf;

            ByteUtils.memcpy(pbBcd, inData, (ndLen+1)/2);

        }

        else 

        {

            ByteUtils.memcpy(pbBcd, inData, ndLen/2);

        }

    }
    
    /**
     * Zeroes this class's own track buffers, not CardService's.
     */
    private static void init(){
        ByteUtils.memset(track1, 0, track1.length);
        ByteUtils.memset(track2, 0, track2.length);
        ByteUtils.memset(track3, 0, track3.length);
        
    }

   
}
