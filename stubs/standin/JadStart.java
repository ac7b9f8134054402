/*
 * Stand-in for the phone's JAD handling. MicroEmulator, the phone here, reads JAD attributes
 * through java.util.jar.Manifest, which refuses names with dots such as gps.channels. This start
 * reads the JAD itself, starts MicroEmulator on the JAD's MIDlet-1 from the class path and answers
 * the MIDlet's getAppProperty from the JAD; all else goes to MicroEmulator.
 *
 *   java -cp "target/classes:target/lib/*" standin.JadStart <file.jad> [MicroEmulator options]
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.Main;
import org.microemu.app.launcher.Launcher;

public class JadStart implements MicroEmulator {

	static final Properties jad = new Properties();

	private final MicroEmulator emulator = MIDletBridge.getMicroEmulator();

	/**
	 * MicroEmulator creates this for its --impl option, after its own emulator and before the MIDlet.
	 */
	public JadStart()
	{
		MIDletBridge.setMicroEmulator(this);
	}

	public static void main(String[] args) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(args[0])))
		{
			int colon = line.indexOf(':');
			if (colon > 0)
				jad.setProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
		}
		String midlet = jad.getProperty("MIDlet-1");
		List<String> params = new ArrayList<String>(Arrays.asList(args).subList(1, args.length));
		params.addAll(Arrays.asList("--impl", JadStart.class.getName(), "--appclassloader", "system",
			midlet.substring(midlet.lastIndexOf(',') + 1).trim()));
		Main.main(params.toArray(new String[0]));
	}

	public String getAppProperty(String key)
	{
		String value = jad.getProperty(key);
		return value != null ? value : emulator.getAppProperty(key);
	}

	public RecordStoreManager getRecordStoreManager()
	{
		return emulator.getRecordStoreManager();
	}

	public Launcher getLauncher()
	{
		return emulator.getLauncher();
	}

	public InputStream getResourceAsStream(String name)
	{
		return emulator.getResourceAsStream(name);
	}

	public void notifyDestroyed(MIDletContext context)
	{
		emulator.notifyDestroyed(context);
	}

	public void destroyMIDletContext(MIDletContext context)
	{
		emulator.destroyMIDletContext(context);
	}

	public int checkPermission(String permission)
	{
		return emulator.checkPermission(permission);
	}

	public boolean platformRequest(String url)
	{
		return emulator.platformRequest(url);
	}
}
