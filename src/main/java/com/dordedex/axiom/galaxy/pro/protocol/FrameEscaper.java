package com.dordedex.axiom.galaxy.pro.protocol;

import java.util.Arrays;

public class FrameEscaper
{
    /**
     * Escapes every byte except the first and last, which stay as frame delimiters. 0x4E becomes
     * 0x5E 0x4D and 0x5E becomes 0x5E 0x5D. dest has room for every byte escaped, and only the
     * written part of it is returned.
     */
    public static int[] escape(int[] src)
    {
        int[] dest = new int[src.length*2];
        int j = 0;
        for(int i = 0;i < src.length; i++)
        {
            if(i==0||i==src.length-1)
            {
                dest[j] = src[i];
            }
            else
            {
                if(src[i] == 0x4E)
                {
                    dest[j] = 0x5E;
                    j++;
                    dest[j] = 0x4D;
                }
                else
                {
                    if(src[i] == 0x5E)
                    {
                        dest[j] = 0x5E;
                        j++;
                        dest[j] = 0x5D;
                    }
                    else
                    {
                        dest[j] = src[i];
                    }
                }
            }
            j++;
        }
        return Arrays.copyOf(dest, j);
    }

}
