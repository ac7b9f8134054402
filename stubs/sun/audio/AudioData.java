/*
 * Stand-in for sun.audio.AudioData, part of the JDK up to 8 only: sound samples held in memory.
 */
package sun.audio;

import javax.sound.sampled.AudioFormat;

public class AudioData {

	final AudioFormat format;
	final byte[] buffer;

	AudioData(AudioFormat format, byte[] buffer)
	{
		this.format = format;
		this.buffer = buffer;
	}
}
