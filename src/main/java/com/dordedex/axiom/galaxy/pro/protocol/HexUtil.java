/*
 * Converts between byte values and hex text for frames. intsToHex writes two lowercase digits per
 * value with no separator, which is the form hexToBytes reads back. bytesToHex writes uppercase
 * pairs, each followed by a space, for display.
 */
package com.dordedex.axiom.galaxy.pro.protocol;

import timber.log.Timber;

public class HexUtil{


    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * byte的数据转化成16进制
     * @param value
     * @return
     */
    public static String byteToHex(int value) {
        StringBuffer hex = new StringBuffer(2);
        // The 0xFF mask keeps only the low byte, and values below 16 get a leading zero, so 0x10A
        // becomes "0a".
        if ((value&0xFF) < 16)
            hex.append("0");
        hex.append(Long.toString((value&0xFF), 16));
        return hex.toString();
    }
    public static String bytesToHex(byte[] bs)
    {
        String hexstr = "";
        for(int i = 0;i < bs.length; i++){
            // byte,int相与，一般先把byte转化成int再做与运算.
            String h=String.valueOf(HEX_DIGITS[(bs[i]&0xF0)>>4])+String.valueOf(HEX_DIGITS[bs[i]&0x0F]);
            hexstr+=h;
            hexstr+=" ";
        }
        return hexstr;
    }

    public static String intsToHex(int[] ints){
        StringBuffer sb=new StringBuffer();
        for (int i=0;i<ints.length;i++){
            sb.append(byteToHex(ints[i]));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String data){

        Timber.i("下发数据长度: "+data);
        // Each pair of characters makes one byte, so the length must be even; an odd length makes
        // charAt(++i) throw.
        byte[] b = new byte[data.length()/2];
        int j=0;
        for(int i = 0;i < data.length();i++){

            byte high = (byte)data.charAt(i);

            // Lowercase letters take away 87, uppercase 55 and digits 48, so "4e" gives 4 and 14,
            // which make the byte 0x4E.
            if(high > 0x60){
                high = (byte)(high - 87);
            }else if(high > 0x40){
                high = (byte)(high - 55);
            }else{
                high = (byte)(high - 48);
            }

            int low = (byte)data.charAt(++i);
            if(low > 0x60){
                low = low - 87;
            }else if(low > 0x40){
                low = low - 55;
            }else{
                low = low - 48;
            }

            b[j] = (byte) ((high << 4) + low);
            j++;
        }

        return b;
    }

}
