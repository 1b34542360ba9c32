/*
 * Static C-style helpers: BCD and ASCII digit conversion, checks on date strings, amount
 * formatting into NUL-terminated byte arrays, and bit-map field flags. Field n of the bit map is
 * bit (n-1)%8, counted from the high bit, of byte (n-1)/8. Several methods are empty or return a
 * fixed value. Most catch exceptions and return an error code instead of throwing.
 */
package com.melmerio.trans.api;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.Log;
import com.melmerio.utils.StringUtils;

public class Itwell {
	/**
	 * Keeps the low nibble and adds 0x30, so 0x27 gives '7'. Nibbles A to F give ':' through '?'.
	 */
	public static byte aabcd_to_asc(byte bcd)
	{
		bcd=(byte) (bcd&0x0F);

		bcd=(byte) (bcd+0x30);

		return bcd;
	}
	/**
	 * Any character outside 0-9, A-F and a-f returns 0, the same as '0'.
	 */
	public static int Hex2Bin(int c)
	{
	    
	    if( (c>= 48) && (c<= 57))
	    {
	     return c-48;
	    }

	    if( (c>= 65) && (c<= 70))
	    {
	     return c-65+10;
	    }
	    
	    if( (c>= 97) && (c<= 102))
	    {
	     return c-97+10;
	    }  
	    return 0; 
	}
	public static int DbgOut_Api(byte[] pucStr, String pucFileName,int LineNo,int iLevel, int iMode, byte[] pucModuleName) 
	{
		return 0;
	}

	public static void PrintFormat(String pucFileName,byte[] printData, int dataLen){

	}
	public static void ModemParamDown(byte[] pucFileName, int printData){	
	}
	public static int DbgSet_Api(int iLevel) 
	{
		return 0;
	}

	public static int ReadPosNo(byte[] pucPosNo) 
	{
		return 1;
	}


	/**
	 * Keeps only the last two decimal digits: 123 gives 0x23.
	 */
	public static void U8ToBcd_ITWELL(byte[] pucBcdBuf, int uiU8Value)
	{
		pucBcdBuf[0] = (byte) (((uiU8Value % 100) / 10 << 4) + (uiU8Value % 10));
	}
	/*
	 * ascCount 一共转化多少 把BCD码转化为ASCII码
	 */
	public static void FormBcdToAsc(byte[] ascAdd,byte[] BcdBuf, int ascCount)
	{
        int i,j;
        // Each byte gives two characters, high nibble first. An odd ascCount takes the high nibble
        // of the next byte: ascCount 3 with {0x12, 0x34} gives "123".
        for(i=j=0 ; i < (ascCount/2) ; i++)
        {
             ascAdd[j]=(byte)((BcdBuf[i] & 0XF0) >> 4);
             ascAdd[j]=aabcd_to_asc(ascAdd[j]);
             j++;
             ascAdd[j] = (byte) (BcdBuf[i] & 0X0F);
             ascAdd[j] = aabcd_to_asc(ascAdd[j]);
             j++;
        }
        if(ascCount%2!=0)//单数最后一脚10进制的转换
        {
              ascAdd[j]=(byte)((BcdBuf[i] & 0XF0) >> 4);
              ascAdd[j]=aabcd_to_asc(ascAdd[j]);
        } 
    }
	public static void AssertPrint(byte[] line,int p, byte[] fileName) 
	{
		
	}

	public static int IntToBcd(byte[] ubTemBCD, int iZongData, int iSize) 
	{
		return MathsApi.LongToBcd_Api(ubTemBCD, iZongData, iSize);
	}


