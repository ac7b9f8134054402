/*
 * Stand-in for the phone's Bluetooth GPS receiver (btspp://): a server on 127.0.0.1 that streams
 * the sentences of an NMEA file to each client, one a second, over and over until it goes.
 *
 *   java -cp target/classes standin.GpsReceiver [port [nmea file]]
 */
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class GpsReceiver {

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		final List<String> lines = Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/data/gps.nmea"));
		ServerSocket server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		System.out.println("GPS receiver on socket://127.0.0.1:" + port);
		while (true)
		{
			final Socket client = server.accept();
			new Thread(() -> {
				try (Socket s = client; OutputStream out = s.getOutputStream())
				{
					while (true)
					{
						for (String line : lines)
						{
							if (line.startsWith("$"))
							{
								out.write((line + "\r\n").getBytes());
								out.flush();
								Thread.sleep(1000);
							}
						}
					}
				}
				catch (Exception e)
				{
					System.out.println("GPS receiver: client gone (" + e.getMessage() + ")");
				}
			}).start();
		}
	}
}
