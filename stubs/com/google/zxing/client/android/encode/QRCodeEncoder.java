package com.google.zxing.client.android.encode;

/**
 * Small working replacement for the zxing Android client's QR encoder helper, which can't be had
 * here as a library; zxing core does the encoding itself.
 */
public final class QRCodeEncoder
{
    private QRCodeEncoder()
    {
    }

    /** null when the text is plain ASCII (the QR default serves it), else "UTF-8". */
    public static String guessAppropriateEncoding(CharSequence contents)
    {
        for (int i = 0; i < contents.length(); i++)
        {
            if (contents.charAt(i) > 0x7F)
                return "UTF-8";
        }
        return null;
    }
}