	/**
	 * 检验日期 YYYYMMDD
	 * @param datastr 
	 * @return 0 合法, 1 不合法
	 */
	public static int CheckDate(byte[] datastr)
	{
		// The first 8 bytes must be ASCII digits. Then the month must be 1 to 12 and the day 1 to
		// 31, with 31 rejected for 30-day months. February allows 29 only in a Gregorian leap
		// year: 2000 is a leap year, 1900 is not. An array that is too short throws and returns 1.
		try {
			for(int i = 0; i < 8; i++) {
				if((datastr[i] < 0x30) || (datastr[i] > 0x39)) {
					return 1;
				}
			}
			String time = new String(datastr,0,8);
			int year = Integer.valueOf(time.substring(0, 4));
			int mon =Integer.valueOf(time.substring(4, 6));
			int day =Integer.valueOf(time.substring(6, 8));
			if(mon > 12 || mon <= 0 || day > 31 || day <= 0){
				return 1;
			}
			if((mon == 4 || mon == 6|| mon == 9|| mon == 11)&& day == 31){
				return 1;
			}
			if(mon == 2)
			{
				boolean isLeapYear = false;
				if(year % 400 == 0 || ((year % 4 == 0) && (year % 100 != 0)))
				isLeapYear = true;
				if(isLeapYear != true && day > 28)
					return 1;
				if(isLeapYear && day > 29)
				return 1;
			}
		}catch(Exception e) {
			return 1;
		}
		return 0;
	}
	/**
	 * 检验日期 YYMM
	 * @param datastr 
	 * @return 0 合法, 1 不合法
	 */
	public static int CheckYYMM(byte[] datastr)
	{
		try {
			for(int i = 0; i < 4; i++) {
				if((datastr[i] < 0x30) || (datastr[i] > 0x39)) {
					return 1;
				}
			}
			// Only the month digits at positions 2 and 3 are range-checked; any four digits pass
			// as the year.
			String time = new String(datastr,2,2);
			int mon =Integer.valueOf(time);
			if(mon > 12 || mon <= 0 ){
				return 1;
			}
		}catch(Exception e) {
			return 1;
		}
		return 0;
	}
	/**
	 * 检验日期 MMYY
	 * @param datastr 
	 * @return 0 合法, 1 不合法
	 */
	public static int CheckMMYY(byte[] datastr)
	{
		try {
			// The whole array is read, but only the first two characters are parsed. Text that is
			// not a number makes valueOf throw, which returns 1.
			String time = new String(datastr);
			time = time.substring(0, 2);
			int mon =Integer.valueOf(time);
			if(mon > 12 || mon <= 0 ){
				return 1;
			}
		}catch(Exception e) {
			return 1;
		}
		return 0;
	}
	/**
	 * format_amt 格式化金额数据
	 */
	public static void format_amt(byte[] ucformateamt, int romAmount, int sign) 
	{
		String formatamt = "";
		
		// The amount is in cents: 12345 gives "RMB:123.45". A non-zero sign adds a leading '-',
		// and the trailing "\0" ends the C string.
		try{ 
			if(sign!=0){
				 formatamt = String.format("-RMB:%d.%02d",romAmount/100,
						 romAmount-(romAmount/100)*100);
			}else{
				formatamt = String.format("RMB:%d.%02d", romAmount/100,
						 romAmount-(romAmount/100)*100);
			}
			formatamt = formatamt+ "\0";
			ByteUtils.memcpy(ucformateamt,formatamt.getBytes());
		} 
		catch(Exception e) {
			Log.writeLog(e);
		}
	}
	public static int CommPrintHex(byte[] ucSrc, byte[] ucConOut, int ucSrcLen)
	{
		return 0;
	}
	/*
	 * 把12位BCD金额转化为带小数点的字符串金额，返回字符串长度
	 */
	public static int ConvBcdAmount(byte[] subAmtBCD, byte[] ulRomNum)
	{
        int ret, i;
        byte [] text = new byte[16];

        // Expands the 12 BCD digits, skips the leading '0's and formats the rest with LongToDec.
        // For example, 000000001215 gives "12.15" and returns 5. All zeros give "0.00" and return
        // 4.
        try {
            ByteUtils.memset(text, 0, 16);
            MathsApi.BcdToAsc_Api(text, subAmtBCD, 12);
            text[12] = 0;
            for(i = 0; i < 12; i++){
                if(text[i] != '0'){
                    byte[] buf = ByteUtils.subBytes(text,i);
                    ret = LongToDec(buf);
                    ByteUtils.strcpy(ulRomNum,buf);
                    return ret;
                }
            }
            ByteUtils.strcpy(ulRomNum, "0.00");
            return 4;
        }catch(Exception e){
            return 0;
        }
	}

	/**
	 * 域设定
	 * @param num 
	 * @param pucField 
	 */
	public static void AddField(int num,byte[] pucField)
	{
		try{ 
			// num=1 sets 0x80 in byte 0; num=10 sets 0x40 in byte 1. An index outside the array is
			// silently ignored.
			pucField[(num-1)/8] |= (0x80>>((num-1)%8));
		} 
		catch(Exception e) {
		}
	}
	/**
	 * 域删除
	 * @param num 
	 * @param pucField 
	 */
	public static void RemoveField(int num, byte[] pucField) 
	{
		try{ 
			pucField[(num-1)/8] &= ~(0x80>>((num-1)%8));
		}		 
		catch(Exception e) {
		}
	}

	public static int map_test(byte[] pcMap,  int lNum) 
	{
		try{ 
			// Shifts the field's bit up to 0x80 and masks it, so the result is 0x80 if the field
			// is set and 0 if not. For example, num=10 with byte 1 equal to 0x40 gives 0x40<<1 =
			// 0x80.
			return (pcMap[(lNum-1)/8] << ((lNum-1)%8)) & 0x80;
		}
		catch(Exception e) {
			return 0;
		}
	}

	/**
	 * Logs the text, sends it to the UI through EventCall, then blocks in WaitAnyKey_Api.
	 */
	public static void ErrorPrompt(String sStr, int iWaitTime) {
		Log.writeLog(sStr);
		AppContext.EventCall.sendMessage(sStr);
		KeyApi.WaitAnyKey_Api(iWaitTime);
	}

	public static int ProFastKey_Api(int keyCodeDown) {
		return -2;
	}

	public static void SetMagRecvTime(int itime) 
	{
	}

	public static int RcvFileSysOrder() 
	{
		return 0;
	}
	/*
	 * 将以分为单位的数字串金额转为带小数点的金额，如 "1215" 转为 "12.15"
	 * @param pStrOut 12.15 
	 * @param pStrIn 1215 
	 */
	
