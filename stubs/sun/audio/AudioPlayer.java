/*
 * Stand-in for sun.audio.AudioPlayer, part of the JDK up to 8 only: plays a sound stream on a
 * thread of its own through javax.sound.sampled.
 */
package sun.audio;

import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {

	public static final AudioPlayer player = new AudioPlayer();

	public void start(final InputStream in)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					AudioInputStream audio = in instanceof AudioInputStream ? (AudioInputStream)in : new AudioStream(in);
					SourceDataLine line = AudioSystem.getSourceDataLine(audio.getFormat());
					line.open(audio.getFormat());
					line.start();
					byte[] buf = new byte[4096];
					int n;
					while ((n = audio.read(buf)) > 0)
						line.write(buf, 0, n);
					line.drain();
					line.close();
				}
				catch (Exception e)
				{
					System.err.println("AudioPlayer: " + e);
				}
			}
		}.start();
	}
}
