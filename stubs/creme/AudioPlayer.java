/*
 * Stand-in for creme.AudioPlayer, the sound player of the phone's Java VM: plays the sound file at
 * a URL through javax.sound.sampled.
 */
package creme;

import java.io.IOException;
import java.net.URL;

public class AudioPlayer {

	private final URL url;

	public AudioPlayer(URL url)
	{
		this.url = url;
	}

	public void play() throws IOException
	{
		sun.audio.AudioPlayer.player.start(url.openStream());
	}
}