	public static int ConvertAmountFormat(byte[] pStrOut,byte[] pStrIn,int iLen)
	{
        // pStrIn is a NUL-terminated string of digits in cents. Inputs of one or two digits are
        // right-aligned into "0.00": "5" gives "0.05" and "12" gives "0.12". Longer inputs split
        // before the last two digits: "1215" copies "12", adds '.', then copies "15" at index 3.
        // Empty input writes "0.00" and returns -1.
        try {
            byte[] buf = new byte[30];
            int len = ByteUtils.strlen(pStrIn);
            if(len <= 0){
                ByteUtils.strcpy(pStrOut, "0.00");
                return -1;
            }
            if(len <= 2){
                ByteUtils.strcpy(buf, "0.00");
                ByteUtils.memcpy(buf, 4 - len, pStrIn, 0, len);
            }else {
                int intLen = len - 2;
                ByteUtils.memcpy(buf, pStrIn, intLen);
                buf[intLen] = 0x2E;
                len--;
                ByteUtils.memcpy(buf, len, pStrIn, intLen, 2);
            }
            ByteUtils.strcpy(pStrOut, buf);
        }catch(Exception e){
            return -1;
        }
		return 0;
	}
	/*
	 * 将以分为单位的数字串余额转为带小数点的金额，追加到 pStrOut 末尾，去除开头的0
	 * @param pStrOut 12.15 
	 * @param pStrIn 0000000001215 
	 */

	public static int ConvertDisBalanceFormat(byte[] pStrOut,byte[] pStrIn)
	{
		try{
			// String.trim removes the trailing NUL bytes, and parseLong drops leading zeros, so
			// "0000000001215" gives "12.15". Results of one or two digits go through
			// StringUtils.FillStr with '0' and 3 before the point is inserted. The result is
			// appended at strlen(pStrOut), so pStrOut must already be NUL-terminated. Input that
			// is not numeric returns -1.
			String old = new String(pStrIn);
			String newaa = String.valueOf(Long.parseLong(old.trim()));
			if(newaa.length() <= 2){
				newaa = StringUtils.FillStr(newaa, '0',3);
			}
			newaa = newaa.substring(0,newaa.length()-2)+"."+ newaa.substring(newaa.length()-2);
			ByteUtils.memcpy(pStrOut,ByteUtils.strlen(pStrOut),newaa.getBytes(),0,newaa.getBytes().length);
		}catch(Exception e){
			Log.writeLog(e);
			return -1;
		}
		return 0;
	}

	/**
	 * Rewrites pStr in place and returns its new length. Zero to two digits become a 4-character
	 * "0.00" pattern: "5" gives "0.05". Longer inputs gain a '.': "1215" gives "12.15" with length
	 * 5. ConvBcdAmount passes at most 12 digits, which fits in the 16-byte buffer.
	 */
	private static int LongToDec(byte[] pStr)
	{
        int len;
        byte [] buf = new byte[16];
        try {
            ByteUtils.memset(buf, 0, buf.length);
            ByteUtils.memcpy(buf, "0.00", 4);
            buf[4] = 0;
            len = ByteUtils.strlen(pStr);
            if (len==0){
                ByteUtils.memcpy(pStr, buf, 4);
                pStr[4] = 0;
                return 4;
            }
            if (len==1){
                buf[3] = pStr[0];
                ByteUtils.memcpy(pStr, buf, 4);
                pStr[4] = 0;
                return 4;
            }
            if (len==2){
                buf[2] = pStr[0];
                buf[3] = pStr[1];
                ByteUtils.memcpy(pStr, buf, 4);
                pStr[4] = 0;
                return 4;
            }
            ByteUtils.memcpy(buf, pStr, len-2);
            buf[len-2] = 0x2E;
            ByteUtils.memcpy(buf, len-1, pStr, len-2, 2);
            len ++;
            buf[len] = 0;
            ByteUtils.memcpy(pStr, buf, len);
            pStr[len] = 0;
        }catch(Exception e){
            return 0;
        }
        return len;
	}

	/**
	 * pucAmt holds lineno digits in cents. Leading zeros are skipped, but the loop stops at
	 * lineno-3 so at least one integer digit remains. type 49 prefixes '-'. For example, lineno 12
	 * with "000000001215" stops at i=8, giving intLen 2 and "12.15". All zeros stop at i=9 and
	 * give "0.00".
	 */
	public static void FormatAMT(byte[] pucFormat,byte[] pucAmt,int type, int lineno){
		int i;
		int start;
		try{ 
			for(i=0 ; i < lineno - 3 && pucAmt[i] == '0' ; i++);
			if(type == 49){
				pucFormat[0] = '-';
				start = 1;
			}else{
				start = 0;
			}
			int intLen = lineno - 2 - i;
			ByteUtils.memcpy(pucFormat, start, pucAmt, i, intLen);
			int pos = start + intLen;
			pucFormat[pos] = '.';
			pucFormat[pos + 1] = pucAmt[lineno - 2];
			pucFormat[pos + 2] = pucAmt[lineno - 1];
			pucFormat[pos + 3] = '\0';
		}		 
		catch(Exception e) {
		}
	}



}
