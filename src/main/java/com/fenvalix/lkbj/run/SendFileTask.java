/*
 * Sends a file to a peer over an XMPP file transfer as a background task. doInBackground may first
 * shrink the image at path into newPath. It then opens an outgoing transfer to params[0] with the
 * /Smack resource, using params[1] as the description, and waits for the transfer to end. It
 * returns -1 when no transfer manager exists or the file to send is missing, and 0 otherwise.
 */
package com.fenvalix.lkbj.run;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;

import com.fenvalix.lib.utils.FileUtils;
import com.fenvalix.lib.utils.bitmap.ImageResizer;
import com.fenvalix.lib.xmpp.XmppConnectionManager;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public class SendFileTask  extends AsyncTask<String, Integer, Integer> {

	private static final String TAG = "SendFileTask";

	private String path;
	private String newPath;
	private Context context;
	private android.os.Handler handler;

	public SendFileTask(Context context, String path, String newPath,
			android.os.Handler handler) {
		this.context = context;
		this.newPath = newPath;
		this.path = path;
		this.handler = handler;
	}

	@Override
	protected synchronized Integer doInBackground(String... params) {
		try {
			// With a blank newPath the original file is sent unchanged. Otherwise the image is
			// decoded, sampled to 400 by 800, and written compressed to newPath. If that write
			// fails, the exists check below may return -1.
			if (StringUtils.isNotBlank(newPath)) {
				Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(path,
						400, 800);
				FileUtils.compressAndWriteFile(bitmap, context, newPath);
			} else {
				newPath = path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String toId = params[0] + "/Smack";
		FileTransferManager fileTransferManager = XmppConnectionManager
				.getInstance().getFileTransferManager();
		if (fileTransferManager == null) {
			return -1;
		}
		File filetosend = new File(newPath);
		if (!filetosend.exists()) {
			return -1;
		}
		OutgoingFileTransfer oft = fileTransferManager
				.createOutgoingFileTransfer(toId);
		try {
			try {
				oft.sendFile(filetosend, params[1]);
			} catch (Exception e) {
				e.printStackTrace();
				oft.sendFile(filetosend, "recv img");
			}

			// Polls once a second until the transfer is done or the task is cancelled. The result is 0
			// whatever the final status.
			while (!oft.isDone()) {
				if (oft.getStatus().equals(FileTransfer.Status.error)) {
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
