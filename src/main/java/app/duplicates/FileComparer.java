/*
 * Compares two files byte by byte through buffered streams. Each pass reads up to 2048 bytes from
 * the first file, requests the same count from the second, and returns false at the first
 * differing byte. Failing to open either file throws, and the first stream is closed if only the
 * second fails; any exception during reading yields false instead. Both static buffers are shared
 * by every call, so calls must not overlap across threads.
 */
package app.duplicates;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileComparer
{
    public static final byte[] readBuffer = new byte[2048];
    public static final byte[] compareBuffer = new byte[2048];

    public static boolean isContentEqual(File file1, File file2) throws IOException
    {
        FileInputStream is1 = new FileInputStream(file1);
        FileInputStream is2;
        try
        {
            is2 = new FileInputStream(file2);
        } catch (IOException e)
        {
            is1.close();
            throw e;
        }
        BufferedInputStream bis1 = new BufferedInputStream(is1);
        BufferedInputStream bis2 = new BufferedInputStream(is2);
        int numRead;
        try
        {
            while((numRead = bis1.read(readBuffer)) > 0)
            {
                bis2.read(compareBuffer, 0, numRead);
                for(int i = 0;i < numRead;i++)
                {
                    if(readBuffer[i] != compareBuffer[i])
                    {
                        return false;
                    }
                }
            }

            return true;
        } catch (Exception e)
        {
            return false;
        } finally
        {
            bis1.close();
            is1.close();
            bis2.close();
            is2.close();
        }
    }
}
