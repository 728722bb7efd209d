/*
 * Builds a panel with a seven-column face grid above a delete button, both acting on a given
 * EditText. Tapping a cell inserts, at the cursor, what ExpressionUtil.getExpressionString
 * produces for that cell's code. The delete button removes one character, or a whole
 * four-character code when the text before the cursor ends with one that matches FACE_REGEX.
 */
package com.fenvalix.lib.countenance;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenvalix.lib.utils.ExpressionUtil;

import java.util.Locale;

/**
 * 表情面板：点表情在输入框光标处插入表情码，删除键删掉光标前的一个表情或字符
 */
public class CountenanceGridView {

	/**
	 * Matches the codes f000 through f299: an "f", a digit from 0 to 2, then two more digits.
	 */
	private static final String FACE_REGEX = "f[0-2]{1}[0-9]{2}";
	private static CountenanceGridView countenanceGridView;

	private CountenanceGridView() {
	}

	public static CountenanceGridView getInstance() {
		if (countenanceGridView == null) {
			countenanceGridView = new CountenanceGridView();
		}
		return countenanceGridView;
	}

	public View createFaceLayout(final Context context, final EditText editText) {
		float density = context.getResources().getDisplayMetrics().density;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		GridView gridView = new GridView(context);
		gridView.setNumColumns(7);
		gridView.setAdapter(new FaceAdapter(context));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String code = faceCode(position);
				// getSelectionStart returns -1 when there is no cursor, so the value is clamped to
				// 0 and the face goes to the start of the text.
				int start = Math.max(editText.getSelectionStart(), 0);
				editText.getText().insert(start, ExpressionUtil.getExpressionString(context, code, FACE_REGEX));
			}
		});
		// The grid height is 160 dp converted to pixels; at density 2.0 that is 320 px.
		layout.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (160 * density)));

		Button delete = new Button(context);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int end = editText.getSelectionStart();
				if (end <= 0) {
					return;
				}
				String before = editText.getText().subSequence(0, end).toString();
				int start = end - 1;
				// Example: text "abf012" with the cursor at 6 gives "f012", which matches, so
				// characters 2 to 6 are removed. With "abc" and the cursor at 3, only "c" is
				// removed.
				if (end >= 4 && before.substring(end - 4).matches(FACE_REGEX)) {
					start = end - 4;
				}
				editText.getText().delete(start, end);
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		layout.addView(delete, params);
		return layout;
	}

	private static String faceCode(int index) {
		// Pads the grid index to three digits: 5 gives "f005" and 42 gives "f042".
		return String.format(Locale.US, "f%03d", index);
	}

	private static class FaceAdapter extends BaseAdapter {
		private Context context;

		FaceAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return ExpressionUtil.FACE_COUNT;
		}

		@Override
		public Object getItem(int position) {
			return faceCode(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled cell keeps its padding, so padding is set only when the cell is created,
			// while the drawable is replaced on every call.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(context);
				int padding = (int) (6 * context.getResources().getDisplayMetrics().density);
				imageView.setPadding(padding, padding, padding, padding);
			}
			imageView.setImageDrawable(ExpressionUtil.getFace(context, faceCode(position)));
			return imageView;
		}
	}
}
