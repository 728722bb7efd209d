/*
 * Push-to-talk button: ACTION_DOWN starts a MediaRecorder that writes AMR-NB audio to the path
 * given to setSavePath. ACTION_UP stops it, and the listener receives that path and a duration in
 * whole seconds. A drag above the button's top edge, or ACTION_CANCEL, marks the take as
 * cancelled. A take that is cancelled, too short, or whose stop throws has its file deleted and is
 * not reported. The recorder field is non-null only between a successful start and finishRecord,
 * and the other steps check it first.
 */
package com.fenvalix.lib.view.btn;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.Toast;

import com.fenvalix.lkbj.R;

import java.io.File;

/**
 * 按住说话：按下开始录音，松开结束并回调文件路径和秒数；上滑到按钮外松开取消，太短不发送
 */
public class RecordButton extends Button {

	/**
	 * Minimum take length in milliseconds; finishRecord discards anything shorter, such as a 900
	 * ms press.
	 */
	private static final int MIN_INTERVAL_TIME = 1000;

	public interface OnFinishedRecordListener {
		void onFinishedRecord(String audioPath, int time);
	}

	private String mFileName;
	private OnFinishedRecordListener finishedListener;
	private MediaRecorder recorder;
	private long startTime;
	/**
	 * Set by a drag above the button or by ACTION_CANCEL, and cleared at each new start.
	 */
	private boolean cancel;

	public RecordButton(Context context) {
		super(context);
		setText(R.string.utils_record_press);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText(R.string.utils_record_press);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setText(R.string.utils_record_press);
	}

	public void setSavePath(String path) {
		mFileName = path;
	}

	public void setOnFinishedRecordListener(OnFinishedRecordListener listener) {
		finishedListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startRecording();
			break;
		case MotionEvent.ACTION_MOVE:
			if (recorder != null) {
				// Negative Y means the finger is above the view's top edge; moving back below it
				// clears the cancel again.
				cancel = event.getY() < 0;
				setText(cancel ? R.string.utils_record_cancel : R.string.utils_record_release);
			}
			break;
		case MotionEvent.ACTION_UP:
			finishRecord();
			break;
		case MotionEvent.ACTION_CANCEL:
			cancel = true;
			finishRecord();
			break;
		}
		// Consumes every event, so this view keeps receiving MOVE and UP for the whole gesture.
		return true;
	}

	private void startRecording() {
		// With no save path nothing starts and recorder stays null, so finishRecord ignores the
		// following UP.
		if (mFileName == null) {
			return;
		}
		File parent = new File(mFileName).getParentFile();
		// Creates missing parent directories so the recorder can open the output file.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		cancel = false;
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			setText(R.string.utils_record_release);
		} catch (Exception e) {
			e.printStackTrace();
			// On any setup failure the recorder is released and set to null, and the listener gets
			// a null path and 0 seconds as a failure signal.
			recorder.release();
			recorder = null;
			if (finishedListener != null) {
				finishedListener.onFinishedRecord(null, 0);
			}
		}
	}

	private void finishRecord() {
		if (recorder == null) {
			return;
		}
		setText(R.string.utils_record_press);
		long interval = System.currentTimeMillis() - startTime;
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 没有录到数据时 stop 会抛异常
			ok = false;
		}
		recorder.release();
		recorder = null;
		// Covers three discard cases; the short-record toast appears after a failed stop or a
		// too-short take, but not after a user cancel.
		if (cancel || !ok || interval < MIN_INTERVAL_TIME) {
			new File(mFileName).delete();
			if (!cancel) {
				Toast.makeText(getContext(), R.string.utils_record_short, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		if (finishedListener != null) {
			// Rounds up to whole seconds: 1000 ms gives 1 and 2300 ms gives 3.
			finishedListener.onFinishedRecord(mFileName, (int) Math.ceil(interval / 1000.0));
		}
	}
}
