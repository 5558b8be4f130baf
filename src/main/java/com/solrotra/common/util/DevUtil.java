/*
 * Asks the native engine which sound card is present. It then pipes chown and chmod commands into
 * an su shell so this app can open that card's device node.
 */
package com.solrotra.common.util;

import com.solrotra.common.IIEngineJni;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class DevUtil {
	
	/**
	 * Through su, gives this app's uid read/write access to /dev/snd/pcmC<id>D0c; for id 1 that node is
	 * pcmC1D0c. Failures are only printed.
	 */
	public static void setRootPrivileges() {
		int soundId = IIEngineJni.GetInstance().GetSoundCardId();
		// A negative id skips the su step entirely, and nothing is run.
		if (soundId < 0)
			return;

		/* 提升Sound device FC权限 */
		Process process = null;
		DataOutputStream os = null;
		DataInputStream is = null;
		try {
			process = Runtime.getRuntime().exec("/system/bin/su");
		    os = new DataOutputStream(process.getOutputStream());
			is = new DataInputStream(process.getInputStream());
			// chown makes this app's uid the owner, chmod 660 grants owner and group read and
			// write, and exit ends the shell.
			os.writeBytes("/system/bin/chown " + android.os.Process.myUid() + " /dev/snd/pcmC"+soundId+"D0c \n");
			os.writeBytes("/system/bin/chmod 660 /dev/snd/pcmC"+soundId+"D0c \n");
			os.writeBytes(" exit \n");
			os.flush();
			// Blocks until the shell exits, so the permission change has finished before this
			// method returns.
			process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Streams are closed and the process destroyed on both success and failure; any
			// exception is only printed.
			try {
				
                if (os != null) {
                	os.close();
                }
                if (is != null) {
        			is.close();
                }
                process.destroy();
            } catch (Exception e) {
				e.printStackTrace();
            }
		}
	}
}
