/*
 * Fixed sizes, frame-type tags and record-flag masks shared by the hash-file classes that
 * implement this interface.
 */
package com.fendenor.tafj.reader.hash.hr;

public interface IHashRConstants{
	int	FrameSize = 0x1000;
	long HdrSize = 0x1000l;
	
	short FRAME_DATA = -0x2526;
	short FRAME_PTR	= -0x3502;
	short FRAME_OOG	= -0x4111;
	short FRAME_OVF	= -0x2153;

	int Mask_KeyLength			= 0xffff;
	int Mask_RecordOutOfGroup	= 0x10000;

	int FrameHeaderSize = 0x18;
}
