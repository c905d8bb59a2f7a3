/*
 * Copies bytes from one stream to another in 1024-byte chunks until read returns -1, writing only
 * the len bytes each read delivered; neither stream is closed here, so the caller keeps ownership.
 */
package com.evmero.secureme.imageutils;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    public static void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            byte[] buffer = new byte[1024];
            while (true) {
            int len;
            len = is.read(buffer, 0, buffer.length);
            if ( len == -1)
                break;
            os.write(buffer, 0, len);
            }

        }catch (Exception ex){}
    }
}
