/*
 * Launcher that checks a server for a newer client jar, downloads it when needed, then loads and
 * starts the client. main reads the locally recorded version from ids_winmo.conf and fetches the
 * server's "major,minor" string with fetchPage. When the server is newer it downloads IDSWinMo.jar
 * through getFileToLocal and writeFile, and it saves the server version back. Whatever happens in
 * those steps, the finally block loads IDSWinMo.jar with its own class loader and instantiates the
 * client class.
 */
package com.renronor.winmo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Properties;

/**
 * not threaded on startup
 */
public class IDSUpdater {

	static final String PAGE_DOWNLOAD = "updates.example/winmo";
	static int versionMajor = 1, versionMinor = 27;

	static final String PAGE_LIST = "bb_trip_list.jsp";
	static final String PAGE_DETAILS = "bb_trip_details.jsp";
	static final String PAGE_STATUS = "bb_trip_status.jsp";
	static final String PAGE_VERSIONS = "winmo_version"; // format: majv,minv
	static final String PAGE_VERSIONS_LAUNCHER = "winmo_launcher_version";
	static final String PAGE_UPLOAD = "ImageUploader";

	static final String FN_LAUNCHER_JAR = "IDSUpdater.jar";
	static final String FN_CLIENT_JAR = "IDSWinMo.jar";

	static final String CONTENT_TYPE = "Content-Type";
	static final String HTML_CONTENT_TYPE = "text/html";
	static final String PLAIN_CONTENT_TYPE = "text/plain";
	static final String GIF_CONTENT_TYPE = "image/gif";
	static final String JPG_CONTENT_TYPE = "image/jpeg";
	static final String PDF_CONTENT_TYPE = "application/pdf";
	static final String ASX_CONTENT_TYPE = "video/x-ms-asf";
	static final String OBJ_CONTENT_TYPE = "application/x-java-serialized-object";
	static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded";

	public static void main(String[] args)
	{
		try
		{
			// A properties file, despite the variable name; when it is absent the local version
			// counts as 0.0.
			File dir = new File("ids_winmo.conf");
			System.err.println("IDS Starting in directory: " + dir.getAbsolutePath());

			Properties props = new Properties();
			if (dir.exists())
			{
				FileInputStream in = new FileInputStream(dir);
				props.load(in);
				in.close();
			}

			// check version
			int pvm = 0, pvi = 0;
			// Missing keys leave 0, so a first run downloads whenever the server version is above
			// 0.0.
			if (props.containsKey("versionMajor"))
				pvm = Integer.parseInt(props.getProperty("versionMajor"));
			if (props.containsKey("versionMinor"))
				pvi = Integer.parseInt(props.getProperty("versionMinor"));

			System.err.println("Local Version: " + props.getProperty("versionMajor") + "." + props.getProperty("versionMinor"));

			// check if new version of winmo client
			String page = fetchPage("http://updates.example/winmo/winmo_version");
			System.err.println("Server Version: " + page);

			ArrayList numbers = split(page, ",");
			int svr = Integer.parseInt((String)numbers.get(0));
			int svi = Integer.parseInt((String)numbers.get(1));
			// Newer means a larger major, or the same major and a larger minor. Against local
			// 1.27, server 1.28 or 2.0 downloads, while 1.27 or 0.99 does not.
			if (svr > pvm || (svr == pvm && svi > pvi))
			{
				getFileToLocal("http://updates.example/winmo/IDSWinMo.jar", "IDSWinMo.jar");
				System.err.println("Update downloaded, run IDSWinMo.jar in the same directoy as IDS");
			}

			// now configured as our current server version
			props.setProperty("versionMajor", svr + "");
			props.setProperty("versionMinor", svi + "");
			FileOutputStream out = new FileOutputStream(dir);
			props.store(out, "IDS info");
			out.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				// Runs even after an exception above, so the client still starts from whatever
				// IDSWinMo.jar exists locally.
				URL url = new File("IDSWinMo.jar").toURL();
				ClassLoader cl = URLClassLoader.newInstance(new URL[] {url});

				Class c = cl.loadClass("com.renronor.winmo.IDSWinMo");
				// No method is called after construction, so creating the instance is the whole
				// start-up step.
				c.newInstance();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Logs the response headers, then streams the body to the local file.
	 */
	private static void getFileToLocal(String srcURL, String local) throws IOException
	{
		URL url = null;
		HttpURLConnection urlc = null;
		url = new URL(srcURL);
		urlc = (HttpURLConnection)url.openConnection();

		System.err.println("Using url: " + srcURL);
		System.err.println("\tType: " + urlc.getContentType());
		System.err.println("\tDisposition: " + urlc.getHeaderField("Content-Disposition"));
		System.err.println("\tsize: " + urlc.getHeaderField("Content-Length"));
		System.err.println("\tdate: " + urlc.getHeaderField("Last-Modified"));

		writeFile(local, urlc.getInputStream());
	}

	/**
	 * Copies in 4 KB chunks and closes both streams in finally, even when a read or write fails.
	 */
	private static void writeFile(String local, InputStream iStream) throws IOException
	{
		System.err.println("Creating file " + local);

		FileOutputStream oStream = new FileOutputStream(local);
		try
		{
			byte[] bytes = new byte[4096];
			int bytesRead;
			while ((bytesRead = iStream.read(bytes)) != -1)
				oStream.write(bytes, 0, bytesRead);
		}
		finally
		{
			oStream.close();
			iStream.close();
		}
		System.err.println("Created file " + local);
	}

	/**
	 * Same splitting as BBTools.split, keeping empty tokens: "1,27" gives ["1", "27"].
	 */
	public static ArrayList split(String s, String delimiter)
	{
		ArrayList alist = new ArrayList();

		int start = 0, prevStart = 0, end, len = s.length();
		String tok = "none?";
		while (true)
		{
			end = s.indexOf(delimiter, start + prevStart);
			if (end == -1)
				end = len;

			tok = s.substring(start + prevStart, end);
			alist.add(tok);

			prevStart = delimiter.length();
			start = s.indexOf(delimiter, end);
			if (start == -1)
				break;
		}

		return alist;
	}

	/**
	 * Sends a GET and returns the whole body as text; I/O errors propagate to the caller.
	 */
	public static String fetchPage(String url) throws Exception
	{
		String response = "nada";

		try
		{
			HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty(CONTENT_TYPE, PLAIN_CONTENT_TYPE);
			// The rand header carries the current time, so each request differs.
			conn.setRequestProperty("rand", System.currentTimeMillis() + "");
			InputStream in = conn.getInputStream();

			byte[] buff = new byte[1024];
			int read = 0, total = 0;
			StringBuffer sb = new StringBuffer();

			while ((read = in.read(buff)) != -1)
			{
				sb.append(new String(buff, 0, read));
				total += read;
			}

			response = sb.toString();
			in.close();
		}
		catch (java.io.IOException e)
		{
			throw e;
		}
		
		return response;
	}

	static void checkClientVersion()
	{

	}



}
