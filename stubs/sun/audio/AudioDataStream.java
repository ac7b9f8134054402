/*
 * Stand-in for sun.audio.AudioDataStream, part of the JDK up to 8 only: reads an AudioData again.
 */
package sun.audio;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;

public class AudioDataStream extends AudioInputStream {

	public AudioDataStream(AudioData data)
	{
		super(new ByteArrayInputStream(data.buffer), data.format, data.buffer.length / data.format.getFrameSize());
	}
}
