package com.fendenor.tafj.basic.precompile.fake;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Builds class bytes for fake T24 classes. A generic template class is loaded once per type and the bytes of
 * its class name are replaced with the requested class name.
 */
public class IntrospectorFakeClassProvider 
{
    /** The hm fakes. */
    private final HashMap<String, FakeTemplate> hmFakes;

    /**
     * The Enum FAKETYPES.
     */
    public enum FAKETYPES
    {
        RECORDS("com/fendenor/t24/GenericFakeRecord"), COMPLEX("com/fendenor/t24/GenericFakeComplex"), ROUTINE("com/fendenor/t24/GenericFake");

        /** The clazz. */
        private String clazz = null;

        /**
         * Instantiates a new fa ktypes.
         * 
         * @param itemName the item name
         */
        private FAKETYPES(String itemName)
        {
            clazz = itemName;
        }
    }

    /** The Constant INSTANCE. */
    public static IntrospectorFakeClassProvider INSTANCE = new IntrospectorFakeClassProvider();

    /**
     * Instantiates a new internal fake class provider.
     */
    private IntrospectorFakeClassProvider()
    {
        hmFakes = new HashMap<String, FakeTemplate>();
    }

    /**
     * Ensure capacity.
     * 
     * @param buffer the buffer
     * @param minimumSize the minimum size
     * @return the byte[]
     */
    private static byte[] ensureCapacity(byte[] buffer, int minimumSize)
    {
        // The buffer grows only when it has no spare byte past minimumSize; the new size is the
        // next power of two above it, so 100 gives 128 and 128 gives 256.
        if(buffer.length <= minimumSize)
        {
            byte[] old = buffer;
            buffer = new byte[Integer.highestOneBit(minimumSize) << 1];

            // All old bytes are kept at the same offsets; only the tail past old.length is new and
            // zero.
            System.arraycopy(old, 0, buffer, 0, old.length);
        }
        return buffer;
    }

    /**
     * Initialises the class templates. This is called when the first call to the getClassBytes method is done and when the new fake
     * template is constructed
     */
    private FakeTemplate init(FAKETYPES faketypes, ClassLoader loader)
    {
        FakeTemplate template = new FakeTemplate();
        try
        {
            InputStream is = loader.getResourceAsStream(faketypes.clazz + ".class");
            try
            {
                // The whole class file is read in one buffer sized from available(), so the
                // template length is whatever the stream reports before reading.
                int size = is.available();
                template.contents = new byte[size];
                int read = 0;

                while(size > 0)
                {
                    // A read may return fewer bytes than asked, so the loop keeps reading at the
                    // current offset until the reported size is filled.
                    int toRead = is.read(template.contents, read, size);
                    read += toRead;
                    size -= toRead;
                }
            }
            finally
            {
                try
                {
                    is.close();
                }
                catch(IOException e)
                {
                }
            }
        }
        catch(Exception e)
        {
            // A failed load is only printed; the search below then runs on whatever contents
            // holds.
            e.printStackTrace();
        }

        int prevPos = 0;
        // The template name is looked for twice, and the second search starts where the first
        // match ended, so the two recorded positions are distinct and in file order.
        for(int j = 0; j < 2; j++)
        {
            byte[] tempBuffer = faketypes.clazz.getBytes();

            int iCharPos = 0;
            boolean loopTwo = true;
            // The last three bytes are never examined, so a name that ends inside them is not
            // found.
            while(loopTwo && prevPos < template.contents.length - 3)
            {
                if(template.contents[prevPos++] == tempBuffer[iCharPos])
                {
                    iCharPos++;
                    if(iCharPos == tempBuffer.length)
                        loopTwo = false;
                }
                else
                    iCharPos = 0;
            }
            if(loopTwo == false)
            {
                // The position recorded is the first byte of the match, since prevPos already
                // points one past its last byte.
                template.namePositions[j] = prevPos - tempBuffer.length;
                if(j == 1)
                {
                    // A template is cached only when both names were found; otherwise null is
                    // returned and the next call searches again.
                    hmFakes.put(faketypes.name(), template);
                    return template;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the name from the tempClass with itemName in the class buffer.
     * 
     * @param itemName the item name
     * @return the class bytes
     */
    public byte[] getClassBytes(ClassLoader loader, String itemName)
    {
        FAKETYPES rqTemplate = null;
        if(itemName.startsWith("com.fendenor.t24.api.records") || itemName.startsWith("com.fendenor.t24.api.tables"))
            rqTemplate = FAKETYPES.RECORDS;
        else if(itemName.startsWith("com.fendenor.t24.api.complex"))
            rqTemplate = FAKETYPES.COMPLEX;
        else if(itemName.startsWith("com.fendenor.t24"))
            rqTemplate = FAKETYPES.ROUTINE;

        // An item name outside every listed prefix leaves rqTemplate null, and this call then
        // fails.
        FakeTemplate template = hmFakes.get(rqTemplate.name());
        if(template == null)
            template = init(rqTemplate, loader);

        if(template == null)
            return null;

        int length = rqTemplate.clazz.length();
        // The output is the template with both names swapped, so it grows or shrinks by twice the
        // length difference; a 30 byte name over a 25 byte template name adds 10 bytes.
        byte[] temp = new byte[itemName.length() * 2 + template.contents.length - (length * 2)];
        // Byte length equals itemName.length() only while every character encodes to one byte; the
        // copies below use the character count.
        byte[] tempBuffer = itemName.replace('.', '/').getBytes();

        int iCurrentPos = 0;
        System.arraycopy(template.contents, 0, temp, iCurrentPos, template.namePositions[0]);
        iCurrentPos += template.namePositions[0];
        System.arraycopy(tempBuffer, 0, temp, iCurrentPos, itemName.length());

        // The length byte two before the first name is set to the name length plus 2, unlike the
        // second name's length byte.
        temp[iCurrentPos - 2] = (byte)(itemName.length() + 2);
        iCurrentPos += itemName.length();

        System.arraycopy(template.contents, template.namePositions[0] + length, temp, iCurrentPos, template.namePositions[1]
                - (template.namePositions[0] + length));
        iCurrentPos += template.namePositions[1] - (template.namePositions[0] + length);
        System.arraycopy(tempBuffer, 0, temp, iCurrentPos, itemName.length());

        // The byte just before the second name is overwritten with the new name length, so names
        // longer than 255 do not fit that byte.
        temp[iCurrentPos - 1] = (byte)(itemName.length());
        iCurrentPos += itemName.length();
        // Everything after the second name is copied up to the end of the resized buffer.
        System.arraycopy(template.contents, template.namePositions[1] + length, temp, iCurrentPos, temp.length - iCurrentPos);

        return temp;
    }

    /**
     * The Class FakeTemplate.
     */
    private class FakeTemplate
    {

        /** The contents. */
        byte contents[];

        /** The name positions. */
        int namePositions[] = new int[2];
    }
}
