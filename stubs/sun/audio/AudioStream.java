/*
 * Stand-in for sun.audio.AudioStream, part of the JDK up to 8 only: reads a sound file's header
 * through javax.sound.sampled.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends AudioInputStream {

	public AudioStream(InputStream in) throws IOException
	{
		this(open(in));
	}

	private AudioStream(AudioInputStream audio)
	{
		super(audio, audio.getFormat(), audio.getFrameLength());
	}

	private static AudioInputStream open(InputStream in) throws IOException
	{
		try
		{
			return AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		}
		catch (UnsupportedAudioFileException e)
		{
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reads the rest of the stream.
	 */
	public AudioData getData() throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = read(buf)) > 0)
			out.write(buf, 0, n);
		return new AudioData(getFormat(), out.toByteArray());
	}
}
