/*
 * Stand-in for SWT's Windows-only org.eclipse.swt.internal.win32.OS, which the Windows Mobile
 * tools call for the system beep. Off Windows it sounds the default beep through java.awt.Toolkit.
 */
package org.eclipse.swt.internal.win32;

import java.awt.Toolkit;

public class OS {

	public static void MessageBeep(int type)
	{
		Toolkit.getDefaultToolkit().beep();
		System.err.println("MessageBeep(0x" + Integer.toHexString(type) + "): beeped");
	}
}
